/*
 * Carries the find-user/group popup's filters, search choices and result selections between
 * requests as a plain Struts form bean. Each getter returns the field as stored, and each setter
 * stores its argument with no checks. The initial values describe a fresh search: entity and page
 * type "USER", search type "SEARCHONE", selection type "none", empty strings, an empty row list
 * and an empty check array. Every reference getter therefore returns non-null until a setter
 * stores null.
 */
package com.cisco.aesop.vmgui.framework.sa;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the find-user/group popup: the filters, what is searched for and the rows found.
 * pageType names the forward shown next (USER, GROUP, USERGROUP, RESULTSUSER, ...).
 */
public class FindUserGroupForm extends ActionForm
{
    private String submitType = "";
    private String entityType = "USER";
    /**
     * Starts at 0 and the add button starts hidden, since neither field has an initializer.
     */
    private int resultsType;
    private String pageType = "USER";
    private String userId = "";
    private String name = "";
    private String extension = "";
    private String searchType = "SEARCHONE";
    private ArrayList selectedRows = new ArrayList();
    /**
     * An empty array rather than null, so code can loop over the checked rows before any have been
     * set.
     */
    private String[] rowsCheck = new String[0];
    private boolean showAddButton;
    private String selectionType = "none";

    public String getSubmitType() { return submitType; }
    public void setSubmitType(String submitType) { this.submitType = submitType; }
    public String getEntityType() { return entityType; }
    public void setEntityType(String entityType) { this.entityType = entityType; }
    public int getResultsType() { return resultsType; }
    public void setResultsType(int resultsType) { this.resultsType = resultsType; }
    public String getPageType() { return pageType; }
    public void setPageType(String pageType) { this.pageType = pageType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getSearchType() { return searchType; }
    public void setSearchType(String searchType) { this.searchType = searchType; }
    public ArrayList getSelectedRows() { return selectedRows; }
    /**
     * Stores the caller's list itself, so later changes to that list show through getSelectedRows.
     */
    public void setSelectedRows(ArrayList selectedRows) { this.selectedRows = selectedRows; }
    public String[] getRowsCheck() { return rowsCheck; }
    public void setRowsCheck(String[] rowsCheck) { this.rowsCheck = rowsCheck; }
    public boolean getShowAddButton() { return showAddButton; }
    public void setShowAddButton(boolean showAddButton) { this.showAddButton = showAddButton; }
    public String getSelectionType() { return selectionType; }
    public void setSelectionType(String selectionType) { this.selectionType = selectionType; }
}
