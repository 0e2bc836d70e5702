/*
 * Concatenates several WAV streams into one stream that reads as a single WAV file. The first
 * stream is passed through with its header size fields rewritten from totalSize. Each later stream
 * has its header skipped on its first read, except ByteArrayInputStreams, which are read whole.
 * nextStream closes the current stream and advances the enumeration, and read calls it whenever
 * the current stream runs out, so streams are consumed in order and closed as they finish.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class VMSequenceInputStream extends InputStream
{
     static private int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_STRM);
     static private int T_SEQIN = 2;

    private Enumeration en;
    /**
     * Total byte length of the combined output, header included; the rewritten size fields are
     * derived from it.
     */
    private int totalSize = 0;
    /**
     * Stream being read; it becomes null once the enumeration is exhausted, which makes read
     * return -1.
     */
    private InputStream in;
    private boolean firstStream = true;
    /**
     * True until the first read of the current stream, which is when a later stream's header is
     * skipped.
     */
    private boolean firstRead = true;

    private static final int WAV_HEADER_LENGTH = 58;

    /**
     * Opens the first stream immediately. An IOException is only logged, while a null element
     * makes the constructor throw NullPointerException.
     */
    protected VMSequenceInputStream(Enumeration streams, int totalSize)
    {
        if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "In constructor 1: Total Size=" + totalSize + " :" + this, 0);
        this.en = streams;
        this.totalSize = totalSize;
        try
        {
            nextStream();
        }
        catch (IOException e)
        {
            Debug.reportErr("vmstream", "seqstream",
                            1,
                            "VMSequenceInputStream: Error constructing stream 1");
            Debug.reportErr("vmstream", "seqstream",
                            1, e);
            if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "Error constructing stream 1: " + e, 0);
        }
    }

    protected VMSequenceInputStream(InputStream s1, InputStream s2, int totalSize)
    {
        if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "In constructor 2: Total Size=" + totalSize, 0);

        // Wraps the two streams in a Vector so that both constructors share the enumeration path.
        Vector v = new Vector(2);
        v.addElement(s1);
        v.addElement(s2);
        en = v.elements();
        this.totalSize = totalSize;
        try
        {
            nextStream();
        }
        catch (IOException e)
        {
            Debug.reportErr("vmstream", "seqstream",
                            1,
                            "VMSequenceInputStream: Error constructing stream 2");
            Debug.reportErr("vmstream", "seqstream",
                            1, e);
            if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "Error constructing stream 2: " + e, 0);
        }
    }

    private void nextStream() throws IOException
    {
        if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "In nextStream()", 0);
        if (in != null)
        {
            // Closing happens before advancing, so every stream this class has moved past is
            // closed.
            in.close();
        }
        if (en.hasMoreElements())
        {
            in = (InputStream) en.nextElement();
            if ( in == null)
            {
                Debug.reportErr("vmstream", "seqstream",
                                1,
                                "VMSequenceInputStream: nextStream(): IS is NULL");
                if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "nextStream(): IS is NULL", 0);
                throw new NullPointerException();
            }
            else
            {
                // A large-object stream with oid 0 is skipped by recursing, which also closes it;
                // several such streams in a row are skipped one after another.
                if ((in instanceof VMLargeObjectInputStream) && (((VMLargeObjectInputStream)in).getOid() == 0))
                {
                    if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "Skipping 0 oid stream", 0);
                    nextStream();
                }

            }
        }
        else
        {
            if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "No more streams", 0);
            in = null;
        }
    }

    @Override
    public int read(byte[] buf, int offset, int requestLength) throws IOException
    {
        if (en == null || in == null)
            return -1;

        if (buf == null) {
            throw new NullPointerException();
        } else if (offset < 0 || offset > buf.length ||
           requestLength < 0 || (offset + requestLength) > buf.length ||
           (offset + requestLength) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (requestLength == 0) {
            return 0;
        }
        
        int bytesRead = 0;

        // The size fields are written at fixed indices 4 to 57 of buf, so this first read needs
        // the header at the start of buf.
        if (firstStream && firstRead)
        {
            // The first stream's header is rewritten to describe the
            // combined length of all streams.
            bytesRead = in.read(buf, offset, requestLength);

            //Fix RIFF size
            int finalSize = totalSize - 8;
            // Each size is stored little-endian, low byte first. For example, totalSize 1058 gives
            // a RIFF size of 1050 here and 1000 for both later fields, which count only the bytes
            // after the 58-byte header.
            buf[4] = (byte) finalSize;
            buf[5] = (byte) (finalSize >> 8);
            buf[6] = (byte) (finalSize >> 16);
            buf[7] = (byte) (finalSize >> 24);

            //fix size field at offset 46
            finalSize = (totalSize - WAV_HEADER_LENGTH);
            buf[46] = (byte) finalSize;
            buf[47] = (byte) (finalSize >> 8);
            buf[48] = (byte) (finalSize >> 16);
            buf[49] = (byte) (finalSize >> 24);

            //fix data chunk size
            finalSize = (totalSize - WAV_HEADER_LENGTH);
            buf[54] = (byte) finalSize;
            buf[55] = (byte) (finalSize >> 8);
            buf[56] = (byte) (finalSize >> 16);
            buf[57] = (byte) (finalSize >> 24);

            firstStream = false;
            firstRead = false;

        }
        else if(firstRead)
        {
            // Later streams carry their own header, which is skipped so that only their samples
            // follow the first header; ByteArrayInputStreams are read from their start.
            if (! (in instanceof ByteArrayInputStream))
                in.skip(WAV_HEADER_LENGTH);
            bytesRead = in.read(buf, offset, requestLength);
            firstRead = false;
        }
        else
        {
            bytesRead = in.read(buf, offset, requestLength);
        }


        if (bytesRead <= 0)
        {
            // An exhausted stream triggers the switch, and the recursive call reads from the next
            // stream, returning -1 once none remain.
            nextStream();
            firstRead = true;   //since we are moving to a new stream
            return read(buf, offset, requestLength);
        }
        else
        {
            if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "read(...): Return bytes=" + bytesRead, 0);
            return bytesRead;
        }
    }

    @Override
    public int read(byte[] buf) throws IOException
    {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read() throws IOException
    {
        return 0;
    }

    @Override
    public void close() throws IOException
    {
        if (atraceLog.if_trace(tRef, T_SEQIN))    atraceLog.log_str(tRef, getString() + "close():" + this, 0);
        // Drains the enumeration, closing the current stream and every stream not yet read.
        do
        {
            nextStream();
        }
        while (in != null);
    }

    public Enumeration getStreams()
    {
     return en;
    }
    private static String getString()
    {
        return "VMSequenceInputStream: ";
    }
}
