/*
 * Exposes and applies the addService switch of the IMAP service in sysdb under /sw/apps/imap.
 * Reads report 1 or 0 from IMAPServer.isImapServiceAdded(), check allows only 0 or 1, and commit
 * passes the choice to IMAPServer.addImapService. Removing the service also writes the conf node
 * back to enable 0, the default session limit and an idle timeout of 30.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IMAPSysdbServiceNode Runtime sysdb IMAP service node
 */
public class IMAPSysdbServiceNode implements sysdbProvider {

	private static Logger aLogger = Logger.getLogger(IMAPSysdbServiceNode.class
			.getName());

	private static final String SERVICE_NODE_SCHEMA_FILE = "com/cisco/aesop/imap4/ServiceNode.xml";
	public static final String IMAP_SYSDB_DIR = "/sw/apps/imap";
	public static final String IMAP_SERVICE_NODE = "service";
	public static final String IMAP_SERVICE_NODE_ADD_SERVICE_ATTR = "addService";
	private sysdbProducer prod = null;
	private boolean handleRequests = false;

	/**
	 * Constructor
	 * 
	 * @exception IMAPException
	 *                create service error
	 */
	protected IMAPSysdbServiceNode() throws IMAPException {
		try {
			prod = new sysdbProducer(IMAP_SYSDB_DIR);
			String schemaStr = Utils.readFile(SERVICE_NODE_SCHEMA_FILE);
			prod.node_attach(schemaStr);
			// Registers this object as the provider for the service node, so get, check and commit
			// receive its attribute operations.
			prod.node_handle(IMAP_SERVICE_NODE, this, "IMAP");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IMAPException("Error creating sysdb service imap node", e);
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
		if (attr.name().equals(IMAP_SERVICE_NODE_ADD_SERVICE_ATTR)) {
			if (IMAPServer.isImapServiceAdded()) {
				// Maps the server's boolean state to the integer form the attribute uses: true
				// gives 1 and false gives 0; other attributes read as null.
				retVal = new attrValue(1);
			} else {
				retVal = new attrValue(0);
			}
		}
		return retVal;
	}

	/**
	 * @see com.cisco.aesop.sysdb.sysdbProvider#check(com.cisco.aesop.sysdb.sysdbProducer,
	 *      com.cisco.aesop.sysdb.sysdbAttr,
	 *      com.cisco.aesop.sysdb.attrValue)
	 */
	public boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val)
			throws xactSysdbException, nativeSysdbException {
		if (attr.name().equals(IMAP_SERVICE_NODE_ADD_SERVICE_ATTR)) {
			// Only 0 and 1 pass; a value such as 2 or -1 raises ATTRIBUTE_VALUE with the text
			// "Invalid value".
			if (val.int32() < 0 || val.int32() > 1) {
				throw new xactSysdbException(
						IMAPSysdbError.Text[IMAPSysdbError.ATTRIBUTE_VALUE],
						IMAPSysdbError.ATTRIBUTE_VALUE);
			}
		}
		return true;
	}

	/**
	 * @see com.cisco.aesop.sysdb.sysdbProvider#commit(com.cisco.aesop.sysdb.sysdbProducer,
	 *      com.cisco.aesop.sysdb.sysdbAttr,
	 *      com.cisco.aesop.sysdb.attrValue)
	 */
	public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val)
			throws xactSysdbException, nativeSysdbException {
		try {
			if (attr.name().equals(IMAP_SERVICE_NODE_ADD_SERVICE_ATTR)) {
				// Add or remove the IMAP service
				int serviceValue = val.int32();
				// Any value other than 1, including 0, passes false.
				boolean addService = (serviceValue == 1);
				IMAPServer.addImapService(addService);

				// The conf reset runs only for exactly 0, and only after addImapService has
				// already been called.
				if (serviceValue == 0) {
					// A separate sysdbAccess handle on /sw/apps/imap is opened for the three conf
					// writes and is released in the finally block even if one of them throws.
					sysdbAccess sysdbAccess = new sysdbAccess(
							IMAP_SYSDB_DIR);
					try {

					// enable set to 0
					sysdbAccess.set("conf",
							"enable",
							new attrValue(0));

					// set to default value
					sysdbAccess
							.set("conf",
									"maxSessions",
									new attrValue(IMAPServer.DEFAULT_MAX_SESSIONS));
					sysdbAccess
							.set("conf",
									"idleTimeout",
									new attrValue(30));

					} finally {
					sysdbAccess.relse();
					}
				}
			}
		} catch (Exception e) {
			// Every exception, including a failed conf write, is logged and swallowed here, so
			// commit returns normally and steps already taken, such as addImapService, are not
			// undone.
			aLogger.log(Level.SEVERE, "IMAPSysdbServiceNode: Got exception", e);
		}
	}
}
