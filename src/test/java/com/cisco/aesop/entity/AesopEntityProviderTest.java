/*
 * Integration test that runs the entity provider against a fresh database and sysdb store, then
 * drives user add and delete events by writing sysdb attributes and checks the rows the provider
 * keeps. The system properties set at the start point every later Database and sysdbAccess call at
 * the scratch database and port.
 */
package com.cisco.aesop.entity;

import static org.junit.Assert.*;

import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class AesopEntityProviderTest {

    /**
     * Reads the integer in the first column of the first row, such as a count; the connection is
     * freed even when the query throws.
     */
    static int count(String sql) throws Exception {
        Database db = Database.getObject(Database.register("entitytest", 1));
        try {
            java.sql.ResultSet rs = db.query(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            Database.freeObject(db);
        }
    }

    /** An added local user gets its entity row; a deleted one loses it and its list memberships. */
    @Test
    public void addAndDeleteUserEvents() throws Exception {
        Connection admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
        admin.createStatement().execute("DROP DATABASE IF EXISTS aesop_entitytest WITH (FORCE)");
        admin.createStatement().execute("CREATE DATABASE aesop_entitytest");
        System.setProperty("aesop.db.name", "aesop_entitytest");
        // Port 0 yields a free port, which is released again so the sysdb server can bind it.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        DBSetup.createSchema();
        new AesopEntityProvider().start();
        // Waits up to ten seconds, 100 ms apart, for phase 100; sysdb errors during startup are
        // ignored, and the test goes on even if the provider never reports ready.
        for (int i = 0; i < 100; i++) {
            try {
                if (new sysdbAccess("/sw/info/ps").get("entitymanager", "phase", attrType.INT32).int32() == 100)
                    break;
            } catch (Exception e) { }
            Thread.sleep(100);
        }
        sysdbAccess users = new sysdbAccess("/sw/local/users");
        // Setting uid on the AddUser entry is the event, and the count right after expects the row
        // to exist by the time set returns.
        users.set("AddUser", "uid", new attrValue("alice"));
        assertEquals(1, count("SELECT count(*) FROM aesop_local_users WHERE uid = 'alice'"));
        Database db = Database.getObject(Database.register("entitytest", 1));
        // A list membership is inserted directly, so the delete can be seen to remove it as well
        // as the user row.
        db.execute("INSERT INTO public_relation VALUES (1, 'alice', " + AesopConstants.LOCAL_USER + ", 1);");
        Database.freeObject(db);
        users.set("DeleteUser", "uid", new attrValue("alice"));
        assertEquals(0, count("SELECT count(*) FROM aesop_local_users WHERE uid = 'alice'"));
        assertEquals(0, count("SELECT count(*) FROM public_relation WHERE entity_id = 'alice'"));
    }
}
