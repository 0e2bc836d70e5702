/*
 * Base class for the plug-ins that UserOperationsObservable calls for the user list, profile and
 * add pages. Most hooks have defaults: the list and page hooks return null, which the observable
 * skips; checkUserAdd returns true and so never blocks an add; and the notify hooks do nothing.
 * Four hooks are abstract, and every concrete subclass must implement them: the footer page, form
 * population, save notification and add notification.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

public abstract class UserOperationsObserver {

	public ArrayList getUserListIcons(SessionProperties sessionProperties) {
		return null;
	}
	
	public ArrayList getUserProfileIcons(SessionProperties sessionProperties,
			UserProfileForm userProfileForm) {
		return null;
	}
	
	public ArrayList getUserProfileTabs(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, String currentTabName) {
		return null;
	}
	
	/**
	 * Return null when there is no footer page; the observable drops null entries.
	 */
	public abstract String getUserProfileFooterContentPages(SessionProperties sessionProperties);

	public void notifyUserProfilePerform(SessionProperties sessionProperties,
			UserProfileForm subscriberProfileForm, ServletContext servletContext,
			HttpServletRequest request, MessageResources messageResources) {
	}
	
	public abstract void notifyUserProfilePopulateForm(SessionProperties sessionProperties,
			UserProfileForm subscriberProfileForm, ServletContext servletContext,
			HttpServletRequest request, MessageResources messageResources);
	
	/**
	 * Throwing AVMException here stops the observable from notifying any observer after this one.
	 */
	public abstract void notifyUserProfileSave(SessionProperties sessionProperties,
			UserProfileForm subscriberProfileForm, ServletContext servletContext,
			HttpServletRequest request, AVMUser saveUser) throws AVMException;
	
	/**
	 * Called once with every id in a bulk delete, before the per-user calls; by default it does
	 * nothing.
	 */
	public void notifyUserDelete(HttpSession session,
			SessionProperties sessionProperties, ServletContext servletContext,
			String[] userIds) {
	}

	/**
	 * Throwing AVMException keeps UserListAction from deleting this user and has that user
	 * reported as a failed delete.
	 */
	public void notifyUserDelete(HttpSession session,
			SessionProperties sessionProperties, ServletContext servletContext,
			String userId) throws AVMException {
	}
	
	/**
	 * Returning false vetoes the add, and observers later in the list are then not asked.
	 */
	public boolean checkUserAdd(HttpServletRequest request, UserProfileForm userProfileForm) {
		return true;
	}

	public void notifyUserAddPerform(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, HttpServletRequest request, AVMDirectory dbConn) {
	}

	public abstract void notifyUserAdd(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, HttpServletRequest request) throws AVMException;
	
	public String getUserAddScriptContentPage(SessionProperties sessionProperties) {
		return null;
	}
	
	public String getUserAddContentPage(SessionProperties sessionProperties,
			UserProfileForm userProfileForm) {
		return null;
	}
	
	public String getUserAddTableCenterContentPage(SessionProperties sessionProperties,
			UserProfileForm userProfileForm) {
		return null;
	}
	
}
