package com.cisco.aesop.gui.ccm.framework;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Holder bean for the page.
 * 
 */
public class ImportUserForm extends ActionForm {
    
    /** IP address of the call agent. */
    private String ccmIP;
    
    /** Username used to get information from the CCM. */
    private String username;
    
    /** Password forthe Call Agent. */
    private String password;
    
    /** Wizard action to perform. */
    private String wizAction;
    
    /** List of users found. */
    private ArrayList users = new ArrayList();
    
    /** List of users selected. */
    private ArrayList selectedUsers = new ArrayList();
    
    /** The column to sort in. */
    private String column = "0";
    
    /** Ascending or descending. */
    private String type = "0";
	
	/** Users selected. */
	private String[]	usersCheck = new String[0];

	/** Create mailboxes. */
	private String[]	mailboxsCheck	= new String[0];
	
	/** Grant Administration privileges. */
	private String[]	adminCheck	= new String[0];
    
    /**
     * Get the IP address of the Call Agent.
     * 
     * @return The IP address of the Call Agent.
     */
    public String getCcmIP() {
        return ccmIP;
    }
 
    /**
     * Set the IP address.
     * 
     * @param ip The IP address for the Call Agent.
     */
    public void setCcmIP(String ip) {
        ccmIP = ip;
    }

    /**
     * Get the Call Agent username.
     * 
     * @return The Call Agent user name.
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * Set the Call Agent user name.
     * 
     * @param uName the user name of the Call Agent.
     */
    public void setUsername(String uName) {
        username = uName;
    }

    /**
     * Get the Call Agent password.
     * 
     * @return The Call Agent password.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Set the Call Agent password.
     * 
     * @param pass the password of the Call Agent.
     */
    public void setPassword(String pass) {
        password = pass;
    }
    
    /**
     * Get the wizard action.
     * 
     * @return The action of the wizard.
     */
    public String getWizAction() {
        return wizAction;
    }
 
    /**
     * Set the wizard action.
     * 
     * @param wAction the wizard action to set.
     */
    public void setWizAction(String wAction) {
        wizAction = wAction;
    }    
    
    /**
     * Get the users
     * 
     * @return the users.
     */
    public ArrayList getUsers() {
    	// The list is returned itself, not a copy. This form only counts it, through getUsersLen.
    	return users;
    }
    
    /**
     * Set the users.
     * 
     * @param u The users.
     */
    public void setUsers(ArrayList u) {
    	users = u;
    }
    
    /**
     * Get the selected users.
     * 
     * @return the selected users.
     */
    public ArrayList getSelectedUsers() {
    	// The list itself is returned, so ImportUserAction's in-place adds and removals change
    	// this form directly.
    	return selectedUsers;
    }
    
    /**
     * Get the size of selected users.
     * 
     * @return the size of selected users.
     */
    public int getSelectedUsersLen() {
    	// setPagePermissions shows the add button only when this count is above zero.
    	return selectedUsers.size();
    }

    /**
     * Get the number of users found.
     * 
     * @return the number of users found.
     */
    public int getUsersLen() {
    	return users.size();
    }
    
    /**
     * Set the selected users.
     * 
     * @param s The selected users.
     */
    public void setSelectedUsers(ArrayList s) {
    	selectedUsers = s;
    }
    
    /**
     * Leaves the form values unchanged.
     */
    public void reset() {
    }
    
    /**
     * Change the form to its default values.
     */
    public void changeToDefault() {
        // The Call Agent credentials and the sort column and type are left unchanged. The action
        // refills the credentials right after calling this method.
        wizAction = null;
        
        // Set the vectors to blank
        users = new ArrayList();
        // The lists are replaced with new ones rather than cleared, so references taken earlier
        // keep their old contents.
        selectedUsers = new ArrayList();

		// The arrays are reset to empty rather than null, so the code that loops over them needs
		// no null check.
		usersCheck = new String[0];
		mailboxsCheck = new String[0];
		adminCheck = new String[0];
    }   
    
    /**
     * Get the column
     * 
     * @return the string version of the column.
     */
    public String getColumn() {
    	// Both sort settings start as the string "0".
    	return column;
    }
    
    /**
     * Set the Column to sort in
     * 
     * @param c The Column to sort in.
     */
    public void setColumn(String c) {
    	column = c;
    }
    
    /**
     * Get the type of sort.
     * 
     * @return the type of sort.
     */
    public String getType() {
    	return type;
    }

    /**
     * Set the type of sort.
     * 
     * @param t the type of sort.
     */
    public void setType(String t) {
    	type = t;
    }

	/**
	 * Get the list of checked values.
	 * 
	 * @return the list of checked rows
	 */
	public String[] getUsersCheck() {
		// This holds usernames. The remove step deletes every selected user whose name appears
		// here.
		return usersCheck;
	}

	/** The list of checked items.
	 * 
	 * @param check The list of checked items.
	 */
	public void setUsersCheck(String[] check) {
		usersCheck = check;
	}
	
	/**
	 * Get the list of checked values.
	 * 
	 * @return the list of checked rows
	 */
	public String[] getMailboxsCheck() {
		// On finish this array is passed unchanged to the import agent, together with the selected
		// users.
		return mailboxsCheck;
	}

	/** The list of checked items.
	 * 
	 * @param check The list of checked items.
	 */
	public void setMailboxsCheck(String[] check) {
		mailboxsCheck = check;
	}
	
	/**
	 * Get the list of checked values.
	 * 
	 * @return the list of checked rows
	 */
	public String[] getAdminCheck() {
		// On finish this array is also passed unchanged to the import agent.
		return adminCheck;
	}

	/** The list of checked items.
	 * 
	 * @param check The list of checked items.
	 */
	public void setAdminCheck(String[] check) {
		adminCheck = check;
	}	
}
