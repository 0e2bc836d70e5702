package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.FileUtil;
import com.cisco.aesop.mgmt.MgmtAgent;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.MgmtNotificationBroadcaster;
import com.cisco.aesop.mgmt.SysdbUtil;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Voicemail Security Management.<br>
 * Violations to the security policy for restricting access
 * to the Voice Messaging system
 *
 */
public class Security implements SecurityMBean, sysdbProvider {
    /**
     * Most counters are read here. Only PIN bad-id failures come from vmailDir stats.
     */
    private static final String statsDir = "/sw/security/stats";
    private static final String vmailDir = "/sw/apps/Voicemail";

    // 5 minute history
	static final long ms5MIN        = 300000L;
    // Update every 5 minutes, and keep 5 minutes of history
    static final long msDataHistory = ms5MIN;
	// Send notifications every 5 minutes
	static final long msNotifPeriod = ms5MIN;

    //Global Update method (GUM) node preliminaries
    private sysdbProducer loginProducer, pinProducer;
    
    /**
     * Time of the last WARN per status. Starting at 0 lets the first breach warn at once.
     */
    private long t_loginUserNotif = 0;
    private long t_loginPasswordNotif = 0;
    private long t_pinUidNotif = 0;
    private long t_pinPasswordNotif = 0;
    private long t_pinResetNotif = 0;

    /**
     * Start at 0 until the producers load them from sysdb. Later changes arrive through commit.
     */
    private int loginUserThresh = 0;
    private int loginPasswordThresh = 0;
    private int pinUidThresh = 0;
    private int pinPasswordThresh = 0;
    private int pinResetThresh = 0;
    
    /**
     * One sample of cumulative counters, stamped when created.
     */
    private class SecurityData {
    	/** This is really the "end time" or "collection time" of this data */
    	public long time = System.currentTimeMillis();

    	// Login
    	public long loginSuccesses = 0;
    	public long loginUserFailures = 0;
    	public long loginPasswordFailures = 0;

    	//Voicemail Phone Login
    	public long pinSuccesses = 0;
    	public long pinUidFailures = 0;
    	public long pinPasswordFailures = 0;
    	public long pinResets = 0;
    	
    	SecurityData() { }

    	/** Return (this minus other) */
    	public SecurityData getDifference(SecurityData other) {
    		SecurityData result = new SecurityData();
    		// Don't diff the sample collection times
    		result.loginSuccesses = loginSuccesses - other.loginSuccesses;
    		result.loginUserFailures = loginUserFailures - other.loginUserFailures;
    		result.loginPasswordFailures = loginPasswordFailures - other.loginPasswordFailures;
    		result.pinSuccesses = pinSuccesses - other.pinSuccesses;
    		result.pinUidFailures = pinUidFailures - other.pinUidFailures;
    		result.pinPasswordFailures = pinPasswordFailures - other.pinPasswordFailures;
    		result.pinResets = pinResets - other.pinResets;
    		return result;
    	}
    	
    	public String toString() {
    		return "{ time=" + time + 
    		", loginSuccesses=" + loginSuccesses + 
    		", loginUserFailures=" + loginUserFailures +
    		", loginPasswordFailures=" + loginPasswordFailures +
    		", pinSuccesses=" + pinSuccesses +
    		", pinUidFailures=" + pinUidFailures +
    		", pinPasswordFailures=" + pinPasswordFailures +
    		", pinResets=" + pinResets + " }"; 
    	}
    }

    /**
     * Sliding window of samples, oldest first.
     */
    private class SecurityHistory {
    	public ArrayList securityDataList;
    	/**
    	 * Both start all zero, so getDifference returns zeros before the first sample.
    	 */
    	public SecurityData securityData_now = new SecurityData();
    	public SecurityData securityData_old = new SecurityData();
    	SecurityData securityDataChanges;
    	SecurityHistory() { securityDataList = new ArrayList(); }
    	
    	synchronized void addSample(SecurityData data) {
    		// Samples at least msDataHistory older than the new one are dropped. The new one
    		// always stays, so get(0) below always finds an element. With samples every 30 s the
    		// oldest kept is 270 s old.
    		securityDataList.add(data);
    		// Remove old samples
    		while ((securityDataList.size() > 0) && (((SecurityData)securityDataList.get(0)).time <= data.time - msDataHistory))
    			securityDataList.remove(0);
    		// Update latest and oldest sample references
    		securityData_now = data;
    		securityData_old = (SecurityData)securityDataList.get(0);
    	}
    	
    	/**
    	 * Synchronized with addSample so now and old come from the same window.
    	 */
    	synchronized SecurityData getDifference() {
        	return securityData_now.getDifference(securityData_old);
    	}
    	
    	public String toString() {
    		String s = "";
    		for (int i=0; i<securityDataList.size(); i++) {
    			if (i>0) s += ", \n";
    			SecurityData d = (SecurityData)securityDataList.get(i);
            	s += d.toString();
    		}
    		return s;
    	}
    }

    SecurityHistory securityHistory = new SecurityHistory();
    
	MgmtNotificationBroadcaster notif = null;    

	/**
	 * The producers are created first because they load the thresholds. Throws if the agent has no
	 * broadcaster, after the producers already exist.
	 */
	public Security()  throws MgmtException {
        loginProducer = newLoginProducer();
        pinProducer = newPinProducer();

        this.notif = MgmtAgent.getInstance().notif;
        if (notif == null) throw new MgmtException("NotificationManager is null");

		// Login Security Alert notifications every 30 seconds
        // Although we send notifications every 5 minutes, we need to check status
        // periodically - as data history slides forward, status may switch between
        // warn and normal without any new update.
        notif.addTimedUpdate("Voicemail:name=Security", "UpdateStatus", 30000L);
        // Each status attribute is polled every 30 s. isTimeToNotif limits WARN to once per
        // msNotifPeriod for each attribute.
        notif.addStatusStringMonitor("Login Security Alert", "Voicemail:name=Security", "LoginUserStatus", 30000L);
        notif.addStatusStringMonitor("Login Security Alert", "Voicemail:name=Security", "LoginPasswordStatus", 30000L);
		// Voicemail PIN Security Alert notifications every 30 seconds
        notif.addStatusStringMonitor("PIN Security Alert", "Voicemail:name=Security", "PINUidStatus", 30000L);
        notif.addStatusStringMonitor("PIN Security Alert", "Voicemail:name=Security", "PINPasswordStatus", 30000L);
        notif.addStatusStringMonitor("PIN Security Alert", "Voicemail:name=Security", "PINResetStatus", 30000L);
	}

	/**
	 * Number of login attempts.<br>
	 * Number of attempts to access the operations, administration, 
	 * maintenance, and provisioning system
	 */
	public long getLoginAttempts() throws MgmtException {
        // Three separate counter reads, not one snapshot.
        return getLoginSuccesses() + getLoginUserFailures() + getLoginPasswordFailures();
	}

	/**
	 * Number of successful login attempts.
	 */
	public long getLoginSuccesses() throws MgmtException {
		return SysdbUtil.getCounter(statsDir, "passwordAuth", "successfulAuth");
	}

	/**
	 * Number of failed login attempts due to a bad user ID.
	 */
	public long getLoginUserFailures() throws MgmtException {
		return SysdbUtil.getCounter(statsDir, "passwordAuth", "invalidUid");
	}

	/**
	 * Number of failed login attempts due to a bad password.
	 */
	public long getLoginPasswordFailures() throws MgmtException {
		return SysdbUtil.getCounter(statsDir, "passwordAuth", "invalidPassword");
	}

	/**
	 * Number of voicemail PIN attempts.<br>
	 * Total attempts to access the voicemail system
   	 * from the telephone using the voicemail PIN
	 */
	public long getPINAttempts() throws MgmtException {
		// PIN resets are not counted as attempts.
		return getPINSuccesses() + getPINUidFailures() + getPINPasswordFailures();
	}

	/**
	 * Number of successful voicemail PIN attempts.<br>
	 */
	public long getPINSuccesses() throws MgmtException {
		return SysdbUtil.getCounter(statsDir, "pinAuth", "successfulAuth");
	}

	/**
	 * Number of failed voicemail PIN attempts due to a bad user ID.
	 */
	public long getPINUidFailures() throws MgmtException {
		return SysdbUtil.getCounter(vmailDir, "stats", "failedLoginsBadId");
	}

	/**
	 * Number of failed voicemail PIN attempts due to a bad password.
	 */
	public long getPINPasswordFailures() throws MgmtException {
		return SysdbUtil.getCounter(statsDir, "pinAuth", "invalidPin");
	}

	/**
	 * Number of voicemail PIN resets.<br>
	 * Total attempts to reset the voicemail PIN from the 
   	 * Attendant's console.
	 */
	public long getPINResets() throws MgmtException {
		return SysdbUtil.getCounter(statsDir, "pinAuth", "pinReset");
	}

	/**
	 * Permissible number of login attempts with a bad user id that can
	 * occur in each 5 minute interval before the user id security warning
	 * is declared.
	 */
	public int getLoginUsernameThresh() throws MgmtException {
        return loginUserThresh;
	}

	/**
	 * Permissible number of login attempts with a bad password that can
	 * occur in each 5 minute interval before the password security warning
	 * is declared.
	 */
	public int getLoginPasswordThresh() throws MgmtException {
        return loginPasswordThresh;
	}

	/**
	 * Permissible number of attempts to access the voicemail system from
	 * the telephone using an incorrect (invalid) user id that can
	 * occur in each 5 minute interval before the uid security warning
	 * is declared.
	 */
	public int getPINUidThresh() throws MgmtException {
        return pinUidThresh;
	}

	/**
	 * Permissible number of attempts to access the voicemail system from
	 * the telephone using an incorrect (invalid) password that can
	 * occur in each 5 minute interval before the password security warning
	 * is declared.
	 */
	public int getPINPasswordThresh() throws MgmtException {
        return pinPasswordThresh;
	}

	/**
	 * Permissible number of requests to reset the voicemail PIN through the
	 * operator console that can occur in each 5 minute interval before the 
	 * reset security warning is declared.
	 */
	public int getPINResetThresh() throws MgmtException {
		return pinResetThresh;
	}

    /**
     * Strictly more than 5 minutes since the last WARN. A lastNotif of 0 is always due.
     */
    private boolean isTimeToNotif(long lastNotif) {
		if (System.currentTimeMillis() > lastNotif+msNotifPeriod) {
    		return true;
		}
    	return false;
    }

	/**
	 * WARN when bad user names in the window exceed the threshold and no WARN went out in the last
	 * 5 minutes. Otherwise OK, even while still over, so an ongoing breach warns once per 5
	 * minutes.
	 */
	public String getLoginUserStatus() throws MgmtException {
		String methodName = "getLoginUserStatus";
		String notif = "";
		Debug.trace(this, methodName, "in");
		
		SecurityData diff = securityHistory.getDifference();
		long success = diff.loginSuccesses;
		long baduid = diff.loginUserFailures;
		long total = success + baduid + diff.loginPasswordFailures;
    	// Strictly greater: with threshold 5, six failures warn and five do not.
    	if ((baduid > loginUserThresh) && isTimeToNotif(t_loginUserNotif)) {
			t_loginUserNotif = System.currentTimeMillis();
			notif = MgmtNotificationBroadcaster.statusWARN("There were " + baduid + " user name failures out of " + total + " login attempts within the last 5 minutes.");
    	}
    	else notif = MgmtNotificationBroadcaster.statusOK();
		
		Debug.trace(this, methodName, "out");
		return notif;
    }

	/**
	 * Same rule as getLoginUserStatus, applied to bad passwords.
	 */
	public String getLoginPasswordStatus() throws MgmtException {
		String methodName = "getLoginPasswordStatus";
		String notif = "";
		Debug.trace(this, methodName, "in");
		
		SecurityData diff = securityHistory.getDifference();
		long success = diff.loginSuccesses;
		long baduid = diff.loginUserFailures;
		long badpass = diff.loginPasswordFailures;
		long total = success + baduid + badpass;
    	if ((badpass > loginPasswordThresh) && isTimeToNotif(t_loginPasswordNotif)) {
			t_loginPasswordNotif = System.currentTimeMillis();
			notif = MgmtNotificationBroadcaster.statusWARN("There were " + badpass + " password failures out of " + total + " login attempts within the last 5 minutes.");
    	}
    	else notif = MgmtNotificationBroadcaster.statusOK();
		
		Debug.trace(this, methodName, "out");
		return notif;
    }

	/**
	 * Same rule, applied to bad PIN user ids. The total counts PIN successes and both PIN failure
	 * kinds.
	 */
	public String getPINUidStatus() throws MgmtException {
		String methodName = "getPINUidStatus";
		String notif = "";
		Debug.trace(this, methodName, "in");
		
		SecurityData diff = securityHistory.getDifference();
		long success = diff.pinSuccesses;
		long baduid = diff.pinUidFailures;
		long total = success + baduid + diff.pinPasswordFailures;
    	if ((baduid > pinUidThresh) && isTimeToNotif(t_pinUidNotif)) {
			t_pinUidNotif = System.currentTimeMillis();
			notif = MgmtNotificationBroadcaster.statusWARN("There were " + baduid + " user id failures out of " + total + " pin attempts within the last 5 minutes.");
    	}
    	else notif = MgmtNotificationBroadcaster.statusOK();
		
		Debug.trace(this, methodName, "out");
		return notif;
    }

	/**
	 * Same rule, applied to bad PINs.
	 */
	public String getPINPasswordStatus() throws MgmtException {
		String methodName = "getPINPasswordStatus";
		String notif = "";
		Debug.trace(this, methodName, "in");
		
		SecurityData diff = securityHistory.getDifference();
		long success = diff.pinSuccesses;
		long baduid = diff.pinUidFailures;
		long badpass = diff.pinPasswordFailures;
		long total = success + baduid + badpass;
    	if ((badpass > pinPasswordThresh) && isTimeToNotif(t_pinPasswordNotif)) {
			t_pinPasswordNotif = System.currentTimeMillis();
			notif = MgmtNotificationBroadcaster.statusWARN("There were " + badpass + " password failures out of " + total + " pin attempts within the last 5 minutes.");
    	}
    	else notif = MgmtNotificationBroadcaster.statusOK();
		
    	Debug.trace(this, methodName, "out");
		return notif;
		
    }

	/**
	 * Same rule, applied to PIN resets. No total is reported.
	 */
	public String getPINResetStatus() throws MgmtException {
		String methodName = "getUpdateStatus";
		String notif = "";
		Debug.trace(this, methodName, "in");
		
		SecurityData diff = securityHistory.getDifference();
		long count = diff.pinResets;
    	if ((count > pinResetThresh) && isTimeToNotif(t_pinResetNotif)) {
			t_pinResetNotif = System.currentTimeMillis();
			notif = MgmtNotificationBroadcaster.statusWARN("There were " + count + " pin resets within the last 5 minutes.");
    	}
    	else notif = MgmtNotificationBroadcaster.statusOK();
		Debug.trace(this, methodName, "out");
		return notif;
	}

	/**
	 * Sampling step driven by the 30 s timed update. Reads all seven counters into one new sample.
	 * A failed read throws before addSample, so the window keeps its earlier samples.
	 */
	public String getUpdateStatus() throws MgmtException {
		String methodName = "getUpdateStatus";
		Debug.trace(this, methodName, "in");
		
		try {
        	// The sample is time-stamped here, before the counters are read.
        	SecurityData newData = new SecurityData();
        	newData.loginSuccesses = getLoginSuccesses();
        	newData.loginUserFailures = getLoginUserFailures();
        	newData.loginPasswordFailures = getLoginPasswordFailures();
        	newData.pinSuccesses = getPINSuccesses();
        	newData.pinUidFailures = getPINUidFailures();
        	newData.pinPasswordFailures = getPINPasswordFailures();
        	newData.pinResets = getPINResets();
			securityHistory.addSample(newData);
    	}
    	catch (Exception e) {
    		Debug.error(this, methodName, e.toString());
    		throw new MgmtException("Security.getUpdateStatus - "+e);
    	}

		Debug.trace(this, methodName, "out");
		return MgmtNotificationBroadcaster.statusOK();
    }

    //Global Update method (GUM) node initialization code follows.
    //Generic method - called by more specific routines.
    public sysdbProducer newProducer(String path, String node, String xmlFile) {
        // Returns null if the XML file can't be read or sysdb rejects the node. The error is only
        // printed.
        sysdbProducer p = null;
        try {
            String xmlContent = FileUtil.readFile(xmlFile);
            p = new sysdbProducer(path);
            p.node_attach(xmlContent);
            // Registers this object as provider, so sysdb get, check and commit calls for the node
            // come here.
            p.node_handle(node, this);
        } catch (nativeSysdbException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		}
        return p;
    }

    public sysdbProducer newLoginProducer() {
    	String path = "/sw/apps/notification/security";
    	String node = "login";
    	// Runs inside the constructor before the field is assigned; this local shadows the field.
    	sysdbProducer loginProducer = newProducer(path, node, "com/cisco/aesop/mgmt/voicemail/SecurityLogin.xml");

    	//sync
        try {
    		// A failed read leaves both login thresholds at 0, so any failure in the window warns.
    		loginUserThresh = SysdbUtil.defInt(path, node, "user");
    		loginPasswordThresh = SysdbUtil.defInt(path, node, "password");
		} catch (MgmtException e) {
			e.printStackTrace();
		}

        return loginProducer;
    }

    public sysdbProducer newPinProducer() {
    	String path = "/sw/apps/notification/security";
    	String node = "pin";
    	sysdbProducer pinProducer = newProducer(path, node, "com/cisco/aesop/mgmt/voicemail/SecurityPIN.xml");
        
        //sync
	    try {
	    	// A failed read leaves the PIN thresholds at 0. Values read before the failure stay
	    	// set.
	    	pinUidThresh = SysdbUtil.defInt(path, node, "uid");
	    	pinPasswordThresh = SysdbUtil.defInt(path, node, "password");
	    	pinResetThresh = SysdbUtil.defInt(path, node, "reset");
        } catch (MgmtException e) {
        	e.printStackTrace();
        }
        return pinProducer;
    }

    public void startup(sysdbProducer p) throws nativeSysdbException, xactSysdbException {
        // Nothing to do at startup
    }

    /**
     * Matched by producer first, because both nodes have a "password" attribute. Unknown producers
     * or attributes give null.
     */
    public attrValue get(sysdbProducer p, sysdbAttr a, attrValue v) throws nativeSysdbException, xactSysdbException {
        String attrName = a.name();
        if (p.equals(loginProducer)) {
        	if (attrName.equals("user"))
        		return new attrValue(loginUserThresh);
        	if (attrName.equals("password"))
        		return new attrValue(loginPasswordThresh);
            return null;
        }
        if (p.equals(pinProducer)) {
        	if (attrName.equals("uid"))
        		return new attrValue(pinUidThresh);
        	if (attrName.equals("password"))
        		return new attrValue(pinPasswordThresh);
        	if (attrName.equals("reset"))
        		return new attrValue(pinResetThresh);
            return null;
        }
        return null;
    }
    
   /**
    * Every value is accepted. A threshold of 0 makes any single failure in the window warn.
    */
   public boolean check(sysdbProducer p, sysdbAttr a, attrValue v) throws nativeSysdbException, xactSysdbException {
        return true; 
    }

    public void commit(sysdbProducer p, sysdbAttr a, attrValue v) throws nativeSysdbException, xactSysdbException {
        String attrName = a.name();
        // Every attribute of both nodes is taken as a 32-bit int. Unknown names are ignored.
        int iVal = v.int32();
        if (p.equals(loginProducer)) {
        	if (attrName.equals("user"))
        		loginUserThresh = iVal;
        	else if (attrName.equals("password"))
        		loginPasswordThresh = iVal;
        }
        else if (p.equals(pinProducer)) {
        	if (attrName.equals("uid"))
        		pinUidThresh = iVal;
        	else if (attrName.equals("password"))
        		pinPasswordThresh = iVal;
        	else if (attrName.equals("reset"))
        		pinResetThresh = iVal;
        }
    }
}
