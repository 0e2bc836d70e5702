package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopEveryoneList;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles "list name <name> number <number> create". Its nvgen is the only one in this module that
 * emits text. It writes the create line plus description, owner and member lines for every public
 * list, so the other list commands return nothing from nvgen.
 */
public class conf_list_create implements ConfigCommand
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
    
    // "list create" has no pieces of info that need 
    //     to go into nvgen (e.g. quota, class of service, etc.).
    // However, NVGEN must always return all the lists on the system that have been created.
    public Response nvgen( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        List        matchedKeys)// List of keys from the parsed command
    {
        Response r = null;
        try
        {
            // Generate NVGEN text for each list.
            AesopPublicList dl;
            ArrayList aesopMembers=null;
            ArrayList aesopOwners=null;
            
            // 16 = public list collection type
            ArrayList lists = AesopCollectionHelper.getCollectionByType(AesopConstants.PUBLIC_LIST, null);
            
            String description;
            // Holds one entry per list; each entry is a multi-line string ending in a newline.
            List result = new LinkedList();
              
            // Lists are taken from the front until none remain, so output follows the order the
            // helper returned them in.
            while (!lists.isEmpty()) 
            {
                // Get the data for each list first
                dl = (AesopPublicList)lists.remove(0);
                // A fresh buffer per list keeps each list in its own result entry.
                StringBuffer nvgenResult = new StringBuffer();
                
                // Do not take the everyone list into consideration
                if (dl instanceof AesopEveryoneList)
                	continue;    
                // Then write the NVGEN information for this list.
                // List create
                nvgenResult.append("list name "+dl.getId()+" number ");
                // Every later line for this list is keyed by the primary extension, not the name.
                // For id "sales" with extension "5000" this writes "list name sales number 5000
                // create", then "list number 5000 description ...".
                String dlNum = dl.getPrimaryExtension();
                nvgenResult.append(dlNum);
                nvgenResult.append(" create \n");
                // List desc
                description = dl.getDescription();
                // Null and empty descriptions both produce no line, so a cleared description is
                // not regenerated.
                if(description!= null && !description.equals(""))
                	nvgenResult.append("list number "+dlNum+" description "+description +"\n");
                // are there any list owners created?
                
                aesopOwners = dl.getOwners(null);
                // owners may be either an user or group
                if(aesopOwners!=null && aesopOwners.size()>0)
                {
                	// Owner lines carry only the id; conf_list_owner resolves it as a user first,
                	// then as a group.
                	for(int j=0; j<aesopOwners.size();j++)
                		nvgenResult.append("list number "+dlNum+" owner "+((AesopEntity)aesopOwners.get(j)).getId() +"\n");
                }
                
                
                // any list members ?
                aesopMembers = dl.getMembers(null);
                if (aesopMembers != null&& aesopMembers.size()>0) 
                {
                    AesopEntity entity2;
                    // Yields at k = 0, 10, 20 and so on, so a list of 25 members yields three
                    // times.
                    for(int k =0; k<aesopMembers.size(); k++)
                    {
                        // Yield every 10 members.
                        if ((k % 10) == 0)
                            Thread.yield();
                        // Process each member
                        entity2 = (AesopEntity)aesopMembers.get(k);
                        nvgenResult.append("list number " +dlNum
                        		+" member "+ entity2.getId());
                        // Type codes become the type keyword of "list member". conf_list_member
                        // matches these keywords by prefix (u, gr, gd, l, b, r, n), so a renamed
                        // keyword must keep its prefix.
                        switch (entity2.getType()) {
                        case 1: nvgenResult.append(" type user\n"); break;
                        case 8: nvgenResult.append(" type group\n"); break; 
                        case 16: nvgenResult.append(" type list\n"); break; 
                        case 64: nvgenResult.append(" type gdm\n"); break; 
                        case 128: nvgenResult.append(" type blind\n"); break; 
                        case 1024: nvgenResult.append(" type nonsubscriber\n"); break;
                        case 2: nvgenResult.append(" type remote\n"); break; 
                        }///////switch
                    }///////for
                }

                // All done, create the response string.
                String s = nvgenResult.toString();
                result.add(s); 
                Thread.yield();
            }///////outter
            
            // Create the response object.
            r = new Response(
                mode,        // The current mode to be included in the response
                    	result,      // The results of the command
                	7,
                    	sortkey());  // The sortkey

        }
        catch (Exception e) {
            // Any failure, including a bad cast, discards all collected lines and returns only the
            // message, so nvgen never throws.
            r = new Response(3, e.getMessage());
        }
        return(r);
    }
    
    // --------------------------------------------------------------------
    // noeval - this method handles both the syntax and progressive
    //          execution modes of the CLI.  This method returns
    //          a Response object, and never throws an exception.
    public Response noeval( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        String      command,    // The command as specified by the user
        List        matchedKeys,// List of keys from the parsed command
        List        args,       // Array of preprocessed args
        TtyDriver   tty)        // Tty driver handle
        throws IOException      // Must declare this exception to call a mode command
    {
    	   // The negated form does nothing; lists are removed with "list delete".
    	   return(new Response(1));

    }
    
    // --------------------------------------------------------------------
    // eval - this method handles batch mode execution.
    //        This method returns a Response object, and must never throw
    //        an exception.
    public Response eval( 
        ModeState   mode,       // Current mode of the session
        Gram        gram,       // The parsed command
        List        matchedKeys,// List of keys from the parsed command
        List        args,       // Array of preprocessed args
        TtyDriver   tty)        // Tty driver handle
        throws IOException      // Must declare this exception to call a mode command
    {
    	// list name <name> number <number> create
       	String id = (String)matchedKeys.get(2);
    	// Token positions follow "list name <name> number <number> create": 2 is the name and 4 is
    	// the number.
    	String number = (String)matchedKeys.get(4);
    	
    	System.out.println("In eval");
    	HashMap listParams = new HashMap();
    	
    	// Only the primary extension is set at creation; description, owners and members come from
    	// later commands.
    	listParams.put("primaryExtension", number);
    	
    	try
    	{
    		AesopCollectionHelper.create(id, AesopConstants.PUBLIC_LIST, listParams);
    	}
    	catch (AesopCollectionException e)
    	{
    		System.out.println("Error code: "+e.getErrorCode());
      		System.out.println("Error msg: "+e.getMessage());
 
    		// Codes 23 and 22 get name and number clash messages; any other collection error
    		// passes the helper's message through.
    		if (e.getErrorCode() == 23)
    			return new Response(1, "List with this name already exists");
    		if (e.getErrorCode() == 22)
    			return new Response(1, "List with this number already exists");
	    		return new Response(3, e.getMessage());
    	}
    	catch(AesopUnsupportedOpException up)
    	{
    		return new Response(3, "Creation of this type of list is not supported");
    	}
    	catch (BadSyntaxException b)
    	{
    		return new Response(3, "Invalid syntax for list name/number");

    	}
    		
        
        return new Response(1, "List created");
    }

    // --------------------------------------------------------------------
    // sortkey - Specify to the NVGEN command the key under which
    //           the output of this command is sorted.
    public String sortkey()
    {
        return "xlist";
    }

}
