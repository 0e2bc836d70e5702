/*
 * Length and pattern checks on a bean property read as a string through ValidatorUtils, plus an
 * element count for String[] properties. Bounds come from the "minlength" and "maxlength" vars,
 * and the pattern from "regex". A null value passes every check. The length checks still measure
 * an empty string, while the regex check skips it. Every exception is printed and turned into
 * false. No state is shared between calls.
 */
package com.cisco.aesop.rest.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.util.ValidatorUtils;

public class StringValidator {
    public boolean validate_max_strlen(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            // Only null skips this check. An empty string is measured as length 0, so it passes
            // any non-negative maxlength.
            if (null == value) {
                return true;
            }
            // A missing or non-numeric maxlength makes parseInt throw, so the check fails.
            int maxlen = Integer.parseInt(field.getVarValue("maxlength"));
            int actuallen = value.length();
            if (actuallen <= maxlen) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean validate_min_strlen(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value) {
                return true;
            }
            // An empty string is measured, so with minlength 1 the value "" fails.
            int minlen = Integer.parseInt(field.getVarValue("minlength"));
            int actuallen = value.length();
            if (actuallen >= minlen) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * This method can be invoked for properties of a bean which are not required
     * to have a value and if present must have a string length in the range
     * min <= len <= max
     */
    public boolean validate_strlen_in_range(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            if (null == value) {
                return true;
            }
            // Length counts UTF-16 chars. A character outside the Basic Multilingual Plane counts
            // as 2.
            int cardinality = value.length();
            String varstrmin = field.getVarValue("minlength");
            // A null or "*" bound is skipped. With minlength 2 and maxlength "*", "ab" passes and
            // "a" fails.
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

    public boolean validate_regex(Object bean, Field field) {
        try {
            String value = ValidatorUtils.getValueAsString(bean, field.getProperty());
            // Unlike the length checks, an empty string skips the pattern entirely.
            if (null == value || "".equals(value)) {
                return true;
            }
            String regex = field.getVarValue("regex");
            // The pattern is compiled on every call. A missing regex var (null) or an invalid
            // pattern throws, and the check fails.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(value);
            // matches() must cover the whole value: "[0-9]+" accepts "123" but rejects "12a".
            return (m.matches());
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
            if (null == value) {
                return true;
            }
            // Only a String[] is accepted. Other types throw ClassCastException and fail the
            // check.
            int cardinality = ((String[]) value).length;
            String varstrmin = field.getVarValue("minlength");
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
