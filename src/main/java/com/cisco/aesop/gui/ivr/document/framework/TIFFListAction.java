/*
 * Makes the list action serve TIFF documents, type index 1.
 */
package com.cisco.aesop.gui.ivr.document.framework;

public class TIFFListAction extends DocumentListAction {
	protected void populateForm (DocumentForm form) {
		form.setType(1);
		form.setTypeName("TIFF");
	}
}
