/*
 * Renders a schedule variable as a drop-down of the business-hour schedule names from
 * AELocalBHandHSManipulator.getBusinessHourSchedules. Matching is case-insensitive, and an
 * unlisted value is kept as an option marked Invalid. No empty choice is offered, and no button
 * follows the list.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import com.cisco.aesop.gui.workflow.AELocalBHandHSManipulator;

import java.util.ArrayList;

public class ConfigVarSchedule extends ConfigVar
{
    public static final String TYPE = "com.cisco.schedule.Schedule";

    public ConfigVarSchedule()
    {
        super(TYPE);
    }

    /**
     * pValue must be non-null because its length is read before any comparison.
     */
    public String getControl(String pName, String pValue,
                             String formName, OptionalParametersTag context)
    {
        StringBuffer html = addVar(new StringBuffer(), pName, type);
        html.append("<select name=").append(pName).append(" onchange='javascript:setPageDirty();'>");

        boolean found = false;

        // Each entry is cast to String, so the list must hold only strings.
        ArrayList scheduleEntries = AELocalBHandHSManipulator.getBusinessHourSchedules();

        for (int i = 0; i < scheduleEntries.size(); i++) {
            String key = (String) scheduleEntries.get(i);

            html.append("<option value=\"").append(escapeHtml(key)).append("\"");
            // With an empty pValue no option is marked, so the browser shows the first schedule as
            // chosen.
            if (pValue.length() > 0 && key.equalsIgnoreCase(pValue)) {
                found = true;
                html.append(" SELECTED");
            }
            html.append(">").append(escapeHtml(key)).append("</option>");
        }

        // An unlisted non-empty value becomes a selected option labelled with " (Invalid)". Its
        // submitted value stays the original text.
        if (!found && pValue.length() > 0) {
            html.append("<option value=\"").append(escapeHtml(pValue)).append("\" SELECTED>")
              .append(escapeHtml(pValue)).append(" (Invalid)").append("</option>");
        }

        html.append("</select>");
        return html.toString();
    }

    /**
     * A private copy of the base escaping, applied to the schedule names and the current value.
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
