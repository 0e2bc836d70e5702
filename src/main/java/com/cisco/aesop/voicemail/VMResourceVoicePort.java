/*
 * Gates callers on free voice ports by mirroring the inuseChannels count that sysdb reports under
 * the dialogChannel/0 directory. The constructor reads the port limit from Utils.getNumMaxPorts
 * and registers this object as the node's provider; sysdb then calls commit with each new count.
 * commit stores the count in previousValue under lock and wakes waiters when the count falls from
 * the limit to below it. Both waitForResource variants block on that lock until the stored count
 * is below numMaxPorts.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class VMResourceVoicePort extends VMResource implements sysdbProvider
{
    private final static String DIALOG_CHANNEL_SYSDB_DIR     = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/dialogChannel/0";
    private final static String DIALOG_CHANNEL_RUNTIME_NODE  = "dialogChRuntime";
    private final static String DIALOG_CHANNEL_RUNTIME_ATTR  = "inuseChannels";


    private sysdbProducer prod = null;
    private boolean started    = false;
    /**
     * Last committed inuseChannels value; it starts at 0, so callers pass until the first update
     * arrives.
     */
    private int previousValue  = 0;
    /**
     * Port limit read once in the constructor; a caller passes only while previousValue is below
     * it.
     */
    private int numMaxPorts    = 0;
    private Object lock        = new Object();


    protected VMResourceVoicePort() throws VMException
    {
        Debug.log(this, 3, "VMResourceVoicePort::VMResourceVoicePort  ");

        try
        {
            // The limit is read before the node is registered, so it is already set when sysdb
            // first calls commit.
            numMaxPorts = Utils.getNumMaxPorts();
            Debug.log(this, 3, "VMResourceVoicePort::VMResourceVoicePort Maximum voice ports allowed is   " + numMaxPorts );
            prod = new VMSysdbProducer(DIALOG_CHANNEL_SYSDB_DIR, DIALOG_CHANNEL_RUNTIME_NODE);
            String xml =  Utils.readFile("com/cisco/aesop/voicemail/VoicePortNode.xml");
            prod.node_attach(xml);
            prod.node_handle(DIALOG_CHANNEL_RUNTIME_NODE, this, "MSGNOT");
        }

        catch (Exception e)
        {
            Debug.reportErr("msgnotif", "processphone",
                             1,
                            "VMSysdbVoicePort: Error adding provider");
            Debug.reportErr("msgnotif", "processphone",
                             1, e);
            throw new VMException("Unable to create sysdb provider for voice port");
        }
        Debug.log(this, 3, "VMResourceVoicePort::VMResourceVoicePort  <success>" );

    }

    public void startup(sysdbProducer p)
    {
        started = true;
    }

    @Override
    public void
    waitForResource()
    {
        Debug.log(this, 3, "VMResourceVoicePort::waitForResource  " + previousValue + " Max ports=" + numMaxPorts);

        synchronized (lock)
        {
            boolean interrupted = false;
            // Loops so that a wake-up which still finds every port in use waits again; with 8
            // ports, a count of 8 blocks and a count of 7 lets the caller through.
            while ( numMaxPorts <=  previousValue)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                    Debug.log(this, 3, "VMResourceVoicePort::waitForResource  Exception wait");
                    // Interrupts do not end the wait; the interrupt status is restored once a port
                    // is free.
                    interrupted = true;
                }

            }
            if (interrupted)
                Thread.currentThread().interrupt();
        }
        Debug.log(this, 3, "VMResourceVoicePort::waitForResource <success> ");
    }

    @Override
    public boolean
    waitForResource(int timeout)
    {
        Debug.log(this, 3, "VMResourceOutCall::waitForResource  previousValue=" + previousValue +
                                            " maxPorts=" + numMaxPorts);

        synchronized (lock)
        {
            // Waits at most once, for up to timeout milliseconds, then answers from a fresh check
            // of the count against numMaxPorts.
            if ( numMaxPorts <=  previousValue)
            {
                try
                {
                    lock.wait(timeout);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait early; the recheck below still decides the
                    // result.
                    Debug.log(this, 3, "VMResourceOutCall::waitForResource exception encountered during getting resource ");
                }

            }
            Debug.log(this, 3, "VMResourceOutCall::waitForResource.. Got resource  ");
            if ( numMaxPorts <=  previousValue)
                return false;
            return true;

        }
    }


    public attrValue get(sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue attrVal) throws xactSysdbException,
                         nativeSysdbException
    {
        return null;
    }

    public boolean check(sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue attrVal) throws xactSysdbException,
                         nativeSysdbException
    {
        // Accepts every proposed value without inspecting it.
        return true;
    }

    public  void commit(sysdbProducer prod,
                        sysdbAttr attr,
                        attrValue attrVal) throws xactSysdbException,
                        nativeSysdbException
    {
        String name = attr.name();
        // Other attributes of the node are ignored.
        if ( !name.equals(DIALOG_CHANNEL_RUNTIME_ATTR))
            return;
        int currentValue = attrVal.int32();

        synchronized (lock)
        {
            // Notifies all waiters when the count drops from at or above numMaxPorts to below it.
            // For example, with 8 ports, 8 to 7 wakes every waiting caller.
            if ( previousValue >= numMaxPorts && currentValue < numMaxPorts)
                lock.notifyAll();
            // Assigned after the crossing test because that test compares against the old value.
            previousValue = currentValue;
        }
    }
}
