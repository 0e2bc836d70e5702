/*
 * Struts action for the DNS page: it checks that the user may change system configuration, then
 * runs SAVE or DELETE according to the form's submit type. Unless the request only re-sorts the
 * table, it reloads the form and forwards to "branchdetails". Hostname and domain go through
 * PlatformUtil, while DNS server addresses live in the sysdb directory "/sw/dns", section "serv",
 * keys addr1 to addr4. getDNSServers and writeDNSServers are static so other actions can reuse
 * them. Errors reach the page as text in the "feedback" request attribute.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.PlatformUtil;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.framework.sa.NTPServerRow;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class BranchDetailsAction extends Action {

    /**
     * Page label placed at the start of every audit record this action writes.
     */
    private static String PAGE = "System > DNS";
    /**
     * Number of sysdb address slots (addr1..addr4); it bounds reading and writing and decides
     * whether the add button is shown.
     */
    public static final int MAX_DNS_SERVERS = 4;

    /**
     * Processes <CODE>DNSForm</CODE>, creates audit logs, and forwards to
     * link. Forward destinations:
     * <UL>
     * <LI>branchdetails - return to control panel
     * </UL>
     *
     * @param mapping       struts logic map
     * @param form          <CODE>DNSForm</CODE>
     * @param request       the request
     * @param response      the response
     *
     * @return              an <CODE>ActionForward</CODE>
     */
    public ActionForward perform(ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException {

        SessionProperties sessionProperties =
            (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        DNSForm myForm = (DNSForm) form;
        // Captured before the form field is cleared below, so dispatch still sees the submitted
        // value while the re-rendered page starts with an empty one.
        String submitType = myForm.getSubmitType();

        // Make sure the current user is authorized.
        if (!sessionProperties.getCueAAAInterface().isAuthorized("system.configuration")) {
            // Unauthorized users get a 401 and a null forward, so nothing is saved, deleted or
            // read.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // clear submit type
        myForm.setSubmitType("");

        // Any other value, including the empty default, skips straight to repopulation.
        if (submitType.equals("SAVE")) {
            this.performSave(myForm, sessionProperties, request);
        } else if (submitType.equals("DELETE")) {
            this.performDelete(myForm, sessionProperties, request);
        }

        String sortStr = request.getParameter("GUI_TABLE_PROPERTY");

        // A table re-sort (parameter "true", any case) keeps the rows already in the form: no
        // reload and no exec audit.
        if (sortStr == null || !sortStr.equalsIgnoreCase("true")) {
            try {
                // Accounting
                GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);

                // Feedback from a failed load replaces any feedback that save or delete set
                // earlier in this request.
                this.populateForm(myForm, request);
            } catch (AVMException e) {
                request.setAttribute("feedback", e.getMessage());
            }
        }

        return mapping.findForward("branchdetails");
    }

    /**
     * Populate the DNS form with information from sysdb.
     */
    private void populateForm(DNSForm form, HttpServletRequest request) throws AVMException {
        // Hostname and domain errors accumulate here, each ending in the two characters backslash
        // and n, and are thrown together once the form is filled.
        String error_feedback = "";
        request.getSession();
        MessageResources resources = getResources();

        // initially all checkboxes are unselected
        form.setRowsCheck(new String[0]);

        // populate the host and domain names, if it throws an exception
        // there is no data
        try {
            // The old copy is the baseline performSave compares against to decide whether the
            // hostname changed.
            form.setBranchName(PlatformUtil.getHostname());
            form.setOldBranchName(form.getBranchName());
        } catch (AVMException e) {
            error_feedback += resources.getMessage("ca.conf.hostname") + ": " + e.getMessage() + "\\n";
            // The old name is not set on this path, so the next save treats the hostname as
            // changed.
            form.setBranchName("localhost");
        }
        try {
            // On failure both the domain and its old copy keep their previous values.
            form.setBranchDomain(PlatformUtil.getBranchDomain());
            form.setOldBranchDomain(form.getBranchDomain());
        } catch (AVMException e) {
            error_feedback += resources.getMessage("branchid.ipdomain") +
                	": " + e.getMessage() + "\\n";
       
        }

        // An exception from getDNSServers leaves this method at once, so the button flags and the
        // accumulated hostname or domain messages are lost.
        form.setSelectedRows(getDNSServers());
        if (form.getSelectedRows().size() > 0) {
            request.setAttribute("displaydelbutton", "true"); // make the
            // delbutton
            // visible
        }
        // For example, 3 servers show both buttons, while 4 servers show only the delete button.
        if (form.getSelectedRows().size() < MAX_DNS_SERVERS) {
            request.setAttribute("displayaddbutton", "true");
        }

        if (error_feedback.length() != 0) {
            // Thrown only after the form is fully filled, so the page still renders the values
            // that did load.
            throw new AVMException(error_feedback);
        } else {
            return;
        }
    }

    /**
     * Write the hostname and branch domain to sysdb.
     */
    private void performSave(DNSForm form, SessionProperties props, HttpServletRequest request) {
        MessageResources resources = getResources();
        String error_feedback = "";

        // Compare with our stored values. Only send if changed.
        try {
            // Only changed values are written; a null old value counts as changed because equals
            // returns false.
            if (!form.getBranchName().equals(form.getOldBranchName())) {
                PlatformUtil.setHostname(form.getBranchName());
                // Accounting
                GUIAccounting.auditConfig(props.getCueAAAInterface(),
                    PAGE + ": Save" + ": Hostname: " + form.getBranchName());
            }
        } catch (AVMException e) {
            // Accounting
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
                PAGE + ": Save" + ": Hostname: " + form.getBranchName(), e.getMessage());

            // Build the error feedback
            error_feedback += resources.getMessage("ca.conf.hostname") + ": " + e.getMessage() + "\\n";
        }

        // The domain is still tried after a hostname failure, so one error does not block the
        // other and both messages can appear.
        try {
            if (!form.getBranchDomain().equals(form.getOldBranchDomain())) {
                PlatformUtil.setBranchDomain(form.getBranchDomain());
                // Accounting
                GUIAccounting.auditConfig(props.getCueAAAInterface(),
                    PAGE + ": Save" + ": Domain: " + form.getBranchDomain());
            }
        } catch (AVMException e) {
            // Accounting
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
                PAGE + ": Save" + ": Domain: " + form.getBranchDomain(), e.getMessage());

            // Build the error feedback
            error_feedback += resources.getMessage("branchid.ipdomain") + ": " + e.getMessage() + "\\n";
        }

        // Send feedback to UI
        if (error_feedback.length() > 0) {
            request.setAttribute("feedback", error_feedback);
        } else {
            request.setAttribute("feedback", resources.getMessage("operation.save.success"));
        }
    }

    /**
     * Delete the selected rows from sysdb.
     *
     * @param form  the action form
     */
    private void performDelete(DNSForm form, SessionProperties props, HttpServletRequest request) {
        try {
            // The list is read fresh from sysdb rather than taken from the form, then the
            // surviving entries are written back.
            ArrayList dnsServerList = getDNSServers();

            // delete only the selected rows
            for (int i = 0; i < dnsServerList.size(); i++) {
                // NTPServerRow also serves as the DNS row type; its name holds the dotted address.
                NTPServerRow dbrow = (NTPServerRow) dnsServerList.get(i);

                for (int j = 0; j < form.getRowsCheck().length; j++) {
                    // Stepping i back after a removal keeps the element that shifts into slot i
                    // from being skipped. For example, with [a,b,c] and a and b checked, a is
                    // removed, i returns to 0, b is removed, and c is kept. The break removes a
                    // row only once.
                    if (dbrow.getName().equalsIgnoreCase(form.getRowsCheck()[j])) {
                        dnsServerList.remove(i);
                        i--;
                        // Accounting
                        GUIAccounting.auditConfig(props.getCueAAAInterface(),
                            PAGE + ": Delete" + ": " + dbrow.getName());
                        break;
                    }
                }
            }

            // Survivors are packed into addr1 upward in list order and the rest reset, so deleting
            // addr1 of three moves addr2 into addr1.
            writeDNSServers(dnsServerList);
        } catch (AVMException e) {
            // Accounting
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Delete", e.getMessage());

            request.setAttribute("feedback", e.getMessage());
        }
    }

    /**
     * Returns null for an empty attribute, a first byte of zero, or bytes that cannot form an
     * address; a sysdbException passes to the caller.
     */
    private static InetAddress read_ipv4_attr(sysdbDir sysdb, String section, String key)
        throws sysdbException {
        attrValue value;
        String data = new String();
        InetAddress ipaddress;
        try {
            sysdbAttr attribute = new sysdbAttr(sysdb, section, key);
            value = attribute.get(attrType.IPV4ADDR);
            attribute.relse();
            byte[] ip = value.ip_addr();
            if (ip.length == 0 || ip[0] == 0) {
                ipaddress = null;
            } else {
                ipaddress = AVMUtil.getInetAddressFromBytes(ip);
            }

        } catch (UnknownHostException e) {
          ipaddress = null;
        }

        return ipaddress;
    }

    /**
     * Return the DNS server row information. This method is static to
     * be used by other classes that implement similar functionality.
     */
    public static ArrayList getDNSServers() throws AVMException {
        ArrayList dnsservers = new ArrayList();
        try {
            sysdbDir sysdb = new sysdbDir("/sw/dns");

            // Slots are numbered from 1 and empty ones are skipped, so a row's reference holds its
            // slot number, for example "3" for addr3, which can differ from its list index.
            for (int i = 1; i <= MAX_DNS_SERVERS; i++) {
                InetAddress address = BranchDetailsAction.read_ipv4_attr(sysdb, "serv", "addr" + i);
                if (address != null) 
                {
                    NTPServerRow row = new NTPServerRow();
                    row.setName(address.getHostAddress());
                    row.setReference("" + i);
                    dnsservers.add(row);
                }
            }
            sysdb.relse();
        } catch (sysdbException e) {
            // Only the message of the sysdb error survives in the AVMException.
            throw (new AVMException(e.getMessage()));
        }

        return dnsservers;
    }

    /**
     * Write the DNS server row information. This method is static to
     * be used by other classes that implement similar functionality.
     */
    public static void writeDNSServers(ArrayList server_list) throws AVMException {
        InetAddress serv = null;
        attrValue value = null;
        
        try {
            sysdbDir sysdb = new sysdbDir("/sw/dns");

            // set the DNS attributes
            int i = 0;
            // At most four entries are written; InetAddress.getByName turns each row name, such as
            // a dotted address, into bytes.
            for (; i < server_list.size() && i < MAX_DNS_SERVERS; i++) {
                sysdbAttr attribute = new sysdbAttr(sysdb, "serv", "addr" + (i + 1));
                try {
                    serv = InetAddress.getByName(((NTPServerRow) server_list.get(i)).getName());
                    value = attrValue.ip_addr(serv.getAddress());
                    attribute.set(value);
                    attribute.relse();
                } catch (UnknownHostException e) {
                    value = attribute.def(attrType.IPV4ADDR);
                }
            }

            // set the extra attributes to default
            for (; i < MAX_DNS_SERVERS; i++) {
                // Slots after the last written entry are set to the type default so removed
                // servers do not linger; with 2 servers, addr3 and addr4 are reset.
                sysdbAttr attribute = new sysdbAttr(sysdb, "serv", "addr" + (i + 1));
                value = attribute.def(attrType.IPV4ADDR);
                attribute.set(value);
                attribute.relse();
            }

            sysdb.relse();
        } catch (sysdbException e) {
            throw (new AVMException(e.getMessage()));
        }
    }

}
