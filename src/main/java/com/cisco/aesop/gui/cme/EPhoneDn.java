package com.cisco.aesop.gui.cme;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Object for an "ephone-dn" (or directory number).
 */
public class EPhoneDn implements AesopSystemObject
{
	/**
	 * These are the values stored by setType and setSubType. The subtype constructor always sets
	 * the type to DN_MWI.
	 */
	public static final int DN_NORMAL	= 10;
	public static final int DN_MWI		= 40;
	public static final int DN_MWI_ON	= 41;
	public static final int DN_MWI_OFF	= 42;
	public static final int DN_MWI_ON_OFF	= 43;
	public static final int DN_OTHER	= 90;

	private int m_nType;
	private int m_nSubType;
	private Integer m_nTag;
	private String m_sNumber; // Primary Number
	/**
	 * Stays null unless setSecondaryNumber is called, because no constructor sets it.
	 */
	private String m_sSecondaryNumber; // Secondary Number
	private String m_sName;
	/**
	 * Holds Integer phone values. It is null until the first addPhoneAssoc, so getPhoneList may
	 * return null.
	 */
	private List m_Phones; // phones this ephone-dn is assigned to
	private String cfa;//call forward all number
	private String cfna;//call forward no answer number
	private String cfb;//call forward busy number
	private String cfnaTime;//the time before forwarding to no-answer

	public EPhoneDn()
	{
		// Tag 0 with an empty number and name.
		this(new Integer(0), "", "");
	}
	
	public EPhoneDn(Integer tag, String number, String name)
	{
		m_nType = DN_NORMAL;
		m_nTag = tag;
		m_sNumber = number;
		m_sName = name;
		cfa = "";
		cfb = "";
		cfna="";
		cfnaTime="";
		m_Phones = null;
	}

	/**
	 * Here the tag, number, name and forward fields all stay null. Comparing such an entry with
	 * EPhoneDnComparator throws.
	 */
	public EPhoneDn(int subtype)
	{
		m_nType = DN_MWI;
		m_nSubType = subtype;
	}
	


	//-------------------------------------------------
	public int getType()
	{
		return m_nType;
	}
	
	public void setType(int type)
	{
		m_nType = type;
	}	

	public int getSubType()
	{
		return m_nSubType;
	}

	public void setSubType(int nSubType)
	{
		this.m_nSubType = nSubType;
	}

	//-------------------------------------------------
	public final Integer getTag()
	{
		return m_nTag;
	}

	public final String getName()
	{
		return m_sName;
	}

	public void setName (String name)
	{
		m_sName = name;
	}

	public final String getNumber()
	{
		return m_sNumber;
	}

	public void dump()
	{
		System.out.println("Tag     : " + m_nTag);
		System.out.println("Number  : " + m_sNumber);
		System.out.println("Number 2: " + m_sSecondaryNumber);
		System.out.println("Name    : " + m_sName);
	}

	public List getPhoneList()
	{
		return m_Phones;
	}

	/**
	 * Creates the list on first use and adds each phone only once, matching by int value.
	 */
	public void addPhoneAssoc(int phone)
	{
		if (m_Phones == null)
			m_Phones = new ArrayList();

		//if not already in list, then add
		for (int i=0;i<m_Phones.size();i++)
			if (((Integer)m_Phones.get(i)).intValue() == phone)
				return;
		
		// Not found, so add to list
		m_Phones.add(new Integer(phone));
	}

	/**
	 * Removes the first matching entry. Returns false if the list was never created or the phone
	 * is not in it.
	 */
	public boolean delPhoneAssoc(int phone)
	{
		if (m_Phones == null)
			return false;
		
		for (int i=0;i<m_Phones.size();i++)
		{
			if (((Integer)m_Phones.get(i)).intValue() == phone)
			{
				m_Phones.remove(i);
				return true;
			}
		}
		return false;
	}

	public String getSecondaryNumber()
    {
        return m_sSecondaryNumber;
    }
	
	public void setSecondaryNumber( String number )
    {
        m_sSecondaryNumber = number;
    }
	
	/**
	 * @return Returns the cfa.
	 */
	public String getCfa() 
	{
		return cfa;
	}
	/**
	 * @param cfa The cfa to set.
	 */
	public void setCfa(String cfa) 
	{
		this.cfa = cfa;
	}
	/**
	 * @return Returns the cfna.
	 */
	public String getCfna() 
	{
		return cfna;
	}
	/**
	 * @param cfna The cfna to set.
	 */
	public void setCfna(String cfna) 
	{
		this.cfna = cfna;
	}
	/**
	 * @return Returns the cfb.
	 */
	public String getCfb() 
	{
		return cfb;
	}
	/**
	 * @param cfb The cfb to set.
	 */
	public void setCfb(String cfb) {
		this.cfb = cfb;
	}
	/**
	 * @return Returns the cfnaTime.
	 */
	public String getCfnaTime() 
	{
		return cfnaTime;
	}
	/**
	 * @param cfnaTime The cfnaTime to set.
	 */
	public void setCfnaTime(String cfnaTime) 
	{
		this.cfnaTime = cfnaTime;
	}
    
    /**
     * Return the value of the named property.
     * 
     * @param propName
     * @return value of property, or null if the property does not exist.
     */
    public Object getProperty(String propName)
    {
        // Only "number" is known, matched ignoring case. A null name throws.
        if (propName.equalsIgnoreCase("number"))
            return getNumber();
        
        else
            return null;
    }
}
