/*
 * Reads the installed and preferred language settings through loadStringAttr and turns them into
 * Locale objects for the interface. doStaticInit must run before getLocales, getTUILanguages or
 * getDisplayLanguage, which read the static lists it fills. The two lists are parallel: index i
 * holds a Locale and its "ll_CC" code string.
 */
package com.cisco.aesop.vmgui.common;

import com.cisco.aesop.sysdb.sysdbException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The class encapsulates 
 * 	languages
 */
public final class  AVMLicense extends CommonSysdbOperations
{
    private static Locale m_DefaultLocale;
    private static ArrayList m_aTUILocales;
  
    //Static variables
    private static ArrayList m_aTUILocaleValues;
    
    public static void doStaticInit() throws AVMException
    {
        m_DefaultLocale = Locale.US;
        readLanguages();
    }
    
    public static Locale getDefaultLocale()
    {
        String strLocale = getDLocale();
      	
        // Assumes the "ll_CC" form, so "fr_CA" becomes Locale("fr","CA"); a value shorter than
        // five characters throws StringIndexOutOfBoundsException.
        return  new Locale( strLocale.substring( 0, 2 ),strLocale.substring( 3, 5 ) );
    }

    public static String getDLocale()
    {
    	// Returned unchanged when the read fails with sysdbException or yields an empty string.
    	String strLocale = "en_US";	

    	try 
    	{
    		strLocale = loadStringAttr("/sw/apps/platformCapabilities" , "system" , "preferred_language" );
    			if( strLocale.length() == 0 )
    				strLocale = "en_US";
    	} 
    	catch (sysdbException e) {}
    				
    	return strLocale;        
    }

    public static ArrayList getLocales()
    {
        return m_aTUILocales;
    }
    
    public static ArrayList getTUILanguages( boolean bDisplayNames )
    {
        return getTUILanguages( bDisplayNames, Locale.US );
    }

    private static ArrayList getTUILanguages(boolean bDisplayNames, Locale defLocale)
    {
        ArrayList arraylist = new ArrayList();
        // Returns the stored code list itself, so callers share the static list.
        if(!bDisplayNames)
            return m_aTUILocaleValues;
        for(int i = 0; i < m_aTUILocales.size(); i++)
        {
            Locale locale = (Locale)m_aTUILocales.get(i);
            
            // es_CO gets a fixed label in place of the name the JDK would give for Colombia.
            if(locale.getLanguage().equals("es") && locale.getCountry().equals("CO"))
                arraylist.add("Spanish (Latin America)");
            else
                arraylist.add(locale.getDisplayName(defLocale));
        }

        return arraylist;
    }
    
    public static String getDisplayLanguage(String s)
    {
        if( s.equals("es_CO"))
        {	
            return "Spanish (Latin America)";
        }else
        {
            int aTUILocaleValuesSize = m_aTUILocaleValues.size();
            
            for(int i = 0; i < aTUILocaleValuesSize; i++)
            {
                // The match index is reused for the parallel locale list; getDisplayName() here
                // uses the JVM default locale, and an unknown code returns "".
                if(s.equals((String)m_aTUILocaleValues.get(i)))
                    return ((Locale)m_aTUILocales.get(i)).getDisplayName();
            }

            return "";
        }
    }

    private static void readLanguages()
    {
    	String strInstalledLang = "en_US";
        
   		try 
   		{
			// On sysdbException the default "en_US" is kept, so the lists get at least that entry.
			strInstalledLang = loadStringAttr("/sw/limits" , "global" , "installed_languages" );
		} 
		catch (sysdbException e) {}

        StringTokenizer st = new StringTokenizer(strInstalledLang, ",");
    
        m_aTUILocales = new ArrayList();
        m_aTUILocaleValues = new ArrayList();
        
        while(st.hasMoreTokens()) 
        {
             String currentLang = st.nextToken().trim();
             // Only tokens of exactly five characters are kept, so "en_US, fr_CA,xx" gives two
             // locales after trimming.
             if(currentLang != null && currentLang.length() == 5)
             {
                String strLanguage = currentLang.substring(0, 2);
                String strCountry = currentLang.substring(3, 5);
                
                Locale tmpLocale = new Locale(strLanguage, strCountry);
                m_aTUILocales.add(tmpLocale);
                m_aTUILocaleValues.add(currentLang);
            }
        }

        return;
    }
}
