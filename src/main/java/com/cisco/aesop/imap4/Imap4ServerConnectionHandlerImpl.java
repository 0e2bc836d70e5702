package com.cisco.aesop.imap4;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.cue.aaa.CueAaaSession;
import com.cisco.aesop.cue.aaa.CuePasswdCredential;
import com.cisco.aesop.cue.aaa.CueUseridCredential;
import com.cisco.aesop.cue.aaa.intf.AccountLockedException;
import com.cisco.aesop.cue.aaa.intf.AuthorizationException;
import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MsgInfo;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.goodserver.mailservant.imap.ImapCloseCommandRequest;
import com.goodserver.mailservant.imap.ImapCommandRequest;
import com.goodserver.mailservant.imap.ImapCommandResponse;
import com.goodserver.mailservant.imap.ImapCopyCommandRequest;
import com.goodserver.mailservant.imap.ImapFetchCommandRequest;
import com.goodserver.mailservant.imap.ImapFetchCommandResponse;
import com.goodserver.mailservant.imap.ImapFolderCommandRequest;
import com.goodserver.mailservant.imap.ImapListCommandRequest;
import com.goodserver.mailservant.imap.ImapListCommandResponse;
import com.goodserver.mailservant.imap.ImapLoginCommandRequest;
import com.goodserver.mailservant.imap.ImapLsubCommandResponse;
import com.goodserver.mailservant.imap.ImapSearchCommandRequest;
import com.goodserver.mailservant.imap.ImapSearchCommandResponse;
import com.goodserver.mailservant.imap.ImapSelectCommandResponse;
import com.goodserver.mailservant.imap.ImapStatusCommandRequest;
import com.goodserver.mailservant.imap.ImapStatusCommandResponse;
import com.goodserver.mailservant.imap.ImapStoreCommandRequest;
import com.goodserver.net.IOListener;
import com.goodserver.net.Request;
import com.goodserver.net.Response;
import com.goodserver.net.TelnetInputStream;
import com.goodserver.protocol.imap4.AuthenticationState;
import com.goodserver.protocol.imap4.Command;
import com.goodserver.protocol.imap4.CommandResponseImpl;
import com.goodserver.protocol.imap4.ExistsResponse;
import com.goodserver.protocol.imap4.FetchAttribute;
import com.goodserver.protocol.imap4.FlagsResponse;
import com.goodserver.protocol.imap4.ListResponse;
import com.goodserver.protocol.imap4.ListResponseAttribute;
import com.goodserver.protocol.imap4.ListResponseAttributes;
import com.goodserver.protocol.imap4.LsubResponse;
import com.goodserver.protocol.imap4.MessageSequenceSetTerm;
import com.goodserver.protocol.imap4.MessageUIDTerm;
import com.goodserver.protocol.imap4.ProtocolFormatHelper;
import com.goodserver.protocol.imap4.ProtocolFormatStringHelper;
import com.goodserver.protocol.imap4.RecentResponse;
import com.goodserver.protocol.imap4.ResponseCode;
import com.goodserver.protocol.imap4.ResponseStatus;
import com.goodserver.protocol.imap4.SequenceRange;
import com.goodserver.protocol.imap4.SequenceSet;
import com.goodserver.protocol.imap4.StatusDataItems;
import com.goodserver.protocol.imap4.StoreMode;
import com.goodserver.protocol.imap4.Tag;
import com.goodserver.server.Service;
import com.goodserver.server.imap4.FolderFilterHelper;
import com.goodserver.server.imap4.Imap4ServerConnectionHandlerBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;

/**
 * One handler per IMAP connection; afterDisconnect resets it so the object can be reused for a
 * later connection. It offers only two flat folders, Inbox and Deleted Messages, over the user's
 * voicemail mailbox, and observes that mailbox for new, changed and removed messages. msgList
 * holds the selected folder's entries in ascending UID order, with list position i being sequence
 * number i+1.
 */
public class Imap4ServerConnectionHandlerImpl extends Imap4ServerConnectionHandlerBase implements Observer {
	
    private static Logger aLogger = Logger.getLogger(Imap4ServerConnectionHandlerImpl.class.getName());
    
    // Holds IMAP folder delimiter
    public static final Character FOLDER_DELIMITER = null;
    
    // Holds Inbox folder.
    public static final String INBOX_FOLDER_STR = "Inbox";

    // Holds Deleted folder.
    public static final String DELETED_FOLDER_STR = "Deleted Messages";
    
    // Privilege for use to be able to use IMAP mailbox
    public static final String IMAP_PRIVILEGE = "vm-imap";
    
    // Error message to display when authentication fails
    public static final String AUTHENTICATION_FAILURE = "Authentication failed";
    
    // Error message to display when authorization fails
    public static final String AUTHORIZATION_FAILURE = "Authorization failed";    
    
    // Error message to display when password expires
    public static final String PASSWORD_EXPIRED = "Password has expired";
    
    // Error message to display when account is locked out
    public static final String ACCOUNT_LOCKED = "Your account is locked. Contact your system administrator.";
    
    // Error message to display when the voicemail system is disabled
    public static final String VOICEMAIL_DISABLED = "Voicemail system is disabled.  Contact your system administrator";
    
    // Hastable to store current imap clients session information
    // Key for the table is the sessionId, value is array of Strings{"clientAddress", "username", "connectTime"} 
    private static Hashtable sessionInfo = new Hashtable();  
    
    // Hashtable to store current imap client handlers 
    // Key for the table is the sessionId, value is the client handler
    private static Hashtable clientHandlers = new Hashtable();  
    
    // Keeps track of the current number of imap clients
    private static int currentSessions = 0; 
    
    // Sync objects for thread safety
    private static Object sessionInfoLock = new Object();  
    private static Object clientHandlersLock = new Object(); 
    private static Object currentSessionsLock = new Object();    
    
    // The reference to the Imap4Service
    private Imap4ServiceImpl aService;
    
    // The java mail Session
    private Session aSession;
    
    // Represents the LocalUser logged in
    private LocalUser localUser = null;
    
    // Represents the VMUser logged in
    private VMUser imapUser = null;
    
    // Represents the logged in user's Mailbox
    private Mailbox mailbox = null;
    
    // Represents the user id of the logged in user
    private String userId = null;
    
    // Represents the logged in user's mailbox id
    private String mailboxId = null;
    
    // Represents whether the session is set up successfully
    private boolean validSession = false;
    
    // Represents the session id for the session
    private int sessionId = 0;
    
    // Represents all messages in a mailbox folder
    private LinkedList msgList = null;
    
    // Represents the unique ID for the folder
    private int uidValidity = 0;
    
    // Represents whether there are expunged messages
    private boolean expungedMsgExists = false;
    
    // Represents the change status of total messages
    private boolean msgCountChanged = false;
    
    // Represents whether untagged FETCH responses are suppressed during a silent STORE
    private boolean silentMode = false;   
    
    // Represents the session flags {"\Answered", "\Flagged", "\Deleted", "\Seen", "\Recent"}
    private Flags aSessionFlags = null;
    
    // Represents the permanent flags {"\Answered", "\Flagged", "\Deleted", "\Seen"}
    private Flags permFlags = null;

	// The AAA session
	private CueAaaIntf aaaSession = null;
	
    // Constant for the inbox folder
    private static final int INBOX_FOLDER = 1;
    
    // Constant of deleted folder
    private static final int DELETED_FOLDER = 2;   
    
    // Represents the selected folder, 1 for inbox and 2 for deleted folder
    private int selectedFolder = 1;
    
    // Constant for sequence set range 1, which is from message sequence
    private static final int SEQ_RANGE = 1;
    
    // Constant for sequence set range 2, that is from message uid 
    private static final int UID_RANGE = 2;  
    
    
    /*
     * Private method that initializes the object state
     * The object is being reused.  The object spans during the lifetime of IMAP connection
     */
    private void init() {
    	
        // Clears the per-user and per-folder state. sessionId, selectedFolder, uidValidity,
        // aaaSession and the flag sets are left as they are.
        localUser = null;
        imapUser = null;
        mailbox = null;
        userId = null;
        mailboxId = null;
        msgList = null;
        expungedMsgExists = false;
        msgCountChanged = false;
        silentMode = false;
        validSession = false;
    }
    
    /*
     * Private method that returns sequence number of the first unseen message
     * @return int, the index of the first unseen message
     *         -1, if no unseen message exists
     */
    private int getFirstUnseenMessage() {
    	
        if (msgList.size() == 0) {
        	
            return -1;
        }
        
        // Returns a 1-based sequence number. Example: statuses [2, 1, 1] give 2.
        for (int i=0; i<msgList.size(); i++) {
        	
            // status 1: unread
            if (((MsgInfo) msgList.get(i)).getStatus() == 1) {
            	
                return i+1;
            }
        }
        return -1;
    }
    
    /*
     * Private method that returns the total recent messages
     * @return int, the number of recent messages
     */
    private int getTotalRecentMsgCount() {
    	
        int count = 0;
        for (int i=0; i<msgList.size(); i++) {
        	
            if (((MsgInfo) msgList.get(i)).isRecent()) {
            	
                count++;
            }
        }
        return count;
    }
    
    /*
     * Private method that returns next UID number
     * @return the next UID number
     */
    private int getNextUID() throws VMException {
    	
        if (msgList == null || msgList.size() == 0) {
        	
            return Message.getNextUID();
        }
        // This relies on msgList being in ascending UID order. An empty folder falls back to
        // Message.getNextUID.
        return ((MsgInfo) msgList.getLast()).getUID()+1;
    }
    
    
    /**
     * Gets the table storing data on all connected users
     * @return Hashtable of connected users
     * Key for the table is the sessionId, 
     * value is array of Strings{"clientAddress", "username", "connectTime"}
     */
    public static Hashtable getSessionInfo() {
        // The shared table itself is returned. The lock covers only this read, not the caller's
        // later use of the table.
        synchronized (sessionInfoLock) {
            return sessionInfo;
        }
    }
    
    public  String getUserId() {
        return userId;
    }
    
    /* (non-Javadoc)
     * @see com.goodserver.server.imap4.Imap4ServerConnectionHandlerBase#doStartTls(com.goodserver.mailservant.imap.ImapCommandRequest, com.goodserver.mailservant.imap.ImapCommandResponse)
     */
    public void doStartTls( ImapCommandRequest request, ImapCommandResponse response ) throws IOException
    {
        response.setStatus( ResponseStatus.OK );
    }

    /*
     * Private method that returns array index of given UID
     * @param lastMsgList, the message list sorted by UID,
     * @param uid, the UID to look for,
     * @return int, array index
     *         -1 if not found
     */
    private int getMsgInfoIndex(LinkedList lastMsgList, int uid) {
    	
        // Binary search over a list sorted by ascending UID; it returns the list position or -1.
        // Example: for UIDs [3, 7, 9, 12] and uid 9, midpoint 1 (UID 7) moves lower to 2, then
        // midpoint 2 matches and 2 is returned.
        int size = lastMsgList.size();
        if (size == 0) {
        	
            return -1;
        }
        
        int midpoint;
        int upper = size - 1;
        int lower = 0;
        
        while(lower <= upper) {
        	
            midpoint = (lower+upper)/2;
            int midMsgUID = ((MsgInfo) lastMsgList.get(midpoint)).getUID();
            
            if (midMsgUID == uid) {
            	
			    return midpoint;
		    }
            
		    if (midMsgUID < uid) {
		    	
		        lower = midpoint + 1;
		        continue;
		    }
		    if (midMsgUID > uid) {
		    	
			    upper = midpoint - 1;
			    continue;
			}
		}
        return -1;
    }
    
    /*
     * Private method that converts the given SequencSet to an array of UID ranges
     * @param seqSet, the given SequencSet object
     * @param rangeType, SEQ_RANGE for sequence of messages,
     *                   UID_RANGE for UIDs of messages
     * @return array of UID ranges
     */
    private int[][] getSequenceRange(SequenceSet seqSet, int rangeType) {
    	
        // msgList must not be empty, because the last UID is read from its end. "*" arrives as -1,
        // and any value past the end is clamped to the last UID. Example: with UIDs 10, 11, 15,
        // sequence set 2:* gives [11, 15] and UID set 12:99 gives [12, 15].
        SequenceRange[] seqRange = seqSet.getSequenceRange();
        int[][] range = new int[seqRange.length][2];

        int lastMsgUID = ((MsgInfo) msgList.get(msgList.size()-1)).getUID(); 
        
        for (int i=0; i<seqRange.length; i++) {
        	
            int start = seqRange[i].getFirst();
            int end = seqRange[i].getLast();
            aLogger.fine("The requested seq/uid range " + (i+1) + ":" + start + "," + end);
            
            // If request is based on UID, UID doesn't need to convert
            // Just replace the first or last one which could be "*"(-1) with lastMsgUID      
            if (rangeType == UID_RANGE) {
            	
                range[i][0] = (start == -1 || start > lastMsgUID) ? lastMsgUID:start;
                range[i][1] = (end == -1 || end > lastMsgUID) ? lastMsgUID:end;
            }
            // If request is based on sequence of the message, need to convert to UID
            // Just replace the first or last one which could be "*"(-1) with lastMsgUID
            else if (rangeType == SEQ_RANGE) {
            	
                // Sequence numbers are 1-based, so message n is msgList.get(n-1).
                range[i][0] = (start == -1 || start > msgList.size()) ? lastMsgUID:
                    ((MsgInfo) msgList.get(start-1)).getUID();
                range[i][1] = (end == -1 || end > msgList.size()) ? lastMsgUID:
                    ((MsgInfo) msgList.get(end-1)).getUID();
            }
            aLogger.fine("The converted seq/uid range " + (i+1) + ":" + range[i][0] + "," + 
                    range[i][1]);
        }
        return range;
    }
    
    /*
     * Private method that is used to send fetch information to IDLE clients
     * The fetch response includes metadata and flags only
     * @param msgInfo, the message state object
     * @return String to hold the fetch response
     */
    private String createFetchResponse(MsgInfo msgInfo) throws IOException {
    	
        // Status 3 (deleted) sets both \Deleted and \Seen. Status 1 (unread) sets neither.
        Flags flags = new Flags();
        int status = msgInfo.getStatus();
        // status 2: read
        if (status == 2) {
        	
            flags.add(Flags.Flag.SEEN);
        }
        // status 3: deleted
        else if (status == 3) {
        	
            flags.add(Flags.Flag.DELETED);
            flags.add(Flags.Flag.SEEN);
        }
        if (msgInfo.isRecent()) {
            flags.add(Flags.Flag.RECENT);
        }
        if (msgInfo.isAnswered()) {
            flags.add(Flags.Flag.ANSWERED);
        }
        if (msgInfo.isFlagged()) {
            flags.add(Flags.Flag.FLAGGED);
        }
        aLogger.fine("Queue the untagged response for message states");
        // The text built here has no sequence number, since queueUntaggedResponse takes that
        // separately.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write("FETCH".getBytes());
        // append a space character
        bos.write(' ');
        bos.write('(');
        bos.write("FLAGS".getBytes());
        // append a space character
        bos.write(' ');
        ProtocolFormatHelper.toFlagsResponse(bos, flags);
        bos.write(')');
        return bos.toString();
    }

    /*
     * Private method that updates the last message list with the new MsgInfo
     * @param lastMsgList, the last message list,
     * @param newMsgInfo, the new message state,
     */
    private void updateMsgList(LinkedList lastMsgList, MsgInfo newMsgInfo) {
    	
        int uid = newMsgInfo.getUID();
        
        // getMsgInfoIndex is a binary search, so lastMsgList must stay sorted by ascending UID.
        // The append rule below keeps that order.
        int index = getMsgInfoIndex(lastMsgList, uid);
        
        aLogger.fine(strHostAddress + " Update MsgList with MsgInfo, uid:" + uid +
                " expunged:" + newMsgInfo.isExpunged() +
                " status:" + newMsgInfo.getStatus() + "(" +
                newMsgInfo.isStateChanged() + ")" +
                " recent:" + newMsgInfo.isRecent() + "(" +
                newMsgInfo.isRecentChanged() + ")" +
                " answered:" + newMsgInfo.isAnswered() + "(" +
                newMsgInfo.isAnsweredChanged() + ")" +
                " flagged:" + newMsgInfo.isFlagged() + "(" +
                newMsgInfo.isFlaggedChanged() + ")");
        
        // If it's a new message
        // Add the message to the end of the msgList
        if (index == -1) {
        	
            // An expunge notice for a UID that is not in the list has nothing to mark and is
            // ignored.
            if (!newMsgInfo.isExpunged()) {
            	
                aLogger.fine("Update MsgList with a new message");
                int lastUID = 0;
                
                // Acceptance is decided by the last UID in the list. A new entry is appended only
                // when its UID is above that one (or its status is read, 2), and it names no
                // folder or the selected one. Anything else is logged and dropped. Example: last
                // UID 40, new unread UID 38 is dropped.
                if (lastMsgList.size() > 0) {
                	
                    lastUID = ((MsgInfo) lastMsgList.getLast()).getUID();
                }
                
                // only reject a message if its UID is not newer and its status is not read (2) OR 
                // folder is set and it isnt the same folder
                if ((lastUID >= uid && newMsgInfo.getStatus() != 2) || 
                        newMsgInfo.isFolderSet() && 
                        (!newMsgInfo.isFolderSet() || newMsgInfo.getFolder() != selectedFolder)) {
                	
                    aLogger.severe("Received new message with incorrect UID. " +
                            "lastUID:" + lastUID + " newUID:" + uid);
                } else {
                	
                    // A fresh MsgInfo is stored instead of the notification object, with its
                    // change bits reset, so later change bits come only from later updates.
                    MsgInfo msgInfo = new MsgInfo(uid);
                    msgInfo.setStatus(newMsgInfo.getStatus());
                    msgInfo.setRecent(newMsgInfo.isRecent());
                    msgInfo.setFlagged(newMsgInfo.isFlagged());
                    msgInfo.setAnswered(newMsgInfo.isAnswered());
                    msgInfo.resetChangeFlags();
                    lastMsgList.addLast(msgInfo);
                    // sendUntaggedResponse reads this flag to send EXISTS and RECENT with the next
                    // reply.
                    msgCountChanged = true;
                }
            }
        }
        // If it's an existing message
        else {
        	
            // A notice naming another folder means the message has left the selected folder, so it
            // takes the expunge path below.
            MsgInfo msgInfo = (MsgInfo) lastMsgList.get(index);
            // If message states are not removed or voicemail message to Deleted Messages
            if (!newMsgInfo.isExpunged() &&
                    (!newMsgInfo.isFolderSet() || newMsgInfo.getFolder() == selectedFolder)) {
            	
                // Only status and flag info need to be updated
                if (newMsgInfo.isStateChanged()) {
                	
                    // Only fields whose change bit is set are copied. An update from
                    // doStorePerform carries just the fields it changed.
                    msgInfo.setStatus(newMsgInfo.getStatus());
                }
                if (newMsgInfo.isRecentChanged()) {
                    msgInfo.setRecent(newMsgInfo.isRecent());
                }
                if (newMsgInfo.isAnsweredChanged()) {
                    msgInfo.setAnswered(newMsgInfo.isAnswered());
                }
                if (newMsgInfo.isFlaggedChanged()) {
                    msgInfo.setFlagged(newMsgInfo.isFlagged());
                }
                
                // Queue the untagged response for message states if not silentMode
                if (!silentMode) {
                	
                    // List positions are 0-based and sequence numbers 1-based.
                    String seq = Integer.toString(index+1);
                    try {
                    	
                        queueUntaggedResponse(seq, createFetchResponse(msgInfo));
                    } catch (IOException exception) {
                    	
                        aLogger.log(Level.SEVERE, exception.getMessage(), exception);
                    }
                }
            } 
            // Message is expunged
            else {
            	
                if (!msgInfo.isExpunged()) {
                	
                    msgInfo.setExpunged(true);
                }
                // The entry is only marked here. The actual removal and the EXPUNGE line come from
                // sendUntaggedResponse.
                expungedMsgExists = true;
            }
        }
        
    }
    
    
    /**
     * Method to receive message (MsgInfo) updates from Mailbox 
     * when clients are in Idle mode
     * @param o1 the update object from Mailbox 
     */
    public void update(Observable o, Object o1) {
    	
        // Three payload types are handled: a single MsgInfo, a list of them, and an Integer
        // mailbox state. Anything else is ignored.
        MsgInfo newMsgInfo = null;
        aLogger.fine("Observer's update called with arg " + o1);
        if (o1 instanceof MsgInfo) {
        	
            // A new or removed message
            newMsgInfo = (MsgInfo) o1;
            updateMsgList(msgList, newMsgInfo);
        }
        
        // Sending bunch of MsgInfos from ERASE and MOVE commands
        else if (o1 instanceof LinkedList) {
        	
            LinkedList updates = (LinkedList) o1;
            for (int i=0; i<updates.size(); i++) {
            	
                newMsgInfo = (MsgInfo) updates.get(i);
                updateMsgList(msgList, newMsgInfo);
            }
        }
        // Mailbox is removed or disabled, close session
        // Applies to mailbox closed after IMAP session is setup
        else if (o1 instanceof Integer) {
        	
        	Integer tmp = (Integer) o1;
        	if(tmp.equals(Mailbox.MAILBOX_DISABLED) || tmp.equals(Mailbox.MAILBOX_DELETED))
        	    closeSession();
        }
    }
    
    /*
     * Private method to send untagged responses
     * @param request, the client's request
     * @param response, the response to the request
     */
    private void sendUntaggedResponse(ImapCommandRequest request, ImapCommandResponse response) {
    	
        // Outside SELECTED state nothing is sent, and both pending flags are kept for a later
        // command.
        if (request.getAuthenticationState() != AuthenticationState.SELECTED) {
            return;
        }
        
        // updateMsgList only marks entries as expunged. Removal waits until here so that the
        // sequence numbers the client holds stay valid until the EXPUNGE lines are actually sent.
        if (expungedMsgExists) {
            // Client should close the store if it received untagged EXPUNGE response
            // And open the store using Select command, 
            // Before it re-select the store, we need to update the msgList here
            // So no EXPUNGE response should be prepend to Select, Select should always have 
            // latest Msg list
            if(!Command.SELECT.equals(request.getCommand()) && 
               !Command.STORE.equals(request.getCommand()) &&
               !Command.SEARCH.equals(request.getCommand()) &&
               !Command.CLOSE.equals(request.getCommand())) {
        	    // EXPUNGE is held back during SELECT, STORE, SEARCH and CLOSE. For those commands
        	    // the marked entries stay in msgList and still count in sequence numbers until a
        	    // later command flushes them.
        	    for (int i=0; i<msgList.size(); i++) {
        	    	
        	        if (((MsgInfo)msgList.get(i)).isExpunged()) {
        	        	
        	            String seq = Integer.toString(i+1);
        	            queueUntaggedResponse(seq, "EXPUNGE");
        	            // Stepping i back after each removal keeps the next entry from being
        	            // skipped, and gives each EXPUNGE the sequence number as it stands after
        	            // the earlier removals. Example: with entries 2 and 3 of 4 marked, this
        	            // sends "2 EXPUNGE" twice and leaves two entries.
        	            msgList.remove(i--);
        	        }
        	    }
        	    expungedMsgExists = false;
            }
        }
        // This runs after the expunge pass, so EXISTS already reflects the removals. It fires only
        // when updateMsgList has appended a message.
        if (msgCountChanged) {
        	
            // tagged response extended for message count changed
            // The reason the untagged is sent: "EXISTS", "RECENT" is because
            // ResponseCode.RECENT is used for SELECT and EXAMINE
            int total = msgList.size();
            queueUntaggedResponse(Integer.toString(total), "EXISTS");
            aLogger.fine("TotalMsgCount: " + total);
            int recent = getTotalRecentMsgCount();
            queueUntaggedResponse(Integer.toString(recent), "RECENT");
            aLogger.fine("RecentMsgCount: " + recent);
            msgCountChanged = false;
        }
        
    }

    /*
     * Private method to get mailbox for specified folder
     * It returns the user's VoiceMail Mailbox
     * @return the mailbox for the folder
     * @throws IMAPException if any error occurs
     */
    private Mailbox getMailbox(String folder) throws Exception {
    	
        // Check if it is Inbox or Deleted folder
        if (INBOX_FOLDER_STR.equalsIgnoreCase(folder)) {
        	
            // selectedFolder is set before any check below can throw, so even a failed call
            // changes it. Only doStatus restores it afterwards.
            selectedFolder = INBOX_FOLDER;
        } 
        else if (DELETED_FOLDER_STR.equalsIgnoreCase(folder)) {
        	
            selectedFolder = DELETED_FOLDER;
        } else {
        	
            // The folder doesn't exist
            aLogger.fine("Folder " + folder + " does not exist");
            throw new IMAPException("Folder does not exist"); 
        }
        
        // Populate the VM user object
        if (this.imapUser == null) {
        	
        	this.imapUser = new VMUser(this.localUser);
            if (this.imapUser == null) {
            	
                aLogger.fine("No voicemail user");
                throw new IMAPException("No voicemail user");
            }
            else {
                aLogger.fine("The VMUser is obtained.");
            }
        }
        
        // If VM system is disabled, bounce the IMAP traffic
        if (MailboxManager.isVMDisabled()) {
        	
        	aLogger.fine(VOICEMAIL_DISABLED); 
            throw new IMAPException(VOICEMAIL_DISABLED);
        }
        
        // Populate the Mailbox
        if (this.mailbox == null) {
        	
        	// The mailbox is fetched once and cached, and uidValidity is read only then. The
        	// observer is added only here, so doClose clears mailbox to make the next SELECT fetch
        	// it again and register anew.
        	this.mailbox = this.imapUser.getPersonalMailbox(3);
            if (this.mailbox == null) {
            	
            	this.imapUser = null;
                aLogger.fine("Mailbox does not exist for user " + userId);
                throw new IMAPException("Mailbox does not exist");
            } 
            else {
            	
                aLogger.fine("Mailbox for the user is obtained");
                if (!this.mailbox.isEnabled()) {
                	
                	this.mailbox = null;
                    aLogger.fine("Mailbox not enabled for user " + userId);
                    throw new IMAPException("Mailbox not enabled for user");
                }
                this.mailbox.addObserver(this);
            }
            // Get UIDValidaty value for the mailbox
            uidValidity = this.mailbox.getUIDValidity();
        }
        
        // Get the LinkedList of MsgInfos from the mailbox
        msgList = this.mailbox.getMessageInfo(selectedFolder);
        // msgList is replaced on every call with the list for the named folder. It may be null,
        // which is only logged here.
        if (msgList != null) {
        	
            aLogger.fine("The MsgList of size " + msgList.size() + " for the mailbox is obtained");
        } else {
        	
            aLogger.fine("The MsgList for the mailbox is empty");
        }
        return this.mailbox;
    }
    
    
    
    
    /*****************************************************************
     * Socket connect handler, overridden to register the service thread
     * as trusted, check the session limit and record the
     * connection information, such as client IP etc.
     */
    public void initConnection() throws java.io.IOException {
    	
    	// Make the service thread to be a trusted thread (doesn't eat exception)
    	aService.addTrustedThread();
    	
        super.initConnection();        
        // Check the current sessions and calculate session id
        synchronized (currentSessionsLock) {
        if (currentSessions >= IMAPServer.getMaxSessions()) {
        	
            // The connection is refused before it is counted. A rejected connection therefore
            // leaves currentSessions and validSession unchanged, and afterDisconnect does not
            // decrement for it.
            throw new java.io.IOException("Server reached its maximum session limit.");
        }
        	
            currentSessions++;
        }
        // afterDisconnect removes the table entries and decrements the count only when this is
        // set.
        validSession = true;
        aLogger.fine("Connection successfull.  currentSessions:" + currentSessions);
        
        // The LogRecord provides the current thread's ID, which becomes the session key. It is
        // stored in both tables as a decimal string.
        LogRecord logRecord = new LogRecord(Level.INFO, "");
        sessionId = logRecord.getThreadID();
        
        // Keep the session information
        aSession = Session.getDefaultInstance(new Properties(), null);
        String connectTime = Long.toString(lConnectStartTime);
        aLogger.fine("Session info,  sessionId:" + sessionId + " ClientAddress:" + 
                strHostAddress + " ConnectTime:" + connectTime);
        // The username stays empty until doLogin replaces this entry.
        String[] client = { strHostAddress, "", connectTime};
        synchronized (sessionInfoLock) {
        	
            sessionInfo.put(Integer.toString(sessionId), client);
        }
        synchronized (clientHandlersLock) {
        	
            clientHandlers.put(Integer.toString(sessionId), this);
        }
    }
    
    /**********************************************************************************************
     * overwrites and overloads com.goodserver.server.imap4.Imap4ServerConnectionHandlerBase's methods
     *
     */
    public void connect( ImapCommandRequest request, ImapCommandResponse response) 
    throws IOException
    {
    	// inject custom output stream which tracks tcp traffic
        aOut = new BufferedTraceOutputStream(getCounterOutputStream(), getOutBufferSize(), sessionId, strHostAddress);
        response.setMessage(aService.getDisplayName() + " ready");
    }

    public void doClose(ImapCloseCommandRequest request, ImapCommandResponse response) throws IOException
    {
    	try {
    		
    		// Every slot taken here is released in finally, on both the success and the error
    		// path.
    		IMAPServer.waitForServiceSlot();
    		
    		// Deleted messages are erased on CLOSE. The observer is dropped and mailbox cleared,
    		// so the next SELECT fetches the mailbox again and registers anew.
    		mailbox.eraseDeletedMessages();

    		mailbox.deleteObserver(this);
    		mailbox = null;
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}
    }
    
    public void doCopy( ImapCopyCommandRequest request, ImapCommandResponse response ) throws IOException
    {
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		SequenceSet seq = request.getSequenceSet();
    		String folder = request.getFolder();
    		int curFolder = 0;
    		// Only the two fixed folders are valid targets, compared without regard to case. Any
    		// other name returns NO before the mailbox is touched.
    		if (folder.equalsIgnoreCase(INBOX_FOLDER_STR))
    			curFolder = INBOX_FOLDER;
    		else if (folder.equalsIgnoreCase(DELETED_FOLDER_STR))
    			curFolder = DELETED_FOLDER;
    		else {
    			response.setStatus( ResponseStatus.NO );
    			response.setMessage( "Invalid Destination Folder" );
    			return;
    		}

    		// Check the request is for UID COPY or just COPY
    		int rangeType = SEQ_RANGE;
    		if (request.getCommand().equals(Command.UID_COPY)) {
    			
    			rangeType = UID_RANGE;
    		} else {
    			
    			rangeType = SEQ_RANGE;
    		}
    		// Convert the sequence to list of UID ranges
    		int[][] range = getSequenceRange(seq, rangeType);
    		
    		// move the specified messages to the destination folder
    		mailbox.moveMessages(range, curFolder);
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}
    }
    
    public void doCreate( ImapFolderCommandRequest request, ImapCommandResponse response ) throws IOException
    {
        String folder = request.getFolder();
        // No folder is ever created: the two fixed names answer OK and any other name answers NO.
        if (!INBOX_FOLDER_STR.equalsIgnoreCase(folder) && !DELETED_FOLDER_STR.equalsIgnoreCase(folder)) {
        	
            aLogger.log(Level.SEVERE, "Cannot create folder " + folder);
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Cannot create that folder" );
    		return;
        }
        response.setStatus( ResponseStatus.OK );
        response.setMessage( "completed" );
    }
    
    public void doExpunge( ImapCommandRequest request, ImapCommandResponse response ) throws IOException
    {
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// EXPUNGE lines are produced afterwards by sendUntaggedResponse, from the entries
    		// marked as expunged in msgList.
    		mailbox.eraseDeletedMessages();
    		
    		// Send untagged response for expunged messages
    		sendUntaggedResponse(request, response);
    		
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}
    }
    
    public void doFetch( ImapFetchCommandRequest request, ImapFetchCommandResponse response ) throws IOException
    {
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// Send untagged response for possible expunged messages
    		sendUntaggedResponse(request, response);

    		// sendUntaggedResponse has already run, so the positions used below match what the
    		// client was last told. An empty folder answers NO.
    		int size = msgList.size();
    		if (size < 1) {
    			
    			aLogger.fine("Fetch error: The MsgList for the mailbox is empty");
    			response.setStatus(ResponseStatus.NO);  		
        		response.setMessage("Fetch error: Can't fetch that data");
    			return;
    		}
    		// Message contents are loaded only when an attribute other than UID or FLAGS is
    		// requested. Otherwise allMessages stays null and each resolver is given a null
    		// message.
    		Message[] allMessages = null;
    		SequenceSet seq = request.getSequenceSet();
    		// Check if we don't need to request transport protocol content buffers
    		// In other words, if it contains UID or FLAGS attribute only
			for (Iterator iter = request.getFetchAttributes().iterator(); iter.hasNext();) {
				
			    String attr = ((FetchAttribute) iter.next()).getName();
				    if ((!FetchAttribute.UID.getName().equalsIgnoreCase(attr)) &&
				            !FetchAttribute.FLAGS.getName().equalsIgnoreCase(attr)) {
				        int rType = SEQ_RANGE;
				        if (request.getCommand().equals(Command.UID_FETCH)) {
				            rType = UID_RANGE;
				        }
				        // Convert the sequence to list of UID ranges
				        int[][] range = getSequenceRange(seq, rType);
				        // get the specified message from mailbox
				        allMessages = mailbox.getMessagesByUIDs(range, selectedFolder);
			            break;
				    }
				}
    		
    		Message curMsg = null;
    		int seqNum;
            MsgInfo curMsgInfo = null;
            // Check the request is for UID FETCH or just FETCH
            if (request.getCommand().equals(Command.UID_FETCH)) {
            	
            	boolean inRange = false;
            	int uid = 0;
            	// For UID FETCH, "*" in the set resolves to the last UID. Response entries are
            	// still keyed by sequence number i+1.
            	int lastMsgUID = ((MsgInfo) msgList.get(size-1)).getUID();
            	
                for (int i=0; i<size; i++) {
                	
                    curMsgInfo = (MsgInfo) msgList.get(i);
                    uid = curMsgInfo.getUID();
                    curMsg = null;
                	// First check if the uid falls into the requested point.
            		inRange = seq.contains(uid, lastMsgUID);
            		// If it's in the requested range, get the message
            		if (inRange && !curMsgInfo.isExpunged()) {
            			
            			// Find the message from array of the messages
            			if (null != allMessages) {
            				
            				for (int j=0;j<allMessages.length;j++) {
            					// Set the current message
            					if(allMessages[j].getMsgUID() == uid) {
            						curMsg = allMessages[j];
            						break;
            					}
            				}
            			}
                		aLogger.fine("Fetch for UID " + uid);
                    	// Perform the Fetch for UID
                		response.set(i+1, 
                		        new FetchAttributeResolverImpl(this.imapUser, mailbox, curMsgInfo, curMsg)); 
                	}
                }
            } // End: if (request.getCommand().equals(Command.UID_FETCH)) {
            // Else just a regular FETCH
            else {
            	
                boolean inRange = false;
                
                for (int i=0; i<size; i++) {
                	
                    seqNum = i+1;
                    curMsgInfo = (MsgInfo) msgList.get(i);
                    curMsg = null;
            		// First check if the seqNum is in the requested sequence set
            		inRange = seq.contains(seqNum, size);
            		// If it's in the requested range, get the message
            		if (inRange && !curMsgInfo.isExpunged()) {
            			
            			// Find the message from array of the messages
            			if (null != allMessages) {
            				
            				for (int j=0;j<allMessages.length;j++) {
            					
            					// Set the current message
            					if(allMessages[j].getMsgUID() == curMsgInfo.getUID()) {
            						
            						curMsg = allMessages[j];
            						break;
            					}
            				}
            			}               				
                		aLogger.fine("Fetch for Sequence number " + seqNum);
                    	// Perform the Fetch for Sequence number
                		response.set(seqNum, 
                		        new FetchAttributeResolverImpl(this.imapUser, mailbox, curMsgInfo, curMsg)); 
                	}
                }
            }
            
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}

    }
        
    public void doList( ImapListCommandRequest request, ImapListCommandResponse response ) throws IOException
    {
    	
        // Send untagged response for possible expunged messages
        sendUntaggedResponse(request, response);
        
        // An empty mailbox name asks only for the hierarchy delimiter and root. With
        // FOLDER_DELIMITER null, the delimiter passed on is null.
        if( "".equals( request.getFolder() ) ) {
        	
            String delimiter = null;
            if( FOLDER_DELIMITER == null ) {
            	
                delimiter = null;
            } else {
            	
                delimiter = String.valueOf( FOLDER_DELIMITER.toString() );
            }
            sendResponse("*","LIST ()", 
                    ProtocolFormatStringHelper.toNString(delimiter, null) + " \"\"");
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
            return;
        }

        try {
            
            ListResponseAttributes attrs = new ListResponseAttributes();
            if( FolderFilterHelper.matchMailboxPattern( INBOX_FOLDER_STR, request.getReference(), request.getFolder(), FOLDER_DELIMITER ) ) {
            	
                attrs.add( ListResponseAttribute.NOINFERIORS );
                response.add( ListResponse.create( INBOX_FOLDER_STR, FOLDER_DELIMITER, attrs ) );
            }
            if( FolderFilterHelper.matchMailboxPattern( DELETED_FOLDER_STR, request.getReference(), request.getFolder(), FOLDER_DELIMITER ) ) {
            	
                // The second folder gets its own attribute set rather than sharing the instance
                // added for Inbox.
                attrs = new ListResponseAttributes();
                attrs.add( ListResponseAttribute.NOINFERIORS );
                response.add( ListResponse.create( DELETED_FOLDER_STR, FOLDER_DELIMITER, attrs ) );
            }

            
        } catch( Exception e ) {
        	
            Logger.getLogger( this.getClass().getName() ).log( Level.FINE, e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
            return;
        }
		response.setStatus( ResponseStatus.OK );
		response.setMessage( "completed" );

    }
    
    public void doLogout( ImapCommandRequest request, ImapCommandResponse response ) throws IOException
    {
    	ArrayList auditList = new ArrayList();      // temporary list for holding audit logs

    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// Deleted messages are erased only when a folder has been selected.
    		if ( mailbox != null)
    			mailbox.eraseDeletedMessages();
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
			response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}
    	
        // If login has been a success, set audit logout
        if(aaaSession != null) {
            // aaaSession exists only after a login attempt. It is cleared at the end so that
            // afterDisconnect does not log out and audit a second time.
            aaaSession.logout();
  
            // Audit logout
            auditList.add(new CueAVPair(CueAaaIntf.ATTR_TERMINATE_CAUSE, CueAaaIntf.USER_REQUEST_CAUSE));
            auditList.add(new CueAVPair(CueAaaIntf.ATTR_CLIENT_IP,
                         	request.getRemoteAddr().toString()));
         
            // Perform the audit
            CueAVPair avPair[] = (CueAVPair[]) auditList.toArray(new CueAVPair[auditList.size()]);
            aaaSession.audit(CueAaaIntf.IMAP_LOGOUT_AUDIT_RECORD, avPair);
         
            // Reset aaaSession object to null
            aaaSession = null;
       }

    }
    
    public void doLogin( ImapLoginCommandRequest request, ImapCommandResponse response ) throws IOException
    {
        String password = null;				// the password of the mailbox
        ArrayList auditList = new ArrayList();      // temporary list for holding audit logs
        boolean authenticated = false;              // indicate whether the authentication has succeeded
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// Keep the userId for the session and provide the password
    		// from the login command to the AAA for authentication
    		userId = new String(request.getUser());
    		password = new String(request.getPassword());

    		//***** Authenticate the login *****//
    		aaaSession = new CueAaaSession("local-password","IMAP");
    		aaaSession.setCredential(new CueUseridCredential(userId));
    		aaaSession.setCredential(new CuePasswdCredential(password));
         
    		// Audit prior to authentication
    		auditList.add(new CueAVPair(CueAaaIntf.ATTR_CLIENT_IP,
    				request.getRemoteAddr().toString()));
         
    		// Perform the authentication
    		aaaSession.authenticate();
    		// This is set only once authenticate returns. The finally block audits a failure
    		// whenever it is still false, including on the catch paths that return.
    		authenticated = true;
         
    		// Audit success of authentication
    		CueAVPair avPair[] = (CueAVPair[]) auditList.toArray(new CueAVPair[auditList.size()]);
    		aaaSession.audit(CueAaaIntf.IMAP_LOGIN_AUDIT_RECORD, avPair);		 
    		
    		// Get the localUser from the aaaSession
    		localUser = aaaSession.getLocalUser();
         
    		// Check the mailbox access privilege for the session
    		aaaSession.authorize("voicemail.imap.user");
         
    		// Audit success for privilege
    		aaaSession.authorizeAudit("success", "mailbox access", null, CueAaaIntf.IMAP_CMD_AUDIT_RECORD);		 
    		
    		// Replaces the entry made in initConnection, now with the username filled in.
    		String[] client = { strHostAddress, userId, Long.toString(lConnectStartTime)};
            synchronized (sessionInfoLock) {
            	
                sessionInfo.put(Integer.toString(sessionId), client);
            }
            aLogger.fine("The session userId is " + userId);
            
            response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
            aLogger.fine(" login Success.");
    	
    	} catch (PasswordExpiredException exp) {
    		
    		String errorMsg = PASSWORD_EXPIRED;
    		aLogger.log(Level.SEVERE, exp.getMessage(), exp);
    		aLogger.fine(" login Failure-" + errorMsg);
     	    response.setStatus( ResponseStatus.NO );
    		response.setMessage( "LOGIN Failure-" + errorMsg );
    		return;

    	} catch (AccountLockedException exp) {
    		
    		String errorMsg = ACCOUNT_LOCKED;
    		aLogger.log(Level.SEVERE, exp.getMessage(), exp);
    		aLogger.fine(" login Failure-" + errorMsg);
     	    response.setStatus( ResponseStatus.NO );
    		response.setMessage( "LOGIN Failure-" + errorMsg );
    		return;
             
    	} catch (LoginException exp) {
    		
    		String errorMsg = AUTHENTICATION_FAILURE;
    		aLogger.log(Level.SEVERE, exp.getMessage(), exp);
    		aLogger.fine(" login Failure-" + errorMsg);
     	    response.setStatus( ResponseStatus.NO );
    		response.setMessage( "LOGIN Failure-" + errorMsg );
    		return;
    			
    	} catch (AuthorizationException exp) {
    		
    		// Authentication has already succeeded at this point, so the finally block audits no
    		// failure; the authorization failure is audited here instead.
    		String errorMsg = AUTHORIZATION_FAILURE;
    		aLogger.log(Level.SEVERE, exp.getMessage(), exp);
    		aLogger.fine(" login Failure-" + errorMsg);
     	    response.setStatus( ResponseStatus.NO );
    		response.setMessage( "LOGIN Failure-" + errorMsg );
    		 // Audit failure
    		aaaSession.authorizeAudit("authorization-failure", "IMAP: mailbox access", null, CueAaaIntf.IMAP_CMD_AUDIT_RECORD);
    		return;
    		 
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "LOGIN Failed" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    		
    		// if authentication was not successful, audit the authentication failure
    		if ( authenticated == false ) {
    			
    			CueAVPair avPair[] = (CueAVPair[]) auditList.toArray(new CueAVPair[auditList.size()]);
    			aaaSession.audit(CueAaaIntf.IMAP_LOGIN_FAIL_AUDIT_RECORD, avPair);		 
    		}
    	}
    }
    
    public void doLsub( ImapListCommandRequest request, ImapLsubCommandResponse response ) throws IOException
    {
    	// Send untagged response for possible expunged messages
        sendUntaggedResponse(request, response);
        
        if( "".equals( request.getFolder() ) ) {
        	
            String delimiter = null;
            if( FOLDER_DELIMITER == null ) {
            	
                delimiter = null;
            } else {
            	
                delimiter = String.valueOf( FOLDER_DELIMITER.toString() );
            }
            sendResponse("*","LSUB ()", 
                    ProtocolFormatStringHelper.toNString(delimiter, null) + " \"\"");
    		response.setStatus( ResponseStatus.OK );
    		response.setMessage( "completed" );
            return;
        }

        try {
            
            ListResponseAttributes attrs = new ListResponseAttributes();
            if( FolderFilterHelper.matchMailboxPattern( INBOX_FOLDER_STR, request.getReference(), request.getFolder(), FOLDER_DELIMITER ) ) {

                attrs.add( ListResponseAttribute.NOINFERIORS );
            	response.add( LsubResponse.create( INBOX_FOLDER_STR, FOLDER_DELIMITER, attrs ) );
            }
            if( FolderFilterHelper.matchMailboxPattern( DELETED_FOLDER_STR, request.getReference(), request.getFolder(), FOLDER_DELIMITER ) ) {

                attrs = new ListResponseAttributes();
                attrs.add( ListResponseAttribute.NOINFERIORS );
            	response.add( LsubResponse.create( DELETED_FOLDER_STR, FOLDER_DELIMITER, attrs ) );
            }

        } catch( Exception e ) {
        	
            Logger.getLogger( this.getClass().getName() ).log( Level.FINE, e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
            return;
        }
		response.setStatus( ResponseStatus.OK );
		response.setMessage( "completed" );

    }    
        
    public void doNoop( ImapCommandRequest request, ImapCommandResponse response ) throws IOException
    {
        // Send untagged response for possible expunged messages
        sendUntaggedResponse(request, response);		
		response.setStatus( ResponseStatus.OK );
		response.setMessage( "completed" );
    }

    public void doSearch( ImapSearchCommandRequest request, ImapSearchCommandResponse response ) throws IOException
    {
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// Send untagged response for possible expunged messages
            sendUntaggedResponse(request, response);		
            // An empty folder answers OK with no matches, not NO.
            int size = msgList.size();
            
            // Check mail box status 
    		if (size < 1) {
    			
    			aLogger.fine("There is no messages in the mailbox");
    			response.setStatus(ResponseStatus.OK);
    			response.setMessage("completed");
    			return;
    		}
    		
    		// Construct search criteria from search term 
    		SequenceSet seqs = null;
    		SequenceSet uids = null;
    		
    		boolean setFlag = false;
    		boolean unsetFlag = false;
    		Flags flags = null;
    		Flags notFlags = null;
    		LinkedList messageIDs = new LinkedList();
    		Date sentTime = null;
    		int comparTime = 0;
    		// The search term must be an AndTerm. Any other type throws ClassCastException, and
    		// the catch answers NO.
    		SearchTerm[] terms = ((AndTerm)request.getSearchTerm()).getTerms();
    		for (int i=0; i<terms.length;i++) {
    			
    			// messageSet
    			if (terms[i] instanceof MessageSequenceSetTerm) {
    				
    				seqs = ((MessageSequenceSetTerm)terms[i]).getSequenceSet();
    			}
    			// Uid
    			if (terms[i] instanceof MessageUIDTerm) {					
    				
    				uids = ((MessageUIDTerm)terms[i]).getSequenceSet();
    			}
    			// SET or UNSET flags
    			if (terms[i] instanceof FlagTerm) {
    				
    				if (flags == null)
    					flags = new Flags();
    				flags.add(((FlagTerm)terms[i]).getFlags());
    				setFlag = true;
    			}
    			if (terms[i] instanceof NotTerm) {
    				SearchTerm tmp = ((NotTerm)terms[i]).getTerm();
    				if (tmp instanceof FlagTerm) {
    					
    					if (notFlags == null)
    						notFlags = new Flags();
    					notFlags.add(((FlagTerm)tmp).getFlags());
    					unsetFlag = true;
    				}
    			}
    			// Message ID
    			if (terms[i] instanceof HeaderTerm) {
    				
    				if (((HeaderTerm)terms[i]).getHeaderName().equals("MESSAGE-ID")) {
    					
    					if (messageIDs == null) 
    						messageIDs = new LinkedList();
    					messageIDs.add(((HeaderTerm)terms[i]).getPattern());
    				}
    			}
    			// SENTSINCE
    			if (terms[i] instanceof ReceivedDateTerm) {
    				
    				// When several date terms are given, only the last one is kept. The same
    				// applies to the sequence and UID sets.
    				sentTime = ((ReceivedDateTerm)terms[i]).getDate();
    				comparTime = ((ReceivedDateTerm)terms[i]).getComparison();
    			}
    		}

    		// Without message ID or date criteria, match the flags against the message list
    		// (status 3: deleted)
    		if (messageIDs == null && sentTime == null) {
    			
    			if (request.getCommand().equals(Command.UID_SEARCH)) {
    				
    				int lastMsgUID = ((MsgInfo) msgList.get(size-1)).getUID();
    				for (int i=0; i<size; i++) {
    					
    					MsgInfo curMsgInfo = (MsgInfo) msgList.get(i);
    					int uid = curMsgInfo.getUID();
    					if (seqs.contains(uid, lastMsgUID) && !curMsgInfo.isExpunged()) {
    						
    						if (setFlag && curMsgInfo.getStatus() == 3) {
    							response.addMatch(uid);
    						} else if (unsetFlag && curMsgInfo.getStatus() != 3) {
    							response.addMatch(uid);
    						}
    					}
    				}
    			} else {
    				
    				for (int i=0; i<size; i++) {
    					
    					int seqNum = i+1;
    					MsgInfo curMsgInfo = (MsgInfo) msgList.get(i);
    					if (seqs.contains(seqNum, size) && !curMsgInfo.isExpunged()) {
    						
    						if (setFlag && curMsgInfo.getStatus() == 3) {
    							response.addMatch(seqNum);
    						}
    						if (unsetFlag && curMsgInfo.getStatus() != 3) {
    							response.addMatch(seqNum);
    						}
    					}
    				}
    			}
    		}
    		// Otherwise the search is done in the mail box
    		else {
    			
    			// Use the message sequence set if given, otherwise the UID set
    			SequenceSet searchSeqs = null;
    			int rangeType = SEQ_RANGE;
    			// The message sequence set takes precedence over the UID set when both are given.
    			if (seqs != null) {
    				searchSeqs = seqs;
    				rangeType = SEQ_RANGE;
    			} else if (uids != null) {
    				searchSeqs = uids;
    				rangeType = UID_RANGE;
    			}
    			
    			// Convert the sequence to list of UID ranges
    			int[][] range = getSequenceRange(searchSeqs, rangeType);
    			// Do the search in mail box
    			String[] tmp = mailbox.search(selectedFolder, range, flags, notFlags, messageIDs, sentTime, comparTime);
    			// Create the matching messages according to the result
    			if (null != tmp) {							

    				for ( int i = 0; i < tmp.length; i++) {
    					// The mailbox returns UIDs as strings. Plain SEARCH maps each one back to
    					// its 1-based position by a linear scan of msgList.
    					int uid =  Integer.parseInt(tmp[i]);
    					if (request.getCommand().equals(Command.UID_SEARCH)) {

    						// Add the UID to the server response
    						response.addMatch(uid);
    					} else {

    						// Need to get the seq number for tmp[i], and add it to response
    						for (int j=0; j<msgList.size();j++) {
    							if (((MsgInfo)msgList.get(j)).getUID() == uid) {
    								// Add the found sequence back
    								response.addMatch(j+1);
    							}
    						}
    					}
    				}
    			}
    		}
			response.setStatus( ResponseStatus.OK );
			response.setMessage( "completed" );
    	} catch (Exception e ) {
    		
    		aLogger.log( Level.SEVERE,e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}

    }        
    
    public void doSelect( ImapFolderCommandRequest request, ImapSelectCommandResponse response  ) throws IOException
    {
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// This command selects (opens) a folder for read-write operation
    		mailbox = getMailbox(request.getFolder());

            // The session and permanent flag sets are built once and reused by later SELECTs on
            // this handler.
            if(aSessionFlags == null) {
            	
                aSessionFlags = new Flags();
                // IMAP SystemFlags
                aSessionFlags.add(Flags.Flag.DELETED);
                aSessionFlags.add(Flags.Flag.ANSWERED);
                aSessionFlags.add(Flags.Flag.FLAGGED);
                aSessionFlags.add(Flags.Flag.SEEN);
                aSessionFlags.add(Flags.Flag.RECENT);
            }
            
            if(permFlags == null) {
                
            	// \Recent is left out of the permanent flags, because in IMAP it lasts only for
            	// the session.
            	permFlags = new Flags();  
                permFlags.add(Flags.Flag.DELETED);
                permFlags.add(Flags.Flag.ANSWERED);
                permFlags.add(Flags.Flag.FLAGGED); 
                permFlags.add(Flags.Flag.SEEN);
            }

            response.set(FlagsResponse.create( aSessionFlags ));
            aLogger.fine("Flags: " + aSessionFlags.getSystemFlags());
            
            int total = msgList.size();
            response.set(ExistsResponse.create( total ));
            aLogger.fine("TotalMsgCount: " + total);
            
            int recent = getTotalRecentMsgCount();
            response.set(RecentResponse.create( recent ));
            aLogger.fine("RecentMsgCount: " + recent);
            
            // This is the 1-based sequence number of the first unread message. UNSEEN is left out
            // of the response when there is none.
            int unseen = getFirstUnseenMessage();
			if (unseen != -1) {
				
				response.setUnseen(unseen);
			}
            aLogger.fine("FirstUnseenMsg: " + unseen);

            response.setPermanentFlags( permFlags );
            aLogger.fine("PermanentFlags: " + permFlags.getSystemFlags());
            
            int nextUID = getNextUID();
            // UIDNEXT is sent as an untagged OK with the response code written into its text.
            response.add(CommandResponseImpl.create(Tag.UNTAGGED, 
                    ResponseStatus.OK, "[UIDNEXT " + nextUID + "]"));
            aLogger.fine("NextUID: " + nextUID);

            response.setUidValidity(uidValidity);
            aLogger.fine("UIDValidity: " + uidValidity);
            
            int mboxSize = mailbox.getMailboxSize();
            int mboxFreeSpace = mailbox.getFreeSpace();
            int mboxFullWarn = 97;
            // This is the used space as a whole percentage, truncated. Example: size 1000 with 20
            // free gives 98 and a warning at 97 or more; 31 free gives 96 and no alert; 0 free
            // gives 100 and the mailbox-full alert. A size of 0 throws ArithmeticException, which
            // the catch turns into NO.
            int mboxFullPercentage = (mboxSize-mboxFreeSpace)*100/mboxSize;
            aLogger.fine("Mbox size:" + mboxSize + ", mboxFreeSpace:" + mboxFreeSpace +
            		", mboxFullPercentage:" + mboxFullPercentage);
            String msg = null;
            if (mboxFullPercentage >= 100) {
            	
                msg = "Your mailbox is full.  You must purge some messages " +
                		"before you can receive any new messages.";
            }
            else if (mboxFullPercentage >= mboxFullWarn) {
            	
            	msg = "Your mailbox is " + mboxFullPercentage + "% full.  Purge some messages";
            }
            if (msg != null) {
                response.add(CommandResponseImpl.create(Tag.UNTAGGED,
                        ResponseStatus.OK, ResponseCode.ALERT, null, msg));
            }
            
			response.setStatus( ResponseStatus.OK );
			response.setMessage( "completed" );
    	} catch (Exception e) {
    		
    		// IMAPException marks expected refusals, such as an unknown folder, and is logged at
    		// info without a stack trace.
    		if (e instanceof IMAPException) {
    			
    			aLogger.info(e.getMessage());
    		} 
    		else {
    			
    			aLogger.log(Level.SEVERE,e.getMessage(), e);
    		}
    		response.setStatus(ResponseStatus.NO);
    		response.setMessage("Server failed processing request");
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}
    }
        
    public void doStatus( ImapStatusCommandRequest request, ImapStatusCommandResponse response ) throws IOException
    {
    	// Keep the current msgList and folder to restore them after the status
    	// of the requested folder has been read
    	LinkedList status_msgList = null;	
    	int status_selectedFolder = selectedFolder;
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// getMailbox replaces msgList and selectedFolder with those of the requested folder.
    		// The finally block puts the selected folder's values back, so STATUS leaves the
    		// selected state as it was.
        	// Send untagged response for possible expunged messages
        	sendUntaggedResponse(request, response);
    		status_msgList = msgList;
    		// select (opens) a folder for read-ONLY operations
        	mailbox = getMailbox(request.getFolder());
            
        	
            StatusDataItems items = response.getStatusResponse().getStatusDataItems();

            int total = msgList.size();
            aLogger.fine("TotalMsgCount: " + total);
            items.add("MESSAGES", total);
            int recent = getTotalRecentMsgCount();
            aLogger.fine("RecentMsgCount:" + recent);
            items.add("RECENT", recent);
            int unseen = getFirstUnseenMessage();
            aLogger.fine("FirstUnseenMessage: " + unseen);
			if (unseen != -1) {
				
				items.add("UNSEEN", unseen);
			}
            int uid = getNextUID();
            aLogger.fine("NextUID: " + uid);
            items.add("UIDNEXT", uid);
            aLogger.fine("UIDValidity: " + uidValidity);
            items.add("UIDVALIDITY", uidValidity);
            
			response.setStatus( ResponseStatus.OK );
			response.setMessage( "completed" );
    	} catch (Exception e) {
    		
    		if (e instanceof IMAPException) {
    			
    			aLogger.info(e.getMessage());
    		} 
    		else {
    			
    			aLogger.log(Level.SEVERE,e.getMessage(), e);
    		}
    		response.setStatus(ResponseStatus.NO);
    		response.setMessage("Server failed processing request");
    		response.setException( e );	// to log exception
    	} finally {
    		
    		// Restored on the error path as well.
    		msgList = status_msgList;
    		selectedFolder = status_selectedFolder;
    		IMAPServer.releaseServiceSlot();
    	}

    }

    /*
     * Private method to store flags to message
     * Status values: 1 unread, 2 read, 3 deleted
     * @param request, the client's request
     *
     * @throws VMException if the message state cannot be saved
     */
    private void doStorePerform(ImapStoreCommandRequest request, ImapCommandResponse response,
            MsgInfo msgInfo, int seq) throws VMException {
    	
        // Get the data items
        Flags flags = request.getFlags();
        
        // newMsgInfo carries only the fields being changed, marked by its change bits, and
        // updateMsgList copies exactly those into the list entry.
        MsgInfo newMsgInfo = new MsgInfo(msgInfo.getUID());
        // Check the request is ADD. REMOVE or REPLACE
		if (request.getMode() == StoreMode.ADD) {
			
	        // On ADD, \Seen only moves an unread message to read. A deleted message (status 3)
	        // already counts as seen, and if \Deleted is in the same request it wins below.
	        if (flags.contains(Flags.Flag.SEEN)) {			
				if (msgInfo.getStatus() != 2 && 
						msgInfo.getStatus() != 3 &&
						!flags.contains(Flags.Flag.DELETED)) { 
					newMsgInfo.setStatus(2);
				}
	        }
			
	        if (flags.contains(Flags.Flag.DELETED)) {			
				if (msgInfo.getStatus() != 3) {					
					newMsgInfo.setStatus(3);
				}
	        }
			
	        if (flags.contains(Flags.Flag.ANSWERED)) {
				if (!msgInfo.isAnswered()) {					
					newMsgInfo.setAnswered(true);
				}				
	        }

	        if (flags.contains(Flags.Flag.FLAGGED)) {
				if (!msgInfo.isFlagged()) {					
					newMsgInfo.setFlagged(true);
				}				
	        }
		} else if (request.getMode() == StoreMode.REMOVE) {
        	
	        // On REMOVE, \Seen turns read back into unread, but not when \Deleted is also in the
	        // request.
	        if (flags.contains(Flags.Flag.SEEN)) {			
				if (msgInfo.getStatus() == 2 && 
						msgInfo.getStatus() != 3 
						&& !flags.contains(Flags.Flag.DELETED)) {
					newMsgInfo.setStatus(1);
				}
	        }
			
	        if (flags.contains(Flags.Flag.DELETED)) {			
				// Removing \Deleted leaves the message read (2), not unread, because status 3 also
				// implied \Seen.
				if (msgInfo.getStatus() == 3) {
					newMsgInfo.setStatus(2);
				}
	        }
			
	        if (flags.contains(Flags.Flag.ANSWERED)) {
				if (msgInfo.isAnswered()) {
					newMsgInfo.setAnswered(false);
				}
	        }
	        
	        if (flags.contains(Flags.Flag.FLAGGED)) {
				if (msgInfo.isFlagged()) {
					newMsgInfo.setFlagged(false);
				}			
	        }
		} else if (request.getMode() == StoreMode.REPLACE) {
        	
	        // REPLACE makes the message's flags exactly the listed set, so any flag not listed is
	        // cleared. Example: a read, answered message given REPLACE (\Flagged) ends up unread,
	        // not answered and flagged.
	        if (msgInfo.getStatus() != 3 &&
	                !flags.contains(Flags.Flag.DELETED)) {
	            
		        if (flags.contains(Flags.Flag.SEEN)) {			
					if (msgInfo.getStatus() != 2) { 					
						newMsgInfo.setStatus(2);
					}			
		        }
		        else {
		            
		        	if (msgInfo.getStatus() == 2)
		                newMsgInfo.setStatus(1);
		        }
            }
	        
	        if (flags.contains(Flags.Flag.DELETED)) {			
				if (msgInfo.getStatus() != 3) {					
					newMsgInfo.setStatus(3);
				}
	        }
	        else {
	            
				if (msgInfo.getStatus() == 3) {
					newMsgInfo.setStatus(2);
				}
	        }
	        
	        if (flags.contains(Flags.Flag.ANSWERED)) {
				if (!msgInfo.isAnswered()) {					
					newMsgInfo.setAnswered(true);
				}				
	        }
	        else {
	            if (msgInfo.isAnswered()) {
					newMsgInfo.setAnswered(false);
				}				
	        }
	        
	        if (flags.contains(Flags.Flag.FLAGGED)) {
				if (!msgInfo.isFlagged()) {					
					newMsgInfo.setFlagged(true);
				}				
	        }
	        else {
	            if (msgInfo.isFlagged()) {
					newMsgInfo.setFlagged(false);
				}				
	        }
		}
		// Every STORE clears \Recent on the message it touches.
		if (msgInfo.isRecent()) {
		    
	        newMsgInfo.setRecent(false);
		}
		
		newMsgInfo.setFolder(selectedFolder);
		
		// updateMsgList reads silentMode and suppresses the untagged FETCH for this change while
		// it is set. It is reset once saveMessage returns or throws.
		if (request.getSilent()) {
			
		    silentMode = true;
		}

		aLogger.fine("Current msg state, status:" + msgInfo.getStatus() +
		" Recent:" + msgInfo.isRecent() +
		" Answered:" + msgInfo.isAnswered() +
		" Flagged:" + msgInfo.isFlagged());
		aLogger.fine("Updated msg state, status:" + newMsgInfo.getStatus() +
		"(" + newMsgInfo.isStateChanged() + ")" +
		" Recent:" + newMsgInfo.isRecent() +
		"(" + newMsgInfo.isRecentChanged() + ")" +
		" Answered:" + newMsgInfo.isAnswered() +
		"(" + newMsgInfo.isAnsweredChanged() + ")" +
		" Flagged:" + newMsgInfo.isFlagged() +
		"(" + newMsgInfo.isFlaggedChanged() + ")");
		
		// Save the status change
		try {
		    mailbox.saveMessage(newMsgInfo);
		} finally {
		    silentMode = false;
		}
    }    
    
    public void doStore( ImapStoreCommandRequest request, ImapCommandResponse response ) throws IOException
    {
    	try {
    		
    		IMAPServer.waitForServiceSlot();
    		
    		// Sequence numbers here are taken from the current msgList, including entries still
    		// marked as expunged.
    		int size = msgList.size();
    		if (size < 1) {
    			
    			aLogger.fine("Store error: The MsgList for the mailbox is empty");
    			response.setStatus(ResponseStatus.NO);
    			response.setMessage("store error: can't store that data");
    			return;
    		}
            SequenceSet seq = request.getSequenceSet();
    		boolean createdAlert = false;
    		// Check the request is for UID STORE or just STORE
    		if (request.getCommand().equals(Command.UID_STORE)) {
    			
    			int lastMsgUID = ((MsgInfo) msgList.get(size-1)).getUID();
    			boolean inRange = false;
    			int uid = 0;
    			MsgInfo curMsgInfo = null;
    			for (int i=0; i<size; i++) {
    				
    				curMsgInfo = (MsgInfo) msgList.get(i);
    				uid = curMsgInfo.getUID();
    				// First check if the uid falls into the requested point.
    				inRange = seq.contains(uid, lastMsgUID);
    				// If it's in the requested range, store the flags
    				if (inRange && !curMsgInfo.isExpunged()) {
    					aLogger.fine("Store for UID " + uid);
    					// Perform the Store for UID
    					try {
    						doStorePerform(request, response, curMsgInfo, i+1);
    					} catch (VMException v) {
    						// A VMException whose message contains "Can not save" is treated as a
    						// failure for one message only. An ALERT is added, the message's
    						// unchanged flags are queued as an untagged FETCH so the client
    						// resyncs, and the loop carries on; the command then ends with NO. Any
    						// other VMException stops the loop and is answered NO by the outer
    						// catch.
    						if (v.getMessage().indexOf("Can not save") != -1) {
    							createdAlert = true;
    							response.add(CommandResponseImpl.create(Tag.UNTAGGED,
    									ResponseStatus.OK, ResponseCode.ALERT, null, v.getMessage()));
    							String seqNum = Integer.toString(i+1);
    							// Queue the untagged response for message states
    							queueUntaggedResponse(seqNum, createFetchResponse(curMsgInfo));
    						} else {
    							throw v;
    						}
    					}
    				}
            	}
    		} // End of UID STORE
    		// Else just a regular STORE
            else {
            	
            	boolean inRange = false;
            	int seqNum;
            	MsgInfo curMsgInfo = null;
            	for (int i=0; i<size; i++) {
            		
            		seqNum = i+1;
            		curMsgInfo = (MsgInfo) msgList.get(i);
            		
            		// First check if the seqNum is in the requested sequence set
            		inRange = seq.contains(seqNum, size);
            		// If it's in the requested range, store the flags
            		if (inRange && !curMsgInfo.isExpunged()) {
            			aLogger.fine("Store for sequence number " + seqNum);
            			// Perform the Store for Sequence number
        					try {
        						doStorePerform(request, response, curMsgInfo, seqNum);
        					} catch (VMException v) {
        						if (v.getMessage().indexOf("Can not save") != -1) {
        							createdAlert = true;
        					        response.add(CommandResponseImpl.create(Tag.UNTAGGED,
        					                ResponseStatus.OK, ResponseCode.ALERT, null, v.getMessage()));
        					        String seq_Num = Integer.toString(seqNum);
        							// Queue the untagged response for message states
        					        queueUntaggedResponse(seq_Num, createFetchResponse(curMsgInfo));
        						}
        						else {
        							throw v;
        						}
        					}
            		}
            	}
            }
            // Send untagged response for messages not deleted
			sendUntaggedResponse(request, response);
			if (createdAlert) {
			    response.setStatus(ResponseStatus.NO);
		    	response.setMessage("Some of the messages cannot be marked read or unread");
			} else {
			    response.setStatus( ResponseStatus.OK );
			    response.setMessage( "completed" );
			}
    	} catch (VMException e ) {

    		// Only VMException is caught here. Any other exception leaves doStore after the slot
    		// is released in finally.
    		e.printStackTrace();
    		Logger.getLogger( this.getClass().getName() ).log( Level.FINE, e.getMessage(), e );
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Server failed processing request" );
    		response.setException( e );	// to log exception
    	} finally {
    		
    		IMAPServer.releaseServiceSlot();
    	}

    }
        
    public void doSubscribe( ImapFolderCommandRequest request, ImapCommandResponse response  ) throws IOException
    {
        String folder = request.getFolder();
        // Subscribing only checks the folder name; nothing is recorded.
        if (!INBOX_FOLDER_STR.equalsIgnoreCase(folder) && !DELETED_FOLDER_STR.equalsIgnoreCase(folder)) {
        	
            aLogger.log(Level.SEVERE, "Folder " + folder + " does not exist");
    		response.setStatus( ResponseStatus.NO );
    		response.setMessage( "Folder does not exist" );
    		return;
        }
        response.setStatus( ResponseStatus.OK );
        response.setMessage( "completed" );
    }

    /* (non-Javadoc)
     * @see com.goodserver.server.imap4.Imap4ServerConnectionHandlerBase#init(com.goodserver.server.Service, java.util.prefs.Preferences)
     */
    public void init( Service service, Preferences prefs )
    {
    	super.init( service, prefs );
        aService = (Imap4ServiceImpl) service;

        // register software IO listener (allows to manually log tcp data)
        addIOListener( 1, new IOListener()
        {
	    	Logger aLogger = Logger.getLogger( this.getClass().getName() );
	    	
        	public void requestReceived( Request request )
        	{
        		// Each received command is written to the trace log, tagged with sessionId.
        		// Responses are not traced.
        		String requestData =  "(Recv "+strHostAddress+") "+request.toString();
        		if ( atraceLog.if_trace( TraceHandler.t_cmd_ref, 1 ) )
        			atraceLog.log_str( TraceHandler.t_cmd_ref, requestData, sessionId );
        	}
			public void responseSent( Response response )
			{
			}
        });
    }
    
    /**
     * Closes the sessions of the given user ID
     * @param userID the user ID of the sessions to be closed
     */
    public static void closeSession(String userID) {
        // Get Enumeration of the client handlers
        Imap4ServerConnectionHandlerImpl client = null;
        Enumeration handlers = null;
        // The enumeration is taken under the lock but walked outside it.
        synchronized (clientHandlersLock) {
        	
            handlers = clientHandlers.elements();
        }
        aLogger.info("Close the session for user ID " + userID);
        while (handlers.hasMoreElements()) {
        	
            client = (Imap4ServerConnectionHandlerImpl) handlers.nextElement();
            // Sessions that are not logged in have no user ID
            if (client.getUserId() != null && client.getUserId().equals(userID)) {
            	
                aLogger.fine("Closing the session for user ID " + userID);
                try {
                	
                	// The session is ended by closing its input stream. Errors from the close are
                	// ignored.
                	TelnetInputStream in = client.getInputStream();
                	if (in != null)
                		in.close();
                } catch (IOException ioe) {}
            }
        }
    }
    
    /**
     * Closes this session, invoked from "update"
     */
    public void closeSession() {
    	
        aLogger.fine("Closing the session for user ID " + userId);
        try {
        	
        	TelnetInputStream in = getInputStream();
        	if (in != null)
        		in.close();
        } catch (IOException ioe) {}      

    }

	@Override
	public void beforeDisconnect()
	{
		// Detaches from the mailbox so update is no longer called for this connection once it has
		// closed.
		super.beforeDisconnect();
        // Remove the mailbox as an Observer
        if (mailbox != null)
            mailbox.deleteObserver(this);
	}

	@Override
	public void afterDisconnect()
	{
		ArrayList auditList = new ArrayList();      // temporary list for holding audit logs
		super.afterDisconnect();
        // Only a connection counted in initConnection is removed from the tables and uncounted.
        if (validSession) {
        	
            synchronized (sessionInfoLock) {
            	
                sessionInfo.remove(Integer.toString(sessionId));
            }
            synchronized (clientHandlersLock) {
            	
                clientHandlers.remove(Integer.toString(sessionId));
            }            
            synchronized (currentSessionsLock) {
            	
                currentSessions--;
            }
            // Clears the per-user state so the handler object can serve another connection.
            this.init();
            aLogger.fine("Connection disconnected. currentSessions:" + currentSessions);   
        }             
        // Audit session disconnect
        if(aaaSession != null) {
        	
            // This is reached only when the client disconnected without LOGOUT, because doLogout
            // clears aaaSession.
            aaaSession.logout();
   
            // Audit logout
            auditList.add(new CueAVPair(CueAaaIntf.ATTR_TERMINATE_CAUSE, CueAaaIntf.IDLE_TIMEOUT_CAUSE));
           
            // Perform the audit
            CueAVPair avPair[] = (CueAVPair[]) auditList.toArray(new CueAVPair[auditList.size()]);
            aaaSession.audit(CueAaaIntf.IMAP_LOGOUT_AUDIT_RECORD, avPair);
            // Reset aaaSession object to null
            aaaSession = null;        
         } 
        // Remove the service thread from the trusted threads set so that
        // exception could be caught and shown for service thread
		aService.removeTrustedThread();
	}
    
    
}
