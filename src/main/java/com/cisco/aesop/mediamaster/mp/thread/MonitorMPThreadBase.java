package com.cisco.aesop.mediamaster.mp.thread;

import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.ui.component.UpdatableProgress;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;

/**
 * Polls a target MPThread and forwards its progress, scaled into the range of a slider or progress
 * element, to the MPController. play(), pause() and stop() take this object's monitor, then
 * operationLock, then stateLock_.
 */
public class MonitorMPThreadBase extends MPThread
{
    public static final String      DEFAULT_THREAD_NAME = "Monitor";
    
    public static final long        DEFAULT_POLL_CUTOVER_DELAY  = 200;
    public static final long        DEFAULT_POLL_TOOFAST_LIMIT  = 75;
    public static final long        DEFAULT_POLL_TOOSLOW_LIMIT  = 333;  
    
    public static final long        DEFAULT_POLL_ACTIVE_DELAY   = 100;
    public static final long        DEFAULT_POLL_ONHOLD_DELAY   = 500;

    /**
     * Guards the target checks in play(), pause() and stop(). It is taken inside this object's
     * monitor and outside stateLock_.
     */
    protected Integer       operationLock           = new Integer(2);
    /**
     * Set by stop() and cleared only by play(). A repeated stop() returns false even if the state
     * has since moved off 3.
     */
    protected boolean       stopped_                = false;
    
    protected MPThread          targetThread_;
    protected ByteArrayCache    targetCache_;
    protected String            targetUIComponentId_;

    /**
     * Latest and previous readings in the data range. A previousValue_ of -1 marks that no reading
     * has been taken yet.
     */
    protected int   currentValue_;
    protected int   previousValue_;
    /**
     * Counts readings without movement, so that only the first repeat is sent to the UI.
     */
    protected int   sameCount_;

    protected long      pollDelay_          = 0;
    protected long      pollActiveDelay_    = DEFAULT_POLL_ACTIVE_DELAY;
    protected long      pollOnHoldDelay_    = DEFAULT_POLL_ONHOLD_DELAY;

    public MonitorMPThreadBase( MPController mpController, String name, MPThread targetThread,
            ByteArrayCache targetCache, String targetUIComponentId )
    {
        // A null or empty name falls back to DEFAULT_THREAD_NAME.
        super( mpController,
                ( ( ( name != null ) && ( name.length() > 0 ) ) ? name : DEFAULT_THREAD_NAME ) );

        targetThread_        = targetThread;
        targetCache_         = targetCache;
        targetUIComponentId_ = targetUIComponentId;
        
        pollDelay_          = 0;
        pollActiveDelay_    = DEFAULT_POLL_ACTIVE_DELAY;
        pollOnHoldDelay_    = DEFAULT_POLL_ONHOLD_DELAY;
        
        // Runs after the target fields are assigned because init() reads targetUIComponentId_ and
        // targetThread_.
        init();
    }
    
    private void init()
    {
        // Upper bound of the data range when the UI element is missing or is neither a slider nor
        // a progress element.
        int         rangeVal    = 100;

        // We don't need to update stuff if we can't but we also don't want things to break
        // so let's put out error message if the UI pieces are not as expected.
        Object visualComponent = 
            mpController_.getUIController().getMediaUIPanel().getUIElement( targetUIComponentId_ );
        if ( visualComponent != null )
        {
            if( visualComponent instanceof UpdatableSlider )
            {
                rangeVal = ((UpdatableSlider)visualComponent).getRange();
            }
            else if( visualComponent instanceof UpdatableProgress )
            {
                rangeVal = ((UpdatableProgress)visualComponent).getRange();
            }
            else
            {
                _log.warn( getClass().getName() + "::init() - Unsupported component class: " + visualComponent.getClass().getName() +
                    " found with id: " + targetUIComponentId_ );
                
                if ( _log.isInfoEnabled() )
                {
                    _log.info( getClass().getName() + "::init() - Using range default 0 - 100" );
                }
            }
        }
        else
        {
            _log.warn( getClass().getName() + "::init() - No component for Id: " + targetUIComponentId_ );

            if ( _log.isInfoEnabled() )
            {
                _log.info( getClass().getName() + "::init() - Using range default 0 - 100" );
            }
        }

        // Both fields now refer to the same model, so setting the domain here also changes the
        // active range model. Readings in performUpdate() are scaled into 0..rangeVal.
        dataRangeModel_ = activeRangeModel_;
        dataRangeModel_.setDomain( 0, rangeVal );
                
        if ( targetThread_ != null )
        {
            // Without a target, timeRangeModel_ keeps whatever it held before.
            timeRangeModel_= targetThread_.getTimeDomainRangeModel();
        }
        
        if ( _log.isInfoEnabled() )
        {
            _log.info(  getClass().getName() + "::init() - out - rangeVal: " + dataRangeModel_.getRange() );
        }
    }
    
    
    /**
     * Derives the active and on-hold poll delays, in milliseconds, from the target's duration.
     * Only run() calls this, after its null target check, because targetThread_ is dereferenced
     * here.
     */
    private void initPollDelay()
    {
        // We want to start with the minimum reasonable reporting
        // interval. This is based on the assumption that we can poll
        // the status of our connected thread frequently without slowing
        // things down unacceptably. The limits below are somewhat 
        // arbitrary.
        //
        long    fiveSecondsT    = 1000;
        long    oneSecondT      = ((targetThread_.getDuration()) / fiveSecondsT);

        if ( _log.isInfoEnabled() )
        {
            _log.info( " Progressive PollDelay: DurationMillis/1000 = " + oneSecondT );
        }
        
        if ( oneSecondT < DEFAULT_POLL_TOOFAST_LIMIT )
        {
            oneSecondT = DEFAULT_POLL_ACTIVE_DELAY;
        }
        
        if ( oneSecondT > DEFAULT_POLL_TOOSLOW_LIMIT )
        {
            oneSecondT = DEFAULT_POLL_TOOSLOW_LIMIT;
        }
        // Example: a duration of 60000 gives 60, which is below 75, so active is 100 and on hold
        // is 800. 200000 gives 200 and 900. 500000 gives 500, capped at 333, with on hold 1033.
        pollActiveDelay_ = oneSecondT;
        pollOnHoldDelay_ = ( 700 + pollActiveDelay_ );
        
        if ( _log.isInfoEnabled() )
        {
            _log.info( " PollActiveDelay: " + pollActiveDelay_ );
            _log.info( " PollOnHoldDelay: " + pollOnHoldDelay_ );        
        }
    }

    /**
     * Same as play methods but with a better verb to suggest what is going
     * on here
     */
    public boolean monitor()
    {
        boolean result;
        synchronized ( this )
        {
            result = play();
        }
        return ( result );
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean
    play()
    {
        // Moves to state 5 only when a worker exists, a target is set, the state is not 7 and
        // checkMinimumState(INITED) holds. Returns true only on that move.
        boolean result = false;

        // The finally block calls notify() on every exit, including the early returns, so a thread
        // waiting on this monitor rechecks the state.
        try
        {
            // Check we're not reset
            if ( workerThread_ == null )
            {
                return result;
            }

            // synchronized to ensure the performer is not reset
            // underneath us
            synchronized ( operationLock )
            {
                // Check the target performer is set
                if ( targetThread_ == null )
                {
                    return result;
                }
                synchronized ( stateLock_ )
                {
                    // terminated
                    if ( checkState( TERMINATING ) )
                    {
                        return result;
                    }
                    if ( !checkMinimumState( INITED ) )
                    {
                        return result;
                    }

                    // playing
                    setState( PLAYING );
                    result = true;
                    stopped_ = false;
                }// sync(state_)
            }// sync(operation_)
        }// try
        finally
        {
            // Notify a waiting worker thread
            notify();
        }

        return result;
    }// play()

    /**
     * {@inheritDoc}
     */
    public synchronized boolean
    pause()
    {
        // Succeeds only on a move from state 5 to 4. It then pushes one progress reading while
        // both locks are held.
        boolean result = false;
        try
        {
            // Check we've not been reset
            if ( workerThread_ == null )
            {
                return result;
            }

            // synchronized to ensure we don't conflict with the performer
            // having been reset
            synchronized ( operationLock )
            {
                // Check the target performer is set
                if ( targetThread_ == null )
                {
                    return result;
                }

                synchronized ( stateLock_ )
                {
                    // Make sure we are playing before pausing
                    if ( !checkState( PLAYING ) )
                    {
                        return result;
                    }

                    // paused
                    setState( PAUSED );
                    result = true;
                    // Sends the position at pause time instead of waiting for the next poll.
                    performUpdate();
                }// sync( state_ )
            }// sync (operationLock )
        }
        finally
        {
            // Notify a waiting monitor thread
            notify();
        }

        return result;
    }// pause()

    /**
     * {@inheritDoc}
     */
    public synchronized boolean
    stop()
    {
        boolean result = false;
        boolean terminated = false;

        synchronized ( stateLock_ )
        {
            // Read before the try so the finally block knows whether to notify.
            terminated = checkState( TERMINATING );
        }

        try
        {
            // Check the worker hasn't been reset
            if ( workerThread_ == null )
            {
                return result;
            }

            // synchronized to ensure the performer has not been reset
            // in the mean time
            synchronized ( operationLock )
            {
                synchronized ( stateLock_ )
                {
                    // If we are already stopped we don't need to stop again
                    if ( checkState( STOPPED ) || stopped_ )
                    {
                        return result;
                    }

                    setState( STOPPED );
                    result = true;
                    performUpdate();
                    // Once set, further stop() calls return false until play() clears it.
                    stopped_ = true;

                }// sync(stateLock_)

            }// sync( operationLock )
        }// try
        finally
        {
            // Notify the worker thread unless it was already terminated
            if ( !terminated )
            {
                // Skipped when the state was already 7 before this call.
                notify();
            }
        }
        return result;
    }// stop()

    public synchronized long getProgress()
    {
        if ( targetThread_ == null )
            return 0;
        else
            return targetThread_.getProgress();
    }
    
    public long getDuration()
    {
        if( targetThread_ == null )
            return 0;
        else
            return targetThread_.getDuration();
    }


    /**
     * {@inheritDoc}
     */
    public void run()
    {
        // Set once the target reaches state 4, 3 or 8. The loop then ends after the update already
        // sent on that pass.
        boolean lastRefresh = false;
        
        // The fool didn't configure us
        //
        if ( targetThread_ == null )
        {
            // Without a target the thread goes straight to state 7. terminated_ is not set on this
            // path.
            setState( TERMINATING );
            return;
        }

        // Compute the poll delays from the target duration
        //
        initPollDelay();
        
        // Starts at the active delay and is reassigned on each pass before sleeping.
        long    sleepMillis = pollActiveDelay_;

        // -1 marks that no reading has been taken yet.
        previousValue_      = -1;
        currentValue_       = 0;
        sameCount_          = 0;
        
        if ( _log.isDebugEnabled() )
        {
            _log.info( getClass().getName() + "::run() - getting stateLock_" ); 
        }
        
        // Setup the worker thread for looping
        synchronized ( stateLock_ )
        {
            if ( _log.isDebugEnabled() )
            {
                _log.info( getClass().getName() + "::run() - calling setState() - STARTED" ); 
            }
            
            setState( STARTED );
        }
        
        if ( _log.isDebugEnabled() )
        {
            _log.info( getClass().getName() + "::run() - back from setState() - " ); 
        }
        
        // loop this until we are either terminated or the thread that is being
        // monitored has terminated or last refresh flag got set
        //
        while ( (!lastRefresh) 
                && ( (!( targetThread_.checkState( TERMINATING ) )) && ( !( checkState( TERMINATING ) ))  ) )
        {
            if ( _log.isLoopEnabled() )
            {
                _log.loop( getClass().getName() + "::run() - calling waitForState()" ); 
            }
            
            waitForState( PLAYING, 0 );
            
            if ( _log.isLoopEnabled() )
            {
                _log.loop( getClass().getName() + "::run() - back from waitForState()" ); 
            }
            
            // check to ensure the state was not reset right
            // before the above wait completed
            //
            if ( ( checkState( TERMINATING ) ) )
            {
                // Returns to the loop condition, which ends the loop unless the state changed
                // again.
                continue;
            }
            
            // If state is Stopped, Paused, or EOM of target, do one
            // last Refresh and then end the Monitor thread
            //
            if ( ( checkState( PLAYING ) ) || ( false == lastRefresh ) )
            {
                _log.info( getClass().getName() + ":: State is playing and not last refresh, so updating" );
                performUpdate();
            }
            
            // target paused, stopped or at end of media
            if ( ( targetThread_.checkState( PAUSED ) ) || ( targetThread_.checkState( STOPPED ) )
                    || ( targetThread_.checkState( END_OF_MEDIA ) ) )
            {
                // The loop exits after this pass, so the update above was the last one sent.
                _log.info( getClass().getName() + ":: State is paused, stopped or eom, so setting last refresh" );
                lastRefresh = true;
            }
            else
            {
                try
                {
                    // Wait for the poll period so the target is not hammered
                    
                    // Synchronized as the poll delays might change from another thread 
                    synchronized ( this )
                    {
                        // The target state is read again because it may have changed since the
                        // check above. A target now in state 4, 3 or 8 is polled after the longer
                        // on-hold delay.
                        if ( ( targetThread_.checkState( PAUSED ) ) || ( targetThread_.checkState( STOPPED ) )
                                || ( targetThread_.checkState( END_OF_MEDIA ) ) )
                        {
                            _log.info( getClass().getName() + ":: State is paused, stopped or eom, so pollDelay is on hold" );
                            sleepMillis = pollOnHoldDelay_;
                        }
                        else
                        {
                            _log.info( getClass().getName() + ":: Everything is still good, so poll delay is the same" );
                            sleepMillis = pollActiveDelay_;
                            if ( lastRefresh )
                                lastRefresh = false;
                        }
                    }
                    
                    _log.info( getClass().getName() + "::Going to sleep" );
                    // An interrupt only cuts this wait short; the loop then polls again at once.
                    Thread.sleep( sleepMillis );
                    _log.info( getClass().getName() + "::woke up from sleep" );
                }
                catch ( InterruptedException ie )
                {
                    // ignore
                }
            }
        }// loop

        // The thread has terminated
        terminated_ = true;
        
        if ( _log.isInfoEnabled() )
        {
            _log.info( getClass().getName() + "::run() - Monitor Loop terminated" );
        }
    }// run()
    
    /**
     * Reads the target's progress scaled into dataRangeModel_ while the target is in state 4, 5, 6
     * or 8. In any other state it resets the counters so the next reading counts as the first.
     * Always ends with fireUpdate().
     */
    private void performUpdate()
    {
        synchronized ( this )
        {
            // Only read positions if the target thread is in an active state
            if ( targetThread_.checkState( PAUSED ) || targetThread_.checkState( PLAYING )
                    || targetThread_.checkState( WAIT_FOR_MEDIA ) )
            {
                previousValue_      = currentValue_;
                currentValue_       = (int) targetThread_.getProgressInRange( dataRangeModel_ );
            }
            else if ( targetThread_.checkState( END_OF_MEDIA ) )
            {
                previousValue_      = currentValue_;
                currentValue_       = (int) targetThread_.getProgressInRange( dataRangeModel_ );
            }
            else
            {
                previousValue_      = -1;
                currentValue_       = 0;
                sameCount_          = 0;
            }
            
            if ( _log.isDebugEnabled() )
            {
                _log.debug( getClass().getName() + "::performUpdate() - After update" +
                    " - Prev: " + previousValue_ + ", Curr: " + currentValue_ );
            }
            
            fireUpdate();
        }
    }

    /**
     * Rising values are sent once a prior reading exists. Unchanged values are sent while the
     * target is in state 5, and otherwise only on the first repeat. Falling values are never sent.
     */
    protected void fireUpdate()
    {
        boolean updateUi = false;
        
        // The TargetThread is rendering new data
        if ( currentValue_ > previousValue_ )
        {
            // Only send an individual update to the UI if this is not our
            // first time round the loop.

            if ( previousValue_ >= 0 )
            {
                updateUi = true;
                sameCount_      = 0;
            }
            else
            {
                // Only send one initial 'no movement'
                sameCount_++;
                if ( sameCount_ < 2 )
                {
                    updateUi = true;
                }
            }
        }
        else if ( currentValue_ == previousValue_ )
        {
            // Example while not in state 5: readings 10, 20, 20, 20 send the rise to 20 and the
            // first repeat (count 1), but not the second (count 2).
            if ( targetThread_.checkState( PLAYING ) )
            {
                // We're playing so an update here is always sent to the UI
                updateUi = true;
            }
            else
            {
                // Only send one no movement message
                sameCount_++;
                if ( sameCount_ < 2 )
                {
                    updateUi = true;
                }
            }
        }

        if ( updateUi == true )
        {
            fireMPUpdate();
        }
    }// fireUpdate()
    
    /**
     * Inform the MediaPlayerController that there has been a progress update
     */
    protected void fireMPUpdate()
    {
        if ( this.checkFireMPUpdate() == false )
        {
            _log.warn( getClass().getName() + "::fireMPUpdate() - out - checkFireMPUpdate failed" );
            return;
        }

        // Only "download.panel.id" and "progress.panel.id" are forwarded. Any other id is logged
        // and dropped.
        long        sourceDur   = targetThread_.getDuration();

        // DOWNLOAD COMPONENT
        // If we are monitoring the download progress then inform the Media Controller
        // of any update
        if ( targetUIComponentId_.equals( "download.panel.id" ) == true )
        {
            mpController_.downloadMPUpdate( currentValue_, sourceDur );
        }
        // PROGRESS COMPONENT
        // If we are monitoring the audio or video progress then inform the Media Controller
        // of any update.
        else if ( targetUIComponentId_.equals( "progress.panel.id" ) == true )
        {
            // With no duration but a time domain range model the progress value
            // is taken from the time domain range model so that it is in the
            // same range as the duration value.

            if ( ( 0 == sourceDur ) && ( null != targetThread_.getTimeDomainRangeModel() ) )
            {
                long        normalisedProg = currentValue_;
                long rangeModelProg  = targetThread_.getTimeDomainRangeModel().getValue();
                mpController_.progressMPUpdate( rangeModelProg, sourceDur );
            }
            else
            {
                mpController_.progressMPUpdate( currentValue_, sourceDur );
            }
        }
        // CURRENTLY WE DON'T SUPPORT ANY OTHER TYPES OF PROGRESS COMPONENT BUT JUST IN CASE...
        else
        {
            _log.warn( getClass().getName() + "::fireMPUpdate() - out - Unknown Media Progress Update Id: "
                + targetUIComponentId_ );
        }
    }

    /**
     * Returns false at the first null among id, target and controller, checked in that order. The
     * log entry is written only at info level.
     */
    protected boolean checkFireMPUpdate()
    {
        boolean result = true;
        
        if ( targetUIComponentId_ == null )
        {
            result = false;
            if ( _log.isInfoEnabled() )
            {
                _log.info( getClass().getName() + "::checkFireMPUpdate() - out - Missing target ui component id" );
            }
        }
        else if( targetThread_ == null )
        {
            result = false;
            if ( _log.isInfoEnabled() )
            {
                _log.info( getClass().getName() + "::checkFireMPUpdate() - out - Missing target thread" );
            }
        }
        else if( mpController_ == null )
        {
            result = false;
            if ( _log.isInfoEnabled() )
            {
                _log.info( getClass().getName() + "::checkFireMPUpdate() - out - Missing Media Player controller" );
            }
        }

        return result;
    }

}
