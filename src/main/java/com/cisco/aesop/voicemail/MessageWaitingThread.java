/*
 * Runs one background thread that delivers message-waiting jobs, one per extension update, to a
 * local HTTP endpoint. Producers call the static addJob, which appends to a shared FIFO queue and
 * caps the number queued per extension; run takes jobs off the head and sends each with process.
 * Sending is gated by sendRequests, which commit recomputes from sysdb puts on three subsystem
 * runtime nodes created by the constructor. When a subsystem comes up in a way that allows
 * delivery, commit drops all queued jobs and asks every mailbox to refresh. jobQueue and
 * numJobsMap are guarded by the jobQueue monitor, and sendRequests by lock; addJob needs the
 * constructor to have created jobQueue first.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implements sysdbProvider so that puts on the subsystem nodes reach commit.
 */
public class MessageWaitingThread extends Thread implements sysdbProvider {

    // Maximum number of queued jobs per extension
    private static final int MAX_JOBS_PER_EXTN = 5;

    /**
     * Queue of pending MWIJob entries, oldest first. Its monitor also guards numJobsMap. It stays
     * null until the constructor assigns it.
     */
    private static LinkedList jobQueue = null;

    // Map from extension to number of jobs
    private static HashMap numJobsMap = new HashMap();

    /**
     * The T_CRASTATE/M_CRASTATE pair is used for availability tracing in commit, and
     * T_JOBSTATE/M_JOBSTATE for queue and send tracing.
     */
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MWI);
    private static int T_CRASTATE = 2;
    private static int T_JOBSTATE = 3;

    private static int M_CRASTATE = 3;
    private static int M_JOBSTATE = 4;

    // Define a runtime subsystemInfo key that contains
    // the state of each subsystem
    private static final String xml =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n" +
        "<attrList>\n" +
        " <attrDecl purpose=\"CONFIG\" type=\"INT32\" maxsize=\"4\">\n" +
        "  <node>subsystemInfo</node>\n" +
        "  <attr>state</attr>\n" +
        " </attrDecl>\n" +
        "</attrList>\n";

    // Define an additional mwiState attribute only for the JTAPI subsystem
    private static final String jtapiXml =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n" +
        "<attrList>\n" +
        " <attrDecl purpose=\"CONFIG\" type=\"INT32\" maxsize=\"4\">\n" +
        "  <node>subsystemInfo</node>\n" +
        "  <attr>state</attr>\n" +
        " </attrDecl>\n" +
        " <attrDecl purpose=\"CONFIG\" type=\"INT32\" maxsize=\"4\">\n" +
        "  <node>subsystemInfo</node>\n" +
        "  <attr>mwiState</attr>\n" +
        " </attrDecl>\n" +
        "</attrList>\n";

    /**
     * Indexes into subsystem and prod. NUM_SUBSYSTEMS bounds the constructor loop while prod is
     * sized from subsystem.length, so the two must stay equal.
     */
    private static final int SUBSYSTEM_JTAPI = 0;
    private static final int SUBSYSTEM_SIP = 1;
    private static final int SUBSYSTEM_HTTP = 2;
    private static final int NUM_SUBSYSTEMS=3;

    private static final String subsystem[] = {"subsystemJtapi", "subsystemSip", "subsystemHttp"};

    /**
     * These availability flags are written only by commit; run reads them for its log lines.
     */
    private boolean sipAvailable = false;
    private boolean httpAvailable = false;

    // Keep track of jtapi subsystem availability
    private boolean jtapiAvailable = false;

    // Set true if running on CCM, else false for CCX mode
    private boolean ccm = false;

    /**
     * Gate for the run loop: read and written only while holding lock, and set by commit from the
     * availability flags and ccm.
     */
    private boolean sendRequests = false;

    private Object lock = new Object();

    /**
     * One producer per subsystem, stored in the same order as subsystem.
     */
    private VMSysdbProducer[] prod = new VMSysdbProducer[subsystem.length];

    /**
     * Reads the application mode, creates and attaches the three runtime nodes, registers this
     * object as their handler, then starts the thread. Any failure is logged and does not stop the
     * thread from starting.
     */
    protected MessageWaitingThread() {

        jobQueue = new LinkedList();

        sysdbDir applicationMode = null;
        sysdbAttr applicationModeAttr = null;
        String server = null;

        try {
            try {
                applicationMode = new sysdbDir("/sw/limits");
                applicationModeAttr = new sysdbAttr(applicationMode, "global", "applicationMode");
                attrValue value = applicationModeAttr.get(attrType.STR);
                server = value.str();
            } catch (Exception e) {
                Debug.reportErr("mailbox", "mwi", 2, "MessageWaitingThread: Got exception: " + e.getMessage());
            } finally {
                // Each handle is released in its own try, so a failure releasing the first still
                // lets the second be released.
                try {
                    if (applicationMode != null) applicationMode.relse();
                } catch (sysdbException se) {
                }
                try {
                    if (applicationModeAttr != null) applicationModeAttr.relse();
                } catch (sysdbException se) {
                }
                applicationMode = null;
                applicationModeAttr = null;
            }

            // If the read above failed, server is still null and the CCX mode is assumed.
            if ("CCM".equals(server)) {
                ccm = true;
            }

            // Reused for each subsystem. The ?NODE? placeholder maps to the current subsystem name
            // and is passed to node_attach.
            HashMap replace = new HashMap();
            for ( int i = 0; i < NUM_SUBSYSTEMS; i++ ) {
                Debug.log(this, 3, "Creating runtime node for " + subsystem[i]);
                prod[i] = new VMSysdbProducer("/sw/apps/wf/ccnapps/runtime/subsystems/" + subsystem[i], subsystem[i]);
                replace.clear();
                replace.put("?NODE?", subsystem[i]);

                // The jtapi subsystem additionally gets the mwiState attribute
                String runtimeXml = ((i == SUBSYSTEM_JTAPI) ? jtapiXml : xml);
                // JTAPI gets the declaration with the extra mwiState attribute; the others get
                // only state.
                prod[i].node_attach(runtimeXml, replace);
                // We consume subsystemInfo puts from CRA /sw/runtime producer
                prod[i].node_handle("subsystemInfo", this, "VMAIL");
            }
        } catch (Exception e) {
            Debug.reportErr("mailbox", "mwi", 2, "MessageWaitingThread: Got exception: " + e.getMessage());
        }

        // Started last, after the fields and nodes are set up. If setup failed, the thread still
        // runs, but it holds its first job until commit sets sendRequests.
        start();
    }

    /**
     * Loops forever in two phases: first it waits for and dequeues a job under the jobQueue
     * monitor, then it waits under lock until sending is allowed.
     */
    public void run() {
        MWIJob job = null;

        while (true) {
            synchronized(jobQueue) {
                // The while loop rechecks after every wakeup, so spurious or interrupted wakeups
                // go back to waiting.
                while (jobQueue.size() == 0) {
                    try {
                        jobQueue.wait(); // wait for work to do
                    } catch (InterruptedException ignore) {
                    }
                }
                job = (MWIJob)jobQueue.removeFirst();
                // The count is decremented when a job is dequeued, not after it is sent, so the
                // per-extension cap counts only jobs still in the queue. The null check tolerates
                // an extension with no map entry.
                MutableInt mi = (MutableInt)numJobsMap.get(job.getExtn());
                if (mi != null) {
                    mi.value--;
                }
                if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
                    atraceLog.log_str(tRef, "MessageWaitingThread.run: extn=" + job.getExtn() + ", numJobs=" + mi, M_JOBSTATE);
                }
            }

            // Wait until requests may be sent, then process the job
            synchronized(lock) {
                // The dequeued job is held here while waiting. A broadcast that clears the queue
                // does not discard this job.
                while (!sendRequests) {
                    if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
                        atraceLog.log_str(tRef, "!sendRequest" +
                            " ccm: " + ccm +
                            ", sipAvailable: " + sipAvailable +
                            ", httpAvailable: " + httpAvailable +
                            ", jtapiAvailable: " + jtapiAvailable, M_JOBSTATE);
                    }
                    Debug.log(this, 3,
                        "!sendRequest" +
                        " ccm: " + ccm +
                        ", sipAvailable: " + sipAvailable +
                        ", httpAvailable: " + httpAvailable +
                        ", jtapiAvailable: " + jtapiAvailable);

                    try {
                        if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
                            atraceLog.log_str(tRef, "Waiting for CRA", M_JOBSTATE);
                        }
                        Debug.log(this, 3, "Waiting for CRA");
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Called outside both monitors, so addJob and commit are not blocked during HTTP I/O.
            // A failed send is logged in process and the job is dropped.
            process(job);
        }
    }

    private void process(MWIJob job) {
        BufferedWriter writer = null;
        InputStream in = null;
        try {
            // Send the MWI to the local MWI application
            String url = "http://localhost:8080/mwiapp?" +
                "extn=" + job.getExtn() +
                "&state=" + (job.getState() ? "1" : "0");

            if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
                atraceLog.log_str(tRef, url, M_JOBSTATE);
            }
            Debug.log(this, 3, url);

            URL hrl = new URL(url);
            URLConnection uc = hrl.openConnection();
            uc.setRequestProperty("Content-Type", "application/simple-message-summary");
            uc.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(uc.getOutputStream());
            writer = new BufferedWriter(osw, 512);

            job.write(writer);
            writer.flush();
            in = uc.getInputStream();
        }
        catch (Exception e) {
            Debug.reportErr(this, "setMessageWaiting", 2, "Got exception " + e);
        }
        finally {
            // Writer and input stream are closed independently, so an error on one does not skip
            // the other.
            try {
                if (writer != null) writer.close();
            } catch (Exception ignore) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Appends a job and keeps at most MAX_JOBS_PER_EXTN queued per extension. For example, with 5
     * already queued for extn 1001, the earliest queued 1001 job is removed and the new one is
     * added at the tail, so the count stays 5. The first job for an extension creates a count of
     * 1.
     */
    public static void addJob(MWIJob job) {

        if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
            atraceLog.log_str(tRef, "MessageWaitingThread.addJob:" + "\n" + job, M_JOBSTATE);
        }

        synchronized(jobQueue) {
            String extn = job.getExtn();
            MutableInt mi = (MutableInt)numJobsMap.get(extn);
            if (mi == null) {
                mi = new MutableInt(1);
                numJobsMap.put(extn, mi);
            } else if (mi.value < MAX_JOBS_PER_EXTN) {
                mi.value++;
            } else {
                // We have too many jobs for this extension so remove
                // the first one we find for this extn before adding this one
                Iterator it = jobQueue.iterator();
                while (it.hasNext()) {
                    MWIJob job0 = (MWIJob)it.next();
                    if (job0.getExtn().equals(extn)) {
                        if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
                            atraceLog.log_str(tRef, "MessageWaitingThread.addJob: removing job: " + job0.summary(), M_JOBSTATE);
                        }
                        it.remove();
                        break;
                    }
                }
            }
            if (atraceLog.if_trace(tRef, T_JOBSTATE)) {
                atraceLog.log_str(tRef, "MessageWaitingThread.addJob: numJobs=" + mi, M_JOBSTATE);
            }
            Debug.log("MessageWaitingThread", 3, "adding job");
            jobQueue.add(job);
            // There is a single consumer thread, so one notify is enough to wake run.
            jobQueue.notify();
        }
    }

    // Sysdb callbacks

    public void startup(sysdbProducer prod)
        throws xactSysdbException, nativeSysdbException {
    }

    /**
     * Reads are not served: get returns null and check accepts every value.
     */
    public attrValue get(sysdbProducer prod,
                               sysdbAttr param1,
                               attrValue value)
        throws xactSysdbException, nativeSysdbException {

        return null;
    }

    public boolean check(sysdbProducer prod,
                               sysdbAttr param1,
                               attrValue value)
        throws xactSysdbException, nativeSysdbException {

        return(true);
    }

    /**
     * Handles puts on the subsystem nodes. The attribute name is lowercased so that "mwiState"
     * matches "mwistate".
     */
    public void commit ( sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue val) throws xactSysdbException, nativeSysdbException {


        String phys;
        String attrName;

        attrName = attr.name().toLowerCase();

        // We only care about changes to "state" or "mwiState" attributes
        if (!attrName.equals("state") && !attrName.equals("mwistate")) {
            return;
        }

        // The directory name is matched by suffix against the subsystem names to tell which
        // subsystem changed.
        phys = prod.dir().name();

        int state = val.int32();
        boolean available = false;
        boolean broadcast = false;

        String traceStr = "dir=" + phys + " attr=" + attr.name() + " value=" + state;
        if (atraceLog.if_trace(tRef, T_CRASTATE)) {
            atraceLog.log_str(tRef, traceStr, M_CRASTATE);
        }
        Debug.log(this, 3, traceStr);

        if (phys.endsWith(subsystem[SUBSYSTEM_JTAPI])) {

            // jtapi only triggers on mwiState. We ignore the
            // state attribute and instead check against mwiState
            // which indicates when jtapi is active or inactive
            if (!attrName.equals("mwistate")) {
                return;
            }

            // JTAPI counts as available only when mwiState is 1.
            available = (state == 1);

        } else {
            // Ignore changes to attributes other than "state"
            if (!attrName.equals("state")) {
                return;
            }
            // We are considered available in state 2 or 6
            if ((state == 2) ||
                (state == 6)) {
                available = true;
            }

        }

        // Each test compares against the flag's previous value before updating it, so a repeated
        // put of the same value never broadcasts. For example, with http up and sip down, sip
        // going to state 2 broadcasts. JTAPI going down while http and sip are up also broadcasts,
        // so that sip can take over.
        if (phys.endsWith(subsystem[SUBSYSTEM_JTAPI])) {
            // Jtapi broadcasts whenever the subsystem becomes available
            if (available && !jtapiAvailable && httpAvailable) {
                broadcast = true;
            }
            if (!available && jtapiAvailable && httpAvailable && sipAvailable) {
                // Let sip and http take over since jtapi is going down
                broadcast = true;
            }
            jtapiAvailable = available;
        } else if (phys.endsWith(subsystem[SUBSYSTEM_SIP])) {
            // Sip broadcasts whenever the subsystem becomes available
            if (available && !sipAvailable && httpAvailable) {
                broadcast = true;
            }
            sipAvailable = available;
        } else if (phys.endsWith(subsystem[SUBSYSTEM_HTTP])) {
            if (available && !httpAvailable && (jtapiAvailable || sipAvailable)) {
                broadcast = true;
            }
            httpAvailable = available;
        }

        //Broadcast to all Voicemail apps
        if (broadcast && !VMDatabase.isShutdown()) {
            // Queued jobs and their counts are cleared together under the same monitor so the
            // counts stay consistent with the queue. The refresh that follows regenerates work for
            // every mailbox.
            synchronized(jobQueue) {
                jobQueue.clear();
                numJobsMap.clear();
            }
            // Refresh all mailboxes regardless of MWI state
            Mailbox.refreshMWIAll(true);
        }

        // Requests are sent only while http is up
        synchronized(lock) {
            // In CCX mode, sending needs both http and sip. In CCM mode it needs http plus either
            // jtapi or sip. For example, CCM with http and jtapi up and sip down sets sendRequests
            // true and wakes run.
            if (!httpAvailable) {
                sendRequests = false;
            } else if (!ccm) {
                // For CCX mode, check for sip availability
                if (httpAvailable && sipAvailable) {
                    sendRequests = true;
                    lock.notify();
                } else {
                    sendRequests = false;
                }
            } else {
                // For CCM mode, we need either jtapi active or
                // sip active
                if ((jtapiAvailable) || sipAvailable) {
                    sendRequests = true;
                    lock.notify();
                } else {
                    sendRequests = false;
                }
            }
        }

        if (atraceLog.if_trace(tRef, T_CRASTATE)) {
            atraceLog.log_str(tRef,
                "sendRequests: " + sendRequests +
                ", ccm: " + ccm +
                ", sipAvailable: " + sipAvailable +
                ", httpAvailable: " + httpAvailable +
                ", jtapiAvailable: " + jtapiAvailable, M_CRASTATE);
        }
        Debug.log(this, 3,
            "ccm: " + ccm +
            ", sipAvailable: " + sipAvailable +
            ", httpAvailable: " + httpAvailable +
            ", jtapiAvailable: " + jtapiAvailable);

        Debug.log(this, 3, "sendRequests: " + sendRequests);
    }


}
