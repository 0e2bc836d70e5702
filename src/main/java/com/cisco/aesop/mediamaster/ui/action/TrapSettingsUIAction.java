/*
 * Shows the phone settings dialog, reusing it while it is open for input and building a new one
 * otherwise. A command containing "modal-dialog" makes it modal. The last dialog stays referenced
 * after it closes, so getLastCloseAction can read how it was closed until the next firing replaces
 * it.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.dialogs.PhoneSettingsInputDialog;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class TrapSettingsUIAction extends UIAction
{
    public static final String MODAL_COMMAND_SUBSTRING = "modal-dialog";
    PhoneSettingsInputDialog phoneSettingsDialog =null;
    String activeCommand = null;

    public TrapSettingsUIAction(String text, Icon icon, UIController uiController){
        super(text, icon, uiController);
    }

    public synchronized void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Logs the command and the active command to standard output on every firing.
        System.out.println(this.getClass().getName()+".actionPerformed() - Command: "+ cmd + ", ActiveCmd: " + activeCommand );
        // A dialog no longer open for input is dropped here, not when it closes, so its close
        // action stays readable until now.
        if (phoneSettingsDialog != null && phoneSettingsDialog.isOpenForInput() == false) {
            phoneSettingsDialog = null;
            activeCommand = null;
        }

        boolean modal = modalRequested(cmd);
        if (phoneSettingsDialog == null) {
            phoneSettingsDialog = new PhoneSettingsInputDialog(uiController);
            if (phoneSettingsDialog != null && modal)
                phoneSettingsDialog.setModal(modal);
        }
        if (phoneSettingsDialog != null) {
            // A reused dialog can be made modal but never back to non-modal.
            if (modal && (!phoneSettingsDialog.isModal()))
                phoneSettingsDialog.setModal(modal);
            phoneSettingsDialog.setVisible(true);
        }
    }

    protected boolean modalRequested(String command)
    {
        if (command == null)    return false;
        if (command.indexOf(MODAL_COMMAND_SUBSTRING) >= 0)
            return true;
        return false;
    }

    public int getLastCloseAction(){
        // Returns -1 when the action has never been fired, so no dialog exists yet.
        int ret = -1;
        if (phoneSettingsDialog != null)
            ret = phoneSettingsDialog.getCloseAction();
        return ret;
    }

}
