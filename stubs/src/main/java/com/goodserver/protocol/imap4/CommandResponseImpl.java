// Stand-in for the IMAP server framework's status response (tag, OK/NO/BAD, [code], text).
package com.goodserver.protocol.imap4;

public class CommandResponseImpl {
    public static ServerResponse create(String tag, ResponseStatus status, String message) {
        return create(tag, status, null, null, message);
    }

    public static ServerResponse create(String tag, ResponseStatus status, ResponseCode code, String codeData,
            String message) {
        String c = code == null ? "" : " [" + code + (codeData == null ? "" : " " + codeData) + "]";
        return new ServerResponse(tag + " " + status + c + " " + message);
    }
}
