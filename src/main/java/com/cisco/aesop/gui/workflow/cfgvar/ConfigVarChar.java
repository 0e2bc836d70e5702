/*
 * Edits a Character variable with the base text input, with no maxlength, and accepts any text
 * through the base validate.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarChar extends ConfigVar
{
    public static final String TYPE = Character.class.getName();

    public ConfigVarChar()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, -1, type, context);
    }
}
