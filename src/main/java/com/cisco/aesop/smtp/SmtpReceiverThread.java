/*
 * Runs one inbound SMTP session per accepted socket on its own thread: it reads command lines,
 * answers with SMTP reply codes and hands each message body to a receiver chosen from its headers
 * (NDR, directory exchange, VPIM or fax). The constructor tags the session with its source
 * (normal, fax gateway or UMG), a connect time and a sequence number. run then drives receiveMail,
 * which owns the socket and closes it at the end. receiveMail enforces command order with a small
 * counter and calls processData after DATA; processData throws SmtpException, and receiveMail
 * turns its message text into a reply code. Fax-gateway sessions publish connect time, sender and
 * recipient in a static table shared across threads, which getFaxSessionInfo exposes and run
 * removes when the session ends.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.location.UmgLocation;
import com.cisco.aesop.voicemail.client.Mailbox;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;

public class SmtpReceiverThread extends Thread
{
    /**
     * Source kinds for the three-argument constructor; FAX_GW and UMG set the matching flag, and
     * any other value leaves the session as a normal one.
     */
    public final static int   NORMAL = 0;
    public final static int   FAX_GW = 1;
    public final static int   UMG    = 2;
    /**
     * Command indexes; each equals the position of its keyword in mailState, so the
     * prefix-matching loop in receiveMail yields the index directly, and UNKNOWN (13) means no
     * keyword matched.
     */
    private final static int  CONNECT = 0;
    private final static int  HELO = 1;
    private final static int  EHLO = 2;
    private final static int  MAIL = 3;
    private final static int  RCPT = 4;
    private final static int  DATA = 5;
    private final static int  QUIT = 6;
    private final static int  RSET = 7;
    private final static int  NOOP = 8;
    private final static int  TURN = 9;
    private final static int  HELP = 10;
    private final static int  EXPN = 11;
    private final static int  VRFY = 12;
    private final static int  UNKNOWN = 13;
    /**
     * Keywords tested in this order as line prefixes and also used as trace labels; HELO and EHLO
     * carry a trailing space and MAIL and RCPT the colon, so a bare HELO line does not match.
     * Reordering entries breaks the index constants above.
     */
    private final static String mailState[] = { "CONNECT", "HELO ",
    		                               "EHLO ", "MAIL FROM:",
    		                               "RCPT TO:", "DATA",
    		                               "QUIT", "RSET",
    		                               "NOOP", "TURN", "HELP",
    		                               "EXPN", "VRFY", "UNKNOWN" };


    SmtpService            smtpService    = null;
    Socket                 socket         = null;
    String                 localDomain     = null;
    boolean                fromFaxGw       = false;
    boolean                fromUmg         = false;
    /**
     * Shared by all receiver threads: session id string mapped to {connect time millis, sender,
     * recipient}. Only fax-gateway sessions add entries, and each update puts a new array instead
     * of editing the old one.
     */
    private static Hashtable faxSessionInfo = new Hashtable();
    /**
     * Class-wide counter that gives each new thread its sessionId.
     */
    private static int     SESSION_ID      = 0;

    private int sessionId = 0;
    private long connectTime = 0;
    /**
     * Guards every put, remove and read of faxSessionInfo in this class.
     */
    private static Object faxSessionInfoLock = new Object();

    protected SmtpReceiverThread(SmtpService smtpService,
		   		 Socket socket)
    {
        // A socket with no stated source is treated as NORMAL.
        this ( smtpService, socket, NORMAL );
    }

    protected SmtpReceiverThread(SmtpService smtpService,
		   		 Socket socket, int source)
    {
	super();

	this.smtpService = smtpService;
	this.socket  = socket;

	Calendar now = Calendar.getInstance();
        // Captured at construction, not when run starts, and stored as the first session-info
        // element.
        connectTime =  now.getTimeInMillis();

	switch (source)
	{
	case FAX_GW:
	    fromFaxGw = true;
	    break;
	case UMG:
	    fromUmg = true;
	    break;
	default:
	    break;
	}

	// Post-increment: the first thread gets 0, the next 1, and so on.
	sessionId = SESSION_ID++;
    }

    public void run()
    {
	try
	{
	    Debug.log(this, 3, "Got SMTP Connection");
	    // if this is a Fax call, we need to store session info
	    if(fromFaxGw)
	    {
		// Sender and recipient start empty; MAIL and RCPT fill them in later.
		String[] session = { Long.toString(connectTime), "", "" };
		synchronized(faxSessionInfoLock)
		{
		    Debug.log(this, 3, "Session info, "
			    + " sessionId:" + sessionId
			    + " ConnectTime:" + session[0]
			    + " Sender:" + session[1]
			    + " Receiver:" + session[2]);
		    faxSessionInfo.put(Integer.toString(sessionId), session);
		}
	    }
	    // Exceptions escaping receiveMail are only logged; the cleanup below still runs.
	    receiveMail(socket);
	}
	catch (Exception e)
	{
	    Debug.reportErr(this, "run", 2,
			    "Got Exception: " + e);
	}
	finally
	{
	    // always make sure faxSessionInfo is cleaned up
	    if(fromFaxGw)
	    {
		synchronized(faxSessionInfoLock)
		{
		    Debug.log(this, 3,
				    "Removing Session info for sessionId: "
				    + sessionId);
		    // Removed in finally so the entry goes away even when receiveMail throws; after that
		    // the fax session is released and SmtpReceiver is told this thread has ended.
		    faxSessionInfo.remove(Integer.toString(sessionId));
		}
		FaxReceiver.releaseFaxSession();
	    }
	    SmtpReceiver.threadDone(fromFaxGw);
	}
    }

    /**
     * Carries out the whole dialogue on socket and closes it before returning; exceptions from the
     * exchange are logged rather than thrown.
     */
    private void receiveMail(Socket socket) throws SmtpException
    {
	String        text = "";
	// Starts at UNKNOWN, so the trace label of the first line reads UNKNOWN; the label always
	// shows the previous line's command, because state is recomputed after logging.
	int           state = UNKNOWN;
	LinkedList    recipients = new LinkedList();
	String        sender     = "";
	// Sequence counter for the dialogue: 1 after the greeting, 3 after HELO/EHLO, DATA or RSET, 4
	// once MAIL is accepted and while RCPT lines arrive. HELO/EHLO need 1 or 3, MAIL needs 3, and
	// RCPT and DATA need 4; a command out of order gets 503.
	int           blankCount = 0;
	// Kept for the whole connection; after a successful DATA its id is passed to
	// SmtpService.incRecvCount.
	AesopRemoteLocation senderLocation = null;
	InputStream          in = null;
	OutputStream         out = null;
	PrintWriter          genericOut = null;

	try
	{
	    localDomain = InetAddress.getLocalHost().getHostName();
	    in = socket.getInputStream();
	    // make sure the sockets are sane
	    try { socket.setSoTimeout(10000); }
	    catch (SocketException e) {}
	    BufferedReader bufferedReader = new BufferedReader
				(new InputStreamReader(in));
	    out = socket.getOutputStream();
	    PrintWriter    printWriter = new PrintWriter(out);
	    // This second setting replaces the first, so reads time out after 300000 ms (five minutes)
	    // of silence.
	    try { socket.setSoTimeout(300000); }
	    catch (SocketException e) {}

	    Debug.log(this, 3, "Sending initial Connection "
			    + "message for " + localDomain);
	    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
	    {
		    atraceLog.log_str(SmtpTrace.tRef1,
				    "Initial connection message",
			                   SmtpTrace.M_SENDING);
	    }
	    printWriter.print("220 " + localDomain + " Simple Mail Transfer"
			    + " Service Ready\r\n");
	    printWriter.flush();
	    blankCount = 1;

	    Rfc822Input rfc822Input = null;

	    if ( SmtpService.COPY_MSGS )
	    {
	      // With COPY_MSGS on, every command line read by this loop goes to a file named by the
	      // current time in millis under the aesop.data directory (default data); genericOut is
	      // also handed to processData.
	      String fileName = System.getProperty("aesop.data", "data") + "/networkMessages/inbound/" +
			new Long(System.currentTimeMillis()).toString() +
			".txt";
	      genericOut = new PrintWriter( new FileOutputStream(
					       new File(fileName)));
	    }

	    // The loop ends after the QUIT reply is flushed or when the client closes the stream.
	    while ((state != QUIT) &&
		   ((text = bufferedReader.readLine()) != null))
	    {
		if ( SmtpService.COPY_MSGS )
		{
		  genericOut.println(text);
		  genericOut.flush();
		}

	       Debug.log(this, 3, "Received: " + text);
	       if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
							    true )
	       {
	           atraceLog.log_str(SmtpTrace.tRef1, mailState[state] +
			": " + text, SmtpTrace.M_RECEIVE);
	       }
		SmtpString stext = new SmtpString(text);

		// Linear prefix search: the first matching keyword sets state, and if none matches the
		// loop leaves state at UNKNOWN. A line starting with CONNECT yields 0, which falls to the
		// default case.
		for (state = 0; state < UNKNOWN; state++)
		{
		    if (stext.startsWith(mailState[state]))
		    {
		        break;
		    }
		}

		switch (state)
		{
		case HELO:
		case EHLO:
		    // Accepted right after the greeting or after a HELO/EHLO, DATA or RSET, but refused in
		    // the middle of a transaction (counter 4).
		    if ((blankCount != 1) && (blankCount != 3))
		    {
		        if ( atraceLog.if_trace(SmtpTrace.tRef1,
			                        SmtpTrace.T_RECV) == true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
				    "503 5.5.1", SmtpTrace.M_SENDING);
		        }
			printWriter.print("503 5.5.1 Bad sequence of commands\r\n");
			break;
		    }

		    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		    {
			atraceLog.log_str(SmtpTrace.tRef1,
				"250-" + localDomain,
				SmtpTrace.M_SENDING);
		    }
		    printWriter.print("250-" + localDomain
			    + " (Cisco Unity Express)\r\n");
		    printWriter.print("250-X-VPIM-Wave\r\n");
		    printWriter.print("250-DSN NOTIFY\r\n");
		    printWriter.print("250 SIZE\r\n");
		    blankCount = 3;
		    break;
		case QUIT:
		    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		    {
			atraceLog.log_str(SmtpTrace.tRef1,
				    "221 closing channel",
				    SmtpTrace.M_SENDING);
		    }
		    printWriter.print("221 " + localDomain + " Service closing"
			    + " transmission channel\r\n");
		    break;
		case MAIL:
		    if (blankCount != 3)
		    {
		        if ( atraceLog.if_trace(SmtpTrace.tRef1,
					        SmtpTrace.T_RECV) == true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
			            "503 5.5.1", SmtpTrace.M_SENDING);
		        }
		        printWriter.print("503 5.5.1 Bad sequence"
			        + " of commands\r\n");
		        break;
		    }
		    blankCount = 4;
		    // A new MAIL drops the recipients of the previous transaction; RCPT recreates the
		    // list.
		    recipients = null;

		    sender = Utils.stripFaxPrefix(Utils.stripBrackets(text).trim());

		    // An empty sender is accepted without a location lookup and leaves the counter at 4.
		    if (sender == null || sender.length() == 0)
		    {
			if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
			{
			    atraceLog.log_str(SmtpTrace.tRef1,
				    "250 ok", SmtpTrace.M_SENDING);
			}
			printWriter.print("250 ok\r\n");
			break;
		    }
		    else
		    {
			String domain = null;
			String userId = sender;
			int indAt = sender.indexOf("@");
			if(indAt == -1)
			{
			    domain = sender;
			    userId = null;
			}
			else
			{
			    domain = sender.substring(indAt+1);
			}

			// Fax sessions keep only the local part, so a sender of 5551234@gw becomes 5551234,
			// and publish it as the session sender.
			if (fromFaxGw)
			{
			    // If it has an @ strip off the domain
			    if (indAt != -1)
			    {
				sender = sender.substring(0, indAt);
			    }

			    // remember the sender in the session info
			    String[] session = { Long.toString(connectTime), sender, "" };
			    synchronized(faxSessionInfoLock)
			    {
				faxSessionInfo.put(Integer.toString(sessionId), session);
			    }
			    Debug.log(this, 3,
					    "The sender of the fax message is " + sender);
			}
			else
			{
					// Lookup failures are swallowed and leave locations null, which is handled
					// below the same way as no match.
					ArrayList locations = null;
					try
					{
					    locations =
					        AesopLocationHelper.getLocationFromAddress(sender);
					}
					catch (AesopEntityException e)
					{
					}

					if (locations != null && !locations.isEmpty())
					{
						senderLocation = (AesopRemoteLocation)locations.get(0);
						// This break leaves the switch, so the 554 reply replaces the 250 below,
						// and the counter returns to 3, so a new MAIL is required.
						if (senderLocation == null)
						{
							if ( atraceLog.if_trace(SmtpTrace.tRef1,
											SmtpTrace.T_SEND) == true )
							{
							atraceLog.log_str(SmtpTrace.tRef1,
							             "554 5.1.8 " +
							             "Bad senders system address",
							             SmtpTrace.M_SENDING);
							}
							printWriter.print("554 5.1.8 Bad senders"
								+ " system address\r\n");
							blankCount = 3;
							break;
						}
					}
					else
					{
						// Only UMG connections may send from an address with no known location;
						// their traffic is counted under a fresh UmgLocation.
						if (!fromUmg)
						{
						    if ( atraceLog.if_trace(SmtpTrace.tRef1,
											    SmtpTrace.T_SEND) == true )
						    {
						    atraceLog.log_str(SmtpTrace.tRef1,
		            						"554 5.1.8 " +
		            						"Bad senders system address",
								            SmtpTrace.M_SENDING);
						    }
						    printWriter.print("554 5.1.8 Bad senders"
								+ " system address\r\n");
						    blankCount = 3;
						    break;
						}
						else
						    senderLocation = new UmgLocation();
					}
			    }
		    }

		    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		    {
		        atraceLog.log_str(SmtpTrace.tRef1,
			    "250 ok", SmtpTrace.M_SENDING);
		    }
		    printWriter.print("250 ok\r\n");
		    break;
		case RCPT:
		    if (blankCount != 4)
		    {
		        if ( atraceLog.if_trace(SmtpTrace.tRef1,
					        SmtpTrace.T_RECV) == true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
				    "503 5.5.1",
				    SmtpTrace.M_SENDING);
		        }
			printWriter.print("503 5.5.1 "
				+ "Bad sequence of commands\r\n");
			break;
		    }
		    blankCount = 4;
		    // only accept recipients addressed to this system
		    boolean validSystemName = false;
		    // Fax gateways must address this host by name or IP; other sources must include the
		    // local location's domain, compared case-insensitively. Both tests are substring
		    // searches over the whole RCPT line.
		    if(fromFaxGw)
		    {
			if (text.indexOf(InetAddress.getLocalHost().getHostName()) != -1
				|| text.indexOf(InetAddress.getLocalHost().getHostAddress()) != -1)
			{
			    validSystemName = true;
			}
		    }
		    else
		    {
		    	// This local variable shadows the localDomain field, which holds the host name
		    	// used in replies.
		    	String localDomain = AesopLocationHelper.getLocalLocation().getDomain();
		    	if(text.toLowerCase().indexOf(localDomain.toLowerCase()) != -1)
		    	{
		    	    validSystemName = true;
			}
		    }
		    if(!validSystemName)
		    {
		        if ( atraceLog.if_trace(SmtpTrace.tRef1,
			                    SmtpTrace.T_RECV) == true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
				"553 5.1.2", SmtpTrace.M_SENDING);
		        }
			printWriter.print("553 5.1.2 Invalid system name\r\n");
			break;
		    }
		    // Null after a fresh MAIL; created on the first accepted recipient.
		    if (recipients == null)
		    {
			recipients = new LinkedList();
		    }

		    // Any line containing postmaster is recorded as the bare name postmaster, whatever its
		    // domain.
		    if (text.indexOf("postmaster") != -1)
		    {
			recipients.add("postmaster");
		    }
		    else
		    {
			// strip brackets and any fax prefix
			String recipient = Utils.stripFaxPrefix(Utils.stripBrackets(text));
			Mailbox mailbox = null;
			if ( fromFaxGw )
			{
			    int atIndex = recipient.indexOf("@");
			    if(atIndex != -1)
			    {
			        recipient = recipient.substring(0, atIndex);
			    }
			    // Written before the mailbox checks, so the session table holds the most recent
			    // RCPT even when the checks below reject it.
			    String[] session = { Long.toString(connectTime), sender, recipient };
			    synchronized(faxSessionInfoLock)
			    {
				faxSessionInfo.put(Integer.toString(sessionId), session);
			    }

			    try
			    {
				mailbox = VMClient.getMailbox(recipient);
			    }
			    catch(Exception e) {}
			    String code = null;
			    // Checks run in order and the first failure picks the reply. The full test trips
			    // when free space is 10 or less: 10 gives 0 and is refused, while 11 is accepted.
			    if (mailbox == null)
			    {
				code = "550 5.1.1 (Mailbox does not exist)\r\n" ;
			    }
			    else if ( !mailbox.isEnabled() )
			    {
				code = "550 4.2.1 (Mailbox disabled, not accepting messages)\r\n" ;
			    }
			    else if ( !mailbox.isFaxEnabled() )
			    {
				code = "550 4.2.1 (Fax disabled for mailbox, not accepting fax)\r\n" ;
			    }
			    else if ( mailbox.getFreeSpace()-10 <= 0)
			    {
				code = "552 4.2.2 (Mailbox full)\r\n";
			    }
			    if (code != null)
			    {
				  if ( atraceLog.if_trace(SmtpTrace.tRef1,
				                          SmtpTrace.T_RECV) == true )
				  {
				      atraceLog.log_str(SmtpTrace.tRef1,
					                code,
				                        SmtpTrace.M_SENDING);
				  }
				  printWriter.print( code );
				  // Leaving the switch skips both the add and the 250 reply, so the recipient is
				  // not kept.
				  break;
			    }
			}
			// Non-fax recipients are added without a mailbox check at this point.
			recipients.add(recipient);
		    }

		    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		    {
		        atraceLog.log_str(SmtpTrace.tRef1,
				"250 ok",
				SmtpTrace.M_SENDING);
		    }
		    printWriter.print("250 ok\r\n");
		    break;
		case DATA:
		    if (blankCount != 4)
		    {
		        if ( atraceLog.if_trace(SmtpTrace.tRef1,
					        SmtpTrace.T_RECV) == true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
				    "503 5.5.1",
				    SmtpTrace.M_SENDING);
		        }
			printWriter.print("503 5.5.1 Bad sequence of commands"
				+ "\r\n");
			break;
		    }

		    // Set before the body is read, so a new MAIL is allowed next whether the message
		    // succeeds or fails.
		    blankCount = 3;

		    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		    {
		        atraceLog.log_str(SmtpTrace.tRef1,
					    "354 Start data",
					    SmtpTrace.M_SENDING);
		    }
		    printWriter.print("354 Start mail input; end with <CRLF>.<CRLF>"
			    + "\r\n");
		    printWriter.flush();

		    try
		    {
			// processData reads the body from the same bufferedReader and signals every failure as
			// SmtpException.
			processData(sender, recipients,
				    bufferedReader, printWriter, genericOut);
		        if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
								    true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
					    "260 Message queued",
					    SmtpTrace.M_SENDING);
		        }
			printWriter.print("250 2.6.0 Message queued for delivery\r\n");
			if(senderLocation != null)
			{
			    SmtpService.incRecvCount(senderLocation.getId());
			}
		    }
		    catch (SmtpException e)
		    {
			// The reply is chosen by searching the exception message for known phrases, and the
			// first match wins; a message with no known phrase gets 551 5.0.0.
			String error = null;
			if(e.getMessage().indexOf("Invalid Broadcast Header") != -1)
			{
			    error = "551 5.7.9 Requested action aborted: Invalid broadcast header\r\n" ;
			}
			else if(e.getMessage().indexOf("VM System disabled") != -1)
			{
			    error = "451 4.3.1 VM System disabled - System cannot accept network message\r\n" ;
			}
			else if(e.getMessage().indexOf("VM System full") != -1)
			{
			    error = "451 4.3.1 VM System full - System cannot accept network message\r\n" ;
			}
			else if(e.getMessage().indexOf("Invalid VPIM message format") != -1)
			{
			    error = "551 5.6.1 Media not supported\r\n" ;
			}
			else if(e.getMessage().indexOf("No mailbox for recipient") != -1)
			{
			    error = "550 5.1.1 (Mailbox does not exist)\r\n" ;
			}
			else if(e.getMessage().indexOf("Recipient mailbox full") != -1)
			{
			    // For fax-gateway sessions a full mailbox is rethrown; the outer catch then logs
			    // it and the finally closes the connection with no reply to DATA.
			    if ( fromFaxGw )
			    {
				throw e;
			    }
			    else
			    {
				error = "552 4.2.2 (Mailbox full)\r\n" ;
			    }
			}
			else
			{
			    error = "551 5.0.0 " +
					    "Requested action aborted: " +
					    "local error in processing\r\n";
			}
		        if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		        {
			    atraceLog.log_str(SmtpTrace.tRef1,
					    error,
					    SmtpTrace.M_SENDING);
			}
			printWriter.print(error);
		    }
		    Debug.log(this, 3, "Finished data");
		    break;
		// Falls through to NOOP, so the reset also answers 250 ok; recipients stay until the next
		// MAIL clears them.
		case RSET:
		     // reset
		    blankCount = 3;
		case NOOP:
		    if ( atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_RECV) ==
									  true )
		    {
				atraceLog.log_str(SmtpTrace.tRef1,
				                   "250 ok",
						   SmtpTrace.M_SENDING);
		    }
		    printWriter.print("250 ok\r\n"); // ping
		    break;
		case TURN:
		case HELP:
		case EXPN:
		case VRFY:
		    // command not implemented
		    if ( atraceLog.if_trace(SmtpTrace.tRef1,
				            SmtpTrace.T_RECV) == true )
		    {
			atraceLog.log_str(SmtpTrace.tRef1,
					"502 command not implemented",
					SmtpTrace.M_SENDING);
		    }
		    printWriter.print("502 5.5.1 Command not implemented"
			    + "\r\n");
		    break;
		default:
		    // Blank lines and a lone dot get no reply; any other unmatched line, including one
		    // starting with CONNECT, gets 500.
		    if (stext.string.length() > 0)
		    {
			if (!stext.string.equals("."))  // expected EOM
			{
			    if ( atraceLog.if_trace(SmtpTrace.tRef1,
			                    SmtpTrace.T_RECV) == true )
		      	    {
					atraceLog.log_str(SmtpTrace.tRef1,
					      "500 command (" + stext.string
					      + ") "
					      + "not recognized/implemented",
					      SmtpTrace.M_SENDING);
		       	    }
			    printWriter.print("500 5.5.2 Syntax error, command"
				    + " unrecognized\r\n");
			}
		    }
		}

		// Replies are buffered in the PrintWriter and sent here once per received line.
		printWriter.flush();
	    }
	    Debug.log(this, 3, "SMTP Receiver closing socket");
	}
	catch (Exception e)
	{
	    // Reached by any failure, including a read timeout or a rethrown SmtpException; the
	    // session ends here instead of the exception reaching run.
	    e.printStackTrace();
	    Debug.reportErr(this, "receiveMail", 2,
			    "Got Exception: " + e.getMessage());
	}
	finally
	{
	    // Close errors are swallowed so receiveMail returns normally to run.
	    try
	    {
		if( out != null )
		{
		    out.flush();
		    out.close();
		}
		if ( in != null )
		    in.close();
		if ( genericOut != null )
		{
		  genericOut.flush();
		  genericOut.close();
		}
		socket.close();
	    }
	    catch(Exception e)
	    {
	    }
	}
    }
    /**
     * Parses headers through Rfc822Input, replaces their recipients with the envelope list, may
     * override the sender, then routes the message to one receiver by type. On failure it drains
     * the rest of the body for non-fax sessions and rethrows as SmtpException.
     */
    private void processData(String sender, LinkedList recipients,
			     BufferedReader bufferedReader,
			     PrintWriter printWriter, PrintWriter genericOut)
			throws SmtpException
    {
	Rfc822Input rfc822Input = new Rfc822Input(bufferedReader, printWriter, genericOut);
	MessageHeaders headers = rfc822Input.processHeaders();
	// Envelope recipients from RCPT take the place of any recipients parsed from the headers.
	headers.setRecipients(recipients);

	// The envelope sender replaces the header sender only when it is all digits, its local part is
	// all digits, or its local part is directory. For example, 5551234@host and directory@umg set
	// it, while alice@host keeps the header value; directory also marks the message as directory
	// exchange.
	if ((sender != null) && (sender.length() > 0))
	{
	    int atIndex = sender.indexOf("@");
	    if ((atIndex != -1) && Utils.isDigits(sender.substring(0, atIndex))
		   || Utils.isDigits(sender))
	    {
	    	headers.setSender(sender);
	    }
	    if (Utils.isDigits(sender))
	    {
            headers.setSender(sender);
	    }
	    else if (atIndex > 0)
	    {
            String localpart = sender.substring(0, atIndex);
            if (Utils.isDigits(localpart))
            {
                headers.setSender(sender);
            }
            else if ("directory".equalsIgnoreCase(localpart))
            {
                headers.setXdr(true);
                headers.setSender(sender);
            }
	    }
	}

	LinkedList localRecipients = headers.getRecipients();
	try
	{
	    // Type checks run in this order, so a message flagged as both NDR and VPIM is handled as
	    // an NDR.
	    if (headers.isNdr())
	    {
		Debug.log(this, 3, "Processing NDR");
		new VpimNdrReceiver(rfc822Input).receiveNdr(headers);
	    }
	    else if (headers.isXdr())
	    {
		Debug.log(this, 3, "Processing UMG directory-exchange");
		new XdrReceiver(rfc822Input).receiveXDR(headers);
	    }
	    else if (headers.isVpim())
	    {
		Debug.log(this, 3, "Processing VPIM");
		new VpimReceiver(rfc822Input).receiveVpim(headers);
	    }
	    else if (headers.isFax())
	    {
		Debug.log(this, 3, "Processing Fax");
		Mailbox mailbox = null;
		try
		{
		    // Only the first envelope recipient is used for faxes; a lookup error or a missing
		    // mailbox becomes No mailbox for recipient, which receiveMail answers with 550 5.1.1.
		    mailbox = VMClient.getMailbox((String)localRecipients.get(0));
		}
		catch(Exception e)
		{
		    throw new SmtpException("No mailbox for recipient");
		}
		if(mailbox == null)
		{
		    throw new SmtpException("No mailbox for recipient");
		}
		long freeSpace = mailbox.getFreeSpace();
		// maximum fax size derived from the mailbox free space
		long maxMsgSize = freeSpace * 1000 * 8;
		new FaxReceiver(rfc822Input, maxMsgSize).receiveFax(headers);
	    }
	    else
	    {
		Debug.log(this, 3, "Processing Other");
		// The body is consumed first so the command loop does not read it as commands; the thrown
		// message maps to 551 5.6.1.
		rfc822Input.eatIt();
		throw new SmtpException("Invalid VPIM message format");
	    }
	}
	catch (Exception e)
	{
	    Debug.reportErr(this, "processData", 2,
			    "Got Exception: " + e.getMessage());

	    // clean up the data stream if needed
	    String line = null;
	    // Non-fax sessions skip ahead to a line holding only a dot, or to end of stream, so the
	    // command loop resumes at the next SMTP command; fax sessions are not drained.
	    if(!fromFaxGw && !rfc822Input.eofData())
	    {
		try
		{
		    while (((line = bufferedReader.readLine()) != null) && (line.length() != 1 || !line.equals(".")))
		    {
			// eat whatever we are sent.
		    }
		}
		catch(IOException ioe) {}
	    }
	    // SmtpException passes through unchanged so receiveMail can match its message; other
	    // exceptions are wrapped.
	    if(e instanceof SmtpException)
	    {
		throw (SmtpException)e;
	    }
	    throw new SmtpException(e);
	}
    }


    /**
     * Returns the live shared table, not a copy. The lock covers only the return, so later use by
     * callers relies on Hashtable's own per-call locking.
     */
    protected static Hashtable getFaxSessionInfo()
    {
        synchronized(faxSessionInfoLock)
        {
	    return(faxSessionInfo);
	}
    }
}
