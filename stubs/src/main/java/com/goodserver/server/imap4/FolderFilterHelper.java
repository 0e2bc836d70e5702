// Stand-in for the IMAP server framework's LIST/LSUB pattern matching (* and %).
package com.goodserver.server.imap4;

import java.util.regex.Pattern;

public class FolderFilterHelper {
    /** Matches name against reference + pattern; % stops at the delimiter. Case is ignored. */
    public static boolean matchMailboxPattern(String name, String reference, String pattern, Character delimiter) {
        String p = (reference == null ? "" : reference) + pattern;
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            re.append(c == '*' || c == '%' && delimiter == null ? ".*"
                    : c == '%' ? "[^" + Pattern.quote(delimiter.toString()) + "]*" : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }
}
