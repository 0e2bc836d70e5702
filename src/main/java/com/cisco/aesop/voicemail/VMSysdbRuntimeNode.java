/*
 * Exposes runtime controls as the runtime node under /sw/apps/Voicemail. get reports the current
 * maxDBChanges, closeDBConnections as 1 or 0, and the debug level. check range-checks writes to
 * shutdown (0 to 2) and to configDisabled and closeDBConnections (0 or 1). commit applies accepted
 * values to the static settings in VMDatabase and Debug, or calls MailboxManager.shutdown or
 * Mailbox.doGarbageCollect.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

public class VMSysdbRuntimeNode implements sysdbProvider
{
	private sysdbProducer prod = null;
	private boolean handleRequests = false;

	protected VMSysdbRuntimeNode()
		throws VMException
	{
		try {
			prod = new VMSysdbProducer("/sw/apps/Voicemail", "runtime");
			String xml = Utils.readFile("com/cisco/aesop/voicemail/RuntimeNode.xml");
			prod.node_attach(xml);
			prod.node_handle("runtime", this, "VMAIL");
		} catch (Exception e) {
			e.printStackTrace();
			throw new VMException("Error creating sysdb orphaned mailbox node", e);
		}
	}

	@Override
	public void startup(sysdbProducer handler)
	{
		handleRequests = true;
	}

	@Override
	public attrValue get(sysdbProducer handler, sysdbAttr attr, attrValue target) throws nativeSysdbException
	{
		// Any attribute other than these three yields null.
		if(attr.name().equals("maxDBChanges"))
			return new attrValue(VMDatabase.MAX_CHANGES);
		else if(attr.name().equals("closeDBConnections"))
		{
			return new attrValue((VMDatabase.CLOSE_CONNECTIONS)?1:0);
		}
		else if(attr.name().equals("debug"))
			return new attrValue(Debug.DEBUG);

		return null;
	}
	@Override
	public boolean check(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		String name = attr.name();

		// Out-of-range values are rejected with error 3 before commit. Names not tested here, such
		// as maxDBChanges, debug and garbageCollect, pass with any value.
		if(name.equals("shutdown") && (target.int32() < 0 || target.int32() > 2))
			throw new xactSysdbException(VMSysdbError.Text[3], 3);
		else if(name.equals("configDisabled") && (target.int32() < 0 || target.int32() > 1))
			throw new xactSysdbException(VMSysdbError.Text[3], 3);
		else if(name.equals("closeDBConnections") && (target.int32() < 0 || target.int32() > 1))
			throw new xactSysdbException(VMSysdbError.Text[3], 3);
		return true;
	}

	@Override
	public synchronized void commit(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		try {
			if (attr.name().equals("shutdown"))
			{
				MailboxManager.shutdown(target.int32());
			}
			else if(attr.name().equals("configDisabled"))
			{
				// configDisabled 0 maps to shutdown level 0, and the only other accepted value, 1,
				// maps to level 2.
				if(target.int32()==0)
					MailboxManager.shutdown(0);
				else
					MailboxManager.shutdown(2);
			}
			else if(attr.name().equals("garbageCollect"))
				Mailbox.doGarbageCollect();
			else if(attr.name().equals("maxDBChanges"))
				VMDatabase.MAX_CHANGES = target.int32();
			else if(attr.name().equals("closeDBConnections"))
				if(target.int32() == 0)
					VMDatabase.CLOSE_CONNECTIONS = false;
				else
					VMDatabase.CLOSE_CONNECTIONS = true;
			else if(attr.name().equals("debug"))
				Debug.DEBUG = target.int32();
		} catch (Exception e) {
			// Failures are printed and reported but not rethrown, so a setting that failed to
			// apply does not reject the transaction.
			e.printStackTrace();
			Debug.reportErr("sysdb", "commit", 2,
							"VMSysdbRuntimeNode: Got exception: " + e.getMessage());
		}
	}
}
