/*
 * Holds one phone record: a tag, a MAC, a username and password, a list of button mappings and a
 * list of numbers. The two add methods keep both lists free of duplicates, but the setters can
 * replace either list. getNumbers joins the numbers for display, and getFullInformation combines
 * tag, MAC and that joined text. getProperty exposes tag, mac and numbers by name.
 */
package com.cisco.aesop.gui.cme;

import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.core.PhoneDevice;

import java.util.ArrayList;

public class EPhone implements AesopSystemObject, PhoneDevice 
{

    private ArrayList numberList; 
 
    private String username;
    private String password;
    private Integer tag;

    /**
     * addEPhoneDNTag casts each entry to String, so a list passed to the constructor or setMapping
     * must hold only Strings.
     */
    private ArrayList m_ButtonList; // dn_tag mappings
    private String mac;
    
    public EPhone()
    {
    	// The default tag is -1, the strings are empty and the button list is new.
    	this(new Integer(-1), "", "", "", new ArrayList());
    }

    public EPhone(Integer tag, String mac)
    {
    	this(tag, "", "", mac, new ArrayList());
    }


    public EPhone(Integer tag, String username, String password, String mac, ArrayList buttons)
    {
        this.mac=mac;
        m_ButtonList = buttons;
        this.username = username;
        this.password = password;
        this.tag = tag;
        // A null button list becomes an empty one so addEPhoneDNTag can always loop over it.
        if (m_ButtonList == null)
        	m_ButtonList = new ArrayList();
        numberList = new ArrayList();    
    }

    public void dump()
    {
    	System.out.println("Tag      : " + tag);
    	System.out.println("Username : " + username);
    	System.out.println("Password : " + password);
    	System.out.print("Numbers  : ");
    	for (int i=0;i<this.numberList.size();i++)
    		System.out.print((String)numberList.get(i) + " ");
    	System.out.println("");
    }

    /**
     * A linear search with equals; the tag is appended only if no equal string is present, so
     * adding "5" twice leaves one entry.
     */
    public void addEPhoneDNTag(String tag)
    {
    	int found=0;
    	// Make sure it doesn't exist
    	for (int i=0;i<this.m_ButtonList.size();i++)
    		if ( ((String)m_ButtonList.get(i)).equals(tag) == true)
    		{
    			found=1;
    			break;
    		}
    	
    	if (found==0)
    		m_ButtonList.add(tag);
    	
    }
    
    /**
     * The same rule applies to numbers: addNumber("100") twice leaves just ["100"], in insertion
     * order.
     */
    public void addNumber(String number)
    {
    	int found=0;
    	// Make sure it doesn't exist
    	for (int i=0;i<this.numberList.size();i++)
    		if ( ((String)numberList.get(i)).equals(number) == true)
    		{
    			found=1;
    			break;
    		}
    	
    	if (found==0)
    		this.numberList.add(number);
    }    
    
    

    /**
     * Method getUsername.
     * @return String
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Method setUsername.
     * @param username The username to set
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Method getPassword.
     * @return String
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Method setPassword.
     * @param password The password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Method getTag.
     * @return Integer
     */
    public Integer getTag()
    {
        return tag;
    }

    /**
     * Method setTag.
     * @param tag The tag to set
     */
    public void setTag(Integer tag)
    {
        this.tag = tag;
    }


    /**
     * Method setMapping.
     * @param buttons The buttons to set
     */
    public void setMapping(ArrayList buttons)
    {
    	// A non-null list is stored by reference, so later changes the caller makes to it show up
    	// here.
    	if (buttons == null)
    		m_ButtonList = new ArrayList();
    	else
    		this.m_ButtonList = buttons;
    }

    /**
     * Method getMapping.
     * @return ArrayList
     */
    public ArrayList getMapping()
    {
        // This returns the live list, so changes to it change this phone's mappings.
        return m_ButtonList;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public ArrayList getNumberList()
    {
        return numberList;
    }

    public void setNumberList(ArrayList numberList)
    {
        this.numberList = numberList;
    }
    
    /**
     * method getNumbers
     * @return String
     */
    public String getNumbers()
    { 
    	// The separator goes only between entries: ["100","200"] gives "100, 200", and an empty
    	// list gives "".
    	String ret = "";
    	for (int i=0;i<this.numberList.size();i++)
    	{
    		if (i!=0)
    			ret = ret + ", ";
    	
    		ret = ret + numberList.get(i);
    	}
    	return ret;
    }

    public int getNumNumbers()
    {
    	return numberList.size();
    }
    
    public String getFullInformation()
    {
    	// With tag 3, mac "abc" and numbers ["100","200"], this gives "3:abc:100, 200".
    	return getTag() + ":" + getMac() + ":" + getNumbers();
    }
    
    /**
     * Names are matched ignoring case, so "TAG" works. Any other name returns null, and a null
     * name throws NullPointerException.
     */
    public Object getProperty(String propName)
    {
    	if (propName.equalsIgnoreCase("tag"))
    		return getTag();
    	
    	if (propName.equalsIgnoreCase("mac"))
    		return getMac();
    	
    	if (propName.equalsIgnoreCase("numbers"))
    		return getNumbers();
    	
    	return null;
    }
}
