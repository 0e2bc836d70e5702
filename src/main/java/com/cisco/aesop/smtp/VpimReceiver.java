/*
 * Parses a VPIM voice message from an SMTP DATA stream, stores its audio and fax parts as database
 * large objects, and delivers the result to local mailboxes. receiveVpim is the entry point: it
 * checks broadcast addressing, then processVpim and processVpimMsg loop over the MIME parts. For
 * each part, processVpimHeader reads the part headers, recursing into processVpim for nested
 * message/rfc822 parts and into processVCard for vCards, and processVpimAudio reads the part body.
 * Audio is stored as G.711 WAV, converting other wav input and patching a 58-byte header once the
 * length is known. Each stored part becomes a voicemail Message: the first is the top-level
 * message, later ones are attached to it, and the vCard and spoken name feed updateRemoteUsers.
 * All readers share one input stream, the eofData flag and one byte budget, so a DATA terminator
 * seen in a nested part also stops the outer part loops, and a full store aborts the whole parse.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.agc.agcNative;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.voicemail.client.Message;
import com.cisco.aesop.voicemail.client.VMClient;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public class VpimReceiver
{
    /**
     * Local location's phone prefix, or empty when the lookup in the constructor fails;
     * receiveVpim declares its own local variable of the same name for delivery.
     */
    private String validMbx = "";
    /**
     * Input shared by every reader in this class; each method continues from where the previous
     * one stopped, so the order of calls decides which lines each part sees.
     */
    private Rfc822Input inp = null;
    private PrintWriter outp = null;
    /**
     * Counts processVpim calls, nested message/rfc822 parts included; it is never decremented and
     * only appears in log text.
     */
    private int msgNo = 0;
    private VMInterface vmIntf = null;
    /**
     * Set once a lone '.' DATA terminator is read by any reader; being shared by every nesting
     * level, it ends processVpimMsg's part loop and processVCard's read loop.
     */
    private boolean eofData = false;
    /**
     * Remaining byte budget for stored large objects; processVpimAudio subtracts every write and
     * aborts with 'VM System full' once it goes negative, and the budget covers every part this
     * receiver reads.
     */
    private long maxTotalMsgBytes = 87436800L;
    private boolean fromUmg = false;
    /**
     * When true, the first stored part of a message is created without any id, bypassing the
     * Content-ID and broadcast id choice.
     */
    protected static boolean UNIQUE_MSG_IDS  = false;

    /*
     * Inner classes
     */

    public class VpimHeader
    {
        /**
         * State of the part being read: processVpimHeader fills it and processVpimAudio consumes
         * it. encoding is -1 when unknown, 0 for a wav container and 1 for direct G.711;
         * disposition is 0 for none, 1 spoken name, 2 spoken subject and 3 voice message.
         */
        public static final int	UNKNOWN_CONTENT	= 0;
        public static final int	AUDIO_CONTENT  = 1;
        public static final int TIFF_CONTENT   = 2;
        public static final int VPIM_MSG_CONTENT = 3;
        public int encoding = -1;
        public int disposition = 0;
        public boolean base64 = true;
        public String  contentId = null;
        public int contentType = UNKNOWN_CONTENT;
    }

    /**
     * Per-message results shared by processVpimMsg, processVpimHeader and processVpimAudio:
     * vpimMsg is the top-level Message later parts attach to, msg the most recently created one,
     * msgid the base for generated part ids and msgCount the number of part messages made so far.
     */
    private class ParseState
    {
        public VpimMessage vpim = new VpimMessage();
        public Message vpimMsg = null;
        public Message msg = null;
        public String msgid = null;
        public int msgCount = 0;
        /**
         * eomReached marks a closing boundary or terminator seen while reading part headers;
         * inputExhausted marks the input returning null.
         */
        public boolean eomReached = false;
        public boolean inputExhausted = false;
        public ParseState() {};
    }

    /*
     * Constructor.
     */
    protected VpimReceiver(Rfc822Input input)
    {
        // Leaves the voicemail interface null; receiveVpim creates its own before parsing.
        this(input, (VMInterface)null);
    }

    protected VpimReceiver(Rfc822Input input, boolean fromUmg)
    {
        this(input, (VMInterface)null);
        this.fromUmg = fromUmg;
    }

    /**
     * Lookup failures keep the defaults: an empty prefix and the fixed byte budget.
     */
    protected VpimReceiver(Rfc822Input inp, VMInterface vmIntf)
    {
        this.inp = inp;
        this.vmIntf = vmIntf;
        validMbx = "";
        try {
          validMbx = AesopLocationHelper.getLocalLocationPhonePrefix();
        } catch (AesopEntityException e) {
        }
        try {
            // Example: 1000 free seconds gives a budget of 8,096,000 bytes.
            maxTotalMsgBytes = VMClient.getSystemFreeSpaceSecs() * 8096L;
            Debug.log(this, 3, "maxTotalMsgBytes: " + maxTotalMsgBytes);
        }
        catch(Exception e){
            Debug.reportErr("smtp", "vpim", 3,
                "Unable to get system free space");
        }
    }

    /**
     * Validates, parses and delivers one VPIM message whose top-level headers were already read.
     * Every failure, including the SmtpExceptions thrown here, is rethrown wrapped in a new
     * SmtpException.
     */
    protected void receiveVpim(MessageHeaders headers)
        throws SmtpException
    {
        VpimMessage vpim = null;
        try {
            String domain = "";
            String validMbx = "";

            // A subject together with a broadcast message id marks a broadcast; the first
            // recipient must then be the local VPIM broadcast id at the local domain. An empty
            // recipient list fails on get(0) and is reported the same way.
            if  ((headers.getSubject() != null) &&
                (headers.getBctMsgId() != null)) {

                LinkedList recips = headers.getRecipients();
                AesopRemoteLocation remote = AesopLocationHelper.getLocalLocation();
                String vpimId = remote.getVpimBroadcastId();
                validMbx = remote.getPhonePrefix();
                domain = remote.getDomain();
                String rcpt = (String) recips.get(0);
                rcpt = Utils.stripBrackets(rcpt);
                int atPos = rcpt.indexOf("@");
                if (atPos == -1)
                    throw new SmtpException("Invalid Broadcast Header, " +
                        "Missing '@'");
                String domainPart = rcpt.substring(atPos+1);
                String mbx = rcpt.substring(0, atPos);
                // An all-digit mailbox carrying the local phone prefix is compared without it;
                // with prefix 408, mailbox 4089999 is compared as 9999.
                if (Utils.isDigits(mbx) && mbx.startsWith(validMbx))
                {
                    mbx = mbx.substring(validMbx.length());
                }
                if (!mbx.equals(vpimId))
                    throw new SmtpException("Invalid Broadcast Header, " +
                        "wrong vpim broadcast id");
                if (!domainPart.equals(domain))
                    throw new SmtpException("Invalid Broadcast Header, " +
                        "wrong domain");
            }
            else
            {

                // For ordinary messages a failed lookup leaves the domain and prefix empty instead
                // of aborting.
                try {
                    domain = AesopLocationHelper.getLocalLocationDomain();
                    validMbx = AesopLocationHelper.getLocalLocationPhonePrefix();
                } catch (AesopEntityException e) {;}
            }
            // Replaces any interface given to the constructor; the finally block releases this
            // one.
            vmIntf = new VMInterface();

            if(atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VINFO))
                atraceLog.log_str(SmtpTrace.tRef2, "Message", SmtpTrace.M_RCVVPIM);
            vpim = processVpim(headers);
            updateRemoteUsers(vpim, headers.getSender());
            Message msg = vpim.getMessage();
            /*
             * The calling number from the vCard is preferred to the
             * one in the SMTP header.
             */
            String callingNumber = headers.getCallingNumber();
            // A vCard calling number wins, but a missing or empty one falls back to the header's.
            VCard vcard = vpim.getVCard();
            if (vcard != null) {
                callingNumber = vcard.getCallingNumber();
                if (callingNumber == null || callingNumber.length() == 0)
                    callingNumber = headers.getCallingNumber();
            }
            // Delivery gets a calling number only when the chosen one is non-empty.
            if (callingNumber.length() > 0) {
                msg.setCallingNumber(callingNumber);
                Debug.log(this, 3, "E.164 Calling Number: " + callingNumber);
            }

            Debug.log(this, 3, "Delivering Message");
            if(atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VINFO))
                atraceLog.log_str(SmtpTrace.tRef2, "Message", SmtpTrace.M_DELIVER);
            // Recipient strings are stripped of angle brackets in place before sending.
            LinkedList recipients = vpim.getRecipients();
            for (int r = 0; r < recipients.size(); ++r) {
                String s = (String)recipients.get(r);
                s = Utils.stripBrackets(s);
                Debug.log(this, 3, "Recipient entry: "+s);
                recipients.set(r, s);
            }
            // The last argument tells send whether a spoken name part was received.
            msg.send(recipients, domain,
                validMbx, vpim.getSpokenName()!=null);

        }
        catch (Exception e)
        {
            throw new SmtpException(e);
        }
        finally
        {
            // Runs on success and on failure, releasing whichever interface is set at that point.
            if (vmIntf!=null)
                vmIntf.release();
        }
    }


    /**
     * Creates or refreshes the sender's remote-user entry from the vCard display name and the
     * spoken name. Nothing changes when there is neither, when no location matches the sender, or
     * for a system sender; entity errors are printed, not thrown.
     */
    private void updateRemoteUsers(VpimMessage vpim, String sender) {
        VCard vcard = vpim.getVCard();
        byte [] spokenName = vpim.getSpokenName();
        if (vcard == null && spokenName == null) {
            Debug.log(this, 3, "updateRemoteUsers: Null VPIM card and spoken name");
            return;
        }
        AesopRemoteLocation remoteLocation = null;
        try {
            // Only the first location matching the sender address is used; a lookup error is
            // logged and treated as no match.
            ArrayList locs = AesopLocationHelper.getLocationFromAddress(sender);
            if (locs !=null && locs.size()>0)
                remoteLocation = (AesopRemoteLocation)locs.get(0);
            else
                remoteLocation = null;
        } catch (AesopEntityException e) {
            Debug.log(this, 3, "updateRemoteUsers: Got exception: " + e.getMessage());
        }
        if (remoteLocation == null) {
            Debug.log(this, 3, "updateRemoteUsers: Null remote location");
            return;
        }
        // The trimmed text before '@' is the sender's mail user.
        String mailUser = sender.substring(0, sender.indexOf("@")).trim();
        // Senders named non-mail-user, postmaster or vmge, in any case, are not recorded as users.
        if (mailUser.equalsIgnoreCase("non-mail-user") ||
                mailUser.equalsIgnoreCase("postmaster") ||
                mailUser.equalsIgnoreCase("vmge")) {
            return;
        }
        // The location prefix is dropped and the location id put in front: with prefix 408 and
        // location id 7, mail user 4081234 gives user 71234.
        String prefix = remoteLocation.getPhonePrefix();
        if (prefix !=null && mailUser.startsWith(prefix)) {
            mailUser = mailUser.substring(prefix.length());
        }
        String user = remoteLocation.getId() + mailUser;
        Debug.log(this, 3, "updateRemoteUsers: extn: " + user);
        HashMap attributes = new HashMap();
        if (spokenName !=null) {
            attributes.put("spokenName", spokenName);
            Debug.log(this, 3,  "updateRemoteUsers: got Spoken Name");
        }
        try {
            ArrayList users = UserHelper.getRemoteUsersByExtension(user, 0);
            String displayName  = null;
            String givenName  = null;
            String surName = null;
            if (vcard != null)
                displayName = vcard.getName();
            if (displayName !=null) {
                // The display name is split at its first space: 'A B C' gives given name A and
                // surname 'B C'; without a space the whole name is the given name and the surname
                // stays null.
                int spacePos = displayName.indexOf(" ");
                if (spacePos != -1) {
                    givenName = displayName.substring(0, spacePos);
                    surName = displayName.substring(spacePos+1);
                } else {
                    givenName = displayName;
                }
            }
            // With no entry yet, one is created only when the user cache is enabled, as type 4
            // holding the extension, location id, names and any spoken name.
            if (users ==null || users.size() ==0) {
                // Make Cache entry
                if ((UserHelper.isCacheEnabled())) {
                    Debug.log(this, 3, "updateRemoteUsers: creating new cache user: " + user);
                    attributes.put("primaryExtension", mailUser);
                    attributes.put("locationId", remoteLocation.getId());
                    if (displayName != null) {
                        attributes.put("displayName", displayName);
                        attributes.put("givenName", givenName);
                        if (surName != null)
                            attributes.put("surName", surName);
                    }
                    AesopEntity entity = UserHelper.create(user, 4, attributes);
                    ((RemoteUser) entity).setLastAccessedTime();
                    entity.release();
                }
            } else {
                Debug.log(this, 3, "updateRemoteUsers: updating existing user: " + user);
                // The first entry of type 2 only has its empty name fields filled in, plus the
                // spoken name; the attribute map is applied only when it holds something.
                for (int i=0; i<users.size(); i++) {
                    RemoteUser remoteUser = (RemoteUser) users.get(i);
                    int type = remoteUser.getType();
                    if (type == 2) {
                        if (displayName !=null) {
                            String curDispName = remoteUser.getDisplayName();
                            if (curDispName ==null || curDispName.length()==0)
                                attributes.put("displayName", displayName);
                            String curGivenName = remoteUser.getGivenName();
                            if (curGivenName == null || curGivenName.length()==0)
                                attributes.put("givenName", givenName);
                            String curSurName = remoteUser.getSurName();
                            if (surName !=null && (curSurName ==null || curSurName.length()==0))
                                attributes.put("surName", surName);
                        }
                        if (attributes.size()>0)
                            remoteUser.setAttributes(attributes);
                        remoteUser.setLastAccessedTime();
                        remoteUser.release();
                        return;
                    }
                    // With several entries, those of other types are released and skipped; if none
                    // is type 2, nothing is updated.
                    if (users.size() > 1) {
                        remoteUser.release();
                        continue;
                    }
                    // A single entry of another type has its names overwritten unconditionally.
                    if (displayName !=null) {
                        attributes.put("displayName", displayName);
                        attributes.put("givenName", givenName);
                        if (surName != null)
                            attributes.put("surName", surName);
                    }
                    remoteUser.setAttributes(attributes);
                    remoteUser.setLastAccessedTime();
                    remoteUser.release();
                    return;
                }
            }
        } catch (AesopEntityException e) {
            e.printStackTrace();
        }
     }

    /**
     * Matches by containment, ignoring case, so any domain whose text includes the local domain
     * passes.
     */
    private boolean validDomain(String domain) {
        domain = domain.toLowerCase();
        String localDomain = "";
        try {
          localDomain = AesopLocationHelper.getLocalLocationDomain();
        } catch (AesopEntityException e) {;}
        if (domain.indexOf(localDomain.toLowerCase()) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Parses one message level, possibly nested, and stamps the result with these headers'
     * recipients and sender; any failure is logged and rethrown as a DATA processing error.
     */
    protected VpimMessage processVpim(MessageHeaders headers)
        throws SmtpException
    {
        VpimMessage vpim = new VpimMessage();
        Message msg = null;
        boolean tooLong = false;

        ++msgNo;
        // Save the recipient list of the headers.
        LinkedList recipList = headers.getRecipients();

        try {
            Debug.log(this, 3, "Processing VPIM message part");
            vpim = processVpimMsg(headers);

            // The result carries this level's own recipient list and sender, so a nested message
            // keeps the values from its own headers.
            vpim.setRecipients(recipList);
            String origSender = headers.getSender();
            vpim.setSender(origSender);
        }
        catch (Exception e)
        {
            msg = null;
            Debug.reportErr(this, "processData", 2,
            "Got Exception: " + e.getMessage());
            e.printStackTrace();
            throw new SmtpException("DATA processing error", e);
        }

        Debug.log(this, 3, "Exiting DATA nesting level " + msgNo);
        return vpim;
    }


    /*
     * Process Vpim message
     *
     * RFC 2045 pg 32
     * The encapsulated message is of type "MESSAGE/RFC822" and
     * thus has structure identical to an [RFC-822] message.
     * It will begin with a sequence of header fields, followed
     * by an empty line and then the encapsulated body.
     */
    private VpimMessage processVpimMsg(MessageHeaders headers)
        throws SmtpException
    {
        // Drives the part loop for one message level: each pass reads part headers and then,
        // unless the level ended, that part's body. When the main headers already name an audio
        // encoding, the body is a single audio part and the first header read is skipped. The loop
        // stops at a closing boundary, the DATA terminator or end of input.
        boolean needMsgHdr = true;
        VpimHeader vpim = new VpimHeader();
        ParseState state = new ParseState();

        vpim.encoding = headers.getAudioEncoding();
        if (vpim.encoding != -1) {
            vpim.base64 = headers.isBase64Audio();
            vpim.disposition = headers.getContentDisposition();
            vpim.contentId   = headers.getContentID();
            vpim.contentType = VpimHeader.AUDIO_CONTENT;
            needMsgHdr = false;
        }
        // Broadcasts use the broadcast id as the base for part message ids; other messages use the
        // Message-ID.
        String msgid = headers.getMsgId();
        String bctid = headers.getBctMsgId();
        // For broadcast messages, use 'BCT Msg Id' in preference to 'Message Id'.
	state.msgid = (bctid != null && bctid.length()!=0)? bctid : msgid;

        Debug.log(this, 3, "processVpimMsg: Entered");


	try
        {
            do
            {

	        // When the main headers already describe the audio part, the
		// part header parsing is skipped on the first pass.

	        if (needMsgHdr)
	        {

		    /*
		     * Now grab the next 'header' that is expected in the message
		     */
		    vpim.disposition = 0;

		    // Disposition is reset before each header block so a part without Content-Disposition
		    // is not taken for the previous part's kind.
		    processVpimHeader(state, headers, vpim);
                }

                // End of input also sets eofData so the loop condition stops.
                if(state.inputExhausted )
                {
		    eofData = true;
		}
		else if( state.eomReached )
                {
                    if (msgNo > 1) {
                    }
		    break;
		}
		else
		{
		    /*
		     * Here we read the audio stream itself, writing it to a
		     * Large Object stream.  It will later be attach to the VPIM object.
		     */
		    processVpimAudio(state, headers, vpim);
                    needMsgHdr = true;
		}
	    }
            while (eofData == false && !(state.inputExhausted));
	}
        catch (Exception e)
        {
	    e.printStackTrace();
	    // On failure the partly built top-level message is deleted only when no queued job still
	    // uses it.
	    if( state.vpimMsg != null &&
		SmtpJobQueue.getMsgUseCount(state.vpimMsg.getMsgId()) == 0)
            {
		    Message.deleteMessage(state.vpimMsg.getMsgId());
            }
	    state.vpim = null;
	    Debug.reportErr(this, "processVpimMsg", 2,
			    "Got Exception: " + e.getMessage());
	    throw new SmtpException("VPIM message processing error", e);
	}

	// A parse that stored no part, such as one holding only a vCard or unknown parts, is rejected.
	if (state.vpim.getMessage() == null)
	    throw new SmtpException("Invalid VPIM message format");

        Debug.log(this, 3, "Exiting VPIM nesting level " + msgNo);

        return state.vpim;
    }

    /**
     * Reads one block of part headers up to a blank line and records the part's type, encoding,
     * disposition and Content-ID in vpim. Nested message/rfc822 parts are parsed here by recursion
     * and attached, and vCard bodies are read here too. Returning without eomReached leaves the
     * input at the part body for processVpimAudio.
     */
    private void processVpimHeader(ParseState state, MessageHeaders headers, VpimHeader vpim) throws Exception
    {

	String line;
	SmtpString aLine;

        String boundary = headers.getBoundary();

        /*
         * Loop until a blank line, the end boundary or the end of data,
         * reading each of the content header values.  We then use the
         * content type and main headers to create a message object, into
         * which the audio stream will be directed.
         */
        while((line = inp.readLine()) != null && line.length() != 0)
        {
            Debug.log(this, 3, "VPIM:Read: " + line);

	    if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VRECV))
                atraceLog.log_str(SmtpTrace.tRef2, "VPIM: " + line, SmtpTrace.M_VRECV);

            // A lone dot is the SMTP end of DATA; it ends this level and, through eofData, the
            // outer loops.
            if( line.equals(".") )
            {
                /*
                 * If we get an end of data dot, then this becomes like a dead
                 * end for this level.
                 */

                eofData = true;
                state.eomReached = true;
                return;

            }

            // A delimiter ending in '--' is the closing boundary; an opening one is skipped so
            // reading continues with the part headers.
            if ( line.startsWith(boundary) )
            {
                if ( line.endsWith("--") )
                {
                    state.eomReached = true;
                    return;
                }
                continue;
            }

            aLine = new SmtpString(line);

            if ( aLine.startsWith("Content-type:") )
            {
		// Every Content-type starts as message content; only the audio and tiff branches below
		// make a part storable, so other bodies are read and discarded by processVpimAudio.
		vpim.contentType = VpimHeader.VPIM_MSG_CONTENT;
		if ( aLine.indexOf("Message/RFC822") != -1)
                {
		    /*
		     * This is some form of RFC822 message
		     */
		    MessageHeaders hdrs = inp.processHeaders();
                    // Use boundary of parent for nested message
                    if (hdrs.getBoundary() == null)
                        hdrs.setBoundary(headers.getBoundary());

                    // The nested message is parsed from the same input, consuming its body before
                    // control returns here.
                    VpimMessage vmsg = processVpim(hdrs);

                    // The first nested message creates a container message of type 2, with the
                    // base id when there is one; every nested message, this first one included, is
                    // attached to it.
                    if (state.vpimMsg == null)
                    {
                        if (state.msgid != null && state.msgid.length()!=0)
	                    state.msg = vmIntf.newMessage(state.msgid, headers.getSender(), headers.getMsgTime());
                        else
	                    state.msg = vmIntf.newMessage(headers.getSender(), headers.getMsgTime());

                        if (headers.getCallerName() != null) {
                            Debug.log(this, 3, "callerName: "+headers.getCallerName());
                            state.msg.setCallerName(headers.getCallerName());
                        }
		        state.msg.setType(2);
		        state.msg.setSensitive(headers.isSensitive());
		        state.msg.setUrgent(headers.isUrgent());
		        state.msgCount++;

                        state.vpim.setMessage(state.msg);
                        state.vpimMsg = state.msg;
	            }
                        state.vpimMsg.addAttachment(vmsg.getMessage());
		    continue;
		}

                else if ( aLine.indexOf("text/directory") != -1 &&
                          aLine.indexOf("profile=vCard") != -1)
                {
	                // save this vCard data for later.
                        state.vpim.setVCard(processVCard(boundary));
                }
                else if( aLine.indexOf("Audio") != -1)
		{

		    // The encoding chosen here decides whether processVpimAudio inspects a wav header (0)
		    // or converts the data directly (1).
		    vpim.contentType = VpimHeader.AUDIO_CONTENT;
		    // wav files are encoding 0, everything else is G.711 (encoding 1)
		    if ( aLine.indexOf("wav") != -1 )
                    {
		        vpim.encoding = 0;
                    }
		    else
                    {
			vpim.encoding = 1;
                    }
		}
                else if ( aLine.indexOf("image/tiff") != -1 )
                {
		    vpim.contentType = VpimHeader.TIFF_CONTENT;
                }

            }
            else if ( aLine.startsWith("Content-Transfer-Encoding:") )
            {
		// The flag only matters for audio; processVpimAudio copies TIFF lines as they are.
		if( aLine.indexOf("Base64") != -1 )
                {
		    vpim.base64 = true;
		}
		else
                {
		    vpim.base64 = false;
		}
            }
            else if ( aLine.startsWith("Content-Disposition:") )
            {
                if ( aLine.indexOf("Originator-Spoken-Name") != -1 )
                {
		    vpim.disposition = 1;
                }
                else if ( aLine.indexOf("Originator-Spoken-Subject") != -1 )
                {
		    vpim.disposition = 2;
                }
                else if ( aLine.indexOf("Voice-Message") != -1 )
                {
		    vpim.disposition = 3;
                }
            }
            else if ( aLine.startsWith("Content-ID:") )
            {
		// The id is cut from the original line after the label and trimmed.
		vpim.contentId = line.substring("Content-ID:".length()).trim();
	    }
        }

	// Null means the input ran out; a blank line means the headers ended and a body follows.
	state.inputExhausted = line == null;
	return;
    }

    /**
     * Reads one part body up to a blank line, a boundary or the DATA terminator, stores audio or
     * TIFF data in a new large object and turns it into a voicemail Message. Data is buffered and
     * written in chunks of more than 8000 bytes. With encoding 1 it passes through
     * agcNative.convert, whose output is twice its input, behind a 58-byte WAV header that is
     * rewritten with the real sizes at the end.
     */
    private void processVpimAudio(ParseState state, MessageHeaders headers, VpimHeader vpim)
        throws Exception
    {
        boolean firstBlock = true;
	int loId = 0;
        Database dbh = null;
        byte[] convState = null;
	byte[] g711Hdr = null;
        int totalLen = 0;
        int iLen = 0;
        String line = null;

        try {
            // Only audio and TIFF parts get a database handle and large object; for other parts
            // dbh stays null and the body is only consumed.
            if (vpim.contentType == vpim.AUDIO_CONTENT ||
                vpim.contentType == vpim.TIFF_CONTENT) {

                Debug.log(this, 3, "Creating Audio largeObject");
                dbh = Database.getObject(SmtpService.dbh);

                loId = dbh.createLargeObject();
                Debug.log(this, 3, "Created  largeObject: "+loId);

                if(atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VRECV))
                    atraceLog.log_str(SmtpTrace.tRef2, Integer.toString(loId), SmtpTrace.M_LOBJC);
                /*
                 * If converting the audio, first create a WAV header for G711
                 */
                if (vpim.encoding == 1 && vpim.contentType != vpim.TIFF_CONTENT){
                    if(atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VRECV))
                    atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_DECODE);
                    // Encoding 1 needs converter state and a placeholder WAV header written first,
                    // so the large object starts with the 58 header bytes that are patched at the
                    // end.
                    convState = new byte[100];
                    agcNative.initConvert(convState);

		    ByteArrayOutputStream bos = new ByteArrayOutputStream(60);
		    createG711WavHdr(bos, 8000);
		    g711Hdr = bos.toByteArray();
                    bos.close();

		    // 58 is the length of the header from createG711WavHdr, counted into totalLen.
		    totalLen = 58;
                    dbh.writeLargeObject(g711Hdr);
                }

                Debug.log(this, 3, "Processing audio part");
            }
            String boundary = headers.getBoundary();

            byte [] buff = new byte [8192];
            int pos = 0;
            String s = new String("\r\n"); // Line terminator restored in TIFF data
            byte [] crLf = s.getBytes();
            boolean logIt = true;
            String sender = headers.getSender();
            Date msgTime = headers.getMsgTime();
            headers.getMsgId();
            String bctMsgId = headers.getBctMsgId();
            String subject = headers.getSubject();
            int disposition = vpim.disposition;
            String contentId = vpim.contentId;
            // The while condition stops at a blank line or end of input; the body also stops at
            // the terminator or at a boundary line, which is consumed.
            while (((line = inp.readLine()) != null) && line.length() != 0) {
                if(atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_AUDIO))
                    atraceLog.log_str(SmtpTrace.tRef2, "VPIM audio: " +
				      line, SmtpTrace.M_VRECV);

		// SMTP dot-stuffing: a lone dot ends DATA and any other leading dot is removed, so '..AB'
		// is stored as '.AB'.
		if( line.startsWith(".") )
                {
                    Debug.log(this, 3, "input.length: "+line.length());
                    if (line.length() == 1) {
                        eofData = true;
                        break;
                    }
                    else {
                        line = line.substring(1);
                    }
		}
                if (line.startsWith(boundary)) {
                    break;
                }

                if (vpim.contentType == vpim.AUDIO_CONTENT ||
                    vpim.contentType == vpim.TIFF_CONTENT) {
                    byte [] inBuff = line.getBytes();
                    int len;
                    // The buffer grows to fit the whole line plus CR LF, which also covers base64
                    // input because decoded data is never longer than its text.
                    int needed = pos + inBuff.length + crLf.length;
                    if (needed > buff.length) {
                        byte [] larger = new byte [needed];
                        System.arraycopy(buff, 0, larger, 0, pos);
                        buff = larger;
                    }
                    // Base64 audio is decoded straight into the buffer at pos and the returned
                    // count advances pos; TIFF lines are copied raw with their line ending put
                    // back.
                    if (vpim.base64 && vpim.contentType != vpim.TIFF_CONTENT) {
                        len = Base64.decode(inBuff, buff, pos);
                    }
                    else  {
                        len = inBuff.length;
                        System.arraycopy(inBuff, 0, buff, pos, len);
                    }
                    pos = pos + len;
                    if (vpim.contentType == vpim.TIFF_CONTENT) {
                        System.arraycopy(crLf, 0, buff, pos, crLf.length);
                        pos = pos + crLf.length;
                    }

		    /*
		     * If we are handling audio files with encoding
		     * outlined in the wav file, then translate them to G.711
		     * always, so only one encoding has to be handled.
		     */
		    if (vpim.contentType != vpim.TIFF_CONTENT &&
		        vpim.encoding == 0 && firstBlock && pos >= 58) {
			// Byte 20 of a wav file is the low byte of its format tag; it is checked once, when
			// the first 58 bytes are buffered.
			firstBlock = false;
			/*
			 * Wav files are encoded presumably in G.711
			 * if we have a wav file header, but we
			 * need to check this.
			 */
			switch(buff[20])
			    {
			    // Tag 7, the same tag createG711WavHdr writes, is stored unchanged, its own header
			    // included.
			    case 7:
			    {
				/*
				 * This is a G.711, so nothing
				 * else to do
				 */
				break;
			    }

			    case 0x64:
			    {
				/*
				 * This is a G.726 file, so we need
				 * some conversions
				 */
				if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
				    atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_DECODE);

				// From here the part is treated as encoding 1: a new header goes to the large
				// object and the first 58 buffered input bytes are dropped, so only the data after
				// them is converted.
				vpim.encoding = 1;

				convState = new byte[100];
				agcNative.initConvert(convState);

				ByteArrayOutputStream bos = new ByteArrayOutputStream(60);
				createG711WavHdr(bos, 8000);
				g711Hdr = bos.toByteArray();
				bos.close();

				
				totalLen = 58;
				dbh.writeLargeObject(g711Hdr);

				// Remove the wave header from the original input buffer
				System.arraycopy(buff, 58, buff, 0, pos-58);
				pos -= 58;
				break;
			    }
			    // Any other tag closes and deletes the large object before failing.
			    default:
				dbh.closeLargeObject();
				vmIntf.deleteLargeObject(loId);
				throw new SmtpException("Unsupported codec type " +
					    (int) (buff[20]));

			    }

		    }
		    /*
		     * Voicemail buffers are about 8000
		     * bytes, so  wait till we get this many bytes, then
		     * write the data to LOB and reset our buffer.
		     * this will save a lot of LOB writes.  We will write
		     * whatever we have left over later, before setting
		     * the next LOB.
		     */
		    if (pos > 8000)
                    {

			Debug.log(this, 3, "Writing " + pos + " bytes of audio");
			// Example: with encoding 1 and 8100 buffered bytes, 16200 converted bytes are written,
			// totalLen grows and the budget shrinks by 16200, and the buffer restarts at 0.
			if(vpim.contentType != vpim.TIFF_CONTENT && vpim.encoding == 1){
                            // Conversion doubles the data length
                            byte [] outBuff = new byte[2*pos];
                            agcNative.convert(convState, buff, outBuff, pos, 1,0);
                            dbh.writeLargeObject(outBuff);
			    totalLen = totalLen + 2*pos;
			    maxTotalMsgBytes -= 2*pos;
			    if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
				atraceLog.log_str(SmtpTrace.tRef2,
                                    Integer.toString(2*pos), SmtpTrace.M_LOBJW);
			    pos = 0;

			} else {
			    dbh.writeLargeObject(buff, pos);
			    totalLen = totalLen + pos;
			    maxTotalMsgBytes -= pos;
			    if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
				atraceLog.log_str(SmtpTrace.tRef2, Integer.toString(pos),
				    SmtpTrace.M_LOBJW);
			    pos = 0;

			}
			// The budget is checked after every chunk; on overflow the large object is closed and
			// deleted before failing.
			if(maxTotalMsgBytes < 0)
			{
			    dbh.closeLargeObject();
                            vmIntf.deleteLargeObject(loId);
			    throw new SmtpException("VM System full");
			}
		    }
                   }
                   else {
                        // The skipped data is logged only once per part.
                        if (logIt) {
                            Debug.log(this, 3, "Ignoring non-audio or non-tiff data");
                            logIt = false;
                        }
                   }
            }

           // Nothing is stored or created when no data arrived and no header was written; encoding
           // 1 parts always get past this test because the header makes totalLen 58.
           if(totalLen != 0 || pos != 0)
            {
                // Write out any remaining data.
	        Debug.log(this, 3, "Closing out audio");

		// Remaining encoding 1 data is converted, then the header at offset 0 is rewritten with
		// the final sizes.
		if(vpim.contentType != vpim.TIFF_CONTENT && vpim.encoding == 1)
                {
		    byte [] outBuff;
		
                    if (pos > 0)
                    {
		        outBuff = new byte[pos*2];
			agcNative.convert(convState, buff,
			outBuff, pos, 1, 0);
                        dbh.writeLargeObject(outBuff);
			totalLen = totalLen + 2 * pos;
			maxTotalMsgBytes -= 2 * pos;

			if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
			    atraceLog.log_str(SmtpTrace.tRef2, Integer.toString(2 * pos),
			    SmtpTrace.M_LOBJW);

                    }

		    /*
		     * The encoding required a WAV header, so rewrite it now.
		     */

		   dbh.positionLargeObject(0);
		    /*
		     * Fill out the correct wav sizes
		     */
		    updateG711WavHdr(g711Hdr, totalLen);
		    // Example: 8000 input bytes converted to 16000 give totalLen 16058, so the RIFF size
		    // becomes 16050 and the fact and data values 16000.
		    dbh.writeLargeObject(g711Hdr);
		}
		else if( pos > 0)
                {
		    dbh.writeLargeObject(buff, pos);
		    totalLen = totalLen + pos;
		    maxTotalMsgBytes -= pos;
		    if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
			atraceLog.log_str(SmtpTrace.tRef2, Integer.toString(pos),
			SmtpTrace.M_LOBJW);
		    pos = 0;

		 }

		// The large object is closed before the final budget check and deleted on overflow.
		dbh.closeLargeObject();
                if(maxTotalMsgBytes < 0)
                {
                   vmIntf.deleteLargeObject(loId);
		   throw new SmtpException("VM System full");
		}
		/*
		 * We have the audio complete, so create the VPIM
		 * Message object.
		 */

		if (vpim.disposition == 3)
		{
		    // Voice-message parts keep their audio only in the large object.
		    Debug.log(this, 3, "Creating message");
		    if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
			atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_MSG);

		}
		else
		{
		    /*
		     * This VPIM part is a spoken name or subject.   Read in the
		     * LOB and store it in the appropriate VPIM attribute.
		     */

                    ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
                    // Other parts are read back from the large object into memory; only
                    // dispositions 1 and 2 keep the bytes, as spoken name or spoken subject.
                    try
                    {
			dbh.getLargeObject(loId, out);
                        out.close();
                        buff = out.toByteArray();
                    }
                    catch (DBException e)
                    {
                        // An unreadable recording ends processing of this message.
                        vmIntf.deleteLargeObject(loId);
                        throw e;
                    }

		    if ( vpim.disposition == 1 )
		    {
                        Debug.log(this, 3, "Creating spoken name, length:" + buff.length);
			if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
			   atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_SPKNAME);
                        state.vpim.setSpokenName(buff);
		    }
		    else if ( vpim.disposition == 2 )
		    {
			Debug.log(this, 3, "Creating spoken subject, length:" + buff.length);
			if( atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV) )
			    atraceLog.log(SmtpTrace.tRef2, SmtpTrace.M_SPKSUBJ);
                        state.vpim.setSpokenSubject(buff);
		    }
		}
                // The handle is freed and cleared here so the finally block does not close it
                // again.
                Database.freeObject(dbh);
                dbh = null;

                // With UNIQUE_MSG_IDS set, the first stored part gets no id at all.
                if (state.vpimMsg == null && UNIQUE_MSG_IDS)
                {
                   state.msg = vmIntf.newMessage(sender, msgTime, loId, totalLen);
                } else {
                    // Example: with base id abc and no Content-ID, the part made when msgCount is
                    // 1 gets abc-1; for a broadcast only the first part takes the base id
                    // unchanged and later ones always get the numbered form.
                    String id;

                    // Non-broadcast parts take their Content-ID, and the first broadcast part
                    // takes the broadcast id.
                    if (bctMsgId == null)
                        id = contentId;
                    else if (state.msgCount == 0)
                        id = state.msgid;
                    else
                        id = null;

                    // Without a Content-ID, append the part count to the
                    // message id to generate a unique message id.
                    if ((id == null || id.length()==0) &&
                            (state.msgid != null && state.msgid.length() != 0)) {
                        id = state.msgid + "-" + state.msgCount;
                    }
                    // With neither a Content-ID nor a base id the message is created without an
                    // id.
                    if (id != null && id.length()!=0)
                        state.msg = vmIntf.newMessage(id, sender, msgTime, loId, totalLen);
                    else
                        state.msg = vmIntf.newMessage(sender, msgTime, loId, totalLen);
                }
                if (headers.getCallerName() != null) {
                    Debug.log(this, 3, "callerName: "+headers.getCallerName());
                    state.msg.setCallerName(headers.getCallerName());
                }
                state.msg.setSensitive(headers.isSensitive());
                state.msg.setUrgent(headers.isUrgent());
               	// Type 5 marks a spoken name, 50 a broadcast and 7 a TIFF part; other parts get no
               	// type here.
               	if (disposition == 1) {
                    state.msg.setType(5);
                }
	        else if (subject != null &&
	            bctMsgId != null) {

		    // Broadcast message
		    state.msg.setType(50);
                    // Use the broadcast start and end times from the headers
		    if (headers.getBctMsgStartTime() != 0)
	                state.msg.setStartTime(headers.getBctMsgStartTime());
		    else {
                        // A broadcast without a start time starts at the current time; the end
                        // time is set only when the headers give one.
                        TimeZone tz = SmtpService.getTimeZone();
                        Calendar cal = Calendar.getInstance(tz);
	                state.msg.setStartTime(cal.getTime().getTime());
                    }
		    if (headers.getBctMsgEndTime() != 0)
	                state.msg.setEndTime(headers.getBctMsgEndTime());
                }
                else if(vpim.contentType == vpim.TIFF_CONTENT) {
		    state.msg.setType(7);
                }

                // The first stored part becomes the top-level message that processVpimMsg returns;
                // later parts, spoken names included, are attached to it.
                if (state.vpimMsg == null) {
                    state.vpim.setMessage(state.msg);
                    state.vpimMsg = state.msg;
                }
                else
                {
		    state.vpimMsg.addAttachment(state.msg);
                }

		state.msgCount++;
                // Clearing the content type and id means the next body is skipped unless new part
                // headers set them again.
                vpim.contentType = vpim.UNKNOWN_CONTENT;
                pos = 0;
                iLen = 0;
                vpim.contentId = null;
	     }

        }
        finally  {
           /*
            * If we are aborting the processing of the parts of a large
            * object then we need to close the object right now.  The
            * large object's descriptor will be deallocated by the calling
            * function.
            */
            if (dbh != null) {
                // Closes and frees the handle when processing stopped before it was freed above,
                // on an exception or when no data was stored.
                dbh.closeLargeObject();
                Database.freeObject(dbh);
                dbh = null;
            }
        }
        // As in processVpimHeader, only null marks end of input; stopping at a boundary or the
        // terminator does not.
        state.inputExhausted = line == null;
        return;
   }

    /**
     * Reads vCard lines up to the next boundary, which is consumed, or the DATA terminator,
     * keeping the full name, phone number, embedded calling number and VPIM address. Lines are
     * matched by prefix, so 'TEL:' and the 'TEL; TYPE=' calling-number form do not collide. Errors
     * are rethrown as a vCard part processing error.
     */
    private VCard processVCard(String boundary)
        throws SmtpException
    {
        VCard card = new VCard();

        try {
            String line;

            while ( !eofData && (line = inp.readLine()) != null)
            {
                Debug.log(this, 3, "VCard:Read: " + line);
                if(atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VRECV))
                    atraceLog.log_str(SmtpTrace.tRef2, "vCard: " + line, SmtpTrace.M_VRECV);

                // A lone dot sets eofData, which stops the loop at its next check.
                if( line.equals(".") )
                {
                    eofData = true;
                    continue;
                }

                if (line.startsWith(boundary)) {
                    break;
                }

                SmtpString aLine = new SmtpString(line);

                if ( aLine.startsWith("FN:") )
                {
                    card.setName(line.substring("FN:".length()).trim());
                }
                else if ( aLine.startsWith("TEL:") )
                {
                    card.setPhoneNumber(line.substring("TEL:".length()).trim());
                }
                else if ( aLine.startsWith("TEL; TYPE=X-CISCO-SI-CALLING-NUMBER:"))
                {
                    // The embeded calling number
                    card.setCallingNumber(line.substring("TEL; TYPE=X-CISCO-SI-CALLING-NUMBER:".length()).trim());
                }
                else if ( aLine.startsWith("EMAIL;") )
                {
                    // The VPIM address is the trimmed text after '=VPIM:' in an EMAIL line.
                    int indx = aLine.indexOf("=VPIM:");
                    if (indx != -1)
                        card.setVpimAddress(line.substring(indx+"=VPIM:".length()).trim());
                }
            }
        }
        catch (Exception e)
        {
            Object msg = null;

            Debug.reportErr(this, "processVCard", 2,
                            "Got Exception: " + e.getMessage());

            throw new SmtpException("vCard part processing error", e);
        }

        Debug.log(this, 3, "Exiting vCard");

        return card;
    }

    /**
     * Builds a 58-byte WAV header: format tag 7, one channel, 8000 samples and bytes per second,
     * one-byte blocks and 8 bits per sample, then fact and data chunks. wLength is the total file
     * length, so the RIFF size is wLength minus 8 and the fact and data values are wLength minus
     * 58; the placeholder 8000 gives 7992 and 7942. Write errors are only logged.
     */
    private void createG711WavHdr(ByteArrayOutputStream bos, int wLength)
    {
	/*
	 * G711 wav file header
	*/

	try
        {
	    /* write the header for a wav file */
	    bos.write("RIFF".getBytes());    /* chunk id */
	    bos.write(intToLE(wLength - 8));/* chunk data size */
	    bos.write("WAVE".getBytes());    /* RIFF form type */
	    bos.write("fmt ".getBytes());    /* chunk id */
	    bos.write(intToLE(18));         /* chunk data size */
	    bos.write(shortToLE((short)7));
	    bos.write(shortToLE((short)1));
	    bos.write(intToLE(8000));
	    bos.write(intToLE(8000));
	    bos.write(shortToLE((short)1));
	    bos.write(shortToLE((short)8));
	    bos.write(shortToLE((short)0));       /* Additional entries in WAV_FMT chunk for G.711 mode.*/

	    bos.write("fact".getBytes());    /* chunk id */
	    bos.write(intToLE(4));          /* chunk data size */
	    bos.write(intToLE(wLength - 58));       /* chunk data, dwSamplesPerChannel  */

	    bos.write("data".getBytes());    /* chunk id */
	    bos.write(intToLE(wLength - 58));       /* chunk data size */
	}
	catch (Exception e)
	{
	    Debug.log(this, 3, "createWavHdr: Got Exception: " + e);
	}
    }

    /**
     * Patches the three length fields of a header from createG711WavHdr: the RIFF size at offset
     * 4, the fact value at 46 and the data size at 54. These offsets follow from 12 bytes of RIFF
     * header, a 26-byte fmt chunk, a 12-byte fact chunk and the 8-byte data chunk header.
     */
    private void updateG711WavHdr(byte[] header, int totalLen)
    {
	try
	{
	    System.arraycopy(intToLE(totalLen-8), 0, header, 4, 4);
	    System.arraycopy(intToLE(totalLen-58), 0, header, 46, 4);
	    System.arraycopy(intToLE(totalLen-58), 0, header, 54, 4);
	}
	catch(Exception e)
	{
	}
    }

    /**
     * Splits an int into four little-endian bytes: 16050 (0x3EB2) gives B2 3E 00 00.
     */
    private byte[] intToLE(int doubleWord)
        throws IOException
    {
        byte [] b = new byte [4];

        b[0] = (byte)(doubleWord & 0x000000ff);
        b[1] = (byte)((doubleWord & 0x0000ff00) >> 8);
        b[2] = (byte)((doubleWord & 0x00ff0000) >> 16);
        // Casting to byte keeps only the low eight bits, so the sign-extending shift of the top
        // byte does no harm.
        b[3] = (byte)((doubleWord & 0xff000000) >> 24);
        return b;
    }

    /**
     * Splits a short into two little-endian bytes: 7 gives 07 00.
     */
    private byte[] shortToLE(short val)
        throws IOException
    {
       byte [] b = new byte [2];

       b[0] = (byte)(val & 0x00ff);
       b[1] = (byte)((val & 0xff00) >> 8);
       return b;
    }

}
