/*
 * Holds the state of a list page as a Struts form bean: the row selection, four filter strings,
 * the submit type, a selection type, toolbar buttons and a feedback message. The constructor and
 * resetForm empty the selection, filters and submit type, while the per-request reset clears only
 * the checked rows and feedback before parameters are applied.
 */
package com.cisco.aesop.vmgui.framework.sa;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ObjectListForm extends ActionForm
{
	private ArrayList selectedRows;
	private String[] rowsCheck;
	private String submitType;
    private String filterString1;
    private String filterString2;
    private String filterString3;
    private String filterString4;    
    private String selectionType;
    private ArrayList toolbarButtonList;
    private String feedback = "";

	public ObjectListForm()
	{
		// Starting from resetForm makes rows, checks, filters and submitType empty rather than
		// null on a new form.
		resetForm();
	}


	/**
	 * Leaves feedback, selectionType and toolbarButtonList unchanged.
	 */
	public void resetForm()
	{
		selectedRows = new ArrayList();
		rowsCheck = new String[]{};
        filterString1 = "";
        filterString2 = "";
        filterString3 = "";
        filterString4 = "";
		submitType = "";
	}


	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		// Unchecked boxes are not submitted, so without emptying rowsCheck here deselected rows
		// would stay checked.
		rowsCheck = new String[]{};
        // Cleared so a message set in one request does not carry into the next.
        feedback = "";
	}


	public ArrayList getSelectedRows()
	{
		return selectedRows;
	}


	public void setSelectedRows(ArrayList selectedRows)
	{
		this.selectedRows = selectedRows;
	}

	public String[] getRowsCheck()
	{
		return rowsCheck;
	}


	public void setRowsCheck(String rowsCheck[])
	{
		this.rowsCheck = rowsCheck;
	}


	public String getSubmitType()
	{
		return submitType;
	}


	public void setSubmitType(String submitType)
	{
		this.submitType = submitType;
	}

	public int getSelectedRowsCount()
	{
		// Returns 0 after setSelectedRows(null) instead of throwing.
		return (null == selectedRows) ? 0 : selectedRows.size();
	}
    
    public String getFilterString1()
    {
        return filterString1;
    }
    
    public void setFilterString1(String string)
    {
        filterString1 = string;
    }


    public String getFilterString2()
    {
        return filterString2;
    }
    
    public void setFilterString2(String string)
    {
        filterString2 = string;
    }


    public String getFilterString3()
    {
        return filterString3;
    }
    
    public void setFilterString3(String string)
    {
        filterString3 = string;
    }


    public String getFilterString4()
    {
        return filterString4;
    }
    
    public void setFilterString4(String string)
    {
        filterString4 = string;
    }
    
    public String getSelectionType()
    {
        return selectionType;
    }
    
    public void setSelectionType(String selectionType)
    {
        this.selectionType = selectionType;
    }
    
    public ArrayList getToolbarButtonList()
    {
        return toolbarButtonList;
    }
    
    public void setToolbarButtonList(ArrayList toolbarButtonList)
    {
        this.toolbarButtonList = toolbarButtonList;
    }

    public String getFeedback()
    {
        return feedback;
    }
    
    public void setFeedback(String feedback)
    {
        this.feedback = feedback;
    }
}
