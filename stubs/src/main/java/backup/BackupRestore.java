// Stands in for the appliance's backup and restore service: takes the start_backup/start_restore requests written to sysdb /sw/apps/BackupRestore operation, copies each category (Data: the PostgreSQL database, with pg_dump/pg_restore; any other: the user store under the data folder) to or from a local folder that stands in for the configured backup server, moves the state and progress, keeps the history files the pages read, and puts the system back online.
package backup;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class BackupRestore implements sysdbProvider {
    static final String DIR = "/sw/apps/BackupRestore";
    private static BackupRestore service;

    /** Serves the requests of this store from now on. */
    public static synchronized void start() throws Exception {
        if (service == null) {
            service = new BackupRestore();
            new sysdbProducer(DIR).node_handle("operation", service);
        }
    }

    public void startup(sysdbProducer p) {
    }

    public attrValue get(sysdbProducer p, sysdbAttr a, attrValue v) {
        return null;
    }

    public boolean check(sysdbProducer p, sysdbAttr a, attrValue v) {
        return true;
    }

    /** A request (start_backup or start_restore set to 1) is carried out on a thread of its own. */
    public void commit(sysdbProducer p, sysdbAttr a, attrValue v) throws nativeSysdbException {
        final boolean backup = a.name().equals("start_backup");
        if ((backup || a.name().equals("start_restore")) && v.int32() == 1)
            new Thread(() -> run(backup), "backup").start();
    }

    /**
     * State: 2 running, then 3 done, or 4 (backup) / 5 (restore) with error_code 1 no server,
     * 2 I/O, 5 no such backup. Progress counts the KB copied and is 0 again at the end.
     */
    synchronized void run(boolean backup) {
        String state = backup ? "start_backup" : "start_restore", progress = backup ? "backup_progress" : "restore_progress";
        int error = 0;
        try {
            sysdbAccess s = new sysdbAccess(DIR), monitor = new sysdbAccess("/sw/apps/monitor");
            try {
                error = run(backup, s, monitor, state, progress);
            } catch (Exception e) {
                System.err.println("backup: " + e);
                error = 2;
            }
            s.set("operation", "error_code", new attrValue(error));
            s.set("operation", progress, new attrValue(0));
            s.set("operation", state, new attrValue(error == 0 ? 3 : backup ? 4 : 5));
            if (!backup)
                monitor.set("ctrl", "standby", new attrValue(0));
            monitor.set("ctrl", "offline", new attrValue(0));
            monitor.set("ctrl", "online", new attrValue(1));
        } catch (Exception e) {
            System.err.println("backup: " + e);
        }
    }

    /** The request's work: the error code, 0 when it succeeded. */
    int run(boolean backup, sysdbAccess s, sysdbAccess monitor, String state, String progress) throws Exception {
        int error = 0;
        if (monitor.get("ctrl", "offline", attrType.INT32).int32() != 1)
            monitor.set("ctrl", "offline", new attrValue(1));
        s.set("operation", "error_code", new attrValue(0));
        s.set("operation", state, new attrValue(2));
        String url = s.get("BackupServer", "ServerURL", attrType.STR).str();
        String[] cats = s.get("operation", "category_list", attrType.STR).str().trim().split(" +");
        File log = new File(s.get("Configuration", "LogFileName", attrType.STR).str());
        Properties p = new Properties();
        if (log.exists())
            p.load(new FileInputStream(log));
        File server = new File(log.getAbsoluteFile().getParentFile(), "server/" + url.replaceFirst("^\\w+:/+", ""));
        int revs = s.get("Configuration", "noOfRevs", attrType.INT32).int32();
        int id = backup ? Integer.parseInt(p.getProperty("Last_Backup_Id", "0")) + 1
            : s.get("operation", "backupid", attrType.INT32).int32();
        int restoreId = backup ? 0 : Integer.parseInt(p.getProperty("Last_Restore_Id", "0")) + 1;
        String description = backup ? s.get("operation", "description", attrType.STR).str() : "";
        Date now = new Date();
        String version = new sysdbAccess("/sw/info/packages").get("Global", "version", attrType.STR).str();
        if (url.length() == 0)
            error = 1;
        else if (!backup && !new File(server, String.valueOf(id)).isDirectory())
            error = 5;
        long kb = 0;
        for (int i = 0; error == 0 && i < cats.length; i++) {
            File f = new File(server, id + "/" + cats[i]);
            if (!copy(cats[i], f, backup)) {
                error = 2;
                break;
            }
            kb += size(f) / 1024;
            s.set("operation", progress, new attrValue((int) Math.max(kb, 1)));
            if (backup) {
                for (int j = revs; j > 0; j--) {
                    String k = cats[i] + "_rev" + j + "_";
                    if (j == revs && p.getProperty(k + "backupid") != null)
                        delete(new File(server, p.getProperty(k + "backupid") + "/" + cats[i]));
                    for (String a : new String[] { "backupid", "description", "backupdate", "softversion" })
                        if (p.getProperty(cats[i] + "_rev" + (j - 1) + "_" + a) != null)
                            p.setProperty(k + a, p.getProperty(cats[i] + "_rev" + (j - 1) + "_" + a));
                }
                p.setProperty(cats[i] + "_rev1_backupid", String.valueOf(id));
                p.setProperty(cats[i] + "_rev1_description", description);
                p.setProperty(cats[i] + "_rev1_backupdate", now.toString());
                p.setProperty(cats[i] + "_rev1_softversion", version);
                int c = 0;
                while (p.getProperty("Category_" + c) != null && !p.getProperty("Category_" + c).equals(cats[i]))
                    c++;
                p.setProperty("Category_" + c, cats[i]);
            }
            FileWriter h = new FileWriter(s.get("Configuration", "LocalLogFileName_GUI", attrType.STR).str(), true);
            h.write(String.join(" | ", cats[i], url, backup ? "Backup" : "Restore", String.valueOf(id),
                String.valueOf(restoreId), description, now.toString(), new SimpleDateFormat("MM/dd/yyyy").format(now),
                new SimpleDateFormat("HH:mm:ss").format(now), version) + "\n");
            h.close();
        }
        if (error == 0) {
            p.setProperty(backup ? "Last_Backup_Id" : "Last_Restore_Id", String.valueOf(backup ? id : restoreId));
            p.setProperty("Num_of_Revs", String.valueOf(revs));
            FileOutputStream out = new FileOutputStream(log);
            p.store(out, "backups on " + url);
            out.close();
        }
        return error;
    }

    /** Backs up (or restores) one category in folder f; false when the copy failed. */
    static boolean copy(String category, File f, boolean backup) throws Exception {
        if (category.equals("Data")) {
            String[] db = { "-h", System.getProperty("aesop.db.host", "127.0.0.1"), "-p", System.getProperty("aesop.db.port", "5432"),
                "-U", System.getProperty("aesop.db.user", "postgres") };
            String name = System.getProperty("aesop.db.name", "aesop");
            f.mkdirs();
            ProcessBuilder b = backup ? new ProcessBuilder("pg_dump", "-Fc", "-f", new File(f, "db.dump").getPath(), db[0], db[1], db[2], db[3], db[4], db[5], name)
                : new ProcessBuilder("pg_restore", "--clean", "--if-exists", "-d", name, db[0], db[1], db[2], db[3], db[4], db[5], new File(f, "db.dump").getPath());
            b.environment().put("PGPASSWORD", System.getProperty("aesop.db.password", ""));
            return b.inheritIO().start().waitFor() == 0;
        }
        File from = new File(System.getProperty("aesop.data", "data"), "um2"), to = f;
        if (!backup) {
            to = from;
            from = f;
        }
        to.mkdirs();
        return copyTree(from, to);
    }

    /** Copies what folder from holds, with its subfolders, into folder to; false when from is no folder. */
    static boolean copyTree(File from, File to) throws IOException {
        File[] l = from.listFiles();
        for (int i = 0; l != null && i < l.length; i++) {
            File t = new File(to, l[i].getName());
            if (l[i].isDirectory()) {
                t.mkdirs();
                copyTree(l[i], t);
            } else
                Files.copy(l[i].toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return l != null;
    }

    static long size(File f) {
        long n = f.length();
        File[] l = f.listFiles();
        for (int i = 0; l != null && i < l.length; i++)
            n += size(l[i]);
        return n;
    }

    static void delete(File f) throws IOException {
        File[] l = f.listFiles();
        for (int i = 0; l != null && i < l.length; i++)
            delete(l[i]);
        f.delete();
    }
}
