package com.cisco.aesop.vmgui.core;

/**
 * This is a Local connection which is used for WebGUI.
 */
public class AELocalConnection extends AEConnection {

    /* Store Manipulators */
    protected AEUserManipulator  m_UserManip;
    protected AEGroupManipulator m_GroupManip;

    public AELocalConnection(String username, String password) {
        super("localhost", username, password);
    }

    public void login() throws com.cisco.aesop.cue.aaa.intf.LoginException {
        login(null);
    }

    /**
     * The login type is set only after login() returns, so a failed login throws and leaves the
     * previous type in place.
     */
    public void login(String auditData) throws com.cisco.aesop.cue.aaa.intf.LoginException {

        //create a session with login and password
        m_AaaIntf = new com.cisco.aesop.cue.aaa.CueAaaSession("system", "GUI");

        // set user name in credential
        m_AaaIntf.setCredential(new com.cisco.aesop.cue.aaa.CueUseridCredential(m_sUsername));

        // set User password in credential
        m_AaaIntf.setCredential(new com.cisco.aesop.cue.aaa.CuePasswdCredential(m_sPassword));

        // add audit data
        if(auditData != null)
            m_AaaIntf.addAuthenticationAuditData(308, auditData);


        //login..
        m_AaaIntf.login();

        /* Set the appropriate login type. */
        m_nLoginType = (m_AaaIntf.isSuperuser()) ? LOGINTYPE_ADMIN : LOGINTYPE_USER;
    }

    /**
     * Sets the superuser login type without creating an AAA session, so m_AaaIntf is left
     * untouched and a later logout has nothing to end unless login ran earlier.
     */
    public void trustedLogin() throws com.cisco.aesop.cue.aaa.intf.LoginException {
        m_nLoginType = LOGINTYPE_ADMIN;
    }

    public void logout() throws com.cisco.aesop.cue.aaa.intf.LoginException {
        logout(1);
    }

    public void logout(int reason) throws com.cisco.aesop.cue.aaa.intf.LoginException {
        // Clearing the session after logout makes a repeated call a no-op.
        if (m_AaaIntf != null) {
            m_AaaIntf.logout(reason);
            m_AaaIntf = null;
        }
    }

    /**
     * Each manipulator is created once per connection and then reused. OBJ_USER selects users,
     * OBJ_GROUP selects groups, and any other value returns null.
     */
    public AEObjectManipulator getObjectManipulator(int nType) {
        if (nType == AesopSystemObject.OBJ_USER) {
            if(m_UserManip == null)
            {
                m_UserManip = new AEUserManipulator(this);
                return (AEObjectManipulator) m_UserManip;
            }
            else
                return m_UserManip;
        }
        else if (nType == AesopSystemObject.OBJ_GROUP) {
             if(m_GroupManip == null)
             {
                 m_GroupManip = new AEGroupManipulator(this);
                 return (AEObjectManipulator) m_GroupManip;
             }
             else
                 return m_GroupManip;
        }

        return null;
    }

}
