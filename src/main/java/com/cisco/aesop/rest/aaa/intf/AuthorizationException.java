/*
 * Checked authorization failure, built from a message or by wrapping the jaas2pam exception,
 * keeping its message and cause.
 */
package com.cisco.aesop.rest.aaa.intf;

public class AuthorizationException extends Exception
{
    public AuthorizationException(String message)
    {
        super(message);
    }

    public AuthorizationException(com.cisco.aesop.aaa.jaas2pam.AuthorizationException message)
    {
        super(message.getMessage(), message);
    }
}
