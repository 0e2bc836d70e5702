/*
 * Holds a process-wide TimeZone that other code reads through getTimeZone and getCalendarInstance.
 * The constructor seeds it from the clock timezone attribute under /sw/proto/ntp/conf and silently
 * keeps the JVM default on any read error. It then registers for the clock node, so each committed
 * timezone value replaces the shared zone. The field is volatile, so readers see a replacement
 * without locking.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Calendar;
import java.util.TimeZone;

public class VMSysdbTimeZone implements sysdbProvider
{
	private sysdbProducer prod = null;
	private boolean handleRequests = false;
	private static volatile TimeZone timeZone = TimeZone.getDefault();

	protected VMSysdbTimeZone()
		throws VMException
	{
		try {
			sysdbDir dir = new sysdbDir("/sw/proto/ntp/conf");
			try {
				sysdbAttr attr = new sysdbAttr(dir, "clock", "timezone");
				try {
					// TimeZone.getTimeZone returns GMT for an unrecognised ID, so a bad stored
					// value gives GMT rather than an exception.
					timeZone = TimeZone.getTimeZone(attr.get(attrType.STR).str());
				} finally {
					attr.relse();
				}
			} finally {
				dir.relse();
			}
		} catch (Exception e) {
		}

		Debug.log(this, 3, "Timezone is " + timeZone.getDisplayName());
		try {
			// A plain sysdbProducer is enough here, because commit tells requests apart by
			// attribute name alone and never reads a node id.
			prod = new sysdbProducer("/sw/proto/ntp/conf");
			String xml = Utils.readFile("com/cisco/aesop/voicemail/TimeZone.xml");
			prod.node_attach(xml);
			prod.node_handle("clock", this, "VMAIL");
		} catch (Exception e) {
			e.printStackTrace();
			throw new VMException("Error creating sysdb timezone node", e);
		}
	}

	public static TimeZone getTimeZone()
	{
		return timeZone;
	}
	protected static Calendar getCalendarInstance()
	{
		// Builds a fresh Calendar on each call, so it reflects a zone change committed since the
		// previous call.
		return Calendar.getInstance(timeZone);
	}

	@Override
	public void startup(sysdbProducer handler)
	{
		handleRequests = true;
	}

	@Override
	public attrValue get(sysdbProducer handler, sysdbAttr attr, attrValue target) throws nativeSysdbException
	{
		return null;
	}
	@Override
	public boolean check(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		// Every value is accepted; an unknown zone ID becomes GMT in commit instead of being
		// rejected.
		return true;
	}

	@Override
	public synchronized void commit(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		try {
			if (!attr.name().equals("timezone"))
				return;

			Debug.log(this, 3, "New TimeZone input: " + target.str());
			timeZone = TimeZone.getTimeZone(target.str());
			Debug.log(this, 3, "New TimeZone: " + timeZone.getDisplayName());
		} catch (Exception e) {
			// Errors are only reported, leaving the previous zone in place.
			Debug.reportErr("sysdb", "commit", 2,
							"VMSysdbTimeZone: Got exception: " + e.getMessage());
		}
	}
}
