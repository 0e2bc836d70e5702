/*
 * Registers the workflow screens with the GUI framework. It builds a table of page definitions
 * keyed by name, adds permission-gated entries to the System and voicemail menus, and registers
 * one observable. The framework calls each initialize hook separately: page constants go into the
 * shared GUIApplicationData, and menus are built per session from that session's authorization
 * checks. The init and destroy hooks do nothing. Menu links point at actions such as
 * /SA3/BusinessHours.do with submitType=RECONFIGURE, which BusinessHoursAction treats as the first
 * load of its form.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.triggers.WorkflowOperationsObservable;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.HashMap;

/**
 * Holds no state of its own; everything it builds goes into the objects passed to each hook.
 */
public class WorkflowSubsystem extends GUISubsystem {
    /**
     * Perform any initialization required by this subsystem.
     */
    public void init(GUIApplicationData data) { }

    /**
     * Perform any cleanup required by this subsystem.
     */
    public void destroy(GUIApplicationData data) {
    }

    /**
     * Initialize all page constants provided by this subsystem.
     */
    public void initializePageConstants(GUIApplicationData data) {
        // Capacity 6 is only a starting size; the map grows to hold all seventeen pages put below
        // before it is handed over in one call at the end.
        HashMap constantsSet = new HashMap(6);

        // This one breadcrumb object is handed to ten of the pages below rather than building one
        // per page.
        Breadcrumb systemBrdCrmb = new Breadcrumb();
        systemBrdCrmb.setStatic(("menubar.system"));

        Breadcrumb vmBrdCrmb = new Breadcrumb();
        vmBrdCrmb.setStatic(("LBL_MBRAPPVML"));

        // Starts from the same static label as vmBrdCrmb and then adds LBL_MBRADMMWI, which
        // mirrors initializeMenubar, where the MWI submenu sits inside the LBL_MBRAPPVML menu.
        Breadcrumb mwiBrdCrmb = new Breadcrumb();
        mwiBrdCrmb.setStatic(("LBL_MBRAPPVML"));
        mwiBrdCrmb.add(("LBL_MBRADMMWI"));

        // Only the HTTP trigger list uses this breadcrumb; the HTTP trigger add page uses
        // systemBrdCrmb instead.
        Breadcrumb wfBrdCrmb = new Breadcrumb();
        wfBrdCrmb.setStatic("workflow.privilege.ivr");

        // Each entry maps a page name to a Page built from a title key, a breadcrumb, a further
        // key and the JSP path; here the further key menubar.holidays is the same key as the
        // holiday menu item label in initializeMenubar.
        constantsSet.put("sa3_holidayList", new Page("listHolidays.title", systemBrdCrmb, "menubar.holidays", "/WEB-INF/screens/holidays/holidayList.jsp"));
        constantsSet.put("sa3_addHoliday", new Page("holiday.title.add", systemBrdCrmb, "holiday.title.add", "/WEB-INF/screens/holidays/holidayAdd.jsp"));
        constantsSet.put("sa3_editHoliday", new Page("holiday.title.profile", systemBrdCrmb, "holiday.title.profile", "/WEB-INF/screens/holidays/holidayProfile.jsp"));
        // The further key menubar.bhours matches the label of the business hours menu item, whose
        // link BusinessHoursAction answers.
        constantsSet.put("sa3_businessHours", new Page("businessHours.title", systemBrdCrmb, "menubar.bhours","/WEB-INF/screens/bhours/businessHours.jsp"));
        constantsSet.put("sa3_addSchedule", new Page("addSchedule.title", systemBrdCrmb, "addSchedule.title", "/WEB-INF/screens/bhours/addSchedule.jsp"));
        constantsSet.put("sa2_TriggerList", new Page("cra.tri.title", systemBrdCrmb, "menubar.triggers", "/WEB-INF/screens/triggers/TriggerList.jsp"));
        constantsSet.put("workflow_HTTPTriggerList", new Page("http.list.title", wfBrdCrmb, "http.menubar", "/WEB-INF/screens/triggers/HTTPTriggerList.jsp"));
        constantsSet.put("sa2_TriggerProfile", new Page("cra.tri.add.title", systemBrdCrmb, "cra.tri.add.title", "/WEB-INF/screens/triggers/TriggerProfile.jsp"));
        constantsSet.put("workflow_HTTPTriggerAdd", new Page("http.add.title", systemBrdCrmb, "http.add.title", "/WEB-INF/screens/triggers/HTTPTriggerAdd.jsp"));
        // The trigger edit, HTTP trigger edit and prompt edit pages pass null for both the
        // breadcrumb and the further key.
        constantsSet.put("sa2_TriggerProfileEdit", new Page("cra.tri.edit.title", null, null, "/WEB-INF/screens/triggers/TriggerProfileEdit.jsp"));
        constantsSet.put("workflow_HTTPTriggerEdit", new Page("http.edit.title", null, null, "/WEB-INF/screens/triggers/HTTPTriggerEdit.jsp"));
        constantsSet.put("sa2_ListScripts", new Page("script.list", systemBrdCrmb, "menubar.scripts", "/WEB-INF/screens/prompts/ListScripts.jsp"));
        constantsSet.put("sa2_ListPrompts", new Page("prompt.list", systemBrdCrmb, "menubar.prompts", "/WEB-INF/screens/prompts/ListPrompts.jsp"));
        constantsSet.put("sa2_EditPrompt", new Page("prompt.edit.title", null, null, "/WEB-INF/screens/prompts/EditPrompt.jsp"));
        constantsSet.put("sa_mwiDn", new Page("mwi.dn", mwiBrdCrmb,
                    "seditor.settings", "/WEB-INF/screens/mwi/mwiDn.jsp"));
        constantsSet.put("sa_VMApp", new Page("vmapp.title", vmBrdCrmb,
                    "aa.wiz.step3", "/WEB-INF/screens/triggers/VMApp.jsp"));
        // Unlike the edit pages, this one has no breadcrumb but keeps its further key.
        constantsSet.put("aa_uploadPrompts", new Page("prompt.upload", null,
                    "prompt.upload", "/WEB-INF/screens/prompts/uploadPrompts.jsp"));        
        data.addPageConstants(constantsSet);
    }

    /**
     * Initialize all menus provided by this subsystem.
     */
    public void initializeMenubar(Menu menubar, SessionProperties sessionProperties) {
        // The System menu is requested unconditionally, before any permission check, so it is
        // asked for even when none of the four permissions below is held.
        Menu system = menubar.lookupOrCreateMenu("menubar.system", "e.platform");

        // Authorization is queried afresh for each check; nothing is cached here, and each
        // permission adds only its own items.
        if (sessionProperties.getCueAAAInterface().isAuthorized("prompt.modify")) {
            system.add(new MenuItem("menubar.prompts", "e.ccn.1", "/SA2/PromptList.do"));
        }
        if (sessionProperties.getCueAAAInterface().isAuthorized("script.modify")) {
            system.add(new MenuItem("menubar.scripts", "e.ccn.2", "/SA2/ScriptList.do"));
        }
        // One permission gates both calendar items; the RECONFIGURE submit type on the business
        // hours link makes BusinessHoursAction fill its form from the stored schedules.
        if (sessionProperties.getCueAAAInterface().isAuthorized("system.calendar")) {
            system.add(new MenuItem("menubar.bhours", "e.ccn.3", "/SA3/BusinessHours.do?submitType=RECONFIGURE"));
            system.add(new MenuItem("menubar.holidays", "e.ccn.4", "/SA3/HolidaysList.do?submitType=RECONFIGURE"));
        }
        // system.numbers is checked twice: here for triggers and again below, where it also
        // unlocks the voicemail call handling item.
        if (sessionProperties.getCueAAAInterface().isAuthorized("system.numbers")) {
            system.add(new MenuItem("menubar.triggers", "e.ccn.5", "/SA2/TriggerList.do?submitType=RECONFIGURE"));
        }

        // Voicemail menu item handling
        if (sessionProperties.getCueAAAInterface().isAuthorized("system.numbers") || sessionProperties.getCueAAAInterface().isAuthorized("voicemail.configuration")) {
            // Both voicemail blocks ask for the LBL_MBRAPPVML menu with the same arguments, so a
            // user who passes both conditions gets the items of both blocks under that one key.
            Menu vml = menubar.lookupOrCreateMenu("LBL_MBRAPPVML", "g.voicemail");
            vml.add(new MenuItem("menubar.callhandling", "mm", "/SA/VMConfigure.do"));
        }
        if (sessionProperties.getCueAAAInterface().isAuthorized("voicemail.mwi")) {
            Menu vml = menubar.lookupOrCreateMenu("LBL_MBRAPPVML", "g.voicemail");
            // MWI settings go into a submenu of the voicemail menu, matching the mwiBrdCrmb trail
            // built in initializePageConstants.
            Menu mwi = vml.lookupOrCreateMenu("LBL_MBRADMMWI", "g");
            mwi.add(new MenuItem("menubar.settings", "workflow", "/SA/MWIDN.do"));
        }
    }

    /**
     * Initialize all observables provided by this subsystem.
     */
    public void initializeObservables(GUIApplicationData data) {
        // The key is the observable's fully qualified class name, and a new instance is created on
        // every call.
        data.addObservable(WorkflowOperationsObservable.class.getName(), new WorkflowOperationsObservable());
    }
}
