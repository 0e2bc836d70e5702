/*
 * Registers a sysdb handler on the users node's DeleteUser element and closes the IMAP sessions of
 * each user whose uid is committed there. get returns nothing and check accepts every value, so
 * commit does all the work.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements sysdb node to close
 * the open connections after a user
 * account is deleted.
 */
public class IMAPSysdbCloseConnection
implements sysdbProvider
{
    private static Logger aLogger = Logger
                                    .getLogger(IMAPSysdbCloseConnection
                                               .class.getName());
    private boolean handleRequests = false;

    /**
     * Attaches the node description read from the voicemail resource and registers this object as
     * the "IMAP" handler. A failure is only logged, which leaves the object unregistered.
     */
    public IMAPSysdbCloseConnection()
    {
        try {
            IMAPSysdbProducer prod = null;
            prod =
                new IMAPSysdbProducer("/sw/local/users",
                                      "DeleteUser");
            prod.node_attach(Utils.readFile("com/cisco/aesop/voicemail/"
                                            + "OrphanedMailboxDeleteUser.xml"));
            prod.node_handle("DeleteUser", this, "IMAP");

        } catch (Exception e)
        {
            aLogger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void startup(sysdbProducer prod)
    {
        this.handleRequests = true;
    }

    public attrValue get(sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue value)
    throws nativeSysdbException
    {
        return null;
    }

    public boolean check(sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue value)
    throws xactSysdbException, nativeSysdbException
    {
        return true;
    }

    /**
     * Ignores other nodes and attributes. A uid value is passed to closeSession. Any exception,
     * including a failed cast of prod, is logged and rethrown as an xactSysdbException.
     */
    public void commit(sysdbProducer prod, sysdbAttr attr, attrValue value)
    throws xactSysdbException, nativeSysdbException
    {
        String nodeId;
        
        try {
            nodeId = ((IMAPSysdbProducer)prod).getNodeId();
            aLogger.fine("The node id is " + nodeId);
            if (!nodeId.equals("DeleteUser")) {
                return;
            }

            if (attr.name().equals("uid")) {
                String userid = value.str();
                aLogger.fine("The userId of deleted user is " + userid);
                Imap4ServerConnectionHandlerImpl.closeSession(userid);
                return;
            }
        }
        catch (Exception ex) {
            aLogger.log(Level.SEVERE, ex.getMessage(), ex); 
            throw new xactSysdbException(ex.getMessage());
        }
    }

}
