// Stand-in for the IMAP server framework's flag list formatting.
package com.goodserver.protocol.imap4;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Flags;

public class ProtocolFormatHelper {
    private static final Flags.Flag[] SYSTEM = { Flags.Flag.ANSWERED, Flags.Flag.DELETED, Flags.Flag.DRAFT,
            Flags.Flag.FLAGGED, Flags.Flag.RECENT, Flags.Flag.SEEN };
    private static final String[] NAMES = { "\\Answered", "\\Deleted", "\\Draft", "\\Flagged", "\\Recent", "\\Seen" };

    public static void toFlagsResponse(OutputStream out, Flags flags) throws IOException {
        out.write(toString(flags).getBytes("ISO-8859-1"));
    }

    public static String toString(Flags flags) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < SYSTEM.length; i++)
            if (flags.contains(SYSTEM[i]))
                b.append(b.length() > 0 ? " " : "").append(NAMES[i]);
        String[] user = flags.getUserFlags();
        for (int i = 0; i < user.length; i++)
            b.append(b.length() > 0 ? " " : "").append(user[i]);
        return "(" + b + ")";
    }

    /** The system flag named like \Seen (any case), or null. */
    public static Flags.Flag systemFlag(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return SYSTEM[i];
        return null;
    }
}
