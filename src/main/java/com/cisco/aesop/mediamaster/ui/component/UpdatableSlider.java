package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.utils.RangeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


/**
 * Updatable Slider.
 */
public abstract class UpdatableSlider extends JPanel implements ChangeListener {

    // Log Master Log
    public static final MMLog _log = MMLog.Factory.getInstance();

    // Panel Size Setting holders
    public static final int MIN_SIZE_INDEX = 0;
    public static final int PRE_SIZE_INDEX = 1;
    public static final int MAX_SIZE_INDEX = 2;

    // Define a default option set of default sizes.
    private static final int [] DEFAULT_WIDTH = { 140, 160, 180 };
    private static final int [] DEFAULT_HEIGHT = { 40, 50, 60 };
    private static final Dimension [] DEFAULT_DIMS =
        { new Dimension(DEFAULT_WIDTH[0], DEFAULT_HEIGHT[0]),
          new Dimension(DEFAULT_WIDTH[1], DEFAULT_HEIGHT[1]),
          new Dimension(DEFAULT_WIDTH[2], DEFAULT_HEIGHT[2]) };


    /**
     * The value range of the slider.
     */
    public static final int MIN_INT_VALUE = 0;
    public static final int MID_INT_VALUE = 500;
    public static final int MAX_INT_VALUE = 1000;


    /** Panel Size Settings for easier maintenance. */
    Dimension [] panelDimensions_;

    /** Children components Settings for Size. */
    Dimension [] sliderDimensions_;


    /** Resource bundle for the component. */
    protected MediaMasterResourceBundle resources_;


    /** Resources base key */
    protected String resBaseKey_;


    /** The printable name describing what is presently being counted, indexed. */
    JLabel titleLabel_;


    /** Slider for display and selections. */
    JSlider slider_;

    /** Slider's Range Model. */
    protected RangeModel sliderRangeModel_;


    /**
     * The Hashtable used for the division marks and labels for the slider.
     * The hashtable is saved so it can be reloaded and tests easily.
     */
    protected Hashtable valueLabels_;


    /** Minimum Value Label displayed in the information panel. */
    protected JLabel minValueLabel_;


    /** Midpoint Value Label displayed in the information panel. */
    protected JLabel midValueLabel_;


    /** Maximum Value Label displayed in the information panel. */
    protected JLabel maxValueLabel_;


    /**
     * Guarding lock for updates.  Prevents simultaneous updates from having
     * the occasional double registration.
     */
    protected Integer updateLock_;


    /** Indicator that an update is in progress so events can be ignored. */
    protected boolean updateInProgress_;


    /** ChangeListener List attached to the panel. */
    protected ArrayList changeListeners_;


    /** The ChangeEvent for the panel. */
    protected ChangeEvent changeEvent_;


    // Control Values to Set only on final value.
    protected int isAdjustingFactor_;


    // Running Count state of isAdjusting settings.
    protected int isAdjustingCount_;


    /**
     * Default constructor
     */
    public UpdatableSlider() {
        this(null, null);
    }


    /**
     * Constructor with default panel dimensions.
     */
    public UpdatableSlider(MediaMasterResourceBundle resources,
			   String resBaseKey) {
        this(resources, resBaseKey, null);
    }

    /**
     * Full Constructor
     * The slider takes up to 3 dimensions:  mininums, preferred and maximum.
     */
    public UpdatableSlider(MediaMasterResourceBundle resources,
            String resBaseKey, Dimension [] panelDimensions) {

        // Pickup resource bundle
        if (resources == null) {
            resources = MediaMasterResourceBundle.getInstance();
        }
        resources_ = resources;

        resBaseKey_ = resBaseKey;

        // Save panel dimensions
        panelDimensions_ = panelDimensions;

        // Setup Locking Controls
        updateLock_ = new Integer(1000);


        // Reset to start counting
        isAdjustingFactor_ = 0;
        isAdjustingCount_ = 0;
    }


    /**
    * Override to prebuild the methods before init.
    */
    protected void init() {

        // Set the dimensions
        initPanelDimensions();

        // Apply the panel sizes
        initPanelSizes();

        // Build the layout
        initPanelLayout();

        //  Get methods and formats
        initValueFormattersAndDimensions();

        // Make the Title Label
        makeTitleLabel();

        // Get and initialize the slider
        makeSlider();
        
        // Initialize the slider dimensions
        initSliderDimensions();

        // Initialize the slider newly build sub-components sizes.
        initSliderSizes();

        // Initialize the slider labels, ticks and tooltip.
        initSlider();

        // Attach a change listener
        slider_.addChangeListener(this);

        // Caption the slider if there is a title
        if (titleLabel_ != null) {
            // Associate the label with the slider
            // so assistive technology tools will be able to read the text.
            titleLabel_.setLabelFor(slider_);
        }

        // Initialize the contents of the panel
        initPanelContent();
    }


    // Fall back to the default panel dimensions if none are usable.
    protected void initPanelDimensions() {
        // If no panel dimensions found, set the defaults
        if ((panelDimensions_ == null) ||
            (panelDimensions_.length < 3)) {
            // Defaults are applied at init, not in the constructor. Before init, panelDimensions_
            // holds whatever was passed, possibly null. Each instance that falls back gets its own
            // copy of the DEFAULT_DIMS array.
            panelDimensions_ = DEFAULT_DIMS.clone();
        }
    }

    /**
     * Override to preset sub-component sizes.
     */
    protected void initSliderDimensions() {
        // By default no slider sizes are set, so initSliderSizes only logs a warning. An override
        // should supply at least three entries: minimum, preferred and maximum.
        sliderDimensions_ = null;
    }


    /**
     * Build the container.  Add the components.
     */
    protected void initPanelContent() {

        // Put the components in the panel...
        if (titleLabel_ != null) { 
            // The title is added first so it sits above the slider in the vertical BoxLayout.
            add(titleLabel_);
        }
        if (slider_ != null) { 
            add(slider_);
        }
    }


    // Set panel sizes
    protected void initPanelSizes() {
        // Reads indexes 0 to 2, so initPanelDimensions must run first to guarantee three entries.
        setMinimumSize(panelDimensions_[MIN_SIZE_INDEX]);
        setPreferredSize(panelDimensions_[PRE_SIZE_INDEX]);
        setMaximumSize(panelDimensions_[MAX_SIZE_INDEX]);
    }


    /**
     * Override to preset sub-component sizes.
     */
    protected void initSliderSizes() {
        // An array with fewer than three entries is treated the same as none.
        if (sliderDimensions_ != null && sliderDimensions_.length > 2) {
            slider_.setMinimumSize(sliderDimensions_[0]);
            slider_.setPreferredSize(sliderDimensions_[1]);
            slider_.setMaximumSize(sliderDimensions_[2]);
        } else {
            _log.warn(getClass().getName() + ".initSliderSizes() - No dimensions to set");
        }
    }


    /**
     * Override to initialize the Format and Set Dimensions for your
     * display object.
     */
    protected abstract void initValueFormattersAndDimensions();


    // Set the vertical layout of the panel.
    protected void initPanelLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }


    /**
     * Initialize Slider Settings
     * Override to preset Slider Initializations.
     */
    protected void initSlider() {

        // A null table turns label painting off.
        Hashtable labels = makeValueLabels();

        // Set the labels if any set
        if (labels != null) {
            slider_.setLabelTable(labels);
            // Paint labels
            slider_.setPaintLabels(true);
        } else {
            slider_.setPaintLabels(false);
        }


        // Major ticks every 500 and minor ticks every 100 on the 0 to 1000 scale, giving five
        // minor steps per major step.
        slider_.setMajorTickSpacing(MID_INT_VALUE);
        slider_.setMinorTickSpacing(MID_INT_VALUE/5);

        // Set tooltip
        String resourceKey = resBaseKey_ + ".tooltip";
        // With a null resBaseKey_, the lookup key is the literal "null.tooltip".
        String tooltip = resources_.getString(resourceKey);
        slider_.setToolTipText(tooltip);
    }

    /**
     * Use the resource bundle to get the title of the Slider,
     * if the resource bundle is set.
     * Override to revise behavior for a different label.
     */
    protected void makeTitleLabel() {

        String title = null;
        if (resBaseKey_ != null) {
            String resourceKey = resBaseKey_ + ".title";
            title = resources_.getString(resourceKey);
        }
        if ((title != null)  && (title.trim().length() > 0)) {
            titleLabel_ = new JLabel(title, JLabel.CENTER);
            titleLabel_.setAlignmentX((float)0.5);
        }
    }


    /**
     * Make the Image Slider
     * Override to make a different Slider.
     */
    protected void makeSlider() {

        // JSlider(int orientation, int min, int max, int value)
        slider_ = new JSlider(JSlider.HORIZONTAL, 0, 1000, 0);

        // Not opaque, so the panel background shows through.
        slider_.setOpaque(false);

        // Get new range model object
        sliderRangeModel_ = new RangeModel(slider_.getMinimum(),
                slider_.getMaximum());
    }


    /**
     * Make Value Labels for the panel. 
     * Override to make Value Label to set as presented in this slider.
     */
    protected abstract Hashtable makeValueLabels();


    /**
     * Allows the resetting of the painted background color.
     * WARNING - Repainting the slider basically overwritten
     * the L%F&F or OS settings.
     */
    @Override
    public void setBackground(Color backg) {
        // Ignore null colors
        if (backg == null) {
            return;
        }

        // Swing can call this from the JPanel constructor while installing look-and-feel colours,
        // before any child field is assigned. That is why each child below is checked for null.
        super.setBackground(backg);

        // Or to the members directly
        if (titleLabel_ != null) {
            titleLabel_.setBackground(backg);
        }
        if (slider_ != null) {
            slider_.setBackground(backg);
        }
        if (minValueLabel_ != null) {
            minValueLabel_.setBackground(backg);
        }
        if (midValueLabel_ != null) {
            midValueLabel_.setBackground(backg);
        }
        if (maxValueLabel_ != null) {
            maxValueLabel_.setBackground(backg);
        }
    }


    /**
     * Allows the resetting of the painted foreground color.
     * Repainting the slider changes the L%F&F or OS settings.
     */
    @Override
    public void setForeground(Color foreg) {
        // Ignore null colors
        if (foreg == null) {
            return;
        }

        // Only children that already exist get the colour. Labels or a slider created later keep
        // their own.
        super.setForeground(foreg);

        // Or to the members directly
        if (titleLabel_ != null) {
            titleLabel_.setForeground(foreg);
        }
        if (slider_ != null) {
            slider_.setForeground(foreg);
        }
        if (minValueLabel_ != null) {
            minValueLabel_.setForeground(foreg);
        }
        if (midValueLabel_ != null) {
            midValueLabel_.setForeground(foreg);
        }
        if (maxValueLabel_ != null) {
            maxValueLabel_.setForeground(foreg);
        }
    }


    /**
     * Replace the minimum, preferred and maximum panel dimensions.
     * Null arguments leave the current dimension unchanged.
     */
    public void setPanelDimensions(Dimension min, Dimension pref, Dimension max) {
        if (min != null) {
            // This writes into the current array, so it needs an array to be in place. When the
            // array is a copy of DEFAULT_DIMS, the change applies to this instance only.
            // Sizes only take effect through initPanelSizes during init.
            panelDimensions_[MIN_SIZE_INDEX] = min;
        }
        if (pref != null) {
            panelDimensions_[PRE_SIZE_INDEX] = pref;
        }
        if (max != null) {
            panelDimensions_[MAX_SIZE_INDEX] = max;
        }
    }


    /**
     * Replace the panel dimensions array, unless it is null.
     */
    public void setPanelDimensions(Dimension [] panelDimensions) {
        if (panelDimensions != null) {
            // An array with fewer than three entries is replaced by DEFAULT_DIMS when init runs.
            // Set after init, it is not applied.
            panelDimensions_  = panelDimensions;
        }
    }


    /**
     * Reset the Slider to its initial state if its any different.
     */
    public abstract void reset();


    /**
     * Conditional Update the Slider using current value and the total range.
     * With a positive range the value is scaled by the range and the
     * range of the slider; otherwise the value is passed on with a zero range.
     */
    public void updateCurrentWithRange(int updatedVal, long range) {

        // updateLock_ is taken again inside updateCurrentInRange. Java monitors are reentrant, so
        // the same thread does not block itself.
        synchronized(updateLock_) {
            // The divisor comes from sliderRangeModel_, which makeSlider builds from the slider's
            // 0 to 1000 bounds. When it reports 0, the bounds difference of 1000 is used instead.
            int progressExtent = getRange();
            if (progressExtent == 0) {
                progressExtent = getMaximum() - getMinimum();
            }

            // Only a positive range is scaled. With a divisor of 1000, updatedVal 250 and range 80
            // give 250*80/1000 = 20, computed in long. A zero or negative range passes updatedVal
            // through unscaled, with range 0.
            if (range > 0) {
                // Scale up the indexed range to the range of the slider.
                updateCurrentInRange((updatedVal*range)/progressExtent, range);
            } else {
                updateCurrentInRange(updatedVal, 0);
            }
        }
    }



    /**
     * Conditional Update with current value and range values already scaled to
     * this objects range.
     */
    public void updateCurrentInRange(long updatedVal, long range) {
        synchronized(updateLock_) {
            updateCurrentInRange(0, updatedVal, range);
        }
    }


    /**
     * Indexed Update the Slider using current index in range and the
     * total range.  Also allows for testing index for special breaks, such as
     * 'on average' index values.  The indexing range is assumed to be greater
     * than the range of the slider, so the indexed value must be scaled
     * to fit the Slider range.
     * This allows for skipping updates if needed.
     * If the current value is out of the range, it should be restricted to
     * max and min of the progessExtent range by setting the count to either the
     * top or bottom of the range.
     */
    public abstract void updateCurrentInRange(long indexVal, long updatedVal, long range);


    /**
     * Update the Minimum Value Text field in the panel with the parameter.
     */
    protected void setMinimumValueText(String newVal) {
        // Missing labels are skipped, so subclasses without the information labels can still call
        // this.
        if (minValueLabel_ != null) {
            minValueLabel_.setText(newVal);
        }
    }


    /**
     * Update the Midpoint Value Text field in the panel with the parameter.
     */
    protected void setMiddleValueText(String newVal) {
        if (midValueLabel_ != null) {
            midValueLabel_.setText(newVal);
        }
    }


    /**
     * Update the Maximum Value Text field in the panel with the parameter.
     */
    protected void setMaximumValueText(String newVal) {
        if (maxValueLabel_ != null) {
            maxValueLabel_.setText(newVal);
        }
    }


    /**
     * Update the Slider with the value if it differs from the current value;
     * otherwise just repaint.  Skipped while another update is in progress.
     */
    protected void updateValue(int newVal) {

        // If update in progress, don't start another
        if (updateInProgress_) {
            if (_log.isInfoEnabled()) {
                _log.info(getClass().getName()
                    + "::updateValue() - out - Val: " + newVal + " - NOT_LOCK - Update already in progress");
            }
            return;
        }


        synchronized(updateLock_) {
            // Check again, in case update entered during lock acquisition.
            if (updateInProgress_) {
                if (_log.isInfoEnabled()) {
                    _log.info(getClass().getName()
                        + "::updateValue() - out - Val: " + newVal + " - GOT_LOCK - Update already in progress");
                }
                return;
            }
            // Set before setValue so that the ChangeEvent the slider fires synchronously reaches
            // stateChanged while this flag is true. There it is ignored and not forwarded. Only
            // direct setValue calls reach this panel's listeners.
            updateInProgress_ = true;

			// Throwable is caught so updateInProgress_ is always cleared below. If the flag stayed
			// true, every later updateValue call and every slider event would be ignored.
			try {
                // If update value is different
                if (newVal != slider_.getValue()) {

                    // Set value into slider
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName() + "::updateValue() - Calling setValue()");
					}

                    setValue(newVal);

                } else {
                    if (_log.isDebugEnabled()) {
                        _log.debug(getClass().getName() + "::updateValue() - Value is equal to current value");
                    }
                    // An unchanged value still triggers a repaint.
                    repaint();
				}

			} catch(Throwable t) {

                _log.error(getClass().getName()
                    + "::updateValue() - Error - Val: " + newVal + " - Message: " + t.getMessage(), t);
			}

			// Reset the update in progress
			updateInProgress_ = false;
        }

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::updateValue() - out - Val: " + newVal);
        }
    }


    /**
     * Set the current slider value.
     */
    public void setValue(int val) {

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                + "::setValue() - in - Val: " + val);
        }
            
        // The slider's model clamps to its bounds, so 1500 becomes 1000 and -20 becomes 0. Called
        // directly rather than through updateValue, the resulting event is forwarded to listeners.
        slider_.setValue(val);

        if (_log.isDebugEnabled()) {
            _log.info(getClass().getName()
                + "::setValue() - out - Val: " + val);
        }
    }

    /**
     * Get the minimum value of the slide.
     */
    public int getMinimum() {
         return slider_.getMinimum();
    }


    /**
     * Get the Slider Value.
     */
    public int getValue() {
        return slider_.getValue();
    }


    /**
     * Get the maximum value of the slide.
     */
    public int getMaximum() {
         return slider_.getMaximum();
    }


    /**
     * Get the extent of the slide.
     */
    public int getExtent() {
        return slider_.getExtent();
    }


    /**
     * Get the non-scaled range/extent of the slider model.
     */
    public int getRange() {
        // The range model's value is narrowed to int.
        return (int) sliderRangeModel_.getRange();
    }


    /**
     * Return the Slider Object.
     * Exposed so other can set internals.
     */
    public JSlider getSlider() {
        return slider_;
    }


    /**
     * Return the Slider's RangeModel
     */
    public RangeModel getSliderRangeModel() {
        return sliderRangeModel_;
    }


    //-----------------------------------------------------------------
    /*
    * Methods implementing the ChangeListener interface.
    */

    /**
     * Forwards slider state changes to the registered listeners.
     */
    public void stateChanged(ChangeEvent evt) {
        if (_log.isDebugEnabled()) {
            _log.info(getClass().getName() + "::stateChanged() - in");
        }

        // Check for a usable incoming event.
        if (evt == null) {
             _log.warn(getClass().getName() +
                "::stateChanged() - out - No ChangeEvent");
            return;
        }


        // Process the slider only
        if (evt.getSource() instanceof JSlider) {

            // Check that there is not an update already in progress
            if (getUpdateInProgress()) {
                // Events raised by setValue inside updateValue arrive while this flag is set and
                // stop here.
                if (_log.isInfoEnabled()) {
                    _log.info(getClass().getName() +
                        "::stateChanged() - out - Ignore Event - Update In Progress");
                }
                return;
            }

            // While adjusting, fire only after isAdjustingFactor_ skipped events
            boolean fire = true;
            if (slider_.getModel().getValueIsAdjusting()) {
               // With isAdjustingFactor_ at 0, every adjusting event fires. With 3, events one to
               // three are dropped, the fourth fires, and the count restarts. A non-adjusting
               // event always fires.
               isAdjustingCount_++;
               if (isAdjustingCount_ <= isAdjustingFactor_) {
                       fire = false;
               } else {
                       isAdjustingCount_ = 0;
               }
            } else {
                // Reset the counting set
                isAdjustingCount_ = 0;
            }

            if (fire) {
                fireStateChanged();
            }
        }

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::stateChanged() - out");
        }
    }


    /**
     * Call all the listeners when a state change occurs...
     * Maps to code in JSlider.
     */
    private void fireStateChanged() {
        if (_log.isDebugEnabled()) {
            _log.info(getClass().getName() + "::fireStateChanged() - in");
        }

        if (changeListeners_ == null) {
            if (_log.isInfoEnabled()) {
                _log.info(getClass().getName() +
                    "::fireStateChanged() - out - No listeners");
            }
            return;
        }

        if (changeListeners_.isEmpty()) {
            if (_log.isInfoEnabled()) {
                _log.info(getClass().getName() +
                    "::fireStateChanged() - out - No registered listeners");
            }
            return;
        }


        if (changeEvent_ == null) {
            // One event is created lazily and reused for every notification. Its source is this
            // panel, not the JSlider.
            changeEvent_ = new ChangeEvent(this);
        }

        // Loop trough the listeners
        int counter = 0;
        for (Iterator iter = changeListeners_.iterator(); iter.hasNext(); ) {
            Object listener = iter.next();
            // Entries that are not ChangeListeners are skipped. Listeners are called in
            // registration order.
            if (listener instanceof ChangeListener) {
                ChangeListener cl = (ChangeListener)listener;
                cl.stateChanged(changeEvent_);
                counter++;
            }
        }


        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() +
                "::fireStateChanged() - out - Fired Count: " + counter);
        }
    }


    /**
     * Manages adding new change listeners.
     */
    public void addChangeListener(ChangeListener l) {

        // Check to see if listerner exists
        if (l == null) {
            return;
        }


        if (changeListeners_ == null) {
              changeListeners_ = new ArrayList();
        }

        // Limit add as this list may be persistant and used frequently
        if (!changeListeners_.contains(l)) {
            // contains() compares with equals, so a listener is registered and notified at most
            // once.
            changeListeners_.add(l);
        }
    }


    /**
     * Manages removing change listeners.
     */
    public void removeChangeListener(ChangeListener l) {

        // Check with the current sizing to start
        if (l == null) {
            return;
        }

        if (changeListeners_ == null) {
            return;
        }

        // Got it?
        if (changeListeners_.contains(l)) {
            // Duplicates are never added, so removing the first match removes the listener
            // completely.
            int pop = changeListeners_.indexOf(l);
            if (pop >= 0) {
                changeListeners_.remove(pop);
            }
        }
    }


    /**
     * Return the updatInProgress state value.
     */
    public boolean getUpdateInProgress() {
        // Read without the lock. stateChanged uses it to drop events raised during updateValue.
        return updateInProgress_;
    }

}
