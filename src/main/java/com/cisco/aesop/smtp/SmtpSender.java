/*
 * Spreads outgoing mail jobs across a capped pool of sender threads. addJobToQueue splits a job
 * into jobs on one static queue: a broadcast job is cut into recipient slices, while any other job
 * has its recipients grouped by resolved remote location, and recipients that cannot be placed are
 * handed back. The run loop, started as its own thread, takes jobs from that queue and starts an
 * SmtpSenderThread for each while fewer than SmtpService.MAX_SENDER_THREADS are counted as
 * running. threadDone lowers that count under the shared lock and wakes the loop; without such
 * calls the loop stops starting threads once the cap is reached.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.location.UmgLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is responsbile for dequeuing a job and assigning
 * it to a new sender thread to be worked on. It is started up
 * by the SmtpService class.
 */
public class SmtpSender  extends Thread {

    /**
     * Static, so every instance and the static queue helpers below work on the same queue.
     */
    private static SmtpJobQueue jobQueue = new SmtpJobQueue();
    private SmtpService smtpService = null;
    /**
     * Shared by all sender threads; each constructor call replaces it with a new DnsAgent.
     */
    protected static DnsAgent dnsAgent = null;

    /**
     * Guards numberOfThreads and threadNumber, and is the monitor that run waits on and threadDone
     * notifies.
     */
    private static Object lock = new Object();
    /**
     * Count of started sender threads not yet reported done; raised in run, lowered in threadDone.
     */
    private static int numberOfThreads = 0;
    private static int threadNumber = 0;

    /**
     * Creates the outbound message directory under the aesop.data property (default "data"),
     * ignoring any failure, then installs a fresh shared DnsAgent.
     */
    protected SmtpSender(SmtpService ss) throws SmtpException {

        smtpService = ss;

        try {
            File outboundDir = new File(System.getProperty("aesop.data", "data"), "networkMessages/outbound");
            outboundDir.mkdirs();
        } catch (Exception e) {
        }

        dnsAgent = new DnsAgent();
    }

    /**
     * Splits the job into queued jobs and returns the recipients that could not be queued, or null
     * when none were left out. A queue error whose message contains "No connections" or "shutdown"
     * is rethrown, and jobs already inserted stay queued.
     */
    protected LinkedList addJobToQueue(SmtpJob job) throws SmtpException {

        LinkedList recipients = job.getRecipients();
        LinkedList newRecipients = new LinkedList();
        LinkedList unsent = new LinkedList();
        HashMap locations = new HashMap();
        String locationId = null;

        // With no queue, the job's whole recipient list is handed back as unsent.
        if (jobQueue == null) return recipients;

        Debug.log(this, 3, "addJobToQueue: sender: "+ job.getSender());
        Debug.log(this, 3, "addJobToQueue: msgInfo: "+ job.getMsgInfo());
        
        // If the lookup throws, this stays false, so a broadcast job is handed back whole.
        boolean localEnabled = false;
        try {
            localEnabled = 
                AesopLocationHelper.getLocalLocation().isEnabled();            
        } catch (AesopEntityException ex) {
        }
        
        // broadcast jobs are only queued when the local location is enabled
        if(job.getType() == 2) {
            if(!localEnabled) {
                return recipients;
            }
        }

        ArrayList aoLocations = null;
        
        Debug.log(this, 3, "addJobToQueue::Recepient size: " + recipients.size());
        if(job.getType() == 2) {
        //If this is a broadcast message,
        //just create an array of jobs and recipients sets that
        //is sized according to how many threads can be allowed 
        //to handle the replication of the message
            
          Debug.log(this, 3, "addJobToQueue::this is a bcast message");  
          // Rounds up: with 5 recipients and 2 threads, 5/2 = 2 with remainder 1, so (5+2)/2 = 3
          // per job. With no recipients this is 0 and only the original job is queued.
          int recipientsPerJob = recipients.size()/SmtpService.MAX_SENDER_THREADS;
          if(recipients.size() % SmtpService.MAX_SENDER_THREADS != 0)                 
              recipientsPerJob = (recipients.size()+SmtpService.MAX_SENDER_THREADS)/SmtpService.MAX_SENDER_THREADS;
          
          Debug.log(this, 3, "addJobToQueue::recipients.size(): " + recipients.size());
          Debug.log(this, 3, "addJobToQueue::recipientsPerJob: " + recipientsPerJob);
          
          SmtpJob jobToAdd = null; 
          // For 5 recipients and 3 per job: one copy takes 3, leaving 2, which is not more than 3,
          // so the loop ends and the remaining 2 go with the original job below.
          while (recipients.size() > recipientsPerJob) {
                jobToAdd = job.copyNoRecipients();
                 for(int j=0; j < recipientsPerJob; j++) {
                     jobToAdd.addRecipient((String)recipients.removeFirst());
                 }

                 try {
                     Debug.log(this, 3, "addJobToQueue::inserting in job queue");
                     jobQueue.insertInQueue(jobToAdd);
                 } catch (SmtpException ex) {
                     ex.printStackTrace();
                     // Any other failure only marks this slice's recipients unsent, and the loop
                     // goes on with the next slice.
                     if (ex.getMessage().indexOf("No connections") == -1 && ex.getMessage().indexOf("shutdown") == -1) 
                         unsent.addAll(jobToAdd.getRecipients());
                     else 
                         throw ex;
                 }                            
             }

            try {
                Debug.log(this, 3, "addJobToQueue::inserting in job queue");
                // The original job is queued last; if this fails non-fatally, the recipients still
                // left in the list are reported unsent.
                jobQueue.insertInQueue(job);
            } catch (SmtpException ex) {
                ex.printStackTrace();
                if (ex.getMessage().indexOf("No connections") == -1 && ex.getMessage().indexOf("shutdown") == -1) 
                    unsent.addAll(recipients);
                else 
                    throw ex;
            }                                        
        }
        else {
          //this is not a broadcast message so the recipients will be
          //mapped to jobs    
          Debug.log(this, 3, "addJobToQueue::this is not a bcast message");              
          while(recipients.size() > 0) {

              //create a new array list only if here are existing elements
              if(newRecipients.size() != 0) {
                    newRecipients = new LinkedList();
              } 

              String recip = (String)recipients.removeFirst();
              locationId = null;
              
              Debug.log(this, 3, "addJobToQueue::recipient: "+ recip);
              AesopRemoteLocation loc = null;
              try {
                  aoLocations = AesopLocationHelper.getLocationFromAddress(recip);
                  // An address with no known location is still accepted when it is a UMG address,
                  // routed to a UmgLocation.
                  if(aoLocations == null || aoLocations.size() == 0) {
                      if(AesopUmgSettings.isAddressForUmg(recip)) {
                          aoLocations = new ArrayList();
                          aoLocations.add(new UmgLocation());
                      } else {
                          Debug.log(this, 3, "addJobToQueue::location not found");                      
                          unsent.add(recip);
                          continue;
                      }
                  }

                  loc = (AesopRemoteLocation)aoLocations.get(0);                                  
                  locationId = loc.getId();                                                    
              } catch (AesopEntityException aex) {
                  // Error code 2 falls back to a UmgLocation only when UMG functionality is
                  // present; any other failure marks the recipient unsent.
                  if(AesopUmgSettings.hasUmgFunctionality() && aex.getErrorCode() == 2) {
                      loc = new UmgLocation();
                      locationId = loc.getId();                      
                  } else {
                      unsent.add(recip);
                      continue;
                  }
              }
              
              // at this point if we have a hit then we have our location obj              
              
              Debug.log(this, 3, "addJobToLocation::got location object for "+recip);
              // Recipients of a disabled location are reported unsent rather than queued.
              if(!loc.isEnabled()) {
                  Debug.log(this, 3, "addJobToQueue::location is disabled");
                  unsent.add(recip);
                  continue;
              } else 
                 Debug.log(this, 3, "addJobToQueue::location id:" + locationId);            
              
              Debug.log(this, 3, "addJobToQueue::Adding "+recip+" to newRecipients");              
              newRecipients.add(recip);

              // Pulls every later recipient of the same location into this group; remove(i--)
              // steps the index back so the element shifted into slot i is not skipped.
              for(int i=0; i < recipients.size(); i++) {
                              
                  String address = (String) recipients.get(i);

                  // is this address for the same host maybe as in the previous TO/CC 
                  if(loc.isLocationAddress(address)) {
                      recipients.remove(i--);                      
                      Debug.log(this, 3, "addJobToQueue::Adding "+address+" to newRecipients");              
                      newRecipients.add(address);                     
                  } 
              }          

              // Each group is keyed by its location id.
              locations.put(locationId,newRecipients); 
          }
          

          if(locations.size() > 0) {

              int i, j, locationsPerJob = 0;
              // Rounds up as for broadcasts: 3 locations and 2 threads give 3/2 = 1 with remainder
              // 1, so (3+2)/2 = 2 locations per job.
              locationsPerJob = locations.size()/SmtpService.MAX_SENDER_THREADS;

              if(locations.size() % SmtpService.MAX_SENDER_THREADS != 0) {
                  locationsPerJob = 
                    (locations.size() + SmtpService.MAX_SENDER_THREADS) / SmtpService.MAX_SENDER_THREADS;
              }              

              Debug.log(this, 3, "addJobToQueue::locations.size(): " + locations.size());
              Debug.log(this, 3, "addJobToQueue::locationsPerJob: " + locationsPerJob);
          
              // A fixed snapshot of the keys; i walks it across all jobs while entries are removed
              // from the map.
              Object[] locationsHashMapKeys = locations.keySet().toArray(); 

              // inserts the recipients into the jobQueue by locationId
              i = 0;
              SmtpJob curJob = null;
              while(locations.size() > 0) {

                  int locationsThisJob = Math.min(locationsPerJob, locations.size());

                  Debug.log(this, 3, "addJobToQueue::recipient size: " +locationsThisJob);
                
                  // if more locations remain than fit in this job
                  // then we need to copy the job for this iteration 
                  if(locations.size() > locationsThisJob)
                        curJob = job.copyNoRecipients(); // gets a new copy of the job without recipients
                  else 
                        curJob = job;

                  for(j=0; j < locationsThisJob; j++) {
                      // The first group replaces the job's recipients, and later groups are
                      // appended to them.
                      if(j == 0)
                          curJob.setRecipients((LinkedList)locations.remove((String)locationsHashMapKeys[i++]));
                      else 
                          curJob.addRecipients((LinkedList)locations.remove((String)locationsHashMapKeys[i++])); 
                  }

                  try {
                     Debug.log(this, 3, "addJobToQueue::inserting in job queue");                      
                     jobQueue.insertInQueue(curJob);
                  } catch (SmtpException ex) {
                     ex.printStackTrace();
                     if (ex.getMessage().indexOf("No connections") == -1 && ex.getMessage().indexOf("shutdown") == -1) 
                         unsent.addAll(curJob.getRecipients());
                     else 
                        throw ex;
                  }
              }
          }
        }
        
        Debug.log("com.cisco.aesop.smtp.SmtpSender",
                  3,
                  "addJobToQueue: unsent.size: "+ unsent.size() );
        // Null signals that every recipient was placed in a queued job.
        return (unsent.size() > 0) ? unsent : null;
    }

    protected SmtpJobQueue getJobQueue() {
        return jobQueue;
    }

    /**
     * These static helpers forward to the shared queue, so callers need no SmtpSender instance.
     */
    protected static void updateQueue(SmtpJob job) throws SmtpException {
        jobQueue.updateQueue(job);
    }

    protected static void removeFromQueue(SmtpJob job) throws SmtpException{
        jobQueue.removeFromQueue(job);
    }

    protected static void insertInQueue(SmtpJob job) throws SmtpException{
        jobQueue.insertInQueue(job);
    }

    protected static DnsAgent getDnsAgent() {

        return dnsAgent;
    }

    /**
     * Called as a sender thread finishes; notify wakes the run loop if it is waiting at the thread
     * cap.
     */
    protected static void threadDone() {

        synchronized (lock) {
            numberOfThreads--;
            if (numberOfThreads < SmtpService.MAX_SENDER_THREADS)
                lock.notify();
        }
    }

    /**
     * Loops without end: waits for a free slot, then for a job, then starts a sender thread for
     * it.
     */
    public void run() {

        SmtpSenderThread ssThread = null;
        SmtpJob smtpJob = null;

        Debug.log(this, 3, "SmtpSender: started");

        while (true) {
            synchronized (lock) {

                // At the cap, waits for threadDone, then re-checks from the top because the count
                // may have changed again.
                if (numberOfThreads >= SmtpService.MAX_SENDER_THREADS) {
                    try {
                        lock.wait();
                    } catch( InterruptedException ex ) {
                    }
                    continue;
                }
            }

                Debug.log(this, 3, "Waiting for work");

                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_WORK))
                    atraceLog.log(SmtpTrace.tRef1, SmtpTrace.M_WAITING);

                // The lock is not held during this call, so threadDone() can decrement the count
                // while it waits.
                smtpJob = jobQueue.waitForWork();

                // A null result from the queue is skipped, and the loop checks capacity again.
                if (smtpJob == null) continue;

                Debug.log(this, 3, "Got work");

                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_WORK))
                    atraceLog.log(SmtpTrace.tRef1, SmtpTrace.M_GOTWORK);

            synchronized (lock) {
                // The thread number only increases, giving each started sender its own number; the
                // count is raised under the lock so threadDone and this loop see a consistent
                // value.
                ssThread = new SmtpSenderThread(
                        smtpService, dnsAgent, smtpJob, threadNumber++);
                ssThread.start();
                ssThread.setPriority(Thread.MIN_PRIORITY);
                numberOfThreads++;
            }
        }
    }
}
