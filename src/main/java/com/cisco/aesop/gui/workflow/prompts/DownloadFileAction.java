/*
 * Sends a script or prompt file to the browser as a download. Any one of three permissions admits
 * the request. prepareFile then writes an audit entry and asks ScriptManipulator or
 * PromptManipulator to get the named file. getFilepath builds a path under /tmp/scripts/ or
 * /tmp/prompts/ from the "checkboxSelection" parameter, and downloadFile copies that file to the
 * response and deletes it. The protected getters are the points a subclass can override to change
 * the name, path or content type. Failures arrive as AVMException, which perform turns into a
 * short script that sends the browser back.
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.PromptManipulator;
import com.cisco.aesop.gui.workflow.ScriptManipulator;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This file handles the downloading of a file
 *
 */
public class DownloadFileAction extends Action
{
    
    public DownloadFileAction()
    {
        super();
    }

    public ActionForward perform(ActionMapping mapping, 
                                 ActionForm form,
                    HttpServletRequest request,
                    HttpServletResponse response)
    throws IOException, ServletException 
    {
        HttpSession session           = request.getSession();
        SessionProperties properties  = (SessionProperties)session.getAttribute(SessionProperties.class.getName());

        
        // Any one of the three permissions is enough; the empty branch lets an authorized request
        // fall through.
        if (properties.getCueAAAInterface().isAuthorized("script.modify") ||
            properties.getCueAAAInterface().isAuthorized("prompt.modify") ||
            properties.getCueAAAInterface().isAuthorized("system.documents")
           ) 
        {   
        } 
        else 
        {
            // Unauthorized requests get HTTP 401 and a null forward.
            response.sendError(response.SC_UNAUTHORIZED,
                                    "Not Authorized");
            return null;
        }
            
        
        try
        {
            prepareFile(form,request);
            // prepareFile runs before the path is built and the file is streamed; an AVMException
            // from either step skips the rest of the try block.
            downloadFile( getFilepath(form,request), getFilename(form,request),getContentType(form), response);
        }
        catch (AVMException ex)
        {
            /*-- Send the browser back to the previous page --*/
            response.setHeader("Content-disposition", "");
            response.getOutputStream().println( "<script>");
            response.getOutputStream().println( "    history.back();");
            response.getOutputStream().println( "</script>");
        }
        // Null because the response has already been written directly.
        return null;
    }
    
    /**
     * Prepare the file that is about to be downloaded.
     */
    protected void prepareFile(ActionForm form, HttpServletRequest request) throws AVMException
    {
        SessionProperties properties  = (SessionProperties)request.getSession().getAttribute(SessionProperties.class.getName());
        // Only "script" and "prompt" (case-insensitive) trigger an audit and a fetch here;
        // getFilepath treats every value other than "script" as a prompt.
        String type     = request.getParameter("type");
        // String concatenation turns a missing parameter into the text "null", which is then
        // passed on as the language.
        String language = "" + request.getParameter("language");

        if( type.equalsIgnoreCase("script") ) {
            GUIAccounting.auditExec(properties.getCueAAAInterface(), "System > Scripts: Download: " + getFilename(form,request) );
            ScriptManipulator.get( this.getFilename(form,request) );
        } else if( type.equalsIgnoreCase("prompt") ) {
            GUIAccounting.auditExec(properties.getCueAAAInterface(), "System > Prompts: Download: " + language + " " + getFilename(form,request) );
            PromptManipulator.get( this.getFilename(form,request), language );
        }
    }
    
    /**
     * Get the filename that the File should be saved as, for this one this is just the name in the
     * parameter
     */
    protected String getFilename(ActionForm form,HttpServletRequest request)
    {
        // When several values are submitted under this parameter, getParameter returns the first.
        return request.getParameter("checkboxSelection");
    }
    
    /**
     * Gets the filepath of the file to download
     */
    protected String getFilepath(ActionForm form,HttpServletRequest request)
    {
        String retval = "";
        
        // A type other than "script" uses the prompt folder.
        if( request.getParameter("type").equalsIgnoreCase("script") ) {
            retval = this.SCRIPT_FILEPATH;
        } else {
            retval = this.PROMPT_FILEPATH;
        }

        String filename = this.getFilename(form,request);
        // The name is resolved against the chosen folder. Example: "../x" under /tmp/scripts/
        // resolves to /tmp/x, which lies outside the folder, so null is returned. downloadFile
        // then fails on the null path, and that failure comes back as AVMException.
        if (!isInsideFolder(new File(retval), new File(retval, "" + filename))) {
            return null;
        }

        // Plain concatenation works because both folder constants end in "/", e.g. "/tmp/prompts/"
        // + "greeting.wav".
        retval += filename;
        
        return retval;
    }

    /**
     * Checks that the given file lies within the given folder.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            // The canonical path resolves ".." and symbolic links. A trailing separator is added
            // so that "/tmp/scripts" is not taken as a prefix of "/tmp/scriptsX/a".
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }
    
    /**
     * Get the content type
     */
    protected String getContentType(ActionForm form)
    {
        // Returns null, so the Content-Type header is set with a null value unless a subclass
        // overrides this.
        return null;
    }
    
    
    private void downloadFile(String filepath, String filename, String contentType, HttpServletResponse response) throws AVMException{
        File f = null;
        FileInputStream rs = null;
        try {
            f = new File(filepath);
            rs = new FileInputStream(f);
            // The file is copied in 8 KB chunks; read returns -1 at end of file, which ends the
            // loop.
            byte buffer[] = new byte[8*1024];
            int bytesRead = 0;
            
            // This tells the browser to display the download window
            response.setHeader("Pragma", null);
            response.setHeader("Cache-Control", null);
            response.setHeader("Content-disposition", "attachment;filename="+filename);
            response.setHeader("Content-Type", contentType);
            
            while ((bytesRead = rs.read(buffer)) != -1) {
                response.getOutputStream().write(buffer,0,bytesRead);
            }
            rs.close();
        } catch (Exception e) {
        e.printStackTrace();
            // Every failure, including a missing file or a null path, is rethrown as AVMException
            // with the original message.
            throw new AVMException(e.getMessage());
        } finally {
            if( rs != null ) {
                // The stream may already be closed by the normal path; a second close error is
                // ignored.
                try { rs.close(); } catch (IOException e) { }
            }
            if( f != null ) {
            // The file is deleted after every attempt, successful or not, so each download removes
            // the copy it served.
            f.delete();
        }
        }
    }
    
    private final String SCRIPT_FILEPATH = "/tmp/scripts/";
    private final String PROMPT_FILEPATH = "/tmp/prompts/";
}
