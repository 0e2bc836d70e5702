package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class provides a panel in which active devices are displayed.
 * 
 */
public class ActiveDevicesPanel extends JPanel implements UIComponent {

	//********************************************************************
	//	Requested Resource Keys
	//********************************************************************
	public static final String RESOURCES_RECORD_TITLE_KEY = "gui.device.active.record.title";
	/**
	 * The "none" texts are shown whenever no device name, or only whitespace, is given.
	 */
	public static final String RESOURCES_RECORD_NONE_KEY = "gui.device.active.record.none";

	public static final String RESOURCES_RENDER_TITLE_KEY = "gui.device.active.render.title";
	public static final String RESOURCES_RENDER_NONE_KEY = "gui.device.active.render.none";

	//********************************************************************
	//	Default dimensions and geometery information
	//********************************************************************

	// The array of integers for width and height where the index into these
	// arrays is ordered as follows:
	// 1. min width/height
	// 2. pref width/height
	// 3. max width/height

	private static final int[] DEFAULT_WIDTH = { 130, 150, 175 };
	/**
	 * Indexed by MIN_SIZE_INDEX, PRE_SIZE_INDEX and MAX_SIZE_INDEX (0, 1, 2), so the preferred
	 * size is 150 x 50.
	 */
	private static final int[] DEFAULT_HEIGHT = { 40, 50, 60 };
	private static final int MIN_SIZE_INDEX = 0;
	private static final int PRE_SIZE_INDEX = 1;
	private static final int MAX_SIZE_INDEX = 2;

	//*******************************************************************
	//	Members
	//*******************************************************************
	Map uiElements = new HashMap();		
	UIController uiController = null;
	MediaMasterResourceBundle resources_ = null;
	
	Dimension[] dimensions;
	
	JLabel renderTitle;
	JLabel recordTitle;
	JLabel renderActive;
	JLabel recordActive;
	
	String recordNone;
	String renderNone;

	//=====================================================================
	//	Constructor(s)
	//=====================================================================

	/**
	 * @param resources
	 *            MediaMasterResourceBundle to use for supporting
	 *            internationalization, can be null
	 */
	public ActiveDevicesPanel(UIController uiController, MediaMasterResourceBundle resources) {
		this.uiController = uiController;
		// A null bundle falls back to the shared instance, so the labels always have a text
		// source.
		if (resources == null) {
			resources = MediaMasterResourceBundle.getInstance();
		}
		this.resources_ = resources;
		init();
	}


	//*******************************************************************
	//	UIComponent Implementation
	//*******************************************************************
	//---------------------------------------------
	//	Initialization
	//---------------------------------------------
	
	public void init() {
		initDimensions();
		initLayout();
		
		// Without a controller, the panel gets its size and border but no labels, and later device
		// updates are dropped.
		if (uiController == null) {
			return;
		}
		
		// The render row is added before the record row, so it sits on top in the vertical box.
		initRenderPanel();
		initRecordPanel();
	}

	public void initDimensions() {
		// Three entries, one per size index constant.
		dimensions = new Dimension[3];
		dimensions[MIN_SIZE_INDEX] = 
			new Dimension(DEFAULT_WIDTH[MIN_SIZE_INDEX]
				, DEFAULT_HEIGHT[MIN_SIZE_INDEX]);
		dimensions[PRE_SIZE_INDEX] = 
			new Dimension(DEFAULT_WIDTH[PRE_SIZE_INDEX]
				, DEFAULT_HEIGHT[PRE_SIZE_INDEX]);
		dimensions[MAX_SIZE_INDEX] = 
			new Dimension(DEFAULT_WIDTH[MAX_SIZE_INDEX]
				, DEFAULT_HEIGHT[MAX_SIZE_INDEX]);

		// All three sizes are set, bounding the panel to between 130 x 40 and 175 x 60 where the
		// parent layout honours them.
		setMinimumSize(dimensions[MIN_SIZE_INDEX]);
		setPreferredSize(dimensions[PRE_SIZE_INDEX]);
		setMaximumSize(dimensions[MAX_SIZE_INDEX]);
	}
	
	public void initLayout() {
		// Set to box layout running vertically...
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Add a border - top and left - 1, bottom and right 2
		setBorder(BorderFactory
				.createMatteBorder(1, 1, 2, 2, Color.black));
	}
	
	public void initRecordPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		recordTitle = new JLabel(resources_.getString(RESOURCES_RECORD_TITLE_KEY));
		recordNone = resources_.getString(RESOURCES_RECORD_NONE_KEY);
		recordActive = new JLabel(recordNone);
		// Ties the title to its value label for accessibility.
		recordTitle.setLabelFor(recordActive);
		
		panel.add(recordTitle);
		panel.add(recordActive);		
		add(panel);
	}
	
	public void initRenderPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		renderTitle = new JLabel(resources_.getString(RESOURCES_RENDER_TITLE_KEY));
		renderNone = resources_.getString(RESOURCES_RENDER_NONE_KEY);
		renderActive = new JLabel(renderNone);
		renderTitle.setLabelFor(renderActive);
		
		panel.add(renderTitle);
		panel.add(renderActive);		
		add(panel);
	}

	
	//---------------------------------------------
	//	State determined by Controller
	//---------------------------------------------
	
	public void setActiveRecordDevice (String activeRecordDevice) {
		// Null, empty or blank names show the localized "none" text, e.g. "  " shows recordNone.
		if ((activeRecordDevice == null) ||
			(activeRecordDevice.trim().length() <= 0)) {
			activeRecordDevice = recordNone;
		}
		// The value labels are null when no controller was given at construction; the update is
		// then ignored.
		if (recordActive != null) {
			recordActive.setText(activeRecordDevice);
			// Revalidate because a new device name can change the label width.
			recordActive.revalidate();
		}
	}
	
	public void setActiveRenderDevice (String activeRenderDevice) {
		if ((activeRenderDevice == null) ||
			(activeRenderDevice.trim().length() <= 0)) {
			activeRenderDevice = renderNone;
		}
		if (renderActive != null) {
			renderActive.setText(activeRenderDevice);
			renderActive.revalidate();
		}
	}
	
	//---------------------------------------------
	//	State determined by Component status
	//---------------------------------------------

	public Object getUIElement (String uiElementName) {
		return uiElements.get(uiElementName);
	}

	public void setUIElement (String uiElementName, Object uiElement) {
		// The first registration wins; later calls with the same name are ignored unless the
		// stored element is null.
		if (getUIElement(uiElementName) == null) {
			uiElements.put(uiElementName, uiElement);
		}
	}

	public boolean getUIElementEnabled (String uiElementName) {
		Object uiElement = getUIElement(uiElementName);
		if (uiElement == null) {
			// Unknown names report enabled, so callers see a default rather than an error.
			return true;  // default to enabled
		} 
		
		// Ordered - handle what we know about first and then the default
		if (uiElement instanceof JLabel) {
			JLabel _label = (JLabel)uiElement;
			return _label.isEnabled();
		}

		return true; 
	}
	
	public void setUIElementEnabled (String uiElementName, boolean enable) {
		Object uiElement = getUIElement(uiElementName);
		if (uiElement == null) {
			return;  //nothing to do
		} 
		
		// Ordered - handle what we know about first and then let the default
		if (uiElement instanceof JLabel) {
			((JLabel)uiElement).setEnabled(enable);
		}
	}
	
	public boolean getUIElementVisible (String uiElementName) {
		Object uiElement = getUIElement(uiElementName);
		if (uiElement == null) {
			return true;  // default to visible 
		}
		
		// Ordered - handle what we know about first and then let the default
		if (uiElement instanceof JLabel) {
			JLabel _label = (JLabel)uiElement;
			return _label.isVisible();
		}

		return true; 
	}
	
	public void setUIElementVisible (String uiElementName, boolean visible) {
		Object uiElement = getUIElement(uiElementName);
		if (uiElement == null) {
			return;  //nothing to do
		} 
		
		// Ordered - handle what we know about first and then let the default
		if (uiElement instanceof JLabel) {
			((JLabel)uiElement).setVisible(visible);
		}
	}
}
