/*
 * Handles the add-privilege page. perform rejects users who are not superusers, clears the submit
 * type, and then either creates a privilege ("ADD") or resets the form for a new entry
 * ("RECONFIGURE"). performAdd creates the privilege with the privilege manager, sets its
 * description, attaches each checked operation found by the operation manager, and audits each
 * step. The request attributes "gotolist" and "feedback" tell the page whether the add worked.
 * doCommonInitialization loads the full operation list, and the edit action calls it too.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.exception.TruncateException;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.operation.InvalidOperationIDException;
import com.cisco.aesop.usermanagement2.operation.OperationManager;
import com.cisco.aesop.usermanagement2.operation.UnknownOperationException;
import com.cisco.aesop.usermanagement2.privileges.DuplicatePrivilegeException;
import com.cisco.aesop.usermanagement2.privileges.InvalidPrivilegeIDException;
import com.cisco.aesop.usermanagement2.privileges.Privilege;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeLimitExceeded;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;
import com.cisco.aesop.usermanagement2.privileges.StaticPrivilegeException;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStoreInternalError;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AesopPrivilege;
import com.cisco.aesop.vmgui.core.PrivilegeUtil;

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

public class PrivilegeAddAction extends Action
{
	/**
	 * Prefix for every audit entry from this action; the entry then adds ": Add: " or ": Add
	 * operation: " and the privilege name.
	 */
	private static String PAGE = "Configure > Privileges > Add";
	/**
	 * Returns null after sending 401 so no page is rendered; otherwise returns the "jsp" forward
	 * for every submit type, including unknown ones, which change nothing but the cleared submit
	 * type.
	 */
	public ActionForward perform( ActionMapping mapping, ActionForm form,
	                              HttpServletRequest request,
	                              HttpServletResponse response)
	throws IOException, ServletException
	{
		/* Extract attributes we shall reuse */
		HttpSession session = request.getSession();
		PrivilegeForm privForm = (PrivilegeForm)form;
		// The session must already hold SessionProperties under this key, because the superuser
		// check below uses it without a null check.
		SessionProperties sessionObj  = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        // Read before the reset below, so the dispatch still sees the submitted value.
        final String action = privForm.getSubmitType();


		Trace.log_str(Trace.priv_ref, 1, 0, "Add Privilege: " + action);


        // Checked before the form is touched, so a rejected request leaves the submit type as
        // submitted.
        if(!sessionObj.getCueAAAInterface().isSuperuser())
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                               "Not Authorized");
            return null;
        }

		/*
		 * Do whatever the action demands
		 */
		/* reset submitType field so that future pages are not affected */
		privForm.setSubmitType("");
		// Comparing from the literal means a null submit type matches neither branch instead of
		// throwing.
		if("ADD".equals(action))
			performAdd(privForm, sessionObj, request);
		else if("RECONFIGURE".equals(action))
			doFormInitialization(privForm);

		// Success and failure share this forward; only the request attributes set by performAdd
		// tell them apart.
		return mapping.findForward("jsp");
	}


	/**
	 * Blank form for a new privilege: empty name and description, and true in the place where the
	 * edit action passes isCustomizable().
	 */
	private void doFormInitialization(PrivilegeForm privForm)
	{
		Trace.log_str(Trace.priv_ref, 1, 0, "Initializing Form");

		AesopPrivilege aesopPrivilege=new AesopPrivilege("","",true);
		privForm.setProfile(aesopPrivilege);

		// An empty array, not null, so a later ADD with nothing checked runs its operation loop
		// zero times.
		privForm.setRowsCheck(new String[0]);

		doCommonInitialization(privForm);
	}



	/**
	 * Protected and static so PrivilegeEditAction can reuse it; it reloads the full operation list
	 * on every call.
	 */
	protected static void doCommonInitialization(PrivilegeForm privForm)
    {
        privForm.setAllOperations(PrivilegeUtil.getAllOperations());
    }



	/**
	 * Creates the privilege, sets its description, then adds each checked operation, auditing
	 * every step. The first exception stops the sequence and removes a privilege it created, so
	 * the add can be tried again. Any exception leaves "gotolist" unset, so the page stays on the
	 * add form and shows the error.
	 */
	private void performAdd(PrivilegeForm privForm,
	                               SessionProperties sessionObj,
	                               HttpServletRequest request)
	{
		final PrivilegeManager pm =
		    FndnPrivilegeFactory.getInstance().getPrivilegeManager();
		final OperationManager om =
		    FndnOperationFactory.getInstance().getOperationManager();
		MessageResources messages = getResources();
		String errType = null;
		Privilege newPriv = null;

		try
        {
			// If creation throws, newPriv stays null, so the rollback at the end has nothing to
			// delete.
			newPriv = pm.createPrivilege(privForm.getProfile().getName());
			// Audited right after creation, so this entry exists even when a later step fails and
			// the privilege is deleted again.
			GUIAccounting.auditConfig(sessionObj.getCueAAAInterface(),
                                        PAGE + ": Add: " +
                                                privForm.getProfile().getName() +
                                                ": Description: " + privForm.getProfile().getDescription());

			newPriv.setDescription(privForm.getProfile().getDescription());

			// Each checked id is looked up and added before its audit entry. For example, with ids
			// "a" and "b", an unknown "b" throws after "a" was added and audited; the catch then
			// runs and the new privilege is deleted.
			for(int i = 0; i < privForm.getRowsCheck().length; i++)
			{
				newPriv.addOperation(om.lookupOperation(privForm.getRowsCheck()[i]));
				GUIAccounting.auditConfig(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add operation: " +
                                                    privForm.getProfile().getName() + ": " +
                                                    privForm.getRowsCheck()[i]);
			}
			// Reached only when creation, description and every operation succeeded.
			request.setAttribute("gotolist", "true");
        }
        catch(TruncateException ex)
		{
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "TruncateException: " + ex.getMessage());
			// A truncated value is reported here with the generic "Unknown" message, while the
			// edit action reports it as "description".
			errType = "Unknown";
		}
        catch(InvalidPrivilegeIDException ex)
		{
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "InvalidPrivilegeIDException: " + ex.getMessage());
			errType = "InvalidPrivilegeID";
		}
        catch (DuplicatePrivilegeException ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "DuplicatePrivilegeException: " + ex.getMessage());
			errType = "DuplicatePrivilege";
        }
        catch (PrivilegeLimitExceeded ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "PrivilegeLimitExceeded: " + ex.getMessage());
			errType = "PrivilegeLimit";
        }
        catch (PrivilegeStoreInternalError ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "PrivilegeStoreInternalError: " + ex.getMessage());
			errType = "Unknown";
        }
        catch (AttributeStoreException ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "AttributeStoreException: " + ex.getMessage());
			// A failure while storing attributes is reported as a description error, because
			// setDescription is the step here that writes one.
			errType = "description";
        }
        catch (UnknownOperationException ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "UnknownOperationException: " + ex.getMessage());
			errType = "UnknownOperation";
        }
        catch (InvalidOperationIDException ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "InvalidOperationIDException: " + ex.getMessage());
			errType = "InvalidOperationID";
        }
        catch (StaticPrivilegeException ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Add: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "StaticPrivilegeException: " + ex.getMessage());
			errType = "Unknown";
        }

		// A set errType means a catch ran; a non-null newPriv means the store already holds the
		// privilege, so it is removed to allow another attempt under the same name.
		if(errType != null && newPriv != null)
			pm.deletePrivilege(newPriv);

		// The message key is built from errType, so a DuplicatePrivilegeException shows
		// "privileges.error.DuplicatePrivilege".
		if(errType != null)
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
	}
}
