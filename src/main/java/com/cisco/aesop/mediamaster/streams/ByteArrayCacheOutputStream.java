package com.cisco.aesop.mediamaster.streams;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.IOException;

/**
 * Class <code>ByteArrayCacheOutputStream</code> specialized stream that uses <code>ByteArrayCache</code>
 * as a data sink.
 *
 * Closing the stream closes the ByteArrayCache it is attached to and detaches it, so readers
 * of the cache content get the END_OF_STREAM marker once all data is read.
 *
 */
public class ByteArrayCacheOutputStream extends  CountingOutputStream {

    // class variables
    public static final MMLog _log = MMLog.Factory.getInstance();

    // instance variables
    ByteArrayCache bac;
    /**
     * Guards the bac field so close() cannot detach the cache in the middle of a write or size
     * query.
     */
    Integer bacLock = new Integer(0);
    
    boolean close;

    /**
     * Constructor <code>ByteArrayCacheOutputStream</code>
     *
     * @param bac - instance of @see ByteArrayCache that holds that data presented by this stream
     *
     */
    public ByteArrayCacheOutputStream( ByteArrayCache bac) {
        this.bac = bac;
    }

    /**
     * Returns an estimate of the number of bytes the caller can reserve without exceeding the size
     * or capacity limit of the ByteArrayCache that is attached to this stream.
     *
     * @see CountingOutputStream.available()
     */
    public long available() {
        // Returns 0 after close or once the cache is closed; -1 passed through from the cache
        // means no limit.
        synchronized(bacLock) {
            if( bac == null )
                return(0);

            if( bac.isClosed() )
                return( 0 );

            return( bac.available() );
        }
    }

    /**
     * @see OutputStream.close()
     */
    public void close() throws IOException {
        synchronized(bacLock) {
            if( bac == null )
                return;

            // Closing the cache makes readers get END_OF_STREAM once they have drained it.
            bac.close();
            bac = null;
        }
            
        super.close();
    }

    /**
     * @see OutputStream.flush()
     */
    public void flush() {
        synchronized(bacLock) {
            if( bac == null )
                return;
        }
    }

    /**
     * Returns the number of bytes in the ByteArrayCache this stream is attached to.
     * @return number of bytes in the cache, or 0 if the stream is closed
     */
    public long size() {
        synchronized(bacLock) {
            if( bac == null )
                return(0);

            return( bac.size() );
        }
    }

    /**
     * @see OuputStream.write(byte[] buff)
     */
    public void write( byte buff[] ) throws IOException {
        write(buff, 0, buff.length);
    }

    /**
     * @see OuputStream.write(byte[] buff, int offset, int len);
     */
    public void write( byte buff[], int offset, int len ) throws IOException {
        synchronized(bacLock) {
            // After close(), writes are dropped without error.
            if( bac == null )
                return;

            int wb = bac.write(buff, offset, len);
            if( _log.isBLoopEnabled() )
                _log.bloop(getClass().getName() + "::write( [], " + offset + ", " + len + " ) - WB(" + wb + "), CNT(" + bac.size() + ")");

            // 0 means the enforced capacity was reached; -1 means the cache was closed, including
            // the self-close after it filled.
            if( wb == 0 )
                throw new EOBByteArrayCacheIOException("Can't write to cache. Cache is full and capacity control is enforced. Write returned: " + wb);
            else if( wb == -1 )
                throw new EOSByteArrayCacheIOException("Can't write to cache. Cache is closed. Write returned: " + wb);
        }
    }

    /**
     * @see OuputStream.write(int b)
     */
    public void write( int b ) throws IOException {
        byte[] buff = new byte[1];
        // Only the low 8 bits of b are kept, as OutputStream.write(int) specifies.
        buff[0] = (byte)b;

        write(buff, 0, 1);
    }

}
