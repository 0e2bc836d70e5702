package com.cisco.aesop.mediamaster.mp.thread;

import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;

/**
 * MonitorMPThread - Monitors the download or the progress of a data source thread.
 *
 *
 * @see com.cisco.aesop.mediamaster.mp.MPThread
 */
public class MonitorMPThread
    extends MonitorMPThreadBase
{
    /**
     * The constructor flag chooses between these two thread names.
     */
    public static final String          DEFAULT_DOWNLOAD_NAME                   = "Monitor-Download";
    public static final String          DEFAULT_PROGRESS_NAME                   = "Monitor-Progress";
    // updates which ID is read by Monitor
    boolean                             downloadMonitor_                        = false;

    /**
     * Class Constructor - Create a MonitorMPThread for the given data source thread and cache,
     * monitoring either the download or the progress. Note that the MonitorMPThread is NOT
     * started upon creation, the start() method must be called after successful creation
     * of this new instance.
     *
     * @param mpController (MPController)
     * @param dataSourceThread
     * @param cache
     * @param monitorDownload
     */
    public MonitorMPThread(MPController mpController, MPThread dataSourceThread, ByteArrayCache cache, boolean monitorDownload)
    {
        // The same flag also chooses which key string is passed to the base class.
        super(mpController, (monitorDownload ? DEFAULT_DOWNLOAD_NAME : DEFAULT_PROGRESS_NAME), dataSourceThread, cache, (monitorDownload ? "download.panel.id" : "progress.panel.id"));

        // Stored after super() returns, so the base constructor cannot see this flag.
        downloadMonitor_                    = monitorDownload;
    }

    /**
     * Class Constructor - Create a MonitorMPThread monitoring the progress of the given data
     * source thread. Note that the MonitorMPThread is NOT started upon creation, the start()
     * method must be called after successful creation of this new instance.
     *
     * @param mpController (MPController)
     * @param dataSourceThread
     * @param cache
     */
    public MonitorMPThread(MPController mpController, MPThread dataSourceThread, ByteArrayCache cache)
    {
        // Without the flag, the thread monitors progress rather than the download.
        this(mpController, dataSourceThread, cache, false);
    }
}
