package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIObservable;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Observable to communicate changes caused by group operations to
 * observers from other modules.
 */
public class GroupOperationsObservable extends GUIObservable
{
    /**
     * Returns the group profile tabs for the observers.
     *
     * @param sessionProperties The session properties.
     * @param groupProfileForm The possibly null group profile form.
     * @param groupId The possibly null group unique id currently
     *        being edited.
     * 
     * @return Aggregation of tabs from registered observers.
     */
    public ArrayList getGroupProfileTabs(SessionProperties sessionProperties,
                                                            GroupProfileForm groupProfileForm, String groupId)
    {
        // Collect the tabs of all observers...
        ArrayList rlist = new ArrayList();
        // Every registered observer must be a GroupOperationsObserver, or this cast throws
        // ClassCastException. The same holds for every loop in this class.
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            ArrayList moduleList = observer.getGroupProfileTabs(sessionProperties, groupProfileForm, groupId);
            if (moduleList != null) {
                // Tabs keep the observers' registration order. A null list adds nothing, and with
                // no observers the result is an empty list.
                rlist.addAll(moduleList);
            }
        }
        return rlist;
    }

    /**
     * Returns the group profile footer content pages.
     *
     * @param sessionProperties The session properties.
     *        
     * @return Aggregation of footer content pages from registered
     * observers.
     */
    public ArrayList getGroupProfileFooterContentPages(SessionProperties sessionProperties)
    {
        // Returning the names of the footer content pages...
        ArrayList rlist = new ArrayList();
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            String sPage = observer.getGroupProfileFooterContentPages(sessionProperties);
            // A null page from an observer is skipped, so the list holds only real page names, one
            // at most per observer.
            if (sPage != null) {
                rlist.add(sPage);
            }
        }
        return rlist;
    }


    /**
     * Notifies observers that the group profile form is being
     * populated.
     * 
     * @param sessionProperties The session properties.
     * @param groupProfileForm The group profile form. Listeners
     *        will add objects to the form.
     */
    public void notifyGroupProfilePopulateForm(SessionProperties sessionProperties, GroupProfileForm groupProfileForm) {
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            // Observers fill the form in registration order, so later observers can see what
            // earlier ones added.
            observer.notifyGroupProfilePopulateForm(sessionProperties, groupProfileForm);
        }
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
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            // The first exception stops the loop. Earlier observers have already applied their
            // save, and later ones are not called.
            observer.notifyGroupProfileSave(sessionProperties, groupProfileForm);
        }        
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
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            // The first exception stops the loop and reaches the caller. Earlier observers have
            // already handled the delete, and later ones are never notified.
            observer.notifyGroupDelete(session, sessionProperties, delGroupId);
        }        
    }


    /**
     * Checks for all the observers if a programmatically created
     * group can be added.
     * 
     * @param request The HTTP request object.
     * @param groupProfileForm The group profile form.
     * 
     * @return If true, the group can be added, else it cannot be
     *         added.
     */    
    public boolean checkGroupAdd(HttpServletRequest request, GroupProfileForm groupProfileForm)
    {
        // Do a global AND iterate over all the observers...
        boolean canBeAdded = true;
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            // Once an observer returns false, the && short-circuits and the remaining observers
            // are not asked. With no observers the answer is true.
            canBeAdded = canBeAdded && observer.checkGroupAdd(request, groupProfileForm);
        }
        return canBeAdded;
    }

				
    /**
     * Notifies observers that group is being added.
     *  
     * @param request The HTTP request object.
     * @param groupProfileForm The group profile form.
	 * @throws AVMException If there was an error trying to add the
     * group.
     */
    public void notifyGroupAdd(HttpServletRequest request, GroupProfileForm groupProfileForm) throws AVMException 
    {
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            // The first exception stops the loop, so observers after the failing one see no add.
            observer.notifyGroupAdd(request, groupProfileForm);
        }
    }    

				
    /**
     * Returns the script content pages from all the observers for
     * the group add form.
     *  
     * @param sessionProperties The session properties.
	 * @return Array of script content pages of the observers,
     * possibly empty.
     */
    public ArrayList getGroupAddScriptContentPages(SessionProperties sessionProperties)
    {
        ArrayList scriptPageList = new ArrayList();
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            String scriptPage = observer.getGroupAddScriptContentPage(sessionProperties);
            // Null pages are skipped, so the result may be empty but never holds null.
            if (scriptPage != null) {
                scriptPageList.add(scriptPage);
            }
        }
        return scriptPageList;
    }    
				
    /**
     * Returns the content pages from all the observers for
     * the group add form.
     *  
     * @param sessionProperties The session properties.
	 * @return Array of the content pages of the observers,
     * possibly empty.
     */
    public ArrayList getGroupAddContentPages(SessionProperties sessionProperties)
    {
        ArrayList pageList = new ArrayList();
        for (int i=0; i < observers.size(); i++) {
            GroupOperationsObserver observer = (GroupOperationsObserver)observers.get(i);
            String scriptPage = observer.getGroupAddContentPage(sessionProperties);
            // Null pages are skipped here too; the list holds one entry at most per observer.
            if (scriptPage != null) {
                pageList.add(scriptPage);
            }
        }
        return pageList;
    }    
    
}
