/*
 * Builds a titled section with two mutually exclusive radio buttons for the playback device,
 * pre-selecting the one whose value ("local" or "phone") matches the start value, ignoring case.
 * Clicking either button stores its fixed value in the owning dialog's value map under the given
 * key through setValue, where the dialog later reads it when OK is pressed. When DeviceListHelper
 * reports that render devices are unsupported, the computer choice's action is disabled.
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

/**
  * This panel displays the playback device options.
  * These include selecting computer or phone.
  */	
public class PlaybackDeviceOptionsPanel extends JPanel {

	/**
	 * Each suffix is appended to the base key passed in, so a base of
	 * "gui.dialog.playback.and.record.settings" plus TITLE_SUFFIX gives the resource key of the
	 * section title.
	 */
	public static String TITLE_SUFFIX           = new String(".section.playback.device.title");
	public static String LOCAL_SUFFIX       	= new String(".choice.device.local");
	public static String PHONE_SUFFIX           = new String(".choice.device.phone");

	MediaMasterResourceBundle resources;
	PlaybackAndRecordSettingsInputDialog dialog;

    String resourceBaseKey;
    String valueKey;
    String startValue;
	
    JLabel title;
    JPanel contentPanel;
	JPanel optionsPanel;
	ButtonGroup buttonGroup;
	JRadioButton   computerChoice;
	JRadioButton   phoneChoice;

	/**
	 * Constructor
	 */
	public PlaybackDeviceOptionsPanel(PlaybackAndRecordSettingsInputDialog dlg, String rbk, String key, String val) {
		super();
		dialog = dlg;
		resourceBaseKey = rbk;
		valueKey = key;
		// A null start value becomes "" so the equalsIgnoreCase checks in initOptions cannot
		// throw; in that case neither button starts selected.
		if (val == null) { 
			val = "";
		}
		startValue = val;
		resources = MediaMasterResourceBundle.getInstance();
		init();
	}

	/**
	 * Initialize the default layout and actions.
	 */
	public void init () {
        this.setLayout(new BorderLayout(0, 0));
		// The section title is drawn by the titled border, in bold, rather than by a separate
		// label.
		TitledBorder tb = BorderFactory.createTitledBorder(" " + resources.getString(resourceBaseKey + TITLE_SUFFIX));
		tb.setTitleFont(tb.getTitleFont().deriveFont(Font.BOLD));
		this.setBorder(tb);

		contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));	
		contentPanel.add(Box.createHorizontalStrut(16));

        initOptions();
        if (optionsPanel != null) {
        	contentPanel.add(optionsPanel);
        }
        contentPanel.add(Box.createHorizontalGlue()); // glue it left
        
        this.add(contentPanel, BorderLayout.CENTER);
	}
    
    /**
     * Creates the title label.
     */
    private void initTitle() {
        String s = resources.getString(resourceBaseKey + TITLE_SUFFIX);
        if (s != null) {
            title = new JLabel(s);
        }
    }

    /**
     * Creates the computer and phone choices.
     */
    private void initOptions() {
        
        // If startValue is "", then radio button does not highlight
		buttonGroup = new ButtonGroup();

		// computer choice
		String s = resources.getString(resourceBaseKey + LOCAL_SUFFIX);
        computerChoice = new JRadioButton(" " + s, startValue.equalsIgnoreCase("local") ? true : false);
		// The action carries the fixed value "local" and the dialog's key, so selecting the button
		// reports that value whatever its displayed text is.
		SelectPlaybackDeviceAction action = new SelectPlaybackDeviceAction(s, dialog, valueKey, "local");
		computerChoice.setAction(action);
        computerChoice.setFocusPainted(true);
		buttonGroup.add(computerChoice);

		// Disabling the action also disables the button bound to it, so the computer cannot be
		// picked; a selection made from the start value is still shown.
		if (DeviceListHelper.isRenderDeviceSupported() == false) {
			action.setEnabled(false);
		}
		
		// phone choice
		s = resources.getString(resourceBaseKey + PHONE_SUFFIX);
        phoneChoice = new JRadioButton(" " + s, startValue.equalsIgnoreCase("phone") ? true : false);
        SelectPlaybackDeviceAction action2 = new SelectPlaybackDeviceAction(s, dialog, valueKey, "phone");
        phoneChoice.setAction(action2);
        phoneChoice.setFocusPainted(true);
		buttonGroup.add(phoneChoice);
		
		// Stacks the two choices vertically inside the content panel, left of the horizontal glue.
		optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        optionsPanel.add(computerChoice);
        optionsPanel.add(phoneChoice);
    }

    /**
     * Selection action for when the computer or the phone button is selected.
     */
	public class SelectPlaybackDeviceAction extends AbstractAction {
		PlaybackAndRecordSettingsInputDialog parentDialog;
		String prefKey;
		String value;
		
		public SelectPlaybackDeviceAction(String text,
			                   PlaybackAndRecordSettingsInputDialog dlg,
			                   String key, String value) { 
			super(text);
			parentDialog = dlg;
			prefKey = key;
			this.value = value;
		}
		/**
		 * Only records the choice in the dialog's map; the preference is written later, when OK
		 * compares it with the initial selection.
		 */
		public void actionPerformed(ActionEvent e) {
			// set the value
			parentDialog.setValue(prefKey, value);
		}
	}
	
}
