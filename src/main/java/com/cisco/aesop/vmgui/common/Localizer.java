package com.cisco.aesop.vmgui.common;

import java.util.Locale;

import javax.servlet.ServletContext;

import org.apache.struts.util.MessageResources;

/**
 * This class helps you localize your application. You instantiate a Localizer object,
 * set the Locale of interest, and then call Localize() to return
 * the text for that key.
 */
public class Localizer 
{
	/**
	 * Taken from the servlet context under the Struts message key; if that attribute is absent
	 * this stays null and every Localize call throws NullPointerException.
	 */
	private MessageResources resources;
	private Locale m_SelectedLocale; 
	
    // -------------------------------------------------------- 
    // Constructor and startup functions
    // 
    public Localizer(ServletContext config)
    {
    	resources = (MessageResources)config.getAttribute("org.apache.struts.action.MESSAGE");
    	this.setLocale(java.util.Locale.US);	// US English is the default.
	}
	
    /**
     * Sets the locale for accessing resources
     * @param newlocale the new locale to be accessed
     */
    public synchronized boolean setLocale(Locale newlocale)
    {
		m_SelectedLocale = newlocale;
		return true;
    }
    
    public Locale getLocale()
    {
       return (m_SelectedLocale);
    }
	    
	// --------------------------------------------------------
	// Format Strings methods
	// 
	
	public String Localize(String key)
	{
	    String value = resources.getMessage(m_SelectedLocale, key);
	    
	    // A missing key returns the key itself, so literal text passes through unchanged.
	    if(value == null)
	    {
	    	return key;
	    }
	    
	    return value;
	}


	/*
	 * Conversion routines.
	 * This allows you to build a string the "english way". Essentially, it uses the %1-%3 sigils.
	 * These Localize(), LocalizeFormatted() calls can be combined with each other, or with
	 * literal strings as necessary.
	 * Note that you cannot have the argument contain one of your number sigils (e.g. 
	 * don't make a string variable be LocalizeFormatted("key1", "key2 %1 nope")). Everything works 
	 * fine if you don't use one of your sigils inside your argument variable. 
	 */
	public String LocalizeFormatted(String source, String arg1)
	{
			String[] temp = new String[4];
			temp[0] = Localize(source);
			// Only this overload looks up its argument as a key; the two- and three-argument forms
			// insert their arguments as given.
			temp[1] = Localize(arg1);
				
			for (int i=1; i <= 1; i++)
			{
				int index = temp[0].indexOf("%"+i);
				while (index >= 0)
				{
					// Skips the two-character sigil: "Hi %1!" with "Bob" gives "Hi Bob!".
					// Replacement repeats until no sigil remains, so an argument containing its
					// own sigil keeps the loop running forever.
					temp[0] = temp[0].substring(0, index) + temp[i] + temp[0].substring(index+2);
					index = temp[0].indexOf("%"+i);
				}
				
			}
			//This might be localized as well.
			
			return (Localize(temp[0]));
	}

		
	public String LocalizeFormatted(String source, String arg1, String arg2)
	{
			String[] temp = new String[4];
			temp[0] = Localize(source);
			temp[1] = arg1;
			temp[2] = arg2;
				
			for (int i=1; i <= 2; i++)
			{
				int index = temp[0].indexOf("%"+i);
				while (index >= 0)
				{
					temp[0] = temp[0].substring(0, index) + temp[i] + temp[0].substring(index+2);
					index = temp[0].indexOf("%"+i);
				}
			}
			
			// The filled-in text is looked up again as a key; if unmatched, it comes back
			// unchanged.
			return (Localize(temp[0]));
	}

	public String LocalizeFormatted(String source, String arg1, String arg2, String arg3)
	{
			String[] temp = new String[4];
			temp[0] = Localize(source);
			temp[1] = arg1;
			temp[2] = arg2;
			temp[3] = arg3;

			for (int i=1; i <= 3; i++)
			{
				int index = temp[0].indexOf("%"+i);
				while (index >= 0)
				{
					temp[0] = temp[0].substring(0, index) + temp[i] + temp[0].substring(index+2);
					index = temp[0].indexOf("%"+i);
				}
				
			}
			
			
			return (Localize(temp[0]));
	}

        
} // End class Localizer
