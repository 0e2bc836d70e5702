/*
 * Renders a Locale variable as a drop-down of the languages from AVMLicense.getTUILanguages. The
 * list opens with an empty-value choice and is followed by an Edit button that calls the page's
 * doEdit script with the app.enter.locale text. A non-empty current value that is not listed is
 * kept as an extra selected option.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import com.cisco.aesop.vmgui.common.AVMLicense;

import java.util.ArrayList;
import java.util.Locale;

public class ConfigVarLocale extends ConfigVar
{
    public static final String TYPE = Locale.class.getName();

    public ConfigVarLocale()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        String editMsg = context.getMessage("app.enter.locale");
        String noLocale = context.getMessage("app.no.selection");

        StringBuffer html = addVar(new StringBuffer(), name, type);
        html.append("<select name=").append(name).append(" onchange='javascript:setPageDirty();'>");
        html.append("<option value=\"\"");
        if(0 == value.length()) {
            html.append(" SELECTED");
        }
        html.append(">").append(noLocale).append("</option>");

        boolean found = false;
        // The two lists are read in parallel: index i of the true call supplies the label, and the
        // same index of the false call supplies the option value. They must therefore share order
        // and length, and the loop bound uses the label list's size.
        ArrayList langNames = AVMLicense.getTUILanguages(true);
        ArrayList langAbbr = AVMLicense.getTUILanguages(false);

        for(int i = 0; i < langNames.size(); ++i) {
            html.append("<option value=\"").append((String)langAbbr.get(i)).append("\"");
            // The comparison is exact and case-sensitive, so a value differing only in case
            // matches nothing and falls through to the extra option below.
            if(((String)langAbbr.get(i)).equals(value)) {
                found = true;
                html.append(" SELECTED");
            }
            html.append(">").append((String)langNames.get(i)).append("</option>");
        }
        // Keeping an unknown value as a selected option means submitting the form leaves it
        // unchanged.
        if(!found && value.length() > 0) {
            html.append("<option value=\"").append(escapeHtml(value)).append("\" SELECTED>").append(escapeHtml(value)).append("</option>");
        }

        html.append("</select>");
        html.append("<input type=\"button\" value=\"Edit\" onclick=\"javascript:doEdit('").
                append(name).append("','").append(formName).append("','").append(editMsg).append("')\">");

        return html.toString();
    }

    /**
     * A private copy of the base escaping, used here for the current value.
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
