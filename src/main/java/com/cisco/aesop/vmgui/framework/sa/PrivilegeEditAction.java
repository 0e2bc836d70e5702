/*
 * Handles the edit-privilege page. "RECONFIGURE" looks up the privilege named by the form key and
 * loads its name, description, customizable flag and sorted operation names into the form. It also
 * keeps the Privilege object on the form. "SAVE" then writes the description and replaces the
 * operation set on that stored object, so a RECONFIGURE must come before a SAVE on the same form.
 * Outcomes reach the page through the "feedback" and "gotolist" request attributes, and the
 * operation list comes from PrivilegeAddAction.doCommonInitialization.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.exception.TruncateException;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.operation.InvalidOperationIDException;
import com.cisco.aesop.usermanagement2.operation.Operation;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.operation.OperationManager;
import com.cisco.aesop.usermanagement2.operation.UnknownOperationException;
import com.cisco.aesop.usermanagement2.privileges.InvalidPrivilegeIDException;
import com.cisco.aesop.usermanagement2.privileges.Privilege;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;
import com.cisco.aesop.usermanagement2.privileges.StaticPrivilegeException;
import com.cisco.aesop.usermanagement2.privileges.UnknownPrivilegeException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AesopPrivilege;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class PrivilegeEditAction extends Action
{
	/**
	 * Prefix for this action's audit entries; ": Edit: ", ": Save: " or ": Add operation: "
	 * follows it.
	 */
	private static String PAGE = "Configure > Privileges > Edit";
	/**
	 * Same guard and dispatch as the add action; in addition, RECONFIGURE is audited as an
	 * execution, with the key, before the form is loaded.
	 */
	public ActionForward perform( ActionMapping mapping, ActionForm form,
	                              HttpServletRequest request,
	                              HttpServletResponse response)
	throws IOException, ServletException
	{
		/* Extract attributes we shall reuse */
		HttpSession session = request.getSession();
		PrivilegeForm privForm = (PrivilegeForm)form;
		SessionProperties sessionObj  = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        // Read before the reset below, so the dispatch still sees the submitted value.
        final String action = privForm.getSubmitType();


		Trace.log_str(Trace.priv_ref, 1, 0, "Edit Privilege: " + action);


        // Non-superusers get 401 and a null forward, so no page is rendered.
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
		// Any other submit type, or null, just renders the page with the form as it was.
		if("SAVE".equals(action))
			performSave(privForm, sessionObj, request);
		else if("RECONFIGURE".equals(action))
        {
            // Logged before the lookup, so an attempt to open an unknown key is still recorded.
            GUIAccounting.auditExec(sessionObj.getCueAAAInterface(),
                                    PAGE + ": Edit: " +
                                            privForm.getKey());
            doFormInitialization(privForm, request);
        }

		return mapping.findForward("jsp");
	}


	/**
	 * Starts from a profile holding only the key, an empty description and false; the form keeps
	 * that profile if the lookup fails, while privilege and rowsCheck keep their earlier values.
	 */
	private void doFormInitialization(PrivilegeForm privForm, HttpServletRequest request)
	{
		Trace.log_str(Trace.priv_ref, 1, 0, "Initializing Form");
		PrivilegeManager pm =
		    FndnPrivilegeFactory.getInstance().getPrivilegeManager();
		MessageResources messages = getResources();
		String errType = null;
		AesopPrivilege aesopPrivilege=new AesopPrivilege(privForm.getKey(),"",false);

		try {
			Privilege sfprivilege = pm.lookupPrivilege(privForm.getKey());
			OperationList oplist = sfprivilege.getOperations();
			// The array length is taken from the list size, and the loop below fills it in sorted
			// order, so the checked names come out sorted.
			String[] rows = new String[oplist.size()];

			Iterator iterat = oplist.sortedIterator();

			int cnt = 0;
	   		while (iterat.hasNext())
			{
				Operation operation = (Operation)iterat.next();
				String name = operation.name();
				// These names become rowsCheck, which performSave later passes to lookupOperation,
				// so an unchanged save looks up the same operations by name.
				rows[cnt++] = name;

			}

			// The profile is rebuilt only after the lookup and the loop have succeeded.
			aesopPrivilege=new AesopPrivilege(sfprivilege.name(),sfprivilege.getDescription(),sfprivilege.isCustomizable());
			// Kept on the form so that a later SAVE edits this same object.
			privForm.setPrivilege(sfprivilege);
			privForm.setRowsCheck(rows);

		}
		catch(UnknownPrivilegeException ex)
		{
			Trace.log_str(Trace.priv_ref, 1, 0, "UnknownPrivilegeException: " + ex.getMessage());
			// An unknown key and an invalid key show the same message, and both set "gotolist" as
			// a finished action does.
			errType = "InvalidPrivilegeID";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
			request.setAttribute("gotolist", "true");
		}
        catch(InvalidPrivilegeIDException ex)
		{
			Trace.log_str(Trace.priv_ref, 1, 0, "InvalidPrivilegeIDException: " + ex.getMessage());
			errType = "InvalidPrivilegeID";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
			request.setAttribute("gotolist", "true");
		}
		// Runs on both paths, so the operation list is always refreshed.
		privForm.setProfile(aesopPrivilege);
		PrivilegeAddAction.doCommonInitialization(privForm);
	}


	/**
	 * Requires privForm.getPrivilege() to hold the object loaded by RECONFIGURE. Changes are
	 * applied in order, description first and then operations, and nothing is undone if a later
	 * step fails. Only a full run sets the success message.
	 */
	private void performSave(PrivilegeForm privForm,
	                             SessionProperties sessionObj,
	                             HttpServletRequest request)
	{
		FndnPrivilegeFactory.getInstance().getPrivilegeManager();
		OperationManager om =
		    FndnOperationFactory.getInstance().getOperationManager();
		MessageResources messages = getResources();

		String errType = null;
		Privilege priv = privForm.getPrivilege();

		try
		{
            // Audited before the write, so a failed save leaves both this entry and an
            // auditConfigFail entry.
            GUIAccounting.auditConfig(sessionObj.getCueAAAInterface(),
                                      PAGE + ": Save: " +
                                              privForm.getProfile().getName() +
                                              ": Description: " + privForm.getProfile().getDescription());
			priv.setDescription(privForm.getProfile().getDescription());

			// The operation set is replaced, not merged. Operations unchecked on the page are
			// dropped. Every checked id is looked up first, so a failing id leaves the stored
			// operations as they were.
			for(int i = 0; i < privForm.getRowsCheck().length; i++)
				om.lookupOperation(privForm.getRowsCheck()[i]);
			priv.removeAllOperations();
			for(int i = 0; i < privForm.getRowsCheck().length; i++)
			{
				// Every id is looked up a second time here. For example, checking "x" and "y"
				// validates both, clears the set, then adds and audits "x" and then "y".
				priv.addOperation(om.lookupOperation(privForm.getRowsCheck()[i]));
	            GUIAccounting.auditConfig(sessionObj.getCueAAAInterface(),
	                                      PAGE + ": Add operation: " +
	                                              privForm.getProfile().getName() + ": " +
	                                              privForm.getRowsCheck()[i]);
			}

			// Success uses the key "operation.save.success", not a "privileges." key.
			request.setAttribute("feedback", messages.getMessage("operation.save.success"));
        }
        catch(TruncateException ex)
		{
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Save: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "TruncateException: " + ex.getMessage());
			// Unlike the add action, a truncated value here is reported as a description error.
			errType = "description";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
		}
        catch(AttributeStoreException ex)
        {
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Save: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "AttributeStoreException: " + ex.getMessage());
			errType = "description";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
        }
        catch(UnknownOperationException ex)
		{
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Save: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "UnknownOperationException: " + ex.getMessage());
			errType = "UnknownOperation";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
		}
        catch(InvalidOperationIDException ex)
		{
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Save: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "InvalidOperationIDException: " + ex.getMessage());
			errType = "InvalidOperationID";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
		}
		catch (StaticPrivilegeException ex)
		{
			GUIAccounting.auditConfigFail(sessionObj.getCueAAAInterface(),
                                            PAGE + ": Save: " +
                                                    privForm.getProfile().getName(),
                                            ex.getMessage());
			Trace.log_str(Trace.priv_ref, 1, 0, "StaticPrivilegeException: " + ex.getMessage());
			// A static privilege is also reported with the description message, not a message of
			// its own.
			errType = "description";
			request.setAttribute("feedback", messages.getMessage("privileges.error." + errType));
		}
	}
}
