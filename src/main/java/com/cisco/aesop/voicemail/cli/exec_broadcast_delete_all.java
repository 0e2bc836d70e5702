package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.PrintWriter;
import java.util.List;

/**
 * This class implements a command to delete all broadcast messages
 */
public class exec_broadcast_delete_all implements Command {


    /* (non-Javadoc)
     * @see com.cisco.aesop.cli.Command#eval(com.cisco.aesop.cli.ModeState, com.cisco.aesop.cli.Gram, java.util.List, java.util.List, com.cisco.aesop.cli.TtyDriver)
     */
    public Response eval(ModeState modeI, Gram gramI, List argsI, List optsI, TtyDriver ttydrvI) {
        Response    resp = null;
        String      question = "Are you sure you want to delete all broadcast messages? (y/n) ";

        try {
            // check with user to make sure they want to delete all messages
            String s = ttydrvI.askuser(question, true);
            
            // if 'y' or 'yes' is entered, delete all broadcast messages
            if(s.toLowerCase().equalsIgnoreCase("y") || s.toLowerCase().equalsIgnoreCase("yes")) {
                int numDeleted = VMClient.deleteAllBroadcastMessages();
                PrintWriter writer = new PrintWriter (ttydrvI.getOutput());
                writer.println("" + numDeleted + " broadcast messages deleted");
                // This PrintWriter has no autoflush, so the count is flushed before the response
                // returns.
                writer.flush();
            }
            resp = new Response(1);
        } catch (Exception e) {
            // Any exception, including one from the delete call, becomes an error response
            // carrying its message.
            resp = new Response(3, e.getMessage());
        }
        return(resp);
    }


    public String sortkey() {
        return "voicemail broadcast messages delete";                
    }
    
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

}
