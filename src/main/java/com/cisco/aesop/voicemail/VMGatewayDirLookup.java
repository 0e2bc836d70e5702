package com.cisco.aesop.voicemail;

import com.cisco.aesop.entity.AesopTempEntityUtils;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.umg.lookup.RemoteLookup;

import java.io.IOException;
import java.util.LinkedList;

/**
 * This class offers helpers for the UMG Directory Exchange user lookup.
 */
public class VMGatewayDirLookup extends AesopTempEntityUtils {
   // Configuration
   public static final int lookupDisabled = -1;
   public static final int lookupEnabled = 0;
   public static final int lookupWithTUIPrompt = 1;

   /**
    * Private constructor to force use of static methods
    */
   private VMGatewayDirLookup() {
   }

   /**
    * Returns whether UMG Global Directory Exchange user lookup is configured.
    * @return -1: disabled; 0: enabled; 1: enabled with additional prompts in TUI.
    */
   public static int getConfig() {
      // Returns lookupDisabled when no UMG is active (0), before the flag is read.
      Debug.log(Thread.currentThread().getClass(), 3, "getConfig()");
      int i;
      if (getActiveUmg() == 0)
         return lookupDisabled;

      attrValue fval;
      // A missing flag, or any value other than 0 or 1, falls through to lookupDisabled.
      if ((fval = getUmg("lookup", "flag", attrType.INT32)) != null) {
         if ((i = fval.int32()) == lookupWithTUIPrompt)
            return lookupWithTUIPrompt;
         if (i == lookupEnabled)
            return lookupEnabled;
      }
      return lookupDisabled;
   }

   /**
    * Get a new instance of RemoteLookup bound to active Umg gatway
    * @return RemoteLookup instance if active Umg available, null otherwise
    */
   private static RemoteLookup getRemoteLookupInstance(int umg) {
      // 0 means no active UMG. The lookup helpers treat the resulting null as "no result".
      return umg != 0 ? 
         new RemoteLookup(getUmgHttpIP(umg), getUmgHttpPort(umg), null, null) : null;
   }

   /**
    * Given an UMG location id or location prefix(If the local callagent 
    * treat us like analog switch, use local location prefix), returns the 
    * matched RemoteLocation
    * @param locationId A given string location id.
    * @return LinkedList of RemoteLocaiton
    */
   public static LinkedList lookupLocation(String locationId) {
      // Returns null when no UMG is active or the lookup fails. Callers cannot tell these cases
      // from a lookup that found nothing.
      LinkedList list = null;
      int activeUmg = getActiveUmg();
      
      try {
         RemoteLookup lu = getRemoteLookupInstance(activeUmg);
         if (lu != null) {
            // Only the first matching location is requested.
            lu.setMaxCount(1);
            list = lu.getLocationbyID(locationId);
         }
      }
      catch (IOException e_io) {
         // An I/O failure marks this UMG offline, so later getActiveUmg calls can move past it.
         // Other failures are only logged.
         setUmgOffline(activeUmg, -2L);
         Debug.log(Thread.currentThread().getClass(), 2, 
            "lookupLocation()::" + e_io.getMessage() + "::mark umg " + activeUmg + " offline");
      }
      catch (Throwable t) {
         Debug.reportErr(Thread.currentThread().getClass(), 
            "lookupLocation(" +locationId + ")", 2, t);
      }
      return list;
   }

   /**
    * User lookup by given full phone number, which may contain local/remote 
    * LocationPrefix
    * @param The given phoneNumber to lookup
    * @return LinkedList of RemoteUser
    */
   public static LinkedList lookupUserByNumber(String phoneNumber) {
      LinkedList list = null;
      int activeUmg = getActiveUmg();

      try {
         RemoteLookup lu = getRemoteLookupInstance(activeUmg);
         if (lu != null) {
            // At most one user is returned for a full number.
            lu.setMaxCount(1);
            list = lu.getUserbyNumber(phoneNumber);
         }
      }
      catch (IOException e_io) {
         setUmgOffline(activeUmg, -2L);
         Debug.log(Thread.currentThread().getClass(), 2,
            "lookupUserByNumber()::" + e_io.getMessage() + "::mark umg " + activeUmg + " offline");
      }
      catch (Throwable t) {
         Debug.reportErr(Thread.currentThread().getClass(), 
            "lookupUserByNumber(" +phoneNumber + ")", 2, t);
      }
      return list;
   }

   /**
    * Find matching RemoteUser by given key, support wildcard if exact is true
    * and turn off by exact is false, the call should make sure the maxEntries
    * setting.
    * @param The key to find, can be user id, first name or last name
    * @param turn exact see above
    * @param The max number of entries returned
    * @return LinkedList of RemoteUser
    */
   public static LinkedList lookupUserByDialPad(String dialPadEntry, boolean exact, int maxEntries) {
      LinkedList list = null;
      int activeUmg = getActiveUmg();
      
      try {
         RemoteLookup lu = getRemoteLookupInstance(activeUmg);
         if (lu != null) {
            // The caller's maxEntries is passed straight through as the result limit.
            lu.setMaxCount(maxEntries);
            list = lu.getUserbyDPName(dialPadEntry, exact);
         }
      }
      catch (IOException e_io) {
         // Same offline marking as lookupLocation; the result stays null.
         setUmgOffline(activeUmg, -2L);
         Debug.log(Thread.currentThread().getClass(), 2, 
            "lookupUserByDialPad()::" + e_io.getMessage() + "::mark umg " + activeUmg + " offline");
      }
      catch (Throwable t) {
         Debug.reportErr(Thread.currentThread().getClass(), 
            "lookupUserByDialPad(" +dialPadEntry + ',' + exact + ")", 2, t);
      }
      return list;
   }

   /**
    * Given a callAgent phone number and a RemoteUser, returns a local user that has
    * primaryExtension matching the given phone number
    * @param The given phoneNumber to match
    * @param The RemoteUser to match 
    * @return LocalUser instance that has the same primaryExtension field as 
    *         the given string phoneNumber if matches otherwise null
    */
   public static LocalUser getPhoneNumberMatchedLocalUser(String phoneNumber, RemoteUser ru) {
      LocalUser lu = null;
      String lPrefix, cnPnPrefix;
      // An empty or null number, or a null ru, returns null without any lookup.
      if (phoneNumber != null && phoneNumber.length() > 0 && ru != null) {
         try {
            lPrefix = AesopLocationHelper.getLocalLocationId();
            cnPnPrefix = AesopLocationHelper.getLocalLocationPhonePrefix();
            // A null phone prefix is treated as empty, so the number must then equal the bare
            // extension.
            if (cnPnPrefix == null)
               cnPnPrefix = "";
            // A match needs the local location id to differ from the phone prefix, and the number
            // to equal prefix plus extension. For example, prefix "8" and extension "1234" match
            // only "81234".
            if (!lPrefix.equals(cnPnPrefix)
                  && phoneNumber.equals(cnPnPrefix + ru.getPrimaryExtension()))
               lu = (LocalUser)UserHelper.getUserByExtension(
                  1, ru.getPrimaryExtension());
         }
         catch (Throwable t) {
            // Any failure, including a null location id or a result that is not a LocalUser, is
            // logged and returns null.
            Debug.reportErr(Thread.currentThread().getClass(), 
               "getPhoneNumberMatchedLocalUser(" +phoneNumber + ',' + ru + ')', 3, t);
         }
      }
      return lu;
   }

}
