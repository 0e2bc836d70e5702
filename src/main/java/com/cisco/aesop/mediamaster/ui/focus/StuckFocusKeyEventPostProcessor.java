package com.cisco.aesop.mediamaster.ui.focus;

import java.awt.Component;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * <br><strong>Class Description: </strong>
 * 
 * Elements can get a hold of focus that they are not allowed to have.
 * For instance, a button may be clicked and then disabled
 * while it still has focus, leaving it no way to relinquish the focus.
 * This class will listen for each and every keyboard event and if
 * focus is held by a disabled component, it will relinquish focus.
 *
 * 
 */

public final class StuckFocusKeyEventPostProcessor implements KeyEventPostProcessor
{
    /**
    * <br><strong>Purpose:</strong>
    *
    * Check to make sure that the currently focused element
    * is enabled.  If it is disabled, relinquish focus.
    *
    * @param e Key Event that was generated.
    * @return Always returns FALSE.
    */
    public boolean postProcessKeyEvent(KeyEvent e)
    {        
        // This runs after each key event has been dispatched, so it sees focus as the event
        // handling left it.
        KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component c = fm.getPermanentFocusOwner();
        if (c != null && !c.isEnabled())
        {
            // transferFocus moves focus to the next component in the traversal cycle.
            c.transferFocus();  // Release the permanent focus
        }
        // Returning false lets any other post-processors and the default handling still act on the
        // event.
        return false;
    }
}
