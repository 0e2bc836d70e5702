/*
 * Drives the edit page for one public distribution list. perform reads and clears the form's
 * submit type, then either reloads the list into the form (RECONFIGURE) or writes the form's
 * values back (SAVE); any other value simply redisplays the edit page. doFormInitialization looks
 * the list up by id, copies its id, extension and description into the form, stores the list
 * object on the form and sets the edit and save flags. performSaveDList then updates that stored
 * object, so a RECONFIGURE must have filled the same form before a SAVE. Editing is allowed to
 * holders of the public-list authorization or to the list's owner, and this is checked again when
 * saving.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class DListProfileAction extends Action {
    /**
     * Prefix for the audit entries this action writes; the operation name and list details are
     * appended to it.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Public > Edit";

	public ActionForward perform(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException {
		// Look up our datasource bean
		SessionProperties sp =
				(SessionProperties) request.getSession()
				.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		// Extract attributes we will need
		DListProfileForm editForm = (DListProfileForm) form;
		String submitType = editForm.getSubmitType();
		// The submit type is used up here, so a reused form that comes back without a new value
		// falls through to the plain editlist forward instead of repeating a save or reload.
		editForm.setSubmitType("");

		if (submitType.equals("SAVE")) {
			performSaveDList(editForm, sp, request);
		} else if (submitType.equals("RECONFIGURE")) {
			try {
    			// The audit entry is written before the lookup, so it is recorded even when the
    			// list turns out to be missing.
    			GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE
    					+ ": Edit: " + editForm.getId());
				doFormInitialization(editForm, request);
			} catch (AesopCollectionException ce) {
				// Reached when the id matches no list, or when the lookup reports an unsupported
				// operation; doFormInitialization turns both into this exception.
				Trace.log_str(
						Trace.dlist_ref,
						2,
						DListListAction.T_EMPTY,
						"AesopCollectionException: " + ce.getMessage());
                // These attributes tell the missingObject page to refresh the main window and
                // which list id could not be found.
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("missingdlist", "true");
                request.setAttribute("uniqueid", editForm.getId());
				return mapping.findForward("missingObject");
			}
		}
		// SAVE and any submit type other than RECONFIGURE end here; the outcome of a save reaches
		// the page only through the feedback request attribute.
		return mapping.findForward("editlist");
	}

	private void doFormInitialization(
			DListProfileForm editForm,
			HttpServletRequest request)
			throws AesopCollectionException {
		// Look up our datasource bean
		SessionProperties sp =
				(SessionProperties) request.getSession()
				.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

		try {
			// We need to fill the fields from DB
			Trace.log_str(
					Trace.dlist_ref,
					2,
					DListListAction.T_EMPTY,
					"Initializing form for public list "
							+ editForm.getId());
			
			// Get the array from DB
			ArrayList child = AesopCollectionHelper.getCollectionById(
					editForm.getId(),
					16,
					null,
					null,
					4);
			
			// Only the first element of the result is used; an empty result is reported as a list
			// that does not exist.
			if (child.size() == 0) {
				throw new AesopCollectionException(
						0, "Public List "+editForm.getId()+" does not exist");
			}
			
	        AesopList list = (AesopList) child.get(0);
			
			Trace.log_str(
					Trace.dlist_ref,
					2,
					DListListAction.T_EMPTY,
					"DB read successful");

			// Set the attributes from the DB values
			editForm.setName(list.getId());
			editForm.setNumber(list.getPrimaryExtension());
			editForm.setDescription(list.getDescription());
            // Kept so that a later SAVE can update this same object without a second lookup.
            editForm.setAesopEntity(list);
            
			// If user is not authorized for public lists and not the list's 
			// owner, then set to read only mode
            if (sp.getCueAAAInterface().isAuthorized("voicemail.lists.public")
                    || list.isOwner(sp.getCueAAAInterface().getLocalUser())) {
                editForm.setAllowEditName(true);
                editForm.setAllowEditNumber(true);
                editForm.setAllowEditDescription(true);
                editForm.setAllowSave(true);
			} else {
                editForm.setAllowEditName(false);
                editForm.setAllowEditNumber(false);
                editForm.setAllowEditDescription(false);
                editForm.setAllowSave(false);
			}
			// The everyone list keeps its name and description locked for every user, while the
			// number and save flags keep the values set above; an authorized user can therefore
			// still change its extension.
			if (editForm.getName().equalsIgnoreCase("everyone")) {
                editForm.setAllowEditName(false);
                editForm.setAllowEditDescription(false);
			}
            // The tabs depend on the list id: everyone gets only the profile tab, and every other
            // list also gets the owners and members tabs.
            editForm.setEditTabList((ArrayList)getPublicListProfileTabList(list.getId()));
			
		} catch (LoginException e) {
            // A LoginException is logged and not rethrown, so perform still forwards to the edit
            // page, which is made read-only.
            Trace.log_str(
                    Trace.dlist_ref,
                    4,
                    DListListAction.T_EMPTY, "Error: "+e.getMessage());
            editForm.setAllowEditName(false);
            editForm.setAllowEditNumber(false);
            editForm.setAllowEditDescription(false);
            editForm.setAllowSave(false);
		} catch (AesopUnsupportedOpException auoe) {
            // Rewrapped with the same error code, so perform's missingObject handling covers this
            // case too.
            throw new AesopCollectionException(
                    auoe.getErrorCode(), auoe.getMessage());
        }
	}

    /**
     * Builds the tab bar for the edit page; the owners and members links carry
     * submitType=RECONFIGURE so those pages reload their data when opened. A listName other than
     * exactly everyone, including null, gets all three tabs.
     */
    static ArrayList<TabButton> getPublicListProfileTabList(String listName) {
        ArrayList<TabButton> editTabList = new ArrayList<TabButton>();
        
        editTabList.add(new TabButton("user.profile", "/SA/DListProfile.do"));
        
        if (!"everyone".equals(listName)) {
            String recon = "?submitType=RECONFIGURE";
            editTabList.add(new TabButton("dlist.owners", "/SA/DListOwners.do"+recon));
            editTabList.add(new TabButton("dlist.members", "/SA/DListMembers.do"+recon));
        }
        return editTabList;
        
    }

	/**
	 * A save needs both the form's allowSave flag and this fresh check to pass. Any exception,
	 * LoginException included, is logged at level 4 and counts as not authorized.
	 */
	private boolean isSaveAuthorized(SessionProperties sp, AesopList list) {
		try {
			return sp.getCueAAAInterface().isAuthorized("voicemail.lists.public")
					|| list.isOwner(sp.getCueAAAInterface().getLocalUser());
		} catch (Exception e) {
			Trace.log_str(
					Trace.dlist_ref,
					4,
					DListListAction.T_EMPTY, "Error: "+e.getMessage());
			return false;
		}
	}

	private void performSaveDList(
			DListProfileForm editForm,
			SessionProperties sp,
			HttpServletRequest request) {
		// Get an instance of Resources bundle
		MessageResources messages = getResources();
		// Collects the message shown to the user; it stays empty when the save is skipped for lack
		// of permission.
		String feedback = "";

		AesopList list = (AesopList) editForm.getAesopEntity();
		
		// Holds the three editable values under the entity's attribute names, so an ordinary list
		// is updated with a single setAttributes call.
		HashMap<String, Object> attrmap = new HashMap<String, Object> (5); 
		
		// Collect the edited attributes of the list
		attrmap.put("id", editForm.getName());
		attrmap.put("primaryExtension", editForm.getNumber());
		attrmap.put("description", editForm.getDescription());
		
		Trace.log_str(
				Trace.dlist_ref,
				1,
				DListListAction.T_EMPTY,
				"Going to DB");
		try {
		    // If either check fails, nothing is written, audited or reported, and feedback ends up
		    // as an empty string.
		    if (editForm.getAllowSave() && isSaveAuthorized(sp, list)) {
		        
		        // Special case -- if list id is "everyone", the only change that
		        // should be made is its primary extension
		        if (list.getId().equalsIgnoreCase("everyone")) {
		            // For everyone only the number is applied, so a name or description edited on
		            // the form is dropped, although the audit line still records the form's
		            // values.
		            list.setPrimaryExtension(editForm.getNumber());
		        } else {
		            list.setAttributes(attrmap);
		        }
		        // The audit entry is written only after the update call returns without an
		        // exception.
		        GUIAccounting.auditConfig(sp.getCueAAAInterface(),
                        PAGE + ": Save: " + ": Name: " + editForm.getName()
                        + ": Number: " + editForm.getNumber() + ": Description:"
                        + editForm.getDescription());
			// Everything was successful
			Trace.log_str(
					Trace.dlist_ref,
					1,
					DListListAction.T_EMPTY,
					"Save successful");
			feedback +=
					messages.getMessage(
							"operation.save.success");
            // Asks the page to refresh the main window so the list overview shows the new values.
            request.setAttribute("refreshmainwindow", "true");
		    }

		} catch (AesopEntityException ce) {
			// The error code chooses the message: 23 gives the dlist.id.duplicate text, 22 gives
			// dlist.pri.extn.dup and 154 gives dlist.err.publist.range; any other code shows the
			// raw exception message.
			int ecode = ce.getErrorCode();
			GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE
					+ ": Save: " + ": Name: " + editForm.getName(),
					ce.getMessage());
			Trace.log_str(
					Trace.dlist_ref,
					1,
					DListListAction.T_EMPTY,
					"AesopEntityException: " + ecode + " " + ce.getMessage());
			if (ecode == 23) {
				feedback +=
						messages.getMessage(
								"dlist.id.duplicate");
			} else if (
					ecode == 22) {
				feedback +=
						messages.getMessage(
								"dlist.pri.extn.dup");
            } else if (
                    ecode == 154) {
                feedback +=
                        messages.getMessage(
                                "dlist.err.publist.range");
            } else {
				feedback +=
						"AesopCollectionException: " + ce.getMessage();
			}
		}
		// Always set, so the page receives an empty string rather than no attribute when nothing
		// was saved.
		request.setAttribute("feedback", feedback);
	}
}
