/*
 * Handles the main restriction tables screen as a Struts action. After an authorization check it
 * picks an operation from the form's submit type: delete the selected table, save its digit limits
 * and call patterns, or reload the form from the backend; every path forwards to "Config".
 * populateForm reads table names, limits and dial strings through RestrictionTable into the shared
 * RestrictionTablesForm, and wraps each dial string in a CallPatternBean with a Yes/No label.
 * performSave compares each value with the old copy kept in the form, so only changed settings
 * reach the backend, and gathers any errors into one feedback string set on the request.
 */
package com.cisco.aesop.gui.restrictiontables.framework;

import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.DialString;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.gui.restrictiontables.CallPatternBean;
import com.cisco.aesop.gui.restrictiontables.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class ConfigAction extends Action 
{
    /**
     * Prefix for every audit entry written by this action; delete and save append the operation
     * and the table name.
     */
    private static String PAGE = "System > Restriction Tables";

    /**
     * Entry point for each request. Submit types other than DELETE, SAVE and RECONFIGURE,
     * including the empty default, change nothing and just redisplay the current form contents.
     */
    public ActionForward perform (ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
             throws java.io.IOException, javax.servlet.ServletException
    {
        // The framework's per-user SessionProperties, read from the session under its class name;
        // its AAA interface drives both the authorization check and the audit entries.
        SessionProperties sp =
            (SessionProperties) req.getSession().getAttribute(
            "com.cisco.aesop.gui.subsystem.SessionProperties");
        RestrictionTablesForm restrictiontablesForm = (RestrictionTablesForm) form;
        String submitType = restrictiontablesForm.getSubmitType(); 

        /* Reject unauthorized users */
        if (!sp.getCueAAAInterface().isAuthorized("restriction.tables"))
        {
            // Returning null after sendError tells Struts the response is already complete, so no
            // forward is processed.
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
      
        Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                      "perform: submitType: " + submitType);

        /* Clear the submit type so the page is simply displayed by default. */
        restrictiontablesForm.setSubmitType("");

        // Delete is followed by populateForm so the table list drops the removed name; because
        // that name is gone, the first remaining table becomes selected.
        if ("DELETE".equals(submitType)) {
            performDelete(restrictiontablesForm, sp, req);
            populateForm(restrictiontablesForm, sp);
        } else if ("SAVE".equals(submitType)) {
            // Save does not repopulate: the form keeps the submitted values, and performSave
            // updates the old min/max copies only where the backend accepted them.
            performSave(restrictiontablesForm, sp, req);
        } else if ("RECONFIGURE".equals(submitType)) {
            populateForm(restrictiontablesForm, sp);
        }

        return (mapping.findForward("Config"));
    }


    /**
     * Loads the form from the backend for the selected table name. If that name is no longer among
     * the existing tables, the first table is selected instead; with no tables at all, the name
     * stays as submitted. Config errors are only traced, so the page still renders with whatever
     * was filled in before the failure.
     */
    private void populateForm(RestrictionTablesForm restrictiontablesForm, SessionProperties sp) {

        MessageResources messages = getResources();
        boolean found = false;

        /* Setup the audit info */
        String name = restrictiontablesForm.getRestrictionTableName();
        // Each reload is audited as a view of the page before any backend read, so it is recorded
        // even if the read then fails.
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);

        try {

            /* Always reload table names because they could have changed */
            String[] tableNames = RestrictionTable.getAllRestrictionTableNames();
            restrictiontablesForm.setTableNames(tableNames);

            /* Check if the current selected name is still valid */
            for (int i = 0; i < tableNames.length; i++) {
                if (tableNames[i].equals(restrictiontablesForm.getRestrictionTableName())) {
                    found = true;
                    break;
                }
            }

            /* If the selected name is not there anymore, select the first element */
            if (!found && restrictiontablesForm.getTableCount() > 0) {
                // Example: if the form held "tbl2" and the backend now returns {"tbl1","tbl3"},
                // the name becomes "tbl1" and that table's settings are loaded below.
                // getTableCount uses the names just stored, so this step is skipped when there are
                // no tables.
                name = tableNames[0];
                restrictiontablesForm.setRestrictionTableName(name);
            }

            /* if no name, nothing was added yet */
            
            if (name != null) {

                /* Fill form with min and max digits */
                restrictiontablesForm.setMinDigit(RestrictionTable.getMinDigits(name));
                restrictiontablesForm.setMaxDigit(RestrictionTable.getMaxDigits(name));
                // The old copies record what the backend holds, so performSave can send only the
                // limits the user changed.
                restrictiontablesForm.setOldMinDigit(restrictiontablesForm.getMinDigit());
                restrictiontablesForm.setOldMaxDigit(restrictiontablesForm.getMaxDigit());

                /* Fill form with call pattern list */
                restrictiontablesForm.setCallPatternBeans(RestrictionTable.getDialStrings(name));

                /* Need to translate allowed to LBL_YES or LBL_NO */
                for (int i = 0; i < restrictiontablesForm.getCallPatternBeans().size(); i++) {
                    // Each backend entry is treated as a DialString and replaced in place by a
                    // CallPatternBean, so the list the page shows holds beans with a display
                    // label; the list object itself is the one returned by getDialStrings.
                    CallPatternBean incoming = new CallPatternBean(
                        (DialString)restrictiontablesForm.getCallPatternBeans().get(i));

                    if (incoming.getAllowed()) {
                        // The label is the message-resource text for LBL_YES or LBL_NO, not the
                        // backend boolean.
                        incoming.setAllowedDisplay(messages.getMessage("LBL_YES"));
                    }
                    else {
                        incoming.setAllowedDisplay(messages.getMessage("LBL_NO"));
                    }

                    restrictiontablesForm.getCallPatternBeans().set(i, incoming);
                }

                // Resets the submitted pattern and allowed lists. Splitting an empty string yields
                // one empty element, so each list holds a single "" afterwards.
                restrictiontablesForm.setFinalCallPatterns("");
                restrictiontablesForm.setFinalAllowed("");

            }

        } catch (ConfigManagerException cme) {
            // Failures are only traced; no feedback is set, so the user sees the page with no
            // error message.
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "populateForm: ConfigManagerException: " + cme.getMessage());
        } catch (BadSyntaxException bse) {
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "populateForm: BadSyntaxException: " + bse.getMessage());
        }
    }

    /**
     * Deletes a Restriction Table
     */
    private void performDelete(RestrictionTablesForm restrictiontablesForm, SessionProperties sp,
        HttpServletRequest req) {

        try {
            // On success the deletion is audited; on failure the audit records the failure and the
            // backend message is shown to the user as feedback.
            RestrictionTable.deleteRestrictionTable(restrictiontablesForm.getRestrictionTableName());

            GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Delete: " +
                restrictiontablesForm.getRestrictionTableName());
        } catch (ConfigManagerException cme) {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Delete: " +
                restrictiontablesForm.getRestrictionTableName(), cme.getMessage());
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                              "performDelete: Error: " + cme.getMessage());
            req.setAttribute("feedback", "Error: " + cme.getMessage());
        }
        return;
    }

    /**
     * Saves min digits, max digits and the call pattern list in three separate try blocks, so a
     * failure in one does not stop the others. Each failure appends a message to feedback, and the
     * success message appears only when none occurred.
     */
    private void performSave(RestrictionTablesForm restrictiontablesForm, SessionProperties sp,
        HttpServletRequest req) {
        MessageResources messages = getResources();
        String name = restrictiontablesForm.getRestrictionTableName();
        String feedback = "";

        /* Save minDigit (only if the current value is different from the old value) */
        try {
            // Only a changed value is sent. The old copy advances only after a successful set, so
            // a rejected value differs again and is resent on the next save.
            if (restrictiontablesForm.getMinDigit() != restrictiontablesForm.getOldMinDigit()) {
                RestrictionTable.setMinDigits(name, restrictiontablesForm.getMinDigit());

                GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save: " +
                    restrictiontablesForm.getRestrictionTableName() + ": minDigit: " +
                    restrictiontablesForm.getMinDigit());
                restrictiontablesForm.setOldMinDigit(restrictiontablesForm.getMinDigit());
            }
        } catch (ConfigManagerException cme) {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save: " +
                restrictiontablesForm.getRestrictionTableName(), cme.getMessage());
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "performSave: setMinDigits Error: " + cme.getMessage());

            // Backend codes 1, 4 and 7 map to localized messages; any other code shows the raw
            // exception text. The appended ".\\n" is a literal backslash followed by n, not a
            // newline.
            int error_code = cme.getErrCode();
            if (error_code == 1) {
                /* "INTERNAL ERROR" */
                feedback += messages.getMessage("error.restriction.table.min.digits.allowed.internal.error") + ".\\n";
            }
            else if (error_code == 4) {
                /* "VALUE OUT OF RANGE" */
                feedback += messages.getMessage("error.restriction.table.min.digits.allowed.value.out.of.range") + ".\\n";
            }
            else if (error_code == 7) {
                /* "MIN > MAX" */
                feedback += messages.getMessage("error.restriction.table.min.digits.allowed.min.greater.than.max") + ".\\n";
            }
            else {
                feedback += "Error: " + cme.getMessage();
            }
        }

        /* Save maxDigit (only if the current value is different from the old value) */
        try {
            // Set after minDigit, with the same change test, audit and error-code mapping but with
            // max-digit message keys.
            if (restrictiontablesForm.getMaxDigit() != restrictiontablesForm.getOldMaxDigit()) {

                RestrictionTable.setMaxDigits(name, restrictiontablesForm.getMaxDigit());

                GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save: " +
                    restrictiontablesForm.getRestrictionTableName() + ": maxDigit: " +
                    restrictiontablesForm.getMaxDigit());
                restrictiontablesForm.setOldMaxDigit(restrictiontablesForm.getMaxDigit());
            }

        } catch (ConfigManagerException cme) {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save: " +
                restrictiontablesForm.getRestrictionTableName(), cme.getMessage());
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "performSave: setMaxDigits Error: " + cme.getMessage());

            int error_code = cme.getErrCode();
            if (error_code == 1) {
                /* "INTERNAL ERROR" */
                feedback += messages.getMessage("error.restriction.table.max.digits.allowed.internal.error") + ".\\n";
            }
            else if (error_code == 4) {
                /* "VALUE OUT OF RANGE" */
                feedback += messages.getMessage("error.restriction.table.max.digits.allowed.value.out.of.range") + ".\\n";
            }
            else if (error_code == 7) {
                /* "MIN > MAX" */
                feedback += messages.getMessage("error.restriction.table.max.digits.allowed.min.greater.than.max") + ".\\n";
            }
            else {
                feedback += "Error: " + cme.getMessage();
            }
        }

        /* Save dialstrings[] (only if the current value was changed) */
        try {
            // reset() clears patternsChanged before each request's parameters are applied, so the
            // list is rewritten only when the submitted request sets it to true.
            if (restrictiontablesForm.getPatternsChanged()) {

                /* Rebuild the call pattern list from the submitted values */
                ArrayList callPatternsArrayList = restrictiontablesForm.getCallPatternBeans();
                ArrayList finalCallPatternsArrayList =
                    restrictiontablesForm.getFinalCallPatternsArrayList();
                ArrayList finalAllowedArrayList = restrictiontablesForm.getFinalAllowedArrayList();
        
                callPatternsArrayList.clear();
                // Loops over the pattern list's size and indexes the allowed list with the same i,
                // so both submitted strings must carry the same number of entries. Example:
                // "911:1800" with "No:Yes" gives (1, not allowed, "911") and (2, allowed, "1800").
                for (int i = 0; i < finalCallPatternsArrayList.size(); i++) {
                    // The String constructor treats only the exact text "Yes" as allowed; any
                    // other entry, including an empty one, becomes not allowed. It may throw
                    // BadSyntaxException or ConfigManagerException, which are caught below.
                    CallPatternBean element = new CallPatternBean(i + 1,
                        ((String)finalAllowedArrayList.get(i)),
                        ((String)finalCallPatternsArrayList.get(i)));

                    if (element.getAllowed()) {
                        element.setAllowedDisplay(messages.getMessage("LBL_YES"));
                    }
                    else {
                        element.setAllowedDisplay(messages.getMessage("LBL_NO"));
                    }

                    // The rebuilt beans go into the list the page displays, so the submitted
                    // patterns are shown back even if the backend save then fails.
                    callPatternsArrayList.add(element);

                    // Each pattern is audited while it is built, before setDialStrings runs, so
                    // audit entries exist even when the backend rejects the list.
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save: " +
                        restrictiontablesForm.getRestrictionTableName() + ": Dial String: " +
                        ((String)finalCallPatternsArrayList.get(i)) + ": Allowed: " +
                        ((String)finalAllowedArrayList.get(i)));
                }

                /* Store to backend */
                RestrictionTable.setDialStrings(name, callPatternsArrayList);
            }

        } catch (BadSyntaxException bse) {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save: " +
                restrictiontablesForm.getRestrictionTableName(), bse.getMessage());
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "performSave: BadSyntaxException: " + bse.getMessage());

            // Syntax error code 1 gets a localized message; any other code shows the raw exception
            // text.
            int error_code = bse.getErrorCode();
            if (error_code == 1) {
                /* "Invalid Call Pattern Syntax" */
                feedback += messages.getMessage("error.restriction.table.call.pattern.invalid.syntax") + ".\\n";
            }
            else {
                feedback += "Error: " + bse.getMessage();
            }
        }
        catch (ConfigManagerException cme) {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save: " +
                restrictiontablesForm.getRestrictionTableName(), cme.getMessage());
            Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "performSave: ConfigManagerException: " + cme.getMessage());

            int error_code = cme.getErrCode();
            // Code 5 maps to the cannot-delete message and code 1 to the internal-error message;
            // other codes show the raw text.
            if (error_code == 5) {
                /* "CALL PATTERN CAN NOT DELETE" */
                feedback += messages.getMessage("error.restriction.table.call.pattern.can.not.delete") + ".\\n";
            }
            else if (error_code == 1) {
                /* "INTERNAL ERROR" */
                feedback += messages.getMessage("error.restriction.table.call.pattern.internal.error") + ".\\n";
            }
            else {
                feedback += "Error: " + cme.getMessage();
            }
        }

        /* Lastly, show feedback to user */
        if (feedback.length() != 0) {
            // Any recorded error replaces the success message, even when other parts of the save
            // succeeded.
            req.setAttribute("feedback", feedback);
        }
        else {
            req.setAttribute("feedback", messages.getMessage("operation.save.success"));
        }

        return;
    }
}
