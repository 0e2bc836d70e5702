/*
 * Handles each request of the supervisor edit page. It checks the supervisor authorization,
 * dispatches on the form's submit type, and forwards to the view named by the form's page type, PR
 * or AR. Add and remove requests change supervisor relationships through AesopSupervisorHelper,
 * audit each attempt and put user-facing error text in the request attribute feedback. They then
 * reload the form so both report lists match the store. Tab requests only switch the page type and
 * rely on lists loaded by an earlier RECONFIGURE, add or remove.
 */
package com.cisco.aesop.gui.supervisor.framework;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.supervisor.AesopEmployee;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.supervisor.SupervisorSubsystem;
import com.cisco.aesop.gui.supervisor.Trace;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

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
 * Action for the Edit Supervisor page
 * 
 */
public class EditAction extends Action
{
    /**
     * Prefix for audit records: each audit text starts with this page path, followed by the
     * operation.
     */
    private static String PAGE = "Configure > Supervisors > Edit";

    public EditAction()
    {
    }

    /**
     * Returns null after sending 401 when the user lacks the supervisor operation, so no forward
     * happens. Otherwise the forward name comes from editPageType, so a submit type matching no
     * branch re-shows whichever tab the form last held.
     */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest req,
                                 HttpServletResponse res)
        throws IOException, ServletException
    {
        HttpSession session = req.getSession();
        SupervisorForm fm = (SupervisorForm) form;

        // Session properties are stored under the full class name of SessionProperties.
        SessionProperties sp = (SessionProperties) session
            .getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        String submit = fm.getSubmitType();

        Trace.log("Edit Supervisor: " + submit);

        /* Ensure authorized to use this page */
        if (!sp.getCueAAAInterface().isAuthorized(SupervisorSubsystem.OPERATION_SUPERVISOR))
        {
            res.sendError(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED,
                "Not Authorized");
            return null;
        }

        // reset submit type so that no submit action remains
        fm.setSubmitType("");

        // Each comparison puts the constant first, so a null submit type falls through every
        // branch to the forward. After an add or remove the lists are reloaded from the store
        // rather than kept as edited, and the page stays on the tab that was changed.
        if ("ADDPR".equals(submit))
        {
            performAddEmployees(fm, sp, req, true);
            doFormInitialization(fm, req, "PR");
        }
        else if ("REMOVEPR".equals(submit))
        {
            // The PR list held by the form supplies the employees that are matched against the
            // checked ids.
            performRemoveEmployees(fm, sp, req, fm.getEditSelectedRowsPR());
            doFormInitialization(fm, req, "PR");
        }
        else if ("ADDAR".equals(submit))
        {
            performAddEmployees(fm, sp, req, false);
            doFormInitialization(fm, req, "AR");
        }
        else if ("REMOVEAR".equals(submit))
        {
            performRemoveEmployees(fm, sp, req, fm.getEditSelectedRowsAR());
            doFormInitialization(fm, req, "AR");
        }
        else if ("TABPRIMARY".equals(submit))
        {
            // Only the page type changes; the lists and heading already in the form are shown as
            // they are.
            fm.setEditPageType("PR");
        }
        else if ("TABALTERNATE".equals(submit))
        {
            fm.setEditPageType("AR");
        }
        else if ("RECONFIGURE".equals(submit))
        {
            // Entering from the list page audits the visit with the edited user's name and opens
            // on the primary tab.
            GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + ": Edit: "
                + fm.getEditUsername());
            doFormInitialization(fm, req, "PR");
        }

        return mapping.findForward(fm.getEditPageType());
    }

    // *****************************************************************************************
    /* Helpers */

    private void doFormInitialization(SupervisorForm fm,
                                      HttpServletRequest request,
                                      String screen)
    {
        // Rebuilds the edit page state: display name, the two tab buttons, both report lists and
        // the heading, then selects the given screen. Each lookup failure is only traced and
        // leaves its default, an empty display name or an empty list, so the page still renders.
        MessageResources resources = getResources();
        ArrayList primaryList = new ArrayList();
        ArrayList alternateList = new ArrayList();
        TabButton tabPrimary;
        TabButton tabAlternate;
        String dname = "";

        Trace.log("Initializing Form");

        try
        {
            // Reads the displayName field of the Name attribute under the user's sysdb node, e.g.
            // /sw/local/users/jdoe when editUsername is jdoe.
            dname = CommonSysdbOperations.loadStringAttr(
                "/sw/local/users/" + fm.getEditUsername(),
                "Name", "displayName");
        }
        catch (sysdbException e)
        {
            Trace.log("sysdbException: " + e.getMessage());
        }

        ArrayList tabList = new ArrayList();
        // Each tab posts back to this action with a submit type that perform handles by switching
        // editPageType only.
        tabPrimary = new TabButton("supervisor.reports.pri", "/supervisor/Edit.do?submitType=TABPRIMARY");
        tabList.add(tabPrimary);

        tabAlternate = new TabButton("supervisor.reports.alt", "/supervisor/Edit.do?submitType=TABALTERNATE");
        tabList.add(tabAlternate);

        // relationship type 1: primary reports
        try
        {
            primaryList = AesopSupervisorHelper.getDirectEmployees(
                fm.getEditUsername(), 1);
        }
        catch (AesopEntityException aee)
        {
            Trace.log("AesopEntityException: " + aee.getMessage());
        }
        catch (AesopSupervisorException ase)
        {
            Trace.log("AesopSupervisorException: " + ase.getMessage());
        }

        // relationship type 2: alternate reports
        try
        {
            alternateList = AesopSupervisorHelper.getDirectEmployees(
                fm.getEditUsername(), 2);
        }
        catch (AesopEntityException aee)
        {
            Trace.log("AesopEntityException: " + aee.getMessage());
        }
        catch (AesopSupervisorException ase)
        {
            Trace.log("AesopSupervisorException: " + ase.getMessage());
        }

        // The inner message fills the name pattern with the display name and username, and its
        // result becomes the argument of the heading pattern.
        fm.setEditHeading(resources.getMessage("supervisor.edit.heading",
            resources.getMessage("supervisor.edit.name", dname, fm.getEditUsername())));
        fm.setEditTabList(tabList);
        fm.setEditPageType(screen);
        fm.setEditSelectedRowsPR(primaryList);
        fm.setEditSelectedRowsAR(alternateList);

    }

    /**
     * Add the specified employees to the appropriate screen
     */
    private void performAddEmployees(SupervisorForm fm,
                                     SessionProperties sp,
                                     HttpServletRequest request,
                                     boolean isPrimary)
    {
        // Makes the edited user a supervisor of every id in editAddEmployees, a string of ids
        // separated by '#'. For example, "e1#e2" gives one helper call for e1 and one for e2. A
        // primary add sets the employee's primary supervisor; an alternate add adds to the
        // alternates. Each id is handled on its own, so one failure does not stop the rest.
        MessageResources resources = getResources();

        StringTokenizer parser = new StringTokenizer(fm
            .getEditAddEmployees(), "#");
        String supervisor = fm.getEditUsername();
        String token = "";

        String errors = "";

        // Errors build up across ids and are stored as feedback once at the end, replacing any
        // earlier value; if every id succeeds the attribute is left untouched.
        while (parser.hasMoreTokens())
        {
            token = parser.nextToken();

            if (token.length() > 0)
            {
                String operation = "Adding " + supervisor + " as "
                    + (isPrimary ? "primary" : "alternate") + " supervisor of "
                    + token;

                Trace.log(operation);

                try
                {
                    if (isPrimary)
                        AesopSupervisorHelper.setPrimarySupervisor(supervisor,
                            token);
                    else
                        AesopSupervisorHelper.addAlternateSupervisor(
                            supervisor, token);

                    // The success audit is written only after the helper call returned without an
                    // exception.
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": " + operation);
                }
                catch (AesopSupervisorException ase)
                {
                    Trace.log("AesopSupervisorException: " + ase.getMessage());
                    // Known error codes choose a localized message. Codes 5 and 6 share one
                    // message with the employee and supervisor arguments swapped, and any other
                    // code falls back to the exception text. Each message ends with a backslash
                    // followed by n, two characters rather than a newline.
                    GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE
                        + ": " + operation, ase.getMessage());

                    /* map known error codes to user messages */
                    if (ase.getErrorCode() == 5)
                        errors += resources.getMessage("supervisor.err.1", token, supervisor) + "\\n";

                    else if (ase.getErrorCode() == 6)
                        errors += resources.getMessage("supervisor.err.1", supervisor, token) + "\\n";

                    else if (ase.getErrorCode() == 7)
                        errors += resources.getMessage("supervisor.err.2", token) + "\\n";

                    else if (ase.getErrorCode() == 2)
                        errors += resources.getMessage("supervisor.err.3", supervisor) + "\\n";

                    else if (ase.getErrorCode() == 8)
                        errors += resources.getMessage("supervisor.err.4", token) + "\\n";

                    else
                        errors += ase.getMessage() + "\\n";
                }
            }
        }

        /* put the error message in */
        if (errors.length() > 0)
            request.setAttribute("feedback", errors);
    }

    /**
     *  Remove the specified employees from the specified screen
     */
    private void performRemoveEmployees(SupervisorForm fm,
                                        SessionProperties sp,
                                        HttpServletRequest request,
                                        ArrayList selectedRows)
    {
        // Checked ids come from getRowsCheck, inherited from the list form base, and go into a set
        // so each row lookup is a single contains call.
        String rows[] = fm.getRowsCheck();
        HashSet toRemove = new HashSet();
        String supervisor = fm.getEditUsername();
        Trace.log("Undesignate supervisors");

        // put xrefs into a set
        for (int i = 0; i < rows.length; i++)
            toRemove.add(rows[i]);

        // check all rows
        for (int i = 0; i < selectedRows.size(); i++)
        {
            // Rows hold AesopEmployee objects; a row is acted on when its id is among the checked
            // ids.
            AesopEmployee emp = (AesopEmployee) selectedRows.get(i);

            if (toRemove.contains(emp.getId()))
            {
                // remove
                try
                {
                    Trace.log("Removing " + supervisor + " as primary "
                        + "supervisor of " + emp.getId());
                    AesopSupervisorHelper.removeSupervisor(supervisor, emp
                        .getId());
                    // Removing at i and stepping i back keeps the next row from being skipped.
                    // With rows a, b, c and b removed at index 1, i drops to 0, the loop raises it
                    // to 1, and c, now at index 1, is checked. A row leaves the list only after
                    // the helper call succeeds.
                    selectedRows.remove(i--);
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE
                        + ": Removing " + supervisor + " as primary "
                        + "supervisor of " + emp.getId());
                }
                catch (AesopSupervisorException ase)
                {
                    // A failed removal is logged, audited as failed and reported as feedback.
                    Trace.log("AesopSupervisorException: " + emp.getId() + " "
                        + ase.getMessage());
                    GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE
                        + ": Removing " + supervisor + " as primary "
                        + "supervisor of " + emp.getId(), ase.getMessage());
                    // Unlike an add, a failed removal appends its error to any feedback already
                    // present instead of replacing it.
                    String prev = (String) request.getAttribute("feedback");
                    request.setAttribute("feedback", (prev == null ? "" : prev)
                        + ase.getMessage() + "\\n");
                }
            }
        }
    }
}
