/*
 * Login failure for an expired password, built from a message, from the jaas2pam exception, or
 * from a message plus cause.
 */
package com.cisco.aesop.rest.aaa.intf;

public class PasswordExpiredException extends LoginException
{
    public PasswordExpiredException(String msg)
    {
        super(msg);
    }

    public PasswordExpiredException(com.cisco.aesop.aaa.jaas2pam.PasswordExpiredException ex)
    {
        this(ex.getMessage(), ex);
    }

    public PasswordExpiredException(String message, Exception cause)
    {
        super(message, cause);
    }
}
