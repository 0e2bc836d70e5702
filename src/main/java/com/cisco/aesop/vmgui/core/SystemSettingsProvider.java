/*
 * Serves the /sw/apps/gui runtime node as a sysdb provider: the constructor declares three string
 * attributes from XML and registers this object as the node's handler. These are the same
 * application mode and call agent login attributes that SystemPreferences reads and writes. No
 * request is handled until the startup callback sets handleRequests. A commit writes the value
 * into GUIDBAccess and marks that attribute dirty. The next get of that attribute reloads it from
 * GUIDBAccess and clears the flag.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.gui.utilities.GUIDBAccess;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;

public class SystemSettingsProvider implements sysdbProvider {

	/**
	 * Passed as an argument to each Trace.log_str call in this class.
	 */
	private static int T_EMPTY = 100;
	private static final String DIRECTORY = "/sw/apps/gui";
	private static final String NODE = "runtime";
	private static final String APPLMODE = "applicationMode";
	private static final String CAUSERNAME = "callAgentUsername";
	private static final String CAPASSWORD = "callAgentPassword";
	/**
	 * Per-attribute dirty flags for the mode, username and password. They start true, so the first
	 * get of each attribute after startup loads from GUIDBAccess.
	 */
	private boolean m_bAMDirty = true;
	private boolean m_bCUDirty = true;
	private boolean m_bCPDirty = true;
	/**
	 * Set by startup; until then get returns null, check refuses and commit throws.
	 */
	private boolean handleRequests = false;

	/**
	 * The attribute declarations are attached before this instance is registered as handler for
	 * the runtime node. Any failure, from either step or from tracing, becomes an AVMException
	 * with a fixed prefix.
	 */
	public SystemSettingsProvider() throws AVMException {
		try {
			Trace.log_str(Trace.sydb_ref, 4, T_EMPTY, "Bringing up the Provider");
			sysdbProducer producer = new sysdbProducer(DIRECTORY);
			producer.node_attach(getXML());
			Trace.log_str(Trace.sydb_ref, 4, T_EMPTY, "node_attach done");
			producer.node_handle(NODE, this);
			Trace.log_str(Trace.sydb_ref, 4, T_EMPTY, "Bringing up the Provider Success");
		} catch (Exception nse) {
			throw new AVMException("Error creating sysdb runtime node " + nse.getMessage());
		}
	}

	/**
	 * Notification that it can start processing requests
	 * @param sp	Instance of sysdbProducer
	 */
	public void startup(sysdbProducer sp)
	{
		handleRequests = true;
		Trace.log_str(Trace.sydb_ref, 4, T_EMPTY, "Received startup callback");
	}

	/**
	 * Called whenever a GET happens on this attribute
	 * @param sp		instance of sysdbProducer
	 * @param attr      instance of sysdbAttr
	 * @param val		current Attribute value
	 * @return 			new attrValue
	 */
	public attrValue get(sysdbProducer sp,
			sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException
	{
		// Only a dirty attribute yields a value; a repeated get, or a get for an attribute not
		// named here, returns null. Names are matched ignoring case.
		if (!handleRequests) return null;

		String strAttr = attr.name();
		attrValue result = null;
		if(strAttr.equalsIgnoreCase(APPLMODE)) {
			if(m_bAMDirty) {
				result = new attrValue(GUIDBAccess.getParameter("applmode"));
				m_bAMDirty = false;
			}
		} else if(strAttr.equalsIgnoreCase(CAUSERNAME)) {
			if(m_bCUDirty) {
				result = new attrValue(GUIDBAccess.getParameter("causername"));
				m_bCUDirty = false;
			}
		} else if(strAttr.equalsIgnoreCase(CAPASSWORD)) {
			if(m_bCPDirty) {
				result = new attrValue(GUIDBAccess.getParameter("capassword"));
				m_bCPDirty = false;
			}
		}
		return result;
	}

	/**
	 * Requests to set a config, but doesn't commit
	 * @param sp		instance of sysdbProducer
	 * @param attr      instance of sysdbAttr
	 * @param val		requested Attribute value
	 */
	public boolean check(sysdbProducer sp,
			sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException
	{
		// Once started, any value for any attribute is accepted; no validation happens here.
		if (!handleRequests) return false;
		return true;
	}

	/**
	 * is call after check has succeeded to set a config
	 * @param sp		instance of sysdbProducer
	 * @param attr      instance of sysdbAttr
	 * @param val		requested Attribute value
	 */
	public void commit(sysdbProducer sp,
			sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException
	{
		// Each known attribute goes to its own GUIDBAccess parameter and has its dirty flag set,
		// so the next get reloads it. Unknown attributes are ignored.
		if (!handleRequests) throw new xactSysdbException("Provider not ready");

		String strAttr = attr.name();

		if(strAttr.equalsIgnoreCase(APPLMODE)) {
			GUIDBAccess.setParameter("applmode",val.str());
			m_bAMDirty = true;
		} else if(strAttr.equalsIgnoreCase(CAUSERNAME)) {
			GUIDBAccess.setParameter("causername",val.str());
			m_bCUDirty = true;
		} else if(strAttr.equalsIgnoreCase(CAPASSWORD)) {
			GUIDBAccess.setParameter("capassword",val.str());
			m_bCPDirty = true;
		}
	}

	/**
	 * Notification that the provider will be closed.
	 */
	public void shutdown()
	{
		// A new producer for the same directory is used to detach the node; a failure is only
		// logged.
		try {
			sysdbProducer sp1 = new sysdbProducer(DIRECTORY);
			sp1.node_detach();
		} catch (nativeSysdbException nse) {
			Trace.log_str(Trace.sydb_ref, 8, T_EMPTY, "Got exception while shutting down: " + nse.getMessage());
		}
	}

	/**
	 * Declares three STR config attributes on the runtime node, each limited to 63 characters.
	 * Application mode defaults to NONE and the two login values default to empty; the password is
	 * marked not visible.
	 */
	private String getXML() {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n" +
		"<attrList>\n" +
		"\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"63\">\n" +
		"\t\t<node>" +
		NODE +
		"</node>\n" +
		"\t\t<attr>" +
		APPLMODE +
		"</attr>\n" +
		"\t\t<desc>The Application Mode. Supported Values are NONE(for uninitialized system), CCM, ITS.</desc>\n" +
		"\t\t<value>NONE</value>\n" +
		"\t</attrDecl>\n" +
		"\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"63\">\n" +
		"\t\t<node>" +
		NODE +
		"</node>\n" +
		"\t\t<attr>" +
		CAUSERNAME +
		"</attr>\n" +
		"\t\t<desc>The Username used for Web Login</desc>\n" +
		"\t\t<value></value>\n" +
		"\t</attrDecl>\n" +
		"\t<attrDecl purpose=\"CONFIG\" type=\"STR\" visible=\"false\" maxsize=\"63\">\n" +
		"\t\t<node>" +
		NODE +
		"</node>\n" +
		"\t\t<attr>" +
		CAPASSWORD +
		"</attr>\n" +
		"\t\t<desc>The Password used for Web Login</desc>\n" +
		"\t\t<value></value>\n" +
		"\t</attrDecl>\n" +
		"</attrList>\n";
	}

}
