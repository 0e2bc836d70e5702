/*
 * Supplies one shared logger for the um2 module's cue entity, handing those two labels to
 * LoggerBase when it is built.
 */
package com.cisco.aesop.usermanagement2.cue.logger;

import com.cisco.aesop.util.logger.LoggerBase;

public class CueUMLogger extends LoggerBase
{
    private static final String module = "um2";
    private static final String entity = "cue";

    public static final String CUE_GROUP_FACTORY = "CUEGroupFactory";
    public static final String CUE_USER_FACTORY = "CUEUserFactory";
    
    private CueUMLogger()
    {
        super(module, entity);
    }

    private static CueUMLogger instance = null;
    /**
     * Creates the instance on the first call, then returns that same object on every later call.
     */
    public static CueUMLogger getInstance()
    {
        if (instance == null)
        {
            instance = new CueUMLogger();
        }
        return instance;
    }
}
