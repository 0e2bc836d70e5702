package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIController;

import javax.swing.Action;
import javax.swing.JComboBox;

/**
 * This UI Panel aggregates UI representation of the currently selected
 * render device.
 * Its goal is to inform the user about model's render device selection.
 * 
 * @see DeviceSelectionPanel
 */
public class RenderDeviceSelectionPanel extends DeviceSelectionPanel {
	/** The root resource base key */
	public static final String RESOURCE_BASE_KEY
			= new String("gui.combo.device.selector.review");
	
	/**
	 * Constructor
	 * 
	 * @param controller The root UI controller instance.
	 * Cannot be null.
	 * @param resources Source of localized messages and icons.
	 */
	public RenderDeviceSelectionPanel(UIController controller,
			MediaMasterResourceBundle resources)
	{
		super(RenderDeviceSelectionPanel.RESOURCE_BASE_KEY, controller, resources);
	    init();
	}

	/**
	 * Replacement of JComboBox selection choices.
	 * For this component:
	 * 		- the selector is configured with its ACTION (obtained
	 * 			from the root UI controller's root UI panel by its unique ID).
	 * 		- the local and trap playback actions are added as items by
	 * 			their names; if neither exists, the "none" choice is added.
	 * 
	 * @see DeviceSelectionPanel#initChoices()
	 */
	@Override
	protected void initChoices() {
		/////////////////////////////////
		// Remote/External
		/////////////////////////////////
		Action actionRemote = uiController.getMediaUIPanel().
				getUIAction("device-select-for-playback");
		// Each call builds a fresh combo box, replacing any earlier one held in choices.
		choices = new JComboBox();
		if (actionRemote != null) {
			// With the action set, a change of selection in the box fires the device-select
			// action.
			choices.setAction(actionRemote);
		} else
			_log.warn(this.getClass().getName()+".initChoices() - No UI Action for selector");
		setUIElement("device-select-for-playback", choices);

		/////////////////////////////////
		// local
		/////////////////////////////////
		Action actionLocal = uiController.getMediaUIPanel().getUIAction("local-playback");
		Action trapAction = uiController.getMediaUIPanel().getUIAction("trap-playback");
		// The items are the actions' display names, not the actions, with local before trap. The
		// renderNone placeholder is used only when both actions are missing. If it is also null,
		// the box stays empty.
		if (actionLocal == null && trapAction == null) {
			if (renderNone != null) {
				choices.addItem(renderNone);
			}
		} else {
			if (actionLocal != null) {
				choices.addItem(actionLocal.getValue(Action.NAME));
			}
			if (trapAction != null) {
				choices.addItem(trapAction.getValue(Action.NAME));
			}
		}
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName()+".initChoices() - out - Added choices to panel");
		}
	}
}
