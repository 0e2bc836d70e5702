package com.cisco.aesop.gui.seditor;

import com.cisco.aesop.script2.GoodbyePromptStep;
import com.cisco.aesop.script2.MenuStep;
import com.cisco.aesop.script2.SEScriptTree;
import com.cisco.aesop.script2.WelcomePromptStep;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.wfee.RemoteSubsystemEE;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static helper class used by SEditor classes.
 *
 */
public class SEditorHelper
{
    /**
     * Prefix for class names in the JSON package; it ends with a dot so that a simple class name
     * can be appended directly.
     */
    public static final String JSON_PACKAGE = "com.cisco.aesop.gui.seditor.json.";
    private static final String PROMPT_DIR = "/sw/apps/wf/ccnapps/prompts/user/";
    public static final String SCRIPT_DIR =
                     "/sw/apps/wf/ccnapps/workflows/craAesop/active/";
    private static final String SCHEDULE_DIR =
                     "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours";
    private static final String SCRIPT_DEFAULT_NAME = "untitled";
    private static final String SCRIPT_EXTENSION = ".aef";
    /**
     * Cached stub, null until the first successful lookup and reused by every later call.
     */
    private static RemoteSubsystemEE remoteObj = null;

    /**
     * Gets a remote stub object to the WFEE object.
     * Creates the object only when first requested.
     */
    public static RemoteSubsystemEE getSubsystemEEInstance() throws RemoteException, NotBoundException
    {
        // If the lookup throws, remoteObj stays null, so the next call retries. getRegistry() with
        // no arguments uses the local host and the default registry port.
        if (null == remoteObj) {
            remoteObj = (RemoteSubsystemEE) LocateRegistry.getRegistry().
                         lookup("com.cisco.aesop.wfee.RemoteSubsystemEE");
        }
        return remoteObj;
    } // getSubsystemEEInstance()

    /**
     * Enumerates prompts for all installed languages and returns a set of all prompts
     */
    public static HashSet getPromptList()
    {
        ArrayList languageList = AVMLicense.getTUILanguages(false);
        // A HashSet means a prompt present under several languages appears only once, and the
        // order is not kept.
        HashSet promptList = new HashSet();

        for (int i = 0; i < languageList.size(); i++) {
            String language = (String) languageList.get(i);
            String[] prompts = null;
            try {
                // A failure for one language is logged and skipped, so prompts from the other
                // languages are still returned.
                prompts = CommonSysdbOperations.listNodeNames(PROMPT_DIR + language, "aePromptDir");
                for (int j = 0; j < prompts.length; j++) {
                    promptList.add(prompts[j]);
                }
            }
            catch (sysdbException e) {
                Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                              "Error reading prompts for " + language + " " + e.getMessage());
            }
        }
        return promptList;
    } // getPromptList()

    /**
     * Enumerates schedules and returns a array of the schedule names.
     *
     * @return String array of schedule names.  If error occurs array will be length 0.
     */
    public static String[] getScheduleList()
    {
        // Starting with an empty array means a read error returns a length-0 array rather than
        // null.
        String[] schedules = new String[0];
        try {
            schedules = CommonSysdbOperations.listNodeNames(SCHEDULE_DIR);
        }
        catch (nativeSysdbException e) {
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "Error reading schedules " + e.getMessage());
        }
        return schedules;
    } // getScheduleList()

    /**
     * Checks if the script specified exists in the sysdb.
     */
    public static boolean isScript(String scriptName)
    {
        // scriptName must include the extension, e.g. "untitled.aef".
        return CommonSysdbOperations.isDir(SCRIPT_DIR + scriptName);
    }

    /**
     * Checks if the script specified is a system script.
     */
    public static boolean isSystemScript(String scriptName)
    {
        try {
            // An aeAccess value of 0 marks a system script. Any read error, including a missing
            // script, is reported as not a system script.
            return (0 == CommonSysdbOperations.loadIntAttr(
                         SCRIPT_DIR + scriptName,
                         "script",
                         "aeAccess"));
        }
        catch (sysdbException e) {
            return false;
        }
    }

    /**
     * Creates a new script with default values.
     * This is an empty script with a welcome prompt, main menu and goodbye prompt
     */
    public static SEScriptTree constructNewScript()
    {
        SEScriptTree scriptTree = new SEScriptTree();
        String appendStr = "";
        int i = 1;
        // Picks the first free default name. If untitled.aef and untitled1.aef both exist, the
        // tree is named "untitled2". The tree name carries no extension, and the numbering starts
        // at 1.
        if (isScript(SCRIPT_DEFAULT_NAME + SCRIPT_EXTENSION)) {
            while (isScript(SCRIPT_DEFAULT_NAME + i + SCRIPT_EXTENSION))
                i++;
            appendStr = i + "";
        }
        scriptTree.setName(SCRIPT_DEFAULT_NAME + appendStr);

        WelcomePromptStep wp = new WelcomePromptStep();
        wp.setPlayAlternateGreeting(false);
        wp.setWelcomePrompt("AAWelcome.wav");
        wp.setBusinessSchedule("systemschedule");
        wp.setHolidayClosedPrompt("AAHolidayPrompt.wav");
        wp.setBusinessOpenPrompt("AABusinessOpen.wav");
        wp.setBusinessClosedPrompt("AABusinessClosed.wav");

        MenuStep ms = new MenuStep();


        GoodbyePromptStep gp = new GoodbyePromptStep();

        // The steps are added in the order given in the method comment: welcome, menu, goodbye.
        scriptTree.addStep(wp);
        scriptTree.addStep(ms);
        scriptTree.addStep(gp);

        // New scripts start with the dbe and external-transfer options off and a dbe extension
        // length of 3.
        scriptTree.setDbeAllow(false);
        scriptTree.setAllowExternalTransfer(false);
        scriptTree.setDbeExtensionLength(3);

        return scriptTree;
    }

}
