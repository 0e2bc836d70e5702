package com.cisco.aesop.gui.ivr.edbs.framework;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.ivr.edbs.EDBSHelper;
import com.cisco.aesop.gui.ivr.edbs.EDBSParameter;
import com.cisco.aesop.gui.ivr.edbs.EDBSProfile;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action class belonging to the EDBS page. This class adds a profile to the system.
 *
 */
public class AddEDBSAction extends Action
{
  private static String PAGE = "IVR > EDBS > Add";
  
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession();
    // Extract attributes we will need
    EDBSForm edbsAdd = (EDBSForm) form;
    // Assumes the session already holds SessionProperties; a null attribute fails at the
    // authorization check below.
    SessionProperties sessionProps = ((SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));
    String submitType = edbsAdd.getSubmitType();
    
    Trace.log_str(Trace.ivr_ref, 1, 0, "Add EDBS Action - "+submitType);

    // Authorization and IVR licensing are checked before the form is read or changed.
    if (!sessionProps.getCueAAAInterface().isAuthorized("database.enterprise") || !Llama.isIvrEnabled()) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // The submit type is cleared before dispatch, so a reused form object does not repeat the add
    // on a later request without a new submit type.
    edbsAdd.setSubmitType("");
    if ("ADD".equals(submitType)) {
      performAdd(edbsAdd, sessionProps, request);
    } else if ("RECONFIGURE".equals(submitType)) {
      doFormInitialization(edbsAdd, request);
    }

    return (mapping.findForward("AddEDBS"));
  }

  /**
   * Performs the first-time initialization of the form.
   *
   * @param form The form to be initialized.
   * @param request The HTTP request information above the form.
   */
  private void doFormInitialization(EDBSForm form, HttpServletRequest request)
  {
    Trace.log_str(Trace.ivr_ref, 1, 0, "doFormInitialization");
    EDBSProfile profile = new EDBSProfile();
    // Defaults for a new profile are 4 connections, MSSQL-MSDE, a blank port and enabled.
    profile.setMaxConnections(4);
    // Default to the Microsoft DB
    profile.setDbType("MSSQL-MSDE");
    form.setProfile(profile);
    form.setPort("");
    form.setEnabled(true);

    doCommonInitialization(form, getResources());
  }

  /**
   * Performs common initialization of the form, shared between the add & edit pages.
   *
   * @param form The form to be initialized.
   * @param msg The resources used to localize the database types.
   */
  protected static void doCommonInitialization(EDBSForm form, MessageResources msg )
  {
    // Populate the available list of services that can be selected
    ArrayList types = new ArrayList();
    ArrayList values = new ArrayList();

    // The display and value lists are parallel: entry i of types labels entry i of values, so
    // always add them in pairs. EDBSListAction maps stored values back to these same message keys.
    types.add(msg.getMessage("edbs.db.db2"));
    values.add("DB2");
    types.add(msg.getMessage("edbs.db.ms"));
    values.add("MSSQL-MSDE");
    types.add(msg.getMessage("edbs.db.oracle"));
    values.add("ORACLE");
    types.add(msg.getMessage("edbs.db.sybase"));
    values.add("SYBASE");
    
    form.setDbTypeDisplay(types);
    form.setDbTypeValue(values);
    
    // clear the parameters data
    form.setParameters("");
  }

  /**
   * A Utility function for parsing the parameters out of the JSON blob
   *
   * @param form The form holding the parameters.
   *
   * @return An ArrayList of EDBSParameters
   */
  protected static ArrayList parseHTTPParameters(EDBSForm form)
  {
    EDBSParameter param;
    ArrayList param_list = new ArrayList();

    Trace.log_str(Trace.ivr_ref, 1, 0, "Parameters: "+form.getParameters());
    try {
      // Expects a JSON array of objects with "name" and "value", e.g. [{"name":"a","value":"b"}].
      // An empty string or a malformed entry raises JSONException; entries parsed before it are
      // kept.
      JSONArray param_array = new JSONArray(form.getParameters());
      String param_name;
      String param_value;
      int nparams = param_array.length();
      for ( int ii = 0; ii < nparams; ii++ ) {
        JSONObject s = param_array.getJSONObject(ii);
        param_name  = s.getString("name");
        param_value = s.getString("value");
        param = new EDBSParameter(param_name,param_value);
        param_list.add(param);
      }
    } catch (JSONException e) {
      Trace.log_str(Trace.ivr_ref, 1, 0, "JSONException: "+e.getMessage());
    }
    return param_list;
  }

  /**
   * Performs the actual add operation to the SysDB. If errors occur, the errors will be displayed to the user.
   *
   * @param form The form that originated the add operation.
   * @param sessionProps The session properties.
   * @param request The HTTP request information above the form.
   */
  private void performAdd(EDBSForm form, SessionProperties sessionProps, HttpServletRequest request)
    
  {
    HttpSession session = request.getSession();
    MessageResources msg = getResources();
    String feedback = "";

    EDBSProfile profile = form.getProfile();

    // Parameters and the enabled flag are set before the port is parsed. A blank port then still
    // leaves them applied and only sets the port to -1.
    try {
      profile.setParameters(parseHTTPParameters(form));
      profile.setEnabled(form.getEnabled() ? 1 : 0 );
      profile.setPort(Integer.valueOf(form.getPort()));
    } catch(NumberFormatException x) {
      // Use an invalid value, which allows skipping the save of the DB port
      profile.setPort(-1);
    }
    
    try {
      EDBSHelper.addDBProfile(sessionProps.getCueAAAInterface(), profile);
      // The main window is refreshed only on success so the new profile appears in the list.
      request.setAttribute("refreshmainwindow","true");
    } catch (sysdbException e) {
      int errCode = -1;

      if (e instanceof xactSysdbException){
        xactSysdbException ex = (xactSysdbException)e;
        errCode = ex.errcode();
      }
      GUIAccounting.auditConfigFail(sessionProps.getCueAAAInterface(), PAGE, profile.getId() + ": " + e.getMessage() );
      Trace.log_str(Trace.ivr_ref, 1, 0, "Error: "+errCode+" "+e.getMessage());
      
      
      // Code 41 is shown with the duplicate-name message and 42 with the maximum-count message.
      // Any other code, including -1 for non-transaction errors, shows the raw message.
      if (errCode == 41) {
        feedback += msg.getMessage("edbs.name.duplicate");
      } else if (errCode == 42) {
        feedback += msg.getMessage("edbs.name.max");
      } else {
    	feedback += "Error: " + e.getMessage();
      }
      
      request.setAttribute("feedback", feedback);
    }

  }
}
