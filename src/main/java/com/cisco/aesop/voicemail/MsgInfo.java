/*
 * Holds one message's uid, status, folder and IMAP-style flags. Each setter also raises a matching
 * changed marker, even when the value is unchanged, so a caller can tell which fields were
 * assigned since the last reset.
 */
package com.cisco.aesop.voicemail;

public class MsgInfo {

    int uid;
    int state;
    /**
     * Distinguishes "no folder assigned" from folder 0, which is the default value of folder.
     */
    boolean folderSet = false;
    int folder;

    boolean stateChanged = false;

    boolean recent = false;     // FLAG_RECENT
    boolean recentChanged = false;

    boolean flagged = false;// FLAG_FLAGGED
    boolean flaggedChanged = false;

    boolean answered = false;// FLAG_ANSWERED
    boolean answeredChanged = false;

    boolean expunged = false;// FLAG_EXPUNGED
    boolean deleted = false; // FLAG_DELETED
    boolean deletedChanged = false;
    boolean expungedChanged = false;


    public MsgInfo(int uid) {
        this.uid = uid;
    }

    public int getUID() {
        return uid;
    }

    public int getFolder() {
        return folder;
    }

    public void setStatus(int state) {
        stateChanged = true;
        this.state = state;
    }

    public int getStatus() {
        return this.state;
    }

    public boolean isRecent() {
        return recent;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isExpunged() {
        return expunged;
    }

    public boolean isDeleted() {
        return deleted;
    }


    public void setFlagged(boolean flag) {
        flaggedChanged = true;
        this.flagged = flag;
    }

    public void setAnswered(boolean flag) {
        answeredChanged = true;
        this.answered = flag;
    }

    public void setRecent(boolean flag) {
        recentChanged = true;
        this.recent = flag;
    }

    public void setDeleted(boolean flag) {
        deletedChanged = true;
        this.deleted = flag;
    }

    /**
     * Clears the state, flagged, answered, deleted and expunged markers. recentChanged and
     * folderSet are not cleared here, so once set they stay true.
     */
    public void resetChangeFlags() {
        stateChanged = false;
        flaggedChanged = false;
        answeredChanged = false;
        deletedChanged = false;
        expungedChanged = false;
    }

    public void setExpunged(boolean flag) {
        expungedChanged = true;
        this.expunged = flag;
    }


    public void setFolder(int folderType) {
        folderSet = true;
        this.folder = folderType;
    }


    public boolean isStateChanged() {
        return stateChanged;
    }
    public boolean isAnsweredChanged() {
        return answeredChanged;
    }
    public boolean isFlaggedChanged() {
        return flaggedChanged;
    }
    public boolean isRecentChanged() {
        return recentChanged;
    }
    public boolean isExpungedChanged() {
        return expungedChanged;
    }
    /**
     * This is true once setFolder has been called, and nothing in this class resets it.
     */
    public boolean isFolderSet() {
        return folderSet;
    }

}
