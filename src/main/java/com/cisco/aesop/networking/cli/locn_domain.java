/*
 * Command handler for a location's networking domain. nvgen rebuilds the configured command line
 * from the location held by the LocnName mode. eval stores the third token as the domain. noeval
 * clears the domain to an empty string, after asking the user to confirm unless the startup phase
 * says otherwise. Entity and sysdb exceptions are not thrown out; each is turned into a Response
 * that carries the exception message.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

public class locn_domain implements ConfigCommand {

    /**
     * nvgen and eval set this from their ModeState before reading it, so it never carries anything
     * between calls; noeval uses a local variable instead.
     */
    LocnName mname = null;

    @Override
    public Object clone() {
        try {
            // Shallow copy that shares the mname reference; if copying is refused, a new nop
            // command is returned instead, so the caller still gets a command object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

	/* Nvgen
	 * 
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#nvgen(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.util.List)
	 */
    public Response nvgen(ModeState ms, Gram g, List args) {
        AesopRemoteLocation location = null;
    	mname = (LocnName)ms;
          
        String cmdText = (String)args.get(0);
        String argText = (String)args.get(1);
        
        location = mname.getLocation();
        // The sort string joins the mode's sort value and this command's key; for example, a
        // getsort() of "L1" gives "L1.locn_edomain".
        String sortstr = mname.getsort()+ "." +sortkey();
        Response nvr = null;
        String domain = null;
        if(location != null){
            domain = location.getDomain(); 
            // An empty domain produces no config line. A domain "lab.local" with args A and B
            // gives "A B lab.local".
            if(domain.length()>0){
            	StringBuffer cmnd = new StringBuffer();
                cmnd.append( cmdText + " ");
                cmnd.append( argText + " ");
                cmnd.append(domain); 
                nvr = new Response(mname, cmnd.toString(),
                        7,
                 sortstr);
            }else
                 nvr = new Response(1);
        }else
            nvr = new Response(1);
        return nvr;
    }
    
    
	/* Eval
	 * 
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#eval(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.util.List, java.util.List, com.cisco.aesop.cli.TtyDriver)
	 */
    public Response eval(ModeState ms, Gram g, 
                            List tl,
                            List argv,
                            TtyDriver tty) throws IOException{
        
    	mname = (LocnName)ms;
        // The domain is the third token, the same position nvgen writes it in, so a generated line
        // reads back to the same value.
        String lname = (String)tl.get(2);
        try{
            // If the entity setter rejects the value, a code-3 Response carrying the message is
            // returned instead of the exception being thrown.
            mname.getLocation().setDomain(lname);
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }

           return new Response(1);
    }
    
    
	/*
	 * noeval
	 * 
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#noeval(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.lang.String, java.util.List, java.util.List, com.cisco.aesop.cli.TtyDriver)
	 */
    public Response noeval(ModeState ms, Gram g, String negate, 
                           List tl, List argv, 
                           TtyDriver tty) throws IOException{
        
 	    String cmdPrompt = null;
	    LocnName name = (LocnName)ms;
		String locationid = name.getLocation().getId();
		String response = null;
        
        try{
    		// The local location's id is compared with this location's id to choose which of the
    		// two warnings to show.
    		String localLocationId =  AesopLocationHelper.getLocalLocationId();
    		//
    		// If we are starting up from config then we do not need to warn the user
    		//
			sysdbDir startupDir = new sysdbDir("/sw/info/ps");
			// The cli phase attribute is read as a 32-bit int. The finally block releases both
			// handles whether the read succeeds or throws.
			sysdbAttr phase = new sysdbAttr(startupDir, "cli", "phase");
			int phasenum;
			try {
				phasenum = phase.get(attrType.INT32).int32();
			} finally {
				startupDir.relse();
				phase.relse(); 
			}
			// The confirmation is asked only when the phase differs from APP_CONF_READY; at that
			// phase the domain is cleared with no prompt.
			if(phasenum != StartupSync.APP_CONF_READY.intValue()){
				if (locationid.equals(localLocationId))
				{
				    //
				    // The user is removing the networking domain name for the
				    // local location so let them know that this will have
				    // the side effect of disabling all networking services.
				    //
					cmdPrompt = "!!!WARNING!!!: Removing domain name for local location will disable networking.\n\n" +
						"Do you wish to continue[n]? : ";
					response = tty.askuser(cmdPrompt, true);
					// Any reply that does not start with y or Y, including an empty reply, returns
					// Response 1 and leaves the domain unchanged.
					if (!response.toLowerCase().startsWith("y")){
                        return new Response(1);
					}
				}
				else
				{
				    //
				    // The user is removing the networking domain name for a remote
				    // location so let them know this has the side effect of disabling
				    // all communications to/from that location.
				    //
					cmdPrompt = "!!!WARNING!!!: Removing domain name for location will disable networking to/from this location.\n\n" +     
						"Do you wish to continue[n]? : ";
					response = tty.askuser(cmdPrompt, true);
					if (!response.toLowerCase().startsWith("y")){
                        return new Response(1);
					}
				}
    	    }	
            // The empty string is the value nvgen treats as unset, so no domain line is generated
            // afterwards.
            name.getLocation().setDomain(""); 
        }catch(AesopEntityException alle) {
            // The entity exception and both sysdb exception types each become a code-3 Response
            // with the exception message, whichever of the id lookup, phase read or setter raises
            // them.
            return new Response(3, alle.getMessage());
        }catch(nativeSysdbException nse) {
            return new Response(3, nse.getMessage());
        }catch(xactSysdbException xdbe) {
            return new Response(3, xdbe.getMessage());
        }
        
           return new Response(1);
    }
    

    public String sortkey() {
        // This key is appended after the mode's sort value to order this command's line in the
        // generated config.
        return "locn_edomain";
    }
}
