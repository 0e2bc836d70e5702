/*
 * Forwards each firing to the controller's save-as request, passing itself and the event, so the
 * controller handles choosing and writing the file.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class FileSaveAsUIAction extends UIAction
{
    public FileSaveAsUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController);
    }
    public FileSaveAsUIAction(String text, Icon icon, UIController uiController, String idTok){
        super(text, icon, uiController, idTok);
    }

    public void actionPerformed(ActionEvent e)
    {
        uiController.saveAsFileUIRequest(this, e);
    }
}
