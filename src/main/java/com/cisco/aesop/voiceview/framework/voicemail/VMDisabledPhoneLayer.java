package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * The Phone Layer drawing class for the Server Disabled error page.
 * This drawing is accomplished directly in the only method of this class.
 *
 *
 */
public class VMDisabledPhoneLayer
  extends VVPhoneLayerBase
   {
   /**
    * This method is the factory method for creating objects of this class.
    */
   public static VMDisabledPhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages)
    {
      // This page takes no input, and drawPage ignores the form, request and response.
      return(new VMDisabledPhoneLayer(phoneType, messages));
    }

   /**
    * Constructor for this class.
    */
   private VMDisabledPhoneLayer(int phoneType, VVMessageResources messages)
    {
      super(phoneType, messages);
    }

   /**
    * This method draws the Server Disabled error page, which is an exit-only page.
    */
   public CiscoIPPhoneObject drawPage(ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response)
    {
      CiscoIPPhoneText output = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey softKey = null;
      ArrayList softKeys = new ArrayList();

      output.setTitle(messages.getMessage("disabled.title"));
      // The prompt is set explicitly to an empty string.
      output.setPrompt("");
      output.setText(messages.getMessage("disabled.text"));

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.exit"));
      // SoftKey:Exit is handled by the phone itself rather than sent to the server. It is the only
      // way off this page.
      softKey.setUrl("SoftKey:Exit");
      // Exit sits at position 3, and positions 1 and 2 are left empty.
      softKey.setPosition(3);
      softKeys.add(softKey);

      output.setSoftkeys(softKeys);
      return(output);
    }

}
