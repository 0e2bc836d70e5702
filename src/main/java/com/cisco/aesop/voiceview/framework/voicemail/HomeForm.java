package com.cisco.aesop.voiceview.framework.voicemail;

import org.apache.struts.action.ActionForm;

/**
 * Form bean for the home action
 */
public class HomeForm extends ActionForm {

    /**
     * Defaults to "" so the getter returns a non-null value until a setter or request parameter
     * replaces it.
     */
    private String submitType = "";

    /**
     * The three message counts are shown as plain numbers in the read-messages menu item, so an
     * unset count shows as 0.
     */
    private int     totalNewMsgs;
    private int      totalNewUrgentMsgs;
    private int     totalSavedMsgs;
    private int      totalExpiredMsgs;
    /**
     * When true, the home menu gains an extra item linking to the gdm list.
     */
    private boolean hasGdms;
    /**
     * This preformatted text, not mailboxUsage, is what the home prompt shows, and only when
     * announcementOnlyFlag is false.
     */
    private String  mailboxUsageString;
    private String mailboxNumber;
    /**
     * The home menu treats 0 as a normal mailbox and every other value as a guest mailbox,
     * choosing the options label and the third soft key.
     */
    private int mailboxType;
    private String mailboxName;
    private int totalBroadcastMsgs;
    private int totalDeletedMsgs;
    private double mailboxUsage;
    /**
     * When true, the home menu ends with a send-broadcast item.
     */
    private boolean    showBroadcastMenu;
    private String returnURL;
    /**
     * When true, the home menu has no prompt and no read or send items, leaving options as the
     * first entry.
     */
    private boolean    announcementOnlyFlag;

    //get-s and set-s

    /**
     * Getter for property submitType.
     * @return Value of property submitType.
     */
    public String getSubmitType()
    {
        // Returns "" unless a different value has been set, including a null from the setter.
        return submitType;
    }

    /**
     * Setter for property submitType.
     * @param submitType New value of property submitType.
     */
    public void setSubmitType(String submitType)
    {
        // Struts fills this from a request parameter of the same name, such as the GDMLOGOUT value
        // sent by the guest back soft key.
        this.submitType = submitType;
    }





    /**
     * Getter for property totalNewMsgs.
     * @return Value of property totalNewMsgs.
     */
    public int getTotalNewMsgs()
    {
        return totalNewMsgs;
    }

    /**
     * Setter for property totalNewMsgs.
     * @param totalNewMsgs New value of property totalNewMsgs.
     */
    public void setTotalNewMsgs(int totalNewMsgs)
    {
        this.totalNewMsgs = totalNewMsgs;
    }

    /**
     * Getter for property totalNewUrgentMsgs.
     * @return Value of property totalNewUrgentMsgs.
     */
    public int getTotalNewUrgentMsgs()
    {
        return totalNewUrgentMsgs;
    }

    /**
     * Setter for property totalNewUrgentMsgs.
     * @param totalNewUrgentMsgs New value of property totalNewUrgentMsgs.
     */
    public void setTotalNewUrgentMsgs(int totalNewUrgentMsgs)
    {
        this.totalNewUrgentMsgs = totalNewUrgentMsgs;
    }

    /**
     * Getter for property totalSavedMsgs.
     * @return Value of property totalSavedMsgs.
     */
    public int getTotalSavedMsgs()
    {
        return totalSavedMsgs;
    }

    /**
     * Setter for property totalSavedMsgs.
     * @param totalSavedMsgs New value of property totalSavedMsgs.
     */
    public void setTotalSavedMsgs(int totalSavedMsgs)
    {
        this.totalSavedMsgs = totalSavedMsgs;
    }

    /**
     * Getter for property totalExpiredMsgs.
     * @return Value of property totalExpiredMsgs.
     */
    public int getTotalExpiredMsgs()
    {
        return totalExpiredMsgs;
    }

    /**
     * Setter for property totalExpiredMsgs.
     * @param totalExpiredMsgs New value of property totalExpiredMsgs.
     */
    public void setTotalExpiredMsgs(int totalExpiredMsgs)
    {
        this.totalExpiredMsgs = totalExpiredMsgs;
    }

    /**
     * Getter for property hasGdms.
     * @return Value of property hasGdms.
     */
    public boolean getHasGdms()
    {
        // Uses the get prefix rather than is, so pages refer to this boolean as property hasGdms.
        return this.hasGdms;
    }

    /**
     * Setter for property hasGdms.
     * @param hasGdms New value of property hasGdms.
     */
    public void setHasGdms(boolean hasGdms)
    {
        this.hasGdms = hasGdms;
    }

    /**
     * Getter for property mailboxUsageString.
     * @return Value of property mailboxUsageString.
     */
    public String getMailboxUsageString()
    {
        return mailboxUsageString;
    }

    /**
     * Setter for property mailboxUsageString.
     * @param mailboxUsageString New value of property mailboxUsageString.
     */
    public void setMailboxUsageString(String mailboxUsageString)
    {
        this.mailboxUsageString = mailboxUsageString;
    }

    /**
     * Getter for property mailboxNumber.
     * @return Value of property mailboxNumber.
     */
    public String getMailboxNumber()
    {
        return mailboxNumber;
    }

    /**
     * Setter for property mailboxNumber.
     * @param mailboxNumber New value of property mailboxNumber.
     */
    public void setMailboxNumber(String mailboxNumber)
    {
        this.mailboxNumber = mailboxNumber;
    }

    /**
     * Getter for property mailboxType.
     * @return Value of property mailboxType.
     */
    public int getMailboxType()
    {
        return mailboxType;
    }

    /**
     * Setter for property mailboxType.
     * @param mailboxType New value of property mailboxType.
     */
    public void setMailboxType(int mailboxType)
    {
        this.mailboxType = mailboxType;
    }

    /**
     * Getter for property mailboxName.
     * @return Value of property mailboxName.
     */
    public String getMailboxName()
    {
        return mailboxName;
    }

    /**
     * Setter for property mailboxName.
     * @param mailboxName New value of property mailboxName.
     */
    public void setMailboxName(String mailboxName)
    {
        this.mailboxName = mailboxName;
    }

    /**
     * Getter for property totalBroadcastMsgs.
     * @return Value of property totalBroadcastMsgs.
     */
    public int getTotalBroadcastMsgs()
    {
        return totalBroadcastMsgs;
    }

    /**
     * Setter for property totalBroadcastMsgs.
     * @param totalBroadcastMsgs New value of property totalBroadcastMsgs.
     */
    public void setTotalBroadcastMsgs(int totalBroadcastMsgs)
    {
        this.totalBroadcastMsgs = totalBroadcastMsgs;
    }

    /**
     * Getter for property totalDeletedMsgs.
     * @return Value of property totalDeletedMsgs.
     */
    public int getTotalDeletedMsgs()
    {
        return totalDeletedMsgs;
    }

    /**
     * Setter for property totalDeletedMsgs.
     * @param totalDeletedMsgs New value of property totalDeletedMsgs.
     */
    public void setTotalDeletedMsgs(int totalDeletedMsgs)
    {
        this.totalDeletedMsgs = totalDeletedMsgs;
    }

    /**
     * Getter for property mailboxUsage.
     * @return Value of property mailboxUsage.
     */
    public double getMailboxUsage()
    {
        return mailboxUsage;
    }

    /**
     * Setter for property mailboxUsage.
     * @param mailboxUsage New value of property mailboxUsage.
     */
    public void setMailboxUsage(double mailboxUsage)
    {
        this.mailboxUsage = mailboxUsage;
    }

    /**
     * Getter for property showBroadcastMenu.
     * @return Value of property showBroadcastMenu.
     */
    public boolean getShowBroadcastMenu()
    {
        return showBroadcastMenu;
    }

    /**
     * Setter for property showBroadcastMenu.
     * @param showBroadcastMenu New value of property showBroadcastMenu.
     */
    public void setShowBroadcastMenu(boolean showBroadcastMenu)
    {
        this.showBroadcastMenu = showBroadcastMenu;
    }

    /**
     * Getter for property returnURL.
     * @return Value of property returnURL.
     */
    public String getReturnURL()
    {
        return returnURL;
    }

    /**
     * Setter for property returnURL.
     * @param returnURL New value of property returnURL.
     */
    public void setReturnURL(String returnURL)
    {
        this.returnURL = returnURL;
    }

    /**
     * Getter for property announcementOnlyFlag.
     * @return Value of property announcementOnlyFlag.
     */
    public boolean getAnnouncementOnlyFlag()
    {
        return this.announcementOnlyFlag;
    }

    /**
     * Setter for property announcementOnlyFlag.
     * @param announcementOnlyFlag New value of property announcementOnlyFlag.
     */
    public void setAnnouncementOnlyFlag(boolean announcementOnlyFlag)
    {
        this.announcementOnlyFlag = announcementOnlyFlag;
    }

}
