/*
 * Struts form bean that carries settings for two kinds of trigger, one set of fields prefixed VM
 * and one prefixed AG, plus language choice lists and session counts, all through plain getters
 * and setters. The operator, max sessions and both trigger names are each stored twice, as a
 * current and an old value. The class keeps the two copies independent: no method copies, compares
 * or resets them. Struts binds request parameters by accessor name, so the page-side property
 * names come from the methods, for example operatorVM and triggerNameVM, not from the field names.
 */
package com.cisco.aesop.gui.workflow.triggers;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class AppBean extends ActionForm
{

    /**
     * Starts as an empty string, unlike the other String fields, which stay null until a setter
     * runs, so getJumpTo never returns null on a fresh bean.
     */
    private String jumpTo = "";

    // variables for the trigger
    private ArrayList languageDisplay;
    private ArrayList languageValues;
    private String vmOperator;
    private String oldVMOperator;
    /**
     * The int fields default to 0 until set, so a bean that was never filled reports zero sessions
     * rather than an absent value.
     */
    private int maxSessions;
    private int oldMaxSessions;
    private String VMTriggerName;
    private String oldVMTriggerName;
    private String VMLanguage;
    private String AGTriggerName;
    private String oldAGTriggerName;
    private String AGLanguage;
    /**
     * The booleans start false; their accessors use the get prefix, which JavaBeans accepts for
     * boolean properties alongside is.
     */
    private boolean allowSystemNumbers;
    private boolean allowVoicemailConfiguration;
    private int licensedSessions;
    private int platformSessions;
    private String avtOption4Script;

    public AppBean()
    {

    }

    public String getJumpTo()
    {
        return jumpTo;
    }

    public void setJumpTo(String s)
    {
        jumpTo = s;
    }

    public ArrayList getLanguageDisplay()
    {
        return languageDisplay;
    }

    public void setLanguageDisplay(ArrayList languageDisplay)
    {
        this.languageDisplay = languageDisplay;
    }

    public ArrayList getLanguageValues()
    {
        return languageValues;
    }

    public void setLanguageValues(ArrayList languageValues)
    {
        this.languageValues = languageValues;
    }

    /**
     * Struts sees this accessor pair as the property operatorVM, while the backing field is
     * vmOperator.
     */
    public String getOperatorVM()
    {
        return vmOperator;
    }

    public void setOperatorVM(String operator)
    {
        this.vmOperator = operator;
    }

    public String getOldVMOperator()
    {
        return oldVMOperator;
    }

    public void setOldVMOperator(String oldVMOperator)
    {
        this.oldVMOperator = oldVMOperator;
    }

    public int getMaxSessions()
    {
        return maxSessions;
    }

    public void setMaxSessions(int s)
    {
        maxSessions = s;
    }

    public int getOldMaxSessions()
    {
        return oldMaxSessions;
    }

    public void setOldMaxSessions(int s)
    {
        oldMaxSessions = s;
    }

    /**
     * Exposed as the property triggerNameVM; languageVM, triggerNameAG and languageAG below follow
     * the same naming pattern.
     */
    public String getTriggerNameVM()
    {
        return VMTriggerName;
    }

    public void setTriggerNameVM(String s)
    {
        VMTriggerName = s;
    }

    public String getLanguageVM()
    {
        return VMLanguage;
    }

    public void setLanguageVM(String s)
    {
        VMLanguage = s;
    }

    public String getTriggerNameAG()
    {
        return AGTriggerName;
    }

    public void setTriggerNameAG(String s)
    {
        AGTriggerName = s;
    }

    public String getLanguageAG()
    {
        return AGLanguage;
    }

    public void setLanguageAG(String s)
    {
        AGLanguage = s;
    }

    public String getOldAGTriggerName()
    {
        return oldAGTriggerName;
    }

    public void setOldAGTriggerName(String oldAGTriggerName)
    {
        this.oldAGTriggerName = oldAGTriggerName;
    }

    public String getOldVMTriggerName()
    {
        return oldVMTriggerName;
    }

    public void setOldVMTriggerName(String oldVMTriggerName)
    {
        this.oldVMTriggerName = oldVMTriggerName;
    }

    public boolean getAllowSystemNumbers()
    {
        return allowSystemNumbers;
    }

    public void setAllowSystemNumbers(boolean allowSystemNumbers)
    {
        this.allowSystemNumbers = allowSystemNumbers;
    }

    public boolean getAllowVoicemailConfiguration()
    {
        return allowVoicemailConfiguration;
    }

    public void setAllowVoicemailConfiguration(
        boolean allowVoicemailConfiguration)
    {
        this.allowVoicemailConfiguration = allowVoicemailConfiguration;
    }

    public int getLicensedSessions()
    {
        return licensedSessions;
    }

    public void setLicensedSessions(int licensedSessions)
    {
        this.licensedSessions = licensedSessions;
    }

    public int getPlatformSessions()
    {
        return platformSessions;
    }

    public void setPlatformSessions(int platformSessions)
    {
        this.platformSessions = platformSessions;
    }

    public String getAvtOption4Script()
    {
        return avtOption4Script;
    }

    public void setAvtOption4Script(String s)
    {
        avtOption4Script = s;
    }

}
