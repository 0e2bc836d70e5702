package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * One provider per user node under /sw/apps/Voicemail/mbxSubs. userlist maps the DN given to
 * createNode to that node's provider.
 */
public class VMSysdbMailboxSubs implements sysdbProvider {
    private static Hashtable userlist = new Hashtable(); /* mapping userDN to mailboxSubscriber */
    
    // private key /sw/apps/Voicemail/mbxSubs
    private sysdbProducer prod;
    private boolean handleRequests;
    private String userdn;
    private VMUser vmuser;
    private static String XML="";
    private volatile boolean createMode;
        
    protected static void createNode(String userDN, boolean enabled, String profile)
/* Name: createNode

   Description: If node for the user (specified by userDN) has not already been
                created then create it.

   Parameters:
                userDN - User Directory Name of user
                enabled - initial message notification setting
                profile - initial message notification profile
   Returns:  none

   Exception Cases :
                 Exceptions are handled internally, so that a failure for one
		 subscriber does not stop the creation of the others.

   Notes:	 Access controlled by userlist.
*/	      
    {
	// A second createNode for the same DN does nothing. The key is the DN exactly as passed,
	// before normalizeDN.
	if(userlist.get(userDN) != null)
	    return;
	
	try {	    	
	    // The constructor marks its own node as being created while it writes the default values.

	    VMSysdbMailboxSubs vmms = new VMSysdbMailboxSubs(userDN, enabled, profile);	

	    // The node is recorded only after construction succeeds. A failed user is not recorded and
	    // gets no creation notification, so a later createNode tries again.
	    userlist.put(userDN, vmms);
	    
	    /* send notification of user mailbox creation */
	    VMGatewayNotification.sendMbxCreationNotification(userDN);
	} catch(VMException vme) {
	    // node creation failed for this user; it is skipped
	}
    }
    
    protected static void deleteNode(String userDN)
    /* Name: deleteNode

       Description: If node for the user already exists, detach and release it,
                    then send the mailbox deletion notification.

       Parameters:
                    userDN - User Directory Name of user
       Returns:  none

       Exception Cases :
                Exceptions are handled internally.
    */
    {
	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "MailboxSubs: "+userDN,VMSysdbAgent.M_COMMIT);
	}	
	Debug.log("com.cisco.aesop.voicemail.VMSysdbMailboxSubs", 3, 
		  "deleteNode: for user: " + userDN); 
	
	try {
	    // The entry is removed before the detach, so it is gone from userlist even if the detach
	    // throws.
	    VMSysdbMailboxSubs vmms = (VMSysdbMailboxSubs) userlist.remove(userDN);
	    if(vmms != null) {
		sysdbProducer p = vmms.getProducer();
		p.node_detach();
		p.relse();
	    }
	} catch(Exception e) {
	    Debug.reportErr("sysdb", "set", 2,
			    "VMSysdbMailboxSubs.deleteNode: Got exception: " + e.getMessage());	
	}
	
	// This is sent whether or not a node existed and whether the detach succeeded.
	VMGatewayNotification.sendMbxDeletionNotification(userDN);
    }

    protected static String getXML() throws IOException {
	synchronized(XML) {
	    // The file is read once and cached. If the read fails, the empty string is returned and
	    // the next call reads again.
	    if (XML.length() == 0) {
		try {
		    XML = Utils.readFile("com/cisco/aesop/voicemail/MailboxSubs.xml");
		} catch(IOException ioe) {
		    Debug.reportErr("sysdb", "startup", 2,
				    "VMSysdbMailboxSubs.getXML: Got Exception: " + ioe.getMessage());
		}
	    }
	    return XML;
	}
    }
    
    /* Create a new message subscriber node */
    protected VMSysdbMailboxSubs(String dn, boolean enabled, String profile) throws VMException {
	prod = null;
	handleRequests = false;
	userdn = null;
	vmuser = null;
	
	// nodeId is the text after the last '/': "ou/x/u1" gives "u1".
	userdn = LdapAgent.normalizeDN(dn);
	int ii = userdn.lastIndexOf("/");
	String nodeId = userdn.substring(ii+1);

	try {
	    // This flag makes check return true and commit skip the database for this node while the
	    // constructor writes the default values. It is cleared in finally, even when construction
	    // fails.
	    createMode = true;
	    prod = new VMSysdbProducer("/sw/apps/Voicemail/mbxSubs",nodeId);
	    HashMap replacements = new HashMap();
	    // Every ?NODE? placeholder in the XML becomes this user's node id.
	    replacements.put("?NODE?",nodeId);	    
	    prod.node_attach(getXML(), replacements);
	    prod.node_handle(nodeId, this);	    	    
	    
	    /* set the default values */
	    sysdbAccess sysdb = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");	    
	    // These sets run while createMode is true, so the profile is accepted here even though
	    // check otherwise refuses it.
	    int on = enabled ? 1 : 0;
	    try {
		sysdb.set(nodeId,"msgNotifEnabled",new attrValue(on));
		sysdb.set(nodeId,"msgNotifProfile",new attrValue(profile));
	    } finally {
		sysdb.relse();
	    }
	    
	} catch (Exception e) {
	    if (prod != null) {
		try {
		    prod.node_detach();
		} catch (Exception de) {
		    // the producer may not be attached
		}
		try {
		    prod.relse();
		} catch (Exception re) {
		    // nothing more can be done for this producer
		}
		prod = null;
	    }
	    throw new VMException("Error creating sysdb mailbox subscriber node",e);
	} finally {
	    createMode = false;
	}
    }
    
    /* Implementation of sysdb callback functions. */
    
    /* Implementation of sysdbProvider.startup() */
    public void startup(sysdbProducer p) {
	handleRequests = true;
    }
    
    /* Implementation of sysdbProvider.get() */
    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {

	// userdn is replaced on every get by the producer's node id. commit later derives the user id
	// from this field.
	userdn = ((VMSysdbProducer)p).getNodeId();
	
	String attrName = attr.name();
	
	if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_SET)) {
	    atraceLog.log_str(VMSysdbAgent.tRef, "MailboxSubs: "+userdn+","+attr.name(),VMSysdbAgent.M_SET);
	}

	Debug.log(this, 3, "get: userdn: " + userdn + " attrName: " + attrName);
			
	try {	    	    
	    if (attrName.equalsIgnoreCase("msgNotifProfile")) {		
		Debug.log(this, 3, "get: msgNotifProfile: " + val.str());
		return val;		
	    } else if(attrName.equalsIgnoreCase("msgNotifEnabled")) {
		Debug.log(this, 3, "get: msgNotifEnabled: " + val.int32());
		return val;
	    } else if(attrName.equalsIgnoreCase("namespace")) {		
		// A non-empty value already held is returned unchanged. Only an empty value triggers the
		// user lookup.
		if(!(val.str().equals(""))) return val;
		vmuser = VMUser.getUserByDN(userdn);
		Debug.log(this, 3, "get: uid: " + vmuser.getUserDN());
		String pDN = vmuser.getUserDN();
		int ii = pDN.lastIndexOf("/");
		String namespace = "";
		// namespace is the text before the last '/'. It stays empty when there is no '/' or the
		// '/' is the first character.
		if(ii > 0) 
		    namespace = pDN.substring(0, ii);
		Debug.log(this, 3, "get: namespace: " + namespace);
		if(namespace.equals(val.str()))
		    return null;
		return new attrValue(namespace); 				
	    } else if(attrName.equalsIgnoreCase("personalMbx")) {
		if(!(val.str().equals(""))) return val;
		vmuser = VMUser.getUserByDN(userdn);
		Debug.log(this, 3, "get: uid: " + vmuser.getUserDN());
		String personalMailboxID = vmuser.getPersonalMailboxId();
		Debug.log(this, 3, "get: personalMbx: " + personalMailboxID);
		if(val.str().equals(personalMailboxID))
		    return null;
		// A user without a personal mailbox is reported as the empty string.
		return new attrValue(personalMailboxID == null ? "" : personalMailboxID);
	    } else {
		throw new xactSysdbException(VMSysdbError.Text[5] + attrName, 5);
	    }
	    
	}
	catch(Exception e){	    
	    Debug.reportErr("sysdb", "get", 2,
			    "VMSysdbMailboxSubs.get: Got Exception: " + e.getMessage());
	    throw new xactSysdbException(VMSysdbError.Text[1]+userdn, 1);
	}
    }
    
    /* Implementation of sysdbProvider.check(). */
    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	return check(attr.name(), val);
    }
    
    protected synchronized boolean check(String attrName, attrValue val)
	throws xactSysdbException, nativeSysdbException {	
	
	if(createMode) // if we are creating the node, we assume everything is kosher, we don't check for sysdbs sake
	    return true;
	
	// After creation the profile can never be changed; it is always refused with error 10.
	if (attrName.equalsIgnoreCase("msgNotifProfile")) {
	    throw new xactSysdbException("Cannot change default profile name", 10);
	}
	
	boolean valid = false;		    

	if (attrName.equalsIgnoreCase("msgNotifEnabled")) {
	    // The system-wide setting is checked first, so even a set to 0 fails while notification is
	    // disabled system-wide.
	    if(!systemMsgNotifEnabled()) {
		throw new xactSysdbException("Notification disabled system-wide, cannot enable notification for owner", 10);
	    }
	    int newValue = val.int32();
	    // Only 0 and 1 are valid. Attributes other than the two named here fall through and return
	    // false.
	    if ((newValue < 0) || (newValue > 1)) {
		valid = false;
	    } else {
		valid = true;
	    }		    
	}
	
	return valid;
    }
    
    /* Implementation of sysdbProvider.commit(). */
    public synchronized void commit(sysdbProducer p, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
	
	if(createMode) // if we are creating the node, don't commit the change
	    return;
	
	// convert userDN to userID
	String userID = userdn;
	// The user id is the text after the last '/': "a/b/u1" gives "u1". Without such a '/', the
	// whole userdn is used.
	int ii = userdn.lastIndexOf("/");
	if(ii > 0)
	    userID = userdn.substring(ii+1, userdn.length());
	
	if(attr.name().equalsIgnoreCase("msgNotifEnabled")) {
	    VMDatabase dbh = null;
	    try {	    
		
		dbh = VMDatabase.getObject(0L);
		// Rows are matched on the fifth '/'-separated field of the stored userdn, with single
		// quotes doubled. A value of 1 stores true, and anything else stores false.
		String sql = "UPDATE vm_mbxusers SET msgnotif_enabled = " + 
		    (val.int32() == 1 ? true : false) + " " +
		    "WHERE split_part(userdn, '/', 5) = '" + userID.replace("'", "''") + "';";
		
		int nrows = dbh.execute(sql);
		dbh.commit();
		
		// The update has already been committed at this point. The catch below rolls back and
		// rethrows this message as error 10, not error 19.
		if(nrows < 1) {
		    // user does not have a mailbox
		    throw new xactSysdbException("No mailbox found for " + userdn, 19);
		}
		
	    } catch(Exception e) {
		if (dbh != null)
		    dbh.rollback();
		Debug.reportErr("sysdb", "commit", 2,
				"VMSysdbMailboxSubs.commit:Got exception: " + e.getMessage());
		throw new xactSysdbException(e.getMessage(), 10);
	    } finally {
		VMDatabase.freeObject(dbh);
	    } 
	} else if(attr.name().equalsIgnoreCase("msgNotifProfile")) {
	    // nothing is stored for the profile
	}	 
    }
    
    protected sysdbProducer getProducer() {
	return prod;
    }
    
    private boolean systemMsgNotifEnabled() throws xactSysdbException
    /* Name: systemMsgNotifEnabled

       Description: Returns the value of the default system setting for
                    message notifications.

       Parameters:  none
       Returns:     true - If system-wide notification is enabled
		    false - If system-wide notification is disabled

       Exception Cases : sysdb errors
    */
    {	
	sysdbAccess sysdb = null;
	int val = 0;
	try {	    
	    sysdb = new sysdbAccess("/sw/apps/Voicemail/");
	    // Any non-zero default counts as enabled.
	    val = sysdb.get("defaults", "msgNotifEnabled", attrType.INT32).int32();
	    sysdb.relse();
	    return val == 0 ? false : true;
	} catch(sysdbException se) {
	    if (sysdb != null) {
		try {
		    sysdb.relse();
		} catch (Exception re) {
		    // the original error is reported below
		}
	    }
	    throw new xactSysdbException(se.getMessage());
	}
    }
}
