/*
 * Serves one voicemail message to a client that first asks for its statistics and then, with
 * opCode "getAudio", for its audio. The request must carry userid and a numeric messageuid, and
 * checkPermissions uses the session's SessionProperties and "DBConn" directory to decide whether
 * the caller may read that user's mailbox. A request that passes these checks and finds the
 * message gets the file name, encoding, size and duration headers, and only getAudio also streams
 * the audio body. The response is written here and null is returned, so Struts forwards to no
 * page.
 */
package com.cisco.aesop.gui.userwebvm;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.userwebvm.framework.WebVoicemailUtilities;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.Message;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadMessageAction extends Action
{
    public ActionForward perform
    (
    ActionMapping       mapping,
    ActionForm          form,
    HttpServletRequest  request,
    HttpServletResponse response)
    throws IOException, ServletException
    {

        try
        {
            String userId=request.getParameter("userid");
            if(userId == null)
                throw new Exception("User ID not specified");

            // messageuid is parsed as an int; a non-numeric value throws NumberFormatException,
            // which the catch below turns into a ServletException.
            String msgtype = request.getParameter("messageuid");
            int msgUid = 0;
            if(msgtype == null)
                throw new Exception("Message type not specified");
            else
                msgUid = Integer.parseInt(msgtype);           

            Trace.log("Message " + msgUid + " requested for user " + userId);
            
            String opCode = request.getParameter("opCode");
            // Any opCode other than "getAudio", including this default, returns headers only.
            if(opCode == null)
                opCode = "getStats";

            HttpSession session = request.getSession();
            if (!WebVoicemailUtilities.checkPermissions((SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"),
                    (AVMDirectory) session.getAttribute("DBConn"), userId))
            {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
                return null;
            }

            /*
            ** Do NOT do a VMUser.authenticateVMUser call
            */
            Message msg= WebVoicemailUtilities.getMailboxMessage(userId, msgUid);
            
            // An unknown message leaves the response with no headers and no body.
            if(msg == null)
                return null;

            String fileName = msg.getFileName();

            response.setHeader("Pragma",null);
            response.setHeader("Cache-Control",null);
            response.setHeader("Content-disposition", "attachment;filename="+fileName);
            response.setHeader("Content-Type",null);
            response.setHeader("ums-stats-encoding", "G711uLaw");
        
            int[] sizeArr =msg.getCombinedMessageSize();
            // Only the first element of the combined size array is reported.
            int size = sizeArr[0];            
            Trace.log("The size of the message is " + size);

            response.setIntHeader("ums-stats-size", size);
            // Duration is the size divided by 8 with integer division, so a size of 16000 gives
            // 2000, and 16007 also gives 2000.
            response.setIntHeader("ums-stats-duration", size / 8);

            if (opCode.equals("getAudio"))
            {   //if op code is getAudio then assume stats are already sent and get the audio of the message
            
                ServletOutputStream ostream = response.getOutputStream();
                Trace.log("Getting the message from DB and starting streaming."); 
                // The headers above must already be set, because once the body is written and the
                // response committed they can no longer change.
                msg.writeAudioAttachments(ostream);
                Trace.log("Message sent out successfully.");
            }
       }
       catch (Exception e)
       {
            // Every failure, including parse errors and the permission lookup, ends as a
            // ServletException that does not carry the original message; that detail survives only
            // in the trace log and the stack trace.
            Trace.log("Caught Exception: " + e.getMessage());
            e.printStackTrace();
            throw new ServletException("Error in fetching message");
       }
       
       return null;
    }
 
}
