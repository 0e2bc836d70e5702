package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * This class is generates a set of radio buttons that are related to each other.
 * The menu items are configured to specifically enable a single Render Device
 * choice for playback.
 */
public class RenderDeviceSelectionMenu extends ButtonGroup implements UIComponent {
	/**
	 * Collection of UI elements
	 */
	Map uiElements = new HashMap();
	
	/**
	 * Root controller
	 */
	UIController uiController = null;
	
	/**
	 * Messages and icons
	 */
	MediaMasterResourceBundle resources_ = null;

	/**
	 * Constructor
	 * 
	 * @param controller	root controller instance
	 * @param resources		source of localized messages and icons.
	 * 						Can be null.
	 */
	public RenderDeviceSelectionMenu(UIController controller, MediaMasterResourceBundle resources) {
		uiController = controller;
		if (resources == null) {
			// Use application default
			resources = MediaMasterResourceBundle.getInstance();
		}
		resources_ = resources;
		init();
	}
	
	/**
	 * Component initialization on creation.
	 */
	public void init() {
		// With no controller no radio items are created, so the group stays empty and every lookup
		// by id returns null.
		if (uiController == null) {
			return;
		}
		initButtonGroupItems();
	}
	
	public void initButtonGroupItems() {
		// Each item wraps the panel's shared action, so choosing an item fires that action and the
		// item follows the action's name and enabled state. The group lets at most one of the two
		// be selected.
		Action actionTrap = uiController.getMediaUIPanel().getUIAction("trap-playback");
		JRadioButtonMenuItem trapMenuItem = new JRadioButtonMenuItem(actionTrap);
		setUIElement("trap-playback", trapMenuItem);
		add(trapMenuItem);
		
		Action actionLocal = uiController.getMediaUIPanel().getUIAction("local-playback");
		JRadioButtonMenuItem localMenuItem = new JRadioButtonMenuItem(actionLocal);
		setUIElement("local-playback", localMenuItem);
		add(localMenuItem);
	}
	
	/**
	 * Get UI element by its identifier
	 * 
	 * @param uiElementId	unique identifier of the UI element
	 * @return	UI element, null if one is not found
	 * 
	 * @see UIComponent
	 */
	public Object getUIElement(String uiElementId) {
		return uiElements.get(uiElementId);
	}
	
	/**
	 * Associate UI element with unique identifier for further
	 * access.
	 * No overwrites are allowed.
	 * 
	 * @param uiElementId
	 * @param uiElement
	 * 
	 * @see UIComponent
	 */
	public void setUIElement(String uiElementId, Object uiElement) {
		// The first element registered under an id wins. Later calls with the same id are silently
		// ignored.
		if (getUIElement(uiElementId) == null) {
			uiElements.put(uiElementId, uiElement);
		}
	}
	
	/**
	 * Get enabled sate for the referenced UI element
	 * 
	 * 
	 * @param uiElementId
	 * @return	false, if associated element is NOT enabled
	 */
	public boolean getUIElementEnabled(String uiElementId) {
		Object element = getUIElement(uiElementId);
		// An unknown id reports enabled, so a caller cannot tell a missing element from an enabled
		// one.
		if (element == null) {
			return true;
		}
		if (element instanceof Action) {
			return ((Action) element).isEnabled();
		}
		if (element instanceof JMenuItem) {
			return ((JMenuItem) element).isEnabled();
		}
		return true;
	}
	
	/**
	 * Enable/disable the component visually and functionally
	 * 
	 * @param uiElementId	the UI element identifier
	 * @param enable		if = true, implies the element is enabled
	 */
	public void setUIElementEnabled(String uiElementId, boolean enable) {
		Object element = getUIElement(uiElementId);
		if (element == null) {
			return;
		}
		if (element instanceof Action) {
			((Action) element).setEnabled(enable);
		}
		if (element instanceof JMenuItem) {
			((JMenuItem) element).setEnabled(enable);
		}
	}
	
	/**
	 * Get the visible state of the UI element
	 * 
	 * @param uiElementId
	 * @return	true if the UI element is visible
	 */
	public boolean getUIElementVisible(String uiElementId) {
		Object element = getUIElement(uiElementId);
		if (element == null) {
			return true;
		}
		// Only menu items have a visible state. Actions and unknown ids always report visible.
		if (element instanceof JMenuItem) {
			return ((JMenuItem) element).isVisible();
		}
		return true;
	}
	
	/**
	 * Set the visible state of the given UI element
	 * 
	 * @param uiElementId
	 * @param visible		if true, the element will be visible on the UI
	 */
	public void setUIElementVisible(String uiElementId, boolean visible) {
		Object element = getUIElement(uiElementId);
		if (element == null) {
			return;
		}
		if (element instanceof JMenuItem) {
			((JMenuItem) element).setVisible(visible);
		}
	}
}
