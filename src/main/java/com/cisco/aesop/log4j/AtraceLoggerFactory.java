package com.cisco.aesop.log4j;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ErrReport;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Maps log4j category names to atrace entities within one module and builds an AtraceLogger for
 * each category that matches.
 */
public class AtraceLoggerFactory implements LoggerFactory
{
    private final ErrReport errReport;
    private final String[] log4jCategoryNames;
    private final int moduleId;
    private final int[] entityIds;
    private final int actDebug;
    private final int actInfo;
    private final int actWarn;
    private final int actError;
    private final int actFatal;
    
    /**
     * Create an AtraceLoggerFactory which can create Loggers that are backed by atrace.
     * @param log4jCategoryNames an array of category names - these should
     * all include any root category preceded ".". Example: "com.cisco.aesop.log4j.Foo".  
     * @param moduleId a single moduleId, this should match the AESOP task's moduleId.
     * @param entityIds an array of entityIds that map to the log4jCategoryNames
     * array  
     * @param the remaining args are for the atrace activity levels
     */
    public AtraceLoggerFactory(final String[] log4jCategoryNames, 
            final int moduleId, 
            final int[] entityIds, 
            final int actDebug, 
            final int actInfo, 
            final int actWarn, 
            final int actError, 
            final int actFatal, 
            final ErrReport errReport)
    {
        if (errReport == null)
        {
            throw new NullPointerException("errReport is null");   // TODO localise message
        }
        // Entry i of each array belongs together, so both arrays must be the same length. A null
        // array throws NullPointerException here.
        if (log4jCategoryNames.length != entityIds.length)
        {
            throw new IllegalArgumentException("log4jCategoryNames and atraceEntityRefs arrays not same length");  // TODO localise message
        }
        this.errReport = errReport;
        // The arrays are kept by reference, so changing them later changes the mapping.
        this.log4jCategoryNames = log4jCategoryNames;
        this.moduleId = moduleId;
        this.entityIds = entityIds;
        this.actDebug = actDebug;
        this.actInfo = actInfo;
        this.actWarn = actWarn;
        this.actError = actError;
        this.actFatal = actFatal;
        
        // Factories are queried in registration order, so one created earlier wins for any
        // category that both match.
        CUELoggerFactory.getInstance().register(this);
    }
    
    public Logger makeNewLoggerInstance(String category)
    {
        final int entityId = getEntityId(category);
        // An entity id below zero is treated the same as no match.
        if (entityId >= 0) 
        {
            final int entityRef = atraceLog.sysdb_lkup(moduleId, entityId);

            final Logger logger = new AtraceLogger(category, entityRef,
                    actDebug, actInfo, actWarn, actError, actFatal, errReport);
            return logger;
        }
        else 
        {
            return null;  // will defer to NullLogger
        }
    }
    
    private int getEntityId(String category)
    {
        // The first match in array order wins, not the longest, so list more specific names first.
        // A prefix matches only at a dot: "a.b" matches "a.b.C" but not "a.bc".
        for (int i = 0; i < log4jCategoryNames.length; ++i)
        {
            String log4jCategoryName = log4jCategoryNames[i];
            // look for an exact match on category name, first
            boolean match = category.equals(log4jCategoryName);
            if (!match)
            {
                match = category.startsWith(log4jCategoryName + ".");
            }
            if (match)
            {
                return entityIds[i];
            }
        }
        return -1;
    }
}
