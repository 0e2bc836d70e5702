/*
 * Turns UI actions of the player, recorder and recordItem panels into calls on an MPController,
 * and keeps the panel's actions and elements in step with that controller's state. init builds the
 * panel once through createUIPanel, which subclasses override. Each request method returns early
 * while mpController is null, so setMPController must run before requests have any effect. Play,
 * record and file requests hand their work to new threads. updateUIState can be called from any
 * thread, and it reposts itself to the Swing event thread before it reads state and enables
 * actions.
 */
package com.cisco.aesop.mediamaster.ui.controllers;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.jsound.utility.DeviceListHelper;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPDevice;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIDevice;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.action.RecordDeviceUIAction;
import com.cisco.aesop.mediamaster.ui.action.RenderDeviceUIAction;
import com.cisco.aesop.mediamaster.ui.component.ProgressPanel;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ui.dialogs.MediaFileChooserDialog;
import com.cisco.aesop.mediamaster.ui.uis.RecorderUIPanel;
import com.cisco.aesop.mediamaster.ui.utils.PlayUIRequestDelegateHandler;
import com.cisco.aesop.mediamaster.ui.utils.RecordUIRequestDelegateHandler;
import com.cisco.aesop.mediamaster.ums.UMSController;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Controller of the player, recorder and recordItem UIs: builds the RecorderUIPanel, passes the
 * UI requests on to the MP controller and keeps the actions in step with its state.
 */
public class RecorderUIController extends UIController {

	/**
	 * Null until setMPController runs. The worker thread that fileUIRequest starts reads this
	 * field without locking.
	 */
	protected MPController mpController;

	public void init(MMApplet mmApplet, MediaMasterResourceBundle resources, Object args) {
		super.init(mmApplet, resources, args);
		// The panel is built only when none exists, so a second init keeps the existing panel.
		// HiddenUIController picks a different panel by overriding createUIPanel.
		if (uiPanel == null) {
			uiPanel = createUIPanel();
			uiPanel.init();
		}
	}

	protected UIPanel createUIPanel() {
		return new RecorderUIPanel(null, this, resources, getUITypeId());
	}

	public MPController getMPController() {
		return mpController;
	}

	public void setMPController(MPController mpController) {
		this.mpController = mpController;
		// Refreshes the enabled actions straight away, so replacing or clearing the controller
		// shows on the panel.
		updateUIState();
	}

	public void delegatePlayUIRequest(Action action, ActionEvent event) {
		// Each request runs on a fresh thread and does not block the caller. Two quick clicks
		// start two threads, with no ordering between them.
		new Thread(new PlayUIRequestDelegateHandler(this, action, event), "PlayUIRequest").start();
	}

	public void DelegateReviewUIRequest(Action action, ActionEvent event) {
		delegatePlayUIRequest(action, event);
	}

	public void delegateRecordUIRequest(Action action, ActionEvent event) {
		new Thread(new RecordUIRequestDelegateHandler(this, action, event), "RecordUIRequest").start();
	}

	public void playUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		mpController.playUIRequest();
		updateUIState();
	}

	public void ReviewUIRequest(Action action, ActionEvent event) {
		playUIRequest(action, event);
	}

	public void recordUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		mpController.recordUIRequest();
		updateUIState();
	}

	public void pauseUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		mpController.pauseUIRequest();
		updateUIState();
	}

	public void stopUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		mpController.stopUIRequest();
		updateUIState();
	}

	/**
	 * Drops the recording under review: stops and clears the review device.
	 */
	public void DiscardUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		// The stop is requested first, and only then is the target device cleared. The progress is
		// reset to 0 of 0 after that.
		mpController.stopUIRequest();
		MPDevice device = mpController.getOperationTargetDevice();
		if (device != null) {
			device.clearMediaDevice();
		}
		// The 0L literals select the long overload, which calls updateCurrentInRange, not the
		// ranged int overload.
		progressUpdateMPRequest(0L, 0L);
		updateUIState();
	}

	/**
	 * Slider requests carry the position as the event id (0..1000) and CTRL while adjusting.
	 */
	public void positionUIRequest(Action action, ActionEvent event) {
		if (mpController == null || event == null) return;
		// The event id is passed along with the scale's maximum, so the controller can scale it.
		// If the maximum is 1000, id 250 is a quarter of the way.
		mpController.positionUIRequest(isAdjusting(event), event.getID(), UpdatableSlider.MAX_INT_VALUE);
	}

	public void speedUIRequest(Action action, ActionEvent event) {
		if (mpController == null || event == null) return;
		mpController.speedUIRequest(isAdjusting(event), event.getID(), UpdatableSlider.MAX_INT_VALUE);
		// The slider is moved only after the controller has been given the new level.
		followSlider("speed.panel.id", event);
	}

	public void volumeUIRequest(Action action, ActionEvent event) {
		if (mpController == null || event == null) return;
		mpController.volumeUIRequest(isAdjusting(event), event.getID(), UpdatableSlider.MAX_INT_VALUE);
		followSlider("volume.panel.id", event);
	}

	private boolean isAdjusting(ActionEvent event) {
		// Only the CTRL bit is tested. For example, CTRL_MASK|SHIFT_MASK still counts as
		// adjusting, and SHIFT_MASK alone does not.
		return (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
	}

	/**
	 * A level set by a device (not by the slider) moves the slider too.
	 */
	private void followSlider(String sliderId, ActionEvent event) {
		Object slider = uiPanel == null ? null : uiPanel.getUIElement(sliderId);
		// Events whose source is the slider itself are skipped, so only levels set elsewhere are
		// copied onto it. A missing element, or one that is not an UpdatableSlider, is left alone.
		if (slider instanceof UpdatableSlider && !(event.getSource() instanceof UpdatableSlider)) {
			((UpdatableSlider) slider).setValue(event.getID());
		}
	}

	public void recordDeviceUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		UIDevice device = null;
		// If the action is not a RecordDeviceUIAction, or carries no device, the first listed
		// record device is used instead. With an empty list, null is passed to the controller.
		if (action instanceof RecordDeviceUIAction) {
			device = ((RecordDeviceUIAction) action).getDevice();
		}
		UIDevice[] devices = getRecordDevices();
		if (device == null && devices.length > 0) {
			device = devices[0];
		}
		mpController.recordDeviceUIRequest(device);
		updateUIState();
	}

	public void renderDeviceUIRequest(Action action, ActionEvent event) {
		if (mpController == null) return;
		UIDevice device = null;
		if (action instanceof RenderDeviceUIAction) {
			device = ((RenderDeviceUIAction) action).getDevice();
		}
		UIDevice[] devices = getRenderDevices();
		// Uses the same fallback as recordDeviceUIRequest: the first render device, or null when
		// none is listed.
		if (device == null && devices.length > 0) {
			device = devices[0];
		}
		mpController.renderDeviceUIRequest(device);
		updateUIState();
	}

	public void openFileUIRequest(Action action, ActionEvent event) {
		fileUIRequest(false);
	}

	public void saveAsFileUIRequest(Action action, ActionEvent event) {
		fileUIRequest(true);
	}

	/**
	 * Asks for the file on the UI thread, then reads or writes it on its own thread.
	 */
	private void fileUIRequest(final boolean save) {
		if (mpController == null) return;
		JFileChooser chooser = new MediaFileChooserDialog();
		// The chooser is modal on the calling thread. Only the read or write moves to a worker
		// thread.
		int choice = save ? chooser.showSaveDialog(uiPanel) : chooser.showOpenDialog(uiPanel);
		final File file = chooser.getSelectedFile();
		// Cancel, an error, or no selection returns without touching the controller.
		if (choice != JFileChooser.APPROVE_OPTION || file == null) return;
		new Thread(new Runnable() {
			public void run() {
				if (save) {
					mpController.saveAsFileUIRequest(file);
				} else {
					mpController.openFileUIRequest(file);
				}
				// This runs on the worker thread, so updateUIState reposts itself to the event
				// thread.
				updateUIState();
			}
		}, "FileUIRequest").start();
	}

	public UIDevice[] getRenderDevices() {
		return DeviceListHelper.getRenderDevices(resources);
	}

	public UIDevice[] getRecordDevices() {
		return DeviceListHelper.getRecordDevices(resources);
	}

	public void stopMPRequest() {
		updateUIState();
	}

	public void pauseMPRequest() {
		updateUIState();
	}

	public void downloadCompleteMPRequest() {
		updateUIState();
	}

	/**
	 * Failures of a transfer come as events; the end of an upload comes as null.
	 */
	public void downloadMPRequest(MediaMasterEvent event) {
		if (event != null) {
			// mediaMasterReport is overridable. HiddenUIController sends the event to the applet's
			// quickplay status instead.
			mediaMasterReport(event);
		}
		updateUIState();
	}

	public void uploadMPRequest(MediaMasterEvent event) {
		downloadMPRequest(event);
	}

	public void downloadUpdateMPRequest(int ranged, long duration) {
		Object progress = uiPanel == null ? null : uiPanel.getUIElement("progress.panel.id");
		// Only a ProgressPanel takes download percentages. If the element is an UpdatableSlider,
		// this call does nothing, and the two progressUpdateMPRequest overloads below do the
		// reverse.
		if (progress instanceof ProgressPanel) {
			((ProgressPanel) progress).updateDownloadProgressPct(ranged);
		}
	}

	/**
	 * Java picks the overload from the static type of the first argument. For example, (0, 0L)
	 * calls this ranged version, and (0L, 0L) calls the time version below.
	 */
	public void progressUpdateMPRequest(int ranged, long duration) {
		Object progress = uiPanel == null ? null : uiPanel.getUIElement("progress.panel.id");
		if (progress instanceof UpdatableSlider) {
			((UpdatableSlider) progress).updateCurrentWithRange(ranged, duration);
		}
	}

	public void progressUpdateMPRequest(long time, long duration) {
		Object progress = uiPanel == null ? null : uiPanel.getUIElement("progress.panel.id");
		if (progress instanceof UpdatableSlider) {
			((UpdatableSlider) progress).updateCurrentInRange(time, duration);
		}
	}

	/**
	 * The ids are the status panel codes (0 clear, 2 downloading, 4 paused, 5 playing, 6 recording).
	 */
	public void statusUpdateMPRequest(int id, int state, Object data) {
		Object progress = uiPanel == null ? null : uiPanel.getUIElement("progress.panel.id");
		if (progress instanceof ProgressPanel) {
			((ProgressPanel) progress).setStatus(id);
		}
		updateUIState();
	}

	/**
	 * Enables the actions the current media state allows; runs on the UI thread.
	 */
	protected void updateUIState() {
		if (uiPanel == null) return;
		// Off the event thread, the method reposts itself and returns, so panel changes happen
		// only on that thread. On the event thread it goes straight on.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateUIState();
				}
			});
			return;
		}
		// The field is copied once, so every test below uses the same controller even if
		// setMPController replaces it meanwhile.
		MPController mp = mpController;
		UMSController ums = mp == null ? null : mp.getUMSController();
		int status = mp == null ? MPController.MEDIA_OP_STATUS_UNKNOWN : mp.getStatus();
		boolean active = status == MPController.MEDIA_OP_STATUS_ACTIVE || status == MPController.MEDIA_OP_STATUS_PAUSED;
		// && short-circuits, so isMediaModeRecorder is called only when active is true.
		boolean recording = active && mp.isMediaModeRecorder();
		// A paused playback is neither playing nor recording. For example, with status PAUSED in
		// player mode, stop is enabled, pause is disabled, and play is enabled only if canReview
		// allows it.
		boolean playing = status == MPController.MEDIA_OP_STATUS_ACTIVE && !recording;
		boolean canPlay = ums != null && ums.canReview();
		// The player UI type never enables recording, whatever the UMS controller allows.
		boolean canRecord = ums != null && ums.canRecord() && !"player".equals(getUITypeId());
		boolean newData = ums != null && ums.hasNewData();

		uiPanel.setUIActionEnabled("playOp", canPlay && !playing && !recording);
		uiPanel.setUIActionEnabled("pauseOp", playing);
		uiPanel.setUIActionEnabled("stopOp", active);
		uiPanel.setUIActionEnabled("recordOp", canRecord && !recording);
		// Review and discard need new data and no running or paused operation.
		uiPanel.setUIActionEnabled("reviewOp", newData && !active);
		uiPanel.setUIActionEnabled("discardOp", newData && !active);
		uiPanel.setUIActionEnabled("repositionOp", canPlay && !recording);
		uiPanel.setUIActionEnabled("speedOp", mp != null);
		uiPanel.setUIActionEnabled("volumeOp", mp != null);
		uiPanel.setUIActionEnabled("menu.file.open", mp != null && !active);
		uiPanel.setUIActionEnabled("menu.file.saveas", canPlay && !active);
		uiPanel.setUIElementEnabled("progress.panel.id", mp != null);
		uiPanel.setUIElementEnabled("volume.panel.id", mp != null);
		uiPanel.setUIElementEnabled("speed.panel.id", mp != null);

		// Play and pause share one slot in the controls panel, and exactly one of them is visible:
		// pause while playing, play otherwise.
		Object controls = uiPanel.getUIElement("controls.panel.id");
		if (controls instanceof UIComponent) {
			((UIComponent) controls).setUIElementVisible("playOp", !playing);
			((UIComponent) controls).setUIElementVisible("pauseOp", playing);
		}
	}
}
