package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMGroup;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
 * Member of a distribution list.  This object can be a user or a
 * group.  It also has a property to indicate how it is related to
 * the distribution list.
 */
public class DListMember implements AesopSystemObject
{
    /**
     * Only AVMUser or AVMGroup is ever stored here, because the constructor rejects every other
     * type. The instanceof chains below rely on that.
     */
    private AesopSystemObject m_Member;
    private String m_sRelation;
    private String uniqueSelector; 
    private String relationship2;
    
	/**
	 * Constructor with an empty relationship to the
	 * Distribution List.
	 * 
	 * @param member The system object member.
	 * @throws AVMException Thrown if the specified system object is not
	 *                      a supported member.
	 */
    public DListMember(AesopSystemObject member) throws AVMException
    {
        // An empty relation, not null, so getRelationship returns "" for members built this way.
        this(member,"");
    }
    
	/**
	 * Constructor with a relationship to the Distribution List.
	 * 
	 * @param member The system object member.
	 * @param relation Relationship of member to the distribution list.
	 * @throws AVMException Thrown if the specified system object is not
	 *                      a supported member.
	 */
    public DListMember(AesopSystemObject member, String relation) throws AVMException
    {
        // The relation is stored unchecked and may be null. If the type check below throws, the
        // half-built object is discarded with it.
        m_sRelation = relation;
        // A null member also fails both instanceof tests and is rejected with AVMException.
        if (!((member instanceof AVMUser) || (member instanceof AVMGroup))) {
            throw new AVMException("Unknown type of Distribution List member " + member);
        }
        m_Member = member;
    }

	/**
	 * Returns member object for this distribution list member.
	 * 
	 * @return The member object.
	 */
    public AesopSystemObject getObject()
    {
        return m_Member;
    }

	/**
	 * Returns the relationship of this distribution list member to
	 * the Distribution List.
	 * 
	 * @return The distribution list member relationship.
	 */
    public String getRelationship()
    {
        // This is null if a null relation was passed in or set.
        return m_sRelation;
    }

	/**
	 * Sets the relationship of this distribution list member to
	 * the Distribution List.
	 * 
	 * @param relation The distribution list member relationship.
	 */
    public void setRelationship(String relation)
    {
        m_sRelation = relation;
    }
    
	/**
	 * Returns the type of distribution list member.
	 * 
	 * @return The type of the distribution list member: 1001 for a
	 *         user, 1002 for a group, 1004 otherwise.
	 */
    public int getType()
    {
            if (m_Member instanceof AVMUser) {
                // The type codes come from the member's class at call time; nothing else in this
                // object decides them.
                return 1001;
            }
            else if (m_Member instanceof AVMGroup) {
                return 1002;
            }
            else {
                return 1004;
            }
    }

	/**
	 * Returns unique id of the distribution list member.  For a local
	 * user, this is the user name.
	 * 
	 * @return The unique id of the distribution list member.
	 */
    public String getUniqueId()
    {
            if (m_Member instanceof AVMUser) {
                // For a user this is the user name. getOwner uses the user's getUniqueId instead,
                // so the two values can differ.
                return ((AVMUser)m_Member).getUsername();
            }
            else if (m_Member instanceof AVMGroup) {
                return ((AVMGroup)m_Member).getId();
            }
            else {
                return "";
            }
    }

	/**
	 * Returns the description of the distribution list member.  This is
	 * the user display name or the group description.
	 * 
	 * @return The description of the distribution list member.
	 */
    public String getDescription()
    {
            if (m_Member instanceof AVMUser) {
                return ((AVMUser)m_Member).getDisplayName();
            }
            else if (m_Member instanceof AVMGroup) {
                return ((AVMGroup)m_Member).getDescription();
            }
            else {
                return "";
            }
    }

	/**
	 * Returns the extensions associated with the distribution list
	 * member.
	 * 
	 * @return The extensions associated with the distribution list member.
	 */    
    public String getExtensions()
    {
        if (m_Member instanceof AVMUser) {
            return ((AVMUser)m_Member).getAllExtensions();
        }
        else if (m_Member instanceof AVMGroup) {
            return ((AVMGroup)m_Member).getAllExtensions();
        }
        else {
            return "";
        }
    }
    
	/**
	 * Returns owner of distribution list member.  This is the LDAP
	 * distinguished name.
	 * 
	 * @return The owner of distribution list member.
	 */
    public String getOwner()
    {
            if (m_Member instanceof AVMUser) {
	            AVMUser u = (AVMUser)m_Member;
				// For example, unique id "u1" in namespace "dc=example" gives
				// "uid=u1,ou=users,dc=example". There is no escaping of either part.
				return "uid="+u.getUniqueId()+",ou=users,"+u.getNamespace();
            }
            else if (m_Member instanceof AVMGroup) {
				AVMGroup g = (AVMGroup)m_Member;
				// Same form as for users, but under "ou=groups".
				return "uid="+g.getUniqueId()+",ou=groups,"+g.getNamespace();
            }
            else {
                return "";
            }
    }
    

    /**
     * @return The uniqueSelector.
     */
    public String getUniqueSelector()
    {
        // This is null until setUniqueSelector is called; the constructors never set it.
        return uniqueSelector;
    }


    /**
     * @param uniqueSelector The uniqueSelector to set.
     */
    public void setUniqueSelector(String uniqueSelector)
    {
        this.uniqueSelector = uniqueSelector;
    }


    /**
     * @return The relationship2.
     */
    public String getRelationship2()
    {
        // This is null until setRelationship2 is called.
        return relationship2;
    }


    /**
     * @param relationship2 The relationship2 to set.
     */
    public void setRelationship2(String relationship2)
    {
        this.relationship2 = relationship2;
    }


    /**
     * Returns propertys for the distribution member.<p>
     *  
     * The valid property values follow...<p>
     *
     *   description - Display name or description.<br>
     *   uniqueId - Unique id. <br>
     *   extensions - List of associated extensions.<br>
     *   relationship - Relationship to the distribution list.<br>
     *   relationship2 - Secondary relationship.
     * 
     * @param name The property name.
     * 
     * @return The value of the property, null if unknown.
     */
    public Object getProperty(String name)
    {
        // Names match case-insensitively, so "UNIQUEID" also works. A null name throws
        // NullPointerException. Owner and type are not reachable through this method.
        if (name.equalsIgnoreCase("uniqueId")) {
            return getUniqueId();
        }
        else if (name.equalsIgnoreCase("relationship")) {
            return getRelationship();
        }
        else if (name.equalsIgnoreCase("description")) {
            return getDescription();
        }
        else if (name.equalsIgnoreCase("extensions")) {
            return getExtensions();
        }
        else if (name.equalsIgnoreCase("relationship2")) {
            return getRelationship2();
        }
        else {
            return null;            
        }
    }
    
    /**
     * Dumps the internal values.
     */
    public void dump()
    {
    }
}
