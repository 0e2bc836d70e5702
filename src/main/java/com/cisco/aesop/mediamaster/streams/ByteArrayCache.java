package com.cisco.aesop.mediamaster.streams;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class <code>ByteArrayCache</code> implements a cache to store a byte array to pull access a byte
 * array without having to deal with a contiguous array copy.
 */
public class ByteArrayCache {
    // class variables

    static final int DEFAULT_SAMPLING_HZ = 8000;
    static final int DEFAULT_CHANNEL_NB = 1;
    static final int DEFAULT_BYTE_SAMPLE = 1;
    static final int DEFAULT_FRAME_SIZE = DEFAULT_CHANNEL_NB * DEFAULT_BYTE_SAMPLE * DEFAULT_SAMPLING_HZ;
    /**
     * Every chunk in buffetList has this size: 1 * 1 * 8000 * 2 = 16000 bytes. read() finds byte
     * offset o in chunk o / 16000 at position o % 16000, so all chunks must keep this size.
     */
    static final int DEFAULT_BUFFET_SIZE = DEFAULT_FRAME_SIZE * 2;
    static final int DEFAULT_CAPACITY_RATIO = 45;
    /**
     * 16000 * 45 = 720000 bytes. The long cast keeps the product out of int arithmetic.
     */
    static final long DEFAULT_CAPACITY_SIZE = (long)DEFAULT_BUFFET_SIZE * DEFAULT_CAPACITY_RATIO;

    public static final int END_OF_STREAM = -1;
    /**
     * This is equal to 0, so a read of 0 bytes and "no data yet" are the same signal to callers.
     */
    public static final int END_OF_BUFFER = 0;
    
    // instance variables
    String cacheId = null;
    boolean enforceCapacity = false;
    long capacity = DEFAULT_CAPACITY_SIZE;
    /**
     * count is the total number of bytes written, and read() uses it as the end bound.
     */
    long count = 0;
    ArrayList buffetList;
    Object dataDescriptor;
    boolean closed = false;
    boolean producerFailure = false;
    /**
     * Write position: the index of the current chunk and the next free byte inside it.
     */
    int buffetIndex = 0;
    int buffetOffset = 0;
    

    /**
     * Default Constructor <code>ByteArrayCache</code> set capacity to default and non-strict.
     */
    public ByteArrayCache() {
        this(null, 0, false);
    }

    /**
     * Constructor <code>ByteArrayCache</code> with no capacity limit.
     *
     * @see ByteArrayCache(cacheId, capacity, enforceCapacity) as
     * <code>ByteArrayCache(cacheId, 0, false)</code>.
     */
    public ByteArrayCache( String cacheId ) {
        this(cacheId, 0, false);
    }

    /**
     * Constructor <code>ByteArrayCache</code> as a ByteArrayCache
     *
     * @param cacheId - an identifier for this cache
     * @param capacity - if greater than 0, constrain cache to this capacity; 0 means no capacity limit
     * @param enforceCapacity - if true, prevent writes if size > constraint; false means you capacity is not enforced
     */
    public ByteArrayCache( String cacheId, long capacity, boolean enforceCapacity ) {
        // init parameters
        this.cacheId = cacheId;
        if( this.cacheId == null )
            this.cacheId = "default";

        this.capacity = capacity;
        // A negative capacity is treated as 0, which means no limit.
        if( this.capacity < 0 )
            this.capacity = 0;

        this.enforceCapacity = enforceCapacity;
        // A cache without a limit has nothing to enforce, so enforcement is switched off.
        if( this.capacity == 0 )
            this.enforceCapacity = false;

        // init state
        count = 0;
        closed = false;
        buffetIndex = 0;
        buffetOffset = 0;

        // init ancillary storage
        buffetList = new ArrayList(DEFAULT_CAPACITY_RATIO);

        dataDescriptor = null;
    }

    /**
     * Constructor <code>ByteArrayCache</code> as a ByteArrayCache with an external data descriptor
     *
     * @param cacheId - an identifier for this cache
     * @param capacity - if greater than 0, constrain cache to this capacity; 0 means no capacity limit
     * @param enforceCapacity - if true, prevent writes if size > constraint; false means you capacity is not enforced
     * @param dataDescriptor - an object fully describing the data stored in this cache
     */
    public ByteArrayCache( String cacheId, long capacity, boolean enforceCapacity, Object dataDescriptor ) {
        this(cacheId, capacity, enforceCapacity);
        this.dataDescriptor = dataDescriptor;
    }


    

    // PUBLIC INSTANCE METHODS

    /**
     * Returns the number of bytes that can be added to the byte array without exceeding the specified capacity.
     * <ul>
     * <li>A return value of 0 means the cache is full or is has no capacity (@see @size() and @see @capacity()).</li>
     * <li>A return value of -1 means the cache does not enforce a capacity limit.</li>
     * </ul>
     *
     * @return number of bytes that can be added to the byte array without exceeding the specified capacity or -1.
     */
    public long available() {
        if( enforceCapacity ) {
            // write() does not truncate at capacity, so count may exceed capacity and this value
            // can be negative.
            return (capacity - count);
        } else {
            return (-1);
        }
    }

    /**
     * Returns the capacity of the byte array.
     *
     * @return size limit of the byte array.
     */
    public long capacity() {
        return (capacity);
    }

    /**
     * Closes and seals the byte array.
     * No more writes are possible.
     */
    public synchronized void close() {
        closed = true;
    }

    /**
     * Returns the identifier associated with this byte array cache.
     *
     * @return cache identifier. 
     */
    public String getCacheId() {
        return (cacheId);
    }

    /**
     * Returns an object describing the nature and content of this byte array.
     *
     * @return data descriptor provided a initialization.
     */
    public Object getDataDescriptor() {
        return (dataDescriptor);
    }

    /**
     * Returns whether or not the byte array has been closed and sealed.
     *
     * @return true if the byte array has been closed and sealed.
     */
    public boolean isClosed() {
        return(closed);
    }

    /**
     * Returns whether or not the byte array stream producer has failed
     *
     * @return true if the byte array stream producer has failed
     */
    public synchronized boolean isFailed() {
        return(producerFailure);
    }

    /**
     * Forces producer failure state
     *
     */
    public synchronized void setFailed() {
        
        producerFailure = true;
        // Wakes readers waiting on this cache's monitor so they see the failure.
        notifyAll();
    }
    

    /**
     * Reads data from the cache into a suppied buffer.
     *
     * @param buff - buffer to write the data to from the byte array
     * @param startPos - at what point in the buffer to put the data
     * @param offset - where to start reading the data within the byte array from
     * @param len - maximum number of bytes to read
     * @return <ul>
     * <li>a positive number (1 &lt;= rb &lt;= len) which is the number of bytes read from the cache</li>
     * <li>@see #END_OF_BUFFER to indicate there is no more data available yet and the cache is not closed</li>
     * <li>@see #END_OF_STREAM to indicate there is no more data and cache is closed</li>
     * <li>@see #END_OF_STREAM to indicate the producer stream has failed as indicated by ByteArrayCache::setFailed()</li>
     * </ul>
     */
    public synchronized int read( byte[] buff, int startPos, long offset, int len ) {
        if( isFailed() )
            return( END_OF_STREAM );
        
        // When offset is at or past count, the result is 0 while the writer may still add data and
        // END_OF_STREAM once the cache is closed.
        long available = count - offset;
        if( available <= 0 ) {
            if( closed )
                return ( END_OF_STREAM );
            else
                return(0);
        }

        int     read = 0, tmpLen;
        byte[]  a;
        // Example: offset 20000 maps to chunk 1 at position 4000.
        int     buffIndex = (int)(offset / DEFAULT_BUFFET_SIZE);
        int     buffOffset = (int)(offset % DEFAULT_BUFFET_SIZE);

        int tmpLen2 = 0;

        // Each pass copies no more than the remaining len, the bytes still unread, and the bytes
        // left in the current chunk.
        while( (len > 0) && (available > 0) && (!producerFailure) ) {
            a = (byte[]) buffetList.get(buffIndex);

            tmpLen = len;
            if( len > available )
                tmpLen = (int)available;

            tmpLen2 = DEFAULT_BUFFET_SIZE - buffOffset;
            if( tmpLen > tmpLen2 )
                tmpLen = tmpLen2;

            // buff must have room for the copied bytes from startPos onward; otherwise
            // System.arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(a, buffOffset, buff, startPos, tmpLen);

            read += tmpLen;

            startPos += tmpLen;
            len -= tmpLen;

            buffOffset = buffOffset + tmpLen;
            if( buffOffset >= DEFAULT_BUFFET_SIZE ) {
                buffIndex++;
                buffOffset = 0;
            }

            // calculate available space for caller to optimize data copying
            available = (count - offset) - read;
        }

        return (read);
    }

    /**
     * Releases any ancillary structures of the byte cache
     */
    public synchronized void release() {
        releaseForReuse();

        buffetList = null;

        // reset() reopens the cache, so closed is set again here; later writes then return -1
        // instead of reaching the null list.
        closed = true;
    }

    /**
     * Enables reusing the byte cache but removes any ancillary structures of the byte cache
     */
    public synchronized void releaseForReuse() {
        // reset basic info
        reset();

        // clear buffers
        if( buffetList != null )
            buffetList.clear();
    }

    /**
     * Clears all of the basic byte array format information.
     *
     * Does not clear the cache identifier, capacity and enforced configuration.
     */
    public synchronized void reset() {
        count = 0;
        buffetIndex = 0;
        buffetOffset = 0;
        closed = false;
        producerFailure = false;
    }

    /**
     * Reset the configuration of the cache.
     *
     * Capacity can only be increased. That is if the new value is less than the current value, it is not changed.
     * Nothing is changed either once the current capacity is positive and enforced.
     *
     * @param capacity
     * @param enforceCapacity
     **/
    public void setCapacity( long capacity, boolean enforceCapacity ) {
        // don't allow to change capacity once space constrained
        if( (this.capacity > 0) && (this.enforceCapacity) )
            return;

        // don't decrease capacity
        if( capacity <= 0 )
            return;
        // Example: with capacity 1000 unenforced, setCapacity(500, true) is ignored, while
        // setCapacity(2000, true) applies and blocks any further change.
        if( capacity < this.capacity )
            return;

        this.capacity = capacity;
        this.enforceCapacity = enforceCapacity;
    }

    public void setDataDescriptor(Object dataDescriptor) {
        this.dataDescriptor = dataDescriptor;
    }
    

    /**
     * Returns the number of bytes present in the byte array
     *
     * @return number of bytes present in the byte array
     */
    public long size() {
        return(count);
    }

    //
    // PUBLIC INSTANCE METHODS - other
    //

    /**
     * Writes data to the cache.
     *
     * @param buff - buffer to read the data from
     * @param offset - at what point in the buffer to get the data
     * @param len - maximum number of bytes to write
     * @return the number of bytes actually written to the cache, 0 if the enforced capacity is reached
     * or -1 if the cache has been closed
     */
    public synchronized int write( byte[] buff, int offset, int len ) throws IOException {
        // Waiting readers are woken so they can observe the end of the stream.
        if( closed ) {
            notifyAll();
            return(-1);
        }
        
        // When the cache is full and the limit is enforced, it closes itself and returns 0.
        if(
            enforceCapacity
            &&
            (count >= capacity)
        ) {
            close();
            notifyAll();
            return(0);
        }

        int     writeLen, remainingLen = len;
        int     written = 0;
        byte[]  a;

        while( remainingLen > 0 ) {
            // A chunk is appended when the current one is full or none exists yet. The decrement
            // for an empty list makes the increment below land on index 0.
            if( (buffetOffset >= DEFAULT_BUFFET_SIZE) || (buffetList.isEmpty()) ) {
                if( buffetList.isEmpty() )
                    buffetIndex--;

                byte[] newBuff = new byte[DEFAULT_BUFFET_SIZE];
                buffetList.add(newBuff);

                  ++buffetIndex;
                buffetOffset = 0;
            }

            a = (byte[])buffetList.get(buffetIndex);

            // -- calculate amount of write space available in the current buffet
            writeLen = DEFAULT_BUFFET_SIZE - buffetOffset;
            if( writeLen < 0 )
                continue;

            // -- set amount to write to the lowest value between remaining data and buffet free space
            if( remainingLen <= writeLen )
                writeLen = remainingLen;

            // buff must hold len bytes starting at offset.
            System.arraycopy(buff, offset, a, buffetOffset, writeLen);
            // increment buffet pointers
            buffetOffset += writeLen;

            // increment data pointers
            count += writeLen;
            offset += writeLen;
            remainingLen -= writeLen;
            written = writeLen + written;
        }

        // The last write may overshoot capacity. The cache closes once count reaches capacity, so
        // the next write returns -1.
        if(
            enforceCapacity
            &&
            (count >= capacity)
        ) {
            close();
        }
        
        // Wakes readers blocked in ByteArrayCacheInputStream.waitForData().
        notifyAll();
        return (written);
    }     

    //
    // OTHER METHODS
    //

    public void disableEnforceCapacity() {
        // After this call, available() returns -1 and write() no longer closes the cache on
        // capacity.
        enforceCapacity = false;
    }
}
