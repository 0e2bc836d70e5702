package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.ui.UIController;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * MediaMaster GUI dialog component used for custom dialog event via JOptionPane. 
 * This class maps event type to UI choices. 
 * <p>
 * Default dialog type is based on support content as contained in 
 * wrapped MediaMasterEvent instance.
 * <p>
 * TODO, Future - Customize this dialog class's text area, and use message type & options for 
 * type specific background image or extra field info (such as warning, info, etc).  This 
 * could include more dramatic error icons (as opposed to the loaded application icon) and/or 
 * buttons.
 */
public class MediaMasterEventUIDialog
{
   
    //
    //  CONSTANTS
    //
    
    public static final MMLog _log = MMLog.Factory.getInstance();

    /** root dialog resource based key */
    public static final String RESOURCE_BASE_KEY = "gui.dialog.mmevent";
    
    /** root dialog title key */
    public static final String RESOURCE_TITLE_SUFFIX = ".title";
    
    /** root dialog button text */
    public static final String BUTTON_OK_KEY = RESOURCE_BASE_KEY + ".button.ok" + ".textform";

    /** root dialog button text */
    public static final String BUTTON_CANCEL_KEY = RESOURCE_BASE_KEY + ".button.cancel" + ".textform";
    
    /** root dialog button text */
    public static final String BUTTON_CLOSE_KEY = RESOURCE_BASE_KEY + ".button.close" + ".textform";    

    /** root dialog button text */
    public static final String BUTTON_NO_KEY = RESOURCE_BASE_KEY + ".button.no" + ".textform";    

    //  Button values
    private static final int BUTTON_OK = 0;
    /**
     * These values index both buttonLabels and the arrays built in getButtonText. OK must stay 0
     * and CANCEL 1 for the query pair to line up with JOptionPane's returned index.
     */
    private static final int BUTTON_CANCEL = 1;
    private static final int BUTTON_CLOSE = 2;    
    private static final int BUTTON_NO = 3;

    //
    //  INSTANCE DATA
    //

    /** tracks button labels in externalized resource bundle form */
    private static String[] buttonLabels = null;
    
    /** management bundle for GUI defaults and i18n values */
    private MediaMasterResourceBundle resources = null;
    
    /** facade will be set in constructor to indicate event that needs GUI presence */
    private MediaMasterEvent reportEvent = null;
    
    /** application preferences info (really needed?) */
    private PreferencesManager prefManager = null;
    
    private UIController uiController = null;
    
    /** cached information as populated during initialization process */
    private String message = null;
    
    /** used to track the value of chosen option from button presses */
    private int chosenOption;
    
    /**
     * CONSTRUCTOR
     *
     * @param event mm event (may be null; then, call init later)
     * @param resources resource bundle (may be null; then, uses default singleton)
     */
    public MediaMasterEventUIDialog(UIController controller, MediaMasterEvent event, MediaMasterResourceBundle resources) 
    {
        // The controller may be null here, but showDialog uses it to parent the dialog.
        uiController = controller;
        
        //  Default to singleton when resource file is not set...
        if (resources == null) 
        {
            this.resources = MediaMasterResourceBundle.getInstance();
        }
        else 
        {
            this.resources = resources;
        }
        
        //  Setup default button labels
        if (buttonLabels == null) 
        {
            // buttonLabels is static. The labels are read once, from the bundle of the first
            // instance built, and are shared by every later instance whatever bundle it is given.
            buttonLabels = new String[4]; // See defined integer constants for button ordered positions
            
            buttonLabels[BUTTON_OK] = this.resources.getString(BUTTON_OK_KEY);
            buttonLabels[BUTTON_CANCEL] = this.resources.getString(BUTTON_CANCEL_KEY);
            buttonLabels[BUTTON_CLOSE] = this.resources.getString(BUTTON_CLOSE_KEY);
            buttonLabels[BUTTON_NO] = this.resources.getString(BUTTON_NO_KEY);
        }

        //  Initialize all data from reportEvent object when it is set...
        if (event != null) 
        {
            // With a null event the dialog stays empty until init is called. Until then,
            // showDialog returns -2 because no buttons can be built.
            init(event);
        }
    }
  
    /**
     *
     * @param event event whose report key and parameters provide the dialog message
     * @return - boolean indicating whether dialog content can be setup with passed event
     */
    public boolean init(MediaMasterEvent event) 
    {
        if (event == null) 
        {
            return false;
        }

        reportEvent = event;

        // The preferences manager is fetched once, on the first init that has a controller, and is
        // kept across later init calls.
        if ((uiController != null) && (prefManager == null)) 
        {
            prefManager = uiController.getMMApplet().getPreferencesManager();
        }
    
        //  Get message, and other information, if message is known...
        String  report_key = reportEvent.getEventReportKey();
        
        if (report_key != null && report_key.trim().length() > 0) 
        {
            Object[] def_values = reportEvent.getEventReportParameters();
            // The event parameters fill the placeholders of the localized text found under the
            // report key.
            message = resources.getString(report_key, def_values);
            
            if (message == null || message.trim().length() <= 0) 
            {
                // A blank message is stored as null and init reports false, but the event stays
                // set.
                message = null;
                return false;
            }
            
            return true;
        }
        else 
        {
            // A missing or blank report key clears the event, so title, buttons and types fall
            // back to their no-event defaults.
            reportEvent = null;
            return false;
        }
    }
  
      /**
       * Shows the message in a JOptionPane dialog.
       * 
       * @return the chosen option, or -2 when the event type has no buttons to show
       */
    public int showDialog()
    {
        String  dialog_title = this.getDialogTitle();
        String  button_list[] = this.getButtonText();
        
        if (button_list == null || button_list.length <= 0) 
        {
            // -2 lies outside JOptionPane's results (-1 for a closed window, 0 and up for an
            // option index), so callers can tell that no dialog was shown.
            return -2;
        }
        
        int     mgs_type = this.getMessageType();
            
        int     opt_type = this.getOptionsType();
            
        //  Create placeholder for properly formatted panel...
        
        JTextArea   text_pane = new JTextArea();
        // A wrapping, read-only, transparent text area reads like a label but breaks long messages
        // across lines instead of one wide row.
        text_pane.setLineWrap(true);
        text_pane.setWrapStyleWord(true);
        text_pane.setEditable(false);
        text_pane.setOpaque(false);
        
        text_pane.setText(message);
        
        //  Tweak setting of JTextArea when it makes logical sense...
        int[]   textarea_setting = this.computePreferredTextAreSize(message, 40);
        // Rows and columns override the defaults only when positive. A null result, from a null or
        // one-character message, keeps the text area's own sizing.
        if (textarea_setting != null && textarea_setting.length == 2) 
        {
            if (textarea_setting[0] > 0) 
            {
                text_pane.setRows(textarea_setting[0]);
            }
            if (textarea_setting[1] > 0) 
            {
                text_pane.setColumns(textarea_setting[1]);
            }
        }

        // With custom options the return value is the index into button_list (0 for OK, 1 for
        // Cancel), or -1 when the window is closed.
        chosenOption = JOptionPane.showOptionDialog((uiController != null) ? uiController.getMMApplet() : null, text_pane, dialog_title, 
                opt_type, mgs_type, null, button_list, button_list[0]);

        return this.chosenOption;
    }
    
    /**
     * Returns a dialog title appropriate for the wrapped MediaMasterEvent instance. 
     * See resources bundle for list of keys supporting this method.
     * 
     * @return dialog title
     */
    protected String getDialogTitle()
    {
        MediaMasterEvent.Type  event_type = null;
            
        if (reportEvent != null) 
        {
            event_type = reportEvent.getEventType();
        }
            
        //  Get custom dialog title when type cannot be established 
        if (event_type == null) 
        {
            // With no event or no type, the key is "gui.dialog.mmevent.CUSTOM.title".
            return resources.getString(RESOURCE_BASE_KEY + ".CUSTOM" + RESOURCE_TITLE_SUFFIX);
        }
        
        //  Other event types use the error title 
        else if (!event_type.equals(MediaMasterEvent.Type.CUSTOM) 
                && !event_type.equals(MediaMasterEvent.Type.ERROR_MSG) 
                && !event_type.equals(MediaMasterEvent.Type.FATAL_MSG) 
                && !event_type.equals(MediaMasterEvent.Type.INFOR_MSG) 
                && !event_type.equals(MediaMasterEvent.Type.WARNG_MSG))
        {
            // Any type outside the five listed, QUERY_MSG included, gets
            // "gui.dialog.mmevent.ERROR.title".
            return resources.getString(RESOURCE_BASE_KEY + ".ERROR" + RESOURCE_TITLE_SUFFIX);
        }
            
        // The key is built from the type's trimmed string form, between the base key and ".title".
        return resources.getString(RESOURCE_BASE_KEY + "." + event_type.toString().trim() + RESOURCE_TITLE_SUFFIX);
    }
    
    /**
     * Method returns a more customized button label set, which may or may 
     * not be based on event type.  Return null in cases where a JOptionPane 
     * dialog should not be shown (such as a CUSTOM case)...
     * 
     * @return list of button labels, may be null to suppress display 
     */
    protected String[] getButtonText()
    {
        MediaMasterEvent.Type  event_type = null;
            
        if (reportEvent != null) 
        {
            event_type = reportEvent.getEventType();
        }
            
        //  Don't handle when type cannot be ascertained
        if (event_type == null) 
        {
            return null;
        }
          
        //  Do not handle any CUSTOM events...
        else if (event_type.equals(MediaMasterEvent.Type.CUSTOM)) 
        {
            return null;
        }
            
        // Types that match neither branch below leave this null, so showDialog returns -2 without
        // showing anything.
        String[]    button_set = null;
            
        if (event_type.equals(MediaMasterEvent.Type.ERROR_MSG) 
                || event_type.equals(MediaMasterEvent.Type.FATAL_MSG) 
                || event_type.equals(MediaMasterEvent.Type.INFOR_MSG) 
                || event_type.equals(MediaMasterEvent.Type.WARNG_MSG))
        {
            button_set = new String[1];
            // Indexing by the button constants works only because OK and CANCEL are 0 and 1.
            button_set[BUTTON_OK] = buttonLabels[BUTTON_OK];
        }
        
        //  Setup query message case
        else if (event_type.equals(MediaMasterEvent.Type.QUERY_MSG)) 
        {
            button_set = new String[2];
            button_set[BUTTON_OK] = buttonLabels[BUTTON_OK];
            button_set[BUTTON_CANCEL] = buttonLabels[BUTTON_CANCEL];
        }
                
        return button_set;
    }
    
    /**
     * Helper method returns a message type based on the event type 
     * that is wrapped by a dialog object instance.  This 
     * method is compatible with the Java Swing dialog framework.
     * 
     * @return one of the JOptionPane.MESSAGE types, -1 for sanity checking 
     */
    protected int getMessageType()
    {
        if (reportEvent == null) 
        {
            return JOptionPane.DEFAULT_OPTION;
        }
        
        MediaMasterEvent.Type event_type = reportEvent.getEventType();
    
        if (event_type == null) 
        {
            return JOptionPane.DEFAULT_OPTION;
        }
           
        // DEFAULT_OPTION is -1, the same value as JOptionPane.PLAIN_MESSAGE, so an unmatched type
        // shows a plain dialog with no icon.
        int dialog_message_type = JOptionPane.DEFAULT_OPTION;
    
        //  Try to do UI dialog handling if values are known...
        if (event_type.equals(MediaMasterEvent.Type.INFOR_MSG)) 
        {
            dialog_message_type = JOptionPane.INFORMATION_MESSAGE;
        }
        else if (event_type.equals(MediaMasterEvent.Type.INFOR_MSG) 
                || event_type.equals(MediaMasterEvent.Type.WARNG_MSG)) 
        {
            dialog_message_type = JOptionPane.WARNING_MESSAGE;
        }    
        else if (event_type.equals(MediaMasterEvent.Type.ERROR_MSG) 
                || event_type.equals(MediaMasterEvent.Type.FATAL_MSG)) 
        {
            dialog_message_type = JOptionPane.ERROR_MESSAGE;            
        }    
        else if (event_type.equals(MediaMasterEvent.Type.QUERY_MSG)) 
        {
            dialog_message_type = JOptionPane.QUESTION_MESSAGE;            
        }
        
        return dialog_message_type;
    }
    
    /**
     * Helper method returns an options type based on the event type 
     * that is wrapped by a dialog object instance.  This 
     * method is compatible with the Java Swing dialog framework.
     * 
     * @return one of the JOptionPane option types, defaults to JOptionPane.YES_NO_OPTION 
     */
    protected int getOptionsType()
    {
        if (reportEvent == null) 
        {
            return JOptionPane.YES_NO_OPTION;
        }
        
        MediaMasterEvent.Type event_type = reportEvent.getEventType();
    
        if (event_type == null) 
        {
            return JOptionPane.YES_NO_OPTION;
        }
           
        int dialog_options_type = JOptionPane.YES_NO_OPTION;
    
        //  Try to do UI dialog handling if values are known...
        if (event_type.equals(MediaMasterEvent.Type.QUERY_MSG)) 
        {
            // Only QUERY_MSG gets OK/Cancel. Because showDialog passes its own labels, the buttons
            // shown come from that array, not from this option type.
            dialog_options_type = JOptionPane.OK_CANCEL_OPTION;
        }
        
        return dialog_options_type;
    }

    /**
     * Returns the last option value that was selected in either button choices 
     * or a value that indicates cancellation-oriented operation.
     * 
     * @return integer value of last event action, see JOptionPane for member constant 
     *    statuses
     */
    public int getChosenOption() 
    {
        // Holds the last showDialog result. Before any call it is 0, the same value as the OK
        // index.
        return chosenOption;
    }
  
    /**
     * Can be used to return UI text message when desired.
     * 
     * @return the message
     */
    public String getMessage() 
    {
        return message;
    }

    /**
     * Very basic calculation of an initial row and column setting for a 
     * JTextArea holding the message.
     * <p>
     * It can be used to set optimal value for JTextArea message content only. It 
     * is otherwise not a comprehensive solution.
     * 
     * @param text - multi-line String whose newline delimited content is being rendered
     * @param lineLength - maximum # of characters that can fit on a single line
     * 
     * @return - int[2] containing { <# rows>, <#columns>}
     */
    protected int[] computePreferredTextAreSize(String text, int lineLength)
    {
        if (text == null) 
        {
            return null;
        }
        
        //  Set default line length
        if (lineLength <= 0) 
        {
            // A width of zero or less falls back to 40 columns.
            lineLength = 40;
        }
        
        int     lineRows = 0;
        int     maxLine = 0;
        int     maxStringLength = text.length();
        
        if (maxStringLength <= 1) 
        {
            // Texts of zero or one character get no sizing hint.
            return null;
        }
        
        //  Iterate over each line in text that ends with newline
        int     maxWraps = 0;
        int     off = 0;
        
        int     newOff = text.indexOf("\n");
        
        if (newOff < 0) 
        {
            if (maxStringLength >= lineLength) 
            {
                // Single line: 100 chars at width 40 gives 100/40 + 1 = 3 rows. Under 40 chars,
                // rows stay 0 and the default is kept.
                lineRows = (maxStringLength / lineLength) + 1;
            }
        }
        
        //  Parse through multi-lined content...
        else 
        {
            // One row is counted per newline-terminated segment. Text after the last newline adds
            // no row.
            while (newOff >= 0 && off < maxStringLength) 
            {
                lineRows++;
            
                //  Each row length can be computed based on the difference between 
                //  last offset and newly found offset size 
                int     rowlen = newOff - off;
            
                //  When row length is longer than current column setting,
                //  we'll automatically bump the number of rows count
            
                if (rowlen >= lineLength) 
                {
                    // A segment of 85 chars at width 40 adds 85/40 = 2 extra rows, 3 in all.
                    lineRows += rowlen/lineLength;
                    maxWraps++;
                }
                            
                if (rowlen > maxLine) 
                {
                    maxLine = rowlen;
                }
            
                // The search restarts just past the newline, so an empty line ("\n\n") still
                // counts as a row of length 0.
                off = newOff + 1;
                newOff = text.indexOf("\n", off);
            }
        }
        
        //  Columns are not padded beyond the line length
        int     preferredCols = lineLength;
        
        return new int[]{lineRows, preferredCols};
    }
    
}
