/*
 * Handles the supervisor list page. After the supervisor authorization check it dispatches on the
 * submit type to designate a new supervisor, remove designations from checked rows, or reload the
 * list, then forwards to jsp. The rows live in the form's selectedRows list: RECONFIGURE loads
 * them, and add and delete then change that list in place so the page shows the change without a
 * reload. Add outcomes are reported through the request attribute feedback, while failed deletions
 * are only traced.
 */
package com.cisco.aesop.gui.supervisor.framework;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.supervisor.AesopSupervisor;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.supervisor.SupervisorSubsystem;
import com.cisco.aesop.gui.supervisor.Trace;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Action for the Application Supervisor List page
 * 
 */
public class ListAction extends Action
{
    /**
     * Prefix for the audit texts written by this page.
     */
    private static String PAGE = "Configure > Supervisors";

    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest req,
                                 HttpServletResponse res)
        throws IOException, ServletException
    {
        SessionProperties sp = (SessionProperties) req.getSession()
            .getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        SupervisorForm fm = (SupervisorForm) form;
        String submit = fm.getSubmitType();

        Trace.log("ListAction: " + submit);

        /* Ensure authorized to use this page */
        if (!sp.getCueAAAInterface().isAuthorized(SupervisorSubsystem.OPERATION_SUPERVISOR))
        {
            res.sendError(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED,
                "Not Authorized");
            return null;
        }

        // reset submit type so that no submit action remains
        fm.setSubmitType("");

        // Any other submit type, including the cleared value, re-shows the rows the form already
        // holds.
        if (submit.equals("ADD"))
            performAdd(fm, sp, req);
        else if (submit.equals("DELETE"))
            performDelete(fm, sp);
        else if ("RECONFIGURE".equals(submit))
            doFormInitialization(sp, fm);

        return mapping.findForward("jsp");
    }

    // *****************************************************************************************
    /* Helpers */

    private void doFormInitialization(SessionProperties sp, SupervisorForm fm)
    {
        // Each load of the list is audited as a page visit, and the add field is cleared so the
        // page opens empty.
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
        fm.setAddUsername("");

        try
        {
            // On a helper failure the page shows an empty table rather than an error.
            fm.setSelectedRows(AesopSupervisorHelper.getAllDesignatedSupervisors());
        }
        catch (AesopSupervisorException ase)
        {
            // handle error or no rows
            fm.setSelectedRows(new ArrayList());

            Trace.log("AesopSupervisorException: " + ase.getMessage());
        }
    }

    /**
     * Designates addUsername as a supervisor unless it already is one; in that case only the
     * duplicate message is shown. On success the audit is written, the new supervisor's row is
     * appended to the form's rows and the add field is cleared. On failure the field keeps the
     * typed name.
     */
    private void performAdd(SupervisorForm fm,
                            SessionProperties sp,
                            HttpServletRequest request)
    {
        MessageResources resources = getResources();

        try
        {
            // check for dup add
            if (AesopSupervisorHelper.isDesignatedSupervisor(fm
                .getAddUsername()))
            {
                request.setAttribute("feedback", resources
                    .getMessage("supervisor.add.dup"));
                return;
            }

            // add supervisor
            AesopSupervisorHelper.setSupervisorDesignation(fm.getAddUsername(),
                true);
            GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": "
                + "Add: " + fm.getAddUsername());

            // add supervisor into selected rows
            fm.getSelectedRows().add(
                AesopSupervisorHelper.getSupervisorById(fm.getAddUsername()));
            fm.setAddUsername("");
        }
        catch (AesopEntityException aee)
        {
            Trace.log("AesopEntityException: " + aee.getMessage());
        }
        catch (AesopSupervisorException ase)
        {
            Trace.log("AesopSupervisorException: " + ase.getMessage());

            // Error code 8 maps to a localized message and any other code shows the exception
            // text; an AesopEntityException is only traced and gives no feedback.
            if (ase.getErrorCode() == 8)
                request.setAttribute("feedback", resources
                    .getMessage("supervisor.add.bad"));
            else
                request.setAttribute("feedback", ase.getMessage());
        }
    }

    /**
     * Removes the designation of each row whose id is among the checked ids; rows whose helper
     * call fails stay in the list.
     */
    private void performDelete(SupervisorForm fm, SessionProperties sp)
    {
        ArrayList rows = fm.getSelectedRows();
        String xref[] = fm.getRowsCheck();
        HashSet xrefset = new HashSet();

        Trace.log("Undesignate supervisors");

        // put xrefs into a set
        for (int i = 0; i < xref.length; i++)
            xrefset.add(xref[i]);

        // check all rows
        for (int i = 0; i < rows.size(); i++)
        {
            AesopSupervisor supervisor = (AesopSupervisor) rows.get(i);

            if (xrefset.contains(supervisor.getId()))
            {
                // remove supervisor designation
                String oper = "Undesignate supervisor: " + supervisor.getId();

                // The audit record is written before the helper call, so it exists for failed
                // attempts as well.
                GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": "
                    + oper);

                try
                {
                    AesopSupervisorHelper.setSupervisorDesignation(supervisor
                        .getId(), false);
                    // Stepping i back after a removal makes the loop check the following row,
                    // which has shifted into index i.
                    rows.remove(i--);
                }
                catch (AesopSupervisorException ase)
                {
                    Trace.log("AesopSupervisorException: " + supervisor.getId()
                        + " " + ase.getMessage());
                }
            }
        }
    }
}
