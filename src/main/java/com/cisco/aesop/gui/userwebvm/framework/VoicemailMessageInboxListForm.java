package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.struts.action.ActionMapping;

/** A <strong>FormBean</strong> for holding general object information used in specialized page modes. */
public class VoicemailMessageInboxListForm extends ObjectListForm implements HttpSessionBindingListener {

      /**
     * The id of the mailbox owner.
     */
    private String id;
    
    /**
     * The list of edit toolbar items.
     */
    private ArrayList editTabList;
    
    /**
     * The state of broadcast messages.
     */
    private boolean isBroadcast;

    /**
     * The state of expired messages.
     */
    private boolean isExpired;

    /**
     * Determines if you have to deal with expired messages before moving forward.
     */
    private boolean mandateExpiry;

     /**
     * Reset all properties to their default values.
     *
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        // Only the superclass state is reset. id, editTabList and the three flags keep their
        // values across requests while the form stays in the session.
        super.reset(mapping, request);
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String str) {
        id = str;
    }
    
    public ArrayList getEditTabList() {
        return editTabList;
    }
    
    public void setEditTabList(ArrayList list) {
        editTabList = list;
    }

    public boolean getIsBroadcast() {
        return isBroadcast;
    }
    
    public void setIsBroadcast(boolean val) {
        isBroadcast = val;
    }

    public boolean getIsExpired() {
        return isExpired;
    }
    
    public void setIsExpired(boolean val) {
        isExpired = val;
    }
    
    public boolean getMandateExpiry() {
        return mandateExpiry;
    }
    
    public void setMandateExpiry(boolean val) {
        mandateExpiry = val;
    }

    /**
     * Nothing to do when this form is bound to a session.
     * @param event A <code>HttpSessionBindingEvent</code> describing the binding.
     */
    public void valueBound(HttpSessionBindingEvent event) {
    }
    
    /**
     * The form has been unbound from its session. This method will make sure
     * all user accounts in the tab list are logged out.
     * @param event A <code>HttpSessionBindingEvent</code> describing the unbinding.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        try {
            // editTabList is null until populateForm has run. The resulting exception is caught
            // below, and no mailbox is logged out.
            Iterator iter = editTabList.iterator();
            TabButton node = null;
            VMUser vmUser = null;
            Mailbox pMail = null;
            
            while (iter.hasNext()) {
                try {
                node = (TabButton) iter.next();
                
                // Each tab key is a user id, resolved with the same DN prefix the action uses.
                vmUser = VMUser.getUserByDN("/sw/local/users/" +
                                            node.getKey());
                // A user that is no longer found is skipped. An exception for one tab is printed
                // and the remaining tabs are still logged out.
                if(vmUser != null) {
                    vmUser.setAuthenticated();
                    pMail = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
                    pMail.logout();
                }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
}
