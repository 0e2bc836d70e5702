package com.cisco.aesop.voiceview.core;

/**
 * VoiceView Exception
 *
 */

public class VVException extends Exception
{
    private int errorCode;

    /**
     * Construct a VoiceView exception
     */
    public VVException()
    {
        this(0, "");
    }


    /**
     * Construct an exception with an indication of the error
     *
     * @param msg the message to report on the error
     */
    public VVException(String msg)
    {
        this(0, msg);
    }


    /**
     * Construct an exception with an indication of the error
     *
     * @param code the error code for the exception
     * @param msg the message to report on the error
     */
    public VVException(int code, String msg)
    {
        // msg must not be null, because stripSpaces dereferences it. CR and LF become spaces so
        // the message stays on one line.
        super(stripSpaces(msg));
        errorCode = code;
    }


    /**
     * Get the code for the error that caused the exception.
     *
     * @return the code for the error that caused the exception
     * @see #VVException(int, String)
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    public static String stripSpaces(String str)
	{
		return str.replace('\r', ' ').replace('\n',' ');
	}

}
