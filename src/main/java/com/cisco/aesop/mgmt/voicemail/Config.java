/*
 * Finds the SIP trigger numbers bound to the promptmgmt, voicemail and autoattendant applications
 * and serves them through three getters. Each getter calls updateIfNeeded, which rebuilds the
 * values at most once per update interval (15000 by default). A rebuild lists the all-digit
 * trigger directory names via getTriggerNumbers, reads each trigger's applicationName, and stores
 * the number in the matching field. The fields start empty and keep their last value between
 * rebuilds.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.SysdbUtil;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbDir;

import java.util.HashSet;

//
// Agent Config mib management
//
public class Config implements ConfigMBean {



    /**
     * Holds the last trigger number found for each application. These fields are never cleared, so
     * a number stays until a later scan finds another trigger for that application.
     */
    String _AVTNumber = "";
    String _VoicemailNumber = "";
    String _AANumber = "";

    public static final long DEFAULT_UPDATE_INTERVAL = 15000;

    public Config() {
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
    private void
    updateIfNeeded() throws MgmtException {
        long now = System.currentTimeMillis();
        
        // The first call always refreshes, because updateTime is 0. After that, with the default
        // 15000, a call made 15001 after the last refresh triggers a new one. updateTime is set
        // only after update returns, so a failing update is retried on the next call.
        if( ( updateTime == 0 ) || ( now > ( updateTime + updateInterval ))){
            update();
            
            updateTime = now;
        }
    } // updateIfNeeded()    

    
    public synchronized void 
    update() throws MgmtException  {
    	final String API_NAME = "update";
    	
        Debug.trace( this, API_NAME, "in");

        udpateTriggerNumbers();
        
        Debug.trace( this, API_NAME, "out");
    }

    private synchronized String[]
    getTriggerNumbers() throws MgmtException {
        final String API_NAME = "getTriggerNumbers";
        String retVal[] = new String[0];

        sysdbAccess sac = null;
        sysdbDir    dir = null;
        
        HashSet set = new HashSet();

        Debug.trace( this, API_NAME, "in");
        
        try {

            // Open the sysdb
            sac = new sysdbAccess("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip");

            // Initialize an iterator for finding all objects
            Iterator iter = sac.dir_iterator();
            
            String lastName = "";

            // Loop through all trigger directories
            while ( iter.hasNext() ) {
                // lastName skips a name identical to the one just seen, and the HashSet removes
                // duplicates anywhere in the listing.
                dir = (sysdbDir) iter.next();
                String name = dir.name();
                if( !name.equals( lastName ) && isNumeric( name ) ){
                    set.add( name );
                }
                lastName = name;
                
                // Each directory handle is released and nulled straight away, so the finally block
                // releases only a handle left open by an exception.
                dir.relse(); dir = null;
            }

            sac.relse(); sac = null;
            // Array order follows HashSet iteration, which is unspecified, so callers cannot rely
            // on numeric order.
            retVal = new String[ set.size()];
            java.util.Iterator it = set.iterator();
            int i = 0;
            while( it.hasNext()){
                retVal[i] = (String)it.next();
                i++;
            }

        } catch ( Exception e ) {
            Debug.error( this, API_NAME, e.toString() );
            // Any failure, including opening the sysdb path, is logged and rethrown as
            // MgmtException. No partial list is returned.
            throw new MgmtException ("Config.getTriggerNumbers() - " + e);
        } finally {
            if (dir != null) { try { dir.relse(); } catch (Exception e) { Debug.error( this, API_NAME, e.getMessage()) ;	} }
            if (sac != null) { try { sac.relse(); } catch (Exception e) { Debug.error( this, API_NAME, e.getMessage()) ;	} }
        }
        
        Debug.trace( this, API_NAME, "out");
        return retVal;
    } // getTriggerNumbers

    private boolean
    isNumeric( char c )
    {
        // Accepts only the ASCII digits '0' to '9'. Signs, spaces and decimal points all fail.
        if( c >= 0x30 && c <= 0x39 ){
            return true;
        } else {
            return false;
        }
    }
    private boolean
    isNumeric( String s ){
        // Returns true when every character is a digit, so an empty string also counts as numeric.
        int n = s.length();
        for( int i = 0; i < n; i++ ){
            if( !isNumeric( s.charAt( i ))){
                return false;
            }
        }
        return true;
    }
    //
    // udpateTriggerNumbers()
    //
    private synchronized void
    udpateTriggerNumbers() throws MgmtException {
        final String API_NAME = "getTriggerNumbers";

        Debug.trace( this, API_NAME, "in");

        // Get the numbers in the SIP phone trigger directory
        String[] triggerDir = getTriggerNumbers();

        // loop through all the triggerDirs to find the application numbers
        try {
            for( int i = 0; i < triggerDir.length; i++ ){

                    // Look up the application bound to this trigger
                    String appName =  SysdbUtil.getString("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip/" +
                                              triggerDir[i],
                                              "sTrigger",
                                              "applicationName");


                    String trigger = triggerDir[i];
                    // The checks are independent ifs. When several triggers name the same
                    // application, the one iterated last wins, and that order comes from the
                    // HashSet.
                    if( appName.equals( "promptmgmt")){
                        this._AVTNumber = trigger;
                    }
                    if( appName.equals( "voicemail")){
                        this._VoicemailNumber = trigger;
                    }
                    if( appName.equals( "autoattendant")){
                        this._AANumber = trigger;
                    }

            }


        } catch ( MgmtException e ) {
            Debug.error( this, API_NAME, e.toString() );
            throw new MgmtException ("Config.udpateTriggerNumbers() - " + e);
        }

        Debug.trace( this, API_NAME, "out");
    } // udpateTriggerNumbers

    public String 
    getAVTNumber() throws MgmtException {
        updateIfNeeded();
        return _AVTNumber;
    }

    public String 
    getVoicemailNumber() throws MgmtException {
        updateIfNeeded();
        return _VoicemailNumber;
    }

    public String 
    getAANumber() throws MgmtException {
        updateIfNeeded();
        return _AANumber;
    }


}
