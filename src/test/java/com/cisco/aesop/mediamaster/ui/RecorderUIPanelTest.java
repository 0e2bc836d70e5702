/*
 * Builds the recorder's Swing panel without a running applet. It subclasses RecorderUIController
 * in an instance initializer that installs a RecorderUIPanel whose init() only creates actions and
 * elements, then looks components up by element id. The resource bundle is created for Locale.US
 * before a panel is built. Tests that change global state, the user.home property or the default
 * time zone, restore it in finally.
 */
package com.cisco.aesop.mediamaster.ui;

import static org.junit.Assert.*;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.ui.action.AboutUIAction;
import com.cisco.aesop.mediamaster.ui.action.PlaybackAndRecordingSettingsUIAction;
import com.cisco.aesop.mediamaster.ui.controllers.RecorderUIController;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ui.uis.RecorderUIPanel;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;

import java.awt.Container;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The recorder's window: its menus reach the settings and About dialogs, its row has its sizes. */
public class RecorderUIPanelTest {

    @Test
    public void settingsAndAboutAreReachedFromTheRecordersMenus() {
        MediaMasterResourceBundle.createInstance(Locale.US);
        // The initializer block runs when the anonymous controller is constructed, so uiPanel is
        // set before getUIPanel() is called.
        RecorderUIController c = new RecorderUIController() {{
            uiPanel = new RecorderUIPanel(null, this, MediaMasterResourceBundle.getInstance(), "recordItem") {
                public void init() { // the panel without the applet's preferences
                    initUIActions();
                    initUIElements();
                }
            };
            uiPanel.init();
        }};
        UIPanel panel = c.getUIPanel();
        JMenu options = (JMenu) panel.getUIElement("options.menu.id"), help = (JMenu) panel.getUIElement("help.menu.id");
        assertTrue(SwingUtilities.isDescendingFrom(options, panel) && SwingUtilities.isDescendingFrom(help, panel));
        // Positions are fixed: the settings action is the fourth Options item and About is the
        // first Help item.
        assertTrue(options.getItem(3).getAction() instanceof PlaybackAndRecordingSettingsUIAction);
        assertTrue(help.getItem(0).getAction() instanceof AboutUIAction);
        String[] sized = { "gui.control.panel", "gui.control.button", "gui.slider.progress.panel", "gui.slider.progress.slider",
            "gui.slider.volume.panel", "gui.slider.volume.slider", "gui.options.panel", "gui.options.button" };
        // Each sizing key used by the recorder row must resolve to dimensions.
        for (int i = 0; i < sized.length; i++) assertNotNull(sized[i], DimensionParser.getDimensions(sized[i]));
    }

    @Test
    public void volumeSetWithNoVolumeSourceIsReadBackAfterTheDefaults() throws Exception {
        String home = System.getProperty("user.home");
        // PreferencesManager starts under a fresh, empty home directory.
        System.setProperty("user.home", Files.createTempDirectory("mmhome").toString());
        try {
            PreferencesManager p = new PreferencesManager("u1", null);
            p.setActiveVolume(700);
            // The volume set before the defaults are applied must still read 700 afterwards when
            // no volume source is given.
            p.applyDefaultFromParameters();
            assertEquals(700, p.getActiveVolumeInt());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void progressShowsThePlayedTimeAndStopsAtTheEnd() {
        MediaMasterResourceBundle.createInstance(Locale.US);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a zone half an hour off the hour
        try {
            RecorderUIController c = new RecorderUIController() {{
                uiPanel = new RecorderUIPanel(null, this, MediaMasterResourceBundle.getInstance(), "player") {
                    public void init() {
                        initUIActions();
                        initUIElements();
                    }
                };
                uiPanel.init();
            }};
            UpdatableSlider progress = (UpdatableSlider) c.getUIPanel().getUIElement("progress.panel.id");
            Container caption = (Container) progress.getComponent(1); // "<played> of <length>"
            // Position 1050 ms of 2000 ms must show as 00:01.0 played and 00:02.0 long. With the
            // default zone at +5:30, this also shows the times are not shifted by the zone.
            c.progressUpdateMPRequest(1050L, 2000L);
            assertEquals("00:01.0", ((JLabel) caption.getComponent(1)).getText());
            assertEquals("00:02.0", ((JLabel) caption.getComponent(3)).getText());
            // A position past the length still leaves the slider at 1000.
            c.progressUpdateMPRequest(2100L, 2000L);
            assertEquals(1000, progress.getValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
