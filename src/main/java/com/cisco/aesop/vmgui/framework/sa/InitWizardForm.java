/*
 * Holds the state of a multi-page setup wizard as a Struts form bean: connection credentials,
 * branch and domain settings, user and mailbox selections, extension and server fields, per-site
 * arrays for multi-site entry, and the counters, lists and thread tied to the final commit. Struts
 * fills the fields through the setters from request parameters, calling reset before filling and
 * validate after. The checkbox arrays and the three required connection fields are the only values
 * the form itself acts on. Every other member is a plain getter or setter that stores or hands
 * back the same reference, so a caller that changes a returned list or array changes the form's
 * state. The constructor seeds the two language lists from AVMLicense and starts several strings
 * as empty rather than null.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.taglibs.WizardConfiguration;
import com.cisco.aesop.vmgui.common.AVMLicense;

import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class InitWizardForm extends ActionForm {
    /**
     * Starts as "" so getWizAction returns an empty string, not null, until a value is set.
     */
    private String wizAction = "";
    private String ipaddress;
    private String username;
    private String password;
    /**
     * Starts as an empty list, so getSelectedUsersLen returns 0 until a list is set; because that
     * getter calls size() with no null check, setting null here would make it throw a
     * NullPointerException.
     */
    private ArrayList selectedUsers = new ArrayList();
    private int defaultMailboxSize;
    private int defaultMessageSize;
    private int defaultExpiryTime;
    private String defaultLanguage;
    private ArrayList languages;
    private ArrayList displayLanguages;
    private String branchName;
    private String domainname;
    /**
     * Has no initializer; the constructor sets it to -1, unlike the other int fields, which keep
     * Java's default 0.
     */
    private int deployMode;
    private ArrayList userList;
    /**
     * The four checkbox arrays usersCheck, mailboxesCheck, adminCheck and cfnaCheck start empty so
     * their ...Len getters return 0 before any submission, and reset swaps in new empty arrays
     * when the request carries clearCheckBoxes.
     */
    private String[] usersCheck = new String[]{};
    private String[] mailboxesCheck = new String[]{};
    private String vmnumber;
    private String aanumber;
    private String operatorExtn;
    private String jtapiUser;
    private String jtapiPassword;
    private String jtapiSecondary;
    private String srstHost;
    private String[] adminCheck = new String[0];
    private String[] cfnaCheck = new String[0];
    /**
     * Both MWI lists start empty so getMwiOnDnsLen and getMwiOffDnsLen return 0; like
     * selectedUsers, a null set here makes those getters throw.
     */
    private ArrayList mwiOnDns = new ArrayList();
    private ArrayList mwiOffDns = new ArrayList();
    private String selectedMwiOn;
    private String selectedMwiOff;
    private String branchDomain;
    private String branchDNS1;
    private String branchDNS2;
    private String submitType;
    /**
     * The creation counters start at 0 and change only through their setters; the form never adds
     * to them or checks them against the fail-detail lists.
     */
    private int userCreateSuccessCount;
    private int userCreateFailCount;
    private int mbxCreateSuccessCount;
    private int mbxCreateFailCount;
    private ArrayList userFailDetails;
    private ArrayList mbxFailDetails;
    private int radioPassword;
    private int radioPin;
    private ArrayList ctiports;
    /**
     * Starts empty but is not cleared by reset, so it keeps the last array given to setRowsCheck
     * across requests.
     */
    private String[] rowsCheck = new String[0];

    private String jtapiConfpass;
    private String oldBranchName;
    private String oldBranchDomain;
    private String jtapiTertiary;

    private int saveRunning;
    private String pmNumber;
    /**
     * Has no initial value, so getSuccessfulUsersSet returns null until a set is stored.
     */
    private HashSet successfulUsersSet;
    private String aaoperatorExtn;
    private int reboot;

    private ArrayList mwiMethodsDisplay;
    private ArrayList mwiMethodsValues;
    private String mwiMethod;

    /*
     * Members supporting Multi-Site data entry.
     */
    private ArrayList siteList;
    private int siteMaxCount;
    private boolean multiSiteEnabled;
    private int multiSiteInputCount;
    /**
     * The site...Array fields have no initial values and stay null until set; nothing in this
     * class sizes them to multiSiteInputCount or checks that their lengths agree.
     */
    private String[] siteNameArray;
    private String[] siteHostnameArray;
    private String[] siteWebUsernameArray;
    private String[] siteWebPasswordArray;
    private String[] siteXmlUsernameArray;
    private String[] siteXmlPasswordArray;
    private int siteIndex;
    private String siteName;
    private String siteXmlUsername;
    private String siteXmlPassword;
    private Object[] siteConnectionArray;

    /**
     * Like the single-site selection arrays other than the four cleared by reset, these per-site
     * arrays are not touched by reset, so they keep their contents across requests until replaced.
     */
    private ArrayList siteSelectedUsersArray[];
    private String siteUsersCheckArray[][];

    private String defaultLanguageDisplay;
    private String[][] siteMailboxesCheckArray;

    private String[][] siteAdminCheckArray;
    private String[][] siteCfCheckArray;

    private WizardConfiguration wizardConfiguration;

    /**
     * The commit thread is only stored here; this class neither starts, joins nor interrupts it,
     * so whoever sets it must manage its lifecycle.
     */
    private Thread commitThread;
    private ArrayList commitStatus;
    private ArrayList commitPageProperties;

    public InitWizardForm() {
        // The connection and branch strings start as "" so their getters return empty strings
        // before the request is applied; validate still catches them because it tests length as
        // well as null.
        branchName = "";
        domainname = "";
        ipaddress = "";
        username = "";
        password = "";
        radioPassword = 1;
        radioPin = 1;
        deployMode = -1;
        // Both language lists come from AVMLicense.getTUILanguages, with true for displayLanguages
        // and false for languages; they are fetched separately, and this class does not check that
        // the two have the same length or order.
        setDisplayLanguages(AVMLicense.getTUILanguages(true));
        setLanguages(AVMLicense.getTUILanguages(false));
        submitType = "";
    }

    /**
     * Resets only radioPassword and submitType; radioPin, the selections, counters, site data and
     * commit fields keep their values, so a caller wanting a fully fresh wizard must set those
     * itself or use a new instance.
     */
    public void resetForm() {
        radioPassword = 1;
        submitType = "";
    }

    /*
     * Reset Check boxes
     * Tag Param: clearCheckBoxes
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        String clearCheckBoxes; // JSP param

        // Struts calls reset before copying request parameters into the form, and a browser sends
        // nothing for unchecked boxes, so without clearing, boxes the user unchecked would keep
        // their earlier values.
        clearCheckBoxes = request.getParameter("clearCheckBoxes");

        // Any value counts, even an empty one, since only presence is tested; requests without the
        // parameter keep the previous selections.
        if (null != clearCheckBoxes) {
            usersCheck = new String[]{};
            mailboxesCheck = new String[]{};
            adminCheck = new String[]{};
            cfnaCheck = new String[]{};
        }
    }

    /**
     * Checks only ipaddress, username and password, each for null or empty, and reports every
     * failure rather than stopping at the first: with ipaddress "" and username null, the result
     * holds two errors keyed by those property names. An empty ActionErrors means the form passed,
     * and a value of " " has length 1 and so passes.
     */
    public org.apache.struts.action.ActionErrors validate(
        ActionMapping mapping,
        HttpServletRequest request
    ) {
        ActionErrors errors = new ActionErrors();

        if (null == ipaddress || ipaddress.length() < 1) {
            errors.add(
                "ipaddress", new ActionError("error.ipaddress.required"));
        }

        if (null == username || username.length() < 1) {
            errors.add(
                "username", new ActionError("error.username.required"));
        }

        if (null == password || password.length() < 1) {
            errors.add(
                "password", new ActionError("error.password.required"));
        }

        return errors;
    }

    public String getWizAction() {
        return wizAction;
    }

    public void setWizAction(String wizAction) {
        this.wizAction = wizAction;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(ArrayList selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    /**
     * Exposes the list size as a bean property named selectedUsersLen, which property-based tags
     * can read while size() is not a getter.
     */
    public int getSelectedUsersLen() {
        return selectedUsers.size();
    }

    public int getDefaultMailboxSize() {
        return defaultMailboxSize;
    }

    public void setDefaultMailboxSize(int defaultMailboxSize) {
        this.defaultMailboxSize = defaultMailboxSize;
    }

    public int getDefaultMessageSize() {
        return defaultMessageSize;
    }

    public void setDefaultMessageSize(int defaultMessageSize) {
        this.defaultMessageSize = defaultMessageSize;
    }

    public int getDefaultExpiryTime() {
        return defaultExpiryTime;
    }

    public void setDefaultExpiryTime(int defaultExpiryTime) {
        this.defaultExpiryTime = defaultExpiryTime;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public ArrayList getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList languages) {
        this.languages = languages;
    }

    public ArrayList getDisplayLanguages() {
        return displayLanguages;
    }

    public void setDisplayLanguages(ArrayList displayLanguages) {
        this.displayLanguages = displayLanguages;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getDomainname() {
        return domainname;
    }

    public void setDomainname(String domainname) {
        this.domainname = domainname;
    }

    public int getDeployMode() {
        return deployMode;
    }

    public void setDeployMode(int deployMode) {
        this.deployMode = deployMode;
    }

    public ArrayList getUserList() {
        return userList;
    }

    public void setUserList(ArrayList userList) {
        this.userList = userList;
    }

    public String[] getUsersCheck() {
        return usersCheck;
    }

    public void setUsersCheck(String[] usersCheck) {
        this.usersCheck = usersCheck;
    }

    /**
     * Gives 0 on a fresh form or after reset clears the arrays; like the other length getters
     * below, it throws if setUsersCheck was given null.
     */
    public int getUsersCheckLen() {
        return usersCheck.length;
    }

    /**
     * Reads adminCheck directly, so the result reflects whatever array was last set or the empty
     * array reset supplied.
     */
    public int getAdminCheckLen() {
        return adminCheck.length;
    }

    public int getCfnaCheckLen() {
        return cfnaCheck.length;
    }

    public String[] getMailboxesCheck() {
        return mailboxesCheck;
    }

    public void setMailboxesCheck(String[] mailboxesCheck) {
        this.mailboxesCheck = mailboxesCheck;
    }

    public int getMailboxesCheckLen() {
        return mailboxesCheck.length;
    }

    public String getVmnumber() {
        return vmnumber;
    }

    public void setVmnumber(String vmnumber) {
        this.vmnumber = vmnumber;
    }

    public String getAanumber() {
        return aanumber;
    }

    public void setAanumber(String aanumber) {
        this.aanumber = aanumber;
    }

    public String getOperatorExtn() {
        return operatorExtn;
    }

    public void setOperatorExtn(String operatorExtn) {
        this.operatorExtn = operatorExtn;
    }

    public String getJtapiUser() {
        return jtapiUser;
    }

    public void setJtapiUser(String jtapiUser) {
        this.jtapiUser = jtapiUser;
    }

    public String getJtapiPassword() {
        return jtapiPassword;
    }

    public void setJtapiPassword(String jtapiPassword) {
        this.jtapiPassword = jtapiPassword;
    }

    public String getJtapiSecondary() {
        return jtapiSecondary;
    }

    public void setJtapiSecondary(String jtapiSecondary) {
        this.jtapiSecondary = jtapiSecondary;
    }

    public String getSrstHost() {
        return srstHost;
    }

    public void setSrstHost(String srstHost) {
        this.srstHost = srstHost;
    }

    public String[] getAdminCheck() {
        return adminCheck;
    }

    public void setAdminCheck(String[] adminCheck) {
        this.adminCheck = adminCheck;
    }

    public String[] getCfnaCheck() {
        return cfnaCheck;
    }

    public void setCfnaCheck(String[] cfnaCheck) {
        this.cfnaCheck = cfnaCheck;
    }

    public ArrayList getMwiOnDns() {
        return mwiOnDns;
    }

    public void setMwiOnDns(ArrayList mwiOnDns) {
        this.mwiOnDns = mwiOnDns;
    }

    /**
     * Counts the list held now; replacing the list through setMwiOnDns changes this value
     * immediately.
     */
    public int getMwiOnDnsLen() {
        return mwiOnDns.size();
    }

    public int getMwiOffDnsLen() {
        return mwiOffDns.size();
    }

    public ArrayList getMwiOffDns() {
        return mwiOffDns;
    }

    public void setMwiOffDns(ArrayList mwiOffDns) {
        this.mwiOffDns = mwiOffDns;
    }

    public String getSelectedMwiOn() {
        return selectedMwiOn;
    }

    public void setSelectedMwiOn(String selectedMwiOn) {
        this.selectedMwiOn = selectedMwiOn;
    }

    public String getSelectedMwiOff() {
        return selectedMwiOff;
    }

    public void setSelectedMwiOff(String selectedMwiOff) {
        this.selectedMwiOff = selectedMwiOff;
    }

    public String getBranchDomain() {
        return branchDomain;
    }

    public void setBranchDomain(String branchDomain) {
        this.branchDomain = branchDomain;
    }

    public String getBranchDNS1() {
        return branchDNS1;
    }

    public void setBranchDNS1(String branchDNS1) {
        this.branchDNS1 = branchDNS1;
    }

    public String getBranchDNS2() {
        return branchDNS2;
    }

    public void setBranchDNS2(String branchDNS2) {
        this.branchDNS2 = branchDNS2;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public int getUserCreateSuccessCount() {
        return userCreateSuccessCount;
    }

    public void setUserCreateSuccessCount(int userCreateSuccessCount) {
        this.userCreateSuccessCount = userCreateSuccessCount;
    }

    public int getUserCreateFailCount() {
        return userCreateFailCount;
    }

    public void setUserCreateFailCount(int userCreateFailCount) {
        this.userCreateFailCount = userCreateFailCount;
    }

    public int getMbxCreateSuccessCount() {
        return mbxCreateSuccessCount;
    }

    public void setMbxCreateSuccessCount(int mbxCreateSuccessCount) {
        this.mbxCreateSuccessCount = mbxCreateSuccessCount;
    }

    public int getMbxCreateFailCount() {
        return mbxCreateFailCount;
    }

    public void setMbxCreateFailCount(int mbxCreateFailCount) {
        this.mbxCreateFailCount = mbxCreateFailCount;
    }

    public ArrayList getUserFailDetails() {
        return userFailDetails;
    }

    public void setUserFailDetails(ArrayList userFailDetails) {
        this.userFailDetails = userFailDetails;
    }

    public ArrayList getMbxFailDetails() {
        return mbxFailDetails;
    }

    public void setMbxFailDetails(ArrayList mbxFailDetails) {
        this.mbxFailDetails = mbxFailDetails;
    }

    public int getRadioPassword() {
        return radioPassword;
    }

    public void setRadioPassword(int radioPassword) {
        this.radioPassword = radioPassword;
    }

    public int getRadioPin() {
        return radioPin;
    }

    public void setRadioPin(int radioPin) {
        this.radioPin = radioPin;
    }

    public ArrayList getCtiports() {
        return ctiports;
    }

    public int getCtiportsCount() {
        // Unlike the other length getters this one guards against null, since ctiports has no
        // initial value: it returns 0 before setCtiports runs or after setCtiports(null), and
        // otherwise the list size.
        return (null == ctiports) ? 0 : ctiports.size();
    }

    public void setCtiports(ArrayList ctiports) {
        this.ctiports = ctiports;
    }

    public String[] getRowsCheck() {
        return rowsCheck;
    }

    public void setRowsCheck(String rowsCheck[]) {
        this.rowsCheck = rowsCheck;
    }

    public String getJtapiConfpass() {
        return jtapiConfpass;
    }

    public void setJtapiConfpass(String jtapiConfpass) {
        this.jtapiConfpass = jtapiConfpass;
    }

    public String getOldBranchName() {
        return oldBranchName;
    }

    public void setOldBranchName(String oldBranchName) {
        this.oldBranchName = oldBranchName;
    }

    public String getOldBranchDomain() {
        return oldBranchDomain;
    }

    public void setOldBranchDomain(String oldBranchDomain) {
        this.oldBranchDomain = oldBranchDomain;
    }

    public String getJtapiTertiary() {
        return jtapiTertiary;
    }

    public void setJtapiTertiary(String jtapiTertiary) {
        this.jtapiTertiary = jtapiTertiary;
    }

    public int getSaveRunning() {
        return saveRunning;
    }

    public void setSaveRunning(int saveRunning) {
        this.saveRunning = saveRunning;
    }

    public String getPmNumber() {
        return pmNumber;
    }

    public void setPmNumber(String pmNumber) {
        this.pmNumber = pmNumber;
    }

    /**
     * Returns the stored set itself, so entries a caller adds or removes are seen by every later
     * reader of the form.
     */
    public HashSet getSuccessfulUsersSet() {
        return successfulUsersSet;
    }

    public void setSuccessfulUsersSet(HashSet successfulUsersSet) {
        this.successfulUsersSet = successfulUsersSet;
    }

    public String getAaoperatorExtn() {
        return aaoperatorExtn;
    }

    public void setAaoperatorExtn(String aaoperatorExtn) {
        this.aaoperatorExtn = aaoperatorExtn;
    }

    public int getReboot() {
        return reboot;
    }

    public void setReboot(int reboot) {
        this.reboot = reboot;
    }

    public ArrayList getMwiMethodsDisplay() {
        return mwiMethodsDisplay;
    }

    public void setMwiMethodsDisplay(ArrayList mwiMethodsDisplay) {
        this.mwiMethodsDisplay = mwiMethodsDisplay;
    }

    public ArrayList getMwiMethodsValues() {
        return mwiMethodsValues;
    }

    public void setMwiMethodsValues(ArrayList mwiMethodsValues) {
        this.mwiMethodsValues = mwiMethodsValues;
    }

    public String getMwiMethod() {
        return mwiMethod;
    }

    public void setMwiMethod(String mwiMethod) {
        this.mwiMethod = mwiMethod;
    }

    public ArrayList getSiteList() {
        return siteList;
    }

    public int getSiteListCount() {
        // siteList has no initial value, so this throws a NullPointerException until setSiteList
        // has stored a list.
        return siteList.size();
    }

    public void setSiteList(ArrayList siteList) {
        this.siteList = siteList;
    }

    /**
     * siteMaxCount is the maximum number of remote sites.
     */
    public int getSiteMaxCount() {
        return siteMaxCount;
    }

    public void setSiteMaxCount(int siteMaxCount) {
        this.siteMaxCount = siteMaxCount;
    }

    /**
     * multiSiteEnabled is a boolean flag which is
     * true if MultiSite is enabled
     * false if MultiSite is disabled
     */
    public boolean getMultiSiteEnabled() {
        return multiSiteEnabled;
    }

    public void setMultiSiteEnabled(boolean multiSiteEnabled) {
        this.multiSiteEnabled = multiSiteEnabled;
    }

    /**
     * multiSiteInputCount is the number of input data records in the
     * following site... arrays.
     */
    public int getMultiSiteInputCount() {
        return multiSiteInputCount;
    }

    public void setMultiSiteInputCount(int multiSiteInputCount) {
        this.multiSiteInputCount = multiSiteInputCount;
    }

    /**
     * siteNameArray is an array of displayName objects for each configured site.
     */
    public String[] getSiteNameArray() {
        return siteNameArray;
    }

    public void setSiteNameArray(String[] siteNameArray) {
        this.siteNameArray = siteNameArray;
    }

    /**
     * siteHostnameArray is an array of hostname objects for each configured site.
     */
    public String[] getSiteHostnameArray() {
        return siteHostnameArray;
    }

    public void setSiteHostnameArray(String[] siteHostnameArray) {
        this.siteHostnameArray = siteHostnameArray;
    }

    /**
     * siteWebUsernameArray is an array of username objects for each configured site.
     */
    public String[] getSiteWebUsernameArray() {
        return siteWebUsernameArray;
    }

    public void setSiteWebUsernameArray(String[] siteWebUsernameArray) {
        this.siteWebUsernameArray = siteWebUsernameArray;
    }

    /**
     * siteWebPasswordArray is an array of password objects for each configured site.
     */
    public String[] getSiteWebPasswordArray() {
        return siteWebPasswordArray;
    }

    public void setSiteWebPasswordArray(String[] siteWebPasswordArray) {
        this.siteWebPasswordArray = siteWebPasswordArray;
    }

    /**
     * siteXmlUsernameArray is an array of xml username objects for each configured site.
     */
    public String[] getSiteXmlUsernameArray() {
        return siteXmlUsernameArray;
    }

    public void setSiteXmlUsernameArray(String[] siteXmlUsernameArray) {
        this.siteXmlUsernameArray = siteXmlUsernameArray;
    }

    /**
     * siteXmlPasswordArray is an array of xml password objects for each configured site.
     */
    public String[] getSiteXmlPasswordArray() {
        return siteXmlPasswordArray;
    }

    public void setSiteXmlPasswordArray(String[] siteXmlPasswordArray) {
        this.siteXmlPasswordArray = siteXmlPasswordArray;
    }

    /**
     * siteIndex is the index of the current Site.
     */
    public int getSiteIndex() {
        return siteIndex;
    }

    public void setSiteIndex(int siteIndex) {
        this.siteIndex = siteIndex;
    }

    /**
     * siteName is the display name of the current Site.
     */
    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * siteXmlUsername is the xml username of the current Site.
     */
    public String getSiteXmlUsername() {
        return siteXmlUsername;
    }

    public void setSiteXmlUsername(String siteXmlUsername) {
        this.siteXmlUsername = siteXmlUsername;
    }

    /**
     * siteXmlPassword is the xml password of the current Site.
     */
    public String getSiteXmlPassword() {
        return siteXmlPassword;
    }

    public void setSiteXmlPassword(String siteXmlPassword) {
        this.siteXmlPassword = siteXmlPassword;
    }

    public Object[] getSiteConnectionArray() {
        return siteConnectionArray;
    }

    public void setSiteConnectionArray(Object[] siteConnectionArray) {
        this.siteConnectionArray = siteConnectionArray;
    }

    /**
     * Returns the stored array, not a copy; replacing an element list here changes the selection
     * the form holds for that site.
     */
    public ArrayList[] getSiteSelectedUsersArray() {
        return siteSelectedUsersArray;
    }

    public void setSiteSelectedUsersArray(ArrayList[] siteSelectedUsersArray) {
        this.siteSelectedUsersArray = siteSelectedUsersArray;
    }

    /**
     * Same sharing as the selected-users array: callers and the form see one two-dimensional
     * array.
     */
    public String[][] getSiteUsersCheckArray() {
        return siteUsersCheckArray;
    }

    public void setSiteUsersCheckArray(String[][] siteUsersCheckArray) {
        this.siteUsersCheckArray = siteUsersCheckArray;
    }

    public String getDefaultLanguageDisplay() {
        return defaultLanguageDisplay;
    }

    public void setDefaultLanguageDisplay(String defaultLanguageDisplay) {
        this.defaultLanguageDisplay = defaultLanguageDisplay;
    }

    public String[][] getSiteMailboxesCheckArray() {
        return siteMailboxesCheckArray;
    }

    public void setSiteMailboxesCheckArray(String[][] siteMailboxesCheckArray) {
        this.siteMailboxesCheckArray = siteMailboxesCheckArray;
    }

    public String[][] getSiteAdminCheckArray() {
        return siteAdminCheckArray;
    }

    public void setSiteAdminCheckArray(String[][] siteAdminCheckArray) {
        this.siteAdminCheckArray = siteAdminCheckArray;
    }

    public String[][] getSiteCfCheckArray() {
        return siteCfCheckArray;
    }

    public void setSiteCfCheckArray(String[][] siteCfCheckArray) {
        this.siteCfCheckArray = siteCfCheckArray;
    }

    /**
     * The configuration object is only stored and returned; this class reads none of its values.
     */
    public WizardConfiguration getWizardConfiguration() {
        return wizardConfiguration;
    }

    public void setWizardConfiguration(WizardConfiguration wizardConfiguration) {
        this.wizardConfiguration = wizardConfiguration;
    }

    /**
     * May be null until setCommitThread runs; callers that check progress must handle that case.
     */
    public Thread getCommitThread() {
        return commitThread;
    }

    public void setCommitThread(Thread commitThread) {
        this.commitThread = commitThread;
    }

    public ArrayList getCommitStatus() {
        return commitStatus;
    }

    /**
     * Stores the list reference unchanged, so code holding the same list, including a running
     * commit thread, and readers of this form see the same entries.
     */
    public void setCommitStatus(ArrayList commitStatus) {
        this.commitStatus = commitStatus;
    }

    public ArrayList getCommitPageProperties() {
        return commitPageProperties;
    }

    /**
     * Stored as given; the form never builds or changes this list.
     */
    public void setCommitPageProperties(ArrayList commitPageProperties) {
        this.commitPageProperties = commitPageProperties;
    }
}
