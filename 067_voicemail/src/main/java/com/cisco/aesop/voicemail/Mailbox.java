package com.cisco.aesop.voicemail;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class Mailbox implements Serializable {
    /**
     * These are distinct Integer instances, so compare them with equals rather than ==.
     */
    public static final Integer MAILBOX_DISABLED = new Integer(1);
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
    public static int DEFAULT_MESSAGE_SIZE = SYSTEM_DEFAULT_MESSAGE_SIZE;
    public static int DEFAULT_EXPIRY_TIME  = SYSTEM_DEFAULT_EXPIRY_TIME;
    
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

    private static Object mbxLock = new Object();
    private static Hashtable mbxCache = new Hashtable();
    protected static Hashtable loggedInMbxs = new Hashtable();

    //
    // We keep a list of the mailboxids currently being deleted.  The intent is to
    // prevent one request from performing an operation (login, delete .. etc) on a
    // mailbox while another request is in the middle of deleting it.
    //
    private static Vector deletingMbox = new Vector();

    private static boolean multiLogin = false;

    /* Class members */
    private String mailboxId = null;

    /* Reference to the VMUser on login. */
    private VMUser user = null;

    /* Has the user been through the tutorial? */
    private boolean playTutorial = false;

    //
    // Total Message Time
    //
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
    private long taskId = 0;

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

    //
    // Reference to mailbox cache to use for this mailbox.
    //
    private Mailbox cachedMbx = null;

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
    private int mailboxFlag = 0;

    //
    // subscriber cascade config
    //
    private SubscriberCascadeConfig subCascadeConfig = null;

    /* System Wide configurable values */
    private static int maxMailboxes = 0;
    private static int maxPlatformMailboxes = 0;

    /**
     * This is the numerator of the default mailbox size computed in calculateDefaults.
     */
    private static int maxMessageSpace = MailboxManager.SYSTEM_MAX_MESSAGE_SPACE;

    //
    // Total message space
    //
    private static Object totalsObject = new Object();
    private static int messagesLeft = 0;
    private static int messagesPlayed = 0;
    private static int messagesDeleted = 0;

    //
    // Mailbox totals
    //
    private static int personalMailboxes = 0;
    private static int generalMailboxes = 0;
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
    protected static int totalMessageCount = 0;

    protected static long totalGreetingTime = 0;
    protected static int totalGreetingCount = 0;

    //
    // Storage counter used for percentages messages
    //
    protected static int usedPercent = 0;

    //
    // Mailboxid size
    //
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

    //
    // Mailbox deletion thread
    //
    private static DeleteMbxThread dmt = null;

    //
    // Llama requester type
    //
    private static final String MBOX_REQUESTER = "voicemail";

    //
    // Atrace variables
    //
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS,Debug.T_MBX);

    // Trace levels first
    private static int T_LOGIN = 0x01;
    /**
     * Each trace level is a separate bit so levels can be combined in one mask. T_COUNTS continues
     * the sequence at 0x800.
     */
    private static int T_LOGOUT = 0x02;
    private static int T_RECEIVE = 0x04;
    private static int T_DELETE = 0x08;
    private static int T_SAVE = 0x10;
    private static int T_SEND = 0x20;
    private static int T_GARBAGE = 0x40;
    private static int T_ORPHAN = 0x80;
    private static int T_MBXMGT = 0x100;
    private static int T_MTIME = 0x200;
    private static int T_NOTIFICATION = 0x400;

    public static int T_COUNTS = 0x800;

    // Message Types
    private static int M_MBXCREATE = 1;
    /**
     * Message type ids are passed to atraceLog.log_str. Garbage collection deletions log M_DELETE.
     */
    private static int M_MBXDELETE = 2;
    private static int M_ORPHAN = 3;
    private static int M_RECLAIM = 4;
    private static int M_RECALC = 5;
    private static int M_SENDFROM = 6;
    private static int M_SENDTO = 7;
    private static int M_LOGIN = 8;
    private static int M_LOGOUT = 9;
    private static int M_SAVE = 10;
    private static int M_RESAVE = 11;
    private static int M_DELETE = 12;
    private static int M_RECEIVE = 13;
    private static int M_DORPHAN = 14;
    private static int M_INUSE = 15;
    private static int M_MSGTIME = 16;
    private static int M_NOTIFICATION = 17;

    //
    // MWI atrace variables
    //
    private static int tRef1 = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MWI);

    /**
     * These bits and ids belong to tRef1, so they overlap the mailbox trace values without
     * clashing.
     */
    private static int T_REFRESH = 0x01;

    private static int M_REFMWI = 1;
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
}
