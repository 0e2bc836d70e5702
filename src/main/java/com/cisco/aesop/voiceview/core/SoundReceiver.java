/*
 * Records audio from an IP phone through the VVE subsystem. setup opens a VVE session, asks it to
 * prepare recording, tells the phone to open a two-way channel to the returned port, and registers
 * both endpoints. run then records until the subsystem returns, wraps the result as an audio
 * document, ends the session and shuts down. shutdown closes the phone channel, stops recording
 * and notifies the listener; when called from another thread, it also waits for run to finish.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.psinfra.phone.CloseRxTxChannelAction;
import com.cisco.aesop.psinfra.phone.OpenRxTxChannelAction;
import com.cisco.aesop.psinfra.phone.ResponseItem;
import com.cisco.aesop.wf.vve.OperationResults;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.xml.sax.SAXException;

public class SoundReceiver extends SoundManager
{

    public SoundReceiver( String host, String ipAddr, String user, String password, String shutdownURL,
                    int maxSizeSecs )
    {
        // ipAddr becomes the local (CRA) address that the phone streams to, and host becomes the
        // phone address that the parser talks to.
        super( ipAddr, host, user, password, shutdownURL );
        this.maxSizeSecs = maxSizeSecs;
    }

    public boolean isRunning()
    {
        return bRunning;
    }

    /**
     * Null until run has recorded successfully.
     */
    public VVEAudioDocument getAudioDocument()
    {
        return doc;
    }

    @Override
    public void setup() throws VVException, IOException, SAXException, CiscoIPPhoneError, VVEException
    {
        try
        {
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "SoundReceiver started MaxSize: " + maxSizeSecs );

            this.remoteObject = getSubsystemVVEInstance();

            // Set before any remote call, so that if a later step throws, shutdown still performs
            // its cleanup.
            this.bRunning = true;
            this.callId = this.remoteObject.requestNewSession();
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "New CRA callId: " + this.callId );
            OperationResults results = this.remoteObject.initRecord( this.callId, this.maxSizeSecs, this.localHostname );
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "CRA address: " + this.localHostname + " port: " + results.getPort() );

            OpenRxTxChannelAction openA = new OpenRxTxChannelAction( this.localHostname, results.getPort() );

            // the phone reports its own RTP port in the second response item
            this.remotePort = ( (ResponseItem) this.phoneParser.getCiscoIPPhoneResponse( openA ).getResponseItems()
                            .get( 1 ) ).getData();

            this.remoteObject.setRxTxPorts( this.callId, this.remoteHostname, this.remotePort, this.localHostname, results.getPort() );

            Trace.log_str( Trace.ENT_VCMT, 1, 0, "IP Phone authentication done. Starting RTPReceiver" );

            // Set last, so the finally block below ends the VVE session whenever an earlier step
            // failed, including phone errors that propagate unwrapped.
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

    /**
     * Expects setup to have succeeded, since it uses the session id and the stub that setup sets.
     */
    public void run()
    {
        if ( eventListener != null )
        {
            eventListener.onPlayStream();
        }
        try
        {
            OperationResults results = this.remoteObject.record( this.callId );
            this.doc = new VVEAudioDocument( 1, results.getDocumentId() );
            this.doc.setLength( (int) results.getDocumentLengthBytes() );
            this.doc.setDuration( results.getDocumentAudioDuration() );
            Trace.log_str( Trace.ENT_VCMT, 1, 0, "OID: " + results.getDocumentId() +
                            " Length of recording (bytes): " + results.getDocumentLengthBytes()+
                            " Duration of recording (ms): " + results.getDocumentAudioDuration());
            // Reached only when recording succeeded; after a RemoteException the document stays
            // null.
            this.remoteObject.terminateSession( this.callId );
        }
        catch ( RemoteException e )
        {
            e.printStackTrace();
        }

        Trace.log_str( Trace.ENT_VCMT, 1, 0, "Sound Receiver done. Initiating shutdown sequence.");
        // Always ends with shutdown(true), so the phone receives the shutdown URL when its channel
        // is closed.
        shutdown( true );
    }

    /**
     * Synchronized and guarded by bRunning, so only the first of the calls from run and from
     * shutdownInstance does the work.
     */
    public synchronized void shutdown( boolean bSendUrl )
    {
        if ( bRunning )
        {
            bRunning = false;

            if ( bPhoneSocketOpened )
            {
                closePhoneRTPSocket( bSendUrl );
                bPhoneSocketOpened = false;
            }

            try
            {
                Trace.log_str( Trace.ENT_VCMT, 1, 0, "Stopping RTP Receiver");

                this.remoteObject.stopRecord( this.callId );
            }
            catch ( RemoteException e1 )
            {
                e1.printStackTrace();
            }

            if ( eventListener != null )
            {
                eventListener.onCloseStream();
            }
            try
            {
                // A thread joining itself would wait forever, so the join is skipped when run
                // triggers shutdown. join waits on this thread object, which releases this
                // method's lock, so run can still enter shutdown and return at once.
                if ( !Thread.currentThread().equals( this ) )
                {
                    this.join();
                }
            }
            catch ( InterruptedException ie )
            {
                ie.printStackTrace();
            }
        }
    }

    /**
     * A false flag sends a null URL; phone errors are only printed, so shutdown continues.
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

            CloseRxTxChannelAction action = new CloseRxTxChannelAction( actualUrl );

            this.phoneParser.getCiscoIPPhoneResponse( action );

            Trace.log_str( Trace.ENT_VCMT, 1, 0, "RTP Rx and Tx Channel closed" );
        }
        catch ( IOException ie )
        {
            ie.printStackTrace();
        }
        catch ( SAXException se )
        {
            se.printStackTrace();
        }
        catch ( CiscoIPPhoneError error )
        {
            error.printStackTrace();
        }
    }

    private VVEAudioDocument doc;

    private int maxSizeSecs;

}
