package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Container of backup/restore information. Implements AesopSystemObject
 */
public class BackupRow implements AesopSystemObject {

    private int backupID;
    private String description;
    private String timestamp;
    /**
     * Parsed form of timestamp. It is null when the string does not match the pattern in
     * setTimestamp, and also after reset, which sets only the string.
     */
    private Date _timestamp;
    private String operationType;
    private String serverUrl;
    private int restoreID;
    private String displayDescription;
    private String category[];
    private String jobName;
    private String scheduleDisplay;
    private String nextRunDisplay;
    private String version;    

    /**
     *  Constructor for the BackupRow object
     */
    public BackupRow() {
    	// Defaults are backupID -1, empty description and timestamp, and an empty category array.
    	// All other fields stay null and restoreID stays 0.
    	reset();
    }

    /**
     *  Gets the description attribute of the BackupRow object
     *
     *@return    The description value
     */
    public String getDescription() {
        return description;
    }

    /**
     *  Sets the description attribute of the BackupRow object
     *
     *@param  description  The new description value
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *  Gets the timestamp attribute of the BackupRow object
     *
     *@return    The timestamp value
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @return Returns the parsed timestamp.
     */
    public Date getTimestampObj() {
        return _timestamp;
    }

    /**
     *  Sets the timestamp attribute of the BackupRow object
     *
     *@param  timestamp  The new timestamp value
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        // The pattern is the layout Date.toString() produces. Day and month names are read in the
        // default locale. A new formatter is made on each call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        // The ParsePosition overload returns null on a mismatch instead of throwing. A null
        // timestamp string still throws NullPointerException.
        _timestamp = fmt.parse(this.timestamp, new ParsePosition(0));
    }

    /**
     *  Gets the backupID attribute of the BackupRow object
     *
     *@return    The backupID value
     */
    public int getBackupID() {
        return backupID;
    }

    /**
     *  Sets the backupID attribute of the BackupRow object
     *
     *@param  backupID  The new backupID value
     */
    public void setBackupID(int backupID) {
        this.backupID = backupID;
    }
    
    /**
     * Exact, case-sensitive duplicates are ignored. A null category throws at equals, and a null
     * array from setCategory throws at length.
     */
    public void addCategory(String category) {
        for (int i = 0; i < this.category.length; i++) 
        {
            if (category.equals(this.category[i])) { 
                return;
            }
        }
            
        String[] updatedCategory = new String[this.category.length + 1];
        System.arraycopy(this.category, 0, updatedCategory, 0, this.category.length);
        updatedCategory[this.category.length] = category;
        
        // Sorting needs every existing element to be non-null. Arrays from setCategory are kept as
        // given until the next add sorts them.
        Arrays.sort(updatedCategory);
        // Because the array is replaced, arrays previously returned by getCategory do not see the
        // new entry.
        this.category = updatedCategory;
        
    }

    /**
     *  Resets the fields of the BackupRow object to their defaults
     */
    private void reset() {
        backupID = -1;
        description = "";
        timestamp = "";
        category = new String[0];
    }
    
    public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	
	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getRestoreID() {
		return restoreID;
	}

	public void setRestoreID(int restoreID) {
		this.restoreID = restoreID;
	}
    
   
    /**
     * @return the value of the property with the given name.
     */
    public Object getProperty(String name) {
        // A null name throws. Names match case-insensitively except "version", which must match
        // exactly. Unknown names, operationType and category all give null.
        if (name.equalsIgnoreCase("backupID"))
            return new Integer(getBackupID());
        else if (name.equalsIgnoreCase("restoreID"))
            return new Integer(getRestoreID());
        else if (name.equalsIgnoreCase("serverUrl"))
            return getServerUrl();
        else if (name.equalsIgnoreCase("timestamp"))
            return getTimestamp();
        else if (name.equalsIgnoreCase("timestampObj"))
            return getTimestampObj();
        else if (name.equalsIgnoreCase("description"))
            return getDescription();
        else if (name.equalsIgnoreCase("displayDescription"))
            return getDisplayDescription();
        else if (name.equalsIgnoreCase("jobName"))
            return jobName;
        else if (name.equalsIgnoreCase("scheduleDisplay"))
            return scheduleDisplay;
        else if (name.equalsIgnoreCase("nextRunDisplay"))
            return nextRunDisplay;
        else if (name.equals("version"))
        	return version;
            
        return null;
    }
    
    /*
     * @see com.cisco.aesop.vmgui.core.AesopSystemObject#dump()
     */
    public void dump() {
    }

    /**
     * @return Returns the displayDescription.
     */
    public String getDisplayDescription() {
        return displayDescription;
    }
    /**
     * @param displayDescription The displayDescription to set.
     */
    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }
    /**
     * @return Returns the category.
     */
    public String[] getCategory() {
        // This is the internal array, so writes into it change this row.
        return category;
    }
    /**
     * @param category The category to set.
     */
    public void setCategory(String[] category) {
        this.category = category;
    }
    /**
     * @return Returns the jobName.
     */
    public String getJobName() {
        return jobName;
    }
    /**
     * @param jobName The jobName to set.
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }
    /**
     * @return Returns the scheduleDisplay.
     */
    public String getScheduleDisplay() {
        return scheduleDisplay;
    }
    /**
     * @param scheduleDisplay The scheduleDisplay to set.
     */
    public void setScheduleDisplay(String scheduleDisplay) {
        this.scheduleDisplay = scheduleDisplay;
    }
    /**
     * @return Returns the nextRunDisplay.
     */
    public String getNextRunDisplay() {
        return nextRunDisplay;
    }
    /**
     * @param nextRunDisplay The nextRunDisplay to set.
     */
    public void setNextRunDisplay(String nextRunDisplay) {
        this.nextRunDisplay = nextRunDisplay;
    }
    
    public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
