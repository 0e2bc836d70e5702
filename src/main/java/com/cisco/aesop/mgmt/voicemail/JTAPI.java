/*
 * Publishes JTAPI connection data for management. It provides a server table rebuilt from the
 * configured server list, scalar values read from sysdb or JTAPIUtil, and a connection-status
 * string polled by a notification monitor. The table is cached and rebuilt by updateIfNeeded at
 * most once per update interval (2000 by default), and both table accessors reach it under the
 * object lock. getJTAPIConnectionStatus compares the active server with the one seen on its
 * previous call and reports an error when the connection disappears.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.MgmtAgent;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.MgmtNotificationBroadcaster;
import com.cisco.aesop.mgmt.ParseUtil;
import com.cisco.aesop.mgmt.SysdbUtil;
import com.cisco.aesop.mgmt.TabularDataAccess;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.util.Hashtable;

import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

//
// Agent JTAPI mib management
//
public class JTAPI implements   JTAPIMBean
{

    /**
     * The minimum time between table rebuilds, in the units of System.currentTimeMillis.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 2000;
    /**
     * Written into the IP-type column of every row, including rows whose entry is a name and whose
     * IP column is empty.
     */
    private static final int IPV4_TYPE = 1;

    //
    // tables
    //

    // jtapi servers
    TabularDataAccess jtapiServerTable = null;
    static final String[] jtapiServerTableIndexNames = {"JTAPIServerIndex"};
    /**
     * Column names and types are parallel arrays: position n in one describes position n in the
     * other. The index column is also the first column.
     */
    static final String[] jtapiServerTableColNames =
        {"JTAPIServerIndex", "JTAPIServerName", "JTAPIServerIPType", "JTAPIServerIP"};
    static final OpenType[] jtapiServerTableColTypes =
        {SimpleType.INTEGER, SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING};

    //
    // notifications
    //
    // jtapi connection state
    //
    private String JTAPIServerPrev = "";
    MgmtNotificationBroadcaster notif = null;    

    //
    // Constructor
    //
    public
    JTAPI() throws MgmtException
    {        
    	// Registers one monitor that polls the JTAPIConnectionStatus attribute with a 30000 value.
    	// Without a broadcaster the constructor throws, so no instance exists without that
    	// monitor.
    	notif = MgmtAgent.getInstance().notif;
        if( notif != null )
        {
            notif.addStatusStringMonitor( "Call Manager Alert",
                                          "Voicemail:name=JTAPI",
                                          "JTAPIConnectionStatus",
                                          30000 );
        }
        else
            throw new MgmtException( "NotificationManager is null");
    }

    // current update interval
    private long updateInterval = DEFAULT_UPDATE_INTERVAL;
    
    // last update time
    private long updateTime = 0;
    
    //
    // setUpdateInterval - set the update period for tables
    //
    // this is package protected scope as its not intended to be
    // part of the public API.
    //
    void
    setUpdateInterval( long interval ){
        updateInterval = interval;
    }

    //
    // updateIfNeeded()
    //
    public synchronized void
    updateIfNeeded() throws MgmtException {
        long now = System.currentTimeMillis();
       
        // Refreshes on the first call, or once more than updateInterval has passed. updateTime is
        // recorded only after update succeeds, so a failure is retried on the next call.
        if( ( updateTime == 0 ) || ( now > ( updateTime + updateInterval ))){
            update();
            
            updateTime = now;
        }
    } // updateIfNeeded()    
    

    public synchronized void 
    update() throws MgmtException  {
    	final String API_NAME = "update";
        
        Debug.trace( this, API_NAME, "in");
        
        udpateJTAPIServerTable();
        
        Debug.trace( this, API_NAME, "out");
    }

    //
    // update JTAPIServer table
    //
    private synchronized void
    udpateJTAPIServerTable() throws MgmtException {
        final String API_NAME = "udpateIfTable";
        
        Debug.trace( this, API_NAME, "in");
        
        try {
        	// clear prev table contents
        	jtapiServerTable = new TabularDataAccess( "JTAPIServerTable",
                                                      jtapiServerTableColNames,
                                                      jtapiServerTableColTypes,
                                                      jtapiServerTableIndexNames );        	

        	int row = 0;
        	
        	try {
	        	String jtapiServers =
                    SysdbUtil.getString( "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp",
                                         "wfjtapi",
                                         "ciscoccnatcallmanager" );
	        	// The configured value is a comma-separated list. Each entry becomes one row,
	        	// indexed from 1 in list order.
	        	String [] servers = ParseUtil.tokenize(jtapiServers, ",");
	        	for( int i = 0; i < servers.length; i++ ){
	        		String address = servers[i];
	        		
	        		String serverIP = "";
	        		String serverName = "";
	        		
	        		// An IPv4 entry fills the IP column and leaves the name empty, and any other
	        		// entry fills the name and leaves the IP empty. Example: a list of one address
	        		// followed by one host name gives row 1 with only an IP and row 2 with only a
	        		// name.
	        		if (ParseUtil.isIPv4(address)) {
	        			serverIP = address;
	        		} else {
	        			serverName = address;	        			
	        		}	        		
	        			        	
	        		Object row_val[] = 
	         			{ new Integer( ++row), serverName, new Integer( IPV4_TYPE ), serverIP }; 

	                jtapiServerTable.put(row_val);	        		
	        	}
        	} catch (Exception ex) {
        		throw ex;
        	}

        } catch ( Exception e ) {
            Debug.error( this, API_NAME, e.toString());
            throw new MgmtException ( "JTAPI.udpateJTAPIServerTable() - " + e);
        }
        
        Debug.trace( this, API_NAME, "out");
    }


    public String[]
    getJtapiServerTableColNames(){
        return jtapiServerTableColNames;
    }

    private String
    getCurrentJTAPIServer() {
        String retVal = "";

        try {
            // A null result or any exception yields an empty string, which the status check treats
            // as no active server.
            retVal = JTAPIUtil.getActiveCCM();

            if( retVal == null ){
                retVal = "";
            }
            
        } catch( Exception e ){
            // just return blank
            e.printStackTrace();
        }
        return retVal;
    }

    public synchronized int
    JTAPIServerTableRowCount() throws MgmtException{
        final String API_NAME = "JTAPIServerTableRowCount";
        Debug.trace( this, API_NAME, "in");
        
        updateIfNeeded();
        
        // Checked after updateIfNeeded, so a missing table is reported as an exception instead of
        // a count.
        if (jtapiServerTable == null) {
        	throw new MgmtException( API_NAME+" - table update failed");
        }
        
        int retval = jtapiServerTable.size();

        Debug.trace( this, API_NAME, "out");
        return retval;
    }

    public synchronized Object
    JTAPIServerTableValue( Integer row_num, String col_name ) throws MgmtException {
        final String API_NAME = "JTAPIServerTableValue";
                
        Debug.trace( this, API_NAME, "in");
        
        // Arguments are checked before updateIfNeeded, so invalid calls never trigger a rebuild.
        if( row_num == null ){
            throw new MgmtException( API_NAME + " - null row passed");
        }
        if( col_name == null ){
            throw new MgmtException( API_NAME + " - null colName passed");
        }
        
        updateIfNeeded();
        
        // get the object instance for the given row
        if (jtapiServerTable == null) {
        	throw new MgmtException( API_NAME+" - table update failed");            
        }
                
        Object retVal = jtapiServerTable.getAttribute( row_num, col_name );
                
        Debug.trace( this, API_NAME, "out");
        return retVal;
    }

    public int
    getJTAPISubsystemState() throws MgmtException 
    {
        int retval = 
        	SysdbUtil.getInt( "/sw/apps/wf/ccnapps/runtime/subsystems/subsystemJtapi", "subsystemInfo" , "state");
        return retval;    	
    }

    public int
    getJTAPISubsystemStateSNMPEnum() throws MgmtException 
    {
        // Shifts the sysdb state up by one, so a stored 0 is reported as 1.
        return getJTAPISubsystemState() + 1;
    }

    public String 
    getJTAPIUsername() throws MgmtException 
    {
    	return SysdbUtil.getString( "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp",
                       "wfjtapi",
                       "ciscoccnatusername" );
    }

    public String
    getJTAPISoftwareVersion() throws MgmtException
    {
        String retval = "";

        sysdbAccess sac = null;

        try{
            sac = new sysdbAccess("/sw/apps/wf/ccnapps/runtime/callmanager");
            if (sac != null) {
                // Any failure leaves the result empty. The handle is released and nulled here, so
                // the finally block releases it only when an exception interrupted this path.
                retval = sac.get("versioninfo", "jtapiversionstring", attrType.STR ).str();
                sac.relse(); sac = null;
            }
        } catch( Exception e ){
            // just return
        } finally {
            if (sac != null) { try { sac.relse(); } catch( Exception e ){ Debug.error( this, "getJTAPISoftwareVersion","Unable to release sac" );} }
        }

        return retval;
    }

    public int
    getJTAPIPortsRegistered() throws MgmtException 
    {
        int retval = 0;
        try {
           // Each value in the port table is itself a table whose state entry decides
           // registration. An exception stops the counting, and the count reached so far is
           // returned.
           Hashtable portStatus = JTAPIUtil.getJtapiPortStatus();
           if( portStatus != null ){
                java.util.Iterator it = portStatus.values().iterator();
                while( it.hasNext() ){
                    Hashtable hStatus = (Hashtable)it.next();
                    if( isPortRegistered( (String)hStatus.get( "state" ))){
                        retval++;
                    }
                }
           }
        }catch( Exception e ){
            e.printStackTrace();
        }
        return retval;
    }

    private boolean
    isPortRegistered( String state ){
        if( state == null ){
            return false;
        }
        // Only IDLE and IN_USE count as registered; any other state, or a missing one, does not.
        if( state.equals( "IDLE" ) || state.equals( "IN_USE" )){
            return true;
        }
        return false;
    }



    //
    // JTAPI connection status 
    //
    public synchronized String
    getJTAPIConnectionStatus() throws MgmtException {
        final String API_NAME = "getJTAPIConnectionStatus";  

        String retVal = MgmtNotificationBroadcaster.statusOK();
        String jtapiServer = this.getCurrentJTAPIServer();

        Debug.trace( this, API_NAME, "in");

        if( JTAPIServerPrev == null ){
            JTAPIServerPrev = "";
        }
        if( jtapiServer == null ){
            jtapiServer = "";
        }


        // Errors only on a change from a non-empty previous server to none. Polls seeing "ccm1"
        // then "" report the drop of ccm1 once; the next poll sees "" then "" and returns OK.
        // Moving from one server to another also returns OK.
        if(( jtapiServer!= null ) && jtapiServer.equals( "" ) &&
           ( !JTAPIServerPrev.equals( "" ))){
            retVal = MgmtNotificationBroadcaster.statusERROR( "JTAPI connection to " + JTAPIServerPrev + " was dropped.");
        }
        // Saved on every call, so each drop is reported on exactly one poll.
        JTAPIServerPrev = jtapiServer;

        Debug.trace( this, API_NAME, "out");
        return retVal;
    } // getJTAPIConnectionStatus()

}
