/*
 * Struts form bean shared by the document list, upload and download actions. type and language
 * select the sysdb store, and name identifies the file to download. sourceFile and destinationFile
 * carry an upload, and overwrite allows an existing file to be replaced. typeName is the label
 * written into audit entries.
 */
package com.cisco.aesop.gui.ivr.document.framework;

import com.cisco.aesop.gui.workflow.prompts.UploadFileFormIntf;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Form to upload template, tiff, and generic
 */
public class DocumentForm extends ObjectListForm implements UploadFileFormIntf {

	private String language;
	/**
	 * Index into DocumentHelper's arrays, so only 0, 1 and 2 are valid.
	 */
	private int type;
	private String name;
	private String destinationFile;
	private FormFile sourceFile;
	private boolean overwrite;
        private String typeName;

	public DocumentForm () {
	}

	public void reset (ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Cleared on each reset because an unchecked checkbox sends no value, so a true from an
		// earlier request would otherwise survive.
		overwrite=false;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * Both language lists come from getTUILanguages and differ only in the flag passed.
	 */
	public ArrayList getLanguageDisplay () {
		return AVMLicense.getTUILanguages(true);
	}
	public ArrayList getLanguageValues () {
		return AVMLicense.getTUILanguages(false);
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDestinationFile() {
		return destinationFile;
	}
	public void setDestinationFile(String destinationFile) {
		this.destinationFile = destinationFile;
	}

	public FormFile getSourceFile() {
		return sourceFile;
	}
	public void setSourceFile(FormFile sourceFile) {
		this.sourceFile = sourceFile;
	}

	public boolean getOverwrite() {
		return overwrite;
	}
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName (String typeName) {
		this.typeName = typeName;
	}
}
