/*
 * Edits a BigInteger variable as an unbounded text box and validates it by attempting the
 * BigInteger constructor.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import java.math.BigInteger;

public class ConfigVarBigInt extends ConfigVar
{
    public static final String TYPE = BigInteger.class.getName();

    public ConfigVarBigInt()
    {
        super(TYPE);
    }


    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, -1, type, context);
    }

    /**
     * A fractional value such as 1.5 fails BigInteger parsing and yields app.error.cfgvar.bigint.
     */
    public String validate(String value)
    {
        try{
            new BigInteger(value);
        }
        catch(NumberFormatException e) {
            return "app.error.cfgvar.bigint";
        }

        return null; //success!
    }
}
