/*
 * Serves the page that shows one subscriber's notification devices and up to two cascade rules,
 * and saves changes to them. perform chooses the forward from the subscriber type and rejects
 * callers that checkPermissions refuses. When the submit type is SAVE it runs performSave, then
 * rebuilds the form through doFormInitialization so the page shows the stored state.
 * doFormInitialization leaves the enabled device types and the cascade rules it read on the form
 * as old values. performSave compares those old values with the submitted ones and writes only the
 * differences. Failures are reported through the request's "feedback" attribute instead of being
 * thrown.
 */
package com.cisco.aesop.gui.notification.action;

import com.cisco.aesop.gui.notification.DeviceList;
import com.cisco.aesop.gui.notification.NotificationManager;
import com.cisco.aesop.gui.notification.Trace;
import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.gui.notification.formbean.NotificationDeviceListForm;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.framework.sa.GroupProfileAction;
import com.cisco.aesop.vmgui.framework.sa.GroupProfileForm;
import com.cisco.aesop.vmgui.framework.sa.UserProfileAction;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class NotificationDeviceListAction extends Action
{

	/**
	 * Prefix of every audit message written by this action, followed by the operation and the
	 * subscriber id.
	 */
	private static String PAGE = "Voice Mail > Message Notification > Subscriber Management > Device List";		

	/**
	 * Shows the notification devices of a subscriber and saves changes to them.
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

		SessionProperties sessProps = (SessionProperties)session.getAttribute(
			"com.cisco.aesop.gui.subsystem.SessionProperties");

		NotificationDeviceListForm _form = (NotificationDeviceListForm) form;
		// subscriber type
		String type = _form.getType();
		// Forward
		ActionForward af = mapping.findForward("userNotifDevices");  

		AVMDirectory groupDir = (AVMDirectory)session.getAttribute("DBConn");
		AEGroupManipulator groupMan = (AEGroupManipulator)groupDir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);

		// my profile ?
		if ( type.equals("2") )
		{
			// For type "2" (own profile) only accounts with a local account are served, and the
			// user id is then forced to the session user, so any id the form carried is dropped.
			if( !sessProps.getCueAAAInterface().hasLocalAccount() )
			{
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");

				return null;
			}
            String userName = sessProps.getUsername();
			_form.setUserId(userName);
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "myUserNotifDevices userName=" + userName);
			af = mapping.findForward("myUserNotifDevices");  
		}

		// Runs after the type "2" rewrite, so an own-profile request is checked against the
		// session user; it also checks the Id parameter, which doFormInitialization prefers over
		// the form's user id.
		if (!checkPermissions(request, _form.getUserId()))
		{
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// Saving comes before initialization so the reloaded form reflects what was just written;
		// doFormInitialization then clears the submit type.
		if (_form.getSubmitType().equals("SAVE")) 
		{
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "_form.getSubmitType()=" + _form.getSubmitType());
			performSave(_form, sessProps, request);
		}
		try 
		{
			// An AVMException while loading only sets a generic feedback message; the page is
			// still forwarded with whatever the form holds.
			doFormInitialization(_form, sessProps, request, groupMan);
		}
		catch (AVMException e) 
		{
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "Form not initialized properly" + e.getMessage());
			request.setAttribute("feedback", getResources().getMessage("ui.unknown.error") + ".\\n");
		}
		return af;
	}

	/**
	 * Whether the session user may see and change the devices of the subscriber in the form and in
	 * the Id parameter (an empty form names no one): its own, those of the general delivery
	 * mailboxes it owns or belongs to (its tabs on the User Options pages), or, with the rights of
	 * the notification administration pages, anyone's.
	 */
	static boolean checkPermissions(HttpServletRequest request, String formUserId)
	{
		HttpSession session = request.getSession();
		SessionProperties sessProps = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		// Either right grants access to every subscriber without consulting the group list.
		if (sessProps.getCueAAAInterface().isAuthorized("user.notification") || sessProps.getCueAAAInterface().isAuthorized("voicemail.configuration"))
			return true;
		AVMDirectory groupDir = (AVMDirectory)session.getAttribute("DBConn");
		// The returned list is extended in place with the session user and the empty string before
		// the membership test.
		ArrayList allowed = ((AEGroupManipulator)groupDir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP)).getChildOfGDMs(sessProps.getUsername(), true, true);
		allowed.add(sessProps.getUsername());
		allowed.add("");
		String id = request.getParameter("Id");
		// Both ids must be allowed, and a missing Id parameter counts as allowed; for example form
		// id equal to the session user with Id naming a subscriber outside the list gives false.
		return allowed.contains(formUserId) && (id == null || allowed.contains(id));
	}

	/**
	 * Rebuilds the form from stored data: resets it, resolves user id and type, picks the tab
	 * list, loads devices with their enabled set, the system and owner notification flags, and the
	 * cascade rules, keeping the old values for performSave.
	 */
	private void doFormInitialization(NotificationDeviceListForm form, SessionProperties sessProps, HttpServletRequest request, AEGroupManipulator groupMan) 
		throws AVMException 
	{

		HttpSession _session = request.getSession();
		MessageResources resources = getResources(); 

		NotificationManager nm = NotificationManager.getInstance();

		Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "in doFormInitialization()");

		// Clearing the submit type after reset means the rendered form does not carry SAVE into
		// the next request.
		form.reset();
		form.setSubmitType("");

		// user id
		String userId = request.getParameter("Id");
		// A non-empty Id parameter wins over the form's user id; an empty one is treated as
		// absent.
		if(userId == null || userId.equals(""))
			userId = form.getUserId();

		GUIAccounting.auditExec( sessProps.getCueAAAInterface(), PAGE + ": Read: " + userId );

		// These calls are followed by reading GroupProfileForm and UserProfileForm from the
		// session, whose tab lists are used below for types "0" and "1".
		GroupProfileAction.externalInit(getServlet().getServletContext(), request, userId);
		UserProfileAction.externalInit(getServlet().getServletContext(), request, userId);
		GroupProfileForm _gpForm = (GroupProfileForm)_session.getAttribute("GroupProfileForm");
		UserProfileForm  _upForm = (UserProfileForm)_session.getAttribute("UserProfileForm");

		Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "_userId=" + userId);
		form.setUserId(userId);

		// type
		String _type = request.getParameter("type");
		if(_type == null || _type.equals(""))
			_type = form.getType();
		Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "_type=" + _type);
		form.setType(_type);

		form.setActiveTabKey("LBL_NOTIFICATION");

		// Type "0" takes the user profile tabs, "1" the group profile tabs, and any other value,
		// such as "2", gets an empty tab list.
		if(_type.equals("0"))
		{ // user profile
			form.setTitle(resources.getMessage("LBL_PROUSRPOPTITLE"));
			form.setEditTabList(_upForm.getTabList());
		}
		else
		if(_type.equals("1"))
		{ // group profile
			form.setTitle(resources.getMessage("LBL_PROGRPPOPTITLE"));
			form.setEditTabList(_gpForm.getTabList());
		}
		else
		{ // my profile
			ArrayList tablist = new ArrayList();
			form.setEditTabList(tablist);
		}

        String rootContext = request.getContextPath();
        // Under the "/user" context the tab list is replaced by one tab per mailbox from
        // getGDMTabList, each linking back here with type=2 and its Id, and the active tab becomes
        // the shown user id instead of LBL_NOTIFICATION.
        if (rootContext.equalsIgnoreCase("/user"))
		{
            ArrayList hierarchyList = VoiceMailUtilities.getGDMTabList("/NotificationDeviceList.do?type=2&Id=", sessProps.getUsername(), groupMan.getChildOfGDMs(sessProps.getUsername(), true, true) );
			form.setEditTabList( hierarchyList );
			form.setActiveTabKey(form.getUserId());
		}

        ArrayList devices = nm.getNotifDevices(userId);

		HashSet enabledDev = new HashSet();

		for(int i=0; i<devices.size(); i++)
		{
			DeviceList dev = (DeviceList)devices.get(i);
			dev.setDeviceTypeDisplay(getDeviceTypeDisplay(dev.getDeviceType(), resources));

			// Enabled types are kept as decimal strings, for example 4 becomes "4", matching the
			// checked-row strings performSave compares against.
			if (dev.getEnabled())
				enabledDev.add((new Integer(dev.getDeviceType())).toString());
		}

		form.setOldEnabledValues(enabledDev);
		form.setSelectedRows(devices);

		// Both flags are stored as 1 or 0 rather than booleans.
		if( nm.getNotifEnable() )
			form.setSystemNotifEnabled(1);
		else
			form.setSystemNotifEnabled(0);

        if( nm.ownerNotificationEnabled( userId ) )
            form.setUserNotifEnabled(1);
        else
            form.setUserNotifEnabled(0);


		// cascading rules

		String cascadingRules[][];

		try 
		{
			// Each row is read as {target, wait}; only the first two rows fill the target and wait
			// fields, but the whole array is kept as old rules so performSave can remove rules the
			// user dropped.
			cascadingRules = VMClient.getCascadeRulesForSubscriber(userId);
			form.setOldCascadeRules(cascadingRules);

			if (cascadingRules.length > 0)
			{
				form.setTarget1(cascadingRules[0][0]);
				form.setWait1(cascadingRules[0][1]);
			}

			if (cascadingRules.length > 1)
			{
				form.setTarget2(cascadingRules[1][0]);
				form.setWait2(cascadingRules[1][1]);
			}
		}
		catch( Exception e )
		{
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "Error reading cascade rules " + e.getMessage());
			// A read failure replaces any feedback set earlier in the request with the cascade
			// error text.
			request.setAttribute("feedback", resources.getMessage("notification.cascading.settings") + ":" + e.getMessage() + "\\n");
		}

	}

  /**
   * Maps each device type code, a distinct power of two from 1 to 32, to its display label; for
   * example 8 yields the pager label, and any other value yields an empty string.
   */
  static String getDeviceTypeDisplay(int type, MessageResources resources)
  {
	String deviceTypeDisplay = "";
	switch(type)
	{
	case 1:
		deviceTypeDisplay=resources.getMessage("notifSub.conf.devType.homePhone");
		break;
	case 2:
		deviceTypeDisplay=resources.getMessage("notifSub.conf.devType.workPhone");
		break;
	case 4:
		deviceTypeDisplay=resources.getMessage("notifSub.conf.devType.cellPhone");
		break;
	case 8:
		deviceTypeDisplay=resources.getMessage("notifSub.conf.devType.pager");
		break;
	case 16:
        deviceTypeDisplay=resources.getMessage("notifSub.conf.devType.txtPager");
		break;
	case 32:
		deviceTypeDisplay=resources.getMessage("notifSub.conf.devType.emailInbox");
		break;
	}
	return deviceTypeDisplay;
  }

	/**
	 * Writes the form's changes: removes old cascade rules no longer targeted, sets the new
	 * non-empty rules, then flips only the devices whose enabled state changed, gathering every
	 * failure into one feedback text.
	 */
	private void performSave(NotificationDeviceListForm _form, SessionProperties sessProps, HttpServletRequest request) 
		throws IOException, ServletException
	{

		MessageResources resources = getResources(); 

		NotificationManager nm = NotificationManager.getInstance();

		String userId = _form.getUserId();

        String errorMsg = "";

		// Cascading rules

		Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "Setting cascading rules");

		try
		{
			String cr[][] = _form.getOldCascadeRules();

			// A rule is removed only when its target matches neither new target; for example old
			// targets A and B with new targets A and C remove B, then set A again and set C.
			for (int i=0; i<cr.length; i++)
				if (!cr[i][0].equals(_form.getTarget1()) && !cr[i][0].equals(_form.getTarget2()))
				{
					Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "Removing rule for " + userId + " target: " + cr[i][0]);
					VMClient.removeCascadeRuleForSubscriber(userId, cr[i][0]);
					GUIAccounting.auditConfig(sessProps.getCueAAAInterface(), PAGE + ": Remove cascade rule for " + userId + " to " + cr[i][0] );
				}

			// Failures while setting rules are caught here, so the device section still runs; a
			// failure on the first rule skips the second.
			try 
			{
				// A rule is written only when both target and wait are non-empty; clearing a
				// target relies on the removal loop above.
				if (_form.getTarget1().length() > 0 && _form.getWait1().length() > 0)
				{
					VMClient.setCascadingRuleForSubscriber(userId, _form.getTarget1(), _form.getWait1());
					GUIAccounting.auditConfig(sessProps.getCueAAAInterface(), PAGE + ": Add cascade rule for " + userId + " to " + _form.getTarget1() + " after " + _form.getWait1() );
				}

				if (_form.getTarget2().length() > 0 && _form.getWait2().length() > 0)
				{
					VMClient.setCascadingRuleForSubscriber(userId, _form.getTarget2(), _form.getWait2());
					GUIAccounting.auditConfig(sessProps.getCueAAAInterface(), PAGE + ": Add cascade rule for " + userId + " to " + _form.getTarget2() + " after " + _form.getWait2() );
				}
			}
			catch (Exception e)
			{
				GUIAccounting.auditConfigFail(sessProps.getCueAAAInterface(), PAGE + ": Add cascade rule for " + userId, e.getMessage());
				Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "VMClient.setCascadingRules: " + e.getMessage());
 				errorMsg += resources.getMessage("notification.cascading.settings")+":" + e.getMessage()+"\\n";
			}
		}
		catch(xactSysdbException e)
		{
			GUIAccounting.auditConfigFail(sessProps.getCueAAAInterface(), PAGE + ": Remove cascade rule for " + userId, e.getMessage());
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "VMClient.removeAllCascadeRules: " + e.getMessage());
			errorMsg += resources.getMessage("notification.cascading.settings")+":" + e.getMessage()+"\\n";
		}

		// Device enable / disable

		Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "Setting device enable/disable");

		try 
		{

				Set newEnabledDev = new HashSet(Arrays.asList(_form.getRowsCheck()));
				Set oldEnabledDev = _form.getOldEnabledValues();

				// Iterating the union and testing whether membership differs writes just the
				// changes; for example old {"1","4"} and new {"4","8"} disable 1, enable 8 and
				// leave 4 untouched.
				Set unionDev = new HashSet();

				unionDev.addAll(oldEnabledDev);
				unionDev.addAll(newEnabledDev);

				for (Iterator it = unionDev.iterator(); it.hasNext();)
				{
					String deviceType =  (String)it.next();
					int dev = Integer.parseInt(deviceType);

					String logMsg = ": Owner: " + userId + ": Device: " + getDeviceTypeDisplay(dev, resources) + ": Enable: ";

					if (oldEnabledDev.contains(deviceType) != newEnabledDev.contains(deviceType))
					{
						// An AVMException leaves the loop, so device changes not yet reached in
						// the set's iteration order are not written in this save.
						nm.setNotificationDeviceEnabled(userId, dev, newEnabledDev.contains(deviceType));
						Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, logMsg + newEnabledDev.contains(deviceType));
						GUIAccounting.auditConfig(sessProps.getCueAAAInterface(), PAGE + logMsg + newEnabledDev.contains(deviceType) );
					}
				}

		}
		catch (AVMException e) 
		{
			int errCode = e.errCode();
			//Error Set Enabled
			GUIAccounting.auditConfigFail(sessProps.getCueAAAInterface(), PAGE + ": Enable/Disable device", e.getMessage());
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + errCode + " - " + e.getMessage());
			// Each known error code appends its own message; UNKNOWN_CODE and any unlisted code
			// both append the generic unknown-error text.
			if ( errCode == UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR) 
			{
				errorMsg += resources.getMessage("error.notif.device.enabled.internal.error")+".\\n";
			}
			else 
			if ( errCode == UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE) 
			{
				errorMsg += resources.getMessage("error.notif.device.enabled.invalid.attribute")+".\\n";
			}
			else 
			if( errCode == UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND) 
			{
				errorMsg += resources.getMessage("error.notif.device.enabled.owner.not.found")+".\\n";
			}
			else 
			if( errCode == UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND) 
			{
                errorMsg += resources.getMessage("error.notif.device.enabled.profile.not.found")+".\\n";
			}
			else 
			if( errCode == UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE) 
			{
				errorMsg += resources.getMessage("error.notif.device.enabled.can.not.enable.device")+".\\n";
			}
			else 
			if( errCode == UIErrorCodes.NOTIF_DEVICE_ENABLED_SMTP_NOT_CONFIGURED) 
			{
				errorMsg += resources.getMessage("error.notif.device.enabled.smtp.not.configured")+".\\n";
			}
			else 
			if( errCode == UIErrorCodes.UNKNOWN_CODE) 
			{
				errorMsg += resources.getMessage("ui.unknown.error")+".\\n";
			}
			else
				errorMsg += resources.getMessage("ui.unknown.error")+".\\n";
		}

		// Messages from both sections accumulate, each ended by a literal backslash and n, and the
		// success text is shown only when none were added.
		if(errorMsg.length() != 0)
		{
			request.setAttribute("feedback", errorMsg);
		}
		else
		{
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		} 

	}

 }
