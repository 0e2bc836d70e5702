/*
 * Reads and writes the SMTP server settings (address, port, user id, password and an auth-required
 * flag) as attributes of one sysdb node, server_1 under /sw/proto/smtp/. Every public getter and
 * setter goes through getSysdb or setSysdb, which open a new sysdbAccess per call, do one get or
 * set, release it in a finally block and turn sysdbException into ConfigManagerException. The auth
 * flag is stored as an INT32 of 1 or 0 and exposed as a boolean. getAttributes and setAttributes
 * carry the same settings as a map keyed by the attribute names; nothing is cached between calls.
 */
package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.util.Encode;

import java.util.HashMap;

/**
 * 
 * This class stores the attributes and methods to access the SMTP server
 * settings in sysdb.
 *
 */
public class SmtpServer {

	/**
	 * Looked up once when the class loads; every trace check pairs it with SmtpSysdbNode.T_DBG as
	 * the level.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(
			ConfigAPI.T_CFGAPI, ConfigAPI.T_SMTP);

    /**
     * These names are both the sysdb attribute names and the keys of the maps used by
     * getAttributes and setAttributes.
     */
    public static final String SMTP_SERVER_ADDRESS = "address";
    public static final String SMTP_SERVER_PORT = "port";
    public static final String SMTP_SERVER_UID = "userid";
    public static final String SMTP_SERVER_PASSWORD = "password";
    public static final String SMTP_SERVER_AUTH_REQUIRED = "authRequired";

    private static String dir = "/sw/proto/smtp/";
    private static String node = "server_1";


    /**
     * All members are static, so no instance is needed to use the class.
     */
    protected SmtpServer ()
	{
    }

    public static String getAddress () throws ConfigManagerException
	{
		return(getSysdb(node,
										SMTP_SERVER_ADDRESS,
									    attrType.STR).str());
    }

    public static String getPort () throws ConfigManagerException
	{
		return(getSysdb(node,
										SMTP_SERVER_PORT,
									    attrType.STR).str());
    }

    /**
     * Any nonzero stored value reads as true, e.g. 2 gives true and 0 gives false.
     */
    public static boolean getAuthenticate () throws ConfigManagerException
	{
		return(getSysdb(node,
										SMTP_SERVER_AUTH_REQUIRED,
									    attrType.INT32).int32() != 0);
    }

    public static String getUserId () throws ConfigManagerException
	{
		return(getSysdb(node,
										SMTP_SERVER_UID,
									    attrType.STR).str());
    }

    public static String getPassword () throws ConfigManagerException
	{
		return(getSysdb(node,
										SMTP_SERVER_PASSWORD,
									    attrType.STR).str());
    }



	public static void setAddress(final String s)
		throws ConfigManagerException
	{
        attrValue value = new attrValue(s);
		setSysdb(node, SMTP_SERVER_ADDRESS, value);
    }


	public static void setPort(final String s)
		throws ConfigManagerException
	{
        attrValue value = new attrValue(s);
		setSysdb(node, SMTP_SERVER_PORT, value);
    }


	public static void setAuthenticate(final boolean b)
		throws ConfigManagerException
	{
        // Stored as INT32 so getAuthenticate can read it back: true becomes 1, false becomes 0.
        attrValue value = new attrValue(b ? 1 : 0);
		setSysdb(node, SMTP_SERVER_AUTH_REQUIRED, value);
    }


	public static void setUserid(final String uid)
		throws ConfigManagerException, BadSyntaxException
	{
        attrValue value = new attrValue(uid);
		setSysdb(node, SMTP_SERVER_UID, value);
    }


	public static void setPassword(final String passwd)
		throws ConfigManagerException, BadSyntaxException
	{
        attrValue value = new attrValue(passwd);
		setSysdb(node, SMTP_SERVER_PASSWORD, value);
    }

	/**
	 * The user id and password from Encode are written as two separate sysdb sets, user id first,
	 * so if the password write throws, the new user id stays written.
	 */
	public static void setCredentials(String base64Credentials)
		throws ConfigManagerException, BadSyntaxException
	{
		Encode e = new Encode(base64Credentials);

        attrValue value = new attrValue(e.getUid());
		setSysdb(node, SMTP_SERVER_UID, value);

        value = new attrValue(e.getPassword());
		setSysdb(node, SMTP_SERVER_PASSWORD, value);
    }

    /**
     * The auth entry is a Boolean and the other four are Strings; if any read throws, no map is
     * returned.
     */
    public static HashMap getAttributes () throws ConfigManagerException
    {
        HashMap attrs = new HashMap();
        String s = null;

		attrs.put(SMTP_SERVER_ADDRESS, getAddress());
		attrs.put(SMTP_SERVER_PORT, getPort());
		attrs.put(SMTP_SERVER_UID, getUserId());
		attrs.put(SMTP_SERVER_PASSWORD, getPassword());
		attrs.put(SMTP_SERVER_AUTH_REQUIRED, new Boolean(getAuthenticate()));

        return attrs;
    }


	/**
	 * Only keys present in the map are written, in the fixed order below; a value of the wrong
	 * type throws ClassCastException, and writes done before a throw remain in sysdb.
	 */
	public static void setAttributes (HashMap attrs)
		throws ConfigManagerException, BadSyntaxException
	{
        String s = null;

		if (attrs.containsKey(SMTP_SERVER_ADDRESS))
		{
        	attrValue value = new attrValue((String) attrs.get(SMTP_SERVER_ADDRESS));
			setSysdb(node, SMTP_SERVER_ADDRESS, value);
		}

		if (attrs.containsKey(SMTP_SERVER_PORT))
		{
        	attrValue value = new attrValue((String) attrs.get(SMTP_SERVER_PORT));
			setSysdb(node, SMTP_SERVER_PORT, value);
		}

		if (attrs.containsKey(SMTP_SERVER_UID))
		{
        	attrValue value = new attrValue((String) attrs.get(SMTP_SERVER_UID));
			setSysdb(node, SMTP_SERVER_UID, value);
		}

		if (attrs.containsKey(SMTP_SERVER_PASSWORD))
		{
        	attrValue value = new attrValue((String) attrs.get(SMTP_SERVER_PASSWORD));
			setSysdb(node, SMTP_SERVER_PASSWORD, value);
		}

		if (attrs.containsKey(SMTP_SERVER_AUTH_REQUIRED))
		{
			// Boolean.TRUE maps to 1 and Boolean.FALSE to 0, the same encoding setAuthenticate
			// uses.
			int i = ((Boolean) attrs.get(SMTP_SERVER_AUTH_REQUIRED)).booleanValue() ? 1 : 0;
        	attrValue value = new attrValue(i);
			setSysdb(node, SMTP_SERVER_AUTH_REQUIRED, value);
		}
    }

	/**
     * private method to set the sysdb attrValue of the given
     * attribute
     */
    private static void setSysdb(
			String node, 
			String attr, 
			attrValue value) throws ConfigManagerException
    {
        sysdbAccess sysdb = null;
        
        if (atraceLog.if_trace(traceHandle,
                               SmtpSysdbNode.T_DBG))
        {
            atraceLog.log_str(traceHandle, 
                              getString() +
                              ": setSysdb(): Attribute: " +
                              attr, 
                              0);
        }
        
        // A new sysdbAccess is opened for each write and released in the finally block on both
        // success and failure; if release also throws, its exception replaces the one from the
        // set.
        try 
        {
            sysdb = new sysdbAccess(dir);
            sysdb.set(node, attr, value);
        } 
        catch (sysdbException err) 
        {
            if (atraceLog.if_trace(traceHandle,
                                   SmtpSysdbNode.T_DBG))
            {
                atraceLog.log_str(traceHandle, 
                                  getString() +
                                  ": setSysdb(): Exception: " +
                                  err, 
                                  0);
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, 
                                             err.getMessage());
        } 
        finally
        {
            //
            // Release the sysdb objects
            //
            release(sysdb);
        }
    }
    
    /**
     * private method to get the sysdb attrValue of the given
     * attribute
     */
    private static attrValue getSysdb(
			String node, 
			String attr, 
			attrType type) throws ConfigManagerException
    {
        sysdbAccess sysdb = null;
        attrValue value = null;
        String stringValue = null;
        
        if (atraceLog.if_trace(traceHandle,
                               SmtpSysdbNode.T_DBG))
        {
            atraceLog.log_str(traceHandle, 
                              getString() + 
                              ": getSysdb(): Attribute: " +
                              attr, 
                              0);
        }

        try 
        {
            sysdb = new sysdbAccess(dir);
            value = sysdb.get(node, attr, type);
        } 
        catch (sysdbException err) 
        {
            if (atraceLog.if_trace(traceHandle,
                                   SmtpSysdbNode.T_DBG))
            {
                atraceLog.log_str(traceHandle, 
                                  getString()+ 
                                  ": getSysdb(): Exception: " +
                                  err,
                                  0);
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, 
                                             err.getMessage());
        }
        finally
        {
            //
            // Release the sysdb objects
            //
            release(sysdb);
        }

        // Returned without a null check; the public getters call str() or int32() on it directly.
        return value;
    }

    /**
     * Does nothing for a null access, which happens when the sysdbAccess constructor throws; a
     * failed release is reported with error code 1 rather than INTERNAL_ERROR.
     */
    private static void release(sysdbAccess sysdb) 
		throws ConfigManagerException
    {
        try 
        {
            if (sysdb != null) 
            {
                sysdb.relse();
            }
        }
        catch (sysdbException err) 
        {
            throw new ConfigManagerException ( 1,
                                               err.getMessage());  
        }
    }

    /**
	 * Return class name.
     */
    private static String getString()
    {
        // Used as the prefix of every trace message from this class.
        return ("SmtpServer");
    }


}
