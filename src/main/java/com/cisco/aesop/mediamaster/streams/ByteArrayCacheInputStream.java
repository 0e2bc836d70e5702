package com.cisco.aesop.mediamaster.streams;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class <code>ByteArrayCacheInputStream</code> specialized stream that uses <code>ByteArrayCache</code>
 * as a data source.
 *
 */
public class ByteArrayCacheInputStream extends  InputStream {

    // class variables
    public static final MMLog _log = MMLog.Factory.getInstance();

    // instance variables
    ByteArrayCache bac;
    /**
     * When sizeIsFinal is set, available(), size(), skip() and read(byte[], int, int) use this
     * snapshot instead of the live cache size; otherwise it is -1.
     */
    long finalSize;
    boolean sizeIsFinal;
    /**
     * -1 means no mark is set, and reset() then rewinds to 0.
     */
    long mark = -1;
    /**
     * Each stream keeps its own read offset and passes it to the cache, so several streams can
     * read one cache independently.
     */
    long position;

    /**
     * Constructor <code>ByteArrayCacheInputStream</code> without bytes of the current stream being final.
     *
     * @param bac - instance of @see ByteArrayCache that holds that data presented by this stream
     */
    public ByteArrayCacheInputStream( ByteArrayCache bac) {
        this(bac, false);
    }

    /**
     * Constructor <code>ByteArrayCacheInputStream</code>
     *
     * @param bac - instance of @see ByteArrayCache that holds that data presented by this stream
     * @param sizeIsFinal - boolean to indicate of the size at "initialization" time reflects the final corpus of the data
     * presented by the stream or is just the available size.
     *
     */
    public ByteArrayCacheInputStream( ByteArrayCache bac, boolean sizeIsFinal ) {
        this.bac = bac;
        this.sizeIsFinal = sizeIsFinal;

        if( sizeIsFinal ) {
            finalSize =  bac.size();
        } else {
            finalSize =  -1;
        }
    }

    /**
     * Returns an estimate of the number of bytes that can be read (or skipped over) from this 
     * input stream without blocking by the next caller of a method for this input stream.
     *
     * @see InputStream.available()
     */
    public int available() {
        if( bac == null )
            return(0);

        long available = bac.size();
        if( sizeIsFinal )
            available = finalSize;

        return((int)(available - position));
    }

    /**
     * @see InputStream.close()
     */
    public void close() throws IOException {
        // Only detaches this stream: the cache stays open for its writer and other readers, while
        // reads here return -1 and position() returns -1.
        bac = null;
        super.close();
    }

    /**
     * @see InputStream.mark(int readlimit)
     *
     * @param readlimit - not used; see @see markSupported()
     */
    public void mark( int readlimit ) {
        // no readlimit is used because a cached mode is used

        mark = position;
    }

    /**
     * @see inputStream.markSupported()
     */
    public boolean markSupported() {
        // mark in a cache always works since the whole if available until close
        return(true);
    }

    /**
     * Helper method to return the current position in the stream
     * @return current position, or -1 if the stream is closed
     */
    public long position() {
        if( bac == null )
            return(-1);
               
        return(position);
    }

    /**
     * @see inputStream.read()
     *
     * @see inputStream.close()
     */
    public int read() {
        if( bac == null ) {
            if( _log.isBLoopEnabled() )
                _log.bloop(getClass().getName() + "::read() - out - Not connected to a data source");

            return(-1);
        }

        if( bac.isFailed() ) {
                if( _log.isBLoopEnabled() )
                    _log.bloop(getClass().getName() + "::read() - out - Stream is Failed");

                return( -1 );
        }
        
        byte[] b = new byte[1];
        // A result of 0 means no data yet; waitForData() blocks until data arrives, the stream
        // ends or the producer fails.
        int rb = bac.read(b, 0, position, 1);
        if( (rb == 0) || (rb == ByteArrayCache.END_OF_BUFFER) ) {
            rb = waitForData(b, 0, 1);
        }

        // if data is available, increment position
        if( rb > 0 ) {
            // how we read so if read failed, the caller knows about it too
            position = position + rb;
            int v = b[0];
            v = b[0] & 0xFF;
            v = 0xFF & b[0];
            // Masking makes byte 0xFF return 255, which keeps -1 free to mean end of stream.
            return(b[0] & 0xFF);
        } else {
            return(rb);
        }
    }

    /**
     * @see inputStream.read()
     *
     * @see inputStream.close()
     */
    public int read( byte buff[] ) {
        return(read(buff, 0, buff.length));
    }

    /**
     * @see inputStream.read()
     *
     * @see inputStream.close()
     */
    public int read( byte buff[], int offset, int len ) {
        if( bac == null ) {
            if( _log.isBLoopEnabled() )
                _log.bloop(getClass().getName() + "::read( [], " + offset + ", " + len + " ) - out - Not connected to a data source");

            return(-1);
        }

        if( bac.isFailed() ) {
            if( _log.isBLoopEnabled() )
                _log.bloop(getClass().getName() + "::read( [], " + offset + ", " + len + " ) - out - Stream is Failed");

            return( -1 );
        }
        
        // With a final size, no read starts at or past the snapshot.
        if( (sizeIsFinal) && (position >= finalSize ) ) {
            if( _log.isBLoopEnabled() )
                _log.bloop(getClass().getName() + "::read( [], " + offset + ", " + len + " ) - out - Already at the end of the stream");

            return(-1);
        }

        // A len of 0 returns 0, as InputStream requires; a negative len is returned unchanged.
        if( len <= 0 ) {
            if( _log.isBLoopEnabled() )
                _log.bloop(getClass().getName() + "::read( [], " + offset + ", " + len + " ) - out - Invalid read len request");
            
            return(len);
        }
                
        int rb = bac.read(buff, offset, position, len);
        if( (rb == 0) || (rb == ByteArrayCache.END_OF_BUFFER) ) {
            rb = waitForData(buff, offset, len);
        }

        if( rb > 0 ) {
            position = position + rb;
        }

        if( _log.isBLoopEnabled() )
            _log.bloop(getClass().getName() + "::read( [], " + offset + ", " + len + " ) - RB(" + rb + "), POS(" + position + ")");

        return(rb);
    }

    /**
     * @see inputStream.reset()
     *
     * @see markSupported()
     */
    public void reset() {
        // With no mark, this rewinds to the start.
        if( bac == null )
            return;

        // mark always succeed. Even if u past end of stream ot had exceeded the readlimit
        if( mark != -1 )
            position = mark;
        else
            position = 0;
    }

    /**
     * Returns the number of bytes that the producer has written so far, or the final size
     * if it was fixed at construction time.
     */
    public long size() {
        if( bac == null )
            return(0);

        if( sizeIsFinal )
            return(finalSize);

        return( bac.size() );
    }

    /**
     * @see InputSteam.skip(long skipSize)
     */
    public long skip( long skipSize ) {
        if( bac == null )
            return(0);

        // The target is clamped to [0, size], and a negative skipSize moves backward. Example:
        // position 100, size 150, skip 80 moves 50 and returns 50.
        long d = position + skipSize;
        long s = bac.size();
        if( sizeIsFinal )
            s = finalSize;

        if( d > s )
            d = s;
        else if( d < 0 )
            d = 0;

        // skip always succeed. Even if u past end of stream or had exceeded the readlimit
        skipSize = d - position;
        position = d;
            
        return(skipSize);
    }

    //
    // OTHER METHODS
    //

    /**
     * Waits on the cache, 75ms at a time, until data or the end of the stream is available.
     */
    private int waitForData( byte buf[], int offset, int len ) {
        // The loop ends only on data (> 0), END_OF_STREAM or an interrupt, which keeps the thread's
        // interrupt flag set and returns END_OF_STREAM. ByteArrayCache.close() does not
        // notify, so the 75 ms timeout is what notices a direct close. If the writer never writes,
        // closes or fails, the loop keeps polling.
        int     rBytes = ByteArrayCache.END_OF_BUFFER;

        do {
            try {
                // wait() requires holding bac's monitor; the cache's write() and setFailed()
                // notify on that monitor.
                synchronized( bac ) {
                    bac.wait(75);
                }
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                return( ByteArrayCache.END_OF_STREAM );
            } catch(Exception e) {}

            // A failure is only logged here; the read that follows returns END_OF_STREAM and ends
            // the loop.
            if( bac.isFailed() )
                _log.warn(getClass().getName() + ".waitForData() - bac.isFailed() - rBytes: " + ByteArrayCache.END_OF_STREAM + ", EOS: " + ByteArrayCache.END_OF_STREAM + ", EOB: " + ByteArrayCache.END_OF_BUFFER);

            rBytes = bac.read(buf, offset, position, len);
        } while( (rBytes == ByteArrayCache.END_OF_BUFFER) || (rBytes == 0) );

        return( rBytes);
    }

    private int waitForData2( byte buf[], int offset, int len ) {
        int     rBytes = ByteArrayCache.END_OF_BUFFER;

        do {
            try {
                Thread.sleep(75);
            } catch(Exception e) {}

            if( bac.isFailed() )
                _log.warn(getClass().getName() + ".waitForData2() - bac.isFailed() - rBytes: " + ByteArrayCache.END_OF_STREAM + ", EOS: " + ByteArrayCache.END_OF_STREAM + ", EOB: " + ByteArrayCache.END_OF_BUFFER);

            rBytes = bac.read(buf, offset, position, len);
        } while( (rBytes == ByteArrayCache.END_OF_BUFFER) || (rBytes == 0) );

        return( rBytes);
    }

    private int waitForData3( byte buf[], int offset, int len ) {
        int     rBytes = ByteArrayCache.END_OF_BUFFER;

        do {
            Thread.yield();

            if( bac.isFailed() )
                _log.warn(getClass().getName() + ".waitForData3() - bac.isFailed() - rBytes: " + ByteArrayCache.END_OF_STREAM + ", EOS: " + ByteArrayCache.END_OF_STREAM + ", EOB: " + ByteArrayCache.END_OF_BUFFER);

            rBytes = bac.read(buf, offset, position, len);
        } while( (rBytes == ByteArrayCache.END_OF_BUFFER) || (rBytes == 0) );

        return( rBytes);
    }

}
