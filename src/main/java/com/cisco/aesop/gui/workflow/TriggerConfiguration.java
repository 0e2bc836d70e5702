/*
 * Holds one trigger's settings as a mutable bean that TriggerUtil fills from SYSDB and writes
 * back. Several setters keep derived state in step. setType sets the isSip and isJtapi flags, and
 * setLocale fills localeDisplay. setAppName and setMaxSession both run
 * updateMaxSessionForPromptMgmtApp, so the session cap holds whichever of them is called last. The
 * AesopSystemObject methods expose a few fields by name and reset the flags, and clone gives a
 * shallow copy.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

public class TriggerConfiguration implements Cloneable, AesopSystemObject  {

   private String appName;
   private int callControlGroup;
   /**
    * A fresh instance starts enabled (1), with idleTimeout 5000, maxSession -1 and an empty
    * triggerName; getCallTriggerConfig returns such an instance when no trigger is found.
    */
   private int enabled = 1;
   private int idleTimeout = 5000;
   private String locale;
   /**
    * setLocale derives this value, but setLocaleDisplay can later overwrite it on its own.
    */
   private String localeDisplay;
   private int maxSession = -1;
   private int primaryDialogGrp;
   private int secondaryDialogGrp;
   private String type;
   private String typeDisplay;
   private String triggerName = "";

   /**
    * setType, the two setters and requestScopeReset write these flags; isIsJtapi and isIsSip also
    * look at type, so a cleared flag does not by itself make them return false.
    */
   private boolean isJtapi;
   private boolean isSip;
   private String enabledDisplay;

   public TriggerConfiguration() {

   }

   public String getAppName() {
      return appName;
   }
   public void setAppName(String appName) {
      this.appName = appName;
      // Re-applies the promptmgmt cap, so setting the name after the session count still forces
      // maxSession to 1.
      updateMaxSessionForPromptMgmtApp();
   }
   public int getCallControlGroup() {
      return callControlGroup;
   }
   public void setCallControlGroup(int callControlGroup) {
      this.callControlGroup = callControlGroup;
   }
   public int getEnabled() {
      return enabled;
   }
   public void setEnabled(int enabled) {
      this.enabled = enabled;
   }
   public int getIdleTimeout() {
      return idleTimeout;
   }
   public void setIdleTimeout(int idleTimeout) {
      this.idleTimeout = idleTimeout;
   }
   /**
    * The first read of an unset locale writes "systemDefault" into the field, so equals and
    * toString see that value afterwards.
    */
   public String getLocale() {
      // if locale is not set, treat as if it is "systemDefault"
      if (locale == null) {
          locale = "systemDefault";
      }
      return locale;
   }
   public void setLocale(String locale) {
      // if locale provided is "", treat it as if it is "systemDefault"

      if ( locale == null ) locale = "";

      int len = locale.length();

      if ( len == 0 ) {
          locale = "systemDefault";
      }
      this.locale = locale;

      // The match ignores case, so "SYSTEMDEFAULT" is stored as given but still shown as "System
      // Default"; any other value is passed to AVMLicense.getDisplayLanguage.
      if ( locale.equalsIgnoreCase("systemDefault")) {
                  localeDisplay = "System Default";
      } else {
                  // get the locale display
                  localeDisplay = AVMLicense.getDisplayLanguage(locale);
      }
   }

   public String getLocaleDisplay() {
      return localeDisplay;
   }

   public void setLocaleDisplay(String localeDisplay) {
      this.localeDisplay = localeDisplay;
   }

   public int getMaxSession() {
      return maxSession;
   }

   public void setMaxSession(int maxSession) {
      this.maxSession = maxSession;
      updateMaxSessionForPromptMgmtApp();
   }

   public int getPrimaryDialogGrp() {
      return primaryDialogGrp;
   }

   public void setPrimaryDialogGrp(int primaryDialogGrp) {
      this.primaryDialogGrp = primaryDialogGrp;
   }

   public int getSecondaryDialogGrp() {
      return secondaryDialogGrp;
   }

   public void setSecondaryDialogGrp(int secondaryDialogGrp) {
      this.secondaryDialogGrp = secondaryDialogGrp;
   }

   public String getType() {
      return type;
   }

   /**
    * type must be non-null because equalsIgnoreCase is called on it. A value other than the four
    * known types changes type but leaves both flags as they were. saveTrigger calls this
    * temporarily with "jtapi" and "sip" before writing.
    */
   public void setType(String type) {
      this.type = type;

      if( type.equalsIgnoreCase("sip")){
         isSip = true;
         isJtapi = false;
      } else if ( type.equalsIgnoreCase("jtapi") ) {
         isSip = false;
         isJtapi = true;
      } else if ( type.equalsIgnoreCase("sip_jtapi") ) {
         isSip = true;
         isJtapi = true;
      } else if ( type.equalsIgnoreCase("http")) {
         isSip = false;
         isJtapi = false;
      }
   }

   public String getTypeDisplay() {
      return typeDisplay;
   }

   public void setTypeDisplay(String typeDisplay) {
      this.typeDisplay = typeDisplay;
   }

   public String getTriggerName() {
      return triggerName;
   }

   public void setTriggerName(String triggerName) {
      this.triggerName = triggerName;
   }

   @Override
   public Object clone() {
      try {
         // A shallow copy is enough here because every field is a primitive or an immutable
         // String; the catch branch returns a default instance instead.
         return (TriggerConfiguration)super.clone();
      }  catch (CloneNotSupportedException e) {
         return new TriggerConfiguration();
      }
   }

   /**
    * Compares only appName, locale, type and triggerName, case-sensitively; all other fields are
    * ignored. This instance's appName, locale and type must be non-null.
    */
   public boolean equals(TriggerConfiguration triggerConfiguration) {
    if ( triggerConfiguration == null) return false;
    if ( appName.equals(triggerConfiguration.appName) &&
         locale.equals(triggerConfiguration.locale) &&
         type.equals(triggerConfiguration.type) &&
         triggerName.equals(triggerConfiguration.triggerName) ){
            return true;
    }

    return false;
   }

  /**
   * Returns true if the flag is set, or if type is "jtapi" or "sip_jtapi" in any case. For
   * example, after setType("sip_jtapi") and setIsJtapi(false) the result is still true. type must
   * be non-null when the flag is false.
   */
  public boolean isIsJtapi() {

    if ( isJtapi ) {
      return true;
    }

    if ( type.equalsIgnoreCase("jtapi") || type.equalsIgnoreCase("sip_jtapi") ) {
      return true;
    }

    return false;
  }

  public void setIsJtapi(boolean isJtapi) {

    this.isJtapi = isJtapi;
  }


  /**
   * Mirrors isIsJtapi: the result is true if the flag is set or if type is "sip" or "sip_jtapi".
   */
  public boolean isIsSip() {

    if ( isSip ) {
      return true;
    }

    if ( type.equalsIgnoreCase("sip") || type.equalsIgnoreCase("sip_jtapi") ) {
      return true;
    }

    return false;
  }

  public void setIsSip(boolean isSip) {
    this.isSip = isSip;
  }


   // AesopSystemObject interface support
   public void requestScopeReset() {
      // Clears both flags and disables the trigger by setting enabled to 0; every other field
      // keeps its value.
      isJtapi = false;
      isSip = false;
      enabled = 0;
   }

   /**
    * Names are matched ignoring case, and an unrecognized name yields null. The int fields are
    * returned boxed as Integer.
    */
   public Object getProperty(String pName) {
      if ( pName.equalsIgnoreCase("triggerName") )  {
         return getTriggerName();
      } else if ( pName.equalsIgnoreCase("type") ) {
         return getType();
      } else if ( pName.equalsIgnoreCase("appName")) {
         return getAppName();
      } else if ( pName.equalsIgnoreCase("maxSession") ) {
         return new Integer(getMaxSession());
      } else if ( pName.equalsIgnoreCase("enabledDisplay") ) {
         return new Integer(getEnabled());
      } else {
         return null;
      }
   }

   public void dump() {
   }

   @Override
   public String toString() {
      // Includes the derived display and flag fields, but leaves out callControlGroup, idleTimeout
      // and both dialog groups.
      StringBuffer buffer = new StringBuffer();

      buffer.append("triggerName=").append(triggerName);
      buffer.append(", appName=").append(appName);
      buffer.append(", type=").append(type);
      buffer.append(", typeDisplay=").append(typeDisplay);
      buffer.append(", isSip=").append( (new Boolean(isSip).toString() ) );
      buffer.append(", isJtapi=").append( (new Boolean(isJtapi).toString() ) );
      buffer.append(", locale=").append(locale);
      buffer.append(", localeDisplay=").append(localeDisplay);
      buffer.append(", maxSession=").append(Integer.toString(maxSession));
      buffer.append(", enabled=").append(Integer.toString(enabled));

      return buffer.toString();
   }

   // the prompt management application is limited to a single session
   private void updateMaxSessionForPromptMgmtApp() {
      // Example: after setMaxSession(10), setAppName("PromptMgmt") changes maxSession to 1, and a
      // later setMaxSession(10) sets it back to 1. Any other name, or a null name, leaves
      // maxSession unchanged.
      if(appName==null)
         return;
      if(!appName.equalsIgnoreCase("promptmgmt") || maxSession==1)
         return;

      maxSession = 1;
   }

   public String getEnabledDisplay() {
      return enabledDisplay;
   }

   public void setEnabledDisplay(String enabledDisplay) {
      this.enabledDisplay = enabledDisplay;
   }
}
