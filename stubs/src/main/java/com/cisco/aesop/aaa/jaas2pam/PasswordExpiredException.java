// Stands in for the JAAS-to-PAM sign-in library's exception of the same name.
package com.cisco.aesop.aaa.jaas2pam;

public class PasswordExpiredException extends javax.security.auth.login.LoginException {
    public PasswordExpiredException(String msg) {
        super(msg);
    }
}
