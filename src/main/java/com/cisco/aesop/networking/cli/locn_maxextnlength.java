/*
 * Command handler for a location's maximum extension digit count. eval parses the fourth token
 * into the maximum, and noeval restores it to 15. nvgen rebuilds a four-token line only when the
 * minimum is still 2 and the maximum differs from both 15 and the minimum. Those conditions leave
 * equal bounds to the combined length command and a non-default minimum to the minimum command,
 * which writes the maximum itself.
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

public class locn_maxextnlength implements ConfigCommand {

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
	Nvgen
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#nvgen(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.util.List)
	 */    
    public Response nvgen(ModeState ms, Gram g, List args) {
        AesopRemoteLocation location = null;
        Response nvr = null;
    	mname = (LocnName)ms;
          
        String cmdText = (String)args.get(0);
        String argText = (String)args.get(1);
        String argText2 = (String)args.get(2);
        String sortstr = mname.getsort()+ "." +sortkey();
        location = mname.getLocation();
        if(location != null){
            int min_length = location.getMinExtnDigits();
            int max_length = location.getMaxExtnDigits();
            
            // For example, min 2 and max 8 with args A, B and C give "A B C 8"; min 2 with max 15,
            // or min 3 with max 8, give Response 1.
            if ((max_length != 15) && (max_length != min_length) && (min_length==2)) {
            	StringBuffer cmnd = new StringBuffer();
                cmnd.append( cmdText + " ");
                cmnd.append( argText + " ");
                cmnd.append( argText2 + " ");
                cmnd.append( max_length); 
                nvr = new Response(mname, cmnd.toString(),
                                    7,
                                    sortstr);
            }else
            	nvr = new Response(1);
        }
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
        // Index 3 is where nvgen puts the value, after its three keyword tokens.
        String len_str = (String)tl.get(3);
        try{
            int max =  Integer.parseInt(len_str);
            AesopRemoteLocation i_ent = mname.getLocation();
            // Only the maximum changes; the minimum keeps its current value.
            i_ent.setMaxExtnDigits(max);
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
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
			// 15 is the maximum that nvgen treats as the default and leaves out.
			i_ent.setMaxExtnDigits(15);
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }
        
        return new Response(1);
    }
    

    public String sortkey() {
        // This key is shared with the other extension length commands, so their lines sort
        // together.
        return "locn_vextnlen";
    }
}
