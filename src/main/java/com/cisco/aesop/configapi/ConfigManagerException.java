package com.cisco.aesop.configapi;

/**
 * ConfigManagerException Class is used to indicate problems trying to access
 * the configuration.
 *
 */
public class ConfigManagerException extends Exception {
    
    /**
     * Every constructor overwrites this, so -1 is never observed through getErrCode.
     */
    private int errCode = -1;
    private Throwable nestedException = null;
    
    //Error codes
    public static final int INTERNAL_ERROR = 1;
    public static final int DIAL_STRING_LIMIT_EXCEEDED = 2;
    public static final int DIAL_STRING_NOT_FOUND = 3;
    public static final int VALUE_OUT_OF_RANGE = 4;
    public static final int CANNOT_DELETE_DEFAULT_DIAL_STRING = 5;
    public static final int CANNOT_EDIT_DEFAULT_DIALSTRING = 6;
    public static final int MIN_GREATER_THAN_MAX = 7;
    public static final int RESTRICTION_TABLE_LIMIT_EXCEEDED = 8;
    public static final int RESTRICTION_TABLE_ALREADY_EXISTS = 9;
    public static final int RESTRICTION_TABLE_DOES_NOT_EXIST = 10;
    
    /** Special strings for use in recognizing Restriction Table related error messages
      * in incoming exceptions.  The prefix and postfix are used to define a string such
      * as 'Restriction table "public" does not exist' where "public" represents
      * the name of any restriction table.
      */
    public static final String NO_RTABLE_STA = "Restriction table \"";
    /**
     * Used with a name in between: NO_RTABLE_STA + public + NO_RTABLE_END. The trailing newline is
     * part of the text, so any match must include it.
     */
    public static final String NO_RTABLE_END = "\" does not exist\n";
    
    public ConfigManagerException(int errCode) {
        super();
        this.errCode = errCode;
    }
    
    public ConfigManagerException(int errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }
    
    public ConfigManagerException(int errCode, String msg, Throwable nestedException) {
        super(msg);
        this.errCode = errCode;
        this.nestedException = nestedException;
    }
    
    public Throwable getNestedException() {
        return nestedException;
    }
    
    public int getErrCode() {
        return errCode;
    }
    
    @Override
    public String getMessage() {
        // With a nested exception, its toString is appended after a newline and tab; the nested
        // stack trace is not included.
        if (nestedException == null) {
            return super.getMessage();
        } else {
            return super.getMessage() +
                    "; nested exception is: \n\t" +
                    nestedException.toString();
        }
    }
    
    
}
