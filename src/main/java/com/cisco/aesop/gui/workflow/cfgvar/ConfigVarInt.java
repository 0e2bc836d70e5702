/*
 * Edits an Integer variable with the base text input capped at 64 characters; the base validate
 * accepts any text.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarInt extends ConfigVar
{
    public static final String TYPE = Integer.class.getName();

    public ConfigVarInt()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, 64, type, context);
    }
}
