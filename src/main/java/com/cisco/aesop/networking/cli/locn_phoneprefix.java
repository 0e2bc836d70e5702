/*
 * Command handler for a location's phone prefix string. nvgen rebuilds the command from its first
 * two arguments plus the stored prefix. eval stores token 2, and noeval clears the prefix to an
 * empty string. An empty prefix counts as unset, so nvgen then returns Response 1 and writes no
 * line.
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

public class locn_phoneprefix implements ConfigCommand {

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
        // The sort string joins the mode's sort value with "locn_vphoneprefix".
        String sortstr = mname.getsort()+ "." +sortkey();
        location = mname.getLocation();
        Response nvr = null;
        if(location != null){
            String prefix = location.getPhonePrefix(); 
            // For example, prefix 91 with args A and B gives "A B 91".
            if(prefix.length()>0){
            	StringBuffer cmnd = new StringBuffer();
                cmnd.append( cmdText + " ");
                cmnd.append( argText + " ");
                cmnd.append(prefix); 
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
        // Token 2 is the prefix, the same position nvgen writes it to, so generated lines read
        // back unchanged.
        String lab = (String)tl.get(2);
        try{
            // If the setter rejects the value, a code-3 Response holding the exception message is
            // returned.
            mname.getLocation().setPhonePrefix(lab);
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
 
        try {
        	// The empty string is the unset state that nvgen skips.
        	mname.getLocation().setPhonePrefix("");
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }
           return new Response(1);
    }
    

    public String sortkey() {
        // This key is appended after the mode's sort value to order the prefix line.
        return "locn_vphoneprefix";
    }
}
