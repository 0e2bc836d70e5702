/*
 * Integer checks on one bean property named by a Commons Validator Field. Each check except the
 * array one reads the property as text through ValidatorUtils, parses it as an int, and compares
 * it with a bound, a constant or a set of enum values read from the field's vars. An unset value
 * (null or empty string) passes. A parse failure, a missing var or a lookup error is caught and
 * returned as false instead of being thrown. The array check reads the raw property and uses its
 * length. The methods share no state, so one instance can serve any number of fields.
 */
package com.cisco.aesop.rest.validation;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.util.ValidatorUtils;

public class IntValidator {
    public boolean validate_min(Object bean, Field field) {
        // Starts false so that both a failed comparison and the exception path return false
        // without extra assignments.
        boolean isvalid = false;
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            // An empty string is treated like an absent value, so optional properties pass without
            // a "min" var even being read.
            if (null == value || "".equals(value)) {
                return true;
            }
            int inte = Integer.parseInt(value);
            // A missing "min" var gives null from getVarValue, and parseInt then throws, so the
            // check fails instead of being skipped.
            int intmin = Integer.parseInt(field.getVarValue("min"));
            // The bound is inclusive: with min 5, a value of 5 passes and 4 fails.
            if (inte >= intmin) {
                isvalid = true;
            }
        } catch (Exception e) {
            isvalid = false;
        }
        return isvalid;
    }

    public boolean validate_max(Object bean, Field field) {
        boolean isvalid = false;
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value || "".equals(value)) {
                return true;
            }
            int inte = Integer.parseInt(value);
            int intmax = Integer.parseInt(field.getVarValue("max"));
            // The bound is inclusive: with max 10, a value of 10 passes and 11 fails.
            if (inte <= intmax) {
                isvalid = true;
            }
        } catch (Exception e) {
            isvalid = false;
        }
        return isvalid;
    }

    /*
     * Checks min <= value <= max. An unset value is valid.
     * 
     * The min or max can be absent or set to "*" to skip that bound. For
     * arrays the method validate_array_cardinality should be used.
     */
    public boolean validate_in_range(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value || "".equals(value)) {
                return true;
            }
            // Text that is not an int, such as "12.5" or "3000000000", throws here and the check
            // fails.
            int inte = Integer.parseInt(value);
            String varstrmax = field.getVarValue("max");
            // The max is tested before the min. With min 1 and max 10, a value of 11 returns false
            // here and 0 returns false below. A null or "*" bound is skipped.
            if (null != varstrmax && !"*".equals(varstrmax) && inte > Integer.parseInt(varstrmax)) {
                return false;
            }
            String varstrmin = field.getVarValue("min");
            if (null != varstrmin && !"*".equals(varstrmin) && inte < Integer.parseInt(varstrmin)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // This method and the array check print the stack trace to stderr, while the other
            // checks in this class fail silently.
            e.printStackTrace();
            return false;
        }
    }

    public boolean validate_if_field_constant(Object bean, Field field) {
        boolean result;
        try {
            String strvalue = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == strvalue || "".equals(strvalue)) {
                /*
                 * If the field is not set then it is valid.
                 */
                return true;
            }
            int value = Integer.parseInt(strvalue);
            int constant_val = Integer.parseInt(field.getVarValue("constant_val"));
            // The value must equal "constant_val" exactly. A missing var makes parseInt throw,
            // which gives false.
            result = (value == constant_val);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public boolean validate_if_field_in_enum(Object bean, Field field) {
        boolean result = false;
        try {
            String strvalue = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == strvalue || "".equals(strvalue)) {
                /*
                 * If the field is not set then it is valid.
                 */
                return true;
            }
            int value = Integer.parseInt(strvalue);
            // Enum vars are numbered from 1. With number_of_enums 3, the value is compared with
            // enum_value1, enum_value2 and enum_value3, and the loop stops at the first match. A
            // count of 0 or less leaves result false. An unparsable var reached before a match
            // makes the whole check fail.
            int n_enums = Integer.parseInt(field.getVarValue("number_of_enums"));
            for (int i = 1; i <= n_enums; i++) {
                result = (value == Integer.parseInt(field.getVarValue("enum_value" + Integer.toString(i))));
                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public boolean validate_array_cardinality(Object bean, Field field) {
        try {
            // Reads the raw property rather than its string form, because the count needs the
            // array itself.
            Object value = PropertyUtils.getProperty(bean, field.getProperty());
            if (null == value) {
                return true; // no array, nothing to check
            }
            // Only an int[] is accepted. Any other type, such as Integer[] or a List, throws
            // ClassCastException and fails the check.
            int[] ints = (int[]) value;
            if (null == value) {
                return true;
            }
            int cardinality = ints.length;
            // Array bounds use the vars "maxlength" and "minlength", not the "min" and "max" used
            // by validate_in_range.
            String varstrmax = field.getVarValue("maxlength");
            if (null != varstrmax && !"*".equals(varstrmax) && cardinality > Integer.parseInt(varstrmax)) {
                return false;
            }
            String varstrmin = field.getVarValue("minlength");
            if (null != varstrmin && !"*".equals(varstrmin) && cardinality < Integer.parseInt(varstrmin)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
