/*
 * Holds one voicemail mailbox's settings and counters as a plain in-memory object, filled either
 * through typed getters and setters or through string-keyed access. getProp and setProp read and
 * write the same eleven AVP_ attributes as strings, turning the 0/1 flags into "false"/"true" and
 * back, while getProperty returns a few fields and counters as objects for generic lookups. The
 * authorized-user list is kept apart from the owner, and the owner is only joined to it, as a
 * "uid=<owner>,<namespace>" string, in the copy GetAllUsers builds. No method is synchronized.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.util.ArrayList;

public class AVMMailbox implements AesopSystemObject
{
	/**
	 * Placeholder ID until setUniqueId or setProp("AVP_MBXNAME") replaces it; getUniqueId returns
	 * this same field.
	 */
	private String m_strMailboxId  = "Default Mailbox ID";
	/**
	 * Starts at 0, which equals TYPE_PERSONAL, so a freshly built mailbox counts as personal in
	 * IsPersonal until its type is set.
	 */
	private int    m_nType         = 0;
	private int    m_nMbxSize      = 999;
	private int    m_nMsgSize      = 999;
	private int    m_nExpTime      = 999;
	/**
	 * Flag where 0 means off and any other value reads back as "true" through getProp; setProp
	 * only ever stores 1 or 0.
	 */
	private int    m_nPlayTutorial = 1;
	private int    m_nTotalTime    = 999;
	private int    m_nTotalMsgs    = 999;
	private int    m_numNewMsgs;
	private int    m_numSavedMsgs;

	/**
	 * Same 0/non-zero convention as m_nPlayTutorial; the constructor sets it to 1.
	 */
	private int    m_nEnabled;
	private boolean m_bBusy;
	/**
	 * Bare user id, joined with m_sNamespace into "uid=<owner>,<namespace>" by GetAllUsers and
	 * getQualifiedOwner.
	 */
	private String m_sOwner        = "mbxuser";
	private String m_strDescription;
	/**
	 * Raw list of user strings without the owner; GetAuthUsers hands out this very list, not a
	 * copy.
	 */
	private ArrayList m_arrAuthUsers;
  	public static final int TYPE_GENERAL = 1;
  	public static final int TYPE_PERSONAL = 0;
  	public static final int PINLESS_LOGIN_NOT_ENABLED = 0;
  	public static final int PINLESS_LOGIN_FROM_SUB_PHONE_ENABLED= 1;
  	public static final int PINLESS_LOGIN_FROM_ANY_PHONE_ENABLED = 2;
  	public static final int ANNOUNCEMENT_ONLY_ENABLED = 1;

	private String m_sNamespace    = "ou=users,ou=branch123,o=company.example";
	private String primaryExtension;
	private boolean orphaned;
	private String orphanedTime;

	private int numDeletedMsgs;
	private int numBroadcastMsgs;
	private int numFutureMsgs;
	private String percentUsed;
	private int faxEnabled;
	private int numFaxMsgs;
	private String lastAccessedTime;
	private int pinlessLogin;
	private boolean announcementOnly;


	/**
	 * m_arrAuthUsers is never null: it is created here and SetAuthUsers(ArrayList) refuses null,
	 * which GetAllUsers and SetAuthUsers(String) rely on when they use it unchecked.
	 */
	public AVMMailbox()
	{	
		m_strDescription = "";
		m_nEnabled       = 1;
		m_arrAuthUsers   = new ArrayList();
	}

	public boolean IsPersonal()
	{
		if (m_nType == TYPE_PERSONAL)
			return true;
		else
			return false;
			
	}	
	
	public ArrayList GetAllUsers()
	{
		// create a new array list which has a copy of the auth users
		// append the owner to the end of that list and return that list.
		// This will help in maintaining the auth users list and the owner separate.
		
		ArrayList arrAllUsers = new ArrayList();
		// Same format as getQualifiedOwner; for an owner "u1" it is "uid=u1," followed by the
		// namespace.
		String strOwner = "uid=" + m_sOwner + "," + m_sNamespace;

		arrAllUsers.addAll(m_arrAuthUsers);
		// contains uses String.equals, so the owner is added only if no entry matches exactly; an
		// entry differing just in letter case still gets the owner appended after it.
		if (!arrAllUsers.contains(strOwner))
			arrAllUsers.add(strOwner);
		return arrAllUsers;
	}
	
	public ArrayList GetAuthUsers()
	{
		// Returns the live list, so a caller's changes alter this mailbox's authorized users
		// directly.
		return m_arrAuthUsers;
	}
	
	/**
	 * Keeps the caller's list object itself; a null argument leaves the current list in place and
	 * returns false.
	 */
	public boolean SetAuthUsers(ArrayList arrAuthUsers)
	{
		if(arrAuthUsers != null)
		{
			m_arrAuthUsers = arrAuthUsers;
			return true;
		}
		return false;
	}	

	/**
	 * Rebuilds the list from a ';'-separated string: it clears the current list object in place,
	 * so a list handed in through the other overload or taken from GetAuthUsers is emptied too,
	 * then adds each trimmed non-empty piece. A null or empty string leaves the list empty, and
	 * the result is true in every case.
	 */
	public boolean SetAuthUsers(String strAuthUsers)
	{
		int nEnd   = 0;
		String strUser = "";
		if(strAuthUsers == null)
		{
			strAuthUsers = "";
		}
		// make the array list empty
		m_arrAuthUsers.clear();
		while(strAuthUsers.length() > 0)
		{
			// For " a ; ;b": ';' at index 3 yields " a ", the rest " ;b" yields " ", which trims
			// to empty and is skipped, and "b" has no ';' and ends the loop, leaving ["a", "b"].
			nEnd = strAuthUsers.indexOf(';');
			if(nEnd== -1)
			{
				strUser = strAuthUsers;
				strAuthUsers = "";
			}
			else
			{
				strUser = strAuthUsers.substring(0, nEnd);
				strAuthUsers = strAuthUsers.substring(nEnd + 1);
			}
			// trim the string, i.e. remove leading and trailing spaces.
			strUser = strUser.trim();
			
			// add here into the vector, but check for 0-length strings
			if(strUser.length() > 0)
			{
				m_arrAuthUsers.add(strUser);
			}
		}
		return true;
	}

	/**
	 * Prints to standard output; authorized users are listed only for TYPE_GENERAL mailboxes, and
	 * the new, saved and other message counters are not printed.
	 */
	public void dump()
	{
		System.out.println ("Mailbox ID       : " + m_strMailboxId);
		System.out.println ("Type             : " + m_nType);
		System.out.println ("Description      : " + m_strDescription);
		System.out.println ("Owner            : " + m_sOwner);
		System.out.println ("Namespace        : " + m_sNamespace);
		System.out.println ("Max Size         : " + m_nMbxSize);
		System.out.println ("Max Message Size : " + m_nMsgSize);
		System.out.println ("Expiry Time      : " + m_nExpTime);
		System.out.println ("Play Tutorial    : " + m_nPlayTutorial);
		System.out.println ("Total Time       : " + m_nTotalTime);
		System.out.println ("Total Messages   : " + m_nTotalMsgs);
		System.out.println ("Enabled          : " + m_nEnabled);
		if (m_nType == TYPE_GENERAL)
		{
			for(int i = 0; i < m_arrAuthUsers.size(); i++)
				System.out.println("Authorized User  : " + m_arrAuthUsers.get(i));
		}
	}

	/**
	 * Matches the attribute name case-insensitively; flags come back as "false" for 0 and "true"
	 * for any other value, and an unknown name returns strDefaultValue. strAttrib must not be
	 * null, or equalsIgnoreCase throws.
	 */
	public String getProp(String strAttrib, String strDefaultValue)
	{
		if (strAttrib.equalsIgnoreCase("AVP_MBXNAME"))
			return String.valueOf(m_strMailboxId);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXTYPE"))
			return String.valueOf(m_nType);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXOWNER"))
			return m_sOwner;
		else if (strAttrib.equalsIgnoreCase("AVP_MBXDESCRIPTION"))
			return m_strDescription;
		else if (strAttrib.equalsIgnoreCase("AVP_MBXMBXSIZE"))
			return String.valueOf(m_nMbxSize);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXMSGSIZE"))
			return String.valueOf(m_nMsgSize);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXEXPTIME"))
			return String.valueOf(m_nExpTime);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXPLAYTUT"))
			return m_nPlayTutorial==0?"false":"true";
		else if (strAttrib.equalsIgnoreCase("AVP_MBXTOTALTIME"))
			return String.valueOf(m_nTotalTime);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXTOTALMSGS"))
			return String.valueOf(m_nTotalMsgs);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXENABLED"))
			return m_nEnabled==0?"false":"true";
		return strDefaultValue;
	}

	/**
	 * A null value is refused with false before the name is examined; an unknown name changes
	 * nothing yet still returns true. For both flags only "true" in any letter case stores 1, so
	 * "yes" or "1" store 0; a value written here, such as "TRUE" for AVP_MBXPLAYTUT, reads back
	 * through getProp as "true".
	 */
	public boolean setProp(String strAttrib, String value)
	{
		if(value == null)
		{
			return false;
		}

		if (strAttrib.equalsIgnoreCase("AVP_MBXNAME"))
			m_strMailboxId = value;
		else if (strAttrib.equalsIgnoreCase("AVP_MBXTYPE"))
			m_nType = AVMUtil.StringToInt(value);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXOWNER"))
			m_sOwner = value;
		else if (strAttrib.equalsIgnoreCase("AVP_MBXDESCRIPTION"))
			m_strDescription = value;
		else if (strAttrib.equalsIgnoreCase("AVP_MBXMBXSIZE"))
			m_nMbxSize = AVMUtil.StringToInt(value);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXMSGSIZE"))
			m_nMsgSize = AVMUtil.StringToInt(value);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXEXPTIME"))
			m_nExpTime = AVMUtil.StringToInt(value);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXPLAYTUT"))
			m_nPlayTutorial = value.equalsIgnoreCase("true")==true?1:0;
		else if (strAttrib.equalsIgnoreCase("AVP_MBXTOTALTIME"))
			m_nTotalTime = AVMUtil.StringToInt(value);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXTOTALMSGS"))
			m_nTotalMsgs = AVMUtil.StringToInt(value);
		else if (strAttrib.equalsIgnoreCase("AVP_MBXENABLED"))
			m_nEnabled = value.equalsIgnoreCase("true")==true?1:0;
		return true;
	}

	public String getDescription()
	{
		return m_strDescription;		
	}

	public void setDescription(String strDescription)
	{
		m_strDescription = strDescription;		
	}

	public int getMailboxSize()
	{
		return m_nMbxSize;		
	}

	public void setMailboxSize(int nSize)
	{
		m_nMbxSize = nSize;		
	}

	public int getMaximumMessageSize()
	{
		return m_nMsgSize;		
	}

	public void setMaximumMessageSize(int nSize)
	{
		m_nMsgSize = nSize;		
	}

	public int getTotalMessages()
	{
		return m_nTotalMsgs;		
	}

	public int getTotalTime()
	{
		return m_nTotalTime;		
	}

	public void setTotalMessages(int nSize)
	{
		m_nTotalMsgs = nSize;		
	}

	public void setTotalTime(int nTime)
	{
		m_nTotalTime = nTime;		
	}

	public int getNumNewMsgs()
	{
		return m_numNewMsgs;
	}

	public void setNumNewMsgs(int numMsgs)
	{
		m_numNewMsgs = numMsgs;
	}

	public int getNumSavedMsgs()
	{
		return m_numSavedMsgs;
	}

	public void setNumSavedMsgs(int numMsgs)
	{
		m_numSavedMsgs = numMsgs;
	}	

	public int getExpiryTime()
	{
		return m_nExpTime;		
	}

	public void setExpiryTime(int nExpTime)
	{
		m_nExpTime = nExpTime;		
	}

	public int getEnabled()
	{
		return m_nEnabled;		
	}

	public void setEnabled(int nEnabled)
	{
		m_nEnabled = nEnabled;		
	}

	public boolean getBusy()
	{
		return m_bBusy;		
	}

	public void setBusy(boolean bBusy)
	{
		m_bBusy = bBusy;		
	}

	public int getPlayTutorial()
	{
		return m_nPlayTutorial;		
	}

	public void setPlayTutorial(int nRep)
	{
		m_nPlayTutorial = nRep;		
	}	
	/**
	 * Same field that AVP_MBXNAME reads and writes.
	 */
	public String getUniqueId()
	{
		return m_strMailboxId;		
	}

	public void setUniqueId(String strMbxId)
	{
		m_strMailboxId = strMbxId;		
	}

	public String getOwner()
	{
		return m_sOwner;		
	}

	public void setOwner(String strOwner)
	{
		m_sOwner = strOwner;		
	}

	public String getNamespace()
	{
		return m_sNamespace;		
	}

	public void setNamespace(String strNamespace)
	{
		m_sNamespace = strNamespace;		
	}
	
	/**
	 * Builds the same string that GetAllUsers appends; a null owner or namespace appears in it as
	 * the text "null".
	 */
	public String getQualifiedOwner()
	{
		return "uid=" + m_sOwner + "," + m_sNamespace;
	}

	public String getPrimaryExtension()
	{
		return primaryExtension;
	}

	public void setPrimaryExtension(String primaryExtension)
	{
		this.primaryExtension = primaryExtension;
	}

	public int getType()
	{
		return m_nType;		
	}

	public void setType(int nMbxtype)
	{
		m_nType = nMbxtype;		
	}
	
	/**
	 * isOrphaned and getOrphaned return the same field.
	 */
	public boolean isOrphaned() 
	{
		return orphaned;
	}

	public boolean getOrphaned() 
	{
		return orphaned;
	}

	public void setOrphaned(boolean orphaned) 
	{
		this.orphaned = orphaned;
	}

	public String getOrphanedTime() 
	{
		return orphanedTime;
	}

	public void setOrphanedTime(String orphanedTime)
	{
		this.orphanedTime = orphanedTime;
	}

	/**
	 * Only the first four names match case-insensitively, the rest must match exactly, so "TYPE"
	 * works but "TotalMessages" returns null, as does any unknown name. int counters come back
	 * autoboxed as Integer; the string fields may be null.
	 */
	public Object getProperty(String propertyName)
	{
		if (propertyName.equalsIgnoreCase("owner"))
		{
			return this.getOwner();
		}
		else if (propertyName.equalsIgnoreCase("type"))
		{
			return new Integer(this.getType());
		}
		else if (propertyName.equalsIgnoreCase("primaryExtension"))
		{
			return this.getPrimaryExtension();
		}
		else if (propertyName.equalsIgnoreCase("description"))
		{
			return this.getDescription();
		}
		else if (propertyName.equals("totalMessages"))
		{
			return this.getTotalMessages();
		}
		else if (propertyName.equals("numNewMsgs"))
		{
			return this.getNumNewMsgs();
		}
		else if (propertyName.equals("numSavedMsgs"))
		{
			return this.getNumSavedMsgs();
		}		
		else if (propertyName.equals("numDeletedMsgs"))
		{
			return this.getNumDeletedMsgs();
		}		
		else if (propertyName.equals("numBroadcastMsgs"))
		{
			return this.getNumBroadcastMsgs();
		}		
		else if (propertyName.equals("numFutureMsgs"))
		{
			return this.getNumFutureMsgs();
		}
		else if (propertyName.equals("numFaxMsgs"))
		{
			return this.getNumFaxMsgs();
		}		
		else if (propertyName.equals("totalTime"))
		{
			return this.getTotalTime();
		}
		else if (propertyName.equals("mailboxSize"))
		{
			return this.getMailboxSize();
		}		
		else if (propertyName.equals("percentUsed"))
		{
			return getPercentUsed();
		}		
	 
		return null;   	
	}	

	public int getNumDeletedMsgs() {
		return numDeletedMsgs;
	}

	public void setNumDeletedMsgs(int numDeletedMsgs) {
		this.numDeletedMsgs = numDeletedMsgs;
	}

	public int getNumBroadcastMsgs() {
		return numBroadcastMsgs;
	}

	public void setNumBroadcastMsgs(int numBroadcastMsgs) {
		this.numBroadcastMsgs = numBroadcastMsgs;
	}

	public int getNumFutureMsgs() {
		return numFutureMsgs;
	}

	public void setNumFutureMsgs(int numFutureMsgs) {
		this.numFutureMsgs = numFutureMsgs;
	}

	/**
	 * Stored and returned as given; nothing here derives it from the size or message counts.
	 */
	public String getPercentUsed() {
		return percentUsed;
	}

	public void setPercentUsed(String percentUsed) {
		this.percentUsed = percentUsed;
	}

	public int getFaxEnabled() {
		return faxEnabled;
	}

	public void setFaxEnabled(int faxEnabled) {
		this.faxEnabled = faxEnabled;
	}

	public int getNumFaxMsgs() {
		return numFaxMsgs;
	}

	public void setNumFaxMsgs(int numFaxMsgs) {
		this.numFaxMsgs = numFaxMsgs;
	}

	public String getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void setLastAccessedTime(String lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	public int getPinlessLogin() {
		return pinlessLogin;
	}

	public void setPinlessLogin(int pinlessLogin) {
		this.pinlessLogin = pinlessLogin;
	}
	
	public boolean getAnnouncementOnly() {
		return announcementOnly;
	}

	public void setAnnouncementOnly(boolean announcementOnly) {
		this.announcementOnly = announcementOnly;
	}
	

}
