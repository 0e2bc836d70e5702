/*
 * Holds the applet, the media panel, the media-player manager and the UI controller for one UI.
 * Each setter is set-once: it ignores null and any second value, and all except setApplet log
 * which case occurred. Setting the MP manager links that manager back to this one if it has none.
 * Setting the panel hands the current controller to the panel, so the panel is linked only if
 * setUIController ran first.
 */
package com.cisco.aesop.mediamaster.ui;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.mp.MPManager;

public class UIManager {

	public static final MMLog _log = MMLog.Factory.getInstance();

	protected MMApplet mmApplet;

	protected UIPanel mediaUIPanel;

	protected MPManager mpManager;

	protected UIController uiController;

	public UIManager() {
		this((MMApplet) null);
	}

	public UIManager(MMApplet mmApplet) {
		this.mmApplet = mmApplet;
		this.mediaUIPanel = null;
		this.mpManager = null;
		this.uiController = null;
	}

	public MMApplet getApplet() {
		return mmApplet;
	}

	public MPManager getMPManager() {
		return mpManager;
	}

	public UIController getUIController() {
		return uiController;
	}

	public UIPanel getUIPanel() {
		return mediaUIPanel;
	}

	public void setApplet(MMApplet mmApplet) {
		if (this.mmApplet != null) {
			return;
		}
		if (mmApplet == null) {
			return;
		}

		this.mmApplet = mmApplet;
	}

	public void setMPManager(MPManager newValue) {
		if (mpManager != null) {
			_log.info(getClass().getName()
					+ ".setMPManager() - MP Manager is already set");
			return;
		}
		if (newValue == null) {
			_log.warn(getClass().getName()
					+ ".setMPManager() - Missing new MP Manager instance");
			return;
		}

		mpManager = newValue;
		// The back-link is made only when the MP manager has none, so an existing link is kept.
		if (mpManager.getUIManager() == null) {
			mpManager.setUIManager(this);
		}
	}

	public void setUIController(UIController newValue) {
		if (uiController != null) {
			_log.info(getClass().getName()
					+ ".setUIController() - UI Controller is already set");
			return;
		}
		if (newValue == null) {
			_log.warn(getClass().getName()
					+ ".setUIController() - Missing new UI Controller instance");
			return;
		}

		uiController = newValue;
	}

	public void setUIPanel(UIPanel newValue) {
		if (mediaUIPanel != null) {
			_log.info(getClass().getName()
					+ ".setUIPanel() - UI Panel is already set");
			return;
		}
		if (newValue == null) {
			_log.warn(getClass().getName()
					+ ".setUIPanel() - Missing new UI Panel instance");
			return;
		}

		mediaUIPanel = newValue;
		// The panel is linked only when a controller is already present; setUIController does not
		// link a panel that was set earlier.
		if (uiController != null) {
			mediaUIPanel.setUIController(uiController);
		}
	}
}
