/*
 * Offers a record-device combo box whose entries are the display names of the trap-capture and
 * local-capture actions, driven by the "device-select-for-capture" action. Building the choices is
 * delegated to initChoices(), which the superclass workflow calls after the constructor invokes
 * init().
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIController;

import javax.swing.Action;
import javax.swing.JComboBox;

public class RecordDeviceSelectionPanel extends DeviceSelectionPanel {
    /**
     * Base key passed to the superclass for this selector's resources.
     */
    public static final String RESOURCE_BASE_KEY = new String("gui.combo.device.selector.record");

    public RecordDeviceSelectionPanel(UIController uiController, MediaMasterResourceBundle resources) {
        super(RESOURCE_BASE_KEY, uiController, resources);
        init();
    }

    protected void initChoices() {
        Action devSelAction = uiController.getMediaUIPanel().getUIAction("device-select-for-capture");
        // The combo is recreated on each call; without a selector action it still lists the
        // choices but only logs a warning.
        choices = new JComboBox();

        if (devSelAction != null) {
            choices.setAction(devSelAction);
        } else {
            _log.warn(getClass().getName() + ".initChoices() - No UI Action for selector");
        }

        // Register the selector before any choices are added
        setUIElement("device-select-for-capture", choices);

        // Local Capture
        Action localAction = uiController.getMediaUIPanel().getUIAction("local-capture");

        // Traditional Capture
        Action trapAction = uiController.getMediaUIPanel().getUIAction("trap-capture");

        // With neither action the list holds only renderNone, if set; otherwise trap capture comes
        // first, so having only local capture gives a single entry.
        if (localAction == null && trapAction == null) {
            if (renderNone != null) {
                choices.addItem(renderNone);
            }
        } else {
            if (trapAction != null) {
                choices.addItem(trapAction.getValue(Action.NAME));
            }

            if (localAction != null) {
                choices.addItem(localAction.getValue(Action.NAME));
            }
        }

        if (_log.isDebugEnabled()) {
            _log.debug(getClass().getName() + ".initChoices() - out - Added choices to panel");
        }
    }
}
