// Stand-in for the IMAP server framework's LIST response.
package com.goodserver.protocol.imap4;

public class ListResponse {
    public static ServerResponse create(String name, Character delimiter, ListResponseAttributes attrs) {
        return create("LIST", name, delimiter, attrs);
    }

    static ServerResponse create(String kind, String name, Character delimiter, ListResponseAttributes attrs) {
        String d = ProtocolFormatStringHelper.toNString(delimiter == null ? null : delimiter.toString(), null);
        return new ServerResponse("* " + kind + " " + attrs + " " + d + " " + ProtocolFormatStringHelper.quote(name));
    }
}
