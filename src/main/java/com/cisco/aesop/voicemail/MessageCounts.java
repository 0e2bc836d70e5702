/*
 * Keeps a mailbox's twelve message counters in an int array indexed by the public constants, plus
 * a cached estimate of when its oldest message can next expire. init zeroes the array and passes
 * this object to InitMessageCounts. Later state changes go through adjust, which maps a message
 * state (row) and kind id (column) onto counter indices via counterMap and urgentCounterMap. The
 * broadcast counter is instead replaced wholesale by refreshBroadcastCount from a database query.
 * getExpired uses noExpiredMsgs and expiryTime to skip the database until the cached expiry time
 * passes, and queryExpired recomputes both. Every method that reads or writes the counters or the
 * expiry state synchronizes on the instance.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

/**
 * Message counts for a mailbox.
 */
public class MessageCounts {

    /**
     * SimpleDateFormat keeps mutable state, so fmtTime locks on this shared instance around each
     * format call.
     */
    private static final SimpleDateFormat rfc3339DateFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    // Indices into counts array.
    public static final int VOICE_NEW = 0;
    public static final int VOICE_OLD = 1;
    public static final int VOICE_NEW_URGENT = 2;
    public static final int VOICE_OLD_URGENT = 3;
    public static final int FAX_NEW = 4;
    public static final int FAX_OLD = 5;
    public static final int FAX_NEW_URGENT = 6;
    public static final int FAX_OLD_URGENT = 7;

    /**
     * No entry in counterMap or urgentCounterMap yields this index, so it changes only through
     * refreshBroadcastCount, set or adjust(int, int).
     */
    public static final int BROADCAST = 8;

    public static final int DELETED = 9;

    /**
     * Moved only when the isRecent argument of adjust(MessageKind, ...) is true; adjust(Message,
     * ...) always passes false.
     */
    public static final int RECENT = 10;
    public static final int FUTURE = 11;

    // Array size.
    private static final int NUM_COUNTS = 12;

    // For debugging.
    private static final String counterName[] = {
        "VOICE_NEW",
        "VOICE_OLD",
        "VOICE_NEW_URGENT",
        "VOICE_OLD_URGENT",
        "FAX_NEW",
        "FAX_OLD",
        "FAX_NEW_URGENT",
        "FAX_OLD_URGENT",
        "BROADCAST",
        "DELETED",
        "RECENT",
        "FUTURE"
    };

    // Counter index per message state (row) and message kind (column).
    private static final int[][] counterMap = {
        {-1, -1, -1},
        {-1, VOICE_NEW,  FAX_NEW},
        {-1, VOICE_OLD,  FAX_OLD},
        {DELETED, DELETED, DELETED},
        {-1, -1, -1},
        {-1, -1, -1},
        {FUTURE, FUTURE, FUTURE},
        {-1, -1, -1},
    };

    // Urgent counter index per message state (row) and message kind (column).
    private static final int[][] urgentCounterMap = {
        {-1, -1, -1},
        {-1, VOICE_NEW_URGENT, FAX_NEW_URGENT},
        {-1, VOICE_OLD_URGENT, FAX_OLD_URGENT},
        {-1, -1, -1},
        {-1, -1, -1},
        {-1, -1, -1},
        {-1, -1, -1},
        {-1, -1, -1},
    };

    /**
     * Looked up once at class load; each trace call first tests if_trace(tRef, T_COUNTS), so trace
     * strings are built only when tracing is on.
     */
    private static final int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
    private static final int T_COUNTS = Mailbox.T_COUNTS;

    private int[] counts = new int[NUM_COUNTS];
    private Mailbox mbx;

    /**
     * Together with expiryTime this is a cache: while it is true and the clock is before
     * expiryTime, getExpired returns 0 without touching the database.
     */
    private boolean noExpiredMsgs = true;
    private long expiryTime;

    MessageCounts(Mailbox mbx)
    {
        this.mbx = mbx;
        // The long literals force long arithmetic; 30 days is 2,592,000,000 ms, which would
        // overflow an int.
        this.expiryTime = System.currentTimeMillis() +
            (mbx.getExpiryTime() * 24L * 60L * 60L * 1000L);
    }

    synchronized void init() throws VMException {
        if (atraceLog.if_trace(tRef, T_COUNTS))
            atraceLog.log_str(tRef, "init", 0);
        // Zeroing first keeps a repeated init from adding onto old totals.
        for (int i = 0; i < counts.length; i++)
            counts[i] = 0;
        // init holds this object's lock for the whole call, so other threads' adjust and get calls
        // wait until the counters are rebuilt.
        new InitMessageCounts(this, mbx);
        if (atraceLog.if_trace(tRef, T_COUNTS))
            atraceLog.log_str(tRef, "init: " + this, 0);
    }

    /**
     * index must be 0 to 11 or the array store throws; the trace line before it still prints,
     * because counterName tolerates bad indices.
     */
    synchronized void set(int index, int count) {
        boolean trace = atraceLog.if_trace(tRef, T_COUNTS);
        if (trace) {
            atraceLog.log_str(tRef, "set: " + counterName(index) +
                    ", " + count, 0);
        }
        counts[index] = count;
        if (trace)
            atraceLog.log_str(tRef, "set: " + this, 0);
    }

    synchronized void adjust(int index, int delta) {
        if (atraceLog.if_trace(tRef, T_COUNTS))
            atraceLog.log_str(tRef, "adjust: " + counterName(index) +
                    ", " + delta, 0);
        // Nothing clamps the result, so a counter can go below zero if decremented more times than
        // it was incremented.
        counts[index] += delta;
    }

    /**
     * Moves one message between states: the old state's counters are decremented, then the new
     * state's are incremented. Example: a non-urgent message of kind id 1 going from state 1 to 2
     * takes VOICE_NEW down by one and VOICE_OLD up by one.
     */
    synchronized void adjust(Message msg, int oldState, int newState) {
        boolean trace = atraceLog.if_trace(tRef, T_COUNTS);
        if (trace) {
            atraceLog.log_str(tRef, "adjust: msgId=" + msg.getMsgId() +
                    ", " + Message.getStateAsString(oldState) +
                    " -> " + Message.getStateAsString(newState),
                    0);
        }
        MessageKind msgKind = MessageKind.get(msg);

        // No decrement for a broadcast message leaving the new state.
        if (oldState != 1 || msg.getType() != 50)
            adjust(msgKind, oldState, msg.isUrgent(), false, -1);
        // The increment is applied for every message, including type 50, even when the decrement
        // was skipped.
        adjust(msgKind, newState, msg.isUrgent(), false, 1);
        if (trace)
            atraceLog.log_str(tRef, "adjust: " + this, 0);
    }

    /**
     * Applies increment to up to three counters: the plain counter for the state and kind, the
     * urgent counter when isUrgent, and RECENT when isRecent. Entries of -1 mean no counter.
     * Example: urgent, kind id 2, state 1, increment 1 raises FAX_NEW and FAX_NEW_URGENT by one
     * each. Kind id 0 maps to a counter only in states 3 and 6.
     */
    synchronized void adjust(MessageKind msgKind, int msgState,
                             boolean isUrgent, boolean isRecent, int increment) {
        if (atraceLog.if_trace(tRef, T_COUNTS)) {
            atraceLog.log_str(tRef, "adjust: " + msgKind +
                    ", " + Message.getStateAsString(msgState) +
                    ", urgent=" + isUrgent +
                    ", recent=" + isRecent +
                    ", " + increment,
                    0);
        }
        // Only states 0 to 7 have rows in the maps; other states are ignored silently. A kind id
        // outside 0 to 2 would still throw.
        if (msgState < 0 || msgState > 7)
            return;

        int index;
        if ((index = counterMap[msgState][msgKind.getId()]) >= 0)
            adjust(index, increment);

        // Urgent counters are kept in addition to the plain ones, so VOICE_NEW already includes
        // VOICE_NEW_URGENT.
        if (isUrgent && (index = urgentCounterMap[msgState][msgKind.getId()]) >= 0)
            adjust(index, increment);

        if (isRecent)
            adjust(RECENT, increment);
    }

    public synchronized int get(int index) {
        return counts[index];
    }

    /**
     * Broadcast, recent and future counts are not part of this total.
     */
    public synchronized int getTotal() {
        return getNew() + getSaved() + getDeleted();
    }

    public synchronized int getNew() {
        return (counts[VOICE_NEW] + counts[FAX_NEW]);
    }

    public synchronized int getNewUrgent() {
        return (counts[VOICE_NEW_URGENT] + counts[FAX_NEW_URGENT]);
    }

    public synchronized int getSaved() {
        return (counts[VOICE_OLD] + counts[FAX_OLD]);
    }

    public synchronized int getBroadcast() {
        return counts[BROADCAST];
    }

    public synchronized int getDeleted() {
        return counts[DELETED];
    }

    public synchronized int getRecent() {
        return counts[RECENT];
    }

    public synchronized int getFuture() {
        return counts[FUTURE];
    }

    public synchronized int getFax() {
        return (counts[FAX_NEW] + counts[FAX_OLD]);
    }

    /**
     * Broadcast messages count toward this only when MailboxManager.isBroadcastMWIEnabled() is
     * true.
     */
    public synchronized boolean hasNewMessage() {

        return (
            counts[VOICE_NEW] > 0 ||
            counts[FAX_NEW] > 0 ||
            (MailboxManager.isBroadcastMWIEnabled() &&
             counts[BROADCAST] > 0));
    }

    //
    // Refresh the count of unheard broadcast messages.
    // Returns true if the count changed.
    //
    protected synchronized boolean refreshBroadcastCount(Mailbox mbx) {

        // Any exception from the lookup or query is swallowed: the method returns false and
        // BROADCAST keeps its old value. The database object is freed on every path.
        VMDatabase db = null;

        try {
            db = VMDatabase.getObject(mbx.getTaskId());

            int newCount = getBroadcastCount(db);

            if (atraceLog.if_trace(tRef, T_COUNTS))
                atraceLog.log_str(tRef, "refreshBroadcastCount: prev=" +
                                  counts[BROADCAST] + ", new=" + newCount,
                                  0);

            if (newCount != counts[BROADCAST]) {
                counts[BROADCAST] = newCount;
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        return false;
    }

    /**
     * Counts against the field mbx, not the parameter passed to refreshBroadcastCount.
     */
    private int getBroadcastCount(VMDatabase db) throws Exception {

        int count = 0;

        // Mailboxes of type 1 always get a count of 0 without a query.
        if (this.mbx.getType() == 1)
            return count;

        long currentTime = System.currentTimeMillis();

        // Selects type 50 messages whose start and end times bracket now and that are not private,
        // then removes those this mailbox has heard; EXCEPT also drops duplicate ids, and the rows
        // are counted one by one.
        ResultSet rs = db.query("select messageid from vm_message" +
                            " where messagetype=50" +
                            " and starttime<=" + currentTime +
                            " and endtime>=" + currentTime +
                            " and private='false'" +
                            " except select vm_bcst_heard.messageid" +
                            " from vm_message, vm_bcst_heard" +
                            " where vm_message.messageid=vm_bcst_heard.messageid" +
                            "  and vm_bcst_heard.mailboxid='" + mbx.getMailboxId() + "'" +
                            ";");

        while (rs != null && rs.next()) {
            count++;
        }
        return count;
    }

    //
    // Return the number of expired messages in the mailbox.
    //
    // Throws exception on database error.
    //
    public synchronized int getExpired(Mailbox mbx) throws VMException {

        // If we already know there's no expired messages,
        // and we're still before the oldest expiry time, then
        // exit early with no (0) count.
        //
        int expCount = 0;

        // The database is queried when the flag is false or the cached expiry time has been
        // reached. Example: flag true and expiryTime one hour ahead returns 0 immediately.
        if (!(noExpiredMsgs &&
            (System.currentTimeMillis() < expiryTime)))
            expCount = queryExpired(mbx);

        if (atraceLog.if_trace(tRef, T_COUNTS))
            atraceLog.log_str(tRef, "getExpired: " + expCount +
                              ", expiryTime=" + fmtTime(expiryTime),
                              0);
        return expCount;
    }

    /**
     * Scans store times of messages in states below 3 with type up to 50. It counts those stored
     * before now minus the retention period and tracks the oldest time seen. The next expiryTime
     * is that oldest time plus the period. Example: 30-day period, oldest stored 10 days ago gives
     * expiryTime 20 days from now. With no rows, storeLow stays at now, giving now plus 30 days.
     */
    private int queryExpired(Mailbox mbx) throws VMException {

        int count = 0;
        VMDatabase db = VMDatabase.getObject(mbx.getTaskId());
        long currentMillis = System.currentTimeMillis();

        // Keep track of oldest storage time, as we go along, for
        // recalculating expiry time (for next time around).
        //
        // Since we're already scanning all messages, we might as well
        // set a flag if there are no expired ones.
        //
        long expDelta  = (mbx.getExpiryTime() * 24L * 60L * 60L * 1000L);
        long expTime   = currentMillis - expDelta;
        long storeLow = currentMillis;

        try {
            ResultSet rs = db.query(
                "select storetime" +
                " from vm_usermsg, vm_message" +
                " where vm_message.messageid=vm_usermsg.messageid" +
                " and mailboxid='" + mbx.getMailboxId() +
                "' and state < 3" +
                " and vm_message.messagetype<=50" +
                ";");

            while (rs != null && rs.next()) {
                long msgStore = rs.getLong(1);
                if (msgStore < storeLow)
                    storeLow = msgStore;
                if (msgStore < expTime)
                    count++;
            }
            noExpiredMsgs = (count == 0);
            expiryTime = storeLow + expDelta;

            if (atraceLog.if_trace(tRef, T_COUNTS)) {
                atraceLog.log_str(tRef, "queryExpired: " + count +
                                  ", expiryTime=" + fmtTime(expiryTime),
                                  0);
            }
        } catch (Exception e) {
            // Don't have any info -- so get it again.
            //
            noExpiredMsgs = false;
            // A false flag with time 0 forces a fresh query on the next getExpired call.
            expiryTime = 0;
            throw new VMException("Error getting expired message count", e);
        } finally {
            VMDatabase.freeObject(db);
        }
        return count;
    }

    //
    // Reset the noExpiredMsgs flag and the expiry time.
    //
    synchronized void setExpired(boolean noneExp, long time) {
        if (atraceLog.if_trace(tRef, T_COUNTS))
            atraceLog.log_str(tRef, "setExpired: " + noneExp +
                              ", expiryTime=" + fmtTime(time),
                              0);
        noExpiredMsgs = noneExp;
        expiryTime = time;
    }

    //
    // Shift the expiry time by the given number of days.
    //
    synchronized void modifyExpiryTime(int deltaDays) {
        // A negative deltaDays moves the expiry time earlier; the long literals keep the product
        // in long.
        long deltaTime = (deltaDays * 24L * 60L * 60L * 1000L);
        long newExpiry = expiryTime + deltaTime;

        if (atraceLog.if_trace(tRef, T_COUNTS))
            atraceLog.log_str(tRef, "modifyExpiryTime: deltaDays=" + deltaDays +
                              ", old expiryTime=" + fmtTime(expiryTime) +
                              ", new expiryTime=" + fmtTime(newExpiry),
                              0);
        expiryTime = newExpiry;
    }

    //
    // For debugging
    //
    public static String counterName(int index) {
        // An unknown index is shown as its number, so tracing never throws here.
        try {
            return counterName[index];
        } catch (IndexOutOfBoundsException e) {
            return Integer.toString(index);
        }
    }

    public synchronized String getVoiceCountsAsString() {
        // Formatted as new/old (newUrgent/oldUrgent), with broadcasts added to new. Example: 3
        // new, 2 broadcast, 5 old, 1 new urgent gives "5/5 (1/0)".
        return "" + (counts[VOICE_NEW] + counts[BROADCAST]) + "/" + counts[VOICE_OLD] +
                " (" + counts[VOICE_NEW_URGENT] + "/" + counts[VOICE_OLD_URGENT] + ")";
    }

    public synchronized String getFaxCountsAsString() {
        return "" + counts[FAX_NEW] + "/" + counts[FAX_OLD] +
                " (" + counts[FAX_NEW_URGENT] + "/" + counts[FAX_OLD_URGENT] + ")";
    }

    public synchronized String toString() {
        return "voice=" + getVoiceCountsAsString() +
            ", fax=" + getFaxCountsAsString() +
            ", bcst=" + counts[BROADCAST] +
            ", deleted=" + counts[DELETED] +
            ", recent=" + counts[RECENT] +
            ", future=" + counts[FUTURE];
    }

    private static final String fmtTime(long time) {
        // java.sql.Date extends java.util.Date, so it is accepted by format.
        synchronized (rfc3339DateFormat) {
            return rfc3339DateFormat.format(new Date(time));
        }
    }
}
