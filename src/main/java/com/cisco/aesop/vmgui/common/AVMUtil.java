/*
 * Static helpers used by the voicemail GUI. They parse strings to numbers and booleans, map
 * letters to phone keypad digits, check extensions, split and escape text, build HTTP Basic auth
 * values and turn raw IPv4 bytes into an InetAddress. The helpers keep no state and do not call
 * one another, except that IsBadExtension calls IsBadExtensionChar.
 */
package com.cisco.aesop.vmgui.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.bouncycastle.util.encoders.Base64;

/**
 * Some the common utilities used by the Voicemail GUI code
 */
public class AVMUtil
{ 
    
    public static int StringToInt(String str)
    {
        int num;
        try {
            num = Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) {
            // Both null and non-numeric input make parseInt throw NumberFormatException, so either
            // gives 0.
            num = 0;
        }
        return num;
    }
    
    public static boolean StringToBoolean(String str)
    {
        // Only allow specific values
    	// 1-9  => TRUE
        // 0  => FALSE
        // on => TRUE
        // true => TRUE
    	
    	if ( str == null )
    	{
    		return false;
    	}
    	
		if ( str.length() == 0 )
		{
			return false;
		}
		
    	switch( str.length() ) 
    	{
    		case 1: 
			
    			// Subtracting 48, the code of '0', gives the digit value, so "7" gives 7 and is
    			// true.
    			int n = str.charAt(0) - 48;
    			if ( n >= 1 && n <= 9 )
    			{
    				return true;
    			}
    			else
    			{
    				if ( n == 0 ) return false;
    			}
			
    		break;
			case 2: 
				
    			// Upper-casing first makes "on", "On" and "ON" all true.
    			if ( str.substring(0,2).toUpperCase().equals("ON") ) return true;
			
			break;
			case 4:
				
				if ( str.substring(0,4).toUpperCase().equals("TRUE") ) return true;
				
			break;
		}
    	
    	// Any other value, such as "yes" or "false", falls through to false.
    	return false;
	    	
    }
    
     /**
     * Returns str repeated num times.
     */
    public static String getRepeatedString(String str, int num)
    {
        String retStr = "";
        // A num of zero or less leaves the empty string.
        for(int i = 0; i < num; i++)
            retStr = retStr + str;
        
        return retStr;
    }
    
    public static String getPasswordCharacters()
    {
        return "**************************************************";
    }
	
	public static String getKeyPadMapping(String source)
	{
		String temp = "";
		
		String upper = source.toUpperCase();
		
		for(int i = 0; i < upper.length(); i++)
		{
			char ch = upper.charAt(i);
			
			// Letters map to the digits printed on a phone keypad, and digits 2 to 9 pass through;
			// 0, 1, spaces and punctuation are dropped, so "Hi-5" gives "445".
			if( (ch >= 'A' && ch <= 'C') || ch == '2')
				temp = temp + "2";
			else if ( (ch >= 'D' && ch <= 'F') || ch == '3')
			  	temp = temp + "3";
			else if  ( (ch >= 'G' && ch <= 'I') || ch == '4')
			  	temp = temp + "4";
			else if   ( (ch >= 'J' && ch <= 'L') || ch == '5')
			  	temp = temp + "5";
			else if    ( (ch >= 'M' && ch <= 'O') || ch == '6')
			  	temp = temp + "6";
			else if    ( (ch >= 'P' && ch <= 'S') || ch == '7')
			  	temp = temp + "7";
			else if    ( (ch >= 'T' && ch <= 'V') || ch == '8')
			  	temp = temp + "8";
			else if    ( (ch >= 'W' && ch <= 'Z') || ch == '9')
			  	temp = temp + "9";	
		}
		
		return temp;
	}
	
    public static boolean IsBadExtensionChar(char chr)
    {
        if(chr < '0' || chr > '9') 
        	return true;
    
        return false;
    }
    
    public static boolean IsBadExtension(String number)
    {
        // A null or empty value counts as bad, as does any character outside '0' to '9'.
        if(number == null || number.length() == 0) 
        	return true;
    
        for(int i = 0; i < number.length(); i++)
        	if(IsBadExtensionChar(number.charAt(i)))
        		return true;
    
    
		return false;
    }
    
    // Splits str on delim, trims each token and drops empty ones.
    public static ArrayList getTokens(String str, String delim) 
    {
		ArrayList tokens = new ArrayList();
		if (null==str || str.length() == 0) return tokens;
		while (str.length() > 0) 
		{
			
			int index = str.indexOf(delim);
			
			String token;
			
			if (index == -1) 
			{
				
				// When no delimiter is left, the rest of the string is the last token, and
				// emptying str ends the loop.
				token = str;
				
				str = "";
				
			} 
			else 
			{
				
				token = str.substring(0, index);
				
				try 
				{
					
					str = str.substring(index + delim.length());
					
				} 
				catch (Exception ex) 
				{
					
					str = "";
					
				}
			}
			
			// Trimming happens before the empty check, so "a, ,b" split on "," gives ["a","b"].
			token = token.trim();
			
			if (token.length() > 0) 
			{
				
				tokens.add(token);
				
			}
		}
		
		return tokens;
	}
    
    public static String LocaleDisplayNametoCode(String localeName)
    {
    	
    	// Matching ignores case, and a name not listed returns "".
    	if(localeName.equalsIgnoreCase("English (United States)"))
    		return "en_US";
    	else if(localeName.equalsIgnoreCase("English (United Kingdom)"))
    		return "en_GB";
    	else if(localeName.equalsIgnoreCase("French (France)"))
    		return "fr_FR";
    	else if(localeName.equalsIgnoreCase("French (Canada)"))
    		return "fr_CA";
    	else if(localeName.equalsIgnoreCase("Spanish (Spain)"))
    		return "es_ES";
    	else if(localeName.equalsIgnoreCase("Spanish (Latin America)"))
    		return "es_CO";
    	else if(localeName.equalsIgnoreCase("German (Germany)"))
    		return "de_DE";
    	else if(localeName.equalsIgnoreCase("Danish (Denmark)"))
    		return "da_DK";
    	else if(localeName.equalsIgnoreCase("Irish (Ireland)"))
    		return "ga_IE";
    	else if(localeName.equalsIgnoreCase("Italian (Italy)"))
    		return "it_IT";
    	else if(localeName.equalsIgnoreCase("Portuguese (Brazil)"))
    		return "pt_BR";
    	

    	return "";

    }
    
    public static String getBase64Encoding(String user, String pass)
    {
    	// build an HTTP Basic authorization value
        String userPassString = user + ":" + pass;
        // getBytes() uses the platform default charset, so "user:pass" is encoded from those bytes
        // and prefixed with "Basic ".
        String auth = new String(Base64.encode(userPassString.getBytes()));
        return "Basic " + auth;
    }
    
    /** Returns InetAddress for IPv4 address stored in ipv4[]. (ipv4.length == 4)
    	This avoids dns reverse lookup for text ipv4 addr stored into InetAddress. **/
    public static InetAddress getInetAddressFromBytes(byte[] ipv4) throws UnknownHostException {
    	if (ipv4.length != 4) throw new UnknownHostException("ipv4 length should be 4 bytes, not " + ipv4.length);
    	StringBuffer sb = new StringBuffer();
    	// Masking with 0xff turns a signed byte into its 0 to 255 value, so (byte)-64 is written
    	// as 192.
    	sb.append(ipv4[0] & 0xff);
    	sb.append(".");
    	sb.append(ipv4[1] & 0xff);
    	sb.append(".");
    	sb.append(ipv4[2] & 0xff);
    	sb.append(".");
    	sb.append(ipv4[3] & 0xff);
    	// getByName parses a dotted IPv4 literal directly and needs no name lookup for it.
    	return InetAddress.getByName(sb.toString());
    }
    
    public static String escapeStringForJavascriptAlert(String message)
	{
		// Replace line breaks with spaces
		message = message.replace('\r', ' ');
		message = message.replace('\n', ' ');
	    // Single quotes become double quotes, so the text cannot close a single-quoted JavaScript
	    // string early.
	    message = message.replace('\'', '"');
	    
	    return message;
	}
}
