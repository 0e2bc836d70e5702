/*
 * Runs a low-priority background thread that sends notification e-mails for the jobs queued in the
 * outcall_email_job table. run first polls sysdb until the system phase reads 100. It then loops
 * for good: it sleeps for the delay from calculateWaitTime, reads up to 25 due jobs joined with
 * their device and message rows, and hands each one to sendEmailNotification. That method checks
 * preconditions, reads the SMTP server settings and builds a multipart MIME message from
 * getEmailBody, adding attachments only when checkAttachmentPreConditions allows, then sends it
 * through JavaMail. Whatever code comes back, run deletes the job row and commits before moving
 * on.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This thread sends e-mail notifications. Each e-mail notification that must be sent is represented
 * by a row in the table outcall_email_job.
 * 
 * The thread reads the rows that are due, builds the notification message (with the message
 * attachments where allowed) and sends it to the contact address of the device.
 * 
 * After a send attempt the row is deleted from the table, whatever the outcome.
 */
public class EmailNotificationSenderThread extends Thread
{
    /**
     * Trace handle used by every log call in the class; each trace is guarded by if_trace at level
     * 2, so the message strings are built only when that level is on.
     */
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MNOT);

    /**
     * When more than 25 jobs are due, the rest stay in the table; the next pass reaches them at
     * once because calculateWaitTime then returns a negative delay and run skips the wait.
     */
    private static final int MAX_EMAIL_JOBS_TO_READ = 25;   // max number of email jobs to read from table
    public static final String FROM_DISPLAY_NAME = "Cisco Unity Express";
    public static final String EMAIL_SUBJECT = "Message Notification";

    /**
     * Result codes of sendEmailNotification; run logs the code but handles every value with the
     * same delete, so no code keeps a row for another attempt.
     */
    private static final int EMAIL_SEND_SUCCESS = 1;
    private static final int EMAIL_SEND_RETRY = 2;
    private static final int EMAIL_SEND_FAILURE = 3;
    private static final int EMAIL_PRE_COND_FAIL = 4;

    /**
     * Both SMTP timeouts are 120000 ms, that is two minutes; they are strings because they go into
     * the Properties object handed to JavaMail.
     */
    private static final String SMTP_SOCKET_CONNECTION_TIMEOUT = "120000";
    private static final String SMTP_SOCKET_IO_TIMEOUT = "120000";

    /**
     * Pattern for the received-time line of the body; getEmailBody shows a sample of its output.
     */
    private static final String MACRO_DATE_FORMAT = "h:mm a, EEE, d MMM yyyy z";
 
   
    /**
     * The return in the startup catch is the method's only return statement. After startup, each
     * pass gets and frees its own VMDatabase object and statements, so nothing but the table
     * contents carries from one pass to the next.
     */
    public void run()
    {
        setPriority(Thread.MIN_PRIORITY);  // low priority thread
        sysdbAccess sysdbinstance = null ;
        
        //wait for System to come online
        if(atraceLog.if_trace(tRef,2))
        {
        	atraceLog.log_str(tRef,getString()+ "Waiting for system online",0);
        }
        try
        {
        	while(true)
        	{
        		// The sleep comes before each check, so the first check happens a minute after
        		// start and each failed check costs another minute.
        		Thread.sleep(60000) ;
        		sysdbinstance = new sysdbAccess("/sw/info/ps") ;
        		// The wait ends only when the ccn phase attribute equals 100, which the trace
        		// messages treat as the system being online; the instance is then left open for
        		// the finally block to release.
        		if(sysdbinstance.get("ccn","phase",attrType.INT32).int32() ==100)
        			break ;
        		sysdbinstance.relse() ;
        		sysdbinstance = null ;
        	}
        }
        catch(InterruptedException ie)
        {
        	// interrupted while waiting: proceed
        }
        catch (Exception se)
        {
        	// Any exception other than an interrupt, such as a sysdb read error, ends the thread
        	// here, so this thread sends no notifications at all.
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Error determining system online status: Stopping email sender thread");
        	Debug.reportErr("msgnotif", "processemail", 1, se);
        	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Error determining system online status: " + se,0);}
        	return ;
        }
        finally
        {
        	try 
        	{
        		// Releases the instance left by the break or by an exception thrown before relse;
        		// setting it to null after each release inside the loop keeps it from being
        		// released twice.
        		if(sysdbinstance != null) {sysdbinstance.relse(); }
        	} 
        	catch (sysdbException se)
        	{
        		Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Error releasing sysdb access");
        		Debug.reportErr("msgnotif", "processemail", 1, se);
        		if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Error releasing sysdb access: " + se,0);}
        	}        		
        }
        if(atraceLog.if_trace(tRef,2))
        {
        	atraceLog.log_str(tRef,getString()+ "Got system online: proceeding",0);
        }
        
        for (;;)
        {  
        	VMDatabase db = null;
        	Statement msgStmt = null, updtStmt = null;
        	// Polls once a minute while the database reports shutdown, so no query runs against a
        	// database that is shutting down; an interrupt only cuts one sleep short.
        	while(VMDatabase.isShutdown())
        	{
        		try 
        		{
        			Thread.sleep(60000);
				} 
        		catch (InterruptedException e) 
				{
					// catching exception, no action needed.
				}        		
        	}  // while(VMDatabase.isShutdown())
            
            // wait must be called while holding the lock on this, or it throws
            // IllegalMonitorStateException. A zero delay waits until a notify or interrupt, a
            // positive one waits at most that many ms, and a negative one is skipped because wait
            // rejects negative values.
            synchronized(this)
            {
                long waitTime = calculateWaitTime();
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Wait time=" +waitTime,0);} 
                        
                try
                {
                    // Example: next job due at 1,000,600 ms with the clock at 1,000,000 gives 600,
                    // so the thread sleeps 0.6 s; a job due at 999,000 gives -1000 and the batch
                    // is read at once.
                    if (waitTime >= 0)
                    {
                        wait(waitTime);
                    }
                }
                catch (InterruptedException ie)
                {
                	// catching exception, no action needed.
                }
            } // synchronized (this)

            try
            {        
                db = VMDatabase.getObject();
                Connection conn = db.getDBConnection(); 
                // The result set must be scrollable because the loop starts with rs.first(); the
                // DELETEs run on the separate updtStmt because executing another query on msgStmt
                // would close the result set being walked.
                msgStmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                // create statement that will be used for all updates.
                updtStmt = conn.createStatement();
                
                // The cutoff is taken once per pass, so a job that falls due while the batch is
                // being sent waits for the next pass.
                long nowMillis = Calendar.getInstance().getTimeInMillis();

                int uid;
                boolean jobFound = false;
                
                // The inner joins mean a job whose device_table, vm_device or vm_message row is
                // missing is never read here and never deleted by this thread. calculateWaitTime
                // uses the same joins, so such rows do not shorten the wait either. Ordering by
                // nextSendTime with the row limit sends the oldest due jobs first.
                ResultSet rs = db.query(msgStmt, "SELECT " +
                		                                "outcall_email_job.owner_id, " +
                		                                "outcall_email_job.nextSendTime, " +
                		                                "outcall_email_job.uid, " +
                		                                "outcall_email_job.device_id, " +
                		                                "outcall_email_job.target_id, " +
                		                                "device_table.contact, " +
                		                                "device_table.extra_text, " +
                		                                "device_table.device_type, " +
                		                                "vm_device.attach_vm, " +
                		                                "vm_device.preference, " +
                		                                "vm_message.sender, " +
                		                                "vm_message.CallerName, " +
                		                                "vm_message.urgent, " +
                		                                "vm_message.private, " +
                		                                "vm_message.ndrreason, " +
                		                                "vm_message.messagetype " +
                		                                "FROM outcall_email_job, " + 
                		                                "device_table, " + 
                		                                "vm_device, " + 
                		                                "vm_message " 
                		                                +"WHERE " +
                		                                "outcall_email_job.nextSendTime <= " + nowMillis + " AND " +
                		                                "outcall_email_job.device_id = device_table.device_id AND " +
                                                        "outcall_email_job.device_id = vm_device.device_id AND " +
                                                        "outcall_email_job.uid = vm_message.uid " +
                                                        "ORDER BY outcall_email_job.nextSendTime ASC "
                                                        +"LIMIT " + MAX_EMAIL_JOBS_TO_READ + ";");
       
                // Declared outside the row loop but reassigned on every row, so no caller id
                // carries over from one job to the next.
                String callerid = null;
                
                if (rs.first()) //checking we have atleast one result
                {
                    jobFound = true;
                    // Advances with rs.next() at the bottom of the body: continue while another
                    // row exists, break after the last one.
                    for(int counter = 1;;)
                    {
                    	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Processing job: " + counter,0);}
                    	String sender = rs.getString("sender");                
                    	String callername = rs.getString("CallerName");   
                        
                    	int msgtype = rs.getInt("messagetype"); 
                         
                    	VMAddress senaddr = getSenderAddress(sender, msgtype);
                    	
                    	// The caller id is shown only when the sender address has a phone number
                    	// and MailboxManager.playCallerId() allows it; otherwise callername is
                    	// cleared too, so the body prints no name beside "unknown sender".
                    	if(senaddr.getPhoneno() != null && MailboxManager.playCallerId() == true)
                    	{
                    		callerid = senaddr.getPhoneno();   /* display caller id.*/
                    	}
                    	else
                    	{
                    		callerid = "unknown sender";
                    		callername = null ;
                    	}
                    	
                        // keep only the part after the last '/'
                        int index =callerid.lastIndexOf("/");
                        // Keeps only the text after the last '/', so "a/b/1001" becomes "1001"; a
                        // value with no slash, including "unknown sender", stays whole.
                        if(index != -1)
                        {
                        	callerid = callerid.substring(index +1);
                        }
                                                   
                        
                        uid = rs.getInt("uid");
                        int deviceId = rs.getInt("device_id");                        
                        String targetID = rs.getString("target_id");                 
                        // Copies each joined column into the job, so sendEmailNotification and its
                        // helpers work from this snapshot without reading the result set again.
                        EmailNotificationJob job = new EmailNotificationJob(rs.getString("owner_id"),
                                                                            rs.getString("contact"),
                                                                            rs.getString("extra_text"),
                                                                            rs.getLong("nextSendTime"),
                                                                            rs.getInt("device_type"),
                                                                            deviceId,
                                                                            0,
                                                                            rs.getBoolean("attach_vm"),
                                                                            rs.getBoolean("urgent"),
                                                                            rs.getBoolean("private"),
                                                                            rs.getInt("ndrreason"),
                                                                            uid,
                                                                            msgtype,
                                                                            rs.getString("preference"),
                                                                            callerid ,
                                                                            callername ,
                                                                            targetID);

                        if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Got a job: " + job,0);} 
                        // sendEmailNotification catches its own failures and returns a code, so an
                        // exception reaching run's catch comes from the database work or from
                        // reading columns.
                        int rc = sendEmailNotification(job);
                        if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Send email rc=" + rc,0);}
                        
                        switch(rc)
                        {
                            // RETRY, FAILURE and PRE_COND_FAIL all fall to default, which shares
                            // this branch with SUCCESS, so the row is deleted for every result.
                            case EMAIL_SEND_SUCCESS:
                            default:
                            	if(atraceLog.if_trace(tRef,2))
                                {
                            		atraceLog.log_str(tRef,getString() + "Deleting email job: " +
                            		                                             "Device ID=" + deviceId +
                            		                                             ", UID=" + uid,0);
                                }
                            	// The pair of device_id and uid picks out this one job row; both
                            	// ids are ints concatenated straight into the SQL.
                            	String updtStr = "DELETE FROM outcall_email_job " +
						                    	 	"WHERE device_id = " + deviceId + " AND " +
						                    	 	"uid = " + uid +
						                    	 	";";                             
                                                               
                                db.execute(updtStmt, updtStr);

                                // Committing after each delete means the jobs already handled in
                                // this batch stay deleted even if a later row fails and the catch
                                // rolls back.
                                db.commit();
                                
                                break;                                
                        } 
                        
                        if(rs.next() == true)
                        {
                        	continue;
						}                                                
                        break;
                    }
                }
                // jobFound stays false when the thread woke but no row was due, for example after
                // a notify or when a zero wait ends with nothing due.
                if(! jobFound)
                {
                	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"No job found. Seems like there is a problem",0);}
                }                                   
            }//try
            catch (Exception e)
            {
	        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Got exception processing email job");
                Debug.reportErr("msgnotif", "processemail", 1, e);
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Got exception in while loop: " + e,0);}
                // Rolls back any uncommitted delete from the row that failed; the remaining rows
                // of the batch are left in the table and are still due on the next pass.
                if(db != null)
                {
                    db.rollback();
                }
            }
            finally
            {
                // closing a statement also closes its result set
                try { if(msgStmt != null) msgStmt.close(); } catch (Exception ignore) {}
                // Each close has its own try, so a failure closing msgStmt still lets updtStmt
                // close and the database object be freed.
                try { if(updtStmt != null) updtStmt.close(); } catch (Exception ignore) {}
                if(db != null)
                {
                    // Frees the database object on every pass, including after an exception,
                    // before the next wait begins.
                    VMDatabase.freeObject(db);
                }
            }
        }//while(true)
    }  // run()
    
    // Builds the sender address; message types 3, 4 and 6 use a different address flag.
    private static VMAddress getSenderAddress(String senaddr, int mtype)
    {
    	// Message types 3, 4 and 6 get false as the second flag and all other types get true,
    	// while the third flag is true in both cases; run reads only getPhoneno from the result.
    	VMAddress sender = null;
    	switch (mtype)
    	{
    		case 3:
            case 4:
            case 6:
          	sender = new VMAddress(senaddr, false, true);
            break;

            default : sender = new VMAddress(senaddr, true, true);
   		}
    	return sender;
   	} //private static VMAddress getSenderAddress(String senaddr, int mtype)
    
    /**
     * Calculates the amount of time to wait until the next email job
     * @return The time in milliseconds to wait until the time the next email job is scheduled to be sent.
     *          Returns 0 if there are no email jobs scheduled, in which case the calling method
     *          waits until notified. A negative number means the next job is already due.
     */
    private long calculateWaitTime()
    {
        // Starts at 0, so a query that yields no row leaves the thread waiting until notified.
        long waitTime = 0;
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        VMDatabase db = null;
        try
        {
            db = VMDatabase.getObject();
            // When no job matches, MIN yields SQL NULL, and getLong returns 0 for NULL, so
            // waitTime stays 0.
            String query = "select min(outcall_email_job.nextSendTime) from outcall_email_job, device_table, vm_device, vm_message " +
                           "where outcall_email_job.device_id = device_table.device_id and " +
                           "outcall_email_job.device_id = vm_device.device_id and " +
                           "outcall_email_job.uid = vm_message.uid;";
            ResultSet rs = db.query(query);
            if((rs != null) && (rs.first()))
            {
                waitTime = rs.getLong(1);
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"calculateWaitTime(): current time: " + currentTimeMillis + ", job time: " + waitTime,0);} 
                // Only a positive stored time becomes a delay: next job at 5,000 with the clock at
                // 2,000 gives 3,000 ms, while a job due at 1,000 gives -1,000, which run treats as
                // due now.
                if(waitTime > 0)
                {
                    waitTime -= currentTimeMillis;
                }
            } // if((rs != null) && (rs.first()))
        }
        catch (Exception e)
        {
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Got exception calculating wait time");
            Debug.reportErr("msgnotif", "processemail", 1, e);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Got exception calculating wait time: " + e,0);}
            // retry after the same 60 second interval used when polling the database
            waitTime = 60000;
        }
        finally
        {
            // free resources
            if(db != null)
            {
                // Freed in finally so the database object is returned even when the query throws.
                VMDatabase.freeObject(db);
            }
        }
        return waitTime;
    }    
 
    
    /**
     * Checks preconditions, reads the SMTP settings, builds the body and sender, then composes and
     * sends. It returns PRE_COND_FAIL, FAILURE for a missing SMTP address, a config read error or
     * failed authentication, RETRY for any other exception while building or sending, and SUCCESS
     * once Transport.send returns.
     */
    private int sendEmailNotification(EmailNotificationJob job)
    {
        String smtpAddress = "";
        String smtpPort = "";
        SMTPAuthenticator smtpAuth = null;
        boolean authRequired = false; 
        String authUserID = null;
        String authPassword = null;
        
        if (!checkSendPreConditions(job))
        {
            return EMAIL_PRE_COND_FAIL;
        }
        
        if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"sendEmailNotification: checkSendPreConditions passed",0);}
        
        try
        {
            
            // The SMTP settings are read again for every job, so configuration changes apply to
            // the next send while the thread keeps running.
            HashMap smtpAttribs = SmtpServer.getAttributes();
            
            smtpAddress = (String)smtpAttribs.get("address");
            if(smtpAddress == null || smtpAddress.equals(""))
            {
            	Debug.reportErr("msgnotif", "processemail", 4 ,"EmailSender: Smtp server not configured: Cannot send notification");
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Smtp server not configured: Cannot send notification",0);}
                return EMAIL_SEND_FAILURE;
            }
            smtpPort = (String)smtpAttribs.get("port");
            
            // Credentials are read only when the flag is true; otherwise authUserID and
            // authPassword stay null and no authenticator is made.
            authRequired = ((Boolean)smtpAttribs.get("authRequired")).booleanValue();
            if(authRequired)
            {
            	authUserID = (String)smtpAttribs.get("userid");
                authPassword = (String)smtpAttribs.get("password");
            }
        }
        catch (ConfigManagerException cme)
        {
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Error reading smtp info");
            Debug.reportErr("msgnotif", "processemail", 1, cme);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Error reading smtp info: " + cme,0);}
            return EMAIL_SEND_FAILURE;
        }

        String from = getFromAddress();
        String text = getEmailBody(job);
             
        try
        {
        	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Begin processing email job, UID=" + job.getUID(),0);}
            
            // These puts change the JVM-wide system properties object, so the values written here
            // stay visible to the rest of the process and are overwritten on each send.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", smtpAddress);
            
            // A null or empty port falls back to 25, the standard SMTP port.
            if (smtpPort == null || smtpPort.length() == 0) {
            	props.put("mail.smtp.port", "25");
            }
            else {
				props.put("mail.smtp.port", smtpPort);
            }
        	
            // set socket timeouts to a specific, non-extreme value
            props.put("mail.smtp.connectiontimeout", SMTP_SOCKET_CONNECTION_TIMEOUT);
            props.put("mail.smtp.timeout", SMTP_SOCKET_IO_TIMEOUT);
        	
            Session smtpSession = null;
            if(authRequired)
            {
                props.put("mail.smtp.auth", "true");
                smtpAuth = new SMTPAuthenticator(authUserID, authPassword);
                // Session.getInstance creates a new session per job, so the properties and
                // authenticator set for this job are the ones used.
                smtpSession = Session.getInstance(props, smtpAuth);
            }
            else
            {
                props.put("mail.smtp.auth", "false");
                smtpSession = Session.getInstance(props, null);
            }
        
            // create a message
            Date sentDate = new Date();
            
            javax.mail.Message msg = new MimeMessage(smtpSession);
            msg.setFrom(new InternetAddress(from, FROM_DISPLAY_NAME));
            // Non-strict parsing accepts a comma-separated list, so the contact may name several
            // recipients; a malformed contact throws, and the generic catch turns that into
            // EMAIL_SEND_RETRY.
            msg.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(job.getContact(), false));
            msg.setSubject(EMAIL_SUBJECT);
            msg.setSentDate(sentDate);
            
            // The text body goes in as the first part, and any attachments follow it.
            Multipart mp = new MimeMultipart();
            BodyPart bp = new MimeBodyPart();
            bp.setText(text);
            mp.addBodyPart(bp);
            
            if(checkAttachmentPreConditions(job))
            {
                Message vm = Message.getMessage(job.getUID());  // message to attach
                
                // fax messages can have zero to many fax attachments
                String[] faxOids = vm.getValidFaxOids();
                if((faxOids != null) && (faxOids.length != 0))
                {
                    // Adds one part per fax oid. Each oid is parsed as an int, so a non-numeric
                    // oid throws and the job ends as RETRY. Every fax part gets the same name from
                    // getTifFileName.
                    for(int lcv = 0;lcv < faxOids.length;lcv++)
                    {
                        int oid = Integer.parseInt(faxOids[lcv]);
                        BodyPart bp2 = new MimeBodyPart();
                        FaxDataSource fds = new FaxDataSource(oid);
                        
                        String tifFilename = vm.getTifFileName();
                        
                        bp2.setDataHandler(new DataHandler(fds));
                        bp2.setFileName(tifFilename);
                        
                        mp.addBodyPart(bp2);
                    } // for
                } // if((faxOids != null) && (faxOids.length != 0))
               
                // checking for validity of Vmail audio voice message
                String[] audioOids = vm.getValidAudioOids();
                // The audio goes in as one part built from the whole message through VMDataSource,
                // however many oids are listed; the oids only decide whether the part is added.
                if((audioOids != null) && (audioOids.length != 0))
                {
                    BodyPart bp2 = new MimeBodyPart();
                    
                    String normalFilename = vm.getFileName();
                    
                    VMDataSource vmds = new VMDataSource(vm);
                    
                    bp2.setDataHandler(new DataHandler(vmds));
                    bp2.setFileName(normalFilename);
                    
                    mp.addBodyPart(bp2);
                } //if((audioOids != null) && (audioOids.length != 0))
                
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Attachment body part added" + ", UID=" + job.getUID(),0);}
            } // if(checkAttachmentPreConditions(job))
            
            msg.setContent(mp);
            // Transport.send connects, sends and closes using the session held by msg; the socket
            // timeouts set above bound how long this call can block the thread.
            Transport.send(msg);   // send the message
            
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Sent successfully, UID=" + job.getUID(),0);}
            
            return EMAIL_SEND_SUCCESS;
        }
        catch (AuthenticationFailedException authme)  
        {
        	// This catch must stay above the generic one, since AuthenticationFailedException is
        	// also an Exception; it maps rejected credentials to EMAIL_SEND_FAILURE rather than
        	// RETRY.
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Smtp authentication failed, UID=" + job.getUID());
            Debug.reportErr("msgnotif", "processemail", 1, authme);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Smtp authentication failed, UID= " + job.getUID() + " :" + authme,0);}
            return EMAIL_SEND_FAILURE;
        }
        catch (Exception e)
        {
            Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Error sending email, UID=" + job.getUID());   
            Debug.reportErr("msgnotif", "processemail", 1, e);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Error sending email, UID= " + job.getUID() + " :" + e,0);}
            return EMAIL_SEND_RETRY;
        }
    } // sendEmailNotification(EmailNotificationJob job)
    
    /**
     * Builds the body in this order: optional pre-text, message type, owner, sender, received
     * time, optional extra text, optional post-text. For example, an urgent message with caller
     * name "Front Desk" and caller id 1001 yields "Message Type: Urgent" and "Message from: Front
     * Desk (1001)".
     */
    private String getEmailBody(EmailNotificationJob job)
    {
        StringBuffer theBody = new StringBuffer();       
        boolean fNTF = false;

        // non-delivery receipt message types
        if(job.getMessageType() == Message.MSG_NDR || job.getMessageType() == Message.MSG_NDR_FAX || job.getMessageType() == Message.MSG_NDR_EXTERNAL)
        {
        	fNTF = true;
        }

        // getPreTextMessage is called twice, once for the test and once for the append, so the
        // configuration is read twice per body.
        if(getPreTextMessage() != null)
        {
            theBody.append(getPreTextMessage());
            theBody.append("\n");
        }

        theBody.append("Message Type: ");    
        // The non-delivery check comes first, so a non-delivery receipt marked urgent still shows
        // "Non-delivery receipt", and urgent wins over private.
        if(fNTF)
        {
            theBody.append("Non-delivery receipt");
            
        }
        else if(job.getUrgent())
        {
            theBody.append("Urgent");
            
        }
        else if( job.getPrivate() )
        {
            theBody.append("Private");
            
        }
        else
        {
            theBody.append("Normal");
        }

        theBody.append("\nMessage for: ");
        theBody.append(job.getOwnerId());
        
        theBody.append("\nMessage from: ");
        if(fNTF)
        {
            theBody.append("Messaging System");         
        }
        else
        {    
        	// With no caller name only the sender value is printed; with one, the name comes first
        	// and the sender follows in parentheses.
        	if(job.getCallerName() == null)
	    	{
	    		theBody.append(job.getSender());
	    	}	    		
	    	else
	    	{
	    		theBody.append(job.getCallerName() + " ("+ job.getSender() + ")") ;
	    	}
        }
                           
        // Get the current date and time
        Calendar currentCal = Calendar.getInstance();
        // Format is like 8:37 AM, Sat, 11 Aug 2007 PDT
        SimpleDateFormat format = new SimpleDateFormat(MACRO_DATE_FORMAT);
        // The time printed is the clock when the body is built, formatted in the JVM's default
        // time zone and locale, not a time read from the message row.
        String msgTime = format.format(currentCal.getTime());
        
        theBody.append("\nMessage received time: ");
        theBody.append(msgTime);
        
        if(job.getExtraText() != null)
        {
            // The device's extra text comes after a blank line, below the fixed fields.
            theBody.append("\n\n" + job.getExtraText());
        }

        if( getPostTextMessage() != null)
        {
        	theBody.append("\n\n");
        	theBody.append(getPostTextMessage());
        }
        
        return theBody.toString();
    }

    private String getFromAddress()
    {
    	// A non-empty configured address, trimmed, is used as is; otherwise the address becomes
    	// do-not-reply at the host's DNS domain.
    	String fromAddress = MailboxManager.getEmailFromAddress().trim();	
    	if(fromAddress.equals("") == false)
    	{
    		return fromAddress;    	    	
    	}
    		    	
    	String domain = null;
        sysdbAccess acc = null;
        try
        {
            acc = new sysdbAccess("/sw/dns");
            domain = acc.get("host","domain",attrType.STR).str();
            
        }
        catch (Exception e)
        {
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: Error getting domain");
            Debug.reportErr("msgnotif", "processemail", 1, e);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Error getting domain",0);}
        }
        finally
        {
            try
            {
                if(acc != null) {acc.relse(); }
            }
            catch (sysdbException se)
            {
                Debug.reportErr("msgnotif", "processemail", 1, se);
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"Error releasing sysdb access: " + se,0);}
            }
        }
        if(domain == null)
        {
            // When the domain lookup throws or returns null, the sender falls back to
            // do-not-reply@invalid.
            domain = "invalid";
        }

        return ("do-not-reply" + '@' + domain);
    }

    /**
     * Returns the configured pre-text, or null when reading it throws or the text is longer than
     * 250 characters; null makes getEmailBody leave the line out.
     */
    private String getPreTextMessage()
    {
        String PreText = null ;

        try
        {
            PreText = MsgNotificationConfig.getPreNotificationText();
        }
        catch(Exception e)
        {
        	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,"PreText Config Read Error" + e,0);}

        }
        if(PreText != null && (PreText.length() < 0 || PreText.length() > 250))
        {
        	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,"PreText Error" + PreText,0);}
        	Debug.reportErr("msgnotif", "processemail", 1 ,"PreTextMessage Length Error");
            return null;
        }
        return PreText;
    }

    /**
     * Same rules as getPreTextMessage: null on a read error or on text longer than 250 characters,
     * and getEmailBody then leaves the post-text out.
     */
    private String getPostTextMessage()
    {
        String PostText = null ;

        try
        {
            PostText = MsgNotificationConfig.getPostNotificationText();
        }
        catch(Exception e)
        {
        	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,"PostText Config Read Error" + e,0);}

        }
        if( PostText != null && (PostText.length() < 0 || PostText.length() > 250 ) )
        {
        	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,"PostText Error" + PostText,0);}
        	Debug.reportErr("msgnotif", "processemail", 1 ,"PostTextMessage Length Error");
            return null;
        }
        return PostText;
    }

    
    
    /**
     * Returns true only when messaging is enabled for the owner and the contact is non-empty; any
     * exception counts as failure, and a false result leads run to delete the job without sending.
     */
    private boolean checkSendPreConditions(EmailNotificationJob job)
    {
        try
        {
            if(!Mailbox.areMessagesEnabledForOwner(job.getOwnerId())) 
            {
                // messaging turned off, do not send message
                if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"checkSendPreConditions failure" + ", Mailbox disabled, Owner=" +
                        job.getOwnerId() + ", UID=" + job.getUID(),0);}
                return false;
            }
            
            if(job.getContact() == null || job.getContact().equals(""))
            {
            	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"checkSendPreConditions failure" + ", Contact not provided: Owner=" +
                        job.getOwnerId() + ", UID=" + job.getUID(),0);}
                return false;
            }
                    
            return true;
        }
        catch (Exception e)
        {
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: checkSendPreConditions error, Owner=" +
                              job.getOwnerId() + ", UID=" + job.getUID());
            Debug.reportErr("msgnotif", "processemail", 1, e);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"checkSendPreConditions error, Owner=" +
                                                                                                    job.getOwnerId() + ", UID=" + job.getUID() + " :" + e,0);}
            return false;
        }
        
    }
    
    /**
     * Allows attachments only for device type 32 with attach_vm set and a non-private message,
     * checked in that order so the trace names the first check that fails. An exception yields
     * false, so the text notice is still sent without attachments.
     */
    private boolean checkAttachmentPreConditions(EmailNotificationJob job)
    {
        try
        {
            // attachments are only sent to e-mail devices
            if(job.getDeviceType() != 32)
            {
            	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"No attachment: not email, Owner=" +
                                                                                                    job.getOwnerId() + ", UID=" + job.getUID(),0);}
                return false;
            }
            
            // check if we should attach the message audio
            if(job.getAttachVM() == false)
            {
            	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"No attachment: systemwide, Owner=" +
                                                                                                    job.getOwnerId() + ", UID=" + job.getUID(),0);}
                return false;
            }
            
            if( job.getPrivate()   )
            {
            	if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"No attachment: private msg, Owner=" +
                                                                                                    job.getOwnerId() + ", UID=" + job.getUID(),0);}
                return false;
            }
            
            return true;
        }
        catch (Exception e)
        {
        	Debug.reportErr("msgnotif", "processemail", 1 ,"EmailSender: checkAttachmentPreConditions error, Owner=" +
                              job.getOwnerId() + ", UID=" + job.getUID());
            Debug.reportErr("msgnotif", "processemail", 1, e);
            if(atraceLog.if_trace(tRef,2)) {atraceLog.log_str(tRef,getString()+"checkAttachmentPreConditions error, Owner=" +
                                                                                                    job.getOwnerId() + ", UID=" + job.getUID()+" :"+e,0);}
            return false;
        }
    }

    /**
     * Prefix for most trace lines and error texts; the pre-text and post-text traces do not use
     * it.
     */
    private static String getString()
    {
        return "EmailSender: ";
    }

    /**
     * JavaMail calls getPasswordAuthentication when the server asks for authentication, and it
     * returns the pair captured at construction; sendEmailNotification makes a new instance for
     * each job that needs one.
     */
    private class SMTPAuthenticator extends Authenticator 
    {
        private String uid = null;
        private String pwd = null;

        protected SMTPAuthenticator(String uid, String pwd)
        {
            this.uid = uid;
            this.pwd = pwd;
        }

        protected PasswordAuthentication getPasswordAuthentication()
        {
            PasswordAuthentication pwdAuth = new PasswordAuthentication(uid,pwd);
            return pwdAuth;
        }
    }
}
