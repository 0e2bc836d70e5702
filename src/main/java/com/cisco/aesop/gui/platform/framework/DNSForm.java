/*
 * Struts form bean for the DNS page holding the hostname, the domain, the DNS server rows and the
 * checked row names. It also keeps copies of the hostname and domain as loaded so a save can tell
 * what changed.
 */
package com.cisco.aesop.gui.platform.framework;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Container of branch domain and hostname data. Used by BranchDetailsAction.
 */
public class DNSForm extends org.apache.struts.action.ActionForm 
{
    private String branchName;
    private String branchDomain;
    private String branchDNS1;
   
    /**
     * Starts empty so the action's equals checks work when nothing has been submitted.
     */
    private String submitType = "";

    // these hold branch domain and hostname to see if they have been edited
    private String oldBranchName;
    /**
     * Set on load; an edit is detected by comparing against these copies.
     */
    private String oldBranchDomain;
    /**
     * Rows from getDNSServers; null until the action populates the form.
     */
    private ArrayList selectedRows;
    /**
     * Names of ticked rows, matched case-insensitively against server addresses on delete.
     */
    private String rowsCheck[];

    /**
     * Reset submitType.
     */
    public void resetForm() 
    {
        submitType = "";
    }


    public String getBranchName() 
    {
        return branchName;
    }

    public void setBranchName(String branchName) 
    {
        this.branchName = branchName;
    }

    public String getBranchDomain() 
    {
        return branchDomain;
    }

    public void setBranchDomain(String branchDomain) 
    {
        this.branchDomain = branchDomain;
    }

    public String getBranchDNS1() 
    {
        return branchDNS1;
    }

    public void setBranchDNS1(String branchDNS1) 
    {
        this.branchDNS1 = branchDNS1;
    }
    
    public String getSubmitType() 
    {
        return submitType;
    }

    public void setSubmitType(String submitType) 
    {
        this.submitType = submitType;
    }

    public String getOldBranchName() 
    {
        return oldBranchName;
    }

    public void setOldBranchName(String oldBranchName) 
    {
        this.oldBranchName = oldBranchName;
    }

    public String getOldBranchDomain() 
    {
        return oldBranchDomain;
    }

    public void setOldBranchDomain(String oldBranchDomain) 
    {
        this.oldBranchDomain = oldBranchDomain;
        
    }

        public ArrayList getSelectedRows() 
    {
        return selectedRows;
    }
	public int getSelectedRowsLen() 
	{
		// Requires selectedRows to have been set, or this throws NullPointerException.
		return selectedRows.size();
	}

        public void setSelectedRows(ArrayList selectedRows) 
    {
        this.selectedRows = selectedRows;
    }     public String[] getRowsCheck() 
    {
        return rowsCheck;
    }

        public void setRowsCheck(String[] rowsCheck) 
    {
        this.rowsCheck = rowsCheck;
    }
}
