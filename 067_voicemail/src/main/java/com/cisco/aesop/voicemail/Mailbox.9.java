package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class Mailbox implements Serializable {
	protected static Hashtable loggedInMbxs = new Hashtable();

	// Mailbox Identifier
	private String mailboxId = null;

	// Reference to User, mailbox is owned by
	private VMUser user = null;

	// Message counters of the mailbox
	private MessageCounts counts;

	// Owner DN of the Mailbox
	private String mailboxOwner = null;

	// the time this object was instantiated
	private long objectTime = System.currentTimeMillis();

	private long sessionId = 0L;

	// Keep track of task ID
	private long taskId=0L;

	private Object httpSessionObj = null;

	// Mailbox whose notification object receives the change notifications
	private Mailbox cachedMbx = null;

	// List of all messages in Mailbox
	private LinkedList allMsgList = new LinkedList();

	// Keep track of how we logged in
	private int loginType = 0;

	// Request the MailboxThread do a garbage collect
	private static boolean forceGC = false;

	// Message List
	private LinkedList msgList = null;

	protected static MailboxThread mt = null;

	// ATrace  
	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
	private static int T_SAVE=0x0010;
	private static int T_ORPHAN=0x0080;
	private static int T_NOTIFICATION=0x0400;
	private static int M_ORPHAN=0x0003;
	private static int M_RECLAIM=0x0004;
	private static int M_SAVE   =0x000A;
	private static int M_DORPHAN=0x000E; 
    private static int M_NOTIFICATION=0x0011; 
	protected void release() {
		if( user != null ) {
			// Only login types 1 and 2 hold an entry in loggedInMbxs
			if( ( loginType == 1 ) || ( loginType == 2 ) ){
				if(	loggedInMbxs.remove(mailboxId) == null ){
				Debug.log(this, 4, "Release() mailbox " + mailboxId + 
							  " was not locked for session " + sessionId);
				}
				else{
				Debug.log(this, 4, 
					  "Release() mailbox " + mailboxId + " unlocked for session " + sessionId);
				}
			} else {
				Debug.log(this, 4, 
					  "release() skipping login check for login type " + loginType + 
					  " for session " + sessionId);
			}
			user.clearCurrentMailbox();
		} else {
			Debug.log(this, 4, 
				  "release() skipping login check (no user set) for session " + sessionId);
		}

		mailboxId = null;
		mailboxOwner = null;
		loginType = 0;
		if (allMsgList != null) {
			allMsgList.clear();
			allMsgList = null;
		}
		if (msgList != null) {
			msgList.clear();
			msgList = null;
		}
		user = null;
		httpSessionObj = null;
	}

	protected long getCreateTime() {
		return objectTime;
	}

	// Cache for Orphaned Mailbox node Xml
	private static String XML = "";
	protected static String getOrphanedXML() throws IOException {
		synchronized (XML) {
			if (XML.length()==0) {
				XML = com.cisco.aesop.voicemail.Utils.readFile("com/cisco/aesop/voicemail/OrphanedMailboxNode.xml");
			}
		}
		return XML;
	}

	// (re)create orphaned sysdb node using sysdbProducer
	protected static void createOrphanedSysdbNode( 	String nodeId, 
													String ownerDN,
													int mbxType,
													long orphanTime )
	{
		if( atraceLog.if_trace(tRef,T_ORPHAN))
			atraceLog.log_str(tRef,nodeId,M_ORPHAN);
		Debug.log("com.cisco.aesop.voicemail.Mailbox",3,"createOrphanedSysdbNode: "+nodeId);    

		// Format the given orphan time
		Calendar cal = VMSysdbTimeZone.getCalendarInstance();
		cal.setTime(new Date(orphanTime));
		Date date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy HH:mm:ss zzz");
		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity(20);
		FieldPosition fp = new FieldPosition(0);
		sb = format.format(date, sb, fp);	
       
		sysdbDir aDir = null;
		sysdbAttr aAttr = null;

		try {
			sysdbProducer prod = new sysdbProducer("/sw/apps/Voicemail/orphanedMailboxes");    
			HashMap nval = new HashMap();
			nval.put("?NODE?",nodeId);       
			prod.node_attach(getOrphanedXML(),nval);

			aDir = new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");
			aAttr = new sysdbAttr(aDir,nodeId,"ownerDn");
			aAttr.set(new attrValue(ownerDN));
			aAttr.relse();
			aAttr = null;
			aAttr = new sysdbAttr(aDir,nodeId,"mailboxType");
			aAttr.set(new attrValue(mbxType));
			aAttr.relse();
			aAttr = null;
			aAttr = new sysdbAttr(aDir,nodeId,"orphanedTime");  
			aAttr.set(new attrValue(sb.toString().trim()));

			// Detach the regular mailbox node, if there is one
			sysdbProducer tempProd = (sysdbProducer)VMSysdbAgent.mailboxNodes.get(nodeId);
		    if (tempProd != null) {
			    tempProd.node_detach();
			    tempProd.relse();
			    
			    //remove from cache
			    VMSysdbAgent.mailboxNodes.remove(nodeId);
			    
			    //remove mailbox from subscriber lists
			    VMSysdbMailboxSubs.deleteNode(ownerDN);	    
		    }
		} catch(Exception e) {
			Debug.reportErr("mailbox", "orphanedMailbox", 2,
				"createOrphanedSysdbNode: Got exception: "+e.getMessage());
		} finally {
			try { if( aAttr != null ) aAttr.relse(); } catch( sysdbException e ) { }
			try { if( aDir != null ) aDir.relse(); } catch( sysdbException e ) { }
		}
	}

	// delete orphaned sysdb node using sysdbProducer
    protected static void deleteOrphanedSysdbNode( String nodeId ) {
		if (atraceLog.if_trace(tRef, T_ORPHAN))
			atraceLog.log_str(tRef,nodeId,M_DORPHAN);
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
				"deleteOrphanedSysdbNode: " + nodeId);
		sysdbAttr aAttr = null;
		sysdbDir aDir = null;
		try {
			// check for presence of Orphaned sysdb node
			try {
				aDir = new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");
				aAttr = new sysdbAttr(aDir, nodeId, "ownerDn" );
			} catch( Exception getordphan ) {
			Debug.log("com.cisco.aesop.voicemail.Mailbox", 
					  3,"deleteOrphanedSysdbNode: " + getordphan.getMessage());
				if( getordphan.getMessage().indexOf("no such") != -1 ) {
					// Node to be deleted does not exist. Just return.
					return;
				}
			} finally {
				try { if( aAttr != null ) aAttr.relse(); } 
				catch( sysdbException e ) { } 
				try { if( aDir != null ) aDir.relse(); } 
				catch( sysdbException e ) { }
			}
			// now do sysdb delete of orphaned Node
			sysdbProducer prod = new sysdbProducer("/sw/apps/Voicemail/orphanedMailboxes");
			HashMap nval = new HashMap();
			nval.put("?NODE?", nodeId);
			prod.node_attach(getOrphanedXML(), nval);
			prod.node_detach();
			prod.relse();
		} catch (Exception e) {
			Debug.reportErr("mailbox", "orphanedMailbox", 2,
					"deleteOrphanedSysdbNode: Got exception: "
							+ e.getMessage());
		}
	}
	
	// Reclaim an orphaned mailbox node as a regular mailbox node.
	protected static void reclaimOrphanedSysdbNode(String nodeId)
	{
		if (atraceLog.if_trace(tRef, T_ORPHAN))
			atraceLog.log_str(tRef,nodeId,M_RECLAIM);
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 
				  3,"reclaimOrphanedSysdbNode: "+nodeId);    

		try {
			deleteOrphanedSysdbNode(nodeId);
			VMSysdbMailboxNode.createNode(nodeId);

		} catch(Exception e) {
			Debug.reportErr("mailbox", "orphanedMailbox", 2,
				"reclaimOrphanedSysdbNode: Got exception: "+e.getMessage());
		}
	}

	protected static void doGarbageCollect() {
		forceGC = true;
		if (mt.isSleeping()) {
			mt.interrupt();
		}
	}

	/**
	 * Get information about all messages in the mailbox
	 *
	 * @return List of MsgInfo objects
	 */
	public LinkedList getAllMessageInfo() throws VMException {
		return getMessageInfo(0, "");
	}

	/**
	 * Get information about all the messages in the provided folder
	 * of the current mailbox.
	 *
	 * @param folder Id of folder from which to return message info
	 *
	 * @return List of MsgInfo objects
	 */
	public LinkedList getMessageInfo(int folder) throws VMException {
		return getMessageInfo(folder, "");
	}

	public LinkedList getMessageInfo(int folder,int[][] ranges) throws VMException {
		return getMessageInfo(folder, com.cisco.aesop.voicemail.Message.getRangeString(ranges));
	}

	public LinkedList getMessageInfo(int folderId, String filter) throws VMException {
		VMDatabase db = null;
		LinkedList retlist = new LinkedList();
		ResultSet rs = null;

		if (user == null)
			throw new VMException("Operation not valid from non-users mailbox");

		db = VMDatabase.getObject(taskId);
		try {
			String dirClause = " order by uid asc ";
			String msgTypeClause = "<100";
			String folderClause = "";
			if(folderId != 0) {
				folderClause = " and folder=" + folderId; }
			if (!filter.equals("")){
				filter = " and " + filter; }
			String query = "select  uid, recent, answered, flagged, state, urgent "+ // 6 items
				" from vm_usermsg, vm_message where vm_usermsg.messageid=vm_message.messageid"
							 + folderClause
							 + filter // does nothing if filter is empty
							 + " and state <>" + 4
							 + " and state <>" + 6
							 + " and state <>" + 7
							 + " and state <> " + 0
							 + "  and mailboxid='" + mailboxId + "'"
							 + " and messagetype" + msgTypeClause
							 + dirClause
							 + ";";
			rs = db.query(query);
			MsgInfo info = null;

			int urgent = 0;
			int recent = 0;
			int answered = 0;
			int flagged = 0;
			int status = 0;
			int uid = 0;

			try {
				// Create the List object to return.
				retlist = new LinkedList();
				while (rs.next()) {
					status = rs.getInt( "state" );
					recent = rs.getBoolean( "recent" )?1:0;
					answered = rs.getBoolean( "answered" )?1:0;
					flagged = rs.getBoolean( "flagged" )?1:0;
					urgent = rs.getBoolean( "urgent" )?1:0;
					uid = rs.getInt( "uid" );

					info = new MsgInfo(uid);

					info.setStatus(status);
					info.setRecent(recent == 1);
					info.setFlagged(flagged == 1);
					info.setAnswered(answered == 1);

					info.resetChangeFlags();
					retlist.add(info);
				}
			} catch (SQLException e) {
				VMDatabase.checkForBadResponse(e);
				throw new VMException(e);
			}
		} catch (VMException e) {
			throw new VMException("Error getting first message", e);
		} finally {
			if (db != null) {
				db.freeObject(db);
			}
		}
		return retlist;
	}

	/**
	 * Get message information from MsgInfo and populate
	 * a Message object.
	 */
	public com.cisco.aesop.voicemail.Message getMessage(MsgInfo minfo)
		throws com.cisco.aesop.voicemail.VMException {
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, " " + minfo.getUID());
		if (user == null) {
			throw new VMException("Operation not valid from non-users mailbox");
		}
		com.cisco.aesop.voicemail.Message msg = com.cisco.aesop.voicemail.Message.getMessage(
			minfo.getUID());
		populateUserAttributesForMessage(msg);
		return msg;
	}

	/**
	 * Get UID validity which indicates if UID's in the mailbox are valid
	 * @return an int which indicates if the current UIDs are valid
	 * @throws VMException when the UID validity cannot be read
	 */
	public int getUIDValidity() throws VMException {
		VMDatabase db = null;
		ResultSet rs = null;
		int uidValidity = 0;

		db = VMDatabase.getObject(taskId);

		try {
			String query = "select uidvalidity from vm_mailbox ;";
			rs = db.query(query);
			if (rs != null && rs.next()) {
			    uidValidity = rs.getInt(1);
			}
		} catch (Exception e) {
			throw new VMException("Error getting nextUID", e);
		} finally {
			if (db != null) {
				db.freeObject(db);
			}
		}
		return uidValidity;
	}

	/**
	 * Populate the transient attributes from the vm_usermsg table
	 * for the given message.
	 * The attributes are: Recent and State.
	 */
	protected void populateUserAttributesForMessage(
		com.cisco.aesop.voicemail.Message msg)
		throws com.cisco.aesop.voicemail.VMException {
		ResultSet rs = null;
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "populateUserAttributesForMessage: " + msg.getMsgId());
		VMDatabase db = VMDatabase.getObject(taskId);
		try {
			String q = "select state, recent from  vm_usermsg where " +
				" messageid='" + msg.getMsgId() + "' and mailboxid='" + 
				mailboxId + "' ;";
			rs = db.query(q);
			if (rs.next()) {
				msg.setStatus(rs.getInt("state"));
				msg.setRecent(rs.getBoolean("recent"));
			}
		} catch (SQLException e) {
			Debug.reportErr("message", "populateUserAttributesForMessage", 
				2, 
				"populateUserAttributesForMessage: Got Exception: " + e);
			throw new VMException("populateUserAttributesForMessage");
		} catch (VMException e) {
			Debug.reportErr("message", "populateUserAttributesForMessage", 
				2, 
				"populateUserAttributesForMessage: Got Exception: " + e);
			throw e;
		}finally {
			if (db != null) {
				db.freeObject(db);
			}
		}
	}

	/**
	 * Save the state and the RECENT, FLAGGED and ANSWERED flags of a message
	 * if they changed.
	 */
	public void saveMessage(MsgInfo msg) throws VMException {
		String query = "";
		com.cisco.aesop.voicemail.Message message = null;
		boolean needupdate = false;
		String setClause = "";
		if (atraceLog.if_trace(tRef,T_SAVE))
          atraceLog.log_str(tRef,"saveMessage(MsgInfo) ",M_SAVE);
		if (msg.isStateChanged()) {
			message = getMessage(msg);
			int stnew = msg.getStatus();
			// 1: save as new, 2: save, 3: delete
			if (stnew == 1) {
				saveMessageAsNew(message);
			} else if (stnew == 2) {
				saveMessage(message);
			} else if (stnew == 3) {
				deleteMessage(message);
			}
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message state changed from " + message.getStatus() + " to " + stnew,M_SAVE);
		}
		if (msg.isRecentChanged()) {
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message RECENT flag changed to " + msg.isRecent(),M_SAVE);
			needupdate = true;
			setClause += "recent=" + (msg.isRecent() ? "true" : "false");
			counts.adjust(10,-1);
		}

		if (msg.isFlaggedChanged()) {
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message FLAGGED flag changed to " + msg.isFlagged(),M_SAVE);
			needupdate = true;
			if(!setClause.equals("") ) setClause += ", ";
			setClause += "flagged=" + (msg.isFlagged() ? "true" : "false");
			}

		if (msg.isAnsweredChanged()) {
			if (atraceLog.if_trace(tRef,T_SAVE))
              atraceLog.log_str(tRef,"Message ANSWERED flag changed to " + msg.isAnswered(),M_SAVE);
			needupdate = true;
			if(!setClause.equals("") ) setClause += ", " ;
			setClause += " answered=" + (msg.isAnswered() ? "true" : "false");
		}
		if (needupdate) {
			query = "update vm_usermsg set " + setClause + " where " +
				"vm_message.uid='" + msg.getUID() + "' and " +
				"vm_usermsg.mailboxid='" + mailboxId + "' and " +
				"vm_message.messageid=vm_usermsg.messageid;";
			VMDatabase db = VMDatabase.getObject(taskId);
			try {	
			    db.execute(query);
			    db.commit();
					cachedMbx.setNotification(msg);
				} catch (VMException e) {
					db.rollback();
					throw new VMException("Message State change error",e);
				} finally {
					if (db !=null) {
						db.freeObject(db);
					}
				}
			}
	}

	/** This is to erase the message marked as "DELETED" permanently from the
	  * database
	  */
	public void eraseDeletedMessage(MsgInfo msgInfo) throws VMException {
		VMDatabase db = null;
		Statement stmt = null;
		int totLenMSec=0;
		int msgLenMSec=0;
		LinkedList msgIds=null;
		try {
			msgIds = new LinkedList();
			db = VMDatabase.getObject();
			stmt = db.createStatement();
			ResultSet rs = db.query("select messageid, recent from vm_usermsg, vm_message where state="
        	       +3+" and mailboxid='"+mailboxId+"' and vm_message.uid="+msgInfo.getUID()+" ;");
			String msgId=null;
			boolean recent=false;
			Message deleteMsg=null;
			if ((rs != null) && rs.next()) {
				msgId=rs.getString("messageid");
				recent=rs.getBoolean("recent");
				// adjust new message count if message being erased is flagged as recent
				if (recent) {
					counts.adjust(10,-1);
				}
				deleteMsg=Message.getMessage(db,stmt,msgId);
				msgLenMSec=deleteMsg.getLengthMillisec();
				db.execute("delete from vm_usermsg where state="+
				3+" and mailboxid='"+mailboxId+"' and messageid='"+msgId+"' ;");
				// adjust length
				updateMsgTime(db,-msgLenMSec);
				db.commit();
				// adjust message count
				counts.adjust(9,-1);
				// physically delete message
				Message.delete(db,msgId);
			}
		} catch (VMException e) {
			if (db != null) db.rollback(); 
		    throw new VMException(e);
		} catch (java.sql.SQLException e) {
			if (db != null) db.rollback();
		    throw new VMException(e);
		} finally {
			if (db !=null) VMDatabase.freeObject(db);
		}
	}

	/** This is to erase the message marked as "DELETED" permanently from the
	  * database
	  */
	public void eraseDeletedMessage(com.cisco.aesop.voicemail.Message deleteMsg) throws VMException {
		VMDatabase db = null;
		Statement stmt = null;
		int totLenMSec=0;
		int msgLenMSec=0;
		LinkedList msgIds=null;
        
		try {
			msgIds = new LinkedList();
			db = VMDatabase.getObject();
			stmt = db.createStatement();
			msgLenMSec=deleteMsg.getLengthMillisec();
			db.execute("delete from vm_usermsg where state="+
					   3+
					   " and mailboxid='"+mailboxId+
					   "' and messageid='"+deleteMsg.getMsgId()+"' ;");
			// adjust length
			updateMsgTime(db,-msgLenMSec);
			db.commit();
			// adjust message count; future messages and messages of type 52 are not counted
			if ((!deleteMsg.getFutureMsg())&&(deleteMsg.getType() != 52)) {
				counts.adjust(9,-1);
			}
			// physically delete message
			Message.delete(db,deleteMsg.getMsgId());
		} catch (VMException e) {
			if (db != null) db.rollback(); 
			throw new VMException(e);
		} finally {
			if (db !=null) VMDatabase.freeObject(db);
		}
	}

	public void moveMessages(int[][] ranges, int toFolderId) throws VMException {
		com.cisco.aesop.voicemail.Message.move(mailboxId, ranges, toFolderId);
		// if we got here, it means move succeeded
		LinkedList list = this.getMessageInfo(0,ranges);
		for(int i=0;i<list.size();i++) {
			MsgInfo info = (MsgInfo)list.get(i);
			info.setFolder(toFolderId);
			info.setRecent(true);
		}
		cachedMbx.setNotification(list);
	}

	private void setNotification(MsgInfo msg) {
		if (atraceLog.if_trace(tRef,T_NOTIFICATION)) {
			atraceLog.clog_str(tRef, mailboxId+","+msg.getUID(), M_NOTIFICATION,taskId);
		}
		synchronized (cachedMbx.db_notification) {
			if (cachedMbx.db_notification != null) {
				if (atraceLog.if_trace(tRef,T_NOTIFICATION)) {
					atraceLog.clog_str(tRef, "Number of Observers "+cachedMbx.db_notification.countObservers()+ "  Regular Notification",M_NOTIFICATION,taskId);
					atraceLog.clog_str(tRef, "Notification Sent (MsgInfo Object Dump)===> \n"+
					   "MsgInfo.UID=" + msg.uid + "\n",M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef,
					   "MsgInfo.state=" + msg.getStatus(),M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef,"MsgInfo.recent=" + msg.isRecent(),M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef, "MsgInfo.flagged=" + msg.isFlagged(),M_NOTIFICATION,taskId);
					   atraceLog.clog_str(tRef,"MsgInfo.deleted=" + msg.isDeleted(),M_NOTIFICATION,taskId);
				}
				cachedMbx.db_notification.setChanged();
				cachedMbx.db_notification.notifyObservers(msg); 
			}
		}
	}

	private void setNotification(LinkedList MsgList) {
		synchronized (cachedMbx.db_notification) {
			if (atraceLog.if_trace(tRef,T_NOTIFICATION)) {
					atraceLog.clog_str(tRef, "Number of Observers "+cachedMbx.db_notification.countObservers()+ " Expunged Notification",M_NOTIFICATION,taskId);
					atraceLog.clog_str(tRef, "Number of Expunged Elements "+MsgList.size()+"\n",M_NOTIFICATION,taskId);
					int msgCount = MsgList.size();
					for (int i=0; i<msgCount ;i++ ) {
						MsgInfo msg = (MsgInfo)MsgList.get(i);
						atraceLog.clog_str(tRef,"Message UID ="+ msg.getUID(),M_NOTIFICATION,taskId);
					}			
			}
			if (cachedMbx.db_notification != null) {
				cachedMbx.db_notification.setChanged();
				cachedMbx.db_notification.notifyObservers(MsgList);
			}
		}
	}
}
