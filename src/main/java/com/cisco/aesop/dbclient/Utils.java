package com.cisco.aesop.dbclient;

/**
 * Helpers for building SQL text.
 */
public class Utils {

    /** The value made safe inside a quoted SQL literal: quotes and backslashes doubled. */
    public static String parseAndEscape(String value) {
        if (value == null)
            return null;
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'' || c == '\\')
                sb.append(c);
            sb.append(c);
        }
        return sb.toString();
    }
}
