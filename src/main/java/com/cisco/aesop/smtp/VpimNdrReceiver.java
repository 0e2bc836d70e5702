package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.voicemail.client.Message;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Parses an incoming delivery status report (NDR or DDR) from the SMTP input and turns it into
 * voicemail notices for the original sender. A report whose failure is not permanent may instead
 * requeue the original message.
 */
public class VpimNdrReceiver {
	private String validMbx = "";
	private Rfc822Input inp = null;
	private PrintWriter outp = null;
	private int msgNo = 0;
	private VMInterface vmIntf = null;

	/**
	 * If the local phone prefix cannot be read, validMbx stays empty rather than failing
	 * construction.
	 */
	protected VpimNdrReceiver(Rfc822Input input) {
		inp = input;
		try {
			validMbx = AesopLocationHelper.getLocalLocationPhonePrefix();
		} catch (AesopEntityException e) {
			validMbx = "";
		}
	}
   
    /**
     * A fresh VMInterface is made per call and always released in the finally block, whether
     * delivery succeeds, returns early or throws.
     */
    protected void receiveNdr(MessageHeaders msgHdrs) throws SmtpException {

        try {
			if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VINFO)) {
				atraceLog.log_str(SmtpTrace.tRef2, "NDR", SmtpTrace.M_RCVVPIM);
			}

            vmIntf = new VMInterface();
            VpimMessage vpimNdr = processNdr(msgHdrs);

			// Detect Exchange generated NDRs
            String receivedHeader = msgHdrs.getReceived();
            // Reports relayed through a Received header naming Microsoft are forced permanent, so
            // they skip the requeue branch below.
            if ((receivedHeader != null) && (receivedHeader.indexOf("Microsoft") != -1)) {
				Debug.log(this, 3, "Exchange generated NDR received ");
				if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VINFO)) {
					atraceLog.log_str(SmtpTrace.tRef2, "NDR", SmtpTrace.M_RCVVPIM);
				}
				vpimNdr.setPermanentNDR();	// Mark the NDR as permanent
			}

			Debug.log(this, 3, "Delivering Message");
			if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VINFO)) {
				atraceLog.log_str(SmtpTrace.tRef2, "NDR", SmtpTrace.M_DELIVER);
			}

			String vpimSender = vpimNdr.getSender();
			vpimSender = Utils.stripBrackets(vpimSender);

			LinkedList vpimRecip = vpimNdr.getRecipients();
			// Brackets are stripped in place so every later send uses bare addresses.
			for ( int i=0; i < vpimRecip.size(); i++ ) {
				String recip = (String)vpimRecip.get(i);
				recip = Utils.stripBrackets(recip);
				Debug.log(this, 3, "Recipient entry: " + recip);
				vpimRecip.set(i, recip);
			}

			LinkedList vpimOriginalRecip =  vpimNdr.getAttachment().getRecipients();
			// For an NDR, the Final-Recipient lines replace the attachment's recipient list
			// whenever at least one was parsed.
			if (vpimNdr.getType() == 1 &&
				vpimNdr.getFinalRecipients() != null &&
				vpimNdr.getFinalRecipients().size() > 0) {
					vpimOriginalRecip = vpimNdr.getFinalRecipients();
				}
			for ( int i=0; i < vpimOriginalRecip.size(); i++ ) {
				String recip = (String)vpimOriginalRecip.get(i);
				recip = Utils.stripBrackets(recip);
				Debug.log(this, 3, "Original recipient entry: " + recip);
				vpimOriginalRecip.set(i, recip);
			}

			Message vpimMsg = vpimNdr.getMessage();

			Message vpimTheMessage = vpimNdr.getAttachment().getMessage();

            // Check if the original message is delayed. If it is,
            // change its type accordingly.
            if ( vpimTheMessage.getType() == 50 ) {
				vpimTheMessage.setType(51);
			}
			// processNdr sets type 2 only when an Action line contains "delayed".
			if (vpimNdr.getType() == 2) { // delayed delivery report
				// if DDRs are turned off, ignore DDR and return
				if (!SmtpService.VOICEMAIL_DDR) {
					// ignore DDRs
					return;
				}

				// delayed delivery report...
				// alter type of notification message to match that
				// of the message delayed,
				if (vpimTheMessage != null) {
					vpimMsg.setMsgTime(vpimTheMessage.getLongTime());
					// set message type to read delayed if the delayed
					// message is delayed
					if (vpimTheMessage.getType() == 51) {
						vpimMsg.setType(6);
					}
				}
			} else { // non-delivery report
				// re-queue non-permanent failures while the
				// retry period has not yet expired
				if (!vpimNdr.isPermanentNDR()) {
					Debug.log(this, 3, "Non-permanent NDR checking for resend");
					try {
						if (vpimTheMessage != null) { // true if orig content included
							long now = System.currentTimeMillis(); 
							long origTime = vpimTheMessage.getLongTime();
					
							// Requeue only while still inside the retry window, RETRY_HOURS after
							// the original time; 24 hours gives 86,400,000 ms.
							if (now < origTime + SmtpService.RETRY_HOURS * 60 * 60 * 1000) { 
								// requeue with same info set up for next go
								// round
								int retryNum = 0;           // check retryNum start count
								long nextAttempt = 15 * 60 * 1000; // next attempt time
								// This steps origTime forward in 15-minute slots until it passes
								// now, counting the steps. Sent 40 minutes ago, it makes 3 steps
								// and the next attempt lands 5 minutes ahead. If origTime equals
								// now, retryNum stays 0.
								while (origTime < now) { //check retry count
									origTime += nextAttempt;
									retryNum++;
								}               // now have retry count set up
						
								Debug.log(this, 3, "Requeuing NDR message content for retry");
							
								vpimTheMessage.insertDB();
								String unenclosedSender = vpimTheMessage.getSender();
																							
								// The job gets its own copy because vpimOriginalRecip may be
								// reassigned below.
								SmtpJob nextJob = new SmtpJob(0, vpimTheMessage.getMsgId(),
								unenclosedSender, (LinkedList)vpimOriginalRecip.clone(),
								origTime, vpimTheMessage.isUrgent());
				
								nextJob.setQueuedTime(vpimTheMessage.getLongTime());
								nextJob.setRetryCount(retryNum);
							
								LinkedList list = SmtpService.sendJob(nextJob);
							
								// sendJob's list is smaller than the original recipients when not
								// all were accepted. A DDR goes out only once the next attempt is
								// more than DDR_MINUTES past the queued time.
								if ((list == null || list.size() != vpimOriginalRecip.size()) && 
									SmtpService.VOICEMAIL_DDR) {
								            // not all were sent
									if ((origTime - vpimTheMessage.getLongTime()) > (SmtpService.DDR_MINUTES * 60 * 1000)) {
										SmtpSenderThread.sendDDR(nextJob);
									}
								}
								// A null list ends handling here with no notice. Otherwise the
								// returned addresses are the ones the notice is built for.
								if (list == null) {
									return; // else, if list empty, then fall thru to
									// NDR handling
								}
								else {
									vpimOriginalRecip = list;
								}
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						Debug.log(this, 3, "Resend of NDR content, got exception: " + e.getMessage());
						// just continue on and send NDR even if 
						// fault occurred
					}
				}
			}

			boolean generateNdr = false;

			// Only type 1 reports get an NDR with the original attached; type 2 yields a DDR
			// without it.
			if (vpimNdr.getType() == 1) {
				generateNdr = true;
			}

			// The first original recipient becomes the notice's sender and part of its id. The
			// others get their own copies in the loop below.
			if (vpimOriginalRecip.isEmpty()) {
				return;
			}
			String recip = (String)vpimOriginalRecip.get(0);

			AesopRemoteLocation loc = null;
			try {
				ArrayList locList = AesopLocationHelper.getLocationFromAddress(recip);
				if (locList != null && locList.size() > 0) {
					loc = (AesopRemoteLocation)locList.get(0);
				}
			} catch (AesopEntityException e) {
				// ignore, means no location was found
			}

			// A failed or empty location lookup leaves the id as "UNKNOWN".
			String locationId = "UNKNOWN";
			if (loc != null) {
				locationId = loc.getId();
			}

			String msgId = vpimTheMessage.getMsgId() + (generateNdr ? "-NDR-" : "-DDR-");

			// For example, original id "abc", location "L1" and recipient "100@x" give
			// "abc-NDR-L1100@x" for an NDR. A DDR gives "abc-DDR-100@x".
			vpimMsg.setMsgId(msgId + (generateNdr ? locationId + recip : recip));

			// Set the sender to the recipient's address
			// Add the original message as an attachment

			vpimMsg.setSender(recip);

			if (generateNdr) {
				vpimMsg.addAttachment(vpimTheMessage);	// Attach the original
			}

			String domain = "";
			String prefix = "";
			try {
				domain = AesopLocationHelper.getLocalLocationDomain();
				prefix = AesopLocationHelper.getLocalLocationPhonePrefix();
			} catch (AesopEntityException ae) {
				// generally will be empty string
			}

			// Send the message!

			vpimMsg.send(vpimRecip, domain, prefix, ((vpimNdr.getSpokenName() != null) ? true : false));
			// Starts at 1 because index 0 was sent above. NDR copies are told apart by index, DDR
			// copies by recipient.
			for ( int i=1; i < vpimOriginalRecip.size(); i++ ) {
				recip = (String)vpimOriginalRecip.get(i);
				Message newMsg = vmIntf.newMessage(msgId + (generateNdr ? Integer.toString(i) : recip), recip, new Date(vpimMsg.getLongTime()));
				newMsg.setType(vpimMsg.getType());
				newMsg.setNdrReason(vpimMsg.getNdrReason());
				newMsg.setUrgent(vpimMsg.isUrgent());
				if (generateNdr) {
					newMsg.addAttachment(vpimTheMessage);	// Attach the original
				}

				newMsg.send(vpimRecip, domain, prefix, ((vpimNdr.getSpokenName() != null) ? true : false));
			}
			// if message is a delayed delivery report need to delete
			// the delayed message
			if (vpimNdr.getType() == 2){
			    Message.deleteMessage("OID_" + vpimTheMessage.getMessageOID()); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SmtpException(e);	// Error receiving the message
		} finally {
			if (vmIntf != null) { vmIntf.release(); }
		}

    }


	/**
	 * This is a case-insensitive substring match against the local domain, not an exact
	 * comparison.
	 */
	private boolean validDomain(String email) {
		String domain = "";
		try {
			domain = AesopLocationHelper.getLocalLocationDomain();
		} catch (AesopEntityException ae) {
			// generally will be empty string
		}
		if (email.toLowerCase().indexOf(domain.toLowerCase()) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the report body up to a lone "." or end of input and returns a type 1 VpimMessage.
	 * Status and Action lines change the notice created by the delivery-status part, so that part
	 * must come first.
	 */
	private VpimMessage processNdr(MessageHeaders msgHdrs) throws SmtpException {

		String sender = null;
		String boundaryStr = null;
		VpimMessage vpimMsg = new VpimMessage(1);
		Message message = null;
		String line = null;
		Date msgTime = null;
		boolean isUrgent = false;
		boolean endFound = false;

		sender = msgHdrs.getSender();
		boundaryStr = msgHdrs.getBoundary();
		msgHdrs.getMsgId();
		msgTime = msgHdrs.getMsgTime();
		isUrgent = msgHdrs.isUrgent();

		vpimMsg.setSender(sender);
		vpimMsg.setRecipients(msgHdrs.getRecipients());

		try {
			for (; !endFound && (line = inp.readLine()) != null ; ) {
				Debug.log(this, 3, "NDR:Read: " + line);
				if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VRECV)) {
					atraceLog.log_str(SmtpTrace.tRef2, "NDR: " + line, SmtpTrace.M_VRECV);
				}

				// The SMTP end marker stops the loop.
				if (line.equals(".")) {		// End of message
					endFound = true;
					continue;
				}

				if (line.startsWith(boundaryStr)) {	// Skip boundaries
					continue;
				}

				SmtpString lineCmp = new SmtpString(line);

				//
				// Look for headers we need to act on!
				//
				if (lineCmp.startsWith("Final-Recipient:")) {
					// Takes the text after "rfc822;"; "Final-Recipient: rfc822; 1234@host" yields
					// "1234@host".
					String finalRecip = line.substring(lineCmp.indexOf("rfc822;") + 7);
					finalRecip = finalRecip.trim();
					vpimMsg.addFinalRecipient(finalRecip);
				}

				if (lineCmp.startsWith("Content-Type: ")) {
					int loc = lineCmp.indexOf("message/delivery-status");
					if (loc != -1) {
						message = vmIntf.newMessage(sender, msgTime);
						message.setType(3);
						message.setUrgent(isUrgent);
						vpimMsg.setMessage(message);
						Debug.reportErr(this, "processNdr", 4, "Created NDR");
					} else {
						loc = lineCmp.indexOf("Message/RFC822");
					
						if (loc != -1) {
							// The embedded message is read from the same input by VpimReceiver. A
							// non-VPIM one is drained and aborts the whole report.
							MessageHeaders origHdrs = inp.processHeaders();
		
							if (!origHdrs.isVpim()) {					
								// No VPIM message to process
								inp.eatIt();
								throw new SmtpException("Invalid VPIM message format");
							}
		
							// Setup to read the embedded part
		
							VpimReceiver vpimInp = new VpimReceiver(inp, vmIntf);
		
							// Process the embedded part
		
							VpimMessage origPart = vpimInp.processVpim(origHdrs);
							vpimMsg.setAttachment(origPart);
						}
					}
				}
				
				if (lineCmp.startsWith("Status: ")) {
					int reason = 103;
					String status = line.substring(8).trim();

					// A status starting with 5 is permanent and suppresses the requeue in
					// receiveNdr.
					if (status.startsWith("5")) { // Check if it is a permanent failure
						vpimMsg.setPermanentNDR();
					}
					
					// This must be tested before ".2.1", which it also matches. For example,
					// "4.2.2" gives 100 and is not permanent, and "5.1.1" gives 102. An unmatched
					// status keeps 103.
					if(status.indexOf("5.2.1") != -1) { // Mailbox is disabled
						reason = 113;
					}
					else if (status.indexOf(".2.1") != -1) {	// No mailbox
						reason = 101;
					} else if(status.indexOf(".2.2") != -1) { // Mailbox is full
						reason = 100;
					} else if (status.indexOf(".1.1") != -1) {	// No such user
						reason = 102;
					} else if (status.indexOf(".2.0") != -1) {	// Ok, no mesg?
						reason = 103;
					} else if (status.indexOf(".4.") != -1) {	// General network problem?
						reason = 104;
					}
					message.setNdrReason(reason);
				}

				// A delayed action turns the report into a DDR (type 2) with notice type 4.
				if (lineCmp.startsWith("Action:") &&
					(lineCmp.indexOf("delayed") != -1)) {
					vpimMsg.setType(2);
					message.setType(4);
				}
				
				if (line.equals(".")) {		// Check for end of message
					endFound = true;
				}
			}
		} catch (Exception e) {
			Debug.reportErr(this, "processNdr", 2, "Got Exception: " + e.getMessage());
			throw new SmtpException("NDR processing error", e);
		}
		Debug.log(this, 3, "Exiting NDR");
		return vpimMsg;
	}
}
