/*
 * Adapts the upload flow to two file kinds chosen by the form's upload field. "script", matched
 * without regard to case, means an .aef script staged in /tmp/scripts/; any other value means a
 * .wav prompt staged in /tmp/prompts/. checkFile enforces the extension, size and overwrite rules
 * before anything is written, and notifyUploadDone passes the staged file to ScriptManipulator or
 * PromptManipulator and audits the result. If that step fails, the staged copy is deleted and the
 * exception is rethrown so the base class shows it as feedback.
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.PromptManipulator;
import com.cisco.aesop.gui.workflow.ScriptManipulator;
import com.cisco.aesop.vmgui.common.AVMException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.FormFile;

public class UploadPromptAction extends UploadFileAction {

    protected boolean checkFile( UploadFileFormIntf form, HttpServletRequest request ) {
        UploadPromptForm promptform = (UploadPromptForm) form;
        boolean isScript = false;
        // Each of the three hooks repeats this test, and they must agree, or a file could be
        // checked as one kind and stored as the other.
        if ( promptform.getUpload().equalsIgnoreCase("script") )
            isScript = true;
        if ( isScript )
            return checkScript( promptform, request );
        else
            return checkPrompt( promptform, request );
    }
    /**
     * Both paths end in a separator because the base class appends the destination name directly.
     */
    protected String getDestinationPath( UploadFileFormIntf form ) {
        UploadPromptForm promptform = (UploadPromptForm) form;
        boolean isScript = false;
        if ( promptform.getUpload().equalsIgnoreCase("script") )
            isScript = true;

        if ( isScript )
            return "/tmp/scripts/";
        else
            return "/tmp/prompts/";
    }

    protected void notifyUploadDone( UploadFileFormIntf form, HttpServletRequest request ) 
        throws AVMException {
            SessionProperties sessVar = (SessionProperties) request.getSession().getAttribute( "com.cisco.aesop.gui.subsystem.SessionProperties" );
            UploadPromptForm promptform = (UploadPromptForm) form;
            boolean isScript = false;
            if ( promptform.getUpload().equalsIgnoreCase("script") )
                isScript = true;
            if ( isScript )
                uploadScript( promptform, sessVar );
            else
                uploadPrompt( promptform, sessVar );
    }

    private void uploadScript( UploadPromptForm promptform, SessionProperties sessVar ) 
        throws AVMException {
        try {
            // The audit entry is written before the upload, so a failed script upload gets both an
            // exec record and an exec-fail record.
            GUIAccounting.auditExec( sessVar.getCueAAAInterface(),
                    "System > Scripts: Upload: " + promptform.getDestinationFile() );
            ScriptManipulator.upload( promptform.getDestinationFile() );
        }
        catch ( AVMException e ) {
            GUIAccounting.auditExecFail( sessVar.getCueAAAInterface(),
                    "System > Scripts: Upload: " + promptform.getDestinationFile(), e.getMessage() );
            // The path must match getDestinationPath so that the copy just written is the one
            // removed.
            deleteFile( "/tmp/scripts/" + promptform.getDestinationFile() );
            throw e;
        }
    }
    private void uploadPrompt( UploadPromptForm promptform, SessionProperties sessVar )
        throws AVMException {
            try {
                // Unlike scripts, prompts are audited only after the add succeeds, and the add is
                // keyed by the selected language.
                PromptManipulator.add( promptform.getSelectedLanguage(), promptform.getDestinationFile() );
                GUIAccounting.auditExec( sessVar.getCueAAAInterface(),
                        "System > Prompts: Upload: " + promptform.getDestinationFile() );
            }
            catch ( AVMException e ) {
                GUIAccounting.auditExecFail( sessVar.getCueAAAInterface(),
                        "System > Prompts: Upload: " + promptform.getSelectedLanguage() + " " + promptform.getDestinationFile(),
                        e.getMessage() );
                deleteFile( "/tmp/prompts/" + promptform.getDestinationFile() );
                throw e;
            }
    }
    private boolean checkScript( UploadPromptForm form, HttpServletRequest request ) {
        FormFile fformfile = form.getSourceFile();

        // The names are lower-cased before the suffix test, so "X.AEF" passes.
        if ( !fformfile.getFileName().toLowerCase().endsWith( ".aef" )) {
            request.setAttribute( "feedback", "Source file is not a aef file" );
            return false;
        }

        if ( !form.getDestinationFile().toLowerCase().endsWith( ".aef" )) {
            request.setAttribute( "feedback", "Destination file name must have an extension .aef" );
            return false;
        }

        // The limit is inclusive: a file of exactly 262144 bytes is accepted.
        if( fformfile.getFileSize()  > 262144 ) { //256k
            request.setAttribute( "feedback", "Source file cannot be more than 256KB length." );
            return false;
        }

        // An existing script blocks the upload unless overwrite is set; the form's reset clears
        // overwrite, so it has to be sent with every request.
        if ( ScriptManipulator.isPresent( form.getDestinationFile()  ) 
                && !form.getOverwrite() ) {
            request.setAttribute( "feedback", "Error: Destination file exists." );
            return false;
        }
        return true;
    }


    private boolean checkPrompt( UploadPromptForm form, HttpServletRequest request ) {
        FormFile fformfile = form.getSourceFile();

        if ( !fformfile.getFileName().toLowerCase().endsWith( ".wav" ) ) {
            request.setAttribute( "feedback", "Source file is not a wav file" );
            return false;
        }

        if ( !form.getDestinationFile().toLowerCase().endsWith( ".wav" )) {
            request.setAttribute( "feedback", "Destination file name must have an extension .wav" );
            return false;
        }

        // The same inclusive rule applies here, so a prompt of exactly 1048576 bytes is accepted.
        if( fformfile.getFileSize() > 1048576 ) { //1024k
            request.setAttribute( "feedback", "Source file cannot be more than 1MB length." );
            return false;
        }

        // Existence is checked only within the selected language, so the same name can exist under
        // another language.
        if ( PromptManipulator.isPresent( form.getSelectedLanguage(),
                    form.getDestinationFile() ) 
                && !form.getOverwrite() ) {
            request.setAttribute( "feedback", "Error: Destination file exists." );
            return false;
        }
        return true;
    }


}
