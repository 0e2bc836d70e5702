// Stand-in for the IMAP server framework's FETCH values taken from a JavaMail MimeMessage.
package com.goodserver.server.imap4;

import com.goodserver.protocol.imap4.BodyStructureFactory;
import com.goodserver.protocol.imap4.FetchAttribute;
import com.goodserver.protocol.imap4.FetchAttributeResolver;
import com.goodserver.protocol.imap4.ProtocolFormatStringHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/** Body data comes back as byte[], the other values as protocol text (or Flags, Integer, BodyStructure). */
public class MimeMessageFetchResolver implements FetchAttributeResolver {
    private MimeMessage message;

    public MimeMessageFetchResolver(MimeMessage message) {
        this.message = message;
    }

    public Object getFetchAttributeValue(FetchAttribute attr, OutputStream os) throws IOException, MessagingException {
        return getFetchAttributeValue(attr);
    }

    public Object getFetchAttributeValue(FetchAttribute attr) throws IOException, MessagingException {
        String name = attr.getName();
        if (name.equals("BODY") && attr.getSection() != null)
            return section(message, attr.getSection().getText());
        if (name.equals("BODY") || name.equals("BODYSTRUCTURE"))
            return BodyStructureFactory.create(message);
        if (name.equals("RFC822"))
            return section(message, "");
        if (name.equals("RFC822.HEADER"))
            return section(message, "HEADER");
        if (name.equals("RFC822.TEXT"))
            return section(message, "TEXT");
        if (name.equals("RFC822.SIZE"))
            return Integer.valueOf(section(message, "").length);
        if (name.equals("FLAGS"))
            return message.getFlags();
        if (name.equals("ENVELOPE"))
            return "(" + header("Date") + " " + header("Subject") + " " + addresses("From", null) + " "
                    + addresses("Sender", "From") + " " + addresses("Reply-To", "From") + " " + addresses("To", null)
                    + " " + addresses("Cc", null) + " " + addresses("Bcc", null) + " " + header("In-Reply-To") + " "
                    + header("Message-ID") + ")";
        if (name.equals("INTERNALDATE")) {
            Date d = message.getReceivedDate() != null ? message.getReceivedDate() : message.getSentDate();
            return "\"" + new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US).format(d == null ? new Date() : d) + "\"";
        }
        throw new MessagingException("Cannot fetch " + name);
    }

    /** A body section: "", HEADER, HEADER.FIELDS[.NOT] (names), TEXT, or part numbers n.n with those or MIME. */
    private byte[] section(MimePart part, String text) throws IOException, MessagingException {
        if (text.length() > 0 && Character.isDigit(text.charAt(0))) {
            int dot = text.indexOf('.');
            int n = Integer.parseInt(dot < 0 ? text : text.substring(0, dot));
            Object content = part.getContent();
            MimePart p = content instanceof MimeMultipart ? (MimePart) ((MimeMultipart) content).getBodyPart(n - 1) : part;
            return dot < 0 ? BodyStructureFactory.raw(p) : section(p, text.substring(dot + 1));
        }
        if (text.length() == 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            part.writeTo(out);
            return out.toByteArray();
        }
        if (text.equals("TEXT"))
            return BodyStructureFactory.raw(part);
        Enumeration e;
        if (text.equals("HEADER") || text.equals("MIME"))
            e = part.getAllHeaderLines();
        else if (text.startsWith("HEADER.FIELDS")) {
            String[] names = text.substring(text.indexOf('(') + 1, text.indexOf(')')).trim().split(" +");
            e = text.startsWith("HEADER.FIELDS.NOT") ? part.getNonMatchingHeaderLines(names)
                    : part.getMatchingHeaderLines(names);
        } else
            throw new MessagingException("Bad section " + text);
        StringBuilder b = new StringBuilder();
        while (e.hasMoreElements())
            b.append(e.nextElement()).append("\r\n");
        return b.append("\r\n").toString().getBytes("ISO-8859-1");
    }

    private String header(String name) throws MessagingException {
        String h = message.getHeader(name, null);
        return ProtocolFormatStringHelper.toNString(h == null ? null : MimeUtility.unfold(h), null);
    }

    private String addresses(String name, String fallback) throws MessagingException {
        String h = message.getHeader(name, ",");
        if (h == null && fallback != null)
            h = message.getHeader(fallback, ",");
        if (h == null)
            return "NIL";
        InternetAddress[] a = InternetAddress.parseHeader(h, false);
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < a.length; i++) {
            String addr = a[i].getAddress();
            int at = addr.lastIndexOf('@');
            b.append('(').append(ProtocolFormatStringHelper.toNString(a[i].getPersonal(), null)).append(" NIL ")
                    .append(ProtocolFormatStringHelper.quote(at < 0 ? addr : addr.substring(0, at))).append(' ')
                    .append(at < 0 ? "NIL" : ProtocolFormatStringHelper.quote(addr.substring(at + 1))).append(')');
        }
        return b.append(')').toString();
    }
}
