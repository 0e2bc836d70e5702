/*
 * Builds the display-mode play actions on a UIPanel by first running HiddenPlayActionsBuilder and
 * then adding its own control, menu and record-device sections. addActions checks its inputs and
 * treats a hidden-builder result of 0 or less as failure. On success it logs the hidden base
 * separately from the actions added here. Each section reads ".textform" labels from the bundle,
 * builds actions around the shared controller and registers them under fixed keys. Record devices
 * come from the controller's record-device list, and the last device gets a key of its own.
 */
package com.cisco.aesop.mediamaster.ui.uis.builders;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIDevice;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.action.AboutUIAction;
import com.cisco.aesop.mediamaster.ui.action.DeviceSelectionUIAction;
import com.cisco.aesop.mediamaster.ui.action.DummyUIAction;
import com.cisco.aesop.mediamaster.ui.action.FileSaveAsUIAction;
import com.cisco.aesop.mediamaster.ui.action.PauseUIAction;
import com.cisco.aesop.mediamaster.ui.action.PlaybackAndRecordingSettingsUIAction;
import com.cisco.aesop.mediamaster.ui.action.PositionUIAction;
import com.cisco.aesop.mediamaster.ui.action.RecordDeviceUIAction;
import com.cisco.aesop.mediamaster.ui.action.SpeedUIAction;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action Builder for 
 *   - Display Mode Play connections.
 */
public class PlayActionsBuilder extends ActionBuilder {
	/**
	 * Fully qualified class name, used to prefix this class's log messages.
	 */
	public static final String CLASS_NAME = PlayActionsBuilder.class.getName();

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
					+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
					);
		// A null panel ends the build with 0 before any action is created.
		if (here == null) {
			_log.error(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
					+ " - Missing UI Panel"
					);
			return 0; // important!
		}
		// The default bundle is fetched here and then passed to the hidden builder, so that
		// builder never reaches its own fallback.
		if (resources == null) {
			resources = MediaMasterResourceBundle.getInstance();
			if (resources == null) {
				_log.error(CLASS_NAME + ".addActions"
						+ " - out"
						+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
						+ ", Resources: " + (resources == null ? "null" : "Present") 
						+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
						+ " - Missing Localization resources, and can't get the default"
						);
				return 0; // important!
			}
		}
		// No action can be built without a controller, so the build stops with 0.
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
		// The hidden builder runs first, and its count becomes the base that the final log reports
		// separately from this class's additions.
		status = 0;
		// Hidden Play
		status += HiddenPlayActionsBuilder.addActions(here, resources, ctrlr);
		// A failed hidden build returns 0 or less, and that value is passed back unchanged with
		// nothing from this class added.
		if (status <= 0) {
			_log.error(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
					+ " - Hidden Play Actions Builder failed with: " + status
					);
			return status; 
		}
		int base;
		
		// base keeps the hidden builder's count so the final log can print Here = status - base.
		base = status;
		// Control/Playback section (e.g. Pause button, etc) In addition to play ones.
		added = addControlActions(here, resources, ctrlr);
		// A section that reports 0 or less stops the build, and its own value is returned instead
		// of the running total.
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
		// Worked example with one render and one record device: base 7 (3+2+2), here 4+5+2 = 11,
		// total 18.
		status += added;
		if (_log.isInfoEnabled())
			_log.info(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ ", UIController: " + (ctrlr == null ? "null" : ctrlr.getClass().getName())
					+ " - Success with: " 
					+ "Base=" + (base)
					+ ", Here="+ (status - base)
					+ ", Total=" + (status)
					);
		return status; // important...
	}
	
	/**
	 * Manage section for the Controls (e.g. Pause button, etc. In addition to the Play ones)
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	protected static int addControlActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// Places the pause button, the position slider, the speed slider and a save-as button, and
		// always returns 4.
		String fullResourceName;
		String resourceBaseName;
		
		String shortName;
		ImageIcon iconPauseOn;
		ImageIcon iconSliderOn;
		ImageIcon iconSpeedOn;
		
		int total;
		
		total = 0;
		// Pause button
		resourceBaseName = new String("gui.button.pause");
		// The label key is the base name plus ".textform", for example
		// "gui.button.pause.textform"; the same base also gives the description and tooltip keys
		// read by updateActionAttributes.
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		// The icon path resolves to PATH_TO_ICONS + "pause-button-on.gif".
		iconPauseOn = getIconForAction(PATH_TO_ICONS + "pause-button-", resourceBaseName, resources);
		// Pause gets its resource base name, like play in the hidden builder; the two sliders do
		// not.
		UIAction pauseOp = new PauseUIAction(shortName, iconPauseOn, ctrlr, resourceBaseName);
		updateActionAttributes(pauseOp, resourceBaseName, resources);
		here.setUIAction("pauseOp", pauseOp);
		total++;
		// Play-position slider 
		resourceBaseName = new String("gui.slider.progress");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		// The position slider reuses the pause icon object instead of loading one of its own.
		iconSliderOn = iconPauseOn;
		UIAction sliderOp = new PositionUIAction(shortName, iconSliderOn, ctrlr);
		updateActionAttributes(sliderOp, resourceBaseName, resources);
		here.setUIAction("repositionOp", sliderOp);
		total++;
		// Speed slider
		resourceBaseName = new String("gui.slider.speed");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconSpeedOn = null;
		UIAction speedOp = new SpeedUIAction(shortName, iconSpeedOn, ctrlr);
		updateActionAttributes(speedOp, resourceBaseName, resources);
		here.setUIAction("speedOp", speedOp);
		total++;
		// Save button
		resourceBaseName = new String("gui.menu.options.section.file.saveas.item");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);

		// The save-as button loads its icon by full class-path name instead of through
		// getIconForAction, and if the resource is not found the action is built with a null icon.
		URL fileUrl = LoaderHelper.getResource("com/cisco/aesop/mediamaster/ui/icons/gif/download.gif");
		ImageIcon imageIcon = null;
		if(fileUrl!=null) imageIcon= new ImageIcon(fileUrl);
		UIAction fileSaveAsOp = new FileSaveAsUIAction(shortName, imageIcon, ctrlr, resourceBaseName);
		updateActionAttributes(fileSaveAsOp, resourceBaseName, resources);
		// The same key "menu.file.saveas" is set again, without an icon, in addMenuActions, which
		// runs after this section.
		here.setUIAction("menu.file.saveas", fileSaveAsOp);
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
		// Places the help menu, the playback and recording settings item, save-as, help and about,
		// all built without an icon.
		String fullResourceName;
		String resourceBaseName;
		
		String shortName;
		ImageIcon iconHelpOn;
		ImageIcon iconPlaySettingsOn;
		
		// Help menu
		resourceBaseName = new String("gui.menu.help");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconHelpOn = null;
		// The help menu is a DummyUIAction built without a resource base name, unlike the help
		// item further down.
		UIAction helpMenuOp = new DummyUIAction(shortName, iconHelpOn, ctrlr);
		updateActionAttributes(helpMenuOp, resourceBaseName, resources);
		here.setUIAction("helpMenu", helpMenuOp);
		// Playback and Recording Settings menu item
		resourceBaseName = new String("gui.menu.options.item.playback.and.recording.settings");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconPlaySettingsOn = null; // playback and recording...
		// The settings item is built without an icon and without a resource base name.
		UIAction optItemPlayAndRecorSettingsOp = new PlaybackAndRecordingSettingsUIAction(shortName, iconPlaySettingsOn, ctrlr);
		updateActionAttributes(optItemPlayAndRecorSettingsOp, resourceBaseName, resources);
		here.setUIAction("playbackAndRecordingSettings", optItemPlayAndRecorSettingsOp);
		// Save menu item
		resourceBaseName = new String("gui.menu.options.section.file.saveas.item");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		UIAction fileSaveAsOp = new FileSaveAsUIAction(shortName, (Icon) null, ctrlr, resourceBaseName);
		updateActionAttributes(fileSaveAsOp, resourceBaseName, resources);
		here.setUIAction("menu.file.saveas", fileSaveAsOp);
		// Help submenu
		resourceBaseName = new String("gui.menu.help.section.help.help.item");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		UIAction helpOp = new DummyUIAction(shortName, (Icon) null, ctrlr, resourceBaseName);
		updateActionAttributes(helpOp, resourceBaseName, resources);
		here.setUIAction("menu.help.help", helpOp);
		// About submenu item
		resourceBaseName = new String("gui.menu.help.section.about.about.item");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		// About, like the help item, gets its base name as the fourth argument.
		UIAction aboutOp = new AboutUIAction(shortName, (Icon) null, ctrlr, resourceBaseName);
		updateActionAttributes(aboutOp, resourceBaseName, resources);
		here.setUIAction("menu.help.about", aboutOp);
		// Counts one per action placed, so this section returns 5.
		return 5;
	}

	/**
	 * Manage section for Recording devices, visible/available 
	 * only in the main menu.
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	protected static int addDeviceActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// Delegates to the record-device helper, whose count is always at least 1.
		return addRecordDeviceUIActions(here, resources, ctrlr);
	}

	/**
	 * Helper to manage the visible/available recording devices.
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	private static int addRecordDeviceUIActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		// Counts one action per record device plus the selector: two devices give 3, and none or a
		// null array give 1.
		int total=0;
		UIDevice[] servers = ctrlr.getRecordDevices();
		if(servers != null && servers.length>0) {
			for (int i = 0; i < servers.length; i++) {
				UIDevice actual = servers[i];
				UIAction recordDeviceOp = new RecordDeviceUIAction(actual.getName(), (Icon) null, ctrlr, actual);
				// The last device gets the key "local-capture" and earlier ones get their index
				// appended, so three devices get "local-capture-0", "local-capture-1" and
				// "local-capture".
				here.setUIAction(i == servers.length - 1 ? "local-capture" : "local-capture-" + i, recordDeviceOp);
				total++;
			}
		}
		// The capture selector is added even when there are no record devices; it has no label and
		// uses the "device-select-for-capture" identifier.
		UIAction selectRecordDeviceOp = new DeviceSelectionUIAction(null, (Icon) null, ctrlr, "device-select-for-capture");
		here.setUIAction("device-select-for-capture", selectRecordDeviceOp);
		total++;
		return total;
	}
}
