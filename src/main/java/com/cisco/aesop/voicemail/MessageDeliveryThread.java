/*
 * Runs a pool of worker threads that deliver queued outgoing messages. A job is first made
 * durable: addJob stores the message, then addToQueue writes a vm_job row and only after that
 * commit appends the job to the in-memory jobQueue and wakes one worker. initialize reloads
 * surviving vm_job rows at startup, reads the pool bounds from sysdb and starts MIN_THREADS
 * workers. Each worker waits for SMTP, takes jobs from jobQueue, dispatches by message type, and
 * at the top of its next loop deletes the finished job's row and message. jobQueue's monitor
 * guards the queue; countLock guards the two thread counters and, where both are held, is taken
 * inside jobQueue.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;

/**
 * Handles the queueing and delivery of outgoing messages.
 */
public class MessageDeliveryThread extends Thread {
	 /**
	  * Holds VmJob objects; its own monitor is used for the wait and notify between addToQueue and
	  * the workers.
	  */
	 private static LinkedList jobQueue = new LinkedList();

	 /**
	  * Defaults, replaced by initialize from sysdb; if only the first read succeeds, just
	  * MAX_THREADS changes.
	  */
	 private static int MIN_THREADS = 2;
	 private static int MAX_THREADS = 5;

	 private static Object countLock = new Object();
	 /**
	  * Live workers, counted from the start of run until a worker exits.
	  */
	 private static int currentThreadCount = 0;
	 /**
	  * Workers holding a job, raised after a job is taken and lowered at the top of the next loop.
	  */
	 private static int activeThreadCount = 0;


	 /**
	  * Per-thread copies of the current job's fields, overwritten for each job.
	  */
	 private Message msg = null;
	 private LinkedList recipients = null;
	 private String localDomain = "";
	 private String localPhonePrefix = "";
	 private boolean hasSpokenName = false;
	 private long taskId = 0;

	 protected static void initialize() {

		  // read in any jobs from the database
		  VMDatabase db = null;
		  VmJob job = null;
		  // Rows are loaded in jobid order under the queue lock, so jobs added meanwhile by
		  // addToQueue land after them.
		  synchronized(jobQueue) {
			   Statement stmt = null;
			   try {
					db = VMDatabase.getObject();
					ResultSet rs = db.query("select * from vm_job order by jobid asc;");
					stmt = db.createStatement();
					while (rs != null && rs.next()) {
						 Message m = Message.getMessage(db, stmt, rs.getString("messageid"));
						 LinkedList l = (LinkedList)VMDatabase.deserialize(rs.getBytes("recipients"));
						 // Rows whose message is missing or whose recipient list is null or empty
						 // are deleted; a failed delete is rolled back and the row stays for the
						 // next start.
						 if (m != null && l != null && l.size() != 0) {
							  job = new VmJob(m, l, rs.getString("localdomain"), rs.getString("localphoneprefix"), rs.getBoolean("hasspokenname"), rs.getLong("taskid"));
							  job.setId(rs.getInt("jobid"));
							  jobQueue.add(job);
							  job = null;
						 } else {
							  try {
								   db.execute(stmt, "delete from vm_job where jobid=" + rs.getInt("jobid") + ";");
								   db.commit();
							  } catch (VMException e) {
								   db.rollback();
							  }
						 }
					}
			   } catch (Exception e) {
					// Any other error ends loading; jobs already queued are kept.
					Debug.reportErr("voicemail", "MessageDeliveryThread", 2, "Error retrieving jobs from DB: " + e.getMessage());
			   } finally {
					try { if (stmt != null) stmt.close(); } catch (Exception e) {}
					if (db != null) VMDatabase.freeObject(db);
			   }
		  }

		  try {
			   sysdbDir capDir = new sysdbDir("/sw/apps/platformCapabilities");
			   sysdbAttr attr = new sysdbAttr(capDir, "voicemail", "max_message_delivery_threads");
			   MAX_THREADS = attr.get(attrType.INT32).int32();
			   attr.relse();
			   attr = new sysdbAttr(capDir, "voicemail", "min_message_delivery_threads");
			   MIN_THREADS = attr.get(attrType.INT32).int32();
			   attr.relse();
			   capDir.relse();
		  } catch (sysdbException e) {
			   Debug.reportErr("voicemail", "MessageDeliveryThread", 2, "Error retrieving variables from sysdb: " + e.getMessage());
		  }
		  Debug.log("com.cisco.aesop.voicemail.MessageDeliveryThread", 3, "Throttle: " + MailboxManager.throttle + " MAX_THREADS: " + MAX_THREADS);
		  // Workers start only after the stored jobs are queued.
		  for(int i = 0; i < MIN_THREADS; i++) {
			   // Start a few MDTs
			   MessageDeliveryThread newMDT = new MessageDeliveryThread();
			   newMDT.start();
			   newMDT.setPriority(MIN_PRIORITY);
		  }
	 }

	 protected static void addJob(com.cisco.aesop.voicemail.Message msg, LinkedList recipients) throws VMException {
		  addJob(msg, recipients, 0);
	 }

	 protected static void addJob(com.cisco.aesop.voicemail.Message msg, LinkedList recipients, long taskId) throws VMException {
		  // The message is committed in its own transaction before the job row is written, so a
		  // failure in addToQueue leaves the message stored without a job.
		  insertMsg(msg);
		  VmJob job = new VmJob(msg, recipients, taskId);
		  addToQueue(job);
	 }

	 protected static void addJob(com.cisco.aesop.voicemail.Message msg, LinkedList recipients, String localDomain, String localPhonePrefix, boolean hasSpokenName) throws VMException {
		  insertMsg(msg);
		  VmJob job = new VmJob(msg, recipients, localDomain, localPhonePrefix, hasSpokenName);
		  addToQueue(job);
	 }

	 private static void addToQueue(VmJob job) throws VMException {
		  Debug.log("com.cisco.aesop.voicemail.MessageDeliveryThread", 3, "adding job to queue");
		  // insert into db
		  VMDatabase db = null;
		  PreparedStatement ps = null;
		  try {
			   db = VMDatabase.getObject();
			   Connection con = db.getDBConnection();
			   if (con == null) throw new VMException("No database connection");
			   // The id comes from the sequence; reading currval on the same connection returns
			   // the value this session just drew, and the job's id is set only if exactly one row
			   // was inserted.
			   ps = con.prepareStatement("insert into vm_job values(nextval('vm_job_jobid_seq'),?,?,?,?,?,?);");
			   ps.setString(1, job.getMsg().getMsgId());
			   ps.setBytes(2, VMDatabase.serialize(job.getRecipients()));
			   ps.setString(3, job.getLocalDomain());
			   ps.setString(4, job.getLocalPhonePrefix());
			   ps.setBoolean(5, job.getHasSpokenName());
			   ps.setLong(6, job.getTaskId());
			   if (ps.executeUpdate() == 1) {
					ResultSet rs = db.query("select currval('vm_job_jobid_seq');");
					if (rs.next()) {
						 int currval = rs.getInt("currval");
						 job.setId(currval);
						 Debug.log("com.cisco.aesop.voicemail.MessageDeliveryThread", 3, "Created job: " + currval);
					}
			   }
			   db.commit();
		  } catch (Exception e) {
			   if (db != null)
				    db.rollback();
			   throw new VMException("Error inserting job into database", e);
		  } finally {
			   try { if (ps != null) ps.close(); } catch (Exception e) {}
			   if (db != null)
				    VMDatabase.freeObject(db);
		  }

		  // Activate thread to send messages.
		  synchronized(jobQueue) {
			   // Queued only after the commit, so a job in memory always has a committed row that
			   // initialize can reload.
			   jobQueue.add(job);
			   // notify wakes at most one waiting worker.
			   jobQueue.notify();
			   synchronized(countLock) {
					// start another MDT if there are none available and we haven't hit the MAX
					if (activeThreadCount >= MIN_THREADS && currentThreadCount < MAX_THREADS) {
						 MessageDeliveryThread newMDT = new MessageDeliveryThread();
						 newMDT.start();
						 newMDT.setPriority(MIN_PRIORITY);
					}
			   }
		  }
	 }

	 /**
	  * static synchronized serializes all message inserts on the class object. Errors are rolled
	  * back, reported and rethrown.
	  */
	 private static synchronized void insertMsg(com.cisco.aesop.voicemail.Message msg) throws VMException {
		  Debug.log("com.cisco.aesop.voicemail.MessageDeliveryThread", 3, "inserting message into db");
		  // insert message
		  VMDatabase db = null;
		  try {
			   db = VMDatabase.getObject();
			   msg.insert(db);
			   db.commit();
		  } catch (Exception e) {
			   if (db != null)
				    db.rollback();
			   Debug.reportErr("MessageDeliveryThread", "insertMsg", 4, "got exception: " + e.getMessage());
			   throw new VMException("Error inserting msg", e);
		  } finally {
			   if (db != null)
				    VMDatabase.freeObject(db);
		  }
	 }

	 /**
	  * True only when the sysdb smtp phase reads exactly 100; any error counts as not ready. Both
	  * sysdb handles are released either way.
	  */
	 private static boolean isSmtpReady() {
		  boolean ok = false;
		  sysdbDir ps = null;
		  sysdbAttr attr = null;

		  try {
			   ps = new sysdbDir("/sw/info/ps");
			   attr = new sysdbAttr(ps, "smtp", "phase");
			   int phase = attr.get(attrType.INT32).int32();
			   if (phase == 100)
				    ok = true;
		  } catch (Exception e) {
		  } finally {
			   try { if (attr != null) attr.relse(); } catch (Exception e) {}
			   try { if (ps != null) ps.relse(); } catch (Exception e) {}
		  }
		  return(ok);
	 }

	 protected MessageDeliveryThread() {

	 }

	 public void run() {
		  VmJob job = null;
		  boolean paused = false;

		  synchronized(countLock) {
			   // Counted before the SMTP wait, so a waiting thread already counts toward the pool
			   // size.
			   currentThreadCount++;
		  }

		  // SMTP must be running before we start working...
		  //
		  while (!isSmtpReady()) {
			  try {
				  // Polls readiness every five seconds; interrupts are ignored.
				  sleep(5000);
			  } catch (InterruptedException ie){}
		  }

		  while(true) {
			   try {
					if (!paused) {
						 // Cleanup of the previous job happens here, so it covers jobs that hit
						 // the continue or failed with a non-pausing exception. It is skipped
						 // while paused, so a paused job is kept and delivered again.
						 if (job != null) {
							  // Jobs that reached the continue below also end here and are
							  // removed.
							  synchronized(countLock) {
								   activeThreadCount--;
							  }
							  // clean-up the job. remove from db.
							  VMDatabase db = null;
							  try {
								   db = VMDatabase.getObject();
								   // The job row and its message are deleted in one transaction;
								   // on VMException both stay.
								   db.execute("delete from vm_job where jobid=" + job.getId() + ";");
								   job.getMsg().delete(db);

								   db.commit();
							  } catch (VMException e) {
								   if (db != null)
									    db.rollback();

							  } finally {
								   if (db != null)
									    VMDatabase.freeObject(db);
							  }

							  job = null;
						 }
						 Debug.log(this, 3, "Waiting for work");
						 // block waiting to be notified of new work to do
						 synchronized(jobQueue) {
							  // A worker exits only while the queue is empty and more than
							  // MIN_THREADS are live. Example: MIN 2 with 4 live lets two idle
							  // workers exit.
							  while (jobQueue.size() == 0) {
								   // kill this MDT if there are too many
								   synchronized(countLock) {
										if (currentThreadCount > MIN_THREADS) {
											 currentThreadCount--;
											 return;
										}
								   }
								   try {
										// wait releases the queue lock until addToQueue calls
										// notify.
										jobQueue.wait();
								   } catch (InterruptedException e) {
								   }
							  }
							  if (jobQueue.size() > 0) {
								   job = (VmJob)jobQueue.removeFirst();
							  }
						 }
						 synchronized(countLock) {
							  activeThreadCount++;
						 }
					}

					// The counters are read without countLock, so the logged values are
					// approximate.
					Debug.log(this, 3, "Delivering Message. threads: " + currentThreadCount + ", active: " + activeThreadCount);
					paused = false;
					msg = job.getMsg();
					recipients = job.getRecipients();
					// An empty job skips delivery; its row is still deleted on the next loop.
					if (msg == null || recipients == null || recipients.size() == 0) continue;
					localDomain = job.getLocalDomain();
					localPhonePrefix = job.getLocalPhonePrefix();
					hasSpokenName = job.getHasSpokenName();
					taskId = job.getTaskId();
					// Type 50 and 51 go to broadcast delivery; a nonzero task id or empty local
					// domain uses sendMessage; everything else is delivered recipient by recipient
					// with NDRs.
					if (msg.getType() == 50) {
						 // broadcast msg...
						 Mailbox.sendBroadcastMessage(msg, (String[])null);
					} else if (msg.getType() == 51) {
						 // system broadcast msg...
						 Mailbox.sendBroadcastMessage(msg, recipients, false, (VMNotification)null);
					} else if (taskId != 0 || localDomain.equals("")) {
						 Mailbox.sendMessage(msg, recipients, taskId, false);
					} else {
						 // m2t...
						 // deliver to phone prefix local
						 // send NDRs if necessary
						 int type = msg.getType();
						 String mid = msg.getMsgId();
						 String sender = null;
						 // For type 7 the sender comes from getSender; otherwise it is the VPIM
						 // form of the sender address.
						 if (type == 7)
							  sender = msg.getSender();
						 else
							  sender = msg.getSenderAddress().getVPIMAddress();
						 String r = null;
						 boolean sendNdr = true;
						 LinkedList ndrs = null;
						 LinkedList ndrsReasons = null;

						 // Senders starting with non-mail-user, in any case, never get NDRs,
						 // though failures are still logged.
						 if (sender.toLowerCase().startsWith("non-mail-user"))
							  sendNdr = false;
						 if (recipients != null && recipients.size() > 0) {
							  // for each original recipient
							  while(recipients.size() > 0) {
								   // deliver the message
								   int ndrReason = 0;
								   try {
										r = (String)recipients.removeFirst();
										// strip off local domain and phone prefix
										String e164 = r;
										// Recipients in the local domain lose the domain and then
										// the phone prefix. Example: with prefix 9,
										// 91234@localDomain becomes 1234. A local address without
										// the prefix gets reason 102; other addresses are looked
										// up unchanged.
										int atIndex = e164.indexOf("@");
										if (atIndex != -1 && e164.substring(atIndex+1).equalsIgnoreCase(localDomain)) {
											 e164 = e164.substring(0, atIndex);
											 if (e164.startsWith(localPhonePrefix)) {
												  e164 = e164.substring(localPhonePrefix.length());
											 } else {
												  // e164 call-id does not have local phone prefix
												  // do not deliver to it
												  ndrReason = 102;
											 }
										}
										if (ndrReason == 0) {
											 Debug.log(this, 3, "Sending to: " + e164);
											 VMUser user = null;
											 // Type 7 also matches E.164 and fax numbers; if no
											 // user is found, the lookup falls back to DN.
											 if (type == 7)
												  user = VMUser.getUserByPhoneNoOrE164OrFaxNo(e164);
											 else
												  user = VMUser.getUserByPhoneNo(e164);
											 if (user == null)
												  user = VMUser.getUserByDN(e164);
											 if (user != null) {
												  // get the user's mailbox
												  Mailbox m = user.getPersonalMailbox();
												  if (m == null) {
													   // This continue moves on to the next recipient with
													   // reason 0, so no NDR is recorded; a recipient with
													   // no matching user likewise keeps reason 0.
													   continue;
												  } else {
													   Debug.log(this, 3, "Inserting into mailbox");
													   // insertMsg's return is used as the NDR reason, 0
													   // meaning delivered.
													   ndrReason = m.insertMsg(msg);
												  }
											 }
										}
								   } catch (VMException e) {
										// Any VMException for this recipient becomes reason 103.
										ndrReason = 103;
								   }
								   // if no ndr is necessary this will be 0
								   Debug.log(this, 3, "delivery reason: " + ndrReason);
								   // Types 3, 4 and 6 never collect NDRs. Reasons start at 100, so
								   // subtracting 100 gives the index into ndrReason.
								   if (type != 3 && type != 4 && type != 6 && ndrReason != 0) {
										if (ndrs == null) {
											 ndrs = new LinkedList();
											 ndrsReasons = new LinkedList();
										}
										ndrs.add(r);
										String ndrReasonStr = VMNotification.ndrReason[ndrReason-100];
										ndrsReasons.add(ndrReasonStr);
										Debug.reportErr(this, "receiveMail", 2, "Error delivering e-mail message to " + r + ": " + ndrReasonStr);
								   }
							  }
							  // NDRs are sent only when the sender accepts them and at least one
							  // recipient failed.
							  if (sendNdr && ndrs != null) {
								   // queue and send all necessary NDRs back to the sender
								   VMDatabase db = null;
								   try {
										String sndr = sender;
										db = VMDatabase.getObject();
										if (hasSpokenName) {
											 // This replaces msg, so the NDRs use the attachment.
											 msg = msg.getAttachment();
										}
										// The message, or its attachment when hasSpokenName is
										// set, is committed before the NDRs so they can refer to
										// its id.
										msg.insert(db);
										db.commit();
										VMDatabase.freeObject(db);
										db = null;
										Debug.log(this, 3, "Queuing NDRs to " + sndr);
										while(ndrs.size() > 0) {
											 r = (String)ndrs.removeFirst();
											 // Each NDR is sent from the failed recipient to the
											 // original sender saved in sndr; reasons are taken in
											 // the same order as the recipients.
											 sender = r;
											 Debug.log(this, 3, "NDR from " + sender);
											 SmtpClient.sendVpimNdr(sender, sndr, (String)ndrsReasons.removeFirst(), msg.getMsgId(), msg.isUrgent());
										}
								   } catch (VMException e) {
										// Only VMException is handled here; other exceptions reach
										// the outer catch.
										if (db != null) db.rollback();
										if (db != null) VMDatabase.freeObject(db);
										Debug.reportErr(this, "receiveMail", 2, "Error sending NDRs: " + e.getMessage());
								   }
							  }
						 } else {
							  Debug.log(this, 3, "No recipients for message id: " + mid);
						 }
					} // end else...m2t
			   } catch (Exception e) { // generic catch...
					Debug.log(this, 3, "MessageDeliveryThread: Got Exception: " + e.getMessage());
					// Errors mentioning shutdown or No connections pause the worker: it sleeps in
					// one-minute steps at least once, until VMDatabase.isShutdown is false, then
					// retries the same job. Other errors are only logged, and the job is deleted
					// on the next loop.
					if (e.getMessage() != null && (e.getMessage().indexOf("shutdown") != -1 || e.getMessage().indexOf("No connections") != -1)) {
						 paused = true;
						 Debug.log(this, 3, "MessageDeliveryThread: Job paused");
						 do {
							  try {
								   sleep(60000);
							  }catch(InterruptedException ie) {

							  }
						 } while (VMDatabase.isShutdown());
						 Debug.log(this, 3, "MessageDeliveryThread: Job restarted");
					}
			   }
		  }
	 }
}
