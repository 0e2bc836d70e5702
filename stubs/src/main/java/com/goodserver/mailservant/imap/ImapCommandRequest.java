// Stand-in for the IMAP server framework's parsed IMAP4 command; ImapCommandParser fills it.
package com.goodserver.mailservant.imap;

import com.goodserver.net.Request;
import com.goodserver.protocol.imap4.AuthenticationState;
import com.goodserver.protocol.imap4.Command;
import com.goodserver.protocol.imap4.SequenceSet;
import com.goodserver.protocol.imap4.StoreMode;

import java.util.List;

import javax.mail.Flags;
import javax.mail.search.SearchTerm;

public class ImapCommandRequest implements Request {
    String line, tag, remoteAddr, folder, reference, user, password;
    Command command;
    AuthenticationState state;
    SequenceSet sequenceSet;
    List fetchAttributes;
    SearchTerm searchTerm;
    Flags flags;
    StoreMode mode;
    boolean silent;

    public String getTag() {
        return tag;
    }

    public Command getCommand() {
        return command;
    }

    /** The state the connection was in when the command arrived. */
    public AuthenticationState getAuthenticationState() {
        return state;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getFolder() {
        return folder;
    }

    public String getReference() {
        return reference;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public SequenceSet getSequenceSet() {
        return sequenceSet;
    }

    /** The FetchAttributes asked for, UID first in a UID FETCH. */
    public List getFetchAttributes() {
        return fetchAttributes;
    }

    /** An AndTerm whose terms always include a sequence set or UID set term. */
    public SearchTerm getSearchTerm() {
        return searchTerm;
    }

    public Flags getFlags() {
        return flags;
    }

    public StoreMode getMode() {
        return mode;
    }

    public boolean getSilent() {
        return silent;
    }

    public String toString() {
        return line;
    }
}
