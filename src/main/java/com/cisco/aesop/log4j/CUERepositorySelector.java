/*
 * Gives log4j one fixed repository whose root logger starts at DEBUG and whose getLogger has the
 * supplied factory create loggers; every getLoggerRepository call returns that same instance.
 */
package com.cisco.aesop.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootCategory;

public class CUERepositorySelector implements RepositorySelector {
	final CUELoggerRepository repository;

	public CUERepositorySelector(LoggerFactory lf) {
		repository = new CUELoggerRepository(new RootCategory(Level.DEBUG), lf);
	}

	/** 
	 * Always return Repository.  
	 */
	public LoggerRepository getLoggerRepository() {
		return repository;
	}
}
