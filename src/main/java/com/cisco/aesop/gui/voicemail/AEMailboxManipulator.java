package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AEObjectManipulator;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.client.VMClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * AEMailboxManipulator for mailboxes that uses VMClient.
 * @see VMClient
 */
public class AEMailboxManipulator extends AEObjectManipulator {

	/**
	 * Trace categories for Trace.log_str; the read, save, delete and unlock paths each log under
	 * their own.
	 */
	private static int T_READ = 1;
	private static int T_SAVE = 2;
	private static int T_DEL = 3;
	private static int T_UNLOCK = 4;

	// sysdb locations
	private static final String VM_SUBSYS_SESSION_INFO = "/sw/apps/Voicemail/";
	private static final String MBX_SUBSYS = "/sw/apps/Voicemail/mbxSubs/";
	private static final String MBX_INFO = "/sw/apps/Voicemail/mailboxes/";
	private static final String ORPHANED_MBX_INFO = "/sw/apps/Voicemail/orphanedMailboxes";
	private static final String USERS_LOC = "/sw/local/users";
	private static final String GROUPS_LOC = "/sw/local/groups";

	/**
	 * Class constructor for AEMailboxManipulator
	 * @param connection a reference to an AEConnection object
	 */
	public AEMailboxManipulator(AEConnection connection) {
		super(connection);
	}

	/**
	 * Method simpleAdd.
	 * @param owner  owner which is qualified (with namespace). Example: /sw/local/groups/test1 
	 */
	public synchronized void simpleAdd(String owner) throws AVMException {

		// It is assumed that the mailbox at this point
		// does not exist
		// Our Job is to create a mailbox now

		try {
			// Writing ownerDn under createMbx is what creates the mailbox. Other transaction
			// errors keep their own code, and other sysdb errors become 1999.
			saveStringAttr(VM_SUBSYS_SESSION_INFO,"createMbx","ownerDn",owner);
		}
		catch (xactSysdbException  sde) {
			// error code -1000 reports a successful creation
			if (sde.errcode() != -1000)
			{
				Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Error create mailbox: "+sde.getMessage());
				throw new AVMException(sde.errcode(),sde.getMessage());
			}
			else {
				Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Created mailbox: "+sde.getMessage());
			}
		}
		catch (sysdbException ex) {
			Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Error create mailbox: "+ex.getMessage());
			throw new AVMException(Constants.E_AVM_UNKNOWNERROR,ex.getMessage());
		}
	}			 


	/**
	 * Method Add, see AEObjectManipulator for details
	 */
	public synchronized void Add(AesopSystemObject obj) throws AVMException {
		int mbxSize;

		AVMMailbox ml;
		ml = (AVMMailbox)obj;


		String uniqueId = null;

		// Make Sure the Mailbox does no already exist for the owner
		// If exists reject the add of the mailbox
		try {
			Read (ml.getOwner());
			Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Mailbox already exists for "+ml.getOwner());
			// This is thrown inside the try, so the catch below sees it too. Its code is not 1005,
			// so it is rethrown there as a new 1011 with the same message.
			throw new AVMException(Constants.E_AVM_MBXEXISTS,"Mailbox already exists");
		}
		catch (AVMException avm) {
			// no mailbox for the owner is the expected error
			if (avm.errCode() != Constants.E_AVM_MBXDOESNOTEXIST)
			{
				// Any read failure other than "no mailbox" (1005) stops the add, so a mailbox is
				// created only once Read has shown none exists.
				Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Unable to read Mailbox by owner for "+ml.getOwner()+". "+avm.getMessage());
				throw new AVMException(Constants.E_AVM_MBXEXISTS,avm.getMessage());
			}

			mbxSize = ml.getMailboxSize();

			// Populate attributes and create mailbox
			try {

				// ownerDn must be written last. In simpleAdd that write alone yields the -1000
				// creation result, so size and flag have to be staged under createMbx before it.
				saveIntAttr(VM_SUBSYS_SESSION_INFO,"createMbx","mailboxSize",mbxSize);
				if (ml.getAnnouncementOnly()) {
					saveIntAttr(VM_SUBSYS_SESSION_INFO,"createMbx","mailboxFlag",AVMMailbox.ANNOUNCEMENT_ONLY_ENABLED);
				}
				saveStringAttr(VM_SUBSYS_SESSION_INFO,"createMbx","ownerDn",ml.getOwner());
			}
			catch (xactSysdbException  sde) {
				// error code -1000 reports a successful creation, the message holds the new id
				if (sde.errcode() != -1000)
				{
					Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Error create mailbox: "+sde.getMessage());
					throw new AVMException(sde.errcode(),sde.getMessage());
				}
				else {
					Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Created mailbox: "+sde.getMessage());
					// The id of the new mailbox arrives as the message of the -1000 exception.
					uniqueId = sde.getMessage();
				}
			}
			catch (sysdbException ex) {
				Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Error create mailbox: "+ex.getMessage());
				throw new AVMException(Constants.E_AVM_UNKNOWNERROR,ex.getMessage());
			}

			// An empty id from the creation result means the subsystem granted no mailbox.
			if (uniqueId != null && uniqueId.length() == 0 )
			{
				Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Voice Mail Subsystem down: Unable to create a Mailbox");
				throw new AVMException(Constants.E_AVM_UNKNOWNERROR,"Voice Mail System did not grant a new mailbox");
			}
			Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Proceeding to Populate other values for new mailbox");
			try {
				// Save writes under MBX_INFO keyed by this id, so it must be set before Save runs.
				ml.setUniqueId(uniqueId);

				/** Populate the other values */
				Save(ml);
			}
			catch (AVMException ex1) {
				Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Error populating other values for new mailbox. "+ex1.getMessage());
				// Delete the mailbox if possible, otherwise leave it
				try {
					// Roll back by owner. A failed delete is ignored so that the caller sees the
					// original Save error.
					DeleteId(ml.getOwner());
				}
				catch (Exception d) {
				}
				throw ex1;
			}
			Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Finished populating other values for new mailbox");
		}
	}


	/**
	 * Method Delete, see AEObjectManipulator for details
	 */
	public synchronized void Delete(AesopSystemObject obj) throws AVMException {

		// not supported, deletion goes through DeleteId
		throw new AVMException();
	}
	/**
	 * Method DeleteId, see AEObjectManipulator for details
	 */
	public synchronized void DeleteId(String id) throws AVMException {

		try {
			// The id here is the owner DN written to deleteMbx. Any transaction error is logged as
			// a missing mailbox but keeps its own code.
			saveStringAttr(VM_SUBSYS_SESSION_INFO,"deleteMbx","ownerDn",id);
			Trace.log_str(Trace.vmbx_ref,4,T_DEL,"Mailbox delete set performed");
		}

		catch (xactSysdbException e) {
			Trace.log_str(Trace.vmbx_ref,4,T_DEL,"Mailbox for "+ id + " does not exist.");
			throw new AVMException(e.errcode(),e.getMessage());
		}
		catch (nativeSysdbException se) {
			throw new AVMException(Constants.E_AVM_UNKNOWNERROR,se.getMessage());
		}

	}

	/**
	 * Method Read, see AEObjectManipulator for details.
	 */

	public synchronized AesopSystemObject Read(String id) throws AVMException {
		return Read(true,id);
	}


	/**
	 * Method Read 
	 * @param owner a string contains the owner id
	 * @param loadAll a boolean variable which decide to load specific attributes
	 * @return AesopSystemObject object, shall be a AVMMailbox object
	 * @throws AVMException
	 */

	public synchronized AesopSystemObject Read(boolean loadAll, String owner) throws AVMException {

		// should read based on owner to retrieve for the Id
		String uniqueId = "";
		try {
			// Maps owner to mailbox id through mbxSubs. Every failure becomes 1005, which Add
			// treats as "no mailbox yet".
			uniqueId = loadStringAttr(MBX_SUBSYS,owner,"personalMbx");
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.vmbx_ref,2,T_READ,"Error while reading Mailbox by owner. "+e.getMessage());
			throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,"Error while reading Mailbox by owner."+e.getMessage());
		} 
		catch (nativeSysdbException se) {
			Trace.log_str(Trace.vmbx_ref,2,T_READ,"Error while reading Mailbox by owner. "+se.getMessage());
			throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,"Error while reading Mailbox by owner."+se.getMessage());
		}

		// An empty id counts as missing too, so ReadById never receives "".
		if (uniqueId.length() == 0)
		{
			Trace.log_str(Trace.vmbx_ref,2,T_READ, "Mailbox Identifier is invalid");
			throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST, "Mailbox Identifier returned is empty.");
		}
		return ReadById(loadAll,uniqueId);
	}

	/**
	 * Method ReadById, see AEObjectManipulator for details.
	 */
	public synchronized AesopSystemObject ReadById(String id) throws AVMException {
		return ReadById(true,id);
	}


	/**
	 * Method ReadById 
	 * @param uid a string contains user id
	 * @param loadAll a boolean variable which decide to load specific attributes
	 * @return AesopSystemObject object, shall be a AVMMailbox object
	 * @throws AVMException
	 */
	public synchronized AesopSystemObject ReadById(boolean loadAll, String uid) throws AVMException {

		AVMMailbox mailbox = new AVMMailbox();

		String rc;

		Trace.log_str(Trace.vmbx_ref,2,T_READ,"Attempt to read mailbox "+ uid);
		try {
			mailbox.setUniqueId(uid);


			// Mailbox Info for display
			try {

				rc = loadStringAttr(MBX_INFO,uid,"ownerDn");
				// Split at the last '/': "/sw/local/users/test1" gives namespace
				// "/sw/local/users/" and owner "test1". Without a '/', the namespace is "" and the
				// owner is the whole value.
				int x = rc.lastIndexOf("/");
				mailbox.setNamespace(rc.substring(0,x+1));
				mailbox.setOwner(rc.substring(x+1));
			}
			catch (xactSysdbException e) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,"VM SS returned null for owner for "+uid);
				throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,"VM SS returned null for owner for "+uid);
			}

			// Description and type share one try. If mailboxDesc is absent, the type is not read
			// and keeps the AVMMailbox default.
			try { 

				rc = loadStringAttr(MBX_INFO,uid,"mailboxDesc");
				mailbox.setDescription(rc);

				mailbox.setType(loadIntAttr(MBX_INFO,uid,"mailboxType"));
			}

			catch (xactSysdbException e) {
				// missing attributes are ok
			}

			if (loadAll) {
				//set AuthUsers
				mailbox.SetAuthUsers(VMClient.getUserDns(uid));
				
				try { 

					// The first missing attribute ends this block, so it and every later attribute
					// keep their defaults.
					mailbox.setMailboxSize(loadIntAttr(MBX_INFO,uid,"mailboxSize"));

					mailbox.setMaximumMessageSize(loadIntAttr(MBX_INFO,uid,"messageSize"));

					mailbox.setAnnouncementOnly((loadIntAttr(MBX_INFO,uid,"mailboxFlag")==AVMMailbox.ANNOUNCEMENT_ONLY_ENABLED));

					mailbox.setExpiryTime(loadIntAttr(MBX_INFO,uid,"expiryTime"));

					mailbox.setPlayTutorial(loadIntAttr(MBX_INFO,uid,"playTutorial"));

					mailbox.setTotalTime(loadIntAttr(MBX_INFO,uid,"totalTime"));

					mailbox.setTotalMessages(loadIntAttr(MBX_INFO,uid,"numMsgs"));

					mailbox.setNumNewMsgs(loadIntAttr(MBX_INFO,uid,"numNewMsgs"));

					mailbox.setNumSavedMsgs(loadIntAttr(MBX_INFO,uid,"numSavedMsgs"));

					mailbox.setNumDeletedMsgs(loadIntAttr(MBX_INFO,uid,"numDeletedMsgs"));

					mailbox.setNumBroadcastMsgs(loadIntAttr(MBX_INFO,uid,"numBroadcastMsgs"));

					rc = loadStringAttr(MBX_INFO,uid,"lastAccessedTime");
					mailbox.setLastAccessedTime(rc);

					mailbox.setNumFutureMsgs(loadIntAttr(MBX_INFO,uid,"futureMsgs"));

					mailbox.setNumFaxMsgs(loadIntAttr(MBX_INFO,uid,"numFaxMsgs"));
					
					mailbox.setPinlessLogin(loadIntAttr(MBX_INFO,uid,"pinlessLogin"));
					
					mailbox.setEnabled(loadIntAttr(MBX_INFO,uid,"enabled"));
					
					mailbox.setFaxEnabled(loadIntAttr(MBX_INFO,uid,"faxEnabled"));
					
					mailbox.setBusy((loadIntAttr(MBX_INFO,uid,"busy")==1));

				}

				catch (xactSysdbException e) {
					// missing attributes are ok
				}
				//Set the percentage usage of the mailbox
				if (mailbox.getTotalTime() > 0 && mailbox.getMailboxSize() > 0) {

					// A used mailbox never shows less than 1%
					int percent = Math.round(((mailbox.getTotalTime()*100.0f))/mailbox.getMailboxSize());
					// With totalTime 3 and size 1000, 0.3 rounds to 0 and is shown as 1%.
					if (percent <1) {
						percent = 1;
					}

					// Do not show 100% while more than 10 units are still free
					if (percent >= 100 && 
							(mailbox.getMailboxSize() - mailbox.getTotalTime()) > 10) {
						// With size 3000 and totalTime 2985, 99.5 rounds to 100, but 15 units
						// remain, so 99% is shown. A totalTime above the size shows more than
						// 100%.
						percent = 99;
					}
					mailbox.setPercentUsed(percent+"%");
				}
				else {
					// A zero or unread size or total time shows 0%.
					mailbox.setPercentUsed("0%");
				}

			}

			// Set blank initially
			mailbox.setPrimaryExtension("");
			// Read the userObject to get extension
			try {
				// The path is built from namespace plus owner, so this lookup works only when
				// ownerDn was a sysdb path. A failure leaves the extension "" instead of failing
				// the read.
				rc = loadStringAttr(mailbox.getNamespace()+
						mailbox.getOwner(),"TelephoneNumbers","primaryExtension");
				mailbox.setPrimaryExtension(rc);
			}
			catch (sysdbException sx) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,"Problem reading the Primary Extension for Mailbox "+
						uid+". "+sx.getMessage());
			}

		}
		catch (nativeSysdbException ne) {
			Trace.log_str(Trace.vmbx_ref,2,T_READ,"VM SS returned null for owner for "+uid);
			throw new AVMException("VM SS returned null for owner for "+uid);
		}

		return mailbox;
	}

	/**
	 * Method Save, see AEObjectManipulator for details
	 */
	public synchronized void Save(AesopSystemObject obj) throws AVMException {

		Trace.log_str(Trace.vmbx_ref,1,T_SAVE,"Saving Mailbox");
		AVMMailbox ml = (AVMMailbox)obj;
		// Collects every failing attribute so that one bad value does not stop the others from
		// being written. It is thrown only if something was collected.
		AVMException sx = new AVMException();
		try {

			String uniqueId = ml.getUniqueId();

			// A null description or a negative number means that attribute is left unchanged. The
			// same rule holds for each numeric attribute below.
			if (ml.getDescription() != null){
				try {
					saveStringAttr(MBX_INFO,uniqueId,"mailboxDesc",ml.getDescription());
				}
				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Description: "+e.getMessage());
				}
			}
			if (ml.getMailboxSize() >=0) {
				try {
					saveIntAttr(MBX_INFO,uniqueId,"mailboxSize",ml.getMailboxSize());
				}
				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Mailbox Size: "+e.getMessage());
				}
			}
			if (ml.getMaximumMessageSize() >=0) {
				try {
					saveIntAttr(MBX_INFO,uniqueId,"messageSize",
							ml.getMaximumMessageSize());
				}

				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Message Size: "+e.getMessage());
				}
			}
			if (ml.getExpiryTime() >=0) {
				try {
					saveIntAttr(MBX_INFO,uniqueId,"expiryTime",ml.getExpiryTime());
				}

				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Expiry Time: "+e.getMessage());
				}
			}
			
			if (ml.getEnabled() >=0) {
				try {
					saveIntAttr(MBX_INFO,uniqueId,"enabled",ml.getEnabled());
				}

				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Enabled: "+e.getMessage());
				}
			}
			
			if (ml.getFaxEnabled() >=0) {
				try {
					saveIntAttr(MBX_INFO,uniqueId,"faxEnabled",ml.getFaxEnabled());
				}

				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Fax enabled: "+e.getMessage());
				}
			}
			
			if (ml.getPlayTutorial() >=0) {
				try {
					saveIntAttr(MBX_INFO,uniqueId,"playTutorial",ml.getPlayTutorial());
				}

				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Play Tutorial: "+e.getMessage());
				}
			}
			
			// In case we need to save pinless login, check the mailbox type
			// It is only saved for mailboxes of type 0
			if (ml.getPinlessLogin() >=0) {
				try {
					// The type is reloaded from sysdb and replaces whatever type ml carried.
					// pinlessLogin is written only for type 0; for other types it is skipped
					// without error.
					ml.setType(loadIntAttr(MBX_INFO,uniqueId,"mailboxType"));
					if (ml.getType() ==AVMMailbox.TYPE_PERSONAL)
						saveIntAttr(MBX_INFO,uniqueId,"pinlessLogin",ml.getPinlessLogin());
				}

				catch (xactSysdbException e) {
					sx.saveError(e.errcode(),"Pinless Login: "+e.getMessage());
				}
			}
		} catch (nativeSysdbException ne) {
			// A lower-level failure ends the remaining writes. It is reported as 1999 together
			// with any errors already collected.
			sx.saveError(1999,ne.getMessage());
		}

		// go through all settings in the interface before throwing this exception
		if (sx.size() > 0) {
			throw sx;
		}
	}

	/**
	 * Method getList
	 * @return ArrayList which contains SystemObjects
	 * @throws AVMException
	 */
	public ArrayList getList() throws AVMException {
		// Empty filters compile to patterns that every owner and type contains, so this lists all
		// mailboxes.
		return getList("","");
	}

	/**
	 * Method getList 
	 * @param ownerFilter A string act as filter for mailbox owner
	 * @param typeFilter A string act as filter for mailbox type
	 * @return ArrayList which contains SystemObjects
	 * @throws AVMException
	 */
	public synchronized ArrayList getList(String ownerFilter, String typeFilter) throws AVMException {

		try {
		ArrayList users = new ArrayList();

		sysdbDir dir = new sysdbDir(MBX_INFO);
		Iterator names = dir.node_iterator();

		Trace.log_str(Trace.vmbx_ref, 2,T_READ,
				"Filter for mailboxes : " +
				ownerFilter+" "
				+typeFilter);

		GlobCompiler compiler = new GlobCompiler();
		Perl5Pattern pattern = null;
		Perl5Pattern pattern1  = null;
		Perl5Matcher matcher = new Perl5Matcher();
		try {
			// contains() accepts a match anywhere in the string, so a filter need not cover the
			// whole owner. A malformed filter yields an empty list, not an error.
			pattern = (Perl5Pattern)compiler.compile(ownerFilter,9);
			pattern1 = (Perl5Pattern)compiler.compile(typeFilter,9);
		} catch (MalformedPatternException e) {
			dir.relse();
			return users;
		}

		while (names.hasNext()) {

			sysdbNode node = (sysdbNode)names.next();
			try {

				// With loadAll false, authorized users, size and message counts are not loaded.
				AVMMailbox mb = (AVMMailbox)ReadById(false,node.name());

				// The type is matched as its decimal text; type 0 is matched as "0".
				if ((matcher.contains(mb.getOwner(),pattern)) &&
						matcher.contains(mb.getType()+"",pattern1))
				{
					users.add(mb);
				}
			}

			catch (nativeSysdbException nx) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,nx.getMessage());
			}
			catch (Exception xe) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,xe.getMessage());

			}
			// Reached whether or not the read succeeded, because every exception from it is caught
			// above.
			node.relse();

		}   
		dir.relse();
		return users;
		} 
		catch (nativeSysdbException e) {
			throw new AVMException(e.getMessage());
		}
	}

	

	/**
	 * Method getFullList Same as getList except that the filter applies on both mailbox owner's mailbox number and mailbox commonName
	 * @param ownerFilter A string act as filter for mailbox owner
	 * @param typeFilter A string act as filter for mailbox type
	 * @return ArrayList which contains mailboxes
	 * @throws AVMException
	 */
	public synchronized ArrayList getFullList(String ownerFilter, String typeFilter) throws AVMException {

		try {
		// Keyed by owner name, so a mailbox found by extension, by name and by the final scan
		// appears once. The result comes out in HashMap order.
		HashMap mboxes = new HashMap();
		ArrayList users = new ArrayList();
		GlobCompiler compiler = new GlobCompiler();
		Perl5Pattern pattern = null;
		Perl5Pattern pattern1  = null;
		Perl5Matcher matcher = new Perl5Matcher();
		try {
			pattern = (Perl5Pattern)compiler.compile(ownerFilter,9);
			pattern1 = (Perl5Pattern)compiler.compile(typeFilter,9);
		} catch (MalformedPatternException e) {
			return users;
		}

		//look for matching and get corresponding mailbox 
		if (ownerFilter.length() > 0 && ownerFilter.matches("[0-9]+")) {
			System.out.println("Pattern contains all numbers. Trying to match by mailbox number");
			sysdbDir dir = new sysdbDir(USERS_LOC);
			Iterator children = dir.child_iterator();
			while (children.hasNext()) {
				sysdbDir child =  (sysdbDir) children.next();
				try {
					System.out.println("Processing entry for user "+USERS_LOC + "/"+ child.name());
					String extension = loadStringAttr(USERS_LOC + "/" + child.name(),"TelephoneNumbers","primaryExtension");
					if (matcher.contains(extension,pattern)) {
						System.out.println("User "+child.name()+ "'s extension matches");
						// Read looks up the bare entry name under mbxSubs. Entries without a
						// mailbox throw and are skipped by the catch.
						AVMMailbox mb = (AVMMailbox)Read(child.name());
						mboxes.put(mb.getOwner(),mb);
					}
				}
				catch (Exception ee) {} //dont worry too much about users without extensions
				child.relse();
			}
			dir.relse();
			sysdbDir groupsDir = new sysdbDir(GROUPS_LOC);
			children = groupsDir.child_iterator();
			while (children.hasNext()) {
				sysdbDir child =  (sysdbDir) children.next();
				try {
					System.out.println("Processing entry for user "+GROUPS_LOC + "/"+ child.name());
					String extension = loadStringAttr(GROUPS_LOC + "/" + child.name(),"TelephoneNumbers","primaryExtension");
					
					if (matcher.contains(extension,pattern)) {
						System.out.println("Group "+child.name()+ "'s extension matches");
						AVMMailbox mb = (AVMMailbox)Read(child.name());
						mboxes.put(mb.getOwner(),mb);
					}
				}
				catch (Exception ee) {} //dont worry too much about groups without extensions
				child.relse();
			}
			groupsDir.relse();
		}
				 
		// look for matching groups or users and get corresponding mailbox 
		sysdbDir dir = new sysdbDir(USERS_LOC);
		Iterator children = dir.child_iterator();
		while (children.hasNext()) {
			sysdbDir child =  (sysdbDir) children.next();
			try {
				String name = loadStringAttr(USERS_LOC + "/" + child.name(),"Name","commonName");
				if (matcher.contains(name,pattern)) {
					System.out.println("User "+child.name()+ "'s name matches");
					AVMMailbox mb = (AVMMailbox)Read(child.name());
					mboxes.put(mb.getOwner(),mb);
				}
			}
			catch (Exception ee) {} //dont worry too much about users without common name
			child.relse();
		}
		dir.relse();
		sysdbDir groupsDir = new sysdbDir(GROUPS_LOC);
		children = groupsDir.child_iterator();
		while (children.hasNext()) {
			sysdbDir child =  (sysdbDir) children.next();
			try {
				String name = loadStringAttr(GROUPS_LOC + "/" + child.name(),"Name","commonName");
				if (matcher.contains(name,pattern)) {
					System.out.println("group "+child.name()+ "'s name matches");
					AVMMailbox mb = (AVMMailbox)Read(child.name());
					mboxes.put(mb.getOwner(),mb);
				}
			}
			catch (Exception ee) {} //dont worry too much about groups without common name
			child.relse();
		}
		groupsDir.relse();
		
		// make sure we didn't miss anything by searching by name
		sysdbDir mbxInfoDir = new sysdbDir(MBX_INFO);
		Iterator names = mbxInfoDir.node_iterator();
		Trace.log_str(Trace.vmbx_ref, 2,T_READ,
							"Filter for mailboxes : " +
							ownerFilter+" "
							+typeFilter);
		while (names.hasNext()) {
			sysdbNode node = (sysdbNode)names.next();
			try {

				AVMMailbox mb = (AVMMailbox)ReadById(false,node.name());

				if ((matcher.contains(mb.getOwner(),pattern)) &&
						matcher.contains(mb.getType()+"",pattern1))
				{
					mboxes.put(mb.getOwner(),mb);
				}
			}
			catch (nativeSysdbException nx) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,nx.getMessage());
			}
			catch (Exception xe) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,xe.getMessage());
	
			}
			node.relse();
		}	
		
		mbxInfoDir.relse();
		
		//copy the set of mailboxes
		for (Object key : mboxes.keySet()) {
			AVMMailbox mb = (AVMMailbox) mboxes.get(key);
			users.add(mb);	
		}


		return users;
		} 
		catch (nativeSysdbException e) {
			throw new AVMException(e.getMessage());
		}
	}

	
	/**
	 * Method getMailboxReport 
	 * @return ArrayList which contains mailboxes
	 * @throws AVMException
	 */
	
	public ArrayList getMailboxReport() throws AVMException {
		ArrayList mailboxlist = new ArrayList();
		
		try {
			// Reads every attribute of every mailbox. One unreadable mailbox throws, and the whole
			// report is lost.
			ArrayList mailboxes = listNodeNamesInArrayList(MBX_INFO,new String[]{});
			for (int i=0;i<mailboxes.size();i++) {
				mailboxlist.add(ReadById(true,(String) mailboxes.get(i)));
			}
			
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getMessage());
		}
		return mailboxlist;
	}

	public ArrayList getListForOwner(String ownerFilter, 
									String typeFilter,String owner) throws AVMException {

		ArrayList users = new ArrayList();

		GlobCompiler compiler = new GlobCompiler();
		Perl5Pattern pattern = null;
		Perl5Pattern pattern1  = null;
		Perl5Matcher matcher = new Perl5Matcher();
		try {
			pattern = (Perl5Pattern)compiler.compile(ownerFilter,9);
			pattern1 = (Perl5Pattern)compiler.compile(typeFilter,9);
		} catch (MalformedPatternException e) {
			return users;

		}

		// Get the ids of the mailboxes for that owner
		String[] ownermbxs = VMClient.getOwnerMbxsArray(owner);
		// A null array from VMClient is treated as no mailboxes.
		for (int i=0;ownermbxs != null && i<ownermbxs.length;i++){

			try {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,
						"Owner list - trying "
						+ownermbxs[i]);
				// A full read per id. Unreadable ids are logged and skipped.
				AVMMailbox mb = (AVMMailbox)ReadById(ownermbxs[i]);

				if ((matcher.contains(mb.getOwner(),pattern)) &&
						matcher.contains(mb.getType()+"",pattern1))
				{
					users.add(mb);
				}
			}

			catch (AVMException nx) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,nx.getMessage());
			}
		}


		return users;
	}



	public synchronized boolean isPresent(String uid) {
		boolean present = false;
		try {
			// Any sysdb error means absent. An empty id still counts as present here, unlike in
			// Read, which rejects it.
			loadStringAttr(MBX_SUBSYS,uid,"personalMbx");
			present = true;
		} catch (nativeSysdbException e) {
		} 
		catch (xactSysdbException e) {
		}

		return present;
	}



	/**
	 * Method unlock unlocks mailbox if corresponding busy flag is true and key is present
	 * @param ownerDn A string contains mailbox owner
	 * @throws AVMException
	 */
	public void unlockByOwner(String ownerDn) throws AVMException {
		Trace.log_str(Trace.vmbx_ref,8,T_UNLOCK,"unlocking "+ownerDn);
		try {
			saveStringAttr(VM_SUBSYS_SESSION_INFO,"unlockMbx","ownerDn",ownerDn);
			Trace.log_str(Trace.vmbx_ref,8,T_UNLOCK,"Mailbox unlock set performed");
		}
		catch (xactSysdbException e) {
			Trace.log_str(Trace.vmbx_ref,8,T_UNLOCK,"Mailbox unlock error for : "+ownerDn+
					", Code:"+e.errcode()+", Message:"+e.getMessage());
			throw new AVMException(e.errcode(),e.getMessage());
		}
		catch (nativeSysdbException se) {
			throw new AVMException(Constants.E_AVM_UNKNOWNERROR,se.getMessage());
		}
	}


	public synchronized ArrayList ReadListById(ArrayList input) throws AVMException {
		
		ArrayList output = new ArrayList();
		AesopSystemObject obj = null;
		for (int k=0;k<input.size();k++) {
			obj = null;
			String in = (String)input.get(k);
			try {
				// Failed ids are logged and left out, so the output can be shorter than the input.
				if ((obj=ReadById(in)) != null)
				{
					output.add(obj);
					obj = null;
				}
			}
			catch (AVMException ax) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,
						"Error : Mailbox "+in+" does not exist, "+
						"but exists in the User's authorized mailbox List. "+ax.getMessage());
			}

		}
		return output;
	}
	
	/**
	 * Method ReadListByOwners
	 * @param input An ArrayList Contains user owners
	 * @return An ArrayList contains mailboxes
	 * @throws AVMException
	 */
	public synchronized ArrayList ReadListByOwners(ArrayList input) throws AVMException {
		// Similar function as the one in ReadListById
		ArrayList output = new ArrayList();
		AesopSystemObject obj = null;
		for (int k=0;k<input.size();k++) {
			obj = null;
			String in = (String)input.get(k);
			try {
				// Reads with loadAll false, so these mailboxes lack size, counts and authorized
				// users.
				if ((obj=Read(false,in)) != null)
				{
					output.add(obj);
					obj = null;
				}
			}
			catch (AVMException ax) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,
						"Error : Mailbox "+in+" does not exist, "+
						"but exists in the User's authorized mailbox List. "+ax.getMessage());
			}

		}
		return output;
	}

	
	/**
	 * Method getOrphanedList
	 * @param ownerFilter A string contains filters for mailbox owners
	 * @param typeFilter A string contains filters for mailbox types
	 * @return An ArrayList contains orphaned mailboxes
	 * @throws AVMException
	 */
	public ArrayList getOrphanedList(String ownerFilter, String typeFilter) throws AVMException {

		try {
		ArrayList users = new ArrayList();

		sysdbDir dir = new sysdbDir(ORPHANED_MBX_INFO);
		Iterator names = dir.node_iterator();

		GlobCompiler compiler = new GlobCompiler();
		Perl5Pattern pattern = null;
		Perl5Pattern pattern1  = null;
		Perl5Matcher matcher = new Perl5Matcher();
		try {
			pattern = (Perl5Pattern)compiler.compile(ownerFilter,9);
			pattern1 = (Perl5Pattern)compiler.compile(typeFilter,9);
		} catch (MalformedPatternException e) {
			dir.relse();
			return users;
		}

		while (names.hasNext()) {

			sysdbNode node = (sysdbNode)names.next();
			try {
				// Orphans are read from orphanedMailboxes, and only owner, type and orphanedTime
				// are filled in.
				AVMMailbox mb = ReadOrphanedById(node.name());
				if ((matcher.contains(mb.getOwner(),pattern)) &&
						matcher.contains(mb.getType()+"",pattern1))
				{
					users.add(mb);
				}
			}

			catch (nativeSysdbException nx) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,nx.getMessage());
			}
			catch (Exception xe) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,xe.getMessage());

			}
			node.relse();

		}   
		dir.relse();
		return users;
		} 
		catch (nativeSysdbException e) {
			throw new AVMException(e.getMessage());
		}
	}
	
	
	/**
	 * Method isPersonalOrphan checks to see if a personal mailbox of the specified name is orphaned
	 * @param name owner name
	 * @return true if orphaned, otherwise false
	 */
	public boolean isPersonalOrphan(String name) {
		return isOrphan("users",name);	
	}	
	
	
	/**
	 * Method isGeneralOrphan checks to see if a group mailbox of the specified name is orphaned
	 * @param name owner name
	 * @return true if orphaned, otherwise false
	 */
	public boolean isGeneralOrphan(String name) {
		return isOrphan("groups",name);	
	}		
	
	
	public boolean isOrphan(String type, String name) {	
		boolean isOrphan = false;
		try {
			sysdbDir dir = new sysdbDir(ORPHANED_MBX_INFO);
			Iterator keys = dir.node_iterator();
			while (keys.hasNext()) {
				sysdbNode node = (sysdbNode) keys.next();
			try {
				String owner=loadStringAttr(ORPHANED_MBX_INFO,node.name(),"ownerDn");
				// A suffix match on ownerDn; for isPersonalOrphan("test1") the suffix is
				// "users/test1". The scan continues past the first hit, and any sysdb error leaves
				// the answer false.
				if (owner.endsWith(type+"/"+name)) isOrphan=true;
			}
			catch (xactSysdbException se) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,se.getMessage());
			}
			node.relse();
		}
		dir.relse();
		}
		catch (nativeSysdbException e) {
			Trace.log_str(Trace.vmbx_ref,2,T_READ,e.getMessage());
		}
		return isOrphan;
	}
	
	
	/**
	 * Method ReadOrphanedById, see AEObjectManipulator for details.
	 */
	public AVMMailbox ReadOrphanedById(String uid) throws AVMException {
		String rc;
		AVMMailbox mb = new AVMMailbox();

		Trace.log_str(Trace.vmbx_ref,2,T_READ,"Attempt to read mailbox "+ uid);
		try {
			mb.setUniqueId(uid);
			mb.setOrphaned(true);
			try {
				// Same split as in ReadById: the namespace keeps the trailing '/'.
				rc = loadStringAttr(ORPHANED_MBX_INFO,uid,"ownerDn");
				int x = rc.lastIndexOf("/");
				mb.setNamespace(rc.substring(0,x+1));
				mb.setOwner(rc.substring(x+1));
			}
			catch (xactSysdbException e) {
				Trace.log_str(Trace.vmbx_ref,2,T_READ,"VM SS returned null for owner for "+uid);
				throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,"VM SS returned null for owner for "+uid);
			}
			try {
				mb.setType(loadIntAttr(ORPHANED_MBX_INFO,uid,"mailboxType"));
			}
			catch (xactSysdbException e) {}
			try {
				rc = loadStringAttr(ORPHANED_MBX_INFO,uid,"orphanedTime");
				mb.setOrphanedTime(rc);
			}
			catch (xactSysdbException e) {}
			// Orphaned mailboxes always report an empty primary extension.
			mb.setPrimaryExtension("");
		}
		catch (nativeSysdbException ne) {
			Trace.log_str(Trace.vmbx_ref,2,T_READ,"VM SS returned null for owner for "+uid);
			throw new AVMException("VM SS returned null for owner for "+uid);
		}
		return mb;
	}	
	
	protected String unQualifyDN(String dn) {
		// Try to get the User ID
		String userIdString = dn;
		// The DN is either a list of key=value pairs, where the value
		// of the first pair is taken, or a sysdb path such as
		// /sw/local/users/test6, where the last element is taken

		if (userIdString.indexOf("=") != -1) { 
			// "cn=test6,ou=x" gives "test6". Without a ',' the rest after the first '=' is taken.
			if (userIdString.indexOf(',') == -1)
				userIdString = userIdString.substring(userIdString.indexOf('=')+1);
			else
			userIdString = userIdString.substring(
					userIdString.indexOf('=')+1,
					userIdString.indexOf(','));
		}
		else if (userIdString.indexOf("/sw/") != -1) { 
			// "/sw/local/users/test6" gives "test6". Any other input is returned unchanged.
			userIdString = userIdString.substring(
					userIdString.lastIndexOf('/')+1);
		}
		return userIdString;
	}


	// Returns the ids of the mailboxes the user is authorized for,
	// without the user's own personal mailbox
	public synchronized ArrayList getAuthorizedMailboxes(String userId) {

		// Try to get the User ID
		String userIdString = unQualifyDN(userId);

		ArrayList authArrayList=null;
		ArrayList authUsers = new ArrayList();
		Trace.log_str(Trace.vmbx_ref,2,T_READ,"Reading authorized mailboxes for "+userIdString);
		// Any sysdb failure returns an empty list, because copying starts only after both lookups
		// succeed.
		try {
			
			// VMClient receives the full DN, while the mbxSubs lookup below uses the unqualified
			// id.
			String authMailboxes = VMClient.getOwnerMbxs(userId);
			authArrayList = AVMUtil.getTokens(authMailboxes,";"); 	
			/**
			 * Remove the basic mailbox from the list of Authorized Mailboxes
			 */
			String ownMbxs = loadStringAttr("/sw/apps/Voicemail/mbxSubs",userIdString,"personalMbx");
			if (ownMbxs.length() > 0) { 
				for (int i=0;i<authArrayList.size();i++) {
					String usr = (String)authArrayList.get(i);
					// The comparison ignores case. Every entry other than the user's personal
					// mailbox id is kept.
					if (!usr.equalsIgnoreCase(ownMbxs))
						authUsers.add(usr);
				}
			}
			Trace.log_str(Trace.vmbx_ref,2,T_READ,"Authorized Mailboxes "+authMailboxes); 
		}
		catch (sysdbException e) {
			Trace.log_str(Trace.vmbx_ref,2,T_READ,"Received exception while reading member of authorized mailboxes " +e.getMessage());
		}
		return authUsers;
	}

	public ArrayList GetMailboxTable(ArrayList attributeNames, ArrayList input) {
		

		ArrayList returnTable = new ArrayList();
		String arryForm[] = new String[attributeNames.size()];
		AVMMailbox mb = null;


		for (int k=0;k<input.size();k++) {
			mb = null;
			String in = (String)input.get(k);
			try {
				// Unreadable ids are dropped silently, so row k need not match input k. Each row
				// holds values in attributeNames order, with "" for a missing property.
				if ((mb=(AVMMailbox)ReadById(in)) != null)
				{
					ArrayList temp = new ArrayList();
					for (int j=0;j<attributeNames.size();j++) {

						String name = (String)attributeNames.get(j);
						temp.add(mb.getProp(name,""));

					}
					returnTable.add(temp);
				}
			}
			catch (AVMException ax) {}

		}

		return returnTable;

	}
	
	public static String getMailboxId(String owner) {
		String rc;
		try {
			// Returns null on any sysdb error instead of throwing as Read does.
			rc = loadStringAttr(MBX_SUBSYS,owner,"personalMbx");
		} catch (sysdbException e) {
			return null;
		}
		return rc;
	}



}
