package com.cisco.aesop.webapp.cli;

import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.ExecException;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.cli.linux.CurlHelper;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.webapp.Webapp;
import com.cisco.aesop.webapp.WebappHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Random;

public class deploy_webapp implements Command {

    /*
     * CLI Command: deploy webapp
     * The CLI downloads the WAR file to /tmp/ and then passes the command
     * string, with the local file name, on to webappd via SYSDB.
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
        String result;                          // Comand response back from webappd
        Response    ans = new Response(1);
        boolean nc=false;                       // No-clobber
        
        File loc_file = null;                   // Location of temporary file
        
        try {
            // The token count picks the form. 10/11 carry a user and password, 8/9 a user with a
            // prompted password, and 6/7 log in as anonymous. The odd count in each pair means the
            // trailing -nc token is present. The URL is token 3 and the app name is token 5.
            int num = gramTokens.size();
            // deploy webapp <uri> subcmds...
            if (num == 10 || num == 11) {
                // "deploy webapp url -u= -p= filename [-nc=]"
                CurlHelper dl = new CurlHelper((String)gramTokens.get(3), 
                        (String)gramTokens.get(7), (String)gramTokens.get(9));
                if (num == 11)
                    nc = true;
                try {
                    /* Pick a temporary file name that is not in use yet */
                    for (;;) {
                        // Draws a random non-negative suffix and retries until no file of that
                        // name exists. For example, -42 gives /tmp/webapp-42.war.
                        int i = (new Random()).nextInt();
                        if (i < 0) i = -i;
                        loc_file = new File("/tmp/webapp-" + i + ".war");
                        if (true != loc_file.exists()) break;
                    }
                    String loc_filename = loc_file.getCanonicalPath();
                    // A canonical path starting with '/' gets one more, so /tmp/webapp-42.war is
                    // handed to CurlHelper as //tmp/webapp-42.war.
                    if(loc_filename.startsWith("/"))
                        loc_filename = "/" + loc_filename;
                    dl.setFullPath(loc_filename);
                    dl.parseFullPath("local");
                    dl.setDirection("get");
                    dl.startDownLoadSession(tty);
                } catch (IOException ie) {
                    // Drops the exception text up to its first ':', such as the class name. With
                    // no ':', indexOf gives -1 and the whole text is kept.
                    int col = ie.toString().indexOf(':');
                    return new Response(3, ie.toString().substring(col+1));
                }
            } else if (num == 8 || num == 9) {
                // "deploy webapp url -u= filename [-nc=]"
                CurlHelper dl = new CurlHelper((String)gramTokens.get(3), 
                        (String)gramTokens.get(7), "");
                // This form has no password token, so CurlHelper asks for it on the terminal.
                dl.promptUserPass(tty);
                if (num == 9)
                    nc = true;
                try {
                    /* Pick a temporary file name that is not in use yet */
                    for (;;) {
                        int i = (new Random()).nextInt();
                        if (i < 0) i = -i;
                        loc_file =new File("/tmp/webapp-" + i + ".war");
                        if (true != loc_file.exists()) break;
                    }
                    String loc_filename = loc_file.getCanonicalPath();
                    if(loc_filename.startsWith("/"))
                        loc_filename = "/" + loc_filename;
                    dl.setFullPath(loc_filename);
                    dl.parseFullPath("local");
                    dl.setDirection("get");
                    dl.startDownLoadSession(tty);
                } catch (IOException ie) {
                    int col = ie.toString().indexOf(':');
                    return new Response(3, ie.toString().substring(col+1));
                }
            } else if (num == 6 || num == 7) {
                // "deploy webapp url filename [-nc=]"
                CurlHelper dl = new CurlHelper((String)gramTokens.get(3), 
                        "anonymous", "anonymous");
                if (num == 7)
                    nc = true;
                try {
                    /* Pick a temporary file name that is not in use yet */
                    for (;;) {
                        int i = (new Random()).nextInt();
                        if (i < 0) i = -i;
                        loc_file = new File("/tmp/webapp-" + i + ".war");
                        if (true != loc_file.exists()) break;
                    }
                    String loc_filename = loc_file.getCanonicalPath();
                    if(loc_filename.startsWith("/"))
                        loc_filename = "/" + loc_filename;
                    dl.setFullPath(loc_filename);
                    dl.parseFullPath("local");
                    dl.setDirection("get");
                    dl.startDownLoadSession(tty);
                } catch (IOException ie) {
                    int col = ie.toString().indexOf(':');
                    return new Response(3, ie.toString().substring(col+1));
                }
            } else {
                return new Response(3, "Invalid Command.");
            }
                
            
            // A missing file and an empty file give the same error, whose message also lists a bad
            // login as a cause.
            if (!loc_file.exists() || loc_file.length() == 0) {
                throw new FileNotFoundException("File not found, invalid username or password, or file has zero length");
            }
            
            // Files of up to and including max_war_file_size bytes pass. At 1048577 bytes the
            // command fails.
            if (loc_file.length() > max_war_file_size) {
                throw new IOException("File exceeds maximum length of " + max_war_file_size + " bytes");
            }
            
            // Passing CLI command to SYSDB here
            //-------------------------------------------------------------//
            // Parse and send command
            String app = (String) gramTokens.get(5);
            // The name is checked only after the download. The finally block still removes the
            // temp file on this return.
            if (app.indexOf(':') >= 0) {
                return new Response(3, "Invalid Command.");
            }
            // file= takes loc_file's single-slash path, not the '//' form given to CurlHelper.
            // Example: cmd=deploy:file=/tmp/webapp-42.war:app=shop.war:nc=true.
            String cmd = "cmd=deploy:file=" + loc_file.toString() + ":app=" + app
                    + ":nc=" + (nc?"true":"false");
            // Send cmd to the webapp daemon via webappParams and grab its answer
            // The reply is read before the finally block deletes the temp file. It is only logged,
            // not shown to the user.
            result = WebappHelper.sendWebappParams(cmd);
            if(atraceLog.if_trace(traceHandle, T_DBG))              
                atraceLog.log_str(traceHandle, "deploy_webapp(): response: >" + result + "<", 0);
            
        } catch(MalformedURLException exc) {
            // This must be caught before IOException, of which it is a subclass. The message gets
            // a retry hint appended.
            ans = new Response(3, exc.getMessage()+" Please try again");
        } catch (sysdbException exc) {
            ans = new Response(3, exc.getMessage());
        } catch(InterruptedException exc) {
            int col = exc.toString().indexOf(':');
            // These handlers return directly, but the finally block still runs and deletes the
            // temp file.
            return new Response(3, exc.toString().substring(col+1));
        } catch(FileNotFoundException exc) {
            int col = exc.toString().indexOf(':');
            // FileNotFoundException is also an IOException subclass, so this handler has to stay
            // above the IOException one.
            return new Response(3,  exc.toString().substring(col+1));
        } catch(IOException exc) {
            int col = exc.toString().indexOf(':');
            return new Response(3, exc.toString().substring(col+1));
        } catch (DNSNotEnabledException exc) {
            ans = new Response(3, exc.getMessage());
        } catch (MalformedHostNameException exc) {
            ans = new Response(3, exc.getMessage());
        } catch(ExecException exc) {
            ans = new Response(3, exc.getMessage());
        } finally {
            /* Temp file was created here, and needs to be deleted */
            if (loc_file != null)
                loc_file.delete();
        }
        return ans;
    }
 
    /**
     * Sorts under "copy", not "webapp" like the other webapp commands.
     */
    public String sortkey() {
        return "copy";
    }

    // Downloaded WAR files are bounded at 1 MB
    public long max_war_file_size = 1048576L;
    private static final int T_DBG = 2;
    private static int traceHandle = atraceLog.sysdb_lkup(Webapp.T_WEBAPP, Webapp.T_WADB);    
}
