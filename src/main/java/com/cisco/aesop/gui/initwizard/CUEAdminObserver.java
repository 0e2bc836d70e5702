package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.gui.platform.framework.ControlPanelObserver;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * Control panel observer that lets a superuser switch the call agent mode. It stays hidden for
 * non-superusers and on UC5xx platforms.
 */
public class CUEAdminObserver extends ControlPanelObserver {
  /**
   * The method called on an observer when an action is 
   * performed on ControlPanelForm 
   * @param sesProp			The session properties for the current session
   * @param ctx				The servlet context
   * @param req				The servlet request
   * @param form			The form from which the action originated
   * @param resources	        The message resources to be used
   * @return String the control panel page name to be displayed on return from this method
   */   
  public String perform(SessionProperties sesProp, ServletContext ctx, HttpServletRequest req, 
                        ObjectListForm form, MessageResources resources) {
    // This is the same gate as getContentPage. A non-superuser or UC5xx session cannot trigger the
    // toggle even by posting the submit type directly.
    if (!sesProp.getCueAAAInterface().isSuperuser() || IWSubsystem.isUC5xxPlatform()) {
      return null;
    }
    
    // Only CHANGE-CALL-AGENT is acted on. The page returned after the toggle is the reload page,
    // not the control panel.
    if (form.getSubmitType().equals("CHANGE-CALL-AGENT")) {
      performToggleCallAgent(req, resources);
      return "SystemReloading";
    }
    else
      // Other submit types are not handled here.
      return null;
  }  

  /**
   * The method called on an observer when the control panel is loaded
   * @param sesProp			The session properties for the current session
   * @param ctx				The servlet context
   * @param req				The servlet request
   * @param resources	    The message resources to be used
   */
  public void populateForm(SessionProperties sesProp, ServletContext ctx, 
                           HttpServletRequest req, MessageResources resources) {
    // The two branches swap which label goes into the heading and which into the button. They also
    // pick the cme or ccm confirmation text.
    if (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_ITS) {
      req.setAttribute("message_heading", resources.getMessage("initwizard.ca.title",
                                                               resources.getMessage("LBL_TTLAPP1")));
      req.setAttribute("message_button", resources.getMessage("initwizard.ca.button",
                                                               resources.getMessage("LBL_MBRMAICAG")));
      req.setAttribute("message_confirm", resources.getMessage("initwizard.ca.confirm.cme"));
    }
    else {
      req.setAttribute("message_heading", resources.getMessage("initwizard.ca.title",
                                                               resources.getMessage("LBL_MBRMAICAG")));
      req.setAttribute("message_button", resources.getMessage("initwizard.ca.button",
                                                               resources.getMessage("LBL_TTLAPP1")));
      req.setAttribute("message_confirm", resources.getMessage("initwizard.ca.confirm.ccm"));
    }
  }

  /**
   * The method called to get the CUE Administrator control panel page
   * @param sesProp			The session properties for the current session
   * @return String the CUE Administrator control panel page name to be displayed
   */   
  public String getContentPage(SessionProperties sesProp) {
    if (!sesProp.getCueAAAInterface().isSuperuser() || IWSubsystem.isUC5xxPlatform()) {
      return null;
    }
    return "/WEB-INF/screens/iw/ControlPanelCUE.jsp";
  }
    
  /**
   * Toggles the system application mode between the two call agent modes
   * and schedules a reboot
   * @param req         The servlet request
   * @param resources	The message resources to be used
   */
  static void performToggleCallAgent(HttpServletRequest req, MessageResources resources) {

    // Only mode 2 switches to 3. Any other stored value, including 3 or an unexpected one,
    // switches to 2.
    if (SystemPreferences.getSystemApplicationMode() == SystemPreferences.MODE_ITS) {
      SystemPreferences.setSystemApplicationMode(SystemPreferences.MODE_CCM);
    }
    else {
      SystemPreferences.setSystemApplicationMode(SystemPreferences.MODE_ITS);
    }
    
    // The reboot is scheduled only after the new mode has been written.
    SystemPreferences.setSystemReboot();
    req.setAttribute("feedback", resources.getMessage("platform.reload.success"));
  }

}
