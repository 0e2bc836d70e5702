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
 * Handles "list number <number> description <text>". eval sets the description and noeval clears
 * it. Both look the list up by number and check access first.
 */
public class conf_list_desc implements AuthorizeConfigCommand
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
    
    // "list description" commands get NV-GEN'ed in the lists themselves
    public Response nvgen( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        List        matchedKeys)// List of keys from the parsed command
    {
            return(new Response(1));
    }
    
    /**
     * Clearing stores an empty string, for which create's nvgen emits no description line.
     */
    public Response noeval(AuthorizeCommandContext ctx) throws IOException    {
    
    	// list number <List number> description
    	String listNumber = (String)ctx.tokens.get(2);
    	
    	try
    	{
    		// 16 = public list collection type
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
    			plist.setDescription("");
    		}
    		else
    			return new Response(3, "No such public list on this"+
    					" system");    
    	}
    		
    	 catch (AesopCollectionException e)    
	     {     
    	  // Lookup and set failures return the exception message unchanged.
    	  return new Response(3,  e.getMessage());    
	     }
    	 catch (AesopUnsupportedOpException u)
    	 {
                 return new Response(3, u.getMessage());                    
    	 }

    	return(new Response(1));  

    }
    public Response eval(AuthorizeCommandContext ctx) throws IOException    {
    	
    	// list number <List number> description
    	String listNumber = (String)ctx.tokens.get(2);
    	// The description is taken whole from token 4; tokens 0 to 3 are "list number <number>
    	// description".
    	String description = (String)ctx.tokens.get(4);
    	try
    	{
    ArrayList listrecord = AesopCollectionHelper.getCollectionByNumber(
			listNumber, AesopConstants.PUBLIC_LIST, "", null, 
			AesopConstants.EXACT_MATCH);

    System.out.println("in eval");
    // Only the first match is used; none means no list has that number.
    if(listrecord.size() > 0)
	 {

				AesopPublicList plist = (AesopPublicList) listrecord.get(0);
			
				// Checked before the change, so a denied caller leaves the description as it was.
				if(!AuthorizeCLIUser.allowListAccess(plist, ctx))
				{
		               return new Response(3, "Access denied");
				}
				System.out.println("List found, now setting it, list size: "+listrecord.size());
				plist.setDescription(description);
	 }
     else
                    return new Response(3, "No such public list on this"+
                        " system");    
			 
		   }
			   catch (AesopCollectionException e)    {     return new Response(3,  e.getMessage());    }
			 catch (AesopUnsupportedOpException u)
			    	 {
			                 return new Response(3, u.getMessage());                    
			    	 }

    	return(new Response(1));  

    }
}
