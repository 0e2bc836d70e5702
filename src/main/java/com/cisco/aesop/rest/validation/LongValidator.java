/*
 * Long counterparts of the integer checks. Each check except the array one reads a bean property
 * as text through ValidatorUtils, parses it with Long.parseLong, and tests it against bounds, a
 * constant or enum values taken from the Field's vars. A null or empty value passes. Every failure
 * to read or parse is caught, printed to stderr and returned as false. The array check instead
 * counts the elements of a long[] property. No state is kept between calls.
 */
package com.cisco.aesop.rest.validation;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.util.ValidatorUtils;

public class LongValidator {

    public boolean validate_min(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            // An empty string counts as unset, so optional properties pass without the bound being
            // read.
            if (null == value || "".equals(value)) {
                return true;
            }
            long inte = Long.parseLong(value);
            // A missing "min" var makes parseLong(null) throw, so the check fails.
            long longmin = Long.parseLong(field.getVarValue("min"));
            // The bound is inclusive: with min 0, a value of 0 passes and -1 fails.
            if (inte >= longmin) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean validate_max(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value || "".equals(value)) {
                return true;
            }
            long inte = Long.parseLong(value);
            long longmax = Long.parseLong(field.getVarValue("max"));
            // The bound is inclusive: with max 100, a value of 100 passes and 101 fails.
            if (inte <= longmax) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * This method can be invoked for properties of a bean which are not
     * required to have a value and if present must have a value in the range
     * min <= x <= max
     */
    public boolean validate_in_range(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value || "".equals(value)) {
                return true;
            }
            // Values outside the long range, or with a decimal point, throw here and fail the
            // check.
            long inte = Long.parseLong(value);
            String varstrmin = field.getVarValue("min");
            // Unlike the int version, the min is tested first. A null or "*" bound is skipped, so
            // min "*" with max "50" only caps the value.
            if (null != varstrmin && !varstrmin.equals("*") && inte < Long.parseLong(varstrmin)) {
                return false;
            }
            String varstrmax = field.getVarValue("max");
            if (null != varstrmax && !varstrmax.equals("*") && inte > Long.parseLong(varstrmax)) {
                return false;
            }
            return true;
        } catch (Exception e) {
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
            long value = Long.parseLong(strvalue);
            long constant_val = Long.parseLong(field.getVarValue("constant_val"));
            // Comparison is on parsed longs, so "007" equals a constant_val of "7".
            result = (value == constant_val);
        } catch (Exception e) {
            e.printStackTrace();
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
            long value = Long.parseLong(strvalue);
            // The count is parsed as an int while each enum_valueN is parsed as a long. With
            // number_of_enums 2, only enum_value1 and enum_value2 are compared, stopping at the
            // first match.
            int n_enums = Integer.parseInt(field.getVarValue("number_of_enums"));
            for (int i = 1; i <= n_enums; i++) {
                // An unparsable var met before a match throws and the check fails. A count of 0
                // leaves result false.
                result = (value == Long.parseLong(field.getVarValue("enum_value" + Integer.toString(i))));
                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean validate_array_cardinality(Object bean, Field field) {
        try {
            Object value = PropertyUtils.getProperty(bean, field.getProperty());
            if (null == value) {
                return true; // no array, nothing to check
            }
            if (null == value) {
                return true;
            }
            // Only a long[] is accepted. Other array or collection types throw ClassCastException
            // and return false.
            int cardinality = ((long[]) value).length;
            String varstrmin = field.getVarValue("minlength");
            // Bounds come from "minlength" and "maxlength" and are inclusive. With minlength 1, an
            // empty array fails.
            if (null != varstrmin && !varstrmin.equals("*") && cardinality < Integer.parseInt(varstrmin)) {
                return false;
            }
            String varstrmax = field.getVarValue("maxlength");
            if (null != varstrmax && !varstrmax.equals("*") && cardinality > Integer.parseInt(varstrmax)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
