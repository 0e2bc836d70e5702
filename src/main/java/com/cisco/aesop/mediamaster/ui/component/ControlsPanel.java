/*
 * Builds a fixed-size horizontal strip of media transport buttons, each wired to an Action fetched
 * by key from the controller's media UI panel. Construction runs initDimensions and initLayout,
 * then initControls and initButtons only when a controller is present. The type id decides which
 * buttons appear: "player" or "recordItem". Each added button is registered in uiElements under
 * its action key, and the enabled/visible getters and setters reach buttons through that map, with
 * "controls.panel.id" standing for the panel itself. setSelectedModel switches between icon-only,
 * text-only and icon-plus-text display, recomputing the panel size and relabelling the registered
 * buttons.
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
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ControlsPanel extends JPanel implements UIComponent {

	/**
	 * Default button size, handed to DimensionParser in initDimensions as the fallback for
	 * "gui.control.button".
	 */
	private static final int BTN_WIDTH = 34;
	private static final int BTN_HEIGHT = 34;

	private static final int TXT_WIDTH = 14;
	private static final int TXT_HEIGHT = 17;

	/**
	 * Default panel widths, indexed first by presentation model (MODEL_* constants) and then by
	 * size slot (SIZE_* constants); for example the icon-and-text row gives 205, 270 and 335.
	 */
	private static final int[][] DEFAULT_WIDTH = { 
		{ BTN_WIDTH*4, BTN_WIDTH*4, BTN_WIDTH*4 },
		{ BTN_WIDTH*4, 230, 230 },
		{ 205, 270, 335 } 
	};

	/**
	 * Matching default heights: one button row (34), one text line (17), or both stacked (51) for
	 * the icon-and-text model.
	 */
	private static final int[][] DEFAULT_HEIGHT = { 
		{ BTN_HEIGHT, BTN_HEIGHT, BTN_HEIGHT },
		{ TXT_HEIGHT, TXT_HEIGHT, TXT_HEIGHT },
		{ BTN_HEIGHT + TXT_HEIGHT, BTN_HEIGHT + TXT_HEIGHT, BTN_HEIGHT + TXT_HEIGHT} 
	};

	private static final int MODEL_ICON_ONLY = 0;
	private static final int MODEL_TEXT_ONLY = 1;
	private static final int MODEL_ICON_TEXT = 2;

	private static final int SIZE_MINIMUM = 0;
	private static final int SIZE_PREFERD = 1;
	private static final int SIZE_MAXIMUM = 2;

	private String uiTypeId; // "player" - player who supports only play and stop operation on the media 
							 // "recordItem" - support record, stop, review and pause operations 
	
	private int selectedModel = 0;
	
	/**
	 * Registered controls keyed by action name such as "playOp"; filled by setUIElement in
	 * initControls and read by initButtons and the state methods.
	 */
	Map uiElements = new HashMap();

	/**
	 * When null, init sets up only size and layout, so the panel gets no buttons.
	 */
	UIController uiController = null;
    MediaMasterResourceBundle resources_ = null;
    /**
     * Only element 0 is read, and it sizes every button.
     */
    Dimension[] buttonDimensions = null;
    /**
     * Indexed by the SIZE_* constants, though initDimensions applies only the minimum entry to the
     * panel.
     */
    Dimension[] panelDimensions = null;  
    
    public ControlsPanel(UIController uiController, 
    						MediaMasterResourceBundle resources,
    						String uiTypeID) {
        super();
		
        this.uiController = uiController;
        this.resources_ = resources;
        // A null bundle falls back to the shared instance from MediaMasterResourceBundle.
        if (this.resources_ == null) {
            this.resources_ = MediaMasterResourceBundle.getInstance();        	
        }
        
        this.selectedModel = MODEL_ICON_ONLY;

        uiTypeId = uiTypeID;
        // uiTypeId must be assigned before init, because initDimensions and initControls call
        // equalsIgnoreCase on it and a null id would throw a NullPointerException.
        init();        
    }

    public void init() {
        initDimensions();
        initLayout();
    	// Layout is set before this check so a panel without a controller is still sized and laid
    	// out; the buttons need the controller's media UI panel to supply their actions.
    	if(uiController == null) {
    		return;
    	}
        initControls();
        initButtons();
    }
    
    public void initDimensions() {
    	
        // Picks the default width and height row for the current model; for MODEL_ICON_ONLY both
        // rows give 136 by 34.
        int[] defaultWidth = DEFAULT_WIDTH[selectedModel];
        int[] defaultHeight = DEFAULT_HEIGHT[selectedModel];

        this.panelDimensions = DimensionParser.getDimensions("gui.control.panel",
                defaultWidth, defaultHeight);
        // When no dimensions come back, all three slots get the minimum defaults, e.g. 136 by 34
        // for the icon-only model.
        if (this.panelDimensions == null) {
            this.panelDimensions = new Dimension[3];
            this.panelDimensions[SIZE_MINIMUM] = new Dimension(defaultWidth[SIZE_MINIMUM],
                    defaultHeight[SIZE_MINIMUM]);
            this.panelDimensions[SIZE_PREFERD] = new Dimension(defaultWidth[SIZE_MINIMUM],
                    defaultHeight[SIZE_MINIMUM]);
            this.panelDimensions[SIZE_MAXIMUM] = new Dimension(defaultWidth[SIZE_MINIMUM],
                    defaultHeight[SIZE_MINIMUM]);
        }

        Dimension[] defDimensions = { new Dimension(BTN_WIDTH, BTN_HEIGHT) };
        this.buttonDimensions = DimensionParser.getDimensions(
                "gui.control.button", defDimensions);
        
        // For a player the minimum slot is replaced by half the default minimum width, e.g. 136 /
        // 2 = 68 by 34 in the icon-only model, overriding whatever DimensionParser returned for
        // that slot.
        if (uiTypeId.equalsIgnoreCase("player")) {
        	panelDimensions[SIZE_MINIMUM] = new Dimension(defaultWidth[SIZE_MINIMUM] / 2,
        	        defaultHeight[SIZE_MINIMUM]);
		}                
        
		// All three size hints use the minimum slot, so a layout manager treats the panel as fixed
		// size and the preferred and maximum slots have no effect here.
		setMinimumSize(this.panelDimensions[SIZE_MINIMUM]);
		setPreferredSize(this.panelDimensions[SIZE_MINIMUM]);
		setMaximumSize(this.panelDimensions[SIZE_MINIMUM]);
    }
    
    public void initLayout() {
        // The X_AXIS BoxLayout places buttons left to right; the glue added at both ends in
        // initControls centres them.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }

    public void initControls() {
    	// Every button gets this one fixed size for minimum, preferred and maximum, so BoxLayout
    	// cannot stretch them.
    	final Dimension buttonDimension = this.buttonDimensions[0];

        add(Box.createHorizontalGlue());

		// All six buttons are built for any type id, and the branch further down decides which are
		// registered and added. Each takes its icon and text from its Action, with text, when
		// shown, centred below the icon.
		Action playAction = uiController.getMediaUIPanel().getUIAction("playOp");
		JButton playButton = new JButton(playAction);
		playButton.setHorizontalTextPosition(SwingConstants.CENTER);
		playButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		playButton.setMinimumSize(buttonDimension);
		playButton.setPreferredSize(buttonDimension);
		playButton.setMaximumSize(buttonDimension);
		// With neither content area nor border painted, only the icon or text is drawn.
		playButton.setContentAreaFilled(false);
		playButton.setBorderPainted(false);
		// The button's default border is captured before a raised blue bevel is built, and both go
		// to a ButtonHighlightFocusAdapter.
		final Border playMouseBorder = playButton.getBorder();
		final Border playHlBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE);
		final ButtonHighlightFocusAdapter playButtonHighlightFocusAdapter = new ButtonHighlightFocusAdapter(playHlBorder,
				playMouseBorder);

		Action pauseAction = uiController.getMediaUIPanel().getUIAction("pauseOp");
		JButton pauseButton = new JButton(pauseAction);
		pauseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		pauseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		pauseButton.setMinimumSize(buttonDimension);
		pauseButton.setPreferredSize(buttonDimension);
		pauseButton.setMaximumSize(buttonDimension);
		pauseButton.setContentAreaFilled(false);
		pauseButton.setBorderPainted(false);
		final Border pauseMouseBorder = pauseButton.getBorder();
		final Border pauseHlBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE);
		final ButtonHighlightFocusAdapter pauseButtonHighlightFocusAdapter = new ButtonHighlightFocusAdapter(pauseHlBorder,
				pauseMouseBorder);

		Action stopAction = uiController.getMediaUIPanel().getUIAction("stopOp");
		JButton stopButton = new JButton(stopAction);
		stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		stopButton.setMinimumSize(buttonDimension);
		stopButton.setPreferredSize(buttonDimension);
		stopButton.setMaximumSize(buttonDimension);
		stopButton.setContentAreaFilled(false);
		stopButton.setBorderPainted(false);
		final Border stopMouseBorder = stopButton.getBorder();
		final Border stopHlBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE);
		final ButtonHighlightFocusAdapter stopButtonHighlightFocusAdapter = new ButtonHighlightFocusAdapter(stopHlBorder,
				stopMouseBorder);

		Action recordAction = uiController.getMediaUIPanel().getUIAction("recordOp");
		JButton recordButton = new JButton(recordAction);
		recordButton.setHorizontalTextPosition(SwingConstants.CENTER);
		recordButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		recordButton.setMinimumSize(buttonDimension);
		recordButton.setPreferredSize(buttonDimension);
		recordButton.setMaximumSize(buttonDimension);
		recordButton.setContentAreaFilled(false);
		recordButton.setBorderPainted(false);
		final Border recordMouseBorder = recordButton.getBorder();
		final Border recordHlBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE);
		final ButtonHighlightFocusAdapter recordButtonHighlightFocusAdapter = new ButtonHighlightFocusAdapter(recordHlBorder,
				recordMouseBorder);

		Action reviewAction = uiController.getMediaUIPanel().getUIAction("reviewOp");
		JButton reviewButton = new JButton(reviewAction);
		reviewButton.setHorizontalTextPosition(SwingConstants.CENTER);
		reviewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		reviewButton.setMinimumSize(buttonDimension);
		reviewButton.setPreferredSize(buttonDimension);
		reviewButton.setMaximumSize(buttonDimension);
		reviewButton.setContentAreaFilled(false);
		reviewButton.setBorderPainted(false);
		final Border reviewMouseBorder = reviewButton.getBorder();
		final Border reviewHlBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE);
		final ButtonHighlightFocusAdapter reviewButtonHighlightFocusAdapter = new ButtonHighlightFocusAdapter(reviewHlBorder,
				reviewMouseBorder);

		Action discardAction = uiController.getMediaUIPanel().getUIAction("discardOp");
		JButton discardButton = new JButton(discardAction);
		discardButton.setHorizontalTextPosition(SwingConstants.CENTER);
		discardButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		discardButton.setMinimumSize(buttonDimension);
		discardButton.setPreferredSize(buttonDimension);
		discardButton.setMaximumSize(buttonDimension);
		discardButton.setContentAreaFilled(false);
		discardButton.setBorderPainted(false);
		final Border discardMouseBorder = discardButton.getBorder();
		final Border discardHlBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.BLUE.brighter(), Color.BLUE);
		final ButtonHighlightFocusAdapter discardButtonHighlightFocusAdapter = new ButtonHighlightFocusAdapter(discardHlBorder,
				discardMouseBorder);

		// Each button is registered before it is hidden, since setUIElementVisible finds buttons
		// only through uiElements; pause starts hidden in both layouts. Any other type id adds no
		// buttons, leaving just the two glues.
		if (uiTypeId.equalsIgnoreCase("player")) {
			setUIElement("playOp", playButton);
	        add(playButton);

	        setUIElement("pauseOp", pauseButton);
	        add(pauseButton);
	        setUIElementVisible("pauseOp", false);
			
	        setUIElement("stopOp", stopButton);
	        add(stopButton);			
		} else if (uiTypeId.equalsIgnoreCase("recordItem")) {
			setUIElement("recordOp", recordButton);
	        add(recordButton);
	        
	        setUIElement("stopOp", stopButton);
	        add(stopButton);
	        
	        setUIElement("reviewOp", reviewButton);
	        add(reviewButton);

	        setUIElement("pauseOp", pauseButton);
	        add(pauseButton);
	        setUIElementVisible("pauseOp", false);	        
		}

        add(Box.createHorizontalGlue());

    }

    // Apply the selected model's text/icon settings to the buttons
    public void initButtons() {
    	Set keys = uiElements.keySet();
		Iterator keyIter = keys !=null ? keys.iterator() : null;    	
		if(keyIter == null) return;
		while(keyIter.hasNext()) {
			String btnName = (String)keyIter.next();
			Object btn = getUIElement(btnName);
			// Only JButton entries are relabelled; other stored objects are skipped.
			if(btn instanceof JButton) {
				JButton button = (JButton)btn;

                // Text comes from the Action's NAME and the icon from its SMALL_ICON, each filled
                // only when missing, so a value set elsewhere is kept; whatever the new model does
                // not show is cleared to null.
                switch (selectedModel) {
                case MODEL_ICON_ONLY:
                    button.setText(null);
                    if(button.getIcon() == null) {
                        button.setIcon((Icon) button.getAction().getValue(Action.SMALL_ICON));
                    }                    
                    break;
                    
                case MODEL_TEXT_ONLY:
                    if(button.getText() == null || button.getText().length() <= 0) {
                        button.setText((String) button.getAction().getValue(Action.NAME));
                    }
                    button.setIcon(null);
                    break;
                    
                case MODEL_ICON_TEXT:
                    if(button.getText() == null || button.getText().length() <= 0) {
                        button.setText((String) button.getAction().getValue(Action.NAME));
                    }
                    if(button.getIcon() == null) {
                        button.setIcon((Icon) button.getAction().getValue(Action.SMALL_ICON));
                    }                    
                    break;
                }
			}
		}
    }
    
	//
	// UI element state methods
	//
	
	public Object getUIElement(String name) {
		return uiElements.get(name);
	}
	
	/**
	 * Only the first registration of a name counts; a later value under the same name is ignored.
	 */
	public void setUIElement(String name, Object value) {
		if(getUIElement(name) == null) {
			uiElements.put(name, value);
		}		
	}
	
	public boolean getUIElementEnabled(String name) {
		// The reserved name "controls.panel.id" addresses the panel itself. Unregistered names
		// report enabled, as do stored objects that are neither Action nor JButton.
		if(name.equals("controls.panel.id")) return isEnabled();
		Object uielem = getUIElement(name);
		if(uielem == null)
			return true;
		if(uielem instanceof Action)
			return ((Action)uielem).isEnabled();
		if(uielem instanceof JButton)
			return ((JButton)uielem).isEnabled();
		return true;
	}
	
	public void setUIElementEnabled(String name, boolean state) {
		// For "controls.panel.id" the panel is toggled and the map is then still consulted;
		// unknown names are ignored without error.
		if(name.equals("controls.panel.id")) setEnabled(state);
		Object uielem = getUIElement(name);
		if(uielem == null)
			return;
		if(uielem instanceof Action)
			((Action)uielem).setEnabled(state);
		if(uielem instanceof JButton)
			((JButton)uielem).setEnabled(state);
	}
    
	public boolean getUIElementVisible(String name) {
		// Only JButton entries are checked; unknown names and other objects report visible.
		if(name.equals("controls.panel.id")) return isVisible();
		Object uielem = getUIElement(name);
		if(uielem == null)
			return true;
		if(uielem instanceof JButton)
			return ((JButton)uielem).isVisible();
		return true;
	}
	
	public void setUIElementVisible(String name, boolean state) {
		if(name.equals("controls.panel.id")) setVisible(state);
		Object uielem = getUIElement(name);		
		if(uielem == null)
			return;
		if(uielem instanceof JButton)
			((JButton)uielem).setVisible(state);
	}
	
	//
	// UI appearance methods
	//
	
    public void setSelectedModel(int selectedModel) {
          // Values outside 0 to 2 (MODEL_ICON_ONLY to MODEL_ICON_TEXT) are ignored and the current
          // model stays.
          if (selectedModel < MODEL_ICON_ONLY || selectedModel > MODEL_ICON_TEXT) {
              return;
          }
          this.selectedModel = selectedModel;
          applySelectedModel();
    }

    private void applySelectedModel() {
        // Dimensions are recomputed first so the panel's fixed size matches the new model, e.g.
        // 136 by 17 for text-only; buttons keep the size set at creation, and only their text and
        // icon change.
        initDimensions();
        repaint();
        initButtons();
        repaint();
    }
    
}
