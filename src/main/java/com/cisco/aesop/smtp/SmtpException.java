/*
 * Checked exception for SMTP processing that can carry a wrapped cause of its own. The cause is
 * kept in rootCause instead of the standard Throwable cause, and getMessage and the printed stack
 * traces both report it.
 */
package com.cisco.aesop.smtp;

import java.io.PrintStream;
import java.io.PrintWriter;

public class SmtpException
	extends Exception
{
	public Throwable rootCause = null;
	
	
	public SmtpException()
	{
		super();
	}

	public SmtpException(String s)
	{
		super(s);
	}

	public SmtpException(String s, Throwable t)
	{
		super(s);
		
		rootCause = t;
	}

	public SmtpException(Throwable t)
	{
		// No message is set, so getMessage gives "null; nested exception is: ..." followed by the
		// cause.
		rootCause = t;
	}

	public Throwable getRootCause()
	{
		return rootCause;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage()
	{
		String msg = null;
		
		// Without a root cause the plain message is returned. processHeaders relies on this when
		// it compares the message with fixed text.
		if (rootCause == null)
		{
			msg = super.getMessage();
		}
		else 
		{
			msg = super.getMessage() + "; nested exception is: \n\t" +
				rootCause.toString() ;
		}
		
		return msg;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace()
	 */
	public void printStackTrace()
	{
		printStackTrace(System.err);
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	public void printStackTrace(PrintStream s)
	{
		super.printStackTrace(s);
		
		// The cause's trace is printed after this exception's own trace, under a "Root cause:"
		// line.
		if (rootCause != null)
		{
			s.println("Root cause:");
			rootCause.printStackTrace(s);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	public void printStackTrace(PrintWriter s)
	{
		super.printStackTrace(s);
		
		if (rootCause != null)
		{
			s.println("Root cause:");
			rootCause.printStackTrace(s);
		}
	}
}
