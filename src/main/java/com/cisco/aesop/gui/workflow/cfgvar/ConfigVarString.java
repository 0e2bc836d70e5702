/*
 * Edits a String variable with the base text input and a length cap.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarString extends ConfigVar
{
    public static final String TYPE = String.class.getName();
    /**
     * Passed as maxlen, which gives maxlength=64. This limits typing in the browser, while the
     * inherited validate accepts any length.
     */
    private static final int MaxLength = 64;

    public ConfigVarString()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, MaxLength, type, context);
    }

}
