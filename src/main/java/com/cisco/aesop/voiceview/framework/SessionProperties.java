package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneDeviceInformationX;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundReceiver;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.SysdbUtils;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.framework.providers.SessionProducer;
import com.cisco.aesop.voiceview.framework.providers.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 *	Maintains properties for a session.  Used to determine whether the current session is already
 *	logged in.  Maintains a count of all logged-in users.
 */
public class SessionProperties implements HttpSessionBindingListener
{
    /**
     * Session attribute name under which actions and phone layers look this object up.
     */
    public static final String KEY = "com.cisco.aesop.voiceview.framework.SessionProperties";
	/**
	 * -1 means not yet read. The first valueBound loads it and later bindings reuse it.
	 */
	public static int TIMEOUT = -1;
	/**
	 * Read once when the class loads. loginUser refuses a new login once m_Users holds this many
	 * entries.
	 */
	public static final int	MAX_USERS = SysdbUtils.getMaximumVoiceViewUsers();				// Maximum number of supported users
	/**
	 * Maps mailbox ID to the SessionProperties logged in on it, with at most one entry per
	 * mailbox. Login and logout changes lock on this map.
	 */
	private static HashMap m_Users = new HashMap();			// Keeps track of all users currently using the system
    private static SessionProvider sessionProvider;
	
	// System Application Errors
	public static final int ERR_MAXUSERS	= 1;
	public static final int ERR_UNKNOWN		= 13;
	
    private HttpSession 	m_sSession;
	private String 			username;
	private SoundReceiver	soundReceiver;
	private SoundTransmitter soundTransmitter;
	private boolean			isLoggedIn;
	private Mailbox			mailboxInUse;
	private VMUser			vmuser;
	private int				phoneType;
	private Mailbox			personalMailbox;
	private CiscoIPPhoneDeviceInformationX 
							deviceInformationX;
	private String			phoneAddress;
	private Mailbox			gdMailbox;
	private boolean			warnPersonal;
	private boolean			warnGeneral;
	private ArrayList		filteredVoicemails;
	private VMUser			gdmUser;
	private boolean			showBroadcastPersonal;
	private boolean			showBroadcastGeneral;
	private boolean			showExpiredPersonal;
	private boolean			showExpiredGeneral;
	private int				maxInactiveInterval;
	private String			mailboxID;
	private VVMessageResources resources;
	private SessionProducer sessionProducer;
	private CueAaaIntf		aaa;
	private boolean 		resetPin = false;
	private String			phoneUsername;
	private String			phonePassword;
	private String			mappingHome;
	private String			urlHome;
	
	// Static sessionProvider
	static {
		// One provider is shared by all sessions. loginUser creates a node in it and
		// doLogoutCleanup shuts that node down.
		sessionProvider = new SessionProvider();
	}
	
	
	/** <code>SessionProperties</code> constructor.  Starts logged out with phone type 0.
	 */
	public SessionProperties()
	{
		isLoggedIn = false;
		phoneType = 0;
	}
	
	/**
	 *	Log a user in the session
	 *
	 *	<br><br>If (MAX_USERS actually in the system)
	 *	<br><br>throw exception with an ERR_MAXUSERS error.
	 *
	 *	<br><br>If (this session already logged in) then update the mailbox.
	 *
	 *	<br><br>Mark session as logged in.
	 */
	public void loginUser(String _mailboxID, String _username, HttpSession _sSession)
	throws VVException
	{
		// Held for the whole login, so removing the previous holder, the capacity check and the
		// insert are one step with respect to other logins and logouts.
		synchronized(m_Users)
		{
			m_sSession = _sSession;
			mailboxID = _mailboxID;
			username = _username;
			
			// loginUser never sets isLoggedIn itself; the caller must call setIsLoggedIn(true).
			// Otherwise doLogoutCleanup returns early and the entry stays in m_Users. A session
			// already marked logged in only updates the fields above.
			if (this.isLoggedIn == false)
			{
				// See if an instance for this particular mailbox exists
				SessionProperties prevSp = (SessionProperties)m_Users.remove(mailboxID);
								
				// The same mailbox logged in from a second session replaces the first, and the old
				// HTTP session is invalidated. Invalidation unbinds the old object and runs its
				// cleanup on this thread; the lock is reentrant, and this object is not yet in the
				// map, so that cleanup's remove cannot drop it.
				if ((prevSp != null) &&
					(!m_sSession.getId().equals(prevSp.m_sSession.getId())))
				{
					// Invalidate old session
					prevSp.m_sSession.invalidate();
				}
			
				// Checked after the old entry is removed, so a re-login is not counted twice. With
				// MAX_USERS 10 and 10 entries, one being this mailbox, 9 remain and the login
				// passes. On refusal the previous holder is already gone.
				if (m_Users.size() >= MAX_USERS)
				{
					throw new VVException(ERR_MAXUSERS, "Maximum number of Users already logged in");
				}

				Trace.log_str(Trace.ENT_SESSION, 1, 0, "SessionProperties logged in user "+username+" session: "+m_sSession.getId()+" from "+phoneAddress);
				
				Mailbox mbox = getMailboxInUse();
				// deviceInformationX and mailboxInUse must be set before login. The MAC is split
				// into groups of four: "0011AABBCCDD" becomes "0011.AABB.CCDD". Fewer than 8
				// characters throws.
				String macStr = deviceInformationX.getMACAddress();
				String mac = macStr.substring(0, 4) + "." + macStr.substring(4, 8) + "." + macStr.substring(8); 
				String user = mbox.getMailboxOwner();
				// Keeps the text after the last '/': "a/b/123" gives "123". With no '/',
				// lastIndexOf is -1 and the whole owner is kept.
				int ndx = user.lastIndexOf('/');
				String id = user.substring(ndx+1);
				sessionProducer = sessionProvider.createNode(this, mac, id);
				// Added only after the node is created, so any exception above leaves this mailbox
				// out of m_Users.
				m_Users.put(mailboxID, this);
			}
			
			Trace.log_str(Trace.ENT_SESSION, 1, 0, "SessionProperties number of users now: "+m_Users.size());
		}
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
		// Read the session idle timeout once
		if (TIMEOUT == -1)
			TIMEOUT = 60 * SysdbUtils.getSessionIdleTimeout();
		
		// Every binding resets the stored interval to the system idle timeout, dropping any
		// extended value.
		maxInactiveInterval = TIMEOUT;
	}
	
	/**
	 * Clean up this instance of the <code>SessionProperties</code> object
	 * so it may be removed.
	 */
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		// Unbinding always does a full logout, covering both the personal and the GD mailbox.
		doLogoutCleanup(this, true);
	}
	
	
	/** Return the number of logged in users
	 * @return int
	 */
	public static synchronized int getNumUsers()
	{
		synchronized (m_Users)
		{
			return m_Users.size();
		}
	}
	
	/**
	 * Whether the given mailbox is logged in from the given phone address.
	 */
	public static synchronized boolean isLoggedInFrom(String mailboxID, String phoneAddress)
	{
		SessionProperties sp;
		synchronized (m_Users)
		{
			sp = (SessionProperties)m_Users.get(mailboxID);
		}
		if(sp != null){
			// False when the mailbox has no entry. The entry's phone address must be non-null.
			if(sp.getPhoneAddress().equals(phoneAddress)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on username, not mailbox ID, and cleans up only the first match. Cleanup runs after
	 * the lock is released; doLogoutCleanup takes it again itself.
	 */
	public static void doLogoutCleanupByExtension(String _extension)
	{
		SessionProperties sp = null;
		
		synchronized(m_Users) 
		{
			Iterator iter = m_Users.values().iterator();
			while(iter.hasNext())
			{
				SessionProperties nextSP = (SessionProperties)iter.next();
				if (nextSP.getUsername().equals(_extension))
				{
					sp = nextSP;
					break;
				}
			}
		}
	
		if (sp != null)
		{
			doLogoutCleanup(sp, true);
		}
	}
	
	/**
	 * A non-full logout keeps the personal mailbox logged in, but the GD mailbox is logged out
	 * either way.
	 */
	public static void doLogoutCleanup(String _mailboxID, boolean _doFullLogout)
	{
		SessionProperties sp;
		synchronized (m_Users)
		{
			sp = (SessionProperties)m_Users.get(_mailboxID);
		}
		
		if (sp != null)
		{
			doLogoutCleanup(sp, _doFullLogout);
		}
	}
	
	/** We come by this function if the http session expires.  If the mailbox was
	 * locked, we need to unlock it.  This is also called when the session is invalidated
	 * so we need to cleanup correctly.
	 */
	private static void doLogoutCleanup(SessionProperties p, boolean _doFullLogout)
	{
		// Cleanup runs at most once per login, because invalidation and unbinding can both arrive
		// here. The flag is cleared before any slow step, so a reentrant call returns at once.
		synchronized (m_Users)
		{
			if (p.isLoggedIn == false)
				return;

			p.isLoggedIn = false;
		}
		
		if (p.getUsername() != null)
		{
			Trace.log_str(Trace.ENT_SESSION, 1, 0, "SessionProperties doLogoutCleanup for "+p.getUsername()+" "+p.getMailboxID());
		}
		
		// Cleanup the mailbox
		CueAaaIntf aaaIntf = p.getAaaIntf();
		
		if(aaaIntf != null)
		{
			aaaIntf.logout(CueAaaIntf.IDLE_TIMEOUT_CAUSE);
			// Cleared so that no later call logs out through it again.
			p.setAaaIntf(null);
		}
		
		// 	Shutdown the RTP threads
		SoundManager.shutdownInstance(p.getSoundReceiver(), false);
		SoundManager.shutdownInstance(p.getSoundTransmitter(), false);
		
		
		// See if the personal mailbox is logged in
		if (p.getPersonalMailbox() != null && _doFullLogout)
		{
			// Logout this mailbox
			try
			{
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "Personal mailbox locked. Logging him out first");
				p.getPersonalMailbox().logout();
			}
			catch (Exception e)
			{
				// A failed logout is only logged, so the remaining steps still run and the map
				// entry is removed.
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "Error: "+e.getMessage());
			}
		}
		
		// See if the GD mailbox is logged in
		if (p.getGdMailbox() != null)
		{
			// Logout this mailbox
			try
			{
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "GDM locked. Logging him out of GDM");
				p.getGdMailbox().logout();
			}
			catch (Exception e)
			{
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "Error: "+e.getMessage());
			}
		}
		
		// Shuts down the node created for this session in loginUser.
		sessionProvider.shutdown(p.sessionProducer);
		
		synchronized (m_Users)
		{
			// Remove this guy from the list
			if (m_Users.get(p.getMailboxID()) == p)
				m_Users.remove(p.getMailboxID());
			
			if (p.getSession() != null)
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "SessionProperties logged out "+p.getUsername()+" session: "+p.getSession().getId());
	
			Trace.log_str(Trace.ENT_SESSION, 1, 0, "SessionProperties number of users now: "+m_Users.size());
		}
	}

	/** Logs out all sessions, closing all open mailboxes.
	 *
	 * <br><br>This is synchronized on m_Users to protect against non-atomic operations on it.
	 */
	public static void doLogoutCleanupAllSessions()
	{
		synchronized (m_Users)
		{
			// Takes the first value afresh on each pass, because cleanup removes from the map and
			// an open iterator would fail. Each entry is removed here after cleanup, even when
			// cleanup returned early, so the loop always ends.
			while (m_Users.size() > 0)
			{
				SessionProperties sp = (SessionProperties)m_Users.values().iterator().next();
				
				doLogoutCleanup(sp, true);
				m_Users.values().remove(sp);
			}
		}
	}

	/** Determine if this session has RTP activity.
	 * @return 1 if yes, 0 if no
	 */
	public static int getRTPActive(String _mailboxID)
	{
		int ret = 0;
		// An unknown mailbox gives 0, and either running stream gives 1.
		SessionProperties sp;
		synchronized (m_Users)
		{
			sp = (SessionProperties)m_Users.get(_mailboxID);
		}
		
		if (sp != null)
		{
			SoundManager sr = sp.getSoundReceiver();
			SoundManager st = sp.getSoundTransmitter();
			
			if (((sr != null) && (sr.isRunning() == true)) ||
				((st != null) && (st.isRunning() == true)))
				ret = 1;
		}
		
		return ret;
	}	
	
	/**
	 * @return Returns the username.
	 */
	public String getUsername()
	{
		return username;
	}
	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}
	/**
	 * @return Returns the soundReceiver.
	 */
	public SoundReceiver getSoundReceiver()
	{
		return soundReceiver;
	}
	/**
	 * @param soundReceiver The soundReceiver to set.
	 */
	public void setSoundReceiver(SoundReceiver soundReceiver)
	{
		this.soundReceiver = soundReceiver;
	}
	/**
	 * @return Returns the soundTransmitter.
	 */
	public SoundTransmitter getSoundTransmitter()
	{
		return soundTransmitter;
	}
	/**
	 * @param soundTransmitter The soundTransmitter to set.
	 */
	public void setSoundTransmitter(SoundTransmitter soundTransmitter)
	{
		this.soundTransmitter = soundTransmitter;
	}
	/**
	 * @return Returns the isLoggedIn.
	 */
	public boolean getIsLoggedIn()
	{
		return isLoggedIn;
	}
	/**
	 * @param isLoggedIn The isLoggedIn to set.
	 */
	public void setIsLoggedIn(boolean isLoggedIn)
	{
		this.isLoggedIn = isLoggedIn;
	}
	/**
	 * @return Returns the mailboxInUse.
	 */
	public Mailbox getMailboxInUse()
	{
		return mailboxInUse;
	}
	/**
	 * @param mailboxInUse The mailboxInUse to set.
	 */
	public void setMailboxInUse(Mailbox mailboxInUse)
	{
		this.mailboxInUse = mailboxInUse;
	}
	/**
	 * @return Returns the vmuser.
	 */
	public VMUser getVmuser()
	{
		return vmuser;
	}
	/**
	 * @param vmuser The vmuser to set.
	 */
	public void setVmuser(VMUser vmuser)
	{
		this.vmuser = vmuser;
	}
	/**
	 * @return Returns the phoneType.
	 */
	public int getPhoneType()
	{
		return phoneType;
	}
	/**
	 * @param phoneType The phoneType to set.
	 */
	public void setPhoneType(int phoneType)
	{
		this.phoneType = phoneType;
	}
	/**
	 * @return Returns the personalMailbox.
	 */
	public Mailbox getPersonalMailbox()
	{
		return personalMailbox;
	}
	/**
	 * @param personalMailbox The personalMailbox to set.
	 */
	public void setPersonalMailbox(Mailbox personalMailbox)
	{
		this.personalMailbox = personalMailbox;
	}
	/**
	 * @return Returns the canGlobalBroadcast.
	 */
	public boolean getCanGlobalBroadcast()
	{
		// Needs an AAA interface; logout cleanup clears it to null. The same holds for
		// getCanLocalBroadcast.
		return aaa.isAuthorized("broadcast.remote");
	}
	/**
	 * @return Returns the deviceInformationX.
	 */
	public CiscoIPPhoneDeviceInformationX getDeviceInformationX()
	{
		return deviceInformationX;
	}
	/**
	 * @param deviceInformationX The deviceInformationX to set.
	 */
	public void setDeviceInformationX(CiscoIPPhoneDeviceInformationX deviceInformationX)
	{
		this.deviceInformationX = deviceInformationX;
	}
	/**
	 * @return Returns the phoneAddress.
	 */
	public String getPhoneAddress()
	{
		return phoneAddress;
	}
	/**
	 * @param phoneAddress The phoneAddress to set.
	 */
	public void setPhoneAddress(String phoneAddress)
	{
		this.phoneAddress = phoneAddress;
	}
	/**
	 * @return Returns the gdMailbox.
	 */
	public Mailbox getGdMailbox()
	{
		return gdMailbox;
	}
	/**
	 * @param gdMailbox The gdMailbox to set.
	 */
	public void setGdMailbox(Mailbox gdMailbox)
	{
		this.gdMailbox = gdMailbox;
	}
	/**
	 * @return Returns the warnPersonal.
	 */
	public boolean isWarnPersonal()
	{
		return warnPersonal;
	}
	/**
	 * @param warnPersonal The warnPersonal to set.
	 */
	public void setWarnPersonal(boolean warnPersonal)
	{
		this.warnPersonal = warnPersonal;
	}
	/**
	 * @return Returns the warnGeneral.
	 */
	public boolean isWarnGeneral()
	{
		return warnGeneral;
	}
	/**
	 * @param warnGeneral The warnGeneral to set.
	 */
	public void setWarnGeneral(boolean warnGeneral)
	{
		this.warnGeneral = warnGeneral;
	}
	/**
	 * @return Returns the filteredVoicemails.
	 */
	public ArrayList getFilteredVoicemails()
	{
		return filteredVoicemails;
	}
	/**
	 * @param filteredVoicemails The filteredVoicemails to set.
	 */
	public void setFilteredVoicemails(ArrayList filteredVoicemails)
	{
		this.filteredVoicemails = filteredVoicemails;
	}

	public VMUser getGdmUser() {
		return gdmUser;
	}
	/**
	 * @param gdmUser The gdmUser to set.
	 */
	public void setGdmUser(VMUser gdmUser)
	{
		this.gdmUser = gdmUser;
	}
	public boolean getShowBroadcastPersonal()
	{
		return showBroadcastPersonal;
	}
	public void setShowBroadcastPersonal(boolean showBroadcastPersonal)
	{
		this.showBroadcastPersonal = showBroadcastPersonal;
	}
	public int getMaxInactiveInterval()
	{
		return maxInactiveInterval;
	}
	/**
	 * Changes only the stored value, not the HttpSession interval.
	 */
	public void setMaxInactiveInterval(int maxInactiveInterval)
	{
		this.maxInactiveInterval = maxInactiveInterval;
	}
	public boolean getShowBroadcastGeneral()
	{
		return showBroadcastGeneral;
	}

	public boolean getShowExpiredPersonal()
	{
		return showExpiredPersonal;
	}

	public boolean getShowExpiredGeneral()
	{
		return showExpiredGeneral;
	}

	public void setShowBroadcastGeneral(boolean b)
	{
		showBroadcastGeneral = b;
	}

	public void setShowExpiredGeneral(boolean b)
	{
		showExpiredGeneral = b;
	}

	public void setShowExpiredPersonal(boolean b)
	{
		showExpiredPersonal = b;
	}

	public HttpSession getSession()
	{
		return m_sSession;
	}

	public String getMailboxID() {
		return mailboxID;
	}
	/**
	 * @param _mailboxID The mailboxID to set.
	 */
	public void setMailboxID(String _mailboxID)
	{
		mailboxID = _mailboxID;
	}

	public VVMessageResources getResources()
	{
		return resources;
	}

	public void setResources(VVMessageResources _resources)
	{
		resources = _resources;
	}
	public boolean getCanLocalBroadcast()
	{
		return aaa.isAuthorized("broadcast.local");
	}

	public CueAaaIntf getAaaIntf()
	{
		return aaa;
	}

	public void setAaaIntf(CueAaaIntf _aaa)
	{
		aaa = _aaa;
	}

	public boolean resetPin() {
		return resetPin;
	}

	public void setResetPin(boolean resetPin) {
		this.resetPin = resetPin;
	}

	/**
	 * @return the phoneUsername
	 */
	public String getPhoneUsername() {
		return phoneUsername;
	}

	/**
	 * @param phoneUsername the phoneUsername to set
	 */
	public void setPhoneUsername(String phoneUsername) {
		this.phoneUsername = phoneUsername;
	}

	/**
	 * @return the phonePassword
	 */
	public String getPhonePassword() {
		return phonePassword;
	}

	/**
	 * @param phonePassword the phonePassword to set
	 */
	public void setPhonePassword(String phonePassword) {
		this.phonePassword = phonePassword;
	}


	/**
	 * @return the mappingHome
	 */
	public String getMappingHome() {
		return mappingHome;
	}


	/**
	 * @param mappingHome the mappingHome to set
	 */
	public void setMappingHome(String mappingHome) {
		this.mappingHome = mappingHome;
	}


	/**
	 * @return the urlHome
	 */
	public String getUrlHome() {
		return urlHome;
	}


	/**
	 * @param urlHome the urlHome to set
	 */
	public void setUrlHome(String urlHome) {
		this.urlHome = urlHome;
	}

}
