package com.cisco.aesop.entity.notification;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.DBRegister;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile Manager manages all profiles belonging to all the notifiable devices.
 * Provides methods for creating, deleting and getting a profile for a notifiable entity.
 *
 */
public class ProfileManager {


    /**
     * Constructor
     */
    private ProfileManager() {
        if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
            atraceLog.log_str(_traceHandle,
                    "Entering " + getString() + "constructor()",
                    0);
        }
    }

    /**
     * Gets an instance of  Notification Profile Manager.
     *
     * @return instance of ProfileManager.
     */

    public static ProfileManager getInstance() {
        if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "getInstance()",
                    0);
        }
        // The single instance is created lazily on the first call and reused afterwards.
        if (_instance == null) {
            _instance = new ProfileManager();
            if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "getInstance(): " +
                                "Created new instance of ProfileManager",
                        0);
            }
        }
        return _instance;
    }

    /**
     * Delete one or more notification profiles.
     *
     * @param entity      Entity associated with the profile.
     * @param profileName Array of profile names.
     * @throws NotificationException if the entity is not notifiable or on a database error.
     */
    public void deleteNotificationProfile(AesopEntity entity, String profileName[])
            throws NotificationException {
        if (!(entity instanceof Notifiable)) {
            // not a notifiable entity
            throw new NotificationException(NotificationException.ENTITY_NOT_NOTIFIABLE);
        }

        // profileName must hold at least one element, since element 0 opens the condition. Names
        // are quote-escaped; the owner id is inserted as it stands.
        String profileQuery = "DELETE FROM profile_table " +
                "WHERE owner_id = " + "'" + entity.getId() + "'" +
                "AND (profile_name = '" + escapeQuotes(profileName[0]) + "'";

        // Each further name is added as an OR term inside the parentheses. For names {"a","b"}
        // this gives (profile_name = 'a' OR profile_name = 'b').
        for (int i = 1; i < profileName.length; i++) {
            profileQuery = profileQuery + " OR profile_name = '" + escapeQuotes(profileName[i]) + "'";
        }
        profileQuery = profileQuery + ");";

        DBHandle handle = DBRegister.getDBHandle();
        Database db = null;
        ResultSet results = null;
        int profileId = 0;

        try {
            db = Database.getObject(handle);

            if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "deleteNotificationProfile(): " +
                                "query: " + profileQuery,
                        0);
            }

            db.execute(profileQuery);
            // The delete is committed on the connection taken from the pool. It is rolled back on
            // DBException.
            db.commit();
        } catch (DBException e) {
            if (db != null) db.rollback();
            throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());

        } finally {
            if (db != null) Database.freeObject(db);
            db = null;
        }
    }

    /**
     * Creates a notification profile.
     *
     * @param entity      entity associated with the profile
     * @param profileName Profile name
     * @return instance of NotificationProfile class for the created profile.
     * @throws NotificationException Database error.
     * @see NotificationProfile
     */
    public NotificationProfile createNotificationProfile(
            AesopEntity entity,
            String profileName
    )
            throws NotificationException, BadSyntaxException {

        NotificationProfile profile = null;
        if (!(entity instanceof Notifiable)) {
            // not a notifiable entity
            throw new NotificationException(NotificationException.ENTITY_NOT_NOTIFIABLE);
        }


        // "default" lets the database assign profile_id. The new id is read back afterwards
        // through currval.
        String profileQuery = "INSERT INTO " +
                "profile_table " +
                "VALUES (default, '" +
                escapeQuotes(profileName) + "', '" +
                entity.getId() + "');";

        DBHandle handle = DBRegister.getDBHandle();
        Database db = null;
        ResultSet results = null;
        int profileId = 0;

        try {
            db = Database.getObject(handle);

            if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "createNotificationProfile(): " +
                                "query: " + profileQuery,
                        0);
            }

            db.execute(profileQuery);
            // The insert is committed after the id is read and the profile is built. currval reports
            // the value last taken from the sequence in this session, so the query must run on the
            // same db object.

            /** Get the profile Id for the above inserted record */
            results = db.query("SELECT currval" +
                    "('profile_table_profile_id_seq');");

            // If no row comes back, no profile object is built and the method returns null.
            if (results.first()) {
                profileId = results.getInt(1);
                // create in-memory object
                profile = new NotificationProfile(profileId, profileName, (Notifiable) entity);
            }
            db.commit();


        } catch (Exception e) {
            // This catch also covers failures before the commit, such as the device load inside the
            // NotificationProfile constructor, so the rollback undoes the inserted row. Every
            // cause is reported as INTERNAL_ERROR with only its message.
            if (db != null) db.rollback();
            throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());

        } finally {
            if (db != null) Database.freeObject(db);
            db = null;
        }
        return profile;
    }

    /**
     * Retrieve the notification profile, owned by the entity, with the
     * specified name.
     *
     * @param entity      AESOP entity whose attributes are monitored.
     * @param profileName a string which names the profile
     * @return instance of NotificationProfile (null if profile not found)
     * @throws NotificationException database error.
     * @see NotificationProfile
     */
    public NotificationProfile getNotificationProfile(
            AesopEntity entity, String profileName
    )
            throws NotificationException {


        if (!(entity instanceof Notifiable)) {
            // not a notifiable entity
            throw new NotificationException(NotificationException.ENTITY_NOT_NOTIFIABLE);
        }

        String profileQuery = "SELECT * FROM profile_table" +
                " WHERE profile_name = '" + escapeQuotes(profileName) + "'" +
                " AND owner_id = '" + entity.getId() + "';";

        DBHandle handle = DBRegister.getDBHandle();
        Database db = null;
        ResultSet results = null;
        int profileId = 0;
        NotificationProfile profile = null;

        try {
            db = Database.getObject(handle);
            if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "getNotificationProfile(): " +
                                "query: " + profileQuery,
                        0);
            }
            results = db.query(profileQuery);
            // Only the first matching row is used. The method returns null when the owner has no
            // profile by that name.
            if (results.first()) {
                profileId = results.getInt("profile_id");
                profile = new NotificationProfile(profileId, profileName, (Notifiable) entity);
                if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                    atraceLog.log_str(_traceHandle,
                            getString() + "getNotificationProfile(): " +
                                    "Got profile: " + profileId,
                            0);
                }
            }
        } catch (Exception e) {
            // Any failure, including device loading for the profile, is rewrapped as
            // INTERNAL_ERROR. The original exception survives only as its message text.
            throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());

        } finally {
            if (db != null) Database.freeObject(db);
            db = null;
        }
        return profile;
    }


    /**
     * Obtain all the notification profiles for the specified entity
     *
     * @param entity AESOP entity whose attributes are monitored.
     * @throws NotificationException database error.
     * @see NotificationProfile
     */
    public NotificationProfile[] getNotificationProfiles(
            AesopEntity entity
    )
            throws NotificationException {


        NotificationProfile[] profiles = null;
        if (!(entity instanceof Notifiable)) {
            // not a notifiable entity
            throw new NotificationException(NotificationException.ENTITY_NOT_NOTIFIABLE);
        }

        String profileQuery = "SELECT * FROM profile_table" +
                " WHERE owner_id = " + "'" + entity.getId() + "'" + ";";

        DBHandle handle = DBRegister.getDBHandle();
        Database db = null;
        ResultSet results = null;
        int profileId = 0;
        String profileName = null;
        List<NotificationProfile> list = new ArrayList<NotificationProfile>();

        try {
            db = Database.getObject(handle);
            if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "getNotificationProfiles(): " +
                                "query: " + profileQuery,
                        0);
            }
            results = db.query(profileQuery);
            // One NotificationProfile is built per row, and each one runs its own device query.
            while (results.next()) {
                profileId = results.getInt("profile_id");
                profileName = results.getString("profile_name");

                list.add(new NotificationProfile(profileId, profileName, (Notifiable) entity));

                if (atraceLog.if_trace(_traceHandle, _T_DBUG)) {
                    atraceLog.log_str(_traceHandle,
                            getString() + "getNotificationProfiles(): " +
                                    "Got profile: " + profileId,
                            0);
                }
            }
        } catch (Exception e) {
            throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());

        } finally {
            if (db != null) Database.freeObject(db);
            db = null;
        }
        // When the owner has no profiles, the result is an empty array, not null.
        profiles = new NotificationProfile[list.size()];
        list.toArray(profiles);

        return profiles;
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private static String escapeQuotes(String value) {
        // A null name stays null. Concatenated into the query, it becomes the text null between
        // the quotes.
        if (value == null) {
            return null;
        }
        // Each single quote is doubled, so "it's" becomes "it''s" and stays inside the SQL string
        // literal.
        return value.replace("'", "''");
    }

    /**
     * Returns the classname and method name for tracing
     *
     * @return The classname and method name
     */
    private static String getString() {
        return "ProfileManager::";
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Class and Instance Data
    private static ProfileManager _instance = null;
    private static int _T_DBUG = 1;
    private static int _traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER,
            AesopConstants.T_NTF_PROF_MGR);

} // end of class Profile Manager
