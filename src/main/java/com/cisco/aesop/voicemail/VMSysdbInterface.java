/*
 * Hands out session ids for voicemail interface sessions through a sysdb interface node. Each get
 * either reuses an id from a static free list filled by release, or creates a
 * VMSysdbInterfaceSession numbered from a static counter and returns its path. check always
 * returns false and commit does nothing, so only get does any work. The free list and the counter
 * are static and shared by all instances, while the session table belongs to each instance.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class
    VMSysdbInterface
        implements sysdbProvider {

    private sysdbProducer       prod = null;        // The sysdbProducer associated with this node
    private boolean             handleRequests = false;     // Flag indicating if set and get requests should be handled

    /**
     * Holds ids put back by release. get takes from the head, so reuse is first in, first out.
     */
    static private List             freeSessions = Collections.synchronizedList(new LinkedList());
    static private Object           mutex = new Object();
    /**
     * Number for the next new session; it is only changed while holding mutex.
     */
    static private int              sessionCount = 0;
    /**
     * Maps each created session path to its VMSysdbInterfaceSession; in this class entries are
     * only added.
     */
    private Hashtable               prods = new Hashtable();

    protected 
        VMSysdbInterface() 
            throws VMException {

        try {
            this.prod = new sysdbProducer("/sw/apps/Voicemail");
            String  xmlDesc = Utils.readFile("com/cisco/aesop/voicemail/Interface.xml");

            this.prod.node_attach(xmlDesc);
            this.prod.node_handle("interface", this);

        } catch (Exception e) {
            e.printStackTrace();
            throw new VMException("Error creating voicemail sysdb interface node", e);
        }

    } // protected VMSysdbInterface() throws VMException


    public void
        startup(
            sysdbProducer  prod) {

        this.handleRequests = true;

    } // public void startup(sysdbProducer prod)


    public attrValue
        get(
            sysdbProducer           producer,
            sysdbAttr               attr,
            attrValue               val)
                throws
            xactSysdbException,
            nativeSysdbException {

        String                  dn = "";
        String                  sessionId;

        // Retrieve session from available list
        try {
            // remove(0) on an empty list throws IndexOutOfBoundsException, and that exception is
            // what leads to creating a new session.
            sessionId = (String) VMSysdbInterface.freeSessions.remove(0);
        } catch (IndexOutOfBoundsException e) {
            VMSysdbInterfaceSession session;
            String                  newSessionId;

            // none available, create a new session
            synchronized (VMSysdbInterface.mutex) {
                // Example: with the counter at 0 the session is named 0, its id is
                // /sw/apps/Voicemail/interfaces/0, and the counter moves to 1.
                newSessionId = (new Integer(VMSysdbInterface.sessionCount++)).toString();
                try {
                    session = new VMSysdbInterfaceSession(newSessionId);
                    sessionId = "/sw/apps/Voicemail/interfaces/" + newSessionId;
                    prods.put(sessionId, session);
                } catch (VMException vme) {
                    // Undoes the increment, so the failed number is given to the next new session.
                    VMSysdbInterface.sessionCount--;
                    throw new xactSysdbException("Error creating session: " + vme, 99);
                }
            }
        }

        Debug.log(this, 3, "Returned session id " + sessionId);

        return(new attrValue(sessionId));

    } // public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue val)


    public boolean
        check(
            sysdbProducer           producer,
            sysdbAttr               attr,
            attrValue               val)
                throws
            xactSysdbException,
            nativeSysdbException {

        return false;

    } // public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue val)


    public synchronized void
        commit(
            sysdbProducer  producer,
            sysdbAttr      attr,
            attrValue      val)
                throws
            xactSysdbException,
            nativeSysdbException {

        return;

    } // public void commit(sysdbProducer producer, sysdbAttr attr, attrValue val)

    // Returns a session id to the list of available sessions
    static public void
        release(
                String  session) {

        // get returns free entries unchanged, so the string passed here is what a later caller
        // receives; it needs the same full path form that get hands out.
        VMSysdbInterface.freeSessions.add(session);

    }

} // public class VMSysdbInterface implements sysdbProvider
