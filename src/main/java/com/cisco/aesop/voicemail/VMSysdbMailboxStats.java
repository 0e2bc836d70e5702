/*
 * Publishes voicemail-wide mailbox statistics as a sysdb node named "stats" under
 * /sw/apps/Voicemail. Reads are served from the Mailbox counters, and writes are accepted only for
 * the greeting count and the greeting time. The constructor loads the node layout from
 * MailboxStats.xml, attaches it and registers this object as the handler, after which sysdb calls
 * startup, get, check and commit. A class-wide attribute counting failed logins with a bad ID is
 * bound by the first instance built. incrInvalidIdCounter bumps that attribute, and drops the
 * increment while the attribute is unbound.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Hashtable;

public class VMSysdbMailboxStats implements sysdbProvider {
    private static Hashtable userlist = new Hashtable();

    // private key /sw/apps/Voicemail
    private sysdbProducer prod;
    private boolean handleRequests;
    private String userdn;
    private VMUser vmuser;
    
    /**
     * Shared by every instance and guarded by the class lock. It stays null until a constructor
     * binds it, and a constructor whose bind throws leaves it null so the next one retries.
     */
    private static sysdbAttr invalidIdCounter;
    
    /* Create the mailbox statistics node */
    protected VMSysdbMailboxStats() throws VMException {
	prod = null;
	handleRequests = false;
	userdn = null;
	vmuser = null;

	try {
	    String xml = Utils.readFile("com/cisco/aesop/voicemail/MailboxStats.xml");
	    
	    prod = new sysdbProducer("/sw/apps/Voicemail");
	    prod.node_attach(xml);
	    // Routes get, check and commit calls for the attributes of "stats" to this object, so it
	    // has to come after node_attach has created that node.
	    prod.node_handle("stats", this);
	    
	    synchronized(VMSysdbMailboxStats.class) {
    		if(invalidIdCounter == null) {
    		    try {
        		// Bound through the producer's directory, so it names an attribute of the "stats"
        		// node attached just above.
        		invalidIdCounter = new sysdbAttr(prod.dir(), "stats", "failedLoginsBadId");
    		    }
    		    catch(nativeSysdbException nse) {
    			// A bind failure is only logged and construction still succeeds. Until some later
    			// instance binds the attribute, incrInvalidIdCounter does nothing.
    			System.err.println("Failed getting sysdb attribute: " + nse);
    			nse.printStackTrace();
    		    }
    		}
    	    }
	} catch (Exception e) {
	    // Failures in reading the XML, attaching the node or registering the handler all surface
	    // as one VMException, which keeps the cause.
	    throw new VMException("Error creating sysdb mailbox subscriber node",e);
	}
    }
    
    /* Implementation of sysdb callback functions. */
    
    /* Implementation of sysdbProvider.startup() */
    public void startup(sysdbProducer p) {
	handleRequests = true;
    }
    
    /* Implementation of sysdbProvider.get() */
    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	 
	// Every branch follows the same rule: read the live count, return null when it equals the
	// value already held in val, and otherwise return a new attrValue. For example, numMsgs at 12
	// with val 12 yields null, while 13 yields attrValue(13).
	String name = attr.name();
	
	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_GET)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "StatsNode: "+name,VMSysdbAgent.M_GET);
	}
	
	try {
	    if (name.equalsIgnoreCase("messagesLeft")) {
		int messagesLeftCount = Mailbox.getMessagesLeftCount();
		if(messagesLeftCount == val.int32()) return null;
		return new attrValue(messagesLeftCount);
	    } else if (name.equalsIgnoreCase("messagesPlayed")) {
		int messagesPlayedCount = Mailbox.getMessagesPlayedCount();		
		if(messagesPlayedCount == val.int32()) return null;
		return new attrValue(messagesPlayedCount);				
	    } else if (name.equalsIgnoreCase("messagesDeleted")) {
		int messagesDeletedCount = Mailbox.getMessagesDeletedCount();		
		if(messagesDeletedCount == val.int32()) return null;
		return new attrValue(messagesDeletedCount);				
	    } else if (name.equalsIgnoreCase("personalMailbox")) {
		int personalMailboxCount = Mailbox.getPersonalMailboxCount();		
		if(personalMailboxCount == val.int32()) return null;
		return new attrValue(personalMailboxCount);				
	    } else if (name.equalsIgnoreCase("generalMailbox")) {
		int generalMailboxCount = Mailbox.getGeneralMailboxCount();		
		if(generalMailboxCount == val.int32()) return null;
		return new attrValue(generalMailboxCount);				
	    } else if (name.equalsIgnoreCase("mailboxTime")) {		
		int mailboxTimeCount = Mailbox.getTotalMailboxSize();
		if(mailboxTimeCount == val.int32()) return null;
		return new attrValue(mailboxTimeCount);				
	    } else if (name.equalsIgnoreCase("msgTime")) {
		// The stored total is divided by 1000 and rounded half up, so 2500 gives 2.5 and reports
		// 3, while 2499 reports 2.
		int msgTimeCount = Math.round(Mailbox.totalMessageTime / 1000.0f);
		if(msgTimeCount == val.int32()) return null;
		return new attrValue(msgTimeCount);
	    } else if (name.equalsIgnoreCase("numMsgs")) {
		int numMsgsCount = Mailbox.totalMessageCount;
		if(numMsgsCount == val.int32()) return null;
		return new attrValue(numMsgsCount);
	    } else if (name.equalsIgnoreCase("greetingTime")) {
		int grTimeCount = Math.round(Mailbox.totalGreetingTime / 1000.0f);
		if(grTimeCount == val.int32()) return null;
		return new attrValue(grTimeCount);
	    } else if (name.equalsIgnoreCase("numGreetings")) {
		int numGrCount = Mailbox.totalGreetingCount;
		if(numGrCount == val.int32()) return null;
		return new attrValue(numGrCount);
	    } else if (name.equalsIgnoreCase("orphanedMailbox")) {
		int orphanedMailboxCount = Mailbox.getOrphanedMailboxCount();		
		if(orphanedMailboxCount == val.int32()) return null;
		return new attrValue(orphanedMailboxCount);
	    } else if (name.equalsIgnoreCase("excessMailbox")) {
		int excessMailboxCount = Mailbox.getExcessMailboxCount();		
		if(excessMailboxCount == val.int32()) return null;
		return new attrValue(excessMailboxCount);
	    } else if (name.equalsIgnoreCase("numBcstMsgs")) {
		int numBcstMsgsCount = Mailbox.getBroadcastCount();
		if(numBcstMsgsCount == val.int32()) return null;
		return new attrValue(numBcstMsgsCount);
	    } else if (name.equalsIgnoreCase("numFutureMsgs")) {
		int numFutureMsgsCount = Mailbox.getTotalFutureMsgCount();		
		if(numFutureMsgsCount == val.int32()) return null;
		return new attrValue(numFutureMsgsCount);
	    } else if (name.equalsIgnoreCase("numNetworkMsgs")) {
		int numNetworkMsgsCount = Mailbox.getNetworkCount();		
		if(numNetworkMsgsCount == val.int32()) return null;
		return new attrValue(numNetworkMsgsCount);
	    } else {
		// This is thrown inside the try, and the catch below passes it on to the caller as
		// error 5.
		throw new xactSysdbException(VMSysdbError.Text[5] + name, 5);
	    }
	    
	} catch(xactSysdbException xe){
	    // Rethrown unchanged so that the unknown-name error keeps code 5 instead of being
	    // rewritten as code 1 below.
	    throw xe;
	} catch(Exception e){
	    // Any other failure, such as one thrown by a Mailbox getter, is reported as error 1
	    // without the attribute name.
	    throw new xactSysdbException(VMSysdbError.Text[1], 1);
	}
    }
    	    
    /* Implementation of sysdbProvider.check(). */
    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	return check(attr.name(), val);
    }
    
    /**
     * Any value for numGreetings or greetingTime is accepted. Every other attribute returns false,
     * so only these two can be written.
     */
    protected synchronized boolean check(String attrName, attrValue val)
	throws xactSysdbException, nativeSysdbException {

	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_GET)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "StatsNode: "+attrName,VMSysdbAgent.M_GET);
	}
	
	boolean valid = false;
		
	if (attrName.equalsIgnoreCase("numGreetings")) {
	    valid = true;
	    return valid;
	} else if (attrName.equalsIgnoreCase("greetingTime")) {
	    valid = true;
	    return valid;
	} else {
	    return false;
	}
    }
    
    /* Implementation of sysdbProvider.commit(). */
    public synchronized void commit(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {            
                
	// The 32-bit value goes straight to the matching Mailbox update method. The error-5 throw for
	// other names sits inside the try, so the catch-all turns it into error 1 as well.
	String attrName = attr.name();
	
	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_GET)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "StatsNode: "+attrName,VMSysdbAgent.M_GET);
	}		
	
	try {
	    if (attrName.equalsIgnoreCase("numGreetings")) {
		Mailbox.updateTotalGreetingCount(val.int32());
	    } else if (attrName.equalsIgnoreCase("greetingTime")) {
		Mailbox.updateTotalGreetingTime(val.int32());
	    } else {
		throw new xactSysdbException(VMSysdbError.Text[5] + attrName, 5);
	    }
	    
	} catch(Exception e) {
	    throw new xactSysdbException(VMSysdbError.Text[1], 1);
	}	
    }
    
    /**
     * Static, so login code can call it without an instance. It takes the same class lock as the
     * constructor, so it never races with the binding, and a sysdb failure is logged rather than
     * passed to the caller.
     */
    public static void incrInvalidIdCounter() {
	try {
	    synchronized(VMSysdbMailboxStats.class) {
    		if(invalidIdCounter != null)
    		    invalidIdCounter.increment();
    	    }
    	} catch(nativeSysdbException nse) {
    	    System.err.println("Failed incrementing attribute: " + nse);
    	    nse.printStackTrace();
    	}
    }

}
