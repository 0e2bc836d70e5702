/*
 * Builds the UI objects for a type id. It picks a controller through
 * UIController.createUIController and initializes it with the applet and the shared bundle. It
 * then places the controller's panel and the controller in a new UIManager. When no controller
 * matches the type, it logs an error and returns null.
 */
package com.cisco.aesop.mediamaster.ui;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

public class UIFactory {

	public static final MMLog _log = MMLog.Factory.getInstance();

	public static UIManager createUIManager(String uiType, MMApplet mmApplet) {
		if (_log.isInfoEnabled()) {
			_log.info(UIFactory.class.getName()
					+ ".createUIManager() - in - UIType: " + uiType
					+ ", mmApplet: " + (mmApplet == null ? "null" : "Present"));
		}

		// Blank input is defaulted here as well, so the log lines show the resolved type.
		if (uiType == null || uiType.trim().length() <= 0) {
			uiType = UIConstants.UI_TYPE_RECORDER;
		}

		UIController uiController = UIController.createUIController(uiType);

		if (uiController == null) {
			_log.error(UIFactory.class.getName()
					+ ".createUIManager() - out - UI Type: " + uiType
					+ ", is not supported.");
			return null;
		}

		uiController.init(mmApplet, MediaMasterResourceBundle.getInstance(),
				null);

		// The panel may be null; setUIPanel then logs a warning and leaves the panel unset.
		UIPanel uiPanel = uiController.getUIPanel();

		//------------------- Build the UI -------------------
		UIManager uiManager = new UIManager(mmApplet);
		// Because the panel is set before the controller, setUIPanel finds no controller yet and
		// does not call the panel's setUIController.
		uiManager.setUIPanel(uiPanel);
		uiManager.setUIController(uiController);

		if (_log.isInfoEnabled()) {
			_log.info(UIFactory.class.getName()
					+ ".createUIManager() - out - UIType: " + uiType
					+ ", mmApplet: " + (mmApplet == null ? "null" : "Present"));
		}

		return uiManager;
	}
}
