package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This action is used to display the Server Disabled VoiceView page.
 *
 *
 */
public class VMDisabledAction
  extends VVActionBase
  {
   public VVPhoneLayerBase doPerform(ActionMapping mapping,
                                     ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response,
                                     SessionProperties props)
                              throws IOException, ServletException, VVRedirectingTrap
    {
      VMDisabledPhoneLayer outputPage;
      // Makes sure a session exists before the session data is released. The return value is not
      // needed.
      request.getSession();

      //
      // Generate the output page. There is a call to destroy all application
      // related session data on this page. 
      //
      outputPage = VMDisabledPhoneLayer.createPhoneLayer(props.getPhoneType(), props.getResources());
      // The phone type and resources are read from props above, before this call, so that order
      // must be kept.
      props.valueUnbound(null);

      return(outputPage); 
    }
}
