/*
 * Prints an owner's overall notification status and profile, followed by a table of every
 * notification device returned for that owner. Each VMDevice exposes its data as an attribute map
 * keyed by device, deviceEnabled, devicePreference and, for email, deviceAttachVM. Each map
 * becomes one fixed-column row. The owner comes from the fifth command token and must pass the
 * owner-access check first.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * show voicemail notification owner profile detail.<br>
 * 
 */
public class show_notif_owner_profile_detail implements AuthorizeExecCommand {

    public show_notif_owner_profile_detail() {
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex1) {
            return new nop();
        }
    }

    public Response noeval(AuthorizeCommandContext context) throws IOException {
        return new Response(3, "Not supported");
    }
 
    public Response eval(AuthorizeCommandContext context) throws IOException {
        Response response;
        String owner = null;
        String profile = null;
        VMDevice[] vmDevices = null;
        PrintWriter pw = null;
        boolean enabled = false;

        owner = (String) (context.tokens).get(4);
        if (!AuthorizeCLIUser.allowOwnerAccess(owner, context)) {
            return new Response(3, "Access denied");
        }
        pw = new PrintWriter(context.tty.getOutput());

        StringBuffer sb = new StringBuffer();

        try {
            // Output is printed only after every device row is built, so a config failure returns
            // code 3 with nothing printed.
            profile = MsgNotificationConfig.getUserMsgNotifProfile(owner);
            enabled = MsgNotificationConfig.getUserMsgNotifEnabled(owner);
            vmDevices = MsgNotificationConfig.getVMDevicesByOwner(owner);

            sb.append("Message Notification:   " + (enabled ? "enabled" : "disabled") + "\n");
            sb.append("Profile:                " + profile + "\n");

            // The header text lines up with the padding stops 14, 24, 36, 57 and 73 used for each
            // row.
            sb.append("Device        Status    Preference  Num/Email            ExtraDigits     AttachMsg\n");
            sb.append("---------------------------------------------------------------------------------\n");

            // An empty device array prints the headings with no rows.
            for (int i = 0; i < vmDevices.length; i++) {
                HashMap attribs = vmDevices[i].getAttributes();
                Device device = (Device) attribs.get("device");
                boolean deviceEnabled = ((Boolean) attribs.get("deviceEnabled")).booleanValue();
                // Any preference other than "U" is shown as All.
                String devicePreference = ((String) attribs.get("devicePreference")).equals("U")
                                ? "Urgent"
                                : "All";
                String contact = device.getContact();
                String extraDigits = "";
                String attachVM = "";
                String typedesc = "";

                // Type codes are bit values from 1 to 32. Every listed type copies the extra text,
                // and only email (32) fills the attach column. An unknown type gets a blank label
                // and blank extra digits but still prints its contact.
                if (device.getType() == 1) {
                    typedesc = "Home phone";
                    extraDigits = device.getExtraText();
                } else if (device.getType() == 2) {
                    typedesc = "Work phone";
                    extraDigits = device.getExtraText();
                } else if (device.getType() == 4) {
                    typedesc = "Cell phone";
                    extraDigits = device.getExtraText();
                } else if (device.getType() == 8) {
                    typedesc = "Numeric Pager";
                    extraDigits = device.getExtraText();
                } else if (device.getType() == 16) {
                    typedesc = "Text Pager";
                    extraDigits = device.getExtraText();
                } else if (device.getType() == 32) {
                    typedesc = "Email inbox";
                    attachVM = ((Boolean) attribs.get("deviceAttachVM")).booleanValue() ? "yes"
                                    : "no";
                    extraDigits = device.getExtraText();
                }
                StringBuffer sb2 = new StringBuffer();
                sb2.append(typedesc);
                // Padding only adds spaces, so a value wider than its column shifts the rest of
                // the row; e.g. a 22-character contact starting at 36 ends at 58, past the 57
                // stop, and the extra digits then start at 58.
                while (sb2.length() < 14) {
                    sb2.append(" ");
                }
                sb2.append(deviceEnabled ? "enabled" : "disabled");
                while (sb2.length() < 24) {
                    sb2.append(" ");
                }
                sb2.append(devicePreference);
                while (sb2.length() < 36) {
                    sb2.append(" ");
                }
                sb2.append(contact);
                while (sb2.length() < 57) {
                    sb2.append(" ");
                }
                sb2.append(extraDigits);
                while (sb2.length() < 73) {
                    sb2.append(" ");
                }
                // The newline ends the row even when the attach column is empty.
                sb2.append(attachVM + "\n");
                sb.append(sb2);
            }
            pw.println(sb);
        } catch (MsgNotificationConfigException e) {
            return new Response(3, e.getMessage());
        }

        response = new Response(1);

        return response;
    }

    public String sortkey() {
        return "show voicemail notification";
    }
}
