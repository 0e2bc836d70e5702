/*
 * Groups the message IDs that share one count entry, together with the state, urgent and recent
 * flags, store time and the best MessageKind seen among them.
 */
package com.cisco.aesop.voicemail;

import java.util.ArrayList;

class MsgCountInfo
{
    /**
     * The constructor always adds the first ID, and addMsgId appends further ones.
     */
    ArrayList msgIdList = new ArrayList(2);
    MessageKind kind = MessageKind.OTHER;
    int msgState;
    boolean urgent;
    boolean recent;
    long storeTime; // store time in milliseconds

    public MsgCountInfo(String msgUID, int msgState, boolean urgent,
            boolean recent, long storeTime) {
        msgIdList.add(msgUID);
        this.msgState = msgState;
        this.urgent = urgent;
        this.recent = recent;
        this.storeTime = storeTime;
    }

    /**
     * Starts at OTHER and changes only when the new kind is betterThan the current one, so it
     * keeps the best kind reported.
     */
    public void updateMessageKind(MessageKind kind) {
        if (kind.betterThan(this.kind))
            this.kind = kind;
    }

    public void addMsgId(String msgId) {
        msgIdList.add(msgId);
    }

    public String toString() {
        return "[msgIds=" + msgIdList + ", kind=" + kind +
            ", state=" + Message.getStateAsString(msgState) +
            ", urgent=" + urgent + ", recent=" + recent +
            ", storeTime=" + storeTime + "]";
    }
}
