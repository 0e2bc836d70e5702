package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.smtp.client.SmtpClient;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

import javax.mail.Flags;

public class Mailbox implements Serializable
{

	///////////////////////////////////////////////////////////////////////////
	// constants
	///////////////////////////////////////////////////////////////////////////
	public static final Integer MAILBOX_DISABLED = new Integer(1);

	private static Object	mbxLock	= new Object();

	private String	mailboxId		= null;
	private VMUser	user			= null;

	private boolean	playTutorial	= false;
	private int		totalMsgTime	= 0;
	private MessageCounts counts;

	// newMessages stays "unknown" until getNewMessages() is called
	private String	newMessages		= "unknown";
	private int		expiryTime		= DEFAULT_EXPIRY_TIME;
	private boolean	enabled			= true;
	private String	mailboxOwner	= null;
	private long	orphanedTime	= 0;
	private long sessionId = 0;
	private long taskId = 0;
	private long lastAccessedTime = 0;

	// used as a flag to allow database operations on this object
	private Mailbox	cachedMbx		= null;
	private LinkedList msgList = null;

	// trace
	static private int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
	static private int T_MBXMGT = 0x0100;
	static private int T_MTIME = 0x0200;

	/**
	 *	Background delete messages thread 
	 */
	private class DeleteMsgsThread extends Thread
	{
		private LinkedList l;

		protected DeleteMsgsThread(LinkedList l)
		{
			this.l = l;
		}

		public void run()
		{
			VMDatabase db = null;
			try
			{
				db = VMDatabase.getObject();
				while (l.size() > 0)
				{
					Message.delete(db, (String) l.removeFirst());
					db.commit();
				}
			}
			catch (VMException e)
			{
			}
			finally
			{
				if (db != null)
					VMDatabase.freeObject(db);
			}
		}
	}
		

	//----------------------------------------------------------------------------
	// setTutorial()
	// Enables / disables do tutorial flag
	//----------------------------------------------------------------------------
	public void setTutorial(boolean flag) throws VMException
	{
		if (cachedMbx == this)
		{
			VMDatabase db = VMDatabase.getObject(taskId);
			try
			{
				String query = "update vm_mailbox set tutorial=" + (flag ? "true" : "false") + " where mailboxid='" + mailboxId + "';";
				db.execute(query);
				db.commit();
				playTutorial = flag;
			}
			catch (VMException e)
			{
				// Rollback synchronized database operation. Always rollback, if update succeeds
				// commit will have no effect.
				db.rollback(); 
				throw e;
				
			}
			finally
			{
				VMDatabase.freeObject(db);
			}
		}
		else
		{
			playTutorial = flag;
			cachedMbx.setTutorial(flag);
		}
	}

	//----------------------------------------------------------------------------
	// isOrphaned()
	// Returns true if the mailbox is orphaned
	//----------------------------------------------------------------------------
	protected boolean isOrphaned()
	{
		return orphanedTime != 0;
	}

	//----------------------------------------------------------------------------
	// getOrphanedTime()
	// Returns the time the user was orphaned, zero means not orphaned
	//----------------------------------------------------------------------------
	protected long getOrphanedTime()
	{
		return orphanedTime;
	}

	//----------------------------------------------------------------------------
	// setOrphanedTime()
	// Sets the orphaned time to newOrphanedTime, using the convention
	// that orphanedTime = 0 means not orphaned.
	//----------------------------------------------------------------------------
	protected void setOrphanedTime(long newOrphanedTime) throws VMException
	{
		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			String query = "update vm_mailbox set orphanedtime=" + newOrphanedTime + " where mailboxid='" + mailboxId + "';";
			db.execute(query);
			db.commit();
			orphanedTime = newOrphanedTime;
		}
		catch (VMException e)
		{
			// Rollback synchronized database operation. Always rollback, if update succeeds commit
			// will have no effect.
			db.rollback();
			throw e;
			
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
	}

		
	//----------------------------------------------------------------------------
	// getTaskId()
	// Returns the taskId relating to this mailbox object.
	//----------------------------------------------------------------------------
	protected long getTaskId()
	{
		return taskId;
	}
	//----------------------------------------------------------------------------
	// setTaskId()
	// Sets the taskId relating to this mailbox object.
	//----------------------------------------------------------------------------
	public void setTaskId(long taskId)
	{
		this.taskId = taskId;
	}
	//----------------------------------------------------------------------------
	// getSessionId()
	// Returns the sessionId associated with this mailbox object.
	//----------------------------------------------------------------------------
	protected long getSessionId()
	{
		return sessionId;
	}
	//----------------------------------------------------------------------------
	// setSessionId()
	// Sets the sessionId associated with this mailbox.
	//----------------------------------------------------------------------------
	public void setSessionId(long sessionId)
	{
		this.sessionId = sessionId;
	}
	
	public MessageCounts getMessageCounts()
	{
			return counts;
	}


	/**
	 * Force a refresh of the broadcast message count.
	 *
	 * @return true if count has changed.
	 */
	 
	protected boolean refreshBroadcastCount()
	{
		return counts.refreshBroadcastCount(this);
	}
	
	/**
	 * Return the number of broadcast messages on the system.
	 *
	 *@return count, -1 if an error occurs.
	 */
	public static int getBroadcastCount()
	{
		int count = -1;
		VMDatabase db = null;
		try
		{
			db = VMDatabase.getObject();

			String query = "select count(messageid) from vm_message where messagetype=50 and private='false';";

			ResultSet rs = db.query(query);
			if (rs != null && rs.next())
			{
				count = rs.getInt("count");
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
		return count;
	}

	/**
	 * Return the number of pending future messages on the system.
	 *
	 *@return count, 0 if an error occurs.
	 *
	 */
	public static int getTotalFutureMsgCount()
	{
		int count = 0;
		VMDatabase db = null;
		try
		{
			db = VMDatabase.getObject();

			String query = "select count(*) from vm_usermsg where state=6;";

			ResultSet rs = db.query(query);
			if (rs != null && rs.next())
			{
				count = rs.getInt("count");
			}
		}
		catch (Exception e) 
		{
			Debug.reportErr("mailbox", "getTotalFutureMsgCount", 2, "Got exception:" + e.getMessage());
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
		return count;
	}



	/**
	 * Return the number of messages in the smtp queue.
	 *
	 * @return count, 0 if none are queued.
	 */
	public static int getNetworkCount()
	{
		int count = 0;
		LinkedList list = SmtpClient.getMsgIds();
		
		if (null != list)
			count = list.size();

		return count;
	}
	
	//----------------------------------------------------------------------------
	// getFirstNewMessage()
	// Returns first new message in the current users mailbox.
	//----------------------------------------------------------------------------
	public Message getFirstNewMessage()  throws VMException
	{
		return getFirstMessage(1, 1);
	}
	
	public Message getFirstSavedMessage()  throws VMException
	{
		return getFirstMessage(2, 100);
	}
	
	public Message getFirstExpiredMessage()  throws VMException
	{
		return getFirstMessage(4, 1);
	}
		
	public Message getFirstBroadcastMessage()  throws VMException
	{
		return getFirstMessage(1, 50);
	}

	public Message getFirstDeletedMessage()  throws VMException
	{
		return getFirstMessage(3, 100);
	}

	//----------------------------------------------------------------------------
	// getFirstMessage(int, int)
	// Internal method for retrieving the first message of the state and type given.
	// Side Effects: modifies #msgList
	//----------------------------------------------------------------------------
	protected Message getFirstMessage(int state, int msgType) throws VMException
	{
		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		Message msg = null;
		String testString = "";
		String query = "";

		// use urgent flag if getting new or deleted messages, otherwise use time
		if ((state == 1) || (state == 3))
			testString = " order by urgent desc, messagetime asc";
		else if(state == 2)
			testString = " order by messagetime asc";
		else if(state == 4)
		{
			long ves = System.currentTimeMillis() -
				(expiryTime * 24L * 60L * 60L * 1000L);
			testString = " and storetime<" + ves + " and state != " + 6 + " order by messagetime asc";
		}

		// message type 1 searches all incoming types (50 or less), 100 searches all types below 100
		String msgTypeQuery = "";
		if(msgType == 1)
			msgTypeQuery = "<=50";
		else if(msgType == 100)
			msgTypeQuery = "<100";
		else
			msgTypeQuery = "=" + msgType;

		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			if(msgType == 50)
			{
				long time = System.currentTimeMillis();
				
				query = "select uid from vm_message " +
					"where messagetype=50 and starttime<=" + time + " and private='false' " +
					"and messageid not in (" +
					"select vm_bcst_heard.messageid from vm_message, vm_bcst_heard where vm_message.messageid=vm_bcst_heard.messageid and " +
					"vm_bcst_heard.mailboxid='" + mailboxId + "')" +
					testString + ";";
			}
			else	
				query = "select mailboxid, uid, urgent, messagetime, state from vm_usermsg, vm_message where vm_usermsg.messageid=vm_message.messageid" + 
					((state != 4) ? " and state=" + state: "") + " and mailboxid='" + mailboxId + "' and messagetype" + msgTypeQuery + testString + ";";

			ResultSet rs = db.query(query);

			// store MessageInfo for each message, pull out one message
			msgList = new LinkedList();
			try
			{
				while (rs.next())
				{
					MsgInfo msgInfo = new MsgInfo(rs.getInt("uid"));
					if(msgType == 50) msgInfo.setStatus(1);
					else msgInfo.setStatus(rs.getInt("state"));
					msgInfo.resetChangeFlags();
					msgList.add(msgInfo);

					if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
						db.dumpResults(rs);
				}
			}
			catch(SQLException e)
			{
				// Check for a bad response from the DBMS.
				VMDatabase.checkForBadResponse(e);
				throw new VMException(e);
			}
		}
		catch(VMException e)
		{
			throw new VMException("Error getting first message",e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		msg = getNextMessage();
		return msg;

	}

	//----------------------------------------------------------------------------
	// getNextMessage()
	// Returns the next message in the current user's mailbox.
	// Relies on cached values set up in getFirstMessage().
	// Use after getFirstMessage() returns first message in mailbox.
	//----------------------------------------------------------------------------
	public Message getNextMessage()  throws VMException
	{
		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		Message msg = null;
		while ((msg == null) && (msgList != null) && (msgList.size() > 0))
		{
			VMDatabase db = VMDatabase.getObject(taskId);
			try
			{
				MsgInfo msgInfo = (MsgInfo) msgList.removeFirst();
				msg = Message.getMessage(db, db.getStatement(), msgInfo.getUID());	
				if (msg != null)
				{
					msg.setStatus(msgInfo.getStatus());
					msg.setTaskId(taskId);
				}
			}
			catch (Exception e)
			{
				throw new VMException(e);
			}
			finally
			{
				VMDatabase.freeObject(db);
			}
		}
		return msg;
	}

	//----------------------------------------------------------------------------
	// getMessages()
	// Retrieves an array of message from the current users mailbox of the state type desired
	//----------------------------------------------------------------------------
	private Message[] getMessages(int msgState, int msgType) throws VMException
	{
		return getMessages(msgState, msgType, "");
	}

	private Message[] getMessages(int msgState, int msgType, String orderBy) throws VMException
	{
		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		VMDatabase	db = VMDatabase.getObject(taskId);
		Message[]	msgArray = null;

		// type 100 searches all types below 100, type 1 all incoming types (50 or less)
		String msgTypeQuery = "";
		if(msgType == 100)
			msgTypeQuery = "<100";
		else if(msgType == 1)
			msgTypeQuery = "<=50";
		else
			msgTypeQuery = "=" + msgType;

		try
		{
			// get all message ids from database
			// only return 150 at a time
			String query = "";
			ResultSet rs = null;
			
			if(msgType != 50)
				query = "select mailboxid, vm_usermsg.messageid, state, messagetype, urgent, storetime from vm_usermsg, vm_message where vm_usermsg.messageid=vm_message.messageid" + 
					((msgState != 100) ? " and state=" + msgState: "") + " and mailboxid='" + mailboxId + "' and messagetype" + msgTypeQuery + orderBy + " limit 150;";
				
			else 
			{
				long time = System.currentTimeMillis();
				
				query = "select messageid from vm_message " +
					"where messagetype=50 and starttime<=" + time + " and endtime>=" + time + " and private='false' " +
					"and messageid not in (" +
					"select vm_bcst_heard.messageid from vm_message, vm_bcst_heard where vm_message.messageid=vm_bcst_heard.messageid and " +
					"vm_bcst_heard.mailboxid='" + mailboxId + "')" +
					 orderBy + ";";
			}
			rs = db.query(query);
			
			// store message ids in a Vector
			Vector msgVector = new Vector();
			try
			{
				while (rs.next())
				{
					msgVector.add(rs.getString("messageid"));
					if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
						db.dumpResults(rs);
				}

				if (msgVector.size() != 0)
				{
					// convert the vector into an array of message objects
					for (int i = 0; i < msgVector.size(); i++)
					{
						Message msg = Message.getMessage(db, db.getStatement(), (String) msgVector.elementAt(i));
						if(msg == null)
							msgVector.removeElementAt(i--);
						else
						{

							if (msgState != 100)
								msg.setStatus(msgState);

							msg.setTaskId(taskId);
							msgVector.setElementAt(msg, i);
						}
					}

					if (msgVector.size() != 0) 
					{
						msgArray = new Message[msgVector.size()];
						msgVector.copyInto(msgArray);
					}
				}
			}
			catch(SQLException e)
			{
				// Check for a bad response from the DBMS.
				VMDatabase.checkForBadResponse(e);
				throw new VMException("Message read error", e);
			}			
		}
		catch (Exception e)
		{
			throw new VMException(e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		return msgArray;
	}

	//----------------------------------------------------------------------------
	// getNewMessages()
	// Retrieves an array of new message from the current users mailbox	
	//----------------------------------------------------------------------------
	public Message[] getNewMessages()  throws VMException
	{
		Message[] msgs = null;

		synchronized(newMessages)
		{
			String preState = newMessages;
			newMessages = "unknown";
			try
			{
				msgs = getMessages(1, 1, " order by urgent desc, messagetime asc");

				if (msgs != null && msgs.length > 0)
					newMessages = "true";
			}
			catch (VMException e)
			{
				newMessages = preState;
				throw e;
			}
		}
		return msgs;
	}	

	//----------------------------------------------------------------------------
	// getNewUrgentMessages()
	// Retrieves an array of new urgent messages from the current users mailbox
	// sorted by time.
	//----------------------------------------------------------------------------
	public Message[] getNewUrgentMessages()  throws VMException
	{
		return getMessages(1, 1, " and urgent=true order by messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getNewNonUrgentMessages()
	// Retrieves an array of new non-urgent messages from the current users mailbox
	// sorted by time.
	//----------------------------------------------------------------------------
	public Message[] getNewNonUrgentMessages()  throws VMException
	{
		return getMessages(1, 1, " and urgent=false order by messagetime asc");
	}
	//----------------------------------------------------------------------------
	// getSavedMessages()
	// Retrieves an array of Saved message from the current users mailbox and sorts them
	// by urgency.
	//----------------------------------------------------------------------------
	public Message[] getSavedMessages()  throws VMException
	{		
		return getMessages(2, 1, " order by urgent desc, messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getVVEMessages()
	// Gets new vve messages of this mailbox
	//----------------------------------------------------------------------------
	public Message[] getVVEMessages()  throws VMException
	{		
		return Message.getMessagesByState(mailboxId, 1, " order by urgent desc, messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getMessagesByUIDs(int [][] uids) 
	// Loads the requested uids into a set of messages.	
	// 
	// If the state of the message is passed in those messages will be loaded into
	// that state.
	// 
	//----------------------------------------------------------------------------
	public Message[] getMessagesByUIDs(int [][] uids)  throws VMException
	{
		return Message.getMessagesByUIDs(mailboxId, 0, uids);
	}
	public Message[] getMessagesByUIDs(int [][] uids, int state)  throws VMException
	{
		return Message.getMessagesByUIDs(mailboxId, state, uids);
	}
	//----------------------------------------------------------------------------
	// search(int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int size)
	// Searches this mailbox for messages.
	//----------------------------------------------------------------------------
	public String[] search(int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int size)  throws VMException
	{		
		return Message.search(mailboxId, 0, uids, exc, inc, to, sent, size);
	}

	//----------------------------------------------------------------------------
	// search(int state, int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int size)
	// Searches this mailbox for messages in the given state.
	//----------------------------------------------------------------------------
	public String[] search(int state, int [][] uids, Flags exc, Flags inc, LinkedList to, Date sent, int size)  throws VMException
	{		
		return Message.search(mailboxId, state, uids, exc, inc, to, sent, size);
	}

	//----------------------------------------------------------------------------
	// getExpiredMessages()
	// Returns a message array of expired messages in current users mailbox
	//----------------------------------------------------------------------------
	public Message[] getExpiredMessages()  throws VMException
	{
		Debug.log("Mailbox", 3, "getExpiredMessages");
		long ves = System.currentTimeMillis() -
			(expiryTime * 24L * 60L * 60L * 1000L);

		String testString = " and storetime<" + ves + " order by messagetime asc";
		return Message.getMessagesByState(mailboxId, 1, testString);
	}

	//----------------------------------------------------------------------------
	// getDeletedMessages()
	// Retrieves an array of Deleted message from the current users mailbox and sorts them
	// by urgency.
	//----------------------------------------------------------------------------
	public Message[] getDeletedMessages() throws VMException
	{		
		return getMessages(3, 100, " order by urgent desc, messagetime asc");
	}

	//----------------------------------------------------------------------------
	// getBroadcastMessages()
	// Retrieves an array of broadcast messages from the current users mailbox and sorts them
	// by urgency.
	//----------------------------------------------------------------------------
	public Message[] getBroadcastMessages() throws VMException
	{		
		return getMessages(1, 50, " order by urgent desc, messagetime asc");
	}
	
	//----------------------------------------------------------------------------
	// getExpiryTime()
	// Returns the history time (time in days that a message is kept in db)
	//----------------------------------------------------------------------------
	public int getExpiryTime()
	{
		return expiryTime;
	}

	//----------------------------------------------------------------------------
	// setExpiryTime()
	// Updates the expiry time for both user and non-user mailbox objects
	//----------------------------------------------------------------------------
	public void setExpiryTime(int history) throws VMException
	{
		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			String query = "update vm_mailbox set messageexpirytime='" + history + "' where mailboxid='" + mailboxId + "';";
			db.execute(query);
			db.commit();

			counts.modifyExpiryTime( history - expiryTime);

			expiryTime = history;
		}
		catch (VMException e)
		{
			// Rollback synchronized database operation. Always rollback, if update succeeds
			// commit will have no effect.
			db.rollback();
			throw new VMException("Error setting langauge id", e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
	}

	// LastAccess time
	public long getLastAccessedTime()
	{
		return lastAccessedTime;
	}

	protected void setLastAccessedTime(long newLastAccessedTime)
	{
		lastAccessedTime = newLastAccessedTime;
	}

	public String getLastAccessedTimeString()
	{
		if (lastAccessedTime == 0)
			return "Unknown";

		Calendar	cal = VMSysdbTimeZone.getCalendarInstance();

		cal.setTime(new Date(lastAccessedTime));

		Date date = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy HH:mm:ss zzz");
		formatter.setTimeZone(VMSysdbTimeZone.getTimeZone());
		String output = formatter.format(date, new StringBuffer(20), new FieldPosition(0)).toString().trim();

		return output;
	}
	
	//----------------------------------------------------------------------------
	// areMessagesEnabled()
	// Returns true if messages are enabled, false otherwise
	//----------------------------------------------------------------------------
	public boolean areMessagesEnabled()
	{
		return enabled;
	}

	public static boolean areMessagesEnabledForOwner(String owner) throws VMException
	{
		boolean enabled = true;

		VMDatabase db = null;
		try
		{
			db = VMDatabase.getObject();
			// quotes are doubled so the owner stays inside the SQL string literal
			String query = "SELECT enabled FROM vm_mailbox, vm_mbxusers " +
						   "WHERE vm_mbxusers.mailboxid = vm_mailbox.mailboxid AND " +
								 "split_part(vm_mbxusers.userdn, '/', 5) = '" + (owner == null ? null : owner.replace("'", "''")) + "';";
			ResultSet rs = db.query(query);
			if (rs != null && rs.first())
				enabled = rs.getBoolean("enabled");
		}
		catch (Exception ex)
		{
			throw new VMException(ex);
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}

		return enabled;
	}

	//----------------------------------------------------------------------------
	// enableMessages()
	// Enables messages for the current user's mailbox
	//----------------------------------------------------------------------------
	public void enableMessages() throws VMException
	{
		setEnableMessages(true);
	}

	//----------------------------------------------------------------------------
	// disableMessages()
	// Disables messages for the current user's mailbox
	//----------------------------------------------------------------------------
	public void disableMessages() throws VMException
	{
		setEnableMessages(false);
	}

	protected void setEnableMessages(boolean flag) throws VMException
	{
		VMDatabase db = VMDatabase.getObject(taskId);
		try
		{
			String query = "update vm_mailbox set enabled=" + flag + " where mailboxid='" + mailboxId + "';";
			db.execute(query);
			db.commit();

			enabled = flag;
			if (atraceLog.if_trace(tRef, T_MBXMGT))
				atraceLog.log_str(tRef, "Mailbox " + mailboxId + (flag ? " enabled" : " disabled"), 0);
			// Send report error
			if (mailboxOwner != null)
				Debug.reportErr("mailbox", "management", (flag ? 4 : 2), "Mailbox owned by " + mailboxOwner + (flag ? " enabled" : " disabled"));
			else
				Debug.reportErr("mailbox", "management", (flag ? 4 : 2), "Mailbox " + mailboxId + (flag ? " enabled" : " disabled"));
		}
		catch (VMException e)
		{
			db.rollback(); // Always rollback. Commit will have no effect if update succeeded
			throw new VMException("Error setting enable flag", e);
		}
		finally
		{
			VMDatabase.freeObject(db);
			if (!flag)
				setNotification(MAILBOX_DISABLED);
		}
	}

	//----------------------------------------------------------------------------
	// getCurrentGreetingType()
	// Returns the type of the current mailbox greeting
	//----------------------------------------------------------------------------
	public int getCurrentGreetingType() throws VMException
	{
		return getCurrentGreeting().getType();
	}
	
	//----------------------------------------------------------------------------
	// setNewMessages()
	// Marks that the mailbox has new messages
	//----------------------------------------------------------------------------
	protected void setNewMessages() throws VMException
	{
		if (user == null)
			throw new VMException("Not valid method for non-users mailbox");
		synchronized(newMessages)
		{
			newMessages = "true";
		}
	}

	//----------------------------------------------------------------------------
	// updateMsgTime()
	//		Update cached message time in database.
	//----------------------------------------------------------------------------
	protected int updateMsgTime(VMDatabase db, int timeOffset) throws VMException
	{
		if (cachedMbx != this)
		{
			totalMsgTime = cachedMbx.updateMsgTime(db, timeOffset);
			return totalMsgTime;
		}

		if (atraceLog.if_trace(tRef, T_MTIME))
		{
			atraceLog.log_str(tRef, "updateMsgTime: " + mailboxId + " " + timeOffset, 0);
		}
		
		try
		{			
			String query = "select totalmessagetime from vm_mailbox " +
				"where mailboxid='" + mailboxId + "' for update;";
			ResultSet rs = db.query(query);
			if (rs.next())
			{
				totalMsgTime = rs.getInt("totalmessagetime");
				if(atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
					db.dumpResults(rs);
				totalMsgTime += timeOffset;
				query = "update vm_mailbox set " +
					"totalmessagetime=" + totalMsgTime + " where mailboxid='" + mailboxId + "';";
				db.execute(query);
			}
		}
		catch(Exception e)
		{
			throw new VMException("Error updating mailbox message time", e);
		}
		
		if (atraceLog.if_trace(tRef, T_MTIME))
		{
			atraceLog.clog_str(tRef, mailboxId, totalMsgTime, taskId);
		}

		return totalMsgTime;
	}

	//----------------------------------------------------------------------------
	// eraseDeletedMessages()
	//		Erase all Deleted messages. 
	//----------------------------------------------------------------------------
	public void eraseDeletedMessages() throws VMException
	{
		VMDatabase db = null;
		try 
		{
			int timeOffset = 0;
			LinkedList msgs = new LinkedList();
			LinkedList msgInfo = new LinkedList();
			Message msg = null;

			db = VMDatabase.getObject();
			Statement stmt = db.createStatement();
			synchronized (mbxLock)
			{
				String query = "select vm_message.messageid, vm_message.uid, recent, state from vm_message, vm_usermsg where (state=3 or folder=2) and mailboxid='" + mailboxId + "' and vm_message.messageid=vm_usermsg.messageid;";

				ResultSet rs = db.query(query);
				while ((rs != null) && rs.next())
				{
					String messageid = rs.getString("messageid");
					int uid = rs.getInt("uid");
					if (rs.getBoolean("recent"))
						counts.adjust(10, -1);
					msgs.add(messageid);
					msg = Message.getMessage(db, stmt, messageid);

					// Keep track of message states as they are deleted.
					int msgState = rs.getInt("state");
					counts.adjust(msg, msgState, 200);
					
					// Keep track of expunged messages.
					MsgInfo mi = new MsgInfo(uid);
					mi.setExpunged(true);
					msgInfo.add(mi);
					// Accumulate mailbox message time.
					timeOffset += msg.getLengthMillisec();
				}

				if (msgs.size() > 0) 
				{
					query = "delete from vm_usermsg where state=3 and mailboxid='" + mailboxId + "';";
					db.execute(query);
					updateMsgTime(db, -timeOffset);
					db.commit();

					counts.set(9, 0);

					// Delete messages and subfiles.
					if (msgs.size() > 10)
					{
						new DeleteMsgsThread(msgs).start();
					}
					else
					{
						while(msgs.size() > 0)
						{
							Message.delete(db, (String) msgs.removeFirst());
							db.commit();
						}
					}
					
					cachedMbx.setNotification(msgInfo);
				}
			}
		}
		catch (VMException e)
		{
			if (db != null) 
				db.rollback();
			throw new VMException(e);
		}
		catch (SQLException e)
		{
			if (db != null) 
				db.rollback();
			throw new VMException(e);
		}
		finally 
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
	}

}
