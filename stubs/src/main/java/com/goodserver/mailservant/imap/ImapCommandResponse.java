// Stand-in for the IMAP server framework's command response: untagged lines, the command's data, the tagged line.
package com.goodserver.mailservant.imap;

import com.goodserver.net.Response;
import com.goodserver.protocol.imap4.ResponseStatus;
import com.goodserver.protocol.imap4.ServerResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImapCommandResponse implements Response {
    private String tag;
    private ResponseStatus status = ResponseStatus.NO;
    private String message = "Command not supported";
    private List lines = new ArrayList();
    /** Response code text put before the message of a tagged OK, e.g. "[READ-WRITE] ". */
    protected String okCode = "";

    public ImapCommandResponse(String tag) {
        this.tag = tag;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setException(Exception e) {
        Logger.getLogger(ImapCommandResponse.class.getName()).log(Level.FINE, tag + " " + message, e);
    }

    public void add(ServerResponse response) {
        lines.add(response);
    }

    public void write(OutputStream out) throws IOException {
        for (int i = 0; i < lines.size(); i++)
            line(out, lines.get(i).toString());
        if (status == ResponseStatus.OK)
            writeData(out);
        line(out, tag + " " + status + " " + (status == ResponseStatus.OK ? okCode : "") + message);
    }

    /** The command's own untagged data, written only when it succeeded. */
    protected void writeData(OutputStream out) throws IOException {
    }

    protected static void line(OutputStream out, String s) throws IOException {
        out.write((s + "\r\n").getBytes("ISO-8859-1"));
    }
}
