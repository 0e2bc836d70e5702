/*
 * Carries state between the supervisor actions and their pages. addUsername serves the list page.
 * The edit fields serve the edit page, where editUsername names the supervisor being edited and
 * the two row lists hold its primary and alternate reports. The list page's rows and checked ids
 * come from ObjectListForm.
 */
package com.cisco.aesop.gui.supervisor.framework;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the Supervisor list/edit page
 * 
 */
public class SupervisorForm extends ObjectListForm
{
    private String addUsername;
    private String editUsername;
    /**
     * Holds PR or AR as set by the edit action, which also uses it as the forward name.
     */
    private String editPageType;
    /**
     * AesopEmployee rows for primary reports; the AR list holds alternate reports.
     */
    private ArrayList editSelectedRowsPR;
    private ArrayList editSelectedRowsAR;
    private String[] editRowsCheck;
    private String editHeading;
    /**
     * Ids of employees to add, separated by '#'.
     */
    private String editAddEmployees;
    /**
     * TabButton entries for the primary and alternate tabs.
     */
    private ArrayList editTabList;

    /**
     * Only the parent reset runs, so this class's own fields keep their values whenever the same
     * form instance is reused.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
    }

    public String getAddUsername()
    {
        return addUsername;
    }

    public void setAddUsername(String str)
    {
        addUsername = str;
    }

    public String getEditUsername()
    {
        return editUsername;
    }

    public void setEditUsername(String editUsername)
    {
        this.editUsername = editUsername;
    }

    public String getEditPageType()
    {
        return editPageType;
    }

    public void setEditPageType(String editPageType)
    {
        this.editPageType = editPageType;
    }

    public ArrayList getEditSelectedRowsPR()
    {
        return editSelectedRowsPR;
    }

    /**
     * Returns 0 while the list is unset, so a page can show a count before any list is loaded.
     */
    public int getEditSelectedRowsPRCount()
    {
        return (editSelectedRowsPR == null ? 0 : editSelectedRowsPR.size());
    }

    public void setEditSelectedRowsPR(ArrayList rowsPrimary)
    {
        this.editSelectedRowsPR = rowsPrimary;
    }

    public String[] getEditRowsCheck()
    {
        return editRowsCheck;
    }

    public void setEditRowsCheck(String[] rowsCheck)
    {
        this.editRowsCheck = rowsCheck;
    }

    public String getEditHeading()
    {
        return editHeading;
    }

    public void setEditHeading(String heading)
    {
        this.editHeading = heading;
    }

    public String getEditAddEmployees()
    {
        return editAddEmployees;
    }

    public void setEditAddEmployees(String addEmployees)
    {
        this.editAddEmployees = addEmployees;
    }

    public ArrayList getEditTabList()
    {
        return editTabList;
    }

    public void setEditTabList(ArrayList tabList)
    {
        this.editTabList = tabList;
    }

    public ArrayList getEditSelectedRowsAR()
    {
        return editSelectedRowsAR;
    }

    /**
     * Same null handling as the primary count.
     */
    public int getEditSelectedRowsARCount()
    {
        return (editSelectedRowsAR == null ? 0 : editSelectedRowsAR.size());
    }

    public void setEditSelectedRowsAR(ArrayList editSelectedRowsAR)
    {
        this.editSelectedRowsAR = editSelectedRowsAR;
    }

}
