package com.cisco.aesop.gui.cme;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.cme.framework.CMEUserForm;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.gui.workflow.AppUtil;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObserver;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

/**
 * Hooks user add, profile and save events to keep ephone usernames, passwords and call forwarding
 * on the ITS router in step with the user record, using CLI batches over the site's admin
 * connection.
 */
public class CMEUserObserver extends UserOperationsObserver {

    private CMEFeatureSubsystem css;

    CMEUserObserver(CMEFeatureSubsystem css) {
        this.css = css;
    }

    /**
     * One CMEUserForm per session, created on first use and stored under "CMEUserForm", so
     * populate, perform and save calls share the site choice and local user entity.
     */
    public static CMEUserForm getForm(final HttpSession session) {
        CMEUserForm retVal = (CMEUserForm) session.getAttribute("CMEUserForm");
        if (retVal == null) {
            retVal = new CMEUserForm();
            session.setAttribute("CMEUserForm", retVal);
        }
        return retVal;
    }

    /**
     * Called when a request was performed to delete users.
     *
     * @param session the session for this request
     * @param prop the session object for this request
     * @param sc The servlet context in which this application runs.
     * @param userIds The ids (login names) of the users.
     */
    public void notifyUserDelete(HttpSession session, SessionProperties prop, ServletContext sc, String[] userIds) {
    }

    /**
     * Called when a user profile form was performed.
     *
     * @param prop the session object for this request
     *
     * @return May return null, in which case no content is added to the
     *         resulting form.
     */
    public String getUserProfileFooterContentPages(SessionProperties prop) {
        return null;
    }

    /**
      * This method returns an ArrayList of the ToolbarButtons that should
      * appear on the user profile.
      */
    public ArrayList getUserProfileIcons(SessionProperties prop, UserProfileForm form) {
        // Without site.configuration no icons are added; null means no extra buttons.
        if (!prop.getCueAAAInterface().isAuthorized("site.configuration")) {
            return null;
        }

        // Forwarding needs a target number, so no button is shown while the voicemail trigger is
        // empty.
        if (form.getVoicemailTrigger().length() == 0) {
            return null;
        }

        ArrayList retVal = new ArrayList();

        ToolbarButton tb = new ToolbarButton("user.forwardtovm.short",
                "javascript:OnForwardCFNA();",
                "Refresh24.gif");
        // The script refuses to submit when the page has unsaved edits or the trigger or old
        // primary extension is missing. The submit type it sets must match the value
        // notifyUserProfilePerform checks.
        tb.setExtraHTML("<script>function OnForwardCFNA() {\n" +
                 "var vmt     = value_voicemailTrigger;\n" +
                 "var extn    = value_oldPrimaryExtension;\n" +
                 "if (fPageDirty) {\n" +
                 "alert(text_user_forwardtovm_err0);\n" +
                 "return;\n" +
                 "}\n" +
                 "if (vmt == '') {\n" +
                 "alert(text_user_forwardtovm_err2);\n" +
                 "return;\n" +
                 "}\n" +
                 "if (extn == '' || extn == 'none') {\n" +
                 "alert(text_user_forwardtovm_err1);\n" +
                 "return;\n" +
                 "}\n" +
                 "if (confirm(text_user_forwardtovm_ques)) {\n" +
                 "document.forms[0].submitType.value = 'FORWARDCFNACFBTOVOICEMAIL';\n" +
                 "doSubmit(0);\n" +
                 "}\n" +
                 "}\n" +
                 "</script>");
        retVal.add(tb);

        return retVal;
    }

    /**
      * The notification function for performing user profile actions.
      * @param request is the HttpRequest.
      * @param messageResources is the MessageResources from the request.
      *
      */
    public void notifyUserProfilePerform(SessionProperties prop,
                                         UserProfileForm form, ServletContext sc, HttpServletRequest request,
                                         MessageResources messageResources) {
        // This local css is read from the servlet context and hides the field set in the
        // constructor.
        CMEFeatureSubsystem css = (CMEFeatureSubsystem)sc.getAttribute(CMEFeatureSubsystem.class.getName());
        CMEUserForm cmeForm = getForm(request.getSession());

        // Cleared before the lookup so that, if the admin connection fails, no admin name is shown
        // and the phone stays editable.
        form.setITSAdminUsername("");
        request.setAttribute("donoteditphone", "false");
        try {
            ITSConnection conn = css.getConnectionCache().getAdminConnection(cmeForm.getSiteName());
            // the admin user's phone field must not be edited
            if ( form.getUserId().equals(conn.getUsername()) ) {
                request.setAttribute("donoteditphone", "true");
            }

            form.setITSAdminUsername(conn.getUsername());
        } catch(Exception e) {
            // Any failure is only logged; the page still renders with the defaults set above.
            Trace.log_str(Trace.prxy_ref, 16,
                                0, "SiteException/LoginException/ITSException: " + e.getMessage());
        }

        if(!prop.getCueAAAInterface().isAuthorized("site.configuration"))
            return;

        // Same literal the button script puts into submitType.
        if("FORWARDCFNACFBTOVOICEMAIL".equals(form.getSubmitType())) {
            performForwardCFNACFBToVoiceMail(form, sc, request, messageResources);
        }
    }

    public void notifyUserProfilePopulateForm(SessionProperties prop,
                                                    UserProfileForm form, ServletContext sc, HttpServletRequest request, MessageResources messageResources) {
        CMEFeatureSubsystem css = (CMEFeatureSubsystem)sc.getAttribute(CMEFeatureSubsystem.class.getName());
        CMEUserForm cmeForm = getForm(request.getSession());

        try {
            // Defaults to a single "local" site first, so these values stand if the site list
            // cannot be read.
            cmeForm.setShowSelectSite(false);
            cmeForm.setSiteName("local");
            cmeForm.setSiteList(AesopSiteHelper.getAllSiteNames());
            // The site selector is shown only when more than one site exists.
            cmeForm.setShowSelectSite(cmeForm.getSiteList().size() > 1);
        } catch(SiteException sEx) {
            Trace.log_str(Trace.prxy_ref, 16,
                                0, "SiteException: " + sEx.getMessage());
        }

        // A null id means a new user is being added, so there is nothing on the router to read
        // yet.
        if(form.getId() == null) //Add User
            return;

        // In multi-site mode the user's site comes from its local user entity; if none is found
        // the site stays "local".
        if(cmeForm.getShowSelectSite()) { //multi-site
            cmeForm.setLocalUserEntity((LocalUser) UserHelper.getLocalUser(form.getUserId()));

            if(cmeForm.getLocalUserEntity() != null) {
                cmeForm.setSiteName(cmeForm.getLocalUserEntity().getSiteName());
            }
        }
        Trace.log_str(Trace.prxy_ref, 16,
                            0, "siteName: " + cmeForm.getSiteName());

        try {
            //change form values according to what is on ITS
            ITSConnection conn = css.getConnectionCache().getAdminConnection(cmeForm.getSiteName());
            RouterConfig config = conn.getConfig(false);
            EPhone ephone = (EPhone) config.getEPhoneMapByUsername().get(form.getUserId()); //null if doesnt exist

            ArrayList phoneList = new ArrayList();
            ArrayList extList = new ArrayList();

            if( ephone != null) {
                phoneList.add(ephone);
                form.setMacAddress(ephone.getMac());
            }else {
                form.setMacAddress("");
            }

            if (phoneList != null && phoneList.size() > 0) {
                form.setUserDevices(phoneList);
                form.setOldUserDevices(new ArrayList (phoneList));
            }

            if (ephone != null) {
                extList = ephone.getNumberList();
                form.setPhoneSequenceNumber(ephone.getTag());
            }
            form.setExtensions(extList);

            // A non-empty primary extension that is not one of the phone's numbers is shown as
            // custom (radio 2); otherwise radio 1 with the custom field cleared. For numbers
            // [1001, 1002] and primary 2000, custom is 2000 and radio is 2.
            if (!extList.contains(form.getPrimaryExtension())
                                 && form.getPrimaryExtension().length() != 0) {
                form.setCustomPE(form.getPrimaryExtension());
                form.setRadioPE(2);
            }
            else {
                form.setCustomPE("");
                form.setRadioPE(1);
            }

            // The voicemail trigger is filled only for site.configuration; the forward button and
            // the call forward insert page are offered only when it is non-empty.
            if(!prop.getCueAAAInterface().isAuthorized("site.configuration")) return;
            form.setVoicemailTrigger(AppUtil.getVMNumber());
            form
            .setForwardCfnaMessage(messageResources.getMessage("user.forwardtovm", form.getVoicemailTrigger()));
            form.setITSAdminUsername(conn.getUsername());

        }catch(Exception ex) {
            // Errors are logged and the form keeps whatever values were already set.
            Trace.log_str(Trace.user_ref, 2, 0, "Error populating form: " + ex.getMessage());
        }
    }

    public void notifyUserAddPerform(SessionProperties prop, UserProfileForm form, HttpServletRequest request,
                                                        AVMDirectory dir) {
        Trace.log_str(Trace.user_ref, 2, 0, "CMEUserObserver: notifyUserAddPerform");
        // The add page starts in non-CCM mode with the phone field editable.
        request.setAttribute("ccmmode", "false");
        request.setAttribute("donoteditphone", "false");
    }

    /**
      * The implemented method can return a String identifying the
      * dynamic content of the user form for adding users.
      * The String must be the web context relative URI of the screen
      * to be included, which must start with a "/".
      *
      * @param properties Properties for the current session.
      *
      * @return May return null, in which case no additional content is added to
      * the resulting form.
      */
    public String getUserAddContentPage(SessionProperties properties, UserProfileForm form)
    {
        // we respond to this event only in application mode 2
        if (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_ITS) {
            return null;
        }

        if(!properties.getCueAAAInterface().isAuthorized("site.configuration"))
            return null;

        if (form.getVoicemailTrigger().length() == 0)
            return null;

        // Included only in mode 2, with site.configuration and a known voicemail trigger.
        return "/WEB-INF/screens/cme/CallForwardInsert.jsp";
    }

    /**
     * This method lets us insert rows for phone selection in the add user page.
     *
     * @param properties Properties for the current session.
     *
     * @return May return null, in which case no additional content is added to
     * the resulting form.
     */
    public String getUserAddTableCenterContentPage(SessionProperties properties, UserProfileForm form) {

        // we respond to this event only in application mode 2
        if (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_ITS) {
            return null;
        }

        if(properties.getCueAAAInterface().isAuthorized("user.configuration")){
            // Phone selection rows need user.configuration, not site.configuration.
            return "/WEB-INF/screens/cme/UserExtensions.jsp";
        } else {
            return null;
        }

    }

    /**
     * Called when a request was performed to save changes to a user.
     *
     * @param prop the session object for this request
     * @param form the User Profile object for this request
     * @param sc The servlet context in which this application runs.
     * @param request The servlet request that initiated save.
     * @param user of type AVMUser being saved
     *
     * @exception AVMException if any operation fails.
     */
    public void notifyUserProfileSave(SessionProperties prop, UserProfileForm form, ServletContext sc, HttpServletRequest request, AVMUser user) throws AVMException {
        CMEFeatureSubsystem css = (CMEFeatureSubsystem)sc.getAttribute(CMEFeatureSubsystem.class.getName());
        CMEUserForm cmeForm = getForm(request.getSession());

        if(prop.getCueAAAInterface().isAuthorized("site.configuration") && form != null) {
            String feedback = "";

            // The site is changed only in multi-site mode and only when populate found a local
            // user entity.
            if (cmeForm.getShowSelectSite() && cmeForm.getLocalUserEntity() != null) {
                try {
                    // The form's site is set before the entity so the admin connection below uses
                    // the newly chosen site even if saving the entity fails.
                    cmeForm.setSiteName(request.getParameter("siteName"));
                    cmeForm.getLocalUserEntity().setSiteName(cmeForm.getSiteName());
                } catch(AesopEntityException aEx) {
                    Trace.log_str(Trace.prxy_ref, 16,
                                        0, "AesopEntityException: " + aEx.getMessage());
                    feedback += "AesopEntityException: " + aEx.getMessage() + "\\n";
                }
            }

            try {
                ITSConnection conn = css.getConnectionCache().getAdminConnection(cmeForm.getSiteName());
                RouterConfig config = conn.getConfig(false);

                //get ephone via username and via the tag
                EPhone ephone = (EPhone) config.getEPhoneMapByUsername().get(user.getUsername()); //null if doesnt exist
                // ephone is the phone that holds the username now; ephone2 is the phone chosen by
                // tag on the form.
                EPhone ephone2 = (EPhone) config.getEPhoneMapByTag().get(new Integer(form.getPhoneSequenceNumber())); //null if doesnt exist
                ArrayList arr = new ArrayList();

                //Change the username of the existing nodes if there is a change in the sequence number
                //or if there is a change in the password
                if ((ephone == null && ephone2 != null) || (ephone != null && ephone2 == null) || (ephone != null && ephone2 != null &&
                      ephone.getTag().intValue() != ephone2.getTag().intValue()) ||  (user.getPassword() != null)) {
                    // A new password wins; otherwise the form's current password is reused so the
                    // moved username keeps one. With neither, the username is set without a
                    // password.
                    String password = "";
                    if (user.getPassword() != null)
                        password = " password \"" + cliArgument(user.getPassword()) + "\"";
                    else if (form.getCurrentPassword() != null)
                        password = " password \"" + cliArgument(form.getCurrentPassword()) + "\"";

                    //remove the username from the old ephone and set it on the new one
                    if (ephone != null) {
                        // The username is removed from the old phone before it is set on the new
                        // one. When both are the same phone and only the password changed, the
                        // username is removed and re-added with the new password.
                        arr.add(" ephone " + ephone.getTag());
                        arr.add(" no username " + cliArgument(user.getUsername()));
                    }
                    if (ephone2 != null) {
                        arr.add(" ephone " + ephone2.getTag());
                        arr.add(" username " + cliArgument(user.getUsername()) + password);
                    }
                }

                try {
                     if (arr.size() > 0) {
                                    //Clean up the same
                        conn.getITSErrorStatus();
                        // The status read just before is discarded so the read after this call
                        // refers to this batch only.
                        conn.executeConfigCLI(arr);
                        conn.getConfig(false);
                        AVMException aesopEx = conn.getITSErrorStatus();
                        while(aesopEx.hasNext()) {
                            feedback += ((AVMException) aesopEx.next()).getMessage() + ".\\n";
                        }

                        //Refresh the form's devices and extensions since usernames have changed/added.
                        EPhone ephoneAux = (EPhone) conn.getConfig(false).getEPhoneMapByUsername().get(user.getUsername()); //null if doesnt exist
                        // Devices and extensions are reloaded because usernames have moved.
                        ArrayList phoneList = new ArrayList();

                        if( ephoneAux != null) {
                            phoneList.add(ephoneAux);
                            form.setMacAddress(ephoneAux.getMac());
                            form.setExtensions(ephoneAux.getNumberList());
                        }else {
                            form.setExtensions(new ArrayList());
                        }

                        if (phoneList != null && phoneList.size() > 0) {
                            form.setUserDevices(phoneList);
                            form.setOldUserDevices(new ArrayList (phoneList));
                        }

                        // Falls back to the old primary extension so the length check below never
                        // sees null.
                        if (user.getPrimaryExtension() == null)
                                user.setPrimaryExtension(form.getOldPrimaryExtension());

                        if (!form.getExtensions().contains(user.getPrimaryExtension())
                                 && user.getPrimaryExtension().length() != 0) {
                            form.setCustomPE(user.getPrimaryExtension());
                            form.setRadioPE(2);
                        }
                        else {
                            form.setPrimaryExtension(user.getPrimaryExtension());
                            form.setCustomPE("");
                            form.setRadioPE(1);
                        }
                    }
                   //If this is the same user, then set password in prop object
                    if ((user.getUsername()).equals(prop.getUsername()) && (user.getPassword() != null) && (!user.getPassword().equalsIgnoreCase(AVMUtil.getPasswordCharacters()))
                          ) {
                             // The session password is updated only when users change their own
                             // password and it is not equal, ignoring case, to
                             // AVMUtil.getPasswordCharacters().
                             prop.setPassword(user.getPassword());
                    }
                } catch (ClientNotAuthenticatedException ex) {
                    // Router authentication failure is reported in feedback without undoing the
                    // stored user change.
                    Trace.log_str(Trace.user_ref, 1, 0, ex.getMessage());
                    feedback += "Successfully written to System but " +
                          "unable to update the ITS Router with the data.\\n";
                }
            } catch(Exception ex) {
                Trace.log_str(Trace.user_ref, 1, 0, "Exception: " + ex.getMessage());
            }
            if (feedback.length() > 0)
                request.setAttribute("feedback", feedback);
        }else if(user.getPassword() != null) { //call using admin's its connection
            // Without site.configuration only a password change is pushed, through the login
            // site's admin connection; the cached CME connection gets the new password as well.
            Trace.log_str(Trace.prxy_ref, 16,
                                0, "CMEUserObserver: Trying to update user's password");
            try {
                ITSConnection conn = css.getConnectionCache().getAdminConnection(cmeForm.getLoginSiteName());
                conn.updateUserPassword(user.getUsername(), user.getPassword());
                if(cmeForm.getCmeConnection() != null)
                    cmeForm.getCmeConnection().setPassword(user.getPassword());
                Trace.log_str(Trace.prxy_ref, 16,
                                    0, "CMEUserObserver: updated user's password");
            } catch(Exception ex) {
                Trace.log_str(Trace.prxy_ref, 16,
                                    0, "Exception: " + ex.getMessage());
            }
        }
    }

        /**
         * After a user is added in mode 2, assigns the username to the chosen ephone and
         * optionally forwards the primary extension to voicemail, all in one batch.
         */
        public void notifyUserAdd(SessionProperties prop, UserProfileForm form, HttpServletRequest request) {

            // getting objects required for accessing DB
            HttpSession session = request.getSession();
            AVMDirectory dir = (AVMDirectory)session.getAttribute("DBConn");
            AEUserManipulator umani = new AEUserManipulator(dir.getSysConnection());
            CMEUserForm cmeForm = getForm(request.getSession());

            String feedback = "", strSiteName = "";
            // Used only in multi-site mode; single-site mode replaces it with "local". An absent
            // parameter gives the text "null".
            strSiteName += request.getParameter("siteName");

            // this method should be called only in application mode 2.
            if(SystemPreferences.getApplicationMode() != SystemPreferences.MODE_ITS)
                return;

            if(!prop.getCueAAAInterface().isAuthorized("site.configuration"))
                return;

            if(cmeForm.getShowSelectSite()) {
                cmeForm.setLocalUserEntity((LocalUser) UserHelper.getLocalUser(form.getUserId()));
                Trace.log_str(Trace.prxy_ref, 16,
                            0, "siteName: " + strSiteName);
                if(cmeForm.getLocalUserEntity() != null) {
                    try {
                        cmeForm.getLocalUserEntity().setSiteName(strSiteName);
                    } catch(AesopEntityException aEx) {
                        Trace.log_str(Trace.prxy_ref, 16,
                                     0, "AesopEntityException: " + aEx.getMessage());
                        feedback += "AesopEntityException: " + aEx.getMessage() + "\\n";
                    }
                }
            } else
                strSiteName = "local";

            try {
                //check to see if the extensions exist
                ITSConnection conn = this.css.getConnectionCache().getAdminConnection(strSiteName);
                EPhone ephone = (EPhone) conn.getConfig(false).getEPhoneMapByTag().get(new Integer(form.getPhoneSequenceNumber())); //null if doesnt exist

                ArrayList arr = new ArrayList();
                ArrayList list = new ArrayList();
                boolean writeToITS = false;
                // list is added to arr by reference, so lines added to list later are still part
                // of the batch.
                arr.add(list);

                // When no phones exist, we just create the user and that's it.

                String cPassword, oPassword = null;

                // Radio -1 takes the typed password; 0 or 1 reuse the one stored in the database;
                // any other value leaves both null.
                if(form.getRadioPassword() == -1)
                    cPassword = form.getPassword();
                else
                    cPassword = null;

                if(form.getRadioPassword() == 0 || form.getRadioPassword() == 1 ) {

                    //get the password from the database
                    oPassword = umani.getUserPassword(form.getUserId()); //previous Password
                }

                //get extension
                String strExt = null;
                // Radio 1 uses the selected primary extension unless it is "none"; otherwise a
                // non-empty custom value is used. With neither, no forwarding is set up.
                if(form.getRadioPE() == 1) {
                    if(!form.getPrimaryExtension().equalsIgnoreCase("none"))
                        strExt = form.getPrimaryExtension();
                } else {
                    if(form.getCustomPE().length() > 0)
                        strExt = form.getCustomPE();
                }
                String passwordCLI = "";

                // A typed password wins over the stored one; with neither, the username is set
                // without a password.
                if(cPassword != null) //Specify
                        passwordCLI = " password \"" + cliArgument(cPassword) + "\"";
                else if(oPassword != null) //Share phone username/passwd
                        passwordCLI = " password \"" + cliArgument(oPassword) + "\"";

                //now do cli for adding user
                      //First check to see if any ephones exist
                        if (ephone != null) {
                            // The username is assigned only if an ephone with the chosen tag
                            // exists.
                            list.add(" ephone " + ephone.getTag());
                            list.add(" username " + cliArgument(form.getUserId()) + passwordCLI);
                            writeToITS = true;
                        }

             if(strExt != null && form.getForwardCfna()) {
                            arr = conn.prepareServiceActivationCLI(new String[]{strExt}, form.getVoicemailTrigger(), form.getVoicemailTrigger(), false, false, true, arr, false);
                            writeToITS = true;
                        }

                // Nothing is sent to the router when there is neither a phone nor forwarding to
                // set.
                if (writeToITS) {
                         try {
                            //Clean up the same
                            conn.getITSErrorStatus();
                            conn.executeBatchConfigCLI(arr);
                            AVMException aesopEx = conn.getITSErrorStatus();
                            while(aesopEx.hasNext()) {
                                feedback += ((AVMException) aesopEx.next()).getMessage() + ".\\n";
                            }

                        } catch (ClientNotAuthenticatedException ex) {
                            Trace.log_str(Trace.user_ref, 1, 0, ex.getMessage());
                            feedback += "Successfully written to System but " +
                                  "unable to update the ITS Router with the data.\\n";
                        }
                 }
            } catch(Exception ex) {
                ex.printStackTrace();
                feedback += "Exception: " + ex.getMessage() + "\\n";
            }
            if (feedback.length() > 0)
                request.setAttribute("feedback", feedback);

    }

    /**
     * Values are put inside double-quoted CLI arguments, so a quote would end the argument and a
     * control character such as a newline would start a new command line; either is rejected. The
     * value is returned unchanged and an empty string passes. The exception is caught by the
     * callers' general catch blocks, so the whole router update is skipped.
     */
    private static String cliArgument(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || Character.isISOControl(c)) {
                throw new IllegalArgumentException("Invalid character in CLI argument");
            }
        }
        return value;
    }

    private void performForwardCFNACFBToVoiceMail(UserProfileForm form, ServletContext sc, HttpServletRequest request, MessageResources messageResources){
       request.getSession();
       CMEUserForm cmeForm = getForm(request.getSession());
       CMEFeatureSubsystem css = (CMEFeatureSubsystem)sc.getAttribute(CMEFeatureSubsystem.class.getName());

       try {
           //check to see if the extensions exist
           ITSConnection conn = css.getConnectionCache().getAdminConnection(cmeForm.getSiteName());
           conn.getConfig(false);

           // Forwarding uses the last saved primary extension; the button script refuses to submit
           // while the page has unsaved edits.
           String CFNA = form.getOldPrimaryExtension();
           String feedback = ""; //error reporting if any
           ArrayList arr = new ArrayList();
           ArrayList list = new ArrayList();
           boolean writeToITS = false;
           arr.add(list);

           // Empty or "none" means there is no extension to forward; the error is shown and
           // nothing is sent.
           if (CFNA == null || CFNA.length() == 0 || CFNA.equals("none")) {
                request.setAttribute("feedback", messageResources.getMessage("user.forwardtovm.err1"));
            return; //Return back to form
           }
            //now do cli for forward to vm

            //prepare cli
            try {
                arr = conn.prepareServiceActivationCLI(new String[]{CFNA},
                                form.getVoicemailTrigger(), form.getVoicemailTrigger(), false, false, true, arr, false);
                writeToITS = true;
            } catch(AVMException aEx) {
                request.setAttribute("feedback", "Error: " + aEx.getMessage());
            return; //Return back to form
            }
            //perform cli
            if (writeToITS) {
                try {
                    conn.getITSErrorStatus();
                    conn.executeBatchConfigCLI(arr);
                    AVMException aesopEx = conn.getITSErrorStatus();
                    while(aesopEx.hasNext()) {
                        feedback += ((AVMException) aesopEx.next()).getMessage() + ".\\n";
                    }

                } catch (ClientNotAuthenticatedException ex) {
                    Trace.log_str(Trace.user_ref, 1, 0, ex.getMessage());
                    feedback += "Successfully written to System but " +
                                         "unable to update the ITS Router with the data.\\n";
                }
           }

            // Shows the collected router errors, or the success message when there are none.
            if (feedback.length() > 0 )
                request.setAttribute("feedback", feedback);
            else
                request.setAttribute("feedback", messageResources.getMessage("operation.save.success"));
       }

       catch (Exception ex) {
           ex.printStackTrace();
       }
    }

}
