/*
 * Serves a stored IVR document as a download. prepareFile checks the requested name, issues the
 * get command through DocumentHelper and audits success or failure. getFilepath, getFilename and
 * getContentType tell DownloadFileAction where the file lies in the staging directory and how to
 * label it.
 */
package com.cisco.aesop.gui.ivr.document.framework;

import com.cisco.aesop.gui.ivr.document.DocumentHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.prompts.DownloadFileAction;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

public class DocumentDownloadAction extends DownloadFileAction {

	private static String PAGE = "IVR > Document Management";
	protected void prepareFile(ActionForm form, HttpServletRequest request)
	throws AVMException {

		SessionProperties s = (SessionProperties) request.getSession()
			.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		DocumentForm documentForm = (DocumentForm) form;
		String name = documentForm.getName();
		// Rejects any name with a directory part before sysdb or the audit log is touched. For
		// example, "x/a.tif" has the base name "a.tif", so the two differ and the name is refused.
		// A null name passes this check.
		if (name != null && !name.equals(baseName(name))) {
			throw new AVMException("Invalid document name: " + name);
		}
		try {
			DocumentHelper.download(documentForm.getType(),
										documentForm.getLanguage(),
										documentForm.getName());
			GUIAccounting.auditExec(s.getCueAAAInterface(), PAGE +
				": Download: " + documentForm.getType() + " " +
				documentForm.getLanguage() + " " + documentForm.getName());
		}
		catch (sysdbException e) {
			GUIAccounting.auditExecFail(s.getCueAAAInterface(), PAGE +
				": Download: " + documentForm.getType() + " " +
				documentForm.getLanguage() + " " + documentForm.getName(),
				e.getMessage());
			throw new AVMException(e.getMessage());
		}
	}

	protected String getFilename (ActionForm form, HttpServletRequest request) {
		DocumentForm documentForm = (DocumentForm) form;
		return documentForm.getName();
	}
	protected String getFilepath (ActionForm form, HttpServletRequest request) {
		return DocumentHelper.DOWNLOAD_PATH + baseName(getFilename(form, request));
	}

	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		// Backslashes become slashes first so that both separator styles are stripped: "d\a.tif"
		// gives "a.tif".
		return new File(name.replace('\\', '/')).getName();
	}

	protected String getContentType (ActionForm form) {
		DocumentForm documentForm = (DocumentForm) form;
		// Only type 1 gets a MIME type, image/tiff; every other type returns null.
		if (documentForm.getType() == 1) {
			
			return "image/tiff";
		}
		else {
			
			return null;
		}
	}
}
