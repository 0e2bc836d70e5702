/*
 * Holds the owner id and edit tab list for the deleted-messages page on top of the shared list
 * form. When the session drops the form, it walks the tab list, looks up each tab key's user under
 * the local users path, and logs out that user's IMAP mailbox.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.struts.action.ActionMapping;

public class VoicemailMessageDeletedListForm extends ObjectListForm implements HttpSessionBindingListener {

    private String id;
	private ArrayList editTabList;

	public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
		super.reset(mapping, request);
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList getEditTabList() {
		return editTabList;
	}

	public void setEditTabList(ArrayList editTabList) {
		this.editTabList = editTabList;
	}

	/**
	 * Called when this form is unbound from the session. Logs the users of
	 * the tab list out of their mailboxes.
	 */
	public void valueBound(HttpSessionBindingEvent event) {}
	public void valueUnbound(HttpSessionBindingEvent event) {
		
		try
		{
			// A null tab list, or a failure on any tab, throws to the single catch outside the
			// loop, which prints the trace and ends the walk, so tabs after the failing one are
			// not visited.
			Iterator iter = editTabList.iterator();
			TabButton thisTab = null;
			VMUser thisUser = null;
			while (iter.hasNext()){
				thisTab = (TabButton)iter.next();

				// Login user to the mail system
				thisUser = VMUser.getUserByDN("/sw/local/users/" + thisTab.getKey());

				// Is user logged on
				if (thisUser != null){
					thisUser.setAuthenticated();
					thisUser.getPersonalMailbox(Mailbox.IMAP_LOGIN).logout();
				}
			}			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
}
	
}
