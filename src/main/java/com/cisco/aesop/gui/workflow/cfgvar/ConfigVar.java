/*
 * Abstract base for the workflow-variable editors. Each subclass passes its type string to the
 * constructor and implements getControl to return an HTML fragment. The helpers here build the
 * shared pieces: addVar writes a script that records the name and type pair in the page's
 * ScriptVars array, and getEditControl follows that script with a single text input whose value is
 * HTML-escaped. validate returns null by default, meaning the value is accepted, and getBoxed
 * defaults to true.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

/**
 * Base class - all derived classes must implement getControl() to retrieve
 * the HTML for editing and/or selecting the specific workflow variable type
 * that they are defined to handle.
 */
public abstract class ConfigVar
{
    /**
     * Fixed at construction. getType returns it, and subclasses pass it to addVar and
     * getEditControl.
     */
    protected final String type;

    ConfigVar(String type)
    {
        this.type = type;
    }


    /**
     * A maxlen of -1 omits the maxlength attribute; ConfigVarInt passes 64 and gets maxlength=64.
     * The type parameter, not the field, is what gets registered, and every caller shown passes
     * the field. The context parameter is not read here.
     */
    protected String getEditControl(String name, String value, int maxlen, String type, OptionalParametersTag context)
    {
        StringBuffer html = addVar(new StringBuffer(), name, type);
        html.append("<input type=\"text\" name=").append(name);
        if(-1 != maxlen) {
            html.append(" maxlength=").append(maxlen);
        }
        html.append(" value=\"").append(escapeHtml(value)).append("\" onchange='javascript:setPageDirty();'>");

        return html.toString();
    }

    /**
     * Replaces &, <, >, the double quote and the single quote with entities so text can sit inside
     * a quoted attribute, for example a<b"c becomes a&lt;b&quot;c. A null input comes back as
     * null.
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


    /**
     * Appends a script element that stores the pair at ScriptVars[varNum] and increments varNum.
     * It returns the same buffer so callers can chain further appends.
     */
    protected StringBuffer addVar(StringBuffer html, String name, String type)
    {
        html.append("<script>").
                append("ScriptVars[varNum++]=new NameTypePair('").append(name).append("','").append(type).append("');").
                append("</script>");

        return html;
    }

    public abstract String getControl(String name, String value, String formName, OptionalParametersTag context);

    public final String getType()
    {
        return type;
    }

    /**
     * Returns null when the value is acceptable and a non-null error string otherwise; the base
     * accepts every value.
     */
    public String validate(String value)
    {
        return null;
    }

    public boolean getBoxed()
    {
        return true;
    }
}
