/*
 * Receives a fax sent as an SMTP DATA stream and stores each TIFF part as a voice mail message.
 * The constructor sets a byte budget, the smaller of system free space and an optional recipient
 * free space. receiveFax opens a VMInterface and calls processFax, which calls processFaxMsg to
 * read lines from the Rfc822Input. processFaxMsg streams TIFF lines into a database large object
 * and builds a Message from it; receiveFax then strips brackets from the recipients and sends, and
 * releases the interface in every case. freeBytesAvailable is shared state: every large-object
 * write lowers it, and receiveFax checks it once the message has been sent.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.voicemail.client.Message;
import com.cisco.aesop.voicemail.client.VMClient;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.io.PrintWriter;
import java.util.Date;
import java.util.LinkedList;

/**
 * The FaxReceiver class receives Fax emails.
 */
public class FaxReceiver {

    /** Local location phone prefix */
    private String validMbx = "";

    /** Class which parses incoming RFC822 messages for SmtpReceiver */
    private Rfc822Input inp = null;

    /** Output writer */
    private PrintWriter outp = null;

    /** Message number within current SMTP sender's mail transaction */
    private int msgNo = 0;

    /** Interface to voice mail */
    private VMInterface vmIntf = null;

    /** Hit an end of data marker */
    private boolean eofData = false;

    /** Maximum voice mailbox size, in bytes */
    private long maxTotalMsgBytes = 24L * 60L * 60L * 1000L;
    /**
     * Starts at the field default but the constructor always overwrites it; processFaxMsg
     * subtracts every byte count it writes, and receiveFax raises faxErrorString once it reaches
     * zero or below.
     */
    private long freeBytesAvailable = maxTotalMsgBytes;
    /**
     * Set by the constructor to name whichever limit was chosen, so the error says which one ran
     * out.
     */
    private String faxErrorString = "";

    /** Port request object key string */
    private static final String PORT_REQUESTER = "SMTP_FAX_SERVER";

    /*  Maximum port instances to acquire */
    public static int MAX_FAX_RECEIVER_THREADS = Llama.getMaxVmPortCount();

    /**
     * Constructor for FaxReceiver
     *
     * @param  inp       incoming \r\n data stream to process
     */
    protected FaxReceiver(Rfc822Input inp) {
        // A budget of -1 fails the >= 0 test in the main constructor, so only the system free
        // space applies.
        this(inp, -1 , null);
    }

    /**
     * Constructor for FaxReceiver
     *
     * @param  inp       incoming \r\n data stream to process
     */
    protected FaxReceiver(Rfc822Input inp, long freeBytesAvailable) {
        this(inp, freeBytesAvailable, null);
    }

    /**
     * Constructor for FaxReceiver
     *
     * @param  inp       incoming \r\n data stream to process
     * @param  vmIntf    interface to voice mail
     */
    protected FaxReceiver(Rfc822Input inp, long freeBytesAvailable, VMInterface vmIntf) {
        this.inp = inp;
        this.vmIntf = vmIntf;

        // Stays empty if the location lookup throws, because the exception is ignored.
        validMbx = "";
        try {
            validMbx = AesopLocationHelper.getLocalLocationPhonePrefix();
        } catch (AesopEntityException e) { }

        // SMTP recipient mailbox capacity
        // Get maximum VoiceMail capacity, then compare to see who is smaller.

        try {
            // Converts free seconds to bytes at 8000 per second; for example, 3600 seconds gives
            // 28,800,000 bytes. If the call throws, the field initializer's default stays in
            // force.
            maxTotalMsgBytes = VMClient.getSystemFreeSpaceSecs() * 8000L;
            Debug.log(this, 3, "maxTotalMsgBytes: " + maxTotalMsgBytes);
        } catch (Exception e) {
            Debug.reportErr("smtp",
                            "vpim",
                            3,
                            "Unable to get system free space");
        }

        // Keeps the smaller limit. A recipient budget of 1,000,000 against a system budget of
        // 28,800,000 picks the recipient and "Recipient mailbox full". A negative budget or an
        // equal one picks the system value.
        if ((freeBytesAvailable >= 0) && (maxTotalMsgBytes > freeBytesAvailable)) {
            this.freeBytesAvailable = freeBytesAvailable;
            faxErrorString = "Recipient mailbox full";
        } else {
            this.freeBytesAvailable = maxTotalMsgBytes;
            faxErrorString = "VM System full";
        }

    }

    /**
     * Receives Fax SMTP messages
     * @param headers MIME headers of the Fax message
     */
    protected void receiveFax(MessageHeaders headers) throws SmtpException {
        VpimMessage msg = null;
        String domain = "";
        // Local copy shadows the field; both it and domain stay empty if the lookup throws.
        String validMbx = "";

        try {

            // Replaces any interface given to the constructor. processFaxMsg creates messages
            // through this field, so it must be set before processFax runs.
            vmIntf = new VMInterface();

            try {
                domain = AesopLocationHelper.getLocalLocationDomain();
                validMbx = AesopLocationHelper.getLocalLocationPhonePrefix();
            } catch (AesopEntityException e) {
            }

            // Process the Fax message and deliver it locally as a voice mail message

            if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VINFO)) {
                atraceLog.log_str(SmtpTrace.tRef2,"Message", SmtpTrace.M_RCVFAX);
            }
            // Returns only when at least one message was built; otherwise it throws.
            msg = processFax(headers);

            Message vmmsg = msg.getMessage();

            Debug.log(this, 3, "Delivering Message");
            if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VINFO)) {
                atraceLog.log_str(SmtpTrace.tRef2,"Message", SmtpTrace.M_DELIVER);
            }

            // Each entry of the list returned here is rewritten in place, with brackets stripped,
            // before it is passed to send.
            LinkedList recipients = msg.getRecipients();

            for (int i=0; i<recipients.size(); i++) {
                String recipient = (String)recipients.get(i);
                recipient =  Utils.stripBrackets(recipient);
                Debug.log(this, 3, "Recipient entry: " + recipient);
                recipients.set(i, recipient);
            }
            // The last argument tells send whether a spoken name was attached.
            vmmsg.send(recipients, domain, validMbx,
                       (msg.getSpokenName() != null));

            // This check runs after send, so a budget used up by this fax still raises an
            // SmtpException carrying faxErrorString after delivery has been attempted.
            if (freeBytesAvailable <= 0) {
                throw new SmtpException(faxErrorString);
            }
        } catch (Exception e) {
            // SmtpExceptions pass through unchanged; any other exception is wrapped.
            if (e instanceof SmtpException) {
                throw ((SmtpException) e);
            } else {
                throw new SmtpException(e);
            }
        } finally {
            // Runs on success and on failure, so the interface created above is always released.
            if (vmIntf != null) {
                vmIntf.release();
            }
        }
    }


    /**
     * Processes an SMTP DATA message which may contain a VPIM message
     * @param headers of the Fax message
     */
    protected VpimMessage processFax(MessageHeaders headers)
    throws SmtpException {
        LinkedList recipients = null;
        VpimMessage vpimmsg = new VpimMessage();

        // Counts calls on this instance; it is used only in log lines.
        msgNo++;
        // Recipients and sender come from the headers, not from the parsed body, and are attached
        // to the result after parsing.
        recipients = headers.getRecipients();

        try {
            Debug.log(this, 3, "Processing Fax message part");

            vpimmsg = processFaxMsg(headers);
            vpimmsg.setRecipients(recipients);
            vpimmsg.setSender(headers.getSender());

        } catch (Exception e) {
            Debug.reportErr(this, "processData", 2,
                            "Got Exception: " + e.getMessage());
            e.printStackTrace();
            // Any failure is wrapped again here, including an SmtpException from processFaxMsg.
            throw new SmtpException("DATA processing error", e);
        }

        Debug.log(this, 3, "Exiting DATA nesting level " + msgNo);
        return vpimmsg;
    }


    /**
     * Processes an email fax message and returns the corresponding VPIM message.
    */
    private VpimMessage processFaxMsg(MessageHeaders headers)
    throws SmtpException {
        String domain = null;
        String temp = null;
        // buf holds pending large-object bytes and ll is how many of them are filled; buf can grow
        // for a long line.
        final int MAX_BUF = 8192;
        byte [] buf = new byte[MAX_BUF];
        int ll = 0;
        VpimMessage vpimmsg = new VpimMessage();
        Message vmmsg = null;
        Message firstMsg = null;
        boolean isTiff = false;
        boolean base64 = true;
        boolean ignoreTiff = true;
        int disposition = 0;
        int totalBytes = 0;
        int numMsgs = 0;
        Database dbh = null;
        int obj = 0;
        int nextChar;
        byte [] crlf = (new String("\r\n")).getBytes();

        // Lines that start with this boundary separate MIME parts; a boundary line ending in "--"
        // closes the message.
        String vpimsep = headers.getBoundary();
        String from = headers.getSender();
        String contentID = null;
        Date dateDate = headers.getMsgTime();
        // The return value is discarded.
        headers.getSubject();

        Debug.log(this, 3, "processFaxMsg: Entered");

        try {
            // Each pass handles one MIME part: header lines up to a blank line, then body lines up
            // to a blank line, a boundary, a lone "." or end of input.
            outerLoop:
            do {
                // Reset for each part, but only ever logged.
                disposition = 0;
                // Read in VPIM message header
                while ( ( ( temp = inp.readLine() ) != null ) &&
                        ( temp.length() != 0 ) ) {
                    Debug.log(this, 3, "Fax:Read: " + temp);
                    if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV)) {
                        atraceLog.log_str(SmtpTrace.tRef2,"Fax: " + temp, SmtpTrace.M_VRECV);
                    }
                    if ( temp.equals( "." ) ) {
                        // message done
                        eofData = true;
                        // A lone "." in the headers ends DATA without building a message for this
                        // part.
                        break outerLoop;
                    } else if (temp.startsWith(vpimsep)) {
                        // Start of next VMIME section or end of message
                        if (temp.endsWith("--")) {
                            // The closing boundary ends parsing without setting eofData.
                            break outerLoop;
                        }
                    } else {
                        // Parse for content-type, tiff content header or data
                        SmtpString chunk = new SmtpString(temp);
                        // The prefix match is case-sensitive. Every Content-type line clears
                        // isTiff; only "image/tiff" sets it again and restarts the byte count for
                        // the new part.
                        if (chunk.startsWith("Content-type:") ) {
                            isTiff = false;
                            ignoreTiff = true;
                            if (chunk.indexOf("image/tiff") != -1) {
                                Debug.log(this, 3, "FAXD This is a TIFF image");
                                isTiff = true;
                                totalBytes = 0;
                            }
                        } else if (chunk.startsWith("Content-Transfer-Encoding:")) {
                            // Any encoding other than one containing "Base64" clears base64, and
                            // the body copy below only runs when base64 is set, so such a part
                            // stores no bytes.
                            if (chunk.indexOf("Base64") != -1) {
                                base64 = true;
                            } else {
                                base64 = false;
                            }
                            Debug.log(this, 3, "FAXD base64 encoding:" + base64);
                        } else if (chunk.startsWith("Content-Disposition:")) {
                            if (chunk.indexOf("attachment") != -1) {
                                disposition = 0x4;
                            }
                            Debug.log(this, 3, "FAXD disposition:" + disposition);
                        } else if (chunk.startsWith("Content-ID:")) {
                            // Skips the 11 characters of "Content-ID:".
                            contentID = temp.substring(11).trim();
                            Debug.log(this, 3, "FAXD contentId:" + contentID);
                        }
                    }
                }
                // End of input while reading headers stops everything, and no message is made for
                // this part.
                if (temp == null) {
                    // End of file.
                    // With or without a terminating VPIM separator.
                    eofData = true;
                    break outerLoop;
                }

                if (isTiff) {
                    Debug.log(this, 3, "Creating Audio largeObject");
                    // A handle and a new large object are taken per TIFF part; every write below
                    // uses this handle, and it is freed after the part or in the finally block.
                    dbh = Database.getObject(SmtpService.dbh);
                    obj = dbh.createLargeObject();
                    Debug.log(this, 3, "Created  largeObject: " + obj);

                    if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV)) {
                        atraceLog.log_str(SmtpTrace.tRef2,Integer.toString(obj), SmtpTrace.M_LOBJC);
                    }
                    Debug.log(this, 3, "Processing tiff part");
                }

                // Read in content data until the next section separator
                // '.' or EOF
                while (((temp = inp.readLine()) != null) && (temp.length() != 0)) {
                    if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_FAX)) {
                        atraceLog.log_str(SmtpTrace.tRef2,"Fax tiff: " + temp, SmtpTrace.M_VRECV);
                    }

                    // check for rfc 821.4.5.2 doubled '.'
                    if (temp.startsWith(".")) {
                        Debug.log(this, 3, "input.length: " + temp.length());
                        if ( temp.length() == 1) {
                            // end of sequence "<CRLF>.<CRLF>"
                            eofData = true;
                            break;
                        } else {
                            // remove the extra stuff.
                            temp = temp.substring( 1 );
                        }
                    }

                    // A boundary ends the body; bytes still in buf are flushed after the loop.
                    if (temp.startsWith(vpimsep)) {
                        // Some possible buffered tiff data to store
                        break;
                    } else if (isTiff == true) {
                        // Make sure the incoming CR and LF do not push
                        // the buffer beyond free space.
                        nextChar = 0;
                        byte [] inbuf = temp.getBytes();

                        // Base64 text is stored as received, line by line.
                        if (base64) {
                            int nBytes = inbuf.length;
                            // Keeps room for two CRLFs. For example, ll=7990 and a 76-byte line
                            // give 7990+76+4=8070, which fits in 8192, so the line is appended, ll
                            // becomes 8068 and the check at 8000 flushes it.
                            if (ll + nBytes + 2 * crlf.length > buf.length) {
                                // Write out what is buffered before adding this line
                                if (ll > 0) {
                                    Debug.log(this, 3, "Writing " + ll + " bytes of tiff");
                                    dbh.writeLargeObject(buf, ll);
                                    totalBytes += ll;
                                    freeBytesAvailable -= ll;
                                    if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV)) {
                                        atraceLog.log_str(SmtpTrace.tRef2,Integer.toString(ll), SmtpTrace.M_LOBJW);
                                    }
                                    ll = 0;
                                }
                                // A single line longer than the buffer, say 10,000 bytes, grows
                                // buf to 10,004 bytes once the buffer has been flushed; buf keeps
                                // that size afterwards.
                                if (nBytes + 2 * crlf.length > buf.length) {
                                    buf = new byte[nBytes + 2 * crlf.length];
                                }
                            }
                            // Base64 text is stored as received, one line at a time, each followed
                            // by CRLF.
                            System.arraycopy(inbuf, 0, buf, ll, nBytes);
                            ll += nBytes;
                            System.arraycopy(crlf, 0, buf, ll, crlf.length);
                            ll += crlf.length;
                        }
                        // When the buffered bytes exceed the remaining budget, they are cut to
                        // that budget and a CRLF is added. With freeBytesAvailable=100 and ll=150,
                        // the CRLF goes at 100 and ll becomes 102; DATA then ends.
                        if (ll > freeBytesAvailable) {
                            // Not enough storage capacity.  Force exit.
                            // This residual data is lost.
                            // Need one more record to close out the tiff
                            // transaction.
                            nextChar = (int) Math.max(0, freeBytesAvailable);
                            System.arraycopy(crlf, 0, buf, nextChar, crlf.length);
                            ll = nextChar + crlf.length;
                            eofData = true;
                            break;
                        } else {
                            // Output buffer if getting full
                            if (ll > 8000) {
                                Debug.log(this, 3, "Writing " + ll + " bytes of tiff");
                                dbh.writeLargeObject(buf, ll);
                                totalBytes += ll;
                                freeBytesAvailable -= ll;
                                if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV)) {
                                    atraceLog.log_str(SmtpTrace.tRef2,Integer.toString(ll), SmtpTrace.M_LOBJW);
                                }
                                ll = 0;
                            }
                        }
                    } else {
                        // Discard non-tiff data.
                        if (ignoreTiff) {
                            ignoreTiff = false;
                            Debug.log(this, 3, "Ignoring non-tiff data");
                        }
                    }

                }

                // Builds a message only if this part wrote or buffered bytes.
                if ((totalBytes != 0) || (ll != 0)) {
                    Debug.log(this, 3, "Closing out tiff");
                    // Tiff data was received.  Create the Voice Mail message.
                    if (ll > 0) {
                        dbh.writeLargeObject(buf, ll);
                        totalBytes += ll;
                        freeBytesAvailable -= ll;
                        if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV)) {
                            atraceLog.log_str(SmtpTrace.tRef2,Integer.toString(ll), SmtpTrace.M_LOBJW);
                        }
                    }
                    // The object must be closed before its handle is freed and its id is passed to
                    // newMessage along with the total byte count.
                    dbh.closeLargeObject();

                    Debug.log(this, 3, "Creating message");
                    if (atraceLog.if_trace(SmtpTrace.tRef2,SmtpTrace.T_VRECV)) {
                        atraceLog.log(SmtpTrace.tRef2,SmtpTrace.M_MSG);
                    }
                    Database.freeObject(dbh);
                    dbh = null;
                    // domain is never assigned after its declaration in this method, so the
                    // overload without a domain is the one called.
                    if ( ( domain == null ) || ( domain.length() == 0 ) ) {
                        vmmsg = vmIntf.newMessage(from, dateDate, obj, totalBytes);
                    } else {
                        vmmsg = vmIntf.newMessage(domain, from, dateDate, obj, totalBytes);
                    }
                    if (headers.getCallerName() != null) {
                        vmmsg.setCallerName(headers.getCallerName());
                    }

                    vmmsg.setSensitive(headers.isSensitive());

                    vmmsg.setUrgent(headers.isUrgent());


                    if (isTiff) {
                        // Fax (TIFF) message type
                        vmmsg.setType(7);
                    }

                    // Only the first message built is placed in the result; messages from later
                    // parts are counted in numMsgs but not returned.
                    if ( firstMsg == null ) {
                        vpimmsg.setMessage(vmmsg);
                        firstMsg = vmmsg;
                    }

                    numMsgs++;
                    isTiff = false;
                    totalBytes = 0;
                    ll = 0;
                    vmmsg = null;
                }
                // Frees the handle of a TIFF part that produced no bytes, so the next part starts
                // without one.
                if (dbh != null) {
                    dbh.closeLargeObject();
                    Database.freeObject(dbh);
                    dbh = null;
                }
            } while ((eofData == false) && (temp != null));

        } catch( Exception e ) {
            e.printStackTrace();
            // Deletes the first message only while the job queue reports no uses of it.
            if ((firstMsg != null) &&
                (SmtpJobQueue.getMsgUseCount(firstMsg.getMsgId()) == 0)) {
                Message.deleteMessage(firstMsg.getMsgId());
            }
            vmmsg = null;
            Debug.reportErr(this, "processFaxMsg", 2,
                            "Got Exception: " + e.getMessage());
            throw new SmtpException("VPIM message processing error", e);
        } finally {
            // Frees the large-object handle if an exception left it open.
            if (dbh != null) {
                dbh.closeLargeObject();
                Database.freeObject(dbh);
            }
        }

        // Input with no TIFF bytes yields no message and is rejected here.
        if (vpimmsg.getMessage() == null) {
            throw new SmtpException("Invalid VPIM message format");
        }

        Debug.log(this, 3, "Exiting VPIM nesting level "+msgNo);
        return vpimmsg;
    }


    /**
     * Tries to acquire a voice mail port for a fax session.
     * @return true if a port was acquired, false otherwise
     *
     */
    protected static boolean getFaxSession() {
        boolean success = true;
        // Allocates a voice port under the shared requester key; releaseFaxSession deallocates
        // under the same key.
        success = Llama.vmPortAllocate(PORT_REQUESTER);
        Debug.log("com.cisco.aesop.smtp.SmtpReceiver", 3, "Port acquired for fax session: " + success);
        return success;
    }

    /**
     * Release a granted Voice port request.
     *
     */
    protected static boolean releaseFaxSession() {
        boolean success = true;
        // Returns what Llama reports for the deallocation under PORT_REQUESTER.
        success = Llama.vmPortDeallocate(PORT_REQUESTER);
        Debug.log("com.cisco.aesop.smtp.SmtpReceiver", 3, "Port actuired for fax session is released: " + success);
        return success;
    }
}
