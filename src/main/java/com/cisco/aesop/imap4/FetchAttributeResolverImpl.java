/*
 * Answers IMAP FETCH requests for a single voicemail message by writing body sections straight
 * from the Message to a stream, or by building values from the MsgInfo and the parsed structure.
 * The message's structure string is read once into mimeMsgStr and parsed once into mimeMsg; both
 * are then reused by BODYSTRUCTURE, RFC822.SIZE and the delegate. Any attribute not handled
 * locally goes to a MimeMessageFetchResolver that is built on first need and kept in aDelegate.
 * Each call to the two-argument getFetchAttributeValue takes an IMAPServer service slot and gives
 * it back in its finally block. A FLAGS fetch can also write to the mailbox to clear the RECENT
 * flag.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MsgInfo;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.goodserver.protocol.imap4.BodyStructure;
import com.goodserver.protocol.imap4.BodyStructureFactory;
import com.goodserver.protocol.imap4.FetchAttribute;
import com.goodserver.protocol.imap4.FetchAttributeResolver;
import com.goodserver.server.imap4.MimeMessageFetchResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Resolves FETCH attributes for one voicemail message. BODY sections, BODYSTRUCTURE, UID, FLAGS
 * and RFC822.SIZE are answered here. Anything else goes to a MimeMessageFetchResolver built from
 * the message structure, which is parsed once and cached.
 */
public class FetchAttributeResolverImpl implements FetchAttributeResolver {
	private static Logger aLogger = Logger.getLogger(FetchAttributeResolverImpl.class.getName());
	/**
	 * Built lazily from mimeMsg by getDelegate on the first delegated fetch and reused for later
	 * calls.
	 */
	MimeMessageFetchResolver    aDelegate;
	VMUser imapUser                  = null;
	Mailbox mailbox                  = null;
	MsgInfo msgInfo                  = null;
	Message message                  = null;
	/**
	 * Cached structure string, filled either by getMimeMessage or by the RFC822.SIZE branch,
	 * whichever runs first.
	 */
	String mimeMsgStr				 = null;
	/**
	 * Cached parse of mimeMsgStr, filled either by getDelegate or by the BODYSTRUCTURE branch.
	 */
	MimeMessage mimeMsg				 = null;

	public FetchAttributeResolverImpl(VMUser user, Mailbox mb, MsgInfo info, Message msg) {
		imapUser = user;
		mailbox = mb;
		msgInfo = info;
		message = msg;
		if (message != null)
			message.setRecipient(user);
	}

	/**
	 * The OutputStream variant's value, with what it writes returned as bytes.
	 */
	public Object getFetchAttributeValue(FetchAttribute attr) throws IOException, MessagingException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Object value = getFetchAttributeValue(attr, os);
		// Streamed sections write to os and return "", so a non-empty buffer is taken as the
		// answer. Attributes such as UID or FLAGS write nothing, so their returned object passes
		// through unchanged.
		return os.size() > 0 ? os.toByteArray() : value;
	}

	/**
	 * The local shadows the field; callers store the result themselves.
	 */
	private String getMimeMessageString() throws VMException {
		String mimeMsgStr = message.getMessageStructure();
		aLogger.fine("The MimeMessage string is " + mimeMsgStr);
		return mimeMsgStr;
	}

	private MimeMessage getMimeMessage() throws VMException, MessagingException {
		if (mimeMsgStr == null) 
			mimeMsgStr = getMimeMessageString();
		// The default Session is one instance shared across the JVM, created from the system
		// properties on first use.
		Session session = Session.getDefaultInstance(System.getProperties());
		// getBytes uses the platform default charset.
		MimeMessage mimeMsg = new MimeMessage(session, new ByteArrayInputStream(mimeMsgStr.getBytes()));
		aLogger.fine("The MimeMessage is obtained");
		return mimeMsg;
	}

	private MimeMessageFetchResolver getDelegate() throws VMException, MessagingException {
		if (mimeMsg == null)
			mimeMsg = getMimeMessage();
		// A new resolver is built on every call; only the caller's assignment to aDelegate makes
		// it reused.
		MimeMessageFetchResolver delegate = new MimeMessageFetchResolver(mimeMsg);
		aLogger.fine("The MimeMessageFetchResolver is obtained");
		return delegate;
	}

	private void setBodyStructurePartSize(BodyStructure bs) throws VMException, MessagingException {
    	// Both sizes are read from the message even when bs is null. If there are neither audio
    	// nor fax attachments, the structure is left exactly as parsed.
    	int wavAttachSize = message.getBase64EncodedSizeForAttachements();
    	aLogger.fine("The base64 size of the attachments is " + wavAttachSize);
    	int[] faxAttachSizes = message.getFaxAttachmentSize();
    	aLogger.fine("The number of fax attachments is " + faxAttachSizes.length);
	    if(bs == null || (wavAttachSize == 0 && faxAttachSizes.length == 0)) {
	        return;
	    }

	    BodyStructure.BodyTypeMPart bodyType = bs.getBodyTypeMPart();
	    int faxAttachIndex = 0;
	    if (bodyType != null) {
	        List parts = bodyType.getBody();
	        if (parts != null) {
	            // Starts at 1, skipping the first part. Every audio part gets the same total audio
	            // size, while each image part takes the next fax size in order.
	            for(int i=1; i<parts.size(); i++) {
	                BodyStructure part = (BodyStructure) parts.get(i);
	                if (part != null) {
	                    BodyStructure.BodyType1Part typePart = part.getBodyType1Part();
	                    if (typePart != null) {
	                        BodyStructure.BodyTypeBasic basicPart = typePart.getBodyTypeBasic();
	                        if (basicPart != null && basicPart.getMediaType().equalsIgnoreCase("Audio")) {
	                            // Example: with an audio size of 1000, fax sizes {500, 700} and
	                            // parts [text, audio, image, image], the audio part gets 1000 and
	                            // the two images get 500 and 700.
	                            basicPart.setBodyFieldOctets(Integer.toString(wavAttachSize));
	                        }
	                        else if (basicPart != null && basicPart.getMediaType().equalsIgnoreCase("image")) {
	                        	aLogger.fine("Fax attach. " + faxAttachIndex + " size:" + faxAttachSizes[faxAttachIndex]);
	                            // The index advances only on image parts, so the n-th image part
	                            // takes the n-th fax size.
	                            basicPart.setBodyFieldOctets(Integer.toString(faxAttachSizes[faxAttachIndex++]));
	                        }
	                    }
	                }
	            }
	        }
	    }
	}

	public Object getFetchAttributeValue(FetchAttribute attr, OutputStream os) throws IOException, MessagingException {
		String     name    = attr.getName();
		FetchAttribute.Section section = attr.getSection();
		String     text    = (section != null ? section.getText() : null);
		int        part    = -1;

		// A missing or empty section means the whole message (0). Non-numeric text such as HEADER
		// or TEXT leaves -1.
		try {
			if(text == null || text.length() == 0)
				part = 0;
			else
				part = Integer.parseInt(text);
		}
		catch (NumberFormatException nfe) {
		}
		// Acquired before the try so the finally releases exactly one slot on every path after
		// this.
		IMAPServer.waitForServiceSlot();
		aLogger.fine("The fetch attribute, " + name + ", " + text);
		try {
			if(FetchAttribute.BODY.getName().equalsIgnoreCase(name)) {
				// Part 0 (BODY[] or BODY[0]) streams the whole MIME message.
				if(part == 0) {
					aLogger.fine("Start writing mime message");
					message.writeMimeMessage(os);
					aLogger.fine("Done writing mime message");
					return "";
				}
				else if(part == 2) {
					// Part 2 is the first attachment. It is the audio when the message has valid
					// audio oids, and otherwise fax 1.
					if (message.getValidAudioOids().length > 0)
					{
						aLogger.fine("Start writing wav file");
						message.writeAudioAttachmentsAsBase64(os);
						aLogger.fine("Done writing wav file");
						return "";
					}
					else
					{
						aLogger.fine("Start writing tif file");
						message.writeFaxAttachmentsAsBase64(os, 1);
						aLogger.fine("Done writing tif file");
						return "";
					}
				}
				else if(part > 2) {
					// Maps the IMAP part number to a fax index. With audio, part 3 becomes fax 1,
					// since part 2 is the audio. Without audio, part 3 becomes fax 2, since part 2
					// was already fax 1.
					if (message.getValidAudioOids().length > 0)
					{
						part = part -2;
					}
					else
					{
						part = part -1;
					}
					
					aLogger.fine("Start writing tif file");
					message.writeFaxAttachmentsAsBase64(os, part);
					aLogger.fine("Done writing tif file");
					return "";
				}
				else if (text.equalsIgnoreCase("HEADER")) {
					message.writeMimeHeader(os);
					return "";
				}
				else if (text.equalsIgnoreCase("TEXT")) {
					message.writeMimeMessage(os,false);
					return "";
				}
				// Any other BODY section goes to the delegate.
				if (aDelegate == null) {
					aDelegate = getDelegate();
				}
				aLogger.fine(" delegate returning , " + name + ", " + text 
						+ aDelegate.getFetchAttributeValue(attr));
				return aDelegate.getFetchAttributeValue(attr);
			}
			else if(FetchAttribute.BODYSTRUCTURE.getName().equalsIgnoreCase(name)) {
	    		if (mimeMsg == null)
	    			mimeMsg = getMimeMessage();
	            // The parsed octet counts are then replaced by setBodyStructurePartSize with the
	            // attachment sizes the message reports.
	            BodyStructure bs = BodyStructureFactory.create(mimeMsg);
	            setBodyStructurePartSize(bs);
	            aLogger.fine("The BodyStructure is returned from FetchAttributeResolverImpl");
	            return bs;
			}
			else if(FetchAttribute.UID.getName().equalsIgnoreCase(name)) {
				aLogger.fine("returning UID " + msgInfo.getUID());
				// The UID is boxed as an Integer.
				return new Integer(msgInfo.getUID());
			}
			else if(FetchAttribute.FLAGS.getName().equalsIgnoreCase(name)) {
				Flags flags = new Flags();
				// Status 2 reports SEEN; status 3 reports DELETED and SEEN.
				if (msgInfo.getStatus() == 2) {
					flags.add(Flags.Flag.SEEN);
				}
				if (msgInfo.getStatus() == 3) {
					flags.add(Flags.Flag.DELETED);
					flags.add(Flags.Flag.SEEN);
				}
				// Reporting RECENT also clears it in the mailbox, so only the first FLAGS fetch
				// sees it. The saved MsgInfo carries just the UID and recent=false.
				if (msgInfo.isRecent()) {
					flags.add(Flags.Flag.RECENT);
					// reset the Recent flag
					MsgInfo msgi = new MsgInfo(msgInfo.getUID());
					msgi.setRecent(false);
					aLogger.fine("Resetting the RECENT flags");
					mailbox.saveMessage(msgi);
				}
				if (msgInfo.isAnswered()) {
					flags.add(Flags.Flag.ANSWERED);
				}
				if(msgInfo.isFlagged()) {
					flags.add(Flags.Flag.FLAGGED);
				}
				// RECENT is already cleared in the mailbox at this point, even though this reply
				// still includes it.
				aLogger.fine("retuning flags, " + flags.getSystemFlags());
				return flags;
			}
			else if(FetchAttribute.RFC822_SIZE.getName().equalsIgnoreCase(name)) {
				if (mimeMsgStr == null)
					mimeMsgStr = getMimeMessageString();
				// Adds the base64 attachment size to the structure string's byte length, the same
				// audio size BODYSTRUCTURE reports.
				int size = message.getBase64EncodedSizeForAttachements() +
					mimeMsgStr.getBytes().length;
				aLogger.fine("returning RFC822.SIZE=" + size);
				return new Integer(size);
			}
			// Any attribute name not matched above is resolved by the delegate.
			if (aDelegate == null) {
				aDelegate = getDelegate();
			}
			aLogger.fine(" delegate returning , " + name + ", " + text 
					+ aDelegate.getFetchAttributeValue(attr));
			return aDelegate.getFetchAttributeValue(attr);
		} catch (Exception e) {
			// Every failure is logged and rethrown as a MessagingException that wraps the cause.
			// This includes a VMException from the message and an IOException from the stream.
			aLogger.log(Level.SEVERE, e.getMessage(), e);
			throw new MessagingException(e.getMessage(), e);		
		} finally {
			// Runs after the return value has been computed or after the exception has been
			// wrapped, so the slot taken above is always given back.
			IMAPServer.releaseServiceSlot();
		}
	}
}
