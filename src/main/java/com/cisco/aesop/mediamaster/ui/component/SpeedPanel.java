package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.action.UpdatableSliderMPChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Aggregates all component elements of the speed slider panel.
 */

public class SpeedPanel extends TitleOnlySlider
implements UIComponent, PropertyChangeListener {
	/**
	 * Mandatory panel's resource base key.
	 * 
	 */
	public static final String RESOURCE_BASE_KEY = "gui.slider.speed";
	
	/**
	 * Root controller instance
	 */
	UIController uiController = null;

	/**
	 * Creates a speed slider panel on the base of
	 * MediaMasterResourceBundle.
	 * 
	 * @param controller	The controller instance.
	 * @param resources		Source of localized icons and messages.
	 */
	public SpeedPanel(UIController controller, MediaMasterResourceBundle resources)
	{
		// The controller is assigned after the superclass constructor. initAction dereferences it,
		// so the controller must not be null.
		super(resources, RESOURCE_BASE_KEY);
		uiController = controller;
		init();
		initAction();
	}

	/**
	 * Component initialization with UI Action.
	 * 
	 */
	private void initAction() {
		// The panel listens to the action so it can mirror the action's enabled state. The slider
		// listener sends slider changes back to the action.
		Action actSlider = uiController.getMediaUIPanel().getUIAction("speedOp");
		if (actSlider != null) {
			UpdatableSliderMPChangeListener spl =
				new UpdatableSliderMPChangeListener(actSlider, uiController);
			actSlider.addPropertyChangeListener(this);
			addChangeListener(spl);
		} else {
			// Without a speed action the slider gets no listeners, so it is hidden.
			_log.warn(this.getClass().getName()+"::initAction() - out - " +
					"Speed Action is not supported by the User Interface");
			slider_.setVisible(false);
		}
	}

	/**
	 * Property change notifications on the {@link Action} instance.
	 * 
	 */
	public void propertyChange(PropertyChangeEvent e) {
		Object oldVal = e.getOldValue();
		Object newVal = e.getNewValue();
		
		// Ignore events whose value did not actually change
		boolean changed = false;
		// Worked cases: null to "x" counts as changed, null to null does not, and equal values do
		// not.
		if (newVal != null) {
			if (oldVal != null) {
				changed = !newVal.equals(oldVal);
			}
		 	if (oldVal == null) {
		 		changed = true;
		 	}
		} else if (oldVal != null) {
			changed = true;
		}
		if (!changed) {
			return;
		}
		Object source = e.getSource();
		String changedPropName = e.getPropertyName();
		if (_log.isInfoEnabled()) {
			_log.info(getClass().getName()+"::propertyChange() - " +
					"Prop Name: " + changedPropName +
					", Changed: " + changed);
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName()+"::propertyChange() - " +
						"Old: " + oldVal +
						", New: " + newVal +
						", PropagationID: " + e.getPropagationId());
			}
		}
		// Only the "enabled" property is copied onto the slider. Other properties are only logged.
		if (changedPropName.equals("enabled") && source instanceof Action) {
			setUIElementEnabled("speedOp", ((Action) source).isEnabled());
		}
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
		// Only two ids exist: "speed.panel.id" is this panel, and "speedOp" is the slider once it
		// has been created. Any other id gives null.
		if (uiElementId.equals("speed.panel.id")) {
			return this;
		}
		if (uiElementId.equals("speedOp") && slider_ != null) {
			return slider_;
		}
		return null;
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
		// nop, can't overwrite any of the component's elements
	}

	/**
	 * Get enabled sate for the referenced UI element
	 * 
	 * @param uiElementId
	 * @return	false, if associated element is NOT enabled
	 */
	public boolean getUIElementEnabled(String uiElementId) {
		if (uiElementId.equals("speed.panel.id")) {
			return isEnabled();
		}
		if (uiElementId.equals("speedOp") && slider_ != null) {
			return slider_.isEnabled();
		}
		// An unknown id, or "speedOp" before the slider exists, reports enabled.
		return true;
	}

	/**
	 * Enable/disable the component visually and functionally
	 * 
	 * @param uiElementId	the UI element identifier
	 * @param enable		if = true, implies the element is enabled
	 */
	public void setUIElementEnabled(String uiElementId, boolean enable) {
		if (uiElementId.equals("speed.panel.id")) {
			setEnabled(enable);
		}
		if (uiElementId.equals("speedOp")) {
			slider_.setEnabled(enable);
		}
	}

	/**
	 * Get the visible state of the UI element
	 * 
	 * @param uiElementId
	 * @return	true if the UI element is visible
	 */
	public boolean getUIElementVisible(String uiElementId) {
		if (uiElementId.equals("speed.panel.id")) {
			return isVisible();
		}
		if (uiElementId.equals("speedOp") && slider_ != null) {
			return slider_.isVisible();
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
		if (uiElementId.equals("speed.panel.id")) {
			setVisible(visible);
		}
		if (uiElementId.equals("speedOp")) {
			return;
		}
	}

	protected void initSlider() {
		super.initSlider();
		// Snapping keeps slider values on tick marks, so only the listed speeds can be chosen.
		slider_.setSnapToTicks(true);
		slider_.setPaintTicks(true);
	}
}
