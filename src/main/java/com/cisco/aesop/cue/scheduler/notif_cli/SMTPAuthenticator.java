/*
 * Hands JavaMail a fixed user id and password whenever an SMTP session asks for credentials;
 * postMail creates one only when the server requires authentication.
 */
package com.cisco.aesop.cue.scheduler.notif_cli;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Holds the credentials given at construction, which may be null if the server settings lack them,
 * and returns them unchanged on every request.
 */
public class SMTPAuthenticator extends Authenticator {
    private String uid = null;
    private String pwd = null;

    public SMTPAuthenticator( String uid, String pwd) {
        this.uid = uid;
	this.pwd = pwd;
    }

    public PasswordAuthentication getPasswordAuthentication() {
	return new PasswordAuthentication(uid, pwd);
    }
}
