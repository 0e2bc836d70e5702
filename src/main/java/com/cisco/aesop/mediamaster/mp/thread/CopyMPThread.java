package com.cisco.aesop.mediamaster.mp.thread;

import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * CopyMPThread - Copies from a raw data stream into a cache stream
 * 
 * 
 * @see com.cisco.aesop.mediamaster.mp.MPThread
 * 
 */
public class CopyMPThread
	extends MPThread
{
    public static final String      DEFAULT_THREAD_NAME         = "Copy-Stream";
    public static final int         DEFAULT_READ_BUFFER_SIZE    = 4096;
   
	/**
	 * The lock order is this object's monitor, then operationLock, then stateLock_. play, pause
	 * and stop all follow it.
	 */
	Integer                         operationLock               = new Integer(STARTED);
	
	/**
	 * Stops a second stop() from acting after the state has moved on from STOPPED, for example to
	 * TERMINATING. play() clears it.
	 */
	boolean                         stopped_                    = false;
	/**
	 * Set once opening the URL fails. play() then never tries the URL again, and run() terminates.
	 */
	boolean                         urlStreamError_             = false;
	
	
	URL                             iUrl_;
	InputStream		                iStream_;
	OutputStream                    oStream_;
    
    long							duration_;
    /**
     * An estimate refreshed on every read: bytes copied so far plus what the input reports as
     * available. It can grow while copying.
     */
    long							toCopyBytes_;
    long							copiedBytes_;
    /**
     * A snapshot of copiedBytes_ taken whenever the state becomes STOPPED.
     */
    long                            lastByteCount_;

    int                             readBufferSize_;
			
	byte                            data_[]                     = null;
	
	
	/**
	 * Class Constructor - Create a CopyMPThread wit specified InputStream derived from
	 * source data and the OutputStream into which it's written to cache it locally. Note
	 * that the CopyMPThread is NOT started upon creation, the start() method must be called
	 * after successful creation of this new instance.
	 *  
	 * @param mpController (MPController)
	 * @param inputStream (InputStream)
	 * @param outputStream (OutputStream)
	 */
	public CopyMPThread(MPController mpController, InputStream inputStream, OutputStream outputStream)
	{
	    this(mpController, inputStream, outputStream, 0);
	}
	
    /**
     * Class Constructor - Create a CopyMPThread wit specified InputStream derived from
     * source data and the OutputStream into which it's written to cache it locally. Note
     * that the CopyMPThread is NOT started upon creation, the start() method must be called
     * after successful creation of this new instance.
     *  
     * @param mpController (MPController)
     * @param inputStream (InputStream)
     * @param outputStream (OutputStream)
     */
    public CopyMPThread(MPController mpController, InputStream inputStream, OutputStream outputStream, int bufferSize)
    {
        // The shared constructor stores the output stream and buffer size first. init() has to run
        // after the source is stored, because it checks the source.
        this(mpController, outputStream, bufferSize);
            
        iStream_        = inputStream;
        
        init();
    }
	
	/**
	 * Class Constructor - Create a CopyMPThread wit specified InputStream derived from
	 * source data and the OutputStream into which it's written to cache it locally. Note
	 * that the CopyMPThread is NOT started upon creation, the start() method must be called
	 * after successful creation of this new instance.
	 *  
	 * @param mpController (MPController)
	 * @param source (URL)
	 * @param outputStream (OutputStream)
	 */
	public CopyMPThread(MPController mpController, URL source, OutputStream outputStream)
	{
        this(mpController, source, outputStream, 0);
	}
    
    /**
     * Class Constructor - Create a CopyMPThread wit specified InputStream derived from
     * source data and the OutputStream into which it's written to cache it locally. Note
     * that the CopyMPThread is NOT started upon creation, the start() method must be called
     * after successful creation of this new instance.
     *  
     * @param mpController (MPController)
     * @param source (URL)
     * @param outputStream (OutputStream)
     */
    public CopyMPThread(MPController mpController, URL source, OutputStream outputStream, int bufferSize)
    {
        this(mpController, outputStream, bufferSize);
            
        iUrl_           = source;
        
        init();
    }
	
	/**
     * Class Constructor - Create a CopyMPThread with the OutputStream into which the source
     * data is written and the read buffer size (default size if not positive).
     *  
     * @param mpController (MPController)
     * @param outputStream (OutputStream)
     * @param bufferSize (int)
     */
    protected CopyMPThread(MPController mpController, OutputStream outputStream, int bufferSize)
    {
        super(mpController, DEFAULT_THREAD_NAME);
 
        oStream_        = outputStream;

        // Zero or a negative size falls back to 4096 bytes.
        if(bufferSize <= 0)
            bufferSize  = DEFAULT_READ_BUFFER_SIZE;
        readBufferSize_ = bufferSize;
    }
    
    private void initWithInputStream()
    {
        if(iStream_ == null)
            return;
        
            
    }
    
    /**
     * Logs any failure, sets urlStreamError_ and returns null rather than throwing. It runs on the
     * caller's thread inside play().
     */
    private InputStream initUrlStream()
    {
        if(iUrl_ == null)
            return null;
        
        InputStream     rVal    = null;
        
        try
        {
            _log.info(getClass().getName()+"::initUrlStream() - Opening Input Stream: "+iUrl_);
            
            rVal                = iUrl_.openStream();
            
            _log.info(getClass().getName()+"::initUrlStream() - Opened Input Stream: "+iUrl_);
        }
        catch(Exception e)
        {
            _log.error(getClass().getName()+"::initUrlStream() - Could not get Url Stream to read data from due to Exception: "+e.getMessage(),e);
            urlStreamError_         = true;
        }
        
        return rVal;
    }
    
	private void initWithUrl()
	{
		if(iUrl_ == null)
			return;
			
	}
	
    
	/**
	 * When the source or the output stream is missing, it returns early. data_ and dataRangeModel_
	 * then stay null, and play() and run() refuse to copy.
	 */
	private void init()
    {
        if(iStream_ != null)
        {
            initWithInputStream();
        }
        else if (iUrl_ == null)
		{
			_log.error(getClass().getName()+"::init() - Missing Input Stream or URL, can't download");
			return;
		}
        else
        {
            initWithUrl();
        }
		
		if(oStream_ == null)
		{
			_log.error(getClass().getName()+"::init() - Missing Cache Stream, can't download");
		    return;
		}
        
        data_								= new byte[readBufferSize_];
        
        duration_							= 0;
        toCopyBytes_                        = 0;
        copiedBytes_                        = 0;
        
        // This is the same object, not a copy. The domain that getProgress() sets on the data
        // model also bounds the progress model.
        dataRangeModel_                     = activeRangeModel_;
    }
    
    
    /**
     * Starts copying; same as play() under the operation lock.
     */
    public synchronized boolean copy()
    {
        // Java monitors are reentrant, so play() can take operationLock again without blocking.
        synchronized(operationLock)
        {
    	    return play();
        }
    }

    
    
	
	/**
	 * Start or resume copying the stream.
	 * 
	 * @return boolean - success/failure
	 */
    public synchronized boolean play()
    {
    	boolean		rVal							= false;
    	
    	try
    	{
	        // workerThread_ is set only by start(), so play() before start() returns false.
	        if(workerThread_						== null)
	            return rVal;
	        
	        synchronized(operationLock)
	    	{
		        // The URL stream is opened lazily here on the first play, not in the constructor
		        // or run().
		        if(iStream_                         == null)
		        {
		            // there is only one opportunity to connect the URL stream,
		            // after a failure no further attempt is made.
		            if(iUrl_ != null && !urlStreamError_)
		            {
		                iStream_                    = initUrlStream();
		            }
		            
		            if(iStream_                     == null)
		            {
		                return rVal;
		            }
		        }
	        	
	        	if(oStream_							== null)
	        		return rVal;
	        	
		        synchronized(stateLock_)
		        {
		            if(checkState(TERMINATING))
		                return rVal;

		            // Play is refused until run() has set at least STARTED.
		            if(!checkMinimumState(INITED))
		            {
	                	return rVal;
		            }
		            
		            setState(PLAYING);
	        		stopped_                        = false;
		            
		            rVal						= true;
		        }
		     }
	    }
    	finally
    	{
    	    // Wakes the worker blocked in waitForState(PLAYING) on this monitor. It runs on every
    	    // exit path, including a failed play.
    	    notify();
    	}
    	
    	return rVal;
    }
    
    /**
     * Pause the copy operation; the output stream is flushed.
     * @return
     */
    public synchronized boolean pause()
    {
    	boolean	rVal		= false;
        
        try
        {
            if(workerThread_                        == null)
                return rVal;
            
        	synchronized(operationLock)
        	{
		        if(iStream_                         == null)
		            return rVal;
		        
	        	if(oStream_			== null)
	        		return rVal;
            
	            synchronized(stateLock_)
	            {
            
	                // Pause is only possible from PLAYING. The flush pushes everything copied so
	                // far into the cache stream.
	                if(!checkState(PLAYING))
	                	return rVal;
	                setState(PAUSED);
	                
	                try
	                {
	                    oStream_.flush();
	                }
	                catch(IOException e)
	                {
	                    _log.warn("Could not flush OutputStream", e);
	                }
	                
	        		rVal				= true;
            	}
            }
        }
    	finally
    	{
    	    notify();
    	}
    	
    	return rVal;
    }
    
    /**
     * Stop the copy operation; the output stream is flushed.
     * @return
     */
    public synchronized boolean stop()
    {
    	boolean terminating;
    	boolean rVal	= false;
    	
    	synchronized(stateLock_)
    	{
    		// Read before any other lock is taken. When termination calls stop(), notify() is
    		// skipped here because terminateRequest() notifies itself.
    		terminating	= checkState(TERMINATING);
    	}
    	
    	try
    	{
	    	if(workerThread_						== null)
	    	    return false;
	    	
	    	synchronized(operationLock)
	    	{
		        if(iStream_                         == null)
		            return false;
		        
		    	if(oStream_				== null)
		    		return false;
	    	
		    	synchronized(stateLock_)
		    	{
		    		// A repeated stop returns false without flushing again.
		    		if(checkState(STOPPED) || stopped_)
		    			return false;
		    		
		    		setState(STOPPED);
		            
		            try
		            {
		                oStream_.flush();
		            }
		            catch(IOException e)
		            {
		                _log.warn("Could not flush OutputStream", e);
		            }
		    		stopped_			= true;
		    		
		    		rVal				= true;
		    	}
	       }
	   	}
    	finally
    	{
    	    if(!terminating)
    	        notify();
    	}
    	
        return rVal;
    }
    
    /**
     * Return the current position within the stream it has transferred within this copy operation
     * @return
     */
    public synchronized long getProgress()
    {
    	// With no output stream, progress is always 0.
    	if(oStream_ == null)
    		return 0;

    	long		rVal	= copiedBytes_;
    	
    	// The domain follows the current size estimate. For example, 8192 bytes copied of an
    	// estimated 20480 gives a domain of 0..20480 and a value of 8192. A value outside the
    	// domain reports 0.
    	if(rVal != 0 && toCopyBytes_ != 0)
    	{
    	    if(dataRangeModel_.getMaximum() != toCopyBytes_)
    	        dataRangeModel_.setDomain(0, toCopyBytes_);
    	    
    	    if(!dataRangeModel_.isInDomain(rVal))
    	        rVal    = 0;
    	}
    	
        updateRangeProgress(rVal);
        
        return rVal;
    }
    
    /**
     * Return the estimated duration of the stream being transferred within this copy operation
     * @return
     */
    public long getDuration()
    {
    	return duration_;
    }

    /**
     * Set the state of the copy thread and perform "on-state" functions.
     */
    @Override
    public void setState(int state)
    {
    	// Holding stateLock_ keeps the state change and the STOPPED byte-count snapshot together
    	// for other threads.
    	synchronized(stateLock_)
    	{
    		super.setState(state);
    		
    		switch(state)
    		{
    			case STOPPED:
    			    if(iStream_ != null)
    			    {
    			        lastByteCount_  = copiedBytes_;
    			    }
    				break;
    			case WAIT_FOR_MEDIA:
    			    break;
    		}
    	}
    }
    
    
	public void run()
	{
	    // Ends in TERMINATING when there is no source or the URL already failed, so start()
	    // returns false.
	    if((iStream_ == null && iUrl_ == null) || (iUrl_ != null && urlStreamError_))
	    {
	        _log.error(getClass().getName()+"::run() - out - Terminating, Missing download source data");
	        
	        setState(TERMINATING);
	        return;
	    }
	    
        if(oStream_                             == null)
        {
            _log.error(getClass().getName()+"::run() - out - Terminating, Missing Cache Stream");
            
            setState(TERMINATING);
            return;
        }
    	
        boolean     markedForPlay                   = false;
        
        synchronized(stateLock_)
        {
            // STARTED releases start(), which is spinning in yieldForState.
            setState(STARTED);
        }
        
    	while(!checkState(TERMINATING) && !checkState(END_OF_MEDIA))
    	{
    		// Waits with no time limit. It returns on PLAYING, TERMINATING or END_OF_MEDIA.
    		waitForState(PLAYING, 0);
    		
    		if(!checkState(TERMINATING))
    		{
    			if(!markedForPlay && iStream_ != null)
    			{
			        // The mark is set once, on the first play, and only if the stream supports it.
			        // The read limit is 100 * 1024 * 1024 = 104,857,600 bytes.
			        if(iStream_.markSupported())
    			        iStream_.mark(100 * 1024 * 1024);
			        
			        markedForPlay               = true;
    			}
    			
    			// After a read or write failure copyToStream leaves PLAYING, so the loop waits
    			// for the next play before calling copyToStream again.
    			copyToStream();
            }
    	}
    	
        // The streams are closed only here, after the loop ends on TERMINATING or END_OF_MEDIA.
        try
        {
            oStream_.close();
        }
        catch(IOException e)
        {
            _log.warn("Exception while closing output stream:", e);
        }
        
        // the URL stream is only opened by play(), it may still be missing here
        if(iStream_ != null)
        {
            try
            {
                iStream_.close();
            }
            catch(IOException e)
            {
                _log.warn("Exception while closing input stream:", e);
            }
        }
        
    	// Marks the end of run(), so terminateRequestCore ignores later requests.
    	terminated_							= true;
    }
    
    
    /**
     * Write data from current position in InputStream into a local OutputStream
     * 
     * @return long - # of bytes read into buffer
     */
    private long copyToStream()
    {
        if(_log.isDebugEnabled())
            _log.debug("CopyMPThread.copyToStream()- in");
        
        if(oStream_					                    == null)
            return 0;

        if(iStream_                                     == null)
            return 0;
        
        boolean 			readFailed              	= false;
        boolean 			writeFailed					= false;
        int					byteCount					= 0;
        
        long				durationStart				= 0;
        long				durationEnd					= 0;
        long				readDuration				= -1;
        
        long				copied						= 0;
        
        int					bytesRead					= 0;
        
        int                 bytesWritten                = 0;
        
        float               rate                        = 0;
        
        if(_log.isInfoEnabled())
            _log.info("CopyMPThread.copyToStream()- while()");
        
        // Ends on end of stream (-1), TERMINATING or a write failure. A read failure breaks out
        // directly.
        while(byteCount != -1 && !checkState(TERMINATING) && !writeFailed)
        {
        	if(readDuration != -1)
        	{
        		// The rate uses the previous read. byteCount / readDuration is float division,
        		// so 4096 bytes in 3 ms gives about 1365 bytes/ms, and 100 bytes in 200 ms gives 0.5.
        		if(readDuration > 0)
        		{
        		    // bytes per millisecond of the last read
        		    rate                                 = (float)byteCount / readDuration;
        		    
        		    if(rate > 0.001)
                    {
                        // For example, 50,000 bytes to copy at 1365 bytes/ms gives a duration of
                        // 36 ms.
                        duration_                            = (long)(toCopyBytes_ / rate);
                    }
                    else
                    {
                        // Slow or zero rates are floored at 0.001 bytes/ms, so 50,000 bytes gives
                        // 50,000,000 ms.
                        duration_                            = (long)(toCopyBytes_ / 0.001);
                        
                        if(_log.isDebugEnabled())
                        {
                            _log.debug("Copy Statistics: Rate("+rate+" Bytes/ms), Duration("+duration_+" ms)");
                        }
                    }
        		}
        	}

        	// Reset so that a read returning no data does not feed a stale time into the next
        	// estimate.
        	readDuration				= -1;
    		byteCount					= 0;
    		
    		durationStart				= System.currentTimeMillis();

    		try
			{
                readFailed              = false;
                // available() is only what can be read now without blocking, not the total length.
                // It is often 0.
                byteCount				= iStream_.available();
                toCopyBytes_		    = copiedBytes_ + byteCount;
                
				byteCount				= iStream_.read(data_, 0, data_.length);
			}
			catch (IOException e)
			{
				_log.warn("Exception while reading: ", e);
    	        readFailed								= true;
    	        break;
			}
    		
            // A pause takes effect only after a read completes. The bytes already read are held
            // and written once PLAYING or TERMINATING is reached.
            if(!checkState(PLAYING))
            	waitForState(PLAYING, 0);
            
            
			bytesRead							= byteCount;
	        bytesWritten                        = 0;
	        
            // A read of -1 makes this negative, so nothing is written for the end-of-stream read.
            int     remainingBytesToWrite       = bytesRead;
            int     writeNow                    = remainingBytesToWrite;
            
            // OutputStream.write writes the whole range or throws, so this normally runs once per
            // read.
            while(remainingBytesToWrite > 0)
            {   
                writeNow                        = remainingBytesToWrite;
                
                try
                {
                    oStream_.write(data_, bytesWritten, writeNow);
                }
                catch(IOException e)
                {
                    _log.warn("Exception while writing: ", e);
                    writeFailed				= true;
                    break;
                }
                
                bytesWritten                += writeNow;
                remainingBytesToWrite       -= writeNow;
            }
            
            // Leaves the outer loop without counting the failed chunk as copied.
            if(remainingBytesToWrite > 0)
                break;
			
			copied								+= bytesWritten;
			copiedBytes_						+= bytesWritten;
			
			durationEnd							= System.currentTimeMillis();
			
			// Only reads that returned data are timed, so zero-byte and end-of-stream reads do not
			// change the rate.
			if(byteCount > 0)
			    readDuration				    = durationEnd - durationStart;
        }
        
        if(_log.isInfoEnabled())
            _log.info("CopyMPThread.copyToLine()- while() - after");

        if(readFailed)
        {
            _log.warn("CopyMPThread.copyToLine()- READ_FAILED");
            synchronized(stateLock_)
            {
                if(checkState(PLAYING))
                    setState(STOPPED);
            }
        }
        else if(writeFailed)
        {
            _log.warn("CopyMPThread.copyToLine()- WRITE_FAILED");
            synchronized(stateLock_)
            {
                if(checkState(PLAYING))
                    setState(STOPPED);
            }
        }
        else if(byteCount < 0)
        {
            // Reached only on end of stream, not on a read or write failure or on termination.
            _log.info("CopyMPThread.copyToLine()- END_OF_MEDIA");
            
            setState(END_OF_MEDIA);
            
            // Flushes only if no other thread changed the state since the line above.
            if(checkState(END_OF_MEDIA))
            {
                try
                {
                    oStream_.flush();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            // The controller is told after the flush, and only when one was given.
            if(mpController_ != null)
            {
                mpController_.stopMPEvent();
            }
        }
        
        if(_log.isDebugEnabled())
            _log.debug("CopyMPThread.copyToStream()- out - Copied: "+copied);
        
        return copied;
    }
    
}
