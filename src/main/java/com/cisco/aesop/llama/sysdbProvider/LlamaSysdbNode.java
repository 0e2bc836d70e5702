package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.configapi.Utils;
import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Base class for implementation of a producer sysdb node, a sysdb subscriber that provides data to
 * consumers of llama db attributes.
 */
public abstract class LlamaSysdbNode implements sysdbProvider {

    /**
     * Indicates a successful operation
     */
    public static final int SUCCESS = 0;

    /**
     * Indicates a failed operation
     */
    public static final int FAILURE = 1;

    /**
     * Llama trace instance
     */
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LSDB);

    /**
     * Process id of llama task, used as part of llama sysdb provider handle
     */
    private static final int myPid = LlamaSysdbNode.getPid();

    /**
     * Does no registration itself. Each subclass has to call create from its own constructor.
     */
    public LlamaSysdbNode() {}

    /**
     * Creates and registers a provider object for a specific sysdb node type.
     *
     * @param configFile file defining the sysdb node
     * @param nodeName sysdb node name, used as part of sysdb path /sw/apps/limitsManager/nodeName
     * @param handle used by sysdb to callback
     * @param subscriber of sysdb data
     * @throws LlamaException on errors
     */
    public void create(String configFile, String nodeName, String handle, sysdbProvider subscriber)
            throws LlamaException {

        String preamble = new String(getString() + ": create(): ");

        try {
            // read producer configuration xml file from resource, convert to string
            configFile = new String("com/cisco/aesop/llama/" + configFile);
            // The name is resolved under com/cisco/aesop/llama/. For example,
            // "sysdb/PortQuery.xml" is read as "com/cisco/aesop/llama/sysdb/PortQuery.xml".
            String producerData = Utils.readFile(configFile);

            // create parent sysdb node and attach producer configuration string
            sysdbProducer producer = new sysdbProducer("/sw/apps/limitsManager/" + nodeName);
            // The node definition is attached before the callback handle is registered on it.
            producer.node_attach(producerData);

            // create sysdb provider on handle className_pid
            String handleString = getString() + "_" + myPid;
            // The key is the class name plus the process id. For example, "LlamaPortQuery" in
            // process 1234 gives "LlamaPortQuery_1234". If getPid failed, the suffix is 0.
            producer.node_handle(handle, subscriber, handleString);
            llamaTrace.debug(preamble + "Created successfully with key " + handleString);

        } catch (Exception e) {
            llamaTrace.error(preamble + "Unable to create provider" + e);
            // Every exception, runtime ones included, is wrapped as a LlamaException with code 2,
            // so callers deal with a single exception type.
            throw (new LlamaException(2, LlamaException.getText(2), e));
        }
    }

    /**
     * Callback invoked when startup is complete. This function is called on startup of the sysdb
     * server. This function can be used to perform initializations related to sysdb before any
     * clients are started.
     *
     * Default implementation is empty.
     *
     * @param producer producer of this node
     * @throws nativeSysdbException on errors
     */
    @Override
    public void startup(sysdbProducer producer) throws nativeSysdbException {}

    /**
     * Handles get method for sysdb operations on system llama limits attributes.
     * Default implementation signals error, operation not allowed.
     *
     * @param producer of this sysdb node
     * @param attr for which get is requested
     * @param attrVal value of attribute, set
     * @return attrValue associated with the specified get operation
     * @throws xactSysdbException on errors
     * @throws nativeSysdbException internal errors
     */
    @Override
    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": get(): ");
        String attrName = attr.name();

        // default implementation handles all gets as exceptions, not allowed operation
        String errString = preamble + attrName + ": operation not allowed";
        // Every get is rejected here. Only subclasses that override get expose readable
        // attributes.
        xactSysdbException e = new xactSysdbException(errString);
        llamaTrace.debug(errString, e);
        throw (e);
    }

    /**
     * Callback invoked for transaction check operations.  Default implementation returns true.
     *
     * @param producer of this sysdb node
     * @param attr for which check is requested
     * @param attrVal value of attribute
     * @return true
     * @throws xactSysdbException on errors
     * @throws nativeSysdbException internal errors
     */
    @Override
    public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": check(): ");
        String attrName = attr.name();
        // Every proposed value passes check, so any rejection of a value has to happen in a
        // subclass commit. The value must be non-null, because str() is called on it for the log
        // line.
        String attrValString = attrVal.str();

        // default implementation is to return true
        String debugString = preamble + attrName + ", Value: " + attrValString + ": returns true";
        llamaTrace.debug(debugString);
        return(true);
    }

    /**
     * Handles commit method for sysdb write operations on system llama limits attributes.
     * Default implementation signals error, operation not allowed.
     *
     * @param producer of this sysdb node
     * @param attr for which commit is requested
     * @param attrVal value of attribute, set
     * @throws xactSysdbException on errors
     * @throws nativeSysdbException internal errors
     */
    @Override
    public void commit(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": commit(): ");
        String attrName = attr.name();
        String attrValString = attrVal.str();

        // default implementation signals error, operation not allowed
        String debugString = preamble + attrName + ", Value: " + attrValString + ": operation not allowed";
        // Every write is rejected here. Only subclasses that override commit accept values.
        xactSysdbException e = new xactSysdbException(debugString);
        llamaTrace.debug(debugString, e);
        throw(e);
    }

    /**
     * Returns the name string for this class, used for logging
     * @return string
     */
    abstract String getString();

    /**
     * Returns the process id of the current process
     *
     * @return llama task process id
     */
    private static int getPid() {
        String preamble = new String("LlamaSysdbNode.getPid(): ");
        
        Runtime rt = Runtime.getRuntime();
        int exitVal = 0;
        int myPid = 0;
        try {

            // execute unix command line to get ppid
            Process proc = rt.exec(new String[] { "/bin/bash", "-c", "echo $PPID" });

            // retrieve command line results
            InputStream in = proc.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // Only the first output line is used. It is read before waitFor, so the output is
            // consumed before the process is waited on.
            String outputString;
            try {
                outputString = reader.readLine();
                proc.waitFor();
            } finally {
                reader.close();
                proc.getOutputStream().close();
                proc.getErrorStream().close();
            }
            exitVal = proc.exitValue();

            // extract process id from results, check exit code
            llamaTrace.debug(preamble + "instream: " + outputString + " exit value: " + exitVal);
            if (exitVal == 0) {
                // Output that cannot be parsed, such as a null or empty line, falls back to 0
                // instead of throwing.
                try { myPid = (new Integer(outputString)).intValue(); } catch (Exception e) { myPid = 0; }
            } else {
                llamaTrace.debug(preamble + "error: " + exitVal);
            }
            llamaTrace.debug(preamble + "process id is " + myPid);
        } catch (Exception e) {
            // Any failure is logged and 0 is returned, so initializing the static myPid never
            // throws from here.
            llamaTrace.error(preamble + "Unable to get process id", e);
        }
 
        return(myPid);
    }
}
