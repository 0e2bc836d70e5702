package com.cisco.aesop.mediamaster.ui.focus.utils;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.utils.JavascriptUtils;

import java.applet.Applet;
import java.awt.KeyboardFocusManager;

/**
 * Hands the keyboard focus from the applet back to the page around it.
 */
public class PageFocusHandler {

	public static final MMLog _log = MMLog.Factory.getInstance();

	public static boolean transferFocus(Applet applet, KeyboardFocusManager kfm) {
		return toPage(applet, kfm);
	}

	public static boolean transferFocusBackward(Applet applet, KeyboardFocusManager kfm) {
		return toPage(applet, kfm);
	}

	/**
	 * Clears the applet's focus owner and gives the page window the focus.
	 */
	private static boolean toPage(Applet applet, KeyboardFocusManager kfm) {
		try {
			if (kfm != null) {
				kfm.clearGlobalFocusOwner();
			}
			JavascriptUtils.eval(applet, "window.focus()", false);
			return true;
		} catch (Exception ex) {
			_log.warn(PageFocusHandler.class.getName() + ".toPage - failed: " + ex.getMessage());
			return false;
		}
	}
}
