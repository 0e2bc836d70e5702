/*
 * Slider whose three value labels (minimum, middle, maximum) show decimal numbers received in
 * thousandths, resizing each label to fit the number's digit count. The overrides
 * initValueFormattersAndDimensions and makeValueLabels build four format/width pairs and then
 * choose one pair per label. updateCurrentInRange converts incoming thousandths to units and picks
 * each label's format by magnitude through updateLabelFormatAndDimension. It then writes the texts
 * and moves the knob to the middle value's share of the maximum, while reset restores the starting
 * widths and puts the knob at 0.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DecimalSlider extends UpdatableSlider {

	//
	// Default geometry for this panel.
	//

	private static final int[] DECIM_WIDTH = { 140, 160, 180 };

	private static final int[] DECIM_HEIGHT = { 40, 50, 60 };

	/**
	 * Passed to the superclass as its three size entries, from 140 by 40 up to 180 by 60.
	 */
	private final static Dimension[] DECIMAL_DIMENSIONS = {
			new Dimension(DECIM_WIDTH[0], DECIM_HEIGHT[0]),
			new Dimension(DECIM_WIDTH[1], DECIM_HEIGHT[1]),
			new Dimension(DECIM_WIDTH[2], DECIM_HEIGHT[2]), };

	private static final double MIN_DBL_VALUE = 0.0;
	private static final double MID_DBL_VALUE = 500.0;
	private static final double MAX_DBL_VALUE = 1000.0;

	/**
	 * Each index names a digit layout (1.1, 2.2, 3.2, 4.2) in labelFormats_ and fmtDimensions_;
	 * the first three also serve as the min, middle and max label slots in curFormats_ and
	 * curDimensions_.
	 */
	private static final int ONE_ONE_INDEX = 0;
	private static final int TWO_TWO_INDEX = 1;
	private static final int THREE_TWO_INDEX = 2;
	private static final int FOUR_TWO_INDEX = 3;

	/**
	 * Thresholds in thousandths: a value below 10000 (10.000 units) fits 1.1, below 100000 fits
	 * 2.2, and so on up to 10000000.
	 */
	private static final long ONE_ONE_STEP = 10000;
	private static final long TWO_TWO_STEP = 100000;
	private static final long THREE_TWO_STEP = 1000000;
	private static final long FOUR_TWO_STEP = 10000000;

	///// Data fields.

	DecimalFormat[] labelFormats_ = null;
	/**
	 * Per-label choice, slot 0 min, 1 middle, 2 max, each pointing at an entry of labelFormats_
	 * and fmtDimensions_.
	 */
	DecimalFormat[] curFormats_ = null;
	Dimension[] fmtDimensions_ = null; // Dimension for format
	Dimension[] curDimensions_ = null; // Dimension for current format

	//
	// Constructor.
	//

	public DecimalSlider(MediaMasterResourceBundle bundleParam, String orientationParam) {
		super(bundleParam, orientationParam, DECIMAL_DIMENSIONS);
	}

	//
	// Overrides to basic slider methods.
	//

	@Override
	protected void initValueFormattersAndDimensions() {
		labelFormats_ = new DecimalFormat[4];
		labelFormats_[ONE_ONE_INDEX] = makeDecimalFormat(1, 1, "0.0");
		labelFormats_[TWO_TWO_INDEX] = makeDecimalFormat(2, 2, "#0.00");
		labelFormats_[THREE_TWO_INDEX] = makeDecimalFormat(3, 2, "##0.00");
		labelFormats_[FOUR_TWO_INDEX] = makeDecimalFormat(4, 2, "###0.00");

		// Label widths grow with the integer digits, 17, 33, 41 and 49, while the height stays 17.
		fmtDimensions_ = new Dimension[4];
		fmtDimensions_[ONE_ONE_INDEX] = new Dimension(17, 17);
		fmtDimensions_[TWO_TWO_INDEX] = new Dimension(33, 17);
		fmtDimensions_[THREE_TWO_INDEX] = new Dimension(41, 17);
		fmtDimensions_[FOUR_TWO_INDEX] = new Dimension(49, 17);

		curFormats_ = new DecimalFormat[3];
		curDimensions_ = new Dimension[3];
	}

	/**
	 * applyPattern runs last and sets the digit counts from the pattern, so "#0.00" gives at least
	 * one integer digit and exactly two decimals whatever the setters before it chose.
	 */
	private DecimalFormat makeDecimalFormat(int digits, int decims, String pattern) {
		DecimalFormat retval = new DecimalFormat();
		retval.setMinimumIntegerDigits(digits);
		retval.setMaximumIntegerDigits(digits);
		retval.setMinimumFractionDigits(decims);
		retval.setMaximumFractionDigits(decims);
		retval.applyPattern(pattern);
		return retval;
	}

	/**
	 * Labels start with min in 1.1 ("0.0", width 17), middle in 3.2 and max in 4.2. The middle
	 * shows MIN_DBL_VALUE as "0.00" and the max shows 1000.0 as "1000.00", keyed to slider
	 * positions 0, 500 and 1000.
	 */
	@Override
	protected Hashtable makeValueLabels() {
		// Reset the current formats and dimensions, then build the labels
		// and set their sizes.

		resetCurrentFormats();
		resetCurrentDimensions();

		minValueLabel_ = new JLabel(curFormats_[ONE_ONE_INDEX].format(MIN_DBL_VALUE), SwingConstants.CENTER);
		midValueLabel_ = new JLabel(curFormats_[TWO_TWO_INDEX].format(MIN_DBL_VALUE), SwingConstants.RIGHT);
		maxValueLabel_ = new JLabel(curFormats_[THREE_TWO_INDEX].format(MAX_DBL_VALUE), SwingConstants.CENTER);

		setLabelSizes(minValueLabel_, curDimensions_[ONE_ONE_INDEX]);
		setLabelSizes(midValueLabel_, curDimensions_[TWO_TWO_INDEX]);
		setLabelSizes(maxValueLabel_, curDimensions_[THREE_TWO_INDEX]);

		Hashtable retval = new Hashtable(3);

		retval.put(new Integer(0), minValueLabel_);
		retval.put(new Integer(500), midValueLabel_);
		retval.put(new Integer(1000), maxValueLabel_);
		return retval;
	}

	private void resetCurrentFormats() {
		curFormats_[ONE_ONE_INDEX] = labelFormats_[ONE_ONE_INDEX];
		curFormats_[TWO_TWO_INDEX] = labelFormats_[THREE_TWO_INDEX];
		curFormats_[THREE_TWO_INDEX] = labelFormats_[FOUR_TWO_INDEX];
	}

	private void resetCurrentDimensions() {
		curDimensions_[ONE_ONE_INDEX] = fmtDimensions_[ONE_ONE_INDEX];
		curDimensions_[TWO_TWO_INDEX] = fmtDimensions_[THREE_TWO_INDEX];
		curDimensions_[THREE_TWO_INDEX] = fmtDimensions_[FOUR_TWO_INDEX];
	}

	/**
	 * Pinning all three size hints stops the layout from stretching the label; a null label or
	 * size is ignored, as before makeValueLabels has built the labels.
	 */
	private void setLabelSizes(JLabel label, Dimension size) {
		if (label == null || size == null)
			return;
		label.setMinimumSize(size);
		label.setPreferredSize(size);
		label.setMaximumSize(size);
	}

	@Override
	public synchronized void reset() {
		resetCurrentFormats();
		resetCurrentDimensions();

		setLabelSizes(minValueLabel_, curDimensions_[ONE_ONE_INDEX]);
		setMinimumValueText(curFormats_[ONE_ONE_INDEX].format(MIN_DBL_VALUE));

		setLabelSizes(midValueLabel_, curDimensions_[TWO_TWO_INDEX]);
		setMiddleValueText(curFormats_[TWO_TWO_INDEX].format(MIN_DBL_VALUE));

		setLabelSizes(maxValueLabel_, curDimensions_[THREE_TWO_INDEX]);
		setMaximumValueText(curFormats_[THREE_TWO_INDEX].format(MAX_DBL_VALUE));

		setValue(0);
	}

	/**
	 * Inputs are in thousandths of a unit. Negative min and mid become 0, and a negative max
	 * becomes 1000000, shown as "1000.00". Example: min 0, mid 2500, max 10000 gives "0.0", "2.5"
	 * and "10.00" in the 2.2 format, width 33.
	 */
	@Override
	public void updateCurrentInRange(long min, long mid, long max) {
		if (mid < 0)
			mid = 0;
		if (min < 0)
			min = 0;
		if (max < 0)
			max = 1000000L;

		double dmin = min / (double) 1000;
		double dmid = mid / (double) 1000;
		double dmax = max / (double) 1000;

		// Fit text into proper sized text fields before filling them.
		updateLabelFormatAndDimension(ONE_ONE_INDEX, min);
		setMinimumValueText(curFormats_[ONE_ONE_INDEX].format(dmin));
		updateLabelFormatAndDimension(TWO_TWO_INDEX, mid);
		setMiddleValueText(curFormats_[TWO_TWO_INDEX].format(dmid));
		updateLabelFormatAndDimension(THREE_TWO_INDEX, max);
		setMaximumValueText(curFormats_[THREE_TWO_INDEX].format(dmax));

		// Move the slider to the proper position.
		int imax;
		// The knob sits at mid per thousand of max: 2500 * 1000 / 10000 = 250. A zero max, or a
		// mid above max (result over 1000), puts it at the centre, 500.
		if (max == 0)
			imax = 500;
		else {
			imax = (int) ((mid * (long) 1000) / max);
			if (imax > 1000)
				imax = 500;
		}
		updateValue(imax);
	}

	/**
	 * Chooses by magnitude: 9999 takes 1.1 and 10000 takes 2.2. A field outside 0 to 2, or a value
	 * of 10000000 or more, returns early and leaves that label's format and width as they were.
	 */
	public void updateLabelFormatAndDimension(int field, long valueInThousandths) {
		JLabel label = null;
		boolean min = false;
		switch (field) {
		case ONE_ONE_INDEX:
			label = minValueLabel_;
			min = true;
			break;
		case TWO_TWO_INDEX:
			label = midValueLabel_;
			break;
		case THREE_TWO_INDEX:
			label = maxValueLabel_;
			break;
		default:
			return;
		}

		int formatIndex = -1;
		if (valueInThousandths == 0 && min) {
			formatIndex = ONE_ONE_INDEX;
		} else if (valueInThousandths < ONE_ONE_STEP) {
			formatIndex = ONE_ONE_INDEX;
		} else if (valueInThousandths < TWO_TWO_STEP) {
			formatIndex = TWO_TWO_INDEX;
		} else if (valueInThousandths < THREE_TWO_STEP) {
			formatIndex = THREE_TWO_INDEX;
		} else if (valueInThousandths < FOUR_TWO_STEP) {
			formatIndex = FOUR_TWO_INDEX;
		} else {
			return;
		}

		if (formatIndex >= ONE_ONE_INDEX) {
			curFormats_[field] = labelFormats_[formatIndex];
			curDimensions_[field] = fmtDimensions_[formatIndex];
			setLabelSizes(label, curDimensions_[field]);
		}
	}
}
