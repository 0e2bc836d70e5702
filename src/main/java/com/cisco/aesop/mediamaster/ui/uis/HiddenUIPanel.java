/*
 * Builds a bordered Swing panel with an options menu, a fixed-size status strip, a render-device
 * selector and volume and speed panels, and registers each under a string id with setUIElement.
 * init() runs the steps in order: the action builder adds actions, the widgets are placed in the
 * BorderLayout regions, every registered action and element is disabled except the trap-settings
 * action, and the volume and speed sliders are seeded from preferences and clamped to each
 * slider's range. A later init() call repeats this work only if the previous run ended with
 * errors.
 */
package com.cisco.aesop.mediamaster.ui.uis;

import com.cisco.aesop.mediamaster.capability.CapabilityIFC;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIPanel;
import com.cisco.aesop.mediamaster.ui.component.OptionsMenu;
import com.cisco.aesop.mediamaster.ui.component.RenderDeviceSelectionPanel;
import com.cisco.aesop.mediamaster.ui.component.SpeedPanel;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ui.component.VolumePanel;
import com.cisco.aesop.mediamaster.ui.uis.builders.HiddenPlayActionsBuilder;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class HiddenUIPanel extends UIPanel {


	/******************/
	/**** INSTANCE
	/******************/

	// Instance Variables
	
	private CapabilityIFC uiCapabilities = null;
	
	private boolean isInited = false;
	private boolean isBuilt = false;
	/**
	 * Starts true so the first init() call gets past its guard, and stays true when action setup
	 * fails, so a later init() can try again.
	 */
	private boolean hasInitErrors = true;
	private boolean isUIActionsError = false;
	/**
	 * Set once the actions have been handed to the builder, so repeated initUIActions calls never
	 * add them twice.
	 */
	private boolean isUIActionsInited = false;
	
	
	
	/*****************************************************/
	/******************
	/*********** Constructors
	/******************/
	/*****************************************************/

	
	public HiddenUIPanel(CapabilityIFC anUICapabilities, UIController aController, MediaMasterResourceBundle aResources) {
		
		super(aController, aResources);
		
		uiCapabilities = anUICapabilities;
		
		// With no bundle given, the shared instance is used, so the menus and panels built later
		// receive one.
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
		
		initUIActions();
		
		if (isUIActionsError) {
			
			hasInitErrors = true;
			return;
		}
		
		// Widgets must exist before the two state passes, because those passes walk the action and
		// element registries and disable whatever they find.
		initUIElements();
		initInitialUIActionStates();
		initInitialUIElementStates();
		
		hasInitErrors = false;
	}
	
	
	@Override
	protected void initUIActions() {
		
		if (isUIActionsInited) return;
		
		// If even the shared bundle is missing, the method returns without setting the flag, so
		// the next call tries again.
		if (resources == null) {
			
			resources = MediaMasterResourceBundle.getInstance();
			
			if (resources == null) return;
		}
		
		// The flag is set before the builder runs, so actions are added at most once even if the
		// builder stops partway.
		isUIActionsInited = true;

		HiddenPlayActionsBuilder.addActions(this, resources, uiController);
	}
	
	
	@Override
	protected void initUIElements() {
		
		setLayout(new BorderLayout(2, 2));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		initNorthRegion();
		initWestRegion();
		initCenterRegion();
		initEastRegion();
		initSouthRegion();
	}

	
	private void initNorthRegion() {
		
		JPanel nPane = new JPanel();
		nPane.setLayout(new BorderLayout(2, 2));
		
		
		JMenuBar menuBar = new JMenuBar();
		OptionsMenu optsMenu = new OptionsMenu(uiController, resources);
			
		menuBar.add(optsMenu);
		
		nPane.add(menuBar, BorderLayout.WEST);
		
		setUIElement("options.menu.id", optsMenu);
		
		
		JPanel stsPane = new JPanel();
		
		// The first parsed dimension for the status key is used; a null or empty result falls back
		// to 370 by 17, the same numbers given to the parser as defaults.
		Dimension dim[] = DimensionParser.getDimensions("gui.status", 370, 17);
		
		Dimension stsDim;
		
		if (dim != null && dim.length > 0) {
			
			stsDim = dim[0];
		}
		else stsDim = new Dimension(370, 17); // use the defaults
		
		// Minimum, preferred and maximum are all set to one size, so layouts that honour these
		// hints keep the strip at exactly that size.
		stsPane.setMinimumSize(stsDim);
		stsPane.setPreferredSize(stsDim);
		stsPane.setMaximumSize(stsDim);
		
		// Two-pixel struts pad both ends and the glue absorbs spare width, keeping the label
		// against the left strut.
		Box statusBox = Box.createHorizontalBox();
		statusBox.add(Box.createHorizontalStrut(2));
		statusBox.add(new JLabel("test - status - label"));
		statusBox.add(Box.createHorizontalGlue());
		statusBox.add(Box.createHorizontalStrut(2));
		
		stsPane.add(statusBox);
		
		nPane.add(stsPane, BorderLayout.CENTER);
		
		setUIElement("status.panel.id", stsPane);
		
		
		add(nPane, BorderLayout.NORTH);
	}
	
	
	private void initWestRegion() {
		
	}
	
	
	private void initCenterRegion() {
		
		JPanel cPane = new JPanel();
		cPane.setLayout(new BorderLayout(2, 2));
		
		JPanel rPane = new RenderDeviceSelectionPanel(uiController, resources);
		cPane.add(rPane, BorderLayout.WEST);
		setUIElement("render.device.panel.id", rPane);
		
		JPanel dPane = new JPanel();
		cPane.add(dPane, BorderLayout.CENTER);
		
		
		
		
		add(cPane, BorderLayout.CENTER);
	}
	
	
	private void initEastRegion() {
		
	}
	
	
	private void initSouthRegion() {
		
		JPanel sPane = new JPanel();
		sPane.setLayout(new BorderLayout(2, 2));
		
		JPanel vPane = new VolumePanel(uiController, resources);
		sPane.add(vPane, BorderLayout.WEST);
		setUIElement("volume.panel.id", vPane);
		
		JPanel pPane = new JPanel();
		pPane.setLayout(new BorderLayout(2, 2));
		
		sPane.add(pPane, BorderLayout.CENTER);
		
		JPanel spPane = new SpeedPanel(uiController, resources);
		sPane.add(spPane, BorderLayout.EAST);
		setUIElement("speed.panel.id", spPane);
		
		add(sPane, BorderLayout.SOUTH);
	}
	
	
	private void initInitialUIActionStates() {
	
		// Every registered action is disabled first; the single re-enable below has to come after
		// the loop, or the loop would switch it off again.
		Iterator iter = uiActions.keySet().iterator();
		
		if (iter == null) return;
		
		while (iter.hasNext()) {
			
			String uiActionName = (String) iter.next();
			
			setUIActionEnabled(uiActionName, false);
		}
		
		setUIActionEnabled("trapSettings", true);
	}
	

	private void initInitialUIElementStates() {
	
		Iterator iter = uiElements.keySet().iterator();
		
		if (iter == null) return;
		
		while (iter.hasNext()) {
			
			String uiElementName = (String) iter.next();
			
			setUIElementEnabled(uiElementName, false);
		}
		
		// Without a preferences manager the sliders keep their own values; only the disabling
		// above takes effect.
		PreferencesManager prefsMngr = uiController.getMMApplet().getPreferencesManager();

		if (prefsMngr == null) return;
		
		UpdatableSlider slider = (UpdatableSlider) getUIElement("volume.panel.id");
		
		if (slider != null) {
			
			int volIdx = prefsMngr.getActiveVolumeInt(); // volume idx
			
			if (volIdx == PreferencesManager.INVALID_INT) {
				
				// With no stored value the slider starts at half of what getRange returns, e.g. 10
				// gives 5, before clamping.
				volIdx = slider.getRange() / 2;
			}

			int min = slider.getMinimum();  // volume range
			int max = slider.getMaximum();
			
			if (volIdx < min) volIdx = min;
			if (volIdx > max) volIdx = max;
			
			// Current and maximum are passed multiplied by 100 and the minimum unchanged; e.g. min
			// 0, max 10 and a stored 15 clamp to 10 and pass 0, 1000, 1000.
			slider.updateCurrentInRange(min, (volIdx * 100), (max * 100));
		}
		
		slider = (UpdatableSlider) getUIElement("speed.panel.id");
		
		// Same seeding as for volume, using the stored speed and the speed panel's own range.
		if (slider != null) {
			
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
}
