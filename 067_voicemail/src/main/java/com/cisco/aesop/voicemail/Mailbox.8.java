package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopCollection;
import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.smtp.client.SmtpClient;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 *  Class representing a single mail box.<p>
 *
 *  @see	com.cisco.aesop.voicemail.MailboxManager
 */

public class Mailbox implements Serializable {
	/**
	 * Keyed by mailbox id. A deleted mailbox is removed from here in delete().
	 */
	private static Hashtable mbxCache = new Hashtable(); // global cache of mailbox objects
	/**
	 * setDelete() refuses to act while a mailbox id is present here.
	 */
	protected static Hashtable loggedInMbxs = new Hashtable(); // global logged in mailbox table

	/**
	 * Holds ids whose deletion has begun. delete() removes an id only on success.
	 */
	private static Vector deletingMbox  = new Vector(); // list (mailbox id) currently being deleted (not cache yet)
	private String mailboxId 		= null; // The mailbox id
	private VMUser user 			= null; // mailbox owner
	private int mailboxSize 		= DEFAULT_MAILBOX_SIZE;
	private int mailboxType 		= 0 ;
	private long taskId 			= 0;

	private static int excessMailboxes = 0;
	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
	private static int T_SEND = 32;
	private static int M_SENDTO = 7;

	private static VMNotification sendFutureMessage(Message msg, LinkedList recipients, long msgDuration, boolean sendNdr) throws VMException 
    {
        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "static sendFutureMessage");
		int status = 0;
		long startTime = 0;
		Object o = null;
		String list = new String("");
		String onetime = new String("");
		AesopEntity ae;
		if(msg.getStatus() != 6)
			throw new VMException("Wrong method invokation ");
		
		startTime = msg.getStartTime();
		int j = 1;
		VMNotification n = null;
		LinkedList vpimRecipients = new LinkedList();		
		Mailbox sndMbx = null;
		String mbxid = getPersonalMailboxId(msg.getSender());
		sndMbx = getMailbox(mbxid);
	
        for(int i = 0; i < recipients.size(); ++i) {
			ae = (AesopEntity) recipients.get(i);
			// Each recipient adds type, FIELD_SEP, id, RECIPIENT_SEP. For two recipients the list
			// reads type1 F id1 R type2 F id2 R, with a trailing separator.
			list = list + ae.getType() + VMFutureMessageDeliveryThread.FIELD_SEP + ae.getId()
					+ VMFutureMessageDeliveryThread.RECIPIENT_SEP;
        }

		VMAddress addr = msg.getSenderAddress();
		VMUser u = addr.getUser();	
		
		if (u != null) {
			if (atraceLog.if_trace(tRef, T_SEND))
				atraceLog.clog_str(tRef, u.getUserId(), M_SENDTO, msgDuration);
			try {
				Mailbox mbx = u.getPersonalMailbox();
				msg.setRecipientList(list);
				// The future message is first stored in the sender's own mailbox, carrying the
				// encoded recipient list.
				n = deliverMsg(mbx, msg, n, u.getUserDN());		
			} catch (Exception e) {
				Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid local address " + addr);
				if (n == null) {
					n = new VMNotification(0, msg);
					msgInsert(msg, msgDuration);
				}
				n.addRecipient(u.getUserDN());
				n.addReason(103);
			}			
		} else {
			Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid sender address ");
			if (n == null) {
				n = new VMNotification(0, msg);
				msgInsert(msg, msgDuration);
			}
			n.addRecipient(u.getUserDN());
			n.addReason(103);
		}
		
		// A delivery job is queued only when storing the copy raised no notification.
		if (n == null) {	
			VMFutureMessageJob job = new VMFutureMessageJob(msg.getMsgId(), list, startTime, 0);
			job.setMessageTime(msg.getLengthMillisec());
			job.setSenderId(u.getUserDN());
			job.setSenderMailboxId(u.getPersonalMailboxId());
			// This second setSenderId overrides the DN set above, so the job keeps the user id.
			job.setSenderId(u.getUserId());
			job.setSenderDN(u.getUserDN());
			VMFutureMessageDeliveryThread.addJob(job);
		}
		return n;
	}

    /**
     *  Send a voice messsage on behalf of a caller.
     *
     *  @param	msg		the message properties.
     *  @param	recipients	the recipient list.  These are AesopEntity or VMAddress values.
     *
     *  @return	VMNotification if one is generated, null otherwise.
     */
	public static VMNotification sendMessage(Message msg, LinkedList recipients, long msgDuration, boolean sendNdr) throws VMException {
    	Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "static sendMessage");
		VMNotification n = null;
		Object o = null;
		Mailbox sndMbx = null;
		AesopEntity ae;
		boolean msgInserted = false;

		// Messages with status 6 are scheduled for later rather than delivered now.
		if(msg.getStatus() == 6) {
			return sendFutureMessage(msg, recipients, msgDuration, sendNdr);
		}
		
		try {
			LinkedList vpimRecipients = new LinkedList();
			
			String sender = msg.getSender();
		    //
		    // Need to get the senders mailbox object for NDR
		    //
		    sndMbx = getMailbox(getPersonalMailboxId(sender));
		    //
		    // If multiple recipients, then insert the message in the database. We'll delete it at the end.
		    //
		    if(recipients.size() > 1) {
		    	// With several recipients the message is stored once up front. The finally block
		    	// deletes it only when this flag is set.
		    	msgInsert(msg, msgDuration);
		    	msgInserted = true;
		    }
		    
		    boolean	umgFunctionality = VMGatewayDirLookup.hasUmgFunctionality(); 

		    Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "UMG functionality : " 
		    		+ umgFunctionality);
		    
		    Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "Expanding and checking recipient list");
		    for (int i = 0; i < recipients.size(); i++) 
		    { 
				o = null;
				o = recipients.get(i);
				if (o instanceof VMAddress) 
				{
				    VMAddress addr = (VMAddress) o;
					String p = addr.getPhoneno();
					// check if this address is already in the list.
				    for (int j = 0; j < i; j++) 
				    {
						if (p.equals(((VMAddress)recipients.get(j)).getPhoneno())) 
						{
						    o = null;
						    break;
						}
				    }
				    // unique in the list and not null -> address not duplicate or merged.
			        if (o != null) 
			        {
						VMUser u = addr.getUser();
						if (u != null) 
						{
						    if (atraceLog.if_trace(tRef, T_SEND))
						    	atraceLog.clog_str(tRef, u.getUserId(), M_SENDTO, msgDuration);
						    try 
						    {
							    Mailbox mbx = u.getPersonalMailbox();
							    // we just drop the msg if mbx is announcement only.
								//check if the mbx is announcementOnly
								if(mbx.isAnnouncementOnly()){
								    // An announcement-only mailbox silently drops the message,
								    // with no notification.
								    continue;
								}
							    n = deliverMsg(mbx, msg, n, u.getUserDN());
						    } catch (Exception e) {
								Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid local address " + addr);
								if (n == null) {
								    n = new VMNotification(0, msg);
								    msgInsert(msg, msgDuration);
								}
								n.addRecipient(u.getUserDN());
								n.addReason(103);
						    }
						} 
						else
						{
						    if (atraceLog.if_trace(tRef, T_SEND))
						    	atraceLog.clog_str(tRef, p, M_SENDTO,msgDuration);
						    String locationId = addr.getLocation();
						    AesopRemoteLocation location = null;
						    if (locationId != null) {
								try {
							    	location = AesopLocationHelper.getLocationById(locationId);
								}
								catch (Exception e) {
								}
											    
								// An unknown location, or one of type 4096 or 16384, can only be
								// reached through UMG VPIM encoding. Without UMG the recipient
								// fails with reason 102.
								if (location == null || location.getType() == 4096 
										 		 || location.getType() == 16384) {
							    	if (umgFunctionality) {
										if (location == null) {
									    	vpimRecipients.add(VMGatewayDirLookup.encodeUmgVpimAddress(
								    			addr.getPhoneno() , addr.getCachedLocationDomain()));
										} else {
									    	vpimRecipients.add(VMGatewayDirLookup.encodeUmgVpimAddress(
								    			addr.getPhoneno() , location.getDomain()));
									    }
							    	} else {
										Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid remote address " + p);
										if (n == null) {
									    	n = new VMNotification(0, msg);
											msgInsert(msg, msgDuration);
									    }
										n.addRecipient(p);
										n.addReason(102);
							    	}								
								} else {
							    	// Any other known location takes the bare phone number as its
							    	// VPIM address.
							    	vpimRecipients.add(addr.getPhoneno());
							    }
							} else {
							    if (umgFunctionality) {
									vpimRecipients.add(VMGatewayDirLookup.encodeUmgVpimAddress(
								    addr.getPhoneno() , addr.getCachedLocationDomain()));
							    } else {
							    	Debug.reportErr("mailbox", "send", 
									    4, "sendMessage: Invalid remote address " + p);
									if (n == null) {
									    n = new VMNotification(0, msg);
									    msgInsert(msg, msgDuration);
									}
									n.addRecipient(p);
									n.addReason(102);
							    }
						    }
						}
						Thread.yield();
					}
		    	} else if (o instanceof AesopEntity) {
					// The entity leaves the list here. Whatever replaces it is inserted at the
					// same index, and the --i below makes the loop process that replacement next.
					ae = (AesopEntity) recipients.remove(i);
					int type = ae.getType();
					Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: AesopEntity: type: " + ae.getTypeString(type));
					switch(ae.getType()) 
					{
					    // We'll just add the new users and remove the group.
					    case 1:
					    case 64:
							VMAddress addr = new VMAddress(ae);
							if (addr.hasMailbox()) 
							{
							    // Add the recipient back
							    o = addr;
							    recipients.add(i, o);
							}	
							else
							{ 
							    if (n == null) 
							    {
								    n = new VMNotification(0, msg);
								    msgInsert(msg, msgDuration);
							    }
								n.addRecipient(o);
								n.addReason(102);
							}
					   		break;
							
						case 2:
						case 4:
			    		case 128:
			    		case 2048:
							VMAddress addr1 = new VMAddress(ae);
							o = addr1;
							recipients.add(i, o);
			    			break;
			      		case 8:
			    		case 16:
			    		case 32:
							try {
							    // Get the leaf members of the group.
								ArrayList list = ((AesopCollection)o).getLeafMembers(null);
							    if (list == null || list.size() == 0) 
							    {
									Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,"sendMessage: empty list: " + ae.getId());
									if (n == null) 
									{
									    n = new VMNotification(0, msg);
									    msgInsert(msg, msgDuration);
									}
									n.addRecipient(o);
									n.addReason(106);
							    } 
						    else 
						    {
								// Leaf members take the group's place, so the loop walks them
								// next. Any member whose number matches an earlier address is
								// dropped by the duplicate check. The message is stored here
								// because one recipient may have expanded into many.
								recipients.addAll(i, list);
								if (!msgInserted) 
								{
								    msgInsert(msg, msgDuration);
								}
							}
						} catch (AesopCollectionException ce) {}									
						break;
								
						case 1024:
						{
							VMDatabase d = null;
							String oldmsgid = null;
							int oldtype = -1;
							
							try 
							{
								Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: Sending the message to the external user ");
							

								Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,"Inserting into Non Subscriber Message Queue phoneNumber " + ae.getId());
							    
							    VMAddress saddr = msg.getSenderAddress();
							    VMUser u = saddr.getUser();
							    
							    int oldstat = msg.getStatus();
							    oldtype = msg.getType();
							    msg.setStatus(7);
							    msg.setType(52);
							    oldmsgid = msg.getMsgId();
							    // The message is restamped for the external copy: status 7, type
							    // 52 and the id suffixed, so "m12" becomes "m12-EXT". It is then
							    // delivered into the sender's own mailbox, addressed to the
							    // external number. Status is put back right after delivery, but
							    // the id and type are put back only in the finally block, so the
							    // job below carries the suffixed id.
							    msg.setMsgId(oldmsgid + "-EXT");
								if (u != null) 
								{
								    try {
									    Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: Delivering the message");
									    n = deliverMsg(sndMbx, msg, n, ae.getId(), false);
								    } catch (Exception e) {
										Debug.reportErr("mailbox", "send", 4, "sendMessage: Invalid local address "+ saddr);
										if (n == null) 
										{
										    n = new VMNotification(0, msg);
										    msgInsert(msg, msgDuration);
										}
								    	n.addRecipient(u.getUserDN());
										n.addReason(103);
								    }
								}
								msg.setStatus(oldstat);
								
								if(n == null) {
								 VMFutureMessageJob job = new VMFutureMessageJob(msg.getMsgId(), ae.getId()
									 		,0,1);
								 job.setMessageTime(msg.getLengthMillisec());
								 job.setSenderId(u.getUserId());
								 job.setSenderDN(u.getUserDN());
								 job.setSenderMailboxId(u.getPersonalMailboxId());
								 
							 	  VMFutureMessageDeliveryThread.addPhoneJobForExternalUser(job);
							 	}
							} catch (Exception e) { 
								throw new VMException(e);
							} finally {
								msg.setMsgId(oldmsgid);
								msg.setType(oldtype);
								if (d!=null) VMDatabase.freeObject(d);
							}
						break;
					}
				}
				// revisit this index, it now holds whatever replaced the removed entity.
				--i;
			} else {
				Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "sendMessage: Invalid Object type: " + o.getClass().getName());
		    }
		}
    	
		// Send the message by VPIM to the remote recipients.
		if (vpimRecipients.size() != 0) 
		{
		    try 
			{
				msgInsert(msg, msgDuration);

				Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,"sendMessage: sender: " + sender + ",messageId: " + msg.getMsgId());

				LinkedList badRecipients = SmtpClient.sendVpimMessage(sender, vpimRecipients , msg.getMsgId(), msg.isUrgent());
				if (badRecipients != null) 
				{
				    if (n == null) 
				    {
						n = new VMNotification(0, msg);
						msgInsert(msg, msgDuration);
				    }
				    while (badRecipients.size() > 0) 
				    {
						n.addRecipient((String) badRecipients.removeFirst());
						n.addReason(103);
				    }
				}
		    } catch (Exception e) {
					throw new VMException(e);
		    }
		}

		// When no NDR is wanted in the reply, every failure is written as an NDR into the sender's
		// mailbox instead, and null is returned. Recipients and reasons are removed in pairs, so
		// every addRecipient above must be followed by exactly one addReason.
		if (!sendNdr && sndMbx != null && n != null) 
		{
		    LinkedList recips = n.getRecipientList();
		    LinkedList reasons = n.getReasonList();
		    while (recips.size() > 0) 
		    {
		    	insertNdr(sndMbx, recips.removeFirst(), msg, ((Integer)reasons.removeFirst()).intValue());
		    }
		    n = null;
		}
    } catch (Exception e) {
    	// Any failure during sending is logged, and no notification is returned to the caller.
    	e.printStackTrace();
	    Debug.reportErr("mailbox", "sendMessage", 2, "Got Exception: " + e.getMessage());
		n = null;
	}  finally {
	    // Only delete the message if it was inserted.
		if (msgInserted) 
		{
		    Message.delete(msg.getMsgId());
		}
    }
    return n;
}

	private static VMNotification deliverMsg(Mailbox sndMbx, Message msg, VMNotification n, String recip) 
			throws Exception 
	{
		return deliverMsg(sndMbx, msg, n, recip, true);
	}    	
	
    private static VMNotification deliverMsg(Mailbox sndMbx, Message msg, VMNotification n, String recip, boolean suqueue) 
	    throws Exception 
	{
		// An exception from insertMsg leaves status at 103, and a missing mailbox gives 102. Only
		// a status of 0 counts as delivered.
		int status = 103;
		
		if (sndMbx == null) 
		{
			status = 102;
	    	
	    } else 
	    {
	    	try {
	    		status = sndMbx.insertMsg(msg);
	    		String mboxID = sndMbx.getMailboxId();
	    	} catch (Exception e) {
				Debug.reportErr("mailbox", "send", 2, "deliverMsg: Message not sent, exception: " + e.getMessage());
	    	}
	 	}
		if (status != 0) 
		{
		    Debug.reportErr("mailbox", "send", 4, "deliverMsg: Message not sent, reason: " + status);
		    if (n == null) n = new VMNotification(0, msg);
		    n.addRecipient(recip);
		    n.addReason(status);
		}
		return n;
    }

	public boolean isValidMailboxUser(VMUser user) throws VMException 
	{ 		
		return isValidMailboxUser(user.getUserDN()); 
	}
	
	public boolean isValidMailboxUser(String userdn) throws VMException 
	{ 		
		VMDatabase d = VMDatabase.getObject(taskId);
		
		try {
		    
		    // Owner rows are excluded, so the mailbox owner is not counted as a user here. The DN
		    // is normalized before it is compared.
		    String sql = "select count(*) from vm_mbxusers where owner=false and mailboxid='" + quoteSql(mailboxId) + "'" +
				" and userdn='" + quoteSql(normalizeDN(userdn)) + "';";
	
		    ResultSet r = d.query(sql);
		    
		    if (r != null && r.next()) 
		    {
				int count = r.getInt("count");
				if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
				 	d.dumpResults(r);
				if (count > 0) return true;
			}
		    return false;
		} catch (Exception e) {
			throw new VMException ("Error access user mailbox info", e);
		} finally {
			VMDatabase.freeObject(d);
		}
	}

	protected String[] getMailboxUsers() throws VMException 
	{
		VMDatabase d = VMDatabase.getObject(taskId);
		String[] ids = null;
		
		try {	
			Vector tmp = new Vector();
			String sql = "select userdn from vm_mbxusers where owner=false and mailboxid='" + quoteSql(mailboxId) + "';"; 
			ResultSet u = d.query(sql);
			
			if (u != null)
			{
				while (u.next()) 
				{
				    tmp.add(u.getString("userdn"));
				    if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
				    	d.dumpResults(u);
				}
				// Returns null, not an empty array, when the mailbox has no non-owner users.
				if (tmp.size() > 0) 
				{
				    ids = new String[tmp.size()];
				    tmp.copyInto(ids);
				}
			}

		} catch (Exception e) {
			throw new VMException ("Error access user mailbox info", e);
		} finally {
			VMDatabase.freeObject(d);
		}
		return ids;
	}
	
	public boolean isOwner(VMUser user) throws VMException 
	{
		// A user owns the mailbox if it is their personal mailbox or one listed among their
		// mailbox ids.
		if (user.getPersonalMailboxId().equals(mailboxId))
		    return true;
		String[] mailboxIds = user.getUserMailboxIds();
		if (mailboxIds != null) {
		    for (int i = 0; i < mailboxIds.length; i++)
		    {
		    	if (mailboxId.equals(mailboxIds[i])) return true;
		    }
		}
 		return false;
	}

	protected void addUser(String userdn) throws VMException 
	{ 
		VMDatabase d = VMDatabase.getObject(taskId);
		
	    try {
		    // Add the user to mbxusers
			String sql = "insert into vm_mbxusers values('" + quoteSql(mailboxId) + "','" + quoteSql(userdn) + "',false);";
		    d.execute(sql);
		    d.commit();
		} 
	    catch (VMException vme) 
	    {
			d.rollback();
			// Inserting a user who is already attached is ignored. Any other database error is
			// rethrown after the rollback.
			if (vme.getMessage().indexOf("duplicate") == -1) 
			    throw(vme);
		} finally {
			VMDatabase.freeObject(d);
		}
	}

	protected void deleteUser(String userdn) throws VMException 
	{ 
		VMDatabase d = VMDatabase.getObject(taskId);
		
		try {
		    // delete the user from mbxusers
			String sql = "delete from vm_mbxusers where mailboxId='" + quoteSql(mailboxId) + "'" +
									" and userdn='" + quoteSql(userdn) + "' and owner=false;";
		    d.execute(sql);
		    d.commit();
		} 
		catch (VMException vme) 
		{
		    d.rollback();
			throw(vme);
		} finally {
			VMDatabase.freeObject(d);
		}
	}
	
	protected void setDelete() throws VMException 
	{
		// A mailbox with a logged-in user is never marked deleted.
		if(loggedInMbxs.containsKey(this.mailboxId)) {
			throw(new VMException("Cannot delete mailbox, a user is logged in"));
		}
		
		VMDatabase d = VMDatabase.getObject();
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "Changing mailbox owner to deleted");
		String ownerid = null;
		try {
			String sql2 = "select userdn from vm_mbxusers where mailboxid = '" + quoteSql(mailboxId) + "';";
			ResultSet r = d.query(sql2);
			// The owner id is the last path segment of the first userdn row, so
			// "/sw/local/users/jdoe" gives "jdoe".
			if(r.first()) {
				String owner = r.getString("userdn");
				String[] temp = owner.split("/");
				ownerid = temp[temp.length-1];
			}
			if (ownerid != null) {
				String deleteProfiles = "delete from profile_table where owner_id = '" + quoteSql(ownerid) + "';";
				d.execute(deleteProfiles);
			}
			// The same millisecond value goes into the renamed userdn and into orphanedtime, so
			// the two stay matched.
			long l = System.currentTimeMillis();
			String sql = "update vm_mbxusers set userdn='/sw/local/users/deleted_" + l + "' where mailboxid='" + quoteSql(mailboxId) + "';";
		    d.execute(sql);
			String sql1 = "update vm_mailbox set orphanedtime=" + l + " where mailboxid='" + quoteSql(mailboxId) + "';";
		    d.execute(sql1);
		    // The rename is committed before the future-message and cascading cleanup, which get
		    // their own commit.
		    d.commit();
		
			VMFutureMessageDeliveryThread.deleteFutureMessageBasedOnOwner(ownerid);
			
			String deleteCascading = "DELETE FROM vm_cascading_config WHERE target_id = '" + quoteSql(ownerid) + "';";
			d.execute(deleteCascading);
			deleteCascading = "DELETE FROM cascading_queue WHERE owner_id = '" + quoteSql(ownerid) + "' OR target_id = '" + quoteSql(ownerid) + "';";
			d.execute(deleteCascading);
			
			d.commit();
		} 
		catch (VMException vme) 
		{
		    d.rollback();
		} catch (SQLException sqle) {
		} finally {
			if (d != null) VMDatabase.freeObject(d);
		}
	}

	// Delete the mailbox with its messages and greetings, retrying while the database is shut down.
	protected void delete() throws VMException {
		
		boolean retry = false;
		do 
		{
		    VMDatabase d = VMDatabase.getObject(taskId);
		    try 
		    {
			    // Get list of message in mailbox
			    LinkedList tmp = new LinkedList();
			    ResultSet usrmsgs = d.query("select messageid from vm_usermsg where mailboxid='" + quoteSql(mailboxId) + "';");
			    while (usrmsgs.next()) 
			    {
					tmp.add(usrmsgs.getString("messageid"));
			    }
					
			    // Delete messages
			    while (tmp.size() > 0) 
			    {
					String id = (String) tmp.removeFirst();
					d.execute("delete from vm_usermsg where messageid='" + quoteSql(id) + "' and mailboxid='" + quoteSql(mailboxId) + "';");
					Message.delete(d, id);
					d.commit();
			    }

			    // Delete greetings
				deleteGreetings(d);
				d.commit();
			    
			    // Delete rows from mbxusers
				d.execute("delete from vm_mbxusers where mailboxid='" + quoteSql(mailboxId) + "';");
			    // Delete record in mailbox table
				d.execute("delete from vm_mailbox where mailboxid='" + quoteSql(mailboxId) + "';");
			    d.commit();
			    // Make sure it is not in the cache
			    mbxCache.remove(mailboxId); 

			    // While more mailboxes exist than configured, no Llama allocation is released.
			    if (excessMailboxes > 0) 
			    {
					--excessMailboxes;
					// Once the excess count reaches zero, voicemail is enabled again.
					if (excessMailboxes == 0) MailboxManager.enableVM();
				} 
				else 
				{
				    Llama.vmMbxDeallocate("voicemail");
				}
			    updateMailboxCount(mailboxType, mailboxSize, false);
			    // The mailbox leaves the in-deletion list only after every row and count has been
			    // removed.
			    deletingMbox.remove(mailboxId);
				retry = false;
		    } 
		    catch (Exception e) 
		    {
				d.rollback();
				Debug.log(this, 3, "mailbox.delete: " + this.mailboxId + " got exception: " + e.getMessage());
				// Only shutdown or lost-connection errors are retried. The thread waits in
				// 60-second steps until the database is back, then starts the whole delete over.
				// Any other error is thrown.
				if (e.getMessage() != null && (e.getMessage().indexOf("shutdown") != -1  || e.getMessage().indexOf("No connections") != -1))
				{
				    retry = true;
				    do 
				    {
						try 
						{
						    Thread.sleep(60000);
						} catch (InterruptedException ie) {}
				    } while (VMDatabase.isShutdown());
				} else throw new VMException  ("Delete mailbox error", e);
				
		    } finally {
		    	VMDatabase.freeObject(d);
		    }
		} while (retry==true);
    }

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String quoteSql(String value) {
		// Example: O'Brien becomes O''Brien. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
