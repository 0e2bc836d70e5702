/*
 * Keeps one sysdb producer node per dial id under the nodes directory and answers dial ids written
 * to the createVMNode and deleteVMNode requests. The public constructor attaches the request nodes
 * from an XML description and registers two instances: this one, with create set, for
 * createVMNode, and one without it for deleteVMNode. On commit both instances first detach any
 * node already held for the dial id. Only the create instance then attaches a new node from a
 * template. The static map is shared by both instances and guarded by synchronizing on it.
 */
package com.cisco.aesop.voicemail;

import java.util.HashMap;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Serves the createVMNode and deleteVMNode requests: a dial id written to createVMNode adds the
 * peer node of that dial id under /sw/apps/Voicemail/nodes, one written to deleteVMNode removes it.
 */
public class VMSysdbPeerNodes implements sysdbProvider
{
    private static final String NODES_DIR = "/sw/apps/Voicemail/nodes";

    /**
     * The producer of each peer node, by dial id.
     */
    private static HashMap peers = new HashMap();

    /**
     * Whether this provider serves createVMNode rather than deleteVMNode.
     */
    private boolean create;

    private VMSysdbPeerNodes(boolean create)
    {
        this.create = create;
    }

    public VMSysdbPeerNodes() throws VMException
    {
        this(true);
        try
        {
            new sysdbProducer(NODES_DIR);
            VMSysdbProducer prod = new VMSysdbProducer("/sw/apps/Voicemail", "createVMNode");
            prod.node_attach(Utils.readFile("com/cisco/aesop/voicemail/PeerNodes.xml"));
            prod.node_handle("createVMNode", this);
            prod.node_handle("deleteVMNode", new VMSysdbPeerNodes(false));
        }
        catch(Exception e)
        {
            throw new VMException("Error creating sysdb peer nodes", e);
        }
    }

    public void startup(sysdbProducer p)
    {
    }

    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue hint)
    {
        return null;
    }

    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue value) throws xactSysdbException, nativeSysdbException
    {
        // Rejects, with error code 5, any attribute whose name is not dialid, compared
        // case-insensitively.
        if (!attr.name().equalsIgnoreCase("dialid"))
            throw new xactSysdbException(VMSysdbError.Text[5] + attr.name(), 5);
        return true;
    }

    public void commit(sysdbProducer p, sysdbAttr attr, attrValue value) throws xactSysdbException, nativeSysdbException
    {
        // The key is the decimal text of the value, so 1234 becomes "1234"; the same text fills
        // ?NODE? in the template.
        String dialid = String.valueOf(value.int32());
        synchronized (peers)
        {
            // Removing first makes a repeat create replace the old node rather than add a second
            // one. A delete of an unknown dial id does nothing.
            sysdbProducer peer = (sysdbProducer) peers.remove(dialid);
            if (peer != null)
                peer.node_detach();
            if (!create)
                return;
            HashMap vars = new HashMap();
            vars.put("?NODE?", dialid);
            peer = new sysdbProducer(NODES_DIR);
            try
            {
                peer.node_attach(Utils.readFile("com/cisco/aesop/voicemail/PeerNode.xml"), vars);
            }
            catch (java.io.IOException e)
            {
                // By this point the old node is already detached and out of the map, so a failed
                // template read leaves the dial id with no node.
                throw new xactSysdbException(VMSysdbError.Text[10] + e.getMessage(), 10);
            }
            peers.put(dialid, peer);
        }
    }
}
