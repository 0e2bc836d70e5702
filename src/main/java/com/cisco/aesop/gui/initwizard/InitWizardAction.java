package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.gui.ccm.AXLQueryManipulator;
import com.cisco.aesop.gui.ccm.CCMConnection;
import com.cisco.aesop.gui.ccm.CCMUser;
import com.cisco.aesop.gui.ccm.framework.SearchCCMUserForm;
import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.ITSException;
import com.cisco.aesop.gui.cme.RouterConfig;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.taglibs.WizardConfiguration;
import com.cisco.aesop.gui.taglibs.WizardStep;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.gui.workflow.CTIPort;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteConstants;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.ThreadInterrupt;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.InitWizardForm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

/**
 * The InitWizard Action that implements the InitWizard Struts Controller.
 *
 */
public class InitWizardAction extends Action {

    /**
     * This is the prefix of every audit message written by this action.
     */
    private static String PAGE = "Initialization Wizard";

    /**
     * Process the incoming request and generates the next screen. It then
     * forwards to a corresponding JSP page to display it. 
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

            SessionProperties sessProp = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
            InitWizardForm iwform = (InitWizardForm)form;

            String wizAction = iwform.getWizAction();
            Trace.log_str(Trace.init_ref, 1, 0, "InitWizardAction.perform: wizAction: "
                    + wizAction + " next_step: " + request.getParameter("next_step"));
            // The action is cleared on the form before dispatching. If this form object is reused
            // by a later request that sets no action, that request falls through to the default
            // forward instead of repeating this action.
            iwform.setWizAction("");

            if ("PREINIT".equals(wizAction)) {

                /* Access the page where the Admin user can skip the Init wizard or proceed with it */
                performPreInitWizard(request);

                return mapping.findForward("preinit");
            }
            else if ("SWITCH".equals(wizAction)) {


                // The audit entry is written before the call agent switch is started.
                GUIAccounting.auditExec(sessProp.getCueAAAInterface(),PAGE +
                        ": Switch call agent");

                /* cme ccm switch */
                CUEAdminObserver.performToggleCallAgent(request, getResources());

                return mapping.findForward("SystemReloading");

            }
            else if ("INIT".equals(wizAction)) {

                /* Init the wizard in the appropriate mode - CME or CCM */
                GUIAccounting.auditExec(sessProp.getCueAAAInterface(), PAGE + ": Launched");
                populateForm(iwform);

            }
            else if ("SKIPINITWIZARD".equals(wizAction)) {

                performSkipInitWizard(sessProp, request);

                return mapping.findForward("logout");

            }
            else if ("REBOOT".equals(wizAction) && iwform.getDeployMode() == 0) {

                performReboot(sessProp, request);

                return mapping.findForward("SystemReloading");
            }
            else if ("PROGRESS".equals(wizAction)) {

                // Returning null tells Struts the response is already complete, because the
                // progress JSON was written directly.
                performProgress(iwform, response);
                return null;

            }
            else if ("STATUS".equals(wizAction)) {

                performStatus(iwform, sessProp, request.getSession());

                return mapping.findForward("status");

            }
            else if ("addtoaesop".equals(wizAction) && iwform.getDeployMode() == 0) {
                saveSelectedUsersinBean(iwform,request);

            }
            else if ("removeCCMUser".equals(wizAction) && iwform.getDeployMode() == 0) {
                removeSelectedUsersFromBean(iwform);

            }
            else if ("CHECKJTAPI".equals(wizAction)) {
                // Returning null tells Struts the response is already complete, because the check
                // result was written as JSON.
                performJTAPICheck(iwform, response);
                return null;
            } else if ("Next".equals(wizAction) ||
                "Back".equals(wizAction) ||
                "Jump".equals(wizAction)) {


                performBackNextJump(iwform, request, wizAction);

            }
            else if ("Finish".equals(wizAction)) {


                // A commit thread is started only when none is stored on the form. Submitting
                // Finish again, for example by reloading, just shows the progress page for the
                // running commit and does not start a second bulk configuration.
                synchronized (iwform) {
                    if (iwform.getCommitThread() == null) {
                        performFinish(iwform, sessProp, request);
                    }
                }

                return mapping.findForward("progress");

            }
            return mapping.findForward("initwizard");
        }


    /**
     * Copies default and system data into the form.
     *
     * @param iwform Form to populate
     */
    private void populateForm(InitWizardForm iwform) {

        // load strings that generate options of operations for users
        MessageResources resources = getResources();
        // The display list and the value list are parallel: entry i of one labels entry i of the
        // other. Any entry added to one must be added to the other at the same position.
        ArrayList disp = new ArrayList();
        disp.add(resources.getMessage("mwi.subnot"));
        disp.add(resources.getMessage("mwi.unnot"));
        disp.add(resources.getMessage("mwi.unnot") + ", "
                + resources.getMessage("mwi.subnot"));
        iwform.setMwiMethodsDisplay(disp);
        ArrayList vals = new ArrayList();
        vals.add("sub-notify");
        vals.add("unsolicited");
        vals.add("unsolicited" + "," +
            "sub-notify");
        iwform.setMwiMethodsValues(vals);

        // Application mode 2 builds the CME wizard with deploy mode 1. Any other mode builds the
        // CCM wizard with deploy mode 0.
        if (SystemPreferences.getSystemApplicationMode() == SystemPreferences.MODE_ITS) {

            // This must run after the MWI lists above are set, because the CME branch appends its
            // outcall entries to those same lists.
            populateFormCME(iwform);

        }
        else {

            populateFormCCM(iwform);
        }

        // establish defaults
        HashSet profiles = new HashSet();

        profiles.add("voicemail");
        profiles.add("autoattendant");
        profiles.add("promptmgmt");

        HashMap triggers = SysdbCRSRepository.getTriggerMap("sip", profiles);
        // The profile names above are the keys of the trigger map. A profile missing from the map
        // leaves its number null.
        iwform.setVmnumber((String) triggers.get("voicemail"));
        iwform.setAanumber((String) triggers.get("autoattendant"));
        iwform.setPmNumber((String) triggers.get("promptmgmt"));
        // The first sysdb failure skips the remaining assignments in this block.
        try {

            iwform.setOperatorExtn(VoiceMailUtilities.getDefaultOperatorNumber());
            iwform.setAaoperatorExtn(CommonSysdbOperations.loadStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications/autoattendant",
                    "cfgVars", "operExtn"));
            iwform.setMwiMethod(SysdbCRSRepository.getSIPMWIMethodString());
        }
        catch (sysdbException se) {
            Trace.log_str(Trace.init_ref, 1, 5, "sysdbException: " + se.getMessage());
        }

        iwform.setDefaultMailboxSize(VoiceMailUtilities.getDefaultMailboxSize());
        iwform.setDefaultMessageSize(VoiceMailUtilities.getDefaultMessageSize());
        iwform.setDefaultExpiryTime(VoiceMailUtilities.getDefaultExpiryTime());
        iwform.setDefaultLanguage(SystemPreferences.getSystemDefaultLanguage());
        iwform.setSaveRunning(0);

    }

    /**
     * Called within the populateForm method in the CME mode.
     *
     * @param iwform
     */
    private void populateFormCME(InitWizardForm iwform) {

        MessageResources resources = getResources();

        ArrayList itsselectedusers = new ArrayList();

        iwform.setDeployMode(1);

        // Create WizardConfiguration instance.
        // It defines WizardSteps from the StartWizard (JumpList):
        WizardConfiguration wizardConfiguration = new WizardConfiguration();

        ArrayList wizardSteps = new ArrayList();
        wizardSteps.add(new WizardStep(resources.getMessage("step.2"), "itsEnterBody"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.3"), "addUser"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.4"), "defaultsBody"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.7"), "sipprovider"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.9"), "commitBody"));

        wizardConfiguration.setSteps(wizardSteps);
        wizardConfiguration.setJspPathPrefix("/WEB-INF/screens/iw/");


        iwform.setWizardConfiguration(wizardConfiguration);


        // initialize the multi cme sites data
        iwform.setSiteMaxCount(SiteConstants.MAX_SITES);
        ArrayList siteList = null;
        try {
            siteList = AesopSiteHelper.getAllSites();
        }
        catch (SiteException se) {

            Trace.log_str(Trace.init_ref, 1, 0, "SiteException: " + se.getMessage());
            // On failure the method returns before the site arrays and the extra MWI entries are
            // set.
            return;
        }

        int siteListSize = siteList.size();

        String[] siteNames = new String[SiteConstants.MAX_SITES];
        String[] siteHostnames = new String[SiteConstants.MAX_SITES];
        String[] siteWebUsernames = new String[SiteConstants.MAX_SITES];
        String[] siteWebPasswords = new String[SiteConstants.MAX_SITES];
        String[] siteXmlUsernames = new String[SiteConstants.MAX_SITES];
        String[] siteXmlPasswords = new String[SiteConstants.MAX_SITES];

        // The site named "local" always goes to slot 0. Other sites take slots 1, 2, ... in list
        // order. For example, the list [siteA, local, siteB] gives local slot 0, siteA slot 1 and
        // siteB slot 2.
        int n = 0; // set index 0 for local, index 1+ for other sites
        for (int i = 0; i < siteListSize; i++) {
            AesopSite site = (AesopSite) siteList.get(i);
            int index = 0;
            if (site.getName().equals("local")) {
                index = 0;
            }
            else {
                index = ++n;
            }

            siteNames[index] = site.getName();
            siteHostnames[index] = site.getHostname();
            siteWebUsernames[index] = site.getWebUsername();
            siteWebPasswords[index] = site.getWebPassword();
            siteXmlUsernames[index] = site.getXmlUsername();
            siteXmlPasswords[index] = site.getXmlPassword();

        }

        // Populate forms with default values
        for (int i = siteListSize; i < SiteConstants.MAX_SITES; i++) {
            siteNames[i] = "site" + (i + 1);
        }

        iwform.setSiteNameArray(siteNames);
        iwform.setSiteHostnameArray(siteHostnames);
        iwform.setSiteWebUsernameArray(siteWebUsernames);
        iwform.setSiteWebPasswordArray(siteWebPasswords);
        iwform.setSiteXmlUsernameArray(siteXmlUsernames);
        iwform.setSiteXmlPasswordArray(siteXmlPasswords);
        // Per-site arrays always have the maximum site count as their length. The user and check
        // arrays stay null for a site until its users are first loaded, and
        // performCMEBeforeImportUsers relies on that null as its "first visit" marker.
        iwform.setSiteConnectionArray(new ITSConnection[SiteConstants.MAX_SITES]);
        iwform.setSiteSelectedUsersArray(new ArrayList[SiteConstants.MAX_SITES]);
        iwform.setSiteUsersCheckArray(new String[SiteConstants.MAX_SITES][]);
        iwform.setSiteMailboxesCheckArray(new String[SiteConstants.MAX_SITES][]);
        iwform.setSiteAdminCheckArray(new String[SiteConstants.MAX_SITES][]);
        iwform.setSiteCfCheckArray(new String[SiteConstants.MAX_SITES][]);
        iwform.setSiteIndex(0);
        // Multi-site starts enabled only when more than one site is stored. The input count starts
        // at the stored count.
        iwform.setMultiSiteEnabled(siteListSize > 1);
        iwform.setMultiSiteInputCount(siteListSize);

        // Set default values to the 0th entry (representing the local site)
        if (iwform.getSiteHostnameArray()[0].length() == 0) {
            iwform.getSiteHostnameArray()[0] = SystemPreferences.getDefaultGateway();
        }

        copySiteFromArrayToScreen(iwform, 0);
        // These appends keep the display and value lists aligned: outcall and then outcall with
        // sub-notify, in the same order in both lists.
        iwform.getMwiMethodsDisplay().add(resources.getMessage("mwi.outcall"));
        iwform.getMwiMethodsDisplay().add(resources.getMessage("mwi.outcall") + ", "
                + resources.getMessage("mwi.subnot"));
        iwform.getMwiMethodsValues().add("outcall");
        iwform.getMwiMethodsValues().add("outcall" + "," +
            "sub-notify");

    }

    /**
     * Copies the site data that is populated on screen from the array of sites provided.
     * 
     * @param iwform
     * @param sitenum
     */
    private void copySiteFromArrayToScreen(InitWizardForm iwform, int sitenum) {

        iwform.setSiteName(iwform.getSiteNameArray()[sitenum]);
        iwform.setIpaddress(iwform.getSiteHostnameArray()[sitenum]);
        iwform.setUsername(iwform.getSiteWebUsernameArray()[sitenum]);
        iwform.setPassword(iwform.getSiteWebPasswordArray()[sitenum]);
        iwform.setSiteXmlUsername(iwform.getSiteXmlUsernameArray()[sitenum]);
        iwform.setSiteXmlPassword(iwform.getSiteXmlPasswordArray()[sitenum]);
    }

    /**
     * Called within the populateForm method in the CCM mode.
     *
     * @param iwform
     */
    private void populateFormCCM(InitWizardForm iwform) {
        MessageResources resources = getResources();

        iwform.setDeployMode(0);

        WizardConfiguration wizardConfiguration = new WizardConfiguration();

        ArrayList wizardSteps = new ArrayList();
        wizardSteps.add(new WizardStep(resources.getMessage("step.2.ccm"), "providers"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.3.ccm"), "addUser"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.4"), "defaultsBody"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.7"), "sipprovider"));
        wizardSteps.add(new WizardStep(resources.getMessage("step.9"), "commitBody"));

        wizardConfiguration.setSteps(wizardSteps);
        wizardConfiguration.setJspPathPrefix("/WEB-INF/screens/iw/");

        iwform.setWizardConfiguration(wizardConfiguration);

        // set ip addresses
        try {
            String jtapiProviderIPAddress = SysdbCRSRepository.getJtapiProviderIPAddress();
            // The provider setting is a comma-separated host list: the first host is the primary
            // address, the second the secondary and the third the tertiary. Further hosts are
            // ignored. For example, "a,b" sets the address to a and the secondary to b, and leaves
            // the tertiary unchanged.
            StringTokenizer tokenizer = new StringTokenizer(jtapiProviderIPAddress, ",");
            if (tokenizer.hasMoreTokens()) {
                iwform.setIpaddress(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                iwform.setJtapiSecondary(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                iwform.setJtapiTertiary(tokenizer.nextToken());
            }
            iwform.setUsername(SystemPreferences.getCAUsername());
            iwform.setPassword(SystemPreferences.getCAPassword());
            iwform.setJtapiUser(SysdbCRSRepository.getJtapiProviderUsername());
            iwform.setJtapiPassword(SysdbCRSRepository.getJtapiProviderPassword());
            // A stored password is replaced by the mask characters before the form is shown, so
            // the real value is not put on the page. performCCMNextOnLogin swaps the mask back for
            // the stored value. An empty password stays empty.
            if (iwform.getPassword().length() != 0) {
                iwform.setPassword(AVMUtil.getPasswordCharacters());
            }
            if (iwform.getJtapiPassword().length() != 0) {
                iwform.setJtapiPassword(AVMUtil.getPasswordCharacters());
            }
        }
        catch (AVMException e) {
            Trace.log_str(Trace.init_ref, 1, 10, "AVMException: " + e.getMessage());
        }
    }

    /**
     * Handles PREINIT case of the InitWizard, when Admin is choosing whether to start
     * Init Wizard or skip it.
     * 
     * @param request
     */
    private void performPreInitWizard(HttpServletRequest request) {

        /* Access the page where the Admin user can skip the Init wizard or proceed with it */
        MessageResources resources = getResources();
        // Only application mode 3 is shown as CCM. Every other mode gets the ITS message.
        if (SystemPreferences.getSystemApplicationMode() == SystemPreferences.MODE_CCM) {

            request.setAttribute("applicationMode", "CCM");

            request.setAttribute("feedback1", resources.getMessage("preinit.ccm.message"));

        }
        else {

            request.setAttribute("applicationMode", "ITS");

            request.setAttribute("feedback1", resources.getMessage("preinit.message"));

        }
    }
    /**
     * Handles REBOOT case of the InitWizard.
     * 
     * @param sessProp
     * @param request
     */
    private void performReboot(SessionProperties sessProp, HttpServletRequest request) {

        GUIAccounting.auditExec(sessProp.getCueAAAInterface(),PAGE +                ": Reboot");

        SystemPreferences.setSystemReboot();
    }

    /** 
     * Handles SKIPINITWIZARD case of the InitWizard, called when admin chooses
     * to skip the wizard from the preinit menu.
     * 
     * @param sessProp
     * @param request
     */
    private void performSkipInitWizard(SessionProperties sessProp, HttpServletRequest request) {

        // The skip is audited first. The session is invalidated last, and the caller forwards to
        // logout.
        GUIAccounting.auditExec(sessProp.getCueAAAInterface(), PAGE + ": Skip");
        SystemPreferences.setApplicationMode(SystemPreferences.getSystemApplicationMode());
        request.getSession().invalidate();
    }

    /**
     * Handles PROGRESS case of the InitWizard which is an AJAX task for retrieving
     * progress message from the commit thread.
     * 
     * @param iwform
     * @param response
     * @throws IOException
     */
    private void performProgress(InitWizardForm iwform, HttpServletResponse response) throws IOException {

        // The JSON is written straight to the response body. The caller returns no forward for
        // this reason.
        PrintWriter pw = new PrintWriter(response.getOutputStream());
        JSONWriter json = new JSONWriter(pw);
        // The commit thread is read from the form. Its absence, or its having finished, is
        // reported as shutdown true with an empty message.
        CommitThread commitThread = (CommitThread) iwform.getCommitThread();
        try {
            json.object();

            if (commitThread != null && commitThread.isAlive()) {
                json.key("message").value(commitThread.getStatusMessage());
                json.key("shutdown").value(false);
            }
            else {

                json.key("message").value("");
                json.key("shutdown").value(true);
            }
            json.endObject();
        }
        catch (JSONException je) {
            Trace.log_str(Trace.init_ref, 1, 10, "JSONException: " + je.getMessage());
        }

        pw.flush();
    }


    /**
     * Handles STATUS case of the InitWizard where user is taken to a screen printing out the
     * password status of the configured users.
     * 
     * @param iwform
     * @param sessProp
     * @param session
     */
    private void performStatus(InitWizardForm iwform, SessionProperties sessProp, HttpSession session) {

        CommitThread commitThread = (CommitThread) iwform.getCommitThread();

        // The audit entry is written on every status request.
        GUIAccounting.auditConfig(sessProp.getCueAAAInterface(),PAGE +                ": Bulk configuration done");

        // print out user password status
        if (commitThread != null  && commitThread.getUserPasswordStatus().size() > 0) {
            session.setAttribute("InitWizardUserStatus", commitThread.getUserPasswordStatus());

            if (iwform.getRadioPassword() == 1) {
                session.setAttribute("InitWizardUserStatusShowPassword", "true");
            }

            if (iwform.getRadioPin() == 1) {
                session.setAttribute("InitWizardUserStatusShowPin", "true");
            }
        }

    }

    /** 
     * Handles CHECKJTAPI task, where the connection to the JTAPI provider is made and is verified
     * using the JTAPI account and password provided
     * 
     * @param iwform
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    private void performJTAPICheck(InitWizardForm iwform, HttpServletResponse response) throws IOException,
    ServletException {
        JSONObject json = new JSONObject();
        PrintWriter pw = new PrintWriter(response.getOutputStream());
        MessageResources resources = getResources();

        String message = null;
        boolean success = false;

        // The provider check runs only when a JTAPI username or password was entered. Otherwise
        // success stays false.
        if (iwform.getJtapiUser().length() > 0 || iwform.getJtapiPassword().length() > 0) {
            AXLQueryManipulator axlqm = new AXLQueryManipulator(iwform.getIpaddress(), iwform.getUsername(), iwform
                    .getPassword(), true);

            Thread mainThread = Thread.currentThread();
            // The helper thread gets this request thread and 40000. It is interrupted in the
            // finally block whenever it is still alive, whatever the check's outcome.
            Thread interruptThread = new Thread(new ThreadInterrupt(mainThread,
                    40000));
            try {

                interruptThread.start();

                axlqm.verifyCCMUserLogin(iwform.getJtapiUser(), iwform.getJtapiPassword());

                success = true;
            }
            catch (UnknownHostException uhe) {
                Trace.log_str(Trace.init_ref, 1, 5, uhe.getMessage());

                message = resources.getMessage("ca.conf.test.jtapi.fail") + " "
                    + resources.getMessage("ca.conf.conn.net.err");
            }
            catch (ConnectException ce) {
                Trace.log_str(Trace.init_ref, 1, 5, ce.getMessage());

                message = resources.getMessage("ca.conf.test.jtapi.fail") + " "
                    + resources.getMessage("ca.conf.conn.net.err");
            }
            catch (FileNotFoundException fnfe) {
                Trace.log_str(Trace.init_ref, 1, 5, fnfe.getMessage());

                message = resources.getMessage("ca.conf.test.jtapi.fail") +
                    " " + resources.getMessage("ca.conf.conn.ccm.err");
            }
            catch (AVMException ae) {
                Trace.log_str(Trace.init_ref, 1, 5, ae.getMessage());

                message = resources.getMessage("ca.conf.test.jtapi.fail");
            }
            catch (IOException ioe) {
                Trace.log_str(Trace.init_ref, 1, 5, ioe.getMessage());

                if (ioe instanceof SocketException) {
                    message = resources.getMessage("ca.conf.test.jtapi.fail") + " "
                        + resources.getMessage("ca.conf.conn.net.err");
                }
                else {
                    message = resources.getMessage("ca.conf.test.jtapi.fail") + " " + ioe.getMessage();
                }
            }
            finally {
                if (interruptThread.isAlive()) {
                    interruptThread.interrupt();
                }
            }
        }

        try {
            json.put("success", success);
            json.put("message", message + "\n\n" + resources.getMessage("initwizard.proceed"));

            json.write(pw);
        }
        catch (JSONException je) {
            Trace.log_str(Trace.init_ref, 1, 5, "JSONException: " + je.getMessage());
        }

        pw.flush();
    }

    /** 
     * This section handles the common functionality for the NEXT, BACK and JUMP buttons. 
     * That is when user navigates along the series of wizard's steps and moves to the
     * next steps rather then running all the steps one after another.
     * 
     * @param iwform
     * @param request
     * @param wizAction
     */
    private void performBackNextJump(InitWizardForm iwform, HttpServletRequest request, String wizAction) {
        MessageResources resources = getResources();
        // Appending "" turns a missing next_step parameter into the text "null". The comparisons
        // below therefore cannot fail on null; such a request matches no branch and changes
        // nothing.
        String nextStep = request.getParameter("next_step") + "";
        // "-1" is the step value used while moving between sites inside the site-entry step. Only
        // Back acts on it here.
        if ("-1".equals(nextStep)) {
            if ("Back".equals(wizAction)) {
                performCMEBackSite(iwform);
            }
        }
        else if ("itsEnterBody".equals(nextStep)) {
            if ("Back".equals(wizAction)) {
                performCMEBackAddUsers(iwform);
            }
        }
        else if ("providers".equals(nextStep)) {
            // progress[0] is the position of the current sidebar step, matching the order of the
            // step list: providers or site entry 0, addUser 1, defaultsBody 2, sipprovider 3,
            // commitBody 4. In CME mode progress[1] holds the current site index.
            iwform.getWizardConfiguration().getProgress()[0] = 0;
        }
        else if ("addUser".equals(nextStep) && iwform.getDeployMode() == 0) {
            performCCMNextOnLogin(iwform, request, wizAction);
        }
        else if ("addUser".equals(nextStep)
                && iwform.getDeployMode() == 1) {
            if ("Next".equals(wizAction)) {
                performCMENextSite(iwform, request);
            }
            else {
                iwform.getWizardConfiguration().getProgress()[0] = 1;
            }
        }

        else if ("defaultsBody".equals(nextStep) && iwform.getDeployMode() == 0) {
            performCCMOnImportUser(iwform, request);
            iwform.getWizardConfiguration().getProgress()[0] = 2;
        }
        else if ("defaultsBody".equals(nextStep)
                && iwform.getDeployMode() == 1) {
            performCMEOnImportUser(iwform, request);
        }
        else if (nextStep.equalsIgnoreCase("sipprovider")
                && iwform.getDeployMode() == 0) {
            performOnCallHandling(iwform);
        }
        else if (nextStep.equalsIgnoreCase("sipprovider")
                && iwform.getDeployMode() == 1) {
            performOnCallHandling(iwform);
            performCMEOnCallHandling(iwform);
        }
        else if (nextStep.equalsIgnoreCase("commitBody")) {
            performPreCommitBody(iwform);
        }
    }

    /** 
     * Called within the performBackNextJump method in CCM mode when leaving the 'providers' step
     * for the 'addUser' step. 
     * 
     * @param iwform
     * @param request
     * @param wizAction
     */
    private void performCCMNextOnLogin(InitWizardForm iwform, HttpServletRequest request, String wizAction) {
        MessageResources resources = getResources();

        String errorMessage = null;
        String successMessage = null;

        // Only Next validates the connection. On Back or Jump the step progress is simply set to
        // the add-user step.
        if ("Next".equals(wizAction)) {
            // The selected user list is emptied on every Next from this step, even when the checks
            // below then fail.
            iwform.setSelectedUsers(new ArrayList());

            // replace the masked passwords with the stored ones
            try {
                // If the field still holds the mask characters, the user did not change the
                // password, so the stored one is used for the connection test.
                if (iwform.getPassword().equals(AVMUtil.getPasswordCharacters())) {
                    iwform.setPassword(SystemPreferences.getCAPassword());
                }

                if (iwform.getJtapiPassword().equals(AVMUtil.getPasswordCharacters())) {
                    iwform.setJtapiPassword(SysdbCRSRepository.getJtapiProviderPassword());
                }
            }
            catch (AVMException e) {
                Trace.log_str(Trace.init_ref, 1, 5,
                        "AVMException: Reading jtapi password: " + e.getMessage());
            }

            AXLQueryManipulator axlqm = new AXLQueryManipulator(iwform.getIpaddress(), iwform.getUsername(), iwform
                    .getPassword(), true);

            CCMConnection conn = new CCMConnection(iwform.getIpaddress(), iwform.getUsername(), iwform.getPassword(),
                    axlqm);

            String presentationPage = "providers";
            String ccmProblem = resources.getMessage("ca.conf.test.web.fail");
            try {
                DNSHelper.DnsEnabled(iwform.getIpaddress());
                if (iwform.getJtapiSecondary().length() > 0) {
                    DNSHelper.DnsEnabled(iwform.getJtapiSecondary());
                }
                if (iwform.getJtapiTertiary().length() > 0) {
                    DNSHelper.DnsEnabled(iwform.getJtapiTertiary());
                }
            }
            catch(Exception e) {
                // Any failure of a host lookup becomes the page feedback. Returning here leaves
                // the step progress unchanged.
                Trace.log_str(Trace.init_ref, 1, 5,  e.getMessage());
                request.setAttribute("feedback", AVMException.stripSpaces(e.getMessage()));
                return;
            }

            // Login is tried only when a web username was entered. An empty username skips the
            // check and the wizard still advances.
            try {
                if (iwform.getUsername().length() > 0)
                    conn.login();
            }
            catch (LoginException l) {
                Trace.log(Trace.init_ref, 1, 5);
                request.setAttribute("feedback", ccmProblem);
                return;
            }
        }
        iwform.getWizardConfiguration().getProgress()[0] = 1;
    }

    /**
     * Called from performBackNextJump when user presses back button and the step is -1.
     * Stores the data on screen into the current site entry and moves back one site.
     * 
     * @param iwform
     */
    private void performCMEBackSite(InitWizardForm iwform) {

        int i = iwform.getSiteIndex();

        // Slot 0 is the local site. Its name is never taken from the screen.
        if (i != 0) {
            iwform.getSiteNameArray()[i] = iwform.getSiteName();
        }
        iwform.getSiteHostnameArray()[i] = iwform.getIpaddress();
        iwform.getSiteWebUsernameArray()[i] = iwform.getUsername();
        iwform.getSiteWebPasswordArray()[i] = iwform.getPassword();
        iwform.getSiteXmlUsernameArray()[i] = iwform.getSiteXmlUsername();
        iwform.getSiteXmlPasswordArray()[i] = iwform.getSiteXmlPassword();

        // The site index never goes below 0, so Back on the first site only saves the screen.
        if (iwform.getSiteIndex() > 0) {
            iwform.setSiteIndex(iwform.getSiteIndex() - 1);
        }

        iwform.getWizardConfiguration().getProgress()[1] = iwform.getSiteIndex();

        copySiteFromArrayToScreen(iwform, iwform.getSiteIndex());

    }

    /**
     * Called within the performBackNextJump method if CME mode and next step is 'addUser'
     * (leaving the enter site address step).
     * 
     * @param iwform
     * @param request
     */
    private void performCMENextSite(InitWizardForm iwform, HttpServletRequest request) {
        MessageResources resources = getResources();
        String errorMsg = null;

        // The multi-site settings are normalised only when leaving the first site. An unchecked
        // checkbox is not sent in the request, so a missing parameter means multi-site is off.
        if (iwform.getSiteIndex() == 0) {
            if (request.getParameter("multiSiteEnabled") == null) {
                iwform.setMultiSiteEnabled(false);
            }

            // reset number of sites
            if (iwform.getSiteMaxCount() != 1 && iwform.getMultiSiteEnabled()
                    && iwform.getMultiSiteInputCount() >= 1) {

                // Set to max if attempting to set to higher than max
                if (iwform.getMultiSiteInputCount() > iwform.getSiteMaxCount()) {
                    iwform.setMultiSiteInputCount(iwform.getSiteMaxCount());
                }

            }
            else {
                iwform.setMultiSiteEnabled(false);
                iwform.setMultiSiteInputCount(1);
            }
        }

        // Check for duplicate site names
        if (iwform.getMultiSiteEnabled() && iwform.getSiteIndex() != 0) {

            for (int i = 0; i < iwform.getSiteIndex(); i++) {
                if (iwform.getSiteName().equalsIgnoreCase(iwform.getSiteNameArray()[i])) {

                    errorMsg = resources.getMessage("cme.error.site.dup");
                    request.setAttribute("feedback", errorMsg);
                    return;

                }
            }

        }

        ITSConnection conn = new ITSConnection(iwform.getIpaddress(), iwform.getUsername(), iwform.getPassword(),
                iwform.getSiteXmlUsername(), iwform.getSiteXmlPassword());

        // test login
        try {
            // The XML login is tested only when both the XML username and the XML password are
            // filled in. The web login below is always tested.
            if (iwform.getSiteXmlUsername().length() > 0 && iwform.getSiteXmlPassword().length() > 0)
                conn.xmlLogin();
        }
        catch (ITSException itse) {
            Trace.log_str(Trace.init_ref, 1, 5, "ITSException: " + itse.getCode());

            errorMsg = resources.getMessage("cme.error.site.xmllogin");
            request.setAttribute("feedback", errorMsg);
            return;
        }
        try {
            conn.login();
        }
        catch (LoginException l) {
            Trace.log_str(Trace.init_ref, 1, 5, "LoginException: " + l.getMessage());

            errorMsg = resources.getMessage("login.lc.err1");
            request.setAttribute("feedback", errorMsg);
            return;
        }

        /* save form */
        int i = iwform.getSiteIndex(); // Save form data in current entry

        // Slot 0 is the local site. Its name is never taken from the screen.
        if (i != 0) {
            iwform.getSiteNameArray()[i] = iwform.getSiteName();
        }
        iwform.getSiteHostnameArray()[i] = iwform.getIpaddress();
        iwform.getSiteWebUsernameArray()[i] = iwform.getUsername();
        iwform.getSiteWebPasswordArray()[i] = iwform.getPassword();
        iwform.getSiteXmlUsernameArray()[i] = iwform.getSiteXmlUsername();
        iwform.getSiteXmlPasswordArray()[i] = iwform.getSiteXmlPassword();
        iwform.getSiteConnectionArray()[i] = conn;

        /* regenerate sidebar steps */
        regenerateCMESideBarSteps(iwform);

        // Determine next site or exit loop
        if (iwform.getSiteIndex() < iwform.getMultiSiteInputCount() - 1) {
            iwform.setSiteIndex(iwform.getSiteIndex() + 1); // In the loop, bump the index

            copySiteFromArrayToScreen(iwform, iwform.getSiteIndex());

            iwform.getWizardConfiguration().getProgress()[1] = iwform.getSiteIndex();
            return;
        }
        else {
            iwform.setSiteIndex(0);
        }

        performCMEBeforeImportUsers(iwform);
    }

    /**
     * Loads the users of the current CME site into the form, using the site's
     * ITSConnection object.
     * 
     * @param iwform
     */
    private void performCMEBeforeImportUsers(InitWizardForm iwform) {


        int i = iwform.getSiteIndex();

        ITSConnection conn = (ITSConnection) iwform.getSiteConnectionArray()[i];
        try {
            ArrayList arr = conn.getUserManipulator().getList();
            // assign the first extension as primary extension
            for (int k = 0; k < arr.size(); k++) {
                AVMUser avmuser = (AVMUser) arr.get(k);
                ArrayList extensions = avmuser.getExtensions();

                if (extensions.size() > 0) {
                    avmuser.setPrimaryExtension((String) extensions.get(0));
                }
            }
            iwform.getSiteSelectedUsersArray()[i] = arr;
            iwform.setSelectedUsers(arr);

            // On the first visit to a site, every user is pre-checked for import and the mailbox,
            // admin and call-forward lists start empty. Later visits restore the selections saved
            // for that site.
            if (iwform.getSiteUsersCheckArray()[i] == null) {
                String[] usersCheck = new String[arr.size()];
                for (int j = 0; j < usersCheck.length; j++) {
                    usersCheck[j] = ((AVMUser)arr.get(j)).getUsername();
                }
                iwform.getSiteUsersCheckArray()[i] = usersCheck;
                iwform.setUsersCheck(usersCheck);
                iwform.getSiteMailboxesCheckArray()[i] = new String[0];
                iwform.setMailboxesCheck(iwform.getSiteMailboxesCheckArray()[i]);
                iwform.getSiteAdminCheckArray()[i] = new String[0];
                iwform.setAdminCheck(iwform.getSiteAdminCheckArray()[i]);
                iwform.getSiteCfCheckArray()[i] = new String[0];
                iwform.setCfnaCheck(iwform.getSiteCfCheckArray()[i]);
            }
            else {
                iwform.setUsersCheck(iwform.getSiteUsersCheckArray()[i]);
                iwform.setMailboxesCheck(iwform.getSiteMailboxesCheckArray()[i]);
                iwform.setAdminCheck(iwform.getSiteAdminCheckArray()[i]);
                iwform.setCfnaCheck(iwform.getSiteCfCheckArray()[i]);
            }

            iwform.setSiteName(iwform.getSiteNameArray()[i]);

        }
        catch (AVMException ae) {
            Trace.log_str(Trace.init_ref, 1, 0, "AVMException: " + ae.getMessage());
            iwform.getSiteSelectedUsersArray()[i] = new ArrayList();
            iwform.setSelectedUsers(iwform.getSiteSelectedUsersArray()[i]);
            if (iwform.getSiteUsersCheckArray()[i] == null) {
                iwform.getSiteUsersCheckArray()[i] = new String[0];
                iwform.getSiteMailboxesCheckArray()[i] = new String[0];
                iwform.getSiteAdminCheckArray()[i] = new String[0];
                iwform.getSiteCfCheckArray()[i] = new String[0];
            }
            iwform.setUsersCheck(iwform.getSiteUsersCheckArray()[i]);
            iwform.setMailboxesCheck(iwform.getSiteMailboxesCheckArray()[i]);
            iwform.setAdminCheck(iwform.getSiteAdminCheckArray()[i]);
            iwform.setCfnaCheck(iwform.getSiteCfCheckArray()[i]);
            iwform.setSiteName(iwform.getSiteNameArray()[i]);
        }

        iwform.getWizardConfiguration().getProgress()[0] = 1;
        iwform.getWizardConfiguration().getProgress()[1] = i;

    }

    /**
     * Called within the performBackNextJump method in CCM mode if next step is 'defaultsBody'.
     * Stores the primary extension entered for each imported user.
     * 
     * @param iwform
     * @param request
     */
    private void performCCMOnImportUser(InitWizardForm iwform, HttpServletRequest request) {

        ArrayList selectedUsers = iwform.getSelectedUsers();
        for (int i = 0; i < selectedUsers.size(); i++) {
            AVMUser user = (AVMUser) selectedUsers.get(i);
            String value = "";

            value = request.getParameter("pe" + user.getUsername());
            if (value != null) {
                user.setPrimaryExtension(value);
            }
        }
    }

    /**
     * Called from performBackNextJump method when the user presses back and the next step is
     * 'itsEnterBody'. On the first site it returns to the last site of the enter site step;
     * otherwise it saves the check lists of the current site, moves back one site
     * and then does what performCMEBeforeImportUsers does.
     * 
     * @param iwform
     */
    private void performCMEBackAddUsers(InitWizardForm iwform) {

        int i = iwform.getSiteIndex();

        // Back from the first site's user list returns to the last site of the site-entry step.
        if (i == 0) {
            iwform.setSiteIndex(iwform.getMultiSiteInputCount() - 1);

            copySiteFromArrayToScreen(iwform, iwform.getSiteIndex());

            iwform.getWizardConfiguration().getProgress()[0] = 0;
            iwform.getWizardConfiguration().getProgress()[1] = iwform.getSiteIndex();
            return;
        }

        iwform.getSiteUsersCheckArray()[i] = iwform.getUsersCheck();
        iwform.getSiteMailboxesCheckArray()[i] = iwform.getMailboxesCheck();
        iwform.getSiteAdminCheckArray()[i] = iwform.getAdminCheck();
        iwform.getSiteCfCheckArray()[i] = iwform.getCfnaCheck();

        iwform.setSiteIndex(Math.max(0, i - 1));

        iwform.getWizardConfiguration().getProgress()[1] = iwform.getSiteIndex();

        performCMEBeforeImportUsers(iwform);
    }

    /** 
     * Called from performBackNextJump method when next step is 'defaultsBody' in CME mode. This method
     * associates the primary extension information with the user using the http request object.
     * 
     * @param iwform
     * @param request
     */
    private void performCMEOnImportUser(InitWizardForm iwform, HttpServletRequest request) {

        int i = iwform.getSiteIndex();

        ArrayList selectedUsers = iwform.getSelectedUsers();

        Trace.log_str(Trace.init_ref, 1, 0, "performCMEOnImportUser: site=" + i);

        for (int j = 0; j < selectedUsers.size(); j++) {
            AVMUser user = (AVMUser) selectedUsers.get(j);
            String value = "";
            Trace.log_str(Trace.init_ref, 1, 0,
                    "Entered extension for " + user.getUsername() + "=" + request.getParameter("pe" + user.getUsername()));

            value = request.getParameter("pe" + user.getUsername());
            if (value != null) {
                user.setPrimaryExtension(value);
            }
        }


        // The current site's check selections are saved before moving to the next site, so they
        // can be restored on a later visit.
        iwform.getSiteUsersCheckArray()[i] = iwform.getUsersCheck();
        iwform.getSiteMailboxesCheckArray()[i] = iwform.getMailboxesCheck();
        iwform.getSiteAdminCheckArray()[i] = iwform.getAdminCheck();
        iwform.getSiteCfCheckArray()[i] = iwform.getCfnaCheck();

        // bump counter if we have more sites
        if (i < iwform.getMultiSiteInputCount() - 1) {

            iwform.setSiteIndex(i + 1);

            performCMEBeforeImportUsers(iwform);
            return;

        }
        else {
        	iwform.getWizardConfiguration().getProgress()[0] = 2;
        }


    }
    
    /**
     * Called within the performBackNextJump method if the next step is 'sipprovider'.
     * Looks up the display name of the selected default language.
     * 
     * @param iwform
     */
    private void performOnCallHandling(InitWizardForm iwform) {

        ArrayList displayLanguages = iwform.getDisplayLanguages();
        ArrayList languages = iwform.getLanguages();

        for (int i = 0; i < languages.size(); i++) {
            String lang = (String) languages.get(i);
            // The language list and the display list are parallel. If the default language is not
            // found, the display name keeps its previous value.
            if (lang.equals(iwform.getDefaultLanguage())) {
                iwform.setDefaultLanguageDisplay((String) displayLanguages.get(i));
                break;
            }
        }
        iwform.getWizardConfiguration().getProgress()[0] = 3;
    }
    
    /**
     * Called within the performBackNextJump method when next step is 
     * 'sipprovider' and mode is CME. It determines the best match for the MWI on/off
     * strings based on the primary extension of the selected users.
     * 
     * @param iwform
     */
    private void performCMEOnCallHandling(InitWizardForm iwform) {

        // The MWI numbers are always read from the connection in slot 0, the local site.
        RouterConfig config = ((ITSConnection) iwform.getSiteConnectionArray()[0]).getConfig(false);


        iwform.setMwiOnDns(config.getMWIOnDns());
        iwform.setMwiOffDns(config.getMWIOffDns());
        // This is the first non-empty primary extension among the selected users, or null if there
        // is none. In CME mode the selected users are those of the site whose users were loaded
        // last.
        String primExt = getPrimaryExtension(iwform);
        iwform.setSelectedMwiOn(config.getBestMwiOnDn(primExt));
        iwform.setSelectedMwiOff(config.getBestMwiOffDn(primExt));
    }

    /**
     * Convenience method for adding properties to form for jsp page to present.
     * 
     * @param resources
     * @param result
     * @param resourceKey
     * @param value
     */
    private void addLine(MessageResources resources, ArrayList result, String resourceKey, String value) {
        String[] array = new String[2];
        array[0] = resources.getMessage(resourceKey);
        array[1] = value;
        result.add(array);
    }

    /** 
     * Called within the performBackNextJump method when the next step is 'commitBody'.
     * This method loops through all the site information entered by the user and creates a 
     * representation of that information that can be presented by the JSP page corresponding
     * to the commit page. The list representation is added to the form property for presentation. 
     * 
     * @param iwform
     */
    private void performPreCommitBody(InitWizardForm iwform) {

        MessageResources resources = getResources();

        ArrayList result = new ArrayList();
        if (iwform.getDeployMode() == 0) {
            addLine(resources, result, "ca.conf.ccm1hostname", iwform.getIpaddress());
            addLine(resources, result, "ca.conf.ccm2hostname", iwform.getJtapiSecondary());
            addLine(resources, result, "ca.conf.ccm3hostname", iwform.getJtapiTertiary());
            addLine(resources, result, "ca.conf.web.username", iwform.getUsername());
            addLine(resources, result, "ca.conf.jtapi.username", iwform.getJtapiUser());
            addLine(resources, result, "iw.commit.import.users", "" + iwform.getUsersCheckLen());
            addLine(resources, result, "iw.commit.create.mbxs", "" + iwform.getMailboxesCheckLen());

            addLine(resources, result, "iw.commit.admins", "" + iwform.getAdminCheckLen());

        }
        else {

            // The counts are summed over every site below the input count. Each of those sites
            // must have had its users loaded, because its check arrays are read here.
            int usercount = 0;
            int mbxcount = 0;
            int acount = 0;
            for (int i = 0; i < iwform.getMultiSiteInputCount(); i++) {

                String sitename = "";
                String webuser = "";
                String xmluser = "";

                // if multiple sites, give each entry a site label
                if (iwform.getMultiSiteInputCount() > 1) {

                    sitename = resources.getMessage("initwizard.commit.site", iwform.getSiteNameArray()[i], resources
                            .getMessage("ipaddress"));

                    webuser = resources.getMessage("initwizard.commit.site", iwform.getSiteNameArray()[i], resources
                            .getMessage("ca.conf.web.username"));

                    xmluser = resources.getMessage("initwizard.commit.site", iwform.getSiteNameArray()[i], resources
                            .getMessage("cme.xml.username"));

                }

                // otherwise use generic labels
                else {

                    sitename = resources.getMessage("ipaddress");
                    webuser = resources.getMessage("ca.conf.web.username");
                    xmluser = resources.getMessage("cme.xml.username");
                }

                result.add(new String[] { sitename, iwform.getSiteHostnameArray()[i] });
                result.add(new String[] { webuser, iwform.getSiteWebUsernameArray()[i] });
                result.add(new String[] { xmluser, iwform.getSiteXmlUsernameArray()[i] });

                usercount += iwform.getSiteUsersCheckArray()[i].length;
                mbxcount += iwform.getSiteMailboxesCheckArray()[i].length;
                acount += iwform.getSiteAdminCheckArray()[i].length;

            }

            addLine(resources, result, "iw.commit.import.users", "" + usercount);
            addLine(resources, result, "iw.commit.create.mbxs", "" + mbxcount);
            addLine(resources, result, "iw.commit.admins", "" + acount);

        }

        addLine(resources, result, "LBL_PROUSRPOPPREFLANGTUI", iwform.getDefaultLanguageDisplay());
        addLine(resources, result, "mailbox.size", "" + iwform.getDefaultMailboxSize());
        addLine(resources, result, "mailbox.max.msg.size", "" + iwform.getDefaultMessageSize());
        addLine(resources, result, "mailbox.expiry", "" + iwform.getDefaultExpiryTime());
        addLine(resources, result, "iw.ch.vm.no", iwform.getVmnumber());
        addLine(resources, result, "iw.ch.aa.no", iwform.getAanumber());
        addLine(resources, result, "iw.ch.vmop.no", iwform.getOperatorExtn());
        addLine(resources, result, "iw.ch.aaop.no", iwform.getAaoperatorExtn());
        addLine(resources, result, "iw.ch.pm.no", iwform.getPmNumber());

        // reconstruct MWI flag so it makes sense
        String syncInter = iwform.getMwiMethod();
        // Every stored value other than the two single methods falls to the last branch, which
        // shows the outcall label and the MWI on and off numbers.
        if ("sub-notify".equals(syncInter)) {
            addLine(resources, result, "mwi.mech", resources.getMessage("mwi.subnot"));
        }
        else if ("unsolicited".equals(syncInter)) {
            addLine(resources, result, "mwi.mech", resources.getMessage("mwi.unnot"));
        }
        else {
            addLine(resources, result, "mwi.mech", resources.getMessage("mwi.outcall"));

            addLine(resources, result, "sync.inter.mwion", iwform.getSelectedMwiOn() == null ?
                    "" : iwform.getSelectedMwiOn());

            addLine(resources, result, "sync.inter.mwioff", iwform.getSelectedMwiOff() == null ?
                    "" : iwform.getSelectedMwiOff());
        }

        iwform.getWizardConfiguration().getProgress()[0] = 4;

        iwform.setCommitPageProperties(result);
    }

    /**
     * Handles FINISH case which instantiates and starts the commit thread to perform the bulk configuration.
     * 
     * @param iwform
     * @param sessProp
     * @param request
     */
    private void performFinish(InitWizardForm iwform, SessionProperties sessProp, HttpServletRequest request) {



        // The thread is given the form itself and is stored on it after it starts. From then on it
        // is what Finish, progress and status check.
        CommitThread commitThread = new CommitThread(iwform, sessProp.getCueAAAInterface(), getResources());

        commitThread.start();

        iwform.setCommitThread(commitThread);

    }

    /**
     * Used within CCM mode, whenever the user chooses a set of users to add to the application.
     * Merges the users of the search form bean in the session with the already selected users
     * and removes the duplicates.
     * 
     * @param wizardForm
     * @param request
     */
    private void saveSelectedUsersinBean(InitWizardForm wizardForm, HttpServletRequest request) {
        // The user list of the session search form is extended in place. Duplicates are dropped by
        // username, keeping the first occurrence, and search results come before the users already
        // selected. For example, search [a, b] plus selected [b, c] gives [a, b from the search,
        // c].
        SearchCCMUserForm sform = (SearchCCMUserForm) request.getSession().getAttribute("SearchCCMUserFB");
        ArrayList allUsers = sform.getUsers();
        allUsers.addAll(wizardForm.getSelectedUsers());
        ArrayList arr2 = new ArrayList();
        for (int i = 0; i < allUsers.size(); i++) {
            CCMUser ccmuser = (CCMUser) allUsers.get(i);
            boolean dup = false;

            for (int j = 0; j < i; j++) {
                CCMUser tempuser = (CCMUser) allUsers.get(j);
                if (ccmuser.getUsername().equals(tempuser.getUsername())) {
                    dup = true;
                    break;
                }
            }
            if (dup == false) {
                arr2.add(ccmuser);
                // add default extension for the imported users

                if (!ccmuser.getPrimaryExtension().equals("") && !ccmuser.getExtensions().contains(ccmuser.getPrimaryExtension())) {
                    ccmuser.getExtensions().add(ccmuser.getPrimaryExtension());
                }

            }
        }
        wizardForm.setSelectedUsers(arr2);
        // After merging, every selected user is checked.
        String[] usersCheck = new String[arr2.size()];
        for (int i = 0; i < usersCheck.length; i++) {
            usersCheck[i] = ((AVMUser)arr2.get(i)).getUsername();
        }
        wizardForm.setUsersCheck(usersCheck);

    }

    /**
     * A convenience function for removing a user from the list of users in the form
     * when user presses the remove button on the add user page.
     * 
     * @param wizardForm
     */
    private void removeSelectedUsersFromBean(InitWizardForm wizardForm) {
        String[] usersCheck = wizardForm.getUsersCheck();
        ArrayList sArray = wizardForm.getSelectedUsers();
        for (int i = 0; i < usersCheck.length; i++) {
            for (int j = 0; j < sArray.size(); j++) {
                if (usersCheck[i].equals(((CCMUser) sArray.get(j)).getUsername())) {
                    // The index is stepped back after a removal so that the element shifted into
                    // position j is also compared.
                    sArray.remove(j);
                    --j;
                }
            }
        }
        wizardForm.setUsersCheck(new String[0]);
    }

    /**
     * Removes the checked CTI ports from the list of CTI ports in the form.
     * @param wizardForm
     */
    private void removeSelectedCTIPortsFromBean(InitWizardForm wizardForm) {
        String[] usersCheck = wizardForm.getRowsCheck();
        ArrayList sArray = wizardForm.getCtiports();
        for (int i = 0; i < usersCheck.length; i++) {
            for (int j = 0; j < sArray.size(); j++) {
                if (usersCheck[i].equals(((CTIPort) sArray.get(j)).getUniqueTag())) {
                    // The index is stepped back after a removal so that the element shifted into
                    // position j is also compared.
                    sArray.remove(j);
                    --j;
                }
            }
        }
        wizardForm.setRowsCheck(new String[0]);
    }	

    /** 
     * Returns the primary extension of the selected user with the given username.
     * @param wizardForm
     * @param username
     * @return the primary extension, or null if the user is not selected
     */
    private String getPrimaryExtension(InitWizardForm wizardForm, String username) {
        ArrayList sArray = wizardForm.getSelectedUsers();
        for (int j = 0; j < sArray.size(); j++) {
            AVMUser avmuser = (AVMUser) sArray.get(j);

            if (avmuser.getUsername().equals(username)) {
                return avmuser.getPrimaryExtension();
            }

        }
        return null;
    }

    /** Determines the primary extension based on the selected users
     * @param wizardForm
     * @return the first non-empty primary extension, or null if there is none
     */
    private String getPrimaryExtension(InitWizardForm wizardForm) {
        ArrayList sArray = wizardForm.getSelectedUsers();
        for (int j = 0; j < sArray.size(); j++) {
            AVMUser avmuser = (AVMUser) sArray.get(j);

            if (!avmuser.getPrimaryExtension().equals("")) {
                return avmuser.getPrimaryExtension();
            }

        }
        return null;
    }

    /**
     * Convenience method that regenerates the steps in the sidebar.
     * 
     * @param iwform
     */
    private void regenerateCMESideBarSteps(InitWizardForm iwform) {
        // This relies on the CME step list order set in populateFormCME: step 0 is site entry and
        // step 1 is add-user.
        ArrayList steps = iwform.getWizardConfiguration().getSteps();
        WizardStep enterSites = (WizardStep) steps.get(0);
        WizardStep addUsers = (WizardStep) steps.get(1);

        // A single site shows no sub-steps. With more sites, both steps get one sub-step per site,
        // labelled with the site name.
        if (iwform.getMultiSiteInputCount() == 1) {
            enterSites.setSubSteps(new ArrayList());
            addUsers.setSubSteps(new ArrayList());

        }
        else {

            ArrayList subSteps = new ArrayList();
            ArrayList subSteps2 = new ArrayList();

            for (int i = 0; i < iwform.getMultiSiteInputCount(); i++) {
                subSteps.add(new WizardStep(iwform.getSiteNameArray()[i], "itsEnterBody"));
                subSteps2.add(new WizardStep(iwform.getSiteNameArray()[i], "addUser"));
            }

            enterSites.setSubSteps(subSteps);
            addUsers.setSubSteps(subSteps2);

        }
    }

}
