/*
 * Passes each user-page request to every UserOperationsObserver in the inherited observers list,
 * in list order. Collector methods build a fresh list from the observers' answers and skip nulls,
 * so an observer with nothing to add returns null. List-returning hooks are merged with addAll,
 * while string-returning hooks add one entry per observer. Notify methods that declare
 * AVMException stop at the first observer that throws and pass the exception to the caller, so
 * later observers are not called. Each element is cast to UserOperationsObserver, so any other
 * object in the list causes a ClassCastException when the loop reaches it.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIObservable;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

public class UserOperationsObservable extends GUIObservable {

	/**
	 * Example: observers returning [A, B], then null, then [C] give [A, B, C]; with no observers
	 * the result is an empty list, never null.
	 */
	public ArrayList getUserListIcons(SessionProperties sessionProperties) {
		ArrayList userListIcons = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	ArrayList tmpPageTabs = userOperationsObserver.getUserListIcons(sessionProperties);
        	if (tmpPageTabs != null)
        	{
	        	userListIcons.addAll(tmpPageTabs);
        	}
        }
        
		return userListIcons;
	}

	/**
	 * Merges results in the same way as getUserListIcons, also passing the profile form to each
	 * observer.
	 */
	public ArrayList getUserProfileIcons(SessionProperties sessionProperties,
			UserProfileForm userProfileForm) {

		ArrayList userProfileIcons = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	ArrayList tmpPageTabs = userOperationsObserver.getUserProfileIcons(sessionProperties, userProfileForm);
        	if (tmpPageTabs != null)
        	{
	        	userProfileIcons.addAll(tmpPageTabs);
        	}
        }
        
		return userProfileIcons;
	}

	/**
	 * The current tab name is handed unchanged to every observer, and their tab lists are
	 * concatenated in observer order.
	 */
	public ArrayList getUserProfileTabs(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, String currentTabName) {

		ArrayList userProfileTabs = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	ArrayList tmpPageTabs = userOperationsObserver.getUserProfileTabs
        			(sessionProperties, userProfileForm, currentTabName);
        	if (tmpPageTabs != null)
        	{
        		userProfileTabs.addAll(tmpPageTabs);
        	}
        }
        
		return userProfileTabs;
	}

	/**
	 * Each observer adds at most one string, so the result holds one entry per observer that
	 * returned non-null. The hook is abstract, so every observer must answer, returning null when
	 * it has nothing.
	 */
	public ArrayList getUserProfileFooterContentPages(SessionProperties sessionProperties) {
		ArrayList userProfileFooterContentPages = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	String tmpContentPage = userOperationsObserver.getUserProfileFooterContentPages(sessionProperties);
        	if (tmpContentPage != null)
        	{
	        	userProfileFooterContentPages.add(tmpContentPage);
        	}
        }
        
		return userProfileFooterContentPages;
	}

	/**
	 * Declares no checked exception, so every observer is called in turn; a runtime exception from
	 * one of them still ends the loop.
	 */
	public void notifyUserProfilePerform(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, ServletContext servletContext,
			HttpServletRequest request, MessageResources messageResources) {
		
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserProfilePerform(sessionProperties,
        			userProfileForm, servletContext, request, messageResources);
        }
	}

	public void notifyUserProfilePopulateForm(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, ServletContext servletContext,
			HttpServletRequest request, MessageResources messageResources) {

        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserProfilePopulateForm(sessionProperties,
    	                userProfileForm, servletContext, request, messageResources);
        }
	}

	/**
	 * An AVMException from any observer ends the loop and reaches the caller, so observers after
	 * it are not told about the save.
	 */
	public void notifyUserProfileSave(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, ServletContext servletContext,
			HttpServletRequest request, AVMUser saveUser) throws AVMException {

        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserProfileSave(sessionProperties,
        			userProfileForm, servletContext, request, saveUser);
        }
	}

	/**
	 * The bulk form declares no exception. UserListAction calls it once with the whole array
	 * before notifying each name separately.
	 */
	public void notifyUserDelete(HttpSession session,
			SessionProperties sessionProperties, ServletContext servletContext,
			String[] users) {
		
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserDelete(session, sessionProperties, servletContext,
        			users);
        }
	}

	/**
	 * A throwing observer ends the fan-out for this user, and the exception reaches the caller
	 * before the user is deleted.
	 */
	public void notifyUserDelete(HttpSession session,
			SessionProperties sessionProperties, ServletContext servletContext,
			String user) throws AVMException {

        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserDelete(session, sessionProperties, servletContext, user);
        }
	}

	/**
	 * Starts true, so with no observers the add is allowed. Because && short-circuits, once an
	 * observer returns false the later ones are not asked: verdicts true, false, true leave the
	 * third uncalled and give false.
	 */
	public boolean checkUserAdd(HttpServletRequest request, UserProfileForm userProfileForm)
	{
		boolean userAllowed = true;
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userAllowed = userAllowed && userOperationsObserver.checkUserAdd(request, userProfileForm);
        }
		return userAllowed;
	}

	/**
	 * Declares no checked exception; the directory connection is passed to each observer as
	 * received.
	 */
	public void notifyUserAddPerform(SessionProperties sessionProperties,
    		UserProfileForm userProfileForm, HttpServletRequest request, AVMDirectory dbConn) {

        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserAddPerform(sessionProperties, userProfileForm, request,
        			dbConn);
        }
	}

	/**
	 * An AVMException stops at the first observer that throws, as in notifyUserProfileSave.
	 */
	public void notifyUserAdd(SessionProperties sessionProperties,
			UserProfileForm userProfileForm, HttpServletRequest request) throws AVMException {
		
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	userOperationsObserver.notifyUserAdd(sessionProperties, userProfileForm, request);
        }
	}

	/**
	 * Collects one page name per observer that returns non-null, in observer order.
	 */
	public ArrayList getUserAddScriptContentPages(SessionProperties sessionProperties) {
		ArrayList userAddScriptContentPages = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	String tmpContentPage = userOperationsObserver.getUserAddScriptContentPage(sessionProperties);
        	if (tmpContentPage != null)
        	{
	        	userAddScriptContentPages.add(tmpContentPage);
        	}
        }
        
		return userAddScriptContentPages;
	}
    
	/**
	 * Null answers are dropped, so observers with no extra content for this form add nothing.
	 */
	public ArrayList getUserAddContentPages(SessionProperties sessionProperties,
			UserProfileForm userProfileForm) {
		ArrayList userAddContentPages = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	String tmpContentPage = userOperationsObserver.getUserAddContentPage(sessionProperties,
        			userProfileForm);
        	if (tmpContentPage != null)
        	{
	        	userAddContentPages.add(tmpContentPage);
        	}
        }
        
		return userAddContentPages;
	}

	/**
	 * Collected like getUserAddContentPages, from each observer's table-center hook.
	 */
	public ArrayList getUserAddTableCenterContentPages(SessionProperties sessionProperties,
			UserProfileForm userProfileForm) {
		ArrayList userAddTableCenterContentPages = new ArrayList();
        for (int ii = 0; ii < observers.size(); ii++) {
        	UserOperationsObserver userOperationsObserver = (UserOperationsObserver)observers.get(ii);
        	
        	String tmpContentPage = userOperationsObserver.getUserAddTableCenterContentPage(sessionProperties,
        			userProfileForm);
        	if (tmpContentPage != null)
        	{
	        	userAddTableCenterContentPages.add(tmpContentPage);
        	}
        }
        
		return userAddTableCenterContentPages;
	}

}
