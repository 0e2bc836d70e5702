/*
 * Signals a login refused because the account is locked, and keeps the lock time.
 */
package com.cisco.aesop.cue.aaa.intf;

public class AccountLockedException extends LoginException {
	protected long lockedTime;
	
    public AccountLockedException(long from) {
    	// The message is empty here; only the lock time is kept.
    	super("");
    	lockedTime = from;
    }
    
    public AccountLockedException(com.cisco.aesop.aaa.jaas2pam.AccountLockedException from) {
         super(from.getMessage(), from);
         // Copies the lock time from the wrapped jaas2pam exception.
         lockedTime = from.lockedUntil();
     }
    
    public long lockedUntil() {
    	return lockedTime;
    }
}
