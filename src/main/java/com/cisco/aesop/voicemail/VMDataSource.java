/*
 * Exposes a voicemail Message's audio as a read-only audio/x-wav DataSource. The constructor
 * captures the message's total size and valid audio OIDs; getInputStream chains one large-object
 * stream per OID, with beep bytes between them, into a VMSequenceInputStream of that total size.
 * Writing is refused with IOException, and getName lists the OIDs for tracing.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.activation.DataSource;

public class VMDataSource implements DataSource
{
	/**
	 * Trace handle and level used by every trace call in this class.
	 */
	private static int tRef= atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_STRM);
	private static int T_DATASRC = 1;
	
    private String type = "audio/x-wav";
    private Message vmMessage;
    private int totalSize;
    private String[] audioOIDs;

    public VMDataSource( Message vmMessage )
    {
    	if (atraceLog.if_trace(tRef, T_DATASRC)) {
    		atraceLog.log_str(tRef, getString()+"In constructor: UID="+vmMessage.getMsgUID(), 
					  0);
    	}
        this.vmMessage = null;
        totalSize = 0;
        audioOIDs = null;

        this.vmMessage = vmMessage;
        // Only the first element of the combined size array is kept; it becomes the sequence
        // stream's length.
        totalSize = vmMessage.getCombinedMessageSize()[0];
        audioOIDs = vmMessage.getValidAudioOids();
    }

    public InputStream getInputStream() throws IOException
    {
        InputStream is = null;
        try {
           // Missing OIDs, like a non-numeric OID rejected while building the stream list, surface
           // as the IOException thrown in the catch below.
           if (vmMessage == null || audioOIDs == null) {
        	   if (atraceLog.if_trace(tRef, T_DATASRC)) {
        		   atraceLog.log_str(tRef, getString()+"no message oid", 0);
        	   }
        	   throw new Exception ("VMDataSource: no message oid");
           }
           is = new VMSequenceInputStream(getStreamEnum(), totalSize);
        } catch ( Exception ex ) {
            Debug.reportErr( "vmstream", "datasource", 1,
                "VMDataSource: Error initializing InputStream");
            Debug.reportErr( "vmstream", "datasource", 1, ex);
            if (atraceLog.if_trace(tRef, T_DATASRC)) {
            	atraceLog.log_str(tRef, getString()+"Error initializing InputStream: "+
            					  getName()+" :"+ex, 
      					  0);
            }
            throw new IOException( "VMDataSource: Error initializing InputStream: "
                + ex );
        }
        if (atraceLog.if_trace(tRef, T_DATASRC)) {
        	atraceLog.log_str(tRef, getString()+"Exit getInputStream(): Total Size="+
        					totalSize+" UID="+vmMessage.getMsgUID()+
        					" OIDs="+getName(), 
        					0);
        }
        return is;
    }

    public OutputStream getOutputStream() throws IOException
    {
        if (atraceLog.if_trace(tRef, T_DATASRC)) {
        	atraceLog.log_str(tRef, getString()+"getOutputStream(): cannot do this", 
  				  0);
        }
    	throw new IOException( "VMDataSource: cannot do this" );
    }

    public String getContentType()
    {
        return type;
    }

    /**
     * Joins the OIDs with commas, so {"11","12"} gives "11,12"; no OIDs gives "".
     */
    public String getName() 
    {
        String rc ="";
        if( audioOIDs != null ) {
            for ( int i = 0; i < audioOIDs.length; i ++ ) {
                rc += audioOIDs[i];
                if( i != audioOIDs.length-1 ) {
                    rc += ",";
                }
            }
        }
        return rc;
    }

    // Stream the OID values with beeps between
    private Enumeration getStreamEnum()
    {
        // Builds every part stream up front: three OIDs give five streams, OID, beep, OID, beep,
        // OID, with no beep after the last. Each OID is parsed as an Integer.
        Vector v = new Vector();
        for ( int i = 0; i < audioOIDs.length; i ++ ) {
            v.addElement( new VMLargeObjectInputStream( new Integer( 
                audioOIDs[i] ) ) );

            if( i != audioOIDs.length-1 ) {
                v.addElement( new ByteArrayInputStream( MailboxManager.BEEP ) );
            }
        }
        return v.elements();
    }
    
    private static String getString() {
    	return "VMDataSource: ";
    }
}
