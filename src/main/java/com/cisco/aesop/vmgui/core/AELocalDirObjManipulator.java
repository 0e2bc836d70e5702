/*
 * Provides the shared sysdb logic for local users and groups, which are stored as directories
 * under fixed user and group paths. Membership is tested by opening a path such as
 * <group>/owners/local/<type>/<name>; a group is counted only when the sysdbDir constructor
 * returns without throwing. Owner and member lists come from walking those subtrees two levels
 * deep. Names may arrive as a DN, a full path or a short name, and unQualifyDN reduces them to the
 * short name. The public query methods synchronize on the instance, and sysdb handles are released
 * with relse after use and in catch blocks.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;

import java.util.ArrayList;

public abstract class AELocalDirObjManipulator extends AEObjectManipulator
{

    protected static final String SYSDB_USER_DIR = "/sw/local/users/";
    protected static final String SYSDB_GROUP_DIR = "/sw/local/groups/";
    protected static final String SYSDB_MBXSUBS_DIR = "/sw/apps/Voicemail/mbxSubs";
    /**
     * These category values are passed as the fourth argument of Trace.log_str, so read, save and
     * delete traces can be told apart.
     */
    private static int T_READ = 1;
    private static int T_SAVE = 2;
    private static int T_DEL = 3;

    protected AELocalDirObjManipulator(AEConnection dbAgent)
    {
        super(dbAgent);
    }

    /**
	Qualify the DN of the object.
	@param sDN
	@return the qualified dn for the object
	*/
	protected abstract String qualifyDN(String sDN);

	/**
	 * Matches the user path anywhere in the string, not only as a prefix. A short name like "bob"
	 * or a DN gives false. A null argument throws NullPointerException.
	 */
	public static boolean IsLDAPLinkUser(String sDirName)
	{
		if(sDirName.indexOf(SYSDB_USER_DIR) != -1 )
			return true;
		else
			return false;
	}

	public static boolean IsLDAPLinkGroup(String sDirName)
	{
		if(sDirName.indexOf(SYSDB_GROUP_DIR) != -1 )
			return true;
		else
			return false;
	}

    //
    // Reads list.
    //
    public ArrayList getList() throws AVMException
    {
        // This builds a one-level search with a filter matching any uid. However, the two-argument
        // overload below returns an empty list here, so the result is empty unless a subclass
        // overrides it.
        javax.naming.directory.SearchControls ctrls2search = new javax.naming.directory.SearchControls();
        ctrls2search.setSearchScope(javax.naming.directory.SearchControls.ONELEVEL_SCOPE);
        return getList("(&(uid=*))",ctrls2search);
    }

    public ArrayList getList(String searchExpr,javax.naming.directory.SearchControls searchCtrls)
              throws AVMException
    {
        /*Nothing to do in case of local */
        return new ArrayList();
    }

    public  ArrayList ReadListById(ArrayList dirNames) throws AVMException
    {
        ArrayList dirObjList = new ArrayList();
        AesopSystemObject dirObj = null;
        String sDirName = null;

        // Input order is kept. Names matching neither the user path nor the group path are
        // skipped, and a failed Read is only traced. The result can therefore be shorter than
        // dirNames.
        for (int i = 0; i < dirNames.size(); i++)
        {
            try
            {
                sDirName = (String) dirNames.get(i);

				if(IsLDAPLinkUser(sDirName))
				{
					dirObj = m_DBAgent.getObjectManipulator(AesopSystemObject.OBJ_USER).Read(false,sDirName);
				}
				else if(IsLDAPLinkGroup(sDirName))
				{
					dirObj = m_DBAgent.getObjectManipulator(AesopSystemObject.OBJ_GROUP).Read(false,sDirName);
				}

                if (dirObj != null)
                {
                    dirObjList.add(dirObj);
                    // The reset is needed because a later name that matches neither prefix leaves
                    // dirObj untouched, and would otherwise add the previous object again.
                    dirObj = null;
                }
            }
            catch (AVMException e)
            {
                Trace.log_str(Trace.grup_ref, 2, T_READ, "Reading list by id: " +
                              e.getMessage());
            }
        }
        return dirObjList;
    }

	public synchronized ArrayList getChildOfGroups(String sUserName,boolean bOwner, boolean bMember)
	{
		ArrayList sGroups = new ArrayList();
		// The child type is "groups" only for a name starting with the group path. Short names,
		// DNs and user paths all probe under "users".
		String sChildName = unQualifyDN(sUserName);
		String sUserType = "users";		// User type for the child

		sysdbDir gSysdbDir = null;
		if(sUserName.startsWith(SYSDB_GROUP_DIR))
			sUserType = "groups";

		Trace.log_str(Trace.grup_ref, 2, T_READ, "Reading child of groups");

		try
		{
			String[] allGroups = listDirNames(SYSDB_GROUP_DIR);

			for (int i = 0; i < allGroups.length; i++)
			{
				try
				{

					// For example, for user "bob" and group "sales" this opens
					// /sw/local/groups/sales/owners/local/users/bob, and a nativeSysdbException
					// skips the add. When bOwner and bMember are both true, a group where the
					// child is both owner and member is added twice.
					if(bOwner == true)
					{
						gSysdbDir = new sysdbDir(SYSDB_GROUP_DIR + allGroups[i] + "/owners/local/" +
											 sUserType + "/" + sChildName);
						sGroups.add(SYSDB_GROUP_DIR + allGroups[i]);
						gSysdbDir.relse();
					}
				}
				catch (nativeSysdbException e)
				{
					try
					{
						if (gSysdbDir != null)
							gSysdbDir.relse();
					}
					catch (Exception ex3)
					{}
				}

				try
				{
					if(bMember == true)
					{
						gSysdbDir = new sysdbDir(SYSDB_GROUP_DIR + allGroups[i] + "/members/local/" +
											 sUserType + "/" + sChildName);
						sGroups.add(SYSDB_GROUP_DIR + allGroups[i]);
						gSysdbDir.relse();
					}
				}
				catch (nativeSysdbException e)
				{
					try
					{
						if (gSysdbDir != null)
							gSysdbDir.relse();
					}
					catch (Exception ex3)
					{}
				}
			}
		}
		catch (sysdbException e)
		{
			Trace.log_str(Trace.grup_ref, 2, T_READ, "Received exception while getOwner/MemberOfGroups " + e.getMessage());
		}

		return sGroups;
	}

	public synchronized ArrayList getChildOfGDMs(String sUserName,boolean bOwner, boolean bMember)
	{
		// The result holds short group names, not full paths. A group such as
		// /sw/local/groups/sales yields "sales" and is kept only if the mailbox-subscriber
		// directory has a node named "sales". If that directory cannot be read, GDMNames stays
		// empty or partial, so fewer or no names come back.
		ArrayList sGroups = getChildOfGroups(sUserName,bOwner, bMember);
		ArrayList sGDMs = new ArrayList();

		ArrayList GDMNames = new ArrayList();
		sysdbDir gSysdbDir = null;
		try
		{
			Trace.log_str(Trace.grup_ref, 2, T_READ, "Reading Mailbox Subscribers");
			gSysdbDir = new sysdbDir(SYSDB_MBXSUBS_DIR);
			sysdbNode subNode = null;
			Iterator i1 = gSysdbDir.node_iterator();

			while (i1.hasNext())
			{
				subNode = (sysdbNode) i1.next();
				GDMNames.add(subNode.name());
				subNode.relse();
			}
			gSysdbDir.relse();
		}
		catch (nativeSysdbException e)
		{
			try
			{
				if (gSysdbDir != null)
					gSysdbDir.relse();
			}
			catch (Exception ex3)
			{}
		}

		String sGrp = null;
		String sNodeName = null;
		for	(int i = 0;i<sGroups.size();i++)
		{
			sGrp = (String)sGroups.get(i);
			sNodeName =sGrp.substring(sGrp.lastIndexOf('/')+1);
			if(GDMNames.contains(sNodeName))
			{
				Trace.log_str(Trace.grup_ref, 2, T_READ, "Matched Mailbox to Group name " + sNodeName);
				sGDMs.add(sNodeName);
			}
		}

		return sGDMs;
	}

	public synchronized ArrayList getOwners(String sGroupName)
	{
		String groupName = unQualifyDN(sGroupName);
		// Members and owners share the layout <group>/<role>/local/<type>/<name>, so both
		// getOwners and getMembers delegate to the same walker.
		String sOwnersDir = SYSDB_GROUP_DIR + groupName + "/owners/local/";
		Trace.log_str(Trace.grup_ref, 2, T_READ, "Reading owners for " + groupName);
		return getOwnersOrMembers(sOwnersDir);
	}

	public synchronized ArrayList getMembers(String sGroupName)
	{
		String groupName = unQualifyDN(sGroupName);
		String sMembersDir = SYSDB_GROUP_DIR + groupName + "/members/local/";
		Trace.log_str(Trace.grup_ref, 2, T_READ, "Reading members for " + groupName);
		return getOwnersOrMembers(sMembersDir);
	}

	private synchronized ArrayList getOwnersOrMembers(String sDirName)
	{
		ArrayList ownerNodeNames = new ArrayList();
		sysdbDir rootNode = null, childNode = null;
		String sChildType = "";		// User type for the child

		try
		{
			rootNode = new sysdbDir(sDirName);
			// The first level gives the type directory (for example "users"), and the second gives
			// the entries. Each entry becomes a full path like /sw/local/users/bob. On a
			// sysdbException the entries gathered so far are returned.
			Iterator i1 = rootNode.child_iterator();
			while (i1.hasNext())
			{
				childNode = (sysdbDir) i1.next();
				sChildType = childNode.name();		// Get User type for the child
				Iterator i2 = childNode.child_iterator();

				while (i2.hasNext())
				{
					sysdbDir resultNode = (sysdbDir) i2.next();
					Trace.log_str(Trace.grup_ref, 2, T_READ, resultNode.name());
					// User names and group names may be identical, so type info is used.
					ownerNodeNames.add("/sw/local/" + sChildType + "/" + resultNode.name());
					resultNode.relse();
				}
				childNode.relse();
			}
			rootNode.relse();
		}
		catch (sysdbException e)
		{
			try
			{
				if (childNode != null)
					childNode.relse();
			}
			catch (Exception ex3)
			{

			}
			try
			{
				if (rootNode != null)
					rootNode.relse();
			}
			catch (Exception ex3)
			{

			}
			Trace.log_str(Trace.grup_ref, 2, T_READ, "Received exception while getOwners/Members:" + sDirName + " " + e.getMessage());
		}

		return ownerNodeNames;
	}

	protected synchronized ArrayList getOwnerOfGroups(String sUserName)
	{
		return getChildOfGroups(sUserName, true, false);
	}

	protected synchronized ArrayList getMemberOfGroups(String sUserName)
	{
		return getChildOfGroups(sUserName, false, true);
	}

	//
	//This method is used to Add member to a group
	//
	public synchronized int AddMemberToGroup(String sUserName, String sGroupName)
	{
	    Trace.log_str(Trace.grup_ref, 1, T_SAVE, "Adding member to the group");
	    // Return codes are as follows: 1000 means saved. 1003 means the node already exists and
	    // the name is a user. 1004 means it already exists and is not a user, or a native sysdb
	    // error occurred. 1999 covers any other transaction error. isUser is evaluated before the
	    // save so the duplicate case can be classified.
	    int nError = 1000;
	    boolean bUser = isUser(sUserName);

	    try
	    {
			// adds members to the group
			// saves group using specified sGroupName
			String sDirPath = SYSDB_GROUP_DIR + sGroupName;
			// Membership is added by writing the "uid" attribute, with the member name, to an
			// "AddMember" node under the group directory. This relies on saveStringAttr from
			// CommonSysdbOperations.
			String sNodeName = "AddMember";
			String sArgName = "uid";
			saveStringAttr(sDirPath, sNodeName, sArgName, sUserName);
	    }
	    catch (xactSysdbException e)
	    {
			if (e.errcode() == 3) //node already exists
			{
				if (bUser == true)
					nError = 1003;
				else
					nError = 1004;
			}
			else
			{
				nError = 1999;
			}
	    }
	    catch (nativeSysdbException e)
	    {
			nError = 1004;

	    }

	    return nError;
	}

	public synchronized boolean isUser(String sUserName)
	{
		boolean bFound = false;

		// Any exception, including a lookup failure, is reported as not found rather than
		// propagated.
		try
		{
			bFound = isDir(SYSDB_USER_DIR + unQualifyDN(sUserName));
		}
		catch (Exception e)
		{
			bFound = false;
		}

		return bFound;
	}

	public synchronized boolean isGroup(String sGroupName)
	{
		boolean bFound = false;

		try
		{
			bFound = isDir(SYSDB_GROUP_DIR + unQualifyDN(sGroupName));
		}
		catch (Exception e)
		{
			bFound = false;
		}

		return bFound;
	}

	/**
	 * Throws code 3 when a user exists and code 4 when a group exists, and returns normally when
	 * the id is free. Users are checked first, so a name present as both gives 3.
	 */
	public synchronized void isIdInUse(String sUniqueId) throws AVMException
	{
		if (isUser(sUniqueId))
			throw new AVMException(3,"Duplicate Id");// name in use
		else if (isGroup(sUniqueId))
			throw new AVMException(4,"Duplicate Id");// name in use
	}

	/**
	 * "cn=bob,ou=x" gives "bob", "/sw/local/users/bob" gives "bob", and "bob" stays "bob". A DN
	 * form without a comma, such as "cn=bob", gives the rest after the first '='.
	 */
	protected static String unQualifyDN(String sQualifiedSysdbDirName)
	{
		String sDirName;

		// The checks run in order, so a string containing both '=' and "/sw/" is treated as a DN.
		// A full path returns only its last segment, so a trailing slash such as
		// "/sw/local/users/" yields an empty string.
		if (sQualifiedSysdbDirName.indexOf("=") != -1 && sQualifiedSysdbDirName.indexOf(',') == -1)
			sDirName = sQualifiedSysdbDirName.substring(sQualifiedSysdbDirName.indexOf('=') + 1);
		else if (sQualifiedSysdbDirName.indexOf("=") != -1)//DN (CDN)
			sDirName = sQualifiedSysdbDirName.substring(sQualifiedSysdbDirName.indexOf('=') + 1,
				sQualifiedSysdbDirName.indexOf(','));
		else if (sQualifiedSysdbDirName.indexOf("/sw/") != -1)//Full Path
			sDirName = sQualifiedSysdbDirName.substring(sQualifiedSysdbDirName.lastIndexOf('/') + 1);
		else //short name
			sDirName = sQualifiedSysdbDirName;
		return sDirName;
	}
}
