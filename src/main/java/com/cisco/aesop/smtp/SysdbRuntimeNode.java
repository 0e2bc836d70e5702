/*
 * Exposes the SMTP service's runtime settings as sysdb attributes under the runtime node. get
 * reads the current static values from SmtpService, VpimReceiver and Debug. check only validates
 * integer ranges and throws an ATTRIBUTE_VALUE error for a bad value. commit writes the new value
 * into those same static fields. Boolean settings travel as 0 or 1 in both directions, and each
 * call is traced through atraceLog when its trace flag is on.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class SysdbRuntimeNode implements sysdbProvider
{
    private sysdbProducer prod = null;

    private boolean handleRequests = false;

    /* Create a sysdb runtime node */
    protected SysdbRuntimeNode() throws SmtpException
    {
        try {
            prod = new SysdbProducer("/sw/apps/networking/smtp", "runtime");
            String node = Utils.readFile("com/cisco/aesop/smtp/RuntimeNode.xml");
            prod.node_attach(node);
            // Registers this object as the provider for the runtime node, so sysdb calls its get,
            // check and commit.
            prod.node_handle("runtime", this, "SMTP");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException("Error creating sysdb runtime node", e);
        }
    }

    public void startup(sysdbProducer n)
     {
         handleRequests = true;
     }

    public attrValue get(sysdbProducer n, sysdbAttr attr, attrValue val) throws nativeSysdbException
    {
        if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_GET)) {
            atraceLog.log_str(SmtpTrace.tRef, attr.name(), SmtpTrace.M_GET);
        }

        // Attributes are matched by exact name, and any name not listed falls to the last branch
        // and returns null.
        if (attr.name().equals("debug")) {
            return new attrValue(Debug.DEBUG);
        } else if (attr.name().equals("maxSenderThreads")) {
            return new attrValue(SmtpService.MAX_SENDER_THREADS);
        } else if (attr.name().equals("maxReceiverThreads")) {
            return new attrValue(SmtpService.MAX_RECEIVER_THREADS);
        } else if (attr.name().equals("copyMsgs")) {
            // The boolean is mapped to 1 or 0, matching the 0..1 range that check accepts for this
            // attribute.
            if (SmtpService.COPY_MSGS == false)
                return new attrValue(0);
            else
                return new attrValue(1);
        } else if (attr.name().equals("uniqueMsgIds")) {
            if (VpimReceiver.UNIQUE_MSG_IDS == false)
                return new attrValue(0);
            else
                return new attrValue(1);
        } else
            return null;
    }

    public boolean check(sysdbProducer n, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException
    {
        if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_SET)) {
            atraceLog.log_str(SmtpTrace.tRef, attr.name(), SmtpTrace.M_SET);
        }
        String name = attr.name();

        if (name.equals("shutdown")) {
            // shutdown accepts 0, 1 or 2; a value such as 3 or -1 is rejected here with an
            // exception.
            if (val.int32() < 0 || val.int32() > 2) {
                throw new xactSysdbException(SysdbError.Text[SysdbError.ATTRIBUTE_VALUE], SysdbError.ATTRIBUTE_VALUE);
            }
        }

        // The remaining three flags accept only 0 or 1.
        if (name.equals("closeDBConnections")) {
            if (val.int32() < 0 || val.int32() > 1) {
                throw new xactSysdbException(SysdbError.Text[SysdbError.ATTRIBUTE_VALUE], SysdbError.ATTRIBUTE_VALUE);
            }
        }

        if (name.equals("copyMsgs")) {
            if (val.int32() < 0 || val.int32() > 1) {
                throw new xactSysdbException(SysdbError.Text[SysdbError.ATTRIBUTE_VALUE], SysdbError.ATTRIBUTE_VALUE);
            }
        }

        if (name.equals("uniqueMsgIds")) {
            if (val.int32() < 0 || val.int32() > 1) {
                throw new xactSysdbException(SysdbError.Text[SysdbError.ATTRIBUTE_VALUE], SysdbError.ATTRIBUTE_VALUE);
            }
        }

        // Attributes with no rule above, including debug, maxSenderThreads and maxReceiverThreads,
        // pass with any value.
        return true;
    }

    /**
     * synchronized so two commits on this node cannot interleave their writes to the shared static
     * settings.
     */
    public synchronized void commit(sysdbProducer n, sysdbAttr attr, attrValue val) throws
        xactSysdbException, nativeSysdbException
    {
        if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_COMMIT)) {
            atraceLog.log_str(SmtpTrace.tRef, attr.name(), SmtpTrace.M_COMMIT);
        }

        try {
            if (attr.name().equals("shutdown")) {
                // Any nonzero value passes true, so 1 and 2 act the same here, while 0 passes
                // false.
                SmtpService.setOffline(val.int32() != 0);
            } else if (attr.name().equals("debug")) {
                Debug.DEBUG = val.int32();
            } else if (attr.name().equals("copyMsgs")) {
                if (val.int32() == 0)
                    SmtpService.COPY_MSGS = false;
                else
                    SmtpService.COPY_MSGS = true;
            } else if (attr.name().equals("maxSenderThreads")) {
                // Stored as given, since check puts no bound on the thread counts.
                SmtpService.MAX_SENDER_THREADS = val.int32();
            } else if (attr.name().equals("maxReceiverThreads")) {
                SmtpService.MAX_RECEIVER_THREADS = val.int32();
            } else if (attr.name().equals("uniqueMsgIds")) {
                if (val.int32() == 0)
                    VpimReceiver.UNIQUE_MSG_IDS = false;
                else
                    VpimReceiver.UNIQUE_MSG_IDS = true;
            }
        }
        catch(Exception e) {
            // Exceptions are printed and reported but not rethrown, so the caller of commit never
            // sees the failure.
            e.printStackTrace();
            Debug.reportErr("sysdb", "commit", 2,
                            "SysdbRuntimeNode: Got exception: " +
                            e.getMessage());
        }
    }

}
