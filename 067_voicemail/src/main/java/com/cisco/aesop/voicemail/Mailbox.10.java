package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;
import com.cisco.aesop.voicemail.vmconfig.VMCurrentBizSchedule;
import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Observer;

public class Mailbox implements Serializable
{
	private class DeleteMsgsThread extends Thread
	{
		private LinkedList	pending	= null;

		protected DeleteMsgsThread(LinkedList pending)
		{
			this.pending = pending;
		}

		public void run()
		{
			VMDatabase db = null;
			try
			{
				db = VMDatabase.getObject();

				while (pending.size() > 0)
				{
					String msgId = (String) pending.removeFirst();
					Message.delete(db, msgId);
					db.commit();
				}
			}
			catch (VMException e)
			{
				return;
			}
			finally
			{
				if (db != null)
				{
					VMDatabase.freeObject(db);
				}
			}
		}
	}

	private static class MailboxThread extends Thread
	{
		private class SpindownThread extends Thread
		{
			boolean	force	= false;

			public SpindownThread(boolean force)
			{
				this.force = force;
			}

			public void run()
			{
				try
				{
					int actualCalls = 0;
					sysdbDir dir = null;
					sysdbAttr attr = null;
					int prefValue;
					int sipActiveCalls = 0;
					int jtapiActiveCalls = 0;
					Runtime runtime = Runtime.getRuntime();
					Calendar cal = VMSysdbTimeZone.getCalendarInstance();
					for (int retry = 0; retry < 18 && cal.get(Calendar.HOUR_OF_DAY) < 4; retry++)
					{
						try
						{
							dir = new sysdbDir("/sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip");
							attr = new sysdbAttr(dir, "callStats", "activeCalls");
							prefValue = attr.get(attr.typeof()).int32();
							sipActiveCalls = prefValue;
							dir.relse();
							dir = null;
							attr.relse();
							attr = null;
							if (callAgent.equals("CCM"))
							{
								dir = new sysdbDir("/sw/apps/wf/ccnapps/runtime/subsystems/subsystemJtapi");
								attr = new sysdbAttr(dir, "callStats", "activeCalls");
								jtapiActiveCalls = attr.get(attr.typeof()).int32();
							}
						}
						catch (Exception ex)
						{
							Debug.reportErr("system", "management", 4, ex);
						}
						finally
						{
							try
							{
								if (attr != null)
								{
									attr.relse();
									attr = null;
								}
							}
							catch (sysdbException ex)
							{
							}
							try
							{
								if (dir != null)
								{
									dir.relse();
									dir = null;
								}
							}
							catch (sysdbException ex)
							{
							}
						}

						actualCalls = sipActiveCalls + jtapiActiveCalls;

						if (actualCalls == 0)
						{
							Debug.reportErr("system", "management", 4,
									"Attempting to spindown drive. Message will follow if spindown fails.");
							try
							{
								sleep(5000); // sleep 5 seconds before trying spindown
							}
							catch (InterruptedException e)
							{
								Debug.reportErr("system", "management", 4, e);
							}
							runtime.exec("spindown-drive");
							try
							{
								sleep(70000); // give the drive over a minute before checking its status
							}
							catch (InterruptedException e)
							{
								Debug.reportErr("system", "management", 4, e);
							}
							Process proc = null;
							proc = runtime.exec("spindown-drive -status");
							proc.waitFor();
							int retValue = proc.exitValue();
							if (retValue == 0)
							{
								spunDown = true;
								break;
							}
							Debug.reportErr("system", "management", 4, "Drive did not spin down. retValue=" + retValue);
						}
						else
						{
							Debug.reportErr("system", "management", 4, "Unable to spin down due to active calls "
									+ "sipCalls=" + sipActiveCalls + " jtapiCalls=" + jtapiActiveCalls);
						}
						try
						{
							Debug.reportErr("system", "management", 4, "Drive did not spin down try again in 10 min. retry count = " + retry);
							sleep(600000);
						}
						catch (InterruptedException e)
						{
							Debug.reportErr("system", "management", 4, e);
						}
						cal = VMSysdbTimeZone.getCalendarInstance();
					}
					if (!spunDown)
					{
						Debug.reportErr("system", "management", 4, "Drive did not spin down");
					}
					if (!spunDown && force)
					{
						Debug.reportErr("system", "management", 4, "Force spin down of drive initiated");
						runtime.exec("spindown-drive -force");
					}
				}
				catch (Exception e)
				{
					Debug.reportErr("system", "management", 4, e);
				}
			}
		}

		boolean	sleeping	= false;

		public MailboxThread()
		{
			super();
		}

		public void run()
		{
			int lastDay = 0;
			Calendar cal = VMSysdbTimeZone.getCalendarInstance();

			int prefValue;
			sysdbDir dir;
			sysdbAttr attr;

			int lastDiskSpinDownDay = 0;
			int today;
			boolean enabled;

			while (true)
			{
				if ((!forceGC && cal.get(Calendar.DAY_OF_YEAR) == lastDay) || cal.get(Calendar.HOUR_OF_DAY) != 0)
				{
					sleeping = true;
					try
					{
						Thread.sleep(120000);
						cal = VMSysdbTimeZone.getCalendarInstance();
						continue;
					}
					catch (InterruptedException e)
					{
						// an interrupt runs the collection right away
					}
				}
				sleeping = false;
				forceGC = false;
				if (!startup)
				{
					if (!mbxGC)
					{
						doGC();
					}
				}
				cal = VMSysdbTimeZone.getCalendarInstance();
				lastDay = cal.get(Calendar.DAY_OF_YEAR);

				String propName = "disk_spindown";

				enabled = false;
				try
				{
					dir = new sysdbDir("/sw/apps/platformCapabilities");
					attr = new sysdbAttr(dir, "global", propName);
					prefValue = attr.get(attrType.INT32).int32();
					if (prefValue == 1)
					{
						enabled = true;
					}
					attr.relse();
					dir.relse();
				}
				catch (sysdbException e)
				{
					Debug.reportErr("mailbox", "garbageCollect", 2, "Got exception:" + e.getMessage());
				}

				if (enabled && cal.get(Calendar.HOUR_OF_DAY) < 4)
				{ // spin down at most once a day, in the early morning hours
					today = cal.get(Calendar.DAY_OF_YEAR);
					if (today != lastDiskSpinDownDay)
					{
						boolean force = false;
						lastDiskSpinDownDay = today;
						if (!spunDown)
						{
							force = true;
						}
						new SpindownThread(force).start();
					}
				}
			}
		}

		private void doGC()
		{
			Debug.reportErr("mailbox", "garbageCollect", 4, "Running Garbage Collect");
			garbageCollect();
			synchronized (totalsObject)
			{
				totalMessageTime = getSystemMessageTime(100);
				totalMessageCount = getSystemMessageCount(100);
				totalGreetingTime = getSystemMessageTime(200);
				totalGreetingCount = getSystemMessageCount(200);
				calculateStoragePercent();
			}
			Debug.reportErr("mailbox", "garbageCollect", 4, "Garbage Collect Completed");
		}

		public boolean isSleeping()
		{
			return (sleeping);
		}
	}

	private static class DeleteMbxThread extends Thread
	{
		private Mailbox	mbx	= null;

		protected DeleteMbxThread()
		{

		}

		public void run()
		{
			while (!SmtpClient.isJobQueueInitialized())
			{
				try
				{
					Thread.sleep(60000);
				}
				catch (InterruptedException e)
				{

				}
			}

			while (true)
			{
				synchronized (jobs)
				{
					while (jobs.size() == 0)
					{
						try
						{
							jobs.wait();
						}
						catch (InterruptedException e)
						{

						}
					}
					mbx = (Mailbox) jobs.removeFirst();
				}
				try
				{
					Debug.log(this, 3, "Backgrounding Mailbox.delete()");
					mbx.delete();
				}
				catch (VMException e)
				{
					Debug.log(this, 3, mbx.getMailboxId() + " got exception: " + e.getMessage());
					if (e.getMessage().indexOf("shutdown") != -1 || e.getMessage().indexOf("No connections") != -1)
					{
						jobs.add(mbx);
						do
						{
							try
							{
								Thread.sleep(60000);
							}
							catch (InterruptedException ex)
							{

							}
						}
						while (VMDatabase.isShutdown());
					}
				}
			}
		}
	}

	private String								mailboxId					= null;

	private long								taskId						= 0;

	private CallerCallflowEffective				callerCallflowEffective		= null;

	/*
	 * Shared copy of this mailbox; notification and caller callflow access go through this reference.
	 */
	private Mailbox								cachedMbx					= null;
	private static Object						totalsObject				= new Object();
	protected static long						totalMessageTime			= 0;
	protected static int						totalMessageCount			= 0;
	protected static long						totalGreetingTime			= 0;
	protected static int						totalGreetingCount			= 0;
	private static boolean						startup						= false;
	private static boolean						mbxGC						= false;
	private static boolean						forceGC						= false;
	private static boolean						spunDown					= false;
	private static String						callAgent					= null;
	private static LinkedList					jobs						= new LinkedList();
	private static int							tRef						= atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);

	private static int							T_NOTIFICATION				= 0x0400;
	private static int							M_NOTIFICATION				= 17;

	/**
	 * send notification message to all the observers
	 * 
	 * @param notifyInfo value passed on to the observers
	 */
	protected void setNotification(Integer notifyInfo) 
	{
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
		{
			atraceLog.clog_str(tRef, mailboxId + "," + notifyInfo.intValue(), M_NOTIFICATION, taskId);
		}

		synchronized (cachedMbx.db_notification)
		{
			// If we don't have notification on, then we don't have
			// anyone requesting notification.

			if (this.cachedMbx.db_notification != null)
			{
				if (atraceLog.if_trace(tRef, T_NOTIFICATION))
				{
					atraceLog.clog_str(tRef, "Number of Observers " + this.cachedMbx.db_notification.countObservers() + "  Regular Notification", M_NOTIFICATION,
							taskId);
				}

				this.cachedMbx.db_notification.setChanged();
				this.cachedMbx.db_notification.notifyObservers(notifyInfo);
			}
		}
	}

	public void addObserver(Observer o) throws VMException
	{
		if(cachedMbx.db_notification==null)
		{
			throw new VMException("db_notification not created \n");	
		}
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
			atraceLog.clog_str(tRef, "addObserver ", M_NOTIFICATION, taskId);

		cachedMbx.db_notification.addObserver(o);
	}

	public void deleteObserver(Observer o)
	{
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
			atraceLog.clog_str(tRef, "deleteObserver ", M_NOTIFICATION, taskId);

		if (this.cachedMbx.db_notification != null)
			this.cachedMbx.db_notification.deleteObserver(o);
	}

	public void deleteObservers()
	{
		if (atraceLog.if_trace(tRef, T_NOTIFICATION))
			atraceLog.clog_str(tRef, "deleteObservers ", M_NOTIFICATION, taskId);

		if (this.cachedMbx.db_notification != null)
			this.cachedMbx.db_notification.deleteObservers();
	}

	
	public int getFutureMessagesCount() throws VMException
	{		
		
		VMDatabase db = null;
		ResultSet rs;
		int count=0;
		try
		{
			db= VMDatabase.getObject();
			rs = db.query("select count(*) from vm_usermsg where state='6' and mailboxId='"
					+ mailboxId + "' ;");
			if (rs.next())
			{
				count= rs.getInt("count");
				if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
					db.dumpResults(rs);
			}
		}
		catch (Exception e)
		{
			throw new VMException( "Mailbox count error",e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		return count;
	}
	
	private SubscriberCascadeConfig	subCascadeConfig	= null;

	public SubscriberCascadeConfig getSubscriberCascadeConfig() throws VMException
	{
		if (this.subCascadeConfig == null)
		{
			this.subCascadeConfig = new SubscriberCascadeConfig(this.mailboxId);
		}

		return this.subCascadeConfig;
	}

	public Mailbox getCachedMbx()
	{
		return cachedMbx;
	}

	/**
	 * Returns the greeting that applies now for the given caller number and call context.
	 * 
	 * @param extNum
	 * @param contxt
	 * @return Greeting
	 * @throws VMException
	 */
	public Greeting getCurrentGreeting(String extNum, String contxt) throws VMException
	{
		int altGrtRowNum = 0;
		int busyGrtRowNum = 0;
		int internalGrtRowNum = 0;
		int closedGrtRowNum = 0;
		int stdGrtRowNum = 0;
		int grtRowNum;
		boolean busyForward = false;
		long enabledTill = 0;
		int grtType = 10;
		ResultSet rs = null;
		VMDatabase db = null;
		Greeting grt = null;
		String tmpBuff = null;

		if (contxt != null)
		{
			busyForward = (contxt.equals("FORWARD_BUSY")) ? true : false;
		}

		try
		{
			db = VMDatabase.getObject(taskId);
			tmpBuff = "select * from vm_greeting where mailboxid=" + "'" + mailboxId + "'" + " and " + "(enabledtilltime=0"
					+ " or enabledtilltime > " + System.currentTimeMillis() + ");";

			rs = db.query(tmpBuff);

			/*
			 * Check if there are a greetings for current time in future.
			 */
			while (rs != null && rs.next())
			{
				enabledTill = rs.getLong("enabledtilltime");
				grtType = rs.getInt("greetingtype");

				// If the greeting falls in the range of Alternate Greeting then store the greeting type
				// This will take precedence over other greetings
				if (grtType >= 11 && grtType <= 14)
				{
					altGrtRowNum = rs.getRow();
					break;
				}

				// If not store the current grteting type so that, it can be later used.
				switch (grtType)
				{
					case 20:
					{
						if (busyForward)
						{
							busyGrtRowNum = rs.getRow();
						}
						break;
					}

					case 22:
					{
						if (extNum != null)
						{
							if (VMUser.getUserByPhoneNoORe164(extNum) != null)
							{
								internalGrtRowNum = rs.getRow();
							}
						}
						break;
					}

					case 21:
						if (VMCurrentBizSchedule.isBusinessClosed())
						{
							closedGrtRowNum = rs.getRow();
						}
						break;

					case 10:
					{
						stdGrtRowNum = rs.getRow();
						break;
					}
				}
			}

			Debug.log(this, 3, "Enabled Greeting altGrtRowNum:" + altGrtRowNum + " busyGrtRowNum:" + busyGrtRowNum + " internalGrtRowNum:"
					+ internalGrtRowNum + " closedGrtRowNum:" + closedGrtRowNum + " stdGrtRowNum:" + stdGrtRowNum);
			if (altGrtRowNum == 0)
			{
				if (busyGrtRowNum != 0)
				{
					grtRowNum = busyGrtRowNum;
				}
				else if (internalGrtRowNum != 0)
				{
					grtRowNum = internalGrtRowNum;
				}
				else if (closedGrtRowNum != 0)
				{
					grtRowNum = closedGrtRowNum;
				}
				else if (stdGrtRowNum != 0)
				{
					grtRowNum = stdGrtRowNum;
				}
				else
				{
					grtRowNum = 0;
				}
			}
			else
			{
				grtRowNum = altGrtRowNum;
			}

			if (grtRowNum != 0)
			{
				rs.absolute(grtRowNum);

				grt = new Greeting(rs.getString("greetingid"), rs.getInt("greetingtype"), rs.getInt("messagelength"), rs.getInt("messagesize"), rs
						.getInt("greetingoid"), rs.getLong("enabledtilltime"), rs.getInt("recordingtype"), taskId, mailboxId, true);
			}
			else
			{
				grt = createDefaultGreeting(10);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			VMDatabase.checkForBadResponse(e);
			throw new VMException("Error getting Greeting", e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new VMException(e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}
		return (grt);
	}

	/**
	 * Method getCurrentGreeting.
	 * 
	 * @return Greeting
	 * @throws VMException
	 */
	public Greeting getCurrentGreeting() throws VMException
	{
		return (getCurrentGreeting(null, null));
	}

	public Greeting[] getGreetings(boolean current, String whereclause, int matchindex) throws VMException
	{
		Greeting[] grtArr = new Greeting[] { null, null, null, null, null, null, null, null, null, null, null, null, null };
		ResultSet rs = null;
		long enabledTill = 0;
		VMDatabase db = null;
		Greeting greeting = null;
		int type = 0;

		StringBuffer qry = null;
		try
		{
			db = VMDatabase.getObject(taskId);
			qry = new StringBuffer("select * from vm_greeting where mailboxid=" + "'" + mailboxId + "'");

			if (current)
			{
				qry.append(" and (enabledtilltime= 0 or enabledtilltime > " + System.currentTimeMillis() + ") ");
			}

			if (whereclause != null)
			{
				qry.append(whereclause);
			}

			qry.append(";");
			rs = db.query(qry.toString());

			while (rs != null && rs.next())
			{
				enabledTill = rs.getLong("enabledtilltime");
				type = rs.getInt("greetingtype");
				greeting = new Greeting(rs.getString("greetingid"), type, rs.getInt("messagelength"), rs.getInt("messagesize"), rs.getInt("greetingoid"),
						enabledTill, rs.getInt("recordingtype"), taskId, mailboxId, true);

				grtArr[greeting.getType() - 10] = greeting;
			}

			if (!current)
			{
				for (int index = 10; index <= 22; index++)
				{
					if (grtArr[index - 10] == null)
					{
						grtArr[index - 10] = createDefaultGreeting(index);
					}
				}
			}
		}
		catch (SQLException e)
		{
			VMDatabase.checkForBadResponse(e);
			throw new VMException("Error getting Greeting", e);
		}
		catch (Exception e)
		{
			throw new VMException(e);
		}
		finally
		{
			VMDatabase.freeObject(db);
		}

		return grtArr;
	}

	/**
	 * Method getAllGreetings.
	 * 
	 * @return Greeting[]
	 * @throws VMException
	 */
	public Greeting[] getAllGreetings() throws VMException
	{
		return getGreetings(false, null, 0);
	}

	/**
	 * Method createDefaultGreeting.
	 * 
	 * @param greetingType
	 * @return Greeting
	 */
	private Greeting createDefaultGreeting(int greetingType)
	{
		Greeting tmpGreeting = new Greeting();
		tmpGreeting.setType(greetingType);
		tmpGreeting.setEnabledTillTime(-1L);
		tmpGreeting.setMailboxId(mailboxId);
		tmpGreeting.setRecordingType(1);
		tmpGreeting.setTaskId(taskId);
		tmpGreeting.setRowExistsInDB(false);
		return (tmpGreeting);
	}

	protected static void updateTotalGreetingCount(int greetingCount)
	{
		synchronized (totalsObject)
		{
			totalGreetingCount = greetingCount;
		}
	}

	protected static void updateTotalGreetingTime(int time)
	{
		synchronized (totalsObject)
		{
			totalGreetingTime = time;
		}
	}

	public CallerCallflowEffective getCallerCallflowEffective() throws CallerCallflowException
	{
		if (cachedMbx != null && this != cachedMbx)
		{
			return cachedMbx.getCallerCallflowEffective();
		}

		if (callerCallflowEffective == null)
		{
			callerCallflowEffective = readCallerCallFlow();
		}
		return callerCallflowEffective;
	}

	/**
	 * Calling this causes the callerCallflowEffective object to reread the underlying database.
	 * 
	 */
	public void refreshCallerCallflow() throws CallerCallflowException
	{
		if (cachedMbx != null && this != cachedMbx)
		{
			cachedMbx.refreshCallerCallflow();
		}
		callerCallflowEffective = readCallerCallFlow();
	}

	private CallerCallflowEffective readCallerCallFlow() throws CallerCallflowException
	{
		CallerCallflowMailbox mbxCcf = new CallerCallflowMailbox(mailboxId);
		mbxCcf.readObject();
		return new CallerCallflowEffective(mbxCcf);
	}

	private static void moveGreetingType()
	{
		ResultSet rs = null;
		VMDatabase db1 = null;
		VMDatabase db2 = null;
		int type = 10;
		String mailBoxId = null;
		int rowCount = 0;

		try
		{
			File f = new File("/.upgrade_install");
			File f1 = new File("/.restore_done");
			if (f.exists() || f1.exists())
			{
				db1 = VMDatabase.getObject();
				rs = db1.query("select mailboxid, greetingtype from vm_mailbox;");
				if (rs != null)
				{
					db2 = VMDatabase.getObject();
					while (rs != null && rs.next())
					{
						type = rs.getInt("greetingtype");
						mailBoxId = rs.getString("mailboxid");
						rowCount = db2.execute("update vm_greeting set enabledtilltime=0 where mailboxid='" + mailBoxId
								+ "' and greetingtype=" + type + ";");
						if (rowCount == 0)
						{
							db2.execute("insert into vm_greeting values('" + Message.getUniqueId() + "'," + type + ",0, 0, 0, '" + mailBoxId + "',"
									+ 0L + "," + 2 + ");");
						}
					}
					// Drop the greetingtype column
					db2.execute("ALTER TABLE vm_mailbox DROP COLUMN greetingtype;");
				}
				db2.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Debug.reportErr("mailbox", "management", 2, "moveGreetingType: Got Exception: " + e.getMessage());
		}
		finally
		{
			if (db1 != null)
			{
				VMDatabase.freeObject(db1);
			}

			if (db2 != null)
			{
				VMDatabase.freeObject(db2);
			}
		}
	}

}
