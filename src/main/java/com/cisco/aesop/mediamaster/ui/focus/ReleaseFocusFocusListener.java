/*
 * Focus listener for the applet that logs every focus gain and loss at info level and reports an
 * error when the applet gains focus while it is neither focusable nor visible. It does not move
 * focus itself.
 */
package com.cisco.aesop.mediamaster.ui.focus;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class ReleaseFocusFocusListener implements FocusListener
{
    public static final String CLASS_NAME = ReleaseFocusFocusListener.class.getName();
    public static final MMLog _log = MMLog.Factory.getInstance();
    MMApplet applet;
    Component previousFocusElement;

    public ReleaseFocusFocusListener(MMApplet applet)
    {
        this.applet = applet;
    }

    public void focusGained(FocusEvent e)
    {
        if (_log.isInfoEnabled())
        {
            _log.info(CLASS_NAME + ".focusGained() - Event: " + e);
        }

        // Without an applet only the log line above is written.
        if (applet == null)
        {
            return;
        }

        boolean focusable = applet.isFocusable();
        boolean visible = applet.isVisible();

        // Both flags must be false; a hidden but focusable applet, or a visible but unfocusable
        // one, is not reported.
        if (!focusable && !visible)
        {
            // What?!  We got focus while we were really hidden!
            _log.error(CLASS_NAME + ".focusGained - Applet obtained focus while hidden - FocusEvent: " + e.paramString());
        }
    }

    public void focusLost(FocusEvent e)
    {
        if(_log.isInfoEnabled())
        {
            _log.info(CLASS_NAME + ".focusLost() - Event: " + e);
        }
    }



}
