/*
 * Serves the play-message page. perform takes the session properties and the directory connection
 * from the session and checks that the user may access the mailbox in the form's id. On failure it
 * sends 401 and returns null. On a RECONFIGURE submit, populateForm writes an audit entry and
 * loads the message. It then fills the form with the message type, the attachment flags, the fax
 * identifiers, fax-only content, and a list of tab buttons chosen by message type. The forward
 * name is "PLAY_" plus the type string from WebVoicemailUtilities.getMessageType, so each possible
 * type needs a matching forward.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;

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
 * VoicemailPlayMessageAction.
 * 
 */
public class VoicemailPlayMessageAction extends Action {
	/**
	 * Used as the prefix of the audit text written in populateForm.
	 */
	private static String PAGE = "Voice Message";

    /**
     * Constructor for VoicemailPlayMessageAction
     */
    public VoicemailPlayMessageAction() {
        super();
    }

    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException {
        HttpSession session = request.getSession();

        VoicemailPlayMessageForm vform = (VoicemailPlayMessageForm) form;
        // The session attribute is keyed by the fully qualified class name. If the DBConn
        // attribute is missing, directory is null and the next statement throws
        // NullPointerException.
        SessionProperties sp = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory directory = (AVMDirectory) session.getAttribute("DBConn");

        AEGroupManipulator groupManipulator = (AEGroupManipulator) directory.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        String action = vform.getSubmitType();

        // check permissions
        boolean bEnabled = WebVoicemailUtilities.checkPermissions(sp, directory, vform.getId());
        // Returning null after sendError tells Struts that the response is already complete, so no
        // forward is processed. The submit type is not cleared on this path.
        if (!bEnabled) {
            // notify container that we are unauthorized to access this form
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized" );
            return null;
        }
        
        // The value was already read into action, so clearing it makes it drive only this request.
        // A later request through the same bean repopulates only if it sends RECONFIGURE again.
        vform.setSubmitType("");

        // Without RECONFIGURE the form is not reloaded. The forward below is then computed from
        // whatever type and flags the form already holds.
        if ("RECONFIGURE".equals(action)) {
            populateForm(sp, vform, request, groupManipulator);
        } 

        // determine message type 
        String msgType = WebVoicemailUtilities.getMessageType(vform.getMsgType(), vform.getHasAudio(), vform.getHasFax());

        // For example, a type string of "FAX" gives the forward name "PLAY_FAX".
        return mapping.findForward("PLAY_" + msgType);
    }

    /**
     * populateForm - Populate ActionForm Bean with data pulled from system
     * 
     * @param sp -
     *        The session properties of the current user
     * @param vform -
     *        ActionForm with which to perform processing
     * @param request -
     *        The servlet request we are processing
     * @param gm -
     *        The group object manipulator
     */
    // CHECKSTYLE:OFF
    private void populateForm(SessionProperties sp,
        VoicemailPlayMessageForm vform,
        HttpServletRequest request,
        AEGroupManipulator gm
        ) {
    // CHECKSTYLE:ON
        getResources();

	// The audit entry is written before the lookup, so it is recorded even when the message is not
	// found.
	GUIAccounting.auditExec(sp.getCueAAAInterface(), 
	    			PAGE + 
				": Web Voicemail" + ": Owner: " + vform.getId());

	// The element is all the data we need to populate the page.
	Message msg = WebVoicemailUtilities.getMailboxMessage(vform.getId(), vform.getMsgUid());
	// When no message is found, the method returns with the type, the flags and the tab list left
	// as they were.
	if (msg == null)
	    return;

	// These three values must be set before getMessageType is called further down, because that
	// call reads them back from the form.
	vform.setMsgType(msg.getType());
	vform.setHasAudio(msg.hasAudioAttachment());
	vform.setHasFax(msg.hasFaxAttachment());

    	// if this message has a fax, we will need the fax UID and OID for uniquely
    	// identifying the fax later, and also the number of fax pages
    	if (vform.getHasFax())
    	{

	    // get the first fax uid and oid
	    while (msg != null) {
		// this is because we can have voicemail with attachment fax
		// and/or or fax only messages
	    	// 7 is the fax message type
	    	if (msg.getType() == 7)
	    	{
	    	    // The loop checks the message first and then each part reached through
	    	    // getAttachment. The first part of type 7 whose details can be read supplies the
	    	    // fax uid, the oid and the page count, and the break ends the walk.
	    	    try
		    {
	    	    	vform.setFaxUid(msg.getMsgUID());
	    	    	vform.setFaxOid(msg.getMessageOID());
	    	    	// The page count is looked up by passing the same part's message OID back into
	    	    	// the part.
	    	    	vform.setFaxPages(msg.getNumOfFaxPages(msg.getMessageOID()));
	    	    	break;
		    }
	    	    catch (VMException vme)
		    {
	    	    	// If reading fails, the three fax values are zeroed and the walk goes on, so a
	    	    	// later type-7 part can still fill them.
	    	    	vform.setFaxUid(0);
	    	    	vform.setFaxOid(0);
	    	    	vform.setFaxPages(0);
		    }
	    	}
	    	// Because msg is reassigned here, after the loop it refers to the part that caused the
	    	// break, or to null if no part did. Any later use of msg sees that value, not the
	    	// top-level message.
	    	msg = msg.getAttachment();
	    }
    	}
    	// Set up list of buttons
    	ArrayList<TabButton> editTabs = new ArrayList<TabButton>();
    	String msgType = WebVoicemailUtilities.getMessageType(vform.getMsgType(), vform.getHasAudio(), vform.getHasFax());

    	try
	{
            // Each branch adds tab links back into the actions with submitType=RECONFIGURE plus
            // msgUid and id, so following a tab repopulates that page for the same message. For
            // example, msgUid 12 and id "u1" give
            // "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid=12&id=u1". A type string
            // with no branch leaves the list empty.
            if (msgType.equals("VOICE"))
	    {
            	editTabs.add(new TabButton( "Voicemail.Tab.Play",
                    		    "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.Reply",
                    		    "/VoicemailReplyMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.Forward",
                    		    "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            }
            else if (msgType.equals("DDR"))
	    {
            	editTabs.add(new TabButton( "Voicemail.Tab.Details",
                    		    "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
		// The content runs from the first "Sent to" up to the first blank line after "Sent at".
		// For example, "Hdr\r\nSent to: a\r\nSent at: t\r\n\r\nbody" gives "Sent to: a\r\nSent at:
		// t". If either marker is missing, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, which the VMException handler below does not catch.
		String msgStruct = msg.getMessageStructure();
		vform.setMsgContent(msgStruct.substring(msgStruct.indexOf("Sent to"), 
			msgStruct.indexOf("\r\n\r\n", msgStruct.indexOf("Sent at"))));
            }
            else if (msgType.equals("NDR"))
	    {
            	editTabs.add(new TabButton( "Voicemail.Tab.Details",
                    		    "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
                editTabs.add(new TabButton( "Voicemail.Tab.Forward",
                    		    "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.Resend",
                    		    "/VoicemailResendMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
                vform.setMsgContent("Sent to: Place Holder String");
            }
            else if (msgType.equals("FAX"))
	    {
            	editTabs.add(new TabButton( "Voicemail.Tab.Play",
                    		    "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.Forward",
                    		    "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.FaxPrint",
                    		    "/VoicemailFaxPrintMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            }
            else if (msgType.equals("VOICE_FAX"))
	    {
            	editTabs.add(new TabButton( "Voicemail.Tab.Play",
                    		    "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.Reply",
                    		    "/VoicemailReplyMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.Forward",
                    		    "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            	editTabs.add(new TabButton( "Voicemail.Tab.FaxPrint",
                    		    "/VoicemailFaxPrintMessage.do?submitType=RECONFIGURE&msgUid="+vform.getMsgUid()+"&id="+vform.getId()));
            }
	}
	catch (VMException vme)
	{
	    // The error is only printed, and any tabs added before the exception are still stored in
	    // the form.
	    System.out.println(vme.getMessage());
	}
	vform.setEditTabList(editTabs);
    }
}
