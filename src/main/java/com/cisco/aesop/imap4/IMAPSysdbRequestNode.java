/*
 * Hands out and tears down per-client IMAP session nodes in sysdb. The constructor registers this
 * object as the provider for the Request node under the sessions directory. A read of getSession
 * creates an IMAPSysdbSessionNode at a fresh numbered path, keeps it in sessionProviders and
 * returns the path. A committed releaseSession write carrying that path removes the entry and
 * deletes the node. The counter and the table are the state shared between these calls.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * IMAPSysdbRequestNode
 * Runtime sysdb IMAP request node
 */
public class IMAPSysdbRequestNode implements sysdbProvider {

	private static Logger aLogger = Logger.getLogger(IMAPSysdbRequestNode.class
			.getName());

	private sysdbProducer prod = null;
	private boolean handleRequests = false;
	private final static int MAX_OBJECT_SIZE = 1024;
	private String sessionsDir = "/sw/apps/imap/sessions/";
	private int sessionNum = 0;
	/**
	 * Maps each session path returned by getSession to its IMAPSysdbSessionNode; an entry stays
	 * until a releaseSession commit removes it.
	 */
	private Hashtable sessionProviders = new Hashtable();

	/**
	 * Constructor
	 * 
	 * @exception IMAPException
	 *                create config error
	 */
	protected IMAPSysdbRequestNode() throws IMAPException {
		try {
			prod = new sysdbProducer(sessionsDir);
			String schemaStr = Utils.readFile("com/cisco/aesop/imap4/RequestNode.xml");
			prod.node_attach(schemaStr);
			// Registers this object as the provider called for operations on the Request node.
			prod.node_handle("Request", this, "IMAP");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IMAPException("Error creating sysdb Request imap node", e);
		}
	}

	/**
	 * @see com.cisco.aesop.sysdb.sysdbProvider#startup(com.cisco.aesop.sysdb.sysdbProducer)
	 */
	public void startup(sysdbProducer prod) {
		handleRequests = true;
	}

	/**
	 * @see com.cisco.aesop.sysdb.sysdbProvider#get(com.cisco.aesop.sysdb.sysdbProducer,
	 *      com.cisco.aesop.sysdb.sysdbAttr,
	 *      com.cisco.aesop.sysdb.attrValue)
	 */
	public attrValue get(sysdbProducer prod, sysdbAttr attr, attrValue val)
			throws nativeSysdbException {

		attrValue retVal = null;
		if (attr.name().equals("getSession")) {
			try {
				// The counter is incremented before use, so the first session path is sessionsDir
				// + "1", that is /sw/apps/imap/sessions/1; the increment is not undone when
				// creation fails, so that number is skipped.
				String sessionId = sessionsDir + ++sessionNum;
				aLogger.config("The imap sysdb session " + sessionId + " is created");

				IMAPSysdbSessionNode sessionProvider = new IMAPSysdbSessionNode(
						sessionId);
				// Storing the node here is what lets releaseSession find and delete it later.
				sessionProviders.put(sessionId, sessionProvider);
				retVal = new attrValue(sessionId);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure to build the session node gives the reader a null value instead of an
				// exception.
				retVal = null;
			}

		}
		// Attributes other than getSession also read as null.
		return retVal;
	}

	/**
	 * @see com.cisco.aesop.sysdb.sysdbProvider#check(com.cisco.aesop.sysdb.sysdbProducer,
	 *      com.cisco.aesop.sysdb.sysdbAttr,
	 *      com.cisco.aesop.sysdb.attrValue)
	 */
	public boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val)
			throws xactSysdbException, nativeSysdbException {
		boolean success = true;
		return (success);
	}

	/**
	 * @see com.cisco.aesop.sysdb.sysdbProvider#commit(com.cisco.aesop.sysdb.sysdbProducer,
	 *      com.cisco.aesop.sysdb.sysdbAttr,
	 *      com.cisco.aesop.sysdb.attrValue)
	 */
	public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val)
			throws xactSysdbException, nativeSysdbException {
		// The written value is the path string that getSession returned.
		if (attr.name().equals("releaseSession")) {
			String sessionId = val.str();
			aLogger.config("The imap sysdb session " + sessionId + " is released");
			IMAPSysdbSessionNode sessionNode = (IMAPSysdbSessionNode) sessionProviders
					.remove(sessionId);
			// An unknown or already released path finds nothing in the table and is ignored.
			if (sessionNode != null) {
				// delete detaches the session node, removes its directory and releases its
				// producer.
				sessionNode.delete();
			}
		}
	}
}
