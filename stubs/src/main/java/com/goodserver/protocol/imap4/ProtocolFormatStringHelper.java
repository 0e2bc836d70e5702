// Stand-in for the IMAP server framework's string formatting (quoted strings, NIL).
package com.goodserver.protocol.imap4;

public class ProtocolFormatStringHelper {
    /** The quoted string, or whenNull (NIL when that is null too) for a null string. */
    public static String toNString(String s, String whenNull) {
        return s != null ? quote(s) : whenNull != null ? quote(whenNull) : "NIL";
    }

    public static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
