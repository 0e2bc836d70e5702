/*
 * Passes the maxReturnResults attribute of /sw/apps/Voicemail defaults to ConfInteger.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_dialname_vals extends ConfInteger {  

public conf_dialname_vals()                
    {    super("/sw/apps/Voicemail", "defaults", "maxReturnResults");       }   }
