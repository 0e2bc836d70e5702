/*
 * Collects the fields of a fax non-delivery report over a series of attribute commits and hands
 * them on as one report. The faxNdr node is registered from FaxNdrNode.xml. Commits of status,
 * reasonCode, faxNumber, from and attachmentUrl only store values in instance fields. A commit of
 * aeEnd takes the mailbox id out of the stored URL, calls Mailbox.handleFaxDSN with everything
 * stored, then clears the fields, so aeEnd must come after the other attributes of the same
 * report. get always returns null.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class
    VMSysdbFaxNdrNode
        implements sysdbProvider {


    private VMSysdbProducer  prod = null;
    private boolean          handleRequests = false;

    // values used for onCommit processing
    private boolean          success = false;
    /**
     * Stays 0 unless a reasonCode commit arrives before aeEnd.
     */
    private int              reason = 0;
    private String           faxNumber = null;
    private String           from = null;
    private String           attachmentUrl = null;


    protected
        VMSysdbFaxNdrNode()
            throws VMException {

        try {
            String  xmlDesc = Utils.readFile("com/cisco/aesop/voicemail/FaxNdrNode.xml");

            this.prod = new VMSysdbProducer("/sw/apps/Voicemail", "faxNdr");
            this.prod.node_attach(xmlDesc);
            this.prod.node_handle("faxNdr", this);

        } catch (Exception e) {
            throw new VMException("Error creating sysdb Fax NDR node", e);
        }

    } // protected VMSysdbFaxNdrNode() throws VMException


    public void
        startup(
            sysdbProducer   prod) {

        this.handleRequests = true;

    } // public void startup(sysdbProducer prod)


    public attrValue
        get(
        	sysdbProducer  producer,
            sysdbAttr      attr,
            attrValue      val)
                throws
            xactSysdbException,
            nativeSysdbException {

        // Get function not supported
        return null;

    } // public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue val)


    public boolean
        check(
        	sysdbProducer  producer,
            sysdbAttr      attr,
            attrValue      val)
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

        // Attributes not named here, such as faxNumber and from, pass without any test. status
        // accepts 0 to 3.
        if (attrName.equalsIgnoreCase("status")) {
            if ((val.int32() < 0) || (val.int32() > 3)) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
            }
        }
        else if (attrName.equalsIgnoreCase("reasonCode")) {
            if (val.int32() < 0) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
            }
        }
        else if (attrName.equalsIgnoreCase("attachmentUrl")) {
            // startsWith is case-sensitive here, while commit finds the prefix in a lowercased
            // copy.
            if (val.str().startsWith("msgid://") == false) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
            }
        }
        else if (attrName.equalsIgnoreCase("aeEnd")) {
            // aeEnd must be 0 or 1 here, but commit does not read its value: any aeEnd commit
            // triggers the report.
            if ((val.int32() < 0) || (val.int32() > 1)) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
            }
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
            if (attrName.equalsIgnoreCase("status")) {
                // Only status 1 counts as success; 0, 2 and 3 all give false.
                this.success = (val.int32() == 1) ? true : false;
            }
            else if (attrName.equalsIgnoreCase("reasonCode")) {
                this.reason = val.int32();
            }
            else if (attrName.equalsIgnoreCase("faxNumber")) {
                this.faxNumber = val.str();
            }
            else if (attrName.equalsIgnoreCase("from")) {
                this.from = val.str();
            }
            else if (attrName.equalsIgnoreCase("attachmentUrl")) {
                this.attachmentUrl = val.str();
            }
            else if (attrName.equalsIgnoreCase("aeEnd")) {
                // -1 stands for not found in both indexes, so a null attachmentUrl leaves
                // mailboxid null.
                int     oidIndex = -1;
                int     args_index = -1;
                String  mailboxid = null;

                if (this.attachmentUrl != null) {
                    oidIndex = this.attachmentUrl.toLowerCase().indexOf("msgid://");
                    // The indexes come from the lowercased URL but are applied to the original;
                    // lowercasing ASCII keeps the length, so the positions line up.
                    args_index = this.attachmentUrl.toLowerCase().indexOf("?message=");
                }
                if ((oidIndex != -1) && (args_index != -1)) {
                    mailboxid = this.attachmentUrl.substring(oidIndex + "msgid://".length(), args_index);
                }
                
                // Values from earlier commits are used as they stand, then cleared so a later
                // aeEnd does not reuse them.
                try {
                    Mailbox.handleFaxDSN(this.faxNumber, this.from, mailboxid, this.reason, this.success);
                } finally {
                    this.success = false;
                    this.reason = 0;
                    this.faxNumber = null;
                    this.from = null;
                    this.attachmentUrl = null;
                }
                
            } // -- aeEnd

        } catch (Exception e) {
            // Any failure, including one from handleFaxDSN after the fields were cleared, reaches
            // the caller as ATTRIBUTE_SET_ERROR with the inner message appended.
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_SET_ERROR] + e.getMessage(), VMSysdbError.ATTRIBUTE_SET_ERROR);
        }

    } // public void commit(sysdbProducer producer, sysdbAttr attr, attrValue val)

} // public class VMSysdbFaxNdrNode implements sysdbProvider
