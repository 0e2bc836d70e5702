/*
 * Renders a password variable as an HTML password input, which masks what is typed. It has no
 * length limit, and the base validate accepts any value.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarPassword extends ConfigVar
{
    public static final String TYPE = "com.cisco.wfframework.variables.StringPassword";

    public ConfigVarPassword()
    {
        super(TYPE);
    }

    /**
     * The existing value is prefilled, escaped, into the value attribute, so an untouched field
     * submits the same value.
     */
    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        StringBuffer html = addVar(new StringBuffer(), name, type);
        html.append("<input type=\"password\" name=").append(name);
        html.append(" value=\"").append(escapeHtml(value)).append("\" onchange='javascript:setPageDirty();'>");

        return html.toString();
    }

    /**
     * A private copy of the base escaping, applied to the prefilled value.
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
}
