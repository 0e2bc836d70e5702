package com.cisco.aesop.log4j;

import com.cisco.aesop.err.ErrReport;

/**
 * Implement some methods for CUELoggerFactory
 * within the Java task.
 */
public interface CUEAtrace
{
    /**
     * Gives the entity ref that CUELogger passes to every atrace call.
     */
    int getAesopEntityRef(String name);
    
    int getDebugActivity();

    int getInfoActivity();

    int getWarnActivity();

    int getErrorActivity();

    int getCrashActivity();

    ErrReport getErrorLogger();
}
