package com.cisco.aesop.voiceview.framework.common;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopTempEntityUtils;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.umg.common.Utils;
import com.cisco.umg.lookup.RemoteLookup;

import java.io.IOException;
import java.util.LinkedList;

/**
 * This is a static class that provides the functionality for the VoiceView
 * application. VVGatewayDirLookup supports searching for users in both the local
 * and remote networks. The source systems containing remote user information are UMGs
 * (Gateways). VVGatewayDirLookup uses methods defined in class RemoteLookup.
 * There are only class methods implemented.
 */
public class VVGatewayDirLookup extends AesopTempEntityUtils
{
  /**  
   * Flag indicator for the ConvergenceVoice gateway lookup functionality.
   */  
  public static final int lookupDisabled = -1;
  
  /**
   * Flag indicator for the Convergence Voice gateway lookup functionality.
   */
  public static final int lookupEnabled = 0;
  
  /**
   * Flag indicator for the Convergence Voice gateway lookup functionality.
   */
  public static final int lookupWithTUIPrompt = 1;
  
  
  /** No creation of an instance of this class. All methods are static.
   */
  private VVGatewayDirLookup()
  {
  }


  /**
   * Determine current remote lookup configuration.
   * The lookup flag of the active UMG is read from the System Database.
   * Value is 0, if lookup across gateways is enabled,
   * value is 1, if lookup across gateways is enabled and there should be TUI prompt to do it.
   * Value is -1, if lookup across gateways is disabled.
   *
   * If there is no lookup value for the active UMG, or the value is not 0 or 1,
   * lookup is considered disabled.
   *
   * If the active UMG id is 0, there is no gateway lookup.
   * 
   * @return int representing the Convergence Voice gateway lookup flag.
   */
  public static int getConfig()
  {
    Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "getConfig()");

    // The default of -1 is returned unchanged when there is no active UMG or no lookup flag is
    // stored.
    int cfg = -1;
    int activeUmgId = getActiveUmg();
    if (activeUmgId != 0) // if active UMG is 0, no gateway lookup
    {
      attrValue av = getUmg("lookup", "flag", attrType.INT32);
      if (av != null)
      {
        // For example, a stored flag of 2 or -5 becomes -1, so callers only ever see -1, 0 or 1.
        cfg = av.int32();
        // whatever value is set, only expected values (1, 0) really used, else -1
        if (cfg != 1 && cfg != 0)
        {
          cfg = -1;
        }
      }
    }

    return cfg;
  }


  /**
   * Make a new instance of RemoteLookup object.
   * @param activeUmgId the id of the UMG.
   * @return RemoteLookup representing the Gateway for remote lookup. Returns null
   * if activeUmgId is 0.
   */
  private static RemoteLookup getRemoteLookupInstance(int activeUmgId)
  {
    // Callers must check for null; an active UMG id of 0 means there is no gateway to query.
    if (activeUmgId != 0)
    {
      return new RemoteLookup(getUmgHttpIP(activeUmgId), getUmgHttpPort(activeUmgId), null, null);
    }
    else
    {
      return null;
    }
  }


  /**
   * Search for a location given the location ID on active UMG service.
   * 
   * @param locationId a String representing the location ID.
   * @return a LinkedList representing the matching location entry to be returned. Returns
   * null if no match is found, or if configured for no remote lookup. Only one element of
   * this LinkedList is expected, if not null.
   */
  public static LinkedList lookupLocation(String locationId)
  {
    LinkedList result = null;
    RemoteLookup ums = null;
    int activeUmgId = getActiveUmg();
    try
    {
      ums = getRemoteLookupInstance(activeUmgId);
      if (ums != null)
      {
        // A location ID should match a single entry, so at most one is requested.
        ums.setMaxCount(1);
        result = ums.getLocationbyID(locationId);
      }
    }
    catch (java.io.IOException ex)
    {
      // mark UMG offline
      setUmgOffline(activeUmgId, -2);
      // Only an IOException marks the UMG offline; the result stays null.
      Trace.log_str(Trace.ENT_LOOKUP,
        1, // important error
        0,
        "lookupLocation()::" + ex.getMessage() + "::mark umg " + activeUmgId + " offline");
    }
    catch (Throwable t)
    {
      // Any other failure is only logged. The UMG stays online and null is returned.
      Trace.reportErr(Thread.currentThread().getName(),
        "lookupLocation(" + locationId + ")", 2, t.toString());
    }
    return result;
  }


  /**
   * Search for a user identified by extension number on active UMG service.
   * 
   * @param extension a String representing the associated extension of the user.
   * @return a LinkedList representing the matching user entry to be returned. Returns
   * null if no match is found, or if configured for no remote lookup.
   */
  public static LinkedList lookupUserByNumber(String extension)
  {
    RemoteLookup ums = null;
    LinkedList result = null;
    int activeUmgId = getActiveUmg();
    try
    {
      ums = getRemoteLookupInstance(activeUmgId);
      if (ums != null)
      {
        // Only the first matching user for the extension is requested.
        ums.setMaxCount(1);
        result = ums.getUserbyNumber(extension);
      }
    }
    catch (java.io.IOException ex)
    {
      // mark UMG offline
      setUmgOffline(activeUmgId, -2);
      Trace.log_str(Trace.ENT_LOOKUP,
        1, // important error
        0,
        "lookupUserByNumber()::" + ex.getMessage() + "::mark umg " + activeUmgId + " offline");
    }
    catch (Throwable t)
    {
      Trace.reportErr(Thread.currentThread().getName(),
        "lookupUserByNumber(" + extension + ")", 2, t.toString());
    }
    return result;
  }

  
  /**
   * Search for a user identified by pattern of name on active UMG service.
   * 
   * @param lastName a String representing the name pattern to search for.
   * @param maxCount the maximum number of matching entries to return.
   * @return a LinkedList representing the matching user entry to be returned. Returns
   * null if no match is found, or if configured for no remote lookup.
   */
  public static LinkedList lookupUserByName(String lastName, int maxCount)
  {
    RemoteLookup ums = null;
    LinkedList result = null;
    int activeUmgId = getActiveUmg();
    try
    {
      ums = getRemoteLookupInstance(activeUmgId);
      if (ums != null)
      {
        // The caller's maxCount is passed through unchanged to the remote lookup.
        ums.setMaxCount(maxCount);
        // The name pattern is URL-encoded before it is sent to the gateway.
        result = ums.getUserbyName(Utils.encodeURLStr(lastName), true);
      }
    }
    catch (java.io.IOException ex)
    {
      // mark UMG offline
      setUmgOffline(activeUmgId, -2);
      // The log text here uses the label lookupUserByDialPad.
      Trace.log_str(Trace.ENT_LOOKUP,
        1, // important error
        0,
        "lookupUserByDialPad()::" + ex.getMessage() + "::mark umg " + activeUmgId + " offline");
    }
    catch (Throwable t)
    {
      Trace.reportErr(Thread.currentThread().getName(),
        "lookupUserByDialPad(" + lastName + ",...)", 2, t.toString());
    }
    return result;
  }


  /**
   * Normalize the AesopEntity. The returned string is the concatenation of
   * the Entity id and type. 
   * 
   */
  public static String getNormalizedAesopEntityKey(AesopEntity entity)
  {
    // The entity must be non-null. A null id still yields a key such as "null:2".
    String id = entity.getId();
    int type = entity.getType();

    // fold related entity types into a common base type
    switch (type)
    {
      case 4:
      case 2048:
        type = 2;
        break;
      case 4096:
      case 8192:
      case 16384:
        type = 256;
        break;
      default:
        break;
    }

    return id + ':' + type;
  }   
 
  /**
   * Searches local DB for a <code>LocalUser</code> with the same extension as given phone number.
   * Used to lookup if a remote user XXXX:XXXX has a local counterpart XXXX.
   * 
   * @param phoneNumber a String representing the phone number of the user to search.
   * @param user a RemoteUser entity to match against local user.
   * @return the matching LocalUser, or null if there is none.
   */  
  public static LocalUser getPhoneNumberMatchedLocalUser(String phoneNumber, RemoteUser user)
  {   
    LocalUser result = null;
    // A null or empty phone number, or a null user, returns null without any database access.
    if(phoneNumber != null && phoneNumber.length() > 0 && user != null)
    {
      try
      {  
        String locationID = AesopLocationHelper.getLocalLocationId();
        String prefix = AesopLocationHelper.getLocalLocationPhonePrefix();

        if(prefix == null)
        {
           // A missing prefix is treated as empty, so the local number is the bare extension.
           prefix = "";
        }
 
        // When the local location ID equals the prefix, no local match is attempted.
        if(!locationID.equals(prefix))
        { 
          // For example, prefix "8" and primary extension "1234" give "81234"; phoneNumber must
          // equal it exactly.
          String localPhoneNumber = prefix + user.getPrimaryExtension();
          if(phoneNumber.equals(localPhoneNumber))
          {
            Object localEntity = 
            UserHelper.getUserByExtension(1, user.getPrimaryExtension());
            if(null != localEntity)
            {
              // If the lookup returns anything other than a LocalUser, the cast throws. The catch
              // below logs it and null is returned.
              result = (LocalUser) localEntity;
            }
          }
        }
      }
      catch(Throwable t)
      { 
        // Every failure, including a null location ID, is logged and yields null.
        Debug.reportErr(Thread.currentThread().getClass(), 
          "getPhoneNumberMatchedLocalUser(" + phoneNumber + ',' + user + ')', 3, t); 
      }
    }
    return result;
  }
}
