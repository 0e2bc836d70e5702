/*
 * Carries an IMAP failure with an optional root cause kept in its own field, not in the standard
 * cause chain. getMessage appends the cause's text, and each printStackTrace overload prints the
 * cause's trace after this one's.
 */
package com.cisco.aesop.imap4;

import java.io.PrintStream;
import java.io.PrintWriter;

public class IMAPException extends Exception {

  public Throwable rootCause;
  public IMAPException(){}

  public IMAPException(String message) {
    super(message);
  }  

	public IMAPException(String message, Throwable t) {
		super(message);
		rootCause = t;
	}

  /**
   * No message is set here, so getMessage gives "null; nested exception is: ..." followed by the
   * cause.
   */
  public IMAPException(Throwable t) {
    rootCause = t;
  }

	public Throwable getRootCause() {
		return rootCause;
	}
  
	public String getMessage() {		
	  if(rootCause == null) return super.getMessage();
		else return super.getMessage() + "; nested exception is: \n\t" +rootCause.toString();
	}
	
	/**
	 * Routed through the PrintStream overload so the root cause is printed too.
	 */
	public void printStackTrace() { 	
	  printStackTrace(System.err);
	}

	public void printStackTrace(PrintStream ps) {
	  super.printStackTrace(ps);
	  if(rootCause != null) {
	    ps.println("Root cause:");
	    rootCause.printStackTrace(ps);		
	  }
	}

	public void printStackTrace(PrintWriter pw) {
	  super.printStackTrace(pw);
	  if(rootCause != null) {
	    pw.println("Root cause:");
	    rootCause.printStackTrace(pw);	
	  }
	}

  }
