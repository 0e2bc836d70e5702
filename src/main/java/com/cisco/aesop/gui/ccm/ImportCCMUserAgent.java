/*
 * Writes imported call-manager users into the system database through the session's directory
 * connection. It then adds the chosen users to the Administrators group and creates mailboxes for
 * the chosen ones. Results go into lists the caller supplies: status gets up to two SummaryItems,
 * for users and for mailboxes, each with its detail messages. status2 gets users whose password or
 * PIN was read back. Usernames whose add failed are kept in a set, so group membership and mailbox
 * creation skip them.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.SummaryItem;

import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

public class ImportCCMUserAgent{
	private AEConnection con;
	private AVMMailbox mbox = new AVMMailbox();
	private HttpSession session;
	private MessageResources messages;
	private ArrayList status;
	private ArrayList status2;
	
	public ImportCCMUserAgent(HttpServletRequest request,MessageResources messages,ArrayList status, ArrayList status2){
		this.messages = messages;
		this.status = status;
		this.status2 = status2;
		session = request.getSession();
		// The session must already hold an AVMDirectory under "DBConn"; its system connection is
		// read once here.
		con = ((AVMDirectory) session.getAttribute("DBConn")).getSysConnection();
	}
	public void addUsersToSysdb(ArrayList alUsers, String[] mailbox, String[] administrator){

		AEUserManipulator um = (AEUserManipulator) con.getObjectManipulator(AesopSystemObject.OBJ_USER);
		AEMailboxManipulator amm = new AEMailboxManipulator(con);
		AEGroupManipulator groupManipulator = (AEGroupManipulator) con.getObjectManipulator(AesopSystemObject.OBJ_GROUP);
		ArrayList aList = new ArrayList();
      	ArrayList mList = new ArrayList();
      	int passPolicy = SystemPreferences.getPasswordPolicy();
      	int pinPolicy = SystemPreferences.getPinPolicy();
      	int cUsr = 0,fUsr = 0, cBox = 0,fBox = 0;
      	HashSet sFailedUsers = new HashSet();
      	
      	for(int i = 0; i < alUsers.size() ; i++ ){
      		CCMUser u = (CCMUser)alUsers.get(i);
      		try{
            // Password and PIN are cleared before Add, so the stored credentials come only from
            // the policy steps below.
            u.setPassword(null);
            u.setPIN(null);
      			um.Add(u);
            cUsr++;

            // The following lines of code set the user passwords and pins
            // to the correct settings (generate a random value or not...)
            boolean credentialsReadBack = false;
            // Generation is switched on only when the policy is 0. When the policy is 1, the
            // stored value is read back onto the user.
            AEUserManipulator.setUserPasswordGen(u.getUsername(), passPolicy == 0);
            AEUserManipulator.setUserPinGen(u.getUsername(), pinPolicy == 0);

            if (passPolicy == 1) {
              // we need to fetch and stow the user's password
              u.setPassword(AEUserManipulator.getUserPassword(u.getUsername()));
              credentialsReadBack = true;
            }
            if (pinPolicy == 1) {
              // we need to fetch and stow the user's PIN
              u.setPIN(AEUserManipulator.getUserPin(u.getUsername()));
              credentialsReadBack = true;
            }

            // A user is added to status2 once, even when both password and PIN were read back.
            if (credentialsReadBack) {
              status2.add(u);
            }
          }catch(AVMException ev){
          	fUsr++;
      			aList.add(messages.getMessage("iw.status.userfail", u.getUsername(), ev
									.getMessage()));
      			// Later loops check this set to skip group membership and mailboxes for users who
      			// were not created.
      			sFailedUsers.add(u.getUsername());
      		}

      	}
      	for(int i=0;i < administrator.length ; i++){      	
     		if(sFailedUsers.contains(administrator[i]))
     			Trace.log_str(Trace.user_ref,1,10,"Skipping adding member to Administrators "+administrator[i]);
     		else{
     		// Names that were not in alUsers at all are still tried; a return of 1000 is logged as
     		// success and any other code is logged only.
     		int errorCode = groupManipulator.AddMemberToGroup (administrator[i], "Administrators");
     		if (errorCode == 1000)
     			Trace.log_str(Trace.user_ref,1,10,"Success adding member to Administrators");
     		else
     			Trace.log_str(Trace.user_ref,1,10,"Adding member to Administrators returned code : "+errorCode);
       	}
      	}
      	for(int i=0;i < mailbox.length ; i++){      	
      		// A skipped mailbox counts as a mailbox failure and writes a message to both lists.
      		// aList shows it under user creation and mList under mailbox creation.
      		if(sFailedUsers.contains(mailbox[i])){
      			fBox++;
      			Trace.log_str(Trace.user_ref,1,10,"Skipping mailbox creation for "+mailbox[i]);
      			aList.add(messages.getMessage("iw.status.mbxskip", mailbox[i]));
      			mList.add(messages.getMessage("iw.status.mbxskiped", mailbox[i]));
      		}
      		else{
					try {
						amm.simpleAdd(mailbox[i]);
						cBox++;
					} catch (AVMException av) {
						fBox++;
						Trace.log_str(Trace.user_ref, 1, 10,av.getMessage());
						mList.add(messages.getMessage("iw.status.mbxfail",
								mailbox[i], av.getMessage()));
					}
        	}
      	}
      	// Builds for example "3 <success>, 1 <failure>" from cUsr 3 and fUsr 1. An item is added
      	// only if at least one user was counted; its id is the current size of status, and it is
      	// flagged as failed when fUsr > 0.
      	String strUser = "";
		if (cUsr > 0)
			strUser += cUsr + " " + messages.getMessage("iw.status.success");
		if (fUsr > 0) {
			if (strUser.length() > 0) {
				strUser += ", ";
			}
			strUser += fUsr + " " + messages.getMessage("iw.status.failure");
		}
		if (strUser.length() > 0)
			status.add(new SummaryItem(status.size(), messages
					.getMessage("iw.status.userCreation"), strUser, fUsr > 0,
					aList));

		// Same summary for mailboxes. simpleAdd failures appear only in the mailbox item's list.
		String strBox = "";
		if (cBox > 0)
			strBox += cBox + " " + messages.getMessage("iw.status.success");
		if (fBox > 0) {
			if (strBox.length() > 0) {
				strBox += ", ";
			}
			strBox += fBox + " " + messages.getMessage("iw.status.failure");
		}
		if (strBox.length() > 0)
			status.add(new SummaryItem(status.size(), messages
					.getMessage("iw.status.mbxCreation"), strBox, fBox > 0,
					mList));

    }
}
