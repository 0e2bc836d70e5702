/*
 * Builds three cached tables for management readers: call agents, voicemail ports, and the
 * registration status of each port against each call agent. Each public accessor first calls
 * updateIfNeeded, which rebuilds all three tables through updateTables only when the cached copy
 * is older than updateInterval. The rebuild draws on several sources: interface address data from
 * the IF MBean, port state and the active agent from JTAPIUtil, the agent list and mode from
 * SysdbUtil, and gateway settings from SIP. Per-pair registration history is kept in serverPortHT
 * across rebuilds, so status-change and last-registered times survive table reconstruction.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.MgmtAgent;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.ParseUtil;
import com.cisco.aesop.mgmt.SysdbUtil;
import com.cisco.aesop.mgmt.TabularDataAccess;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public class VoiceConnectivity implements VoiceConnectivityMBean {
    public static final long DEFAULT_UPDATE_INTERVAL = 2000L;

    /**
     * Refresh period in milliseconds, starting equal to DEFAULT_UPDATE_INTERVAL.
     */
    private long updateInterval = 2000L;

    public static final int IPV4_TYPE = 1;
    public static final String CCM_TYPE = ".1.3.6.1.4.1.9.12.5.1.1";
    public static final String CCME_TYPE = ".1.3.6.1.4.1.9.12.5.1.2";
    public static final String SRST_TYPE = ".1.3.6.1.4.1.9.12.5.1.3";
    public static final String IF_INDEX = ".1.3.6.1.2.1.2.2.1.1.";
    public static final int STATUS_UNKNOWN = 1;
    public static final int STATUS_NOT_APPLICABLE = 2;
    public static final int STATUS_REGISTERED = 3;
    public static final int STATUS_UNREGISTERED = 4;
    public static final int REASON_NOERROR = 1;
    public static final int REASON_UNKNOWN = 2;
    public static final int IFTYPE_ETHERNET = 6;
    public static final int VOICEMAIL_DEVICE = 5;
    public static final int PROTO_SIP = 5;
    /**
     * Rebuilt as a new object on every refresh; it stays null until the first rebuild reaches its
     * construction.
     */
    TabularDataAccess callAgentTable = null;
    /**
     * These three fields are static, so the MBean server handle resolved by getIfIndex is shared
     * by every instance of this class.
     */
    static MgmtAgent mgm_ag = null;
    static MBeanServer mbn_sr = null;
    static ObjectName mbn_on = null;
    static final String callAgentTableIndexNames[] = { "CallAgentIndex" };
    /**
     * Column order here must match the element order of the row arrays built in updateTables.
     */
    static final String callAgentTableColNames[] = { "CallAgentIndex", "CallAgentName", "CallAgentIPType", "CallAgentIP", "CallAgentTypeOID" };
    static final OpenType callAgentTableColTypes[] = {
            SimpleType.INTEGER, SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING };
    TabularDataAccess portTable = null;
    static final String portTableIndexNames[] = { "PortIndex" };
    /**
     * PortAssociation holds IF_INDEX followed by the interface number, and VirtualInterfaceDN
     * holds the JTAPI implid, or the SIP port number for the gateway row.
     */
    static final String portTableColNames[] = { "PortIndex", "PortAssociation", "PortDeviceName", "PortInetAddressType", "PortInetAddress", "PortMACAddress", "PortType", "ProductCategory", "Protocol", "VirtualInterfaceDN" };
    static final OpenType portTableColTypes[] = { 
            SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING,
            SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING,
            SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.STRING };
    TabularDataAccess callAgentConnectionTable = null;
    /**
     * A composite index: each row is keyed by its port row number together with its call agent row
     * number.
     */
    static final String callAgentConnectionTableIndexNames[] = { "PortIndex", "CallAgentIndex" };
    static final String callAgentConnectionTableColNames[] = { "PortIndex", "CallAgentIndex", "CallAgentPriority", "RegistrationStatus", "StatusReason", "LastStatusChangeTime", "LastRegisteredTime" };
    static final OpenType callAgentConnectionTableColTypes[] = { 
            SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
            SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.STRING,
            SimpleType.STRING };
    /**
     * Maps "agentAddress|implid" to a ServerPort, keeping the registration history of each pair
     * across table rebuilds.
     */
    Hashtable serverPortHT = new Hashtable();

    /**
     * A value of 0 means the tables have never been built successfully, which forces a rebuild on
     * the next accessor call.
     */
    private long updateTime = 0L;

    /**
     * Package-private; a smaller value makes the accessors rebuild more often.
     */
    void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    private synchronized void updateIfNeeded() throws MgmtException {
        long now = System.currentTimeMillis();
        // Example: with a 2000 ms interval and a last build at 10000, a call at 11500 reuses the
        // tables and a call at 12001 rebuilds them.
        if(this.updateTime == 0L || now > this.updateTime + this.updateInterval) {
            update();
            // The timestamp is set only after update returns, so if the rebuild throws, the next
            // accessor call tries again.
            this.updateTime = now;
        } 
    }
    /**
     * Rebuilds unconditionally; updateIfNeeded adds the time check in front of it.
     */
    public synchronized void update() throws MgmtException {
        Debug.trace(this, "update", "in");
        updateTables();
        Debug.trace(this, "update", "out");
    }

    /**
     * Replaces all three tables with fresh ones, so rows from earlier builds never linger; only
     * serverPortHT carries state forward.
     */
    private synchronized void updateTables() throws MgmtException {
        String fName = "updateTables";
        String routePath = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";
        String routeService = "wfjtapi";
        String routeKey = "ciscoccnatcallmanager";
        Debug.trace(this, fName, "in");
    
        try {
            this.callAgentTable = new TabularDataAccess( "CallAgentTable", 
                    callAgentTableColNames, callAgentTableColTypes, callAgentTableIndexNames );
    
            this.portTable = new TabularDataAccess( "PortTable", 
                    portTableColNames, portTableColTypes, portTableIndexNames );
            
            this.callAgentConnectionTable = new TabularDataAccess( "CallAgentConnectionTable", 
                    callAgentConnectionTableColNames, callAgentConnectionTableColTypes, callAgentConnectionTableIndexNames );
            
            // Every port row shares this one address, and the interface index, description and MAC
            // that are derived from it.
            String address = getRBCPIP();
            // getIfIndex returns -1 when no interface matches, and the two lookups below then
            // return empty strings. It also initializes the static MBean server handle that
            // getIfDescr and getIfMac depend on.
            int ifIndex = getIfIndex(address);
            String descr = getIfDescr(ifIndex);
            
            String mac = getIfMac(ifIndex);  
            String ifIndexStr = IF_INDEX + ifIndex;
            int portRowIndex = 0;
            // A null result is treated as having no devices, so the port and connection tables can
            // still be built with no virtual ports.
            Hashtable devices = JTAPIUtil.getJtapiPortStatus();
            
            if( devices == null ) {
                devices = new Hashtable();
            }
            
            //Ports (i.e. virtual ports)
            String[] keys = JTAPIUtil.getDnKeys(devices);
            // Port rows are numbered 1..n in the order returned by getDnKeys, and the connection
            // loop later uses keys[b] for port b+1, so the two loops rely on the same key order.
            for(int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String value = JTAPIUtil.getAttrValue(devices, key, "implid");
                portRowIndex++;
                Object[] row1 = { 
                        new Integer( portRowIndex ),    
                        ifIndexStr,
                        descr,
                        new Integer ( IPV4_TYPE ),
                        address,
                        mac,
                        new Integer( IFTYPE_ETHERNET ),
                        new Integer( VOICEMAIL_DEVICE ),
                        new Integer( 0 ),
                        value
                    };
                this.portTable.put( row1 );
            }
            
            //CallAgent Table
            int callAgentIndex = 0;
            // The setting is a comma-separated list of agents, each given as an IPv4 address or as
            // a host name.
            String routePart = SysdbUtil.getString(routePath, routeService, routeKey);
            String[] ccmList = ParseUtil.tokenize(routePart, ",");
            String[] ccmAdds = new String[ccmList.length];
            for(int i = 0; i < ccmList.length ; i++) {
                String ccm = ccmList[i];
                String ip = "";
                String name = "";
                if( ccm.equals("0.0.0.0") || ccm.equals("") ) {
                    //skip if not defined
                    continue;
                }
                // An IPv4 token fills the IP column and leaves the name column empty; any other
                // token does the reverse.
                if( ParseUtil.isIPv4(ccm) ) {
                    ip = ccm;
                } else {
                    name = ccm;
                }
                callAgentIndex++;
                Object[] row1 = { 
                        new Integer( callAgentIndex ),    
                        name,
                        new Integer ( IPV4_TYPE ),
                        ip,
                        CCM_TYPE
                    };
                this.callAgentTable.put( row1 );
                // The array is filled densely by row number, skipping ignored tokens, so
                // ccmAdds[a] is the agent for callAgentIndex a+1.
                ccmAdds[callAgentIndex - 1] = ccm;
            }
    
            //ConnectionTable (i.e. virtual port status vs. CCM)
            String activeCCM = JTAPIUtil.getActiveCCM();
    
            // Produces one row for every agent and port pair; for example, 2 agents and 3 ports
            // give 6 rows with port and agent indexes starting at 1.
            for(int a=0; a<callAgentIndex; a++) {
                for(int b=0; b<portRowIndex; b++) {
                    int aIdx = a+1;
                    int pIdx = b+1;
                    String callAgent = ccmAdds[a];
                    String implid = JTAPIUtil.getAttrValue(devices, keys[b], "implid");
                    String state = JTAPIUtil.getAttrValue(devices, keys[b], "state");
                    Integer status = null;
                    Integer reason = null;
                    // A pair counts as registered only when its agent string matches the active
                    // agent exactly and the port state reports registered; every other pair is
                    // unregistered with an unknown reason.
                    if( callAgent.equals(activeCCM) && JTAPIUtil.isPortRegistered(state) ) {
                        status = new Integer(STATUS_REGISTERED);
                        reason = new Integer(REASON_NOERROR);
                    } else {
                        status = new Integer(STATUS_UNREGISTERED);
                        reason = new Integer(REASON_UNKNOWN);
                    }
                    // Returns the cached history for this pair, or a new entry that starts
                    // unregistered with a change time of now.
                    ServerPort p = getServerPort(callAgent, implid);
                    // Times are refreshed only on a transition. A pair that is newly seen and
                    // registered gets both timestamps, while one that stays unregistered keeps the
                    // time its entry was created.
                    if( !status.equals(p.regStatus) ) {
                        //registration status changed
                        //report status, changed and registered time if needed
                        p.lastStatusChangeTime = dateAndTime();
                        if(status.intValue() == STATUS_REGISTERED) {
                            //set register time
                            p.lastRegisteredTime = dateAndTime();
                        }
                        p.regStatus = status;
                    }
                    // The entry is written back even when nothing changed; pairs whose implid is
                    // null are not stored and are recreated on each rebuild.
                    saveServerPort(callAgent, implid, p);
                    Object[] row1 = { 
                            new Integer( pIdx ),    
                            new Integer( aIdx ),    
                            new Integer( aIdx ),    //Priority - just make the same as index
                            p.regStatus,
                            reason,
                            p.lastStatusChangeTime,
                            p.lastRegisteredTime
                    };
                    this.callAgentConnectionTable.put( row1 );
                }
            }
            
            // The SIP gateway gets one extra port, one extra agent and one connection row, which
            // are not crossed with the JTAPI ports.
            SIP sip = new SIP();
            String sipGwName = "";
            String sipGwIP = "";
            int sipPort = 0;
            int includeSRST = 1;    //1=true, 0=false
            // If any of these getters throws, the whole gateway block is left out rather than
            // failing the rebuild.
            try {
                sipGwName = sip.getSIPGatewayName();
                sip.getSIPGatewayIPType();
                sipGwIP = sip.getSIPGatewayIP();
                sipPort = sip.getSIPPort();
            } catch(Exception ex) {
                includeSRST = 0;
            }
            
            if( includeSRST != 0 ) {
                // Continues numbering after the JTAPI ports; for example, with 3 ports the gateway
                // port becomes row 4.
                portRowIndex++;
                Object[] row1 = { 
                        new Integer( portRowIndex ),    
                        ifIndexStr,
                        descr,
                        new Integer ( IPV4_TYPE ),
                        address,
                        mac,
                        new Integer( IFTYPE_ETHERNET ),
                        new Integer( VOICEMAIL_DEVICE ),
                        new Integer( PROTO_SIP ),
                        new Integer( sipPort ).toString()
                };
                this.portTable.put( row1 );
                
                //Add Call-Agent (only 1)
                String sipGwAgentType = "";
                // The agent type OID depends on the application mode read from sysdb.
                if( isCcmMode() ) {
                    sipGwAgentType = SRST_TYPE;
                } else {
                    sipGwAgentType = CCME_TYPE;
                }
                callAgentIndex++;
                Object[] row2 = { 
                        new Integer( callAgentIndex ),    
                        sipGwName,
                        new Integer ( IPV4_TYPE ),
                        sipGwIP,
                        sipGwAgentType
                    };
                this.callAgentTable.put( row2 );
                //Add Status (only 1)
                Object[] row3 = { 
                        new Integer( portRowIndex ),    
                        new Integer( callAgentIndex ),    
                        new Integer( 1 ),
                        new Integer( STATUS_NOT_APPLICABLE ),
                        new Integer( REASON_NOERROR ),
                        "",
                        ""
                };
                // The gateway row always has priority 1 and status not applicable, with empty
                // timestamps.
                this.callAgentConnectionTable.put( row3 );
            }
        } catch(Exception ex) {
            // Any failure is logged and rethrown as MgmtException; updateTime is then left
            // unchanged, so the next accessor call retries the rebuild.
            Debug.error(this, fName, ex.toString());
            throw new MgmtException( "VoiceConnectivity.updateTables() - "+ex );
        }
        Debug.trace(this, fName, "out");
    }

    /**
     * Returns true only when the sysdb applicationMode equals "CCM". A null value, any other
     * value, or a lookup error all give false.
     */
    private boolean isCcmMode() {
        boolean isCcm = false;
        try {
            String mode = SysdbUtil.getString("/sw/limits", "global", "applicationMode");
            if( mode != null && mode.equals("CCM") ) {
                isCcm = true;
            }
        } catch(Exception ex) {
            isCcm = false;
        }
        return isCcm;
    }

    /**
     * Reads the interface name configured for rbcp from sysdb, then that interface's default IPv4
     * address; it returns "" on any error.
     */
    private String getRBCPIP() {
        String rbcpIP = "";
        try {
            String rbcpIf = SysdbUtil.getString("/sw/proto", "rbcp", "device");
            if( rbcpIf != null ) {
                String ip = SysdbUtil.getIPV4Address("/hw/eth/"+rbcpIf, "ip", "addrdefault");
                rbcpIP = ip;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            rbcpIP = "";
        }
        return rbcpIP;
    }

    /**
     * Skips storing when any part of the key is null, even though the key string itself can always
     * be formed.
     */
    private void saveServerPort(String address, String implid, ServerPort p) {
        String key = address + "|" + implid;
        if( address != null && implid != null && p != null ) {
            serverPortHT.put(key, p);
        }
    }

    /**
     * Looks up the cache only for non-null arguments; a missing entry produces a fresh ServerPort
     * that is not stored until saveServerPort is called.
     */
    private ServerPort getServerPort(String address, String implid) {
        String key = address + "|" + implid;
        ServerPort p = null;
        if( address != null && implid != null ) {
            p = (ServerPort)serverPortHT.get(key);
        }
        if( p == null ) {
            //not found, create new server
            p = new ServerPort();
            p.regStatus = new Integer(STATUS_UNREGISTERED);
            p.lastStatusChangeTime = dateAndTime();
            p.lastRegisteredTime = "";
        }
        return p;
    }

    /**
     * A new formatter is built on each call; the fixed ".0" suffix stands in for tenths of a
     * second.
     */
    private String dateAndTime() {
        String fmt = "yyyy-MM-dd,HH:mm:ss.0";
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        Date dt = new Date();
        return sdf.format(dt);
    }

    /**
     * Mutable registration history for one agent and port pair, owned by serverPortHT.
     */
    class ServerPort {
        Integer regStatus;
        String lastStatusChangeTime;
        String lastRegisteredTime;
        public String toString() {
            return "{regStatus:" + regStatus + ", lastStatusChangeTime:" + lastStatusChangeTime + ", lastRegisteredTime:" + lastRegisteredTime + "}";
        }
    }

    //CallAgent Table
    public synchronized int CallAgentTableRowCount() throws MgmtException {
        String fName = "CallAgentTableRowCount";
        Debug.trace(this, fName, "in");
        int rowCount = 0;
        // May rebuild all three tables before the count is read, so the count always reflects the
        // same snapshot as the value lookups made after it.
        updateIfNeeded();
        if( this.callAgentTable == null ) {
            throw new MgmtException( fName + " - table update failed" );
        }
        
        rowCount = this.callAgentTable.size();	
        Debug.trace(this, fName, "out");
        return rowCount;
    }
    /**
     * Rejects null arguments before any rebuild, then passes the row and column to getAttribute on
     * the cached table.
     */
    public synchronized Object CallAgentTableValue( Integer row, String Column ) throws MgmtException {
        String fName = "CallAgentTableValue";
        Debug.trace(this, fName, "in");
        if( row == null ) {
            throw new MgmtException( fName + " - null row passed" );
        }
        if( Column == null ) {
            throw new MgmtException( fName + " - null colName passed" );
        }
        // The row and column are checked before refreshing so that invalid calls never trigger a
        // rebuild.
        updateIfNeeded();
        if( this.callAgentTable == null ) {
            throw new MgmtException( fName + " - table update failed" );
        }
        Object r = this.callAgentTable.getAttribute( row, Column );
        Debug.trace(this, fName, "out");
        return r;
    }

    //Port Table
    public synchronized int PortTableRowCount() throws MgmtException {
        String fName = "PortTableRowCount";
        Debug.trace(this, fName, "in");
        int rowCount = 0;
        updateIfNeeded();
        if( this.portTable == null ) {
            throw new MgmtException( fName + " - table update failed" );
        }
        rowCount = this.portTable.size();
        Debug.trace(this, fName, "out");
        return rowCount;
    }
    public synchronized Object PortTableValue( Integer row, String Column ) throws MgmtException {
        String fName = "PortTableValue";
        Debug.trace(this, fName, "in");
        if( row == null ) {
            throw new MgmtException( fName + " - null row passed" );
        }
        if( Column == null ) {
            throw new MgmtException( fName + " - null colName passed" );
        }
        updateIfNeeded();
        if( this.portTable == null ) {
            throw new MgmtException( fName + " - table update failed" );
        }
        Object r = this.portTable.getAttribute( row, Column );
        Debug.trace(this, fName, "out");
        return r;
    }

    //CallAgent Connection Table
    public synchronized int CallAgentConnectionTableRowCount() throws MgmtException {
        String fName = "CallAgentConnectionTableRowCount";
        Debug.trace(this, fName, "in");
        int rowCount = 0;
        updateIfNeeded();
        if( this.callAgentConnectionTable == null ) {
            throw new MgmtException( fName + " - table update failed" );
        }
        rowCount= this.callAgentConnectionTable.size();
        Debug.trace(this, fName, "out");
        return rowCount;
    }
    public synchronized Object CallAgentConnectionTableValue( Integer row, String Column ) throws MgmtException {
        String fName = "CallAgentConnectionTableValue";
        Debug.trace(this, fName, "in");
        if( row == null ) {
            throw new MgmtException( fName + " - null row passed" );
        }
        if( Column == null ) {
            throw new MgmtException( fName + " - null colName passed" );
        }
        updateIfNeeded();
        if( this.callAgentConnectionTable == null ) {
            throw new MgmtException( fName + " - table update failed" );
        }
        Object r = this.callAgentConnectionTable.getAttribute( row, Column );
        Debug.trace(this, fName, "out");
        return r;
    }

    /**
     * Scans IF table rows 1..count and returns the first row whose IfIpAddress matches
     * case-insensitively, or -1 when there is no match or the lookup fails.
     */
    public synchronized int getIfIndex(String ipAddress) {
        int ifIndex = -1;
        try {
            // The server handle and the ObjectName for "Platform:name=IF" are resolved once and
            // then reused by getIfDescr and getIfMac.
            if( mbn_sr == null ) {
                mgm_ag = MgmtAgent.getInstance();
                mbn_sr = mgm_ag.server;
                String serviceStr = "Platform:name=IF";
                mbn_on = new ObjectName(serviceStr);
            }
            Integer rows = (Integer)mbn_sr.invoke(mbn_on, "IfTableRowCount", null, null);
            Object params[] = { new Integer(1), "IfIpAddress" };
            String sig[] = { "java.lang.Integer", "java.lang.String" };
            // Rows are addressed by an Integer row number and a column name, matching the
            // signature in sig.
            for(int i = 1; i <= rows.intValue(); i++) {
                params[0] = new Integer(i);
                String ipAdd = (String)mbn_sr.invoke(mbn_on, "IfTableValue", params, sig);
                if( ipAddress.equalsIgnoreCase(ipAdd) ) {
                    ifIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            Debug.error(this, "Unable to resolve IF-MIB ifIndex for IP address " , e.getMessage());
        }
        
        return ifIndex;
    }

    public synchronized String getIfDescr(int ifIndex) {
        String descr="";
        try {
            // Returns "" for the not-found marker from getIfIndex without querying the MBean
            // server.
            if (ifIndex == -1) {
                return descr;
            }
            Object params[] = { new Integer(ifIndex), "IfDescr" };
            String sig[] = { "java.lang.Integer", "java.lang.String" };
            descr = (String)mbn_sr.invoke(mbn_on, "IfTableValue", params, sig);
        } catch (Exception e) {
            Debug.error(this, "Unable to get ifDescr." + ifIndex,e.getMessage());
        }
        return descr;
    }

    /**
     * Reads IfPhysAddress for the interface in whatever string form the IF MBean returns; it gives
     * "" for -1 or on error.
     */
    public synchronized String getIfMac(int ifIndex) {
        String macAddress = "";
        StringBuffer mac = new StringBuffer(6);
        try {
            if (ifIndex == -1) {
                return macAddress;
            }
            Object params[] = { new Integer(ifIndex), "IfPhysAddress" };
            String sig[] = { "java.lang.Integer", "java.lang.String" };
            macAddress = (String)mbn_sr.invoke(mbn_on, "IfTableValue", params, sig);
        } catch (Exception e) {
            Debug.error(this, "Unable to get ifDescr." + ifIndex,e.getMessage());
        }
        return macAddress;
    }

}
