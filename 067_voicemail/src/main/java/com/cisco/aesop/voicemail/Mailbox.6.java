package com.cisco.aesop.voicemail;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/*
 * Mailbox functions and data fields, e.g. adding a message,
 * deleting greetings and changing mailbox settings.
 */
public class Mailbox
	implements Serializable {

	public static int DEFAULT_MESSAGE_SIZE = 240;
	private static Object mbxLock = new Object();
	protected static Hashtable loggedInMbxs = new Hashtable();
	private String mailboxId = null;
	private VMUser user = null;
	private int totalMsgTime = 0;
	private MessageCounts counts;
	private int messageSize = DEFAULT_MESSAGE_SIZE;
	private int mailboxSize = DEFAULT_MAILBOX_SIZE;
	private String mailboxOwner = null;
	private long taskId = 0;
	private Mailbox cachedMbx = null;
	private LinkedList allMsgList = new LinkedList();
	private boolean beingGCed = false;
	private boolean faxEnabled = true;
	public static int ANNOUNCEMENT_FLAG = 1;
	private int mailboxFlag = 0;
	private int pinlessLoginState = 0;

	private static Object totalsObject = new Object();
	private static int totalMailboxSize = 0;
	protected static long totalGreetingTime = 0L;
	protected static int totalGreetingCount = 0;
	private static boolean mbxGC = false;
	private static LdapAgent ldap = null;

	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
	private static int T_RECEIVE = 4;
	private static int T_MBXMGT = 256;
	private static int M_RECEIVE = 13;
	private static int tRef1 = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MWI);
	private static int T_REFRESH = 1;
	private static int M_SETMWI = 2;

	/**
	 * Delete a greeting.
	 *
	 * @param database An opened database connection
	 * @param greetingType The type of greeting to delete
	 * @exception VMException Thrown if an error occurs during the operation
	 */
	private void deleteGreeting(VMDatabase database, int greetingType) throws VMException {
		try {
			ResultSet greetings = database.query("select greetingid, messagelength,greetingoid from vm_greeting where " +
				"mailboxid='" + mailboxId + "' and " + "greetingtype=" + greetingType + ";");
			if (greetings.next()) {
				int greetingOid = greetings.getInt("greetingoid");
				int length = greetings.getInt("messagelength");
				if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
					database.dumpResults(greetings);

				if (greetingOid != 0) {
					try {
						database.deleteLargeObject(greetingOid);
					} catch (Exception deleteError) {
						throw new VMException();
					}
					database.execute(
						"delete from vm_greeting where " +
						"mailboxid='" + mailboxId + "' and " +
						"greetingtype=" + greetingType + ";");
					updateMsgTime(database, -length);
					// adjust global greeting time counter
					synchronized (totalsObject) {
						totalGreetingTime -= (long)length;
						totalGreetingCount -= 1;
					}

				}
			}
		} catch (Exception error) {
			database.rollback();
			throw new VMException("Error deleting Greeting", error);
		}
	}

	/**
	 * Password changes are not handled by the mailbox; always succeeds.
	 *
	 * @param currentPassword The current password for the mailbox
	 * @param newPassword Replacement password
	 * @return always true
	 */
	public boolean changePassword(String currentPassword, String newPassword) throws VMException {
		return true;
	}

	/**
	 * Get the quota for a mailbox
	 * @return The quota for a mailbox
	 */
	public int getMailboxSize() {
		if (this != cachedMbx && cachedMbx != null)
			return cachedMbx.getMailboxSize();
		else
			return mailboxSize;
	}

	/**
	 * Updates the quota for a mailbox.
	 *
	 * @param mailboxSize The new quota for this mailbox
	 * @exception VMException Thrown if the new mailbox size is too large
	 * given the system quota or if an error occurs
	 */
	public void setMailboxSize(int mailboxSize) throws VMException {
		VMDatabase database;
		int diff;

		synchronized (mbxLock) {
			diff = mailboxSize - this.mailboxSize;
			if (totalMailboxSize + diff > MailboxManager.MAX_MESSAGE_SPACE * 60)
				throw new VMException("Not enough message space");

			database = VMDatabase.getObject(taskId);
			try {
				database.execute(
					"update vm_mailbox set mailboxsize=" +
						new Integer(mailboxSize).toString() +
						" where mailboxId='" + mailboxId + "';");
				database.commit();
				this.mailboxSize = mailboxSize;
				totalMailboxSize += diff;
			} catch (VMException error) {
				database.rollback();
				throw new VMException("Error setting Max Mailbox Size", error);
			} finally {
				VMDatabase.freeObject(database);
			}
		}
		return;
	}

	/**
	 * Determine the number of seconds that can still be recorded, limited by the
	 * free space of this mailbox and of the system. Values below 10 are returned as 0.
	 */
	public int getMaxSystemRecordingSeconds() {

		int freeSpace = 0;

		try {
			freeSpace = getFreeSpace();
		} catch (Exception error) {
			// this shouldn't happen. we can backstop here if we'd like.
			freeSpace = 10;
		}

		/* rather than looking 
		 * at the current state of the mailbox and try to adjust for situations
		 * we're not sure of, I just want to throw the system 'hint' in here
		 * to guide. This isn't real state here, it's a filtering
		 * thing to alleviate the situations where our guesses are off.
		 */
		int sysRecordingSecs = getSystemFreeSpaceSecs();
		if (sysRecordingSecs < freeSpace) {
			freeSpace = sysRecordingSecs;
		}

		// anything less than 10 is useless.
		if (freeSpace < 10) {
			freeSpace = 0;
		}

		return (freeSpace);
	}

	/**
	 * return the maximum message size a caller may record into this mailbox,
	 * in seconds, limited by the available recording space.
	 *
	 */
	public int getMaxCallerMessageSize() {

		int maxAllowed = this.getMaxSystemRecordingSeconds();
		int maxSpaceLeft = this.getMaxMessageSize();
		int rval = maxAllowed < maxSpaceLeft ? maxAllowed : maxSpaceLeft;

		// anything less than 10 is useless.
		if (rval < 10) {
			rval = 0;
		}

		return (rval);
	}

	/**
	 * return the maximum greeting size allowed in a given system.
	 * The length of an existing greeting of the given type is credited
	 * back to the free space.
	 * The return value is the number of seconds of greeting that
	 * could be recorded successfully.
	 *
	 */
	public int getMaxGreetingLength(int type) {

		int maxSpaceLeft = 0;
		int allowedMinutes = MailboxManager.MAX_RECORDING_LENGTH;
		Greeting g;
		int length = 0;

		try {
			maxSpaceLeft = getFreeSpace();
		} catch (Exception error) {
			// this shouldn't happen. we can backstop here if we'd like.
			maxSpaceLeft = 10;
		}

		// credit the space used by the greeting that would be replaced
		try {
			g = getGreeting(type);
			if (g != null) {
				length = g.getLength();
				maxSpaceLeft += length;
			}
		} catch (VMException error) {
			// error is thrown if the greeting isn't present.
		}

		/* rather than looking 
		 * at the current state of the mailbox and try to adjust for situations
		 * we're not sure of, I just want to throw the system 'hint' in here
		 * to guide. This isn't real state here, it's a filtering
		 * thing for the greetings.
		 */
		int sysRecordingSecs = getSystemFreeSpaceSecs();
		if (sysRecordingSecs < maxSpaceLeft) {
			maxSpaceLeft = sysRecordingSecs;
		}

		// lesser of the two values is the lesser allowed value
		int rval = maxSpaceLeft < allowedMinutes ? maxSpaceLeft : allowedMinutes;

		// anything less than 10 is useless. this is done after
		// consideration of a possible existing greeting
		if (rval < 10) {
			rval = 0;
		}

		return (rval);
	}

	/**
	 * Get the maximum message size for a mailbox
	 * @return The maximum message size for a mailbox
	 */
	public int getMaxMessageSize() {
		if (messageSize == 0 && mailboxFlag != 1)
			return DEFAULT_MESSAGE_SIZE;
		else
			return messageSize;
	}

	/**
	 * Set the maximum message size a subscriber can receive or send.
	 * @param size The new maximum message size
	 * @exception VMException Thrown if an error occurs
	 */
	public void setMaxMessageSize(int size) throws VMException {
		VMDatabase database = VMDatabase.getObject(taskId);
		try {
			database.execute(
				"update vm_mailbox set messagesize=" +
					new Integer(size).toString() +
					" where mailboxId='" + mailboxId + "';");
			database.commit();
			this.messageSize = size;
		} catch (VMException error) {
			database.rollback();
			throw new VMException("Error setting Max Message Size", error);
		} finally {
			VMDatabase.freeObject(database);
		}
		return;
	}

	/**
	 * get the amount of space left in a mailbox.
	 */
	public int getFreeSpace() {
		if (this != cachedMbx && cachedMbx != null)
			return cachedMbx.getFreeSpace();
		else
			return (this.mailboxSize - ((int)(totalMsgTime / 1000) + 1));
	}

	/**
	 * Inserts a message into a mailbox and queues message notification
	 * and cascading when they apply.
	 * @param m The message to insert into a mailbox
	 * @return 0 on success, otherwise a status code explaining why the
	 * message was not inserted
	 * @exception VMException Thrown if an error occurs
	 */
	protected int insertMsg(Message m)
		throws VMException {
		if (!isEnabled()) {
			return 101;
		}

		boolean notifyMsg = true;
		boolean cascadeMsg = true;

		switch (m.getType()) {
			case 4:
			case 6:
			case 50:
				notifyMsg = false;
				break;

			default:
				if ((m.getLength()) > this.getFreeSpace()) {
					if (m.getStatus() == 7)
						return (111);
					return (100);
				}
				if (getCurrentGreetingType() == 14) {
					return 113;
				}
	
				break;
		}

		// check for msg notification
		try {
			int state = m.getStatus();
			if (state == 6 ||
					state == 7 ||
			m.getType() == 9 && !MsgNotificationConfig.getLiveRecordNotifEnabled() ||
			!MsgNotificationConfig.getMsgNotifEnabled()) {
					notifyMsg = false;
			}

		} catch (MsgNotificationConfigException e) {
			throw ( new VMException(e));
		}

		// check for cascading
		if (m.isPrivate() || !MailboxManager.isCascadingEnabled()) {
			cascadeMsg = false;
		}

		VMDatabase database = VMDatabase.getObject(taskId);
		MessageNotification msgNotif = MessageNotification.getInstance();

		try {
			insertMsg(database, m);

			if (notifyMsg)
				msgNotif.insertIntoMsgNotifQueue(database, m, mailboxOwner);
			if (notifyMsg && cascadeMsg)
				msgNotif.insertIntoCascadingQueue(database, m, mailboxOwner);
		} catch (VMException error) {
			throw error;
		} finally {
			if (database != null)
				VMDatabase.freeObject(database);
		}
		return 0;
	}

	/**
	 * Inserts a message into a mailbox using the given database connection.
	 * @param m The message to insert into a mailbox
	 * @exception VMException Thrown if message receipt is disabled on the
	 * mailbox or if the insertion fails
	 */
	private void insertMsg(VMDatabase database, Message m)
		throws VMException {
		if (!areMessagesEnabled()) {
			throw (new VMException("Message receipt disabled on mailbox " + mailboxId));
		}

		if (atraceLog.if_trace(tRef, T_RECEIVE))
			atraceLog.clog_str(tRef,
				mailboxId + "," + m.getMsgId(),
				M_RECEIVE, taskId);

		try {
			if (m.getReceiveLongTime() == 0) {
				m.setReceiveTime(new Date(System.currentTimeMillis()));
			}

			// check if the message exists
			ResultSet msgs = database.query("select count(*) from vm_usermsg where messageid='" + m.getMsgId()
				+ "' and mailboxid='" + mailboxId + "';");
			if (msgs != null && msgs.next()) {
				if (msgs.getInt("count") == 1) {
					if (m.getType() == 4 || m.getType() == 6) {
						database.execute("update vm_message set receivetime=" + m.getReceiveLongTime()
							+ " where messageid='" + m.getMsgId() + "';");
						database.commit();
						return;
					} else {
						if (m.getFutureMsg()) {
							database.execute("update vm_usermsg set state=" + m.getStatus() + ", storetime="
								+ m.getReceiveLongTime()
								+ " where messageid='" + m.getMsgId() + "'" + " and mailboxid='" + mailboxId + "';");
							database.commit();
							postInsertMsg(database, m);
							return;
						}

						if (m.getStatus() == 7) {
							m.insert(database);
							return;
						}

						if (atraceLog.if_trace(tRef, T_RECEIVE))
							atraceLog.clog_str(tRef,
								mailboxId + ": " + m.getMsgId() + " already in mailbox",
								M_RECEIVE, taskId);
						return;
					}
				}
			}

			// Nope, new message, insert it
			m.insert(database);
			database.execute(
				"insert into vm_usermsg values('" +
					mailboxId +
					"','" +
					m.getMsgId() +
					"'," +
					m.getStatus() +
					"," +
					m.getReceiveLongTime() +
					", true," +
					" false," +
					" false " + ");");

			// schedule the job for a message delivered later
			if (m.getStatus() == 6) {

				database.execute(
					"insert into vm_future_msg_job values('" +
					m.getMsgId() + "', '" +
					m.getRecipientList() + "', " +
						m.getStartTime() +
					", 0 ) ;");

				counts.adjust(11, 1);
			}

			if (m.getType() != 50) 
				updateMsgTime(database, m.getLengthMillisec());
			database.commit();
		} catch (Exception error) {
			error.printStackTrace();
			database.rollback();
			throw new VMException("Error inserting message into " + mailboxId, error);
		}
		
		postInsertMsg(database, m);
	}
	
	/**
	 * Do 'post-processing' of newly inserted message: counts, message waiting
	 * indicator, UID and notification.
	 * @param m The message inserted into a mailbox.
	 */
	protected void postInsertMsg(VMDatabase database, Message m) throws VMException {
		
		try {

			if (m.getType() != 50 && m.getStatus() != 6
					&& m.getStatus() != 7) {

				// Update the message counts in this mailbox
				counts.adjust(
					MessageKind.get(m),
					1,
					m.isUrgent(),
					true,
					1);

				Mailbox activeMbx = (Mailbox)loggedInMbxs.get(mailboxId);
				// Turn on the MWI, through the logged-in mailbox if there is one
				if (activeMbx != null)
					activeMbx.setMessageWaiting(m, -1);
				else
					setMessageWaiting(m, -1);

				// Update the database
				database.execute("update vm_message set mwion=true where messageid='" + m.getMsgId() + "';");
				database.commit();
			}
			cachedMbx.addMsgToList(m.getMsgId());

			// For newly created message, update its UID
			int uid = -1;
			ResultSet uidResult = database.query("select uid from vm_message where messageid='" + m.getMsgId() + "';");
			if (uidResult != null) {
				if (uidResult.next()) {
					uid = (uidResult.getInt("uid"));
					m.setMsgUID(uid);
					if (atraceLog.if_trace(tRef, T_RECEIVE))
						atraceLog.clog_str(tRef, "UID of newly created message " + uid, M_RECEIVE, taskId);
				}
			}

			if (m.getStatus() != 6 && m.getStatus() != 7) {
				MsgInfo mInfo = new MsgInfo(uid);
				mInfo.setRecent(true);
				mInfo.setStatus(1);
				cachedMbx.setNotification(mInfo);
				
				//increment global counters
				incrementMessagesLeft();
			}
			
		} catch (Exception error) {
			error.printStackTrace();
			Debug.reportErr("voicemail", "mailbox",
				4,
				"insertMsg: Error updating message count info: " + error);
		}	
	}
	
	protected void addMsgToList(String msgId) {
		if (beingGCed) {
			synchronized (allMsgList) {
				allMsgList.addLast(msgId);
			}
		}
	}

	protected void deleteMsgFromList(String msgId) {
		if (beingGCed) {
			synchronized (allMsgList) {
				allMsgList.remove(msgId);
			}
		}
	}

	protected String getMsgFromList() {
		if (mbxGC == false) {
			return null;
		} else {
			synchronized (allMsgList) {
				if (allMsgList.size() != 0)
					return ((String)allMsgList.removeFirst());
				else
					return null;
			}
		}
	}

	/**
	 * Set or turn off a mailbox's messaging waiting indicator.
	 * @param msg Message object. Default is null
	 * @param msgState The current message state we are browsing, or -1 if none
	 */
	protected synchronized void setMessageWaiting(Message msg, int msgState) {
		if (msg != null && msg.getType() == 50 && !MailboxManager.isBroadcastMWIEnabled()) {
			if (atraceLog.if_trace(tRef1, T_REFRESH))
				atraceLog.clog_str(tRef1,
					"setMessageWaiting: broadcast mwi disabled - ignoring",
					M_SETMWI, taskId);

			return;
		}

		String macAddr = ldap.getPhoneNumber(mailboxOwner);
		boolean mwiOn = counts.hasNewMessage();

		if (atraceLog.if_trace(tRef1, T_REFRESH)) {
			atraceLog.clog_str(tRef1, macAddr + "," + mwiOn,
				M_SETMWI, taskId);
		}
		Debug.log(this, 3, "setMessageWaiting: " + macAddr + "," + mwiOn);

		// no phone to signal
		if (macAddr == null
			|| macAddr.length() == 0
			|| macAddr.equalsIgnoreCase("unknown")) {
			return;
		}

		MWIJob mwiJob =
			new MWIJob(macAddr, mwiOn, counts.getVoiceCountsAsString(), counts.getFaxCountsAsString());

		if (msg != null) {
			mwiJob.setEnvelope(msg.getMWIEnvelope(user, macAddr));

			if (msgState >= 0) {
				mwiJob.getEnvelope().setState(msgState);
			}
		}

		MessageWaitingThread.addJob(mwiJob);
	}

	/**
	 * Get the message waiting status for a mailbox
	 * @return True if message waiting is on, false otherwise
	 */
	public boolean getMessageWaiting() {
		return counts.hasNewMessage();
	}

	/**
	 * Enable/disable receipt of Fax messages for this mailbox.
	 * @param enableFax boolean value. True indicates enabling incoming fax messages
	 * 			false indicates disabling incoming fax messages
	 * @exception VMException Thrown if an error occurs
	 */
	protected void enableFax(boolean enableFax) throws VMException {
		VMDatabase database = VMDatabase.getObject(taskId);
		try {
			database.execute(
				"update vm_mailbox set faxEnabled=" +
					enableFax +
					" where mailboxid='" + mailboxId + "';");
			database.commit();
			this.faxEnabled = enableFax;

			if (atraceLog.if_trace(tRef, T_MBXMGT))
				atraceLog.log_str(tRef,
					"Fax " + (faxEnabled ? " enabled" : " disabled") + " for mailbox " + mailboxId, 0);

			if (mailboxOwner != null)
				Debug.reportErr("mailbox", "management",
					faxEnabled ? 4 : 2,
					"Mailbox owned by " + mailboxOwner + " is " + (faxEnabled ? " enabled" : " disabled") + " for Fax");
			else
				Debug.reportErr("mailbox", "management",
					faxEnabled ? 4 : 2,
					"Mailbox " + mailboxId + " is " + (enableFax ? " enabled" : " disabled") + "for Fax");
		} catch (VMException error) {
			database.rollback();
			throw new VMException("Error setting faxEnabled flag", error);
		} finally {
			VMDatabase.freeObject(database);
		}
	}

	/**
	 * Get fax enable/disable for this mailbox
	 * @return boolean value indicating if fax is enabled for this mailbox
	 */
	public boolean isFaxEnabled() {
		return faxEnabled;
	}

	/**
	 * set pinless login state
	 * 
	 */
	protected void setPinlessLoginState(int state) throws VMException {
		if (this != cachedMbx) {
			cachedMbx.setPinlessLoginState(state);
			this.pinlessLoginState = state;
			return;
		}
		
		int previousState = this.pinlessLoginState;
		VMDatabase database = VMDatabase.getObject(taskId);
		try {
			database.execute(
				"update vm_mailbox set pinlessLogin=" +
					state +
					" where mailboxid='" + mailboxId + "';");
			database.commit();
			this.pinlessLoginState = state;

			if (atraceLog.if_trace(tRef, T_MBXMGT))
				atraceLog.log_str(tRef,
					"Pinless login state set to " + state + " for mailbox " + mailboxId,
					0);

			Debug.reportErr("mailbox",
							"management",
							2,
							"Pinless login for " +
							 mailboxId + 
							 " is " + 
							 ((state == 0) ? " disabled" : 
							 ((state == 1) ? "enabled only from subscriber's phone" : "enabled from any phone")));
		} catch (VMException error) {
			database.rollback();
			throw new VMException("Error setting pinless login state", error);
		} finally {
			VMDatabase.freeObject(database);
		}
		// send a prompt to the subscriber when pinless login gets disabled
		// or restricted to the subscriber's phone

		if(previousState != 0 && state == 0) {
			sendPinlessLoginDisabledMessage();
		} else if (previousState == 2 && state == 1) {
			sendPinlessLoginFromAnyToSubPhoneMessage();
		}

		return;
	}
	
	/**
	 * Get pinless login state for this mailbox
	 * @return int value indicating if pinless login is disabled/anyphone/subscriberphone
	 */
	public int getPinlessLoginState() {
		if(this != cachedMbx && cachedMbx != null) 
			return cachedMbx.getPinlessLoginState();
		else
			return pinlessLoginState;
	}

	/**
	 * Get the Mailbox Flag for a mailbox
	 * @return The flag value for a mailbox
	 */
	public int getMailboxFlag() {
		return mailboxFlag;
	}
	
	/**
	 * Check if this is an Announcement only mailbox
	 * @return true if the announcement flag is set
	 */
	public boolean isAnnouncementOnly() {
		return (getMailboxFlag() == ANNOUNCEMENT_FLAG);
	}
	
	/**
	 * Get the pinless login enable/disable for this mailbox
	 * @return boolean value indicating if pinless login is enabled for this mailbox
	 */
	public boolean isPinlessLoginEnabled() {
		int state = getPinlessLoginState();		
		return (state != 0);
	}

	/**
	 * Check if pinless login is enabled only from the subscriber's phone
	 * @return boolean value indicating if pinless login is enabled from the subscriber's phone
	 */
	public boolean isPinlessLoginFromSubPhoneEnabled() {
		int state = getPinlessLoginState();
		
		return (state == 1);
	}
	
	/**
	 * Check if pinless login is enabled from any phone
	 * @return boolean value indicating if pinless login is enabled from any phone
	 */
	public boolean isPinlessLoginFromAnyPhoneEnabled() {
		int state = getPinlessLoginState();
		
		return (state == 2);
	}

	// send out prompt when state changes from 2 to 1 -- that means
	// can only login from subscriber's phone now.
	private void sendPinlessLoginFromAnyToSubPhoneMessage() throws VMException {
		String promptLanguageId = MailboxManager.getPromptLanguageId(VMUser.getUserByDN(getMailboxOwner()).getLanguageId());
		String prompt = "AvAesopCustom/AvAesopCustom" + promptLanguageId + "254.wav";
		String fileName = MailboxManager.baseDirectory + File.separator + "prompts" +
		File.separator + promptLanguageId + File.separator + prompt;

		sendMessage(fileName);
	}

	private void sendPinlessLoginDisabledMessage() throws VMException {

		String promptLanguageId = MailboxManager.getPromptLanguageId(VMUser.getUserByDN(getMailboxOwner()).getLanguageId());
		String prompt = "AvAesopCustom/AvAesopCustom" + promptLanguageId + "253.wav";
		String fileName = MailboxManager.baseDirectory + File.separator + "prompts" +
		File.separator + promptLanguageId + File.separator + prompt;

		sendMessage(fileName);
	}

	private void sendMessage(String fileName) throws VMException
	{
		VMDatabase database = VMDatabase.getObject(taskId);
		int length = 0;
		int objectId = 0;
		try {
			FileInputStream inputfile = new FileInputStream(fileName);
			length=inputfile.available();
			objectId = database.createLargeObjectFromStream(new DataInputStream(inputfile));

		} catch (IOException error) {
			database.rollback();
			throw new VMException("Error creating large object for pinless login change", error);

		} finally {
			VMDatabase.freeObject(database);
		}

		if (length == 0 || objectId == 0) 
			return;
		
		sendMessage(objectId, length);
	}

	/**
	 * send out broadcast message to the local location, with startTime/endTime support.
	 * A start time of 0 means now.
	 */
	public static VMNotification sendLocalBroadcastMessage(
		int largeObjectId,
		int length, long startTime, long endTime, 
		String senderMailbox) throws VMException {

		Message message = new Message(largeObjectId, senderMailbox, 50, length);
		if (startTime == 0) {
			Calendar rightNow = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
			startTime = rightNow.getTime().getTime();
		}
		message.setStartTime(startTime);
		if (endTime != 0) {
			message.setEndTime(endTime);
		}

		return sendBroadcastMessage(message, null);	
	}

	/**
	 * send out broadcast message to all locations, with startTime/endTime support.
	 */
	public static VMNotification sendGlobalBroadcastMessage(
		int largeObjectId,
		int length, long startTime, long endTime, String senderMailbox)
		throws VMException, AesopEntityException {
		
		Message message = new Message(largeObjectId, senderMailbox, 50, length);
		if (startTime != 0) {
			message.setStartTime(startTime);
		}
		if (endTime != 0) {
			message.setEndTime(endTime);
		}

		// all location ids
		String[] rcpntList = AesopLocationHelper.getLocationIds();
		return (sendBroadcastMessage(message, rcpntList));
	}
	
	/**
	 * Sends a broadcast message to the given recipients.
	 * @param largeObjectId The ID of the large object used for the voice message
	 * @param length The length of this message
	 * @param startTime The first time the message to be published, 0 if not set.
	 * @param endTime The last time the message to be retrieved, 0 if not set.
	 * @param senderMailbox The mailbox sending the message.
	 * @param arrayOfReceiver The set of recipients.
	 * @exception VMException Thrown if the broadcast message cannot be sent
	 */
	public static VMNotification sendBroadcastMessage(
		int largeObjectId,
		int length, long startTime, long endTime, String senderMailbox,
		String[] arrayOfReceiver)
		throws VMException {

		Message m = new Message(largeObjectId, senderMailbox, 50, length);

		if (startTime != 0) {
			m.setStartTime(startTime);
		}
		if (endTime != 0) {
			m.setEndTime(endTime);
		}
		return sendBroadcastMessage(m, arrayOfReceiver);
	}
}
