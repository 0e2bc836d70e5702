/*
 * Form bean shared by the web application list page and the upload flow. It carries the uploaded
 * file, the generated temporary file name, the application name and network-connect choice used
 * for deployment, and three flags that tell the page which buttons to show. The submit type, row
 * list and checked row names it is used with are inherited from ObjectListForm.
 */
package com.cisco.aesop.gui.ivr.webapp;

import com.cisco.aesop.gui.workflow.prompts.UploadFileFormIntf;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Webapp Form.
 */
@SuppressWarnings("serial")
public class WebappForm extends ObjectListForm implements UploadFileFormIntf {
	
	private FormFile	sourceFile;

	/**
	 * File name only, with no directory; UploadWebappAction.checkFile sets it, and the upload code
	 * joins it to "/tmp/".
	 */
	private String 		destinationFile;
	
	private String		name;
	
	/**
	 * Passed to WebappHelper.deployWebapp when the upload finishes.
	 */
	private boolean		networkConnect;
	
	/**
	 * These flags are set by WebappListAction on RECONFIGURE from the user's permissions and the
	 * row count.
	 */
	private boolean		showAddButton;
	private boolean		showDeleteButton;
	private boolean		showControlButton;
	
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Browsers do not submit an unchecked checkbox, so clearing the flag on every reset makes
		// an unchecked box read as false.
		networkConnect = false;
	}

    public WebappForm() {
    }
	public FormFile getSourceFile() {
		return sourceFile;
	}
	public void setSourceFile(FormFile sourceFile) {
		this.sourceFile = sourceFile;
	}
	public String getDestinationFile() {
		return destinationFile;
	}
	public void setDestinationFile(String destinationFile) {
		this.destinationFile = destinationFile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean getNetworkConnect() {
		return networkConnect;
	}
	public void setNetworkConnect(boolean networkConnect) {
		this.networkConnect = networkConnect;
	}
	public boolean getShowAddButton() {
		return showAddButton;
	}
	public void setShowAddButton(boolean b) {
		showAddButton = b;
	}
	public boolean getShowDeleteButton() {
		return showDeleteButton;
	}
	public void setShowDeleteButton(boolean b) {
		showDeleteButton = b;
	}
	public boolean getShowControlButton() {
		return showControlButton;
	}
	public void setShowControlButton(boolean b) {
		showControlButton = b;
	}

}
