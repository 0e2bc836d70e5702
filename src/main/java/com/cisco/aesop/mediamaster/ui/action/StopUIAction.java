/*
 * Forwards each firing to the controller's stop request, passing itself and the event.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class StopUIAction extends UIAction
{
    public StopUIAction(String text, Icon icon, UIController uiController)
    {
        // With no key given, the action uses "gui.button.stop" by default.
        this(text, icon, uiController, "gui.button.stop");
    }

    public StopUIAction(String text, Icon icon, UIController uiController, String key)
    {
        super(text, icon, uiController, key);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.stopUIRequest(this, e);
    }
}
