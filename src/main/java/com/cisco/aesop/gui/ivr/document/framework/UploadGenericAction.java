/*
 * Checks a generic upload before it is stored: it must be at most 512 KB, and no file of that name
 * may exist unless overwrite is set.
 */
package com.cisco.aesop.gui.ivr.document.framework;

import com.cisco.aesop.gui.ivr.document.DocumentHelper;
import com.cisco.aesop.gui.workflow.prompts.UploadFileFormIntf;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.FormFile;

public class UploadGenericAction extends UploadDocumentAction {
	protected boolean checkFile(UploadFileFormIntf form,
								HttpServletRequest request) {
		DocumentForm documentForm = (DocumentForm) form;
		FormFile sourceFormFile = documentForm.getSourceFile();
		// Set first so the audit entries in notifyUploadDone carry the right label.
		documentForm.setTypeName("Generic");
		// 524288 bytes is 512 KB; a file of exactly that size passes.
		if (sourceFormFile.getFileSize()
			> 524288)	{
			request.setAttribute("feedback",
					"Source file cannot be more than 512 KB in length.");
			return false;
		}
		if (!documentForm.getOverwrite() &&
			DocumentHelper.isPresent(
					documentForm.getType(), documentForm.getLanguage(),
					documentForm.getDestinationFile())) {
			request.setAttribute("feedback",
				"Error: Destination file exists.");
			return false;
		}
		return true;
	}
}
