/*
 * Forwards each firing to the controller's delegated record request, passing itself and the event.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class RecordUIAction extends UIAction
{
    public RecordUIAction(String text, Icon icon, UIController uiController)
    {
        // With no key given, the action uses "gui.button.record" by default.
        this(text, icon, uiController, "gui.button.record");
    }

    public RecordUIAction(String text, Icon icon, UIController uiController, String key)
    {
        super(text, icon, uiController, key);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.delegateRecordUIRequest(this, e);
    }
}
