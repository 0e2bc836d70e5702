/*
 * Checks on properties that hold groups of values: the size of a Collection or Map, of a
 * Dictionary, or of an Object[], each against optional "min" and "max" vars, plus a check that a
 * property has a value at all. Each check reads the property through PropertyUtils or
 * ValidatorUtils, treats a null property as passing in the size checks, skips a bound that is null
 * or "*", and turns any exception into a printed stack trace and false. A private helper resolves
 * dotted property paths to a string one step at a time. The methods share no state.
 */
package com.cisco.aesop.rest.validation;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.util.ValidatorUtils;

public class ObjectValidator {

    /**
     * Passes only when the property yields a non-null string. A null field, a null value or a
     * lookup error returns false. An empty string still passes here.
     */
    public boolean validate_is_null(Object bean, Field field) {
        try {
            if (null == field) {
                return false;
            }
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean check_collection_cardinality(Object bean, Field field) {
        try {
            Object value = PropertyUtils.getProperty(bean, field.getProperty());
            if (null == value) {
                return true; // no value
            }
            int cardinality;
            // Both Collection and Map are sized. Other types, including arrays, fall through to
            // the branch below and pass unchecked.
            if (value instanceof Collection<?>) {
                cardinality = ((Collection<?>) value).size();
            } else if (value instanceof Map<?, ?>) {
                cardinality = ((Map<?, ?>) value).size();
            } else {
                return true; // unknown value - no checking possible
            }
            String varstrmax = field.getVarValue("max");
            // Bounds are inclusive. With min 1 and max 3, sizes 1 to 3 pass, and both 0 and 4
            // fail.
            if (null != varstrmax && !"*".equals(varstrmax) && cardinality > Integer.parseInt(varstrmax)) {
                return false;
            }
            String varstrmin = field.getVarValue("min");
            if (null != varstrmin && !"*".equals(varstrmin) && cardinality < Integer.parseInt(varstrmin)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean check_dictionary_cardinality(Object bean, Field field) {
        try {
            @SuppressWarnings("unchecked")
            Dictionary<Object, Object> value = (Dictionary<Object, Object>) PropertyUtils.getProperty(bean, field.getProperty());
            if (null == value) {
                return true; // no value
            }
            int cardinality = value.size();
            String varstrmax = field.getVarValue("max");
            if (null != varstrmax && !"*".equals(varstrmax) && cardinality > Integer.parseInt(varstrmax)) {
                return false;
            }
            String varstrmin = field.getVarValue("min");
            if (null != varstrmin && !"*".equals(varstrmin) && cardinality < Integer.parseInt(varstrmin)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean validate_array_cardinality(Object bean, Field field) {
        try {
            Object value = PropertyUtils.getProperty(bean, field.getProperty());
            if (null == value) {
                return true; // no array, nothing to check
            }
            // Works for arrays of reference types such as String[]. A primitive array like int[]
            // is not an Object[], so it throws and fails.
            int cardinality = ((Object[]) value).length;
            String varstrmax = field.getVarValue("max");
            if (null != varstrmax && !"*".equals(varstrmax) && cardinality > Integer.parseInt(varstrmax)) {
                return false;
            }
            String varstrmin = field.getVarValue("min");
            if (null != varstrmin && !"*".equals(varstrmin) && cardinality < Integer.parseInt(varstrmin)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves a property path that may be dotted, returning null when any step along the way is
     * null or the lookup throws.
     */
    private static String getValueAsString(Object bean, String fieldPath) {
        String value = null;
        try {
            Object obj = bean;
            String token;
            // A path without a dot is read in one step by ValidatorUtils.
            if (-1 == fieldPath.indexOf('.')) {
                // No . so this var refers directly to the object being validated.
                value = ValidatorUtils.getValueAsString(obj, fieldPath); // get the value from the member directly
            } else {
                // For "a.b", the "a" property is read from the bean and then "b" from that result.
                // A null at any step returns null at once.
                StringTokenizer st = new StringTokenizer(fieldPath,".");
                while (st.hasMoreTokens()) {
                    token = st.nextToken();
                    obj = PropertyUtils.getProperty(obj, token); // get the next sub-member
                    if (null == obj) {
                        return null;
                    }
                }
                // An empty String[] or an empty Collection maps to "", the form the checks in this
                // package treat as unset. A non-empty one gives its toString().
                if (obj instanceof String[]) {
                    if (((String[]) obj).length > 0) {
                        value = obj.toString();
                    } else {
                        value = "";
                    }
                } else if (obj instanceof Collection<?>) {
                    if (((Collection<?>) obj).isEmpty()) {
                        value = "";
                    } else {
                        value = obj.toString();
                    }
                } else {
                    value = obj.toString();
                }
            }
        } catch (Exception e) {
            // Any lookup failure is printed and yields null, the same as a missing value.
            e.printStackTrace();
            value = null;
        }
        return value;
    }
}
