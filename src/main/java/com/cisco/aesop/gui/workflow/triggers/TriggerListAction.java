/*
 * Handles the trigger list page. After checking that the caller holds the system.numbers
 * permission, it either refreshes the list, or deletes the checked triggers and then refreshes.
 * The submit type drives the flow and is cleared on the form before branching, so the value does
 * not stay on the form after this request. A refresh fills the rows through doFormInitialization,
 * then setTriggerType writes display labels onto each row. Subclasses change the data source and
 * the delete type by overriding doFormInitialization and deleteTrigger. Any other submit type
 * forwards to the list page with the form unchanged.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * <p>
 * <b>Title: </b> TriggerListAction.java.
 * </p>
 * <p>
 * <b>Description: </b> The TriggerListAction class will process
 * users request when they wish to list or delete triggers in SA GUI.
 * </p>
 */
public class TriggerListAction extends Action
{
    /**
     * Page name used as the audit label and as the prefix of each delete audit message.
     */
    private static String PAGE = "show ccn trigger";

    /**
     * Processes the trigger list request.
     * 
     * @param 
     *      mapping 
     * @param 
     *      form 
     * @param 
     *      request 
     * @param 
     *      response 
     * @return ActionForward
     *      The action forward to process next. 
     */
    public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException
    {
        // Extract attributes we will need
        HttpSession session = request.getSession();
        // The cast assumes the mapping binds an ObjectListForm; any other form type throws
        // ClassCastException.
        ObjectListForm listForm = (ObjectListForm)form;

        // Read from the session under this key and dereferenced right away, so the session must
        // already hold it.
        SessionProperties properties = (SessionProperties) session.
                getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        String submitType = listForm.getSubmitType();
        // Authorization comes before any change to the form. An unauthorized caller gets HTTP 401
        // and a null forward, which tells Struts the response is already complete.
        if (!properties.getCueAAAInterface().isAuthorized("system.numbers")) {
            response.sendError( HttpServletResponse.SC_UNAUTHORIZED , "Not Authorized" );
            return null;
        }

        // Clear the submit type
        listForm.setSubmitType("");

        // Putting the constant first keeps a null submit type from throwing; null and unknown
        // values fall through to the plain forward.
        if ("RECONFIGURE".equals(submitType))
        {
            doFormInitialization(listForm, properties, request);
            setTriggerType(listForm);
        }
        else if ("DELETE".equals(submitType)) {
            // The delete runs before the refresh, so the reloaded rows omit removed triggers.
            // Delete errors go to the feedback attribute, and the list is still reloaded.
            performDelete(listForm,properties,request);
            doFormInitialization(listForm, properties, request);
            setTriggerType(listForm);
        }

        return mapping.findForward("triggerlist");
    }
    
    /**
     * Audits the view, loads call triggers into the rows and flags CCM mode to the page through
     * showtype. If the read fails, the error is logged and the rows keep what they held before.
     */
    protected void doFormInitialization(ObjectListForm form, SessionProperties props, HttpServletRequest request) {
        GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
        try {
            ArrayList rows = TriggerUtil.getCallTriggerConfigList();
            form.setSelectedRows(rows);
        }
        catch (AVMException e) {
            Trace.log_str(Trace.trig_ref, 2, 999, "TriggerList read error " + e.getMessage());
        }
        
        if(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM)
        {
            request.setAttribute("showtype", "true");
        }

    }
    
    
    /**
     * Labels each row in place. sip maps to CME, or to SRST in CCM mode; jtapi maps to CCM;
     * sip_jtapi maps to CCM, SRST; http and any other type keep their current label. An enabled
     * value of 0 shows the aa.no message, and any other value shows aa.yes. For example, a jtapi
     * row with enabled 1 shows CCM and the yes text.
     */
    private void setTriggerType(ObjectListForm form)
    {
        MessageResources resources =
            getResources();

        ArrayList rows = form.getSelectedRows();
        TriggerConfiguration trigger;
        for(int c = 0; c < rows.size(); c++)
        {
            trigger = (TriggerConfiguration) rows.get(c);
            if (trigger.getType().equals("sip")) {
                trigger.setTypeDisplay("CME");
                if(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM) {
                    trigger.setTypeDisplay("SRST");
                }
            } else if (trigger.getType().equals("jtapi")) {
                trigger.setTypeDisplay("CCM");
            } else if (trigger.getType().equals("sip_jtapi")) {
                trigger.setTypeDisplay("CCM, SRST");
            } else if (trigger.getType().equals("http")) {
                // no type display is set for HTTP triggers
            }
            if(trigger.getEnabled() == 0)
            {
                trigger.setEnabledDisplay(
                    resources.getMessage("aa.no"));
            }
            else
            {
                trigger.setEnabledDisplay(
                    resources.getMessage("aa.yes"));
            }
        }
    }
    
    /**
     * Delete selected entries
     *
     */
    public void performDelete(ObjectListForm form,SessionProperties props, HttpServletRequest request)
    {
        String temp;
        // The row count is taken once up front; getRowsCheck holds the names of the checked
        // triggers.
        int numRows = form.getRowsCheck().length;

        String errMessage = "";

        try
        {
            // Each trigger is deleted and then audited, one at a time. If a delete throws, the
            // loop stops: earlier deletions stay done, later ones are not attempted, and the
            // checked rows are not cleared.
            for(int rowIndex = 0; rowIndex < numRows; rowIndex++)
            {
                temp = form.getRowsCheck()[rowIndex];
                deleteTrigger(temp);
                GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Delete CCN Trigger: " + temp);
            }

            // Now remove all checked rows by overwriting entire array with
            // new one
            String[] rows = new String[0];
            // The checked set is replaced with an empty array only after every delete has
            // succeeded.
            form.setRowsCheck(rows);
        }
        catch (AVMException e)
        {
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        }
    }

    /**
     * The default delete targets the sip_jtapi type; subclasses override it to delete other
     * trigger types.
     */
    protected void deleteTrigger(String triggerName) throws AVMException {
        TriggerUtil.deleteTrigger(triggerName, "sip_jtapi");
    }


}
