package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Handles every request to the device options menu. It reads submitType from NotifForm, applies
 * the chosen change to the selected notification device, and sets the form's page type. The
 * returned layer then draws the page that type names: 0 device options, 1 trigger choice, 2 edit
 * address, 3 extra digits, 4 edit text, 9 feedback.
 */
public class DeviceMenuAction extends VVConfigurationAction
{

   /* (non-Javadoc)
    * @see com.cisco.aesop.voiceview.framework.VVConfigurationAction#doPerformConfiguration(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.cisco.aesop.voiceview.framework.SessionProperties)
    */
   @Override
   public VVPhoneLayerBase doPerformConfiguration(
                           ActionMapping actionMapping,
                           ActionForm actionForm,
                           HttpServletRequest request,
                           HttpServletResponse response,
                           SessionProperties sessionProp)
               throws IOException, ServletException, VVRedirectingTrap
   {
      DeviceMenuPhoneLayer deviceMenuPhoneLayer =
         DeviceMenuPhoneLayer.createPhoneLayer(sessionProp.getPhoneType(),
                                               sessionProp.getResources());
      
      NotifForm notifForm = (NotifForm)actionForm;
      
      // Get parameters from form
      String submitType = notifForm.getSubmitType(); // which option was picked?
      // which device to modify
      int sequenceNumber = notifForm.getSequenceNumber();
      // sequenceNumber indexes the form's device array. It must be in range for every request,
      // even ones that only switch pages, because this lookup runs before the dispatch.
      VMDevice vmDevice = notifForm.getDevices()[sequenceNumber];
      Device device = vmDevice.getDevice();
      
      // The form's value is cleared before dispatch, and the local copy drives the branches below.
      // With an empty or unknown submitType no branch matches, the page type keeps its previous
      // value, and that page is drawn again.
      notifForm.setSubmitType("");   // reset to state with no selected options
      
      if ("SELECTDEVICE".equals(submitType))
      {
         // Displays menu of device options
         
         notifForm.setPageType(0);          
      }
      else if ("TURNON".equals(submitType))
      {
         // Handles Turn On button
         
         performEnable(notifForm, sessionProp, vmDevice, true);
      }
      else if ("TURNOFF".equals(submitType))
      {
         // Handles Turn Off button
         
         performEnable(notifForm, sessionProp, vmDevice, false);
      }
      else if ("EDITATTACHVM".equals(submitType))
      {
         // Handles Attach Voice button on device action menu
         
         performFlipAttachVM(notifForm, sessionProp, vmDevice);
      }
      else if ("EDITADDRESS".equals(submitType))
      {
         // Handles Edit Address button and displays edit address screen
         
         notifForm.setPageType(2);
      }
      else if ("SAVEADDRESS".equals(submitType))
      {
         // Handles Save button on edit address

         performSaveContact(notifForm, sessionProp, device);
      }
      else if ("SELECTEXTRADIGITS".equals(submitType))
      {
         // Handles Extra Digits button and displays extra digits screen
         
         notifForm.setPageType(3);
      }
      else if ("SAVEEXTRADIGITS".equals(submitType))
      {
         // Handles Save button on extra digits screen

         performSaveExtraText(notifForm, sessionProp, device);
      }
      else if ("EDITTEXT".equals(submitType))
      {
         // Handles Email Text button and displays edit text screen
         notifForm.setPageType(4);
      }
      else if ("SAVETEXT".equals(submitType))
      {
         // Handles Save button on edit text screen

         performSaveEmailText(notifForm, sessionProp, device);
      }
      else if ("SELECTTRIGGER".equals(submitType))
      {
         // Handles Edit Trigger button and displays select trigger screen
         notifForm.setPageType(1);
      }
      else if ("TRIGGERALL".equals(submitType))
      {
         // Handles Trigger All button and saves trigger preference choice
         
         performSaveTrigger(notifForm, sessionProp, vmDevice, "A");
      }
      else if ("TRIGGERURGENT".equals(submitType))
      {
         // Handles Trigger Urgent button and saves trigger preference choice
         
         performSaveTrigger(notifForm, sessionProp, vmDevice, "U");
      }

      return deviceMenuPhoneLayer;
   }
   
   /**
    * Enables or disables a device. If there's a failure, sets up a feedback
    * message.
    */
   private void performEnable(
                           NotifForm notifForm,
                           SessionProperties sessionProp,
                           VMDevice device,
                           boolean enable)
   {
      VVMessageResources messages = sessionProp.getResources();
      
      try
      {
         // This trace is written before the change is tried, so it does not show that the change
         // took effect. A failure adds a second line from the catch.
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "TURNON/OFF " + enable);
         
         // Try to enable/disable device; can throw error
         device.setEnabled(enable);
         
         // If no error, return to device options menu
         notifForm.setPageType(0);
      }
      catch (MsgNotificationConfigException mnce)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "TURNON/OFF failed/warning. MsgNotificationConfigException: " + mnce.getMessage());
         
         // Go to feedback screen
         notifForm.setPageType(9);

         // Set up error message string
         notifForm.setFeedbackText(
                  NotifUtils.getMsgNotificationConfigExceptionString(device, 
                                                               mnce.getErrCode(), 
                                                               messages));
         
         // Back where we came from
         notifForm.setFeedbackTitle(messages.getMessage("notifs.turn.on"));
         // OK on the feedback page goes to SELECTDEVICE, which only sets page 0 and changes
         // nothing.
         notifForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
         
      }
         
   }
   
   /**
    * Performs flip attach voicemail for a device and sets up feedback on
    * failure.
    */
   private void performFlipAttachVM(
                           NotifForm notifForm, 
                           SessionProperties sessionProp, 
                           VMDevice vmDevice)
   {
      VVMessageResources messages = sessionProp.getResources();
      
      try
      {
         // Both this trace and the setter read the setting before it changes, so they log and
         // store the same inverted value. A repeated EDITATTACHVM request flips it back.
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "EDITATTACHVOICE " + !vmDevice.getAttachVM());
         
         // Try to update attach voicemail
         vmDevice.setAttachVM(!vmDevice.getAttachVM());
         
         // If no error, return to device options menu
         notifForm.setPageType(0);
      }
      catch (MsgNotificationConfigException mnce)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "EDITATTACHVOICE failed/warning. MsgNotificationConfigException: " + mnce.getMessage());
         
         // Go to feedback screen
         notifForm.setPageType(9);

        // Set up error message string
         notifForm.setFeedbackText(
                  NotifUtils.getMsgNotificationConfigExceptionString(vmDevice, 
                                                               mnce.getErrCode(), 
                                                               messages));
         
         // Back where we came from
         notifForm.setFeedbackTitle(messages.getMessage("notifs.attach.to.email"));
         notifForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
         
      }
   }

   
   /**
    * Performs notification preference update, and sets up feedback on failure.
    */
   private void performSaveTrigger(
                           NotifForm notifForm, 
                           SessionProperties sessionProp, 
                           VMDevice vmDevice,
                           String value)
   {
      // The value is stored as passed. The callers pass "A" for the all-messages trigger and "U"
      // for urgent only.
      VVMessageResources messages = sessionProp.getResources();
      
      try
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVETRIGGER " + value);
         
         // Update preference
         vmDevice.setPreference(value);
         
         // If no error, return to device options menu
         notifForm.setPageType(0);
      }
      catch (MsgNotificationConfigException mnce)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVETRIGGER failed/warning. MsgNotificationConfigException: " + mnce.getMessage());
         
         // Goto feedback screen
         notifForm.setPageType(9);

        // Set up error message string
         notifForm.setFeedbackText(
                  NotifUtils.getMsgNotificationConfigExceptionString(vmDevice, 
                                                               mnce.getErrCode(), 
                                                               messages));
         
         // From whence we came
         notifForm.setFeedbackTitle(messages.getMessage("notifs.trigger"));
         // Unlike the other failures, OK here returns to the trigger choice page so another
         // trigger can be picked.
         notifForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=SELECTTRIGGER");
         
      }
   }
   
   /**
    * Saves edited contact, and sets up the feedback message
    */
   private void performSaveContact(
                           NotifForm notifForm,
                           SessionProperties sessionProp,
                           Device device)
   {
      // Use either email or number version depending on device type
      VVMessageResources messages = sessionProp.getResources();
      
      // Phone devices get number wording and all other types get email wording, for both the title
      // and the default error text.
      boolean is_phone = NotifUtils.isPhoneDevice(device.getType());
      
      // Feedback OK returns to the edit address screen
      notifForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=EDITADDRESS");

     // Set up message string
      if (is_phone)
      {
         notifForm.setFeedbackTitle(messages.getMessage("notifs.edit.number"));
         notifForm.setFeedbackText(messages.getMessage("notifs.err.number.grm"));
      }
      else
      {
         notifForm.setFeedbackTitle(messages.getMessage("notifs.edit.email"));
         notifForm.setFeedbackText(messages.getMessage("notifs.err.email.grm"));
      }
      
      // The feedback URL, title and text are all set before the save is tried. On success they go
      // unused because page 0 is shown. On BadSyntaxException the preset grammar message is what
      // appears. On NotificationException only the text is replaced, and the title and OK URL stay
      // as set.
      try
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVEADDRESS " + notifForm.getNewAddress());
         
         // Try to update contact address
         device.setContact(notifForm.getNewAddress());
         
         // If no error, return to device options menu
         notifForm.setPageType(0);
         
      }
      catch (NotificationException ne)
      {
         // The exception message only goes to the trace. The text the user sees is built from the
         // error code.
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVEADDRESS failed/warning. NotificationException: " + ne.getMessage());
         notifForm.setPageType(9);
         
        // Set up error message string

         notifForm.setFeedbackText(
                  NotifUtils.getNotificationExceptionString(device,
                                                            ne.getErrCode(),
                                                            messages));
      }
      catch (BadSyntaxException bse)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVEADDRESS failed. BadSyntaxException: " + bse.getMessage());
         
         // No text is set here; the feedback page shows the grammar message prepared before the
         // try.
         notifForm.setPageType(9);
      }
   }
   
   /**
    * Saves edited extra digits, and sets up the feedback message
    */
   private void performSaveExtraText(
                           NotifForm notifForm,
                           SessionProperties sessionProp,
                           Device device)
   {
      VVMessageResources messages = sessionProp.getResources();
      
      // Feedback OK returns to the extra digits screen
      notifForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=SELECTEXTRADIGITS");
      
      // Set up message string
      notifForm.setFeedbackTitle(messages.getMessage("notifs.edit.extra.digits"));
      notifForm.setFeedbackText(messages.getMessage("notifs.err.extra.digits.grm"));
      
      // This follows the same order as the address save: the feedback fields are preset so that a
      // BadSyntaxException shows the extra-digits grammar message and OK returns to the extra
      // digits screen.
      try
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVEEXTRADIGITS " + notifForm.getNewExtraDigits());
         
         // Try to update extra digits
         device.setExtraText(notifForm.getNewExtraDigits());
         
         // If no error, return to device options menu
         notifForm.setPageType(0);
         
      }
      catch (NotificationException ne)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVEEXTRADIGITS failed/warning. NotificationException: " + ne.getMessage());
         notifForm.setPageType(9);
         
        // Set up error message string
         notifForm.setFeedbackText(
                  NotifUtils.getNotificationExceptionString(device,
                                                            ne.getErrCode(),
                                                            messages));
      }
      catch (BadSyntaxException bse)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVEEXTRADIGITS failed. BadSyntaxException: " + bse.getMessage());
         
         // The feedback page shows the extra-digits grammar message set before the try.
         notifForm.setPageType(9);
      }
   }
   
   /**
    * Saves email text, and sets up the feedback message
    */
   private void performSaveEmailText(
                           NotifForm notifForm,
                           SessionProperties sessionProp,
                           Device device)
   {
      VVMessageResources messages = sessionProp.getResources();
      
      // Feedback OK returns to the edit text screen
      notifForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=EDITTEXT");
      
      // Set up message string
      notifForm.setFeedbackTitle(messages.getMessage("notifs.edit.email.text"));
      notifForm.setFeedbackText(messages.getMessage("notifs.err.extra.text.grm"));
      
      // The feedback fields are preset before the try in the same way, so OK returns to the edit
      // text screen and a BadSyntaxException shows the preset grammar message.
      try
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVETEXT " + notifForm.getNewEmailText());
         
         // Try to update email text
         device.setExtraText(notifForm.getNewEmailText());
         
         // If no error, return to device options menu
         notifForm.setPageType(0);
         
      }
      catch (NotificationException ne)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVETEXT failed/warning. NotificationException: " + ne.getMessage());
         notifForm.setPageType(9);
         
        // Set up error message string
         notifForm.setFeedbackText(
                  NotifUtils.getNotificationExceptionString(device,
                                                            ne.getErrCode(),
                                                            messages));
      }
      catch (BadSyntaxException bse)
      {
         Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "SAVETEXT failed. BadSyntaxException: " + bse.getMessage());
         
         // The feedback page shows the grammar message set before the try.
         notifForm.setPageType(9);
      }
   }

}
