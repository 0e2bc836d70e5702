/*
 * Handles submits on the business hours page. One perform call reads and clears the form's submit
 * type and checks the system.calendar permission. It then reloads the form, switches the selected
 * schedule, deletes it, or saves its hours through AELocalBHandHSManipulator. Each change is
 * written to the audit log as success or failure, and errors reach the page as a feedback request
 * attribute. populateForm reloads the schedule list and settles which schedule to show. The
 * seven-entry CUE_DEFAULT_SCHEDULE_HOURS array, one string per day slot of BusinessHoursForm,
 * gives BusinessHoursAddAction the hours for a new schedule unless it copies an existing one.
 */
package com.cisco.aesop.gui.workflow.bhours;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AELocalBHandHSManipulator;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class BusinessHoursAction extends Action {
    /**
     * Prefix for every audit entry; deleting a schedule named weekday is logged as System >
     * Business Hours: Delete: weekday.
     */
    private static String PAGE = "System > Business Hours";
    /*
     * This action requests handling of the following submits:
     * SELECT<name>: A SA has selected a schedule from the schedules collection where
     *            <name> is the name of the selected schedule
     * DELETE   : Delete an existing schedule
     * SAVE     : Save any changes made to a profile
     * RECONFIGURE: A GET request. Just display the page and populate the form with data
     */
    public static final String[] CUE_DEFAULT_SCHEDULE_HOURS = {
                "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO", "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO",
                "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO", "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO",
                "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO", "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO",
                "OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO"};

    /**
     * Struts calls this with the form already filled from the request; every path except the
     * authorization failure ends by forwarding to businessHours.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        //Acquire required objects
        HttpSession session = request.getSession();
        // The session must already hold SessionProperties under its class name; its AAA interface
        // serves both the permission check and every audit entry.
        SessionProperties sessionProperties = (SessionProperties) session
                    .getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources resources = this.getResources();

        //Decode the form
        BusinessHoursForm bhForm = (BusinessHoursForm) form;
        String submitType = bhForm.getSubmitType();
        // After the reset the form is rendered with an empty submit type, which matches none of
        // the branches below if it is posted back unchanged.
        bhForm.setSubmitType(""); // Reset submit type now that we've looked at it

        //Check for authorization
        if (!sessionProperties.getCueAAAInterface().isAuthorized("system.calendar")) {
            // Returning null tells Struts the response is already complete, because sendError has
            // written it.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Only SELECT is matched by prefix; the other types need an exact match, and an unknown
        // type changes nothing before the forward.
        if ("RECONFIGURE".equals(submitType)) {
            // A GET request. Initialize the form
            this.populateForm(bhForm, sessionProperties);
        } else if (submitType.startsWith("SELECT")) {
            // Change in selected schedule
            bhForm.setSelectedSchedule(submitType.substring(6));
            // The name is what substring(6) leaves after the six letters of SELECT, so
            // SELECTweekday selects weekday; populateForm then loads its hours, or falls back to
            // the first schedule if that name is not found.
            this.populateForm(bhForm,sessionProperties);
        } else if ("DELETE".equals(submitType)) {
            // Delete current schedule
            try {
                // The audit line runs only when the delete returns normally; an exception jumps to
                // the catch, which logs the failure instead.
                AELocalBHandHSManipulator.deleteBusinessHourSchedule(bhForm.getSelectedSchedule());
                GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(),PAGE + ": Delete: " + bhForm.getSelectedSchedule());
            } //try
            catch (AVMException e) {
                GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(),PAGE + ": Delete: " + bhForm.getSelectedSchedule(), e.getMessage());
                request.setAttribute("feedback", e.getMessage());
            } //catch

            // Runs after success and failure alike; once isExists no longer finds the deleted
            // name, populateForm moves the selection to the first listed schedule.
            this.populateForm(bhForm, sessionProperties);
        } else if ("SAVE".equals(submitType)) {
            // Save the schedule
            try {
                // Saves the array filled from the per-day fields. Unlike the other branches, SAVE
                // does not reload the form, so the page shows the hours as submitted rather than a
                // fresh read.
                AELocalBHandHSManipulator.saveBusinessHours(bhForm.getSelectedSchedule(), bhForm.getSelectedScheduleBusinessHours());
                // The audit text lists all seven day strings through Arrays.toString.
                GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(),PAGE + ": Save: " + bhForm.getSelectedSchedule() + ": Slots: " + Arrays.toString(bhForm.getSelectedScheduleBusinessHours()));
                // Success feedback comes from the message resources, while failure feedback below
                // is the raw exception message.
                request.setAttribute("feedback", resources.getMessage("operation.save.success"));
            } //try
            catch (AVMException e) {
                GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(),PAGE + ": Save: " + bhForm.getSelectedSchedule() + ": Slots: " +  Arrays.toString(bhForm.getSelectedScheduleBusinessHours()), e.getMessage());
                request.setAttribute("feedback", e.getMessage());
            } //catch
        } //else if

        return mapping.findForward("businessHours");
    } //perform

    // Initialize the form's properties
    private void populateForm(BusinessHoursForm form, SessionProperties properties) {
        // Stays empty when there are no schedules, so the form then shows an empty selection and
        // keeps whatever hours array it already had.
        String schedToPick = "";

        try {
            // If this read throws, the catch only traces the error and the form keeps its previous
            // list, selection and hours.
            ArrayList schedules = AELocalBHandHSManipulator.getBusinessHourSchedules();
            form.setBusinessSchedules(schedules);
            // The audit entry and the trace record the selection as requested, before it is
            // checked against the stored schedules.
            GUIAccounting.auditExec(properties.getCueAAAInterface(), PAGE + ": Schedule: " + form.getSelectedSchedule());
            Trace.log_str(Trace.businessHours_ref, 2, 6, "Selected schedule "
                                        + form.getSelectedSchedule());

            String selSched = form.getSelectedSchedule();

            // A null selection picks the first schedule, a name that still exists is kept, and any
            // other name falls back to the first; with the list [default, weekday] and the
            // selection holiday, default is shown.
            if (schedules.size() != 0) {
                if (selSched == null)
                    schedToPick = (String) schedules.get(0);
                else if (AELocalBHandHSManipulator.isExists(selSched) == true)
                    schedToPick = selSched;
                else
                    schedToPick = (String) schedules.get(0);

                form.setSelectedScheduleBusinessHours(AELocalBHandHSManipulator.getBusinessHours(schedToPick));
            } //if
            // Written back even when it is the empty string from the no-schedules case.
            form.setSelectedSchedule(schedToPick);
        } //try
        catch (AVMException e) {
            // Errors are only traced; no feedback attribute is set on this path, so the page shows
            // no message for them.
            Trace.log_str(Trace.businessHours_ref, 2, 6, "Error populating list form "
                                        + e.getMessage());
        } //catch
    } //populateForm
} //BusinessHoursAction
