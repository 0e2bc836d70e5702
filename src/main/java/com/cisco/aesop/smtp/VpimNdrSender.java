/*
 * Builds a multipart delivery-status report for a stored voicemail message and writes it line by
 * line through an SMTP sender thread. sendNdr opens a VMInterface, then encapsulateNotification
 * looks up the message by the ID before the colon in the notification string and writes the top
 * headers, a plain-text part, a delivery-status part carrying the status after the colon, and the
 * original message as a third part via VpimSender. Every line goes through send, which turns a
 * false return from the thread into an "Output aborted" exception that sendNdr swallows. The
 * boundary is fixed per instance, and sendNdr releases the VMInterface in all cases.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.voicemail.client.Message;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

	public class VpimNdrSender
	{
	/**
	 * The pattern letters give only the zone name; the literal ##### is later swapped for a
	 * numeric offset such as +0530.
	 */
	private SimpleDateFormat ndrDateFormat =
	        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ##### (zzz)", Locale.US);
	    private SmtpSenderThread sst = null;
	    private String boundaryStr = null;
	    private String origSender = null;
	    private VMInterface vmIntf = null;
	
	    protected VpimNdrSender(SmtpSenderThread sst) {
	        this.sst = sst;
	        // The millisecond clock makes the boundary differ between instances; every part this
	        // instance writes uses the same one.
	        boundaryStr = "==VpimNdrMsg==" +
	                (new Long(System.currentTimeMillis())).toString();
	    }
	
	    /**
	     * Sends a non-delivery report
	     */
	    protected void sendNdr(String address, LinkedList recipients,
	            String notification, int mode) throws SmtpException {
	
	        try {
	            // Initialize Aesop management services
	
	            vmIntf = new VMInterface();	// Management services
	            encapsulateNotification(address, recipients, mode, notification);
	        } catch (Exception e) {
	            // An "Output aborted" message means the server connection stopped, so that case
	            // returns quietly; any other exception, including one with a null message, is
	            // wrapped and rethrown.
	            if (e.getMessage() == null || e.getMessage().indexOf("Output aborted") == -1) { // ignore it!
	                throw new SmtpException(e); // Something bad happened
	            }
	        }
	        finally {
	            if (vmIntf != null) {
	                vmIntf.release();
	            }
	        }
	    }
	
	
	    private String encloseAddress(String address) {
	        return encloseAddress(address, false);
	    }
	
	    /**
	     * With a '<' present, the address is returned unchanged unless extractEmail is set, in
	     * which case only the text up to the next '>' is kept: "Bob <b@x>" gives "<b@x>". Without
	     * '<', "b@x" becomes "<b@x>".
	     */
	    private String encloseAddress(String address, boolean extractEmail) {
	        int loc = address.indexOf("<");
	        // message in format "name <address>"
	        // if enclose message breaks off "name " portion
	        if (loc != -1) {
	            // if not pulling just email addr out simply enclose string
	            if (!extractEmail) {
	                return address;
	            }
	            else {
	                // get just the actual address in <...>
	                address = address.substring(loc+1);
	                loc = address.indexOf(">");
	                if (loc != -1) {
	                    address = address.substring(0, loc);
	                }
	            }
	        }
	        return("<" + address + ">");
	    }
	
	    private void send(String stmt) throws SmtpException {	// Send a
	        // statement to the SMTP server
	        boolean stat = sst.send(stmt);
	        if (!stat) {
	            throw new SmtpException("Output aborted");
	        }
	        if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VSEND)) {
	            atraceLog.log_str(SmtpTrace.tRef2, "NDR: " + stmt, SmtpTrace.M_VSEND);
	        }
	    }
	
	    /**
	     * Builds a delivery status notification for a message and
	     * sends it to the indicated recipients
	     */
	
	    private void encapsulateNotification(String address, LinkedList recipList,
	            int mode, String notification)
	            throws SmtpException
	    {
	        Debug.log(this, 3, "Preparing NDR message");
	        Debug.log(this, 3, "encapsulateNotification: notification: " + notification);
	        String encRecip = null;
	
	        Sender sender = null;
	        if (atraceLog.if_trace(SmtpTrace.tRef2, SmtpTrace.T_VSEND)) {
	            atraceLog.log_str(SmtpTrace.tRef2, "NDR", SmtpTrace.M_VSEND);
	        }

        // The notification must be "msgId:status"; "123:5.1.1" gives ID "123" and status "5.1.1".
        // With no colon, indexOf returns -1 and substring throws.
        int msgColon = notification.indexOf(":");
        String msgId = notification.substring(0, msgColon);          // Get the original message ID
        String status = notification.substring(msgColon+1);   // Get the status id
       
        Message message = null;
        try {
            message = vmIntf.getMessage(msgId);
            
        } catch(Exception e) {
            throw new SmtpException(e);
        }
	        sender = new Sender(address);
	
	        for ( int i=0; i < recipList.size(); i++ ) {
	            this.send("To: " + encloseAddress((String)recipList.get(i)) + "\r\n");
	        }
	
	        this.send("From: " + encloseAddress(sender.getVPIMAddress()) + "\r\n");
	        TimeZone tz = (com.cisco.aesop.smtp.SmtpService.getTimeZone());
	        Calendar cal = Calendar.getInstance(tz);
	        ndrDateFormat.setCalendar(cal);
	        Date now = new Date(message.getLongTime());
	        String allDate = ndrDateFormat.format(now);
	        // Offset comes from the calendar's current instant. For an offset of -3:30, temp is
	        // -12600000, integer division gives tempHour -3, and the remainder gives tempMin 30,
	        // so the sign string becomes "-0330".
	        int temp = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	        int tempHour = temp/(60*60*1000);
	        int tempMin = Math.abs(temp%(60*60*1000)/(60*1000));
	        String sign;
	        if (temp < 0) {
	            sign = "-";
	        } else {
	            sign = "+";
	        }
	
	        // Hours and minutes are each padded to two digits so the offset always has four digits
	        // after the sign.
	        sign += (Math.abs(tempHour) < 10) ? "0" :
	                "";
	        sign += (java.lang.Integer.toString(Math.abs(tempHour)));
	        sign += (tempMin < 10) ? "0" :
	                "";
	        sign += java.lang.Integer.toString(tempMin);
	
	        allDate = Utils.stringReplace(allDate,
	                "#####",
	                sign);
	
	        this.send("Date: " + allDate + "\r\n");
	        this.send("MIME-Version: 1.0\r\n");
	        this.send("Content-Type: Multipart/report; report-type=delivery-status;\r\n");
	        this.send("\tBoundary=\"" + boundaryStr + "\"\r\n");
	        this.send("Message-ID: <" + message.getMsgId() + ">\r\n");
    
	        if (message.isUrgent()) {
	            send("Importance: high\r\n");
	        }
	
	        // The blank line ends the top-level headers; the MIME parts follow.
	        this.send("\r\n");
	
	        this.send("--" + boundaryStr + "\r\n");
	        this.send("Content-Type: text/plain\r\n");
	        this.send("\r\n");
	        this.send("Your message could not be delivered\r\n");
	        this.send("\r\n");
	
	        this.send("--" + boundaryStr + "\r\n");
	        this.send("Content-Type: message/delivery-status\r\n");
	        this.send("\r\n");
	
	        this.send("Reporting-MTA: dns; CUE\r\n");
	        this.send("Original-Recipient: rfc822; " + address + "\r\n");
	        // The receiver side reads the text after "rfc822;" on this line, trimmed, as the
	        // failed recipient.
	        this.send("Final-Recipient: rfc822; " + address + "\r\n");
	
	        this.send("Action: failed\r\n");
	        this.send("Status: " + status + "\r\n");
            Date sendTry = new Date(message.getLongTime());
            String sendTryStr = ndrDateFormat.format(sendTry);
            // Last-Attempt-Date uses the zone offset at the attempt time, including daylight
            // saving, like the Date header.
            int temp2 = tz.getOffset(sendTry.getTime());
            // Same arithmetic as the Date header: +19800000 ms gives tempHour 5 and tempMin 30, so
            // "+0530".
            tempHour = temp2/(60*60*1000);
            tempMin = Math.abs(temp2%(60*60*1000)/(60*1000));
            sign="";
            if (temp2 < 0) {
                sign = "-";
            } else {
                sign = "+";
            }
            
            sign += (Math.abs(tempHour) < 10) ? "0" :
    "";
            sign += (Integer.toString(Math.abs(tempHour)));
            sign += (tempMin < 10) ? "0" :
    "";
            sign += Integer.toString(tempMin);
            
            sendTryStr =  Utils.stringReplace(sendTryStr,
    									"#####",
    									sign);
            
            this.send("Last-Attempt-Date: " + sendTryStr + "\r\n");
            
	        this.send("\r\n");
	
	        this.send("--" + boundaryStr + "\r\n");
	        // recipList must be non-empty; otherwise get throws here, after the headers and first
	        // parts were already sent.
	        encRecip = (String)recipList.get(0);
	        LinkedList reclist = new LinkedList();
	        // The embedded copy is addressed to the failed address only, not to the report's
	        // recipients.
	        reclist.add(address);
	        (new VpimSender(sst, vmIntf)).encapsulateMessage(0, encRecip, reclist, message, mode, false, false, true);
	        // The trailing "--" marks the closing boundary of the multipart report.
	        this.send("--" + boundaryStr + "--\r\n");
	    }
	}
