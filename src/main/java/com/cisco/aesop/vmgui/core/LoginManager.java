package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.vmgui.common.AVMException;

/**
 * Class LoginManager handles login and logout over the directory's system
 * connection.
 */
public class LoginManager {

    // The connection to the local host
    protected AEConnection m_LocalConn;
    // directory that supplies the connection
    protected AVMDirectory m_Directory;
    public static final int E_LOGIN_MAXUSERLOAD = 4000;
    public static final int E_LOGIN_MAXTOTALLOAD = 4000;

    /**
     * Set up the connection
     */
    public LoginManager(AVMDirectory directory) {
        m_Directory = directory;
        // Set up the connection 
        m_LocalConn = m_Directory.getSysConnection();

    }

    /**
     * Login using a specified identity
     */
    public void login(String identity) throws LoginException, AVMException {
        m_LocalConn.login(identity);

    }

    /**
     * Login using the default identity
     */
    public void login() throws LoginException, AVMException {
        login(null);
    }

    /** Logout of the local Connector */
    public void logout() throws LoginException {
        m_LocalConn.logout();
    }

    /**
     * Returns null when the directory supplied no connection.
     */
    public CueAaaIntf getAaaIntf() {
        if (m_LocalConn != null) {
            return m_LocalConn.getAaaIntf();
        } else {
            return null;
        }
    }
}
