// Stand-in for the IMAP server framework's STATUS response.
package com.goodserver.protocol.imap4;

public class StatusResponse {
    private String folder;
    private StatusDataItems items = new StatusDataItems();

    public StatusResponse(String folder) {
        this.folder = folder;
    }

    public StatusDataItems getStatusDataItems() {
        return items;
    }

    public String toString() {
        return "* STATUS " + ProtocolFormatStringHelper.quote(folder) + " " + items;
    }
}
