package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.ClockUtil;
import com.cisco.aesop.gui.platform.NTPCountry;
import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.NTPServerRow;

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
 * Handles the NTP server list and the time zone page. Up to MAX_NTP_SERVERS addresses are kept in
 * sysdb at /sw/proto/ntp/conf as server_1 to server_3. List order is slot order, and the first
 * slot is the preferred server.
 */
public class NTPAction extends Action {

  private static String PAGE = "System > NTP";
  public static int T_EMPTY = 2;
  public static final int MAX_NTP_SERVERS = 3;

  public ActionForward perform(ActionMapping mapping, ActionForm form,
          HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    MessageResources resources = getResources();
    HttpSession session = request.getSession();
    SessionProperties sessionProps = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    NTPForm ntpForm = (NTPForm) form;

    //check if the user is authorized
    if (!sessionProps.getCueAAAInterface().isAuthorized("system.configuration")) {
      response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    //if the user decides to save changes made to NTP servers
    if (ntpForm.getSubmitType().equals("SAVE")) {

      performSave(mapping, form, sessionProps, request, response);

    } //if the user decides to delete one or more NTP servers
    else if (ntpForm.getSubmitType().equals("DELETE")) {

      performDelete(ntpForm, sessionProps, request);

    } //if the user decides to prefer one or more NTP servers
    else if (ntpForm.getSubmitType().equals("PREFER")) {

      performPrefer(mapping, form, sessionProps, request, response);
    }

    //if a country has been changed, performChangeCountry takes care of it
    String reqParam = request.getParameter("P0");
    String params = request.getParameter("C");
    // A request carrying both P0 and C is a country dropdown refresh. The zone list is written
    // straight to the response and null is returned, so no page is forwarded. This runs after any
    // submit handling above.
    if ((reqParam != null && !reqParam.equals("")) && (params != null && !params.equals(""))) {
      performChangeCountry(mapping, form, request, response);
      return null;
    }


    //if we don't have dropdown action, get info from the database
    String isTableAction = request.getParameter("GUI_TABLE_PROPERTY");
    // A table action keeps the posted form contents. Any other request reloads the form from
    // sysdb, overwriting the user's values, and audits the page access.
    if (!((isTableAction != null) && isTableAction.equalsIgnoreCase("true"))) {
      try {
        //Audit Access to Page
        GUIAccounting.auditExec(sessionProps.getCueAAAInterface(),PAGE); 
        doFormInitialization(ntpForm, request);
      } catch (AVMException e) {
        // The error is only logged; the page still renders with whatever the form holds.
        Trace.log_str(
                Trace.ctrl_ref,
                1,
                T_EMPTY,
                "Form not initialized properly. " + e.getMessage());
      }
    }

    return mapping.findForward("ntp");

  }

  //This method is to initialize the form
  private void doFormInitialization(NTPForm form, HttpServletRequest request) throws AVMException {
    HttpSession session = request.getSession();
    String currentZone = SystemPreferences.getSystemTimeZone();
    NTPCountry ntpCountry = null;
    String currentCountry = "";
    ArrayList zonelist = new ArrayList();
    ArrayList comments = new ArrayList();
    MessageResources resources = getResources();


    //clear the form previous items
    form.resetForm();

    //get the country that owns the time zone
    ntpCountry = ClockUtil.getNTPCountryByTZ(currentZone);
    // If no country owns the zone, the country is left blank and the zone lists empty, but the
    // zone itself is still set.
    if (ntpCountry != null) {
      currentCountry = ntpCountry.getCode();
      zonelist = ntpCountry.getZones();
      comments = ntpCountry.getZonecomments();
    }

    //set the items country dropdown
    form.setCountryList(ClockUtil.getNTPCountries());
    form.setCountry(currentCountry);
    // Old values mirror the loaded ones so performSave can tell whether the zone changed.
    form.setOldCountry(form.getCountry());

    //set the items of the zone dropdown
    form.setZoneList(zonelist);
    form.setZone(currentZone);
    form.setOldZone(currentZone);
    form.setDisplayList(zonelist, comments);

    //get all the servers currently in the system
    ArrayList servers = getNTPServers();
    // The preferred label goes on slot one only when more than one server is configured.
    if (servers.size() > 1) {
      NTPServerRow augRow = (NTPServerRow) servers.get(0);
      augRow.setDisplayName(augRow.getName() + " " + resources.getMessage("ntp.preferred"));
    }
    form.setSelectedRows(servers);



    //display delete button request
    int count = form.getSelectedRowsCount();
    if (count > 0) {
      request.setAttribute("displaydelbutton", "true");
    }

    //display add button request
    if ((form.getSelectedRowsCount()) < MAX_NTP_SERVERS) {
      request.setAttribute("displayaddbutton", "true");
    }
  }

  //delete ntp servers from the ntp servers panel
  private void performDelete(NTPForm form, SessionProperties sessionProps, HttpServletRequest request) {
    NTPServerRow tmpRow = null;

    try {
      //list of servers currently in database
      ArrayList dbentries = getNTPServers();

      //remove servers that have been chosen for deletion
      for (int index = 0; index < form.getRowsCheck().length; index++) {
        for (int index2 = 0; index2 < dbentries.size(); index2++) {
          tmpRow = (NTPServerRow) dbentries.get(index2);
          if (tmpRow.getName().equalsIgnoreCase(form.getRowsCheck()[index])) {
            dbentries.remove(index2);

            //Audit delete to ntp server
            GUIAccounting.auditConfig(sessionProps.getCueAAAInterface(), PAGE + ": Delete: " + tmpRow.getName()); 
            break;
          }
        }
      }

      //delete all servers in db
      removeNTPServers();

      //write the servers left back to db
      writeNTPServers(dbentries);

    } //show error message if there's a database problem
    catch (AVMException sdbe) {
      GUIAccounting.auditConfigFail(sessionProps.getCueAAAInterface(), PAGE + ": Delete", sdbe.getMessage()); 
      request.setAttribute("feedback", sdbe.getMessage());
    }
  }

  //prefer ntp servers from the panel
  public ActionForward performPrefer(ActionMapping mapping, ActionForm form, SessionProperties sessionProps,
          HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    NTPForm ntpForm = (NTPForm) form;
    NTPServerRow tmpRow = null;
    MessageResources resources = getResources();

    try {
      //list of servers currently in database
      ArrayList servers = getNTPServers();

      //prefer the selected servers
      for (int index = 0; index < ntpForm.getRowsCheck().length; index++) {
        for (int idx = 0; idx < servers.size(); idx++) {
          tmpRow = (NTPServerRow) servers.get(idx);
          if (tmpRow.getName().equalsIgnoreCase(ntpForm.getRowsCheck()[index])) {
            servers.remove(idx);
            servers.add(0, tmpRow);
            //prefer server in table
            GUIAccounting.auditConfig(sessionProps.getCueAAAInterface(), PAGE + ": Prefer" + tmpRow.getName());
            break;
          }
        }
      }

      //delete all servers in db
      removeNTPServers();

      //write the servers back to db
      writeNTPServers(servers);


      request.setAttribute("feedback", resources.getMessage("operation.save.success"));

    } //show error message if there's a database problem
    catch (AVMException sdbe) {
      GUIAccounting.auditConfigFail(sessionProps.getCueAAAInterface(), PAGE + ": Prefer", sdbe.getMessage()); 
      request.setAttribute("feedback", sdbe.getMessage());
    }

    return null;
  }

  //save a time zone change
  public ActionForward performSave(ActionMapping mapping, ActionForm form, SessionProperties sessionProps,
          HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    HttpSession session = request.getSession();
    NTPForm ntpForm = (NTPForm) form;
    String errorMessage = "";
    MessageResources resources = getResources();


    try {
      //set new time zone if it has changed
      if (!ntpForm.getZone().equalsIgnoreCase(ntpForm.getOldZone())) {
        ClockUtil.setSystemTimeZone(ntpForm.getZone());
      }
      //Audit Save time zone
      GUIAccounting.auditConfig(sessionProps.getCueAAAInterface(), PAGE + ": Save" +
              ": Time Zone: " + ntpForm.getZone());

      request.setAttribute("feedback", resources.getMessage("operation.save.success"));
    } //show an error message if there's anything wrong with the database
    catch (AVMException sdbe) {

      GUIAccounting.auditConfigFail(sessionProps.getCueAAAInterface(), PAGE + ": Save", sdbe.getMessage()); 
      request.setAttribute("feedback", errorMessage + resources.getMessage("error.save.fail.db") + sdbe.getMessage());
    }


    return null;
  }

  //change the zone dropdown whenever a country changes
  public ActionForward performChangeCountry(ActionMapping mapping, ActionForm form, HttpServletRequest request,
          HttpServletResponse response)
          throws IOException, ServletException {

    HttpSession session = request.getSession();
    NTPForm ntpForm = (NTPForm) form;
    NTPCountry ntpCountry = null;
    ArrayList zoneList = new ArrayList();
    ArrayList commentList = new ArrayList();
    MessageResources resources = getResources();
    String outbuf = "";

    //get the selected country
    String params = request.getParameter("P0");
    String args = request.getParameter("C");
    // P0 must be at least two characters long. Its first and last characters are stripped, so
    // "[US]" gives US.
    String selectedcountry = params.substring(1, params.length() - 1);

    //get the time zones that fall under the selected country
    ntpCountry = ClockUtil.getNTPCountryByCode(selectedcountry);
    // An unknown country code gives empty lists and an empty payload.
    if (ntpCountry != null) {

      //get the items that will go into the drop down
      zoneList = ntpCountry.getZones();
      commentList = ntpCountry.getZonecomments();

    }

    //set the items for the dropdown
    ntpForm.setDisplayList(zoneList, commentList);

    //format the items for the dropdown
    String dList[] = ntpForm.getDisplayList();

    // Payload entries are joined by ":", and each entry is label, tab, zone. Zones Z1 and Z2 with
    // comments "north" and "" give "Z1 (north)\tZ1:Z2\tZ2".
    for (int index = 0; index < dList.length; index++) {
      if (index != 0) {
        outbuf += ":";
      }
      outbuf = outbuf + dList[index] + "\t" + (String) zoneList.get(index);
    }

    //keep only characters valid in a jsrs container id before echoing it into the page
    args = args.replaceAll("[^A-Za-z0-9_]", "");

    response.getWriter().print("<html><head></head><body onload=\"p=document.layers?parentLayer:window.parent;p.jsrsLoaded('" +
            args + "');\"><form name=\"jsrs_Form\"><textarea name=\"jsrs_Payload\">" +
            outbuf + "</textarea></form></body></html>");

    return null;
  }

  /**
   * Returns configured servers in slot order. A slot that is empty or equal to its default counts
   * as unused. Reference holds the slot number, 1 to 3, so the numbers can have gaps.
   */
  public static ArrayList getNTPServers() throws AVMException {
    ArrayList servers = new ArrayList();

    try {
      sysdbAccess ntpAcc = new sysdbAccess("/sw/proto/ntp/conf");
      try {

      for (int index = 1; index <= MAX_NTP_SERVERS; index++) {
        // retrieve NTP server
        String status_str = "server_" + index;
        String name = ntpAcc.get(status_str, "addr", attrType.STR).str();
        String dfl_name = ntpAcc.def(status_str, "addr", attrType.STR).str();

        NTPServerRow tmp = new NTPServerRow();
        tmp.setReference("" + index);
        tmp.setName(name);
        tmp.setDisplayName(name);

        if (name.length() > 0 && !name.equals(dfl_name)) {
          servers.add(tmp);
        }
      }

      } finally {
        ntpAcc.relse();
      }

    } catch (sysdbException scue) {
      throw new AVMException(scue.getMessage());
    }

    return servers;
  }

  /**
   * Writes list entries into server_1 onward in list order. Entries past the third are ignored,
   * and unfilled slots are reset to their defaults.
   */
  public static void writeNTPServers(ArrayList servers) throws AVMException {
    NTPServerRow tmp = null;

    try {
      sysdbAccess ntpAcc = new sysdbAccess("/sw/proto/ntp/conf");
      try {

      int idx = 0;
      while (idx < servers.size() && idx < MAX_NTP_SERVERS) {
        tmp = (NTPServerRow) servers.get(idx);
        // set NTP server
        String status_str = "server_" + (idx + 1);
        ntpAcc.set(status_str, "addr", new attrValue(tmp.getName()));
        idx++;
      }

      while (idx < MAX_NTP_SERVERS) {
        // set remaining NTP servers to default
        String status_str = "server_" + (idx + 1);
        attrValue dfl_val = ntpAcc.def(status_str, "addr", attrType.STR);
        ntpAcc.set(status_str, "addr", dfl_val);
        idx++;
      }

      } finally {
        ntpAcc.relse();
      }

    } catch (sysdbException scue) {
      throw new AVMException(scue.getMessage());
    }
  }

  /**
   * Resets all three slots to their defaults. Delete and prefer call this before writeNTPServers.
   */
  public static void removeNTPServers() throws AVMException {
    try {
      sysdbAccess ntpAcc = new sysdbAccess("/sw/proto/ntp/conf");
      try {

      // restore all servers to default
      for (int index = 0; index < MAX_NTP_SERVERS; index++) {
        // set NTP server to default
        String status_str = "server_" + (index + 1);
        attrValue dfl_val = ntpAcc.def(status_str, "addr", attrType.STR);
        ntpAcc.set(status_str, "addr", dfl_val);
      }

      } finally {
        ntpAcc.relse();
      }

    } catch (sysdbException scue) {
      throw new AVMException(scue.getMessage());
    }

  }
}
