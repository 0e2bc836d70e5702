/*
 * Runs a low-priority background worker that dials out voice notifications for phone and pager
 * devices. It first polls SysDB until the ccn phase attribute reads 100, then looks up the
 * voice-port and outcall-session providers. After that it loops forever: sleep until the earliest
 * queued job is due or a notify arrives, read up to 25 due rows from outcall_phone_job, drop rows
 * that fail the checks, wait for both resources, delete the row and call the local notification
 * script over HTTP. Jobs the script accepts are kept in phoneJobTable under "owner:device" until
 * removeFromJobTable takes them out.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;

public class PhoneNotificationSenderThread extends Thread {
	
	/**
	 * Trace handle shared by every log call in this class; level 3 gates all of the detailed
	 * progress messages.
	 */
	private static int tRef = atraceLog.sysdb_lkup (Debug.T_VMSS, Debug.T_MNOT);
	
	public static final int MAX_PHONE_JOBS_TO_READ = 25; // Number of phone jobs read from db at once
	public static final int MAX_NUM_OUTCALL_SESSIONS = 2;
	public static final int MAX_PHONE_RETRY_COUNT = 25;
	private static final String SCRIPT_TRIGGER_URL = "http://localhost:8080/msgnotifytrg";
	
	// SysDB paths for runtime resource information
	private static final String DIALOG_CHANNEL_SYSDB_DIR = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/dialogChannel/0";
	private static final String DIALOG_CHANNEL_RUNTIME_NODE = "dialogChRuntime";
	private static final String DIALOG_CHANNEL_RUNTIME_ATTR = "inuseChannels";
	
	private static final String OUTCALL_APP_SYSDB_DIR = "/sw/apps/wf/ccnapps/applications/craAesop/applications/msgnotification";
	private static final String OUTCALL_APP_RUNTIME_NODE = "appRuntime";
	private static final String OUTCALL_APP_RUNTIME_ATTR = "activeSessions";

	
	private VMResourceVoicePort voicePortProvider = null;
	private VMResourceOutCall outcallSessionProvider = null;
	/**
	 * Jobs the script accepted, keyed by ownerId + ":" + deviceId with no target, so a second
	 * accepted job for the same owner and device replaces the first.
	 */
	private Hashtable phoneJobTable = new Hashtable( 4 );
	

	
	
	public PhoneNotificationSenderThread ( ) {
		super();
	}
	
	
	/**
	 * Any failure during startup ends the thread for good, but failures inside the main loop only
	 * abandon the current pass.
	 */
	public void run ( ) {
		
		setPriority( Thread.MIN_PRIORITY );
		int connectTimeout = 48;
		boolean allowLogin = false;
		sysdbAccess sdbAccess = null;
		VMDatabase vmDB = null;
		
		if ( atraceLog.if_trace (tRef, 3) ) {
			atraceLog.log_str ( tRef, getString() + "Waiting for system online", 0 );
		}
		

		// Ensure that system is Online before doing anything, polling every minute
		try {
			// Sleeps before each check, so even a system that is already online delays the sender
			// by one minute.
			while ( true ) {
				Thread.sleep(60 * 1000);
				sdbAccess = new sysdbAccess ("/sw/info/ps");
				if ( sdbAccess.get ("ccn", "phase", attrType.INT32).int32() == 100 )
					break;
				sdbAccess.relse();
				sdbAccess = null;
			}
		}
		catch (InterruptedException e) {
			// Interrupted while waiting: proceed without waiting any longer
		}
		catch (Exception ex) {

			Debug.reportErr("msgnotif", "processphone", 1, 
					"PhoneSender: Error determining system online status: " +
					"Stopping phone sender thread");
			Debug.reportErr("msgnotif", "processphone", 1, ex);
			if ( atraceLog.if_trace(tRef, 3) )
				atraceLog.log_str ( tRef, getString() + 
						"Error determining system online status: " + ex, 0 );

			return;
		}
		finally {
			try {
				// Releases the handle from the final, successful check; handles from failed checks
				// were released inside the loop and set to null.
				if ( sdbAccess != null )
					sdbAccess.relse();
			}
			catch (sysdbException e) {
				Debug.reportErr("msgnotif", "processphone", 1, 
						"PhoneSender: Error releasing sysdb access");
				Debug.reportErr("msgnotif", "processphone", 1, e );
				if ( atraceLog.if_trace(tRef, 3) )
					atraceLog.log_str ( tRef, getString() + 
							"Error releasing sysdb access: " + e, 0 );
			}
		}
		
		if ( atraceLog.if_trace (tRef, 3) ) {
			atraceLog.log_str ( tRef, getString() + "Got system online: " +
					"proceeding", 0 );
		}
		
		
		// Initialize the voice port and outcall session providers
		try {
			// The casts tie each resource number to its provider type, so a mismatch raises
			// ClassCastException here and stops the thread.
			voicePortProvider = (VMResourceVoicePort) 
					VMResourceManager.getResource( 2 );
			outcallSessionProvider = (VMResourceOutCall)
					VMResourceManager.getResource( 1 );
		}
		catch (Exception e) {
			Debug.reportErr("msgnotif", "processphone", 1, 
					"PhoneSender: Error initializing runtime providers: " +
					"Stopping phone sender thread");
			Debug.reportErr("msgnotif", "processphone", 1, e);
			if ( atraceLog.if_trace(tRef, 3) )
				atraceLog.log_str ( tRef, getString() + 
						"Error initializing runtime providers: " + e, 0 );

			return;
		}
		
		if ( atraceLog.if_trace (tRef, 3) ) {
			atraceLog.log_str ( tRef, getString() + "Initialized runtime " +
					"providers: " +
					"proceeding", 0 );
		}
		

		while ( true ) {
			
			// Reset at the start of each pass so the finally block never frees an object left over
			// from the previous pass.
			vmDB = null;
			Statement statement = null, statement2 = null;
			
			// While the voicemail database reports shutdown, the loop checks it again once a
			// minute and does nothing else.
			while ( VMDatabase.isShutdown() ) {
				try {
					Thread.sleep ( 60*1000 );
				}
				catch ( InterruptedException e ) {
				}
			}
			
			synchronized ( this ) {
				
				// Find after how much time the next phone is
				// due to be delivered
				long waitTime = calculateWaitTime();
				if ( atraceLog.if_trace(tRef, 3) )
					atraceLog.log_str( tRef, getString() + "Wait time=" + waitTime, 0 );
				
				// Sleep until the next job is due or until notified
				try {
					// Examples: a job due 30000 ms from now gives wait(30000). A job already 5000
					// ms late gives -5000, so there is no wait. An empty table gives 0, and
					// wait(0) blocks until a notify.
					if ( waitTime >= 0 )
						wait ( waitTime );
				}
				catch (InterruptedException e) {
				}
			}
			
			// Read notification parameters from SysDB
			try {
				// Read again on every pass so configuration changes apply to the next batch; if
				// reading fails, both values go back to their defaults.
				allowLogin = MsgNotificationConfig.getMsgNotifAllowLogin();
				connectTimeout = MsgNotificationConfig.getMsgNotifConnectTimeout();
			}
			catch (Exception ex) {
				allowLogin = false;
				connectTimeout = 48;
				Debug.reportErr("msgnotif", "processphone", 1, 
					"PhoneSender: Error reading msg notif params from sysdb, Using default values");
				Debug.reportErr("msgnotif", "processphone", 1, ex );
				if ( atraceLog.if_trace(tRef, 3) )
					atraceLog.log_str ( tRef, getString() + 
							"Error reading msg notif params from sysdb: " + ex, 0 );
			}
	
			try {
				
				vmDB = VMDatabase.getObject();
				Connection dbConnection = vmDB.getDBConnection();
				// A separate statement handles the deletes because running another query on the
				// same Statement would close the result set being iterated.
				statement = dbConnection.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE );
				statement2 = dbConnection.createStatement();
				ResultSet resultSet = null;
				
				// Get the first 'X' number of phone notifications from the db
				Calendar currentTime = Calendar.getInstance();
				long currTimeStamp = currentTime.getTimeInMillis();
				// Selects only jobs whose send time has passed, earliest first, capped at
				// MAX_PHONE_JOBS_TO_READ, and joined to device_table and vm_device so jobs without
				// a matching device row are never returned.
				String getNextJobQuery = "SELECT outcall_phone_job.owner_id, " +
				"outcall_phone_job.nextSendTime, outcall_phone_job.device_id, " +
				"outcall_phone_job.retryCount, outcall_phone_job.target_id, outcall_phone_job.notif_type, device_table.contact, " +
				"device_table.extra_text, device_table.device_type FROM outcall_phone_job, device_table, vm_device WHERE outcall_phone_job.nextSendTime <= " +
				currTimeStamp + " AND " + "outcall_phone_job.device_id = " + 
				"device_table.device_id AND outcall_phone_job.device_id = vm_device.device_id " + 
				"ORDER BY outcall_phone_job.nextSendTime ASC " +
				"LIMIT " + PhoneNotificationSenderThread.MAX_PHONE_JOBS_TO_READ + ";";
				
				
				resultSet = vmDB.query ( statement, getNextJobQuery );
				PhoneNotificationJob currPhJob = null;
				
				// continue still runs the finally block, which closes both statements and frees
				// the database object.
				if(resultSet == null) {
					continue;
				}
				
				while ( resultSet.next() ) {

					int deviceId = resultSet.getInt("device_id");
					int devicetype = resultSet.getInt("device_type");
					int retryCount = resultSet.getInt("retryCount");
					String ownerId = resultSet.getString("owner_id");
					String contact = resultSet.getString("contact");
					String targetId = resultSet.getString("target_id");
					int notificationType = resultSet.getInt("notif_type");
					String devicetypeString = null;
					String extradigits = resultSet.getString("extra_text");
					
					if ( extradigits == null )
						extradigits = "";
					
					// A target stored as the literal text "null" is treated as having no target.
					if ( targetId.equals("null") )
						targetId = "";
					
					// Types below 8 are sent as "phone" and all others as "pager"; for example, 7
					// gives "phone" and 8 gives "pager".
					if ( devicetype < 8 )
						devicetypeString = "phone";
					else
						devicetypeString = "pager";
				
					currPhJob = new PhoneNotificationJob ( 
										ownerId, 
										contact, 
										extradigits,
										resultSet.getLong( "nextSendTime" ),
										devicetype,
										deviceId,
										retryCount,
										allowLogin,
										targetId,
										notificationType
					);
					
					if ( atraceLog.if_trace(tRef, 3) )
						atraceLog.log_str( tRef, getString() + "Got a job: " + 
						"Device ID=" + deviceId + 
						", Owner=" + ownerId + 
						", Target=" + targetId +
						", RetryCount=" + retryCount, 0 );
					
				
					// Drop jobs whose mailbox is disabled or that have no contact
					String stmt = "DELETE FROM outcall_phone_job WHERE owner_id = '" +  
							escapeQuotes( ownerId ) + "' AND target_id = '" + escapeQuotes( targetId ) + "' AND " + 
							"device_id = " + deviceId + ";";
					// Jobs that fail the checks are deleted and committed at once, so they are
					// never retried.
					if ( ! checkSendPreConditions ( currPhJob )  ) {
						vmDB.execute( statement2, stmt );
						vmDB.commit();
						continue;
					}
					
					// The voice port is obtained before the outcall session, and the job row is
					// only deleted once both calls return.
					voicePortProvider.waitForResource();
					if ( atraceLog.if_trace(tRef, 3) )
						atraceLog.log_str( tRef, getString() + "Got voice port: " + 
						"Device ID=" + deviceId + 
						", Owner=" + ownerId + 
						", Target=" + targetId, 0);

					
					outcallSessionProvider.waitForResource();
					
					
					// Now delete the notification job from the db
					if ( atraceLog.if_trace(tRef, 3) )
						atraceLog.log_str( tRef, getString() + "Deleting phone job: " + 
						"Device ID=" + deviceId + 
						", Owner=" + ownerId + 
						", Target=" + targetId, 0 );

					// The row is deleted and committed before the script is triggered, so a later
					// HTTP failure or rejected response does not bring the job back.
					vmDB.execute( statement2, stmt );
					vmDB.commit();
					

					// Contact, owner and target are URL-encoded, but extradigits only has '#'
					// escaped.
					String scriptTriggerURL = SCRIPT_TRIGGER_URL + 
							"?destination=" + URLEncoder.encode( contact, "UTF-8" ) +
							"&ownerid=" + URLEncoder.encode( ownerId, "UTF-8" ) + 
							"&deviceid=" + deviceId +
							"&device=" + devicetype +
							"&allowlogin=" + allowLogin + 
							"&connecttimeout=" + connectTimeout +
							"&extradigits=" + escapePound ( extradigits ) +
							"&devicetype=" + devicetypeString +
							"&targetid=" + URLEncoder.encode( targetId, "UTF-8" ) +
							"&notificationType=" + notificationType ;
					
					URL triggerURL = new URL ( scriptTriggerURL );
			
					HttpURLConnection triggerURLConn = (HttpURLConnection) triggerURL.openConnection();
					// Opening the input stream sends the GET request, and the script's reply body
					// is what decides success.
					InputStream scriptResponse = triggerURLConn.getInputStream();
			
					if (scriptResponse == null) {
						if ( atraceLog.if_trace(tRef, 3) ) {
							atraceLog.log_str ( tRef, getString() + 
									"No InputStream: " +
									"Device ID=" + deviceId, 0 );
						}
						
						continue;
					}
			
					// A single read fills at most 100 bytes; any bytes it does not fill stay zero
					// and become part of the string built below.
					byte[] buffer = new byte[100];
					try {
						scriptResponse.read( buffer );
					}
					finally {
						scriptResponse.close();
						triggerURLConn.disconnect();
					}
			
					String ret = new String ( buffer);
					// The reply counts as success when it starts with "successful", ignoring case;
					// any other reply is only logged.
					if ( ret.toLowerCase().startsWith( "successful" ) == true ) {
						if ( atraceLog.if_trace(tRef, 3) ) {
							atraceLog.log_str ( tRef, getString() + 
									"Script triggered successfully: " +
									"Device ID=" + deviceId, 0 );
						}
					
						// Entries are added only after an accepted reply, keyed the same way that
						// removeFromJobTable looks them up.
						phoneJobTable.put( ownerId + ":" + deviceId, currPhJob );
						
						if ( atraceLog.if_trace(tRef, 3) ) {
							atraceLog.log_str ( tRef, getString() + 
									"Added job to hashtable: " +
									"Owner ID=" + ownerId + 
									", Device ID= " + deviceId, 0 );
						}
					

					}
					else {
						Debug.reportErr("msgnotif", "processphone", 1, 
							"PhoneSender: Trigger script response: " +
							"Owner ID=" + ownerId +
							", Device ID=" + deviceId +
							", ret=" + ret);
						if ( atraceLog.if_trace(tRef, 3) ) {
							atraceLog.log_str ( tRef, getString() + 
									"Trigger script response: " +
									"Owner ID=" + ownerId +
									", Device ID=" + deviceId +
									", ret=" + ret, 0);
						}
					}
					
				}
				
			}
			catch (Exception e) {
				// Log exception and then rollback
				e.printStackTrace();
				// The rollback only undoes uncommitted work; deletes already committed for earlier
				// jobs in this batch stay in effect, and the outer loop carries on.
				Debug.reportErr("msgnotif", "processphone", 1, 
						"PhoneSender: Got exception processing phone job");
				Debug.reportErr("msgnotif", "processphone", 1, e);
				if ( atraceLog.if_trace(tRef, 3) )
					atraceLog.log_str ( tRef, getString() + 
							"Got exception in while loop: " + e, 0 );
		
				if(vmDB != null){
					vmDB.rollback();
				}
			} finally {
				// closing a statement also closes its result set
				try { if ( statement != null ) statement.close(); } catch (Exception ignore) {}
				try { if ( statement2 != null ) statement2.close(); } catch (Exception ignore) {}
				if(vmDB != null){
					VMDatabase.freeObject( vmDB );
				}
			}
		}
		
	}
	
	
	/**
	 * Returns the milliseconds until the earliest queued job is due, using the same joins as the
	 * batch query. The result is 0 when the table is empty or the minimum is NULL (getLong returns
	 * 0), and 60000 when the lookup fails.
	 */
	private long calculateWaitTime ( ) {
		
		long min_sendTime = 0;
		long currTimeStamp;
		VMDatabase vmDB = null;

		Calendar cal = Calendar.getInstance();
		currTimeStamp = cal.getTimeInMillis();
		
		try {
			vmDB = VMDatabase.getObject();
			ResultSet resultSet = null;
			String calWaitTimeQuery = "select min(outcall_phone_job.nextSendTime) from outcall_phone_job, device_table, vm_device " +
				"where outcall_phone_job.device_id = device_table.device_id and outcall_phone_job.device_id = vm_device.device_id;";
			
			resultSet = vmDB.query( calWaitTimeQuery );
			if(resultSet != null && resultSet.first()) {
				min_sendTime = resultSet.getLong(1);
				// A stored time that is not positive is returned as 0 rather than having the
				// current time subtracted from it.
				if(min_sendTime > 0) {
					min_sendTime -= currTimeStamp;
				}
			}
				
		}
		catch (Exception e) {
			Debug.reportErr("msgnotif", "processphone", 1, "PhoneSender: Got exception calculating wait time");
			Debug.reportErr("msgnotif", "processphone", 1, e);
			if ( atraceLog.if_trace(tRef, 3) )
				atraceLog.log_str ( tRef, getString() + 
						"Got exception calculating wait time: " + e, 0 );
			// retry after a minute rather than waiting for a notify
			min_sendTime = 60 * 1000;
		}
		finally {
			if(vmDB != null){
				VMDatabase.freeObject( vmDB );
			}
		}
		
		return min_sendTime;

	}
	
	
	/**
	 * Returns false when the owner's messages are disabled, when the contact is null or empty, or
	 * when either check throws; in every false case run deletes the job.
	 */
	private boolean checkSendPreConditions	 ( PhoneNotificationJob pj ) {

		try {

			if ( Mailbox.areMessagesEnabledForOwner ( pj.getOwnerId() ) == false ) {

				if ( atraceLog.if_trace(tRef, 3) ) {
					atraceLog.log_str ( tRef, getString() + 
							"checkSendPreConditions failure" +
							", Mailbox disabled" +
							", Owner=" + pj.getOwnerId() +
							", Target=" + pj.getTargetId() + 
							", Device ID=" + pj.getDeviceId(), 0 );
				}

				return false;
			}
			
			if ( pj.getContact() == null || pj.getContact().equals("") ) {
			
				if ( atraceLog.if_trace(tRef, 3) ) {
					atraceLog.log_str ( tRef, getString() + 
							"checkSendPreConditions failure" +
							", Contact not provided" +
							": Owner=" + pj.getOwnerId() +
							", Device ID=" + pj.getDeviceId() + 
							", Target=" + pj.getTargetId(), 0 );
				}
					
				return false;

			}
		}
		catch (Exception e) {
			
			Debug.reportErr("msgnotif", "processphone", 1, "PhoneSender: checkSendPreConditions " +
					"error, Owner=" + pj.getOwnerId() +
					", Target=" + pj.getTargetId() + 
					", Device ID=" + pj.getDeviceId());
			Debug.reportErr("msgnotif", "processphone", 1, e );
			
			if ( atraceLog.if_trace(tRef, 3) ) {
				atraceLog.log_str ( tRef, getString() + 
						"checkSendPreConditions error, " +
						"Owner=" + pj.getOwnerId() +
						", Target=" + pj.getTargetId() +
						", Device ID=" + pj.getDeviceId() +
						":" + e, 0 );
			}
			
			return false;
			
		}
		
		return true;

	}
	
	
	/**
	 * Removes and returns the job stored under the "owner:deviceId" key that run used; returns
	 * null if there is no such entry.
	 */
	public PhoneNotificationJob removeFromJobTable ( String owner, int deviceId ) {
		
		if ( atraceLog.if_trace(tRef, 3) ) {
			atraceLog.log_str ( tRef, getString() + 
					"Removed job from hashtable: " +
					"Owner ID: " + owner +
					", Device ID: " + deviceId, 0 );
		}
		
		return (PhoneNotificationJob) phoneJobTable.remove( owner + ":" + deviceId);
	}
	
	private static String getString() {
		return ( "PhoneSender: " );
	}
	
	/**
	 * A raw '#' would begin the URL fragment and cut off the parameters after it; for example,
	 * "12#" becomes "12%23".
	 */
	private String escapePound ( String str ) {
		return str.replaceAll ( "#", "%23" );
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeQuotes ( String str ) {
		// For example, a'b becomes a''b, and a null input stays null.
		return ( str == null ) ? null : str.replace ( "'", "''" );
	}
}
