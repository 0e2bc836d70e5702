// Stand-in for the IMAP server framework's LSUB response.
package com.goodserver.protocol.imap4;

public class LsubResponse {
    public static ServerResponse create(String name, Character delimiter, ListResponseAttributes attrs) {
        return ListResponse.create("LSUB", name, delimiter, attrs);
    }
}
