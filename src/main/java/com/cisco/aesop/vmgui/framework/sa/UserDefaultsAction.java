/*
 * Shows and saves the default password and PIN rules for user accounts. perform admits users
 * holding security.password or security.pin, runs performSave when the submit type is SAVE, and
 * then always rebuilds the form with doFormInitialization, so the page shows what is stored after
 * a save. Expiry, policy and minimum-length settings go through SystemPreferences and are copied
 * into matching old fields, which performSave compares against to write and audit only changed
 * values. History and lockout settings live as sysdb attributes under the PasswordPolicy and
 * PinPolicy nodes and are written on every save.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class UserDefaultsAction extends Action {
    
    /**
     * Passed to Trace as the error type when loading the form fails.
     */
    private static int T_READ = 1;
    private static int T_SAVE = 2;
    private static int T_DEL = 3;
    
    /**
     * Prefix of every audit record this action writes.
     */
    private static String PAGE = "Configure > User Defaults";
    /**
     * Sysdb directory holding the PasswordPolicy and PinPolicy nodes read and written below.
     */
    private final String USER_DIR = "/sw/local/users";
    private final String PASSNODE = "PasswordPolicy";
    private final String PINNODE = "PinPolicy";
    
    /**
     * Lock-method codes kept in the form: -1 means lockout is off, while 0 and 1 equal the
     * tempLock value stored in sysdb. As final ints with constant values they can serve as switch
     * labels in performSave.
     */
    private final int METHOD_DISABLED = -1;
    private final int METHOD_PERMANENT = 0;
    private final int METHOD_TEMPORARY = 1;
    
    /**
     * Creates a new instance of UserDefaultsAction
     */
    public UserDefaultsAction() {
    }
    
    public ActionForward perform( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response )
            throws IOException, ServletException {
        
        
        HttpSession session = request.getSession();
        getResources();
        // The Struts mapping must bind a UserDefaultsForm here; any other form type makes this
        // cast throw ClassCastException.
        UserDefaultsForm userForm = (UserDefaultsForm) form;
        SessionProperties sp = (SessionProperties)(session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));
        String submitType = userForm.getSubmitType();
        
        // User might get here with nothing but Authorizations for passwords or
        // PINs.  In either case, allow them to view the page.  If they have
        // neither, do not allow.
        if (!sp.getCueAAAInterface().isAuthorized("security.password") &&
                !sp.getCueAAAInterface().isAuthorized("security.pin")) {
            // A user needs at least one of the two rights to see the page; each section is then
            // shown and saved only for the right held.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        // The submit type is read first and then cleared on the form, so the form passed on to the
        // view no longer carries SAVE.
        userForm.setSubmitType("");
        
        if ("SAVE".equals(submitType)) {
            performSave(userForm, sp, request);
        }
        
        // Runs after a save too, so fields and old fields are reloaded from storage; after a
        // failed save the user's entries are replaced by the stored values while the failure
        // feedback stays.
        doFormInitialization(userForm, sp, request);
        return mapping.findForward("userdefaults");
        
    }
    
    /**
     * Audits the page view on every call, clears the form, then fills it in two stages:
     * SystemPreferences values, each copied into its old twin, and then sysdb values. Values for
     * both sections are loaded whatever rights the user holds; only the show flags depend on them.
     */
    private void doFormInitialization(UserDefaultsForm uf, SessionProperties sp, HttpServletRequest request) {
        
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
        
        // Initialize the form
        uf.resetForm();
        
        // Initialize the password fields
        uf.setShowPasswordFields(sp.getCueAAAInterface().isAuthorized("security.password"));
        uf.setShowPinFields(sp.getCueAAAInterface().isAuthorized("security.pin"));
        uf.setRadioPassword(SystemPreferences.getPasswordPolicy());
        // The old copies record what was loaded, so performSave can tell which settings the user
        // changed.
        uf.setOldRadioPassword(uf.getRadioPassword());
        uf.setRadioPIN(SystemPreferences.getPinPolicy());
        uf.setOldRadioPIN(uf.getRadioPIN());
        // The expiry checkboxes are stored as 1 for checked; any other stored value shows as
        // unchecked.
        uf.setPasswordEnableExpiry(SystemPreferences.getCheckboxPwd() == 1);
        uf.setPasswordOldEnableExpiry(uf.getPasswordEnableExpiry());
        uf.setPasswordExpiry(SystemPreferences.getPasswordExpiry());
        uf.setOldPasswordExpiry(uf.getPasswordExpiry());
        uf.setMinPasswordLength(SystemPreferences.getMinPasswordLength());
        uf.setOldMinPasswordLength(uf.getMinPasswordLength());
        uf.setPinEnableExpiry(SystemPreferences.getCheckboxPin() == 1);
        uf.setPinOldEnableExpiry(uf.getPinEnableExpiry());
        uf.setPinExpiry(SystemPreferences.getPinExpiry());
        uf.setOldPinExpiry(uf.getPinExpiry());
        uf.setMinPinLength(SystemPreferences.getMinPinLength());
        uf.setOldMinPinLength(uf.getMinPinLength());
        
        // A sysdbException stops loading at that read. Later fields keep the values from
        // resetForm, and the error is traced and shown as feedback.
        try {
            
            // Fill the parameters that come from sysdb.
            uf.setPasswordHistory(
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PASSNODE, "historyDepth"));
            
            uf.setPinHistory(
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PINNODE, "historyDepth"));
            
            // When lockout is enabled the lock method is the stored tempLock value, 0 permanent or
            // 1 temporary; otherwise it is METHOD_DISABLED. For example lockoutEnabled 1 with
            // tempLock 1 gives METHOD_TEMPORARY, and lockoutEnabled 0 gives -1 without reading
            // tempLock.
            final boolean passLockEnabled =
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PASSNODE, "lockoutEnabled") == 1;
            
            final boolean pinLockEnabled =
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PINNODE, "lockoutEnabled") == 1;
            
            // Set the radio button for the lock method.
            uf.setPasswordLockMethod(
                    passLockEnabled ?
                        CommonSysdbOperations.loadIntAttr(USER_DIR, PASSNODE, "tempLock") :
                        METHOD_DISABLED);
            uf.setPinLockMethod(
                    pinLockEnabled ?
                        CommonSysdbOperations.loadIntAttr(USER_DIR, PINNODE, "tempLock") :
                        METHOD_DISABLED);
            
            // Set the lock parameters.
            uf.setPasswordLockoutAt(
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PASSNODE, "lockoutAt"));
            uf.setPinLockoutAt(
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PINNODE, "lockoutAt"));
            
            uf.setPasswordLockoutDuration(
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PASSNODE, "lockoutDuration"));
            uf.setPinLockoutDuration(
                    CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PINNODE, "lockoutDuration"));
            
            // The temporary method reads maxFailures; permanent and disabled both read
            // maxPermFailures, so a disabled method still shows the permanent count.
            if (uf.getPasswordLockMethod() == METHOD_TEMPORARY) {
                    uf.setPasswordMaxAttempts(
                        CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PASSNODE, "maxFailures"));
            } else {
                    uf.setPasswordMaxAttempts(
                        CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PASSNODE, "maxPermFailures"));
            }
            
            if (uf.getPinLockMethod() == METHOD_TEMPORARY) {
                    uf.setPinMaxAttempts(
                        CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PINNODE, "maxFailures"));
            } else {
                    uf.setPinMaxAttempts(
                        CommonSysdbOperations.loadIntAttr(
                    USER_DIR, PINNODE, "maxPermFailures"));
            }
            
        } catch (sysdbException se) {
            Trace.log_str(Trace.user_ref, 1, T_READ, "Form not initialized properly. " +
                    se.getMessage());
            request.setAttribute("feedback", "Form not initialized properly. " +
                    se.getMessage());
        }
    }
    
    
    /**
     * Writes the password section and then the PIN section, each only if the user holds its right.
     * An AVMException or sysdbException ends the whole save at that write: settings already
     * written stay, later ones (the whole PIN section after a password failure) are not written,
     * and the feedback becomes the database failure message plus the exception text.
     */
    private void performSave(UserDefaultsForm uf, SessionProperties sp, HttpServletRequest request)
    {
        
        MessageResources mr = getResources();
        boolean ret = false;
        
        try
        {
            // Set parameters in sysdb.
            
            if (sp.getCueAAAInterface().isAuthorized("security.password")) {
                
                // Policy, expiry checkbox, expiry and minimum length are written and audited only
                // when they differ from the old values loaded with the page; policy 0 is audited
                // as Blank and any other value as Random.
                if (uf.getRadioPassword() != uf.getOldRadioPassword()) {
                    SystemPreferences.setPasswordPolicy(uf.getRadioPassword());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE + ": Password Policy: " +
                                              (uf.getRadioPassword() == 0 ? "Blank" : "Random"));
                }

                if (uf.getPasswordEnableExpiry() != uf.getPasswordOldEnableExpiry()) {
                    SystemPreferences.setCheckboxPwd(
                            uf.getPasswordEnableExpiry() ? 1 : 0);
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(),
                    		                  PAGE + ": Password Enable Expiry: " +
                                              uf.getPasswordEnableExpiry());
                }

                if (uf.getPasswordExpiry() != uf.getOldPasswordExpiry()) {
                    SystemPreferences.setPasswordExpiry(
                            uf.getPasswordExpiry());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE + ": Password Expiry: " +
                                              uf.getPasswordExpiry());
                }
                
                if (uf.getMinPasswordLength() != uf.getOldMinPasswordLength()) {
                    SystemPreferences.setMinPasswordLength(
                            uf.getMinPasswordLength());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE + ": Password Minimum Length: " +
                                              uf.getMinPasswordLength());
                }

                // No need to check these, but the rest of the password fields
                // should have been filled, and are valid.
                CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "historyDepth",
                        uf.getPasswordHistory());
                // The history depth just written is audited on every save, whether or not it
                // changed.
                GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                		                  PAGE + ": Password History: " +
                                          uf.getPasswordHistory());
                
                // Each method writes its own attributes and leaves the rest as stored: disabled
                // only sets lockoutEnabled 0, permanent sets tempLock 0 and maxPermFailures,
                // temporary sets tempLock 1 and its counters, and a method outside -1, 0 and 1
                // writes nothing. For example temporary with 5 attempts, lockout at 3 and duration
                // 30 writes lockoutEnabled 1, tempLock 1, maxFailures 5, lockoutAt 3 and
                // lockoutDuration 30.
                switch (uf.getPasswordLockMethod()) {
                    case METHOD_DISABLED :
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "lockoutEnabled", 0);
                    break;
                    
                    case METHOD_PERMANENT :
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "lockoutEnabled", 1);
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "tempLock", 0);
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "maxPermFailures", 
                                uf.getPasswordMaxAttempts());
                    break;
                    
                    case METHOD_TEMPORARY :
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "lockoutEnabled", 1);
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "tempLock", 1);
                        try {
                            // A failure here is ignored; the value is
                            // written again below.
                            CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "maxFailures", 
                                    uf.getPasswordMaxAttempts());
                        } catch (sysdbException se) {}
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "lockoutAt",
                                uf.getPasswordLockoutAt());
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "lockoutDuration",
                                uf.getPasswordLockoutDuration());
                        // This second maxFailures write is not guarded, so a failure here does
                        // abort the save.
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PASSNODE, "maxFailures",
                                uf.getPasswordMaxAttempts());
                    break;
                    
                    default :
                    break;
                }
                
					// One summary record is written whatever the method, listing every lock value
					// from the form, including those the switch did not store.
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                            PAGE + ": Password" +
							": Lockout Enabled: " + (uf.getPasswordLockMethod() != METHOD_DISABLED) +
							": Temporary Lock: " + (uf.getPasswordLockMethod() == METHOD_TEMPORARY) +
							": Maximum Failures: " + uf.getPasswordMaxAttempts() +
							": Lockout At: " + uf.getPasswordLockoutAt() +
							": Lockout Duration: " + uf.getPasswordLockoutDuration());
                
            }
            
            // The PIN section repeats the password steps against the PinPolicy node and the PIN
            // preferences, with the same change checks, switch and summary audit.
            if (sp.getCueAAAInterface().isAuthorized("security.pin")) {
                
                if (uf.getRadioPIN() != uf.getOldRadioPIN()) {
                    SystemPreferences.setPinPolicy(uf.getRadioPIN());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE + ": PIN Policy: " +
                                              (uf.getRadioPIN() == 0 ? "Blank" : "Random"));
                }

                if (uf.getPinEnableExpiry() != uf.getPinOldEnableExpiry()) {
                    SystemPreferences.setCheckboxPin(
                            uf.getPinEnableExpiry() ? 1 : 0);
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE + ": PIN Enable Expiry: " +
                    		                  uf.getPinEnableExpiry());
                }
                
                if (uf.getPinExpiry() != uf.getOldPinExpiry()) {
                    SystemPreferences.setPinExpiry(
                            uf.getPinExpiry());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE +": PIN Expiry: " +
                                              uf.getPinExpiry());
                }
                
                if (uf.getMinPinLength() != uf.getOldMinPinLength()) {
                    SystemPreferences.setMinPinLength(
                            uf.getMinPinLength());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                    		                  PAGE + ": PIN Minimum Length: " +
                                              uf.getMinPinLength());
                }
                
                
                // No need to check these, but the rest of the PIN fields
                // should have been filled, and are valid.
                CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "historyDepth",
                        uf.getPinHistory());
                GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": PIN History: " +
                        uf.getPinHistory());
                
                
                
                // As for passwords, the disabled method sets only lockoutEnabled 0 and keeps the
                // stored tempLock and counts.
                switch (uf.getPinLockMethod()) {
                    case METHOD_DISABLED :
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "lockoutEnabled", 0);
                    break;
                    
                    case METHOD_PERMANENT :
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "lockoutEnabled", 1);
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "tempLock", 0);
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "maxPermFailures",
                                uf.getPinMaxAttempts());
                    break;
                    
                    case METHOD_TEMPORARY :
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "lockoutEnabled", 1);
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "tempLock", 1);
                        try {
                            // A failure here is ignored; the value is
                            // written again below.
                            CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "maxFailures", 
                                    uf.getPinMaxAttempts());
                        } catch (sysdbException se) {}
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "lockoutAt",
                                uf.getPinLockoutAt());
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "lockoutDuration",
                                uf.getPinLockoutDuration());
                        // As for passwords, only this second maxFailures write can abort the save.
                        CommonSysdbOperations.saveIntAttr(USER_DIR, PINNODE, "maxFailures",
                                uf.getPinMaxAttempts());
                    break;
                    
                    default :
                    break;
                }
                
				GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
												PAGE + ": PIN" +
												": Lockout Enabled: " + (uf.getPinLockMethod() != METHOD_DISABLED) +
												": Temporary Lock: " + (uf.getPinLockMethod() == METHOD_TEMPORARY) +
												": Maximum Failures: " + uf.getPinMaxAttempts() +
												": Lockout At: " + uf.getPinLockoutAt() + 
												": Lockout Duration: " + uf.getPinLockoutDuration());
            }
            
            // Reached only when every write in the authorized sections succeeded.
            ret = true;
            
        } catch (AVMException ve) {
            // Both failure paths report the same way: feedback from the error.save.fail.db message
            // plus the exception text, and a failed-config audit record for the page.
            request.setAttribute("feedback", mr.getMessage("error.save.fail.db")+ " " +
                    ve.getMessage());
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, ve.getMessage());
        } catch (sysdbException se) {
            request.setAttribute("feedback", mr.getMessage("error.save.fail.db")+ " " +
                    se.getMessage());
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, se.getMessage());
        }
        
        // ret is true only when neither catch ran, so the success message never replaces a failure
        // message.
        if (ret) {
            request.setAttribute("feedback", mr.getMessage("operation.save.success"));
        }
    }    
}
