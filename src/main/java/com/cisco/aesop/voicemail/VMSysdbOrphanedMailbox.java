/*
 * Keeps voicemail mailboxes in step with users and groups under /sw/local, marking a mailbox
 * orphaned when its owner is deleted and un-orphaned when a matching owner is added again. The
 * constructor registers this one object as provider for four producers: AddUser, DeleteUser,
 * AddGroup and DeleteGroup. Both check and commit read the producer's node id to tell these cases
 * apart. The sysdb directory scan, the vm_mailbox update and the Mailbox node call run in that
 * order, so the database is committed before the orphaned node is created or reclaimed.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class VMSysdbOrphanedMailbox implements sysdbProvider
{
	private VMSysdbMailboxNode mbxNode = null;
	/**
	 * Each block in the constructor reassigns this field, so it ends up holding the DeleteGroup
	 * producer.
	 */
	private sysdbProducer prod = null;
	private boolean handleRequests = false;

	protected VMSysdbOrphanedMailbox()
		throws VMException
	{
		mbxNode = mbxNode;
		try {
			// The id passed here comes back through getNodeId in check and commit, where it
			// selects the add or delete branch.
			prod = new VMSysdbProducer("/sw/local/users", "AddUser");
			String xml = Utils.readFile("com/cisco/aesop/voicemail/OrphanedMailboxAddUser.xml");
			prod.node_attach(xml);
			// Registration binds this object as handler for the node the XML just attached; each
			// of the four blocks repeats the same resource, attach and handle steps.
			prod.node_handle("AddUser", this, "VMAIL");

			prod = new VMSysdbProducer("/sw/local/users", "DeleteUser");
			xml = Utils.readFile("com/cisco/aesop/voicemail/OrphanedMailboxDeleteUser.xml");
			prod.node_attach(xml);
			prod.node_handle("DeleteUser", this, "VMAIL");

			prod = new VMSysdbProducer("/sw/local/groups", "AddGroup");
			xml = Utils.readFile("com/cisco/aesop/voicemail/OrphanedMailboxAddGroup.xml");
			prod.node_attach(xml);
			prod.node_handle("AddGroup", this, "VMAIL");

			prod = new VMSysdbProducer("/sw/local/groups", "DeleteGroup");
			xml = Utils.readFile("com/cisco/aesop/voicemail/OrphanedMailboxDeleteGroup.xml");
			prod.node_attach(xml);
			prod.node_handle("DeleteGroup", this, "VMAIL");
		} catch (Exception e) {
			e.printStackTrace();
			// Any read, attach or registration failure aborts construction, wrapped with the
			// original exception as cause.
			throw new VMException("Error creating sysdb orphaned mailbox node", e);
		}
	}

	/**
	 * Doubles single quotes so a mailbox id can sit inside a SQL string literal, e.g. ab'c becomes
	 * ab''c.
	 */
	private static String quoteLiteral(String value)
	{
		return value.replace("'", "''");
	}

	@Override
	public void startup(sysdbProducer handler)
	{
		handleRequests = true;
	}

	@Override
	public attrValue get(sysdbProducer handler, sysdbAttr attr, attrValue target) throws nativeSysdbException
	{
		return null;
	}
	/**
	 * Only the uid attribute of the two delete producers is vetoed. The owner DN is built as
	 * /sw/local/<dir>/<uid>, e.g. directory users and uid 42 give /sw/local/users/42. An unknown
	 * owner or one with no personal mailbox passes. A mailbox present in Mailbox.loggedInMbxs
	 * fails the transaction with error 29 before any commit runs.
	 */
	@Override
	public boolean check(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		// Catch the attempted deletion of a logged in mailbox
		if (!attr.name().equals("uid"))
			return true;

		String producer = ((VMSysdbProducer)handler).getNodeId();
		if (producer.equals("DeleteUser") || producer.equals("DeleteGroup")) {
			String basePath = "/sw/local/" + handler.dir().name();
			String uid = target.str();
			VMUser u = VMUser.getUserByDN(basePath + "/" + uid);
			if (u==null)
				return true;

			String mbxId = u.getPersonalMailboxId();
			if (mbxId==null)
				return true;

			if (Mailbox.loggedInMbxs.get(mbxId)!=null)
				throw new xactSysdbException(VMSysdbError.Text[29], 29);
		}

		return true;
	}

	/**
	 * Runs one commit at a time per object. Every exception is reported rather than thrown, so a
	 * failure here no longer rejects the sysdb change.
	 */
	@Override
	public synchronized void commit(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		// Handles are declared outside the try so the finally block can release whatever is still
		// held if a read fails partway through a scan.
		sysdbDir d = null;
		sysdbNode n = null;
		sysdbAttr attrX = null;
		sysdbAttr attrY = null;
		try {
			// The target value holds the uid of the added or deleted user/group.
			if (attr.name().equals("uid")) {
				String producer = ((VMSysdbProducer)handler).getNodeId();
				String username = target.str();
				String mailboxId = null;
				String sysdbEntityName = null;

				String basePath = "/sw/local/" + handler.dir().name();

				if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT))
					atraceLog.log_str(VMSysdbAgent.tRef, "OrphanedMailbox: " + producer + "?" + username, VMSysdbAgent.M_COMMIT);
				Debug.log(this, 3, "Got commit for: " + producer + "/" + username);

				// Go through the mailboxes list looking for a match
				// (depending on the producer, the match is handled differently)
				if (producer.equals("AddUser")  || producer.equals("AddGroup")) {
					// For additions the scan runs over orphaned mailbox nodes, comparing each
					// stored ownerDn with the owner DN built from this request.
					d = new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");
					Iterator i = d.node_iterator();
					while (i.hasNext()) {
						n = (sysdbNode)i.next();
						mailboxId = n.name();
						attrX = new sysdbAttr(d, n.name(), "ownerDn");
						sysdbEntityName = attrX.get(attrType.STR).str();
						// Each handle is released and nulled right after use so the finally block
						// never releases it a second time.
						attrX.relse(); attrX = null;
						n.relse(); n = null;

						// A match leaves mailboxId set. Otherwise both values are reset, so
						// mailboxId is null after the loop exactly when no node matched.
						if (sysdbEntityName.equals(basePath + "/" + username))
							break;
	
						mailboxId = null;
						sysdbEntityName = null;
					}
					if (mailboxId != null) {
						VMDatabase vsc = null;
						try {
							vsc = VMDatabase.getObject();
							// Setting orphanedtime to 0 marks the mailbox as owned again.
							vsc.execute("update vm_mailbox set orphanedtime=0 where mailboxid='" + quoteLiteral(mailboxId) + "';");
							vsc.commit();
							// Wait until DB is committed, then reclaim node.
							Mailbox.reclaimOrphanedSysdbNode(mailboxId);
						} catch (VMException e) {
							Debug.log(this, 3, "Commit: go error: " + e.getMessage());
							try {
								if (vsc != null)
									vsc.rollback();
							} catch (Exception e1) { }
						} finally {
							if (vsc != null)
								VMDatabase.freeObject(vsc);
						}
					}
				} else if (producer.equals("DeleteUser") || producer.equals("DeleteGroup")) {
					d = new sysdbDir("/sw/apps/Voicemail/mailboxes");
					Iterator i = d.node_iterator();
					// Holds the mailboxType of the node read last, which is the matched mailbox's
					// type when the loop breaks.
					int entityType = 0;
					while (i.hasNext()) {
						n = (sysdbNode)i.next();
						mailboxId = n.name();
						attrX = new sysdbAttr(d, n.name(), "ownerDn");
						attrY = new sysdbAttr(d, n.name(), "mailboxType");
						sysdbEntityName = attrX.get(attrType.STR).str();
						entityType = attrY.get(attrType.INT32).int32();
						attrX.relse(); attrX = null;
						attrY.relse(); attrY = null;
						n.relse(); n = null;

						if (sysdbEntityName.equals(basePath + "/" + username))
							break;
	
						mailboxId = null;
						sysdbEntityName = null;
					}
					if (mailboxId != null) {
						Debug.log(this, 3, "Delete: " + sysdbEntityName + "," + entityType);
						VMDatabase vsc = null;
						// The same timestamp is stored in vm_mailbox and passed to
						// createOrphanedSysdbNode, so the database and sysdb record the same
						// orphaning time.
						long now = System.currentTimeMillis();
						try {
							vsc = VMDatabase.getObject();
							vsc.execute("update vm_mailbox set orphanedtime=" + now + " where mailboxid='" + quoteLiteral(mailboxId) + "';");
							vsc.commit();
							// Wait until DB is committed, then create node.
							Mailbox.createOrphanedSysdbNode(mailboxId, sysdbEntityName, entityType, now);
						} catch (VMException e) {
							Debug.log(this, 3, "Commit: go error: " + e.getMessage());
							try {
								if (vsc != null)
									vsc.rollback();
							} catch (Exception e1) { }
						} finally {
							if (vsc != null)
								VMDatabase.freeObject(vsc);
						}
					}
				}
			}
		} catch (Exception e) {
			Debug.reportErr("sysdb", "commit", 2,
							"VMSysdbOrphanedMailbox: Got exception: " + e.getMessage());
		} finally {
			// Releases run independently and swallow their own sysdbException, so one failed
			// release does not stop the others.
			try {
				if (d != null)
					d.relse();
			} catch (sysdbException e) { }
			try {
				if (n != null)
					n.relse();
			} catch (sysdbException e) { }
			try {
				if (attrX != null)
					attrX.relse();
			} catch (sysdbException e) { }
			try {
				if (attrY != null)
					attrY.relse();
			} catch (sysdbException e) { }
		}
	}
}
