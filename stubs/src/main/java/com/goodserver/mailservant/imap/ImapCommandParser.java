// Stand-in for the IMAP server framework's command parser: one command line into its request.
package com.goodserver.mailservant.imap;

import com.goodserver.protocol.imap4.AuthenticationState;
import com.goodserver.protocol.imap4.Command;
import com.goodserver.protocol.imap4.FetchAttribute;
import com.goodserver.protocol.imap4.MessageSequenceSetTerm;
import com.goodserver.protocol.imap4.MessageUIDTerm;
import com.goodserver.protocol.imap4.ProtocolFormatHelper;
import com.goodserver.protocol.imap4.SequenceSet;
import com.goodserver.protocol.imap4.StoreMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.mail.Flags;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;

public class ImapCommandParser {
    /**
     * Literals in the line must already stand as quoted strings. A syntax error throws
     * IllegalArgumentException (or another RuntimeException) for a BAD answer.
     */
    public static ImapCommandRequest parse(String line, AuthenticationState state, String remoteAddr) {
        List t = tokens(line, new int[1], (char) 0);
        String name = str(t, 1).toUpperCase();
        int i = 2;
        if (name.equals("UID"))
            name += "_" + str(t, i++).toUpperCase();
        Command c;
        try {
            c = Command.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown command " + name.replace('_', ' '));
        }
        List a = t.subList(i, t.size());
        ImapCommandRequest r;
        switch (c) {
        case LOGIN:
            r = new ImapLoginCommandRequest();
            r.user = str(a, 0);
            r.password = str(a, 1);
            line = str(t, 0) + " LOGIN " + r.user + " ****";
            break;
        case SELECT: case CREATE: case SUBSCRIBE:
            r = new ImapFolderCommandRequest();
            r.folder = str(a, 0);
            break;
        case STATUS:
            r = new ImapStatusCommandRequest();
            r.folder = str(a, 0);
            break;
        case LIST: case LSUB:
            r = new ImapListCommandRequest();
            r.reference = str(a, 0);
            r.folder = str(a, 1);
            break;
        case CLOSE:
            r = new ImapCloseCommandRequest();
            break;
        case COPY: case UID_COPY:
            r = new ImapCopyCommandRequest();
            r.sequenceSet = SequenceSet.parse(str(a, 0));
            r.folder = str(a, 1);
            break;
        case FETCH: case UID_FETCH:
            r = new ImapFetchCommandRequest();
            r.sequenceSet = SequenceSet.parse(str(a, 0));
            r.fetchAttributes = fetchAttributes(a.get(1), c == Command.UID_FETCH);
            break;
        case STORE: case UID_STORE:
            r = new ImapStoreCommandRequest();
            r.sequenceSet = SequenceSet.parse(str(a, 0));
            String item = str(a, 1).toUpperCase();
            if (!item.replaceFirst("^[+-]", "").replaceFirst("\\.SILENT$", "").equals("FLAGS"))
                throw new IllegalArgumentException("Bad store item " + item);
            r.mode = item.startsWith("+") ? StoreMode.ADD : item.startsWith("-") ? StoreMode.REMOVE : StoreMode.REPLACE;
            r.silent = item.endsWith(".SILENT");
            r.flags = flags(a.subList(2, a.size()));
            break;
        case SEARCH: case UID_SEARCH:
            r = new ImapSearchCommandRequest();
            r.searchTerm = search(a);
            break;
        default:
            r = new ImapCommandRequest();
        }
        r.line = line;
        r.tag = str(t, 0);
        r.command = c;
        r.state = state;
        r.remoteAddr = remoteAddr;
        return r;
    }

    /** Atoms (a [section] may hold spaces) and quoted strings as Strings, parenthesised lists as Lists. */
    static List tokens(String s, int[] p, char end) {
        List list = new ArrayList();
        while (p[0] < s.length()) {
            char c = s.charAt(p[0]++);
            if (c == end)
                return list;
            if (c == '(') {
                list.add(tokens(s, p, ')'));
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                while ((c = s.charAt(p[0]++)) != '"')
                    b.append(c == '\\' ? s.charAt(p[0]++) : c);
                list.add(b.toString());
            } else if (c != ' ') {
                int start = p[0] - 1, depth = c == '[' ? 1 : 0;
                while (p[0] < s.length() && ((c = s.charAt(p[0])) != ' ' && c != '(' && c != ')' || depth > 0)) {
                    depth += c == '[' ? 1 : c == ']' ? -1 : 0;
                    p[0]++;
                }
                list.add(s.substring(start, p[0]));
            }
        }
        if (end != 0)
            throw new IllegalArgumentException("Missing )");
        return list;
    }

    private static String str(List l, int i) {
        return (String) l.get(i);
    }

    private static List fetchAttributes(Object o, boolean uid) {
        int m = o instanceof List ? -1 : Arrays.asList("FAST", "ALL", "FULL").indexOf(((String) o).toUpperCase());
        List items = o instanceof List ? (List) o : m < 0 ? Arrays.asList(new Object[] { o })
                : Arrays.asList(("FLAGS INTERNALDATE RFC822.SIZE" + (m > 0 ? " ENVELOPE" : "") + (m > 1 ? " BODY" : ""))
                        .split(" "));
        List attrs = new ArrayList();
        boolean hasUid = false;
        for (int i = 0; i < items.size(); i++) {
            FetchAttribute f = FetchAttribute.parse(str(items, i));
            hasUid |= f.getName().equals("UID");
            attrs.add(f);
        }
        if (uid && !hasUid)
            attrs.add(0, FetchAttribute.UID);
        return attrs;
    }

    private static Flags flags(List a) {
        Flags f = new Flags();
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) instanceof List) {
                f.add(flags((List) a.get(i)));
                continue;
            }
            Flags.Flag sys = ProtocolFormatHelper.systemFlag(str(a, i));
            if (sys == null && str(a, i).startsWith("\\"))
                throw new IllegalArgumentException("Bad flag " + str(a, i));
            if (sys != null)
                f.add(sys);
            else
                f.add(str(a, i));
        }
        return f;
    }

    /** All keys ANDed; with neither a sequence set nor UID set given, 1:* is added. */
    private static SearchTerm search(List a) {
        int[] i = { a.size() > 1 && "CHARSET".equalsIgnoreCase(str(a, 0)) ? 2 : 0 };
        List terms = new ArrayList();
        boolean set = false;
        while (i[0] < a.size()) {
            SearchTerm t = key(a, i);
            set |= t instanceof MessageSequenceSetTerm || t instanceof MessageUIDTerm;
            terms.add(t);
        }
        if (!set)
            terms.add(0, new MessageSequenceSetTerm(SequenceSet.parse("1:*")));
        return new AndTerm((SearchTerm[]) terms.toArray(new SearchTerm[terms.size()]));
    }

    private static SearchTerm key(List a, int[] i) {
        Object o = a.get(i[0]++);
        if (o instanceof List) {
            List l = (List) o, terms = new ArrayList();
            for (int[] j = { 0 }; j[0] < l.size();)
                terms.add(key(l, j));
            return new AndTerm((SearchTerm[]) terms.toArray(new SearchTerm[terms.size()]));
        }
        String k = ((String) o).toUpperCase();
        if (k.equals("ALL"))
            return new MessageSequenceSetTerm(SequenceSet.parse("1:*"));
        if (k.equals("UID"))
            return new MessageUIDTerm(SequenceSet.parse(str(a, i[0]++)));
        if (k.equals("NOT"))
            return new NotTerm(key(a, i));
        if (k.equals("OR"))
            return new OrTerm(key(a, i), key(a, i));
        if (k.equals("HEADER"))
            return new HeaderTerm(str(a, i[0]++).toUpperCase(), str(a, i[0]++));
        int d = Arrays.asList("BEFORE", "ON", "SINCE").indexOf(k.startsWith("SENT") ? k.substring(4) : k);
        if (d >= 0) {
            try {
                return new ReceivedDateTerm(new int[] { ComparisonTerm.LT, ComparisonTerm.EQ, ComparisonTerm.GE }[d],
                        new SimpleDateFormat("d-MMM-yyyy", Locale.US).parse(str(a, i[0]++)));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Bad date " + e.getMessage());
            }
        }
        Flags.Flag f = ProtocolFormatHelper.systemFlag("\\" + (k.startsWith("UN") ? k.substring(2) : k));
        if (f != null) {
            SearchTerm t = new FlagTerm(new Flags(f), true);
            return k.startsWith("UN") ? new NotTerm(t) : t;
        }
        return new MessageSequenceSetTerm(SequenceSet.parse(k));
    }
}
