/*
 * Supplies one shared logger for the REST webapp, built on LoggerBase with a fixed module and
 * entity name, plus public activity labels for callers to use.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.util.logger.LoggerBase;

public class RestLogger extends LoggerBase
{
	static final private String module = "gen";
	
	static final private String entity = "Rest Webapp";
		
	static final public String act_validation          = "Bean Validation";
	
	static final public String act_user_group         = "Users and Groups";
	
	static final public String act_notification_settings = "Notification Settings";
	
	static final public String act_notification_profile  = "Notification Profile";
		
	protected RestLogger() {
		super(module,entity);
	}
	
	private static RestLogger instance = null;
	
	/**
	 * Created lazily on the first call; synchronized so that concurrent first calls still produce
	 * a single instance.
	 */
	static public synchronized RestLogger logger() {
		if (instance == null)
			instance = new RestLogger();
		return instance;
	}
}
