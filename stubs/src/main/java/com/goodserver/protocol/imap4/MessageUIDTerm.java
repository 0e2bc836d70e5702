// Stand-in for the IMAP server framework's search term on message UIDs.
package com.goodserver.protocol.imap4;

import javax.mail.Message;
import javax.mail.UIDFolder;
import javax.mail.search.SearchTerm;

public class MessageUIDTerm extends SearchTerm {
    private final SequenceSet set;

    public MessageUIDTerm(SequenceSet set) {
        this.set = set;
    }

    public SequenceSet getSequenceSet() {
        return set;
    }

    public boolean match(Message msg) {
        try {
            UIDFolder folder = (UIDFolder) msg.getFolder();
            return set.contains((int) folder.getUID(msg), (int) folder.getUIDNext() - 1);
        } catch (Exception e) {
            return false;
        }
    }
}
