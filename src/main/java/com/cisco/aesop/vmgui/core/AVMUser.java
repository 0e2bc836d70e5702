/*
 * Models a user on top of the shared user/group base: first, last and display names, password,
 * PIN, nickname, extension and parent-group lists, and two unlock times. getProp and setProp read
 * and write a fixed set of AVP_* names. getProperty answers short keys and passes the rest to
 * AVMUserGroup. getExtension builds the comma-separated extension string that the two string
 * getters expose, and generateNewPassword is a static helper that needs no instance.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.vmgui.common.AVMUtil;

import java.security.SecureRandom;
import java.util.ArrayList;

public class AVMUser extends AVMUserGroup
{
    private String m_strFirstName = "Default First Name";
    private String m_strLastName = "Default Last Name";
    private String m_strDisplayName = "Default Display Name";
    private String m_strPassword;
    private String m_strOwnedMbx;
    private String pin;
    private String nickName;
	private long passwordUnlockTime = -1;
	private long pinUnlockTime = -1;

    public AVMUser ()
    {
        super (OBJ_USER);

            // Replaces the two lists the base constructor created with new empty ones, so both
            // start empty and non-null.
            m_arrExtensions = new ArrayList();
        m_arrMemberOfGroups = new ArrayList();
    }

    public ArrayList getExtensions ()
    {
        return m_arrExtensions;
    }

    public void setExtensions (ArrayList arrExt)
    {
        // Null becomes an empty list so getNumberOfExtensions and getExtension never dereference
        // null.
        if (arrExt == null)
            m_arrExtensions = new ArrayList ();
        else
            m_arrExtensions = arrExt;
    }

    public int getNumberOfExtensions ()
    {
        return m_arrExtensions.size();
    }

    public ArrayList GetMemberOfGroups()
    {
        return m_arrMemberOfGroups;
    }

    public boolean SetMemberOfGroups(ArrayList arrGroups)
    {
        // Null leaves the current list unchanged and is reported only through the false return.
        if(null == arrGroups)
            return false;

        m_arrMemberOfGroups = arrGroups;
        return true;
    }

    public void dump()
    {
        super.dump();
        System.out.println(m_strFirstName);
        System.out.println(m_strLastName);
        System.out.println(m_strDisplayName);
        // the password itself is never printed
        System.out.println(m_strPassword != null ? "********" : null);
        System.out.println(m_strOwnedMbx);

        for (int i = 0; i < m_arrExtensions.size(); i++)
            System.out.println ((String)m_arrExtensions.get(i));

        // Both lists are cast to String, so a non-String element in either one throws
        // ClassCastException here.
        for (int i = 0; i < m_arrMemberOfGroups.size(); i++)
            System.out.println ((String)m_arrMemberOfGroups.get(i));
    }

    public  String getProp(String propName, String defaultVal)
    {
        // Names compare case-insensitively. AVP_PW_DTMF returns the stored password in clear, and
        // unknown names are logged and answered with defaultVal.
        if (propName.equalsIgnoreCase( "AVP_ALIAS" ) )
        {
            return getUniqueId();
        }
        else if (propName.equalsIgnoreCase( "AVP_FIRST_NAME" ) )
        {
            return m_strFirstName;
        }
        else if (propName.equalsIgnoreCase( "AVP_LAST_NAME" ) )
        {
            return m_strLastName;
        }
        else if (propName.equalsIgnoreCase( "AVP_DISPLAY_NAME" ) )
        {
            return m_strDisplayName;
        }
        else if (propName.equalsIgnoreCase( "AVP_DTMF_ACCESS_ID" ) )
        {
            return getPrimaryExtension();
        }
        else if (propName.equalsIgnoreCase( "AVP_PW_DTMF" ) )
        {
            return m_strPassword;
        }
        else if (propName.equalsIgnoreCase( "AVP_TUI_LANG" ))
        {
            return getLanguage();
        }
        else
        {
            // property that we don't support
            System.out.println("AVMUser:60:Unknown Property - "  + propName);
            return defaultVal;
        }
    }

    public  boolean setProp(String propName, String newVal)
    {
        // A null value is refused with false before any field changes. An unknown name is only
        // logged and the method still returns true, so true does not prove that the value was
        // stored.
        if (newVal == null)
            return false;

        if (propName.equalsIgnoreCase( "AVP_ALIAS" ) )
        {
            // The alias is the unique id, which is the same value getUsername returns.
            setUniqueId(newVal);
        }
        else if (propName.equalsIgnoreCase( "AVP_FIRST_NAME" ) )
        {
            m_strFirstName = newVal;
        }
        else if (propName.equalsIgnoreCase( "AVP_LAST_NAME" ) )
        {
            m_strLastName = newVal;
        }
        else if (propName.equalsIgnoreCase( "AVP_DISPLAY_NAME" ) )
        {
            m_strDisplayName = newVal;
        }
        else if (propName.equalsIgnoreCase("AVP_PW_DTMF"))
        {
            m_strPassword = newVal;
        }
        else if (propName.equalsIgnoreCase( "AVP_TUI_LANG" ))
        {
            setLanguage(newVal);
        }
        else
        {
            // property that we don't support
            System.out.println("AVMUser:81:Unknown Property - " + propName);
        }

        return true;
    }

    /** Generates a new eight-digit numeric password. */
    public static String generateNewPassword()
    {
        SecureRandom r = new SecureRandom();
        int newPasswordLen = 8;
        String newPassword = "";
        for(int i = 0; i < newPasswordLen; i++)
        {
            // nextInt may be negative, so the remainder ranges from -9 to 9 and abs folds it to 0
            // through 9. For example, -1234567 % 10 is -7, which gives the digit 7. Eight passes
            // build an eight-character digit string that may start with zero, so it must stay a
            // String rather than become a number.
            newPassword += Math.abs(r.nextInt() % 10);
        }
        return newPassword;
    }

    public String getKeyPadMapping()
    {
        // The last name's keypad mapping comes first, followed by the first name's.
        return AVMUtil.getKeyPadMapping(m_strLastName) + AVMUtil.getKeyPadMapping(m_strFirstName);
    }

    public String getUsername()
    {
        return getUniqueId();
    }

    public void setUsername(String username)
    {
        setUniqueId(username);
    }

    public String getAllExtensions()
    {
        return getExtension(true);
    }
    public String getExtensionsString()
    {
        return getExtension(false);
    }

    public String getExtension(boolean bIncludePrimary)
    {
        String returnString = "";

        // put the main extension first and in bold if it exists and bIncludePrimary == true
        if (m_sPrimaryExtension.length() != 0 && bIncludePrimary == true)
        {
            returnString = returnString + "<b>" + m_sPrimaryExtension + "</b>";
        }

        // now go through all of the extensions
        for (int i = 0; i < m_arrExtensions.size(); i++)
        {
            // An entry is skipped only when a primary exists, bIncludePrimary is true and the
            // entry equals the primary, so the primary never appears twice. Example: primary 100
            // and list [100, 200] give <b>100</b>, 200 with true and 100, 200 with false.
            if (m_sPrimaryExtension.length() == 0 || bIncludePrimary == false || m_sPrimaryExtension.equals((String)m_arrExtensions.get(i)) == false)
            {
                if (returnString.length() != 0)
                    returnString = returnString + ", ";

                returnString = returnString + (String) m_arrExtensions.get(i);
            }
        }

        return returnString;
    }

    public String getDisplayName()
    {
        return m_strDisplayName;
    }

    public void setDisplayName(String displayName)
    {
        m_strDisplayName = displayName;
    }

    public String getFirstName()
    {
        return m_strFirstName;
    }

    public void setFirstName(String firstName)
    {
        m_strFirstName = firstName;
    }

    public String getLastName()
    {
        return m_strLastName;
    }

    public void setLastName(String lastName)
    {
        m_strLastName = lastName;
    }
    public String getPassword()
    {
        return m_strPassword;
    }

    public void setPassword(String password)
    {
        m_strPassword = password;
    }

    public String getPIN()
    {
        return pin;
    }

    public void setPIN(String pin)
    {
        this.pin = pin;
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
     * Gets the value that the key is mapped to, but also checks our internally
     * mapped values for very common cases first.
     */
    public Object getProperty(String key)
    {
        // Keys compare case-insensitively. Anything not matched here, such as uniqueId or
        // description, is answered by AVMUserGroup.getProperty.
        if (key.equalsIgnoreCase("username"))
        {
            return getUsername();
        }
        else if (key.equalsIgnoreCase("displayName"))
        {
            return getDisplayName();
        }
        else if (key.equalsIgnoreCase("primaryExtension"))
        {
            return getPrimaryExtension();
        }
        else if (key.equalsIgnoreCase("firstName"))
        {
            return getFirstName();
        }
        else if (key.equalsIgnoreCase("lastName"))
        {
            return getLastName();
        }
        else if (key.equalsIgnoreCase("allExtensions"))
        {
            return getAllExtensions();
        }
        else if (key.equalsIgnoreCase("extensionsString"))
        {
            return getExtensionsString();
        }
        else
        {
            return super.getProperty(key);
        }
    }

	public long getPasswordUnlockTime() {
	    // Both unlock times start at -1 until a setter is called, and this class only stores and
	    // returns them.
	    return passwordUnlockTime;
	}
	
	public void setPasswordUnlockTime(long unlockTime) {
	    this.passwordUnlockTime = unlockTime;
	}
	
	public long getPinUnlockTime() {
	    return pinUnlockTime;
	}
	
	public void setPinUnlockTime(long unlockTime) {
	    this.pinUnlockTime = unlockTime;
	}
}
