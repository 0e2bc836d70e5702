package com.cisco.aesop.vmgui.core;

public interface AesopSystemObject 
{				
	/**
	 * Type codes that AVMUserGroup stores and getType returns.
	 */
	public static final int OBJ_USER 			= 1001;
	public static final int OBJ_GROUP 			= 1002;
        public static final int OBJ_DLIST 			= 1004;
	

        /**
         * Dumps the contents of the object to System.out
         */
        public void dump ();

   /** Gets the value that the key is mapped to. */
	public Object getProperty(String key);
}
