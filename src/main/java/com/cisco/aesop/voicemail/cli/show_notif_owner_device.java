/*
 * Prints one notification device of an owner. The fifth token names the owner, and the sixth names
 * the device type, which is matched by its first letter to a bit value. MsgNotificationConfig
 * supplies the owner's current profile and the VMDevice for that profile and type, whose settings
 * and weekly schedule are formatted into a block. Two helpers turn each day's half-hour schedule
 * string into time ranges.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.Schedule;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * show voicemail notification owner 'owner' device 'device'.<br>
 * 
 */
public class show_notif_owner_device implements AuthorizeExecCommand {

    public show_notif_owner_device() {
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
        PrintWriter pw = null;
        String type = null;
        int ntype = 0;

        owner = (String) (context.tokens).get(4);
        if (!AuthorizeCLIUser.allowOwnerAccess(owner, context)) {
            return new Response(3, "Access denied");
        }
        pw = new PrintWriter(context.tty.getOutput());

        // The type token is lower-cased so matching ignores case; only the first letter matters,
        // so 'cell' and 'c' both choose 4.
        type = (String) (context.tokens).get(5);
        type = type.toLowerCase();
        String typedesc = type;
        // Device type bit values: 1 home, 2 work, 4 cell, 8 numeric pager, 16 text pager, 32 email
        if (type.startsWith("h")) {
            ntype = 1;
            typedesc = "Home Phone";
        } else if (type.startsWith("w")) {
            ntype = 2;
            typedesc = "Work Phone";
        } else if (type.startsWith("c")) {
            ntype = 4;
            typedesc = "Cell Phone";
        } else if (type.startsWith("n")) {
            ntype = 8;
            typedesc = "Numeric Pager";
        } else if (type.startsWith("t")) {
            ntype = 16;
            typedesc = "Text Pager";
        } else if (type.startsWith("e")) {
            ntype = 32;
            typedesc = "Email Inbox";
        }

        // An unmatched letter leaves ntype at 0 and the label as typed, and that 0 is passed to
        // getVMDevice unchanged.
        StringBuffer sb = new StringBuffer();

        try {
            profile = MsgNotificationConfig.getUserMsgNotifProfile(owner);
            // The device is fetched for the owner's current profile, so the output reflects that
            // profile only.
            VMDevice vmDevice = MsgNotificationConfig.getVMDevice(owner, profile, ntype);

            sb.append("Profile:             " + profile + "\n");
            sb.append("Device:              " + typedesc + "\n");
            sb.append("Enabled:             " + (vmDevice.getEnabled() ? "Yes" : "No") + "\n");
            sb.append("Preference:          "
                            + (vmDevice.getPreference().equals("U") ? "Urgent" : "All") + "\n");
            // Types below 16 are the phones and the numeric pager, shown with a number and extra
            // digits; 16 and 32 show an address and text instead.
            if (ntype < 16) {
                sb.append("Phone:               " + vmDevice.getDevice().getContact() + "\n");
                sb.append("Extra Digits:        " + vmDevice.getDevice().getExtraText() + "\n");
            } else {
                sb.append("Email address:       " + vmDevice.getDevice().getContact() + "\n");
                sb.append("Text:                " + vmDevice.getDevice().getExtraText() + "\n");
            }
            // Only the email device (32) has an attach-message setting.
            if (ntype == 32) {
                sb.append("Attach Message:      " + (vmDevice.getAttachVM() ? "Yes" : "No") + "\n");
            }
            sb.append("Schedule(active hours):\n");

            // Days are indexed 0 to 6, starting at Sunday.
            Schedule schedule = vmDevice.getDevice().getSchedule();

            sb.append("Sunday:     ");
            sb.append(getScheduleString(schedule.getScheduleForDay(0)) + "\n");
            sb.append("Monday:     ");
            sb.append(getScheduleString(schedule.getScheduleForDay(1)) + "\n");
            sb.append("Tuesday:    ");
            sb.append(getScheduleString(schedule.getScheduleForDay(2)) + "\n");
            sb.append("Wednesday:  ");
            sb.append(getScheduleString(schedule.getScheduleForDay(3)) + "\n");
            sb.append("Thursday:   ");
            sb.append(getScheduleString(schedule.getScheduleForDay(4)) + "\n");
            sb.append("Friday:     ");
            sb.append(getScheduleString(schedule.getScheduleForDay(5)) + "\n");
            sb.append("Saturday:   ");
            sb.append(getScheduleString(schedule.getScheduleForDay(6)) + "\n");

            pw.println(sb);

        } catch (MsgNotificationConfigException e) {
        	e.printStackTrace();
            return new Response(3, e.getMessage());
        } catch (NotificationException e) {
            return new Response(3, e.getMessage());
        }
        response = new Response(1);

        return response;
    }

    // Each character is a half-hour slot: 'A' active, 'I' inactive.
    private String getScheduleString(String schedStr) {
        // Alternately searches for the next 'A' and the next 'I' to turn each active run into
        // start-to-end times; a run that reaches the end of the string closes at index 48, printed
        // as 24:00. Example: 16 'I', then 18 'A', then 14 'I' gives 08:00 to 17:00.
        String retval = "";

        int start = 0;
        int end = -1;

        start = schedStr.indexOf('A');
        if (start == -1) {
            retval += "Inactive all day";
        } else if (schedStr.indexOf('I') == -1) {
            retval += "Active all day";
        } else {
            do {
                end = schedStr.indexOf('I', start);
                if (end == -1) {
                    retval += getHhMm(start) + " to " + getHhMm(48);
                    break;
                } else {
                    retval += getHhMm(start) + " to " + getHhMm(end);
                    start = schedStr.indexOf('A', end);
                    if (start != -1) {
                        retval += ", ";
                    }
                }
            } while (start != -1);
        }

        return retval;
    }

    /**
     * Converts a slot index to zero-padded HH:MM: index 19 gives hour 9 and minute 30, printed as
     * 09:30; index 20 gives 10:0, and the appended 0 makes it 10:00.
     */
    private String getHhMm(int idx) {
        String retval = "";

        int hour = idx / 2;
        int minute = (idx % 2) * 30;

        if (hour < 10) {
            retval = "0";
        }
        retval += hour + ":" + minute;
        if (minute == 0) {
            retval += "0";
        }

        return retval;
    }

    public String sortkey() {
        return "show voicemail notification";
    }
}
