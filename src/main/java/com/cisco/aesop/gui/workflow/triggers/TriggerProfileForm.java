package com.cisco.aesop.gui.workflow.triggers;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for one trigger's settings. Struts binds request parameters by these getter and setter
 * names, so renaming a property also changes the request parameter it reads.
 */
public class TriggerProfileForm extends ActionForm
{
    private String appName = ""; // Application Name associated with the trigger
    private int callControlGroup; // Call Control Group associated with the trigger
    private int enabled = 1; // Enabled, Disabled others decided based on the status of the trigger
    private int idleTimeout = 5000; // Idle Timeout period of the trigger
    private String locale; // Locale of the trigger
    /**
     * Starts at -1 here, but resetForm sets it to 0, so a fresh bean and a reset bean differ.
     */
    private int maxSession = -1; // Maximum number of sessions assigned for the trigger
    private int primaryDialogGrp; // Primary Dialog Group associated with trigger
    private int secondaryDialogGrp; // Secondary Dialog Group associated with trigger
    private String type; // Type of the trigger
    private String triggerName = ""; // Name of the trigger to be saved
    private boolean isJtapi; // True if type is JTAPI, False otherwise
    private boolean isSip; // True if type is SIP, False otherwise
    private String[] appNameValues; // Values corresponding to app name display
    String language; // User selected Language display name
    private ArrayList languageDisplay; // Language names display values
    private ArrayList languageValues; // Language names
    private String submitType; // Name of the action button pressed
    private String mode; // Add, Modify, Delete etc for the form
    private boolean showType; // Whether the trigger type is shown
    private int platformSessions; // Count of available ports for all boxes.
    private int licensedSessions; // Count of licensed sessions.

    /**
     * Clears only the user-entered fields. idleTimeout, locale, type, the dialog groups, the
     * session counts and the language lists keep their current values.
     */
    public void resetForm()
    {
        appName = "";
        triggerName = "";
        enabled = 1;
        language = "";
        maxSession = 0;
        submitType = "";
        mode = "";
        isJtapi = false;
        isSip = false;
    }

    /**
     * Struts calls this before filling the bean from a request. An unchecked checkbox sends no
     * parameter, so without clearing these flags a flag set on an earlier submit would stay true.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        isJtapi = false;
        isSip = false;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getMaxSession() {
        return maxSession;
    }

    public void setMaxSession(int maxSession) {
        this.maxSession = maxSession;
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

    public void setType(String type) {
        this.type = type;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public boolean getIsJtapi() {
        return isJtapi;
    }

    public void setIsJtapi(boolean jtapi) {
        isJtapi = jtapi;
    }

    public boolean getIsSip() {
        return isSip;
    }

    public void setIsSip(boolean sip) {
        isSip = sip;
    }

    public String[] getAppNameValues() {
        return appNameValues;
    }

    public void setAppNameValues(String[] appNameValues) {
        this.appNameValues = appNameValues;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ArrayList getLanguageDisplay() {
        return languageDisplay;
    }

    public void setLanguageDisplay(ArrayList languageDisplay) {
        this.languageDisplay = languageDisplay;
    }

    public ArrayList getLanguageValues() {
        return languageValues;
    }

    public void setLanguageValues(ArrayList languageValues) {
        this.languageValues = languageValues;
    }

    public String getSubmitType()
    {
        return submitType;
    }

    public void setSubmitType(String submitType)
    {
        this.submitType = submitType;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public boolean getShowType ()
    {
        return showType;
    }

    public void setShowType (boolean isIPPhoneService)
    {
        this.showType = isIPPhoneService;
    }

    public int getPlatformSessions()
    {
        return platformSessions;
    }
    
    public void setPlatformSessions(int platformSessions)
    {
        this.platformSessions = platformSessions;
    }
    
    public int getLicensedSessions()
    {
        return licensedSessions;
    }
    
    public void setLicensedSessions(int licensedSessions)
    {
        this.licensedSessions = licensedSessions;
    }   
}
