/*
 * Renders the page shown after logout on an IP phone. The page has a title and message taken from
 * the message resources, plus two softkeys: one sends a RELOGIN submit to the login action and the
 * other exits. Instances are made only through the static factory, which passes the phone type and
 * resources to the base layer.
 */
package com.cisco.aesop.voiceview.framework.common;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class LogoutPhoneLayer extends VVPhoneLayerBase
{

  /**
   * The constructor is private, so this factory is the only way callers can obtain a layer.
   */
  public static LogoutPhoneLayer
    createPhoneLayer(int phoneType, VVMessageResources messages)
  {
    return new LogoutPhoneLayer(phoneType, messages);
  }

  private LogoutPhoneLayer(int phoneType, VVMessageResources messages)
  {
    super(phoneType, messages);
  }

  public CiscoIPPhoneObject drawPage(ActionForm form,
    HttpServletRequest request, HttpServletResponse response)
  {
    CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
    ArrayList list = new ArrayList();

    // Set the page Title
    phoneText.setTitle(messages.getMessage("softkey.logout"));

    // The prompt is blank; the logout message goes in the text body.
    phoneText.setPrompt("");
    phoneText.setText(messages.getMessage("logout.prompt"));

    // Create the Login/Relogin softkey
    CiscoIPPhoneSoftKey item = new CiscoIPPhoneSoftKey();
    item.setName(messages.getMessage("softkey.login"));
    // A relative URL to the login action with submitType RELOGIN. Positions 1 and 3 are used, so
    // softkey slot 2 stays empty.
    item.setUrl("/common/login.do?submitType=RELOGIN");
    item.setPosition(1);

    list.add(item);

    // Create the ExitSoftKey
    item = new CiscoIPPhoneSoftKey();
    item.setName(messages.getMessage("softkey.exit"));
    // SoftKey:Exit is a phone-side URI, so pressing it is handled by the phone rather than sending
    // a request to this application.
    item.setUrl("SoftKey:Exit");
    item.setPosition(3);
    list.add(item);

    phoneText.setSoftkeys(list);
    return phoneText;
  }

}
