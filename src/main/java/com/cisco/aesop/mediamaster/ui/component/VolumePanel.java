/*
 * Builds a volume slider panel that follows a "volumeOp" action supplied by the controller's media
 * UI panel. Construction runs the inherited slider setup and then wires that action. Slider
 * changes go to an UpdatableSliderMPChangeListener, and this panel listens to the action's
 * property changes so the slider's enabled state matches the action's. The UIComponent methods
 * answer by string key for the panel itself and for the slider. They give fixed answers for the
 * max and mute keys and for unknown keys.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.action.UpdatableSliderMPChangeListener;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class VolumePanel extends TitleOnlySlider implements UIComponent,
		PropertyChangeListener {

	/**
	 * Prefix for this panel's resource keys. It is passed to the superclass, and with ".title"
	 * appended it gives the caption placed below the slider.
	 */
	public static final String RESOURCE_BASE_KEY = "gui.slider.volume";

	UIController uiController;

	public VolumePanel(UIController parent, MediaMasterResourceBundle resources) {
		super(resources, RESOURCE_BASE_KEY);

		// Stored before initAction runs, because initAction reaches the media UI panel through the
		// controller.
		uiController = parent;

		init();
		initAction();

	}

	/**
	 * Set up the change monitoring for the slider. If the user interface
	 * offers no volume action, a warning is logged instead.
	 */
	private void initAction() {
		// When the media UI panel offers no "volumeOp" action, no listener is registered and the
		// else branch hides the slider.
		Action action = uiController.getMediaUIPanel().getUIAction(
				"volumeOp");
		if (action != null) {
			UpdatableSliderMPChangeListener listener = new UpdatableSliderMPChangeListener(
					action, uiController);
			// Registering on the action lets later changes to its enabled state reach
			// propertyChange, which then enables or disables the slider to match.
			action.addPropertyChangeListener(this);
			addChangeListener(listener);
		} else {
			_log
					.warn(getClass().getName()
							+ "::initAction() - out - Volume Action is not supported by the User Interface");
			slider_.setVisible(false);
		}

	}

	/**
	 * Lays out the slider, the volume icon and the title strip.
	 */
	@Override
	protected void initPanelContent() {
		Box values = Box.createHorizontalBox();

		// A missing icon resource leaves volicon null. The label on the east side is still added,
		// but it shows no image.
		URL imgURL = LoaderHelper
				.getResource("com/cisco/aesop/mediamaster/ui/icons/gif/hivolume.gif");
		ImageIcon volicon = null;

		if (imgURL != null) {
			volicon = new ImageIcon(imgURL);
		}

		values.add(slider_);
		JLabel volume = new JLabel();
		volume.setIcon(volicon);

		JComponent titleStrip = Box.createHorizontalBox();
		titleStrip.add(Box.createHorizontalGlue());
		titleStrip.add(new JLabel(
				resources_.getString(RESOURCE_BASE_KEY + ".title")));
		titleStrip.add(Box.createHorizontalGlue());
		
		this.add(titleStrip, BorderLayout.SOUTH);
		this.add(values, BorderLayout.NORTH);
		this.add(volume, BorderLayout.EAST);

	}

	// UIComponent

	public Object getUIElement(String uiElementKey) {
		// Keys are tested with equals on the argument, so a null key throws a NullPointerException
		// here and in the other methods that compare keys.
		if (uiElementKey.equals("volume.panel.id")) {
			return this;
		} else if (uiElementKey.equals("volumeOp")
				&& slider_ != null) {
			// If slider_ is null, "volumeOp" falls through to the final branch and returns null.
			// "maxVolume", "muteVolume" and unknown keys also return null.
			return getSlider();
		} else if (uiElementKey.equals("maxVolume")) {
			return null;
		} else if (uiElementKey.equals("muteVolume")) {
			return null;
		} else {
			return null;
		}
	}

	public void setUIElement(String uiElementKey, Object value) {
		// No set value.. use actions
	}

	public boolean getUIElementEnabled(String uiElementKey) {
		if (uiElementKey.equals("volume.panel.id")) {
			return this.isEnabled();
		} else if (uiElementKey.equals("volumeOp")
				&& slider_ != null) {
			return slider_.isEnabled();
		} else if (uiElementKey.equals("maxVolume")) {
			return true;
		} else if (uiElementKey.equals("muteVolume")) {
			return true;
		} else {
			// Unknown keys, and "volumeOp" when slider_ is null, report enabled.
			return true;
		}
	}

	public void setUIElementEnabled(String uiElementKey, boolean enabled) {
		if (uiElementKey.equals("volume.panel.id")) {
			this.setEnabled(enabled);
		}

		// The key checks are separate ifs. "maxVolume" and "muteVolume" return early and change
		// nothing.
		if (uiElementKey.equals("volumeOp")) {
			this.slider_.setEnabled(enabled);
		}

		if (uiElementKey.equals("maxVolume")) {
			return;
		}

		if (uiElementKey.equals("muteVolume")) {
			return;
		}
	}

	public boolean getUIElementVisible(String uiElementKey) {
		if (uiElementKey.equals("volume.panel.id")) {
			return this.isVisible();
		} else if (uiElementKey.equals("volumeOp")
				&& slider_ != null) {
			return slider_.isVisible();
		} else if (uiElementKey.equals("maxVolume")) {
			return true;
		} else if (uiElementKey.equals("muteVolume")) {
			return true;
		} else {
			return true;
		}
	}

	public void setUIElementVisible(String uiElementKey, boolean visible) {
		if (uiElementKey.equals("volume.panel.id")) {
			this.setVisible(visible);
		}

		// Only the panel key changes visibility. "volumeOp", "maxVolume" and "muteVolume" leave
		// both the slider and the panel as they are.
		if (uiElementKey.equals("volumeOp")) {
			return;
		}

		if (uiElementKey.equals("maxVolume")) {
			return;
		}

		if (uiElementKey.equals("muteVolume")) {
			return;
		}
	}

	// PropertyChangeListener
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// update UI appropriately

		boolean changed = false;

		Object oldValue = propertyChangeEvent.getOldValue();
		Object newValue = propertyChangeEvent.getNewValue();
		// A change counts when exactly one value is null, or when both are non-null and not equal.
		// For example, old TRUE and new FALSE counts as a change, while two nulls or two equal
		// values return at once.
		if (newValue != null) {
			if (oldValue != null) {
				changed = !newValue.equals(oldValue); // Not the same "object"
				// so changed
			}
			if (oldValue == null) {
				changed = true;
			}
		} else {
			if (oldValue != null) {
				changed = true;
			}
		}

		if (!changed) {
			return;
		}

		Object eventSource = propertyChangeEvent.getSource();

		String changedProperty = propertyChangeEvent.getPropertyName();
		if (_log.isInfoEnabled()) {
			_log.info(getClass().getName() + "::propertyChange() - "
					+ "Prop Name: " + changedProperty + ", " + "Changed: "
					+ changed);
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + "::propertyChange() - "
						+ "Old: " + oldValue + ", " + "New: " + newValue + ", "
						+ "PropagationID: "
						+ propertyChangeEvent.getPropagationId());
			}
		}

		// Only the "enabled" property from an Action source is acted on; other properties are only
		// logged. For example, the volume action becoming disabled calls
		// setUIElementEnabled("volumeOp", false), which disables the slider.
		if (changedProperty.equals("enabled")
				&& eventSource instanceof Action) {
			setUIElementEnabled("volumeOp",
					((Action) eventSource).isEnabled());
		}

		return;
	}
}
