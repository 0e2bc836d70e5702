package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarBool extends ConfigVar
{
    public static final String TYPE = Boolean.class.getName();

    public ConfigVarBool()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String textSize, OptionalParametersTag context)
    {
        String trueStr = context.getMessage("app.label.true");
        String falseStr = context.getMessage("app.label.false");
        StringBuffer would = addVar(new StringBuffer(), name, type);
        if(value.equals("true") || value.equals(trueStr)) {
            would.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"true\" onchange='javascript:setPageDirty();' CHECKED>").append(trueStr);
            would.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"false\" onchange='javascript:setPageDirty();'>").append(falseStr);
        }
        else {
            would.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"true\" onchange='javascript:setPageDirty();'>").append(trueStr);
            would.append("<input type=\"radio\" name=").append(name).append(
                    " value=\"false\" onchange='javascript:setPageDirty();' CHECKED>").append(falseStr);
        }

        return would.toString();
    }

    public boolean getBoxed()
    {
        return false;
    }
}
