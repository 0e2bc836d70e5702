/*
 * Builds the Cisco IP phone XML screens for the notification device list. drawPage reads the
 * NotifForm page type and hands off to one of two drawing methods; for any other value it returns
 * null. The device menu turns each VMDevice in the form into one item whose link carries that
 * device's array position as sequenceNumber, and adds Select and Back softkeys. The feedback page
 * only shows the title, text and OK link that an action stored on the form, so those fields must
 * be set before it is drawn.
 */
package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class NotifDeviceListPhoneLayer extends VVPhoneLayerBase
{
  //---------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------
  public static NotifDeviceListPhoneLayer createPhoneLayer(int phoneType,
							   VVMessageResources messages)
  {
     return new NotifDeviceListPhoneLayer(phoneType,messages);
  }

  private NotifDeviceListPhoneLayer(int phoneType,
				    VVMessageResources messages)
  {
    super(phoneType,messages);
  }

  //---------------------------------------------------------------
  // Public Methods
  //---------------------------------------------------------------
  /**
   * Called from Struts side to perform the actual drawing. 
   */
  public CiscoIPPhoneObject drawPage(ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
  {
    CiscoIPPhoneObject output = null;
    
    NotifForm myForm = (NotifForm) form;
    // In NotifForm PAGETYPE_LISTDEVICES is 0 and PAGETYPE_FEEDBACK is 9; any other page type falls
    // through to default and the caller gets null.
    switch (myForm.getPageType() ) {
      case NotifForm.PAGETYPE_LISTDEVICES: 
	output = drawPageListDevicesMenu(myForm, request, response);
	break;
      case NotifForm.PAGETYPE_FEEDBACK:
	output = drawPageFeedback(myForm, request, response);
	break;
      default:
	break;
    }
    
    return output;
  }

  /**
   * Draw list devices menu
   */
  public CiscoIPPhoneObject drawPageListDevicesMenu(NotifForm myForm,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
  {
    CiscoIPPhoneMenu obj = new CiscoIPPhoneMenu();
    CiscoIPPhoneMenuItem item = null;
    ArrayList menuItems = new ArrayList();
    ArrayList softkeys  = new ArrayList();
    CiscoIPPhoneSoftKey key = null;
    VMDevice devices[] = null;

     // Pick up the devices from the form
    devices = myForm.getDevices();

    obj.setTitle(messages.getMessage("notifs.devicelist"));
    // An empty prompt leaves the phone's prompt line blank.
    obj.setPrompt(""); 

    // Items follow the order of the devices array, so the item at position N links with
    // sequenceNumber N, the index NotifScheduleAction later uses on the same form array; an empty
    // array gives a menu with no items.
    for( int curDeviceIndex=0; curDeviceIndex<devices.length; curDeviceIndex++)
    {
      item = new CiscoIPPhoneMenuItem();
      // The label is the device type name followed directly by its status text; no separator is
      // added here.
      item.setName(NotifUtils.getTypeToName(devices[curDeviceIndex].getDevice().getType(), messages) + 
        		   NotifUtils.getStatus(devices[curDeviceIndex], messages));
      // "&amp;" is the XML escape for an ampersand, because this URL is written into the phone's
      // XML.
      item.setUrl( "/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE&amp;sequenceNumber=" + curDeviceIndex);
      menuItems.add(item);
    }
    obj.setMenuItems(menuItems);

    key = new CiscoIPPhoneSoftKey();
    key.setName(messages.getMessage("softkey.select"));
    // "SoftKey:Select" makes the phone open the URL of the highlighted menu item.
    key.setUrl("SoftKey:Select");
    key.setPosition(1);
    softkeys.add(key);

    key = new CiscoIPPhoneSoftKey();
    key.setName(messages.getMessage("softkey.back"));
    key.setUrl("/msgsettings/MsgSettings.do");
    // Positions 1 and 3 are used, so the second softkey slot stays empty.
    key.setPosition(3);
    softkeys.add(key);

    obj.setSoftkeys(softkeys);
    return obj;
  }

  /**
   * Draw feedback page
   */
  public CiscoIPPhoneObject drawPageFeedback(NotifForm myForm,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
  {
    CiscoIPPhoneText obj = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey key = null;
    ArrayList softkeys = new ArrayList();

    obj.setTitle(myForm.getFeedbackTitle());
    obj.setPrompt("");
    // All three values come from the form as the action left them; nothing here supplies defaults.
    obj.setText(myForm.getFeedbackText());

    key = new CiscoIPPhoneSoftKey();
    key.setName(messages.getMessage("softkey.ok"));
    // The OK link is read from the form, so the action that set the feedback fields decides where
    // OK leads.
    key.setUrl(myForm.getFeedbackOkURL());
    key.setPosition(1);
    softkeys.add(key);

    obj.setSoftkeys(softkeys);

    return obj;
  }

}
