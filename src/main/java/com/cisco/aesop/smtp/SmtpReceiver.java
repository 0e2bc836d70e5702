/*
 * Accepts inbound SMTP connections on the given server socket and decides, for each one, whether
 * to hand it to a new SmtpReceiverThread or to answer with a single SMTP reply line and close it.
 * run() blocks while the static worker count is at the combined SMTP plus fax limit, and
 * threadDone lowers the counts and wakes it. Each accepted socket is classified as fax gateway,
 * peer, or other. Non-fax senders must pass validLocation, which checks the host name and address
 * against time-limited good and bad caches before scanning enabled remote location domains and
 * their DNS addresses. removeAddress lets callers drop entries from either cache.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The counters and address caches are static, so every SmtpReceiver instance shares the same
 * limits and cache contents.
 */
public class SmtpReceiver extends Thread {

    private SmtpService smtpService = null;
    private ServerSocket port = null;
    /**
     * Counts running workers of every session type, fax included. run() stops accepting while it
     * is at MAX_RECEIVER_THREADS plus MAX_FAX_RECEIVER_THREADS, and it is changed only while
     * holding lock.
     */
    private static int numberOfThreads = 0;
    /**
     * Counts non-fax workers, which run() caps at MAX_RECEIVER_THREADS alone; changed only under
     * lock.
     */
    private static int numberOfVpimThreads = 0;
    /**
     * Monitor for both counters and for the wait/notify handshake between run() and threadDone.
     */
    private static Object lock = new Object();
    /**
     * Maps a host name, address or matched domain to the time in milliseconds when it was found
     * valid; entries older than GOOD_CACHE_EXPIRY are dropped on lookup.
     */
    private static Hashtable validAddresses = new Hashtable(50);
    /**
     * Same layout for hosts that failed validation. These entries are consulted before
     * validAddresses, so a fresh bad entry rejects a host even if it also has a good entry.
     */
    private static Hashtable badAddresses = new Hashtable(50);
    /**
     * Selector values for removeAddress; any value other than BAD_ADDR_CACHE targets the valid
     * cache.
     */
    public static final int BAD_ADDR_CACHE = 0;
    public static final int VALID_ADDR_CACHE = 1;
    /**
     * Compared against the age of an entry, not used as an absolute deadline: an entry stored at
     * time t is honoured until t + 900000 ms.
     */
    private static final long BAD_CACHE_EXPIRY = 15*60*1000;  // 15mins
    private static final long GOOD_CACHE_EXPIRY = 3*60*60*1000;  // 3h

    /**
     * Creates the networkMessages/inbound directory under the aesop.data system property (default
     * data). mkdirs does nothing if the directory already exists, and any failure is ignored, so
     * construction does not fail here.
     */
    protected SmtpReceiver(SmtpService vmsService, ServerSocket port) {
        smtpService  = vmsService;
        this.port = port;
        try { File f1 = new File(System.getProperty("aesop.data", "data"), "networkMessages/inbound");
            f1.mkdirs();
        } catch (Exception e) { }
    }

    /** Used to indicate that a thread has finished. */
    protected static void threadDone(boolean isVpim) {
        synchronized (lock) {
            numberOfThreads--;
            if (! isVpim)
            	numberOfVpimThreads--;
            Debug.log(SmtpReceiver.class.getName(), 3,
                "threadDone numberOfThreads:" + numberOfThreads +
                " numberOfVpimThreads:" + numberOfVpimThreads);
            if (numberOfThreads < SmtpService.MAX_RECEIVER_THREADS+FaxReceiver.MAX_FAX_RECEIVER_THREADS) {
                lock.notify();
            }
        }
    }

    /** The main loop in the Thread. */
    public void run() {
        Debug.log(this, 3, "SmtpReceiver: started");
        while (true) {
            synchronized (lock) {
                // A full pool parks this thread on lock. The continue after waking or interruption
                // re-tests the count, since notify only means a slot may be free.
                if (numberOfThreads >= SmtpService.MAX_RECEIVER_THREADS+FaxReceiver.MAX_FAX_RECEIVER_THREADS) {
                    try {
                        lock.wait();
                        continue;
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
            }
            Debug.log(this, 3, "Waiting for SMTP Connection");
            if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                atraceLog.log(SmtpTrace.tRef1, SmtpTrace.M_WAITING);
            }

            Socket socket = null;
            try {
                // A timeout of 0 means accept blocks with no time limit.
                port.setSoTimeout(0); // Set timeout length
                socket = port.accept();
            } catch (Exception e) {
                Debug.reportErr("Smtp", "Receive", 3, "Accept failed: " + e.getMessage());
                // A closed server socket ends the thread; other accept failures are logged and the
                // loop retries.
                if (port.isClosed())
                    return;
                continue;
            }
            Debug.log(this, 3, "Got SMTP Connection");

            if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                atraceLog.log(SmtpTrace.tRef1, SmtpTrace.M_GOTWORK);
            }

            String outbuf = "";
            AesopRemoteLocation location = null;
            String local = "";
            // Classification happens before the offline and space checks, so these lookups run for
            // every connection, including ones that will be refused.
            String fgw = fromFaxGateway(socket);
            boolean isPeer = isFromUmg(socket);
            // A non-null, non-empty gateway entry marks the session as fax.
            boolean isFax = (fgw!=null && (fgw.length()!= 0)) ? true : false;

            try {

                // Checks run in order and the first hit sets the reply. A 421 reply is a temporary
                // refusal, so the sender may retry later. local is still empty on these branches
                // because it is filled only in the last branch.
                if (SmtpService.isOffline()) {
                    outbuf = "421 4.3.2 " + local +
                        " Offline - System not accepting network messages.";
                } else if (VMClient.getSystemFreeSpaceSecs() < 120) {
                    outbuf = "421 4.3.1 " + local +
                        " VM System full - System not accepting network messages.";
                } else if (VMClient.isVMDisabled()) {
                    outbuf = "421 4.3.1 " + local +
                        " VM System disabled - System not accepting network messages.";
                } else if (isFax) {
                    // A fax session goes ahead only if FaxReceiver.getFaxSession returns true. It
                    // counts toward numberOfThreads but not numberOfVpimThreads.
                    if (FaxReceiver.getFaxSession()) {
                        // session type 1: fax
                        SmtpReceiverThread faxthread = new SmtpReceiverThread(smtpService, socket, 1);
                        faxthread.start();
                        synchronized (lock) {
                            numberOfThreads++;
                        }
                        // continue skips the reply block, so the worker keeps the socket and it is
                        // not closed here.
                        continue;
                    } else {
                        outbuf = "421 4.2.1 " + local + " Resource unavailable.";
                    }
                } else if (numberOfVpimThreads >= SmtpService.MAX_RECEIVER_THREADS) {
                    outbuf = "421 4.2.1 " + local + " Resource unavailable.";
                } else {

                    // A lookup failure sets a permanent 554 reply and leaves location null, which
                    // skips the enabled check below.
                    try {
                        location = AesopLocationHelper.getLocalLocation();
                        local = AesopLocationHelper.getLocalLocationDomain();
                    } catch (AesopEntityException ex) {
                        outbuf = "554 5.3.2 System not accepting network messages.";
                    }

                    if (location != null && location.isEnabled()) {

                        // validLocation is evaluated first even for peers, so it may add cache
                        // entries before isPeer lets the connection through.
                        if (validLocation(socket) || isPeer) {
                            SmtpReceiverThread thread=null;
                            if (isPeer) {
                                // session type 2: peer UMG
                                thread = new SmtpReceiverThread(smtpService, socket, 2);
                            } else
                                thread = new SmtpReceiverThread(smtpService, socket);
                            // Workers started here count toward both counters.
                            thread.start();
                            thread.setPriority(Thread.MIN_PRIORITY);
                            synchronized (lock) {
                                numberOfThreads++;
                                numberOfVpimThreads++;
                            }
                            continue;
                        } else {
                            outbuf = "554 5.3.5 System incorrectly configured.";
                        }
                    } else if (outbuf.length() == 0) {
                        outbuf = "421 4.3.2 " + local +
                        " System not accepting network messages.";
                    }
                }
              Debug.log(this, 3, "run() numberOfThreads:" + numberOfThreads +
				" numberOfVpimThreads:" + numberOfVpimThreads);
            } catch (Exception e) {
            	Debug.reportErr("Smtp", "Receive", 3, "Got Exception: " + e.getMessage());
            	outbuf = "451 4.3.0 Internal Processing Error.";
            }

            // Each path that reaches here has set outbuf, so one reply line ending in CRLF is
            // attempted before the socket is closed.
            PrintWriter os = null;
            try {
                Debug.log(this, 3, outbuf);
                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                    atraceLog.log_str(SmtpTrace.tRef1, "554 " + outbuf, SmtpTrace.M_SENDING);
                }
                os = new PrintWriter(socket.getOutputStream());
                os.print( outbuf + "\r\n");
                os.flush();
                os.close();
                os = null;
            } catch (IOException e) {

            } finally {
                // The socket is closed in finally, so a failed write still releases it.
                try {
                    socket.close();
                } catch (IOException e) {/* ignore */}
                socket = null;
            }
        }
    }

    /**
     * Returns true if the peer's host name or address matches an enabled remote location's domain,
     * either directly or through its DNS addresses. Cache hits skip the location scan, and a miss
     * caches the host as bad.
     */
    private boolean validLocation(Socket socket) {

        InetAddress sockaddr = socket.getInetAddress();
        String hostName = sockaddr.getHostName();
        String hostAddress = sockaddr.getHostAddress();
        sockaddr.getAddress();
        Long expiryTime;

        Debug.log(this, 3, "socket hostName: " +
            hostName + ", hostAddress: " + hostAddress);

        if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
            atraceLog.log_str(SmtpTrace.tRef1,
                "socket hostName: " +
                hostName + ", hostAddress: " + hostAddress, SmtpTrace.M_CONNECT);
        }

        //
        // Check in our little cache of bad and good addresses.
        //

        expiryTime = null;
        // Cached values are insertion times, so the test is on the entry's age, and a stale entry
        // is removed before the lookup falls through. Example: an entry stored 10 minutes ago is
        // under 900000 ms and rejects the host; one stored 20 minutes ago is removed.
        if ((expiryTime = (Long) badAddresses.get(hostName)) != null) {
            if ((System.currentTimeMillis() - expiryTime.longValue()) < BAD_CACHE_EXPIRY) {
                Debug.log(this, 3, "Bad hostAddress1");
                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                    atraceLog.log_str(SmtpTrace.tRef1, "hostname: " + hostName +
                        " found in bad address cache", SmtpTrace.M_CONNECT);
                }
                return false;
            }
            else {
                badAddresses.remove(hostName);
            }
        }

        // The address is checked separately because the failure path stores both the name and the
        // address.
        expiryTime = null;
        if ((expiryTime = (Long) badAddresses.get(hostAddress)) != null) {
            if ((System.currentTimeMillis() - expiryTime.longValue()) < BAD_CACHE_EXPIRY) {
                Debug.log(this, 3, "Bad hostAddress2");
                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                    atraceLog.log_str(SmtpTrace.tRef1, "hostname: " + hostName +
                        " found in bad address cache", SmtpTrace.M_CONNECT);
                }
                return false;
            }
            else {
                badAddresses.remove(hostAddress);
            }
        }


        // Good entries are consulted only after both bad checks pass, and they last up to three
        // hours.
        expiryTime = null;
        if ((expiryTime = (Long) validAddresses.get(hostName)) != null) {
            if ((System.currentTimeMillis() - expiryTime.longValue()) < GOOD_CACHE_EXPIRY) {
                Debug.log(this, 3, "Good hostAddress1");
                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                    atraceLog.log_str(SmtpTrace.tRef1, "hostname: " + hostName +
                        " found in good address cache", SmtpTrace.M_CONNECT);
                }
                return true;
            }
            else {
                validAddresses.remove(hostName);
            }
        }

        expiryTime = null;
        if ((expiryTime = (Long) validAddresses.get(hostAddress)) != null) {
            if ((System.currentTimeMillis() - expiryTime.longValue()) < GOOD_CACHE_EXPIRY) {
                Debug.log(this, 3, "Good hostAddress2");
                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                    atraceLog.log_str(SmtpTrace.tRef1, "hostname: " + hostName +
                        " found in good address cache", SmtpTrace.M_CONNECT);
                }
                return true;
            }
            else {
                validAddresses.remove(hostAddress);
            }
        }

        // Disabled locations and those without a domain are skipped in the scan below.
        ArrayList <AesopRemoteLocation> remoteLocs = null;
        try {
            remoteLocs = AesopLocationHelper.getAllLocations();
        } catch (AesopEntityException e1) { }

        for (int i = 0; i < remoteLocs.size(); i++) {
            AesopRemoteLocation loc = remoteLocs.get(i);
            if (!loc.isEnabled())
                continue;

            String domain1 = loc.getDomain();
            if (domain1 == null || domain1.length() == 0)
                continue;

            Debug.log(this, 3, "Checking domain: " +
                domain1);

            // A domain configured as a literal host name or IP matches without DNS, and the domain
            // string is what gets cached.
            if (domain1.equalsIgnoreCase(hostAddress) || domain1.equalsIgnoreCase(hostName)) {
                validAddresses.put(domain1, new Long(System.currentTimeMillis()));
                Debug.log(this, 3, "Good hostAddress3");
                if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                    atraceLog.log_str(SmtpTrace.tRef1, "Resolved to domain: " +
                        domain1, SmtpTrace.M_CONNECT);
                }
                return true;
            }

            try {
                // Otherwise each address DNS returns for the domain is compared with the peer's
                // name and address, and the matching address is cached. A DNS failure on one
                // domain only skips that domain.
                String[] addresses = SmtpSender.dnsAgent.getAllAddresses(domain1);
                if (addresses == null || addresses.length == 0) {
                    Debug.log(this, 3, "No resolved addresses");
                } else {
                    for (int j = 0; j < addresses.length; j++) {
                        Debug.log(this, 3, "Checking: " +
                            addresses[j]);
                        if (hostName.equalsIgnoreCase(addresses[j]) ||
                            hostAddress.equalsIgnoreCase(addresses[j])) {
                            validAddresses.put(addresses[j], new Long(System.currentTimeMillis()));
                            Debug.log(this, 3, "Good hostAddress4");
                            if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
                                atraceLog.log_str(SmtpTrace.tRef1,
                                    "Resolved to domain: " + domain1, SmtpTrace.M_CONNECT);
                            }
                            return true;
                        }
                    }
                }
            } catch (SmtpException e) {
                Debug.log(this, 3, "validLocation: got exception: " +
                    e.getMessage());
                // continue on to check remaining domains
            }
        }
        // No domain matched, so both the name and the address go into the bad cache, and later
        // connections from this host are refused for 15 minutes without a DNS lookup.
        badAddresses.put(hostAddress, new Long(System.currentTimeMillis()));
        badAddresses.put(hostName, new Long(System.currentTimeMillis()));
        Debug.log(this, 3, "Bad hostAddress3");
        if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV)) {
            atraceLog.log_str(SmtpTrace.tRef1, "hostname: " + hostName +
                " not resolved", SmtpTrace.M_CONNECT);
        }
        return false;
    }

    /**
     * Drops addr from the chosen cache. When DNSHelper.isValidIp says addr is not an IP literal,
     * it also drops each address DNS resolves it to, since validLocation may have cached a
     * resolved address. Resolution failures are ignored, leaving only the direct removal.
     */
    protected static void removeAddress(String addr, int cacheType) {
        Object obj = null;
        Object obj2 = null;
        String cacheName;

        if (cacheType == BAD_ADDR_CACHE) {
            cacheName = "bad";
            obj = badAddresses.remove(addr);
        } else {
            cacheName = "valid";
            obj = validAddresses.remove(addr);
        }
        Debug.log(SmtpReceiver.class.getName(), 3,
            "removeAddress: cacheName: " + cacheName + "Addresses");
        if (obj != null) {
            Debug.log(SmtpReceiver.class.getName(), 3,
                "removeAddress: removed " + addr);
        }
        if (! DNSHelper.isValidIp(addr)) {
            try {
                String[] addresses = SmtpSender.dnsAgent.getAllAddresses(addr);
                if (addresses != null && addresses.length != 0) {
                    for (int j = 0; j < addresses.length; j++) {
                        Debug.log(SmtpReceiver.class.getName(), 3,
                            "Removing '" + addresses[j] + "'");
                        if (cacheType == BAD_ADDR_CACHE) {
                            obj2 = badAddresses.remove(addresses[j]);

                        } else {
                            obj2 = validAddresses.remove(addresses[j]);
                        }
                        if (obj2 != null) {
                            Debug.log(SmtpReceiver.class.getName(), 3,
                                "removeAddress: removed " + addresses[j]);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the first inbound fax gateway entry that Utils.compareAddress matches with the
     * peer's host name, or null if none matches. A configuration error leaves the list empty, so
     * the result is null.
     */
    private String fromFaxGateway(Socket socket) {
    	ArrayList <String> fgwList = new ArrayList <String>();
    	String ip=null;
        String lname = socket.getInetAddress().getHostName();

        try {
            fgwList = FaxGateway.getInboundFaxGateways();
        } catch (ConfigManagerException ex) {
            Debug.log(this, 3,
                "got exception: " + ex.getMessage());
        }

        for (int i = 0; i < fgwList.size(); i++) {
            String fc = fgwList.get(i);
            if (Utils.compareAddress(lname, fc)) {
            	ip = fc;
                break;
            }
        }
        return ip;
    }

    /**
     * Returns false without any lookup when isUmgEnabled is false. Otherwise it defers to
     * isSmtpLocationUmg with the peer's name, address, remote port and the shared DNS agent.
     */
    private boolean isFromUmg(Socket socket) {
        boolean isFromUmg = false;
        if (AesopLocationHelper.isUmgEnabled()) {
            String peerAddr = socket.getInetAddress().getHostAddress();
            isFromUmg = AesopLocationHelper.isSmtpLocationUmg(socket.getInetAddress().getHostName(),
            	peerAddr, socket.getPort(), SmtpSender.dnsAgent);
        }
        return isFromUmg;
    }
}
