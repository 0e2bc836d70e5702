/*
 * Adds notification handling to the user profile screens, gated on "user.notification" instead of
 * the group observer's permission. It offers a Notification tab and a footer page. On populate, it
 * copies the user's owner-notification flag from NotificationManager into the form's current and
 * old checkbox values. On save, it writes the flag back only when the checkbox changed since
 * populate; notifyUserAdd does nothing.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObserver;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

public class NotifUserObserver extends UserOperationsObserver
{

    public NotifUserObserver()
    {
    }

    public ArrayList getUserProfileTabs(SessionProperties subsysdata, UserProfileForm userProfileForm, String userId)
    {
        // The tab is shown when userId equals the form's user id, even without the permission, or
        // when the caller holds "user.notification"; otherwise null is returned. For example,
        // userId "u1" on the form of "u1" yields the link
        // "/NotificationDeviceList.do?type=0&Id=u1".
        if(!userId.equals(userProfileForm.getUserId()) && !subsysdata.getCueAAAInterface().isAuthorized("user.notification"))
            return null;

        ArrayList tabButtons = new ArrayList();
        tabButtons.add(new TabButton("LBL_NOTIFICATION", "/NotificationDeviceList.do?type=0&Id=" + userProfileForm.getUserId()));
        return tabButtons;
    }

    public String getUserProfileFooterContentPages(SessionProperties subsysdata)
    {
        // Unlike the tab, the footer has no same-user exception and depends on the permission
        // alone.
        if(!subsysdata.getCueAAAInterface().isAuthorized("user.notification"))
            return null;
        
        return "/WEB-INF/screens/notification/UserProfileNotif.jsp";
    }
    
    public void notifyUserAdd(SessionProperties subsysdata, UserProfileForm userProfileForm, HttpServletRequest req)
    {
        
    }

    public void notifyUserProfilePopulateForm(SessionProperties subsysdata, 
                                              UserProfileForm userProfileForm, 
                                              ServletContext servletCtx, 
                                              HttpServletRequest req, 
                                              MessageResources jresource)
    {
        userProfileForm.setCheckBoxEnable(NotificationManager.getInstance().ownerNotificationEnabled(userProfileForm.getUserId()));
        userProfileForm.setOldCheckBoxEnable(userProfileForm.getCheckBoxEnable());
    }

    public void notifyUserProfileSave(SessionProperties subsysdata, UserProfileForm userProfileForm, ServletContext servletCtx, HttpServletRequest req, AVMUser user)
        throws AVMException
    {
        if(!subsysdata.getCueAAAInterface().isAuthorized("user.notification"))
            return;
        
        // The permission is checked before the null test, so an unauthorized call returns even
        // with a null form.
        if(userProfileForm != null)
        {
            // Comparing against the old value set at populate avoids a manager write when the box
            // was not toggled. The old value is then refreshed so that a repeated save does not
            // write again.
            if(userProfileForm.getCheckBoxEnable() != userProfileForm.getOldCheckBoxEnable())
            {
                NotificationManager.getInstance().setOwnerNotification(userProfileForm.getUserId(), userProfileForm.getCheckBoxEnable());
                userProfileForm.setOldCheckBoxEnable(userProfileForm.getCheckBoxEnable());
            }
        }
    }

}
