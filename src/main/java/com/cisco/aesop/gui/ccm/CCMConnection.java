/*
 * Adapts AXLQueryManipulator to the AEConnection interface. Logging in just runs checkConnection
 * and turns any IOException into a LoginException with the same message, while logging out does
 * nothing and getObjectManipulator returns null. The three-string constructor builds a manipulator
 * with queryCCM set to true, using the connection name as the CCM address.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AEObjectManipulator;
import com.cisco.aesop.vmgui.core.AEUserManipulator;

import java.io.IOException;

public class CCMConnection extends AEConnection {

  protected AXLQueryManipulator m_QM;
  protected AEUserManipulator m_UserManip;

  public CCMConnection(String name, String username, String password) {
    this(name, username, password, new AXLQueryManipulator(name, username, password, true));
  }

  public CCMConnection(String name, String username, String password, AXLQueryManipulator qm) {
    super(name, username, password);
    m_QM = qm;
  }

  /**
   * @param host
   *          is ignored
   */
  public void login(String host) throws LoginException {
    login();
  }

  public void login() throws LoginException {
    try {
      m_QM.checkConnection();
    } catch (IOException e) {
      throw new LoginException(e.getMessage());
    }
  }

  public void logout() throws LoginException {
    // do nothing
  }

  /**
   * @param type
   *          is ignored
   */
  public void logout(int type) throws LoginException {
    // do nothing
  }

  @Override
  public AEObjectManipulator getObjectManipulator(int type) {
    return null;
  }

}
