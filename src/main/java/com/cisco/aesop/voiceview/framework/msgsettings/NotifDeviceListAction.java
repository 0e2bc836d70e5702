package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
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
 * Shows the notification device list, and fills the form only when RECONFIGURE is submitted.
 */
public class NotifDeviceListAction extends VVConfigurationAction
{
    @Override
    public VVPhoneLayerBase doPerformConfiguration(ActionMapping   mapping,
                                                   ActionForm      form,
                                                   HttpServletRequest request,
                                                   HttpServletResponse response,
                                                   SessionProperties sessionProperties)
                                                    throws IOException,
                                                           ServletException,
                                                           VVRedirectingTrap
    {
        NotifForm msgSettingsForm = (NotifForm) form;
        NotifDeviceListPhoneLayer   phoneLayer;
        String                      submitType;

        // Create the phone layer
        phoneLayer = NotifDeviceListPhoneLayer.createPhoneLayer(sessionProperties.getPhoneType(),
                                                                sessionProperties.getResources());

        //
        // RECONFIGURE means we need to reload the form with the saved data
        //

        submitType = msgSettingsForm.getSubmitType();
        // The submit type is cleared before the check, so later requests keep the loaded form
        // unless RECONFIGURE is sent again.
        msgSettingsForm.setSubmitType(null);

        if ("RECONFIGURE".equals(submitType)) {

            // Get the devices and fill up our array

            populateForm(msgSettingsForm, sessionProperties);
        }

        return phoneLayer;
    }

    private void populateForm(NotifForm notifForm,
                              SessionProperties sessionProperties) {

        VVMessageResources vvMessages = sessionProperties.getResources();
        String             userName;
        VMDevice[]         devices;
        boolean            sysEnabled = false;
        boolean            userEnabled = false;

        // Get the userName
        userName = sessionProperties.getMailboxInUse().getMailboxOwner();
        // Only the part after the last '/' is kept, so "a/b/owner" becomes "owner". Without a '/',
        // the whole name is kept. A null owner throws.
        userName = userName.substring(userName.lastIndexOf('/') + 1);

        Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "Populating the form");

        // Check if notifications are enabled at the system and user level

        try {
            // Check if notifications are enabled for the system
            sysEnabled = MsgNotificationConfig.getMsgNotifEnabled();

            // Check if notifications are enabled for the user
            userEnabled = MsgNotificationConfig.getUserMsgNotifEnabled(userName);

        } catch (MsgNotificationConfigException e) {
            // On failure each flag keeps the value set so far, false by default. If the system
            // check passed and the user check threw, only sysEnabled is true, and the disabled
            // message still shows.
            Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "MsgNotificationConfigException: " + e.getMessage());
        }

        Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "sysEnabled " + sysEnabled + " userEnabled " + userEnabled);

        // Both flags must be on for devices to be listed. Otherwise page type 9 shows the disabled
        // message.
        if (!sysEnabled || !userEnabled) {

                // One or both are disabled - show the user a message

                notifForm.setPageType(9);
                notifForm.setFeedbackText(vvMessages.getMessage("notifs.err.disabled"));
                notifForm.setFeedbackTitle(vvMessages.getMessage("options.msgsettings"));
                notifForm.setFeedbackOkURL("/msgsettings/MsgSettings.do");

        } else {

            // Notifications enabled at system and user level

            notifForm.setPageType(0);

            // Get the devices
            try {
                devices = MsgNotificationConfig.getVMDevices(userName, "vm-notif-profile");
                notifForm.setDevices(devices);
            } catch (MsgNotificationConfigException e) {
                Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "MsgNotificationConfigException: " + e.getMessage());
                // An empty array is stored on failure, so devices from an earlier load are not
                // kept, and the error page is shown instead of an empty list.
                devices = new VMDevice[0];
                notifForm.setDevices(devices);
                notifForm.setPageType(9);
                notifForm.setFeedbackText(vvMessages.getMessage("notifs.err.prefs"));
                notifForm.setFeedbackTitle(vvMessages.getMessage("options.msgsettings"));
                notifForm.setFeedbackOkURL("/msgsettings/MsgSettings.do");
            }
        }
    }
}
