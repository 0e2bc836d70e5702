/*
 * Holds one user's CME session state: the site list, the chosen site and login site, the local
 * user entity, a connection to the chosen site and a list of help connections. Because it is an
 * HttpSessionBindingListener, the servlet container calls valueUnbound when the form is removed
 * from the session or the session ends. That callback logs out the stored connection. The setters
 * just replace references, and none of them closes a connection that was held before.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.gui.cme.ITSConnection;

import java.util.ArrayList;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.struts.action.ActionForm;

/**
 * 
 * Form class for user sessions for AESOP Administration process.
 * 
 */
public class CMEUserForm extends ActionForm implements HttpSessionBindingListener  {

	private boolean showSelectSite;
	private ArrayList siteList;
	private String siteName;
	private LocalUser localUserEntity;
	private ITSConnection cmeConnection;
	private ArrayList helpConnections;
	private String loginSiteName;

	public void valueBound(HttpSessionBindingEvent event) {
		//doesn't do anything
	}

	/**
	 * Only the main connection is logged out here; the help connections are left as they are.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		if (cmeConnection != null)
			cmeConnection.logout();	//disconnect permanent connections
	}

	public boolean getShowSelectSite() {
		return showSelectSite;
	}

	public void setShowSelectSite(boolean b) {
		showSelectSite = b;
	}

	public ArrayList getSiteList() {
		return siteList;
	}

	public void setSiteList(ArrayList list) {
		siteList = list;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String string) {
		siteName = string;
	}

	public LocalUser getLocalUserEntity() {
		return localUserEntity;
	}

	public void setLocalUserEntity(LocalUser luPE) {
		localUserEntity = luPE;
	}


	public ITSConnection getCmeConnection() {
		return cmeConnection;
	}

	/**
	 * Replacing the connection does not log out the old one; only valueUnbound logs out, and only
	 * the connection held at that moment.
	 */
	public void setCmeConnection(ITSConnection mAIConnection) {
		this.cmeConnection = mAIConnection;
	}

	public ArrayList getHelpConnections() {
		return helpConnections;
	}

	/**
	 * Lets a page read a count without checking for null: a missing list counts as 0.
	 */
	public int getHelpConnectionsSize() {
		return helpConnections == null ? 0 : helpConnections.size();
	}

	public void setHelpConnections(ArrayList helpConnections) {
		this.helpConnections = helpConnections;
	}

	public String getLoginSiteName() {
		return loginSiteName;
	}

	public void setLoginSiteName(String string) {
		loginSiteName = string;
	}

}
