package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.security.PinID;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * <p>
 * This class is the interface for user-related information. It is used to store information about the logged-in user
 * (e.g.: information on mailbox access, spoken name, and so on).
 * </p>
 * <p>
 * <b>References to 'user', below, refer to the object that is currently logged-in and, therefore, references to 'owner'
 * refers to the user that owns the mailbox being accessed.</b>
 * </p>
 * <p>
 * NOTE: this essentially builds on the LocalUser class and is CollectionManager-aware
 * </p>
 * 
 * @see com.cisco.aesop.entity.AesopEntity
 */

public class VMUser implements Serializable
{

    private static Object lock = new Object();
    private static long fileid = 0;
    private static boolean first = true;

    // --------------------------------------------------------
    // Mailbox types
    // --------------------------------------------------------
    private static final int PERSONAL_MBX = 1;
    private static final int OWNER_MBX = 2;
    private static final int USER_MBX = 4;
    private static final int ALL_MBX = 15;

    // --------------------------------------------------------
    // Password check results
    // --------------------------------------------------------
    public static final int PASSWORD_INVALID = 0;
    public static final int PASSWORD_VALID = 1;
    public static final int PASSWORD_EXPIRED = 2;
    public static final int ACCOUNT_LOCKED = 3;
    public static final int PASSWORD_BLANK = 4;

    // --------------------------------------------------------
    // This is the Entity that is used to create this object
    // --------------------------------------------------------
    private AesopEntity ent = null;

    // --------------------------------------------------------
    // This is the ID of the user accessing the collection
    // --------------------------------------------------------
    private String userId = null;
    private String userDN = null;

    // --------------------------------------------------------
    // This stores the id of the user's personal mailbox
    // --------------------------------------------------------
    private String personalMailboxId = null;

    // --------------------------------------------------------
    // This stores list of general mailboxes for which the
    // user accessing the collection is the owner
    // --------------------------------------------------------
    private Vector ownerMailboxIds = null;

    // --------------------------------------------------------
    // This stores list of general mailboxes for which the
    // user accessing the collection is NOT the owner
    // --------------------------------------------------------
    private Vector userMailboxIds = null;

    // --------------------------------------------------------
    // This stores a list of GDM's and related info
    // --------------------------------------------------------
    private VMUser[] gdmInfo = null;

    // --------------------------------------------------------
    // This indicates whether or not this user has GDMs
    // --------------------------------------------------------
    private boolean hasGDMs = false;

    // --------------------------------------------------------
    // This denotes the set of privileges associated with this user
    // --------------------------------------------------------
    private String[] privileges = null;

    // --------------------------------------------------------
    // This denotes the authenticated session for this user
    // --------------------------------------------------------
    private long sessionId = 0L;

    // --------------------------------------------------------
    // Task id
    // --------------------------------------------------------
    private long taskId = 0L;

    // --------------------------------------------------------
    // This keeps track of the current mailbox being accessed
    // --------------------------------------------------------
    private Mailbox currentMailbox = null;
    private Mailbox personalMailbox = null;

    private boolean authenticated = false;

    // --------------------------------------------------------
    // Reference to LDAP agent
    // --------------------------------------------------------
    private static LdapAgent ldap = MailboxManager.getLdapAgent();
    private ArrayList installedLang;

    // --------------------------------------------------------
    // Tracing
    // --------------------------------------------------------
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_USER);
    private static int T_ERRS = 1;

    protected static VMUser getUserByPhoneNo(String phoneNo)
    {

        VMUser user = null;

        if (phoneNo == null) {
            return user;
        }

        // Sip URLs contain a leading "sip:" for now strip it off
        // - maybe we should do this in 'toExtension'
        String ext = phoneNo;

        if (phoneNo.startsWith("sip:")) {
            int indx = phoneNo.indexOf('@');
            if (indx == -1) {
                ext = phoneNo.substring(4);
            } else {
                ext = phoneNo.substring(4, indx);
            }

        }

        try {
            user = ldap.getUserByPhoneNo(ext.trim());
        } catch (Exception e) {
            Debug.reportErr("mailbox", "send", 4, "getUserByPhoneNumber: " + "Exception: " + e.getMessage());
        }

        return user;
    }

    protected static VMUser getUserByPhoneNoORe164(String phoneNo)
    {

        VMUser user = null;

        if (phoneNo == null) {
            return user;
        }

        // Sip URLs contain a leading "sip:" for now strip it off
        // - maybe we should do this in 'toExtension'
        String ext = phoneNo;

        if (phoneNo.startsWith("sip:")) {
            int indx = phoneNo.indexOf('@');
            if (indx == -1) {
                ext = phoneNo.substring(4);
            } else {
                ext = phoneNo.substring(4, indx);
            }

        }

        try {
            user = ldap.getUserByPhoneNoORe164(ext.trim());
        } catch (VMException e) {
            Debug.reportErr("mailbox", "send", 4, "getUserByPhoneNumber: " + "Exception: " + e.getMessage());
        }

        return user;
    }

    protected static VMUser getUserByPhoneNoOrE164OrFaxNo(String phoneNo)
    {

        VMUser user = null;

        if (phoneNo == null) {
            return user;
        }

        // Sip URLs contain a leading "sip:" for now strip it off
        // - maybe we should do this in 'toExtension'
        String ext = phoneNo;

        if (phoneNo.startsWith("sip:")) {
            int indx = phoneNo.indexOf('@');
            if (indx == -1) {
                ext = phoneNo.substring(4);
            } else {
                ext = phoneNo.substring(4, indx);
            }

        }

        try {
            user = ldap.getUserByPhoneNoOrE164OrFaxNo(ext.trim());
        } catch (VMException e) {
            Debug.reportErr("mailbox", "send", 4, "getUserByPhoneNoOrE164OrFaxNo: " + "Exception: "
                    + e.getMessage());
        }

        return user;
    }

    public static VMUser getUserByDN(String userDN)
    {

        VMUser user = null;

        try {
            user = ldap.getUserByDN(userDN);
        } catch (VMException ve) {
            user = null;
        }

        return user;
    }

    public static VMUser getUserById(String userId)
    {

        return getUserByDN("/sw/local/users/" + userId);

    }

    /**
     * Construct the VMUser object
     */
    public VMUser(AesopEntity ent) throws VMException
    {

        if (ent == null) {
            throw new VMException("VMUser:: Entity is null \n");
        }

        this.ent = ent;
        userId = ent.getId();

        switch (this.ent.getType()) {

            case 1: // local user
                userDN = "/sw/local/users/" + userId;
                if (((LocalUser) ent).isAuthenticated()) {
                    authenticated = true;
                }
                break;
            case 8: // group
            case 64: // GDM
                userDN = "/sw/local/groups/" + userId;
                break;
            default:
                throw new VMException("Invalid AesopEntity for VMUser object");
        }

        getMailboxInfo(PERSONAL_MBX);
        MailboxManager mm = null;
        try {
            mm = MailboxManager.getInstance();
        } catch (VMException ve) {
            Debug.reportErr("user", "errors", 2, "VMUser: Got exception: " + ve.getMessage());
            throw ve;
        }
        installedLang = new ArrayList(Arrays.asList(mm.getInstalledLanguageIds()));
    }

    protected VMUser(String userId)
    {
        this.userId = userId;
    }

    public void authenticatedLocalUser(LocalUser user) throws VMException
    {

        // Check to see if the entity is an authenticated user first
        if (!user.isAuthenticated()) {
            throw new VMException("VMUser::LocalUser is not authenticated, " + "can't update entity.");
        }

        // Check for error in assumption that the ID hasn't changed.
        if (!user.getId().equals(this.ent.getId())) {
            throw new VMException("VMUser::Authenticated LocalUser differs " + "from previous local user");
        }

        // If we make it to here, then we have an authenticated local user so
        // update the ent field and mark this user as authenticated
        this.ent = user;
        authenticated = true;

    }

    public AesopEntity getEntity()
    {
        return ent;
    }

    /**
     * This method returns the DN for the user.
     * 
     * @return the user's DN.
     */
    public String getUserDN()
    {
        return userDN;
    }

    /**
     * This method returns the ID for the user.
     * 
     * @return the user's ID.
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * This method returns a single phone number for the user
     * 
     * @return the user's phone number or null if not set.
     */
    public String getUserPhoneNo()
    {
        return ent.getPrimaryExtension();

    }

    /**
     * This method returns a single E.164 number for the user
     * 
     * @return the user's phone number or null if not set.
     */
    public String getUserE164No() throws VMException
    {

        String e164 = null;

        switch (ent.getType()) {
            case 1: // local user
                e164 = ((LocalUser) ent).getPrimaryE164Number();
                break;
            case 8: // group
                e164 = ((AesopGroup) ent).getPrimaryE164();
                break;
            case 64: // GDM
                e164 = ((AesopGDM) ent).getPrimaryE164();
                break;
            default:
                throw new VMException("Invalid AesopEntity for VMUser object");
        }

        return e164;
    }

    public boolean isGroup()
    {

        boolean group = false;

        if (ent.getType() == 8) {
            group = true;
        }
        return group;
    }

    /**
     * This method returns the preferred language for the user as a BCP-47 tag, e.g. "zh-cn"
     * 
     * @return the preferred language for the user
     */
    public String getLanguageId()
    {
        return getLanguageId(null);
    }

    /**
     * This method returns the preferred language for the user if it is available. If not, the default language for
     * the given collectionLangId is returned.
     * 
     * @return the preferred language for the user.
     */
    public String getLanguageId(String collectionLangId)
    {

        String langId = null;

        if (ent.getType() == 1) {
            langId = ((LocalUser) ent).getPreferredLanguage();
            // If the user's preferred languages is not installed, use the default language
            if (!installedLang.contains(langId)) {
                Debug.log(this, 3, "User's preferred language " + langId
                        + " is not installed, using the default language");
                langId = "";
            }
        } else if (ent.getType() == 8) {
            // Take the group's preferred language
            langId = ((AesopGroup) ent).getPreferredLanguage();
        }

        // No preferred language for the user. Use the default language.
        if (langId == null || langId.length() == 0) {
            langId = MailboxManager.getDefaultLanguageId(collectionLangId);
        }

        // Changes separators such as "zh_cn" to "zh-cn".
        return langId.replace('_', '-');
    }

    /**
     * This method sets the default language for the user.
     * 
     * @param langId The language id to set.
     */
    public void setLanguageId(String langId) throws VMException
    {
        // Change the language id given in BCP-47 tag to Aesop language id.
        String language = MailboxManager.getLanguageId(langId);
        Debug.log(this, 3, "setLangauge: " + langId + ", " + language);

        try {
            if (ent.getType() == 1) {
                ((LocalUser) ent).setPreferredLanguage(language);
            }
            else if (ent.getType() == 8) {
                ((AesopGroup) ent).setPreferredLanguage(language);
            }
        } catch (AesopEntityException aee) {
            throw new VMException(aee);
        }
    }

    /**
     * This method stores information about the user's mailboxes.
     */
    private synchronized void getMailboxInfo(int type)
    {

        VMDatabase db = null;
        try {
            db = VMDatabase.getObject(this.taskId);
            ResultSet rs = db.query("select mailboxid from vm_mbxusers where " + "owner=true and userdn='" + this.userDN
                    + "';");
            if (rs != null) {
                if (rs.next()) {
                    // The first and only record should be this users personal mailbox owner
                    // entry.
                    this.personalMailboxId = rs.getString("mailboxid");

                    if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
                        db.dumpResults(rs);

                    Debug.log(this, 3, "getMailboxInfo: personalMailboxId=" + personalMailboxId);
                }
            }

            // Caller doesn't want general mailbox info. E.g., caller may
            // only want personal mailbox info
            if ((type & (OWNER_MBX | USER_MBX)) == 0)
                return;

            // Get the current DN for existing groups
            String base = "select distinct vm_mbxusers.mailboxid, orphanedtime from vm_mbxusers, vm_mailbox where "
                    + "vm_mailbox.mailboxid=vm_mbxusers.mailboxid and (";
            String groups = "";
            String groupDNs[] = ldap.getGroupDNs(userDN);
            if (groupDNs != null && groupDNs.length > 0) {
                for (int i = 0; i < groupDNs.length; i++) {
                    if (i > 0) {
                        groups += " or ";
                    }
                    groups += "userdn='" + groupDNs[i] + "'";
                }
            }

            // Get list of owned mailboxes. In addition to the current
            // list of group DNs, we want to also use the user's personal
            // mailbox since the user can be an owner of their personal
            // mailbox.
            if ((type & OWNER_MBX) != 0) {
                if (personalMailboxId != null) {
                    ownerMailboxIds = new Vector();
                    ownerMailboxIds.add(personalMailboxId);
                }

                if (groups != "") {
                    rs = db.query(base + groups + ") and orphanedtime=0 and owner=true;");
                    if (rs != null) {
                        while (rs.next()) {
                            if (ownerMailboxIds == null) {
                                ownerMailboxIds = new Vector();
                            }
                            ownerMailboxIds.add(rs.getString("mailboxid"));

                            Debug.log(this, 3, "getMailboxInfo: ownerMailboxid=" + rs.getString("mailboxid"));

                            hasGDMs = true;
                        }
                    }
                }
            }

            // Get list of user mailboxes mailboxes. This is done in
            // the same fashion as with the owner DNs, only in this case,
            // we are looking for mailboxes where the user is not an owner
            if ((type & USER_MBX) != 0) {
                userMailboxIds = null;
                if (groups != "") {
                    groups += " or ";
                }

                String userDNs = groups + "userdn='" + this.userDN + "'";
                rs = db.query(base + userDNs + ") and orphanedtime=0 and owner=false;");
                if (rs != null) {
                    while (rs.next()) {
                        if (userMailboxIds == null) {
                            userMailboxIds = new Vector();
                        }
                        userMailboxIds.add(rs.getString("mailboxid"));

                        Debug.log(this, 3, "getMailboxInfo: userMailboxid=" + rs.getString("mailboxid"));

                        hasGDMs = true;
                    }
                }
            }

        } catch (Exception e) {
            Debug.reportErr("user", "errors", 2, "getMailboxInfo: Error getting user mailbox info:" + e);
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
        return;
    }

    /**
     * This method returns the mailbox ID for the user's personal mailbox.
     * 
     * @return the personal mailbox id.
     */
    public String getPersonalMailboxId()
    {

        return personalMailboxId;
    }

    public Mailbox getPersonalMailbox(int mode) throws VMException
    {

        if (personalMailboxId == null) {
            return null;
        }

        Debug.log(this, 3, "personalMailboxId: " + personalMailboxId);

        currentMailbox = new Mailbox(personalMailboxId, this, mode);

        return currentMailbox;
    }

    public Mailbox getPersonalMailbox() throws VMException
    {

        if (personalMailboxId == null) {
            return null;
        }

        if (personalMailbox == null)
            personalMailbox = Mailbox.getMailbox(personalMailboxId);

        return personalMailbox;
    }

    /**
     * This method returns a mailbox object for the user corresponding to the mailbox with the specified ID.
     * 
     * @param mailboxId the id of the mailbox to access.
     * @return the mailbox.
     */
    public Mailbox getMailbox(String mailboxId) throws VMException
    {

        currentMailbox = new Mailbox(mailboxId, this);

        return currentMailbox;
    }

    /**
     * This method returns the mailbox IDs of owner mailboxes only.
     * 
     * @return the list of mailbox IDs for which the user is the owner.
     */
    public String[] getOwnerMailboxIds()
    {

        // NOTE: the null case means that there are no owner mailboxes
        if (ownerMailboxIds == null) {
            getMailboxInfo(ALL_MBX);
        }

        if (ownerMailboxIds == null) {
            return null;
        }

        String[] mbxIds = new String[ownerMailboxIds.size()];
        ownerMailboxIds.copyInto(mbxIds);
        return mbxIds;
    }

    /**
     * This method returns the mailbox IDs of user mailboxes only.
     * 
     * @return the list of mailbox IDs for which the user is NOT the owner.
     */
    public String[] getUserMailboxIds()
    {

        if (ownerMailboxIds == null) {
            getMailboxInfo(ALL_MBX);
        }

        if (userMailboxIds == null) {
            return null;
        }

        String[] mbxIds = new String[userMailboxIds.size()];
        userMailboxIds.copyInto(mbxIds);
        return mbxIds;
    }

    /**
     * This method returns true if the user can access the specified mailbox
     * 
     * @param mailboxId the mailboxId of the mailbox to access.
     * @return true if the user can access the mailbox or false otherwise
     */
    public boolean canAccess(String mailboxId) throws VMException
    {

        if (ownerMailboxIds == null) {
            getMailboxInfo(ALL_MBX);
        }

        if (personalMailboxId != null && personalMailboxId.equals(mailboxId))
            return true;
        if (ownerMailboxIds != null && ownerMailboxIds.contains(mailboxId)) {
            return true;
        }
        if (userMailboxIds != null && userMailboxIds.contains(mailboxId)) {
            return true;
        }
        return false;
    }

    /**
     * This method returns true if the user is an owner of the specified mailbox
     * 
     * @param mailboxId the mailboxId of the mailbox to access.
     * @return true if the user is the owner of the mailbox
     */
    public boolean isOwner(String mailboxId) throws VMException
    {

        if (ownerMailboxIds == null) {
            getMailboxInfo(ALL_MBX);
        }
        if (ownerMailboxIds != null && ownerMailboxIds.contains(mailboxId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method determines whether the specified user has an GDMs with mailboxes that are to be accessed.
     * 
     * @return true if the user has GDM mailbox(es), otherwise false.
     */
    public boolean hasGDMs()
    {

        if (ownerMailboxIds == null) {
            getMailboxInfo(ALL_MBX);
        }
        return hasGDMs;
    }

    /**
     * This method tells whether pin-less login is enabled for this user.
     */
    public boolean isPinlessLoginAllowed(String phoneNo) throws VMException
    {

        boolean enabled = false;
        Mailbox mbx = getPersonalMailbox();

        if (mbx == null) {
            return enabled;
        }

        if (mbx.isPinlessLoginFromAnyPhoneEnabled()) {
            enabled = true;
        } else if (mbx.isPinlessLoginFromSubPhoneEnabled()) {

            if (phoneNo.equals(getUserPhoneNo()) || phoneNo.equals(getUserE164No())) {
                enabled = true;
            }
        }

        return enabled;
    }

    /**
     * This method returns the GDM info for all GDMs associated with the specified user.
     * 
     * @return the list of info about all GDMs associated with the specified user.
     */
    public VMUser[] getGDMInfo()
    {

        if (hasGDMs() && gdmInfo == null) {
            getGdmInfo();
        }
        return gdmInfo;
    }

    /**
     * This method collects the GDM info for all GDMs associated with the specified user. This consists of the GDMs to
     * which the user has access, the GDM DN/ID, along with the DN/IDs of the owners.
     */
    private void getGdmInfo()
    {

        try
        {
            // first get the groups for the user
            String groupDNs[] = ldap.getGroupDNs(userDN);
            Vector dns = new Vector();
            if (groupDNs != null) {
                for (int i = 0; i < groupDNs.length; i++) {
                    dns.add(groupDNs[i]);
                }
            }

            // now query the mailbox table for any GDM mailboxes for the user
            VMDatabase db = null;

            try {
                db = VMDatabase.getObject(this.taskId);
                Vector mbxIds = new Vector();

                // Get list of mailboxes user is associated with
                ResultSet rs1 = db.query("select mailboxid from vm_mbxusers where " + "mailboxid like 'GENERAL%' "
                        + "and userdn='" + userDN + "';");
                while (rs1 != null && rs1.next()) {
                    mbxIds.add(rs1.getString("mailboxid"));

                    if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
                        db.dumpResults(rs1);
                }

                // fill in list of GDM mailboxes for owner information search
                if (mbxIds.size() != 0) {
                    String cmd = "";
                    for (int i = 0; i < mbxIds.size(); i++) {
                        if (i == 0) {
                            cmd += " and (";
                        } else {
                            cmd += " or ";
                        }
                        cmd += "mailboxid='" + (String) mbxIds.elementAt(i) + "'";
                    }
                    cmd += ")";

                    ResultSet rs2 = db.query("select userdn from vm_mbxusers where " + "owner=true" + cmd + ";");
                    while (rs2 != null && rs2.next()) {
                        String dn = rs2.getString("userdn");

                        if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
                            db.dumpResults(rs2);

                        if (!dns.contains(dn)) {
                            // this is to make sure the same DN is not added twice
                            dns.add(dn);
                        }
                    }
                }
            } catch (Exception e) {
                Debug.reportErr("user", "errors", 2, "getGdmInfo: Got exception: " + e.getMessage());
            } finally {
                VMDatabase.freeObject(db);
            }

            if (dns.size() == 0) {
                return;
            }

            // This is done to build an ordered list of GDMs, sorted by
            // GDM name, using an insertion sort algorithm.
            Vector gdmList = new Vector();

            for (int i = 0; i < dns.size(); i++) {
                VMUser gdm = getUserByDN((String) dns.elementAt(i));

                if (gdm == null || gdm.getPersonalMailboxId() == null) {
                    // This is not a GDM so continue
                    continue;
                }

                String gdmId = gdm.getUserId();
                int j = 0;

                for (; j < gdmList.size(); j++) {
                    String id = ((VMUser) gdmList.elementAt(j)).getUserId();
                    if (gdmId.compareTo(id) < 0) {
                        gdmList.insertElementAt(gdm, j);
                        break;
                    }
                }

                // If we make it this far, then it's ok to just add to the
                // end of the list.
                if (j == gdmList.size()) {
                    gdmList.add(gdm);
                }
            }

            if (gdmList.size() == 0) {
                return;
            }

            gdmInfo = new VMUser[gdmList.size()];
            gdmList.copyInto(gdmInfo);
        }
        catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * This method saves the specified audio to be used as the spoken name.
     * 
     * @param audio the audio to use as the spoken name.
     */
    public void setSpokenName(byte[] audio, String codec) throws VMException
    {

        String owner = userId;
        if (currentMailbox != null) {
            owner = currentMailbox.getMailboxOwner();
        }

        Debug.log(this, 3, "setSpokenName: userid=" + owner);

        try {
            ldap.updateSpokenName(owner, audio, codec);
        } catch (VMException ve) {
            Debug.reportErr("user", "errors", 2, "setSpokenName: Got exception: " + ve);
            throw ve;
        }

    }

    /**
     * This method saves the audio stored in the specified large object to be used as the spoken name.
     * 
     * @param mbxOID the id of the large object holding the audio.
     */
    public void setSpokenName(int mbxOID, String codec) throws VMException
    {

        String owner = userId;
        if (currentMailbox != null) {
            owner = currentMailbox.getMailboxOwner();
        }

        Debug.log(this, 3, "setSpokenName: userid=" + owner);

        VMDatabase db = VMDatabase.getObject(this.taskId);
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            db.getLargeObject(mbxOID, os);

            Debug.log(this, 3, "setSpokenName: audio.size=" + os.size());

            ldap.updateSpokenName(owner, os.toByteArray(), codec);
        } catch (VMException ve) {
            Debug.reportErr("user", "errors", 2, "setSpokenName: Got exception: " + ve);
            throw ve;
        } finally {
            try {
                db.execute("delete from vm_message where messageid=" + "'OID_" + mbxOID + "';");
                db.commit();
                db.deleteLargeObject(mbxOID);
            } catch (VMException vex) {}
            VMDatabase.freeObject(db);
        }
    }

    public void setSpokenName(DataInputStream dis, String codec) throws VMException
    {

        VMDatabase db = VMDatabase.getObject();
        int spokenNameOID = 0;

        try {
            spokenNameOID = db.createLargeObjectFromSocketStream(dis);
            setSpokenName(spokenNameOID, codec);
        } catch (Exception e) {
            Debug.reportErr("user", "errors", 2, "setSpokenName: Got exception: " + e);
            throw new VMException("saveSpokenName");
        } finally {
            if (db != null)
                VMDatabase.freeObject(db);
        }
    }

    public void setSpokenName(DataInputStream dis) throws VMException
    {
        setSpokenName(dis, "G711");
    }

    public String getSpokenNameDN()
    {

        String dn = null;

        String owner = userDN;
        if (currentMailbox != null) {
            owner = currentMailbox.getMailboxOwner();
        }

        try {
            if (ldap.hasSpokenNameByName(owner)) {
                dn = userId + "-spokenName";
            }
        } catch (VMException vex) {}

        return dn;
    }

    /**
     * This method returns the user's spoken name.
     * 
     * @return the spoken name for this mailbox, or null if not available.
     */
    public byte[] getSpokenName()
    {

        // If a mailbox exists, return the owner's spoken name
        String owner = userDN;
        if (currentMailbox != null) {
            owner = currentMailbox.getMailboxOwner();
        }

        try {
            return ldap.getSpokenNameByName(owner);
        } catch (VMException ve) {
            return null;
        }
    }

    public void getSpokenName(OutputStream dos) throws VMException
    {

        try {
            byte[] spokenName = getSpokenName();
            if (spokenName != null) {
                dos.write(spokenName, 0, spokenName.length);
                dos.flush();
                dos.close();
            }
        } catch (Exception e) {
            Debug.reportErr("user", "errors", 2, "getSpokenName: Got exception: " + e);
            throw new VMException("Error in getSpokenName");
        }
    }

    /**
     * Set the password for this Voicemail User
     */
    public void setPassword(String password) throws VMException
    {

        UserManager um = FndnUserFactory.getInstance().getUserManager();
        try {
            User user = um.lookupUser(userId);
            PinID new_pin = new PinID(password, 0);
            new_pin.validate();
            user.setPIN(new_pin);
        } catch (Exception e) {
            Debug.reportErr("um2", "setPassword", 2, "Got exception: " + e.getMessage());
            throw new VMException(e);
        }

        incrementPinReset();

    }

    protected void incrementPinReset()
    {

        sysdbDir pinDir = null;
        sysdbAttr pattr = null;
        try {
            pinDir = new sysdbDir("/sw/security/stats");
            pattr = new sysdbAttr(pinDir, "pinAuth", "pinReset");
            pattr.increment();
            pattr.relse();
            pattr = null;
            pinDir.relse();
            pinDir = null;
        } catch (Exception e) {
            Debug.log(this, 3, "incrementPinReset: got exception: " + e);
        } finally {
            try {
                if (pattr != null)
                    pattr.relse();
            } catch (sysdbException e) {}
            try {
                if (pinDir != null)
                    pinDir.relse();
            } catch (sysdbException e) {}
        }
    }

    /**
     * This method marks the user as authenticated.
     */
    public void setAuthenticated()
    {
        this.authenticated = true;
    }

    protected boolean isAuthenticated()
    {
        return this.authenticated;
    }

    /**
     * This method returns true if the user has the specified privilege
     * 
     * @param priv the privilege to check.
     * @return true if the user has the specified privilege.
     */
    protected boolean hasPrivilege(String priv) throws VMException
    {

        if (privileges == null) {
            if (isGroup()) {
                privileges = ldap.getPrivilegesForGroup(userId);
            } else {
                privileges = ldap.getPrivilegesForUser(userId);
            }
        }

        for (int i = 0; i < privileges.length; i++) {
            if (privileges[i].equals(priv)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method returns true if the user has broadcast privilege.
     * 
     * @return true if the user has the broadcast privilege.
     */
    public boolean canSendBroadcastMsgs() throws VMException
    {
        return hasPrivilege("broadcast");
    }

    /**
     * This method returns true if the user has local-broadcast privilege.
     * 
     * @return true if the user has the local-broadcast privilege.
     */
    public boolean canSendLocalBroadcastMsgs() throws VMException
    {
        return hasPrivilege("local-broadcast");
    }

    protected void clearCurrentMailbox()
    {
        currentMailbox = null;
    }

    public void setTaskId(long id)
    {
        this.taskId = id;
    }

    public long getTaskId()
    {
        return this.taskId;
    }

    public void setSessionId(long sid)
    {
        this.sessionId = sid;
    }

    public long getSessionId()
    {
        return this.sessionId;
    }

    public int getPinStatus() throws xactSysdbException, nativeSysdbException
    {
        UserManager um = FndnUserFactory.getInstance().getUserManager();
        int pinStatus = PASSWORD_INVALID;
        try {
            User user = um.lookupUser(userId);
            if (user.isPinBlank()) {
                pinStatus = PASSWORD_BLANK;
            }
        } catch (Exception e) {
            Debug.reportErr("um2", "getPIN", 2, "Got exception: " + e.getMessage());
        }
        return pinStatus;
    }

    public void release()
    {
        this.ent = null;
        this.userDN = null;
        this.personalMailboxId = null;
        if (this.ownerMailboxIds != null) {
            this.ownerMailboxIds.removeAllElements();
            this.ownerMailboxIds = null;
        }
        if (this.userMailboxIds != null) {
            this.userMailboxIds.removeAllElements();
            this.userMailboxIds = null;
        }
        this.gdmInfo = null;
        return;
    }

    public String getDefaultFaxPrintNumber()
    {
        String numberOrURI = "";

        if (this.ent instanceof LocalUser) {
            try {
                numberOrURI = FaxGateway.getPrintFaxNumber(((LocalUser) ent).getSiteName());
            }
            catch (ConfigManagerException cmex) {
                Debug.log(this, 3, "ConfigManagerException: " + cmex.getMessage());
            }
        }

        return numberOrURI;
    }
}
