/*
 * Static helpers that read and change a group's privileges under /sw/local/groups/<group> using
 * methods inherited from CommonSysdbOperations. They also list every defined privilege and
 * operation from the usermanagement factories as AesopPrivilege and AesopOperation objects. Write
 * failures surface as AVMException, and getPrivileges returns an empty array when its read fails.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.operation.Operation;
import com.cisco.aesop.usermanagement2.privileges.Privilege;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class gets, adds and removes privileges from user groups.
 */
public class PrivilegeUtil extends CommonSysdbOperations
{
    public final static void addPrivilegeToGroup(String groupName, String privileId) throws AVMException
    {
        try
        {
            // The group name is joined into the path as given. A sysdbException is rethrown as
            // AVMException carrying only its message.
            saveStringAttr("/sw/local/groups/" + groupName, "AddPrivilege", "privilegeid", privileId);
        }
        catch (sysdbException e)
        {
            throw new AVMException(e.getMessage());
        }
    }

    public final static void removePrivilegeFromGroup(String groupName, String privilegeId) throws AVMException
    {
        try
        {
            // Uses the same path and privilegeid attribute as addPrivilegeToGroup, but with
            // DeletePrivilege as the action.
            saveStringAttr("/sw/local/groups/" + groupName, "DeletePrivilege", "privilegeid", privilegeId);
        }
        catch (sysdbException e)
        {
            throw new AVMException(e.getMessage());
        }
    }

    public final static boolean checkPrivilegeForGroup(String groupName, String privid)
    {
        // A privilege counts as granted when a directory named by its id exists under the group's
        // privileges path.
        return isDir("/sw/local/groups/" + groupName + "/privileges/" + privid);
    }

    public static String[] getPrivileges(String groupName)
    {
        // Starts as an empty array, so a nativeSysdbException makes the method return that empty
        // array rather than null.
        String[] retVal = {};
        try
        {
            retVal = listDirNames("/sw/local/groups/" + groupName + "/privileges");
        }
        catch (nativeSysdbException e)
        {
            return retVal;
        }

        return retVal;
    }

    
    /**
     * Returns all defined privileges
     * @return arraylist of privileges
     */
    public static ArrayList getAllPrivileges()
    {
        Iterator list =
            FndnPrivilegeFactory.getInstance().
            getPrivilegeManager().getAllPrivileges().
            sortedIterator();
        ArrayList returnList = new ArrayList();
        
        while (list.hasNext())
        {
            Privilege next = (Privilege)list.next();
            // Each result is a new AesopPrivilege with an empty operations list, in the order of
            // the factory's sorted iterator.
            returnList.add(new AesopPrivilege(next.name(),next.getDescription(),next.isCustomizable()));
        }   
        
        
        return returnList;
    }
    /**
     * Returns all defined operations
     * @return arraylist of operations
     */
    public static ArrayList getAllOperations()
    {
        Iterator list =
              FndnOperationFactory.getInstance().
              getOperationManager().getAllOperations().sortedIterator();
        ArrayList returnList = new ArrayList();
        
        while (list.hasNext())
        {
            Operation next = (Operation)list.next();
            // Only the name and description are copied into each AesopOperation.
            returnList.add(new AesopOperation(next.name(),next.getDescription()));
        }
        
        
        return returnList;

    }
    
    
}
