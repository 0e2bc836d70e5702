package com.cisco.aesop.webapp.cli;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.webapp.Webapp;
import com.cisco.aesop.webapp.WebappHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.List;

public class show_webapp implements Command {

    /* 
     * CLI Command: show webapp
     * This command passes the command string on to webappd via SYSDB
     * and prints the name, status and session count of each webapp.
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
        
        // Only "show webapp", with exactly two tokens, is accepted. It takes no app name, so there
        // is no ':' check.
        if (gramTokens.size() == 2) {  
            // "show webapp" command
            try {
                // Passing CLI command to SYSDB here
                //-------------------------------------------------------------//
                // Parse command 
                String cmd = "cmd=show";
                // Send cmd to the webapp daemon via webappParams and grab its answer
                // Unlike the other webapp commands, this one parses the reply and prints it.
                result = WebappHelper.sendWebappParams(cmd);
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, "reload_webapp(): response: >" + result + "<", 0);
                
                // Simple parsing on WAR lines, then output.
                if (result.length() > 0) {  
                    // The header is printed only for a non-empty reply. An empty reply prints
                    // nothing and still returns the default response.
                    ttyout.println("Webapp  Status  #Sessions");
                    StringReader isr = new StringReader (result);
                    BufferedReader br = new BufferedReader(isr);
                    String nl;
                    // Reading stops at the end of the reply or at its first empty line, and any
                    // later lines are ignored.
                    while ((nl = br.readLine()) != null && nl.length() > 0) {
                        // Only lines with exactly four ':'-separated fields are printed. split
                        // drops trailing empty fields, so "a:b:c:" gives three and is skipped.
                        String chunks[] = nl.split("[:]");
                        if (chunks.length == 4) {
                            // Field 0 loses its first character and field 3 is not shown. For
                            // example, "xabc:up:2:y" prints "abc up 2".
                            String app_name = chunks[0].substring(1);
                            String status = chunks[1];
                            String sess = chunks[2];
                            ttyout.println( app_name + " " + status + " " + sess );
                        }
                    }
                }
            } catch (Exception exc) { 
                // Any exception, not only a SYSDB one, becomes a code-3 response after its stack
                // trace is printed.
                exc.printStackTrace();
                ans = new Response(3, exc.getMessage()); 
            }
            return ans;
        } else {
            return new Response(3, "Invalid Command.");
        }
    }
    
    public String sortkey() {
        return "show";
    }    

    private static final int T_DBG = 2;
    private static int traceHandle = atraceLog.sysdb_lkup(Webapp.T_WEBAPP, Webapp.T_WADB);    
}
