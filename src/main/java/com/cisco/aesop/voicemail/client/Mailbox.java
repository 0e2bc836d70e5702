package com.cisco.aesop.voicemail.client;

/**
 * This interface provides access to the mailbox information.
 */
public class Mailbox
{
    private VMInterface intf = null;
    private String recipient = null;
    private boolean enabled = false;
    private boolean faxEnabled = false;
    private int freeSpace = 0;

    /**
     * Get a mailbox in the system.
     *
     * @param intf  - Interface object
     * @param recip - The recipient to look up
     * @return Mailbox object
     */
    public static Mailbox getMailbox(VMInterface intf, String recip) throws Exception
    {
        Debug.log("com.cisco.aesop.voicemail.client.Mailbox", 3, intf.getSessionId() + ": getMailbox: " + recip);
        Mailbox mb = new Mailbox(intf, recip);
        mb.getMailboxInfo();
        return mb;
    }


    protected Mailbox(VMInterface intf, String recip) throws Exception
    {
        this.intf = intf;
        this.recipient = recip;
    }

    private void getMailboxInfo() throws Exception
    {
        final int NUM_RETURN_VALUES = 3;
        intf.doCommand("getMailboxInfo", recipient, NUM_RETURN_VALUES);
        enabled = intf.getBoolValue(0);
        faxEnabled = intf.getBoolValue(1);
        freeSpace = intf.getIntValue(2);
    }


    /**
     * Return mailbox enabled status.
     *
     * @return boolean
     */
    public boolean isEnabled() { return enabled; }

    /**
     * Set mailbox enabled status.
     *
     * @param val - status to set
     */
    public void setEnabled(boolean val) { enabled = val; }

    /**
     * Return fax enabled status.
     *
     * @return boolean
     */
    public boolean isFaxEnabled() { return faxEnabled; }

    /**
     * Set fax enabled status.
     *
     * @param val - status to set
     */
    public void enableFax(boolean val) { faxEnabled = val; }

    /**
     * Return the amount of space left available in this mailbox.
     *
     * @return mailbox free space
     */
    public int getFreeSpace() { return freeSpace; }

    /**
     * Set the amount of available space left in the mailbox.
     *
     * @param val - amount of free space
     */
    public void setFreeSpace(int val) { freeSpace = val; }
}
