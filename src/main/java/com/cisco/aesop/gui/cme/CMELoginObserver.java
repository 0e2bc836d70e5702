package com.cisco.aesop.gui.cme;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.cme.framework.CMEUserForm;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.framework.LoginForm;
import com.cisco.aesop.vmgui.framework.LoginObserver;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.MessageResources;

/**
 * The CMELoginObserver configures the user's CME connection as part of
 * user login.
 */
public class CMELoginObserver extends LoginObserver {

    public CMELoginObserver() {
        super();
    }

    /**
     * This method is called upon successful login by the system user. It sets the
     * site of the user in the user form and sets up the CME login.
     *
     * @param session        Session Properties
     * @param lform          Login form to convey user login credentials to subject
     * @param context        Servlet context used to access subsystem instance
     * @param request        Servlet request used to access request objects
     * @param response       Servlet response
     * @param messages       Message resources
     * @return always null
     */
    public String notifyLoginPerform(SessionProperties session, LoginForm lform,
                                     ServletContext context, HttpServletRequest request,
                                     HttpServletResponse response, MessageResources messages) {

        CMEFeatureSubsystem cme = (CMEFeatureSubsystem) context.getAttribute(CMEFeatureSubsystem.class.getName());
        
        // Get the CME user form of the session

        CMEUserForm form = CMEUserObserver.getForm(request.getSession());
        
        // A login name with no local user falls back to the "local" site.
        LocalUser user = (LocalUser) UserHelper.getLocalUser(lform.getUsername());

        try {
            // Both site names in the form start as the user's site.
            AesopSite site = AesopSiteHelper.getSite((user != null) ? user.getSiteName() : "local");

            // set the site name of the user in the form
            form.setLoginSiteName(site.getName());
            form.setSiteName(site.getName());

            // Users with site.configuration get no per-user CME connection, because
            // initializeAdminLogin does nothing.
            if (session.getCueAAAInterface().isAuthorized("site.configuration")) {
                initializeAdminLogin(cme);
                
            } else {
                initializeUserLogin(cme, lform, form, site);
            }
        } catch (SiteException e) {
            // When the site is not found the login goes on, and the form keeps no CME connection.
            Trace.log_str(Trace.prxy_ref, 2, 0, "SiteException: " + e.getMessage());
        }

        return null;
    }

    /**
     * Initialize the administration login. Currently does nothing.
     * @param cme the CME feature subsystem
     */
    private static void initializeAdminLogin(CMEFeatureSubsystem cme) {
    }

    /**
     * Initialize a CUCME user login
     * @param cme the CME feature subsystem
     * @param lform the login form with the user's credentials
     * @param form the CME user form receiving the connection
     * @param site the site of the user
     */
    private static void initializeUserLogin(CMEFeatureSubsystem cme, LoginForm lform,
                                            CMEUserForm form, AesopSite site) {
        // the CME admin account gets no user connection
        if (site.getWebUsername().equals(lform.getUsername())) {
            Trace.log_str(Trace.prxy_ref, 2, 0, "User ID same as the CME Admin username. No phone");
        } else {
        // The XML credentials are empty, so only the web user login is made.
        ITSConnection cc = new ITSConnection(site.getHostname(), 
                                                 lform.getUsername(), lform.getPassword(),
                                                 "", "");
            try {
                cc.login();
                // 3001 is the administrator login type
                if (cc.getLoginType() == ITSConnection.LOGINTYPE_ADMIN) {
                    Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: CME admin login. Demoting to no login.");
                } 
                else {
                    Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: CME user login ok");
                    form.setCmeConnection(cc);
                }
            } catch (LoginException le) {
                Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: CME user login failed - first attempt");
                // After a failed first login, the site administration connection sets the user's
                // ITS password to the one just entered. The login is then retried once.
                try {
                    ITSConnection adminCC = cme.getConnectionCache().getAdminConnection(site.getName());
                    
                    //replace the ITS password

                    if (!adminCC.updateUserPassword(lform.getUsername(), lform.getPassword())) {
                        // A false result means the user is unknown on CME, so the method returns
                        // without a connection.
                        Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: User not found on CME.");
                        //user doesn't exist.  demote level to no login.
                        return;
                    }
                } catch (Exception e) {
                    // Any failure while getting the administration connection or updating the
                    // password ends the login without a CME connection.
                    Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: Lost contact with site. Demoting to no login. " + e.getMessage());
                    //lost contact with the site. demote level to no login.
                    return;
                }
                
                try {
                    cc.login();
                    if (cc.getLoginType() == ITSConnection.LOGINTYPE_ADMIN) {
                        Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: CME admin login. Demoting to no login.");
                    } else {
                        Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: CME user login ok");
                        form.setCmeConnection(cc);
                    }
                } catch (LoginException le2) {
                    // A second failure leaves the form without a CME connection.
                    Trace.log_str(Trace.prxy_ref, 2, 0, "CMELoginObserver: User not found on CME. " + le2.getMessage());
                }
            }
        }
    }
}
