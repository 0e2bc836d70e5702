package com.cisco.aesop.voiceview.core;

/*
 * ThreadInterrupt will interrupt a thread after a specified interval if the
 * thread is still alive, e.g. when stuck in a blocking operation.
 */
public class ThreadInterrupt extends java.lang.Thread
{
    /**
     * Default watchdog interval in milliseconds.
     */
    public static final int CONNECTION_TIMEOUT_SHORT = 15000;

    private Thread observingThread = null;

    private int time = CONNECTION_TIMEOUT_SHORT;

    public ThreadInterrupt( Thread monitoredThread, int msec )
    {
        this.observingThread = monitoredThread;
        this.time = msec;
    }

    /**
     * Sleeps for the interval, then interrupts the watched thread if it is still alive.
     * Interrupting the watchdog first cancels it silently. The interrupt only ends blocking
     * operations that respond to interruption.
     */
    public void run()
    {
        try
        {
            sleep( time );
            if ( observingThread.isAlive() )
            {
                observingThread.interrupt();
            }
        }
        catch ( InterruptedException e )
        {}
    }
}
