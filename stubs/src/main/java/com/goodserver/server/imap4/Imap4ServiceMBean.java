// Stand-in for the IMAP server framework's management interface of an IMAP4 service.
package com.goodserver.server.imap4;

public interface Imap4ServiceMBean {
    String getName();

    String getDisplayName();

    int getDefaultMaxSessions();
}
