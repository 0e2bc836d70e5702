package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Background thread at lowest priority that moves due rows from cascading_queue into the main
 * message notification queue.
 */
public class CascadeNotificationSenderThread extends Thread {
	private static int tRef  = atraceLog.sysdb_lkup(Debug.T_VMSS,Debug.T_CASC);
	private static int MAX_JOBS_TO_READ = 25;

	
	public CascadeNotificationSenderThread() {
		
	}

	public void run() {
		if (atraceLog.if_trace(tRef,2)) {
			atraceLog.log_str(tRef,getString() + "In CascadeNotificationSenderThread:run()",0);
		}
		
		//set my own priority to 1
		this.setPriority(Thread.MIN_PRIORITY);
		
		
		//wait till the system we are on is online, so we know we are active
		sysdbAccess psa    = null;
		if (atraceLog.if_trace(tRef,2)) {
			atraceLog.log_str(tRef,getString() + "Waiting for system online",0);
		}
		try {
			while(true) {
				// Sleeps before each check, so even an already online system is not processed
				// until at least a minute after start. An interrupt leaves the loop and carries on
				// as though online; any other failure ends the thread for good.
				Thread.sleep(60000);
				if (psa != null) {
					sysdbAccess previous = psa;
					psa = null;
					previous.relse();
				}
				psa = new sysdbAccess("/sw/info/ps");
				// phase 100 means the system is online
				if(psa.get("ccn","phase",attrType.INT32).int32() == 100) break;
			}
		} catch (InterruptedException ignore) {
		} catch (Exception se) {
			Debug.reportErr("cascading", "processqueue", 1, "CascadeSender: " +
					"Error determining system online status: " + 
					"Stopping cascade sender thread");
			Debug.reportErr("cascading", "processqueue", 1, se);
			if (atraceLog.if_trace(tRef,2)) {
				atraceLog.log_str(tRef,getString() + "Error determining system online " +
					"status: " + se,0);
			}
			return;
		} finally {
			try { if (psa != null) psa.relse(); }
			catch (sysdbException se) { 
				Debug.reportErr("cascading", "processqueue", 1, "PhoneSender: " +
						"Error releasing sysdb access");
				Debug.reportErr("cascading", "processqueue", 1, se);
				if (atraceLog.if_trace(tRef,2)) {
					atraceLog.log_str(tRef,getString() + "Error releasing sysdb access: " + se,0);
				}
			}
		}
		if (atraceLog.if_trace(tRef,2)) {
			atraceLog.log_str(tRef,getString() + "Got system online: proceeding",0);
		}
		
		while (true) {
			//stop processing while Voicemail is down
			while (VMDatabase.isShutdown()) {
				// Polls once a minute until the voicemail database is back.
				try { Thread.sleep(60000); } catch (InterruptedException ignore) {}
			}
			
			//wait for something to change      
			synchronized (this) {
				//find the earliest time to wait for
				long waitTime = calculateWaitTime();
				if (atraceLog.if_trace(tRef,2)) {
					atraceLog.log_str(tRef,getString() + "Wait time=" + waitTime,0);
				}
				
				try {
					// A negative value means the earliest job is already due, so processing starts
					// at once. Zero means wait(0), which blocks until notify() is called on this
					// thread object.
					if (waitTime >= 0) {
						wait(waitTime);
					}
				} catch(InterruptedException ie) {
				}
			}
				
			//go through all the queued jobs and process any for which the time has come
			//we process MAX_JOBS_TO_READ jobs in each iteration
			VMDatabase db     = null;
			Statement stmt    = null;
			try {
				db = VMDatabase.getObject();
		
				Connection conn = db.getDBConnection();
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
		                                      ResultSet.CONCUR_UPDATABLE);
		
				conn.createStatement().close();
				ResultSet rs   = null;
		
				//read all required number of jobs from the db
				long timeNow = Calendar.getInstance().getTimeInMillis();
				// At most 25 due jobs per pass, earliest first. The rest stay queued, and the next
				// pass finds them already due and skips the wait.
				rs = db.query(stmt,"SELECT * FROM cascading_queue" +
						" WHERE cascade_time <= " + timeNow +
						" ORDER BY cascade_time ASC LIMIT " + MAX_JOBS_TO_READ + ";");

				if(rs != null) {
			    	
			    	//for each job read from the db, get the message and add the notification
					//to the main msg notif queue
					while (rs.next()) {
			    		String     owner_id         	 = rs.getString("owner_id");
			    		String     targetStr 	         = rs.getString("target_id");
			    		int        msgUID      			 = rs.getInt("uid");
						rs.getLong("cascade_time");
			    		
						if (atraceLog.if_trace(tRef,2)) {
		    				atraceLog.log_str(tRef,getString() + "Processing cascading job: msg recipient: " + owner_id
		    						  	   + ", notif target: " + targetStr + ", message uid: " + msgUID,0);
		    			}
					        	
						// A single range from msgUID to msgUID, so exactly one message is
						// requested.
						int[][] uids = {{msgUID, msgUID}};
						
						//fetch the message 
						Message currentMessage = null;
						try {
				
							Mailbox owner_mb = Mailbox.getMailboxByOwnerId(owner_id);
							if(owner_mb != null) {
								Message [] messages = Message.getMessagesByUIDs(owner_mb.getMailboxId(), uids);
				
								if(messages == null || messages.length <= 0) {
									currentMessage = null;
								} else {
									currentMessage = messages[0];
								}
							} else {
								if (atraceLog.if_trace(tRef,2)) {
									atraceLog.log_str(tRef,getString() + "Could not find mailbox for owner " + 
											owner_id,0); 
								}
								currentMessage = null;
							}
						} catch (VMException x) {
							if (atraceLog.if_trace(tRef,2)) {
								atraceLog.log_str(tRef,getString() + "VMEXception: Could not get any messages",0);
							}
				
							currentMessage = null;	
						}
						
						//if there was no message or the msg is no longer new (deleted, urgent) then dont
						//insert notification, we're also done with the job, so remove it from the cascading queue
						if(currentMessage == null || currentMessage.getStatus() != 1) {
							// A status other than 1 means the message is no longer new, so the job
							// is dropped without notifying.
							if (atraceLog.if_trace(tRef,2)) {
								atraceLog.log_str(tRef,getString() + "Message not new anymore, will not cascade " +
										"notification. Removing cascading job from cascading queue",0);
							}
							//delete the cascading job from the queue
							db.execute("DELETE FROM cascading_queue WHERE owner_id = '" + sqlQuote(owner_id) + 
									   "' AND target_id = '" + sqlQuote(targetStr) + "' AND uid = " + msgUID + ";");
							db.commit();
							continue;
						}
						
						
						//add notification job for this cascading job to the main notif queue for sender to pick up
						//and send notifications
						if (atraceLog.if_trace(tRef,2)) {
							atraceLog.log_str(tRef,getString() +
									"Inserting cascading job in msg notif" +
									" queue",0);
						}
						//insert notification into the main notification queue
						MessageNotification.getInstance().insertIntoMsgNotifQueue(db, currentMessage, owner_id, targetStr, 3);
						
						if (atraceLog.if_trace(tRef,2)) {
							atraceLog.log_str(tRef,getString() +
									"Removing cascading job from cascading" +
									" queue",0);
						}
						
						//delete the cascading job from the queue
						db.execute("DELETE FROM cascading_queue WHERE owner_id = '" + sqlQuote(owner_id) + 
								   "' AND target_id = '" + sqlQuote(targetStr) + "' AND uid = " + msgUID + ";");
						// Committed per job, so a later failure in this batch rolls back only the
						// job in hand; jobs already committed stay done.
						db.commit();
	
					}//while rs.next
				}//rs!=null
			} catch (Exception e) {
				Debug.reportErr("cascading", "processqueue", 1, "PhoneSender: " +
					"Got exception processing phone job");
				Debug.reportErr("cascading", "processqueue", 1, e);
				if (atraceLog.if_trace(tRef,2)) {
					atraceLog.log_str(tRef,getString() + "Got exception in while loop: " + e,0);
				}
				// Any exception ends the current batch; the remaining rows are read again on the
				// next pass.
				if (db != null) db.rollback();
			} finally {
				// closing the statement also closes its result set
				try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
		      	if (db != null) VMDatabase.freeObject(db);
			}
		}// while(true)
	}//run
	
	/**
	 * Milliseconds until the earliest queued cascade_time, e.g. earliest 1,000,060,000 and now
	 * 1,000,000,000 gives 60,000. An empty queue makes MIN return NULL, which getLong reads as 0,
	 * so the result stays 0; an error returns 60,000, so the queue is read again a minute later.
	 */
	private long calculateWaitTime() {
		//default wait time is 0, i.e. wait until notified when no job is queued
		long waitTime = 0;
		
		long now = Calendar.getInstance().getTimeInMillis();
		
		VMDatabase db = null;
		try {
			db = VMDatabase.getObject();
		
			ResultSet rs = db.query ("SELECT MIN(cascade_time) FROM cascading_queue;");
		    if (rs != null && rs.first()) {
		    	waitTime = rs.getLong(1);
		    	
		    	//subtract time already elapsed
		    	if(waitTime > 0)
		    		waitTime = waitTime - now;
		    }
			      	
	    } catch(Exception ve) {
			Debug.reportErr("cascading", "processqueue", 1, "PhoneSender: " +
				"Got exception calculating wait time");
			Debug.reportErr("cascading", "processqueue", 1, ve);
			if (atraceLog.if_trace(tRef,2)) {
				atraceLog.log_str(tRef,getString() + "Got exception calculating wait time: " + ve,0);
			}
			waitTime = 60000;
		} finally {
	      	if (db != null) VMDatabase.freeObject(db);
		}
		
		
		return waitTime;
	}
	
	// escape single quotes for use inside an SQL string literal
	private static String sqlQuote(String value) {
		// Doubles each quote, e.g. a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private String getString() {
	    return "CascadeSender: ";
	}


}
