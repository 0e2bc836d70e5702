/*
 * Holds backup server settings and backup and restore status as they pass between the sysdb code
 * and the GUI. AEBUSManipulator.Read fills in every field except the password and the log file,
 * using -1 for the progress and ID values it cannot read. Save writes the URL, username and
 * password only when they are non-null, and the revision count only when it is zero or more.
 */
package com.cisco.aesop.gui.platform;

import com.cisco.aesop.vmgui.common.AVMException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Properties;

public class AVMBUServer {
	private String serverurl;
	private String username;
	private String password;
	private int revisions;
    private String logFile;
    private int backupProgress;
    private int restoreProgress;	
    private int backupID;
	
    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String ServerURL) {
        this.serverurl = ServerURL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String Username) {
        this.username = Username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRevisions() {
        return revisions;
    }

    public void setRevisions(int revisions) {
        this.revisions = revisions;
    }
	
	public String getLogFile() {
        return logFile;
    }

	/**
	 * Loads the file named by logFile as Java properties. A null or empty name, or any error while
	 * opening or parsing the file, is reported as an AVMException with code 1. The stream is
	 * closed by try-with-resources.
	 */
	public Properties getLogFileProperties() throws AVMException {
		Properties p = new Properties();
		if(logFile == null || logFile.length() == 0) {
			throw new AVMException(1,"Log file not specified");
		}
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(logFile))) {
        	p.load(in);
        } catch(Exception e) {
        	throw new AVMException(1,"Log file read exception. " + e.getMessage());
        }
        return p;
    }

	public void setLogFile(String logFileName) {
        this.logFile = logFileName;
    }

	public int getBackupProgress() {
		return backupProgress;
	}
	
	public void setBackupProgress(int i) {
		backupProgress = i;
	}
	public int getRestoreProgress() {
		return restoreProgress;
	}
	
	public void setRestoreProgress(int i) {
		restoreProgress = i;
	}
	
	public int getBackupID() {
		return backupID;
	}
	
	public void setBackupID(int i) {
		backupID = i;
	}
}
