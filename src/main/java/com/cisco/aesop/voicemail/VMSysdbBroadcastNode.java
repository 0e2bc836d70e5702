/*
 * Exposes one broadcast-MWI setting as a sysdb node named broadcast under /sw/apps/Voicemail. The
 * constructor reads BroadcastNode.xml, attaches it as the node description and registers this
 * object as its handler; get, check and commit then serve the node's attribute. check accepts only
 * the mwi attribute with value 0 or 1, and commit passes the value to
 * MailboxManager.setBroadcastMWI.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class
    VMSysdbBroadcastNode
        implements sysdbProvider {


    private VMSysdbProducer  prod = null;
    private boolean          handleRequests = false;


    /**
     * A failure in reading the XML, attaching the node or registering the handler is wrapped in a
     * VMException, so the caller gets no instance if any of the three steps fails.
     */
    protected
        VMSysdbBroadcastNode()
            throws VMException {

        try {
            String  xmlDesc = Utils.readFile("com/cisco/aesop/voicemail/BroadcastNode.xml");

            this.prod = new VMSysdbProducer("/sw/apps/Voicemail", "broadcast");
            this.prod.node_attach(xmlDesc);
            this.prod.node_handle("broadcast", this);

        } catch (Exception e) {
            throw new VMException("Error creating sysdb broadcast node", e);
        }

    } // protected VMSysdbBroadcastNode() throws VMException


    public void
        startup(
            sysdbProducer   prod) {

        this.handleRequests = true;

    } // public void startup(sysdbProducer prod)


    public attrValue
        get(
        	sysdbProducer   producer,
            sysdbAttr       attr,
            attrValue       val)
                throws
            xactSysdbException,
            nativeSysdbException {

        // Compares the incoming value with MailboxManager.BROADCAST_MWI_ENABLED: on a match it
        // returns null, otherwise a new value holding that field. For example, incoming 0 with the
        // field at 1 returns 1.
        if (val.int32() == MailboxManager.BROADCAST_MWI_ENABLED) {
            return null;
        } else {
            return(new attrValue(MailboxManager.BROADCAST_MWI_ENABLED));
        }

    } // public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue val)


    public boolean
        check(
        	sysdbProducer producer,
            sysdbAttr     attr,
            attrValue     val)
                throws
            xactSysdbException,
            nativeSysdbException {

        return(check(attr.name(), val));

    } // public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue val)


    protected boolean
        check(
            String      attrName,
            attrValue   val)
                throws
            xactSysdbException,
            nativeSysdbException {

        // The name test ignores case, so MWI and mwi both pass; any other name fails with
        // INVALID_ATTRIBUTE and the name appended to the text.
        if (attrName.equalsIgnoreCase("mwi") == false) {
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_ATTRIBUTE] + attrName, VMSysdbError.INVALID_ATTRIBUTE);
        }

        // Only 0 and 1 are accepted; 2 or -1 fail with ATTRIBUTE_VALUE.
        if ((val.int32() < 0) || (val.int32() > 1)) {
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
        }

        return true;

    } // protected boolean check(String attrName, attrValue val)


    public void
        commit(
        	sysdbProducer  producer,
            sysdbAttr      attr,
            attrValue      val)
                throws
            xactSysdbException,
            nativeSysdbException {

        String  attrName = attr.name();

        // commit repeats the name test but not the range test. The catch below wraps every
        // exception, including the INVALID_ATTRIBUTE one thrown here, into ATTRIBUTE_SET_ERROR
        // with the inner message appended.
        try {
            if (attrName.equalsIgnoreCase("mwi") == false) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_ATTRIBUTE] + attrName, VMSysdbError.INVALID_ATTRIBUTE);
            }

            MailboxManager.setBroadcastMWI(val.int32());

        } catch (Exception e) {
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_SET_ERROR] + e.getMessage(), VMSysdbError.ATTRIBUTE_SET_ERROR);
        }

    } // public void commit(sysdbProducer producer, sysdbAttr attr, attrValue val)

} // public class VMSysdbBroadcastNode implements sysdbProvider
