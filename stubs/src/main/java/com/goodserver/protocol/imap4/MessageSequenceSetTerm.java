// Stand-in for the IMAP server framework's search term on message sequence numbers.
package com.goodserver.protocol.imap4;

import javax.mail.Message;
import javax.mail.search.SearchTerm;

public class MessageSequenceSetTerm extends SearchTerm {
    private final SequenceSet set;

    public MessageSequenceSetTerm(SequenceSet set) {
        this.set = set;
    }

    public SequenceSet getSequenceSet() {
        return set;
    }

    public boolean match(Message msg) {
        try {
            return set.contains(msg.getMessageNumber(), msg.getFolder().getMessageCount());
        } catch (Exception e) {
            return false;
        }
    }
}
