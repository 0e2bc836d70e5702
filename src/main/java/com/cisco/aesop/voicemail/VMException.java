package com.cisco.aesop.voicemail;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This is an exception class that wraps an exception (i.e. records the root cause on 
 * a chained exception).  This is subclassed from java.lang.Exception.
 */
public class VMException extends Exception
{ 
    /**
     * Construct a VMException with no message and no root cause.
     */
    public VMException()
    {
        super();
    }

    /**
     * Construct a VMException with an message and no root cause.
     *
     * @param s The message for this exception.
     */
    public VMException(String s)
    {
        super(s);
    }

    /**
     * Construct a VMException with an message and a root cause.
     *
     * @param s The message for this exception.
     * @param t The root cause.
     */
    public VMException(String s, Throwable t)
    {
        // The cause is stored only in rootCause, not passed to Exception, so getCause() stays
        // null. Use getRootCause().
        super(s);

        this.rootCause = t;
    }

    /**
     * Construct a VMException with no message and a root cause.
     *
     * @param t The root cause.
     */
    public VMException(Throwable t)
    {
        super();

        this.rootCause = t;
    }

    /**
     * Return the root cause of this exception.
     *
     * @return The raw throwable trapped at the entry point of this exception.
     */
    public Throwable getRootCause()
    {
        return(this.rootCause);
    }

    /**
     * Return a message related to this exception.  This differs from the super class in that
     * the message returned will contain a diagnostic from the rootCause data member.
     *
     * @return A string describing this exception
     */
    @Override
	public String getMessage()
    {
        if (this.rootCause == null)
        {
            return(super.getMessage());
        }
        else
        {
            // Example: "save failed" with IOException("disk") gives "save failed; nested exception
            // is: \n\tjava.io.IOException: disk". When built from a cause alone, the first part
            // prints as "null".
            return(
            	super.getMessage() +
            	"; nested exception is: \n\t" +
            	this.rootCause.toString());
        }
    }

    /**
     * Print a stack trace for this exception and any chained exceptions.
     */
    @Override
	public void printStackTrace()
    {
	    // Delegates to the PrintStream overload so the root cause is printed too.
	    printStackTrace(System.err);
    }
    
    /**
     * Print a stack trace for this exception and any chained exceptions.
     *
     * @param ps The PrintStream to use for the print job.
     */
    @Override
	public void printStackTrace(PrintStream ps)
    {
    	
        // Prints this trace first, then the root cause's. Causes nested deeper are printed only as
        // far as that cause's own printStackTrace goes.
        super.printStackTrace(ps);

        if (this.rootCause != null)
        {
            ps.println("Root cause:");
            this.rootCause.printStackTrace(ps);
        }
    }
    
    /**
     * Print a stack trace for this exception and any chained exceptions.
     *
     * @param pw The PrintWriter to use for the print job.
     */
    @Override
	public void printStackTrace(PrintWriter pw)
    {
        // Same order as the PrintStream version: own trace, then the root cause.
        super.printStackTrace(pw);

        if (this.rootCause != null)
        {
            pw.println("Root cause:");
            this.rootCause.printStackTrace(pw);
        }
    }

    //
    // The root cause of this exception.
    //
    public Throwable rootCause;
}
