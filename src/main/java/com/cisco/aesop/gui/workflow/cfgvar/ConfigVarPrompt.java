/*
 * Renders a prompt variable as a drop-down of the prompts PromptManipulator.getAllPrompts returns
 * for the context's language, optionally followed by an Upload button. Unlike the currency and
 * locale controls, it has no empty choice. With an empty value, the browser therefore preselects
 * the first listed prompt.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import com.cisco.aesop.gui.workflow.PromptManipulator;
import com.cisco.aesop.vmgui.common.AVMException;

public class ConfigVarPrompt extends ConfigVar
{
    public static final String TYPE = "com.cisco.prompt.Playable";

    public ConfigVarPrompt()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        StringBuffer html = addVar(new StringBuffer(), name, type);
        html.append("<select name=").append(name).append(" onchange='javascript:setPageDirty();'>");

        boolean found = false;

        String[] prompts;
        // On AVMException the stack trace is printed and the list is treated as empty. That leaves
        // only the invalid-value option, if there is one.
        try {
            prompts = PromptManipulator.getAllPrompts(context.getLanguage());
        }
        catch(AVMException e) {
            e.printStackTrace();
            prompts = new String[0];
        }
        for(int i = 0; i < prompts.length; ++i) {
            html.append("<option value=\"").append(escapeHtml(prompts[i])).append("\"");
            // The match is case-insensitive, and an empty value never matches, so no listed option
            // is marked for it.
            if(value.length() > 0 && prompts[i].equalsIgnoreCase(value)) {
                found = true;
                html.append(" SELECTED");
            }
            html.append(">").append(escapeHtml(prompts[i])).append("</option>");
        }
        // A non-empty value with no listed match is still offered and selected, with " (Invalid)"
        // added only to its label. Its option value stays the bare value, so a submit keeps it
        // unchanged.
        if(!found && value.length() > 0) {
            html.append("<option value=\"").append(escapeHtml(value)).append("\" SELECTED>").append(escapeHtml(value)).append(" (Invalid)").append("</option>");
        }

        html.append("</select>");


        // The button opens the upload page through PopupNewWindow with the context language as
        // selectedLanguage. It appears only when getShowPromptUploadBox is true.
        if (context.getShowPromptUploadBox()) {
            html.append("&nbsp;<input type=\"button\" value=\"Upload\"");
            html.append(" onclick=\"javascript:");
            html.append("PopupNewWindow('");
            html.append("/admin/SA/UploadPrompt.do?languageChange=true");
            html.append("&selectedLanguage=");
            html.append(context.getLanguage());
            html.append("')\">");
        }

        return html.toString();
    }

    /**
     * A private copy of the base escaping, applied to each prompt name and the current value.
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
