package com.cisco.aesop.voicemail;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.cuce.ivrjsp.helpers.Attachment;
import com.cisco.cuce.ivrjsp.utils.Fax;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * This class represents a mailbox object.
 * <br>Each mailbox is associated with an owner.
 */
public class Mailbox implements java.io.Serializable
{


    //Private object instance representing the VMUser
	private VMUser user = null;

	//Owner of this mailbox
	private String mailboxOwner = null;

	//TaskID used by this mailbox.
	private long taskId = 0;

	/**
	 * The trace handle is looked up once at class load and used with T_SEND and M_SENDFROM only by
	 * the sender trace.
	 */
	static private int tRef=atraceLog.sysdb_lkup(Debug.T_VMSS,Debug.T_MBX);
	static private int T_SEND=32;
	static private int M_SENDFROM=6;


	/**
	 * The insert is committed before the monitor is woken, and an exception skips the wakeup. Only
	 * VMException triggers the rollback; the connection is freed in every case.
	 */
	private static void sendLocalBroadcastMessage (Message msg)
		throws VMException
	{
		VMDatabase db = null;
    	try
    	{
    		db = VMDatabase.getObject();
			msg.insert(db);	// Insert the message into the database
    		db.commit();

    	} catch(VMException e) {
    		if (db != null)
    			db.rollback();
    		throw(e);
    	} finally {
	   		if(db != null)
               	VMDatabase.freeObject(db);
		}
		MailboxManager.getMessageMonitor();
		MessageMonitorThread.wakeup();
	}

	/**
	* Send a Network Broadcast Message to all users in the specified network
	* locations.  A VPIM broadcast message is sent to all known remote
	* locations.  Locations that are unknown or of VPIM/internet mail type
	* are addressed through UMG when it is available.  If a local site is
	* included in the recipient list, a "local" broadcast message is created
	* and sent to the local users.
	*
	* If a location cannot be addressed, it is added to the returned
	* VMNotification with an unknown-recipient reason code.  Message delivery
	* will not be attempted if the local location id is not set.
	*
	* If an empty or null recipient list is passed, the message is delivered
	* locally.
	*
	*/
	public static VMNotification sendBroadcastMessage (Message serverTempMsg, String[] locations)
		throws VMException
	{
		LinkedList recips;
		VMNotification ndr = null;
		boolean isLocalBroadcast = false;

		// A start time of 0 means "not set" and is replaced by the current time.
		// getTime().getTime() yields epoch milliseconds.
		if (serverTempMsg.getStartTime() == 0)
		{
			// set the start time to now before calling send
			long invostime;
    		// Determine the inV time;
			Calendar inVTime = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
    		invostime = inVTime.getTime().getTime();
			serverTempMsg.setStartTime(invostime);
		}

		//
		// If receipient list is empty, deliver the Msg locally.
		//
		if (locations == null || locations.length == 0)
		{
			// An empty or null list is delivered locally with whatever type the message already
			// has, not type 50. No notification is returned.
			sendLocalBroadcastMessage (serverTempMsg);
			return null;
		}

		try
		{
			String localLocation = AesopLocationHelper.getLocalLocationId();
			// Without a local location id nothing is sent, not even locally. Every location is
			// returned under code 107.
			if (localLocation == null || localLocation.equals(""))
			{
				//
				// Empty Local Location Id!!!
				// Cannot determine which Locations are local versus VPIM...
				// Notify user.
				//

				ndr = new VMNotification(107, serverTempMsg);
				for (int i = 0; i < locations.length; ++i)
					ndr.addRecipient(locations[i], true);
				return ndr;
			}
			// Check if the Localgatewayaddress is set in gatewayaddresscache
			boolean isUmgEnabled = VMGatewayDirLookup.hasUmgFunctionality();

			// Set message type to VPIM
			//
			serverTempMsg.setType(51);

			recips = new LinkedList();
			for (int i = 0; i < locations.length; ++i)
			{
				// The comparison ignores case, and the local id is never added to recips. Listing
				// it several times still gives one local delivery, while a repeated remote
				// location is added once per occurrence.
				boolean isLocal = localLocation.compareToIgnoreCase(locations[i]) == 0;

				if (isLocal)
				{
					isLocalBroadcast = true;
				}
				else
				{
					AesopRemoteLocation location = null;

					// A lookup exception is handled like an unknown location: the location goes to
					// UMG if it is enabled, otherwise it gets an NDR entry.
					try
					{
						location = AesopLocationHelper.getLocationById(locations[i]);
					}
					catch (Exception e)
					{
					}

					// Locations of type 4096 or 16384 take the same path as unknown ones.
					if (location != null && location.getType() != 4096 && location.getType() != 16384)
					{
						// add it to recipients list
						recips.add(locations[i]);
					}
					else if (isUmgEnabled)
					{
						// Unknown or VPIM/INTERNET Mail locations are handed to UMG.
						// Since Umg uses VPIM of 1.1, it might wrap the addressing of the message
						// .e.g Name::UUID::@domain.example
						//
						recips.add(VMGatewayDirLookup.encodeUmgVpimAddress(locations[i], null));
					}
					else
					{
						//
						// Unrecognized Location
						//
						if (ndr == null)
							ndr = new VMNotification(0, serverTempMsg);
						// The notification is created on the first unaddressable location. Each
						// such location appends its own recipient entry and reason 102.
						ndr.addRecipient(locations[i], true);
						ndr.addReason(102);

					}
				}
			}

			// More than 10 addresses go to the background job with task id 0. The returned ndr
			// then holds only the unaddressable locations, and VPIM failures are not reported to
			// the caller. Exactly 10 addresses, or none at all, still take the foreground path,
			// which inserts the message.
			if (recips.size() > 10)
			{
				// Lots of recips, so send it in the background...
				//
				MessageDeliveryThread.addJob(serverTempMsg, recips, 0);
			}
			else
			{
				ndr = sendBroadcastMessage(serverTempMsg, recips, true, ndr);
			}
		}
		catch (AesopEntityException e)
		{
			throw new VMException(e.getMessage(), e);
		}

		// The local copy is sent after the remote part, even when that part was queued in the
		// background. The copy carries type 50 while serverTempMsg keeps 51. If the local insert
		// throws, the ndr built above is not returned.
		if (isLocalBroadcast)
		{
			// Since our address was included in the recipient list, deliver a local broadcast message.
			//
			Message msgCopy = new Message(serverTempMsg);

			msgCopy.setType(50);
			sendLocalBroadcastMessage(msgCopy);
		}

		return ndr;
	}

	/**
	 * The insert is committed before the VPIM send, which receives only the message id. Any
	 * exception, including one raised after the commit, is wrapped as a generic VMException.
	 */
	protected static VMNotification sendBroadcastMessage (Message serverTempMsg, LinkedList recipients, boolean localDelivery, VMNotification ndr)
		throws VMException
	{
		VMDatabase db = null;

		try
    	{
    		db = VMDatabase.getObject();
			serverTempMsg.insert(db);	// Insert the message into the database
    		db.commit();

			//
			// Attempt to deliver the newly created Message over VPIM.
			//
			LinkedList failures = SmtpClient.sendBroadcastVpimMessage(
				serverTempMsg.getSender(),
				recipients,
				serverTempMsg.getMsgId(),
				serverTempMsg.isUrgent());
			// A null failure list means every location was accepted. With localDelivery, failures
			// become entries with reason 103 in the returned notification. Without it, each
			// failure inserts a separate NDR message into the sender's personal mailbox, and ndr
			// may stay null.
			if (failures != null)
			{
				//
				// Failed on at least one location...
				// Send NDRs to the sender of the message for all failures...
				//

				Mailbox senderBox = Mailbox.getMailbox(Mailbox.getPersonalMailboxId(serverTempMsg.getSender()));
				if (localDelivery && ndr == null)
					ndr = new VMNotification(0, serverTempMsg);
				while (failures.size() > 0)
				{
					// removeFirst drains the list returned by SmtpClient, so it is empty when the
					// loop ends.
					String failedLoc = (String)failures.removeFirst();
					if (localDelivery)
					{
						ndr.addRecipient(failedLoc, true);
						ndr.addReason(103);
					}
					else
					{
						insertNdr(senderBox, failedLoc, serverTempMsg, 103);
					}
				}
			}
    	} catch(Exception e) {
    		if (db != null)
    			db.rollback();
    		throw new VMException("Error sending Network Broadcast Message", e);
    	} finally {
	   		if(db != null)
               	VMDatabase.freeObject(db);
    	}

		return ndr;
	}

	/**
	* Handle an incoming fax DSN.
	* Delete the message on success.
	* On failure, send an NDR for the message, using the message id
	* without its suffix.
	*/
	protected static void handleFaxDSN(String sender, String domain, String msgId, int dsnCode, boolean success)
		throws VMException
	{

		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "handleFaxDSN sender:"+sender+" receiver"+domain
					+" msgId:"+msgId+" failureReason:"+dsnCode+" success:"+success);

		if (success == true)
		{
			// A successful DSN deletes the suffixed fax row named by msgId. An unknown msgId on
			// failure produces no NDR.
			Message.delete(msgId);
		}
		else
		{
			Message msg = Message.getMessage(msgId);
			if (msg != null)
			{
				String baseMsgId = msg.getMsgId();
				// Only the text after the last '-' is removed, which undoes the "-<oid name>"
				// suffix added in sendFax. "A-B-f0" becomes "A-B". An id with no '-' is kept
				// whole.
				int index = baseMsgId.lastIndexOf("-");
				if(index != -1)
				{
					baseMsgId= baseMsgId.substring(0,index);
				}

				Mailbox.sendFaxNdr(msg, baseMsgId, sender, domain, dsnCode);
			}
		}

	}

	/**
	* Format and send an NDR for a fax message, to the user owning the fax number if we can find it
	* @param msg The Message object representing the MO msg that failed
	* @param msgId The MsgId of that MO Message without its suffix
	* @param senderName The sender of the NDR
	* @param senderDomain The receiver address from the DSN; any domain part
	*            is stripped to get the fax number
	* @param failReason The failure reason from the DSN
	*/			
	protected static void sendFaxNdr(Message msg, String msgId, String senderName, String senderDomain, int failReason)
		throws VMException
	{
		// senderDomain must be non-null, or indexOf throws. "5550100@gw" becomes "5550100". An
		// address starting with '@' gives an empty number and the method returns without an NDR.
		String faxNumber = senderDomain;

		// If the name in the fax dsn is just a message ID, eliminate any domain stuff...
		int domainIdx = senderDomain.indexOf("@");
		if (domainIdx != -1)
		{
			faxNumber = senderDomain.substring(0, domainIdx);
		}

		// If null or empty string, this is probably not a fax dsn so don't bother...
		if (faxNumber == null || faxNumber.length() == 0)
			return;

		VMUser vmUser = VMUser.getUserByPhoneNo(faxNumber);
		int ndrReason = 0;

		// DSN codes map as 1→108, 2→109, and 0 or 3→110. Any other code leaves reason 0.
		if (failReason == 1)
			ndrReason = 108;
		else if (failReason == 2)
			ndrReason = 109;
		else if (failReason == 3 || failReason == 0)
			ndrReason = 110;
		Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "user:"+vmUser+" msg:"+msg+" receiver:"+faxNumber+" ndrReason:"+ndrReason);
		// No NDR is sent when the fax number matches no user or the message is gone. Insert errors
		// are logged and not rethrown.
		if (vmUser != null && msg != null)
		{
			try
			{
				Mailbox recipientBox = vmUser.getPersonalMailbox();
				Debug.log("com.cisco.aesop.voicemail.Mailbox", 3, "mbox:"+recipientBox+" sender:"+senderName+" msg:"+msg);

				insertFaxNdr(recipientBox, senderName, msg, msgId, ndrReason);
			}
			catch (Exception e)
			{
				Debug.reportErr("mailbox", "send", 3, "sendFaxNdr: Invalid sender address "+e);
			}
		}

	}

	/**
	 * This function is used to send a fax to the outbound fax gateway.
	 */
	public boolean sendFax(Message sendFaxMsg, String faxId)
	throws VMException
	{
		// Every VMException thrown inside the try, including the missing-user, gateway and
		// restricted-number checks, is caught below and wrapped again. Callers therefore see it as
		// a cause.
		String ndrUrl = "/sw/apps/Voicemail/faxNdr";
		// No cover page is used
		String coverPageUrl = "";

		boolean retVal = false;

		try
		{

			String oFaxGatewayAddress = com.cisco.aesop.configapi.FaxGateway.getOutboundFaxGatewayAddress();
			// If proper UserInfo is not present return
			// error.
			if (user == null)
			{
				Debug.log(this, 2,"No fax sender information");
				throw new VMException("No fax sender information");
			}

			// If proper fax gateway is not configured
			// return error.
			if (oFaxGatewayAddress == null ||
				oFaxGatewayAddress.length() == 0)
			{
				Debug.log(this, 2,"No outbound fax gateway");
				throw new VMException("No outbound fax gateway");
			}

			// Check whether the fax number to which there is a
			// call in progress is restricted or not.
			if (MailboxManager.isFaxNumberRestricted
				(faxId) == true)
			{
				throw new VMException("Fax number " + faxId + " is restricted");
			}

			// Long.toString never returns null, so the check below depends only on faxId and
			// sendFaxMsg.
			long taskID = user.getTaskId();

			String taskIDofUser = Long.toString(taskID);
			Debug.log(this,3,"The task id is " + taskIDofUser);
			String senderAddress = user.getUserPhoneNo();
			// getLocalHost can throw UnknownHostException, which the outer catch wraps. The From
			// address has the form "<user phone>@<host>".
			String htname = InetAddress.getLocalHost().getHostName();
			String fromAddress = senderAddress+"@"+htname;
			Debug.log(this,3,"The From address is " + fromAddress);

			if (taskIDofUser != null &&
	   			faxId != null &&
	   			sendFaxMsg != null)
			{
				// Each valid fax OID gets its own stored row, with id "<base>-<oid name>" (base
				// "M1" and OID "f0" give "M1-f0"). The same tempMsg object is reused and inserted
				// again under each new id. It is inserted before the fax request that names it in
				// oidUrl.
				String[] oidNames = sendFaxMsg.getValidFaxOids();
				String oidUrl = null;
				Message tempMsg = new Message();
				String orginalMsgId = tempMsg.getMsgId();
				// The return value reflects only the last OID's Fax.sendFax result. Earlier
				// failures are overwritten, and an empty OID list returns false.
				for (int i=0; i <oidNames.length ; i++)
				{
					tempMsg.addAttachment(sendFaxMsg);
					String faxMsgId = orginalMsgId + "-" + oidNames[i];
					tempMsg.setMsgId(faxMsgId);
					oidUrl = "msgid://"+faxMsgId+"?Message="+oidNames[i];
					//set the msgid of the faxmessage to the oidNames
					Mailbox.msgInsert(tempMsg,user.getTaskId());
					Debug.log(this,3,"The oid url is " + oidUrl);
					if (Fax.sendFax(taskIDofUser,
		 				 			fromAddress,
		 				 			faxId,
		 				 			coverPageUrl,
								 	null,
								 	new Attachment(oidUrl),
								 	true,
								 	ndrUrl) == true)
					{
						Debug.log(this,3,"Fax sent successfully");
						retVal = true;
					}
					else
						retVal = false;
				}
			}
		} 
		catch (Exception e)
		{
			Debug.log(this,2,"Caught an exception: "+e.getMessage());
			throw new VMException(e);
		}

		return retVal;
	}
	
	/**
	 * This method is used to construct and insert an NDR for a failed fax
	 * @param mailbox The Mailbox object that receives the NDR
	 * @param ndrSender A string representing the sender address, or an
	 * AesopEntity representing the original sender of the message.
	 * @param senderMessage The original fax message that failed in integral form
	 * @param originalMsgId - The original msgid that does not have the suffix for MO
	*/
	protected static void insertFaxNdr(Mailbox mailbox, Object ndrSender, Message senderMessage, String originalMsgId, int reason) throws VMException
	{
		// An entity sender is addressed by its primary extension, falling back to its id. Any
		// non-entity is cast to String, so other types throw ClassCastException. The NDR id is the
		// base id plus "-NDR" ("M1" gives "M1-NDR") and its type is 8.
		Message msg = new Message();
		String senderAddress = null;
		if (ndrSender instanceof AesopEntity)
		{
			senderAddress = ((AesopEntity)ndrSender).getPrimaryExtension();

			if (senderAddress == null || senderAddress.length() == 0)
				senderAddress = ((AesopEntity)ndrSender).getId();
		}

		else
		{
			senderAddress = (String)ndrSender;
		}

		msg.setSender(senderAddress);
		msg.setType(8);
		msg.addAttachment(senderMessage);
		msg.setNdrReason(reason);
		msg.setMsgId(originalMsgId+"-NDR");
		mailbox.insertMsg(msg);
	}

	/**
	 * This method is used to construct and insert an NDR.
	 * @param mailbox The Mailbox object representing the PR originator's account
	 * @param ndrSender A string representing the sender address, or an
	 * AesopEntity representing the original sender of the message.
	 * @param senderMessage The original msg that failed in integral form
	 */
	protected static void insertNdr(Mailbox mailbox, Object ndrSender, Message senderMessage, int reason)
		throws VMException
	{
		// Plain NDRs default to type 3.
		insertNdr(mailbox, ndrSender, senderMessage, reason, 3);
	}

	protected static void insertNdr(Mailbox mailbox, Object ndrSender, Message senderMessage, int reason, int type)
		throws VMException
	{
		// The sender is resolved the same way as in insertFaxNdr, but the NDR keeps the id that
		// new Message() assigned.
		Message msg = new Message();
		String senderAddress = null;
		if (ndrSender instanceof AesopEntity)
		{
			senderAddress = ((AesopEntity)ndrSender).getPrimaryExtension();

			if (senderAddress == null || senderAddress.length() == 0)
				senderAddress = ((AesopEntity)ndrSender).getId();
		}

		else
		{
			senderAddress = (String)ndrSender;
		}

		msg.setSender(senderAddress);
		msg.setType(type);
		msg.addAttachment(senderMessage);
		msg.setNdrReason(reason);
		mailbox.insertMsg(msg);
	}

	/**
     * Low-level method to send a voicemail message from the sender
     * identified by phone number to the specified recipients.
     *
     * @param userOID OID of the recorded voicemail or other attachment.
     *
     * @param urgent urgency of message, if true
     *
     * @param isPrivate sensitivity marking for message
     * <br>If true the message is marked private if false the
     * message is marked not private
     *
     * @param senderPhone phone number of the sender
     *
	 * @param recipientsArray List of recipient objects
	 *
     * @return vmNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  boolean urgent,
									  boolean isPrivate,
									  String senderPhone,
									  Object[] recipientsArray)
		throws VMException
	{
		// Defaults are content type 1 and no caller name.
		return sendMessage(userOID, recordedLength, 1, urgent, isPrivate,
						   senderPhone, null, recipientsArray);
	}

	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  int contentType,
									  boolean urgent,
									  boolean isPrivate,
									  String senderPhone,
									  String callerName,
									  Object[] recipientsArray)
		throws VMException
	{
		// if the phone number belongs to a user,
		// use the user dn instead
		VMUser senderUser = VMUser.getUserByPhoneNo(senderPhone);
		// A phone number that belongs to a user is replaced by that user's DN. An unknown number
		// is kept as the sender.
		if (senderUser != null)
			senderPhone = senderUser.getUserDN();
		Message msg = new Message(userOID, senderPhone, contentType, recordedLength);
		msg.setCallerName(callerName);
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.setTaskId(taskId);
		return sendMessage(msg, recipientsArray);
	}

    /**
     * Sends a VM message from the current mailbox owner to the owner
     * itself.
	 * <br>Message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
	 *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength)
		throws VMException
	{
		// The owner is both sender and recipient, so mailboxOwner must resolve to a user.
		return sendMessage(userOID, recordedLength, null, new Object[]{VMUser.getUserByDN(mailboxOwner).getEntity()});
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * user
	 * <br>Message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param recipient single AesopEntity object
     *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength, Object recipient)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, new Object[]{recipient}, false, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * user.
	 * The message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param recipient single AesopEntity object.
     *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength, Object recipient, boolean urgent)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, new Object[]{recipient}, urgent, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * user.
	 * The message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipient single AesopEntity object.
     *
     * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object recipient,
									  boolean urgent,
									  boolean isPrivate )
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, new Object[]{recipient}, urgent, isPrivate);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object[] recipients,
									  boolean urgent)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, recipients, urgent, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by its user OID.
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking.
     * @param recipients user entities
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object[] recipients,
									  boolean urgent,
									  boolean isPrivate )
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, recipients, urgent, isPrivate);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * The message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param recipients array of recipient objects.
     *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID, int recordedLength, Object[] recipients)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, null, recipients, false, false);
	}

    /**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj temp object containing msg content.
     * @param recipient AesopEntity object representing the recipient.
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object recipient)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, new Object[]{recipient}, false, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param recipient single AesopEntity object
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object recipient,
									  boolean urgent )
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, new Object[]{recipient}, urgent, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipient single AesopEntity object
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object recipient,
									  boolean urgent,
									  boolean isPrivate)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, new Object[]{recipient}, urgent, isPrivate);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param recipientsArray array of recipient AesopEntity objects
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, recipientsArray, false, false);
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param recipients array of recipient AesopEntity objects
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent)
		throws VMException
	{
		return sendMessage(userOID, recordedLength, messageTempObj, recipientsArray, urgent, false);
	}

	/**
     * Sends a VM message read from the given stream from the current
     * mailbox owner to the specified users.
	 * <br>String recipients have the form type, field separator, id; a
	 * recipient without a type is looked up as a local user.
     *
     * @param msgStream stream holding the message content.
     * @param messageTempObj Msg object attached to the message.
     * @param recipientsArray array of recipients
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param startTime delivery time; if positive the message is held until then
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(DataInputStream msgStream,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate,
									  long startTime)
		throws VMException
	{
		// The connection is only used to store the stream and read back its size, and it is freed
		// in finally.
		VMDatabase db = VMDatabase.getObject();
		ArrayList entityList = null;
		try
		{
			String recipient = null;
			int index = 0;
			while (index < recipientsArray.length)
			{
				if (!(recipientsArray[index] instanceof AesopEntity))
				{
					recipient = (String) recipientsArray[index];
					// A string recipient is "type<FIELD_SEP>id". The separator must be past
					// position 0. A leading separator counts as "no type", so the whole string,
					// separator included, becomes the id.
					int sepIdx = recipient.indexOf(VMFutureMessageDeliveryThread.FIELD_SEP);
					String recipType = null;
					String recipId;
					if (sepIdx > 0)
					{
						recipType = recipient.substring(0, sepIdx);
						recipId = recipient.substring(sepIdx + 1);
						Debug.log(this, 3, "Recipient " + recipId + " Type " + recipType);
					}
					else
					{
						recipId = recipient;
						Debug.log(this, 3, "Recipient " + recipient + " Type Could not be found setting it to LocalUser ");
					}
					ArrayList matches;
					if (recipType != null)
					{
						// Integer.decode also accepts hex or octal forms, for example "0x400" for
						// 1024. A non-numeric type throws NumberFormatException, which the catch
						// below wraps.
						int entityType = Integer.decode(recipType);
						if (entityType == 1024)
						{
							matches = new ArrayList();
							// External users are built from the id without any directory search.
							matches.add(new ExternalUser(recipId));
						}
						else if (entityType != 32)
						{
							matches = GlobalSearch.getMatchingEntities(new AesopQuery(entityType, "id", recipId, 4), null);
						}
						else
						{
							// Collections are looked up in the scope of the text after the last
							// '/' of mailboxOwner ("x/y/z" gives "z"). With no '/' the whole owner
							// string is used.
							matches = AesopCollectionHelper.getCollectionById(recipId, 32,
									mailboxOwner.substring(mailboxOwner.lastIndexOf("/") + 1), null, 4);
						}
						Debug.log(this, 3, "AesopQuery entityType [" + entityType + "] id[" + recipId + "] " + 4);
					}
					else
					{
						AesopQuery query = new AesopQuery(1, "id", recipId, 4);
						Debug.log(this, 3, "AesopQuery entityType [LOCAL_USER] id[" + recipId + "] " + 4);
						matches = GlobalSearch.getMatchingEntities(query, null);
					}
					// A recipient is kept only when the search returns exactly one entity. Zero or
					// several matches drop it without any notification.
					if (matches != null && matches.size() == 1)
					{
						Debug.log(this, 3, "AesopQuery ArrayList returned sucessfully with size");
						AesopEntity entity = (AesopEntity) matches.get(0);
						if (entity != null)
						{
							if (entityList == null)
								entityList = new ArrayList();
							entityList.add(entity);
						}
					}
					index++;
					continue;
				}
				// An entity recipient adds the last string recipient and ends the scan
				if (entityList == null)
					entityList = new ArrayList();
				entityList.add(recipient);
				break;
			}
			// The size comes from the vm_message row "OID_<oid>". It stays 0 when no row is found.
			int msgOid = db.createLargeObjectFromSocketStream(msgStream);
			ResultSet rs = db.query("select messagesize from vm_message where messageid='OID_"
					+ msgOid + "';");
			int msgSize = 0;
			if (rs != null && rs.next())
				msgSize = rs.getInt("messagesize");
			return sendMessage(msgOid, msgSize, messageTempObj,
					entityList.toArray(new Object[entityList.size()]), urgent, isPrivate, startTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new VMException("Error in sending message", e);
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
		}
	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipients array of recipient AesopEntity objects
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate)
		throws VMException
	{
		Message msg;
		String sender = mailboxOwner;

		// The content type is always 1 here. A negative OID is not stored: the message gets OID 0
		// and type 2.
		msg = new Message(userOID, sender, 1, recordedLength);
		if(userOID<0)
		{
			msg.setMessageOID(0);
			msg.setType(2);
		}
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.addAttachment(messageTempObj);
		msg.setTaskId(taskId);

		return sendMessage(msg, recipientsArray);

	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param messageTempObj Msg object containing msg content.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipients array of recipient AesopEntity objects
     * @param startTime delivery time; if positive the message is held until then
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Message messageTempObj,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate,
									  long startTime)
		throws VMException
	{
		Message msg;
		String sender = mailboxOwner;

		msg = new Message(userOID, sender, 1, recordedLength);
		if(userOID<0)
		{
			msg.setMessageOID(0);
			msg.setType(2);
		}
		// A positive start time holds the message with status 6 until then. Zero or a negative
		// value sends it at once.
		if(startTime>0)
		{
			msg.setStartTime(startTime);
			msg.setStatus(6);
		}
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.addAttachment(messageTempObj);
		msg.setTaskId(taskId);

		return sendMessage(msg, recipientsArray);

	}

	/**
     * Sends a VM message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by its user OID
     *
     * @param userOID user OID of message.
     * @param recordedLength length of message.
     * @param urgent flag as to whether msg is to be considered urgent.
     * @param isPrivate message sensitivity marking
     * @param recipients array of recipient AesopEntity objects
     * @param startTime delivery time; if positive the message is held until then
	 *
	 * @return a VMNotification object, if required.
     */
	public VMNotification sendMessage(int userOID,
									  int recordedLength,
									  Object[] recipientsArray,
									  boolean urgent,
									  boolean isPrivate,
									  long startTime)
		throws VMException
	{
		Message msg;
		String sender = mailboxOwner;

		msg = new Message(userOID, sender, 1, recordedLength);
		if(userOID<0)
		{
			msg.setMessageOID(0);
			msg.setType(2);
		}
		msg.setUrgent(urgent);
		msg.setPrivate(isPrivate);
		msg.setTaskId(taskId);
		if(startTime>0)
		{
			msg.setStartTime(startTime);
			msg.setStatus(6);
		}

		return sendMessage(msg, recipientsArray);

	}

	/**
	 * Inserts the message into the database using the given task id.
	 */
	public static void msgInsert(Message msg, long tid) throws VMException
	{	
		VMDatabase db = null;
		try
		{
			// The connection is taken for the given task id rather than the default one. A
			// VMException rolls the insert back before it is rethrown.
			db = VMDatabase.getObject(tid);
			msg.insert(db);
			db.commit();
		}
		catch (VMException e)
		{
			if (db != null)
				db.rollback();
			throw e;
		}
		finally
		{
			if (db != null)
				VMDatabase.freeObject(db);
			db = null;
		}
	}

    /**
     * Sends a voicemail message from the current mailbox owner to the specified
     * users.
	 * <br>Message content is specified by the msg object passed.
     *
	 * If the recipient list exceeds a certain size, or contains collections
	 * (which may exceed the recipient list size when resolved), delivery of
	 * the message is forced to happen with a separate thread and not in
	 * the calling thread.  This improves the performance of the user interface
	 * because the user does not have to wait for delivery to a large recipient
	 * list to complete.  Thread forking is not used for messages with small
	 * recipient lists with no collections.
     *
     * @param messageTempObj Msg object containing msg content.
     * @param recipients array of recipient AesopEntity objects
	 *
	 * @return A VMNotification object, if required
     */
	public VMNotification sendMessage(Message messageTempObj,
									  Object[] recipientsArray)
		throws VMException
	{
		VMNotification vmNotification = null;
		LinkedList entityList = new LinkedList();
		boolean containsCollection = false;

		String sender;

		// The owner becomes the sender only when the message has none.
		if ( messageTempObj.getSender()==null )
		{
			sender = mailboxOwner;
			messageTempObj.setSender(sender);
		}
		// A non-empty display or common name from the mailbox user's entity overwrites any caller
		// name already set on the message. Entity types other than 1, 2, 4 and 8 leave it as it
		// is.
		if (user != null)
		{
			AesopEntity entity = user.getEntity();
			int type = entity.getType();
			String callerName = null;
			switch (type)
			{
				case 1:
					callerName = ((LocalUser)entity).getDisplayName();
					break;
				case 2:
				case 4:
					callerName = ((RemoteUser)(Object)entity).getDisplayName();
					break;
				case 8:
					callerName = ((AesopGroup)(Object)entity).getCommonName();
					break;
				default:
			}
			if (callerName != null && callerName.length() != 0)
				messageTempObj.setCallerName(callerName);
		}

		// The sender is read back after the default is applied, so the trace records the effective
		// sender.
		sender = messageTempObj.getSender();
	//Tracing
		if(atraceLog.if_trace(tRef,T_SEND))
		    atraceLog.clog_str(tRef,sender,M_SENDFROM,taskId);

		// Recipients are copied in order, non-entities included. Types 8, 16 and 32 force
		// background delivery whatever the count.
		for (int index = 0; index < recipientsArray.length; ++index)
		{
			if (recipientsArray[index] instanceof AesopEntity)
			{
				//If the incoming recip list contains group, hierarchy, or org
				//we are going to assume that the list might exceed 10.
				//even if groups or stuff don't exist in the recip list, not really a big deal
				switch (((AesopEntity) recipientsArray[index]).getType() )
				{
					case 8:
					case 16:
					case 32:
						containsCollection = true;
						break;
					default:
				}
			}
			entityList.add(recipientsArray[index]);
		}

		// More than 10 recipients, or any collection, queue the job and return null. Only
		// foreground delivery can return a notification.
		if (entityList.size() > 10 || containsCollection)
		{
			// Put job in queue
			//
			Debug.log(this, 3, "Sending message in background");
			MessageDeliveryThread.addJob(messageTempObj, entityList, taskId);
		}
		else
		{
			// We are within the defined recipient limit, so we can send it in the foreground
			//
			Debug.log(this, 3, "Sending message in foreground");
			vmNotification = sendMessage(messageTempObj, entityList, taskId, true);
		}

		return vmNotification;
	}
}
