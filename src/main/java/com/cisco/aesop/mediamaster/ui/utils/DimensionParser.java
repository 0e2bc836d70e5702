package com.cisco.aesop.mediamaster.ui.utils;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.Dimension;
import java.util.StringTokenizer;

/**
 * The <code>DimensionParser</code> class provides a way to extract a set
 * of widths and heights from a <code>MediaMasterResourceBundle</code> for
 * use by user interface components.
 * <p>
 * Below are the keys that will be used to look up width and height values for
 * user interface elements, with associated example.
 * xxx represents the top-level key name for a resource bundle.
 * The .heights and .widths key for that name must be specified in the
 * resource bundle:
 * xxx.heights=50,60,70 xxx.widths=20,30,40,100 yyy.heights=50,60
 * yyy.widths=500,600
 * <p>
 * Values may be separated by commas or white space. Widths and heights
 * are paired by position; the number of dimensions returned is the
 * smaller of the two counts. A value that can not be parsed as an
 * integer is returned as -1.
 */
public class DimensionParser
{
    /**
     * Returns an array containing the heights of a UI element as
     * defined by the MediaMaster resources bundles.
     *
     * @param key The unique key for the associated UI element.
     * @return An array object containing the heights of a UI element
     * as defined by the MediaMaster resources bundles, or
     * null if no heights could be found.
     */
    public static int[] getHeightDimensionsForKey(String key)
    {
        // The suffix is appended before getSizes trims, so only white space at the start of the
        // key is removed; getDimensions trims the key before it gets here.
        return getSizes(key + ".heights");
    }

    /**
     * Returns an array containing the widths of a UI element as
     * defined by the MediaMaster resources bundles.
     *
     * @param key The unique key for the associated UI element.
     * @return An array object containing the widths of a UI element
     * as defined by the MediaMaster resources bundles, or
     * null if no widths could be found.
     */
    public static int[] getWidthDimensionsForKey(String key)
    {
        // Same as for heights: only white space at the start of the key is trimmed.
        return getSizes(key + ".widths");
    }

   /**
     * Returns an array of size values as defined using the specified key.
     *
     * @param key The unique key for the associated UI element.
     * @return An array object containing integer size values
     * as defined by the MediaMaster resources bundles, or
     * null if no sizes could be found.
     */
    public static int[] getSizes(String key)
    {
        // Set up as null returning as possible.

        if(key == null ||
           key.trim().length() <= 0)
        {
            return null;
        }

        // The trimmed key is what is looked up, so " xxx.heights " and "xxx.heights" find the same
        // entry.
        String tempKey = key.trim();
        MediaMasterResourceBundle resourceBundle =
            MediaMasterResourceBundle.getInstance();
        // A null result makes this method return null, never an empty array.
        String dimensionsString = resourceBundle.getString(tempKey);

        // What we got back may not be correct.
        if(dimensionsString == null)
        {
            return null;
        }

        // Commas, spaces, tabs and line breaks all separate values. Runs of separators give no
        // empty tokens, so "50,, 60\t70" yields {50, 60, 70}.
        StringTokenizer tokenizer =
            new StringTokenizer(dimensionsString, ", \t\n\r");

        int tokenCount = tokenizer.countTokens();

        // A value that is empty or holds only separators has no tokens and returns null, which
        // callers treat as "not defined".
        if(tokenCount <= 0)
        {
            return null;
        }

        int[] result = new int[tokenCount];

        // Now go through the dimensions and let them fill in

        int index = 0;
        // Bounding by tokenCount keeps every write inside the array, which was sized from the same
        // count.
        while (tokenizer.hasMoreTokens() && index < tokenCount)
        {
            String temp = tokenizer.nextToken();

            try
            {
                // We don't do any other sort of checking,
                // number format issues will be caught below.

                Integer integer = new Integer(temp);
                // Only a plain optionally signed integer parses. Text like "12px", "1.5", or a
                // number outside the int range throws and becomes -1.
                result[index] = integer.intValue();
            }

            // If we don't parse just forget this element.
            // Other elements can carry on the work.

            catch (NumberFormatException e)
            {
                // There's actually no way to stop the work,
                // so have a known bad value to it later on.

                result[index] = -1;
            }

            // The index advances even after a failed parse, so later values keep their position
            // and stay paired with the matching width or height.
            index++;
        }

        return result;
    }

    /**
     * Returns an array of dimensions as defined in the bundle for a
     * specified key.
     *
     * @param key The unique key for the associated UI element.
     * @return An array object containing a set of Dimensions
     * as defined by the MediaMaster resources bundle, or
     * null if no dimensions could be found for that key.
     */
    public static Dimension[] getDimensions(String key)
    {
        // Null and all-blank keys return null, which the defaulting overloads read as "fall back".
        if (key == null)
        {
            return null;
        }

        // It's possible to have had white space in the
        // bundle.properties files, so to be safe trim it.

        String tempKey = key.trim();

        if (tempKey.length() <= 0)
        {
            return null;
        }

        // Heights are looked up first, and widths are never fetched when heights are missing.
        int[] heightSizes = getHeightDimensionsForKey(tempKey);

        if(heightSizes == null || heightSizes.length <= 0)
        {
            // We need the heights, so if we don't have them
            // just return null.

            return null;
        }

        // OK, we have the heights, now get the width sizes.

        int[] widthSizes = getWidthDimensionsForKey(tempKey);

        if(widthSizes == null || widthSizes.length <= 0)
        {
            return null;
        }

        // Values are paired by position and the extras are dropped. For example, widths
        // 20,30,40,100 and heights 50,60,70 give (20,50), (30,60), (40,70).
        return makeDimensions(widthSizes, heightSizes);
    }

    /**
     * Returns an array of dimensions as defined in the bundle for a
     * specified key.  If none can be found for the key, returns the
     * provided defaults.
     *
     * @param key The unique key for the associated UI element.
     * @param defaultDimensions The array of default dimensions to return if no
     * dimensions are found for the key.
     * @return The array of Dimensions found for the key or, if no
     * dimensions can be found, an array of the default dimensions.
     */
    public static Dimension[] getDimensions(String key,
                                            Dimension[] defaultDimensions)
    {
        // See if we have dimensions defined

        Dimension[] result = getDimensions(key);

        if(result != null)
        {
            // Bundle values always win. The defaults are returned as given, including null.
            return result;
        }

        // Try to default to the given dimensions

        return defaultDimensions;
    }

    /**
     * Returns an array of dimensions as defined in the bundle for a
     * specified key.  If none can be found for the key, attempts to
     * return the provided defaults.  The returned array will be the smaller
     * of the two provided arrays if no key-defined dimensions are found.
     *
     * @param key The unique key for the associated UI element.
     * @param widths The array of widths to return if no
     * dimensions are found for the key.
     * @param heights The array of heights to return if no
     * dimensions are found for the key.
     * @return The array of Dimensions found for the key or, if no
     * dimensions can be found, an array of the default dimensions.
     */
    public static Dimension[] getDimensions(String key,
                                            int[] widths,
                                            int[] heights)
    {
        // See if we have data

        Dimension[] result = getDimensions(key);

        if(result != null)
        {
            return result;
        }

        // This returns null if either default array is null or empty.
        return makeDimensions(widths, heights);
    }

    /**
     * Returns an array of dimensions as defined in the bundle for a
     * specified key.  If none can be found for the key, returns an
     * array holding a single dimension made of the provided values.
     *
     * @param key The unique key for the associated UI element.
     * @param width The width to return if no
     * dimensions are found for the key.
     * @param height The height to return if no
     * dimensions are found for the key.
     * @return The array of Dimensions found for the key or, if no
     * dimensions can be found, an array with the default dimensions.
     */
    public static Dimension[] getDimensions(String key,
                                            int width,
                                            int height)
    {
        // See if we have data

        Dimension[] result = getDimensions(key);

        if(result != null)
        {
            return result;
        }

        // Try to default to the given single value

        int[] widths = new int[1];
        // Wrapping each value in a one-element array makes makeDimensions return exactly one
        // Dimension.
        widths[0] = width;
        int[] heights = new int[1];
        heights[0] = height;
        return makeDimensions(widths, heights);
    }

    /**
     * Returns an array of Dimensions representing the given set of
     * arrays.  Both arrays must be non-empty, otherwise null is returned.
     *
     * @param widths Array of widths from which to provide dimensions.
     * @param heights Array of heights from which to provide dimensions.
     * @return An array of Dimensions
     */
    public static Dimension[] makeDimensions(int[] widths,
                                             int[] heights)
    {
        // Either array being null or empty gives null, not an empty array.
        if(heights == null || heights.length <= 0)
        {
            return null;
        }

        if (widths == null || widths.length <= 0)
        {
            return null;
        }

        // Now we have the two, return array of dimensions.
        // Return a number that we have values for both.

        int count = Math.min(heights.length, widths.length);
        Dimension[] result = new Dimension[count];

        for(int index = 0; index < count; index++)
        {
            // Entries of -1 from unparseable bundle values pass into the Dimension unchanged.
            result[index] = new Dimension(widths[index], heights[index]);
        }

        return result;
    }
}
