/*
 * Forwards each firing to the controller's open-file request, passing itself and the event, so the
 * controller decides how a file is chosen.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class FileOpenUIAction extends UIAction
{
    public FileOpenUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController);
    }

    public FileOpenUIAction(String text, Icon icon, UIController uiController, String idTok){
        super(text, icon, uiController, idTok);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.openFileUIRequest(this, e);
    }
}
