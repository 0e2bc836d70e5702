/*
 * Holds one application's settings as plain fields that callers fill and read back, either through
 * getters or by property name through getProperty. clone gives a copy whose optional parameter
 * list can be edited independently, and equals compares the stored settings field by field. The
 * trigger display names, locale, enabledDisplay and privilege fields are carried alongside but
 * take no part in equals.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.util.ArrayList;

/**
   * <p> Description: Class representing an application configuration</p>
   * 
   * <p> Title: com.cisco.aesop.gui.workflow.ApplicationConfiguration </p>
   *
   */

public class ApplicationConfiguration implements Cloneable, AesopSystemObject {

    private String appName;
    private int appId;
    private String appDescription;
    /**
     * Starts at 0, and maxSessions at -1, until a caller sets them.
     */
    private int enabled = 0;
    private int maxSessions = -1;
    private String scriptName;
    /**
     * List of OptionalParameter entries; it may be null until set, and clone, dump and equals cast
     * each entry to OptionalParameter.
     */
    private ArrayList cfgVars;
    
    private String appType;

    private String jtapiNumber;
    private String sipNumber;

    
    //temp data
    private String triggerDisplayName = "";
    private String oldTriggerDisplayName = "";
    private String triggerLocale;
    private String enabledDisplay;
    private int privilege;
         
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }    
    
    public String getAppDescription() {
        // Falls back to the application name when no description was set, so it returns null only
        // when both are null.
        if (appDescription != null)
            return appDescription;
        else
            return appName;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
    
    public int getMaxSessions() {
        return maxSessions;
    }

    public void setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
    }
    
    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }    
    
    
    public ArrayList getCfgVars() {
        return cfgVars;
    }

    public void setCfgVars(ArrayList cfgVars) {
        this.cfgVars = cfgVars;
    }
    
    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }   
    
    @Override
    public Object clone() {
        Object o=null;
        try {
            // super.clone copies fields shallowly, so cfgVars is rebuilt with cloned parameters
            // and the copy can be edited on its own. A null cfgVars stays null in the copy, and
            // any other failure is rethrown.
            o= super.clone();
            ApplicationConfiguration app=(ApplicationConfiguration) o;
            ArrayList vars=new ArrayList();
            
            for (int i=0;cfgVars != null && i<cfgVars.size();i++) {
                vars.add(((OptionalParameter)cfgVars.get(i)).clone());
            }
            app.cfgVars = cfgVars == null ? null : vars;
            
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public void dump() {
    	System.out.println(appName);
        System.out.println(appId);
        System.out.println(appDescription);
        System.out.println(appType);
        System.out.println(enabled);
        System.out.println(maxSessions);
        System.out.println(scriptName);
        OptionalParameter op;
        // The loop calls getValue on each parameter; cfgVars must be set or this throws.
        for (int i=0;i<cfgVars.size();i++) {
            op=(OptionalParameter)cfgVars.get(i);
            op.getValue();
        }
    }

	public boolean equals(ApplicationConfiguration app) {
        // Overloads rather than overrides Object.equals, so it runs only for an
        // ApplicationConfiguration-typed argument. Script names are compared after appending an
        // empty string, so two null names match; appName and both cfgVars lists must be non-null.
        // Parameters must match pairwise in the same order, and appId, description and type are
        // not compared.
        if (this.appName.equals(app.appName) && 
                this.enabled==app.enabled && 
                this.maxSessions==app.maxSessions &&
                (this.scriptName + "").equals(app.scriptName + "" )&&
                this.cfgVars.size()==app.getCfgVars().size()) {
            for (int i=0;i<this.cfgVars.size();i++) {
                if (!((OptionalParameter)this.cfgVars.get(i)).equals((OptionalParameter)app.getCfgVars().get(i)))
                    return false;
            }
      
            return true;
        } else
            return false;
    }

    public String getJtapiNumber() {
        return jtapiNumber;
    }

    public void setJtapiNumber(String jtapiNumber) {
        this.jtapiNumber = jtapiNumber;
    }

    public String getSipNumber() {
        return sipNumber;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public Object getProperty(String property) {


        // Names are matched case-insensitively and int values are boxed; enabledDisplay returns
        // the numeric enabled value rather than the enabledDisplay string, and an unknown name
        // returns null.
        if (property.equalsIgnoreCase("appName"))
            return getAppName();
        else if (property.equalsIgnoreCase("scriptName"))
                    return getScriptName();
        else if (property.equalsIgnoreCase("jtapiNumber"))
                    return getJtapiNumber();
        else if (property.equalsIgnoreCase("sipNumber"))
                    return getSipNumber();
        else if (property.equalsIgnoreCase("maxSessions"))
                    return new Integer(getMaxSessions());
        else if (property.equalsIgnoreCase("enabledDisplay"))
                return new Integer(getEnabled());
               
        return null;
    }

    public String getTriggerDisplayName() {
        return triggerDisplayName;
    }

    public void setTriggerDisplayName(String triggerDisplayName) {
        this.triggerDisplayName = triggerDisplayName;
    }

    public String getTriggerLocale() {
        return triggerLocale;
    }

    public void setTriggerLocale(String triggerLocale) {
        this.triggerLocale = triggerLocale;
    }

    public String getOldTriggerDisplayName() {
        return oldTriggerDisplayName;
    }

    public void setOldTriggerDisplayName(String oldTriggerDisplayName) {
        this.oldTriggerDisplayName = oldTriggerDisplayName;
    }

    public String getEnabledDisplay() {
        return enabledDisplay;
    }

    public void setEnabledDisplay(String enabledDisplay) {
        this.enabledDisplay = enabledDisplay;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }
    
}
