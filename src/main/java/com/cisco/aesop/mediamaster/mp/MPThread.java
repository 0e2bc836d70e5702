package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.utils.RangeModel;

/**
 * MPThread - This is the base Message Processor Thread. It provides common thread execution components for all specialized message
 * processor threads and can be subclassed to provide these services for use with Message Processor thread execution.
 * 
 * @see com.cisco.aesop.mediamaster.mp.MPThreadIFC
 * @see com.cisco.aesop.mediamaster.mp.MPThread
 * 
 */
public abstract class MPThread
	implements MPThreadIFC
{	
	/**
	 * Worker threads are named "MPThread[n]" plus "-" and the given name, so this prefix and
	 * start() build names the same way.
	 */
	public static final    String     DEFAULT_THREAD_NAME_PREFIX = "MPThread";
	public static final    MMLog      _log               = MMLog.Factory.getInstance();
    
    
    /**
     * Shared by every MPThread instance. start() takes the next number under this lock, so two
     * threads started at the same time never get the same index in their name.
     */
    private static Integer          threadCountLock_        = new Integer(0);
    private static int              threadCount_            = 0;
    
    protected   String              threadName_;

    
    protected   Thread              workerThread_;
    protected   MPController        mpController_;
    
    /**
     * Guards state_. checkState, checkMinimumState and setState all synchronize on it. Subclasses
     * take it last, after this object's monitor.
     */
    protected   Integer             stateLock_;
    private     int                 state_;
    
    /**
     * mark when this thread has been asked to terminate and to monitor whenever a terminate call has been made to the thread.
     */
    protected   int                 terminateRequest_;
    /**
     * Set by the subclass run() when its loop has finished. Once it is true, terminateRequestCore
     * does nothing.
     */
    protected   boolean             terminated_;
    
    /**
     * Only the progress model is created here. The time and data models stay null unless a
     * subclass assigns them, so their getters can return null.
     */
    protected   RangeModel          timeRangeModel_;
    protected   RangeModel          dataRangeModel_;
    protected   RangeModel          activeRangeModel_;
        
 
    /**
     * Construct MPThread with owning MPController and a thread name for identification.
     * 
     * @param mpController
     * @param threadName
     */
    public MPThread(MPController mpController, String threadName)
    {
        mpController_                     = mpController;
        threadName_                       = threadName;
        
        workerThread_                     = null;
        stateLock_                        = new Integer(1);
        state_                            = UNKNOWN;
        terminateRequest_                 = 0;
        terminated_                       = false;
        
        // Every instance has a non-null progress model from construction. The range helpers below
        // read it without a null check.
        activeRangeModel_                 = new RangeModel(0L, 0L, 0L);
    }
    
    /**
     * Starts the MPThread.
     * 
     * @return boolean - success/failure
     */
    public boolean start() 
    {
        synchronized(threadCountLock_)
        {
            // The counter counts start() calls, not live threads. For example, a third start with
            // the name "Copy-Stream" gives "MPThread[2]-Copy-Stream", and a null or empty name
            // gives just "MPThread[2]".
            String name     = "MPThread["+threadCount_+"]";
            
            if(threadName_ != null && threadName_.length() > 0)
            {
                name       += "-" + threadName_;
            }

            workerThread_   = new Thread(this, name);
            ++threadCount_;
        }

        // The thread is started outside the counter lock, so naming never waits on thread
        // start-up.
        workerThread_.start();
        // Returns only after run() has reached STARTED, TERMINATING or END_OF_MEDIA, with no
        // timeout. It returns false when run() terminates before reaching STARTED.
        return yieldForState(STARTED);
    }   
    
    /**
     * A request to terminate the thread. It does some internal work to stop the thread if needed.
     */
    public synchronized void terminateRequest()
    {
        // This is always true, so notify() runs on every exit, including when terminateRequestCore
        // throws.
        boolean         releaseLock     = true;
        
        // Lock order is this monitor, then stateLock_. The subclass play/pause/stop take this
        // monitor, then their own lock, then stateLock_.
        synchronized(stateLock_)
        {
            try
            {
                terminateRequestCore();
            }
            finally
            {
                // Wakes a thread blocked in waitForState or waitForStateChange on this monitor, so
                // it sees TERMINATING now instead of at its next poll.
                if(releaseLock)
                    notify();
            }
        }
    }
    
    /**
     * Acts only on the first request, while terminateRequest_ is still 0 and the thread is neither
     * terminating nor terminated. It returns true only for that call.
     */
    protected synchronized boolean terminateRequestCore()
    {
        boolean         doIt            = false;
        
        if(!checkState(TERMINATING) && !terminated_)
        {
            if(terminateRequest_      <= 0)
            {
                doIt                   = true;
                ++terminateRequest_;
                // TERMINATING is set before stop() runs, so a subclass stop() can tell it is being
                // called during termination.
                setState(TERMINATING);
            
                if(!checkState(STOPPED)) // stop() already has synchronized()
                {
                    // stop() normally moves the state to STOPPED. TERMINATING is set again
                    // afterwards so the worker loops still see it and exit.
                    stop();
                    setState(TERMINATING);
                }
            }
        }

        return doIt;
    }
    
    public RangeModel getTimeDomainRangeModel()
    {
        return  timeRangeModel_;
    }

    public RangeModel getDataDomainRangeModel()
    {
        return  dataRangeModel_;
    }
    
    public RangeModel getProgressRangeModel()
    {
        return  activeRangeModel_;
    }
     
    /**
     * Forces the MPThread, if playing, to update with progress value received from the abstract getProgress() method to update
     * the range model and then returns the resulting RangeModel value.
     */
    public synchronized long getRangeProgress()
    {
        // Pulls a fresh value from getProgress() first, so the returned range value is never older
        // than this call.
        updateRangeProgress(getProgress());
        return activeRangeModel_.getRangeValue();
    }
    
    /**
     * A value outside the model's domain is reset to the minimum, not clamped. For example, with a
     * domain of 0..1000, a value of 1500 gives 0. It always returns true.
     */
    protected synchronized boolean updateRangeProgress(long currentValue)
    {
        // An unchanged value leaves the model untouched.
        if(currentValue != activeRangeModel_.getValue())
        {
            if(activeRangeModel_.isInDomain(currentValue))
                activeRangeModel_.setValue(currentValue);
            else 
            {
                activeRangeModel_.setValue(activeRangeModel_.getMinimum());
                
                _log.warn(getClass().getName()+"::updateRangeProgress() - Value not in active range domain - Reset to minimum, Value: "+currentValue);
            }
        }
        else if (_log.isInfoEnabled())
        {
            _log.info(getClass().getName()+"::updateRangeProgress() - Value is Same as Current - No update, Value: "+currentValue);
        }
        
        return true;
    }
    
    /**
     * Return the progress value current of the message processor promoted to the RangeModel provided. This will force the MPThread, if playing,
     * to update with progress value received from the getProgress() method to update the range model and then re-sage the progress to the range 
     * model requested. If you call this method with the RelativeTimeRangeModel, you will get the relative time in milliseconds promoted to 
     * the nearest long value; if you use the absolute time range model, you will receive the absolute/relative time in milliseconds promoted to the 
     * nearest long value; and if you call this with the DataDomainRangeModel, you will receive the media time in long format or in the case of a file
     * processor, you would receive the byte count of progress in its long format promoted to the nearest long value.
     */
    public synchronized long getProgressInRange(RangeModel targetRange)
    {
        // -1 is what the caller gets when the conversion throws, for example when targetRange is
        // null.
        long rVal   = -1;

        updateRangeProgress(getProgress());
        
        try
        {
            if(_log.isDebugEnabled())
            {
                _log.debug(getClass().getName()+"::getProgressInRange() - Target Range: Min: "+targetRange.getMinimum()+", Max: "+targetRange.getMaximum()+", Range: "+targetRange.getRange()+", Value: "+targetRange.getValue());
                _log.debug(getClass().getName()+"::getProgressInRange() - Active Range: Min: "+activeRangeModel_.getMinimum()+", Max: "+activeRangeModel_.getMaximum()+", Range: "+activeRangeModel_.getRange()+", Value: "+activeRangeModel_.getValue());
            }
        
            // The mapping between the two models is left entirely to RangeModel.
            rVal        = targetRange.getValueInRange(activeRangeModel_);
        
            if(_log.isDebugEnabled())
            {
                _log.debug(getClass().getName()+"::getProgressInRange() - out - Value In Range: "+rVal);
            }
        }
        catch(Exception e)
        {
            _log.warn(getClass().getName()+"::getProgressInRange() - TargetRange: "+(targetRange==null?"null":"present")+", ActiveRange: "+(activeRangeModel_==null?"null":"present"));
            
            _log.error(getClass().getName()+"::getProgressInRange() - out - Exception while processing: "+e.getMessage(),e);
            
            if(_log.isDebugEnabled())
            {
                _log.debug(getClass().getName()+"::getProgressInRange() - out - Invalid Value (default): "+rVal);
            }
        }
        
        return rVal;
    }
    
    /**
     * Returns the progress of the message processor within the data domain range model la byte or time domain only. This will
     * force the MPThread, if playing, to update with progress value received from the getProgress() method to update
     * the range model and then re-sage the progress to the data domain range model which is most likely the raw values provided by the media in
     * its native form.
     */
    public synchronized long getProgressInDomain(RangeModel targetRange)
    {
        // There is no try block here, unlike getProgressInRange. A null targetRange throws
        // NullPointerException to the caller.
        long rVal   = -1;
        
        updateRangeProgress(getProgress());
        
        rVal        = targetRange.getValueInDomain(dataRangeModel_);
        
        return rVal;
    }
    
    /**
     * Checks the MPThread to see if it is currently in the provided state at the time the call was made.
     * 
     * @param state - one of the defined concrete states for MPThread
     * @return boolean - check result
     */
    public boolean checkState(int state)
    {
        boolean check           = false;
        
        synchronized(stateLock_)
        {
            check               = (state_ == state);
        }
        return check;
    }
    
    /**
     * Checks the MPThread to see if it is currently in or beyond the provided state at the time the call was made.
     * 
     * @param state - one of the defined concrete states for MPThread
     * @return boolean - check result
     */
    public boolean checkMinimumState(int state)
    {
        boolean check           = false;
        
        synchronized(stateLock_)
        {
            // Relies on the numeric order of the state constants. For example, PAUSED (4),
            // TERMINATING (7) and END_OF_MEDIA (8) all count as at least INITED (1).
            check               = (state_ >= state);
        }
        return check;
    }
    
    /**
     * Return the current state of the thread.
     * 
     * @return int state
     */
    public int getState()
    {
        return state_;
    }
    
    /**
     * Return the current state of the thread as a string.
     * 
     * @return String state
     */
    public String getStateString()
    {
        // Any value outside UNKNOWN..END_OF_MEDIA is shown as the entry at index 0, "UNKNOWN".
        if((state_ >= UNKNOWN) && (state_ <= END_OF_MEDIA))
            return STATE_DISPLAY_STRINGS[state_];
        else
            return STATE_DISPLAY_STRINGS[0];
    }
    
    /**
     * Waits for the thread to enter a given state that was provided. Method will poll for state change over millisPeriod.
     * Return result should be checked to see if wait successful.
     * 
     * @param state - one of the defined concrete states from MPThread
     * @return boolean - true, if wait for state is successful, false if otherwise.
     */
    public synchronized boolean waitForState(int state, long millisPeriod)
    {
        // Polls every 300 ms, or every millisPeriod when that is shorter. A millisPeriod of 0 or
        // less waits with no time limit.
        long                period          = 300;
        long                start           = 0;
        long                now             = 0;
        long                elapse          = 0;
        boolean             timeout         = false;
        
        if(millisPeriod > 0 && millisPeriod < period)
            period                          = millisPeriod;
        
        now                                 = start = System.currentTimeMillis();
        
        // Also stops on TERMINATING or END_OF_MEDIA. The result is then false unless one of those
        // was the requested state.
        while(    !checkState(state) 
                && !checkState(TERMINATING)
                && !checkState(END_OF_MEDIA)
                && !timeout)
        {
            try
            {
                // wait() releases this monitor, so synchronized play/pause/stop can run and their
                // notify() ends the wait early. Interrupts are ignored and the loop goes on.
                wait(period);
            }
            catch(InterruptedException e)
            {
            }

            now                             = System.currentTimeMillis();
            elapse                          = now - start;
            
            if(millisPeriod > 0 && elapse >= millisPeriod)
                timeout                     = true;
        }
                
        return checkState(state);
    }
    
    /**
     * Waits for the thread to leave state given to change to a new state. Method will poll for state change over millisPeriod.
     * Return result is the change in state to be verified.
     */
    public synchronized int waitForStateChange(int state, long millisPeriod)
    {
        // Polls every 100 ms, or every millisPeriod when that is shorter. A millisPeriod of 0 or
        // less means no time limit.
        long                period          = 100;
        long                start           = 0;
        long                now             = 0;
        long                elapse          = 0;
        boolean             timeout         = false;
        
        if(millisPeriod > 0 && millisPeriod < period)
            period                          = millisPeriod;
        
        now                                 = start = System.currentTimeMillis();
        
        // A state of 0 or less means "whatever the state is now". So passing UNKNOWN also waits
        // out the current state.
        if(state <= 0)
            state                           = getState();
        
        while(    checkState(state) 
                && !timeout)
        {
            try
            {
                wait(period);
            }
            catch(InterruptedException e)
            {
            }

            now                             = System.currentTimeMillis();
            elapse                          = now - start;
            
            if(millisPeriod > 0 && elapse >= millisPeriod)
                timeout                     = true;
        }
                
        // On timeout this is still the state passed in, so callers compare it with the state they
        // gave.
        return getState();
    }
    
    /**
     * Yield CPU (with Thread.yield()) until a given state has been entered by the MPThread. Return result should 
     * be checked to see if yield request was successful. 
     *  
     * @param state - one of the defined concrete states from MPThread
     * @return boolean - true, if the yield for state is successful, false, if not.
     */
    public boolean yieldForState(int state)
    {
        // Busy-waits with yield() and no timeout, holding no monitor. It returns only on the
        // target state, TERMINATING or END_OF_MEDIA.
        while(    !checkState(state) 
               && !checkState(TERMINATING)
               && !checkState(END_OF_MEDIA))
        {
            Thread.yield();
        }
        
        return checkState(state);
    }
    
    /**
     * Set the current state of the MPthread to the desired state.
     * 
     * @param state
     */
    protected void setState(int state)
    {
        // This does not notify. Threads in waitForState see the change at their next poll unless
        // some caller also calls notify().
        synchronized(stateLock_)
        {
        	state_ = state;
        }
    }
    
    /**
     * Return the worker thread.
     * 
     * @return 
     */
    public Thread getWorkerThread()
    {
        return workerThread_;
    }
}
