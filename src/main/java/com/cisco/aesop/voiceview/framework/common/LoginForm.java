package com.cisco.aesop.voiceview.framework.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.struts.action.ActionForm;

/**
 * Form bean for the login action. The initial path and query are those of the page asked for
 * before the login, to go on to after it.
 */
public class LoginForm extends ActionForm {
    private String username = "";
    private String password = "";
    private String submitType = "";
    private String initialPath = "";
    private Hashtable initialQuery = new Hashtable();

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getSubmitType() {
        return submitType;
    }
    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }
    public String getInitialPath() {
        return initialPath;
    }
    public void setInitialPath(String initialPath) {
        this.initialPath = initialPath;
    }
    public Hashtable getInitialQuery() {
        return initialQuery;
    }
    public void setInitialQuery(Hashtable initialQuery) {
        this.initialQuery = initialQuery;
    }

    /**
     * The initial query (parameter name to String[] values) as a query string. Encoded as
     * ISO-8859-1, since parseQueryString decoded each %XX byte to one char.
     */
    public String getInitialQueryString() {
        StringBuffer s = new StringBuffer();
        for (Enumeration e = initialQuery.keys(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            String[] values = (String[])initialQuery.get(name);
            for (int i = 0; i < values.length; i++) {
                s.append(s.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(values[i]));
            }
        }
        return s.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
