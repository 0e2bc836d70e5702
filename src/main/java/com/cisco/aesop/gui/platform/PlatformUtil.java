/*
 * Reads and writes the host name and domain under sysdb path /sw/dns, and checks a platform
 * capability flag, by calling the inherited CommonSysdbOperations helpers directly. Getters turn
 * any exception into an AVMException that carries only the message. Setters keep the error code of
 * transaction failures but not of native ones.
 */
package com.cisco.aesop.gui.platform;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

public class PlatformUtil
  extends CommonSysdbOperations
{
  public static String getHostname()
    throws AVMException
  {
    try
    {
      return loadStringAttr("/sw/dns", "host", "name");
    }
    catch(Exception exc)
    {
      throw new AVMException(exc.getMessage());
    }
  }
  
  public static void setHostname(String hostname)
    throws AVMException
  {
    try
    {
      saveStringAttr("/sw/dns", "host", "name", hostname);
    }
    catch(xactSysdbException exc)
    {
      throw new AVMException(exc.errcode(), exc.getMessage());
    }
    catch(nativeSysdbException exc)
    {
      throw new AVMException(exc.getMessage());
    }
  }
  
  public static String getBranchDomain()
    throws AVMException
  {
    try
    {
      return loadStringAttr("/sw/dns", "host", "domain");
    }
    catch(Exception exc)
    {
      throw new AVMException(exc.getMessage());
    }
  }
  
  public static void setBranchDomain(String domain)
    throws AVMException
  {
    try
    {
      saveStringAttr("/sw/dns", "host", "domain", domain);
    }
    catch(xactSysdbException exc)
    {
      throw new AVMException(exc.errcode(), exc.getMessage());
    }
    catch(nativeSysdbException exc)
    {
      throw new AVMException(exc.getMessage());
    }
  }
  
  public static boolean isCSLEnabled()
  {
    try {
      // Returns true only when the attribute is exactly 1. Any sysdb failure is reported as
      // disabled rather than thrown.
      return loadIntAttr("/sw/apps/platformCapabilities", "global", "cslEnabled") == 1;
    } catch (sysdbException e) { 
      return false;
    } 
  }
}
