// Stand-in for the IMAP server framework's source of one message's FETCH values.
package com.goodserver.protocol.imap4;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;

public interface FetchAttributeResolver {
    Object getFetchAttributeValue(FetchAttribute attr) throws IOException, MessagingException;

    /** Body data may be written to os instead of being returned. */
    Object getFetchAttributeValue(FetchAttribute attr, OutputStream os) throws IOException, MessagingException;
}
