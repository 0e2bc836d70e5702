/*
 * Command handler that sets a location's minimum and maximum extension digit counts to one shared
 * value. nvgen writes a line only when the two counts are equal. eval writes the parsed value to
 * both bounds, and noeval restores the range 2 to 15. It shares the sort key locn_vextnlen with
 * the separate minimum and maximum length commands. Their nvgen conditions exclude the equal case
 * and exclude each other, so at most one of the three produces a line for a given location.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.io.IOException;
import java.util.List;

public class locn_extnlength implements ConfigCommand {

    LocnName mname = null;

    @Override
    public Object clone() {
        try {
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
        String sortstr = mname.getsort()+ "." +sortkey();
        location = mname.getLocation();
        // Without a location there is nothing to write, so Response 1 is returned at once.
        if (location == null)
            return new Response(1);
        Response nvr = null;
        
        int min_length = location.getMinExtnDigits();
        int max_length = location.getMaxExtnDigits();
        // For example, min 4 and max 4 with args A and B give "A B 4"; min 2 and max 15 give no
        // line.
        if (min_length == max_length) {
            StringBuffer cmnd = new StringBuffer();
            cmnd.append( cmdText + " ");
            cmnd.append( argText + " ");
            cmnd.append(min_length); 
            nvr = new Response(mname, cmnd.toString(),
                    7,
             sortstr);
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
        // The length is the third token, which matches where nvgen places it.
        String len_str = (String)tl.get(2);
        try{
            int min =  Integer.parseInt(len_str);
            AesopRemoteLocation i_ent = mname.getLocation();
            // Max is written before min. If either setter throws, max may already hold the new
            // value when the catch block runs.
            i_ent.setMaxExtnDigits(min);
            i_ent.setMinExtnDigits(min);
        
        }catch(AesopEntityException alle) {
            // Retry in the opposite order in case the first order was rejected
            try{
                // The retry writes min first and then max. A second failure is returned as a
                // code-3 Response with its message.
                int max =  Integer.parseInt(len_str);
                AesopRemoteLocation i_ent = mname.getLocation();
                i_ent.setMinExtnDigits(max);
                i_ent.setMaxExtnDigits(max);
            }catch(AesopEntityException e) {   
                return new Response(3, e.getMessage());
            }
        
            return new Response(1);
        }
           return new Response(1);
    }
    
    
	/* noeval
	 * 
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#noeval(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.lang.String, java.util.List, java.util.List, com.cisco.aesop.cli.TtyDriver)
	 */
    public Response noeval(ModeState ms, Gram g, String negate, 
                           List tl, List argv, 
                           TtyDriver tty) throws IOException{
        
        mname = (LocnName)ms;
        boolean disable = false;
        if (negate.equalsIgnoreCase("no")) 
        	 disable = true;
        try {
        	AesopRemoteLocation i_ent = mname.getLocation();
			// The defaults written back are max 15 and min 2, the same values the maximum and
			// minimum commands treat as unset in their nvgen checks.
			i_ent.setMaxExtnDigits(15);
			i_ent.setMinExtnDigits(2);
        }catch(AesopEntityException alle) {   
            // Retry in the opposite order in case the first order was rejected
            try {
			    // These are the same defaults written in reversed order; a second rejection is
			    // reported with its message.
			    AesopRemoteLocation i_ent = mname.getLocation();
			    i_ent.setMinExtnDigits(2);
			    i_ent.setMaxExtnDigits(15);
            }catch(AesopEntityException e) {
                return new Response(3, e.getMessage());
            }
        }
        
        return new Response(1);
    }
    

    public String sortkey() {
        // This key is shared with the other two extension length commands, so all their lines sort
        // together.
        return "locn_vextnlen";
    }
}
