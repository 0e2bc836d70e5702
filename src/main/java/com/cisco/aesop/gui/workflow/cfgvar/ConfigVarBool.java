/*
 * Renders a Boolean variable as two radio buttons that share the variable's name, with submitted
 * values true and false and labels from context.getMessage. Exactly one button is checked.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarBool extends ConfigVar
{
    public static final String TYPE = Boolean.class.getName();

    public ConfigVarBool()
    {
        super(TYPE);
    }

    /**
     * The true button is checked when value is the literal "true" or equals the app.label.true
     * text, so either form round-trips. Any other string, including an empty one, checks false.
     * The value must be non-null because equals is called on it.
     */
    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        String trueStr = context.getMessage("app.label.true");
        String falseStr = context.getMessage("app.label.false");
        StringBuffer html = addVar(new StringBuffer(), name, type);
        if(value.equals("true") || value.equals(trueStr)) {
            html.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"true\" onchange='javascript:setPageDirty();' CHECKED>").append(trueStr);
            html.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"false\" onchange='javascript:setPageDirty();'>").append(falseStr);
        }
        else {
            html.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"true\" onchange='javascript:setPageDirty();'>").append(trueStr);
            html.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"false\" onchange='javascript:setPageDirty();' CHECKED>").append(falseStr);
        }

        return html.toString();
    }

    /**
     * Returns false, overriding the base default of true; this is the only class shown that does
     * so.
     */
    public boolean getBoxed()
    {
        return false;
    }
}
