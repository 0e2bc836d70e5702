/*
 * Serves the smtp sender's three tunable defaults (retryHours, ddrMinutes, voicemailDDR) as a
 * sysdb node. The constructor loads the node definition and registers this object as the handler.
 * get reports the live SmtpService values, check validates a proposed value, and commit writes it
 * into SmtpService's static fields. commit stores whatever integer it receives, because the range
 * rules exist only in check. All three methods match attribute names case-insensitively.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

//
//  Description:  Implements sysdb defaults {} node where attributes for the smtp sender
//                are located.
//

public class SysdbDefaultsNode implements sysdbProvider
{
  private SysdbProducer prod = null;
  private boolean handleRequests = false;

  /**
   * Loads the XML definition and attaches it under /sw/apps/networking/smtp with node id
   * "defaults", then registers this object for the "defaults" node. Any exception from these steps
   * is rethrown as SmtpException.
   */
  protected SysdbDefaultsNode() throws SmtpException
  {
    try
    {
      String nodeConfig = Utils.readFile("com/cisco/aesop/smtp/DefaultsNode.xml");

      prod = new SysdbProducer ("/sw/apps/networking/smtp", "defaults");
      prod.node_attach(nodeConfig);
      prod.node_handle("defaults", this);
    }
    catch (Exception e)
    {
      throw new SmtpException("Error creating sysdb defaults node",e);
    }
  }

  public void startup(sysdbProducer p)
  {
    handleRequests = true;
  }

  /**
   * Returns null when the supplied data already equals the current SmtpService value, and an
   * attrValue holding the current value otherwise. A name that matches none of the three
   * attributes also yields null.
   */
  public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    attrValue rc = null;

    String name = attr.name();

    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_GET))
       {
         String msg = "DefaultsNode: " + name;

	 atraceLog.log_str(SmtpTrace.tRef, msg, SmtpTrace.M_GET);
       }

    // Example: with RETRY_HOURS at 4, data 4 gives null and data 6 gives attrValue(4).
    if (name.equalsIgnoreCase("retryHours"))
    {
      if(data.int32() ==  SmtpService.RETRY_HOURS)
         rc = null;
       else
         rc = new attrValue(SmtpService.RETRY_HOURS);
    }
    else if (name.equalsIgnoreCase("ddrMinutes"))
    {
     if(data.int32() ==  SmtpService.DDR_MINUTES)
         rc = null;
       else
         rc = new attrValue(SmtpService.DDR_MINUTES);
   }
    else if (name.equalsIgnoreCase("voicemailDDR"))
    {
      // The boolean is exposed as 1 for true and 0 for false, which matches the 0-1 range in check
      // and the == 1 test in commit.
      int flag = SmtpService.VOICEMAIL_DDR? 1:0;
     if(data.int32() == flag )
         rc = null;
       else
         rc = new attrValue(flag);
    }

    return rc;
  }

  public boolean check(sysdbProducer p, sysdbAttr attr, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    return check(attr.name(), data);
  }

  /**
   * Every rejection, including the range errors thrown inside the try, is caught below and
   * rethrown with code ATTRIBUTE_SET_ERROR. Callers therefore never see ATTRIBUTE_VALUE or
   * INVALID_ATTRIBUTE from this method.
   */
  protected boolean check(String name, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_SET))
       {
         String msg = "DefaultsNode: " + name;

	 atraceLog.log_str(SmtpTrace.tRef, msg, SmtpTrace.M_SET);
       }

    try
    {
      if (name.equalsIgnoreCase("retryHours"))
      {
      // The value is an int, so comparing it with .5 rejects 0 and below. The accepted values are
      // 1 through 24: for example, 24 passes and 25 fails.
      if(data.int32() < .5 || data.int32() > 24)
      {
      String msg =SysdbError.Text[SysdbError.ATTRIBUTE_VALUE] +
                       " (range 1-24).";
         throw new xactSysdbException(
                       msg,
                       SysdbError.ATTRIBUTE_VALUE);
      }
      }
      else if (name.equalsIgnoreCase("ddrMinutes"))
      {
       // Accepts 15, 30, 45 and so on. 0, negative values and 20 (20 % 15 = 5) are rejected.
       if((data.int32() < 15 )|| data.int32()% 15 != 0)
       {
           String msg =SysdbError.Text[SysdbError.ATTRIBUTE_VALUE] +
                       " (must be multiple of 15).";

           throw new xactSysdbException(
                       msg,
                       SysdbError.ATTRIBUTE_VALUE);
       }
      }
      else if (name.equalsIgnoreCase("voicemailDDR"))
      {
     if(data.int32() < 0 || data.int32() > 1)
      {
         String msg =SysdbError.Text[SysdbError.ATTRIBUTE_VALUE] +
                       " (range 0-1).";
         throw new xactSysdbException(
                       msg,
                       SysdbError.ATTRIBUTE_VALUE);
       }
      }
      else
      {
        throw new xactSysdbException(SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + name,
                                     SysdbError.INVALID_ATTRIBUTE);
      }

      return true;
    }
    catch (Exception e)
    {
      Debug.reportErr(
                  "sysdb",
                  "set",
                  2,
                  "SysdbDefaultsNode.check: Got exception: " + e);

      // The caught exception's message is appended to the "Error setting attribute: " text, so the
      // original range hint or attribute name still reaches the caller.
      throw new xactSysdbException(SysdbError.Text[SysdbError.ATTRIBUTE_SET_ERROR] + e.getMessage(),
                        SysdbError.ATTRIBUTE_SET_ERROR);
    }
  }

  /**
   * Writes straight into SmtpService's static fields, so a new value applies to the whole service
   * at once. Only an unknown name fails here, and it is reported as ATTRIBUTE_SET_ERROR because
   * the catch below also wraps the INVALID_ATTRIBUTE exception.
   */
  public void  commit(sysdbProducer p, sysdbAttr attr, attrValue data)
                throws xactSysdbException, nativeSysdbException
  {
    String name = attr.name();

    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_COMMIT))
       {
         String msg = "DefaultsNode: " + name;

         atraceLog.log_str(SmtpTrace.tRef, msg, SmtpTrace.M_COMMIT);
       }

    try
    {
      if (name.equalsIgnoreCase("retryHours"))
      {
        SmtpService.RETRY_HOURS = data.int32();
      }
      else if (name.equalsIgnoreCase("ddrMinutes"))
      {
       SmtpService.DDR_MINUTES = data.int32();
      }
      else if (name.equalsIgnoreCase("voicemailDDR"))
      {
       // Any value other than 1 clears the flag, including 0 and integers outside the 0-1 range.
       SmtpService.VOICEMAIL_DDR = data.int32() == 1? true:false;
      }
      else
      {
        throw new xactSysdbException(SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + name,
                                     SysdbError.INVALID_ATTRIBUTE);
      }
    }
    catch (Exception e)
    {
      throw new xactSysdbException(
                         SysdbError.Text[SysdbError.ATTRIBUTE_SET_ERROR]
                         + e.getMessage(),
                         SysdbError.ATTRIBUTE_SET_ERROR);
    }
  }

}
