/*
 * Struts form shared by the add, edit and list actions. profile holds the name, description and
 * flag shown on the page; key names the privilege to edit; allOperations lists every operation to
 * choose from; privilege carries the looked-up object from an edit RECONFIGURE to the SAVE;
 * showAddButton is set by the list action. The submit type, rowsCheck and selectedRows used by the
 * actions come from ObjectListForm.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.usermanagement2.privileges.Privilege;
import com.cisco.aesop.vmgui.core.AesopPrivilege;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class PrivilegeForm extends ObjectListForm
{

    private AesopPrivilege profile;
    private boolean showAddButton;
    private String key;
    private ArrayList allOperations;
    private Privilege privilege;



    /**
     * Only delegates to ObjectListForm, so none of the fields declared here are cleared by it.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping,request);
	}

    public AesopPrivilege getProfile()
    {
        return profile;
    }

    public void setProfile(AesopPrivilege profile)
    {
        this.profile = profile;
    }
    public boolean isShowAddButton()
    {
        return showAddButton;
    }

    public void setShowAddButton(boolean showAddButton)
    {
        this.showAddButton = showAddButton;
    }
   /**
    * @return Returns the key.
    */
    public String getKey() {
        return key;
    }

	/**
	 * @param key The key to set.
	 */
    public void setKey(String key) {
        this.key = key;
    }

    /**
    * @return Returns the allOperations.
    */
    public ArrayList getAllOperations()
    {
        return allOperations;
    }
    /**
    * @param allOperations The Operations to set.
    */
    public void setAllOperations(ArrayList allOperations)
    {
        this.allOperations = allOperations;
    }

	/**
	 * @return Returns the Privilege.
	 */
	public Privilege getPrivilege() {
		return privilege;
	}
	/**
	 * @param privilege The Privilege to set.
	 */
	public void setPrivilege(Privilege privilege) {
		this.privilege = privilege;
	}
}
