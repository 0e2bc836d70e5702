package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles "list delete <number>". It finds the public list by number, checks access, then deletes
 * it. Being an action, it adds nothing to nvgen.
 */
public class conf_list_delete implements AuthorizeConfigCommand
{
    // --------------------------------------------------------------------
    // clone - method to provide a deep copy of this object.
    //         Must return an object of the same class as 'this'.
    public Object clone()
    {
        try {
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
    
    // "list delete" has no pieces of info needs 
    //     to go into nvgen as it is an action
    public Response nvgen( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        List        matchedKeys)// List of keys from the parsed command
    {
            return(new Response(1));
    }
    
    public Response noeval(AuthorizeCommandContext ctx) throws IOException
    {
    	// The negated form does nothing.
    	return(new Response(1));
    }
    
    public Response eval(AuthorizeCommandContext ctx) throws IOException    {
    	
    	// list delete <lNum>
    	 String listNumber = (String)ctx.tokens.get(2);

    	 try
    	 {
    		 // 16 = public list collection type
    		 ArrayList listrecord = AesopCollectionHelper.getCollectionByNumber(
    				 listNumber, AesopConstants.PUBLIC_LIST, "", null, 
    				AesopConstants.EXACT_MATCH);
    		
    		 // Only the first match is used; an empty result means no public list has that number.
    		 if(listrecord.size() > 0)
    		 {
    			AesopPublicList plist = (AesopPublicList) listrecord.get(0);
    		
    			// Access is checked before delete, so a denied caller leaves the list intact.
    			if(!AuthorizeCLIUser.allowListAccess(plist, ctx))
    			{
                    return new Response(3, "Access denied");
    			}

    			plist.delete();
    		 }
    		 else
    		 {
	           return new Response(3, "No such public list on the system");
    		 }
    	 }
    	 catch (AesopCollectionException e)
    	 {
    		 // Codes 24 and 8 get their own messages; other errors pass the helper's message
    		 // through.
    		 if (e.getErrorCode() == 24)
    			 return new Response(3, "No such public list on the system");
    		 
    		 if (e.getErrorCode() == 8)
    		 return new Response(3, "Cannot delete the everyone list");    			

    		 else
    		 return new Response(3, e.getMessage());
    	 }
    	 
    	 catch (AesopUnsupportedOpException u)
    	 {
    		 
    	 return new Response(3, "Deletion of this type of list is not supported");
    	 }

    	 return(new Response(1, "List deleted"));
    }
}
