/*
 * Struts form for a user list page that adds a single int system notification setting, starting at
 * 0, to ObjectListForm.
 */
package com.cisco.aesop.gui.notification.formbean;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class NotificationManagementUserListForm
    extends ObjectListForm
{
    private int m_systemNotifEnabled = 0;

    public NotificationManagementUserListForm()
    {
    }

    /**
     * Only delegates to ObjectListForm; m_systemNotifEnabled keeps its value.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
    }

    public int getSystemNotifEnabled()
    {
        return m_systemNotifEnabled;
    }

    public void setSystemNotifEnabled(int m_systemNotifEnabled)
    {
        this.m_systemNotifEnabled = m_systemNotifEnabled;
    }
}
