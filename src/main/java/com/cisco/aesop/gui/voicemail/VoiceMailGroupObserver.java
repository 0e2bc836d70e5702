package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObserver;
import com.cisco.aesop.vmgui.framework.sa.GroupProfileForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * @see GroupOperationsObserver
 */
public class VoiceMailGroupObserver extends GroupOperationsObserver 
{
  /**
   * Returns an ArrayList containing the TabButton's for the group profile configuration pages.
   * @param	sessionProperties
   *		The SessionProperties object initialized from the user's login.
   * @param	groupProfileForm
   *		The form bean holding the groups information being edited.
   * @param	isp
   *		The currently selected profile tab.   
   * @return	The ArrayList of tabs.
   * @see TabButton
   */
  public ArrayList getGroupProfileTabs(SessionProperties sessionProperties, GroupProfileForm groupProfileForm, String isp)
  {
	if (!sessionProperties.getCueAAAInterface().isAuthorized("voicemail.configuration")) return null;	
		
	ArrayList tabs = new ArrayList();		
	tabs.add(new TabButton("LBL_MBRAPPVMLMBX","/SA/GroupProfileMailboxes.do?submitType=RECONFIGURE&groupId=" + groupProfileForm.getGroupId()));
	return tabs;
  }
  
  /**
   * Called before a group is deleted.
   * An Exception can be thrown to halt the operation.
   * @param 	session
   *		The HttpSession object initialized by the login.
   * @param 	sessionProperties
   *		The SessionProperties object initialized by the login.
   * @param 	groupId
   *		The group ID being deleted.
   */
  public void notifyGroupDelete(HttpSession session, SessionProperties sessionProperties, String groupId)
	throws AVMException
  {
	AVMDirectory avmDirectory = (AVMDirectory) session.getAttribute ("DBConn");
	AEMailboxManipulator mailboxConnection = new AEMailboxManipulator(avmDirectory.getSysConnection());

	try
	{
		if (mailboxConnection.isPresent(groupId))
		{	
			mailboxConnection.DeleteId(groupId);
		}
	}
	catch (AVMException e)
	{
		if (e.errCode() == 29)
			throw new AVMException("Cannot delete user " + groupId + ", because mailbox delete failed - " + e.getMessage());
		else
			Trace.log_str (Trace.vmbx_ref, 4, 0, "Mailbox delete error. " + e.getMessage());
	}			
  }  

  /**
   * This method should return the group add page page to be included in the page group add form.
   * This is the page containing any fields necessary to complete the group add.  This module
   * will be called after the user has completed the group profile information.
   * @param	sessionProperties
   *		The SessionProperties object initialized from the user's login.
   * @return	The JSP page to include, or null if none.
   */
  public String getGroupAddScriptContentPage(SessionProperties sessionProperties) 
  {
	return "/WEB-INF/screens/voicemail/GroupAddVoiceMail.jsp";
  }

  /**
   * This method should return the group add page page for mailbox options to be included in the page group add form.
   * This is the page containing any fields necessary to complete the group add.  This module
   * will be called after the user has completed the group profile information.
   * @param	sessionProperties
   *		The SessionProperties object initialized from the user's login.
   * @return	The JSP page to include, or null if none.
   */
  public String getGroupAddContentPage(SessionProperties sessionProperties) 
  {
    	if (sessionProperties.getCueAAAInterface().isAuthorized("user.mailbox")) 
		return "/WEB-INF/screens/voicemail/CreateMailboxInsert.jsp";
	else return null;   
  }  

  /**
   * After user clicks Save, but before fields have been validated. The observer object may change some of the data
   * or perform tests to validate the data.
   * @param	request
   *		The HttpServletRequest containing the CreateMailbox form field data.
   * @param	groupProfileForm
   *		The GroupProfileForm form bean for the new group data.
   * @return	<B>true</B> if good data, or <B>false</B> if not good data.
   */
  public boolean checkGroupAdd(HttpServletRequest request, GroupProfileForm groupProfileForm)
  {
	AVMDirectory avmDirectory = (AVMDirectory) request.getSession().getAttribute ("DBConn");
	AEMailboxManipulator mailboxConnection = new AEMailboxManipulator(avmDirectory.getSysConnection());

	// If an orphan mailbox exists that matches the ID we are trying to ADD, we must check to see if we are going to
	// delete this orphan.  If the user has not been asked about this issue yet, then this is a good place to keep
	// track of it.
	if (("" + request.getParameter("deleteOrphan")).equals(""))
	{
		if (mailboxConnection.isGeneralOrphan(groupProfileForm.getGroupId()))
		{
			request.setAttribute("orphan","true");
			return false;
		}
	}				

	return true;
  } 

  /**
   * This method is called when the group is added.  Here you should add any objects associated
   * with the group profile.
   * An Exception can be thrown to halt the operation.
   * @param	request
   *		The HttpServletRequest containing the CreateMailbox form field data.
   * @param	groupProfileForm
   *		The GroupProfileForm form bean for the new group data.
   */
  public void notifyGroupAdd(HttpServletRequest request, GroupProfileForm groupProfileForm) 
	throws AVMException
  {
	AVMDirectory avmDirectory = (AVMDirectory) request.getSession().getAttribute ("DBConn");
	AEMailboxManipulator mailboxConnection = new AEMailboxManipulator(avmDirectory.getSysConnection());

	// Check to see if the user was asked to delete an orphan mailbox.  If they gave consent
	// then we must delete the orphan currently in the way.
	String deleteOrphan = "" + request.getParameter("deleteOrphan");
	if (deleteOrphan.equals("1")) mailboxConnection.DeleteId(groupProfileForm.getGroupId());

	if ((deleteOrphan.equals("0")) || (!groupProfileForm.isCreatembx())) return;
	
	// Set an additional HTTP response to redirect to the user subscriber mailbox preferences page. This is only done if
	// the checkbox has been selected.
	groupProfileForm.setCloseWindow(false);
	request.setAttribute("vmredirect","true");		
  } 

}
