/*
 * Base upload action for documents. getDestinationPath points UploadFileAction at the staging
 * directory, and notifyUploadDone issues the add command for the destination file name. Each
 * subclass supplies its own checkFile.
 */
package com.cisco.aesop.gui.ivr.document.framework;

import com.cisco.aesop.gui.ivr.document.DocumentHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.prompts.UploadFileAction;
import com.cisco.aesop.gui.workflow.prompts.UploadFileFormIntf;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;

import javax.servlet.http.HttpServletRequest;

public abstract class UploadDocumentAction extends UploadFileAction {

	private static String PAGE = "IVR > Document Management > ";

	protected String getDestinationPath(UploadFileFormIntf form) {
		return DocumentHelper.DOWNLOAD_PATH;
	}

	protected void notifyUploadDone(UploadFileFormIntf form, HttpServletRequest request)
	throws AVMException {

		SessionProperties s = (SessionProperties) request.getSession()
			.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		DocumentForm documentForm = (DocumentForm) form;
		// The file is registered under destinationFile, the name the user chose, not under the
		// source file's name.
		try {
			DocumentHelper.upload(documentForm.getType(),
									documentForm.getLanguage(),
									documentForm.getDestinationFile());
			GUIAccounting.auditExec(s.getCueAAAInterface(), PAGE +
				documentForm.getTypeName() + ": Upload: " +
				documentForm.getLanguage() + " " +
				documentForm.getDestinationFile());
		}
		catch (sysdbException e) {
			// On a sysdb failure the staged copy is deleted so it does not linger in the staging
			// directory. The failure is then audited and rethrown as AVMException.
			this.deleteFile(DocumentHelper.DOWNLOAD_PATH
							+ documentForm.getDestinationFile());
			GUIAccounting.auditExecFail(s.getCueAAAInterface(), PAGE +
				documentForm.getTypeName() + ": Upload: " +
				documentForm.getLanguage() + " " +
				documentForm.getDestinationFile(), e.getMessage());
			throw new AVMException(e.getMessage());
		}
	}
}
