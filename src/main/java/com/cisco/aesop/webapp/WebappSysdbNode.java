/*
 * Runs a sysdb node whose string attributes carry web application commands in and server replies
 * out. The constructor reads an XML node definition and the platform's webapp limit, then
 * registers this object as the handler for WEBAPP_NODE under WEBAPP_DIR. check validates a
 * webappParams command string; commit parses the same string again and dispatches it to deploy,
 * start, stop, reload, delete or show. Each of these handlers sends one request through
 * WebServerHelper and stores the reply text in webappResults. A non-200 code or a "FAIL - " reply
 * becomes an xactSysdbException with a WebappSysdbError code. get hands back the last stored
 * command and reply.
 */
package com.cisco.aesop.webapp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class WebappSysdbNode implements sysdbProvider {
    /**
     * Attribute names are compared case-insensitively in get, check and commit, so "WebAppParams"
     * matches this name as well.
     */
    public static final String  WEBAPP_PARAMS               = "webappParams";
    public static final String  WEBAPP_RESULTS              = "webappResults";
    /**
     * Directory handed to sysdbProducer. The node described by the XML is attached under it.
     */
    public static final String  WEBAPP_DIR                  = "/sw/apps/webapp";
    /**
     * Node name passed to node_handle, so sysdb requests for this node reach this object's get,
     * check and commit.
     */
    public static final String  WEBAPP_NODE                 = "server_1";
    /**
     * Limit on the application name term, checked by check for deploy and for start, stop, reload
     * and delete. A 9-character name such as "abcdefghi" is rejected.
     */
    public static final int     MAX_WEBAPP_NAME_LENGTH      = 8;
    /**
     * Strings longer than this make check return false. Parsing still goes on afterwards, so the
     * later rules still run and still write their trace lines.
     */
    public static final int     MAX_WEBAPP_PARAM_LENGTH     = 80;
    public static final int     MAX_WEBAPP_RESULT_LENGTH    = 256;
   
    // Variables
    private String              webappParams              = null;
    /**
     * Holds the raw reply of the last request that got a response. Each handler stores it before
     * judging the status, so get still returns the server's text after a command fails. It is null
     * until the first command, and get then wraps that null.
     */
    private String              webappResults             = null;
    /**
     * Read once by the constructor. commit refuses a deploy once webappCount() reaches this value.
     * When it is 0, every deploy fails, because any count is >= 0.
     */
    private int                 maxWebapps                = 0;
    
    // Status values
    private int                 RUNNING                   = 1;
    /**
     * STOPPED is the only value the stop, reload and delete handlers test for. RUNNING,
     * DOESNT_EXIST and -1 all lead them to report APP_DOESNT_EXIST.
     */
    private int                 STOPPED                   = 2;
    private int                 DOESNT_EXIST              = 3;
    
    // Tracing variables
    static final int            T_DBG                       = 1;
    /**
     * Looked up once, when the class loads. Every trace call is guarded by if_trace(traceHandle,
     * T_DBG), so the message strings are built only when that level is on.
     */
    private static int          traceHandle                 = atraceLog.sysdb_lkup(Webapp.T_WEBAPP, Webapp.T_WADB);


    // Constructor
    public WebappSysdbNode() throws WebappException {
        // Any failure in the setup below, whether reading the file, reading the limit or attaching
        // the node, is caught and rethrown as a WebappException with INTERNAL_ERROR. Only the
        // original message is kept.
        try {
            
            // XML definition of the node, which node_attach below loads into sysdb.
            String contents = Utils.readFile("com/cisco/aesop/webapp/WebappNode.xml");
            
            // If the limit cannot be read, webappReadMaxWebapps throws, and the constructor fails
            // before node_attach or node_handle run. In that case no handler is registered.
            maxWebapps = webappReadMaxWebapps();
            
            sysdbProducer sysdbProd = new sysdbProducer(WEBAPP_DIR);            
            // Loads the node definition under WEBAPP_DIR before node_handle below registers this
            // object for WEBAPP_NODE.
            sysdbProd.node_attach(contents);
            sysdbProd.node_handle(WEBAPP_NODE, this);
            
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                                  + ": WebappSysdbNode(): Created successfully", 0);
        } catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                                  + ": WebappSysdbNode(): Exception: " + e, 0);
            // The exception type is replaced by INTERNAL_ERROR. Callers see only the message of
            // the original cause.
            throw new WebappException(WebappException.INTERNAL_ERROR, e.getMessage());
        }
    }
    
 
    // -- sysdbProvider interface functions 

    // startup
    public void startup(sysdbProducer sysdbProd) throws nativeSysdbException {
        // no data needs to be read at startup
    }

    // get
    public attrValue get(sysdbProducer sysdbProd, sysdbAttr attr, attrValue currval)
                  throws xactSysdbException,nativeSysdbException {
        // The name is matched case-insensitively against the two attributes this node serves.
        String attrName = attr.name();        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": get(): " + attrName, 0);
        
        // Returns the current field values, null included. No server request is made here.
        if (attrName.equalsIgnoreCase(WEBAPP_PARAMS))
            return new attrValue(webappParams);
        
        else if (attrName.equalsIgnoreCase(WEBAPP_RESULTS))
            return new attrValue(webappResults);
        
        // Any other attribute name is traced and answered with null.
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + "get(): Invalid attribute: Returning null", 0);
        
        return null;
    }
   
    
    // check
    public boolean  check(sysdbProducer sysdbProd, sysdbAttr attr, attrValue val)
                  throws xactSysdbException,nativeSysdbException {
        // Starts as true, and each failed rule sets it to false. There is no early return, so
        // every rule that applies is still evaluated and traced.
        boolean result = true;
        String attrName = attr.name();
        // Assumes the value has a string form. commit reads it the same way.
        String attrValue = val.str();
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": check(): " + attrName, 0);
        
        // Only webappParams can pass. Any other attribute, webappResults included, falls to the
        // final else and fails.
        if (attrName.equalsIgnoreCase(WEBAPP_PARAMS)) {
            if (attrValue.length() > MAX_WEBAPP_PARAM_LENGTH) {
                // Length invalid 
                result = false; 
            }
            
            // Parse the incoming attr values
            String[] attrTerms = attrValue.split("[=:]");
            
            // Terms come from splitting on '=' or ':'. For example,
            // "cmd=deploy:file=a.war:app=foo:nc=true" yields [cmd, deploy, file, a.war, app, foo,
            // nc, true], which is 8 terms. String.split drops trailing empty strings, so "cmd="
            // gives one term and fails here.
            if (attrTerms.length < 2) { 
                // Invalid command sstring 
                result = false; 
            } else if (!attrTerms[0].equals("cmd")) {
                // Bad command term 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + ": check(): bad command term: " + attrTerms[0], 0);
                result = false;
                
            } else if (!Llama.isIvrEnabled()) {
                // Without the IVR license, only the show command word is allowed. Any other word,
                // known or not, throws OPERATION_NOT_ALLOW_W_LIC instead of returning false. This
                // branch accepts show as it stands, with no term-count check.
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + ": check(): IVR license not installed", 0);

                
                if (!attrTerms[1].equals("show")) {
                    // IVR not enabled 
                    throw (new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.OPERATION_NOT_ALLOW_W_LIC], WebappSysdbError.OPERATION_NOT_ALLOW_W_LIC));
                }
                // Fall through to process 'show' command
            
            } else if (attrTerms[1].equals("deploy") || attrTerms[1].equals("start") 
                     || attrTerms[1].equals("stop") || attrTerms[1].equals("reload") 
                     || attrTerms[1].equals("delete") || attrTerms[1].equals("show")) {
                // Deploy needs exactly 8 terms in the order cmd, deploy, file, <name>.war, app,
                // <app name>, nc, true|false. The first rule that fails sets result to false and
                // stops the rest of the chain.
                if (attrTerms[1].equals("deploy")) {   
                    // Check for correct number of terms
                     if (attrTerms.length != 8) {
                         // Bad number of terms 
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): term count: " + attrTerms.length
                                               , 0);
                         result = false;
                     } else if (!attrTerms[2].equals("file")) {
                         // Bad file term 
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad file term: " + attrTerms[2], 0);
                         result = false;
                     } else if (!attrTerms[3].endsWith(".war")) {
                         // Bad file name 
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad file name: " + attrTerms[3], 0);
                         result = false;
                     } else if (!attrTerms[4].equals("app")) {
                         // Bad appname term 
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad appname term: " + attrTerms[4], 0);
                         result = false;
                     } else if (attrTerms[5].length() > MAX_WEBAPP_NAME_LENGTH) {
                         // Bad appname
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad appname length: " + attrTerms[5].length(), 0);
                         result = false;
                     } else if (!isAppPathInBase(attrTerms[5])) {
                         // Bad appname
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad appname: " + attrTerms[5], 0);
                         result = false;
                     } else if (!attrTerms[6].equals("nc")) {
                         // Bad netconnect term 
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad netconnect term: " + attrTerms[6], 0);
                         result = false;
                     } else if (!attrTerms[7].equals("false") && !attrTerms[7].equals("true")) {
                         // Bad netconnect value 
                         if (atraceLog.if_trace(traceHandle, T_DBG))
                             atraceLog.log_str(traceHandle, getString() + ": check(): bad netconnect value: " + attrTerms[7], 0);
                         result = false;
                     }
                                         
                    } else if (attrTerms[1].equals("start") || attrTerms[1].equals("stop") 
                               || attrTerms[1].equals("reload") || attrTerms[1].equals("delete")) {
                         // These four commands need exactly 4 terms: cmd, <command>, app, <app
                         // name>. For example, "cmd=stop:app=foo".
                         if (attrTerms.length != 4 ) {
                             // Bad number of terms 
                             if (atraceLog.if_trace(traceHandle, T_DBG))
                                 atraceLog.log_str(traceHandle, getString() + ": check(): term count: " + attrTerms.length, 0);
                             result = false;
                         } else if (!attrTerms[2].equals("app")) {
                             // Bad appname term 
                             if (atraceLog.if_trace(traceHandle, T_DBG))
                                 atraceLog.log_str(traceHandle, getString() + ": check(): bad app term: " + attrTerms[2], 0);
                             result = false;
                         } else if (attrTerms[3].length() > MAX_WEBAPP_NAME_LENGTH) {
                             // Bad appname
                             if (atraceLog.if_trace(traceHandle, T_DBG))
                                 atraceLog.log_str(traceHandle, getString() + ": check(): bad appname length: " + attrTerms[3].length(), 0);
                             result = false;
                         } else if (attrTerms[1].equals("delete") && !isAppPathInBase(attrTerms[3])) {
                             // Bad appname
                             if (atraceLog.if_trace(traceHandle, T_DBG))
                                 atraceLog.log_str(traceHandle, getString() + ": check(): bad appname: " + attrTerms[3], 0);
                             result = false;
                         }
                     } else if (attrTerms[1].equals("show")) {
                         // Show must be exactly "cmd=show". "cmd=show:x" splits into 3 terms and
                         // fails.
                         if (attrTerms.length != 2) {
                             // Bad number of terms 
                             if (atraceLog.if_trace(traceHandle, T_DBG))
                                 atraceLog.log_str(traceHandle, getString() + ": check(): term count: " + attrTerms.length, 0);
                             result = false;
                         }
                     }
            } else {
             // Invalid command 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + ": check(): bad command: " + attrTerms[1], 0);
                // Any command word outside the six handled above makes the string invalid.
                result = false;
            }
        } else 
            // Unexpected attribute 
            result = false;
            
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": check(): Result: " + result, 0);
    
        return result;
    }
    
   
    // commit
    public void commit(sysdbProducer sysdbProd, sysdbAttr attr, attrValue val)
                    throws xactSysdbException,nativeSysdbException  {
        // commit does not check the terms it indexes. It relies on the value having the shape that
        // check accepts, and an unchecked string can throw ArrayIndexOutOfBoundsException.
        String attrName = attr.name();
        String attrValue = val.str();

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": commit(): Attribute: " + attrName + " ," 
                              + "Value: " + attrValue, 0);
        
        // Other attribute names are ignored without error.
        if (attrName.equalsIgnoreCase(WEBAPP_PARAMS)) {
            // Stored before dispatch, so get returns the command even when the handler below
            // throws.
            webappParams = attrValue;

            // Parse the incoming attr values
            String[] attrTerms = attrValue.split("[=:]");
            if (attrTerms[1].equals("deploy")) {
                // webappCount runs a show first, so webappResults briefly holds the list reply. If
                // the limit allows, the deploy reply then replaces it. For example, with
                // maxWebapps 5 and a 5-line list reply, MAX_EXCEEDED is thrown before any file is
                // touched.
                if (webappCount() >= maxWebapps) {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.MAX_EXCEEDED], WebappSysdbError.MAX_EXCEEDED));
                }
                
                // In the deploy layout, term 3 is the war file, term 5 is the application name and
                // term 7 is the netconnect flag.
                webappDeploy(attrTerms[3], attrTerms[5], attrTerms[7]);
            
            } else if (attrTerms[1].equals("start")) {
                // In the start, stop, reload and delete layout, term 3 is the application name.
                webappStart(attrTerms[3]);
            
            } else if (attrTerms[1].equals("stop")) {
                webappStop(attrTerms[3]);
            
            } else if (attrTerms[1].equals("reload")) {
                webappReload(attrTerms[3]);
            
            } else if (attrTerms[1].equals("delete")) {
                webappDelete(attrTerms[3]);
            
            } else if (attrTerms[1].equals("show")) {
                webappShow();
            }
        }
    }
   
    
    // Local functions  
    private final String  USER_APP_BASE             = new File(System.getProperty("aesop.data", "data"), "userapps").getAbsolutePath();

    // Verifies that the application directory lies below the user application base
    private boolean isAppPathInBase(String appName) {
        try {
            // Both paths are normalized, so "." and ".." segments are resolved before the
            // comparison.
            Path base = Paths.get(USER_APP_BASE).normalize();
            // Path.startsWith compares whole name elements. A sibling such as "userapps2/x"
            // therefore does not count as inside "userapps". The equals test also rejects an empty
            // name or ".", which resolve to the base itself.
            Path app = Paths.get(USER_APP_BASE + "/" + appName).normalize();
            return app.startsWith(base) && !app.equals(base);
        } catch (InvalidPathException e) {
            // Names the platform cannot turn into a path are rejected as well.
            return false;
        }
    }
    
    /**
     * Inspects and expands the war into USER_APP_BASE/<appName>, writes a context file beside the
     * war, and sends a deploy request that points at it. On every failure path after expansion
     * begins, the context file and expanded directory are removed before throwing, except for the
     * invalid-files check at the end.
     */
    public void webappDeploy(String warFileName, String appName, String netConn) 
                                                 throws xactSysdbException {
        File                   fh_wf;
        String                 contextName;
        boolean                connect;
        File                   fh_cf = null;
        String                 appPathName;
        File                   fh_app;
        
        fh_wf = new File(warFileName);
        // Drops the ".war" suffix that check guarantees. For example, "apps/foo.war" gives
        // "apps/foo", so the context file becomes "apps/foo.xml".
        contextName = warFileName.substring(0,warFileName.length()-".war".length());
        // Any value other than exactly "true" disables the connection flag.
        connect = netConn.equals("true");
        fh_cf = null;
        // Same directory that isAppPathInBase checked during check.
        appPathName = USER_APP_BASE + "/" + appName;
        fh_app = new File(appPathName);
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappDeploy(): "
                                    + "warFileName: " + warFileName 
                                    + " appName: " + appName
                                    + " netConn: " + netConn, 0);
                    
        WarFileHelper  wfh = new WarFileHelper(fh_wf);
        WebServerHelper wsh = new WebServerHelper();

        // An exception from inspection, expansion, context-file creation or the request removes
        // both the context file and the expanded directory, then throws GOT_EXCEPTION with the
        // message appended. fh_cf is still null if the failure comes before it is assigned, and
        // deleteContextFile allows that.
        try {
            wfh.Inspect();
            wfh.Expand(fh_app);
            
            // Create and install the context file
            fh_cf = new File(contextName + ".xml");       
            wfh.createContextFile(fh_cf, appPathName, appName, connect);
            
            // Send deploy command to server
            wsh.setCommand("deploy");
            // Server parameters are the context path "/<appName>" and a file URL built from the
            // context file's path string.
            wsh.setParams("path=/"  + appName + "&config=file:/" + fh_cf);
            wsh.setRequest();

        } catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappDeploy: Exception: " + e.toString(), 0);
            e.printStackTrace();
            
            deleteContextFile(fh_cf);
            wfh.Delete(fh_app);
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION] 
                                         + e.getMessage(),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
        
        // Retrieve status
        int resultCode = wsh.getResponseCode();
        String resultData = wsh.getResponse();                      
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappDeploy(): response code: " 
                              + resultCode + " response: >" + resultData + "<", 0);
        
        // Once a response is in hand, the context file is removed whatever the result.
        deleteContextFile(fh_cf);
        webappResults = resultData;
        // A non-200 code removes the expanded directory and reports WEB_ERROR with the code
        // appended, for example WEB_ERROR text followed by "404".
        if (resultCode != 200) {            // Check response code
            wfh.Delete(fh_app);
            throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.WEB_ERROR]
                                        + resultCode,
                                        WebappSysdbError.WEB_ERROR));
        } else {
            // On a "FAIL - " reply, the text after the prefix picks the error. For example, "FAIL
            // - Application already ..." maps to APP_EXISTS. An unrecognised cause gives
            // BAD_RESPONSE with the cause text appended. The expanded directory is removed in all
            // these cases.
            if (resultData.startsWith("FAIL - ")) {
                wfh.Delete(fh_app);
                String cause = resultData.substring("FAIL - ".length());
                if (cause.startsWith("Application already")) {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_EXISTS], WebappSysdbError.APP_EXISTS));
                } else if (cause.startsWith("No context exists")) {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_DOESNT_EXIST], WebappSysdbError.APP_DOESNT_EXIST));
                } else if (cause.startsWith("Cannot deploy")) {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.CANT_DEPLOY], WebappSysdbError.CANT_DEPLOY));
                } else if (cause.startsWith("No command")) {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_CMD], WebappSysdbError.INVALID_CMD));
                } else if (cause.startsWith("Unknown command")) {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.UNKNOWN_CMD], WebappSysdbError.UNKNOWN_CMD));
                } else {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.BAD_RESPONSE]
                                                 + cause,
                                                 WebappSysdbError.BAD_RESPONSE));
                }
            } 
            // A successful server reply still fails when the war held prohibited entries. The list
            // of names is written to the trace only when tracing is on, but the exception is
            // thrown either way.
            if (wfh.hasInvalidFiles()) {  // Fail the deploy if invalid files are present
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    List<String> invalidFiles = wfh.getInvalidList();
                    atraceLog.log_str(traceHandle, getString() + ": webappDeploy(): "
                                      + "wfName: " + warFileName 
                                      + " appName: " + appName
                                      + " netConn: " + netConn
                                      + ": contains invalid element(s)", 0);
                    for (String name : invalidFiles) {
                        atraceLog.log_str(traceHandle, getString() + ": webappDeploy(): " + name 
                                          + " is prohibited", 0);
                    }
                }
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_FILES_SKIPPED], WebappSysdbError.INVALID_FILES_SKIPPED));
            }
        }       
    }
	
    /**
     * Tolerates null and ignores both the delete result and any exception, so cleanup never masks
     * the error being reported.
     */
    public void deleteContextFile(File fh_cf) {
        // clean up the context file
        try {
            if (fh_cf != null) 
                fh_cf.delete();
        } catch (Exception ex) {}
    }
    
    public void webappStart(String appName) throws xactSysdbException {
        String cause;
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappStart(): " + "appName: " + appName, 0);
                    
        // Errors this method raises itself pass through unchanged. Any other exception becomes
        // GOT_EXCEPTION with the text after the first ':' of its toString().
        try {

        // Send start command to server
        WebServerHelper wsh = new WebServerHelper();
        wsh.setCommand("start");
        wsh.setParams("path=/"  + appName);
        wsh.setRequest();
        
        // Retrieve status
        int resultCode = wsh.getResponseCode();
        String resultData = wsh.getResponse();

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappStart(): response code: " 
                              + resultCode + " response: >" + resultData + "<", 0);
        
        // The reply is stored before the code is judged, so a failed start still leaves the
        // server's text readable through get.
        webappResults = resultData;
        // Check response code
        if (resultCode != 200) {
            throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.WEB_ERROR]
                                         + resultCode,
                                         WebappSysdbError.WEB_ERROR));
        } else if(resultData.startsWith("FAIL - ")) {
            cause = resultData.substring("FAIL - ".length());
            // Check server error
            if (cause.startsWith("Application already")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_ALREADY_RUNNING], 3));
            } else if (cause.startsWith("Application at")) {
                // Both "Application at" and "Unable to" causes are reported as APP_DOESNT_EXIST.
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_DOESNT_EXIST], WebappSysdbError.APP_DOESNT_EXIST));
            } else if (cause.startsWith("No command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_CMD], WebappSysdbError.INVALID_CMD));
            } else if (cause.startsWith("Unknown command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.UNKNOWN_CMD], WebappSysdbError.UNKNOWN_CMD));
            } else if (cause.startsWith("Unable to")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_DOESNT_EXIST], WebappSysdbError.APP_DOESNT_EXIST));
            } else {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.BAD_RESPONSE]
                                             + cause, 
                                             WebappSysdbError.BAD_RESPONSE));
            }
        }
        } 
        catch (xactSysdbException e) {
            throw e;
        }
        catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappStart: Exception: " + e.toString(), 0);
            e.printStackTrace();
            // For example, "java.io.IOException: refused" appends " refused". With no ':', indexOf
            // gives -1 and the +1 makes it 0, so the whole string is kept.
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION] 
                                         + e.toString().substring(e.toString().indexOf(':')+1),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
    }
    
    public void webappStop(String appName) throws xactSysdbException {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappStop(): " + "appName: " 
                              + appName, 0);
      
        // Same error handling as webappStart. xactSysdbException is rethrown as is, and anything
        // else is wrapped as GOT_EXCEPTION.
        try {

        // Send stop command to server
        WebServerHelper wsh = new WebServerHelper();
        wsh.setCommand("stop");
        wsh.setParams("path=/"  + appName);
        wsh.setRequest();
        
        // Retrieve status
        int resultCode = wsh.getResponseCode();
        String resultData = wsh.getResponse();

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappStop(): response code: " 
                              + resultCode + " response: >" + resultData + "<", 0);
        
        webappResults = resultData;
        // Check response code
        if (resultCode != 200) {
            throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.WEB_ERROR] 
                                        + resultCode,
                                        WebappSysdbError.WEB_ERROR));
        } else if(resultData.startsWith("FAIL - ")) {
            String cause = resultData.substring("FAIL - ".length());
            // Check server error
            if (cause.startsWith("Encountered exception")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION], WebappSysdbError.GOT_EXCEPTION));
            } else if (cause.startsWith("No command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_CMD], WebappSysdbError.INVALID_CMD));
            } else if (cause.startsWith("Unknown command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.UNKNOWN_CMD], WebappSysdbError.UNKNOWN_CMD));
            } else if (cause.startsWith("No context")) {
                // Check if the app exists
                wsh.setCommand("list");
                wsh.setRequest();

                // Only STOPPED gives APP_ALREADY_STOPPED. A running, missing or unparsable entry
                // is reported as APP_DOESNT_EXIST.
                if (webappStatus(wsh.getResponse(), appName) == STOPPED) {
                    // App is already stopped
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_ALREADY_STOPPED], WebappSysdbError.APP_ALREADY_STOPPED));
                } else {
                    // App doesn't exist
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_DOESNT_EXIST], WebappSysdbError.APP_DOESNT_EXIST));
                }
            } else {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.BAD_RESPONSE] 
                                             + cause, 
                                             WebappSysdbError.BAD_RESPONSE));
            }
        }
        } 
        catch (xactSysdbException e) {
            throw e;
        }
        catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappStop: Exception: " + e.toString(), 0);
            e.printStackTrace();
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION] 
                                         + e.toString().substring(e.toString().indexOf(':')+1),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
    }
    
    public void webappReload(String appName) throws xactSysdbException {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappReload(): " + "appName: " 
                              + appName, 0);
           
        // Same request, store and map sequence as webappStop, with reload as the command.
        try {

        // Send reload command to server
        WebServerHelper wsh = new WebServerHelper();
        wsh.setCommand("reload");
        wsh.setParams("path=/"  + appName);
        wsh.setRequest();
      
        // Retrieve status
        int resultCode = wsh.getResponseCode();
        String resultData = wsh.getResponse();

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappReload(): response code: " 
                              + resultCode + " response: >" + resultData + "<", 0);
        
        webappResults = resultData;
        // Check response code
        if (resultCode != 200) {
            throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.WEB_ERROR] 
                                        + resultCode,
                                        WebappSysdbError.WEB_ERROR));
        } else if(resultData.startsWith("FAIL - ")) {
            String cause = resultData.substring("FAIL - ".length());
            // Check server error
            if (cause.startsWith("Encountered exception")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION], WebappSysdbError.GOT_EXCEPTION));
            } else if (cause.startsWith("Application at")) {
                // Unlike webappStart, the "Application at" cause maps to CANT_RELOAD here.
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.CANT_RELOAD], WebappSysdbError.CANT_RELOAD));
            } else if (cause.startsWith("No command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_CMD], WebappSysdbError.INVALID_CMD));
            } else if (cause.startsWith("Unknown command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.UNKNOWN_CMD], WebappSysdbError.UNKNOWN_CMD));
            } else if (cause.startsWith("No context")) {
                // Check if the app exists
                wsh.setCommand("list");
                wsh.setRequest();

                // As in webappStop, a list request decides between APP_ALREADY_STOPPED and
                // APP_DOESNT_EXIST.
                if (webappStatus(wsh.getResponse(), appName) == STOPPED) {
                // App is already stopped
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_ALREADY_STOPPED], WebappSysdbError.APP_ALREADY_STOPPED));
                } else {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_DOESNT_EXIST], WebappSysdbError.APP_DOESNT_EXIST));
                }

            } else {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.BAD_RESPONSE] 
                                             + cause, 
                                             WebappSysdbError.BAD_RESPONSE));
            }
        }
        }
        catch (xactSysdbException e) {
            throw e;
        }
        catch (Exception e) { 
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappReload: Exception: " 
                                  + e.toString(), 0);
            e.printStackTrace();
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION] 
                                         + e.toString().substring(e.toString().indexOf(':')+1),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
    }
    
    /**
     * Sends undeploy, then removes the local application directory. check has already confirmed
     * that the name stays inside USER_APP_BASE.
     */
    public void webappDelete(String appName) throws xactSysdbException {
        File fh_app;
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappDelete(): " + "appName: " 
                              + appName, 0);
                    
        try {

        // Send undeploy command to server
        WebServerHelper wsh = new WebServerHelper();
        wsh.setCommand("undeploy");
        wsh.setParams("path=/"  + appName);
        wsh.setRequest();
        
        // Retrieve status
        int resultCode = wsh.getResponseCode();
        String resultData = wsh.getResponse();
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappDelete(): response code: " 
                              + resultCode + " response: >" + resultData + "<", 0);
        
        // Remove any deployed files/directories
        WarFileHelper wfh = new WarFileHelper(null);
        String appPathName = USER_APP_BASE + "/" + appName;
        fh_app = new File(appPathName);
        wfh.Delete(fh_app);
        
        webappResults = resultData;
        // Check response code
        if (resultCode != 200) {
            throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.WEB_ERROR] 
                                         + resultCode,
                                         WebappSysdbError.WEB_ERROR));
        } else if(resultData.startsWith("FAIL - ")) {
            String cause = resultData.substring("FAIL - ".length());
            // Check server error
            if (cause.startsWith("Encountered exception")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION], WebappSysdbError.GOT_EXCEPTION));
            } else if (cause.startsWith("No command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_CMD], WebappSysdbError.INVALID_CMD));
            } else if (cause.startsWith("Unknown command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.UNKNOWN_CMD], WebappSysdbError.UNKNOWN_CMD));
            } else if (cause.startsWith("No context")) {
                // Check if the app exists
                wsh.setCommand("list");
                wsh.setRequest();
      
                // The same list lookup as in stop and reload picks the error code.
                if (webappStatus(wsh.getResponse(), appName) == STOPPED) {
                    // App is already stopped
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_ALREADY_STOPPED], WebappSysdbError.APP_ALREADY_STOPPED));
                } else {
                    throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.APP_DOESNT_EXIST], WebappSysdbError.APP_DOESNT_EXIST));
                }
            } else {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.BAD_RESPONSE] 
                                             + cause, 
                                             WebappSysdbError.BAD_RESPONSE));
            }
        }
        }
        catch (xactSysdbException e) {
            throw e;
        }
        catch (Exception e) { 
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappDelete: Exception: " 
                                  + e.toString(), 0);
            e.printStackTrace();
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION] 
                                         + e.toString().substring(e.toString().indexOf(':')+1),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
    }
    
    public void webappShow() throws xactSysdbException {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappShow(): entry", 0);
            
        try {

        // Send list command to server
        WebServerHelper wsh = new WebServerHelper();
        wsh.setCommand("list");
        wsh.setRequest();
        
              
        // Retrieve status
        int resultCode = wsh.getResponseCode();
        String resultData = wsh.getResponse();
        // A null reply becomes an empty string, so webappResults, the "FAIL - " test and the line
        // count in webappCount all work on a string.
        if (resultData == null)
            resultData = ""; // prevent NULL exception
            
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappShow(): response code: " 
                              + resultCode + " response: >" + resultData + "<", 0);
        
        webappResults = resultData;
        // Check response code
        if (resultCode != 200) {
            throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.WEB_ERROR] 
                                         + resultCode,
                                         WebappSysdbError.WEB_ERROR));
        } else if (resultData != null && resultData.startsWith("FAIL - ")) {
            String cause = resultData.substring("FAIL - ".length());
            // Check server error
            if (cause.startsWith("Encountered exception")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION], WebappSysdbError.GOT_EXCEPTION));
            } else if (cause.startsWith("No command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.INVALID_CMD], WebappSysdbError.INVALID_CMD));
            } else if (cause.startsWith("Unknown command")) {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.UNKNOWN_CMD], WebappSysdbError.UNKNOWN_CMD));
            } else {
                throw(new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.BAD_RESPONSE]
                                             + cause, 
                                             WebappSysdbError.BAD_RESPONSE));
            }
        }
        }
        catch (xactSysdbException e) {
            throw e;
        }
        catch (Exception e) { 
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappShow: Exception: " 
                                  + e.toString(), 0);
            e.printStackTrace();
            // Unlike the other handlers, the full toString() of the exception is appended here.
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION]
                                         + e.toString(),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
    }

    // Determines how many webapps are currently deployed
    private int webappCount() throws xactSysdbException {
        int count = 0;
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappCount(): entry", 0);
        
        // An xactSysdbException from webappShow is also caught here and rewrapped as GOT_EXCEPTION
        // with its toString() appended.
        try {  
            // List the webapps to get the current count           
            this.webappShow();
            
            // Counts the lines of the list reply up to the first empty line or the end. For
            // example, "a\nb\n\nc" counts 2, and every line of the reply counts, whatever it
            // holds.
            if (webappResults.length() > 0) {
                StringReader strReader = new StringReader(webappResults);
                BufferedReader buffReader = new BufferedReader(strReader);
            
                String qApp;
                while ((qApp = buffReader.readLine()) != null 
                       && qApp.length()>0) {
                    count++;
                }
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + ": webappCount: Exception: " + e.toString(), 0);
            e.printStackTrace();
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION]
                                         + e.toString(), WebappSysdbError.GOT_EXCEPTION);
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + ": webappCount(): count=" 
                              + count, 0);
        
        return count;
    }
    
    // Retrieve the maximum number of webapps configured  for this platform
    private int webappReadMaxWebapps() throws xactSysdbException {
        sysdbAccess sysdb_p=null;
        int maxWebapps=0;
     
        try {
            // Opens the platform capabilities path, reads the INT32 attribute max_vxml_webapps
            // under "ccn", and releases the handle.
            sysdb_p = new sysdbAccess("/sw/apps/platformCapabilities");
            // retrieve the maximum number of applications
            attrValue vxmlMaxAppsCount = sysdb_p.get("ccn","max_vxml_webapps",attrType.INT32);
            maxWebapps = vxmlMaxAppsCount.int32();
            
            if (sysdb_p != null) 
                sysdb_p.relse();  
            sysdb_p = null;
        } catch (Exception e) { 
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() 
                                  + "webappReadMaxWebapps Exception: " + e.toString(), 0); 
            // The handle is released on the error path too. A failure during release is ignored,
            // so the original error is the one reported.
            if (sysdb_p != null) {
                try { sysdb_p.relse(); } catch (Exception ex) {}
            }
            // Any failure, a missing attribute included, becomes GOT_EXCEPTION, which the
            // constructor turns into INTERNAL_ERROR.
            throw new xactSysdbException(WebappSysdbError.Text[WebappSysdbError.GOT_EXCEPTION]
                                         + e.toString(),
                                         WebappSysdbError.GOT_EXCEPTION);
        }
        return maxWebapps;
    }

    private int webappStatus(String results, String appName) {
        int status=0;
        // Finds the first "/<appName>:" and reads the status word right after it. For example,
        // "/foo:stopped:0:foo" with "foo" gives STOPPED.
        int start = results.indexOf("/" + appName + ":");
        // Moves past the '/', so start indexes the first character of the name. For
        // "x\n/foo:running" and "foo", indexOf gives 2 and start becomes 3. Then 3+3+1 = 7 is
        // where "running" begins.
        if (start != -1)
            start++;
        // No "/<appName>:" in the list means DOESNT_EXIST.
        if (start == -1) {
            // Doesn't exist - 3
            status = DOESNT_EXIST;
        } else if (results.substring(start+appName.length()+1).startsWith("running")) {
            // Running - 1
            status = RUNNING;
        } else if (results.substring(start+appName.length()+1).startsWith("stopped")) {
            
            // Stopped - 2
            status = STOPPED;
        } else {
            // A status word other than running or stopped gives -1. The initial 0 is never
            // returned.
            status = -1;
        }
        return status;
    } 
    
    // -- Miscellaneous functions 
    private static String getString() { 
        // Prefix placed on every trace message from this class.
        return "WebappSysdbNode"; 
    }    
}
