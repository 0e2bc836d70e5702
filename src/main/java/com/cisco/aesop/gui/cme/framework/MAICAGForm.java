/*
 * Form bean for the CUCME page. It carries one site's hostname with its web, XML and
 * phone-authentication credentials, the SIP host, and flags that decide which page sections and
 * buttons appear. saveForm stores a clone of the current state as oldForm, and MAICAGCMEAction
 * compares against it on save to find which fields changed. Each password field holds either a
 * typed value or the placeholder characters the action puts in for an existing password.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

/**
 * Cloneable is needed for saveForm's clone call; without it, Object.clone throws
 * CloneNotSupportedException.
 */
public class MAICAGForm extends ObjectListForm implements Cloneable
{
    private String userId;
    private String password;
    private String hostname;
    private String passwordCheck;
    private String jtapiuser;
    private String jtapipass;
    private String secondaryHost;
    private String sipprovider;
    private String tertiaryHost;
    /**
     * Snapshot made by saveForm. It stays null until saveForm runs, so getOldForm callers depend
     * on the form having been initialized first.
     */
    private MAICAGForm oldForm;
    private String xmlUsername;
    private String xmlPassword;
    private int maxSiteCount;
    private String siteName;
    /**
     * The site whose stored passwords the action reuses and whose attributes it updates on save.
     */
    private AesopSite currentSite;
    private String siteDescription;
    private boolean showAddButton;
    /**
     * Starts as "" rather than null.
     */
    private String page = "";
    private String pageTitle;
    private boolean showSite;
    private boolean showSip;
    private String paUsername;
    private String paPassword;

    public void saveForm() throws AVMException
    {
        try
        {
            // Object.clone copies field by field. Strings and currentSite are shared, not copied,
            // and the copy's oldForm points to the previous snapshot, so repeated calls build a
            // chain of snapshots.
            this.oldForm = (MAICAGForm)this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // A clone failure becomes an AVMException, which doFormInitialization passes up to
            // perform, where it is traced.
            throw new AVMException(e.getMessage());
        }
    }

    public String getUserid()
    {
        return userId;
    }
    
    public void setUserid(String inp)
    {
        userId = inp;
    }
    
    public String getPassword()
    {
        // Either the web password typed on the page or the placeholder characters, which mean the
        // stored password is kept.
        return password;
    }
    
    public void setPassword(String inp)
    {
        password = inp;
    }
    
    public String getHostname()
    {
        return hostname;
    }
    
    public void setHostname(String inp)
    {
        hostname = inp;
    }
    
    public String getPasswordCheck()
    {
        return passwordCheck;
    }
    
    public void setPasswordCheck(String inp)
    {
        passwordCheck = inp;
    }
    
    public String getJtapiuser()
    {
        return jtapiuser;
    }
    
    public void setJtapiuser(String inp)
    {
        jtapiuser = inp;
    }
    
    public String getJtapipass()
    {
        return jtapipass;
    }
    
    public void setJtapipass(String inp)
    {
        jtapipass = inp;
    }
    
    public String getSecondaryHost()
    {
        return secondaryHost;
    }
    
    public void setSecondaryHost(String inp)
    {
        secondaryHost = inp;
    }
    
    public String getSipprovider()
    {
        return sipprovider;
    }
    
    public void setSipprovider(String inp)
    {
        sipprovider = inp;
    }
    
    public String getTertiaryHost()
    {
        return tertiaryHost;
    }
    
    public void setTertiaryHost(String inp)
    {
        tertiaryHost  = inp;
    }
    
    public MAICAGForm getOldForm()
    {
        return oldForm;
    }
    
    public String getXmlUsername()
    {
        return this.xmlUsername;
    }
    
    public void setXmlUsername(String inp)
    {
        this.xmlUsername = inp;
    }

    public String getXmlPassword()
    {
        return this.xmlPassword;
    }
    
    public void setXmlPassword(String inp)
    {
        this.xmlPassword = inp;
    }
    
    public int getMaxSiteCount()
    {
        return this.maxSiteCount;
    }
    
    public void setMaxSiteCount(int inp)
    {
        this.maxSiteCount = inp;
    }
    
    public String getSiteName()
    {
        return this.siteName;
    }
    
    public void setSiteName (String value)
    {
        this.siteName = value;
    }
    
    public AesopSite getCurrentSite()
    {
        return this.currentSite;
    }
    
    public void setCurrentSite (AesopSite value)
    {
        this.currentSite = value;
    }
    
    public String getSiteDescription()
    {
        return this.siteDescription;
    }
    
    public void setSiteDescription (String value)
    {
        this.siteDescription = value;
    }
    
    public boolean getShowAddButton()
    {
        return this.showAddButton;
    }
    
    public void setShowAddButton (boolean value)
    {
        this.showAddButton = value;
    }
    
    public String getPage()
    {
        return this.page;
    }
    
    public void setPage (String value)
    {
        this.page = value;
    }
    
    public String getPageTitle()
    {
        return this.pageTitle;
    }
    
    public void setPageTitle (String value)
    {
        this.pageTitle = value;
    }
    
    public boolean getShowSite()
    {
        return this.showSite;
    }
    
    public void setShowSite (boolean value)
    {
        this.showSite = value;
    }
    
    public boolean getShowSip()
    {
        return this.showSip;
    }
    
    public void setShowSip (boolean value)
    {
        this.showSip = value;
    }
    
    public String getPaUsername()
    {
        return this.paUsername;
    }
    
    public void setPaUsername(String inp)
    {
        this.paUsername = inp;
    }
    
    public String getPaPassword()
    {
        return this.paPassword;
    }
    
    public void setPaPassword(String inp)
    {
        this.paPassword = inp;
    }
    

}
