/*
 * Builds a titled box with two radio buttons for a settings dialog, one choosing the local
 * computer and one the phone for recording. The constructor stores the keys and start value, then
 * init builds the bold titled border and a horizontal strip, and initOptions places the two
 * buttons in a vertical column inside it. Labels come from the resource bundle under
 * resourceBaseKey plus a suffix. The start value picks which button begins selected, and each
 * button's action writes its fixed value back into the dialog under valueKey when clicked.
 */
package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.jsound.utility.DeviceListHelper;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class RecordingDeviceOptionsPanel extends JPanel
{
    /**
     * Appended to resourceBaseKey to form bundle keys, e.g. a base of "settings" gives
     * "settings.choice.device.local" for the local label.
     */
    public static String TITLE_SUFFIX = new String(".section.recording.device.title");
    public static String LOCAL_SUFFIX = new String(".choice.device.local");
    public static String PHONE_SUFFIX = new String(".choice.device.phone");
    MediaMasterResourceBundle resources;
    PlaybackAndRecordSettingsInputDialog dialog;
    String resourceBaseKey;
    /**
     * Preference key passed to the dialog's setValue when a choice is clicked.
     */
    String valueKey;
    String startValue;

    JLabel title;

    JPanel contentPanel;
    JPanel optionsPanel;

    ButtonGroup buttonGroup;
    JRadioButton computerChoice;
    JRadioButton phoneChoice;

    public RecordingDeviceOptionsPanel(PlaybackAndRecordSettingsInputDialog dialog, String resourceBaseKey, String valueKey, String startValue)
    {
        this.dialog = dialog;
        this.resourceBaseKey = resourceBaseKey;
        this.valueKey = valueKey;

        // A missing start value selects neither choice
        if (startValue == null)
        {
            startValue = "";
        }
        // Replacing null with an empty string lets initOptions call equalsIgnoreCase on it without
        // a null check.
        this.startValue = startValue;

        resources = MediaMasterResourceBundle.getInstance();
        // init runs last, after resources and the keys are set, because it reads all of them.
        init();
    }

    public void init()
    {
        setLayout(new BorderLayout(0,0));

        //Set Border
        TitledBorder border = BorderFactory.createTitledBorder(" " + resources.getString(resourceBaseKey + TITLE_SUFFIX));
        // Keeps the default title font's family and size and only makes it bold.
        Font font = border.getTitleFont().deriveFont(Font.BOLD);
        border.setTitleFont(font);
        setBorder(border);

        contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        // A fixed 16-pixel indent before the options; the glue added after them takes any spare
        // width, so the column stays at the left.
        contentPanel.add(Box.createHorizontalStrut(16));

        initOptions();

        if (optionsPanel != null)
        {
            contentPanel.add(optionsPanel);
        }
        contentPanel.add(Box.createHorizontalGlue());
        add(contentPanel,BorderLayout.CENTER);
    }

    private void initTitle()
    {
        String titleText = resources.getString(resourceBaseKey + TITLE_SUFFIX);
        if (titleText != null)
        {
            title = new JLabel(titleText);
        }
    }

    private void initOptions()
    {
        // create the radio buttons
        buttonGroup = new ButtonGroup();

        String choiceName = resources.getString(resourceBaseKey + LOCAL_SUFFIX);
        // Starts selected when startValue is "local" in any case, e.g. "LOCAL"; the two tests are
        // on different words, so at most one button starts selected.
        computerChoice = new JRadioButton(choiceName,
                startValue.equalsIgnoreCase("local"));
        SelectRecordingDeviceAction action;
        action = new SelectRecordingDeviceAction(choiceName, dialog, valueKey,"local");
        // Clicking the button now runs the action, which sends "local" to the dialog under
        // valueKey.
        computerChoice.setAction(action);
        computerChoice.setFocusPainted(true);
        buttonGroup.add(computerChoice);
        // Disabling the action also disables the bound button, so the local choice is greyed out
        // when no recording device is supported, while the phone choice stays usable.
        if (!DeviceListHelper.isRecordDeviceSupported())
        {
            action.setEnabled(false);
        }

        choiceName = resources.getString(resourceBaseKey + PHONE_SUFFIX);
        phoneChoice = new JRadioButton(choiceName,
                startValue.equalsIgnoreCase("phone"));
        action = new SelectRecordingDeviceAction(choiceName, dialog, valueKey,"phone");
        phoneChoice.setAction(action);
        phoneChoice.setFocusPainted(true);
        buttonGroup.add(phoneChoice);

        //Now create panel
        optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        optionsPanel.add(computerChoice);
        optionsPanel.add(phoneChoice);
    }

    /**
     * Pairs a button label with a fixed value; each button gets its own instance, so a click
     * stores that button's value.
     */
    public class SelectRecordingDeviceAction extends AbstractAction
    {
        PlaybackAndRecordSettingsInputDialog parentDialog;
        String prefKey;
        String value;

        public SelectRecordingDeviceAction(String name, PlaybackAndRecordSettingsInputDialog parentDialog, String prefKey, String value)
        {
            super(name);
            this.parentDialog = parentDialog;
            this.prefKey = prefKey;
            this.value = value;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Stores the value on every click, including a click on an already selected button.
            parentDialog.setValue(prefKey,value);
        }
    }




}
