package com.cisco.aesop.mediamaster.ui.dialogs;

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
 * PerformanceOptionsPanel is a JPanel that is used to group common connection, 
 * playback, and recording choices (such as whether to stream based or download 
 * based).
 * <p>
 * Future work: Make instantiation logic and option choices use a singleton 
 * factory method.  This would enable shared pane use across test recording and 
 * playback.
 *
 */
public class PerformanceOptionsPanel
    extends JPanel
{

    // 
    //  INSTANCE DATA
    //
 
    //  Resource bundle key suffix for title
    static public String TITLE_SUFFIX = new String(".section.performance" + ".title");
    
    //  Resource bundle key suffix for stream preference
    static public String STREAM_SUFFIX = new String(".choice.performance" + ".stream");
    
    //  Resource bundle key suffix for download preference
    static public String DOWNLOAD_SUFFIX = new String(".choice.performance" + ".download");

    //  Resource bundle key suffix for download warning description
    static public String DESCRIPTION_SUFFIX = new String(".choice.performance" + ".download"
                                                + ".description");
    
    //  Resource bundle for default and i18n text members
    MediaMasterResourceBundle   resources;

    //  Current dialog handle where option values are propagated to 
    PlaybackAndRecordSettingsInputDialog    dialog;
    
    //  Base resource bundle key for this panel 
    String      resourceBaseKey;
    
    //  dialog value pair key (not to be confused with resource bundle  
    //  key)
    String      valueKey;
    
    //  Current value associated with selected option...
    String      startValue;
    
    //  Label instance for the option panel title
    JLabel      title;
    
    //  Center panel containing all options...
    JPanel      contentPanel;
    
    //  The main content of panel.... 
    JPanel      optionsPanel;
    
    //  Panel below the options in south location...
    JPanel      messagePanel;
    
    //  Button group for performance options
    ButtonGroup     buttonGroup;
    
    //  Stream selection option
    JRadioButton    streamChoice;
    
    //  Download selection option
    JRadioButton    downloadChoice;
    
    //
    //  CONSTRUCTOR METHODS
    //
    
    /** 
     * Construct panel using a dialog object instance, as well as 
     * relevant resource bundle keys for this panel and value 
     * change propagation events supported by this panel.
     * <p>
     * Use {@link init} method to initialize this panel dependent 
     * upon process input values and events. 
     * 
     * @param dialog - dialog containing panel over this instance's 
     *    extent.
     * 
     * @param resourceBaseKey - bundle key prefix that provides 
     *    base text and localizable resources to this panel.
     * 
     * @param valueKey - sub-value factor associated with this 
     *    panel within the dialog.
     * 
     * @param startValue - default option value as set for this 
     *    panel and its settings.  "stream" or "download" 
     *    (case-insensitive) preselects that option; any other 
     *    value, or null, preselects neither.
     */
    public PerformanceOptionsPanel(PlaybackAndRecordSettingsInputDialog dialog, 
            String resourceBaseKey, String valueKey, String startValue)
    {
        //  Save input parameters for safekeeping within 
        //  this object's instance data
        this.dialog = dialog;
        // The base key prefixes every lookup. Base K reads K.section.performance.title,
        // K.choice.performance.stream, K.choice.performance.download and
        // K.choice.performance.download.description.
        this.resourceBaseKey = resourceBaseKey;
        // valueKey is what the radio actions hand to the dialog's setValue. It is separate from
        // the bundle keys.
        this.valueKey = valueKey;
        
        //  Treat a missing start value as empty
        if (startValue == null) 
        {
            // Null becomes "" so the equalsIgnoreCase checks in initOptions cannot fail and simply
            // preselect nothing.
            startValue = "";
        }
        
        // Read only while the buttons are built. Changing it later does not reselect anything.
        this.startValue = startValue;
        
        //  Setup default resources
        this.resources = MediaMasterResourceBundle.getInstance();
        
        //  Call internal initialization method, which uses 
        //  the content of all input parameters in its work...
        init();
    }
    
    //
    //  PUBLIC METHODS
    //
    
    /** 
     * Initializes this panel based on default settings, as set 
     * via the construction method.
     */
    public void init()
    {
        //  Set panel to border layout
        setLayout(new BorderLayout(0, 0));
        
        //  Set border for panel borders...
        TitledBorder    border 
            = BorderFactory.createTitledBorder(" " + resources.getString(resourceBaseKey + TITLE_SUFFIX));
        
        // Bold is derived from the look-and-feel's title font, so size and family match other
        // titled borders. The leading space above pads the title off the border line.
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        this.setBorder(border);
        
        //  Put horizontal box layout in center...
        contentPanel = new JPanel();
        // X_AXIS places the 16-pixel strut and the options side by side, indenting the options.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        
        //  Add small empty section in left as padding...
        contentPanel.add(Box.createHorizontalStrut(16));
        
        //  Fill in options for content panel
        this.initOptions();
        
        // initOptions always sets optionsPanel before this check.
        if (optionsPanel != null) 
        {
            contentPanel.add(optionsPanel);
        }
        
        add(contentPanel, BorderLayout.CENTER);
        
        //  Add message area for description updates...
        this.initMessagePanel();
        
        if (messagePanel != null) 
        {
            add(messagePanel, BorderLayout.SOUTH);
        }
    }
    
    /** 
     * Helper method that customizes panel title, when one exists...
     */
    private void initTitle()
    {
        //  Label title, which rendering behavior may or may not use
        String  title_str = resources.getString(resourceBaseKey + TITLE_SUFFIX);
        
        if (title_str != null) 
        {
            title = new JLabel(title_str);
        }
    }
 
    /** 
     * Initializes option choices for this panel
     */
    private void initOptions()
    {
        buttonGroup = new ButtonGroup();
        
        //  Prepare streaming behavior...
        String  stream_str = resources.getString(resourceBaseKey + STREAM_SUFFIX);
        
        // Preselected only when the start value is "stream" in any case.
        streamChoice = new JRadioButton(stream_str, startValue.equalsIgnoreCase("stream"));
        SelectPerformanceAction act1 = new SelectPerformanceAction(stream_str, dialog, valueKey, "stream");
        // Only a user click fires the action, so the preselected start value is not pushed to the
        // dialog from here.
        streamChoice.setAction(act1);
        streamChoice.setFocusPainted(true);
        
        // The group keeps at most one of the two choices selected. With a start value matching
        // neither, none is selected until the user picks.
        buttonGroup.add(streamChoice);
        
        //  Prepare download behavior...
        String  download_str = resources.getString(resourceBaseKey + DOWNLOAD_SUFFIX);
        
        downloadChoice = new JRadioButton(download_str, startValue.equalsIgnoreCase("download"));

        SelectPerformanceAction act2 = new SelectPerformanceAction(download_str, dialog, valueKey, "download");
        downloadChoice.setAction(act2);
        downloadChoice.setFocusPainted(true);
        buttonGroup.add(downloadChoice);
        
        //  Create content pane and add two options
        optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        optionsPanel.add(streamChoice);
        optionsPanel.add(downloadChoice);
    }
    
    /**
     * Helper method prepares south edge panel...
     */
    private void initMessagePanel()
    {
        //  Set default layout
        messagePanel = new JPanel();
        // The 32-pixel strut indents the description further than the 16-pixel indent of the
        // options.
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        
        //  Pad left with spacer strut...
        messagePanel.add(Box.createHorizontalStrut(32));
        
        //  Description text shown below the options
        String  warn_str = resources.getString(resourceBaseKey + DESCRIPTION_SUFFIX);
        
        JLabel l = new JLabel(warn_str);
        messagePanel.add(l);
        
        //  Push everything to the left by adding glue padding
        messagePanel.add(Box.createHorizontalGlue());

    }
    
    //
    //  INNER CLASS
    //
    
    /** Action class that responds to user selection of a performance option */
    public class SelectPerformanceAction 
        extends AbstractAction 
    {
        //  Current manager instance parent dialog being managed with 
        //  these actions
        PlaybackAndRecordSettingsInputDialog    parentDialog;
        
        //  Key name used to set/update parent dialog with.
        String      prefKey;
        
        //  Value for this preference
        String      value;
        
        /** 
         * Constructor method for an action that modifies parentDialog's 
         * settings.
         * @param text - text of action item to be triggered
         * @param parentDialog - manager 
         * @param prefKey - the key used in an update operation to manager
         * @param value - effective value associated with this action item
         */
       
        public SelectPerformanceAction(String text,
                PlaybackAndRecordSettingsInputDialog parentDialog, 
                String prefKey,
                String value) 
        {
            // The text becomes the action's name, which setAction copies to the button, so the
            // button keeps the label it was built with.
            super(text);
            
            this.parentDialog = parentDialog;
            this.prefKey = prefKey;
            this.value = value;
        }
      
        /** Handler that updates main dialog's setting */
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            // Each click writes the fixed value, "stream" or "download", under the panel's value
            // key, so the dialog must accept these two strings.
            parentDialog.setValue(prefKey, value);
        }
      
  }

    
}
