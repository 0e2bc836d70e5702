/*
 * One row of the IMAP sessions table: a sequence number, client IP address, formatted start time
 * and user id, readable through typed getters or by property name.
 */
package com.cisco.aesop.gui.integratedmessaging;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

public class IntegratedMessagingSessionsObject implements AesopSystemObject
{
    
	/**
	 * Fields default to 0 or empty strings until the sessions action sets them.
	 */
	private int m_sessionNum = 0;
    private String m_ipAddr = "";
    private String m_time = "";
    private String m_userId = "";

    public int getSessionNum()
    {
    	return m_sessionNum;
    }

    public void setSessionNum(int sessionNum)
    {
    	m_sessionNum = sessionNum;
    }
    
    public String getIpAddr()
    {
    	return m_ipAddr;
    }

    public void setIpAddr(String ipaddr)
    {
    	m_ipAddr = ipaddr;
    }

    public String getTime()
    {
    	return m_time;
    }

    public void setTime(String time)
    {
    	m_time = time;
    }
    
    public String getUserId()
    {
    	return m_userId;
    }

    public void setUserId(String userId)
    {
    	m_userId = userId;
    }

    /**
     * Looks up a field by name, ignoring case. sessionNum comes back boxed as an Integer, any
     * unrecognised name returns null, and a null name throws NullPointerException.
     */
    public Object getProperty(String name)
    {
        if (name.equalsIgnoreCase("sessionNum"))
        {
            return new Integer(getSessionNum());
        }
        else if (name.equalsIgnoreCase("ipAddr"))
        {
            return getIpAddr();
        }
        else if (name.equalsIgnoreCase("userId"))
        {
            return getUserId();
        }
        else if (name.equalsIgnoreCase("time"))
        {
            return getTime();
        }

        return null;
    }

    /**
     * Prints the four fields to standard output, one per line.
     */
    public void dump()
    {
        System.out.println("Mailbox ID            : " + getSessionNum());
        System.out.println("Owner                 : " + getIpAddr());
        System.out.println("Type                  : " + getTime());
        System.out.println("Notification Enabled  : " + getUserId());
    }

}
