/*
 * Describes the sender of an incoming message by looking up a local user or group in the sysdb
 * tree and in an LDAP directory. The first construction reads the LDAP URL and search bases from
 * the /sw/local SystemProfile attributes and opens one shared DirContext. Later instances reuse
 * these static values. Each instance then records whether the sender names an existing user or
 * group directory, and that flag controls the phone-number lookup. The getters read names and the
 * extension from sysdb and the spoken name from LDAP, and getVPIMAddress builds an address from
 * the sender, the extension and the local location.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Class to hold information about the sender of RFC822 data
 */
public class Sender
{
	/**
	 * The sender exactly as given. Attribute lookups open it directly as a sysdb path, so it is
	 * expected to be one.
	 */
	private String sender = null;
	
	private boolean validUser = false;
	
	/**
	 * Cached extension. Empty means it has not been found yet, so the lookup runs again on later
	 * calls.
	 */
	private String phoneNo = "";
	/**
	 * Shared LDAP context. It stays null if creating it failed.
	 */
	private static DirContext ctx =  null;
	private static String context = "ou=branch123,o=cisco.com";
	private static String ldapProvider = "ldap://localhost:389/";
	private static String contextFactory = "com.netscape.jndi.ldap.LdapContextFactory";
	/**
	 * Named in the JNDI binary-attributes property so that the wave file value comes back as a
	 * byte array.
	 */
	private static String binaryAttrs = "ciscoCCNatWaveFile";
	private static String ldapUserBase = null;
	private static String ldapGroupBase = null;
	private static String ldapProfileBase = null;
	private static Boolean firstTime = Boolean.TRUE;

	/**
	 * Sender constructor
	 * @param	sender	Sender of the message
	 */
	public Sender(String sender)
	{
		// The base naming context is set up only once
		synchronized(firstTime)
		{
			// The flag is cleared even when loading fails, so loading is tried only once. Any
			// setting that failed to load keeps its earlier value.
			if(firstTime == Boolean.TRUE)
			{
				sysdbDir topLevel = null;
				sysdbAttr attr = null;
				try
				{
					topLevel = new sysdbDir("/sw/local");
					// Each attribute is held in attr while it is open, and attr is cleared before
					// release. The finally block therefore releases only an attribute left open by
					// an exception; topLevel is handled the same way.
					sysdbAttr attr_LdapProvider = attr = new sysdbAttr(topLevel, "SystemProfile", "URL");
					ldapProvider = attr_LdapProvider.get(attrType.STR).str();
					attr = null;
					attr_LdapProvider.relse();
					sysdbAttr attr_users = attr = new sysdbAttr(topLevel, "SystemProfile", "usersBase");
					ldapUserBase = attr_users.get(attrType.STR).str();
					attr = null;
					attr_users.relse();
					sysdbAttr attr_groups = attr = new sysdbAttr(topLevel, "SystemProfile", "groupsBase");
					ldapGroupBase = attr_groups.get(attrType.STR).str();
					attr = null;
					attr_groups.relse();
					sysdbAttr attr_profiles = attr = new sysdbAttr(topLevel, "SystemProfile", "profilesBase");
					ldapProfileBase = attr_profiles.get(attrType.STR).str();
					attr = null;
					attr_profiles.relse();
					sysdbAttr attr_context = attr = new sysdbAttr(topLevel, "SystemProfile", "Base");
					context = attr_context.get(attrType.STR).str();
					attr = null;
					attr_context.relse();
					sysdbDir dir = topLevel;
					topLevel = null;
					dir.relse();
				}
				catch (Exception e2)
				{
					Debug.reportErr("ldap", "init", 2, "Got Exception: " +
						e2.getMessage());
				}
				finally
				{
					try
					{
						if (attr != null)
						{
							attr.relse();
						}
					}
					catch (sysdbException e3)
					{
					}
					try
					{
						if (topLevel != null)
						{
							topLevel.relse();
						}
					}
					catch (sysdbException e3)
					{
					}
				}
				Debug.reportErr("ldap", "init", 4, "ldapProvider=" + ldapProvider);
				try
				{
					Hashtable initialEnv = new Hashtable(5, 0.75f);
					initialEnv.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
					initialEnv.put(Context.PROVIDER_URL, ldapProvider);
					// Pass in extra binary attributes
					initialEnv.put( "java.naming.ldap.attributes.binary", binaryAttrs );
			
					// If this fails, ctx stays null. getSpokenName then fails inside its try block
					// and returns null.
					ctx = new InitialDirContext( initialEnv );
				}
				catch (Exception e)
				{
					Debug.reportErr("ldap", "init", 2, "Got Exception: " +
					e.getMessage());
				}
			}
			firstTime = Boolean.FALSE;
		}

		this.sender = sender;

		// Only the last path element names the entry, so "/sw/local/users/u100" gives "u100". The
		// field keeps the full string.
		int index = sender.lastIndexOf("/");
		sender = sender.substring(index + 1);

		sysdbDir userDir = null;
		String ldapDir = null;
		
		try
		{
			// The sender is valid if a users directory with that name can be opened, or else a
			// groups one. Each directory is released at once, since only its existence matters.
			ldapDir = "/sw/local/users/" + sender;
			userDir = new sysdbDir( ldapDir  );
			userDir.relse();
			validUser = true;
		}
		catch (sysdbException e2)
		{
			try
			{
				ldapDir = "/sw/local/groups/" + sender;
				userDir = new sysdbDir( ldapDir  );
				userDir.relse();
				validUser = true;
			}
			catch (sysdbException e3)
			{
			}
		}
	}

	/**
	 * Gets the sender
	 * @return	the sender
	 */
	public String getSender()
	{
		return sender;
	}
		
	/**
	 * Get the full name of the sender
	 * @return	the full name
	 */
	public String getFullName()
	{
		String fullName = "";
		// Any sender containing "users" is treated as a user and gets given name plus surname; any
		// other sender gets the common name. Missing parts read as "", and trim removes the
		// leftover space, so a sender with no names gives "".
		int index = sender.indexOf("users");
		
		if (index != -1)
		{
			String firstName = getStringAttributeValue("Name", "givenName");
			String lastName = getStringAttributeValue("Name", "surname");
			fullName = firstName + " " + lastName;
		}
		else
		{
			fullName = getStringAttributeValue("Name", "commonName");	
		}
		
		return fullName.trim();
	}

	private String getStringAttributeValue(String entityType, String attribute)
	{
		String value = "";
		sysdbDir group_dir = null;
		sysdbAttr attrib = null;

		try
		{
			// Any sysdb failure gives "". Both handles are released whether or not the read
			// worked.
			group_dir= new sysdbDir(sender);
			attrib = new sysdbAttr(group_dir, entityType,  attribute);
			value = attrib.get((attrType.STR)).str();

		} 
		catch (sysdbException e)
		{
		}
		finally
		{
			try
			{
				if (group_dir != null)
				{
					group_dir.relse();
				}
				
			} catch (sysdbException e)
			{
			}
			
			try
			{
				if (attrib != null)
				{
					attrib.relse();
				}
			} catch (sysdbException e)
			{
			}
		}	
		
		return value;
	}
	
	/**
	 * Gets the phone number of the sender
	 * @return	the phone number of the sender
	 */
	public String getPhoneNumber()
	{
		// A non-empty result is cached and an empty one is not. An invalid sender always gets "",
		// and a valid one is queried again on each call.
		if (phoneNo.length() != 0)
		{
			return this.phoneNo; 
		}

		if(validUser == true)
		{
                        this.phoneNo = getStringAttributeValue("TelephoneNumbers","primaryExtension");
		}   

		return this.phoneNo;
	}
	/**
	 * Get the spoken name
	 * @return a byte array containing the spoken name
	 */
	public byte[] getSpokenName()
	{
			
		Debug.log(this, 3, "getSpokenName: " + sender);
		
		int index = sender.lastIndexOf( "/" );
		
		String userName = sender.substring( index + 1 );

		// The search starts at uid=<name> under the groups base for group paths, and under the
		// users base otherwise.
		String searchUserStr = "uid=" + userName + ",";

		if( sender.startsWith( "/sw/local/groups" ) == true )
		{
			searchUserStr = searchUserStr + ldapGroupBase;
		}
		else
		{
			searchUserStr = searchUserStr + ldapUserBase;
		}
		
		Debug.log(this, 3, "getSpokenName: " + searchUserStr);

		Attribute attribute = null;

		byte spokenName[] = null;

		try
		{
			// Follows a chain of DN-valued attributes: the profile, then each application profile,
			// then that profile's spoken-name entry. The entry must have encoding type G711 (in
			// any case) and a wave file. The first application profile that meets all of these
			// wins. Null means none did or a lookup threw.
			attribute = 
				ctx.getAttributes( searchUserStr ).get( "ciscoatProfile" );
			if( attribute == null )
			{
				Debug.log(this, 3, "getSpokenName: No ciscoatProfile attribute value");
				return null;
			}

			searchUserStr = (String)attribute.get();

			attribute = ctx.getAttributes(searchUserStr ).get( "ciscoatAppProfile" );

			if( attribute == null )
			{
				Debug.log(this, 3, "getSpokenName: No ciscoatAppProfile attribute value");
				return null;
			}

			Attribute appProfiles = attribute;

			for( int i=0; i < appProfiles.size(); i++)
			{
				searchUserStr = (String)appProfiles.get(i);
				attribute =
				ctx.getAttributes(searchUserStr).get("ciscoCCNatSpokenName");

				if( attribute == null )
				{
					continue;
				}
	
				searchUserStr = (String)attribute.get();

				Attributes a = ctx.getAttributes( searchUserStr );


				attribute = a.get( "ciscoCCNatEncodingType" );
				if( attribute == null )
				{
					continue;
				}

				searchUserStr = (String)attribute.get();
				if( searchUserStr.equalsIgnoreCase("G711") == false )
				{
					continue;
				}

				attribute = a.get( "ciscoCCNatWaveFile" );

				if( attribute == null )
				{
					continue;
				}

				spokenName = (byte [])attribute.get(); 

				return spokenName;
				
			}

		} catch(Exception e)
		{
			Debug.reportErr("ldap", "getSpokenName", 2, "Got Exception: " + e);
		}

		return null;
	}


	public String getVPIMAddress() 
	{
		// If the location lookups fail, both values stay empty.
		String domain = "";
		String prefix = "";
		try
		{
			domain = AesopLocationHelper.getLocalLocationDomain();
			prefix = AesopLocationHelper.getLocalLocationPhonePrefix();
		}
		catch(AesopEntityException e)
		{
			// empty defaults are used when the location is unavailable
		}
		
		String cookedString = "non-mail-user@" + domain;
		
		// A sender containing '@' is returned unchanged. Otherwise a known extension gives prefix
		// + extension + "@" + domain; for example, prefix "8" and extension "1234" give "81234@"
		// followed by the domain. With no extension, the non-mail-user address is used.
		int index = sender.indexOf("@");

		if(index != -1)
		{
			cookedString = sender;
		}
		else
		{
                        String gotPhoneNumber = getPhoneNumber();

			if( !"".equals(gotPhoneNumber) )
			{
				cookedString = prefix + gotPhoneNumber  + "@" + domain;
			}
		}
		
		return cookedString;
	
	}

}
