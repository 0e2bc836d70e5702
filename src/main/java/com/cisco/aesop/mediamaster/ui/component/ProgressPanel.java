/*
 * Shows playback or download progress as a styled slider with a "current of total" label row, and
 * animates it while an activity is running. The constructor builds the slider content, then ties
 * the slider to the controller's "repositionOp" action: slider changes go to that action through a
 * change listener, and the action's "enabled" changes are mirrored back onto the slider.
 * setStatus() starts or stops an inner ActivityUpdater thread that repaints the slider every 50 ms
 * using the download percentage set by updateDownloadProgressPct(). The UIComponent methods expose
 * the panel as "progress.panel.id" and the slider as "repositionOp".
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.action.UpdatableSliderMPChangeListener;
import com.cisco.aesop.mediamaster.ui.laf.KubrickLAF;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class ProgressPanel extends TimeSlider implements UIComponent, PropertyChangeListener {
    /**
     * Prefix for the resource keys read by the dimension lookups, for example
     * "gui.slider.progress.panel".
     */
    public final static String RESOURCE_BASE_KEY = "gui.slider.progress";

    UIController uiController = null;

    private JLabel statusLabel = new JLabel("");
    String[] progressAsciiFrames = null;
    String[] statusTitles = null;
    /**
     * Static, so every ProgressPanel shares one percentage and the last value set by any instance
     * is the one painted.
     */
    static int downloadPctComplete = 0;

    /**
     * Set by initPanelContent(); both setActive(false) and the updater thread push the completion
     * percentage through it.
     */
    KubrickLAF kubrickLAF = null;

    public ProgressPanel(UIController uiController, MediaMasterResourceBundle resources) {
        super(resources, RESOURCE_BASE_KEY);
        this.uiController = uiController;

        // The field starts null, so the constructor always installs these four one-character
        // frames.
        if (progressAsciiFrames == null) {
            progressAsciiFrames = new String[4];
            progressAsciiFrames[0] = "0";
            progressAsciiFrames[1] = "1";
            progressAsciiFrames[2] = "2";
            progressAsciiFrames[3] = "3";
        }

        statusLabel = new JLabel(progressAsciiFrames[0]);
        // The updater is created before init() and initAction() run, and starts inactive with no
        // thread.
        activityUpdater = new ActivityUpdater(statusLabel, progressAsciiFrames);

        init();
        initAction();
    }

    protected void initPanelDimensions() {
        // Parsed panel sizes replace the inherited ones only when the lookup returns at least one
        // entry; otherwise panelDimensions_ keeps its earlier value.
        Dimension d[] = validateDimensionsArray(
                                  DimensionParser.getDimensions( resBaseKey_ + "." + "panel"
                                                               , panelDimensions_
                                                               )
                                                    );

        if (d == null) {
            return;
        }

        panelDimensions_ = d;
    }

    protected void initSliderDimensions() {
        Dimension d[] = validateDimensionsArray(
                                  DimensionParser.getDimensions( resBaseKey_ + "." + "slider"
                                                               , sliderDimensions_
                                                               )
                                                    );

        if (d == null) {
            return;
        }

        sliderDimensions_ = d;
    }

    /**
     * Normalises a size array to at least three entries: null or empty gives null, three or more
     * is returned unchanged, and shorter arrays are padded.
     */
    private Dimension[] validateDimensionsArray(Dimension d[]) {
        Dimension[] newD = null;

        if (d == null) {
            return null;
        }

        if (d.length == 0) {
            return null;
        }

        if (d.length > 2) {
            return d;
        }

        // Need to up size the array from 1 or 2 entries to 3 by repeating
        // with the last entry in the given array

        newD = new Dimension[3];

        // Padding repeats the last entry, so [a] becomes [a, a, a] and [a, b] becomes [a, b, b].
        int lastIdx = d.length - 1;

        for (int i = 0; i < 3; i++) {
            if (d.length > i) {
                newD[i] = d[i];
            } else {
                newD[i] = d[lastIdx];
            }
        }

        return newD;
    }

    /**
     * Puts the slider on top and the "mid of max" label row at the bottom of the BorderLayout.
     */
    protected void initPanelContent() {
        Box topBox = Box.createHorizontalBox();

        URL thumbUrl = LoaderHelper.getResource(
                               "com/cisco/aesop/mediamaster/ui/icons/gif/thumbnail.gif"
                                               );
        ImageIcon thumbIcon = null;

        if (thumbUrl != null) {
            thumbIcon = new ImageIcon(thumbUrl);
        }

        // These keys go into the application-wide UIManager defaults, so they reach any component
        // that reads them later, not only this slider. If the thumbnail resource is missing the
        // icon is null, and a null value removes the key from the defaults.
        UIManager.put("Slider.horizontalThumbIcon", thumbIcon);
        UIManager.put("Slider.verticalThumbIcon", thumbIcon);
        UIManager.put("Slider.thumbHeight", new Integer(24));
        UIManager.put("Slider.thumbWidth", new Integer(24));

        slider_.putClientProperty("JSlider.isFilled", Boolean.TRUE);
        slider_.setPaintTrack(true);

        UIManager.put("Slider.altTrackColor", Color.RED);
        UIManager.put("Slider.trackWidth", new Integer(20));
        UIManager.put("Slider.gradient", Arrays.asList(new Object[] {new Float(.3f)
                                                                     , new Float(.2f)
                                                                     , new ColorUIResource(200, 221,
                                                                                           242)
                                                                     , new ColorUIResource(Color.WHITE)
                                                                     , new ColorUIResource(Color.RED)
                                                                     })
                      );

        // The custom slider UI is installed after the defaults are written, so it can pick them up
        // during installation.
        kubrickLAF = new KubrickLAF();
        slider_.setUI(kubrickLAF);

        topBox.add(slider_);
        add(topBox, BorderLayout.NORTH);

        Box lowerBox = Box.createHorizontalBox();
        // Leading glue pushes the label row to the right edge.
        lowerBox.add(Box.createHorizontalGlue());

        lowerBox.add(midValueLabel_);
        lowerBox.add(new JLabel(" of "));
        lowerBox.add(maxValueLabel_);

        add(lowerBox, BorderLayout.SOUTH);
    }

    protected void initPanelLayout() {
        setLayout(new BorderLayout());
    }

    /**
     * The superclass still builds its labels, but callers of this override always receive null.
     */
    protected Hashtable makeValueLabels() {
        super.makeValueLabels();
        return null;
    }

    /**
     * Needs a non-null controller whose media panel supplies a "repositionOp" action. Slider
     * changes go out through the change listener, and the action's property changes come back
     * through propertyChange().
     */
    private void initAction() {
        Action posAction = uiController.getMediaUIPanel().getUIAction("repositionOp");
        UpdatableSliderMPChangeListener changeListener = new UpdatableSliderMPChangeListener(
                                                                 posAction, uiController
                                                                                            );
        posAction.addPropertyChangeListener(this);

        addChangeListener(changeListener);
    }

    /**
     * Answers only the two known ids; anything else, or "repositionOp" before a slider exists,
     * gives null.
     */
    public Object getUIElement(String ID) {
        if (ID.equals("progress.panel.id") == true) {
            return this;
        }

        if (ID.equals("repositionOp") == true) {
            if (slider_ != null) {
                return slider_;
            }
        }

        return null;
    }

    /**
     * Acts only on real changes: null to a value, a value to null, or two values that are not
     * equal. Two nulls, or Boolean.TRUE to Boolean.TRUE, return early.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        Object oldVal = evt.getOldValue();
        Object newVal = evt.getNewValue();
        boolean changed = false;

        if (newVal != null) {
            if (oldVal != null) {
                changed = !newVal.equals(oldVal);
            }

            if (oldVal == null) {
                changed = true;
            }
        } else {
            if (oldVal != null) {
                changed = true;
            }
        }

        if (changed == false) {
            return;
        }

        Object source = evt.getSource();
        String propName = evt.getPropertyName();

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::propertyChange() - Prop Name: " + propName
                      + ", Changed: " + changed);

            if (_log.isDebugEnabled()) {
                _log.debug(getClass().getName() + "::propertyChange() - Old: " + oldVal + ", New: "
                           + newVal + ", PropagationID: " + evt.getPropagationId() + "");
            }
        }

        // Only "enabled" events from an Action are mirrored, keeping the slider's enabled state in
        // step with the action.
        if (propName.equals("enabled") == true) {
            if (source instanceof Action) {
                setUIElementEnabled("repositionOp", ((Action) source).isEnabled());
            }
        }
    }

    /**
     * Elements are fixed at construction, so registration requests are ignored.
     */
    public void setUIElement(String ID, Object element) {
    }

    public boolean getUIElementEnabled(String ID) {
        if (ID.equals("progress.panel.id") == true) {
            return isEnabled();
        }

        if (ID.equals("repositionOp") == true) {
            if (slider_ != null) {
                return slider_.isEnabled();
            }
        }

        // Unknown ids report enabled and visible, matching the other UIComponent panels.
        return true;
    }

    public void setUIElementEnabled(String ID, boolean enable) {
        if (ID.equals("progress.panel.id") == true) {
            setEnabled(enable);
        }

        if (ID.equals("repositionOp") == true) {
            if (slider_ != null) {
                slider_.setEnabled(enable);
            }
        }
    }

    public boolean getUIElementVisible(String ID) {
        if (ID.equals("progress.panel.id") == true) {
            return isVisible();
        }

        if (ID.equals("repositionOp") == true) {
            if (slider_ != null) {
                return slider_.isVisible();
            }
        }

        return true;
    }

    public void setUIElementVisible(String ID, boolean visible) {
        if (ID.equals("progress.panel.id") == true) {
            setVisible(visible);
        }

        if (ID.equals("repositionOp") == true) {
            if (slider_ != null) {
                slider_.setVisible(visible);
            }
        }
    }

    ActivityUpdater activityUpdater;

    /**
     * Slot 2 starts the animation and any other slot stops it; the result is always true.
     */
    public boolean setStatus(int slot) {
        if (activityUpdater != null) {
            // Status 2 starts the activity animation
            if (slot == 2) {
                activityUpdater.setActive(true);
            } else {
                // Stop visual download progress feedback
                activityUpdater.setActive(false);
            }
        }

        return true;
    }

    /**
     * Only stores the value; it shows up on the next repaint by the updater thread or on stopping.
     */
    public void updateDownloadProgressPct(int pctDone) {
        downloadPctComplete = pctDone;

        return;
    }

    /**
     * Runs a background thread that repaints the slider while active is true; setActive() starts
     * and stops that thread.
     */
    public class ActivityUpdater implements Runnable {
        String[] frames;
        JLabel activityLabel;
        volatile boolean active;
        volatile boolean terminated;
        Thread activeThread;

        public ActivityUpdater(JLabel label, String[] framesArray) {
            activityLabel = label;
            frames = framesArray;
            activeThread = null;
            active = false;
            terminated = true;	// Preset state as being terminated
        }

        /**
         * Synchronized so overlapping start and stop calls cannot both create a thread. Stopping
         * waits up to three joins of 75 ms, about 225 ms, while still holding the lock.
         */
        public synchronized void setActive(boolean value) {
            // The terminated flag is cleared here when a thread is started,
            // and set by the updater thread when it stops.
            // If the "terminated" is true, then there is no thread (that
            // we care about) running, thus we need clear the activeThread
            // field, so that we know we need to create one when we do
            // start it again.
            if (terminated == true) {
                activeThread = null;
            }

            active = value;

            if (active == true) {
                //Start up the thread if not running
                if (terminated == true) {
                    // terminated is cleared before start() so a second setActive(true) during
                    // startup sees a thread in place and does not start another.
                    activeThread = new Thread(this);
                    terminated = false;
                    activeThread.start();
                }
            } else {
                /* Draw the progress bar one more time using the last
                 * pct complete value. This to clear off any residual effects
                 * from the "active phase".
                 */
                kubrickLAF.setCompletionPct(downloadPctComplete);
                repaint();

                //Shut down the thread if it is running
                if (activeThread != null) {
                    int count = 0;

                    // Waiting ends as soon as run() sets terminated, or after the third join.
                    while (terminated == false && count < 3) {
                        /* Allow the thread to terminated itself ...
                         */
                        try {
                            activeThread.join(75);
                        } catch (Exception e) {
                        }

                        count++;
                    }

                    if (terminated == false) {
                    }
                }
            }
        }

        public synchronized boolean isActive() {
            return active;
        }

        /**
         * Loops while active, pushing the shared percentage to the slider UI and repainting every
         * 50 ms; setting active to false ends the loop within one sleep.
         */
        public void run() {
            terminated = false;

            int next = 0;
            int max = frames.length;

            while (active) {
                next++;

                if (next >= max) {
                    if (max > 1) {
                        next = 1;
                    } else {
                        next = 0;
                    }
                }

                kubrickLAF.setCompletionPct(downloadPctComplete);
                repaint();

                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }

            next = 0;
            // Setting this lets the next setActive(true) know it must create a new thread.
            terminated = true;	// Indicate that this thread is stopped.
        }
    }
}
