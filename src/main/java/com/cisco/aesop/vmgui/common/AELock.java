package com.cisco.aesop.vmgui.common;

/**
 * Small utility to handle making a synchronized based lock
 * to ensure only one thread or object has code executed on a
 * code block.
 * */
public class AELock 
{
	private Boolean m_bLock  = Boolean.FALSE;
	public Boolean HELPER_LOCK = Boolean.FALSE;
	
	/**
	 * Takes the primary lock if available or returns false if
	 * some other caller has taken the lock.  The lock must be
	 * released after the operations requiring the primary lock
	 * or all subsequent lock attempts will fail.
	 * @synchronized method
	 * @return boolean True if lock obtained but requires releasing
	 * else false
	 */
	public synchronized boolean getPrimaryLock()
	{
		// m_bLock only ever holds the Boolean.TRUE or Boolean.FALSE constants, so this identity
		// test matches the value.
		if( m_bLock == Boolean.FALSE )
		{
			m_bLock = Boolean.TRUE;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Releases only the primary lock so a new caller 
	 * can obtain the lock when needed
	 * @synchronized method
	 * @return void
	 */
	public synchronized void releasePrimaryLock()
	{
		// There is no owner check: any caller can clear the lock, so only the caller that got true
		// from getPrimaryLock should call this.
		m_bLock = Boolean.FALSE;
	}
}
