/*
 * Runs future-dated voicemail delivery on one low-priority background thread. Pending jobs sit in
 * a static TreeMap keyed by send time in milliseconds. initialize fills that map from the database
 * and starts the thread, and addJob, addPhoneJobForExternalUser, the requeue and retry paths and
 * the delete methods change it and call notify on it so the sleeping thread recomputes its wait.
 * run waits until the earliest key is due, then calls process_job, which removes that one job and
 * delivers it to local users, lists or an external number through an HTTP trigger. External jobs
 * that were triggered wait in a second map until processNonSubscriberOutcallResponse reports the
 * outcome or an hour passes.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * All state is static and shared by the worker thread and the static entry points, so the class
 * acts as a singleton scheduler. Only initialize creates an instance, through the private
 * constructor, and starts it.
 */
public class VMFutureMessageDeliveryThread extends Thread 
{
   /**
    * Stored in the jobtype column and on each job. process_job takes the external phone path only
    * for JOB_EXTERNAL_MSG and treats every other value as a future message.
    */
   public static final int JOB_FUTURE_MSG = 0;
   public static final int JOB_EXTERNAL_MSG = 1;
   /**
    * A recipient list is split on RECIPIENT_SEP, and each token may carry a numeric type before
    * FIELD_SEP, as in "1024_5551234,user2".
    */
   public static final String RECIPIENT_SEP = new String (","); 
   public static final String FIELD_SEP = new String ("_");
    
    /**
     * Keys are send times in epoch milliseconds and are kept unique by moving a clashing key up
     * one millisecond at a time, so firstKey is always the job due next. The map is also the
     * monitor that run waits on and that producers notify.
     */
    private static TreeMap jobQueueFutureMessage = null;
    /**
     * Holds external jobs whose outcall was triggered and whose outcome is still unknown. The key
     * is the recipient list followed directly by the message id, the same string that
     * processNonSubscriberOutcallResponse builds from destination plus mbxId.
     */
    private static TreeMap jobQueueNonSubscriber = null;
    private long taskId = 0;

    /**
     * Recomputed on every pass of run before it is used, so no value carries over between passes.
     */
    private static long sleepTime = 0;
    /**
     * Set only after initialize has started the thread. initialize returns early while it is true,
     * and both delete methods do nothing while it is false.
     */
    private static boolean running = false;

    private static int T_FUTURE = 1;
    /**
     * The trace reference and the T_FUTURE flag gate the sender-id trace lines in removeMessage.
     */
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_FMSG);
    
    /**
     * placePhoneCallToExternalUser appends its query parameters to this fixed local address.
     */
    private static final String SCRIPT_TRIGGER_URL = "http://localhost:8080/msgnotifytrg";
    /**
     * Retry schedule for a failed outcall. At retry count 0 the job is queued 5 minutes out, at
     * count 1 it is queued 10 minutes out, and at count 2, equal to MAX_RETRIES, an NDR is sent
     * instead.
     */
    private static final int MAX_RETRIES = 2;
    private static final int FIRST_RETRY= 0;
    private static final int FIRST_RETRY_DELAY = 5 * 60 * 1000; // 5 minutes 
    private static final int SECOND_RETRY_DELAY = 10 * 60 * 1000; // 10 minutes
    /**
     * Written as the third value of each row that addPhoneJobForExternalUser inserts, and
     * incremented after each successful commit.
     */
    private static int timeCount = 0;
    /**
     * Filled once in run after the system is ready. process_job waits on the voice port first and
     * then on the outcall resource before it triggers any external call.
     */
    private static VMResourceOutCall outcallResource = null;
    private static VMResourceVoicePort voiceportResource = null;

    /**
     * Private, so the only instance is the one initialize starts.
     */
    private VMFutureMessageDeliveryThread() throws VMException 
    {
    }

   /**
    * Synchronized on the class and guarded by running, so a second call while the thread runs
    * changes nothing. Otherwise it replaces both maps, reloads pending jobs from the database,
    * then starts the worker. A VMException aborts the start and leaves running false, so a later
    * call may try again.
    */
   protected static synchronized void initialize () throws VMException {
        Debug.log ("VMFutureMessageDeliveryThread::initialize",3,"Starting Future Message Thread(initialize) ");
        if ( running && jobQueueFutureMessage != null ) 
        {
           Debug.log ("VMFutureMessageDeliveryThread::initialize",3,"Future Message Delivery Thread already running..  ");
           return;
        }
        jobQueueFutureMessage  = new TreeMap ();
        jobQueueNonSubscriber = new TreeMap ();
        VMDatabase database = null;
        String query = null;
        String messageId = null;
        Long key = null;
        long epochTime = 0;
        int jobType = -1;
        //try to get connection
        Debug.log ("VMFutureMessageDeliveryThread::initialize",3,"List of current Jobs in the Future Message Queue ");
        
        try 
        {
             database = VMDatabase.getObject();
             // Selects rows in state 6 or 7 that have a job row, joined to the sender mailbox user
             // and the message. PostgreSQL's "distinct on" keeps one row per message id, so a
             // message with several job rows is loaded once, with that row's recipients and
             // jobtype.
             query = "select distinct on (vm_future_msg_job.messageid) vm_mbxusers.userdn, vm_usermsg.messageid, vm_usermsg.mailboxid, vm_usermsg.storetime, vm_future_msg_job.startTime, vm_message.totalmessagelength, recipients, jobtype from vm_usermsg, vm_future_msg_job, vm_mbxusers, vm_message  where (state='6' or state='7') and vm_usermsg.messageid=vm_future_msg_job.messageid and vm_usermsg.mailboxid=vm_mbxusers.mailboxid ;";
             ResultSet rs = database.query (query);
             while ( rs.next () ) 
             {
                  messageId = rs.getString ("messageId");
                  // Rows with no message id, no recipients, no mailbox id or no sender DN are
                  // skipped. A zero length or a zero start time is only logged, and such a row is
                  // still queued.
                  if ( messageId == null ) 
                  {
                        Debug.reportErr ("VMFutureMessageDeliveryThread::initialize", "Contructing the Future Message Queue", 4,"Missing messageId");
                        continue;
                  }
                  String recipients = rs.getString ("recipients");
                  if ( recipients == null ) 
                  {
                        Debug.reportErr ("VMFutureMessageDeliveryThread::initialize", "Contructing the Future Message Queue", 4,"Missing recipient");
                        continue;
                  }
                  long length = rs.getLong ("totalmessagelength");
                  if (length == 0 ) 
                  {
                        Debug.reportErr ("VMFutureMessageDeliveryThread::initialize", "Contructing the Future Message Queue", 4,"Missing message length ");
                  }
                  long sendTime = rs.getLong ("startTime");
                  // A zero start time becomes key 0, which is already past, so run hands that job
                  // to process_job as soon as it reaches the queue.
                  if ( sendTime == 0 ) 
                  {
                         Debug.reportErr ("VMFutureMessageDeliveryThread::initialize", "Contructing the Future Message Queue", 4,"Missing startTime");
                  }
                  String senderMailboxId = null;
                  senderMailboxId = rs.getString ("mailboxid");
                  if ( senderMailboxId == null ) 
                  {
                       Debug.reportErr ("VMFutureMessageDeliveryThread::initialize", "Contructing the Future Message Queue", 4,"Missing mailboxid");
                       continue;
                  }
                  String senderDN = rs.getString ("userdn");
                  if (senderDN == null) 
                  {
                      Debug.reportErr ("VMFutureMessageDeliveryThread::initialize", "Contructing the Future Message Queue", 4,"Missing Senders DN");
                      continue;
                  }
                  // Takes the text after the last slash of the DN as the sender id that later user
                  // lookups use. For "a/b/user1" this gives "user1". A DN with no slash gives
                  // lastIndexOf -1, so substring starts at 0 and the whole DN is used.
                  String senderMailboxId1 = senderDN.substring(senderDN.lastIndexOf("/")+1);
                  // getInt returns 0 for an SQL NULL, which already equals JOB_FUTURE_MSG. Only a
                  // stored negative value reaches the default below.
                  jobType = rs.getInt ("jobtype");
                  if ( jobType < 0 ) 
                  {
                       // set the default job type FutureMessage Job
                       jobType = JOB_FUTURE_MSG;
                  }
                
                  Date displayDate = new Date ();
                  displayDate.setTime (sendTime);
                  // get the message  
                  Message message = Message.getMessage (messageId);
                  // A job whose message row no longer exists is not queued, so its database row
                  // stays but is never delivered from this load.
                  if ( message != null ) 
                  {
                      Debug.log ("VMFutureMessageDeliveryThread::initialize",3,"MessageId ["+messageId+"] Recipients ["+recipients+"] sendTime ["+sendTime+"] sendTime["+displayDate.toString ()+"] SenderId ["+senderMailboxId+"] ");
                  }
                  else
                  {
                      Debug.log ("VMFutureMessageDeliveryThread::initialize (Message Id not found in database) continue ",3,"MessageId ["+messageId+"] Recipients ["+recipients+"] sendTime ["+sendTime+"] sendTime["+displayDate.toString()+"] SenderId ["+senderMailboxId+"] ");
                      continue;
                  }   
                  VMFutureMessageJob job = new VMFutureMessageJob (messageId,recipients,sendTime, jobType);
                  job.setSenderDN (senderDN);
                  job.setSenderMailboxId (senderMailboxId);
                  job.setSenderId(senderMailboxId1);
                  // The message length in milliseconds is copied onto the job here, while the
                  // message object is loaded.
                  job.setMessageTime(message.getLengthMillisec());
                  epochTime = sendTime;
                  // Resolves clashing send times. If 1000 is taken, the job goes to 1001, then
                  // 1002, and so on, so jobs due at the same time keep the order in which the
                  // query returned them.
                  key = new Long (epochTime);
                  while (jobQueueFutureMessage.containsKey (key)) 
                  {
                      long tempTime = epochTime + 1;
                      epochTime = tempTime;
                      key = new Long (epochTime);
                  }
                  jobQueueFutureMessage.put (key,job);
             }
        }
        catch (SQLException e) 
        {
            // An SQL failure is logged and swallowed, so the thread still starts with whatever
            // rows loaded before the failure.
            Debug.reportErr ("VMFutureMessageDeliveryThread ","contructor (SQL Exception)",4,"Exception: "+e);
            e.printStackTrace();
        }
        catch (VMException e)
        {
            Debug.reportErr ("VMFutureMessageDeliveryThread ","contructor (VMException)",4,"Exception: "+e);
            e.printStackTrace();
            // Rethrowing skips thread creation below, and the finally block still returns the
            // connection.
            throw e;
        }
        finally 
        {
            if ( database != null ) 
            {
                 // The connection goes back to the pool before the thread starts, so the worker
                 // never shares it.
                 VMDatabase.freeObject (database);
            }
            database = null;
        }
        // start runs before running is set, so the worker can be active for a moment while running
        // still reads false.
        VMFutureMessageDeliveryThread futureMessageThread = new VMFutureMessageDeliveryThread ();
        futureMessageThread.start ();
        futureMessageThread.setPriority (Thread.MIN_PRIORITY);
        Debug.log ("VMFutureMessageDeliveryThread::initialize",3,"Started Future Message Thread ");
        running = true;
        
    }

    /**
     * Takes the earliest job, delivers it and removes its key in the finally block. The outer loop
     * repeats only while the database is shut down or after a transient error. On the normal path
     * one call handles exactly one job, and run calls it again for the next.
     */
    private void process_job () 
    {
         Debug.log(this,3,"Processing the Job  "+ (new Date ()).toString ());

        
         VMDatabase database = null;
         String sqlStatement = "";
         Long p_key = null;
         LinkedList recipientEntities = new LinkedList();
         LinkedList ndrs = new LinkedList ();
         String jobMessageId = null;
         Message message = null;
         VMFutureMessageJob job = null;
         int isMessageAddressedToSelfViaList = 0;
         NDR ndr = null;
         boolean isUndeliverable = false;
         int failedAttempts = 0;

         TreeMap nonLocalJobs = null;
         String recipients = null;

         boolean result = false;

         // While the database reports shutdown, this polls every 60 seconds without taking a job
         // or a connection.
         while (true) {
          if (com.cisco.aesop.voicemail.VMDatabase.isShutdown()) {
            try {
                Thread.sleep(60000);
            }
            catch (InterruptedException e) {}
            continue;
          }
          else {
            try 
            {
               database = VMDatabase.getObject(0L);
               // the key and its job are read together, so a job deleted meanwhile is not half seen
               synchronized (jobQueueFutureMessage) {
                 p_key = (Long)jobQueueFutureMessage.firstKey();
                 job = (VMFutureMessageJob) jobQueueFutureMessage.get(p_key);
               }
               
               if (p_key == null) {
                       Debug.log (this,3,"Key returned from queue is null returning  ");
                       break;
               }
               long jobTime = p_key.longValue ();
               Date logDate = new Date ();
               logDate.setTime (jobTime);
               Debug.log (this,3,"Epoch Time  "+jobTime+" Time "+(logDate.toString ()));
                // get the fields from job
               Debug.log (this,3,"VMFutureMessage Job  senderMailboxId"+job.getSenderId());
                 
                 // The sender is found by the id taken from the DN, and the mailbox is built from
                 // the stored mailbox id. Later steps take mailbox != null as the sign that
                 // sender-side work can be done.
                 LocalUser sender = (LocalUser) UserHelper.getLocalUser(job.getSenderId());
                 VMUser vmsender = new VMUser (sender);
                 Mailbox mailbox = null;
                 if ( vmsender != null ) 
                 {
                     String mailboxId = job.getSenderMailboxId ();
                     mailbox = new Mailbox(mailboxId,vmsender,4);
                     Debug.log (this,3,"Got senders mailbox   "+job.getSenderMailboxId ());
                     jobMessageId = job.getMessageId ();
                     message = Message.getMessage (jobMessageId);
                     if ( message != null ) 
                     {
                        // The stored message is reset for delivery. Receive time becomes now,
                        // status becomes 1, it is flagged as a future message and the sender DN
                        // from the job is applied, all before either delivery path runs.
                        message.setReceiveTime (new Date ());
                        message.setStatus (1);
                        message.setFutureMsg (true);
                        Debug.log (this,3,"Sender DN: "+job.getSenderDN());
                        message.setSender(job.getSenderDN());
                     }
                     else
                     {
                       Debug.log (this,3,"System Error:: MessageId "+jobMessageId+" doesn't exist ");
                     }
                 }
                // For an external job the whole recipient list is a single external destination,
                // used both to build the ExternalUser and as the call destination.
                if ( job.getJobType() == JOB_EXTERNAL_MSG ) 
                {
                   ExternalUser externalUser = new ExternalUser (job.getRecipientList());
                   if ( !externalUser.isRestricted() ) 
                   {
                        // lookup the voice message
                      if ( message == null ) 
                      {
                            // Falls back to constructing the message by id when the lookup above
                            // returned null, so the attachment check below has an object to ask.
                            message = new Message (job.getMessageId ());
                      }
                      if ( message.hasAudioAttachment () ) 
                      {
                         Debug.log (this,3,"Waiting for resource (voiceport)  ");
                         // Each wait lasts at most 300000 ms, which is 5 minutes. If either
                         // resource stays busy, the job is requeued under the current time. That
                         // key differs from p_key, so the finally block, which removes p_key,
                         // leaves the requeued copy in place, and it comes due almost at once.
                         if (voiceportResource.waitForResource (300000) != true ) 
                         {
                              Debug.log (this,3,"Waiting for resource (voiceport) 5 minutes passed no port available  ");
                              // put the job back on the queue
                              requeuePhoneJobForExternalUser (job);
                        }
                        else
                        {
                          if (outcallResource.waitForResource (300000) != true )
                          {
                              Debug.log (this,3,"Waiting for resource (out) 5 minutes passed no outcallport available  ");
                               // put the job back on the queue
                              requeuePhoneJobForExternalUser (job);
                          }
                          else
                          {
                              Debug.log (this,3,"Got the resource for (outcall) ");
                              // Makes up to three attempts with a 1-second pause between them. A
                              // failure takes failedAttempts to 1 and then 2 with a sleep after
                              // each, and the third failure takes it to 3, which passes the >2
                              // test and leaves the loop with result false.
                              while (true) 
                              {
                                 result = placePhoneCallToExternalUser (job.getRecipientList(),job.getSenderId(),job.getMessageId());
                                 if (result) 
                                 {
                                     break;
                                 }
                                 Debug.log (this,3,"Failed to send the non subscriber message   ");
                                 failedAttempts++;
                                 if ( failedAttempts > 2 ) 
                                 {
                                   break;
                                 }
                                 Thread.sleep (1000);
                              } 
                              if ( failedAttempts > 2 && !result )
                              {
                                 // send NDR error 
                                 Debug.log (this,3,"Failed to send the non subscriber message job with details    Recipients "+job.getRecipientList()+" SenderId "+job.getSenderId());
                                 if ( mailbox != null ) 
                                 {
                                    // After three failed triggers the sender gets an NDR, the job
                                    // row for this recipient is deleted and committed, and the
                                    // message is marked type 52 and deleted from the sender
                                    // mailbox.
                                    Mailbox.insertNdr (mailbox,job.getRecipientList (),message,103,10);
                                    Debug.log (this,3,"Cleaning up the message from the queue and message table");
                                    sqlStatement = "delete from vm_future_msg_job where messageid='"+escapeSql(jobMessageId)+"' and recipients='"+escapeSql(job.getRecipientList ())+"';";
                                    database.execute (sqlStatement);
                                    database.commit ();
                                    message.setType (52);
                                    mailbox.deleteMessage (message);
                                 }
                              }
                              else
                              {
                                 // insert the job into the queue for non subscriber
                                 job.setTimeOnQueue (System.currentTimeMillis());
                                 synchronized (jobQueueNonSubscriber) {
                                    jobQueueNonSubscriber.put (new String(job.getRecipientList()+job.getMessageId()),job);
                                 }
                                 failedAttempts = 0;
                              }
                           }
                        }
                     }
                     else
                     {
                        // A message with no audio attachment cannot be played on a call, so the
                        // sender gets a fax NDR that carries the message id.
                        if ( mailbox != null ) 
                        {
                            String faxMessageId = message.getMsgId ();
                            Mailbox.insertFaxNdr ( mailbox, job.getRecipientList(),message,faxMessageId,2);
                        }
                     }
                   } 
                   else
                   {
                       // restricted external contact
                       if ( mailbox != null ) 
                       {
                            // A restricted external destination is never called and only produces
                            // an NDR with reason 112.
                            Mailbox.insertNdr (mailbox,job.getRecipientList (),message,112,10);
                       }
                   }
                }
                else
                {
                  // Holds the most recent numeric type prefix, or 0 if no token had one. Cleanup
                  // at 569 and 574 reads it, so it reflects only the last prefixed token in the
                  // list.
                  int personalJob = 0;
                  // If the sender mailbox is missing or disabled, no recipient is resolved, and
                  // the code drops through to the NDR, send and cleanup steps with empty lists.
                  if (mailbox != null && mailbox.isEnabled())
                  {
                     recipients = job.getRecipientList();
                     Debug.log(this, 3, "Recipient List   " + recipients);
                     // For "1_user2,1024_5551234,user3" the tokens are "1_user2", which becomes
                     // type 1 with id user2, "1024_5551234", which becomes an external job, and
                     // "user3", which has no prefix and is looked up as a local user.
                     StringTokenizer st = new StringTokenizer(recipients, RECIPIENT_SEP);
                     String recipient = new String();
                     // A fresh map for each job, so external recipients found in this list are
                     // sent only after the local recipients below.
                     nonLocalJobs = new TreeMap();
                     while (st.hasMoreTokens())
                     {
                        recipient = st.nextToken();
                        // if the recipients are prepended with types then we will check the type
                        int index = recipient.indexOf(FIELD_SEP);
                        String type = null;
                        // The type prefix counts only when the underscore is past the first
                        // character and the prefix is a number. "1024_5551234" gives type 1024 and
                        // recipient "5551234", while "_abc" and "john_doe" are taken whole as local
                        // user ids.
                        if (index > 0 && recipient.substring(0, index).matches("[0-9]+"))
                        {
                           type = recipient.substring(0, index);
                           recipient = recipient.substring(index + FIELD_SEP.length());
                           Debug.log(this, 3, "Recipient " + recipient + " Type " + type);
                        }
                        else
                        {
                           type = null;
                           Debug.log(this, 3, "Recipient " + recipient + " Type Could not be found setting it to LocalUser ");
                        }

                        ArrayList entities = null;
                        if ( type != null ) 
                        {
                           // Integer.decode reads a leading zero as octal, so "032" decodes to
                           // 26, not 32.
                           personalJob = Integer.decode(type).intValue();
                           if ( personalJob == 1024)
                           {
                              // A type 1024 token becomes a separate external job with send time
                              // 0. It is keyed in the local map by the current time, moved up a
                              // millisecond on a clash, and is never placed on the shared queue.
                              VMFutureMessageJob nonLocalJob = new VMFutureMessageJob(job.getMessageId(), recipient, 0, JOB_EXTERNAL_MSG);
                              nonLocalJob.setSenderId(job.getSenderId());
                              nonLocalJob.setSenderDN(job.getSenderDN());
                              nonLocalJob.setSenderMailboxId(job.getSenderMailboxId());
                              long timeSinceEpoch = System.currentTimeMillis();
                              Long sendKey = new Long(timeSinceEpoch);
                              synchronized (nonLocalJobs)
                              {
                                 while (nonLocalJobs.containsKey(sendKey))
                                 {
                                    timeSinceEpoch++; //(considering each Js has unique sent time)
                                    sendKey = new Long(timeSinceEpoch);
                                 }
                                 nonLocalJobs.put(sendKey, nonLocalJob);
                              }
                              // Skips the entity lookup and the single-match check, since external
                              // recipients are not directory entities.
                              continue;
                           }
                           else
                           {
                              // Type 32 ids are resolved among the sender's own collections. Every
                              // other type goes through a global search by id.
                              if (personalJob != 32) 
                                 entities = GlobalSearch.getMatchingEntities (new AesopQuery(personalJob, "id", recipient, 4), null);
                              else 
                              {
                                 entities = AesopCollectionHelper.getCollectionById(recipient, personalJob, job.getSenderId(), null, 4);
                              }
                              Debug.log (this,3,"AesopQuery entityType ["+personalJob+"] AesopConstants.ID id["+recipient+"] "+4);
                              Debug.log(this, 3, "Sender Id " + job.getSenderId() + "   id" + recipient);
                           }
                        }
                        else
                        {
                           // An unprefixed token is searched as entity type 1, the type the switch
                           // below casts to LocalUser.
                           AesopQuery usergetByFields = new AesopQuery(1, "id", recipient, 4);
                           Debug.log (this,3,"AesopQuery entityType [LOCAL_USER] AesopConstants.ID id["+recipient+"] "+4);
                           Debug.log(this, 3, "Sender Id " + job.getSenderId() + "   id" + recipient);
                           entities = GlobalSearch.getMatchingEntities (usergetByFields, null);
                        }
                        Debug.log (this,3,"AesopQuery ArrayList returned ["+recipient+"] "+4);
                        // Exactly one match is needed. A null result, no matches or several
                        // matches all lead to the NDR with reason 103 below, and the token is then
                        // dropped.
                        if ( (entities ) != null && entities.size() == 1 ) 
                        {
                           // Cleared for each recipient, so one undeliverable user does not mark
                           // the recipients after it.
                           isUndeliverable = false;
                           Debug.log (this,3,"AesopQuery ArrayList returned sucessfully with size");
                           AesopEntity rEntity = (AesopEntity)entities.get(0);
                           switch ( rEntity.getType ()) 
                           {
                           case 1:
                              LocalUser user1 = (LocalUser) rEntity;
                              
                              // A case-insensitive id match with the sender sets the self-address
                              // flag. Cleanup at 567 then keeps the sender's copy of the message
                              // instead of deleting it.
                              if ( sender != null && sender.getId().compareToIgnoreCase(user1.getId()) == 0)
                              {
                                 Debug.log(this, 3, "Message is addressed to itself ");
                                 isMessageAddressedToSelfViaList = 1;
                              }
                              VMUser vmUser = new VMUser(rEntity);
                              Mailbox usermbx = vmUser.getPersonalMailbox ();
                              // A recipient with no personal mailbox gets an NDR with reason 102.
                              // A mailbox that is present but disabled gets reason 101. Only
                              // resolved recipients without such a problem reach the send list.
                              if ( usermbx == null ) 
                              {
                                 Debug.log (this,3,"The User doesn't have the mailbox !!!!");
                                 // set up undeliverable message ndr
                                 isUndeliverable = true;
                                 ndr = new NDR ();
                                 ndr.setRecipient (rEntity);
                                 ndr.setReason (102);
                              }
                              else
                                    if ( !usermbx.isEnabled() ) 
                              {
                                    Debug.log (this,3,"The User mailbox is disabled  !!!!");
                                    // undeliverable message
                                    isUndeliverable = true;
                                    ndr = new NDR ();
                                    ndr.setRecipient (rEntity);
                                    ndr.setReason (101);
                              }
                              break;
                           case 16:

                              // For a public or private list, the only check is whether the sender
                              // is a member, and that sets the same self-address flag. The list
                              // itself is always added as a recipient.
                              AesopPublicList list = (AesopPublicList) rEntity;
                              if (sender != null && list.isMember(sender)){
                                 Debug.log(this, 3, "Message is addressed to itself via public list");
                                 isMessageAddressedToSelfViaList = 1;
                              }
                              break;

                           case 32:
                              AesopPrivateList collection = (AesopPrivateList) rEntity;
                              if (sender != null && collection.isMember(sender)) {
                                 Debug.log(this, 3, "Message is addressed to itself via private list");
                                 isMessageAddressedToSelfViaList = 1;
                              }
                              break;
                           default:
                              break;
                           }
                           // Problem-free entities are collected so that all of them go out in one
                           // sendMessage call, and NDRs are held until every token has been
                           // examined.
                           if ( isUndeliverable != true ) 
                                 recipientEntities.add (rEntity);
                           else
                                 ndrs.add (ndr);
                        }
                        else
                        {
                           // not there in the global search return NDR
                           if ( entities == null )
                           {
                               Debug.log (this,3,"AesopQuery ArrayList returned sucessfully is null");
                           }
                           else
                           {
                                Debug.log (this,3,"AesopQuery ArrayList returned sucessfully .. Have more elements then expected "+entities.size ());
                           }
                           Mailbox.insertNdr (mailbox,sender,message,103);
                         }
                     }
                  }              
                  else
                  {
                     Debug.log (this,3,"Mailbox for Sender  "+vmsender.getUserId()+" is disabled ");
                  }
                  // Sends every NDR collected above to the sender mailbox, each with the recipient
                  // and reason code that were recorded.
                  if ( ndrs.size() > 0 )
                  {
                     for ( int i = 0 ; i < ndrs.size() ; i++ ) 
                     {
                           ndr = (NDR)ndrs.get(i);
                           Mailbox.insertNdr (mailbox,ndr.getRecipient(),message,ndr.getReason());
                           Debug.log(this, 3, "Sender " + sender +"Sending NDR for receiver " + ndr.getRecipient().getId());

                     }
                  }
            
                  if ( recipientEntities.size() > 0 ) 
                  {
                     Debug.log (this,3,"Number of recipients in the list "+recipientEntities.size());
                     // The message time is set to now and committed before sendMessage, so the
                     // delivered copy carries the actual delivery time rather than the scheduled
                     // one.
                     sqlStatement = "update vm_message set messagetime=" + System.currentTimeMillis() + " where messageid='"+escapeSql(jobMessageId)+"' "+";";
                     database.execute (sqlStatement);
                     database.commit ();
                     // If sendMessage returns a notification, only its first reason code is turned
                     // into an NDR for the sender.
                     VMNotification notification = Mailbox.sendMessage (message,recipientEntities,0L,false);
                     if ( notification != null ) 
                     {
                        Mailbox.insertNdr (mailbox,sender,message,notification.getReasons()[0]);
                     }
                     Debug.log(this, 3, "Message (Future)  " + message.getMsgId());
                     if (mailbox != null)
                     {
                        // A delivery to local recipients lowers the sender's FUTURE count by one
                        // for the whole job, however many recipients were reached.
                        mailbox.getMessageCounts().adjust(MessageCounts.FUTURE, -1);
                     }
                  }

                  // Each external job is sent on its own with the future-message flag set.
                  // nonLocalDiscount limits this loop to one FUTURE-count decrement, however many
                  // external recipients the list held.
                  if (nonLocalJobs != null)
                  {
                     Iterator iter = nonLocalJobs.values().iterator();
                     boolean nonLocalDiscount = false;
                     while (iter.hasNext())
                     {
                        LinkedList nonLocalRecipients = new LinkedList();
                        VMFutureMessageJob nonLocalJob = (VMFutureMessageJob) iter.next();
                        String nonLocalMessageId = nonLocalJob.getMessageId();
                        nonLocalRecipients.add(new ExternalUser(nonLocalJob.getRecipientList()));
                        boolean futureMsg = true;
                        Mailbox.sendMessage (Message.getMessage (nonLocalMessageId), nonLocalRecipients, 0L, futureMsg);
                        if (mailbox != null && nonLocalDiscount == false)
                        {
                           mailbox.getMessageCounts().adjust(MessageCounts.FUTURE, -1);
                           nonLocalDiscount = true;
                        }
                     }
                  }
                  if ( mailbox != null )
                  {
                       Debug.log (this,3,"Cleaning up the message from the queue and message table");
                       // Only rows of type JOB_FUTURE_MSG for this message are deleted, so
                       // external job rows created for the same message stay until their own
                       // outcome is handled.
                       sqlStatement = "delete from vm_future_msg_job where messageid='"+escapeSql(jobMessageId)+"' and "+
                       "jobtype="+JOB_FUTURE_MSG+" ;";
                       database.execute (sqlStatement);
                       database.commit ();

                       // A message addressed to its sender, directly or through a list, is left in
                       // place. Otherwise it is deleted from the sender mailbox, and marked type
                       // 52 first when the last prefix was 1024.
                       if (isMessageAddressedToSelfViaList == 0)
                       {
                          if (personalJob == 1024) 
                              message.setType(52);
                           mailbox.deleteMessage(message);
                           boolean eraseMsg = true;
                           // the message file stays while other deliveries still use it
                           if ((personalJob == 1024) && (Message.getUseCountForMessage(database, message.getMsgId()) > 1)) {
                                 eraseMsg = false;
                           }
                           if (eraseMsg)
                           {
                              mailbox.eraseDeletedMessage(message);
                           }
                        }
                  }
                  else
                  {
                       // Without a sender mailbox there is no copy to delete, so only the job row
                       // is removed.
                       Debug.log (this,3,"Cleaning up the message from the queue");
                       sqlStatement = "delete from vm_future_msg_job where messageid='"+escapeSql(jobMessageId)+"' and jobtype="+JOB_FUTURE_MSG+" ;";
                       database.execute (sqlStatement);
                       database.commit ();
                  }
              }
            }      
            catch ( Exception e ) 
            {
               // Every failure rolls back the connection. String.valueOf turns a null message into
               // "null", so the text checks below never fail on a null.
               if ( database != null )
                  database.rollback();
               Debug.reportErr ("VMFutureMessageDeliveryThread ", "process_job (VMException Exception)", 3, e);
               
		String errMsg = String.valueOf(e.getMessage());
		// Errors that mention neither "shutdown" nor "No connections" are treated as fatal and end
		// this call. The finally block still removes the key, so that job is dropped from the
		// queue.
		if ( (errMsg.indexOf("shutdown") == -1) && (errMsg.indexOf("No connections") == -1) ) {
	        	Debug.reportErr ("VMFutureMessageDeliveryThread (Fatal Error)", "process_job (VMException Exception)", 3, e);
			break;
		}
		// A transient error sleeps at least once, then keeps sleeping in 60-second steps while the
		// database stays shut down.
		do {
		    try {
			Thread.sleep(60000);
		    } catch (InterruptedException ex) {
		    }
		} while (VMDatabase.isShutdown());
		// The failed job's key stays on the queue, so the next pass takes the same job again.
		p_key = null;
		continue;
            }
            finally 
            {
               // synchronized access of the map
               if ( database != null ) 
               {
                  VMDatabase.freeObject (database);
                  database = null;
               }
               // Runs on every outcome, so the processed key leaves the queue even when the job
               // failed or was requeued, unless a transient error cleared p_key to keep it. A
               // requeued job survives only because it was stored under a different key while this
               // key was still present.
               synchronized (jobQueueFutureMessage)
               {
                  if (  p_key != null ) 
                        jobQueueFutureMessage.remove (p_key);
               }
            }
	    // Reached after a normal pass, so each call to process_job handles one job and returns
	    // control to run.
	    break;
          }
         }
   }

    /**
     * Polls every 60 seconds until both the smtp and ccn phases read 100, then fetches the two
     * call resources. After that it loops forever, sleeping until the earliest job is due and
     * processing it.
     */
    public void run () {

        setPriority(Thread.MIN_PRIORITY);
        Debug.log(this, 3, "Started the VMFutureMessageDeliveryThread  ");
        long timeSinceEpoch = 0;
        boolean emptyMap = false;
        long maxSleepTime = 300000;

	Debug.log(this, 3, "Waiting for SMTP ready...");
	while (!isSmtpReady()) {
	    try {
		Thread.sleep(60000);
	    }
            catch (InterruptedException e) {}
    	}
 	Debug.log(this, 3, "SMTP is now online...");

	Debug.log(this, 3, "Waiting for system to come online...");
	while (!isCCNReady()) {
	    try {
		Thread.sleep(60000);
	    }
            catch (InterruptedException e) {}
    	}
 	Debug.log(this, 3, "System online...");

        try {
            // Resource ids 1 and 2 are cast to the outcall and voice-port types. If getResource
            // throws, the error is logged and both fields keep their earlier values.
            outcallResource = (VMResourceOutCall) VMResourceManager.getResource(1);
            voiceportResource = (VMResourceVoicePort) VMResourceManager.getResource(2);
        }catch(VMException vmEx){
            Debug.log("VMFutureMessageDeliveryThread::initialize", 3, "Exception caught (VMResource Unable to create providers) ");
        }
                 
        while (true) 
        {
          try 
          {
            // If the first key is 90 seconds away, sleepTime is 90000 and the thread waits that
            // long, then goes round again. A key 10 minutes away is capped to 300000. A key that
            // is due or past gives 1000 or less, even a negative number, and the job is processed
            // at once.
            sleepTime = 0;
            emptyMap = false;
            timeSinceEpoch = System.currentTimeMillis();
            // an empty queue waits until a job is added, otherwise sleep until
            // the next job is due (at most five minutes) and check again
            if ( jobQueueFutureMessage.size() == 0 ) 
            {
                Debug.log(this, 3, "Empty Job (VMFutureMessageDeliveryThread )  ");
                emptyMap = true;
            }
            else
            {
              Debug.log(this, 3, "Non Empty Job (VMFutureMessageDeliveryThread )  ");
              sleepTime = ((Long)jobQueueFutureMessage.firstKey()).longValue() - timeSinceEpoch;
            }
            if ( sleepTime > maxSleepTime ) 
            {
               sleepTime = maxSleepTime;
            } 
            Debug.log(this, 3, "Sleep time for thread in minutes  " + (sleepTime/60000));
            synchronized(jobQueueFutureMessage)
            {
              
              if (sleepTime > 1000 )
              { 
                try {
                   jobQueueFutureMessage.wait (sleepTime);
                   // The thread goes round again after a wait rather than processing, because a
                   // notify may mean an earlier job arrived or the first job was deleted. The next
                   // pass recomputes the sleep from the current first key.
                   continue;
                } 
                catch (InterruptedException e) {
                   // An interrupted wait is only logged and falls through to the cleanup and
                   // process_job calls below, which take the first job whether or not it is due.
                   Debug.reportErr("VMFutureMessageDeliveryThread ", "run ", 3, "Exception: " + e);
                }
              }  
              else
              {
                 if ( emptyMap )
                 {
                   try {
                      // An empty queue waits with no timeout, so only a notify from a producer or
                      // delete method, or an interrupt, wakes the thread.
                      jobQueueFutureMessage.wait ();
                      continue;
                   }
                   catch (InterruptedException e) {
                      Debug.reportErr("VMFutureMessageDeliveryThread ", "run ", 3, "Exception: " + e);
                   }
                 }
              }
            }
            // Expired non-subscriber jobs are cleared before each job is processed, so cleanup
            // happens only as often as jobs come due.
            cleanupJobForExternalUser ();
            process_job ();
          }
          catch (Exception e) {
             // Exceptions from cleanup or processing are logged, and the loop goes on with the
             // next pass.
             Debug.reportErr ("VMFutureMessageDeliveryThread ", "run ", 3, "Exception: " + e);
          }
       }

    }
    /**
     * Builds the trigger URL with URL-encoded destination, owner id and message id, notification
     * type 1 and connect timeout 48, then opens it and reads the reply. It returns true only when
     * the reply text starts with "successful" in any case. Any exception gives false, and the
     * caller counts that as a failed attempt.
     */
    private boolean placePhoneCallToExternalUser(String recipientList,
                                                 String senderID, String messageId) throws VMException {

        InputStream responseIn =null;
        HttpURLConnection scriptCon = null;

	int connectTimeout = 48;

        boolean status = false;

        
        try 
        {
	    Debug.log("com.cisco.aesop.voicemail.PhoneNotificationThread", 3, "Trigerring URL: ");

	    StringBuffer url = new StringBuffer(SCRIPT_TRIGGER_URL);
	    url.append("?destination=").append(URLEncoder.encode(recipientList, "UTF-8"));
	    url.append("&ownerid=").append(URLEncoder.encode(senderID, "UTF-8"));
	    url.append("&notificationType=").append(1);
        url.append("&connecttimeout=").append(connectTimeout);  
        url.append("&messageId="+URLEncoder.encode(messageId, "UTF-8"));
	    URL scriptUrl = new URL(url.toString());
	    Debug.log("com.cisco.aesop.voicemail.VMFutureMessageDelivery", 3, "Trigerring URL: " + scriptUrl);
	    scriptCon = (HttpURLConnection) scriptUrl.openConnection();
	    responseIn = scriptCon.getInputStream();

	    if (responseIn == null){
	    	return status;
	    }
	    
	    // A single read of up to 100 bytes is enough for the prefix check. Unused bytes stay zero
	    // and come after the text, so they do not affect startsWith.
	    byte [] readBytes = new byte[100];
	    responseIn.read(readBytes);
	    
	    String outputStatus = new String(readBytes);
	    if (outputStatus.toLowerCase().startsWith("successful")){
            Debug.log("com.cisco.aesop.voicemail.VMFutureMessageDelivery", 3, "Trigerring URL: sucesss");
	    	status = true;
	    }
            else
            {
              Debug.log("com.cisco.aesop.voicemail.VMFutureMessageDelivery", 3, "Trigerring URL: failue"+outputStatus);
            }
        } catch (Exception ex) {
            Debug.reportErr("placePhoneCallToExternalUser", "processphone", 1, "PhoneSender: Got exception processing phone job");
            Debug.reportErr("placePhoneCallToExternalUser", "processphone", 1, ex);
        } finally {
            // The stream and the connection are released on every path, including early returns
            // and exceptions.
            try { if (responseIn != null) responseIn.close(); } catch (Exception ex) {}
            if (scriptCon != null) scriptCon.disconnect();
        }
        return status;
    }

    /**
     * Adds the job again with the current time as its key, moving up a millisecond on a clash.
     * process_job calls this while its own key is still in the map, so the new key always differs
     * from the one its finally block removes.
     */
    private void requeuePhoneJobForExternalUser(VMFutureMessageJob job) throws VMException{
	Calendar cal = Calendar.getInstance();
  	long timeSinceEpoch = cal.getTimeInMillis();
        Long key = new Long(timeSinceEpoch);
        synchronized (jobQueueFutureMessage) {
            while (jobQueueFutureMessage.containsKey(key)) {
                timeSinceEpoch++; //(considering each Js has unique sent time)
                key = new Long(timeSinceEpoch);
            }
            jobQueueFutureMessage.put(key, job);
            jobQueueFutureMessage.notify();
        }
     }
     
     /**
      * Persists the external job before queueing it. If the insert or commit throws, the job is
      * never queued. A queue that was never initialized is rejected with a VMException before any
      * database work.
      */
     protected static void addPhoneJobForExternalUser(VMFutureMessageJob faxJob) throws VMException {

	VMDatabase database = null;
        if (jobQueueFutureMessage == null) {
            Debug.reportErr("VMFutureMessageDeliveryThread ", "addPhoneJobForExternalUser ", 4, "Job queue is null returning without adding the job ");
            throw new VMException("Future Message Job is not created in the system:: System Error ");
        }
        try {
            database = VMDatabase.getObject(0L);
            String sqlInsert = "insert into vm_future_msg_job values('" + escapeSql(faxJob.getMessageId()) + "', '" + escapeSql(faxJob.getRecipientList()) + "', "+timeCount+", "+JOB_EXTERNAL_MSG+" ) ;";
            database.execute(sqlInsert);
            database.commit();
            // Incremented only after a successful commit, so a failed insert does not use up a
            // value.
            timeCount++;
        }catch(VMException e){
             Debug.reportErr ("VMFutureMessageDeliveryThread ","addJobForExternalUser ",4,"Exception: "+ e);
             throw e;
        }finally {
            if (database != null) {
                VMDatabase.freeObject(database);
            }
        }

        // Queued at the job's own send time, which is moved up a millisecond on a clash. notify
        // lets run recompute its sleep when this job comes due before the current first key.
        long epochTime = faxJob.getSendTime();
        Long key = new Long(epochTime);
        synchronized (jobQueueFutureMessage) {
            while (jobQueueFutureMessage.containsKey(key)) {
                epochTime++; //(considering each Js has unique sent time)
                key = new Long(epochTime);
            }
            jobQueueFutureMessage.put(key, faxJob);
            jobQueueFutureMessage.notify();
        }
    }

   /**
    * Scans the parked external jobs and drops those whose outcome never arrived. Each dropped
    * job's row and message are removed through removeMessage, while the map lock is held.
    */
   private void cleanupJobForExternalUser () throws VMException
   {
       Debug.log ("VMFutureMessageDeliveryThread :: cleanupJobForExternalUser ",3,"Entered ");
       long timeSinceEpoch =  System.currentTimeMillis ();

       synchronized ( jobQueueNonSubscriber )
       {
           Collection jobs = jobQueueNonSubscriber.values ();
           Iterator jobList = jobs.iterator ();
           while ( jobList.hasNext()) 
           {
               VMFutureMessageJob job = (VMFutureMessageJob) jobList.next();
               long waitTime = job.getTimeOnQueue ();
               // drop jobs that got no response within an hour
               if ( ( timeSinceEpoch - waitTime ) > 3600000  )
               {
                    Debug.log ("VMFutureMessageDeliveryThread :: cleanupJobForExternalUser  Removing Job (no response)",3,"No Response for "+(timeSinceEpoch - waitTime)+" senderId "+job.getSenderId()+" Phone Number="+job.getRecipientList()+" MessageId="+job.getMessageId());
                    // Removing through the iterator is the only way to delete from the map
                    // mid-scan without a ConcurrentModificationException. A job parked at time T
                    // is dropped by the first scan after T+3600000.
                    jobList.remove();
                    // remove the message
                    removeMessage (job);
               }
           }
       }
   }

     /**
      * Reports the outcome of a triggered outcall. The parked job is found under
      * destination+mbxId, where mbxId is used as the message id. A "successful" code, in any case,
      * deletes the job row and the message. Any other code schedules a retry or, once retries are
      * used up, sends an NDR and removes the message. ownerId is only logged.
      */
     public static void processNonSubscriberOutcallResponse (String destination,String ownerId,String mbxId, String returnedCode) throws VMException
     {
          Debug.log ("VMFutureMessageDeliveryThread :: processNonSubscriberOutcallResponse ",3,"senderId="+ownerId+" Phone Number="+destination+" MessageId="+mbxId+" retCode="+returnedCode);
          VMDatabase database = null;
          VMFutureMessageJob faxJob = null;
          int retryCount = 0;
          synchronized (jobQueueNonSubscriber) {
             // The job is taken out of the parked map before the outcome is checked, so a later
             // report for the same key finds nothing parked.
             faxJob = (VMFutureMessageJob) jobQueueNonSubscriber.remove (destination+mbxId);
          }
          if ( jobQueueNonSubscriber != null && returnedCode.equalsIgnoreCase("successful"))
          {           
                Debug.log ("VMFutureMessageDeliveryThread :: processNonSubscriberOutcallResponse ",3,"Removing external job from internal job queues  Phone Number="+destination+" MessageId="+mbxId);
                 // remove the job
                try
                {
                   Debug.log ("VMFutureMessageDeliveryThread :: processNonSubscriberOutcallResponse ",3,"Removing external job from persistent job queue  Phone Number="+destination+" MessageId="+mbxId);
                   // remove the job from the db
                   database = VMDatabase.getObject ();
                   // Only this destination's external row for the message is deleted, so rows for
                   // other recipients of the same message stay.
                   String deleteQuery = "delete from vm_future_msg_job where messageid='"+escapeSql(mbxId)+"' and recipients='"+escapeSql(destination)+"' and jobtype="+JOB_EXTERNAL_MSG+"  ;";
                   database.execute (deleteQuery);
                   database.commit ();
                   LocalUser user = (LocalUser) UserHelper.getLocalUser(faxJob.getSenderId());
                   VMUser vmsender = new VMUser (user);
                   if ( vmsender != null ) 
                   {
                       Mailbox mailbox = new Mailbox(faxJob.getSenderMailboxId(),vmsender,4);
                       Message message = Message.getMessage (mbxId);
                       message.setType (52);
                       mailbox.deleteMessage (message);
                       boolean eraseMsg = true;
                       // the message file stays while other deliveries still use it
                       if (Message.getUseCountForMessage(database, message.getMsgId()) > 1) {
                           eraseMsg = false;
                       } 
                       if (eraseMsg) {
                            mailbox.eraseDeletedMessage(message);                    
                       }
                   }
                }
                catch ( Exception e ) 
                {
                     Debug.reportErr ("VMFutureMessageDeliveryThread", "processNonSubscriberOutcallResponse", 1, "VMFutureMessageDeliveryThread: Exception: Error deleting the job from the queue");
                     Debug.reportErr ("VMFutureMessageDeliveryThread", "processNonSubscriberOutcallResponse", 1,e);
                     // Any failure during deletion rolls back the connection, and the finally
                     // block always returns it.
                     database.rollback ();
                }
                finally {
                     if ( database != null ) 
                     {
                         VMDatabase.freeObject (database);
                     }
                     database = null;
                }
          }
          else
          {
              // For a failed call, a retry count of 0 requeues at now plus 300000 ms and sets it
              // to 1. A count of 1 requeues at now plus 600000 ms and sets it to 2. At count 2 the
              // next failure sends the NDR. The same job object is requeued, so its count is kept
              // across the new trigger.
              retryCount = faxJob.getRetryCount();
              if ( retryCount < MAX_RETRIES )
              {
                  // reenter  the job to the queue.
                  // get current time
                  long timeSinceEpoch = System.currentTimeMillis ();
                  long newSendTime = 0;
                  if ( retryCount == FIRST_RETRY )
                  {
                       newSendTime =  timeSinceEpoch+FIRST_RETRY_DELAY;
                  }
                  else
                  {
                       newSendTime = timeSinceEpoch+SECOND_RETRY_DELAY;
                  }
                  // The send time on the job is set before any clash adjustment, so a moved key
                  // can be a millisecond or more later than the job's stored time.
                  faxJob.setSendTime (newSendTime);

                  Long key = new Long(newSendTime);
                  synchronized (jobQueueFutureMessage) {
                       while (jobQueueFutureMessage.containsKey(key)) {
                       newSendTime++; //(considering each Js has unique sent time)
                       key = new Long(newSendTime);
                       }
                       // set the retry count to next
                       retryCount++;
                       faxJob.setRetryCount (retryCount);
                       Debug.log ("VMFutureMessageDeliveryThread :: processNonSubscriberOutcallResponse ",3,"RetryCount="+retryCount);
                       jobQueueFutureMessage.put(key, faxJob);
                       jobQueueFutureMessage.notify();
                  }
              }
              else
              {
                  Debug.log ("VMFutureMessageDeliveryThread :: processNonSubscriberOutcallResponse ",3,"Send NDR");
                  // send NDR to the user
                  sendNDR (faxJob);
                  // need to remove the job from the queue
                  removeMessage (faxJob);
              }
          }
     }

     /**
      * Builds the sender mailbox from the job and records an NDR with reason 103 and code 10
      * against the job's recipient list for its message.
      */
     private static void sendNDR (VMFutureMessageJob faxJob) throws VMException
     {
        LocalUser user = (LocalUser) UserHelper.getLocalUser(faxJob.getSenderId());
        VMUser vmsender = new VMUser (user);
        Mailbox mailbox = new Mailbox(faxJob.getSenderMailboxId(),vmsender,4);
        Message message = Message.getMessage (faxJob.getMessageId());
        Mailbox.insertNdr (mailbox,faxJob.getRecipientList (),message,103,10);
     }

    /**
     * Synchronized on the class, and rejects jobs with a VMException until initialize has created
     * the queue. The job goes under its send time, moved up a millisecond per clash, and notify
     * wakes run so it recomputes its sleep. This method writes no database row.
     */
    public static synchronized void addJob (VMFutureMessageJob job) throws VMException
   {
        // construct the key, put the job on the map and wake up the thread
        VMDatabase database = null;
        String messageId = null;
        long sendTime = 0;
        String recipients = null;
        Long p_key = null;

        if ( jobQueueFutureMessage == null ) 
        {
            Debug.reportErr ("VMFutureMessageDeliveryThread ","addJob ",4,"Job queue is null returning without adding the job ");
            throw new VMException ("Future Message Job is not created in the system:: System Error ");
        }
        try 
        {
             database = VMDatabase.getObject(0L);
             messageId = job.getMessageId ();
             sendTime = job.getSendTime (); 
             recipients = job.getRecipientList ();
             long epochTime = sendTime;
             p_key = new Long (epochTime);
         
             Debug.log ("VMFutureMessageDeliveryThread ",3,"Adding new Job to queue ");

             synchronized ( jobQueueFutureMessage )
             {
                  // For a send time of 5000 with keys 5000 and 5001 taken, the job lands at 5002,
                  // after the jobs already due at that time.
                  while ( jobQueueFutureMessage.containsKey (p_key) )
                  {
                     epochTime++;
                     p_key = new Long (epochTime);
                  }
                  jobQueueFutureMessage.put (p_key, job);
                  jobQueueFutureMessage.notify();
             }
        }
        catch ( VMException e ) 
        {
            Debug.reportErr ("VMFutureMessageDeliveryThread ","addJob ",4,"Exception: "+ e);
            throw e;
        }
        finally 
        {
           if ( database != null ) 
           {
               VMDatabase.freeObject (database);
           }
           database = null;
        }
   }

    /**
     * Returns the live map itself rather than a copy, so a caller that iterates it needs to
     * synchronize on it as the methods here do.
     */
    public static synchronized TreeMap getFutureMessagesJob () throws VMException {
        return jobQueueFutureMessage;
    }

    /**
     * Deletes the job's row, matched on message id, recipients and job type, and commits. Then it
     * marks the message type 52 and deletes it from the sender mailbox. The file is kept only for
     * an external job whose message is still in use elsewhere. A VMException is logged, traced and
     * rethrown, and the connection is always freed.
     */
    private static void removeMessage (VMFutureMessageJob job) throws VMException {
        
        if (atraceLog.if_trace(tRef, T_FUTURE)) {
		atraceLog.log_str(tRef, "senderId : "+job.getSenderId(), 0);
	}
        VMDatabase database = null;

        try {
            database = VMDatabase.getObject(0L);
            String sqlStatement = "delete from vm_future_msg_job where messageid='"+
            escapeSql(job.getMessageId())+"' and recipients='"+escapeSql(job.getRecipientList ())+"'"+" and jobType="+(job.getJobType())+";";
            database.execute(sqlStatement);
            database.commit();
            LocalUser user = (LocalUser) UserHelper.getLocalUser(job.getSenderId());

            VMUser vmsender = new VMUser (user);
           
            if ( vmsender != null ) 
            {
                Mailbox mailbox = new Mailbox(job.getSenderMailboxId(),vmsender,4);
                Message message = Message.getMessage (job.getMessageId ());
                message.setType (52);
                mailbox.deleteMessage (message);
                boolean eraseMsg = true;
                // an external job keeps the message file while other deliveries still use it
                if ((job.getJobType() == JOB_EXTERNAL_MSG) && (Message.getUseCountForMessage(database, message.getMsgId()) > 1)) {
                    eraseMsg = false;
                } 
                if (eraseMsg) {
                   mailbox.eraseDeletedMessage(message);
                }
            }
            else 
            {
                Debug.log("VMFutureMessageDeliveryThread :: removeMessage", 3,"vmsender is null ");
            }
        }
        catch (VMException e) 
        {
             Debug.reportErr ("VMFutureMessageDeliveryThread ","removeMessage ",4,"Exception: "+ e);
             if (atraceLog.if_trace(tRef, T_FUTURE)) {
		atraceLog.log_str(tRef, "senderId : "+job.getSenderId(), 0);
	     }
             throw e;
        }
        finally 
        {
            if ( database != null ) 
            {
                 VMDatabase.freeObject (database);
            }
        }

    }

    // doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeSql (String value)
    {
        // A null passes through unchanged, so string concatenation writes it as null. "it's"
        // becomes "it''s".
        if ( value == null ) 
        {
            return null;
        }
        return value.replace ("'", "''");
    }

    /**
     * Does nothing until the thread is running. Otherwise it finds the first queued job whose
     * message id matches, ignoring case, lowers the sender's FUTURE count, removes its row and
     * message, then removes its key and wakes run.
     */
    protected static void deleteFutureMessage (String messageId) throws VMException
    {
       Iterator jobsIterator = null;
       Long keyId = null;
       VMFutureMessageJob job = null;
       LocalUser user = null;
       Mailbox mailbox = null;
       String jobMessageId = "";
       VMUser vmsender = null;
       Debug.log("VMFutureMessageDeliveryThread :: deleteFutureMessage", 3, "MessageId " + messageId);
       if ( !running || jobQueueFutureMessage == null ) 
       {
             return;
       }
       // The lock is held for the whole scan, including the database and mailbox work in
       // removeMessage, so run and the producers block until this finishes. The inner block locks
       // the same monitor again, which Java allows on re-entry.
       synchronized (jobQueueFutureMessage)
       {
       jobsIterator = jobQueueFutureMessage.entrySet().iterator();
       keyId = null;
       job = null;
       while ( jobsIterator.hasNext() ) 
       {
           Map.Entry entry = (Map.Entry)jobsIterator.next ();
           keyId = (Long) entry.getKey();
           job = (VMFutureMessageJob) entry.getValue();
           jobMessageId = job.getMessageId ();
           if ( jobMessageId.compareToIgnoreCase(messageId) == 0 ) 
           {
                synchronized (jobQueueFutureMessage) 
                {
                   user =  (LocalUser) UserHelper.getLocalUser(job.getSenderId());
                   vmsender = new VMUser (user);
                   if ( vmsender != null ) 
                   {
                      mailbox = new Mailbox(job.getSenderMailboxId(),vmsender,4);
                      mailbox.getMessageCounts().adjust(MessageCounts.FUTURE, -1);
                   }
                   removeMessage (job);
                   // The map is changed outside the iterator, which is safe only because the
                   // method returns straight after and never calls next again.
                   jobQueueFutureMessage.remove (keyId);
                   jobQueueFutureMessage.notify();
                }
                Debug.log ("VMFutureMessageDeliveryThread :: deleteFutureMessage",3,"Removed Message Id "+messageId);
                return;
           }
           // one message Id can be only in one queue
       }
       }
    }

    /**
     * Removes from the queue every job whose sender id matches, ignoring case. This removes queue
     * entries only: no database row, message or FUTURE count is touched here.
     */
    protected static void deleteFutureMessageBasedOnOwner (String senderId) throws VMException
    {
        Debug.log ("VMFutureMessageDeliveryThread :: deleteFutureMessageBasedOnOwner",3,"ownerId "+senderId);
        if ( !running || jobQueueFutureMessage == null ) 
        {
             return;
        }
        Iterator jobsIterator = null;
        VMFutureMessageJob job = null;
        synchronized (jobQueueFutureMessage) 
        {
        jobsIterator = jobQueueFutureMessage.entrySet().iterator();
        String jobMessageId = "";
        // Keys are collected during the scan and removed afterwards, because removing from the
        // TreeMap directly while its entry iterator is live would throw
        // ConcurrentModificationException.
        Vector removedJobs = new Vector ();

        while ( jobsIterator.hasNext() ) 
        {
            Map.Entry entry = (Map.Entry)jobsIterator.next ();
            Long keyId = (Long) entry.getKey();
            job = (VMFutureMessageJob) entry.getValue();
            jobMessageId = job.getSenderId ();
            if ( jobMessageId.compareToIgnoreCase(senderId) == 0 ) 
            {
                removedJobs.add (keyId);
                Debug.log ("VMFutureMessageDeliveryThread :: deleteFutureMessageBasedOnOwner",3,"Adding to list :: Remove Owner Id "+senderId+" Message Id"+job.getMessageId());
            }
        }

            for ( int i = 0 ; i < removedJobs.size() ; i++ ) 
            {
               Long key = (Long) removedJobs.elementAt (i);
               jobQueueFutureMessage.remove (key);
               Debug.log ("VMFutureMessageDeliveryThread :: deleteFutureMessageBasedOnOwner",3,"Removing key "+key);
            }
            // Wakes run so it recomputes its sleep, since the first key may have been one of those
            // removed.
            jobQueueFutureMessage.notify ();
        }
        Debug.log ("VMFutureMessageDeliveryThread :: deleteFutureMessageBasedOnOwner",3,"ownerId "+senderId);

    }
    
    /**
     * Looks the user up by the given id in the same way the sender lookups do, opens that user's
     * personal mailbox and returns its future-message count. Lookup failures are wrapped in a new
     * VMException.
     */
    public int getFutureMessageCount(String senderMailboxId) throws VMException {
        int futureMessageCount = 0;

        try {

            LocalUser user = (LocalUser) UserHelper.getLocalUser(senderMailboxId);
            VMUser vmsender = new VMUser (user);
            if (vmsender != null) {
                String mailboxId = vmsender.getPersonalMailbox().getMailboxId();
                Mailbox mailbox = new Mailbox(mailboxId,vmsender,4);
                futureMessageCount = mailbox.getFutureMessagesCount();
            }
        } catch (VMException e) {
            throw new VMException("VMFutureMessageDeliveryThread::getFutureMessageCount ", e);
        }
        return futureMessageCount;
    }
    
    /**
     * Reads the INT32 attribute "phase" of entry "smtp" under "/sw/info/ps" and returns true only
     * when it equals 100. Any exception gives false, so run keeps polling, and both handles are
     * released in the finally block.
     */
    private static boolean isSmtpReady() {
	boolean smtpReady = false;
	sysdbDir sysdbHandle = null;
	sysdbAttr smtpAttrib = null;
	try {
	    sysdbHandle = new sysdbDir("/sw/info/ps");     
	    smtpAttrib = new sysdbAttr(sysdbHandle, "smtp", "phase");
	    if (smtpAttrib.get(attrType.INT32).int32() == 100) smtpReady = true;
	 } catch (Exception ex) {
	    
	 } finally {
	    try { if (smtpAttrib != null) smtpAttrib.relse(); } catch (Exception ex) {}
	    try { if (sysdbHandle != null) sysdbHandle.relse(); } catch (Exception ex) {}
	 }
	 return smtpReady;
    }

    /**
     * The same check as isSmtpReady against entry "ccn". run calls it only after the smtp check
     * has passed.
     */
    private static boolean isCCNReady() {
	boolean ccnReady = false;
	sysdbDir sysdbHandle = null;
	sysdbAttr smtpAttrib = null;
	try {
	    sysdbHandle = new sysdbDir("/sw/info/ps");     
	    smtpAttrib = new sysdbAttr(sysdbHandle, "ccn", "phase");
	    if (smtpAttrib.get(attrType.INT32).int32() == 100) ccnReady = true;
	 } catch (Exception ex) {
	    
	 } finally {
	    try { if (smtpAttrib != null) smtpAttrib.relse(); } catch (Exception ex) {}
	    try { if (sysdbHandle != null) sysdbHandle.relse(); } catch (Exception ex) {}
	 }
	 return ccnReady;
    }

   /**
    * Pairs a recipient entity with a reason code. process_job fills one for each undeliverable
    * local user and sends them all as NDRs after every token has been checked.
    */
   class NDR 
   {
       AesopEntity entUser;
       int reason;

       public void setRecipient (AesopEntity user)
       {
           this.entUser = user;
       }
       
       public AesopEntity getRecipient ()
       {
           return entUser;
       }

       public void setReason (int reason)
       {
          this.reason = reason;
       }

       public int getReason ()
       {
           return reason;
       }
   }

}
