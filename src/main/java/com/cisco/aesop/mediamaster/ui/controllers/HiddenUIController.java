package com.cisco.aesop.mediamaster.ui.controllers;

import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.uis.HiddenUIPanel;

/**
 * Controller of the hidden (quickplay) UI: builds the HiddenUIPanel and reports to the page
 * through the applet's quickplay status instead of dialogs.
 */
public class HiddenUIController extends RecorderUIController {

	protected UIPanel createUIPanel() {
		return new HiddenUIPanel(null, this, resources);
	}

	public int mediaMasterReport(MediaMasterEvent event) {
		if (mmApplet == null || event == null) {
			return -1;
		}
		mmApplet.updateQuickplayStatus(event);
		return 0;
	}

	public void stopMPRequest() {
		mediaMasterReport(new MediaMasterEvent(this, "[stop]", null, MediaMasterEvent.Type.CUSTOM));
		super.stopMPRequest();
	}
}
