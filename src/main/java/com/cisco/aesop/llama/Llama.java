package com.cisco.aesop.llama;

import java.io.PrintWriter;

/**
 *  Queries and requests against the license limits manager through SysDB paths
 */
public class Llama
{
	/**
	 *  Trace object for this class
	 */
	private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LAPI);

	/*
	 * Used for determining a result - a successful result
	 */
	private static final int SUCCESS = 0;

	/*
	 * Used for determining a result - an unsuccessful operation
	 */
	private static final int FAILURE = 1;

	/*
	 * SysDB path for setting the "allocate ivr port" requestor.  This value
	 * identifies the program on behalf of which an IVR port is being allocated.
	 */
	private static final String IVRPORT_ALLOCATE_REQUESTOR_SYSDB_PATH = 
		"/sw/apps/limitsManager/ivrPort/allocate/requestor";

	/*
	 * SysDB path for setting the "deallocate ivr port" requestor.
	 */
	private static final String IVRPORT_DEALLOCATE_REQUESTOR_SYSDB_PATH = 
		"/sw/apps/limitsManager/ivrPort/deallocate/requestor";

	/*
	 * SysDB path for getting the maximum number of allowable IVR ports
	 */
	private static final String IVRPORT_QUERY_MAXCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/ivrPort/query/maxCount";

	/*
	 * SysDB path for getting the currently used number of IVR ports
	 */
	private static final String IVRPORT_QUERY_CURRCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/ivrPort/query/currCount";

	/*
	 * SysDB path for getting the maximum number of IVR ports allowed
	 * by this platform
	 */
	private static final String IVRPORT_QUERY_PLATCOUNT_SYSDB_PATH =
		"/sw/apps/limitsManager/ivrPort/query/platformCount";

	/*
	 * SysDB path for getting the status of ivr port license
	 */
	private static final String IVRPORT_QUERY_LICSTATUS_SYSDB_PATH =
		"/sw/apps/limitsManager/ivrPort/query/licenseStatus";

	/*
	 * SysDB path for getting status on whether IVR functionality is enabled
	 */
	private static final String IVRPORT_QUERY_ISENABLED_SYSDB_PATH =
		"/sw/apps/limitsManager/ivrPort/query/isEnabled";

	/*
	 * SysDB path for setting the "allocate vm port" requestor.  This value
	 * identifies the program on behalf of which an VM port is being allocated.
	 */
	private static final String VMPORT_ALLOCATE_REQUESTOR_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmPort/allocate/requestor";

	/*
	 * SysDB path for setting the "deallocate vm port" requestor.
	 */
	private static final String VMPORT_DEALLOCATE_REQUESTOR_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmPort/deallocate/requestor";

	/*
	 * SysDB path for getting the maximum number of allowable VM ports
	 */
	private static final String VMPORT_QUERY_MAXCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmPort/query/maxCount";

	/*
	 * SysDB path for getting the currently used number of VM ports
	 */
	private static final String VMPORT_QUERY_CURRCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmPort/query/currCount";

	/*
	 * SysDB path for getting the maximum number of VM ports allowed
	 * by this platform
	 */
	private static final String VMPORT_QUERY_PLATCOUNT_SYSDB_PATH =
		"/sw/apps/limitsManager/vmPort/query/platformCount";

	/*
	 * SysDB path for getting the status of vm port license
	 */
	private static final String VMPORT_QUERY_LICSTATUS_SYSDB_PATH =
		"/sw/apps/limitsManager/vmPort/query/licenseStatus";

	/*
	 * SysDB path for getting the maximum number of allowable ports
	 */
	private static final String PORT_QUERY_MAXCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/port/query/maxCount";

	/*
	 * SysDB path for getting the currently used number of ports
	 */
	private static final String PORT_QUERY_CURRCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/port/query/currCount";

	/*
	 * SysDB path for getting the maximum number of ports allowed by this
	 * platform
	 */
	private static final String PORT_QUERY_PLATCOUNT_SYSDB_PATH =
		"/sw/apps/limitsManager/port/query/platformCount";

	/*
	 * SysDB path for getting the status of port licenses
	 */
	private static final String PORT_QUERY_LICSTATUS_SYSDB_PATH = 
		"/sw/apps/limitsManager/port/query/licenseStatus";

	/*
	 * SysDB path for specifying the requestor when allocating a mailbox
	 */
	private static final String VMMBX_ALLOCATE_REQUESTOR_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/allocate/requestor";

	/*
	 * SysDB path for allocating a quantity of mailboxes.
	 */
	private static final String VMMBX_ALLOCATE_REQCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/allocate/reqCount";



	/*
	 * SysDB path for specifying the requestor when deallocating a mailbox
	 */
	private static final String VMMBX_DEALLOCATE_REQUESTOR_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/deallocate/requestor";

	/*
	 * SysDB path for deallocating a quantity of mailboxes.
	 */
	private static final String VMMBX_DEALLOCATE_REQCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/deallocate/reqCount";

	/*
	 * SysDB path for getting the maximum number of allowable VM mailboxes
	 */
	private static final String VMMBX_QUERY_MAXCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/query/maxCount";

	/*
	 * SysDB path for getting the currently used number of VM mailboxes
	 */
	private static final String VMMBX_QUERY_CURRCOUNT_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/query/currCount";

	/*
	 * SysDB path for getting the maximum number of VM mailboxes allowed
	 * by this platform
	 */
	private static final String VMMBX_QUERY_PLATCOUNT_SYSDB_PATH =
		"/sw/apps/limitsManager/vmMbx/query/platformCount";

	/*
	 * SysDB path for getting the status of VM mailbox licenses
	 */
	private static final String VMMBX_QUERY_LICSTATUS_SYSDB_PATH = 
		"/sw/apps/limitsManager/vmMbx/query/licenseStatus";

	/*
	 * SysDB path for getting the status of Historical Reporting license configuration
	 */
	private static final String HISTREP_QUERY_STATUS_SYSDB_PATH = 
		"/sw/apps/limitsManager/historicalReporting/query/status";
	
	/*
	 * SysDB path for getting additional information about the status of 
	 * Historical Reporting license
	 */
	private static final String HISTREP_QUERY_INFO_SYSDB_PATH =
		"/sw/apps/limitsManager/historicalReporting/query/info";
	
	/*
	 * SysDB path for setting the quantity to be installed when checking for 
	 * available languages
	 */
	private static final String LANGUAGE_INSTALL_QUANTITY_SYSDB_PATH =
		"/sw/apps/limitsManager/language/install/quantity";
	
	/*
	 * SysDB path for getting the status of the language installation 
	 */
	private static final String LANGUAGE_INSTALL_RESULT_SYSDB_PATH =
		"/sw/apps/limitsManager/language/install/result";
	
	/*
	 * SysDB path for getting additional information about the status of
	 * language installation
	 */
	private static final String LANGUAGE_INSTALL_INFO_SYSDB_PATH = 
		"/sw/apps/limitsManager/language/install/info";

	/*
	 * SysDB path for getting the status for the requested voice mail quantity in minutes
	 */
	private static final String VMCAP_QUERY_QUANTITY_PATH = 
		"/sw/apps/limitsManager/vmCapacity/query/quantity";
	
	/*
	 * SysDB path for setting the feature name for
	 * a request to activate a license.
	 */
	private static final String LICENSE_ACTIVATE_FEATURE_SYSDB_PATH =
	    "/sw/apps/limitsManager/license/activate/feature";
	
	/*
	 * SysDB path for setting the count of licenses
	 * for a request to activate a license.
	 */
	private static final String LICENSE_ACTIVATE_COUNT_SYSDB_PATH =
	    "/sw/apps/limitsManager/license/activate/count";
	
	/*
	 * SysDB path for setting the acceptance state of
	 * licenses for a request to activate a license.
	 */
	private static final String LICENSE_ACTIVATE_ACCEPTED_SYSDB_PATH =
	    "/sw/apps/limitsManager/license/activate/accepted";
	
	/*
	 * SysDB path for getting the result of license activation
	 */
	private static final String LICENSE_ACTIVATE_RESULT_SYSDB_PATH =
	    "/sw/apps/limitsManager/license/activate/result";
	
	/**
	 *  Constructor
	 */
	public Llama()
	{
		// Construction only writes a trace line. Every operation is static and needs no instance.
		String methodName = new String(Llama.getString());

		llamaTrace.debug(methodName);
	}

	/**
	 *  Sends a request to allocate an IVR port for the given requestor.
	 *
	 *  @param requestor The name of the requestor 
	 *  @return True if port allocation request succeeded
	 */
	public static boolean ivrPortAllocate(String requestor)
	{
		String methodName = new String(Llama.getString() + ": ivrPortAllocate(): "); 
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Allocating ivr port for requestor \"" + requestor + "\"");

		try
		{
			// A true result means only that the requestor string was written without a
			// LlamaException, since no allocation result is read back. A failed SysDB access
			// returns false and does not throw.
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(IVRPORT_ALLOCATE_REQUESTOR_SYSDB_PATH);
			sysdbUser.set(requestor);

			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "Allocate ivr port for requestor \"" + requestor + "\" returns " + result);

		return result;
	}
	
	/**
	 *  Sends a request to deallocate an IVR port for the given requestor.
	 *
	 *  @param requestor The name of the requestor 
	 *  @return true if port deallocation request succeeded
	 */
	public static boolean ivrPortDeallocate(String requestor) {
		String methodName = new String(Llama.getString() + ": ivrPortDeallocate(): ");
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Deallocating ivr port for requestor \"" + requestor + "\"");

		try
		{
			// As with allocation, true means only that the write completed, and a failed write
			// gives false.
			sysdbUser = new LlamaSysdbUser(methodName);

			// Indicate who is requesting deallocation
			sysdbUser.setPath(IVRPORT_DEALLOCATE_REQUESTOR_SYSDB_PATH);
			sysdbUser.set(requestor);
			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}
		llamaTrace.debug(methodName + "Deallocate ivr port for requestor \"" + requestor + "\" returns " + result);
		return result;
	}


	
	/**
	 *  Get the maximum number of IVR ports that can be allocated
	 *
	 *  @return The maximum number of IVR ports that can be allocated
	 */
	public static int getMaxIvrPortCount()
	{
		String methodName = new String(Llama.getString() + ": getMaxIvrPortCount(): ");
		LlamaSysdbUser sysdbUser;
		int ivrPortMaxCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			// A failed read returns 0, the same as a real count of 0, so callers cannot tell the
			// two apart. The other count getters in this class behave the same way.
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(IVRPORT_QUERY_MAXCOUNT_SYSDB_PATH);
			ivrPortMaxCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + ivrPortMaxCount);

		return ivrPortMaxCount;
	}

	/**
	 *  Get the current number of IVR ports that are allocated
	 *
	 *  @return The current number of IVR ports that are allocated
	 */
	public static int getCurrIvrPortCount()
	{
		String methodName = new String(Llama.getString() + ": getCurrIvrPortCount(): ");
		LlamaSysdbUser sysdbUser;
		int ivrPortCurrCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(IVRPORT_QUERY_CURRCOUNT_SYSDB_PATH);
			ivrPortCurrCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + ivrPortCurrCount);

		return ivrPortCurrCount;
	}

	/**
	 *  Sends a request to allocate a VM port for the given requestor.
	 *
	 *  @param requestor The name of the requestor 
	 *  @return True if port allocation request succeeded
	 */
	public static boolean vmPortAllocate(String requestor)
	{
		String methodName = new String(Llama.getString() + ": vmPortAllocate(): "); 
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Allocating vm port for requestor \"" + requestor + "\"");

		try
		{
			// True means only that the requestor was written. A SysDB failure gives false and does
			// not throw.
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMPORT_ALLOCATE_REQUESTOR_SYSDB_PATH);
			sysdbUser.set(requestor);

			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "Allocate vm port for requestor \"" + requestor + "\" returns " + result);

		return result;
	}
	
	/**
	 *  Sends a request to deallocate a VM port for the given requestor.
	 *
	 *  @param requestor The name of the requestor 
	 *  @return true if port deallocation request succeeded
	 */
	public static boolean vmPortDeallocate(String requestor) {
		String methodName = new String(Llama.getString() + ": vmPortDeallocate(): ");
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Deallocating vm port for requestor \"" + requestor + "\"");

		try
		{
			// True means only that the requestor was written. A SysDB failure gives false and does
			// not throw.
			sysdbUser = new LlamaSysdbUser(methodName);

			// Indicate who is requesting deallocation
			sysdbUser.setPath(VMPORT_DEALLOCATE_REQUESTOR_SYSDB_PATH);
			sysdbUser.set(requestor);
			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}
		llamaTrace.debug(methodName + "Deallocate vm port for requestor \"" + requestor + "\" returns " + result);
		return result;
	}

	/**
	 *  Get the maximum number of VM sessions that can be allocated
	 *
	 *  @return The maximum number of VM sessions that can be allocated
	 */
	public static int getMaxVmPortCount()
	{
		String methodName = new String(Llama.getString() + ": getMaxVmPortCount(): ");
		LlamaSysdbUser sysdbUser;
		int vmPortMaxCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMPORT_QUERY_MAXCOUNT_SYSDB_PATH);
			vmPortMaxCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + vmPortMaxCount);

		return vmPortMaxCount;
	}

	/**
	 *  Get the current number of VM sessions that are in use
	 *
	 *  @return The current number of VM sessions that are in use
	 */
	public static int getCurrVmPortCount()
	{
		String methodName = new String(Llama.getString() + ": getCurrVmPortCount(): ");
		LlamaSysdbUser sysdbUser;
		int vmPortCurrCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMPORT_QUERY_CURRCOUNT_SYSDB_PATH);
			vmPortCurrCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + vmPortCurrCount);

		return vmPortCurrCount;
	}

	/**
	 *  Get the maximum number of ports
	 *
	 *  @return The maximum number of ports
	 */
	public static int getMaxPortCount()
	{
		String methodName = new String(Llama.getString() + ": getMaxPortCount(): ");
		LlamaSysdbUser sysdbUser;
		int MaxPortCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(PORT_QUERY_MAXCOUNT_SYSDB_PATH);
			MaxPortCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + MaxPortCount);

		return MaxPortCount;
	}

	/**
	 *  Get the current number of ports that are allocated
	 *
	 *  @return The current number of ports that are allocated
	 */
	public static int getCurrPortCount()
	{
		String methodName = new String(Llama.getString() + ": getCurrPortCount(): ");
		LlamaSysdbUser sysdbUser;
		int currPortCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(PORT_QUERY_CURRCOUNT_SYSDB_PATH);
			currPortCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + currPortCount);

		return currPortCount;
	}

	/**
	 *  Sends a request to allocate a VM mailbox for the given requestor.
	 *
	 *  @param requestor The name of the requestor 
	 *  @return True if mailbox allocation request succeeded
	 */
	public static boolean vmMbxAllocate(String requestor)
	{
		String methodName = new String(Llama.getString() + ": vmMbxAllocate(): "); 
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Allocating vm mailbox for requestor \"" + requestor + "\"");

		try
		{
			// True means only that the requestor was written. A SysDB failure gives false and does
			// not throw.
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMMBX_ALLOCATE_REQUESTOR_SYSDB_PATH);
			sysdbUser.set(requestor);

			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "Allocate vm mailbox for requestor \"" + requestor + "\" returns " + result);

		return result;
	}

	/**
	 * Send a request to allocate the given number of mailboxes.
	 */
	public static boolean vmMbxAllocate(String requestor, int reqCount)
	{
		String methodName = new String(Llama.getString() + ": vmMbxAllocate(): "); 
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Allocating " + reqCount + " vm mailboxes" +
   	    		         " for requestor \"" + requestor);

		try
		{
			// Only the count is written on this path, and the requestor appears in trace output
			// alone. The count is written as given, including zero or negative values.
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMMBX_ALLOCATE_REQCOUNT_SYSDB_PATH);
			sysdbUser.set(reqCount);

			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "Allocating " + reqCount + " vm mailboxes"
				+ " for requestor \"" + requestor + "\" returns " + result);

		return result;
	}
	
	/**
	 *  Sends a request to deallocate a VM mailbox for the given requestor.
	 *
	 *  @param requestor The name of the requestor 
	 *  @return true if mailbox deallocation request succeeded
	 */
	public static boolean vmMbxDeallocate(String requestor) {
		String methodName = new String(Llama.getString() + ": vmMbxDeallocate(): ");
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Deallocating vm mailbox for requestor \"" + requestor + "\"");

		try
		{
			// True means only that the requestor was written. A SysDB failure gives false and does
			// not throw.
			sysdbUser = new LlamaSysdbUser(methodName);

			// Indicate who is requesting deallocation
			sysdbUser.setPath(VMMBX_DEALLOCATE_REQUESTOR_SYSDB_PATH);
			sysdbUser.set(requestor);
			result = true;
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}
		llamaTrace.debug(methodName + "Deallocate vm mailbox for requestor \"" + requestor + "\" returns " + result);
		return result;
	}
	
	
	/**
	 * Send a request to deallocate the given number of mailboxes.
	 */
	public static boolean vmMbxDeallocate(String requestor, int reqCount) {
		String methodName = new String(Llama.getString() + ": vmMbxDellocate(): ");
		LlamaSysdbUser sysdbUser;
		boolean result = false;

		llamaTrace.debug(methodName + "Deallocating " + reqCount + " vm mailboxes"
				       + " for requestor \"" + requestor);
		try
		{
			// Only the count is written on this path, and the requestor appears in trace output
			// alone. The count is written as given.
			sysdbUser = new LlamaSysdbUser(methodName);
			sysdbUser.setPath(VMMBX_DEALLOCATE_REQCOUNT_SYSDB_PATH);
			sysdbUser.set(reqCount);
			result = true;
		}
		catch (LlamaException le)
		{

			llamaTrace.debug(methodName, le);
		}
	    llamaTrace.debug(methodName + "Deallocating " + reqCount + " vm mailboxes"
				       + " for requestor \"" + requestor + "\" returns " + result);
	    return result;


	}
	/**
	 *  Get the maximum number of VM mailboxes that can be allocated
	 *
	 *  @return The maximum number of VM mailboxes that can be allocated
	 */
	public static int getMaxVmMbxCount()
	{
		String methodName = new String(Llama.getString() + ": getMaxVmMbxCount(): ");
		LlamaSysdbUser sysdbUser;
		int vmMbxMaxCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMMBX_QUERY_MAXCOUNT_SYSDB_PATH);
			vmMbxMaxCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + vmMbxMaxCount);

		return vmMbxMaxCount;
	}

	/**
	 *  Get the current number of VM mailboxes that are allocated
	 *
	 *  @return The current number of VM mailboxes that are allocated
	 */
	public static int getCurrVmMbxCount()
	{
		String methodName = new String(Llama.getString() + ": getCurrVmMbxCount(): ");
		LlamaSysdbUser sysdbUser;
		int vmMbxCurrCount = 0;

		llamaTrace.debug(methodName);

		try
		{
			sysdbUser = new LlamaSysdbUser(methodName);

			sysdbUser.setPath(VMMBX_QUERY_CURRCOUNT_SYSDB_PATH);
			vmMbxCurrCount = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "count: " + vmMbxCurrCount);

		return vmMbxCurrCount;
	}

	/**
	 * Ask whether the Historical Reporting daemon can start or not.
	 * 
	 * @return True if the daemon can start.  If the status can't be read or
	 * reports an error, then this is false.
	 */
	
	public static boolean hrCanStart ()
	{
		String methodName = new String(Llama.getString() + ": hrCanStart(): ");
		LlamaSysdbUser sysdbUser;
		// The status starts at FAILURE so a failed read yields false. Only exactly SUCCESS (0)
		// lets the daemon start, and any other value means it may not.
		int status = FAILURE;
		
		llamaTrace.debug(methodName);
		
		try {
			sysdbUser = new LlamaSysdbUser(methodName);
			
			sysdbUser.setPath(HISTREP_QUERY_STATUS_SYSDB_PATH);
			status = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}
		
		llamaTrace.debug(methodName + "status: " + status);
		
		// Status of 0 is success (can start)
		
		boolean result = (status == SUCCESS) ? true : false;
		return result;
	}
	
	/**
	 * Get the informational text about the status of the Historical Reporting license configuration.
	 * 
	 * @return String containing information about the current status
	 */
	public static String hrInfoString ()
	{
		String methodName = new String(Llama.getString() + ": hrInfoString(): ");
		LlamaSysdbUser sysdbUser;
		String infoString = new String("");
		
		llamaTrace.debug(methodName);
		
		try {
			// A failed read returns the empty string this starts with, and the test methods print
			// "(none)" for it.
			sysdbUser = new LlamaSysdbUser(methodName);
			
			sysdbUser.setPath(HISTREP_QUERY_INFO_SYSDB_PATH);
			infoString = sysdbUser.getString();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "infoString: " + infoString);

		return infoString;
	}
	
	/**
	 * Ask the license manager whether the specified number of languages can be
	 * installed.  Sets the requested quantity in the SysDB and reads back the
	 * result.
	 * 
	 * @param lang_quantity Number of languages that are requested to be installed
	 * 
	 * @return True if the requested quantity is licensed and can be installed,
	 *         false otherwise
	 */
	public static boolean langCanInstall (int lang_quantity)
	{
		String methodName = new String(Llama.getString() + ": langCanInstall(" + lang_quantity + "): ");
		LlamaSysdbUser sysdbUser = null;
    
		
		// The result starts at FAILURE so a SysDB error answers false.
		int result = FAILURE;

		llamaTrace.debug(methodName);

		try {
			sysdbUser = new LlamaSysdbUser(methodName);
			// The quantity is written before the result path is read, with the same object pointed
			// at each path in turn. A failed write skips the read and leaves FAILURE.
			sysdbUser.setPath(LANGUAGE_INSTALL_QUANTITY_SYSDB_PATH);
			sysdbUser.set(lang_quantity);
			sysdbUser.setPath(LANGUAGE_INSTALL_RESULT_SYSDB_PATH);
			result = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "result: " + result);

	    boolean answer = (result == SUCCESS) ? true : false;
	    
		return answer;
	}

	/**
	 * Get informational text about the status of language installation
	 * 
	 * @return String containing information about language installation.  Can be empty.
	 */
	public static String langInfoString ()
	{
		String methodName = new String(Llama.getString() + ": langInfoString(): ");
		LlamaSysdbUser sysdbUser;
		String infoString = new String("");
		
		llamaTrace.debug(methodName);
		
		try {
			// A failed read returns the empty string this starts with, and the test methods print
			// "(none)" for it.
			sysdbUser = new LlamaSysdbUser(methodName);
			
			sysdbUser.setPath(LANGUAGE_INSTALL_INFO_SYSDB_PATH);
			infoString = sysdbUser.getString();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
		}

		llamaTrace.debug(methodName + "infoString: " + infoString);

		return infoString;
	}

	/**
	 * Get whether automated attendant is allowed to be enabled or not.  
	 * It is allowed when the total number of licensed ports exceeds the
	 * number of licensed ivr sessions.
	 * 
	 * @return True when automated attendant is allowed to be enabled,
	 *         false otherwise.
	 */
	public static boolean isAaEnabled ()
	{
		int numPorts = getMaxPortCount();
		int numIvr   = getMaxIvrPortCount();
		
		// Automated attendant needs at least one port left over after IVR sessions. For example,
		// 24 ports and 8 IVR sessions gives true, while 24 and 24 gives false. If both reads fail,
		// both are 0 and the result is false.
		return (numPorts > 0 && numIvr < numPorts) ? true : false;
	}
	
	/**
	 * Get whether voicemail is allowed to be enabled or not.  
	 * It is allowed when the maximum number of voicemail mailboxes exceeds
	 * 0 and automated attendant is allowed to be enabled.
	 * 
	 * @return True when voicemail is allowed to be enabled; false otherwise.
	 */
	public static boolean isVmEnabled ()
	{
		// The && short-circuits, so the port and IVR counts are read only when at least one
		// mailbox is licensed.
		return (getMaxVmMbxCount() > 0 && isAaEnabled()) ? true : false;
	}
	/**
	 * Get whether ivr sessions are allowed to be allocated or not.
	 * 
	 * @return True when ivr sessions are allowed to be allocated; false
	 *         otherwise.
	 */
	public static boolean isIvrEnabled ()
	{
		String methodName = new String(Llama.getString() + ": isIvrEnabled(): ");
	    LlamaSysdbUser sysdbUser;
	    int result = 0;
	    
	    try {
	      sysdbUser = new LlamaSysdbUser(methodName);
	      
	      sysdbUser.setPath(IVRPORT_QUERY_ISENABLED_SYSDB_PATH);
	      result = sysdbUser.getInt();
	    }
	    catch (LlamaException le)
	    {
	      llamaTrace.debug(methodName, le);
	    }
	 
	    // Any non-zero value counts as enabled. A failed read leaves 0, so a SysDB error reports
	    // IVR as disabled.
	    return (result != 0) ? true : false;

	}
	/**
	 * Check whether the specified quantity of voicemail
	 * minutes is licensed or not.
	 * 
	 * @param quantity Quantity of voicemail capacity in minutes
	 * @throws LlamaException if the quantity is rejected or SysDB can't be accessed
	 */
	public static void checkVmCapacity (int quantity)
                         throws LlamaException
	{
		String methodName = new String(Llama.getString() + ": checkVmCapacity(): ");
		LlamaSysdbUser sysdbUser;
		
		llamaTrace.debug(methodName + "Checking vm capacity, quantity " + quantity + " minutes");
		
		try {
			sysdbUser = new LlamaSysdbUser(methodName);
			
			// Nothing is read back here. The quantity counts as accepted when the write completes
			// and as rejected when it throws. The exception is rethrown so callers can report its
			// message, as test_llama_voicemail does.
			sysdbUser.setPath(VMCAP_QUERY_QUANTITY_PATH);
			sysdbUser.set(quantity);
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);
			llamaTrace.debug(methodName + "Checking vm capacity, quantity " + quantity + " minutes fails");
			throw le;
		}
		
		llamaTrace.debug(methodName + "Checking vm capacity, quantity " + quantity + " minutes succeeds");
	}
	
	/**
	 * Tell the License Manager to activate the specified feature for the
	 * specified number of licenses and whether they are accepted or not.
	 * 
	 * @param feature Name of the feature for which to activate number of licenses
	 * @param numLicenses Quantity of the number of licenses to be activated
	 * @param isAccepted Boolean value; true indicates the license is accepted
	 * 
	 * @return Boolean value indicating whether or not the activation was
	 * successful.
	 * @throws LlamaException if the SysDB access fails
	 */
	public static boolean activateLicense (String feature,
                                       int    numLicenses,
									   boolean isAccepted)
	                      throws LlamaException
	{
		String methodName = new String(Llama.getString() + ": activateLicense(" + feature + "," + numLicenses + "," + isAccepted+ "): ");
		LlamaSysdbUser sysdbUser = null;
		boolean result = false;
		// This starts at FAILURE but is only compared once every write and the read have
		// succeeded.
		int activationResultValue = FAILURE;

		llamaTrace.debug(methodName);

		try {
			sysdbUser = new LlamaSysdbUser(methodName);
			// Feature, acceptance and count are all written before the result is read back, each
			// by moving the same object to the next path. A failure at any step skips the rest and
			// is rethrown after tracing, so callers see an exception here, not a false return.
			sysdbUser.setPath(LICENSE_ACTIVATE_FEATURE_SYSDB_PATH);
			sysdbUser.set(feature);
			sysdbUser.setPath(LICENSE_ACTIVATE_ACCEPTED_SYSDB_PATH);
			// accepted value in sysdb is an enumeration, translate
			// boolean value given by user to appropriate enum value
			sysdbUser.set( (isAccepted) ? 1 : 0);
			sysdbUser.setPath(LICENSE_ACTIVATE_COUNT_SYSDB_PATH);
			sysdbUser.set(numLicenses);
			sysdbUser.setPath(LICENSE_ACTIVATE_RESULT_SYSDB_PATH);
			activationResultValue = sysdbUser.getInt();
		}
		catch (LlamaException le)
		{
			llamaTrace.debug(methodName, le);

			throw le;
		}

		llamaTrace.debug(methodName + "result: " + activationResultValue);

		// Translate internal enum to boolean for return value
	    result = (activationResultValue == SUCCESS) ? true : false;
		return result;
	}

	/**
	 * Show whether voicemail is allowed to be activated or not.
	 * 
	 * @param writer  Where the output should be written
	 * 
	 * @return Whether voicemail is enabled (true) or not (false)
	 */
	public static boolean showVoicemail (PrintWriter writer)
	{
		String methodName = new String(Llama.getString() + ": showVoicemail(): ");
		LlamaSysdbUser sysdbUser;
		
		// Look for failure - if any checks are disabled, change overall result
        boolean result = true;
		
	    // Check mailbox status before anything else
	    
	    int sysdbStatus = -1;
	    
	    // The status starts at -1 so a failed read stays apart from the codes the license manager
	    // returns. -1 is handled like 0 below, so a SysDB failure alone never disables voicemail
	    // at this step.
	    try {
	    	sysdbUser = new LlamaSysdbUser(methodName);
	    	
	    	sysdbUser.setPath(VMMBX_QUERY_LICSTATUS_SYSDB_PATH);
	    	sysdbStatus = sysdbUser.getInt();
	    }
	    catch (LlamaException le)
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    
	    /* No error checking on sysdb call - just display normal mailbox information.
	     * License manager status was not available (-1), but the mailbox checks still need
	     * to be made.
	     */
	    
	    if (sysdbStatus == 0 || sysdbStatus == -1)
	    {
	        // Check for available port quantity
	        sysdbStatus = -1;

	        // The status is set back to -1 just above, so a failed port read counts as "not
	        // available" instead of carrying over the mailbox result. Both 0 and -1 lead on to the
	        // installed-mailbox checks.
	        try {
	            sysdbUser = new LlamaSysdbUser(methodName);

		        sysdbUser.setPath(PORT_QUERY_LICSTATUS_SYSDB_PATH);
		        sysdbStatus = sysdbUser.getInt();
	        }
	        catch (LlamaException le)
	        {
	            llamaTrace.debug(methodName, le);
	        }
	        
		    /* No error checking on sysdb call - just display normal port information.
		     * License manager status was not available, but the port checks still need
		     * to be made.
		     */
	        
	        if (sysdbStatus == 0 || sysdbStatus == -1)
	        {
	            /* Check how many mailboxes are installed vs. how many
	             * mailboxes are licensed.
	             */
	            boolean vmEnabled = false;
	            int numExcess = 0;

	            // If either utility call throws, vmEnabled stays false and numExcess stays 0. That
	            // skips the excess message and falls through to the isVmEnabled() check.
	            try {
	                vmEnabled = !LlamaUtilities.isVMDisabled();
	                numExcess = LlamaUtilities.getExcessMailboxCount();
	            }
	            catch (Exception e)
	            {
	                llamaTrace.debug(methodName, e);
	            }
	               
	            // If they don't match up, there's an issue, print the extra mailboxes
	            if (false == vmEnabled && numExcess > 0)
	            {
	                // The installed count is rebuilt as the licensed maximum plus the excess. For
	                // example, 50 licensed and 10 excess gives 60 installed. If the maximum read
	                // fails it counts as 0, and the figure is the excess alone.
	                int numInstalled = getMaxVmMbxCount() + numExcess;
	                // The licensed count in this message comes from a second read of the mailbox
	                // maximum.
	                writer.println("voicemail disabled, " +
	                		       "installed mailbox quantity (" + numInstalled + ") exceeds licensed count (" + getMaxVmMbxCount() + ")");
	                result = false;
	            }
	            else
	            {
	                if (false == vmEnabled)
	                {
	                    llamaTrace.debug(methodName + "vmEnabled: " + vmEnabled + "excessMbxCount: " + numExcess);
	                }

	                // isVmEnabled() reads the mailbox, port and IVR counts again. It is false when
	                // no mailboxes are licensed or when IVR sessions take up every port.
	                if (false == isVmEnabled())
	                {
	                    writer.println("voicemail disabled, " +
	                                   "ivr session quantity (" + getMaxIvrPortCount() + ") is equal to or exceeds available ports "
	                                   + "(" + getMaxPortCount() +  ")");
	                    result = false;
	                }
	                else
	                {
	                    writer.println("voicemail enabled: " + getMaxPortCount() + " ports, " + getMaxVmPortCount()
	                                   + " sessions, " + getMaxVmMbxCount() + " mailboxes");
	                }
	            }
	        }
	        else
	        {
	        	/* License manager has come back with something other than "okay" 
	        	 * for the ports.  Therefore, voicemail is not allowed to be started.
	        	 */
	            switch (sysdbStatus)
	            {
	            	// Port status codes are 1 for no installed license, 2 for a zero activation
	            	// count, 3 for nothing activated, 4 for the grace period and 5 for the
	            	// platform limit exceeded. Any other value gets the generic text.
	            	case 1: // no license installed
	            		writer.println("voicemail disabled, no unexpired installed port license available");
	            		break;
	            	case 2: // zero license count
	            		writer.println("voicemail disabled, port activation count has been set to zero");
	            		break;
	            	case 3: // no activated licenses
	            		writer.println("voicemail disabled, no activated port license available");
	            		break;
	            	case 5: // platform limit exceeded
	            	{
	            		// The platform limit stays 0 when its read fails, and that 0 is then
	            		// printed as the limit.
	            		int pltLimit = 0;
	            		
	            		try {
	            			sysdbUser = new LlamaSysdbUser(methodName);
	            			sysdbUser.setPath(PORT_QUERY_PLATCOUNT_SYSDB_PATH);
	            			pltLimit = sysdbUser.getInt();
	            		}
	            		catch (LlamaException le)
	            		{
	            			llamaTrace.debug(methodName, le);
	            		}
	            		writer.println("voicemail disabled, " +
	            				       getMaxPortCount() + " ports are licensed in excess of platform limit of " +
	            				       pltLimit + " ports.");
	            		break;
	            	}
	            	case 4: // in grace period
	            		writer.println("voicemail disabled, activation will be completed on next reload");
	            		break;
	            	default:
	            		writer.println("voicemail disabled, reason unknown");
	            		break;
	            }

	            // Every non-okay port status disables voicemail, whichever message was printed.
	            result = false;
	        }
	    }
	    else
	    {
	    	/* License manager has come back with something other than "okay" 
	    	 * for the mailboxes.  Therefore, voicemail is not allowed to be started.
	    	 */
	        switch (sysdbStatus)
	        {
	        	// Mailbox status uses the same codes as ports, but the platform limit for code 5
	        	// comes from the mailbox path.
	        	case 1: // no license installed
	        		writer.println("voicemail disabled, no unexpired installed mailbox license available");
	        		break;
	        	case 2: // zero license count
	        		writer.println("voicemail disabled, voicemail mailbox activation count has been set to zero");
	        		break;
	        	case 3: // no activated licenses
	        		writer.println("voicemail disabled, no activated mailbox license available");
	        		break;
	        	case 5: // platform limit exceeded
	        	{
	        		int pltLimit = 0;
	        		
	        		try {
	        			sysdbUser = new LlamaSysdbUser(methodName);
	        			sysdbUser.setPath(VMMBX_QUERY_PLATCOUNT_SYSDB_PATH);
	        			pltLimit = sysdbUser.getInt();
	        		}
	        		catch (LlamaException le)
	        		{
	        			llamaTrace.debug(methodName, le);
	        		}
	        		writer.println("voicemail disabled, " +
	        				       getMaxVmMbxCount() + " mailboxes are licensed in excess of platform limit of " +
	        				       pltLimit + " mailboxes.");
	        		break;
	        	}
	        	case 4: // in grace period
	        		writer.println("voicemail disabled, activation will be completed on next reload");
	        		break;
	        	default:
	        		writer.println("voicemail disabled, reason unknown");
	        		break;
	        }
	        
	        // Every non-okay mailbox status disables voicemail, whichever message was printed.
	        result = false;
	    }
		
		return result;
	}
	
	/**
	 * Show whether automated attendant and IVR are allowed to be activated
	 * or not.
	 * 
	 * @param writer Where the output should be written
	 * 
	 * @return Whether IVR is enabled (true) or not (false)
	 */
	public static boolean showIvr (PrintWriter writer)
	{
		String methodName = new String(Llama.getString() + ": showIvr(): ");
		LlamaSysdbUser sysdbUser;

		// Look for failure - if any checks are disabled, change overall result
		boolean result = true;

	    // Check IVR status before anything else
	    
	    int sysdbStatus = -1;
	    
	    // As in showVoicemail, -1 marks a failed read and is treated the same as 0.
	    try {
	    	sysdbUser = new LlamaSysdbUser(methodName);
	    	
	    	sysdbUser.setPath(IVRPORT_QUERY_LICSTATUS_SYSDB_PATH);
	    	sysdbStatus = sysdbUser.getInt();
	    }
	    catch (LlamaException le)
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    
	    /* No error checking on sysdb call - just display normal ivr information.
	     * License manager status was not available (-1), but the ivr checks still need
	     * to be made.
	     */
	    
	    if (sysdbStatus == 0 || sysdbStatus == -1)
	    {
	        // Check for available port quantity
	        sysdbStatus = -1;

	        // The status was set back to -1 just above, so only this port read decides the next
	        // branch.
	        try {
	            sysdbUser = new LlamaSysdbUser(methodName);

		        sysdbUser.setPath(PORT_QUERY_LICSTATUS_SYSDB_PATH);
		        sysdbStatus = sysdbUser.getInt();
	        }
	        catch (LlamaException le)
	        {
	            llamaTrace.debug(methodName, le);
	        }
	        
		    /* No error checking on sysdb call - just display normal port information.
		     * License manager status was not available, but the port checks still need
		     * to be made.
		     */
	        
	        if (sysdbStatus == 0 || sysdbStatus == -1)
	        {
		    	// Check whether ivr sessions are allowed
		    	if (isIvrEnabled() == false)
		    	{
		    		// isIvrEnabled() reads the isEnabled flag, and a failed read also lands here
		    		// as disabled. The counts in the message are read separately and show 0 if
		    		// those reads fail.
		    		writer.println("ivr disabled, " +
                                   "ivr session quantity (" + getMaxIvrPortCount() + ") "
                                   + "exceeds available ports "
                                   + "(" + getMaxPortCount() +  ")");
		    		result = false;
		    	}
		    	else
		    	{
		    		writer.println("ivr enabled: " + getMaxIvrPortCount() + " sessions");
		    	}
	        }
	        else
	        {
	            // LAM has returned something other than "okay" for the ports - print details of why
	            switch (sysdbStatus)
	            {
	            	// Port codes 1 to 5 mean the same here as in showVoicemail.
	            	case 1: // no license installed
	            		writer.println("ivr disabled, no unexpired installed port license available");
	            		break;
	            	case 2: // zero license count
	            		writer.println("ivr disabled, port activation count has been set to zero");
	            		break;
	            	case 3: // no activated licenses
	            		writer.println("ivr disabled, no activated port license available");
	            		break;
	            	case 5: // platform limit exceeded
	            	{
	            		int pltLimit = 0;
	            		
	            		try {
	            			sysdbUser = new LlamaSysdbUser(methodName);
	            			sysdbUser.setPath(PORT_QUERY_PLATCOUNT_SYSDB_PATH);
	            			pltLimit = sysdbUser.getInt();
	            		}
	            		catch (LlamaException le)
	            		{
	            			llamaTrace.debug(methodName, le);
	            		}
	            		writer.println("ivr disabled, " +
	            				       "licensed port quantity (" + getMaxPortCount() + ") "
	            				       + "exceeds limit " + "(" + pltLimit + ")");
	            		break;
	            	}
	            	case 4: // in grace period
	            		writer.println("ivr disabled, activation will be completed on next reload");
	            		break;
	            	default:
	            		writer.println("voicemail disabled, reason unknown");
	            		break;
	            }
	            
	            result = false;
	        }
	    }
	    else
	    {
	    	/* License manager has come back with something other than "okay" 
	    	 * for the ivr sessions.  Therefore, ivr is not allowed to be started.
	    	 */
	    	
	        switch (sysdbStatus)
	        {
	        	case 1: // no license installed
	        		writer.println("ivr disabled, no unexpired installed ivr session license available");
	        		break;
	        	case 2: // zero license count
	        		writer.println("ivr disabled, ivr session activation count has been set to zero");
	        		break;
	        	case 3: // no activated licenses
	        		writer.println("ivr disabled, no activated ivr session license available");
	        		break;
	        	case 5: // platform limit exceeded
	        	{
	        		int pltLimit = 0;
	        		
	        		try {
	        			sysdbUser = new LlamaSysdbUser(methodName);
	        			sysdbUser.setPath(IVRPORT_QUERY_PLATCOUNT_SYSDB_PATH);
	        			pltLimit = sysdbUser.getInt();
	        		}
	        		catch (LlamaException le)
	        		{
	        			llamaTrace.debug(methodName, le);
	        		}
	        		writer.println("ivr disabled, " +
	        				       getMaxIvrPortCount() + " ivr sessions are licensed in excess of platform limit of " +
	        				       pltLimit + " sessions.");
	        		break;
	        	}
	        	case 4: // in grace period
	        		writer.println("ivr disabled, activation will be completed on next reload");
	        		break;
	        	// Codes 6 and 7 appear only for IVR session status. They are not handled in the
	        	// port or mailbox switches.
	        	case 6: // language limit exceeded
	        	{
	        		// Retrieve current languages installed and language limit
	        		
	        		int numInstalled = 0;
	        		int numAllowed   = 0;
	        		
	        		try {
	        			numInstalled = LlamaUtilities.getNumLangsInstalled();
	        			numAllowed   = LlamaUtilities.getMaxLanguages();
	        		}
	        		catch (LlamaException le)
	        		{
	        			llamaTrace.debug(methodName, le);
	        		}
	        		
	        		// A count of 0 from either lookup, whether real or from a failed read, gives
	        		// the message without numbers.
	        		if (numInstalled == 0 || numAllowed == 0)
	        		{
	        			// Retrieval was unsuccessful or the value retrieved was 0
	        			writer.println("ivr disabled, installed language count exceeds limit");
	        		}
	        		else
	        		{
	        			writer.println("ivr disabled, installed language count " + numInstalled + " exceeds limit " + numAllowed);
	        		}
	        		
	        		break;
	        	}
	        	case 7: // message capacity exceeded
	        	{
	        	// Print voicemail message usage, configured capability, and total capability

	        		int total        = -9999;
	        		int usage        = -9999;
	        		int configured   = -9999;
	        		
	        		try {
	        			total   = LlamaUtilities.getLssMaxMessageSpace();
	        			
	        			usage      = LlamaUtilities.getTotalMailboxSize();
	        			
	        			// A configured value of -1 means no value has been set
	        			configured = LlamaUtilities.getConfiguredMaxMessageSpace();
	        		}
	        		catch (Exception e) {
	        			// Unlike the other lookups, this failure is traced at error level. Values
	        			// fetched before the throw keep what they got, and later ones stay at
	        			// -9999, which leads to the generic message.
	        			llamaTrace.error(methodName + "Unable to get voicemail message space: ", e);
	        		}
	        		
	        		// If any value could not be retrieved, print a generic message
	        		
	        		if (-9999 == total || -9999 == configured || -9999 == usage)
	        		{
	        			writer.println("ivr disabled, voicemail message usage exceeds limit");
	        		}
	        		else
	        		{
	        			// The checks run in this order and only the first match prints. For
	        			// example, with total 6000, configured 5000 and usage 5500, usage is
	        			// within total and configured is within total, so the third branch reports
	        			// 5500 against 5000. A configured value of -1 skips the last two checks.
	        			if (usage > total)
	        			{
	        				// Print usage vs. directly licensed capacity
	        				writer.println("ivr disabled, voicemail message usage " + usage + " exceeds limit " + total);	            				
	        			}
	        			else if (configured != -1 && configured > total)
	        			{
	        				// Print configured value vs. directly licensed capacity
	        				writer.println("ivr disabled, voicemail message capacity configured value " + configured + " exceeds limit " + total);
	        			}
	        			else if (configured != -1 && usage > configured)
	        			{
	        				// Print usage vs. configured value
	        				writer.println("ivr disabled, voicemail message capacity current value " + usage + " exceeds configured value " + configured);
	        			}
	        			else
	        			{
	        				/* None of the reasons flagged in the if/else above -
	        				 *  provide a default
	        				 */
	        				
	        				writer.println("ivr disabled, voicemail message usage exceeds limit");
	        			}
	        		}
	        		break;
	        	}
	        	default:
	        		writer.println("voicemail disabled, reason unknown");
	        		break;
	        }
	        
	        result = false;
	    }
		
		return result;
	}
	/**
	 * Prints the license information of the known features
	 * 
	 * @param writer Where the output should be written
	 */
	public static void test_llama_license (PrintWriter writer)
	{
		// Each feature has its own try, so a failure for one feature stops only that entry. The
		// exception message is printed in place of the license details.
		try {
			String feature = "VMIVR-PORT";
			writer.println("License info for feature " + feature);
			LlamaFeatureManager.getFeature(feature).getLicense().showLicense(writer);
		}
		catch (Exception e) 
		{
			writer.println("Exception encountered: " + e.getMessage());
		}

		try {
			String feature = "VMIVR-VM-SESS";
			writer.println("License info for feature " + feature);
			LlamaFeatureManager.getFeature(feature).getLicense().showLicense(writer);
		}
		catch (Exception e) 
		{
			writer.println("Exception encountered: " + e.getMessage());
		}
		
		try {
			String feature = "VMIVR-IVR-SESS";
			writer.println("License info for feature " + feature);
			LlamaFeatureManager.getFeature(feature).getLicense().showLicense(writer);
		}
		catch (Exception e) 
		{
			writer.println("Exception encountered: " + e.getMessage());
		}
		
		try {
			String feature = "VMIVR-VM-MBX";
			writer.println("License info for feature " + feature);
			LlamaFeatureManager.getFeature(feature).getLicense().showLicense(writer);
		}
		catch (Exception e) 
		{
			writer.println("Exception encountered: " + e.getMessage());
		}
		
		try {
			String feature = "TCV-USER";
			writer.println("License info for feature " + feature);
			LlamaFeatureManager.getFeature(feature).getLicense().showLicense(writer);
		}
		catch (Exception e) 
		{
			writer.println("Exception encountered: " + e.getMessage());
		}
	}
	
	/**
	 * Test the voicemail-related methods in this class; construct a string
	 * that contains the values that are retrieved by the calls.
	 * 
	 * @param writer Where the output should be written
	 */
	public static void test_llama_voicemail (PrintWriter writer)
	{
	    String methodName = new String(Llama.getString() + ": test_llama_voicemail(): ");
		LlamaSysdbUser sysdb;
	    
		writer.println( "Voicemail is allowed: " + isVmEnabled ());
		
	    // vmPort/query/licenseStatus
		
		int licenseStatus = -1;
		
		try {
		    sysdb = new LlamaSysdbUser(methodName);
		    
		    sysdb.setPath(VMPORT_QUERY_LICSTATUS_SYSDB_PATH);
		    licenseStatus = sysdb.getInt();
	    }
		catch (LlamaException le) 
		{
			llamaTrace.debug(methodName, le);
		}
		
	    // If the read failed, -1 is what gets passed in for display.
	    LlamaLicenseStatus lls = new LlamaLicenseStatus(licenseStatus);
	    
	    writer.println( "License status of voicemail ports: " + lls.toString());

	    
	    // vmPort/query/maxCount
	    
	    writer.println( "Maximum number of voicemail ports available: " + getMaxVmPortCount ());
	    
	    // vmPort/query/currCount
	    
	    writer.println( "Current number of voicemail ports in use: " + getCurrVmPortCount ());
	    
	    // vmPort/query/platformCount
	    
	    int platformCount = 0;
	    
	    try {
	    	sysdb = new LlamaSysdbUser(methodName);
	    	
	    	sysdb.setPath(VMPORT_QUERY_PLATCOUNT_SYSDB_PATH);
	    	platformCount = sysdb.getInt();
	    }
	    catch (LlamaException le)
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    
	    writer.println( "Maximum number of voicemail ports for this platform: " + platformCount);
	    
	    // vmMbx/query/licenseStatus
	    
		licenseStatus = -1;
		
		try {
		    sysdb = new LlamaSysdbUser(methodName);
		    
		    sysdb.setPath(VMMBX_QUERY_LICSTATUS_SYSDB_PATH);
		    licenseStatus = sysdb.getInt();
	    }
		catch (LlamaException le) 
		{
			llamaTrace.debug(methodName, le);
		}
		
	    lls = new LlamaLicenseStatus(licenseStatus);
	    
	    writer.println( "License status of voicemail mailboxes: " + lls.toString());
	    
	    // vmMbx/query/maxCount
	    
	    writer.println( "Maximum number of voicemail mailboxes available: " + getMaxVmMbxCount ());
	    
	    // vmMbx/query/currCount
	    
	    writer.println( "Current number of voicemail mailboxes in use: " + getCurrVmMbxCount ());
	    
	    // vmMbx/query/platformCount
	
	    platformCount = 0;
	    
	    try {
	    	sysdb = new LlamaSysdbUser(methodName);
	    	
	    	sysdb.setPath(VMMBX_QUERY_PLATCOUNT_SYSDB_PATH);
	    	platformCount = sysdb.getInt();
	    }
	    catch (LlamaException le)
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    writer.println( "Maximum number of voicemail mailboxes for this platform: " + platformCount);
	    
	    // vmCapacity/query/quantity
	    int    quantity = 6000;
	    String result   = "";
	    
	    // 6000 minutes is a fixed sample quantity. The outcome depends only on whether
	    // checkVmCapacity throws, and its message is appended when it does.
	    try {
	    	Llama.checkVmCapacity(quantity);
	    	result = "Voicemail capacity of " + quantity + " minutes: allowed";
	    }
	    catch (Exception e)
	    {
	    	result = "Voicemail capacity of " + quantity + " minutes: not allowed " +
	    			 "(" + e.getMessage() + ")";
	    }
	    
	    writer.println (result);
	}
	
	/**
	 * Test the ivr-related methods in this class; construct a string
	 * that contains the values that are retrieved by the calls.
	 * 
	 * @param writer Where the output should be written
	 */
	
	public static void test_llama_ivr (PrintWriter writer)
	{
	    String methodName = new String(Llama.getString() + ": test_llama_ivr(): ");
		LlamaSysdbUser sysdb;

		// isIvrEnabled() reports false when the flag can't be read, so a SysDB error shows here as
		// "false".
		writer.println( "IVR is allowed: " + isIvrEnabled());
		
		// ivrPort/query/licenseStatus
		
		int licenseStatus = -1;

		try {
		    sysdb = new LlamaSysdbUser(methodName);

		    sysdb.setPath(IVRPORT_QUERY_LICSTATUS_SYSDB_PATH);
		    licenseStatus = sysdb.getInt();
		}
	    catch (LlamaException le) 
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    
	    LlamaLicenseStatus lls = new LlamaLicenseStatus(licenseStatus);
	    
	    writer.println( "License status of IVR ports: " + lls.toString());
	    
	    // ivrPort/query/maxCount
	
	    writer.println( "Maximum number of IVR ports available: " + getMaxIvrPortCount ());
	    
	    // ivrPort/query/currCount
	
	    writer.println( "Current number of IVR ports in use: " + getCurrIvrPortCount ());
	    
	    // ivrPort/query/platformCount
	
	    int platformCount = 0;
		
	    try {
	        sysdb = new LlamaSysdbUser(methodName);
	    	
	        sysdb.setPath(IVRPORT_QUERY_PLATCOUNT_SYSDB_PATH);
	        platformCount = sysdb.getInt();
	    }
	    catch (LlamaException le)
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    
	    writer.println( "Maximum number of IVR ports for this platform: " + platformCount);
	}
	
	/**
	 * Test the port-related methods in this class; construct a string
	 * that contains the values that are retrieved by the calls.
	 * 
	 * @param writer Where the output should be written
	 */
	public static void test_llama_port (PrintWriter writer)
	{
	    String methodName = new String(Llama.getString() + ": test_llama_port(): ");
		LlamaSysdbUser sysdb;
	    
	    // port/query/licenseStatus
		
		int licenseStatus = -1;
		
		try {
		    sysdb = new LlamaSysdbUser(methodName);
		    
		    sysdb.setPath(PORT_QUERY_LICSTATUS_SYSDB_PATH);
		    licenseStatus = sysdb.getInt();
	    }
		catch (LlamaException le) 
		{
			llamaTrace.debug(methodName, le);
		}
		
	    LlamaLicenseStatus lls = new LlamaLicenseStatus(licenseStatus);
	    
	    writer.println( "License status of ports: " + lls.toString());

	    
	    // port/query/maxCount
	    
	    writer.println( "Maximum number of ports available: " + getMaxPortCount ());
	    
	    // port/query/currCount
	    
	    writer.println( "Current number of ports in use: " + getCurrPortCount ());
	    
	    // port/query/platformCount
	    
	    int platformCount = 0;
	    
	    try {
	    	sysdb = new LlamaSysdbUser(methodName);
	    	
	    	sysdb.setPath(PORT_QUERY_PLATCOUNT_SYSDB_PATH);
	    	platformCount = sysdb.getInt();
	    }
	    catch (LlamaException le)
	    {
	    	llamaTrace.debug(methodName, le);
	    }
	    
	    writer.println( "Maximum number of ports for this platform: " + platformCount);
	}	
	
	/**
	 * Test the language-related methods in this class; construct a string
	 * that contains the values that are retrieved by the calls.
	 * 
	 * @param writer Where the output should be written
	 */
	public static void test_llama_lang (PrintWriter writer)
	{
		try {
			writer.println( "Languages installed: " + LlamaUtilities.getNumLangsInstalled());
			writer.println( "Languages allowed:   " + LlamaUtilities.getMaxLanguages());
		}
		catch (LlamaException le)
		{
			writer.println ("Can't acesss language info");
		}
		
		// This writes a quantity of 1 to the language install path as a side effect of the test,
		// then reads back the result.
		writer.println( "Language installation is allowed: " + langCanInstall (1));
		
		String informationalString = Llama.langInfoString();
		
		// "(none)" stands in for empty text so the printed line is never left blank.
		if (informationalString.length() == 0)
		{
			informationalString = "(none)";
		}
		writer.println( "Language installation informational text: " + informationalString);
		
	}
	
	/**
	 * Test the Historical Reporting-related methods in Llama.java
	 * 
	 * @param writer Where the output will be printed
	 */
	public static void test_llama_hr (PrintWriter writer)
	{
		// A value of 0 prints false, and any other value prints true.
		writer.println("Historical Reporting ever enabled? " +
			  ((LlamaUtilities.getHrdbEverEnabled() == 0) ? "false" : "true"));
		
		writer.println("Historical Reporting is allowed: " + hrCanStart());
	
    	String informationalString = Llama.hrInfoString();
    	
    	if (informationalString.length() == 0)
    	{
    		informationalString = "(none)";
    	}
    	
		writer.println ("Historical Reporting informational text: " + informationalString);

	}
	
    /**
     *  Returns the class name as a string for use by the trace objects
     */
	public static String getString()
	{
		// Every methodName used in trace output starts with this name, for example "Llama:
		// ivrPortAllocate(): ".
		return("Llama");
	}
}
