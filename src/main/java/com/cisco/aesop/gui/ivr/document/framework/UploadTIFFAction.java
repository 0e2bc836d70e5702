/*
 * Checks a TIFF upload in a fixed order, stopping at the first failure with one feedback message.
 * The order is source extension, destination extension, a size of at most 512 KB, then an existing
 * file unless overwrite is set.
 */
package com.cisco.aesop.gui.ivr.document.framework;

import com.cisco.aesop.gui.ivr.document.DocumentHelper;
import com.cisco.aesop.gui.workflow.prompts.UploadFileFormIntf;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.FormFile;

public class UploadTIFFAction extends UploadDocumentAction {
	protected boolean checkFile(
								UploadFileFormIntf form,
								HttpServletRequest request) {
		DocumentForm documentForm = (DocumentForm) form;
		FormFile sourceFormFile = documentForm.getSourceFile();
		documentForm.setTypeName("TIFF");
		// Extensions are compared in lower case, so "Fax.TIF" and "fax.tiff" both pass while
		// "fax.tifx" does not.
		if (!sourceFormFile.getFileName().toLowerCase().endsWith(".tif") &&
			!sourceFormFile.getFileName().toLowerCase().endsWith(".tiff")) {
				request.setAttribute("feedback",
						"Source file is not a TIFF file");
				return false;
		}
		// The stored name is checked too, since it, not the source name, is what sysdb receives.
		if (!documentForm.getDestinationFile().toLowerCase().endsWith(".tif") &&
			!documentForm.getDestinationFile().toLowerCase().endsWith(".tiff")) {
			request.setAttribute("feedback",
				"Destination file name must have an extension .tif or .tiff");
			return false;
		}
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
