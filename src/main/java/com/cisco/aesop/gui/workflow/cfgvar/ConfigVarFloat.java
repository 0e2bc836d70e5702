/*
 * Edits a Float variable with the base unbounded text input. It has no validate override, so it
 * accepts any text.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarFloat extends ConfigVar
{
    public static final String TYPE = Float.class.getName();

    public ConfigVarFloat()
    {
        super(TYPE);
    }


    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, -1, type, context);
    }

}
