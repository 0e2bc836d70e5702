// Stands in for the JAAS-to-PAM sign-in library's exception for a refused authorization.
package com.cisco.aesop.aaa.jaas2pam;

public class AuthorizationException extends Exception {
    public AuthorizationException(String msg) {
        super(msg);
    }
}
