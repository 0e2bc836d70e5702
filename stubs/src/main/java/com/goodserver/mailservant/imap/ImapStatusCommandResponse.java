// Stand-in for the IMAP server framework's STATUS response.
package com.goodserver.mailservant.imap;

import com.goodserver.protocol.imap4.StatusResponse;

import java.io.IOException;
import java.io.OutputStream;

public class ImapStatusCommandResponse extends ImapCommandResponse {
    private StatusResponse statusResponse;

    public ImapStatusCommandResponse(String tag, String folder) {
        super(tag);
        statusResponse = new StatusResponse(folder);
    }

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }

    protected void writeData(OutputStream out) throws IOException {
        line(out, statusResponse.toString());
    }
}
