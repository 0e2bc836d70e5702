/*
 * Command handler for a location's outbound voice encoding, which is stored as an int: 0 for
 * G711ulaw, 1 for G726 and 2 for dynamic. eval maps an encoding name taken from argv to that code.
 * noeval resets the code to 2. nvgen writes a line only when the code is not 2, so the dynamic
 * setting is left out of the generated config. As in the other location commands, the mode is cast
 * to LocnName and kept in mname.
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

public class locn_encoding implements ConfigCommand {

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
    	mname = (LocnName)ms;
          
        String cmdText = (String)args.get(0);
        String argText = (String)args.get(1);
        // The sort string combines the mode's sort value with "locn_vencoding", so the encoding
        // line sorts within its location's block.
        String sortstr = mname.getsort()+ "." +sortkey();
        location = mname.getLocation();
        Response nvr = null;
        
        if(location != null){
            int nvencoding = location.getOutboundEncoding();
            // 0 = G711ulaw, 1 = G726, 2 = dynamic
            if (nvencoding != 2) {
            	StringBuffer cmnd = new StringBuffer();
                cmnd.append( cmdText + " ");
                cmnd.append( argText + " ");
                if(nvencoding==0){
                    cmnd.append("G711ulaw");
                }else if(nvencoding==1){
                    cmnd.append("G726");
                }
                nvr = new Response(mname, cmnd.toString(),
                                    7,
                                    sortstr);
            }
            else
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
        // The encoding name is read from argv rather than tl, at index 2, and is matched without
        // regard to case.
        String type_str = (String)argv.get(2);
        try{
            AesopRemoteLocation i_ent = mname.getLocation();
            // Because type starts at 0, any name other than dynamic or G726 stores the G711ulaw
            // code.
            int type = 0;
            if (type_str.equalsIgnoreCase("dynamic")) 
            {
            	type = 2;
            }
            else
            {
            	if(type_str.equalsIgnoreCase("G711ulaw"))
            	{
            		type = 0;
            	}
            	else
            	{
            		if(type_str.equalsIgnoreCase("G726"))
            		{
            			type = 1;
            		}
            	}
            }
            
            // If the setter rejects the code, the result is a code-3 Response holding the
            // exception message.
            i_ent.setOutboundEncoding(type);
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
        boolean disable = false;
        if (negate.equalsIgnoreCase("no")) 
        {
        	 disable = true;
        } 
        try {
			AesopRemoteLocation i_ent = mname.getLocation();
			// Every negated form resets to code 2, whatever the value of negate or any further
			// tokens.
			i_ent.setOutboundEncoding(2);
        } catch (AesopEntityException alle) {
            return new Response(3, alle.getMessage());
        }

           return new Response(1);
    }
    

    public String sortkey() {
        // This key is appended after the mode's sort value to order the encoding line.
        return "locn_vencoding";
    }
}
