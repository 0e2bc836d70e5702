package com.cisco.aesop.gui.ivr.edbs.framework;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.ivr.edbs.EDBSHelper;
import com.cisco.aesop.gui.ivr.edbs.EDBSProfile;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMUtil;

import java.io.IOException;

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
 * Action class belonging to the EDBS page. This class edits an already
 * provisioned profile in the system.
 *
 */
public class EditEDBSAction extends Action
{
  private static String PAGE = "IVR > EDBS > Edit";
    
  public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException
  {
    HttpSession session = request.getSession();

    // Extract required attributes
    EDBSForm edbsEdit = (EDBSForm) form;
    SessionProperties sessionProps = ((SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));
    String submitType = edbsEdit.getSubmitType();

    Trace.log_str(Trace.ivr_ref, 1, 0, "Edit EDBS Action - "+submitType);

    // Authorization and IVR licensing are checked before loading or saving.
    if (!sessionProps.getCueAAAInterface().isAuthorized("database.enterprise") || !Llama.isIvrEnabled()) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    edbsEdit.setSubmitType("");
    if ("SAVE".equals(submitType)) {
      performSave(edbsEdit, sessionProps, request);
    } else if ("RECONFIGURE".equals(submitType)) {
      GUIAccounting.auditExec( sessionProps.getCueAAAInterface(), PAGE );    	      
      try {
        doFormInitialization(edbsEdit, request);
      } catch (sysdbException e) {
        Trace.log_str(Trace.ivr_ref, 1, 0, e.getMessage());
        request.setAttribute("refreshmainwindow", "true");
        request.setAttribute("missingserver", "true");
        request.setAttribute("uniqueid", edbsEdit.getId());
        return mapping.findForward("missingObject");
      }
    }

    return (mapping.findForward("EditEDBS"));
  }

  /**
   * Performs the first-time initialization of the form.
   *
   * @param form The form to be initialized.
   * @param request The HTTP request information above the form.
   */
  private void doFormInitialization( EDBSForm form, HttpServletRequest request ) throws sysdbException
  {
    Trace.log_str(Trace.ivr_ref, 1, 0, "doFormInitialization");
    EDBSProfile profile = EDBSHelper.getDBProfile( form.getId(), true );

    // Do not transfer the existing password
    profile.setPassword(AVMUtil.getPasswordCharacters());

    form.setProfile(profile);
    // A port of 0 is shown as blank. Saving a blank port sends -1, which leaves the stored port
    // untouched.
    if (profile.getPort() == 0) {
      form.setPort("");
    } else {
      form.setPort(""+profile.getPort());
    }

    form.setEnabled(profile.getEnabled() == 1);

    AddEDBSAction.doCommonInitialization(form, getResources());
  }

  /**
   * Performs the actual save operation to the SysDB. If errors occur, the errors
   * will be displayed to the user.
   *
   * @param form The form that originated the save operation.
   * @param sessionProps The session properties.
   * @param request The HTTP request information above the form.
   */
  private void performSave(EDBSForm form, SessionProperties sessionProps, HttpServletRequest request)
    
  {
    HttpSession session = request.getSession();
    MessageResources msg = getResources();      
    String feedback = "";

    EDBSProfile profile = form.getProfile();

    try {
      // Parameters are replaced by the posted list, so omitting one from the JSON drops it from
      // the saved driver data.
      profile.setParameters(AddEDBSAction.parseHTTPParameters(form));

      // set the password to be null so it will be ignored by saveDBProfile
      if (profile.getPassword().equals(AVMUtil.getPasswordCharacters())) {
        profile.setPassword(null);
      }

      profile.setEnabled(form.getEnabled() ? 1 : 0 );
      // A blank or non-numeric port jumps to the catch, which sets -1. The password and enabled
      // handling above it have already run.
      profile.setPort(Integer.valueOf(form.getPort()));
    } catch(NumberFormatException x) {
      // Use an invalid value, which allows skipping the save of the DB port
      profile.setPort(-1);
    }

    try {
      EDBSHelper.saveDBProfile(sessionProps.getCueAAAInterface(), profile);
      feedback += msg.getMessage("operation.save.success");
      request.setAttribute("feedback", feedback);
    } catch (sysdbException e) {
      int errCode = -1;

      if (e instanceof xactSysdbException){
        xactSysdbException ex = (xactSysdbException)e;
        errCode = ex.errcode();
      }
      GUIAccounting.auditConfigFail(sessionProps.getCueAAAInterface(), PAGE, profile.getId() + ": " + e.getMessage() );              
      Trace.log_str(Trace.ivr_ref, 1, 0, "Error: "+errCode+" "+e.getMessage());
      feedback += "Error: " + e.getMessage();
      request.setAttribute("feedback", feedback);
    }

    // Show the password in the text field as ******
    profile.setPassword(AVMUtil.getPasswordCharacters());
  }
}
