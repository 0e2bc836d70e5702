/*
 * Handles a form post for one greeting. After a permission check, an UPLOAD submit has its file
 * size-checked, copied to a temporary WAV under /tmp/greetings, passed to GreetingsHelper for the
 * user and greeting type, and then deleted. A failing step stops the upload and sets a "feedback"
 * request attribute instead of throwing, while success sets "closewindow". Every authorised
 * request forwards to "page". The submit type is read before it is cleared, so only the current
 * request acts on it.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Handles the upload of a greeting recording file for a mailbox.
 */
public class GreetingUploadAction extends Action
{
    /**
     * Prefix for each audit message written in notifyUploadDone.
     */
    private static String PAGE = "Voice Mail > Mailboxes > Edit";

    /**
     * This action serves the greeting upload page.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        SessionProperties props = (SessionProperties) session.getAttribute(SessionProperties.class.getName());
        AVMDirectory directory = (AVMDirectory) session.getAttribute("DBConn");
        GreetingUploadForm greetingForm = (GreetingUploadForm) actionForm;
        String submitType = greetingForm.getSubmitType();
        // The permission check runs before the submit type is cleared, so a refused request leaves
        // the form untouched and returns null after sending 401.
        if (!GreetingListAction.checkPermissions(props, directory, greetingForm.getUserId()))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        // Clear the submittype now so that it is not treated as a default on the next request
        greetingForm.setSubmitType("");
        // Which button was pressed?
        if ("UPLOAD".equals(submitType))
        {
            uploadFile(greetingForm, request, props);
        }
        else if ("RECONFIGURE".equals(submitType))
        {
            // nothing special
        }
        // Any submit type other than UPLOAD, RECONFIGURE included, just redisplays the page. The
        // outcome of an upload is carried only by the request attributes set in uploadFile.
        return mapping.findForward("page");
    }

    private void uploadFile(GreetingUploadForm form, HttpServletRequest request, SessionProperties props)
    {
        FormFile formFile = form.getSourceFile();
        // Logged before any check, so a rejected or empty file is still traced.
        Trace.log("Greeting upload: " + formFile.getFileName() + " " + formFile.getFileSize());

        if (!checkFile(form, request))
        {
            return;
        }
        File greetingDir = new File("/tmp/greetings");
        greetingDir.mkdirs();
        // The name is built from the user id and greeting type. For example, user u1 and type 2
        // give /tmp/greetings/gui-greeting-u1-2.wav, so a second upload for the same pair reuses
        // the same path.
        File greetingFile = new File(greetingDir, "gui-greeting-" + form.getUserId() + "-" + form.getGreetingType() + ".wav");
        try
        {
            // The user id and type come from the form, so a value holding path separators or '..'
            // could resolve outside the directory. This check refuses such a name before anything
            // is written.
            if (!isDirectChild(greetingDir, greetingFile))
            {
                Trace.log("Greeting upload: invalid file name " + greetingFile.getPath());
                request.setAttribute("feedback", "Unable to upload the file. Invalid file name.");
                return;
            }
        }
        catch (IOException ioe)
        {
            Trace.log("IOException: " + ioe.getMessage());
            request.setAttribute("feedback", "Unable to upload the file. Write error.");
            return;
        }
        InputStream fis = null;
        try
        {
            fis = formFile.getInputStream();
        }
        catch (IOException ioe)
        {
            Trace.log("Greeting Upload IOException: " + ioe.getMessage());
            request.setAttribute("feedback", "Error: " + ioe.getMessage());
            return;
        }
        OutputStream fos = null;
        try
        {
            fos = getOutputStreamFile(greetingFile);
        }
        catch (IOException ioe)
        {
            // The input stream is already open at this point, so it is closed before returning
            // when the output file cannot be opened.
            try
            {
                fis.close();
            }
            catch (IOException closeError)
            {
                Trace.log("IOException: " + closeError.getMessage());
            }
            Trace.log("IOException: " + ioe.getMessage());
            request.setAttribute("feedback", "Unable to upload the file. Write error.");
            return;
        }
        // place the data into the destination file
        try
        {
            // copyLoop closes both streams whether or not the copy succeeds, so no further close
            // is needed here.
            copyLoop(fis, fos);
        }
        catch (IOException ioe)
        {
            Trace.log(ioe.getMessage());
            request.setAttribute("feedback", "Writing into the destination file failed.");
            return;
        }

        try
        {
            notifyUploadDone(form, props, greetingFile);
            // Set only when the recording was handed over without an exception, telling the page
            // to close its window.
            request.setAttribute("closewindow", "true");
        }
        catch (Exception e)
        {
            Trace.log("GreetingException: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
            return;
        }
        finally
        {
            // Runs after both a successful and a failed notify, removing the temporary copy once
            // GreetingsHelper has been called.
            greetingFile.delete();
        }
    }

    private boolean checkFile(GreetingUploadForm form, HttpServletRequest request)
    {
        FormFile file = form.getSourceFile();
        // size limit is the maximum recording length scaled by 8000 bytes
        if (file.getFileSize() > GreetingsHelper.getMaxGreetingRecordingLength() * 8000)
        {
            // Reached when the size exceeds the limit. For example, a maximum length of 60 gives
            // 480000 bytes, so 480001 bytes fails and exactly 480000 passes.
            request.setAttribute("feedback", "Source file cannot be more than 512 KB in length.");
            return false;
        }
        // Checked after the upper limit; a zero size ends the upload with its own message.
        if (file.getFileSize() == 0)
        {
            request.setAttribute("feedback", "Zero length source file or no such file.");
            return false;
        }
        return true;
    }

    private void notifyUploadDone(GreetingUploadForm form, SessionProperties props, File greeting) throws Exception
    {
        try
        {
            // The audit entry is written before the recording is handed over. On any failure, a
            // matching failure entry is logged and the same exception rethrown, so uploadFile can
            // show its message.
            GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE + ": Greeting upload for: " + form.getUserId() + ": Type: " + form.getGreetingType());
            GreetingsHelper.uploadRecording(greeting, form.getUserId(), form.getGreetingType());
        }
        catch (Exception e)
        {
            GUIAccounting.auditExecFail(props.getCueAAAInterface(), PAGE + ": Greeting upload for: " + form.getUserId() + ": Type: "
                    + form.getGreetingType(), e.getMessage());
            throw e;
        }
    }

    private boolean isDirectChild(File dir, File file) throws IOException
    {
        // Canonical forms resolve '..' and symbolic links, so the file passes only if its resolved
        // parent equals the resolved directory. A file with no parent fails.
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    private OutputStream getOutputStreamFile(File greetingFile) throws IOException
    {
        OutputStream fos = null;
        try
        {
            // FileOutputStream creates or truncates the file. The fallback creates it first and
            // retries, and a second failure propagates as IOException.
            fos = new FileOutputStream(greetingFile);
        }
        catch (FileNotFoundException e)
        {
            // ok, doesn't exist but create it
            greetingFile.createNewFile();
            fos = new FileOutputStream(greetingFile);
        }
        return fos;
    }

    private void copyLoop(InputStream fis, OutputStream fos) throws IOException
    {
        byte buffer[] = new byte[4096];
        int bytesRead = -1;
        try
        {
            // read returns -1 only at end of stream. Each pass writes just the bytes actually
            // read, so a last short read of 1000 bytes writes 1000, not 4096.
            while ((bytesRead = fis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, bytesRead);
            }
        }
        finally
        {
            // Both streams are closed here whatever the copy outcome, so the caller must not use
            // them afterwards.
            fis.close();
            fos.close();
        }
    }

}
