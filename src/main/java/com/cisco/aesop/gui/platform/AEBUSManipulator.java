package com.cisco.aesop.gui.platform;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * This class provide utility methods to store and retrieve bachup related information in sysdbManager
 * used by gui module. The information is stored and retrieved from below sysdb mount points.
 * </p>
 * <ul>
 * <li>/sw/apps/BackupRestore - BUS related information
 * <li>/sw/info/packages - packages information like package name, scripts and gui attributes
 * </ul>
 *
 */
public class AEBUSManipulator {
    /**
     * Attribute rows for the backup and restore requests and their settings live under nodes of
     * this directory: BackupServer, Configuration and operation.
     */
    private static final String SYSDB_DIR = "/sw/apps/BackupRestore";
    private static final String SYSDB_PACKS = "/sw/info/packages/";
    private static String[] categories = null;

    /**
     * Returns the sorted category names declared by the scripts of all installed packages. The
     * result is built once and then served from the cache for the life of the class, so packages
     * added later are not seen.
     */
    public static String[] getCategories()
    {
        if(categories == null)
        {
            //1. list all the files in /sw/info/packages
            //2. For each name (package_name) - check whether the directory exists under SYSDB_PACKS/<package_name>/scripts
            //3. if yes, get all the node names (they are scripts names).
            //4. read category_name attribute from SYSDB_PACKS/<package_name>/scripts/<script_name>
            HashSet c = new HashSet();
            // If a read fails partway through, the categories collected so far are still cached,
            // and the list is not read again.
            try
            {
                ArrayList list = CommonSysdbOperations.listDirNamesInArrayList(SYSDB_PACKS, null);
                for(int j=0; j < list.size(); j++)
                {
                    String temp = (String) list.get(j);
                    if(CommonSysdbOperations.isDir(SYSDB_PACKS+temp+"/scripts"))
                    {
                        ArrayList scripts = CommonSysdbOperations.listNodeNamesInArrayList(SYSDB_PACKS+temp+"/scripts", (String[])null);
                        for(int i=0; i < scripts.size(); i++)
                        {
                            String sn = (String) scripts.get(i);
                            // The set removes duplicates, because several scripts or packages can
                            // declare the same category.
                            c.add(CommonSysdbOperations.loadStringAttr(SYSDB_PACKS+temp+"/scripts", sn, "category_name"));
                        }
                    }
                }
            }
            catch(sysdbException sde)
            {
                Trace.log(1, Trace.T_SERVER, "Error reading categories: " + sde.getMessage());
            }
            categories = (String[]) c.toArray(new String[0]);
            Arrays.sort(categories);
        }
        return categories;
    }
    /**
     * This method read bus server details from sysdb and return the set of information as instance of AVMBUServer
     * @see AVMBUServer
     * @param name is not used in this call
     * @return instance of AVMBUServer initialized with server details stored in sysdb,
     *         or null if the sysdb nodes could not be read
     */
    public static AVMBUServer Read(String name) throws AVMException {

        Trace.log(1, Trace.T_SERVER, "Attempt to Read Backup Server details");
        AVMBUServer buserver = null;
        String serverurl = "";
        String username  = "";
        int noOfRevs     = 10;
        int backupProgress = -1;
        int restoreProgress = -1;
        // A value of -1 for the backup ID or either progress field means the attribute could not
        // be read.
        int backupID = -1;
        // An xactSysdbException on a single attribute is caught locally, and that field keeps its
        // default. A nativeSysdbException from any read skips the rest and makes the method return
        // null.
        try {
            try {
                serverurl = CommonSysdbOperations.loadStringAttr(SYSDB_DIR, "BackupServer", "ServerURL");
            }  catch (xactSysdbException xacte) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup server URL. Using blank.");
            }

            try {
                username = CommonSysdbOperations.loadStringAttr(SYSDB_DIR, "BackupServer", "username") + "";
            }  catch (xactSysdbException xacte) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup server Username. Using blank.");
            }

            try {
                noOfRevs = CommonSysdbOperations.loadIntAttr(SYSDB_DIR, "Configuration", "noOfRevs");
            }  catch (xactSysdbException xacte) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup server Number of revisions. Using 10");
            }

            try {
                backupID = CommonSysdbOperations.loadIntAttr(SYSDB_DIR, "operation", "backupid");
            }  catch (xactSysdbException xacte) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup ID");
            }

            try {
                backupProgress = CommonSysdbOperations.loadIntAttr(SYSDB_DIR, "operation", "backup_progress");
            }  catch (xactSysdbException xacte) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup Progress");
            }

            try {
                restoreProgress = CommonSysdbOperations.loadIntAttr(SYSDB_DIR, "operation", "restore_progress");
            }  catch (xactSysdbException xacte) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Restore Progress");
            }
        } catch (nativeSysdbException sde) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup server details");
                return null;
        }

        buserver = new AVMBUServer();
        buserver.setServerurl(serverurl);
        buserver.setUsername(username);
        buserver.setRevisions(noOfRevs);
        buserver.setBackupID(backupID);
        buserver.setBackupProgress(backupProgress);
        buserver.setRestoreProgress(restoreProgress);
        Trace.log(1, Trace.T_SERVER, "Successful - Attempt to Read Backup Server details");
        return buserver;
    }

    /**
     * saves bus server information to sysdb
     * @param buserver instance of AVMBUServer which contains server details and values
     */
    public static void Save(AVMBUServer buserver) throws AVMException {

        // Null strings and negative revision counts are skipped, so a partly filled server updates
        // only the fields it carries and the stored values stay for the rest. A count of 0 is
        // saved.
        try {
            if (buserver.getServerurl() != null)
                CommonSysdbOperations.saveStringAttr(SYSDB_DIR, "BackupServer", "ServerURL", buserver.getServerurl());
            if (buserver.getUsername() != null)
                CommonSysdbOperations.saveStringAttr(SYSDB_DIR, "BackupServer", "username", buserver.getUsername());
            if (buserver.getPassword() != null)
                CommonSysdbOperations.saveStringAttr(SYSDB_DIR, "BackupServer", "password", buserver.getPassword(), false);
            if (buserver.getRevisions() >= 0)
                CommonSysdbOperations.saveIntAttr(SYSDB_DIR, "Configuration", "noOfRevs", buserver.getRevisions());
        }  catch (sysdbException xacte) {
                throw new AVMException (xacte.getMessage());
        }
    }

    /**
     * This method store request information in sysdb to initiate backup.
     * @param description backup description
     * @param categories categories to be included in backup
     * @throws AVMException
     * @see com.cisco.aesop.gui.platform.AEBUSManipulator#startRestore
     */

    public static void startBackup(String description, String[] categories) throws AVMException {

        String list = "";
        AVMException aex = new AVMException();

        Trace.log(2, Trace.T_BACKUP, "Attempt to Start Backup");
        // An empty selection is rejected before anything is written to sysdb.
        if (categories.length == 0) {
            Trace.log(2, Trace.T_BACKUP, "No categories selected");
            aex.saveError(0, "No categories selected");
            throw aex;
        }
        // Each name is prefixed with a space, so {"a","b"} gives " a b".
        for (int i = 0; i < categories.length; i++)
            list += ' ' + categories[i];
        // Each write is attempted on its own and its error is collected in aex. The start flag is
        // written last, after its parameters, and it is written even if an earlier write failed.
        // Collected errors are thrown once all writes have been tried.
        try {

            try {
                CommonSysdbOperations.saveStringAttr(SYSDB_DIR, "operation", "category_list", list);
            } catch (xactSysdbException xacte) {
                Trace.log(2, Trace.T_BACKUP, "Error : Set Category List to " + list + ". "  + xacte.getMessage());
                aex.saveError(0, "Error : Set Category List to " + list + ". "  + xacte.getMessage());

            }

            try {
                CommonSysdbOperations.saveStringAttr(SYSDB_DIR, "operation", "description", description);
            } catch (xactSysdbException xacte) {
                Trace.log(2, Trace.T_BACKUP, "Error : Set Description to " + description + ". " + xacte.getMessage());
                aex.saveError(0, "Error : Set Description to " + description + ". " + xacte.getMessage());

            }

            try {
                CommonSysdbOperations.saveIntAttr(SYSDB_DIR, "operation", "start_backup", 1);
            }  catch (xactSysdbException xacte) {
                Trace.log(2, Trace.T_BACKUP, "Error: Set start_backup failed. " + xacte.getMessage());
                aex.saveError(0, "Error: " + xacte.getMessage());
            }
        } catch (nativeSysdbException sde) {
            aex.saveError(0, "No directories/nodes/attributes found.");
        }
        if (aex.size() > 0) {
            Trace.log(2, Trace.T_BACKUP, "Failed to Start Backup");
            throw aex;
        }
        Trace.log(2, Trace.T_BACKUP, "Successful - Attempt to Start Backup");
    }

    /**
     * This method store request information in sysdb to initiate restore.
     * @param backupid backup ID which to be restored
     * @param categories categories to be restored
     * @throws AVMException
     * @see com.cisco.aesop.gui.platform.AEBUSManipulator#startBackup
     */

    public static void startRestore(int backupid, String[] categories) throws AVMException {

        // This variable is not written for a restore; the backup ID takes the place of the
        // description.
        String description = "";
        AVMException aex = new AVMException();

        String list = "";
        Trace.log(4, Trace.T_RESTORE, "Attempt to Start Restore");
        if (categories.length == 0) {
            aex.saveError(0, "No categories selected");
            throw aex;
        }
        for (int i = 0; i < categories.length; i++)
            list += ' ' + categories[i];
        // The same collect-then-throw order as startBackup applies, ending with start_restore.
        try {

            try {
                CommonSysdbOperations.saveStringAttr(SYSDB_DIR, "operation", "category_list", list);
            } catch (xactSysdbException xacte) {
                Trace.log(4, Trace.T_RESTORE, "Error : Set Category List to " + list + ". "  + xacte.getMessage());
                aex.saveError(0, "Error : Set Category List to " + list + ". "  + xacte.getMessage());

            }

            try {
                CommonSysdbOperations.saveIntAttr(SYSDB_DIR, "operation", "backupid", backupid);
            } catch (xactSysdbException xacte) {
                Trace.log(4, Trace.T_RESTORE, "Error: Set backupid failed. " +    xacte.getMessage());
                aex.saveError(0, "Error: Set backupid failed. " + xacte.getMessage());
            }

            try {
                CommonSysdbOperations.saveIntAttr(SYSDB_DIR, "operation", "start_restore", 1);
            }  catch (xactSysdbException xacte) {
                Trace.log(4, Trace.T_RESTORE, "Error: Set start_restore backup failed. " + xacte.getMessage());
                aex.saveError(0, "Error: Set start_restore backup failed. " + xacte.getMessage());
            }
        } catch (nativeSysdbException sde) {
            Trace.log(4, Trace.T_RESTORE, "No directories/nodes/attributes found.");
            aex.saveError(0, "No directories/nodes/attributes found.");
        }
        if (aex.size() > 0) {
            Trace.log(4, Trace.T_RESTORE, "Failed to Start Restore");
            throw aex;
        }
        Trace.log(4, Trace.T_RESTORE, "Successful - Attempt to Start Restore");
    }

    /**
     * @return filename on local machine used for gui client history records,
     *          or null if it could not be read
     */
    public static String getLocalLogFileName() {
        String name = null;
        // Any sysdb failure returns null instead of an error.
        try {
            name = CommonSysdbOperations.loadStringAttr(SYSDB_DIR, "Configuration", "LocalLogFileName_GUI");
        } catch (sysdbException se) {
            name = null;
        }
        return name;
    }

    /**
     * This method returns the log file name of history records saved on the target server.
     *
     * @return file name which contains history records on the target server
     */
    public static String getLogFileName() throws AVMException {
        try {
            return CommonSysdbOperations.loadStringAttr(SYSDB_DIR, "Configuration", "LogFileName");
        }  catch (xactSysdbException xacte) {
            Trace.log(1, Trace.T_SERVER, "Failed to read History log file");
            throw new AVMException(xacte.errcode(), xacte.getMessage());
        } catch (nativeSysdbException sde) {
                Trace.log(1, Trace.T_SERVER, "Failed to read Backup server details");
                throw new AVMException ("Sysdb nodes for backup not created");
        }
    }

    /**
     * This method retrieve number of revisions of backups configured.
     * @return number of revisions of backups
     */
    public static int getRevisions() throws AVMException {
        int noOfRevs = 10;
        try {
            noOfRevs = CommonSysdbOperations.loadIntAttr(SYSDB_DIR, "Configuration", "noOfRevs");
            return noOfRevs;
        }  catch (xactSysdbException xacte) {
            Trace.log(1, Trace.T_SERVER, "Failed to read Backup server Number of revisions. Using 10");
        } catch (nativeSysdbException sde) {
            Trace.log(1, Trace.T_SERVER, "Failed to read Backup server details");
             throw new AVMException ("Sysdb nodes for backup not created");
        }
        return noOfRevs;
    }
}
