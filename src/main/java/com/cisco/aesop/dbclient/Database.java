/*
 * Pools JDBC connections per registered client name and wraps each in a Database that offers
 * queries, updates, transactions and PostgreSQL large objects. register keeps one DBHandle per
 * name in a shared static map. getObject takes an idle or new connection under that handle's
 * monitor and counts it as in use. freeObject closes any open large object, commits, puts the
 * connection back on the free list and wakes one waiter. Most SQLExceptions are rewrapped as
 * DBException with the cause kept.
 */
package com.cisco.aesop.dbclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * One connection to the PostgreSQL database <code>aesop</code>, taken from a registered handle
 * with getObject and given back with freeObject. Work runs in a transaction that the caller
 * commits or rolls back; freeObject commits what is left open. Host, port, database and role
 * come from the system properties <code>aesop.db.host</code> (127.0.0.1), <code>aesop.db.port</code>
 * (5432), <code>aesop.db.name</code> (aesop) and <code>aesop.db.user</code> (postgres).
 */
public class Database {

    /**
     * Maps each client name to its DBHandle; it is guarded by the class lock that the synchronized
     * register takes.
     */
    private static HashMap handles = new HashMap();

    private DBHandle handle;
    private Connection conn;
    private LargeObject lo;

    /**
     * Autocommit is turned off here, so statements on this connection stay in one transaction
     * until commit, rollback or freeObject.
     */
    private Database(DBHandle handle) throws SQLException {
        this.handle = handle;
        conn = DriverManager.getConnection(url(), System.getProperty("aesop.db.user", "postgres"),
                System.getProperty("aesop.db.password", ""));
        conn.setAutoCommit(false);
    }

    static String url() {
        return "jdbc:postgresql://" + System.getProperty("aesop.db.host", "127.0.0.1") + ":"
            + System.getProperty("aesop.db.port", "5432") + "/"
            + System.getProperty("aesop.db.name", "aesop");
    }

    /** The handle of the named client; registering a name again returns the same handle. */
    public static synchronized DBHandle register(DBSetup setup) throws DBException {
        // A later setup with the same name but a different maxConnections is ignored, and the
        // first registration's limit stays.
        DBHandle h = (DBHandle) handles.get(setup.name);
        if (h == null) {
            h = new DBHandle(setup);
            handles.put(setup.name, h);
        }
        return h;
    }

    public static DBHandle register(String name, int maxConnections) throws DBException {
        return register(new DBSetup(name, maxConnections));
    }

    /** A free Database of the handle, waiting while all its connections are in use. */
    public static Database getObject(DBHandle h) throws DBException {
        if (h == null)
            throw new DBException("database handle not registered");
        synchronized (h) {
            // Blocks only when no idle connection exists and the limit is reached. With
            // maxConnections 1 and one connection held, a second caller waits until freeObject
            // notifies. Idle connections on the free list are not counted in inUse.
            while (h.free.isEmpty() && h.inUse >= h.setup.maxConnections) {
                try {
                    h.wait();
                } catch (InterruptedException e) {
                    throw new DBException("interrupted waiting for " + h.setup.name);
                }
            }
            Database db = h.free.isEmpty() ? null : (Database) h.free.removeFirst();
            try {
                // An idle connection that fails the 2-second validity check is replaced by a newly
                // opened one.
                if (db == null || !db.conn.isValid(2))
                    db = new Database(h);
            } catch (SQLException e) {
                throw new DBException(e.getMessage(), e);
            }
            // Counted only after a connection is obtained, so a failed connect takes no slot.
            h.inUse++;
            return db;
        }
    }

    /** Gives the Database back to its handle, committing any work left open. */
    public static void freeObject(Database db) {
        if (db == null)
            return;
        db.closeLargeObject();
        try {
            // Autocommit is normally off, so this commits whatever the caller left open; if the
            // commit throws, the work is rolled back instead.
            if (!db.conn.getAutoCommit())
                db.conn.commit();
            // Resets the mode so the next user starts inside a transaction even after
            // setAutoCommit(true).
            db.conn.setAutoCommit(false);
        } catch (SQLException e) {
            db.rollback();
        }
        DBHandle h = db.handle;
        synchronized (h) {
            h.inUse--;
            h.free.addLast(db);
            h.notify();
        }
    }

    public Connection getDBConnection() {
        return conn;
    }

    public Statement createStatement() throws DBException {
        try {
            return conn.createStatement();
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void setAutoCommit(boolean on) throws DBException {
        try {
            conn.setAutoCommit(on);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    /** The rows of a query, scrollable. */
    public ResultSet query(String sql) throws DBException {
        try {
            return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    /** Runs a statement; returns the number of rows it changed. */
    public int execute(String sql) throws DBException {
        Statement stmt = createStatement();
        try {
            return execute(stmt, sql);
        } finally {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public int execute(Statement stmt, String sql) throws DBException {
        try {
            // execute returns true for a result set, so a query gives 0; for an update the row
            // count is used, and -1 is clamped to 0.
            return stmt.execute(sql) ? 0 : Math.max(stmt.getUpdateCount(), 0);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void commit() throws DBException {
        try {
            conn.commit();
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void rollback() {
        try {
            // With autocommit on there is no open transaction to undo. Errors are only printed, so
            // catch blocks can call this without raising a new exception.
            if (!conn.getAutoCommit())
                conn.rollback();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private LargeObjectManager lom() throws SQLException {
        return conn.unwrap(PGConnection.class).getLargeObjectAPI();
    }

    /** Creates a large object and opens it for writing; returns its oid. */
    public int createLargeObject() throws DBException {
        try {
            long oid = lom().createLO();
            lo = lom().open(oid);
            // The cast turns oids above 2147483647 negative; the & 0xffffffffL in the open, get
            // and delete methods maps them back, so -1 becomes 4294967295.
            return (int) oid;
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void openLargeObject(int oid) throws DBException {
        try {
            lo = lom().open(oid & 0xffffffffL);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void writeLargeObject(byte[] buf) throws DBException {
        writeLargeObject(buf, buf.length);
    }

    public void writeLargeObject(byte[] buf, int len) throws DBException {
        try {
            lo.write(buf, 0, len);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    /** Reads into buf from the open large object; returns the bytes read, 0 at the end. */
    public int readLargeObject(byte[] buf) throws DBException {
        try {
            return lo.read(buf, 0, buf.length);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void positionLargeObject(int pos) throws DBException {
        try {
            lo.seek(pos);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    /** Closes the open large object, if any. */
    public void closeLargeObject() {
        if (lo == null)
            return;
        try {
            lo.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        lo = null;
    }

    /** Copies the whole large object to out. */
    public void getLargeObject(int oid, OutputStream out) throws DBException {
        try {
            LargeObject obj = lom().open(oid & 0xffffffffL, LargeObjectManager.READ);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8192-byte pieces until read returns 0, using its own read-only object
            // apart from lo; out is neither flushed nor closed.
            while ((n = obj.read(buf, 0, buf.length)) > 0)
                out.write(buf, 0, n);
            obj.close();
        } catch (Exception e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public void deleteLargeObject(int oid) throws DBException {
        try {
            lom().delete(oid & 0xffffffffL);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public static byte[] serialize(Object obj) throws DBException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing flushes the object stream's buffered bytes into bos before the array is
            // taken.
            oos.close();
            return bos.toByteArray();
        } catch (java.io.IOException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public static Object deserialize(byte[] bytes) throws DBException {
        try {
            // Any failure, including a class missing from the classpath, comes back as
            // DBException.
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (Exception e) {
            throw new DBException(e.getMessage(), e);
        }
    }
}
