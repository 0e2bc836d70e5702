/*
 * Handles a phone user's logout: it builds the logout page layer from the phone type and resources
 * in sessionProperties, ends the AAA session if one is held, and marks the HTTP session for
 * sign-off and invalidation. The layer is then returned for rendering. It is created before any
 * session state is torn down.
 */
package com.cisco.aesop.voiceview.framework.common;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.sso.http.SSOManager;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LogoutAction extends VVActionBase
{
  public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response,
    SessionProperties sessionProperties)
    throws IOException, ServletException, VVRedirectingTrap
  {
    // The session is fetched first because the SSO sign-off flag below is stored on it.
    HttpSession session = request.getSession();

    // create the LogoutPhoneLayer object
    VVPhoneLayerBase phoneLayer = LogoutPhoneLayer.createPhoneLayer(sessionProperties
      .getPhoneType(), sessionProperties.getResources());

    // Invoke the Logout change on AAA side
    CueAaaIntf aaaHelper = sessionProperties.getAaaIntf();
    if (aaaHelper != null)
    {
      aaaHelper.logout(CueAaaIntf.USER_REQUEST_CAUSE);
      // Clearing the reference after logout means a repeated logout on the same session properties
      // skips the AAA call instead of logging out twice.
      sessionProperties.setAaaIntf(null);
    }

    // indicate to sso handler that this is not a login request
    SSOManager.setSignoff(session, true);
    // indicate to sso webcontroller to invalidate session.
    request.setAttribute("WebController.Session.Invalidate", "");
    // The returned layer draws the logout page, whose Login softkey leads back to the login
    // action.
    return phoneLayer;
  }
}
