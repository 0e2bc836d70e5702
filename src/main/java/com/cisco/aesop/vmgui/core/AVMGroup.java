/*
 * Holds a group's extension, member, owner and parent-group lists on top of the shared user/group
 * base. It answers lookups by AVP_* name in getProp and by short key in getProperty. It also
 * formats the extensions as one comma-separated string with the primary extension in bold. Keys
 * that getProperty does not handle fall through to AVMUserGroup. The list getters return the
 * stored lists themselves, so callers that edit those lists change the group.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.vmgui.common.AVMUtil;

import java.util.ArrayList;

public class AVMGroup extends AVMUserGroup
{
    private ArrayList m_arrOwners;
    private ArrayList m_arrMembers;
    private String m_strGroupOwner = "";
    private String fullName;
    private String privilegesString;

    public AVMGroup ()
    {
        super (OBJ_GROUP);

        // The base constructor already made the extension and parent-group lists, and fresh empty
        // ones replace them here. With the owner and member lists also created, no list is null
        // after construction.
        m_arrExtensions = new ArrayList();
        m_arrMemberOfGroups = new ArrayList();
        m_arrOwners = new ArrayList();
        m_arrMembers = new ArrayList();
    }

    public Object clone ()
    {
        // Copies only the scalar fields. The new group starts with empty lists and a null
        // privileges string and language, so changes to the copy's lists never reach this group.
        AVMGroup nGroup = new AVMGroup ();

        nGroup.setId (getId ());
        nGroup.setFullName (getFullName ());
        nGroup.setDescription (getDescription ());
        nGroup.setPrimaryExtension (getPrimaryExtension ());
        nGroup.setPrimaryE164Number (getPrimaryE164Number ());
        nGroup.setFaxNumber (getFaxNumber ());

        return nGroup;
    }

    public String getId ()
    {
        return m_sUniqueId;
    }

    public void setId (String sId)
    {
        m_sUniqueId = sId;
    }

    public String getAllExtensions ()
    {
        return getExtension (true);
    }
    public ArrayList getExtensions ()
    {
        return m_arrExtensions;
    }

    public void setExtensions (ArrayList arrExt)
    {
        // Null becomes an empty list so the loops in getExtension and dump never meet null.
        if (arrExt == null)
            m_arrExtensions = new ArrayList ();
        else
            m_arrExtensions = arrExt;
    }

    public ArrayList GetMembers()
    {
        return m_arrMembers;
    }

    public boolean SetMembers(ArrayList members)
    {
        // Null leaves the current list in place and returns false. SetOwners and SetMemberOfGroups
        // follow the same rule.
        if(null == members)
            return false;

        m_arrMembers = members;
        return true;
    }

    public ArrayList GetOwners()
    {
        return m_arrOwners;
    }

    public boolean SetOwners(ArrayList owners)
    {
        if(null == owners)
            return false;

        m_arrOwners = owners;
        return true;
    }

    public boolean IsMember(String sMember)
    {
        // ArrayList.contains compares with equals, so a String member must match exactly,
        // including case.
        if(m_arrMembers.contains(sMember))
            return true;
        else
            return false;
    }

    public boolean IsOwner(String sOwner)
    {
        // Both branches are substring tests on the owner string. An argument containing '=' is
        // searched as given, while a bare name such as jdoe is searched as uid=jdoe.
        if(sOwner.indexOf('=') != -1){
            return m_strGroupOwner.indexOf(sOwner) != -1;
        }
        else{
            return m_strGroupOwner.indexOf("uid=" + sOwner) != -1;
        }
    }

    public ArrayList GetMemberOfGroups()
    {
        return m_arrMemberOfGroups;
    }

    public boolean SetMemberOfGroups(ArrayList arrGroups)
    {
        if(null == arrGroups)
            return false;

        m_arrMemberOfGroups = arrGroups;
        return true;
    }

    public void dump()
    {
        super.dump();

        // Extensions are cast to String, so any other element type throws ClassCastException here.
        // The other two lists print through toString.
        for (int i = 0; i < m_arrExtensions.size(); i++) 
            System.out.println ((String)m_arrExtensions.get(i));

        for (int i = 0; i < m_arrMemberOfGroups.size(); i++) 
            System.out.println (m_arrMemberOfGroups.get(i).toString());

        for (int i = 0; i < m_arrMembers.size(); i++) 
            System.out.println (m_arrMembers.get(i).toString());
    }

    public String getKeyPadMapping()
    {
        return AVMUtil.getKeyPadMapping(getUniqueId());
    }

    
    public  String getProp(String propName, String defaultVal)
    {
        // Names compare case-insensitively, and AVP_DESCRIPTION and AVP_DISPLAY_NAME both return
        // the description. Unknown names are logged and answered with defaultVal.
        if (propName.equalsIgnoreCase( "AVP_GROUPALIAS" ) )
        {
            return getUniqueId();
        }
        else if (propName.equalsIgnoreCase( "AVP_DESCRIPTION" ) || propName.equalsIgnoreCase( "AVP_DISPLAY_NAME" ))
        {
            return getDescription();
        }
        else if (propName.equalsIgnoreCase( "AVP_GROUPOWNER" ) )
        {
            return m_strGroupOwner;
        }
        else if (propName.equalsIgnoreCase( "AVP_DTMF_ACCESS_ID" ) )
        {
            return getPrimaryExtension();
        }
        else if (propName.equalsIgnoreCase( "AVP_TUI_LANG" ) )
        {
            return getLanguage();
        }
        else
        {
            // property that we don't support
            System.out.println("AVMGroup:74:Unknown Property - "
                    + propName);
            return defaultVal;
        }
    }
    
    public String getExtension(boolean bIncludePrimary)
    {
        String returnString = "";
        
        // put the main extension first and in bold if it exists and bIncludePrimary = true
        if (m_sPrimaryExtension.length() != 0 && bIncludePrimary)
        {
            returnString = returnString + "<b>" + m_sPrimaryExtension + "</b>";
        }
        
        // now go through all of the extensions
        for (int i = 0; i < m_arrExtensions.size(); i++)
        {
            // The separator goes in only after something is already written, so there is no
            // leading comma. Example: primary 100 and list [200, 300] give <b>100</b>, 200, 300
            // with true and 200, 300 with false. No entry is skipped for equalling the primary.
            if (returnString.length() != 0)
                returnString = returnString + ", ";
            
            returnString = returnString + (String) m_arrExtensions.get(i);
        }
        
        return returnString;
    }
    
    // this replaces the first entry of the group's extension list
    public void setExtension(String newExtension)
    {
        // Overwrites index 0 when the list has entries and appends otherwise, so this call never
        // adds a second entry.
        if (m_arrExtensions.size() > 0)
        {
            m_arrExtensions.set(0, newExtension);
        }
        else
        {
            m_arrExtensions.add(newExtension);
        }
    }

    /**
     * Gets the value that the key is mapped to, but also checks our internally
     * mapped values for very common cases first.
     */
    public Object getProperty(String key)
    {
        // Keys compare case-insensitively, and privileges and privilegesString return the same
        // value. Any other key, such as description, goes to AVMUserGroup.getProperty, which
        // returns null for keys it does not know.
        if (key.equalsIgnoreCase("id"))
        {
            return getId();
        }
        else if (key.equalsIgnoreCase("primaryExtension"))
        {
            return getPrimaryExtension();
        }
        else if (key.equalsIgnoreCase("privileges"))
        {
            return getPrivilegesString();
        }
        else if (key.equalsIgnoreCase("privilegesString"))
        {
            return getPrivilegesString();
        }
        else
        {
            return super.getProperty(key);
        }
    }
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }
    public String getFullName()
    {
        return fullName;
    }
    public void setPrivilegesString(String privilegesString)
    {
        this.privilegesString = privilegesString;
    }
    public String getPrivilegesString()
    {
        return privilegesString;
    }
}
