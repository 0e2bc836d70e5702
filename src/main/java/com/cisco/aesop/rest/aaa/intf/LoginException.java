/*
 * Base checked login failure; the JAAS wrapper constructor and the subclasses route through the
 * protected constructor to keep the original exception as cause.
 */
package com.cisco.aesop.rest.aaa.intf;

public class LoginException extends Exception
{
    public LoginException(String msg)
    {
        super(msg);
    }

    public LoginException(javax.security.auth.login.LoginException ex)
    {
        this(ex.getMessage(), ex);
    }

    protected LoginException(String message, Exception cause)
    {
        super(message, cause);
    }

}
