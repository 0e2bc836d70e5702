/*
 * Keeps a database table of outgoing email jobs mirrored by three static in-memory lists: an
 * urgent window and a normal window, each holding at most fifty jobs sorted by send time, plus a
 * list of jobs handed out for sending. Inserting or updating writes the row first, then raises the
 * per-kind counter and places the job in its window by binary search, waking a waiting worker.
 * waitForWork sleeps on the shared queueLock until a head is due, moves it to the running list,
 * and reloads a window from the table when it empties while the counter says rows remain. Removal
 * deletes the row and, once no job refers to the message, deletes the stored message. All state is
 * static, so every instance shares it.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.smtp.client.SmtpJobEntry;
import com.cisco.aesop.voicemail.client.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 *	<code>SmtpJobQueue</code> helper class for the <code>SmtpService</code>
 *	Persists and retrieves <code>SmtpJob</code>s from the database; keeps
 *	two queues of "retrieved" <code>SmtpJob</code>s in memory (urgent, and
 *	non-urgent jobs).
 */

public class SmtpJobQueue {

	/**
	 * 300000 ms; caps each timed wait in waitForWork, so heads further away than this are
	 * re-checked at least every five minutes.
	 */
	private final static long FIVE_MINUTES = 5 * 1000 * 60;
	/**
	 * Used as the row limit of each window reload, as the cap on each window's length, and as the
	 * counter threshold above which message lookups go to the database instead of memory.
	 */
	private final static int MAX_QUEUE_SIZE = 50;

	/**
	 * Each window is kept in ascending send-time order, so its first element is the next job due.
	 */
	private static LinkedList normalQueue = new LinkedList();
	private static LinkedList urgentQueue = new LinkedList();
	/**
	 * Jobs returned by waitForWork and not yet removed; their ids are excluded from reload queries
	 * so a job being sent is never loaded back into a window.
	 */
	private static LinkedList runningQueue = new LinkedList();
	/**
	 * Guards the three lists and both counters, and is the monitor workers wait on; inserts call
	 * notify on it. The synchronized instance methods use a different monitor.
	 */
	private static Object queueLock = new Object();
	private static Object lock = new Object();
	/**
	 * Shared formatter; convertDate resets its calendar to the service time zone before each use.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private static boolean jobQueueInitialized = false;
	/**
	 * Shared by all reloads; refreshJobQueue resets it and allows three attempts.
	 */
	private static int retryCount = 0;
	// Number of urgent/normal jobs in the database.
	private static int urgentJobs = 0;
	/**
	 * Both counters are reset by refreshJobQueue from a count that excludes running jobs, raised
	 * by each insertInQueue write and lowered when a job leaves a window; a window is reloaded
	 * when it empties while its counter is above zero.
	 */
	private static int normalJobs = 0;

	/**
	 * Invokes the <code>initializeJobQueue</code> method.
	 */
	public SmtpJobQueue() {
		// Loading happens only while the static flag is false; once it is set, later instances
		// skip it.
		this.initializeJobQueue();
	}

	/**
	 * Retrieves urgent and non-urgent <code>SmtpJob</code>s from the DB
	 * into the in-memory queues, once.
	 */
	private synchronized void initializeJobQueue() {
		// The flag check and set run under this instance's monitor, while each reload takes
		// queueLock itself.
		if (!jobQueueInitialized) {
			Debug.log(this, 3, "initialJobQueue");
			// Each reload clears its window before filling it.
			refreshJobQueue(urgentQueue);
			refreshJobQueue(normalQueue);
			jobQueueInitialized = true;
		}
	}

	/**
	 * Retrieves the specified <code>SmtpJob</code>s from the DB, skipping
	 * the jobs that are currently running.
	 *
	 * @param queue Indicates what queue to refresh (urgent or non-urgent).
	 */
	private static void refreshJobQueue(LinkedList queue) {
		// Holding queueLock for the whole reload keeps waitForWork and inserts from seeing a
		// half-filled window; callers in waitForWork, removeFromQueue and getEntries already hold
		// it, which works because Java monitors are reentrant.
		synchronized (queueLock) {
			Debug.log("com.cisco.aesop.smtp.SmtpJobQueue", 3,
				"Doing refreshJobQueue: queue.size(): " + queue.size());
			retryCount = 0;
			// A failed attempt logs and loops; after the third failure the method returns with the
			// window as that attempt left it and the counter not reset.
			while (retryCount < 3) {
				// wait releases queueLock, so other threads run during each 20-second pause;
				// interrupts are swallowed, so only the service coming back online ends this loop.
				while (SmtpService.isOffline()) {
					try {
						queueLock.wait(20000);
					} catch (InterruptedException e) {
					}
				}
				// Clearing at the start of each attempt keeps a retry from duplicating rows added
				// by a failed one.
				queue.clear();
				Database database = null;
				try {
					database = Database.getObject(SmtpService.dbh);
					Statement statement = database.createStatement();
					String sqlstr = "";
					String and = "";
					// Example: running jobs 7 and 9 give " and jobid!=7 and jobid!=9" appended to
					// both queries below.
					for (int i = 0; i < runningQueue.size(); i++) {
						SmtpJob job = (SmtpJob) runningQueue.get(i);
						and = and + " and jobid!=" + job.getJobId();
					}
					boolean dbQueue = false;
					// Chosen by list identity: only urgentQueue loads urgent rows; any other list
					// loads non-urgent rows.
					dbQueue = (queue == urgentQueue);
					// Earliest send time first, ties by job id, at most fifty rows, the same order
					// insertInQueue maintains.
					sqlstr = "select * from smtp_job"
						+ " where urgent=" + dbQueue + and
						+ " order by sendtime asc, jobid asc limit "
						+ MAX_QUEUE_SIZE + ";";
					ResultSet rs = database.query(sqlstr);
					while (rs.next()) {
						SmtpJob job;
						// Handle the case where all the intended recipients
						// were removed.
						Object obj = null;
						byte[] bytes = rs.getBytes("recipients");
						// Recipients are stored as a serialized LinkedList in a byte column.
						LinkedList recList =
							(LinkedList)Database.deserialize(bytes);
						// A row whose recipient list is empty is deleted instead of queued; if the
						// delete fails it is rolled back and the row stays.
						if ((recList.size()) == 0) {
							try {
							database.execute(statement, "delete from " +
								"smtp_job where jobid=" +
								rs.getInt("jobid") + ";");
								database.commit();
							} catch (DBException de) {
								database.rollback();
							}
						}
						else {
							job = new SmtpJob(rs.getInt("type"),
								rs.getString("msginfo"),
								rs.getString("sender"),recList,
								rs.getLong("sendtime"),rs.getBoolean("urgent"));
							job.setJobId(rs.getInt("jobid"));
							job.setQueuedTime(rs.getLong("queuedtime"));
							job.setRetryCount(rs.getInt("retrycount"));
							queue.add(job);
						}
					}
					// Reset the count of number of jobs in the DB.
					sqlstr = "select count(jobid) from smtp_job where urgent=" +
						dbQueue + and + ";";
					// Uses the same filter as the load but no limit, so the counter can exceed the
					// window size; that surplus is what later triggers another reload.
					rs = database.query(sqlstr);
					if (rs.next()) {
						int cnt = rs.getInt("count");
						Debug.log("com.cisco.aesop.smtp.SmtpJobQueue", 3,
							"setting number of jobs: " + cnt);
						if (dbQueue) {
							urgentJobs = cnt;
						}
						else {
							normalJobs = cnt;
						}
					}
				} catch (Exception e) {
					Debug.reportErr("com.cisco.aesop.smtp.SmtpJobQueue", "init",
						2, "Error retrieving email jobs from db: " + e);
					// continue starts the next attempt, and the finally block still frees the
					// database object before it does.
					retryCount++;
					continue;
				} finally {
					if (database != null) Database.freeObject(database);
				}
				// A successful attempt ends the method after one pass.
				return;
			}
		}
	}

	public static boolean isJobQueueInitialized() {
		return jobQueueInitialized;
	}

	/**
	 * Blocks until an urgent or non-urgent <code>SmtpJob</code> is due to be
	 * sent out.
	 *
	 * @return The next <code>SmtpJob</code> in the appropriate queue to be
	 *         sent out, <code>null</code> if none could be taken.
	 */
	public SmtpJob waitForWork() {
		int queueCnt = 0;
		// Milliseconds until the chosen head is due, never above FIVE_MINUTES.
		long smallSendTime = FIVE_MINUTES;
		SmtpJob workJob;

		try {
			// Lazily loads the windows if construction has not set the flag yet.
			if (!jobQueueInitialized) {
				initializeJobQueue();
			}
			while (true) {
				synchronized (queueLock) {
					while ((normalQueue.size() + urgentQueue.size()) == 0) {
						try {
							// Waits with no timeout until an insert notifies; interrupts are
							// ignored and the loop re-checks.
							queueLock.wait();
						} catch(InterruptedException e) {
						}
					}
					// Each pass recomputes both heads' remaining time against the current clock.
					while ((normalQueue.size() + urgentQueue.size()) > 0) {
						smallSendTime = FIVE_MINUTES;
						long tSmall = FIVE_MINUTES;
						long tSendTime = FIVE_MINUTES;
						long tCurrentTime = System.currentTimeMillis();
						boolean urgent = false;
						if (normalQueue.size() > 0) {
							tSendTime = ((SmtpJob)normalQueue.getFirst()).
								getSendTime();
							tSmall = tSendTime - tCurrentTime;
							// The normal head lowers the wait only when it is due within five
							// minutes.
							if (tSmall <= smallSendTime) {
								smallSendTime = tSmall;
							}
						}
						if (urgentQueue.size() > 0) {
							tSendTime = ((SmtpJob)urgentQueue.getFirst()).
								getSendTime();
							tSmall = tSendTime - tCurrentTime;
							// An overdue urgent head always wins. Example: normal head 2000 ms
							// overdue gives smallSendTime -2000; urgent head 1000 ms overdue gives
							// tSmall -1000, which is <= 0, so urgent is taken. With normal due in
							// 60000 and urgent in 90000, urgent loses and the wait is 60000.
							if ((tSmall <= 0) || (tSmall <= smallSendTime)) {
								smallSendTime = tSmall;
								urgent = true;
							}
						}
						// Zero or less means the chosen head is due now.
						if (smallSendTime <= 0) {
							// It's time to work.
							if (SmtpService.isOffline()) {
								try {
									// While offline, waits up to a minute with queueLock released,
									// then recomputes from the top of the loop.
									queueLock.wait(60000);
								} catch (InterruptedException e) {
								}
								continue;
							}
							if (urgent && (urgentQueue.size() > 0)) {
								// Moving the job to runningQueue before any reload keeps it out of
								// the reload's results.
								workJob = (SmtpJob) urgentQueue.removeFirst();
								urgentJobs--;
								runningQueue.add(workJob);
								if ((urgentQueue.size() == 0) &&
										(urgentJobs > 0)) {
									// Example: 60 urgent rows and a window of 50; after 50 are
									// taken the counter is 10 and the window is empty, so the
									// reload fetches the remaining 10.
									refreshJobQueue(urgentQueue);
								}
							}
							else if (normalQueue.size() > 0) {
								workJob = (SmtpJob)normalQueue.removeFirst();
								normalJobs--;
								runningQueue.add(workJob);
								if ((normalQueue.size() == 0) &&
										(normalJobs > 0)) {
									refreshJobQueue(normalQueue);
								}
							}
							else {
								workJob = null;
							}
							return workJob;
						}
						else {
							try {
								// Sleeps until the earliest head is due or five minutes pass; an
								// insert of an earlier job notifies and cuts the wait short.
								queueLock.wait(smallSendTime);
							} catch(InterruptedException e) {
							}
						}
					}
				}
			}
		} catch (NoSuchElementException e){
			// Raised by getFirst or removeFirst on an empty list; turned into a null result.
			return null;
		}
	}

	/**
	 * Inserts the job into the proper queue based on its "urgent" attribute
	 */
	public synchronized void insertInQueue(SmtpJob job) throws SmtpException {
		// Drop null or empty recipients before queueing the job.
		if ((job.getRecipients().size() > 0) &&
				(job.getRecipients().get(0) == null)) {
			Debug.log(this, 3, "Adding job with NULL first recipient!!");
			LinkedList nrecips = job.getRecipients();
			// The index advances only when nothing is removed, because removal shifts later
			// entries down. Example: [null, "", "a"] becomes ["a"]. This scan runs only when the
			// first entry is null.
			for (int i=0; i<nrecips.size(); ) {
				String nr = (String)nrecips.get(i);
				if ((nr == null) || (nr.length() == 0)) {
					nrecips.remove(i);
				}
				else i++;
			}
			job.setRecipients(nrecips);
		}
		if (job.getRecipients().size() == 0) {
			// All the recipients have been removed.
			Debug.log(this, 3, "Trying to add job with NO recipients!!");
			// Remove it from DB if it was added.
			int jobid = job.getJobId();
			// Job id 0 marks a job never written, so only written jobs have a row to delete;
			// either way the job is not queued.
			if (jobid != 0) {
				Database database = null;
				try {
					database = Database.getObject(SmtpService.dbh);
					database.execute("delete from smtp_job" +
						" where jobid=" + jobid + ";");
					database.commit();
				} catch (DBException de) {
					if (database != null) {
						database.rollback();
					}
				} finally {
					if (database != null) {
						Database.freeObject(database);
					}
				}
			}
			return;
		}
		insertInQueue(job, (job.isUrgent() ? urgentQueue : normalQueue));
		return;
	}

	/**
	 * Inserts the <code>SmtpJob</code> into the appropriate queue based on its
	 * send timestamp
	 */
	private synchronized void insertInQueue(SmtpJob job, LinkedList queue)
			throws SmtpException {
		// The row is written before the job is counted or placed in memory. If the exception
		// message contains "shutdown", nothing is thrown and the method goes on to count and place
		// the job.
		Database database = null;
		PreparedStatement statement = null;

		try {
			database = Database.getObject(SmtpService.dbh);
			Connection connection = database.getDBConnection();
			// Caught below, rolled back and rethrown as an SmtpException.
			if (connection == null) {
				throw new SmtpException("No database connection");
			}
			// A new job does not have a Job ID yet.
			if (job.getJobId() != 0) {
				// Update an existing job.
				statement = connection.prepareStatement("update " 
					+ "smtp_job set recipients=?, sendtime=" +
					job.getSendTime() + ",retrycount=" + job.getRetryCount() +
					" where jobid=" + job.getJobId() + ";");
				// An existing row changes only recipients, send time and retry count; sender, type
				// and message info stay as stored.
				byte[] bytes = Database.serialize(job.getRecipients());
				statement.setBytes(1, bytes);
				statement.executeUpdate();
			}
			else {
				// With no column list, values follow the table's column order: id from the
				// sequence, sender, recipients, send time, queued time, retry count, type, urgent
				// flag, message info.
				statement = connection.prepareStatement("insert into " +
					"smtp_job values(nextval('smtp_job_jobid_seq'),?,?," +
					job.getSendTime() + "," + job.getQueuedTime() +
					"," + job.getRetryCount() + "," + job.getType() + "," +
					job.isUrgent() + ",?);");
				byte[] bytes = Database.serialize(job.getRecipients());
				statement.setString(1, job.getSender());
				statement.setBytes(2, bytes);
				statement.setString(3, job.getMsgInfo());
				// If it executes, a row was inserted; so update
				// what the SmtpJob knows about itself.
				if (statement.executeUpdate() == 1) {
					// currval returns the value nextval produced in this same session, so the new
					// id is read on the same database object.
					ResultSet rset = database.query(
						"select currval('smtp_job_jobid_seq');");
					if (rset.next()) {
						int jobid = rset.getInt("currval");
						job.setJobId(jobid);
						Debug.log(this, 3, "Created job: " + job.getJobId());
					}
				}
			}
			// One commit covers either the update or the insert.
			database.commit();
		} catch (Exception e) {
			if (database != null) {
				database.rollback();
			}
			if (e.getMessage().indexOf("shutdown") == -1) {
				Debug.reportErr(this, "insertInQueue", 2, "Got Exception: " +
					e);
				throw new SmtpException("Error inserting into queue", e);
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ce) {
				}
			}
			if (database != null) {
				Database.freeObject(database);
			}
		}

		// Raised for new and updated jobs alike; an update through updateQueue that found the job
		// in its window has already lowered the counter, so the pair leaves it unchanged.
		synchronized (queueLock) {
			if (job.isUrgent()) {
				urgentJobs++;
			}
			else {
				normalJobs++;
			}
		}
		String type = (job.isUrgent() ? "Urgent" : "Normal");
		if (atraceLog.if_trace(SmtpTrace.tRef3, SmtpTrace.T_JOB)) {
			atraceLog.log_str(SmtpTrace.tRef3,
				type + ": " + job.getJobId(), SmtpTrace.M_ADDJOB);
		}

		synchronized (queueLock) {
			int idx = 0;
			if (queue.size() == 0) {
				// The queue was empty, so insert the new job, then
				// notify waiting threads.
				queue.addFirst(job);
				Debug.log(this, 3, "Empty Queue: Notify waiting tasks");
				// notify wakes one thread waiting on queueLock, so a worker blocked on empty
				// windows picks up the job.
				queueLock.notify();
			}
			else {
				SmtpJob tJob = (SmtpJob)queue.get(0);
				long sTime = job.getSendTime();

				// A strictly earlier job becomes the new head; the trim below drops the latest
				// job, which stays in the table for a later reload.
				if (sTime < tJob.getSendTime()) {
					// Queue has values, but this job has to be sent out
					// before the first one.  Insert it there.
					queue.add(0, job);
					Debug.log(this, 3, "Inserted index 0: Notify waiting tasks");
					if (queue.size() > MAX_QUEUE_SIZE) {
						// Remove the last job from the queue.
						queue.removeLast();
					}
					// Wakes a worker sleeping until the old head's time so it re-times to the new
					// head.
					queueLock.notify();
				}
				else {
					// Finds the first index whose send time is strictly greater, so equal times go
					// after existing ones. Example: times [10,20,20,30] and sTime 20: idx1 2 gives
					// startIdx 3, idx1 3 gives endIdx 3, so the job is inserted at 3, after both
					// 20s.
					int startIdx = 0;
					int endIdx = queue.size();
					int idx1 = -1;
					// Find the proper place to insert this job.
					while (endIdx > startIdx) {
						idx1 = (startIdx + endIdx) / 2;
						tJob = (SmtpJob)(queue.get(idx1));
						if (sTime < tJob.getSendTime()) {
							// Look at the lower half.
							endIdx = idx1;
						}
						else {
							// Switch to looking in upper half.
							startIdx = idx1+1;
						}
					}
					// Now either startIdx or endIdx is where this job goes,
					// so do that, unless it is the end of the queue.
					if (startIdx < queue.size()) {
						Debug.log(this, 3, "Inserted index " + startIdx);
						// No notify here: the head is unchanged, so a waiting worker's timing
						// still holds.
						queue.add(startIdx, job);
						if (queue.size() > MAX_QUEUE_SIZE) {
							queue.removeLast();
						}
					}
					else {
						// Add at end of queue, but only if there is room.
						int curJobs = job.isUrgent() ? urgentJobs : normalJobs;
						// The counter was already raised above to include this job, so it is
						// appended only while the total is at most 50; otherwise it waits in the
						// database for a later refresh.
						if (curJobs <= MAX_QUEUE_SIZE) {
							// Example: a counter of 50 before this write becomes 51, so the job is
							// not appended.
							Debug.log(this, 3, "Adding at end of queue");
							queue.add(job);
						}	
					}
				}
			}
		}
	}

	/**
	 * Removes a <code>SmtpJob</code> from the relevant queue in memory and in
	 * the database.
	 */
	public void removeFromQueue(SmtpJob job) throws SmtpException {
		// Passes true so the table row is deleted too.
		removeFromQueue(job,true);
	}

	/**
	 * Removes a <code>SmtpJob</code> from the queue and optionally from the
	 * database.
	 */ 
	private void removeFromQueue(SmtpJob job, boolean deleteRow)
			throws SmtpException {
		// The trace entry is logged before any removal, whether or not the job is found.
		String type = (job.isUrgent() ? "Urgent" : "Normal");
		if (atraceLog.if_trace(SmtpTrace.tRef3, SmtpTrace.T_JOB)) {
			atraceLog.log_str(SmtpTrace.tRef3,
				type + ": " + job.getJobId(), SmtpTrace.M_DELJOB);
		}

		removeFromQueue(job,deleteRow, (job.isUrgent() ? urgentQueue : normalQueue));
	}

	/**
	 * Removes a <code>SmtpJob</code> from the queue and optionally from the
	 * database.
	 */
	private void removeFromQueue(SmtpJob job, boolean deleteRow,
			LinkedList queue) throws SmtpException {
		boolean removeFromQueue = false;
		boolean removeFromRunning = false;
		String msgId = null;

		synchronized (queueLock) {
			// LinkedList.remove matches by the job's equals method; the running list is searched
			// only when the job is not in its window.
			removeFromQueue = queue.remove(job);
			if (!removeFromQueue) {
				removeFromRunning = runningQueue.remove(job);
			}

			// The row is deleted only for a job found in memory and only when deleteRow is true;
			// updateQueue passes false so the row is rewritten instead.
			if ((removeFromQueue || removeFromRunning) && deleteRow) {
				Database database = null;

				try {
					database = Database.getObject(SmtpService.dbh);
					database.execute("delete from smtp_job" +
						" where jobid=" + job.getJobId() + ";");
					database.commit();
					// Set only after a successful commit, so the message is considered for
					// deletion only after its job row is gone.
					msgId = job.getMessageId();
				} catch (DBException de) {
					if (database != null) {
						database.rollback();
					}
				} finally {
					Database.freeObject(database);
				}
			}
			// Only window removals lower the counter; waitForWork already lowered it when moving a
			// job to the running list.
			if (removeFromQueue) {
				int tCnt = 0;
				if (job.isUrgent()) {
					tCnt = --urgentJobs;
				}
				else {
					tCnt = --normalJobs;
				}
				// Reloads only on a real delete; an update removal skips it because the job is
				// about to be reinserted.
				if (deleteRow && (queue.size() == 0) && (tCnt > 0)) {
					// This call should maintain the list in one transaction,
					// since we're holding the queue lock.
					refreshJobQueue(queue);
				}
			}
		}
		// Runs after queueLock is released. Example: two jobs share a message; removing the first
		// finds it still in use, removing the second deletes the message.
		if ((msgId != null) && (getMsgUseCount(msgId) == 0)) {
			Message.deleteMessage(msgId);
		}
	}

	/**
	 * Updates the relevant <code>SmtpJob</code> in memory and in the database.
	 */
	public void updateQueue(SmtpJob job) throws SmtpException {
		// insertInQueue then cleans recipients, updates the existing row since the job id is set,
		// and re-places the job by its current send time.
		removeFromQueue(job, false);
		insertInQueue(job);
	}

	/**
	 * Rewrites only the recipients column of the job's row; errors are logged and rolled back, not
	 * thrown, and the in-memory lists are left as they are.
	 */
	public static void updateJobRecipients(SmtpJob job) {
		Database database = null;
		PreparedStatement statement = null;
		try {
			database = Database.getObject(SmtpService.dbh);
			Connection connection = database.getDBConnection();
			if (connection == null) {
				throw new SmtpException("No database connection");
			}
			statement = connection.prepareStatement("update " +
				"smtp_job set recipients=? where jobid=" +
				job.getJobId() + ";");
			byte[] bytes = Database.serialize(job.getRecipients());
			statement.setBytes(1, bytes);
			statement.executeUpdate();
			database.commit();
		} catch (Exception e) {
			Debug.reportErr("com.cisco.aesop.smtp.SmtpJobQueue",
				"updateJobRecipients", 2, "Error updating job recipients: " + e);
			if (database != null) {
				database.rollback();
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ce) {
				}
			}
			if (database != null) {
				Database.freeObject(database);
			}
		}
	}

	/**
	 * True only when the urgent window's head send time has already passed.
	 */
	public static boolean isUrgentJobPending() {
		boolean retVal = false;
		synchronized (queueLock) {
			if ((urgentQueue != null) && (urgentQueue.size() > 0)) {
				SmtpJob urgentJob = (SmtpJob)urgentQueue.get(0);
				if (urgentJob.getSendTime() <= System.currentTimeMillis()) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * With both counters at fifty or less the in-memory lists are read; otherwise every row's
	 * msginfo is read from the table. Either way a message shared by several jobs appears once per
	 * job.
	 */
	public static LinkedList getMsgIds() {
		LinkedList msgIds = new LinkedList();
		// If there are not a whole lot of messages outstanding,
		// use the queued jobs in memory for the query.
		// Otherwise, do it via the database.
		if ((urgentJobs <= MAX_QUEUE_SIZE) && 
			(normalJobs <= MAX_QUEUE_SIZE)) {
			synchronized (queueLock) {
				getMsgIds(normalQueue, msgIds);
				getMsgIds(urgentQueue, msgIds);
				getMsgIds(runningQueue, msgIds);
			}
		}
		else {
			Database database = null;
			try {
				database = Database.getObject(SmtpService.dbh);
				ResultSet rset = database.query("select msginfo from " +
					"smtp_job;");
				String msginfo = null;
				while ((rset != null) && rset.next()) {
					msginfo = rset.getString("msginfo");
					if (msginfo != null) {
						// The message id is the text before the first colon; example "abc:xyz"
						// gives "abc". Rows leaving an empty id are skipped.
						int colIdx = msginfo.indexOf(":");
						if (colIdx != -1) {
							// If it's there, remove the recipients info.
							msginfo = msginfo.substring(0,colIdx);
						}
						// All's that's left should be the MessageId
						if (msginfo.length() > 0) {
							msgIds.add(msginfo);
						}
					}
				}
			} catch (Exception e) {
				Debug.log("com.cisco.aesop.smtp.SmtpJobQueue", 3,
					"getMsgIds: got exceptiomn: " + e);
			}
			finally {
				if (database != null) {
					Database.freeObject(database);
				}
			}
		}
		return msgIds;
	}

	private static void getMsgIds(LinkedList queue, LinkedList msgIds) {
		try {
			SmtpJob job = null;
			// Any exception stops the scan and leaves msgIds as filled so far.
			for (int cnt=0; cnt<queue.size(); cnt++) {
				job = (SmtpJob)queue.get(cnt);
				String msgId = job.getMessageId();
				if (msgId != null) {
					msgIds.add(msgId);
				}
			}
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Returns 1 if any queued job still uses the message, 0 otherwise.
	 */
	public static int getMsgUseCount(String msgId) {
		// The search stops at the first list with a match, since only whether the message is used
		// matters.
		int effCount = 0;
		int inUse;
		synchronized (queueLock) {
			if ((urgentJobs <= MAX_QUEUE_SIZE) && 
				(normalJobs <= MAX_QUEUE_SIZE)) {
				effCount += getMsgUseCount(normalQueue,msgId);
				if (effCount == 0) {
					effCount += getMsgUseCount(urgentQueue,msgId);
				}
				if (effCount == 0) {
					effCount += getMsgUseCount(runningQueue,msgId);
				}
			}
			else {
				Database database = null;
				PreparedStatement statement = null;
				try {
					database = Database.getObject(SmtpService.dbh);
					Connection connection = database.getDBConnection();
					if (connection == null) {
						throw new SmtpException("No database connection");
					}
					statement = connection.prepareStatement(
						"select count(msginfo) " +
						"from smtp_job where " +
						"msginfo ilike ?;");
					// Matches rows whose msginfo starts with the id followed by two pipe
					// characters; ilike compares without regard to case.
					statement.setString(1, msgId + "||%");
					ResultSet rset = statement.executeQuery();
					if ((rset != null) && rset.next()) {
						effCount  = rset.getInt("count");
					}
				} catch (Exception e) {
					Debug.log("com.cisco.aesop.smtp.SmtpJobQueue", 3,
						"getMsgUseCount: got exception: " + e);
				}
				finally {
					if (statement != null) {
						try {
							statement.close();
						} catch (Exception ce) {
						}
					}
					if (database != null) {
						Database.freeObject(database);
					}
				}
			}
			// Any positive count collapses to 1.
			inUse = (effCount > 0) ? 1 : 0;
		}
		return inUse;
	}

	private static int getMsgUseCount(LinkedList queue,  String msgId) {
		int cnt = 0;
		try {
			SmtpJob job = null;
			for (int i=0; i<queue.size(); i++) {
				job = (SmtpJob)queue.get(i);
				String mId = job.getMessageId();
				if ((mId != null) && mId.equals(msgId)) {
					cnt++;
				}
			}
		} catch (Exception e) {
		}
		return cnt;
	}

	/**
	 * Returns the list's total as an Integer, followed by one SmtpJobEntry per listed job. Any
	 * name other than "urgent" or "running", ignoring case, selects the normal window.
	 */
	protected static LinkedList getEntries(String whichQ) {
		LinkedList entries = new LinkedList();

		int totalJobs = 0;
		LinkedList jobQueue = null;
		boolean refreshQueue = true;
		synchronized (queueLock) {
			if (whichQ.equalsIgnoreCase("urgent")) {
				totalJobs = urgentJobs;
				jobQueue = urgentQueue;
			}
			else if (whichQ.equalsIgnoreCase("running")) {
				// Running jobs are not refreshed from the database.
				refreshQueue = false;
				jobQueue = runningQueue;
				totalJobs = jobQueue.size();
			}
			else {
				totalJobs = normalJobs;
				jobQueue = normalQueue;
			}
			// Reloads first when more rows exist than the window holds but it is below fifty, so
			// the listing shows a full window.
			if (refreshQueue && (totalJobs > MAX_QUEUE_SIZE) && 
					jobQueue.size() < MAX_QUEUE_SIZE) {
				refreshJobQueue(jobQueue);
			}
			entries.add(new Integer(totalJobs));
			getEntries(jobQueue,entries);
		}
		return entries;
	}

	private static void getEntries(LinkedList queue, LinkedList entries) {
		SmtpJob job = null;
		for (int cnt=0; cnt<queue.size(); cnt++) {
			job = (SmtpJob)queue.get(cnt);
			String sender = job.getSender();
			// Example: "5551234@host" with local prefix "555" becomes "1234"; a sender without '@'
			// such as "a/b/c" becomes "c".
			int at = sender.indexOf("@");
			if (at != -1) {
				sender = sender.substring(0,at);
				try {
					String pp = AesopLocationHelper.getLocalLocationPhonePrefix();
					if (sender.startsWith(pp)) {
						sender = sender.substring(pp.length());
					}
				}
				catch (AesopEntityException aee) {}
			}
			else {
				sender = sender.substring(sender.lastIndexOf("/") + 1);
			}
			LinkedList recipients = null;
			// For running jobs the stored row's recipient list is shown, not the job object's; a
			// null result skips the job.
			if (queue == runningQueue) {
				recipients = getDBRecipients(job.getJobId());
			}
			else {
				recipients = job.getRecipients();
			}
			if (recipients == null || recipients.size() == 0) {
				continue;
			}
			LinkedList prettyRecips = new LinkedList();
			AesopRemoteLocation location = null;
			int jobType = job.getType();
			// At most five recipients are shown per job.
			int tmp = Math.min(recipients.size(), 5);
			for (int i = 0; i < tmp; i++) {
				String entry = (String)recipients.get(i);
				if (entry != null) {
					// For type 2, each entry is looked up as a location id and shown as that
					// location's domain, or unchanged if not found.
					if (jobType == 2) {
						location = null;
						try {
							location =
								AesopLocationHelper.getLocationById(entry);
						}
						catch (AesopEntityException aee) {}
						if (location != null) {
							prettyRecips.add(location.getDomain());
						}
						else {
							prettyRecips.add(entry);
						}
					}
					else {
						int domain = entry.indexOf("@");
						if (domain != -1) {
							prettyRecips.add(entry);
						}
						else {
							// The previous location is reused while it still claims this entry,
							// avoiding another lookup; otherwise the first match of a new lookup
							// is used.
							if ((location == null) || 
									!location.isLocationAddress(entry)) {
								location = null;
								try {
									ArrayList list =
										AesopLocationHelper.
										getLocationFromAddress(entry);
									if ((list != null) && (list.size() > 0))
										location = (AesopRemoteLocation)list.get(0);
								}
								catch (AesopEntityException aee) {}
							}

							if (location != null) {
								String phonePrefix =
									location.getPhonePrefix();
								// Example: location id "12", phone prefix "9", entry "123456": the
								// id is cut to give "3456", the prefix makes "93456", and the
								// location's domain is appended after an "@".
								entry = entry.substring(
											location.getId().length());
								if (phonePrefix != null &&
										phonePrefix.length() > 0) {
									entry = phonePrefix + entry;
								}
								prettyRecips.add(entry + "@" +
									location.getDomain());
							}
							else {
								prettyRecips.add(entry);
							}
						}
					}
				}
			}
			// The send time is shown as hours, minutes and seconds only.
			SmtpJobEntry sje = new SmtpJobEntry(job.getJobId(),
				job.getType(), sender, prettyRecips,
				convertDate(job.getSendTime()), job.getRetryCount());
			entries.add(sje);
		}
		return;
	}

	/**
	 * Returns null when no row matches or any error occurs.
	 */
	private static LinkedList getDBRecipients(int jobid) {
		LinkedList recipients = null;
		Database database = null;

		try {
			database = Database.getObject(SmtpService.dbh);
			ResultSet rs = database.query("select recipients from " +
				"smtp_job where jobid=" + jobid + ";");
			if ((rs == null) || !rs.next()) {
				return recipients;
			}
			recipients = (LinkedList)
				Database.deserialize(rs.getBytes("recipients"));

		} catch (Exception e) {
		} finally {
			if (database != null) {
				Database.freeObject(database);
			}
		}
		return recipients;
	}

	private static String convertDate(long time) {
		// Example: time 0 in a UTC service time zone formats as "00:00:00".
		Calendar rightNow = Calendar.getInstance(SmtpService.getTimeZone());
		sdf.setCalendar(rightNow);
		return sdf.format(new Date(time));
	}
}
