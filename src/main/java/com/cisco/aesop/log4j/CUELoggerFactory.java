package com.cisco.aesop.log4j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Extension of the LoggerFactory.  
 * 
 * A CUE Logger is maintanied by a LoggerFactory, and will typically
 * be manufactured upon request for a "log4j category" through the 
 * LoggerFactory 
 * (returned by LoggerFactory.makeNewLoggerInstance(<cat-name>).
 * 
 * The registered factories are asked in turn; if none of them supplies a
 * Logger, a NullLogger is returned.
 */
public class CUELoggerFactory implements LoggerFactory {
    
	/**
	 * Created when the class loads, which also installs the repository selector. Just using this
	 * class routes LogManager loggers through here.
	 */
	private static final CUELoggerFactory singleton = new CUELoggerFactory();
	
	protected List factories;  // List<LoggerFactory> 
	
    private CUELoggerFactory() {
    	// Set before the selector is installed, so the list exists before any logger request can
    	// reach this factory.
    	factories = new ArrayList(2);
        LogManager.setRepositorySelector(new CUERepositorySelector(this), null); 
    }

    public static CUELoggerFactory getInstance() {
    	return singleton;
    }

    
    public void register(LoggerFactory component) {
    	factories.add(component);
    }
    
    public Logger makeNewLoggerInstance(String category) {
    	Logger logger;
    	// Factories are asked in registration order, and the first non-null logger wins.
    	for (Iterator iter = factories.iterator(); iter.hasNext();) {
    		LoggerFactory factory = (LoggerFactory) iter.next();
    		logger = factory.makeNewLoggerInstance(category);
    		if (logger != null) {
    			return logger;
    		} 
    	}
    	return new NullLogger(category); 
    }

}
