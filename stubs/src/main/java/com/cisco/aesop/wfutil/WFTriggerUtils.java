// Stands in for the workflow engine's trigger name helpers: the name a trigger number has as a sysdb directory, and which numbers are valid.
package com.cisco.aesop.wfutil;

public class WFTriggerUtils {
    /** Characters other than letters, digits, '.', '_' and '-' become %XX, e.g. "+1408*" -> "%2B1408%2A". */
    public static String sysdbEncodeTrigger(String name) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 128 || c == '.' || c == '_' || c == '-')
                b.append(c);
            else
                b.append('%').append(Integer.toHexString(0x100 | c & 0xff).substring(1).toUpperCase());
        }
        return b.toString();
    }

    public static String sysdbDecodeTrigger(String name) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '%' && i + 2 < name.length()) {
                b.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            } else
                b.append(name.charAt(i));
        }
        return b.toString();
    }

    /** A phone number or pattern a SIP or JTAPI trigger can have: digits, an optional leading '+', and * # X . wildcards. */
    public static boolean isSipJtapiTrigger(String name) {
        return name.matches("\\+?[0-9*#xX.]+");
    }
}
