// Stands in for the accounting (RADIUS) client library's request: send() appends the record as one line to <aesop.data>/aaa/accounting.log.
package com.cisco.aesop.aaa.acct.request;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FndnAcctRequest {
    private String uid;
    private String sessionId;
    private String type;
    private int status;
    private StringBuffer attrs = new StringBuffer();

    /**
     * status: 1 start, 2 stop, 3 update
     */
    public FndnAcctRequest(String uid, String sessionId, String type, int status) throws FndnAcctException {
        this.uid = uid;
        this.sessionId = sessionId;
        this.type = type;
        this.status = status;
    }

    public void addAttribute(int attribute, String value) throws FndnAcctException {
        attrs.append(' ').append(attribute).append("=\"").append(value.replace("\"", "'")).append('"');
    }

    public void addAttribute(int attribute, int value) throws FndnAcctException {
        attrs.append(' ').append(attribute).append('=').append(value);
    }

    public void send() throws FndnAcctException {
        File f = new File(System.getProperty("aesop.data", "data"), "aaa/accounting.log");
        f.getParentFile().mkdirs();
        String status = this.status == 1 ? "start" : this.status == 2 ? "stop" : "update";
        synchronized (FndnAcctRequest.class) {
            try {
                FileWriter w = new FileWriter(f, true);
                w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + type + " "
                    + status + " user=" + uid + " session=" + sessionId + attrs + "\n");
                w.close();
            } catch (java.io.IOException e) {
                throw new FndnAcctException("Cannot write " + f + ": " + e.getMessage());
            }
        }
    }
}
