package com.cisco.aesop.log4j;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * 
 * A simple Logger repository that simply defers to a LoggerFactory.
 *  
 * Functionality primarily derives from Hierachy.
 */
// TODO check that there is no need to support
// view, addHierarchyEventListener, fireAddAppenderEvent
public class CUELoggerRepository extends Hierarchy {
	
	private LoggerFactory loggerFactory;
	
	/**
	 * Note that the logger supplied is the root logger.
	 * @param rootLogger 
	 * @param lf 
	 */
	public CUELoggerRepository(Logger rootLogger, LoggerFactory lf) {
		super(rootLogger);
		this.loggerFactory = lf;
	}

    /**
     * Every request goes through loggerFactory. Hierarchy keeps loggers by name, so the factory is
     * asked once per category.
     */
    public Logger getLogger(String name) {
        return getLogger(name, loggerFactory); 
  }
}
