/*
 * Opens the About dialog when fired, building a new dialog from the controller and its resource
 * bundle on every call. The dialog field and activeCommand are shared state guarded by the
 * synchronized actionPerformed.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.dialogs.AboutUIDialog;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class AboutUIAction extends UIAction
{
    public static final MMLog _log = MMLog.Factory.getInstance();
    public static final String MODAL_COMMAND_SUBSTRING = "modal-dialog";
    AboutUIDialog aboutDialog = null;
    String activeCommand = null;

    public AboutUIAction(String text, Icon icon, UIController uiController)
    {
        this(text, icon, uiController, null);
    }

    public AboutUIAction(String text, Icon icon, UIController uiController, String key)
    {
        super(text, icon, uiController, key);
    }

    public synchronized void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (_log.isInfoEnabled()){
            _log.info(this.getClass().getName()+".actionPerformed() - Command: "+ cmd + ", ActiveCmd: " + activeCommand );
        }
        // Any dialog kept from an earlier call is dropped here, so the code below always
        // constructs a fresh one.
        if (aboutDialog != null) {
            aboutDialog = null;
            activeCommand = null;
        }
        modalRequested(cmd);
        if (aboutDialog == null) {
            // Requires a non-null controller, because its resource bundle is read here.
            aboutDialog = new AboutUIDialog(uiController, uiController.getResourceBundle());
        }
        if (aboutDialog != null) {
            aboutDialog.showDialog();
        }
    }

    protected boolean modalRequested(String command)
    {
        // Matches the substring anywhere in the command. For example, "open-modal-dialog" gives
        // true and "open" gives false.
        if (command == null)    return false;
        if (command.indexOf(MODAL_COMMAND_SUBSTRING) >= 0)
            return true;
        return false;
    }

}
