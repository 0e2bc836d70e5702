/*
 * Forwards each firing to the controller's position request, passing itself and the event.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class PositionUIAction extends UIAction
{
    public PositionUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.positionUIRequest(this, e);
    }
}
