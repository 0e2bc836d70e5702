package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Abstract class to communicate changes caused by group operations
 * to observers from other modules.
 */
public abstract class GroupOperationsObserver
{
    
    /**
     * Returns the group profile tabs for an observer.  Observers
     * adding tabs to the group profile should override this method.
     * 
     * @param sessionProperties The session object.
     * @param groupProfileForm The possibly null group profile form.
     * @param groupId The possibly null group unique id.
     * 
     * @return The tabs, null if this observer does not want to add
     * a tab.
     */
     public ArrayList getGroupProfileTabs(SessionProperties sessionProperties,
                                             GroupProfileForm groupProfileForm, String groupId) {
        // Default is no tabs. The observable skips null, so subclasses need to override this only
        // to add tabs.
        return null;
     }
    
	
    /**
     * Returns the group profile footer content page of this observer.
     * 
	 * @param sessionProperties The session properties.
     * 
     * @return The footer content page, null if this observer has
     *         none.
     */
     public String getGroupProfileFooterContentPages(SessionProperties sessionProperties) {
        // Default is no footer page. A null return is dropped by the observable.
        return null;
     }
            
				
    /**
     * Notifies observers that the group profile form is being
     * populated.
     * 
     * @param sessionProperties The session properties.
     * @param groupProfileForm The group profile form. Listeners
     *        will add objects to the form.
     */
    public void notifyGroupProfilePopulateForm(SessionProperties sessionProperties,
                                             GroupProfileForm groupProfileForm)
    {
    }

    /**
     * Notifies observers that group has been saved.
     * 
     * @param sessionProperties The session properties.
     * @param groupProfileForm The group profile form.        
     * 
     * @throws AVMException Thrown if there is an error applying the
     *                      change for the notification.
     */
    public void notifyGroupProfileSave(SessionProperties sessionProperties, GroupProfileForm groupProfileForm) throws AVMException
    {
    }

    /**
     * Notifies observers that group is about to be deleted.
     *
     * @param session The HTTP session.
     * @param sessionProperties The session properties.
     * @param delGroupId The unique id of the group being deleted.
     *
     * @throws AVMException Thrown if there is an error applying the
     *                      change for the notification.
     */
    public void notifyGroupDelete(HttpSession session, SessionProperties sessionProperties, String delGroupId) throws AVMException
    {
    }

    /**
     * Checks if a programmatically created group can be added.
     * 
     * @param request The HTTP request object.
     * @param groupProfileForm The group profile form.
     *
     * @return If true, the group can be added, else it cannot be
     *         added.
     */
    public boolean checkGroupAdd(HttpServletRequest request, GroupProfileForm groupProfileForm)
    {
        // Default allows the add. Because the observable ANDs all answers, only an override
        // returning false can veto.
        return true;
    }

				
    /**
     * Notifies observers that group is being added.
     *  
     * @param request The HTTP request object.
     * @param groupProfileForm The group profile form.
	 * 
     * @throws AVMException Thrown if there is an error adding the group.
     */
    public void notifyGroupAdd(HttpServletRequest request, GroupProfileForm groupProfileForm) throws AVMException
    {
    }

				
    /**
     * Returns the script content page from an observer for
     * the group add form.
     *  
     * @param sessionProperties The session properties.

     * @return The content page of the observer.
     */
    public String getGroupAddScriptContentPage(SessionProperties sessionProperties)
    {
        // Default is no script page. A null return is dropped by the observable instead of being
        // listed.
        return null;
    }

				
    /**
     * Returns the content page an observer for the group add form.
     *  
     * @param sessionProperties The session properties.
  
     * @return The content page of the observer.
     */
    public String getGroupAddContentPage(SessionProperties sessionProperties)
    {
        // Default is no content page. A null return is dropped by the observable instead of being
        // listed.
        return null;
    }
}
