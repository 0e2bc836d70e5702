/*
 * Edits a document variable as a 40-column text input whose value is escaped. validate checks that
 * the value forms a URL by constructing java.net.URL.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import java.net.MalformedURLException;
import java.net.URL;

public class ConfigVarDocument extends ConfigVar
{
    /**
     * Sets the display width through the size attribute. Unlike maxlength, it does not limit how
     * much can be typed.
     */
    private static final int SIZE = 40;
    public static final String FILE_PROTOCOL = "file://";
    public static final String TYPE = "com.cisco.doc.Document";

    public ConfigVarDocument()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        StringBuffer html = addVar(new StringBuffer(), name, type);
        html.append("<input type=\"text\" name=").append(name);
        html.append(" size=").append(SIZE);
        html.append(" value=\"").append(escapeHtml(value)).append("\" onchange='javascript:setPageDirty();'>");

        return html.toString();
    }

    /**
     * A private copy of the base escaping, applied to the value inside the quoted value attribute.
     */
    private static String escapeHtml(String s)
    {
        if(null == s) {
            return s;
        }
        StringBuffer buf = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch(c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    public String validate(String value)
    {
        //Make sure this is a valid URL
        try {
            new URL(value);
        }
        catch (MalformedURLException e) {
            return "app.error.docvar.invalid";
        }

        return null;
    }
}
