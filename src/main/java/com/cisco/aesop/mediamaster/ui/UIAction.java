/*
 * Base for Swing actions that hold a UI controller and can take their tooltip, long description
 * and name from the shared resource bundle. The constructors run as a chain. The two-argument one
 * sets the label, the icon, an ImageIcon's description and the action command. The controller
 * overload then sets the controller, and the resource-key overload stores the key and overrides
 * the text attributes from the bundle. The controller can be set only once.
 */
package com.cisco.aesop.mediamaster.ui;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class UIAction extends AbstractAction {

	protected UIController uiController;

	protected String resourceBaseKey;

	public UIAction(String label, Icon icon) {
		super(label, icon);
		// Only an ImageIcon has a description to copy, and a bundle lookup later in the chain may
		// replace it.
		if (icon != null) {
			if (icon instanceof ImageIcon) {
				ImageIcon imageIcon = (ImageIcon) icon;
				String description = imageIcon.getDescription();
				setLongDescription(description);
			}
		}
		// The set-once guard in setUIController needs this to be null so that the first non-null
		// controller is accepted.
		uiController = null;
		// The command is the concrete subclass's fully qualified name, so a listener can tell
		// apart actions of different subclasses.
		putValue(AbstractAction.ACTION_COMMAND_KEY, getClass().getName());
	}

	public UIAction(String label, Icon icon, UIController uiController) {
		this(label, icon);
		setUIController(uiController);
	}

	public UIAction(String label, Icon icon, String resourceBaseKey) {
		this(label, icon, (UIController) null, resourceBaseKey);
	}

	public UIAction(String label, Icon icon, UIController uiController,
			String resourceBaseKey) {
		this(label, icon, uiController);
		this.resourceBaseKey = resourceBaseKey;
		// This runs after the superclass has stored the label, so a ".textform" text from the
		// bundle replaces the label that was passed in.
		setLocalizableAttributes(resourceBaseKey);
	}

	public UIController getUIController() {
		return uiController;
	}

	/**
	 * Set-once: a second controller, or a null one, is ignored, so the controller can be neither
	 * replaced nor cleared.
	 */
	public void setUIController(UIController uiController) {
		if (this.uiController != null) {
			return;
		}
		if (uiController == null) {
			return;
		}

		this.uiController = uiController;
	}

	public void setName(String name) {
		putValue(AbstractAction.NAME, name);
	}

	public void setTooltipText(String tooltipText) {
		putValue(AbstractAction.SHORT_DESCRIPTION, tooltipText);
	}

	public void setLongDescription(String description) {
		putValue(AbstractAction.LONG_DESCRIPTION, description);
	}

	/**
	 * For example, the key "play" looks up "play.tooltip", "play.description" and "play.textform".
	 * Each text found overrides its attribute, and a null result leaves the current value. An
	 * empty key or a missing bundle skips every lookup.
	 */
	protected void setLocalizableAttributes(String resourceBaseKey) {
		if (resourceBaseKey == null || resourceBaseKey.length() <= 0) {
			return;
		}
		MediaMasterResourceBundle resources = MediaMasterResourceBundle
				.getInstance();
		if (resources == null) {
			return;
		}

		String text;

		text = resources.getString(resourceBaseKey + ".tooltip");
		if (text != null) {
			setTooltipText(text);
		}

		text = resources.getString(resourceBaseKey + ".description");
		if (text != null) {
			setLongDescription(text);
		}

		text = resources.getString(resourceBaseKey + ".textform");
		if (text != null) {
			setName(text);
		}
	}
}
