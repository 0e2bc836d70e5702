package com.cisco.aesop.mediamaster.ui.uis.builders;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.action.DiscardUIAction;
import com.cisco.aesop.mediamaster.ui.action.FileOpenUIAction;
import com.cisco.aesop.mediamaster.ui.action.RecordUIAction;
import com.cisco.aesop.mediamaster.ui.action.ReviewUIAction;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action Builder for 
 *   - Display Mode Record/Capture connections.
 */
public class RecordActionsBuilder extends ActionBuilder {
	/**
	 * Prefix for every log line written by this builder.
	 */
	public static final String CLASS_NAME = RecordActionsBuilder.class.getName();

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
		// A missing input aborts with 0 before any action is placed on the panel. Callers treat a
		// result of 0 or less as failure.
		if (here == null) {
			_log.error(CLASS_NAME + ".addActions"
					+ " - out"
					+ " - UIPanel: " + (here == null ? "null" : here.getClass().getName())
					+ ", Resources: " + (resources == null ? "null" : "Present") 
					+ " - Missing UI Panel"
					);
			return 0; // important!
		}
		// A null bundle falls back to the shared default instance. The call fails only when that
		// default is also unavailable.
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
		// The controller is passed to every action built here and to the play builders.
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
		// Play
		status += PlayActionsBuilder.addActions(here, resources, ctrlr);
		// A non-positive result from the play builder is logged and returned unchanged.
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
		
		// The base is kept only so the success log can split inherited counts from this builder's
		// own.
		base = status;
		// Control/Playback section (e.g. Record button, etc) In addition to Play ones
		added = addControlActions(here, resources, ctrlr);
		// A non-positive section result is returned as it is, discarding the running total.
		if (added <= 0) {
			return added;
		}
		status += added;
		// Menu section
		added = addMenuActions(here, resources, ctrlr);
		if (added <= 0) {
			return added;
		}
		// Worked example with one render and one record device: base 18 from the play builder,
		// here 4+1 = 5, total 23.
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
	 * Manage section for the Controls (e.g. Record button, etc.)
	 * 
	 * @param here
	 * @param resources
	 * @param ctrlr
	 * @return
	 */
	protected static int addControlActions(UIPanel here, MediaMasterResourceBundle resources, UIController ctrlr) {
		String fullResourceName;
		String resourceBaseName;
		
		String shortName;
		ImageIcon iconRecordOn;
		ImageIcon iconDiscardOn;
		ImageIcon iconReviewOn;
		
		// Record button
		resourceBaseName = new String("gui.button.record");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconRecordOn = getIconForAction(PATH_TO_ICONS + "record-button-", resourceBaseName, resources);
		UIAction recordOp = new RecordUIAction(shortName, iconRecordOn, ctrlr);
		updateActionAttributes(recordOp, resourceBaseName, resources);
		here.setUIAction("recordOp", recordOp);
		// Discard button
		resourceBaseName = new String("gui.button.discard");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconDiscardOn = getIconForAction(PATH_TO_ICONS + "discard-button-", resourceBaseName, resources);
		UIAction discardOp = new DiscardUIAction(shortName, iconDiscardOn, ctrlr);
		updateActionAttributes(discardOp, resourceBaseName, resources);
		here.setUIAction("discardOp", discardOp);
		// Review button
		resourceBaseName = new String("gui.button.review");
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		iconReviewOn = getIconForAction(PATH_TO_ICONS + "review-button-", resourceBaseName, resources);
		UIAction reviewOp = new ReviewUIAction(shortName, iconReviewOn, ctrlr);
		updateActionAttributes(reviewOp, resourceBaseName, resources);
		here.setUIAction("reviewOp", reviewOp);
		
		// The file-open button's icon is loaded directly rather than through getIconForAction, so
		// no icon description is looked up. A missing resource leaves it with no icon.
		resourceBaseName = new String("gui.menu.options.section.file.open.item");

		URL fileUrl = LoaderHelper.getResource("com/cisco/aesop/mediamaster/ui/icons/gif/upload.gif");
		ImageIcon imageIcon = null;
		if(fileUrl!=null) imageIcon= new ImageIcon(fileUrl);
		fullResourceName = resourceBaseName + ".textform";
		shortName = resources.getString(fullResourceName);
		UIAction fileOpenOp = new FileOpenUIAction(shortName, imageIcon, ctrlr, resourceBaseName);
		updateActionAttributes(fileOpenOp, resourceBaseName, resources);
		here.setUIAction("menu.file.open", fileOpenOp);

		// Returns the number of actions placed in this section.
		return 4;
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
		int total=0;

		// Uses the same resource base and panel key "menu.file.open" as the button set in
		// addControlActions, which runs first. This entry has no icon.
		String resourceBaseName = new String("gui.menu.options.section.file.open.item");
		String fullResourceName = resourceBaseName + ".textform";
		String shortName = resources.getString(fullResourceName);
		UIAction fileOpenOp = new FileOpenUIAction(shortName, (Icon) null, ctrlr, resourceBaseName);
		updateActionAttributes(fileOpenOp, resourceBaseName, resources);
		here.setUIAction("menu.file.open", fileOpenOp);
		total++;

		// Counts one per action placed, so this section returns 1.
		return total;
	}
}
