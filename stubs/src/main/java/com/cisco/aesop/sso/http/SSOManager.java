// Stands in for the appliance's single sign-on service (a sign-in service, not rebuilt here).
package com.cisco.aesop.sso.http;

import javax.servlet.http.HttpSession;

/**
 * Single sign-on state of a web session: whether and as whom it signed on, and what it keeps
 * for the applications it signs on to.
 */
public class SSOManager {
    private static final String PREFIX = "com.cisco.aesop.sso.http.";

    public static boolean isAuthenticated(HttpSession session) {
        return Boolean.TRUE.equals(session.getAttribute(PREFIX + "authenticated"));
    }

    public static void setAuthenticated(HttpSession session, boolean authenticated) {
        session.setAttribute(PREFIX + "authenticated", Boolean.valueOf(authenticated));
    }

    public static String getUsername(HttpSession session) {
        return (String)session.getAttribute(PREFIX + "username");
    }

    public static void setUsername(HttpSession session, String username) {
        session.setAttribute(PREFIX + "username", username);
    }

    public static Object getAttribute(HttpSession session, String name) {
        return session.getAttribute(PREFIX + "attr." + name);
    }

    public static void setAttribute(HttpSession session, String name, Object value) {
        session.setAttribute(PREFIX + "attr." + name, value);
    }

    /** A sign-off ends the sign-on: the session no longer counts as authenticated. */
    public static void setSignoff(HttpSession session, boolean signoff) {
        if (signoff)
            setAuthenticated(session, false);
    }
}
