/*
 * Publishes a sysdb request node under the sessions directory and hands out per-client session
 * nodes. A get of getSession builds a SysdbSessionNode at a new path and records it in
 * sessionProviders under that path. A commit of releaseSession looks that path up, removes it and
 * deletes the node. The counter and the table are the only state the two calls share.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Hashtable;

public class SysdbRequestNode implements sysdbProvider
{
    private sysdbProducer prod = null;

    private boolean handleRequests = false;

    private static final int MAX_OBJECT_SIZE = 1024; /* Max object chunk size in bytes. */

    // base directory for the sessions we create.
    private String sessionsDir = "/sw/apps/networking/smtp/sessions";

    /**
     * Incremented before use, so the first session gets suffix 1, appended straight to sessionsDir
     * with no separator (for example .../sessions1).
     */
    private int sessionNum = 0;

    // <String, SysdbSessionNode>
    private Hashtable sessionProviders = new Hashtable();

    /* Create a sysdb request node */
    protected SysdbRequestNode() throws SmtpException
    {
        try {
            prod = new sysdbProducer(sessionsDir);
            String node = Utils.readFile("com/cisco/aesop/smtp/RequestNode.xml");
            prod.node_attach(node);
            // Registers this object as the provider for the Request node, so sysdb sends its get,
            // check and commit calls here.
            prod.node_handle("Request", this, "SMTP");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException("Error creating sysdb Request smtp node", e);
        }
    }

    public void startup(sysdbProducer n)
     {
         handleRequests = true;
     }

    public attrValue get(sysdbProducer n, sysdbAttr attr, attrValue val) throws nativeSysdbException
    {
        if (attr.name().equals("getSession")) {
            try {
                String session = sessionsDir + ++sessionNum;
                Debug.log(this, 3, "The smtp sysdb session " + session + " is created");
                SysdbSessionNode sessionNode = new SysdbSessionNode(session);
                sessionProviders.put(session, sessionNode);
                return new attrValue(session);
            } catch (Exception e) {
                // A failure is only printed, and the method falls through to return null while
                // sessionNum stays advanced.
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean check(sysdbProducer n, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException
    {
        return true;
    }

    public void commit(sysdbProducer n, sysdbAttr attr, attrValue val) throws
        xactSysdbException, nativeSysdbException
    {
        if (attr.name().equals("releaseSession")) {
            Debug.log(this, 3, "The smtp sysdb session " + val.str() + " is released");
            SysdbSessionNode sessionNode = (SysdbSessionNode)sessionProviders.remove(val.str());
            // The node is null when the path was never handed out or was already released, so a
            // repeated release does nothing.
            if (sessionNode != null)
                sessionNode.delete();
        }
    }
}
/**
 * A sysdb request node for the smtp sysnode.
 * Creates and releases sysdb session nodes.
 *
 * @see SmtpService
 */ // vi: set ts=4 sw=4 :
