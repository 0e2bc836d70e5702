/*
 * Shows a slider with a centred title label below it and formats minimum, middle and maximum
 * values as seconds with one decimal place. Panel and slider sizes come from "<resBaseKey_>.panel"
 * and "<resBaseKey_>.slider" entries, padded to three dimensions. initPanelContent sets global
 * Swing slider defaults before refreshing the slider's UI. initValueFormattersAndDimensions must
 * fill the format and size arrays before makeValueLabels, reset or updateCurrentInRange use them.
 * updateCurrentInRange turns millisecond inputs into label text in seconds and into a slider
 * position from 0 to 1000.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class TitleOnlySlider extends UpdatableSlider {
    private static final int[] DECIM_WIDTH = {
        90, 90, 90
    };
    private static final int[] DECIM_HEIGHT = {
        33, 33, 33
    };
    /**
     * Three 90x33 entries, one for each value label, handed to the superclass constructor.
     */
    private static final Dimension[] DECIMAL_DIMENSIONS = {
        new Dimension(DECIM_WIDTH[0], DECIM_HEIGHT[0]), 
        new Dimension(DECIM_WIDTH[1], DECIM_HEIGHT[1]), 
        new Dimension(DECIM_WIDTH[2], DECIM_HEIGHT[2])
    };

    /**
     * reset formats MIN_DBL_VALUE for both the minimum and middle labels and MAX_DBL_VALUE for the
     * maximum.
     */
    private static final double MIN_DBL_VALUE  = 0.0;
    private static final double MID_DBL_VALUE  = 500.0;
    private static final double MAX_DBL_VALUE  = 1000.0;

    /**
     * Index of the only entry in labelFormats_ and fmtDimensions_.
     */
    private static final int ONE_ONE_INDEX    = 0;
    private static final long ONE_ONE_STEP = 10000;

    // arrays will hold all potential label formats and corresponding component max dimensions
    DecimalFormat[]  labelFormats_ = null;
    DecimalFormat[]  curFormats_   = null;
    Dimension[] fmtDimensions_  = null;
    Dimension[] curDimensions_  = null;

    public TitleOnlySlider(MediaMasterResourceBundle bundle, String resBaseKey) {
        super(bundle, resBaseKey, DECIMAL_DIMENSIONS);
    }

    protected void initPanelDimensions() {
        // The current panelDimensions_ is the fallback passed with the key, and it stays unchanged
        // if validation yields null.
        Dimension[] tmpDims = DimensionParser.getDimensions(resBaseKey_ + "." + "panel", panelDimensions_);
        tmpDims = validateDimensionsArray(tmpDims);
        if (tmpDims == null) {
            return;
        }
        panelDimensions_ = tmpDims;
    }

    protected void initSliderDimensions() {
        Dimension[] tmpDims = DimensionParser.getDimensions(resBaseKey_ + "." + "slider", sliderDimensions_);
        tmpDims = validateDimensionsArray(tmpDims);
        if (tmpDims == null) {
            return;
        }
        sliderDimensions_ = tmpDims;
    }

    /*
     * PRIVATE 
     */
    private Dimension[] validateDimensionsArray(Dimension[] dimArray) {
        if (dimArray == null) {
            return null;
        }
        if (dimArray.length == 0) {
            return null;
        }
        
        Dimension[] rtnDims = dimArray;

        // First check the length and populate the array with default values if needed
        if (dimArray.length <= 2) {
            rtnDims = new Dimension[3];
            int lastIndex = dimArray.length - 1;
            for (int i=0; i<3; i++) {
                if (dimArray.length > i) {
                    rtnDims[i] = dimArray[i];
                } else {
                    rtnDims[i] = dimArray[lastIndex];
                }
            }
        }
        return rtnDims;
    }

    protected void initPanelContent() {
        // Nothing is built unless both the title label and the slider exist.
        if ((titleLabel_ != null) && (slider_ != null)) {
            Box horizontalBox1 = Box.createHorizontalBox();
            URL slimgURL = LoaderHelper.getResource("com/cisco/aesop/mediamaster/ui/icons/gif/thumbnail.gif");
            ImageIcon tmbIcon = null;
            // If the icon resource is not found, null is stored as the thumb icon.
            if (slimgURL != null) {
                tmbIcon = new ImageIcon(slimgURL);
            }

            // UIManager.put changes application-wide defaults, so these settings affect every
            // slider that installs its UI afterwards, not just this one.
            UIManager.put("Slider.horizontalThumbIcon", tmbIcon);
            UIManager.put("Slider.verticalThumbIcon", tmbIcon);
            UIManager.put("Slider.thumbHeight", new Integer(24));
            UIManager.put("Slider.thumbWidth", new Integer(24));

            slider_.putClientProperty("JSlider.isFilled", Boolean.TRUE);
            slider_.setPaintTrack(true);
            UIManager.put("Slider.altTrackColor", Color.RED);
            // The gradient is given as two float ratios followed by three colours.
            UIManager.put("Slider.gradient", Arrays.asList(new Object[]{ 
                new Float(.3),
                new Float(.2),
                new ColorUIResource(200, 221, 242),
                new ColorUIResource(Color.WHITE),
                new ColorUIResource(Color.RED)
            }));

            // Must follow the UIManager.put calls so this existing slider reinstalls its UI and
            // picks up the new thumb and gradient defaults.
            slider_.updateUI();
            horizontalBox1.add(slider_);
            add(horizontalBox1, BorderLayout.NORTH);
            
            Box horizontalBox2 = Box.createHorizontalBox();
            // Glue on both sides keeps the title horizontally centred under the slider.
            horizontalBox2.add(Box.createHorizontalGlue());
            horizontalBox2.add(titleLabel_);
            horizontalBox2.add(Box.createHorizontalGlue());
            add(horizontalBox2, BorderLayout.SOUTH);
        }
    }

    protected void initPanelLayout() {
        setLayout(new BorderLayout());
    }

    protected void initValueFormattersAndDimensions() {
        // Instantiate the arrays to hold the label formats and max dimensions and populate with the available values
        labelFormats_ = new DecimalFormat[1];
        // One format serves all three labels.
        labelFormats_[ONE_ONE_INDEX] = makeDecimalFormat(1, 1, "#0.0");

        fmtDimensions_ = new Dimension[1];
        fmtDimensions_[ONE_ONE_INDEX] = new Dimension(33, 17);

        // Instantiate arrays to store the current label formats and dimensions
        curFormats_ = new DecimalFormat[3];
        curDimensions_ = new Dimension[3];
    }

    private DecimalFormat makeDecimalFormat(int minDigits, int numAfterDecimal, String pattern) {
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMinimumIntegerDigits(minDigits);
        formatter.setMaximumIntegerDigits(minDigits);
        formatter.setMinimumFractionDigits(numAfterDecimal);
        formatter.setMaximumFractionDigits(numAfterDecimal);
        // The pattern is applied last, so it overrides the digit limits set above: "#0.0" gives at
        // least one integer digit and exactly one fraction digit, so 1000.0 formats as "1000.0"
        // and 2.45 as "2.4" under half-even rounding.
        formatter.applyPattern(pattern);
        return formatter;
    }

    protected Hashtable makeValueLabels() {
        // Make sure all label formats and dimensions are set to defaults
        resetCurrentFormats();
        resetCurrentDimensions();
        // Only resets the per-label formats and sizes, and returns no label table.
        return null;
    }

    private void resetCurrentFormats() {
        curFormats_[0] = labelFormats_[ONE_ONE_INDEX];
        curFormats_[1] = labelFormats_[ONE_ONE_INDEX];
        curFormats_[2] = labelFormats_[ONE_ONE_INDEX];
    }

    private void resetCurrentDimensions() {
        curDimensions_[0] = fmtDimensions_[ONE_ONE_INDEX];
        curDimensions_[1] = fmtDimensions_[ONE_ONE_INDEX];
        curDimensions_[2] = fmtDimensions_[ONE_ONE_INDEX];
    }

    private void setLabelSizes(JLabel label, Dimension dim) {
        if ((label == null) || (dim == null)) {
            return;
        }
        label.setMinimumSize(dim);
        label.setPreferredSize(dim);
        label.setMaximumSize(dim);
    }

    public synchronized void reset() {
        // Make sure all label formats and dimensions are set to defaults
        resetCurrentFormats();
        resetCurrentDimensions();

        // Reset all labels to their basic default:
        setLabelSizes(minValueLabel_, curDimensions_[0]);
        // The minimum and middle texts both come from MIN_DBL_VALUE, giving "0.0", "0.0" and
        // "1000.0" before the setters receive them.
        setMinimumValueText(curFormats_[0].format(MIN_DBL_VALUE));
        setLabelSizes(midValueLabel_, curDimensions_[1]);
        setMiddleValueText(curFormats_[1].format(MIN_DBL_VALUE));
        setLabelSizes(maxValueLabel_, curDimensions_[2]);
        setMaximumValueText(curFormats_[2].format(MAX_DBL_VALUE));
        setValue(0);
    }

    public void updateCurrentInRange(long lower_value, long timeValue, long fmax) {
        // Don't expect any negative values, but just in case:
        if (timeValue < 0) {
            timeValue = 0L;
        }
        if (lower_value < 0) {
            lower_value = 0L;
        }
        // Unlike the other two inputs, a negative maximum becomes 1000000 ms, which is shown as
        // "1000.0".
        if (fmax < 0) {
            fmax = 1000000L;
        }

        // Set the current text for each of the labels
        // --- timeValue will always be the middle value
        // --- lower_value SHOULD always be less than timeValue
        // --- fmax should always be the largest of the three values and SHOULD always be greater/equal to timeValue.

        // Convert milliseconds to seconds:
        double lower_dbl = (double)lower_value / 1000.0;
        // For example, lower 0, time 2500 and max 10000 give the texts "0.0", "2.5" and "10.0".
        double timeDbl   = (double)timeValue   / 1000.0;
        double fmaxDble  = (double)fmax        / 1000.0;
        // Each call re-sizes its label to 33x17 before the text is set.
        updateLabelFormatAndDimension(0, lower_value);
        setMinimumValueText(curFormats_[0].format(lower_dbl));
        updateLabelFormatAndDimension(1, timeValue);
        setMiddleValueText(curFormats_[1].format(timeDbl));
        updateLabelFormatAndDimension(2, fmax);
        setMaximumValueText(curFormats_[2].format(fmaxDble));

        // Now get the relative position of timeValue vs. fmax
        int curvalue = 0;
        // A zero maximum puts the thumb in the middle (500), not at the start.
        if (fmax == 0) {
            curvalue = 500;
        } else {
            // Continuing the example, 2500*1000/10000 is 250. Multiplying in long before dividing
            // keeps the fraction, and the result is at most 1000 before the cast.
            curvalue = (int) (timeValue * 1000 / fmax);
            // A time past the maximum also re-centres the thumb at 500 rather than pinning it at
            // the end.
            if (curvalue > 1000) {
                curvalue = 500;
            }
        }

        updateValue(curvalue);
    }

    /**
     * labelIndex 0 to 2 each gets the single one-decimal format and 33x17 size whatever labelValue
     * is. Any other index returns without changing anything.
     */
    public void updateLabelFormatAndDimension(int labelIndex, long labelValue) {
        JLabel curLbl = null;
        int fmtIndex = -1;

        switch (labelIndex) {
        case 0:
            curLbl = minValueLabel_;
            fmtIndex = ONE_ONE_INDEX;
            break;
        case 1:
            curLbl = midValueLabel_;
            fmtIndex = ONE_ONE_INDEX;
            break;
        case 2:
            curLbl = maxValueLabel_;
            fmtIndex = ONE_ONE_INDEX;
            break;
        default:
            return;
        }

        if (fmtIndex >= 0) {
            // Set the format
            curFormats_[labelIndex] = labelFormats_[fmtIndex];
            curDimensions_[labelIndex] = fmtDimensions_[fmtIndex];
            // setLabelSizes ignores a null label, so this is harmless before the labels exist.
            setLabelSizes(curLbl, curDimensions_[labelIndex]);
        }
    }
}
