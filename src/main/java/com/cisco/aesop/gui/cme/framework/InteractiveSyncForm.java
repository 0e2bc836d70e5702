/*
 * Struts form bean that keeps the interactive sync wizard's state in one object across requests.
 * It holds the new users to configure, the voicemail pilot and MWI numbers (both the working
 * values and the `aesop*` copies kept for reference), the checkbox selections, the user and
 * mailbox creation statistics, and the site name, connection and sync worker. Struts calls `reset`
 * before each request is bound, which clears only the feedback and the wrongly-associated-user
 * selections. `resetToOld` nulls the working MWI, pilot and user values, so lists must be set
 * again before their length getters are used.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.ITSSyncWorker;
import com.cisco.aesop.vmgui.core.AVMUser;

import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class InteractiveSyncForm extends ActionForm {
    /* The following set of data is used for storing information between UIs */
    private ArrayList newITSUsers = new ArrayList();
    private String pilotNumber;
    private ArrayList mwiOnDns = new ArrayList();
    private ArrayList mwiOffDns = new ArrayList();
    private String mwiOn = "";
    private String mwiOff = "";
    /* this jumpTo is set to move to different pages in synchWizard without using time consuming call to site */
    private String jumpTo = "";
    private String aesopVmPilot;

    /* The following set of data is stored for reference purposes */
    private String aesopMwiOn;
    private String aesopMwiOff;

    /* One and the same check box - aka Easy Select checkbox */
    private String usersCheck[] = {};
    private String adminCheck[] = {};
    /* Synch Checkboxes, which are used to control which mailboxes should be synched */
    private String mailboxesCheck[] = {};
    private String cfCheck[] = {};

    /*
     * Statistics for user creation
     */
    private int userCreateSuccessCount;
    private int userCreateFailCount;
    private int mbxCreateSuccessCount;
    private int mbxCreateFailCount;
    private ArrayList userFailDetails;
    private ArrayList mbxFailDetails;

    /**
     * The set of new extensions configured on an existing case, stored
     * as a list of UpdatePEs.
     */
    private ArrayList updatePEList = new ArrayList();

    /**
     * If the sync failed as a result of half-baked users,
     * the HashSet contains the gui login names of those users.
     * Otherwise it's null.
     */
    private HashSet failedUsersSet;

    /**
     * We retain the name of the site that we're logged into,
     * together with the connection to that site.
     */
    private String siteName;

    private ITSSyncWorker syncWorker;

    private boolean showSyncButton;

    private ITSConnection siteConnection;

    private String feedback;
    
    // ArrayList of AVMUser objects
    private ArrayList usersWronglyAssociated;

    /**
     * Selections from the list of wrongly associated users; `reset` empties this array before each
     * request is bound.
     */
    private String[] usersWronglyAssociatedChecks;
    
    // Checkbox for apply to all
    private boolean usersWronglyAssociatedCheckbox = false;

    /**
     * Struts runs this before copying request parameters into the form. Browsers send nothing for
     * an unchecked box, so without this the wrongly-associated checks and checkbox would keep
     * their previous values. Clearing `feedback` means a message shows for only one response. The
     * other checkbox arrays, such as `usersCheck` and `mailboxesCheck`, are not cleared here and
     * keep their values unless the request resubmits them.
     */
    public void reset(ActionMapping mapping, HttpServletRequest req) {
	feedback = "";
	usersWronglyAssociatedChecks = new String[0];
	usersWronglyAssociatedCheckbox = false;
    }
    
    /**
     * @return ArrayList (or null) - new users to configure
     */
    public ArrayList getNewITSUsers() {
	// Returns null after `resetToOld` until a non-null list is set again.
	return newITSUsers;
    }

    public int getNewITSUsersLength() {
	// Needs `newITSUsers` to be non-null; after `resetToOld` it stays null until `setNewITSUsers`
	// receives a list.
	return newITSUsers.size();
    }

    /**
     * @param newUsers ArrayList (or null) - new users to configure
     */
    public void setNewITSUsers(ArrayList newUsers) {
	// A null argument is ignored and the current list is kept, so this setter cannot clear the
	// list; only `resetToOld` sets it to null.
	if (newUsers == null) return;

	// The caller's list is stored as is, not copied, and its users are changed in place below.
	this.newITSUsers = newUsers;
	// Every element must be an `AVMUser`, or the cast throws `ClassCastException`. Each user's
	// primary extension becomes its first extension: extensions `["2001", "2002"]` give primary
	// `"2001"`. A user with no extensions keeps whatever primary extension it already had.
	for (int i = 0; i < newITSUsers.size(); i++) {
	    AVMUser u = (AVMUser)newITSUsers.get(i);
	    // get first extension
	    if (u.getExtensions().size() > 0) {
		u.setPrimaryExtension((String)u.getExtensions().get(0));
	    }
	}
    }

    public String getPilotNumber() {
	return pilotNumber;
    }

    public void setPilotNumber(String pilotNumber) {
	this.pilotNumber = pilotNumber;
    }

    public ArrayList getMwiOnDns() {
	return mwiOnDns;
    }

    /**
     * Accepts null; `getMwiOnDnsLength` then fails until a non-null list is set.
     */
    public void setMwiOnDns(ArrayList mwiOnDns) {
	this.mwiOnDns = mwiOnDns;
    }

    /**
     * Needs `mwiOnDns` to be non-null; it starts as an empty list (length 0) but `resetToOld` or
     * `setMwiOnDns(null)` make it null.
     */
    public int getMwiOnDnsLength() {
	return mwiOnDns.size();
    }

    /**
     * Same rule as `getMwiOnDnsLength`, applied to `mwiOffDns`.
     */
    public int getMwiOffDnsLength() {
	return mwiOffDns.size();
    }

    public ArrayList getMwiOffDns() {
	return mwiOffDns;
    }

    public void setMwiOffDns(ArrayList mwiOffDns) {
	this.mwiOffDns = mwiOffDns;
    }

    public String getMwiOn() {
	return mwiOn;
    }

    public void setMwiOn(String mwiOn) {
	this.mwiOn = mwiOn;
    }

    public String getMwiOff() {
	return mwiOff;
    }

    public void setMwiOff(String mwiOff) {
	this.mwiOff = mwiOff;
    }

    /**
     * Nulls only the working MWI, pilot and new-user values. The `aesop*` reference copies,
     * checkbox arrays, statistics and site data are left unchanged. After this call,
     * `getNewITSUsersLength`, `getMwiOnDnsLength` and `getMwiOffDnsLength` need their lists set to
     * non-null values before use.
     */
    public void resetToOld() {
	mwiOff = null;
	mwiOn = null;
	pilotNumber = null;
	mwiOffDns = null;
	mwiOnDns =  null;
	newITSUsers = null;
    }

    public String getJumpTo() { return jumpTo; }
    public void setJumpTo(String t) { jumpTo = t; }

    public String getAesopVmPilot() {
	return aesopVmPilot;
    }

    public void setAesopVmPilot(String aesopVmPilot) {
	this.aesopVmPilot = aesopVmPilot;
    }

    public String getAesopMwiOn() {
	return aesopMwiOn;
    }

    public void setAesopMwiOn(String aesopMwiOn) {
	this.aesopMwiOn = aesopMwiOn;
    }

    public String getAesopMwiOff() {
	return aesopMwiOff;
    }

    public void setAesopMwiOff(String aesopMwiOff) {
	this.aesopMwiOff = aesopMwiOff;
    }

    public String[] getMailboxesCheck() {
	return mailboxesCheck;
    }

    public void setMailboxesCheck(String checkList[]) {
	this.mailboxesCheck = checkList;
    }

    public String[] getCfCheck() {
	return cfCheck;
    }

    public void setCfCheck(String checkList[]) {
	this.cfCheck = checkList;
    }

    public String[] getUsersCheck() { return usersCheck; }
    public void setUsersCheck(String checkList[]) { this.usersCheck = checkList; }
    /**
     * The checkbox arrays start empty, so this returns 0 until a selection is bound; passing null
     * to the setter makes it fail.
     */
    public int getUsersCheckLen() { return usersCheck.length; }

    public String[] getAdminCheck() { return adminCheck; }
    public void setAdminCheck(String checkList[]) { this.adminCheck = checkList; }
    public int getAdminCheckLen() { return adminCheck.length; }

    public int getMailboxesCheckLen() {
	return mailboxesCheck.length;
    }

    public int getCfCheckLen() {
	return cfCheck.length;
    }

    public int getUserCreateSuccessCount() {
	return userCreateSuccessCount;
    }

    public void setUserCreateSuccessCount(int userCreateSuccessCount) {
	this.userCreateSuccessCount = userCreateSuccessCount;
    }

    public int getUserCreateFailCount() {
	return userCreateFailCount;
    }

    public void setUserCreateFailCount(int userCreateFailCount) {
	this.userCreateFailCount = userCreateFailCount;
    }

    public int getMbxCreateSuccessCount() {
	return mbxCreateSuccessCount;
    }

    public void setMbxCreateSuccessCount(int mbxCreateSuccessCount) {
	this.mbxCreateSuccessCount = mbxCreateSuccessCount;
    }

    public int getMbxCreateFailCount() {
	return mbxCreateFailCount;
    }

    public void setMbxCreateFailCount(int mbxCreateFailCount) {
	this.mbxCreateFailCount = mbxCreateFailCount;
    }

    public ArrayList getUserFailDetails() {
	return userFailDetails;
    }

    public void setUserFailDetails(ArrayList userFailDetails) {
	this.userFailDetails = userFailDetails;
    }

    public ArrayList getMbxFailDetails() {
	return mbxFailDetails;
    }

    public void setMbxFailDetails(ArrayList mbxFailDetails) {
	this.mbxFailDetails = mbxFailDetails;
    }

    public ArrayList getUpdatePEList() {
	return updatePEList;
    }

    public void setUpdatePEList(ArrayList updatePEList) {
	this.updatePEList = updatePEList;
    }

    public HashSet getFailedUsersSet() {
	return failedUsersSet;
    }

    public void setFailedUsersSet(HashSet failedUsersSet) {
	this.failedUsersSet = failedUsersSet;
    }

    public String getSiteName() {
	return siteName;
    }

    public void setSiteName(String siteName) {
	this.siteName = siteName;
    }

    public ITSSyncWorker getSyncWorker() {
	return syncWorker;
    }

    public void setSyncWorker(ITSSyncWorker worker) {
	this.syncWorker = worker;
    }

    public boolean getShowSyncButton() { return showSyncButton; }
    public void setShowSyncButton(boolean val) { showSyncButton = val; }

    public ITSConnection getSiteConnection() { return siteConnection; }
    public void setSiteConnection(ITSConnection conn) { siteConnection = conn; }

    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    
    public ArrayList getUsersWronglyAssociated() { return usersWronglyAssociated; }
    /**
     * Unlike the other length getters this one guards null, so before `setUsersWronglyAssociated`
     * is called, or after it is given null, it returns 0.
     */
    public int getUsersWronglyAssociatedCount() { return (usersWronglyAssociated == null) ? 0 : usersWronglyAssociated.size(); }
    public void setUsersWronglyAssociated(ArrayList val) { usersWronglyAssociated = val; }
    
    public String[] getUsersWronglyAssociatedChecks() { return usersWronglyAssociatedChecks; }
    public void setUsersWronglyAssociatedChecks(String[] val) { usersWronglyAssociatedChecks = val; }
    
    public boolean getUsersWronglyAssociatedCheckbox() { return usersWronglyAssociatedCheckbox; }
    public void setUsersWronglyAssociatedCheckbox(boolean val) { usersWronglyAssociatedCheckbox = val; }
}

// end of the class InteractiveSyncForm
