/*
 * Builds the offline notice page for the phone and then invalidates the HTTP session. The user's
 * session state is dropped, but the page is still returned for rendering.
 */
package com.cisco.aesop.voiceview.framework.common;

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

public class OfflineAction extends VVActionBase
{

  public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response,
    SessionProperties sessionProperties)
    throws IOException, ServletException, VVRedirectingTrap
  {
    HttpSession session = request.getSession();

    // create the OfflinePhoneLayer object
    VVPhoneLayerBase phoneLayer = OfflinePhoneLayer.createPhoneLayer(sessionProperties
      .getPhoneType(), sessionProperties.getResources());

    // Invalidation comes after the layer is built because the phone type and resources are read
    // from sessionProperties first. After this call, any read or write on the session throws
    // IllegalStateException.
    session.invalidate();
    return phoneLayer;
  }

}
