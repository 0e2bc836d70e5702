/*
 * Manages voicemail greetings, which are vm_greeting rows keyed by mailbox and greeting type (10
 * to 22), with their audio held in database large objects and their lengths counted in system
 * attribute store totals. Uploading first writes the audio into a large object with a placeholder
 * vm_message row named 'OID_' plus the OID. It then points the vm_greeting row at that OID and
 * drops the placeholder. Removing a recording deletes the large object and subtracts its length
 * from the mailbox's totalTime and the global greetingTime and numGreetings statistics. Each
 * method that queries the database takes its own Database object from the registered handle and
 * frees it in finally, so one method calling another runs in a separate transaction. At class
 * load, a static block seeds the message ID counter from vm_config and builds an ID prefix from
 * hardware serial numbers.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.cue_util.G711UlawAudioFile;
import com.cisco.aesop.cue_util.WrongAudioFormatException;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helper for reading and modifying greeting entries in the vm_greeting table,
 * together with their large objects and vm_message entries.
 */
public class GreetingsHelper {
	
	/**
	 * Root path and node that updateVMStatsAttr reads and writes for the global greeting
	 * statistics.
	 */
	public static String VOICEMAIL_DIR = "/sw/apps/Voicemail";
	public static String STATISTICS_NODE = "stats";
    /**
     * G.711 u-law audio is 8000 one-byte samples per second, so a byte count divided by this gives
     * seconds of audio.
     */
    public static final int G711_SAMPLES = 8000;
    public static final String PROMPT_TMP_DIR = "/tmp/greetings";
    /**
     * Counter behind getUniqueId. It starts at the clock value, the static block raises it to the
     * stored vm_config value if that is larger, and it is incremented only under the class lock.
     */
    private static long uniqueMsgId = System.currentTimeMillis();
    /**
     * Built once by the static block as chassis serial, DSP type and module serial, each followed
     * by '-'. If a read fails, only the parts read before the failure remain.
     */
    private static String msgPrefix = "";
    /**
     * The UTC calendar is bound to sdf in the static block, so the timeCreated strings written by
     * createLargeObjectFromStream are UTC times.
     */
    private static Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss z");
    /**
     * A serial made only of these ASCII letters and digits is used as it is; any other serial is
     * hex-encoded by valid_serial.
     */
    private final static String validChars
            = "0123456789" +
            "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final char[] hex = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Upper bound in seconds for getMaxGreetingRecordingLength, whatever the free message space.
     */
    private static final int MAX_RECORDING_LENGTH = 900;  // 15 minutes
    
    static {
    	sdf.setCalendar(cal);
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	long startUniqueMsgId = 0;
    	try {
    		db = Database.getObject(dbh);
    		ResultSet rs;
    		String greetingIdString=null;
    		// If the UniqueMsgId row is missing, greetingIdString stays null and parseLong throws.
    		// The catch below swallows that, startUniqueMsgId stays 0, and the clock-based start
    		// value is kept.
    		rs=db.query("select value from vm_config where parameter='UniqueMsgId';");
    		if(rs!=null && rs.next()) {
    			greetingIdString = rs.getString("value");
    		}
    		startUniqueMsgId=Long.parseLong(greetingIdString);
    		db.commit();
    	} catch (Exception e) {
    		// Most likely, DB query error
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	// The counter continues from whichever is larger, the stored ID or the current time in
    	// milliseconds.
    	if(uniqueMsgId<startUniqueMsgId)
    		uniqueMsgId=startUniqueMsgId;

    	sysdbDir dir=null;
    	sysdbAttr attr=null;
    	
    	try {
    		// The three attribute reads run in order and any exception ends the block. For
    		// example, a failed dsptype read leaves msgPrefix as only the chassis part plus '-'.
    		dir = new sysdbDir("/hw/platform");
    	
    		attr = new sysdbAttr(dir,"chassis","serial");
    		String val = attr.get(attrType.STR).str();
    		msgPrefix=msgPrefix+valid_serial(val.trim())+"-";
    		attr.relse();
    		attr=null;

    		attr = new sysdbAttr(dir,"module","dsptype");
    		val = attr.get(attrType.STR).str();
    		msgPrefix=msgPrefix+val.trim()+"-";
    		attr.relse();
    		attr=null;
        
    		attr = new sysdbAttr(dir,"module","serial");
    		val = attr.get(attrType.STR).str();
    		msgPrefix=msgPrefix+valid_serial(val.trim())+"-";
    		dir.relse();
    		attr.relse();
    	} catch (Exception e) {
    	} finally {
    		if (dir != null)
    			dir = null;
    		if (attr != null)
    			attr = null;
    	}
	}

    /**
     * Returns the serial unchanged when every character is in validChars. Otherwise it returns all
     * characters as two uppercase hex digits each, for example "AB-1" has '-' so it becomes
     * "41422D31" (0x41, 0x42, 0x2D, 0x31).
     */
    static String valid_serial(String serial) {
        boolean allvalid = true;
        StringBuffer out = new StringBuffer(serial.length() * 2);

        for (int i = 0; i < serial.length(); i++) {
            char c = serial.charAt(i);

            if (validChars.indexOf(c) == -1)
                allvalid = false;

            // The high and low four bits of the character value pick the two hex digits, e.g. '-'
            // (45) gives hex[2] and hex[13], "2D".
            out.append(hex[c / 16]);
            out.append(hex[c % 16]);
        }
        return allvalid ? serial : out.toString();
    }

    // doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
    	if(value==null)
    		return null;
    	return value.replace("'", "''");
    }
    	
    
    /**
     * Returns msgPrefix plus the counter's current value and then advances the counter. The issued
     * number is written to vm_config by an update, or by an insert when no row matched. Being
     * synchronized, concurrent callers in this JVM get different numbers. A DBException is only
     * printed, and the ID is still returned.
     */
    private static synchronized String getUniqueId() {
    	String result=new Long(uniqueMsgId++).toString();
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	
    	try {
    		db=Database.getObject(dbh);
    		int nrows=db.execute("update vm_config set value='"+result+"' where parameter='UniqueMsgId';");
    		if(nrows==0) {
    			// Runs only when no UniqueMsgId row exists.
    			db.execute("insert into vm_config values('UniqueMsgId','"+result+"');");
    		}
    		db.commit();
    	} catch (DBException e) {
    		e.printStackTrace();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	
    	return msgPrefix+result;
    }
    
   
    /**
     * Maps a greeting name to its greeting type number; unknown names give the standard type.
     */
    public static int getGreetingType(String greetingName) {
    	// Unknown names fall through to 10, the standard greeting. 11 to 14 form the alternate
    	// group that updateEnabledTillTime keeps mutually exclusive, and a null name throws
    	// NullPointerException from equals.
    	int result=10;
    	if (greetingName.equals("alternate")) {
    		result=11;
    	} else if (greetingName.equals("meeting")) {
    		result=12;
    	} else if (greetingName.equals("vacation")) {
    		result=13;
    	} else if (greetingName.equals("extended-absence")) {
    		result=14;
    	} else if (greetingName.equals("busy")) {
    		result=20;
    	} else if (greetingName.equals("closed")) {
    		result=21;
    	} else if (greetingName.equals("internal")) {
    		result=22;
    	}
    	
    	return result;
    }
    
    /**
     * Method to set greetingType Enabled Till Time in DB
     * @return 1 if successful, 0 on a database error.
     * @throws VMGreetingsException
     */
    public static int updateEnabledTillTime(String mailboxId,int greetingType,long enabledTillTime) throws Exception {
    	// Every writer in this class checks the same 10 to 22 range and rejects others with
    	// VMGreetingsException code 2.
    	if (greetingType<10 || greetingType>22) {
    		throw new VMGreetingsException(2);
    	}
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	int status=1;
    	try {
    		db=Database.getObject(dbh);
    		// enabledTillTime 0 means enabled without expiry and -1 means disabled, as the active
    		// filters in getGreetings show. Positive values are expiry times in epoch
    		// milliseconds, and a past one is rejected with code 3. That exception is not a
    		// DBException, so it skips the rollback and propagates after finally frees db.
    		if(enabledTillTime>0 && enabledTillTime<System.currentTimeMillis()) {
    			String str="ERROR: Greeting time "+new Date(enabledTillTime)+" occurs in past.";
    			throw new VMGreetingsException(3,str);
    		}
    		int nrows=0;
    		// only 1 greeting can be on except standard greeting
    		if(enabledTillTime!=-1 && (greetingType>=11 && greetingType<=14)) {
    			String extraCondition=new String(" and (greetingtype >= 11 and greetingtype <=14)");
    			getGreetings(mailboxId, true, extraCondition);
    			if(greetingType>=10 && greetingType<=14) {
    				String updateStmt="update vm_greeting set enabledtilltime=-1 where mailboxid='"+escapeSql(mailboxId)+"'"+extraCondition+";";
    				nrows=db.execute(updateStmt);
    			}
    		}
    		String updateStmt="update vm_greeting set enabledtilltime="+enabledTillTime+" where mailboxid='"+escapeSql(mailboxId)+"' and greetingtype="+greetingType+";";
			nrows=db.execute(updateStmt);
			// No row existed for this type, so one is inserted through createNewRow with recording
			// type 1, a fresh ID and no recording. That insert commits in its own transaction,
			// separate from db.
			if(nrows==0) {
				createNewRow(mailboxId, greetingType, enabledTillTime, 1, getUniqueId(), 0, 0, 0);
			}
			db.commit();
    	} catch (DBException e) {
    		status=0;
    		db.rollback();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	return status;
    }
    
    /**
     * Method to set srsvgreetingobjectid in DB
     * @return 1 if successful, 0 on a database error.
     * @throws VMGreetingsException
     */
    public static int updateCurrentGreetingId(String mailboxId,int greetingType,String greetingId) throws Exception {
    	if (greetingType<10 || greetingType>22) {
    		throw new VMGreetingsException(2);
    	}
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	int status=1;
    	try {
        	db=Database.getObject(dbh);
			// Changes only an existing row; when no row matches, nothing is inserted and 1 is
			// still returned.
			String updateBusyId="update vm_greeting set srsvgreetingobjectid='"+escapeSql(greetingId)+"' where mailboxid='"+escapeSql(mailboxId)+"' and greetingtype="+greetingType+";";
			db.execute(updateBusyId);
			db.commit();
    	} catch (DBException e) {
    		status=0;
    		db.rollback();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    		// any other failure is swallowed and the current status is returned
    		return status;
    	}
    }
    
    /**
     * Inserts positionally as greetingid, greetingtype, messagelength, messagesize, greetingoid,
     * mailboxid, enabledtilltime, recordingtype, so the value order must match the vm_greeting
     * column order. When gOId is nonzero, the placeholder vm_message row made by
     * createLargeObjectFromStream is deleted after the greeting row commits, because the row now
     * refers to that OID.
     */
    private static int createNewRow(String mailboxId, int greetingType, long enabledTillTime, int recordingType, 
    		String greetingId, int gOId, int messageLength, int messageSize) throws Exception {
    	if (greetingType<10 || greetingType>22) {
    		throw new VMGreetingsException(2);
    	}    	
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	int status=1;
    	try {
    		db=Database.getObject(dbh);
    		db.execute("insert into vm_greeting values('"+escapeSql(greetingId)+"',"+greetingType+","+messageLength+","+messageSize+","+gOId+",'"+escapeSql(mailboxId)+"',"+enabledTillTime+","+recordingType+");");
    		db.commit();
    		if(gOId!=0) { 
    			db.execute("delete from vm_message where messageid='OID_"+gOId+"';");
    			db.commit();
    		}
    	} catch (DBException e) {
    		status=0;
    		db.rollback();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	return status;
    }
    
    /**
     * Method to delete a mailbox's greeting row from vm_greeting, together with its recording
     * @return 1 if successful, 0 on a database error.
     * @throws Exception
     */
    public static int deleteGreeting(String mailboxId,int greetingType) throws Exception {
    	// When no row exists, nothing changes and 1 is returned. When the row has a recording, the
    	// large object is deleted, the length is subtracted from the totals and numGreetings is
    	// decremented before the row itself is deleted.
    	int status=1;
        if (greetingType<10 || greetingType>22) {
    		throw new VMGreetingsException(2);
    	}
    	int statbit0=1, statbit1=1, statbit2=1, statbit3=1;
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	int messageLength=0, messageSize=0;
    	try {
    		db=Database.getObject(dbh);
    		String stmt="select messagelength,greetingoid from vm_greeting where mailboxid='"+escapeSql(mailboxId)+"' and greetingtype="+greetingType+";";
    		ResultSet rs=db.query(stmt);
    		if(rs.next()) {
    			int gOid=rs.getInt("greetingoid");
    			messageLength=rs.getInt("messagelength");
    			if(gOid!=0) { //User has a recording in this case
    				try {
    					// A failure here becomes VMGreetingsException code 5, which is not a
    					// DBException, so it passes the compensation block and reaches the caller.
    					db.deleteLargeObject(gOid);
    				} catch (Exception e) {
    					throw new VMGreetingsException(5,"Error while deleting large object");
    				}
    				// The attribute store is outside the database transaction, so each step's
    				// result (1 done, 0 failed) is kept for the catch block to reverse the steps
    				// that already took effect.
    				statbit0=updateMbxMsgTimeinDB(mailboxId, "totalTime", 2, messageLength);
    				if(statbit0==0) {
    					throw new DBException();
    				}
    				statbit1=updateVMStatsAttr("greetingTime", 2, messageLength);
					if(statbit1==0) {
						throw new DBException();
					}
    				statbit2=updateVMStatsAttr("numGreetings", 2, 0);
					if(statbit2==0) {
						throw new DBException();
					}
    			}
    			db.execute("delete from vm_greeting where mailboxid='"+escapeSql(mailboxId)+"' and greetingtype="+greetingType+";");
    			db.commit();
    		}
    	} catch (DBException e) {
    		status=0;
    		// Compensation walks back what already took effect. If greetingTime failed, only the
    		// totalTime subtraction took effect and it is added back. If numGreetings failed, both
    		// totalTime and greetingTime are added back, for example a 30000 ms greeting restores
    		// 30000 to each.
    		if(statbit1==0) {
    			updateMbxMsgTimeinDB(mailboxId, "totalTime", 1, messageLength);
    		}
    		if(statbit2==0) {
    			updateMbxMsgTimeinDB(mailboxId, "totalTime", 1, messageLength);
    			updateVMStatsAttr("greetingTime", 1, messageLength);
    		}
    		db.rollback();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	return status;
    }
    
    /**
     * Stores a G.711 u-law recording as the greeting of the subscriber's mailbox.
     * @return 0 when storing fails, 1 otherwise.
     */
    public static int uploadRecording(File recordedFile,String subscriberNumber,int greetingType) throws Exception {
    	if((greetingType<10) || (greetingType>22)) {
			throw new VMGreetingsException(2);
    	}
        // The audio format is checked before any database work, so a wrong file raises
        // WrongAudioFormatException with nothing stored.
        G711UlawAudioFile ulawFile = new G711UlawAudioFile(recordedFile);
        if(!ulawFile.validate()) {
        	throw new WrongAudioFormatException("Unsupported audio format");
        }
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	ResultSet rs=null;
    	String mailboxid=null;
    	int status=1;
    	// Here 2 means not attempted, 1 applied and 0 failed. The DBException handler reverses
    	// only the steps still at 1.
    	int statbit0=0,statbit1=2,statbit2=2,statbit3=1;
    	int messageLength=0, messageSize=0;
    	int gOid=0,gLengthMilliSec=0,gSize=0;
    	Greeting g=null;
    	try {
    		// The large object and its placeholder vm_message row are committed here, before the
    		// mailbox is known. Length and size come from the file's byte count.
    		g=createLargeObjectFromFile(recordedFile);
    		gOid=g.getOId();
    		gLengthMilliSec=g.getLengthMilliSec();
    		gSize=g.getSize();
        	db=Database.getObject(dbh);
        	
            messageLength=gLengthMilliSec; 
            messageSize=gSize;
        	// The subscriber may be a user or a group entry; the first mailbox returned is used.
        	String fdn="/sw/local/users/"+escapeSql(subscriberNumber);
        	String adn="/sw/local/groups/"+escapeSql(subscriberNumber);
    		String stmt="select distinct mailboxid from vm_mbxusers where userdn='"+fdn+"' or userdn='"+adn+"';";
    		rs=db.query(stmt);
    		if(rs.next()) {
    			mailboxid=rs.getString(1);
    		}
    		// Thrown as a plain Exception, so it lands in the second catch. There, mailboxid is
    		// null and the large object stored above and its placeholder row are deleted.
    		if(mailboxid==null) {
    			throw new Exception("Error in username or user doesn't have a mailbox.");
    		}
    		
    		// With no row for this type, getGreeting returns the default built by
    		// createDefaultGreeting.
    		Greeting ug=getGreeting(mailboxid, greetingType);
    		// A replaced recording's length leaves the totals, so only the difference is added.
    		messageLength-=ug.getLengthMilliSec();
    		// numGreetings grows only when the slot had no recording before and a new large object
    		// exists.
    		if(ug.getOId()==0 && gOid!=0) {
    			statbit1=updateVMStatsAttr("numGreetings", 1, 0);
    			if(statbit1==0) {
    				throw new DBException();
    			}
    		}
    		
    		String updateStmt="update vm_greeting set greetingoid="+gOid+", messagelength="+gLengthMilliSec+", messagesize="+gSize+" where mailboxid='"+escapeSql(mailboxid)+"' and greetingtype="+greetingType+";";
			int nrows=db.execute(updateStmt);
            db.commit();
			// One row updated means the greeting existed: its placeholder vm_message row and the
			// previous large object are removed and committed.
			if(nrows==1) { //greeting already exists
				db.execute("delete from vm_message where messageid='OID_"+gOid+"';");
				if(ug.getOId()!=0) {
					db.deleteLargeObject(ug.getOId());
				}
				db.commit();
			}
    		// A new row starts enabled (0) for the standard type and disabled (-1) otherwise,
    		// matching createDefaultGreeting. createNewRow also removes the placeholder row.
    		if(nrows==0) {   //First time greeting recording
    			long enabledTillTime=0;
    			if(greetingType==10) {
    				enabledTillTime=0;
    			} else {
    				enabledTillTime=-1;
    			}
    			createNewRow(mailboxid, greetingType, enabledTillTime, 1, 
    					getUniqueId(), gOid, gLengthMilliSec, gSize);
    		}

    		// messageLength may be negative when the new recording is shorter, so adding it with
    		// opCode 1 lowers the totals.
    		statbit2=updateMbxMsgTimeinDB(mailboxid,"totalTime", 1, messageLength);
    		if(statbit2==0) {
    			throw new DBException();
    		}
    		statbit3=updateVMStatsAttr("greetingTime", 1, messageLength);
        	if(statbit3==0) {
        		throw new DBException();
        	}
    	} catch (DBException e) {
    		// Reverses the attribute changes that reached 1, for example when greetingTime fails
    		// after totalTime succeeded, totalTime is reduced again.
    		db.rollback();
    		if(statbit2==1)
    			updateMbxMsgTimeinDB(mailboxid,"totalTime", 2, messageLength);
    		if(statbit1==1)
    			updateVMStatsAttr("numGreetings", 2, 0);
    		status=0;
    	} catch (Exception e) {
    		e.printStackTrace();
    		status=0;
    		// Cleanup runs only when no mailbox was found for the subscriber and a large object
    		// had been created.
    		if(mailboxid==null && gOid!=0 && db!=null) {
    			try {
    				db.deleteLargeObject(gOid);
    				db.execute("delete from vm_message where messageid='OID_"+gOid+"';");
    				db.commit();
    			} catch (Exception le) {
    				le.printStackTrace();
    			}
    		}
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	return status;
    }
            
   
    /**
     * Method to remove the recording of a subscriber's greeting, keeping its vm_greeting row
     * @return 1 if successful, 0 on a database error.
     * @throws Exception
     */
    public static int deleteRecording(String subscriberNumber,int greetingType) throws Exception {
		// status stays 0 until the try runs to its end. A missing mailbox raises a plain Exception
		// that no catch here handles, so it goes to the caller. Unlike deleteGreeting, the row is
		// kept and only its recording fields are reset to 0.
		int status=0;
		if((greetingType<10)||(greetingType>22)) {
			throw new VMGreetingsException(2);
		}
		int statbit0=1, statbit1=1, statbit2=1, statbit3=1;
		Database db=null;
		Object o=null;
		DBHandle dbh = DBRegister.getDBHandle();
		int messageLength=0, messageSize=0;
		ResultSet rs=null;
		String mailboxid=null;
		try {
			db=Database.getObject(dbh);
			String fdn="/sw/local/users/"+escapeSql(subscriberNumber);
			String adn="/sw/local/groups/"+escapeSql(subscriberNumber);
			String stmt="select distinct mailboxid from vm_mbxusers usr where userdn='"+fdn+"' or userdn='"+adn+"';";
			rs=db.query(stmt);
			if(rs.next()) {
				mailboxid=rs.getString(1);
			}
			if(mailboxid==null) {
				throw new Exception("Error in username or user doesn't have a mailbox.");
			}
			stmt="select messagelength,greetingoid from vm_greeting where mailboxid='"+escapeSql(mailboxid)+"' and greetingtype="+greetingType+";";
			rs=db.query(stmt);
			if(rs.next()) {
				int gOid=rs.getInt("greetingoid");
				messageLength=rs.getInt("messagelength");
				if(gOid!=0) { //User has a recording in this case
					try {
						db.deleteLargeObject(gOid);
					} catch (Exception e) {
						throw new VMGreetingsException(5,"Error while deleting large object");
					}
    				// The row reset is committed before the attribute totals are adjusted.
    				String updateStmt="update vm_greeting set greetingoid=0, messagelength=0, messagesize=0 where mailboxid='"+escapeSql(mailboxid)+"' and greetingtype="+greetingType+";";
    				db.execute(updateStmt);
    				db.commit();
					statbit0=updateMbxMsgTimeinDB(mailboxid, "totalTime", 2, messageLength);
					if(statbit0==0) {
						throw new DBException();
					}
					statbit1=updateVMStatsAttr("greetingTime", 2, messageLength);
					if(statbit1==0) {
						throw new DBException();
					}
    				statbit2=updateVMStatsAttr("numGreetings", 2, 0);
					if(statbit2==0) {
						throw new DBException();
					}
				}
			}
			status=1;
		} catch (DBException e) {
			status=0;
			// Same compensation as deleteGreeting: add back totalTime if greetingTime failed, and
			// add back both if numGreetings failed.
			if(statbit1==0)
				updateMbxMsgTimeinDB(mailboxid,"totalTime", 1, messageLength);
			if(statbit2==0) {
				updateMbxMsgTimeinDB(mailboxid,"totalTime", 1, messageLength);
				updateVMStatsAttr("greetingTime", 1, messageLength);
			}
			db.rollback();
		} finally {
			if(db!=null)
				Database.freeObject(db);
		}
		return status;
	}
    
    /**
     * Reads the int32 attribute of mailbox node id, adds (opCode 1) or subtracts (opCode 2)
     * msgTimeToAdd, and writes it back. A bad opCode throws before the try. A name other than
     * totalTime throws inside it, where the generic catch turns it into a return of 0. Returns 1
     * only after the write succeeds.
     */
    private static int updateMbxMsgTimeinDB(String id, String attr, int opCode, int msgTimeToAdd) throws Exception {
		int status = 0;
		int oldTotalTime = 0, newTotalTime = 0;
		sysdbAccess sa = null;
		if ((opCode != 1) && (opCode != 2)) {
			throw new VMGreetingsException(6, "Error: Invalid opCode: " + opCode);
		}
		try {
			sa = new sysdbAccess("/sw/apps/Voicemail/mailboxes");
			oldTotalTime = sa.get(id, attr, attrType.INT32).int32();
			if(attr.equals("totalTime")) {
				if(opCode == 1)
					newTotalTime = oldTotalTime + msgTimeToAdd;
				else
					newTotalTime = oldTotalTime - msgTimeToAdd;
			}
			else {
				throw new VMGreetingsException(1, "Error: " + attr + "is an invalid sysdb attribute");
			}				
			sa.set(id, attr, new attrValue(newTotalTime));
			newTotalTime = sa.get(id, attr, attrType.INT32).int32();
			status = 1;			
		}catch (sysdbException se) {
			se.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		        if (sa != null)
		            sa.relse();
		    }catch (Exception reje) {
			}				
		}		
		return status;
	}
    
    /**
     * recordingType must be 0 to 2, otherwise code 4. Updates the existing row, or creates one
     * when the update touched no rows.
     */
    public static int updateRecordingType(String mailboxId,int greetingType,int recordingType) throws Exception { 
    	if (greetingType<10 || greetingType>22) {
    		throw new VMGreetingsException(2);
    	}
    	if(recordingType<0 || recordingType>2) {
    		throw new VMGreetingsException(4);
    	}
    	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	int status=1;
    	int nrows=0;
    	try {
    		db=Database.getObject(dbh);
    		nrows=db.execute("update vm_greeting set recordingtype="+recordingType+" where mailboxid='"+escapeSql(mailboxId)+"' and greetingtype="+greetingType+";");
    		db.commit();
    	} catch (DBException e) {
    		status=0;
    		db.rollback();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}

    	// The new row is inserted after db has been freed, through createNewRow in its own
    	// transaction, with the same enabledTillTime defaults as uploadRecording.
    	if(nrows==0) {  //insert a new row
    		long enabledTillTime=0;
    		if(greetingType==10) {
    			enabledTillTime=0;
    		} else {
    			enabledTillTime=-1;
    		}
    		createNewRow(mailboxId, greetingType, enabledTillTime, recordingType, getUniqueId(), 0, 0, 0);
    	}
    	return status;
    }
    
    /**
     * Method to retrieve greetings from DB
     * @param mailboxId 
     * @param greetingType
     * @return returns a Greeting from DB or a DefaultGreeting
     * 
     */
    public static Greeting getGreeting(String mailboxId, int greetingType) {
    	// Returns the stored row, or a default greeting when none exists. On SQLException or
    	// DBException the error is printed and null is returned.
    	Greeting result=null;
    	boolean status=false;
       	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	ResultSet rs=null;;
    	try {
    		db=Database.getObject(dbh);
    		String stmt="select greetingid,greetingtype,messagelength,messagesize,greetingoid, enabledtilltime, srsvgreetingobjectid, recordingtype from vm_greeting where greetingtype="+greetingType+" and mailboxid='"+escapeSql(mailboxId)+"';";
    		rs=db.query(stmt);
    		if(rs.next()) {
    			result=new Greeting(rs.getString("greetingid"), rs.getInt("greetingtype"), rs.getInt("messagelength"), 
    					rs.getInt("messagesize"), rs.getInt("greetingoid"), rs.getLong("enabledtilltime"), rs.getInt("recordingtype"), 
    					rs.getString("srsvgreetingobjectid"), mailboxId, true);
    		}
    		//If no greeting entry exists in table, then create a default greeting
    		if(result==null)
    			result=createDefaultGreeting(mailboxId, greetingType);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} catch (DBException e) {
    		e.printStackTrace();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	return result;
    }
    
    /**
     * Method to retrieve greetings from DB
     * @param mailboxId 
     * @param activeOnly only retrieve active greetings
     * @return Array of Greetings from DB or a DefaultGreeting
     * 
     */
    public static Greeting[] getGreetings(String mailboxId, boolean activeOnly, String extraCondition) {
    	// Thirteen slots, indexed by type minus 10, cover types 10 to 22. With activeOnly, only
    	// rows whose enabledtilltime is 0 or in the future are read and absent types stay null.
    	// Otherwise every absent slot gets a default greeting. extraCondition is appended as raw
    	// SQL after the mailbox filter, so it must begin with " and".
    	Greeting result[]={null,null,null,null,null,null,null,null,null,null,null,null,null};
       	Database db=null;
    	Object o=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	ResultSet rs=null;
    	try {
    		StringBuffer stmt=new StringBuffer("select * from vm_greeting where mailboxid='"+escapeSql(mailboxId)+"'");
    		if(activeOnly) {
    			stmt.append(" and (enabledtilltime= 0 or enabledtilltime > "+System.currentTimeMillis()+") ");
    		}
    		if(extraCondition!=null) {
    			stmt.append(extraCondition);
    		}
    		stmt.append(";");
    		db=Database.getObject(dbh);
    		rs=db.query(stmt.toString());
    		while(rs.next()) {
    			Greeting temp=new Greeting(rs.getString("greetingid"), rs.getInt("greetingtype"), rs.getInt("messagelength"), 
    					rs.getInt("messagesize"), rs.getInt("greetingoid"), rs.getLong("enabledtilltime"), rs.getInt("recordingtype"), 
    					rs.getString("srsvgreetingobjectid"), mailboxId, true);
    			// Each row lands in the slot of its own type, so for example a type 20 busy
    			// greeting goes to result[10].
    			result[temp.getType()-10]=temp;
    		}
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} catch (DBException e) {
    		e.printStackTrace();
    	} finally {
    		if(db!=null)
    			Database.freeObject(db);	
    	}
    	if(!activeOnly) {
    		for(int i=10;i<=22;i++) {
    			if(result[i-10]==null) {
    				result[i-10]=createDefaultGreeting(mailboxId, i);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Method to get the type of the active alternate greeting, or the standard type if none is active
     * @param mailboxId
     * @return returns int :type of current active greeting
     * @throws VMGreetingsException
     */
    public static int getCurrentGreetingType(String mailboxId) throws VMGreetingsException { 
    	int result=10;
    	ResultSet rs=null;
    	Object o=null;
    	Database db=null;
    	DBHandle dbh = DBRegister.getDBHandle();
    	try {
    		db=Database.getObject(dbh);
        	rs=db.query("select * from vm_greeting where mailboxid='"+ escapeSql(mailboxId) +"' and ("+
        			"enabledtilltime="+ 0 +" or enabledtilltime > "+
        			System.currentTimeMillis() + ") and greetingtype >= "+ 11 + 
        			" and greetingtype <= "+ 14 +";");
        	if(rs!=null && rs.next()) {
    			result=rs.getInt("greetingtype");
       		}
    	}catch (SQLException e) {
    		e.printStackTrace();
        	throw new VMGreetingsException(8,"Error getting Greeting:"+e.getMessage());
    	} catch (Exception e) {	
    		e.printStackTrace();
    		throw new VMGreetingsException(0,e.getMessage());
    	} finally { 
    		if(db!=null)
    			Database.freeObject(db);
    	}
    	return result; 
    }
    
    /**
     * Method to construct a DefaultGreeting Object
     * @param greetingType
     * @return Greeting a default greeting
     */
    private static Greeting createDefaultGreeting(String mailboxId, int greetingType) {
    	// Defaults: the standard type stays enabled, other types are disabled with -1, recording
    	// type is 1, and rowExistsInDB false marks it as not stored.
    	Greeting result=new Greeting();
    	result.setType(greetingType);
    	if(greetingType!=10) {
    		result.setEnabledTillTime(-1L);
    	}
    	result.setMailboxId(mailboxId);
    	result.setRecordingType(1);
    	result.setRowExistsInDB(false);
    	
    	return result;
    }
    
    /**
     * Adjusts one attribute of the statistics node. numGreetings moves by 1 and ignores
     * msgTimeToAdd. For greetingTime, a stored 120 plus 5000 gives 120*1000+5000 = 125000. Other
     * names and store errors are printed and return 0, while a bad opCode throws before the try.
     */
    private static int updateVMStatsAttr(String attr, int opCode, int msgTimeToAdd) throws Exception {
        int status = 0;
        int oldTotalTime = 0, newTotalTime = 0;
        sysdbAccess sa = null;
        if ((opCode != 1) && (opCode != 2)) {
            throw new VMGreetingsException(6, "Error: Invalid opCode: " + opCode);
        }
        try {
            sa = new sysdbAccess(VOICEMAIL_DIR);
            oldTotalTime = sa.get(STATISTICS_NODE, attr, attrType.INT32).int32();
            if(attr.equals("numGreetings")) {
				if(opCode == 1)
					newTotalTime = oldTotalTime + 1;
				else
    				newTotalTime = oldTotalTime - 1;
    		} else if(attr.equals("greetingTime")) {
    			// greetingTime reads in seconds but is written in milliseconds.
    			if(opCode == 1)
    				newTotalTime = oldTotalTime*1000 + msgTimeToAdd;
    			else
    				newTotalTime = oldTotalTime*1000 - msgTimeToAdd;
    		} else {
    			throw new VMGreetingsException(1, "Error: " + attr + "is an invalid sysdb attribute");
    		}				
    		sa.set(STATISTICS_NODE, attr, new attrValue(newTotalTime));
    		status = 1;
        } catch (sysdbException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if(sa != null)
            		sa.relse();
            } catch(Exception reje) {
            }
        }		
        return status;
    }
    
	/**
	 * Call createLargeObject on the DataInputStream containing G711Mu audio
	 * @return Greeting instance
	 */
	public static Greeting createLargeObjectFromFile(File file) throws Exception {
		
	    // Size is the byte count reported by available() on the opened file. Opening errors are
	    // wrapped in a plain Exception, and the stream is closed by createLargeObjectFromStream.
	    int msgLength=0;
	    int msgLengthMilliSec=0;
	    DataInputStream inStream=null;
	    Greeting greeting=null;

		try {
			FileInputStream fos=new FileInputStream(file);
			int messageSize=fos.available();
			// Example: 24000 bytes / 8000 = 3.0 s, rounded to 3000 ms; 12345 bytes gives 1543.125,
			// rounded to 1543 ms.
			msgLengthMilliSec=Math.round((messageSize/((float)G711_SAMPLES))*1000);
			greeting=new Greeting();
			greeting.setLengthMilliSec(msgLengthMilliSec);
			greeting.setSize(messageSize);
			inStream=new DataInputStream(fos);
		} catch(Exception e) {
			throw new Exception(e);
		}
		return createLargeObjectFromStream(inStream, greeting);
	}
	
	/**
     * Writes the audio read from the stream into a new large object, inserts a
     * vm_message row with the message ID 'OID_' plus the large object's OID and
     * stores that OID in the given greeting. The stream is closed afterwards.
     *
     * @return the given greeting with its OID set
     */

	public static Greeting createLargeObjectFromStream(DataInputStream inStream, Greeting greeting) throws Exception {
    	// The placeholder vm_message row records messageLength in bytes written, not milliseconds.
    	// Its message ID is 'OID_' plus the new OID, and its values are positional, so their order
    	// must follow the vm_message columns.
    	int messageLength=0;
        byte[] data=new byte[8192];
    	int b=0;
    	Database db=null;
    	Object ob=null;
    	DBHandle dbh = DBRegister.getDBHandle();
        String timeCreated = sdf.format(new Date(System.currentTimeMillis()));
        try {
    		db=Database.getObject(dbh);
    		//Insert the empty large Object into the database.
    		int initOID=db.createLargeObject();
    		// b starts at 0 so the loop runs at least once. A read of 0 bytes writes nothing, and
    		// -1 ends the loop.
    		while (b != -1) {
    			b = inStream.read(data);
    			if (b > 0) {
    				db.writeLargeObject(data, b);
    				messageLength+=b;
    			}
    		}
    		db.closeLargeObject();
    		String insertMsgQuery="insert into vm_message values('OID_"+initOID+"',"+1+","
    					+1+","+"'Unknown'"+","+
                        false+","+false+","+0+","+
                        messageLength+","+System.currentTimeMillis()+","+
                        "null"+","+initOID+","+"'"+timeCreated+"'"+","+0
                        +","+System.currentTimeMillis()+","+0+","+0+","+false+","+0+");";
    		db.execute(insertMsgQuery);
    		db.commit();
    		// The OID is set on the greeting only after the commit succeeds; any failure rolls
    		// back and is rethrown wrapped.
    		greeting.setOId(initOID);
		} catch (DBException e) {
			db.rollback();
			throw new Exception(e);
		} catch (IOException e) {
			db.rollback();
			throw new Exception(e);
		} catch (Exception e) {
			db.rollback();
			throw new Exception(e);
		} finally {
			if(db!=null)
				Database.freeObject(db);
			// The stream is closed even when storing fails.
			inStream.close();
		}
    	return greeting;
    }

	
    /**
     * Calculates milliseconds from epoch for the time computed from given parameters
     * @param month
     * @param day
     * @param time
     * @return milliseconds from epoch for the passed time
     */
	public static long dateToMSec(String month, String day, String time) {
		// Starts from the current local time. "H:MM" sets hour and minute, and "H" or "HH" sets
		// only the hour. A longer string without a colon sets 00:00, while seconds and
		// milliseconds keep their current values. An unknown month name keeps the current month,
		// and an empty day keeps today.
		long msec=0;
		int hour=0, min=0;
		Calendar calendar = new GregorianCalendar();
		
		if(time!=null && !time.equals("")) {
			int index=time.indexOf(":");
			
			if(index!=-1) { //input can be of type of 23:11
				hour=Integer.parseInt(time.substring(0,index));
				min=Integer.parseInt(time.substring(index+1));
			}
			else if(time.length()<=2){ //input can be of type 23
				hour=Integer.parseInt(time);
			}
			
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
		}
		String[] months = {"January","February","March","April","May","June","July","August","September",
				"October", "November", "December"};
		for(int i=0; i<12;i++) {
			if(months[i].equals(month))
				calendar.set(Calendar.MONTH, i);
		}
		if(day!=null && !day.equals("")) {
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		}		
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// A date before now is moved to next year; a past Feb 29 requested on
		// Feb 29 cannot be moved and gives -100
		if (calendar.before(now)) {
			if (now.get(Calendar.MONTH) == Calendar.FEBRUARY && now.get(Calendar.DAY_OF_MONTH) == 29
					&& calendar.get(Calendar.MONTH) == Calendar.FEBRUARY
					&& calendar.get(Calendar.DAY_OF_MONTH) == 29) {
				// On Feb 29, a past Feb 29 time cannot move to next year's Feb 29, so -100 is
				// returned instead of a time.
				return -100;
			}
			calendar.add(Calendar.YEAR, 1);
		}
		msec=calendar.getTimeInMillis();
		return msec;
	}
	
    /**
     * Adds the summed messageLength of vm_message rows whose ID does not start with 'OID' and of
     * vm_greeting rows whose greetingid does not. Any error is swallowed, so the sum is partial or
     * 0.
     */
    private static long getSystemMessageTime(){
		Database db = null;
		Object o = null;
		DBHandle dbHandle = DBRegister.getDBHandle();
		long sum = 0;
		final String VM_MESSAGE_QUERY = "select sum(messageLength) from vm_message where messageid not like 'OID%';";
		final String VM_GREETING_QUERY = "select sum(messageLength) from vm_greeting where greetingid not like 'OID%';";
		ResultSet rs = null;
		try {
			db = Database.getObject(dbHandle);	
			//first, sum the message lengths in vm_message that are not OID entries
			rs = db.query(VM_MESSAGE_QUERY);
			if(rs!=null && rs.next()) {
				sum += rs.getLong("sum");				
			}
			
			//next, sum the message lengths in vm_greeting that are not OID entries
			rs = db.query(VM_GREETING_QUERY);
			if(rs!=null && rs.next()) {
				sum += rs.getLong("sum");				
			}		
		}catch(Exception e) {
			// Most likely, DB query error
		}finally {
			if(db!=null) {
				Database.freeObject(db);
			}
		}		
		return sum; 
	}
    
    /**
     * calculates maximum available allotted time for greeting recording in seconds
     * @return maximum available allotted time for greeting recording in seconds
     */
    public static int getMaxGreetingRecordingLength(){
		// Example: 60 minutes gives 3600000 ms. With 3000000 ms in use, (3600000-3000000)/1000 =
		// 600 seconds, and min(900, 600) = 600.
		int sysMaxMessSpace = VoicemailHelper.getSystemMaxMessageSpace()*60*1000; //converting to milliseconds
		int maxSysMesGreTime = Math.round((sysMaxMessSpace - getSystemMessageTime())/1000F); //converting to seconds
		return Math.min(MAX_RECORDING_LENGTH,maxSysMesGreTime);
    }
}
