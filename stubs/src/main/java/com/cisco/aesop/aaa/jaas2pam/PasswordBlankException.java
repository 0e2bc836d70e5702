// Stands in for the JAAS-to-PAM sign-in library's exception of the same name.
package com.cisco.aesop.aaa.jaas2pam;

public class PasswordBlankException extends javax.security.auth.login.LoginException {
    public PasswordBlankException(String msg) {
        super(msg);
    }
}
