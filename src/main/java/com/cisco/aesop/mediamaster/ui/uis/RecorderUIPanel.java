/*
 * Builds the recorder's Swing panel: a header with options and help menus, a status panel and
 * render and record device selectors, above one horizontal row holding the controls, progress,
 * volume and options panels. Each widget is registered under a string id with setUIElement and
 * coloured from the themeColors array, which is indexed by the five colour constants. init()
 * installs the look and feel, has the action builder add actions, lays out the widgets, disables
 * all actions and elements except a few menu entries, and seeds the volume and speed sliders from
 * preferences. paintComponent fills the panel with a vertical gradient that shows through the
 * non-opaque children, and a failed init() leaves the panel ready for another attempt.
 */
package com.cisco.aesop.mediamaster.ui.uis;

import com.cisco.aesop.mediamaster.capability.CapabilityIFC;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.component.ControlsPanel;
import com.cisco.aesop.mediamaster.ui.component.HelpMenu;
import com.cisco.aesop.mediamaster.ui.component.OptionsMenu;
import com.cisco.aesop.mediamaster.ui.component.OptionsPanel;
import com.cisco.aesop.mediamaster.ui.component.ProgressPanel;
import com.cisco.aesop.mediamaster.ui.component.RecordDeviceSelectionPanel;
import com.cisco.aesop.mediamaster.ui.component.RenderDeviceSelectionPanel;
import com.cisco.aesop.mediamaster.ui.component.SpeedPanel;
import com.cisco.aesop.mediamaster.ui.component.StatusPanel;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ui.component.VolumePanel;
import com.cisco.aesop.mediamaster.ui.laf.CiscoLookAndFeel;
import com.cisco.aesop.mediamaster.ui.uis.builders.RecordActionsBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class RecorderUIPanel extends UIPanel {


	
	
	/******************/
	/**** CLASS
	/******************/

	public static final int HEADER_BG_COLOR = 0;

	/**
	 * These are indices into a five-entry colour array: 0 to 4 are header background, header
	 * foreground, body background, body foreground and border.
	 */
	public static final int HEADER_FG_COLOR = 1;

	public static final int BODY_BG_COLOR = 2;

	public static final int BODY_FG_COLOR = 3;

	public static final int BORDER_COLOR = 4;

	
	
	public static final int CISCO_SRGB_CORPOR_BLUE = 0x00003333;
	
	public static final int CISCO_SRGB_FOREST_GREEN = 0x00316563;
	
	public static final Color CISCO_BLUE = new Color(CISCO_SRGB_CORPOR_BLUE);
	
	public static final Color CISCO_GREEN = new Color(CISCO_SRGB_FOREST_GREEN);
	
	public static final Color CISCO_WHITE = Color.white;
	
	public static final Color CISCO_BLACK = Color.black;

	
	/**
	 * The theme in use, ordered by the index constants: a green header with white text, a white
	 * body with black text, and green borders.
	 */
	public static final Color BLAF_COLORS[] = {
		
		CISCO_GREEN, CISCO_WHITE, CISCO_WHITE, CISCO_BLACK, CISCO_GREEN
	};
	
	public static final Color DEFAULT_COLORS[] = {
		
		(Color) null, (Color) null, (Color) null, (Color) null, (Color) null
	};

	public static final Color TEST_COLORS[] = {
		
		Color.green, Color.white, Color.blue, Color.yellow, Color.red
	};
	
	

	
	/******************/
	/**** INSTANCE
	/******************/

	// Instance Variables
	
	private CapabilityIFC uiCapabilities = null;
	
	private boolean isInited = false;
	private boolean isBuilt = false;
	private boolean hasInitErrors = true;
	private boolean isUIActionsError = false;
	private boolean isUIActionsInited = false;
	
	/**
	 * Passed unchanged to the controls and options panels.
	 */
	private String uiType = null;
	
	/**
	 * Refers to the static array itself, not a copy; every widget colour below is read from it by
	 * index.
	 */
	private Color themeColors[] = BLAF_COLORS;
	
	/**
	 * Horizontal row that receives the controls, progress, volume and options panels in that
	 * order; it is created in initUIElements.
	 */
	private JPanel row = null;
	
	
	
	
	
	/*****************************************************/
	/******************
	/*********** Constructors
	/******************/
	/*****************************************************/

	
	public RecorderUIPanel(CapabilityIFC anUICapabilities, UIController aController, 
			MediaMasterResourceBundle aResources, String uiType) {
		
		super(aController, aResources);
		
		uiCapabilities = anUICapabilities;
		
		this.uiType = uiType;
		
		// With no bundle given, the shared instance is used, so every panel built later receives
		// one.
		if (aResources == null) { // use singleton
			
			resources = MediaMasterResourceBundle.getInstance();
		}
		
		// no rollback needed
	}
	
	

	
	
	/*********************************************************/
	/**********************
	/********** Interface Directives
	/**********************/
	/*********************************************************/

	
	@Override
	public void init() {
		
		// Work is skipped only after a run that finished without errors; a first call or a failed
		// run falls through.
		if (isInited && !hasInitErrors) return;
		
		isInited = true;
		
		// The look and feel goes in before any widget is created, because Swing components take
		// their UI delegates from the look and feel current when they are constructed.
		initLookAndFeel();
		initUIActions();
		
		if (isUIActionsError) {
			
			hasInitErrors = true;
			return;
		}
		
		initUIElements();
		initInitialUIActionStates();
		initInitialUIElementStates();
		
		hasInitErrors = false;
	}
	
	protected void initLookAndFeel() {
		
		try {
			// A failure is only printed, and setup continues under whatever look and feel was
			// already active.
			UIManager.setLookAndFeel(new CiscoLookAndFeel());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void initUIActions() {
		
		if (isUIActionsInited) return;
		
		if (resources == null) {
			
			resources = MediaMasterResourceBundle.getInstance();
			
			// If even the shared bundle is missing, the method returns without setting the flag,
			// so a later call tries again.
			if (resources == null) return;
		}
		
		// The flag is set before the builder runs, so actions are added at most once even if the
		// builder stops partway.
		isUIActionsInited = true;

		RecordActionsBuilder.addActions(this, resources, uiController);
	}
	
	
	@Override
	protected void initUIElements() {
		
		// The north region (options and help menus, status, devices) sits over one row whose
		// children are placed along the line in the order added: controls, progress, volume,
		// options.
		setLayout(new BorderLayout());
		initNorthRegion();
		// The row must exist before the four panel methods below add to it; calling them before
		// this point would hit the null field.
		row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.LINE_AXIS));
		// Non-opaque so the gradient drawn by paintComponent shows through it.
		row.setOpaque(false);
		add(row, BorderLayout.CENTER);
		// A raised bevel: the outer highlight uses the body background and the other three edges
		// use the border colour.
		setBorder(BorderFactory.createBevelBorder(0, themeColors[BODY_BG_COLOR], themeColors[BORDER_COLOR], themeColors[BORDER_COLOR], themeColors[BORDER_COLOR]));
		setBackground(themeColors[BODY_BG_COLOR]);
		setForeground(themeColors[BODY_FG_COLOR]);
		
		initControlsPanel();
		initProgessPanel();
		initVolumePanel();
		initOptionsPanel();
	}
	
	
	private void initControlsPanel() {
		
		JPanel ctrls = new ControlsPanel(uiController, resources, uiType);
		
		ctrls.setBackground(themeColors[BODY_BG_COLOR]);
		ctrls.setForeground(themeColors[BODY_FG_COLOR]);
		// Colours are still set, but with opacity off the panel does not fill its background, so
		// the gradient stays visible.
		ctrls.setOpaque(false);
		
		// Registered so that initInitialUIElementStates can disable it along with every other
		// element.
		setUIElement("controls.panel.id", ctrls);
		
		row.add(ctrls);
	}
	
	private void initProgessPanel() {
		
		JPanel prog = new ProgressPanel(uiController, resources);
		
		prog.setBackground(themeColors[BODY_BG_COLOR]);
		prog.setForeground(themeColors[BODY_FG_COLOR]);
		prog.setOpaque(false);
		
		setUIElement("progress.panel.id", prog);
		
		row.add(prog);
	}
	
	private void initVolumePanel() {
		
		JPanel vols = new VolumePanel(uiController, resources);
		
		vols.setBackground(themeColors[BODY_BG_COLOR]);
		vols.setForeground(themeColors[BODY_FG_COLOR]);
		vols.setOpaque(false);
		
		// This id is read back in initInitialUIElementStates and cast to UpdatableSlider, so
		// volume seeding relies on the panel built here being one.
		setUIElement("volume.panel.id", vols);
		
		row.add(vols);
	}
	
	private void initOptionsPanel() {
		
		JPanel opts = new OptionsPanel(uiController, resources, uiType);
		
		opts.setBackground(themeColors[BODY_BG_COLOR]);
		opts.setForeground(themeColors[BODY_FG_COLOR]);
		opts.setOpaque(false);
		
		setUIElement("file.ops.id", opts);
		
		row.add(opts);
	}
	
	

	private void initNorthRegion() {
		
		JPanel nPane = new JPanel();
		// Stacks the menu and status bar above the device selectors, top to bottom in the order
		// the two helpers add them.
		nPane.setLayout(new BoxLayout(nPane, BoxLayout.Y_AXIS));
		// One-pixel lines along the top and bottom in the border colour; matte insets run top,
		// left, bottom, right.
		nPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, themeColors[BORDER_COLOR]));
		nPane.setBackground(themeColors[HEADER_BG_COLOR]);
		nPane.setForeground(themeColors[HEADER_FG_COLOR]);
		
		makeNorthPaneBar(nPane);
		makeNorthDevicePane(nPane);
		
		add(nPane, BorderLayout.NORTH);
	}
	
	
	private void makeNorthPaneBar(JPanel parent) {
		
		JPanel nPane = new JPanel();
		// The menu bar goes on the left, the status panel in the centre takes the leftover width,
		// and the help bar goes on the right.
		nPane.setLayout(new BorderLayout(2, 1));
		nPane.setBackground(themeColors[HEADER_BG_COLOR]);
		nPane.setForeground(themeColors[HEADER_FG_COLOR]);
		// A one-pixel bottom line in the body background separates this bar from the device row
		// below.
		nPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, themeColors[BODY_BG_COLOR]));
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBackground(themeColors[HEADER_BG_COLOR]);
		menuBar.setForeground(themeColors[HEADER_FG_COLOR]);
		// Outlined on the top and sides only, with no bottom edge.
		menuBar.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, themeColors[BORDER_COLOR]));
		menuBar.setBorderPainted(true);
		
		JMenu optsMenu = new OptionsMenu(uiController, resources);
		optsMenu.setBackground(themeColors[HEADER_BG_COLOR]);
		optsMenu.setForeground(themeColors[HEADER_FG_COLOR]);
			
		menuBar.add(optsMenu);
		
		nPane.add(menuBar, BorderLayout.WEST);
		
		setUIElement("options.menu.id", optsMenu);
		
		
		JPanel stsPane = new StatusPanel(uiController, resources);
		stsPane.setBackground(themeColors[HEADER_BG_COLOR]);
		stsPane.setForeground(themeColors[HEADER_FG_COLOR]);
		// A two-pixel line in the border colour runs under the status panel.
		stsPane.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, themeColors[BORDER_COLOR]));
		
		setUIElement("status.panel.id", stsPane);
		
		nPane.add(stsPane, BorderLayout.CENTER);
		
		
		
		JMenuBar helpBar = new JMenuBar();
		helpBar.setBackground(themeColors[HEADER_BG_COLOR]);
		helpBar.setForeground(themeColors[HEADER_FG_COLOR]);
		helpBar.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, themeColors[BORDER_COLOR]));
		helpBar.setBorderPainted(true);
		
		JMenu helpMenu = new HelpMenu(uiController, resources);
		helpMenu.setBackground(themeColors[HEADER_BG_COLOR]);
		helpMenu.setForeground(themeColors[HEADER_FG_COLOR]);
			
		helpBar.add(helpMenu);
		
		nPane.add(helpBar, BorderLayout.EAST);
		
		setUIElement("help.menu.id", helpMenu);
		
		
		parent.add(nPane);
	}
	
	
	private void makeNorthDevicePane(JPanel parent) {
		
		// The render selector goes west and the record selector east, with an empty centre panel
		// between them that takes the spare width.
		JPanel dPane = new JPanel();
		dPane.setLayout(new BorderLayout(2, 1));
		dPane.setBackground(themeColors[BODY_BG_COLOR]);
		dPane.setForeground(themeColors[BODY_FG_COLOR]);
		
		
		JPanel rPane = new RenderDeviceSelectionPanel(uiController, resources);
		rPane.setBackground(themeColors[BODY_BG_COLOR]);
		rPane.setForeground(themeColors[BODY_FG_COLOR]);
		dPane.add(rPane, BorderLayout.WEST);
		setUIElement("render.device.panel.id", rPane);
		
		
		JPanel cPane = new JPanel();
		cPane.setBackground(themeColors[BODY_BG_COLOR]);
		cPane.setForeground(themeColors[BODY_FG_COLOR]);
		dPane.add(cPane, BorderLayout.CENTER);
		
		
		JPanel rdPane = new RecordDeviceSelectionPanel(uiController, resources);
		rdPane.setBackground(themeColors[BODY_BG_COLOR]);
		rdPane.setForeground(themeColors[BODY_FG_COLOR]);
		dPane.add(rdPane, BorderLayout.EAST);
		setUIElement("record.device.panel.id", rdPane);
		
		
		parent.add(dPane);
	}
	
	
	private void initWestRegion() {
		
	}
	
	
	private void initCenterRegion() {
		
		JPanel cPane = new JPanel();
		cPane.setLayout(new BorderLayout(2, 1));
		cPane.setBackground(themeColors[BODY_BG_COLOR]);
		cPane.setForeground(themeColors[BODY_FG_COLOR]);
		
		
		JPanel vPane = new VolumePanel(uiController, resources);
		vPane.setBackground(themeColors[BODY_BG_COLOR]);
		vPane.setForeground(themeColors[BODY_FG_COLOR]);
		vPane.setOpaque(false);
		
		cPane.add(vPane, BorderLayout.WEST);
		setUIElement("volume.panel.id", vPane);
		
		
		JPanel pPane = new JPanel();
		pPane.setLayout(new BoxLayout(pPane, BoxLayout.X_AXIS));
		pPane.setBackground(themeColors[BODY_BG_COLOR]);
		pPane.setForeground(themeColors[BODY_FG_COLOR]);
		pPane.setOpaque(false);
		
		
		JPanel cnPane = new ControlsPanel(uiController, resources, uiType);
		cnPane.setBackground(themeColors[BODY_BG_COLOR]);
		cnPane.setForeground(themeColors[BODY_FG_COLOR]);
		cnPane.setOpaque(false);
		
		pPane.add(cnPane);
		setUIElement("controls.panel.id", cnPane);
		
		
		JPanel prPane = new ProgressPanel(uiController, resources);
		prPane.setBackground(themeColors[BODY_BG_COLOR]);
		prPane.setForeground(themeColors[BODY_FG_COLOR]);
		prPane.setOpaque(false);
		
		pPane.add(prPane);
		setUIElement("progress.panel.id", prPane);
		
		
		cPane.add(pPane, BorderLayout.CENTER);
		
		
		JPanel spPane = new SpeedPanel(uiController, resources);
		spPane.setBackground(themeColors[BODY_BG_COLOR]);
		spPane.setForeground(themeColors[BODY_FG_COLOR]);
		spPane.setOpaque(false);
		
		cPane.add(spPane, BorderLayout.EAST);
		setUIElement("speed.panel.id", spPane);

		
		cPane.setOpaque(false);
		
		add(cPane, BorderLayout.CENTER);
	}
	
	
	private void initEastRegion() {
		
	}
	
	
	private void initSouthRegion() {
		
	}
	
	
	private void initInitialUIActionStates() {
	
		// Every registered action is disabled before the named ones are switched back on; the
		// reverse order would leave them all off.
		Iterator iter = uiActions.keySet().iterator();
		
		if (iter == null) return;
		
		while (iter.hasNext()) {
			
			String uiActionName = (String) iter.next();
			
			setUIActionEnabled(uiActionName, false);
		}
		
		// Seven entries end up enabled: the options and help menus, trap settings, playback and
		// recording settings, file open, save-as and about.
		setUIActionEnabled("optionsMenu", true);
		setUIActionEnabled("trapSettings", true);
		setUIActionEnabled("playbackAndRecordingSettings", true);
		setUIActionEnabled("helpMenu", true);
		
		setUIActionEnabled("menu.file.open", true);
		setUIActionEnabled("menu.file.saveas", true);
		
		setUIActionEnabled("menu.help.about", true);
	}
	

	private void initInitialUIElementStates() {
	
		Iterator iter = uiElements.keySet().iterator();
		
		if (iter == null) return;
		
		while (iter.hasNext()) {
			
			String uiElementName = (String) iter.next();
			
			setUIElementEnabled(uiElementName, false);
		}
		
		// As elements, only the two menus stay enabled; the status, device, controls, progress,
		// volume and options panels start disabled.
		setUIElementEnabled("options.menu.id", true);
		setUIElementEnabled("help.menu.id", true);
		
		
		// Without a preferences manager the sliders keep their own values; only the disabling
		// above takes effect.
		PreferencesManager prefsMngr = uiController.getMMApplet().getPreferencesManager();

		if (prefsMngr == null) return;
		
		UpdatableSlider slider = (UpdatableSlider) getUIElement("volume.panel.id");
		
		if (slider != null) {
			
			int volIdx = prefsMngr.getActiveVolumeInt(); // volume idx
			
			if (volIdx == PreferencesManager.INVALID_INT) {
				
				// With no stored value the slider starts at half of what getRange returns, e.g.
				// 100 gives 50, before clamping.
				volIdx = slider.getRange() / 2;
			}

			int min = slider.getMinimum();  // volume range
			int max = slider.getMaximum();
			
			if (volIdx < min) volIdx = min;
			if (volIdx > max) volIdx = max;
			
			// Current and maximum are passed multiplied by 100 and the minimum unchanged; e.g. min
			// 0, max 100 and a stored -5 clamp to 0 and pass 0, 0, 10000.
			slider.updateCurrentInRange(min, (volIdx * 100), (max * 100));
		}
		
		slider = (UpdatableSlider) getUIElement("speed.panel.id");
		
		if (slider != null) {
			
			// Same seeding as for volume, using the stored speed and the speed panel's own range.
			int spdIdx = prefsMngr.getActiveSpeedInt(); // speed idx
			
			if (spdIdx == PreferencesManager.INVALID_INT) {
				
				spdIdx = slider.getRange() / 2;
			}

			int min = slider.getMinimum();  // speed range
			int max = slider.getMaximum();
			
			if (spdIdx < min) spdIdx = min;
			if (spdIdx > max) spdIdx = max;
			
			slider.updateCurrentInRange(min, (spdIdx * 100), (max * 100));
		}
	}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		
		// Default painting runs first, then the gradient covers the whole panel and replaces its
		// plain background fill.
		super.paintComponent(g);
		
		// The size is read on every paint, so after a resize the gradient still spans the full
		// height.
		int h = getHeight();
		int w = getWidth();
		
		Color c = new Color(0x00a2b9c9);
		
		// vertical gradient from white at the top to c at the bottom
		GradientPaint gp = new GradientPaint(0f, 0f, Color.WHITE, 
				0f, h, c);
		
		// setPaint exists only on Graphics2D; with a plain Graphics nothing beyond the default
		// painting is drawn.
		if (g instanceof Graphics2D) {
			
			Graphics2D g2 = (Graphics2D) g;
			
			g2.setPaint(gp);
			
			g2.fillRect(0, 0, w, h);
		}
	}
}
