/*
 * Holds the state of a find dialog for distribution-list children: the submit type, which
 * criterion to search by and its value, the search context, the prompt text and the matching
 * entities. FindDListMemberAction sets the context and clears the criteria when the dialog is
 * reconfigured, and fills selectedRows with the results of a find.
 */
package com.cisco.aesop.gui.entity.lists;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class FindDListChildForm extends ActionForm {
    /**
     * Values for searchContext; a new form reads as 0, which matches none of them until a context
     * is set.
     */
    public static final int SC_PUBLIC_LIST_MEMBERS=10;
    public static final int SC_PUBLIC_LIST_OWNERS=20;
    public static final int SC_PRIVATE_LIST_MEMBERS=30;
	private String submitType;
	private ArrayList selectedRows;
	private String findType;
	private String findABN;
	private String findName;
	private String findNumber;
	private String findID;
	private String findDescription;
	private int searchContext;
	private String searchText;
	private String rowsCheck[];

	/**
	 * Constructor
	 */
	public FindDListChildForm() {
		super();
		// submitType and selectedRows start non-null, so string comparisons and
		// getSelectedRowsCount work before any request sets them.
		submitType = "";
		selectedRows = new ArrayList();
	}
	
	/**
	 * Left empty, so a reused instance keeps its fields between requests unless a request sets
	 * them again; FindDListMemberAction.getForm keeps one instance in the session.
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
	}
	
	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String string) {
		submitType = string;
	}

	public ArrayList getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(ArrayList arrayList) {
		selectedRows = arrayList;
	}
	
	public int getSelectedRowsCount() {
		// Assumes selectedRows is non-null; after setSelectedRows(null) this call would throw a
		// NullPointerException.
		return selectedRows.size();
	}

	public String getFindType() {
		return findType;
	}

	public void setFindType(String string) {
		findType = string;
	}

	public String getFindABN() {
		return findABN;
	}

	public void setFindABN(String string) {
		findABN = string;
	}

	public String getFindName() {
		return findName;
	}

	public void setFindName(String string) {
		findName = string;
	}

	public String getFindNumber() {
		return findNumber;
	}

	public void setFindNumber(String string) {
		findNumber = string;
	}

	public String getFindID() {
		return findID;
	}

	public void setFindID(String string) {
		findID = string;
	}

	public String getFindDescription() {
		return findDescription;
	}

	public void setFindDescription(String string) {
		findDescription = string;
	}

	public int getSearchContext() {
		return searchContext;
	}

	public void setSearchContext(int context) {
		searchContext = context;
	}
	/**
	 * @return the searchText
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * @param searchText the searchText to set
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * @return the rowsCheck
	 */
	public String[] getRowsCheck() {
		return rowsCheck;
	}

	/**
	 * @param rowsCheck the rowsCheck to set
	 */
	public void setRowsCheck(String[] rowsCheck) {
		this.rowsCheck = rowsCheck;
	}
}
