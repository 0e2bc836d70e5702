/*
 * Adds an owner to a public list on eval and removes one on noeval. Both paths find the list by
 * its exact number and check that the caller may access it. They then resolve the owner id first
 * as a user through UserHelper.getUser and, only if that returns null, as a group by exact id. The
 * resolved entity is passed in a one-element list to addOwners or removeOwners. Unlike member ids,
 * owner ids are never treated as numbers, and adding accepts only users of type 1 or groups.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class conf_list_owner implements AuthorizeConfigCommand
{
    // --------------------------------------------------------------------
    // clone - method to provide a deep copy of this object.
    //         Must return an object of the same class as 'this'.
    public Object clone()
    {
        try {
            // A CloneNotSupportedException yields a nop command rather than a copy of this class.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }
    // --------------------------------------------------------------------
    // nvgen - this method generates the configuration information
    //         that are used to recreate the configuration on a machine.
    // Note : This method IS NOT expected to throw exceptions - all
    // exceptions must be caught.  A response object must always be
    // returned.
    
    // nothing to generate here since "list owner" commands get NV-GEN'ed
    // in the lists themselves
    public Response nvgen( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        List        matchedKeys)// List of keys from the parsed command
    {
            // No configuration line is produced for this command, so a bare response is returned.
            return(new Response(1));
    }
    
    public Response noeval(AuthorizeCommandContext ctx) throws IOException
    {
     
        // list number <List number> owner id <any AesopEntity> 
        String listNumber = (String)ctx.tokens.get(2);
        // Token 2 is read as the list number and token 4 as the owner id; no type token is read,
        // so the kind of owner comes only from which lookup succeeds.
        String ownerId = (String)ctx.tokens.get(4);
        try
        {
            // 16 = public list collection type
            ArrayList listrecord = AesopCollectionHelper.getCollectionByNumber(
                listNumber, AesopConstants.PUBLIC_LIST, "", null, 
                AesopConstants.EXACT_MATCH);
            
            // The first entry of the exact-number lookup is used, and an empty result returns 'No
            // such public list'.
            if(listrecord.size() > 0)
            {
                AesopPublicList plist = (AesopPublicList) listrecord.get(0);
                
                // The access check comes before the owner lookup, so a refused caller is answered
                // without any lookup of the owner id.
                if(!AuthorizeCLIUser.allowListAccess(plist, ctx))
                {
                    return new Response(3, "Access denied");
                }    

                // ownerId either a user, or a group
                // is it a user ?
                AesopEntity owner = null;
                // The user lookup runs before the group lookup, so an id that matches both a user
                // and a group removes the user. Removal does not check the user's type, so any
                // user that getUser returns can be removed.
                if(null!=(owner = UserHelper.getUser(ownerId)))
               	{
               		ArrayList toBeRemoved = new ArrayList();
               		toBeRemoved.add(owner);
               		plist.removeOwners(toBeRemoved);
               	}
                else
                {
                    // 8 = group collection type
                    ArrayList aaes = AesopCollectionHelper.getCollectionById(ownerId, 
                        AesopConstants.GROUP, "", null, 
                        AesopConstants.EXACT_MATCH);
                    
                   	// This is the group fallback: an empty exact-id result means the id matched
                   	// neither a user nor a group.
                   	if (aaes.size() > 0)
                    {
                   		owner = (AesopGroup)aaes.get(0);
                   		ArrayList toBeRemoved = new ArrayList();
                   		toBeRemoved.add(owner);
                   		plist.removeOwners(toBeRemoved);
                    }
                   	else
                        return new Response(3, 
                        "Invalid owner id. No such user or group"+ 
                        "on this system ");        		
               	}
                
            }
            else
                return new Response(3, "No such public list on this"+
                    " system");    
        }
        
        catch (AesopCollectionException e)    
        {
        	// Code 10 maps to an invalid owner id and 9 to the entity not owning this list; any
        	// other code passes the exception message through.
        	if (e.getErrorCode() == 10) 
          	{ 
          		return new Response(3, "Invalid owner id. No such" +
          		" user or groupon this system ");
          	} 
        	if (e.getErrorCode() == 9) 
            { 
          		return new Response(3, "This user/group is not an " +
          			"owner of this list");
        	} 
        	else
          	{
          		return new Response(3, e.getMessage());
          	}		
        }
        
        catch (AesopUnsupportedOpException u)
        {
            return new Response(3, u.getMessage());                    
        }
       
       // Reached only after removeOwners returned without throwing.
       return(new Response(1, "Owner deleted"));  
      
    }
    
    public Response eval(AuthorizeCommandContext ctx) throws IOException
    {
     
        // list number <List number> owner id <any AesopEntity> 
        String listNumber = (String)ctx.tokens.get(2);
        // Reads the same tokens as noeval: the list number at position 2 and the owner id at
        // position 4.
        String ownerId = (String)ctx.tokens.get(4);
        try
        {
            // As in noeval, only the first entry of the exact-number lookup is used.
            ArrayList listrecord = AesopCollectionHelper.getCollectionByNumber(
                listNumber, AesopConstants.PUBLIC_LIST, "", null, 
                AesopConstants.EXACT_MATCH);
            
            if(listrecord.size() > 0)
            {
                AesopPublicList plist = (AesopPublicList) listrecord.get(0);
                
                if(!AuthorizeCLIUser.allowListAccess(plist, ctx))
                {
                    return new Response(3, "Access denied");
                }    

                // ownerId either a user, or a group
                // is it a user ?
                AesopEntity owner = null;
                // The user lookup runs first. A user whose getType() is not 1 is refused at once
                // without trying the group lookup, even if a group with the same id exists.
                if(null!=(owner = UserHelper.getUser(ownerId)))
               	{
               	    // only local users (type 1) may own a public list
               	    if (owner.getType() == 1)
                    {
               	        ArrayList toBeAdded = new ArrayList();
               	        toBeAdded.add(owner);
               	        plist.addOwners(toBeAdded);
               	    }
                   	else
                   		return new Response(3, 
                           	"Only local user can be set as owner"+ 
                           	"of public list");        		    
               	}
                else
                {
                    // Reached only when getUser returns null; groups are looked up by exact id,
                    // never by number.
                    ArrayList aaes = AesopCollectionHelper.getCollectionById(ownerId, 
                        AesopConstants.GROUP, "", null, 
                        AesopConstants.EXACT_MATCH);
                    
                   	// An empty result means the id matched neither a user nor a group, so nothing
                   	// is added.
                   	if (aaes.size() > 0)
                    {
                   		owner = (AesopGroup)aaes.get(0);
                   		ArrayList toBeAdded = new ArrayList();
                   		toBeAdded.add(owner);
                   		plist.addOwners(toBeAdded);
                    }
                   	else
                        return new Response(3, 
                         "Invalid owner id. No such user or group"+ 
                         "on this system ");        		
               	}
                
            }
            else
                return new Response(3, "No such public list on this"+
                    " system");    
        }
        
        catch (AesopCollectionException e)    
        {
    
        	// Eval handles codes 10 and 25 and noeval handles 10 and 9; any other code returns the
        	// exception message unchanged.
        	if (e.getErrorCode() == 10) 
          	{ 
          		return new Response(3, "Invalid owner id. No such" +
          		" user or groupon this system ");
          	} 
        	// Code 25 is reported as the user or group already owning this list.
        	if (e.getErrorCode() == 25) 
            { 
          		return new Response(3, "This user/group is already " +
          			"set as owner of this list");
        	} 
        	else
          	{
          		return new Response(3, e.getMessage());
          	}		
        }
        
        catch (AesopUnsupportedOpException u)
        {
            return new Response(3, u.getMessage());                    
        }
       
       // Reached only after addOwners returned without throwing; an AesopUnsupportedOpException
       // from it is answered with its own message instead.
       return(new Response(1, "Owner added to list"));  
      
    }
}
