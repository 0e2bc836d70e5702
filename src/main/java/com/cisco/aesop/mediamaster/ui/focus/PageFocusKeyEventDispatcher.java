package com.cisco.aesop.mediamaster.ui.focus;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.ui.focus.utils.PageFocusHandler;

import java.applet.Applet;
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JApplet;

/**
 * 
 * Intercepts key events looking for focus transfer events to decide how to handle them.
 * 
 *
 */
public class PageFocusKeyEventDispatcher implements KeyEventDispatcher {

	/**
	 * The class name of this logical unit.
	 */
	public static final String CLASS_NAME = PageFocusKeyEventDispatcher.class.getName();

	/**
	 * The MMLog reference for logging purposes.
	 */
	public static final MMLog _log = MMLog.Factory.getInstance();
	
	/**
	 * The maximum amount of parents a component that has become detached from the overall component 
	 * hierarchy could theoretically have leading up to the applet.
	 */
	private static final int MAX_PARENT_WALK_LOOP = 20;

	/**
	 * The applet is cast to MMApplet in the visibility checks and in the logging, and to JApplet
	 * in the info logging, so the applet passed in has to be both for those paths to run.
	 */
	Applet applet;
	/**
	 * Resolved once in the constructor with no break component, so this is the applet's outermost
	 * ancestor within twenty steps at that moment; it is not recomputed if the applet is later
	 * moved to another hierarchy.
	 */
	Component appletTopLevelParent;


	/**
	 * Default constructor to store the applet being captured.
	 * @param applet - The {@link Applet} of the context this keyboard dispatcher is active in.
	 */
	public PageFocusKeyEventDispatcher(Applet applet) {
		if(applet == null) {
			throw new IllegalArgumentException("Applet object required");
		}
		this.applet = applet;
		this.appletTopLevelParent = findTopLevelParent(null, applet);
	}

	/**
	 * Main processing method for determining what to do with a key event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Per the KeyEventDispatcher contract, returning true tells the KeyboardFocusManager the
		// event was handled and it takes no further action; every false return below lets normal
		// dispatch and traversal continue.
		if(_log.isInfoEnabled()) {
			_log.log(CLASS_NAME + ".dispatchKeyEvent - IN - KeyEvent: " + event);
		}

		// Focus related events will not be a key typed event
		if(event.getID() == KeyEvent.KEY_TYPED) {
			if(_log.isDebugEnabled()) {
				_log.debug(CLASS_NAME + ".dispatchKeyEvent - OUT - KEY_TYPED");
			}
			// Traversal keys are matched on pressed and released strokes, so typed events are
			// passed on without any parent walk or policy lookup.
			return false;
		}

		int focusEventId = -1;

		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();


		// Not a focus event if no one is currently focused
		if(kfm.getFocusOwner() == null) {
			_log.warn(CLASS_NAME + ".dispatchKeyEvent - OUT - NO_FOCUS_OWNER");
			return false;
		}

		// Inspect if the event occurred from the applet's parent window
		if(!eventFromParentApplet(event, kfm)) {
			// Not a parent of this applet, should not handle this event
			_log.info(CLASS_NAME + ".dispatchKeyEvent - OUT - NOT_FOCUS_PARENT");
			return false; // aka pure passthrough
		}

		// Negative values mean either not a traversal key or a failed precondition; the
		// KeyboardFocusManager traversal ids are zero or greater, so the two ranges cannot
		// collide.
		focusEventId = getFocusEventIdFromKeyEvent(event, kfm);

		if(focusEventId < 0) {
			if(_log.isDebugEnabled()) {
				_log.debug(CLASS_NAME + ".dispatchKeyEvent - OUT - NOT_FOCUS_EVENT - Value: " + focusEventId);
			}
			return false;
		}
		else if(focusEventId == KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS ||
				focusEventId == KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS) {

			// True only when this dispatcher has itself moved focus out past the applet, which
			// stops AWT from moving focus a second time; false lets normal traversal run inside
			// the applet.
			return processForwardKeyEvent(focusEventId, kfm);
		}

		else if(focusEventId == KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS ||
				focusEventId == KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS) {

			return processBackwardKeyEvent(focusEventId, kfm);
		}
		else {
			_log.warn(CLASS_NAME + ".dispatchKeyEvent - OUT - UNHANDLED_FOCUS_EVENT - Value: " + focusEventId);
			return false;
		}
	}

	/**
	 * Finds the top level parent this applet belongs to and compares it to the parent found 
	 * on the event.
	 * 
	 * @param event {@link KeyEvent}
	 * @param kfm {@link KeyboardFocusManager}
	 * @return boolean true if the event occurred within the parent window this applet exists on, otherwise false.
	 */
	private boolean eventFromParentApplet(KeyEvent event, KeyboardFocusManager kfm) {

		if(_log.isDebugEnabled()) {

			_log.log(CLASS_NAME + ".eventFromParentApplet - IN" + 
					" - KeyboardFocusManager: " + (kfm == null ? "null" : kfm.getClass().getName()) +
					", AppletID: " + ((MMApplet)this.applet).getAppletId() + 
					", KeyEvent: " + (event == null ? "null" : event.paramString()));
		}

		if(event == null) {

			_log.warn(CLASS_NAME + ".eventFromParentApplet - OUT - Missing required kev parameter -" + 
					" KeyboardFocusManager: " + (kfm == null ? "null" : kfm.getClass().getName()) +
					", AppletID: " + ((MMApplet)this.applet).getAppletId() + 
					", KeyEvent: " + (event == null ? "null" : event.paramString()));
			return false;
		}
		KeyboardFocusManager _kfm = kfm;
		if(_kfm == null) {
			_kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			if(_kfm == null) {
				_log.warn(CLASS_NAME + ".eventFromParentApplet - OUT - Missing required kfm parameter (and backup failed) -" +
						" KeyboardFocusManager: " + (_kfm == null ? "null" : _kfm.getClass().getName()) +
						", AppletID: " + ((MMApplet)this.applet).getAppletId() + 
						", KeyEvent: " + event);
				return false;
			}
		}

		// Without a source component the window cannot be compared, so the event is accepted
		// rather than dropped; the same lenient rule applies whenever a parent cannot be resolved
		// below.
		Component eventParentC = event.getComponent();
		if(eventParentC == null) {
			_log.error(CLASS_NAME + ".eventFromParentApplet - OUT - Missing event Component object, can't inspect parent window condition - " +
					"Returning accept of event");
			return true;
		}

		// Make sure that we are on the same parent window
		if(this.applet == null) {

			if(this.appletTopLevelParent == null) {
				_log.error(CLASS_NAME + ".eventFromParentApplet - OUT - Could not find context parent component, invalid - " +
						"Returning accept of event");
				return true;
			}
		}
		else {
			if(_log.isInfoEnabled()) {
				_log.info(CLASS_NAME + ".eventFromParentApplet - Applet Top Parent: " + this.appletTopLevelParent.getClass().getName() +
						", Applet Container: " + ((JApplet)this.applet).getContentPane().getClass().getName() + 
						", Applet: " + this.applet.getClass().getName());
			}
		}

		// Walking parents until we hit the applet or the top level object
		Component foundTopLevelC = findTopLevelParent(this.applet, eventParentC);

		// The applet is passed as the break component, so an event from inside the applet stops
		// its walk at the applet, and the equality test further down then matches the applet
		// itself.
		if(foundTopLevelC == null) {
			_log.error(CLASS_NAME + ".eventFromParentApplet - OUT - Could not find event parent component, invalid - " +
					"Returning accept of event");
			return true;
		}

		// Used only in the debug log below; it does not affect the result.
		Component contextParentC = this.applet; // assume through simple inheritance

		boolean sameParent = false; // do we match to applet?

		if(this.applet != null) { // make sure no NPE

			// does applet match event's parent?
			sameParent = this.applet.equals(foundTopLevelC);
		}

		// Events from outside the applet still match when their walk ends at the same outermost
		// ancestor recorded for the applet, so keys pressed elsewhere in the same window are
		// handled too.
		if(!sameParent && this.appletTopLevelParent != null) {

			// does applet parent match event's parent?
			sameParent = this.appletTopLevelParent.equals(foundTopLevelC);
			contextParentC = this.appletTopLevelParent; // make sure we replace with our top parent, not just root context
		}

		if(_log.isDebugEnabled()) {
			_log.debug(CLASS_NAME + ".eventFromParentApplet - AppletID: " + ((MMApplet)this.applet).getAppletId() +
					", Same Top Level Parent: " + sameParent + 
					", Event Parent Component: " + foundTopLevelC.getClass().getName() + 
					", Context Parent Component: " + contextParentC.getClass().getName());
		}

		if(_log.isDebugEnabled()) {
			_log.log(CLASS_NAME + ".eventFromParentApplet - OUT" + 
					" - KeyboardFocusManager: " + _kfm.getClass().getName() +
					", AppletID: " + ((MMApplet)this.applet).getAppletId() + 
					", KeyEvent: " + event +
					", Same Parent: " + sameParent);
		}
		return sameParent;
	}



	/**
	 * Determines whether this key event corresponds to an event associated to 
	 * changing focus or not. 
	 * 
	 * Currently, determines if it's associated to the different traversal concepts of
	 * how focus transfers occur.
	 * 
	 * @param kev {@link KeyEvent} 
	 * @param kfm {@link KeyboardFocusManager}
	 * @return int that represents the FORWARD, BACKWARD, CYCLE_UP, CYCLE_DOWN
	 * traversal events (as defined by this implementation),
	 * or less than zero if an unrelated, non-focus events (primarily for error conditions)
	 * 
	 * @see KeyboardFocusManager FORWARD_TRAVERSAL_KEYS, BACKWARD_TRAVERSAL_KEYS, UP_CYCLE_TRAVERSAL_KEYS, DOWN_CYCLE_TRAVERSAL_KEYS
	 */
	private int getFocusEventIdFromKeyEvent(KeyEvent kev, KeyboardFocusManager kfm) {

		if(_log.isDebugEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.debug(CLASS_NAME + ".getFocusEventIdFromKeyEvent - IN - " +
					"KeyboardFocusManager: " + kfmName + ", KeyEvent: " + 
					(kev==null?"null":kev.paramString()));
		}

		if(kev == null) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.warn(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - Missing required kev parameter - " +
					"KeyboardFocusManager: " + kfmName + ", KeyEvent: " + 
					(kev==null?"null":kev.paramString()));

			// Return codes: -1 not a traversal key, -2 null event, -3 no focus manager available,
			// -4 focus owner has traversal keys disabled, -5 event already consumed, -6 no focus
			// owner.
			return -2;
		}

		KeyboardFocusManager _kfm = kfm;
		if(_kfm == null) {

			KeyboardFocusManager currentKFM = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			if(currentKFM == null) {

				String kfmName = "null";
				if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

				_log.warn(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - Missing required kfm parameter (and backup failed) - " +
						"KeyboardFocusManager: " + kfmName + ", KeyEvent: " + kev);
				return -3;
			}
			else {
				_kfm = currentKFM;
			}
		}

		// Don't continue if there is no focus owner to evaluate
		Component fc = _kfm.getFocusOwner();
		if(fc == null) {

			String kfmName = "null";
			if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

			_log.warn(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - NO_FOCUS_OWNER - KeyboardFocusManager: " + kfmName + ", KeyEvent: " + kev);
			return -6;
		}
		else {
			if(_log.isInfoEnabled()) {
				_log.info(CLASS_NAME + ".getFocusEventIdFromKeyEvent - Focus Owner: " + fc.getClass().getName());
			}
		}

		// A component with traversal keys disabled receives keys such as Tab itself, so its events
		// are not treated as focus moves.
		if(!fc.getFocusTraversalKeysEnabled()) {

			String kfmName = "null";
			if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

			_log.warn(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - FOCUS_TRAVERSAL_KEYS_DISABLED - KeyboardFocusManager: " + kfmName + ", KeyEvent: " + kev);
			return -4;
		}

		// An event consumed by an earlier dispatcher or listener is left alone, so it does not
		// move focus twice.
		if(kev.isConsumed()) {

			String kfmName = "null";
			if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

			_log.warn(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - KEY_EVENT_ALREADY_CONSUMED - KeyboardFocusManager: " + kfmName + ", KeyEvent: " + kev);
			return -5;
		}

		// For a pressed or released event this stroke carries the key code, modifiers and release
		// flag, which is how the traversal key sets are keyed; with the default bindings Shift+Tab
		// pressed matches only the backward set. The sets are tested forward, backward, up, then
		// down, so a stroke present in several sets resolves to the first one.
		AWTKeyStroke akstroke = AWTKeyStroke.getAWTKeyStrokeForEvent(kev);

		AWTKeyStroke typedstroke = AWTKeyStroke.getAWTKeyStroke(akstroke.getKeyCode(), akstroke.getModifiers(), 
				!akstroke.isOnKeyRelease());

		// Is this a forward cycle event?
		if(fc.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS).contains(akstroke)) {

			if(_log.isDebugEnabled()) {

				String kfmName = "null";
				if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - KeyboardFocusManager: " + kfmName + ", KeyEvent: " +
						kev + ", FORWARD_CYCLE Event");
			}
			return KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS;
		}

		// Is this a backward cycle event?
		else if(fc.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS).contains(akstroke)) {

			if(_log.isDebugEnabled()) {

				String kfmName = "null";
				if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - KeyboardFocusManager: " + kfmName + ", KeyEvent: " +
						kev + ", BACKWARD_CYCLE Event");
			}
			return KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS;
		}

		// Is this an UP_CYCLE event?
		else if(fc.getFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS).contains(akstroke)) {

			if(_log.isDebugEnabled()) {

				String kfmName = "null";
				if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - KeyboardFocusManager: " + kfmName + ", KeyEvent: " +
						kev + ", UP_CYCLE Event");
			}
			return KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS;
		}

		// Is this a DOWN_CYCLE (explicit) event?
		else if(fc.getFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS).contains(akstroke)) {

			if(_log.isDebugEnabled()) {

				String kfmName = "null";
				if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - KeyboardFocusManager: " + kfmName + ", KeyEvent: " +
						kev + ", DOWN_CYCLE Event");
			}
			return KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS;
		}

		else {

			if(_log.isDebugEnabled()) {

				String kfmName = "null";
				if(_kfm != null) { kfmName = _kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".getFocusEventIdFromKeyEvent - OUT - KeyboardFocusManager: " + kfmName + ", KeyEvent: " +
						kev + ", Not a Focus Traversal Event");
			}
			return -1;
		}
	}

	/**
	 * Delegate to handle forward focus possibilities before, during, or after this applet when it's relevant.
	 * 
	 * @param focusEventId int of the calling event (FORWARD or DOWN {@link KeyboardFocusManager} int values)
	 * @param kfm {@link KeyboardFocusManager}
	 * @return boolean true if focus was transfered forward without passing it through to handle internally, or false
	 * if should pass on through/handle internally as it should be in the downward/forwardward path.
	 */
	private boolean processForwardKeyEvent(int focusEventId, KeyboardFocusManager kfm) {

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".processForwardKeyEvent - IN - FocusEventId: " + focusEventId +
					", KeyboardFocusManager: " + kfmName);
		}

		boolean focusTransfered = false;

		// Focus is moved here only when the owner is the last component of the current cycle root
		// or the applet cannot hold focus. In all other cases the result stays false.
		boolean shouldFocusBeforeTransfer = shouldFocusAfterApplet(focusEventId, kfm);

		if(shouldFocusBeforeTransfer) {
			focusTransfered = focusNextElement(kfm);
		}

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".processForwardKeyEvent - OUT - FocusEventId: " + focusEventId +
					", KeyboardFocusManager: " + kfmName + ", Focus Handled: " + focusTransfered);
		}
		return focusTransfered;
	}

	/**
	 * Delegate to handle backward focus possibilities before, during, or after this applet when it's relevant.
	 * 
	 * @param focusEventId int of the calling event (BACKWARD or UP {@link KeyboardFocusManager} int values)
	 * @param kfm {@link KeyboardFocusManager}
	 * @return boolean true if focus was transfered backward without passing it through to handle internally, or false
	 * if should pass on through/handle internally as it should be in the backward/up path.
	 */
	private boolean processBackwardKeyEvent(int focusEventId, KeyboardFocusManager kfm) {

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".processBackwardKeyEvent - IN - FocusEventId: " + focusEventId +
					", KeyboardFocusManager: " + kfmName);
		}

		boolean focusTransfered = false;

		// Mirror of the forward case: this uses the first component of the cycle root instead of
		// the last.
		boolean shouldFocusAfterTransfer = shouldFocusBeforeApplet(focusEventId, kfm);

		if(shouldFocusAfterTransfer) {

			focusTransfered = focusPreviousElement(kfm);
		}

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".processBackwardKeyEvent - OUT - FocusEventId: " + focusEventId +
					", KeyboardFocusManager: " + kfmName + ", Focus Handled: " + focusTransfered);
		}
		return focusTransfered;
	}



	/**
	 * Delegate to determine if a forward focus traversal event has occurred that is leaving this applet for another element
	 * 
	 * @param focusEventId int FORWARD or DOWN cycle event id.
	 * @param _kfm {@link KeyboardFocusManager}
	 * @return boolean <code>true</code> if focus is designated to this applet and is about to leave this applet as focus moves somewhere else forward in the UI.
	 */
	private boolean shouldFocusAfterApplet(int focusEventId, KeyboardFocusManager _kfm) {


		if(_log.isDebugEnabled()) {

			String _kfmName = "null";
			if(_kfm != null) { _kfmName = _kfm.getClass().getName(); }

			_log.debug(CLASS_NAME + ".shouldFocusAfterApplet - IN" + " - FocusEventId: " + focusEventId +
					", KeyboardFocusManager: " + _kfmName);
		}

		// The range test rejects the negative codes from getFocusEventIdFromKeyEvent. Only forward
		// and down-cycle ids go further; any other id is logged and returns false.
		if(focusEventId >= 0 && (focusEventId == KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS || focusEventId == KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS)) {

			KeyboardFocusManager kfm = _kfm;
			if(kfm == null) {

				KeyboardFocusManager kfmCurrent = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				if(kfmCurrent == null) {

					String _kfmName = "null";
					if(kfm != null) { _kfmName = kfm.getClass().getName(); }

					_log.error(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - INVALID_KEYBOARDFOCUSMANAGER" +
							" - FocusEventId: " + focusEventId + ", KeyboardFocusManager: " + _kfmName);

					return false;
				}
				else {
					kfm = kfmCurrent;
				}
			}

			// Make sure the applet even matters to what we do to it using this focus logic

			if(!(this.applet.isFocusable() && this.applet.isVisible() && ((MMApplet)this.applet).getUIManager().getUIPanel().isFocusable() && 
					!((MMApplet)this.applet).getUIManager().getUIController().getUITypeId().equals("hidden"))) {

				// Make note in this case we should always let them pass to next one when they come through
				if(_log.isInfoEnabled()) {
					_log.info(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - APPLET_NOT_VISIBLE");
				}
				// An applet that is not focusable, not visible, whose UI panel is not focusable,
				// or whose UI type id is "hidden" cannot hold focus, so true makes the caller push
				// focus past it.
				return true;
			}

			// Get the focus cycle root and validate
			Container fcctx = kfm.getCurrentFocusCycleRoot();
			if(fcctx == null) {
				_log.warn(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - NO_CYCLE_ROOT");
				return false;
			}

			// Focus traversal will be handled elsewhere
			if(fcctx.getClass().getName().startsWith("com.cisco.aesop.mediamaster.ui.")) {
				// The match is on the class-name prefix, so any cycle root class under that
				// package, including subpackages, is excluded.
				if(_log.isInfoEnabled()) {
					_log.info(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - CYCLE_ROOT_NOT_APPLET" +
							" - FocusCycleRoot Class: " + fcctx.getClass().getName());
				}
				return false;
			}
			else {
				if(_log.isInfoEnabled()) {
					_log.info(CLASS_NAME + ".shouldFocusAfterApplet" + " - FocusCycleRoot Class: " + fcctx.getClass().getName());
				}
			}

			FocusTraversalPolicy ftpolicy = fcctx.getFocusTraversalPolicy();
			if(ftpolicy == null) {

				_log.warn(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - NO_FOCUS_POLICY" +
						" - FocusCycleRoot Class: " + fcctx.getClass().getName());
				return false;
			}

			Component focusPermanentOwner = kfm.getPermanentFocusOwner();
			if(_log.isDebugEnabled()) {
				_log.debug(CLASS_NAME + ".shouldFocusAfterApplet - Current Focus Owner: " + 
						(focusPermanentOwner == null ? "null" : focusPermanentOwner.getClass().getName()));
			}
			if(focusPermanentOwner != null) {

				// The last component is taken from the current cycle root's policy, not from the
				// applet, so true means the permanent owner sits at the end of that cycle.
				Component lastC = ftpolicy.getLastComponent(fcctx);
				if(_log.isDebugEnabled()) {
					_log.debug(CLASS_NAME + ".shouldFocusAfterApplet - Last Component: " + 
							(lastC == null ? "null" : lastC.getClass().getName()));
				}
				if(lastC != null) {

					// Make sure we are leaving the applet and not just continuing to stay in it
					if(lastC.equals(focusPermanentOwner)) {
						if(_log.isDebugEnabled()) {
							_log.debug(CLASS_NAME + ".shouldFocusAfterApplet - OUT - FocusEventId: " + focusEventId +
									", KeyboardFocusManager: " + (kfm==null?"null":kfm.getClass().getName()) +
									", Return: true");
						}
						return true;
					}
				}
			}

			if(_log.isDebugEnabled()) {

				String _kfmName = "null";
				if(kfm != null) { _kfmName = kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - FocusEventId: " + focusEventId +
						", KeyboardFocusManager: " + _kfmName + ", Return: false");
			}
			// A null permanent owner or a null last component also ends here with false, leaving
			// traversal to AWT.
			return false;
		}
		else {
			_log.warn(CLASS_NAME + ".shouldFocusAfterApplet - OUT" + " - INVALID_FOCUS_EVENT_ID" + 
					" - FocusEventId: " + focusEventId + ", KeyboardFocusManager: " + 
					(_kfm == null ? "null" : _kfm.getClass().getName()));
			return false;
		}
	}


	/**
	 * Delegate to determine if a backward or up focus traversal event has occurred that is leaving this applet for another element
	 * 
	 * @param focusEventId int BACKWARD or UP cycle event id.
	 * @param _kfm {@link KeyboardFocusManager}
	 * @return boolean <code>true</code> if focus is designated to this applet and is about to leave this applet as focus moves somewhere else backward in the UI.
	 */
	private boolean shouldFocusBeforeApplet(int focusEventId, KeyboardFocusManager _kfm) {

		if(_log.isDebugEnabled()) {

			String _kfmName = "null";
			if(_kfm != null) { _kfmName = _kfm.getClass().getName(); }

			_log.debug(CLASS_NAME + ".shouldFocusBeforeApplet - IN" + " - FocusEventId: " + focusEventId +
					", KeyboardFocusManager: " + _kfmName);
		}

		if(focusEventId >= 0 && (focusEventId == KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS || focusEventId == KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS)) {

			KeyboardFocusManager kfm = _kfm;
			if(kfm == null) {

				KeyboardFocusManager kfmCurrent = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				if(kfmCurrent == null) {

					String _kfmName = "null";
					if(kfm != null) { _kfmName = kfm.getClass().getName(); }

					_log.error(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - INVALID_KEYBOARDFOCUSMANAGER" +
							" - FocusEventId: " + focusEventId + ", KeyboardFocusManager: " + _kfmName);

					return false;
				}
				else {
					kfm = kfmCurrent;
				}
			}

			// Make sure the applet even matters to what we do to it using this focus logic

			if(!(this.applet.isFocusable() && this.applet.isVisible() && ((MMApplet)this.applet).getUIManager().getUIPanel().isFocusable() && 
					!((MMApplet)this.applet).getUIManager().getUIController().getUITypeId().equals("hidden"))) {

				// Make note in this case we should always let them pass to next one when they come through
				if(_log.isInfoEnabled()) {
					_log.info(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - APPLET_NOT_VISIBLE");
				}
				// Same rule as in the forward case: an applet that cannot hold focus is always
				// stepped over.
				return true;
			}

			// Get the focus cycle root and validate
			Container fcctx = kfm.getCurrentFocusCycleRoot();
			if(fcctx == null) {
				_log.warn(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - NO_CYCLE_ROOT");
				return false;
			}

			// Focus traversal will be handled elsewhere
			if(fcctx.getClass().getName().startsWith("com.cisco.aesop.mediamaster.ui.")) {
				if(_log.isInfoEnabled()) {
					_log.info(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - CYCLE_ROOT_NOT_APPLET" +
							" - FocusCycleRoot Class: " + fcctx.getClass().getName());
				}
				return false;
			}
			else {
				if(_log.isInfoEnabled()) {
					_log.info(CLASS_NAME + ".shouldFocusBeforeApplet" + " - FocusCycleRoot Class: " + fcctx.getClass().getName());
				}
			}

			FocusTraversalPolicy ftpolicy = fcctx.getFocusTraversalPolicy();
			if(ftpolicy == null) {

				_log.warn(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - NO_FOCUS_POLICY" +
						" - FocusCycleRoot Class: " + fcctx.getClass().getName());
				return false;
			}

			Component focusPermanentOwner = kfm.getPermanentFocusOwner();
			if(_log.isDebugEnabled()) {
				_log.debug(CLASS_NAME + ".shouldFocusBeforeApplet - Current Focus Owner: " + 
						(focusPermanentOwner == null ? "null" : focusPermanentOwner.getClass().getName()));
			}
			if(focusPermanentOwner != null) {

				// True only when the permanent owner is the first component of the current cycle
				// root, so a backward or up key at that point leaves the cycle.
				Component firstC = ftpolicy.getFirstComponent(fcctx);
				if(_log.isDebugEnabled()) {
					_log.debug(CLASS_NAME + ".shouldFocusBeforeApplet - First Component: " + 
							(firstC == null ? "null" : firstC.getClass().getName()));
				}
				if(firstC != null) {

					// Make sure we are leaving the applet and not just continuing to stay in it
					if(firstC.equals(focusPermanentOwner)) {
						if(_log.isDebugEnabled()) {
							_log.debug(CLASS_NAME + ".shouldFocusBeforeApplet - OUT - FocusEventId: " + focusEventId +
									", KeyboardFocusManager: " + (kfm==null?"null":kfm.getClass().getName()) +
									", Return: true");
						}
						return true;
					}
				}
			}

			if(_log.isDebugEnabled()) {

				String _kfmName = "null";
				if(kfm != null) { _kfmName = kfm.getClass().getName(); }

				_log.debug(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - FocusEventId: " + focusEventId +
						", KeyboardFocusManager: " + _kfmName + ", Return: false");
			}
			return false;
		}
		else {
			_log.warn(CLASS_NAME + ".shouldFocusBeforeApplet - OUT" + " - INVALID_FOCUS_EVENT_ID" + 
					" - FocusEventId: " + focusEventId + ", KeyboardFocusManager: " + 
					(_kfm == null ? "null" : _kfm.getClass().getName()));
			return false;
		}
	}



	/**
	 * Default method to manually set the previous focus element after applet consumed focus event due
	 * to some internal custom handling of the event that made it such that we wanted to force it in a different direction 
	 * (and not loop).
	 * 
	 * @param kfm {@link KeyboardFocusManager}
	 * @return boolean <code>true</code> if was able to pull focus to the previous element from whatever element it was on.
	 */
	public boolean focusPreviousElement(KeyboardFocusManager kfm) {

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".focusPreviousElement - IN" + " - KeyboardFocusManager: " + kfmName);
		}
		// The result is returned as the dispatch result, so a failed transfer lets the key pass on
		// to normal traversal.
		boolean focused = PageFocusHandler.transferFocusBackward(this.applet, kfm);

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".focusPreviousElement - OUT" + " - KeyboardFocusManager: " + kfmName + ", Focused: " + focused);
		}
		return focused;
	}

	/**
	 * Default method to manually set the next focus element after applet consumed focus event due
	 * to some internal custom handling of the event that made it such that we wanted to force it in a different direction 
	 * (and not loop).
	 * 
	 * @param kfm {@link KeyboardFocusManager}
	 * @return boolean <code>true</code> if was able to push focus to the next element from whatever element it was on.
	 */
	public boolean focusNextElement(KeyboardFocusManager kfm) {

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".focusNextElement - IN" + " - KeyboardFocusManager: " + kfmName);
		}

		// The result is returned as the dispatch result, so a failed transfer lets the key pass on
		// to normal traversal.
		boolean focused = PageFocusHandler.transferFocus(this.applet, kfm);

		if(_log.isInfoEnabled()) {

			String kfmName = "null";
			if(kfm != null) { kfmName = kfm.getClass().getName(); }

			_log.info(CLASS_NAME + ".focusNextElement - OUT" + " - KeyboardFocusManager: " + kfmName + ", Focused: " + focused);
		}
		return focused;
	}

	/**
	 * Searches through parents until it finds the top level parent (or the break component), making sure
	 * it doesn't loop out of the maximum parent loop amount.
	 * 
	 * @param breakC {@link Component} to stop at when reached, may be null.
	 * @param comp {@link Component}
	 * @return {@link Component} or null if comp is null.
	 */
	private Component findTopLevelParent(Component breakC, Component comp) {

		if(_log.isInfoEnabled()) {
			_log.info(CLASS_NAME + ".findTopLevelParent - IN - Component: " + 
					(comp == null ? "null" : comp.getClass().getName()));
		}
		if(comp == null) {
			return null;
		}
		
		// A component equal to the break component is returned as is, without walking.
		if(breakC != null && comp.equals(breakC)) {
			return comp;
		}

		Component parent = comp;
		// The walk is bounded so a very deep or cyclic parent chain cannot loop forever. For
		// example, a component with three ancestors returns the third one, with loop ending at 17.
		int loop = MAX_PARENT_WALK_LOOP;

		while(parent.getParent() != null && loop > 0) {

			parent = parent.getParent();
			if(_log.isDebugEnabled()) {
				_log.debug(CLASS_NAME + ".findTopLevelParent - Iteration: " + (MAX_PARENT_WALK_LOOP-loop) + ", Parent: " +
								parent.getClass().getName());
			}
			loop--;
			
			// The check runs after the step, so when breakC is an ancestor the result is breakC
			// itself, not its parent.
			if(breakC != null && parent.equals(breakC)) {
				break;
			}
		}

		// When the bound is reached, the returned component is only the twentieth ancestor, which
		// need not be the real top of the hierarchy.
		if(loop <= 0) {
			_log.error(CLASS_NAME + ".findTopLevelParent - OUT - Could not resolve parent, reached max loop: " + MAX_PARENT_WALK_LOOP +
					", At Component: " + parent.getClass().getName());
		}

		if(_log.isInfoEnabled()) {
			_log.info(CLASS_NAME + ".findTopLevelParent - OUT - Component: " + 
					(comp == null ? "null" : comp.getClass().getName()) +
					", TopLevel [" + (MAX_PARENT_WALK_LOOP - loop) + "]: " + parent.getClass().getName());
		}
		// The result is never null for a non-null comp; at worst it is comp itself when comp has
		// no parent.
		return parent;
	}
}
