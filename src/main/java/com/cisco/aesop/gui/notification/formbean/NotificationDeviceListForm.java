/*
 * Holds the state of a Struts page that lists a user's notification devices: a type and title, the
 * user id, system and user enable values, a set of earlier enabled values, two cascade target/wait
 * pairs alongside the earlier cascade rules, the edit tabs and the active tab key. It extends
 * ObjectListForm. Values move in and out only through the getters and setters, and the
 * parameterless reset is the one method that does more than store or return a value.
 */
package com.cisco.aesop.gui.notification.formbean;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;
import java.util.HashSet;

public class NotificationDeviceListForm
    extends ObjectListForm
{

    private String m_type = "0";
    private String m_title = "";

    // edit section
    private String m_userId = "";
    private int m_systemNotifEnabled = 0;
    private int m_userNotifEnabled = 0;
    /**
     * Starts as an empty set. The setter replaces it wholesale, and the getter returns the same
     * instance, so callers that add to the returned set change the form.
     */
    private HashSet<String> oldEnabledValues = new HashSet<String>();

    // cascading
    private String wait1;
    private String wait2;
    private String target1;
    private String target2;
    /**
     * Null until setOldCascadeRules runs. The getter returns the stored array, not a copy.
     */
    private String oldCascadeRules[][];
    private String activeTabKey;
    private ArrayList editTabList;

    /**
     * Takes no parameters, so it does not override the Struts reset(ActionMapping,
     * HttpServletRequest), and it runs only when code calls it directly. It empties the four
     * cascade strings and leaves oldCascadeRules and every other field untouched.
     */
    public void reset()
    {
        target1 = "";
        wait1 = "";
        target2 = "";
        wait2 = "";
    }

    public java.lang.String getType()
    {
        return m_type;
    }

    public void setType(java.lang.String m_type)
    {
        this.m_type = m_type;
    }

    public java.lang.String getTitle()
    {
        return m_title;
    }

    public void setTitle(java.lang.String m_title)
    {
        this.m_title = m_title;
    }

    public java.lang.String getUserId()
    {
        return m_userId;
    }

    public void setUserId(java.lang.String m_userId)
    {
        this.m_userId = m_userId;
    }

    public int getSystemNotifEnabled()
    {
        return m_systemNotifEnabled;
    }

    public void setSystemNotifEnabled(int m_systemNotifEnabled)
    {
        this.m_systemNotifEnabled = m_systemNotifEnabled;
    }

    public int getUserNotifEnabled()
    {
        return m_userNotifEnabled;
    }

    public void setOldEnabledValues(HashSet<String> oldEnabledValues)
    {
        this.oldEnabledValues = oldEnabledValues;
    }

    public HashSet<String> getOldEnabledValues()
    {
        return oldEnabledValues;
    }

    public void setUserNotifEnabled(int m_userNotifEnabled)
    {
        this.m_userNotifEnabled = m_userNotifEnabled;
    }

    public java.lang.String getWait1()
    {
        return wait1;
    }

    public void setWait1(java.lang.String wait1)
    {
        this.wait1 = wait1;
    }

    public java.lang.String getWait2()
    {
        return wait2;
    }

    public void setWait2(java.lang.String wait2)
    {
        this.wait2 = wait2;
    }

    public java.lang.String getTarget1()
    {
        return target1;
    }

    public void setTarget1(java.lang.String target1)
    {
        this.target1 = target1;
    }

    public java.lang.String getTarget2()
    {
        return target2;
    }

    public void setTarget2(java.lang.String target2)
    {
        this.target2 = target2;
    }

    public java.lang.String[][] getOldCascadeRules()
    {
        return oldCascadeRules;
    }

    public void setOldCascadeRules(java.lang.String[][] oldCascadeRules)
    {
        this.oldCascadeRules = oldCascadeRules;
    }

    public ArrayList getEditTabList()
    {
        return editTabList;
    }

    public void setEditTabList(ArrayList editTabList)
    {
        this.editTabList = editTabList;
    }

    public java.lang.String getActiveTabKey()
    {
        return activeTabKey;
    }

    public void setActiveTabKey(java.lang.String activeTabKey)
    {
        this.activeTabKey = activeTabKey;
    }

}
