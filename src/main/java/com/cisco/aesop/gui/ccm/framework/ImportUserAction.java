package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.gui.ccm.AXLQueryManipulator;
import com.cisco.aesop.gui.ccm.CCMUser;
import com.cisco.aesop.gui.ccm.CCMUserPuller;
import com.cisco.aesop.gui.ccm.ImportCCMUserAgent;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.core.AVMDirectory;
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

/**
 * Perform the import CCM users from Call Agent
 * 
 */
public class ImportUserAction extends Action {

    /** The name of the first step in the wizard. */
    private static String step1 = "ImportUser";

    /** The name of the second step in the wizard. */
    private static String step2 = "users";

    /**
     * Perform the requested action.
     * 
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return The forward to which control should be transferred or null if
     *         the response has been completed.
     * @throws IOException For errors.
     * @throws ServletException For errors.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // The resources are used only to build the import agent when the wizard finishes.
        MessageResources resources = getResources();
        
        // Get request and servlet context stuff
        HttpSession session = request.getSession();
        ImportUserForm importUserForm = (ImportUserForm)form;
        
        SessionProperties sessionProps = (SessionProperties)
            session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        
        // Access to the CCM Puller
        new CCMUserPuller();

        // Get the wizard action and reset it.
        String wizAction = importUserForm.getWizAction();
        // The wizard action is cleared before the authorization check, so it is used up even by a
        // rejected request and is not replayed.
        importUserForm.setWizAction(null);
        
        // See if the user is authorized
        if (!sessionProps.getCueAAAInterface().isAuthorized("user.configuration") ||
            (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_CCM)) {
            // The user needs "user.configuration" and the application mode must be 3. A null
            // return means the error response is already complete.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                               "Not Authorized");
            return null;
        }
        
        // See if this is a sort request
        String sortColType = request.getParameter ("gui_sort_column");

		// Perform the feedback or back.
		String backFB = request.getParameter("pageType");

		// Sort requests only re-render the current page and ignore the wizard action. Without
		// pageType they return to the users page. With any pageType they return to the finish
		// page.
		if (sortColType != null && !sortColType.equals("")) {
			setPagePermissions(importUserForm, request);
			
			// Return to the selected users page
			if (backFB == null) {
				return mapping.findForward(step2);
			}

			// Return to the finish
			return mapping.findForward("finish");
		}
        
        // Check to see where we are in the import wizard.
        if (wizAction != null) {
            // Check if we are moving to the next step.
            if (wizAction.equalsIgnoreCase("next")) {
                // Test Connection
                try {
					// The connection test uses the credentials held on the form, which the initial
					// request fills from the stored Call Agent settings. Only an IOException sends
					// the user back to step one with the alert key.
					AXLQueryManipulator 	theQueryMgr = new AXLQueryManipulator (importUserForm.getCcmIP(), importUserForm.getUsername(),
							importUserForm.getPassword(), false);
					
					theQueryMgr.checkConnection();
                    return mapping.findForward(step2);
                }
                catch (IOException e) {
                    request.setAttribute("errorKey", "SRST_ALERT_CONNECTION");
                    return mapping.findForward(step1);
                }
            } else if (wizAction.equalsIgnoreCase("back") ||
            		wizAction.equalsIgnoreCase("jump")) {             
                // Clear the users
                importUserForm.setSelectedUsers(new ArrayList<CCMUser>());
                // Going back or jumping discards every selected user.
                return mapping.findForward(step1);
            } else if (wizAction.equalsIgnoreCase("addtoaesop")) {
                // Save the selected users
                saveSelectedUsersinBean(importUserForm, request);
                // The search form must already be in the session before users can be added.
                setPagePermissions(importUserForm, request);
				return mapping.findForward("users");
            } else if (wizAction.equalsIgnoreCase("remove")) {
                // Remove the selected users from the list
                removeSelectedUsersFromBean(importUserForm);
                // Removal matches entries by username against the checked boxes.
                setPagePermissions(importUserForm, request);
                return mapping.findForward("users");                
            } else if (wizAction.equalsIgnoreCase("finish")) {
                // Set the primary extensions
                setPrimaryExtensions(request, importUserForm);
                
            	// Add the users to SysDB
                ArrayList status = new ArrayList();
                ArrayList userStatus = new ArrayList();
                // The agent fills both lists. status is always stored in the session, while
                // userStatus is stored only when the agent added something to it.
                ImportCCMUserAgent	importAgent = new ImportCCMUserAgent (request, resources, status, userStatus);

                // Add it
                importAgent.addUsersToSysdb (importUserForm.getSelectedUsers(), importUserForm.getMailboxsCheck(), 
                		importUserForm.getAdminCheck());

                // Set the file status and return
                session.setAttribute("InitWizardStatus", status);
                // Check whether user status attribute is set or not
                if (userStatus.size() > 0) {   
                    session.setAttribute ("InitWizardUserStatus", userStatus);
                    // Check whether the password policy is enabled or not
                    if (SystemPreferences.getPasswordPolicy() == 1) {
                        session.setAttribute ("InitWizardUserStatusShowPassword", "true");
                    } 
                    // Check whether the PIN policy is enabled or not
                    if (SystemPreferences.getPinPolicy() == 1) {
                        session.setAttribute ("InitWizardUserStatusShowPin", "true");
                    }
                }                
                return mapping.findForward("finish");
            }
        }        

        // Initial
        importUserForm.changeToDefault();
        // This path is reached on the first visit and for any unrecognized wizard action. It
        // clears all selections and reloads the stored Call Agent credentials.
        saveCallAgentInfoinBean (importUserForm);
        setPagePermissions(importUserForm, request);
        return mapping.findForward(step1);
    }
    
    /**
     * Set the correct permissions on the page.
     * 
     * @param importUserForm The form bean for the page.
     * @param request The HTTP request.
     */
    private void setPagePermissions(ImportUserForm importUserForm,
                                    HttpServletRequest request) {
    	AVMDirectory dbconn;
        dbconn = (AVMDirectory)request.getSession().getAttribute ("DBConn");
        
        // Show the add button once any user is selected.
        if (importUserForm.getSelectedUsersLen() > 0) {
        	// The attribute is set only when at least one user is selected. An empty selection
        	// leaves it absent.
        	request.setAttribute("displayaddbutton", "true");
        }
    }    
    
    /**
     * Save the Call Agent information in the bean so it can be used later by the Puller.
     * 
     * @param importUserForm The form bean for the page.
     */
    public void saveCallAgentInfoinBean (ImportUserForm importUserForm) {
    	// These credentials come from the stored Call Agent settings and are later used by the
    	// "next" step's connection test.
    	importUserForm.setCcmIP(SystemPreferences.getCAHostname());
    	importUserForm.setUsername(SystemPreferences.getCAUsername());
    	importUserForm.setPassword(SystemPreferences.getCAPassword());
    }
    
    /**
     * Save the selected users in the bean.
     * 
     * @param importUserForm The form bean for the page.
     * @param request The HTTP request.
     */
    public void saveSelectedUsersinBean (ImportUserForm importUserForm, HttpServletRequest request) {
    	int	i, x;

    	// The session must hold a SearchCCMUserForm under "SearchCCMUserFB" before this is called.
    	SearchCCMUserForm scuf = (SearchCCMUserForm)request.getSession().getAttribute ("SearchCCMUserFB");
    	ArrayList<CCMUser> allUsers = scuf.getUsers();
    	ArrayList<CCMUser> selUsers = importUserForm.getSelectedUsers();

    	// Get the selected values
    	for (i = 0; i < selUsers.size(); i++) {
    		CCMUser thisUser = selUsers.get (i);
    		// Found users that are already selected, matched by username, are dropped before
    		// appending, so no username appears twice. Decrementing x rechecks the index that the
    		// removal shifted. For example, selected [a,b] and found [b,c] give [a,b,c].
    		for (x = 0; x < allUsers.size(); x++) {
    			CCMUser thisUser2 = allUsers.get (x);    			
    			if (thisUser.getUsername().equals(thisUser2.getUsername())) {
    				allUsers.remove (x);
    				x--;
    			}
    		}
    	}
    	selUsers.addAll (allUsers);
    	
    	// Re-size after this add
    	String[]	selectedUsernames = new String[selUsers.size()];
    	
    	// Now copy the results in the check box array - we only need the username
    	for (i = 0; i < selectedUsernames.length; i++) {
    		// Every selected username is copied into usersCheck, so all selected users show as
    		// checked.
    		CCMUser thisUser = selUsers.get (i);
    		selectedUsernames[i] = thisUser.getUsername();
    	}
    	
    	// Set the check boxes
		importUserForm.setUsersCheck(selectedUsernames);
    }
    
    /**
     * Remove the selected users from the bean.
     * 
     * @param importUserForm The form bean for the page.
     */
    public void removeSelectedUsersFromBean (ImportUserForm importUserForm) {
    	int	x, i;
    	
    	String[]	theRemove = importUserForm.getUsersCheck();    	
    	ArrayList<CCMUser> selUsers = importUserForm.getSelectedUsers();

    	// Find the matches.
    	for (x = 0; x < theRemove.length; x++) {
    		// Decrementing i after a removal keeps the next entry from being skipped, so every
    		// entry with that username is removed.
    		for (i = 0; i < selUsers.size(); i++) {
        		if (theRemove[x].equals(selUsers.get(i).getUsername())) {
        			selUsers.remove (i);
        			i--;
        		}
        	}
    	}
    	
    	// Set the check boxes to blank
    	importUserForm.setUsersCheck(new String[0]);
    }    
    
    /**
     * Set the primary extension in each selected user.
     * 
     * @param request The HTTP request.
     * @param importUserForm The form bean for the page.
     */
    public void setPrimaryExtensions (HttpServletRequest request, ImportUserForm importUserForm) {
    	String	val;
    	
    	ArrayList<CCMUser> selUsers = importUserForm.getSelectedUsers();

    	// Loop through and set the new value
    	for (int i = 0; i < selUsers.size(); i++) {
    		CCMUser	currentUser = selUsers.get (i);
    		
    		// Get the value form the caller
    		if ((val = request.getParameter ("pe" + currentUser.getUsername())) != null) {
    			if (val.equals("none")) {
    				currentUser.setPrimaryExtension ("");
    			}
    			else {
    				currentUser.setPrimaryExtension (val);
    			}
    		}
    	}
    }
}
