/*
 * Takes a voicemail message body from the request stream and sends it from the user's personal
 * mailbox to one or more recipients, optionally forwarding an existing message with it. Once
 * checkPermissions approves the caller for userid, the code gathers the recipients, urgency,
 * privacy, start time and message to forward from the session or the request, and sendMessage does
 * the delivery. A returned notification means delivery failed and is turned into an exception.
 * Every exception leaves as a ServletException.
 */
package com.cisco.aesop.gui.userwebvm;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.userwebvm.framework.WebVoicemailUtilities;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMNotification;
import com.cisco.aesop.voicemail.VMUser;

import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UploadMessageAction extends Action
{
    public ActionForward perform
    (
    ActionMapping       mapping,
    ActionForm          form,
    HttpServletRequest  request,
    HttpServletResponse response)
    throws IOException, ServletException
    {

        String recipients = null;
        boolean isUrgent = false;
        boolean isPrivate = false;
        long startTime = 0;
        String userId = null;
        Message message = null;
        VMUser user = null;
        
        try
        {
            HttpSession session = request.getSession();
            // The raw request body is wrapped here and handed unread to sendMessage as the new
            // message's content.
            DataInputStream dis = new DataInputStream(request.getInputStream());

            userId = request.getParameter("userid");
            if(userId == null)
                throw new Exception("ERROR: User ID not specified"); 

            if (!WebVoicemailUtilities.checkPermissions((SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"),
                    (AVMDirectory) session.getAttribute("DBConn"), userId))
            {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
                return null;
            }

            Object[] recipIdArray = (Object[]) session.getAttribute("MsgRecipients");
            // A recipient list in the session takes precedence; only when it is absent is the
            // "recipients" parameter split on commas, so "alice,bob" gives two entries, and
            // "alice,bob," also gives two because String.split drops trailing empty strings.
            if(recipIdArray == null)
            { // Use the recipients from the request parameter

                recipients = request.getParameter("recipients");
                if(recipients == null)
                    throw new Exception("ERROR: Message recipients not specified");
                recipIdArray = recipients.split(",");
            }
            
            String strTemp = request.getParameter("private");
            // Only the exact text "true" sets the flag; "TRUE" or "yes" leaves it false.
            if(strTemp != null)
                isPrivate = strTemp.equals("true")?true:false;
            
            strTemp = request.getParameter("urgent");
            if(strTemp !=null)
                isUrgent = strTemp.equals("true")?true:false;

            strTemp = request.getParameter("starttime");
            // startTime stays 0 when absent; a non-numeric value throws and ends as a
            // ServletException.
            if(strTemp != null)
                startTime = Long.parseLong(strTemp);

            message = (Message)session.getAttribute("MsgToForward");

            // The session's message to forward is taken out here, so this request uses it up even
            // if the send later fails.
            if(message != null)     
                session.removeAttribute("MsgToForward");

            if(message == null)
            {    
                // Without a session message, msgtoforward names a message UID in userid's own
                // mailbox; when neither is present, message stays null and the body is sent with
                // nothing forwarded.
                strTemp = request.getParameter("msgtoforward");
                if(strTemp!=null)
                {
                    message = WebVoicemailUtilities.getMailboxMessage(userId, Integer.parseInt(strTemp));
                    if(message == null)
                        throw new Exception("ERROR: Message to forward not found");
                }
            }

            Trace.log("UploadMessageAction, userid:" + userId
                + ", recipients:" + recipIdArray + ", urgent:" + isUrgent + ", private:" + isPrivate );

            user = VMUser.getUserByDN("/sw/local/users/"+userId);
            // The user is marked authenticated without credentials; the checkPermissions call
            // above is the only access gate in this method.
            user.setAuthenticated();
            VMNotification notif  = user.getPersonalMailbox(Mailbox.IMAP_LOGIN).sendMessage(dis, message, recipIdArray, isUrgent, isPrivate, startTime);
            if (notif != null)
            {
                int[] ndrReasons = notif.getReasons();
                // Only the first reason code is reported, mapped into ndrReason by subtracting
                // 100, so code 102 reads entry 2.
                throw new Exception(VMNotification.ndrReason[(ndrReasons[0]-100)]);
            }
            
            Trace.log("Message saved successfully" );

        }
        catch (Exception e)
        {
            Trace.log("Caught Exception: " + e.getMessage());
            e.printStackTrace();
            throw new ServletException("ERROR in uploading the message ", e);
        }
        return null;
    }
}
