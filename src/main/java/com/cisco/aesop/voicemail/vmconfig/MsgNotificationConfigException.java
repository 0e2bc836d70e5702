/*
 * Holds an integer error code, one of the constants below, plus an optional nested throwable, and
 * folds that throwable into the detail message so a caller that prints only getMessage still sees
 * the underlying failure.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class MsgNotificationConfigException extends Exception
{

    public static final int INTERNAL_ERROR            = 1;
    public static final int INVALID_PREFERENCE        = 2;
    public static final int CANNOT_SET_PREFERENCE     = 3;
    public static final int CANNOT_ENABLE_DEVICE      = 4;
    public static final int INVALID_ATTRIBUTE         = 5;
    public static final int INVALID_DEVICE_TYPE       = 6;
    public static final int PROFILE_NOT_FOUND         = 7;
    public static final int SMTP_NOT_CONFIGURED       = 8;
    public static final int OWNER_NOT_FOUND           = 9;
    public static final int CANNOT_ATTACH_VM          = 10;
    public static final int MSG_NOTIF_NOT_ENABLED     = 11;
    public static final int INVALID_VALUE             = 12;


    // err code
    private int errCode = -1;

    // 'nested' exception -- very useful in rethrowing exceptions to
    // wrap other exceptions in a generic type
    private Throwable nestedException = null;

    //
    // constructor
    //

    public MsgNotificationConfigException(int errCode)
    {
        this.errCode = errCode;
    }

    public MsgNotificationConfigException(int errCode, String msg)
    {
        super(msg);
        this.errCode = errCode;
    }

    /**
     * The nested throwable is kept in its own field and is not handed to the superclass as its
     * cause, so read it through getnestedException.
     */
    public MsgNotificationConfigException(int errCode,
                                          String msg, Throwable nestedException)
    {
        super(msg);
        this.errCode = errCode;
        this.nestedException = nestedException;
    }


    //
    // accessors
    //
    public Throwable getnestedException() {return nestedException;}
    public int getErrCode() {return errCode;}

    //
    // appends the nested exception, if any, to the detail message
    //
    public String getMessage()
    {
        // With a nested exception the result is the message, then "; nested exception is: ", a
        // newline and a tab, then the nested toString; after the one-argument constructor the
        // message part is null and is printed as "null".
        return (nestedException == null) ?
            super.getMessage() :
            super.getMessage() + "; nested exception is: " + "\n\t" +
           nestedException.toString();

    }
}
