package com.cisco.aesop.configapi;

/**
 * This class is used to indicate problems parsing, adding or editing dial strings.
 */
public class BadSyntaxException extends Exception {
    
    /**
     * One of the codes below, as passed by the thrower; both constructors store it unchanged,
     * without checking that it lies in the range 1 to 5.
     */
    private int errcode;
    
    //Error codes
    public static final int INVALID_SYNTAX = 1;
    public static final int MAX_LENGTH_EXCEEDED = 2;
    public static final int TOO_MANY_TOKENS = 3;
    public static final int MALFORMED_EXPRESSION = 4;
    public static final int INVALID_CHARACTER = 5;
    
  /**
   * Creates a new instance of BadSyntaxException
   */
  public BadSyntaxException(int errcode) {
      super();
      this.errcode = errcode;
  }
    
  /**
   * Creates a new instance of BadSyntaxException with a meessage
   */
  public BadSyntaxException(int errcode, String msg) {
      super(msg);
      this.errcode = errcode;
  }
    
  public int getErrorCode() {
      return errcode;
  }
}
