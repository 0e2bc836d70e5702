/*
 * Renders one page of a fax message as a PNG image and streams it as the response body. Access
 * requires an "id" parameter that checkPermissions accepts. The message is then looked up by "uid"
 * in that user's personal mailbox, and its first valid fax object id is rendered at the requested
 * "page". When there is no message or no page parameter, or the page is not a number, the action
 * forwards to "display"; a VMException instead sends a script that returns the browser to the
 * previous page.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * User Action responsible for converting a fax message into a PNG image for a given page.
 */

public class ConvertFaxAction extends Action {

    /**
     * Streams the requested page of a fax message as a PNG image.
     */
    public ActionForward perform(
                                 ActionMapping       mapping,
                                 ActionForm          form,
                                 HttpServletRequest  request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

        HttpSession session = request.getSession();
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory dbConnection = (AVMDirectory) session.getAttribute("DBConn");

        String id = request.getParameter("id");
        boolean access = false;
        // Without an id no check is made and access stays false, so the request gets 401.
        if (id != null) {
          access = WebVoicemailUtilities.checkPermissions(sessionProperties, dbConnection, id);
        }
        if (!access){
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,"Not Authorized");
            return null;
        }
        try {
            String uidString=request.getParameter("uid");
            int uid=0;
            // A missing uid falls back to 0; a non-numeric one throws NumberFormatException, which
            // the VMException handler below does not catch.
            if (uidString!=null)
                uid = Integer.parseInt(uidString);

            VMUser vmuser = VMUser.getUserByDN("/sw/local/users/"+id);
            vmuser.setAuthenticated();
            // The range {uid, uid} requests exactly one UID, and only the first returned message
            // is used.
            Message[] messages = vmuser.getPersonalMailbox(Mailbox.IMAP_LOGIN).getMessagesByUIDs(
                                     new int[][]{{uid,uid}});
            
            if (messages!=null) {
                String[] validoids = messages[0].getValidFaxOids();
                int oid=0;
                if (validoids!=null && validoids.length>0) {
                    // The first valid fax object id is used; with none, oid stays 0.
                    oid = Integer.parseInt(validoids[0]);
                }
                
                String pageString=request.getParameter("page");
                if (pageString!=null) {
                    int page = -1;
                    try {
                        page = Integer.parseInt(pageString);
                    } catch (Exception e) {
                        System.out.println("Unable to get the page number from string "+pageString);
                        return mapping.findForward("display");
                    }
                    InputStream is = messages[0].getFaxMessageAsPng(oid, page);
                    try {
                        byte buffer[] = new byte[8192];
                        response.setHeader("Pragma",null);
                        response.setHeader("Cache-Control",null);
                        // The page number goes into the type's name, so page 3 gives "image/png;
                        // name=FaxPage3".
                        response.setHeader("Content-Type","image/png; name=FaxPage"+page);
                        int read = 0;
                        // Copies in 8192-byte chunks until read returns -1 at end of stream.
                        while ((read=is.read(buffer))!=-1) {
                            response.getOutputStream().write(buffer, 0, read);
                        }
                    } finally {
                        // Closing in finally releases the fax stream even if writing to the client
                        // fails.
                        is.close();
                    }
                    return null;
                }
                
            }
        }
        catch (VMException vme) {
            response.setHeader("Content-disposition", "");
            response.getOutputStream().println("<script>");
            response.getOutputStream().println("    history.back();");
            response.getOutputStream().println("</script>");
            return null;
        }
        return mapping.findForward("display");
    }
}
