package com.cisco.aesop.mediamaster.ums;

import com.cisco.aesop.mediamaster.utils.NumberStringConversionUtils;

/**
 * Provides a wrapper for a UMS stream's
 * streaming statistics.
 * <p>
 * Such information includes various
 * parameters about an attached stream.
 */
public class UMSStreamStats
{
    /**
     * Constant defining stream size.
     */
    public static final String UMS_STATS_SIZE = "ums-stats-size";

    /**
     * Constant defining stream encoding.
     */
    public static final String UMS_STATS_ENCODING = "ums-stats-encoding";

    /**
     * Constant defining stream duration.
     */
    public static final String UMS_STATS_DURATION = "ums-stats-duration";

    /**
     * Constant defining total part count
     * associated with this part.
     */
    public static final String UMS_STATS_PARTCOUNT = "ums-stats-part-count";

    /**
     * Constant defining the part index for this part.
     */
    public static final String UMS_STATS_PARTINDEX = "ums-stats-part-index";

    /**
     * Constant defining the best server format to use of what is available.
     */
    public static final String UMS_STATS_ACTIVEFMT = "ums-stats-active-format";

    /**
     * Constant defining the available formats.
     */
    public static final String UMS_STATS_SUPPORFMT = "ums-stats-supported-formats";

    /**
     * The numeric fields use -1 for "not reported or unparseable"; the string fields use null.
     */
    String encoding;
    long duration;
    long size;
    int partCount;
    int partIndex;
    String serverFormat;
    String serverFormats;

    /**
     * Sets default values for expected
     * statistics.
     */
    public UMSStreamStats()
    {
        // serverFormat and serverFormats are not set here and start as null.
        partCount = -1;
        partIndex = -1;
        encoding = null;
        duration = -1;
        size = -1;
    }

    /**
     * Returns audio encoding of attached stream.
     * @return The audio encoding as reported by
     * the server.
     */
    public String getAudioEncoding()
    {
        return encoding;
    }

    /**
     * Returns the playback duration of attached stream
     * in milliseconds.
     * This value may be different from the timestamp
     * of the cache.
     *
     * @return The playback duration of stream.
     * This value will be -1 if the value
     * could not be obtained.
     */
    public long getDurationMillis()
    {
        return duration;
    }

    /**
     * Returns the part count of attached stream.
     *
     * @return The partCount if it was present.
     * This value will be -1 if an error
     * was reported.
     */
    public int getPartCount()
    {
        return partCount;
    }

    /**
     * Returns the part index of attached stream.
     *
     * @return The part index if it was present.
     * This value will be -1 if an error was reported.
     */
    public int getPartIndex()
    {
        return partIndex;
    }

    /**
     * Returns the active / best server format received, or when undefined
     * the first available.
     *
     * @return The server format available.
     */
    public String getServerFormat()
    {
        return serverFormat;
    }

    /**
     * Returns the server formats received as a comma separated string.
     *
     * @return The server formats available.
     */
    public String getServerFormats()
    {
        return serverFormats;
    }

    /**
     * Returns the size in bytes of attached stream
     * as indicated by the server.
     *
     * @return The size of stream -
     * -1 indicates undefined.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Sets the encoding string.
     *
     * @param encoding the encoding string to set.
     */
    public void setAudioEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /**
     * Sets the duration value.
     *
     * @param duration The duration string to set.
     *
     */
    public void setDurationMillis(String duration)
    {
        // Falls back to -1, so "4500" gives 4500 and "4.5s" gives -1.
        this.duration = NumberStringConversionUtils.parseLong(duration, -1);
    }

    /**
     * Sets the part count value.
     *
     * @param count The part count string to set.
     *
     */
    public void setPartCount(String count)
    {
        // Falls back to -1, which getPartCount documents as the error value.
        partCount = NumberStringConversionUtils.parseInt(count, -1);
    }

    /**
     * Sets the part index value.
     *
     * @param index The part index string to set.
     *
     */
    public void setPartIndex(String index)
    {
        // Falls back to -1, which getPartIndex documents as the error value.
        partIndex = NumberStringConversionUtils.parseInt(index, -1);
    }

    /**
     * Sets the active / best server format received, or when undefined
     * the first available.
     * @param serverFormat The server format available.
     *
     */
    public void setServerFormat(String serverFormat)
    {
        this.serverFormat = serverFormat;
    }

    /**
     * Sets the server formats received as a comma separated string.
     * @param serverFormats The server formats available.
     *
     */
    public void setServerFormats(String serverFormats)
    {
        this.serverFormats = serverFormats;
    }

    /**
     * Sets the size of the stream as indicated by the server.
     * <p>
     * A value that can not be parsed yields -1.
     *
     * @param size The size string to interpret.
     */
    public void setSize(String size)
    {
        // UMSSource.init treats only a size greater than 0 as known, so both 0 and -1 count as
        // unknown there.
        this.size = NumberStringConversionUtils.parseLong(size, -1);
    }
}
