package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.usermanagement.util.QueryManager;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.common.Trace;

import java.util.HashSet;

public class AVMDirectory 
{
	public static SystemSettingsProvider m_SettingsProvider = null;
	private AELocalConnection m_AEConn;
	private HashSet m_OwnerOfGroups;
	private HashSet m_MemberOfGroups; 
	
	// Used to keep track of whether a power-user has logged in with access
	// to only user objects.
	private boolean m_AdminButUserLogin;
	
	/**
	 * @param username  username of the management user who wants to connect
	 * @param password  password of the management user who wants to connect
	 */
	public AVMDirectory(String username, String password)
	{
		m_AEConn = new AELocalConnection(username, password);
		m_AdminButUserLogin = false;
		// Group membership and ownership for this user are loaded once here and reloaded only by
		// refreshPermissions.
		refreshPermissions();
	}
	
	/**
	 * Init our own static AVM library stuff
	 * @throws AVMException
	 */
	static public void doStaticInit() throws AVMException {
		// Try the connection once ...
		if (null == m_SettingsProvider) {
			// A failed SettingsProvider is only logged and stays null, so the next doStaticInit
			// tries again. Licensing is initialised either way.
			try{
				m_SettingsProvider = new SystemSettingsProvider();
			}  catch(AVMException e) {
				Trace.log_str(Trace.ctrl_ref,2, 0,"AVMDirectory " + e.getMessage());
			}
		}

		Trace.log_str(Trace.ctrl_ref, 2, 0, "Directory done. Loading Licensing values.");

		AVMLicense.doStaticInit();
	}

	/**
	 * Static shutdown
	 */
	static public void doStaticShutdown() {
		if (null != m_SettingsProvider) {
			m_SettingsProvider.shutdown();
		}
		
	}
	
	public void refreshPermissions()
	{
		// New sets are assigned before the queries, so a failure leaves them empty or partly
		// filled instead of keeping the previous values.
		m_OwnerOfGroups  = new HashSet();
		m_MemberOfGroups = new HashSet();

		try {
			String [] tempMemGrps, tempOwnerGrps;
			tempMemGrps = QueryManager.getLocalGroupMembershipForUser(m_AEConn.getUsername());
			tempOwnerGrps = QueryManager.getLocalGroupOwnershipForUser(m_AEConn.getUsername());
			
			for(int i = 0; i < tempMemGrps.length; i++)
			{
				m_MemberOfGroups.add(tempMemGrps[i]);
			}
			for(int i = 0; i < tempOwnerGrps.length; i++)
			{
				m_OwnerOfGroups.add(tempOwnerGrps[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

    public synchronized AELocalConnection getSysConnection()
    { 
        return m_AEConn;
    }
    
    /**
     * Returns the live set. refreshPermissions swaps in new sets, so a reference taken earlier
     * keeps the old contents.
     */
    public final HashSet getOwnerOfGroups()
    { 
        return m_OwnerOfGroups;
    }

    public final HashSet getMemberOfGroups()
    { 
        return m_MemberOfGroups;
    }
    
	/**
	 * Generic add method useful when we do not know the object we are adding
	 * @param o The object that needs to be added ( a AesopSystemObject which need to be cast in manipulator)
	 * @throws AVMException In case of the failure of adding the object
	 */
    public synchronized void AddObjectByType(int type, AesopSystemObject o) throws AVMException
    {
    	AEObjectManipulator aom = m_AEConn.getObjectManipulator(type);
    	try {
    		aom.Add(o);
    	} catch (AVMException e) {
    		// AVMException passes through unchanged, and any other exception is wrapped with code
    		// 1999.
    		throw e;
    	} catch (Exception e) {
    		throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
    	}
    }
	
    
    public synchronized AesopSystemObject GetObjectByDirectoryId(String DN, int type, String ID) 
    {
    	AesopSystemObject res = null;
    	// Any failure, including an unknown type, yields null instead of an exception.
    	try {
    		AEObjectManipulator aom = m_AEConn.getObjectManipulator(type);
    		res = aom.Read(ID);
    	} catch(Exception e) {
    		res = null;
    	}
    	
    	return res;
    } 

	/**
	 * Saves an object of given type
	 * @param o The object that needs to be saved ( a AesopSystemObject which need to be cast in manipulator)
	 * @throws AVMException In case of the failure of saving the object
	 */
    public synchronized void SaveObjectByType(int type, AesopSystemObject o) throws AVMException
    {
    	AEObjectManipulator      aom = m_AEConn.getObjectManipulator(type);
    	try {
    		aom.Save(o);
    	} catch (AVMException e) {
    		throw e;
    	} catch (Exception e) {
    		throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
    	}
    }

	public boolean getAdminButUserLogin() {
		return m_AdminButUserLogin;
	}

	public void setAdminButUserLogin(boolean adminButUserLogin) {
		this.m_AdminButUserLogin = adminButUserLogin;
	}
}
