/*
 * Drives webapp operations through the sysdb directory /sw/apps/webapp. A request string of
 * colon-separated name=value fields is written to the webappParams attribute of server_1, and the
 * reply is then read from webappResults. The start, stop, reload, delete and deploy wrappers each
 * build such a string and return the raw reply through sendWebappParams. getWebapps sends cmd=show
 * itself and parses the reply into WebappProfile objects.
 */
package com.cisco.aesop.webapp;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
    Utility class for webapp manipulation
**/
public class WebappHelper {
    // App status returned from Web server
    final public static int STATUS_STARTED = 0;
    final public static int STATUS_STOPPED = 1;

    /**
     * 1 * 1024 * 1024 gives 1048576 bytes.
     */
    final public static long MAXIMUM_WEBAPP_SIZE = (long) (1 * 1024 * 1024); // max 1 megabyte

    final public static String DOWNLOAD_PATH = "/tmp/";

    // Get a list of WebappProfile objects representing webapps
    public static ArrayList getWebapps() {
        // Filled with WebappProfile entries. On a sysdb or read error the exception is printed and
        // the entries parsed so far are returned, in place of an exception.
        ArrayList result = new ArrayList();
        sysdbDir mydir = null;
        sysdbAttr new_attr = null;
        try {
            String new_param = "cmd=show";
            mydir = new sysdbDir("/sw/apps/webapp");
            new_attr = new sysdbAttr(mydir,"server_1","webappParams");
            new_attr.set(new attrValue(new_param));
            new_attr.relse();
            // Cleared after the release so that the finally block does not release it a second
            // time if opening webappResults fails.
            new_attr = null;
            new_attr = new sysdbAttr(mydir,"server_1","webappResults");
            String tmp_results = new_attr.get(attrType.STR).str();
            if (tmp_results.length() > 0) {
                StringReader sr = new StringReader(tmp_results);
                BufferedReader br = new BufferedReader(sr);
                String line;
                // Stop at end of results or at the first empty line
                while ((line = br.readLine()) != null && line.length() > 0) {
                    // Get appname, status, and file
                    String[] tmp_str = line.split("[:]");
                    // Only lines with exactly four colon-separated fields are used, and the fourth
                    // field is ignored. For example, /demo:running:demo.war:x gives app demo,
                    // STATUS_STARTED and file demo.war.
                    if (tmp_str.length != 4) {
                        continue; // ignore bad return string
                    }
                    // The first character of the first field is dropped, so /demo in the example
                    // becomes demo.
                    String appname = tmp_str[0].substring(1);
                    String status_str = tmp_str[1];
                    String file_name = tmp_str[2];
                    // Parse status string
                    int status_val = STATUS_STOPPED;;
                    // Any status other than the exact text running counts as stopped.
                    if ("running".equals(status_str)) {
                        status_val = STATUS_STARTED;
                    }
                    // Create a webapp profile
                    WebappProfile profile = new WebappProfile (
                        appname,
                        status_val,
                        file_name
                    );
                    result.add(profile);
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        } catch(sysdbException e) {
            e.printStackTrace();
        } finally {
            try {
                if (new_attr != null) new_attr.relse();
                if (mydir != null) mydir.relse();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String startWebapp(String appname) throws nativeSysdbException, xactSysdbException {
        return doWebappOperation("start",appname);
    }

    public static String stopWebapp(String appname) throws nativeSysdbException, xactSysdbException {
        return doWebappOperation("stop",appname);
    }

    public static String reloadWebapp(String appname) throws nativeSysdbException, xactSysdbException {
        return doWebappOperation("reload",appname);
    }

    public static String deleteWebapp(String appname) throws nativeSysdbException, xactSysdbException {
        return doWebappOperation("delete",appname);
    }

    public static String doWebappOperation(String cmd, String appname) throws nativeSysdbException, xactSysdbException {
        // For example, stopWebapp("demo") sends cmd=stop:app=demo.
        return sendWebappParams("cmd="+cmd+":app="+appname);
    }

    public static String deployWebapp(String appname, String warfile, boolean no_context) throws nativeSysdbException, xactSysdbException {
        // For example, deployWebapp("demo", "/tmp/demo.war", true) sends
        // cmd=deploy:file=/tmp/demo.war:app=demo:nc=true.
        return sendWebappParams("cmd=deploy:file="+warfile+":app="+appname+":nc="+(no_context ? "true" : "false"));
    }

    // Writes webappParams of server_1 and returns the daemon's reply from webappResults, unparsed.
    public static String sendWebappParams(String new_param) throws nativeSysdbException, xactSysdbException {
        // Unlike in getWebapps, sysdb exceptions reach the caller here, while the finally block
        // still releases the directory and any attribute left open.
        sysdbDir mydir = new sysdbDir("/sw/apps/webapp");
        sysdbAttr new_attr = null;
        try {
            new_attr = new sysdbAttr(mydir,"server_1","webappParams");
            new_attr.set(new attrValue(new_param));
            // The request attribute is released before webappResults is opened, and then nulled so
            // that the finally block skips it.
            new_attr.relse();
            new_attr = null;
            new_attr = new sysdbAttr(mydir,"server_1","webappResults");
            return new_attr.get(attrType.STR).str();
        } finally {
            if (new_attr != null) new_attr.relse();
            mydir.relse();
        }
    }

} // End of WebappHelper class
