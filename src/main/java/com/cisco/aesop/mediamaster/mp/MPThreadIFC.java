package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.utils.RangeModel;

/**
 * MPThreadIFC - This is the base interface to all Message Processor threads managed by Message Processor Controllers, which
 *               control the execution and provide utility functions for each Message Processor instance.  
 * 
 * @see com.cisco.aesop.mediamaster.mp.MPThread
 * @see com.cisco.aesop.mediamaster.MediaBase
 * 
 * 
 */
public interface MPThreadIFC
    extends Runnable
{
    /**
     * The states are ordered numerically. checkMinimumState compares them with >=, so TERMINATING
     * and END_OF_MEDIA pass any minimum check.
     */
    final public static int     UNKNOWN             = 0;
    final public static int     INITED              = 1;
    final public static int     STARTED             = 2;
    final public static int     STOPPED             = 3;
    final public static int     PAUSED              = 4;
    final public static int     PLAYING             = 5;
    final public static int     WAIT_FOR_MEDIA      = 6;
    /**
     * The wait and yield helpers treat TERMINATING and END_OF_MEDIA as end states and stop waiting
     * on them, whatever state was asked for.
     */
    final public static int     TERMINATING         = 7;
    final public static int     END_OF_MEDIA        = 8;
    
    /**
     * Each entry's index must equal its constant's value, because getStateString indexes this
     * array directly. A new state needs both a constant and an entry here, in the same position.
     */
    final public static String[] STATE_DISPLAY_STRINGS = 
        new String[]{"UNKNOWN", 
                     "INITED", 
                     "STARTED", 
                     "STOPPED",
                     "PAUSED",
                     "PLAYING",
                     "WAIT_FOR_MEDIA",
                     "TERMINATING",
                     "END_OF_MEDIA"};
    
 
    /**
     * Starts the MPThread.
     * 
     * @return boolean - success/failure
     */
    public boolean start();
    
    /**
     * Plays the MPThread and returns the result of the requested operation.
     * 
     * @return boolean - success/failure
     */
    public boolean play();
    
    /**
     * Pauses the MPThread and returns the result of the requested operation.
     * 
     * @return boolean - success/failure
     */
    public boolean pause();
    
    /**
     * Stops the MPThread and returns the result of the requested operation.
     * 
     * @return boolean - success/failure
     */
    public boolean stop();
    
    
    
 
    /**
     * A request to terminate the thread. It does some internal work to stop the thread if needed.
     */
    public void terminateRequest();
    
    /**
     * These models may be null when an implementation never sets them. The progress model is the
     * one the progress methods update.
     */
    public RangeModel getTimeDomainRangeModel();
    public RangeModel getDataDomainRangeModel();
    public RangeModel getProgressRangeModel();
    
    /**
     * Return the progress of the message processor.
     */
    public long getProgress();
    /**
     * These first refresh the progress model from getProgress(), then read it, either directly or
     * converted to the given model.
     */
    public long getRangeProgress();
    public long getProgressInRange(RangeModel range);
    public long getProgressInDomain(RangeModel range);
    
    /**
     * Returns the duration of the media that is being processed.
     * @return
     */
    public long getDuration();
    
    /**
     * Checks the MPThread to see if it is currently in the provided state at the time the call was made.
     * 
     * @param state - one of the defined concrete states for MPThread
     * @return boolean - check result
     */
    public boolean checkState(int state);
    
    /**
     * Checks the MPThread to see if it is currently in or beyond the provided state at the time the call was made.
     * 
     * @param state - one of the defined concrete states for MPThread
     * @return boolean - check result
     */
    public boolean checkMinimumState(int state);
    /**
     * Return the current state of the thread.
     * 
     * @return int state
     */
    public int getState();
    
    /**
     * Return the current state of the thread as a string.
     * 
     * @return String state
     */
    public String getStateString();
    
    /**
     * Waits for the thread to enter a given state that was provided.
     * Return result should be checked to see if wait was successful.
     * 
     * @param state - one of the defined concrete states from MPThread
     * @return boolean - true, if wait for state is successful, false, if not.
     */
    public boolean waitForState(int state, long millisPeriod);
    
    /**
     * Waits for the thread to leave state given to change to a new state.
     * Return result is the change in state to be verified.
     */
    public int waitForStateChange(int state, long millisPeriod);
    
    /**
     * Yield CPU (with Thread.yield()) until a given state has been entered by the MPThread.
     * Return result should be checked to see if yield was successful. 
     *  
     * @param state - one of the defined concrete states from MPThread
     * @return boolean - true, if wait for state is successful, false, if not.
     */
    public boolean yieldForState(int state);
}
