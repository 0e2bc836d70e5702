/*
 * Writes a stored voicemail to the SMTP output as a VPIM multipart message. sendVpim fetches the
 * message and calls encapsulateMessage. That method writes the headers, an optional vCard, the
 * spoken name and the body parts, and recurses for each attached message with a level-numbered
 * boundary. encodeMessage streams the body from a database large object, Base64-encoding audio
 * (optionally converted to half size through agcNative) or fax data. Every write goes through the
 * send helpers, which throw "Output aborted" when the sender thread refuses data. originatorVPIM
 * is set on the first call and never reset, so later calls on the same instance keep it.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.agc.agcNative;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.voicemail.client.Message;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class VpimSender {

    /**
     * Fixed at construction; encapsulateMessage appends the nesting level for inner parts, so each
     * level has a distinct delimiter.
     */
    private String boundary = null;
    /**
     * Filled only while still null, by the outermost encapsulateMessage call; nested parts are
     * addressed back to it.
     */
    private String originatorVPIM = null;   // VPIM address of the outermost originator
    private SmtpSenderThread sst = null;
    private VMInterface vmIntf = null;

    // size used for reading from fax source
    private final int LO_READ_SIZE_FOR_FAX = (64 * 1024) ;
    // size used for reading voice data; a multiple of 3 so that each
    // chunk base64-encodes without padding
    private final int LO_READ_SIZE_FOR_VOICE = 65436;

    protected VpimSender(SmtpSenderThread sst) {
	this(sst, null);
    }

    protected VpimSender(SmtpSenderThread sst, VMInterface vmIntf) {
	this.sst = sst;
	this.vmIntf = vmIntf;
	// The current milliseconds make the delimiter vary between instances; level 2 of the same
	// message uses this value with "2" appended.
	this.boundary = "==VpimMsg==" + new Long(System.currentTimeMillis()).toString();
    }
    
    // send Vpim Message.
    // senderId       originators Aesop ID
    // recipients     one or more recipient email/phone addresses
    // msgId          the id of the message to send
    // encoding       0 = send the audio as-is (Audio/x-wav)
    //                1 = convert the audio to half size (Audio/32KADPCM)
    protected void sendVpim(String senderId, LinkedList recipients, String msgId, int encoding, boolean spokenName, boolean vCard) throws SmtpException
    {
	try {
	    // A new interface replaces any instance given to the constructor, and the finally block
	    // releases it.
	    vmIntf = new VMInterface();

	    if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VSEND)) {
		atraceLog.log_str(SmtpTrace.tRef2, "VPIM", SmtpTrace.M_VSEND);
	    }

	    Message msg = vmIntf.getMessage(msgId);
	    // Level 0 with originalMultiMsg false writes the top-level headers without a
	    // Message/RFC822 wrapper.
	    encapsulateMessage(0, senderId, recipients, msg, encoding, spokenName, vCard, false);
	    
	} catch (Exception e) {
	    // Do not report an error if connection was lost.
	    String reason = e.getMessage();
	    // "Output aborted" comes from the send helpers when the thread stops accepting output;
	    // only that case is dropped silently, and a null message is still rethrown.
	    if (reason == null || reason.indexOf("Output aborted") == -1) {
		e.printStackTrace();
		throw new SmtpException(e);
	    }
	} finally {
	    if (vmIntf != null) vmIntf.release();
	}
    }

    private String encloseAddress(String addrString) {
	return encloseAddress(addrString, false);
    }

    /**
     * An address that already contains '<' is returned unchanged unless removeBrackets is set, in
     * which case the text between the brackets is rewrapped: "Jo <a@b>" becomes "<a@b>", and a
     * bare "a@b" becomes "<a@b>".
     */
    private String encloseAddress(String addrString, boolean removeBrackets) {
	String tmp = addrString;
	int index = tmp.indexOf("<");
	if (index != -1) {
            if (removeBrackets == false) {
                return tmp;
            }
            tmp = tmp.substring(index+1);
            index = tmp.indexOf(">");
            if (index != -1) {
                tmp = tmp.substring(0, index);
            }
	}
	return "<" + tmp + ">";
    }

    private void send(String s) throws SmtpException {
	// A false return from the thread means the output was stopped; throwing ends the whole
	// message.
	if (sst.send(s)) {
	    if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VSEND)) {
		atraceLog.log_str(SmtpTrace.tRef2, "VPIM: " + s, SmtpTrace.M_VSEND);
	    }
	} else {
	    throw new SmtpException("Output aborted");
	}
    }

    private void sendAudio(String s) throws SmtpException {
	if (sst.send(s)) {
	    if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_AUDIO)) {
		atraceLog.log_str(SmtpTrace.tRef2, "VPIMAUDIO: " + s, SmtpTrace.M_VSEND);
	    }
	} else {
	    throw new SmtpException("Output aborted");
	}
    }

    private void sendFax(String s) throws SmtpException {
	// Unlike sendAudio, which passes text that is already encoded, this hands raw data to
	// sendBase64 for the thread to encode.
	if (sst.sendBase64(s)) {
	    if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_AUDIO)) {
		atraceLog.log_str(SmtpTrace.tRef2, "VPIMFAX: " + s, SmtpTrace.M_VSEND);
	    }
	} else {
	    throw new SmtpException("Output aborted");
	}
    }

    protected void encapsulateMessage(int messageLevel, String originatorID,
	    LinkedList recipients, Message msg, int encoding,
	    boolean spokenName,
	    boolean vCard, boolean originalMultiMsg) throws SmtpException {

	Debug.log(this, 3, "Preparing voicemail message");

	// Level 0 uses the base boundary as is; level 1 uses it with "1" appended.
	String bdry = boundary + ((messageLevel == 0) ? "" : new Integer(messageLevel).toString());

	// A null message returns before any output, so no closing boundary is written for it.
	if (msg == null) {
	    return;
	}

	// Make sure nested messages are "forwarded" in Message/RFC822 format
	if (originalMultiMsg || messageLevel > 0) {
	    send("Content-type: Message/RFC822\r\n");
	    send("Content-Transfer-Encoding: 7bit\r\n\r\n");
	}

	// To:

	for (int i=0; i < recipients.size(); i++) {
	    send("To: " + encloseAddress((String)recipients.get(i)) + "\r\n");
	}

	// From:
	
	Sender sender = new Sender(originatorID);
	String fullName = sender.getFullName();
	if (originatorVPIM == null) {
	    originatorVPIM = sender.getVPIMAddress();
	}
	// The full name is placed directly in front of the bracketed VPIM address.
	send("From: " + fullName + 
		encloseAddress(sender.getVPIMAddress()) + "\r\n");

	// Date:

	String date = rfc822DateFormat(msg.getLongTime());
	send("Date: " + date + "\r\n");
	send("MIME-Version: 1.0 (Voice 2.0)\r\n");
	send("Content-Type: Multipart/Voice-Message; Version=2.0;\r\n");
	send("\tBoundary=\"" + bdry + "\"\r\n");

	// Content-Transfer-Encoding:

	send("Content-Transfer-Encoding: 7bit\r\n");

	// Message-ID and Subject only used at outermost level
	if (messageLevel == 0) {
	    String id = msg.getMsgId();

	    // If the message id does not have a host part, we add one.
	    String locationDomain = "";
	    try {
		locationDomain = AesopLocationHelper.getLocalLocationDomain();
	    } catch (AesopEntityException ignore){
		// ignored.
	    }
	    // An id without '-' gets "-" plus the local location domain; if the domain lookup failed,
	    // the domain stays empty.
	    if (id.indexOf("-") == -1) {
		    id = id +  "-" + locationDomain;
	    }

	    // Type 51 ids gain "-NBCM" once, and the message gets the location subject and the
	    // X-CISCO-SBM headers.
	    if (msg.getType() == 51) {
		if (!id.endsWith("-NBCM")) 
		    id = id + "-NBCM";
		send("Message-ID: <" + id + ">\r\n");
		String locationId = "";
		try {
		    locationId = AesopLocationHelper.getLocalLocationId();
		} catch(AesopEntityException ignore) {
		    // ignored
		}
		send("Subject: Broadcast Message from CUE Location " + locationId +
			"\r\n");
                // Add broadcast specific headers
                send("X-CISCO-SBM-ID: " + id + "\r\n");
                long sTime = msg.getStartTime();
                // A start time of 0 and an end time of Long.MAX_VALUE count as unset, and their
                // headers are left out.
                if (sTime != 0) {
                    send("X-CISCO-SBM-START-TIME: " + rfc822DateFormat(sTime) + "\r\n");
                }
                long eTime = msg.getEndTime();
                if (eTime != Long.MAX_VALUE) {
                    send("X-CISCO-SBM-END-TIME: " + rfc822DateFormat(eTime) + "\r\n");
                }
		// The hash covers the final id, including any added domain and suffix.
		send("X-CISCO-SBM-CUSTOM1: " + Utils.getMd5Hash(id) + "\r\n");
	    } else {
		send("Message-ID: <" + id + ">\r\n");
		// Calling number of the main message, put in header
		String dnis = msg.getCallingNumber();
		// The calling-number header is written only when the number is non-empty.
		if (dnis.length() > 0) {
		    send("X-CISCO-SI-CALLING-NUMBER: " + dnis + "\r\n");
		}
	    }
	}

	// Importance:

	if (msg.isUrgent()) {
	    send("Importance: high\r\n");
	}

	// Sensitivity:

	if (msg.isSensitive()) {
	    send("Sensitivity: Private\r\n");
	}

	// The blank line ends the header block; the boundary-delimited parts follow.
	send("\r\n");

	// vCard
	// Only for the outermost, non-forwarded message
	if (!originalMultiMsg && messageLevel == 0 && vCard) {
	    Debug.log(this, 3, "sending vCard info");
	    send("--" + bdry + "\r\n");
	    send("Content-Type: text/directory; charset=us-ascii; profile=vCard\r\n");
	    send("Content-Transfer-Encoding: 7bit\r\n");
	    send("Content-Disposition: attachment; filename=\"" + fullName + ".vcf\"\r\n");
	    send("\r\n");
	    send("BEGIN:vCard\r\n");
	    send("FN:" + fullName + "\r\n");
	    send("EMAIL;TYPE=INTERNET;TYPE=VPIM:" + sender.getVPIMAddress() + "\r\n");
	    send("TEL:" + sender.getPhoneNumber() + "\r\n");
	    // Calling number of the main message, put in vCard
	    String dnis = msg.getCallingNumber();
	    if (dnis.length() > 0) {
		send("TEL; TYPE=X-CISCO-SI-CALLING-NUMBER: " + dnis + "\r\n");
	    }
	    send("VERSION: 3.0\r\n");
	    send("END:vCard\r\n");
	    send("\r\n");
	}

	// A type 5 message carries the spoken name itself; after encoding it, the rest of this method
	// works on its attachment.
	if (msg.getType() == 5) {
	    Debug.log(this, 3, "sending Spoken Name");
	    encodeMessage(msg, encoding, bdry);	// encode the spoken name
	    msg = msg.getAttachment();  // encode original message
	} else {
	    // send Spoken Name for sender
	    if (spokenName) {
		byte[] sName =  sender.getSpokenName();
		// Without a stored spoken name, no spoken-name part is written.
		if (sName != null) {
		    Debug.log(this, 3, "sending Spoken Name");
		    send("--" + bdry + "\r\n");

		    if (encoding == 0) {
			send("Content-Type: Audio/x-wav\r\n");
		    } else {
			send("Content-Type: Audio/32KADPCM\r\n");
		    }

		    // Content-Transfer-Encoding:              Base64
		    send("Content-Transfer-Encoding: Base64\r\n");

		    // Content-Disposition:

		    send("Content-Disposition: inline; voice=Originator-Spoken-Name\r\n");
		    send("\r\n");

		    // how much of the spoken name to send, default to all
		    int length = sName.length;

		    // For conversion, the first 58 bytes are dropped by shifting in place, as
		    // encodeMessage skips them: 8058 bytes leave 8000, which convert to 4000.
		    if (encoding != 0) {
			if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VSEND)) {
			    atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_ENCODE);
			}
			// drop the first 58 bytes of the data
			length -= 58;
			System.arraycopy(sName, 58, sName, 0, length);
		    }

		    // Each converted stream starts from freshly initialised converter state.
		    byte[] stateBuf = new byte[100];
		    agcNative.initConvert(stateBuf);
		    encodeAudio(stateBuf, sName, length, encoding);
		    send("\r\n");
		}
	    }
	}

	// Types 2 and 3 contribute no body part of their own, only their nested attachment.
	if (msg.getType() != 2 &&
		msg.getType() != 3) {
	    encodeMessage(msg, encoding, bdry);
	}

	// After the type 5 swap, this is the attachment of the attachment.
	Message nestedMsg = msg.getAttachment();

	// Nested messages
	if (nestedMsg != null) {
	    // send boundary for this level
	    send("--" + bdry + "\r\n");
	    // send a nested message
	    LinkedList address = new LinkedList();
	    // Nested parts of an originalMultiMsg keep the original recipients; otherwise they are
	    // addressed to the outermost originator.
	    if (originalMultiMsg) {
		address = recipients;
	    } else {
		address.add(originatorVPIM);
	    }
	    // The recursive call closes its own boundary before this level writes its closing
	    // delimiter.
	    encapsulateMessage(messageLevel+1, nestedMsg.getSender(), address, nestedMsg, encoding, spokenName, vCard, originalMultiMsg);
	}

	send("--" + bdry + "--\r\n");
    }

    private void encodeMessage(Message msg, int type, 
	    String boundary) throws SmtpException {

	String messageID = msg.getMsgId();
	Debug.log(this, 3, "encodeMessage: " + messageID);
	send("--" + boundary + "\r\n");

	// Type 7 is sent as TIFF whatever the encoding; otherwise the encoding chooses WAV or 32K
	// ADPCM.
	if (msg.getType() == 7) {
	    send("Content-Type: image/tiff\r\n");
	} else if (type == 0) {
	    send("Content-Type: Audio/x-wav\r\n");
	} else {
	    send("Content-Type: Audio/32KADPCM\r\n");
	}

	// Content-Transfer-Encoding:              Base64
	send("Content-Transfer-Encoding: Base64\r\n");

	// Content-Disposition:
  
	if (msg.getType() == 5) {
	    send("Content-Disposition: inline; voice=Originator-Spoken-Name\r\n");
	} else if (msg.getType() == 7) {
	    send("Content-Description: Cisco_fax.tif\r\n");
	    send("Content-Disposition: attachment;filename=\"Cisco_fax.tif\"\r\n");
	} else {
	    send("Content-Description: VPIM Message\r\n");
	    send("Content-Disposition: inline; voice=Voice-Message\r\n");
	    if (msg.getType() == 51 && 
		!messageID.endsWith("-NBCM")) {
		messageID = messageID + "-NBCM";
	    }
	}
	send("Content-ID: " + messageID + "\r\n");
	send("\r\n");

	String chunk = null;
	int len = 0;
	int tot = 0;
	byte[] bbuf = new byte[100];
	// The state is initialised once per message, so successive chunks convert as one continuous
	// stream.
	agcNative.initConvert(bbuf);

	Database db = null;

	try {
	    db = Database.getObject(SmtpService.dbh);
	    db.openLargeObject(msg.getMessageOID());

	    // when converting audio, skip the first 58 bytes of the data
	    if (msg.getType() != 7) {
		// With conversion on, the 58 bytes are read and discarded before the loop, matching the
		// spoken-name path.
		if (type != 0) {
		    if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VSEND)) {
			atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_ENCODE);
		    }
		    byte[] skipbuf = new byte[58];
		    
		    db.readLargeObject(skipbuf);
		}
	    }
		
	    byte[] buf = null;
	    int cnt = 0;

	    // if this is the fax message be a little more efficient in reading
	    // the data
	    if (msg.getType() == 7) {
		buf = new byte[LO_READ_SIZE_FOR_FAX];
	    } else {
		// 65436 = 3 × 21812, and half of it, 32718, is also a multiple of 3, so full chunks
		// Base64-encode without padding whether converted or not.
		buf = new byte[LO_READ_SIZE_FOR_VOICE];
	    }
		
	    while ((cnt=db.readLargeObject(buf)) > 0) {
		Debug.log(this, 3, "encodeMessage: read : " + cnt);
		tot += cnt;
		if (msg.getType() == 7) {
		    // Fax bytes pass to sendFax, whose thread call does the Base64 encoding.
		    sendFax(new String(buf,0, cnt));
		} else {
		    encodeAudio(bbuf, buf, cnt, type);
		}
	    }
	    // The object is closed only after a complete read; freeObject in finally runs in every
	    // case.
	    db.closeLargeObject();
	    Debug.log(this, 3, "encodeMessage: read total: " + tot);
	} catch(Exception e) {
	    Debug.reportErr(this, "encodeMessage", 2, "Got exception: " + e);
	    // Any failure, including an aborted send, is rethrown wrapped under "Error encoding
	    // message".
	    throw new SmtpException("Error encoding message", e);
	} finally {
	    if (db != null) {
		Database.freeObject(db);
	    }
	}
	send("\r\n");
    }

    private void encodeAudio(byte[] bbuf, byte[] buf, int len, int type) throws SmtpException {
	// Only type 1 converts, producing len/2 bytes; every other type sends the bytes unchanged.
	if (type == 1) {
	    Debug.log(this, 3, "encodeAudio: len: " + len);
	    byte[] abuf = new byte[len/2];
	    agcNative.convert(bbuf, buf, abuf, len, 0, 1);
	    sendAudio(Base64.encode(abuf, len/2));
	} else {
	    sendAudio(Base64.encode(buf, len));
	}
    }

    // return the date in the RFC822 format
    private String rfc822DateFormat (long gmt) {
	SimpleDateFormat sdf;
	// Locale.US keeps day and month names in English, and the calendar applies the service's
	// configured time zone.
	sdf = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss Z (zzz)", Locale.US);
	sdf.setCalendar(Calendar.getInstance(SmtpService.getTimeZone()));
	return sdf.format(new Date(gmt));
    }

}
