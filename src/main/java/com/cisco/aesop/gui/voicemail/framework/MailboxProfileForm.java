/*
 * Holds one mailbox's profile for the edit page, as a display copy and an editable copy. On a
 * RECONFIGURE submit the action fills the display fields, the editable fields and their old copies
 * from the stored mailbox, and it fills the tutorial choices and tab list. On a SAVE submit it
 * compares each editable field with its old copy and sends only the changed values. The action
 * reads and then blanks submitType on each request, so a page reload does not act on it twice. For
 * mailboxes of type 1, the permission check reads mailboxMembers to see whether the logged-in user
 * is a member.
 */
package com.cisco.aesop.gui.voicemail.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 *
 * <p>Description: ActionForm class for Mailbox Profile Management</p>
 *
 */

public class MailboxProfileForm extends ActionForm {

    //the action requested by the submit button
    private String submitType = "";

    /**
     * The action treats type 1 as a distribution list when checking permissions, and it offers
     * pinless login only for type 0.
     */
    private int mailboxType;

    //old version of the provisionable fields
    private String oldMailboxDescription;
    /**
     * The old copies are taken from the stored mailbox when the form is loaded. On save, a field
     * equal to its old copy is sent as -1, or as null for the description, so the server leaves it
     * alone. For example, if oldMailboxSize is 30 and mailboxSize is 30, the size goes out as -1.
     */
    private int oldMailboxSize;
    private int announcementMailboxSize;
    private int oldMessageSize;
    private int oldExpiryTime;
    /**
     * Compared on every save, even for users without full rights, because any user may change the
     * tutorial flag.
     */
    private int oldPlayTutorial;
    /**
     * Holds the enabled state as a boolean here; the mailbox stores it as 1 or 0.
     */
    private boolean oldMailboxEnabled;

    //provisionable fields
    private String mailboxId;
    /**
     * If an authorized user changes this value and the save succeeds, the action asks the page to
     * refresh the main window.
     */
    private String mailboxDescription;
    /**
     * Used as the divisor when the usage percentage is built. Integer division truncates, so a
     * time used of 45 against a size of 300 gives 4500 / 300 = 15, shown as "15%".
     */
    private int mailboxSize;
    private int mailboxMaxMsgSize;
    private int mailboxExpiryTime;
    /**
     * Matches one entry of playTutorialValues: 0 for no, 1 for yes. The save unboxes it with
     * intValue, so it must not be null when a save runs.
     */
    private Integer playTutorial;
    /**
     * Parallel to playTutorialDisplay, so the label at index i names the value at index i. The
     * action fills them as {0, 1} with the no and yes labels.
     */
    private Integer[] playTutorialValues;
    private String[] playTutorialDisplay;

    private int mailboxTimeUsed;
    private int mailboxNumMsgs;
    /**
     * Loaded as true only when the stored value is exactly 1, and saved back as 1 or 0.
     */
    private boolean mailboxEnabled;
    private ArrayList gdmailboxes;
    private String mailboxBusy;
    private int mailboxNumNewMsgs;
    private int mailboxNumSavedMsgs;
    /**
     * Key used to read the mailbox. For type 1 it is looked up in the user's groups to decide
     * ownership. For other types it is compared with the login username.
     */
    private String userId; //either unique userId, or aliasname of group
    private String groupId;
    //manipulation page tracking
    private ArrayList includePages;
    /**
     * DListMember entries, each tagged "user" or "group". It is set to an empty list if reading
     * the members fails, and it stays null until the form is initialized.
     */
    private ArrayList mailboxMembers;

    /**
     * Loaded as true only when the stored value is 1, and saved back as 1 or 0.
     */
    private boolean mailboxFaxEnabled;
    private int mailboxNumFutureMsgs;
    private int mailboxNumFaxMsgs;
    private int mailboxNumDeletedMsgs;
    private int mailboxNumBroadcastMsgs;
    private String mailboxLastAccessedTime;
    /**
     * Percentage text of time used over mailbox size, with a trailing "%".
     */
    private String mailboxUsage;

    /**
     * 1 means from the primary phone and 2 from any phone. Any other value is shown with the "no"
     * label.
     */
    private int pinlessLogin;

    /**
     * True only when mailboxType is 0.
     */
    private boolean showPinlessLogin;

    /**
     * Localized label chosen from pinlessLogin when the mailbox is read.
     */
    private String pinlessLoginString;

    //tabs' list
    private ArrayList editTabList;
    
    //Announcement Only Mailbox Support
    private boolean announcementOnly;

    public MailboxProfileForm()
    {
    }

	/**
	 * Clears both checkbox flags before the request values are applied. A browser submits nothing
	 * for an unchecked box, so without this step the flag would keep its earlier value. Other
	 * fields are left as they are.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
        mailboxEnabled = false;
        mailboxFaxEnabled = false;
	}
    /**
     * Resets the play tutorial choices and the submit type.
     */
    public void resetForm() {
        // Leaves the tutorial choice lists empty until they are filled again, and defaults the
        // tutorial flag to yes.
        playTutorialValues = new Integer[0];
        playTutorialDisplay = new String[0];
        playTutorial = new Integer(1);
        submitType = "";
    }

    /**
     * @return the submitType attached to the Save button
     */
    public String getSubmitType() {
        // The action acts on "RECONFIGURE" and "SAVE", and then sets this to the empty string.
        return submitType;
    }
    /**
     * sets the save button submitType
     * @param submitType String
     */
    public void setSubmitType(String submitType){
        this.submitType = submitType;
    }

    public int getMailboxType()
    {
        return(mailboxType);
    }

    public void setMailboxType(int mailboxType)
    {
        this.mailboxType = mailboxType;
    }

    public String getMailboxId() {
        return(mailboxId);
    }

    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    public String getMailboxDescription() {
        return(mailboxDescription);
    }

    public void setMailboxDescription(String mailboxDescription) {
        this.mailboxDescription = mailboxDescription;
    }

    public int getMailboxSize() {
        return(mailboxSize);
    }

    public void setMailboxSize(int mailboxSize) {
        this.mailboxSize = mailboxSize;
    }

    public int getMailboxMaxMsgSize() {
        return(mailboxMaxMsgSize);
    }

    public void setMailboxMaxMsgSize(int mailboxMaxMsgSize) {
        this.mailboxMaxMsgSize = mailboxMaxMsgSize;
    }

    public int getMailboxExpiryTime() {
        return(mailboxExpiryTime);
    }

    public void setMailboxExpiryTime(int mailboxExpiryTime) {
        this.mailboxExpiryTime = mailboxExpiryTime;
    }

    public Integer getPlayTutorial() {
        return(playTutorial);
    }

    public void setPlayTutorial(Integer playTutorial) {
        this.playTutorial = playTutorial;
    }

    public Integer[] getPlayTutorialValues()
    {
        return(playTutorialValues);
    }

    public void setPlayTutorialValues(Integer[] playTutorialValues)
    {
        this.playTutorialValues = playTutorialValues;
    }

    public String[] getPlayTutorialDisplay()
    {
        return(playTutorialDisplay);
    }

    public void setPlayTutorialDisplay(String[] playTutorialDisplay)
    {
        this.playTutorialDisplay = playTutorialDisplay;
    }

    public int getMailboxTimeUsed() {
        return(mailboxTimeUsed);
    }

    public void setMailboxTimeUsed(int mailboxTimeUsed) {
        this.mailboxTimeUsed = mailboxTimeUsed;
    }

    public int getMailboxNumMsgs() {
        return(mailboxNumMsgs);
    }

    public void setMailboxNumMsgs(int mailboxNumMsgs) {
        this.mailboxNumMsgs = mailboxNumMsgs;
    }

    public boolean getMailboxEnabled() {
        return(mailboxEnabled);
    }

    public void setMailboxEnabled(boolean mailboxEnabled) {
        this.mailboxEnabled = mailboxEnabled;
    }

    public ArrayList getGdmailboxes() {
        return(gdmailboxes);
    }

    public void setGdmailboxes(ArrayList gdmailboxes) {
        this.gdmailboxes = gdmailboxes;
    }

    /**
     * logic method gets number of mailboxes available
     * @return int
     */
    public int getGdmailboxesCount()
    {
        // Treats a list that was never set as having no entries.
        return(gdmailboxes == null ? 0 : gdmailboxes.size());
    }

    public String getMailboxBusy() {
        return(mailboxBusy);
    }

    public void setMailboxBusy(String mailboxBusy) {
        this.mailboxBusy = mailboxBusy;
    }

    public int getMailboxNumNewMsgs() {
        return(mailboxNumNewMsgs);
    }

    public void setMailboxNumNewMsgs(int mailboxNumNewMsgs) {
        this.mailboxNumNewMsgs = mailboxNumNewMsgs;
    }

    public int getMailboxNumSavedMsgs() {
        return(mailboxNumSavedMsgs);
    }

    public void setMailboxNumSavedMsgs(int mailboxNumSavedMsgs) {
        this.mailboxNumSavedMsgs = mailboxNumSavedMsgs;
    }

    public String getOldMailboxDescription() {
        return(oldMailboxDescription);
    }

    public void setOldMailboxDescription(String oldMailboxDescription) {
        this.oldMailboxDescription = oldMailboxDescription;
    }

    public int getOldMailboxSize() {
        return(oldMailboxSize);
    }

    public void setOldMailboxSize(int oldMailboxSize) {
        this.oldMailboxSize = oldMailboxSize;
    }

    public int getOldMessageSize() {
        return(oldMessageSize);
    }

    public void setOldMessageSize(int oldMessageSize) {
        this.oldMessageSize = oldMessageSize;
    }

    public int getOldExpiryTime() {
        return(oldExpiryTime);
    }

    public void setOldExpiryTime(int oldExpiryTime) {
        this.oldExpiryTime = oldExpiryTime;
    }

    public int getOldPlayTutorial() {
        return(oldPlayTutorial);
    }

    public void setOldPlayTutorial(int oldPlayTutorial) {
        this.oldPlayTutorial = oldPlayTutorial;
    }

    public boolean getOldMailboxEnabled() {
        return(oldMailboxEnabled);
    }

    public void setOldMailboxEnabled(boolean oldMailboxEnabled) {
        this.oldMailboxEnabled = oldMailboxEnabled;
    }

    public String getUserId() {
        return(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return(groupId);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList getIncludePages() {
        return(includePages);
    }

    public void setIncludePages(ArrayList includePages) {
        this.includePages = includePages;
    }

    public ArrayList getMailboxMembers() {
        return(mailboxMembers);
    }

    /**
     * @param mailboxMembers ArrayList
     */
    public void setMailboxMembers(ArrayList mailboxMembers) {
        this.mailboxMembers = mailboxMembers;
    }

    /**
     * logic method gets number of mailbox members
     * @return int
     */
    public int getMailboxMembersCount()
    {
        // Gives 0 before the members have been loaded, when the list is still null.
        return(mailboxMembers == null ? 0 : mailboxMembers.size());
    }

    public boolean getMailboxFaxEnabled()
    {
        return(mailboxFaxEnabled);
    }

    public void setMailboxFaxEnabled(boolean mailboxFaxEnabled)
    {
        this.mailboxFaxEnabled = mailboxFaxEnabled;
    }

    public int getMailboxNumFutureMsgs()
    {
        return(mailboxNumFutureMsgs);
    }

    public void setMailboxNumFutureMsgs(int mailboxNumFutureMsgs)
    {
        this.mailboxNumFutureMsgs = mailboxNumFutureMsgs;
    }

    public int getMailboxNumFaxMsgs()
    {
        return(mailboxNumFaxMsgs);
    }

    public void setMailboxNumFaxMsgs(int mailboxNumFaxMsgs)
    {
        this.mailboxNumFaxMsgs = mailboxNumFaxMsgs;
    }

    public int getMailboxNumDeletedMsgs()
    {
        return(mailboxNumDeletedMsgs);
    }

    public void setMailboxNumDeletedMsgs(int mailboxNumDeletedMsgs)
    {
        this.mailboxNumDeletedMsgs = mailboxNumDeletedMsgs;
    }

    public int getMailboxNumBroadcastMsgs()
    {
        return(mailboxNumBroadcastMsgs);
    }

    public void setMailboxNumBroadcastMsgs(int mailboxNumBroadcastMsgs)
    {
        this.mailboxNumBroadcastMsgs = mailboxNumBroadcastMsgs;
    }

    public String getMailboxLastAccessedTime()
    {
        return(mailboxLastAccessedTime);
    }

    public void setMailboxLastAccessedTime(String mailboxLastAccessedTime)
    {
        this.mailboxLastAccessedTime = mailboxLastAccessedTime;
    }

    public String getMailboxUsage()
    {
        return(mailboxUsage);
    }

    public void setMailboxUsage(String mailboxUsage)
    {
        this.mailboxUsage = mailboxUsage;
    }

    public int getPinlessLogin()
    {
        return(pinlessLogin);
    }

    public void setPinlessLogin(int pinlessLogin)
    {
        this.pinlessLogin = pinlessLogin;
    }

    public boolean getShowPinlessLogin()
    {
        return(showPinlessLogin);
    }

    public void setShowPinlessLogin(boolean showPinlessLogin)
    {
        this.showPinlessLogin = showPinlessLogin;
    }
    public String getPinlessLoginString()
    {
        return(pinlessLoginString);
    }

    public void setPinlessLoginString(String pinlessLoginString)
    {
        this.pinlessLoginString = pinlessLoginString;
    }

    public ArrayList getEditTabList()
    {
        return(editTabList);
    }

    public void setEditTabList(ArrayList editTabList)
    {
        this.editTabList = editTabList;
    }

    public boolean getAnnouncementOnly()
    {
        return(announcementOnly);
    }

    public void setAnnouncementOnly(boolean announcementOnly)
    {
        this.announcementOnly = announcementOnly;
    }

    public int getAnnouncementMailboxSize() {
        return announcementMailboxSize;
    }

    public void setAnnouncementMailboxSize(int announcementMailboxSize) {
        this.announcementMailboxSize = announcementMailboxSize;
    }

}
