package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;
import com.cisco.aesop.mediamaster.ui.utils.UIComponentUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * StatusPanel is a UI element for generic system message display.
 */
public class StatusPanel extends JPanel implements UIComponent {
	public static final String RESOURCE_BASE_KEY = "gui.status";
	public static final String RESOURCE_PANEL_KEY = RESOURCE_BASE_KEY + ".panel";
	public static final String RESOURCE_LABEL_KEY = RESOURCE_BASE_KEY + ".label";
	public static final String DEFAULT_EXTRAINFO_SEPARATOR = " ";
	public static final String DEFAULT_PROGRESS_SEPARATOR = "...";
	public static final String DEFAULT_PROGRESS_CLEAR = "   ";
	public static final String DEFAULT_STATUS_CLEAR = "            ";
	public static final String TESTING_STATUS_CLEAR = "      5     ";
	
	// Clearing status label option
	public static final int CLEAR           = 0;
	
	// Status codes that show the activity animation
	public static final int BUFFERING		= 1;
	public static final int DOWNLOADING		= 2;
	public static final int UPLOADING 		= 3;
	
	// Status bar display options
	public static final int PAUSED			= 4;
	public static final int PLAYING			= 5;
	public static final int RECORDING		= 6;
	public static final int STOPPED			= 7;
	public static final int STOPPING		= 8;
	public static final int CONNECTING		= 9;
	public static final int CONNECTING_PHONE= 10;
	
	/**
	 * This must stay one more than the highest status code. statusTitles is sized by it, and
	 * setStatus rejects codes outside 0..STATUS_COUNT-1.
	 */
	protected static final int STATUS_COUNT	= 11;
	
	protected static final String STATUS_ELEMENT = "status.message.label";
	protected static final String ACTIVITY_ELEMENT = "status.activity.label";
	
	/**
	 * Root controller
	 */
	UIController uiController = null;
	
	/**
	 * Collection of UI elements
	 */
	Map uiElements = null;

	/**
	 * Messages and icons
	 */
	MediaMasterResourceBundle resources_ = null;
	
	String extraInfoSeparator = DEFAULT_EXTRAINFO_SEPARATOR;
	String progressSeparator = DEFAULT_PROGRESS_SEPARATOR;

	String progressBytesFormat = null;
	String progressPercentFormat = null;
	
	String[] progressAsciiFrames = null;
	String[] statusTitles = null;
	int statusCode;
	
	JLabel statusLabel;
	JLabel progressFrameLabel;
	ActivityUpdater activityUpdater;

	public StatusPanel(UIController controller, MediaMasterResourceBundle resources) {
		uiController = controller;
		if (resources == null) {
			// Use application default
			resources = MediaMasterResourceBundle.getInstance();
		}
		resources_ = resources;
		uiElements = new HashMap();
		init();
		
		// Elements start disabled but visible. Calls for ids that were never registered, such as
		// when no controller was given, do nothing.
		setUIElementEnabled("status.panel.id", false);
		setUIElementEnabled(STATUS_ELEMENT, false);
		setUIElementEnabled(ACTIVITY_ELEMENT, false);
		
		setUIElementVisible("status.panel.id", true);
		setUIElementVisible(STATUS_ELEMENT, true);
		setUIElementVisible(ACTIVITY_ELEMENT, true);
	}

	/**
	 * Component initialization on creation.
	 */
	protected void init() {
		// Size and layout are applied even without a controller. Labels, the animation updater and
		// registered elements are created only with one.
		initDimensions();
		initLayout();
		if (uiController == null) {
			return;
		}
		initLabels();
		initPanel();
	}
	
	private void initDimensions() {
		Dimension dims[] =
			DimensionParser.getDimensions(RESOURCE_PANEL_KEY, 370, 17);
		Dimension dim = null;
		// The parser gets 370x17 and falls back to 300x17 only if it returns nothing. Setting
		// minimum, preferred and maximum to the same size keeps layouts from stretching or
		// shrinking the bar.
		if (dims != null && dims.length > 0) {
			dim = dims[0];
		} else {
			dim = new Dimension(300, 17);
		}
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
	}
	
	private void initLayout() {
		setLayout(new BorderLayout(2, 1));
	}
	
	private void initLabels() {
		String strKey = StatusPanel.RESOURCE_LABEL_KEY + ".progress";
		
		progressSeparator = resources_.getString(strKey+".separator");
		progressBytesFormat = resources_.getString(strKey+".bytes");
		progressPercentFormat = resources_.getString(strKey+".percent");
		progressAsciiFrames = parseActivityAsciiFrames(strKey);

		// Index 0 is the blank frame in both the parsed and the default set, and the animation
		// never shows it.
		if (progressAsciiFrames == null) {
			progressAsciiFrames = new String[2];
			progressAsciiFrames[0] = DEFAULT_PROGRESS_CLEAR;
			progressAsciiFrames[1] = " + ";
		}
		
		statusTitles = new String[STATUS_COUNT];
		// CLEAR uses a fixed run of spaces rather than an empty string, so the label keeps some
		// width when cleared.
		statusTitles[CLEAR] = DEFAULT_STATUS_CLEAR;
		statusTitles[BUFFERING] = resources_.getString(RESOURCE_LABEL_KEY+".buffering");
		statusTitles[DOWNLOADING] = resources_.getString(RESOURCE_LABEL_KEY+".downloading");
		statusTitles[UPLOADING] = resources_.getString(RESOURCE_LABEL_KEY+".uploading");
		statusTitles[PAUSED] = resources_.getString(RESOURCE_LABEL_KEY+".paused");
		statusTitles[PLAYING] = resources_.getString(RESOURCE_LABEL_KEY+".playing");
		statusTitles[RECORDING] = resources_.getString(RESOURCE_LABEL_KEY+".recording");
		statusTitles[STOPPED] = resources_.getString(RESOURCE_LABEL_KEY+".stopped");
		statusTitles[STOPPING] = resources_.getString(RESOURCE_LABEL_KEY+".stopping");
		statusTitles[CONNECTING] = resources_.getString(RESOURCE_LABEL_KEY+".connecting");
		statusTitles[CONNECTING_PHONE] = resources_.getString(RESOURCE_LABEL_KEY+".connecting.extra");
		
		statusLabel = new JLabel(statusTitles[CLEAR]);
		progressFrameLabel = new JLabel(progressAsciiFrames[0]);
		
		/*
		 * Animation updater;
		 */
		activityUpdater = new ActivityUpdater(progressFrameLabel, progressAsciiFrames);
	}

	private void initPanel() {
		Box statusBox = Box.createHorizontalBox();
		// Glue on both sides centres the message and the activity label in the bar.
		statusBox.add(Box.createHorizontalGlue());
		statusBox.add(statusLabel);
		statusBox.add(Box.createHorizontalStrut(2));
		statusBox.add(progressFrameLabel);
		statusBox.add(Box.createHorizontalGlue());
		add(statusBox, BorderLayout.CENTER);
		// These are the objects the enabled and visible calls act on: the whole box for the
		// message, and the frame label for the activity.
		setUIElement(STATUS_ELEMENT, statusBox);
		setUIElement(ACTIVITY_ELEMENT, progressFrameLabel);
	}

	/**
	 * Set status panel state.
	 * Sets the string representing current status
	 * and, in case status requires animation, updates
	 * the status animation.
	 * 
	 * @param code one of available predefined
	 * 	states of the StatusPanel
	 * @param extra status representation element.
	 * 	Valid for states: CONNECTING_PHONE
	 * 
	 * @return true, if successful
	 */
	public boolean setStatus(int code, Object extra) {
		// Without a controller there are no labels to update.
		if (statusTitles == null || statusLabel == null) {
			return false;
		}
		// An out-of-range code clears the bar and returns false instead of throwing.
		if (code < 0 || code >= STATUS_COUNT) {
			this.setStatus(CLEAR);
			return false;
		}
		String msg = statusTitles[code];
		// Extra text is used only for CONNECTING_PHONE. For example, the connecting title, a
		// space, then the extra value's string form.
		if (code == CONNECTING_PHONE && extra != null) {
			msg = msg + extraInfoSeparator + extra.toString();
		}
		// Enabling/disabling system update animation
		boolean enableProgress = false;
		// Only the three transfer states animate. Their message gets the progress separator
		// appended, "..." unless the resources define another.
		if (code == BUFFERING ||
				code == DOWNLOADING ||
				code == UPLOADING) {
			enableProgress = true;
			msg += progressSeparator;
		}
		statusLabel.setText(msg);
		// For every other state the activity label is hidden and the animation thread is asked to
		// stop.
		setUIElementVisible(ACTIVITY_ELEMENT, enableProgress);
		if (activityUpdater != null) {
			activityUpdater.setActive(enableProgress);
		}
		return true;
	}
	
	/**
	 * Set status panel state.
	 * Sets the string representing current status
	 * and, in case status requires animation, updates
	 * the status animation.
	 * 
	 * @param code one of available predefined
	 * 	states of the StatusPanel
	 * @return true, if successful
	 */
	public boolean setStatus(int code) {
		return setStatus(code, null);
	}
	
	public void setBackground(Color color) {
		// A null color is ignored and the current one kept. The labels may not exist yet, for
		// example while JPanel's constructor applies look-and-feel colors or when no controller
		// was given.
		if (color == null) {
			return;
		}
		super.setBackground(color);
		if (statusLabel != null) {
			statusLabel.setBackground(color);
		}
		if (progressFrameLabel != null) {
			progressFrameLabel.setBackground(color);
		}
		UIComponentUtils.setUIElementsBackground(uiElements, color);
	}
	
	public void setForeground(Color color) {
		if (color == null) {
			return;
		}
		super.setForeground(color);
		if (statusLabel != null) {
			statusLabel.setForeground(color);
		}
		if (progressFrameLabel != null) {
			progressFrameLabel.setForeground(color);
		}
		UIComponentUtils.setUIElementsForeground(uiElements, color);
	}
	
	private String[] parseActivityAsciiFrames(String key) {
		String resValue = resources_.getString(key + ".activity.ascii.frames");
		if (resValue == null ||
				resValue.trim().length() <= 0) {
			return null;
		}
		// Tokenize the string. Any of ", " is a legal delimiter.
		// The first element is the "zero-frame".
		StringTokenizer tokenizer = new StringTokenizer(resValue, ", ");

		// Collect the frames
		int count = 0;
		if ((count = tokenizer.countTokens()) <= 0) {
			return null;
		}
		// Total array length includes one extra element for the clear label
		String frames[] = new String[count+1];
		frames[0] = DEFAULT_PROGRESS_CLEAR;
		
		int i = 1;
		while (tokenizer.hasMoreTokens() && i < frames.length) {
			frames[i++] = tokenizer.nextToken();
		}
		return frames;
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
		// The first registration for an id wins, and later ones are ignored.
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
		if (element == null) {
			// Unlike the menu component, a missing element here reports disabled.
			return false;
		}
		boolean uiComponentEnabled = true;
		if (element instanceof UIComponent) {
			UIComponent uiComp = (UIComponent) element;
			// A nested component is consulted only if it knows the same id. The result is enabled
			// only if both the nested state and the AWT state are true.
			if (uiComp.getUIElement(uiElementId) != null) {
				uiComponentEnabled = uiComp.getUIElementEnabled(uiElementId);
			}
		}
		boolean awtComponentEnabled = true;
		if (element instanceof Component) {
			Component comp = (Component) element;
			awtComponentEnabled = comp.isEnabled();
		}
		return awtComponentEnabled && uiComponentEnabled;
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
		// A UIComponent that is also an AWT Component is only delegated to, and its own setEnabled
		// is not called. If it does not know the id, nothing changes.
		if (element instanceof UIComponent) {
			UIComponent uiComp = (UIComponent) element;
			if (uiComp.getUIElement(uiElementId) != null) {
				uiComp.setUIElementEnabled(uiElementId, enable);
			}
		} else if (element instanceof Component) {
			((Component) element).setEnabled(enable);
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
			return false;
		}
		boolean uiComponentVisible = true;
		if (element instanceof UIComponent) {
			UIComponent uiComp = (UIComponent) element;
			if (uiComp.getUIElement(uiElementId) != null) {
				uiComponentVisible = uiComp.getUIElementVisible(uiElementId);
			}
		}
		boolean awtComponentVisible = true;
		if (element instanceof Component) {
			Component comp = (Component) element;
			awtComponentVisible = comp.isVisible();
		}
		return awtComponentVisible && uiComponentVisible;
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
		// The same delegation rule as for enabling applies to visibility.
		if (element instanceof UIComponent) {
			UIComponent uiComp = (UIComponent) element;
			if (uiComp.getUIElement(uiElementId) != null) {
				uiComp.setUIElementVisible(uiElementId, visible);
			}
		} else if (element instanceof Component) {
			((Component) element).setVisible(visible);
		}
	}
	
	/**
	 * A Status Activity updater
	 * Animates the indicator label with ascii frames.
	 */
	public class ActivityUpdater implements Runnable {

		String[] frames;
		JLabel activityLabel;
		volatile boolean active;
		volatile boolean terminated;
		Thread activeThread;
		public ActivityUpdater(JLabel label, String[] iFrames) {
			activityLabel = label;
			frames = iFrames;
			activeThread = null;
			active = false;
			terminated = true;
		}
		public synchronized void setActive(boolean enable) {
			// A finished thread's reference is dropped, so only a running thread is waited on.
			if (terminated) {
				activeThread = null;
			}
			active = enable;
			if (active) {
				// Start a new animation thread only if none is running
				if (terminated) {
					activeThread = new Thread(this);
					terminated = false;
					activeThread.start();
				}
			} else if (activeThread != null) {
				// Stopping waits at most 3 × 75 ms = 225 ms for the thread to leave its loop, then
				// returns either way.
				int waitCounter = 0;
				while (!terminated && waitCounter++ < 3) {
					try {
						activeThread.join(75);
					} catch (Exception e) {
					}
				}
				if (!terminated) {
				}
			}
		}
		public synchronized boolean isActive() {
			return active;
		}
		public void run() {
			terminated = false;
			int delay = 50,
				currentFrame = 0,
				frameCount = frames.length;
			while (active) {
				// Frames cycle over 1..length-1 every 50 ms, skipping the blank frame 0. For
				// example, 4 frames show 1,2,3,1,2,3. With a single frame it stays on frame 0.
				currentFrame++;
				if (currentFrame >= frameCount) {
					if (frameCount > 1) {
						currentFrame = 1;
					} else {
						currentFrame = 0;
					}
				}
				final String frameText = frames[currentFrame];
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						activityLabel.setText(frameText);
					}
				});
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
			}
			currentFrame = 0;
			terminated = true;
		}
	}
}
