/*
 * Edits a BigDecimal variable as an unbounded text box and validates it by attempting the
 * BigDecimal constructor.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import java.math.BigDecimal;

public class ConfigVarBigDecimal extends ConfigVar
{
    public static final String TYPE = BigDecimal.class.getName();

    public ConfigVarBigDecimal()
    {
        super(TYPE);
    }


    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        return getEditControl(name, value, -1, type, context);
    }

    /**
     * Any string the constructor rejects, such as 1.2.3, yields app.error.cfgvar.bigdec. The
     * parsed number is discarded.
     */
    public String validate(String value)
    {
        try{
            new BigDecimal(value);
        }
        catch(NumberFormatException e) {
            return "app.error.cfgvar.bigdec";
        }

        return null; //success!
    }

}
