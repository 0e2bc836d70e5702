/*
 * Lets a sysdb write to msgInfo on the sendMessage node deliver a voice message. The value is
 * sender:recipient:oidSuffix:privacy. check only verifies the attribute name and that a colon is
 * present; commit does the full parse. commit resolves the sender to its primary extension and the
 * recipient to a personal mailbox, inserts and commits a vm_message row, then hands the message to
 * the recipient's mailbox. Any failure in commit surfaces as error 10.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VMSysdbSendMessageNode implements sysdbProvider
{
	private VMSysdbProducer prod = null;
	private boolean handleRequests = false;

	protected VMSysdbSendMessageNode()
		throws VMException
	{
		try{
			String xml = Utils.readFile("com/cisco/aesop/voicemail/SendMessageNode.xml");
			prod = new VMSysdbProducer("/sw/apps/Voicemail", "sendMessage");
			prod.node_attach(xml);
			prod.node_handle("sendMessage", this);
		} catch (Exception e) {
			throw new VMException("Error creating sysdb SendMessage node", e);
		}
	}

	@Override
	public void startup(sysdbProducer handler)
	{
		handleRequests = true;
	}

	@Override
	public attrValue get(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		return null;
	}

	@Override
	public boolean check(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		return check(attr.name(),target);
	}

	/**
	 * Only requires one colon, so a value like a:b passes here but fails the four-field test in
	 * commit.
	 */
	protected boolean check(String name, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		if (!name.equalsIgnoreCase("msgInfo"))
			throw new xactSysdbException(VMSysdbError.Text[5] + name, 5);
		String str = target.str();
		int idx = str.indexOf(":");
		if(idx == -1)
			throw new xactSysdbException(VMSysdbError.Text[42] + name, 42);
		return true;
	}

	@Override
	public void commit(sysdbProducer handler, sysdbAttr attr, attrValue target) throws xactSysdbException, nativeSysdbException
	{
		String name = attr.name();
		try
		{
			if (!name.equalsIgnoreCase("msgInfo"))
				throw new xactSysdbException(VMSysdbError.Text[5] + name, 5);
			// Value format: sender:recipient:oidSuffix:privacy
			String str = target.str();
			// String.split drops trailing empty strings, so a:b:: yields two entries and is
			// rejected below.
			String[] entries = str.split(":");
			String senderId,recipId;
			if(entries.length < 4)
			{
				if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT))
					atraceLog.log_str(VMSysdbAgent.tRef, "SendVoiceMessageNode: Not all parameters received for sending a voice message", VMSysdbAgent.M_COMMIT);
				// This and every other exception in the try is caught below and rethrown as error
				// 10 with this message appended.
				throw new xactSysdbException("Not all parameters received for sending a voice message.", 5);
			}
			senderId = entries[0];
			recipId = entries[1];

			if (atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT))
				atraceLog.log_str(VMSysdbAgent.tRef, "SendVoiceMessageNode: senderMbx: " + senderId + ", recMbx: " + recipId, VMSysdbAgent.M_COMMIT);

			int type = 65;
			VMUser vu = null;
			Mailbox recMbx = null;
			AesopEntity ent = null;
			ArrayList<AesopEntity> entList = null;
			// An empty sender becomes Unknown. A sender id matching no entity is passed on
			// unchanged.
			if(senderId != null && !senderId.equals(""))
			{
				// Only the first matching entity is used.
				entList = GlobalSearch.getMatchingEntities(new AesopQuery(type, "id", senderId, null, 4), null);
				if (entList != null && entList.size() > 0)
					ent = entList.get(0);
				if(ent != null)
					senderId = ent.getPrimaryExtension();
			}
			else
				senderId = "Unknown";
			ent = null;
			entList = GlobalSearch.getMatchingEntities(new AesopQuery(type, "id", recipId, null, 4), null);
			if (entList != null && entList.size() > 0)
				ent = entList.get(0);

			if(ent == null)
			{
				Debug.log(this, 3, "Recipient does not have a mailbox on this system: " + recipId);
				throw new xactSysdbException("Recipient does not have a mailbox on  this system: " + recipId, 5);
			}

			vu = new VMUser(ent);
			recMbx = vu.getPersonalMailbox();

			// A non-numeric oidSuffix or privacy throws NumberFormatException, which also ends up
			// as error 10.
			int oidSuffix = Integer.parseInt(entries[2]);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			Date curr = new Date(System.currentTimeMillis());
			// The formatter uses the JVM default time zone and appends its name, independent of
			// the UTC calendar above.
			SimpleDateFormat dtFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss z");
			String dateTime = dtFormat.format(curr);

			int privacy = Integer.parseInt(entries[3]);

			VMDatabase vsc = null;
			try {
				vsc = VMDatabase.getObject();
				// The row id is OID_ followed by the suffix, e.g. 17 gives OID_17. The same suffix
				// is passed to sendMessage below, after the insert is committed.
				vsc.execute("insert into vm_message values('" + "OID_" + oidSuffix + "'," + 1 + "," + 1 + ",'Unknown',false,false,0," + privacy + "," +System.currentTimeMillis() + ","
						+ "null," + oidSuffix +",'" + dateTime + "',0," + System.currentTimeMillis() + ",0,0,false,0);");
				vsc.commit();
			} finally { VMDatabase.freeObject(vsc); }
			Object[] args = new Object[1]; args[0] = ent;
			recMbx.sendMessage(oidSuffix, privacy, false, false, senderId, args);
		} catch(Exception e) {
			throw new xactSysdbException(VMSysdbError.Text[10] + e.getMessage(), 10);
		}
	}
}
