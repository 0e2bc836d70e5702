/*
 * A Struts action behind the add-user page. It checks that the session may configure users, then
 * either rebuilds a fresh add form or creates a user from the submitted form. perform reads and
 * clears the form's submit type and notifies the application-wide UserOperationsObservable. It
 * then sends RECONFIGURE to pageInitialization plus observer hooks that supply the included pages,
 * and ADD to performAddUser. performAddUser copies form fields into an AVMUser and writes audit
 * records. It lets the observer veto the add, stores the user through the session's AVMDirectory,
 * generates password or PIN when asked, and leaves feedback and refresh flags as request
 * attributes for the JSP.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class UserProfileAddAction extends Action {

	/**
	 * Prefix for every audit record written by performAddUser, so each entry names the page it
	 * came from.
	 */
	private static  String PAGE="Configure > Users > Add";

    /**
     * Error with empty result.
     */
    public static int T_EMPTY = 2;
    
    /**
     * Trace level: Read.
     */
    private static int T_READ = 1;
    
    /**
     * Trace level: Save.
     */
    private static int T_SAVE = 2;
    
    /**
     * Trace level: Delete.
     */
    private static int T_DEL = 3;
   
    public ActionForward perform(ActionMapping mapping,  ActionForm form,
            HttpServletRequest request,  HttpServletResponse response)    throws IOException, ServletException {
       
        ServletContext sc = getServlet().getServletContext();
        HttpSession session = request.getSession();
        MessageResources mesgRes = getResources();
        SessionProperties sp = (SessionProperties) session.getAttribute(SessionProperties.class.getName());
        // The observable is looked up from the GUIApplicationData stored in the servlet context,
        // so every request shares the same instance and its registered listeners.
        UserOperationsObservable userOpsObserver = (UserOperationsObservable) ((GUIApplicationData) sc
                .getAttribute(GUIApplicationData.class.getName())).getObservable(UserOperationsObservable.class
                .getName());
        UserProfileForm userProfileForm = (UserProfileForm) form;
        // The directory connection is expected in the session under "DBConn"; the add and the
        // later user lookups all go through its system connection.
        AVMDirectory dbConn = (AVMDirectory)session.getAttribute("DBConn");
        AEUserManipulator userManipulator = (AEUserManipulator) dbConn.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER);
         
        // The submit type is captured before the form field is cleared below, so the dispatch
        // further down still sees the submitted value.
        String submitType = userProfileForm.getSubmitType();
       
        // Unauthorized sessions get a 401 and a null forward, so no page is rendered and the
        // observer is never notified.
        if (!sp.getCueAAAInterface().isAuthorized("user.configuration")) {
            response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        } 
        
        // Clearing the field means the value does not remain on the form once this request has
        // been handled.
        userProfileForm.setSubmitType("");
        userOpsObserver.notifyUserAddPerform(sp, userProfileForm,request, dbConn);
        if ("RECONFIGURE".equals(submitType)) { 
            Trace.log_str(Trace.user_ref, 2, T_READ, "Resetting UserForm");
            // The order matters here. The form is reset, then defaults are set, then observers
            // fill their fields, and only then are the include lists computed from the populated
            // form.
            userProfileForm.resetForm();
            // Passing false keeps the password and PIN fields empty and takes the radio defaults
            // from the system policies.
            pageInitialization(session, mesgRes, userProfileForm, false);
            userOpsObserver.notifyUserProfilePopulateForm(sp, userProfileForm, sc, request, mesgRes);
            userProfileForm.setIncludeTableCenterPages(userOpsObserver
                    .getUserAddTableCenterContentPages(sp, userProfileForm));
            userProfileForm.setIncludePages(userOpsObserver.getUserAddContentPages(sp, userProfileForm));
            userProfileForm.setIncludeScripts(userOpsObserver.getUserAddScriptContentPages(sp));
           
        } else if ("ADD".equals(submitType)) {            
           
            performAddUser(userProfileForm, sp, request, dbConn);
           
        
        }
      
        // Both the successful and the failed add return to the same page, which is why
        // performAddUser reports outcomes through request attributes.
        return mapping.findForward("userprofilejspadd");

    }
    
    /**
     * Fills the form's option lists and default values for a new user. The display lists and value
     * lists are parallel by index: random pairs with "1", blank with "0", and enter with "-1".
     * With showRandom set, the password and PIN fields are prefilled from AVMUtil and both radios
     * are set to -1, the entered option.
     */
    protected static void pageInitialization(HttpSession session, MessageResources mesgRes, UserProfileForm userProfileForm, boolean showRandom){
      
        // TUI Languages
        userProfileForm.setDisplayLanguages(AVMLicense.getTUILanguages(true));
        userProfileForm.setLanguages(AVMLicense.getTUILanguages(false));
        userProfileForm.setLanguage(null);

        // setting Password Radio Buttons
        ArrayList displayPassOptions = new ArrayList();
        ArrayList passOptions = new ArrayList();
        displayPassOptions.add(mesgRes.getMessage("user.add.spe.pass.random"));
        displayPassOptions.add(mesgRes.getMessage("user.add.spe.pass.blank"));
        displayPassOptions.add(mesgRes.getMessage("user.add.spe.pass.enter"));
        passOptions.add("1");
        passOptions.add("0");
        passOptions.add("-1");
        userProfileForm.setDisplayPassOptions(displayPassOptions);
        userProfileForm.setPassOptions(passOptions);

        // setting PIN Radio Buttons
        ArrayList displayPinOptions = new ArrayList();
        displayPinOptions.add(mesgRes.getMessage("user.add.spe.pin.random"));
        displayPinOptions.add(mesgRes.getMessage("user.add.spe.pin.blank"));
        displayPinOptions.add(mesgRes.getMessage("user.add.spe.pin.enter"));
        userProfileForm.setDisplayPinOptions(displayPinOptions);
        // The PIN radios reuse the password value list, so both share the codes "1", "0" and "-1".
        userProfileForm.setPinOptions(passOptions);
        
        userProfileForm.setCurrentPassword(null);
        userProfileForm.setCurrentPin(null);
        
        // Adding by Admin
        if (showRandom) {
           
            userProfileForm.setPassword(AVMUtil.getPasswordCharacters()); 
            userProfileForm.setConfpass(AVMUtil.getPasswordCharacters());
            userProfileForm.setPin(AVMUtil.getPasswordCharacters()); 
            userProfileForm.setConfpin(AVMUtil.getPasswordCharacters());
            userProfileForm.setRadioPassword(-1);
            userProfileForm.setRadioPin(-1);
        } else {
            
            userProfileForm.setPassword(""); 
            userProfileForm.setConfpass("");
            userProfileForm.setPin(""); 
            userProfileForm.setConfpin("");
            
            // Getting settings from system preference.
            userProfileForm.setRadioPassword(SystemPreferences.getPasswordPolicy());
            // Without prefilled values, the selected options come from the system password and PIN
            // policies.
            userProfileForm.setRadioPin(SystemPreferences.getPinPolicy());            
            
        }
        // Single user interface.
        userProfileForm.setCloseWindow(true);
      
        
    }
    
    
  
    /**
     * Builds the new user from the form and returns nothing. Results are reported only as
     * "feedback", "refreshmainwindow" and "closewindow" request attributes, and "feedback" is set
     * only when a message exists.
     */
    private void performAddUser(UserProfileForm form, SessionProperties session, HttpServletRequest request,
            AVMDirectory dbConn   ) {
        HttpSession httpSession = request.getSession();
        MessageResources resources = this.getResources();
        UserOperationsObservable userOpsObserver = (UserOperationsObservable) ((GUIApplicationData) this.getServlet()
                .getServletContext().getAttribute(GUIApplicationData.class.getName())).getObservable(UserOperationsObservable.class
                .getName());
        AEUserManipulator userManipulator = new AEUserManipulator(dbConn.getSysConnection());
        
        String alertMessage = "";

       
        AVMUser vmUser = new AVMUser();
        vmUser.setUsername(form.getUserId());
        vmUser.setFirstName(form.getFirstName());
        vmUser.setLastName(form.getLastName());
        vmUser.setNickName(form.getNickName());
        vmUser.setDisplayName(form.getDisplayName());
        vmUser.setLanguage(form.getLanguage());
        vmUser.setPrimaryE164Number(form.getPrimaryE164Number());
        vmUser.setFaxNumber(form.getFaxNumber());

        // Save user extension
        if ((form.getPrimaryExtension().equals("none") && form.getRadioPE() == 1)
                || form.getCustomPE().length() == 0 && form.getRadioPE() == 2) {
            vmUser.setPrimaryExtension("");
            vmUser.setExtensions(form.getExtensions());
        } else if (form.getCustomPE().length() > 0 && form.getRadioPE() == 2) {
            vmUser.setPrimaryExtension(form.getCustomPE());
            vmUser.setExtensions(form.getExtensions());
        } else {
            vmUser.setPrimaryExtension(form.getPrimaryExtension());
            vmUser.setExtensions(form.getExtensions());
        }

        // Audit user information
        GUIAccounting.auditConfig(session.getCueAAAInterface(),new StringBuilder(PAGE).append(": Username: ").append(form.getUserId())
              .append(": First Name: ").append(form.getFirstName()).append(": Last Name: ")
                .append(form.getLastName()).append(": Nick Name: ").append(form.getNickName()).append(": Display Name: ")
                .append(form.getDisplayName()).append(": Language: ").append(form.getLanguage()).append(": Extension: ")
                .append(vmUser.getPrimaryExtension()).append(": E.164 Number: ").append(form.getPrimaryE164Number())
                .append(": Fax Number: ").append(form.getFaxNumber()).toString());
        // Password will not be logged

        if (form.getRadioPassword() == -1) {
            vmUser.setPassword(form.getPassword());
            // This second record only notes that a password was supplied, with the value masked.
            GUIAccounting.auditConfig(session.getCueAAAInterface(),new StringBuilder(PAGE).append(":Add").append(": Username: " )
                    .append(form.getUserId()).append(": Password: *****").toString());
        } else {
            vmUser.setPassword(null);
        }
        if (form.getRadioPin() == -1) {
            vmUser.setPIN(form.getPin());
            GUIAccounting.auditConfig(session.getCueAAAInterface(),new StringBuilder(PAGE).append(":Add").append(": Username: ")
                    .append(form.getUserId()).append(": PIN: *****").toString());
        } else {
            vmUser.setPIN(null);
        }

        // If the observer rejects the input, the method returns before anything is stored. The
        // audit records above have already been written at that point.
        if (!userOpsObserver.checkUserAdd(request, form)) {
            return;
        }
        int selChangeType = 0;

        try {
            // Adding user
            if (vmUser.getPIN() != null && !form.getUserId().equals(dbConn.getSysConnection().getUsername())) {
            }
            // Any failure here throws AVMException, which skips the generation steps and leads to
            // the error mapping below.
            dbConn.AddObjectByType(AesopSystemObject.OBJ_USER, vmUser);
            // Setting generated password and PIN to DB and preparing alert
            // message
            String generatedPinText = null;
            String generatedPasswordText = null;
            // Generation runs only after the user exists, because it addresses the user by name.
            // The boolean passed is true only for option 0, which is paired with the "blank"
            // label.
            if (form.getRadioPassword() == 0 || form.getRadioPassword() == 1) {
                AEUserManipulator.setUserPasswordGen(vmUser.getUsername(), form.getRadioPassword() == 0);
                GUIAccounting.auditConfig(session.getCueAAAInterface(), new StringBuilder(PAGE).append(
                        ": Generate password: ").append(form.getRadioPassword()).append(": Username: ").append(
                        form.getUserId()).toString());
                // The resulting password is read back so it can be shown to the administrator
                // once.
                generatedPasswordText = AEUserManipulator.getUserPassword(vmUser.getUsername());
            }
            if (form.getRadioPin() == 0 || form.getRadioPin() == 1) {
                AEUserManipulator.setUserPinGen(vmUser.getUsername(), form.getRadioPin() == 0);
                GUIAccounting.auditConfig(session.getCueAAAInterface(), new StringBuilder(PAGE).append(
                        ": Generate PIN: ").append(form.getRadioPin()).append(": Username: ").append(form.getUserId())
                        .toString());

                // The generated PIN is read back for the same alert as the password.
                generatedPinText = AEUserManipulator.getUserPin(vmUser.getUsername());
            }
            String primaryExtension = null;

            if (form.getRadioPE() == 1) {
                if (!form.getPrimaryExtension().equalsIgnoreCase("none")) {
                    primaryExtension = form.getPrimaryExtension();
                }
            } else {
                if (form.getCustomPE().length() > 0) {
                    primaryExtension = form.getCustomPE();
                }
            }
            // Show generated password and PIN to the administrator
            if ((generatedPasswordText != null && generatedPasswordText.length() > 0)
                    || (generatedPinText != null && generatedPinText.length() > 0)) {
                String generatedText = "";
                // Password Created
                if (generatedPasswordText != null && generatedPasswordText.length() > 0) {
                    generatedText = generatedText + resources.getMessage("user.generated.pass") + " "
                            + generatedPasswordText + ". ";
                }
                // Alert PIN Created
                if (generatedPinText != null && generatedPinText.length() > 0) {
                    generatedText = generatedText + resources.getMessage("user.generated.pin") + " "
                            + generatedPinText + ".";
                }
                // The appended "\\n" is a backslash followed by n, two characters of text, not a
                // line break.
                alertMessage = alertMessage + generatedText + "\\n";
            }
            // Create event for UI changes
            userOpsObserver.notifyUserAdd(session, form, request);
            request.setAttribute("refreshmainwindow", "true");

            // Single user interface.
            if (form.getCloseWindow()) {
                request.setAttribute("closewindow", "true");
            }

        } catch (AVMException ex) {
            int errCode = ex.errCode();
            String message = "";
            
            // The failed add is audited with the exception text before the user message is chosen.
            GUIAccounting.auditConfigFail(session.getCueAAAInterface(), PAGE + ": Add User: " + form.getUserId(), ex.getMessage());
           
            // Error codes 3 and 4 map to the duplicate alias message, 1012 to the primary
            // extension being in use, any other code except -1 to the exception's own text, and -1
            // to the generic database failure message.
            if (errCode == 3 || errCode == 4) {
                alertMessage = message + resources.getMessage("LBL_USRGRPDUPLICATEALIAS");
            }
            //Handling the case where primary extension address is used
            else if (errCode == 1012) {
                alertMessage = message + resources.getMessage("pri.extn.in.use");
            } else if (errCode != -1) {
                alertMessage = message + ex.getMessage();
            } else {
                alertMessage = message + resources.getMessage("error.add.fail.db");
            }
        }

        // An empty message means neither a generated value nor an error needs showing, so no
        // feedback attribute is set.
        if (alertMessage.length() > 0) {
            request.setAttribute("feedback", alertMessage);
        }
    }

}
