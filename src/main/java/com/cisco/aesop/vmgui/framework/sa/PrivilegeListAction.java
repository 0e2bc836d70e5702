/*
 * Handles the privilege list page. "RECONFIGURE" audits the visit and fills the form; "DELETE"
 * first removes each checked privilege from the store and then refills the form. populateForm
 * loads every privilege as the row list and shows the add button only while the count is below the
 * store's limit. The action shares the superuser guard and the "feedback" message pattern of the
 * add and edit actions.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.limits.LimitException;
import com.cisco.aesop.usermanagement2.limits.PrivilegeLimits;
import com.cisco.aesop.usermanagement2.privileges.DeletePrivilegeException;
import com.cisco.aesop.usermanagement2.privileges.InvalidPrivilegeIDException;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;
import com.cisco.aesop.usermanagement2.privileges.UnknownPrivilegeException;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStoreInternalError;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AesopPrivilege;
import com.cisco.aesop.vmgui.core.PrivilegeUtil;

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

public class PrivilegeListAction extends Action
{
	/**
	 * Audit prefix; delete entries add ": Delete: " and the name.
	 */
	private static String PAGE = "Configure > Privileges";
	/**
	 * Returns null after 401 for non-superusers; any other submit type renders the page with the
	 * form unchanged.
	 */
	public ActionForward perform( ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
		HttpSession session = request.getSession();
		PrivilegeForm privForm = (PrivilegeForm)form;

		SessionProperties sessionObj  = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		final String action = privForm.getSubmitType();

		if(!sessionObj.getCueAAAInterface().isSuperuser())
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                               "Not Authorized");
            return null;
        }

		// Cleared after the guard and before dispatch, as in the add and edit actions.
		privForm.setSubmitType("");

		if("RECONFIGURE".equals(action)) {
			GUIAccounting.auditExec(sessionObj.getCueAAAInterface(),
                                    PAGE);
			populateForm(privForm);
		}
		else if("DELETE".equals(action)) {
			performDelete(privForm, sessionObj, request);
			// The form is refilled after deleting, so the rows shown come from the store again.
			populateForm(privForm);
		}

		return mapping.findForward("jsp");
	}


	private void populateForm(PrivilegeForm privForm)
	{
		Trace.log_str(Trace.priv_ref, 1, 0, "Initializing form");


		// The rows are AesopPrivilege objects, which performDelete casts when matching names.
		privForm.setSelectedRows(PrivilegeUtil.getAllPrivileges());


		try {
			PrivilegeLimits pl =
			    FndnPrivilegeFactory.getInstance().getPrivilegeLimits();
			// The button shows only while the count is below the limit; with 10 rows and a maximum
			// of 10 it is hidden.
			privForm.setShowAddButton(privForm.getSelectedRows().size() <pl.getMaximumPrivileges());
		}
		catch(LimitException ex)
		{
			// If the limit cannot be read, the button is hidden rather than shown.
			privForm.setShowAddButton(false);
		}
	}

	/**
	 * Each checked name is tried on its own, so one failure does not stop the rest. Each failure
	 * is audited and traced, but each also overwrites "feedback", so only the last failure's
	 * message is shown.
	 */
	private void performDelete(PrivilegeForm privForm,
	                               SessionProperties sessionObj,
	                               HttpServletRequest request)
	{
		PrivilegeManager pm = FndnPrivilegeFactory.getInstance().getPrivilegeManager();
		MessageResources messages = getResources();

		// Remove deleted entries from the displayed list
    	ArrayList list = privForm.getSelectedRows();

		   /*
		    * ASSERTION:
		    * List<AesopPrivilege> list can ONLY contain AesopPrivilege objects
		    */
    	Trace.log_str(Trace.priv_ref, 1, 0, "Deleting privileges");

    	for(int i = 0; i < privForm.getRowsCheck().length; i++)
		{
			// rowsCheck holds privilege names here, each one both looked up and matched against
			// the row names.
			String username = privForm.getRowsCheck()[i];
			String errType = null;
			String errMsg = null;

			// delete object from usermanager if allowed
			try
			{
				// Both the lookup and the delete can throw; the caught exceptions cover an unknown
				// or invalid name, a refused delete and a store error.
				pm.deletePrivilege(pm.lookupPrivilege(username));
				GUIAccounting.auditConfig(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Delete: " +
                                                    username);

				// find object in list and delete it
				for(int j = 0; j < list.size(); j++)
				{
					// Removes only the first matching row, and only after the store delete
					// has succeeded.
					if(((AesopPrivilege)list.get(j)).getName().equals(username))
					{
						// Only the first row with that name is removed, and only after the store
						// delete has succeeded.
						list.remove(j);
						break;  // break out of inner loop
					}
				}
			}
			catch(UnknownPrivilegeException ex)
			{
				errType = "InvalidPrivilegeID";
				errMsg = ex.getMessage();
			}
			catch (DeletePrivilegeException ex) {
				errType = "DeletePrivilege";
				errMsg = ex.getMessage();
            }
            catch (InvalidPrivilegeIDException ex) {
                errType = "InvalidPrivilegeID";
				errMsg = ex.getMessage();
            }
            catch (PrivilegeStoreInternalError ex) {
                errType = "Unknown";
				errMsg = ex.getMessage();
            }
			if (errType != null) {
				GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                                PAGE + ": Delete: " +
                                                        username,
                                                errMsg);
				// errType is joined to "Exception", so a refused delete is traced as
				// "DeletePrivilegeException: " and the message.
				Trace.log_str(Trace.priv_ref, 1, 0, errType + "Exception: " + errMsg);
				// The key is built from errType, for example "privileges.error.DeletePrivilege".
				request.setAttribute("feedback", messages.getMessage("privileges." + "error." + errType));
			}
		}


	}
}
