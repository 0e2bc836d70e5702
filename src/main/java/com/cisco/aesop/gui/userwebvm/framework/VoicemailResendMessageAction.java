/*
 * Serves the resend view for one voicemail message and carries out the resend itself. perform
 * reads the session's SessionProperties and directory connection (DBConn), rejects the request
 * unless WebVoicemailUtilities.checkPermissions allows the form's id, then branches on the submit
 * type. RECONFIGURE builds the tab bar and forwards to "resend". RESEND sends the message back to
 * its sender and writes a JSON result straight into the response, returning null so Struts renders
 * no view.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMNotification;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONException;
import org.json.JSONObject;

public class VoicemailResendMessageAction extends Action {

    /**
     * Prefix of the audit text written by populateForm.
     */
    private static String PAGE = "Voice Message";

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    	HttpSession session = request.getSession();		
        VoicemailResendMessageForm lForm = (VoicemailResendMessageForm) form;

        SessionProperties props = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory conn = (AVMDirectory) session.getAttribute("DBConn");

        AEGroupManipulator vMan = (AEGroupManipulator)conn.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);

        String lType = lForm.getSubmitType();

        // The permission check runs before any branch, so a refused request gets a 401 and no
        // forward, whatever its submit type.
        if (!WebVoicemailUtilities.checkPermissions(props, conn, lForm.getId())) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return (null);
        }

        // Clear the submit type
        lForm.setSubmitType("");

        // lType was read before the form field was cleared, so it still decides the branch here.
        if ("RECONFIGURE".equals(lType)) {
            populateForm(props, lForm, request, vMan);
            
        } else if ("RESEND".equals(lType)) {
            // resendMessage has already written the response body, so null stops Struts from also
            // rendering a view.
            resendMessage(lForm, response);
            return(null);
        }

        // RECONFIGURE, an empty type and any unknown type all reach this forward; only RESEND
        // returns earlier.
        return mapping.findForward("resend");
    }

    /**
     * Writes an audit entry naming the mailbox owner, then builds the three tabs. Each tab link
     * repeats RECONFIGURE with the same msgUid and id, so msgUid 42 and id "user1" give
     * "/VoicemailResendMessage.do?submitType=RECONFIGURE&msgUid=42&id=user1" for the Resend tab.
     */
    private void populateForm(SessionProperties props, VoicemailResendMessageForm lForm, HttpServletRequest request, AEGroupManipulator vMan) {

    	getResources();
        GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE + ": Web Voicemail" + ": Owner: " + lForm.getId());

        ArrayList aTabs = new ArrayList();

        aTabs.add(new TabButton("Voicemail.Tab.Details", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid=" + lForm.getMsgUid() + "&id=" + lForm.getId()));
        aTabs.add(new TabButton("Voicemail.Tab.Forward", "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid=" + lForm.getMsgUid() + "&id=" + lForm.getId()));
        aTabs.add(new TabButton("Voicemail.Tab.Resend", "/VoicemailResendMessage.do?submitType=RECONFIGURE&msgUid=" + lForm.getMsgUid() + "&id=" + lForm.getId()));
        lForm.setEditTabList(aTabs);

    }

 
    /**
     * Opens the personal mailbox of the user whose DN ends in the form id, loads the message by
     * uid and sends it to its own sender address. A null notification means the send was queued;
     * otherwise the first reason code picks the text in VMNotification.ndrReason. Every failure is
     * logged to standard output and the method never throws.
     */
    private void resendMessage(VoicemailResendMessageForm lForm, HttpServletResponse response) {

        try {
            VMUser user = VMUser.getUserByDN("/sw/local/users/"+lForm.getId());
            user.setAuthenticated();
            Mailbox mailbox = user.getPersonalMailbox(Mailbox.IMAP_LOGIN);
            // A range whose start and end are the same uid selects that single message.
            int[][] uids = {{lForm.getMsgUid(),lForm.getMsgUid()}};
            Message[] messages = mailbox.getMessagesByUIDs(uids);
            // When no message array comes back, nothing is written, so the client receives an
            // empty body with the default status.
            if(messages != null) {
           	 VMAddress[] sendAddr={messages[0].getSenderAddress()};
           	 VMNotification notification = mailbox.sendMessage(messages[0], sendAddr);

           	 PrintWriter out = new PrintWriter(response.getOutputStream());
           	 JSONObject jsonObj = new JSONObject();

           	 if(notification == null) {
                System.out.println("Message sent successfully");
                jsonObj.accumulate("result", "Message queued for resend sucessfully");
           	 } else {
           		 int[] reasons = notification.getReasons();
           		 // Reason codes are offset by 100, so code 102 reads ndrReason[2].
           		 jsonObj.accumulate("result", "Resend failed due to reason:"+VMNotification.ndrReason[reasons[0]-100]);
           	 }

                jsonObj.write(out);
                out.flush();
           }
        } catch (JSONException je) {
            // A JSON failure is only logged, and the status code is left as it is.
            System.out.println("JSONException: " + je.getMessage());
        } catch (IOException ie) {
            System.out.println("IOException: " + ie.getMessage());
            // The status is changed only while the response is uncommitted, since once the JSON
            // bytes are flushed the status line has already been sent.
            if (!response.isCommitted()) response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            System.out.println("Caught Exception while trying to resend message:" + e.getMessage());
            e.printStackTrace();
            if (!response.isCommitted()) response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
