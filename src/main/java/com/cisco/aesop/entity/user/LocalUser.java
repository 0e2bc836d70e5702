/*
 * Represents one locally stored user whose attributes are sysdb entries under
 * /sw/local/users/<id>, grouped into categories such as Name, TelephoneNumbers, Email and
 * Password. Construction reads each attribute into a cached field through getAttribute and
 * getAttributeInt, and the getters then serve those cached values, turning null into an empty
 * string. Setters and setAttributes write to sysdb first and update the cache only after the write
 * succeeds. setAttributes also hands the whole attribute map to UserHelper's extra user
 * properties, which is where siteName is kept. The spoken name is fetched from a shared LDAP agent
 * and can be written to a uniquely named temporary wave file, PIN changes go through a separate
 * user manager, and notification profile calls are delegated to ProfileManager.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.Debug;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.entity.notification.ProfileManager;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.QueryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * <p>Title: LocalUser</p>
 * <p>Description: create a local user instance</p>
 */
public class LocalUser extends UserImpl implements Notifiable, AesopConstants, UserError
{
   /**
    * Replaced with a new map on each getAttributes call; the map returned to the caller is this
    * field's current instance.
    */
   HashMap hmap;

   /**
    * Root sysdb directory for local users; per-user attributes live in localPath + "/" + id, while
    * delete writes to this root directory itself.
    */
   private static final String localPath = "/sw/local/users";
   private String givenName;
   private String displayName;
   private String surName;
   private String language;
   private String primaryE164;
   private String primaryEmailAddress;
   private String epageAddress;
   private String password;
   private String pin;

   private static int INITIAL = 1;
   private static int NOT_INITIAL = 0;

   private String keyPadMap = null;
   private String keyPadMapFirstLast = null;

   private String spokenNameFormat = null;
   private String spokenNameUrl = null;
   /**
    * Set only by setAuthenticated; nothing in this class clears it again.
    */
   private boolean isAuthenticated = false;
   /**
    * Cached path of the spoken-name wave file; null until getSpokenNameFileName writes one, and
    * reset to null if writing fails.
    */
   private String waveFileName = null;

   /**
    * Read from the Name/spokenName sysdb attribute as an int; any nonzero value makes
    * hasSpokenName return true, and a failed read leaves it at 0.
    */
   private int spokenName = 0;

   /**
    * Shared by all instances and obtained once, when the class is initialized.
    */
   private static LdapAgent ldapAgent = UserHelper.getLdapAgent();
   private static final String TMP_DIR = "/usr/wfavvid/temp/";
   /**
    * Remembers that createTmpDir has succeeded so the directory check stops after the first
    * success; only read and written inside that synchronized static method.
    */
   private static boolean dirExists = false;
   /**
    * One-element array used both as the counter behind getFileNameAddon and as the lock object
    * that serializes its updates across all instances.
    */
   private static int[] fileNameAddon = {0};

   /**
    * Starts empty, then getAllAttributes replaces it with the stored siteName or with "local".
    */
   private String siteName = new String("");

   /**
    * Bit masks passed to atraceLog.if_trace to decide whether an area is traced; each is a
    * distinct power of two so they can be tested independently.
    */
   private static int T_GET_ATTR = 1, T_SET_ATTR = 2,
              T_GET_ALL_ATTRS = 4, T_SET_ALL_ATTRS = 8,
              T_DELETE = 16, T_VALIDATE = 32, T_REFRESH = 64,
              T_AUTHENTICATE = 128,
              T_PRIVILEGE = 256;

   /**
    * Message identifiers passed as the last argument of atraceLog.log_str, one per traced
    * operation.
    */
   private static int M_GET_ATTR = 1, M_SET_ATTR = 2, M_DELETE = 3,
               M_REFRESH = 4,
               M_AUTHENTICATE = 5,
               M_PRIVILEGE = 6;
   /**
    * Trace handle looked up once per class and shared by every trace call in this file.
    */
   private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_LOCAL_USER);
   /**
    * Transient, so it is not serialized with the user; it is assigned in the constructor after the
    * attributes have been loaded.
    */
   private transient ProfileManager pManager = null;

   public LocalUser(String loginName, int type) throws AesopEntityException
   {
      this(loginName, type, null);
   }

   /**
    * Loads every cached field from sysdb, then applies attrs through setAttributes, so supplied
    * values overwrite the loaded ones and are also written back to sysdb. getAllAttributes builds
    * its sysdb paths from getId(), which is why it runs after the superclass constructor.
    */
   public LocalUser(String loginName, int type, HashMap attrs)
      throws AesopEntityException
   {
      super(loginName, type);
      getAllAttributes();
      pManager = ProfileManager.getInstance();

      if (attrs != null) 
      {
         setAttributes(attrs);
      }

   }

   /**
    * return the type for this user
    */

   public int getType()
   {
      return type;
   }

   /**
    * Returns the id for this user and can be used as a key
    * to look up the user in persistent storage.
    */

   public String getId()
   {
      return id;
   }

   /**
    * Each of these getters maps a null field, such as one left by a failed sysdb read, to an empty
    * string so callers do not receive null.
    */
   public String getCommonName()
   {
      if (commonName == null)
      {
         return "";
      }

      return commonName;
   }

   public String getGivenName()
   {
      if (givenName == null)
      {
         return "";
      }

      return givenName;
   }

   public String getDisplayName()
   {
      if (displayName == null)
      {
         return "";
      }

      return displayName;
   }

   public String getSurName()
   {
      if (surName == null)
      {
         return "";
      }

      return surName;
   }

   public String getPrimaryExtension()
   {
      if (primaryExtension == null)
      {
         return "";
      }

      return primaryExtension;
   }

   public String getPrimaryEmailAddress()
   {
      if (primaryEmailAddress == null)
      {
         return "";
      }

      return primaryEmailAddress;
   }

   public String getEpageAddress()
   {
      if (epageAddress == null)
      {
         return "";
      }

      return epageAddress;
   }

   public String getKeyPadMapping()
   {
      if (keyPadMap == null)
      {
         return "";
      }

      return keyPadMap;
   }

   public String getKeyPadMappingFirstLast()
   {
      if (keyPadMapFirstLast == null)
      {
         return "";
      }

      return keyPadMapFirstLast;
   }

   /**
    * Not null after construction; it becomes null only if setAttributes is given a siteName key
    * mapped to null.
    */
   public String getSiteName()
   {
		 return siteName;
   }

   /**
    * Returns a String for the given attribute.
    * categoryName is the category name in sysdb,
    * attributeName is the attribute name under the
    * given category. If there is a problem reading
    * the attribute from sysdb, null is returned.
    */

   private String getAttribute(String categoryName,
								   String attributeName)
   {
      String attrVal = null;
      sysdbDir userDir   = null;
      sysdbAttr userAttr = null;

      if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
         atraceLog.log_str(traceHandle, "attrName: " + attributeName, M_GET_ATTR);
      }

      try
      {
         // Opens the user's own directory, e.g. /sw/local/users/jdoe for id jdoe, then the named
         // attribute inside the given category.
         userDir = new sysdbDir(localPath + "/" + getId());
         userAttr = new sysdbAttr(userDir, categoryName, attributeName);
         attrVal = userAttr.get(attrType.STR).str();
         userAttr.relse();
         // The attribute handle is nulled after release so that, if releasing the directory
         // throws, releaseHandles in the catch does not release the attribute a second time.
         userAttr = null;
         userDir.relse();
      }
      catch (sysdbException e)
      {
         // Any sysdb failure leaves attrVal null, which the public getters turn into an empty
         // string; the error is traced and logged but not rethrown.
         releaseHandles(userAttr, userDir);
         if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
            atraceLog.log_str(traceHandle,  "sysdb Exception in get Attribute: "
                        + e.getMessage(), M_GET_ATTR);
         }
        
         Debug.log(this, 1,
                   "sysdb Exception in get Attribute: "
                     + e.getMessage());
      }

      return attrVal;

   }  // END getAttribute

   /**
    * Returns an int for the given attribute.
    * categoryName is the category name in sysdb,
    * attributeName is the attribute name under the
    * given category. If there is a problem reading
    * the attribute from sysdb, the error is logged.
    */

   private int getAttributeInt(String categoryName,
								   String attributeName)
   {
      // Stays 0 when the read fails, so a missing int attribute cannot be told apart from a stored
      // 0.
      int attrVal = 0;
      sysdbDir userDir   = null;
      sysdbAttr userAttr = null;

      if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
         atraceLog.log_str(traceHandle,  "attrName: " + attributeName, M_GET_ATTR);
      }

      try
      {
         userDir = new sysdbDir(localPath + "/" + getId());
         userAttr = new sysdbAttr(userDir, categoryName, attributeName);
         attrVal = userAttr.get(attrType.INT32).int32();
         userAttr.relse();
         userAttr = null;
         userDir.relse();
      }
      catch (sysdbException e)
      {
         releaseHandles(userAttr, userDir);
         if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
            atraceLog.log_str(traceHandle,  "sysdb Exception in get Attribute: "
                        + e.getMessage(), M_GET_ATTR);
         }
        
         Debug.log(this, 1,
                   "sysdb Exception in get Attribute: "
                     + e.getMessage());
      }

      return attrVal;

   }  // END getAttributeInt

	/**
	 * Each read is independent: a failed attribute leaves only its own field null (or 0 for
	 * spokenName), and the remaining attributes still load.
	 */
	private void getAllAttributes()
   {
		// get all the attributes

		commonName = getAttribute("Name", "commonName");
		givenName = getAttribute("Name", "givenName");
		displayName = getAttribute("Name", "displayName");
		surName = getAttribute("Name", "surname");
		primaryExtension = getAttribute("TelephoneNumbers", "primaryExtension");
		primaryE164 = getAttribute("TelephoneNumbers", "primaryE164Number");
		primaryEmailAddress = getAttribute("Email", "primaryAddress");
		epageAddress = getAttribute("Email", "epageAddress");
		language = getAttribute("Language", "preferredLanguage");
		keyPadMap = getAttribute("AutoAttendantProfile", "keyPadMapping");
		keyPadMapFirstLast = getAttribute("AutoAttendantProfile", "keyPadMappingFirstLast");
		spokenNameUrl = getAttribute("SpokenName", "SpokenNameURL");
		spokenName  = getAttributeInt("Name", "spokenName");

      // siteName is read from UserHelper's extra user properties for this id rather than through
      // getAttribute; when absent it defaults to "local".
      siteName = (String)UserHelper.getExtraUserProperties(getId()).get("siteName");
      if (siteName == null)
      {
         siteName = new String("local");
      }

   }  // END getAllAttributes

   /**
    * Builds a fresh snapshot from the getters, so the values are empty strings rather than null;
    * the keys keypadMapping and SpokenNameURL are not written to sysdb by setAttributes, and
    * password and pin are not included.
    */
   public HashMap getAttributes()
   {

		hmap = new HashMap();
		hmap.put("commonName", getCommonName());
		hmap.put("givenName", getGivenName());
      hmap.put("displayName", getDisplayName());
		hmap.put("surName", getSurName());
		hmap.put("primaryExtension", getPrimaryExtension());
		hmap.put("primaryE164Number", getPrimaryE164Number());
		hmap.put("primaryEmailAddress", getPrimaryEmailAddress());
		hmap.put("epageAddress", getEpageAddress());
		hmap.put("preferredLanguage", getPreferredLanguage());
		hmap.put("keypadMapping", getKeyPadMapping());
		hmap.put("SpokenNameURL", getSpokenNameUrl());
      hmap.put("siteName", getSiteName());

		return hmap;

	}  // END getAttributes

    /**
     * password and pin are cached only when set through this object (setPassword or
     * setAttributes); getAllAttributes does not load them, so a fresh instance returns empty
     * strings here.
     */
    public String getPassword()
    {
	if(password == null)
	{
		return "";
	}
	return password;
    }

    public String getPin()
    {
 	if(pin == null)
	{
		return "";
	}

	return pin;
    }

    /**
     * Fetches this user's privilege names from QueryManager and returns true on the first
     * case-insensitive match, e.g. "Admin" matches "admin"; a null list or no match gives false.
     * Any exception is logged with the user id and rethrown unchanged.
     */
    public boolean isAllowedPrivilege(String privilege) throws Exception
    {
       if (atraceLog.if_trace(traceHandle, T_PRIVILEGE)) {
          atraceLog.log_str(traceHandle,  "userid " + getId(), M_PRIVILEGE);
       }

       try
       {
          String privileges [] = QueryManager.getPrivilegesForUser(getId());

          if (privileges != null)
          {
             for (int i=0; i < privileges.length; i++)
             {
                if (atraceLog.if_trace(traceHandle, T_PRIVILEGE)) {
                   atraceLog.log_str(traceHandle,  "privilege " + privileges[i], M_PRIVILEGE);
                }
                if (privileges[i].equalsIgnoreCase(privilege))
                {
                   if (atraceLog.if_trace(traceHandle, T_PRIVILEGE)) {
                      atraceLog.log_str(traceHandle,  "Returning true ", M_PRIVILEGE);
                   }
                   return true;
                }
             }
          }

          if (atraceLog.if_trace(traceHandle, T_PRIVILEGE)) {
             atraceLog.log_str(traceHandle,  "Returning false ", M_PRIVILEGE);
          }
          return false;
       }
       catch (Exception e)
       {

          if (atraceLog.if_trace(traceHandle, T_PRIVILEGE)) {
             atraceLog.log_str(traceHandle,  " isAllowedPrivilege  " + e.getMessage(), M_PRIVILEGE);
          }
          Debug.log(this, 3,
                     "isAllowedPrivilege " + e.getMessage() + " UserId " + getId());
          throw(e);

       }
    }

    public void setAuthenticated()
    {
	isAuthenticated = true;
    }
    public boolean isAuthenticated()
    {
	return isAuthenticated;
    }

	/**
	 * return the preferredLanguage for the given local
    * user.
	 */

	public String getPreferredLanguage()
   {
		if (language == null)
      {
			return "";
		}

		return language;

	}  // END getPreferredLanguage

	public String getPrimaryE164Number()
   {
		if (primaryE164 == null)
      {
			return "";
		}

		return primaryE164;
	}
   /**
    * Passes the id to getSpokenNameByDN on each call, ignoring the cached spokenName flag;
    * exceptions are only traced, and the method then returns null.
    */
   public byte[] getSpokenName()
   {
      byte[] spokenName = null;
      /*
       *Always look the name up in the LDAP server.
       */

      try
      {
         spokenName = ldapAgent.getSpokenNameByDN(id);
      }
      catch (Exception e)
      {
         if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
            atraceLog.log_str(traceHandle,  "Exception in getting spoken name from LDAP "
                                 + e.getMessage(), M_GET_ATTR);
         }
      }

      return spokenName;

   }



   /**
    * Writes the spoken name to a temporary wave file once per object and returns its path; later
    * calls return the cached path without fetching or rewriting anything.
    */
   public String getSpokenNameFileName() throws Exception
   {
      FileOutputStream writer = null;

      try
      {
         if (waveFileName == null)
         {
            createTmpDir();
            // The name joins id, primary extension and a class-wide counter, e.g. id jdoe,
            // extension 1234 and addon 7 give /usr/wfavvid/temp/jdoe12347.wav; a null extension is
            // concatenated as the text null.
            waveFileName = TMP_DIR+id+primaryExtension+getFileNameAddon()+".wav";
            File waveFile = new File(waveFileName);

            byte[] wave = getSpokenName();
            if (wave == null)
            {
               if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
                  atraceLog.log_str(traceHandle,  "Null bytearray from LDAP for Spoken Name ", M_GET_ATTR);
               }

               // Caught by the catch below and rethrown there as a new code-23 exception.
               throw (new AesopEntityException(23,
                        "Null byte array from LDAP"));
            }

            writer = new FileOutputStream(waveFile);
            writer.write(wave);
         }
      }
      catch (Exception e)
      {
			if (atraceLog.if_trace(traceHandle, T_GET_ATTR)) {
			   atraceLog.log_str(traceHandle,  "IO Error while writing spoken name to file "
                                 + e.getMessage(), M_GET_ATTR);
         }

         // don't keep the name of a file that was not written
         waveFileName = null;
         // Every failure here, including temp directory creation and file write errors, surfaces
         // to the caller as code 23.
         throw (new AesopEntityException(23,
                 e.getMessage()));
      }
      finally
      {
         // Closes the stream on both the success and failure paths; an IOException from close
         // propagates out, since the method declares throws Exception.
         if (writer != null)
         {
            writer.close();
         }
      }
      return waveFileName;

   }




   public boolean hasSpokenName()
   {
      if (spokenName == 0)
         return false;
      else
         return true;
   }

   public String getSpokenNameUrl()
   {
      if (spokenNameUrl == null)
      {
         return "";
      }

      return spokenNameUrl;
   }

   /**
    * Returns the id with a -spokenName suffix, e.g. jdoe-spokenName, only when the cached flag is
    * nonzero; otherwise returns null.
    */
   public String getSpokenNameDN() throws AesopEntityException
   {
      String dn = null;

      if (hasSpokenName() == true)
      {
         dn = (getId()) + ("-spokenName");
      }
      return dn;
   }





  public String getDescription()
  {
    if (description == null)
    {
	return "";
    }
    return description;
  }

   /**
    * Sets a String for the given attribute.
    * categoryName is the category name in sysdb,
    * attributeName is the attribute name under the
    * given category. If there is a problem writing
    * the attribute to sysdb, an AesopEntityException 
    * is thrown.
    */

   private void setAttribute(String categoryName,
			                    String attributeName,
			                    String attrVal) throws AesopEntityException
   {

      sysdbDir userDir   = null;
      sysdbAttr userAttr = null;

      if (atraceLog.if_trace(traceHandle, T_SET_ATTR)) {
         // password values are not written to the trace
         atraceLog.log_str(traceHandle,  "attrName: " + attributeName + " attrVal: "
                     + ("Password".equals(categoryName) ? "********" : attrVal),
                     M_SET_ATTR);
      }

      try
      {
         userDir = new sysdbDir(localPath + "/" + getId());
         userAttr = new sysdbAttr(userDir, categoryName, attributeName);
         userAttr.set(new attrValue(attrVal)); 
         userAttr.relse();
         userAttr = null;
         userDir.relse(); 
      }
      catch (sysdbException se)
      {
         // Releases whatever handles were opened and rethrows as code 17; callers assign their
         // cached field only after this returns, so a failed write leaves the cache unchanged.
         releaseHandles(userAttr, userDir);
			if (atraceLog.if_trace(traceHandle, T_SET_ATTR)) {
			   atraceLog.log_str(traceHandle,  "Sysdb exception in setting the attribute "
                                 + se.getMessage(), M_SET_ATTR);
         }
         throw(new AesopEntityException(17,
                                        se.getMessage()));
      }

   }  // END setAttribute

   /**
    * Sets an int for the given attribute.
    * categoryName is the category name in sysdb,
    * attributeName is the attribute name under the
    * given category. If there is a problem writing
    * the attribute to sysdb, an AesopEntityException 
    * is thrown.
    */

   private void setAttributeInt(String categoryName,
			                    String attributeName,
			                    int attrVal) throws AesopEntityException
   {

      sysdbDir userDir   = null;
      sysdbAttr userAttr = null;

      // The value is traced without masking; its callers in this file pass lengths.
      if (atraceLog.if_trace(traceHandle, T_SET_ATTR)) {
         atraceLog.log_str(traceHandle,  "attrName: " + attributeName + " attrVal: " + attrVal,
                     M_SET_ATTR);
      }

      try
      {
         userDir = new sysdbDir(localPath + "/" + getId());
         userAttr = new sysdbAttr(userDir, categoryName, attributeName);
         userAttr.set(new attrValue(attrVal)); 
         userAttr.relse();
         userAttr = null;
         userDir.relse(); 
      }
      catch (sysdbException se)
      {
         releaseHandles(userAttr, userDir);
			if (atraceLog.if_trace(traceHandle, T_SET_ATTR)) {
			   atraceLog.log_str(traceHandle,  "Sysdb exception in setting the attribute "
                                 + se.getMessage(), M_SET_ATTR);
         }
         throw(new AesopEntityException(17,
                                        se.getMessage()));
      }

   }  // END setAttributeInt

   /**
    * Cleanup for error paths: releases the attribute before its directory and swallows release
    * failures so the caller's own exception is the one reported.
    */
   private static void releaseHandles(sysdbAttr attr, sysdbDir dir)
   {
      try
      {
         if (attr != null)
         {
            attr.relse();
         }
      }
      catch (sysdbException e) {}
      try
      {
         if (dir != null)
         {
            dir.relse();
         }
      }
      catch (sysdbException e) {}
   }

   /**
    * Each setter writes to sysdb first and updates the cached field only after the write succeeds,
    * so a failed write keeps the previous cached value.
    */
   public void setCommonName(String aName) throws AesopEntityException
   {
      setAttribute("Name", "commonName", aName);
		commonName = aName;
	}

	public void setGivenName(String aName) throws AesopEntityException
   {
      setAttribute("Name", "givenName", aName);
		givenName = aName;
	}

	public void setDisplayName(String aName) throws AesopEntityException
   {
      setAttribute("Name", "displayName", aName);
		displayName = aName;
	}

	public void setSurName(String aName) throws AesopEntityException
   {
      // The surName property is stored under the sysdb attribute name surname.
      setAttribute("Name", "surname", aName);
		surName = aName;
	}

   public void setPrimaryExtension(String aName) throws AesopEntityException
   {
      setAttribute("TelephoneNumbers", "primaryExtension", aName);
		primaryExtension = aName;
	}

   public void setPrimaryEmailAddress(String emailAddr)
                 throws AesopEntityException
   {
      // The primaryEmailAddress property is stored in the Email category as primaryAddress.
      setAttribute("Email", "primaryAddress", emailAddr);
      primaryEmailAddress = emailAddr;
   }

   public void setEpageAddress(String epageAddr)
                 throws AesopEntityException
   {
      setAttribute("Email", "epageAddress", epageAddr);
      epageAddress = epageAddr;
   }

   public void setPassword(String password)
                    throws AesopEntityException
   {

      // Stored in the Password category, whose values setAttribute masks in its trace output.
      setAttribute("Password", "userPassword", password);
      this.password = password;

   }  // END setPassword

    public void setPasswordInitial() throws AesopEntityException
    {
		  throw new UnsupportedOperationException();
	 }

    /**
     * Sets the PIN through the user manager from FndnUserFactory instead of sysdb, and leaves the
     * cached pin field untouched. The value is wrapped in a PinID with a second argument of 0 and
     * validated before storing; any failure, from lookup through setPIN, becomes code 30.
     */
    public void setPin(String des_clear)
                    throws AesopEntityException
	 {
       com.cisco.aesop.usermanagement2.factory.FndnUserFactory factory = com.cisco.aesop.usermanagement2.factory.FndnUserFactory.getInstance();
       com.cisco.aesop.usermanagement2.users.UserManager manager = factory.getUserManager();

       try
       {
          com.cisco.aesop.usermanagement2.users.User user = manager.lookupUser(getId());

          com.cisco.aesop.usermanagement2.security.PinID pin =
              new com.cisco.aesop.usermanagement2.security.PinID(des_clear, 0);

          // Attempt to validate the PinID to ensure it is in the format we expect

          pin.validate();
          user.setPIN(pin);
       }
       catch (Exception e)
       {
          Debug.reportErr("um2", "setPassword",
                2, "Got exception: " + e.getMessage() );

          throw(new AesopEntityException(30,
                                        e.getMessage()));
       }
       // Reached only when the PIN was stored, because every failure above throws; counts one PIN
       // reset.
       incrementPinReset();
	}

	  /**
	   * Increments the pinAuth/pinReset counter under /sw/security/stats; exceptions here are
	   * logged rather than thrown, so a counter failure does not fail the PIN change.
	   */
	  protected void incrementPinReset() {
		  sysdbDir usersDir=null;
		  sysdbAttr userAttr=null;

		  try {
			  usersDir = new sysdbDir("/sw/security/stats");

			  userAttr = new sysdbAttr(usersDir, "pinAuth", "pinReset");
			  userAttr.increment();

			  userAttr.relse();
			  // Handles are nulled after release so the finally block releases only those still
			  // open after a failure.
			  userAttr = null;

			  usersDir.relse();
			  usersDir = null;

		  } catch (Exception ex) {
			  Debug.log(this, 3,
							"incrementPinReset: got exception: " + ex);
		  } finally {
			  try {
				  if (userAttr != null) {
					  userAttr.relse();
				  }
			  } catch (sysdbException exx1) {}
			  try {
				  if (usersDir != null) {
					  usersDir.relse();
				  }
			  } catch (sysdbException exx2) {}
		  }
	  }

    public void setPinInitial() throws AesopEntityException
    {
		throw new UnsupportedOperationException();
   }

    public void setPasswordGen() throws AesopEntityException
    {
		 throw new UnsupportedOperationException();
   }

    public void setPinGen() throws AesopEntityException
    {
		throw new UnsupportedOperationException();
   }

	public void setPreferredLanguage(String lang) throws AesopEntityException
   {
      setAttribute("Language", "preferredLanguage", lang);
		this.language = lang;
	}  // END setPreferredLanguage

   public void setPrimaryE164Number(String e164Number) throws AesopEntityException
   {
      setAttribute("TelephoneNumbers", "primaryE164Number", e164Number);
		primaryE164 = e164Number;
   }

    public void setSpokenName(byte[] value) throws AesopEntityException
    {
		throw new UnsupportedOperationException();
   }

   public void setLocationId(String aValue) throws AesopEntityException
   {
      throw new UnsupportedOperationException();
	}

   /**
    * Sets the siteName for the given local
    * user.
    */

   public void setSiteName(String siteName) throws AesopEntityException
   {
      // Rejects null or empty names with code 17, lowercases the rest, e.g. Boston becomes boston,
      // and stores it through setAttributes, where it reaches only the extra user properties and
      // the cached field.
      if (siteName == null || siteName.length() == 0)
      {
         throw (new AesopEntityException(17));
      }
      
      HashMap map = new HashMap();
      map.put("siteName", siteName.toLowerCase());
      setAttributes(map);

   }  // END setSiteName

	/**
	 * Each recognized key is written to sysdb and then cached, in this fixed order; if a write
	 * throws, keys handled earlier stay written and later ones are skipped. Values are cast to
	 * String, and keys not listed here are still passed to the extra user properties at the end.
	 */
	public void setAttributes(HashMap attrs) throws AesopEntityException
	{
      String value = null;

		if (attrs.containsKey("commonName"))
      {
			value = (String) attrs.get("commonName");
			setAttribute("Name", "commonName", value);
			this.commonName = value;
		}

		if (attrs.containsKey("givenName"))
      {
			value = (String) attrs.get("givenName");
			setAttribute("Name", "givenName", value);
			this.givenName = value;
		}

		if (attrs.containsKey("surName"))
      {
			value = (String) attrs.get("surName");
			setAttribute("Name", "surname", value);
			this.surName = value;
		}

      if (attrs.containsKey("displayName"))
      {
 			value = (String) attrs.get("displayName");
			setAttribute("Name", "displayName", value);
			this.displayName = value;
		}

		if (attrs.containsKey("primaryExtension"))
      {
			value = (String) attrs.get("primaryExtension");
			setAttribute("TelephoneNumbers", "primaryExtension", value);
			this.primaryExtension = value;
		}

		if (attrs.containsKey("primaryE164Number"))
      {
			value = (String) attrs.get("primaryE164Number");
			setAttribute("TelephoneNumbers", "primaryE164Number", value);
			this.primaryE164 = value;
		}

		if (attrs.containsKey("primaryEmailAddress"))
      {
			value = (String) attrs.get("primaryEmailAddress");
			setAttribute("Email", "primaryAddress", value);
			this.primaryEmailAddress = value;
		}

		if (attrs.containsKey("epageAddress"))
      {
			value = (String) attrs.get("epageAddress");
			setAttribute("Email", "epageAddress", value);
			this.epageAddress = value;
		}

		if (attrs.containsKey("password"))
      {
			value = (String) attrs.get("password");
			setAttribute("Password", "userPassword", value);
			this.password = value;
		}

		// The pin key is written to sysdb as Password/userPin, unlike setPin, which goes through
		// the user manager.
		if (attrs.containsKey("pin"))
      {
			value = (String) attrs.get("pin");
			setAttribute("Password", "userPin", value);
			this.pin = value;
		}

		// The value is a decimal length, e.g. "8" calls generatePassword(8); a non-numeric or null
		// value throws NumberFormatException, which is unchecked and escapes as is.
		if (attrs.containsKey("passwordGenerate"))
      {
			value = (String) attrs.get("passwordGenerate");
			generatePassword(new Integer(value).intValue());
		}

		if (attrs.containsKey("pinGenerate"))
      {
			value = (String) attrs.get("pinGenerate");
			generatePin(new Integer(value).intValue());
		}

		if (attrs.containsKey("preferredLanguage"))
      {
			value = (String) attrs.get("preferredLanguage");
			setAttribute("Language", "preferredLanguage", value);
			this.language = value;
		}

      // Save the extra user properties

      UserHelper.setExtraUserProperties(getId(), attrs);

      // siteName is cached only after the whole map has been saved as extra user properties, which
      // is where getAllAttributes reads it back on the next construction.
      if (attrs.containsKey("siteName"))
      {
         siteName = (String) attrs.get("siteName");
      }

	}  // END setAttributes

   /**
    * Delete the user and all underlying directories and attributes
    * from sysdb via the delete user service.
    */

   public void delete() throws AesopEntityException
   {

      sysdbDir dirService   = null;
      sysdbAttr deleteAttr = null;

      if (atraceLog.if_trace(traceHandle, T_DELETE)) {
         atraceLog.log_str(traceHandle,  "userid " + getId(), M_DELETE);
      }

      try
      {
         // Deletion is requested by writing the user id to the DeleteUser/uid attribute of the
         // root users directory; any sysdb failure becomes code 18.
         dirService = new sysdbDir(localPath);
         deleteAttr = new sysdbAttr(dirService, "DeleteUser", "uid");
         deleteAttr.set(new attrValue(getId()));
         deleteAttr.relse();
         deleteAttr = null;
         dirService.relse();
      }
      catch (sysdbException se)
      {
         releaseHandles(deleteAttr, dirService);
			if (atraceLog.if_trace(traceHandle, T_DELETE)) {
			   atraceLog.log_str(traceHandle,  "got sysdb exception in delete;  "
									   + se.getMessage(), M_DELETE);
         }
         throw(new AesopEntityException(18,
                  "got sysdb exception in delete;  " + se.getMessage()));
      }

   }  // END delete

    public void setDescription(String description) throws AesopEntityException
    {
        setAttribute("Name", "commonName", description);
		this.description = description;

	}

    public void generatePassword(int length) throws AesopEntityException
    {
        // Writes the requested length as an int to userPasswordGen; nothing is returned or cached
        // here.
        setAttributeInt("Password", "userPasswordGen", length);
    }

    public void generatePin(int length) throws AesopEntityException
    {
        // Writes the requested length as an int to userPinGen; nothing is returned or cached here.
        setAttributeInt("Password", "userPinGen", length);
    }

    /*
     * Query the persistent store and refresh this object's
     * cached attributes with values obtained from the persistent
     * store.
     */

    public void refresh() throws AesopEntityException
    {

      // Reloads the name, telephone, email, language and keyPadMap fields; each failed read resets
      // its field to null, which the getters show as empty. keyPadMapFirstLast, spokenNameUrl,
      // spokenName and siteName keep their values from construction.
      if (atraceLog.if_trace(traceHandle, T_REFRESH)) {
    		  atraceLog.log_str(traceHandle,  "user: " + getId(), M_REFRESH);
      }

      commonName = getAttribute("Name", "commonName");
      givenName = getAttribute("Name", "givenName");
      displayName = getAttribute("Name", "displayName");
      surName = getAttribute("Name", "surname");
      primaryExtension = getAttribute("TelephoneNumbers", "primaryExtension");
      primaryE164 = getAttribute("TelephoneNumbers", "primaryE164Number");
      primaryEmailAddress = getAttribute("Email", "primaryAddress");
      epageAddress = getAttribute("Email", "epageAddress");
      language = getAttribute("Language", "preferredLanguage");
      keyPadMap = getAttribute("AutoAttendantProfile", "keyPadMapping");

   }  // END refresh

   public Object getProperty(String propertyName)
   {
      // Names match exactly and case-sensitively, unknown names give null, and type is boxed as an
      // Integer; a null propertyName throws NullPointerException from this first equals call.
      if (propertyName.equals("id"))
         return getId();
      else if (propertyName.equals("type"))
         return new Integer(getType());
      else if (propertyName.equals("primaryExtension"))
         return getPrimaryExtension();
      else if (propertyName.equals("primaryE164Number"))
         return getPrimaryE164Number();
      else if (propertyName.equals("primaryEmailAddress"))
         return getPrimaryEmailAddress();
      else if (propertyName.equals("epageAddress"))
         return getEpageAddress();
      else if (propertyName.equals("commonName"))
         return getCommonName();
      else if (propertyName.equals("displayName"))
         return getDisplayName();
      else if (propertyName.equals("givenName"))
         return getGivenName();
      else if (propertyName.equals("surName"))
         return getSurName();
      else if (propertyName.equals("locationId"))
         return getLocationId();
      else if (propertyName.equals("keypadMapping"))
         return getKeyPadMapping();
      else if (propertyName.equals("password"))
         return getPassword();
      else if (propertyName.equals("pin"))
         return getPin();
      else if (propertyName.equals("preferredLanguage"))
         return getPreferredLanguage();
      else
         return null;
   }

   /** methods implemented in Notifiable interface.
   */

   public void deleteNotificationProfile(String[] profileNames)
                   throws NotificationException
   {
      // The Notifiable methods delegate to the ProfileManager instance, passing this user along
      // with the arguments.
      pManager.deleteNotificationProfile(this, profileNames);
   }

   public NotificationProfile createNotificationProfile(String profileName)
              throws NotificationException, BadSyntaxException
   {
		return pManager.createNotificationProfile(this, profileName);
	}

   public NotificationProfile getNotificationProfile(String profileName)
              throws NotificationException
   {
		return pManager.getNotificationProfile(this, profileName);
	}

   public NotificationProfile[] getNotificationProfiles()
              throws NotificationException
   {
		return pManager.getNotificationProfiles(this);
	}

   /**
    * Synchronized on the class so concurrent callers create the directory once; an existing
    * directory or a successful mkdirs sets dirExists, and a failed mkdirs throws IOException,
    * which getSpokenNameFileName turns into code 23.
    */
   private static synchronized void createTmpDir() throws IOException
   {
      if (dirExists)
      {
         return;
      }

      File dir = new File(TMP_DIR);
      if (!dir.exists())
      {
         dirExists = dir.mkdirs();
         if (!dirExists)
         {
            throw new IOException("failed to create temporary " +
                          "directory " + TMP_DIR);
         }
      }

      dirExists = true;
   }

   protected int getFileNameAddon()
   {
      synchronized(fileNameAddon)
      {
         // Values stay in 0 through Integer.MAX_VALUE - 2: starting from 0 the first call returns
         // 1, and once the stored value is Integer.MAX_VALUE - 2 the next call wraps to 0, so the
         // addition never overflows.
         fileNameAddon[0] = (fileNameAddon[0] + 1) % (Integer.MAX_VALUE -1);
         return fileNameAddon[0];
      }
   }

} // END LocalUser
