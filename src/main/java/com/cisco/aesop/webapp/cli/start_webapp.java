package com.cisco.aesop.webapp.cli;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.webapp.Webapp;
import com.cisco.aesop.webapp.WebappHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class start_webapp implements Command {

    /* 
     * CLI Command: start webapp <app name>
     * This command passes the command string on to webappd via SYSDB
     *
     * Command strings written to SYSDB for processing by a back end agent:
     * 
     *      cmd=show
     *      cmd=start:app={app name}
     *      cmd=stop:app={app name}
     *      cmd=reload:app={app name}
     *      cmd=delete:app={app name}
     *      cmd=deploy:file={local WAR file}:app={app name}:nc={true|false}
     */
    @Override
    public Object clone() {
        // If cloning is refused, a nop command is returned instead, so the caller still gets a
        // Command back.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
    }
    
    public Response eval(ModeState mode, Gram gram, List gramTokens, List words, TtyDriver tty) throws IOException {
        PrintWriter     ttyout = new PrintWriter(tty.getOutput());  // Terminal interface
        String result;                              // Response from webappd
        Response    ans = new Response(1);
        
        // Only the four-token form is accepted, and the app name is token 3. Any other count gets
        // a code-3 "Invalid Command." response.
        if (gramTokens.size() == 4) {  
            // "start webapp <myapp.war>" is all we support
            try {
                // Passing CLI command to SYSDB here
                //-------------------------------------------------------------//
                // Parse command 
                String app = (String) gramTokens.get(3);
                // ':' separates the fields of the command string, so a name containing one is
                // refused before anything is written to SYSDB.
                if (app.indexOf(':') >= 0) {
                    return new Response(3, "Invalid Command.");
                }
                // For example, app "shop.war" gives "cmd=start:app=shop.war".
                String cmd = "cmd=start:app=" + app;
                // Send cmd to the webapp daemon via webappParams and grab its answer
                // The reply is read only after the command has been set and released. It is logged
                // at debug level and never printed.
                result = WebappHelper.sendWebappParams(cmd);
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, "start_webapp(): response: >" + result + "<", 0);
            } catch(sysdbException exc) {
                // A SYSDB failure replaces the default response with code 3 and the exception
                // message.
                ans = new Response(3, exc.getMessage()); 
            }
            return ans;
        } else {
            return new Response(3, "Invalid Command.");
        }
    }
    
    public String sortkey() {
        return "webapp";
    }    

    private static final int T_DBG = 2;
    /**
     * The trace handle is looked up once, when the class loads, and is shared by every instance.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(Webapp.T_WEBAPP, Webapp.T_WADB);    
}
