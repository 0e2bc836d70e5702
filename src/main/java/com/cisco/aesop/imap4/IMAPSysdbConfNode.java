/*
 * Serves the "conf" node under /sw/apps/imap by mapping sysdb reads, checks and commits onto
 * IMAPServer's static settings. get reports the current value, check enforces ranges and keystore
 * rules, and commit applies the value through IMAPServer setters, which persist imap4.conf and may
 * wake the server loop. The upper bound in check uses DEFAULT_MAX_SESSIONS, which run() sets from
 * the platform before it constructs this node.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.javakeystore.KeyStoreManager;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * This class implements sysdb config object for IMAPServer.
 */
public class IMAPSysdbConfNode
implements sysdbProvider
{
    /**
     * Resource path whose text is attached to the producer as the node schema before this object
     * is registered as handler.
     */
    private static String CONF_NODE_SCHEMA_FILE =
            "com/cisco/aesop/imap4/ConfNode.xml";
    private sysdbProducer prod = null;
    private boolean handleRequests = false;

    /**
     * A failure is rethrown as IMAPException, which makes run() end before reading the config.
     */
    protected IMAPSysdbConfNode()
    throws IMAPException
    {
        try
        {
            // The same path that restartIMAP opens from another process, so its conf/enable writes
            // arrive at commit here.
            this.prod = new sysdbProducer("/sw/apps/imap");
            String schema = Utils.readFile(CONF_NODE_SCHEMA_FILE);
            this.prod.node_attach(schema);
            // From here on, sysdb calls get, check and commit on this object for every attribute
            // of "conf".
            this.prod.node_handle("conf", this, "IMAP");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // The original exception is kept as the cause, and run() logs it and returns.
            throw new IMAPException("Error creating sysdb runtime imap node",
                e);
        }
    }

    public void startup(sysdbProducer prod)
    {
        // Set once when sysdb starts the provider.
        this.handleRequests = true;
    }

    /**
     * Returns the current setting only when it differs from the value passed in. Null means
     * unchanged or an unknown attribute.
     */
    public attrValue get(sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue value)
    throws nativeSysdbException
    {
        // Example: with the service running, a passed value of 0 returns attrValue(1), while a
        // passed 1 returns null.
        if (attr.name().equals("enable")) {
            int sysdbValue;
            sysdbValue = IMAPServer.isImapServiceEnabled() ? 1 : 0;
            // Integer attributes compare with int32(), string attributes with str().
            if (value.int32() != sysdbValue) {
                return new attrValue(sysdbValue);
            }
        } else if (attr.name().equals("maxSessions")) {
            int sysdbValue;
            sysdbValue = IMAPServer.getMaxSessions();
            if (value.int32() != sysdbValue) {
                return new attrValue(sysdbValue);
            }
        } else if (attr.name().equals("idleTimeout")) {
            int sysdbValue;
            sysdbValue = IMAPServer.getIdleTimeout();
            if (value.int32() != sysdbValue) {
                return new attrValue(sysdbValue);
            }
        } else if (attr.name().equals("maxActiveThreads")) {
            int sysdbValue;
            sysdbValue = IMAPServer.getMaxActiveThreads();
            if (value.int32() != sysdbValue) {
                return new attrValue(sysdbValue);
            }
        } else if (attr.name().equals("securityMode")) {
            String sysdbValue;
            sysdbValue = IMAPServer.getSecurityMode();
            if (!value.str().equals(sysdbValue)) {
                return new attrValue(sysdbValue);
            }
        } else if (attr.name().equals("keyLabel")) {
            String sysdbValue;
            sysdbValue = IMAPServer.getKeyLabel();
            if (!value.str().equals(sysdbValue)) {
                return new attrValue(sysdbValue);
            }
        }

        // restoreDefaults has no branch, so reading it always yields null.
        return null;
    }

    /**
     * Validates a value before commit; a rejected value throws xactSysdbException carrying the
     * matching error text and code.
     */
    public boolean check(sysdbProducer prod,
                         sysdbAttr attr,
                         attrValue value)
    throws xactSysdbException, nativeSysdbException
    {

        String attrName = "";
        attrName = attr.name();
        if (attrName.equals("enable")) {
            // Only 0 and 1 are valid; commit treats 1 as enabled.
            if (value.int32() < 0 || value.int32() > 1) {
                // Rejects values such as -1 or 2.
                xactSysdbException ex = new xactSysdbException(
                    IMAPSysdbError.Text[IMAPSysdbError.ATTRIBUTE_VALUE],
                    IMAPSysdbError.ATTRIBUTE_VALUE);
                throw ex;
            }
        } else if (attrName.equals("maxSessions")) {
            // The upper bound is the platform value loaded in run().
            if (value.int32() < IMAPServer.DEFAULT_MIN_SESSIONS
                || value.int32() > IMAPServer.DEFAULT_MAX_SESSIONS) {
                // With a platform limit of 50, for example, 0 and 51 land here, while 1 and 50
                // pass.
                xactSysdbException ex = new xactSysdbException(
                    IMAPSysdbError.Text[IMAPSysdbError.INVALID_MAX_SESSION],
                    IMAPSysdbError.INVALID_MAX_SESSION);
                throw ex;
            }
        } else if (attrName.equals("idleTimeout")) {
            // The default is also the minimum, so the timeout ranges from 30 to 120 minutes.
            if (value.int32() < IMAPServer.DEFAULT_IDLE_TIMEOUT
                || value.int32() > 120) {
                xactSysdbException ex = new xactSysdbException(
                    IMAPSysdbError.Text[IMAPSysdbError.ATTRIBUTE_VALUE],
                    IMAPSysdbError.ATTRIBUTE_VALUE);
                throw ex;
            }
        } else if (attrName.equals("maxActiveThreads")) {
            // This bound is fixed and independent of maxSessions. Lowering it below the current
            // active count makes new waitForServiceSlot callers wait until enough slots are
            // released.
            if (value.int32() < 1
                || value.int32() > 50) {
                xactSysdbException ex = new xactSysdbException(
                    IMAPSysdbError.Text[IMAPSysdbError.ATTRIBUTE_VALUE],
                    IMAPSysdbError.ATTRIBUTE_VALUE);
                throw ex;
            }
        } else if (attrName.equals("securityMode")) {
            if (!(value.str().equals("ssl")
               || value.str().equals("none")
               || value.str().equals("mixed"))) {
                xactSysdbException ex = new xactSysdbException(
                    IMAPSysdbError.Text[IMAPSysdbError.ATTRIBUTE_VALUE],
                    IMAPSysdbError.ATTRIBUTE_VALUE);
                throw ex;
            }
            // SSL modes need a key, either a default keystore label or a configured keyLabel;
            // otherwise error 6 is raised.
            if (value.str().equals("ssl")
                || value.str().equals("mixed")) {
                // Keystore failures surface as a plain xactSysdbException carrying only the
                // message, with no IMAPSysdbError code.
                KeyStoreManager manager = null;
                String label = null;
                try {
                    manager = KeyStoreManager.getInstance();
                    label = manager.getDefaultLabel();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new xactSysdbException(e.getMessage());
                }
                // The keyLabel consulted is the value IMAPServer currently holds, which is
                // whatever commit last stored.
                if ((label == null || label.length() == 0) &&
                    (IMAPServer.getKeyLabel() == null || IMAPServer.getKeyLabel().
                     equals(""))) {
                    xactSysdbException ex = new xactSysdbException(
                        IMAPSysdbError.Text[IMAPSysdbError.NO_DEFAULT_CERTIFICATE],
                        IMAPSysdbError.NO_DEFAULT_CERTIFICATE);
                    throw ex;
                }
            }
        } else if (attrName.equals("keyLabel")) {
            // An empty label is accepted without a keystore lookup. Any other label must name a
            // key entry.
            if (!value.str().equals("")) {
                KeyStoreManager ksmgr = null;
                String label = value.str();
                boolean iskeyentry = false;
                try {
                    ksmgr = KeyStoreManager.getInstance();
                    // The label must exist in the keystore as a key entry, not only as an alias.
                    iskeyentry = ksmgr.isKeyEntry(label);
                } catch (Exception e) {
                    throw new xactSysdbException(e.getMessage());
                }
                if (iskeyentry == false) {
                    xactSysdbException ex = new xactSysdbException(
                        IMAPSysdbError.Text[IMAPSysdbError.INVALID_KEY],
                        IMAPSysdbError.INVALID_KEY);
                    throw ex;
                }
            }
        } else if (attrName.equals("restoreDefaults")) {
            // Only the value 1 triggers restoreDefaults.
            if (!(value.int32() == 1)) {
                xactSysdbException ex = new xactSysdbException(
                    IMAPSysdbError.Text[IMAPSysdbError.ATTRIBUTE_VALUE],
                    IMAPSysdbError.ATTRIBUTE_VALUE);
                throw ex;
            }
        }

        // Attribute names with no branch above pass unchecked.
        return true;
    }

    /**
     * Applies one attribute through the IMAPServer setters, which persist to imap4.conf. Any
     * exception becomes xactSysdbException.
     */
    public void commit(sysdbProducer prod, sysdbAttr attr, attrValue value)
    throws xactSysdbException, nativeSysdbException
    {
        try {
            if (attr.name().equals("enable")) {
                // Persistent, so a commit of 0 removes imapEnabled from imap4.conf. A CLI restart
                // through this path therefore leaves a previously disabled service enabled and
                // written as true.
                IMAPServer.enableImapService(value.int32() == 1, true);
            } else if (attr.name().equals("maxSessions")) {
                // setMaxSessions writes both pool limits, or deletes both when the value equals
                // the platform default.
                IMAPServer.setMaxSessions(value.int32());
            } else if (attr.name().equals("idleTimeout")) {
                // The minutes given here are stored as seconds, so 60 is written as 3600.
                IMAPServer.setIdleTimeout(value.int32());
            } else if (attr.name().equals("maxActiveThreads")) {
                IMAPServer.setMaxActiveThreads(value.int32());
            } else if (attr.name().equals("securityMode")) {
                // Only flags that differ between the old and new mode are written, which relies on
                // the file matching the current mode.
                IMAPServer.setSecurityMode(value.str());
            } else if (attr.name().equals("keyLabel")) {
                // setKeyLabel also calls addImapService(true), so setting a key marks the service
                // added and, if it is enabled, wakes the loop to start the server.
                IMAPServer.setKeyLabel(value.str());
            } else if (attr.name().equals("restoreDefaults")) {
                // Removing and disabling first wakes the server loop so it stops the server. The
                // following setters receive defaults, so they remove their keys from imap4.conf.
                IMAPServer.addImapService(false);
                IMAPServer.enableImapService(false, true);
                // The key label is left as it is. Defaults equal to the current value write
                // nothing.
                IMAPServer.setMaxSessions(IMAPServer.DEFAULT_MAX_SESSIONS);
                IMAPServer.setIdleTimeout(IMAPServer.DEFAULT_IDLE_TIMEOUT);
                IMAPServer.setMaxActiveThreads(IMAPServer.DEFAULT_MAX_ACTIVE_THREADS);
                IMAPServer.setSecurityMode(IMAPServer.DEFAULT_SECURITY_MODE);
            }
        } catch (Exception ex) {
            // Only the message text is carried over; the stack and cause are dropped.
            throw new xactSysdbException(ex.getMessage());
        }

    }
}
