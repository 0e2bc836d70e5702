/*
 * Builds a titled panel for choosing the active phone number: either the primary extension, shown
 * as a read-only label, or another number typed into a text field. The two radio buttons share a
 * ButtonGroup. Each carries a SelectActiveNumberAction that writes its choice into the parent
 * PlaybackAndRecordSettingsInputDialog under the selection key. The constructor stores its
 * arguments and calls init, which builds the fields first, then the radio options and the field
 * column that use them, then a description at the bottom. The title, button labels, hint and
 * description come from resource keys formed by appending the static suffixes to the bundle key.
 */
package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ActiveNumberOptionsPanel extends JPanel {
	
	/**
	 * Records a choice in the parent dialog when its radio button fires. prefKey always receives
	 * prefValue, and fieldKey receives value only when fieldKey is non-null. The primary choice
	 * passes a null fieldKey, so only its selection value is written.
	 */
	public class SelectActiveNumberAction extends AbstractAction
	{
		PlaybackAndRecordSettingsInputDialog parentDialog;
		String prefKey;
		String prefValue;
		
		String fieldKey;
		Object value;
		
		public SelectActiveNumberAction(String name, PlaybackAndRecordSettingsInputDialog parent, String prefKey, String prefValue, String fieldKey, Object value)
		{
			super(name);
			
			parentDialog = parent;
			
			this.prefKey = prefKey;
			this.prefValue = prefValue;
			this.fieldKey = fieldKey;
			this.value = value;
			
		}
		
		public void actionPerformed(ActionEvent anActionEvent)
		{
			parentDialog.setValue(prefKey, prefValue);
			if (fieldKey != null)
			{
				parentDialog.setValue(fieldKey, value);
			}
		}
		
	}
	
	
	/**
	 * Each suffix is appended to the bundle key. For a bundle key "k", the title text comes from
	 * "k.section.active.phone.title".
	 */
	public static String TITLE_SUFFIX = new String(".section.active.phone.title");
	public static String PRIMARY_SUFFIX = new String(".choice.phone.primary");
	public static String OTHER_SUFFIX = new String(".choice.phone.other");
	public static String NUMBER_HINT_SUFFIX = new String(".choice.phone.other.hint");
	public static String NUMBER_NOTE_SUFFIX = new String(".choice.phone.other.description");
	
	MediaMasterResourceBundle resources;
	PlaybackAndRecordSettingsInputDialog dialog;
	
	String resourceBaseKey;
	String selectionKey;
	String fieldValueKey;
	String startValue;

	String primaryValue;
	String otherValue;
	String otherValueHint;

	JLabel title;
	JLabel primaryExtension;
	JTextField otherNumber;
	
	JPanel contentPanel;
	JPanel optionsPanel;
	JPanel fieldsPanel;
	JPanel messagePanel;
	
	ButtonGroup buttonGroup;
	JRadioButton primaryChoice;
	JRadioButton otherChoice;
	
	
	
	public ActiveNumberOptionsPanel(PlaybackAndRecordSettingsInputDialog parent, String bundleKey, String selectKey, String startValue, String otherKey, String primaryValue, String otherValue)
	{
		this.dialog = parent;
		
		this.resourceBaseKey = bundleKey;
		this.selectionKey = selectKey;
		// A null start value becomes "". An empty start value cannot match in initOptions, because
		// each comparison there runs only when the value it is compared with is non-empty, so
		// neither button is preselected.
		this.startValue = (startValue == null ? "" : startValue);
		this.fieldValueKey = otherKey;

		this.primaryValue = primaryValue;
		this.otherValue = otherValue;
		// Stays null unless initFields finds no other value and loads the hint text.
		this.otherValueHint = null;
		
		resources = MediaMasterResourceBundle.getInstance();
		
		init();		
	}
	
	
	public void init()
	{
		setLayout(new BorderLayout(0, 0));
		Border border = BorderFactory.createTitledBorder(" " + resources.getString(resourceBaseKey + TITLE_SUFFIX));
		((TitledBorder)border).setTitleFont(((TitledBorder)border).getTitleFont().deriveFont(Font.BOLD));
		setBorder(border);

		
		contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
			
		contentPanel.add(Box.createHorizontalStrut(16));
	
		// initFields must run first. It replaces a null primaryValue with "" before initOptions
		// calls length() on it. It also creates the label and text field that the actions and
		// initFieldsPanel reference.
		initFields();
		initOptions();
		if ( optionsPanel != null)
		{
			contentPanel.add(optionsPanel);
		}
		
		
		initFieldsPanel();
		if (fieldsPanel != null)
		{
			contentPanel.add(fieldsPanel);
		}

		
		contentPanel.add(Box.createHorizontalGlue());
		
		add(contentPanel, BorderLayout.CENTER);
		
		initMessagePanel();
		if (messagePanel != null)
		{
			add(messagePanel, BorderLayout.SOUTH);
		}

	}

	private void initTitle()
	{
		String titleText = resources.getString(resourceBaseKey + TITLE_SUFFIX);
		if ( titleText != null)
		{
			title = new JLabel(titleText);
		}
	}
	


	private void initFields()
	{
		// Lets make some fields...
		primaryValue = ( primaryValue == null ? "" : primaryValue);
		
		primaryExtension = new JLabel(this.primaryValue);
		// The label has a fixed height of 16 pixels and a width of 15 pixels for each character
		// plus one. For example, "1234" gives 5 * 15 = 75 pixels, and an empty value still gets
		// 15.
		int nextLen = primaryExtension.getText().length() + 1;
		primaryExtension.setMinimumSize(new Dimension(nextLen * 15, 16));
		primaryExtension.setMaximumSize(new Dimension(nextLen * 15, 16));
		primaryExtension.setPreferredSize(new Dimension(nextLen * 15, 16));
				
		String clientValue = this.otherValue;
		// With no other value, the field starts empty and the hint is read for getOtherValueHint.
		// The hint text is not placed in the field.
		if (otherValue == null)
		{
			this.otherValue = new String("");
			this.otherValueHint = resources.getString(resourceBaseKey + NUMBER_HINT_SUFFIX);
			clientValue = this.otherValue;
		}
		
		
		this.otherNumber  = new JTextField(clientValue, 12);
		this.otherNumber.setMinimumSize(new Dimension(75, 16));
		this.otherNumber.setMaximumSize(new Dimension(225, 16));
		this.otherNumber.setPreferredSize(new Dimension(150, 16));
		

	}
	
	private void initOptions()
	{
	
		buttonGroup = new ButtonGroup();

		boolean primarySelected = false;
		if ( primaryValue.length() > 0)
		{
			// Either the extension itself or the literal "trap.subscriber.extension" preselects
			// this button, compared without regard to case. With an empty primary value the button
			// is disabled and never preselected.
			primarySelected = startValue.equalsIgnoreCase(primaryValue) || startValue.equalsIgnoreCase("trap.subscriber.extension");
		}
		String primaryLabel = resources.getString(resourceBaseKey + PRIMARY_SUFFIX);
		primaryChoice = new JRadioButton(primaryLabel, primarySelected);
		SelectActiveNumberAction primaryAction = new SelectActiveNumberAction(primaryLabel, dialog, selectionKey, "trap.subscriber.extension", null, primaryExtension);
		primaryChoice.setAction(primaryAction);
		primaryChoice.setFocusPainted(true);
		buttonGroup.add(primaryChoice);
		if (primaryValue == null || primaryValue.length() <= 0)
		{
			primaryChoice.setEnabled(false);
		}

		boolean otherSelected = false;
		if (otherValue != null && otherValue.length() > 0)
		{
			// After initFields, otherValue is never null. If both buttons come out preselected,
			// the ButtonGroup keeps the primary one, which was added first, and clears this one.
			otherSelected = startValue.equalsIgnoreCase(otherValue) || startValue.equalsIgnoreCase("trap.preferred.phone.extension");
		}
		String otherLabel = resources.getString(resourceBaseKey + OTHER_SUFFIX);
		otherChoice = new JRadioButton(otherLabel, otherSelected);
		// Choosing this button stores the selection value and also puts the JTextField object
		// itself, not its text, under fieldValueKey.
		SelectActiveNumberAction otherAction = new SelectActiveNumberAction(otherLabel, dialog, selectionKey, "trap.preferred.phone.extension", fieldValueKey, otherNumber);
		otherChoice.setAction(otherAction);
		otherChoice.setFocusPainted(true);
		buttonGroup.add(otherChoice);

		optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.add(primaryChoice);
		optionsPanel.add(otherChoice);
	
	}
	
	private void initFieldsPanel()
	{
		fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));

		fieldsPanel.add(Box.createVerticalGlue());

		// The primary label row is left out when there is no primary value, in step with the
		// disabled primary button.
		if ( primaryValue.length() > 0)
		{
			Box primaryValueBox = Box.createHorizontalBox();
			primaryValueBox.add(primaryExtension);
			primaryValueBox.add(Box.createHorizontalStrut(16));
			primaryValueBox.add(Box.createHorizontalGlue());
			fieldsPanel.add(primaryValueBox);
		}

		fieldsPanel.add(Box.createVerticalStrut(2));
		
		if (otherNumber != null)
		{
			// The text field is registered at build time, so the dialog holds it under
			// fieldValueKey even if the other button is never clicked.
			dialog.setValue(this.fieldValueKey, this.otherNumber);
			Box otherNumberBox = Box.createHorizontalBox();
			otherNumberBox.add(this.otherNumber);
			otherNumberBox.add(Box.createHorizontalStrut(16));
			otherNumberBox.add(Box.createHorizontalGlue());
			fieldsPanel.add(otherNumberBox);
		}

		fieldsPanel.add(Box.createVerticalGlue());

	}

	private void initMessagePanel()
	{
		messagePanel = new JPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
		// The 32-pixel strut indents the description, read from the
		// ".choice.phone.other.description" key, beneath the options.
		messagePanel.add(Box.createHorizontalStrut(32));

		JTextArea description = new JTextArea();
		
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		description.setEditable(false);
		description.setOpaque(false);
		String text = resources.getString(resourceBaseKey + NUMBER_NOTE_SUFFIX);
		description.setText(text);
		messagePanel.add(description);
		
	}

	/**
	 * Non-null only when the panel was built without an other value.
	 */
	public String getOtherValueHint()
	{
		return otherValueHint;
	}
	
	
}
