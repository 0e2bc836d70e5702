/*
 * Struts action that handles the login form. It fills the form with the minimum password length
 * and the expanded login banner, then passes the request to the LoginObservable registered in the
 * application data, whose observers return the forward name. When the session then holds an AAA
 * interface, it rebuilds the session's menubar: each subsystem in list order adds its items, and
 * every item's key is replaced by its localized message text, recursing into submenus.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.aesoputil.LoginBanner;
import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.ArrayList;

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

public class LoginAction extends Action {
    public LoginAction() {
    }

    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException {

        ServletContext context = getServlet().getServletContext();
        HttpSession session = request.getSession();
        SessionProperties prop =
                (SessionProperties) session.getAttribute(
                        "com.cisco.aesop.gui.subsystem.SessionProperties");
        // Requires ApplicationInitServlet to have stored the application data and a subsystem to
        // have registered LoginObservable before any login request arrives.
        LoginObservable o =
                (LoginObservable)((GUIApplicationData)context.getAttribute(GUIApplicationData.class.getName())).getObservable(
                        LoginObservable.class.getName());

        LoginForm Form = (LoginForm) form;
        MessageResources resources = getResources();

        doFormInitialization(Form);
        // The observers decide the outcome; the returned name, such as homepage, login or
        // passwordexpired, is resolved through the mapping below.
        String forward = o.notifyLoginPerform(prop, Form, context, request, response, resources);

		// The AAA interface is non-null only when a login step stored it and did not clear it, so
		// refused offline logins get no menubar.
		if (prop.getCueAAAInterface() != null)
            generateMenubar(session);
        return mapping.findForward(forward);
    }

    private void doFormInitialization(LoginForm Form) {
        Form.setMinPasswordLength(SystemPreferences.getMinPasswordLength());
        Form.setBanner(LoginBanner.getBannerExpanded());
    }

    private void generateMenubar(HttpSession session) {
        GUIApplicationData appData = (GUIApplicationData)getServlet().getServletContext().getAttribute(GUIApplicationData.class.getName());
        SessionProperties prop = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        ArrayList subs = appData.getSubsystemList();
        // A new root is built on every call, so the session's previous menubar is replaced rather
        // than extended.
        Menu root = new Menu();
        for (int i = 0; i < subs.size(); i++) {
            GUISubsystem s = (GUISubsystem)subs.get(i);
            s.initializeMenubar(root, prop);
        }
        localizeMenubar(root, this.getResources());
        prop.setRootMenu(root);
    }

    private void localizeMenubar(Menu root, MessageResources msgres) {
        int s = root.size();
        for (int i = 0; i < s; i++) {
            MenuItem m = root.get(i);
            // The item's key is looked up in the message resources to give its display name, and
            // submenus are handled depth-first by recursion.
            m.setLocalizedName(msgres.getMessage(m.getKey()));
            if (m.getSubMenu() != null) {
                localizeMenubar(m.getSubMenu(), msgres);
            }
        }
    }
}
