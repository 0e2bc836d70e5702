/*
 * Checks ImapCommandParser on single command lines, parsed as if a mailbox were selected. It
 * covers UID FETCH with a section and partial, STORE with added silent flags, SEARCH UNSEEN, and a
 * refused command.
 */
package com.goodserver.mailservant.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.goodserver.protocol.imap4.AuthenticationState;
import com.goodserver.protocol.imap4.Command;
import com.goodserver.protocol.imap4.FetchAttribute;
import com.goodserver.protocol.imap4.MessageSequenceSetTerm;
import com.goodserver.protocol.imap4.StoreMode;

import javax.mail.Flags;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.SearchTerm;

import org.junit.Test;

public class ImapCommandParserTest {
    private static ImapCommandRequest parse(String line) {
        // Every test parses in the SELECTED state with a loopback client address.
        return ImapCommandParser.parse(line, AuthenticationState.SELECTED, "127.0.0.1");
    }

    @Test
    public void uidFetchPutsUidFirstAndKeepsSectionAndPartial() {
        ImapCommandRequest r = parse("a1 UID FETCH 2:*,7 (FLAGS BODY.PEEK[HEADER.FIELDS (FROM TO)]<0.10>)");
        assertEquals(Command.UID_FETCH, r.getCommand());
        assertEquals("a1", r.getTag());
        // In the set "2:*,7", 9 and 7 are reported as inside, while 1 lies below the range start
        // 2.
        assertTrue(r.getSequenceSet().contains(9, 9) && r.getSequenceSet().contains(7, 5) && !r.getSequenceSet().contains(1, 9));
        // UID is put first, so FLAGS moves to index 1 and the BODY.PEEK item to index 2.
        FetchAttribute body = (FetchAttribute) r.getFetchAttributes().get(2);
        assertEquals("UID", ((FetchAttribute) r.getFetchAttributes().get(0)).getName());
        assertEquals("HEADER.FIELDS (FROM TO)", body.getSection().getText());
        // The response name drops PEEK and the partial length and keeps only the origin, so <0.10>
        // becomes <0>.
        assertEquals("BODY[HEADER.FIELDS (FROM TO)]<0>", body.getResponseName());
    }

    @Test
    public void storeAndSearch() {
        ImapCommandRequest r = parse("a2 STORE 1 +FLAGS.SILENT (\\Seen \\Deleted)");
        assertEquals(StoreMode.ADD, r.getMode());
        assertTrue(r.getSilent() && r.getFlags().contains(Flags.Flag.SEEN) && r.getFlags().contains(Flags.Flag.DELETED));
        // UNSEEN comes back as an AND of a message sequence set term and NOT(flag Seen).
        SearchTerm[] t = ((AndTerm) parse("a3 SEARCH UNSEEN").getSearchTerm()).getTerms();
        assertTrue(t[0] instanceof MessageSequenceSetTerm);
        assertTrue(((FlagTerm) ((NotTerm) t[1]).getTerm()).getFlags().contains(Flags.Flag.SEEN));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCommandIsRefused() {
        // RENAME must be refused with IllegalArgumentException even though its arguments are well
        // formed.
        parse("a4 RENAME x y");
    }
}
