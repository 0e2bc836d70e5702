package com.cisco.aesop.gui.cme;

import com.cisco.aesop.sitemanager.SiteProducer;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * SiteNotificationProvider is used to listen for changes to the sitemanager
 */

public class SiteNotificationProvider implements sysdbProvider {

    /**
     * Used on commit to purge the cached admin connection of a changed site.
     */
    private CMEFeatureSubsystem subsystem;
    private sysdbProducer producer;

    /**
	 * Constructor for the site notification provider
	 * 
	 * @param subsystem
	 *            the subsystem in context
	 */
    protected SiteNotificationProvider(CMEFeatureSubsystem subsystem) {
        this.subsystem = subsystem;
    }

    /**
	 * The <code>register()</code> method attaches to the sitemanager node and
	 * registers this provider for its notifications
	 */
    public void register() {

        try {
            // Attaches to the sitemanager node and routes its "notification" events here under
            // "cme_gui". A failure is only printed, leaving producer unset; shutdown then skips the
            // detach.
            producer = new sysdbProducer("/sw/apps/sitemanager");
            producer.node_attach(SiteProducer.getXML());
            producer.node_handle("notification", this, "cme_gui");
        } catch (nativeSysdbException e) {
            e.printStackTrace();
        }

    }

    /**
	 * check() is forced to return true
	 * 
	 * @param producer
	 *            the Sysdb producer
	 * @param attr
	 *            the attribute that has been checked
	 * @param val
	 *            the value that was checked
	 * 
	 * @return true
	 */
    public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue val) throws nativeSysdbException,
            xactSysdbException {
        // Accepts every proposed value, so no site change is vetoed.
        return true;
    }

    // implement the "commit" function for this provider
    /**
	 * When site manager changes get committed then the sysdbProducer node is
	 * checked and the specific site is purged from the cache
	 * 
	 * @param producer
	 *            the Sysdb producer
	 * @param attr
	 *            the value in the attribute that changed
	 * @param val
	 *            the value of the commit
	 */
    public void commit(sysdbProducer producer, sysdbAttr attr, attrValue val) throws nativeSysdbException,
            xactSysdbException {
        // Only "change" and "delete" purge. The value string is taken as the site whose admin
        // connection is dropped.
        String attrName = attr.name();

        if (attrName.equals("change") || attrName.equals("delete")) {
            // purge the changed site's admin connection from the cache
            subsystem.getConnectionCache().purgeAdminConnection(val.str());
        }
    }

    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue val) throws nativeSysdbException,
            xactSysdbException {
        return null;
    }

    public void startup(sysdbProducer producer) throws nativeSysdbException, xactSysdbException {
    }

    /**
	 * Calls <code>node_detach()</code>during the shutdown process to cause the
	 * node to no longer be managed
	 */
    public void shutdown() {
        try {
            // Detach failures are logged, not rethrown.
            if (producer != null) {
                producer.node_detach();
            }
        } catch (nativeSysdbException e) {
            Trace.log_str(Trace.prxy_ref, Trace.A_XCONFIG, Trace.T_EMPTY, "Got exception while shutting down: " + e.getMessage());
        }
    }

}
