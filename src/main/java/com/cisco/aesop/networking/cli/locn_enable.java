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

/*
 * Title      : locn_enable
 * Description: Command executor for location command that enables/disables 
   			the location. 	
 */


public class locn_enable implements ConfigCommand {

    LocnName mname = null;
 
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    /*
     * Nvgen
     * 
     * Configuration generation
     */
    public Response nvgen(ModeState ms, Gram g, List args) {

        // mname is replaced on each call, so it holds only the most recent call's mode state.
        mname = (LocnName)ms;
    	AesopRemoteLocation location = mname.getLocation();
        // The sort string is the mode's sort prefix, a dot and "locn_enable".
        String sortstr = mname.getsort()+ "." +sortkey();
        Response nvr = null;
        if(location != null){
            boolean enable = location.isEnabled();
            StringBuffer cmnd = new StringBuffer();
            // Only a disabled location produces a line, the fixed text "no enable". An enabled
            // location produces none.
            if (!enable) {
                cmnd.append("no enable");
            	nvr = new Response(mname, cmnd.toString(),
                                   7, sortstr);
                
            }else
            {
                nvr = new Response(1);
            }
        }else
            nvr = new Response(1);
        return nvr;    
    }

    /*
     * Eval
     * 
     * Process the command to enable the location object
     */
    public Response eval(ModeState ms, Gram g, 
                            List tl,
                            List argv,
                            TtyDriver tty) throws IOException{
        
        mname = (LocnName)ms;
        try{
            // eval always enables the location and does not read the token lists.
            mname.getLocation().setEnabled(true);
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }

        return new Response(1);
    }

    /*
     * noeval
     * 
     * Process the command to disable the location object
     * 
     * Note: If we are disabling the local location then this has
     * the side effect of disabling networking.
     * If we notice that the user is trying to disable the local
     * location, or remote location, we will warn the user about
     * the side effects.
     */
    public Response noeval(ModeState ms, Gram g, String negate, 
                           List tl, List argv, 
                           TtyDriver tty) throws IOException{
        
        mname = (LocnName)ms;
        String cmdPrompt = null;
		String locationid = mname.getLocation().getId();
		String response = null;
        
        try {
    		String localLocationId =  AesopLocationHelper.getLocalLocationId();
    		//
    		// If we are starting up from config then we do not need to warn the user
    		//
			sysdbDir startupDir = new sysdbDir("/sw/info/ps");
			sysdbAttr phase = new sysdbAttr(startupDir, "cli", "phase");
			// The cli phase is read once, and both handles are released before the phase is
			// compared.
			int phasenum;
			try {
				phasenum = phase.get(attrType.INT32).int32();
			} finally {
				startupDir.relse();
				phase.relse(); 
			}
			// The warnings are skipped only when the phase equals APP_CONF_READY. In every other
			// phase the user has to confirm.
			if(phasenum != StartupSync.APP_CONF_READY.intValue()){
				if (locationid.equals(localLocationId))
				{
				    //
				    // The user is disabling the local location so warn them
				    // that this will disable the entire networking configuration.
				    //
					cmdPrompt = "!!!WARNING!!!: Disabling local location will disable networking.\n\n" +
						"Do you wish to continue[n]? : ";
					response = tty.askuser(cmdPrompt, true);
					// Only an answer starting with "y" or "Y" continues. Declining returns with
					// the location still enabled.
					if (!response.toLowerCase().startsWith("y")){
                        return new Response(1);
					}
				}
				else
				{
    				//
    				// The user wants to disable a remote location
    				// inform them of the side effects
    				//
					cmdPrompt = "!!!WARNING!!!: Disabling location will disable networking to/from this location.\n\n" +     
						"Do you wish to continue[n]? : ";
					response = tty.askuser(cmdPrompt, true);
					if (!response.toLowerCase().startsWith("y")){
                        return new Response(1);
					}
				}
    	    }	
            // Reached only after confirmation or in the APP_CONF_READY phase.
            mname.getLocation().setEnabled(false); 
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());    
        }catch(nativeSysdbException nse){
            // A failure while reading the phase is reported with its message, like an entity
            // failure.
            return new Response(3, nse.getMessage());
        }catch(xactSysdbException xdbe){
            return new Response(3, xdbe.getMessage());
        }

           return new Response(1);
    }
    

    /*
     * Sortkey
     * 
     * Returns string identifier for keywords that must be sorted
     */
    public String sortkey() {
        return "locn_enable";
    }

}
