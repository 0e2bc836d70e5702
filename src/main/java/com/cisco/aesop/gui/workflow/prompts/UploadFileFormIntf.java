package com.cisco.aesop.gui.workflow.prompts;

import org.apache.struts.upload.FormFile;

/**
 * An interface all class the use UploadFileAction will
 * implement.
 */
public interface UploadFileFormIntf {

    /**
     * Type of submit action, UPLOAD or RECONFIGURE.
     */
    public abstract String getSubmitType();
    public abstract void setSubmitType(String submitType);


    public abstract FormFile getSourceFile();

    public abstract String getDestinationFile(); 
    public abstract void setDestinationFile(String destinationFile);

}
