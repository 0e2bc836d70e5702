package com.cisco.aesop.mediamaster.ums;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.parameters.UMSVParameters;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.ums.utils.UMSSourceUtils;

/**
 * Provides a wrapper for UMS information needed before
 * media can be played.
 * <p>
 * Such information includes strings for fetching
 * both statistics and audio streams, as well
 * as space for caching the actual media stream.
 */
public class UMSSource
{
    /**
     * The status of initialization is unknown.
     */
    public static final int NOT_SPECIFIED = 0;

    /**
     * The statistics have been initialized.
     */
    public static final int INITED = 1;

    /**
     * Audio stream is being read.
     */
    public static final int ACTIVE = 2;

    /**
     * Audio stream has been entirely read.
     */
    public static final int DONE = 3;

    /**
     * Audio stream has been given to other sources.
     */
    public static final int PEERED = 4;

    /**
     * Media cache released
     */
    public static final int RELEASED = 5;


    /**
     * Internal error retrieving audio.
     */
    public static final int ERROR_AUDIO = -2;

    /**
     * Internal error retrieving statistics.
     */
    public static final int ERROR_STATS = -1;

    /**
     * Logger
     */
    public static final MMLog _log = MMLog.Factory.getInstance();

    /**
     * partIndex also forms the suffix of the cache id.
     */
    int partIndex;
    String idPrefix;
    UMSVParameters audioParameters;
    UMSVParameters statsParameters;
    boolean cookiesDisabled;
    int status;
    String audioUrlString;
    String statsUrlString;
    ByteArrayCache audioCache;

    // Used in deciding if to release the cache on release().
    boolean shouldCache;

    /**
     * stats stays null until an init succeeds and again after release; the unsynchronized getters
     * then return -1 or null.
     */
    UMSStreamStats stats;

    /**
     * Constructs object.
     *
     * @param idPrefix Prefix to use in forming string
     *        for debug and tracking purposes.
     * @param partIndex The index of this part of an entire source.
     */
    public UMSSource(String idPrefix, int partIndex)
    {
        // A null prefix becomes empty, so the cache id for part 3 is "-3".
        if(idPrefix == null)
        {
            idPrefix = "";
        }
        this.idPrefix = idPrefix;
        this.partIndex = partIndex;
        // NOT_SPECIFIED (0) is below INITED, so the first init is allowed to run.
        status = NOT_SPECIFIED;
        shouldCache = true;
    }

    /**
     * Initializes object and prepares for playback by
     * retrieving stream statistics.
     * <p>
     *
     * @param audioUrlString The URL string used to fetch audio.
     * @param statsUrlString The URL string used to fetch statistics.
     * @param cookiesDisabled true if cookies should be disabled.
     */
    public synchronized void init(String audioUrlString,
                                  String statsUrlString,
                                  boolean cookiesDisabled)
    {
        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - in" +
                       " - Statistics: " + statsUrlString + ", Audio: " + audioUrlString);
        }

        // ">= INITED" also covers ACTIVE, DONE, PEERED and RELEASED. The error statuses are
        // negative, so a failed init can be retried.
        if(status >= INITED)
        {
            _log.info(this.getClass().getName() +
                      ".init() - out - already inited");
            return;
        }

        // The URLs are stored before the statistics fetch, so they remain set even when the fetch
        // fails.
        this.audioUrlString = audioUrlString;
        this.statsUrlString = statsUrlString;
        this.cookiesDisabled = cookiesDisabled;
        UMSStreamStats stats = UMSSourceUtils.getPartStatistics(this.statsUrlString, cookiesDisabled);
        if(stats == null)
        {
            // No cache is created, and status -1 leaves init callable again.
            status = ERROR_STATS;
            return;
        }

        // The local variable shadows the field; only this line stores the fetched stats.
        this.stats = stats;

        // We form an ID as the prefix given in the constructor, plus
        // our index, to identify the cache.
        String cacheId = idPrefix + "-" + Integer.toString(partIndex);

        // Create our cache, pass in the size from our stats and
        // whether that size is positive.

        long size = stats.getSize();
        // A size of 0 or -1 (unparseable or unreported) is passed through with sizeKnown set to
        // false.
        boolean sizeKnown = false;
        if(size > 0)
        {
            sizeKnown = true;
        }

        audioCache = new ByteArrayCache(cacheId,
                                        size,
                                        sizeKnown);

        // INITED is set only after the cache exists, so callers that see INITED can rely on
        // getByteArrayCache being non-null.
        status = INITED;

        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - out" +
                       " - Statistics: " + statsUrlString + ", Audio: " + audioUrlString);
        }
    }

    /**
     * Initializes object and prepares for playback by
     * retrieving stream statistics.<br>
     * Parameters used for requesting remote resource.
     *
     * @param audioParameters Audio request parameters.
     * @param statsParameters Statistics request parameters.
     */
    public synchronized void init(UMSVParameters audioParameters,
                                  UMSVParameters statsParameters)
    {
        // Both parameter objects must be non-null. They are dereferenced here when debug logging
        // is on, and always in the delegated call below.
        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - in - Statistics: " + statsParameters.toString() +
                       ", Audio: " + audioParameters.toString());
        }

        // This check comes before storing, so an initialized object keeps its earlier parameters.
        if(status >= INITED)
        {
            _log.info(this.getClass().getName() +
                      ".init() - out - already inited");
            return;
        }

        // The nested init re-checks status under the same lock, which Java monitors allow the
        // current thread to reacquire.
        this.audioParameters = audioParameters;
        this.statsParameters = statsParameters;

        // Only the audio parameters decide whether cookies are disabled; the statistics request
        // uses the same flag.
        init(audioParameters.getGetMethodUrlString(true),
             statsParameters.getGetMethodUrlString(true),
             audioParameters.getCookiesSupportDisabled());
    }

    /**
     * Initializes object and prepares for future playback using the provided
     * ByteArrayCache as the provider.
     *
     * @param byteCache The cache to use in this object as the provider.
     * @param partCount The total number of parts present in whole source.
     */
    public synchronized void init(ByteArrayCache byteCache, int partCount)
    {
        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - in - ByteArrayCache: " +
                       (byteCache == null ? "null" : "present") +
                       ", PartCount: " + partCount);
        }

        if(status >= INITED)
        {
            _log.info(this.getClass().getName() +
                      ".init() - out - already inited");
            return;
        }

        // URLs are cleared because audio comes from the supplied cache, not from a fetch.
        audioUrlString = null;
        statsUrlString = null;

        // Retrieve the statistics for this part from the cache.
        
        UMSStreamStats stats = UMSSourceUtils.getPartStatistics(byteCache, partCount, partIndex);
        if(stats == null)
        {
            // On failure the supplied cache is not adopted, and status -1 allows a retry.
            status = ERROR_STATS;
            _log.warn(this.getClass().getName() +
                      ".init() - out - Can't get stats from ByteArrayCache");
            return;
        }
        this.stats = stats;

        audioCache = byteCache;

        // Do not release if we didn't create it.
        shouldCache = false;

        // Status jumps straight to DONE because the audio is already present, skipping INITED and
        // ACTIVE.
        status = DONE;

        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - out - ByteArrayCache: " +
                       (byteCache == null ? "null" : "present") +
                       ", PartCount: " + partCount);
        }
    }

    /**
     * Initializes object and prepares for future playback using the provided
     * ByteArrayCache as the provider.
     *
     * @param byteCache The cache to use in this object as the provider.
     * @param partCount The total number of parts present in whole source.
     * @param release May the provided cache ever be released. This is provided
     *        to ease transfer and sharing of temporary or reusable
     *        ByteArrayCache objects.
     */
    public synchronized void init(ByteArrayCache byteCache,
                                  int partCount,
                                  boolean release)
    {
        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - in - ByteArrayCache: " +
                       (byteCache == null ? "null" : "present") +
                       ", PartCount: " + partCount +
                       ", CanRelease: " + release);
        }

        // The nested call may return early, when already initialized or on a statistics error.
        boolean wasInited = status >= INITED;
        init(byteCache, partCount);
        // Ownership is overridden only when the nested init adopted the supplied cache.
        if(!wasInited && status == DONE)
        {
            shouldCache = release;
        }

        if(_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() +
                       ".init() - out - ByteArrayCache: " +
                       (byteCache == null ? "null" : "present") +
                       ", PartCount: " + partCount +
                       ", CanRelease: " + release);
        }
    }

    /**
     * Answers with audio encoding of initialized object.
     *
     * @return The audio encoding of initialized object.
     */
    public String getAudioEncoding()
    {
        UMSStreamStats current = stats;
        if(current != null)
        {
            return current.getAudioEncoding();
        }
        return null;
    }

    /**
     * Gets byte array cache in which the audio has
     * been or will be cached. Gets resulting value
     * from initialization.
     *
     * @return The byte array cache.
     */
    public synchronized ByteArrayCache getByteArrayCache()
    {
        return audioCache;
    }

    /**
     * Answers the duration of the specified part.
     * The duration is retrieved from the UMS statistics
     * upon initialization of this object.
     * <p>
     * The duration is the playback duration in milliseconds.
     * It may not correspond to the streamed duration, or
     * the size of the cached object.
     * <p>
     * If the statistics have not yet been initialized, or
     * an error occurred while retrieving them, -1
     * will be returned.
     *
     * @return The duration of the stream as defined by server.
     */
    public long getDurationMillis()
    {
        UMSStreamStats current = stats;
        if(current != null)
        {
            return current.getDurationMillis();
        }
        return -1;
    }

    /**
     * Answers all parameters used in creation of audioUrlString.
     *
     * @return The audio request parameters.
     */
    public UMSVParameters getAudioParameters()
    {
        return audioParameters;
    }

    /**
     * Answers the URL string used to specify audio part.
     *
     * @return The URL string used to specify audio part.
     */
    public String getAudioUrlString()
    {
        return audioUrlString;
    }

    /**
     * Sets the url for this part.  This should be used
     * only for un-caching sources.
     *
     * @param partUrlString The url for this part.
     * @param cookiesDisabled true if cookies should be disabled.
     */
    public void setAudioUrlString(String partUrlString, boolean cookiesDisabled)
    {
        this.audioUrlString = partUrlString;
        this.cookiesDisabled = cookiesDisabled;
        // This replaces the audio parameters entirely. The statistics parameters, status and cache
        // are left as they were.
        audioParameters = new UMSVParameters();
        audioParameters.parseAndSetUrlAndParameters(audioUrlString);
        audioParameters.setCookiesSupportDisabled(cookiesDisabled);
    }

    /**
     * Answers the URL string used to specify statistic part.
     *
     * @return The URL string used to specify statistic part.
     */
    public String getStatsUrlString()
    {
        return statsUrlString;
    }

    /**
     * Answers the flag specifying whether cookies should be disabled.
     *
     * @return True if cookies should be disabled, false otherwise.
     */
    public boolean getCookiesDisabled()
    {
        return cookiesDisabled;
    }

    /**
     * Answers the size of the stream as specified by the server.
     *
     * @return The size of the stream as specified by the server.
     */
    public long getSize()
    {
        UMSStreamStats current = stats;
        if(current != null)
        {
            return current.getSize();
        }
        return -1;
    }

    /**
     * Answers the current status of this object.
     *
     * @return The current status of this object.
     */
    public synchronized int getStatus()
    {
        return status;
    }
    /**
     * Sets the current status of this object.
     *
     * @param status The status to be set.
     */
    public synchronized void setStatus(int status)
    {
        // Any value is accepted without a transition check. Setting a value below INITED lets init
        // run again.
        this.status = status;
    }

    /**
     * Release this object. The ByteArrayCache is released only if
     * it may be released.
     */
    public synchronized void release()
    {
        // RELEASED (5) is at least INITED, so later init calls return early and the object cannot
        // be reused.
        status = RELEASED;
        statsUrlString = null;
        audioUrlString = null;
        cookiesDisabled = false;
        audioParameters = null;
        statsParameters = null;
        stats = null;
        if(audioCache != null)
        {
            // The cache is released only when this object owns it. A cache supplied through
            // init(ByteArrayCache, int) is left alone unless release was true.
            if(shouldCache)
            {
                audioCache.release();
            }
        }
        // The reference is dropped in both cases, so getByteArrayCache returns null afterwards.
        audioCache = null;
    }
}
