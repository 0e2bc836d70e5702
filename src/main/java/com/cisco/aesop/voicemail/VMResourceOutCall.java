/*
 * Limits outgoing notification calls to MAX_NUM_OUTCALL_SESSIONS concurrent sessions by mirroring
 * a session count kept in sysdb. The constructor registers this object as provider for the
 * appRuntime node, and sysdb then calls commit with each new activeSessions value. commit stores
 * that value in previousValue under lock and wakes waiters. Both waitForResource variants block on
 * the same lock until the stored count is below the limit.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class VMResourceOutCall extends VMResource implements sysdbProvider
{
    /**
     * A caller passes only while the count is strictly below this, so counts 0 and 1 pass and a
     * count of 2 blocks.
     */
    public static final int MAX_NUM_OUTCALL_SESSIONS  =  2;

    private final static String OUTCALL_APP_SYSDB_DIR     = "/sw/apps/wf/ccnapps/applications/craAesop/applications/msgnotification";
    private final static String OUTCALL_APP_RUNTIME_NODE  = "appRuntime";
    private final static String OUTCALL_APP_RUNTIME_ATTR  = "activeSessions";


    private sysdbProducer prod = null;
    private boolean started    = false;
    /**
     * Last committed activeSessions value; it starts at 0, so callers pass until sysdb reports a
     * higher count.
     */
    private int previousValue  = 0;
    private int numMaxPorts    = 0;
    private Object lock        = new Object();


    private sysdbDir   d;
    private sysdbAttr  attr;

    /**
     * Any failure while creating, attaching or registering the node is logged and rethrown as
     * VMException, so no resource object is returned.
     */
    protected VMResourceOutCall() throws VMException
    {
        d =  null;
        attr  = null;

        try
        {
            prod = new VMSysdbProducer(OUTCALL_APP_SYSDB_DIR, OUTCALL_APP_RUNTIME_NODE);
            String xml =  Utils.readFile("com/cisco/aesop/voicemail/AppRuntimeNode.xml");
            prod.node_attach(xml);
            prod.node_handle(OUTCALL_APP_RUNTIME_NODE, this, "MSGNOT");
            Debug.log(this, 3, "VMResourceOutCall::VMResourceOutCall  <success> " + previousValue );
        }

        catch (Exception e)
        {
            Debug.reportErr("msgnotif", "processphone",
                             1,
                            "VMSysdbOutcallSession: Error adding provider");
            Debug.reportErr("msgnotif", "processphone",
                             1, e);
            throw new VMException("Unable to create sysdb provider for Out call");
        }

    }

    public void startup(sysdbProducer p)
    {
        started = true;
    }

    @Override
    public void
    waitForResource()
    {
        Debug.log(this, 3, "VMResourceOutCall::waitForResource  previousValue=" + previousValue +
                                            "  MAX_NUM_OUTCALL_SESSIONS=" + MAX_NUM_OUTCALL_SESSIONS);

        // Loops instead of waiting once, so a wake-up that still finds the count at the limit goes
        // back to waiting.
        synchronized (lock)
        {
            boolean interrupted = false;
            while ( MAX_NUM_OUTCALL_SESSIONS <=  previousValue)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                    Debug.log(this, 3, "VMResourceOutCall::waitForResource exception encountered during getting resource ");
                    // An interrupt does not end the wait; it is remembered and the thread's
                    // interrupt status is restored after the loop.
                    interrupted = true;
                }

            }
            if (interrupted)
                Thread.currentThread().interrupt();
            Debug.log(this, 3, "VMResourceOutCall::waitForResource.. Got resource  ");
        }
    }

    @Override
    public boolean
    waitForResource(int timeout)
    {
        Debug.log(this, 3, "VMResourceOutCall::waitForResource  previousValue=" + previousValue +
                                            "  MAX_NUM_OUTCALL_SESSIONS=" + MAX_NUM_OUTCALL_SESSIONS);

        // Waits at most once, for up to timeout milliseconds, then answers from a fresh check. For
        // example, with the count at 2, a commit of 1 before the timeout gives true, otherwise
        // false.
        synchronized (lock)
        {
            if ( MAX_NUM_OUTCALL_SESSIONS <=  previousValue)
            {
                try
                {
                    lock.wait(timeout);
                }
                catch (InterruptedException e)
                {
                    // An interrupt just ends the wait early; the result still comes from the
                    // recheck below.
                    Debug.log(this, 3, "VMResourceOutCall::waitForResource exception encountered during getting resource ");
                }

            }
            Debug.log(this, 3, "VMResourceOutCall::waitForResource.. Got resource  ");
            if ( MAX_NUM_OUTCALL_SESSIONS <=  previousValue)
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
        return true;
    }

    public  void commit(sysdbProducer prod,
                        sysdbAttr attr,
                        attrValue attrVal) throws xactSysdbException,
                        nativeSysdbException
    {
        String name = attr.name();
        // Other attributes of the node leave previousValue unchanged.
        if ( !name.equals(OUTCALL_APP_RUNTIME_ATTR))
            return;
        int currentValue = attrVal.int32();

        synchronized (lock)
        {
            // Wakes all waiters whenever the count is below the limit, so each can check the
            // count again.
            if ( currentValue < MAX_NUM_OUTCALL_SESSIONS)
                lock.notifyAll();
            // Set before the lock is released, so woken threads, which must reacquire the lock,
            // recheck against this new value.
            previousValue = currentValue;
        }


    }
}
