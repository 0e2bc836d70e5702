/*
 * Starts the voicemail subsystem and then serves as its entry point, through a singleton that is
 * created on first use. The first construction works out an install directory, copies schema and
 * prompt resources there, and reads a beep sample. It then caps message space by platform limits
 * read from sysdb and lays stored VMDatabase overrides over compiled-in defaults. Settings live in
 * static fields that static getters read; most protected setters keep a database row only while a
 * value differs from its default. A mode field gates getInstance, and two lookup tables translate
 * language ids between locale form and prompt-directory codes.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.operation.OperationManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *
 * This class is the interface to the Voicemail system for the subsystems.
 * Subsystems should call this class to get access to the Voicemail features.
 *
 * For Example:
 *
 * Subscriber interface should call MailboxManager.createMailbox( user-id )
 * to create the voicemail mailbox.
 *
 *
 */


public class MailboxManager {

   /**
    * Set by the first getInstance call that reaches the end of a constructor. It stays null if
    * that constructor throws, so the next getInstance call builds an instance again.
    */
   private static MailboxManager mm = null;

   /**
    * One-time guard for the heavy initialization in the three-argument constructor. It is read and
    * cleared inside a block synchronized on the class, so only one construction ever runs the
    * setup, even if several instances get created. It is compared by reference against the shared
    * Boolean.TRUE constant, which works only because every assignment uses the Boolean constants.
    */
   private static Boolean firstTime = Boolean.TRUE;

   // Language ids with country code like es_CO, en_US, etc
   private static final String languageIds[] = {"en_US", "en_GB", "es_CO", "es_ES", "fr_FR", "fr_CA", "de_DE",
                                                "ga_IE", "da_DK", "it_IT", "pt_BR", "ja_JP", "ko_KR", "zh_CN",
                                                "es_MX", "nl_NL", "sv_SE", "ar_SA", "ru_RU", "tr_TR", "hu_HU",
                                                "no_NO", "pt_PT"};

   // Language in prompt directory format like ENU, ENG, etc.
   private static final String promptLanguageIds[] = {"ENU", "ENG", "ESO", "ESP", "FRA", "FRC", "DEU",
                                                      "TST", "DAN", "ITA", "PTB", "JPN", "KOR", "CHS",
                                                      "ESM", "NLD", "SVE", "ARA", "RUS", "TUR", "HUN",
                                                      "NOR", "PTG"};

   // the default language will map to the default prompt language
   protected static String SYSTEM_DEFAULT_PROMPT_LANGUAGE = promptLanguageIds[0];
   /**
    * SYSTEM_DEFAULT_PROMPT_LANGUAGE above and this value both take index 0 of the two parallel
    * arrays, which line up entry for entry, so en_US pairs with ENU. The beep file path in getBEEP
    * is built from that prompt code, and installFiles copies the matching ENU beep prompt.
    */
   protected static String SYSTEM_DEFAULT_LANGUAGE = languageIds[0];

   // defaults and limits
   protected static String SYSTEM_DEFAULT_OPERATOR_NUMBER = "";
   /**
    * The SYSTEM_ values are the built-in defaults. The constructor and the setters keep a database
    * row only for a setting that differs from its default, and delete the row when the two match,
    * so an unchanged system stores nothing.
    */
   protected static String SYSTEM_DEFAULT_MSG_NOTIF_PREFERENCE = "U";
   protected static String SYSTEM_DEFAULT_EMAIL_FROM_ADDRESS = "";
   protected static String SYSTEM_DEFAULT_MSG_NOTIF_RESTRICTION_TABLE = "msg-notification";
   protected static int SYSTEM_DEFAULT_BROADCAST_MWI = 0;
   protected static int SYSTEM_DEFAULT_BCST_EXPIRY_TIME = 30;
   /**
    * Replaced during construction by the smaller of two sysdb limits, so this initializer only
    * applies when those reads fail. getMaxMsgRecordingLength multiplies message space by 60 and
    * 1000 and later divides by 1000, so it treats this figure as minutes.
    */
   protected static int SYSTEM_MAX_MESSAGE_SPACE = 120;
   protected static int SYSTEM_MIN_PASSWORD_LENGTH = 3;
   protected static int SYSTEM_MAX_PASSWORD_LENGTH = 16;
   /**
    * getMaxMsgRecordingLength compares this cap against a seconds figure, so 900 here matches
    * fifteen minutes of recording under that reading.
    */
   protected static int SYSTEM_MAX_RECORDING_LENGTH = 900;
   protected static int SYSTEM_MAX_BROADCAST_LENGTH = 300;
   protected static int SYSTEM_DEFAULT_PLAY_CLID = 0;
   protected static int SYSTEM_DEFAULT_MANDATORY_MSG_EXPIRY = 0;
   protected static int SYSTEM_DEFAULT_MSG_NOTIF_ENABLED = 0;
   protected static int SYSTEM_DEFAULT_MSG_NOTIF_ATTACH_VMAIL = 0;
   protected static int SYSTEM_DEFAULT_MSG_NOTIF_CONNECT_TIMEOUT = 48;
   protected static int SYSTEM_DEFAULT_MSG_NOTIF_ALLOW_LOGIN = 0;
   protected static String SYSTEM_DEFAULT_MSG_NOTIF_PRE_TEXT="";
   protected static String SYSTEM_DEFAULT_MSG_NOTIF_POST_TEXT="";
   protected static String SYSTEM_MAILBOX_SELECTION = "last-redirect";
   protected static int SYSTEM_DEFAULT_PLAY_CALLER_RECORDING_PROMPT = 1;
   protected static int SYSTEM_DEFAULT_PLAY_GDM_SUMMARY = 0;
   protected static int SYSTEM_DEFAULT_MSG_PROPERTIES_BRIEF = 0;
   protected static int SYSTEM_DEFAULT_MSG_PROPERTIES_DOFW = 0;
   protected static int SYSTEM_DEFAULT_ADDRESSING_MODE = 0;
   protected static int SYSTEM_DEFAULT_LEAVE_MULT_MSGS_SAME_MBX = 0;
   protected static int SYSTEM_DEFAULT_LEAVE_MULT_MSGS_DIFF_MBX = 0;
   protected static int SYSTEM_DEFAULT_CASCADING_ENABLED = 0;
   protected static int SYSTEM_DEFAULT_LIVE_REPLY_ENABLE = 0;
   protected static int SYSTEM_DEFAULT_LIVE_REPLY_NETWORK_PRECEDENCE = 3;
   protected static int SYSTEM_DEFAULT_LIVE_REPLY_CALLING_NUMBER_RULE = 0;
   protected static String SYSTEM_DEFAULT_LIVE_REPLY_RESTRICTION_TABLE = "";
   protected static String SYSTEM_DEFAULT_LIVE_RECORD_PILOT_NUMBER = "";
   protected static int SYSTEM_DEFAULT_LIVE_RECORD_BEEP_DURATION = 250;
   protected static int SYSTEM_DEFAULT_LIVE_RECORD_BEEP_INTERVAL = 15;
   protected static String SYSTEM_DEFAULT_NON_SUBSCRIBER_RESTRICTION_TABLE = "";
   protected static String SYSTEM_DEFAULT_ZERO_OUT_RESTRICTION_TABLE = "";
   public static String SYSTEM_DEFAULT_FAX_RESTRICTION_TABLE = "";
   public static int SYSTEM_DEFAULT_LIVE_RECORD_NOTIF_ENABLED = 0;
   public static String SYSTEM_DEFAULT_CURRENT_BIZ_SCHEDULE = "systemschedule";

   // initialize to the defaults
   protected static String DEFAULT_PROMPT_LANGUAGE = SYSTEM_DEFAULT_PROMPT_LANGUAGE;
   /**
    * These effective values start equal to the SYSTEM_ defaults, and stored database rows
    * overwrite them in the constructor. The getters and the setters then use these fields, not the
    * defaults.
    */
   protected static String DEFAULT_LANGUAGE = SYSTEM_DEFAULT_LANGUAGE;
   /**
    * Mirrors the langIdDefault flag kept in sysdb. VM_DEF_LANG_SET means an administrator picked
    * DEFAULT_LANGUAGE explicitly; NOT_SET makes the language getters follow the platform's
    * preferred language.
    */
   protected static int DEFAULT_LANGUAGE_FLAG = 0;
   protected static final int VM_DEF_LANG_NOT_SET = 0;
   protected static final int VM_DEF_LANG_SET = 1;
   protected static String DEFAULT_OPERATOR_NUMBER = SYSTEM_DEFAULT_OPERATOR_NUMBER;
   protected static String MSG_NOTIF_PREFERENCE = SYSTEM_DEFAULT_MSG_NOTIF_PREFERENCE;
   protected static String EMAIL_FROM_ADDRESS = SYSTEM_DEFAULT_EMAIL_FROM_ADDRESS;
   protected static String MSG_NOTIF_RESTRICTION_TABLE = SYSTEM_DEFAULT_MSG_NOTIF_RESTRICTION_TABLE;
   protected static int MIN_PASSWORD_LENGTH = SYSTEM_MIN_PASSWORD_LENGTH;
   protected static int MAX_PASSWORD_LENGTH = SYSTEM_MAX_PASSWORD_LENGTH;
   protected static int MAX_RECORDING_LENGTH = SYSTEM_MAX_RECORDING_LENGTH;
   protected static int MAX_BROADCAST_LENGTH = SYSTEM_MAX_BROADCAST_LENGTH;
   protected static int MAX_MESSAGE_SPACE = SYSTEM_MAX_MESSAGE_SPACE;
   protected static int BROADCAST_MWI_ENABLED = SYSTEM_DEFAULT_BROADCAST_MWI;
   protected static int DEFAULT_BCST_EXPIRY_TIME = SYSTEM_DEFAULT_BCST_EXPIRY_TIME;
   protected static int DEFAULT_PLAY_CLID = SYSTEM_DEFAULT_PLAY_CLID;
   protected static int DEFAULT_MANDATORY_MSG_EXPIRY = SYSTEM_DEFAULT_MANDATORY_MSG_EXPIRY;
   protected static int MSG_NOTIF_ENABLED = SYSTEM_DEFAULT_MSG_NOTIF_ENABLED;
   protected static int MSG_NOTIF_ATTACH_VMAIL = SYSTEM_DEFAULT_MSG_NOTIF_ATTACH_VMAIL;
   protected static int MSG_NOTIF_CONNECT_TIMEOUT = SYSTEM_DEFAULT_MSG_NOTIF_CONNECT_TIMEOUT;
   protected static int MSG_NOTIF_ALLOW_LOGIN = SYSTEM_DEFAULT_MSG_NOTIF_ALLOW_LOGIN;
   protected static String MSG_NOTIF_PRE_TEXT = SYSTEM_DEFAULT_MSG_NOTIF_PRE_TEXT;
   protected static String MSG_NOTIF_POST_TEXT = SYSTEM_DEFAULT_MSG_NOTIF_POST_TEXT;
   protected static int PLAY_CALLER_RECORDING_PROMPT = SYSTEM_DEFAULT_PLAY_CALLER_RECORDING_PROMPT;
   protected static int PLAY_GDM_SUMMARY = SYSTEM_DEFAULT_PLAY_GDM_SUMMARY;
   protected static int MSG_PROPERTIES_BRIEF = SYSTEM_DEFAULT_MSG_PROPERTIES_BRIEF;
   protected static int MSG_PROPERTIES_DOFW = SYSTEM_DEFAULT_MSG_PROPERTIES_DOFW;
   protected static int ADDRESSING_MODE = SYSTEM_DEFAULT_ADDRESSING_MODE;
   protected static int LEAVE_MULT_MSGS_SAME_MBX = SYSTEM_DEFAULT_LEAVE_MULT_MSGS_SAME_MBX;
   protected static int LEAVE_MULT_MSGS_DIFF_MBX = SYSTEM_DEFAULT_LEAVE_MULT_MSGS_DIFF_MBX;
   protected static int CASCADING_ENABLED = SYSTEM_DEFAULT_CASCADING_ENABLED;
   protected static int LIVE_REPLY_ENABLE = SYSTEM_DEFAULT_LIVE_REPLY_ENABLE;
   protected static int LIVE_REPLY_NETWORK_PRECEDENCE = SYSTEM_DEFAULT_LIVE_REPLY_NETWORK_PRECEDENCE;
   protected static int LIVE_REPLY_CALLING_NUMBER_RULE = SYSTEM_DEFAULT_LIVE_REPLY_CALLING_NUMBER_RULE;
   protected static String LIVE_REPLY_RESTRICTION_TABLE = SYSTEM_DEFAULT_LIVE_REPLY_RESTRICTION_TABLE;
   protected static String LIVE_RECORD_PILOT_NUMBER = SYSTEM_DEFAULT_LIVE_RECORD_PILOT_NUMBER;
   protected static int LIVE_RECORD_BEEP_DURATION = SYSTEM_DEFAULT_LIVE_RECORD_BEEP_DURATION;
   protected static int LIVE_RECORD_BEEP_INTERVAL = SYSTEM_DEFAULT_LIVE_RECORD_BEEP_INTERVAL;
   protected static String NON_SUBSCRIBER_RESTRICTION_TABLE = SYSTEM_DEFAULT_NON_SUBSCRIBER_RESTRICTION_TABLE;
   protected static String FAX_RESTRICTION_TABLE = SYSTEM_DEFAULT_FAX_RESTRICTION_TABLE;
   protected static String ZERO_OUT_RESTRICTION_TABLE = SYSTEM_DEFAULT_ZERO_OUT_RESTRICTION_TABLE;
   protected static int LIVE_RECORD_NOTIF_ENABLED = SYSTEM_DEFAULT_LIVE_RECORD_NOTIF_ENABLED;
   public static String CURRENT_BIZ_SCHEDULE = SYSTEM_DEFAULT_CURRENT_BIZ_SCHEDULE;

   /**
    * Absolute directory under which schema files, prompts and network messages are placed. It ends
    * in a separator, so callers append relative names directly. It is null until the first
    * construction computes it.
    */
   public static String baseDirectory = null;
   /**
    * Set during construction to baseDirectory plus networkMessages; the directory is created with
    * mkdirs, and failures there are ignored.
    */
   public static String messageDirectory;
   /**
    * Filled once from the voicemail.properties class-path resource. Only build_type is read here,
    * and it sets releaseBuild.
    */
   public static Properties VMProperties = new Properties();

   /**
    * Created during construction. If LDAP startup fails, the constructor throws. getLdapAgent also
    * creates it lazily.
    */
   private static LdapAgent ldapAgent = null;
   /**
    * Stays null when the instance is built with useSysdb false, so callers of getSysdbAgent must
    * allow for null.
    */
   private static VMSysdbAgent sysdbAgent = null;
   /**
    * Monitor thread created at the end of setup and handed out by getMessageMonitor.
    */
   private static MessageMonitorThread mmt = null;

   /**
    * Two hash tables built once from the parallel id arrays: one maps locale ids in underscore
    * form, such as fr_CA, to prompt codes, and the other maps back. Hyphenated keys find nothing,
    * so callers convert first.
    */
   private static Hashtable languageMapping = new Hashtable();
   private static Hashtable promptLanguageMapping = new Hashtable();

   // server Side utility classes
   protected static Debug dbg = new Debug();
   /**
    * Read from the /hw/platform module throttle attribute during construction. If an earlier sysdb
    * read in the same block fails, it stays 0.
    */
   protected static int throttle = 0;
   /**
    * True only when the properties resource has build_type equal to release, ignoring case.
    */
   public static boolean releaseBuild = false;


   /**
    * Mode codes also used as the argument of shutdown: 0 online, 1 offline, anything else
    * config-disabled.
    */
   protected static final int ONLINE = 0;
   protected static final int OFFLINE = 1;
   protected static final int CONFIG_DISABLED = 2;
   /**
    * Starts OFFLINE and becomes ONLINE only after LDAP (and, when requested, sysdb) startup
    * succeeds, so a failed first construction leaves every later getInstance call throwing.
    */
   private static int mode = OFFLINE;

   /**
    * vmStatus, declared just below, is separate from mode. It starts DISABLED and changes only
    * through enableVM and disableVM, so isVMDisabled reports true until something enables it.
    */
   private static final boolean DISABLED = false;
   private static final boolean ENABLED = true;

   // VM is running but perhaps sub-system specific functionality needs a flag
   private static boolean vmStatus = DISABLED;

   // Debugging Trace
   private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBXM);
   /**
    * Trace bit tested with atraceLog.if_trace before the constructor logs M_ENTRY and M_EXIT
    * markers on the tRef trace handle.
    */
   private static int T_INIT = 0x0001;
   private static int M_ENTRY = 0x0001;
   private static int M_EXIT = 0x0002;

   /**
    * Raw audio samples from the beep prompt, copied from byte 58 of the WAV file by getBEEP. It
    * stays null if reading fails.
    */
   public static byte BEEP[];

   /**
    * The no-argument path enables sysdb and disables multi-login.
    */
   private MailboxManager() throws VMException {
      this(true, false);
   }

   /**
    * The null check on mm runs outside any lock; the constructor's synchronized firstTime block is
    * what keeps setup to one run. Unlike the three-argument overload, this one also throws while
    * mode is OFFLINE, for example after shutdown(OFFLINE), even though an instance already exists.
    */
   public static MailboxManager getInstance() throws VMException {
     if (mm == null)
       mm = new MailboxManager();
      if (mode == OFFLINE)
        throw new VMException("VM System currently offline");
      return mm;
   }

   private MailboxManager(boolean useSysdb) throws VMException {
      this(useSysdb, false);
   }

   /**
    * Same rules as getInstance(), except the caller chooses whether the sysdb agent is started.
    * The choice only matters for the first construction that runs setup.
    */
   public static MailboxManager getInstance(boolean useSysdb) throws VMException {
      if (mm == null)
         mm = new MailboxManager(useSysdb);
      if (mode == OFFLINE)
        throw new VMException("VM System currently offline");
      return mm;
   }

   /**
    * Runs full setup only once, under the class lock. Setup resolves paths, installs files, reads
    * the beep and properties, applies platform limits, builds the language tables, loads database
    * overrides and the operator override, then starts LDAP, sysdb, Mailbox, the background threads
    * and the operations. Later constructions skip all of that and only repeat the trace and the
    * final mode check.
    */
   private MailboxManager(boolean useSysdb, boolean multiLogin) throws VMException {

      // Entry and exit trace records surround the whole constructor, including constructions that
      // skip setup.
      if (atraceLog.if_trace(tRef, T_INIT))
        atraceLog.log(tRef, M_ENTRY);

      // Holding the class lock makes concurrent first callers wait until setup has finished,
      // rather than seeing half-filled static settings.
      synchronized(MailboxManager.class) {
         if (firstTime == Boolean.TRUE) {
            firstTime = Boolean.FALSE;
            try {
               // Define the base directory for the remote environment. The directory is searched for in the following order :
               // 1. /....../aesop_root/<sometext>
               // 2. /....../aesop_root
               // 3. /....../aesop
               // 4. /
               //
               File f = new File(System.getProperty("aesop.data", "data"));
               // The aesop.data system property, or data when it is unset, is resolved against the
               // working directory. getCanonicalPath removes . and .. segments, so the index
               // searches below see the real path.
               String baseDir = f.getCanonicalPath();          // baseDir the absolute pathname of the present working directory

               // lastIndexOf picks the deepest aesop_root segment when the path contains more than
               // one.
               int aesopRootIndex = baseDir.lastIndexOf("aesop_root");


               if (aesopRootIndex != -1) {   // aesop_root string exists

                  // Check whether more path follows the aesop_root string
                  int endIndexOfAesopRootString = aesopRootIndex + "aesop_root".length();

                  // For /opt/aesop_root/node1/data, this slash precedes node1, and the next one,
                  // found just below, precedes data.
                  int indexOfNextSlash = baseDir.indexOf(File.separator, endIndexOfAesopRootString);
                  // We found a slash
                  if (indexOfNextSlash != -1) {
                     // We have more text after the slash and hence we can get the all directory also
                     int indexOfNextSlash2 = baseDir.indexOf(File.separator, indexOfNextSlash + 1);
                     // With a second slash the directory keeps the segment after aesop_root:
                     // /opt/aesop_root/node1/data becomes /opt/aesop_root/node1/.
                     if(indexOfNextSlash2 != -1){
                       baseDirectory = baseDir.substring(0, indexOfNextSlash2) + File.separator;
                     } else {
                       // With only one segment after aesop_root, that segment is dropped for all:
                       // /opt/aesop_root/node1 becomes /opt/aesop_root/all/.
                       baseDirectory = baseDir.substring(0, indexOfNextSlash) + File.separator + "all" + File.separator;
                     }
                  } else {  // No more text after the aesop_root string
                     // For a path ending at the segment, /opt/aesop_root becomes
                     // /opt/aesop_root/all/.
                     baseDirectory = baseDir.substring(0, aesopRootIndex) + "aesop_root" + File.separator + "all" + File.separator;
                  }
               }
               else {  // aesop_root does not exist
                  // Without aesop_root, the path is cut after the last aesop segment and the root
                  // layout is appended: /opt/aesop/data becomes /opt/aesop/aesop_root/all/.
                  int aesopIndex = baseDir.lastIndexOf("aesop");
                  if (aesopIndex != -1) {
                     // points to aesop
                     baseDirectory = baseDir.substring(0, aesopIndex) + "aesop" + File.separator + "aesop_root" + File.separator + "all" + File.separator;
                  } else {
                     // With neither segment, the resolved data directory itself is used:
                     // /home/u/data becomes /home/u/data/.
                     baseDirectory = baseDir + File.separator;
                  }
               }
            } catch (Exception e) {
               Debug.reportErr("mboxmanager", "init", 2, "baseDirectory: got exception: " + e);
               // A failure while resolving the path falls back to the filesystem root, which gives
               // /usr/tomcat/webapps/voicemail/ after the suffix below.
               baseDirectory = "/";
            }
            // Every branch above ends in a separator, so this suffix joins cleanly. For
            // /opt/aesop_root/node1/ the result is
            // /opt/aesop_root/node1/usr/tomcat/webapps/voicemail/.
            baseDirectory = baseDirectory + "usr" + File.separator + "tomcat" + File.separator + "webapps" + File.separator + "voicemail" + File.separator;
            Debug.reportErr("mboxmanager", "init", 4, "baseDirectory: " + baseDirectory);
            // Must run before getBEEP, which reads the ENU beep prompt that installFiles copies
            // into place under baseDirectory.
            installFiles();

            try {
               // A missing or malformed beep file is logged and does not stop setup; BEEP then
               // stays null or keeps whatever getBEEP assigned before failing.
               getBEEP();
            }
            catch(Exception e) {
               Debug.reportErr("mboxmanager", "init", 2, "BEEP file read exception: " + e);
            }

            // load the Voicemail properties
            try {

               // The resource name has no leading slash, so it is looked up next to this class's
               // package. A missing resource gives a null stream, and load then throws, which is
               // caught and logged.
               java.io.InputStream in = this.getClass().getResourceAsStream("voicemail.properties");
               try { VMProperties.load(in); } finally { if (in != null) in.close(); }
            }
            catch(Exception exc) {
               Debug.reportErr("mboxmanager", "init", 2, "Voicemail Properties read exception: " + exc);
            }

            // Build type
            String tmpString = VMProperties.getProperty("build_type", "unknown");
            Debug.log(this, 3, "build_type: " + tmpString);
            // releaseBuild is set only to true here; any other build_type, including the unknown
            // fallback, leaves it false.
            if (tmpString.equalsIgnoreCase("release")) {
               releaseBuild = true;
            }

            // Create message directory to store messages which were received over network
            try {
               // Network-received messages are kept under the same base directory. mkdirs leaves
               // an existing directory alone.
               messageDirectory = baseDirectory + "networkMessages";
               File dir = new File(messageDirectory);
               dir.mkdirs();
            }
            catch(Exception e) {
               // ignored
            }

            // Adhere to platform limits
            sysdbDir sysDbDir = null;
            sysdbAttr sysDbAttr = null;
            sysdbDir autoAttendantPathDir = null;
            sysdbAttr autoAttendantPathAttr = null;
            try {
               // All three sysdb reads share one try, so a failure in an earlier read skips the
               // later ones. If the platform capability is missing, throttle stays 0 and
               // SYSTEM_MAX_MESSAGE_SPACE keeps its built-in 120.
               sysDbDir = new sysdbDir("/sw/apps/platformCapabilities");
               sysDbAttr = new sysdbAttr(sysDbDir, "voicemail", "max_system_message_space");
               int platformMaxMessageSpace = sysDbAttr.get(attrType.INT32).int32();
               // Handles are released and nulled as soon as each value is read, so the finally
               // block below only releases what a failure left open, and nothing is released
               // twice.
               sysDbAttr.relse();
               sysDbAttr = null;
               sysDbDir.relse();
               sysDbDir = null;

               // Check throttle.
               sysDbDir = new sysdbDir("/hw/platform");
               sysDbAttr = new sysdbAttr(sysDbDir, "module", "throttle");
               // attrType.INT32 requests the attribute as a 32-bit integer, and int32() unwraps
               // it.
               throttle = sysDbAttr.get(attrType.INT32).int32();
               sysDbAttr.relse();
               sysDbAttr = null;
               sysDbDir.relse();
               sysDbDir = null;

               sysDbDir = new sysdbDir("/sw/limits");
               sysDbAttr = new sysdbAttr(sysDbDir, "voicemail", "max_message_space");
               int aesopMaxMessageSpace = sysDbAttr.get(attrType.INT32).int32();
               // Takes the smaller of the two limits. For example, a software limit of 120 and a
               // platform limit of 60 give 60, which then also becomes MAX_MESSAGE_SPACE just
               // below.
               if (aesopMaxMessageSpace > platformMaxMessageSpace)
                  SYSTEM_MAX_MESSAGE_SPACE = platformMaxMessageSpace;
               else
                  SYSTEM_MAX_MESSAGE_SPACE = aesopMaxMessageSpace;
            } catch (Exception ee) {
               Debug.reportErr("mboxmanager", "init", 2, "Got Error: " + ee);
            } finally {
              // Each release has its own try, so an error releasing the directory does not skip
              // releasing the attribute.
              try {
                if (sysDbDir != null)
                  sysDbDir.relse();
              } catch (sysdbException Do_Nothing) {
              }
              try {
                if (sysDbAttr != null)
                  sysDbAttr.relse();
              } catch (sysdbException Do_Nothing) {
              }
              sysDbDir = null;
              sysDbAttr = null;
            }


            // use the installed values as the default max message space
            MAX_MESSAGE_SPACE = SYSTEM_MAX_MESSAGE_SPACE;

            // build the language mappings
            for (int i = 0; i < languageIds.length; i++) {
               // Building both tables from one index keeps them inverse to each other: en_GB maps
               // to ENG, and ENG maps back to en_GB.
               languageMapping.put(languageIds[i], promptLanguageIds[i]);
               promptLanguageMapping.put(promptLanguageIds[i], languageIds[i]);
            }

            // Both values come from sysdb. The installed list is only tested for null here, which
            // happens when the attribute is missing, empty or has no tokens.
            String installedLangIds[] = getInstalledLanguageIds();

            String sysLang = getSystemDefaultLanguageId();

            if (installedLangIds != null) {
              // start from the platform's preferred language
              setDefaultLangIdFlag(VM_DEF_LANG_NOT_SET);
              // When languages are installed, the sysdb flag is reset to NOT_SET and the preferred
              // language becomes the default, for example en-US becomes en_US and then ENU. An
              // empty or unmapped preferred language leaves DEFAULT_PROMPT_LANGUAGE null.
              DEFAULT_LANGUAGE = sysLang.replace('-', '_');
              DEFAULT_PROMPT_LANGUAGE = (String)languageMapping.get(DEFAULT_LANGUAGE);
            }

            // Load the defaults and overrides
            VMDatabase db = null;
            try {

               // Each block below reads one stored setting. If the row equals the default it is
               // deleted so the default applies; otherwise the row overrides the field. For
               // example, a MAX_PASSWORD_LENGTH row of 16 is deleted and one of 20 sets the field
               // to 20. An absent row changes nothing.
               db = VMDatabase.getObject();
               String MIN_PASSWORD_LENGTH_STR = db.getParameter("MIN_PASSWORD_LENGTH");
               if (MIN_PASSWORD_LENGTH_STR != null) {
                  // Integer blocks use Integer.parseInt, and a non-numeric row makes it throw
                  // NumberFormatException. The VMException catch below does not catch that, so the
                  // exception leaves the constructor with mode still OFFLINE, after the finally
                  // block frees the database.
                  if (MIN_PASSWORD_LENGTH_STR.equals(Integer.toString(MIN_PASSWORD_LENGTH)))
                     db.deleteParameter("MIN_PASSWORD_LENGTH");
                  else
                     MIN_PASSWORD_LENGTH = Integer.parseInt(MIN_PASSWORD_LENGTH_STR);
               }

               String MAX_PASSWORD_LENGTH_STR = db.getParameter("MAX_PASSWORD_LENGTH");
               if (MAX_PASSWORD_LENGTH_STR != null) {
                  if (MAX_PASSWORD_LENGTH_STR.equals(Integer.toString(MAX_PASSWORD_LENGTH)))
                     db.deleteParameter("MAX_PASSWORD_LENGTH");
                  else
                     MAX_PASSWORD_LENGTH = Integer.parseInt(MAX_PASSWORD_LENGTH_STR);
               }

               // Compared with the possibly capped SYSTEM_MAX_MESSAGE_SPACE rather than the
               // built-in 120. With a platform cap of 60, a stored 60 counts as the default and is
               // deleted.
               String MAX_MESSAGE_SPACE_STR = db.getParameter("MAX_MESSAGE_SPACE");
               if (MAX_MESSAGE_SPACE_STR != null) {
                  if (MAX_MESSAGE_SPACE_STR.equals(Integer.toString(SYSTEM_MAX_MESSAGE_SPACE)))
                     db.deleteParameter("MAX_MESSAGE_SPACE");
                  else
                     MAX_MESSAGE_SPACE = Integer.parseInt(MAX_MESSAGE_SPACE_STR);
               }

               String MAX_RECORDING_LENGTH_STR = db.getParameter("MAX_RECORDING_LENGTH");
               if (MAX_RECORDING_LENGTH_STR != null) {
                  if (MAX_RECORDING_LENGTH_STR.equals(Integer.toString(SYSTEM_MAX_RECORDING_LENGTH)))
                     db.deleteParameter("MAX_RECORDING_LENGTH");
                  else
                     MAX_RECORDING_LENGTH = Integer.parseInt(MAX_RECORDING_LENGTH_STR);
               }

               String MAX_BROADCAST_LENGTH_STR = db.getParameter("MAX_BROADCAST_LENGTH");
               if (MAX_BROADCAST_LENGTH_STR != null) {
                  if (MAX_BROADCAST_LENGTH_STR.equals(Integer.toString(SYSTEM_MAX_BROADCAST_LENGTH)))
                     db.deleteParameter("MAX_BROADCAST_LENGTH");
                  else
                     MAX_BROADCAST_LENGTH = Integer.parseInt(MAX_BROADCAST_LENGTH_STR);
               }

               String DEFAULT_BCST_EXPIRY_TIME_STR = db.getParameter("DEFAULT_BCST_EXPIRY_TIME");
               if (DEFAULT_BCST_EXPIRY_TIME_STR != null) {
                  if (DEFAULT_BCST_EXPIRY_TIME_STR.equals(Integer.toString(SYSTEM_DEFAULT_BCST_EXPIRY_TIME)))
                     db.deleteParameter("DEFAULT_BCST_EXPIRY_TIME");
                  else
                     DEFAULT_BCST_EXPIRY_TIME = Integer.parseInt(DEFAULT_BCST_EXPIRY_TIME_STR);
               }

               String PLAY_CALLER_RECORDING_PROMPT_STR = db.getParameter("PLAY_CALLER_RECORDING_PROMPT");
               if (PLAY_CALLER_RECORDING_PROMPT_STR != null) {
                  if (PLAY_CALLER_RECORDING_PROMPT_STR.equals(Integer.toString(SYSTEM_DEFAULT_PLAY_CALLER_RECORDING_PROMPT)))
                     db.deleteParameter("PLAY_CALLER_RECORDING_PROMPT");
                  else
                     PLAY_CALLER_RECORDING_PROMPT = Integer.parseInt(PLAY_CALLER_RECORDING_PROMPT_STR);
               }

               // DEFAULT_OPERATOR_NUMBER still holds its empty default here, so only an empty row
               // is deleted; the auto-attendant override further down can replace whatever this
               // sets.
               String DEFAULT_OPERATOR_NUMBER_STR = db.getParameter("DEFAULT_OPERATOR_NUMBER");
               if (DEFAULT_OPERATOR_NUMBER_STR != null) {
                  if (DEFAULT_OPERATOR_NUMBER_STR.equals(DEFAULT_OPERATOR_NUMBER))
                     db.deleteParameter("DEFAULT_OPERATOR_NUMBER");
                  else
                     DEFAULT_OPERATOR_NUMBER = DEFAULT_OPERATOR_NUMBER_STR;
               }

               String BROADCAST_MWI_ENABLED_STR = db.getParameter("BROADCAST_MWI_ENABLED");
               if (BROADCAST_MWI_ENABLED_STR != null) {
                  if (BROADCAST_MWI_ENABLED_STR.equals(Integer.toString(BROADCAST_MWI_ENABLED)))
                     db.deleteParameter("BROADCAST_MWI_ENABLED");
                  else
                     BROADCAST_MWI_ENABLED = Integer.parseInt(BROADCAST_MWI_ENABLED_STR);
               }

               String DEFAULT_PLAY_CLID_STR = db.getParameter("DEFAULT_PLAY_CLID");
                if (DEFAULT_PLAY_CLID_STR != null) {
                   if (DEFAULT_PLAY_CLID_STR.equals(Integer.toString(DEFAULT_PLAY_CLID)))
                       db.deleteParameter("DEFAULT_PLAY_CLID");
                   else
                       DEFAULT_PLAY_CLID = Integer.parseInt(DEFAULT_PLAY_CLID_STR);
                }

                String DEFAULT_MANDATORY_MSG_EXPIRY_STR = db.getParameter("DEFAULT_MANDATORY_MSG_EXPIRY");
                if (DEFAULT_MANDATORY_MSG_EXPIRY_STR != null) {
                   if (DEFAULT_MANDATORY_MSG_EXPIRY_STR.equals(Integer.toString(DEFAULT_MANDATORY_MSG_EXPIRY)))
                       db.deleteParameter("DEFAULT_MANDATORY_MSG_EXPIRY");
                   else
                       DEFAULT_MANDATORY_MSG_EXPIRY = Integer.parseInt(DEFAULT_MANDATORY_MSG_EXPIRY_STR);
                }

                String MSG_NOTIF_ENABLED_STR = db.getParameter("MSG_NOTIF_ENABLED");
                if (MSG_NOTIF_ENABLED_STR != null) {
                   if (MSG_NOTIF_ENABLED_STR.equals(Integer.toString(SYSTEM_DEFAULT_MSG_NOTIF_ENABLED)))
                       db.deleteParameter("MSG_NOTIF_ENABLED");
                   else
                       MSG_NOTIF_ENABLED = Integer.parseInt(MSG_NOTIF_ENABLED_STR);
                }

                String MSG_NOTIF_PREFERENCE_STR = db.getParameter("MSG_NOTIF_PREFERENCE");
                if (MSG_NOTIF_PREFERENCE_STR != null) {
                   if (MSG_NOTIF_PREFERENCE_STR.equals(SYSTEM_DEFAULT_MSG_NOTIF_PREFERENCE))
                       db.deleteParameter("MSG_NOTIF_PREFERENCE");
                   else
                       MSG_NOTIF_PREFERENCE = MSG_NOTIF_PREFERENCE_STR;
                }

                String MSG_NOTIF_ATTACH_VMAIL_STR = db.getParameter("MSG_NOTIF_ATTACH_VMAIL");
                if (MSG_NOTIF_ATTACH_VMAIL_STR != null) {
                   if (MSG_NOTIF_ATTACH_VMAIL_STR.equals(Integer.toString(SYSTEM_DEFAULT_MSG_NOTIF_ATTACH_VMAIL)))
                       db.deleteParameter("MSG_NOTIF_ATTACH_VMAIL");
                   else
                       MSG_NOTIF_ATTACH_VMAIL = Integer.parseInt(MSG_NOTIF_ATTACH_VMAIL_STR);
                }

                 String MSG_NOTIF_CONNECT_TIMEOUT_STR = db.getParameter("MSG_NOTIF_CONNECT_TIMEOUT");
                if (MSG_NOTIF_CONNECT_TIMEOUT_STR != null) {
                   if (MSG_NOTIF_CONNECT_TIMEOUT_STR.equals(Integer.toString(SYSTEM_DEFAULT_MSG_NOTIF_CONNECT_TIMEOUT)))
                       db.deleteParameter("MSG_NOTIF_CONNECT_TIMEOUT");
                   else
                       MSG_NOTIF_CONNECT_TIMEOUT = Integer.parseInt(MSG_NOTIF_CONNECT_TIMEOUT_STR);
               }

               String MSG_NOTIF_ALLOW_LOGIN_STR = db.getParameter("MSG_NOTIF_ALLOW_LOGIN");
                if (MSG_NOTIF_ALLOW_LOGIN_STR != null) {
                   if (MSG_NOTIF_ALLOW_LOGIN_STR.equals(Integer.toString(SYSTEM_DEFAULT_MSG_NOTIF_ALLOW_LOGIN)))
                       db.deleteParameter("MSG_NOTIF_ALLOW_LOGIN");
                   else
                       MSG_NOTIF_ALLOW_LOGIN = Integer.parseInt(MSG_NOTIF_ALLOW_LOGIN_STR);
                }

               String MSG_NOTIF_PRE_TEXT_STR = db.getParameter("MSG_NOTIF_PRE_TEXT");
               if (MSG_NOTIF_PRE_TEXT_STR != null) {
                   if (MSG_NOTIF_PRE_TEXT_STR.equals(SYSTEM_DEFAULT_MSG_NOTIF_PRE_TEXT))
                       db.deleteParameter("MSG_NOTIF_PRE_TEXT");
                   else
                       MSG_NOTIF_PRE_TEXT = MSG_NOTIF_PRE_TEXT_STR;
               }

               String MSG_NOTIF_POST_TEXT_STR = db.getParameter("MSG_NOTIF_POST_TEXT");
               if (MSG_NOTIF_POST_TEXT_STR != null) {
                   if (MSG_NOTIF_POST_TEXT_STR.equals(SYSTEM_DEFAULT_MSG_NOTIF_POST_TEXT))
                       db.deleteParameter("MSG_NOTIF_POST_TEXT");
                   else
                       MSG_NOTIF_POST_TEXT = MSG_NOTIF_POST_TEXT_STR;
               }

               // The mailbox selection is matched ignoring case, so a LAST-REDIRECT row is treated
               // as the default and deleted.
               String mailboxSelection = db.getParameter("VOICEMAIL_SELECTION");
               if (mailboxSelection != null) {
                   if (mailboxSelection.compareToIgnoreCase(SYSTEM_MAILBOX_SELECTION) == 0)
                       db.deleteParameter("VOICEMAIL_SELECTION");
                   else
                       SYSTEM_MAILBOX_SELECTION = mailboxSelection;
              }

              String emailFromAddress = db.getParameter("EMAIL_FROM_ADDRESS");
              if (emailFromAddress != null) {
                   if (emailFromAddress.equals(SYSTEM_DEFAULT_EMAIL_FROM_ADDRESS))
                     db.deleteParameter("EMAIL_FROM_ADDRESS");
                   else
                    EMAIL_FROM_ADDRESS = emailFromAddress;
              }

              String playGdmSummaryStr = db.getParameter("PLAY_GDM_SUMMARY");
                if (playGdmSummaryStr != null) {
                   if (playGdmSummaryStr.equals(Integer.toString(SYSTEM_DEFAULT_PLAY_GDM_SUMMARY)))
                       db.deleteParameter("PLAY_GDM_SUMMARY");
                   else
                       PLAY_GDM_SUMMARY = Integer.parseInt(playGdmSummaryStr);
                }

              String msgPropertiesBriefStr = db.getParameter("MSG_PROPERTIES_BRIEF");
                if (msgPropertiesBriefStr != null) {
                   if (msgPropertiesBriefStr.equals(Integer.toString(SYSTEM_DEFAULT_MSG_PROPERTIES_BRIEF)))
                       db.deleteParameter("MSG_PROPERTIES_BRIEF");
                   else
                       MSG_PROPERTIES_BRIEF = Integer.parseInt(msgPropertiesBriefStr);
                }

              String msgPropertiesDofwStr = db.getParameter("MSG_PROPERTIES_DOFW");
                if (msgPropertiesDofwStr != null) {
                   if (msgPropertiesDofwStr.equals(Integer.toString(SYSTEM_DEFAULT_MSG_PROPERTIES_DOFW)))
                       db.deleteParameter("MSG_PROPERTIES_DOFW");
                   else
                       MSG_PROPERTIES_DOFW = Integer.parseInt(msgPropertiesDofwStr);
                }

              String addressingModeStr = db.getParameter("ADDRESSING_MODE");
                if (addressingModeStr != null) {
                   if (addressingModeStr.equals(Integer.toString(SYSTEM_DEFAULT_ADDRESSING_MODE)))
                       db.deleteParameter("ADDRESSING_MODE");
                   else
                       ADDRESSING_MODE = Integer.parseInt(addressingModeStr);
                }

              String leaveMultMsgsSameMbxStr = db.getParameter("LEAVE_MULT_MSGS_SAME_MBX");
                if (leaveMultMsgsSameMbxStr != null) {
                   if (leaveMultMsgsSameMbxStr.equals(Integer.toString(SYSTEM_DEFAULT_LEAVE_MULT_MSGS_SAME_MBX)))
                       db.deleteParameter("LEAVE_MULT_MSGS_SAME_MBX");
                   else
                       LEAVE_MULT_MSGS_SAME_MBX = Integer.parseInt(leaveMultMsgsSameMbxStr);
                }

              String leaveMultMsgsDiffMbxStr = db.getParameter("LEAVE_MULT_MSGS_DIFF_MBX");
                if (leaveMultMsgsDiffMbxStr != null) {
                   if (leaveMultMsgsDiffMbxStr.equals(Integer.toString(SYSTEM_DEFAULT_LEAVE_MULT_MSGS_DIFF_MBX)))
                       db.deleteParameter("LEAVE_MULT_MSGS_DIFF_MBX");
                   else
                       LEAVE_MULT_MSGS_DIFF_MBX = Integer.parseInt(leaveMultMsgsDiffMbxStr);
                }
              String cascadingEnabledStr = db.getParameter("CASCADING_ENABLED");
                if (cascadingEnabledStr != null) {
                   if (cascadingEnabledStr.equals(Integer.toString(SYSTEM_DEFAULT_CASCADING_ENABLED)))
                       db.deleteParameter("CASCADING_ENABLED");
                   else
                       CASCADING_ENABLED = Integer.parseInt(cascadingEnabledStr);
                }
                String liveReplyEnableStr = db.getParameter("LIVE_REPLY_ENABLE");
                if (liveReplyEnableStr != null) {
                   if (liveReplyEnableStr.equals(Integer.toString(SYSTEM_DEFAULT_LIVE_REPLY_ENABLE)))
                       db.deleteParameter("LIVE_REPLY_ENABLE");
                   else
                       LIVE_REPLY_ENABLE = Integer.parseInt(liveReplyEnableStr);
                }

                String liveReplyNetworkPrecedenceStr = db.getParameter("LIVE_REPLY_NETWORK_PRECEDENCE");
                if (liveReplyNetworkPrecedenceStr != null) {
                   if (liveReplyNetworkPrecedenceStr.equals(Integer.toString(SYSTEM_DEFAULT_LIVE_REPLY_NETWORK_PRECEDENCE)))
                       db.deleteParameter("LIVE_REPLY_NETWORK_PRECEDENCE");
                   else
                       LIVE_REPLY_NETWORK_PRECEDENCE = Integer.parseInt(liveReplyNetworkPrecedenceStr);
                }

                String liveReplyCallingNumberRuleStr = db.getParameter("LIVE_REPLY_CALLING_NUMBER_RULE");
                if (liveReplyCallingNumberRuleStr != null) {
                   if (liveReplyCallingNumberRuleStr.equals(Integer.toString(SYSTEM_DEFAULT_LIVE_REPLY_CALLING_NUMBER_RULE)))
                       db.deleteParameter("LIVE_REPLY_CALLING_NUMBER_RULE");
                   else
                       LIVE_REPLY_CALLING_NUMBER_RULE = Integer.parseInt(liveReplyCallingNumberRuleStr);
                }

                String liveReplyRestrictionTableStr = db.getParameter("LIVE_REPLY_RESTRICTION_TABLE");
                if (liveReplyRestrictionTableStr != null) {
                   if (liveReplyRestrictionTableStr.equals(SYSTEM_DEFAULT_LIVE_REPLY_RESTRICTION_TABLE))
                       db.deleteParameter("LIVE_REPLY_RESTRICTION_TABLE");
                   else
                      LIVE_REPLY_RESTRICTION_TABLE = liveReplyRestrictionTableStr;
                }

                String liveRecordPilotNumberStr = db.getParameter("LIVE_RECORD_PILOT_NUMBER");
                if (liveRecordPilotNumberStr != null) {
                   if (liveRecordPilotNumberStr.equals(SYSTEM_DEFAULT_LIVE_RECORD_PILOT_NUMBER))
                       db.deleteParameter("LIVE_RECORD_PILOT_NUMBER");
                   else
                      LIVE_RECORD_PILOT_NUMBER = liveRecordPilotNumberStr;
                }

                String liveRecordBeepDurationStr = db.getParameter("LIVE_RECORD_BEEP_DURATION");
                if (liveRecordBeepDurationStr != null) {
                   if (liveRecordBeepDurationStr.equals(Integer.toString(SYSTEM_DEFAULT_LIVE_RECORD_BEEP_DURATION)))
                       db.deleteParameter("LIVE_RECORD_BEEP_DURATION");
                   else
                       LIVE_RECORD_BEEP_DURATION = Integer.parseInt(liveRecordBeepDurationStr);
                }

               String liveRecordBeepIntervalStr = db.getParameter("LIVE_RECORD_BEEP_INTERVAL");
               if (liveRecordBeepIntervalStr != null) {
                  if (liveRecordBeepIntervalStr.equals(Integer.toString(SYSTEM_DEFAULT_LIVE_RECORD_BEEP_INTERVAL)))
                      db.deleteParameter("LIVE_RECORD_BEEP_INTERVAL");
                  else
                      LIVE_RECORD_BEEP_INTERVAL = Integer.parseInt(liveRecordBeepIntervalStr);
               }

               String nonSubscriberRestrictionTableStr = db.getParameter("NON_SUBSCRIBER_RESTRICTION_TABLE");
               if (nonSubscriberRestrictionTableStr != null) {
                   if (nonSubscriberRestrictionTableStr.equals(SYSTEM_DEFAULT_NON_SUBSCRIBER_RESTRICTION_TABLE))
                       db.deleteParameter("NON_SUBSCRIBER_RESTRICTION_TABLE");
                   else
                      NON_SUBSCRIBER_RESTRICTION_TABLE = nonSubscriberRestrictionTableStr;
               }

               String zeroOutRestrictionTableStr = db.getParameter("ZERO_OUT_RESTRICTION_TABLE");
               if (zeroOutRestrictionTableStr != null) {
                   if (zeroOutRestrictionTableStr.equals(SYSTEM_DEFAULT_ZERO_OUT_RESTRICTION_TABLE))
                      db.deleteParameter("ZERO_OUT_RESTRICTION_TABLE");
                  else
                     ZERO_OUT_RESTRICTION_TABLE = zeroOutRestrictionTableStr;
               }

               // This row is adopted even when it equals msg-notification and is never deleted
               // here, matching setMsgNotifRestrictionTable, which always writes it.
               String msgNotifRestrictionTableStr = db.getParameter("MSG_NOTIF_RESTRICTION_TABLE");
                if (msgNotifRestrictionTableStr != null) {
                    MSG_NOTIF_RESTRICTION_TABLE = msgNotifRestrictionTableStr;
                }

               String faxRestrictionTableStr = db.getParameter("FAX_RESTRICTION_TABLE");
                if (faxRestrictionTableStr != null) {
                    if (faxRestrictionTableStr.equals(SYSTEM_DEFAULT_FAX_RESTRICTION_TABLE))
                      db.deleteParameter("FAX_RESTRICTION_TABLE");
                   else
                     FAX_RESTRICTION_TABLE = faxRestrictionTableStr;
                }

              // The stored value is checked against SYSTEM_DEFAULT_MSG_NOTIF_ENABLED; both that
              // and the live-record default are 0, so a row of 0 is deleted.
              String liveRecNotifEnStr = db.getParameter("LIVE_RECORD_NOTIF_ENABLED");
                if (liveRecNotifEnStr != null) {
                   if (liveRecNotifEnStr.equals(Integer.toString(SYSTEM_DEFAULT_MSG_NOTIF_ENABLED)))
                       db.deleteParameter("LIVE_RECORD_NOTIF_ENABLED");
                   else
                       LIVE_RECORD_NOTIF_ENABLED = Integer.parseInt(liveRecNotifEnStr);
                }

              String curBizSchedStr = db.getParameter("CURRENT_BIZ_SCHEDULE");
                if (curBizSchedStr != null) {
                   if (curBizSchedStr.equals(SYSTEM_DEFAULT_CURRENT_BIZ_SCHEDULE))
                       db.deleteParameter("CURRENT_BIZ_SCHEDULE");
                   else
                      CURRENT_BIZ_SCHEDULE = curBizSchedStr;
                }
            } catch (VMException e) {
               // A VMException from opening or querying the database is logged, and the settings
               // not yet read keep their defaults. Those already applied stay applied.
               Debug.reportErr("mboxmanager", "init", 2, "Error opening database: " + e.getMessage());
            } finally {
               if (db != null) {
                  // The connection is returned in finally so that parse errors and database errors
                  // do not leak it.
                  VMDatabase.freeObject(db);
               }
            }

            // Check and see if a sysdb attribute override exists for operator extension in AutoAttendant
            try {
                // Runs after the database overrides, so a non-null operExtn value from sysdb wins
                // over a stored DEFAULT_OPERATOR_NUMBER and is not written back. Any failure is
                // ignored and leaves the database value in place.
                autoAttendantPathDir = new sysdbDir("/sw/apps/wf/ccnapps/applications/craAesop/applications/autoattendant");
                autoAttendantPathAttr = new sysdbAttr(autoAttendantPathDir, "cfgVars", "operExtn");

                String overrideOperatorNumber = autoAttendantPathAttr.get(attrType.STR).str();
                if (overrideOperatorNumber != null) {
                    DEFAULT_OPERATOR_NUMBER = overrideOperatorNumber;
                }

            } catch (Exception ignore) {
            } finally {
                try {
                    if (autoAttendantPathDir != null)
                        autoAttendantPathDir.relse();
                } catch (sysdbException e) {
                }
                try {
                    if (autoAttendantPathAttr != null)
                        autoAttendantPathAttr.relse();
                } catch (sysdbException e) {
                }
                autoAttendantPathDir = null;
                autoAttendantPathAttr = null;
            }


            try {
               // LDAP startup is required: the failure is logged and rethrown before mode becomes
               // ONLINE. Because firstTime is already false, later constructions skip setup and
               // fail the closing offline check.
               ldapAgent = new LdapAgent();
            }
            catch(VMException e) {
               Debug.reportErr("mboxmanager", "init", 2, "LDAP startup got exception: " + e);
               throw e;
            }
            Mailbox.calculateDefaults();

            // With useSysdb false no VMSysdbAgent is created, and getSysdbAgent returns null for
            // the life of the process.
            if (useSysdb) {
               try {
                  sysdbAgent = new VMSysdbAgent();
               }
               catch(VMException e) {
                  Debug.reportErr("mboxmanager", "init", 2, "Sysdb startup got exception: " + e);
                  throw e;
               }
            }

            // Mailbox receives the LDAP agent and the multi-login choice before mode turns ONLINE
            // and the background threads start.
            Mailbox.init(ldapAgent);
            Mailbox.setMultiLogin(multiLogin);
            mode = ONLINE;
            // The MessageWaitingThread instance is not kept anywhere here, while mmt is kept for
            // getMessageMonitor.
            new MessageWaitingThread();
            mmt = new MessageMonitorThread();

            MessageDeliveryThread.initialize();
            MessageNotification.initialize();
            VMFutureMessageDeliveryThread.initialize();
            // load the operations
            loadPredefinedOperations();
         }
      }

      if (atraceLog.if_trace(tRef, T_INIT))
        atraceLog.log(tRef, M_EXIT);

      // For a construction that completed setup, mode is ONLINE and this passes. It throws when
      // setup failed earlier, or after shutdown(OFFLINE), so the caller never receives an instance
      // in those states.
      if (mode == OFFLINE) throw new VMException("VM System currently offline");
   }

   /**
    * This overload has no mode check of its own: once mm exists it returns it even while offline.
    * A first construction still throws through the constructor's closing check.
    */
   public static MailboxManager getInstance(boolean useSysdb, boolean multiLogin) throws VMException {
     if (mm == null)
       mm = new MailboxManager(useSysdb, multiLogin);
      return mm;
   }


   /**
    * ONLINE restarts the database and OFFLINE shuts it down. Any other value, such as 2, sets
    * CONFIG_DISABLED without touching the database.
    */
   public static void shutdown(int state){
      if (state == ONLINE) {
         mode = ONLINE;
         VMDatabase.restart();
      } else if (state == OFFLINE) {
        mode = OFFLINE;
        VMDatabase.shutdown();
      }else {
	mode = CONFIG_DISABLED;
      }
   }

   /**
    * Only OFFLINE counts here; CONFIG_DISABLED does not.
    */
   public static boolean isSystemOffline() {
      return mode == OFFLINE;
   }

   /**
    * Offline also counts as config-disabled, so configuration callers are blocked in both
    * non-online modes.
    */
   public static boolean isConfigDisabled() {
      return mode == CONFIG_DISABLED || mode == OFFLINE;
   }

   /**
    * Reads vmStatus only and is independent of mode, so the system can be online while this still
    * reports disabled.
    */
   public static boolean isVMDisabled() {
      return !vmStatus;
   }

   private static void setVmStatus(boolean status) {
      vmStatus = status;
   }

   /**
    * Changes only the in-memory flag; nothing is persisted, so the flag resets to disabled on a
    * new process.
    */
   public static void disableVM() {
      setVmStatus(DISABLED);
   }

   public static void enableVM() {
      setVmStatus(ENABLED);
   }

   /**
    * The DN check runs before Mailbox.create, so no mailbox is made for a user the directory does
    * not know. It uses the ldapAgent set during construction.
    */
   public void createMailbox(String userId) throws VMException {
      // Verify the user exists in the directory service
      if (!ldapAgent.isValidUserDN(userId))
         throw new VMException("Invalid LDAP user dn");

      Mailbox.create(userId);
   }

   /**
    * Same directory check as the one-argument form, and the three limits are passed to
    * Mailbox.create unchanged.
    */
   public void createMailbox(String userId, int maxMessages, int maxGreetings, int maxSpokenNames) throws VMException {
      // Verify the user exists in the directory service
      if (!ldapAgent.isValidUserDN(userId))
         throw new VMException("Invalid LDAP user dn");

      Mailbox.create(userId, maxMessages, maxGreetings, maxSpokenNames);
   }

   /**
    * Unlike creation, deletion does not check the directory, so a mailbox whose user has already
    * left LDAP can still be removed.
    */
   public void deleteMailbox( String userId) throws VMException {

      Mailbox.delete(userId);
   }

   /**
    * Verify whether the passed address can be resolved to a local address
    *
    * @param address Mailbox address -> idName@idDomain
    * @return <code>true</code> if a valid entry can be found
    */
   public boolean isValidMailboxAddress(String address) {
      return isValidMailboxAddress(address, false);
   }

   /**
    * A new expression never yields null, so the result rests on whether VMAddress found an
    * extension; strict is passed through to its parsing.
    */
   public boolean isValidMailboxAddress(String address, boolean strict) {
     VMAddress vmAddress = new VMAddress(address, strict);

     if (vmAddress == null || vmAddress.getExtn() == null) {
      return false;
     }
     else{
      return true;
      }
   }

   public int getMaxMsgRecordingLength() {
      // Space is scaled from minutes to milliseconds with long literals to avoid int overflow,
      // used space is subtracted, and the result is rounded to seconds. Example: 120 gives
      // 7,200,000; after 7,020,000 used, 180,000 divided by 1000 gives 180, and min(900, 180)
      // returns 180. The result is negative once used space exceeds capacity.
      int avail = Math.round((MAX_MESSAGE_SPACE * 60l * 1000l - Mailbox.getSystemUsedSpace()) / 1000f);
      return Math.min(MAX_RECORDING_LENGTH, avail);
   }

   /**
    * Returns the configured cap without the free-space limit that getMaxMsgRecordingLength
    * applies.
    */
   public int getMaxRecordingLength() {
      return MAX_RECORDING_LENGTH;
   }

   public int getMaxPasswordLength(){
      return MAX_PASSWORD_LENGTH;
   }

   /**
    * Re-reads the PIN policy from sysdb on each call and caches it in MIN_PASSWORD_LENGTH without
    * writing the database. When the read fails, the last cached or configured value is returned.
    */
   public int getMinPasswordLength() {
      // Read from sysdb to see if it has been changed
      sysdbDir sysDbDir = null;
      sysdbAttr sysDbAttr = null;

      try {
         sysDbDir = new sysdbDir("/sw/local/users");
         sysDbAttr = new sysdbAttr(sysDbDir, "PinPolicy", "minLength");
         MIN_PASSWORD_LENGTH = sysDbAttr.get(attrType.INT32).int32();
      } catch (Exception e) {
      } finally {
         try {
            if (sysDbDir != null)
               sysDbDir.relse();
         } catch (sysdbException Do_Nothing) {
         }
         try {
            if (sysDbAttr != null)
               sysDbAttr.relse();
         } catch (sysdbException Do_Nothing) {
         }
         sysDbDir = null;
         sysDbAttr = null;
      }

      return MIN_PASSWORD_LENGTH;
   }

   public static String getOperatorNumber() {
      return DEFAULT_OPERATOR_NUMBER;
   }

   /**
    * Each installed locale id is mapped to its prompt code; an id missing from the table leaves a
    * null element, and no installed languages gives a null array.
    */
   public String[] getInstalledPromptIds() {
      String installedLangIds[] = getInstalledLanguageIds();
      String promptIds[] = null;

      if (installedLangIds != null) {
         promptIds = new String[installedLangIds.length];
         for (int i = 0; i < installedLangIds.length; i ++) {
            promptIds[i] = (String) languageMapping.get(installedLangIds[i]);
         }
      }

      return promptIds;
   }

   /**
    * Only an exact 1 counts as enabled; 2 or -1 read as false. The other flag getters below behave
    * the same way, except liveReplyEnabled.
    */
   public static boolean isBroadcastMWIEnabled() {
      return (BROADCAST_MWI_ENABLED == 1);
   }

   public static boolean playCallerId() {
       return (DEFAULT_PLAY_CLID == 1);
    }

    public static boolean mandatoryMsgExpiry() {
        return (DEFAULT_MANDATORY_MSG_EXPIRY == 1);
    }

   /**
    * Creates the agent lazily when construction has not. On failure it logs and returns null, so
    * callers must check for null.
    */
   protected static LdapAgent getLdapAgent() {
      if (ldapAgent == null) {
         try {
            ldapAgent = new LdapAgent();
         } catch (VMException e) {
            Debug.reportErr("mboxmanager", "init", 2, "getLdapAgent: Got Exception: " + e);
         }
      }

      return ldapAgent;
   }

   protected static VMSysdbAgent getSysdbAgent() {
      return sysdbAgent;
   }

   /**
    * Pattern shared by the setters below. An unchanged value writes nothing. A value equal to the
    * default deletes the row, and any other value is stored as decimal text. VMException is
    * swallowed, and the field changes even when the write failed. Example: with a default of 120
    * and a current value of 90, passing 120 deletes the row and sets 120.
    */
   protected static void setMaxMessageSpace(int newValue) {
      if (newValue == MAX_MESSAGE_SPACE)
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();
         // The default here is the sysdb-capped SYSTEM_MAX_MESSAGE_SPACE, matching how the
         // constructor decides whether a stored row is redundant.
         if (newValue == SYSTEM_MAX_MESSAGE_SPACE)
            db.deleteParameter("MAX_MESSAGE_SPACE");
         else
            db.putParameter("MAX_MESSAGE_SPACE", (new Integer(newValue)).toString());
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      // No range check is made, so a value above the platform cap is accepted and used by
      // getMaxMsgRecordingLength.
      MAX_MESSAGE_SPACE = newValue;
   }

   protected static void setMaxRecordingLength(int newValue) {
      if (newValue == MAX_RECORDING_LENGTH)
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();
         if (newValue == SYSTEM_MAX_RECORDING_LENGTH)
            db.deleteParameter("MAX_RECORDING_LENGTH");
         else
            db.putParameter("MAX_RECORDING_LENGTH", (new Integer(newValue)).toString());
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      MAX_RECORDING_LENGTH = newValue;
   }

    public static int getMaxBroadcastLength() {
        return MAX_BROADCAST_LENGTH;
    }

   /**
    * Follows the setter pattern with the default of 300; a database error is ignored and the new
    * length still takes effect.
    */
   protected static void setMaxBroadcastLength(int newValue) {
        if (newValue == MAX_BROADCAST_LENGTH)
           return;

        VMDatabase db = null;
        try {
           db = VMDatabase.getObject();
           if (newValue == SYSTEM_MAX_BROADCAST_LENGTH) {
            db.deleteParameter("MAX_BROADCAST_LENGTH");
        }
           else
              db.putParameter("MAX_BROADCAST_LENGTH", (new Integer(newValue)).toString());
        }
        catch(VMException ignore) {
        }
        finally {
           if (db != null)
              VMDatabase.freeObject(db);
        }

         MAX_BROADCAST_LENGTH = newValue;
   }

   /**
    * Sets the cached minimum, but getMinPasswordLength overwrites it from the sysdb PIN policy
    * whenever that read succeeds.
    */
   protected static void setMinPasswordLength(int newValue) {
      if (newValue == MIN_PASSWORD_LENGTH)
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();
         if (newValue == SYSTEM_MIN_PASSWORD_LENGTH)
            db.deleteParameter("MIN_PASSWORD_LENGTH");
         else
            db.putParameter("MIN_PASSWORD_LENGTH", (new Integer(newValue)).toString());
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      MIN_PASSWORD_LENGTH = newValue;
   }

   protected static void setMaxPasswordLength(int newValue) {
      if (newValue == MAX_PASSWORD_LENGTH)
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();
         if (newValue == SYSTEM_MAX_PASSWORD_LENGTH)
            db.deleteParameter("MAX_PASSWORD_LENGTH");
         else
            db.putParameter("MAX_PASSWORD_LENGTH", (new Integer(newValue)).toString());
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      MAX_PASSWORD_LENGTH = newValue;
   }

   /**
    * A null argument throws NullPointerException at the first equals. An empty string deletes the
    * row. The auto-attendant operExtn override is applied only at construction, so a value set
    * here lasts until the next start.
    */
   protected static void setDefaultOperatorNumber(String newValue) {
      if (newValue.equals(DEFAULT_OPERATOR_NUMBER))
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();
         if (newValue.equals(SYSTEM_DEFAULT_OPERATOR_NUMBER))
            db.deleteParameter("DEFAULT_OPERATOR_NUMBER");
         else
            db.putParameter("DEFAULT_OPERATOR_NUMBER", newValue);
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      DEFAULT_OPERATOR_NUMBER = newValue;
   }

   /**
    * Follows the setter pattern with the default of 0; isBroadcastMWIEnabled then reports true
    * only for 1.
    */
   protected static void setBroadcastMWI(int value) {
      if (value == BROADCAST_MWI_ENABLED)
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();
         if (value == SYSTEM_DEFAULT_BROADCAST_MWI)
            db.deleteParameter("BROADCAST_MWI_ENABLED");
         else
            db.putParameter("BROADCAST_MWI_ENABLED", (new Integer(value)).toString());
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      BROADCAST_MWI_ENABLED = value;
   }

   public static int getDefaultBroadcastExpiryTime() {
         return DEFAULT_BCST_EXPIRY_TIME;
   }


   public static boolean getMsgNotifEnabled() {
         return (MSG_NOTIF_ENABLED == 1);
   }

   public static String getMsgNotifPreference() {
         return (MSG_NOTIF_PREFERENCE);
   }

   public static boolean getMsgNotifAttachVmail() {
         return (MSG_NOTIF_ATTACH_VMAIL == 1);
   }

   public static int getMsgNotifConnectTimeout() {
         return MSG_NOTIF_CONNECT_TIMEOUT;
   }

   public static boolean getMsgNotifAllowLogin() {
       return (MSG_NOTIF_ALLOW_LOGIN == 1);
   }

   public static boolean getLiveRecordNotifEnabled() {
       return (LIVE_RECORD_NOTIF_ENABLED == 1);
   }

   /**
    * The default is 30. Like the other integer setters, it stores any other number as text without
    * a range check.
    */
   protected static void setDefaultBroadcastExpiryTime(int value) {
         if (value == DEFAULT_BCST_EXPIRY_TIME)
            return;

         VMDatabase db = null;
         try {
            db = VMDatabase.getObject();
            if (value == SYSTEM_DEFAULT_BCST_EXPIRY_TIME)
               db.deleteParameter("DEFAULT_BCST_EXPIRY_TIME");
            else
               db.putParameter("DEFAULT_BCST_EXPIRY_TIME", (new Integer(value)).toString());
         } catch (VMException e) {
         } finally {
            if (db != null)
               VMDatabase.freeObject(db);
         }

         DEFAULT_BCST_EXPIRY_TIME = value;
   }

   /**
    * Writes under the DEFAULT_PLAY_CLID key, which is the key the constructor reads back;
    * playCallerId reports true only for 1.
    */
   protected static void setPlayCallerId(int value) {
        if (value == DEFAULT_PLAY_CLID) {
            return;
        }

        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            if (value == SYSTEM_DEFAULT_PLAY_CLID)
                db.deleteParameter("DEFAULT_PLAY_CLID");
            else
                db.putParameter("DEFAULT_PLAY_CLID", (new Integer(value)).toString());
        } catch (VMException e) {
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        DEFAULT_PLAY_CLID = value;
   }

   protected static void setMandatoryMsgExpiry(int value) {
        if (value == DEFAULT_MANDATORY_MSG_EXPIRY) {
            return;
        }

        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            if (value == SYSTEM_DEFAULT_MANDATORY_MSG_EXPIRY)
                db.deleteParameter("DEFAULT_MANDATORY_MSG_EXPIRY");
            else
                db.putParameter("DEFAULT_MANDATORY_MSG_EXPIRY", (new Integer(value)).toString());
        } catch (VMException e) {
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        DEFAULT_MANDATORY_MSG_EXPIRY = value;
   }

   /**
    * Follows the setter pattern. setCascadingEnabled checks this flag before it lets cascading be
    * enabled.
    */
   protected static void setMsgNotifEnabled(int value) {
         if (value == MSG_NOTIF_ENABLED)
            return;

         VMDatabase db = null;
         try {
            db = VMDatabase.getObject();
            if (value == SYSTEM_DEFAULT_MSG_NOTIF_ENABLED)
               db.deleteParameter("MSG_NOTIF_ENABLED");
            else
               db.putParameter("MSG_NOTIF_ENABLED", (new Integer(value)).toString());
         } catch (VMException e) {
         } finally {
            if (db != null)
               VMDatabase.freeObject(db);
         }

         MSG_NOTIF_ENABLED = value;
   }

   /**
    * The comparison against the default ignores case, so u deletes the row just as U does, while
    * the field keeps the caller's spelling.
    */
   protected static void setMsgNotifPreference(String value) {
         if (value == MSG_NOTIF_PREFERENCE)
            return;

         VMDatabase db = null;
         try {
            db = VMDatabase.getObject();
            if (value.equalsIgnoreCase(SYSTEM_DEFAULT_MSG_NOTIF_PREFERENCE))
               db.deleteParameter("MSG_NOTIF_PREFERENCE");
            else
               db.putParameter("MSG_NOTIF_PREFERENCE", value);
         } catch (VMException e) {
         } finally {
            if (db != null)
               VMDatabase.freeObject(db);
         }

         MSG_NOTIF_PREFERENCE = value;
   }

   protected static void setMsgNotifAttachVmail(int value) {
         if (value == MSG_NOTIF_ATTACH_VMAIL)
            return;

         VMDatabase db = null;
         try {
            db = VMDatabase.getObject();
            if (value == SYSTEM_DEFAULT_MSG_NOTIF_ATTACH_VMAIL)
               db.deleteParameter("MSG_NOTIF_ATTACH_VMAIL");
            else
               db.putParameter("MSG_NOTIF_ATTACH_VMAIL", (new Integer(value)).toString());
         } catch (VMException e) {
         } finally {
            if (db != null)
               VMDatabase.freeObject(db);
         }

         MSG_NOTIF_ATTACH_VMAIL = value;
   }

   protected static void setMsgNotifConnectTimeout(int value) {
         if (value == MSG_NOTIF_CONNECT_TIMEOUT)
            return;

         VMDatabase db = null;
         try {
            db = VMDatabase.getObject();
            if (value == SYSTEM_DEFAULT_MSG_NOTIF_CONNECT_TIMEOUT)
               db.deleteParameter("MSG_NOTIF_CONNECT_TIMEOUT");
            else
               db.putParameter("MSG_NOTIF_CONNECT_TIMEOUT", (new Integer(value)).toString());
         } catch (VMException e) {
         } finally {
            if (db != null)
               VMDatabase.freeObject(db);
         }

         MSG_NOTIF_CONNECT_TIMEOUT = value;
   }


   protected static void setMsgNotifAllowLogin(int value) {
            if (value == MSG_NOTIF_ALLOW_LOGIN)
               return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_MSG_NOTIF_ALLOW_LOGIN)
                  db.deleteParameter("MSG_NOTIF_ALLOW_LOGIN");
               else
                  db.putParameter("MSG_NOTIF_ALLOW_LOGIN", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            MSG_NOTIF_ALLOW_LOGIN = value;
   }


   /**
    * A value that matches the current selection, ignoring case, changes nothing; otherwise the new
    * selection goes to the VOICEMAIL_SELECTION row and the field.
    */
   protected static void setMailboxSelection(String value) {
      if(value.compareToIgnoreCase(SYSTEM_MAILBOX_SELECTION) == 0)
         return;

      VMDatabase db = null;
      try
      {
         db = VMDatabase.getObject();
         if(value.compareToIgnoreCase(SYSTEM_MAILBOX_SELECTION) == 0)
            db.deleteParameter("VOICEMAIL_SELECTION");
         else
            db.putParameter("VOICEMAIL_SELECTION", value);
      } catch(VMException exception1)
      {
      } finally
      {
         if(db != null)
            VMDatabase.freeObject(db);
      }
      SYSTEM_MAILBOX_SELECTION = value;
   }

   public static String getMailboxSelection()
   {
      return SYSTEM_MAILBOX_SELECTION;
   }

      /**
       * Follows the setter pattern. The default of 1 means the prompt plays unless a stored row of
       * another value says otherwise.
       */
      protected static void setPlayCallerRecordingPrompt(int value) {
            if (value == PLAY_CALLER_RECORDING_PROMPT)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_PLAY_CALLER_RECORDING_PROMPT)
                  db.deleteParameter("PLAY_CALLER_RECORDING_PROMPT");
               else
                  db.putParameter("PLAY_CALLER_RECORDING_PROMPT", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            PLAY_CALLER_RECORDING_PROMPT = value;
    }

    /**
     * True only for the value 1; the built-in default is 1, so this reports true until changed.
     */
    public static boolean playCallerRecordingPrompt(){
            return (PLAY_CALLER_RECORDING_PROMPT == 1);
    }


    /**
     * The check against the empty default only matches an empty string, which deletes the row. A
     * null argument throws NullPointerException inside the try, and the VMException catch does not
     * catch it.
     */
    protected static void setEmailFromAddress(String newValue) {
      if (newValue == EMAIL_FROM_ADDRESS)
         return;

      VMDatabase db = null;
      try {
         db = VMDatabase.getObject();

         if (newValue.equalsIgnoreCase(SYSTEM_DEFAULT_EMAIL_FROM_ADDRESS))
            db.deleteParameter("EMAIL_FROM_ADDRESS");
         else
            db.putParameter("EMAIL_FROM_ADDRESS", newValue);
      } catch (VMException e) {
      } finally {
         if (db != null)
            VMDatabase.freeObject(db);
      }

      EMAIL_FROM_ADDRESS = newValue;
    }

    public static String getEmailFromAddress() {
        return (EMAIL_FROM_ADDRESS);
    }

    /**
     * Follows the setter pattern; playGDMSummary reports true only for 1.
     */
    protected static void setPlayGDMSummary(int value) {
            if (value == PLAY_GDM_SUMMARY)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_PLAY_GDM_SUMMARY)
                  db.deleteParameter("PLAY_GDM_SUMMARY");
               else
                  db.putParameter("PLAY_GDM_SUMMARY", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            PLAY_GDM_SUMMARY = value;
    }

        protected static void setMsgPropertiesBrief(int value) {
            if (value == MSG_PROPERTIES_BRIEF)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_MSG_PROPERTIES_BRIEF)
                  db.deleteParameter("MSG_PROPERTIES_BRIEF");
               else
                  db.putParameter("MSG_PROPERTIES_BRIEF", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            MSG_PROPERTIES_BRIEF = value;
    }

    public static boolean getMsgPropertiesBrief(){
            return (MSG_PROPERTIES_BRIEF == 1);
    }

    protected static void setMsgPropertiesDofw(int value) {
            if (value == MSG_PROPERTIES_DOFW)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_MSG_PROPERTIES_DOFW)
                  db.deleteParameter("MSG_PROPERTIES_DOFW");
               else
                  db.putParameter("MSG_PROPERTIES_DOFW", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            MSG_PROPERTIES_DOFW = value;
    }

    public static boolean getMsgPropertiesDofw(){
            return (MSG_PROPERTIES_DOFW == 1);
    }

    /**
     * Stores any integer. getAddressingMode returns it raw rather than as a flag, so callers
     * interpret its values.
     */
    protected static void setAddressingMode(int value) {
            if (value == ADDRESSING_MODE)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_ADDRESSING_MODE)
                  db.deleteParameter("ADDRESSING_MODE");
               else
                  db.putParameter("ADDRESSING_MODE", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            ADDRESSING_MODE = value;
    }

        public static boolean playGDMSummary(){
            return (PLAY_GDM_SUMMARY == 1);
        }

        /**
         * Returns the raw mode number, with 0 as the built-in default.
         */
        public static int getAddressingMode(){
            return (ADDRESSING_MODE);
    }


        /**
         * The same-mailbox and different-mailbox multi-message settings are independent rows, each
         * with a default of 0.
         */
        protected static void setLeaveMultMsgsSameMbx(int value) {
            if (value == LEAVE_MULT_MSGS_SAME_MBX)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_LEAVE_MULT_MSGS_SAME_MBX)
                  db.deleteParameter("LEAVE_MULT_MSGS_SAME_MBX");
               else
                  db.putParameter("LEAVE_MULT_MSGS_SAME_MBX", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            LEAVE_MULT_MSGS_SAME_MBX = value;
        }

        public static boolean leaveMultMsgsSameMbx(){
            return (LEAVE_MULT_MSGS_SAME_MBX == 1);
    }

        protected static void setLeaveMultMsgsDiffMbx(int value) {
            if (value == LEAVE_MULT_MSGS_DIFF_MBX)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_LEAVE_MULT_MSGS_DIFF_MBX)
                  db.deleteParameter("LEAVE_MULT_MSGS_DIFF_MBX");
               else
                  db.putParameter("LEAVE_MULT_MSGS_DIFF_MBX", (new Integer(value)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            LEAVE_MULT_MSGS_DIFF_MBX = value;
        }

        protected static void setLiveRecordPilotNumber(String newValue) {
            if (newValue == LIVE_RECORD_PILOT_NUMBER)
                return;

            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                if (newValue == SYSTEM_DEFAULT_LIVE_RECORD_PILOT_NUMBER)
                    db.deleteParameter("LIVE_RECORD_PILOT_NUMBER");
                else
                    db.putParameter("LIVE_RECORD_PILOT_NUMBER", newValue);
            } catch (VMException e) {
            } finally {
                if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_RECORD_PILOT_NUMBER = newValue;
        }

    public static String getLiveRecordPilotNumber() {
        return LIVE_RECORD_PILOT_NUMBER;
    }

        /**
         * Follows the setter pattern: 250 deletes the row, and any other value is stored.
         */
        protected static void setLiveRecordBeepDuration(int newValue) {
            if (newValue == LIVE_RECORD_BEEP_DURATION)
                return;

            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                if (newValue == SYSTEM_DEFAULT_LIVE_RECORD_BEEP_DURATION)
                    db.deleteParameter("LIVE_RECORD_BEEP_DURATION");
                else
                    db.putParameter("LIVE_RECORD_BEEP_DURATION", (new Integer(newValue)).toString());
            } catch (VMException e) {
            } finally {
                if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_RECORD_BEEP_DURATION = newValue;
        }

    public static int getLiveRecordBeepDuration() {
        return LIVE_RECORD_BEEP_DURATION;
    }

        /**
         * Follows the setter pattern: 15 deletes the row.
         */
        protected static void setLiveRecordBeepInterval(int newValue) {
            if (newValue == LIVE_RECORD_BEEP_INTERVAL)
                return;

            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                if (newValue == SYSTEM_DEFAULT_LIVE_RECORD_BEEP_INTERVAL)
                    db.deleteParameter("LIVE_RECORD_BEEP_INTERVAL");
                else
                    db.putParameter("LIVE_RECORD_BEEP_INTERVAL", (new Integer(newValue)).toString());
            } catch (VMException e) {
            } finally {
                if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_RECORD_BEEP_INTERVAL = newValue;
        }

    public static int getLiveRecordBeepInterval() {
        return LIVE_RECORD_BEEP_INTERVAL;
    }

        public static boolean leaveMultMsgsDiffMbx(){
            return (LEAVE_MULT_MSGS_DIFF_MBX == 1);
    }

    /**
     * liveReplyEnabled, below, treats any non-zero value as on, so storing 2 also enables live
     * reply.
     */
    protected static void setLiveReplyEnabled(int value) {
        if (value == LIVE_REPLY_ENABLE)
           return;

        VMDatabase db = null;
        try {
           db = VMDatabase.getObject();
           if (value == SYSTEM_DEFAULT_LIVE_REPLY_ENABLE)
              db.deleteParameter("LIVE_REPLY_ENABLE");
           else
              db.putParameter("LIVE_REPLY_ENABLE", (new Integer(value)).toString());
        } catch (VMException e) {
        } finally {
           if (db != null)
              VMDatabase.freeObject(db);
        }

        LIVE_REPLY_ENABLE = value;
        }

    /**
     * Enabling requires message notification to be on, and the check throws before any database
     * work. Turning cascading off deletes the row, empties cascading_queue and commits. Errors are
     * rethrown, so the field changes only after a successful write. With MSG_NOTIF_ENABLED at 0,
     * passing 1 throws, while passing 0 is always allowed.
     */
    protected static void setCascadingEnabled(int value) throws VMException {
        if (value == CASCADING_ENABLED)
           return;

        VMDatabase db = null;
        if ((value != SYSTEM_DEFAULT_CASCADING_ENABLED) && (getMsgNotifEnabled() == false)) {
           throw new VMException("Message notification not enabled. Cannot enable cascading");
        }

        try {
           db = VMDatabase.getObject();
           // Returning to the default also discards queued cascade entries, so nothing left in the
           // queue is acted on later.
           if (value == SYSTEM_DEFAULT_CASCADING_ENABLED) {
              db.deleteParameter("CASCADING_ENABLED");
              db.execute("DELETE FROM cascading_queue;");
                      db.commit();
           }
            else
              db.putParameter("CASCADING_ENABLED", (new Integer(value)).toString());
        } catch (VMException e) {
           throw e;
        } finally {
           if (db != null)
              VMDatabase.freeObject(db);
        }

        CASCADING_ENABLED = value;
    }

    public static boolean isCascadingEnabled(){
            return (CASCADING_ENABLED == 1);
        }

    /**
     * Unlike the other flag getters, any non-zero value counts as enabled.
     */
    public static boolean liveReplyEnabled(){
        return (LIVE_REPLY_ENABLE != 0);
        }

    /**
     * Follows the setter pattern with the default of 3; the value is returned raw by its getter.
     */
    protected static void setLiveReplyNetworkPrecedence(int newValue) {
            if (newValue == LIVE_REPLY_NETWORK_PRECEDENCE)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue == SYSTEM_DEFAULT_LIVE_REPLY_NETWORK_PRECEDENCE)
                  db.deleteParameter("LIVE_REPLY_NETWORK_PRECEDENCE");
               else
                  db.putParameter("LIVE_REPLY_NETWORK_PRECEDENCE", (new Integer(newValue)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_REPLY_NETWORK_PRECEDENCE = newValue;
    }

    public static int getLiveReplyNetworkPrecedence(){
            return LIVE_REPLY_NETWORK_PRECEDENCE;
    }

    protected static void setLiveReplyCallingNumberRule(int newValue) {
            if (newValue == LIVE_REPLY_CALLING_NUMBER_RULE)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue == SYSTEM_DEFAULT_LIVE_REPLY_CALLING_NUMBER_RULE)
                  db.deleteParameter("LIVE_REPLY_CALLING_NUMBER_RULE");
               else
                  db.putParameter("LIVE_REPLY_CALLING_NUMBER_RULE", (new Integer(newValue)).toString());
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_REPLY_CALLING_NUMBER_RULE = newValue;
    }

    public static int getLiveReplyCallingNumberRule(){
            return LIVE_REPLY_CALLING_NUMBER_RULE;
    }

    /**
     * A null name throws NullPointerException at the first equals check. The name is stored as
     * given and not checked against existing restriction tables.
     */
    protected static void setLiveReplyRestrictionTableName(String newValue) {
            if (newValue.equals(LIVE_REPLY_RESTRICTION_TABLE))
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue == SYSTEM_DEFAULT_LIVE_REPLY_RESTRICTION_TABLE)
                  db.deleteParameter("LIVE_REPLY_RESTRICTION_TABLE");
               else
                  db.putParameter("LIVE_REPLY_RESTRICTION_TABLE", newValue);
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_REPLY_RESTRICTION_TABLE = newValue;
    }

    public static String getLiveReplyRestrictionTableName(){
            return LIVE_REPLY_RESTRICTION_TABLE;
    }

    /**
     * Compares with equals, so an empty name deletes the row and restores the empty default.
     */
    protected static void setNonSubscriberRestrictionTableName(String newValue) {
            if (newValue.equals(NON_SUBSCRIBER_RESTRICTION_TABLE))
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue.equals(SYSTEM_DEFAULT_NON_SUBSCRIBER_RESTRICTION_TABLE))
                  db.deleteParameter("NON_SUBSCRIBER_RESTRICTION_TABLE");
               else
                  db.putParameter("NON_SUBSCRIBER_RESTRICTION_TABLE", newValue);
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            NON_SUBSCRIBER_RESTRICTION_TABLE = newValue;
    }

    public static String getNonSubscriberRestrictionTableName(){
            return NON_SUBSCRIBER_RESTRICTION_TABLE;
    }

    protected static void setZeroOutRestrictionTableName(String newValue) {
            if (newValue.equals(ZERO_OUT_RESTRICTION_TABLE))
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue.equals(SYSTEM_DEFAULT_ZERO_OUT_RESTRICTION_TABLE))
                  db.deleteParameter("ZERO_OUT_RESTRICTION_TABLE");
               else
                  db.putParameter("ZERO_OUT_RESTRICTION_TABLE", newValue);
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            ZERO_OUT_RESTRICTION_TABLE = newValue;
    }

    public static String getZeroOutRestrictionTableName(){
            return ZERO_OUT_RESTRICTION_TABLE;
    }

    /**
     * Public, unlike the other setters. A null name throws NullPointerException at the first
     * equals.
     */
    public static void setFaxRestrictionTableName(String newValue) {
            if (newValue.equals(FAX_RESTRICTION_TABLE))
                return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue == SYSTEM_DEFAULT_FAX_RESTRICTION_TABLE)
                  db.deleteParameter("FAX_RESTRICTION_TABLE");
               else
                  db.putParameter("FAX_RESTRICTION_TABLE", newValue);
            } catch (VMException e) {
            } finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            FAX_RESTRICTION_TABLE = newValue;
    }

    public static String getFaxRestrictionTableName() {
       return FAX_RESTRICTION_TABLE;
    }

    /**
     * No configured table, whether null or empty, means nothing is restricted. Otherwise
     * RestrictionTable decides, and a ConfigManagerException counts as restricted, so a table that
     * cannot be checked blocks the number rather than allowing it.
     */
    public static boolean isFaxNumberRestricted(String faxNumber) {
        String faxRestrictionTableName = MailboxManager.getFaxRestrictionTableName();

        try {
           if ((faxRestrictionTableName != null) && (faxRestrictionTableName.length() != 0)) {
               if (RestrictionTable.isRestricted(faxRestrictionTableName, faxNumber) == true) {
                   Debug.log("com.cisco.aesop.voicemail.MailboxManager", 3, "Fax number " + faxNumber +" is RESTRICTED");
                   return true;
               }
            }

           return false;
        } catch (ConfigManagerException tdaEx) {
           return true;
        }
    }

    /**
     * Database errors are rethrown, so the field keeps its old value when the write fails; 0
     * deletes the row.
     */
    protected static void setLiveRecordNotifEnabled(int value) throws VMException {
            if (value == LIVE_RECORD_NOTIF_ENABLED)
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (value == SYSTEM_DEFAULT_LIVE_RECORD_NOTIF_ENABLED)
                  db.deleteParameter("LIVE_RECORD_NOTIF_ENABLED");
               else
                  db.putParameter("LIVE_RECORD_NOTIF_ENABLED", (new Integer(value)).toString());
            }
            catch(VMException e) {
                throw e;
            }
                  finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            LIVE_RECORD_NOTIF_ENABLED = value;
    }

    protected static MessageMonitorThread getMessageMonitor() {
       return mmt;
    }

    /**
     * Apart from always storing, this setter swallows database errors and still updates the field.
     * The constructor reads the row back without deleting it.
     */
    protected static void setMsgNotifRestrictionTable(String value) throws VMException {
            if (value.equals(MSG_NOTIF_RESTRICTION_TABLE))
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();

               // Always store the value, even when it equals the system default.
               db.putParameter("MSG_NOTIF_RESTRICTION_TABLE", value);
            }

            catch(VMException e) {
            }
                  finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            MSG_NOTIF_RESTRICTION_TABLE = value;
    }

    public static String getMsgNotifRestrictionTable() {
        return MSG_NOTIF_RESTRICTION_TABLE;
    }

    public static String getSystemDefaultMsgNotifPreText() {
        return SYSTEM_DEFAULT_MSG_NOTIF_PRE_TEXT;
    }

    /**
     * Errors propagate to the caller and leave the field unchanged; an empty string restores the
     * default by deleting the row. A null argument fails at the first equals.
     */
    protected static void setMsgNotifPreText(String newValue) throws VMException {
            if (newValue.equals(MSG_NOTIF_PRE_TEXT))
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue.equals(SYSTEM_DEFAULT_MSG_NOTIF_PRE_TEXT))
                  db.deleteParameter("MSG_NOTIF_PRE_TEXT");
               else
                  db.putParameter("MSG_NOTIF_PRE_TEXT", newValue);
            }

            catch(VMException e) {
                throw e;
            }
                  finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            MSG_NOTIF_PRE_TEXT = newValue;
    }

    public static String getSystemDefaultMsgNotifPostText() {
        return SYSTEM_DEFAULT_MSG_NOTIF_POST_TEXT;
    }

    /**
     * Same rules as setMsgNotifPreText, applied to the text after the notification body.
     */
    protected static void setMsgNotifPostText(String newValue) throws VMException {
            if (newValue.equals(MSG_NOTIF_POST_TEXT))
                   return;

            VMDatabase db = null;
            try {
               db = VMDatabase.getObject();
               if (newValue.equals(SYSTEM_DEFAULT_MSG_NOTIF_POST_TEXT))
                  db.deleteParameter("MSG_NOTIF_POST_TEXT");
               else
                  db.putParameter("MSG_NOTIF_POST_TEXT", newValue);
            }

            catch(VMException e) {
                throw e;
            }
                  finally {
               if (db != null)
                  VMDatabase.freeObject(db);
            }

            MSG_NOTIF_POST_TEXT = newValue;
    }

   /**
    * Runs last in setup, after the delivery and notification services start. The timestamps logged
    * around initialize(true) show how long the load takes.
    */
   private void loadPredefinedOperations() {
     OperationManager operationManager = FndnOperationFactory.getInstance().getOperationManager();
      Debug.log (this, 3, "operation load start = " +System.currentTimeMillis());
      operationManager.initialize(true);
      Debug.log (this, 3, "operation load end = " +System.currentTimeMillis());
   }


   public VMUser getUserByPhoneNo(String phoneNumber) throws VMException{
     return VMUser.getUserByPhoneNo(phoneNumber);
   }

   /**
    * Two-step lookup: Mailbox maps the mailbox id to a directory DN, then LDAP fetches the user
    * for that DN.
    */
   public VMUser getUserByMailboxId(String mailboxId) throws VMException{
      String dn = Mailbox.getUserByMailboxId(mailboxId);
      return ldapAgent.getUserByDN(dn);
   }

   public byte[] getLdapSpokenName(String nameDN) throws VMException{
      return ldapAgent.getSpokenNameByName(nameDN);
   }

   /**
    * @return <code>true</code> if this is a global directory
    */
   public boolean isGlobalDirectory() {
      return ldapAgent.isGlobalDirectory();
   }


   // Reads the last four bytes of the array as a little-endian int
   private static int byteArrayToInt(byte[] b) {
     // The byte at index 3 becomes the high byte and the byte at index 0 the low byte. For {0x40,
     // 0x1F, 0x00, 0x00} the sum is 0x1F00 + 0x40 = 8000. The 0x0FF mask stops a byte such as 0x80
     // from sign-extending to -128.
     int value = 0;
     for ( int j = 0; j < 4; j++) {
    int shift = (4 - 1 - j) * 8;
       value += (b[b.length-j-1]&0x0FF) << shift;
     }
     return value;
   }

   /*
    * Load a WAV file and store the Beep data
    *
    * */

   private void getBEEP() throws Exception {
     // Reads the beep from the fixed ENU prompt, not from the configured default language, and
     // relies on installFiles having copied that file under baseDirectory first.
     FileInputStream fin = null;
     byte data [] = null;
     int dataSize = 0;

     // The beep is read from the custom prompt directory of the system default prompt language
     Debug.log(this, 3, "getBEEP (FileName): " + baseDirectory + "prompts/" + SYSTEM_DEFAULT_PROMPT_LANGUAGE + "/AvAesopCustom/AvAesopCustom" + SYSTEM_DEFAULT_PROMPT_LANGUAGE + "019.wav");

     try {
       fin = new FileInputStream(new File(baseDirectory + "prompts/" + SYSTEM_DEFAULT_PROMPT_LANGUAGE + "/AvAesopCustom/AvAesopCustom" + SYSTEM_DEFAULT_PROMPT_LANGUAGE + "019.wav"));

       while (fin.available() > 0) {
         data = new byte [fin.available()];
         fin.read(data);
       }

       byte b3 []= new byte[4];
       b3[0] = data[54];
       b3[1] = data[55];
       b3[2] = data[56];
       b3[3] = data[57];

       Debug.log(this, 3, "getBEEP (Size of Beep Data ): "+ data.length);

       // A file of 58 bytes or fewer leaves dataSize at 0, so BEEP becomes an empty array.
       if (data.length > 58) {
         dataSize = byteArrayToInt(b3);
       }

     /*
      * Bytes 54-57 hold the size of the audio data; the samples start at byte 58
      *
      */

       BEEP = new byte [dataSize];
       Debug.log(this, 3, "getBEEP (Size of Beep Data ): "+ dataSize);
       // BEEP is already assigned before this copy. If the declared size exceeds the bytes after
       // offset 58, arraycopy throws and BEEP keeps a zero-filled array of the declared size,
       // while the constructor logs the error.
       System.arraycopy(data,58,BEEP,0,dataSize);
       Debug.log(this, 3, "getBEEP (Size of Beep Data ): "+ dataSize);
     }
    catch(Exception e){
      throw e;
    }
    finally {
      // The stream is closed on both success and failure; exceptions are rethrown unchanged to the
      // constructor.
      if (fin != null) fin.close();
    }
  }

   /*
    * Puts the files the engine reads under baseDirectory (schema files, the beep prompt) in place
    * from the class path.
    */
   private static void installFiles() {
      // Resource names have no leading slash, so they are resolved under this class's package on
      // the class path, and each one is copied to the same relative path under baseDirectory.
      // REPLACE_EXISTING overwrites the files on each startup.
      java.util.ArrayList files = new java.util.ArrayList(java.util.Arrays.asList(new String[] {
         "database/VmSchema_config.sql", "database/VmSchema_data.sql", "database/VmSchema_dbversion.sql",
         "database/DbVersion.sql", "prompts/ENU/AvAesopCustom/AvAesopCustomENU019.wav"}));
      // Numbered update scripts are collected from 2 upward until the first gap. If schema_2 and
      // schema_3 exist and schema_4 does not, the loop stops there even when schema_5 exists.
      for (int n = 2; MailboxManager.class.getResource("database/schema_" + n + "_updates.sql") != null; n++)
         files.add("database/schema_" + n + "_updates.sql");
      for (int i = 0; i < files.size(); i++) {
         try {
            File f = new File(baseDirectory + files.get(i));
            f.getParentFile().mkdirs();
            java.io.InputStream in = MailboxManager.class.getResourceAsStream((String)files.get(i));
            // A missing resource gives a null stream, and Files.copy then throws. The per-file
            // catch logs it and moves on to the next file.
            try { java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); } finally { if (in != null) in.close(); }
         } catch (Exception e) {
            Debug.reportErr("mboxmanager", "init", 2, "installFiles: " + files.get(i) + ": " + e);
         }
      }
   }

   /**
    * True only when the prompts directory under baseDirectory contains a subdirectory named
    * exactly TST; a plain file with that name does not count.
    */
   private boolean testPromptsInstalled() {
   // look at the directory "prompts". It should contain one subdirectory
   // for each language supported. The test prompts should go into the "TST"
   // subdirectory.

      File promptsDir = new File(baseDirectory + "prompts");

      if (promptsDir.isDirectory()) {
      // Get all the files in the directory.
      String[] fileList = promptsDir.list();

      //Loop thru the directory looking for the "TST" subdirectory.
      for(int i = 0; i < fileList.length; i++)
         if (new File(promptsDir + File.separator + fileList[i]).isDirectory() &&
             fileList[i].equals("TST"))
         return true;
      }
      return false;
   }

   /**
    * Starts the subsystem with sysdb enabled and logs any failure instead of letting it escape.
    */
   public static void main(String[] args) {

      try {
         MailboxManager.getInstance(true);
      } catch (Exception e) {
         Debug.reportErr("MailboxManager", "main", 2, "Got exception: " + e.getMessage());
      }
   }

   /**
    * Splits the installed_languages attribute on commas and trims each entry, so "en_US, es_ES"
    * gives {"en_US", "es_ES"}. A missing attribute, an empty string, or only commas gives null
    * rather than an empty array.
    */
   public String[] getInstalledLanguageIds() {
      String installedLanguages = "";
      String contentsOfInstalledLanguages[] = null;

      sysdbDir sysDbDir = null;
      sysdbAttr sysDbAttr = null;

      try {
         sysDbDir = new sysdbDir("/sw/limits");
         sysDbAttr = new sysdbAttr(sysDbDir, "global", "installed_languages");
         installedLanguages = sysDbAttr.get(attrType.STR).str();
         // The attribute is released and nulled here, so the finally block usually releases only
         // the directory.
         sysDbAttr.relse();
         sysDbAttr = null;
      } catch (Exception e) {
      } finally {
         try {
            if (sysDbDir != null)
               sysDbDir.relse();
         } catch (sysdbException Do_Nothing) {
         }
         try {
            if (sysDbAttr != null)
               sysDbAttr.relse();
         } catch (sysdbException Do_Nothing) {
         }
         sysDbDir = null;
         sysDbAttr = null;
      }

      // StringTokenizer skips empty tokens, so "en_US,,es_ES" gives two entries, and the array is
      // sized by countTokens before any are consumed.
      StringTokenizer st = new StringTokenizer(installedLanguages, ",");
      if (st.countTokens() > 0) {

         contentsOfInstalledLanguages = new String[st.countTokens()];
         int i = 0;

         while (st.hasMoreTokens()) {
            contentsOfInstalledLanguages[i++] = st.nextToken().trim();
         }
      }

      return contentsOfInstalledLanguages;
   }

   /**
    * Returns the platform's preferred language as stored in sysdb, typically in hyphen form such
    * as en-US, or an empty string when it cannot be read.
    */
   public static String getSystemDefaultLanguageId() {
      sysdbDir sysDbDir = null;
      sysdbAttr sysDbAttr = null;

      String preferredLanguage = "";

      try {
         sysDbDir = new sysdbDir("/sw/apps/platformCapabilities");
         sysDbAttr = new sysdbAttr(sysDbDir, "system", "preferred_language");
         preferredLanguage = sysDbAttr.get(attrType.STR).str();
         sysDbAttr.relse();
         sysDbAttr = null;
      } catch (Exception e) {
      } finally {
         try {
            if (sysDbDir != null)
               sysDbDir.relse();
         } catch (sysdbException Do_Nothing) {
         }
         try {
            if (sysDbAttr != null)
               sysDbAttr.relse();
         } catch (sysdbException Do_Nothing) {
         }
         sysDbDir = null;
         sysDbAttr = null;
      }

      return preferredLanguage;
   }

   public static String getDefaultLanguageId() {
     return getDefaultLanguageId(null);
   }

   /**
    * Takes one of three paths. An explicit administrator choice returns DEFAULT_LANGUAGE.
    * Otherwise an empty or null lang re-reads the platform preference and refreshes both default
    * fields. Any other lang is returned as given. Each path converts underscores to hyphens on the
    * way out.
    */
   public static String getDefaultLanguageId(String lang) {
   // Purpose: If the default language has not been set,
   // then use the preferred language from the platform capabilities.

   // If a language value is passed, then use that

     String langId = null;
     if (DEFAULT_LANGUAGE_FLAG == VM_DEF_LANG_SET) {
       langId = DEFAULT_LANGUAGE;
     } else if (lang == null || lang.length() == 0) {
       // This refresh happens on every such call while the flag is unset, so a change in the
       // platform preference is picked up without a restart.
       langId = getSystemDefaultLanguageId();
       langId = langId.replace('-', '_');
       DEFAULT_LANGUAGE = langId;
       DEFAULT_PROMPT_LANGUAGE = (String)languageMapping.get(DEFAULT_LANGUAGE);
       Debug.log("com.cisco.aesop.voicemail.MailboxManager", 3, "DEFAULT_LANGUAGE=" + DEFAULT_LANGUAGE + ", DEFAULT_PROMPT_LANGAUGE=" + DEFAULT_PROMPT_LANGUAGE + ", DEFAULT_LANGUAGE_FLAG=" + DEFAULT_LANGUAGE_FLAG + ", lang=" + lang);
     } else {
       langId = lang;
     }

     // Converts to hyphen form for callers: es_MX becomes es-MX. An unreadable platform preference
     // yields an empty string.
     return langId.replace('_', '-');
   }

   /**
    * Writes only the sysdb flag; the DEFAULT_LANGUAGE_FLAG field is left alone, and
    * setDefaultLanguageId updates it separately. Errors are swallowed.
    */
   public static void setDefaultLangIdFlag(int value) {
      sysdbDir sysDbDir = null;
      sysdbAttr sysDbAttr = null;

      try {
         sysDbDir = new sysdbDir("/sw/apps/Voicemail");
         sysDbAttr = new sysdbAttr(sysDbDir, "flag", "langIdDefault");
         sysDbAttr.set(new attrValue(value));
         sysDbAttr.relse();
         sysDbAttr = null;
      } catch (Exception e) {
      } finally {
         try {
            if (sysDbDir != null)
               sysDbDir.relse();
         } catch (sysdbException Do_Nothing) {
         }
         try {
            if (sysDbAttr != null)
               sysDbAttr.relse();
         } catch (sysdbException Do_Nothing) {
         }
         sysDbDir = null;
         sysDbAttr = null;
      }
   }

   /**
    * An empty or null lang falls back to the platform preference with the flag NOT_SET, and any
    * other value marks an explicit choice. For example, fr-CA becomes fr_CA with prompt FRC and
    * flag SET. An id missing from the table leaves the prompt language null.
    */
   public static void setDefaultLanguageId(String lang) {

      int langFlag;
      String langId = null;
      if (lang == null || lang.equals("")) {
        langId = getSystemDefaultLanguageId();
        langId = langId.replace('-', '_');
        langFlag = VM_DEF_LANG_NOT_SET;
      } else {
        langId = lang.replace('-', '_');
        langFlag = VM_DEF_LANG_SET;
      }

      // The sysdb flag is written before the in-memory fields change, so a failed sysdb write
      // still updates the fields for this process.
      setDefaultLangIdFlag(langFlag);

      DEFAULT_LANGUAGE = langId;
      DEFAULT_PROMPT_LANGUAGE = (String)languageMapping.get(DEFAULT_LANGUAGE);
      DEFAULT_LANGUAGE_FLAG = langFlag;
      Debug.log("com.cisco.aesop.voicemail.MailboxManager", 3, "DEFAULT_LANGUAGE=" + DEFAULT_LANGUAGE + ", DEFAULT_PROMPT_LANGAUGE=" + DEFAULT_PROMPT_LANGUAGE + ", DEFAULT_LANGUAGE_FLAG=" + DEFAULT_LANGUAGE_FLAG);
   }

   public static String getDefaultPromptLanguageId() {
     return getDefaultPromptLanguageId(null);
   }

   /**
    * A lang argument is used only while no explicit default is set, and it must be in underscore
    * form: fr_CA gives FRC, while fr-CA or an unknown id gives null.
    */
   public static String getDefaultPromptLanguageId(String lang) {
     String promptLang = DEFAULT_PROMPT_LANGUAGE;
     if ((DEFAULT_LANGUAGE_FLAG == VM_DEF_LANG_NOT_SET) &&
        (lang != null && lang.length() != 0)) {
       promptLang = (String)languageMapping.get(lang);
     }
     return promptLang;
   }

   /**
    * Accepts either hyphen or underscore form and returns null for an unknown id; a null argument
    * throws NullPointerException at replace.
    */
   public static String mapPromptLanguageId(String langId) {
      String lang = langId.replace('-', '_');
      return (String) languageMapping.get(lang);
   }

   /**
    * Unlike mapPromptLanguageId, an unknown id falls back to the current default prompt language,
    * which may itself be null.
    */
   public static String getPromptLanguageId(String langId){
      String promptLang = (String) languageMapping.get(langId.replace('-', '_'));
      if (promptLang == null)
         promptLang = DEFAULT_PROMPT_LANGUAGE;

      return promptLang;
   }

   /**
    * Reverse lookup returning underscore form, such as ENU to en_US, or null for an unknown code.
    */
   public static String getLanguageId(String promptLanguageId){
      return (String) promptLanguageMapping.get(promptLanguageId);
   }

}
