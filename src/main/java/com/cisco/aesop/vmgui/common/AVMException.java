/*
 * Collects one or more pairs of error code and message in two lists kept in step by index, and
 * lets callers walk them as separate exceptions. saveError appends a pair, the accessors read the
 * first pair, and the Iterator methods move a shared cursor. Each call to next returns a new
 * single-entry AVMException for the entry at that cursor.
 */
package com.cisco.aesop.vmgui.common;

import java.util.ArrayList;
import java.util.Iterator;

	public class AVMException extends Exception implements Iterator
	{
	protected ArrayList m_sMsgs;
	protected ArrayList m_nCodes;
	private int counter;
	
	public AVMException() {
		// The one-argument constructors skip this constructor; saveError creates the lists for
		// them.
		m_nCodes = new ArrayList();
		m_sMsgs = new ArrayList();
		counter = 0;
	}
	    
	public AVMException(String sMsg)
	{
		this(0, sMsg);
	}
	
	public AVMException(int code, String sMsg)
	{
		saveError ( code, sMsg );
	}
	
	public int errCode() 
	{
			// An exception built with no arguments has empty lists, so get(0) throws
			// IndexOutOfBoundsException.
			return ((Integer)m_nCodes.get(0)).intValue();
	}
	
	public String getMessage()
	{
		return (String)m_sMsgs.get(0);
	}
	
	
	public void saveError (int code, String msg )
	{
		if(m_nCodes == null)
		{
			m_nCodes = new ArrayList ();
			m_sMsgs = new ArrayList ();
		}
		
		if ( msg == null )
		{
			// A null message is stored as an empty string, so getMessage never returns null for a
			// saved entry.
			msg="";
		}
		
		m_nCodes.add( new Integer(code) );
		m_sMsgs.add( stripSpaces(msg) );
    }
	
	public static String stripSpaces(String message)
	{
		message = message.replace('\r', ' ');
		message = message.replace('\n', ' ');
		return message;
	}
	
	public ArrayList getCodes (){
		return m_nCodes;
	}
	
	public ArrayList getMessages (){
		return m_sMsgs;
	}
	
	public int size(){
		if( m_nCodes != null )
			return  m_nCodes.size();
		else
			return 0;
		}
	

	    public boolean hasNext() {
	        return counter < m_nCodes.size();
	    }

	    public Object next() {
	        int code = ((Integer)m_nCodes.get(counter)).intValue();
	        String msg = (String)m_sMsgs.get(counter);
	        // remove only advances the cursor and deletes nothing, so the lists stay whole.
	        this.remove();
	        return new AVMException(code,msg);
	    }

	    public void remove() {
	        counter++;
	    }
	}
