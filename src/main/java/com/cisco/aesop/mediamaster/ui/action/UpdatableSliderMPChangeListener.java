package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays slider changes to the action, but drops a repeated final event at the same snapped
 * position.
 */
public class UpdatableSliderMPChangeListener implements ChangeListener {

	private static final MMLog _log = MMLog.Factory.getInstance();
	private static final String CLASS_NAME = UpdatableSliderMPChangeListener.class.getName();

	// Default for new - nothing since we have not yet fired anything for the 
	// new slider.
	private static final int INVALID_POSITION = -1;
	
	// Action to fire when the slider changes.
	Action action; 
	String actionClassName;
	
	UIController uiController;
	
	// Track last value so that we don't waste time resending the same rapidly.
	// Keeps track of last value we set if the snap to ticks is true...
	int lastFiredValue;

	
	
	public UpdatableSliderMPChangeListener(Action action, UIController uiController) {
		this.action = action;
		if (action != null) {
			// This class name becomes the command string of every fired event; it stays null when
			// no action is given.
			this.actionClassName = action.getClass().getName();
		}
		this.uiController = uiController;
		
		// Default for new - nothing since we have not yet fired anything for the 
		// new slider.
		lastFiredValue = INVALID_POSITION; 	
	}

	
	/**
	 * When a state change occurs, we want to fire a standard action to the 
	 * input action.
	 */
	public void stateChanged(ChangeEvent e) {
		
		Object source = e.getSource();
		
		// A null or non-slider source clears the last fired value, so the next slider event always
		// fires.
		if (source == null) {
			lastFiredValue = INVALID_POSITION; 		
			return;
			
		} else if (source instanceof UpdatableSlider) {
			fireActionPerformed((UpdatableSlider)source);
			return;
			
		} else {
			// Force it to change fired value so that once we get the source as an
			// updateable slider, we will produce an action.
			lastFiredValue = INVALID_POSITION; 		
		}
	}

	/**
	 * Obtain the value and perform the action.
	 * 
	 * @param source the slider whose value is fired
	 */
	public void  fireActionPerformed(UpdatableSlider source) {
		
		if (action == null) {
			_log.error(CLASS_NAME + ".fireActionPerformed - out - Missing action object - Cannot fire event."); 		
			lastFiredValue = INVALID_POSITION; 		
			return;
		}
		
		if (source == null) {
			_log.error(CLASS_NAME + ".fireActionPerformed - out - Missing source Updateble Slider object - Cannot fire event."); 		
			lastFiredValue = INVALID_POSITION; 		
			return;
		}
	
		// Adjusting events fire every time; only final events are checked for a repeat.
		boolean isAdjusting = source.getSlider().getModel().getValueIsAdjusting();
		int position = source.getValue();
					
		// The following constraints apply:
		//
		// 	(1) always accept when adjusting is true...
		// 	(2) accept one when the snap to tick is set if not the same as last action
		// 	(3) accept when all else fails i.e. if there was no prior firing value.
		//
		boolean doFireAction = true;
		
		// Only final events on a snap-to-ticks slider are deduplicated; other sliders fire on
		// every change.
		if (source.getSlider().getSnapToTicks()) {
			if (!isAdjusting) {
				if (lastFiredValue == position) {
					// Snap to ticks is set and the position is the same as
					// the last fired one, ignore this action.
					doFireAction = false;
				}
			}
		}
		
		// A skipped repeat also clears the last value, so a third identical final event fires
		// again: fire 5, skip 5, fire 5.
		if (doFireAction == false) {
			if (_log.isDebugEnabled()) {
				_log.debug(CLASS_NAME + ".fireActionPerformed - Not Firing - Same Target - Position: " + position); 		
			}
			// Set the last value back to invalid so the next final
			// event is fired again.
			lastFiredValue = INVALID_POSITION; 		
			return;
		}
			
		ActionEvent evt = null;
		// The event id is the slider position, not a standard event id; the CTRL modifier lets the
		// action tell adjusting events from final ones.
		if (isAdjusting) {
			// Adjusting events carry the CTRL modifier.
			evt = new ActionEvent(source, position, actionClassName, ActionEvent.CTRL_MASK);
			// since we have an adjusting action, the last position we moved
			// to may not be where we in fact ended up, or we may not
			// have moved at all.  so be safe and fire again when
			// we finally get a final event.
			lastFiredValue = INVALID_POSITION; 		
		} else {
			evt = new ActionEvent(source, position, actionClassName);
			// Only final events record their position, so only they can suppress a later repeat.
			lastFiredValue = position; 		
		}
		
		if (_log.isDebugEnabled()) {
			_log.debug(CLASS_NAME + ".fireActionPerformed - Firing - Position: " + position); 		
		}
		
		// The last fired value is already updated before the action runs, even if the action
		// throws.
		action.actionPerformed(evt);
		
		if (_log.isDebugEnabled()) {
			_log.debug(CLASS_NAME + ".fireActionPerformed - Target Down - Position: " + position); 		
		}
	}
}
