// Stands in for the workflow engine's VVE media subsystem: an audio document (type 1 = stored audio oid, others = prompt or spoken content).
package com.cisco.aesop.wf.vve;

import java.io.Serializable;

public class VVEAudioDocument implements Serializable {
    private int type;
    private String id;
    private int length;
    private long duration;

    public VVEAudioDocument(int type, String id) {
        this.type = type;
        this.id = id;
    }

    public int getType() { return type; }
    public String getId() { return id; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
