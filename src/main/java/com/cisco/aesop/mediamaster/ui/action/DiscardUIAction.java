/*
 * Forwards each firing to the controller's discard request, passing itself and the event.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class DiscardUIAction extends UIAction
{
    public DiscardUIAction(String text, Icon icon, UIController uiController)
    {
        // With no key given, the action uses "gui.button.discard" by default.
        this(text, icon, uiController, "gui.button.discard");
    }

    public DiscardUIAction(String text, Icon icon, UIController uiController, String key)
    {
        super(text, icon, uiController, key);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.DiscardUIRequest(this, e);
    }
}
