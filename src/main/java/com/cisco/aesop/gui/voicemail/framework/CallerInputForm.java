package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowMailbox;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * ActionForm to hold information on the caller input list page
 */
public class CallerInputForm extends ObjectListForm {

    //Class declarations
    private String id;
    private ArrayList editTabList;
    private ArrayList actionsDisplay;
    private AVMMailbox editMailbox;
    private String mailboxId;
    /**
     * Set by populateForm and read back by performSave. The rows in selectedRows hold values taken
     * from this object.
     */
    private CallerCallflowMailbox callerCallflowMailbox;

    /**
     * Resets the form state.  Does currently nothing in this form.
     * 
     * @param mapping Used for struts magic.
     * @param request Used for struts magic. 
     */
    public void reset(ActionMapping mapping,
                      HttpServletRequest request)
    {
        /*
         * Variables are reset when the button is hit, so nothing needs to be
         * done here.
         */
        super.reset(mapping, request);
    }

    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the editTabList
     */
    public ArrayList getEditTabList() {
        return editTabList;
    }

    /**
     * @param editTabList the editTabList to set
     */
    public void setEditTabList(ArrayList editTabList) {
        this.editTabList = editTabList;
    }

    /**
     * @return the actionsDisplay
     */
    public ArrayList getActionsDisplay() {
        return actionsDisplay;
    }

    /**
     * @param actionsDisplay the actionsDisplay to set
     */
    public void setActionsDisplay(ArrayList actionsDisplay) {
        this.actionsDisplay = actionsDisplay;
    }

    /**
     * @return the editMailbox
     */
    public AVMMailbox getEditMailbox() {
        return editMailbox;
    }

    /**
     * @param editMailbox the editMailbox to set
     */
    public void setEditMailbox(AVMMailbox editMailbox) {
        this.editMailbox = editMailbox;
    }

    /**
     * @return the mailboxId
     */
    public String getMailboxId() {
        return mailboxId;
    }

    /**
     * @param mailboxId the mailboxId to set
     */
    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    /**
     * @return the callerCallflowMailbox
     */
    public CallerCallflowMailbox getCallerCallflowMailbox() {
        return callerCallflowMailbox;
    }

    /**
     * @param callerCallflowMailbox the callerCallflowMailbox to set
     */
    public void setCallerCallflowMailbox(
            CallerCallflowMailbox callerCallflowMailbox) {
        this.callerCallflowMailbox = callerCallflowMailbox;
    }
}
