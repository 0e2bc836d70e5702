// Stand-in for the IMAP server framework's BODYSTRUCTURE builder over JavaMail MIME parts.
package com.goodserver.protocol.imap4;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.ParameterList;

public class BodyStructureFactory {
    public static BodyStructure create(MimePart part) throws MessagingException, IOException {
        ContentType ct = new ContentType(part.getContentType() == null ? "text/plain" : part.getContentType());
        if (ct.match("multipart/*")) {
            MimeMultipart mp = (MimeMultipart) part.getContent();
            BodyStructure.BodyTypeMPart m = new BodyStructure.BodyTypeMPart(ct.getSubType().toUpperCase());
            for (int i = 0; i < mp.getCount(); i++)
                m.getBody().add(create((MimePart) mp.getBodyPart(i)));
            return new BodyStructure(m);
        }
        ParameterList pl = ct.getParameterList();
        StringBuilder params = new StringBuilder();
        for (Enumeration e = pl == null ? null : pl.getNames(); e != null && e.hasMoreElements();) {
            String name = (String) e.nextElement();
            params.append(params.length() > 0 ? " " : "").append(ProtocolFormatStringHelper.quote(name.toUpperCase()))
                    .append(' ').append(ProtocolFormatStringHelper.quote(pl.get(name)));
        }
        byte[] raw = raw(part);
        int lines = -1;
        if (ct.getPrimaryType().equalsIgnoreCase("text"))
            for (int i = lines = 0; i < raw.length; i++)
                lines += raw[i] == '\n' ? 1 : 0;
        String encoding = part.getEncoding() == null ? "7BIT" : part.getEncoding().toUpperCase();
        return new BodyStructure(new BodyStructure.BodyType1Part(new BodyStructure.BodyTypeBasic(
                ct.getPrimaryType().toUpperCase(), ct.getSubType().toUpperCase(),
                params.length() == 0 ? "NIL" : "(" + params + ")", part.getContentID(), part.getDescription(),
                encoding, Integer.toString(raw.length)), lines));
    }

    /** The part's content as transferred, still encoded. */
    public static byte[] raw(MimePart part) throws MessagingException, IOException {
        InputStream in = part instanceof MimeMessage ? ((MimeMessage) part).getRawInputStream()
                : ((MimeBodyPart) part).getRawInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
