package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * Slider that displays a range of time values with minimum, middle and maximum labels.
 * The slider's value ranges from 0 to 1000 and is normalized on the basis of a given maximum value.
 */
public class TimeSlider extends UpdatableSlider {
    private static final int[] TIME_WIDTH = {
        300, 300, 300
    };
    private static final int[] TIME_HEIGHT = {
        40, 40, 40
    };
    private static final Dimension[] TIME_DIMENSIONS = {
        new Dimension(TIME_WIDTH[0], TIME_HEIGHT[0]), 
        new Dimension(TIME_WIDTH[1], TIME_HEIGHT[1]), 
        new Dimension(TIME_WIDTH[2], TIME_HEIGHT[2])
    };

    private static final long MIN_TIME_VALUE  = 0;
    private static final long MID_TIME_VALUE  = 500000;
    private static final long MAX_TIME_VALUE  = 1000000;

    // Constants to identify each of the possible time formats
    private static final int SINGLE_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int MINUTE_INDEX = 2;
    private static final int HOUR_INDEX = 3;

    private static final long MS_IN_SECOND         = 1000;
    private static final long MS_IN_MINUTE         = MS_IN_SECOND * 60;
    private static final long MS_IN_HOUR           = MS_IN_MINUTE * 60;
    private static final long MS_IN_DAY            = MS_IN_HOUR * 24;

    // arrays will hold all potential label formats and corresponding component max dimensions
    DateFormat[]  labelFormats_ = null;
    DateFormat[]  curFormats_ = null;
    Dimension[] fmtDimensions_ = null;
    Dimension[] curDimensions_ = null;

    Date fmtDate_ = null;

    public TimeSlider(MediaMasterResourceBundle bundle, String resBaseKey) {
        super(bundle, resBaseKey, TIME_DIMENSIONS);
    }

    /**
     * Fills four formats and their fixed label sizes, indexed by the *_INDEX constants.
     * labelFormats_ and fmtDimensions_ share those positions, so both arrays must keep the same
     * length and order.
     */
    protected void initValueFormattersAndDimensions() {
        // Instantiate the arrays to hold the label formats and max dimensions and populate with the available values
        labelFormats_ = new DateFormat[4];
        labelFormats_[SINGLE_INDEX] = new SimpleDateFormat("s");
        labelFormats_[SECOND_INDEX] = new SimpleDateFormat("ss.SSS");
        labelFormats_[MINUTE_INDEX] = new SimpleDateFormat("mm:ss.SSS");
        labelFormats_[HOUR_INDEX]   = new SimpleDateFormat("HH:mm:ss.SSS");
        for (int i = 0; i < labelFormats_.length; i++) {
            labelFormats_[i].setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        fmtDimensions_ = new Dimension[4];
        fmtDimensions_[SINGLE_INDEX] = new Dimension(16, 17);
        fmtDimensions_[SECOND_INDEX] = new Dimension(33, 17);
        fmtDimensions_[MINUTE_INDEX] = new Dimension(42, 17);
        fmtDimensions_[HOUR_INDEX]   = new Dimension(59, 17);

        // Instantiate arrays to store the current label formats and dimensions
        curFormats_ = new DateFormat[3];
        curDimensions_ = new Dimension[3];

        // Temp date structure
        fmtDate_ = new Date();
    }

    /**
     * The resets must run first because the curFormats_ and curDimensions_ entries read below are
     * filled there.
     */
    protected Hashtable makeValueLabels() {
        // Make sure all label formats and dimensions are set to defaults
        resetCurrentFormats();
        resetCurrentDimensions();

        // The minimum and middle labels are both formatted from time 0 because fmtDate_ is not
        // changed between them.
        fmtDate_.setTime(TimeSlider.MIN_TIME_VALUE);
        minValueLabel_ = new JLabel(curFormats_[MINUTE_INDEX].format(fmtDate_), JLabel.CENTER);
        midValueLabel_ = new JLabel(curFormats_[MINUTE_INDEX].format(fmtDate_), JLabel.RIGHT);
        fmtDate_.setTime(TimeSlider.MAX_TIME_VALUE);
        maxValueLabel_ = new JLabel(curFormats_[MINUTE_INDEX].format(fmtDate_), JLabel.LEFT);

        setLabelSizes(minValueLabel_, curDimensions_[MINUTE_INDEX]);
        setLabelSizes(midValueLabel_, curDimensions_[MINUTE_INDEX]);
        setLabelSizes(maxValueLabel_, curDimensions_[MINUTE_INDEX]);

        // The keys 0, 500 and 1000 are the ends and middle of the slider's 0..1000 range.
        Hashtable labelTable = new Hashtable(3);
        labelTable.put(new Integer(0),   minValueLabel_);
        labelTable.put(new Integer(500), midValueLabel_);
        labelTable.put(new Integer(1000), maxValueLabel_);
        return labelTable;
    }

    /**
     * Defaults: the minimum entry uses "ss.SSS", and the middle and maximum entries use
     * "mm:ss.SSS".
     */
    private void resetCurrentFormats() {
        curFormats_[0] = labelFormats_[SECOND_INDEX];
        curFormats_[1] = labelFormats_[MINUTE_INDEX];
        curFormats_[2] = labelFormats_[MINUTE_INDEX];
    }

    private void resetCurrentDimensions() {
        curDimensions_[0] = fmtDimensions_[SECOND_INDEX];
        curDimensions_[1] = fmtDimensions_[MINUTE_INDEX];
        curDimensions_[2] = fmtDimensions_[MINUTE_INDEX];
    }

    /**
     * Min, preferred and max sizes are set equal so the layout can neither stretch nor shrink the
     * label. A null label or size makes this a no-op.
     */
    private void setLabelSizes(JLabel label, Dimension dim) {
        if ((label == null) || (dim == null)) {
            return;
        }
        label.setMinimumSize(dim);
        label.setPreferredSize(dim);
        label.setMaximumSize(dim);
    }

    /**
     * Resets the TimeSlider, including the slider value, labels, etc. back to their initial state.
     */
    public synchronized void reset() {
        // Order matters: fmtDate_ is set to MIN_TIME_VALUE before the minimum and middle texts,
        // and to MAX_TIME_VALUE before the maximum text. The labels read "00:00.0", "00:00.0" and
        // "16:40.0" (1000000 ms).
        resetCurrentFormats();
        resetCurrentDimensions();

        setLabelSizes(minValueLabel_, curDimensions_[MINUTE_INDEX]);
        fmtDate_.setTime(MIN_TIME_VALUE);
        setMinimumValueText(curFormats_[MINUTE_INDEX].format(fmtDate_));
        setLabelSizes(midValueLabel_, curDimensions_[MINUTE_INDEX]);
        setMiddleValueText(curFormats_[MINUTE_INDEX].format(fmtDate_));
        setLabelSizes(maxValueLabel_, curDimensions_[MINUTE_INDEX]);
        fmtDate_.setTime(MAX_TIME_VALUE);
        setMaximumValueText(curFormats_[MINUTE_INDEX].format(fmtDate_));
        setValue(0);
    }

    /**
     * Updates the labels and the normalized slider position.
     * 
     * @param lower_value lower value in milliseconds
     * @param timeValue current time value in milliseconds
     * @param fmax maximum value in milliseconds
     */
    public void updateCurrentInRange(long lower_value, long timeValue, long fmax) {
        // Don't expect any negative values, but just in case:
        if (timeValue < 0) {
            timeValue = 0L;
        }
        if (lower_value < 0) {
            lower_value = 0L;
        }
        if (fmax < 0) {
            fmax = 0L;
        }

        // Set the current text for each of the labels
        // --- timeValue will always be the middle value
        // --- lower_value SHOULD always be less than timeValue
        // --- fmax should always be the largest of the three values and SHOULD always be greater/equal to timeValue.

        fmtDate_.setTime(lower_value);
        updateLabelFormatAndDimension(0, lower_value);
        setMinimumValueText(curFormats_[0].format(fmtDate_));
        fmtDate_.setTime(timeValue);
        updateLabelFormatAndDimension(1, timeValue);
        setMiddleValueText(curFormats_[1].format(fmtDate_));
        fmtDate_.setTime(fmax);
        updateLabelFormatAndDimension(2, fmax);
        setMaximumValueText(curFormats_[MINUTE_INDEX].format(fmtDate_));

        // Keep the maximum label visible and only enable it for a non-zero maximum
        if (maxValueLabel_ != null) {
            if (!maxValueLabel_.isVisible()) {
                maxValueLabel_.setVisible(true);
            }
            if (fmax != 0) {
                if (!maxValueLabel_.isEnabled()) {
                    maxValueLabel_.setEnabled(true);
                }
            } else {
                if (maxValueLabel_.isEnabled()) {
                    maxValueLabel_.setEnabled(false);
                }
            }
        }
        if (_log.isLoopEnabled()) {
        	_log.loop(getClass().getName() + "::updateCurrentInRange() - Labels[" + minValueLabel_.getText() + ", " + midValueLabel_.getText() + ", " + maxValueLabel_.getText() +  "]");
        }

        // Calculate the relative value based on the timeValue and fmax:
        int curvalue = 0;
        if (fmax == 0) {
            curvalue = 0;
        } else {
            curvalue = (int)((timeValue * 1000) / fmax);
            if (curvalue > 1000) {
                curvalue = 1000;
            }
        }

        updateValue(curvalue);
    }

    /**
     * labelIndex 0..2 selects the minimum, middle or maximum label, and any other value does
     * nothing. A label gets the hours format and size for values of one hour or more, otherwise
     * the minutes format and size.
     */
    public void updateLabelFormatAndDimension(int labelIndex, long labelValue) {
        JLabel curLbl = null;

        switch (labelIndex) {
        case 0:
            curLbl = minValueLabel_;
            break;
        case 1:
            curLbl = midValueLabel_;
            break;
        case 2:
            curLbl = maxValueLabel_;
            break;
        default:
            return;
        }

        // Use the hours format for values of one hour or more, otherwise the minutes format
        int fmtIndex = (labelValue >= MS_IN_HOUR) ? HOUR_INDEX : MINUTE_INDEX;
        if (fmtIndex >= 0) {
            // Set the format
            curFormats_[labelIndex] = labelFormats_[fmtIndex];
            curDimensions_[labelIndex] = fmtDimensions_[fmtIndex];
            if (curLbl != null) {
                setLabelSizes(curLbl, curDimensions_[labelIndex]);
            }
        }
    }

    protected void setMinimumValueText(String valueText) {
        if (minValueLabel_ != null) {
            minValueLabel_.setText(truncateMillis(valueText));
        }
    }

    protected void setMiddleValueText(String valueText) {
        if (midValueLabel_ != null) {
            midValueLabel_.setText(truncateMillis(valueText));
        }
    }

    protected void setMaximumValueText(String valueText) {
        if (maxValueLabel_ != null) {
            maxValueLabel_.setText(truncateMillis(valueText));
        }
    }

    /**
     * Keeps the text up to and including the first digit after the first '.', e.g. "00:01.234"
     * becomes "00:01.2". A string with no '.', or with '.' at position 0, gives "".
     */
    private String truncateMillis(String timeString) {
        String rtnStr = "";
        int mrk = timeString.indexOf('.');
        if (mrk > 0) {
            rtnStr = timeString.substring(0, mrk+2);
        }
        return rtnStr;
    }
}
