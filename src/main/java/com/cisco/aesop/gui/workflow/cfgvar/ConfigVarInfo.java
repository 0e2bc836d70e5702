/*
 * A lazily built singleton registry that maps a variable type string to one shared ConfigVar able
 * to render it. The constructor walks the varType table, creates each handler by reflection from
 * its class name and stores it under that handler's TYPE. getConfigVar then looks handlers up by
 * that same string.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import java.util.HashMap;

public class ConfigVarInfo
{
    /**
     * Each row pairs a handler's TYPE with its class name. If two rows shared a TYPE, the later
     * row would replace the earlier one in the map.
     */
    private final String[][] varType =
            {
                    {ConfigVarInt.TYPE, ConfigVarInt.class.getName()},
                    {ConfigVarString.TYPE, ConfigVarString.class.getName()},
                    {ConfigVarFloat.TYPE, ConfigVarFloat.class.getName()},
                    {ConfigVarBool.TYPE, ConfigVarBool.class.getName()},
                    {ConfigVarPrompt.TYPE, ConfigVarPrompt.class.getName()},
                    {ConfigVarPassword.TYPE, ConfigVarPassword.class.getName()},
                    {ConfigVarLocale.TYPE, ConfigVarLocale.class.getName()},
                    {ConfigVarCurrency.TYPE, ConfigVarCurrency.class.getName()},
                    {ConfigVarDocument.TYPE, ConfigVarDocument.class.getName()},
                    {ConfigVarLong.TYPE, ConfigVarLong.class.getName()},
		            {ConfigVarDouble.TYPE, ConfigVarDouble.class.getName()},
                    {ConfigVarBigInt.TYPE, ConfigVarBigInt.class.getName()},
                    {ConfigVarBigDecimal.TYPE, ConfigVarBigDecimal.class.getName()},
                    {ConfigVarChar.TYPE, ConfigVarChar.class.getName()},
                    {ConfigVarSchedule.TYPE, ConfigVarSchedule.class.getName()},
                    {ConfigVarDate.TYPE, ConfigVarDate.class.getName()},
                    {ConfigVarTime.TYPE, ConfigVarTime.class.getName()}
            };

    private HashMap<String, ConfigVar> varMap;

    private static ConfigVarInfo cfgVarInfo = null;

    private ConfigVarInfo()
    {
        varMap = new HashMap<String, ConfigVar>();
        for(int i = 0; i < varType.length; ++i) {
            try{
                // Requires each class to have a public no-argument constructor. A row that fails
                // to load or instantiate is skipped without any report, so its type later looks up
                // as null.
                ConfigVar v = (ConfigVar)Class.forName(varType[i][1]).newInstance();
                varMap.put(varType[i][0], v);
            }
            catch(Exception e) { /*do nothing*/ }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConfigVarInfo getConfigVarInfo()
    {
        if(null == cfgVarInfo) {
            cfgVarInfo = new ConfigVarInfo();
        }

        return cfgVarInfo;
    }

    /**
     * Returns null for an unregistered type. The returned handler is the one shared instance for
     * that type.
     */
    public ConfigVar getConfigVar(String type)
    {
        return varMap.get(type);
    }
}
