/*
 * Shows byte counts on a slider as minimum, middle and maximum labels, each with its own number
 * format and fixed size. The five format patterns and their label sizes are built once into
 * parallel tables; each of the three labels points at one entry through the current-format and
 * current-size slots. makeValueLabels and reset set those slots to defaults. updateCurrentInRange
 * scales each byte count to KB or MB, picks a slot entry from the raw count with
 * updateLabelFormatAndDimension, and then sets the label text.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BytesSlider extends UpdatableSlider {

	/**
	 * Width and height at the same index make one of the three fixed sizes handed to the
	 * superclass.
	 */
	private static final int[] DECIM_WIDTH = { 140, 160, 180 };
	private static final int[] DECIM_HEIGHT = { 40, 50, 60 };
	private static final Dimension[] DECIMAL_DIMENSIONS = {
	    new Dimension(DECIM_WIDTH[0], DECIM_HEIGHT[0]),
	    new Dimension(DECIM_WIDTH[1], DECIM_HEIGHT[1]),
	    new Dimension(DECIM_WIDTH[2], DECIM_HEIGHT[2])
	};

	private static final double MIN_DBL_VALUE = 0.000;
	private static final double MID_DBL_VALUE = 500.000;
	private static final double MAX_DBL_VALUE = 1000.000;

	/**
	 * The first three constants index both the three label slots (minimum, middle, maximum) and
	 * the first three format entries; the KB and MB constants index only the five-entry format and
	 * size tables.
	 */
	private static final int O_INDEX = 0;
	private static final int OTH_INDEX = 1;
	private static final int FTW_INDEX = 2;
	private static final int KB_FTW_INDEX = 3;
	private static final int MB_FTW_INDEX = 4;
    
	/**
	 * FTW_STEP is 10 KB and KB_STEP is 1 MB, both in bytes; they are the thresholds for picking a
	 * label format.
	 */
	private static final long FTW_STEP = 10 * 1024L;
	private static final long KB_STEP = 1024 * 1024L;
	
	/**
	 * labelFormats_ and fmtDimensions_ are parallel five-entry tables; curFormats_ and
	 * curDimensions_ hold the entry picked for each of the three labels.
	 */
	DecimalFormat[] labelFormats_ = null;
	DecimalFormat[] curFormats_ = null;
	Dimension[] fmtDimensions_ = null;
	Dimension[] curDimensions_ = null;

	public BytesSlider(MediaMasterResourceBundle resources, String label) {
		// Pass the fixed decimal sizes to the super class.
		super(resources, label, DECIMAL_DIMENSIONS);
	}
	
	/**
	 * makeValueLabels, reset and updateCurrentInRange all index into these arrays, so they must be
	 * built first.
	 */
	protected void initValueFormattersAndDimensions() {
		
		// Labels will be assigned in order according to the contants defined 
		// above.
		labelFormats_ = new DecimalFormat[5];
		
		// Decimal Value Labels 
		labelFormats_[0] = makeDecimalFormat (1, 1, "0.0");
		labelFormats_[1] = makeDecimalFormat (1, 3, "0.000");
		labelFormats_[2] = makeDecimalFormat (4, 2, "#,##0.00");	// Scale fit in KB or MB
		labelFormats_[3] = makeDecimalFormat (4, 2, "#,##0.00'KB'");	// Scale fit in KB
		labelFormats_[4] = makeDecimalFormat (4, 2, "#,##0.00'MB'");	// Scale fit in MB
		
		// Each size matches the format at the same index; the KB and MB formats share the widest
		// size.
		fmtDimensions_ = new Dimension[5];
		fmtDimensions_[0] = new Dimension(17,17);
		fmtDimensions_[1] = new Dimension(33,17);
		fmtDimensions_[2] = new Dimension(50,17);
		fmtDimensions_[3] = new Dimension(66,17);
		fmtDimensions_[4] = new Dimension(66,17);
		
		curFormats_ = new DecimalFormat[3];
		curDimensions_ = new Dimension[3];
	}

	/**
	 * The pattern is applied after the digit settings.
	 */
	private DecimalFormat makeDecimalFormat(int intDigits, int fractionDigits, String pattern) {
		DecimalFormat decFormatter = new DecimalFormat();
		decFormatter.setMinimumIntegerDigits(intDigits);
		decFormatter.setMaximumIntegerDigits(intDigits);
		decFormatter.setMinimumFractionDigits(fractionDigits);
		decFormatter.setMaximumFractionDigits(fractionDigits);
		decFormatter.applyPattern(pattern);
		return decFormatter;
	}
	
	
	// Makes a set of value labels based on the current formats.
	
	protected Hashtable makeValueLabels() {
		
		// Set them to default now, the sizes should always change with the
		// values below.
		resetCurrentFormats();
		resetCurrentDimensions();
		 
		minValueLabel_ = 
			new JLabel(curFormats_[O_INDEX].format(MIN_DBL_VALUE)
					, SwingConstants.CENTER);
		midValueLabel_ = 
			new JLabel(curFormats_[OTH_INDEX].format(MIN_DBL_VALUE)
					, SwingConstants.RIGHT);
		maxValueLabel_ = 
			new JLabel(curFormats_[FTW_INDEX].format(MAX_DBL_VALUE)
					, SwingConstants.CENTER);
		
		setLabelSizes(minValueLabel_, curDimensions_[O_INDEX]);
		setLabelSizes(midValueLabel_, curDimensions_[OTH_INDEX]);
		setLabelSizes(maxValueLabel_, curDimensions_[FTW_INDEX]);

		// The keys are slider positions 0, 500 and 1000, so the labels sit at both ends and at the
		// midpoint.
		Hashtable labelTable = new Hashtable(3);
		labelTable.put(new Integer(0), minValueLabel_);
		labelTable.put(new Integer((int)MID_DBL_VALUE), midValueLabel_);
		labelTable.put(new Integer((int)MAX_DBL_VALUE), maxValueLabel_);
		
		return labelTable;
	}

	/**
	 * The maximum slot defaults to the KB format at index 3, not index 2, so the maximum label
	 * carries a KB suffix.
	 */
	private void resetCurrentFormats() {
		// Set them to default now
		curFormats_[O_INDEX] = labelFormats_[O_INDEX];
		curFormats_[OTH_INDEX] = labelFormats_[OTH_INDEX];
		curFormats_[FTW_INDEX] = labelFormats_[KB_FTW_INDEX];			
	}
	
	private void resetCurrentDimensions () {
		// Set them to default now
		curDimensions_[O_INDEX] = fmtDimensions_[O_INDEX];
		curDimensions_[OTH_INDEX] = fmtDimensions_[OTH_INDEX];
		curDimensions_[FTW_INDEX] = fmtDimensions_[KB_FTW_INDEX];			
	}
	
	/**
	 * A null label or size leaves the label unchanged; using one size for minimum, preferred and
	 * maximum pins the label's width.
	 */
	private void setLabelSizes (JLabel label, Dimension dims) {
		if (label == null) {
			return;
		}
		if (dims == null) {
			return;
		}
		label.setMinimumSize(dims);
		label.setPreferredSize(dims);
		label.setMaximumSize(dims);
	}
	
	// This method returns the slider back to a default state so that
	// the next range of values will be shown correctly via a different set
	// of labels starting at reset.
	
	public synchronized void reset() {
		// Set all to default now
		resetCurrentFormats();
		resetCurrentDimensions();
		
		setLabelSizes(this.minValueLabel_, curDimensions_[O_INDEX]);
		setMinimumValueText(curFormats_[O_INDEX].format(MIN_DBL_VALUE));
		
		setLabelSizes(this.midValueLabel_, curDimensions_[OTH_INDEX]);
		setMiddleValueText(curFormats_[OTH_INDEX].format(MIN_DBL_VALUE));

		setLabelSizes(this.maxValueLabel_, curDimensions_[FTW_INDEX]);
		setMaximumValueText(curFormats_[FTW_INDEX].format(MAX_DBL_VALUE));

		setValue(0);		
	}
	
	/**
	 * Updates the minimum, middle and maximum labels for the given byte values.
	 */
	public void updateCurrentInRange(long cur, long stp, long fin) {
		
		// Negative counts are clamped to zero, and a negative final count falls back to 1000 KB
		// (1,024,000 bytes); a zero final count only changes the divisor, which avoids a division
		// by zero.
		if (stp < 0) {
			stp = 0;
		}
		if (cur < 0) {
			cur = 0;
		}
		if (fin < 0) {
			fin = 1000 * 1024L;
		}
		long divisor = fin;
		if (divisor == 0) {
			divisor = 1;
		}
		
		int ratio = (int)(stp * 1000L / divisor);
		
		// Bytes become KB, and any value of 1024 KB or more becomes MB; for example, 3,145,728
		// bytes gives 3072 KB and then 3.0.
		double mind = ((double)cur / 1024.00);
		double midd = ((double)stp / 1024.00);
		double maxd = ((double)fin / 1024.00);
		
		// Values of 1024 KB or more are shown in MB.
		if (mind >= 1024.00) {
			mind = mind / 1024.00;
		}
		if (midd >= 1024.00) {
			midd = midd / 1024.00;
		}
		if (maxd >= 1024.00) {
			maxd = maxd / 1024.00;
		}
		
		// The format is picked from the raw byte count, but the text comes from the scaled value;
		// for 3,145,728 bytes in the maximum slot this prints "3.00MB".
		updateLabelFormatAndDimension(O_INDEX, cur);
		setMinimumValueText(curFormats_[O_INDEX].format(mind));

		updateLabelFormatAndDimension(OTH_INDEX, stp);
		setMiddleValueText(curFormats_[OTH_INDEX].format(midd));

		updateLabelFormatAndDimension(FTW_INDEX, fin);
		setMaximumValueText(curFormats_[FTW_INDEX].format(maxd));
		
	}

	/**
	 * Example: a middle count of 5000 bytes is below FTW_STEP, so it gets the "0.000" format and
	 * shows 4.883. The same count in the maximum slot gets the KB format instead. From 10 KB up,
	 * non-final slots use the grouped "#,##0.00" format, and the final slot switches to MB at 1
	 * MB.
	 */
	public void updateLabelFormatAndDimension (int curIdx, long stepVal) {
		
		JLabel labelToChange = null;
		boolean savedSlot = false;
		boolean finalSlot = false;
		int resetVal = -1;
		
		switch (curIdx) {
		case O_INDEX:
			labelToChange = this.minValueLabel_;
			savedSlot = true;
			break;
		case OTH_INDEX:
			labelToChange = this.midValueLabel_;
			break;
		case FTW_INDEX:
			labelToChange = this.maxValueLabel_;
			finalSlot = true;
			break;
		default:
			return;
		}
		
        // Only the minimum slot uses the one-decimal format for zero; in the other slots zero
        // falls into the below-FTW_STEP branch.
        if (stepVal == 0 && savedSlot) {
           resetVal = O_INDEX;
        } else if (stepVal < FTW_STEP) {
           if (finalSlot == false) {
               resetVal = OTH_INDEX;
           } else {
               resetVal = KB_FTW_INDEX;
           }
        } else if (stepVal < KB_STEP) {
           if (finalSlot == false) {
               resetVal = FTW_INDEX;
           } else {
               resetVal = KB_FTW_INDEX;
           }
        } else if (stepVal >= KB_STEP) {
        	if (finalSlot == false) {
        		resetVal = FTW_INDEX;
        	} else {
        		resetVal = MB_FTW_INDEX;
        	}
        } else {
        	// Ignore...
        	return;
        }

		if (resetVal >= 0) {
			curFormats_[curIdx] = labelFormats_[resetVal];
			curDimensions_[curIdx] = fmtDimensions_[resetVal];
			setLabelSizes (labelToChange, curDimensions_[curIdx]);	
		}		
	}
	
}
