/*
 * Builds a small horizontal toolbar of one file button whose look follows a display model of icon
 * only, text only, or icon and text. Construction runs init(), which sizes and lays out the panel
 * and then, when a controller exists, picks the button from the type id and applies the current
 * model to it. Buttons are kept in a map keyed by action key, and the UIComponent methods read and
 * toggle enabled and visible state through that map. setSelectedModel() re-sizes the panel and
 * re-applies the model to every registered button.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.focus.ButtonHighlightFocusAdapter;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class OptionsPanel extends JPanel implements UIComponent
{
    // ----------------------------
    // Constants
    // ----------------------------

    private static final int BTN_WIDTH		 = 32;
    private static final int BTN_HEIGHT		 = 24;
    private static final int TXT_WIDTH		 = 14;
    private static final int TXT_HEIGHT		 = 17;
 
    /**
     * Rows are indexed by the MODEL_* constants and columns by the SIZE_* constants, so
     * DEFAULT_WIDTH[MODEL_ICON_TEXT][SIZE_PREFERD] is 270.
     */
    private static final int DEFAULT_WIDTH[][]	 = { //Min  Pref Max
						     
						    { 128, 128, 128 },	    //Icon only
						    { 128, 230, 230 },	    //Text only
						    { 205, 270, 335 } };    //Icon and text
 
    private static final int DEFAULT_HEIGHT[][] = { //Min  Pref Max
						     
						    { 24, 24, 24 },	    //Icon only
						    { 17, 17, 17 },	    //Text only
						    { 41, 41, 41 } };	    //Icon and text

    private static final int MODEL_ICON_ONLY	 = 0;
    private static final int MODEL_TEXT_ONLY	 = 1;
    private static final int MODEL_ICON_TEXT	 = 2;

    private static final int SIZE_MINIMUM	 = 0;
    private static final int SIZE_PREFERD	 = 1;
    private static final int SIZE_MAXIMUM	 = 2;

    // ----------------------------
    // Data members
    // ----------------------------

    private String uiTypeId			 ;
    /**
     * Holds one of MODEL_ICON_ONLY, MODEL_TEXT_ONLY or MODEL_ICON_TEXT; setSelectedModel() rejects
     * anything else.
     */
    private int selectedModel			 ;
    /**
     * Maps an action key such as "menu.file.open" to its button; setUIElement() never replaces an
     * existing entry, so the first registration for a key wins.
     */
    Map uiElements				 = new HashMap();
    UIController uiController			 = null;
    MediaMasterResourceBundle resources_	 = null;

    Dimension buttonDimensions[]		 = null;
    Dimension panelDimensions[]			 = null;

    // ----------------------------
    // Constructor
    // ----------------------------

    public OptionsPanel( UIController controller
		       , MediaMasterResourceBundle resources
		       , String typeId
		       )
    {
	uiController	= controller;
	// A null bundle falls back to the shared MediaMasterResourceBundle instance, so resources_ is
	// set whenever getInstance() returns one.
	if(resources == null )
	{
		resources = MediaMasterResourceBundle.getInstance();
	}	
	resources_	= resources;

	// Every panel starts in icon-only mode; setSelectedModel() can change this after construction.
	selectedModel	= MODEL_ICON_ONLY;
	uiTypeId	= typeId;

        init();
    }

    // ----------------------------
    // Public methods
    // ----------------------------

    public void init()
    {
        initDimensions();
        initLayout();

	// Without a controller no actions can be looked up, so the panel keeps its size and layout but
	// holds no buttons.
	if(uiController == null)
	{
		return;
	}

        initOptions();
	initButtons();
    }

    public void initDimensions()
    {
	// The widths and heights rows for the current model serve as defaults for the
	// "gui.options.panel" lookup.
	int widths[] = DEFAULT_WIDTH[selectedModel];
	int heights[] = DEFAULT_HEIGHT[selectedModel];
	panelDimensions = DimensionParser.getDimensions( "gui.options.panel" 
		, widths
		, heights);

	// If the lookup yields nothing, each of the three entries takes the model's minimum width and
	// height, for example 128 by 24 in icon-only mode.
	if(panelDimensions == null)
	{
		panelDimensions = new Dimension[3];
		panelDimensions[0] = new Dimension(widths[0], heights[0]);
		panelDimensions[1] = new Dimension(widths[0], heights[0]);
		panelDimensions[2] = new Dimension(widths[0], heights[0]);
	}
		
	// Button size comes from "gui.options.button", defaulting to the 32 by 24 of BTN_WIDTH and
	// BTN_HEIGHT; initOptions() reads only its first entry.
	buttonDimensions = DimensionParser.getDimensions("gui.options.button"
		, new Dimension[] 
		{ 
		    new Dimension(BTN_WIDTH, BTN_HEIGHT)
		} 
		);

	// Minimum, preferred and maximum are all set from the first entry, so the panel stays at one
	// fixed size under BoxLayout.
	setMinimumSize(panelDimensions[0]);
	setPreferredSize(panelDimensions[0]);
	setMaximumSize(panelDimensions[0]);
    }

    public void initLayout()
    {
        setLayout(
		  new BoxLayout(this, BoxLayout.X_AXIS)
                 );
    }

    public void initOptions()
    {
	Dimension btnDim = buttonDimensions[0];
	// Glue before and after the button splits spare width evenly, keeping the single button
	// centred.
	add(Box.createHorizontalGlue( )); 

        Action fileOpenAction = uiController
                .getMediaUIPanel()
                .getUIAction("menu.file.open");

	JButton openbtn = new JButton(fileOpenAction);
	// Text is centred horizontally and placed under the icon, which matters once the icon-and-text
	// model shows both.
	openbtn.setHorizontalTextPosition(SwingConstants.CENTER);
	openbtn.setVerticalTextPosition(SwingConstants.BOTTOM);
	openbtn.setMinimumSize(btnDim);
	openbtn.setPreferredSize(btnDim);
	openbtn.setMaximumSize(btnDim);
	// With no fill and no painted border the button shows only its icon or text.
	openbtn.setContentAreaFilled(false);
	openbtn.setBorderPainted(false);
	ButtonHighlightFocusAdapter openAdpt = new ButtonHighlightFocusAdapter( BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE), openbtn.getBorder());

	Action fileSaveAction	= uiController
		        .getMediaUIPanel()
			.getUIAction("menu.file.saveas");

	JButton savebtn = new JButton(fileSaveAction);
	savebtn.setHorizontalTextPosition(SwingConstants.CENTER);
	savebtn.setVerticalTextPosition(SwingConstants.BOTTOM);
	savebtn.setMinimumSize(btnDim);
	savebtn.setPreferredSize(btnDim);
	savebtn.setMaximumSize(btnDim);
	savebtn.setContentAreaFilled(false);
	savebtn.setBorderPainted(false);
	ButtonHighlightFocusAdapter saveAdpt = new ButtonHighlightFocusAdapter( BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE), savebtn.getBorder());

	// Both buttons are built, but only one is registered and added: "player" (any case) gets
	// save-as, "recordItem" gets open, and any other id leaves the panel with glue only. typeId
	// must be non-null here.
	if( uiTypeId.equalsIgnoreCase("player") == true)
	{
		setUIElement( "menu.file.saveas", savebtn );
		add(savebtn);
	}
	else if( uiTypeId.equalsIgnoreCase("recordItem") == true)
	{
		setUIElement("menu.file.open", openbtn );
		add(openbtn);
	}
	
        add(Box.createHorizontalGlue( )); 
    }

    public void initButtons()
    {
        // Only registered buttons are adjusted, so an unadded button is never touched.
        Iterator i = uiElements.keySet().iterator();

	if(i == null )
	{
		return;
	}

	while(i.hasNext())
	{
		Object o = getUIElement((String)i.next());
		
		if( o instanceof JButton)
		{
			JButton btn = (JButton)o;

			switch(selectedModel)
			{
				// Icon-only clears the text and, if the icon is missing, restores it from the
				// action's SMALL_ICON; switching from text-only therefore brings the icon back.
				case MODEL_ICON_ONLY:
				{
					//Make sure icon is present

					btn.setText(null);

					if(btn.getIcon() == null)
					{
						Action a = btn.getAction();
						Object iconObj = a.getValue(javax.swing.Action.SMALL_ICON);
						btn.setIcon((Icon)iconObj);
					}

					break;
				}
				// Text-only fills an empty or null label from the action's NAME and then drops the
				// icon.
				case MODEL_TEXT_ONLY:
				{
					//Make sure text is present
					if((btn.getText() == null )
						|| (btn.getText().length() <= 0))
					{
						btn.setText((String) btn.getAction().getValue(javax.swing.Action.NAME) );
					}

					btn.setIcon(null);
					break;
				}
				// Icon-and-text fills whichever of text or icon is missing from the action,
				// leaving existing values alone.
				case MODEL_ICON_TEXT:
				{
					//Make sure icon is present
					//Make sure text is present
					if((btn.getText() == null )
						|| (btn.getText().length() <= 0))
					{
						btn.setText((String) btn.getAction().getValue(javax.swing.Action.NAME) );
					}

					if(btn.getIcon() == null)
					{
						Action a = btn.getAction();
						Object iconObj = a.getValue(javax.swing.Action.SMALL_ICON);
						btn.setIcon((Icon)iconObj);
					}

					break;
				}
			}
		}	

	}

    }

    // ----------------------------
    // Implementation of UIComponent
    // ----------------------------

    public Object	getUIElement( String ID )
    {
	return uiElements.get(ID);
    }

    public void		setUIElement( String ID, Object element)
    {
	if( getUIElement(ID) == null )
	{
		uiElements.put(ID, element);
	}
    }

    public boolean	getUIElementEnabled( String ID )
    {
	// "options.menu.id" stands for the panel itself rather than a map entry.
	if( ID.equals("options.menu.id") == true)
	{
		return isEnabled();	
	}

	Object o = getUIElement( ID );

	// An unknown id reports enabled, so callers get true rather than an error.
	if( o == null ) 
	{
		return true;
	}

	boolean enabled = true;

	if( o instanceof Action)
	{
		Action a = (Action)o;
		enabled = a.isEnabled();
	}
	else if( o instanceof JButton)
	{
		JButton btn = (JButton)o;
		enabled = btn.isEnabled();
	}

	return enabled;
    }

    public void		setUIElementEnabled( String ID
	    				, boolean enable
					)
    {
	// The panel id changes the panel and then still falls through to the map lookup, which
	// normally finds no entry.
	if( ID.equals("options.menu.id") == true)
	{
		setEnabled(enable);	
	}

	Object o = getUIElement( ID );

	if( o == null ) return;

	if( o instanceof Action)
	{
		Action a = (Action)o;
		a.setEnabled(enable);
	}
	
	// An element that is both an Action and a JButton would be updated on both branches.
	if( o instanceof JButton)
	{
		JButton btn = (JButton)o;
		btn.setEnabled(enable);
	}
    }

    public boolean	getUIElementVisible( String ID )
    {
	if(ID.equals("options.menu.id") == true)
	{
		return isVisible();
	}

	boolean isVisible = true;

	Object o = getUIElement(ID);
	if(o == null)
	{
		return isVisible;
	}

	if(o instanceof JButton)
	{
		isVisible = ((JButton)o).isVisible();
	}

	return isVisible;

    }

    public void		setUIElementVisible( String ID
	    				, boolean visible
					)
    {
	if(ID.equals("options.menu.id") == true)
	{
		setVisible(visible);
	}

	Object o = getUIElement(ID);
	if(o == null)
	{
		return;
	}

	if(o instanceof JButton)
	{
		((JButton)o).setVisible(visible);
	}
    }

    public void setSelectedModel( int which )
    {
	// Values outside 0..2 are ignored silently, so setSelectedModel(3) leaves the current model in
	// place.
	if( which < MODEL_ICON_ONLY
	    || which > MODEL_ICON_TEXT
	  )
	{
		return;
	}

	selectedModel = which;
	applySelectedModel();
    }

    // ----------------------------
    // Private methods
    // ----------------------------

    private void applySelectedModel()
    {
        // Dimensions are recomputed first because each model has its own size row, then buttons
        // are refreshed to match.
        initDimensions();
	repaint(); 
	initButtons();
	repaint();
    }

}
