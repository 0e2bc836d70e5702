/*
 * Form bean for the prompt and script upload page, holding the posted file, the destination name,
 * the upload kind, the language choice and the overwrite flag, with language lists read from
 * AVMLicense. The destination name is trimmed on every read and lower-cased on write when the
 * upload kind already equals "script", so the lower-casing applies only if upload is set before
 * the destination name.
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.workflow.AVMPrompt;
import com.cisco.aesop.vmgui.common.AVMLicense;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UploadPromptForm extends ActionForm implements UploadFileFormIntf {

    // the incoming file.
    private FormFile sourceFile;
    /**
     * Starts empty so that getDestinationFile can trim without a null check on a form that was
     * never filled.
     */
    private String destinationFile = "";
    private String submitType = "";
    /**
     * setDestinationFile lower-cases only when this is exactly "script", while the action's test
     * ignores case.
     */
    private String upload = "";

    private String selectedLanguage;
    private boolean languageChange = true;
    private String promptName;
    private String oldPromptName;
    private String language;
    private AVMPrompt objPrompt;
    private boolean overwrite;

    /**
     * Only overwrite is reset, so an unticked checkbox, which posts nothing, reads as false.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        overwrite = false;
    }

    public FormFile getSourceFile() {
        return sourceFile;
    }
    public void setSourceFile( FormFile sf ) {
        sourceFile = sf;
    }

    public String getDestinationFile() {
        // Trimmed on every read, so surrounding spaces never reach the extension and length checks
        // or the file path.
        return destinationFile.trim();
    }
    public void setDestinationFile( String fname ) {
        destinationFile = fname;
        if ( upload.equals("script") )
            destinationFile = destinationFile.toLowerCase();
    }
    public String getUpload(){
        return upload;
    }
    public void setUpload( String upload ){
        this.upload = upload;
    }

    /**
     * Labels and values come from the same AVMLicense call, with true for the display list and
     * false for the values list.
     */
    public ArrayList getLanguageDisplay() {
        return AVMLicense.getTUILanguages( true );
    }

    public ArrayList getLanguageValues() {
        return AVMLicense.getTUILanguages( false );
    }

    /**
     * Maps the stored language value to its display label.
     */
    public String getSelectedLanguageDisplay() {
        return AVMLicense.getDisplayLanguage( selectedLanguage );
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage( String language ) {
        this.selectedLanguage = language;
    }

    public boolean getLanguageChange() {
        return languageChange;
    }

    public void setLanguageChange( boolean languageChange ) {
        this.languageChange = languageChange;
    }

    public String getPromptName() {
        return promptName;
    }

    public void setPromptName( String promptName ) {
        this.promptName = promptName;
    }

    public String getOldPromptName() {
        return oldPromptName;
    }

    public void setOldPromptName( String oldPromptName ) {
        this.oldPromptName = oldPromptName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public AVMPrompt getObjPrompt() {
        return objPrompt;
    }

    public void setObjPrompt( AVMPrompt objPrompt ) {
        this.objPrompt = objPrompt;
    }

    public boolean getOverwrite() {
        return overwrite;
    }

    public void setOverwrite( boolean overwrite ) {
        this.overwrite = overwrite;
    }

    public String getSubmitType() {
        return submitType;
    }
    public void setSubmitType( String submitType ) {
        this.submitType = submitType;
    }
}
