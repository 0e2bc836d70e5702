package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;
import com.cisco.aesop.mediamaster.utils.PhoneNumberUtils;
import com.cisco.aesop.mediamaster.utils.ValidationReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * This class presents the user at runtime with the playback and recording options.  Once presented, the user
 * can select from the available options and save their changes.  The selections are stored in the preferences
 * so that they persist.
 */
public class PlaybackAndRecordSettingsInputDialog extends JDialog{
    
	public static final MMLog      _log                              = MMLog.Factory.getInstance();
	
	public static final String JAVAX_SWING_QUESTION_ICON_KEY         = "OptionPane.questionIcon";
	public static final String RESOURCE_BASE_KEY                     = "gui.dialog.playback.and.record.settings";
    public static final int[] DIALOG_WIDTHS_DEFAULT                  = {250, 400, 550}; // Small, Medium, Large
	public static final int[] DIALOG_HEIGHTS_DEFAULT                 = {200, 250, 300}; // Small, Medium, Large
	public static final int[]  FIELD_WIDTHS                          = {175, 300, 475};
	public static final int[]  FIELD_HEIGHTS                         = {17,  20, 34};
	
	public static final int OK_BUTTON                                = 0;
	public static final int CANCEL_BUTTON                            = 1;

	public static final String PLAYBACK_DEVICE_KEY                   = "playback.device.key";
	public static final String RECORDING_DEVICE_KEY                  = "recording.device.key";
	public static final String ACTIVE_NUMBER_KEY                     = "active.number.selection.key";
	/**
	 * Its value is expected to be the JTextField itself, not a String.
	 */
	public static final String OTHER_NUMBER_KEY                      = "active.number.field.key";
	public static final String PERFORMANCE_KEY                       = "performance.key";
	
	/**
	 * Result of the device updates. NOCHANGE also covers missing or unknown selections.
	 */
	public static final int    UPDATE_FAILED                         = -1;
	public static final int    UPDATE_NOCHANGE                       = 0;
	public static final int    UPDATE_SUCCESS                        = 1;

	private static Icon questionIcon                                 = null;
	private static JLabel iconLabel                                  = null;
	private static int[] DIALOG_WIDTHS                               = null;
    private static int[] DIALOG_HEIGHTS                              = null;

	private JPanel basePanel                                         = null;
	private JPanel mainPanel                                         = null;
	private JPanel pdPanel                                           = null;
	private JPanel rdPanel                                           = null;
	private JPanel anPanel                                           = null;
	private JPanel perfPanel                                         = null;
	private String dialogTitle                                       = null;
	private Font labelFont                                           = null;
	private JButton[] buttons                                        = null;
	
	protected int    closeAction                                     = -1;
	protected Object inputSelection                                  = null;
    private MediaMasterResourceBundle resources;
    private PreferencesManager      prefManager;
    private UIController            uiController;
    private boolean                 isOpenForInput                   = false;
    private String                  initialPDSelection               = null;
    private String                  initialRDSelection               = null;
    private String                  initialANSelection               = null;
    private String                  initialANFieldValue              = null;
    private String                  initialANExtenValue              = null;
    private String                  initialPERFSelection             = null;
    private boolean                 updatedRDActive                  = false;
    private boolean                 updatedPDActive                  = false;
    /**
     * Raw map from the *_KEY constants to the panels' current selections. Nothing is persisted
     * until OK.
     */
    private Map currentValues                                        = null;
    private boolean isDirty = false;
    
    
    /** Constructor */
	public PlaybackAndRecordSettingsInputDialog(UIController uic) {
	    super();
        uiController = uic;
		currentValues = new HashMap();
		init();
		// The initial setValue calls in init must not count as user edits.
		isDirty = false;
	}


	//---------------------------------- Value Methods -------------------------------------------------------------

	/**
	 * Sets value in the current panel state.
	 */
	public void setValue(String key, Object value) {
		// Only replacing a non-null value marks the dialog dirty. The first store of a key does
		// not.
		if (currentValues.get(key) != null) {
			isDirty = true;
		}
		currentValues.put(key, value);
	}
	
	/**
	 * Returns value in the current panel state.
	 */
	public Object getValue(String key) {
		return (currentValues.get(key));
	}
	
    //---------------------------------- Init Methods -------------------------------------------------------------

	private synchronized void initQuestionIcon() {
		// Loaded once and shared. If UIManager has no icon, the label is built without one and
		// questionIcon stays null, so the next call tries again.
		if (questionIcon == null) {
			questionIcon = UIManager.getIcon(JAVAX_SWING_QUESTION_ICON_KEY);
			if (questionIcon == null) {
				_log.warn(getClass().getName() + ".initQuestionIcon() - out - Could not get QIcon from UIManager");
			}
			iconLabel = new JLabel(questionIcon);
			iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
			iconLabel.setVerticalAlignment(SwingConstants.TOP);
		}
	}
	
	/**
	 * Initializes the main base panel and its subpanels for this dialog.
	 */
	protected void init() {
		// Without a controller nothing is built. There are no panels, no title and no size.
		if (uiController == null) {
			return;
		}
		// Order matters. The panels read prefManager and resources, and initDialog uses the sizes,
		// title and panels.
		initPrefsAndResources();
		if ((prefManager == null) || (resources == null)) {
			return;
		}
		initDialogSizes();
	    initTitle();
		initDialogPanels();			
		initDialog();
	}
	
	/** Initializes the default dialog sizes
	 */
	private void initDialogSizes() {
		// heights
		if (DIALOG_HEIGHTS == null) {
			// Cached in a static field, so the sizes are resolved once and shared by every
			// instance. Null or empty results fall back to the defaults, and heights and widths
			// fall back independently.
			DIALOG_HEIGHTS = DimensionParser.getHeightDimensionsForKey(RESOURCE_BASE_KEY);
			if ((DIALOG_HEIGHTS == null) || (DIALOG_HEIGHTS.length <= 0)) { // no value set
				DIALOG_HEIGHTS = DIALOG_HEIGHTS_DEFAULT;
				_log.info(getClass().getName() + ".initDialogSizes() - Using default heights");
			}
		}
		
		// widths
		if (DIALOG_WIDTHS == null) {
			DIALOG_WIDTHS = DimensionParser.getWidthDimensionsForKey(RESOURCE_BASE_KEY);
			if ((DIALOG_WIDTHS == null) || (DIALOG_WIDTHS.length <= 0)) { // no value set
				DIALOG_WIDTHS = DIALOG_WIDTHS_DEFAULT;
				_log.info(getClass().getName() + ".initDialogSizes() - Using default widths");
			}
		}
		
	}
	
	/**
	 * Initializes the preferences management and ResourceBundle for this dialog.
	 */
	private void initPrefsAndResources () {
		try {
            // Any exception in this chain is treated as having no preferences manager. In that
            // case the resource bundle is not loaded either.
            prefManager = uiController.getMMApplet().getPreferencesManager();
		} catch (Exception e) {
			prefManager = null;	
		}
		if (prefManager == null) { 
			return;
		}
        resources = uiController.getResourceBundle();
        if (resources == null) {
            // Falls back to the shared bundle when the controller has none.
            resources = MediaMasterResourceBundle.getInstance();
        }
		if (resources == null) { 
			return;
		}
	}
	
	/** Initializes the title for this input dialog.
	 */
	private void initTitle() {
		dialogTitle = resources.getString(RESOURCE_BASE_KEY + ".title");
	}
	
	/**
	 * Initializes the main base panel and its subpanels for this dialog.
	 */
	private void initDialogPanels() {
		
		basePanel = new JPanel();
		basePanel.setLayout(new BorderLayout (0, 0));
		// 4 px top and bottom, 8 px left and right.
		basePanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		// put the main panel in the center of the base
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(Box.createVerticalStrut(4));
		
		// playback device options section
		initPDPanel();
		if (pdPanel != null) {
			mainPanel.add(pdPanel);
		}
		mainPanel.add(Box.createVerticalStrut(4));
		
		// record device options section
		initRDPanel();
		if (rdPanel != null) {
			mainPanel.add(rdPanel);
		}
        mainPanel.add(Box.createVerticalStrut(4));
		
		// active number options section
		initANPanel();
		if (anPanel != null) {
			mainPanel.add(anPanel);
		}
		mainPanel.add(Box.createVerticalStrut(4));
		
		// performance options section
		initPERFPanel();
		if (perfPanel != null) {
			mainPanel.add(perfPanel);
		}
		mainPanel.add(Box.createVerticalStrut(8));

		// ok/cancel control button panel
		JPanel ctrlPanel = initControlPanel();
		mainPanel.add(ctrlPanel);
		basePanel.add(mainPanel, BorderLayout.CENTER);
	}	
	
	/**
	 * Playback device options panel initializer.
	 */
	private void initPDPanel() {
		initialPDSelection = prefManager.getActiveReviewDevice();
		pdPanel = new PlaybackDeviceOptionsPanel(this, RESOURCE_BASE_KEY, PLAYBACK_DEVICE_KEY, initialPDSelection);
		// Recording the starting value lets an untouched OK compare equal and write nothing.
		setValue(PLAYBACK_DEVICE_KEY, initialPDSelection);
	}
	
	/**
	 * Record device options panel initializer.
	 */
	private void initRDPanel() {
		initialRDSelection = prefManager.getActiveRecordDevice();
		rdPanel = new RecordingDeviceOptionsPanel(this, RESOURCE_BASE_KEY, RECORDING_DEVICE_KEY, initialRDSelection);
		setValue(RECORDING_DEVICE_KEY, initialRDSelection);
	}
	
	/**
	 * Active number options panel initializer.
	 */
	private void initANPanel() {
		initialANFieldValue = prefManager.getPhoneExtension();
		initialANExtenValue = prefManager.getUnityExtension();
		initialANSelection = prefManager.getActivePhoneNumberSource();
		_log.info(getClass().getName() + ".initANPanel - Initial Values - Custom Phone: " + initialANFieldValue + ", Unity Extension: " + initialANExtenValue + ", Selected Phone Source: " + initialANSelection);
		String initSelect = initialANSelection;
		boolean valueWasSwapped = false;
		// The panel shows a selected extension as the preferred phone option. After the panel is
		// built, initialANSelection goes back to the stored value, so updateANSettings compares
		// against what is actually stored.
		if ((initialANSelection != null) && (initialANSelection.equals("trap.selected.extension"))) {
			// a selected extension is shown in the panel as the preferred phone option
			initSelect = initialANSelection;
			initialANSelection = "trap.preferred.phone.extension";
			valueWasSwapped = true;
		}
		anPanel = new ActiveNumberOptionsPanel(this, RESOURCE_BASE_KEY, ACTIVE_NUMBER_KEY, initialANSelection, OTHER_NUMBER_KEY, initialANExtenValue, initialANFieldValue);
		if (valueWasSwapped) {
			initialANSelection = initSelect;
		}
		setValue(ACTIVE_NUMBER_KEY, initialANSelection);
	}
	
	/**
	 * Playback performance options panel initializer.
	 */
	private void initPERFPanel() {
		initialPERFSelection = prefManager.getActivePlaybackPerformance();
		perfPanel = new PerformanceOptionsPanel(this, RESOURCE_BASE_KEY, PERFORMANCE_KEY, initialPERFSelection);
		setValue(PERFORMANCE_KEY, initialPERFSelection);
	}
	
	/** 
	 * Initializes the buttons at the bottom of the window (usually ok and cancel).
	 */
	private JPanel initControlPanel() {
		JPanel ctrlPanel = new JPanel();
		ctrlPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		buttons = new JButton[2];
		buttons[OK_BUTTON] = makeControlButton(RESOURCE_BASE_KEY + ".button.ok.textform", OK_BUTTON, ctrlPanel);
		// the cancel button closes with id 2
		buttons[CANCEL_BUTTON] = makeControlButton(RESOURCE_BASE_KEY + ".button.cancel.textform", 2, ctrlPanel);
		return (ctrlPanel);
	}
	
	/** 
	 * Helper method for creating and adding control buttons.
	 */
	private JButton makeControlButton(String key, int id, JPanel panel) {
		JButton button = null;
		String s = resources.getString(key);
		// With missing or empty text no button is made or added, and the buttons array holds null
		// for it.
		if ((s != null) && (s.length() > 0)) {
			button = new JButton(s);
			if (button != null) {
				panel.add(button);
				// setAction replaces the button text with the action name and routes clicks to
				// closeDialog with this id.
				button.setAction(new ControlButtonAction(s, this, id));
			}
		}
		return (button);
	}
	
	
	/** Initialize the dialog.
	 */
	public void initDialog() {
		setTitle(dialogTitle);
		setContentPane(basePanel);
		// Uses the medium entry when there is more than one width, otherwise the only one. With
		// the defaults this gives 400 x 250. Heights use the same index.
		int dimsID = 0;
		if (DIALOG_WIDTHS.length > 1) {
			dimsID = 1; // medium
		}
		setSize(new Dimension(DIALOG_WIDTHS[dimsID], DIALOG_HEIGHTS[dimsID]));
		// The window close button is routed through closeDialog(-1), so it takes the same dispose
		// path as cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {closeDialog(-1);}
		});
		setLocationRelativeTo(uiController.getMMApplet());
	}
	
	/**
	 * Inner class for handling the control buttons at the bottom of main panel.
	 */
	public class ControlButtonAction extends AbstractAction {
		PlaybackAndRecordSettingsInputDialog parentDialog;
		int buttonId;
		
		public ControlButtonAction(String text,
									   PlaybackAndRecordSettingsInputDialog m,
			                           int i) {
			super(text);
			parentDialog = m; 
			buttonId = i;
		}
		public void actionPerformed(ActionEvent e) {
			if (_log.isInfoEnabled()) {
				// Inside this inner class, getValue resolves to AbstractAction.getValue, so this
				// reads the button's name, not the dialog's value map.
				_log.info(getClass().getName() + ".actionPerformed() - Text: " + getValue(Action.NAME) + ", ButtonId: " + buttonId);
			}
			parentDialog.closeDialog(buttonId);
		}
	}

	
	//---------------------------------- Set Methods ---------------------------------------------------------
	
	/** 
	 * Sets this instances local copy of input value.
	 */
	public void setInputValue(Object x) {
		inputSelection = x;
	}
	
	
	//---------------------------------- Control Methods -----------------------------------------------------
	
	/**
	 * Closes this dialog. Code contained here depends on the button pressed.
	 */
	public synchronized void closeDialog(int id) {
		_log.info(getClass().getName() + ".closeDialog() - in - ID: " + id);
		closeAction = id;
		boolean doit = false;
		switch (id) {
			case OK_BUTTON:
				_log.info(getClass().getName() + ".closeDialog() - ACCEPT - ID: " + id);
				// A false result leaves doit false, so the dialog stays open for the user to
				// correct the number. closeAction is still set to OK.
				doit = updateSettings();
				// if it needs to capture the change and go active, tell the uiController to force that
				if ((doit) && ((updatedRDActive) || (updatedPDActive))) {
					// Only after a successful save that changed the playback or recording device.
					uiController.recordDeviceUIRequest(null, null);
				}
				_log.info(getClass().getName() + ".closeDialog() - ACCEPT - ID: " + id + ", Dispose: " + doit);
				break;
			// Matches the id given to the cancel button, not CANCEL_BUTTON. The button id and this
			// case must change together. An id of 1 falls to default and does not dispose.
			case 2:
				_log.info(getClass().getName() + ".closeDialog() - CANCEL - ID: " + id);
				doit = true;
				break;
			case -1:
				_log.info(getClass().getName() + ".closeDialog() - CLOSED - ID: " + id);
				doit = true;
				break;
			default:
				break;
		}
		// for ok, cancel or close button click, dispose the dialog
		if (doit) {
			dispose();
		}
	}
	
	/**
	 * Returns true if this is open and ready to receive some input.
	 */
	public synchronized boolean isOpenForInput() {
		return (isOpenForInput);
	}
	
	/**
	 * Disposes this dialog and sets isOpenForInput to false.
	 */
	@Override
	public synchronized void dispose () {
		// Only dispose clears the flag. Hiding with setVisible(false) leaves it true.
		isOpenForInput = false;
		super.dispose();
	}
		
    /** Shows this dialog. 
	 */ 
	@Override
	public void setVisible(boolean b) { 
		synchronized (this) {
			if (b) { // show it
				isOpenForInput = true;
			}
		}
		if (isModal() && _log.isInfoEnabled()) {
			_log.info(getClass().getName() + ".setVisible() - call super");
		}
		// For a modal dialog this blocks until the dialog is hidden or disposed, so the log line
		// below runs after closing.
		super.setVisible(b);
		if (_log.isInfoEnabled()) {
			_log.info(getClass().getName() + ".setVisible() - out");
		}
	}
	
	/** Updates the preferences with the settings that were set on the dlg
	 *  Returns false if validation results in an error condition, and dialog should not be closed
	 */
	protected boolean updateSettings() {
		boolean savedAll = false;
		int succ = UPDATE_FAILED;
		// update playback device settings
		succ = updatePDSettings();
		// update recording device settings
		succ = updateRDSettings();
		// update settings (returns false if invalid phone number)
		succ = updateANSettings() ? UPDATE_SUCCESS : UPDATE_FAILED;
		// Only the active-number result decides the return value, because succ is overwritten
		// after each call. Playback and recording device changes are already written to the
		// preferences even when this returns false and the dialog stays open.
		savedAll = (succ != UPDATE_FAILED);
		// update perf settings
		updatePERFSettings();
		return (savedAll);
	}
	
    /** Update the local preferences regarding which audio device is to be activated.
     */
	protected int updatePDSettings() {
		// Reset on every call, so updatedPDActive is true only when this call wrote a new device.
		updatedPDActive = false;
        Object selectObj = getValue(PLAYBACK_DEVICE_KEY);
        if (selectObj == null) {
        	_log.warn(getClass().getName() + ".updatePlaybackDeviceSettings() - out - Missing Selection Value");
        	return (UPDATE_NOCHANGE);
        }
        String val = null;
        if (selectObj instanceof String) {
        	val = (String) selectObj;
        	_log.info(getClass().getName() + ".updatePlaybackDeviceSettings() - Selection: " + val + ", Initial: " + initialPDSelection);
        }
        if (val == null) {
    		_log.warn(getClass().getName() + ".updatePlaybackDeviceSettings() - out - Missing Selection Value String");
    		return (UPDATE_NOCHANGE);
        }
        int retVal = UPDATE_FAILED;
        // Only "local" and "phone" are accepted, matched case-sensitively, while the comparison
        // with the initial value ignores case. A null initial value always counts as a change and
        // sets updatedPDActive.
        if ((val.equals("local")) || 
    		(val.equals("phone"))) {
        	// check to see if the selection actually changed so empty mapping does not mean change
            if ((initialPDSelection != null) && (val.equalsIgnoreCase(initialPDSelection))) {
        		retVal = UPDATE_NOCHANGE;
        	} else {
                prefManager.setActiveReviewDevice(val);
        		retVal = UPDATE_SUCCESS;
        		updatedPDActive = true;
        	}
        } else {
        	_log.warn(getClass().getName() + ".updatePlaybackDeviceSettings() - out - No Change - Unknown selection id: " + val);
        	retVal = UPDATE_NOCHANGE;
        }
        return (retVal);
    }

    /** Update the local preferences regarding which audio device is to be activated.
     */
	protected int updateRDSettings() {
		// Reset on every call, so updatedRDActive is true only when this call wrote a new device.
		updatedRDActive = false;
        Object selectObj = getValue(RECORDING_DEVICE_KEY);
        if (selectObj == null) {
        	_log.warn(getClass().getName() + ".updateRecordDeviceSettings() - out - Missing Selection Value");
        	return (UPDATE_NOCHANGE);
        }
        String val = null;
        if (selectObj instanceof String) {
        	val = (String) selectObj;
        	_log.info(getClass().getName() + ".updateRecordDeviceSettings() - Selection: " + val + ", Initial: " + initialRDSelection);
        }
        if (val == null) {
    		_log.warn(getClass().getName() + ".updateRecordDeviceSettings() - out - Missing Selection Value String");
    		return (UPDATE_NOCHANGE);
        }
        int retVal = UPDATE_FAILED;
        if ((val.equals("local")) || 
    		(val.equals("phone"))) {
        	// check to see if the selection actually changed so empty mapping does not mean change
            if ((initialRDSelection != null) && (val.equalsIgnoreCase(initialRDSelection))) {
        		retVal = UPDATE_NOCHANGE;
        	} else {
                prefManager.setActiveRecordDevice(val);
        		retVal = UPDATE_SUCCESS;
        		updatedRDActive = true;
        	}
        } else {
        	_log.warn(getClass().getName() + ".updateRecordDeviceSettings() - out - No Change - Unknown selection id: " + val);
        	retVal = UPDATE_NOCHANGE;
        }
        return (retVal);
    }

    /** Updates the preferences regarding the active number settings.
     *  Returns false if validation fails on the phone number string being updated 
     */
	protected boolean updateANSettings() {

		// first get the field value
        Object selectionObj = getValue(OTHER_NUMBER_KEY);
        String field = null;
        // The panel stores the text field itself under this key, not its text. Any other value is
        // treated as an empty field.
        if (selectionObj instanceof JTextField) {
        	field = ((JTextField)selectionObj).getText();
        	_log.info(getClass().getName() + ".updateActiveNumberSettings() - Custom Number: " + field + ", Initial: " + initialANFieldValue);
        }
        // Nulls become "" so the equals checks below never see null.
        if (field == null) {
            field = "";
        }
        if (initialANFieldValue == null) {
            initialANFieldValue = "";
        }

        // get other hint value to find out if field contains it, and if so, it is not a valid change
        String hintVal = ((ActiveNumberOptionsPanel)anPanel).getOtherValueHint();
        if (hintVal == null) {
        	hintVal = "";
        }

        // validate the field here
        boolean isEdited = true;
        boolean extensionSaved = false;
        // Validation and saving happen only when the text differs from both the stored number and
        // the hint. If the field still shows the stored number, nothing is validated or written.
        // If validation fails, the method returns before any selection change is saved.
        if ((field.equals(initialANFieldValue) == false) &&
        	(field.equals(hintVal) == false)) {
            // validate the phone extension
	        ValidationReport report = null;
	        report = PhoneNumberUtils.validatePhoneNumber(field);
	        if ((report != null) && (report.isError())) {
	            MediaMasterEvent me = new MediaMasterEvent(this, report.getLocalizationKey(), 
	                                             report.getParametersArray(), MediaMasterEvent.Type.ERROR_MSG );
	            uiController.mediaMasterReport(me);
	            // return failed here if the validation shows error
	            return (false);
	        }
	        // set the field value
            prefManager.setPhoneExtension(field);
            extensionSaved = true;
        } else if (field.equals(hintVal)) {
        	// new value is hint so it didnt change
        	isEdited = false;
        }

        // really determine which is selected here
        selectionObj = getValue(ACTIVE_NUMBER_KEY);
        if (selectionObj == null) {
        	_log.warn(getClass().getName() + ".updateActiveNumberSettings() - out - Missing Selection Value");
        	return (true);
        }
        String selectionVal = null;
        if (selectionObj instanceof String) {
        	selectionVal = (String) selectionObj;
        	_log.info(getClass().getName() + ".updateActiveNumberSettings() - Selection: " + selectionVal + ", Initial: " + initialANSelection);
        }
        // Fallback when the panel never recorded a String. A non-empty subscriber extension wins.
        // Otherwise an edited, non-empty custom number picks the preferred phone. If neither
        // applies, no selection change is made.
        if (selectionVal == null) { // somehow it didnt set
        	if ((initialANExtenValue != null) &&
        		(initialANExtenValue.length() > 0)) {
        		selectionVal = "trap.subscriber.extension";
        	} else if ((isEdited) && 
        		       (field != null) &&
        		       (field.length() > 0)){
        		selectionVal = "trap.preferred.phone.extension";
        	}
        }
        
        // actually only change them if they changed
        if (selectionVal != null) {
            if (selectionVal.equals(initialANSelection) == false) {     
            	// value changed, so make sure value gets applied to active number
            	if (selectionVal.equals("trap.subscriber.extension")) {
            		prefManager.setTrapExtension(prefManager.getUnityExtension());
            	} else if (selectionVal.equals("trap.preferred.phone.extension") ||
                       selectionVal.equals("trap.selected.extension")){
                   // treat the selected extension as the preferred phone
                   if (selectionVal.equals("trap.selected.extension")) {
                       selectionVal = "trap.preferred.phone.extension";
                   }
                   // The first check skipped text equal to the hint, so it is validated here
                   // before it can become the trap extension.
                   if (!isEdited) {
                	   // the field still holds the hint, so validate what is in it
                       ValidationReport v = PhoneNumberUtils.validatePhoneNumber(field);
                       if ((v != null) && (v.isError())) {
                           MediaMasterEvent me = new MediaMasterEvent(this, v.getLocalizationKey(), 
                                           v.getParametersArray(), MediaMasterEvent.Type.ERROR_MSG);
                           uiController.mediaMasterReport(me);
                           return (false);
                       }
                   }
                   // Copies the custom number saved above, or the previously stored one if it was
                   // not edited.
                   prefManager.setTrapExtension(prefManager.getPhoneExtension());
                } else {
        			_log.warn(getClass().getName() + ".updateActiveNumberSettings() - Invalid selection key: " + selectionVal);
        		}
                
            	// save the active phone number source
                prefManager.setActivePhoneNumberSource(selectionVal);
        	} else { // selection did not change, but extension field may have
        		// check if the extension was saved and ph num selection is preferred phone or selected extension
        		if ((extensionSaved) && (selectionVal.equals("trap.preferred.phone.extension") ||
        				selectionVal.equals("trap.selected.extension"))) {
        			prefManager.setTrapExtension(prefManager.getPhoneExtension());
        		}
        	}
        }
		return (true);
    }

    /** Update the local preferences regarding the playback performance settings.
     */
	protected void updatePERFSettings() {
		
		// grab the active selection here
        Object selectionObj = getValue(PERFORMANCE_KEY);
		
        if (selectionObj == null) {
        	_log.warn(getClass().getName() + ".updatePerformanceSettings() - out - Missing Selection Value");
        	return;
        }
        String selectionVal = null;
        if (selectionObj instanceof String) {
        	selectionVal = (String) selectionObj;
        	_log.info(getClass().getName() + ".updatePerformanceSettings() - Selection: " + selectionVal + ", Initial: " + initialPERFSelection);
        }
        if (selectionVal == null) {
			_log.warn(getClass().getName() + ".updatePerformanceSettings() - out - Missing Selection Value String");
			return;
        }
        // check to see if the selection actually changed so empty mapping does not mean change
        if ((selectionVal.equals("stream")) ||
        	(selectionVal.equals("download"))) {
            if ((initialPERFSelection == null) || (selectionVal.equalsIgnoreCase(initialPERFSelection) == false)) {
                prefManager.setActivePlaybackPerformance(selectionVal);
            }
		} else {
			_log.warn(getClass().getName() + ".updatePerformanceSettings() - out - No Change - Unknown selection id: " + selectionVal);
		}
    }

}
