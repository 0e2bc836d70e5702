/*
 * Struts ActionForm that carries one upload request to its action: the uploaded FormFile, a submit
 * type, a user id and an integer greeting type, each in a private field with a plain getter and
 * setter.
 */
package com.cisco.aesop.gui.voicemail.framework;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * ActionForm to hold the greeting file uploaded for a mailbox owner
 */
public class GreetingUploadForm extends ActionForm {

    private FormFile sourceFile;
    /**
     * Starts as an empty string, not null, so getSubmitType returns a non-null value until a
     * setter replaces it.
     */
    private String submitType = "";
    private String userId;
    private int greetingType;

    public FormFile getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(FormFile sourceFile) {
        this.sourceFile = sourceFile;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGreetingType() {
        return greetingType;
    }

    public void setGreetingType(int greetingType) {
        this.greetingType = greetingType;
    }
}
