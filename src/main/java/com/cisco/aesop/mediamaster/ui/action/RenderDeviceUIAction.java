/*
 * Forwards each firing to the controller's render-device request, passing itself, which carries an
 * optional playback device, and the event.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIDevice;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class RenderDeviceUIAction extends UIAction
{
    /**
     * Stays null when the three-argument constructor is used; getDevice then returns null.
     */
    UIDevice device;
    public RenderDeviceUIAction(String text, Icon icon, UIController uiController)
    {
        this(text, icon, uiController, null);
    }
    public RenderDeviceUIAction(String text, Icon icon, UIController uiController, UIDevice device)
    {
        super(text, icon, uiController);
        this.device = device;
    }
    public void actionPerformed(ActionEvent e)
    {
        uiController.renderDeviceUIRequest(this, e);
    }

    public UIDevice getDevice(){
        return device;
    }
}
