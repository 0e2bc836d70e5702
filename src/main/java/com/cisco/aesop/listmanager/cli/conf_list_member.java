/*
 * Adds a member to a public list on eval and removes one on noeval. Both paths find the list by
 * its exact number, check that the caller may access it, and resolve the member through getMember.
 * The resolved member is then passed in a one-element list to addMembers or removeMembers.
 * getMember chooses a lookup from the prefix of the lowercased type word and from whether the id
 * starts with a digit. The verify field carries the caller's mode into getMember, so it must be
 * set before that call.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class conf_list_member implements AuthorizeConfigCommand
{
	/**
	 * noeval sets this to false and eval sets it to true before getMember runs; it is read only in
	 * the blind branch of getMember.
	 */
	private boolean verify; // if true, getMember() should verify blind member
    // --------------------------------------------------------------------
    // clone - method to provide a deep copy of this object.
    //         Must return an object of the same class as 'this'.
    public Object clone()
    {
        // If the shallow copy fails with CloneNotSupportedException, a nop command is returned
        // instead, so a caller can receive an object of another class.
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
    
    // nothing to generate here since "list member" commands get NV-GEN'ed
    // in the lists themselves
    public Response nvgen( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        List        matchedKeys)// List of keys from the parsed command
    {
            // Returns a bare response with no text, so this command adds no configuration line.
            return(new Response(1));
    }
    
    //  noeval for "list member" = delete
    public Response noeval(AuthorizeCommandContext ctx) throws IOException
    {
        // When removing a blind member, false is passed as the second AesopBlindAddress argument,
        // whereas eval passes true unless UMG functionality is on.
        verify = false;
        
        // list number <List number> member id <entity id> type <entity Type>
        String listNumber = (String)ctx.tokens.get(2);
        // Token 2 is read as the list number, token 4 as the member id and token 6 as the type
        // word; getMember matches the type by prefix, so both 'blind' and 'b' select a blind
        // address.
        String memberId = (String)ctx.tokens.get(4);
        String memberType = (String)ctx.tokens.get(6);
        
        // Exceptions from the list lookup and from getMember are turned into replies below; the
        // method itself declares only IOException.
        try
        {
            // 16 = public list collection type
            ArrayList listrecord = AesopCollectionHelper.getCollectionByNumber(
                listNumber, AesopConstants.PUBLIC_LIST, "", null, 
                AesopConstants.EXACT_MATCH);
            
            // Only the first entry of the exact-match lookup is used, and an empty result gives
            // the 'No such public list' reply.
            if(listrecord.size() > 0)
            {
                AesopPublicList plist = (AesopPublicList) listrecord.get(0);
                
                // Access is checked before the member is resolved, so a refused caller gets
                // 'Access denied' even when the member id is unknown.
                if(!AuthorizeCLIUser.allowListAccess(plist, ctx))
                {
                    return new Response(3, "Access denied");
                }    

                // get the AesopEntity for the member to be added or deleted
                AesopEntity ae = getMember(memberType, memberId);
                
                // getMember returns null for an unknown type prefix, or when no user, group, GDM
                // or list matches the id.
                if (ae != null)
                {
                    ArrayList toBeAdded = new ArrayList();
                    toBeAdded.add(ae);
                    // removeMembers takes a list, so the single entity is wrapped in a one-element
                    // ArrayList.
                    plist.removeMembers(toBeAdded);
                }
                else
            	     return new Response(3, "No such entity on this"+
                        " system");        		

            }
            else
                return new Response(3, "No such public list on this"+
                    " system");    
        }

        catch (AesopEntityException e)    
        {  
                // Error code 10 is reported as an unknown member id and 9 as the entity not being
                // on this list; any other code passes the exception message through.
                if (e.getErrorCode() == 10) 
			  	{ 
			  		return new Response(3, "Invalid member id " + 
			  			memberId + ". No such entity on this system " );
			  	} 
                if (e.getErrorCode() == 9) 
              	{ 
              		return new Response(3, memberId + " is not member of this list");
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

        // Reached only when the list was found, access was granted and removeMembers returned
        // without throwing.
        return(new Response(1, "Member deleted"));  

    }
    
    // eval for "list member" = add
    public Response eval(AuthorizeCommandContext ctx) throws IOException
    {
        // When adding a blind member, verification is requested from AesopBlindAddress unless UMG
        // functionality is enabled, in which case getMember passes false.
        verify = true;
        
        // list number <List number> member id <entity id> type <entity Type>
        String listNumber = (String)ctx.tokens.get(2);
        String memberId = (String)ctx.tokens.get(4);
        String memberType = (String)ctx.tokens.get(6);
        
        try
        {
            // Uses the same exact-number lookup and first-match rule as noeval.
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

                // get the AesopEntity for the member to be added or deleted
                AesopEntity ae = getMember(memberType, memberId);
                
                if (ae != null)
                {
                    ArrayList toBeAdded = new ArrayList();
                    toBeAdded.add(ae);
                    // addMembers takes a list, so the single resolved entity is wrapped in a
                    // one-element ArrayList.
                    plist.addMembers(toBeAdded);
                }
                else
            	     return new Response(3, "No such entity on this"+
                        " system");        		

            }
            else
                return new Response(3, "No such public list on this"+
                    " system");    
        }

        catch (AesopEntityException e)    
        {  
                // Only code 10 gets its own text here; unlike noeval there is no case for 9, so
                // every other code returns the raw exception message.
                if (e.getErrorCode() == 10) 
			  	{ 
			  		return new Response(3, "Invalid member id " + 
			  			memberId + ". No such entity on this system " );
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

        // Unlike noeval, this success path returns a response with no message text.
        return(new Response(1));  

    }
    
    /**
     * Maps a type word and an id to an entity by testing prefixes in this order: u, gr, gd, l, b,
     * r, n. A type of just 'g' fits neither gr nor gd and yields null, as does any other unmatched
     * prefix.
     */
    private AesopEntity getMember(String memberType, String memberId) 
        throws AesopEntityException, AesopUnsupportedOpException
    {
        AesopEntity ae = null;

		// Lowercasing first makes the prefix tests case-insensitive; for example 'Group' becomes
		// 'group' and matches gr.
		memberType = memberType.toLowerCase();

		System.out.println("In getMember, type: "+memberType);

    	if (memberType.startsWith("u"))
    	{
	       	System.out.println("I am a user");
       		// It could either be a user extension or a user name
       		if (Character.isDigit(memberId.charAt(0)))
       		{
       			// An id that starts with a digit, such as '5001', is looked up as an extension;
       			// any other id is looked up as a user name, and only the first user returned is
       			// kept. An empty id makes charAt(0) throw StringIndexOutOfBoundsException before
       			// any lookup.
       			ae = UserHelper.getUserByExtension(1,
                    memberId);
       		}
       		else
       		{
		        ArrayList entities = UserHelper.getUsers(1, 
                    memberId, 0, 4);
		        if (entities.size() > 0)
		        	ae = (AesopEntity)entities.get(0);
			}
        }
       	else if (memberType.startsWith("gr"))
       	{
       		System.out.println("I am a group");
       		ArrayList sc = null;
       		// Groups, GDMs and lists follow one pattern: a leading digit selects an exact lookup
       		// by number, anything else an exact lookup by id, and an empty result leaves ae null.
       		if (Character.isDigit(memberId.charAt(0)))
       		{
       			// it's a number
           		sc = AesopCollectionHelper.getCollectionByNumber(memberId,
    					AesopConstants.GROUP, "", null, AesopConstants.EXACT_MATCH);
       		}
       		else
       		{
       			sc = AesopCollectionHelper.getCollectionById(memberId,
    					AesopConstants.GROUP, "", null, AesopConstants.EXACT_MATCH);
       		}
            if (sc.size() > 0)
            	ae = (AesopGroup)sc.get(0);
       	}
       	else if (memberType.startsWith("gd"))
       	{
           		// 'gd' is tested separately from 'gr' because both start with g; a type of 'gdm'
           		// lands here.
           		System.out.println("I am a gdm");
           		ArrayList sc = null;
           		if (Character.isDigit(memberId.charAt(0)))
           		{
           			// it's a number
               		sc = AesopCollectionHelper.getCollectionByNumber(memberId,
        					AesopConstants.GDM, "", null, AesopConstants.EXACT_MATCH);
           		}
           		else
           		{
           			sc = AesopCollectionHelper.getCollectionById(memberId,
        					AesopConstants.GDM, "", null, AesopConstants.EXACT_MATCH);
           		}
                if (sc.size() > 0)
                ae = (AesopGDM)sc.get(0);
            }
       	else if (memberType.startsWith("l"))
       	{
            System.out.println("I am a list");
            ArrayList sc = null;
            if (Character.isDigit(memberId.charAt(0)))
            {
            	// it's a number
                sc = AesopCollectionHelper.getCollectionByNumber(memberId,
					AesopConstants.PUBLIC_LIST, "", null, AesopConstants.EXACT_MATCH);
            }
            else
            {
    			sc = AesopCollectionHelper.getCollectionById(memberId,
					AesopConstants.PUBLIC_LIST, "", null, AesopConstants.EXACT_MATCH);
            }
            if (sc.size() > 0)
            	ae = (AesopPublicList)sc.get(0);
            }
       	else if (memberType.startsWith("b"))
       	{
       		System.out.println("I am blind");
    			// With UMG functionality enabled, the blind address is built with false whatever
    			// verify holds; otherwise the flag set by eval or noeval is passed on. No lookup
    			// is done, so this branch never yields null.
    			if(AesopUmgSettings.hasUmgFunctionality())
    			{
    			    System.out.println("UMG is enabled, always accept it");
    				ae = new AesopBlindAddress(memberId, false);
    			}
    			else
    			{
    				ae = new AesopBlindAddress(memberId, verify);
    			}
            }
       	else if (memberType.startsWith("r"))
       	{
       	    System.out.println("I am a remote user");
       	    // For a remote user, an id that starts with a digit is looked up by extension with
       	    // first argument 2, while a name goes through getRemoteUser.
       	    if (Character.isDigit(memberId.charAt(0)))
       	    	ae = UserHelper.getUserByExtension(
                    2, memberId);
       	    else
       	    	ae = UserHelper.getRemoteUser(memberId);
       	}
       	else if (memberType.startsWith("n"))
    	{
       	    // A non-subscriber is built directly from the id with no lookup, so it is never null.
       	    ae = new ExternalUser(memberId);
       	}

        // Callers treat a null result as 'No such entity on this system'.
        return ae;
    }
}
