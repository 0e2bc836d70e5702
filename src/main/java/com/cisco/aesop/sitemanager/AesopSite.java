package com.cisco.aesop.sitemanager;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.util.Encode;

import java.util.HashMap;

/**
 *  This class represents all related fields of a site
 *  Class attributes are:
 *  name(in the getProperty() method): This is the name of the site.
 *  It has to be unique, no more than 32 characters and can not be empty
 *
 *  description: The given description of the site.  It can be empty.  No more than 64 characters
 *
 *  hostname: The mandatory hostname of the site.
 *  Can't be empty nor over 64 characters.
 * 
 *  webCredentials: The encoded web username and password used to exchange information with
 *  the site.  Username and password each no more than 64 characters.
 *
 *  xmlCredentials: The encoded xml username and password used to exchange information with
 *  the site.  Username and password each no more than 64 characters.
 *
 *  paCredentials: The encoded phone authentication username and password used to exchange 
 *  information with the site.  Username and password each no more than 64 characters.
 */
public class AesopSite
{
    /**
     * Fields start as empty strings, so a site built from its name alone returns "" from every
     * getter except getName.
     */
    private String name = "";
    private String description = "";
    private String hostname = "";
    private String webUsername = "";
    private String webPassword = "";
    private String webCredentials = "";
    private String xmlUsername = "";
    private String xmlPassword = "";
    private String xmlCredentials = "";
    private String paUsername = "";
    private String paPassword = "";
    private String paCredentials = "";

    //Creates a site with only its name set
    AesopSite(String name)
    {
        this.name = name;
    }

    /**
     * The credential arguments are the encoded column values; each is decoded into its username
     * and password pair.
     */
    AesopSite(String name, String description, String hostname, 
          String webCredentials, String xmlCredentials, String paCredentials)
    {
        Encode dec; 
        this.name  = name;
        this.description  = description;
        this.hostname = hostname;
        this.webCredentials = webCredentials;
        this.xmlCredentials = xmlCredentials;
        this.paCredentials = paCredentials;
        // Each pair is decoded under its own guard. A column that Encode cannot read leaves that
        // pair as "" and does not stop the other two.
        try {
            dec = new Encode(webCredentials);
            this.webUsername = dec.getUid();
            this.webPassword = dec.getPassword();
        } catch (Exception e) {}
        try {
            dec = new Encode(xmlCredentials);
            this.xmlUsername = dec.getUid();
            this.xmlPassword = dec.getPassword();
        } catch (Exception e) {}
        try {
            dec = new Encode(paCredentials);
            this.paUsername = dec.getUid();
            this.paPassword = dec.getPassword();
        } catch (Exception e) {}
    }
    
    /**
     * Deletes this object
     * @throws com.cisco.aesop.sitemanager.SiteException
     */
    public void delete() throws SiteException
    {
        // Goes through the helper so the "local" guard and the delete notification apply. This
        // object's fields are not changed.
        AesopSiteHelper.delete(name);
    }
    
    /**
     * Use this to obtain class attributes in String
     * Useful for debugging purposes
     *
     * @return string
     */
    @Override
    public String toString() {
        return "AesopSite,name=" + name + ",description=" + description + ",hostname=" + hostname +
                ",webUsername=" + this.webUsername + ",xmlUsername=" + this.xmlUsername + ",paUsername=" + this.paUsername;
    }
    
    /**
     * Sets description to the one specified
     * Max of 64 characters
     *
     */
    public void setDescription(String str) throws BadSyntaxException, SiteException
    {
        // Each setter wraps a single key and goes through setAttributes, so the same trimming,
        // length check, re-encoding and notification apply.
        HashMap attr = new HashMap();
        Trace.log("setDescription(" + str + ")");
        attr.put("description", str);
        setAttributes(attr);
    }
    
    /**
     *Sets hostname to given String
     */
    public void setHostname(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        Trace.log("setHostname(" + str + ")");
        attr.put("hostname", str);
        setAttributes(attr);
    }
    
    /**
     *Sets webUsername to given String
     */
    public void setWebUsername(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        Trace.log("setWebUsername(" + str + ")");
        attr.put("webUsername", str);
        setAttributes(attr);
    }
    
    /**
     *Sets webPassword to given String
     */
    public void setWebPassword(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        // Passwords are masked in the trace; usernames are logged as given.
        Trace.log("setWebPassword(*****)");
        attr.put("webPassword", str);
        setAttributes(attr);
    }
    
    /**
     *Sets xmlUsername to given String
     */
    public void setXmlUsername(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        Trace.log("setXmlUsername(" + str + ")");
        attr.put("xmlUsername", str);
        setAttributes(attr);
    }
    
    /**
     *Sets xmlPassword to given String
     */
    public void setXmlPassword(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        Trace.log("setXmlPassword(*****)");
        attr.put("xmlPassword", str);
        setAttributes(attr);
    }
    
    /**
     *Sets paUsername to given String
     */
    public void setPhoneAuthenticationUsername(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        Trace.log("setPaUsername(" + str + ")");
        attr.put("paUsername", str);
        setAttributes(attr);
    }
    
    /**
     *Sets paPassword to given String
     */
    public void setPhoneAuthenticationPassword(String str) throws BadSyntaxException, SiteException
    {
        HashMap attr = new HashMap();
        Trace.log("setPaPassword(*****)");
        attr.put("paPassword", str);
        setAttributes(attr);
    }
    
    /**
     * Use this to set attributes and its values for a 
     * target site.  All values should be Strings
     *
     * Attributes accepted:
     * <ul>
     *  <li>description,       String
     *  <li>hostname,          String
     *  <li>webUsername,       String
     *  <li>webPassword,       String
     *  <li>xmlUsername,       String
     *  <li>xmlPassword,       String
     *  <li>paUsername,        String
     *  <li>paPassword,        String
     * </ul>
     *
     *@param attr map of attributes to their values as Strings 
     *@throws BadSyntaxException if bad syntax
     */
    public void setAttributes(HashMap attr) throws BadSyntaxException, SiteException
    {
        // Modifies the caller's map: unchanged description and hostname keys are removed, and
        // encoded credential keys are added. A null value throws NullPointerException at trim(),
        // and a non-String value throws ClassCastException.
        String str;

        if(attr.containsKey("description")) {
            str = ((String)attr.get("description")).trim();
            AesopSiteHelper.checkStringSyntax("description", str);
            attr.put("description", str);
            // Dropping an unchanged value keeps it out of the UPDATE. If nothing remains, the
            // database is not touched.
            if(this.description.equals(str)) {
                attr.remove("description");
            }
        }

        if(attr.containsKey("hostname")) {
            str = ((String)attr.get("hostname")).trim();
            AesopSiteHelper.checkStringSyntax("hostname", str);
            attr.put("hostname", str);
            if (this.hostname.equals(str)) {
                attr.remove("hostname");
            }
        }

        /* Handling webCredentials */
        if (attr.containsKey("webUsername") || attr.containsKey("webPassword")) {
            // Re-encrypt with the new value and the current other one
            String webUsername = this.webUsername,
                    webPassword = this.webPassword;
            Encode enc;
            if (attr.containsKey("webUsername")) {
                webUsername = ((String)attr.get("webUsername")).trim();
                AesopSiteHelper.checkStringSyntax("webUsername", webUsername);
            } 
            if (attr.containsKey("webPassword")) {
                webPassword = ((String)attr.get("webPassword")).trim();
                AesopSiteHelper.checkStringSyntax("webPassword", webPassword);
            } 
            // The encoded pair always holds both halves. For example, a new webUsername "bob" with
            // a current password "pw" gives Encode("bob", "pw"). The result replaces the whole
            // webCredentials column.
            enc = new Encode(webUsername, webPassword);
            attr.put("webCredentials", enc.Encrypt());
        }

        /* Handling xmlCredentials */ 
        if (attr.containsKey("xmlUsername") || attr.containsKey("xmlPassword")) {
            // Re-encrypt with the new value and the current other one
            String xmlUsername = this.xmlUsername,
                    xmlPassword = this.xmlPassword;
            Encode enc;
            if (attr.containsKey("xmlUsername")) {
                xmlUsername = ((String)attr.get("xmlUsername")).trim();
                AesopSiteHelper.checkStringSyntax("xmlUsername", xmlUsername);
            } 
            if (attr.containsKey("xmlPassword")) {
                xmlPassword = ((String)attr.get("xmlPassword")).trim();
                AesopSiteHelper.checkStringSyntax("xmlPassword", xmlPassword);
            } 
            enc = new Encode(xmlUsername, xmlPassword);
            attr.put("xmlCredentials", enc.Encrypt());
        }
        
        /* Handling paCredentials */
        if (attr.containsKey("paUsername") || attr.containsKey("paPassword")) {
            // Re-encrypt with the new value and the current other one
            String paUsername = this.paUsername,
                    paPassword = this.paPassword;
            Encode enc;
            if (attr.containsKey("paUsername")) {
                paUsername = ((String)attr.get("paUsername")).trim();
                AesopSiteHelper.checkStringSyntax("paUsername", paUsername);
            } 
            if (attr.containsKey("paPassword")) {
                paPassword = ((String)attr.get("paPassword")).trim();
                AesopSiteHelper.checkStringSyntax("paPassword", paPassword);
            } 
            enc = new Encode(paUsername, paPassword);
            attr.put("paCredentials", enc.Encrypt());
        }

        // The database is written before this object is updated, so a BadSyntaxException thrown
        // above changes neither.
        AesopDBAccess.setAttributes(name, attr);
        // A failed change notification is only logged; the stored update stays.
        try {
            sysdbAccess dbaccess = new sysdbAccess("/sw/apps/sitemanager");
            try {
                dbaccess.set("notification", "change", new attrValue(this.name));
            } finally {
                dbaccess.relse();
            }
        } catch (sysdbException e) {
            Trace.log("sysdbException: " + e.getMessage());
            // ignore.
        }
        // Fields are refreshed from the map after the write. A key removed above as unchanged
        // keeps its current value.
        if(attr.containsKey("description")) description = ((String)attr.get("description")).trim();
        if(attr.containsKey("hostname")) hostname = ((String)attr.get("hostname")).trim();
        // Username and password keys both refresh the credentials string from the same encoded
        // entry, so setting either one updates it.
        if(attr.containsKey("webUsername")) {
            this.webUsername = ((String)attr.get("webUsername")).trim();
            this.webCredentials = (String)attr.get("webCredentials");
        } 
        if(attr.containsKey("webPassword")) {
            this.webPassword = ((String)attr.get("webPassword")).trim();
            this.webCredentials = (String)attr.get("webCredentials");
        } 
        if(attr.containsKey("xmlUsername")) {
            this.xmlUsername = ((String)attr.get("xmlUsername")).trim();
            this.xmlCredentials = (String)attr.get("xmlCredentials");
        } 
        if(attr.containsKey("xmlPassword")) {
            this.xmlPassword = ((String)attr.get("xmlPassword")).trim();
            this.xmlCredentials = (String)attr.get("xmlCredentials");
        }
        if(attr.containsKey("paUsername")) {
            this.paUsername = ((String)attr.get("paUsername")).trim();
            this.paCredentials = (String)attr.get("paCredentials");
        } 
        if(attr.containsKey("paPassword")) {
            this.paPassword = ((String)attr.get("paPassword")).trim();
            this.paCredentials = (String)attr.get("paCredentials");
        }
    }
    
    /**
     * These are used to obtain the values of the specified attributes 
     */
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getHostname() { return hostname; }
    public String getWebUsername() {return this.webUsername;}
    public String getWebPassword() {return this.webPassword;}
    public String getXmlUsername() {return this.xmlUsername;}
    public String getXmlPassword() {return this.xmlPassword;}
    public String getPhoneAuthenticationUsername() {return this.paUsername;}
    public String getPhoneAuthenticationPassword() {return this.paPassword;}

    /**
     * Get property by name.
     *
     * @param name The name of the property to get. Currently supported
     *             properties are: name, description, hostname, webUsername,
     *             webPassword, xmlUsername, xmlPassword, paUsername, paPassword.
     *
     * @return Object that represents value or null if no such property.
     * 
     */
    public Object getProperty(String name)
    {
      // A null name throws NullPointerException and an unknown name returns null. The keys match
      // those accepted by setAttributes, plus "name".
      if( name.equals("name"))
        return this.getName();                
      if( name.equals("description"))
        return this.getDescription();                
      if( name.equals("hostname"))
        return this.getHostname();                
      if( name.equals("webUsername") )
        return this.getWebUsername();
      if( name.equals("webPassword"))
        return this.getWebPassword();
      if( name.equals("xmlUsername") )
        return this.getXmlUsername();
      if( name.equals("xmlPassword") )
        return this.getXmlPassword();     
      if( name.equals("paUsername") )
        return this.getPhoneAuthenticationUsername();
      if( name.equals("paPassword") )
        return this.getPhoneAuthenticationPassword();     
      return null;
    }
}
