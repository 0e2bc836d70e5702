/*
 * Extends FindUserGroupForm with the fields RecipientFindAction reads and writes: recipList is the
 * raw "id(type)" list that PARSE converts, id is passed into every search query, and
 * selectedRowsCount records how many result rows a search stored.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.vmgui.framework.sa.FindUserGroupForm;

/**
 * 
 * User form for handling recipients.
 *
 */
 
public class RecipientFindForm extends FindUserGroupForm {

	private int selectedRowsCount;
	
	private String recipList;
	
	private String id;
	
	public RecipientFindForm()
	{
		super();
	}
	
	public int getSelectedRowsCount() {
		return selectedRowsCount;
	}
	/**
	 * @param selectedRowsCount The number of rows selected.
	 */
	public void setSelectedRowsCount(int selectedRowsCount) {
		this.selectedRowsCount = selectedRowsCount;
	}

	public String getRecipList() {
		return recipList;
	}

	public void setRecipList(String recipList) {
		this.recipList = recipList;
	}

	
	public String getId() {
		return id;
	}

	
	public void setId(String id) {
		this.id = id;
	}
	 
}
