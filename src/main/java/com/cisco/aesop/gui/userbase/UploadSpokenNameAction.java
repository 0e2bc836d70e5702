/*
 * Stores a new spoken name for a user or group from an HTTP upload. It first opens the audio
 * source, which is the first parsed part for multipart requests and the raw body otherwise. It
 * then resolves "userid" as a user, or as a group when no user matches. The caller must either be
 * that same id or hold the matching configuration right, or the request gets a 401 error. The
 * stream then goes to setSpokenName. The stream is closed in the finally block on success, on the
 * unauthorized return and on failure.
 */
package com.cisco.aesop.gui.userbase;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.umfactory.factory.defaults.DefaultGroupFactory;
import com.cisco.aesop.umfactory.factory.defaults.DefaultUserFactory;
import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.UserFactory;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.UserManager;

import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Action class for uploading the spoken name of a user or group,
 * selected by the "userid" request parameter; the audio is the request body, or its one
 * part when the body is multipart/form-data (the MediaMaster applet's upload).
 *
 */
public class UploadSpokenNameAction extends Action
{

	public ActionForward perform(ActionMapping mapping, ActionForm form,
			     HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
		DataInputStream fInputStream = null;
		try
		{
			// For a multipart body the whole request is parsed and only item 0 is used; an upload
			// with no items throws here, and the catch below turns that into a ServletException.
			fInputStream = new DataInputStream(FileUpload.isMultipartContent(request)
				? ((FileItem) new DiskFileUpload().parseRequest(request).get(0)).getInputStream()
				: request.getInputStream());
			String tag = request.getParameter( "userid" );
			if(tag == null) {
			    Trace.log("Insufficient parameters. User ID not specified" );
			    throw (new Exception("ERROR: User ID not specified"));
			}

			UserFactory factory = new DefaultUserFactory();
			UserManager manager = new UserManager(factory);

            User user = null;
            // Users are checked before groups, the same order used by the download action.
            if(manager.exists(tag)) user = factory.newUser( new UserID(tag) );
            Group group = null;
            if(user == null)
            {
                GroupFactory factory1 = new DefaultGroupFactory();
                GroupManager manager1 = new GroupManager(factory1);
                if (manager1.exists(tag)) group = factory1.newGroup( new GroupID(tag));
            }

            // as on the profile pages: one's own spoken name, or any user's or group's with the configuration right
            SessionProperties props = (SessionProperties) request.getSession().getAttribute(SessionProperties.class.getName());
            // The caller passes if it is editing its own id, or if it holds user.configuration for
            // a user target or group.configuration otherwise. A missing SessionProperties
            // attribute leaves props null; the resulting exception is caught and rethrown as a
            // ServletException.
            if(!props.getUsername().equals(tag) && !props.getCueAAAInterface().isAuthorized(user != null ? "user.configuration" : "group.configuration"))
            {
                // The 401 is sent and null is returned directly, so nothing is stored; the finally
                // block still closes the upload stream.
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
                return null;
            }

            // The store call reads the audio from the open stream, which must not be closed until
            // this call returns.
            if(user != null)
                user.setSpokenName(fInputStream);
            else if(group != null)
                group.setSpokenName(fInputStream);
            else throw (new Exception(tag + ", No such user/group"));

			Trace.log("Spoken name saved successfully");
		}
		catch(Exception e)
		{
			Trace.log("Caught Exception " + e.getMessage());
			e.printStackTrace();
			throw new ServletException("Error in uploading spoken name");
		}
		finally
		{
			// The close runs on every exit path; if close itself fails, that IOException escapes,
			// as the method declares.
			if (fInputStream != null) fInputStream.close();
		}
		return null;
    }
}
