/*
 * Shared static helpers for the action builders, which create UIActions from localized resources.
 * Resource keys are a base name plus a suffix, and icons load from the class path under
 * PATH_TO_ICONS.
 */
package com.cisco.aesop.mediamaster.ui.uis.builders;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;

import javax.swing.ImageIcon;

/**
 * Common Action Builder related functionality.
 * 
 * @see RecordActionsBuilder
 */
public abstract class ActionBuilder {
	public static MMLog _log = MMLog.Factory.getInstance();
	
	public static final String PATH_TO_ICONS = "com/cisco/aesop/mediamaster/ui/icons/gif/";
	
	/**
	 * Appended to an icon prefix, so PATH_TO_ICONS + "play-button-" becomes
	 * ".../gif/play-button-on.gif".
	 */
	public static final String ICONS_EXTENSION = "on.gif";
	
	/**
	 * Common code.
	 * 
	 * @param act
	 * @param resourceBaseName
	 * @param resources
	 */
	protected static void updateActionAttributes(UIAction act, String resourceBaseName, MediaMasterResourceBundle resources) {
		// Only trimmed, non-empty text is applied, so a null or blank description or tooltip
		// leaves the action's existing value untouched.
		String description;
		String tooltip;

		description = resources.getString(resourceBaseName + ".description");
		if (description != null && description.trim().length() > 0) {
			act.setLongDescription(description);
		}
		tooltip = resources.getString(resourceBaseName + ".tooltip");
		if (tooltip != null && tooltip.trim().length() > 0) {
			act.setTooltipText(tooltip);
		}
	}

	protected static ImageIcon getIconForAction(String iconsPrefix, String resourceBaseName, MediaMasterResourceBundle resources) {
		String description;

		// For base "gui.button.play" this reads "gui.button.play.icon.enabled.description" and
		// passes it to the loader as the icon's description.
		description = resources.getString(resourceBaseName + ".icon.enabled" + ".description");
		return LoaderHelper.getImageIcon(iconsPrefix + ICONS_EXTENSION, description);
	}
}
