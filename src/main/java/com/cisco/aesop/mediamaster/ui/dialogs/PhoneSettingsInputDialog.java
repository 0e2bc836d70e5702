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

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 *  This class implements the TRaP phone settings input dialog
 *
 */
public class PhoneSettingsInputDialog extends JDialog {
    
    // Logger
    //
    public static final MMLog _log = MMLog.Factory.getInstance();

    
    // Internal Key Values
    //
    public static final String RESOURCE_BASE_KEY = "gui.dialog.trap.settings";
    /**
     * These suffixes are appended to RESOURCE_BASE_KEY to form resource keys.
     */
    public static final String OK_BUTTON_KEY     = ".button.ok";
    public static final String CANCEL_BUTTON_KEY = ".button.cancel";
    public static final String UNITY_EXT_KEY     = ".choice.extension";
    public static final String PHONE_EXT_KEY     = ".choice.phone.extension";
    public static final String CHOICE_QUESTION   = ".choice.question";
    public static final String PHONE_QUESTION    = ".custom.phone.question";

    // default dimensions
    public final static int[] DIALOG_WIDTHS_DEFAULT = { 250, 400, 550 };
    public final static int[] DIALOG_HEIGHTS_DEFAULT = { 200, 250, 300 };
    
    // and fields
    public final static int[] FIELD_WIDTHS = { 75, 150, 225 };
    public final static int[] FIELD_HEIGHTS = { 16, 16, 16 };

    
    // Active selection types
    //
    public static final int NONE_ACTIVE = 0;
    public static final int UNITY_ACTIVE = 1;
    public static final int PHONE_ACTIVE = 2;
    
    
    // Control Button IDs
    //
    public static final int OK_BUTTON     = JOptionPane.YES_OPTION;
    public static final int CANCEL_BUTTON = JOptionPane.NO_OPTION;


    
                    /*
                     * 
                     *      Class static storage
                     * 
                     */


    // These static variables are initialized during class loading
    //
    private static Icon questionIcon = null;
    private static JLabel iconLabel = null;
    
    
    // Dialog Sizes
    //
    private static int[] DIALOG_WIDTHS = null;
    private static int[] DIALOG_HEIGHTS = null;
    
    
    
    
                    /*
                     * 
                     *      Instance storage
                     * 
                     */


    // Containers
    //
    private JPanel masterPanel = null;
    private JComponent centerPanel = null;
    
    private String dialogTitle = null;
    private Font labelFont = null;
    
    
    // Control Buttons
    //
    private JButton[] buttons = null;
    
    
    // User Text Field
    //
    private JTextField customPhoneField = null;
    
    
    // Communication Information
    //
    protected int closeAction = JOptionPane.CLOSED_OPTION;
    /**
     * Holds either null or { id string, phone JTextField }.
     */
    protected Object inputSelection = null;
    private int selectedExtension = NONE_ACTIVE;
    
    
    // Parent UIController
    //
    private MediaMasterResourceBundle resources;
    private PreferencesManager prefManager;
    private UIController uiController;
                    
    
    // Dialog handling
    //
    private boolean mustHaveValue = true;
    private boolean isOpenForInput = false;
    
    
    

    
             /*
              * 
              *      Static Initialization
              * 
              */
    

    // Static block runs only once when the class is first loaded
    //
    static
    {
        // The static initializer builds the icon label once, when the class loads, so it already
        // exists when any constructor reaches initDialogPanels; all instances share this one
        // label.
        initQuestionIcon();
    }
    
    
    
    
         /*
          * 
          *      Constructor and Initialization
          * 
          */
    
    
    
    /**
     * Constructor
     *
     * @param uiController the parent UIController
     */
    public PhoneSettingsInputDialog(UIController uiController)
    {
        this(uiController, true);
    }

    
    
    /**
     * Extended Constructor
     *
     * @param uiController the parent UIController
     * @param mustHaveValue whether the dialog must have a value
     */
    public PhoneSettingsInputDialog(UIController uiController, boolean mustHaveValue)
    {
        super();
        
        // Store the UIController
        //
        this.uiController = uiController;
        this.mustHaveValue = mustHaveValue;
        
        init();
    }
    

    
    
            /*
             * 
             *      Initialization
             * 
             */
    
    
    // Initialize the Question Icon
    //
    // Note that we make this a static method called during class loading
    // so that we are sure that the iconLabel is initialized before the
    // the instance constructor is called
    //
    private static void initQuestionIcon()
    {
        String sourcePref = PhoneSettingsInputDialog.class.getName();

        if ( _log.isInfoEnabled() )
        {
            _log.info(sourcePref + ".initQuestionIcon() - in");
        }
        
        if ( questionIcon == null )
        {
            questionIcon = UIManager.getIcon( "OptionPane.questionIcon" );
            if ( questionIcon == null )
            {
                _log.warn(sourcePref + ".initQuestionIcon() - out - Could not get QIcon from UIManager");
            }

            // The label is created even without an icon, in which case it stays empty.
            iconLabel = new JLabel(questionIcon);
            iconLabel.setHorizontalAlignment( SwingConstants.CENTER );
            iconLabel.setVerticalAlignment( SwingConstants.TOP );
        }
    }
    
    
    // Initializes the Dialog Sizes, if needed
    //
    private void initDialogSizes()
    {
        String sourcePref = getClass().getName();
        
        if ( _log.isInfoEnabled() )
        {
            _log.info(sourcePref + ".initDialogSizes() - in");
        }
        
        // Dialog Heights
        //
        if ( DIALOG_HEIGHTS == null )
        {
            DIALOG_HEIGHTS = DimensionParser.getHeightDimensionsForKey(RESOURCE_BASE_KEY);
            if ( DIALOG_HEIGHTS == null || DIALOG_HEIGHTS.length <= 0 )
            {
                DIALOG_HEIGHTS = DIALOG_HEIGHTS_DEFAULT;
                _log.info(sourcePref + ".initDialogSizes() - Use default heights");
            }
        }
        
        
        // Dialog Widths
        //
        if ( DIALOG_WIDTHS == null )
        {
            DIALOG_WIDTHS = DimensionParser.getWidthDimensionsForKey(RESOURCE_BASE_KEY);
            if ( DIALOG_WIDTHS == null || DIALOG_WIDTHS.length <= 0 )
            {
                DIALOG_WIDTHS = DIALOG_WIDTHS_DEFAULT;
                _log.info(sourcePref + ".initDialogSizes() - Use default widths");
            }
        }
    }
    
    
    // Initializes the dialog
    //
    protected void init()
    {
        if ( _log.isDebugEnabled() )
        {
            _log.debug(getClass().getName() + ".init() - in");
        }

        if ( uiController == null )
        {
            _log.error(getClass().getName() + ".init() - out - Missing UI Controller");
            return;
        }
        
        
        // Internal Initializations
        //
        initPrefsAndResources();
        // Preferences and resources must come first, because the title, the panels and the buttons
        // all read from them.
        initDialogSizes();
        initTitle();
        initDialogPanels();
        initDialog();
    }
    
    
    
    
    // Initialization any internal Preferences Manager and ResourceBundle links
    //
    private void initPrefsAndResources()
    {
        if ( _log.isDebugEnabled() )
        {
            _log.debug(getClass().getName() + ".initPrefsAndResources() - in");
        }

        
        // Check for PreferencesManager
        //
        try
        {
            // Any exception on the way to the preferences manager is treated the same as a missing
            // one.
            prefManager = uiController.getMMApplet().getPreferencesManager();
        }
        catch(Exception e)
        {
            prefManager = null;
        }
        if ( prefManager == null )
        {
            _log.warn(getClass().getName() + ".initPrefsAndResources() - out - Missing Preferences Manager");
            return;
        }
        
        
        // Check for MediaMaster ResourceBundle
        //
        resources = uiController.getResourceBundle();
        if ( resources == null )
        {
            // If the controller has no bundle, the shared bundle instance is used.
            resources = MediaMasterResourceBundle.getInstance();
        }
        if ( resources == null )
        {
            _log.warn(getClass().getName() + ".initPrefsAndResources() - out - Missing MediaMaster ResourceBundle");
            return;
        }
    }
    
    
    // Initializes the internationalized title
    //
    private void initTitle()
    {
        dialogTitle = resources.getString(RESOURCE_BASE_KEY + ".title");
    }
    
    
    
    // Creates the dialog content
    //
    private void initDialogPanels()
    {   
        masterPanel = new JPanel();
        masterPanel.setLayout(new BorderLayout(0,0));
        
        centerPanel = initOptionPane();
        JComponent buttonPanel = initControlPanel();
        
        masterPanel.add(iconLabel, BorderLayout.WEST);
        masterPanel.add(centerPanel, BorderLayout.CENTER);
        masterPanel.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    
    
    /**
     * Initliazes the button panel
     * 
     * @return the JComponent representing the button panel
     */
    private JComponent initControlPanel()
    {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        
        // Create Buttons and their callbacks
        //
        buttons = new JButton[2];
        buttons[0] = makeControlButton(RESOURCE_BASE_KEY + OK_BUTTON_KEY + ".textform", OK_BUTTON, buttonPanel);
        // The cancel button sends JOptionPane.CANCEL_OPTION, which is the value the CANCEL case in
        // closeDialog matches.
        buttons[1] = makeControlButton(RESOURCE_BASE_KEY + CANCEL_BUTTON_KEY + ".textform", JOptionPane.CANCEL_OPTION, buttonPanel);
        
        return buttonPanel;
    }

    
    
    /**
     * Creates one of the buttons in the button panel
     * 
     * @param resourceKey the internal key to find the text of the button
     * @param buttonId the ID number of the given button
     * @param parent the JPanel to add this button to
     * @return the created button
     */
    private JButton makeControlButton(String resourceKey, int buttonId, JPanel parent)
    {
        String text = resources.getString(resourceKey);
        // Missing or empty button text means no button is created, and its slot in the array stays
        // null.
        if ( text != null && text.length() > 0 )
        {
            JButton b = new JButton(text);
            parent.add(b);
            
            // The action carries the same text, so setting it keeps the label and sends clicks to
            // closeDialog.
            b.setAction(new ControlButtonAction(text, this, buttonId));
            return b;
        }
        
        return null;
    }




    //
    // Once all the required components are initialized, the first post-construction
    // initialization has to be completed.  This consists of initializing the size,
    // window listener for closing, link back to the MediaMaster Applet and associating
    // the appropriate content panel
    //
    public void initDialog()
    {
        setTitle(dialogTitle);
        
        setContentPane(masterPanel);
        
        // Get the appropriate width to use, from the configuration file
        //
        int widthIndex = 0;
        // The second configured size is used when there is more than one, otherwise the first. The
        // same index selects the height, so the defaults give 400 x 250.
        if ( DIALOG_WIDTHS.length > 1 )
        {
            widthIndex = 1;
        }
        
        setSize(new Dimension(DIALOG_WIDTHS[widthIndex], DIALOG_HEIGHTS[widthIndex]));
        // Closing the window does nothing by itself. The listener below sends it through
        // closeDialog as CLOSED_OPTION, which always disposes.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog(JOptionPane.CLOSED_OPTION);
            }
        });
        
        // The dialog is centered on the applet.
        setLocationRelativeTo(uiController.getMMApplet());
    }
    



    
    /**
     * Builds the OptionPane containing the extension choices
     * and the phone number text field
     * 
     * @return the JComponent with the contents of this OptionPane
     */
    private JComponent initOptionPane()
    {
        Box parentBox = Box.createVerticalBox();
        
        // This is all from the PreferencesManager
        //
        String[] fieldAnswers = initSelectionAndText();
        if ( fieldAnswers == null )
        {
            return null;
        }
        
        // The phone field must be built before the choice panel, because both radio button actions
        // and the default selection keep a reference to customPhoneField.
        JComponent textFieldComponent = initFieldPanel(fieldAnswers);
        
        parentBox.add(initChoicePanel(fieldAnswers));
        parentBox.add(textFieldComponent);
        
        // If we have an initial selection then we
        // prepare the setInputValue for it
        //
        if ( selectedExtension != NONE_ACTIVE )
        {
            Object[] initialSelection = new Object[2];
            
            initialSelection[0] = Integer.toString(selectedExtension);
            initialSelection[1] = customPhoneField;
            
            inputSelection = initialSelection;
        }
        
        return parentBox;
    }
    
    
    
    // This method creates the phone number Field, along with the
    // appropriate label
    //
    private JComponent initFieldPanel(String[] fieldAnswers)
    {
        Box parentPanel = Box.createVerticalBox();

        // Create the label
        //
        Box box1 = Box.createHorizontalBox();
        JLabel userLabel = new JLabel(resources.getString(RESOURCE_BASE_KEY + PHONE_QUESTION));
        box1.add(userLabel);
        box1.add(Box.createHorizontalGlue());           // fill it out
        
        parentPanel.add(box1);  // we will position this panel below the caption
        
        
        // Fill the phone number Field with the input Value
        //
        String phoneNumber = fieldAnswers[0];
        // A null stored number shows as an empty field.
        if ( phoneNumber == null )
        {
            phoneNumber = "";
        }
        
        // The explicit sizes below take precedence over the 12-column width inside the Box. The
        // preferred size is 150 x 16.
        customPhoneField = new JTextField(phoneNumber, 12);
        
        // Size the field
        //
        customPhoneField.setMinimumSize(new Dimension(FIELD_WIDTHS[0], FIELD_HEIGHTS[0]));
        customPhoneField.setPreferredSize(new Dimension(FIELD_WIDTHS[1], FIELD_HEIGHTS[1]));
        customPhoneField.setMaximumSize(new Dimension(FIELD_WIDTHS[2], FIELD_HEIGHTS[2]));
        
        // Create the phone number Panel
        //
        Box box2 = Box.createHorizontalBox();
        box2.add(Box.createHorizontalStrut(16));    // create some space from caption
        box2.add(customPhoneField);
        box2.add(Box.createHorizontalGlue());   // fill it out

        // Put it all together
        //
        parentPanel.add(box2);
        parentPanel.add(Box.createVerticalGlue());  // push all the above to top
        
        return parentPanel;
    }
    

    
    /**
     * Generates the appropriate choice panel to allow the user to select between
     * the two phone numbers.
     * We do not use an OptionPane here due to the fact that we have to add
     * the Phone Number input Field.
     *
     * @param twoAnswerStrings the array of answer strings
     * @return the JComponent that represents this choice panel
     */
    private JComponent initChoicePanel(String[] twoAnswerStrings)
    {
        // We create a Parent Panel with the question at the top
        // and the Radio Button in a subpanel
        //
        JPanel parentPanel = new JPanel();
        parentPanel.setLayout(new BorderLayout(0,0));
        
        String messageString = resources.getString(RESOURCE_BASE_KEY + CHOICE_QUESTION);
        
        // Create the Question
        //
        JTextArea question = new JTextArea();
        // A read-only, transparent text area acts as a label that wraps the question across lines.
        question.setLineWrap(true);
        question.setWrapStyleWord(true);
        question.setEditable(false);
        question.setOpaque(false);
        question.setText(messageString);
        
        parentPanel.add(question, BorderLayout.NORTH);
        parentPanel.add(initSelectionGroup(twoAnswerStrings), BorderLayout.CENTER);
        
        return parentPanel;
    }
    
    
    
    // Initializes the Radio Button Group for the two extensions
    // (Unity extension and custom phone number)
    //
    private JComponent initSelectionGroup(String[] twoAnswerStrings)
    {
        ButtonGroup group = new ButtonGroup(); 
        
        boolean selected = false;
        
        if ( selectedExtension == UNITY_ACTIVE )
        {
            selected = true;
        }
        
        String unityActionText = twoAnswerStrings[1];
        if ( unityActionText == null )
        {
            unityActionText = "";
        }
        JRadioButton unity = new JRadioButton(unityActionText, selected);
        unity.setAction(new SelectExtensionAction(unityActionText, this, Integer.toString(UNITY_ACTIVE), customPhoneField));
        
        group.add(unity);
        
        // If we have no text for this, we do not
        // include the button at all
        //
        if ( unityActionText.length() <= 0 )
        {
            unity.setVisible(false);
            unity.setEnabled(false);
        }
        else
        {
            // See if ":" or "null" is last on line
            //
            
            // Trim the text of empty spaces
            //
            String trimmed = unityActionText.trim();
            
            // Then check last characters for separator
            //
            if ( trimmed.lastIndexOf(":") == (trimmed.length() - 1) ||
                 trimmed.lastIndexOf("null") == (trimmed.length() - 4) )
            {
                // This text is no good, we have an empty
                // extension value
                //
                unity.setEnabled(false);
            }
        }

        // Reset the flag so the phone button gets its own selected state.
        selected = false;
        
        if ( selectedExtension == PHONE_ACTIVE )
        {
            selected = true;
        }
        
        String phoneActionText = twoAnswerStrings[2];
        if ( phoneActionText == null )
        {
            phoneActionText = "";
        }
        
        // No Selection will default extension to the custom phone number
        //
        if ( selectedExtension == NONE_ACTIVE )
        {
            Object[] initialSelection = new Object[2];
            initialSelection[0] = Integer.toString(PHONE_ACTIVE);
            initialSelection[1] = customPhoneField;
            setInputValue(initialSelection);
            selected = true;
        }
        
        JRadioButton phone = new JRadioButton(phoneActionText, selected);
        phone.setAction(new SelectExtensionAction(phoneActionText, this, Integer.toString(PHONE_ACTIVE), customPhoneField));
        
        group.add(phone);
        
        // Put them together
        //
        Box radioBox = Box.createHorizontalBox();
        radioBox.add(Box.createHorizontalStrut(16));
        Box buttons = Box.createVerticalBox();
        buttons.add(unity);
        buttons.add(phone);
        radioBox.add(buttons);
        radioBox.add(Box.createHorizontalGlue()); 
        
        return radioBox;
    }


    
    
     
    /*
     * This is all coming from the PreferencesManager
     */
    private String[] initSelectionAndText()
    {
        String trapExtension = prefManager.getTrapExtension();
        if ( trapExtension != null )
        {
            trapExtension = trapExtension.trim();
        }
        
        String unityExtension = prefManager.getUnityExtension();
        if ( unityExtension != null )
        {
            unityExtension = unityExtension.trim();
        }
        
        String phoneExtension = prefManager.getPhoneExtension();
        if ( phoneExtension != null )
        {
            phoneExtension = phoneExtension.trim();
        }
        
        if ( _log.isInfoEnabled() )
        {
            _log.info(getClass().getName() + ".initSelectionAndText() - " +
                      "Trap: " + ((trapExtension == null) ? "-null-" : trapExtension) +
                      ", PrimExt: " + ((unityExtension == null) ? "-null-" : unityExtension) +
                      ", CustExt: " + ((phoneExtension == null) ? "-null-" : phoneExtension));
        }
        
        // Selection rules: an empty trap value falls back to the Unity value, or else to the phone
        // option when a phone number exists. A stored trap value selects whichever extension
        // equals it, and since phone is tested after Unity, phone wins when both match.
        selectedExtension = NONE_ACTIVE;
        
        if ( trapExtension == null || trapExtension.length() <= 0 )
        {
            if ( unityExtension == null || unityExtension.length() <= 0 )
            {
                // Missing Unity Extension from PreferencesManager
                //
                unityExtension = "";
                if ( phoneExtension != null && phoneExtension.length() > 0 )
                {
                    prefManager.setTrapExtension(phoneExtension);
                    selectedExtension = PHONE_ACTIVE;
                }
            }
            else
            {
                // Missing TRaP Extension from PreferencesManager
                // Using Unity Extension
                //
                trapExtension = unityExtension;
                // This writes to the preferences while the dialog is being built, before the user
                // confirms anything.
                prefManager.setTrapExtension(trapExtension);
                selectedExtension = UNITY_ACTIVE;
            }
        }
        else
        {
            // TrapExtension has a value
            //
            // Let's match it against the Unity and Phone values
            //
            if ( unityExtension != null )
            {
                if ( unityExtension.equals(trapExtension) )
                {
                    selectedExtension = UNITY_ACTIVE;
                }
            }
            else 
            {
                unityExtension = "";
            }
            
            if ( phoneExtension != null )
            {
                if ( phoneExtension.equals(trapExtension) )
                {
                    selectedExtension = PHONE_ACTIVE;
                }
            }
        }
        
        // Return the strings
        //
        String unityExtStr = resources.getString(RESOURCE_BASE_KEY + UNITY_EXT_KEY);
        
        // Make it of the form "string: extensionValue" so it is readable
        //
        if ( unityExtStr != null )
        {
            // The label takes the form "text: value", so an empty Unity value leaves the text
            // ending in ":". The check in initSelectionGroup uses this to disable the button.
            unityExtStr += ": " + unityExtension;
        }
        
        String phoneExtStr = resources.getString(RESOURCE_BASE_KEY + PHONE_EXT_KEY);
        
        // The returned layout is fixed: [0] is the phone number for the text field (may be null),
        // [1] is the Unity label "text: value" (null if the resource is missing), and [2] is the
        // phone label. initFieldPanel and initSelectionGroup index into it by these positions.
        return new String[] { phoneExtension, unityExtStr, phoneExtStr };
    }
    
    
    
                    
            /*
             * 
             * 
             *      Public Methods
             * 
             * 
             */

    
    /**
     * Set the input field
     * 
     * @param value the value to set as input
     */
    public void setInputValue(Object value)
    {
        inputSelection = value;
    }
    
    
    /**
     * Gets the closeAction this Dialog was closed with.
     * 
     * @return the closeAction value
     */
    public synchronized int getCloseAction()
    {
        return closeAction;
    }
                        

    
    /**
    * This method is used to close the phone settings Dialog
    *
    * @param closeAction the button ID for this close action
    */
   public synchronized void closeDialog(int closeAction)
   {
       if ( _log.isInfoEnabled() )
       {
           _log.info(getClass().getName() + ".closeDialog() - in" + " - ID: " + closeAction);
       }
       
       // Set this information into our stored state
       //
       this.closeAction = closeAction;
       
       boolean allowClose = false;
       
       // Window close always disposes. Cancel disposes only when an input value exists, and it
       // saves nothing. OK disposes only when updatePhoneSettings succeeds; otherwise the dialog
       // stays open.
       switch ( closeAction )
       {
           
           case JOptionPane.CLOSED_OPTION:
               {
                   // Case of top-right windows close (Alt-F4)
                   //
                   _log.info(getClass().getName() + ".closeDialog() - CLOSED" + " - ID: " + closeAction);
                   
                   if ( inputSelection == null )
                   {
                       // only happens if we do not initialize the dialog contents correctly
                       //
                       _log.warn(getClass().getName() + ".closeDialog() - CLOSED - No input Value");
                   }

                   allowClose = true;
               }
               break;

           case JOptionPane.CANCEL_OPTION:
               {
                   // Close without Validation
                   //
                   _log.info(getClass().getName() + ".closeDialog() - CANCEL" + " - ID: " + closeAction);
                   
                   if ( inputSelection == null )
                   {
                       _log.warn(getClass().getName() + ".closeDialog() - CANCEL - No input Value");
                   }
                   else
                   {
                       allowClose = true;
                   }
               }
               break;

           case OK_BUTTON:
               {
                   _log.info(getClass().getName() + ".closeDialog() - ACCEPT" + " - ID: " + closeAction);

                   // Set as an accept button, so we need to validate first
                   //
		           if ( inputSelection == null )
                   {
                       _log.warn(getClass().getName() + ".closeDialog() - ACCEPT - No input Value");
                   }
                   else
                   {
                       _log.warn(getClass().getName() + ".closeDialog() - ACCEPT - Has input Value");
                       
                       allowClose = updatePhoneSettings(inputSelection);
                    
                       _log.warn(getClass().getName() + ".closeDialog() - ACCEPT - Updated: " + allowClose);
                   }
               }
               break;

           default:
               {
                   // Unexpected button ID
                   //
                   _log.warn(getClass().getName() + ".closeDialog() - Unhandled button" + " - ID: " + closeAction);
               }
       }
       
       if ( _log.isInfoEnabled() )
       {
           // A Debug statement
           //
           _log.info(getClass().getName() + ".closeDialog() - " +
                   "ID: " + closeAction + ", canDispose: " + allowClose);
       }
       
       // Do the final steps according to user selection
       //
       if ( allowClose )
       {
           dispose();
       }
       else
       {
           // We might not want to close after validation
           //
           // Give the focus at the right place
           //
           boolean focusSuccessful = requestFocusInWindow();
           if ( _log.isInfoEnabled() )
           {
               _log.info(getClass().getName() + ".closeDialog() - REQUEST_FOR_FOCUS" + 
                       " might succeed: " + focusSuccessful);
           }
               
           if ( !focusSuccessful )
           {
               requestFocus();
           }
       }
       
       return;
   }




    /**
     * Returns whether the Dialog is open for input
     * We have an active InputDialog in the semaphore
     * 
     * @return boolean whether or not we are allowed one more Input process at a time
     */
    public synchronized boolean isOpenForInput()
    {
        return isOpenForInput;
    }
    
    
    /**
     * Disposes of this Dialog and resets the semaphore
     * for only one Input Dialog at a time
     * 
     * @see javax.swing.JDialog#dispose()
     */
    public synchronized void dispose()
    {
        // Clearing the flag under the same lock as isOpenForInput means a caller sees either the
        // open dialog or a finished one.
        isOpenForInput = false;
        super.dispose();
    }
    

    /**
     * Shows or hides this Dialog and marks it open for input
     * when it is shown
     * 
     * @see java.awt.Dialog#setVisible(boolean)
     */
    
    public void setVisible(boolean visible)
    {
        synchronized(this)
        {
            // Only showing sets the flag. Hiding leaves it set until dispose clears it.
            if ( visible )
            {
                isOpenForInput = true;
            }
        }
        
        if ( isModal() )
        {
            if ( _log.isInfoEnabled() )
            {
                _log.info(getClass().getName() + ".setVisible() - call super");
            }
        }
        
        // Showing the dialog is done outside the lock, because a modal dialog blocks here until it
        // is hidden, and closeDialog and dispose are synchronized on this same object; holding the
        // lock across this call would keep them from running.
        super.setVisible(visible);
        
        if ( _log.isInfoEnabled() )
        {
            _log.info(getClass().getName() + ".setVisible() - out");
        }
        
        return;
    }
    


   /**
    * Updates the phone settings contained within the Media Master
    * 
    * @param obj - the input object 
    * 
    * @return the boolean value indicating if it was successful.
    */
   protected boolean updatePhoneSettings( Object obj )
   {
       if ( obj == null )
       {
           _log.warn(getClass().getName() + "updatePhoneSettings() - out - Missing Input Value");
           
           MediaMasterEvent event = new MediaMasterEvent(this, "gui.dialog.trap.settings.error.missing.values", null, MediaMasterEvent.Type.ERROR_MSG);
           uiController.mediaMasterReport(event);
           
           return false;
       }
       
       // Each malformed input below reports a localized error event and returns false, which keeps
       // the dialog open.
       if ( !(obj instanceof Object[]) )
       {
           _log.warn(getClass().getName() + "updatePhoneSettings() - out - Input Value not an array");
           
           MediaMasterEvent event = new MediaMasterEvent(this, "gui.dialog.trap.settings.error.internal.error", null, MediaMasterEvent.Type.ERROR_MSG);
           uiController.mediaMasterReport(event);
           
           return false;
       }
       
       Object inputVal[] = (Object[]) obj;
       
       if ( inputVal.length <= 0 )
       {
           _log.warn(getClass().getName() + "updatePhoneSettings() - out - No Input Value");
           
           MediaMasterEvent event = new MediaMasterEvent(this, "gui.dialog.trap.settings.error.missing.values", null, MediaMasterEvent.Type.ERROR_MSG);
           uiController.mediaMasterReport(event);
           
           return false;
       }
       
       if ( inputVal.length < 2 )
       {
           _log.warn(getClass().getName() + "updatePhoneSettings() - out - Missing Values");
           
           MediaMasterEvent event = new MediaMasterEvent(this, "gui.dialog.trap.settings.error.missing.values", null, MediaMasterEvent.Type.ERROR_MSG);
           uiController.mediaMasterReport(event);
           
           return false;
       }
       
       // The selection array is always { id string, phone field }, with "1" for Unity and "2" for
       // the phone. The field text is read now, at accept time, so edits made after clicking a
       // radio button still count.
       String selectVal = (String) inputVal[0];
       String inputString = ((JTextField) inputVal[1]).getText();
       if ( inputString != null )
       {
           inputString = inputString.trim();
       }
       else
       {
           inputString = "";
       }
       
       String localPhone = prefManager.getPhoneExtension();
       if ( localPhone == null )
       {
           localPhone = "";
       }
       
       // The number is validated and saved only when the trimmed field text differs from the
       // stored one. An unchanged number is accepted as is, and so is an empty field when nothing
       // is stored, since a null stored value compares as "".
       if ( !inputString.equals(localPhone) )
       {
           // If different require input validation to save locally
           //
           ValidationReport rep = PhoneNumberUtils.validatePhoneNumber(inputString);
           // A null report counts as a valid number.
           if ( (rep != null) && rep.isError() )
           {
               MediaMasterEvent event = new MediaMasterEvent(this, rep.getLocalizationKey(), rep.getParametersArray(), MediaMasterEvent.Type.ERROR_MSG);
               uiController.mediaMasterReport(event);
               
               return false;
           }
    
           // Update the correct subscriber preference
           //
           prefManager.setPhoneExtension(inputString);
       }
       
       // Set the active setting to match the one chosen
       //
       if ( selectVal.equals(Integer.toString(UNITY_ACTIVE)) )
       {
           prefManager.setTrapExtension(prefManager.getUnityExtension());
           prefManager.setActivePhoneNumberSource("trap.subscriber.extension");
       }
       else if ( selectVal.equals(Integer.toString(PHONE_ACTIVE)) )
       {
           prefManager.setTrapExtension(prefManager.getPhoneExtension());
           prefManager.setActivePhoneNumberSource("trap.preferred.phone.extension");
       }
       else
       {
           _log.warn(getClass().getName() + "updatePhoneSettings() - out - Invalid Selected TRaP Extension Id");
           
           MediaMasterEvent event = new MediaMasterEvent(this, "gui.dialog.trap.settings.error.missing.selection", null, MediaMasterEvent.Type.ERROR_MSG);
           uiController.mediaMasterReport(event);
           
           return false;
       }
       
       // Looks good
       //
       return true;
   }




            /*      
             * 
             *      Button Handlers
             * 
             */

    
    /**
     * An AbstractAction subclass.
     * This class represents one of the two extensions available
     * to the subscriber
     */
    public class SelectExtensionAction extends AbstractAction
    {
        PhoneSettingsInputDialog parentDialog;
        String prefKey;
        JTextField textField;
        
        
        /**
         * Normal Constructor
         * 
         * @param text the label of the button being created
         * @param contMenController the Controller of this Button
         * @param prefKey key of which item this points to
         */
        public SelectExtensionAction(String text, PhoneSettingsInputDialog contMenController, String prefKey)
        {
            this(text, contMenController, prefKey, (JTextField) null);
        }
        
        
        /**
         * Extended Constructor
         * Call this when updating the textField is desirable
         * 
         * @param text the label of the button being created
         * @param contMenController the Controller of this Button
         * @param prefKey key of which item this points to
         * @param textField the phone number TexField
         */
        public SelectExtensionAction(String text, PhoneSettingsInputDialog contMenController, String prefKey, JTextField textField)
        {
            super(text);
            this.parentDialog = contMenController;
            this.prefKey = prefKey;
            this.textField = textField;
        }

                    
        /**
         * Selects the current Button Text as the active contact method
         *
         * @param e the click event that triggered this action
         */
        public void actionPerformed(ActionEvent e)
        {
            // A new array is stored on every click and replaces the earlier selection.
            Object[] selection = new Object[] { prefKey, textField };
            
            // Add a stored return value
            //
            parentDialog.setInputValue(selection);
            
            if ( prefKey.equals(Integer.toString(PHONE_ACTIVE)) )
            {
                _log.info(getClass().getName() + "actionPerformed() - Custom Phone Number selected");
            }
            else
            {
                _log.info(getClass().getName() + "actionPerformed() - Cisco Unity Extension selected");
            }
        }
    }

    
    
    /**
     * This class models the behavior used for the OK and Cancel buttons.
     */
    public class ControlButtonAction extends AbstractAction
    {
        PhoneSettingsInputDialog parentDialog;
        int buttonId;
        
        /**
         * Normal Constructor
         * 
         * @param text the label of the button being created
         * @param parent the Controller of this Button
         * @param buttonId the ID# of this button
         */
        public ControlButtonAction(String text, PhoneSettingsInputDialog parent, int buttonId)
        {
            super(text);
            this.parentDialog = parent;
            this.buttonId = buttonId;
        }
            
        /**
         * Got the active ControlButtonAction
         *
         * @param e the action event of this button
         */
        public void actionPerformed(ActionEvent e)
        {
            if ( _log.isInfoEnabled() )
            {
                // A Debug statement
                //
                _log.info(getClass().getName() + ".actionPerformed() - " +
                        "Text: " + getValue(NAME) + ", ButtonId: " + buttonId);
            }
            
            parentDialog.closeDialog(buttonId);
        }
    }
    
    
    
    
           
           
        /*      
          * 
          * 
          *      Print Methods
          * 
          * 
         */
 
    
    /**
     * Generates a String representation of UIManager Default components
     *
     * @return the String containing all the system UIManager.getDefaults() value
     */
    private static String uiManagerPrint()
    {
        StringBuffer oBuf = new StringBuffer(1024);
        
        if ( UIManager.getDefaults() != null )
        {
        }
        
        return oBuf.toString();
    }
    
    
}
