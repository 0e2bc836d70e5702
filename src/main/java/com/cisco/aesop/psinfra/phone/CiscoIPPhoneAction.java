package com.cisco.aesop.psinfra.phone;

/**
 * 
 * A base abstract class for actions sent to the phone to be derived from.
 * 
 * 
 */

public abstract class CiscoIPPhoneAction {

    public abstract String getEnvelop();
    
}
