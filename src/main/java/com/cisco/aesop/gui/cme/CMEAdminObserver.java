package com.cisco.aesop.gui.cme;

import com.cisco.aesop.gui.cme.framework.CMEUserForm;
import com.cisco.aesop.gui.platform.framework.ControlPanelObserver;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * CMEAdminObserver handles the CME administration control panel actions:
 * saving the router configuration and creating the CNF files.
 */
public class CMEAdminObserver extends ControlPanelObserver {

    
    public CMEAdminObserver() {
        super();
    }
    /**
     * This method performs the submitted control panel action and passes
     * back feedback messages to the user
     *
     * @param session        Session Properties
     * @param context        Servlet context used to access subsystem instance
     * @param request        Servlet request used to access request objects
     * @param lform          Form carrying the submit type
     * @param messages       Message resources
     */
    public String perform(SessionProperties session, ServletContext context, 
                          HttpServletRequest request, ObjectListForm lform, MessageResources messages) {
        // The subsystem instance is stored in the servlet context under its class name.
        CMEFeatureSubsystem cme = (CMEFeatureSubsystem) context.getAttribute(CMEFeatureSubsystem.class.getName());        

        CMEUserForm form = CMEUserObserver.getForm(request.getSession());
        
        // The submit type prefix selects the action, and any other submit type does nothing. The
        // method always returns null.
        if (lform.getSubmitType().startsWith("CREATECNF:")) {
            performCreateCnfFiles(request, lform, form, cme, messages);
        } else if (lform.getSubmitType().startsWith("SAVE:")) {
            performSave(request, lform, form, cme, messages);
        }

        return null;
    }


    /**
     * This method is invoked to populate the displayed form based on the Observer
     * subject
     *
     * @param session        Session Properties
     * @param context        Servlet context used to access subsystem instance
     * @param request        Servlet request used to access request objects
     * @param messages       Message resources
     */
    public void populateForm(SessionProperties session, ServletContext context, 
                             HttpServletRequest request, MessageResources messages) {
        CMEFeatureSubsystem cme = (CMEFeatureSubsystem) context.getAttribute(CMEFeatureSubsystem.class.getName());

        CMEUserForm form = CMEUserObserver.getForm(request.getSession());

        try {
            // This is cleared first so that a SiteException leaves the site choice hidden.
            form.setShowSelectSite(false);
            form.setSiteList(AesopSiteHelper.getAllSiteNames());
            // The site choice is shown only when more than one site exists.
            form.setShowSelectSite(form.getSiteList().size() > 1);
            
        } catch (SiteException e) {
            Trace.log_str(Trace.prxy_ref, 16, 0, "SiteException: " + e.getMessage());
        }
    }

    /**
     * This method gets the content page for saving the CME configuration
     * if the user may save the CLI configuration.
     * 
     * @param session    Session properties
     * @return The name of the page to be displayed, or null
     */
    public String getContentPage(SessionProperties session) {
        // The save page is offered only to users who may save the CLI configuration. Otherwise no
        // page is returned.
        if (session.getCueAAAInterface().canSaveCLIConfiguration()) {
            return ("/WEB-INF/screens/cme/SaveConfigurationCME.jsp");
        }

        // defaults
        return null;
    }

    /**
     * 
     * Saves the router running configuration into flash
     */
    private void performSave(HttpServletRequest request, ObjectListForm form, 
            CMEUserForm thisForm, CMEFeatureSubsystem cme, MessageResources messages) {
        
        ITSConnection conn = null;
        String siteName = "";
        String err = "";
        
        
        if (thisForm.getShowSelectSite()) {
            // This strips the five character "SAVE:" prefix, so "SAVE:branch1" gives "branch1".
            // Without a site choice the suffix is ignored.
            siteName = form.getSubmitType().substring(5);
        } else {
            siteName = "local";
        }

        try {
            conn = cme.getConnectionCache().getAdminConnection(siteName);
        
            conn.saveRouterConfiguration();

            // Rereading the configuration fills the ITS error status that is checked next.
            conn.getConfig(false);  // prompt any errors

            AVMException errstatus = conn.getITSErrorStatus();
            if (errstatus.size() > 0) {
                while(errstatus.hasNext()) {
                    AVMException ae = (AVMException) errstatus.next();
                    // The messages are joined with a literal backslash followed by n, not with a
                    // newline character.
                    err += ae.getMessage() + "\\n";
                }
            } else {
                err += messages.getMessage("administration.saveconfig.success");
            }

        } catch (AVMException ae) {
            // AVMException is caught before Exception so that its getMessages text is reported.
            err += messages.getMessage("administration.saveconfig.failure") + " " + ae.getMessages();
        } catch (Exception e) {
            err += messages.getMessage("administration.saveconfig.failure") + " " + e.getMessage();
        }

        if (err.length() != 0) {
            request.setAttribute("feedback", err);
        }
    }

    /**
     * Creates the CNF files on the selected site and reports success or the exception message as
     * feedback.
     */
    private void performCreateCnfFiles(HttpServletRequest request, ObjectListForm form, 
            CMEUserForm thisForm, CMEFeatureSubsystem cme, MessageResources messages) {
        
        ITSConnection conn = null;        
        String siteName = "";
        
        if (thisForm.getShowSelectSite()) {
            // This strips the ten character "CREATECNF:" prefix, so "CREATECNF:branch1" gives
            // "branch1".
            siteName = form.getSubmitType().substring(10);
        } else {
            siteName = "local";
        }
        
        try {
            conn = cme.getConnectionCache().getAdminConnection(siteName);
        
            conn.createCnfFiles();

            request.setAttribute("feedback", messages.getMessage("cme.create.cnf.ok"));
        } catch (Exception e) {
            request.setAttribute("feedback", messages.getMessage("cme.create.cnf.fail", e.getMessage()));
        }
    }

}
