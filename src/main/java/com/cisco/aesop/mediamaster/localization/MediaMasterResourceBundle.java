/*
 * Holds one process-wide ResourceBundle loaded from the MediaMasterResources base name and looks
 * up localized strings in it. createInstance must run before getInstance returns anything but
 * null; the first locale passed wins, and later calls change nothing. getString(key) turns a
 * failed lookup into a logged null. getString(key, args) builds on it by substituting {n}
 * placeholders through replaceParameters and returns the stored text whenever there is nothing to
 * substitute. The remaining getters let exceptions from the bundle reach the caller.
 */
package com.cisco.aesop.mediamaster.localization;

import com.cisco.aesop.mediamaster.MMLog;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MediaMasterResourceBundle
{
    // Constants
    public static final MMLog _log = MMLog.Factory.getInstance();

    private static final String BASE_RESOURCE_NAME = "com/cisco/aesop/mediamaster/localization/MediaMasterResources";

    // Class Properties
    private static volatile MediaMasterResourceBundle _instance = null;

    private static Boolean _instanceLock = new Boolean(true);

    // Instance Properties
    private ResourceBundle resourceBundle = null;

    // Instance Methods - Constructors
    private MediaMasterResourceBundle(Locale aLocale)
    {
        // A null locale falls back to English, United States.
        if (aLocale == null)
            aLocale = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());

        init(aLocale);
    }

    // Class Methods
    public static void createInstance(Locale aLocale)
    {
        // Double-checked creation: only the first call builds the instance, and the locale of any
        // later call is ignored.
        if (null == _instance)
        {
            synchronized (_instanceLock)
            {
                if (null == _instance)
                    _instance = new MediaMasterResourceBundle(aLocale);
            }
        }
    }

    public static MediaMasterResourceBundle getInstance()
    {
        return _instance;
    }

    /**
     * ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the base
     * name. That exception propagates out of the constructor and createInstance, leaving _instance
     * null.
     */
    private void init(Locale aLocale)
    {
        // No locale; nothing to load.
        if (aLocale == null)
            return;

        // Load only once.
        if (resourceBundle == null)
            resourceBundle = ResourceBundle.getBundle(BASE_RESOURCE_NAME, aLocale);
    }

    // Public Methods - Getters
    public Enumeration getKeys()
    {
        return resourceBundle.getKeys();
    }

    /** @return (java.util.Locale) Locale. */
    public java.util.Locale getLocale()
    {
        return resourceBundle.getLocale();
    }

    /**
     * Unlike getString(key), this method and getStringArray pass MissingResourceException for an
     * unknown key to the caller.
     */
    public Object getObject(String aKey) throws Exception
    {
        return resourceBundle.getObject(aKey);
    }

    /**
     * @param aKey (java.lang.String) Unique Key associated with the Message.
     * @return (java.lang.String) Message.
     */
    public String getString(String aKey)
    {
        // A missing key is logged at warn level. Any other failure, such as a ClassCastException
        // when the stored value is not a String, is logged at error level. Both yield null.
        try
        {
            return resourceBundle.getString(aKey);
        }
        catch (MissingResourceException e)
        {
            _log.warn(this.getClass().getName() + "::getString() - out - Exception while querying the localization bundle: " + e.getMessage());
        }
        catch (Exception e)
        {
            _log.error(this.getClass().getName() + "::getString() - out - Exception while querying the localization bundle.", e);
        }
        return null;
    }

    public String[] getStringArray(String aKey) throws Exception
    {
        return resourceBundle.getStringArray(aKey);
    }

    /**
     * Example: "Saved {0} files" with args {3} gives "Saved 3 files". With null or empty args, or
     * text containing no '{', the stored text comes back unchanged, and an unknown key gives null.
     */
    public String getString(String aKey, Object[] anArgs)
    {
        if (_log.isDebugEnabled())
            _log.debug(this.getClass().getName() + "::getString( key, args ) - in - Key: " + aKey + ", Args Size: " + (anArgs == null ? -1 : anArgs.length));

        String rawMessage = getString(aKey);

        if (rawMessage == null)
            _log.warn(this.getClass().getName() + "::getString( key, args ) - out - No String matching Key: " + aKey);

        // The raw message does not contain a possible parameter.
        else if (rawMessage.indexOf("{") < 0)
        {
            if (_log.isInfoEnabled())
                _log.info(this.getClass().getName() + "::getString( key, args ) - out - No Parameter replacement necessary");
        }

        // There are no parameter parts.
        else if (null == anArgs)
        {
            if (_log.isInfoEnabled())
                _log.info(this.getClass().getName() + "::getString( key, args ) - out - No parameters provided");
        }

        // There are no parameters to substitute.
        else if (0 == anArgs.length)
        {
            _log.warn(this.getClass().getName() + "::getString( key, args ) - out - No parameters provided in array");
        }

        // Update the Message.
        else
        {
            String message = replaceParameters(rawMessage, anArgs);

            if (_log.isInfoEnabled())
            {
                if (_log.isDebugEnabled())
                {
                    _log.debug(this.getClass().getName() + "::getString( key, args ) - out - Raw Message: " + rawMessage);
                    _log.debug(this.getClass().getName() + "::getString( key, args ) - out - Fmt Message: " + message);
                }
                _log.info(this.getClass().getName() + "::getString( key, args ) - out - Parameters were replaced");
            }
            return message;
        }

        return rawMessage;
    }

    /**
     * Scans left to right, copying literal text and replacing each {n} whose n parses as an int
     * inside the bounds of anArgs and names a non-null element. A blank token, a non-numeric one
     * such as "{ 0 }", an index out of range or a null argument leaves the placeholder as written,
     * and scanning resumes after its '}'. An unclosed '{' copies the rest verbatim. Substituted
     * values are never rescanned. Example: "Saved {0} of {1}" with args {"3"} gives "Saved 3 of
     * {1}".
     */
    protected String replaceParameters(String aString, Object[] anArgs)
    {
        // The constructing string.
        String retString = "";

        int beginIndex = 0;
        int startIndex = 0;
        int endIndex = -1;

        // Parse all parameter arrays.
        String token = null;
        int paramId = -2;

        // Iterate through the entire string.
        while (startIndex >= 0 && beginIndex < aString.length())
        {
            startIndex = aString.indexOf("{", beginIndex);
            if (startIndex < 0)
            {
                retString += aString.substring(beginIndex);
                beginIndex = aString.length();

                continue;
            }

            retString += aString.substring(beginIndex, startIndex);

            endIndex = startIndex;

            endIndex = aString.indexOf("}", endIndex);
            if (endIndex < 0)
            {
                retString += aString.substring(startIndex);
                beginIndex = aString.length();

                continue;
            }

            token = aString.substring(startIndex + 1, endIndex);
            if (token == null || token.trim().length() <= 0)
            {
                endIndex += 1;
                if (endIndex < aString.length())
                    retString += aString.substring(startIndex, endIndex);
                else
                    retString += aString.substring(startIndex);

                beginIndex = endIndex;
                continue;
            }

            try
            {
                paramId = Integer.parseInt(token);
            }
            catch (Exception e)
            {
                paramId = -2;
            }

            if (paramId < 0 || paramId >= anArgs.length)
            {
                endIndex += 1;
                if (endIndex < aString.length())
                    retString += aString.substring(startIndex, endIndex);
                else
                    retString += aString.substring(startIndex);

                beginIndex = endIndex;
                continue;
            }

            if (anArgs[paramId] == null)
            {
                endIndex += 1;
                if (endIndex < aString.length())
                    retString += aString.substring(startIndex, endIndex);
                else
                    retString += aString.substring(startIndex);

                beginIndex = endIndex;
                continue;
            }

            retString += "" + anArgs[paramId] + "";
            beginIndex = endIndex + 1;
        }

        return retString;
    }

    /**
     * anArgs must not be null, since its length is read first. Each non-null argument replaces
     * every exact "{i}" token, and the search resumes past the inserted value. Later indexes do
     * scan earlier insertions, so "{0}" with args {"{1}", "x"} becomes "{1}" and then "x".
     */
    protected String replaceParameters2(String aString, Object[] anArgs)
    {
        // Check each parameter...
        int aryLen = anArgs.length;
        int aryInd = -1;
        int searchInd = 0;
        String beginStr = aString, endStr = null, parStr = null;

        // Parse all parameter arrays.
        String argToken = null;
        String argValue = null;

        // Iterate through the entire string.
        for (aryInd = 0; aryInd < aryLen; aryInd++)
        {
            if (anArgs[aryInd] == null)
                continue;

            argToken = "{" + aryInd + "}";
            argValue = "" + anArgs[aryInd] + "";

            searchInd = 0;

            // Replace each occurrence... Iteratively.
            while ((searchInd = beginStr.indexOf(argToken, searchInd)) >= 0)
            {
                parStr = beginStr.substring(0, searchInd);
                endStr = beginStr.substring(searchInd + argToken.length());

                beginStr = parStr + argValue + endStr;
                searchInd += argValue.length();
            }
        }

        return beginStr;
    }
}
