/*
 * Base Struts action for the three document list pages; subclasses only fill in the type index and
 * label through populateForm. perform checks the system.documents permission and the IVR flag,
 * then dispatches on the form's submitType. RECONFIGURE and CHANGELANGUAGE reload the list from
 * sysdb, and DELETE removes the checked documents. Every authorized request ends at the list
 * forward.
 */
package com.cisco.aesop.gui.ivr.document.framework;

import com.cisco.aesop.gui.ivr.document.DocumentHelper;
import com.cisco.aesop.gui.ivr.document.IVRDocument;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMLicense;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public abstract class DocumentListAction extends Action {

	private static String PAGE = "IVR > Document Management > ";
	public DocumentListAction() {

		super();
	}

	public ActionForward perform(ActionMapping mapping,
				  ActionForm form,
				  HttpServletRequest request,
				  HttpServletResponse response)
										throws IOException, ServletException {
		HttpSession session = request.getSession();
		DocumentForm documentForm = (DocumentForm)form;
		SessionProperties s =
				(SessionProperties) session.getAttribute(
				"com.cisco.aesop.gui.subsystem.SessionProperties");

		String postAction = documentForm.getSubmitType();
		if (!s.getCueAAAInterface().isAuthorized("system.documents") ||
				!Llama.isIvrEnabled()) {
			// A refused request gets a 401 and returns no forward, since the error response has
			// already been sent.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
					"Not Authorized");
			return null;
		}

		// The command is read into postAction before it is cleared, so the form leaves this
		// request with no command pending. An unknown or empty value just redisplays the list.
		documentForm.setSubmitType("");

		if ("DELETE".equals(postAction)) {
			performDeleteBase(documentForm, s, request);
		}
		else if ("CHANGELANGUAGE".equals(postAction)) {
			populateFormBase(documentForm, s);
		}
		else if ("RECONFIGURE".equals(postAction)) {
			populateFormBase(documentForm, s);
		}
		return mapping.findForward("list");
	}

	/**
	 * populateForm must run before getDocuments, because it sets the type that selects the store.
	 * A missing language falls back to AVMLicense.getDLocale().
	 */
	private void populateFormBase(DocumentForm form, SessionProperties s) {
		if (form.getLanguage() == null) {
			form.setLanguage(AVMLicense.getDLocale());
		}
		populateForm(form);
		GUIAccounting.auditExec(s.getCueAAAInterface(),
			PAGE + form.getTypeName());
		form.setSelectedRows(DocumentHelper.getDocuments(form.getType(),
			form.getLanguage()));
	}
	/**
	 * getRowsCheck must not be null. Duplicate checked names collapse into one entry in the set.
	 */
	protected void performDeleteBase(DocumentForm form, SessionProperties s,
					HttpServletRequest request) {
		MessageResources res = getResources();
		String result = null;
		ArrayList selectedDocuments = form.getSelectedRows();

		String failList = "";
		HashSet rowsChecked = new HashSet(form.getRowsCheck().length);

		//Build a cross-reference; makes our list search easier
		for (int i=0; i < form.getRowsCheck().length; i++) {
			rowsChecked.add((form.getRowsCheck())[i]);
		}

		// The loop ends early once every checked name is matched. A name is removed on its first
		// match, so only the first list entry with that name is deleted, and checked names absent
		// from the list are ignored.
		for (int i = 0; i < selectedDocuments.size() && !rowsChecked.isEmpty();
							i++) {
			IVRDocument document = (IVRDocument) selectedDocuments.get(i);
			if (rowsChecked.contains(document.getName())) {
				//we reduce the size of rowsChecked to reduce our search time.
				rowsChecked.remove(document.getName());
				try {
					DocumentHelper.deleteDocument(form.getType(),
							form.getLanguage(), document.getName());
					GUIAccounting.auditExec(s.getCueAAAInterface(),
						PAGE + form.getTypeName() + ": Delete: " +
						form.getLanguage() + " " + document.getName());
					// For example, after row 1 of [A,B,C] is removed, C moves to index 1 and the
					// i-- makes it the next row checked.
					selectedDocuments.remove(i);
					i--; //stay on the index the next row shifted into
				}
				catch (sysdbException e) {
					GUIAccounting.auditExecFail(s.getCueAAAInterface(),
						PAGE + form.getTypeName() + ": Delete: " +
						form.getLanguage() + " " + document.getName(),
						e.getMessage());
					// Failed rows stay in the list. The appended text holds a literal backslash
					// and n, not a newline.
					failList += document.getName() + ": "
						+ res.getMessage("document.list.delete.err")
										+"\\n";
				}
			}
		}
		// Checks are cleared whatever the outcome.
		form.setRowsCheck(new String[0]);
		if (failList.length() != 0) {
			request.setAttribute("feedback",
									 res.getMessage("error.del.failed") +
									 "\\n\\n" + failList);
		}
	}

	protected abstract void populateForm (DocumentForm form);
}
