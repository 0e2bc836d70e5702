package com.cisco.aesop.smtp;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Main SMTP Service class - entry point for all SMTP operations.
 */
public class SmtpService extends Thread {

    /** The standard SMTP port number. */
    protected final static int SMTP_PORT = 25;
    /** Switch for copying temporary messages. */
    protected static boolean COPY_MSGS = false;  
    /** The maximum number of sender threads which can be handling send jobs. */
    public static int MAX_SENDER_THREADS = 2;
    /** The maximum number of receiver threads which can be handling receive jobs. */
    public static int MAX_RECEIVER_THREADS = 2;
    /** The maximum number of hostId's allowed per message. */
    public static int MAX_LOCATIONS = 500;
    /** The number of hours until a message retry attempt is made. */
    public static int RETRY_HOURS = 6;
    /** How often to send a Delivery Delay Report in minutes. (0 = no DDRs). */
    public static int DDR_MINUTES = 60;
    /** The number of days before a message expires and an NDR is sent. */
    public static int EXPIRY_DAYS = 4;
    /** Switch that enables/disables support for sending voicemail DDRs. */
    public static boolean VOICEMAIL_DDR = true;
    /** Set when the build type read from smtp.properties is "release". */
    protected static boolean releaseBuild = false;

    /** The sysdb database handle for the SMTP node. */
    public static DBHandle dbh = null;

    /**
     * Filled from the smtp.properties resource in the constructor.
     */
    private Properties SmtpProperties = new Properties();
    protected static int[]  locationIndex = {0,0,0,0,0,0,0,0,0,0};
    protected static HashMap domainMap = new HashMap();
    /**
     * Per-job counters keyed by the job string. A key is absent until its first increment.
     */
    private static HashMap msgRecCount = new HashMap();
    private static HashMap msgSndCount = new HashMap();
    /**
     * Set in run(). sendJob() and getJobQueue() depend on it.
     */
    private static SmtpSender smtpSender = null;
    private static boolean isOffline = false;

    private static Perl5Compiler compiler = new Perl5Compiler();
    private static Pattern E164pattern;

	private StartupSync startup = new StartupSync("smtp");

    public SmtpService() {
        
        try {
            // Optional '+', digits, an optional '.' followed by at least one digit, and an
            // optional 'x' extension. If compiling fails, E164pattern stays unset.
            E164pattern = compiler.compile("\\+?[0-9]*\\.?[0-9]+(x[0-9]+)?");
        } catch (MalformedPatternException e) {
            System.out.println("Error compiling e164 number pattern");
        }

        try {
            // A missing or unreadable file is only logged. build_type then defaults to "unknown",
            // so releaseBuild stays false.
            InputStream in = this.getClass().
                    getResourceAsStream("smtp.properties");
            try {
                SmtpProperties.load(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch( Exception e ) {
            Debug.reportErr("smtpservice", "init", 2,
                "SMTP Properties read exception: " + e);
        }

        String build_type = SmtpProperties.getProperty("build_type", "unknown");
        Debug.log(this, 3, "build_type: "+ build_type);
        if (build_type.equalsIgnoreCase("release")) {
            releaseBuild = true;
        }
    }

    // Returns the address enclosed in angle brackets, if any
    private static String stripBrackets(String addr) {

        // With no '<', indexOf gives -1 and +1 keeps the whole string. For example, "Joe <a@b>"
        // gives "a@b". A missing '>' keeps the rest of the string.
        String realAddr = addr.substring(addr.indexOf("<") + 1);
        int index;
        if ((index = realAddr.indexOf(">")) != -1)
        {
            realAddr = realAddr.substring(0, index);
        }
        return realAddr;
    }

    /**
     * Verify that the number is a valid E.164 telephone number.
     * @param number string to test
     * @return true if number is valid, else false
     */
    protected static boolean validE164PhoneNumber(String number) {

        int decimalPoint;
        int plusSign;
        
        // matches() must match the whole string, not a prefix.
        if (new Perl5Matcher().matches(number, E164pattern)) {
            decimalPoint = number.indexOf(".");
            plusSign = number.indexOf("+");
            if (decimalPoint != -1) {
                // Is the number after the decimal point long enough?
                if (number.length() - decimalPoint < 8) {
                    return false;
                }
                // At least one digit must precede the '.'. Without '+', plusSign is -1, so a
                // leading '.' is rejected.
                if (decimalPoint - plusSign < 2) {
                    return false;
                }
            }
            // 15 characters, plus one each for '+' and '.'. An 'x' extension counts toward the
            // length.
            int maxSize = 15;
            if (plusSign >= 0) {
                maxSize++;
            }
            if (decimalPoint >= 0) {
                maxSize++;
            }

            if (number.length() > maxSize) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    protected static TimeZone getTimeZone() {
        // The default zone stays if the sysdb read fails. An unknown zone id gives GMT.
        TimeZone timeZone = TimeZone.getDefault();
        sysdbDir sysdb_dir = null;
        sysdbAttr sysdb_attr = null;
        try {
            sysdb_dir = new sysdbDir("/sw/proto/ntp/conf");
            sysdb_attr = new sysdbAttr(sysdb_dir, 
                "clock", "timezone");
            timeZone = TimeZone.getTimeZone(
                sysdb_attr.get(attrType.STR).str());
        } catch (Exception ignored) {
        } finally {
            try { if (sysdb_attr != null) sysdb_attr.relse(); } catch (Exception ignored) {}
            try { if (sysdb_dir != null) sysdb_dir.relse(); } catch (Exception ignored) {}
        }
        
        return timeZone;
    }

    protected static boolean isOffline() {
        return isOffline;
    }

    protected static void setOffline(boolean isOffline) {
        SmtpService.isOffline = isOffline;
    }
    
    // main worker method
    public void run() {

        DBSetup dbsetup;

		try {
			// Startup order: wait for APP_SERV_DONE, register the DB, create the sysdb nodes,
			// signal APP_CONF_READY, wait for APP_CONF_DONE, then start the sender and receiver
			// and signal APP_ONLINE.
			startup.waitfor(startup.APP_SERV_DONE);
		} catch (InterruptedException ignored) {
		}

        // get the db handle
        try {
            // On DBException, dbh stays null.
            dbsetup = new DBSetup("smtp", 16);
            dbh = Database.register(dbsetup);
        } catch( DBException ex ) {
        }

        Debug.log(this, 3, "Creating sysdb nodes");
      
        try {
		    /* Create all the sysdb nodes that need to be served by SMTP */
            new SysdbDefaultsNode();
            new SysdbRuntimeNode();
            new SysdbInterface();
            new SysdbRequestNode();            
            new SysdbCachedLocn();
        } catch (SmtpException ex) {
            ex.printStackTrace();
        }

      //Let VMInterface determine the calling # and SMTP host, then register voicemail node
      VMInterface.init();

		startup.arrived(startup.APP_CONF_READY);

	    try {
	        startup.waitfor(startup.APP_CONF_DONE);
	    } catch (InterruptedException e) {
	    }

        ServerSocket smtpSock;

        try {
            // The sender starts before the socket is bound. If binding fails, the sender keeps
            // running.
            smtpSender = new SmtpSender(this);
            smtpSender.start();
            smtpSock = new ServerSocket(Integer.getInteger("aesop.smtp.port", SMTP_PORT).intValue());
            new SmtpReceiver(this, smtpSock).start();
        } catch( Exception ex ) {
            Debug.reportErr(this, "run", 2,
                "Got Exception: " + ex);
        }

		startup.arrived(startup.APP_ONLINE);

	    try {
	        startup.waitfor(startup.APP_ONLINE);
	    } catch (InterruptedException e) {
	    }

        Debug.log(this, 3, "SmtpService running");
    }

    /**
     * Returns the unsent recipients, or null when all were queued.
     */
    protected static LinkedList sendJob(SmtpJob job) throws SmtpException {
        return smtpSender.addJobToQueue(job);
    }

    protected static SmtpJobQueue getJobQueue() {
        return smtpSender.getJobQueue();
    }
    
    protected static synchronized void incRecvCount(String job) {

        // The first increment for a job stores 1.
        int cnt = 1;

        if(msgRecCount.size() > 0) {
            if(msgRecCount.containsKey(job)) {
                cnt = ((Integer)msgRecCount.get(job)).intValue();
                cnt++;
            }
        } 

        msgRecCount.put(job, new Integer(cnt));
    }

    protected static synchronized void incrSentCount(String job) {

        int cnt = 1;

        if(msgSndCount.size() > 0) {
            if(msgSndCount.containsKey(job)) {
                cnt = ((Integer)msgSndCount.get(job)).intValue();
                cnt++;
            }
        } 

        msgSndCount.put(job, new Integer(cnt));        
    }

    /**
     * An unknown job gives 0.
     */
    public static int getSentCount(String job) {
        int cnt = 0;

        if(msgSndCount.size() > 0) {
            if(msgSndCount.containsKey(job)) {
                cnt = ((Integer)msgSndCount.get(job)).intValue();
            }
        } 
        return cnt;
    }

    public static int getRecvCount(String job) {
        int cnt = 0;

        if(msgRecCount.size() > 0) {
            if(msgRecCount.containsKey(job)) {
                cnt = ((Integer)msgRecCount.get(job)).intValue();
            }
        } 
        return cnt;
    }

    public static void main(String args[]) {
       new SmtpService().start();
    }
}
