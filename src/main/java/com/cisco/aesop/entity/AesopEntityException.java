package com.cisco.aesop.entity;

/**
 * Operations on Entity objects will throw this checked exception when errors
 * occur with objects in the system.
 */

public class AesopEntityException extends Exception {

  
   /**
    * The nested cause is held in this field rather than passed to the superclass, so getMessage
    * appends it itself.
    */
   public Throwable detail;
   private int errcode;

   public AesopEntityException(int errcode) { 
     super();
     this.errcode = errcode;
   }

   public AesopEntityException(int errcode, String string) { 

     super(string);
     this.errcode = errcode;
   }
   
   public AesopEntityException(int errcode, String string, Throwable t) { 
     super(string);
     this.errcode = errcode;
     detail = t;
   }


   /**
    *  Returns the detail message, including the message from the nested
    *  exception if there is one.
    */
   public String getMessage() {

    // With a detail cause the result is the message, then "; nested exception is: \n\t", then
    // detail.toString(). A null message prints as "null".
    if (detail == null)
      return super.getMessage();
    else
      return super.getMessage() + "; nested exception is: \n\t" +
        detail.toString();
  }

  //Returns the exception error 
  public int getErrorCode(){
    
    return(errcode);

  }
}
