/*
 * Holds one greeting's data: its type code, its length, its size, an expiry marker, its recording
 * type and whether a database row already exists for it. Type codes 10 to 14 and 20 to 22 are
 * turned into names by subtracting ADJ_FACTOR and indexing greetingName. The length is stored in
 * milliseconds and exposed in whole seconds, rounded up. enabledTillTime uses ENABLED_FOREVER (0)
 * and DISABLED (-1) as special values. The object-id string for the greeting can only be given
 * through the full constructor.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class Greeting {
	
	private String id = null;	
	private int type = 0;
	private int lengthInMilliSec = 0;
	private int lengthInSec = 0;
	private int size = 0;
	private int oId = 0;
	private long enabledTillTime;
	private String mailboxId;
	/**
	 * Starts at 2, the same value as SYSTEM_DEFAULT.
	 */
	private int recordingType = 2;
	private boolean rowExistsInDB = false;
	private String srsvGreetingObjectId = null;
	
	public static final int ADJ_FACTOR = 10;
	public static final int STANDARD = 10;
	public static final int ALTERNATE = 11;
	public static final int MEETING = 12;
	public static final int VACATION = 13;
	public static final int EXTENDED_VACATION = 14;
    public static final int BUSY = 20;
    public static final int CLOSED = 21;
    public static final int INTERNAL = 22;
	
	/**
	 * Indexed by type minus 10: STANDARD 10 gives slot 0, and BUSY 20 gives slot 10.
	 */
	public static final String[] greetingName = {"standard", "alternate", "meeting", "vacation", "extended-absence",
	                                             "", "", "", "", "", // types 15-19 have no name   
	                                             "busy", "closed", "internal"};
	
	public static final int SYSTEM_DEFAULT = 2;
	public static final int CUSTOM = 1;
	public static final int NONE = 0;
	
	public static final long ENABLED_FOREVER = 0L;
	public static final long DISABLED = -1L;
	
	public Greeting() {
	}
	
	public Greeting(String id, int type, int lengthInMilliSec, int size, int oId, long enabledTillTime, int recordingType, String srsvGreetingObjectId,
			        String mailboxId, boolean rowExistsInDB) {
		this.id = id;
		this.type = type;
		this.lengthInMilliSec = lengthInMilliSec;
		this.size = size;
		this.oId = oId;
		this.enabledTillTime = enabledTillTime;
		this.recordingType = recordingType;
		this.mailboxId = mailboxId;
		this.srsvGreetingObjectId = srsvGreetingObjectId;
		this.rowExistsInDB = rowExistsInDB;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	// read only method
	public String getName() {
		// Only types 10 to 22 are in range, and types 15 to 19 give an empty name. The no-arg
		// constructor leaves type at 0, which gives index -10 and throws
		// ArrayIndexOutOfBoundsException.
		return greetingName[type-ADJ_FACTOR];		
	}

	public int getLengthMilliSec() {
		return lengthInMilliSec;
	}

	public void setLengthMilliSec(int lengthInMilliSec) {
		this.lengthInMilliSec = lengthInMilliSec;
	}
	
	public int getLength() {
		// The float division keeps the fraction so that ceil can round up: 1500 ms gives 2, 3000
		// ms gives 3 and 0 gives 0.
		return (int)Math.ceil((float)getLengthMilliSec()/1000);
	}
	
	public void setLength(int lengthInSec) {
		// Only whole seconds can be set this way, so setting 2 stores 2000 ms and reads back as 2.
		this.lengthInMilliSec = lengthInSec * 1000;
	}
	
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public int getOId() {
		return oId;
	}

	public void setOId(int oId) {
		this.oId = oId;
	}

	public long getEnabledTillTime() {
		return enabledTillTime;
	}

	public void setEnabledTillTime(long enabledTillTime) {
		this.enabledTillTime = enabledTillTime;
	}

	public String getMailboxId() {
		return mailboxId;
	}

	public void setMailboxId(String mailboxId) {
		this.mailboxId = mailboxId;
	}

	public int getRecordingType() {
		return recordingType;
	}

	public void setRecordingType(int recordingType) {
		this.recordingType = recordingType;
	}

	public boolean isRowExistsInDB() {
		return rowExistsInDB;
	}

	public void setRowExistsInDB(boolean rowExistsInDB) {
		this.rowExistsInDB = rowExistsInDB;
	}

	public String getSrsvGreetingObjectId() {
		return srsvGreetingObjectId;
	}	
}
