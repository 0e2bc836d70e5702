/*
 * Base controller that receives UI requests from actions and media-player callbacks, and reports
 * MediaMasterEvents to the user through a dialog. Almost every handler here only writes a debug
 * line. The controller holds the applet, the UIManager, the panel and the resource bundle, filled
 * from a UIManager or through init. The static createUIController maps a type id to a
 * RecorderUIController or a HiddenUIController and tags it with the lower-cased id. UIFactory then
 * calls init with the applet and the bundle.
 */
package com.cisco.aesop.mediamaster.ui;

import com.cisco.aesop.mediamaster.AppletParameters;
import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.event.MediaMasterListener;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.ui.controllers.HiddenUIController;
import com.cisco.aesop.mediamaster.ui.controllers.RecorderUIController;
import com.cisco.aesop.mediamaster.ui.dialogs.MediaMasterEventUIDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UIController implements MediaMasterListener {

	/**
	 * A single static logger serves every instance and the static factory method.
	 */
	public static final MMLog _log = MMLog.Factory.getInstance();

	/**
	 * This is set only through constructInit(UIManager), and stays null when the controller is
	 * built from an applet.
	 */
	protected UIManager uiManager;

	protected MMApplet mmApplet;

	/**
	 * The panel is copied from the UIManager when the controller is constructed or initialized;
	 * later changes to the manager's panel are not picked up.
	 */
	protected UIPanel uiPanel;

	/**
	 * Once set, this is never cleared, because setResourceBundle ignores null.
	 */
	protected MediaMasterResourceBundle resources;

	/**
	 * createUIController stores the lower-cased type id here.
	 */
	protected String uiTypeId;

	/**
	 * With a null manager, only the bundle is loaded, and the applet and panel stay null.
	 */
	public UIController() {
		this((UIManager) null);
	}

	public UIController(MMApplet mmApplet) {
		constructInit();
		// The applet is assigned after constructInit, which would otherwise reset it to null.
		this.mmApplet = mmApplet;
	}

	public UIController(UIManager uiManager) {
		constructInit();
		// The order matters: the fields are reset and the bundle is loaded first, and only then
		// are the manager's applet and panel copied in.
		constructInit(uiManager);
	}

	private void constructInit() {
		this.uiManager = null;
		this.mmApplet = null;
		this.uiPanel = null;
		this.resources = null;
		setResourceBundle(MediaMasterResourceBundle.getInstance());
	}

	/**
	 * With a null manager, the applet and the panel keep their earlier values.
	 */
	private void constructInit(UIManager uiManager) {
		this.uiManager = uiManager;
		if (uiManager != null) {
			this.mmApplet = uiManager.getApplet();
			this.uiPanel = uiManager.getUIPanel();
		}
	}

	public String getUITypeId() {
		return uiTypeId;
	}

	protected void setUITypeId(String typeId) {
		this.uiTypeId = typeId;
	}

	/**
	 * This base version returns null, and the setter below ignores its argument.
	 */
	public MPController getMPController() {
		return null;
	}

	public void setMPController(MPController mpController) {
	}

	public MediaMasterResourceBundle getResourceBundle() {
		return resources;
	}

	/**
	 * Passing null keeps the previous bundle, so resources is null only if getInstance returned
	 * null and nothing later supplied one.
	 */
	public void setResourceBundle(MediaMasterResourceBundle resources) {
		if (resources != null) {
			this.resources = resources;
		}
	}

	/**
	 * A null applet keeps the current one, and a null bundle is ignored by setResourceBundle.
	 */
	public void init(MMApplet mmApplet, MediaMasterResourceBundle resources,
			Object args) {
		if (mmApplet != null) {
			this.mmApplet = mmApplet;
		}
		setResourceBundle(resources);
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".init() - called");
		}
	}

	/**
	 * This copies the applet and the panel from the manager again; a null manager is ignored.
	 */
	public void init(UIManager uiManager) {
		if (uiManager != null) {
			constructInit(uiManager);
		}
	}

	/**
	 * Each UI request handler receives the triggering Action and its ActionEvent, and in this base
	 * only logs at debug level; a subclass must override it to act.
	 */
	public void forwardUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".forwardUIRequest() - called");
		}

	}

	public void loudUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".loudUIRequest() - called");
		}

	}

	public void muteUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".muteUIRequest() - called");
		}

	}

	public void pauseUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".pauseUIRequest() - called");
		}

	}

	/**
	 * This forwards through virtual dispatch, so an override of playUIRequest also serves the
	 * delegated path.
	 */
	public void delegatePlayUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".delegatePlayUIRequest() - called");
		}
		playUIRequest(action, event);
	}

	public void playUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".playUIRequest() - called");
		}

	}

	public void positionUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".positionUIRequest() - called");
		}

	}

	/**
	 * This forwards to recordUIRequest in the same way, so an override of that method handles this
	 * path too.
	 */
	public void delegateRecordUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".delegateRecordUIRequest() - called");
		}
		recordUIRequest(action, event);
	}

	public void recordUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".recordUIRequest() - called");
		}

	}

	public void rewindUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".rewindUIRequest() - called");
		}

	}

	public void speedUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".speedUIRequest() - called");
		}

	}

	public void stopUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".stopUIRequest() - called");
		}

	}

	public void volumeUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".volumeUIRequest() - called");
		}

	}

	public void recordDeviceUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".recordDeviceUIRequest() - called");
		}

	}

	public void renderDeviceUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".renderDeviceUIRequest() - called");
		}

	}

	public void openFileUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".openFileUIRequest() - called");
		}
	}

	public void saveAsFileUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".saveAsUIRequest() - called");
		}
	}

	public void DiscardUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".DiscardUIRequest() - called");
		}
	}

	public void ReviewUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".ReviewUIRequest() - called");
		}
	}

	/**
	 * This routes to playUIRequest, not to ReviewUIRequest.
	 */
	public void DelegateReviewUIRequest(Action action, ActionEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".DelegateReviewUIRequest() - called");
		}
		playUIRequest(action, event);
	}

	/**
	 * The base version returns false whatever the value of enforce.
	 */
	public boolean getValidTrapSettings(boolean enforce) {

		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".getValidTrapSettings() - called - Enforce: " + enforce);
		}

		return false;
	}

	/**
	 * The media-player callbacks from here on only log their arguments in this base.
	 */
	public void downloadCompleteMPRequest() {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".downloadCompleteMPRequest() - called");
		}
	}

	public void downloadMPRequest(MediaMasterEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".downloadMPRequest() - called");
		}
	}

	public void downloadUpdateMPRequest(int ranged, long duration) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".downloadUpdateMPRequest() - called - Ranged: " + ranged
					+ ", Duration: " + duration);
		}
	}

	public void pauseMPRequest() {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".pauseMPRequest() - called");
		}
	}

	/**
	 * Overload choice follows the first argument's type: progressUpdateMPRequest(5, 100L) binds
	 * here, while (5L, 100L) binds to the long/long version below.
	 */
	public void progressUpdateMPRequest(int ranged, long duration) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".progressUpdateMPRequest() - called - Ranged: " + ranged
					+ ", Duration: " + duration);
		}
	}

	public void progressUpdateMPRequest(long time, long duration) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".progressUpdateMPRequest() - called - Time: " + time
					+ ", Duration: " + duration);
		}
	}

	public void statusUpdateMPRequest(int id, int state, Object data) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".statusMPRequest() - called - Id: " + id
					+ ", state: " + state);
		}
	}

	public void stopMPRequest() {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".stopMPRequest() - called");
		}
	}

	public void uploadMPRequest(MediaMasterEvent event) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".downloadMPRequest() - called");
		}
	}

	public void uploadUpdateMPRequest(int ranged, long duration) {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()
					+ ".uploadUpdateMPRequest() - called - Ranged: " + ranged
					+ ", Duration: " + duration);
		}
	}

	/**
	 * A new empty array is returned on each call, never null, so callers can loop without a null
	 * check.
	 */
	public UIDevice[] getRenderDevices() {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".getRenderDevices() - called");
		}
		return new UIDevice[0];
	}

	public UIDevice[] getRecordDevices() {
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + ".getRenderDevices() - called");
		}
		return new UIDevice[0];
	}

	public UIPanel getUIPanel() {
		return uiPanel;
	}

	public UIPanel getMediaUIPanel() {
		return uiPanel;
	}

	public MMApplet getMMApplet() {
		return mmApplet;
	}

	/**
	 * An applet must already be set, by a constructor, by init or from a manager; otherwise this
	 * dereference throws NullPointerException.
	 */
	public AppletParameters getAppletParameters() {
		return mmApplet.getAppletParameters();
	}

	/**
	 * This returns -1 without showing anything when the event type or the bundle is missing.
	 * Otherwise it builds the dialog, logs the report, shows the dialog and returns 0 whichever
	 * button was clicked. The event itself must be non-null.
	 */
	public int mediaMasterReport(MediaMasterEvent event) {

		MediaMasterEvent.Type eventType = event.getEventType();

		if (eventType == null) {
			return -1;
		}

		if (resources == null) {
			return -1;
		}

		MediaMasterEventUIDialog mmUI = new MediaMasterEventUIDialog(this,
				event, resources);

		String msg = mmUI.getMessage();

		String methodName = ".mediaMasterReport()";

		// The report includes the class of the source, so getSource must not return null here.
		String report = new String(getClass().getName() + methodName
				+ " - Type: " + eventType + ", Message: " + msg
				+ ", Source Class: " + event.getSource().getClass());

		if (_log.isDebugEnabled()) {
			_log.debug(report);
		}

		int clicked = mmUI.showDialog();

		// This is logged at warn level on every shown dialog, even when debug output is off.
		_log.warn(report + ", Clicked: " + clicked);

		return 0;
	}

	public static UIController createUIController(String uiType) {

		if (_log.isInfoEnabled()) {
			_log.info(UIController.class.getName()
					+ ".createUIController() - in - UIType: " + uiType);
		}

		// A blank type such as "   " trims to length 0 and becomes "recorder", with a warning.
		if (uiType == null || uiType.trim().length() <= 0) {
			uiType = UIConstants.UI_TYPE_RECORDER;

			_log.warn(UIController.class.getName()
					+ ".createUIController() - Defaulting UI Type to: " + uiType);
		}

		// The id is lower-cased before matching and stored in that form, so "Player" is tagged
		// "player".
		String type = uiType.toLowerCase();

		UIController uiController = null;

		// Player and record item types share the recorder controller
		if (type.equalsIgnoreCase(UIConstants.UI_TYPE_PLAYER) || type.equalsIgnoreCase(UIConstants.UI_TYPE_PLAYITEM)) {
			uiController = new RecorderUIController();
		}
		else if (type.equalsIgnoreCase(UIConstants.UI_TYPE_RECORDER)) {
			uiController = new RecorderUIController();
		}
		else if (type.equalsIgnoreCase(UIConstants.UI_TYPE_RECORDITEM)) {
			uiController = new RecorderUIController();
		}
		else if (type.equalsIgnoreCase(UIConstants.UI_TYPE_HIDDEN)) {
			uiController = new HiddenUIController();
		}
		else {
			// An unmatched type, such as "editor", yields null; UIFactory treats that as
			// unsupported.
			uiController = null;
		}

		if (uiController != null) {
			// The type id is tagged only when a controller was created.
			uiController.setUITypeId(type);
		}

		if (_log.isInfoEnabled()) {
			_log.info(UIController.class.getName()
					+ ".createUIController() - out - UIType: " + type
					+ ", UIController: "
					+ (uiController == null ? "null" : "Present"));
		}
		return uiController;
	}
}
