/*
 * Handles the system language settings page for users authorized for system configuration. A
 * RECONFIGURE submit loads the language choices and the current default into the form. A SAVE
 * submit stores the chosen language as the system default and posts a feedback message. Both cases
 * end on the language view.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.core.SystemPreferences;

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

public class LanguageAction extends Action {

  private static String PAGE = "System > Language Settings";

  public ActionForward perform(ActionMapping mapping, ActionForm form,
          HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    HttpSession session = request.getSession();
    SessionProperties sessionProps = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    SystemReportsForm licForm = (SystemReportsForm) form;
    String submitType = licForm.getSubmitType();

    //check if the user is authorized
    if (!sessionProps.getCueAAAInterface().isAuthorized("system.configuration")) {
      response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // Clearing the submit type before dispatch means the page renders with no pending action left
    // in the form.
    licForm.setSubmitType("");

    // save changes
    if ("SAVE".equals(submitType)) {

      performSave(licForm, sessionProps, request);

    } // reconfigure form
    else if ("RECONFIGURE".equals(submitType)) {
      //Audit Access to Page
      GUIAccounting.auditExec(sessionProps.getCueAAAInterface(),PAGE); 
      performReconfigure(licForm, request);
    }

    return mapping.findForward("language");

  }

  private void performReconfigure(SystemReportsForm licForm, HttpServletRequest request) {
    // The same language source is asked twice: with false for the stored values and with true for
    // the display labels.
    licForm.setLanguagesValues(AVMLicense.getTUILanguages(false));
    licForm.setLanguagesDisplay(AVMLicense.getTUILanguages(true));
    licForm.setLanguage(SystemPreferences.getSystemDefaultLanguage());
  }

  private void performSave(SystemReportsForm licForm, SessionProperties sessionProps, HttpServletRequest request) {
    MessageResources resources = getResources();
    String errorMessage = "";

    try {
      //Audit Save to Page
      GUIAccounting.auditConfig(sessionProps.getCueAAAInterface(),PAGE
        + ": language: " + licForm.getLanguage()); 
      SystemPreferences.setSystemDefaultLanguage(licForm.getLanguage());
    } catch (sysdbException e) {
      // Appends an escaped backslash and n, two characters rather than a newline, after the
      // failure text.
      errorMessage += resources.getMessage("platform.lang.system.default") + ": " + e.getMessage() + "\\n";
    }

    if (errorMessage.length() > 0) {
      request.setAttribute("feedback", errorMessage);
    } else {
      request.setAttribute("feedback", resources.getMessage("operation.save.success"));
    }

  }

}
