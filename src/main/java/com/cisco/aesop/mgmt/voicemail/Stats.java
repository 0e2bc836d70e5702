/*
 * Provides voicemail statistics to a management agent, mostly by reading integer attributes from
 * sysdb through SysdbUtil on every call and deriving averages and percentages from them.
 * Mailbox-level summaries come from a cached snapshot instead. updateIfNeeded rebuilds that
 * snapshot through update and updateMboxStatsTable at most once per updateInterval. A rebuild
 * walks every mailbox node to count nearly full mailboxes, sum sizes and build mboxStatsTable,
 * which maps an SNMP index to a node name. MboxStatsTableValue uses that table to find a row's
 * node, then reads the requested column live from sysdb.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.SysdbUtil;
import com.cisco.aesop.mgmt.TabularDataAccess;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public class Stats implements StatsMBean {

    // Aeosp MBean for Voice Mail Service's statistics

    public Stats() {
    }

    /**
     * Milliseconds, since updateIfNeeded adds it to a System.currentTimeMillis value; the mailbox
     * snapshot is rebuilt when it is older than this.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 3000;

    /**
     * Stays null until a rebuild first creates it, and the row-count and value methods throw while
     * it is null; each rebuild replaces it with a new table, so rows for removed mailboxes vanish.
     */
    TabularDataAccess       /**/mboxStatsTable = null;

    static final String[]   /**/mboxStatsTableIndexNames = {"MboxIndex"};
    /**
     * Parallel to mboxStatsTableColTypes: MboxIndex is an INTEGER key and NodeName a STRING, and
     * every other column MboxStatsTableValue serves is read from sysdb by node name rather than
     * stored here.
     */
    static final String[]   /**/mboxStatsTableColNames = {"MboxIndex",
        "NodeName"};
    static final OpenType[] /**/mboxStatsTableColTypes = {SimpleType.INTEGER,
        SimpleType.STRING};

    /**
     * vmailDir holds the service-wide stats and defaults records, while mboxDir holds one node per
     * mailbox.
     */
    private static final String vmailDir = "/sw/apps/Voicemail";
    private static final String mboxDir = "/sw/apps/Voicemail/mailboxes";

    /**
     * The snapshot summaries are written only after a rebuild finishes its walk, from local
     * accumulators, so a rebuild that throws leaves the previous values in place.
     */
    int /**/mailboxesAbove90PercentFull = 0;

    // some mailbox size summaries
    int /**/totalTimeUsed = 0;
    int /**/totalMailboxSize = 0;

    private long /**/updateInterval = DEFAULT_UPDATE_INTERVAL;
    /**
     * Zero means no rebuild has yet completed, which forces the first updateIfNeeded call to
     * rebuild regardless of the interval.
     */
    private long /**/updateTime = 0;            // time ms of last update

    /**
     * Not synchronized. With an interval of 0, a rebuild happens whenever the millisecond clock
     * has moved past the last update time.
     */
    public void setUpdateInterval(long updateInterval) { 
        this.updateInterval = updateInterval;
    }
    
    // update the table info if needed
    public synchronized void updateIfNeeded() throws MgmtException {
        long currentTimeInMillis = System.currentTimeMillis();
        // Example: with updateTime 10000 and interval 3000, a call at 13000 keeps the snapshot and
        // a call at 13001 rebuilds it; updateTime is set only after update returns, so a failed
        // rebuild is retried on the next call.
        if (updateTime == 0 || 
                currentTimeInMillis > updateTime + updateInterval) {
            update();
            updateTime = currentTimeInMillis;
        }
    }

    /**
     * Rebuilds unconditionally but leaves updateTime alone, so calling it directly does not
     * postpone the next timed rebuild.
     */
    public synchronized void update() throws MgmtException {
        Debug.trace(this, "update", "in");
        updateMboxStatsTable();
        Debug.trace(this, "update", "out");
    }

    // method to generate mailbox information
    private synchronized void updateMboxStatsTable()
        throws MgmtException {

        final String method = "updateMboxStats";

        sysdbAccess mboxStatsAccess = null;
        sysdbNode node = null;
        sysdbAccess mailboxNodeAccess = null;

        Debug.trace(this, method, "in");

        // Totals accumulate in locals so the fields only change once the whole walk has succeeded.
        int count90PercentFull = 0;
        int tempTotalTimeUsed = 0;
        int tempTotalMailboxSize = 0;
        
        try {

            // A fresh table is made before the walk starts, so any earlier table is dropped as
            // soon as a rebuild begins.
            mboxStatsTable = new TabularDataAccess("mboxStatsTable", 
                    mboxStatsTableColNames, mboxStatsTableColTypes, 
                    mboxStatsTableIndexNames);

            mboxStatsAccess = new sysdbAccess(mboxDir);
            Iterator nodeIter = mboxStatsAccess.node_iterator();
            while (nodeIter.hasNext()) {
                
                node = (sysdbNode)nodeIter.next();

                if (node == null)
                    continue;

                // Only the name is kept, and the node is released at once; attributes are then
                // read through mboxStatsAccess by name, and nulling node keeps the finally block
                // from releasing it twice.
                String nodeName = node.name();
                node.relse();
                node = null;
                if (mailboxNodeAccess != null) mailboxNodeAccess.relse();
                mailboxNodeAccess = null;

                // now calculate parameters
                int mailboxSize = mboxStatsAccess.get(nodeName, "mailboxSize",
                        attrType.INT32).int32();
                int totalTime = mboxStatsAccess.get(nodeName, "totalTime",
                        attrType.INT32).int32();

                int percentageUsed;
                // Example: totalTime 55 with mailboxSize 60 gives 5500/60 = 91 and counts as over
                // 90, while 54 gives exactly 90 and does not; a size of 0 yields 0 and avoids
                // dividing by zero.
                if (mailboxSize > 0)
                    percentageUsed = (totalTime*100)/mailboxSize;
                else // very strange
                    percentageUsed = 0;

                // how many mailboxes are >90% full
                if (percentageUsed > 90)
                    count90PercentFull++;

                // These are plain int sums over all mailboxes, later used by
                // getPercentMailboxTimeUsed.
                tempTotalTimeUsed = tempTotalTimeUsed + totalTime;
                tempTotalMailboxSize = tempTotalMailboxSize + mailboxSize;
                
                // Strips leading non-digits and then leading zeros: "mbox007" becomes "7" and
                // index 8, and "mbox000" becomes "" then "0" and index 1. Any non-digit after the
                // first digit makes parseInt throw, which aborts the whole rebuild.
                String indexStr = nodeName.replaceFirst("^\\D*0*", "");
                if( indexStr.length() == 0 )
                    indexStr = "0";
                // SNMP index values must be non-zero, positive integers
                Integer mboxInteger = new Integer(1 + Integer.parseInt(
                    indexStr, 10));

                Object[] datum = {mboxInteger, nodeName};
                // The datum order must match mboxStatsTableColNames: index first, then node name.
                mboxStatsTable.put(datum);
            }
        }
        catch (Exception e) {
            // Any failure in the walk, including a parse error, becomes a MgmtException, and the
            // summary assignments below are skipped.
            Debug.error(this, method, e.toString());
            throw new MgmtException(
                    "Stats.updatemboxStatsTable() - " + e);
        }
        finally {
            // Release errors are only logged, so they cannot replace an exception already being
            // thrown from the try block.
            if (mboxStatsAccess != null) {
                try {
                    mboxStatsAccess.relse();
                }
                catch (Exception sae) {
                    Debug.error(this, method, sae.getMessage());
                }
            }

            // node is non-null here only if an exception struck between fetching a node and
            // releasing it in the loop.
            if (node != null) {
                try {
                    node.relse();
                }
                catch (Exception ne) {
                    Debug.error(this, method, ne.getMessage());
                }
            }

            if (mailboxNodeAccess != null) {
                try {
                    mailboxNodeAccess.relse();
                }
                catch (Exception mae) {
                    Debug.error(this, method, mae.getMessage());
                }
            }
        }

        // update final stats
        mailboxesAbove90PercentFull = count90PercentFull;
        totalTimeUsed = tempTotalTimeUsed;
        totalMailboxSize = tempTotalMailboxSize;
        Debug.trace(this, method, "out");
    }

    // Management Attributes
    public int getMessagesLeft() throws MgmtException {
        // Like the other plain getters, this reads one attribute of the stats record on each call,
        // with no caching.
        return SysdbUtil.getInt(vmailDir, "stats", "messagesLeft");
    }

    public int getMessagesPlayed() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "messagesPlayed");
    }

    public int getMessagesDeleted() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "messagesDeleted");
    }

    public int getActiveCalls() throws MgmtException {
        String sipDir = "sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip";
        String jtapiDir = "sw/apps/wf/ccnapps/runtime/subsystems/subsystemJtapi";
        // Active calls are the sum of the SIP and JTAPI subsystems' activeCalls counters.
        return SysdbUtil.getInt(sipDir, "callStats", "activeCalls") +
                SysdbUtil.getInt(jtapiDir, "callStats", "activeCalls");
    }

    public int getPersonalMailboxCount() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "personalMailbox");
    }
    
    public int getGroupMailboxCount() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "generalMailbox");
    }
    
    public int getOrphanedMailboxCount() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "orphanedMailbox");
    }
    
    public int getMailboxTimeUsed() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "mailboxTime");
    }

    public int getPercentMailboxTimeUsed() throws MgmtException {
        // Mixes the cached totalMailboxSize with a live msgTime. Example: msgTime 300 against a
        // total of 1200 gives 25; a total of 0 gives 0.
        updateIfNeeded();
        
        int mailboxAllocation = totalMailboxSize;
        int timeUsed = getMessageTime();
        int percentTimeUsed = 0;
        if (mailboxAllocation > 0)
            percentTimeUsed = (timeUsed*100)/mailboxAllocation;

        return percentTimeUsed;
    }

    public int getMessageCount() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "numMsgs");
    }

    public int getMessageTime() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "msgTime");
    }

    public int getAverageMessageLength() throws MgmtException {
        int count = getMessageCount();
        int messageTime = getMessageTime();
        int avgTime = 0;

        // Integer division truncates, so 125 over 4 messages gives 31; a count of 0 returns 0
        // instead of dividing.
        if (count > 0)
            avgTime = (messageTime/count);

        return avgTime;
    }

    public int getGreetingCount() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "numGreetings");
    }

    public int getGreetingTime() throws MgmtException {
        return SysdbUtil.getInt(vmailDir, "stats", "greetingTime");
    }

    public int getAverageGreetingLength() throws MgmtException {
        int count = getGreetingCount();
        int greetingTime = getGreetingTime();
        int avgTime = 0;

        if (count > 0)
            avgTime = (greetingTime/count);

        return avgTime;
    }

    public int getCapacityOfVoicemail() throws MgmtException {
        // Read from the defaults record rather than stats.
        return SysdbUtil.getInt(vmailDir, "defaults", "totalMessageTime");
    }

    public int getAllocatedCapacity() throws MgmtException {
        // Division by 60 truncates, so a stored 119 reads as 1.
        return SysdbUtil.getInt(vmailDir,"stats", "mailboxTime")/60;
    }

    public int getTotalTimeUsed() throws MgmtException {
        return SysdbUtil.getInt(vmailDir,"stats", "msgTime")/60;
    }

    public int getPercentTimeUsed() throws MgmtException {
        // Both operands are already divided by 60 and truncated. Example: msgTime 119 and
        // mailboxTime 179 give 1 and 2, which reports 50.
        int timeUsed = getTotalTimeUsed();
        int allocation = getAllocatedCapacity();
        int percentageUsed = 0;

        if (allocation > 0)
            percentageUsed = (timeUsed*100)/allocation;

        return percentageUsed;
    }

    public int getMailboxesAbove90PercentFull() throws MgmtException {
        // Returns the cached count from the last rebuild, which may be up to updateInterval old.
        updateIfNeeded();
        return mailboxesAbove90PercentFull;
    }

    // start MboxStatsTable statistics

    public synchronized int MboxStatsTableRowCount() throws MgmtException {
        String method = "MboxStatsTableRowCount";
        Debug.trace(this, method, "in");

        // The row count comes from the snapshot, so newly created mailboxes appear only after the
        // next rebuild.
        updateIfNeeded();

        if (mboxStatsTable == null) {
            String errStr = method + " - table update failed";
            throw new MgmtException(errStr);
        }

        int mboxStatsTableRowCount = mboxStatsTable.size();

        Debug.trace(this, method, "out");
        return mboxStatsTableRowCount;
    }

    public synchronized Object MboxStatsTableValue(Integer row, String colName)
        throws MgmtException {

        final String method = "Stats.MboxStatsTableValue";
        Debug.trace(this, method, "in");

        // Arguments are checked before updateIfNeeded, so malformed requests never trigger a sysdb
        // walk.
        if (row == null) {
            String errStr = 
                method + " - null row passed";
            throw new MgmtException(errStr);                
        }        
        
        if (colName == null) {
            String errStr = 
                method + " - null colName passed";
            throw new MgmtException(errStr);                
        }        
        
        // Update all information from sysdb here
        updateIfNeeded();

        if (mboxStatsTable == null) {
            String errStr = method + " - table update failed";
            throw new MgmtException(errStr);
        }

        Object value = null;
        // MboxIndex and NodeName come from the cached table; every other column is fetched from
        // sysdb at call time for the row's node.
        if (colName.equals("MboxIndex")) {
            value = mboxStatsTable.getAttribute(row, "MboxIndex");
        }
        else {
            // all others use node name to find sysdb info
            String nodeName = 
                (String)mboxStatsTable.getAttribute(row, "NodeName");
            
            // A row the table does not know yields no node name and is reported here.
            if( nodeName == null )
                throw new MgmtException("Unknown nodeName for row "+row);
            
            if (colName.equals("NodeName")) {
                value = nodeName;
            }
            else if (colName.equals("MboxOwner")) {
                String ownerDn = SysdbUtil.getString(mboxDir, nodeName, 
                        "ownerDn");
                // get the final field of the DN
                if (ownerDn != null)
                    value = ownerDn.substring(ownerDn.lastIndexOf('/') + 1);
            }
            else if (colName.equals("MboxPrimaryExtension")) {
                String ownerDn = SysdbUtil.getString(mboxDir, nodeName, 
                        "ownerDn");
                // The owner DN itself is used as the sysdb directory that holds the
                // TelephoneNumbers record.
                value = SysdbUtil.getString(ownerDn, "TelephoneNumbers",
                        "primaryExtension");
            }
            else if (colName.equals("MboxType")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "mailboxType"));
            }
            else if (colName.equals("MboxTypeSNMPEnum")) {
                // Each SNMPEnum column returns the raw column value converted by one of the SNMP
                // mapping helpers below.
                value = new Integer(SNMPMailboxType(SysdbUtil.getInt(mboxDir, 
                    nodeName, "mailboxType")));
            }
            else if (colName.equals("MboxDesc")) {
                value = SysdbUtil.getString(mboxDir, nodeName, 
                    "mailboxDesc");
            }
            else if (colName.equals("MboxSize")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "mailboxSize"));
            }
            else if (colName.equals("MboxMessageSize")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "messageSize"));
            }
            else if (colName.equals("MboxPlayTutorial")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "playTutorial"));
            }
            else if (colName.equals("MboxPlayTutorialSNMPEnum")) {
                value = new Integer(SNMPTruthValue(SysdbUtil.getInt(mboxDir, 
                    nodeName, "playTutorial")));
            }
            else if (colName.equals("MboxNumMsgs")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "numMsgs"));
            }
            else if (colName.equals("MboxNumNewMsgs")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "numNewMsgs"));
            }
            else if (colName.equals("MboxNumSavedMsgs")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "numSavedMsgs"));
            }
            else if (colName.equals("MboxTotalTime")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "totalTime"));
            }
            else if (colName.equals("MboxPercentTimeUsed")) {
                int mailboxTotalTime =
                    SysdbUtil.getInt(mboxDir, nodeName, "mailboxSize");
                // This computes the same percentage as the rebuild, but from live values, so it
                // can differ from what the cached 90-percent count used.
                int mailboxUsedTime =
                    SysdbUtil.getInt(mboxDir, nodeName, "totalTime");
                int percentTimeUsed = 0;
                if (mailboxTotalTime > 0)
                    percentTimeUsed =
                        (mailboxUsedTime*100)/mailboxTotalTime;
                value = new Integer(percentTimeUsed);
            }
            else if (colName.equals("MboxExpiryTime")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "expiryTime"));
            }
            else if (colName.equals("MboxGreetType")) {
                // The greeting type is looked up by node name.
                value = new Integer(getGreetType(nodeName));
            }
            else if (colName.equals("MboxGreetTypeSNMPEnum")) {
                value = new Integer(SNMPGreetType(getGreetType(nodeName)));
            }
            else if (colName.equals("MboxOwnerDn")) {
                value = SysdbUtil.getString(mboxDir, nodeName, "ownerDn");
            }
            else if (colName.equals("MboxUserDns")) {
                value = SysdbUtil.getString(mboxDir, nodeName, "userDns");
            }
            else if (colName.equals("MboxEnabled")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "enabled"));
            }
            else if (colName.equals("MboxEnabledSNMPEnum")) {
                value = new Integer(SNMPTruthValue(SysdbUtil.getInt(mboxDir, 
                    nodeName, "enabled")));
            }
            else if (colName.equals("MboxBusy")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "busy"));
            }
            else if (colName.equals("MboxBusySNMPEnum")) {
                value = new Integer(SNMPTruthValue(SysdbUtil.getInt(mboxDir, 
                    nodeName, "busy")));
            }
            else if (colName.equals("MboxMWIState")) {
                value = new Integer(SysdbUtil.getInt(mboxDir, nodeName, 
                    "messageWaiting"));
            }
            else if (colName.equals("MboxMWIStateSNMPEnum")) {
                value = new Integer(SNMPTruthValue(SysdbUtil.getInt(mboxDir, 
                    nodeName, "messageWaiting")));
            }
        }

        // A null value at this point means colName matched none of the known columns.
        if (value == null) {
            String errStr = "Unknown colName " + colName;
            throw new MgmtException(errStr);
        }

        Debug.trace(this, method, "out");
        return value;
    }

    private int getGreetType(String mboxIndex) {
        int ret = 0;
        try {
            // Any exception from the helper is swallowed and yields 0, which SNMPGreetType then
            // maps to 0.
            ret = GreetingsHelper.getCurrentGreetingType(mboxIndex);
        }
        catch( Exception e ) {
            // defaults to 0 on failure
        }
        return ret;
    }

    private int SNMPTruthValue(int intVal) {
        // Follows the SNMP TruthValue convention, where true is 1 and false is 2; any nonzero
        // input counts as true.
        if (intVal == 0) {
            // false
            return 2;
        }
        // true
        return 1;
    }

    // map greeting type codes to their SNMP enum values
    private int SNMPGreetType(int greetType) {
        // Only codes 10 and 11 map to 1 and 2; every other code, including the failure default 0,
        // becomes 0.
        switch( greetType ) {
        case 10: return 1;
        case 11: return 2;
        default: return 0;
        }
    }
    
    /**
     * Shifts by one, so a raw type of 0 becomes 1.
     */
    private int SNMPMailboxType(int mailboxType) {
        // zero is an invalid value in SNMP
        return mailboxType + 1;
    }

}
