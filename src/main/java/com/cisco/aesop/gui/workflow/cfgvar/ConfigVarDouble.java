/*
 * Edits a Double variable with the base unbounded text box and validates it with
 * Double.parseDouble.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

public class ConfigVarDouble extends ConfigVar
{
    public static final String TYPE = Double.class.getName();

    public ConfigVarDouble()
    {
        super(TYPE);
    }


    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, -1, type, context);
    }

    /**
     * parseDouble also accepts forms such as 1e3, NaN and Infinity. Text such as 1,5 yields
     * app.error.cfgvar.double.
     */
    public String validate(String value)
    {
        try{
            Double.parseDouble(value);
        }
        catch(NumberFormatException e) {
            return "app.error.cfgvar.double";
        }

        return null; //success!
    }

}
