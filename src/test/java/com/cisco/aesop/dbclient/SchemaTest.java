/*
 * Builds both schemas in a scratch PostgreSQL database, loads the voicemail SQL files, and then
 * runs statements and stored functions of each area with the exact wording the main code uses,
 * checking the results. The database name is passed through the aesop.db.name property, which
 * DBSetup and Database read, and it is cleared and the database dropped in the finally block even
 * when an assertion fails.
 */
package com.cisco.aesop.dbclient;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class SchemaTest {

    /**
     * Returns the first column of the first row, or null when the query returns no rows.
     */
    private static String one(Database db, String sql) throws Exception {
        ResultSet rs = db.query(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    /** Both schemas built in a scratch database, then statements of each area as the code words them. */
    @Test
    public void schemaTakesTheStatementsOfTheCode() throws Exception {
        Connection admin = DriverManager.getConnection(Database.url().replaceAll("/[^/]*$", "/postgres"), "postgres", "");
        admin.createStatement().execute("DROP DATABASE IF EXISTS aesop_schematest WITH (FORCE)");
        admin.createStatement().execute("CREATE DATABASE aesop_schematest");
        System.setProperty("aesop.db.name", "aesop_schematest");
        Database db = null;
        try {
            DBSetup.createSchema();
            // Run a second time to show that schema creation succeeds on a database that already
            // has it.
            DBSetup.createSchema();
            db = Database.getObject(Database.register("schematest", 1));
            // The SQL files are read by a path relative to the working directory, so the test has
            // to run from the project root.
            for (String f : new String[] {"VmSchema_config", "VmSchema_data", "VmSchema_dbversion", "DbVersion"})
                db.execute(new String(Files.readAllBytes(Paths.get(
                    "src/main/resources/com/cisco/aesop/voicemail/database/" + f + ".sql")), "UTF-8"));
            // notification: a mailbox owner gets its profile and devices; a contact and the owner's setting allow enabling
            db.execute("insert into vm_mbxusers values('mbx1','/sw/local/users/alice',true, 'vm-notif-profile');");
            db.execute("UPDATE device_table SET contact = '5551234' WHERE device_id = 3;");
            // Device 3 has a contact now, but enabling stays refused until the owner's
            // notification setting is turned on below.
            assertEquals("f", one(db, "SELECT * FROM allow_device_enable(3);"));
            // split_part of /sw/local/users/alice on slashes gives the fields empty, sw, local,
            // users and alice, so field 5 picks out the user id.
            db.execute("UPDATE vm_mbxusers SET msgnotif_enabled = true WHERE split_part(userdn, '/', 5) = 'alice';");
            assertEquals("t", one(db, "SELECT * FROM allow_device_enable(3);"));
            db.execute("UPDATE vm_device SET enabled = true WHERE device_id = 3");
            assertEquals("3", one(db, "SELECT * FROM getDevicesToNotify('alice', 2, 20, 'U', 'msg-notification');"));
            // The same user with other arguments yields no device, so the helper returns null.
            assertEquals(null, one(db, "SELECT * FROM getDevicesToNotify('alice', 2, 2, 'U', '');"));
            // restriction tables: the first matching dial string by preference decides
            db.execute("INSERT INTO restriction_dial_string_table VALUES (1, 0, '9_%', false);");
            // With this row in place, 912 is refused while 512 is allowed.
            assertEquals("f", one(db, "SELECT * from numberAllowed('912', 'msg-notification');"));
            assertEquals("t", one(db, "SELECT * from numberAllowed('512', 'msg-notification');"));
            // voicemail: the positional insert of a greeting's audio takes its uid from the sequence
            db.execute("insert into vm_message values('OID_7',1,1,'Unknown',false,false,0,100,1,null,7,'x',0,1,0,0,false,0);");
            // The uid comes from the sequence, so in a fresh database the first message gets 1.
            assertEquals("1", one(db, "select uid from vm_message where messageid='OID_7';"));
            assertEquals("1", one(db, "select dbversion from vm_dbversion;"));
            // entities, configuration, sites
            db.execute("INSERT INTO aesop_local_users VALUES ('bob', false), ('carol', true);");
            db.execute("INSERT INTO supervisor_table VALUES ('bob', 'carol', 1);");
            assertEquals("carol", one(db, "SELECT getPrimarySupervisor(uid) AS sup_id FROM supervisor_table WHERE uid = 'bob';"));
            assertEquals("1", one(db, "SELECT lruCache from  sysParam ;"));
            assertEquals("local", one(db, "SELECT name FROM site order by name asc;"));
            db.execute("insert into smtp_job values(nextval('smtp_job_jobid_seq'),'a',null,1,1,0,1,false,'m');");
            db.execute("INSERT INTO gui_parameters VALUES ('a','b');");
            db.commit();
        } finally {
            // Runs even on failure: frees the connection, clears the property so later tests fall
            // back to the default name, and drops the scratch database.
            Database.freeObject(db);
            System.clearProperty("aesop.db.name");
            admin.createStatement().execute("DROP DATABASE aesop_schematest WITH (FORCE)");
            admin.close();
        }
    }
}
