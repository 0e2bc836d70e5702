/*
 * Makes the list action serve generic documents, type index 2.
 */
package com.cisco.aesop.gui.ivr.document.framework;

public class GenericListAction extends DocumentListAction {
	protected void populateForm (DocumentForm form) {
		form.setType(2);
		form.setTypeName("Generic");
	}
}
