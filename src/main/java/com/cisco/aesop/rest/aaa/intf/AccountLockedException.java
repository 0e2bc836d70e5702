/*
 * Login failure for a locked account, carrying the time the lock ends, either given directly or
 * copied from the wrapped jaas2pam exception.
 */
package com.cisco.aesop.rest.aaa.intf;

public class AccountLockedException extends LoginException
{
    protected long lockedTime;

    public AccountLockedException(long lockedUntil)
    {
        super("");
        lockedTime = lockedUntil;
    }

    public AccountLockedException(com.cisco.aesop.aaa.jaas2pam.AccountLockedException ex)
    {
        super(ex.getMessage(), ex);
        lockedTime = ex.lockedUntil();
    }

    public long lockedUntil()
    {
        return lockedTime;
    }
}
