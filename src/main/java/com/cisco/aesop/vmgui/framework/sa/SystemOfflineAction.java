/*
 * Serves the page shown while the system is offline for backup or restore, and the requests made
 * from that page. perform first requires the session's AAA interface to be superuser or hold
 * system.backup. It then answers a PROGRESS poll with JSON, runs an online or reboot request, or
 * builds the status page from the backup and restore codes in SystemPreferences. The helpers share
 * no fields: they read the same codes and hand results to the view through request attributes and
 * forward names.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemOfflineAction extends Action {

    
    public SystemOfflineAction() {
    }

    public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
        throws IOException, ServletException {
        
        SessionProperties sps =
            (SessionProperties) (request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));
        

        // Concatenation turns a missing parameter into the string "null", so the checks below
        // never see null and a missing action falls through to the page build.
        String action = "" + request.getParameter("action");

        boolean systemOffline = SystemPreferences.getSystemOffline() == 1;
        
        Trace.log_str(Trace.ctrl_ref, 1, 0, "SystemOfflineAction: action: " + action);
        
        // Do some access control
        if (sps == null || sps.getCueAAAInterface() == null 
                || !sps.getCueAAAInterface().isSuperuser() 
                && !sps.getCueAAAInterface().isAuthorized("system.backup"))
        {
            // With || binding looser than &&, the request is refused when there is no session
            // properties object or AAA interface, or when the user is neither superuser nor
            // authorized for system.backup; returning null tells Struts the response is already
            // written.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        // Matched case-sensitively, unlike online and reboot, and tested before the offline check,
        // so polling keeps answering after the system is back online.
        if (action.equals("PROGRESS"))
        {
            performProgress(response);
            return null;
        }

        // The offline page stays while the offline flag is 1 or the online flag is anything but 1;
        // only both flags agreeing sends the user to homebody.
        if (systemOffline || SystemPreferences.getSystemOnline() != 1)
        {
            // system still offline
            if (action.equalsIgnoreCase("online"))
            {
                // On refusal these helpers return offline with a feedback attribute and skip
                // populateForm, so the status attributes are not set for that render.
                return mapping.findForward(performOnline(request));
            }
            if (action.equalsIgnoreCase("reboot"))
            {
                return mapping.findForward(performReboot(request));
            }
            
            populateForm(request, systemOffline);
            
            return mapping.findForward("offline");
        }
        // else:
        // backup/restore is running unexpectedly
        // however, system is  online, allow the admin to proceed
        return mapping.findForward("homebody");
    }
    
    /**
     * Sets three attributes for the view: an empty string shows the text or link, null hides it.
     * The restore code is tested before the backup code, so restore 0 with backup 3 gives the
     * backup-done message and online link, while restore 4 gives the restore error and reboot link
     * whatever the backup code is.
     */
    private void populateForm(HttpServletRequest request, boolean systemOffline)
    {
        MessageResources mr = getResources();
        
        int start = SystemPreferences.getBackupStart();
        int status = SystemPreferences.getRestoreStart();
        
        String display_msg = null;
        String online_link = null;
        String reboot_link = null;
        
        if (status == 0 && start == 0)
        {
            // first time: nothing done yet
            // do not show any text
            // show online link
            online_link = "";
        }
        else if (status == 3)
        {
            // system restored, show success msg and reboot link
            display_msg = mr.getMessage("system.restore.done");
            reboot_link = "";
        }
        else if (status > 3)
        {
            // error in restore, show err msg and the reboot or online link
            display_msg = "<font color='red'>" + convertErrorcodeToMessage(false) + "</font>";

            if (status == 4)
                reboot_link = "";
            else if (status == 5)
                online_link = "";
        }
        else if (start == 3)
        {
            // backup done, show success message and online link
            display_msg = mr.getMessage("system.backup.done");
            online_link = "";
        }
        else if (start == 4)
        {
            // error in backup, show err msg and online link
            display_msg = "<font color='red'>" + convertErrorcodeToMessage(true) + "</font>";
            online_link = "";
        }
        else
        {
            // Any other combination, such as restore 1 with backup 0, is treated as still running,
            // so the view shows progress and no link.
            request.setAttribute("bare_showprogress", "");
        }
        
        // The online link is offered only while the offline flag is set, even if a case above
        // chose it.
        if (!systemOffline)
            online_link = null;
        
        request.setAttribute("bare_status", display_msg);
        request.setAttribute("bare_showlink_online", online_link);
        request.setAttribute("bare_showlink_reboot", reboot_link);

        
    }
    
    /**
     * pollAgain is true only while the restore or backup code is 1 or 2, restore checked first;
     * when neither is running the count stays 0 and the message reads 0.0 KB.
     */
    private void performProgress(HttpServletResponse response)
        throws IOException
    {
        
        try
        {
            PrintWriter writer = new PrintWriter(response.getOutputStream());
            JSONObject json = new JSONObject();
    
            String msg = "";
            int kbytes = 0;
            
            int start = SystemPreferences.getBackupStart();
            int status = SystemPreferences.getRestoreStart();
            boolean pollAgain = false;
            
            if (status == 1 || status == 2)
            {
                pollAgain = true;
                kbytes = SystemPreferences.getRestoreProgress();
            }
            else if (start == 1 || start == 2)
            {
                pollAgain = true;
                kbytes = SystemPreferences.getBackupProgress();
            }
            
            String strKbytes;
            // Below 1048576 (1024 times 1024) the count is divided by 1024 and cut to one decimal:
            // 1536 / 102.4 = 15, then 15 / 10.0 gives 1.5 KB.
            if (kbytes < 1048576)
            {
                // use kb
                strKbytes = (int)(kbytes / 102.4) / 10.0f + " KB";
            }
            else
            {
                // use mb
                int mbytes = kbytes / 1024;
                // Larger counts are divided by 1024 twice: 3145728 becomes 3072, then 3072 / 102.4
                // = 30, shown as 3.0 MB.
                strKbytes = (int)(mbytes / 102.4) / 10.0f + " MB";
            }
            msg = "Transferring data ... " + strKbytes;
            
            json.accumulate("message", msg);
            json.accumulate("pollAgain", pollAgain);
            json.write(writer);
            writer.flush();
        
        }
        catch (JSONException e)
        {
            // A JSON failure is only traced, so the client may receive an empty body.
            Trace.log_str(Trace.ctrl_ref, 1, 0, 
                "JSONException: " + e.getMessage());
        }
    }
    
    /**
     * Going online is allowed when the restore code is 0 and the backup progress count is 0, or
     * when the restore code is 5, the failure for which populateForm offers the online link; it
     * returns homebody only after setSystemOnline succeeds.
     */
    private String performOnline(HttpServletRequest request)
    {
        String forward = "offline";
        
        int start = SystemPreferences.getRestoreStart();
        SystemPreferences.getRestoreProgress();
        int kbytes = SystemPreferences.getBackupProgress();
        if ((start == 0 && kbytes == 0) || start == 5)
        {
            try
            {
                SystemPreferences.setSystemOnline();
                
                forward = "homebody";
            }
            catch (AVMException e)
            {
                request.setAttribute("feedback", "Error: " + e.getMessage());
            }
        }
        else if (start != 0)
        {
            // restore detected
            //TODO: LOCALIZE
            request.setAttribute("feedback", "This operation is not allowed after restore");
        }
        else
        {
            // backup detected
            request.setAttribute("feedback", "Backup is in Progress");
        }
        
        return forward;
    }
    
    /**
     * A reboot needs a non-zero restore code with a restore progress count of 0; for example code
     * 3 with progress 0 sets the reboot flag and forwards to SystemReloading. Code 0 is refused as
     * a backup session, and a non-zero count as a restore still running.
     */
    private String performReboot(HttpServletRequest request)
    {
        String forward = "offline";
        
        int start = SystemPreferences.getRestoreStart();
        int kbytes = SystemPreferences.getRestoreProgress();
        
        if (start != 0 && kbytes == 0)
        {
            // restore completed
            
            // set reboot flag
            SystemPreferences.setSystemReboot();
            
            forward = "SystemReloading";
        }
        else if (start == 0)
        {
            // backup detected
            //TODO: LOCALIZE
            request.setAttribute("feedback", "This operation is not allowed after backup");
        }
        else
        {
            // restore in progress
            request.setAttribute("feedback", "Restore is in Progress");
        }
        
        return forward;
    }
    
    /**
     * Formats an error code returned by a BUR operation into readable message.
     */
    private String convertErrorcodeToMessage(boolean isBackup)
    {
        MessageResources mr = getResources();
        
        // Codes 1, 4 and 5 give shared messages, 2 and 3 give messages chosen by isBackup, and any
        // other code, 0 included, gives the generic backup or restore failure.
        int errorcode = SystemPreferences.getBURErrorCode();

        if (errorcode == 1)
        {
            // Connect error
            return mr.getMessage("system.bur.error.conn");
        }
        if (errorcode == 2 && isBackup)
        {
            // IO error
            return mr.getMessage("system.backup.error.io");
        }
        if (errorcode == 2 && !isBackup)
        {
            // IO error
            return mr.getMessage("system.restore.error.io");
        }
        if (errorcode == 3 && isBackup)
        {
            // Interrupt error
            return mr.getMessage("system.backup.error.interupt");
        }
        if (errorcode == 3 && !isBackup)
        {
            // Interrupt error
            return mr.getMessage("system.restore.error.interupt");
        }
        if (errorcode == 4)
        {
            // Script error
            return mr.getMessage("system.bur.error.script");
        }
        if (errorcode == 5)
        {
            // BID error
            return mr.getMessage("system.bur.error.bid");
        }
        // error occurred, errorcode not specified or recognized, 
        // display generic msg (backup/restore fail)
        
        if (isBackup)
            return mr.getMessage("system.backup.fail");
        else 
            return mr.getMessage("system.restore.fail");
    }
    
}
