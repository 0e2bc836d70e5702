package com.cisco.aesop.voicemail;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.cue.aaa.management.SessionResourceTracker;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * <p>Description: This class handles mailbox operations.  It controls mailbox
 * information (size, description), allocates new mailboxes, and queues
 * mailboxes for asynchronous deletion.</p>
 */
public class Mailbox implements Serializable {
    /** Mailbox is being deleted */
    public static final Integer MAILBOX_DELETED = new Integer(2);

    /* Default mailbox parameters */
    /** Default mailbox storage (seconds) */
    public static int DEFAULT_MAILBOX_SIZE = Mailbox.SYSTEM_DEFAULT_MAILBOX_SIZE;
    /** Default message expiration time (days) */
    public static int DEFAULT_EXPIRY_TIME = 30;

    /** Object used for locking during mailbox allocate/delete operations */
    private static Object mbxLock = new Object();
    /** Table of all logged in mailboxes (mailboxId is key) */
    protected static Hashtable loggedInMbxs = new Hashtable();
    /** Vector of mailboxes currently being deleted */
    private static Vector deletingMbox = new Vector();
    /** Only one user login allowed per mailbox */
    private static boolean multiLogin = false;

    /** Id of this mailbox */
    private String mailboxId = null;
    /** The logged in user.  Only updated if this mailbox has a live login. */
    private VMUser user = null;
    /** Should the tutorial be played */
    private boolean playTutorial = false;
    /** Total time of all messages in this mailbox */
    private int totalMsgTime = 0;
    /** Message counts of this mailbox */
    private MessageCounts counts;
    /** Mailbox storage */
    private int mailboxSize = Mailbox.DEFAULT_MAILBOX_SIZE;
    /** Maximum message length */
    private int messageSize = Mailbox.DEFAULT_MESSAGE_SIZE;
    /** Message auto expiration time (days) */
    private int expiryTime = Mailbox.DEFAULT_EXPIRY_TIME;
    /** Is this mailbox enabled? */
    private boolean enabled = true;
    /** Type of mailbox */
    private int mailboxType = 0;
    /** Mailbox description */
    private String description = "";
    /** DN of the mailbox owner */
    private String mailboxOwner = null;
    /** Time at which the mailbox became orphaned */
    private long orphanedTime = 0L;
    /** Session id of the logged in user */
    private long sessionId = 0L;
    /** Task id of the logged in user */
    private long taskId = 0L;
    /** Time of the last access to this mailbox */
    private long lastAccessedTime = 0L;
    /** GUI session object bound to this mailbox */
    private Object httpSessionObj = null;
    /** Reference to mailbox we are in (via remote, local, or no login).
        Changes while we're logged in to a mailbox. */
    private Mailbox cachedMbx = null;
    /** LinkedList of all messages in this mailbox */
    private LinkedList allMsgList = new LinkedList();
    /** The type of login used to get into the mailbox */
    private int loginType = 0;
    /** Pinless login state for this mailbox.  0:default 1:sub 2:any */
    private int pinlessLoginState = 0;
    /** Mailbox-specific flags (e.g. receive only) */
    private int mailboxFlag = 0;


    /* Static information */
    /** Licensed maximum number of mailboxes */
    private static int maxMailboxes = 0;
    /** Maximum number of mailboxes that can exist on the platform */
    private static int maxPlatformMailboxes = 0;
    /** Total number of mailboxes that exist on the platform */
    private static int totalMailboxes = 0;
    /** Excess mailboxes existing on the platform */
    private static int excessMailboxes = 0;
    /** Total storage allocated to mailboxes on this platform */
    private static int totalMailboxSize = 0;
    /** Reference to the local ldap interface */
    private static LdapAgent ldap = null;

    /** List of mailboxes that need to be deleted.  This list is used to implement
        asynchronous deletions. */
    private static LinkedList jobs = new LinkedList();
    /** Thread used to implement asynchronous deletion.
        When initialized, this is a reference to the thread doing the background
        deletions. */
    private static DeleteMbxThread dmt = null;

    /** Atrace reference */
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
    // Atrace subsystems
    private static int T_LOGIN = 1;
    private static int T_LOGOUT = 2;
    /**
     * T_MBXMGT gates the create and delete traces, T_LOGIN the login and in-use traces, and
     * T_LOGOUT the logout trace.
     */
    private static int T_MBXMGT = 0x100;
    // Atrace message ids
    private static int M_MBXCREATE            =    1;
    private static int M_MBXDELETE            =    2;
    private static int M_LOGIN                =    8;
    private static int M_LOGOUT               =    9;
    /**
     * M_INUSE is logged when a type 1 or 2 login with a user finds the mailbox already in
     * loggedInMbxs.
     */
    private static int M_INUSE                =   15;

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
                if (!Llama.vmMbxAllocate("voicemail")) {
                    VMDatabase.freeObject(conn);
                    if (maxMailboxes == 0) {
                        throw new VMException("There is no active mailbox license");
                    } else {
                        throw new VMException("Mailbox count reached licensed mailbox count");
                    }
                }
            } else {
            // System is offline: the allocation goes on, but voicemail is disabled.
                if (!Llama.vmMbxAllocate("voicemail")) {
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
                        || (mailboxType == 1)) {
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
            // Errors while releasing the sysdb handles are ignored; the original failure has
            // already been logged.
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
                httpSessionObj = (Object)local_mbx.getHttpSessionObj();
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
}
