/*
 * Serves the voicemail call-handling page. It first checks that the user holds at least one of the
 * two permissions, runs performSave when the submitted jump target is "save", and then reloads
 * every field from stored settings before forwarding to "VoiceMailApplication". Because saving
 * runs before reloading, the page after a save shows the values that were actually stored.
 * doFormInitialization copies each loaded value into an "old" twin on the form, such as the
 * operator number, trigger names and session count. performSave compares against these twins to
 * decide what to write and which trigger to delete, and both methods report back through the
 * "feedback" request attribute.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.gui.workflow.ScriptManipulator;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class VoiceMailAppAction extends Action
{

    /**
     * Page label put at the front of every audit record this action writes.
     */
    private static String PAGE = "Voice Mail > Call Handling";
    /**
     * Trace argument passed with each log call in this class.
     */
    private static int T_READ = 1;

    /**
     * Struts entry point for each request. It returns null after sending a 401 so that no view is
     * rendered, and otherwise it always forwards to the same view.
     */
    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException
    {
        String action = null;

        HttpSession session = request.getSession();
        SessionProperties folderProperties =
            (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AppBean appForm = (AppBean) form;
        // Appending "" turns a null jump target into the text "null" rather than throwing.
        // Clearing it right after means a stale value is not acted on twice.
        action = appForm.getJumpTo() + "";
        appForm.setJumpTo("");

        //Authorization check
        appForm.setAllowSystemNumbers(
            folderProperties.getCueAAAInterface().isAuthorized("system.numbers"));
        // Both permissions are stored on the form so that performSave and the view can gate the
        // operator section and the system-number section separately.
        appForm.setAllowVoicemailConfiguration(
            folderProperties.getCueAAAInterface().isAuthorized("voicemail.configuration"));
        // Access needs at least one of the two permissions. With neither, the request ends here
        // with a 401.
        if (!appForm.getAllowSystemNumbers()
            && !appForm.getAllowVoicemailConfiguration())
        {
            // Not authorized, so error
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Only the "save" jump target writes anything. Any other value just reloads the form.
        if ("save".equals(action))
            performSave(appForm, folderProperties, request);

        try
        {
            GUIAccounting.auditExec(folderProperties.getCueAAAInterface(), PAGE);
            // This runs after any save, so a failure here replaces the save's feedback with the
            // load error below.
            doFormInitialization(appForm, request);
        }
        catch (AVMException e)
        {
            // failed to begin the form just display error in the form
            request.setAttribute("feedback", getResources().getMessage("aa.error.appload"));
            // The page is still forwarded, showing whatever fields were filled before the failure.
            Trace.log_str(Trace.auto_ref, 1, T_READ, "Form not initialized properly. " + e.getMessage());
        }
        return mapping.findForward("VoiceMailApplication");
    }

    /**
     * Fills the form in a fixed order: operator number, session limits, the voicemail trigger, the
     * promptmgmt trigger, the stored script name, and then the language lists. Any failure throws
     * AVMException to perform, which leaves the remaining fields unfilled.
     */
    private void doFormInitialization(AppBean mBean, HttpServletRequest request)
        throws AVMException
    {
        // The platform voicemail port count is the default session limit. It is overridden below
        // only when exactly one voicemail trigger exists.
        int max_vm_ports = Llama.getMaxVmPortCount();

        mBean.setOperatorVM(VoiceMailUtilities.getDefaultOperatorNumber());
        mBean.setOldVMOperator(mBean.getOperatorVM());

        mBean.setMaxSessions(max_vm_ports);
        mBean.setOldMaxSessions(max_vm_ports);
        mBean.setLicensedSessions(Llama.getMaxPortCount());
        mBean.setPlatformSessions(SysdbCRSRepository.getMaximumPlatformPorts());

        //assign the form fields voicemail specific settings
        String appName = "voicemail";
        int max = -1;
        String oldVMTriggerName = "";
        String vmlanguage = "";
        ArrayList localeList = null;

        // The list holds one entry per configured trigger for the application. With two or more,
        // the page is flagged to show a warning, and the trigger fields and "old" twins are left
        // unset. With none, the name and language become empty and the default port count stays.
        // With exactly one, the fields take that trigger's name, locale and session limit. A null
        // list skips all of this.
        localeList = TriggerUtil.getCallTriggerConfigList(appName);

        if (localeList != null)
        {
            int size = localeList.size();
            if (size > 1)
            {
                request.setAttribute("multivmtriggers", "true");
                request.setAttribute("displaywarning", "true");
            }
            else
            {
                if (size == 1)
                {
                    TriggerConfiguration tc = (TriggerConfiguration) localeList.get(0);
                    oldVMTriggerName = tc.getTriggerName();
                    vmlanguage = tc.getLocale();
                    // For example, with 8 platform ports and a trigger limited to 4, the form
                    // shows 4 and remembers 4 as the old value.
                    max_vm_ports = tc.getMaxSession();
                }
                mBean.setTriggerNameVM(oldVMTriggerName);
                mBean.setOldVMTriggerName(oldVMTriggerName);
                mBean.setLanguageVM(vmlanguage);
                mBean.setMaxSessions(max_vm_ports);
                mBean.setOldMaxSessions(max_vm_ports);
            }
        }
        // Same pattern for the promptmgmt trigger, but no session limit is read. It sets its own
        // "multiagtriggers" flag alongside the shared "displaywarning".
        appName = "promptmgmt";
        max = -1;
        String oldAGTriggerName = "";
        String aglanguage = "";
        localeList = null;

        localeList = TriggerUtil.getCallTriggerConfigList(appName);

        if (localeList != null)
        {
            int size = localeList.size();
            if (size > 1)
            {
                request.setAttribute("multiagtriggers", "true");
                request.setAttribute("displaywarning", "true");
            }
            else
            {
                if (size == 1)
                {
                    TriggerConfiguration tc = (TriggerConfiguration) localeList.get(0);
                    oldAGTriggerName = tc.getTriggerName();
                    aglanguage = tc.getLocale();
                }
                mBean.setTriggerNameAG(oldAGTriggerName);
                mBean.setOldAGTriggerName(oldAGTriggerName);
                mBean.setLanguageAG(aglanguage);
            }
        }

        try
        {
            // Same sysdb record that performSave writes the script name back to, so the two paths
            // must match.
            String ref =
                "/sw/apps/wf/ccnapps/applications/craAesop/applications/promptmgmt";
            String script = null;
            script =
                CommonSysdbOperations.loadStringAttr(ref, "cfgVars", "appManagementScript");
            // Drop the four-character ".aef" extension for display

            if (script.length() > 4)
                script = script.substring(0, script.length() - 4);

            // A stored name of four characters or fewer is kept whole. performSave appends ".aef"
            // again before checking and storing.
            mBean.setAvtOption4Script(script);
        }
        catch (sysdbException e)
        {
            // Converting to AVMException lets perform handle every load failure in its single
            // catch.
            throw new AVMException(e.getMessage());
        }
        mBean.setLanguageDisplay(AVMLicense.getTUILanguages(true));
        mBean.setLanguageValues(AVMLicense.getTUILanguages(false));
        // Clearing the jump target here means the rendered form carries no pending action.
        mBean.setJumpTo(null);
    }

    /**
     * Writes each section the user may edit. Every write sits in its own try block, so a failure
     * is audited, traced and appended to error_messages while later steps still run. Messages are
     * joined with the two characters backslash and n, not a real newline.
     */
    private void performSave(
        AppBean mBean,
        SessionProperties folderProperties,
        HttpServletRequest request)
    {
        MessageResources resources = getResources();

        String error_messages = "";

        // save vmoperator if necessary

        if (mBean.getAllowVoicemailConfiguration())
        {
            try
            {
                // The operator number is written only when it differs from the value loaded with
                // the form.
                if (!mBean.getOperatorVM().equals((mBean.getOldVMOperator())))
                {
                    Trace.log_str(
                        Trace.auto_ref,
                        2,
                        T_READ,
                        "VoiceMailAppAction: saving vmoperator");
                    VoiceMailUtilities.setDefaultOperatorNumber(mBean.getOperatorVM());
                    GUIAccounting.auditConfig(
                        folderProperties.getCueAAAInterface(),
                        PAGE + ": VM Operator: " + mBean.getOperatorVM());
                }
            }
            catch (AVMException e)
            {
                GUIAccounting.auditConfigFail(
                    folderProperties.getCueAAAInterface(),
                    PAGE,
                    e.getMessage());
                Trace.log_str(
                    Trace.auto_ref,
                    2,
                    T_READ,
                    "VoiceMailAppAction: AVMException = " + e.getMessage());
                error_messages += "Operator Number: " + e.getMessage() + "\\n";
            }
        }
        String TriggerType;

        if (mBean.getAllowSystemNumbers())
        {
            // CCM mode saves triggers as "sip_jtapi"; any other mode saves them as "sip".
            if (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM)
            {
                TriggerType = "sip_jtapi";
            }
            else
            {
                TriggerType = "sip";
            }

            String TriggerNameVM = mBean.getTriggerNameVM();
            // A null name becomes empty, which below means no voicemail trigger is saved.
            if (TriggerNameVM == null)
            {
                TriggerNameVM = "";
            }
            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: vmtrigger=" + TriggerNameVM);

            TriggerConfiguration tc = new TriggerConfiguration();
            tc.setTriggerName(TriggerNameVM);

            String LanguageVM = mBean.getLanguageVM();
            if (LanguageVM == null)
            {
                LanguageVM = "";
            }
            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: vmlanguage=" + LanguageVM);

            tc.setLocale(LanguageVM);
            int Max_Sessions = mBean.getMaxSessions();

            // An unset limit of -1 is stored as 0.
            if (Max_Sessions == -1)
                Max_Sessions = 0;

            tc.setMaxSession(Max_Sessions);

            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: maxSessions=" + Max_Sessions);

            tc.setType(TriggerType);
            tc.setAppName("voicemail");
            String old_vm_trigger = mBean.getOldVMTriggerName();

            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: oldvmtrigger=" + old_vm_trigger);

            boolean valid_save, valid_delete;
            valid_save = true;
            valid_delete = false;

            // An empty new name skips the save and also skips the delete, so an existing voicemail
            // trigger survives. A name that differs from the old one, ignoring case, deletes the
            // old trigger and then saves the new one: for example, old 6000 and new 6001. The same
            // name just saves over the existing trigger.
            if (TriggerNameVM.length() == 0)
            {
                valid_save = false;
            }
            else if (!TriggerNameVM.equalsIgnoreCase(old_vm_trigger))
            {
                valid_delete = true;
            }
            try
            {
                if (valid_delete)
                {
                    Trace.log_str(
                        Trace.auto_ref,
                        2,
                        T_READ,
                        "VoiceMailAppAction: deleting old trigger " + old_vm_trigger);

                    // Deletion always passes "sip_jtapi", whatever TriggerType is. Delete and save
                    // share one try block, so a failed delete also skips the save.
                    TriggerUtil.deleteTrigger(old_vm_trigger, "sip_jtapi");
                    GUIAccounting.auditConfig(
                        folderProperties.getCueAAAInterface(),
                        PAGE + ": Deleting Trigger: " + old_vm_trigger);
                }

                if (valid_save)
                {
                    Trace.log_str(
                        Trace.auto_ref,
                        2,
                        T_READ,
                        "VoiceMailAppAction: updating new trigger " + TriggerNameVM);
                    TriggerUtil.saveTrigger(tc);
                    GUIAccounting.auditConfig(
                        folderProperties.getCueAAAInterface(),
                        PAGE
                            + ": Updating Trigger: "
                            + TriggerNameVM
                            + ": Language: "
                            + LanguageVM
                            + ": Sessions: "
                            + Max_Sessions);
                }
            }
            catch (AVMException e)
            {
                GUIAccounting.auditConfigFail(
                    folderProperties.getCueAAAInterface(),
                    PAGE,
                    e.getMessage());
                error_messages += e.getMessage() + "\\n";
                Trace.log_str(
                    Trace.auto_ref,
                    2,
                    T_READ,
                    "VoiceMailAppAction: AVMException = " + e.getMessage());

            }

            String TriggerNameAG = mBean.getTriggerNameAG();
            if (TriggerNameAG == null)
            {
                TriggerNameAG = "";
            }
            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: agtrigger=" + TriggerNameAG);
            tc = new TriggerConfiguration();
            tc.setTriggerName(TriggerNameAG);

            String LanguageAG = mBean.getLanguageAG();
            if (LanguageAG == null)
            {
                LanguageAG = "";
            }
            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: aglanguage=" + LanguageAG);
            tc.setLocale(LanguageAG);

            tc.setType(TriggerType);
            tc.setAppName("promptmgmt");
            String old_ag_trigger = mBean.getOldAGTriggerName();

            Trace.log_str(
                Trace.auto_ref,
                2,
                T_READ,
                "VoiceMailAppAction: oldagtrigger=" + old_ag_trigger);

            valid_save = true;
            valid_delete = false;
            // Unlike the voicemail trigger, the name comparison comes first here. Clearing the
            // name therefore deletes the old promptmgmt trigger without saving a new one.
            if (!TriggerNameAG.equalsIgnoreCase(old_ag_trigger))
            {
                valid_delete = true;
            }

            if (TriggerNameAG.length() == 0)
            {
                valid_save = false;
            }

            try
            {
                if (valid_delete)
                {
                    Trace.log_str(
                        Trace.auto_ref,
                        2,
                        T_READ,
                        "VoiceMailAppAction: deleting old trigger");

                    TriggerUtil.deleteTrigger(old_ag_trigger, "sip_jtapi");
                    GUIAccounting.auditConfig(
                        folderProperties.getCueAAAInterface(),
                        PAGE + ": Deleting Trigger: " + old_ag_trigger);
                }

                if (valid_save)
                {
                    Trace.log_str(
                        Trace.auto_ref,
                        2,
                        T_READ,
                        "VoiceMailAppAction: updating new trigger");
                    // This trigger is saved without a session limit.
                    TriggerUtil.saveTrigger(tc);
                    GUIAccounting.auditConfig(
                        folderProperties.getCueAAAInterface(),
                        PAGE
                            + ": Updating Trigger: "
                            + TriggerNameAG
                            + ": Language: "
                            + LanguageAG);
                }
            }
            catch (AVMException e)
            {
                GUIAccounting.auditConfigFail(
                    folderProperties.getCueAAAInterface(),
                    PAGE,
                    e.getMessage());
                error_messages += resources.getMessage("vmapp.ag.number") + " " + resources.getMessage("vmapp.ccm") + " : " + e.getMessage() + "\\n";
                Trace.log_str(
                    Trace.auto_ref,
                    2,
                    T_READ,
                    "VoiceMailAppAction: AVMException = " + e.getMessage());
            }
            try
            {
                // An empty script name is stored as empty. A non-empty one gets ".aef" added back
                // and must exist as a script; otherwise the throw skips both writes below.
                String aesop_script = mBean.getAvtOption4Script();
                if (aesop_script.length() != 0)
                {
                    aesop_script += ".aef";
                    if (!ScriptManipulator.isPresent(aesop_script))
                        throw new xactSysdbException(
                            resources.getMessage("workflow.avt.option4.e2"));
                }
                CommonSysdbOperations.saveStringAttr(
                    "/sw/apps/wf/ccnapps/applications/craAesop/applications/promptmgmt",
                    "cfgVars",
                    "appManagementScript",
                    aesop_script);
                // aeEnd is set to 1 only after the script name has been written successfully.
                CommonSysdbOperations.saveIntAttr(
                    "/sw/apps/wf/ccnapps/applications/craAesop/applications/promptmgmt",
                    "app",
                    "aeEnd",
                    1);
            }
            catch (sysdbException e)
            {
                error_messages += resources.getMessage("workflow.avt.option4") + " : " + e.getMessage() + "\\n";
            }
        } // End if allow system numbers

        // One feedback message: the save-failed text followed by every collected error, or the
        // success text when nothing failed.
        if (error_messages.length() > 0)
            request.setAttribute(
                "feedback",
                resources.getMessage("error.save.failed") + "\\n" + error_messages);
        else
            request.setAttribute(
                "feedback",
                resources.getMessage("operation.save.success"));
    } // performSave

} // class VoiceMailAppAction
