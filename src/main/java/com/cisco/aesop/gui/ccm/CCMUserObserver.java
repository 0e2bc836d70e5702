/*
 * Adds call-manager hooks to the user administration screens. When the session's AAA interface
 * authorizes "user.configuration", it adds an import-users toolbar button and an extensions table
 * page. On profile and add actions it marks the request with a "ccmmode" attribute. The remaining
 * notifications do nothing.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObserver;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

public class CCMUserObserver extends UserOperationsObserver
{
	public CCMUserObserver()
	{
	}

	public void notifyUserAdd(SessionProperties ssnprops, UserProfileForm userForm, HttpServletRequest request)
	{
	}

	public String getUserProfileFooterContentPages(SessionProperties ssnprops)
	{
		return null;
	}

	public void notifyUserProfilePopulateForm(SessionProperties iSess, UserProfileForm userForm, ServletContext context, HttpServletRequest request, MessageResources mres)
	{
	}

	/**
	 * Returns null, not an empty list, when the session lacks "user.configuration". Otherwise it
	 * returns one button whose link calls OnImportUser. The script in the extra HTML defines that
	 * function, which opens the ImportUser page in an 800 by 500 scrolling popup.
	 */
	public ArrayList getUserListIcons(SessionProperties iSess)
	{
		ToolbarButton tb;
		StringBuffer strBuff;
		ArrayList icons = null;

		// Add the import users button
		strBuff = new StringBuffer("javascript:OnImportUser();");
		if (iSess.getCueAAAInterface().isAuthorized("user.configuration")){
			icons = new ArrayList();
			tb = new ToolbarButton("LBL_TLBBTNIMPORT", strBuff.toString(), "User24.gif");
			tb.setExtraHTML(
					"<script>" +
					"function OnImportUser() { " +
					"PopupSizedWindow(gui_contextPath + \"/SRST/ImportUser.do?WIDE=800&HIGH=500&SCROLL=YES\");" +
					"}" +
					"</script>");
			icons.add(tb);
		}
		return icons;
	}

	public String getUserAddTableCenterContentPage(SessionProperties iSess,
			UserProfileForm umf)
	{
		// Stays null for unauthorized sessions, so the caller gets no extensions page.
		String t = null;
		if ( iSess.getCueAAAInterface().
				isAuthorized("user.configuration") )
			t = "/WEB-INF/screens/ccm/UserExtensions.jsp";
		return t;
	}

	public void notifyUserProfilePerform(SessionProperties conn, UserProfileForm uf, HttpServletRequest request, MessageResources mres, AVMDirectory avmd)
	{
		// The attribute value is the string "true", not a Boolean; notifyUserAddPerform sets the
		// same flag.
		request.setAttribute("ccmmode","true");
	}

	public void notifyUserAddPerform(SessionProperties conn, UserProfileForm uf, HttpServletRequest request, AVMDirectory avmd)
	{
		request.setAttribute("ccmmode","true");
	}

	public void notifyUserProfileSave(SessionProperties conn, UserProfileForm uf, ServletContext ctxt, HttpServletRequest request, AVMUser u) throws AVMException
	{
	}
}
