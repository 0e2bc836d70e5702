package com.cisco.aesop.mediamaster.httpclient.thread;

import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.mp.thread.MonitorMPThreadBase;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;

/** Thread class used to monitor an upload player.
 */
public class UploadMonitorMPThread extends MonitorMPThreadBase {

	/** Default thread name for this thread type.
	 */
	public static final String DEFAULT_THREAD_NAME = "Monitor-Upload";

	/** Constructor.
	 * 
	 *  @param mpController <code>MPController</code> to be notified of operation events.
	 *  @param activePlayer <code>activePlayer</code> to control and monitor.
	 */
	public UploadMonitorMPThread(MPController mpController, MPThread activePlayer, ByteArrayCache bac) {
		super(mpController, UploadMonitorMPThread.DEFAULT_THREAD_NAME, activePlayer, bac 
				, "upload.panel.id");
	}

	@Override
	protected void fireMPUpdate() {
		if (checkFireMPUpdate() == false) {
			_log.warn(getClass().getName() + "::fireMPUpdate() - out - checkFireMPUpdate failed");			
			return;
		}
        mpController_.uploadMPUpdate((int) activeRangeModel_.getRange(), targetThread_.getDuration());
	}

}
