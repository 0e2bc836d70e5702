/*
 * Models one mailbox greeting and keeps its vm_greeting row in step with it. Type codes index
 * greetingString to build the file name. Constructors set the type, size, audio id and derived
 * length. The update methods check the type, write through a VMDatabase taken for taskId, commit
 * or roll back, free the connection, and change the in-memory fields only after a commit.
 * getAudioOid checks the stored large object and clears an invalid one. getAudio runs that check
 * before streaming the audio.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.OutputStream;
import java.util.Date;

public class Greeting {
	
/**
 * Codes 11 to 14 form the alternate group: enabling any one of them disables the whole group, and
 * isMultipleAlternateGreeting tests this range.
 */
final static public int ALTERNATE = 11;
final static public int MEETING = 12;
final static public int VACATION = 13;
final static public int EXTENDED_VACATION = 14;
/**
 * Codes 20 to 22 lie outside the alternate range, so enabling one of them disables no other
 * greeting.
 */
final static public int BUSY = 20;
final static public int CLOSED = 21;
final static public int INTERNAL = 22;
/**
 * Indexed directly by type code: 10 gives "standard", 13 gives "vacation" and 22 gives "internal".
 * Codes with no name map to empty strings. A code above 22 or below 0 makes getFileName throw
 * ArrayIndexOutOfBoundsException.
 */
final static public String[ ] greetingString = {
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "standard",
    "alternate",
    "meeting",
    "vacation",
    "extended-vacation",
    "",
    "",
    "",
    "",
    "",
    "busy",
    "closed",
    "internal" };

	final static public int STANDARD = 10;
	final static public int ADJ_FACTOR = 10;
	
	
	/**
	 * Recording types. updateRecordingType accepts only values from NONE through SYSTEM_DEFAULT,
	 * that is 0 to 2.
	 */
	final static public int SYSTEM_DEFAULT = 2;
	final static public int CUSTOM = 1;
	final static public int NONE = 0;
	
	/**
	 * Values for enabledTillTime: 0 means enabled with no end and -1 means disabled. A positive
	 * value is compared with System.currentTimeMillis, and updateEnabledTillTime rejects one
	 * already in the past.
	 */
	final static public long ENABLED_FOREVER = 0;
	final static public long DISABLED = -1;

	final static public int GREETINGS = 200;
	
	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_GRT);
    private static int T_GET   = 1;
    private static int M_AUDIO = 1;
    private static int M_GET   = 2;

	private String id = null;
	private int type = STANDARD;
	private int lengthInMilliSec = 0;
	private int lengthInSec = 0;
	private int size = 0;
	private int oId = 0;
	/**
	 * Left at 0, which reads as ENABLED_FOREVER, when the no-argument constructor is used.
	 */
	private long enabledTillTime;
	private long taskId;
	private int recordingType = CUSTOM; 
	private String mailboxId;
	/**
	 * Set true after any successful update. For a STANDARD greeting it decides between creating
	 * the row and refusing an enable/disable change.
	 */
	private boolean rowExistsInDB = false;
	
	public Greeting(){ }

	public Greeting(int oId, int type, int size){
		this.type = type;
		this.oId = oId;
		this.size = size;
		// The size is counted at 8000 per second, then converted to milliseconds and rounded.
		// Example: size 12000 gives 1.5 s, stored as 1500.
		this.lengthInMilliSec = Math.round((((float)size)/8000)*1000);
		// Only a standard greeting starts enabled; every other type starts disabled.
		if( type == STANDARD )
			this.enabledTillTime = ENABLED_FOREVER;
		else
			this.enabledTillTime = DISABLED;
	}
	
	
	public Greeting(String id, int type, int lengthInMilliSec, int size, int oId, long enabledTillTime, int recordingType, long taskId,
			String mailboxId, boolean rowExistsInDB){
		this.id = id;
		this.type = type;
		this.lengthInMilliSec = lengthInMilliSec;
		this.size = size;
		this.oId = oId;
		this.enabledTillTime = enabledTillTime;
		this.recordingType = recordingType;
		this.taskId = taskId;
		this.mailboxId = mailboxId;
		this.rowExistsInDB = rowExistsInDB;
	}
	
	
	public void populateUniqueId(){
		this.id = Message.getUniqueId();
	}
	
	/**
	 * Borrows a VMDatabase for taskId, delegates the check, and frees the connection in finally.
	 * If the lookup fails, the error is traced and oId is reset, so "0" is returned.
	 */
	public String getAudioOid(){

		VMDatabase vmDB = null;
		try
        {
			vmDB = VMDatabase.getObject(taskId);
			return getAudioOid(vmDB);
        }
		catch( VMException e )
        {
            if (atraceLog.if_trace(tRef, T_GET)) 
                atraceLog.log_str(tRef, "Error getting audioOID. " + e.getMessage() , M_GET);
            oId = 0;
        }
        finally 
        {
            if (vmDB != null) 
                VMDatabase.freeObject(vmDB);
        }
        return Integer.toString(oId);	
	}
	public String getAudioOid(VMDatabase vmDB){
		try
        {
		    Debug.log(this, 3, "getAudioOid: proceeding to validate the audio id");
            // Only a positive id is checked against the stored object and size. Zeroing an invalid
            // id means later calls skip the check, and a return of "0" means there is no audio.
            if (oId > 0 && !vmDB.isValidOid(oId, size)) 
            {
                Debug.reportErr("greeting","get", 2,"getAudioOid: Large Object: " + oId + " is invalid" );
                // The delete matches on greetingoid alone, not on this mailbox's id.
                vmDB.execute("delete from vm_greeting where greetingoid="+ oId +";");
                vmDB.commit();
                oId = 0;
            }
        }
		catch( VMException e )
        {
            if (atraceLog.if_trace(tRef, T_GET)) 
                atraceLog.log_str(tRef, "Error getting  audioOID. " + e.getMessage() , M_GET);
            // On a database error the pending delete is rolled back and the id is still cleared.
            vmDB.rollback();
            oId = 0;
        }
        return Integer.toString(oId);	
	}
	
	public void updateEnabledTillTime(Mailbox mailbox, long vEnabledTillTime) throws VMException{
		
		// Every code from 10 to 22 passes this check, including codes such as 15 that have no name
		// in greetingString.
		if((this.type <STANDARD) || (this.type >INTERNAL))
			throw new VMException("Invalid Greeting Type");
		
		// A standard greeting whose row does not exist yet gets past this branch, and its row is
		// created below.
		if((this.type==STANDARD) && (rowExistsInDB)){
			Debug.log(this, 3, "updateEnabledTillTime, ERROR: enable/disable of standard greeting is not allowed" );
			throw new VMException("ERROR: enable/disable of standard greeting is not allowed");
			
				
		}else if((vEnabledTillTime > 0) && (vEnabledTillTime < System.currentTimeMillis())){
			String msg = "updateEnabledTillTime, ERROR: Greeting time "+ (new Date(vEnabledTillTime)) +" occurs in past." ;
			Debug.log(this, 3, msg );
			throw new VMException(msg);
		}else{
			VMDatabase vmDB = VMDatabase.getObject(this.taskId);
			try {
				// enabling one alternate greeting disables the other alternate greetings
				if((vEnabledTillTime != Greeting.DISABLED) && 
						((this.type >= ALTERNATE) && (this.type <=EXTENDED_VACATION))) {
					String altGreetingType  = "and (greetingtype >= "+ALTERNATE+" and greetingtype <= "+EXTENDED_VACATION+")";
					
					if((this.type >= STANDARD) && (this.type <=EXTENDED_VACATION)){
						String disableQuery = "update vm_greeting set enabledtilltime="
								+ Greeting.DISABLED + " where "
								+ "mailboxid='"+ mailboxId + "' "+ altGreetingType + ";";
						vmDB.execute(disableQuery);		
					}
				}
				// A standard greeting without a row is inserted. Otherwise the row is updated, and
				// if no row matched, a new one is created.
				if((this.type==STANDARD) &&(!rowExistsInDB))
					mailbox.createNewGrtRow(oId, this.type, size, vEnabledTillTime, recordingType);
				else{
					String updateQuery =  "update vm_greeting set enabledtilltime="
							+ vEnabledTillTime +" where "+ "mailboxid='"+ mailboxId + "' "
							+ "and greetingtype="+ (this.type) + ";";
					int val = vmDB.execute(updateQuery);
					if(val == 0){
						Debug.log(this, 3, "updateEnabledTillTime::mailbox id::" + mailbox.getMailboxId());
						mailbox.createNewGrtRow(oId, this.type, size, vEnabledTillTime, recordingType);
						
						Debug.log(this, 3, "updateEnabledTillTime::created new row" );
					}
				}
				// One commit covers both the group disable and this update, so a failure rolls
				// back both. The fields change only after the commit succeeds.
				vmDB.commit();
				this.enabledTillTime = vEnabledTillTime;
				this.rowExistsInDB = true;
			} catch (VMException e) {
				vmDB.rollback();
				throw new VMException("Error setting current greeting type", e);
			}finally {
				VMDatabase.freeObject(vmDB);
			}
		}
		
		
	}
	public void updateRecordingType(Mailbox mailbox, int vRecordingType) throws VMException{
		if((this.type <STANDARD) || (this.type >INTERNAL))
			throw new VMException("Invalid Greeting Type");
		
		// Runs after the type check, so an invalid type is reported first even when the recording
		// type is also bad.
		if((vRecordingType < NONE) || (vRecordingType > SYSTEM_DEFAULT))
			throw new VMException("Invalid Recording Type");
			

		VMDatabase vmDB = VMDatabase.getObject(this.taskId);
		try {
			String updateQuery =  "update vm_greeting set recordingtype="
							+ vRecordingType +" where "+ "mailboxid='"+ mailboxId + "' "
							+ "and greetingtype="+ (this.type) + ";";
			int val = vmDB.execute(updateQuery);
			// No matching row means the greeting was never stored, so a row is created with the
			// current enabled-until time and the new recording type.
			if(val == 0){
				mailbox.createNewGrtRow(oId, this.type, size, enabledTillTime, vRecordingType);
				Debug.log(this, 3, "updateRecordingType::created new row"  );
			}
			vmDB.commit();
			this.recordingType = vRecordingType;
			this.rowExistsInDB = true;
		} catch (VMException e) {
			vmDB.rollback();
			throw new VMException("Error setting current greeting type", e);
		}finally {
			VMDatabase.freeObject(vmDB);
		}
		this.setRecordingType(vRecordingType);
	}

	public void dumpResults(){
	
	// Logs each field at level 3. The "lengthInSec" line prints the value computed by getLength.
	Debug.log(this,3,"Id: " + this.getId());
	Debug.log(this,3,"Type: " + this.getType());
	Debug.log(this,3,"lengthInMilliSec: " + this.getLengthMilliSec());
	Debug.log(this,3,"lengthInSec: " + this.getLength());
	Debug.log(this,3,"Size: " + this.getSize());
	Debug.log(this,3,"Oid: " + this.getOId());
	Debug.log(this,3,"EnabledTillTime: " + this.getEnabledTillTime());
	Debug.log(this,3,"TaskId: " + this.getTaskId());
	Debug.log(this,3,"RecordingType: " + this.getRecordingType());
	Debug.log(this,3,"MailboxId: " + this.getMailboxId());
	Debug.log(this,3,"Row Exists in DB : " + this.isRowExistsInDB());
}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}
	/**
	 * @return the oId
	 */
	public int getOId() {
		return oId;
	}
	/**
	 * @param oId the oId to set
	 */
	public void setOId(int oId) {
		this.oId = oId;
	}
	/**
	 * @return the enabledTillTime
	 */
	public long getEnabledTillTime() {
		return enabledTillTime;
	}
	/**
	 * @param enabledTillTime the enabledTillTime to set
	 */
	public void setEnabledTillTime(long enabledTillTime) {
		this.enabledTillTime = enabledTillTime;
	}
	/**
	 * @return the taskId
	 */
	public long getTaskId() {
		return taskId;
	}
	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	/**
	 * @return the recordingType
	 */
	public int getRecordingType() {
		return recordingType;
	}
	/**
	 * @param recordingType the recordingType to set
	 */
	public void setRecordingType(int recordingType) {
		this.recordingType = recordingType;
	}
	/**
	 * @return the mailboxId
	 */
	public String getMailboxId() {
		return mailboxId;
	}
	/**
	 * @param mailboxId the mailboxId to set
	 */
	public void setMailboxId(String mailboxId) {
		this.mailboxId = mailboxId;
	}
	/**
	 * @return the rowExistsInDB
	 */
	public boolean isRowExistsInDB() {
		return rowExistsInDB;
	}
	/**
	 * @param rowExistsInDB the rowExistsInDB to set
	 */
	public void setRowExistsInDB(boolean rowExistsInDB) {
		this.rowExistsInDB = rowExistsInDB;
	}

	/**
	 * @return the lengthInMilliSec
	 */
	public int getLengthMilliSec() {
		return lengthInMilliSec;
	}

	/**
	 * @param lengthInMilliSec the lengthInMilliSec to set
	 */
	public void setLengthMilliSec(int lengthInMilliSec) {
		this.lengthInMilliSec = lengthInMilliSec;
	}
	
	public int getLength() {
		// Rounds the milliseconds up to whole seconds: 1500 gives 2, 2000 gives 2 and 0 gives 0.
		return (int)Math.ceil(getLengthMilliSec()/1000.0F);
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.lengthInSec = length;
	}
	
	 /**
	  * True only for codes 11 to 14.
	  */
	 public  boolean isMultipleAlternateGreeting(){
	      boolean bRet = false;
	      if(type >= ALTERNATE && type <=EXTENDED_VACATION)
	    	  bRet = true;
	      return bRet;
	}
	   
	public int getAudio(OutputStream os) throws VMException
    {
    	int retVal = -1;
		// Takes a connection without a task id, unlike getAudioOid(), which uses taskId.
		VMDatabase vmDB = VMDatabase.getObject();
		try {
			// The id is validated first, so an invalid object is cleared rather than streamed.
			String audioId = getAudioOid(vmDB);
			
			if(audioId != null && !audioId.equals("0")){
				vmDB.getLargeObject(new Integer(audioId).intValue(), os, 8);
				os.flush();
				// The caller's stream is closed only after a successful copy. When there is no
				// audio, 1 is not returned, -1 comes back and the stream stays open.
				os.close();
				retVal = 1;
			}
            
		} catch (Exception e) {
			e.printStackTrace();
	          if (atraceLog.if_trace(tRef, T_GET)) 
	              atraceLog.log_str(tRef, "Error getting audio OID. " + e , M_AUDIO);
	          // Any failure, including a stream error, is printed, traced and rethrown as
	          // VMException, and the connection is still freed.
	          throw new VMException("Error in writing greeting audio to output stream");
		}
		finally{
			if (vmDB != null) 
				VMDatabase.freeObject(vmDB);
		}
		return retVal;
    }
	 public String getFileName() {
		// Example: type 12 gives "meeting-greeting.wav", while an unnamed code such as 15 gives
		// "-greeting.wav".
		return greetingString[this.type]+"-greeting.wav";
	}
	
}
