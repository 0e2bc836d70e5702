/*
 * Monitors a download thread and passes its progress and remaining-time estimate to the controller
 * on each update.
 */
package com.cisco.aesop.mediamaster.ums.thread;

import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.mp.thread.MonitorMPThreadBase;

public class DownloadMonitorMPThread
        extends MonitorMPThreadBase {

    public static final String DEFAULT_THREAD_NAME =
            "Monitor-Download";

    public DownloadMonitorMPThread(MPController mpController,
            MPThread targetThread) {
        super(mpController, DEFAULT_THREAD_NAME,
                targetThread, null, "progress.panel.id");
    }

    /**
     * Skips the update when checkFireMPUpdate() fails. Otherwise it sends currentValue_ and the
     * target thread's getDuration() to downloadMPUpdate().
     */
    @Override
    protected void fireMPUpdate() {
        if (!checkFireMPUpdate()) {
            _log.warn(this.getClass().getName() +
                    "::fireMPUpdate() - out - checkFireMPUpdate failed");
            return;
        }
        mpController_.downloadMPUpdate(currentValue_, targetThread_.getDuration());
    }
}
