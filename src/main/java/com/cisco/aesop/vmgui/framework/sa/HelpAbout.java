/*
 * Fills the help "about" page with system uptime, chassis and module details, memory size and
 * installed language names, all read from sysdb. perform records an audit entry for the About page
 * on every request. Only for users authorized for services.exec does it call readHardware and
 * readLanguages, each of which builds a list and stores it on the HelpAboutForm. readHardware
 * turns each value into a label/value pair through addLine, which looks the label up in the
 * message resources.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.Trace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Implementation of <strong>Action</strong> to populate help
 * 'about' page with data.
 */
public class HelpAbout extends Action
{
    /**
     * PAGE is the page name recorded by the audit call.
     */
    private static String PAGE = "About";

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        SessionProperties sp = (SessionProperties) request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        HelpAboutForm f = (HelpAboutForm) form;
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
        // Unauthorized users reach the page without either list being set on this request;
        // HelpAboutForm's count getter returns 0 for a null language list.
        if(sp.getCueAAAInterface().isAuthorized ("services.exec")) {
            readHardware(f);
            readLanguages(f);
        }

        return mapping.findForward("helpabout");
    }

    /**
     * Adds one "name" attribute for each node under /sw/info/languages. On a sysdbException the
     * error is logged and the names read so far are still stored.
     */
    private void readLanguages(HelpAboutForm f)
    {
        ArrayList<String> arr = new ArrayList<String>();
        try {
            String args[] = CommonSysdbOperations.listNodeNames("/sw/info/languages");
            for (int i = 0; i < args.length; i++)
            {
                arr.add (CommonSysdbOperations.loadStringAttr("/sw/info/languages", args[i], "name"));
            }
        } catch (sysdbException ex) {
            Trace.log_str(Trace.ctrl_ref, 1, 0, "sysdbException " + ex.getMessage());
        }
        f.setLanguages(arr);
    }

    private void readHardware(HelpAboutForm f)
    {
        MessageResources messages = getResources();
        ArrayList<String[]> arr = new ArrayList<String[]>();
        try {
            DecimalFormat df = new DecimalFormat("00");
            StringBuffer uptime = new StringBuffer(50);
            long timems = 0;
            int sysSdRAMSize;
            // The access handle is released in the finally block even when the read throws.
            sysdbAccess sa = new sysdbAccess("/hw/cpu/cpu0");
            try {
                // The raw value counts 10 ms units, so multiplying by 0.01 and casting gives whole
                // seconds. For example, 9000000 gives 90000.
                timems=(long)(sa.get("time", "uptime", attrType.INT64).int64()*0.01);  /// That's right - 1 == 10 milliseconds
            } finally {
                sa.relse();
            }

            // Taking 90000 s: sec 0, then 1500 min gives min 0, then 25 h gives hour 1, then 1 day
            // gives day 1 and year 0. The text is "1 day(s), 01:00:00 (hh:mm:ss)". A year counts
            // as 365 days, zero year and day parts are omitted, and the clock part is always
            // two-digit.
            int sec = (int) (timems % 60);
            timems /= 60;
            int min = (int) (timems % 60);
            timems /= 60;
            int hour = (int) (timems % 24);
            timems /= 24;
            int day = (int) (timems % 365);
            int year = (int) (timems / 365);
            if (year > 0) uptime.append(year).append(" year(s), ");
            if (day > 0) uptime.append(day).append(" day(s), ");
            uptime.append(df.format(hour)).append(":").
                 append(df.format(min)).append(":").
                 append(df.format(sec)).append(" (hh:mm:ss)");
            addLine(messages, arr, "help.about.system.uptime", uptime.toString());

            addLine(messages, arr, "reports.system.chassis.type", CommonSysdbOperations.loadStringAttr("/hw/platform", "chassis", "type"));
            addLine(messages, arr, "reports.system.chassis.serial", CommonSysdbOperations.loadStringAttr("/hw/platform", "chassis", "serial"));
            addLine(messages, arr, "reports.system.module.type", CommonSysdbOperations.loadStringAttr("/hw/platform", "module", "dsptype"));
            addLine(messages, arr, "reports.system.module.serial", CommonSysdbOperations.loadStringAttr("/hw/platform", "module", "serial"));
            // The value is multiplied by 1024 and shifted right by 20 (divided by 1048576), then
            // rounded up to a multiple of 256. For example, 1000000 gives 976, and 976 becomes
            // 1024; 512 stays 512.
            sysSdRAMSize = (int) (((CommonSysdbOperations.loadIntAttr("/hw/platform", "module", "memorysize")*1024L >> 20) + 255) >> 8) << 8;
            addLine(messages, arr, "reports.system.sdramsize", sysSdRAMSize + "");
        } catch (sysdbException ex) {
            Trace.log_str(Trace.ctrl_ref, 1, 0, "sysdbException " + ex.getMessage());
        }
        f.setHardwareProperties(arr);
    }

    /**
     * Each row is a two-element array: the localized label first, then the raw value.
     */
    private void addLine(MessageResources messages, ArrayList<String[]> arr, String parameter, String value)
    {
        String[] ab = new String[2];
        ab[0] = messages.getMessage(parameter);
        ab[1] = value;
        arr.add(ab);
    }
}
