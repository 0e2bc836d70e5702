/*
 * Exposes a sysdb node named "unlockMbx" under /sw/apps/Voicemail, where writing an attribute
 * unlocks a user's mailbox or ends a session. Each write is a check followed by a commit. check
 * resolves the user from an ownerdn or phoneno value and stores it in the vmuser field, and commit
 * then unlocks that user's personal mailbox. A sessionid write skips the lookup and logs out the
 * given session. get returns null for every attribute.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class VMSysdbMailboxUnlock implements sysdbProvider {
    
    // private key /sw/apps/Voicemail/unlockMbx
    private sysdbProducer prod;
    private boolean handleRequests;
    private VMUser vmuser;
    
    /* Create a new mailbox unlock node */
    protected VMSysdbMailboxUnlock() throws VMException {
	prod = null;
	handleRequests = false;
	vmuser = null;
	
	try {
	    String xml = Utils.readFile("com/cisco/aesop/voicemail/MailboxUnlock.xml");
	    prod = new sysdbProducer("/sw/apps/Voicemail");	    
	    prod.node_attach(xml);
	    prod.node_handle("unlockMbx", this);
	    
	} catch (Exception e) {
	    throw new VMException("Error creating sysdb mailbox unlock node",e);
	}
    }
    
    /* Implementation of sysdb callback functions. */
    
    /* Implementation of sysdbProvider.startup() */
    public void startup(sysdbProducer p) {
	handleRequests = true;
    }
    
    /* Implementation of sysdbProvider.get() */
    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	return null;
    }	
    
    /* Implementation of sysdbProvider.check(). */
    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	return check(attr.name(), val);
    }
    
    /**
     * The vmuser field persists between calls on this instance. A check for any attribute other
     * than ownerdn, phoneno or sessionid therefore validates whichever user an earlier check
     * stored. With no user, or a user without a personal mailbox, the write is rejected with error
     * 19.
     */
    protected synchronized boolean check(String attrName, attrValue val)
    throws xactSysdbException, nativeSysdbException {
	
	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_SET)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "MailboxUnlock: "+attrName,VMSysdbAgent.M_SET);
	}	
	
	if (attrName.equalsIgnoreCase("ownerdn")) { // check by userDN
	    vmuser = VMUser.getUserByDN(val.str());
	} else if (attrName.equalsIgnoreCase("phoneno")) { // check by phone number (mailbox)
	    vmuser = VMUser.getUserByPhoneNo(val.str());
	}
	// A sessionid write needs no user, because commit only uses the session number.
	if(!attrName.equalsIgnoreCase("sessionid")) {
	    if((vmuser == null) || (vmuser.getPersonalMailboxId() == null))
		throw new xactSysdbException(VMSysdbError.Text[19], 19);
	}
	return true;
    }
    
    /* Implementation of sysdbProvider.commit(). */
    public synchronized void commit(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	
	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "MailboxUnlock: "+attr.name(),VMSysdbAgent.M_COMMIT);
	}
	
	// Both Mailbox calls return null on success, and any non-null result becomes error 20.
	Object failureStr = null;	
	if(attr.name().equalsIgnoreCase("sessionid")) { // unlock by sessionid
	    failureStr = Mailbox.logout(val.int64());
	} else {
	    // Uses the user that the preceding check stored. The personal mailbox ID is known to be
	    // non-null because that check would otherwise have thrown.
	    failureStr = Mailbox.unlock(vmuser.getPersonalMailboxId());
	}
	
	if (failureStr != null)
	    throw new xactSysdbException(VMSysdbError.Text[20], 20);
    }    
}
