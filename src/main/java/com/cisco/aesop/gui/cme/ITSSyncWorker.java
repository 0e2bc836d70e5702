package com.cisco.aesop.gui.cme;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AELocalConnection;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Background thread that waits for a queued job, pauses SLEEP_TIME, logs in, syncs the MWI DNs,
 * then sleeps out the rest of INTERVAL_TIME before checking the queue again.
 */
public class ITSSyncWorker extends Thread {

	/**
	 * Trace codes passed to Trace.log and Trace.log_str for the sync entity.
	 */
	private static int T_ERROR = 2;
	private static int T_SLEEP = 20;
	private static int T_WEXIT = 21;
	private static int T_R_UNCON = 22;
	private static int T_R_LOGINFAIL = 23;
	private static int T_COMM = 24;
	
	public static final int ERR_NO_LATEST_CONFIG = 100;
	
	
	private boolean bRunning = true;
	public final static int SLEEP_TIME = 5*1000;
	public final static int INTERVAL_TIME = 60*1000;
	
	private ITSConnection m_ITSConn;
	private AELocalConnection m_LocalConn;
	
	private RouterConfig m_Config;
	
	private boolean bQueued = false;
	
	public ITSSyncWorker() {
	}
	
	public ITSSyncWorker( ITSConnection conn ) {
		this();
		m_ITSConn = conn;
	}
	
	public void run() {
		
		while( bRunning ) {
			// Polls once a second, so stopThread takes effect within about a second while idle.
			while( !isQueued() && bRunning ) {
				try {Thread.sleep( 1000 );} catch(InterruptedException e) {
					Trace.log_str(Trace.sync_ref, Trace.A_OPERATION,T_ERROR,"Got Exception "+e.getMessage() );
				}
			}
	
			// remember when the job is started
			Date starttime = new Date(System.currentTimeMillis());

			// do the operation
			try {
	
				// wait for a while...
				if( bRunning ) {
					Trace.log_str(Trace.sync_ref, Trace.A_OPERATION,T_SLEEP,""+SLEEP_TIME );
					// The flag is cleared before the pause, so a queueJob(true) that arrives
					// during the pause or the sync queues one more pass.
					queueJob(false);
					try {Thread.sleep( SLEEP_TIME );} catch(InterruptedException e) {}
				}
				
				if( bRunning )
					initialize();
				
				if( bRunning )
					;
				
				if( bRunning )
					syncMWI();
				
				if( bRunning )
					;
				
				if( bRunning ){}

			} catch( AVMException e ) {
				Trace.log_str(Trace.sync_ref, Trace.A_OPERATION,T_ERROR,"Failed Sync Operation "+e.getMessage() );
			}
			
			// sleep the remaining time...
			long sleeptime = INTERVAL_TIME - (System.currentTimeMillis() - starttime.getTime());
			// A pass longer than INTERVAL_TIME leaves a negative remainder; it is clamped to zero
			// so sleep never gets a negative value. A 70 s pass gives -10000, so it does not sleep.
			if( sleeptime < 0 ) sleeptime = 0;
			try {
				Trace.log_str(Trace.sync_ref, Trace.A_OPERATION,T_SLEEP,""+sleeptime );
				Thread.sleep( sleeptime );
			} catch( Exception e ) {}
		}
		
		Trace.log(Trace.sync_ref, Trace.A_OPERATION,T_WEXIT );
		
	}
	
	public synchronized void stopThread() {
		bRunning = false;
	}
	
	public synchronized boolean isQueued() {
		return bQueued;
	}
	
	public synchronized void queueJob( boolean b ) {
		bQueued = b;
	}
	
	/**
	 * Reuses an existing call agent connection and logs it in only when created here. The local
	 * connection is rebuilt and logged in on every pass. LoginException becomes AVMException so
	 * the caller's catch handles it.
	 */
	private void initialize() throws AVMException {
		
		// check whether already initialized....
		boolean bCreate = (m_ITSConn == null);
		
		// get the Callmanager connection object
		if( bCreate ) m_ITSConn = new ITSConnection( SystemPreferences.getCAHostname(),
				SystemPreferences.getCAUsername(), SystemPreferences.getCAPassword(),
				"", "" );

		// create the Aesop local system.
		m_LocalConn = new AELocalConnection( "", "" );
		
		// try to login...
		try {
			// login to the Callmanager
			if(bCreate) m_ITSConn.login();
			
			// login to the Aesop local server
			m_LocalConn.trustedLogin();
			
		}catch( LoginException e ) {
			Trace.log(Trace.sync_ref, Trace.A_OPERATION,T_R_LOGINFAIL); 
			if( bCreate ) m_ITSConn = null;
			throw new AVMException( e.getMessage() );
		}
		
		m_Config = m_ITSConn.getConfig( true );
		
		
	}

	/* returns a list of users created in CME, but not in Aesop.
	 *
	 */
	private ArrayList[] getNewModifiedCMEUsers( String siteInfo ) {

    	// Index 0 holds CME users with no local user. Index 1 holds local users whose site name
    	// differs from siteInfo. On AVMException the lists gathered so far are returned. siteInfo
    	// must not be null once any user exists locally.
    	AEITSUserManipulator manipulator = m_ITSConn.getUserManipulator();
		ArrayList newUsers = new ArrayList();
		ArrayList[] array_newusers = new ArrayList[2]; // cme new users & wrongly associated users
		array_newusers[0] = new ArrayList();
		array_newusers[1] = new ArrayList();
		
		LocalUser aesopuser = null;
		
		try {
			
			ArrayList listCMEuser = manipulator.getList();
			
			for( int i = 0; i < listCMEuser.size(); i++ ) {
				
				// create a user...
				aesopuser = (LocalUser) UserHelper.getLocalUser( ((AVMUser)listCMEuser.get(i)).getUsername() );
				
				// if the user is not in the Aesop system then....
				if( aesopuser == null) {
					// new user added to the CME, but not in Aesop
					array_newusers[0].add( listCMEuser.get(i) );
				} else {
					// user is in th system, but is it present in our site?
					if( ! siteInfo.equals(aesopuser.getSiteName()) )
						array_newusers[1].add(  aesopuser );
				}
			}
		} catch( AVMException e ) {
			Trace.log_str(Trace.sync_ref, Trace.A_OPERATION,T_ERROR,e.getMessage() );
		}
		
		return array_newusers;
	}
	
	/**
	 * With no MWI DNs, both entries are set from empty strings. With one dot count, the first DN
	 * is written only when Aesop's value is not in the list. With more than one dot count, nothing
	 * is written.
	 */
	private void syncMWI() throws AVMException {
		/*
		 * Impl: Polling the current MWI DNs every 60 seconds
		 * :: MWI DN's from Aesop System is obtained from SysDB
		 * :: In case of any difference...
		 * :::: replace the MWI DN's from IT to Aesop system
		 */
		
		ArrayList mwionlist;
		ArrayList mwioffList;
		int[] mwiextlengths;
		
		String itsMwiOnDN, itsMwiOffDN;
		
		mwionlist = m_Config.getMWIOnDns();
		mwioffList = m_Config.getMWIOffDns();
		mwiextlengths = m_Config.getMWIExtensionLengths();
		
		itsMwiOnDN = "";
		itsMwiOffDN = "";
		
		// There is no dot in the extension
		if( mwiextlengths.length == 0 ) {
			syncMWIOnDn(itsMwiOnDN);
			syncMWIOffDn(itsMwiOffDN);
			
			return;
		}
		// There is a common dot count for all MWI DN's
		if( mwiextlengths.length == 1 ){
			
			// GET ON AND OFF DNs FROM CME
			if(mwionlist.size() != 0){
				itsMwiOnDN = (String)mwionlist.get(0);
			}
			if(mwioffList.size() != 0){
				itsMwiOffDN = (String)mwioffList.get(0);
			}
			
			// The whole list is checked, so a stored DN matching any CME entry is kept even if it
			// is not the first.
			if( !isMWIOnDnExistsInAesop(mwionlist) ) {
				syncMWIOnDn(itsMwiOnDN);
			}
			
			if( !isMWIOffDnExistsInAesop(mwioffList) ) {
				syncMWIOffDn(itsMwiOffDN);
			}
			
			return;
		}
		
	}
	
	/* returns the possible dns...
	 */
	private ArrayList[] getMWIDns() {
		
    	ArrayList[] mwidnlist = new ArrayList[2];
		
		mwidnlist[0] = m_Config.getMWIOnDns();
		mwidnlist[1] = m_Config.getMWIOffDns();
		
		return mwidnlist;
	}

	private void syncPrimaryExtensions() throws AVMException {
	}
	/*
	 * SET MWI ON DN ENTRY
	 */
	public void syncMWIOnDn(String mwiOnDn) throws AVMException {
		// Cuts at the first dot, so "1234..." gives "1234". A DN without a dot is written whole.
		int extindex = mwiOnDn.indexOf(".");
		String basicExtension = "";
		
		if( extindex != -1 )
			basicExtension = mwiOnDn.substring(0,extindex);
		else
			basicExtension = mwiOnDn;
		
		SysdbCRSRepository.setMwiDns(basicExtension,null);
		
	}
		
	/*
	 * SET MWI OFF DN ENTRY
	 */
	public void syncMWIOffDn(String mwiOffDn) throws AVMException  {
		int extindex = mwiOffDn.indexOf(".");
		String basicExtension = "";
		
		if( extindex != -1 )
			basicExtension = mwiOffDn.substring(0,extindex);
		else
			basicExtension = mwiOffDn;
		
		SysdbCRSRepository.setMwiDns(null,basicExtension);
				
	}
	/* it returns the difference between the ITS users and Aesop system,
	 */
	public Hashtable getDiff(String mysitename) throws AVMException {
		// Refreshes m_Config and throws ERR_NO_LATEST_CONFIG if it is stale. Keys are newusers,
		// usersWronglyAssociated, vmpilot, mwion and mwioff. m_ITSConn must already be set.
		Hashtable hashtabResult = new Hashtable();
		String voicemailNo = "";
		
		// get current config
		m_Config = m_ITSConn.getConfig( true );
		if( m_Config.isStale() ) {
			throw(new AVMException( ERR_NO_LATEST_CONFIG, "" ));
		}
		
		ArrayList[] arrayListresult = getNewModifiedCMEUsers( mysitename );
		
		hashtabResult.put( "newusers", arrayListresult[0] );
		hashtabResult.put( "usersWronglyAssociated", arrayListresult[1]);
		voicemailNo = m_Config.getVoicemailNumber();
		
		hashtabResult.put( "vmpilot",  voicemailNo);
		
		ArrayList[] arraylist = getMWIDns();
		hashtabResult.put( "mwion",  arraylist[0]);
		hashtabResult.put("mwioff", arraylist[1]);
		
		return hashtabResult;
	}

	
	
	
	/**
	 * True when Aesop's DN equals a listed DN, or the list is empty and Aesop holds "". An
	 * AVMException gives false, so syncMWI rewrites the entry.
	 */
	private boolean isMWIOnDnExistsInAesop( ArrayList mwionlist) {

		try {
			String mwiDNfromAesop = SysdbCRSRepository.getMwiOnDn();
			
			
			for( int index = 0; index < mwionlist.size(); index++ ) {
				String searchString = (String)mwionlist.get(index);
				if( mwiDNfromAesop.equals(searchString) )
					return true;
			}
			
			if( mwionlist.size() == 0 ) {
				if( mwiDNfromAesop.equals("") )
					return true;
			}
			
		} catch ( AVMException e ) {

		}
		return false;
		
	}
	
	private boolean isMWIOffDnExistsInAesop( ArrayList mwioffList ) {
		
		try {
			String mwiDNfromAesop = SysdbCRSRepository.getMwiOffDn();
			
			for( int index = 0; index < mwioffList.size(); index++ ) {
				String searchString = (String)mwioffList.get(index);
				if( mwiDNfromAesop.equals(searchString) )
					return true;
			}
			
			if( mwioffList.size() == 0 ) {
				if( mwiDNfromAesop.equals("") )
					return true;
			}
			
		} catch ( AVMException e ) {
			
		}
		return false;
	}
	
	/**
	 * Names with no local user are skipped. A failure on one user is logged and the loop
	 * continues.
	 */
	public void syncWronglyAssociatedUsers(String[] usersToResync, String mysitename) {
		
		for( int index = 0; index < usersToResync.length; index++ ) {
			
			LocalUser localuser = (LocalUser) UserHelper.getLocalUser( usersToResync[index] );
			
			try {
				if( localuser != null )
					localuser.setSiteName( mysitename );
			} catch (AesopEntityException e) {
				Trace.log_str(Trace.sync_ref, Trace.A_OPERATION,T_ERROR,"AesopEntityException: " + e.getMessage() );
			}
		}
	}
	
	public ITSConnection getCmeConnection() {
		return m_ITSConn;
	}
	
	/**
	 * This worker has no connection; initialize builds one from SystemPreferences. It stays idle
	 * until queueJob(true) is called.
	 */
	public static void main(String[] args) {
		ITSSyncWorker worker = new ITSSyncWorker();
		worker.start();
	}

}
