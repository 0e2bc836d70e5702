package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Locale;

/**
 * Typed SysDB read and write helpers, plus VoiceView settings that fall back to defaults when
 * SysDB cannot be read.
 */
public class SysdbUtils
{
    private static final String PATH_VVCONFIG = "/sw/apps/vui";

    // vvcfg object
    private static final String OBJ_VV_CONFIG = "vvconfig";

    public static final String MODE_CME = "ITS";

    public static final String MODE_CCM = "CCM";

    /**
     * Load a SysDB int attribute value
     * 
     * @return SysDB attribute value
     * @throws nativeSysdbException, xactSysdbException
     */
    public static int loadIntAttr( String path, String table, String attr ) throws nativeSysdbException,
                    xactSysdbException
    {
        sysdbDir sd = null;
        sysdbAttr sa = null;
        // Returned only on success. Read failures are logged and rethrown, never turned into 0.
        int iValue = 0;
        Trace.log_str( Trace.ENT_SYSDB, 1, 0, path + "/" + table + "/" + attr );
        try
        {
            sd = new sysdbDir( path );
            sa = new sysdbAttr( sd, table, attr );
            iValue = sa.get( attrType.INT32 ).int32();
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, iValue + "" );
        }
        catch ( nativeSysdbException nse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, nse.getMessage() );
            throw nse;
        }
        catch ( xactSysdbException xse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, xse.getMessage() );
            throw xse;
        }
        finally
        {
            // The attribute handle is released on every path, including when the read throws.
            if ( sa != null )
            {
                sa.relse();
            }
        }
        return iValue;
    }

    /**
     * Load a SysDB long attribute value
     * 
     * @return SysDB attribute value
     * @throws nativeSysdbException, xactSysdbException
     */
    public static long loadLongAttr( String path, String table, String attr ) throws nativeSysdbException,
                    xactSysdbException
    {
        sysdbDir sd = null;
        sysdbAttr sa = null;
        // Returned only on success. Read failures are logged and rethrown.
        long lValue = 0;
        Trace.log_str( Trace.ENT_SYSDB, 1, 0, path + "/" + table + "/" + attr );
        try
        {
            sd = new sysdbDir( path );
            sa = new sysdbAttr( sd, table, attr );
            lValue = sa.get( attrType.INT64 ).int64();
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, lValue + "" );
        }
        catch ( nativeSysdbException nse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, nse.getMessage() );
            throw nse;
        }
        catch ( xactSysdbException xse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, xse.getMessage() );
            throw xse;
        }
        finally
        {
            // The attribute handle is released on every path.
            if ( sa != null )
            {
                sa.relse();
            }
        }
        return lValue;
    }

    /**
     * Save the value to a SysDB attribute
     * 
     * @param path
     *            SysDB path name
     * @param table
     *            SysDB table name
     * @param attr
     *            SysDB attribute name to save value
     * @param value
     *            int value to save
     * @throws nativeSysdbException, xactSysdbException
     */
    public static void saveIntAttr( String path, String table, String attr, int value ) throws nativeSysdbException,
                    xactSysdbException
    {

        sysdbDir dir = null;
        sysdbAttr sAttr = null;
        // Writes log at level 2, reads at level 1.
        Trace.log_str( Trace.ENT_SYSDB, 2, 0, path + "/" + table + "/" + attr + " " + value );
        try
        {
            dir = new sysdbDir( path );
            sAttr = new sysdbAttr( dir, table, attr );
            sAttr.set( new attrValue( value ) );
        }
        catch ( nativeSysdbException nse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 2, 0, nse.getMessage() );
            throw nse;
        }
        catch ( xactSysdbException xse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 2, 0, xse.getMessage() );
            throw xse;
        }
        finally
        {
            // The attribute handle is released even when the write fails.
            if ( sAttr != null )
            {
                sAttr.relse();
            }
        }
    }

    /**
     * Load a SysDB attribute value
     * 
     * @param path
     *            SysDB path name
     * @param table
     *            SysDB table name
     * @param attr
     *            SysDB attribute name to load value
     * @return value SysDB attribute value
     * @throws nativeSysdbException, xactSysdbException
     */
    public static String loadStringAttr( String path, String table, String attr ) throws nativeSysdbException,
                    xactSysdbException
    {
        // The value is written to the log. Use the four-argument form for secrets.
        return loadStringAttr( path, table, attr, true );
    }

    /**
     * Load a SysDB attribute value
     * 
     * @param path
     *            SysDB path name
     * @param table
     *            SysDB table name
     * @param attr
     *            SysDB attribute name to load value
     * @param reveal
     *            shall reveal value in the log or not
     * @return SysDB attribute value
     * @throws nativeSysdbException, xactSysdbException
     */
    public static String loadStringAttr( String path, String table, String attr, boolean reveal )
                    throws nativeSysdbException, xactSysdbException
    {
        sysdbDir dir = null;
        sysdbAttr sAttr = null;
        String retValue = null;
        // Only the location is logged before the read. The value follows only if reveal is set.
        Trace.log_str( Trace.ENT_SYSDB, 1, 0, path + "/" + table + "/" + attr );
        try
        {
            dir = new sysdbDir( path );
            sAttr = new sysdbAttr( dir, table, attr );
            retValue = sAttr.get( attrType.STR ).str();
            if ( reveal )
            {
                Trace.log_str( Trace.ENT_SYSDB, 1, 0, retValue + "" );
            }
            else
            {
                Trace.log_str( Trace.ENT_SYSDB, 1, 0, "**********" );
            }
        }
        catch ( nativeSysdbException nse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, nse.getMessage() );
            throw nse;
        }
        catch ( xactSysdbException xse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, xse.getMessage() );
            throw xse;
        }
        finally
        {
            // The attribute handle is released on every path.
            if ( sAttr != null )
            {
                sAttr.relse();
            }
        }
        return retValue;
    }

    /**
     * Save the value to a SysDB attribute
     * 
     * @param path
     *            SysDB path name
     * @param table
     *            SysDB table name
     * @param attr
     *            SysDB attribute name to save value
     * @param value
     *            String value to save
     * @throws nativeSysdbException, xactSysdbException
     */
    public static void saveStringAttr( String path, String table, String attr, String value )
                    throws nativeSysdbException, xactSysdbException
    {
        // The value is written to the log. Use the five-argument form for secrets.
        saveStringAttr( path, table, attr, value, true );
    }

    /**
     * Save the value to a SysDB attribute
     * 
     * @param path
     *            SysDB path name
     * @param table
     *            SysDB table name
     * @param attr
     *            SysDB attribute name to save value
     * @param value
     *            String value to save
     * @param reveal
     *            shall reveal value in the log or not
     * @throws nativeSysdbException, xactSysdbException
     */
    public static void saveStringAttr( String path, String table, String attr, String value, boolean reveal )
                    throws nativeSysdbException, xactSysdbException
    {
        sysdbDir dir = null;
        sysdbAttr sAttr = null;
        // With reveal false, the value is masked in the log but is still saved.
        if ( reveal )
        {
            Trace.log_str( Trace.ENT_SYSDB, 2, 0, path + "/" + table + "/" + attr + " " + value );
        }
        else
        {
            Trace.log_str( Trace.ENT_SYSDB, 2, 0, path + "/" + table + "/" + attr + " " + "**********" );
        }
        try
        {
            dir = new sysdbDir( path );
            sAttr = new sysdbAttr( dir, table, attr );
            sAttr.set( new attrValue( value ) );
        }
        catch ( nativeSysdbException nse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 2, 0, nse.getMessage() );
            throw nse;
        }
        catch ( xactSysdbException xse )
        {
            Trace.log_str( Trace.ENT_SYSDB, 2, 0, xse.getMessage() );
            throw xse;
        }
        finally
        {
            // The attribute handle is released even when the write fails.
            if ( sAttr != null )
            {
                sAttr.relse();
            }
        }
    }

    /**
     * Get VoiceView is enabled in SysDB
     * 
     * @return 1 or 0
     */
    public static int getVoiceViewEnabled()
    {
        try
        {
            return loadIntAttr( PATH_VVCONFIG, OBJ_VV_CONFIG, "enabled" );
        }
        catch ( sysdbException se )
        {
            // An unreadable setting counts as disabled.
            return 0;
        }
    }

    /**
     * Get VoiceView session idle timeout in SysDB
     * 
     * @return idle timeout, 5 if it cannot be read
     */
    public static int getSessionIdleTimeout()
    {
        try
        {
            return loadIntAttr( PATH_VVCONFIG, OBJ_VV_CONFIG, "idleTimeout" );
        }
        catch ( sysdbException se )
        {
            // Falls back to 5 when the setting cannot be read.
            return 5;
        }
    }

    /**
     * Get VoiceView Application Mode in SysDB
     * 
     * @return CCM, ITS
     */
    public static String getApplicationMode()
    {
        try
        {
            return loadStringAttr( "/sw/limits", "global", "applicationMode" );
        }
        catch ( sysdbException se )
        {
            // Falls back to CCM mode when the setting cannot be read.
            return MODE_CCM;
        }
    }

    /**
     * Get the JTAPI user name in SysDB
     * 
     * @return JTAPI user name, empty if it cannot be read
     */
    public static String getJtapiUser()
    {
        try
        {
            return loadStringAttr( "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp", "wfjtapi",
                            "ciscoccnatusername" );
        }
        catch ( sysdbException se )
        {
            // The empty string means the user name could not be read.
            return "";
        }
    }

    /**
     * Get the JTAPI password in SysDB without revealing it in the log
     * 
     * @return JTAPI password, empty if it cannot be read
     */
    public static String getJtapiPassword()
    {
        try
        {
            // Passes reveal false so the password never reaches the log.
            return loadStringAttr( "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp", "wfjtapi",
                            "ciscoccnatpassword", false );
        }
        catch ( sysdbException se )
        {
            // The empty string means the password could not be read.
            return "";
        }
    }

    /**
     * Returns the maximum number of users that can access Voice-view.
     * 
     * @return
     */
    public static int getMaximumVoiceViewUsers()
    {
        // Stays 0 when the capability cannot be read, so no sessions are allowed.
        int maxUsers = 0;
        try
        {
            maxUsers = loadIntAttr( "/sw/apps/platformCapabilities", "voiceview", "voiceview_max_sessions" );
        }
        catch ( sysdbException se )
        {}
        return maxUsers;
    }

    /**
     * determine if voice view is enabled.
     * 
     * @return
     */
    public static boolean isVoiceviewEnable()
    {
        try
        {
            int enabled = loadIntAttr( "/sw/apps/platformCapabilities", "voiceview", "voiceview_enable" );
            // Only the value 1 enables VoiceView. Any other value, or a read failure, disables it.
            if ( enabled == 1 )
            {
                return true;
            }
            return false;
        }
        catch ( sysdbException e )
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Return system default locale based on SysDB attribute
     * platformCapabilities/system/preferred_language
     * 
     * @return system default locale string
     */
    private static String getSystemDefaultLocaleString()
    {
        String systemLocaleString;
        try
        {
            systemLocaleString = loadStringAttr( "/sw/apps/platformCapabilities", "system", "preferred_language" );
        }
        catch ( sysdbException se )
        {
            // Falls back to en_US when the preference cannot be read.
            systemLocaleString = "en_US";
        }

        return systemLocaleString;
    }

    /**
     * Derive the service locale
     * 
     * @param locale
     *            user preferred locale
     * @param phoneDevice
     * @param ttsEngineLocale
     * @return the locale that will be used for service
     */
    public static Locale deriveServiceLocale( Locale locale, String phoneDevice, String ttsEngineLocale )
    {
        // The system string is expected in ll_CC form, at least five characters long. A shorter
        // value throws in the substring call when it is used.
        String systemLocaleString = getSystemDefaultLocaleString();
        // Japanese always gets a script variant. Kanji is used unless the device is unknown or is
        // a CP-7960 or CP-7940 model, which get Katakana.
        if ( locale.getLanguage().equals( "ja" ) )
        {
            if ( ( phoneDevice != null )
                            && ( phoneDevice.indexOf( "CP-7960" ) == -1 ) && ( phoneDevice.indexOf( "CP-7940" ) == -1 ) )
            {
                return new Locale( "ja", "JP", "Kanji" );
            }
            else
            {
                return new Locale( "ja", "JP", "Katakana" );
            }
        }
        // A locale without a country takes it from the system locale when the languages match. For
        // example, fr with system fr_CA gives fr_CA. A locale with an empty language matches any
        // system locale and takes it whole.
        if ( ( locale.getCountry().length() == 0 ) && ( systemLocaleString.startsWith( locale.getLanguage() ) ) )
        {
            return new Locale( systemLocaleString.substring( 0, 2 ), systemLocaleString.substring( 3, 5 ) );
        }
        // The locale is returned unchanged when it already has a country or its language differs
        // from the system one.
        return locale;

    }

}
