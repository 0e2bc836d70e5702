/*
 * Shows the playback and recording settings dialog, reusing it while it is still open for input
 * and building a new one otherwise. A command containing "modal-dialog" makes the dialog modal.
 * The synchronized actionPerformed guards the shared dialog and activeCommand fields.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.dialogs.PlaybackAndRecordSettingsInputDialog;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class PlaybackAndRecordingSettingsUIAction extends UIAction
{
    public static final MMLog _log = MMLog.Factory.getInstance();
    public static final String MODAL_COMMAND_SUBSTRING = "modal-dialog";
    /**
     * Kept between firings so a second firing brings back the same open dialog instead of opening
     * another.
     */
    PlaybackAndRecordSettingsInputDialog settingsDialog =null;
    String activeCommand = null;

    public PlaybackAndRecordingSettingsUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController);
    }

    public synchronized void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (_log.isInfoEnabled()){
            _log.info(this.getClass().getName()+".actionPerformed() - Command: "+ cmd + ", ActiveCmd: " + activeCommand );
        }
        // A dialog that is no longer open for input is discarded, so the next step builds a new
        // one.
        if (settingsDialog != null && settingsDialog.isOpenForInput() == false) {
            settingsDialog = null;
            activeCommand = null;
        }

        boolean modal = modalRequested(cmd);
        if (settingsDialog == null) {
            settingsDialog = new PlaybackAndRecordSettingsInputDialog(uiController);
            // A new dialog is made modal only when requested; otherwise it keeps its default
            // modality.
            if (settingsDialog != null && modal)
                settingsDialog.setModal(modal);
        }
        if (settingsDialog != null) {
            // A reused dialog can be switched to modal but is never switched back. For example, a
            // modal request followed by a plain one leaves the dialog modal.
            if (modal && (!settingsDialog.isModal()))
                settingsDialog.setModal(modal);
            settingsDialog.setVisible(true);
        }
    }

    protected boolean modalRequested(String command)
    {
        if (command == null)    return false;
        if (command.indexOf(MODAL_COMMAND_SUBSTRING) >= 0)
            return true;
        return false;
    }
}
