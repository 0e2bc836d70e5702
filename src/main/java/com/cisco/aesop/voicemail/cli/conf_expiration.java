/*
 * Passes the expiryTime attribute of /sw/apps/Voicemail defaults to ConfInteger.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_expiration 
extends ConfInteger 
{  
public conf_expiration()      
    {    super("/sw/apps/Voicemail", "defaults", "expiryTime");      } 

}
