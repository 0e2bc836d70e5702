/*
 * Serves the control panel page. perform works out two rights, saving the CLI configuration and
 * reloading the system, and sends a 401 only when the user has neither. A "SAVEAESOP" or "RELOAD"
 * submit runs only if its own right is held. Any other submit, including one of those two without
 * its right, goes to the shared ControlPanelObservable, which may name another forward. The save
 * path and that fall-through path both end in setPagePermissions, which fills the include list,
 * drop-downs and reload warning for the "saveconfiguration" page.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class SaveConfigurationAction extends Action {

//--------------------------- Members ---------------------------------------------------------------

  private static String PAGE = "Administration > Control Panel";

//--------------------------- perform ---------------------------------------------------------------

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    HttpSession       session = request.getSession();
    ServletContext    context = getServlet().getServletContext();
    SessionProperties props = (SessionProperties)session.getAttribute
                                                 (SessionProperties.class.getName());

    // Get a pointer to the business logic class
    ControlPanelObservable cpo = (ControlPanelObservable)((GUIApplicationData)context.
                getAttribute(GUIApplicationData.class.getName())).
                getObservable(ControlPanelObservable.class.getName());
    ControlPanelForm cpf = (ControlPanelForm)form;
    // submitType picks the branch below. It is cleared before the page is redrawn, so a refresh
    // does not repeat the command.
    String cmd = cpf.getSubmitType();

    // Initialize the page and check the security
    cpf.setAllowReload(props.getCueAAAInterface().isAuthorized("software.install"));
    cpf.setAllowSave(props.getCueAAAInterface().canSaveCLIConfiguration());
    if (!(cpf.getAllowReload() || cpf.getAllowSave())) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // Do the save operation if requested
    if (("SAVEAESOP".equals(cmd)) && cpf.getAllowSave()) {
      try {
        GUIAccounting.auditExec(props.getCueAAAInterface(),PAGE+": write memory");
        // A failure is reported as feedback text rather than an error page, and the page is still
        // refreshed below.
        SystemPreferences.saveConfig();
        request.setAttribute("feedback", "CUE configuration saved successfully");
      } catch (AVMException e) {
        request.setAttribute("feedback", "CUE configuration save failed: "+e.getMessage());
      }
    }    

    // Do the reload if requested
    else if (("RELOAD".equals(cmd)) && cpf.getAllowReload()) {
      GUIAccounting.auditExec(props.getCueAAAInterface(),PAGE+": reload");
      // This path returns at once without refreshing the page. SystemReloadingAction serves its
      // wait page only while SystemPreferences.getSystemReboot() returns 1.
      SystemPreferences.setSystemReboot();
      return mapping.findForward("SystemReloading");
    }

      // Process drop-down bars and buttons and set page to refresh if requested
    else {
      GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
      // A null result means staying on this page, so control falls through to the refresh.
      String nextPage = cpo.perform(props, context, request, cpf, getResources());
      if (nextPage != null) {
        return mapping.findForward(nextPage);
      }
    }

    // Refresh the page
    cpf.setSubmitType("");
    setPagePermissions(cpf, request);
    return mapping.findForward("saveconfiguration");
  }

//--------------------------- setPagePermissions ----------------------------------------------------

  private void setPagePermissions(ControlPanelForm cpf, HttpServletRequest request) {

    // Get the session and the business logic so it can set the page to refresh
    HttpSession       session = request.getSession();
    ServletContext    context = getServlet().getServletContext();
    SessionProperties props = (SessionProperties)session.getAttribute
                                                 (SessionProperties.class.getName());

    // The observable is looked up again by class name from the servlet context's
    // GUIApplicationData, the same way perform does it.
    ControlPanelObservable cpo = (ControlPanelObservable)((GUIApplicationData)context.
                getAttribute(GUIApplicationData.class.getName())).
                getObservable(ControlPanelObservable.class.getName());
    MessageResources mes = getResources();

    // Get the pages to include
    request.setAttribute("includepages", cpo.getContentPages(props));

    // Populate the drop down menues
    cpo.populateForm(props, context, request, mes);

    // Setup the warning messages
    String msg = "";
    // With 0 active calls there is no warning, with 1 the singular text is used, and with e.g. 3
    // the plural text gets "3" filled in. The reboot question is always appended after the
    // warning.
    int activeCalls = SystemPreferences.getActiveCalls();
    if (activeCalls == 1) {
      msg = mes.getMessage("system.active.call.warning.singular");
    } else if (activeCalls > 1) {
      msg = mes.getMessage("system.active.call.warning.plural", ""+activeCalls);
    }
    request.setAttribute("reloadmessage", msg+mes.getMessage("system.reboot.ask") );
  }
}
