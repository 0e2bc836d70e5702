package com.cisco.aesop.voicemail;
import com.cisco.aesop.CollectionManager.AesopCollection;
import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.cue.aaa.management.SessionResourceTracker;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMCurrentBizSchedule;
import com.cisco.cuce.ivrjsp.helpers.Attachment;
import com.cisco.cuce.ivrjsp.utils.Fax;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Observer;
import java.util.Vector;
import javax.mail.Flags;

/**
 * <p>Description: This class handles mailbox operations.  It controls mailbox
 * information (size, description), allocates new mailboxes, and queues
 * mailboxes for asynchronous deletion.</p>
 */
public class Mailbox implements Serializable {

	///////////////////////////////////////////////////////////////////////////
	// constants
	///////////////////////////////////////////////////////////////////////////
	public static final Integer MAILBOX_DISABLED = new Integer(1);

    /** Mailbox is being deleted */
    public static final Integer MAILBOX_DELETED = new Integer(2);
    
    /**
     * This is not final because calculateDefaults recomputes it from the message space and licence
     * count.
     */
    public static int SYSTEM_DEFAULT_MAILBOX_SIZE = 600;
    public static final int SYSTEM_DEFAULT_MESSAGE_SIZE = 240;
    public static final int SYSTEM_DEFAULT_EXPIRY_TIME = 30;

    public static final int NO_LOGIN = 0;
    public static final int TUI_LOGIN = 1;
    public static final int VOICEVIEW_LOGIN = 2;
    public static final int IMAP_LOGIN = 3;
    protected static final int PROXY_LOGIN = 4;

    public static final String MAILBOX_IN_USE = "Mailbox already in use.";

    /**
     * These three start from the system values and may be replaced by DB parameters in
     * calculateDefaults. A mailbox object takes whatever value is current when it is constructed.
     */
    public static int DEFAULT_MAILBOX_SIZE = SYSTEM_DEFAULT_MAILBOX_SIZE;

	// The default average message size in seconds to use when calculating how much free space there 
	// is.
    public static int DEFAULT_MESSAGE_SIZE = 240;

	// The default age in days where messages could be expired in order to free space
    public static int DEFAULT_EXPIRY_TIME = 30;
    
    public static final int PERSONAL_MBX=0;
    public static final int GENERAL_DELIVERY_MBX=1;

    public static final int NEW_MSG_COUNT=0;
    public static final int URGENT_MSG_COUNT=1;
    public static final int SAVED_MSG_COUNT=2;
    public static final int EXPIRED_MSG_COUNT=3;
    public static final int BROADCAST_MSG_COUNT=4;
    public static final int DELETED_MSG_COUNT=5;
    public static final int RECENT_MSG_COUNT=6;
    public static final int FUTURE_MSG_COUNT=7;

    /**
     * This is one past the highest count index (FUTURE_MSG_COUNT = 7), so adding a count index
     * means raising it.
     */
    private static final int NUMBER_MSG_COUNT=8;

    /**
     * The product 7*24*60*60*1000 is evaluated in int arithmetic and gives 604,800,000 ms, which
     * fits below Integer.MAX_VALUE (2,147,483,647) before widening to long. A span of 25 days or
     * more would overflow, so a longer span needs a long literal such as 1000L.
     */
    private static final long SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000;

    private static final int MIN_RECORD_TIME = 10;

    // values for pinless login state
    public static final int PINLESS_LOGIN_NOT_ENABLED = 0;
    public static final int PINLESS_LOGIN_FROM_SUB_PHONE_ENABLED = 1;
    public static final int PINLESS_LOGIN_FROM_ANY_PHONE_ENABLED = 2;

    //
    // Used in getMailboxCount
    //
    private static final int ALL_FOLDERS = 0;
    private static final int INBOX_FOLDER = 1;
    private static final int DELETED_FOLDER = 2;

    /**
     * Guards isMailboxSpace; the message and mailbox counters use totalsObject instead.
     */
    private static Object mbxLock = new Object();

	/**
	 * Keyed by mailbox id. A deleted mailbox is removed from here in delete().
	 */
	private static Hashtable mbxCache = new Hashtable(); // global cache of mailbox objects
	/**
	 * setDelete() refuses to act while a mailbox id is present here.
	 */
	protected static Hashtable loggedInMbxs = new Hashtable(); // global logged in mailbox table

    //
    // We keep a list of the mailboxids currently being deleted.  The intent is to
    // prevent one request from performing an operation (login, delete .. etc) on a
    // mailbox while another request is in the middle of deleting it.
    //
    private static Vector deletingMbox = new Vector();
    /** Only one user login allowed per mailbox */
    private static boolean multiLogin = false;

    /** Id of this mailbox */
    private String mailboxId = null;
    /** The logged in user.  Only updated if this mailbox has a live login. */
    private VMUser user = null;

    /* Has the user been through the tutorial? */
    private boolean playTutorial = false;

    /**
     * Milliseconds; getTotalMessageTime reports it in seconds.
     */
    private int totalMsgTime = 0;
    private Object msgCountLock = new Object();

    //
    // All detailed message counts
    //
    private MessageCounts counts;

    //
    // Message storage size.  Default is defined as
    // DEFAULT_MESSAGE_SIZE but each mailbox can have its own
    //
    private int messageSize = DEFAULT_MESSAGE_SIZE;

    //
    // Mailbox size (compare to messageSize for length of a new message)
    //
    private int mailboxSize = DEFAULT_MAILBOX_SIZE;

    //
    // Is there new messages? This is used for MWI.
    //
    private String newMessages = "unknown";

    //
    // Length of time a message can be stored before it is considered old.
    //
    private int expiryTime = DEFAULT_EXPIRY_TIME;

    //
    // Broadcast expiry time
    //
    private int bctExpiryTime = MailboxManager.DEFAULT_BCST_EXPIRY_TIME;

    //
    // Is the mailbox enabled?
    //
    private boolean enabled = true;

    //
    // MailboxType
    //
    private int mailboxType = this.PERSONAL_MBX;

    //
    // Mailbox description
    //
    private String description = "";

    //
    // Mailbox owner dn;
    //
    private String mailboxOwner = null;

    //
    // Orphaned Time (time mailbox was orphaned)
    //
    private long orphanedTime = 0;

    //
    // Record the time this object created so that we can determine
    // if it needs to be flushed from the cache.
    //
    private long objectTime = System.currentTimeMillis();

    //
    // Login session/task ids
    //
    private long sessionId = 0;
    /** Task id of the logged in user */
    private long taskId = 0L;

    //
    // Time object was last accessed.
    //
    private long lastAccessedTime = 0;

    //
    // pointer to a callerID effective object if this mailbox
    // has one. 
    //
    private CallerCallflowEffective callerCallflowEffective = null;

    //
    // pointer to the httpSession
    //
    private Object httpSessionObj = null;

	/*
	 * Shared copy of this mailbox; notification and caller callflow access go through this reference.
	 */
	private Mailbox								cachedMbx					= null;

    //
    // All messages
    //
    private LinkedList allMsgList = new LinkedList();

    //
    // Is this mailbox being garbage collected?
    //
    private boolean beingGCed = false;

    //
    // Set upon login to be TUI or VOICEVIEW to differentiate between the
    // two for NewMessageMailbox service
    //
    private int loginType = NO_LOGIN;

    //
    // Is this mailbox allowed to send faxes?
    //
    private boolean faxEnabled = true;

    //
    // Is this mailbox pinless from office phone?
    //
    private int pinlessLoginState = PINLESS_LOGIN_NOT_ENABLED;

    //
    // Mailbox flag
    //
    public static int ANNOUNCEMENT_FLAG = 1;
    /** Mailbox-specific flags (e.g. receive only) */
    private int mailboxFlag = 0;

    //
    // subscriber cascade config
    //
    private SubscriberCascadeConfig subCascadeConfig = null;


    /* Static information */
    /** Licensed maximum number of mailboxes */
    private static int maxMailboxes = 0;
    /** Maximum number of mailboxes that can exist on the platform */
    private static int maxPlatformMailboxes = 0;

    /**
     * This is the numerator of the default mailbox size computed in calculateDefaults.
     */
    private static int maxMessageSpace = MailboxManager.SYSTEM_MAX_MESSAGE_SPACE;

    // Fields related to messages left count, played count. These should only
    // updated via the appropriate methods below to ensure that the data is
    // consistent.
    private static Object totalsObject = new Object();
    private static int messagesLeft = 0;
    private static int messagesPlayed = 0;
    private static int messagesDeleted = 0;

    //
    // Mailbox totals
    //
    private static int personalMailboxes = 0;
    private static int generalMailboxes = 0;
    /** Total number of mailboxes that exist on the platform */
    private static int totalMailboxes = 0;

    //
    // Excess Mailboxes
    //
    private static int excessMailboxes = 0;

    //
    // Total storage size used by mailboxes
    //
    private static int totalMailboxSize = 0;

    //
    // Message/Greeting time used
    //
    protected static long totalMessageTime = 0;
    protected static int totalMessageCount = 0; // Used to calculate average message time
	protected static long totalGreetingTime = 0L;
    protected static int totalGreetingCount = 0;

    //
    // Storage counter used for percentages messages
    //
    protected static int usedPercent = 0;

    /**
     * Total length of ids produced by createMailboxId, label included.
     */
    private static int MAILBOXID_SIZE = 32;

    // 
    // Unique Mailbox ID
    //
    private static int uniqueMbxId = 0;

    //
    // Set while init runs so the garbage collection skips the
    // normal database optimization
    //
    private static boolean startup = false;

    private static boolean mbxGC = false;

    //
    // Set when the garbage collection deleted vm_usermsg records at startup
    // so the next maintenance run is forced.
    //
    private static boolean forceGC = false;

    //
    // All messages in this mailbox
    //
    private LinkedList msgList = null;

    //
    // LdapAgent reference
    //
    private static LdapAgent ldap = null;

    //
    // MailboxThread object
    //
    protected static MailboxThread mt = null;

    //
    // finished flag
    //
    private static boolean spunDown = false;

    //
    // Application mode read from /sw/limits
    //
    private static String callAgent = null;

    //
    // Jobs List
    //
    private static LinkedList jobs = new LinkedList();
    /** Thread used to implement asynchronous deletion.
        When initialized, this is a reference to the thread doing the background
        deletions. */
    private static DeleteMbxThread dmt = null;

    //
    // Llama requester type
    //
    private static final String MBOX_REQUESTER = "voicemail";

	/**
	 * The trace handle is looked up once at class load and used with T_SEND and M_SENDFROM only by
	 * the sender trace.
	 */
	static private int tRef=atraceLog.sysdb_lkup(Debug.T_VMSS,Debug.T_MBX);

    // Trace levels first
    private static int T_LOGIN = 0x01;
    /**
     * Each trace level is a separate bit so levels can be combined in one mask. T_COUNTS continues
     * the sequence at 0x800.
     */
    private static int T_LOGOUT = 0x02;
    private static int T_RECEIVE = 0x04;
    private static int T_DELETE = 0x08;
	private static int T_SAVE=0x0010;
    private static int T_SEND = 0x20;
    private static int T_GARBAGE = 0x40;
	private static int T_ORPHAN=0x0080;
    /**
     * T_MBXMGT gates the create and delete traces, T_LOGIN the login and in-use traces, and
     * T_LOGOUT the logout trace.
     */
    private static int T_MBXMGT = 0x100;
    private static int T_MTIME = 0x200;	// print message time
	private static int T_NOTIFICATION=0x0400;

    public static int T_COUNTS = 0x800;
    // Atrace message ids
    private static int M_MBXCREATE            =    1;
    /**
     * Message type ids are passed to atraceLog.log_str. Garbage collection deletions log M_DELETE.
     */
    private static int M_MBXDELETE = 2;
	private static int M_ORPHAN=0x0003;
	private static int M_RECLAIM=0x0004;
    private static int M_RECALC = 5;
    private static int M_SENDFROM = 6;
    private static int M_SENDTO = 7;
    private static int M_LOGIN = 8;
    private static int M_LOGOUT = 9;
	private static int M_SAVE   =0x000A;
    private static int M_RESAVE = 11;
    private static int M_DELETE = 12;
    private static int M_RECEIVE = 13;
	private static int M_DORPHAN=0x000E; 
    /**
     * M_INUSE is logged when a type 1 or 2 login with a user finds the mailbox already in
     * loggedInMbxs.
     */
    private static int M_INUSE                =   15;
    private static int M_MSGTIME = 0x10;
    private static int M_NOTIFICATION=0x0011; 

    //
    // MWI atrace variables
    //
    private static int tRef1 = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MWI);

    /**
     * These bits and ids belong to tRef1, so they overlap the mailbox trace values without
     * clashing.
     */
    private static int T_REFRESH = 0x01;
    private static int M_REFMWI = 0x01;
    private static int M_SETMWI = 2;

    private DBNotification db_notification = null;


    protected static void init(LdapAgent lda) throws VMException {

        // 
        // Set the startup boolean to true so we can initialize not in a garbage collection
        //
        startup = true;

        ldap = lda;

        VMDatabase db = VMDatabase.getObject();

        //
        // Do garbage collection first so records that get deleted are not counted
        //
        garbageCollect();

        personalMailboxes = getMailboxCount(PERSONAL_MBX);
        generalMailboxes = getMailboxCount(GENERAL_DELIVERY_MBX);
        totalMailboxes = personalMailboxes + generalMailboxes;

        // 
        // Get the total used vm storage from the database
        // 
        ResultSet rs = null;

        try {
            rs = db.query("select sum(mailboxsize) from vm_mailbox;");
            if(rs != null) {
                if(rs.next()) {
                    // The unaliased aggregate is read by the column name "sum", so an alias in the
                    // query must change this name too. An empty vm_mailbox sums to NULL, which
                    // getInt returns as 0.
                    totalMailboxSize = rs.getInt("sum");

                    if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                        db.dumpResults(rs);
                    }
                }
            }

        } catch (Exception e) {
            Debug.reportErr("mailbox", "management", 1,"init: Unable to get total mailbox size from DB: " + e);
            throw (new VMException("Unable to get total mailbox size", e));
        }

        totalMessageTime = getSystemMessageTime(100);
        totalMessageCount = getSystemMessageCount(100);
        totalGreetingTime = getSystemMessageTime(200);
        totalGreetingCount = getSystemMessageCount(200);

        // 
        // Figure out how much of the storage we have used
        //
        calculateStoragePercent();

        // 
        // Calculate the number of excess mailboxes (mailboxes > licensed)
        //
        if(totalMailboxes > maxMailboxes) {
            // 
            // If we went over 
            // 
            excessMailboxes = totalMailboxes - maxMailboxes;
        }

        // 
        // Inform Llama of the number of mailboxes we currently have.
        //
        if(excessMailboxes > 0) {
            // 
            // Put in half mode
            // 
            Llama.vmMbxAllocate(MBOX_REQUESTER, maxMailboxes);

        } else {
            // 
            // (Maybe) start up in full mode  
            // 
            if(Llama.vmMbxAllocate(MBOX_REQUESTER, totalMailboxes)) {
                // 
                // We are in full mode so enable VM
                // 
                MailboxManager.enableVM();
            }
        }

        //
        // Get the unique mbx for sysdb
        //
        try {
            // A missing parameter leaves uniqueMbxId at 0. A non-numeric value is ignored with the
            // same result.
            String value = db.getParameter("UniqueMbxId");
            if(value != null) {
                uniqueMbxId = Integer.parseInt(value);
            }
        } catch (NumberFormatException nfe) {

        } finally {
            // The connection held since the start of init is returned here, whether or not parsing
            // succeeded.
            VMDatabase.freeObject(db);
        }

        // 
        // Startup is done
        //
        startup = false;

        mt = new MailboxThread();
        mt.start();

        //
        // Make sure the shared greetings folder is there
        //
        try {
            // mkdirs returns false when the directory already exists, and any exception is ignored
            // so init still finishes.
            File greetingDir = new File("/tmp/greetings");
            greetingDir.mkdirs();
        } catch (Exception e) {

        }

        moveGreetingType();
    }

    /**
     * A sysdb or Llama failure is only logged. maxMailboxes then keeps its prior value, and the
     * computed default may stay at 600.
     */
    public static void calculateDefaults() throws VMException {

        //
        // First calculate limits from /sw/apps/platformCapabilities and
        // /sw/limits
        //
        try {
            sysdbDir softDir = new sysdbDir("/sw/apps/platformCapabilities");
            sysdbAttr maxAttr = new sysdbAttr(softDir, "voicemail", "max_mailboxes");
            maxPlatformMailboxes = maxAttr.get(attrType.INT32).int32();
            maxAttr.relse();
            maxAttr = null;
            softDir.relse();
            softDir = null;

            maxMailboxes = Llama.getMaxVmMbxCount();

            Debug.log(Mailbox.class.getName(),
                      3,
                      "maxMailboxes: " + maxMailboxes);

            //
            // get application mode
            //
            sysdbDir modeDir = new sysdbDir("/sw/limits");
            sysdbAttr modeAttr = new sysdbAttr(modeDir, 
                                               "global", 
                                               "applicationMode");
            callAgent = modeAttr.get(attrType.STR).str();

            modeDir.relse();
            modeDir = null;
            modeAttr.relse();
            modeAttr = null;

        } catch (Exception e) {
            Debug.reportErr("mailbox", "management", 2, "init: Got Exception: " + e);
        }

        if(maxMailboxes > 0) {
            // Integer division truncates, and the guard keeps a zero licence count from dividing
            // by zero. For example, 100 for maxMessageSpace and 50 mailboxes gives 6000 / 50 =
            // 120. With no licence count the class default of 600 stays.
            SYSTEM_DEFAULT_MAILBOX_SIZE = (maxMessageSpace * 60)/maxMailboxes;
        }

        Debug.log(Mailbox.class.getName(),
                  3,
                  "SYSTEM_DEFAULT_MAILBOX_SIZE: " + SYSTEM_DEFAULT_MAILBOX_SIZE);

        // This is reset to the computed value first so that a stored DB parameter, if present,
        // wins.
        DEFAULT_MAILBOX_SIZE = SYSTEM_DEFAULT_MAILBOX_SIZE;

        VMDatabase db = VMDatabase.getObject();

        String value;

        try {
            value = db.getParameter("DEFAULT_MAILBOX_SIZE");
            if(value != null) {
                // A stored value equal to the computed default is removed rather than kept, so a
                // later change to the computed default takes effect. Only a differing value
                // overrides. A non-numeric value jumps to the catch below, and the parameters
                // after it are then not read.
                if(value.equals(Integer.toString(DEFAULT_MAILBOX_SIZE))) {
                    db.deleteParameter("DEFAULT_MAILBOX_SIZE");

                } else {
                    DEFAULT_MAILBOX_SIZE = Integer.parseInt(value);
                }
            }

            value = db.getParameter("DEFAULT_MESSAGE_SIZE");
            if(value != null) {
                if(value.equals(Integer.toString(DEFAULT_MESSAGE_SIZE))) {
                    db.deleteParameter("DEFAULT_MESSAGE_SIZE");
                } else {
                    DEFAULT_MESSAGE_SIZE = Integer.parseInt(value);
                }
            }

            value = db.getParameter("DEFAULT_EXPIRY_TIME");
            if(value != null) {
                if(value.equals(Integer.toString(DEFAULT_EXPIRY_TIME))) {
                    db.deleteParameter("DEFAULT_EXPIRY_TIME");

                } else {
                    DEFAULT_EXPIRY_TIME = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            Debug.reportErr("mailbox", "management", 2,
                     "init: Error reading config data: " + e.getMessage());
        } finally {
            VMDatabase.freeObject(db);
        }
    }
    //
    // This function looks through the database looking for mailboxes that no longer have owners.  We make
    // the optimistic assumption that if we detect ownership, it is correct and no more checking on that 
    // mailbox is necessary.  If we detect no ownership, we will check against LDAP to determine if
    // to orphan, reclaim or delete according to the following table:
    //
    //                  --------------    --------------    --------------
    //               \  |  0 minutes |    |    0 days  |    | n days     |
    //                 \|   <<>>     |    |      >>    |    |      >>    |
    // --------------------------------  -------------------------------
    // | has ldap entry |   reclaim  |    |   reclaim  |    |  reclaim   |
    // --------------------------------  -------------------------------
    // | no ldap entry  |   orphan   |    |            |    |            |
    // | db orphan 0    |            |    |            |    |            |
    // --------------------------------  -------------------------------
    // | no ldap entry  |    n/a     |    |   delete   |    |  delete    |
    // | db orphan date |            |    |            |    |            |
    // --------------------------------  -------------------------------
    //
    private static boolean garbageCollect() {
        VMDatabase db = null;
        LinkedList gcList = null;

        Statement stmt = null;
        // This stays true for the whole run and is cleared in the finally block, whatever the
        // outcome.
        mbxGC = true;

        try {
            db = VMDatabase.getObject();
            stmt = db.createStatement();

            //
            // Check for unused mailboxids (mailboxes without an owner)
            //
            ResultSet rs = db.query("select mailboxid from vm_mailbox except select vm_mbxusers.mailboxid from vm_mbxusers, vm_mailbox where vm_mbxusers.mailboxid=vm_mailbox.mailboxid;");

            // Each mailbox without any vm_mbxusers row is deleted. A failure is logged and the
            // loop moves on unless the database has gone offline.
            while(rs != null && rs.next()) {
                String mailboxId = rs.getString("mailboxid");

                try {
                    Debug.reportErr("mailbox", "garbageCollect", 
                                    4,
                                    "Deleting unowned mailboxid: " + mailboxId);
                    Mailbox.delete(mailboxId);

                } catch (Exception e) {
                    Debug.reportErr("mailbox", "garbageCollect",
                                    2,
                                    "Got exception:" + e.getMessage());

                    if(!db.online()) {
                        return false;
                    }
                }
            }

            // 
            // Now for the slight optimization, on startup only, delete any mailboxes owned 
            // by users marked "*deleted*"
            //
            if(startup) {
                rs = db.query("select mailboxid from vm_mbxusers where userdn like '%deleted%';");
                while (rs != null && rs.next()) {
                    String mailboxId = rs.getString("mailboxid");

                    try {
                        Debug.reportErr("mailbox", "garbageCollect", 
                                        4,
                                        "Deleting unowned mailboxid: " + mailboxId);
                        Mailbox.delete(mailboxId);

                    } catch (Exception e) {
                        Debug.reportErr("mailbox", "garbageCollect", 
                                        2, 
                                        "Got exception:" + e.getMessage());

                        if(!db.online()) {
                            return false;
                        }
                    }
                }
            }

            // 
            // Get all messages which don't have a mailboxid in the mailbox table
            // 
            rs = db.query("select distinct mailboxid from vm_usermsg except select vm_usermsg.mailboxid from vm_usermsg, vm_mailbox where vm_usermsg.mailboxid=vm_mailbox.mailboxid;");

            gcList = new LinkedList();
            while(rs != null && rs.next()) {
                String mailboxId = rs.getString("mailboxid");
                gcList.addLast(mailboxId);

                if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                    db.dumpResults(rs);
                }

                if(!db.online()) {
                    return false;
                }
            }

            //
            // Now get all mailboxids that are used in the vm_greetings table but not the
            // vm_mailbox table.  (Need to remove them from this table so we don't report
            // it being used....)
            //
            rs = db.query("select distinct mailboxid from vm_greeting except select vm_greeting.mailboxid from vm_greeting, vm_mailbox where vm_greeting.mailboxid=vm_mailbox.mailboxid;");

            while(rs != null && rs.next()) {
                String mailboxId = rs.getString("mailboxid");
                // A mailboxid orphaned in both vm_usermsg and vm_greeting is queued once, so it
                // gets a single pair of deletes.
                if(!gcList.contains(mailboxId)) {
                    gcList.addLast(mailboxId);
                }

                if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                    db.dumpResults(rs);
                }

                if(!db.online()) {
                    return false;
                }
            }

            //
            // Do the removal of the delete db records
            //
            while(gcList.size() != 0) {
                // 
                // Get the mailboxid to remove
                // 
                String mailboxId = (String) gcList.removeFirst();
                Debug.reportErr("mailbox","garbageCollect", 4,
                    "Removing messages/greetings for unreferenced mailbox: " + mailboxId);

                db.execute("delete from vm_usermsg where mailboxid='" + mailboxId+ "';");
                db.execute("delete from vm_greeting where mailboxid='" + mailboxId+ "';");

                // 
                // Force a maintenance run for the records we just deleted if we are in startup mode
                // 
                if(startup) {
                    // This is set only at startup, after records were actually removed. An empty
                    // list leaves it unchanged.
                    forceGC = true;
                }

                // Each mailbox commits on its own. If the database goes offline mid-loop, the
                // removals already made are kept.
                db.commit();

                if(!db.online()) {
                    return false;
                }
            }


            //
            // Select the owner of every mailbox
            //
            if(startup || db.startMbxGC()) {
                rs = db.query("select vm_mailbox.mailboxid, userdn, mailboxtype, totalmessagetime, orphanedtime from vm_mailbox, vm_mbxusers where owner=true and vm_mailbox.mailboxid = vm_mbxusers.mailboxid order by vm_mailbox.mailboxid;");

                while( rs != null && rs.next() ) {
                    if(!db.online()) {
                        return false;
                    }

                    String mailboxId = rs.getString("mailboxid");

                    Debug.reportErr("mailbox", "garbageCollect", 
                                    4,
                                    "Garbage collecting mailbox: " + mailboxId);

                    String userDN = rs.getString("userdn");

                    //
                    // Do not want to check on "deleted*" users...
                    // 
                    if(userDN.indexOf("deleted_") != -1) {
                        continue;
                    }

                    long orphanedTime = rs.getLong("orphanedtime");
                    int mailboxType = rs.getInt("mailboxtype");

                    if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                        db.dumpResults(rs);
                    }

                    boolean valid = false;
                    // Without an LdapAgent every owner counts as valid. Then mailboxes are only
                    // ever reclaimed, never orphaned or deleted.
                    if(ldap == null) {
                        valid = true;

                    } else {
                        //
                        // Check to see if they are still in the directory
                        //
                        valid = ldap.isValidUserDN(userDN);
                    }

                    //
                    // If the DN is not valid, set the orphanedtime on the mailbox
                    //
                    if(!valid) {
                        //
                        // Look for expired ones...  delete these
                        //
                        if(orphanedTime != 0 && orphanedTime < (System.currentTimeMillis() - SEVEN_DAYS)) {

                            Debug.reportErr("mailbox", "garbageCollect", 
                                               4,
                                               "Deleting orphaned mailbox for ownerdn: " + userDN);

                            try {
                                if(atraceLog.if_trace(tRef, T_GARBAGE)) {
                                    atraceLog.log_str(tRef, mailboxId, M_DELETE);
                                }

                                Debug.log(Mailbox.class.getName(),
                                          3,
                                          "garbageCollect: deleting mbx");

                                Mailbox.delete(mailboxId);

                                //
                                // In the startup case, if this ownerdn has a sysdb node, delete it from
                                // /sw.  This allows the non-startup case below to fix the case where
                                // /sw is right now but later the time expires
                                //
                                if(startup) {
                                    // At startup the node is detached and released directly, then
                                    // dropped from VMSysdbAgent.mailboxNodes before the subscriber
                                    // node for this DN is deleted.
                                    sysdbProducer node = (sysdbProducer)VMSysdbAgent.mailboxNodes.get(mailboxId);
                                    if(node != null) {
                                        node.node_detach();
                                        node.relse();
                                        node = null;

                                        VMSysdbAgent.mailboxNodes.remove(mailboxId);

                                        VMSysdbMailboxSubs.deleteNode(userDN);
                                    }

                                } else {
                                    Mailbox.deleteOrphanedSysdbNode(mailboxId);
                                }

                            } catch (Exception e) {
                                Debug.reportErr("mailbox", "garbageCollect", 
                                                2,
                                                "Got exception:" + e.getMessage());
                            }

                            //
                            // The mailbox is gone so there is nothing left to sync up
                            //
                            continue;

                        } else if (orphanedTime == 0) {
                            //
                            // Recent and orphaned field not set so stamp this mailbox as orphaned.
                            //
                            if(atraceLog.if_trace(tRef, T_GARBAGE)) {
                                atraceLog.log_str(tRef, 
                                                  mailboxId + "," + userDN, 
                                                  M_ORPHAN);
                            }

                            Debug.reportErr("mailbox", "garbageCollect", 
                                            2, "Orphaning mailbox " +
                                            mailboxId + " for ownerdn: " + userDN);

                            try {
                                // The database row is committed before the sysdb node is created.
                                // A failed update rolls back and leaves no sysdb orphan node that
                                // the table does not record.
                                db.execute(stmt, "update vm_mailbox set orphanedtime=" + 
                                                 System.currentTimeMillis() +
                                                 " where mailboxid='" + mailboxId + "';");

                                db.commit();

                                Mailbox.createOrphanedSysdbNode(mailboxId, 
                                                                userDN, 
                                                                mailboxType,
                                                                System.currentTimeMillis());

                            } catch (VMException ve) {
                                db.rollback();
                            }

                        } else {
                            //
                            // add him to the sysdb node.  Will check if he already exists in the
                            // function so can be called every time
                            //
                            Mailbox.createOrphanedSysdbNode(mailboxId, userDN, mailboxType, orphanedTime);
                        }
                    } else { // if(!valid) {
                        //
                        // Reclaim the mailbox if it was previously marked as orphaned
                        //
                        if(orphanedTime != 0) {
                            if(atraceLog.if_trace(tRef, T_GARBAGE)) {
                                atraceLog.log_str(tRef, 
                                                  mailboxId + "," + userDN, 
                                                  M_RECLAIM);
                            }

                            Debug.reportErr("mailbox", "garbageCollect", 
                                            4, "Reclaiming orphaned mailbox " +
                                            mailboxId + " for ownerdn: " + userDN);

                            // The same ordering applies to reclaiming: the sysdb node is reclaimed
                            // only after the cleared stamp is committed.
                            try {
                                db.execute(stmt, "update vm_mailbox set orphanedtime=0 where mailboxid='" + mailboxId + "';");
                                db.commit();

                                Mailbox.reclaimOrphanedSysdbNode(mailboxId);

                            } catch (VMException ve) {
                                db.rollback();
                            }
                        }
                    } // if(!valid) {

                    // 
                    // The caveat to the orphaning case is that if WE were working with the
                    // mailbox at that point, we could have messed up its state so 
                    // proceed to run through all messages and sync them up correctly
                    // 
                    if(!startup) {
                        doMbxGC(db, mailboxId);

                        //
                        // Sleep for 2 seconds.
                        // 
                        Thread.sleep(2000);
                    }
                }

                if(!startup) {
                    db.endMbxGC();
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Debug.reportErr("mailbox", "garbageCollect", 2, 
                     "Got Exception: " + e.getMessage());
            // Exceptions other than the offline checks still return true. False means only that
            // the database went offline or the collection run could not start.
            return true;

        } finally {
            mbxGC = false;

            if(db != null) {
	        	// This is called on every exit, including after a successful endMbxGC.
	        	db.abortMbxGC();

                //
                // The cancel.... may not have worked
                //
	        	if(!db.online()) {
                    //
                    // We probably have a DB problem so rollback any pending transactions.
                    //
                    try {
                        db.rollback();
                    } catch (Exception er) {

                    }
	        		
                }

                try {
                    if(stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e2) {

                }


                VMDatabase.freeObject(db);
            }
        }

        return true;
    }

    private static void doMbxGC(VMDatabase db, String mailboxId) throws VMException {

        // An id with no mailbox object skips syncing.
        Mailbox mbx = getMailbox(mailboxId);
        if(mbx != null) {
            try {
                // The flag is set for the duration of the message walk and cleared in finally even
                // if gcMsg throws.
                mbx.setGC(true);

                // 
                // Get all message id's for this mailbox including deleted 
                // ones
                // 
                mbx.getAllMsgList();
                String msgId = null;

                // This drains the list loaded by getAllMsgList, which includes deleted messages,
                // until it returns null. It yields between messages to share the CPU.
                while((msgId = mbx.getMsgFromList()) != null) {
                    db.gcMsg(msgId);
                    Thread.yield();
                }
            } finally {
                mbx.setGC(false);
            }
        }
    }

    private void setGC(boolean onOff) {
        beingGCed = onOff;
    }

    /**
     * Return true if the specified DN has a mailbox
     *
     * @param dn DN for which the test is to be applied
     * @return true if the owner has an enabled mailbox
     * @exception VMException Generic exception
     */
    public static boolean userHasMailbox(String dn)
        throws VMException
    {
        boolean hasMailbox = false;
        ResultSet results;
        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();
	        // Keeps only the text after the last '/'. With no '/', lastIndexOf gives -1, so the
	        // whole dn is used.
	        String userId = dn.substring(dn.lastIndexOf("/") +1);

            // Matches any enabled mailbox user whose userdn ends in "/" plus the user id. Single
            // quotes are doubled so the value stays inside the SQL literal. Any matching row is
            // enough.
            results = db.query("select vm_mbxusers.mailboxid, " +
                "enabled from vm_mbxusers, vm_mailbox where " +
                "userdn LIKE '%/" + userId.replace("'", "''") + "' and " +
                "vm_mbxusers.mailboxid=vm_mailbox.mailboxid and " +
                "enabled=true;");

            if (results != null && results.next())
                hasMailbox = true;
        }
        catch (Exception e)
        {
            throw new VMException(e);
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }

        return(hasMailbox);
    }

    /**
     * Return true if the specified DN has a non-Announcement only mailbox
     *
     * @param dn DN for which the test is to be applied
     * @return true if the owner has an enabled mailbox
     * @exception VMException Generic exception
     */
    public static boolean userHasNonAnnouncementOnlyMailbox(String dn)
        throws VMException
    {
        boolean hasMailbox = false;
        ResultSet results;
        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();
	        String userId = dn.substring(dn.lastIndexOf("/") +1);

            // mailboxflag=0 drops mailboxes with any nonzero flag, which includes
            // ANNOUNCEMENT_FLAG.
            results = db.query("select vm_mbxusers.mailboxid, " +
                "mailboxflag,enabled from vm_mbxusers, vm_mailbox where " +
                "userdn LIKE '%/" + userId.replace("'", "''") + "' and " +
                "vm_mbxusers.mailboxid=vm_mailbox.mailboxid and " +
                "enabled=true and mailboxflag=0;");

            if (results != null && results.next())
                hasMailbox = true;
        }
        catch (Exception e)
        {
            throw new VMException(e);
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }

        return(hasMailbox);
    }

    /**
     * Get the Mailbox object for a mailbox owned by the specified owner ID
     *
     * @param ownerId ID of mailbox owner
     * @return The Mailbox object
     * @exception VMException Mailbox doesn't exist or is not enabled.
     */
    public static Mailbox getMailboxByOwnerId(String ownerId)
        throws VMException
    {
        String mbxId = null;
        sysdbAccess ed = null;

        try
        {
			ed = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");
            // Any failure, including a missing owner or attribute, becomes the same VMException,
            // and the cause is not attached.
            mbxId = ed.get(ownerId, "personalMbx", attrType.STR).str();
            return (getMailbox(mbxId));
        }
        catch (Exception e)
        {
            throw new VMException("Owner does not exist or does not have a mailbox");
        }
    }

    protected static void setDefaultMailboxSize (int size)
    {
        // Unchanged values return at once, with no database access.
        if (size == Mailbox.DEFAULT_MAILBOX_SIZE)
            return;

        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();

            // The system default is stored as the absence of the parameter, so reverting deletes
            // it rather than writing 600.
            if (size == Mailbox.SYSTEM_DEFAULT_MAILBOX_SIZE)
            {
                db.deleteParameter("DEFAULT_MAILBOX_SIZE");
            }
            else // use new value
            {
                db.putParameter("DEFAULT_MAILBOX_SIZE", new Integer(size).toString());
            }
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
            {
                VMDatabase.freeObject(db);
            }
        }

        // The in-memory value is set even when the database update threw, because that exception
        // is swallowed above.
        Mailbox.DEFAULT_MAILBOX_SIZE = size;
    }

    protected static void setDefaultMessageSize (int size)
    {
        if (size == Mailbox.DEFAULT_MESSAGE_SIZE)
            return;

        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();

            // 240 is the initial value of DEFAULT_MESSAGE_SIZE, so reverting to it deletes the
            // stored parameter.
            if (size == 240)
            {
                db.deleteParameter("DEFAULT_MESSAGE_SIZE");
            }
            else // use new value
            {
                db.putParameter("DEFAULT_MESSAGE_SIZE", new Integer(size).toString());
            }
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
            {
                VMDatabase.freeObject(db);
            }
        }

        // set in memory variable
        Mailbox.DEFAULT_MESSAGE_SIZE = size;
    }

    protected static void setDefaultExpiryTime (int age)
    {
        if (age == Mailbox.DEFAULT_EXPIRY_TIME)
            return;

        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();

            // 30 is the initial value of DEFAULT_EXPIRY_TIME, so reverting to it deletes the
            // stored parameter.
            if (age == 30)
            {
                db.deleteParameter("DEFAULT_EXPIRY_TIME");
            }
            else // use new value
            {
                db.putParameter("DEFAULT_EXPIRY_TIME", new Integer(age).toString());
            }
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
            {
                VMDatabase.freeObject(db);
            }
        }

        // set in memory variable
        Mailbox.DEFAULT_EXPIRY_TIME = age;
    }

    public void setBroadcastExpiryTime(int expiryTime)
    {
        bctExpiryTime = expiryTime;
    }

    public static int getMessagesLeftCount()
    {
        return messagesLeft;
    }

    public static int getMessagesPlayedCount()
    {
        return messagesPlayed;
    }

    public static int getMessagesDeletedCount()
    {
        return messagesDeleted;
    }

    /**
     * Gets current mailbox count for the specified type
     *
     * @param mailboxType Type of mailbox we are counting
     * @return Mailbox count
     * @exception VMException SQL exception
     */
    private static int getMailboxCount(int mailboxType)
        throws VMException
    {
        // Obtained outside the try, so a failure here leaves no connection to free.
        VMDatabase db = VMDatabase.getObject();
        ResultSet results = null;
        int count = 0;

        try
        {
            results = db.query("select count(*) from vm_mailbox where " +
                "mailboxtype=" + mailboxType + ";");

            if (results.next())
            {
                // Relies on the database labelling the unnamed count(*) column "count".
                count = results.getInt("count");

                if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
                    db.dumpResults(results);
            }
        }
        catch (Exception e)
        {
            throw new VMException("Mailbox count error", e);
        }
        finally
        {
            VMDatabase.freeObject(db);
        }

        return(count);
    }

    public static int getPersonalMailboxCount()
    {
        return personalMailboxes;
    }

    public static int getGeneralMailboxCount()
    {
            return generalMailboxes;
    }

    public static int getOrphanedMailboxCount()
    {
        sysdbDir orphanedDir = null;
        int count = 0;

        try
        {
            orphanedDir =
                new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");

            // Counts the child nodes. On error the count so far is logged and returned, so 0 can
            // mean either empty or unreadable.
            for (Iterator iter = orphanedDir.node_iterator(); iter.hasNext(); )
            {
                iter.next();
                count++;
            }
        }
        catch(Exception e)
        {
            Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
                "getOrphanedMailboxCount: " + e.getMessage());
        }
        finally
        {
            try
            {
                if(orphanedDir != null)
                    orphanedDir.relse();
            }
            catch(sysdbException e)
            {
            }
        }

        return(count);
    }

    public static int getExcessMailboxCount()
    {
        return(excessMailboxes);
    }

    /**
     * Return the system-wide number of messages or greetings in the database.
     */
    private static int getSystemMessageCount(int messageType)
    {
        VMDatabase        db = null;
        ResultSet         results;
        int               nMsg = 0;


        // count the messages

        String messageCountSQL = "select count(*) from " + (messageType == 100 ? "vm_message" : "vm_greeting") + " where " +
                            (messageType == 100 ? "messageid" : "greetingid") + " not like 'OID%'";
        // Greetings must also have a nonzero greetingOid to be counted.
        messageCountSQL += (messageType == 100) ? ";" : " and greetingOid != 0;";

        try
        {
            db = VMDatabase.getObject();
            results = db.query(messageCountSQL);

            if (results != null && results.next())
            {
                nMsg = results.getInt("count" );

                if (atraceLog.if_trace(VMDatabase.tRef,
                  VMDatabase.T_RESULTS))
                {
                    db.dumpResults(results);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        return nMsg;
    }

    /**
     * Update left count for new message.
     *
     */
    protected static void incrementMessagesLeft()
    {
        synchronized(totalsObject)
        {
            messagesLeft++;
        }
    }

    /**
     * Update played count when playing a message.
     *
     */
    public static void incrementMessagesPlayed()
    {
        synchronized(totalsObject)
        {
            messagesPlayed++;
        }
    }

    /**
     * Update Counts when deleting a message.
     *
     */
    protected static void incrementMessagesDeleted()
    {
        synchronized(totalsObject)
        {
            messagesDeleted++;
        }
    }

    /**
     * Update counts when a mailbox is created or deleted.
     *
     */
    protected static void updateMailboxCount(int type, int mailboxsize, boolean adding)
    {
        // Every counter change goes through totalsObject so the totals stay consistent. Type 0 is
        // personal and any other type is general.
        synchronized(totalsObject)
        {    
            if (type == 0)
            {
                if(adding)
                    personalMailboxes++;
                else
                    personalMailboxes--;
            }
            else
            {
                if (adding)
                    generalMailboxes++;
                else
                    generalMailboxes--;
            }
            // Recomputed on every change, not adjusted separately, so it always equals the sum of
            // the two counts.
            totalMailboxes = personalMailboxes + generalMailboxes;

            if (adding)
                totalMailboxSize = totalMailboxSize + mailboxsize;
            else
                totalMailboxSize = totalMailboxSize - mailboxsize;
        }
    }

    protected static void updateSystemMessageTime (int messageTime, boolean adding)
    {
        synchronized(totalsObject)
        {    
            // Count and time move together, so the count can serve as the divisor for an average
            // message time.
            if (adding)
            {
                totalMessageTime += messageTime;
                totalMessageCount++;
            }
            else
            {
                totalMessageTime -= messageTime;
                totalMessageCount--;
            }

            // Called inside the lock so usedPercent transitions are not interleaved.
            calculateStoragePercent();
        }

        if (atraceLog.if_trace(tRef, T_MTIME))
            atraceLog.log_str(tRef, Long.toString(totalMessageTime), M_MSGTIME);
    }
    
    /** 
     * Returns how much space is left in the system before the system runs out of message space or file system space.
     * This is the min(total remaining message space allocated, disk free space)
     * The default call returns how much space is left in milliseconds, 
     * the getSystemFreeSpaceSecs() function returns how much space you have left in whole seconds
     */
    protected static long getSystemFreeSpace()
    {
         //what's reported by the system
        long system_message_space_left = (MailboxManager.MAX_MESSAGE_SPACE * 60L  * 1000L) - getSystemUsedSpace(); // in milliseconds

        // If the disk lookup fails, this stays at Long.MAX_VALUE, so Math.min below returns the
        // message-space figure alone.
        long diskfree = Long.MAX_VALUE;
        sysdbDir dir = null;
	sysdbAttr attr = null;

        try
        {
            dir = new sysdbDir("/sw/info/filesys/dev/root");
            attr = new sysdbAttr(dir, "usage", "availBlocks");
            diskfree = 100L * attr.get( attrType.INT32).int32(); // in millisecs

        } catch (sysdbException e)
        {
            Debug.reportErr("mailbox", "management", 2, "Unable to get disk free space: " + e.getMessage());
        }
	finally
        {
	    try { if(dir != null) dir.relse(); } catch (sysdbException e) {}
	    try { if(attr != null) attr.relse(); } catch (sysdbException e) {}
	}

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "getSystemFreeSpace: " + system_message_space_left + ", " + diskfree);

        return Math.min(system_message_space_left,diskfree); // whichever is smaller
    }

    // Returns the number of whole seconds left on the system before the system runs out of space
    public static int getSystemFreeSpaceSecs()
    {
        // Rounds milliseconds to the nearest second, then subtracts one so the result never
        // overstates the space. For example, 12,400 ms gives 12 - 1 = 11 and 12,600 ms gives 13 -
        // 1 = 12. No free space gives -1.
        int space = ( Math.round( (float)getSystemFreeSpace() / 1000L) ) - 1 ; // round down so we don't over estimate time

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "getSystemFreeSpaceSecs: " + space);

        return space;
    }

    /** 
     * Returns how much space is used in the system in milliseconds.
     *
     */
    protected static long getSystemUsedSpace()
    {
         return (totalMessageTime + totalGreetingTime); // in milliseconds
    }

    /**
     * Returns how much space is used in the system as a percentage, 
     * rounded up to be on the safe side
     */
    protected static int getSystemUsedSpacePercent()
    {
         // Converts used milliseconds into a percentage of MAX_MESSAGE_SPACE minutes, then adds 1
         // so the figure errs high. If MAX_MESSAGE_SPACE were 600, the limit is 36,000,000 ms, and
         // 18,000,000 ms used gives round(50.0) + 1 = 51. An empty system reports 1, not 0.
         int percent = Math.round( (float) (getSystemUsedSpace() * 100L) / (MailboxManager.MAX_MESSAGE_SPACE * 60L * 1000L)) + 1; // so we report a percentage higher rather than lower 
         return percent;
    }

    /**
     * Alerts fire only when a threshold is crossed, not on every update. Moving up past 90% or
     * past 95% raises level 2. Dropping below 95% while still at 90% or more raises level 4.
     * Dropping below 90% also raises level 4. Callers hold totalsObject, so these transitions are
     * seen one at a time.
     */
    private static void calculateStoragePercent()
    {
        int errLevel = -1;
        int percent = getSystemUsedSpacePercent();

        //check thresholds and raise alerts when a threshold is crossed
        if(percent > 89)
        {
            if(usedPercent < 90)
            {
                errLevel = 2;
            }
            else
            {
                if(percent > 94 && usedPercent < 95)
                {
                    errLevel = 2;
                }
                else
                {
                    // dropped back below 95%
                    if(usedPercent > 94 && percent < 95)
                        errLevel = 4;
                }
            }
        }
        else
        {
            if(usedPercent > 89)
            {
                // raise CLEAR
                errLevel = 4;
            }
        }

        if(errLevel != -1)
        {
            Debug.reportErr("mailbox", "management", errLevel, "Message storage at " + percent + "%");
        }

        // Remembers this percentage so the next call can tell whether a threshold was crossed.
        usedPercent = percent;
    }


    /**
     * Update the number of new messages, old messages and the absolute message waiting
     * lamp status on the phone according to the message count from the specific mailbox.
     */
    public synchronized static void refreshMWI(int extension)
    {
        if (atraceLog.if_trace(tRef1, T_REFRESH))
            atraceLog.log_int(tRef1, M_REFMWI, extension, 0);

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "refreshMWI: " + extension);

        VMUser user = VMUser.getUserByPhoneNo(
	    Integer.toString(extension));

        // An unknown extension does nothing. Announcement-only mailboxes are skipped because they
        // take no message-waiting indication.
        if (user != null)
        {
            try
            {
                Mailbox mailbox=user.getPersonalMailbox();
                if (mailbox==null || mailbox.isAnnouncementOnly())
                {
                    if (atraceLog.if_trace(tRef1, T_REFRESH))
                        atraceLog.log_str(tRef1, "no mailbox for extn "+extension, M_REFMWI);
                    return;
                }
                else
                {
                    mailbox.refreshBroadcastCount();
                    mailbox.setMessageWaiting(null, -1);
                }
            }
            catch (Exception e)
            {
                Debug.reportErr("mailbox", "mwi",
		    3, "getmailbox, got exception: " + e);
            }
        }
    }

	/**
     * Refresh MWI status for all mailboxes.
     *
     * forceBroadcastRefresh: indicates if we should refresh the MWI status
     * even when the broadcast count has not changed.
     */
    public synchronized static void refreshMWIAll(boolean forceBroadcastRefresh)
    {
        if (atraceLog.if_trace(tRef1, T_REFRESH))
            atraceLog.log_str(tRef1, "all", M_REFMWI);

       Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
           "refreshMWIAll");

        VMDatabase db = null;
        ResultSet results;
        String mailboxId;

        try 
        {
            db = VMDatabase.getObject();

            // Fetch all non-orphaned, non-announcement mailboxes
            results = db.query("select mailboxid from vm_mailbox where " +
                "orphanedtime=0 and mailboxflag<>" + ANNOUNCEMENT_FLAG + ";");

            if (results != null)
            {
                // Iterate the results
                while (results.next() && VMDatabase.isShutdown() == false) 
                {
                    mailboxId = results.getString("mailboxid");

                    if (atraceLog.if_trace(VMDatabase.tRef,
                      VMDatabase.T_RESULTS))
                    {
                        db.dumpResults(results);
                    }
    
                    if (atraceLog.if_trace(tRef1, T_REFRESH))
                        atraceLog.log_str(tRef1, mailboxId, M_REFMWI);

                    Debug.log("com.cisco.aesop.voicemail.Mailbox",
                      3, "refreshMWIAll: mailboxid: " +
                        mailboxId);
    
                    // A failure on one mailbox is logged and the loop continues with the next one.
                    try 
                    {
                        Mailbox mailbox = getMailbox(mailboxId);

                        // If we are forcing broadcast refresh OR broadcast count has changed, then
                        // refresh the message waiting state.
                        if (!mailbox.isOrphaned() && mailbox.isEnabled() && (forceBroadcastRefresh || mailbox.refreshBroadcastCount()))
                        {
                          mailbox.setMessageWaiting(null, -1);
                        }

                    }
                    catch (Exception e)
                    {
                        Debug.reportErr("mailbox", "mwi",
                          2, "getmailbox, got exception: " + e);
                    }
                }
            }

        } catch (Exception e) 
        {
            Debug.reportErr("mailbox", "mwi", 2,
               "refreshMWIAll, got exception: " + e);
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }
    }

    protected static void setMultiLogin(boolean multi)
    {
        multiLogin = multi;
    }

    /**
     * Return the total size of all mailboxes
     */
    protected static int getTotalMailboxSize()
    {
        return (totalMailboxSize);
    }

    /**
     * Return true if adding this mailbox size would keep us under the limit
     * for total mailbox sizes
    */
    protected static boolean isMailboxSpace (int spaceReq)
    {
        synchronized (mbxLock)
        {
            // The mailbox fits when the new total is at most MAX_MESSAGE_SPACE * 60; equality
            // counts as fitting.
            return ((totalMailboxSize + spaceReq) <= (MailboxManager.MAX_MESSAGE_SPACE * 60));
        }
    }

    /**
     * Return the total length of messages or greetings on the system
     */
    private static long getSystemMessageTime(int messageType)
    {
        VMDatabase db = null;
        ResultSet results = null;
        long totalTime = 0;

        String messageCountSQL = "select sum(messageLength) from " +
            (messageType == 100 ? "vm_message" : "vm_greeting") + " where " +
            (messageType == 100 ? "messageid" : "greetingid") + " not like 'OID%';";

        try
        {
            db = VMDatabase.getObject();
            results = db.query(messageCountSQL);

            if (results != null && results.next())
            {
                // JDBC getLong returns 0 for a SQL NULL sum, so an empty table gives 0. Errors
                // also return 0.
                totalTime = results.getLong("sum");
                if (atraceLog.if_trace(VMDatabase.tRef,
                  VMDatabase.T_RESULTS))
                {
                    db.dumpResults(results);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        return (totalTime);
    }

    /**
     * Return the total time of all voice messages in the mailbox in seconds.
     */
    public int getTotalMessageTime() throws VMException
    {
        // Rounds milliseconds up to whole seconds: 1 ms gives 1, 1000 gives 1, 1001 gives 2, and 0
        // gives 0.
        return (totalMsgTime + 999) / 1000;
    }

    /**
     * Update the total size of all voice messages in the vm_mailbox table.
     */
    public void updateMsgTime(int length) throws VMException
    {
        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject(taskId);

            updateMsgTime(db, length);

            return;
        }
        catch (VMException e)
        {
            db.rollback();
            throw new VMException("Error setting total message time", e);
        }
        finally
        {
            VMDatabase.freeObject(db);
        }
    }

     /**
     * Obtain the total time for a particular mailbox
     */
    private static int getMessageTime(String mailboxId) throws VMException
    {
        int totalTime = 0;
        VMDatabase db = null;
        ResultSet results = null;
        Statement statement = null;

        try
        {
            db = VMDatabase.getObject();

            // String.valueOf turns a null id into "null". Quotes are doubled so the id stays
            // inside the SQL literal.
            String quotedId = String.valueOf(mailboxId).replace("'", "''");

            // First messages
            results = db.query("select sum(totalmessagelength) from " +
                "vm_message, vm_usermsg where vm_usermsg.messageid=" +
                "vm_message.messageid and vm_usermsg.mailboxid='" +
                quotedId + "';");

            // getInt returns 0 when the sum is NULL, so a mailbox with no messages contributes 0.
            if (results != null && results.next())
                totalTime = results.getInt("sum");

            // Then add greetings
            results = db.query("select sum(messagelength) from " +
                "vm_greeting where " +
                "mailboxid='" + quotedId +
                "';");

            if (results != null && results.next())
            {
                int temp = results.getInt("sum");

                if (atraceLog.if_trace(VMDatabase.tRef,
                  VMDatabase.T_RESULTS))
                {
                    db.dumpResults(results);
                }

                totalTime += temp;
            }
        }
        catch (Exception e)
        {
            throw new VMException(e.getMessage());
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (Exception e) {;}
            }
        }

        return(totalTime);
    }

    /**
     * Return the default vm_broadcast expiration time, in days
     */
    public static int getDefaultBroadcastExpiryTime()
        throws VMException
    {
        return(MailboxManager.DEFAULT_BCST_EXPIRY_TIME);
    }

    /**
     * Return the date that broadcast messages should expire
     */
    public MessageTime getBroadcastExpiryTime() throws VMException
    {
        Calendar calendar = Calendar.getInstance();
        // Expires at 23:59:59 on day bctExpiryTime - 1 after today. A value of 1 means the end of
        // today, and 7 the end of the sixth following day. Milliseconds keep the current value.
        calendar.add(Calendar.DATE, bctExpiryTime - 1);
                calendar.set( Calendar.HOUR_OF_DAY, 23 );
                calendar.set( Calendar.MINUTE, 59 );
                calendar.set( Calendar.SECOND, 59 );

        return(new MessageTime(calendar.getTime()));
    }

    /**
     * Create a unique mailbox id for the specified type
     *
     * @param type Mailbox type; 0 for personal, 1 for general
     * @return A unique mailbox ID for the specified mailbox type
     */
    private static synchronized String createMailboxId(int type)
    {
        String label = null;
        // Post-increment: this id uses the old counter value, and the stored UniqueMbxId is the
        // next value to hand out. The counter advances in memory even if the database write fails,
        // because that VMException is swallowed.
        String seqNoString = new Integer(uniqueMbxId++).toString();

        VMDatabase db = null;
        try
        {
            db = VMDatabase.getObject();

            // Sequence incremented above.
            // Update the database
            db.putParameter("UniqueMbxId", new Integer(uniqueMbxId).toString());
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
                VMDatabase.freeObject(db);
        }

        // Set type mailbox type label according to mailbox type
        switch (type)
        {
            case 0:
                label = "PERSONAL_";
                break;

            case 1:
                label = "GENERAL_";
                break;
        }

        // Generate a big string of leading zeroes
        int zeroCount = MAILBOXID_SIZE - label.length() -
            seqNoString.length();

        for (int i = 0; i < zeroCount; i++)
            seqNoString = "0" + seqNoString;

        // Return the mailbox id
        return(label + seqNoString);
    }

    /**
     * Get a mailbox object
     *
     * @param mailboxId The id of the mailbox desired.
     */
    public static Mailbox getMailbox(String mailboxId)
        throws VMException
    {
        Mailbox mailbox = null;

        if (mailboxId != null)
        {
            // Check the cache to see if it's loaded.
            synchronized (mbxCache)
            {
                mailbox = (Mailbox) mbxCache.get(mailboxId);

                if (mailbox == null)
                {
                    // Create the object.
                    mailbox = new Mailbox(mailboxId);

					// Create monitor for receiving db notifications
					mailbox.db_notification = new DBNotification();

                    // Add to cache.
                    mbxCache.put(mailboxId, mailbox);
                }
            }

        }

        return(mailbox);
    }

    protected static String normalizeDN(String dn)
    {
        return(LdapAgent.normalizeDN(dn));
    }

    /**
     * Create a new mailbox.
     * @param userDN DN of the owner of the new mailbox
     * @param otherUserDNs list of other users who can access the mailbox. CAN
     * BE NULL.
     * @param mailboxType the type of mailbox this is.
     * @param description describes the new mailbox.  CAN BE NULL.
     * @param mailboxSize size of mailbox (seconds)
     * @param messageSize size of messages (seconds)
     * @param expiryTime msg expiry time (days)
     * @param mailboxFlag mailbox-specific flags
     * @return mailbox id
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN, String[] otherUserDNs,
    int mailboxType, String description, int mailboxSize, int messageSize,
    int expiryTime, int mailboxFlag) throws VMException {
        int count = 0; // Number of mailbox for this user, only care if its 0!
        String mailboxId = null;
        boolean allocated = false;

        if (atraceLog.if_trace(tRef, T_MBXMGT)) {
            atraceLog.log_str(tRef, userDN, M_MBXCREATE);
        }

        VMDatabase conn = VMDatabase.getObject();
        // The DN is normalized once and used for both the existence check and the owner row, so
        // both always use the same form.
        String ownerDN = normalizeDN(userDN);

        // The existence check, platform limit, license allocation, space check, insert and counter
        // update all run under mbxLock, so two concurrent creates cannot both pass the same
        // limits.
        synchronized (mbxLock) {
            /* check to see if they already have a mailbox, only one is
               allowed */
            try {
                ResultSet rs = conn.query("select count(*) from " +
                    "vm_mbxusers where owner=true and userdn='" +
                    quoteSql(ownerDN) + "';");
                if (rs != null && rs.next()) {
                    count = rs.getInt("count");
                    if (atraceLog.if_trace(VMDatabase.tRef,
                    VMDatabase.T_RESULTS)) {
                        conn.dumpResults(rs);
                    }
                    if (count != 0) {
                        throw new VMException("Mailbox already exists for " +
                        "user: " + userDN);
                    }
                }
            } catch (Exception e) {
                // The VMException thrown above for an existing mailbox is also caught here, so
                // callers see it wrapped under this message with the original as its cause.
                VMDatabase.freeObject(conn);
                throw new VMException("Checking mailbox existence", e);
            }

            // Check the maximum mailbox limit on this platform.
            if (totalMailboxes >= maxPlatformMailboxes) {
                // Every early exit frees the connection itself, because the try/finally that
                // releases it further down has not been entered yet.
                VMDatabase.freeObject(conn);
                throw new VMException("Max mailboxes exist");
            }

            // Preemptive license checking when the system is online.
            if (Utils.isSystemOnline()) {
                // While the system is online, a refused allocation stops the create. maxMailboxes
                // of 0 tells "no license at all" apart from "license count reached".
                allocated = Llama.vmMbxAllocate("voicemail");
                if (!allocated) {
                    VMDatabase.freeObject(conn);
                    if (maxMailboxes == 0) {
                        throw new VMException("There is no active mailbox license");
                    } else {
                        throw new VMException("Mailbox count reached licensed mailbox count");
                    }
                }
            } else {
            // System is offline: the allocation goes on, but voicemail is disabled.
                allocated = Llama.vmMbxAllocate("voicemail");
                if (!allocated) {
                    // While offline, the mailbox is still created. Each refused allocation is
                    // counted as excess and voicemail is disabled.
                    excessMailboxes++;
                    MailboxManager.disableVM();
                }
            }

            // MAX_MESSAGE_SPACE is in mins.
            if (totalMailboxSize + mailboxSize >
                MailboxManager.MAX_MESSAGE_SPACE * 60) {
                // MAX_MESSAGE_SPACE is in minutes and mailbox sizes are in seconds. With a limit
                // of 6000 minutes (360000 s), a total of 359800 s and a 300 s mailbox, 360100
                // exceeds it and the create is refused.
                VMDatabase.freeObject(conn);
                if (allocated) {
                    Llama.vmMbxDeallocate("voicemail");
                }
                throw new VMException("No more space for new mailbox");
            }

            mailboxId = createMailboxId(mailboxType);

            // The mailbox row, owner row and other-user rows are committed together. A new mailbox
            // starts with the tutorial on, no message time, enabled, not orphaned, and last
            // accessed now (ms).
            try {
                // Create the mailbox entry.
                conn.execute(
                    "insert into vm_mailbox(MailboxId,MailboxType," +
                    "Description,MailboxSize,MessageSize,Tutorial," +
                    "TotalMessageTime,MessageExpiryTime,Enabled," +
                    "OrphanedTime,LastAccessed,MailboxFlag)" +
                    " values('" +
                    mailboxId + "'," +
                    new Integer(mailboxType).toString() + "," + (description ==
                    null ? "null," : "'" + quoteSql(description) + "',") +
                    new Integer(mailboxSize).toString() + "," +
                    (messageSize == 0 ? null :
                    new Integer(messageSize).toString()) +
                    ",true" +
                    ",0," + expiryTime + ",true,0," +
                    new Long(System.currentTimeMillis()).toString() +
                    "," + new Integer(mailboxFlag).toString() + ");");

                // Owner of this mailbox.
                conn.execute("insert into vm_mbxusers values('" +
                    quoteSql(mailboxId) + "'," + "'" + quoteSql(ownerDN) + "'," +
                    "true" + ", '" +
                    "vm-notif-profile" +
                    "');");

                // Other users that will also have access to this mailbox.
                if (otherUserDNs != null) {
                    for (int i = 0; i < otherUserDNs.length; i++) {
                        String otherDN = normalizeDN(otherUserDNs[i]);
                        // A DN that normalizes to null or empty adds no row, so blank entries in
                        // the array are skipped.
                        if (otherDN != null && otherDN.length() > 0) {
                            conn.execute("insert into vm_mbxusers values('" +
                            quoteSql(mailboxId) + "'," + "'" + quoteSql(otherDN) +
                            "'," + "true" +
                            ");");
                        }
                    }
                }
                // Commit before the counters move, so the platform totals only count mailboxes
                // whose rows are stored.
                conn.commit();

                updateMailboxCount(mailboxType, mailboxSize, true);
            } catch (VMException e) {
                // Only a VMException triggers a rollback here; the finally block frees the
                // connection in every case.
                conn.rollback();
                if (allocated) {
                    Llama.vmMbxDeallocate("voicemail");
                }
                throw e;
            } finally {
                VMDatabase.freeObject(conn);
            }
        }

        return mailboxId;
    }

    /**
     * Double every single quote so the value can stand inside an SQL
     * string literal.
     * @param value text to place in the literal, may be null
     * @return the quoted text, or null if value is null
     */
    private static String quoteSql(String value) {
        // A null value stays null, and concatenating it into SQL gives the text null.
        if (value == null) {
            return null;
        }
        // The 8 extra characters leave room for a few doubled quotes before the buffer has to
        // grow.
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A quote is written twice, so O'Brien becomes O''Brien.
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Create a new mailbox and configure the primary user as the owner.
     * @param userDN DN of the owner of the new mailbox
     * @param otherUserDNs list of other users who can access the mailbox. CAN
     * BE NULL.
     * @param mailboxType the type of mailbox this is.
     * @param description describes the new mailbox.  CAN BE NULL.
     * @param mailboxSize size of mailbox (seconds)
     * @param messageSize size of messages (seconds)
     * @param expiryTime msg expiry time (days)
     * @return mailbox id
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN, String[] otherUserDNs,
    int mailboxType, String description, int mailboxSize, int messageSize,
    int expiryTime) throws VMException {

        return create(userDN, otherUserDNs, mailboxType, description,
        mailboxSize, messageSize, expiryTime, 0);
    }

    /**
     * Create a new mailbox and configure the primary user as the owner
     * @param userDN DN of the owner of the new mailbox
     * @return mailbox id for the new mailbox
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN)
    throws VMException {
        // A message size of 0 is written as SQL NULL, and getMailboxInfo reads NULL back as 0.
        return create(userDN, null, 0,
            null, DEFAULT_MAILBOX_SIZE, 0, DEFAULT_EXPIRY_TIME);
    }

    /**
     * Create a new mailbox and configure the primary user as the owner.
     * @param userDN DN of the owner of the new mailbox
     * @param mailboxType the type of mailbox this is (see Mailbox)
     * @return mailbox id
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN, int mailboxType)
    throws VMException {
        return create(userDN, null, mailboxType, null,
        DEFAULT_MAILBOX_SIZE, 0, DEFAULT_EXPIRY_TIME);
    }

    /**
     * Create a new mailbox and configure the primary user as the owner.
     * @param userDN DN of the owner of the new mailbox
     * @param mailboxType the type of mailbox this is (see Mailbox)
     * @param mailboxSize size of mailbox (seconds)
     * @return mailbox id
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN, int mailboxType,
    int mailboxSize) throws VMException {
        return create(userDN, null, mailboxType, null,
        mailboxSize, 0, DEFAULT_EXPIRY_TIME);
    }

    /**
     * Create a new mailbox and configure the primary user as the owner.
     * The default expiry time is used.
     * @param userDN DN of the owner of the new mailbox
     * @param mailboxType the type of mailbox this is (see Mailbox)
     * @param mailboxSize size of mailbox (seconds)
     * @param messageExpiryTime the time in days that a heard message can be
     * kept by the system
     * @return mailbox id
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN, int mailboxType,
    int mailboxSize, int messageExpiryTime) throws VMException {
        return create(userDN, null, mailboxType, null,
        mailboxSize, 0, DEFAULT_EXPIRY_TIME);
    }

    /**
     * Create a new mailbox and configure the primary user as the owner.
     * @param userDN DN of the owner of the new mailbox
     * @param mailboxType the type of mailbox this is (see Mailbox)
     * @param mailboxSize size of mailbox (seconds)
     * @param messageExpiryTime the time in days that a heard message can be
     * kept by the system
     * @param mailboxFlag mailbox-specific flag (1 is receive only)
     * @return mailbox id
     * @exception VMException thrown for license restrictions or DB errors
     */
    protected static String create(String userDN, int mailboxType,
    int mailboxSize, int messageExpiryTime, int mailboxFlag) throws VMException {
        int expiryTime = DEFAULT_EXPIRY_TIME;

        /* The receive only mailbox never expires its messages. */
        if (mailboxFlag == 1) {
            // An expiry of 0 is passed through to the stored MessageExpiryTime.
            expiryTime = 0;
        }

        // Only a receive-only mailbox given a size of 0 is sized here; an explicit size is kept.
        // With 1200 s free it gets 300 s; with 120 s free it gets 120 s.
        if (mailboxFlag == 1
        && mailboxSize == 0) {
            /* use at most 5 mins of the free space */
            if (getSystemFreeSpaceSecs() > 300) {
                mailboxSize = 300;
            } else {
                mailboxSize = getSystemFreeSpaceSecs();
            }
        }
        return create(userDN, null, mailboxType, null,
        mailboxSize, 0, expiryTime, mailboxFlag);
    }

    /**
     * Remove a mailbox from the service. The actual mailbox is removed
     * asynchronously.
     * @param mailboxId id of mailbox
     * @exception VMException thrown for DB errors
     */
    protected static void delete(String mailboxId) throws VMException {

        if (atraceLog.if_trace(tRef, T_MBXMGT)) {
            atraceLog.log_str(tRef, mailboxId, M_MBXDELETE);
        }

        try {
            // This reference is fetched before the lock and only used afterwards, to send the
            // deleted notification.
            Mailbox m = getMailbox(mailboxId);

            // Start the background delete thread if it isn't running yet.
            if (dmt == null) {
                dmt = new DeleteMbxThread();
                dmt.start();
            }

            Mailbox mbx;
            // The recheck and the add to deletingMbox happen under mbxLock, so a second delete of
            // the same id returns without queueing the mailbox twice.
            synchronized (mbxLock) {
                // Check if the mailbox still exists, as it might have been
                // deleted after we returned from getMailbox().
                mbx = getMailbox(mailboxId);
                if (mbx == null) {
                    return;
                }

                // Skip a mailbox that is already being deleted.
                if (deletingMbox.contains(mailboxId)) {
                    return;
                }

                // From here on the constructor refuses any login to this id.
                deletingMbox.add(mailboxId);

                // Disable the mailbox and its messages.
                mbx.setDelete();
                mbx.disableMessages();
                /* Remove the orphaned node from sysdb. */
                deleteOrphanedSysdbNode(mailboxId);
            }

            // ---- out of the synchronized section ----
            synchronized (jobs) {
                // Add the mailbox to the job list and notify the job thread
                jobs.add(mbx);
                // notify must be called while holding the jobs monitor. It wakes one thread
                // waiting on jobs, and the list has already been extended.
                jobs.notify();
            }

            // Notify any listening session that this mailbox is going away.
            m.setNotification(MAILBOX_DELETED);
        } catch (VMException e) {
            throw e;
        }
    }

    /**
     * Get the user ID of the mailbox owner (primary mailbox user).
     * @param mailboxId id of mailbox
     * @return user DN, or null if no associated user
     * @exception VMException thrown for DB errors
     */
    protected static String getUserByMailboxId(String mailboxId)
    throws VMException {
        VMDatabase conn = null;
        String userDN = null;

        conn = VMDatabase.getObject();
        try {
            // Null is returned when the mailbox has no owner row.
            ResultSet rs = conn.query("select userdn from " +
                "vm_mbxusers where owner=true and mailboxid='" +
                quoteSql(mailboxId) + "';");
            if (rs != null && rs.next()) {
                userDN = rs.getString("userdn");
                if (atraceLog.if_trace(VMDatabase.tRef,
                VMDatabase.T_RESULTS)) {
                    conn.dumpResults(rs);
                }
            }
        } catch (Exception e) {
            throw new VMException("Error getting user by mailbox id", e);
        } finally {
            VMDatabase.freeObject(conn);
        }

        return userDN;
    }

    /**
     * Get the id of the mailbox owned by a user
     * (this routine assumes that there is only one owned mailbox per user).
     * @param userDN DN of user
     * @return mailbox id
     * @exception VMException thrown for DB errors
     */
    protected static String getPersonalMailboxId(String userDN)
    throws VMException {
        String mailboxId = null;
        VMDatabase conn = VMDatabase.getObject();

        try {
            // The DN is normalized the same way create stores it, so lookups match. Only the first
            // owned mailbox is returned, or null when there is none.
            ResultSet rs = conn.query("select mailboxid from vm_mbxusers " +
                "where owner=true and userdn='" + quoteSql(normalizeDN(userDN)) +
                "';");
            if (rs != null && rs.next()) {
                mailboxId = rs.getString("mailboxid");
                if (atraceLog.if_trace(VMDatabase.tRef,
                VMDatabase.T_RESULTS)) {
                    conn.dumpResults(rs);
                }
            }
        } catch (Exception e) {
            throw new VMException("Error getting mailbox id by user", e);
        } finally {
            VMDatabase.freeObject(conn);
        }

        return mailboxId;
    }

    /* Constructors */
    /**
     * Mailbox constructor for an anonymous login
     * @param mailboxId id of mailbox to log in to
     * @exception VMException thrown for DB errors
     */
    protected Mailbox(String mailboxId) throws VMException {
        // Login type 0 with no user takes the anonymous path and is never recorded as logged in.
        this(mailboxId, null, 0);
    }

    /**
     * Mailbox constructor for a voicemail login
     * @param mailboxId id of mailbox to log in to
     * @param user user calling
     * @exception VMException thrown for login restrictions or DB errors
     */
    protected Mailbox(String mailboxId, VMUser user) throws VMException {
        // Login type 1 is checked against existing logins and recorded in loggedInMbxs.
        this(mailboxId, user, 1);
    }

    /**
     * Mailbox constructor for a local login
     * @param mailboxId id of mailbox to log in to
     * @param user user calling
     * @param loginType the type of login for this mailbox  (see Mailbox)
     * @exception VMException thrown for login restrictions or DB errors
     */
    protected Mailbox(String mailboxId, VMUser user, int loginType)
    throws VMException {
        // While a delete is queued, every login to this id is refused, whatever its type.
        if (deletingMbox.contains(mailboxId)) {
            throw new VMException("Mailbox in process of being deleted");
        }

        Debug.log(this, 3, "loginType: " + loginType);
        // Check if the login is to a mailbox that is already in use
        Mailbox mbx = null;
        // Only login types 1 and 2 are checked for conflicts and recorded in loggedInMbxs.
        // Anonymous, no-prompt (4) and other types neither block nor are blocked.
        if (loginType == 1
        || loginType == 2) {
            synchronized (loggedInMbxs) {
                mbx = (Mailbox)loggedInMbxs.get(mailboxId);
                // A conflict is only raised for a login that carries a user.
                if (user != null && mbx != null) {
                    if (atraceLog.if_trace(tRef, T_LOGIN)) {
                        atraceLog.log_str(tRef, mailboxId, M_INUSE);
                    }
                    String owner = "Unknown";
                    String ownerDN = mbx.getMailboxOwner();
                    if (ownerDN != null) {
                        // The owner's user id is only used for the in-use report.
                        owner = VMUser.getUserByDN(ownerDN).getUserId();
                    }
                    Debug.reportErr("mailbox", "login", 2,
                    "Mailbox for " + owner + " already in use");
                    int type = mbx.getLoginType();
                    Debug.log(this, 3, "Existing loginType: " + type);
                    // A new type 1 login is refused over an existing type 1 login while multiLogin
                    // is false, and a new type 2 login is refused over type 1 or 2. Any other
                    // pairing falls through, and a type 1 login over a type 2 login replaces it
                    // further down.
                    switch (loginType) {
                    case 1:
                        if ((type == 1 && !multiLogin)
                        || (mbx.getType() == 1)) {
                            // Disallow overriding VM login or login VM to VG
                            throw new VMException("Mailbox already in use.");
                        }
                        break;

                    case 2:
                        if (type == 1
                        || type == 2) {
                            // Disallow overriding VM or VV login
                            throw new VMException("Mailbox already in use.");
                        }
                        break;
                    }
                }
            }
        }

        // Get the info about the mailbox type.
        getMailboxInfo(mailboxId);
        // getMailboxInfo has already thrown if the mailbox row does not exist, so the id is stored
        // only for an existing mailbox.
        this.mailboxId = mailboxId;
        this.user = user;

        if (user != null) {
            // The login is allowed for an authenticated user with access
            // rights, a no-prompt login, pinless login or a mailbox of type 1.
            if ((user.isAuthenticated() && user.canAccess(mailboxId))
            || loginType == 4
            || (isPinlessLoginFromSubPhoneEnabled())
            || (isPinlessLoginFromAnyPhoneEnabled())
            || mailboxType == 1
            ) {
                // A VM login replaces an existing VV login of this mailbox.
                if (loginType == 1
                && mbx != null
                && mbx.getLoginType() == 2) {
                    // The listeners are told before the VoiceView login is released, and the new
                    // login then takes its entry in loggedInMbxs.
                    informLogoutListners(mbx.getMailboxId());
                    mbx.logout();
                }
                if (loginType == 1
                || loginType == 2) {
                    loggedInMbxs.put(mailboxId, this);
                }
                if (atraceLog.if_trace(tRef, T_LOGIN)) {
                    atraceLog.log_str(tRef, user.getUserDN(), M_LOGIN);
                }
                Debug.reportErr("mailbox", "login", 4, user.getUserDN());
                // The session id is what logout(long) matches on, and the task id is used when
                // getting database connections for this login.
                sessionId = user.getSessionId();
                taskId = user.getTaskId();
                this.loginType = loginType;
                Debug.log(this, 3, "Mailbox sessionId: " +
                sessionId + ", taskId: " + taskId);
            } else {
                // Disallow this mailbox login.
                throw new VMException("User not allowed to log into " +
                "this mailbox");
            }
            // Refresh mailbox information with this added login.
            Mailbox m = getMailbox(mailboxId);

            // A user login works on the mailbox object returned by getMailbox and shares its
            // message counts. An anonymous login keeps its own.
            cachedMbx = m;
            counts = m.getMessageCounts();
            // lastaccessed is only written for logins with a user.
            setLastAccessed(mailboxId);
        } else {
            cachedMbx = this;
            // Check if totalMsgTime has to be updated.
            int diff = getMessageTime(mailboxId) - totalMsgTime;
            // This brings the stored total in line with the actual message time. For example, a
            // stored 120 with messages totalling 150 gives a diff of 30. A failed update is rolled
            // back and ignored, and the constructor goes on with the old total.
            if (diff != 0) {
                VMDatabase conn = null;
                try {
                    // taskId is still 0 on this path, since it is only set for a user login.
                    conn = VMDatabase.getObject(taskId);
                    updateMsgTime(conn, diff);
                    conn.commit();
                } catch (VMException e) {
                    if (conn != null) {
                        conn.rollback();
                    }
                } finally {
                    if (conn != null) {
                        VMDatabase.freeObject(conn);
                    }
                }
            }

            // Anonymous counts are built from this object, which is its own cachedMbx.
            counts = new MessageCounts(this);
            counts.init();
        }
    }

    /**
     * Notify the logout listeners through sysdb that a mailbox was logged out.
     * @param mailboxId id of the mailbox that was logged out
     */
    private static synchronized void informLogoutListners(String mailboxId) {
        // this code basically does this, for every mailbox to be logged out:
        // $PATH_TO_SYSDBHOME/sysdbclient -mw /sw/apps/Voicemail id "mailboxLogout="

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
        "Setting mailboxLogout for " + mailboxId);
        sysdbDir dir = null;
        sysdbAttr attr = null;
        // Any failure is only logged, so the caller's logout goes ahead even when the listeners
        // were not told.
        try {
            dir = new sysdbDir("/sw/apps/Voicemail");
            attr = new sysdbAttr(dir, "mailboxLogout", "id");
            attr.set(new attrValue(mailboxId));
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "logout: got exception: " + e);
        } finally {
            // Errors while releasing the sysdb handles are ignored.
            try {
                if (attr != null) {
                    attr.relse();
                }
            } catch (sysdbException e1) {
            }
            try {
                if (dir != null) {
                    dir.relse();
                }
            } catch (sysdbException e1) {
            }
        }
    }

    /** return the loginType for this mailbox */
    public int getLoginType() {
        return loginType;
    }

    /**
     * True if the mailbox was logged into through VoiceView (login type 2)
     */
    public boolean isVoiceViewLogin() {
        return loginType == 2;
    }

    /**
     * Read mailbox information from the database.
     * @param mbxId id of mailbox
     * @exception VMException thrown for DB errors
     */
    private void getMailboxInfo(String mbxId) throws VMException {
        VMDatabase conn = VMDatabase.getObject(taskId);
        try {
            int count = 0;
            ResultSet rs = conn.query("select * from vm_mailbox where " +
                "mailboxid='" + quoteSql(mbxId) + "';");
            try {
                // Only the first matching row is read. No row leaves count at 0 and raises "does
                // not exist".
                if (rs.next()) {
                    mailboxType = rs.getInt("mailboxtype");
                    description = rs.getString("description");
                    if (description == null) {
                        // A NULL description is kept as an empty string, so getDescription never
                        // returns null for a loaded mailbox.
                        description = "";
                    }
                    mailboxSize = rs.getInt("mailboxsize");

                    // A NULL message size means 0, matching how create stores a size of 0.
                    if (rs.getString("messageSize") != null) {
                        messageSize = rs.getInt("messagesize");
                    } else {
                        messageSize = 0;
                    }

                    mailboxFlag   = rs.getInt("mailboxflag");
                    playTutorial  = rs.getBoolean("tutorial");
                    totalMsgTime  = rs.getInt("totalmessagetime");
                    expiryTime    = rs.getInt("messageexpirytime");
                    enabled       = rs.getBoolean("enabled");
                    orphanedTime  = rs.getLong("orphanedtime");
                    lastAccessedTime = rs.getLong("lastaccessed");
                    pinlessLoginState = rs.getInt("pinlessLogin");
                    if (atraceLog.if_trace(VMDatabase.tRef,
                    VMDatabase.T_RESULTS)) {
                        conn.dumpResults(rs);
                    }
                    count++;
                }
            } catch (SQLException e) {
                VMDatabase.checkForBadResponse(e);
                throw new VMException("Error accessing mailbox " + mbxId, e);
            }
            if (count == 0) {
                throw new VMException("Mailbox " + mbxId + " does not exist");
            }
            try {
                // A failed owner lookup is only reported and leaves mailboxOwner null. The in-use
                // check then names the owner "Unknown".
                rs = conn.query("select userdn from vm_mbxusers " +
                    "where owner=true and mailboxid='" +
                    quoteSql(mbxId) + "';");

                if (rs != null && rs.next()) {
                    mailboxOwner = rs.getString("userdn");
                }
            } catch (Exception e) {
                Debug.reportErr("mailbox", "management", 2,
                    "getMailbox: Error resolving mailbox address: " + e);
            }
        } catch (VMException e) {
            throw e;
        } finally {
            VMDatabase.freeObject(conn);
        }
    }

    /**
     * Fill allMsgList with the ids of all messages in this mailbox
     */
    protected void getAllMsgList() throws VMException {
        // Holding the list's monitor keeps other users of allMsgList from seeing it mid-fill. A
        // failure partway leaves only the ids read so far.
        synchronized(allMsgList) {
            allMsgList.clear();
            VMDatabase conn = null;
            try {
                conn = VMDatabase.getObject(taskId);
                ResultSet rs = conn.query("select messageid from " +
                    "vm_usermsg where mailboxid='" + quoteSql(mailboxId) + "';");
                while (rs != null && rs.next()) {
                    allMsgList.add(rs.getString("messageid"));
                }
            } catch (Exception e) {
                throw new VMException("Unable to get complete message list", e);
            } finally {
                if (conn != null) {
                    VMDatabase.freeObject(conn);
                }
            }
        }
    }

    /**
     * Update the "lastaccessed" timestamp in a mailbox
     * @param  mbxId     the mailbox ID to update
     */
    private void setLastAccessed(String mbxId) {

        // Get the current time
        long curtime = System.currentTimeMillis();

        VMDatabase conn = null;
        try {
            // Update lastaccessed in the vm_mailbox table entry
            conn = VMDatabase.getObject();
            conn.execute("update vm_mailbox set lastaccessed=" +
            curtime + " where mailboxid='" + quoteSql(mbxId) + "';");
            conn.commit();
            // The cached time changes only after the commit. A failed update is rolled back and
            // swallowed, so a login is never refused over it.
            cachedMbx.setLastAccessedTime(curtime);
        } catch (VMException e) {
            if (conn != null) {
                conn.rollback();
            }
        } finally {
            if (conn != null) {
                VMDatabase.freeObject(conn);
            }
        }
    }

    /**
     * Logout from a mailbox.
     * @exception VMException thrown for DB errors
     */
    public void logout() throws VMException {
        // Only a login made with a user can be logged out this way; anonymous mailboxes have no
        // user.
        if (user == null) {
            throw new VMException("User not logged in to mailbox");
        }
        if (atraceLog.if_trace(tRef, T_LOGOUT)) {
            atraceLog.clog_str(tRef, user.getUserDN(), M_LOGOUT, taskId);
        }
        Debug.reportErr("mailbox", "logout", 4, user.getUserDN());
        Debug.log(this, 3, "logout sessionId: " + sessionId +
        ", taskId: " + taskId);
        // A failure to erase deleted messages is ignored, so release always runs and the login is
        // always dropped.
        try {
            // Erase the messages marked for deletion before releasing.
            eraseDeletedMessages();
        } catch (Exception e) {
            // Continue and log the user out.
        }
        release();
    }

    /**
     * Force the logout of every logged in mailbox of a session.
     * @param sessionId session id of the mailboxes to log out
     * @return the GUI session object of the last mailbox logged out, or null
     */
    public static Object logout(long sessionId) {
        int fnd= 0;
        Object httpSessionObj = null;

        synchronized (loggedInMbxs) {
            Mailbox local_mbx = null;
            for (Enumeration e = loggedInMbxs.elements();
            e.hasMoreElements();) {
                local_mbx = (Mailbox)e.nextElement();
                // Every mailbox of the session is released. If several match, the GUI object of
                // the last one found is returned.
                if (local_mbx.getSessionId() == sessionId) {
                    httpSessionObj = local_mbx.getHttpSessionObj();
                    local_mbx.release();
                    fnd++;
                }
            }
        }
        if (fnd != 0) {
            Debug.log("com.cisco.aesop.voicemail.Mailbox",
            4, "Forced logout of session " + sessionId);
        } else {
            Debug.log("com.cisco.aesop.voicemail.Mailbox",
            4,
            "No session " + sessionId + " to logout");
        }
        return httpSessionObj;
    }

    /**
     * Set the GUI session object to this mailbox,
     * Used to block multiple GUI logins.
     * @param obj session object created by GUI
     */
    public void setHttpSessionObj(Object obj) {
        httpSessionObj = obj;
    }

    /**
     * Get the GUI session object. Used for accessing
     * a blocked GUI session.
     * @return object obtained from GUI for this session
     */
    public Object getHttpSessionObj() {
        return httpSessionObj;
    }

    /**
     * Is the mailbox logged into?
     * @param mbxId id  of mailbox
     */
    protected static boolean isBusy(String mbxId) {
        // Only type 1 and 2 logins are recorded, so other login types never make a mailbox busy.
        return loggedInMbxs.containsKey(mbxId);
    }

    /**
     * Force logout.  This is used to force a logout when the thread is the
     * GUI rather than the Mailbox session doing the logout.
     * @param mbxId id of mailbox.
     */
    public static Object unlock(String mbxId) {
        Object httpSessionObj= null;

        synchronized (loggedInMbxs) {
            Mailbox local_mbx= (Mailbox)loggedInMbxs.get(mbxId);
            if (local_mbx != null) {
                // The other sessions on the same thread must be removed.
                SessionResourceTracker.terminate(
                    Long.toString(local_mbx.getSessionId()),
                    3);
                // The listeners are told before the mailbox is released, while its entry is still
                // held under the loggedInMbxs lock.
                informLogoutListners(mbxId);
                httpSessionObj = local_mbx.getHttpSessionObj();
                local_mbx.release();
            }
        }
        return httpSessionObj;
    }

    /**
     * Get the ID of the mailbox.
     * @return mailbox id
     */
    public String getMailboxId() {
        return mailboxId;
    }

    /**
     * Get the description of the mailbox.
     * @return mailbox description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get DN of owner of mailbox (primary mailbox user).
     * @return the DN of the mailbox holder
     */
    public String getMailboxOwner() {
        return mailboxOwner;
    }

    /**
     * Get Phone Number of this mailbox.
     * @return the phone number of the mailbox owner
     */
    public String getMailboxAddress() {
        return(ldap.getPhoneNumber(mailboxOwner));
    }

    /**
     * Get the type of this mailbox.
     * @return mailbox type
     */
    public int getType() {
        return mailboxType;
    }

    /**
     * Set the description for this mailbox
     * @param description the description to associate with this mailbox
     */
    public void setDescription(String description) throws VMException {
        // Need to convert any ' into '' to make the SQL statement valid
        String newDescription = "";
        int cntr = 0;
        int end = 0;

        // Each quote is written doubled and the scan resumes after it. For example, "it's" becomes
        // "it''s".
        while ((cntr=description.indexOf("'", end)) != -1) {
            newDescription += description.substring(end, cntr);
            newDescription += "''";
            cntr++;
            end = cntr;
        }

        // Text after the last quote, or the whole string when there is none, is appended here.
        if (end < description.length()) {
            newDescription += description.substring(end);
        }

        VMDatabase conn = VMDatabase.getObject(taskId);
        try {
            // Update the database...
            conn.execute("update vm_mailbox set description='" +
                newDescription +
                "' where mailboxid='" +
                quoteSql(mailboxId) + "';");
            conn.commit();
            // The field keeps the unescaped text and changes only after a successful commit.
            this.description = description;
        } catch (VMException e) {
            throw e;
        } finally {
            VMDatabase.freeObject(conn);
        }
    }

    /** Are messages enabled for this mailbox. */
    public boolean isEnabled() {
        // This reports areMessagesEnabled, not the enabled field read from the database.
        return areMessagesEnabled();
    }

    /** Should the tutorial be played */
    public boolean playTutorial() {
        return playTutorial;
    }

    /** Reset the tutorial flag */
    public void resetTutorial() throws VMException {
        // Turning the tutorial off is stored through setTutorial.
        setTutorial(false);
    }

	private class DeleteMsgsThread extends Thread
	{
		private LinkedList	pending	= null;

		protected DeleteMsgsThread(LinkedList pending)
		{
			this.pending = pending;
		}

		public void run()
		{
			VMDatabase db = null;
			try
			{
				db = VMDatabase.getObject();

				while (pending.size() > 0)
				{
					String msgId = (String) pending.removeFirst();
					Message.delete(db, msgId);
					db.commit();
				}
			}
			catch (VMException e)
			{
				return;
			}
			finally
			{
				if (db != null)
				{
					VMDatabase.freeObject(db);
				}
			}
		}
	}
		

	//----------------------------------------------------------------------------
	// setTutorial()
	// Enables / disables do tutorial flag
	//----------------------------------------------------------------------------
	public void setTutorial(boolean flag) throws VMException
	{
		if (cachedMbx == this)
		{
			VMDatabase db = VMDatabase.getObject(taskId);
			try
			{
				String query = "update vm_mailbox set tutorial=" + (flag ? "true" : "false") + " where mailboxid='" + mailboxId + "';";
				db.execute(query);
				db.commit();
				playTutorial = flag;
			}
			catch (VMException e)
			{
				// Rollback synchronized database operation. Always rollback, if update succeeds
				// commit will have no effect.
				db.rollback(); 
				throw e;
				
			}
			finally
			{
				VMDatabase.freeObject(db);
			}
		}
		else
		{
			playTutorial = flag;
			cachedMbx.setTutorial(flag);
		}
	}

	//----------------------------------------------------------------------------
	// isOrphaned()
	// Returns true if the mailbox is orphaned
	//----------------------------------------------------------------------------
	protected boolean isOrphaned()
	{
		return orphanedTime != 0;
	}

	//----------------------------------------------------------------------------
	// getOrphanedTime()
	// Returns the time the user was orphaned, zero means not orphaned
	//----------------------------------------------------------------------------
	protected long getOrphanedTime()
	{
		return orphanedTime;
	}

	//----------------------------------------------------------------------------
	// setOrphanedTime()
	// Sets the orphaned time to newOrphanedTime, using the convention
	// that orphanedTime = 0 means not orphaned.
	//----------------------------------------------------------------------------
	protected void setOrphanedTime(long newOrphanedTime) throws VMException
	{
		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			String query = "update vm_mailbox set orphanedtime=" + newOrphanedTime + " where mailboxid='" + mailboxId + "';";
			db.execute(query);
			db.commit();
			orphanedTime = newOrphanedTime;
		}
		catch (VMException e)
		{
			// Rollback synchronized database operation. Always rollback, if update succeeds commit
			// will have no effect.
			db.rollback();
			throw e;
			
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
	}

		
	//----------------------------------------------------------------------------
	// getTaskId()
	// Returns the taskId relating to this mailbox object.
	//----------------------------------------------------------------------------
	protected long getTaskId()
	{
		return taskId;
	}
	//----------------------------------------------------------------------------
	// setTaskId()
	// Sets the taskId relating to this mailbox object.
	//----------------------------------------------------------------------------
	public void setTaskId(long taskId)
	{
		this.taskId = taskId;
	}
	//----------------------------------------------------------------------------
	// getSessionId()
	// Returns the sessionId associated with this mailbox object.
	//----------------------------------------------------------------------------
	protected long getSessionId()
	{
		return sessionId;
	}
	//----------------------------------------------------------------------------
	// setSessionId()
	// Sets the sessionId associated with this mailbox.
	//----------------------------------------------------------------------------
	public void setSessionId(long sessionId)
	{
		this.sessionId = sessionId;
	}
	
	public MessageCounts getMessageCounts()
	{
			return counts;
	}


	/**
	 * Force a refresh of the broadcast message count.
	 *
	 * @return true if count has changed.
	 */
	 
	protected boolean refreshBroadcastCount()
	{
		return counts.refreshBroadcastCount(this);
	}
	
	/**
	 * Return the number of broadcast messages on the system.
	 *
	 *@return count, -1 if an error occurs.
	 */
	public static int getBroadcastCount()
	{
		int count = -1;
		VMDatabase db = null;
		try
		{
			db = VMDatabase.getObject();

			String query = "select count(messageid) from vm_message where messagetype=50 and private='false';";

			ResultSet rs = db.query(query);
			if (rs != null && rs.next())
			{
				count = rs.getInt("count");
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
		return count;
	}

	/**
	 * Return the number of pending future messages on the system.
	 *
	 *@return count, 0 if an error occurs.
	 *
	 */
	public static int getTotalFutureMsgCount()
	{
		int count = 0;
		VMDatabase db = null;
		try
		{
			db = VMDatabase.getObject();

			String query = "select count(*) from vm_usermsg where state=6;";

			ResultSet rs = db.query(query);
			if (rs != null && rs.next())
			{
				count = rs.getInt("count");
			}
		}
		catch (Exception e) 
		{
			Debug.reportErr("mailbox", "getTotalFutureMsgCount", 2, "Got exception:" + e.getMessage());
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
		return count;
	}



	/**
	 * Return the number of messages in the smtp queue.
	 *
	 * @return count, 0 if none are queued.
	 */
	public static int getNetworkCount()
	{
		int count = 0;
		LinkedList list = SmtpClient.getMsgIds();
		
		if (null != list)
			count = list.size();

		return count;
	}
	
	//----------------------------------------------------------------------------
	// getFirstNewMessage()
	// Returns first new message in the current users mailbox.
	//----------------------------------------------------------------------------
	public Message getFirstNewMessage()  throws VMException
	{
		return getFirstMessage(1, 1);
	}
	
	public Message getFirstSavedMessage()  throws VMException
	{
		return getFirstMessage(2, 100);
	}
	
	public Message getFirstExpiredMessage()  throws VMException
	{
		return getFirstMessage(4, 1);
	}
		
	public Message getFirstBroadcastMessage()  throws VMException
	{
		return getFirstMessage(1, 50);
	}

	public Message getFirstDeletedMessage()  throws VMException
	{
		return getFirstMessage(3, 100);
	}

	//----------------------------------------------------------------------------
	// getFirstMessage(int, int)
	// Internal method for retrieving the first message of the state and type given.
	// Side Effects: modifies #msgList
	//----------------------------------------------------------------------------
	protected Message getFirstMessage(int state, int msgType) throws VMException
	{
		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		Message msg = null;
		String testString = "";
		String query = "";

		// use urgent flag if getting new or deleted messages, otherwise use time
		if ((state == 1) || (state == 3))
			testString = " order by urgent desc, messagetime asc";
		else if(state == 2)
			testString = " order by messagetime asc";
		else if(state == 4)
		{
			long expiryCutoff = System.currentTimeMillis() -
				(expiryTime * 24L * 60L * 60L * 1000L);
			testString = " and storetime<" + expiryCutoff + " and state != " + 6 + " order by messagetime asc";
		}

		// message type 1 searches all incoming types (50 or less), 100 searches all types below 100
		String msgTypeQuery = "";
		if(msgType == 1)
			msgTypeQuery = "<=50";
		else if(msgType == 100)
			msgTypeQuery = "<100";
		else
			msgTypeQuery = "=" + msgType;

		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			if(msgType == 50)
			{
				long time = System.currentTimeMillis();
				
				query = "select uid from vm_message " +
					"where messagetype=50 and starttime<=" + time + " and private='false' " +
					"and messageid not in (" +
					"select vm_bcst_heard.messageid from vm_message, vm_bcst_heard where vm_message.messageid=vm_bcst_heard.messageid and " +
					"vm_bcst_heard.mailboxid='" + mailboxId + "')" +
					testString + ";";
			}
			else	
				query = "select mailboxid, uid, urgent, messagetime, state from vm_usermsg, vm_message where vm_usermsg.messageid=vm_message.messageid" + 
					((state != 4) ? " and state=" + state: "") + " and mailboxid='" + mailboxId + "' and messagetype" + msgTypeQuery + testString + ";";

			ResultSet rs = db.query(query);

			// store MessageInfo for each message, pull out one message
			msgList = new LinkedList();
			try
			{
				while (rs.next())
				{
					MsgInfo msgInfo = new MsgInfo(rs.getInt("uid"));
					if(msgType == 50) msgInfo.setStatus(1);
					else msgInfo.setStatus(rs.getInt("state"));
					msgInfo.resetChangeFlags();
					msgList.add(msgInfo);

					if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
						db.dumpResults(rs);
				}
			}
			catch(SQLException e)
			{
				// Check for a bad response from the DBMS.
				VMDatabase.checkForBadResponse(e);
				throw new VMException(e);
			}
		}
		catch(VMException e)
		{
			throw new VMException("Error getting first message",e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		msg = getNextMessage();
		return msg;

	}

	//----------------------------------------------------------------------------
	// getNextMessage()
	// Returns the next message in the current user's mailbox.
	// Relies on cached values set up in getFirstMessage().
	// Use after getFirstMessage() returns first message in mailbox.
	//----------------------------------------------------------------------------
	public Message getNextMessage()  throws VMException
	{
		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		Message msg = null;
		while ((msg == null) && (msgList != null) && (msgList.size() > 0))
		{
			VMDatabase db = VMDatabase.getObject(taskId);
			try
			{
				MsgInfo msgInfo = (MsgInfo) msgList.removeFirst();
				msg = Message.getMessage(db, db.getStatement(), msgInfo.getUID());	
				if (msg != null)
				{
					msg.setStatus(msgInfo.getStatus());
					msg.setTaskId(taskId);
				}
			}
			catch (Exception e)
			{
				throw new VMException(e);
			}
			finally
			{
				VMDatabase.freeObject(db);
			}
		}
		return msg;
	}

	//----------------------------------------------------------------------------
	// getMessages()
	// Retrieves an array of message from the current users mailbox of the state type desired
	//----------------------------------------------------------------------------
	private Message[] getMessages(int msgState, int msgType) throws VMException
	{
		return getMessages(msgState, msgType, "");
	}

	private Message[] getMessages(int msgState, int msgType, String orderBy) throws VMException
	{
		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		VMDatabase	db = VMDatabase.getObject(taskId);
		Message[]	msgArray = null;

		// type 100 searches all types below 100, type 1 all incoming types (50 or less)
		String msgTypeQuery = "";
		if(msgType == 100)
			msgTypeQuery = "<100";
		else if(msgType == 1)
			msgTypeQuery = "<=50";
		else
			msgTypeQuery = "=" + msgType;

		try
		{
			// get all message ids from database
			// only return 150 at a time
			String query = "";
			ResultSet rs = null;
			
			if(msgType != 50)
				query = "select mailboxid, vm_usermsg.messageid, state, messagetype, urgent, storetime from vm_usermsg, vm_message where vm_usermsg.messageid=vm_message.messageid" + 
					((msgState != 100) ? " and state=" + msgState: "") + " and mailboxid='" + mailboxId + "' and messagetype" + msgTypeQuery + orderBy + " limit 150;";
				
			else 
			{
				long time = System.currentTimeMillis();
				
				query = "select messageid from vm_message " +
					"where messagetype=50 and starttime<=" + time + " and endtime>=" + time + " and private='false' " +
					"and messageid not in (" +
					"select vm_bcst_heard.messageid from vm_message, vm_bcst_heard where vm_message.messageid=vm_bcst_heard.messageid and " +
					"vm_bcst_heard.mailboxid='" + mailboxId + "')" +
					 orderBy + ";";
			}
			rs = db.query(query);
			
			// store message ids in a Vector
			Vector msgVector = new Vector();
			try
			{
				while (rs.next())
				{
					msgVector.add(rs.getString("messageid"));
					if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
						db.dumpResults(rs);
				}

				if (msgVector.size() != 0)
				{
					// convert the vector into an array of message objects
					for (int i = 0; i < msgVector.size(); i++)
					{
						Message msg = Message.getMessage(db, db.getStatement(), (String) msgVector.elementAt(i));
						if(msg == null)
							msgVector.removeElementAt(i--);
						else
						{

							if (msgState != 100)
								msg.setStatus(msgState);

							msg.setTaskId(taskId);
							msgVector.setElementAt(msg, i);
						}
					}

					if (msgVector.size() != 0) 
					{
						msgArray = new Message[msgVector.size()];
						msgVector.copyInto(msgArray);
					}
				}
			}
			catch(SQLException e)
			{
				// Check for a bad response from the DBMS.
				VMDatabase.checkForBadResponse(e);
				throw new VMException("Message read error", e);
			}			
		}
		catch (Exception e)
		{
			throw new VMException(e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		return msgArray;
	}

	//----------------------------------------------------------------------------
	// getNewMessages()
	// Retrieves an array of new message from the current users mailbox	
	//----------------------------------------------------------------------------
	public Message[] getNewMessages()  throws VMException
	{
		Message[] msgs = null;

		synchronized(newMessages)
		{
			String preState = newMessages;
			newMessages = "unknown";
			try
			{
				msgs = getMessages(1, 1, " order by urgent desc, messagetime asc");

				if (msgs != null && msgs.length > 0)
					newMessages = "true";
			}
			catch (VMException e)
			{
				newMessages = preState;
				throw e;
			}
		}
		return msgs;
	}	

	//----------------------------------------------------------------------------
	// getNewUrgentMessages()
	// Retrieves an array of new urgent messages from the current users mailbox
	// sorted by time.
	//----------------------------------------------------------------------------
	public Message[] getNewUrgentMessages()  throws VMException
	{
		return getMessages(1, 1, " and urgent=true order by messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getNewNonUrgentMessages()
	// Retrieves an array of new non-urgent messages from the current users mailbox
	// sorted by time.
	//----------------------------------------------------------------------------
	public Message[] getNewNonUrgentMessages()  throws VMException
	{
		return getMessages(1, 1, " and urgent=false order by messagetime asc");
	}
	//----------------------------------------------------------------------------
	// getSavedMessages()
	// Retrieves an array of Saved message from the current users mailbox and sorts them
	// by urgency.
	//----------------------------------------------------------------------------
	public Message[] getSavedMessages()  throws VMException
	{		
		return getMessages(2, 1, " order by urgent desc, messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getVVEMessages()
	// Gets new vve messages of this mailbox
	//----------------------------------------------------------------------------
	public Message[] getVVEMessages()  throws VMException
	{		
		return Message.getMessagesByState(mailboxId, 1, " order by urgent desc, messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getMessagesByUIDs(int [][] uids) 
	// Loads the requested uids into a set of messages.	
	// 
	// If the state of the message is passed in those messages will be loaded into
	// that state.
	// 
	//----------------------------------------------------------------------------
	public Message[] getMessagesByUIDs(int [][] uids)  throws VMException
	{
		return Message.getMessagesByUIDs(mailboxId, 0, uids);
	}
	public Message[] getMessagesByUIDs(int [][] uids, int state)  throws VMException
	{
		return Message.getMessagesByUIDs(mailboxId, state, uids);
	}
	//----------------------------------------------------------------------------
	// search(int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int comparison)
	// Searches this mailbox for messages.
	//----------------------------------------------------------------------------
	public String[] search(int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int comparison)  throws VMException
	{		
		return Message.search(mailboxId, 0, uids, exc, inc, to, sent, comparison);
	}

	//----------------------------------------------------------------------------
	// search(int state, int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int comparison)
	// Searches this mailbox for messages in the given state.
	//----------------------------------------------------------------------------
	public String[] search(int state, int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int comparison)  throws VMException
	{		
		return Message.search(mailboxId, state, uids, exc, inc, to, sent, comparison);
	}

	//----------------------------------------------------------------------------
	// getExpiredMessages()
	// Returns a message array of expired messages in current users mailbox
	//----------------------------------------------------------------------------
	public Message[] getExpiredMessages()  throws VMException
	{
		Debug.log("Mailbox", 3, "getExpiredMessages");
		long expiryCutoff = System.currentTimeMillis() -
			(expiryTime * 24L * 60L * 60L * 1000L);

		String testString = " and storetime<" + expiryCutoff + " order by messagetime asc";
		return Message.getMessagesByState(mailboxId, 1, testString);
	}

	//----------------------------------------------------------------------------
	// getDeletedMessages()
	// Retrieves an array of Deleted message from the current users mailbox and sorts them
	// by urgency.
	//----------------------------------------------------------------------------
	public Message[] getDeletedMessages() throws VMException
	{		
		return getMessages(3, 100, " order by urgent desc, messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getBroadcastMessages()
	// Retrieves an array of broadcast messages from the current users mailbox and sorts them
	// by urgency.
	//----------------------------------------------------------------------------
	public Message[] getBroadcastMessages() throws VMException
	{		
		return getMessages(1, 50, " order by urgent desc, messagetime asc");
	}
	
	//----------------------------------------------------------------------------
	// getExpiryTime()
	// Returns the history time (time in days that a message is kept in db)
	//----------------------------------------------------------------------------
	public int getExpiryTime()
	{
		return expiryTime;
	}

	//----------------------------------------------------------------------------
	// setExpiryTime()
	// Updates the expiry time for both user and non-user mailbox objects
	//----------------------------------------------------------------------------
	public void setExpiryTime(int history) throws VMException
	{
		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			String query = "update vm_mailbox set messageexpirytime='" + history + "' where mailboxid='" + mailboxId + "';";
			db.execute(query);
			db.commit();

			counts.modifyExpiryTime( history - expiryTime);

			expiryTime = history;
		}
		catch (VMException e)
		{
			// Rollback synchronized database operation. Always rollback, if update succeeds
			// commit will have no effect.
			db.rollback();
			throw new VMException("Error setting langauge id", e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
	}

	// LastAccess time
	public long getLastAccessedTime()
	{
		return lastAccessedTime;
	}

	protected void setLastAccessedTime(long newLastAccessedTime)
	{
		lastAccessedTime = newLastAccessedTime;
	}

	public String getLastAccessedTimeString()
	{
		if (lastAccessedTime == 0)
			return "Unknown";

		Calendar	cal = VMSysdbTimeZone.getCalendarInstance();

		cal.setTime(new Date(lastAccessedTime));

		Date date = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy HH:mm:ss zzz");
		formatter.setTimeZone(VMSysdbTimeZone.getTimeZone());
		String output = formatter.format(date, new StringBuffer(20), new FieldPosition(0)).toString().trim();

		return output;
	}
	
	//----------------------------------------------------------------------------
	// areMessagesEnabled()
	// Returns true if messages are enabled, false otherwise
	//----------------------------------------------------------------------------
	public boolean areMessagesEnabled()
	{
		return enabled;
	}

	public static boolean areMessagesEnabledForOwner(String owner) throws VMException
	{
		boolean enabled = true;

		VMDatabase db = null;
		try
		{
			db = VMDatabase.getObject();
			// quotes are doubled so the owner stays inside the SQL string literal
			String query = "SELECT enabled FROM vm_mailbox, vm_mbxusers " +
						   "WHERE vm_mbxusers.mailboxid = vm_mailbox.mailboxid AND " +
								 "split_part(vm_mbxusers.userdn, '/', 5) = '" + (owner == null ? null : owner.replace("'", "''")) + "';";
			ResultSet rs = db.query(query);
			if (rs != null && rs.first())
				enabled = rs.getBoolean("enabled");
		}
		catch (Exception ex)
		{
			throw new VMException(ex);
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}

		return enabled;
	}

	//----------------------------------------------------------------------------
	// enableMessages()
	// Enables messages for the current user's mailbox
	//----------------------------------------------------------------------------
	public void enableMessages() throws VMException
	{
		setEnableMessages(true);
	}

	//----------------------------------------------------------------------------
	// disableMessages()
	// Disables messages for the current user's mailbox
	//----------------------------------------------------------------------------
	public void disableMessages() throws VMException
	{
		setEnableMessages(false);
	}

	protected void setEnableMessages(boolean flag) throws VMException
	{
		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			String query = "update vm_mailbox set enabled=" + flag + " where mailboxid='" + mailboxId + "';";
			db.execute(query);
			db.commit();

			enabled = flag;
			if (atraceLog.if_trace(tRef, T_MBXMGT))
				atraceLog.log_str(tRef, "Mailbox " + mailboxId + (flag ? " enabled" : " disabled"), 0);
			// Send report error
			if (mailboxOwner != null)
				Debug.reportErr("mailbox", "management", (flag ? 4 : 2), "Mailbox owned by " + mailboxOwner + (flag ? " enabled" : " disabled"));
			else
				Debug.reportErr("mailbox", "management", (flag ? 4 : 2), "Mailbox " + mailboxId + (flag ? " enabled" : " disabled"));
		}
		catch (VMException e)
		{
			db.rollback(); // Always rollback. Commit will have no effect if update succeeded
			throw new VMException("Error setting enable flag", e);
		}
		finally
		{
			VMDatabase.freeObject(db);
			if (!flag)
				setNotification(MAILBOX_DISABLED);
		}
	}

	//----------------------------------------------------------------------------
	// getCurrentGreetingType()
	// Returns the type of the current mailbox greeting
	//----------------------------------------------------------------------------
	public int getCurrentGreetingType() throws VMException
	{
		return getCurrentGreeting().getType();
	}
	
	//----------------------------------------------------------------------------
	// setNewMessages()
	// Marks that the mailbox has new messages
	//----------------------------------------------------------------------------
	protected void setNewMessages() throws VMException
	{
		if (user == null)
			throw new VMException("Not valid method for non-users mailbox");
		synchronized(newMessages)
		{
			newMessages = "true";
		}
	}

	//----------------------------------------------------------------------------
	// updateMsgTime()
	//		Update cached message time in database.
	//----------------------------------------------------------------------------
	protected int updateMsgTime(VMDatabase db, int timeOffset) throws VMException
	{
		if (cachedMbx != this)
		{
			totalMsgTime = cachedMbx.updateMsgTime(db, timeOffset);
			return totalMsgTime;
		}

		if (atraceLog.if_trace(tRef, T_MTIME))
		{
			atraceLog.log_str(tRef, "updateMsgTime: " + mailboxId + " " + timeOffset, 0);
		}
		
		try
		{			
			String query = "select totalmessagetime from vm_mailbox " +
				"where mailboxid='" + mailboxId + "' for update;";
			ResultSet rs = db.query(query);
			if (rs.next())
			{
				totalMsgTime = rs.getInt("totalmessagetime");
				if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
					db.dumpResults(rs);
				totalMsgTime += timeOffset;
				query = "update vm_mailbox set " +
					"totalmessagetime=" + totalMsgTime + " where mailboxid='" + mailboxId + "';";
				db.execute(query);
			}
		}
		catch(Exception e)
		{
			throw new VMException("Error updating mailbox message time", e);
		}
		
		if (atraceLog.if_trace(tRef, T_MTIME))
		{
			atraceLog.clog_str(tRef, mailboxId, totalMsgTime, taskId);
		}

		return totalMsgTime;
	}

	//----------------------------------------------------------------------------
	// eraseDeletedMessages()
	//		Erase all Deleted messages. 
	//----------------------------------------------------------------------------
	public void eraseDeletedMessages() throws VMException
	{
		VMDatabase db = null;
		try 
		{
			int timeOffset = 0;
			LinkedList msgs = new LinkedList();
			LinkedList msgInfo = new LinkedList();
			Message msg = null;

			db = VMDatabase.getObject();
			Statement stmt = db.createStatement();
			synchronized (mbxLock)
			{
				String query = "select vm_message.messageid, vm_message.uid, recent, state from vm_message, vm_usermsg where (state=3 or folder=2) and mailboxid='" + mailboxId + "' and vm_message.messageid=vm_usermsg.messageid;";

				ResultSet rs = db.query(query);
				while ((rs != null) && rs.next())
				{
					String messageid = rs.getString("messageid");
					int uid = rs.getInt("uid");
					if (rs.getBoolean("recent"))
						counts.adjust(MessageCounts.RECENT, -1);
					msgs.add(messageid);
					msg = Message.getMessage(db, stmt, messageid);

					// Keep track of message states as they are deleted.
					int msgState = rs.getInt("state");
					counts.adjust(msg, msgState, 200);
					
					// Keep track of expunged messages.
					MsgInfo mi = new MsgInfo(uid);
					mi.setExpunged(true);
					msgInfo.add(mi);
					// Accumulate mailbox message time.
					timeOffset += msg.getLengthMillisec();
				}

				if (msgs.size() > 0) 
				{
					query = "delete from vm_usermsg where (state=3 or folder=2) and mailboxid='" + mailboxId + "';";
					db.execute(query);
					updateMsgTime(db, -timeOffset);
					db.commit();

					counts.set(9, 0);

					// Delete messages and subfiles.
					if (msgs.size() > 10)
					{
						new DeleteMsgsThread(msgs).start();
					}
					else
					{
						while(msgs.size() > 0)
						{
							Message.delete(db, (String) msgs.removeFirst());
							db.commit();
						}
					}
					
					cachedMbx.setNotification(msgInfo);
				}
			}
		}
		catch (VMException e)
		{
			if (db != null) 
				db.rollback();
			throw new VMException(e);
		}
		catch (SQLException e)
		{
			if (db != null) 
				db.rollback();
			throw new VMException(e);
		}
		finally 
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
	}

  /*
   * Deletes the given message from this mailbox. If mandatory message expiry
   * is on and the message has expired, it is removed physically. Otherwise a
   * message already in the deleted state is removed and any other stored
   * message is moved to the deleted state.
   */
  public void deleteMessage (Message message) throws VMException {
    int msgType = message.getType();

    if (user == null){
      throw new VMException("Operation not valid from non-users mailbox");
    }
    int oldStatus = 0;
    int msgLengthMilliSec = message.getLengthMillisec();
    String msgId = message.getMsgId();
    int newStatus = 0;

  if(atraceLog.if_trace(tRef,T_DELETE))
    atraceLog.clog_str(tRef,mailboxId+","+msgId,M_DELETE,taskId);

    VMDatabase vdb = VMDatabase.getObject(taskId);
    ResultSet result = null;

    try {
      vdb.setAutoCommit(false);
      // Lock this mailbox's entry for the message and read its state.
      result = vdb.query("select state, storetime from vm_usermsg" +
        " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "' for update;");
      if ( result != null && result.next() ) {
        oldStatus = result.getInt("state");
      }

      if ( MailboxManager.mandatoryMsgExpiry() && oldStatus != 0 && oldStatus != 6 ) {
        long expiryThreshold =
          System.currentTimeMillis() - ( (long) expiryTime * 24 * 60 * 60 * 1000 );
        if ( result.getLong("storetime") < expiryThreshold ) {
          vdb.execute("delete from vm_usermsg where messageid='" + msgId +
            "' and mailboxid='" + mailboxId + "';");
          Message.delete(vdb, msgId);
          newStatus = 200;
        }
      }

      if ( oldStatus != 0 && newStatus != 200 ) {
        int usecount = Message.getUseCountForMessage(vdb, msgId);
        boolean update_state = true;

        // A shared type 52 message keeps this mailbox's entry while it is still in use.
        if ( msgType == 52 && usecount > 1 ) {
          update_state = false;
        }
        if ( oldStatus == 3 ) {
          Message.delete(vdb, msgId);
          if ( update_state ) {
            vdb.execute("delete from vm_usermsg where messageid='" + msgId +
              "' and mailboxid='" + mailboxId + "';");
            newStatus = 200;
          }
        } else {
          vdb.execute("update vm_usermsg set state=3" +
            " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "';");
          newStatus = 3;
        }
      }

      int iMsgUID = message.getMsgUID();
      Debug.log(this, 3,
        "deleteMessage: msgType=" + Message.getTypeAsString(msgType) +
        ", old state=" + oldStatus + ", new state=" + newStatus);

      if (newStatus == 200) { //message has been expired
        // Increase mailbox availability
        updateMsgTime(vdb, -msgLengthMilliSec);
      } else if (newStatus == 0 && message.getType() == 50 ) {
        try {
          // Record that this mailbox has heard the broadcast.
          result = vdb.query("select messageid from vm_message where " +
            "messagetype=50 and messageid='"  +
            message.getMsgId() + "';");
          if ( result != null && result.next() ) {
            vdb.execute("insert into vm_bcst_heard values('" +
              message.getMsgId() + "','" + mailboxId + "');");
          }
        } catch (Exception e) {
        } //catch
        //message heard; refresh broadcast msg memory
        vdb.commit();
        refreshBroadcastCount();
      }
      if (!(message.getFutureMsg())) {  // if required to notify the clients
        if (newStatus == 200) {
          cachedMbx.deleteMsgFromList(message.getMsgId());
          MsgInfo msgInfo = new MsgInfo(iMsgUID);
          msgInfo.setExpunged(true);
          cachedMbx.setNotification(msgInfo);
        } else if ( newStatus == 3 ) {
          MsgInfo msgInfo = new MsgInfo(iMsgUID);
          msgInfo.setStatus(3);
          cachedMbx.setNotification(msgInfo);
        }
        if ( newStatus == 3 ||
            ( MailboxManager.mandatoryMsgExpiry() && newStatus == 200) ) {
          if (msgType != 52 ) {
            counts.adjust(message, oldStatus, newStatus);
            setMessageWaiting(message, 3);
          }
          incrementMessagesDeleted();
        }
      } // if required to notify the clients
            vdb.commit();
    } catch (Exception e) {
      vdb.rollback();
      throw new VMException("Message delete error", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  /*
   * Convenience method for changing message state.  Assumes that transaction for the given database
   * is already started.
   */
  private void setMessageState(VMDatabase vdb, String msgId, int newState ) throws VMException {

  if(atraceLog.if_trace(tRef,T_SAVE)){
    atraceLog.clog_str(tRef,mailboxId+","+msgId+","+newState,M_SAVE,taskId);
  }

    int iMsgUID = 0;
    try {
      // Only set the storetime to 'now' if we are not running in
      // "mandatory message expiry" mode.
      String timeString =
        MailboxManager.mandatoryMsgExpiry() ? "" : ", storetime=" + System.currentTimeMillis();
      vdb.execute("update vm_usermsg set state=" + newState + timeString +
        " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "';");
      vdb.commit();

      ResultSet result = vdb.query("select uid from vm_message where messageid='" + msgId + "';");
      if ( result != null && result.next() )
        iMsgUID = result.getInt("uid");

      MsgInfo msgInfo = new MsgInfo(iMsgUID);
      msgInfo.setStatus(newState);
      cachedMbx.setNotification(msgInfo);

    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Message State change error", e);
    } catch (SQLException e) {
      vdb.rollback();
      throw new VMException("Message State change error", e);
    }
  }

  /*
   * Convenience method for changing message time. Used for resaving an
   * expired message.
   */
  private void setMessageTime (String msgId, long newTime) throws VMException {
    VMDatabase vdb = VMDatabase.getObject(taskId);
    try {
      vdb.execute("update vm_usermsg set storetime=" + newTime +
        " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "';");
      vdb.commit();
    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Message Time change error", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  private void saveSpecialMessage(VMDatabase vdb, Message message)
    throws VMException {
    int freeSpace = getFreeSpace();
    if (freeSpace <=0 || message.getLength() > freeSpace) {
      Debug.log(this, 3,
        "saveSpecialMessage: No space to save message");
      throw new VMException("No space to save message");
    } //if
    try {
      //increment usecount to these message and
      //add an entry in vm_bcst_heard table
      if (message.getType() == 50) {
        String msgId = message.getMsgId();
        ResultSet result = vdb.query("select usecount from vm_message" +
          " where messageid='" + msgId + "' for update;");
        if ( result != null ) {
          if ( result.next() ) {
            int usecount = result.getInt("usecount");
            usecount++;
            vdb.execute("update vm_message set usecount="+ usecount +
              " where messageid='" + msgId + "';");
            vdb.execute("insert into vm_bcst_heard values('" +
              msgId + "','" + mailboxId + "');");
            vdb.execute("insert into vm_usermsg values('" +
              mailboxId + "','" + msgId + "'," + 2 + "," +
              System.currentTimeMillis() +");");
          } //if
        } // endif not null result
      } //if

      updateMsgTime(vdb, message.getLengthMillisec());

      counts.adjust(message, message.getStatus(), 2);
      vdb.commit();
      MsgInfo msgInfo = new MsgInfo(message.getMsgUID());
      msgInfo.setStatus(2);
      cachedMbx.setNotification(msgInfo);
    } catch (Exception e) {
      vdb.rollback();
      throw new VMException("Unable to save message", e);
    }
  }

  public void saveMessage(Message message) throws VMException {
    VMDatabase vdb = VMDatabase.getObject(taskId);
    try {
      vdb.setAutoCommit(false);

      ResultSet result = vdb.query("select state from vm_usermsg where messageid='" +
        message.getMsgId() + "' and mailboxid='" + mailboxId + "' for update;");
      int oldState = 0;
      if (result != null && result.next())
        oldState = result.getInt("state");

      // A broadcast message without an entry for this mailbox is treated as state 1.
      if(message.getType() == 50 && oldState == 0){
        oldState = 1;
        message.setStatus(1);
      }

      if(oldState != 1 && oldState != 3){
        return;
      }

      //Cannot save Delayed Delivery Receipt
      if(message.getType() == 4 ||
         message.getType() == 6 )
        throw new VMException("Can not save \"Delayed Delivery Receipt\"");

      newMessages = "unknown";
      int msgType = message.getType();
      Debug.log(this, 3, "saveMessage: type: "+
        msgType + ", status: " + oldState);

      if (msgType == 50 && oldState == 1) {
        saveSpecialMessage(vdb, message);
        //refresh broadcast msg memory
        refreshBroadcastCount();

      } else {

        setMessageState(vdb, message.getMsgId(), 2);

        counts.adjust(message, oldState, 2);
        vdb.commit();
      }
      setMessageWaiting(message, 2);

    } catch (SQLException e) {
      VMDatabase.checkForBadResponse(e);
      throw new VMException("Error getting Greeting", e);
    } catch (Exception e) {
      throw new VMException(e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void saveMessageAsNew(Message message) throws VMException {
    int type = message.getType();

    if (type == 50) {
      throw new VMException("Can not save Broadcast message as new");
    }

    if (type == 4 || type == 6) {
      throw new VMException("Can not save \"Delayed Delivery Receipt\" as new");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    ResultSet result = null;
    try {
      vdb.setAutoCommit(false);

      result = vdb.query("select state from vm_usermsg where messageid='" +
        message.getMsgId() + "' and mailboxid='" + mailboxId + "' for update;");
      int oldState = 0;
      if (result != null && result.next())
        oldState = result.getInt("state");

      if (oldState == 2 || oldState == 3) {
        newMessages = "true";
        setMessageState(vdb, message.getMsgId(), 1);
        counts.adjust(message, oldState, 1);
        vdb.commit();
        setMessageWaiting(message, 1);
      }
    } catch (SQLException e) {
      VMDatabase.checkForBadResponse(e);
      throw new VMException("Error getting Greeting", e);
    } catch (Exception e) {
      throw new VMException(e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void saveExpiredMessage(Message message) throws VMException {
    if(user == null){
      throw new VMException("User cannot resave expired messages");
    }
  if(atraceLog.if_trace(tRef,T_SAVE))
    atraceLog.clog_str(tRef,mailboxId+","+message.getMsgId(),M_RESAVE,taskId);

    setMessageTime(message.getMsgId(), System.currentTimeMillis());
  }

  public Greeting getGreeting(int greetingType) throws VMException {
    Greeting greeting;
    ResultSet rs = null;
    VMDatabase vdb = VMDatabase.getObject(taskId);

    try {
        rs = vdb.query("select greetingid,greetingtype,messagelength,messagesize," +
            "greetingoid, enabledtilltime, recordingtype from vm_greeting where " +
            "greetingtype=" + greetingType + " and mailboxid='" + mailboxId + "';");
      if (rs != null && rs.next()) {
        greeting = new Greeting(  rs.getString("greetingid"),
                    rs.getInt("greetingtype"),
                    rs.getInt("messagelength"),
                    rs.getInt("messagesize"),
                    rs.getInt("greetingoid"),
                      rs.getLong("enabledtilltime"),
                      rs.getInt("recordingtype"),
                    taskId, mailboxId, true);
        greeting.dumpResults();

        if(atraceLog.if_trace(VMDatabase.tRef,VMDatabase.T_RESULTS))
          vdb.dumpResults(rs);

      } else {
        greeting = createDefaultGreeting(greetingType);
      }
    } catch (SQLException e) {
      VMDatabase.checkForBadResponse(e);
      throw new VMException("Error getting Greeting", e);
    } catch (Exception e) {
      throw new VMException(e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
    return greeting;
  }

  public void saveGreeting(byte[] messageText) throws VMException {
    saveGreeting(messageText, 10);
  }

  public void saveGreeting(byte[] messageText, int greetingType) throws VMException {

    if( greetingType < 10 || greetingType > 22 )
      throw new VMException("Invalid greeting type");

    if (user == null) {
      throw new VMException("Operation not valid from non-users mailbox");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);

    try {
      deleteGreeting(vdb, greetingType);
      Message msg = new Message(messageText, "", greetingType);
      vdb.execute("insert into vm_greeting values('" +
        msg.getMsgId() + "'," + msg.getType() + "," +
        msg.getLengthMillisec() + "," + msg.getSize() + "," +
        msg.getMessageOID() + ",'" + mailboxId + "');");
      updateMsgTime(vdb, msg.getLengthMillisec());
      vdb.commit();

      // update totals
      synchronized(totalsObject) {
        totalGreetingTime = totalGreetingTime + msg.getLengthMillisec();
        ++totalGreetingCount;
        calculateStoragePercent();
      }

    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Error saving greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void saveGreeting(DataInputStream dataInputStream, int greetingType) throws VMException
    {
    VMDatabase vdb = VMDatabase.getObject();

    try {
      int maxGreetingLength = getMaxGreetingLength(greetingType) * 8000;
      //copy audio from the stream into the database and retrieve its OID
      int audioOid = vdb.createLargeObjectFromSocketStream(dataInputStream);
      ResultSet rs = vdb.query("select messagesize from vm_message where messageid='OID_" + audioOid + "';");
      int messageSize = 0;
      if ( rs != null && rs.next() )
        messageSize = rs.getInt("messagesize");

      if(atraceLog.if_trace(tRef, T_MBXMGT))
        atraceLog.log_str(tRef,"SaveGreeting, audioOID:"+audioOid+" grtType:"+
          greetingType+" size:"+messageSize,0);

      //reject recordings larger than the maximum greeting size
      if (messageSize > maxGreetingLength)
        throw new VMException("Mailbox full, no space left");
      else
        saveRecording(audioOid, greetingType, messageSize);

    } //try
    catch (Exception e) {
      e.printStackTrace();
      throw new VMException("Error saving greeting", e);

    } finally {
      if (vdb != null)
        VMDatabase.freeObject(vdb);
    }
  }


  void createNewGrtRow ( int audioOid, int greetingType, int messageSize ,
                         long enabledtill, int recordingtype ) throws VMException {

    if (user == null ) {
            throw new VMException("Operation not valid from non-users mailbox");
    }

    if (greetingType == 10 && enabledtill != 0)
            throw new VMException("ERROR: enable/disable of standard greeting is not allowed");

    Greeting greeting = new Greeting(audioOid, greetingType, messageSize);
    greeting.populateUniqueId();
    Debug.log(this, 3, "createNewGrtRow 5 params: mailboxid " +
              mailboxId+ " this.mailboxid: "+this.mailboxId );
    VMDatabase vdb = VMDatabase.getObject(taskId);

     try {
      vdb.execute("insert into vm_greeting values('" +
               greeting.getId() + "'," +
               greeting.getType() + "," +
               greeting.getLengthMilliSec() + "," +
               greeting.getSize() + "," +
               greeting.getOId() + ",'" +
               mailboxId + "'," + enabledtill+"," + recordingtype +");");

      updateMsgTime(vdb, greeting.getLengthMilliSec());
      vdb.execute("delete from vm_message where messageid='OID_" +
        audioOid + "';");

      vdb.commit();
      // update totals
      synchronized(totalsObject) {
        totalGreetingTime = totalGreetingTime + greeting.getLengthMilliSec();
        calculateStoragePercent();
      }

    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Error saving greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  } //createNewGrtRow


  public void saveRecording ( int audioOid, int greetingType, int messageSize ) throws VMException {
    /*
      Check to see if there is sufficient space in the mailbox
      to store the recording
    */
    boolean rowExists = true;
    boolean addGrtCount = false;

    if( greetingType < 10 || greetingType > 22 )
      throw new VMException("Invalid greeting type");

    if (user == null ) {
            throw new VMException("Operation not valid from non-users mailbox");
    }

    Greeting greeting = new Greeting(audioOid, greetingType, messageSize);
    int availableSpace = getFreeSpace();
    int audioLengthMilliSeconds = 0;

    try {
            Greeting oldGrt = getGreeting(greetingType);
            if ( oldGrt.isRowExistsInDB() ) { // is the replace operation
                        availableSpace += oldGrt.getLength();
                        if ( greeting.getLength() > availableSpace )
                                    throw new VMException("Mailbox full");
                        // is a valid replace operation and we have availableSpace
                        audioLengthMilliSeconds = oldGrt.getLengthMilliSec();
                        if (oldGrt.getOId() == 0 && audioOid != 0) {
                            synchronized (totalsObject) {
                                ++totalGreetingCount;
                                addGrtCount = true;
                            }
                        }

            } else { // not replace operation at all

                if ( greeting.getLength() > availableSpace )
                        throw new VMException("Mailbox full");
                else { // is a valid addnew operation and we have availableSpace
                    rowExists = false;
                    synchronized (totalsObject) {
                        addGrtCount = true;
                        ++totalGreetingCount;
                    }

                }
            }
    } catch (VMException e1 ) {
      e1.printStackTrace();
      throw e1;
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    int rowsAffected = 0;
    try {
      if ( rowExists == false ) // not a replace operation
                  createNewGrtRow(audioOid, greetingType, messageSize,
                                  greeting.getEnabledTillTime(), greeting.getRecordingType()) ;
      else {
        String query = "update vm_greeting set " +
            "messagelength=" + greeting.getLengthMilliSec() + "," + "messagesize=" + messageSize +
            "," + "greetingoid=" + audioOid +
            " where mailboxid='" + mailboxId + "' and greetingtype=" + greetingType + ";";
        rowsAffected = vdb.execute(query);
        if (rowsAffected == 1 ) {

          updateMsgTime(vdb, greeting.getLengthMilliSec() - audioLengthMilliSeconds);
          vdb.execute("delete from vm_message where messageid='OID_" + audioOid + "';");
          vdb.commit();

          // update totals
          synchronized (totalsObject) {
                totalGreetingTime = totalGreetingTime + greeting.getLengthMilliSec() - audioLengthMilliSeconds;
                calculateStoragePercent();
          }
        }
      }

    } catch (VMException e) {
      vdb.rollback();
      if (addGrtCount == true) {
            synchronized (totalsObject) {
                --totalGreetingCount;
            }
      }
      throw new VMException("Error saving greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  } //saveRecording


  public void deleteRecording (int greetingType ) throws VMException {
    int messageLength = 0;
    int greetingOid = 0;

    if( greetingType < 10 || greetingType > 22 ) {
      throw new VMException("Invalid greeting type");
    }

    if (user == null) {
      throw new VMException("Operation not valid from non-users mailbox");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    ResultSet rs;
    boolean countChanged = false;

    try {
      rs = vdb.query("select greetingid, messagelength,greetingoid from vm_greeting where mailboxid='" +
        mailboxId + "' " + "and greetingtype=" + greetingType + ";");
      if (rs.next()) {
        greetingOid = rs.getInt("greetingoid");
        messageLength = rs.getInt("messagelength");

        if(atraceLog.if_trace(VMDatabase.tRef,VMDatabase.T_RESULTS))
          vdb.dumpResults(rs);

        if (greetingOid != 0) {
          --totalGreetingCount;
          countChanged = true;
        }

        try {
          if (greetingOid != 0)
            vdb.deleteLargeObject(greetingOid);

        } catch (Exception e) {
          throw new Exception("Error while deleting large object");
        } //catch

       // keep the greeting row, only clear its recording
       vdb.execute("update vm_greeting set greetingoid=0, messagelength=0, messagesize=0 where mailboxid='" + mailboxId + "' " +
                    " and greetingtype=" + greetingType + ";");
        updateMsgTime(vdb, -messageLength);
        // update totals
        synchronized(totalsObject) {
          totalGreetingTime = totalGreetingTime - messageLength;
        }

      } //if

      vdb.commit();
    } catch (Exception e) {
      vdb.rollback();
      if ( countChanged == true )
        ++totalGreetingCount;

      throw new VMException("Error deleting Greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
   } //deleteRecording

  public void deleteGreeting() throws VMException {
    deleteGreeting(10);
  }

  public void deleteGreeting(int greetingType) throws VMException {

    if (user == null ) {
        throw new VMException("Operation not valid from non-users mailbox");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    try {
      deleteGreeting(vdb, greetingType);
      vdb.commit();
    } catch (VMException e) {
      vdb.rollback();
      throw e;
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void deleteGreetings() throws VMException {
    for (int greetingType =  10;
             greetingType <= 22; greetingType++)
      deleteGreeting(greetingType);
  }

  public void deleteGreetings( VMDatabase vdb) throws VMException {
    for (int greetingType =  10;
             greetingType <= 22; greetingType++)
      deleteGreeting(vdb, greetingType);
  }

	/**
	 * Delete a greeting.
	 *
	 * @param database An opened database connection
	 * @param greetingType The type of greeting to delete
	 * @exception VMException Thrown if an error occurs during the operation
	 */
	private void deleteGreeting(VMDatabase database, int greetingType) throws VMException {
		try {
			ResultSet greetings = database.query("select greetingid, messagelength,greetingoid from vm_greeting where " +
				"mailboxid='" + mailboxId + "' and " + "greetingtype=" + greetingType + ";");
			if (greetings.next()) {
				int greetingOid = greetings.getInt("greetingoid");
				int length = greetings.getInt("messagelength");
				if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
					database.dumpResults(greetings);

				if (greetingOid != 0) {
					try {
						database.deleteLargeObject(greetingOid);
					} catch (Exception deleteError) {
						throw new VMException();
					}
					database.execute(
						"delete from vm_greeting where " +
						"mailboxid='" + mailboxId + "' and " +
						"greetingtype=" + greetingType + ";");
					updateMsgTime(database, -length);
					// adjust global greeting time counter
					synchronized (totalsObject) {
						totalGreetingTime -= (long)length;
						totalGreetingCount -= 1;
					}

				}
			}
		} catch (Exception error) {
			database.rollback();
			throw new VMException("Error deleting Greeting", error);
		}
	}

	/**
	 * Password changes are not handled by the mailbox; always succeeds.
	 *
	 * @param currentPassword The current password for the mailbox
	 * @param newPassword Replacement password
	 * @return always true
	 */
	public boolean changePassword(String currentPassword, String newPassword) throws VMException {
		return true;
	}

	/**
	 * Get the quota for a mailbox
	 * @return The quota for a mailbox
	 */
	public int getMailboxSize() {
		if (this != cachedMbx && cachedMbx != null)
			return cachedMbx.getMailboxSize();
		else
			return mailboxSize;
	}

	/**
	 * Updates the quota for a mailbox.
	 *
	 * @param mailboxSize The new quota for this mailbox
	 * @exception VMException Thrown if the new mailbox size is too large
	 * given the system quota or if an error occurs
	 */
	public void setMailboxSize(int mailboxSize) throws VMException {
		VMDatabase database;
		int diff;

		synchronized (mbxLock) {
			diff = mailboxSize - this.mailboxSize;
			if (totalMailboxSize + diff > MailboxManager.MAX_MESSAGE_SPACE * 60)
				throw new VMException("Not enough message space");

			database = VMDatabase.getObject(taskId);
			try {
				database.execute(
					"update vm_mailbox set mailboxsize=" +
						new Integer(mailboxSize).toString() +
						" where mailboxId='" + mailboxId + "';");
				database.commit();
				this.mailboxSize = mailboxSize;
				totalMailboxSize += diff;
			} catch (VMException error) {
				database.rollback();
				throw new VMException("Error setting Max Mailbox Size", error);
			} finally {
				VMDatabase.freeObject(database);
			}
		}
		return;
	}

	/**
	 * Determine the number of seconds that can still be recorded, limited by the
	 * free space of this mailbox and of the system. Values below 10 are returned as 0.
	 */
	public int getMaxSystemRecordingSeconds() {

		int freeSpace = 0;

		try {
			freeSpace = getFreeSpace();
		} catch (Exception error) {
			// this shouldn't happen. we can backstop here if we'd like.
			freeSpace = 10;
		}

		/* rather than looking 
		 * at the current state of the mailbox and try to adjust for situations
		 * we're not sure of, I just want to throw the system 'hint' in here
		 * to guide. This isn't real state here, it's a filtering
		 * thing to alleviate the situations where our guesses are off.
		 */
		int sysRecordingSecs = getSystemFreeSpaceSecs();
		if (sysRecordingSecs < freeSpace) {
			freeSpace = sysRecordingSecs;
		}

		// anything less than 10 is useless.
		if (freeSpace < 10) {
			freeSpace = 0;
		}

		return (freeSpace);
	}

	/**
	 * return the maximum message size a caller may record into this mailbox,
	 * in seconds, limited by the available recording space.
	 *
	 */
	public int getMaxCallerMessageSize() {

		int maxAllowed = this.getMaxSystemRecordingSeconds();
		int maxSpaceLeft = this.getMaxMessageSize();
		int rval = maxAllowed < maxSpaceLeft ? maxAllowed : maxSpaceLeft;

		// anything less than 10 is useless.
		if (rval < 10) {
			rval = 0;
		}

		return (rval);
	}

	/**
	 * return the maximum greeting size allowed in a given system.
	 * The length of an existing greeting of the given type is credited
	 * back to the free space.
	 * The return value is the number of seconds of greeting that
	 * could be recorded successfully.
	 *
	 */
	public int getMaxGreetingLength(int type) {

		int maxSpaceLeft = 0;
		int allowedMinutes = MailboxManager.MAX_RECORDING_LENGTH;
		Greeting g;
		int length = 0;

		try {
			maxSpaceLeft = getFreeSpace();
		} catch (Exception error) {
			// this shouldn't happen. we can backstop here if we'd like.
			maxSpaceLeft = 10;
		}

		// credit the space used by the greeting that would be replaced
		try {
			g = getGreeting(type);
			if (g != null) {
				length = g.getLength();
				maxSpaceLeft += length;
			}
		} catch (VMException error) {
			// error is thrown if the greeting isn't present.
		}

		/* rather than looking 
		 * at the current state of the mailbox and try to adjust for situations
		 * we're not sure of, I just want to throw the system 'hint' in here
		 * to guide. This isn't real state here, it's a filtering
		 * thing for the greetings.
		 */
		int sysRecordingSecs = getSystemFreeSpaceSecs();
		if (sysRecordingSecs < maxSpaceLeft) {
			maxSpaceLeft = sysRecordingSecs;
		}

		// lesser of the two values is the lesser allowed value
		int rval = maxSpaceLeft < allowedMinutes ? maxSpaceLeft : allowedMinutes;

		// anything less than 10 is useless. this is done after
		// consideration of a possible existing greeting
		if (rval < 10) {
			rval = 0;
		}

		return (rval);
	}

	/**
	 * Get the maximum message size for a mailbox
	 * @return The maximum message size for a mailbox
	 */
	public int getMaxMessageSize() {
		if (messageSize == 0 && mailboxFlag != 1)
			return DEFAULT_MESSAGE_SIZE;
		else
			return messageSize;
	}

	/**
	 * Set the maximum message size a subscriber can receive or send.
	 * @param size The new maximum message size
	 * @exception VMException Thrown if an error occurs
	 */
	public void setMaxMessageSize(int size) throws VMException {
		VMDatabase database = VMDatabase.getObject(taskId);
		try {
			database.execute(
				"update vm_mailbox set messagesize=" +
					new Integer(size).toString() +
					" where mailboxId='" + mailboxId + "';");
			database.commit();
			this.messageSize = size;
		} catch (VMException error) {
			database.rollback();
			throw new VMException("Error setting Max Message Size", error);
		} finally {
			VMDatabase.freeObject(database);
		}
		return;
	}

	/**
	 * get the amount of space left in a mailbox.
	 */
	public int getFreeSpace() {
		if (this != cachedMbx && cachedMbx != null)
			return cachedMbx.getFreeSpace();
		else
			return (this.mailboxSize - (totalMsgTime / 1000 + 1));
	}

	/**
	 * Inserts a message into a mailbox and queues message notification
	 * and cascading when they apply.
	 * @param m The message to insert into a mailbox
	 * @return 0 on success, otherwise a status code explaining why the
	 * message was not inserted
	 * @exception VMException Thrown if an error occurs
	 */
	protected int insertMsg(Message m)
		throws VMException {
		if (!isEnabled()) {
			return 101;
		}

		boolean notifyMsg = true;
		boolean cascadeMsg = true;

		switch (m.getType()) {
			case 4:
			case 6:
			case 50:
				notifyMsg = false;
				break;

			default:
				if ((m.getLength()) > this.getFreeSpace()) {
					if (m.getStatus() == 7)
						return (111);
					return (100);
				}
				if (getCurrentGreetingType() == 14) {
					return 113;
				}
	
				break;
		}

		// check for msg notification
		try {
			int state = m.getStatus();
			if (state == 6 ||
					state == 7 ||
			m.getType() == 9 && !MsgNotificationConfig.getLiveRecordNotifEnabled() ||
			!MsgNotificationConfig.getMsgNotifEnabled()) {
					notifyMsg = false;
			}

		} catch (MsgNotificationConfigException e) {
			throw ( new VMException(e));
		}

		// check for cascading
		if (m.isPrivate() || !MailboxManager.isCascadingEnabled()) {
			cascadeMsg = false;
		}

		VMDatabase database = VMDatabase.getObject(taskId);
		MessageNotification msgNotif = MessageNotification.getInstance();

		try {
			insertMsg(database, m);

			if (notifyMsg)
				msgNotif.insertIntoMsgNotifQueue(database, m, mailboxOwner);
			if (notifyMsg && cascadeMsg)
				msgNotif.insertIntoCascadingQueue(database, m, mailboxOwner);
		} catch (VMException error) {
			throw error;
		} finally {
			if (database != null)
				VMDatabase.freeObject(database);
		}
		return 0;
	}

	/**
	 * Inserts a message into a mailbox using the given database connection.
	 * @param m The message to insert into a mailbox
	 * @exception VMException Thrown if message receipt is disabled on the
	 * mailbox or if the insertion fails
	 */
	private void insertMsg(VMDatabase database, Message m)
		throws VMException {
		if (!areMessagesEnabled()) {
			throw (new VMException("Message receipt disabled on mailbox " + mailboxId));
		}

		if (atraceLog.if_trace(tRef, T_RECEIVE))
			atraceLog.clog_str(tRef,
				mailboxId + "," + m.getMsgId(),
				M_RECEIVE, taskId);

		try {
			if (m.getReceiveLongTime() == 0) {
				m.setReceiveTime(new Date(System.currentTimeMillis()));
			}

			// check if the message exists
			ResultSet msgs = database.query("select count(*) from vm_usermsg where messageid='" + m.getMsgId()
				+ "' and mailboxid='" + mailboxId + "';");
			if (msgs != null && msgs.next()) {
				if (msgs.getInt("count") == 1) {
					if (m.getType() == 4 || m.getType() == 6) {
						database.execute("update vm_message set receivetime=" + m.getReceiveLongTime()
							+ " where messageid='" + m.getMsgId() + "';");
						database.commit();
						return;
					} else {
						if (m.getFutureMsg()) {
							database.execute("update vm_usermsg set state=" + m.getStatus() + ", storetime="
								+ m.getReceiveLongTime()
								+ " where messageid='" + m.getMsgId() + "'" + " and mailboxid='" + mailboxId + "';");
							database.commit();
							postInsertMsg(database, m);
							return;
						}

						if (m.getStatus() == 7) {
							m.insert(database);
							return;
						}

						if (atraceLog.if_trace(tRef, T_RECEIVE))
							atraceLog.clog_str(tRef,
								mailboxId + ": " + m.getMsgId() + " already in mailbox",
								M_RECEIVE, taskId);
						return;
					}
				}
			}

			// Nope, new message, insert it
			m.insert(database);
			database.execute(
				"insert into vm_usermsg values('" +
					mailboxId +
					"','" +
					m.getMsgId() +
					"'," +
					m.getStatus() +
					"," +
					m.getReceiveLongTime() +
					", true," +
					" false," +
					" false " + ");");

			// schedule the job for a message delivered later
			if (m.getStatus() == 6) {

				database.execute(
					"insert into vm_future_msg_job values('" +
					m.getMsgId() + "', '" +
					m.getRecipientList() + "', " +
						m.getStartTime() +
					", 0 ) ;");

				counts.adjust(MessageCounts.FUTURE, 1);
			}

			if (m.getType() != 50) 
				updateMsgTime(database, m.getLengthMillisec());
			database.commit();
		} catch (Exception error) {
			error.printStackTrace();
			database.rollback();
			throw new VMException("Error inserting message into " + mailboxId, error);
		}
		
		postInsertMsg(database, m);
	}
	
	/**
	 * Do 'post-processing' of newly inserted message: counts, message waiting
	 * indicator, UID and notification.
	 * @param m The message inserted into a mailbox.
	 */
	protected void postInsertMsg(VMDatabase database, Message m) throws VMException {
		
		try {

			if (m.getType() != 50 && m.getStatus() != 6
					&& m.getStatus() != 7) {

				// Update the message counts in this mailbox
				counts.adjust(
					MessageKind.get(m),
					1,
					m.isUrgent(),
					true,
					1);

				Mailbox activeMbx = (Mailbox)loggedInMbxs.get(mailboxId);
				// Turn on the MWI, through the logged-in mailbox if there is one
				if (activeMbx != null)
					activeMbx.setMessageWaiting(m, -1);
				else
					setMessageWaiting(m, -1);

				// Update the database
				database.execute("update vm_message set mwion=true where messageid='" + m.getMsgId() + "';");
				database.commit();
			}
			cachedMbx.addMsgToList(m.getMsgId());

			// For newly created message, update its UID
			int uid = -1;
			ResultSet uidResult = database.query("select uid from vm_message where messageid='" + m.getMsgId() + "';");
			if (uidResult != null) {
				if (uidResult.next()) {
					uid = (uidResult.getInt("uid"));
					m.setMsgUID(uid);
					if (atraceLog.if_trace(tRef, T_RECEIVE))
						atraceLog.clog_str(tRef, "UID of newly created message " + uid, M_RECEIVE, taskId);
				}
			}

			if (m.getStatus() != 6 && m.getStatus() != 7) {
				MsgInfo mInfo = new MsgInfo(uid);
				mInfo.setRecent(true);
				mInfo.setStatus(1);
				cachedMbx.setNotification(mInfo);
				
				//increment global counters
				incrementMessagesLeft();
			}
			
		} catch (Exception error) {
			error.printStackTrace();
			Debug.reportErr("voicemail", "mailbox",
				4,
				"insertMsg: Error updating message count info: " + error);
		}	
	}
	
	protected void addMsgToList(String msgId) {
		if (beingGCed) {
			synchronized (allMsgList) {
				allMsgList.addLast(msgId);
			}
		}
	}

	protected void deleteMsgFromList(String msgId) {
		if (beingGCed) {
			synchronized (allMsgList) {
				allMsgList.remove(msgId);
			}
		}
	}

	protected String getMsgFromList() {
		if (mbxGC == false) {
			return null;
		} else {
			synchronized (allMsgList) {
				if (allMsgList.size() != 0)
					return ((String)allMsgList.removeFirst());
				else
					return null;
			}
		}
	}

	/**
	 * Set or turn off a mailbox's messaging waiting indicator.
	 * @param msg Message object. Default is null
	 * @param msgState The current message state we are browsing, or -1 if none
	 */
	protected synchronized void setMessageWaiting(Message msg, int msgState) {
		if (msg != null && msg.getType() == 50 && !MailboxManager.isBroadcastMWIEnabled()) {
			if (atraceLog.if_trace(tRef1, T_REFRESH))
				atraceLog.clog_str(tRef1,
					"setMessageWaiting: broadcast mwi disabled - ignoring",
					M_SETMWI, taskId);

			return;
		}

		String phoneNumber = ldap.getPhoneNumber(mailboxOwner);
		boolean mwiOn = counts.hasNewMessage();

		if (atraceLog.if_trace(tRef1, T_REFRESH)) {
			atraceLog.clog_str(tRef1, phoneNumber + "," + mwiOn,
				M_SETMWI, taskId);
		}
		Debug.log(this, 3, "setMessageWaiting: " + phoneNumber + "," + mwiOn);

		// no phone to signal
		if (phoneNumber == null
			|| phoneNumber.length() == 0
			|| phoneNumber.equalsIgnoreCase("unknown")) {
			return;
		}

		MWIJob mwiJob =
			new MWIJob(phoneNumber, mwiOn, counts.getVoiceCountsAsString(), counts.getFaxCountsAsString());

		if (msg != null) {
			mwiJob.setEnvelope(msg.getMWIEnvelope(user, phoneNumber));

			if (msgState >= 0) {
				mwiJob.getEnvelope().setState(msgState);
			}
		}

		MessageWaitingThread.addJob(mwiJob);
	}

	/**
	 * Get the message waiting status for a mailbox
	 * @return True if message waiting is on, false otherwise
	 */
	public boolean getMessageWaiting() {
		return counts.hasNewMessage();
	}

	/**
	 * Enable/disable receipt of Fax messages for this mailbox.
	 * @param enableFax boolean value. True indicates enabling incoming fax messages
	 * 			false indicates disabling incoming fax messages
	 * @exception VMException Thrown if an error occurs
	 */
	protected void enableFax(boolean enableFax) throws VMException {
		VMDatabase database = VMDatabase.getObject(taskId);
		try {
			database.execute(
				"update vm_mailbox set faxEnabled=" +
					enableFax +
					" where mailboxid='" + mailboxId + "';");
			database.commit();
			this.faxEnabled = enableFax;

			if (atraceLog.if_trace(tRef, T_MBXMGT))
				atraceLog.log_str(tRef,
					"Fax " + (faxEnabled ? " enabled" : " disabled") + " for mailbox " + mailboxId, 0);

			if (mailboxOwner != null)
				Debug.reportErr("mailbox", "management",
					faxEnabled ? 4 : 2,
					"Mailbox owned by " + mailboxOwner + " is " + (faxEnabled ? " enabled" : " disabled") + " for Fax");
			else
				Debug.reportErr("mailbox", "management",
					faxEnabled ? 4 : 2,
					"Mailbox " + mailboxId + " is " + (enableFax ? " enabled" : " disabled") + "for Fax");
		} catch (VMException error) {
			database.rollback();
			throw new VMException("Error setting faxEnabled flag", error);
		} finally {
			VMDatabase.freeObject(database);
		}
	}

	/**
	 * Get fax enable/disable for this mailbox
	 * @return boolean value indicating if fax is enabled for this mailbox
	 */
	public boolean isFaxEnabled() {
		return faxEnabled;
	}

	/**
	 * set pinless login state
	 * 
	 */
	protected void setPinlessLoginState(int state) throws VMException {
		if (this != cachedMbx) {
			cachedMbx.setPinlessLoginState(state);
			this.pinlessLoginState = state;
			return;
		}
		
		int previousState = this.pinlessLoginState;
		VMDatabase database = VMDatabase.getObject(taskId);
		try {
			database.execute(
				"update vm_mailbox set pinlessLogin=" +
					state +
					" where mailboxid='" + mailboxId + "';");
			database.commit();
			this.pinlessLoginState = state;

			if (atraceLog.if_trace(tRef, T_MBXMGT))
				atraceLog.log_str(tRef,
					"Pinless login state set to " + state + " for mailbox " + mailboxId,
					0);

			Debug.reportErr("mailbox",
							"management",
							2,
							"Pinless login for " +
							 mailboxId + 
							 " is " + 
							 ((state == 0) ? " disabled" : 
							 ((state == 1) ? "enabled only from subscriber's phone" : "enabled from any phone")));
		} catch (VMException error) {
			database.rollback();
			throw new VMException("Error setting pinless login state", error);
		} finally {
			VMDatabase.freeObject(database);
		}
		// send a prompt to the subscriber when pinless login gets disabled
		// or restricted to the subscriber's phone

		if(previousState != 0 && state == 0) {
			sendPinlessLoginDisabledMessage();
		} else if (previousState == 2 && state == 1) {
			sendPinlessLoginFromAnyToSubPhoneMessage();
		}

		return;
	}
	
	/**
	 * Get pinless login state for this mailbox
	 * @return int value indicating if pinless login is disabled/anyphone/subscriberphone
	 */
	public int getPinlessLoginState() {
		if(this != cachedMbx && cachedMbx != null) 
			return cachedMbx.getPinlessLoginState();
		else
			return pinlessLoginState;
	}

	/**
	 * Get the Mailbox Flag for a mailbox
	 * @return The flag value for a mailbox
	 */
	public int getMailboxFlag() {
		return mailboxFlag;
	}
	
	/**
	 * Check if this is an Announcement only mailbox
	 * @return true if the announcement flag is set
	 */
	public boolean isAnnouncementOnly() {
		return (getMailboxFlag() == ANNOUNCEMENT_FLAG);
	}
	
	/**
	 * Get the pinless login enable/disable for this mailbox
	 * @return boolean value indicating if pinless login is enabled for this mailbox
	 */
	public boolean isPinlessLoginEnabled() {
		int state = getPinlessLoginState();		
		return (state != 0);
	}

	/**
	 * Check if pinless login is enabled only from the subscriber's phone
	 * @return boolean value indicating if pinless login is enabled from the subscriber's phone
	 */
	public boolean isPinlessLoginFromSubPhoneEnabled() {
		int state = getPinlessLoginState();
		
		return (state == 1);
	}
	
	/**
	 * Check if pinless login is enabled from any phone
	 * @return boolean value indicating if pinless login is enabled from any phone
	 */
	public boolean isPinlessLoginFromAnyPhoneEnabled() {
		int state = getPinlessLoginState();
		
		return (state == 2);
	}

	// send out prompt when state changes from 2 to 1 -- that means
	// can only login from subscriber's phone now.
	private void sendPinlessLoginFromAnyToSubPhoneMessage() throws VMException {
		String promptLanguageId = MailboxManager.getPromptLanguageId(VMUser.getUserByDN(getMailboxOwner()).getLanguageId());
		String prompt = "AvAesopCustom/AvAesopCustom" + promptLanguageId + "254.wav";
		String fileName = MailboxManager.baseDirectory + File.separator + "prompts" +
		File.separator + promptLanguageId + File.separator + prompt;

		sendMessage(fileName);
	}

	private void sendPinlessLoginDisabledMessage() throws VMException {

		String promptLanguageId = MailboxManager.getPromptLanguageId(VMUser.getUserByDN(getMailboxOwner()).getLanguageId());
		String prompt = "AvAesopCustom/AvAesopCustom" + promptLanguageId + "253.wav";
		String fileName = MailboxManager.baseDirectory + File.separator + "prompts" +
		File.separator + promptLanguageId + File.separator + prompt;

		sendMessage(fileName);
	}

	private void sendMessage(String fileName) throws VMException
	{
		VMDatabase database = VMDatabase.getObject(taskId);
		int length = 0;
		int objectId = 0;
		try {
			FileInputStream inputfile = new FileInputStream(fileName);
			try {
				length=inputfile.available();
				objectId = database.createLargeObjectFromStream(new DataInputStream(inputfile));
			} finally {
				inputfile.close();
			}

		} catch (IOException error) {
			database.rollback();
			throw new VMException("Error creating large object for pinless login change", error);

		} finally {
			VMDatabase.freeObject(database);
		}

		if (length == 0 || objectId == 0) 
			return;
		
		sendMessage(objectId, length);
	}

	/**
	 * send out broadcast message to the local location, with startTime/endTime support.
	 * A start time of 0 means now.
	 */
	public static VMNotification sendLocalBroadcastMessage(
		int largeObjectId,
		int length, long startTime, long endTime, 
		String senderMailbox) throws VMException {

		Message message = new Message(largeObjectId, senderMailbox, 50, length);
		if (startTime == 0) {
			Calendar rightNow = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
			startTime = rightNow.getTime().getTime();
		}
		message.setStartTime(startTime);
		if (endTime != 0) {
			message.setEndTime(endTime);
		}

		return sendBroadcastMessage(message, null);	
	}

	/**
	 * send out broadcast message to all locations, with startTime/endTime support.
	 */
	public static VMNotification sendGlobalBroadcastMessage(
		int largeObjectId,
		int length, long startTime, long endTime, String senderMailbox)
		throws VMException, AesopEntityException {
		
		Message message = new Message(largeObjectId, senderMailbox, 50, length);
		if (startTime != 0) {
			message.setStartTime(startTime);
		}
		if (endTime != 0) {
			message.setEndTime(endTime);
		}

		// all location ids
		String[] rcpntList = AesopLocationHelper.getLocationIds();
		return (sendBroadcastMessage(message, rcpntList));
	}
	
	/**
	 * Sends a broadcast message to the given recipients.
	 * @param largeObjectId The ID of the large object used for the voice message
	 * @param length The length of this message
	 * @param startTime The first time the message to be published, 0 if not set.
	 * @param endTime The last time the message to be retrieved, 0 if not set.
	 * @param senderMailbox The mailbox sending the message.
	 * @param arrayOfReceiver The set of recipients.
	 * @exception VMException Thrown if the broadcast message cannot be sent
	 */
	public static VMNotification sendBroadcastMessage(
		int largeObjectId,
		int length, long startTime, long endTime, String senderMailbox,
		String[] arrayOfReceiver)
		throws VMException {

		Message m = new Message(largeObjectId, senderMailbox, 50, length);

		if (startTime != 0) {
			m.setStartTime(startTime);
		}
		if (endTime != 0) {
			m.setEndTime(endTime);
		}
		return sendBroadcastMessage(m, arrayOfReceiver);
	}


	/**
	 * The insert is committed before the monitor is woken, and an exception skips the wakeup. Only
	 * VMException triggers the rollback; the connection is freed in every case.
	 */
	private static void sendLocalBroadcastMessage (Message msg)
		throws VMException
	{
		VMDatabase db = null;
    	try
    	{
    		db = VMDatabase.getObject();
			msg.insert(db);	// Insert the message into the database
    		db.commit();

    	} catch(VMException e) {
    		if (db != null)
    			db.rollback();
    		throw(e);
    	} finally {
	   		if(db != null)
               	VMDatabase.freeObject(db);
		}
		MailboxManager.getMessageMonitor();
		MessageMonitorThread.wakeup();
	}

	/**
	* Send a Network Broadcast Message to all users in the specified network
	* locations.  A VPIM broadcast message is sent to all known remote
	* locations.  Locations that are unknown or of VPIM/internet mail type
	* are addressed through UMG when it is available.  If a local site is
	* included in the recipient list, a "local" broadcast message is created
	* and sent to the local users.
	*
	* If a location cannot be addressed, it is added to the returned
	* VMNotification with an unknown-recipient reason code.  Message delivery
	* will not be attempted if the local location id is not set.
	*
	* If an empty or null recipient list is passed, the message is delivered
	* locally.
	*
	*/
	public static VMNotification sendBroadcastMessage (Message serverTempMsg, String[] locations)
		throws VMException
	{
		LinkedList recips;
		VMNotification ndr = null;
		boolean isLocalBroadcast = false;

		// A start time of 0 means "not set" and is replaced by the current time.
		// getTime().getTime() yields epoch milliseconds.
		if (serverTempMsg.getStartTime() == 0)
		{
			// set the start time to now before calling send
			long invostime;
    		// Determine the inV time;
			Calendar inVTime = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
    		invostime = inVTime.getTime().getTime();
			serverTempMsg.setStartTime(invostime);
		}

		//
		// If receipient list is empty, deliver the Msg locally.
		//
		if (locations == null || locations.length == 0)
		{
			// An empty or null list is delivered locally with whatever type the message already
			// has, not type 50. No notification is returned.
			sendLocalBroadcastMessage (serverTempMsg);
			return null;
		}

		try
		{
			String localLocation = AesopLocationHelper.getLocalLocationId();
			// Without a local location id nothing is sent, not even locally. Every location is
			// returned under code 107.
			if (localLocation == null || localLocation.equals(""))
			{
				//
				// Empty Local Location Id!!!
				// Cannot determine which Locations are local versus VPIM...
				// Notify user.
				//

				ndr = new VMNotification(107, serverTempMsg);
				for (int i = 0; i < locations.length; ++i)
					ndr.addRecipient(locations[i], true);
				return ndr;
			}
			// Check if the Localgatewayaddress is set in gatewayaddresscache
			boolean isUmgEnabled = VMGatewayDirLookup.hasUmgFunctionality();

			// Set message type to VPIM
			//
			serverTempMsg.setType(51);

			recips = new LinkedList();
			for (int i = 0; i < locations.length; ++i)
			{
				// The comparison ignores case, and the local id is never added to recips. Listing
				// it several times still gives one local delivery, while a repeated remote
				// location is added once per occurrence.
				boolean isLocal = localLocation.compareToIgnoreCase(locations[i]) == 0;

				if (isLocal)
				{
					isLocalBroadcast = true;
				}
				else
				{
					AesopRemoteLocation location = null;

					// A lookup exception is handled like an unknown location: the location goes to
					// UMG if it is enabled, otherwise it gets an NDR entry.
					try
					{
						location = AesopLocationHelper.getLocationById(locations[i]);
					}
					catch (Exception e)
					{
					}

					// Locations of type 4096 or 16384 take the same path as unknown ones.
					if (location != null && location.getType() != 4096 && location.getType() != 16384)
					{
						// add it to recipients list
						recips.add(locations[i]);
					}
					else if (isUmgEnabled)
					{
						// Unknown or VPIM/INTERNET Mail locations are handed to UMG.
						// Since Umg uses VPIM of 1.1, it might wrap the addressing of the message
						// .e.g Name::UUID::@domain.example
						//
						recips.add(VMGatewayDirLookup.encodeUmgVpimAddress(locations[i], null));
					}
					else
					{
						//
						// Unrecognized Location
						//
						if (ndr == null)
							ndr = new VMNotification(0, serverTempMsg);
						// The notification is created on the first unaddressable location. Each
						// such location appends its own recipient entry and reason 102.
						ndr.addRecipient(locations[i], true);
						ndr.addReason(102);

					}
				}
			}

			// More than 10 addresses go to the background job with task id 0. The returned ndr
			// then holds only the unaddressable locations, and VPIM failures are not reported to
			// the caller. Exactly 10 addresses, or none at all, still take the foreground path,
			// which inserts the message.
			if (recips.size() > 10)
			{
				// Lots of recips, so send it in the background...
				//
				MessageDeliveryThread.addJob(serverTempMsg, recips, 0);
			}
			else
			{
				ndr = sendBroadcastMessage(serverTempMsg, recips, true, ndr);
			}
		}
		catch (AesopEntityException e)
		{
			throw new VMException(e.getMessage(), e);
		}

		// The local copy is sent after the remote part, even when that part was queued in the
		// background. The copy carries type 50 while serverTempMsg keeps 51. If the local insert
		// throws, the ndr built above is not returned.
		if (isLocalBroadcast)
		{
			// Since our address was included in the recipient list, deliver a local broadcast message.
			//
			Message msgCopy = new Message(serverTempMsg);

			msgCopy.setType(50);
			sendLocalBroadcastMessage(msgCopy);
		}

		return ndr;
	}

	/**
	 * The insert is committed before the VPIM send, which receives only the message id. Any
	 * exception, including one raised after the commit, is wrapped as a generic VMException.
	 */
	protected static VMNotification sendBroadcastMessage (Message serverTempMsg, LinkedList recipients, boolean localDelivery, VMNotification ndr)
		throws VMException
	{
		VMDatabase db = null;

		try
    	{
    		db = VMDatabase.getObject();
			serverTempMsg.insert(db);	// Insert the message into the database
    		db.commit();

			//
			// Attempt to deliver the newly created Message over VPIM.
			//
			LinkedList failures = SmtpClient.sendBroadcastVpimMessage(
				serverTempMsg.getSender(),
				recipients,
				serverTempMsg.getMsgId(),
				serverTempMsg.isUrgent());
			// A null failure list means every location was accepted. With localDelivery, failures
			// become entries with reason 103 in the returned notification. Without it, each
			// failure inserts a separate NDR message into the sender's personal mailbox, and ndr
			// may stay null.
			if (failures != null)
			{
				//
				// Failed on at least one location...
				// Send NDRs to the sender of the message for all failures...
				//

				Mailbox senderBox = Mailbox.getMailbox(Mailbox.getPersonalMailboxId(serverTempMsg.getSender()));
				if (localDelivery && ndr == null)
					ndr = new VMNotification(0, serverTempMsg);
				while (failures.size() > 0)
				{
					// removeFirst drains the list returned by SmtpClient, so it is empty when the
					// loop ends.
					String failedLoc = (String)failures.removeFirst();
					if (localDelivery)
					{
						ndr.addRecipient(failedLoc, true);
						ndr.addReason(103);
					}
					else
					{
						insertNdr(senderBox, failedLoc, serverTempMsg, 103);
					}
				}
			}
    	} catch(Exception e) {
    		if (db != null)
    			db.rollback();
    		throw new VMException("Error sending Network Broadcast Message", e);
    	} finally {
	   		if(db != null)
               	VMDatabase.freeObject(db);
    	}

		return ndr;
	}

	/**
	* Handle an incoming fax DSN.
	* Delete the message on success.
	* On failure, send an NDR for the message, using the message id
	* without its suffix.
	*/
	protected static void handleFaxDSN(String sender, String domain, String msgId, int dsnCode, boolean success)
		throws VMException
	{

		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "handleFaxDSN sender:"+sender+" receiver"+domain
					+" msgId:"+msgId+" failureReason:"+dsnCode+" success:"+success);

		if (success == true)
		{
			// A successful DSN deletes the suffixed fax row named by msgId. An unknown msgId on
			// failure produces no NDR.
			Message.delete(msgId);
		}
		else
		{
			Message msg = Message.getMessage(msgId);
			if (msg != null)
			{
				String baseMsgId = msg.getMsgId();
				// Only the text after the last '-' is removed, which undoes the "-<oid name>"
				// suffix added in sendFax. "A-B-f0" becomes "A-B". An id with no '-' is kept
				// whole.
				int index = baseMsgId.lastIndexOf("-");
				if(index != -1)
				{
					baseMsgId= baseMsgId.substring(0,index);
				}

				Mailbox.sendFaxNdr(msg, baseMsgId, sender, domain, dsnCode);
			}
		}

	}

	/**
	* Format and send an NDR for a fax message, to the user owning the fax number if we can find it
	* @param msg The Message object representing the MO msg that failed
	* @param msgId The MsgId of that MO Message without its suffix
	* @param senderName The sender of the NDR
	* @param senderDomain The receiver address from the DSN; any domain part
	*            is stripped to get the fax number
	* @param failReason The failure reason from the DSN
	*/			
	protected static void sendFaxNdr(Message msg, String msgId, String senderName, String senderDomain, int failReason)
		throws VMException
	{
		// senderDomain must be non-null, or indexOf throws. "5550100@gw" becomes "5550100". An
		// address starting with '@' gives an empty number and the method returns without an NDR.
		String faxNumber = senderDomain;

		// If the name in the fax dsn is just a message ID, eliminate any domain stuff...
		int domainIdx = senderDomain.indexOf("@");
		if (domainIdx != -1)
		{
			faxNumber = senderDomain.substring(0, domainIdx);
		}

		// If null or empty string, this is probably not a fax dsn so don't bother...
		if (faxNumber == null || faxNumber.length() == 0)
			return;

		VMUser vmUser = VMUser.getUserByPhoneNo(faxNumber);
		int ndrReason = 0;

		// DSN codes map as 1→108, 2→109, and 0 or 3→110. Any other code leaves reason 0.
		if (failReason == 1)
			ndrReason = 108;
		else if (failReason == 2)
			ndrReason = 109;
		else if (failReason == 3 || failReason == 0)
			ndrReason = 110;
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "user:"+vmUser+" msg:"+msg+" receiver:"+faxNumber+" ndrReason:"+ndrReason);
		// No NDR is sent when the fax number matches no user or the message is gone. Insert errors
		// are logged and not rethrown.
		if (vmUser != null && msg != null)
		{
			try
			{
				Mailbox recipientBox = vmUser.getPersonalMailbox();
				Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "mbox:"+recipientBox+" sender:"+senderName+" msg:"+msg);

				insertFaxNdr(recipientBox, senderName, msg, msgId, ndrReason);
			}
			catch (Exception e)
			{
				Debug.reportErr("mailbox", "send", 3, "sendFaxNdr: Invalid sender address "+e);
			}
		}

	}

	/**
	 * This function is used to send a fax to the outbound fax gateway.
	 */
	public boolean sendFax(Message sendFaxMsg, String faxId)
	throws VMException
	{
		// Every VMException thrown inside the try, including the missing-user, gateway and
		// restricted-number checks, is caught below and wrapped again. Callers therefore see it as
		// a cause.
		String ndrUrl = "/sw/apps/Voicemail/faxNdr";
		// No cover page is used
		String coverPageUrl = "";

		boolean retVal = false;

		try
		{

			String oFaxGatewayAddress = com.cisco.aesop.configapi.FaxGateway.getOutboundFaxGatewayAddress();
			// If proper UserInfo is not present return
			// error.
			if (user == null)
			{
				Debug.log(this, 2,"No fax sender information");
				throw new VMException("No fax sender information");
			}

			// If proper fax gateway is not configured
			// return error.
			if (oFaxGatewayAddress == null ||
				oFaxGatewayAddress.length() == 0)
			{
				Debug.log(this, 2,"No outbound fax gateway");
				throw new VMException("No outbound fax gateway");
			}

			// Check whether the fax number to which there is a
			// call in progress is restricted or not.
			if (MailboxManager.isFaxNumberRestricted
				(faxId) == true)
			{
				throw new VMException("Fax number " + faxId + " is restricted");
			}

			// Long.toString never returns null, so the check below depends only on faxId and
			// sendFaxMsg.
			long taskID = user.getTaskId();

			String taskIDofUser = Long.toString(taskID);
			Debug.log(this,3,"The task id is " + taskIDofUser);
			String senderAddress = user.getUserPhoneNo();
			// getLocalHost can throw UnknownHostException, which the outer catch wraps. The From
			// address has the form "<user phone>@<host>".
			String htname = InetAddress.getLocalHost().getHostName();
			String fromAddress = senderAddress+"@"+htname;
			Debug.log(this,3,"The From address is " + fromAddress);

			if (taskIDofUser != null &&
	   			faxId != null &&
	   			sendFaxMsg != null)
			{
				// Each valid fax OID gets its own stored row, with id "<base>-<oid name>" (base
				// "M1" and OID "f0" give "M1-f0"). The same tempMsg object is reused and inserted
				// again under each new id. It is inserted before the fax request that names it in
				// oidUrl.
				String[] oidNames = sendFaxMsg.getValidFaxOids();
				String oidUrl = null;
				Message tempMsg = new Message();
				String orginalMsgId = tempMsg.getMsgId();
				// The return value reflects only the last OID's Fax.sendFax result. Earlier
				// failures are overwritten, and an empty OID list returns false.
				for (int i=0; i <oidNames.length ; i++)
				{
					tempMsg.addAttachment(sendFaxMsg);
					String faxMsgId = orginalMsgId + "-" + oidNames[i];
					tempMsg.setMsgId(faxMsgId);
					oidUrl = "msgid://"+faxMsgId+"?Message="+oidNames[i];
					//set the msgid of the faxmessage to the oidNames
					Mailbox.msgInsert(tempMsg,user.getTaskId());
					Debug.log(this,3,"The oid url is " + oidUrl);
					if (Fax.sendFax(taskIDofUser,
		 				 			fromAddress,
		 				 			faxId,
		 				 			coverPageUrl,
								 	null,
								 	new Attachment(oidUrl),
								 	true,
								 	ndrUrl) == true)
					{
						Debug.log(this,3,"Fax sent successfully");
						retVal = true;
					}
					else
						retVal = false;
				}
			}
		} 
		catch (Exception e)
		{
			Debug.log(this,2,"Caught an exception: "+e.getMessage());
			throw new VMException(e);
		}

		return retVal;
	}
	
	/**
	 * This method is used to construct and insert an NDR for a failed fax
	 * @param mailbox The Mailbox object that receives the NDR
	 * @param ndrSender A string representing the sender address, or an
	 * AesopEntity representing the original sender of the message.
	 * @param senderMessage The original fax message that failed in integral form
	 * @param originalMsgId - The original msgid that does not have the suffix for MO
	*/
	protected static void insertFaxNdr(Mailbox mailbox, Object ndrSender, Message senderMessage, String originalMsgId, int reason) throws VMException
	{
		// An entity sender is addressed by its primary extension, falling back to its id. Any
		// non-entity is cast to String, so other types throw ClassCastException. The NDR id is the
		// base id plus "-NDR" ("M1" gives "M1-NDR") and its type is 8.
		Message msg = new Message();
		String senderAddress = null;
		if (ndrSender instanceof AesopEntity)
		{
			senderAddress = ((AesopEntity)ndrSender).getPrimaryExtension();

			if (senderAddress == null || senderAddress.length() == 0)
				senderAddress = ((AesopEntity)ndrSender).getId();
		}

		else
		{
			senderAddress = (String)ndrSender;
		}

		msg.setSender(senderAddress);
		msg.setType(8);
		msg.addAttachment(senderMessage);
		msg.setNdrReason(reason);
		msg.setMsgId(originalMsgId+"-NDR");
		mailbox.insertMsg(msg);
	}

	/**
	 * This method is used to construct and insert an NDR.
	 * @param mailbox The Mailbox object representing the PR originator's account
	 * @param ndrSender A string representing the sender address, or an
	 * AesopEntity representing the original sender of the message.
	 * @param senderMessage The original msg that failed in integral form
	 */
	protected static void insertNdr(Mailbox mailbox, Object ndrSender, Message senderMessage, int reason)
		throws VMException
	{
		// Plain NDRs default to type 3.
		insertNdr(mailbox, ndrSender, senderMessage, reason, 3);
	}

	protected static void insertNdr(Mailbox mailbox, Object ndrSender, Message senderMessage, int reason, int type)
		throws VMException
	{
		// The sender is resolved the same way as in insertFaxNdr, but the NDR keeps the id that
		// new Message() assigned.
		Message msg = new Message();
		String senderAddress = null;
		if (ndrSender instanceof AesopEntity)
		{
			senderAddress = ((AesopEntity)ndrSender).getPrimaryExtension();

			if (senderAddress == null || senderAddress.length() == 0)
				senderAddress = ((AesopEntity)ndrSender).getId();
		}

		else
		{
			senderAddress = (String)ndrSender;
		}

		msg.setSender(senderAddress);
		msg.setType(type);
		msg.addAttachment(senderMessage);
		msg.setNdrReason(reason);
		mailbox.insertMsg(msg);
	}

	/**
     * Low-level method to send a voicemail message from the sender
     * identified by phone number to the specified recipients.
     *
     * @param userOID OID of the recorded voicemail or other attachment.
     *
     * @param urgent urgency of message, if true
     *
     * @param isPrivate sensitivity marking for message
     * <br>If true the message is marked private if false the
     * message is marked not private
     *
     * @param senderPhone phone number of the sender
     *
	 * @param recipientsArray List of recipient objects
	 *
     * @return vmNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  boolean urgent,
									  boolean isPrivate,
									  String senderPhone,
									  Object[] recipientsArray)
		throws VMException
	{
		// Defaults are content type 1 and no caller name.
		return sendMessage(userOID, recordedLength, 1, urgent, isPrivate,
						   senderPhone, null, recipientsArray);
	}

	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  int contentType,
									  boolean urgent,
									  boolean isPrivate,
									  String senderPhone,
									  String callerName,
									  Object[] recipientsArray)
		throws VMException
	{
		// if the phone number belongs to a user,
		// use the user dn instead
		VMUser senderUser = VMUser.getUserByPhoneNo(senderPhone);
		// A phone number that belongs to a user is replaced by that user's DN. An unknown number
		// is kept as the sender.
		if (senderUser != null)
			senderPhone = senderUser.getUserDN();
		Message msg = new Message(userOID, senderPhone, contentType, recordedLength);
		msg.setCallerName(callerName);
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.setTaskId(taskId);
		return sendMessage(msg, recipientsArray);
	}

    /**
     * Sends a VM message from the current mailbox owner to the owner
     * itself.
	 * <br>Message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
	 *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength)
		throws VMException
	{
		// The owner is both sender and recipient, so mailboxOwner must resolve to a user.
		return sendMessage(userOID, recordedLength, null, new Object[]{VMUser.getUserByDN(mailboxOwner).getEntity()});
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * user
	 * <br>Message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param recipient single AesopEntity object
     *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength, Object recipient)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, new Object[]{recipient}, false, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * user.
	 * The message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param recipient single AesopEntity object.
     *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength, Object recipient, boolean urgent)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, new Object[]{recipient}, urgent, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * user.
	 * The message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipient single AesopEntity object.
     *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object recipient,
									  boolean urgent,
									  boolean isPrivate )
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, new Object[]{recipient}, urgent, isPrivate);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object[] recipients,
									  boolean urgent)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, recipients, urgent, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking.
     * @param recipients user entities
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object[] recipients,
									  boolean urgent,
									  boolean isPrivate )
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, recipients, urgent, isPrivate);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * The message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param recipients array of recipient objects.
     *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength, Object[] recipients)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, recipients, false, false);
	}

    /**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj temp object containing msg content.
     * @param recipient AesopEntity object representing the recipient.
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object recipient)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, new Object[]{recipient}, false, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param recipient single AesopEntity object
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object recipient,
									  boolean urgent )
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, new Object[]{recipient}, urgent, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipient single AesopEntity object
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object recipient,
									  boolean urgent,
									  boolean isPrivate)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, new Object[]{recipient}, urgent, isPrivate);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param recipientsArray array of recipient AesopEntity objects
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, recipientsArray, false, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param recipients array of recipient AesopEntity objects
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, recipientsArray, urgent, false);
	}

	/**
     * Sends a VM message read from the given stream from the current
     * mailbox owner to the specified users.
	 * <br>String recipients have the form type, field separator, id; a
	 * recipient without a type is looked up as a local user.
     *
     * @param msgStream stream holding the message content.
     * @param messageTempObj Msg object attached to the message.
     * @param recipientsArray array of recipients
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param startTime delivery time; if positive the message is held until then
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(DataInputStream msgStream,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate,
									  long startTime)
		throws VMException
	{
		// The connection is only used to store the stream and read back its size, and it is freed
		// in finally.
		VMDatabase db = VMDatabase.getObject();
		ArrayList entityList = null;
		try
		{
			String recipient = null;
			int index = 0;
			while (index < recipientsArray.length)
			{
				if (!(recipientsArray[index] instanceof AesopEntity))
				{
					recipient = (String) recipientsArray[index];
					// A string recipient is "type<FIELD_SEP>id". The separator must be past
					// position 0. A leading separator counts as "no type", so the whole string,
					// separator included, becomes the id.
					int sepIdx = recipient.indexOf(VMFutureMessageDeliveryThread.FIELD_SEP);
					String recipType = null;
					String recipId;
					if (sepIdx > 0)
					{
						recipType = recipient.substring(0, sepIdx);
						recipId = recipient.substring(sepIdx + 1);
						Debug.log(this, 3, "Recipient " + recipId + " Type " + recipType);
					}
					else
					{
						recipId = recipient;
						Debug.log(this, 3, "Recipient " + recipient + " Type Could not be found setting it to LocalUser ");
					}
					ArrayList matches;
					if (recipType != null)
					{
						// Integer.decode also accepts hex or octal forms, for example "0x400" for
						// 1024. A non-numeric type throws NumberFormatException, which the catch
						// below wraps.
						int entityType = Integer.decode(recipType);
						if (entityType == AesopConstants.EXTERNAL_USER)
						{
							matches = new ArrayList();
							// External users are built from the id without any directory search.
							matches.add(new ExternalUser(recipId));
						}
						else if (entityType != AesopConstants.PRIVATE_LIST)
						{
							matches = GlobalSearch.getMatchingEntities(new AesopQuery(entityType, "id", recipId, AesopConstants.EXACT_MATCH), null);
						}
						else
						{
							// Collections are looked up in the scope of the text after the last
							// '/' of mailboxOwner ("x/y/z" gives "z"). With no '/' the whole owner
							// string is used.
							matches = AesopCollectionHelper.getCollectionById(recipId, AesopConstants.PRIVATE_LIST,
									mailboxOwner.substring(mailboxOwner.lastIndexOf("/") + 1), null, AesopConstants.EXACT_MATCH);
						}
						Debug.log(this, 3, "AesopQuery entityType [" + entityType + "] id[" + recipId + "] " + 4);
					}
					else
					{
						AesopQuery query = new AesopQuery(AesopConstants.LOCAL_USER, "id", recipId, AesopConstants.EXACT_MATCH);
						Debug.log(this, 3, "AesopQuery entityType [LOCAL_USER] id[" + recipId + "] " + 4);
						matches = GlobalSearch.getMatchingEntities(query, null);
					}
					// A recipient is kept only when the search returns exactly one entity. Zero or
					// several matches drop it without any notification.
					if (matches != null && matches.size() == 1)
					{
						Debug.log(this, 3, "AesopQuery ArrayList returned sucessfully with size");
						AesopEntity entity = (AesopEntity) matches.get(0);
						if (entity != null)
						{
							if (entityList == null)
								entityList = new ArrayList();
							entityList.add(entity);
						}
					}
					index++;
					continue;
				}
				// An entity recipient is added as it is and the scan goes on
				if (entityList == null)
					entityList = new ArrayList();
				entityList.add(recipientsArray[index]);
				index++;
			}
			// The size comes from the vm_message row "OID_<oid>". It stays 0 when no row is found.
			int msgOid = db.createLargeObjectFromSocketStream(msgStream);
			ResultSet rs = db.query("select messagesize from vm_message where messageid='OID_"
					+ msgOid + "';");
			int msgSize = 0;
			if (rs != null && rs.next())
				msgSize = rs.getInt("messagesize");
			return sendMessage(msgOid, msgSize, messageTempObj,
					entityList.toArray(new Object[entityList.size()]), urgent, isPrivate, startTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new VMException("Error in sending message", e);
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipients array of recipient AesopEntity objects
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate)
		throws VMException
	{
		Message msg;
		String sender = mailboxOwner;

		// The content type is always 1 here. A negative OID is not stored: the message gets OID 0
		// and type 2.
		msg = new Message(userOID, sender, 1, recordedLength);
		if(userOID<0)
		{
			msg.setMessageOID(0);
			msg.setType(2);
		}
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.addAttachment(messageTempObj);
		msg.setTaskId(taskId);

		return sendMessage(msg, recipientsArray);

	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipients array of recipient AesopEntity objects
     * @param startTime delivery time; if positive the message is held until then
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate,
									  long startTime)
		throws VMException
	{
		Message msg;
		String sender = mailboxOwner;

		msg = new Message(userOID, sender, 1, recordedLength);
		if(userOID<0)
		{
			msg.setMessageOID(0);
			msg.setType(2);
		}
		// A positive start time holds the message with status 6 until then. Zero or a negative
		// value sends it at once.
		if(startTime>0)
		{
			msg.setStartTime(startTime);
			msg.setStatus(6);
		}
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.addAttachment(messageTempObj);
		msg.setTaskId(taskId);

		return sendMessage(msg, recipientsArray);

	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipients array of recipient AesopEntity objects
     * @param startTime delivery time; if positive the message is held until then
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate,
									  long startTime)
		throws VMException
	{
		Message msg;
		String sender = mailboxOwner;

		msg = new Message(userOID, sender, 1, recordedLength);
		if(userOID<0)
		{
			msg.setMessageOID(0);
			msg.setType(2);
		}
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.setTaskId(taskId);
		if(startTime>0)
		{
			msg.setStartTime(startTime);
			msg.setStatus(6);
		}

		return sendMessage(msg, recipientsArray);

	}

	/**
	 * Inserts the message into the database using the given task id.
	 */
	public static void msgInsert(Message msg, long tid) throws VMException
	{	
		VMDatabase db = null;
		try
		{
			// The connection is taken for the given task id rather than the default one. A
			// VMException rolls the insert back before it is rethrown.
			db = VMDatabase.getObject(tid);
			msg.insert(db);
			db.commit();
		}
		catch (VMException e)
		{
			if (db != null)
				db.rollback();
			throw e;
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
			db = null;
		}
	}

    /**
     * Sends a voicemail message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed.
     *
	 * If the recipient list exceeds a certain size, or contains collections
	 * (which may exceed the recipient list size when resolved), delivery of
	 * the message is forced to happen with a separate thread and not in
	 * the calling thread.  This improves the performance of the user interface
	 * because the user does not have to wait for delivery to a large recipient
	 * list to complete.  Thread forking is not used for messages with small
	 * recipient lists with no collections.
     *
     * @param messageTempObj Msg object containing msg content.
     * @param recipients array of recipient AesopEntity objects
	 *
	 * @return A VMNotification object, if required
     */
	public VMNotification sendMessage(Message messageTempObj,
									  Object[] recipientsArray)
		throws VMException
	{
		VMNotification vmNotification = null;
		LinkedList entityList = new LinkedList();
		boolean containsCollection = false;

		String sender;

		// The owner becomes the sender only when the message has none.
		if ( messageTempObj.getSender()==null )
		{
			sender = mailboxOwner;
			messageTempObj.setSender(sender);
		}
		// A non-empty display or common name from the mailbox user's entity overwrites any caller
		// name already set on the message. Entity types other than 1, 2, 4 and 8 leave it as it
		// is.
		if (user != null)
		{
			AesopEntity entity = user.getEntity();
			int type = entity.getType();
			String callerName = null;
			switch (type)
			{
				case 1:
					callerName = ((LocalUser)entity).getDisplayName();
					break;
				case 2:
				case 4:
					callerName = ((RemoteUser)entity).getDisplayName();
					break;
				case 8:
					callerName = ((AesopGroup)entity).getCommonName();
					break;
				default:
			}
			if (callerName != null && callerName.length() != 0)
				messageTempObj.setCallerName(callerName);
		}

		// The sender is read back after the default is applied, so the trace records the effective
		// sender.
		sender = messageTempObj.getSender();
	//Tracing
		if(atraceLog.if_trace(tRef,T_SEND))
		    atraceLog.clog_str(tRef,sender,M_SENDFROM,taskId);

		// Recipients are copied in order, non-entities included. Types 8, 16 and 32 force
		// background delivery whatever the count.
		for (int index = 0; index < recipientsArray.length; ++index)
		{
			if (recipientsArray[index] instanceof AesopEntity)
			{
				//If the incoming recip list contains group, hierarchy, or org
				//we are going to assume that the list might exceed 10.
				//even if groups or stuff don't exist in the recip list, not really a big deal
				switch (((AesopEntity) recipientsArray[index]).getType() )
				{
					case 8:
					case 16:
					case 32:
						containsCollection = true;
						break;
					default:
				}
			}
			entityList.add(recipientsArray[index]);
		}

		// More than 10 recipients, or any collection, queue the job and return null. Only
		// foreground delivery can return a notification.
		if (entityList.size() > 10 || containsCollection)
		{
			// Put job in queue
			//
			Debug.log(this, 3, "Sending message in background");
			MessageDeliveryThread.addJob(messageTempObj, entityList, taskId);
		}
		else
		{
			// We are within the defined recipient limit, so we can send it in the foreground
			//
			Debug.log(this, 3, "Sending message in foreground");
			vmNotification = sendMessage(messageTempObj, entityList, taskId, true);
		}

		return vmNotification;
	}

	private static VMNotification sendFutureMessage(Message msg, LinkedList recipients, long msgDuration, boolean sendNdr) throws VMException 
    {
        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "static sendFutureMessage");
		int status = 0;
		long startTime = 0;
		Object o = null;
		String list = new String("");
		String onetime = new String("");
		AesopEntity ae;
		if(msg.getStatus() != 6)
			throw new VMException("Wrong method invokation ");
		
		startTime = msg.getStartTime();
		int j = 1;
		VMNotification n = null;
		LinkedList vpimRecipients = new LinkedList();		
		Mailbox sndMbx = null;
		String mbxid = getPersonalMailboxId(msg.getSender());
		sndMbx = getMailbox(mbxid);
	
        for(int i = 0; i < recipients.size(); ++i) {
			ae = (AesopEntity) recipients.get(i);
			// Each recipient adds type, FIELD_SEP, id, RECIPIENT_SEP. For two recipients the list
			// reads type1 F id1 R type2 F id2 R, with a trailing separator.
			list = list + ae.getType() + VMFutureMessageDeliveryThread.FIELD_SEP + ae.getId()
					+ VMFutureMessageDeliveryThread.RECIPIENT_SEP;
        }

		VMAddress addr = msg.getSenderAddress();
		VMUser u = addr.getUser();	
		
		if (u != null) {
			if (atraceLog.if_trace(tRef, T_SEND))
				atraceLog.clog_str(tRef, u.getUserId(), M_SENDTO, msgDuration);
			try {
				Mailbox mbx = u.getPersonalMailbox();
				msg.setRecipientList(list);
				// The future message is first stored in the sender's own mailbox, carrying the
				// encoded recipient list.
				n = deliverMsg(mbx, msg, n, u.getUserDN());		
			} catch (Exception e) {
				Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid local address " + addr);
				if (n == null) {
					n = new VMNotification(0, msg);
					msgInsert(msg, msgDuration);
				}
				n.addRecipient(u.getUserDN());
				n.addReason(103);
			}			
		} else {
			Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid sender address ");
			if (n == null) {
				n = new VMNotification(0, msg);
				msgInsert(msg, msgDuration);
			}
			n.addRecipient(msg.getSender());
			n.addReason(103);
		}
		
		// A delivery job is queued only when storing the copy raised no notification.
		if (n == null) {	
			VMFutureMessageJob job = new VMFutureMessageJob(msg.getMsgId(), list, startTime, 0);
			job.setMessageTime(msg.getLengthMillisec());
			job.setSenderId(u.getUserDN());
			job.setSenderMailboxId(u.getPersonalMailboxId());
			// This second setSenderId overrides the DN set above, so the job keeps the user id.
			job.setSenderId(u.getUserId());
			job.setSenderDN(u.getUserDN());
			VMFutureMessageDeliveryThread.addJob(job);
		}
		return n;
	}

    /**
     *  Send a voice messsage on behalf of a caller.
     *
     *  @param	msg		the message properties.
     *  @param	recipients	the recipient list.  These are AesopEntity or VMAddress values.
     *
     *  @return	VMNotification if one is generated, null otherwise.
     */
	public static VMNotification sendMessage(Message msg, LinkedList recipients, long msgDuration, boolean sendNdr) throws VMException {
    	Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "static sendMessage");
		VMNotification n = null;
		Object o = null;
		Mailbox sndMbx = null;
		AesopEntity ae;
		boolean msgInserted = false;

		// Messages with status 6 are scheduled for later rather than delivered now.
		if(msg.getStatus() == 6) {
			return sendFutureMessage(msg, recipients, msgDuration, sendNdr);
		}
		
		try {
			LinkedList vpimRecipients = new LinkedList();
			
			String sender = msg.getSender();
		    //
		    // Need to get the senders mailbox object for NDR
		    //
		    sndMbx = getMailbox(getPersonalMailboxId(sender));
		    //
		    // If multiple recipients, then insert the message in the database. We'll delete it at the end.
		    //
		    if(recipients.size() > 1) {
		    	// With several recipients the message is stored once up front. The finally block
		    	// deletes it only when this flag is set.
		    	msgInsert(msg, msgDuration);
		    	msgInserted = true;
		    }
		    
		    boolean	umgFunctionality = VMGatewayDirLookup.hasUmgFunctionality(); 

		    Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "UMG functionality : " 
		    		+ umgFunctionality);
		    
		    Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "Expanding and checking recipient list");
		    for (int i = 0; i < recipients.size(); i++) 
		    { 
				o = null;
				o = recipients.get(i);
				if (o instanceof VMAddress) 
				{
				    VMAddress addr = (VMAddress) o;
					String p = addr.getPhoneno();
					// check if this address is already in the list.
				    for (int j = 0; j < i; j++) 
				    {
						if (p.equals(((VMAddress)recipients.get(j)).getPhoneno())) 
						{
						    o = null;
						    break;
						}
				    }
				    // unique in the list and not null -> address not duplicate or merged.
			        if (o != null) 
			        {
						VMUser u = addr.getUser();
						if (u != null) 
						{
						    if (atraceLog.if_trace(tRef, T_SEND))
						    	atraceLog.clog_str(tRef, u.getUserId(), M_SENDTO, msgDuration);
						    try 
						    {
							    Mailbox mbx = u.getPersonalMailbox();
							    // we just drop the msg if mbx is announcement only.
								//check if the mbx is announcementOnly
								if(mbx.isAnnouncementOnly()){
								    // An announcement-only mailbox silently drops the message,
								    // with no notification.
								    continue;
								}
							    n = deliverMsg(mbx, msg, n, u.getUserDN());
						    } catch (Exception e) {
								Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid local address " + addr);
								if (n == null) {
								    n = new VMNotification(0, msg);
								    msgInsert(msg, msgDuration);
								}
								n.addRecipient(u.getUserDN());
								n.addReason(103);
						    }
						} 
						else
						{
						    if (atraceLog.if_trace(tRef, T_SEND))
						    	atraceLog.clog_str(tRef, p, M_SENDTO,msgDuration);
						    String locationId = addr.getLocation();
						    AesopRemoteLocation location = null;
						    if (locationId != null) {
								try {
							    	location = AesopLocationHelper.getLocationById(locationId);
								}
								catch (Exception e) {
								}
											    
								// An unknown location, or one of type 4096 or 16384, can only be
								// reached through UMG VPIM encoding. Without UMG the recipient
								// fails with reason 102.
								if (location == null || location.getType() == 4096 
										 		 || location.getType() == 16384) {
							    	if (umgFunctionality) {
										if (location == null) {
									    	vpimRecipients.add(VMGatewayDirLookup.encodeUmgVpimAddress(
								    			addr.getPhoneno() , addr.getCachedLocationDomain()));
										} else {
									    	vpimRecipients.add(VMGatewayDirLookup.encodeUmgVpimAddress(
								    			addr.getPhoneno() , location.getDomain()));
									    }
							    	} else {
										Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid remote address " + p);
										if (n == null) {
									    	n = new VMNotification(0, msg);
											msgInsert(msg, msgDuration);
									    }
										n.addRecipient(p);
										n.addReason(102);
							    	}								
								} else {
							    	// Any other known location takes the bare phone number as its
							    	// VPIM address.
							    	vpimRecipients.add(addr.getPhoneno());
							    }
							} else {
							    if (umgFunctionality) {
									vpimRecipients.add(VMGatewayDirLookup.encodeUmgVpimAddress(
								    addr.getPhoneno() , addr.getCachedLocationDomain()));
							    } else {
							    	Debug.reportErr("mailbox", "send", 
									    4, "sendMessage: Invalid remote address " + p);
									if (n == null) {
									    n = new VMNotification(0, msg);
									    msgInsert(msg, msgDuration);
									}
									n.addRecipient(p);
									n.addReason(102);
							    }
						    }
						}
						Thread.yield();
					}
		    	} else if (o instanceof AesopEntity) {
					// The entity leaves the list here. Whatever replaces it is inserted at the
					// same index, and the --i below makes the loop process that replacement next.
					ae = (AesopEntity) recipients.remove(i);
					int type = ae.getType();
					Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: AesopEntity: type: " + ae.getTypeString(type));
					switch(ae.getType()) 
					{
					    // We'll just add the new users and remove the group.
					    case 1:
					    case 64:
							VMAddress addr = new VMAddress(ae);
							if (addr.hasMailbox()) 
							{
							    // Add the recipient back
							    o = addr;
							    recipients.add(i, o);
							}	
							else
							{ 
							    if (n == null) 
							    {
								    n = new VMNotification(0, msg);
								    msgInsert(msg, msgDuration);
							    }
								n.addRecipient(o);
								n.addReason(102);
							}
					   		break;
							
						case 2:
						case 4:
			    		case 128:
			    		case 2048:
							VMAddress addr1 = new VMAddress(ae);
							o = addr1;
							recipients.add(i, o);
			    			break;
			      		case 8:
			    		case 16:
			    		case 32:
							try {
							    // Get the leaf members of the group.
								ArrayList list = ((AesopCollection)o).getLeafMembers(null);
							    if (list == null || list.size() == 0) 
							    {
									Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,"sendMessage: empty list: " + ae.getId());
									if (n == null) 
									{
									    n = new VMNotification(0, msg);
									    msgInsert(msg, msgDuration);
									}
									n.addRecipient(o);
									n.addReason(106);
							    } 
						    else 
						    {
								// Leaf members take the group's place, so the loop walks them
								// next. Any member whose number matches an earlier address is
								// dropped by the duplicate check. The message is stored here
								// because one recipient may have expanded into many.
								recipients.addAll(i, list);
								if (!msgInserted) 
								{
								    msgInsert(msg, msgDuration);
								    msgInserted = true;
								}
							}
						} catch (AesopCollectionException ce) {
							if (n == null)
							{
							    n = new VMNotification(0, msg);
							    msgInsert(msg, msgDuration);
							}
							n.addRecipient(o);
							n.addReason(106);
						}
						break;
								
						case 1024:
						{
							VMDatabase d = null;
							String oldmsgid = null;
							int oldtype = -1;
							
							try 
							{
								Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: Sending the message to the external user ");
							

								Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,"Inserting into Non Subscriber Message Queue phoneNumber " + ae.getId());
							    
							    VMAddress saddr = msg.getSenderAddress();
							    VMUser u = saddr.getUser();
							    
							    int oldstat = msg.getStatus();
							    oldtype = msg.getType();
							    msg.setStatus(7);
							    msg.setType(52);
							    oldmsgid = msg.getMsgId();
							    // The message is restamped for the external copy: status 7, type
							    // 52 and the id suffixed, so "m12" becomes "m12-EXT". It is then
							    // delivered into the sender's own mailbox, addressed to the
							    // external number. Status is put back right after delivery, but
							    // the id and type are put back only in the finally block, so the
							    // job below carries the suffixed id.
							    msg.setMsgId(oldmsgid + "-EXT");
								if (u != null) 
								{
								    try {
									    Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: Delivering the message");
									    n = deliverMsg(sndMbx, msg, n, ae.getId(), false);
								    } catch (Exception e) {
										Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid local address "+ saddr);
										if (n == null) 
										{
										    n = new VMNotification(0, msg);
										    msgInsert(msg, msgDuration);
										}
								    	n.addRecipient(u.getUserDN());
										n.addReason(103);
								    }
								}
								msg.setStatus(oldstat);
								
								if(n == null) {
								 VMFutureMessageJob job = new VMFutureMessageJob(msg.getMsgId(), ae.getId()
									 		,0,1);
								 job.setMessageTime(msg.getLengthMillisec());
								 job.setSenderId(u.getUserId());
								 job.setSenderDN(u.getUserDN());
								 job.setSenderMailboxId(u.getPersonalMailboxId());
								 
							 	  VMFutureMessageDeliveryThread.addPhoneJobForExternalUser(job);
							 	}
							} catch (Exception e) { 
								throw new VMException(e);
							} finally {
								msg.setMsgId(oldmsgid);
								msg.setType(oldtype);
								if (d!=null) VMDatabase.freeObject(d);
							}
						break;
					}
				}
				// revisit this index, it now holds whatever replaced the removed entity.
				--i;
			} else {
				Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: Invalid Object type: " + o.getClass().getName());
		    }
		}
    	
		// Send the message by VPIM to the remote recipients.
		if (vpimRecipients.size() != 0) 
		{
		    try 
			{
				msgInsert(msg, msgDuration);

				Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,"sendMessage: sender: " + sender + ",messageId: " + msg.getMsgId());

				LinkedList badRecipients = SmtpClient.sendVpimMessage(sender, vpimRecipients , msg.getMsgId(), msg.isUrgent());
				if (badRecipients != null) 
				{
				    if (n == null) 
				    {
						n = new VMNotification(0, msg);
						msgInsert(msg, msgDuration);
				    }
				    while (badRecipients.size() > 0) 
				    {
						n.addRecipient((String) badRecipients.removeFirst());
						n.addReason(103);
				    }
				}
		    } catch (Exception e) {
					throw new VMException(e);
		    }
		}

		// When no NDR is wanted in the reply, every failure is written as an NDR into the sender's
		// mailbox instead, and null is returned. Recipients and reasons are removed in pairs, so
		// every addRecipient above must be followed by exactly one addReason.
		if (!sendNdr && sndMbx != null && n != null) 
		{
		    LinkedList recips = n.getRecipientList();
		    LinkedList reasons = n.getReasonList();
		    while (recips.size() > 0) 
		    {
		    	insertNdr(sndMbx, recips.removeFirst(), msg, ((Integer)reasons.removeFirst()).intValue());
		    }
		    n = null;
		}
    } catch (Exception e) {
    	// Any failure during sending is logged, and no notification is returned to the caller.
    	e.printStackTrace();
	    Debug.reportErr("mailbox", "sendMessage", 2, "Got Exception: " + e.getMessage());
		n = null;
	}  finally {
	    // Only delete the message if it was inserted.
		if (msgInserted) 
		{
		    Message.delete(msg.getMsgId());
		}
    }
    return n;
}

	private static VMNotification deliverMsg(Mailbox sndMbx, Message msg, VMNotification n, String recip) 
			throws Exception 
	{
		return deliverMsg(sndMbx, msg, n, recip, true);
	}    	
	
    private static VMNotification deliverMsg(Mailbox sndMbx, Message msg, VMNotification n, String recip, boolean suqueue) 
	    throws Exception 
	{
		// An exception from insertMsg leaves status at 103, and a missing mailbox gives 102. Only
		// a status of 0 counts as delivered.
		int status = 103;
		
		if (sndMbx == null) 
		{
			status = 102;
	    	
	    } else 
	    {
	    	try {
	    		status = sndMbx.insertMsg(msg);
	    		String mboxID = sndMbx.getMailboxId();
	    	} catch (Exception e) {
				Debug.reportErr("mailbox", "send", 2, "deliverMsg: Message not sent, exception: " + e.getMessage());
	    	}
	 	}
		if (status != 0) 
		{
		    Debug.reportErr("mailbox", "send", 4, "deliverMsg: Message not sent, reason: " + status);
		    if (n == null) n = new VMNotification(0, msg);
		    n.addRecipient(recip);
		    n.addReason(status);
		}
		return n;
    }

	public boolean isValidMailboxUser(VMUser user) throws VMException 
	{ 		
		return isValidMailboxUser(user.getUserDN()); 
	}
	
	public boolean isValidMailboxUser(String userdn) throws VMException 
	{ 		
		VMDatabase d = VMDatabase.getObject(taskId);
		
		try {
		    
		    // Owner rows are excluded, so the mailbox owner is not counted as a user here. The DN
		    // is normalized before it is compared.
		    String sql = "select count(*) from vm_mbxusers where owner=false and mailboxid='" + quoteSql(mailboxId) + "'" +
				" and userdn='" + quoteSql(normalizeDN(userdn)) + "';";
	
		    ResultSet r = d.query(sql);
		    
		    if (r != null && r.next()) 
		    {
				int count = r.getInt("count");
				if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
				 	d.dumpResults(r);
				if (count > 0) return true;
			}
		    return false;
		} catch (Exception e) {
			throw new VMException ("Error access user mailbox info", e);
		} finally {
			VMDatabase.freeObject(d);
		}
	}

	protected String[] getMailboxUsers() throws VMException 
	{
		VMDatabase d = VMDatabase.getObject(taskId);
		String[] ids = null;
		
		try {	
			Vector tmp = new Vector();
			String sql = "select userdn from vm_mbxusers where owner=false and mailboxid='" + quoteSql(mailboxId) + "';"; 
			ResultSet u = d.query(sql);
			
			if (u != null)
			{
				while (u.next()) 
				{
				    tmp.add(u.getString("userdn"));
				    if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
				    	d.dumpResults(u);
				}
				// Returns null, not an empty array, when the mailbox has no non-owner users.
				if (tmp.size() > 0) 
				{
				    ids = new String[tmp.size()];
				    tmp.copyInto(ids);
				}
			}

		} catch (Exception e) {
			throw new VMException ("Error access user mailbox info", e);
		} finally {
			VMDatabase.freeObject(d);
		}
		return ids;
	}
	
	public boolean isOwner(VMUser user) throws VMException 
	{
		// A user owns the mailbox if it is their personal mailbox or one listed among their
		// mailbox ids.
		if (user.getPersonalMailboxId().equals(mailboxId))
		    return true;
		String[] mailboxIds = user.getUserMailboxIds();
		if (mailboxIds != null) {
		    for (int i = 0; i < mailboxIds.length; i++)
		    {
		    	if (mailboxId.equals(mailboxIds[i])) return true;
		    }
		}
 		return false;
	}

	protected void addUser(String userdn) throws VMException 
	{ 
		VMDatabase d = VMDatabase.getObject(taskId);
		
	    try {
		    // Add the user to mbxusers
			String sql = "insert into vm_mbxusers values('" + quoteSql(mailboxId) + "','" + quoteSql(userdn) + "',false);";
		    d.execute(sql);
		    d.commit();
		} 
	    catch (VMException vme) 
	    {
			d.rollback();
			// Inserting a user who is already attached is ignored. Any other database error is
			// rethrown after the rollback.
			if (vme.getMessage().indexOf("duplicate") == -1) 
			    throw(vme);
		} finally {
			VMDatabase.freeObject(d);
		}
	}

	protected void deleteUser(String userdn) throws VMException 
	{ 
		VMDatabase d = VMDatabase.getObject(taskId);
		
		try {
		    // delete the user from mbxusers
			String sql = "delete from vm_mbxusers where mailboxId='" + quoteSql(mailboxId) + "'" +
									" and userdn='" + quoteSql(userdn) + "' and owner=false;";
		    d.execute(sql);
		    d.commit();
		} 
		catch (VMException vme) 
		{
		    d.rollback();
			throw(vme);
		} finally {
			VMDatabase.freeObject(d);
		}
	}
	
	protected void setDelete() throws VMException 
	{
		// A mailbox with a logged-in user is never marked deleted.
		if(loggedInMbxs.containsKey(this.mailboxId)) {
			throw(new VMException("Cannot delete mailbox, a user is logged in"));
		}
		
		VMDatabase d = VMDatabase.getObject();
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "Changing mailbox owner to deleted");
		String ownerid = null;
		try {
			String sql2 = "select userdn from vm_mbxusers where mailboxid = '" + quoteSql(mailboxId) + "';";
			ResultSet r = d.query(sql2);
			// The owner id is the last path segment of the first userdn row, so
			// "/sw/local/users/jdoe" gives "jdoe".
			if(r.first()) {
				String owner = r.getString("userdn");
				String[] temp = owner.split("/");
				ownerid = temp[temp.length-1];
			}
			if (ownerid != null) {
				String deleteProfiles = "delete from profile_table where owner_id = '" + quoteSql(ownerid) + "';";
				d.execute(deleteProfiles);
			}
			// The same millisecond value goes into the renamed userdn and into orphanedtime, so
			// the two stay matched.
			long l = System.currentTimeMillis();
			String sql = "update vm_mbxusers set userdn='/sw/local/users/deleted_" + l + "' where mailboxid='" + quoteSql(mailboxId) + "';";
		    d.execute(sql);
			String sql1 = "update vm_mailbox set orphanedtime=" + l + " where mailboxid='" + quoteSql(mailboxId) + "';";
		    d.execute(sql1);
		    // The rename is committed before the future-message and cascading cleanup, which get
		    // their own commit.
		    d.commit();
		
			VMFutureMessageDeliveryThread.deleteFutureMessageBasedOnOwner(ownerid);
			
			String deleteCascading = "DELETE FROM vm_cascading_config WHERE target_id = '" + quoteSql(ownerid) + "';";
			d.execute(deleteCascading);
			deleteCascading = "DELETE FROM cascading_queue WHERE owner_id = '" + quoteSql(ownerid) + "' OR target_id = '" + quoteSql(ownerid) + "';";
			d.execute(deleteCascading);
			
			d.commit();
		} 
		catch (VMException vme) 
		{
		    d.rollback();
		} catch (SQLException sqle) {
		} finally {
			if (d != null) VMDatabase.freeObject(d);
		}
	}

	// Delete the mailbox with its messages and greetings, retrying while the database is shut down.
	protected void delete() throws VMException {
		
		boolean retry = false;
		do 
		{
		    VMDatabase d = VMDatabase.getObject(taskId);
		    try 
		    {
			    // Get list of message in mailbox
			    LinkedList tmp = new LinkedList();
			    ResultSet usrmsgs = d.query("select messageid from vm_usermsg where mailboxid='" + quoteSql(mailboxId) + "';");
			    while (usrmsgs.next()) 
			    {
					tmp.add(usrmsgs.getString("messageid"));
			    }
					
			    // Delete messages
			    while (tmp.size() > 0) 
			    {
					String id = (String) tmp.removeFirst();
					d.execute("delete from vm_usermsg where messageid='" + quoteSql(id) + "' and mailboxid='" + quoteSql(mailboxId) + "';");
					Message.delete(d, id);
					d.commit();
			    }

			    // Delete greetings
				deleteGreetings(d);
				d.commit();
			    
			    // Delete rows from mbxusers
				d.execute("delete from vm_mbxusers where mailboxid='" + quoteSql(mailboxId) + "';");
			    // Delete record in mailbox table
				d.execute("delete from vm_mailbox where mailboxid='" + quoteSql(mailboxId) + "';");
			    d.commit();
			    // Make sure it is not in the cache
			    mbxCache.remove(mailboxId); 

			    // While more mailboxes exist than configured, no Llama allocation is released.
			    if (excessMailboxes > 0) 
			    {
					--excessMailboxes;
					// Once the excess count reaches zero, voicemail is enabled again.
					if (excessMailboxes == 0) MailboxManager.enableVM();
				} 
				else 
				{
				    Llama.vmMbxDeallocate("voicemail");
				}
			    updateMailboxCount(mailboxType, mailboxSize, false);
			    // The mailbox leaves the in-deletion list only after every row and count has been
			    // removed.
			    deletingMbox.remove(mailboxId);
				retry = false;
		    } 
		    catch (Exception e) 
		    {
				d.rollback();
				Debug.log(this, 3, "mailbox.delete: " + this.mailboxId + " got exception: " + e.getMessage());
				// Only shutdown or lost-connection errors are retried. The thread waits in
				// 60-second steps until the database is back, then starts the whole delete over.
				// Any other error is thrown.
				if (e.getMessage() != null && (e.getMessage().indexOf("shutdown") != -1  || e.getMessage().indexOf("No connections") != -1))
				{
				    retry = true;
				    do 
				    {
						try 
						{
						    Thread.sleep(60000);
						} catch (InterruptedException ie) {}
				    } while (VMDatabase.isShutdown());
				} else throw new VMException  ("Delete mailbox error", e);
				
		    } finally {
		    	VMDatabase.freeObject(d);
		    }
		} while (retry==true);
    }
	protected void release() {
		if( user != null ) {
			// Only login types 1 and 2 hold an entry in loggedInMbxs
			if( ( loginType == 1 ) || ( loginType == 2 ) ){
				if(	loggedInMbxs.remove(mailboxId) == null ){
				Debug.log(this, 4, "Release() mailbox " + mailboxId + 
							  " was not locked for session " + sessionId);
				}
				else{
				Debug.log(this, 4, 
					  "Release() mailbox " + mailboxId + " unlocked for session " + sessionId);
				}
			} else {
				Debug.log(this, 4, 
					  "release() skipping login check for login type " + loginType + 
					  " for session " + sessionId);
			}
			user.clearCurrentMailbox();
		} else {
			Debug.log(this, 4, 
				  "release() skipping login check (no user set) for session " + sessionId);
		}

		mailboxId = null;
		mailboxOwner = null;
		loginType = 0;
		if (allMsgList != null) {
			allMsgList.clear();
			allMsgList = null;
		}
		if (msgList != null) {
			msgList.clear();
			msgList = null;
		}
		user = null;
		httpSessionObj = null;
	}

	protected long getCreateTime() {
		return objectTime;
	}

	// Cache for Orphaned Mailbox node Xml
	private static String XML = "";
	protected static String getOrphanedXML() throws IOException {
		synchronized (XML) {
			if (XML.length()==0) {
				XML = com.cisco.aesop.voicemail.Utils.readFile("com/cisco/aesop/voicemail/OrphanedMailboxNode.xml");
			}
		}
		return XML;
	}

	// (re)create orphaned sysdb node using sysdbProducer
	protected static void createOrphanedSysdbNode( 	String nodeId, 
													String ownerDN,
													int mbxType,
													long orphanTime )
	{
		if( atraceLog.if_trace(tRef,T_ORPHAN))
			atraceLog.log_str(tRef,nodeId,M_ORPHAN);
		Debug.log("com.cisco.aesop.voicemail.Mailbox",3,"createOrphanedSysdbNode: "+nodeId);    

		// Format the given orphan time
		Calendar cal = VMSysdbTimeZone.getCalendarInstance();
		cal.setTime(new Date(orphanTime));
		Date date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy HH:mm:ss zzz");
		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity(20);
		FieldPosition fp = new FieldPosition(0);
		sb = format.format(date, sb, fp);	
       
		sysdbDir aDir = null;
		sysdbAttr aAttr = null;

		try {
			sysdbProducer prod = new sysdbProducer("/sw/apps/Voicemail/orphanedMailboxes");    
			HashMap nval = new HashMap();
			nval.put("?NODE?",nodeId);       
			prod.node_attach(getOrphanedXML(),nval);

			aDir = new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");
			aAttr = new sysdbAttr(aDir,nodeId,"ownerDn");
			aAttr.set(new attrValue(ownerDN));
			aAttr.relse();
			aAttr = null;
			aAttr = new sysdbAttr(aDir,nodeId,"mailboxType");
			aAttr.set(new attrValue(mbxType));
			aAttr.relse();
			aAttr = null;
			aAttr = new sysdbAttr(aDir,nodeId,"orphanedTime");  
			aAttr.set(new attrValue(sb.toString().trim()));

			// Detach the regular mailbox node, if there is one
			sysdbProducer tempProd = (sysdbProducer)VMSysdbAgent.mailboxNodes.get(nodeId);
		    if (tempProd != null) {
			    tempProd.node_detach();
			    tempProd.relse();
			    
			    //remove from cache
			    VMSysdbAgent.mailboxNodes.remove(nodeId);
			    
			    //remove mailbox from subscriber lists
			    VMSysdbMailboxSubs.deleteNode(ownerDN);	    
		    }
		} catch(Exception e) {
			Debug.reportErr("mailbox", "orphanedMailbox", 2,
				"createOrphanedSysdbNode: Got exception: "+e.getMessage());
		} finally {
			try { if( aAttr != null ) aAttr.relse(); } catch( sysdbException e ) { }
			try { if( aDir != null ) aDir.relse(); } catch( sysdbException e ) { }
		}
	}

	// delete orphaned sysdb node using sysdbProducer
    protected static void deleteOrphanedSysdbNode( String nodeId ) {
		if (atraceLog.if_trace(tRef, T_ORPHAN))
			atraceLog.log_str(tRef,nodeId,M_DORPHAN);
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
				"deleteOrphanedSysdbNode: " + nodeId);
		sysdbAttr aAttr = null;
		sysdbDir aDir = null;
		try {
			// check for presence of Orphaned sysdb node
			try {
				aDir = new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");
				aAttr = new sysdbAttr(aDir, nodeId, "ownerDn" );
			} catch( Exception getordphan ) {
			Debug.log("com.cisco.aesop.voicemail.Mailbox", 
					  3,"deleteOrphanedSysdbNode: " + getordphan.getMessage());
				if( getordphan.getMessage().indexOf("no such") != -1 ) {
					// Node to be deleted does not exist. Just return.
					return;
				}
			} finally {
				try { if( aAttr != null ) aAttr.relse(); } 
				catch( sysdbException e ) { } 
				try { if( aDir != null ) aDir.relse(); } 
				catch( sysdbException e ) { }
			}
			// now do sysdb delete of orphaned Node
			sysdbProducer prod = new sysdbProducer("/sw/apps/Voicemail/orphanedMailboxes");
			HashMap nval = new HashMap();
			nval.put("?NODE?", nodeId);
			prod.node_attach(getOrphanedXML(), nval);
			prod.node_detach();
			prod.relse();
		} catch (Exception e) {
			Debug.reportErr("mailbox", "orphanedMailbox", 2,
					"deleteOrphanedSysdbNode: Got exception: "
							+ e.getMessage());
		}
	}
	
	// Reclaim an orphaned mailbox node as a regular mailbox node.
	protected static void reclaimOrphanedSysdbNode(String nodeId)
	{
		if (atraceLog.if_trace(tRef, T_ORPHAN))
			atraceLog.log_str(tRef,nodeId,M_RECLAIM);
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 
				  3,"reclaimOrphanedSysdbNode: "+nodeId);    

		try {
			deleteOrphanedSysdbNode(nodeId);
			VMSysdbMailboxNode.createNode(nodeId);

		} catch(Exception e) {
			Debug.reportErr("mailbox", "orphanedMailbox", 2,
				"reclaimOrphanedSysdbNode: Got exception: "+e.getMessage());
		}
	}

	protected static void doGarbageCollect() {
		forceGC = true;
		if (mt.isSleeping()) {
			mt.interrupt();
		}
	}

	/**
	 * Get information about all messages in the mailbox
	 *
	 * @return List of MsgInfo objects
	 */
	public LinkedList getAllMessageInfo() throws VMException {
		return getMessageInfo(0, "");
	}

	/**
	 * Get information about all the messages in the provided folder
	 * of the current mailbox.
	 *
	 * @param folder Id of folder from which to return message info
	 *
	 * @return List of MsgInfo objects
	 */
	public LinkedList getMessageInfo(int folder) throws VMException {
		return getMessageInfo(folder, "");
	}

	public LinkedList getMessageInfo(int folder,int[][] ranges) throws VMException {
		return getMessageInfo(folder, com.cisco.aesop.voicemail.Message.getRangeString(ranges));
	}

	public LinkedList getMessageInfo(int folderId, String filter) throws VMException {
		VMDatabase db = null;
		LinkedList retlist = new LinkedList();
		ResultSet rs = null;

		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		db = VMDatabase.getObject(taskId);
		try {
			String dirClause = " order by uid asc ";
			String msgTypeClause = "<100";
			String folderClause = "";
			if(folderId != 0) {
				folderClause = " and folder=" + folderId; }
			if (!filter.equals("")){
				filter = " and " + filter; }
			String query = "select  uid, recent, answered, flagged, state, urgent "+ // 6 items
				" from vm_usermsg, vm_message where vm_usermsg.messageid=vm_message.messageid"
							 + folderClause
							 + filter // does nothing if filter is empty
							 + " and state <>" + 4
							 + " and state <>" + 6
							 + " and state <>" + 7
							 + " and state <> " + 0
							 + "  and mailboxid='" + mailboxId + "'"
							 + " and messagetype" + msgTypeClause
							 + dirClause
							 + ";";
			rs = db.query(query);
			MsgInfo info = null;

			int urgent = 0;
			int recent = 0;
			int answered = 0;
			int flagged = 0;
			int status = 0;
			int uid = 0;

			try {
				// Create the List object to return.
				retlist = new LinkedList();
				while (rs.next()) {
					status = rs.getInt( "state" );
					recent = rs.getBoolean( "recent" )?1:0;
					answered = rs.getBoolean( "answered" )?1:0;
					flagged = rs.getBoolean( "flagged" )?1:0;
					urgent = rs.getBoolean( "urgent" )?1:0;
					uid = rs.getInt( "uid" );

					info = new MsgInfo(uid);

					info.setStatus(status);
					info.setRecent(recent == 1);
					info.setFlagged(flagged == 1);
					info.setAnswered(answered == 1);

					info.resetChangeFlags();
					retlist.add(info);
				}
			} catch (SQLException e) {
				VMDatabase.checkForBadResponse(e);
				throw new VMException(e);
			}
		} catch (VMException e) {
			throw new VMException("Error getting first message", e);
		} finally {
			if (db != null) {
				db.freeObject(db);
			}
		}
		return retlist;
	}

	/**
	 * Get message information from MsgInfo and populate
	 * a Message object.
	 */
	public com.cisco.aesop.voicemail.Message getMessage(MsgInfo minfo)
		throws com.cisco.aesop.voicemail.VMException {
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, " " + minfo.getUID());
		if (user == null) {
			throw new VMException("Operation not valid from non-users mailbox");
		}
		com.cisco.aesop.voicemail.Message msg = com.cisco.aesop.voicemail.Message.getMessage(
			minfo.getUID());
		populateUserAttributesForMessage(msg);
		return msg;
	}

	/**
	 * Get UID validity which indicates if UID's in the mailbox are valid
	 * @return an int which indicates if the current UIDs are valid
	 * @throws VMException when the UID validity cannot be read
	 */
	public int getUIDValidity() throws VMException {
		VMDatabase db = null;
		ResultSet rs = null;
		int uidValidity = 0;

		db = VMDatabase.getObject(taskId);

		try {
			String query = "select uidvalidity from vm_mailbox where mailboxid='" + quoteSql(mailboxId) + "';";
			rs = db.query(query);
			if (rs != null && rs.next()) {
			    uidValidity = rs.getInt(1);
			}
		} catch (Exception e) {
			throw new VMException("Error getting nextUID", e);
		} finally {
			if (db != null) {
				db.freeObject(db);
			}
		}
		return uidValidity;
	}

	/**
	 * Populate the transient attributes from the vm_usermsg table
	 * for the given message.
	 * The attributes are: Recent and State.
	 */
	protected void populateUserAttributesForMessage(
		com.cisco.aesop.voicemail.Message msg)
		throws com.cisco.aesop.voicemail.VMException {
		ResultSet rs = null;
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "populateUserAttributesForMessage: " + msg.getMsgId());
		VMDatabase db = VMDatabase.getObject(taskId);
		try {
			String q = "select state, recent from  vm_usermsg where " +
				" messageid='" + msg.getMsgId() + "' and mailboxid='" + 
				mailboxId + "' ;";
			rs = db.query(q);
			if (rs.next()) {
				msg.setStatus(rs.getInt("state"));
				msg.setRecent(rs.getBoolean("recent"));
			}
		} catch (SQLException e) {
			Debug.reportErr("message", "populateUserAttributesForMessage", 
				2, 
				"populateUserAttributesForMessage: Got Exception: " + e);
			throw new VMException("populateUserAttributesForMessage");
		} catch (VMException e) {
			Debug.reportErr("message", "populateUserAttributesForMessage", 
				2, 
				"populateUserAttributesForMessage: Got Exception: " + e);
			throw e;
		}finally {
			if (db != null) {
				db.freeObject(db);
			}
		}
	}

	/**
	 * Save the state and the RECENT, FLAGGED and ANSWERED flags of a message
	 * if they changed.
	 */
	public void saveMessage(MsgInfo msg) throws VMException {
		String query = "";
		com.cisco.aesop.voicemail.Message message = null;
		boolean needupdate = false;
		String setClause = "";
		if (atraceLog.if_trace(tRef,T_SAVE))
          atraceLog.log_str(tRef,"saveMessage(MsgInfo) ",M_SAVE);
		if (msg.isStateChanged()) {
			message = getMessage(msg);
			int stnew = msg.getStatus();
			// 1: save as new, 2: save, 3: delete
			if (stnew == 1) {
				saveMessageAsNew(message);
			} else if (stnew == 2) {
				saveMessage(message);
			} else if (stnew == 3) {
				deleteMessage(message);
			}
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message state changed from " + message.getStatus() + " to " + stnew,M_SAVE);
		}
		if (msg.isRecentChanged()) {
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message RECENT flag changed to " + msg.isRecent(),M_SAVE);
			needupdate = true;
			setClause += "recent=" + (msg.isRecent() ? "true" : "false");
			counts.adjust(MessageCounts.RECENT,-1);
		}

		if (msg.isFlaggedChanged()) {
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message FLAGGED flag changed to " + msg.isFlagged(),M_SAVE);
			needupdate = true;
			if(!setClause.equals("") ) setClause += ", ";
			setClause += "flagged=" + (msg.isFlagged() ? "true" : "false");
			}

		if (msg.isAnsweredChanged()) {
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message ANSWERED flag changed to " + msg.isAnswered(),M_SAVE);
			needupdate = true;
			if(!setClause.equals("") ) setClause += ", " ;
			setClause += " answered=" + (msg.isAnswered() ? "true" : "false");
		}
		if (needupdate) {
			query = "update vm_usermsg set " + setClause + " from vm_message where " +
				"vm_message.uid='" + msg.getUID() + "' and " +
				"vm_usermsg.mailboxid='" + mailboxId + "' and " +
				"vm_message.messageid=vm_usermsg.messageid;";
			VMDatabase db = VMDatabase.getObject(taskId);
			try {	
			    db.execute(query);
			    db.commit();
					cachedMbx.setNotification(msg);
				} catch (VMException e) {
					db.rollback();
					throw new VMException("Message State change error",e);
				} finally {
					if (db !=null) {
						db.freeObject(db);
					}
				}
			}
	}

	/** This is to erase the message marked as "DELETED" permanently from the
	  * database
	  */
	public void eraseDeletedMessage(MsgInfo msgInfo) throws VMException {
		VMDatabase db = null;
		Statement stmt = null;
		int totLenMSec=0;
		int msgLenMSec=0;
		LinkedList msgIds=null;
		try {
			msgIds = new LinkedList();
			db = VMDatabase.getObject();
			stmt = db.createStatement();
			ResultSet rs = db.query("select vm_usermsg.messageid, recent from vm_usermsg, vm_message where state="
        	       +3+" and mailboxid='"+mailboxId+"' and vm_message.uid="+msgInfo.getUID()+" and vm_message.messageid=vm_usermsg.messageid ;");
			String msgId=null;
			boolean recent=false;
			Message deleteMsg=null;
			if ((rs != null) && rs.next()) {
				msgId=rs.getString("messageid");
				recent=rs.getBoolean("recent");
				// adjust new message count if message being erased is flagged as recent
				if (recent) {
					counts.adjust(MessageCounts.RECENT,-1);
				}
				deleteMsg=Message.getMessage(db,stmt,msgId);
				msgLenMSec=deleteMsg.getLengthMillisec();
				db.execute("delete from vm_usermsg where state="+
				3+" and mailboxid='"+mailboxId+"' and messageid='"+msgId+"' ;");
				// adjust length
				updateMsgTime(db,-msgLenMSec);
				db.commit();
				// adjust message count
				counts.adjust(MessageCounts.DELETED,-1);
				// physically delete message
				Message.delete(db,msgId);
			}
		} catch (VMException e) {
			if (db != null) db.rollback(); 
		    throw new VMException(e);
		} catch (java.sql.SQLException e) {
			if (db != null) db.rollback();
		    throw new VMException(e);
		} finally {
			if (db !=null) VMDatabase.freeObject(db);
		}
	}

	/** This is to erase the message marked as "DELETED" permanently from the
	  * database
	  */
	public void eraseDeletedMessage(com.cisco.aesop.voicemail.Message deleteMsg) throws VMException {
		VMDatabase db = null;
		Statement stmt = null;
		int totLenMSec=0;
		int msgLenMSec=0;
		LinkedList msgIds=null;
        
		try {
			msgIds = new LinkedList();
			db = VMDatabase.getObject();
			stmt = db.createStatement();
			msgLenMSec=deleteMsg.getLengthMillisec();
			db.execute("delete from vm_usermsg where state="+
					   3+
					   " and mailboxid='"+mailboxId+
					   "' and messageid='"+deleteMsg.getMsgId()+"' ;");
			// adjust length
			updateMsgTime(db,-msgLenMSec);
			db.commit();
			// adjust message count; future messages and messages of type 52 are not counted
			if ((!deleteMsg.getFutureMsg())&&(deleteMsg.getType() != 52)) {
				counts.adjust(MessageCounts.DELETED,-1);
			}
			// physically delete message
			Message.delete(db,deleteMsg.getMsgId());
		} catch (VMException e) {
			if (db != null) db.rollback(); 
			throw new VMException(e);
		} finally {
			if (db !=null) VMDatabase.freeObject(db);
		}
	}

	public void moveMessages(int[][] ranges, int toFolderId) throws VMException {
		com.cisco.aesop.voicemail.Message.move(mailboxId, ranges, toFolderId);
		// if we got here, it means move succeeded
		LinkedList list = this.getMessageInfo(0,ranges);
		for(int i=0;i<list.size();i++) {
			MsgInfo info = (MsgInfo)list.get(i);
			info.setFolder(toFolderId);
			info.setRecent(true);
		}
		cachedMbx.setNotification(list);
	}

	private void setNotification(MsgInfo msg) {
		if (atraceLog.if_trace(tRef,T_NOTIFICATION)) {
			atraceLog.clog_str(tRef, mailboxId+","+msg.getUID(), M_NOTIFICATION,taskId);
		}
		synchronized (cachedMbx.db_notification) {
			if (cachedMbx.db_notification != null) {
				if (atraceLog.if_trace(tRef,T_NOTIFICATION)) {
					atraceLog.clog_str(tRef, "Number of Observers "+cachedMbx.db_notification.countObservers()+ "  Regular Notification",M_NOTIFICATION,taskId);
					atraceLog.clog_str(tRef, "Notification Sent (MsgInfo Object Dump)===> \n"+
					   "MsgInfo.UID=" + msg.uid + "\n",M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef,
					   "MsgInfo.state=" + msg.getStatus(),M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef,"MsgInfo.recent=" + msg.isRecent(),M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef, "MsgInfo.flagged=" + msg.isFlagged(),M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef,"MsgInfo.deleted=" + msg.isDeleted(),M_NOTIFICATION,taskId);
				}
				cachedMbx.db_notification.setChanged();
				cachedMbx.db_notification.notifyObservers(msg); 
			}
		}
	}

	private void setNotification(LinkedList MsgList) {
		synchronized (cachedMbx.db_notification) {
			if (atraceLog.if_trace(tRef,T_NOTIFICATION)) {
					atraceLog.clog_str(tRef, "Number of Observers "+cachedMbx.db_notification.countObservers()+ " Expunged Notification",M_NOTIFICATION,taskId);
					atraceLog.clog_str(tRef, "Number of Expunged Elements "+MsgList.size()+"\n",M_NOTIFICATION,taskId);
					int msgCount = MsgList.size();
					for (int i=0; i<msgCount ;i++ ) {
						MsgInfo msg = (MsgInfo)MsgList.get(i);
						atraceLog.clog_str(tRef,"Message UID ="+ msg.getUID(),M_NOTIFICATION,taskId);
					}			
			}
			if (cachedMbx.db_notification != null) {
				cachedMbx.db_notification.setChanged();
				cachedMbx.db_notification.notifyObservers(MsgList);
			}
		}
	}

	private static class MailboxThread extends Thread
	{
		private class SpindownThread extends Thread
		{
			boolean	force	= false;

			public SpindownThread(boolean force)
			{
				this.force = force;
			}

			public void run()
			{
				try
				{
					int actualCalls = 0;
					sysdbDir dir = null;
					sysdbAttr attr = null;
					int prefValue;
					int sipActiveCalls = 0;
					int jtapiActiveCalls = 0;
					Runtime runtime = Runtime.getRuntime();
					Calendar cal = VMSysdbTimeZone.getCalendarInstance();
					for (int retry = 0; retry < 18 && cal.get(Calendar.HOUR_OF_DAY) < 4; retry++)
					{
						try
						{
							dir = new sysdbDir("/sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip");
							attr = new sysdbAttr(dir, "callStats", "activeCalls");
							prefValue = attr.get(attr.typeof()).int32();
							sipActiveCalls = prefValue;
							dir.relse();
							dir = null;
							attr.relse();
							attr = null;
							if (callAgent.equals("CCM"))
							{
								dir = new sysdbDir("/sw/apps/wf/ccnapps/runtime/subsystems/subsystemJtapi");
								attr = new sysdbAttr(dir, "callStats", "activeCalls");
								jtapiActiveCalls = attr.get(attr.typeof()).int32();
							}
						}
						catch (Exception ex)
						{
							Debug.reportErr("system", "management", 4, ex);
						}
						finally
						{
							try
							{
								if (attr != null)
								{
									attr.relse();
									attr = null;
								}
							}
							catch (sysdbException ex)
							{
							}
							try
							{
								if (dir != null)
								{
									dir.relse();
									dir = null;
								}
							}
							catch (sysdbException ex)
							{
							}
						}

						actualCalls = sipActiveCalls + jtapiActiveCalls;

						if (actualCalls == 0)
						{
							Debug.reportErr("system", "management", 4,
									"Attempting to spindown drive. Message will follow if spindown fails.");
							try
							{
								sleep(5000); // sleep 5 seconds before trying spindown
							}
							catch (InterruptedException e)
							{
								Debug.reportErr("system", "management", 4, e);
							}
							runtime.exec("spindown-drive");
							try
							{
								sleep(70000); // give the drive over a minute before checking its status
							}
							catch (InterruptedException e)
							{
								Debug.reportErr("system", "management", 4, e);
							}
							Process proc = null;
							proc = runtime.exec("spindown-drive -status");
							proc.waitFor();
							int retValue = proc.exitValue();
							if (retValue == 0)
							{
								spunDown = true;
								break;
							}
							Debug.reportErr("system", "management", 4, "Drive did not spin down. retValue=" + retValue);
						}
						else
						{
							Debug.reportErr("system", "management", 4, "Unable to spin down due to active calls "
									+ "sipCalls=" + sipActiveCalls + " jtapiCalls=" + jtapiActiveCalls);
						}
						try
						{
							Debug.reportErr("system", "management", 4, "Drive did not spin down try again in 10 min. retry count = " + retry);
							sleep(600000);
						}
						catch (InterruptedException e)
						{
							Debug.reportErr("system", "management", 4, e);
						}
						cal = VMSysdbTimeZone.getCalendarInstance();
					}
					if (!spunDown)
					{
						Debug.reportErr("system", "management", 4, "Drive did not spin down");
					}
					if (!spunDown && force)
					{
						Debug.reportErr("system", "management", 4, "Force spin down of drive initiated");
						runtime.exec("spindown-drive -force");
					}
				}
				catch (Exception e)
				{
					Debug.reportErr("system", "management", 4, e);
				}
			}
		}

		boolean	sleeping	= false;

		public MailboxThread()
		{
			super();
		}

		public void run()
		{
			int lastDay = 0;
			Calendar cal = VMSysdbTimeZone.getCalendarInstance();

			int prefValue;
			sysdbDir dir;
			sysdbAttr attr;

			int lastDiskSpinDownDay = 0;
			int today;
			boolean enabled;

			while (true)
			{
				if ((!forceGC && cal.get(Calendar.DAY_OF_YEAR) == lastDay) || cal.get(Calendar.HOUR_OF_DAY) != 0)
				{
					sleeping = true;
					try
					{
						Thread.sleep(120000);
						cal = VMSysdbTimeZone.getCalendarInstance();
						continue;
					}
					catch (InterruptedException e)
					{
						// an interrupt runs the collection right away
					}
				}
				sleeping = false;
				forceGC = false;
				if (!startup)
				{
					if (!mbxGC)
					{
						doGC();
					}
				}
				cal = VMSysdbTimeZone.getCalendarInstance();
				lastDay = cal.get(Calendar.DAY_OF_YEAR);

				String propName = "disk_spindown";

				enabled = false;
				try
				{
					dir = new sysdbDir("/sw/apps/platformCapabilities");
					attr = new sysdbAttr(dir, "global", propName);
					prefValue = attr.get(attrType.INT32).int32();
					if (prefValue == 1)
					{
						enabled = true;
					}
					attr.relse();
					dir.relse();
				}
				catch (sysdbException e)
				{
					Debug.reportErr("mailbox", "garbageCollect", 2, "Got exception:" + e.getMessage());
				}

				if (enabled && cal.get(Calendar.HOUR_OF_DAY) < 4)
				{ // spin down at most once a day, in the early morning hours
					today = cal.get(Calendar.DAY_OF_YEAR);
					if (today != lastDiskSpinDownDay)
					{
						boolean force = false;
						lastDiskSpinDownDay = today;
						if (!spunDown)
						{
							force = true;
						}
						new SpindownThread(force).start();
					}
				}
			}
		}

		private void doGC()
		{
			Debug.reportErr("mailbox", "garbageCollect", 4, "Running Garbage Collect");
			garbageCollect();
			synchronized (totalsObject)
			{
				totalMessageTime = getSystemMessageTime(100);
				totalMessageCount = getSystemMessageCount(100);
				totalGreetingTime = getSystemMessageTime(200);
				totalGreetingCount = getSystemMessageCount(200);
				calculateStoragePercent();
			}
			Debug.reportErr("mailbox", "garbageCollect", 4, "Garbage Collect Completed");
		}

		public boolean isSleeping()
		{
			return (sleeping);
		}
	}

	private static class DeleteMbxThread extends Thread
	{
		private Mailbox	mbx	= null;

		protected DeleteMbxThread()
		{

		}

		public void run()
		{
			while (!SmtpClient.isJobQueueInitialized())
			{
				try
				{
					Thread.sleep(60000);
				}
				catch (InterruptedException e)
				{

				}
			}

			while (true)
			{
				synchronized (jobs)
				{
					while (jobs.size() == 0)
					{
						try
						{
							jobs.wait();
						}
						catch (InterruptedException e)
						{

						}
					}
					mbx = (Mailbox) jobs.removeFirst();
				}
				try
				{
					Debug.log(this, 3, "Backgrounding Mailbox.delete()");
					mbx.delete();
				}
				catch (VMException e)
				{
					Debug.log(this, 3, mbx.getMailboxId() + " got exception: " + e.getMessage());
					if (e.getMessage().indexOf("shutdown") != -1 || e.getMessage().indexOf("No connections") != -1)
					{
						synchronized (jobs)
						{
							jobs.add(mbx);
						}
						do
						{
							try
							{
								Thread.sleep(60000);
							}
							catch (InterruptedException ex)
							{

							}
						}
						while (VMDatabase.isShutdown());
					}
				}
			}
		}
	}

	/**
	 * send notification message to all the observers
	 * 
	 * @param notifyInfo value passed on to the observers
	 */
	protected void setNotification(Integer notifyInfo) 
	{
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
		{
			atraceLog.clog_str(tRef, mailboxId + "," + notifyInfo.intValue(), M_NOTIFICATION, taskId);
		}

		synchronized (cachedMbx.db_notification)
		{
			// If we don't have notification on, then we don't have
			// anyone requesting notification.

			if (this.cachedMbx.db_notification != null)
			{
				if (atraceLog.if_trace(tRef, T_NOTIFICATION))
				{
					atraceLog.clog_str(tRef, "Number of Observers " + this.cachedMbx.db_notification.countObservers() + "  Regular Notification", M_NOTIFICATION,
							taskId);
				}

				this.cachedMbx.db_notification.setChanged();
				this.cachedMbx.db_notification.notifyObservers(notifyInfo);
			}
		}
	}

	public void addObserver(Observer o) throws VMException
	{
		if(cachedMbx.db_notification==null)
		{
			throw new VMException("db_notification not created \n");	
		}
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
			atraceLog.clog_str(tRef, "addObserver ", M_NOTIFICATION, taskId);

		cachedMbx.db_notification.addObserver(o);
	}

	public void deleteObserver(Observer o)
	{
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
			atraceLog.clog_str(tRef, "deleteObserver ", M_NOTIFICATION, taskId);

		if (this.cachedMbx.db_notification != null)
			this.cachedMbx.db_notification.deleteObserver(o);
	}

	public void deleteObservers()
	{
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
			atraceLog.clog_str(tRef, "deleteObservers ", M_NOTIFICATION, taskId);

		if (this.cachedMbx.db_notification != null)
			this.cachedMbx.db_notification.deleteObservers();
	}

	
	public int getFutureMessagesCount() throws VMException
	{		
		
		VMDatabase db = null;
		ResultSet rs;
		int count=0;
		try
		{
			db= VMDatabase.getObject();
			rs = db.query("select count(*) from vm_usermsg where state='6' and mailboxId='"
					+ mailboxId + "' ;");
			if (rs.next())
			{
				count= rs.getInt("count");
				if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
					db.dumpResults(rs);
			}
		}
		catch (Exception e)
		{
			throw new VMException( "Mailbox count error",e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		return count;
	}

	public SubscriberCascadeConfig getSubscriberCascadeConfig() throws VMException
	{
		if (this.subCascadeConfig == null)
		{
			this.subCascadeConfig = new SubscriberCascadeConfig(this.mailboxId);
		}

		return this.subCascadeConfig;
	}

	public Mailbox getCachedMbx()
	{
		return cachedMbx;
	}

	/**
	 * Returns the greeting that applies now for the given caller number and call context.
	 * 
	 * @param extNum
	 * @param contxt
	 * @return Greeting
	 * @throws VMException
	 */
	public Greeting getCurrentGreeting(String extNum, String contxt) throws VMException
	{
		int altGrtRowNum = 0;
		int busyGrtRowNum = 0;
		int internalGrtRowNum = 0;
		int closedGrtRowNum = 0;
		int stdGrtRowNum = 0;
		int grtRowNum;
		boolean busyForward = false;
		long enabledTill = 0;
		int grtType = 10;
		ResultSet rs = null;
		VMDatabase db = null;
		Greeting grt = null;
		String tmpBuff = null;

		if (contxt != null)
		{
			busyForward = (contxt.equals("FORWARD_BUSY")) ? true : false;
		}

		try
		{
			db = VMDatabase.getObject(taskId);
			tmpBuff = "select * from vm_greeting where mailboxid=" + "'" + mailboxId + "'" + " and " + "(enabledtilltime=0"
					+ " or enabledtilltime > " + System.currentTimeMillis() + ");";

			rs = db.query(tmpBuff);

			/*
			 * Check if there are a greetings for current time in future.
			 */
			while (rs != null && rs.next())
			{
				enabledTill = rs.getLong("enabledtilltime");
				grtType = rs.getInt("greetingtype");

				// If the greeting falls in the range of Alternate Greeting then store the greeting type
				// This will take precedence over other greetings
				if (grtType >= 11 && grtType <= 14)
				{
					altGrtRowNum = rs.getRow();
					break;
				}

				// If not store the current grteting type so that, it can be later used.
				switch (grtType)
				{
					case 20:
					{
						if (busyForward)
						{
							busyGrtRowNum = rs.getRow();
						}
						break;
					}

					case 22:
					{
						if (extNum != null)
						{
							if (VMUser.getUserByPhoneNoORe164(extNum) != null)
							{
								internalGrtRowNum = rs.getRow();
							}
						}
						break;
					}

					case 21:
						if (VMCurrentBizSchedule.isBusinessClosed())
						{
							closedGrtRowNum = rs.getRow();
						}
						break;

					case 10:
					{
						stdGrtRowNum = rs.getRow();
						break;
					}
				}
			}

			Debug.log(this, 3, "Enabled Greeting altGrtRowNum:" + altGrtRowNum + " busyGrtRowNum:" + busyGrtRowNum + " internalGrtRowNum:"
					+ internalGrtRowNum + " closedGrtRowNum:" + closedGrtRowNum + " stdGrtRowNum:" + stdGrtRowNum);
			if (altGrtRowNum == 0)
			{
				if (busyGrtRowNum != 0)
				{
					grtRowNum = busyGrtRowNum;
				}
				else if (internalGrtRowNum != 0)
				{
					grtRowNum = internalGrtRowNum;
				}
				else if (closedGrtRowNum != 0)
				{
					grtRowNum = closedGrtRowNum;
				}
				else if (stdGrtRowNum != 0)
				{
					grtRowNum = stdGrtRowNum;
				}
				else
				{
					grtRowNum = 0;
				}
			}
			else
			{
				grtRowNum = altGrtRowNum;
			}

			if (grtRowNum != 0)
			{
				rs.absolute(grtRowNum);

				grt = new Greeting(rs.getString("greetingid"), rs.getInt("greetingtype"), rs.getInt("messagelength"), rs.getInt("messagesize"), rs
						.getInt("greetingoid"), rs.getLong("enabledtilltime"), rs.getInt("recordingtype"), taskId, mailboxId, true);
			}
			else
			{
				grt = createDefaultGreeting(10);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			VMDatabase.checkForBadResponse(e);
			throw new VMException("Error getting Greeting", e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new VMException(e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		return (grt);
	}

	/**
	 * Method getCurrentGreeting.
	 * 
	 * @return Greeting
	 * @throws VMException
	 */
	public Greeting getCurrentGreeting() throws VMException
	{
		return (getCurrentGreeting(null, null));
	}

	public Greeting[] getGreetings(boolean current, String whereclause, int matchindex) throws VMException
	{
		Greeting[] grtArr = new Greeting[] { null, null, null, null, null, null, null, null, null, null, null, null, null };
		ResultSet rs = null;
		long enabledTill = 0;
		VMDatabase db = null;
		Greeting greeting = null;
		int type = 0;

		StringBuffer qry = null;
		try
		{
			db = VMDatabase.getObject(taskId);
			qry = new StringBuffer("select * from vm_greeting where mailboxid=" + "'" + mailboxId + "'");

			if (current)
			{
				qry.append(" and (enabledtilltime= 0 or enabledtilltime > " + System.currentTimeMillis() + ") ");
			}

			if (whereclause != null)
			{
				qry.append(whereclause);
			}

			qry.append(";");
			rs = db.query(qry.toString());

			while (rs != null && rs.next())
			{
				enabledTill = rs.getLong("enabledtilltime");
				type = rs.getInt("greetingtype");
				greeting = new Greeting(rs.getString("greetingid"), type, rs.getInt("messagelength"), rs.getInt("messagesize"), rs.getInt("greetingoid"),
						enabledTill, rs.getInt("recordingtype"), taskId, mailboxId, true);

				grtArr[greeting.getType() - 10] = greeting;
			}

			if (!current)
			{
				for (int index = 10; index <= 22; index++)
				{
					if (grtArr[index - 10] == null)
					{
						grtArr[index - 10] = createDefaultGreeting(index);
					}
				}
			}
		}
		catch (SQLException e)
		{
			VMDatabase.checkForBadResponse(e);
			throw new VMException("Error getting Greeting", e);
		}
		catch (Exception e)
		{
			throw new VMException(e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}

		return grtArr;
	}

	/**
	 * Method getAllGreetings.
	 * 
	 * @return Greeting[]
	 * @throws VMException
	 */
	public Greeting[] getAllGreetings() throws VMException
	{
		return getGreetings(false, null, 0);
	}

	/**
	 * Method createDefaultGreeting.
	 * 
	 * @param greetingType
	 * @return Greeting
	 */
	private Greeting createDefaultGreeting(int greetingType)
	{
		Greeting tmpGreeting = new Greeting();
		tmpGreeting.setType(greetingType);
		tmpGreeting.setEnabledTillTime(-1L);
		tmpGreeting.setMailboxId(mailboxId);
		tmpGreeting.setRecordingType(1);
		tmpGreeting.setTaskId(taskId);
		tmpGreeting.setRowExistsInDB(false);
		return (tmpGreeting);
	}

	protected static void updateTotalGreetingCount(int greetingCount)
	{
		synchronized (totalsObject)
		{
			totalGreetingCount = greetingCount;
		}
	}

	protected static void updateTotalGreetingTime(int time)
	{
		synchronized (totalsObject)
		{
			totalGreetingTime = time;
		}
	}

	public CallerCallflowEffective getCallerCallflowEffective() throws CallerCallflowException
	{
		if (cachedMbx != null && this != cachedMbx)
		{
			return cachedMbx.getCallerCallflowEffective();
		}

		if (callerCallflowEffective == null)
		{
			callerCallflowEffective = readCallerCallFlow();
		}
		return callerCallflowEffective;
	}

	/**
	 * Calling this causes the callerCallflowEffective object to reread the underlying database.
	 * 
	 */
	public void refreshCallerCallflow() throws CallerCallflowException
	{
		if (cachedMbx != null && this != cachedMbx)
		{
			cachedMbx.refreshCallerCallflow();
		}
		callerCallflowEffective = readCallerCallFlow();
	}

	private CallerCallflowEffective readCallerCallFlow() throws CallerCallflowException
	{
		CallerCallflowMailbox mbxCcf = new CallerCallflowMailbox(mailboxId);
		mbxCcf.readObject();
		return new CallerCallflowEffective(mbxCcf);
	}

	private static void moveGreetingType()
	{
		ResultSet rs = null;
		VMDatabase db1 = null;
		VMDatabase db2 = null;
		int type = 10;
		String mailBoxId = null;
		int rowCount = 0;

		try
		{
			File f = new File("/.upgrade_install");
			File f1 = new File("/.restore_done");
			if (f.exists() || f1.exists())
			{
				db1 = VMDatabase.getObject();
				rs = db1.query("select mailboxid, greetingtype from vm_mailbox;");
				if (rs != null)
				{
					db2 = VMDatabase.getObject();
					while (rs != null && rs.next())
					{
						type = rs.getInt("greetingtype");
						mailBoxId = rs.getString("mailboxid");
						rowCount = db2.execute("update vm_greeting set enabledtilltime=0 where mailboxid='" + mailBoxId
								+ "' and greetingtype=" + type + ";");
						if (rowCount == 0)
						{
							db2.execute("insert into vm_greeting values('" + Message.getUniqueId() + "'," + type + ",0, 0, 0, '" + mailBoxId + "',"
									+ 0L + "," + 2 + ");");
						}
					}
					// Drop the greetingtype column
					db2.execute("ALTER TABLE vm_mailbox DROP COLUMN greetingtype;");
				}
				db2.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Debug.reportErr("mailbox", "management", 2, "moveGreetingType: Got Exception: " + e.getMessage());
		}
		finally
		{
			if (db1 != null)
			{
				VMDatabase.freeObject(db1);
			}

			if (db2 != null)
			{
				VMDatabase.freeObject(db2);
			}
		}
	}
}
