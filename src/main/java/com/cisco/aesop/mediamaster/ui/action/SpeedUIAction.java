/*
 * Forwards each firing to the controller's speed request, passing itself and the event.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SpeedUIAction extends UIAction
{
    public SpeedUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.speedUIRequest(this, e);
    }
}
