// Stand-in for the IMAP server framework's FETCH response: asks each message's resolver for the requested values.
package com.goodserver.mailservant.imap;

import com.goodserver.protocol.imap4.FetchAttribute;
import com.goodserver.protocol.imap4.FetchAttributeResolver;
import com.goodserver.protocol.imap4.ProtocolFormatHelper;
import com.goodserver.protocol.imap4.ResponseStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Flags;
import javax.mail.MessagingException;

public class ImapFetchCommandResponse extends ImapCommandResponse {
    private List attributes;
    private List entries = new ArrayList();

    public ImapFetchCommandResponse(String tag, List attributes) {
        super(tag);
        this.attributes = attributes;
    }

    public void set(int seq, FetchAttributeResolver resolver) {
        entries.add(new Object[] { Integer.valueOf(seq), resolver });
    }

    /** A message whose values cannot be had is left out and the command answers NO. */
    protected void writeData(OutputStream out) throws IOException {
        for (int i = 0; i < entries.size(); i++) {
            Object[] e = (Object[]) entries.get(i);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                b.write(("* " + e[0] + " FETCH (").getBytes("ISO-8859-1"));
                for (int j = 0; j < attributes.size(); j++) {
                    FetchAttribute a = (FetchAttribute) attributes.get(j);
                    b.write(((j > 0 ? " " : "") + a.getResponseName() + " ").getBytes("ISO-8859-1"));
                    value(b, a, (FetchAttributeResolver) e[1]);
                }
                b.write(")\r\n".getBytes("ISO-8859-1"));
                b.writeTo(out);
            } catch (MessagingException x) {
                Logger.getLogger(ImapFetchCommandResponse.class.getName()).log(Level.SEVERE, x.getMessage(), x);
                setStatus(ResponseStatus.NO);
                setMessage("Fetch failed for message " + e[0]);
            }
        }
    }

    private void value(OutputStream out, FetchAttribute a, FetchAttributeResolver r)
            throws IOException, MessagingException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Object v = r.getFetchAttributeValue(a, data);
        if (v instanceof byte[])
            data.write((byte[]) v);
        else if (a.isLiteral() && v != null)
            data.write(v.toString().getBytes("ISO-8859-1"));
        if (a.isLiteral() || data.size() > 0) {
            byte[] d = a.partial(data.toByteArray());
            out.write(("{" + d.length + "}\r\n").getBytes("ISO-8859-1"));
            out.write(d);
        } else {
            out.write((v == null ? "NIL" : v instanceof Flags ? ProtocolFormatHelper.toString((Flags) v) : v.toString())
                    .getBytes("ISO-8859-1"));
        }
    }
}
