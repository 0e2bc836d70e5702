package com.cisco.aesop.log4j;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Extension of the Logger class from log4j that discards all log requests.
 */
public class NullLogger extends Logger {

	/**
	 * Package-private, so instances are made within this package. CUELoggerFactory returns one
	 * when no registered factory yields a logger. isDebugEnabled, isInfoEnabled and isEnabledFor
	 * are not overridden, so they follow the hierarchy's levels, where the root is DEBUG, even
	 * though every request here is dropped. Callers that guard costly work on those checks still
	 * do that work.
	 */
	NullLogger(String name) {
		super(name);
		System.out.println("NullLogger.<init>: name=" + name); // TODO remove println
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#debug(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void debug(Object message, Throwable t) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#error(java.lang.Object)
	 */
	public void error(Object message) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#error(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void error(Object message, Throwable t) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#fatal(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void fatal(Object message, Throwable t) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#info(java.lang.Object)
	 */
	public void info(Object message) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#info(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void info(Object message, Throwable t) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#warn(java.lang.Object)
	 */
	public void warn(Object message) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#warn(java.lang.Object,
	 *      java.lang.Throwable)
	 */
	public void warn(Object message, Throwable t) {
		// do nothing
	}
	
	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#l7dlog(Priority, String, Object[], Throwable)
	 */
	public void l7dlog(Priority priority, String key, Object[] messages, Throwable t) {
		// do nothing
	}
	
	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#log(Priority, Object, Throwable)
	 */
	public void log(Priority priority, Object message, Throwable t) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#log(Priority, Object)
	 */
	public void log(Priority priority, Object message) {
		// do nothing
	}

	/**
	 * Do nothing.
	 * 
	 * @see org.apache.log4j.Category#log(String, Priority, Object, Throwable)
	 */
	public void log(String fqcn, Priority priority, Object message, Throwable t) {
		// do nothing
	}


}
