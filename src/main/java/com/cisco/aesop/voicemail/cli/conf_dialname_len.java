/*
 * Passes the minDigitsLength attribute of /sw/apps/Voicemail defaults to ConfInteger.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_dialname_len extends ConfInteger {  

public conf_dialname_len()                
    {    super("/sw/apps/Voicemail", "defaults", "minDigitsLength");       }   }
