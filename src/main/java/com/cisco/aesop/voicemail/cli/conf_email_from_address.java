/*
 * Passes the emailFromAddress attribute of /sw/apps/Voicemail defaults to ConfString.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_email_from_address 
extends ConfString 
{  
public conf_email_from_address()      
    {    super("/sw/apps/Voicemail", "defaults", "emailFromAddress");      }  }
