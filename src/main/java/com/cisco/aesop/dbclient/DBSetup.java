package com.cisco.aesop.dbclient;

import java.sql.SQLException;

/**
 * What a client registers: the name of its handle and the most connections it may hold open.
 */
public class DBSetup {

    String name;
    int maxConnections;

    public DBSetup(String name, int maxConnections) {
        this.name = name;
        this.maxConnections = maxConnections;
    }

    /**
     * Creates the tables, functions and first rows of <code>aesop_schema.sql</code> when the
     * database holds none of them yet (no table <code>users</code>).
     */
    public static void createSchema() throws DBException {
        Database db = Database.getObject(Database.register("dbsetup", 1));
        try {
            if (!db.query("SELECT 1 FROM pg_tables WHERE tablename = 'users';").next()) {
                db.execute(new String(DBSetup.class.getResourceAsStream("aesop_schema.sql")
                        .readAllBytes(), "UTF-8"));
                db.commit();
            }
        } catch (SQLException | java.io.IOException e) {
            db.rollback();
            throw new DBException(e.getMessage(), e);
        } catch (DBException e) {
            db.rollback();
            throw e;
        } finally {
            Database.freeObject(db);
        }
    }
}
