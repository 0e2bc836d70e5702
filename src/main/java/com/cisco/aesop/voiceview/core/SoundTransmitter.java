/*
 * Plays a list of audio documents to an IP phone through the VVE subsystem. setup opens a VVE
 * session and prepares playback with the documents and locale. It then asks the phone to open a
 * receive channel and points the subsystem's output at the port the phone reports. run plays until
 * the subsystem returns, ends the session and shuts down. During playback, backward, forward and
 * togglePlayPause act on the same session, and shutdown stops playback, closes the phone channel
 * and notifies the listener.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.psinfra.phone.CloseRxChannelAction;
import com.cisco.aesop.psinfra.phone.OpenRxChannelAction;
import com.cisco.aesop.psinfra.phone.ResponseItem;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.SAXException;

public class SoundTransmitter extends SoundManager
{

    /**
     * ipAddr becomes the local address given to the phone, host becomes the phone address, and id
     * becomes the user the parser authenticates with.
     */
    public SoundTransmitter( String ipAddr, String host, ArrayList docs, String id, String password, String shutdownURL )
    {
        super( ipAddr, host, id, password, shutdownURL );
        this.inputDocs = docs;
    }

    @Override
    public void setup() throws VVException, IOException, SAXException, CiscoIPPhoneError, VVEException
    {
        try
        {
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "SoundTransmitter started" );

            this.remoteObject = getSubsystemVVEInstance();

            this.bRunning = true;
            this.callId = this.remoteObject.requestNewSession();
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "New CRA callId: " + this.callId );
            // locale is null unless setLocale was called before setup.
            this.remoteObject.initPlay( this.callId, this.locale, this.inputDocs );

            OpenRxChannelAction openA = new OpenRxChannelAction( this.localHostname );
            // Here the phone's port is the first response item, unlike the two-way channel, where
            // it is the second.
            this.remotePort = ( (ResponseItem) this.phoneParser.getCiscoIPPhoneResponse( openA ).getResponseItems()
                            .get( 0 ) ).getData();

            Trace.log_str( Trace.ENT_VCMT, 1, 0, "IP Phone authentication done. Remote Port: "
                            + this.remotePort + ". Starting RTPSender" );
            this.remoteObject.setTxDestination( this.callId, this.remoteHostname, this.remotePort );
            // Set last, so the finally block ends the VVE session when any earlier step failed.
            this.bPhoneSocketOpened = true;
        }
        catch ( RemoteException re )
        {
            throw new VVException( ERROR_RMI_UNKNOWN, re.getMessage() );
        }
        catch ( NotBoundException rnbe )
        {
            throw new VVException( ERROR_RMI_UNKNOWN, rnbe.getMessage() );
        }
        finally
        {
            if (!this.bPhoneSocketOpened)
            {
                if(this.remoteObject != null) {
                    remoteObject.terminateSession( this.callId );
                }
            }
        }
    }

    public void run()
    {
        if ( this.eventListener != null )
        {
            this.eventListener.onPlayStream();
        }
        try
        {
            this.remoteObject.play( this.callId );
        }
        catch ( RemoteException e )
        {
            e.printStackTrace();
        }

        // Kept apart from play's try block, so the session is ended even when play fails.
        try
        {
            this.remoteObject.terminateSession( this.callId );
        }
        catch ( RemoteException e )
        {
            e.printStackTrace();
        }
        Trace.log_str( Trace.ENT_VCMT, 1, 0, "Sound Transmitter done. Initiating shutdown sequence.");
        // Always ends with shutdown(true), so the phone receives the shutdown URL.
        shutdown( true );
    }

    /**
     * Guarded by bRunning, so a repeat call does nothing. Unlike SoundReceiver, playback stops
     * before the phone channel closes, and there is no join.
     */
    public synchronized void shutdown( boolean bSendUrl )
    {
        if ( bRunning )
        {
            bRunning = false;

            try
            {
                Trace.log_str( Trace.ENT_VCMT, 1, 0, "Stopping RTP Sender");
                this.remoteObject.stopPlay( this.callId );
            }
            catch ( RemoteException e1 )
            {
                e1.printStackTrace();
            }

            if ( bPhoneSocketOpened )
            {
                closePhoneRTPSocket( bSendUrl );
                bPhoneSocketOpened = false;
            }

            if ( this.eventListener != null )
            {
                this.eventListener.onCloseStream();
            }
        }
    }

    /**
     * Sends null instead of shutdownURL when bSendUrl is false; phone errors are only printed, so
     * shutdown still notifies the listener.
     */
    private void closePhoneRTPSocket( boolean bSendUrl )
    {
        try
        {
            String actualUrl = null;

            if ( bSendUrl )
            {
                actualUrl = shutdownURL;
            }
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "Closing RTP Channel. Shutdown URL " + actualUrl );

            CloseRxChannelAction action = new CloseRxChannelAction( actualUrl, null );

            this.phoneParser.getCiscoIPPhoneResponse( action );

            Trace.log_str( Trace.ENT_VCMT, 1, 0, "RTP Channel closed" );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        catch ( SAXException e )
        {
            e.printStackTrace();
        }
        catch ( CiscoIPPhoneError e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before setup has set the stub; after a rewind, the listener is told the stream
     * is playing again.
     */
    public void backward()
    {

        if ( this.remoteObject != null )
        {
            try
            {
                Trace.log_str( Trace.ENT_VCMT, 1, 0, "Rewinding RTP Sender");
                this.remoteObject.rewind( this.callId );
                if ( this.eventListener != null )
                {
                    this.eventListener.onPlayStream();
                }
            }
            catch ( RemoteException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the session between playing and paused; unlike backward and forward, it fires no
     * listener callback.
     */
    public void togglePlayPause(){
        if ( this.remoteObject != null )
        {
            try
            {
                Trace.log_str( Trace.ENT_VCMT, 1, 0, "Pausing/Playing RTP Sender");
                this.remoteObject.togglePlayPause( this.callId );
            }
            catch ( RemoteException e )
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same pattern as backward: skipped when there is no stub, and onPlayStream follows a
     * successful fast-forward.
     */
    public void forward()
    {
        if ( this.remoteObject != null )
        {
            try
            {
                Trace.log_str( Trace.ENT_VCMT, 1, 0, "FForwarding RTP Sender");
                this.remoteObject.fastforward( this.callId );
                if ( this.eventListener != null )
                {
                    this.eventListener.onPlayStream();
                }
            }
            catch ( RemoteException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect only if called before setup, which passes the locale to initPlay.
     */
    public void setLocale( Locale locale )
    {
        this.locale = locale;
    }

    private ArrayList inputDocs;

    private Locale locale;

}
