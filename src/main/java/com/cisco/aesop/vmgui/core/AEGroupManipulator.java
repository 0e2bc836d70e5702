/*
 * Translates AVMGroup objects to and from sysdb entries under /sw/local/groups/, and passes owner
 * and member changes to the usermanagement2 group and user managers. Add calls isIdInUse, confirms
 * the owner exists as a user or group entry, creates the group entry, then calls Save to write its
 * attributes, and removes the new entry again if Save fails. Read fills an AVMGroup from sysdb,
 * adding E.164, fax and privileges only when details are asked for; getList turns glob patterns
 * into a QueryManager query and reads each matching id. The static owner and member methods share
 * the gm and um managers and treat an id as a user only when /sw/local/users/<id> is a directory.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.usermanagement.util.AesopExpression;
import com.cisco.aesop.usermanagement.util.AesopFilter;
import com.cisco.aesop.usermanagement.util.AesopOperator;
import com.cisco.aesop.usermanagement.util.QueryManager;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.CircularReferenceException;
import com.cisco.aesop.usermanagement2.groups.DeleteMemberException;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.groups.GroupMembershipLimitException;
import com.cisco.aesop.usermanagement2.groups.GroupOwnershipLimitException;
import com.cisco.aesop.usermanagement2.groups.InvalidGroupIDException;
import com.cisco.aesop.usermanagement2.groups.StaticGroupException;
import com.cisco.aesop.usermanagement2.groups.UnknownGroupException;
import com.cisco.aesop.usermanagement2.users.InvalidUsernameException;
import com.cisco.aesop.usermanagement2.users.UnknownUserException;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStoreException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.common.Trace;

import java.util.ArrayList;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * This class actually manipulates the local VM group.  This acts as a 
 * translator between the AVMGroup object and SYSDB.
 */

public class AEGroupManipulator extends AELocalDirObjManipulator
{
    /**
     * Shared by every instance and by the static owner and member methods; both managers are
     * fetched once, when the class is loaded.
     */
    static GroupManager gm = FndnGroupFactory.getInstance().getGroupManager();
    static UserManager um = FndnUserFactory.getInstance().getUserManager();
    
    /**
     * Message ids passed to Trace.log_str with grup_ref, one each for read, save and delete
     * traces.
     */
    private static int T_READ = 1;
    private static int T_SAVE = 2;
    private static int T_DEL =  3;
	// Constructor
	public AEGroupManipulator( AEConnection aec )
	{
		super( aec );
	}

	// Create a new local object
	public synchronized void Add( com.cisco.aesop.vmgui.core.AesopSystemObject newObj ) throws AVMException
	{
		// Any object that is not an AVMGroup fails here with a ClassCastException before anything
		// is checked or written.
		AVMGroup newGroup = (AVMGroup)newObj;

        //first check to see if this is in use. 
        String id = newGroup.getId();
		
		isIdInUse(id);
			
			// Owner check: opening a sysdbAccess on the owner's path succeeds only if the entry
			// can be opened, and the handle is released at once because only existence matters. If
			// the group has no AVP_GROUPOWNER property, the "////" default is appended to the path
			// instead.
			sysdbAccess sac = null;
			try
			{
				sac = new sysdbAccess("/sw/local/users/" + newGroup.getProp("AVP_GROUPOWNER", "////"));
				sac.relse();
			}
			catch (sysdbException e)
			{
				//try finding this principal in the group list.
				if (sac != null) { try { sac.relse(); } catch (Exception e1) {} }
				// The owner may also be a group, so the same open-and-release test is repeated
				// under the groups root before giving up.
				try
				{
					sac = new sysdbAccess("/sw/local/groups/" + newGroup.getProp("AVP_GROUPOWNER", "////"));
					sac.relse();
				}
				catch (sysdbException e2)
				{
					if (sac != null) { try { sac.relse(); } catch (Exception e3) {} }
					// Neither a user nor a group could be opened, so Add stops here, before any
					// group entry has been written.
					throw new AVMException(Constants.E_AVM_OWNERDOESNOTEXIST, "Could not find owner");
				}
					
			}

        	Trace.log_str(Trace.grup_ref, Trace.A_GSAVE, T_SAVE, "Adding the group " + id);
	        try
			{       	
				// Writes the id as the "uid" attribute of "AddGroup" under the groups root; this
				// is the step that creates the entry that Save fills afterwards.
				saveStringAttr( "/sw/local/groups/", "AddGroup", "uid", id);				
			}
			catch( xactSysdbException xse1 )
    		{
        		// Transaction errors keep the sysdb error code; native errors are reported as
        		// E_AVM_UNKNOWNERROR.
        		throw new AVMException( xse1.errcode(), xse1.getMessage() );
    		}
    		catch( nativeSysdbException nse )
    		{
        		throw new AVMException( Constants.E_AVM_UNKNOWNERROR, nse.getMessage() );
    		}		
			
			Trace.log_str(Trace.grup_ref, Trace.A_GSAVE, T_SAVE, "Proceeding to Populate other values for new group");
			//populate the rest of the values.
			try
			{
				// Save writes each attribute that is not null, into the entry created just above.
				Save(newGroup);
			}
			catch (AVMException e)
			{
				//if this failed delete the entry you just made
				try
				{
					// Rollback of the entry created above; a failure here is swallowed so that the
					// caller receives the Save error rethrown below rather than the rollback
					// error.
					DeleteId(newGroup.getId());
				}
				catch (AVMException e1)
				{
				}
				
				throw e;
			}
			Trace.log_str(Trace.grup_ref, Trace.A_GSAVE, T_SAVE, "Finished populating other values for new group");
	}

	// Remove an existing local object
	public void Delete( com.cisco.aesop.vmgui.core.AesopSystemObject existingObj )
		throws AVMException
	{
		// Deleting by object always fails; groups are deleted by id through DeleteId.
		throw new AVMException();
	}

	/**
	 * Deletes through a "DeleteGroup" write under the groups root, and is also the rollback path
	 * used by Add.
	 */
	public void DeleteId( String id )
		throws AVMException
	{
		//do not allow the admin group to be deleted!
		if (id.indexOf("Administrators") != -1)
		{
			// The test is a substring match, so any id containing "Administrators", such as
			// "Administrators" or "OldAdministrators2", is refused.
			throw new AVMException(Constants.E_AVM_SYSGROUPNORIGHTS, "Cannot delete System Group: " + id);
		}

        Trace.log_str(Trace.grup_ref, Trace.A_GDELETE, T_DEL, "Request to delete " + id);
		//now delete the group.
        try
		{
			saveStringAttr( "/sw/local/groups/", "DeleteGroup", "uid", id );
		}
	    catch( xactSysdbException xse1 )
		{
        	Trace.log_str(Trace.grup_ref, Trace.A_GDELETE, T_DEL,
                                 "UserManager returned exception for " +
                                 id + " " + xse1.getMessage());

			// The transaction error code is kept; the native case below builds the exception from
			// the message alone.
			throw new AVMException( xse1.errcode(), "UserManager returned exception for " + id + " " + xse1.getMessage());
		}
		catch( nativeSysdbException nse )
		{
            Trace.log_str(Trace.grup_ref, Trace.A_GDELETE, T_DEL,
                               "UserManager returned exception for " +
                               id + " " + nse.getMessage());
			throw new AVMException( "UserManager returned exception for " + id + " " + nse.getMessage());
		}
		
        Trace.log_str(Trace.grup_ref, Trace.A_GDELETE, T_DEL,
                                          "Returning from Request to delete " +
                                          id);

	}

	// Retrieve an existing local object
	public synchronized com.cisco.aesop.vmgui.core.AesopSystemObject Read( String sId )
		throws AVMException
	{
		//here we request the whole values always. 
		
		return (Read(true, sId));
	}

	/**
	 * With loadDetails false only the id, name, description and primary extension come from sysdb;
	 * E.164 number, fax and privileges stay empty. getList uses this to make listings cheaper.
	 */
	public synchronized com.cisco.aesop.vmgui.core.AesopSystemObject Read( boolean loadDetails, String sId )
		throws AVMException
	{
		com.cisco.aesop.vmgui.core.AVMGroup group = new AVMGroup();
		
		sId = unQualifyDN(sId);
	
        Trace.log_str(Trace.grup_ref, Trace.A_GREAD, T_READ, "Start reading group " + sId);
		//most of the fields are not implemented.  This allows for future expansion of the 
		//currently rudimitary directory system
        try
		{
			group.setId( sId );
			// Every group gets this same fixed namespace; it is not read from sysdb.
			group.setNamespace("ou=branch123,o=corp.example");
			// Set to "" first so that they are never null, even when details are not loaded or
			// their read fails.
			group.setPrimaryE164Number("");
			group.setFaxNumber("");

			try
			{
				// Only xactSysdbException is absorbed for each field; a nativeSysdbException
				// escapes to the outer catch and fails the whole read.
				group.setFullName(loadStringAttr("/sw/local/groups/" + sId, "Name", "commonName"));
			}
			catch (xactSysdbException e1)
			{
				//suppress this error and just set the name to ""
				group.setFullName("");
			}

			try
			{
				group.setDescription(loadStringAttr("/sw/local/groups/" + sId, "Name", "description"));
			}
			catch (xactSysdbException e1)
			{
				//suppress this error and just set the description to ""
				group.setDescription("");
			}		

			try
			{
				group.setPrimaryExtension(loadStringAttr("/sw/local/groups/" + sId, "TelephoneNumbers", "primaryExtension"));
			}
			catch (xactSysdbException e1)
			{
				//suppress this error and just set the extension to ""
				group.setPrimaryExtension("");
			}				

         	
			if (loadDetails)
			{
			
				try
				{
					// Both numbers share one try: if the E.164 read throws, the fax read is
					// skipped and both stay "", with the error only traced.
					group.setPrimaryE164Number(loadStringAttr("/sw/local/groups/" + sId, "TelephoneNumbers", "primaryE164Number"));
					group.setFaxNumber(loadStringAttr("/sw/local/groups/" + sId, "TelephoneNumbers", "faxNumber"));
				}
				catch (xactSysdbException e1)
				{
                    Trace.log_str(Trace.grup_ref, Trace.A_GREAD, T_READ,
                                       "Error reading extensions " + e1.getMessage());
				}

			

				// Privileges are joined with ", ", e.g. {"a", "b", "c"} gives "a, b, c"; an empty
				// array gives "".
				String tempStr[] = PrivilegeUtil.getPrivileges(sId);       	
				
				StringBuffer privs = new StringBuffer(125);
				for (int i=0; i<tempStr.length; i++)
				{
					privs.append(tempStr[i]);
					//append a ", " delimiter iff you are not at the end of the list
					if (i<tempStr.length - 1) privs.append(", ");
				}

				group.setPrivilegesString(new String(privs));
			}
			
            Trace.log_str(Trace.grup_ref, Trace.A_GREAD, T_READ,
                               "End reading group " + sId);
    		return( group );
        }
	    catch( nativeSysdbException nse )
    	{
            Trace.log_str(Trace.grup_ref, Trace.A_GREAD, T_READ,
                               "UserManager returned exception for " +
                               sId + " " + nse.getMessage());
	        throw new AVMException( "UserManager returned exception for " + sId + " " + nse.getMessage());
		}
	}

	// Modify the contents of the group
	public void Save( com.cisco.aesop.vmgui.core.AesopSystemObject updatedObj )
		throws AVMException
	{
		// We modify the group and write it back out now...
		com.cisco.aesop.vmgui.core.AVMGroup group = (com.cisco.aesop.vmgui.core.AVMGroup)updatedObj;
	
		//most of the fields are not implemented.  This allows for future expansion of the 
		//currently rudimitary directory system

	try
		{
			// Each attribute is written only when it is not null, so a null field leaves the
			// stored value as it is, while "" overwrites it.
			if (group.getFullName() != null)
				saveStringAttr("/sw/local/groups/" + group.getId(), "Name", "commonName", group.getFullName());

			if (group.getDescription() != null)
				saveStringAttr("/sw/local/groups/" + group.getId(), "Name", "description", group.getDescription());

			//The primary extension
			if (group.getPrimaryExtension() != null)
				saveStringAttr("/sw/local/groups/" + group.getId(), "TelephoneNumbers", "primaryExtension", group.getPrimaryExtension());		 				 

			if (group.getPrimaryE164Number() != null)
				saveStringAttr("/sw/local/groups/" + group.getId(), "TelephoneNumbers", "primaryE164Number", group.getPrimaryE164Number());		 				 

			if (group.getFaxNumber() != null)
				saveStringAttr("/sw/local/groups/" + group.getId(), "TelephoneNumbers", "faxNumber", group.getFaxNumber());		 				 

		}
	    catch( xactSysdbException xse1 )
		{
        	throw new AVMException( xse1.errcode(), xse1.getMessage() );
		}
		catch( nativeSysdbException nse )
		{
		    // Native sysdb errors are reported with code 1 here, unlike Add, which uses
		    // E_AVM_UNKNOWNERROR.
		    throw new AVMException( 1, nse.getMessage() );
		}
	}



	/**
	 * Use the QueryManager to grab the list of all groups.
	 */
	public ArrayList getList() 
		throws AVMException
	{   
		// Empty patterns become "**" below, which matches any value, and groups are read without
		// details.
		return getList("", "", "", false);	
	}


	/**
	 * Use the QueryManager to grab the list of groups that match the given
	 * name, description and number patterns.
	 */
	public ArrayList getList(String namePat, String descriptionPat, String number, boolean fillFullGroups) 
		throws AVMException
	{   
		try
		{

			ArrayList tempList = null;

			// Each pattern is wrapped in "*" so that it matches anywhere in the value, e.g.
			// namePat "sales" becomes "*sales*" and matches "west-sales-team".
			GlobCompiler compiler = new GlobCompiler();
			Perl5Pattern namePattern = null, descriptionPattern = null, numberPattern = null;
			new Perl5Matcher();
			tempList = new ArrayList();

			try
			{
				namePattern = (Perl5Pattern)compiler.compile("*" + namePat + "*", 9);
				descriptionPattern = (Perl5Pattern)compiler.compile("*" + descriptionPat + "*", 9);
				numberPattern = (Perl5Pattern)compiler.compile("*" + number + "*", 9);
			}
			catch (MalformedPatternException e)
			{
				// An invalid pattern gives an empty list instead of an error.
				return tempList;
			}

			AesopFilter nameFilter = new AesopFilter(namePattern);
			AesopExpression descriptionExpr = new AesopExpression("Name", "description", attrType.STR, descriptionPattern);
			AesopExpression numberExpr = new AesopExpression(new AesopExpression[] 
  			{	
				new AesopExpression("TelephoneNumbers", "primaryExtension", attrType.STR, numberPattern),
				new AesopExpression("TelephoneNumbers", "primaryE164Number", attrType.STR, numberPattern),
				new AesopExpression("TelephoneNumbers", "faxNumber", attrType.STR, numberPattern),
 			}, AesopOperator.OR);
 		
 			// The name filter applies to the group id; a group matches only if its description
 			// matches and at least one of extension, E.164 number or fax matches the number
 			// pattern.
 			String[] ret = QueryManager.getMatchingGroups(new AesopExpression(new AesopExpression[]{descriptionExpr, numberExpr}, AesopOperator.AND), nameFilter);


			// A group that fails to read is traced and skipped, so the list can be shorter than
			// the query result.
			for (int i=0; i<ret.length; i++)
			{
				try
				{
					AVMGroup group = (AVMGroup)Read(fillFullGroups, ret[i]);
					tempList.add(group);
				}
				catch (AVMException e)
				{
                    Trace.log_str(Trace.user_ref, Trace.A_GREAD, T_READ,
                                         e.getMessage());
				}
			}

	 		return tempList;
		}
	    catch( Exception e )
		{
        	// Any other failure, for example from the query, is wrapped with a "failure " prefix
        	// and loses its original error code.
        	throw new AVMException("failure " + e.getMessage());
		}
	}


	/**
	 * Group ids are stored as they are, so no qualification is applied.
	 */
	protected String qualifyDN(String dn)
	{
		return dn;
	}

	/**
	 * Checks to see if a group already exists in the directory. This is used to prevent 
	 * users and group from having the same ID. 
	 *
	 * @param - the string id that needs to be checked. 
	 * @return - boolean if the group is already in use. 
	 */
	public synchronized boolean isPresent(String id)
	{
		// Delegates to isGroup, so only an existing group id gives true.
		return isGroup(id);
	}	

	// Adds a user or group as owner of the given group.
    public static void addOwner(String strGroup, String strMemberID) throws AVMException
    {
         try
         {
            // The target group is looked up first, so an unknown target fails before the member id
            // is examined.
            Group g = gm.lookupGroup(strGroup);
            // An id is treated as a user only when it has a directory under /sw/local/users;
            // otherwise it is looked up as a group.
            if (isDir("/sw/local/users/" + strMemberID))
            {
                g.addOwner(um.lookupUser(strMemberID));
            }
            else
            {
                Group gMember = gm.lookupGroup(strMemberID);
                g.addOwner(gMember);
            }
        }
	    catch (UnknownGroupException e)
		{
            // Group id errors map to E_AVM_GROUPDOESNOTEXIST, user name errors to
            // E_AVM_USERDOESNOTEXIST, and store and rule errors to E_AVM_UNKNOWNERROR, with the
            // library message kept.
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
		}
	    catch (InvalidGroupIDException e)
		{
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
		}
	    catch (InvalidUsernameException e)
		{
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
		}
	    catch (UnknownUserException e)
		{
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
		}
	    catch (UserStoreException e)
		{
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
		}
        catch (com.cisco.aesop.usermanagement2.groups.CircularReferenceException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        catch (com.cisco.aesop.usermanagement2.groups.StaticGroupException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        catch (com.cisco.aesop.usermanagement2.groups.GroupOwnershipLimitException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        
    }

	// Removes a user or group as owner of the given group.
    public static void removeOwner(String strGroup, String strMemberID) throws AVMException
    {
        try
        {
            // Same user-or-group choice as addOwner; only the store and static-group errors are
            // caught besides the lookup errors.
            Group g = gm.lookupGroup(strGroup);
            if (isDir("/sw/local/users/" + strMemberID))
            {
                g.removeOwner(um.lookupUser(strMemberID));
            }
            else
            {
                Group gMember = gm.lookupGroup(strMemberID);
                g.removeOwner(gMember);
            }
        }
        catch (UnknownGroupException e)
        {
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
        }
        catch (InvalidGroupIDException e)
        {
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
        }
        catch (InvalidUsernameException e)
        {
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
        }
        catch (UnknownUserException e)
        {
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
        }
        catch (UserStoreException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
    }
        catch (com.cisco.aesop.usermanagement2.groups.StaticGroupException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
    }

	// Adds a user or group as member of the given group.
    public static void addMember(String strGroup, String strMemberID) throws AVMException
    {
        try
        {
            // Same lookup order as addOwner; membership adds can also fail on circular references,
            // static groups or the membership limit.
            Group g = gm.lookupGroup(strGroup);
            if (isDir("/sw/local/users/" + strMemberID))
            {
                g.addMember(um.lookupUser(strMemberID));
            }
            else
            {
                Group gMember = gm.lookupGroup(strMemberID);
                g.addMember(gMember);
            }
        }
	    catch (UnknownGroupException e)
		{
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
}
	    catch (InvalidGroupIDException e)
		{
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
		}
	    catch (InvalidUsernameException e)
		{
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
		}
	    catch (UnknownUserException e)
		{
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
		}
	    catch (UserStoreException e)
		{
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
		}
        catch (CircularReferenceException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        catch (StaticGroupException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        catch (GroupMembershipLimitException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
    }

	// Removes a user or group as member of the given group.
    public static void removeMember(String strGroup, String strMemberID) throws AVMException
    {
        try
        {
            // Same user-or-group choice; removal can also fail with DeleteMemberException,
            // reported as an unknown error.
            Group g = gm.lookupGroup(strGroup);
            if (isDir("/sw/local/users/" + strMemberID))
            {
                g.removeMember(um.lookupUser(strMemberID));
            }
            else
            {
                Group gMember = gm.lookupGroup(strMemberID);
                g.removeMember(gMember);
            }
        }
        catch (UnknownGroupException e)
        {
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
        }
        catch (InvalidGroupIDException e)
        {
            throw new AVMException(Constants.E_AVM_GROUPDOESNOTEXIST, e.getMessage());
        }
        catch (InvalidUsernameException e)
        {
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
        }
        catch (UnknownUserException e)
        {
            throw new AVMException(Constants.E_AVM_USERDOESNOTEXIST, e.getMessage());
        }
        catch (UserStoreException e)
        {
			throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        catch (DeleteMemberException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
        catch (StaticGroupException e)
        {
            throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
        }
    }

    /**
     * Calls the static member and owner methods directly against the shared managers; no instance
     * or AEConnection is needed.
     */
    public static void main(String[] args) throws Exception
    {
        AEGroupManipulator.addMember("Administrators", "aesop");
        AEGroupManipulator.addMember("Administrators", "sampleuser");
        AEGroupManipulator.addOwner("Broadcasters", "aesop");
        
    }
}
