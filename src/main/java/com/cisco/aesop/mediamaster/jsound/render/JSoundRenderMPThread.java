package com.cisco.aesop.mediamaster.jsound.render;

import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.utils.RangeModel;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.SourceDataLine;

/**
 * The threaded implementation of the <i>render media</i> thread.
 */
public class JSoundRenderMPThread extends MPThread
{
	/**
	 * <i>Render Thread</i> name.
	 */
	public static final String DEFAULT_THREAD_NAME = "Render-JSound";
	
	/**
	 * A generic object used to synchcronize access to the SourceDataLine, AudioInputStream.
	 */
	Integer operationLock = new Integer(2);
	
	
	// Note : all time values are in Millis by default.
	
	boolean stopped_ = false;
	boolean dataRange = false;
	long duration_ = -1, maxFrame_ = -1;
	
	/**
	 * This is the start position in tenths of a percent, from 0 to 1000. Zero means play from the
	 * beginning.
	 */
	long startTenthOfPercent = 0;
	/**
	 * This counts the frames skipped before the first write. It is added to the line position in
	 * getProgress() and cleared on stop.
	 */
	long startFrame = 0L;
	
	/**
	 * This is the tenth-of-percent scale: 1000 is 100% and 250 is 25%.
	 */
	RangeModel tenthOfPercentRangeModel = new RangeModel(0, 1000);
	
	byte[] audioData_ = null;
	AudioInputStream mediaIStream_;
	
    SourceDataLine mediaLine_;
    /**
     * -1 means no stop has been recorded yet, so progress is not corrected.
     */
    int lastProgressFrame_ = -1;
    
    long timeStartIndex = 0;
    long timeTotalIndex = 0;
    long timeStopIndex = 0;
	
	public JSoundRenderMPThread(MPController controller,
								AudioInputStream mediaIStream,
								SourceDataLine mediaLine, 
								long startTenthOfPercentParam,
								RangeModel dataRangeModelParam,
								RangeModel timeRangeModelParam)
	{
		super(controller, DEFAULT_THREAD_NAME);
		
		mediaIStream_ = mediaIStream;
		mediaLine_ = mediaLine;
		startTenthOfPercent = startTenthOfPercentParam;
        
		timeStartIndex = timeRangeModelParam.getValue();
		timeTotalIndex = timeRangeModelParam.getMaximum();
		
        init();
	}
	
	public JSoundRenderMPThread(MPController controller,
								AudioInputStream mediaIStream,
								SourceDataLine mediaLine, 
								long startTenthOfPercentParam,
								long timeStartIndexParam,
								long timeTotalIndexParam)
	{
		super(controller, DEFAULT_THREAD_NAME);
		
		mediaIStream_ = mediaIStream;
		mediaLine_ = mediaLine;
		startTenthOfPercent = startTenthOfPercentParam;
		timeStartIndex = timeStartIndexParam;
		timeTotalIndex = timeTotalIndexParam;
        
        init();
	}
	
	public JSoundRenderMPThread(MPController controller,
								AudioInputStream mediaIStream,
								SourceDataLine mediaLine, 
								long startTenthOfPercentParam)
	{
		this(controller, mediaIStream, mediaLine, startTenthOfPercentParam, 0, -1);
	}
	
	private void init()
	{
		// Without a line, no buffer, frame count or range model is set up, and play() later
		// refuses with "Missing Line".
		if (mediaLine_ == null)
		{
			return;
		}
		
        audioData_ = JavaSoundHelper.getPlaybackDataBuffer(mediaLine_);
        
        maxFrame_ = JavaSoundHelper.getPlaybackFrameDuration(mediaIStream_);
        duration_ = JavaSoundHelper.getDurationMillis(mediaIStream_.getFormat(), maxFrame_);
        
        // If the total index is not set, use the duration.
        
        if (timeTotalIndex <= 0)
        {
        	// The three-argument constructor passes -1 here, so the total falls back to the media
        	// duration in milliseconds.
        	timeTotalIndex = duration_;
        }

		if (_log.isDebugEnabled())
		{
			_log.debug(getClass().getName() + "::init() - timeStartIndex: " + timeStartIndex);
			_log.debug(getClass().getName() + "::init() - timeTotalIndex (adjusted): " + timeTotalIndex);
		}

        
        tenthOfPercentRangeModel.setRangeValue(startTenthOfPercent);
        
        // Time Progress Monitoring
        if (duration_ > 0)
        {
            // When the duration is known, the active range model follows the time domain from 0 to
            // timeTotalIndex. Otherwise it follows the data domain, and dataRange makes
            // getProgress() report frames instead of milliseconds.
            timeRangeModel_ = activeRangeModel_;
            timeRangeModel_.setDomain(0L, timeTotalIndex);
            RangeModel durationTimeModel = new RangeModel(0, duration_);
            
            if (startTenthOfPercent > 0)
            {
            	long chosenValue = durationTimeModel.getValueInRange(tenthOfPercentRangeModel);
            	if (chosenValue > 0)
            	{
            		durationTimeModel.setRangeValue(chosenValue);
            	}
            }

            // Reflect the position, offset by timeStartIndex.
            timeRangeModel_.setRangeValue(timeStartIndex + durationTimeModel.getRangeValue());
        }
        else
        {
            dataRangeModel_ = activeRangeModel_;
            dataRange = true;
        }
        
        // Data Progress Monitoring
        if (maxFrame_ > 0)
        {
            if (dataRangeModel_ == null)
            {
                dataRangeModel_ = new RangeModel(0, maxFrame_);
            }
            else
            {
                dataRangeModel_.setDomain(0L, maxFrame_);
            }
            
            // Reflect the start position from startTenthOfPercent.
            if (startTenthOfPercent > 0)
            {
            	long chosenValue = dataRangeModel_.getValueInRange(tenthOfPercentRangeModel);
            	if (chosenValue > 0)
            	{
            		dataRangeModel_.setRangeValue(chosenValue);
            	}
            }
        }
	}
	
	public synchronized boolean render()
	{
		boolean renderStarted = false;
		
		synchronized (operationLock)
		{
			// play() is run while holding operationLock.
			renderStarted = play();
		}
		
		return renderStarted;
	}
	
	/**
	 * Request the playback of an active (rendering, paused) or ready media thread. 
	 * @return	true if the media can be played, false otherwise.
	 */
	public synchronized boolean play()
	{
		try
		{
			if (workerThread_ == null)
			{
				return false;
			}
			
			synchronized (operationLock)
			{
				if (mediaLine_ == null)
				{
					_log.error(getClass().getName() + ".play - out - Missing Line");
					return false;
				}
			
				synchronized (stateLock_)
				{
					// terminating
					if (checkState(TERMINATING))
					{
						_log.info(getClass().getName() + ".play - out - Worker terminating, cannot play");
						
						return false;
					}
					
					// Playback needs at least state 1. State 7 was ruled out just above.
					if (!checkMinimumState(INITED))
					{
						_log.error(getClass().getName() + ".play - out - Worker is not ready, cannot play");
						
						return false;
					}

					{
						//
						// Open the line.
						//
						if ( !mediaLine_.isOpen() )
						{
							if (_log.isInfoEnabled())
								_log.info(getClass().getName() + ".play - Opening Line for playback");
							
							try
							{
								mediaLine_.open(mediaIStream_.getFormat());
							}
							catch (Exception e)
							{
								e.printStackTrace();
								
								_log.warn(getClass().getName() + ".play - out - Opening Line failed, cannot play");
								
								notify();
								return false;
							}
						}
						else
						{
							// Prepare line for either restart or positioning
							mediaLine_.stop();
							
							// not paused
							if (!checkState(PAUSED))
							{
								if (_log.isInfoEnabled())
									_log.info(getClass().getName() + ".play - Not PAUSED state, flushing line buffer");

								mediaLine_.flush();
							}
						}
						
						// playing
						setState(PLAYING);
						stopped_ = false;
					}
					
					return true;
				}
			}
		}
		finally
		{
			notify();
		}
	}
	
	/**
     * Pauses the media if it is currently playing and stops the line.
     * If the line or thread are not availible, or the media is not playing, then false is returned.
     * @return if media was paused
     */
    public synchronized boolean pause()
    {
    	try
    	{
			if (workerThread_ == null)
			{
				return false;
			}
			
			synchronized (operationLock)
    		{
	            if (mediaLine_ == null)
	    		{    
	            	return false;
	    		}
		
		        synchronized (stateLock_)
		        {          
		            // playing
		            if (!checkState(PLAYING))
		            {
		                return false;
		            }
		            
		            // paused
		            setState(PAUSED);
		            mediaLine_.stop();
		            
		            return true;
		        }
    		}
    	}
    	finally
    	{
    		notify();
    	}
    }
    
    /**
     * Stops the currently active or inactive media item. 
     * @return true if the media item will stop rendering immediately, false otherwise.
     */
    public synchronized boolean stop()
    {
    	boolean calledFromTerminate = false;
    	
    	synchronized (stateLock_)
		{
    		calledFromTerminate = checkState(TERMINATING);
		}
    	
    	try
    	{
			if (workerThread_ == null)
			{
				return false;
			}
			
			synchronized (operationLock)
    		{
	            if (mediaLine_ == null)
	    		{    
	            	return false;
	    		}
				        
		        synchronized (stateLock_)
		        {
		        	// Don't flag as stopped if already stopped.
		            if (checkState(STOPPED) || stopped_)
		            {
		                return false;
		            }
		            
		            setState(STOPPED);
		            mediaLine_.stop();
		            mediaLine_.flush();
		            
		            
		            // Reset the start position.
		            startTenthOfPercent = 0;
		            startFrame = 0;
		            
		            if (timeRangeModel_ != null)
		            {
		            	// Time positions are offset by timeStartIndex, so a stopped item reports
		            	// timeStartIndex rather than 0.
		            	timeRangeModel_.setValue(timeStartIndex);
		            }
		            
		            if (dataRangeModel_ != null)
		            {
		            	dataRangeModel_.setValue(0);
		            }
		            
		            // reset only if marking is supported
		            if (mediaIStream_ != null)
		            {
		            	try
		            	{
		            		if (mediaIStream_.markSupported())
		            		{
			            		// Rewinds to the mark set in run(), so the next play starts from
			            		// the beginning of the stream.
			            		mediaIStream_.reset();
		            		}
		            	}
		            	catch (IOException e)
		            	{
		            		e.printStackTrace();
		            	}
		            }
		            
		            stopped_ = true;
		            
		            return true;
		        }
    		}
    	}
    	finally
    	{
    		// When stop() runs while the state is already 7, no notify() is issued.
    		if (!calledFromTerminate)
    		{
    			notify();
    		}
    	}
    }

	/**
	 * Terminates this thread and releases all resources and references associated with this media item. The
	 * object becomes unstable and should be dereferenced.
	 */
	protected synchronized boolean terminateRequestCore()
	{
		// The line and stream are closed only after the superclass reports termination. A failure
		// while closing makes the result false.
		boolean terminated = super.terminateRequestCore();
		
		if (!terminated)
		{
			return terminated;
		}
		
		// Handle line and stream-related specifics after super has cleaned up all else
        try
        {
	        if (mediaLine_ != null)
	        {
	        	mediaLine_.close();
	        }
	        
	        if (mediaIStream_ != null)
	        {
	        	mediaIStream_.close();
	        }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	terminated = false;
        }
        
        return terminated;
	}

	public synchronized long getProgress()
	{
		long currentFrame = -1;
		long progressInFrames = 0;
		
        if (mediaLine_ != null)
        {
            // The line counts only frames written to it, so the frames skipped at the start in
            // run() are added back to give the position in the whole stream.
            currentFrame = mediaLine_.getFramePosition() + startFrame;
            if (_log.isDebugEnabled())
            {
                _log.debug(getClass().getName() + "::getProgress() - Current FramePosition: " + currentFrame);
            }
        }
        else
        {
            if (_log.isInfoEnabled())
                _log.warn(getClass().getName() + "::getProgress() - Missing Line");
        }
        
        // Check to see if this item is being re-entered.
        // If it is being re-entered, correct the own progress by previous value.
        if (currentFrame >= 0)
        {
	        // After a stop, the line's frame counter keeps counting from the position saved by
	        // setState(STOPPED), so that saved value is subtracted to restart progress from zero. This
	        // applies only while not in state 3 and only once a stop has been recorded.
	        if (lastProgressFrame_ != -1 && !checkState(STOPPED))
	        {
	        	// Make the progress value a frame-relative progress
	        	progressInFrames = currentFrame - lastProgressFrame_;
	        	
	            if (_log.isDebugEnabled())
	            {
	                _log.debug(getClass().getName() + "::getProgressInRange() - Corrected FramePosition: " + progressInFrames);
	            }
	        }
	        else
	        {
	        	progressInFrames = currentFrame;
	        }
        }
        else
        {
        	progressInFrames = 0L;
            if (_log.isDebugEnabled())
            {
                _log.warn(getClass().getName() + "::getProgressInRange() - out: ZERO");
            }
        }

		// Convert the progress to the time domain, offset by timeStartIndex.
        if (!dataRange)
        {
            if (progressInFrames > 0)
            {
                long progressInMillis = JavaSoundHelper.getDurationMillis(mediaIStream_.getFormat(), progressInFrames);
                
                // In the time domain, progress is reported as milliseconds played plus
                // timeStartIndex. Zero or negative frame progress reports timeStartIndex.
                progressInFrames = timeStartIndex + progressInMillis;
            }
            else
            {
            	progressInFrames = timeStartIndex;
            }
            
            if (_log.isDebugEnabled())
            {
                _log.debug(getClass().getName() + "::getProgress() - TimeDomain Position: " + progressInFrames);
            }
        }
        
        updateRangeProgress(progressInFrames);
        return progressInFrames;
	}
	
	/**
	 * This returns timeTotalIndex rather than duration_, because callers may supply their own
	 * total; init() fills it from the duration only when it was not set.
	 */
	public long getDuration()
	{
		// Always use the total index - it has been finalized already if needed.
		return timeTotalIndex;
	}
	
	public void setState(int state)
	{
		synchronized (stateLock_)
		{
			super.setState(state);
			
			// Do any addtional state-specific processes that need to occur.
			switch (state)
			{
				case 3:
				{
					// Remember the line position so getProgress() can correct for it,
					// and drop the start frame offset.
					if (mediaLine_ != null)
					{
						// This is the frame position that getProgress() subtracts on later passes.
						lastProgressFrame_ = mediaLine_.getFramePosition();
					}
					
		            startFrame = 0L;					
					break;
				}
			}
		}
	}

	//
	// ****************************************************************
	// Thread-Worker Methods
	// ****************************************************************
	//

	public void run()
	{
		if (mediaIStream_ == null)
		{
			setState(TERMINATING);
			return;
		}
		
		// If possible allow the stream to restart from positon 0.
        if (mediaIStream_.markSupported())
        {
        	// 100mb
        	mediaIStream_.mark(100 * 1024 * 1024);
        }
		
		synchronized (stateLock_)
		{
			setState(STARTED);
		}
		
		if (startTenthOfPercent > 0)
		{
            if (_log.isInfoEnabled())
            {
                _log.info(getClass().getName() + "::run() - Skipping: TenthOfPercent: " + startTenthOfPercent + 
                		", maxFrame: " + maxFrame_ + ", duration: " + duration_);
            }
            
            long instructedSkipBytes = 0;
            if (maxFrame_ > 0)
            {
                // The start is scaled on the 0..1000 tenth-of-percent scale. For example, 441000
                // frames at 250 gives frame 110250, which is 25% in.
                startFrame = (maxFrame_ * startTenthOfPercent) / 1000L;
    			instructedSkipBytes = JavaSoundHelper.convertFramesToBytes(mediaIStream_.getFormat(), startFrame);
            }
            else if (duration_ > 0)
            {
                // With no frame count, the start is taken from the duration instead. For example,
                // 60000 ms at 250 gives 15000 ms, which is then converted to frames and then to
                // bytes.
                long positionMillis = (duration_ * startTenthOfPercent) / 1000L;
    			long positionFrameOffset = JavaSoundHelper.getDurationFrames(mediaIStream_.getFormat(), positionMillis);
    			instructedSkipBytes = JavaSoundHelper.convertFramesToBytes(mediaIStream_.getFormat(), positionFrameOffset);
            }
            else
            {
            	_log.error(getClass().getName() + "::run() - Can't caculate skip count - No length data found.");
            	
            	// Reset positions as no starting point can be determined.
            	dataRangeModel_.setValue(0);
            	timeRangeModel_.setValue(timeStartIndex);
            }
            
    		if (instructedSkipBytes > 0)
    		{
    			try
    			{
    			    if (_log.isInfoEnabled())
    			    {
    			        _log.info(getClass().getName() + "::run() - Skipping: Bytes: " + instructedSkipBytes + ", Start Frame: " + startFrame);
    			    }
    			    
                	// Remove bytes from the current stream.
                    byte[] skipBuffer = new byte[JSoundRenderMPThread.DEFAULT_SKIP_ARRAY_SIZE];
                    int lastVal = 0;
                    int bufferSize = skipBuffer.length;
                    // The loop ends once the skip count reaches zero or read() returns -1 at end
                    // of stream.
                    while (instructedSkipBytes > 0 && lastVal >= 0)
                    {
                        // the last jump needed MIGHT be smaller than jump value.
                        // Note that the remainder it is small enough to fit an int value.
                        if (instructedSkipBytes < bufferSize)
                        {
                        	// This cast cannot overflow, because the value is below bufferSize,
                        	// which is at most 2048.
                        	bufferSize = (int) instructedSkipBytes;
                        }
                        
                        lastVal = mediaIStream_.read(skipBuffer, 0, bufferSize);
                        
                        instructedSkipBytes -= lastVal;
                    }
        			
    			    _log.log(getClass().getName() + "::run() - Skipping - Last read: " + lastVal + 
    					", Jump value: " + instructedSkipBytes + ", Start Frame: " + startFrame);
    			}
    			catch (Exception e)
    			{
    			    _log.error(getClass().getName() + "::run() - Exception while repositioning: " + e.getMessage(), e);
    				setState(TERMINATING);
				    return;
    			}
    		}
    		else
    		{
			    if (_log.isDebugEnabled())
			    {
			        _log.debug(getClass().getName() + "::run() - Not Skipping: Bytes: " + instructedSkipBytes + ", Start Frame: " + startFrame);
			    }
    		}
		}
		
		// Do not terminate unless the thread is terminated.
        while (!checkState(TERMINATING))
        {
			// Wait until playing is requested before using the thread resources to render.
            waitForState(PLAYING, 0);
			
            if (checkState(PLAYING))
            {
	            renderToLine();
            }
        }
        
		// Do not drain if the thread was terminated.
		if (!checkState(TERMINATING))
		{
			mediaLine_.drain();
		}

		if (mediaLine_ != null)
		{
			mediaLine_.close();
		}
		try
		{
			mediaIStream_.close();
		}
		catch (IOException ioe)
		{
			_log.error(getClass().getName() + "::run() - Exception while closing audio file input stream: " + ioe.getMessage(), ioe);
		}
		
		// This is set only after the line and stream have been closed.
		terminated_ = true;
	}
	
	public static final int DEFAULT_SKIP_ARRAY_SIZE = 2048;

    private long renderToLine()
    {
    	if (_log.isDebugEnabled())
    		_log.debug(getClass().getName() + ".renderToLine()- in");
        
        long totalBytesWritten = 0;

        int numBytesRead = 0;
		
		if ((mediaLine_ != null) && (mediaIStream_ != null))
		{
			//
			// Calls to write() may or may not block depending on
			// the line implementation, thus spin wait until all
			// data is written.
			//
			
			if (_log.isDebugEnabled())
				_log.debug(getClass().getName() + ".renderToLine()- while()");
			
	        // Each pass reads one buffer. The loop ends at end of stream (-1) or on termination.
	        while ( numBytesRead!=-1 && !checkState(TERMINATING))
		    {   
        		waitForState(PLAYING, 0);

                if (checkState(PLAYING))
                {
	                // Playback (re)starts the line only when it is neither active nor running, for
	                // example after play() or pause() stopped it.
	                if (!mediaLine_.isActive() && !mediaLine_.isRunning())
	                {
						mediaLine_.start();
						
						if (_log.isDebugEnabled())
							_log.debug(getClass().getName() + ".renderToLine() - WakeUp - Main - Start Called");
	                }
	
	                try 
	                {
				        numBytesRead = mediaIStream_.read( audioData_,0, audioData_.length );
	                } 
	                catch (IOException ioe) 
	                {
	                    _log.error(getClass().getName() + ".renderToLine() - Exception while reading: " + ioe.getMessage(), ioe);
	                    numBytesRead = -1;
	                }
	                
	                int bytesWritten = 0;
	                int bytesToWrite = numBytesRead;
	                
	                // Leaving on state 3 or 7 drops whatever is left of this chunk. Pausing does
	                // not drop it; the remainder is written after playback resumes.
	                while (bytesToWrite > 0 && !checkState(TERMINATING) && !checkState(STOPPED))
	                {
	                	// When paused mid-chunk, this blocks until playing again and restarts the
	                	// stopped line before writing the rest.
	                	if (!checkState(PLAYING))
	                	{
	                        waitForState(PLAYING, 0);
	        				
                            if (!checkState(PLAYING))
                            {
                            	continue;
                            }

			                if (!mediaLine_.isActive() && !mediaLine_.isRunning())
			                {
								mediaLine_.start();
								
								if (_log.isDebugEnabled())
									_log.debug(getClass().getName() + ".renderToLine() - WakeUp - Write - Start Called");
			                }
	                	}  

		                // Writes resume at offset bytesWritten, which is reset to the running
		                // total after each call. For example, with 4096 bytes read and a first
		                // write of 1000, 3096 bytes remain and the next write starts at offset
		                // 1000.
		                bytesWritten=mediaLine_.write(audioData_,bytesWritten ,bytesToWrite);
			            bytesToWrite-=bytesWritten;
		                bytesWritten=numBytesRead-bytesToWrite;
	                }
	                
		            // Only the bytes actually written are counted, so a chunk cut short by stop or
		            // terminate adds less than numBytesRead.
		            totalBytesWritten += (numBytesRead-bytesToWrite);
                }
		    }
			
			if (_log.isDebugEnabled())
				_log.debug(getClass().getName() + ".renderToLine()- while() - after - " +
						"State: " + getStateString() + ", " +
						"bytesRead: " + numBytesRead);
			
			if ( numBytesRead < 0 )
			{ 
				if (_log.isDebugEnabled())
					_log.debug(getClass().getName() + ".renderToLine()- END_OF_MEDIA");
				
				// The drain runs only if state 8 actually took effect. The sleep then covers the
				// line's remaining buffer before the controller receives the stop event.
				setState(END_OF_MEDIA);
				
				if (checkState(END_OF_MEDIA))
				{
					mediaLine_.drain();
				}
				
				long sleepTime = JavaSoundHelper.getBufferDrainMillis(mediaLine_);
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException ie)
				{
				}
				
				if (mpController_ != null) mpController_.stopMPEvent();
			}
			
			// A read of zero bytes without end of stream is passed to the controller as a pause
			// event.
			if ( numBytesRead == 0 )
			{ 
				if (_log.isDebugEnabled())
					_log.debug(getClass().getName() + ".renderToLine()- END_OF_BUFFER");
				
		        if (mpController_ != null) mpController_.pauseMPEvent();
			}
        
	        if (_log.isDebugEnabled())
	        	_log.debug(getClass().getName() + ".renderToLine()- out");
		}
        
        return totalBytesWritten;
    }
}
