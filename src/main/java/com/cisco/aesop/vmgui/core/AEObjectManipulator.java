package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;

public abstract class AEObjectManipulator extends CommonSysdbOperations
{
	protected AEConnection m_DBAgent;
	/**
	 * Stays 0, which matches neither scope constant, until setSearchScope succeeds.
	 */
	protected int	    m_nSearchScope;
	public static final int SCOPE_LOCAL = 1001;
	public static final int SCOPE_GLOBAL = 1002;

    /**
	 * Default constructor.
	 */
	protected AEObjectManipulator()
	{
		// Leaves m_DBAgent null, so methods that reach the connection need one set before use.
		this(null);
	}

	/**
	 * Constructor with AEConnection object as its parameter.
	 * @param dbAgent
	 */
	protected AEObjectManipulator(AEConnection dbAgent)
	{
	    m_DBAgent = dbAgent;
	}

	/**
		Set the search scope for this manipulator.
		@param nScopeType The scope type should be one of AEObjectManipulator.SCOPE_LOCAL or AEObjectManipulator.SCOPE_GLOBAL;
		@return Returns true when the correct scope is provided else returns false.
	 */
	public synchronized boolean setSearchScope(int nScopeType)
	{
		if(nScopeType == AEObjectManipulator.SCOPE_GLOBAL || nScopeType == AEObjectManipulator.SCOPE_LOCAL)
		{
			m_nSearchScope = nScopeType;
			return true;
		}
		else
			return false;
	}

	/**
		Retrieve the search scope for this object manipulator.
		@return The search scope
	 */
	public synchronized int getSearchScope()
	{
		return m_nSearchScope;
	}

	/**
	 * Read an object matching sPath; not supported by default.
	 * @param disableCache
	 * @param sPath
	 * @return an AesopSystemObject instance
	 */
	public AesopSystemObject Read(boolean disableCache, String sPath) throws AVMException
	{
		throw new AVMException();
	}

	/**
	 * Checks whether the object is present
	 */
    public abstract boolean isPresent(String sDirName);

	/**
	 * Read an object matching sPath
	 * @param sPath
	 * @return an AesopSystemObject instance
	 */
	public abstract AesopSystemObject Read(String sPath) throws AVMException;

	/**
	 * Reads the {@link AesopSystemObject}s for the given directory names
	 * @param dirNames ArrayList containing the names to read
	 * @return Array list containing the objects read
	 */
	public abstract ArrayList ReadListById(ArrayList dirNames) throws AVMException;

	/**
	 * Adds entry in the SysDB database
	 * @param SysdbObject
	 */
	public abstract void Add(AesopSystemObject SysdbObject) throws AVMException;

	/**
	 * Removes entry in the SysDB database
	 * @param SysdbObject
	 */
	public abstract void Delete(AesopSystemObject SysdbObject) throws AVMException;

	/**
	 * Removes entry in the SysDB database
	 * @param sUniqueId
	 */
	public abstract void DeleteId(String	 sUniqueId) throws AVMException ;

	/**
	 * Writes an entry in the SysDB database
	 * @param SysdbObject
	 */
	public abstract void Save(AesopSystemObject SysdbObject) throws AVMException ;

	/**
	 * Gives the full list of objects in the database, where it is implemented in the extended class.
	 * @return ArrayList of objects
	 * @throws AVMException
	 */

	public abstract ArrayList getList()  throws AVMException ;

}
