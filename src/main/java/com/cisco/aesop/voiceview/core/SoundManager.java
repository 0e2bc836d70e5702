/*
 * Base for threads that stream audio between an IP phone and a remote VVE subsystem reached over
 * RMI. Subclasses implement setup to open a VVE session and a phone channel, run to move the
 * audio, and shutdown to release both; callers run setup before starting the thread. Each instance
 * drives the phone through its own response parser, built from the remote host and owner
 * credentials. All instances share one cached RMI stub.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.psinfra.core.CiscoIPPhoneResponseParser;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.wf.vve.RemoteSubsystemVVE;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.xml.sax.SAXException;

public abstract class SoundManager extends Thread 
{
    protected String localHostname;

    protected String remoteHostname;

    protected String ownerUser;

    protected String ownerPass;

    protected String shutdownURL;

    public static final String CRA_RMI_SERVICE = "com.cisco.aesop.wf.vve.SubsystemVVE";

    public static final int ERROR_RMI_UNKNOWN = 900;

    protected RemoteSubsystemVVE remoteObject;

    protected CiscoIPPhoneResponseParser phoneParser;

    /**
     * True from setup until the first shutdown; subclasses check it so that shutdown does its work
     * only once.
     */
    protected boolean bRunning;

    /**
     * Set only after setup has opened the phone channel, so shutdown knows whether a close command
     * must be sent to the phone.
     */
    protected boolean bPhoneSocketOpened;

    /**
     * Shared by every SoundManager instance across sessions.
     */
    private static RemoteSubsystemVVE remoteObj = null;

    protected SoundManager( String localHostname, String remoteHostname, String ownerUser, String ownerPass,
                    String shutdownURL )
    {
        super();
        this.localHostname = localHostname;
        this.remoteHostname = remoteHostname;
        this.ownerUser = ownerUser;
        this.ownerPass = ownerPass;
        this.shutdownURL = shutdownURL;

        this.bRunning = false;
        this.bPhoneSocketOpened = false;

        this.phoneParser = new CiscoIPPhoneResponseParser( remoteHostname, this.ownerUser, this.ownerPass );
    }

    public boolean isRunning()
    {
        return bRunning;
    }

    public void setEventListener(PlayerEventListener listener){
        this.eventListener = listener;
    }
    
    public abstract void setup() throws VVException, IOException, SAXException, VVEException, CiscoIPPhoneError;

    public abstract void run();

    public abstract void shutdown( boolean bSendUrl );

    public static RemoteSubsystemVVE getSubsystemVVEInstance() throws RemoteException, NotBoundException
    {
        // Looked up in the RMI registry on the local host on first use and reused after that; a
        // failed lookup leaves it null, so the next call tries again.
        if ( remoteObj == null )
            remoteObj = (RemoteSubsystemVVE) LocateRegistry.getRegistry( "127.0.0.1" ).lookup( CRA_RMI_SERVICE );
        return remoteObj;
    }

    /**
     * Does nothing for a null or stopped manager; any exception from shutdown is traced and not
     * passed on.
     */
    public static void shutdownInstance( SoundManager manager, boolean sendUrl )
    {
        if ( manager != null )
        {
            if ( manager.isRunning() )
            {
                try
                {
                    Trace.log_str( Trace.ENT_VCMT, 1, 0, "Session has an active "
                                    + manager.getClass().getName() + ". Shutting it down." );
                    manager.shutdown( sendUrl );
                }
                catch ( Exception e )
                {
                    Trace.log_str( Trace.ENT_VCMT, 1, 0, "Error: " + e.getMessage() );
                }
            }
        }
    }
    
    protected String callId;
    protected int localPort;
    protected int remotePort;
    protected PlayerEventListener eventListener;
}
