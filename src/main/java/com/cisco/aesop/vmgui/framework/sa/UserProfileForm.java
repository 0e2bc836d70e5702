/*
 * Holds the state of a Struts form for editing a user's profile: names, language, password and PIN
 * with their option lists, devices and extensions, location, call-forward and voicemail settings,
 * and lists that lay out the page. The constructor runs resetForm to give most fields blank or
 * default values, and Struts then calls reset before it fills properties from request parameters
 * through the setters. The only derived state is the extension list: setPrimaryExtension calls
 * updateExtensions, which merges the numbers of each PhoneDevice in userDevices with the primary
 * extension, and getAllExtensions renders that list as HTML text. The old-value fields sit next to
 * the live ones, and nothing in this class compares the two.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.vmgui.core.PhoneDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * <code>UserProfileForm</code> keeps the profile settings of a user edited in a form
 *
 */
public class UserProfileForm extends ActionForm
{
	private String userId;
    private String firstName;
    private String lastName;
    private String displayName;
    private ArrayList languages;
    private ArrayList displanguages;
    private String language;
    private String password;
    private boolean creatembx;
    private String primaryExtension;
    private String primaryE164Number;
    private List allDevices;
    /**
     * updateExtensions casts each element to PhoneDevice, so the list may hold only that type;
     * storing it through setUserDevices does not rebuild extensions.
     */
    private List userDevices;
    private List oldUserDevices;
    private ArrayList groups;
    /**
     * resetForm sets this to an empty array rather than null, so callers can loop over it until
     * setRowsCheck stores something else.
     */
    private String[] rowsCheck;
    private ArrayList alternateExtensions;
    private String pin;
    private String confpin;
    private String confpass;
    private String groupId;
    private String nickName;
    /**
     * resetForm sets this to 1.
     */
    private int radioPE;
    /**
     * resetForm sets this to -1, which no list index can equal.
     */
    private int phoneSequenceNumber;
    private String customPE;
    // mac address
    private String macAddress;
    // ITS admin account name
    private String ITSAdminUsername = "";
    // the options list about password
    private ArrayList displayPassOptions;
    private ArrayList passOptions;
    // radio password generator
    private int radioPassword;
    // radio pin generator
    private int radioPin;
    // the options list about pin
    private ArrayList displayPinOptions;
    private ArrayList pinOptions;
    
    /**
     * resetForm clears password and pin but not these two, confpin or confpass, so they survive a
     * resetForm call.
     */
    private String currentPassword;
    private String currentPin;
    
    // old first name
    private String oldFirstName;
    // old last name
    private String oldLastName;
    // old nick name
    private String oldNickName;
    // old display name
    private String oldDisplayName;
    
    // old language
    private String oldLanguage;
    //old primary extension
    private String oldPrimaryExtension;
    //old e164 primary number
    private String oldPrimaryE164Number;
    
    private String locationID;
    
    private String locationAbbr;
    
    private int locationType;
    
    private AesopEntity aesopEntity;
    
    /**
     * The two resets give this opposite values: resetForm sets true, while reset sets false so
     * that an unchecked box, which the browser does not submit, reads as false after population.
     */
    private boolean forwardCfna;
    private String forwardCfnaMessage = "";
    
    private String voicemailTrigger;
    
    /**
     * Cleared by reset before each population, like forwardCfna; the old flag on the next line is
     * not cleared by either reset, so it keeps whatever was last set.
     */
    private boolean m_checkBoxEnable = false;
    private boolean m_oldCheckBoxEnable = false;
    
    private String selectionType;
    
    /**
     * resetForm leaves these page layout lists and flags untouched.
     */
    private ArrayList toolbarButtonList;
    private String id;
    /**
     * Built by updateExtensions as a sorted list of distinct Strings, or null when the user has no
     * devices; setExtensions can replace it with any list.
     */
    private ArrayList extensions;
    private ArrayList tabList;
    private ArrayList includePages;
    private String submitType;
    private boolean closeWindow;
    private ArrayList includeScripts;
    private ArrayList includeTableCenterPages;
    
    private String faxNumber;
        
    private String passwordLoginStatus;
    private String pinLoginStatus;
    
    private boolean showPasswordGenerator;
    private boolean showPinGenerator;
    private boolean showPasswordEdit;
    private boolean showPinEdit;
    
    private boolean showNameEdit;
    private boolean showLanguageEdit;
    
    private boolean recordSpokenName;
    private boolean hasSpokenName;
    
    public UserProfileForm()
    {
        // Running resetForm here makes primaryExtension "" rather than null, which
        // updateExtensions and getAllExtensions need because they call methods on it.
        resetForm();
    }
    
   
    /**
     * This method is called by action framework to reset the form state. It is called
     * by action framework before calling the setter() methods, so take care about what
     * properties are reset here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
    	// Only the two checkbox-backed booleans are cleared, because HTML omits unchecked boxes
    	// and a box the user unticked would otherwise keep its earlier true value. Every other
    	// field keeps its value when the request lacks it.
    	forwardCfna = false;
    	m_checkBoxEnable = false;
    }
    
    /**
     * clear all values 
     */
    public void resetForm()
    {
        // Sets identity, credentials, devices, extensions and location to "", null, false or a
        // fixed number. The language, group, option and layout lists, the old-value fields,
        // confpin, confpass and the show and login-status fields are left as they were.
        userId = "";
        firstName = "";
        lastName = "";
        nickName = "";
        displayName = "";
        language = "";
        password = "";
        pin = "";
        creatembx = false;
        forwardCfna = true;
        forwardCfnaMessage = "";
        voicemailTrigger = "";
        primaryExtension = "";
        primaryE164Number = "";
        faxNumber = "";
        extensions = null;
        allDevices = null;
        userDevices = null;
        oldUserDevices = null;
        rowsCheck = new String[0];
        phoneSequenceNumber = -1;
        macAddress = "";
        radioPE = 1;
        customPE = "";
        locationType = 0;
        locationID = "";
        locationAbbr = "";
    }

    /**
     * Rebuild the sorted, duplicate-free extension list from the user devices
     * and the primary extension.
     */
    public void updateExtensions()
    {
        // A null or empty device list yields null even when a primary extension is set, so
        // getAllExtensions then prints only the primary.
        if ((userDevices != null) && (userDevices.size() > 0))
        {
            // Each call builds a new list, so a list stored earlier through setExtensions is
            // dropped rather than changed.
            extensions = new ArrayList();
            for (int i = 0; i < userDevices.size(); i++)
            {
                PhoneDevice phone = (PhoneDevice) userDevices.get(i);
                // getNumberList must supply Strings, because the sort and the equality check below
                // treat each element as a String.
                extensions.addAll(phone.getNumberList());
            }
            // primaryExtension must be non-null here or equals throws; both "" and "none" mean no
            // primary is added.
            if (!primaryExtension.equals("") && !primaryExtension.equals("none"))
            {
                extensions.add(primaryExtension);
            }
            // Sorting puts equal numbers next to each other so that one linear pass can drop
            // duplicates. The order is by String, not by number, so "1000" sorts before "101".
            Collections.sort(extensions);
            int i = 0;
            // Example: devices giving ["102", "101"] and ["101"] with primary "103" produce [101,
            // 101, 102, 103] after sorting. At i = 0 the pair matches, index 0 is removed and i
            // stays at 0, leaving [101, 102, 103]. The bound size() - 1 is read again on each pass
            // as the list shrinks.
            while (i < extensions.size() - 1)
            {
                if (((String)extensions.get(i)).equals((String)extensions.get(i + 1)))
                {
                    extensions.remove(i);
                    // i is not advanced after a removal, so a run of three or more equal values is
                    // cut down to one.
                    continue;
                }
                i++;
            }
        }
        else
        {
            extensions = null;
        }
    }
    
    /**
     * Get Mailbox/User ID
     */
    public String getUserId()
    {
        return userId;
    }
    
    /**
     * Set Mailbox/User ID
     */
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    /**
     * Get First Name
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Set First Name
     */
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    /**
     * Get Last Name
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     * Set Last Name
     */
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Get Display Name
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Set Display Name
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Get Languages list
     */
    public ArrayList getLanguages()
    {
        return languages;
    }

    /**
     * Returns displanguages, a list kept apart from languages; nothing in this class fills either
     * one.
     */
    public ArrayList getDisplayLanguages()
    {
        return displanguages;
    }
    
    /**
     * Get Language
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Set Language
     */
    public void setLanguage(String language)
    {
        this.language = language;
    }

    /**
     * Get Password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Set Password
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Get Create MBX
     */
    public boolean isCreatembx()
    {
        return creatembx;
    }

    /**
     * Set Create MBX
     */
    public void setCreatembx(boolean creatembx)
    {
        this.creatembx = creatembx;
    }

    /**
     * Get Primary Extension
     */
    public String getPrimaryExtension()
    {
        return primaryExtension;
    }

    /**
     * Set Primary Extension
     */
    public void setPrimaryExtension(String primaryExtension)
    {
        // The rebuild happens at once, so userDevices must already be set for the new primary to
        // be merged with device numbers. A null value throws inside updateExtensions when there
        // are devices.
        this.primaryExtension = primaryExtension;
        updateExtensions();
    }

    public String getPrimaryE164Number()
    {
		return primaryE164Number;
	}

	public void setPrimaryE164Number(String primaryE164Number)
	{
		this.primaryE164Number = primaryE164Number;
	}

	/**
     * Get All Extension
     */
    public String getAllExtensions()
    {
        // The bold primary extension comes first. Because updateExtensions also adds the primary
        // to extensions, it is skipped in the list. Example: primary "101" and extensions ["101", "102"]
        // give "<b>101</b>, 102".
        String result = "";
        // Only emptiness is tested, so a primary of "none", which updateExtensions keeps out of
        // the list, is still printed in bold here; a null primary throws.
        if (primaryExtension.length() != 0)
        {
            result += "<b>" + primaryExtension + "</b>";
        }
        if (extensions != null)
        {
            for (int i = 0; i < extensions.size(); i++)
            {
                // Only copies equal to the primary are skipped. Other repeats are printed as often
                // as they occur, which can happen only when setExtensions stored a list that
                // updateExtensions did not build.
                if (primaryExtension.length() != 0 && primaryExtension.equals(extensions.get(i))) continue;
                // The separator goes before an item only when something has already been written,
                // so no leading comma appears when there is no primary.
                if (result.length() != 0) result += ", ";
                result += (String)extensions.get(i);
            }
        }
        return result;
    }

    /**
     * Get All Devices
     */
    public List getAllDevices()
    {
        return allDevices;
    }
    
    /**
     * Set All Devices
     */
    public void setAllDevices(List allDevices)
    {
        this.allDevices = allDevices;
    }
    
    /**
     * Get User Devices
     */
    public List getUserDevices()
    {
        return userDevices;
    }
    
    /**
     * Set User Devices
     */
    public void setUserDevices(List userDevices)
    {
        // Stores the list as given and leaves extensions as it was. Call updateExtensions, or
        // setPrimaryExtension, afterwards to bring it up to date.
        this.userDevices = userDevices;
    }

    public void setDisplayLanguages(ArrayList displanguages)
    {
        this.displanguages = displanguages;
    }

    public void setLanguages(ArrayList languages)
    {
        this.languages = languages;
    }

    /**
     * Get Old User Devices
     */
    public List getOldUserDevices()
    {
        return oldUserDevices;
    }
    
    /**
     * Set Old User Devices
     */
    public void setOldUserDevices(List oldUserDevices)
    {
        this.oldUserDevices = oldUserDevices;
    }

    /**
     * Get count of Groups list
     */
    public int getGroupsCount()
    {
        // A null list counts as 0, so pages can test for emptiness without a null check; the other
        // count getters follow the same rule.
        return groups == null ? 0 :groups.size();
    }

    /**
     * Get Groups list
     */
    public ArrayList getGroups()
    {
        // Returns the stored list itself, so changes a caller makes show up in the form; every
        // list getter here behaves the same way.
        return groups;
    }

    /**
     * Set Groups list
     */
    public void setGroups(ArrayList groups)
    {
        this.groups = groups;
    }

    /**
     * Get Rows Check
     */
    public String[] getRowsCheck()
    {
        return rowsCheck;
    }

    /**
     * Set Rows Check
     */
    public void setRowsCheck(String[] rowsCheck)
    {
        // Stores the array reference, so a null here replaces the empty array that resetForm set.
        this.rowsCheck = rowsCheck;
    }

    /**
     * Get Alternate Extensions
     */
    public ArrayList getAlternateExtensions()
    {
        return alternateExtensions;
    }

    /**
     * Set Alternate Extensions
     */
    public void setAlternateExtensions(ArrayList alternateExtensions)
    {
        this.alternateExtensions = alternateExtensions;
    }

    /**
     * Get count of Alternate Extensions
     */
    public int getAlternateExtensionsCount()
    {
        return alternateExtensions == null ? 0 : alternateExtensions.size();
    }

    /**
     * Get PIN
     */
    public String getPin()
    {
        return pin;
    }

    /**
     * Set PIN
     */
    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public String getConfpin()
    {
        return confpin;
    }

    public void setConfpin(String confpin)
    {
        this.confpin = confpin;
    }

    public String getConfpass()
    {
        return confpass;
    }

    public void setConfpass(String confpass)
    {
        this.confpass = confpass;
    }

    public int getAllDevicesCount()
    {
        // Null device lists count as 0 here and in getUserDevicesCount.
        return allDevices == null ? 0 : allDevices.size();
    }

    public int getUserDevicesCount()
    {
        return userDevices == null ? 0 : userDevices.size();
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    /**
     * Get Radio PE
     */
    public int getRadioPE()
    {
        return radioPE;
    }

    /**
     * Set Radio PE
     */
    public void setRadioPE(int radioPE)
    {
        this.radioPE = radioPE;
    }
    
    /**
     * Get Phone sequence number
     */
    public int getPhoneSequenceNumber()
    {
        return phoneSequenceNumber;
    }

    /**
     * Set Phone sequence number
     */
    public void setPhoneSequenceNumber(int phoneSequenceNumber)
    {
        this.phoneSequenceNumber = phoneSequenceNumber;
    }
    
    /**
     * Get Custom PE
     */
    public String getCustomPE()
    {
        return customPE;
    }

    /**
     * Set Custom PE
     */
    public void setCustomPE(String customPE)
    {
        this.customPE = customPE;
    }
    
    /**
     * Get Mac Address
     */
    public String getMacAddress()
    {
        return macAddress;
    }

    /**
     * Set Mac Address
     */
    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }
    
    /**
     * Get ITSAdmin Account Name
     */
    public String getITSAdminUsername()
    {
        return ITSAdminUsername;
    }
    
    /**
     * Set ITSAdmin Account Name
     */
    public void setITSAdminUsername(String itsAdminUsername)
    {
        // The getter and setter keep the field's upper-case name, so the property name used by
        // callers follows these method names.
        this.ITSAdminUsername = itsAdminUsername;
    }
    
    /**
     * Get password options list
     */
    public ArrayList getDisplayPassOptions()
    {
        return displayPassOptions;
    }
    
    /**
     * Set password options list
     */
    public void setDisplayPassOptions(ArrayList displayPassOptions)
    {
        this.displayPassOptions = displayPassOptions;
    }
    
    /**
     * Get password options list
     */
    public ArrayList getPassOptions()
    {
        return passOptions;
    }
    
    /**
     * Set password options list
     */
    public void setPassOptions(ArrayList passOptions)
    {
        this.passOptions = passOptions;
    }
    
    /**
     * Get radio password
     */
    public int getRadioPassword()
    {
        return radioPassword;
    }
    
    /**
     * Set radio password
     */
    public void setRadioPassword(int radioPassword)
    {
        this.radioPassword = radioPassword;
    }
    
    /**
     * Get radio pin
     */
    public int getRadioPin()
    {
        return radioPin;
    }
    
    /**
     * Set radio pin
     */
    public void setRadioPin(int radioPin)
    {
        this.radioPin = radioPin;
    }
    
    /**
     * Get pin options
     */
    public ArrayList getDisplayPinOptions()
    {
        return displayPinOptions;
    }
    
    /**
     * Set pin options
     */
    public void setDisplayPinOptions(ArrayList displayPinOptions)
    {
        this.displayPinOptions = displayPinOptions;
    }
    
    /**
     * Get pin options
     */
    public ArrayList getPinOptions()
    {
        return pinOptions;
    }
    
    /**
     * Set pin options
     */
    public void setPinOptions(ArrayList pinOptions)
    {
        this.pinOptions = pinOptions;
    }
    
    /**
     * Get current passsword
     */
    public String getCurrentPassword()
    {
        return currentPassword;
    }
    
    /**
     * Set current password
     */
    public void setCurrentPassword(String currentPassword)
    {
        this.currentPassword = currentPassword;
    }
    
    /**
     * Get current pin
     */
    public String getCurrentPin()
    {
        return currentPin;
    }
    
    /**
     * Set current pin
     */
    public void setCurrentPin(String currentPin)
    {
        this.currentPin = currentPin;
    }

    /**
     * Get Old First NAme
     */
    public String getOldFirstName()
    {
        return oldFirstName;
    }

    /**
     * Set Old First Name
     */
    public void setOldFirstName(String oldFirstName)
    {
        this.oldFirstName = oldFirstName;
    }
    
    /**
     * Get Old Last NAme
     */
    public String getOldLastName()
    {
        return oldLastName;
    }

    /**
     * Set Old Last Name
     */
    public void setOldLastName(String oldLastName)
    {
        this.oldLastName = oldLastName;
    }
    
    /**
     * Get Old Nick NAme
     */
    public String getOldNickName()
    {
        return oldNickName;
    }

    /**
     * Set Old Nick Name
     */
    public void setOldNickName(String oldNickName)
    {
        this.oldNickName = oldNickName;
    }
    
    /**
     * Get Old Display Name
     */
    public String getOldDisplayName()
    {
        return oldDisplayName;
    }

    /**
     * Set Old Display Name
     */
    public void setOldDisplayName(String oldDisplayName)
    {
        this.oldDisplayName = oldDisplayName;
    }
    
    /**
     * Get Old Language
     */
    public String getOldLanguage()
    {
        return oldLanguage;
    }
    
    /**
     * Set Old Langauge
     */
    public void setOldLanguage(String oldLanguage)
    {
        this.oldLanguage = oldLanguage;
    }
    
    public String getOldPrimaryExtension()
    {
        return oldPrimaryExtension;
    }

    public void setOldPrimaryExtension(String oldPrimaryExtension)
    {
        // Kept apart from primaryExtension; setting it does not call updateExtensions or change
        // the extension list.
        this.oldPrimaryExtension = oldPrimaryExtension;
    }
    
    public String getOldPrimaryE164Number()
    {
		return oldPrimaryE164Number;
	}

	public void setOldPrimaryE164Number(String oldPrimaryE164Number)
	{
		// Stored alongside primaryE164Number; neither setter changes the other field.
		this.oldPrimaryE164Number = oldPrimaryE164Number;
	}

	/**
     * Get Location ID
     */
    public String getLocationID()
    {
        return locationID;
    }
    
    /**
     * Set Location ID 
     */
    public void setLocationID(String locationID)
    {
       this.locationID = locationID;
    }
    
    /**
     * Get Location Abbreviation
     */
    public String getLocationAbbr()
    {
        return locationAbbr;
    }
    
    /**
     * Set Location Abbreviation
     */
    public void setLocationAbbr(String locationAbbr)
    {
        this.locationAbbr = locationAbbr;
    }
    
    /**
     * Get Location Type
     */
    public int getLocationType()
    {
        return locationType;
    }
    
    /**
     * Set Location Type
     */
    public void setLocationType(int locationType)
    {
        this.locationType = locationType;
    }
    
    public AesopEntity getAesopEntity()
    {
		return aesopEntity;
	}

	public void setAesopEntity(AesopEntity aesopEntity)
	{
		this.aesopEntity = aesopEntity;
	}
	
	/**
	 * Return forward CFNA setting
	 */
	public boolean getForwardCfna()
	{
		return forwardCfna;
	}
	
	/**
	 * Set forward CFNA setting
	 */
	public void setForwardCfna(boolean forwardCfna)
	{
		// reset sets this to false before each population, so a value stored here lasts only until
		// the next request fills the form.
		this.forwardCfna = forwardCfna;
	}
	
	/**
	 * Return forward CFNA message
	 */
	public String getForwardCfnaMessage()
	{
		return forwardCfnaMessage;
	}
	
	/**
	 * Set forward CFNA message
	 */
	public void setForwardCfnaMessage(String forwardCfnaMessage)
	{
		this.forwardCfnaMessage = forwardCfnaMessage;
	}
	
	/**
	 * Get Voice Mail Trigger
	 */
	public String getVoicemailTrigger()
    {
    	return voicemailTrigger;
    }
    
    /**
	 * Set Voice Mail Trigger
	 */
    public void setVoicemailTrigger(String voicemailTrigger)
    {
    	this.voicemailTrigger = voicemailTrigger;
    }
    
    public boolean getCheckBoxEnable()
    {
    	return this.m_checkBoxEnable;
    }
    
    public void setCheckBoxEnable(boolean m_checkBoxEnable)
    {
    	// reset clears this flag before each population, so it is true afterwards only if the
    	// request sets it again.
    	this.m_checkBoxEnable = m_checkBoxEnable;
    }
    
    public boolean getOldCheckBoxEnable()
    {
    	return this.m_oldCheckBoxEnable;
    }
    
    public void setOldCheckBoxEnable(boolean m_oldCheckBoxEnable)
    {
    	// Neither reset touches this flag, so it holds whatever was last stored here.
    	this.m_oldCheckBoxEnable = m_oldCheckBoxEnable;
    }
    
    public String getSelectionType()
    {
    	return this.selectionType;
    }
    
    public void setSelectionType(String type)
    {
    	this.selectionType = type;
    }
    
    public ArrayList getToolbarButtonList()
    {
    	return this.toolbarButtonList;
    }
    
    public void setToolbarButtonList(ArrayList toolbarButtonList)
    {
    	this.toolbarButtonList = toolbarButtonList;
    }
    
    public String getId()
    {
    	return this.id;
    }
    
    public void setId(String id)
    {
    	this.id = id;
    }
    
    public ArrayList getExtensions()
    {
    	return this.extensions;
    }
    
    public void setExtensions(ArrayList extensions)
    {
    	// Skips updateExtensions, so this list is neither sorted nor stripped of duplicates, and
    	// the next setPrimaryExtension call replaces it.
    	this.extensions = extensions;
    }
    
    public ArrayList getTabList()
    {
    	return this.tabList;
    }
    public void setTabList(ArrayList tabList)
    {
    	this.tabList = tabList;
    }
    
    public ArrayList getIncludePages()
    {
    	return this.includePages;
    }
    
    public void setIncludePages(ArrayList includePages)
    {
    	this.includePages = includePages;
    }
    
    public String getSubmitType()
    {
    	return this.submitType;
    }
    
    public void setSubmitType(String submitType)
    {
    	this.submitType = submitType;
    }
    
    public boolean getCloseWindow()
    {
    	return this.closeWindow;
    }
    
    public void setCloseWindow(boolean closeWindow)
    {
    	this.closeWindow = closeWindow;
    }
    
    public ArrayList getIncludeScripts()
    {
    	return this.includeScripts;
    }
    
    public void setIncludeScripts(ArrayList includeScripts)
    {
    	this.includeScripts = includeScripts;
    }
    
    public ArrayList getIncludeTableCenterPages()
    {
    	return this.includeTableCenterPages;
    }
    
    public void setIncludeTableCenterPages(ArrayList includeTableCenterPages)
    {
    	this.includeTableCenterPages = includeTableCenterPages;
    }
    
    public String getFaxNumber()
    {
    	return this.faxNumber;
    }
    
    public void setFaxNumber(String faxNumber)
    {
    	this.faxNumber = faxNumber;
    }
    
    public String getPasswordLoginStatus()
    {
    	return passwordLoginStatus;
    }
    
    public void setPasswordLoginStatus(String passwordLoginStatus)
    {
    	this.passwordLoginStatus = passwordLoginStatus;
    }
    
    public String getPinLoginStatus()
    {
    	return pinLoginStatus;
    }
    
    public void setPinLoginStatus(String pingLoginStatus)
    {
    	// Stored next to passwordLoginStatus; the two setters are independent, and this class does
    	// not read either value.
    	this.pinLoginStatus = pingLoginStatus;
    }
    
    public boolean getShowPasswordGenerator()
    {
    	return this.showPasswordGenerator;
    }
    
    public void setShowPasswordGenerator(boolean showPasswordGenerator)
    {
    	// The show flags start false and neither reset changes them, so they keep whatever was
    	// last set.
    	this.showPasswordGenerator = showPasswordGenerator;
    }
    
    public boolean getShowPinGenerator()
    {
    	return this.showPinGenerator;
    }
    
    public void setShowPinGenerator(boolean showPinGenerator)
    {
    	this.showPinGenerator = showPinGenerator;
    }
    
    public boolean getShowPasswordEdit()
    {
    	return this.showPasswordEdit;
    }
    
    protected void setShowPasswordEdit(boolean showPasswordEdit)
    {
    	// Protected, unlike most setters here, so only subclasses and classes in this package can
    	// change it, while the getter stays public.
    	this.showPasswordEdit = showPasswordEdit;
    }
    
    public boolean getShowPinEdit()
    {
    	return this.showPinEdit;
    }
    
    protected void setShowPinEdit(boolean showPinEdit) 
    {
    	// Protected like setShowPasswordEdit, with the same limits on who can change the flag.
    	this.showPinEdit = showPinEdit;
    }
    
    public boolean getShowNameEdit()
	{
		return showNameEdit;
	}

	public void setShowNameEdit(boolean showNameEdit)
	{
		this.showNameEdit = showNameEdit;
	}
	
	public boolean getShowLanguageEdit()
	{
		return showLanguageEdit;
	}

	public void setShowLanguageEdit(boolean showLanguageEdit)
	{
		// resetForm and reset leave this flag and showNameEdit untouched.
		this.showLanguageEdit = showLanguageEdit;
	}
	
	public boolean getRecordSpokenName()
	{
		return recordSpokenName;
	}
	
	public void setRecordSpokenName(boolean recordSpokenName)
	{
		// Nothing here ties recordSpokenName to hasSpokenName; each setter changes only its own
		// field.
		this.recordSpokenName = recordSpokenName;
	}
	
	public boolean getHasSpokenName()
	{
		return hasSpokenName;
	}
	
	public void setHasSpokenName(boolean hasSpokenName)
	{
		// Like recordSpokenName, this flag starts false and neither reset changes it.
		this.hasSpokenName = hasSpokenName;
	}

}
