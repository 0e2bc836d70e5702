// Stand-in for the IMAP server framework's line-reading socket input stream.
package com.goodserver.net;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends BufferedInputStream {
    public TelnetInputStream(InputStream in) {
        super(in);
    }

    /** One line without its CR LF, as ISO-8859-1; null at the end of the stream. */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != -1 && c != '\n')
            sb.append((char) c);
        if (c == -1 && sb.length() == 0)
            return null;
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public byte[] readBytes(int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r)
            if ((r = read(b, off, n - off)) < 0)
                throw new EOFException();
        return b;
    }
}
