/*
 * Handles a file upload for any form implementing UploadFileFormIntf, leaving the checks, the
 * target directory and the follow-up step to subclasses. perform lets the request through if the
 * user holds any one of four modify rights, clears the one-shot submit type, and then either runs
 * the upload or resets the destination name. The upload runs checkFile, streams the posted file to
 * getDestinationPath plus the destination name after confirming the target stays inside that
 * directory, and then calls notifyUploadDone. A failure ends the step with text in the "feedback"
 * request attribute, and success sets "closewin".
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public abstract class UploadFileAction extends Action {


    /**
     * Returns null after sending a 401 so Struts writes nothing more; otherwise it always forwards
     * to "upload", and the outcome travels in request attributes.
     */
    public ActionForward perform( ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {

        SessionProperties sessVar = (SessionProperties) request.getSession().getAttribute( "com.cisco.aesop.gui.subsystem.SessionProperties" );
        UploadFileFormIntf upload_file_form = (UploadFileFormIntf) form;

        String jmpto = upload_file_form.getSubmitType();

        // Access is refused only when the user lacks all four rights.
        if ( !sessVar.getCueAAAInterface().isAuthorized("script.modify") 
                && !sessVar.getCueAAAInterface().isAuthorized("prompt.modify") 
                && !sessVar.getCueAAAInterface().isAuthorized("system.documents") 
                && !sessVar.getCueAAAInterface().isAuthorized("webapp.modify") ) {
            response.sendError( response.SC_UNAUTHORIZED, "Not Authorized" );
            return null;
        }

        // Cleared before dispatch so that redisplaying the form does not repeat the upload.
        upload_file_form.setSubmitType("");
        if ( "UPLOAD".equals( jmpto ) ) {
            uploadFile( upload_file_form, request );
        } else if ( "RECONFIGURE".equals( jmpto ) ) {
            populateForm( upload_file_form );
        }

        return mapping.findForward( "upload" );
    }


    /**
     * Subclasses can override this to reset more fields on a RECONFIGURE request; the default only
     * blanks the destination name.
     */
    protected void populateForm( UploadFileFormIntf form ) {
        form.setDestinationFile( "" );
    }

    private void uploadFile( UploadFileFormIntf form, HttpServletRequest request )
        throws IOException {
            FormFile fformfile = form.getSourceFile();
            Trace.log_str( Trace.prompt_ref, 1, 0,
                    "File: " + fformfile.getFileName() + " " + fformfile.getFileSize() );

            // check if we can proceed.
            if ( !checkFile( form, request ) ) {
                return;
            }

            // a name made of the extension alone
            if ( form.getDestinationFile().length() == 4 ) {
                request.setAttribute( "feedback", "Destination file name cannot be empty" );
                return;
            }

            // Checked after the subclass checks, so an empty upload with a valid name and
            // extension is stopped here.
            if ( fformfile.getFileSize() == 0 ) {
                request.setAttribute( "feedback", "Zero length source file or no such file." );
                return;
            }

            //read the file 
            InputStream fis = null;
            try {
                fis = fformfile.getInputStream();
            } catch ( IOException fe ) {
                Trace.log_str( Trace.prompt_ref, 1, 0, 
                        "IOException: " + fe.getMessage() );
                request.setAttribute( "feedback", "Reading the file failed" );
                return;
            }


            // write the file
            OutputStream fos = null;
            try {
                // The directory and the name are joined by plain string concatenation, so
                // getDestinationPath must return a path ending in a separator.
                fos = getOutputStreamFile( getDestinationPath( form ), form.getDestinationFile() );
            } catch ( IOException oe ) {
                Trace.log_str( Trace.prompt_ref, 1, 0,
                        "IOException: " + oe.getMessage() );
                request.setAttribute( "feedback", "Unable to upload the file. Write error." );
                // The input stream is closed here because the finally block below is not reached
                // on this path.
                fis.close();
                return;
            }

            try {
                copyLoop( fis, fos );
            } catch ( IOException ioe ) {
                Trace.log_str( Trace.prompt_ref, 1, 0, ioe.getMessage() );
                request.setAttribute( "feedback", "Writing into the destination file failed." );
                return;
            } finally {
                // The finally block runs on success and on the copy-failure return, so both
                // streams are closed either way.
                fis.close();
                fos.close();
            }

            try {
                // Runs only after every byte is written; an AVMException thrown here becomes the
                // feedback text and "closewin" stays unset.
                notifyUploadDone( form, request );
                request.setAttribute( "closewin", "true" );
            }
            catch ( AVMException e ) {
                Trace.log_str( Trace.prompt_ref, 1, 0, e.getMessage() );
                request.setAttribute( "feedback", e.getMessage() );
            }
    }

    /**
     * Returns false to stop the upload before anything is written, after setting its own feedback.
     */
    protected abstract boolean checkFile( UploadFileFormIntf form, HttpServletRequest request );
    protected abstract String getDestinationPath( UploadFileFormIntf form );
    protected abstract void notifyUploadDone( UploadFileFormIntf form, HttpServletRequest request )
        throws AVMException;

    private OutputStream getOutputStreamFile( String path, String destFile )
        throws IOException {
            File destDir = new File( path );
            // Creates any missing directories; the result is ignored, so a failure shows up later
            // when the stream is opened.
            destDir.mkdirs();

            File target = new File( path + destFile );
            // Rejects a name such as "../x.wav" whose resolved path falls outside the destination
            // directory; uploadFile reports this as a write error.
            if ( !isWithin( destDir, target ) ) {
                throw new IOException( "Destination file is not in " + path );
            }

            FileOutputStream output_file = null;
            try {
                // An existing file is truncated and overwritten.
                output_file = new FileOutputStream( path + destFile );
            } catch ( FileNotFoundException fnfe ) {
                //Create the file if it does not exist.
                File nfile = new File( path + destFile );
                // Creates the file and tries once more; if the second open also fails, the
                // IOException propagates.
                nfile.createNewFile();
                output_file = new FileOutputStream( nfile );
            }
            return output_file;
    }

    private static boolean isWithin( File base, File target )
        throws IOException {
            String basePath = base.getCanonicalPath();
            // The separator is needed because the canonical form of "/tmp/prompts/" is
            // "/tmp/prompts", and without it a sibling such as "/tmp/prompts2/x" would match as a
            // plain string prefix.
            if ( !basePath.endsWith( File.separator ) ) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith( basePath );
    }

    /**
     * Subclasses use this to remove a staged file after a failed follow-up step; the result of
     * delete is not checked.
     */
    protected void deleteFile( String filename ) {
        File file_todelete = new File( filename );
        file_todelete.delete();
    }

    private void copyLoop( InputStream is, OutputStream fop )
        throws IOException {
            // Copies in 4096-byte chunks until read returns -1, then leaves both streams open for
            // the caller to close.
            byte[] buffer = new byte[4096];
            int readlength;

            while( ( readlength = is.read(buffer) ) != -1 ) {
                fop.write( buffer, 0, readlength );
            }
    }

}
