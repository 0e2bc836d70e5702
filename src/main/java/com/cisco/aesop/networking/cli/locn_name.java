/*
 * Command handler for a location's description text. nvgen writes the command followed by the
 * description in double quotes when the description is non-empty. eval stores token 1 as the
 * description. noeval clears it to an empty string, which nvgen then omits. Each method casts the
 * mode to LocnName and keeps it in mname.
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

public class locn_name implements ConfigCommand {

    LocnName mname = null;

  @Override
  public  Object clone() {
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
    	mname = (LocnName)ms;
          
        // Only the first argument is used, and the quoted description follows it directly.
        String cmdText = (String)args.get(0);
 
        String sortstr = mname.getsort()+ "." +sortkey();
        location = mname.getLocation();
        Response nvr = null;
        String lab = null;
        if(location != null){
            lab = location.getDescription(); 
            // For example, a description of Main office with arg A gives A "Main office"; an empty
            // description gives Response 1.
            if(lab.length()>0){
            	StringBuffer cmnd = new StringBuffer();
                cmnd.append( cmdText + " ");
                cmnd.append('"');
                cmnd.append(lab);
                cmnd.append('"');
                nvr = new Response(mname, cmnd.toString(),
                        7,
                 sortstr);
            }else
                 nvr = new Response(1);
        }else
            nvr = new Response(1);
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
        // Token 1 follows the command word, mirroring the two-part line that nvgen writes.
        String lab = (String)tl.get(1);
        try{
            // If the entity setter rejects the text, a code-3 Response carrying the exception
            // message is returned.
            mname.getLocation().setDescription(lab);
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }
           return new Response(1);
    }
    
    
	/*
	noeval
	 * (non-Javadoc)
	 * @see com.cisco.aesop.cli.ConfigCommand#noeval(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.lang.String, java.util.List, java.util.List, com.cisco.aesop.cli.TtyDriver)
	 */
    public Response noeval(ModeState ms, Gram g, String negate, 
                           List tl, List argv, 
                           TtyDriver tty) throws IOException{
        
    	mname = (LocnName)ms;
 
        try {
        	// An empty description is the unset state that nvgen skips.
        	mname.getLocation().setDescription("");
        }catch(AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }
           return new Response(1);
    }
    

    public String sortkey() {
        // This key is appended after the mode's sort value to order the description line.
        return "locn_name";
    }
}
