/*
 * Reads the data part of an SMTP message one logical RFC 822 line at a time and stores the
 * recognised header values in a MessageHeaders object. The buf field holds one line of lookahead,
 * and the constructor fills it first. With that lookahead, readLine can join folded continuation
 * lines, collapse runs of empty lines and stop at the lone "." that ends the data. processHeaders
 * calls readLine until the headers end, and eatIt throws away the rest of the data. When
 * SmtpService.COPY_MSGS is set, every line that readLine returns is also written to the copy
 * writer.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.mail.internet.InternetAddress;

public class Rfc822Input
{
	private BufferedReader inp = null;
	private PrintWriter outp = null;
	/**
	 * Receives the copy of each returned line that logit writes.
	 */
	private PrintWriter file = null;
	/**
	 * One-line lookahead: the next raw line not yet returned, or null when nothing is buffered.
	 * Both readLine and consumeNullLines read and refill it.
	 */
	private String buf = null;
	/**
	 * Set when the lone "." terminator, end of input or a read error is seen. After that, readLine
	 * returns only null.
	 */
	private boolean eofData = false;
	
	protected Rfc822Input(BufferedReader inp, PrintWriter outp, 
		PrintWriter file)
	{
		this.inp = inp; 
		this.outp = outp;
		this.file = file;
		
		try
		{
			// Fills the lookahead. A read error counts the same as empty input and sets eofData.
			buf = inp.readLine();
		}
		catch (IOException ignore)
		{
		}
		
		if (buf == null)
		{
			eofData = true;
		}
	}
	
	/**
	 * This read routine will return a string without the CRLF if there 
	 * is one.  It will returns only the RFC822 portion of the data.
	 * @return the string read
	 */
	protected String readLine()
	{
		String data = null;
		
		Debug.log(this, 5, "buf: " + buf);
		
		// The buffered line is taken and the slot cleared, so any line read below becomes the new
		// lookahead.
		data = buf;
		buf = null;
		
		// After the end, the terminator line may still be in buf. Taking it above drops it, and
		// null is returned.
		if (eofData)
		{
			return null;
		}
		
		if (data == null)
		{
			// nothing buffered, read below
		}
		else if (data.length() == 0)
		{
			// A buffered empty line is returned as "", and the empty lines after it are skipped,
			// so a run of blank lines reads as one.
			logit(data);
			consumeNullLines();
			
			return data;
		}
		else if ((data.length() == 1) && (data.equals(".")))
		{
			// A buffered lone "." is the end-of-data marker. It is returned once, and later calls
			// get null.
			eofData = true;
			
			logit(data);
			
			return data;
		}
		
		for (;;)
		{
			if (eofData)
			{
				break;
			}
			
			try
			{
				// Each pass reads the next raw line into buf to see whether it continues the
				// current line.
				buf = inp.readLine();
				
				Debug.log(this, 5, "read: " + buf);
			}
			catch (IOException e)
			{
				eofData = true;
				
				Debug.log(this, 5, "eofData1");
				break;
			}
			
			// Nothing was buffered on entry, so the line just read starts the logical line, and
			// the loop reads again to look for continuations.
			if (data == null)
			{
				/*
				 * Nothing buffered yet, take the line just read
				 */
				data = buf;
				buf = null;
				
				if (data == null)
				{
					eofData = true;
					break;
				}
				else if (data.length() == 0)
				{
					/*
					 * An empty line is returned as it is
					 */
					break;
				}
			}
			else if (buf == null)
			{
				/*
				 * End of input
				 */
				eofData = true;
				
				Debug.log(this, 5, "eofData2");
				break;
			}
			else if (buf.length() != 0)
			{
				// A line starting with "." always ends the current line and stays in buf. Only a
				// bare "." also sets eofData, and the next call then drops it.
				if (buf.charAt(0) == '.')
				{
					if (buf.length() == 1)
					{
						/*
						 * If we get a "." next, we consume this one
						 */
						eofData = true;
						
						if (data.length() == 0)
						{
							data = null;
						}
						
						break;
					}
					else
					{
						break;
					}
				}
				else 
				{
					char c = buf.charAt(0);
					
					// A line that starts with a space or tab is a folded continuation. It is
					// trimmed and appended, and the loop reads on.
					if ((c == ' ') || (c == '\t'))
					{
						c = data.charAt(data.length() - 1);

						// After a tab, ':' or ';' the piece is joined with no space; otherwise one
						// space goes between. For example, "Subject: hello" followed by " world"
						// gives "Subject: hello world". "Content-Type: multipart/mixed;" followed
						// by a tab-indented Boundary="b1" gives "Content-Type:
						// multipart/mixed;Boundary="b1"".
						switch (c)
						{
							default:
								data += " " + buf.trim();
								break;
								
							case '\t':
							case ':':
							case ';':
								data += buf.trim();
								break;
						}
					}
					else if (data != null)
					{
						// Any other non-empty line starts a new header, so it stays in buf and the
						// current line is complete.
						break;
					}
				}
			}
			else if (buf.length() == 0)
			{
				/*
				 * An empty line ends the current line
				 */
				break;
			}
		}

	
		logit(data);
		
		// A returned empty line also skips the blank lines after it, the same as the early return
		// above.
		if ((data != null) && (data.length() == 0))
		{
			consumeNullLines();
		}
		
		return data;
	}
	
	/**
	 * Moves buf past empty lines until it holds a non-empty line, or null at end of input. A read
	 * error also stops it. A null buf on entry counts as empty and causes a read.
	 */
	protected void consumeNullLines()
	{
		for (;;)
		{
			try
			{
				if ((buf != null) && (buf.length() != 0))
				{
					break;
				}
				
				if (buf != null)
				{
					Debug.log(this, 5, "Consuming null line");
				}
				
				buf = inp.readLine();
				
				Debug.log(this, 5, "read: " + buf);
				
				if (buf == null)
				{
					break;
				}
			}
			catch (IOException e)
			{
				break;
			}
		}
	}
	
	private void logit(String data)
	{
		Debug.log(this, 5, "returning 2: " + data);
		
		// Only lines that are actually returned are copied, so the copy holds unfolded lines. Each
		// one is flushed as it is written.
		if (SmtpService.COPY_MSGS)
		{
			if (data != null)
			{
				file.println(data);
				file.flush();
			}
		}
	}
	

	/**
	 * Fills the headers until one of these happens: end of data, a lone ".", a line starting with
	 * the multipart boundary, or an empty line while getAudioEncoding is not -1. Lines that are
	 * not recognised are skipped, including the blank line after the top-level headers of a
	 * multipart message.
	 */
	protected MessageHeaders processHeaders()
		throws SmtpException
	{

		MessageHeaders hdrs = new MessageHeaders();
		
		String boundary = null;
		
		// Holds the audio encoding code, and is later reused as the index of Boundary=" in the
		// Content-Type line.
		int encoding = 0;
		
		try
		{
			String line;
			
			while ((line = readLine()) != null)
			{
				Debug.log(this, 3, "Rfc822 headers:Read: " + line);

				if (atraceLog.if_trace(SmtpTrace.tRef2,
					SmtpTrace.T_VRECV))
				{
					atraceLog.log_str(SmtpTrace.tRef2, "VPIM: " + line,
						SmtpTrace.M_VRECV);
				}
				
				//TODO parse this header up first rather than keep doing 
				//string compares.  Check for name and then do the rest...
				SmtpString data = new SmtpString(line);
				
				if (data.startsWith("To:"))
				{
					// Each address in the To: header becomes a recipient, in order. A parse
					// failure throws and ends header processing.
					LinkedList 
						recipients = parseAddresses(line.substring(3));
					
					while (recipients.size() > 0)
					{
						hdrs.addRecipient((String)recipients.removeFirst());
					}
				}
				else if (data.startsWith("From:"))
				{
					try
					{
						// Only the first From: address is used. Its personal name becomes the
						// caller name when it is present and not empty.
						InternetAddress[] addrs = 
							InternetAddress.parse(line.substring(5), true);
						
						if ((addrs != null) && (addrs.length > 0))
						{
							hdrs.setSender(addrs[0].getAddress());

							String name = addrs[0].getPersonal();
							if ((name != null) && (name.length() > 0))
							{

								hdrs.setCallerName(name);

							}
						}
					}
					catch (Exception e)
					{
						throw new SmtpException("Error parsing address", e);
					}
				}
				else if (data.startsWith("Date:"))
				{
					Date msgDate = rfc822DateToDate(line.substring(5).trim());
				
					if (msgDate == null)
					{
						throw new SmtpException("Invalid Date");
					}

					hdrs.setMsgTime(msgDate);
				}
				else if (data.startsWith("Message-ID:"))
				{
					hdrs.setMsgId(Utils.stripBrackets(
						line.substring(11).trim()));
				}
				else if (data.startsWith("Sensitivity:"))
				{
					if (data.indexOf("Private") != -1)
					{
						hdrs.setSensitive(true);
					}
				}
				else if (data.startsWith("Importance:"))
				{
					if (data.indexOf("High") != -1)
					{
						hdrs.setUrgent(true);
					}
				}
				else if (data.startsWith("Content-Type:"))
				{
					// Only delivery-status reports, voice messages, and multipart/mixed or
					// fax-message types go on to boundary extraction below. Every other
					// Content-Type case continues with the next line.
					if (data.indexOf("report-type=delivery-status") != -1)
					{
						hdrs.setNdr(true);
					}
					else if (data.indexOf("Multipart/Voice-Message") != -1)
					{
						hdrs.setVpim(true);
					}
					else if ( (data.indexOf("multipart/mixed") != -1) || 
                             (data.indexOf("multipart/fax-message;") != -1) )
                    {
                        hdrs.setFax(true);
                    }
					else if (data.indexOf("Message/RFC822") != -1)
					{
						hdrs.setOther(true);
						continue;
					}
					else if (data.indexOf("audio") != -1)
					{
						// A wav audio part gives encoding 0, and any other audio subtype gives 1.
						if (data.indexOf("wav") != -1)
						{
							encoding = 0;
						}
						else
						{
							encoding = 1;
						}
						hdrs.setAudioEncoding(encoding);
						continue;
					}
					else
					{
						continue;
					}					

					// The value starts 10 characters after the match (the length of Boundary=")
					// and runs to the closing quote or the line end. For example, Boundary="b1"
					// stores "--b1", the form it takes on delimiter lines. A missing Boundary="
					// throws.
					if ((encoding = data.indexOf("Boundary=\"")) == -1)
					{
						throw new SmtpException(
							"Content-Type: missing boundary");
					}
					int boundryEnd = line.indexOf('"', encoding + 10);
					if (boundryEnd == -1)
					{
						boundryEnd = line.length();
					}
					//set the boundry alone to mark the multipart end
					boundary = "--" + line.substring(encoding + 10,
						boundryEnd);
					hdrs.setBoundary(boundary);
				}
				else if (data.startsWith("Subject:"))
				{
					hdrs.setSubject(line.substring(8).trim());
				}
				else if (data.startsWith("X-CISCO-SBM-ID:"))
				{
					String id = Utils.stripBrackets(line.substring(15).trim());

					// The SBM ID and CUSTOM1 headers check each other in whichever order they
					// arrive. The custom ID must equal, ignoring case, what Utils.getMd5Hash gives
					// for the ID, and only the second header seen is checked.
					String custId = hdrs.getBctMsgCustomId();

					if ((custId == null) || (custId.equalsIgnoreCase(
						Utils.getMd5Hash(id))))
					{
						hdrs.setBctMsgId(id);
					}
					else
					{
						throw new SmtpException("Invalid Security header");
					}
				}
				else if (data.startsWith("X-CISCO-SBM-START-TIME:"))
				{
					Date bmcStartTime = 
						rfc822DateToDate(line.substring(23).trim());
					
					if (bmcStartTime == null)
					{
						throw new SmtpException("Invalid Broadcast Time");
					}

					hdrs.setBctMsgStartTime(bmcStartTime.getTime());
				}
				else if (data.startsWith("X-CISCO-SBM-END-TIME:"))
				{
					Date bmcEndTime =
						rfc822DateToDate(line.substring(21).trim());
					
					if (bmcEndTime == null)
					{
						throw new SmtpException("Invalid Broadcast Time");
					}

					hdrs.setBctMsgEndTime(bmcEndTime.getTime());
				}
				else if (data.startsWith("X-CISCO-SBM-CUSTOM1:"))
				{
					String custId = line.substring(20).trim();

					String id = hdrs.getBctMsgId();
					
					if ((id == null) || (custId.equalsIgnoreCase(
						Utils.getMd5Hash(id))))
					{
						hdrs.setBctMsgCustomId(custId);
					}
					else
					{
						throw new SmtpException("Invalid Security header");
					}
				}
				else if (data.startsWith("X-CISCO-SI-CALLING-NUMBER:"))
				{
					String cgpn = line.substring(26).trim();
					
					hdrs.setCallingNumber(cgpn);
				}
				else if (data.startsWith("Received:"))
				{
					hdrs.setReceived(line.substring(9).trim());
				}
				else if (line.equals("."))
				{
					// These end checks come after the header tests. A lone "." sets eofData, and a
					// line starting with the boundary is consumed and ends the header section.
					eofData = true;
					break;
				}
				else if (
					(boundary != null) && 
					line.startsWith(boundary) )
				{
					break;
				}
				else if (data.startsWith("Content-Transfer-Encoding:"))
				{
					if (data.indexOf("Base64") != -1)
					{
						hdrs.setBase64Audio(true);
					}
					else
					{
						hdrs.setBase64Audio(false);
					}
				}
				else if (data.startsWith("Content-Disposition:"))
				{
					if (data.indexOf("Voice-Message") != -1)
					{
						hdrs.setContentDisposition(3);
					}
				}
				else if (data.startsWith("Content-ID:"))
				{
					hdrs.setContentID(line.substring(11).trim());
				}
				else if ( (line.length() == 0) &&
						(hdrs.getAudioEncoding() != -1) )
				{
					/*
					for the Content-Type: audio/xx 
					(there is no boundry string for audio content type)
					header line has been read, and the next line is
					empty e.g. End of RFC822 headers, beginnig of body part
					*/
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Every exception is rewrapped, including the SmtpExceptions thrown above. Only
			// "Invalid Broadcast Time" gets its own message. It matches because those exceptions
			// have no root cause, so their getMessage is the bare text.
			e.printStackTrace();
			
			Debug.reportErr(this, "processHeaders", 2, "Got Exception: " +
					 e.getMessage());
                         
			if (e.getMessage().equals("Invalid Broadcast Time"))
			{
				throw new SmtpException(
					"Rfc822 Invalid Broadcast Header", e);
			}
			else
			{
			throw new SmtpException(
				"Rfc822 header processing error", e);
			}
		}
		
		Debug.log(this, 3, "Exiting Rfc822 header processing");
		
		return hdrs;
	}
	
	// Date formats that we expect:
	// Date: Mon, 16 Nov 1998 16:00:42 -0800 (PST)
	// Date: 24 Nov 1998 21:12:27 GMT
	// Date: 24 Nov 1998 13:26:00 -0500 (EST)
	private Date rfc822DateToDate( String rfcDate )
	{
		Date	outputDate = null;

		// A comma means a leading day name, so the pattern with EEE is chosen.
		int iTemp = rfcDate.indexOf(",");
		SimpleDateFormat format;
		
		if ( iTemp != -1 )
		{
			format = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US );
		}
		else
		{						
			format = new SimpleDateFormat( "dd MMM yyyy HH:mm:ss zzz", Locale.US );
		}

		// This code removes possible extra space between fields in dates
		rfcDate = rfcDate.trim();
		// Collapses runs of spaces: a space that directly follows the previous one is skipped, so
		// "24  Nov" becomes "24 Nov".
		StringBuffer stringBufferDate = new StringBuffer();
		int currIdx = 0;
		int idx = 0;
		while( (idx = rfcDate.indexOf( " ", currIdx) ) != -1 )
		{
			if ( idx != currIdx )
			{
				stringBufferDate.append( rfcDate.substring( currIdx, idx + 1 ) );
			}
			currIdx = idx + 1;			
		}
		stringBufferDate.append( rfcDate.substring( currIdx ) );
		rfcDate = stringBufferDate.toString();

		// This code removes the time zone description in parens
		iTemp = rfcDate.indexOf( "(" );
		// Only the parenthesis characters are removed, and only the first of each, so "-0800
		// (PST)" becomes "-0800 PST".
		if ( iTemp != -1 )
		{
			rfcDate = rfcDate.substring(0,iTemp) + rfcDate.substring( iTemp + 1 );
		}
		
		iTemp = rfcDate.indexOf( ")" );
		if ( iTemp != -1 )
		{
			rfcDate = rfcDate.substring(0,iTemp) + rfcDate.substring( iTemp + 1 );
		}
		
		// If the time zone is an offset (e.g "-0800"), then I must convert it to
		// something that I can parse
		if ( 	( (iTemp = rfcDate.indexOf( "+" ) ) != -1 ) ||
				( (iTemp = rfcDate.indexOf( "-" ) ) != -1 ) )
		{
			// A numeric offset becomes GMT+hh:mm or GMT-hh:mm, and anything after it is dropped.
			// For example, "Mon, 16 Nov 1998 16:00:42 -0800 PST" becomes "Mon, 16 Nov 1998
			// 16:00:42 GMT-08:00". The first '+' is used if there is one, otherwise the first '-'.
			int 	iTemp2 = rfcDate.indexOf( " ", iTemp );

			
			if ( iTemp2 != -1 )
			{
				rfcDate = rfcDate.substring(0,iTemp) + "GMT" + 
					rfcDate.substring(iTemp,iTemp+3) + ":" + 
					rfcDate.substring(iTemp + 3,iTemp2);
			}
			else
			{
				rfcDate = rfcDate.substring(0,iTemp) + "GMT" + 
					rfcDate.substring(iTemp,iTemp+3) + ":" + 
					rfcDate.substring(iTemp + 3);
			}
		}

										
		// Parsing with a ParsePosition returns null instead of throwing when the text does not
		// match, and callers treat null as an invalid date.
		outputDate = format.parse( rfcDate, new ParsePosition(0) );
		return outputDate;
	}
	

	protected void eatIt()
	{
		// Throws lines away until the terminator, end of input or a read error sets eofData. The
		// discarded lines still go to the message copy.
		for (;;)
		{
			if (eofData)
			{
				break;
			}

			readLine();
		}
	}
	
	protected boolean eofData()
	{
		return eofData;
	}

	
	/**
	 * Parses an "internet addresses list".
	 * 
	 * @param addressList The address list.
	 * @return A <code>LinkedList</code> of parsed addresses to the
	 * caller.
	 * @throws SmtpException If the parsing failed.
	 */
	private LinkedList parseAddresses(String addressList) 
		throws SmtpException
	{
		LinkedList addresses = new LinkedList();
		
		try
		{
			// Uses strict parsing. Each address in the list is returned as its bare address,
			// without the personal name.
			InternetAddress[] addrs = InternetAddress.parse(addressList, true);

			for (int i=0; i < addrs.length; i++)
			{
				addresses.add(addrs[i].getAddress());
			}
		}
		catch (Exception e)
		{
			throw new SmtpException("Error parsing address", e);
		}		
		
		return addresses;
	}
}
