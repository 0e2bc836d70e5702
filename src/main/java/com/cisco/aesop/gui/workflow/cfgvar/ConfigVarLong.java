/*
 * Edits a Long variable with the base unbounded text box and validates it with Long.parseLong.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarLong extends ConfigVar
{
    public static final String TYPE = Long.class.getName();

    public ConfigVarLong()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, -1, type, context);
    }

    /**
     * parseLong rejects decimals, surrounding spaces and values outside the long range, such as
     * 9223372036854775808. Each of these yields app.error.cfgvar.long.
     */
    public String validate(String value)
    {
        try{
            Long.parseLong(value);
        }
        catch(NumberFormatException e) {
            return "app.error.cfgvar.long";
        }

        return null; //success!
    }

}
