/*
 * Serves the subscriber management list, open only to sessions with the user.notification right.
 * The submit type is captured, then cleared on the form, and it chooses the action. ENABLE and
 * DISABLE change notification for the checked subscribers and fall through to a full reload of the
 * list. FIND opens the search page, DOFIND shows a filtered list, and any other value lists all
 * subscribers. Failures are reported through the request's "feedback" attribute.
 */
package com.cisco.aesop.gui.notification.action;

import com.cisco.aesop.gui.notification.NotificationManager;
import com.cisco.aesop.gui.notification.NotificationUserObject;
import com.cisco.aesop.gui.notification.Trace;
import com.cisco.aesop.gui.notification.formbean.NotificationManagementUserListForm;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;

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

public class NotificationManagementUserListAction extends Action
{

	private static String PAGE = "Voice Mail > Message Notification > Subscriber Management";		

	/**
	 * Lists subscribers and enables or disables their message notification.
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
		throws IOException, ServletException
	{
		// Extract attributes and parameters we will need
		HttpSession session = request.getSession();
		NotificationManagementUserListForm _form = (NotificationManagementUserListForm) form;

		//SessionProperties object
		SessionProperties sessProps = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

		// Remember the current submit type
		String currentSubmitType = _form.getSubmitType();

		if( !sessProps.getCueAAAInterface().isAuthorized("user.notification") )
		{
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");

			return null;
		}
		// The value was captured above, so clearing it here only affects what the rendered form
		// carries.
		_form.setSubmitType("");

		// After ENABLE or DISABLE control falls through to the audit and full reload below; FIND
		// and DOFIND return early and skip them.
		if (currentSubmitType.equals("ENABLE"))
		{
			performEnable(_form, sessProps, request, true);
		}
		else 
		if (currentSubmitType.equals("DISABLE"))
		{
			performEnable(_form, sessProps, request, false);
		}
		else 
		if (currentSubmitType.equals("FIND")) 
		{
			// Clears the filter so the find page opens empty.
			_form.setFilterString1("");
			return mapping.findForward("notifUserFind");
		}
		else 
		if(currentSubmitType.equals("DOFIND"))
		{
			performFind(_form, sessProps, request);
			return mapping.findForward("notifMgmtUserList");
		}

		// populate the form
		GUIAccounting.auditExec( sessProps.getCueAAAInterface(), PAGE );

		doFormInitialization(_form, request);

		return mapping.findForward("notifMgmtUserList");
	}


    private void doFormInitialization(NotificationManagementUserListForm _form, HttpServletRequest request) 
	{

		_form.setSubmitType("");
		_form.setFilterString1("");

		NotificationManager nm = NotificationManager.getInstance();

		ArrayList list = new ArrayList();

		if( nm.getNotifEnable() )
			_form.setSystemNotifEnabled(1);
		else
			_form.setSystemNotifEnabled(0);


		// If the manager fails, the empty list set above is shown along with a generic error.
		try
		{
			list = nm.getUserList();
		}
		catch( AVMException ae )
		{
			Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY, "getList Error" + ae.getMessage());
			request.setAttribute("feedback", getResources().getMessage("ui.unknown.error") + ".\\n");
		}

		_form.setSelectedRows(list);

	}

    private void performFind(NotificationManagementUserListForm _form, SessionProperties sessProps, HttpServletRequest request) 
	{

		ArrayList list = new ArrayList();
		NotificationManager nm = NotificationManager.getInstance();

		try 
		{
			GUIAccounting.auditExec(sessProps.getCueAAAInterface(), PAGE + ": Filter: " + _form.getFilterString1());
			// The filter is audited before the search and cleared afterwards, so the next page
			// starts without it.
			list = nm.getUserList(_form.getFilterString1());
		} 
		catch (AVMException ae) 
		{
			Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY, "getList Error" + ae.getMessage());
			request.setAttribute("feedback", getResources().getMessage("ui.unknown.error") + ".\\n");
		}

		_form.setSelectedRows(list);
		_form.setSubmitType("");
		_form.setFilterString1("");
	}

	/**
	 * Changes each checked subscriber in turn; a failure for one appends an error and the loop
	 * goes on with the rest.
	 */
	private void performEnable(NotificationManagementUserListForm _form, SessionProperties sessProps, HttpServletRequest request, boolean enable)
	{

		MessageResources resources = getResources(); 

		String userIds[] = _form.getRowsCheck();

		String errorMsg = "";

		// Save the original selection list to update it

		ArrayList selectedRows = _form.getSelectedRows();

		NotificationManager nm = NotificationManager.getInstance();

		for (int i=0; i<userIds.length; i++)
		{
			try
			{
				nm.setOwnerNotification(userIds[i], enable);

				// Updates the matching row of the current list in place to mirror the stored
				// change.
				updateObjList(userIds[i], selectedRows, enable);

				GUIAccounting.auditConfig(sessProps.getCueAAAInterface(), PAGE + ": Notification enable: " + userIds[i] + ": " + enable);

			}
			catch (AVMException ae)
			{
				GUIAccounting.auditConfigFail(sessProps.getCueAAAInterface(), PAGE + ": Notification enable: " + userIds[i] + ": " + enable, ae.getMessage());
				Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "AVMException: " + ae.getMessage());
				if(enable)
					errorMsg += resources.getMessage("LBL_ENABLE_NOTIF_FOR_USER_ERROR")+".\\n";
				else
					errorMsg += resources.getMessage("LBL_DISABLE_NOTIF_FOR_USER_ERROR")+".\\n";
			}
		}

		_form.setSubmitType("");
		// Clearing the checked rows keeps a later submit from reapplying the change to the same
		// subscribers.
		_form.setRowsCheck(new String[0]);
		_form.setFilterString1("");

		if(errorMsg.length() != 0)
		{
			request.setAttribute("feedback", errorMsg);
		}
		else
		{
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		} 

	}

	/**
	 * Sets the flag on the first row whose owner equals the given id and stops there; with no
	 * match the list is left unchanged.
	 */
	private void updateObjList(String owner, ArrayList objList, boolean enable)
	{

		for (int i=0; i<objList.size(); i++)
		{
			NotificationUserObject notObj = (NotificationUserObject) objList.get(i);

			if (notObj.getOwner().equals(owner))
			{
				notObj.setNotifEnabled(enable);
				return;
			}

		}
	}
}
