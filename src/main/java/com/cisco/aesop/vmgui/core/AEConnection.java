package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;

/**
 * This class describes an open connection to the underlying system.
 */

public abstract class AEConnection {
    // Hide access to the connection...
    private String m_sHostname;
    /**
     * Username and password are protected so subclasses can set them directly; the setters below
     * also replace them.
     */
    protected String m_sUsername;
    protected String m_sPassword;

    protected int m_nLoginType;

    // Allowable value for the 'getLoginType' method
    public static final int LOGINTYPE_NONE = 3000;
    /**
     * Login types start at LOGINTYPE_NONE (3000); setLoginType accepts any int, so these values
     * are a convention only.
     */
    public static final int LOGINTYPE_ADMIN = 3001;
    public static final int LOGINTYPE_USER = 3002;

    // The AAA interface
    protected CueAaaIntf m_AaaIntf;

    // Constructor
    protected AEConnection(String hostname, String username, String password)
    {
        m_sHostname = hostname;
        m_sUsername = username;
        m_sPassword = password;

        // Every connection starts as LOGINTYPE_NONE; only setLoginType changes it.
        m_nLoginType = LOGINTYPE_NONE;

        // Stays null until a subclass assigns it, so getAaaIntf can return null.
        m_AaaIntf = null;
    }

    // The "login" method opens the connection to the underlying platform.
    abstract public void login()        throws LoginException;
    /**
     * Subclasses supply both login and both logout forms, and the manipulator for each object
     * type.
     */
    abstract public void login(String systemLocale)   throws LoginException;
       // Allow calling the login w/o a system locale

    // The "logout()" method closes the connection to the underlying platform.  It is the
    // responsibility of the caller to close the connection gracefully...
    abstract public void logout()       throws LoginException;
    abstract public void logout(int nExitReason)      throws LoginException;
        // Allow closing the connection with an exit reason

    // Returns an AEObjectManipulator for the given object type.
    abstract public AEObjectManipulator getObjectManipulator(int nObjectType);

    // Return the hostname for the connection
    public String getHostname()
    {
        return m_sHostname;
    }

    // Return the password for the connection
    public String getPassword()
    {
        return m_sPassword;
    }


    // Return the username for the connection
    public String getUsername()
    {
        return m_sUsername;
    }

    // Return/Set the login type!
    public int getLoginType()
    {
        return m_nLoginType;
    }

    public void setLoginType( int nLoginType )
    {
        m_nLoginType = nLoginType;
    }

    // Data-hiding methods for username/password
    public void setUsername( String sUsername )
    {
        m_sUsername = sUsername;
    }

    public void setPassword( String sPassword )
    {
        m_sPassword = sPassword;
    }

    // This returns the AAA interface
    public com.cisco.aesop.cue.aaa.intf.CueAaaIntf getAaaIntf()
    {
        return m_AaaIntf;
    }
}
