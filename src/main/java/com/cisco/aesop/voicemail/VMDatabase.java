/*
 * Pools PostgreSQL JDBC connections and VMDatabase wrappers, and runs SQL, vm_config lookups,
 * large-object audio storage, schema setup, vacuums and garbage collection of unreferenced large
 * objects. Callers take an instance from getObject and return it with freeObject. The first
 * construction also applies schema files, backfills message lengths, adds notification profiles,
 * vacuums and starts the DBMonitor thread. Each instance copies a borrowed DBConn's connection,
 * statement and large-object manager into its own fields, and query, execute and the large-object
 * methods use them. Updates counted by incChangeCount wake DBMonitor to vacuum, and a GC pass runs
 * startMbxGC, then any gcMsg or deleteGCMsg calls, then endMbxGC or abortMbxGC.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.util.audio.G711UlawAudioFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
* This class manages the database connections and provides methods for executing
* queries, doing database monitoring and maintenance, etc.
*/
public class VMDatabase
{
    // oid to use when oid fields are unused
    private static final Integer UNUSED_OID = new Integer(0);
    /**
     * Marker stored in oidList for an oid whose large object failed gcOid's length check. endMbxGC
     * compares values by reference (o == BAD_OID), so this exact instance must be stored for such
     * oids to be detached from their rows and deleted.
     */
    private static final Integer BAD_OID = new Integer(1);

    /**
     * Divisor in deleteLargeObject's change weighting, which adds 5 per 120 pg_largeobject rows
     * plus 5. For example, an object with 250 rows adds 5 * (250 / 120 + 1) = 15 to the vacuum
     * counter.
     */
    private static final int NO_OID_SEGMENTS = 120;             // Segments per step when counting large object changes

    /**
     * _url + _db form the JDBC URL passed to DriverManager by connect, dbInit, setMsgLength,
     * addMsgNotifProfiles and vacuum.
     */
    private static String _db = "//127.0.0.1/aesop";    // Connect using TCP/IP
    private static String _dbUrl;
    private static String _dbUser = "voicemail";
    private static String _dbPasswd = "";
    private static String _url = "jdbc:postgresql:";
    /**
     * Loaded once by Class.forName during the first construction, before any DriverManager call.
     */
    private static String _jdbcDriver = "org.postgresql.Driver";

    /**
     * Cap on activeCount: getConnection opens a new connection only while fewer than this many are
     * open. The first construction may replace it from sysdb.
     */
    private static int MAX_CONNECTIONS = 16;
    /**
     * Pool floor: freeConnection closes a returned connection instead of pooling it when nobody is
     * waiting and more than this many are open.
     */
    private static int MIN_CONNECTIONS = 4;

    /**
     * While true, freeConnection closes every returned connection instead of pooling it.
     * shutdown() and a full vacuum set it; restart() and the end of a full vacuum clear it.
     */
    protected static boolean CLOSE_CONNECTIONS = false;

    // Initial buffer size for serialized objects
    private final static int MAX_OBJECT_SIZE = 5 * 1024;
    
    /**
     * One-time setup runs only while this holds Boolean.TRUE. The constructor tests it by
     * reference under the class lock, which works because autoboxing true yields the Boolean.TRUE
     * instance.
     */
    private static Boolean       firstTime = true;
    /**
     * Wrappers returned by freeObject while still active. getObject reuses them by re-running
     * init, which borrows a fresh connection.
     */
    private static LinkedList    freeObjects = new LinkedList(); // List of possibly free objects

    /**
     * Pooled connection currently borrowed by this object; null when none is held. freeConnection
     * uses it as the token that is pooled or closed.
     */
    DBConn dbConn = null;
    /**
     * Copied from dbConn by getConnection. query and execute borrow a connection lazily whenever
     * this is null. dbInit, setMsgLength and addMsgNotifProfiles temporarily point it at private
     * connections.
     */
    Connection conn = null;
    Statement stmt = null;
    /**
     * Name of the thread that last ran init on this object.
     */
    String ownerThread = "";

    /**
     * Large-object API of the borrowed connection; cleared with the connection in freeConnection.
     */
    LargeObjectManager lobjManager = null;
    /**
     * The large object left open by openLargeObject or createLargeObject(); readLargeObject,
     * writeLargeObject, positionLargeObject and closeLargeObject act on it.
     */
    LargeObject lobj = null;
    /**
     * Set when openLargeObject fails. Until the next open or create it makes reads, writes and
     * seeks throw, and makes closeLargeObject return without committing.
     */
    boolean             oidAborted = false;
    /**
     * Id of the borrowed DBConn for trace text; -1 when none is held.
     */
    int connId = -1;

    /**
     * Per-object flag set by the static shutdown() for objects in use at that moment. Afterwards
     * query, execute, commit and the large-object calls throw, and freeObject does not re-pool the
     * object.
     */
    boolean shutdown = false;           // Set to true if off-line
    /**
     * When true, execute turns autocommit off before each update, so changes wait for commit() or
     * rollback(). getObject sets it per borrower.
     */
    boolean transactions = false;       // Set to true to use transactions for updates

    /**
     * While either GC flag is set, vacuum returns at once and deleteGCMsg acts. During the scan
     * (doingGC) it removes entries; during cleanup (doingEndGC) it marks them used.
     */
    private static boolean doingGC = false;    // true if we're doing a GC scan
    private static boolean doingEndGC = false; // true if we've ended a GC scan
    /**
     * While true, checkForBadResponse returns false without inspecting the message. Expected
     * schema errors such as "already exists" therefore trigger no retry, rollback or shutdown
     * handling.
     */
    private static boolean doingDBInit = false;// true if we're doing dbinit()

    // The list of possible large object oids to be deleted
    HashMap             oidList;
    // The list of valid (according to the DB) message ids and their oids
    HashMap             msgList;

    /**
     * Guards dbChanges for incChangeCount.
     */
    private static Object changeLock = new Object();
    private static int dbChanges = 0;
    /**
     * Set for the length of a vacuum run; a vacuum call made while it is set returns at once.
     */
    private static boolean doingVacuum = false;

    private static final int DEFAULT_DB_CHANGES = 250;
    /**
     * Change count that wakes DBMonitor. DBMonitor resets it after each vacuum: 250 normally, 125
     * above 90% disk use, and 250 / 4 = 62 at 95% or more.
     */
    protected static int MAX_CHANGES = DEFAULT_DB_CHANGES;

    /**
     * Trace context. A non-zero id routes tracing through the atraceLog clog variants, and
     * freeConnection resets it to 0.
     */
    long taskId = 0;

    /**
     * The getObject overloads default the task id to 0 and transactions to true.
     */
    public static VMDatabase getObject() throws VMException
    {
        return getObject(0L, true);
    }

    public static VMDatabase getObject(boolean transactions) throws VMException
    {
        return getObject(0L, transactions);
    }

    public static VMDatabase getObject(long taskId) throws VMException
    {
        return getObject(taskId, true);
    }

    /**
     * Hands out a wrapper that holds a borrowed connection. The caller must pass it back to
     * freeObject so the connection returns to the pool.
     */
    public static VMDatabase getObject(long taskId, boolean transactions) throws VMException
    {
        // Only a completed shutdown rejects here. While mode is DB_SHUTTING_DOWN objects are still
        // handed out, and shutdown() relies on that to drain the pool.
        if (mode > DB_SHUTTING_DOWN) {
            throw new VMException("Database is shutdown");
        }

        VMDatabase   db = null;

        // See if we have one that's free
        synchronized(freeObjects) {
            if (freeObjects.size() > 0) {
                // A reused wrapper gets a fresh connection and task id through init. Its previous
                // connection was released in freeObject.
                db = (VMDatabase) freeObjects.removeFirst();
                db.init(taskId);
            }
        }

        if (db == null)
            db = new VMDatabase(taskId);

        // Registered so that shutdown() can mark every wrapper in use as shut down.
        synchronized(inUseObjects) {
            inUseObjects.add(db);
        }
        // Every borrower starts in autocommit; with transactions true, execute turns autocommit
        // off only when the first update runs.
        db.setTransactions(transactions);
        db.setAutoCommit(true);
        return db;
    }

    /**
     * A null argument is ignored. Otherwise the connection is released, the object leaves
     * inUseObjects, and it is re-pooled only if shutdown() has not marked it.
     */
    public static void freeObject(VMDatabase db)
    {
        if (db == null) return;
        // Switching autocommit back on commits any update still pending from execute, as JDBC
        // commits an open transaction on that switch. It must come before freeConnection, which
        // nulls conn.
        db.setAutoCommit(true);
        db.freeConnection();

        synchronized(inUseObjects) {
            inUseObjects.remove(db);
        }
        // Wrappers marked shut down are dropped instead of pooled, so a later getObject never
        // hands them out.
        if (db.isActive()) {
            synchronized(freeObjects) {
                freeObjects.addLast(db);
            }
        }
    }

    /**
    * Constructor.  Only used internally so that we can enforce use of
    * getObject();
    * @see #getObject
    * @see #getConnection
    */
    private VMDatabase(long taskId) throws VMException
    {
        // Same rule as getObject: construction is refused only after shutdown has completed.
        if (mode > DB_SHUTTING_DOWN) {
            throw new VMException("Database is shutdown");
        }

        // Can have only one going at a time
        synchronized(VMDatabase.class) {
            // The class lock plus the flag make the first construction in the process perform
            // setup once. Other threads constructing meanwhile block on the lock until setup
            // finishes.
            if (firstTime == Boolean.TRUE) {
                // Cleared before setup because vacuum(false) below calls getObject, which
                // constructs another VMDatabase on this thread. The reentrant class lock lets that
                // nested construction in, and the cleared flag keeps it from repeating setup.
                firstTime = Boolean.FALSE;
                if (atraceLog.if_trace(tRef, T_MGMT))
                    atraceLog.log_str(tRef, "entered", 0);
                try {
                    Class.forName(_jdbcDriver);
                }
                catch (ClassNotFoundException e) {
                    throw new VMException("Unable to load database driver", e);
                }

                dbInit();
                dbChanges = 0;
                sysdbDir dir = null;
                sysdbAttr attr = null;

                try {
                    dir = new sysdbDir("/sw/apps/platformCapabilities");
                    attr = new sysdbAttr(dir, "ccn", "max_ports");
                    attr.get(attrType.INT32).int32();
                    attr.relse(); attr = null;

                    // Values from sysdb replace the defaults 4 and 16. A failed read leaves that
                    // value and the ones after it unchanged and is only reported.
                    attr = new sysdbAttr(dir, "voicemail", "min_db_connections");
                    MIN_CONNECTIONS = attr.get(attrType.INT32).int32();
                    attr.relse(); attr = null;

                    attr = new sysdbAttr(dir, "voicemail", "max_db_connections");
                    MAX_CONNECTIONS = attr.get(attrType.INT32).int32();
                    attr.relse(); attr = null;

                    dir.relse(); dir = null;
                } catch (Exception e) {
                    Debug.reportErr("database","mgmt",2,
                                    "Got exception: "+e.getMessage());
                } finally { // Just in case we have a resource leak
                    try {
                        if (dir != null)
                            dir.relse();
                    } catch (sysdbException e) { }
                    try {
                        if (attr != null)
                            attr.relse();
                    } catch (sysdbException e) { }
                    attr = null; dir = null;
                }
                // setMsgLength and addMsgNotifProfiles run before init, on private connections
                // they store in this object's conn and stmt. Both null conn at the end, so init
                // then borrows from the pool.
                setMsgLength();
                addMsgNotifProfiles();
                vacuum(false);
                // DBMonitor sleeps until incChangeCount notifies it, then vacuums.
                dbm = new DBMonitor();
                dbm.start();
            }
        }
        // Borrows this object's first pooled connection.
        init(taskId);
    }

    /**
    * Constructor.  Only used internally so that we can enforce use of
    * getObject();
    * @see #getObject
    * @see #getConnection
    */
    private VMDatabase() throws VMException
    {
        this(0L);
    }

    /**
     * getConnection already sets dbConn and the other connection fields; init also records the
     * owning thread and the task id. It throws if no connection can be had within getConnection's
     * wait.
     */
    protected void init(long taskId) throws VMException
    {
        dbConn = getConnection();
        connId = dbConn.getId();
        ownerThread = Thread.currentThread().getName();
        this.taskId = taskId;
    }

    /**
     * Brings the database schema to the version in DbVersion.sql over a private connection. All
     * statements of the four base files are collected first. If vm_dbversion exists and holds an
     * older version, each schema_N_updates.sql is applied in order. If querying vm_dbversion fails
     * with "does not exist", every collected base statement is executed instead. Failures are
     * logged and setup continues, except a missing base file, which ends the process.
     */
    private void dbInit()
    {
        String                  dbDir = MailboxManager.baseDirectory + File.separator + "database" + File.separator;
        String                  file;
        BufferedReader          sfr = null; // Schema file
        Vector                  v = new Vector();
        int                     i;

        // Read in this order and appended to one statement list; that order is the execution order
        // when the schema is created from scratch.
        String[] schemaFiles =
        {
            "VmSchema_config.sql", 
            "VmSchema_data.sql",
            "VmSchema_dbversion.sql",
            "DbVersion.sql"
        };

        for (i = 0; i < schemaFiles.length; i++)
        {
            try
            {
                file = dbDir + schemaFiles[i];
                sfr = new BufferedReader(new FileReader(file));
            }
            catch (FileNotFoundException e)
            {
                Debug.reportErr("database","mgmt",1,
                    "dbInit: Database schema file " + schemaFiles[i] + " not found");
                // A missing base schema file ends the whole process with exit status 1.
                System.exit(1);
            }

            try
            {   
                processSchemaFile (sfr, v);
            }
            catch (Exception e)
            {
                Debug.reportErr("database","mgmt",2,
                    "dbInit: Got Exception while reading schema file:" + e.getMessage());
                return;
            }
            finally
            {
                try
                {
                    sfr.close();
                }
                catch (IOException  e)
                {
                }
            }
        }

        // Yields 0 when the marker line is absent or unreadable. A target of 0 never exceeds a
        // stored version, so no updates run in that case.
        int dbVersion = extractDbVersion(dbDir + "DbVersion.sql");
        Debug.reportErr("database","mgmt",4, "DB Schema version: " + dbVersion);

        try
        {
            // Set before the first statement so that errors raised during setup reach the handlers
            // here unclassified.
            doingDBInit = true;
            // A plain DriverManager connection is in autocommit by default, and transactions is
            // still false, so each schema statement commits on its own.
            conn = DriverManager.getConnection(_url + _db, _dbUser, _dbPasswd);           
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // if table vm_dbversion doesn't exist this query will error out
            try
            {
                // Throws when the vm_dbversion table is absent; the catch below recognises that
                // case and creates the full schema.
                ResultSet rs = query("select dbversion from vm_dbversion;");

                // apply schema updates
                if (rs != null && rs.next())
                {
                    int currentVersion = rs.getInt("dbversion");

                    if (atraceLog.if_trace(tRef, T_RESULTS))
                        dumpResults(rs);

                    Debug.reportErr("database","mgmt",4, "Current version " + currentVersion);

                    // if no schema updates need to be applied
                    if (dbVersion <= currentVersion)
                    {
                        Debug.reportErr("database","mgmt",4, "<= current version");
                        return;
                    }

                    // Each version above the stored one is applied in turn. For example, stored 3
                    // and target 5 apply schema_4_updates.sql, then schema_5_updates.sql.
                    for (i = currentVersion + 1; i <= dbVersion; i++)
                    {
                        // apply schema updates for the version
                        file = dbDir + "schema_" + i + "_updates.sql";

                        try
                        {
                            sfr = new BufferedReader(new FileReader(file));
                        }
                        catch (FileNotFoundException e)
                        {
                            Debug.reportErr("database","mgmt",1,
                                "dbInit: Database schema update file: " + file + " not found");
                            // A missing update file stops the remaining versions; this is only
                            // logged.
                            return;
                        }

                        try
                        {   
                            v.removeAllElements();
                            processSchemaFile (sfr, v);
                        }
                        catch (Exception e)
                        {
                            Debug.reportErr("database","mgmt",2,
                                "dbInit: Got Exception while reading schema file:" + e.getMessage());
                            return;
                        }
                        finally
                        {
                            try
                            {
                                sfr.close();
                            }
                            catch (IOException  e)
                            {
                            }
                        }

                        // Got it, create the tables, indices, etc
                        for (int j = 0; j < v.size(); j++)
                        {
                            String sql = (String)v.elementAt(j);

                            try
                            {
                                Debug.reportErr("database","mgmt",4, "dbInit: " + sql);
                                execute(sql);
                            }
                            catch (VMException  ex)
                            {
                                Debug.reportErr("database","mgmt",2,"dbInit: Got exception: " + ex);
                                // Tolerated: any "already exists" message, or "does not exist"
                                // from a statement starting with "drop". Anything else is rethrown
                                // and reaches the catch below.
                                if ((ex.getMessage().indexOf("already exists") == -1) &&
                                    (ex.getMessage().indexOf("does not exist") == -1 ||
                                     !sql.substring(0,4).equalsIgnoreCase("drop")))
                                {
                                // Anything other than Table already exists
                                  throw ex;
                                }
                            }
                        }
                    }
                }
            }
            catch (VMException ex)
            {
                // Only a message containing "does not exist" is taken to mean vm_dbversion is
                // missing. Any other failure is rewrapped as SQLException and only logged by the
                // outer handler.
                if (ex.getMessage().indexOf("does not exist") == -1)
                {
                    throw new SQLException(ex.getRootCause().getMessage());
                }

                // Runs every statement collected from the base files. A failing drop is skipped;
                // any other failure stops the rest and is logged by the outer handler.
                Debug.reportErr("database","mgmt",4, "Creating latest schema");

                // need to create the latest database schema
                for (i = 0; i < v.size(); i++)
                {
                    String sql = (String)v.elementAt(i);

                    try
                    {
                        Debug.reportErr("database","mgmt",4, "dbInit: " + sql);
                        execute(sql);
                    }
                    catch (VMException  ex2)
                    {
                        if (sql.substring(0,4).equalsIgnoreCase("drop"))
                        {
                            continue;  // Ignore warnings about tables not existing
                        }

                        Debug.reportErr("database","mgmt",2,"dbInit: Got exception: " + ex2);
                        throw ex2;
                    }
                }
            }
            // Get ready to go
            conn.close();
        }
        catch (VMException ex)
        {
            rollback();
            Debug.reportErr("database", "mgmt", 2, "dbInit: Got exception: " + ex);
        }
        catch (SQLException sqlEx)
        {
            Debug.reportErr("database", "mgmt", 2, "dbInit: Got exception: " + sqlEx);
        }
        finally
        {
            // Reset on every path so that later errors are classified again. transactions stays
            // true for setMsgLength and addMsgNotifProfiles, whose execute calls then run inside
            // transactions that end at their conn.commit().
            doingDBInit = false;
            transactions = true;
            try { if (conn != null) conn.close(); } catch (SQLException e) { }
            conn = null;
        }
    }

    /**
     * Returns the number between "vm_dbversion values(" and the next comma on the first line
     * holding that marker. For example, "... vm_dbversion values(7, ...)" gives 7. A missing file,
     * a missing marker or a parse failure gives 0.
     */
    private int extractDbVersion(String fileName)
    {
        BufferedReader  sfr = null;
        int             dbVersion = 0;
        int             i;
        String          marker = "vm_dbversion values(";

        try
        {
            sfr = new BufferedReader (new FileReader (fileName));
            String line;

            while ((line = sfr.readLine()) != null)
            {
                // Look for marker
                if ((i = line.indexOf(marker)) != -1)
                {
                    // A space after the parenthesis makes parseInt fail, and then 0 is returned.
                    dbVersion = Integer.parseInt(line.substring(i + marker.length(),
                        line.indexOf(",", i)));
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Debug.reportErr("database","mgmt",2,
                "dbInit: Got Exception while reading schema version file:" + e.getMessage());
            return dbVersion;
        }
        finally
        {
            try
            {
                if (sfr != null)
                    sfr.close();
            }
            catch (IOException  e)
            {
            }
        }

        return dbVersion;
    }

    /**
     * Appends each complete SQL statement from the reader to v. Statements may span lines; a ';'
     * ends one only when parentheses are balanced. For example, "insert into x values('a;b');"
     * splits into "insert into x values('a" and "b')". After the first piece the depth is 1, so
     * ';' is re-added and reading continues; the second piece brings the depth to 0 and the joined
     * text is stored.
     */
    private void processSchemaFile (BufferedReader sfr, Vector v) throws Exception
    {
        String line;
        String s = "";
        String delim = ";";
        int i;
        int openParenCount = 0;

        while ((line = sfr.readLine()) != null)
        {
            // ignore comment lines
            if (line.startsWith("/*"))
                continue;

            // split drops trailing empty strings, so the trailing ';' is detected with endsWith
            // below rather than from an empty last piece.
            String [] temp = line.split(delim);

            for (i = 0 ; i < temp.length ; i++)
            {
                char [] charArray = temp[i].toCharArray();

                for (int j = 0; j < charArray.length ; j++)
                {
                    if (charArray[j] == '(')
                        openParenCount++;
                    else if (charArray[j] == ')')
                        openParenCount--;
                }

                s += temp[i];

                // The last piece of a line with no trailing ';' continues on the next line, joined
                // by a space.
                if (i == (temp.length - 1) && !line.endsWith(delim))
                {
                     s += " ";
                }
                else
                {
                    s += delim;

                    // The depth persists across lines, so a multi-line create table whose body
                    // contains ';' stays one statement.
                    if (openParenCount == 0)
                    {
                        // Hit a semicolon outside parentheses, have a complete statement
                        v.add(s.trim());
                        s = "";
                    }
                }
            }
        }
    }

    /**
     * Backfills totalmessagelength wherever it is 0, as the message's own length plus the total
     * length of its attachment chain. For example, A(100) attached B(50) attached C(20): the
     * second query returns B before C, so B is deferred as "B:C"; C maps to 20. The resolve pass
     * gives B 50 + 20 = 70, and A's row is set to 100 + 70 = 170.
     */
    private void setMsgLength()
    {
        HashMap msgLengths;
        HashMap incompleteMsgLengths;   // message lengths pending missing attached msgids
        ResultSet rs;
        int count = 0;

        try
        {
            conn = DriverManager.getConnection(_url + _db, _dbUser, _dbPasswd);           
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);   

            // check if fields with no values exists
            Debug.log(this, 3, "setMsgLength: Checking for unset fields");
            // Returns early when every row outside the OID_ temporary messages already has a
            // total.
            rs = query("select messageid from vm_message where totalmessagelength=0 " +
                       "except select messageid from vm_message where messageid like 'OID_%';");
            if (rs == null ||
                rs.next() == false) {
                return;
            }

            // have entries with no total message length
            Debug.log(this, 3, "setMsgLength: Get attachment info");
            msgLengths = new HashMap();
            incompleteMsgLengths = new HashMap();
            // Only messages that are some other message's attachment enter msgLengths. A message
            // referenced by several others yields duplicate rows, which store the same value.
            rs = query("select t1.messageid, t1.messagelength, t1.attachedmsgid from " +
                       "vm_message t1, vm_message t2 where t1.messageid=t2.attachedmsgid and " +
                       "t2.attachedmsgid != 'null' order by t1.messageid asc;");
            
            while (rs != null && rs.next())
            {                
                String messageId = rs.getString("messageid");
                Debug.log(this, 3,"Processing attachment: " + messageId);
                int tempLength = rs.getInt("messagelength");
                String attachedMsgId = rs.getString("attachedmsgid");

                // An attachment whose own attachment is not yet known is deferred under the key
                // "messageid:attachedmsgid" with its own length.
                if (attachedMsgId != null && attachedMsgId.length() != 0) {
                    Integer match = (Integer)msgLengths.get(attachedMsgId);
                    if (match != null) {
                        tempLength += match.intValue();
                        msgLengths.put(messageId, new Integer(tempLength));
                    }
                    else {
                        Debug.log(this, 3,"Unmatched attachment: " + attachedMsgId);
                        incompleteMsgLengths.put(messageId+":"+attachedMsgId,
                                                 new Integer(tempLength));
                    }
                }
                else {
                    msgLengths.put(messageId, new Integer(tempLength));
                }
            }

            // resolve incomplete lengths
            Debug.log(this, 3, "setMsgLength: Resolving unmatched attachments");
            Set imsgs = incompleteMsgLengths.keySet();
            int retries = 0;
            // Runs four passes (retries 0 to 3). In the last pass each entry still unresolved is
            // stored with its own length alone, so every deferred attachment ends up in
            // msgLengths.
            do {
                Iterator siter = imsgs.iterator();
                while (siter.hasNext()) {
                    String k = (String)siter.next();
                    int msgLength = ((Integer)(incompleteMsgLengths.get(k))).intValue();
                    int sep = k.indexOf(":");
                    String messageId = k.substring(0, sep);
                    String attachedMsgId = k.substring(sep+1);
                    Integer match = (Integer)msgLengths.get(attachedMsgId);
                    if (match != null) {
                        msgLength += match.intValue();
                        msgLengths.put(messageId, new Integer(msgLength));
                        siter.remove();
                    }
                    else {
                        Debug.log(this, 3, "Unable to resolve attachment: " + attachedMsgId);
                        if (retries == 3) {
                            msgLengths.put(messageId, new Integer(msgLength));
                            siter.remove();
                        }
                    }
                }
                if (imsgs.isEmpty()) break;
            } while (retries++ < 3);

            // inflate the total message length
            Debug.log(this, 3, "setMsgLength: Updating totalMessageLength");
            // A second Statement is needed because running the update on stmt would close the
            // ResultSet being iterated from stmt.
            Statement localstmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = query("select messageid, messagelength, attachedmsgid from" +
                       " vm_message where totalmessagelength=0 and" +
                       " messagetype!=4 and messagetype!=6;");

            while (rs != null && rs.next())
            {
                String messageId = rs.getString("messageid");
                // OID_ rows are temporary messages and keep a zero total.
                if (messageId.startsWith("OID_")) continue;
                Debug.log(this, 3,"Updating messageid: " + messageId);
                int messageTotalLength = rs.getInt("messagelength");
                String attachId = rs.getString("attachedmsgid");

                if (attachId != null && attachId.length() != 0) {
                    Integer match = (Integer)msgLengths.get(attachId);
                    if (match != null) {
                        messageTotalLength += match.intValue();
                    }
                }

                execute(localstmt, "update vm_message set totalmessagelength=" +
                        messageTotalLength + " where messageid='" + sqlEscape(messageId) + "';");
                // Committed per row, so a failure later rolls back only the current row's update.
                conn.commit();
            }

        }
        catch (Exception sqlEx)
        {   
            Debug.log(this, 3, "setMsgLength: got exception: " + sqlEx.getMessage());
            sqlEx.printStackTrace();
            rollback();
        }
        finally
        {
            try {
                if(conn != null) conn.close();
            }
            catch (Exception e) {}
            conn = null;
        }
    }

    // add the message notification related profiles entry and update vm_mbxusers table; this is done only once, for
    // migration from a previous version where message notification support is absent
    private void addMsgNotifProfiles()
    {
        // Runs once per database. A vm_config flag of "true" ends it early. Otherwise each
        // vm_mbxusers owner gets a default profile, every mailbox user gets that profile name, and
        // the flag is written. With transactions set, all of it commits together or is rolled back
        // together.
        ResultSet rs;
        boolean update = false;

        try
        {
            conn = DriverManager.getConnection(_url + _db, _dbUser, _dbPasswd);           
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);   

            Statement localstmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // check whether msg notif default profiles have been added already
            Debug.log(this, 3, "addMsgNotifProfiles: checking if any " +
                     "mailbox owners need a default profile");
            // A flag row with any other value means the flag is updated later; no row means it is
            // inserted.
            rs = query("select value from vm_config where parameter = 'msgnotif_initialized';");

            if (rs != null && rs.first())
            {
                if (rs.getString("value").equalsIgnoreCase("true"))
                {
                    return;
                }
                else
                {
                    update = true;
                }
            }

            // add default profile for any mailbox owner that doesn't have one
            rs = query ("select userdn from vm_mbxusers;");

            while (rs != null && rs.next())
            {
                String profileOwner = rs.getString("userdn");
                Debug.log(this, 3, "addMsgNotifProfiles:Adding default profile for: " + profileOwner);

                // The owner is the last '/'-separated part of userdn; for example, "users/u1"
                // gives "u1".
                String [] temp = profileOwner.split("/");
                String owner = temp[temp.length-1];

                execute (localstmt, "INSERT INTO profile_table VALUES (default, " +
                                    "'vm-notif-profile', '" + sqlEscape(owner) + "');");
            }

            // set profile on vm_mbxusers
            execute (localstmt, "UPDATE vm_mbxusers SET msgnotif_profile = 'vm-notif-profile';");

            if (update)
            {
                execute (localstmt, "UPDATE vm_config SET value = 'true' " +
                                    "WHERE parameter = 'msgnotif_initialized';");
            }
            else
            {
                execute (localstmt, "INSERT INTO vm_config " +
                                    "VALUES('msgnotif_initialized', 'true');");
            }

            // The only commit; all inserts and updates above were kept pending by execute's
            // autocommit-off.
            conn.commit();
        }
        catch (Exception sqlEx)
        {   
            Debug.log(this, 3, "addMsgNotifProfiles: got exception: " + sqlEx.getMessage());
            sqlEx.printStackTrace();
            rollback();
        }
        finally
        {
            try {
                if(conn != null) conn.close();
            }
            catch (Exception e) {}
            conn = null;
        }
    }

    /**
     * Removes stale temporary messages, then runs VACUUM on a separate connection. For a full
     * vacuum it first closes every pooled idle connection. As a static synchronized method, calls
     * from different threads run one after another.
     */
    protected static synchronized void vacuum(boolean full)
    {
        // Skipped while a GC scan or its cleanup is in progress, since both rely on the current
        // rows.
        if (doingGC || doingEndGC || doingVacuum) return;
        boolean     localFull = full;

        Debug.reportErr("database", "mgmt", 4, "Doing DB VACUUM");
        VMDatabase  db = null;
        Statement   stmt = null;
        Connection  conn = null;

        try
        {
            doingVacuum = true;
            // Remove old temporary messages first
            db = getObject();
            // A full vacuum deletes every OID_ message; otherwise only those received over an hour
            // ago are deleted.
            deleteTempMessages(db, localFull);
            freeObject(db);

	        if (localFull)
	        {
	            // Close the pooled connections before a full vacuum
	            CLOSE_CONNECTIONS = true;

	            try
	            {
	                // Every connection freed while CLOSE_CONNECTIONS is true is closed rather than
	                // pooled, so a full vacuum runs with no pooled connections open. Connections
	                // other callers still hold are left to them.
	                while (freeConnections.size() > 0)
	                {
	                    db = getObject();
	                    freeObject(db);
	                }
	            }
	            catch (VMException e)
	            {
	            } 
	        }
	        db = null;
            // Connects as the postgres role rather than the pooled voicemail role. A fresh
            // connection starts in autocommit, which VACUUM requires because it cannot run inside
            // a transaction block.
            conn = DriverManager.getConnection(_url + _db, "postgres", _dbPasswd);
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Builds "vacuum verbose" or "vacuum full verbose".
            String cmd = "vacuum";
            if (localFull)
                cmd += " full";
            cmd += " verbose";
            Debug.log("com.cisco.aesop.voicemail.VMDatabase", 0,
                      "execute: " + cmd);
            try {
                stmt.executeUpdate(cmd);
            } catch (SQLException e) {
                if (checkForBadResponse(e)) {
	                conn.rollback(); // no longer in transaction
	            }
            }
        }
        catch(Exception e)
        {
            Debug.reportErr("database", "mgmt", 4, "DB VACUUM: Got exception: " + e.getMessage());
        }
        finally
        {
            // Only the full path set CLOSE_CONNECTIONS, so only it restores the flag.
            if (full) // Put it back
                CLOSE_CONNECTIONS = false;
            doingVacuum = false;
            if (db != null) freeObject(db);
            if (stmt != null) {
                try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
            }
            if (conn != null) {
                try { conn.close(); } catch (SQLException e) {}
            }
        }
        Debug.reportErr("database", "mgmt", 4, "Completed DB VACUUM");
    }

    /**
     * Turning transactions off also restores autocommit, which commits anything left pending.
     */
    public void setTransactions(boolean transactions)
    {
        this.transactions = transactions;
        if (!transactions)
            setAutoCommit(true);
    }

    /**
     * Acts on conn, so a connection must be held. A driver error is only logged.
     */
    public void setAutoCommit(boolean flag)
    {
        try
        {
            conn.setAutoCommit(flag);
        }
        catch (SQLException e)
        {
            Debug.log(this, 3, "Error setting autocommit: " + e);
        }
    }

    private static void incChangeCount()
    {
        incChangeCount(1);
    }

    /**
     * Adds to the change count and, on reaching MAX_CHANGES, resets it and wakes DBMonitor. If
     * DBMonitor is still busy with an earlier vacuum, the notify finds no waiter and is not
     * remembered.
     */
    private static void incChangeCount(int i)
    {
        synchronized(changeLock)
        {
            dbChanges += i;
            // Check to see if db should be vacuumed
            if (dbChanges >= MAX_CHANGES)
            {
                // The counter restarts from zero whether or not the monitor actually wakes.
                dbChanges = 0;
                synchronized(dbm)
                {
                    dbm.notify();
                }
            }
        }
    }

    /**
    * Used to test whether the database is online or not
    */
    public boolean online()
    {
        // Reports offline as soon as shutdown starts, even though getObject still serves objects
        // then.
        return mode == DB_RUNNING;
    }

    // Return true if oid is valid
    protected boolean isValidOid(int oid, long refLength)
    {
        // Reads the whole object in 8000-byte blocks and compares the byte total with refLength.
        // For example, 16500 bytes arrive as 8000, 8000, 500, then 0, for a total of 16500. A
        // failed open or read rolls back and returns false.
        long    length = 0;
        byte[]  block = new byte[8000];

        try
        {
            openLargeObject(oid);
            int len;

            while ((len = readLargeObject(block)) > 0)
            {
                length += len;
            }
            try
            {
                closeLargeObject();
            }
            catch (Exception ex2)
            {
            }

	    // closeLargeObject above also commits the read transaction.
	    if (length == refLength) return true;
	    Debug.log(this, 3, "Read: " + length + " ,Expected: " + refLength);
	    return false;
        }
        catch (VMException ex1)
        {
            Debug.log(this, 3, "Failure Read: " + length);
            rollback();
            return false;
        }
    }

    // Check for unrecoverable error Returns true if retry is recommended
    protected static boolean checkForBadResponse(Exception e)
    {
        // Classifies a driver error message: true means the caller should roll back and may retry.
        // Messages about a server shutdown set mode to DB_SHUTDOWN. A FATAL message writes a
        // corruption flag, requests a reboot through sysdb and ends the process.
        String              s = e.getMessage();

        // Always false while dbInit runs or when the exception has no message.
        if (!doingDBInit && s != null) {
            // After an aborted transaction, every later statement fails until a rollback, so this
            // case is retryable.
            if (s.indexOf("current transaction is aborted") != -1) return true;
            if ((s.indexOf("invalid large obj descriptor") != -1) ||
                (s.indexOf("invalid large-object descriptor") != -1)) return false;
            if ((s.indexOf("large object") != -1) &&
                ((s.indexOf("not found") != -1) ||
                 (s.indexOf("does not exist") != -1))) return false;
            // Checked before the generic "ERROR" test below. For example, "ERROR: duplicate key
            // value violates unique constraint" returns false and is not retried, although it
            // contains ERROR.
            if (s.indexOf("duplicate key value violates unique constraint") != -1) return false;
            if ((s.indexOf("shutting down") != -1) ||
                (s.indexOf("terminating connection due to administrator command") != -1)) {
                mode = DB_SHUTDOWN; // Doing an orderly shutdown
                return false;
            }

            if ((s.indexOf("shutting down") != -1)) {
                mode = DB_SHUTDOWN; // Doing an orderly shutdown
                return false;
            }

            // Any remaining message with ERROR or recovery mode is logged and retryable; FATAL
            // continues to the shutdown path.
            if ((s.indexOf("The database system is in recovery mode") != -1) ||
                (s.indexOf("ERROR") != -1) ||
                (s.indexOf("FATAL") != -1)) {
                Debug.reportErr("database", "mgmt", 1, "****"+s);
                e.printStackTrace();

                if (s.indexOf("FATAL") == -1) { // A "normal" error
                    return true;
                }
 
                // FATAL error from Postgres. System is corrupt.
                mode = DB_SHUTDOWN; // stop using it now.
                // mode is set first, so other threads stop taking connections while the flag and
                // reboot request are written.
                Debug.reportErr("database", "mgmt", 0,
                                "**** Postgres database is corrupt. Forcing shutdown. ****");
 
                // Write the CORRUPT_POSTGRES_DB flag file and request a reboot
                try {
                    new File("/var/flags").mkdirs();
                    new File("/var/flags/CORRUPT_POSTGRES_DB").createNewFile();
 
                    // Force reboot
                    sysdbDir monitorDir = new sysdbDir("/sw/apps/monitor");
                    sysdbAttr islandReboot =
                        new sysdbAttr(monitorDir, "ctrl", "reboot");
                    islandReboot.set(new attrValue(1));
                    islandReboot.relse();
                    monitorDir.relse();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    return true;
                }
                finally {
                    // System.exit in the finally block ends the process whether or not the flag
                    // file and reboot request succeed.
                    System.exit(1);
                }

                return true;
            }

            return false;
        }
        return false;
    } 

    /**
     * Opens one pooled connection and counts it in activeCount. Only getConnection calls it, while
     * holding the freeConnections lock that guards the counters. Autocommit is turned off here,
     * but DBConn.getConnection turns it back on before the connection is handed out.
     */
    private synchronized DBConn connect() throws VMException
    {
        Connection  conn;
        Statement   stmt;
        LargeObjectManager    lobjManager;

        try
        {
            conn = DriverManager.getConnection(_url + _db, _dbUser, _dbPasswd);
            conn.setAutoCommit(false);
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The cast requires the PostgreSQL driver's connection; the large-object manager is
            // obtained once per connection and kept in DBConn.
            lobjManager = ((PGConnection)conn).getLargeObjectAPI();
            activeCount++;
            return new DBConn(conn,stmt,lobjManager);

        }
        catch(SQLException e)
        {
            checkForBadResponse(e);
            throw new VMException("Unable to get connection to VM database", e);
        }
    }

    /**
     * Returns null when no connection is held.
     */
    protected Connection getDBConnection() {
        return conn;
    }

    public boolean isActive()
    {
        return !shutdown;
    }

    private void setShutdown()
    {
        shutdown = true;
    }

    /**
     * Lets getObject and getConnection work again. Wrappers marked shut down stay unusable, and
     * freeObject does not re-pool them.
     */
    public static void restart()
    {
        CLOSE_CONNECTIONS = false;
        mode = DB_RUNNING;
        Debug.reportErr("database", "mgmt", 2, "Database is restarting");
    }

    /**
     * Moves from running to shut down. Wrappers in use are marked so that their next call throws.
     * Each idle pooled connection is then closed by borrowing and freeing it. A second call is
     * ignored once mode is past DB_RUNNING.
     */
    public static void shutdown()
    {
        if (mode > DB_RUNNING)
            return;

        mode = DB_SHUTTING_DOWN;
        Debug.reportErr("database", "mgmt", 2, "Database is shutting down");
        // From here every freed connection is closed, including those still held by callers when
        // they eventually call freeObject.
        CLOSE_CONNECTIONS = true;

        VMDatabase db = null;

        // Try to kill all the active threads in a "good" manner
        synchronized(inUseObjects)
        {
            // Marked objects leave inUseObjects, so freeObject later neither finds nor re-pools
            // them.
            while (inUseObjects.size() > 0) {
                db = (VMDatabase) inUseObjects.removeFirst();
                db.setShutdown();
            }
        }
        // Each round borrows one pooled connection and frees it, closing it and lowering
        // activeCount. getConnection opens nothing new while not running, so the loop ends when
        // the pool is empty and no connection is held, or when a borrow times out.
        while (activeCount > 0)
        {
            try 
            {
                db = getObject();
                freeObject(db);
            }
            catch (VMException e)
            {
                Debug.reportErr("database", "mgmt", 3, "Got exception: "+
                                e.getMessage());
                // A timeout means the remaining connections are held by callers; shutdown
                // completes without them.
                if (e.getMessage().indexOf("No connections available") != -1) break;
            }
        }
        mode = DB_SHUTDOWN;
        Debug.reportErr("database", "mgmt", 2, "Database is shutdown");
    }

    /**
     * True only after shutdown has completed; during shutting down this still returns false.
     */
    public static boolean isShutdown() {
        if (mode <= DB_SHUTTING_DOWN) return false;
        return true;
    }

    // Get a connection from the free list or open a new one
    protected DBConn getConnection() throws VMException
    {
        // Budget of two passes: the do-while runs with retry 1, then 0. Each pass either takes a
        // pooled connection, opens one below MAX_CONNECTIONS, or waits up to 2 s. So a caller
        // waits about 4 s at most before "No connections available".
        int retry = 1;
        DBConn  conn = null;

        if (mode > DB_SHUTTING_DOWN)
            throw new VMException("Database is shutdown");

        // Get a Connection
        synchronized(freeConnections)
        {
            do
            {
                if (atraceLog.if_trace(tRef, T_CONNECTION))
                    log_str("Request connection: inUse: " + inUseCount + ", active: " + activeCount, 0);
                // The oldest idle connection is taken first, and freeConnection appends at the
                // end.
                if (freeConnections.size() > 0)
                {
                    conn = (DBConn)freeConnections.removeFirst();
                    this.conn = conn.getConnection();

                    try
                    {
                        // A closed pooled connection is discarded and its count released. retry++
                        // before continue cancels the check's decrement: for example, retry 1
                        // becomes 2 and the check leaves it at 1. A stale entry therefore costs no
                        // waiting pass.
                        if (this.conn.isClosed())
                        {
                            this.conn = null;
                            activeCount--;
                            retry++;
                            continue;
                        }
                    }
                    catch(SQLException e)
                    {
                        // An error from isClosed is treated the same as a closed connection.
                        checkForBadResponse(e);
                        this.conn = null;
                        connId = -1;
                        activeCount--;
                        retry++;
                        continue;
                    }

                    // Copies the connection, statement and large-object manager into this object,
                    // where query, execute and the large-object methods expect them.
                    inUseCount++;
                    dbConn = conn;
                    stmt = conn.getStatement();
                    lobjManager = conn.getLargeObjectManager();
	                connId = conn.getId();
                    if (atraceLog.if_trace(tRef, T_CONNECTION))
                        log_str("Got connection: " + connId + ", inUse: " + inUseCount +
                                ", active: " + activeCount, 0);
                    return conn;
                }
                else if (mode == DB_RUNNING && activeCount < MAX_CONNECTIONS)
                {
                    // New connections are opened only while running, so during shutdown only
                    // pooled ones are handed out.
                    conn = connect();
                    inUseCount++;
                    dbConn = conn;
	                this.conn = conn.getConnection();
	                stmt = conn.getStatement();
	                connId = conn.getId();
	                lobjManager = conn.getLargeObjectManager();
                    if (atraceLog.if_trace(tRef, T_CONNECTION))
                        log_str("Got connection: " + connId + ", inUse: " + inUseCount + 
                                ", active: " + activeCount, 0);
	                return conn;
                }
                else // Have to wait for one
                {
                    try
                    {
                        // The waiting count makes freeConnection pool returned connections even
                        // above MIN_CONNECTIONS, so waiters can be served.
                        waiting++;
                        // wait releases the freeConnections lock, and freeConnection's notifyAll
                        // ends it early when a connection is pooled.
                        freeConnections.wait(2000);
                        waiting--;
                    }
                    catch (InterruptedException ex1)
                    {
                    }
                }

            } while (retry-- > 0);
        }

        // Reached after both passes found neither a pooled connection nor room to open one.
        throw new VMException("No connections available");
    }                


    /**
     * Returns this object's connection once; a second call for the same connection does nothing. All
     * connection fields are cleared, so later queries on this object fetch a new connection.
     */
    protected void freeConnection()
    {
    	if (dbConn == null) return;

        // Return the connection back to the list
        synchronized(freeConnections)
        {
            // check if not already freed
            if (freeConnections.contains(dbConn))
            {
                Debug.reportErr("database","connection",4,
                                "****Connection: "+dbConn.getId()+", already freed");
                return;
            }

            try { conn.clearWarnings(); } catch (SQLException e) { checkForBadResponse(e); }
    		// Closes when closing is forced, or when nobody waits and the pool is above its floor.
    		// With MIN 4, activeCount 6 and no waiter, the connection is closed and activeCount
    		// becomes 5. At activeCount 4, or with any waiter, it is pooled and waiters are woken.
    		if (CLOSE_CONNECTIONS || (waiting <= 0 && activeCount > MIN_CONNECTIONS)) {
    			// Close it
	            try { conn.close(); } catch (SQLException e) { checkForBadResponse(e); }
	            if (activeCount > 0) activeCount--;
	        }
    		else {						// Return to free list
		        freeConnections.addLast(dbConn);
		        freeConnections.notifyAll();
	        }

            // Counted as returned whether closed or pooled.
            inUseCount--;
            if (atraceLog.if_trace(tRef, T_CONNECTION))
                log_str("Freed connection: "+connId+", inUse: "+inUseCount+", active: "+activeCount, 0);

            conn = null;
            dbConn = null;
            stmt = null;
            lobjManager = null;
            lobj = null;
		    connId = -1;
	        taskId = 0;
        }
    }

    /**
    * Commits the outstanding pending transactions
    * @see #rollback
    */
    protected void commit() throws VMException
    {
        // With autocommit on, each statement has already committed, so only a transaction opened
        // by execute or the large-object methods is committed here.
        if (atraceLog.if_trace(tRef, T_TRANSACTION))
            log(M_COMMIT);

        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        if (conn == null) {
            throw new VMException("No database connection");
        }

        try
        {
            if (!conn.getAutoCommit()) conn.commit();
            Debug.log(this, 3, "connection " + connId + ": Transaction committed");
        }
        catch(SQLException e)
        {
            checkForBadResponse(e);
            throw new VMException("Database commit error", e);
        }
        finally
        {
            // Restored even on failure, so the next execute starts a new transaction through the
            // transactions flag.
            setAutoCommit(true);
        }
    }

    /**
    * Rollsback all pending updates to the database.  This should generally
    * only be performed when some critical error has occurred.
    * @see #commit
    */
    protected void rollback()
    {
        if (atraceLog.if_trace(tRef, T_TRANSACTION))
            log(M_ROLLBACK);

        // Returns without effect when no connection is held. Rollback errors are logged, never
        // thrown.
        if (conn == null)
            return;

        try
        {
            if (!conn.getAutoCommit()) conn.rollback();
            Debug.log(this, 3, "connection " + connId + ": Transaction rollback");
        }
        catch(SQLException e)
        {
            checkForBadResponse(e);
            Debug.reportErr("database","rollback", 2, "Database rollback error" + e);
        }
        finally
        {
            setAutoCommit(true);
        }
    }

    /**
    * Calls query on the given sql string.  It throws a
    * VMException if it can't connect to the database.
    *
    * @param sql The sql query string.
    * @exception VMException
    * @see #rollback
    * @see #execute
    */

    protected ResultSet query(String sql) throws VMException
    {
        // Borrows a connection lazily, for example after freeConnection cleared it.
        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        if (conn == null)
            getConnection();

        // Uses this object's one shared statement. Any new query or execute on it closes the
        // ResultSet returned earlier, so nested queries need a separate statement from
        // createStatement.
        return query(stmt, sql);
    }

    /**
     * Runs at most twice. The first failure that checkForBadResponse calls retryable, or that
     * reports "No results were returned by the query.", is rolled back and retried once. The
     * second failure throws.
     */
    protected ResultSet query(Statement stmt, String sql) throws VMException
    {
        int retry = 1;

        if (atraceLog.if_trace(tRef, T_QUERY))
            log_str(sql, M_SQLSTMT);

        Debug.log(this, 3, "connection " + connId + ": query: " + sql);

        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        do
        {
            try
            {
                return stmt.executeQuery(sql);
            }
            catch(SQLException e)
            {
                // The rollback is needed before a retry, because an aborted transaction rejects
                // every statement until it is rolled back.
                if (checkForBadResponse(e) ||
                    e.getMessage().equals("No results were returned by the query.")) {
                    rollback();

                    if (retry-- > 0)
                        continue;
                }
                throw new VMException("SQL Query error", e);
            }
        } while (true);
    }

    /**
    * Executes given sql string.  It throws a VMException if it can't
    * connect to the database or can't execute the sql string.
    *
    * @param sql The sql query string.
    * @see #query
    * @see #rollback
    * @exception VMException
    */
    protected int execute(String sql)
           throws VMException
    {
        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        // Same lazy borrowing as query.
        if (conn == null)
            getConnection();

        return execute(stmt, sql);
    }

    /**
     * Returns the update count. Unlike query it never retries; a retryable error is rolled back
     * and then thrown.
     */
    protected int execute(Statement stmt, String sql)
           throws VMException
    {
        int		    rows = 0;

        if (atraceLog.if_trace(tRef, T_EXECUTE))
            log_str(sql, M_SQLSTMT);

        Debug.log(this, 3, "connection " + connId + ": execute: " + sql);

        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        // With transactions set, autocommit goes off before the update, so the change stays
        // pending until commit(), rollback() or freeObject.
        try
        {
            // If we have to do updates use a transaction
            if (transactions)
                setAutoCommit(false);

            rows = stmt.executeUpdate(sql);

            try
            {
                // Statements that don't start with "insert" after lowercasing count toward the
                // vacuum threshold. Leading whitespace makes an insert count too.
                if (!sql.toLowerCase().startsWith("insert"))
                    incChangeCount();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch(SQLException e)
        {
            if (checkForBadResponse(e)) {
                rollback();
            }
            throw new VMException("SQL Execute error", e);
        }

        Debug.log(this, 3, "connection " + connId + ": execute result: " + rows);

        return rows;
    }

    protected Statement getStatement() {
        return stmt;
    }

    /**
     * Returns a statement on the held connection that the caller owns and must close. This keeps
     * an open ResultSet on the shared statement alive. A connection must already be held.
     */
    protected Statement createStatement() throws VMException {
        Statement tstmt = null;

        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        try
        {
            tstmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            return tstmt;
        }
        catch(SQLException e)
        {
            checkForBadResponse(e);
            throw new VMException("Unable to get create new statement: " + e.getMessage());
        }
    }

    /**
    * Gets parameter for specified key (parameter).
    * @param parameter
    */
    protected String getParameter(String parameter)
    {
        // Returns the value of the last matching vm_config row. It returns null when no row
        // matches, no connection can be borrowed, or the query fails.
        ResultSet   rs = null;
        String      val = null;
        PreparedStatement ps = null;

        try {
            if (conn == null)
                getConnection();
        }
        catch (VMException e) { return null; }

        try
        {
            String s = "select value from vm_config where parameter=?";

            if (atraceLog.if_trace(tRef, T_QUERY))
                log_str(s + " [" + parameter + "]", M_SQLSTMT);

            ps = conn.prepareStatement(s);
            ps.setString(1, parameter);
            rs = ps.executeQuery();

            // Closing the PreparedStatement in the finally block also closes this ResultSet.
            while (rs != null && rs.next()) {
                val = rs.getString("value");

                if (atraceLog.if_trace(tRef, T_RESULTS))
                    dumpResults(rs);
            }
        }
        catch (SQLException e) {
            checkForBadResponse(e);
        }
        finally {
            closePrepared(ps);
        }

        return val;
    }

    /**
    * Puts parameter.
    * @param parameter
    * @param value
    */
    protected void putParameter(String parameter, String value)
    {
        String      s;
        int         rowCount;
        PreparedStatement ps = null;

        try {
            if (conn == null)
                getConnection();
        }
        catch (VMException e) { return; }

        try
        {
            // Acts as insert-or-update: the update runs first, and an insert follows only when no
            // row matched. A failure is rolled back and only reported to checkForBadResponse.
            s = "update vm_config set value=? where parameter=?";

            if (atraceLog.if_trace(tRef, T_EXECUTE))
                log_str(s + " [" + value + ", " + parameter + "]", M_SQLSTMT);

            ps = conn.prepareStatement(s);
            ps.setString(1, value);
            ps.setString(2, parameter);
            rowCount = ps.executeUpdate();
            // The first statement is closed before ps is reused, so the finally block only needs
            // to close the second.
            closePrepared(ps);
            ps = null;

            if (rowCount == 0)
            {
                s = "insert into vm_config values(?,?)";

                if (atraceLog.if_trace(tRef, T_EXECUTE))
                    log_str(s + " [" + parameter + ", " + value + "]", M_SQLSTMT);

                ps = conn.prepareStatement(s);
                ps.setString(1, parameter);
                ps.setString(2, value);
                ps.executeUpdate();
            }

            conn.commit();
        }
        catch (SQLException e) {
            checkForBadResponse(e);
            rollback();
        }
        finally {
            closePrepared(ps);
        }
    }

    /**
     * Closing errors are ignored; null is accepted.
     */
    private static void closePrepared(PreparedStatement ps)
    {
        if (ps == null) return;
        try { ps.close(); } catch (SQLException e) { }
    }

    /*
    * Attempts to delete the specified parameter
    * @param parameter to be deleted
    */
    protected void deleteParameter(String parameter)
    {
        // Removes the parameter row; failures are rolled back and not reported to the caller.
        String      s;

        try {
            if (conn == null)
                getConnection();
        }
        catch (VMException e) { return; }

        PreparedStatement ps = null;

        try
        {
            s = "delete from vm_config where parameter=?";

            if (atraceLog.if_trace(tRef, T_EXECUTE))
                log_str(s + " [" + parameter + "]", M_SQLSTMT);

            ps = conn.prepareStatement(s);
            ps.setString(1, parameter);
            ps.executeUpdate();

            conn.commit();
        }
        catch (SQLException e) {
            checkForBadResponse(e);
            rollback();
        }
        finally {
            closePrepared(ps);
        }
    }

    /**
     * Returns the connection to the pool if the object is collected while still holding one.
     */
    protected void finalize()
    {
        if (conn != null)
            freeConnection();
    }

    /*
    * Creates an identical large object and returns its ID
    * @param oid of object to copy
    */
    protected int copyLargeObject(int oid) throws VMException
    {
        // Copies the object in 8 KB blocks into a new object and returns its oid. Oid 0 is
        // rejected before any work. Large-object descriptors are valid only inside a transaction,
        // so autocommit is turned off and the copy ends with commit().
        LargeObject     inObj, outObj;
        OutputStream    os;
        byte[]          line = new byte[8192];
        long            in = 0, out = 0;
        int             len, newOid = 0;

        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        if (oid == 0) {
            throw new VMException ("Invalid large object id: 0");
        }

        try
        {
            // Disable autocommit since we're using large objects
            setAutoCommit (false);
            len = 0;
            inObj = lobjManager.open(oid, LargeObjectManager.READ);
            // createLargeObject() also leaves the new object open in this.lobj; the copy writes
            // through the separate outObj below.
            newOid = createLargeObject();
            outObj = lobjManager.open(newOid, LargeObjectManager.WRITE);
            os = outObj.getOutputStream();
            int cnt = 0;

            while (true)
            {
                int bytes = inObj.read(line, 0, line.length);
                if (bytes <= 0)
                    break;

                os.write(line, 0, bytes);
                os.flush();
                out += bytes;
            }
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_str("getLargeObject: Wrote " + out + " bytes", 0);

            inObj.close();
            // commit() also restores autocommit.
            commit();
        }
        catch (Exception e)
        {
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error reading large object", e);
        }

        return newOid;
    }

    /*
    * Returns large object specified by oid to os (OutputStream)
    * @param oid of the large object
    * @param os to write to
    * @param multiplier read block size in KB
    */
    protected void getLargeObject(int oid, OutputStream os, int multiplier)
              throws VMException
    {
        // Streams one object to os in blocks of multiplier KB; for example, multiplier 8 reads
        // 8192 bytes at a time. A multiplier of 0 gives an empty buffer, so nothing is written and
        // the transaction just commits.
        LargeObject     lobj;
        byte[]          line;
        long            len = 0, total = 0;

        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        if (oid == 0) {
            throw new VMException ("Invalid large object id: 0");
        }

        try
        {
            // Disable autocommit since we're using large object
            setAutoCommit(false);
            lobj = lobjManager.open (oid, LargeObjectManager.READ);
            len = 0;
            line = new byte[multiplier * 1024];

            while ((len = lobj.read(line, 0, multiplier * 1024)) > 0)
            {
                os.write (line, 0, (int)len);
                total += len;
            }
            
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_str("getLargeObject: Wrote " + total + " bytes", 0);

            lobj.close();
            commit();
        }
        catch (Exception e)
        {
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error reading large object", e);
        }
    }

    /**
     * Concatenates several stored WAV objects into one stream, writing MailboxManager.BEEP after
     * every array entry except the last. The first object that is read keeps its header, with RIFF
     * and data sizes rewritten from contentLength. Each later object loses the first 58 bytes of
     * its first block. An entry of 0 is skipped, beep included, and the next object then counts as
     * the first.
     */
    protected void getMultipleLargeObjects(String[] oidStrs, OutputStream os,
        int dummy, int contentLength) throws VMException
    {
        LargeObject     lobj;
        byte[]          line;
        boolean         beginRead = true;
        boolean         workingFirstLObj = true;
        long            len = 0;
        long            total = 0;
        int             oid;
        final int             LINE_SIZE = 6 * 1024;
        int             amountRead = 0;

        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        if ((oidStrs == null) || (oidStrs.length < 1)) {
            throw new VMException ("Invalid large object array (either null or zero length): ");
        }

        try
        {
            // Disable autocommit since we're using large object
            setAutoCommit(false);

            // process all the large objects
            for (int inc = 0; inc < oidStrs.length; inc++)
            {
                // A non-numeric entry throws here, and the whole request is rolled back.
                beginRead = true;
                oid = new Integer(oidStrs[inc]).intValue();
 
                // skip if invalid oid
                if (oid == 0)
                    continue;
 
                lobj = lobjManager.open(oid, LargeObjectManager.READ);
                line = new byte[LINE_SIZE];
 
                while((len = lobj.read(line, 0, LINE_SIZE)) > 0)
                {
                    if (workingFirstLObj && beginRead)
                    {
                        // RIFF size excludes the 8-byte RIFF id and size fields and is written
                        // little-endian at offset 4. For example, contentLength 10000 gives 9992.
                        amountRead = contentLength - 8;
                        line[4] = (byte)amountRead;
                        line[5] = (byte)(amountRead >> 8);
                        line[6] = (byte)(amountRead >> 16);
                        line[7] = (byte)(amountRead >> 24);

                        for(int i = 8; i < line.length; i++)
                        {
                            // Searches the first block for the "data" chunk id.
                            if(line[i] == 'd' && line[i+1] == 'a' &&
                               line[i+2] == 't' && line[i+3] == 'a')
                            {
                                // The data size counts bytes after the 8-byte data chunk header.
                                // With "data" at offset 50 and contentLength 10000, it is 10000 -
                                // 58 = 9942.
                                amountRead = contentLength - (i+8);
                                line[i+4] = (byte)amountRead;
                                line[i+5] = (byte)(amountRead >> 8);
                                line[i+6] = (byte)(amountRead >> 16);
                                line[i+7] = (byte)(amountRead >> 24);
                                break;
                            }
                        }

                        // write all the bytes
                        os.write (line, 0, (int)len);
 
                        beginRead = false;
                        workingFirstLObj = false;
                        total += len;
                    }
                    else
                    {
                        if (beginRead)
                        {
                            // write all but the header
                            int len1 = (int)len - 58;
                            // The first 58 bytes of each later object's first block are dropped;
                            // later blocks are written whole.
                            os.write (line, 58, len1);
 
                            beginRead = false;
                            total += len1;
                        }
                        else
                        {
                            // write all the bytes
                            os.write (line, 0, (int)len);
                            total += len;
                        }
                    }
                }

                // True for every array position but the last, whether or not later entries hold
                // oid 0.
                if ((oidStrs.length - inc) > 1)
                {
                    os.write(MailboxManager.BEEP, 0, MailboxManager.BEEP.length);
                    total += MailboxManager.BEEP.length;

                    if (atraceLog.if_trace(tRef, T_LOBJECT))
                        log_str("getLargeObject: Wrote " + total + " bytes", 0);
                }
 
                lobj.close();
            }
            commit();
        }
        catch (Exception e)
        {
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error reading large object", e);
        }
    }

    /**
     * Same as the three-argument form with 8 KB blocks, plus a flush of os.
     */
    protected void getLargeObject(int oid, OutputStream os) throws VMException
    {
    	try {
	    	getLargeObject(oid, os, 8);
	    	os.flush();
        } catch (Exception e) {
            throw new VMException("Error reading large object", e);
        }
    }

    /*
    * Opens large object specified by oid for reading
    * @param oid of the large object
    */
    protected void openLargeObject(int oid) throws VMException
    {
        // Opens the object read-only in this.lobj and leaves a transaction open until
        // closeLargeObject commits it. A failure marks the oid aborted, rolls back and throws.
        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        // Cleared before the oid check, so even a rejected oid 0 leaves an earlier abort cleared.
        oidAborted = false; // Unaborted

        if (oid == 0) {
            throw new VMException ("Invalid large object id: 0");
        }

        try
        {
            // Disable autocommit since we're using large objects
            setAutoCommit(false);
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_int(M_LOBJOPEN, oid, 0);
            lobj = lobjManager.open (oid, LargeObjectManager.READ);
        }
        catch (Exception e)
        {            
            if (e instanceof SQLException)
                checkForBadResponse(e);
            
            oidAborted = true;
            lobj = null;
            rollback();
            throw new VMException("Error opening for read large object", e);            
        }
    }

    /*
    * Reads large object into line and returns the length read.
    * openLargeObject must have been called once with a valid large
    * object id before this method can be called
    * @param line array to read into
    */
    protected int readLargeObject (byte[] line) throws VMException
    {
        // Returns the number of bytes read into line, and 0 or less at the end of the object. It
        // requires a successful openLargeObject or createLargeObject().
        int 		len = 0;

        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        if (lobj == null || oidAborted == true)
        {
            throw new VMException("Error reading large object, oid aborted");
        }

        try
        {
            len = lobj.read (line, 0, line.length);
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_int(M_LOBJREAD, len, 0);
        }
        catch (Exception e)
        {
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error reading large object", e);
        }

        return len;
    }

    protected void writeLargeObject (byte[] line) throws VMException
    {
        writeLargeObject(line, line.length);
    }

    /**
     * Writes the first length bytes of line at the current position. It works only on an object
     * opened for writing by createLargeObject(); openLargeObject opens read-only.
     */
    protected void writeLargeObject (byte[] line, int length) throws VMException
    {
        if (shutdown) {
            throw new VMException("Database is shutdown");
        }

        if (lobj != null && !oidAborted)
        {
            try
            {
                lobj.write (line, 0, length);
                if (atraceLog.if_trace(tRef, T_LOBJECT))
                    log_int(M_LOBJWRITE, line.length, 0);
            }
            catch (Exception e)
            {
                if (e instanceof SQLException)
                    checkForBadResponse(e);
                rollback();
                throw new VMException("Error writing large object", e);
            }
        }
        else
        {
            throw new VMException("Error writing large object, oid aborted");
        }
    }

    /**
     * Seeks to an absolute byte offset (whence 0, from the start).
     * createLargeObjectFromMultipleStreams uses it to rewrite the header after the body.
     */
    protected void positionLargeObject(int bytePos) throws VMException
    {
        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        if(lobj != null && !oidAborted)
        {
            try
            {
	            if (atraceLog.if_trace(tRef, T_LOBJECT))
                    log(M_LOBJPOSITION);
                lobj.seek(bytePos, 0);
            }
            catch (Exception e)
            {
                if (e instanceof SQLException)
                    checkForBadResponse(e);
                rollback();
                throw new VMException("Error positioning large object", e);
            }
        }
        else
        {
            throw new VMException("Error writing large object, oid aborted");
        }
    }
    /*
    * Closes (and commits) large object that has been opened
    */
    protected void closeLargeObject()
    {
        // Returns without committing when nothing is open or the open failed, so the transaction
        // stays open in those cases.
        if (lobj == null || lobj.getOID() == 0 || oidAborted)
            return;

        try
        {
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log(M_LOBJCLOSE);
            lobj.close();
            // Ends the transaction opened for the object and restores autocommit.
            commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
        }
        finally
        {
            // Cleared even after a failed close or commit, which are rolled back and never thrown.
            lobj = null;
        }
    }

    /**
     * Creates an empty object and leaves it open for writing in this.lobj, inside a transaction.
     * The caller writes with writeLargeObject and finishes with closeLargeObject, which commits.
     */
    protected int createLargeObject() throws VMException
    {
        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        oidAborted = false;
        int oid;
        
        try
        {
            // Disable autocommit since we're using large objects
            setAutoCommit(false);
            // An oid of 0 from create raises VMException inside the try; the catch then rolls back
            // and rethrows it wrapped.
            oid = lobjManager.create (LargeObjectManager.READWRITE);
            if (oid == 0)
                throw new VMException("Unable to create large object");
            lobj = lobjManager.open (oid, LargeObjectManager.WRITE);
        }
        catch (Exception e)
        {
            lobj = null;
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error opening large object", e);            
        }

        return oid;            
    }

    /*
    * Creates a large object
    * @param bytes byte array to be written into large object
    * @return oid of created object
    */
    protected int createLargeObject (byte[] bytes) throws VMException
    {
        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        oidAborted = false;

        // A local descriptor, so this.lobj and any object opened through it are left alone.
        LargeObject lobj;
        int         oid;

        try
        {
            // Disable autocommit since we're using large objects
            setAutoCommit(false);
            oid = lobjManager.create (LargeObjectManager.READWRITE);

            if (oid == 0)
                throw new VMException("Unable to create large object");

            lobj = lobjManager.open (oid, LargeObjectManager.WRITE);
            lobj.write (bytes);
            lobj.close();
            // Commits through conn directly, so unlike commit() autocommit stays off. Later
            // execute calls remain in one transaction until commit(), rollback() or freeObject
            // switches it back on.
            conn.commit();
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_str("Created large object id:", oid);
        }
        catch (Exception e)
        {
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error writing large object", e);            
        }

        return oid;
    }

    /*
    * Deletes the specified large object
    */
    protected void deleteLargeObject(int oid) throws VMException
    {
        // Deletes the object unless a vm_message row still names it. The vacuum counter then grows
        // by its size. Oid 0 is a no-op, and failures are rolled back and thrown.
        if (shutdown) {
            throw new VMException ("Database is shutdown");
        }

        // oid of zero means that there is no object to delete, so
        // just return
        if (oid == 0) return;

        try
        {
            // Check if in vm_message table
            ResultSet rs = query("select messageid from vm_message where messageoid=" + oid + ";");

            // The row check is why deleteTempMessages and endMbxGC delete and commit the message
            // row first.
            if (rs != null && rs.next()) {
                return;
            }

            // 80 is used if the count query yields no row. The weighting adds 5 per 120 rows plus
            // 5: 0 rows add 5, 240 rows add 15.
            int noOidSegs = 80;
            rs = query("select count(loid) from pg_largeobject where loid=" + oid + ";");

            if (rs != null && rs.next()) {
                noOidSegs = rs.getInt("count");
            }

            setAutoCommit (false);
            lobjManager.delete (oid);
            commit();

            // The deletion is committed before the change count rises.
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_str("Deleted large object id:", oid);

            // increment change count by 5 per block of segments
            incChangeCount(5 * ((noOidSegs / NO_OID_SEGMENTS) + 1));
        }
        catch (Exception e)
        {
            if (e instanceof SQLException)
                checkForBadResponse(e);
            rollback();
            throw new VMException("Error deleting large object", e);            
        }
    }


    /**
     * filePath is resolved under the notifMsgs directory of MailboxManager.baseDirectory. The
     * stream is closed after the object is stored.
     */
    public int createLargeObjectFromFile(String	filePath)
        throws VMException
    {
        int             oid = 0;
        String          waveFile = MailboxManager.baseDirectory + File.separator + "notifMsgs" + File.separator +
                    filePath;
        DataInputStream dValue = null;

        try {
            dValue = new DataInputStream (new FileInputStream(waveFile));
        }
        catch (Exception e) {
            throw new VMException(e);
        }

        try {
            return createLargeObjectFromStream(dValue);
        }
        finally {
            try { dValue.close(); } catch (IOException e) { }
        }
    }

    /**
     * Reads lines ending in CR LF (or full 8 KB chunks) and discards them until one starts with
     * RIFF....WAVE and passes G711UlawAudioFile.validate(). The audio size from getSize() is then
     * copied into a new large object, which is registered as temporary message OID_<oid>.
     * deleteTempMessages later removes such rows with their objects.
     */
    public int createLargeObjectFromSocketStream(DataInputStream in)
            throws VMException
    {
        int                     numBytesRead = 0;
        int                     totalNumBytesRead = 0;
        byte []                 buffer = new byte[8 * 1024];
        Calendar                cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String                  dateStr = formatDate (new java.util.Date (System.currentTimeMillis()));
        String                  sql;

        try
        {
            // The object stays open in this.lobj, in a transaction, until closeLargeObject below.
            int oid = createLargeObject();

            // read lines into the buffer until a valid G711 audio header is found
            int bytesToSkip = 0;
            int bytesToRead = 0;
            int audioSize = 0;

            while (audioSize == 0)
            {
                // read up to the next "\r\n" or until the buffer is full
                int i = 0;

                // Reads byte by byte so that nothing past the line end is consumed from the
                // stream.
                while (i < buffer.length)
                {
                    buffer[i] = in.readByte();

                    if (buffer[i] != '\r')
                    {
                        i++;
                        continue;
                    }

                    // move past the '\r'
                    i++;

                    if ((buffer[i] = in.readByte()) == '\n')
                    {
                        i++;
                        break;
                    }

                    i++;
                }

                // Only the RIFF id at offset 0 and the WAVE id at offset 8 are checked before
                // validating.
                String riff = new String(buffer, 0, 4);
                String wave = new String(buffer, 8, 4);

                if (riff.equals("RIFF") && wave.equals("WAVE"))
                {
                    // The audio file is parsed from just the i bytes of this chunk.
                    G711UlawAudioFile checkFormat = 
                        new G711UlawAudioFile(new ByteArrayInputStream(buffer, 0, i));

                    if (checkFormat.validate())
                    {
                        // get the audio len
                        audioSize = checkFormat.getSize();

                        // The header chunk counts toward the audio size, and only as much of it as
                        // the audio size allows is written.
                        if (audioSize < i)
                            bytesToRead = audioSize;
                        else
                            bytesToRead = i;

                        // Despite its name, bytesToSkip is the remainder still to be copied from
                        // the stream. For example, a 60-byte header chunk and an audio size of
                        // 8060 copy 60 bytes now and 8000 more below.
                        bytesToSkip = audioSize - bytesToRead;

                        totalNumBytesRead += bytesToRead;
                        writeLargeObject(buffer, bytesToRead);

                        if (atraceLog.if_trace(tRef, T_LOBJECT))
                            log_str ("createLargeObjectFromSocketStream: Audio size " +
                                audioSize + " bytes", 0);
                    }
                    else
                    {
                        throw new VMException("Invalid G711 audio");
                    }
                }
            }

            // read in the rest of the audio
            while (bytesToSkip > 0 && (numBytesRead = in.read(buffer)) != -1)
            {
                // The last read is trimmed to the remainder. A stream that ends early leaves a
                // shorter object, and totalNumBytesRead records the bytes actually stored.
                if (bytesToSkip > numBytesRead)
                {
                    bytesToSkip -= numBytesRead;
                    bytesToRead = numBytesRead;
                }
                else
                {
                    bytesToRead = bytesToSkip;
                    bytesToSkip = 0;
                }

                totalNumBytesRead += bytesToRead;
                writeLargeObject(buffer, bytesToRead);
            }
            
            if (atraceLog.if_trace(tRef, T_LOBJECT))
                log_str ("createLargeObjectFromSocketStream: Wrote audio of " +
                    totalNumBytesRead + " bytes", 0);

            // Commits the object before the row is inserted. If the insert then fails, the
            // rollback cannot remove the object, and with no OID_ row naming it a later GC pass
            // can delete it as unreferenced.
            closeLargeObject();
    
            // The row key is "OID_" plus the oid; startMbxGC and deleteTempMessages recognise
            // temporary messages by that prefix. It also stores the stored byte count and the oid.
            sql = new StringBuffer ("insert into vm_message values('OID_")
                .append (oid)
                .append ("',")
                .append (1)
                .append (",")
                .append (1)
                .append (",")
                .append ("'")
                .append("Unknown").append("',")
                .append ("false")
                .append (",")
                .append ("false")
                .append (",")
                .append (0)
                .append (",")
                .append (totalNumBytesRead)
                .append (",")
                .append (System.currentTimeMillis())
                .append (",")
                .append ("null")
                .append (",")
                .append (oid)
                .append (",'")
                .append (dateStr)
                .append ("',")
                .append (0)
                .append (",")
                .append (System.currentTimeMillis())
                .append(",")
                .append(0)
                .append(",")
                .append(0)
                .append(",")
                .append("false")
                .append(",")
                .append(0)
                .append(");")
                .toString();

            // With transactions set, the insert stays pending until this commit().
            execute(sql);
            commit();

            return oid;
        }
        catch (EOFException e)
        {
            // Running out of input before a valid header ends here. The transaction holding the
            // large object created above is rolled back.
            rollback();
            throw new VMException("No wav audio found");
        }
        catch (Exception e)
        {
            rollback();
            throw new VMException(e);
        }
    }

    /**
    * Creates large object from the given stream and returns the
    * oid for that object.
    * @return oid of the created large object
    */
    public int createLargeObjectFromStream(DataInputStream in)
            throws VMException
    {
        // Copies the stream into a new object until read returns -1, registers it as temporary
        // message OID_<oid> and returns the oid. Any failure rolls back and is wrapped in
        // VMException.
        int numBytesRead = 0;
        int totalNumBytesRead = 0;
        byte[] buffer = new byte[8 * 1024];
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String dateStr = formatDate (new java.util.Date (System.currentTimeMillis()));
        String sql;

        try
        {
            int oid = createLargeObject();

            // read in the audio
            while ((numBytesRead != -1))
            {
                // A read of 0 bytes just loops again; only -1 ends the copy.
                numBytesRead = in.read(buffer);

                if (numBytesRead > 0) {
                    writeLargeObject(buffer, numBytesRead);
                    totalNumBytesRead += numBytesRead;
                }
            }
            
            // As in the socket variant, the object is committed here, before the row insert.
            closeLargeObject();
    
            sql = new StringBuffer ("insert into vm_message values('OID_")
                .append (oid)
                .append ("',")
                .append (1)
                .append (",")
                .append (1)
                .append (",")
                .append ("'")
                .append("Unknown").append("',")
                .append ("false")
                .append (",")
                .append ("false")
                .append (",")
                .append (0)
                .append (",")
                .append (totalNumBytesRead)
                .append (",")
                .append (System.currentTimeMillis())
                .append (",")
                .append ("null")
                .append (",")
                .append (oid)
                .append (",'")
                .append (dateStr)
                .append ("',")
                .append (0)
                .append (",")
                .append (System.currentTimeMillis())
                .append(",")
                .append(0)
                .append(",")
                .append(0)
                .append(",")
                .append("false")
                .append(",")
                .append(0)
                .append(");")
                .toString();

            // Same row layout as the socket variant, keyed "OID_" plus the oid.
            execute(sql);
            commit();

            return oid;
        }
        catch (Exception e)
        {
            rollback();
            throw new VMException(e);
        }
    }

    /**
    * Creates large object from the given stream(s) and returns the
    * oid for that object.
    * This is used to create the multi-part wave audio attachments by
    * combining the headers with the body of the wave. 
    * @return oid and length of the created large object
    */
    public lObjParams createLargeObjectFromMultipleStreams(
                      List inStreams) throws VMException {
        // Joins several WAV streams into one object. The first stream's 60-byte header is kept and
        // later streams lose their own headers. After the copy, the kept header's RIFF, fact and
        // data sizes are rewritten for the combined length. The result is registered as temporary
        // message OID_<oid>, and the oid and total bytes written are returned.
        int numBytesRead = 0;
        int totalNumBytesRead = 0;
        byte[] buffer = new byte[8 * 1024];
        // Holds the first stream's header for the size rewrite at the end.
        byte[] header = new byte[60];
        String dateStr = formatDate (new java.util.Date (System.currentTimeMillis()));
        String sql;
        int oid=0;

        try
        {
            Iterator        iter = inStreams.iterator();
            DataInputStream in;
            boolean         firstPart = true;

            // The object stays open for writing through every stream and the final seek.
            oid = createLargeObject();
            while(iter.hasNext()) {
                in = (DataInputStream)iter.next();
                // Streams reporting fewer than 60 available bytes are skipped entirely, and the
                // first one that is not skipped supplies the header.
                if(in.available() < 60) continue;

                // The first stream's 60 bytes are written as-is. With a 58-byte header, its first
                // 2 audio bytes are among them.
                if(firstPart) {
                    numBytesRead = in.read(header, 0, 60);
                    writeLargeObject(header, 60);
                    totalNumBytesRead += 60;
                    firstPart = false;
                }
                else {
                    // check for attachments that are headers-only w/ 
                    // no audio body
                    numBytesRead = in.read(buffer, 0, 60);
                    // A later stream's header size is read from its first 60 bytes. Any audio
                    // bytes within those 60 are shifted to the buffer start and kept.
                    int headerSize = getWaveHeaderSize(buffer);
                    // For example, a 58-byte header leaves 60 - 58 = 2 audio bytes to keep. A
                    // header of 60 or more keeps nothing from this read.
                    if(headerSize < 60) {
                        // overwrite start of buffer to align header

                        for(int i = 0; i < (60-headerSize); i++)
                            buffer[i] = buffer[i + headerSize];

                        writeLargeObject(buffer, 60-headerSize);
                        totalNumBytesRead += 60-headerSize;
                    }
                }

                // read in the audio
                while ((numBytesRead != -1)) {
                    numBytesRead = in.read(buffer);

                    if (numBytesRead > 0) {
                        writeLargeObject(buffer, numBytesRead);
                        totalNumBytesRead += numBytesRead;
                    }
                }
            }

            // reduce length by 8 since the first value read into 
            // output buffer's size does NOT include 1st 2 fields
            setIntByteArray(totalNumBytesRead-8, header, 4);
            // Computed from the first stream's header, which the patches below assume has fmt,
            // fact and data chunks in that order.
            int awaveHdrSize = getWaveHeaderSize(header);

            // update the fact and data chunk sizes in the header
            setIntByteArray(totalNumBytesRead-awaveHdrSize,
                            header, awaveHdrSize-12);
            // The size written at offset awaveHdrSize-12 (into the fact chunk) and the data chunk
            // size at awaveHdrSize-4 are the same value. For example, with a 58-byte header and
            // 10058 bytes in total, offsets 46 and 54 both get 10000, and offset 4 gets 10050.
            setIntByteArray(totalNumBytesRead-awaveHdrSize,
                            header, awaveHdrSize-4);

            // Rewinds to overwrite the header in place after the body has been written.
            positionLargeObject(0);
            // Only 58 bytes are rewritten, so the 2 audio bytes that followed a 58-byte header in
            // the first 60 stay intact.
            writeLargeObject(header, 58);
            closeLargeObject();
    
            sql = new StringBuffer ("insert into vm_message values('OID_")
                .append (oid)
                .append ("',")
                .append (1)
                .append (",")
                .append (1)
                .append (",")
                .append ("'")
                .append("Unknown").append("',")
                .append ("false")
                .append (",")
                .append ("false")
                .append (",")
                .append (0)
                .append (",")
                .append (totalNumBytesRead)
                .append (",")
                .append (System.currentTimeMillis())
                .append (",")
                .append ("null")
                .append (",")
                .append (oid)
                .append (",'")
                .append (dateStr)
                .append ("',")
                .append (0)
                .append (",")
                .append (System.currentTimeMillis())
                .append(",")
                .append(0)
                .append(",")
                .append(0)
                .append(",")
                .append("false")
                .append(",")
                .append(0)
                .append(");")
                .toString();

            execute(sql);
            commit();
        }
        catch (Exception e)
        {
            rollback();
            throw new VMException(e);
        }

        // On success these are the new object's oid and byte count. Failures never reach here,
        // because they are thrown after rollback.
        return new lObjParams(oid, totalNumBytesRead);
    }

    /**
     * Pairs an oid with a byte length. As a non-static inner class, each instance is tied to the
     * VMDatabase that created it.
     */
    public class lObjParams {
        public int oid = 0;
        public int length = 0;

        public lObjParams(int o, int l) {
            oid = o;
            length = l;
        }
    }

    /**
     * Returns the offset where audio begins, assuming the fmt chunk starts at 12, a fact chunk
     * follows it and the data chunk follows that. For example, fmt length 18 puts fact at 8 + 4 +
     * 8 + 18 = 38; fact length 4 puts data at 38 + 8 + 4 = 50; the header size is 50 + 8 = 58.
     */
    protected int getWaveHeaderSize (byte[] buffer)
    {
        // get location of 'fact' and 'data' chunks to determine total size of header

        int lengthOfRIFFChunk = getIntByteArray(buffer, 4);

        // The fmt chunk's size field sits at offset 16, after "RIFF", the RIFF size, "WAVE" and
        // "fmt ".
        int lengthOfFormatChunk = getIntByteArray(buffer, 16);
        int posOfFactChunk = 8 + 4 + 8 + lengthOfFormatChunk;

        int lengthOfFactChunk = getIntByteArray(buffer, posOfFactChunk + 4);
        int posOfDataChunk = posOfFactChunk + 8 + lengthOfFactChunk;

        return posOfDataChunk + 8;
    }

    /**
     * Reads a little-endian 32-bit int; for example, bytes 0x10 0x27 0x00 0x00 give 0x2710 =
     * 10000.
     */
    protected int getIntByteArray (byte[] buffer, int start)
    {
        return ((buffer[start] & 0xFF) +
                ((buffer[start+1] & 0xFF) << 8) +
                ((buffer[start+2] & 0xFF) << 16) +
                ((buffer[start+3] & 0xFF) << 24));
    }

    /**
     * Writes value little-endian, the inverse of getIntByteArray; for example, 10000 becomes 0x10
     * 0x27 0x00 0x00.
     */
    protected void setIntByteArray(int value, 
                                   byte[] buffer, 
                                   int start)
    {
        buffer[start] = (byte)value;
        buffer[start + 1] = (byte)(value >> 8);
        buffer[start + 2] = (byte)(value >> 16);
        buffer[start + 3] = (byte)(value >> 24);
    }

    // Deserialize a byte array into an object
    protected static Object deserialize(byte []blob) throws Exception {
	    // Reads the single object that serialize wrote, through Java serialization.
	    ObjectInputStream in = new ObjectInputStream(
	        new ByteArrayInputStream(blob));
	    Object obj = in.readObject();

	    in.close(); in = null;
	    return obj;
    }

    // Serialize an object to a byte array
    public static byte[] serialize(Object obj) throws Exception {
        // The buffer starts at 5 KB and grows as needed, so larger objects still serialize whole.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(MAX_OBJECT_SIZE);
	    ObjectOutputStream out = new ObjectOutputStream(buffer);

	    out.writeObject(obj);
	    out.flush();
	    out.close();
	    buffer.close();
	    obj = null; out = null;
	    int len = buffer.size();
	    byte[] bytes = buffer.toByteArray();

        buffer = null;
	    return bytes;
    }

    /*
    * * * * * * * * * * * * * * * * * * * 
    * Tracing Methods
    */   
    private void log(int type)
    {
        // Task id 0 logs plainly; any other id goes through the correlated clog form carrying the
        // task id.
        if (taskId == 0) {
            atraceLog.log(tRef, type);
        }
        else {
            atraceLog.clog(tRef, type, taskId);
        }
    }

    private void log_int(int type, int i1, int i2)
    {
        if (taskId == 0) {
            atraceLog.log_int(tRef, type, i1, i2);
        }
        else {
            atraceLog.clog_int(tRef, type, i1, i2, taskId);
        }
    }

    /**
     * Besides the trace, writes the text to Debug, prefixed with the task id in decimal and hex
     * when one is set.
     */
    private void log_str(String s, int type)
    {
        if (taskId == 0) {
            atraceLog.log_str(tRef, s, type);      
            Debug.log(this, 3, s);
        } 
        else {
            atraceLog.clog_str(tRef, s, type, taskId);
            Debug.log(this, 3, "taskId: "+taskId+"(0x"+Long.toHexString(taskId)+"): "+s);
        }
    }

    /**
    * dumps all the results in the resultset to the atrace log
    * @param rs The ResultSet to be dumped
    */
    protected void dumpResults(ResultSet rs)
    {
        // Traces the current row only as comma-separated values; for example, ("abc", 5, true)
        // becomes "abc,5,t".
        StringBuffer s = new StringBuffer();

        try
        {
            ResultSetMetaData   rsMetaData = rs.getMetaData();
            int                 numColumns = rsMetaData.getColumnCount();
        
            for (int i = 1; i <= numColumns; i++)
            {
                if (i > 1)  s.append(",");

                try {
                    int type = rsMetaData.getColumnType(i);

                    switch (type)
                    {
                        case Types.VARCHAR :
                            s.append (rs.getString(i));
                            break;
                        case Types.INTEGER :
                            s.append (Integer.toString(rs.getInt(i)));
                            break;
                        case Types.BIGINT :
                            s.append (Long.toString(rs.getLong(i)));
                            break;
                        case Types.BIT :
                            s.append (rs.getBoolean(i) ? "t" : "f");
                            break;
                        // Columns of other types are logged by type code and leave an empty field
                        // between the commas.
                        default :
                            Debug.log(this, 3, "Got column type: " + type);
                            break;
                    }
                }
                catch (Exception ex) {
                    Debug.log(this, 3, "dumpResults: Got exception 1: " + ex .getMessage());
                }
            }
        }
        catch (Exception ex) {
            Debug.log(this, 3, "dumpResults: Got exception 2: " + ex .getMessage());
        }

        log_str(s.toString(), M_RESULTS);
    }


    /**
    * Escape string for use in a single quoted SQL string.
    * Doubles escape and single-quote characters
    * @param text The string to escape for publication in a SQL string.
    */
    static String sqlEscape(String text) 
    {
        // Returns text itself when it holds neither quote nor backslash. A null argument throws.
        if ((text.indexOf('\'') < 0) && (text.indexOf('\\') < 0))
            return text;

        int len = text.length();
        StringBuffer sb = new StringBuffer(len + 4);

        for (int i = 0; i < len; i++)
        {
            char ch = text.charAt(i);

            // Each ' or \ is written twice; for example, it's becomes it''s and a\b becomes a\\b.
            if ((ch == '\'') || (ch == '\\'))
                sb.append(ch);

            sb.append(ch);
        }

        return sb.toString();
    }

    /*
    * * * * * * * * * * * * * * * * * * * 
    * Garbage collection methods
    */

    /**
     Deletes temporary (OID_) messages and their large objects
     @param db The database object used for the connection
     @param full If false, only messages older than an hour are deleted
    **/
    private static void deleteTempMessages(VMDatabase db, boolean full)
    {
        // no point doing unnecessary processing if shutting down
        if (mode != DB_RUNNING) return;
        // Deletes OID_ temporary messages and their large objects through db. With full false,
        // only those whose receivetime is over an hour old are deleted. It returns at once unless
        // running and stops as soon as mode changes. Each failure is swallowed.
        Statement   stmt0;

        try
        {
        	// A separate statement for the outer select, because db.execute inside the loop uses
        	// db's shared statement and would close rs.
        	stmt0 = db.createStatement();
            try
            {
                // An hour is 60 * 60 * 1000 = 3,600,000 ms before now.
                long minTimeOffset = System.currentTimeMillis() - (60 * 60 * 1000);  // Older than an hour
                String where = "";
                ResultSet rs;

                if (!full)
                    where = " and receivetime < " + minTimeOffset;

                rs = db.query(stmt0, "select messageid, messageoid from vm_message where messageid like 'OID_%'" +
                           where +
                           ";");
                while (rs != null && rs.next()) {
                    if (mode != DB_RUNNING) return; 
                    String messageId = rs.getString("messageid");
                    int oid = rs.getInt("messageoid");

                    // The row is deleted and committed first because deleteLargeObject refuses an
                    // oid that a message row still names.
                    try {
                        // delete the records from vm_message table
                        db.execute("delete from vm_message where messageid='" + sqlEscape(messageId) + "';");
                        db.commit();
                        db.deleteLargeObject(oid);
                    }
                    catch (VMException ex) {
                        // A failure skips this message only; the loop continues with the next row.
                        db.rollback();
                    }
                }
            }
            catch (SQLException sqlEx) {
                checkForBadResponse(sqlEx);
            }
            catch (VMException sqlEx2) {
            }
            finally {
                try { stmt0.close(); } catch (SQLException e) { }
            }
        }
        catch (VMException sqlEx3) {
        }
    }

    // Return true if we're doing a GC scan
    protected static boolean doingGC() {
        return doingGC;
    }

    /**
     * First GC phase: collects every large-object oid as a candidate and every non-temporary
     * message in msgList. Oids that are in use or recent are then removed or marked. Greetings and
     * the messages of recent, type-50, vm_job and queued SMTP entries are checked through gcOid or
     * gcMsg. Returns false, with both lists cleared, on any error or when mode leaves running.
     */
    protected boolean startMbxGC() {
            try
            {
                // Set first so that vacuum is held off and deleteGCMsg can remove entries during
                // the scan.
                doingGC = true;
                msgList = new HashMap();
                oidList = new HashMap();
                // Clear out any outstanding temp message more than 1 hour old
                deleteTempMessages(this, false);

                // Wait until the SMTP job queue is initialized
                while (SmtpClient.isJobQueueInitialized() == false) {
                    // Polls once a minute until the SMTP job queue is initialized, since its
                    // message ids are read below.
                    try {
                        Thread.sleep(60000L);
                    } catch (InterruptedException e) {}
                }

                // Get list of all the oids in the db
                ResultSet db1 = query ("select distinct loid from pg_largeobject;");

                // Add to the oidList data structure
                while (db1 != null && db1.next()) {
                    if (mode != DB_RUNNING) {
                        throw new SQLException ("DB Shutdown");
                    }
                    Debug.reportErr("database","garbageCollect",4,
                                "Large Object oid: "+db1.getInt("loid"));
                    Integer oid = new Integer(db1.getInt("loid"));
                    // Every existing object starts as an unused candidate; later steps remove it
                    // or mark it bad.
                    oidList.put(oid, UNUSED_OID);
                }

                ResultSet db2 = query("select greetingoid, messagesize from vm_greeting;");

                while (db2 != null && db2.next()) {
                    if (mode != DB_RUNNING) {
                        throw new SQLException ("DB Shutdown");
                    }

            	    Debug.reportErr("database","garbageCollect",4,
            	                    "greeting oid: "+db2.getInt("greetingoid"));
	    	        // A greeting whose object has the recorded size is removed from the
	    	        // candidates; a mismatch marks it BAD_OID.
	    	        gcOid(db2.getInt("greetingoid"), db2.getLong("messagesize"));
                }
                
                // Get list of used oids. Remove from list

                long startTime = System.currentTimeMillis();
                // Temporary messages keep their objects; other messages enter msgList for endMbxGC
                // to judge.
                ResultSet db3 = query("select messageid, messagetype, attachedmsgid, messageoid, messagesize, messagetime, utctime from vm_message;");
                String utcTime = null;
                while (db3 != null && db3.next()) {
                    if (mode != DB_RUNNING) {
                        throw new SQLException ("DB Shutdown");
                    }
            	    String msgId = db3.getString("messageid");
		            int msgType = db3.getInt("messagetype");
            	    String attachId = db3.getString("attachedmsgid");
            	    int oid = db3.getInt("messageoid");
                    long msgSize = db3.getLong("messagesize");
                    long time = db3.getLong("messagetime");
		            String refDate = db3.getString("utctime");
		            if ((refDate != null) && (refDate.length() != 0)) {
		                utcTime = refDate;
		            }
		            else {
                        utcTime = formatDate(new Date(time));
                    }
                    if (atraceLog.if_trace(tRef, T_RESULTS))
                        dumpResults(db3);

            	    if (msgId.startsWith("OID_")) {
                        oidList.remove(new Integer(oid));
                    }
                    else {
            	        Debug.reportErr("database","garbageCollect",4,
            	                    "Msgid: "+msgId + " oid: " + oid +" utcTime: " + utcTime);
		                msgList.put(msgId, new GCInfo(oid, msgSize, attachId));

                        // Treat recent messages as in use
                        if (time > System.currentTimeMillis()-300000L) {
                            // Messages whose messagetime is within the last 300,000 ms (five
                            // minutes) are marked used.
                            gcMsg(msgId);
                        }
                        else { // Always keep type 50 messages
                            // Type 50 messages are always marked used, at any age.
                            if (msgType == 50) {
                                gcMsg(msgId);
                            }
                        }
		            }
                }

                // Check for live jobs
                ResultSet db4 = query("select messageid from vm_job;");
                // Messages referenced by vm_job are marked used; an id with no msgList entry is
                // ignored by gcMsg.
                while (db4 != null && db4.next()) {
                    if (mode != DB_RUNNING) {
                        throw new SQLException ("DB Shutdown");
                    }
                    String msgId =  db4.getString("messageid");
            	    Debug.reportErr("database","garbageCollect",4,
            	                    "message id: " + msgId);
                    gcMsg(msgId);
                }

                // Check for live SMTP jobs
                LinkedList msgIds = SmtpClient.getMsgIds();
                // Drains the list of message ids held in the SMTP queue, marking each used.
                while (msgIds.size() > 0) {
                    if (mode != DB_RUNNING) {
                        throw new SQLException ("DB Shutdown");
                    }

                    String msgId =  (String)msgIds.removeFirst();
            	    Debug.reportErr("database","garbageCollect",4,
            	                    "message id: " + msgId);
                    gcMsg(msgId);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                doingGC = false;
                // Leaves no half-built lists for endMbxGC; deleteGCMsg and the 4-argument gcMsg
                // then do nothing.
                msgList.clear(); oidList.clear();
                msgList = null; oidList = null;
                return false;
            }
            return true;
    }

    /*
     * Garbage collect the specified oid and content length
     */
    protected void gcOid(int oid, long length)
    {
        // Keeps a valid object and marks an invalid one bad. Oids of 0 or below are ignored.
        if (oid <= 0) return;

        Debug.log(this, 3, "Garbage Collecting OID: " + oid);
        // Garbage collect the oid
        boolean valid = false;
        int i = 0;

        // Tries isValidOid up to twice before judging the object bad.
        while (i++ < 2 && valid == false) {
            if (isValidOid(oid, length) == true) {
	            valid = true;
            }
        }

        synchronized(oidList) {
            if (valid == true) {
                oidList.remove(new Integer(oid));
            }
            else {
                Debug.log(this, 3,"Bad oid: "+oid);
                // For example, a greeting recorded at 16000 bytes whose object holds 12000 fails
                // both checks. It becomes BAD_OID, and endMbxGC detaches and deletes it.
                oidList.put(new Integer(oid), BAD_OID);
            }
        }
    }

    /*
     * Garbage collect the specified messageId, returns true if messageId
     * is known
     */
    protected boolean gcMsg(String messageId)
    {
        // Marks a message and its attachment chain as in use, checking each message's object with
        // gcOid. Returns false for an id not in msgList.
        GCInfo gcInfo = null;

        Debug.log(this, 3, "Garbage Collecting Message: " + messageId);
        synchronized (msgList) {
            gcInfo = (GCInfo)msgList.get(messageId);
        }

        if (gcInfo == null) {
            Debug.log(this, 3, "No GCInfo for " + messageId);
            return false;
        }
        // A message already visited returns at once, so shared attachments are checked once.
        if (gcInfo.getGCed() == true) return true;

        gcOid(gcInfo.getOid(), gcInfo.getMessageSize());
        // Marked before following the attachment, so a chain that loops back to this message ends
        // here.
        gcInfo.setGCed();
        String attachId = gcInfo.getAttachId();

        // For example, A attached B: gcMsg("A") checks A's object, marks A, then does the same for
        // B.
        if (attachId != null) {
            gcMsg(attachId);
        }
        return true;
    }

    /*
     * Garbage collect the specified messageId
     */
    protected boolean gcMsg(String messageId, int oid, int messageSize, String attachId)
    {
        // Returns false when no GC lists exist; otherwise it adds an entry for an unknown message
        // before marking it.
        if (msgList == null) return false;

        synchronized (msgList) {
            GCInfo gcInfo = (GCInfo)msgList.get(messageId);

            if (gcInfo == null) {
                // An existing entry is kept as it is and the given oid, size and attachment are
                // ignored.
                msgList.put(messageId, new GCInfo(oid, messageSize, attachId));
            }
        }

        return gcMsg(messageId);
    }

    /*
    * Delete the specified messageId from the list of messages to be GC'ed.
    * Removes it from the lists while still in the scanning phase, or
    * marks it as GC'ed during the post GC cleanup phase.
    * @param messageId Id of the message to be deleted from the list
    */
    protected void deleteGCMsg(String messageId) {
        // Does nothing outside a GC pass or when the lists are gone.
        if ((doingGC == false && doingEndGC == false) || msgList == null) return;

        synchronized (msgList) {
            GCInfo gcInfo = (GCInfo)msgList.get(messageId);

            if (gcInfo != null) {
                // Removed during the scan, so endMbxGC never sees the message or its oid.
                if (doingGC) { // Remove from lists so we don't clean it up
                    msgList.remove(messageId);
                    oidList.remove(new Integer(gcInfo.getOid()));
                }
                else { // Mark it as gced so we don't delete it
                    // During cleanup the oid maps to null, which endMbxGC's oid loop skips as
                    // used.
                    gcInfo.setGCed(); oidList.put(new Integer(gcInfo.getOid()), null);
                }
            }
        }
    }

    /**
     * Second GC phase. It deletes each unmarked message whose use count is 0, with its row and
     * object. Then each remaining candidate oid that is bad or unreferenced is deleted, the change
     * counter is zeroed and a normal vacuum runs. It stops early when mode leaves running.
     */
    protected void endMbxGC() {
        GCInfo gcInfo;
        // doingEndGC makes deleteGCMsg mark entries used instead of removing them while the lists
        // are walked.
        doingGC = false;
        doingEndGC = true;
        
        Debug.reportErr("database","garbageCollect",4, "Garbage Collect cleanup");

        Iterator siter;
        synchronized (msgList) {
            // A snapshot of the keys, so msgList can change during the walk.
            siter = new LinkedList(msgList.keySet()).iterator();
        }
        while (siter.hasNext()) {
            String messageId = (String)siter.next();
            gcInfo = (GCInfo)msgList.get(messageId);
            if (gcInfo == null || gcInfo.getGCed() == true) continue; 
	        try {
	            // Message.checkSetUseCount must return 0 for the message to be deleted. Any other
	            // result, or a VMException, keeps it.
	            if (Message.checkSetUseCount(this, messageId) != 0) continue;
            } catch (VMException e) {
                // The messageId is no longer valid
                continue;
           	}

            int oid = gcInfo.getOid();
            // remove returns the previous mapping. Null means deleteGCMsg marked the oid used or
            // it was not a candidate, and then the object is kept.
            Object o = oidList.remove(new Integer(oid));
            // messageId is not being used, delete it
            Debug.reportErr("database","garbageCollect",4,
                            "Messageid: " + messageId + " not used");
            try
            {
                // Zero rows deleted means the id is not a message, so it is tried as a greeting
                // id.
                if (execute("delete from vm_message where messageid='" + sqlEscape(messageId) + "';") == 0) {
                    // Try the vm_greeting table
                    execute("delete from vm_greeting where greetingid='" + sqlEscape(messageId) + "';");
                }
                commit();
            
                // Check it again
                if (o != null && oid != 0) {
                    // The row is committed first, so deleteLargeObject no longer finds a message
                    // naming the oid.
                    Debug.reportErr("database","garbageCollect",4,
                                    "Deleting Oid "+oid);
                    deleteLargeObject(oid);
                }
            }
            catch (Exception ex2) {}
            // Stop the clean up if the database is shutting down
            if (mode != DB_RUNNING) {
                // doingEndGC is cleared on this early exit too.
                doingEndGC = false;
                return;
            }
        }

        // Now go through the remaining bad or unused oid entries
        siter = oidList.keySet().iterator();
        // Only candidates left after the message loop; a null value means marked used and is
        // skipped below.
        while (siter.hasNext()) {
            Integer intObj = (Integer)siter.next();
            Object o = oidList.get(intObj);

            if (o == null) continue; // Used

            try
            {
                // Only do something if oid is "bad" or unused
                int oid = intObj.intValue();
                // For a bad object, referencing messages are set to oid 0; with none, the greeting
                // using it is deleted. The object itself is deleted afterwards.
                if (o == BAD_OID) {
                    // Just want to make it unused
                    Debug.reportErr("database","garbageCollect",4,
                                    "Oid " + oid + " bad");
                    if (execute("update vm_message set messageoid=0 where messageoid=" + oid + ";") == 0) {
                        // Try the vm_greeting table
                        execute("delete from vm_greeting where greetingoid=" + oid + ";");
                    }
                    commit();
                }
                else {
                    // Is it still unused?
                    ResultSet rs = query("select count(messageid) from vm_message " +
                                               "where messageoid=" + oid + ";");
                    // An unused candidate is deleted only if no message references it now.
                    if (rs != null && rs.next() != false &&
                        rs.getInt("count") != 0) continue;
                    
                    // It is unused
                    Debug.reportErr("database","garbageCollect",4,
                                    "Oid " + oid + " not used");
                }
                if (oid != 0) {
                    Debug.reportErr("database","garbageCollect",4,
                                    "Deleting Oid " + oid);
                    deleteLargeObject(oid);
                }
            } catch (Exception ex2) {}
            // Stop the clean up if the database is shutting down
            if (mode != DB_RUNNING) {
                doingEndGC = false;
                return;
            }
        }

        // Cleared before vacuum(false), which returns at once while doingEndGC is set.
        doingEndGC = false;
        // Reset the change count and vacuum
        incChangeCount(-dbChanges);
        // Adding -dbChanges just before this brought the counter to zero, below the threshold, so
        // DBMonitor is not woken again for this GC's changes.
        vacuum(false);
    }

    /*
    * Just undo the GC scan
    */
    protected void abortMbxGC() {
        // Ends a GC pass without deleting anything; both lists are dropped.
        doingGC = false;
        doingEndGC = false;

        if (msgList != null) {
            msgList.clear(); msgList = null;
        }
        if (oidList != null) {
            oidList.clear(); oidList = null;
        }
    }

    /*
    * Inner classes
    */
    private class DBConn {
        /**
         * One pooled JDBC connection with its shared statement and large-object manager, created
         * by connect and kept in freeConnections while idle.
         */
        private Connection    conn = null;
        private Statement     stmt = null;
        private int           connId = -1;
        private LargeObjectManager  lobjManager = null;

        protected DBConn(Connection conn, Statement stmt, LargeObjectManager lobjManager) {
            this.conn = conn;
            this.stmt = stmt;
            this.lobjManager = lobjManager;
            // Ids come from the static counter, in creation order starting at 0.
            connId = id ++;
        }

        /**
         * Each hand-out switches autocommit on, which commits anything a previous holder left
         * pending.
         */
        protected Connection getConnection() {
            try { conn.setAutoCommit(true); } catch (SQLException e) { checkForBadResponse(e); }
            return conn;
        }

        protected Statement getStatement() {
            return stmt;
        }

        protected LargeObjectManager getLargeObjectManager() {
            return lobjManager;
        }

        protected int getId() {
            return connId;
        }
    }

    /**
     * Per-message GC record: the object oid, recorded size, attached message id and whether gcMsg
     * has already marked it.
     */
    private class GCInfo {
        private int oid = 0;
        private long messageSize = 0;
        private String attachid = null;
        private boolean GCed = false;

        protected GCInfo(int oid, long messageSize, String attachid) {
            this.oid = oid;
            this.messageSize = messageSize;
            this.attachid = attachid;
        }
        protected int getOid() {    
            return oid;
        }
        protected long getMessageSize() {
            return messageSize;
        }
        protected String getAttachId() {
            return attachid;
        }
        protected boolean getGCed() {
            return GCed;
        }
        protected void setGCed() {
            GCed = true;
        }
    }

    /**
     * Waits for incChangeCount's notify. When running, it vacuums and then resets MAX_CHANGES from
     * disk usage: for example, 92% gives 125 and 96% gives 62.
     */
    private class DBMonitor extends Thread {

        public DBMonitor () {
            
        }

        public void run() {
            for(;;) {
                // Waits on itself, the object incChangeCount synchronizes on to notify it.
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }

                // A wake-up while not running is skipped, and the threshold stays unchanged.
                if (mode == DB_RUNNING) {
                    vacuum(false);
                    // Monitor disk usage
                    int pcnt = Mailbox.getSystemUsedSpacePercent();
                    MAX_CHANGES = DEFAULT_DB_CHANGES;
                    if (pcnt > 90) MAX_CHANGES = DEFAULT_DB_CHANGES / 2;
                    if (pcnt >= 95) MAX_CHANGES = DEFAULT_DB_CHANGES / 4;
                }
            }
        }
    }

    /**
     * Trace category bits tested with atraceLog.if_trace before each trace call.
     */
    private static int T_QUERY = 1;
    private static int T_EXECUTE = 2;
    private static int T_CONNECTION = 4;
    private static int T_TRANSACTION = 8;
    private static int T_LOBJECT = 16;
    private static int T_MGMT = 32;
    private static int T_GARBAGE = 64;
    public static int T_RESULTS = 128;

    /**
     * Message type codes passed with trace calls.
     */
    private static int M_COMMIT = 1;
    private static int M_ROLLBACK = 2;
    private static int M_RESULTS = 3;
    private static int M_LOBJOPEN = 4;
    private static int M_LOBJREAD = 5;
    private static int M_LOBJCLOSE = 6;
    private static int M_SQLSTMT = 7;
    private static int M_LOBJWRITE = 8;
    private static int M_LOBJPOSITION = 9;

    /**
     * Idle pooled connections. Its monitor also guards inUseCount, activeCount and waiting, and
     * getConnection waits on it.
     */
    private static LinkedList    freeConnections = new LinkedList();
    /**
     * Wrappers handed out by getObject and not yet freed; shutdown() marks and removes each one.
     */
    private static LinkedList    inUseObjects = new LinkedList();
    /**
     * Connections currently borrowed; it rises in getConnection and falls in freeConnection.
     */
    private static int           inUseCount = 0;
    /**
     * Open pooled connections, borrowed or idle. connect raises it; closing or discarding a
     * connection lowers it.
     */
    private static int           activeCount = 0;
    private static int           id = 0;
    /**
     * Threads inside getConnection's wait; freeConnection pools instead of closing while this is
     * positive.
     */
    private static int           waiting = 0;

    /**
     * The modes are ordered, so comparisons such as mode > DB_SHUTTING_DOWN mean "fully shut
     * down".
     */
    private static final int    DB_RUNNING = 0;
    private static final int    DB_SHUTTING_DOWN = 1;
    private static final int    DB_SHUTDOWN = 2;

    private static int mode = DB_RUNNING;

    private static DBMonitor    dbm = null;
    private static Calendar	    cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * SimpleDateFormat is not thread-safe, so formatDate synchronizes on it. The UTC calendar
     * makes the output UTC.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss z");

    static
    {
        sdf.setCalendar(cal);
    }

    private static String formatDate(Date d)
    {
        synchronized (sdf) {
            return sdf.format(d);
        }
    }

    /**
     * Trace handle used by every atraceLog call in this class.
     */
    public static int      tRef;

    static {
        tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_DB);
    }

    /**
    * Main. Used for testing.
    */

    public static void main(String args[])
    {
        // The data root comes from the aesop.data system property (default "data"); dbInit and the
        // file loaders read under baseDirectory.
        MailboxManager.baseDirectory = System.getProperty("aesop.data", "data") + "/usr/tomcat/webapps/voicemail/";
        try {
	    // Open more DB connections than allowed
	    for (int i = 0; i < MAX_CONNECTIONS+1; i++)
                getObject();
	} catch (Exception e) {
	    // The request after MAX_CONNECTIONS connections are held fails after getConnection's wait
	    // and is logged here, provided setup succeeded.
	    Debug.reportErr("VMDatabase", "main()", 2, "Got Exception: " + e);
	}

    }
}
