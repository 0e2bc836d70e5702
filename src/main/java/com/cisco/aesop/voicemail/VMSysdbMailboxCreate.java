/*
 * Creates a personal mailbox for a directory owner, or resizes one that already exists, driven by
 * attributes on the createMbx node. check validates each attribute and stores request state in
 * instance fields: mailboxSize and mailboxFlag only record values, while ownerdn validates the
 * owner, chooses the size and reserves the node. commit acts only on ownerdn: it creates or
 * updates the mailbox, fills the mailboxes and mbxSubs nodes, and returns the id inside an
 * exception with code -1000. check and commit are synchronized because they share these fields,
 * and mailboxSize and mailboxFlag must be checked before ownerdn to affect it.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class
    VMSysdbMailboxCreate
        implements sysdbProvider {

    private VMSysdbMailboxNode   mbxNode = null;
    private sysdbProducer        prod = null;
    private boolean              handleRequests = false;
    /**
     * Request state from here down lasts from the ownerdn check until the ownerdn commit, which
     * clears it.
     */
    private String               mailboxid = null;
    private Mailbox              mbx = null;
    private String               ownerdn = null;
    private int                  mbxType = 0;
    private int                  mbxSize = 0;
    /**
     * Requested size minus current size; a positive value means extra system space is needed.
     */
    private int                  diff = 0;
    /**
     * A value of 1 skips the default size and the message-size clamp, and selects the
     * five-argument Mailbox.create.
     */
    private int                  mailboxFlag = 0;
    /**
     * Taken once when the object is built and used for every owner lookup.
     */
    private LdapAgent            ldap = MailboxManager.getLdapAgent();


    protected
        VMSysdbMailboxCreate(
            VMSysdbMailboxNode	resNode)
                throws VMException {

        this.mbxNode = resNode;

        try {
            this.prod = new sysdbProducer("/sw/apps/Voicemail");
            String  xmlDesc = Utils.readFile("com/cisco/aesop/voicemail/MailboxCreate.xml");

            this.prod.node_attach(xmlDesc);
            this.prod.node_handle("createMbx", this);

        } catch (Exception e) {
            throw new VMException("Error creating sysdb mailbox create node", e);
        }

    } // protected VMSysdbMailboxCreate(VMSysdbMailboxNode resNode) throws VMException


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


    protected synchronized boolean
        check(
            String      attrName,
            attrValue   val)
                throws
            xactSysdbException,
            nativeSysdbException {

        if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_SET)) {
            atraceLog.log_str(VMSysdbAgent.tRef, "MailboxCreate: " + attrName, VMSysdbAgent.M_SET);
        }

        Debug.log(this, 3, "Got Check for attribute: " + attrName);
        try {
            if (attrName.equalsIgnoreCase("ownerdn")) {
                String  owner;

                // A non-null ownerdn means an earlier request has not been committed yet, so a
                // second one is refused with NODE_IN_USE.
                if (this.ownerdn != null) {
                    throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.NODE_IN_USE], VMSysdbError.NODE_IN_USE);
                }

                owner = LdapAgent.normalizeDN(val.str());
                Debug.log(this, 3, "owner: " + owner);
                this.mailboxid = null;
                this.mbx = null;
                int  currentSize = 0;

                if (ldap.isValidUserDN(owner) == false) {
                    this.mbxSize = 0;
                    throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_DN] + owner, VMSysdbError.INVALID_DN);
                }

                // Choosing the size: an explicit mailboxSize wins. Otherwise an existing mailbox
                // keeps its current size, and a new one gets DEFAULT_MAILBOX_SIZE unless
                // mailboxFlag is 1, in which case the size stays 0.
                if ((this.mailboxid = Mailbox.getPersonalMailboxId(owner)) != null) {
                    this.mbx = Mailbox.getMailbox(this.mailboxid);
                    currentSize = this.mbx.getMailboxSize();
                    if (this.mbxSize == 0)
                        this.mbxSize = currentSize;
                } else if((this.mbxSize == 0) && (this.mailboxFlag != 1)) {
                    this.mbxSize = Mailbox.DEFAULT_MAILBOX_SIZE;
                }

                // Example: an existing mailbox of 600 with 900 requested gives diff 300, which
                // must pass isMailboxSpace; 400 requested gives -100 and skips the space test. For
                // a new mailbox currentSize is 0, so diff is the whole size.
                this.diff = this.mbxSize - currentSize;
                if ((this.diff > 0) && (Mailbox.isMailboxSpace(this.diff) == false)) {
                    this.mbxSize = 0;
                    this.diff = 0;
                    throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.NO_MAILBOX_SPACE], VMSysdbError.NO_MAILBOX_SPACE);
                }

                // Set last, so any failure above leaves the node unreserved.
                this.ownerdn = owner;
            } else if (attrName.equalsIgnoreCase("mailboxSize")) {
                if (val.int32() < 0) {
                    throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
                }

                this.mbxSize = val.int32();
            } else if (attrName.equalsIgnoreCase("mailboxOwnerExists")) {
                // Unlike ownerdn, this DN is used without normalizing, and the check stores
                // nothing.
                String  ownerDN = val.str();

                if (Mailbox.getPersonalMailboxId(ownerDN) == null) {
                    // Fails with code -1000 rather than the INVALID_MBX_USER number.
                    throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_MBX_USER] + ownerDN, -1000);
                }
            } else if (attrName.equalsIgnoreCase("mailboxFlag")) {
                if (val.int32() < 0) {
                    throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE], VMSysdbError.ATTRIBUTE_VALUE);
                }

                this.mailboxFlag = val.int32();
            }

        } catch (VMException vme) {
            // A VMException clears all request state, so the next request starts fresh.
            this.ownerdn = null;
            this.mailboxid = null;
            this.mbx = null;
            this.mbxSize = 0;
            this.diff = 0;
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.DB_ERROR] + vme.getMessage(), VMSysdbError.DB_ERROR);
        }

        return true;

    } // protected boolean check(String attrName, attrValue val)


    public synchronized void
        commit(
        	sysdbProducer  producer,
            sysdbAttr      attr,
            attrValue      val)
                throws
            xactSysdbException,
            nativeSysdbException {

        String  attrName = attr.name();

        if(atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT)) {
            atraceLog.log_str(VMSysdbAgent.tRef, "MailboxCreate: " + attrName, VMSysdbAgent.M_COMMIT);
        }

        Debug.log(this, 3, "Got Commit for attribute: " + attrName);
        if (attrName.equalsIgnoreCase("ownerdn")) {
            sysdbNode       user = null;

            try {
                boolean  sysdbChanged = false;

                // mbx is null when the ownerdn check found no personal mailbox for the owner.
                if (this.mbx == null) {
                    // Newly created mailbox, check if user exists.  If user doesn't, a
                    // general delivery mailbox is created.
                    if (ldap.isValidUserDN(this.ownerdn, 0)) {
                        this.mbxType = 0;
                    } else {
                        this.mbxType = 1;
                    }
                    
                    if (this.mailboxFlag == 1) {
                        this.mailboxid = Mailbox.create(this.ownerdn, this.mbxType, this.mbxSize, 0, this.mailboxFlag);
                    } else {
                        this.mailboxid = Mailbox.create(this.ownerdn, this.mbxType, this.mbxSize);
                    }
                    
                    this.mbx = Mailbox.getMailbox(this.mailboxid);
                    sysdbChanged = true;
                } else {
                    // A zero diff means the size did not change, so no write is made.
                    if (this.diff != 0) {
                        this.mbx.setMailboxSize(this.mbxSize);
                    }
                    
                    if (this.mbx.isOrphaned()) {
                        // if mailbox is owned again, we need to set the orphaned time to zero,
                        // delete the orphaned mailbox node and add the user to mbxSubs.
                        this.mbx.setOrphanedTime(0L);
                        Mailbox.deleteOrphanedSysdbNode(this.mailboxid);
                        // Taking back an orphaned mailbox also counts as a change, so its nodes
                        // are rebuilt below as for a new one.
                        sysdbChanged = true;
                    }
                }

                if (sysdbChanged) {
                    // create mailboxes node
                    VMSysdbMailboxNode.createNode(this.mailboxid);
                    // get mailbox node
                    try {
                        // Each node is populated and then released in finally, so it is released
                        // even when populating fails.
                        sysdbNode mailboxesNode = VMSysdbAgent.getNode("/sw/apps/Voicemail/mailboxes", this.mailboxid);
                        try {
                            VMSysdbAgent.populateNode(mailboxesNode);
                        } finally {
                            mailboxesNode.relse();
                        }

                        sysdbNode mbxSubsNode = VMSysdbAgent.getNode("/sw/apps/Voicemail/mbxSubs", this.ownerdn);
                        try {
                            VMSysdbAgent.populateNode(mbxSubsNode);
                        } finally {
                            mbxSubsNode.relse();
                        }
                    } catch (Exception e) {
                    }
                }

                // Check message size attribute.  If message size is greater than
                // mailbox size, set the message size to the mailbox size
                if (this.mailboxFlag != 1) {
                    // The size is read back from the mailbox, so the clamp compares against the
                    // value actually stored.
                    this.mbxSize = this.mbx.getMailboxSize();
                    if (this.mbxSize < this.mbx.getMaxMessageSize()) {
                        this.mbx.setMaxMessageSize(this.mbxSize);
                    }
                }

                // The mailbox id is handed back to the caller through the exception
                throw new xactSysdbException(this.mailboxid, -1000);
            } catch (VMException vme) {
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.MBX_CREATE_ERROR] + vme.getMessage(), VMSysdbError.MBX_CREATE_ERROR);
            } finally {
                // Runs on every outcome and frees the node for the next ownerdn check. diff is not
                // cleared here because that check computes it again.
                this.ownerdn = null;
                this.mailboxid = null;
                this.mbx = null;
                this.mbxType = 0;
                this.mbxSize = 0;
                this.mailboxFlag = 0;
            }
        }

    } // public void commit(sysdbProducer producer, sysdbAttr attr, attrValue val)

} // public class VMSysdbMailboxCreate implements sysdbProvider
