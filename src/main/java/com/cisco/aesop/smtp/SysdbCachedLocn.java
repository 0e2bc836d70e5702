package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * This class wraps the cachedLocation SYSDB node maintained by the SMTP service.
 */
public class SysdbCachedLocn implements sysdbProvider
{
    /**
     * Assigned once in the constructor, after the node description is read.
     */
    private SysdbProducer prod = null;
    /**
     * Set by startup() when SYSDB starts the node.
     */
    private boolean handleRequests = false;

    /** Constructor that creates the cachedLocation node in SYSDB 
     * and registers this class as the node attribute provider. */
    protected SysdbCachedLocn() throws SmtpException
    {
        // Any failure while reading the XML or attaching the node is wrapped in SmtpException.
        // SmtpService.run() prints it and continues.
        try {
        String nodeString =
            Utils.readFile("com/cisco/aesop/smtp/CachedLocation.xml");

        prod = new SysdbProducer("/sw/apps/networking/smtp","cachedLocation");

        // The node is attached before this provider is registered as its handler.
        prod.node_attach(nodeString);
        prod.node_handle("cachedLocation", this);
        } catch(Exception e) {
            throw new SmtpException("Error creating sysdb cachedLocation node",e);
        }        
    }

    /** Called when SYSDB starts up node and indicates that requests can be handled. */
    public void startup(sysdbProducer prod) {
        handleRequests=true;
    }

    /**
     * Called when SYSDB needs to validate a get operation.
     * @return attrValue null if the value is current, otherwise the current value.
     *  See SYSDB documentation for complete details on get validation.
     */
    public attrValue get(sysdbProducer prod, sysdbAttr attr,
        attrValue value) throws xactSysdbException, nativeSysdbException
    {
        String attrName=attr.name();
        if (atraceLog.if_trace (SmtpTrace.tRef, SmtpTrace.T_GET))
            atraceLog.log_str (SmtpTrace.tRef, "DefaultsNode: " + attrName, SmtpTrace.M_GET);

        if(attrName.equalsIgnoreCase("expiryDays")) {
            // null means the cached value already equals EXPIRY_DAYS. Any other attribute also
            // returns null.
            if(value.int32() == SmtpService.EXPIRY_DAYS) {
                return null;
            }
            return new attrValue(SmtpService.EXPIRY_DAYS);
        }

        return null;
    }

    /**
     * Called when SYSDB needs to validate a check operation.
     * @return boolean This method will throw an exception or return true.
     *  See SYSDB documentation for complete details on check validation.
     */
    public boolean check(sysdbProducer prod, sysdbAttr attr,
        attrValue value) throws xactSysdbException, nativeSysdbException
    {
        String attrName       = attr.name();
        int attrVal = value.int32();

        if(attrName.equalsIgnoreCase("expiryDays")) {
            // 1 to 365 inclusive is accepted. 0 or 366 throws with error code 1.
            if(attrVal < 1 || attrVal > 365) 
                throw new xactSysdbException(SysdbError.Text[SysdbError.ATTRIBUTE_VALUE] +
                    " (range 1-365).", SysdbError.ATTRIBUTE_VALUE);
        }

        return true;
    }

    /**
     * Accepts every value.
     */
    protected boolean check(String attrName, attrValue value)
        throws xactSysdbException, nativeSysdbException
    {
        return true;
    }

    /**
     * Called when SYSDB needs to perform a commit operation.
     *  See SYSDB documentation for complete details on commit.
     */
    public void commit(sysdbProducer prod, sysdbAttr attr,
        attrValue value) throws xactSysdbException, nativeSysdbException
    {

        String attrName = attr.name();
        if (atraceLog.if_trace (SmtpTrace.tRef, SmtpTrace.T_COMMIT))
            atraceLog.log_str (SmtpTrace.tRef, "CachedLocation: " + attrName, SmtpTrace.M_COMMIT);

        try {

            // Writes the shared static directly, so later reads of SmtpService.EXPIRY_DAYS see the
            // committed value. Other exceptions raised here are rethrown with code 4.
            if(attrName.equalsIgnoreCase("expiryDays"))
                SmtpService.EXPIRY_DAYS = value.int32();
            else {
                throw new xactSysdbException(
                    SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + attrName,
                        SysdbError.INVALID_ATTRIBUTE);
            }

        } catch(xactSysdbException ex) {
            throw ex;
        } catch(Exception ex) {
              throw new xactSysdbException(
                SysdbError.Text[SysdbError.ATTRIBUTE_SET_ERROR] + ex.getMessage(),
                    SysdbError.ATTRIBUTE_SET_ERROR);
        }
    }
}
