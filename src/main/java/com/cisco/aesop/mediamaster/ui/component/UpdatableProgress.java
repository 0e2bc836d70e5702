package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Progress Bar that evolves on index updates received from a thread
 *  during a 'for' loop.
 */
public abstract class UpdatableProgress extends JPanel implements ChangeListener {

    // Log Master Log
    public static final MMLog _log = MMLog.Factory.getInstance();


    /**
     * The constants for the resource bundle
     */
    private static final String RESOURCE_KEY_TITLE_SUFFIX = ".title";
    private static final String RESOURCE_KEY_TOOLTIP_SUFFIX = ".tooltip";


    // Panel Size Setting holders
    public static final int MIN_SIZE_INDEX = 0;
    public static final int PRE_SIZE_INDEX = 1;
    public static final int MAX_SIZE_INDEX = 2;


    /**
     * Define a default option set of default sizes.
     */
    private static final int [] DEFAULT_WIDTH = { 140, 160, 180 };
    private static final int [] DEFAULT_HEIGHT = { 40, 50, 60 };

    private static final Dimension [] DEFAULT_DIMS =
        { new Dimension(DEFAULT_WIDTH[0], DEFAULT_HEIGHT[0]),
          new Dimension(DEFAULT_WIDTH[1], DEFAULT_HEIGHT[1]),
          new Dimension(DEFAULT_WIDTH[2], DEFAULT_HEIGHT[2]) };


    /**
     * The value range of the progress bar.
     */
    public static final int MIN_INT_VALUE = 0;
    public static final int MID_INT_VALUE = 5000;
    public static final int MAX_INT_VALUE = 10000;


    /**
     * Panel Size Settings for easier maintenance.
     */
    Dimension [] panelDimensions_;


    /**
     * Resource bundle for the component.
     */
    protected MediaMasterResourceBundle resources_;


    /**
     * Resources base key
     */
    protected String resBaseKey_;


    /**
     * The printable name describing what is presently being counted, indexed.
     */ 
    JLabel titleLabel_;


    /**
     * Progress Bar for display and selections.
     * The value of the progress bar is correlated to an index which is
     * available from a 'for' loop or other source.
     * The range of the progress bar is from 0 to MAX_INT_VALUE while the range
     * of the 'index' is presumed to be from 0 to N which is a range set
     * somewhere else, so the index is scaled to the progress bar values.
     */
    JProgressBar progressBar_;


    // The Extent of the Progress Bar has been computed and cached for speed.
    int progressRange_;


    /**
     * The Hashtable used for the divisions marks and labels for the progress bar.
     * The hashtable is saved so it can be reloaded and tests easily.
     */
    protected Hashtable valueLabels_;


    /**
     * Minimum Value Label displayed in the information panel.
     */
    protected JLabel minValueLabel_;


    /**
     * Midpoint Value Label displayed in the information panel.
     */
    protected JLabel midValueLabel_;


    /**
     * Maximum Value Label displayed in the information panel.
     */
    protected JLabel maxValueLabel_;


    /**
     * Guarding lock for updates.  Prevents simultaneous updates from having
     * the occasional double registration.
     */
    protected Integer updateLock_;


    /**
     * Indicator that an update is in progress so events can be ignored.
     */
    protected boolean updateInProgress_;


    /**
     * ChangeListener List
     */
    protected ArrayList changeListeners_;


    /**
     * The ChangeEvent Reused.
     */
    protected ChangeEvent changeEvent_;


    /**
     * Control Values to Set only on final value.
     */
    protected int isAdjustingFactor_;


    /**
     * Running Count state of isAdjusting settings.
     */
    protected int isAdjustingCount_;


  /**
   * Default constructor
   */
  
  public UpdatableProgress() {
    this(null, null);
  }

    /**
     * Constructor with default panel dimensions.
     */
    public UpdatableProgress(MediaMasterResourceBundle resources,
			     String resBaseKey) {
      this(resources, resBaseKey, null);
    }


    /**
     * Full Constructor
     */
    public UpdatableProgress(MediaMasterResourceBundle resources,
                             String resBaseKey, Dimension [] panelDimensions) {

	// Pickup resource bundle
	if (resources == null) {
	    resources = MediaMasterResourceBundle.getInstance();
	}
	resources_ = resources;

        resBaseKey_ = resBaseKey;

        // Save panel dimensions
        panelDimensions_ = panelDimensions;

        // If no panel dimensions found, set the defaults
        if ((panelDimensions_ == null) ||
            (panelDimensions_.length < 3)) {
            // DEFAULT_DIMS is one static array, so every instance falling back here refers to the
            // same three Dimension objects.
            panelDimensions_ = DEFAULT_DIMS;
        }

        // new always makes a distinct object, so each panel locks only its own updates and shares
        // the monitor with no other code.
        updateLock_ = new Integer(1000);


        // Reset controls for set adjusting
        isAdjustingFactor_ = 0;
        isAdjustingCount_ = 0;
    }


    // Override if there are pre/post processing steps, such as interim initialization
    protected void init() {
        // Order matters here. Sizes come from panelDimensions_, the layout must be set before any
        // child is added, and initProgressBar adds the title before the bar is added below. The
        // constructors do not call init, so a subclass must call it.
        initPanelSizes();
        initValueFormattersAndDimensions();
        initPanelLayout();
        initProgressBar();
        if (progressBar_ != null) {
            add(progressBar_);
            // Listening on the bar is what lets its value changes be relayed to this panel's own
            // listeners through stateChanged.
            progressBar_.addChangeListener(this);
        }
    }


    // Set panel sizes
    private void initPanelSizes() {
        setMinimumSize(panelDimensions_[MIN_SIZE_INDEX]);
        setPreferredSize(panelDimensions_[PRE_SIZE_INDEX]);
        setMaximumSize(panelDimensions_[MAX_SIZE_INDEX]);
    }

    /**
     * Override to initialize the Format and Set Dimensions for your
     * display object.
     */
    protected abstract void initValueFormattersAndDimensions();


    // Set the vertical layout of the panel.
    private void initPanelLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }


    /**
     * Initialization for the Progress Bar 
     */
    private void initProgressBar() {

        makeTitleLabel();

        // Get the labels
        valueLabels_ = makeValueLabels();

        // Build the progress bar with it min and max values.
        progressBar_ = new JProgressBar(JProgressBar.HORIZONTAL,
            0, MAX_INT_VALUE);

        // Cache the range (max - min)
        progressRange_ = Math.abs(progressBar_.getMaximum() - progressBar_.getMinimum());

        // Set tooltip
        String resourceKey = resBaseKey_ + RESOURCE_KEY_TOOLTIP_SUFFIX;
        // With a null resBaseKey_, the lookup key is the literal "null.tooltip", because string
        // concatenation renders null that way.
        String tooltip = resources_.getString(resourceKey);
        progressBar_.setToolTipText(tooltip);

        // Set border spacing 
        progressBar_.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        // Add the title, if there is one
        if (titleLabel_ != null) {
            // Associate the label with the progress bar
            // so assistive technology tools will be able to read the text.
            titleLabel_.setLabelFor(progressBar_);

            // Added before init adds progressBar_, so in the vertical BoxLayout the title sits
            // above the bar.
            add(titleLabel_);
         }
    }

    /**
     * Use the resource bundle to get the title of the progress
     * bar, if the resource bundle is set.
     */
    private void makeTitleLabel() {
        String title = null;
        if (resBaseKey_ != null) {
            String resourceKey = resBaseKey_ + RESOURCE_KEY_TITLE_SUFFIX;
            title = resources_.getString(resourceKey);
        }
        // A blank or missing title creates no label, so titleLabel_ stays null and no title is
        // added.
        if ((title != null) && (title.trim().length() > 0)) {
            titleLabel_ = new JLabel(title, JLabel.CENTER);
            titleLabel_.setAlignmentX((float)0.5);
        }
    }


    /**
     * Override to make display labels for your implemenation per details of
     * how your Progress Bar is to be set up.
     */
    protected abstract Hashtable makeValueLabels();


    /**
     * Replace the minimum, preferred and maximum panel dimensions.
     * Null arguments leave the current dimension unchanged.
     */
    public void setPanelDimensions(Dimension minSize, Dimension prefSize, Dimension maxSize) {
        if (panelDimensions_ == DEFAULT_DIMS) {
            panelDimensions_ = DEFAULT_DIMS.clone();
        }
        if (minSize != null) {
            // This writes into the current array. The shared DEFAULT_DIMS is copied first, so the
            // change applies to this instance only. New sizes only take effect through
            // initPanelSizes, so they must be set before init.
            panelDimensions_[MIN_SIZE_INDEX] = minSize;
        }
        if (prefSize != null) {
            panelDimensions_[PRE_SIZE_INDEX] = prefSize;
        }
        if (maxSize != null) {
            panelDimensions_[MAX_SIZE_INDEX] = maxSize;
        }
    }


    /**
     * Replace the panel dimensions array, unless it is null.
     */
    public void setPanelDimensions(Dimension [] panelDimensions) {
        if (panelDimensions != null) {
            // The array needs at least three entries, because initPanelSizes reads indexes 0 to 2
            // without checking length. It only applies if set before init.
            panelDimensions_  = panelDimensions;
        }
    }


    /**
     * Reset the progress bar to its initial state.
     */
    public abstract void reset();


    /**
     * Conditional Update the progress bar using current value in range and
     * the total range.  The value is scaled by the range and the extent
     * of the progress bar.
     */
    public void updateCurrentWithRange(int updatedVal, long range) {

	// This takes updateLock_ and updateCurrentInRange takes it again. That does not deadlock,
	// because Java monitors are reentrant for the same thread.
	synchronized(updateLock_) {
           // The default JProgressBar model has an extent of 0, so normally the fallback below
           // applies and the divisor is 10000. Because range is long, updatedVal*range is computed
           // in long. For example, 2500 with range 400 gives 2500*400/10000 = 100, and 5000 with
           // range 1,000,000 gives 500,000 without int overflow.
           int progressExtent = getExtent();
            if (progressExtent == 0) {
                progressExtent = getMaximum() - getMinimum();
            }

            // Scale up the indexed range to the range of the percent complete.
            updateCurrentInRange((updatedVal*range)/progressExtent, range);
	}
    }


    /**
     * Conditional Update with current value and range values already scaled to
     * this objects range.
     */
    public void updateCurrentInRange(long updatedVal, long range) {
	// Delegates with index 0, still holding updateLock_.
	synchronized(updateLock_) {
            updateCurrentInRange(0, updatedVal, range);
        }
    }


    /**
     * Indexed Update the progress bar using current index in range and the
     * total range.  Also allows for testing index for special breaks, such as
     * 'on average' index values.  The indexing range is assumed to be greater
     * than the range of the progress bar, so the indexed value must be scaled
     * to fit the progress bar range.
     * This allows for skipping updates if needed.
     * If the current value is out of the range, it should be restricted to
     * max and min of the progessExtent range by setting the count to either the
     * top or bottom of the range.
     */
    public abstract void updateCurrentInRange(long index, long updatedVal,
				         long range);


    /**
     * Update the Minimum Value Text field..
     */
    protected void setMinimumValueText(String valText) {
        // minValueLabel_ must exist before this is called; it is not checked for null here.
        minValueLabel_.setText(valText);
        minValueLabel_.revalidate();;
    }


    /**
     * Update the Middle Value Text field.
     */
    protected void setMiddleValueText(String valText) {
        midValueLabel_.setText(valText);
        midValueLabel_.revalidate();;
    }


    /**
     * Update the Maximum Value Text field.
     */
    protected void setMaximumValueText(String valText) {
        maxValueLabel_.setText(valText);
        maxValueLabel_.revalidate();;
    }


    /**
     * Update the progress bar with the value, unless an update is
     * already in progress or the value is unchanged.
     */
    protected void updateValue(int val) {
        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                + "::updateValue() - in - value: " + val);
        }

	// If update in progress, don't start another
	if (updateInProgress_) {
            if (_log.isInfoEnabled()) {
                _log.info(getClass().getName()
                    + "::updateValue() - out - NOT_LOCK - Update already in progress");
            }
            return;
        }


	synchronized(updateLock_) {
            // Check again, in case update entered during lock acquisition.
            if (updateInProgress_) {
                if (_log.isInfoEnabled()) {
                    _log.info(getClass().getName()
                        + "::updateValue() - out - GOT_LOCK - Update already in progress");
                }
                return;
            }
            // Set before setValue so that the ChangeEvent the bar fires synchronously reaches
            // stateChanged while this flag is true. That event is then ignored and not passed to
            // this panel's listeners. Values applied through updateValue therefore never reach
            // listeners, but a direct setValue call does.
            updateInProgress_ = true;

            // If update value is different
            if (val != progressBar_.getValue()) {

                // Set value into progress bar
                if (_log.isDebugEnabled()) {
                    _log.debug(getClass().getName() + "::updateValue() - Calling setValue()");
	      }

                setValue(val);

            } else {
	        if (_log.isDebugEnabled()) {
                    _log.debug(getClass().getName() + "::updateValue() - Value is equal to current value");
                }
            }

            // Reset the update in progress
            updateInProgress_ = false;
        }

        // Runs after the lock is released, whether or not the value changed.
        revalidate();

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::updateValue() - out");
        }
    }


    /**
     * Set the current value.
     */
    public void setValue(int val) {
        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                + "::setValue() - in - value: " + val);
        }
	// The bar's model clamps to its range, so 12000 shows as 10000 and -5 as 0. Called directly
	// rather than through updateValue, the resulting event is passed on to listeners.
	progressBar_.setValue(val);
        progressBar_.revalidate();

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                + "::setValue() - out");
        }
    }

    /**
     * Get the minimum value of the progress bar.
     */
    public int getMinimum() {
         return progressBar_.getMinimum();
    }


    /**
     * Get the Progress Bar Value.
     */
    public int getValue() {
        return progressBar_.getValue();
    }


    /**
     * Get the maximum value of the progress bar.
     */
    public int getMaximum() {
         return progressBar_.getMaximum();
    }


    /**
     * Get the extent of the progress bar model.
     */
    public int getExtent() {
        return progressBar_.getModel().getExtent();
    }


    /**
     * Get the non-scaled range of the progress bar.
     */
    public int getRange() {
        // Cached once in initProgressBar as 10000. Later changes to the bar's bounds made through
        // getProgressBar are not reflected here.
        return progressRange_;
    }


    /**
     * Return the progressBar.
     */
    public JProgressBar getProgressBar() {
        return progressBar_;
    }


    //-----------------------------------------------------------------
    /*
     * Methods implementing the ChangeListener interface.
     */


    /**
     * Manages state changes for the progress bar.
     */
    public void stateChanged(ChangeEvent evt) {

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::stateChanged() - in");
        }

        // Check for a usable incoming event.
        if (evt == null) {
            if (_log.isInfoEnabled()) {
                _log.info(getClass().getName() +
                    "::stateChanged() - out - No ChangeEvent");
            }
            return;
        }


        // Process the progress bar only
        if (evt.getSource() instanceof JProgressBar) {

            // Check that there is not an update already in progress
            if (!getUpdateInProgress()) {

                boolean fire = true;

                // While adjusting, fire only after isAdjustingFactor_ skipped events
                if (progressBar_.getModel().getValueIsAdjusting()) {

                   // With isAdjustingFactor_ at 0, every adjusting event fires. With 3, events one
                   // to three are dropped, the fourth fires, and the count restarts.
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
                    if (_log.isDebugEnabled()) {
                        _log.debug(getClass().getName() +
                            "::stateChanged() - Firing State Changed");
                    }

	            fireStateChanged();
	        }

            } else {
                if (_log.isInfoEnabled()) {
                    _log.info(getClass().getName() +
                        "::stateChanged() - Ignore Event - Update In Progress");
                }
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
        if (_log.isInfoEnabled()) {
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
            // panel, not the progress bar.
            changeEvent_ = new ChangeEvent(this);
	}

        // Loop trough the listeners
        int counter = 0;
        for (Iterator iter = changeListeners_.iterator(); iter.hasNext(); ) {
		Object listener = iter.next();
		// Entries that are not ChangeListeners are skipped. Listeners are called in registration
		// order.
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

	// Check with the current size to start
	if (l == null) {
	    return;
        }


	if (changeListeners_ == null) {
	      changeListeners_ = new ArrayList();
	}

        // Limit add as this list may be persistant and used frequently
	if (!changeListeners_.contains(l)) {
            // contains() compares with equals, so adding the same listener twice has no effect and
            // each listener is notified once per firing.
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
