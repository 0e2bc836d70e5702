/*
 * Passes the totalMessageTime attribute of /sw/apps/Voicemail defaults to ConfInteger.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_capacity 
extends ConfInteger 
{  
public conf_capacity()      
    {    super("/sw/apps/Voicemail", "defaults", "totalMessageTime");      } 

}
