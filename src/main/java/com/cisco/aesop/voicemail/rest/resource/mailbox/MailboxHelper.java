/*
 * Moves mailbox data between the REST Mailbox and MailboxUsage models and the voicemail system
 * database. Create and delete write to the "createMbx" and "deleteMbx" entries under
 * /sw/apps/Voicemail. Reads and updates work on the attributes of one node under
 * /sw/apps/Voicemail/mailboxes, keyed by a mailbox id that is either passed in or resolved from
 * the owner id through VMClient. Each method opens its own sysdbAccess, releases it in finally,
 * and turns a sysdbException into a RestException with a per-operation code (5000 create, 5001
 * read, 5002 update, 5003 delete, 5004 usage). Announcement-only mailboxes (mailboxFlag 1) skip
 * all message-related attributes.
 */
package com.cisco.aesop.voicemail.rest.resource.mailbox;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.client.VMClient;
import com.cisco.aesop.voicemail.rest.model.mailbox.Mailbox;
import com.cisco.aesop.voicemail.rest.model.mailbox.MailboxUsage;
import com.cisco.aesop.voicemail.rest.model.mailbox.PinlessLogin;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;

public class MailboxHelper {

    /**
     * Reuses the resource's tracer, so helper and resource log under the same category.
     */
    static final VMResourcesTracer tracer = MailboxResource.tracer;

	
	
	/**
	 * Writes size, flag and owner to the "createMbx" entry and takes the new mailbox id from the
	 * -1000 error raised there. It then applies the remaining payload fields through
	 * setMailboxAttributes with newMailbox true. Returns the mailbox URI string built from the
	 * owner id, not from the mailbox id.
	 */
	public static String createMailbox(Mailbox mailbox) throws RestException {
		String returnVal = null;
		Integer mbxSize = null;

		sysdbAccess sysdb = null;
		try {		
		    sysdb = new sysdbAccess("/sw/apps/Voicemail");
		    attrValue ownerId = new attrValue(mailbox.getOwnerId()), 
			    size = null, 
			    flag = null;
			mbxSize = mailbox.getMailboxSize();
			if (mbxSize != null) {
				size = new attrValue(mbxSize.intValue());
			} else {
				// Size 0 is written when the payload has no size.
				size = new attrValue(0);              // use default mailbox size
			}
			
			// The flag is 1 only when the getter returns Boolean.TRUE; null or Boolean false both
			// store 0.
			flag = (mailbox.getAnnouncementOnly() == Boolean.TRUE) ?
			        new attrValue(1) :
			        new attrValue(0);

            try {
    				// Success does not return normally here: the new mailbox id is reported
    				// through the error handled below, so returnVal stays null unless that error
    				// arrives.
    				sysdb.set("createMbx", "mailboxSize", size);
    				sysdb.set("createMbx", "mailboxFlag", flag);
    				sysdb.set("createMbx", "ownerDn", ownerId);
            }
            catch(xactSysdbException e) {
                // Any error code other than -1000 is rethrown and leaves creation failed.
                if(e.errcode() != -1000) {
                   throw e; 
                }
                else {                      // error -1000 reports the created mailbox id in its message
                    returnVal = e.getMessage();
                }
            }
	    } catch (sysdbException e) {
	        String message = "Exception while creating mailbox for subscriber - " + mailbox.getOwnerId() + ". ";
			String tracerMessage = "MailboxHelper.createMailbox():  " + message;
	        tracer.exception(tracerMessage, e);
	        throw new RestException(5000, message + e.getMessage());
		} finally {
			// A release failure is swallowed so it cannot replace the result or the exception
			// already in flight.
			try {
				if (sysdb != null) {
					sysdb.relse();
				}
			} catch (Exception e) {}  // catch all
		}
		
		// Runs after the create connection is released; setMailboxAttributes opens its own access
		// to the mailboxes node.
		setMailboxAttributes(mailbox.getOwnerId(), returnVal, mailbox, true);

        return MailboxResource.getMailboxURI(mailbox.getOwnerId());
	}
	
	
	/**
	 * When mbxId is null it is resolved from ownerId, which throws 999 if the owner has no
	 * mailbox. A null fields set means every field; an empty set returns a Mailbox holding only
	 * its URI. For example, fields {"usage"} on an announcement mailbox (flag 1) also yields only
	 * the URI, because usage is read only for non-announcement mailboxes.
	 */
	public static Mailbox readMailbox(String ownerId, String mbxId, FieldsSet fields)
			throws RestException {
		tracer.info("Read mailbox - ownerid:" + ownerId);
		
		if (mbxId == null) 
		    mbxId = resolveMailboxId(ownerId);

		tracer.info("Read mailbox - mbxId: " + mbxId);
		
		Mailbox mailbox = new Mailbox();
		mailbox.setResourceURI(MailboxResource.getMailboxURI(ownerId));
		if (fields != null && fields.isEmpty()) {
			return mailbox; // no other details to read
		}
		
		if (fields == null || fields.contains("ownerId")) {
		    mailbox.setOwnerId(ownerId);
		}

		sysdbAccess sysdb = null;
		try {
			sysdb = new sysdbAccess("/sw/apps/Voicemail/mailboxes");
			// mailboxFlag is read even when announcementOnly was not requested, because it decides
			// whether the message fields below are read.
			boolean isAnnouncementOnly = (sysdb.get(mbxId, "mailboxFlag", attrType.INT32).int32() 
											      == 1);
			
			if (fields == null || fields.contains("announcementOnly")) {
			    mailbox.setAnnouncementOnly(isAnnouncementOnly);
			}
			
			if (fields == null || fields.contains("enabled")) {
			    mailbox.setEnabled(sysdb.get(mbxId, "enabled", attrType.INT32).int32() == 1);
			}

			if (fields == null || fields.contains("description")) {
				String description = sysdb.get(mbxId, "mailboxDesc", attrType.STR).str();
				// An empty stored description is left unset rather than returned as "".
				if (description != null && description.length() > 0) {
					mailbox.setDescription(description);
				}
			}
			
			if (fields == null || fields.contains("mailboxSize")) {
			    mailbox.setMailboxSize(sysdb.get(mbxId, "mailboxSize", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("playTutorial")) {
			    mailbox.setPlayTutorial(sysdb.get(mbxId, "playTutorial", attrType.INT32).int32() == 1);
			}
			
			if (fields == null || fields.contains("pinlessLogin")) {
				int pinless = sysdb.get(mbxId, "pinlessLogin", attrType.INT32).int32();
				// Stored values other than 0, 1 or 2 come back as a null pinlessLogin.
				PinlessLogin pinlessLogin = pinlessLoginFromInt(pinless);

				mailbox.setPinlessLogin(pinlessLogin);
			}

			if (!isAnnouncementOnly) {		// set these properties only if not announcement only
				
				if (fields == null || fields.contains("messageSize")) {
				    mailbox.setMessageSize(sysdb.get(mbxId, "messageSize", attrType.INT32).int32());
				}

				if (fields == null || fields.contains("messageExpiry")) {
				    mailbox.setMessageExpiry(sysdb.get(mbxId, "expiryTime", attrType.INT32).int32());
				}

                if (fields == null || fields.contains("faxEnabled")) {
                    mailbox.setFaxEnabled(sysdb.get(mbxId, "faxEnabled", attrType.INT32).int32() == 1);
                }

				if (fields == null || fields.contains("usage")) {
				    // Passes null fields, so the nested usage always carries every counter. It
				    // opens a second access while this one is still held.
				    mailbox.setUsage(readMailboxUsage(ownerId, mbxId, null));
				}
			}
		} catch (sysdbException e) {
	        String message = "Exception while reading mailbox usage for subscriber - " + ownerId + ". ";
			String tracerMessage = "MailboxHelper.readMailbox():  " + message + " mailboxId - " + mbxId;
	        tracer.exception(tracerMessage, e);
	        throw new RestException(5001, message + e.getMessage());
		} finally {
			try {
				if (sysdb != null) {
					sysdb.relse();
				}
			} catch (Exception e) { } // catch all
		}
		
		return mailbox;
	}
	
	
	/**
	 * @return mailbox usage object, null if announcement mailbox
	 * @throws RestException
	 */
	public static MailboxUsage readMailboxUsage(String ownerId, FieldsSet fields)
			throws RestException {
		// Resolves the mailbox id, throwing 999 if none exists. It then reads only the flag in a
		// short-lived connection that is released before the private overload opens its own.
		String mbxId = resolveMailboxId(ownerId);
        
		sysdbAccess sysdb = null;
        int mailboxFlag = 0;
		try {
    		sysdb = new sysdbAccess("/sw/apps/Voicemail/mailboxes");
    		mailboxFlag = sysdb.get(mbxId, "mailboxFlag", attrType.INT32).int32();
	    } catch (sysdbException e) {
	        String message = "Exception while reading mailbox usage for subscriber - " + ownerId + ". ";
			String tracerMessage = "MailboxHelper.readMailboxUsage():  " + message + " mailboxId - " + mbxId;
	        tracer.exception(tracerMessage, e);
	        throw new RestException(5004, message + e.getMessage());
        } finally {
			try {
				if (sysdb != null) {
					sysdb.relse();
				}
			} catch (Exception e) { } // catch all
		}
		
		
		// Usage is only read for non-announcement mailboxes; the private overload below does not
		// check the flag itself.
		if (mailboxFlag == 1) {
			return null;		// no usage available for announcement mailbox
		}
		
		return readMailboxUsage(ownerId, mbxId, fields);
	}
	
	
	/**
	 * Builds a usage object with its usage URI and reads each requested counter as a separate
	 * INT32 attribute. Null fields means all counters; an empty set returns the URI alone. The
	 * caller must already know the mailbox id and whether the mailbox is announcement-only.
	 */
	private static MailboxUsage readMailboxUsage(String ownerId, String mbxId, FieldsSet fields) 
			throws RestException {
		MailboxUsage mbxUsage = new MailboxUsage();
		mbxUsage.setResourceURI(MailboxResource.getMailboxUsageURI(ownerId));
		
		if (fields != null && fields.isEmpty()) {
			return mbxUsage; 		// no other details to read
		}
		
		sysdbAccess sysdb = null;
		try {
			sysdb = new sysdbAccess("/sw/apps/Voicemail/mailboxes");
			if (fields == null || fields.contains("timeUsed")) {
			    mbxUsage.setTimeUsed(sysdb.get(mbxId, "totalTime", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("totalMessagesCount")) {
			    mbxUsage.setTotalMessagesCount(sysdb.get(mbxId, "numMsgs", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("newMessagesCount")) {
			    mbxUsage.setNewMessagesCount(sysdb.get(mbxId, "numNewMsgs", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("savedMessagesCount")) {
			    mbxUsage.setSavedMessagesCount(sysdb.get(mbxId, "numSavedMsgs", attrType.INT32).int32());
			}

			if (fields == null || fields.contains("lastAccessed")) {
				String lastAccessed = sysdb.get(mbxId, "lastAccessedTime", attrType.STR).str();
				// An empty last-accessed string is left unset.
				if (lastAccessed != null && lastAccessed.length() > 0) {
					mbxUsage.setLastAccessed(lastAccessed);
				}
			}
	
			if (fields == null || fields.contains("deletedMessagesCount")) {
			    mbxUsage.setDeletedMessagesCount(sysdb.get(mbxId, "numDeletedMsgs", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("faxMessagesCount")) {
			    mbxUsage.setFaxMessagesCount(sysdb.get(mbxId, "numFaxMsgs", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("futureMessagesCount")) {
			    mbxUsage.setFutureMessagesCount(sysdb.get(mbxId, "futureMsgs", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("broadcastMessagesCount")) {
			    mbxUsage.setBroadcastMessagesCount(sysdb.get(mbxId, "numBroadcastMsgs", attrType.INT32).int32());
			}
			
			if (fields == null || fields.contains("inUse")) {
			    // inUse is true only when "busy" is exactly 1.
			    mbxUsage.setInUse(sysdb.get(mbxId, "busy", attrType.INT32).int32() == 1);
			}
		} catch (sysdbException e) {
		    String message = "Exception while reading mailbox usage for subscriber - " + ownerId + ". ";
			String tracerMessage = "MailboxHelper.readMailboxUsage():  " + message + " mailboxId - " + mbxId;
	        tracer.exception(tracerMessage, e);
	        throw new RestException(5004, message + e.getMessage());
		} finally {
			try {
				if (sysdb != null) {
					sysdb.relse();
				}
			} catch (Exception e) { } // catch all
		}
		
		return mbxUsage;
	}
	
    /**
     * Walks the child nodes of the mailboxes directory, treating each node name as a mailbox id.
     * The owner id is the text after the last '/' of its ownerDn: "x/y/user1" gives "user1", and a
     * value with no '/' is used whole. Each mailbox is read through readMailbox with the id
     * already known, so VMClient is not queried. A failure on any mailbox aborts the whole listing
     * with a RestException instead of returning a partial list.
     */
    public static BaseElementList readAllMailbox(FieldsSet fields) throws RestException {
    	sysdbAccess sysdb = null;
    	sysdbDir sd = null;
    	try {
    	    tracer.info("Read all mailboxes !!");
    		String MBC_PATH = "/sw/apps/Voicemail";
    		sysdb = new sysdbAccess(MBC_PATH + "/mailboxes");
    		sd = new sysdbDir("/sw/apps/Voicemail/mailboxes");
    		Iterator it = sd.node_iterator();
    		sysdbNode item;
    		ArrayList mailboxList = new ArrayList();
    		
    		while (it.hasNext()) {
    			item = (sysdbNode) it.next();
    			String mbxId = item.name();
    			tracer.info("Reading mailbox id - " + mbxId);
    			
    			// Only the node's name is needed, so the node is released right after the name is
    			// taken.
    			item.relse(); 
    			String ownerDn =  sysdb.get(mbxId, "ownerDn", attrType.STR).str();
    			String ownerId = ownerDn.substring(ownerDn.lastIndexOf("/") + 1);

    			Mailbox mbx = readMailbox(ownerId, mbxId, fields);
    			tracer.info("Read mail box success - " + mbx.getResourceURI());
    			mailboxList.add(mbx);
    		}
    		BaseElementList baseElementList = new BaseElementList();
    		baseElementList.setBaseElement(mailboxList);
    		return baseElementList;
    	} catch (sysdbException e) {
            String message = "Exception while reading all mailboxes. ";
    		String tracerMessage = "MailboxHelper.readAllMailbox():  " + message;
            tracer.exception(tracerMessage, e);
            throw new RestException(5001, message + e.getMessage());
    	} finally {
    		// The directory and the access are released in separate try blocks, so a failure
    		// releasing one still lets the other be released.
    		try {
    			if (sd != null) {
    				sd.relse();
    			}
    		} catch (Exception e) { } // catch all
    		try {
    			if (sysdb != null) {
    				sysdb.relse();
    			}
    		} catch (Exception e) { } // catch all
    	}
    }
	
	
	/**
	 * Updates the allowed fields in the mailbox object. Other fields,
	 * if specified, are ignored.
	 * 
	 * @throws RestException
	 */
	public static void updateMailbox(String ownerId, Mailbox mailbox)
			throws RestException {
		String mbxId = resolveMailboxId(ownerId);
		// newMailbox false lets mailboxSize from the payload be written as well.
		setMailboxAttributes(ownerId, mbxId, mailbox, false);
	}
	
	
	/**
	 * Writes only the payload fields that are non-null; a null field leaves the stored value
	 * unchanged. Booleans are stored as 1 or 0. Whether the mailbox is announcement-only comes
	 * from the stored flag, not the payload, so a payload cannot change the flag. ownerId is used
	 * only in error messages.
	 */
	public static void setMailboxAttributes(String ownerId, String mbxId, Mailbox mailbox, boolean newMailbox) throws RestException {
   		sysdbAccess sysdb = null;
   		try {
    		sysdb = new sysdbAccess("/sw/apps/Voicemail/mailboxes");
    		boolean isAnnouncementOnly = (sysdb.get(mbxId, "mailboxFlag", attrType.INT32).int32() == 1);

    		// a new mailbox already got its size at creation
    		if (!newMailbox && mailbox.getMailboxSize() != null) {
    			sysdb.set(mbxId, "mailboxSize", new attrValue(mailbox.getMailboxSize().intValue()));
    		}

    		if (mailbox.getDescription() != null) {
    			sysdb.set(mbxId, "mailboxDesc", new attrValue(mailbox.getDescription()));
    		}
    		
    		if (!isAnnouncementOnly) {		// save these properties only if not announcement only
        		if (mailbox.getFaxEnabled() != null) {
        		    sysdb.set(mbxId, "faxEnabled",
        			        mailbox.getFaxEnabled().booleanValue() ? new attrValue(1) : new attrValue(0));
        		}
            				    
        		if (mailbox.getMessageExpiry() != null) {
        		    sysdb.set(mbxId, "expiryTime", new attrValue(mailbox.getMessageExpiry().intValue()));
        		}
        		
        		if (mailbox.getMessageSize() != null) {
        		    sysdb.set(mbxId, "messageSize", new attrValue(mailbox.getMessageSize().intValue()));
        		}
                			
    		}
			
			// A null pinlessLogin maps to null, so nothing is written.
			Integer pinlessLogin = pinlessLoginToInteger(mailbox.getPinlessLogin());
			if (pinlessLogin != null) {
				sysdb.set(mbxId, "pinlessLogin", new attrValue(pinlessLogin.intValue()));
			}
			
			if (mailbox.getPlayTutorial() != null) {
			    sysdb.set(mbxId, "playTutorial",
			        mailbox.getPlayTutorial().booleanValue() ? new attrValue(1) : new attrValue(0));
			}
			
			if (mailbox.getEnabled() != null) {
			    sysdb.set(mbxId, "enabled",
			        mailbox.getEnabled().booleanValue() ? new attrValue(1) : new attrValue(0));
			    
			}
    	} catch (sysdbException e) {
    	    String message = "Exception while updating mailbox for subscriber - " + ownerId + ". ";
			String tracerMessage = "MailboxHelper.updateMailbox():  " + message + " mailboxId - " + mbxId;
	        tracer.exception(tracerMessage, e);
    	    throw new RestException(5002, message + e.getMessage());
    	} finally {
    		try {
    			if (sysdb != null) {
    				sysdb.relse();
    			}
    		} catch (Exception e) { }   // catch all
		}
	}
	
	
	/**
	 * Deletes by writing the owner id to the "deleteMbx" entry, so no mailbox-id lookup happens
	 * here.
	 */
	public static void deleteMailbox(String ownerId) throws RestException {
		sysdbAccess sysdb = null;
	    try {
			sysdb = new sysdbAccess("/sw/apps/Voicemail");
			sysdb.set("deleteMbx", "ownerDn", new attrValue(ownerId));
		} catch (sysdbException e) {
		    String message = "Exception while deleting mailbox for subscriber - " + ownerId + ". ";
		    String tracerMessage = "MailboxHelper.deleteMailbox():  " + message;
            tracer.exception(tracerMessage, e);
            throw new RestException(5003, message + e.getMessage());
		} finally {
			try {
				if (sysdb != null) {
					sysdb.relse();
				}
			} catch (Exception e) { } // catch all
		}
	}
	
	
	/**
	 * VMClient returns a ';'-separated list of mailbox ids; a null or blank result throws 999.
	 * Only the text before the first ';' is kept, so "42;43" resolves to "42".
	 */
	static String resolveMailboxId(String ownerId) throws RestException {
		String mbxId = null;
		mbxId = VMClient.getOwnerMbxs(ownerId);  
		if (mbxId == null || mbxId.trim().length() == 0) {
		    String message = "No mailbox found for ownerId " + ownerId;
		    String tracerMessage = "MailboxHelper.resolveMailboxId(): " + message;
		    tracer.error(tracerMessage);
			throw new RestException(999, message);
		}
		return mbxId.substring(0, mbxId.indexOf(';'));
	}
	
	
	/**
	 * Encodes AnyPhone as 2, SubscribersPhone as 1 and Disabled as 0, the inverse of
	 * pinlessLoginFromInt; any other input gives null.
	 */
	private static Integer pinlessLoginToInteger(PinlessLogin pinless) {
		if (pinless == null) {
			return null;
		}
		if (pinless == PinlessLogin.AnyPhone) {
			return new Integer(2);
		} else if (pinless == PinlessLogin.SubscribersPhone) {
			return new Integer(1);
		} else if (pinless == PinlessLogin.Disabled) {
			return new Integer(0);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Decodes the stored value using the same numbering; values other than 0, 1 and 2 give null.
	 */
	private static PinlessLogin pinlessLoginFromInt(int pinless) {
		if (pinless == 2) {
			return PinlessLogin.AnyPhone;
		} else if (pinless == 1) {
			return PinlessLogin.SubscribersPhone; 
		} else if (pinless == 0) {
			return PinlessLogin.Disabled;
		} else {
			return null;
		}
	}
}
