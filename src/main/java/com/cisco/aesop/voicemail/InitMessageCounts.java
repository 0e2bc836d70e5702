package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class used to initialize the message count and find the
 * status of the messages in each folder, in case the information
 * is not persistent.
 */

class InitMessageCounts
{
    private   static final int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS,
               Debug.T_MBX);
    private   static final int T_COUNTS = Mailbox.T_COUNTS;
    private   MessageCounts counts;      // message counts to initialize
    private   HashMap msgId2Kind = new HashMap();    // index by message Id
    private   HashMap unresolved = new HashMap();    // in lieu of attachedMsgId
    private   int numExpired = 0;        // number of messages with expired storetime
    private   long now;                  // actual now
    private   long validTime;            // validity time period in millisecs
    private   long expStoreTime;         // now minus validTime
    private   long smallestStoreTime;    // initialized to now


    InitMessageCounts(MessageCounts counts, Mailbox mbx) throws VMException  {
        this.counts = counts;

        now = System.currentTimeMillis();
        validTime = mbx.getExpiryTime() * 3600L * 24L * 1000L;
        expStoreTime = now - validTime;
        smallestStoreTime = now;

        VMDatabase vmDB = VMDatabase.getObject(mbx.getTaskId());
        try {
            ResultSet rs;
            String query = "select vm_message.messageid,messagetype,state,urgent," +
                           "attachedmsgid,storetime,recent from vm_usermsg,vm_message" +
                           " where mailboxid=" + "'"
                           + mbx.getMailboxId() + "'" + " and vm_usermsg.messageid=vm_message.messageid;";

            rs = vmDB.query(query);

            while (rs.next()) {
                String msgId = rs.getString(1);
                int msgType  = rs.getInt(2);
                int msgState = rs.getInt(3);
                boolean urgent = rs.getBoolean(4);
                String attachedMsgId = rs.getString(5);
                long storeTime = rs.getLong(6);
                boolean recent = rs.getBoolean(7);

                updateMsgCountInfo(new MsgCountInfo(msgId, msgState, urgent, recent, storeTime),
                  msgType, attachedMsgId);
            }

            resolve(vmDB);

            counts.setExpired((numExpired == 0), smallestStoreTime + validTime);
            counts.refreshBroadcastCount(mbx);

        } catch(Exception e )
        {
          throw new VMException( "Error getting message counts", e );
        } finally {
          VMDatabase.freeObject(vmDB);
        }
    }

    private void updateMsgCountInfo(MsgCountInfo mci, int msgType, String attachedMsgId) {
        if (atraceLog.if_trace(tRef, T_COUNTS)) {
            atraceLog.log_str(tRef, "updateMsgCountInfo: info=" + mci + ", msgType=" +
                      Message.getTypeAsString(msgType) + ", attachment=" + attachedMsgId, 0);
        }
        mci.updateMessageKind(MessageKind.get(msgType));

        if (MessageKind.isConclusive(msgType)) { // kind is already known from the type
            resolved(mci);
        }
        else if (attachedMsgId == null) {  // no attached message
            resolved(mci);
        }
        else { // attached message
            MessageKind mk = getMessageKind (attachedMsgId);
            if (mk != null) {  // attached message already resolved
                mci.updateMessageKind(mk);
                resolved(mci);
            }
            else {
                addUnresolved(attachedMsgId, mci);
            }
        }
    }

    private void resolve(VMDatabase vmDB) throws VMException, SQLException {
        StringBuffer buf = new StringBuffer(256);
        HashSet notFound = new HashSet();  // ids queried with no row returned
        while(!unresolved.isEmpty()) {
            int numIds = 0;
            buf.setLength(0);  // clear stringbuffer
            buf.append("select messageid,messagetype,attachedmsgid from vm_message" +
                    " where ");
            ArrayList msgIds = getUnresolvedMsgIds();
            // Lookup any ids already resolved from previous queries
            for (int i = 0; i < msgIds.size(); i++) {
                String msgId = (String)msgIds.get(i);
                MessageKind mk = getMessageKind(msgId);
                if (mk != null) {  // already resolved
                    resolved(msgId, mk);
                }
                else if (notFound.contains(msgId)) {  // attached message does not exist
                    resolvedAsIs(msgId);
                }
                else {
                    notFound.add(msgId);
                    if (numIds > 0) 
                        buf.append(" or ");
                    buf.append("messageid=" + "'" + msgId + "'");
                    numIds++;
                }
            }

            // Followup queries on ids not resolved in previous query until all resolved
            buf.append(";");

            if (numIds > 0) { // not all ids are already resolved

                ResultSet rs;
                rs = vmDB.query(buf.toString());
                if(rs == null){
                    return;
                }   
    
                while (rs.next()) {
                    String msgId = rs.getString(1);
                    int messageType = rs.getInt(2);
                    String attachedMsgId = rs.getString(3);
                    notFound.remove(msgId);
                    // Update message kind in mci, resolve, and update msgId2Kind cache
                    updateUnresolved(msgId, messageType, attachedMsgId);
                }
            }
        }
    }

    private ArrayList getUnresolvedMsgIds() {
      ArrayList al = new ArrayList(unresolved.size());
      Iterator iter = unresolved.keySet().iterator();
      while (iter.hasNext()) {
        String msgId = (String)iter.next();
        al.add(msgId);
      }
      return al;
    }

    private void resolvedAsIs(String msgId) {
        ArrayList mciList = (ArrayList)unresolved.remove(msgId);
        if (mciList != null) {
            for (int j = 0; j < mciList.size(); j++) {
                resolved((MsgCountInfo)mciList.get(j));
            }
        }
    }

    private void addUnresolved(String msgId,  MsgCountInfo mci) {
        if (atraceLog.if_trace(tRef, T_COUNTS)) {
            atraceLog.log_str(tRef, "addUnresolved: " + msgId, 0);
        }
        ArrayList mciList = (ArrayList) unresolved.get(msgId);
        if (mciList == null) {
            mciList = new ArrayList(2);
            unresolved.put(msgId, mciList);
        }
        mciList.add(mci);
    }

    private void updateUnresolved(String msgId, int messageType, String attachedMsgId) {

        List mciList = (List)unresolved.remove(msgId);
        if (mciList != null) {
            Iterator i = mciList.iterator();
            while(i.hasNext()) {
                MsgCountInfo mci = (MsgCountInfo)i.next();
                updateMsgCountInfo(mci, messageType, attachedMsgId);
            }
        }
    }

    private void resolved(String msgId,  MessageKind mk) {
        ArrayList mciList = (ArrayList)unresolved.remove(msgId);
        if (mciList != null) {
            for (int j = 0; j < mciList.size(); j++) {
                MsgCountInfo mci = (MsgCountInfo)mciList.get(j);
                mci.updateMessageKind(mk);
                resolved(mci);
            }
        }
    }

    /** updates the message counters and creates an entry in the message id cache */
    private void resolved(MsgCountInfo mci)
    {
        if (atraceLog.if_trace(tRef, T_COUNTS)) {
            atraceLog.log_str(tRef, "resolved: " + mci, 0);
        }

        counts.adjust(mci.kind, mci.msgState, mci.urgent, mci.recent, 1);

        if(mci.storeTime < smallestStoreTime) {
          smallestStoreTime = mci.storeTime;
        }

        if(mci.storeTime < expStoreTime) {
          ++numExpired;
        }

        // Update the message id to message kind cache
        Iterator iter = mci.msgIdList.iterator();
        while(iter.hasNext()) {
          msgId2Kind.put(iter.next(), mci.kind);
        }
    }
    
    /** gets the message Kind for the given messageId or null if it is not found */
    private MessageKind getMessageKind(String messageId) {
      return (MessageKind)msgId2Kind.get(messageId);
    }
}
