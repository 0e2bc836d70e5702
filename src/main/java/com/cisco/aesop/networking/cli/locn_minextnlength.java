/*
 * Command handler for a location's minimum extension digit count, optionally with a maximum given
 * in the same command. eval reads the minimum from token 3 and, when the token list has six
 * entries, a maximum from token 5. That position matches the " max N" suffix nvgen appends. noeval
 * resets only the minimum to 2. nvgen writes a line only when the minimum is not 2 and differs
 * from the maximum, which are the cases the combined and maximum-only commands do not cover.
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

public class locn_minextnlength implements ConfigCommand {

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
            
            StringBuffer cmnd = new StringBuffer();
            // For example, min 3 and max 10 give "A B C 3 max 10"; min 3 and max 15 give "A B C
            // 3", because 15 is the default maximum.
            if ((min_length != 2)&&(min_length != max_length)) {
                cmnd.append( cmdText + " ");
                cmnd.append( argText + " ");
                cmnd.append( argText2 + " ");
                cmnd.append( min_length); 
            	if(max_length !=15){
                    cmnd.append(" max ");    
                    cmnd.append( max_length);
                }
                nvr = new Response(mname, cmnd.toString(),
                                7,
                                sortstr);
            }else
            	nvr = new Response(1);
        }
        return nvr;
    }
    
    
	/*
	Eval
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#eval(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.util.List, java.util.List, com.cisco.aesop.cli.TtyDriver)
	 */
    public Response eval(ModeState ms, Gram g, 
                            List tl,
                            List argv,
                            TtyDriver tty) throws IOException{
        
    	mname = (LocnName)ms;
        String len_str = (String)tl.get(3);
        String max_str = null;
        // Six tokens mean the optional max keyword and its value were given, with the value in the
        // last position.
        if(tl.size() == 6)
            max_str = (String)tl.get(5);
        
        try{
            int min = 0;
            int max = 0; 
            
            // Non-numeric minimum or maximum text returns a code-3 Response with its own message
            // before anything is written.
            try {
                   min =  Integer.parseInt(len_str);
            } catch (NumberFormatException numberFormatException) {
                return new Response(3, "Invalid minimum extension length");
            } 
            if(max_str != null) {
                try {
                   max =  Integer.parseInt(max_str);
                } catch (NumberFormatException numberFormatException) {
                    return new Response(3, "Invalid maximum extension length");
                }
            }else
                max = 0;
            AesopRemoteLocation i_ent = mname.getLocation();
            // When no max token exists, the placeholder 0 is not written. When one exists, max is
            // set before min.
            if(max_str != null)
                i_ent.setMaxExtnDigits(max);
            i_ent.setMinExtnDigits(min);
            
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
        boolean min_disabled = false;
        if (negate.equalsIgnoreCase("no")) 
        	min_disabled = true;
        try {
        	AesopRemoteLocation i_ent = mname.getLocation();
			// Only the minimum is reset; a maximum set with the optional max form stays in place.
			i_ent.setMinExtnDigits(2);
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }
        
        return new Response(1);
    }
    

    public String sortkey() {
        // This key is shared with the combined and maximum length commands for sorting.
        return "locn_vextnlen";
    }
}
