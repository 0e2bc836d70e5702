/*
 * Makes the list action serve templates, type index 0.
 */
package com.cisco.aesop.gui.ivr.document.framework;

public class TemplateListAction extends DocumentListAction {
	protected void populateForm (DocumentForm form) {
		form.setType(0);
		form.setTypeName("Template");
	}
}
