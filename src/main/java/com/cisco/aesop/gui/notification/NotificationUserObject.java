/*
 * Describes one mailbox row for the notification screens: its id, owner, primary extension,
 * personal or general type, and whether notification is on. A new object starts with empty
 * strings, TYPE_PERSONAL and false. getProperty gives name-based access to every field except the
 * id.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

// UserObject = Mailbox
public class NotificationUserObject implements AesopSystemObject
{

    /**
     * Exposed only through getUniqueId and setUniqueId, with no mailbox-named accessor.
     */
    private String m_mailboxId;
    private String m_owner;
    private String m_primaryExtension;
    /**
     * Expected to hold TYPE_PERSONAL (0) or TYPE_GENERAL (1), but setType stores any int
     * unchecked.
     */
    private int m_type;
    private boolean m_notifEnabled;

    //construction

    public NotificationUserObject()
    {
        m_mailboxId = "";
        m_owner = "";
        m_primaryExtension = "";
        m_type = TYPE_PERSONAL;
        m_notifEnabled = false;
    }


    // getters
    public String getUniqueId()
    {
        return m_mailboxId;
    }

    // setters
    public void setUniqueId(String mailboxId)
    {
        m_mailboxId = mailboxId;
    }



    // getters
    public String getOwner()
    {
        return m_owner;
    }

    // setters
    public void setOwner(String owner)
    {
        m_owner = owner;
    }


    // getters
    public String getPrimaryExtension()
    {
        return m_primaryExtension;
    }

    // setters
    public void setPrimaryExtension(String primaryExtension)
    {
        m_primaryExtension = primaryExtension;
    }


    // getters
    public int getType()
    {
        return m_type;
    }

    // setters
    public void setType(int type)
    {
        m_type = type;
    }



    // getters
    public boolean getNotifEnabled()
    {
        return m_notifEnabled;
    }

    // setters
    public void setNotifEnabled(boolean notifEnabled)
    {
        m_notifEnabled = notifEnabled;
    }

  /**
   * Returns the value of the named property (case-insensitive), or null if unknown.
   */
    public Object getProperty(String propertyName)
    {
        // Matching ignores case, so both "OWNER" and "owner" return the owner. The id has no key
        // and yields null, and a null name throws NullPointerException. Type and flag come back
        // boxed as Integer and Boolean.
        if(propertyName.equalsIgnoreCase("owner"))
            return getOwner();
        if(propertyName.equalsIgnoreCase("type"))
            return new Integer(getType());
        if(propertyName.equalsIgnoreCase("primaryExtension"))
            return getPrimaryExtension();
        if(propertyName.equalsIgnoreCase("notifEnabled"))
            return new Boolean(getNotifEnabled());

        return null;
    }

    /**
     * Prints the id, owner, type and flag; the primary extension is left out.
     */
    public void dump()
    {
        System.out.println("Mailbox ID            : " + getUniqueId());
        System.out.println("Owner                 : " + getOwner());
        System.out.println("Type                  : " + getType());
        System.out.println("Notification Enabled  : " + getNotifEnabled());
    }

    // Constants
    static public final int TYPE_PERSONAL = 0;
    static public final int TYPE_GENERAL  = 1;

};
