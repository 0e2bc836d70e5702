/*
 * Serves the web voicemail inbox page for the mailbox owner named by the form's id, as a Struts
 * action. perform first checks that the session user may administer that owner and replies 401 if
 * not. Otherwise it clears submitType, runs at most one helper that changes the checked messages,
 * and then calls populateForm, whose returned name chooses the forward. Each helper, like
 * populateForm, looks up the owner's user, calls setAuthenticated, opens the personal mailbox with
 * IMAP login, works on the UIDs in rowsCheck and then empties rowsCheck. populateForm fills the
 * form in one of three modes: broadcast messages come first, then expired messages, and otherwise
 * the normal list.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MessageCounts;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;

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

/**
 * An action called to display a list of voicemail messages in a user's inbox.
 */
public class VoicemailMessageInboxListAction extends Action {
	
	/**
	 * Prefix of the audit text written on each populateForm call; it is only read.
	 */
	private static String PAGE = "Inbox";
	/**
	 * MARK_NEW and MARK_SAVE only select the branch in performStateChange, so they just need to
	 * differ.
	 */
	private static final int MARK_NEW = 1;
	private static final int MARK_SAVE = 2;

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param actionForm The ActionForm containing the input fields
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// The session must already hold SessionProperties and "DBConn", because con is
		// dereferenced on the next statement without a null check.
		HttpSession session = request.getSession();
        // The mapping for this action must use VoicemailMessageInboxListForm, or this cast throws
        // ClassCastException.
        VoicemailMessageInboxListForm controlForm = (VoicemailMessageInboxListForm) actionForm;
        SessionProperties subsystem = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        
        // groupManipulator is only used by populateForm to build the tab list.
        AVMDirectory con = (AVMDirectory) session.getAttribute("DBConn");
        AEGroupManipulator groupManipulator = (AEGroupManipulator)
                                  con.getSysConnection()
                                  .getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        
        // submitType selects the branch below, and dn is the owner id that is checked here and
        // that every helper appends to the user DN prefix.
        String submitType = controlForm.getSubmitType();
        String dn = controlForm.getId();
        
        // Check to see if the mailbox owner is under your rights to administer
        if (! WebVoicemailUtilities.checkPermissions(subsystem, con, dn) ) 
        { 
            // Returning null tells Struts the response is complete, so no mailbox is opened for an
            // unauthorized owner.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }                        

        // Setup the form for the next call.
        // Double check that the next call is set to empty string.
        controlForm.setSubmitType("");

        // This default is always overwritten, because every branch ends by assigning
        // populateForm's result.
        String path = "list";

        // RECONFIGURE matches the tab links built in populateForm, so clicking a tab only rebuilds
        // the page for the id in that link.
        if("RECONFIGURE".equals(submitType)) {
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("DELETE".equals(submitType)) {
            // The change runs before populateForm so that the rebuilt list already shows the
            // result.
            performDelete(subsystem, controlForm, request);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("SAVE".equals(submitType)) {
            // SAVE and NEW share performStateChange and differ only in the state constant passed.
            performStateChange(subsystem, controlForm, request, MARK_SAVE);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("NEW".equals(submitType)) {
            performStateChange(subsystem, controlForm, request, MARK_NEW);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("DELETEBCAST".equals(submitType)) {
            // The broadcast helpers match checked UIDs against the broadcast list rather than
            // looking each UID up on its own.
            performBcastDelete(subsystem, controlForm, request);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("SAVEBCAST".equals(submitType)) {
            performBcastSave(subsystem, controlForm, request);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("DELETEEXP".equals(submitType)) {
            // Expired deletion also erases deleted messages, which plain DELETE does not do.
            performExpDelete(subsystem, controlForm, request);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else if("SAVEEXP".equals(submitType)) {
            performExpSave(subsystem, controlForm, request);
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
        else {
            // Any other value, including the empty string on a first visit, only lists the
            // mailbox.
            path = populateForm(subsystem, controlForm, request, groupManipulator);
        }
                
		// path is "list", "broadcast" or "expired", as returned by populateForm.
		System.out.println("Forward action " + path);
		// Forward control to the specified success URI
		return (mapping.findForward(path));

    }

    /**
     * Returns "broadcast" when the broadcast count is above zero. It returns "expired" when the
     * expired count is above zero and at least one expired message has status 1 or 2. Otherwise it
     * returns "list", and it also returns "list" after any exception, leaving the form filled only
     * as far as it got.
     */
    private String populateForm (SessionProperties subsystem, 
                                 VoicemailMessageInboxListForm controlForm, 
                                 HttpServletRequest request, 
                                 AEGroupManipulator groupManipulator) {
        getResources();
        
        // Audit the page execution.
        GUIAccounting.auditExec(subsystem.getCueAAAInterface(),
                              PAGE + ": Web Voicemail" +
                              ": Owner: " + controlForm.getId() );                              
        
        // Setup the top toolbar tabs
        ArrayList editTabList = VoiceMailUtilities.getGDMTabList(
                                "/VoicemailMessageInboxList.do?submitType=RECONFIGURE&id=",
                                subsystem.getUsername(), 
                                groupManipulator.getChildOfGDMs(subsystem.getUsername(), true, true) );
        // The form keeps this list, and when the form is unbound from the session its valueUnbound
        // logs out the mailbox of each tab key.
        controlForm.setEditTabList(editTabList);
        
        // Setup the toolbar buttons
        ArrayList buttonList = new ArrayList();
        // Default toolbar of five buttons, each calling a JavaScript function on the page. The
        // broadcast and expired modes below replace this list.
        buttonList.add(new ToolbarButton("LBL_WEBVMCOMPOSE", "javascript:onCompose();", "/Images/compose24.png"));
        buttonList.add(new ToolbarButton("LBL_WEBVMREFRESH", "javascript:onRefresh();", "/Images/refresh24.png"));
        buttonList.add(new ToolbarButton("LBL_WEBVMMARKSAVED", "javascript:onMarkSaved();", "/Images/saved24.png"));
        buttonList.add(new ToolbarButton("LBL_WEBVMMARKNEW", "javascript:onMarkNew();", "/Images/new24.png"));
        buttonList.add(new ToolbarButton("LBL_WEBVMDELETE", "javascript:onDelete();", "/Images/delete24.png"));
        controlForm.setToolbarButtonList(buttonList);
        
        // Rows for whichever mode is chosen are gathered here and handed to setSelectedRows.
        // Nothing is added before a mode is chosen, so the normal list starts empty.
        ArrayList allRows = new ArrayList();
        
        //Get the rhino SDK User and Mailbox
        try {
            // The user DN is a fixed prefix plus the form id; for example id "user1" gives
            // "/sw/local/users/user1". Every helper and valueUnbound build it the same way.
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" +
                                                    controlForm.getId());
            // Every mailbox access in this class follows the same order: look up the user, call
            // setAuthenticated, then get the personal mailbox.
            vmUser.setAuthenticated();
          
            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
            // The counts decide the mode before any message list is fetched.
            MessageCounts msgCount = pMail.getMessageCounts();
            
            //check for broadcast message
            if (msgCount.getBroadcast() > 0) 
            {
                // Broadcast mode keeps only the save and delete buttons and returns before the
                // expired check, so broadcasts take priority. isExpired is not updated on this
                // path.
                controlForm.setIsBroadcast(true); 
                buttonList = new ArrayList();              
                buttonList.add(new ToolbarButton("LBL_WEBVMMARKSAVED", "javascript:onMarkSaved();", "/Images/saved24.png"));
                buttonList.add(new ToolbarButton("LBL_WEBVMDELETE", "javascript:onDelete();", "/Images/delete24.png"));
                controlForm.setToolbarButtonList(buttonList);               
                // If this is null, the page still gets "broadcast" with an empty row list.
                Message[] brMsgs = pMail.getBroadcastMessages(); 
                
                if( brMsgs != null ) {
                    for(int i=0; i<brMsgs.length; i++) {
                        // The type string comes from the message type and its audio and fax flags,
                        // and convertMsgSize then formats size and length according to that type.
                        String msgType = WebVoicemailUtilities.getMessageType(brMsgs[i].getType(), brMsgs[i].hasAudioAttachment(), brMsgs[i].hasFaxAttachment());
                        String msgSize = WebVoicemailUtilities.convertMsgSize(msgType, brMsgs[i].getSize(), brMsgs[i].getLength());
                            
                        // Urgent and private become Integer 1 or 0. The first field, the UID, is
                        // the value the helpers parse from rowsCheck entries.
                        allRows.add(new VoicemailMessageRow(brMsgs[i].getMsgUID(), brMsgs[i].getMsgId(), 
                                        	brMsgs[i].getStatus(), (brMsgs[i].isUrgent() ? new Integer(1) : new Integer(0)),
                                            (brMsgs[i].isPrivate() ? new Integer(1) : new Integer(0)), 
                                            msgType, 
                                            WebVoicemailUtilities.getSenderName(brMsgs[i].getSender()), 
                                            brMsgs[i].getReceiveTime().getRhinoFormat(),
                                            msgSize));
                    }
                }
                 
                controlForm.setSelectedRows(allRows);
                return "broadcast";
            } 
            else 
            {
                // Reached only when there are no broadcast messages.
                controlForm.setIsBroadcast(false);
			
                // If there are expired messages then provide the user with this
                // information before they can access the rest of the mailbox.
                if (msgCount.getExpired(pMail) > 0) 
                {
                    // Expired mode builds its own toolbar. The delete button is always added, and
                    // the save button only in one case of the mandatory-expiry setting.
                    buttonList = new ArrayList();

                    // When getVMMandatoryExpiry() returns 0, the save button is offered and
                    // mandateExpiry is set true. For any other value only delete is offered and
                    // mandateExpiry is false.
                    if (VoiceMailUtilities.getVMMandatoryExpiry() == 0) {
                        buttonList.add(new ToolbarButton("LBL_WEBVMMARKSAVED", "javascript:onMarkSaved();", "/Images/saved24.png"));
                        controlForm.setMandateExpiry(true);
                    } else {
                        controlForm.setMandateExpiry(false);
                    }
                    buttonList.add(new ToolbarButton("LBL_WEBVMDELETE", "javascript:onDelete();", "/Images/delete24.png"));
                    controlForm.setToolbarButtonList(buttonList);
                    
                    Message[] expiredMsg = pMail.getExpiredMessages();
                    
                    if( expiredMsg != null ) {
                        for(int i=0; i<expiredMsg.length; i++){
							// Only expired messages with status 1 or 2 become rows, and all others
							// are skipped.
							if( expiredMsg[i].getStatus() == 1 ||
							    expiredMsg[i].getStatus() == 2) {
                        
	                            String msgType = WebVoicemailUtilities.getMessageType(expiredMsg[i].getType(), expiredMsg[i].hasAudioAttachment(), expiredMsg[i].hasFaxAttachment());
	                            String msgSize = WebVoicemailUtilities.convertMsgSize(msgType, expiredMsg[i].getSize(), expiredMsg[i].getLength());
	                            
	                            allRows.add(new VoicemailMessageRow(expiredMsg[i].getMsgUID(), expiredMsg[i].getMsgId(), 
	                                            expiredMsg[i].getStatus(), (expiredMsg[i].isUrgent() ? new Integer(1) : new Integer(0)),
	                                            (expiredMsg[i].isPrivate() ? new Integer(1) : new Integer(0)), 
	                                            msgType, 
	                                            WebVoicemailUtilities.getSenderName(expiredMsg[i].getSender()), 
	                                            expiredMsg[i].getReceiveTime().getRhinoFormat(), 
	                                            msgSize));
							}
	                    }
                    } 
                    
                    // If no expired message passed the status filter, isExpired is left as it was,
                    // allRows is still empty, and control falls through to the normal list.
                    if( allRows.size() > 0 ) {
                        controlForm.setIsExpired(true);
                        controlForm.setSelectedRows(allRows);         
                        return "expired";
                    }
                } else {
                    // Reached only when the expired count is zero.
                    controlForm.setIsExpired(false);
                }
                              
                // The three fetches fix the row order: new urgent, then new non-urgent, then
                // saved. A null array just adds no rows.
                Message[] newUrgentMsg = pMail.getNewUrgentMessages();
                Message[] newNonUrgentMsg = pMail.getNewNonUrgentMessages();
                Message[] savedMsg = pMail.getSavedMessages(); 
                
                // The three loops below are identical except for their source array.
                if( newUrgentMsg != null ) {
                    for(int i=0; i<newUrgentMsg.length; i++){ 
                        String msgType = WebVoicemailUtilities.getMessageType(newUrgentMsg[i].getType(), newUrgentMsg[i].hasAudioAttachment(), newUrgentMsg[i].hasFaxAttachment());
                        String msgSize = WebVoicemailUtilities.convertMsgSize(msgType, newUrgentMsg[i].getSize(), newUrgentMsg[i].getLength());
                            
                        allRows.add(new VoicemailMessageRow(newUrgentMsg[i].getMsgUID(), newUrgentMsg[i].getMsgId(), 
                                                  newUrgentMsg[i].getStatus(), (newUrgentMsg[i].isUrgent() ? new Integer(1) : new Integer(0)),
                                                  (newUrgentMsg[i].isPrivate() ? new Integer(1) : new Integer(0)), 
                                                  msgType,
                                                  WebVoicemailUtilities.getSenderName(newUrgentMsg[i].getSender()), 
                                                  newUrgentMsg[i].getReceiveTime().getRhinoFormat(), 
                                                  msgSize));
                        }
                    } 
    
                    if( newNonUrgentMsg != null ) {
                    for(int i=0; i<newNonUrgentMsg.length; i++){
                            
                        String msgType = WebVoicemailUtilities.getMessageType(newNonUrgentMsg[i].getType(), newNonUrgentMsg[i].hasAudioAttachment(), newNonUrgentMsg[i].hasFaxAttachment());
                        String msgSize = WebVoicemailUtilities.convertMsgSize(msgType, newNonUrgentMsg[i].getSize(), newNonUrgentMsg[i].getLength());
                            
                            allRows.add(new VoicemailMessageRow(newNonUrgentMsg[i].getMsgUID(), newNonUrgentMsg[i].getMsgId(), 
                                              newNonUrgentMsg[i].getStatus(), (newNonUrgentMsg[i].isUrgent() ? new Integer(1) : new Integer(0)),
                                              (newNonUrgentMsg[i].isPrivate() ? new Integer(1) : new Integer(0)), 
                                              msgType, 
                                              WebVoicemailUtilities.getSenderName(newNonUrgentMsg[i].getSender()), 
                                              newNonUrgentMsg[i].getReceiveTime().getRhinoFormat(), 
                                              msgSize));
                        }
                    }
    
                if( savedMsg != null ) {
                        for(int i=0; i<savedMsg.length; i++){
                            
                        String msgType = WebVoicemailUtilities.getMessageType(savedMsg[i].getType(), savedMsg[i].hasAudioAttachment(), savedMsg[i].hasFaxAttachment());
                        String msgSize = WebVoicemailUtilities.convertMsgSize(msgType, savedMsg[i].getSize(), savedMsg[i].getLength());
                            
                            allRows.add(new VoicemailMessageRow(savedMsg[i].getMsgUID(), savedMsg[i].getMsgId(), 
                                              savedMsg[i].getStatus(), (savedMsg[i].isUrgent() ? new Integer(1) : new Integer(0)),
                                              (savedMsg[i].isPrivate() ? new Integer(1) : new Integer(0)), 
                                              msgType, 
                                              WebVoicemailUtilities.getSenderName(savedMsg[i].getSender()), 
                                              savedMsg[i].getReceiveTime().getRhinoFormat(), 
                                              msgSize));
                        }
                    }
                    
                // Skipped if an exception is thrown above, so the rows set on the form are not
                // updated in that case.
                controlForm.setSelectedRows(allRows);    
            }
        } catch( Exception e ) {
            // Errors are printed, not rethrown, and control falls to the "list" forward.
            e.printStackTrace();
        }
        
        // Reached after the normal list, after the expired fallthrough, and after any exception.
        return "list";
    }
    
    /**
     * Deletes each checked message by UID without erasing deleted messages. The loop needs
     * rowsCheck to be non-null.
     */
    private void performDelete(SessionProperties subsystem, VoicemailMessageInboxListForm controlForm, 
                               HttpServletRequest request) {

        getResources();
            
        new AEMailboxManipulator(null);
        
        try 
        {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" +
                                                    controlForm.getId());
            vmUser.setAuthenticated(); 

            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
            
            // Each entry must be a decimal integer. A NumberFormatException reaches the outer
            // catch, which stops the remaining entries and leaves rowsCheck uncleared.
            for (int i = 0; i < controlForm.getRowsCheck().length; i++) 
            {  
                int msgUID = Integer.parseInt(controlForm.getRowsCheck()[i]); 
                // The argument is a single pair with msgUID at both ends, so only that UID is
                // requested. The first element of the result is the one acted on.
                Message[] msgArr = pMail.getMessagesByUIDs( new int[][] { { msgUID, msgUID } } );
                
                if( msgArr != null ) 
                {
                    try {
                        // A VMException is caught for each message so that the remaining checked
                        // UIDs are still processed.
                        pMail.deleteMessage(msgArr[0]);
                    } catch( VMException e ) {
                        System.out.println("Caught VMException while trying to delete msg: "+ e.getMessage());
                    }
                } 
                else 
                {
                    // A UID with no result is only logged, and the loop continues.
                    System.out.println("getMessagesByUIDs failed to get message with uid "+ msgUID );
                }
            }
            
            // Emptying the selection keeps a later submit from acting on the same UIDs again.
            controlForm.setRowsCheck(new String[0]);
            
        } catch( Exception e ) 
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Same UID loop as performDelete, followed by one eraseDeletedMessages call for the whole
     * batch.
     */
    private void performExpDelete(SessionProperties subsystem, VoicemailMessageInboxListForm controlForm, 
                               HttpServletRequest request) {                
        getResources();
        new AEMailboxManipulator(null);
        
        try 
        {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" + controlForm.getId ());
            vmUser.setAuthenticated();
                
            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
            
            for (int i = 0; i < controlForm.getRowsCheck().length; i++) 
            {    
                int msgUID = Integer.parseInt(controlForm.getRowsCheck()[i]);                                
                Message[] msgArr = pMail.getMessagesByUIDs( new int[][] { { msgUID, msgUID } } );
                
                if( msgArr != null ) 
                {
                    try {
                        pMail.deleteMessage(msgArr[0]);
                    } catch( VMException e ) {
                        System.out.println("Caught VMException while trying to delete msg: "+ e.getMessage());
                    }
                } 
                else 
                {
                    System.out.println("getMessagesByUIDs failed to get message with uid "+ msgUID );
                }
            }
            
            // Runs once after all deletes, and is skipped if an exception leaves the loop early.
            pMail.eraseDeletedMessages();
            controlForm.setRowsCheck(new String[0]);
            
        } catch( Exception e ) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Same UID loop, but each found message goes to saveExpiredMessage; no erase step follows.
     */
    private void performExpSave(SessionProperties subsystem, VoicemailMessageInboxListForm controlForm, 
                               HttpServletRequest request) {                
        getResources();
        new AEMailboxManipulator(null);
        
        try 
        {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" + controlForm.getId ());
            vmUser.setAuthenticated();
                
            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN); 
            
            // As in the other helpers, a bad entry aborts the rest through the outer catch.
            for (int i = 0; i < controlForm.getRowsCheck().length; i++ ) 
            {     
                int msgUID = Integer.parseInt(controlForm.getRowsCheck()[i]);                                
                Message[] msgArr = pMail.getMessagesByUIDs( new int[][] { { msgUID, msgUID } } );
                
                if( msgArr != null ) 
                {
                    try {
                        pMail.saveExpiredMessage(msgArr[0]);
                    } catch( VMException e ) {
                        System.out.println("Caught VMException while trying to save expired msg: "+ e.getMessage());
                    }
                } 
                else 
                {
                    System.out.println("getMessagesByUIDs failed to get message with uid "+ msgUID );
                }
            }
            
            controlForm.setRowsCheck(new String[0]);
            
        } catch( Exception e ) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The broadcast list is fetched once, and each checked UID is compared with every broadcast
     * message. A UID checked twice is deleted twice, and a UID that matches nothing is ignored.
     */
    private void performBcastDelete(SessionProperties subsystem, VoicemailMessageInboxListForm controlForm, HttpServletRequest request) {
        getResources();
       new AEMailboxManipulator(null);
        
        try 
        {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" +
                                               controlForm.getId());
            vmUser.setAuthenticated();
                
            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN); 
            Message[] msgArr = pMail.getBroadcastMessages();
            
            // Delete each broadcast message whose UID was checked
            for (int i = 0; i < controlForm.getRowsCheck().length; i++) 
            {
                int msgUID = Integer.parseInt(controlForm.getRowsCheck()[i]);   
                
                for( int j=0; j<msgArr.length; j++ ) {
                    if( msgArr[j].getMsgUID() == msgUID ) 
                    {                    
                   	    // There is no inner catch, so a VMException here ends the whole loop at
                   	    // the outer catch, and rowsCheck is not cleared.
                   	    pMail.deleteMessage(msgArr[j]);        
                    }
                }                
            }
            
            controlForm.setRowsCheck(new String[0]);
        } catch( Exception e ) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Mirrors performBcastDelete, calling saveMessage on each broadcast message whose UID matches.
     */
    private void performBcastSave(SessionProperties subsystem, VoicemailMessageInboxListForm controlForm, HttpServletRequest request) {
        getResources();
       new AEMailboxManipulator(null);
        
        try 
        {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" +
                                               controlForm.getId());
            vmUser.setAuthenticated();
                
            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN); 
            Message[] msgArr = pMail.getBroadcastMessages();
            
            // Save each broadcast message whose UID was checked
            for (int i = 0; i < controlForm.getRowsCheck().length; i++) 
            {
                int msgUID = Integer.parseInt(controlForm.getRowsCheck()[i]);   
                
                for( int j=0; j<msgArr.length; j++ ) {
                    if( msgArr[j].getMsgUID() == msgUID ) 
                    {                    
                   	    // As in the delete variant, a failure here abandons the remaining checked
                   	    // UIDs and keeps rowsCheck.
                   	    pMail.saveMessage(msgArr[j]);        
                    }
                }                
            }
            
            controlForm.setRowsCheck(new String[0]);
            
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * newState picks saveMessageAsNew for MARK_NEW or saveMessage for MARK_SAVE. Any other value
     * looks up each UID but changes nothing, though rowsCheck is still cleared.
     */
    private void performStateChange(SessionProperties subsystem, 
                                    VoicemailMessageInboxListForm controlForm, 
                                    HttpServletRequest request, int newState) {
        getResources();

        new AEMailboxManipulator(null);
        
        try 
        {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" +
                                               controlForm.getId() );
            vmUser.setAuthenticated();                
            Mailbox pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
            
            for (int i = 0; i < controlForm.getRowsCheck().length; i++) 
            {          
                int msgUID = Integer.parseInt(controlForm.getRowsCheck()[i]);                                
                Message[] msgArr = pMail.getMessagesByUIDs( new int[][] { { msgUID, msgUID } } );
                
                if( msgArr != null ) 
                {
                    // Each branch catches VMException on its own, so one failed message does not
                    // stop the others.
                    if( newState == MARK_NEW ) {
                        try {
                            pMail.saveMessageAsNew( msgArr[0] );
                        } catch( VMException e ) {
                            System.out.println("Caught VMException while trying to mark msg new: "+ e.getMessage());
                        }                        
                    } else if( newState == MARK_SAVE ) {

                        try {
                            pMail.saveMessage( msgArr[0] );
                        } catch( VMException e ) {
                            System.out.println("Caught VMException while trying to mark msg saved: "+ e.getMessage());
                        }    
                    }                        
                } 
                else 
                {
                    System.out.println("getMessagesByUIDs failed to get message with uid "+ msgUID );
                }
            }
            
            // Cleared only when the whole loop finishes without an uncaught exception.
            controlForm.setRowsCheck(new String[0]);
            
        } catch( Exception e ) {
            e.printStackTrace();
        }

    }
}
