// Stands in for the workflow engine's VVE media subsystem: the result of a record operation.
package com.cisco.aesop.wf.vve;

import java.io.Serializable;

public class OperationResults implements Serializable {
    private int port;
    private String documentId;
    private long documentLengthBytes;
    private long documentAudioDuration;

    OperationResults(int port, String documentId, long documentLengthBytes) {
        this.port = port;
        this.documentId = documentId;
        this.documentLengthBytes = documentLengthBytes;
        this.documentAudioDuration = documentLengthBytes / 8;
    }

    public int getPort() { return port; }
    public String getDocumentId() { return documentId; }
    public long getDocumentLengthBytes() { return documentLengthBytes; }
    /** In milliseconds: 8000 bytes of G.711 a second. */
    public long getDocumentAudioDuration() { return documentAudioDuration; }
}
