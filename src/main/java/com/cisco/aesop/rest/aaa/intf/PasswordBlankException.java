/*
 * Login failure for a blank password, a subtype of PasswordExpiredException, so handlers for
 * expiry also catch it.
 */
package com.cisco.aesop.rest.aaa.intf;

public class PasswordBlankException extends PasswordExpiredException
{
    public PasswordBlankException(String message)
    {
        super(message);
    }

    public PasswordBlankException(com.cisco.aesop.aaa.jaas2pam.PasswordBlankException message)
    {
        super(message.getMessage(), message);
    }
}
