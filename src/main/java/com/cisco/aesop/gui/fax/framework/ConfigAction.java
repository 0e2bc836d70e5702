package com.cisco.aesop.gui.fax.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;
import com.cisco.aesop.configapi.FaxPrintNumber;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.gui.fax.FaxHelper;
import com.cisco.aesop.gui.fax.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;
import java.util.ArrayList;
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
 * ConfigAction adapted to Apache Struts Framework.
 * 
 * 
 */
public class ConfigAction extends Action {
    private static String PAGE = "System > Fax Settings";

    /**
     * Fax settings command.
     * 
     * <p>
     * Uses the hidden field <code>submitType</code> to select the operation:
     * <ul>
     * <li><code>SAVE</code> The settings are saved and the form is reloaded</li>
     * <li><code>RECONFIGURE</code> The form is loaded with the current settings</li>
     * </ul>
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws java.io.IOException, ServletException {
        HttpSession session = request.getSession();
        FaxForm ff = (FaxForm) form;
        SessionProperties sessionProps = (SessionProperties) session
                .getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        // Pull out some parameters that we'll need; note that the form
        // will have autopropagated ALL request parameters (via Strut's built-in
        // xxxxForm reflection-mapping feature)
        String submitType = ff.getSubmitType();

        // Check rights.
        if (!sessionProps.getCueAAAInterface().isAuthorized("services.configuration")) {
            // Returning null after sendError stops Struts from also forwarding to the page.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        // Cleared before dispatch so the redisplayed page does not carry the previous operation in
        // its hidden field.
        ff.setSubmitType("");

        if ("SAVE".equals(submitType)) {
            performSave(ff, sessionProps, request);
            // The form is reloaded from storage even when the save failed, so the page shows what
            // is stored, not what was typed.
            doFormInitialization(ff);
        } else if ("RECONFIGURE".equals(submitType)) {
            doFormInitialization(ff);
        }

        // Any other submitType, including empty, just redisplays the form as it stands.
        return mapping.findForward("Config");
    }

    /**
     * Initialize the form.
     * <p>
     * This method is used to initialize the given form with the fax settings
     * such as inbound gateways, print numbers, outbound gateway, default from
     * address and restriction tables.
     */
    private void doFormInitialization(FaxForm form) {
        MessageResources resources = getResources();
        Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "Initializing form");

        try {
            // Setup inbound list
            StringBuffer sb = new StringBuffer();
            ArrayList inboundGateways = FaxGateway.getInboundFaxGateways();
            // Joins with commas and drops the trailing one: ["a","b"] gives "a,b,", trimmed to
            // "a,b"; an empty list gives "".
            for (int i = 0; i < inboundGateways.size(); i++) {
                sb.append((String) inboundGateways.get(i));
                sb.append(",");
            }
            if (sb.length() == 0)
                form.setInbound("");
            else
                form.setInbound(sb.substring(0, sb.length() - 1));
            // performSave diffs the submitted list against this one and removes entries from it,
            // so it must still be on the form when SAVE arrives.
            form.setInboundGateways(inboundGateways); // Keep the original AL

            Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "inboundGateways: " + inboundGateways.size());

            // Setup print fax number list
            StringBuffer fpnb = new StringBuffer();
            ArrayList printNumbers = FaxGateway.getFaxPrintNumbers();
            // Flattened site,number pairs: ("A","100") and ("B","200") give "A,100,B,200".
            for (int i = 0; i < printNumbers.size(); i++) {
                FaxPrintNumber fpn = (FaxPrintNumber) printNumbers.get(i);
                fpnb.append(fpn.getSiteName());
                fpnb.append(",");
                fpnb.append(fpn.getNumber());
                fpnb.append(",");
            }
            if (fpnb.length() == 0)
                form.setPrintNumber("");
            else
                form.setPrintNumber(fpnb.substring(0, fpnb.length() - 1));

            Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "fpnString: " + fpnb);
            form.setOutbound(FaxGateway.getOutboundFaxGatewayAddress());
            form.setDefaultFrom(FaxHelper.getFaxDefaultFrom());

            // Prepare options for the table command
            String[] tableNames = RestrictionTable.getAllRestrictionTableNames();
            // Slot 0 is the "none" option: an empty value with a localized label. Real tables move
            // to slots 1..n, and the two arrays stay index-aligned.
            String[] tableNamesWithOptionNone = new String[tableNames.length + 1];
            String[] tableNamesWithOptionNoneForDisplay = new String[tableNames.length + 1];
            System.arraycopy(tableNames, 0, tableNamesWithOptionNone, 1, tableNames.length);
            System.arraycopy(tableNames, 0, tableNamesWithOptionNoneForDisplay, 1, tableNames.length);
            tableNamesWithOptionNone[0] = "";
            tableNamesWithOptionNoneForDisplay[0] = resources.getMessage("rtables.list.none");
            form.setRestrictionTablesValues(tableNamesWithOptionNone);
            form.setRestrictionTablesDisplay(tableNamesWithOptionNoneForDisplay);
        } catch (ConfigManagerException e) {
            // A failure here leaves the later fields in this block unset; the restriction table is
            // still loaded by the separate block below.
            Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "ConfigManagerException: " + e.getMessage());
        }

        try {
            String currRestrictionTableName = CommonSysdbOperations.loadStringAttr(
                    "/sw/apps/Voicemail", "defaults", "faxRestrictionTableName");
            form.setRestrictionTable(currRestrictionTableName);
        } catch (sysdbException e) {
            Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "sysdbException: " + e.getMessage());
        }
    }

    /**
     * Save the inbound array list, the print number string, the outbound
     * gateway, the default from address and the restriction table name.
     */
    private void performSave(FaxForm form, SessionProperties sessionProps, HttpServletRequest request) {
        MessageResources resources = getResources();
        Object messageArguments = null;

        // Original list of inbound gateways
        ArrayList oInboundGateways = form.getInboundGateways();
        // New list of inbound gateways to add
        ArrayList aInboundGateways = new ArrayList();

        Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "inbound = " + form.getInbound());
        Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "printNumber = " + form.getPrintNumber());

        // First, check the list for problems
        try {
            // StringTokenizer skips empty tokens, so "a,,b," yields only a and b. A duplicate of
            // an existing address removes it once and then queues it for adding; a duplicate new
            // address is queued twice.
            for (final StringTokenizer st = new StringTokenizer(form.getInbound(), ","); st.hasMoreTokens();) {
                String address = st.nextToken();

                // Check the address against DNS
                DNSHelper.DnsEnabled(address);

                // Addresses left in the original list are deleted later
                if (!oInboundGateways.remove(address)) {
                    // if the address is *not* in the original list, add it
                    aInboundGateways.add(address);
                }
            }

            if (form.getOutbound().length() > 0) {
                DNSHelper.DnsEnabled(form.getOutbound());
            }
        } catch (Exception e) {
            // Validation phase only: nothing has been stored yet.
            Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", AVMException.stripSpaces(e.getMessage()));
            return;
        }

        // Deletions run before additions. Writes are not rolled back: an exception stops the
        // sequence and leaves the earlier changes stored.
        try {
            // Delete the inbound gateways that previously
            // existed, but were deleted by the user.
            for (int i = 0; i < oInboundGateways.size(); i++) {
                Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY,
                        "FaxGateway.deleteInboundFaxGateway " + (String) oInboundGateways.get(i));
                FaxGateway.deleteInboundFaxGateway((String) oInboundGateways.get(i));
            }

            // Add the new list of inbound gateways
            for (int i = 0; i < aInboundGateways.size(); i++) {
                Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "FaxGateway.addInboundFaxGateway "
                        + (String) aInboundGateways.get(i));
                FaxGateway.addInboundFaxGateway((String) aInboundGateways.get(i));
            }

            // Save the print numbers
            for (int i = 0, j = 0; (j = (form.getPrintNumber()).indexOf(',', i)) != -1; i = j + 1) {
                int k = (form.getPrintNumber()).indexOf(',', j + 1);
                if (k == -1)
                    k = (form.getPrintNumber()).length();
                FaxGateway.setPrintFaxNumber((form.getPrintNumber()).substring(i, j),
                        (form.getPrintNumber()).substring(j + 1, k));
                j = k;
            }

            // Save the outbound gateway
            FaxGateway.setOutboundFaxGatewayAddress(form.getOutbound());

            // Save the default from
            FaxHelper.setFaxCCNParameters(form.getDefaultFrom());

            // Save the restriction table name
            CommonSysdbOperations.saveStringAttr("/sw/apps/Voicemail", "defaults", "faxRestrictionTableName",
                    form.getRestrictionTable());

            // Success is reported only when every write above has returned.
            request.setAttribute("feedback", resources.getMessage("operation.save.success"));
            return;
        } catch (Exception e) {
            // Only xactSysdbException carries a code; every other exception logs -1.
            int errCode = (e instanceof xactSysdbException) ? ((xactSysdbException) e).errcode() : -1;
            String errTitle = "";

            Trace.log_str(Trace.fax_ref, 1, Trace.MSG_FAX_EMPTY, "Error: " + errCode + " " + e.getMessage());
            request.setAttribute("feedback", errTitle + "Error: " + e.getMessage());
        }
    }

}
