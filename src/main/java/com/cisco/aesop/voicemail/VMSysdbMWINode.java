/*
 * Lets sysdb clients ask for message-waiting indicators to be refreshed. The MWI node is
 * registered from MWINode.xml. check and commit accept only the refresh attribute, and commit
 * turns its integer value into a refresh of every mailbox or of a single one. get always returns
 * null.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class
    VMSysdbMWINode
        implements sysdbProvider {

    private VMSysdbProducer  prod = null;
    private boolean          handleRequests = false;


    protected
        VMSysdbMWINode()
            throws VMException {

        // Reading, attaching and handler registration run in this order inside one try; a failure
        // in any of them becomes a VMException.
        try {
            String  xmlDesc = Utils.readFile("com/cisco/aesop/voicemail/MWINode.xml");

            this.prod = new VMSysdbProducer("/sw/apps/Voicemail", "MWI");
            this.prod.node_attach(xmlDesc);
            this.prod.node_handle("MWI", this);

        } catch (Exception e) {
            throw new VMException("Error creating sysdb MWI node", e);
        }

    } // protected VMSysdbMWINode() throws VMException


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

        // get function not supported
        return null;

    } // public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue val)


    public boolean
        check(
            sysdbProducer           producer,
            sysdbAttr               attr,
            attrValue               val)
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

        // Only the attribute name is tested; any integer value, negative ones included, passes.
        if (attrName.equalsIgnoreCase("refresh") == false) {
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_ATTRIBUTE] + attrName, VMSysdbError.INVALID_ATTRIBUTE);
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

        try {
            // The INVALID_ATTRIBUTE exception thrown here is caught below and rethrown as
            // ATTRIBUTE_SET_ERROR.
            if (attrName.equalsIgnoreCase("refresh") == false) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_ATTRIBUTE] + attrName, VMSysdbError.INVALID_ATTRIBUTE);
            }

            // 0 refreshes all mailboxes, any other value a single one
            int mwi = val.int32();
            if (mwi == 0) {
                // Example: refresh=0 reaches this call with true, while refresh=5 calls
                // refreshMWI(5).
                Mailbox.refreshMWIAll(true);
            }
            else {
                Mailbox.refreshMWI(mwi);
            }

        } catch (Exception e) {
            // Failures from either refresh call are reported with their message appended to the
            // set-error text.
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_SET_ERROR] + e.getMessage(), VMSysdbError.ATTRIBUTE_SET_ERROR);
        }

    } // public void commit(sysdbProducer producer, sysdbAttr attr, attrValue val)

} // public class VMSysdbMWINode implements sysdbProvider
