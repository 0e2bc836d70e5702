/*
 * Supplies platform, voicemail and license facts to the licensing code, either from live sources
 * or from a store of test values. The `testing` flag is set once, when the class loads, so every
 * getter follows one mode for the life of the process. In test mode a getter reads a String from
 * `testParameterStore` under a name from `testParameterSet`, and the caller must put that value
 * there first. Otherwise the getters read sysdb paths through `LlamaSysdbUser`, query the
 * voicemail tables, ask `VMClient`, or run helper scripts and read their exit codes. Setters write
 * capacity limits to sysdb, and activation counts are kept in one small text file per license.
 */
package com.cisco.aesop.llama;

import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LlamaUtilities
{
  // Trace variables
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LUTL);

  // SysDB paths
  private static final String CSL_ENABLED_SYSDB_PATH = "/sw/apps/platformCapabilities/global/cslEnabled";
  private static final String LIMITED_STORAGE_SYSDB_PATH = "/sw/apps/platformCapabilities/ccn/limitedStorage";
  private static final String LSS_VM_MAX_MSG_STORAGE_SYSDB_PATH = "/sw/apps/platformCapabilities/ccn/lssVmMaxMsgStorage";
  /**
   * `setVoicemailCapacity` and `getVoicemailCapacity` both use this path, so a value written by
   * one is the value the other reads back.
   */
  private static final String VM_MAX_MSG_STORAGE_SYSDB_PATH = "/sw/limits/voicemail/max_message_space";
  private static final String MAX_LANGUAGES_SYSDB_PATH = "/sw/apps/platformCapabilities/ccn/maxLanguages";
  private static final String INST_LANGS_SYSDB_PATH = "/sw/limits/global/installed_languages";
  private static final String MAX_IVR_PORTS_SYSDB_PATH = "/sw/limits/ccn/max_ivr_ports";

  //
  // A command to determine whether HRDB was ever enabled
  //
  private static final String HRDB_EVER_ENABLED_COMMAND_PATH = System.getProperty("aesop.home", "") + "/bin/HRDBEverEnabled.sh";

  //
  // A command to determine whether root filesystem is NFS
  //
  private static final String IS_ROOT_FS_NFS_COMMAND_PATH = System.getProperty("aesop.home", "") + "/bin/IsRootFsNFS.sh";

  // Directory holding the license activation count files
  public static String LICENSE_STORE_PATH = System.getProperty("aesop.data", "data") + "/lic/store/persist/appCue";

  //
  // If this file exists, it indicates that we have booted the first time.
  //
  public static String CLEAN_INSTALL_PATH = "/.clean_install";

  // Test parameter names
  private static final String TEST_PARAMETER_LIMITED_STORAGE = "limited-storage";
  private static final String TEST_PARAMETER_LSS_MAX_MESSAGE_SPACE = "lss-max-message-space";
  private static final String TEST_PARAMETER_CURRENT_MESSAGE_SPACE = "current-message-space";
  private static final String TEST_PARAMETER_CONFIGURED_MESSAGE_SPACE = "configured-message-space";
  private static final String TEST_PARAMETER_VM_DISABLED = "vm-disabled";
  private static final String TEST_PARAMETER_EXCESS_MBX_COUNT = "excess-mbx-count";
  private static final String TEST_PARAMETER_MAX_LANGUAGES = "max-languages";
  private static final String TEST_PARAMETER_NUM_LANGUAGES_INSTALLED = "num-languages-installed";
  private static final String TEST_PARAMETER_HRDB_EVER_ENABLED = "hrdb-ever-enabled";
  private static final String TEST_PARAMETER_IVR_SESS_EVAL_COUNT = "ivr-sess-eval-count";
  private static final String TEST_PARAMETER_PORT_EVAL_COUNT = "port-eval-count";
  private static final String TEST_PARAMETER_VM_MBX_EVAL_COUNT = "vm-mbx-eval-count";

  /**
   * Lists the key names a test may place in `testParameterStore`. The getters look their keys up
   * directly in the store and never consult this set.
   */
  public static Set testParameterSet =
    new HashSet( Arrays.asList( new String[] { TEST_PARAMETER_LIMITED_STORAGE,
						TEST_PARAMETER_LSS_MAX_MESSAGE_SPACE,
						TEST_PARAMETER_CURRENT_MESSAGE_SPACE,
						TEST_PARAMETER_CONFIGURED_MESSAGE_SPACE,
						TEST_PARAMETER_VM_DISABLED,
						TEST_PARAMETER_EXCESS_MBX_COUNT,
						TEST_PARAMETER_MAX_LANGUAGES,
						TEST_PARAMETER_NUM_LANGUAGES_INSTALLED,
						TEST_PARAMETER_HRDB_EVER_ENABLED,						
						TEST_PARAMETER_IVR_SESS_EVAL_COUNT,
						TEST_PARAMETER_PORT_EVAL_COUNT,
						TEST_PARAMETER_VM_MBX_EVAL_COUNT			                                            
                                               }));

  /**
   * Keys are test parameter names and values must be Strings, because every getter casts the
   * looked-up value to `String` before parsing it.
   */
  public static HashMap testParameterStore = new HashMap();

  // Determines if we are in testing mode
  private static boolean testing = false;

  /**
   * Runs once at class load and chooses between test and live mode for all getters.
   */
  static
  {
    String method = getString() + ": ";

    // Determine test harness
    try
    {
      // `Class.forName` either returns the class or throws, so reaching the body means the test
      // handler is on the classpath.
      if (Class.forName("com.cisco.aesop.llama.xmltest.LlamaControlSetTestParametersHandler") != null)
      {
        llamaTrace.debug(method + "Test parameters class found, testing enabled");
        testing = true;
      }
    }
    catch (ClassNotFoundException ex)
    {
      llamaTrace.debug(method + "Unable to find test parameters class, testing disabled");
    }
  }

  //----------------------------------------------------------------------------

  static boolean isVMDisabled() throws Exception
  {
    String method = new String(getString() + ": isVMDisabled(): ");

    llamaTrace.debug(method + "testing: " + testing);

    boolean retValue = false;

    // In test mode only the exact string "true" yields true. Any other value, such as "TRUE" or
    // "yes", yields false.
    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_VM_DISABLED);

      if (theValue == null)
      {
        // A missing test value is an error rather than a silent default, so a test that forgot to
        // set it fails loudly.
        throw new Exception("Unable to get test parameter " + TEST_PARAMETER_VM_DISABLED);
      }

      if (theValue.equals("true"))
      {
        retValue = true;
      }
    }
    else
    {
      retValue = VMClient.isVMDisabled();
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getExcessMailboxCount() throws Exception
  {
    String method = new String(getString() + ": getExcessMailboxCount(): ");

    llamaTrace.debug(method + "testing: " + testing);

    int retValue;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_EXCESS_MBX_COUNT);

      if (theValue == null)
      {
        throw new Exception("Unable to get test parameter " + TEST_PARAMETER_EXCESS_MBX_COUNT);
      }

      // A non-numeric test value makes the `Integer` constructor throw `NumberFormatException`.
      retValue = new Integer(theValue).intValue();
    }
    else
    {
      retValue = VMClient.getExcessMailboxCount();
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getTotalMailboxSize() throws Exception
  {
    String method = new String(getString() + ": getTotalMailboxSize(): ");

    llamaTrace.debug(method + "testing: " + testing);

    int retValue;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_CURRENT_MESSAGE_SPACE);

      if (theValue == null)
      {
        throw new Exception("Unable to get test parameter " + TEST_PARAMETER_CURRENT_MESSAGE_SPACE);
      }

      retValue = new Integer(theValue).intValue();
    }
    else
    {
      int mailboxSize = 0;

      // Get a handle from the DBRegistry
      Database      database = null;
      ResultSet     resultSet = null;
      // The handle is taken outside the try block, so a failure here is not wrapped in the "Unable
      // to get total mailbox size" exception.
      DBHandle      handle = DBRegister.getDBHandle();
      String        query;

      // Read the mailbox data from the database
      try 
      {
        // Get the database object
        database = Database.getObject(handle);

        // Format query to get vm mailbox details
        query = "select sum(mailboxsize) from vm_mailbox;";
 
        // Send the query to the database
        resultSet = database.query(query);

        // With no rows, or a null result set, the size stays 0.
        if ((resultSet != null) && (resultSet.next()))
        {
          // The column is read as "sum", the name the database gives the unaliased aggregate. The
          // total is divided by 60 with integer division, so 600 gives 10 and 59 gives 0.
          mailboxSize = resultSet.getInt("sum") / 60;
        }
     }
     catch (Exception e)
     {
        // Any failure, including a missing "sum" column, is rethrown with the original exception
        // as its cause.
        throw new Exception("Unable to get total mailbox size", e);
     }
     finally
     {
       // Put the database connection back into the connection pool
       if (database != null)
       {
         // The pooled database object is returned whether the query succeeded or failed. Without
         // this, each failure would keep a pooled object out of use.
         Database.freeObject(database);
       }
     }

      retValue = mailboxSize;
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getConfiguredMaxMessageSpace() throws Exception
  {
    String method = new String(getString() + ": getConfiguredMaxMessageSpace(): ");

    llamaTrace.debug(method + "testing: " + testing);

    int retValue;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_CONFIGURED_MESSAGE_SPACE);

      if (theValue == null)
      {
        throw new Exception("Unable to get test parameter " + TEST_PARAMETER_CONFIGURED_MESSAGE_SPACE);
      }

      retValue = new Integer(theValue).intValue();
    }
    else
    {
      // -1 is returned when `vm_config` has no `MAX_MESSAGE_SPACE` row.
      int maxMessageSpace = -1;

      // Get a handle from the DBRegistry
      Database      database = null;
      ResultSet     resultSet = null;
      DBHandle      handle = DBRegister.getDBHandle();
      String        query;

      // Read the max message space setting from the database
      try 
      {
        // Get the database object
        database = Database.getObject(handle);

        // Format query to get max mailbox size setting
        query = "select value from vm_config where parameter='MAX_MESSAGE_SPACE';";
 
        // Send the query to the database
        resultSet = database.query(query);

        if ((resultSet != null) && (resultSet.next()))
        {
          // The setting is stored as text, so a non-numeric value throws here and is wrapped by
          // the catch below.
          maxMessageSpace = Integer.parseInt(resultSet.getString("value"));
        }
      }
      catch (Exception e)
      {
        throw new Exception("Unable to get max message space", e);
      }
      finally
      {
        // Put the database connection back into the connection pool
        if (database != null)
        {
          Database.freeObject(database);
        }
      }

      retValue = maxMessageSpace;
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getNumLangsInstalled() throws LlamaException
  {
    String method = new String(getString() + ": getNumLangsInstalled(): ");

    llamaTrace.debug(method + "testing: " + testing);

    int retValue;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_NUM_LANGUAGES_INSTALLED);

      if (theValue == null)
      {
        // The test branches of the `LlamaException`-declaring getters signal a missing value with
        // code 1.
        throw new LlamaException(1);
      }

      retValue = new Integer(theValue).intValue();
    }
    else
    {
      LlamaSysdbUser sysdb = new LlamaSysdbUser(method);

      sysdb.setPath(INST_LANGS_SYSDB_PATH);

      // Counts comma-separated entries, so "en,fr,de" gives 3. `String.split` drops trailing empty
      // entries, so "en,fr," gives 2.
      retValue = sysdb.getString().split("[,]").length;
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getMaxLanguages() throws LlamaException
  {
    String method = new String(getString() + ": getMaxLanguages(): ");

    llamaTrace.debug(method + "testing: " + testing);

    int retValue;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_MAX_LANGUAGES);

      if (theValue == null)
      {
        throw new LlamaException(1);
      }

      retValue = new Integer(theValue).intValue();
    }
    else
    {
      //
      // With an NFS root filesystem no language limit applies.
      //
      retValue = Integer.MAX_VALUE;
      // The script's exit code decides the case: 0 means an NFS root. If the script cannot be run
      // or waited on, the flag stays false and the limit comes from sysdb.
      boolean rootFsNfs = false;
      Runtime runtime = Runtime.getRuntime();
      try
      {
        Process process = runtime.exec(IS_ROOT_FS_NFS_COMMAND_PATH);
        process.waitFor();

        if (process.exitValue() == 0)
        {
          rootFsNfs = true;
        }
      }
      catch (Exception ex)
      {
        llamaTrace.error(method + "Unable to get root fs type via " + IS_ROOT_FS_NFS_COMMAND_PATH, ex);
      }

      if (rootFsNfs == false)
      {
        LlamaSysdbUser sysdb = new LlamaSysdbUser(method);

        sysdb.setPath(MAX_LANGUAGES_SYSDB_PATH);

        // Replaces the `Integer.MAX_VALUE` default only when the root is not NFS.
        retValue = sysdb.getInt();
      }
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getHrdbEverEnabled()
  {
    String method = new String(getString() + ": getHrdbEverEnabled(): ");

    llamaTrace.debug(method + "testing: " + testing);

    // 0 is returned when the value cannot be found. This method never throws a checked exception.
    int retValue = 0;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_HRDB_EVER_ENABLED);
      // Unlike the other test branches, a missing value here is not an error. It leaves the result
      // at 0.
      if (theValue != null)
      {
        retValue = new Integer(theValue).intValue();
      }
    }
    else
    {
      Runtime runtime = Runtime.getRuntime();
      try
      {
        Process process = runtime.exec(HRDB_EVER_ENABLED_COMMAND_PATH);
        process.waitFor();

        // The script's exit code itself is the result, so exit 1 returns 1. If the script fails to
        // run, the result stays at 0.
        retValue = process.exitValue();
        llamaTrace.debug(method + "hrdb DBEverEnabled flag: " + retValue);
      }
      catch (Exception ex)
      {
        llamaTrace.error(method + "Unable to get hrdb DBEverEnabled flag via " + HRDB_EVER_ENABLED_COMMAND_PATH, ex);
      }
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static boolean getCslEnabled() throws LlamaException
  {
    String method = new String(getString() + ": cslEnabled(): ");

    llamaTrace.debug(method + "testing: " + testing);

    // Test mode has no parameter for this value and always reports true.
    boolean retValue = true;

    if (testing == false)
    {
      try {
        LlamaSysdbUser sysdb = new LlamaSysdbUser(method);

        sysdb.setPath(CSL_ENABLED_SYSDB_PATH);

        // Only an exact 0 disables it. Any other integer, or any exception from the sysdb read,
        // leaves the result true.
        if (sysdb.getInt() == 0)
        {
          retValue = false;
        }
      } catch (Exception e ){
        // Treat an unreadable value as enabled
      }
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static boolean getLimitedStorageSystem() throws LlamaException
  {
    String method = new String(getString() + ": getLimitedStorageSystem(): ");

    llamaTrace.debug(method + "testing: " + testing);

    boolean retValue = false;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_LIMITED_STORAGE);

      if (theValue == null)
      {
        throw new LlamaException(1);
      }

      if (theValue.equals("true"))
      {
        retValue = true;
      }
    }
    else
    {
      LlamaSysdbUser sysdb = new LlamaSysdbUser(method);

      sysdb.setPath(LIMITED_STORAGE_SYSDB_PATH);

      // Any nonzero sysdb value, such as 1 or -1, marks the system as limited-storage.
      if (sysdb.getInt() != 0)
      {
        retValue = true;
      }
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  //----------------------------------------------------------------------------

  static int getLssMaxMessageSpace() throws LlamaException
  {
    String method = new String(getString() + ": getLssMaxMessageSpace(): ");

    llamaTrace.debug(method + "testing: " + testing);


    int retValue;

    if (testing)
    {
      String theValue = (String) testParameterStore.get(TEST_PARAMETER_LSS_MAX_MESSAGE_SPACE);

      if (theValue == null)
      {
        throw new LlamaException(1);
      }

      retValue = new Integer(theValue).intValue();
    }
    else
    {
      LlamaSysdbUser sysdb = new LlamaSysdbUser(method);

      sysdb.setPath(LSS_VM_MAX_MSG_STORAGE_SYSDB_PATH);

      retValue = sysdb.getInt();
    }

    llamaTrace.debug(method + "return value: " + retValue);

    return retValue;
  }

  /**
   * Writes straight to sysdb without checking `testing`, so it takes effect in test mode too. Any
   * sysdb failure propagates as `LlamaException`.
   */
  public static void setMaxIvrPortCount (int maxIvrPorts) throws LlamaException
  {
    String method = new String(getString() + ": setMaxIvrPortCount(): ");

    llamaTrace.debug(method + "maxIvrPorts: " + maxIvrPorts);

    LlamaSysdbUser sysdb = new LlamaSysdbUser(method);

    sysdb.setPath(MAX_IVR_PORTS_SYSDB_PATH);

    sysdb.set(maxIvrPorts);
  }

  /**
   * Has no test branch. The value goes to the same path that `getVoicemailCapacity` reads.
   */
  public static void setVoicemailCapacity (int maxMessageSpace) throws LlamaException
  {
    String method = new String(getString() + ": setVoicemailCapacity(): ");

    llamaTrace.debug(method + "maxMessaageSpace: " + maxMessageSpace);

    LlamaSysdbUser sysdb = new LlamaSysdbUser(method);
    sysdb.setPath(VM_MAX_MSG_STORAGE_SYSDB_PATH);

    sysdb.set(maxMessageSpace);
  }

  public static int getVoicemailCapacity () throws LlamaException
  {
    String method = new String(getString() + ": getVoicemailCapacity(): ");

    int capacity = 0;

    LlamaSysdbUser sysdb = new LlamaSysdbUser(method);
    sysdb.setPath(VM_MAX_MSG_STORAGE_SYSDB_PATH);
    // Read failures propagate to the caller; no default is substituted.
    capacity = sysdb.getInt();

    llamaTrace.debug(method + "voicemail capacity: " + capacity);

    return capacity;
  }

  /**
   * Stores the count as one line in `<licenseName>.count` under `LICENSE_STORE_PATH`. Calling
   * `setActivationCount("x", 5)` writes "5" so that `getActivationCount("x")` returns 5.
   */
  public static void setActivationCount(String licenseName, int value) throws LlamaException
  {
    try
    {
      File d = new File(LICENSE_STORE_PATH);

      // The directory is created on first use. `mkdirs` creates any missing parent directories
      // too.
      if ((d.exists() == false) && (d.mkdirs() == false))
      {
        throw new LlamaException (17, LlamaException.Text[17] + ": unable to create directory " + LICENSE_STORE_PATH);
      }

      // `FileWriter` replaces any earlier content, so only the last count written is kept.
      PrintWriter p = new PrintWriter(new FileWriter(new File(LICENSE_STORE_PATH, licenseName+".count")));

      p.println(value);

      p.close();
    }
    catch (Exception e)
    {
      // Every failure in the try block, including a write error or the directory error above,
      // surfaces as code 17 with the original message appended.
      throw new LlamaException (17, LlamaException.Text[17] + ": " + e.toString());
    }
  }

  public static int getActivationCount(String licenseName) throws LlamaException
  {
    String method = new String(getString() + ": getActivationCount(): ");

    // -1 means no readable count: the file is missing, its first line is empty, or the line is not
    // an integer.
    int retValue = -1;

    try
    {
      FileReader f = new FileReader(LICENSE_STORE_PATH+"/"+licenseName+".count");
      BufferedReader b = new BufferedReader(f);

      // Only the first line is parsed, matching the single line that `setActivationCount` writes.
      retValue = (new Integer(b.readLine())).intValue();

      b.close();
    }
    catch (Exception e)
    {
      llamaTrace.debug(method + "unable to read activation count: " + e.getMessage());
    }

    return retValue;
  }

  public static void confirmTcvUserPlatformCount()
  {
    String method = "Confirming Tcv User Count";
    
    try{
      // The same `LlamaSysdbUser` is reused by calling `setPath` before each read.
      LlamaSysdbUser sysdb = new LlamaSysdbUser(method);
  
      sysdb.setPath("/hw/platform/module/type");
      String platformModuleType = sysdb.getString();

      sysdb.setPath("/hw/platform/chassis/type");
      String platformChassisType = sysdb.getString();
      
      // The script runs only for one specific module type combined with any chassis type other
      // than one named type.
      if(platformModuleType.equals("FREDDO") && !platformChassisType.equals("UC500")){        
	        Runtime runtime = Runtime.getRuntime();
	        try
	        {
	          Process process = runtime.exec(System.getProperty("aesop.home", "") + "/bin/license_sysdb.sh");
	          process.waitFor();
	          // The exit code is only logged. This method returns nothing and absorbs every
	          // failure, whether from sysdb or from the script.
	          int retValue = process.exitValue();
	          llamaTrace.debug("tcv platform count sysdb flag: " + retValue);
	        }
	        catch (Exception ex)
	        {
	          llamaTrace.error("Unable to get tcv platform count sysdb flag", ex);
	        }
      }
    }  catch (LlamaException e) {
      llamaTrace.error(method, e);  
    }
  }

  /**
   * The marker file at `CLEAN_INSTALL_PATH` stands for a first boot, so the answer depends only on
   * whether that file exists.
   */
  public static boolean isFirstBoot()
  {
    String method = new String(getString() + ": isFirstBoot(): ");

    try {
      File clean = new File(CLEAN_INSTALL_PATH);
  
      if (clean.exists()) {
        llamaTrace.debug(method + "clean install file " + CLEAN_INSTALL_PATH + " exists");
        return true;
      }
    } catch (Exception e) {
    }

    llamaTrace.debug(method + "clean install file " + CLEAN_INSTALL_PATH + " does not exist");

    return false;
  }

  //----------------------------------------------------------------------------

  static final String getString()
  {
    // Prefix put at the start of every trace message in this class to identify where it came from.
    return "LlamaUtilties";
  }

}
