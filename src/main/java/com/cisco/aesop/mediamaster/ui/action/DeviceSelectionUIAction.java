/*
 * Routes a selection event to the controller's capture or playback device request, chosen by a
 * selector id given at construction.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class DeviceSelectionUIAction extends UIAction
{
    /**
     * Stays null when the three-argument constructor is used; actionPerformed then does nothing.
     */
    String deviceSelectorId;
    public DeviceSelectionUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController, null);
    }
    public DeviceSelectionUIAction(String text, Icon icon, UIController uiController, String selectionDeviceIdentifier)
    {
        // The fourth argument is kept as the selector id and is not passed to the superclass as a
        // key.
        super(text, icon, uiController);
        deviceSelectorId = selectionDeviceIdentifier;
    }
    public void actionPerformed(ActionEvent e)
    {
        if (deviceSelectorId == null)
            return;
        // Only these two exact ids are routed; any other id makes the action do nothing.
        if (deviceSelectorId.equals("device-select-for-capture"))
            uiController.recordDeviceUIRequest(this, e);
        else if (deviceSelectorId.equals("device-select-for-playback"))
            uiController.renderDeviceUIRequest(this, e);
    }

    public String getSelectorId(){
        return deviceSelectorId;
    }
}
