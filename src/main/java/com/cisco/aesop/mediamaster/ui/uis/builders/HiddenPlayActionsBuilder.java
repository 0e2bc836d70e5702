/*
 * Builds the base set of play actions on a UIPanel: playback controls, the options menu and one
 * action per render device reported by the controller. addActions checks its inputs, then runs the
 * control, menu and device sections in that order and adds up how many actions each one placed.
 * Each section reads a ".textform" label for a resource base name, builds the action around the
 * shared controller, applies its description and tooltip, and registers it on the panel under a
 * fixed key. PlayActionsBuilder calls addActions first and then adds its own sections on top.
 */
package com.cisco.aesop.mediamaster.ui.uis.builders;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIDevice;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.action.DeviceSelectionUIAction;
import com.cisco.aesop.mediamaster.ui.action.DummyUIAction;
import com.cisco.aesop.mediamaster.ui.action.PlayUIAction;
import com.cisco.aesop.mediamaster.ui.action.RenderDeviceUIAction;
import com.cisco.aesop.mediamaster.ui.action.StopUIAction;
import com.cisco.aesop.mediamaster.ui.action.TrapSettingsUIAction;
import com.cisco.aesop.mediamaster.ui.action.VolumeUIAction;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action Builder for 
 *   - Hidden/process Play connections.
 */
public class HiddenPlayActionsBuilder extends ActionBuilder {
	/**
	 * Fully qualified class name, used as the prefix of every log message from this class.
	 */
	public static final String CLASS_NAME = HiddenPlayActionsBuilder.class.getName();

	/**
	 * Call to instantiate UIActions and add them to the UIPanel.
	 * 
	 * @param here UIPanel to populate with UIActions.
	 * @param resources Localization resources.
	 * @param ctrlr UIController for UIAction use.
	 * @return
	 * int completion status (or error)
	 *   > 0 denotes the number of UIActions setup
	 *     and added to the UIPanel.
	 *   0 error 
	 *   < 0 error
	 */
	public static int addActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		int status; // accumulate the return values...
		int added;
		
		if (_log.isInfoEnabled())
			_log.info(CLASS_NAME + ".addActions"
					+ " - in"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					);
		// A missing panel can't be filled, so the build returns 0, which callers treat as failure.
		if (here == null) {
			_log.error(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ " - Missing UI Panel"
					);
			return 0; // important!
		}
		// A null bundle is replaced by the default instance, and the build stops with 0 only when
		// that is also null.
		if (resources == null) {
			resources = MediaMasterResourceBundle.getInstance();
			if (resources == null) {
				_log.error(CLASS_NAME + ".addActions"
						+ " - out"
						+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
						+ ", Resources: " + (resources == null ? "null" : "Present") 
						+ " - Missing Localization resources, and can't get the default"
						);
				return 0; // important!
			}
		}
		// Every action gets the controller and the device section queries it, so a null controller
		// also stops the build with 0.
		if (ctrlr == null) {
			_log.error(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
					+ " - Missing UI Controller"
					);
			return 0; // important!
		}
		status = 0;
		// Control/Playback section (e.g. Play button, etc)
		added = addControlActions(here, resources, ctrlr);
		// A section that reports 0 or less ends the build, and that value is returned as is,
		// discarding the count gathered so far.
		if (added <= 0) {
			return added;
		}
		status += added;
		// Menu section
		added = addMenuActions(here, resources, ctrlr);
		if (added <= 0) {
			return added;
		}
		status += added;
		// Device Place here
		added = addDeviceActions(here, resources, ctrlr);
		if (added <= 0) {
			return added;
		}
		// With no render devices the total is 3 + 2 + 1 = 6, because the device section still
		// places its selector.
		status += added;
		if (_log.isInfoEnabled())
			_log.info(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
					+ " - Success with: " 
					+ "Total=" + (status)
					);
		return status; // important...
	}
	
	/**
	 * Manage section for the Controls (e.g. Play button, etc.)
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	protected static int addControlActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// Places three actions (play, stop and volume) and always returns 3; only play and stop
		// get an icon.
		String fullResourceName;
		String resourceBaseName;
		
		String shortName;
		ImageIcon iconPlayOn;
		ImageIcon iconStopOn;
		ImageIcon iconVolumeOn;
		
		int total;
		
		total = 0;
		// Play button
		resourceBaseName = new String("gui.button.play");
		// The base name feeds four keys: ".textform" for the label here, plus the icon
		// description, description and tooltip keys, for example "gui.button.play.tooltip".
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconPlayOn = getIconForAction(PATH_TO_ICONS + "play-button-", resourceBaseName, resources);
		// Play also receives its resource base name; stop and volume are built without one.
		UIAction playOp = new PlayUIAction(shortName, iconPlayOn, ctrlr, resourceBaseName);
		updateActionAttributes(playOp, resourceBaseName, resources);
		here.setUIAction("playOp", playOp);
		total++;
		// Stop button
		resourceBaseName = new String("gui.button.stop");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconStopOn = getIconForAction(PATH_TO_ICONS + "stop-button-", resourceBaseName, resources);
		UIAction stopOp = new StopUIAction(shortName, iconStopOn, ctrlr);
		updateActionAttributes(stopOp, resourceBaseName, resources);
		here.setUIAction("stopOp", stopOp);
		total++;
		// Volume slider
		resourceBaseName = new String("gui.slider.volume");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconVolumeOn = null;
		UIAction volumeOp = new VolumeUIAction(shortName, iconVolumeOn, ctrlr);
		updateActionAttributes(volumeOp, resourceBaseName, resources);
		here.setUIAction("volumeOp", volumeOp);
		total++;
		return total;
	}
	
	/**
	 * Manage section for main menu.
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	protected static int addMenuActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// Places the options menu, a DummyUIAction with an icon, and the trap settings item
		// without an icon, and returns 2.
		String fullResourceName;
		String resourceBaseName;

		String shortName;
		ImageIcon iconOptionsOn;
		ImageIcon iconTrapSettingsOn;
		int total = 0;
		
		// Options menu
		resourceBaseName = new String("gui.menu.options");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconOptionsOn = getIconForAction(PATH_TO_ICONS + "options-menu-", resourceBaseName, resources);
		UIAction optMenuOp = new DummyUIAction(shortName, iconOptionsOn, ctrlr);
		updateActionAttributes(optMenuOp, resourceBaseName, resources);
		here.setUIAction("optionsMenu", optMenuOp);
		total++;
		// Trap Settings menu item
		resourceBaseName = new String("gui.menu.options.item.trap.settings");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconTrapSettingsOn = null;
		UIAction optItemTrapSettingsOp = new TrapSettingsUIAction(shortName, iconTrapSettingsOn, ctrlr);
		updateActionAttributes(optItemTrapSettingsOp, resourceBaseName, resources);
		here.setUIAction("trapSettings", optItemTrapSettingsOp);
		total++;
		return total;
	}

	/**
	 * Manage section for playback devices, visible/available 
	 * only in the main menu.
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	protected static int addDeviceActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// The device section is only the render-device helper, so its count is always at least 1.
		return addRenderDeviceUIActions(here, resources, ctrlr);
	}

	/**
	 * Helper to manage the visible/available playback devices.
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	private static int addRenderDeviceUIActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// Counts one action per render device plus the selector: two devices give 3, and none or a
		// null array give 1.
		int total=0;
		UIDevice[] servers = ctrlr.getRenderDevices();
		if(servers != null && servers.length>0) {
			for (int i = 0; i < servers.length; i++) {
				// Each device action takes its label from the device's own name and carries the
				// UIDevice itself.
				UIDevice actual = servers[i];
				UIAction renderDeviceOp = new RenderDeviceUIAction(actual.getName(), (Icon) null, ctrlr, actual);
				// Every render device is registered under the same key "local-playback", while
				// total still counts each one.
				here.setUIAction("local-playback", renderDeviceOp);
				total++;
			}
		}
		// The selector is added even with no devices; it has no label and is tied to the
		// "device-select-for-playback" identifier.
		UIAction selectRenderDeviceOp = new DeviceSelectionUIAction(null, (Icon) null, ctrlr, "device-select-for-playback");
		here.setUIAction("device-select-for-playback", selectRenderDeviceOp);
		total++;
		return total;
	}
}
