/*
 * Renders the offline notice for an IP phone as a text page, with title and body from the message
 * resources and a single Exit softkey. Unlike the logout page, it offers no way to log in again.
 * Instances come only from the static factory.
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

public class OfflinePhoneLayer extends VVPhoneLayerBase
{
  public static OfflinePhoneLayer createPhoneLayer(int phoneType,
    VVMessageResources messages)
  {
    return new OfflinePhoneLayer(phoneType, messages);
  }

  private OfflinePhoneLayer(int phoneType, VVMessageResources messages)
  {
    super(phoneType, messages);
  }

  public CiscoIPPhoneObject drawPage(ActionForm form,
    HttpServletRequest request, HttpServletResponse response)
  {
    CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
    ArrayList list = new ArrayList();

    // Set the page Title
    phoneText.setTitle(messages.getMessage("offline.title"));

    // The prompt is left empty; the notice text is in the body.
    phoneText.setPrompt("");
    phoneText.setText(messages.getMessage("offline.text"));

    // Create the ExitSoftKey
    CiscoIPPhoneSoftKey item = new CiscoIPPhoneSoftKey();
    item.setName(messages.getMessage("softkey.exit"));
    item.setUrl("SoftKey:Exit");
    // Exit uses softkey position 3, the same slot the logout page uses, leaving positions 1 and 2
    // empty.
    item.setPosition(3);
    list.add(item);

    phoneText.setSoftkeys(list);
    return phoneText;
  }

}
