/*
 * Downloads a sequence of UMS sources, part by part, into each source's byte array cache on a
 * worker thread driven by the MPThread states. The constructor records the sources and the total
 * stats, and init() sizes the progress range model and the read buffer. play() or download() moves
 * the state to PLAYING and wakes the worker. run() waits for PLAYING and calls downloadParts(),
 * which walks sources_ by downloadPartIndex_, opens a URL connection and a cache output stream for
 * each INITED source, and calls copyToStream() to pump bytes until end of stream. Any per-part
 * failure sets urlStreamError_, which makes run() set TERMINATING; once the last part is done the
 * state becomes END_OF_MEDIA and the controller gets downloadCompleteMPEvent().
 */
package com.cisco.aesop.mediamaster.ums.thread;

import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.parameters.UMSVParameters;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheOutputStream;
import com.cisco.aesop.mediamaster.ums.UMSSource;
import com.cisco.aesop.mediamaster.ums.UMSStreamStats;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Inherits from MPThread the state handling it relies on (stateLock_, setState, checkState,
 * waitForState), workerThread_, the range models, mpController_ and _log.
 */
public class DownloadMPThread
        extends MPThread {

    public static final String DEFAULT_THREAD_NAME     = "Download-UMS-Stream";

    /**
     * Size of data_, so a single read() returns at most this many bytes.
     */
    public static final int    DEFAULT_READ_BUFFER_SIZE = 4096;
    public static final int    END_OF_PART             = 1008;

    /**
     * Monitor that download() and play() take around the start request, so the source check and
     * the switch to PLAYING happen under one lock.
     */
    Integer                    operationLock           =
            new Integer(2);
    boolean                    stopped_                = false;
    /**
     * Set by downloadParts() on any per-part failure and never cleared. run() reads it after each
     * downloadParts() call and ends the loop with TERMINATING.
     */
    boolean                    urlStreamError_         = false;
    InputStream                iStream_;
    ByteArrayCacheOutputStream oStream_;
    UMSSource[]                sources_;
    UMSStreamStats             totalStats_;
    /**
     * Number of parts, equal to sources_.length once init() passes its checks.
     */
    int                        toDownloadPartCount_;
    /**
     * Index into sources_ of the part being downloaded. It only moves forward, when the current
     * source reaches DONE.
     */
    int                        downloadPartIndex_;
    /**
     * Index of the last part that finished, or -1 before any part has finished.
     */
    int                        lastPartIndex_;
    /**
     * Estimated milliseconds left, recomputed by copyToStream() from the rate of the previous read
     * and returned by getDuration().
     */
    long                       duration_;
    /**
     * Total size from totalStats_, used for the range domain and for the remaining-bytes estimate.
     */
    long                       toDownloadBytes_;
    /**
     * Bytes written to the caches across all parts, returned by getProgress().
     */
    long                       downloadedBytes_;
    /**
     * Snapshot of downloadedBytes_ that setState() takes for state value 3.
     */
    long                       lastByteCount_;
    int                        readBufferSize_;
    /**
     * Read buffer shared by every part. It is allocated in init(), so it stays null if init()
     * returns early.
     */
    byte[]                     data_                   = null;

    /**
     * Stores the source array and the total stats, then runs init(). If either is missing, or the
     * array is empty, the counters keep their defaults.
     */
    public DownloadMPThread(MPController mpController,
            UMSStreamStats totalStats,
            UMSSource[] sources) {
        super(mpController, DEFAULT_THREAD_NAME);
        sources_ = sources;
        totalStats_ = totalStats;
        readBufferSize_ = DEFAULT_READ_BUFFER_SIZE;
        init();
    }

    /**
     * Returns early, leaving the counters at zero, data_ null and the range domain unset, when the
     * sources are null or empty or the total stats are missing. Otherwise the range domain is 0 to
     * the total byte size when that size is known, and 0 to the part count when it is not. For
     * example, a size of 0 with three sources gives a domain of 0..3.
     */
    private void init() {
        if (sources_ == null) {
            if (_log.isDebugEnabled()) {
                _log.info(this.getClass().getName()
                        + ".init() - out - Missing source array");
            }
            return;
        }

        if (sources_.length <= 0) {
            if (_log.isDebugEnabled()) {
                _log.info(this.getClass().getName()
                        + ".init() - out - Source array is empty");
            }
            return;
        }

        if (totalStats_ == null) {
            if (_log.isDebugEnabled()) {
                _log.info(this.getClass().getName()
                        + ".init() - out - Total Statistics is missing");
            }
            return;
        }

        toDownloadPartCount_ = sources_.length;
        downloadPartIndex_ = 0;
        lastPartIndex_ = -1;
        toDownloadBytes_ = totalStats_.getSize();
        downloadedBytes_ = 0;
        lastByteCount_ = 0;

        // The data range model is pointed at the active one before its domain is set, so the
        // domain below applies to the active model.
        dataRangeModel_ = activeRangeModel_;
        if (toDownloadBytes_ > 0) {
            dataRangeModel_.setDomain(0, toDownloadBytes_);
        }
        else {
            dataRangeModel_.setDomain(0, toDownloadPartCount_);
        }

        data_ = new byte[readBufferSize_];

        duration_ = 0;
    }

    /**
     * Takes this object's monitor and operationLock, then delegates to play(). play() re-enters
     * both monitors, which Java allows for the thread that already holds them.
     */
    public synchronized boolean download() {
        synchronized (operationLock) {
            return play();
        }
    }

    /**
     * Returns false without changing state when there is no worker thread, no sources, the state
     * is TERMINATING, or the state has not reached INITED. Otherwise it sets PLAYING and clears
     * stopped_. The notify() in finally runs on every path and wakes one thread waiting on this
     * object's monitor.
     */
    public synchronized boolean play() {
        final String fname = "play";
        if (_log.isDebugEnabled()) {
            _log.debug(this.getClass().getName() + "." + fname + "() - in");
        }

        try {
            if (workerThread_ == null) {
                _log.error(this.getClass().getName() + "." + fname
                        + "() - out - Missing worker instance");
                return false;
            }

            synchronized (operationLock) {
                if (sources_ == null || sources_.length <= 0) {
                    if (_log.isDebugEnabled()) {
                        _log.debug(this.getClass().getName() + "." + fname
                                + "() - out - Source array missing or empty");
                    }
                    return false;
                }

                synchronized (stateLock_) {
                    if (checkState(TERMINATING)) {
                        if (_log.isDebugEnabled()) {
                            _log.debug(this.getClass().getName() + "." + fname
                                    + "() - out - Terminating");
                        }
                        return false;
                    }

                    if (!checkMinimumState(INITED)) {
                        if (_log.isDebugEnabled()) {
                            _log.debug(this.getClass().getName() + "." + fname
                                    + "() - out - Not ready to run yet");
                        }
                        return false;
                    }

                    // The worker in run() blocks in waitForState(PLAYING) until this state is set.
                    setState(PLAYING);
                    stopped_ = false;
                }
            }
        }
        finally {
            notify();
        }
        if (_log.isDebugEnabled()) {
            _log.debug(this.getClass().getName() + "." + fname + "() - out");
        }
        return true;
    }

    /**
     * Reports only whether a worker thread exists and wakes one waiter on this monitor. It does
     * not change the state.
     */
    public synchronized boolean pause() {
        try {
            if (workerThread_ != null) {
                return true;
            }
            return false;
        }
        finally {
            notify();
        }
    }

    // state methods
    public synchronized boolean stop() {
        // The TERMINATING check is read under stateLock_ first, and the notify in finally is
        // skipped when the thread is already terminating. The return value only reports whether a
        // worker thread exists.
        boolean myTerminating;

        synchronized (stateLock_) {
            myTerminating = checkState(TERMINATING);
        }
        try {
            if (workerThread_ != null) {
                return true;
            }
            return false;
        }
        finally {
            if (!myTerminating) {
                notify();
            }
        }
    }

    /**
     * Bytes copied so far across all parts.
     */
    public synchronized long getProgress() {
        return downloadedBytes_;
    }

    /**
     * Not synchronized. Returns the latest remaining-time estimate in ms from copyToStream().
     */
    public long getDuration() {
        return duration_;
    }

    /**
     * Runs the base transition under stateLock_. Then, for state value 3 with an open input
     * stream, it records downloadedBytes_ into lastByteCount_.
     */
    @Override
    public void setState(int newState) {
        synchronized (stateLock_) {
            super.setState(newState);
            switch (newState) {
            case 3: {
                if (iStream_ != null) {
                    lastByteCount_ = downloadedBytes_;
                }
                break;
            }
            default:
            } // switch()
        }
    }

    /**
     * Worker loop. Starting at part 0, it repeatedly blocks until PLAYING and calls
     * downloadParts(). It continues while the state is neither TERMINATING nor END_OF_MEDIA, no
     * failure has been seen and parts remain. On exit both streams are closed and terminated_ is
     * set.
     */
    public void run() {
        boolean myMoreParts;
        boolean myFailure;

        // With no sources there is nothing to download. The thread moves straight to TERMINATING
        // and wakes every thread waiting on this object's monitor.
        if (sources_ == null) {
            setState(TERMINATING);
            _log.warn(this.getClass().getName()
                    + "::run() - out - Missing Source descriptor array");
            synchronized (this) {
                notifyAll();
            }
            return;
        }

        synchronized (stateLock_) {
            setState(STARTED);
        }

        myFailure = false;
        myMoreParts = true;
        downloadPartIndex_ = 0;
        while (!checkState(TERMINATING) && !checkState(END_OF_MEDIA) && !myFailure
                && myMoreParts) {
            // After the wait the state is checked again, because TERMINATING or END_OF_MEDIA must
            // skip the download and let the loop condition end the loop.
            waitForState(PLAYING, 0);
            if (checkState(TERMINATING) || checkState(END_OF_MEDIA)) {
                continue;
            }
            // Downloads only once the state has reached at least STOPPED in the base class's state
            // order.
            if (checkMinimumState(STOPPED)) {
                // Returns false both when the last part is done and on failure, and
                // urlStreamError_ tells the two apart.
                myMoreParts = downloadParts();
                if (urlStreamError_) {
                    myFailure = true;
                    setState(TERMINATING);
                    _log.warn(this.getClass().getName()
                            + "::run() - out - Error encountered while downloading part(s) - Setting TERMINATING "
                            + "due to error");
                }
            }
        }
        _log.info(this.getClass().getName() + ".run() - After main loop. MoreParts: " + myMoreParts
                + ", Failure: " + myFailure + ", State: " + getState());
        // The current part's streams are closed here because downloadParts() only closes them once
        // a part reaches DONE.
        try {
            if (oStream_ != null) {
                oStream_.close();
            }
        }
        catch (IOException e) {
            _log.warn("Exception while closing output stream:", e);
        }
        try {
            if (iStream_ != null) {
                iStream_.close();
            }
        }
        catch (IOException e1) {
            _log.warn("Exception while closing input stream:", e1);
        }

        // Set only after both streams have been closed.
        terminated_ = true;
        return;
    } // run()

    /**
     * Processes parts from downloadPartIndex_ until the index passes the end or TERMINATING is
     * set, handling the current source by its status. DONE closes the streams and advances the
     * index, INITED opens streams and marks the source ACTIVE, ACTIVE goes straight to copying,
     * and any other status is an error. Returns false at the end, after setting END_OF_MEDIA and
     * notifying the controller, and on any error. Returns true if the loop stopped with parts
     * left.
     */
    private boolean downloadParts() {
        final String fname = "downloadParts";
        if (_log.isDebugEnabled()) {
            _log.debug(this.getClass().getName() + "." + fname
                    + "() - in - PartIndex: " + downloadPartIndex_
                    + ", PartCount: " + toDownloadPartCount_);
        }

        UMSSource mySource;

        while (downloadPartIndex_ >= 0 && downloadPartIndex_ < toDownloadPartCount_ && !checkState(TERMINATING)) {
            if (_log.isBLoopEnabled()) {
                _log.info(this.getClass().getName() + "." + fname
                        + "() - Looping with PartIndex: " + downloadPartIndex_
                        + ", PartCount: " + toDownloadPartCount_);
            }

            // A null entry counts as a download error and stops the whole download.
            mySource = sources_[downloadPartIndex_];
            if (mySource == null) {
                _log.info(this.getClass().getName() + "." + fname
                        + "() - out - No source to process for index: " + downloadPartIndex_);
                urlStreamError_ = true;
                return false;
            }

            // part finished: move on to the next source
            if (mySource.getStatus() == UMSSource.DONE) {
                // close current stream(s)
                if (oStream_ != null) {
                    try {
                        oStream_.close();
                    }
                    catch (Exception e) {
                        // Nothing to do.
                    }
                    oStream_ = null;
                }
                if (iStream_ != null) {
                    try {
                        iStream_.close();
                    }
                    catch (Exception e) {
                        // Nothing to do.
                    }
                    iStream_ = null;
                }
                // The index advances only here, so the same part is copied again on each pass
                // until copyToStream() marks it DONE.
                lastPartIndex_ = downloadPartIndex_;
                downloadPartIndex_++;
                _log.info(this.getClass().getName()
                        + "." + fname + "() - On to next source" + downloadPartIndex_);
                continue;
            }

            // part not started yet: open the streams
            if (mySource.getStatus() == UMSSource.INITED) {
                // Get the url and the cache object for this source.
                String url = mySource.getAudioUrlString();

                // The audio URL string is only checked for presence; the connection below is built
                // from the parameters' GET method URL. A missing URL fails the part: the status
                // becomes ERROR_AUDIO, cache clients are told through setFailed(), and the method
                // returns false.
                if (url == null || url.length() <= 0) {
                    mySource.setStatus(UMSSource.ERROR_AUDIO);
                    urlStreamError_ = true;

                    if (mySource.getByteArrayCache() != null) {
                        _log.warn(this.getClass().getName() + "." + fname + "() - Signaling ByteArrayCache clients");
                        mySource.getByteArrayCache().setFailed();
                    }
                    _log.warn(this.getClass().getName() + "." + fname + "()"
                            + " - out - Missing remote source location url descriptor for source: " + downloadPartIndex_);
                    return false;
                }

                UMSVParameters parameters = mySource.getAudioParameters();
                URL myUrl = null;

                try {
                    // A malformed URL, or null parameters, fails the part the same way as a
                    // missing URL.
                    myUrl = new URL(parameters.getGetMethodUrlString());
                }
                catch (Exception e) {
                    mySource.setStatus(UMSSource.ERROR_AUDIO);
                    urlStreamError_ = true;

                    if (mySource.getByteArrayCache() != null) {
                        _log.warn(this.getClass().getName() + "." + fname + "() - Signaling ByteArrayCache clients");
                        mySource.getByteArrayCache().setFailed();
                    }
                    _log.warn(this.getClass().getName()
                            + "." + fname + "() - out - Exception while getting input url for source: " + downloadPartIndex_, e);
                    return false;
                }

                try {
                    URLConnection connection = myUrl.openConnection();
                    // The Cookie header is sent unless the parameters disable cookie support.
                    if (!parameters.getCookiesSupportDisabled()) {
                        connection.setRequestProperty("Cookie", parameters.getServiceCookiesString());
                    }
                    connection.connect();
                    // The input stream stays open across passes until the part is DONE, run()
                    // ends, or an error path closes it.
                    iStream_ = connection.getInputStream();
                }
                catch (Exception e) {
                    mySource.setStatus(UMSSource.ERROR_AUDIO);
                    urlStreamError_ = true;

                    if (mySource.getByteArrayCache() != null) {
                        _log.warn(this.getClass().getName() + "." + fname + "() - Signaling ByteArrayCache clients");
                        mySource.getByteArrayCache().setFailed();
                    }
                    _log.warn(this.getClass().getName()
                            + "." + fname + "() - out - Exception while getting input stream for source: " + downloadPartIndex_,
                            e);
                    return false;
                }

                // A source without a cache cannot receive data, so the input stream just opened is
                // closed again.
                if (mySource.getByteArrayCache() == null) {
                    mySource.setStatus(UMSSource.ERROR_AUDIO);
                    try {
                        if (iStream_ != null) {
                            iStream_.close();
                        }
                    }
                    catch (Exception e) {
                        // Nothing we can do...
                    }
                    urlStreamError_ = true;

                    if (mySource.getByteArrayCache() != null) {
                        _log.warn(this.getClass().getName() + "." + fname + "() - Signaling ByteArrayCache clients");
                        mySource.getByteArrayCache().setFailed();
                    }
                    _log.warn(this.getClass().getName() + "." + fname + "() - out - Missing source cache object");
                    return false;
                }
                else {
                    try {
                        // The cache is reset before the output stream wraps it.
                        mySource.getByteArrayCache().reset();
                        oStream_ = new ByteArrayCacheOutputStream(mySource.getByteArrayCache());
                    }
                    catch (Exception e) {
                        mySource.setStatus(UMSSource.ERROR_AUDIO);
                        urlStreamError_ = true;
                        try {
                            if (iStream_ != null) {
                                iStream_.close();
                            }
                        }
                        catch (Exception ex) {
                            // Nothing we can do...
                        }

                        if (mySource.getByteArrayCache() != null) {
                            _log.warn(this.getClass().getName() + "." + fname + "() - Signaling ByteArrayCache clients");
                            mySource.getByteArrayCache().setFailed();
                        }
                        _log.warn(this.getClass().getName()
                                + "." + fname + "() - out - Exception while getting output stream for source: " + downloadPartIndex_,
                                e);
                        return false;
                    }
                } // Got cache object and output stream.

                // ACTIVE means the streams are open, so later passes go straight to copying.
                mySource.setStatus(UMSSource.ACTIVE);
            }
            else {
                // An ACTIVE source continues copying with the streams left open by an earlier
                // pass; this is only logged.
                if (mySource.getStatus() == UMSSource.ACTIVE) {
                    _log.info(this.getClass().getName() + "." + fname + "() - out"
                            + " - Source at index: " + downloadPartIndex_ + " status: " + mySource.getStatus()
                            + ", expected: " + 2);
                }
                else {
                    urlStreamError_ = true;
                    if (mySource.getByteArrayCache() != null) {
                        _log.warn(this.getClass().getName() + "." + fname + "() - Signaling ByteArrayCache clients");
                        mySource.getByteArrayCache().setFailed();
                    }
                    _log.warn(this.getClass().getName() + "." + fname + "() - out"
                            + " - Source at index: " + downloadPartIndex_ + " invalid or error status: " + mySource.getStatus());
                    return false;
                }
            }

            // Copies until end of stream, a failure or TERMINATING. At end of stream the source
            // becomes DONE, and the next pass closes the streams and moves on. A read or write
            // failure sets ERROR_AUDIO, which the next pass treats as an invalid status and stops
            // on.
            copyToStream(mySource);
        }

        // Reached when every part is DONE. The loop can also exit with parts left when TERMINATING
        // is set.
        if (downloadPartIndex_ >= toDownloadPartCount_) {
            setState(END_OF_MEDIA);
            if (mpController_ != null) {
                mpController_.downloadCompleteMPEvent();
            }

            if (_log.isDebugEnabled()) {
                _log.debug(this.getClass().getName() + "." + fname
                        + "() - out - no more parts");
            }
            return false;
        }

        if (_log.isDebugEnabled()) {
            _log.debug(this.getClass().getName() + "." + fname
                    + "() - out - more parts");
        }
        return true;
    }

    /**
     * Pumps bytes from iStream_ to oStream_ in reads of up to data_.length, adds each written
     * count to downloadedBytes_, and refreshes duration_ from the previous read's rate. Stops at
     * end of stream, on a read or write failure, or when TERMINATING is set, and sets the source
     * status to match. Returns the bytes copied in this call, or 0 if either stream is missing.
     */
    private long copyToStream(UMSSource source) {
        boolean myReadFailed;
        boolean myWriteFailed;
        int myReadResult;
        int myReadCount;
        int myReadAvail;
        int myReadStart;
        long myStartTime;
        long myCount;
        long myEndTime;
        long myCycleMilliseconds;

        final String fname = "copyToStream";
        if (_log.isDebugEnabled()) {
            _log.debug(this.getClass().getName() + "." + fname
                    + "() - in - Source: " + (source == null ? "null" : "present"));
        }

        // check we got streams
        if ((oStream_ == null) || (iStream_ == null)) {
            _log.warn(this.getClass().getName() + "." + fname + "() - out"
                    + " - missing stream(s)");
            return 0;
        }

        myReadFailed = false;
        myWriteFailed = false;
        myReadCount = 0;
        myReadAvail = 0;
        myReadResult = 0;
        myStartTime = 0;
        myCount = 0;
        myEndTime = 0;
        // -1 means no timed read has happened yet, so the first pass skips the rate estimate.
        myCycleMilliseconds = -1;
        myReadStart = 0;

        if (_log.isInfoEnabled()) {
            _log.info(this.getClass().getName() + "." + fname + "()- while()");
        }

        // Bytes still expected in total; this goes negative if more data arrives than totalStats_
        // reported.
        long remainingBytes = toDownloadBytes_ - downloadedBytes_;

        float estimatedRate = 0;
        // Lower bound on the rate in bytes per ms; slower reads estimate the duration as if at
        // this rate. For example, 2,000 remaining bytes give 2,000,000 ms.
        final double FUDGE_FACTOR = 0.001;
        int initRate = 0;

        while ((myReadResult != -1)
                && !checkState(TERMINATING)
                && !myWriteFailed) {
            if (myCycleMilliseconds != -1) {
                if (myCycleMilliseconds > 0) {
                    // Rate in bytes per ms of the previous read. For example, 4,096 bytes in 8 ms
                    // give 512, and 1,024,000 remaining bytes then give an estimate of 2,000 ms.
                    estimatedRate = (float) myReadResult / myCycleMilliseconds;
                    if (estimatedRate > FUDGE_FACTOR) {
                        duration_ = (long) (remainingBytes / estimatedRate);
                        if (initRate > 50) {
                            initRate = 0;
                        }
                        initRate++;
                    }
                    else {
                        duration_ = (long) (remainingBytes / FUDGE_FACTOR);
                        if (_log.isDebugEnabled()) {
                            _log.debug(getClass().getName() + "." + fname + "()"
                                    + " - Copy Statistics: Rate(" + estimatedRate + " Bytes/ms)"
                                    + ", Duration(" + duration_ + " ms)");
                        }
                    }
                }
            }

            try {
                // Reset so that a read returning 0 or -1 leaves no rate for the next pass.
                myCycleMilliseconds = -1;

                myStartTime = System.currentTimeMillis();

                myReadAvail = iStream_.available();
                remainingBytes = toDownloadBytes_ - downloadedBytes_;
                // Blocks until data, end of stream (-1) or an error arrives. A result of -1 ends
                // the outer loop.
                myReadResult = iStream_.read(data_, 0, data_.length);
                myReadCount = myReadResult;
            }
            catch (IOException e) {
                _log.warn(this.getClass().getName() + "." + fname
                        + "() - Exception while reading: ", e);
                myReadFailed = true;
                break;
            }

            // write to destination
            while ((myReadCount > 0) && !myWriteFailed) {
                try {
                    oStream_.write(data_, myReadStart, myReadCount);
                    myReadCount -= myReadCount;
                    myReadStart += myReadCount;
                }
                catch (IOException e) {
                    _log.warn(this.getClass().getName() + "." + fname
                            + "() - Exception while writing: ", e);
                    myWriteFailed = true;
                    break;
                }
            }

            // After a successful write myReadCount is 0, so the whole read is counted; after a
            // failed write none of this read is counted. At end of stream both values are -1,
            // which adds 0.
            myCount += myReadResult - myReadCount;
            downloadedBytes_ += myReadResult - myReadCount;

            myEndTime = System.currentTimeMillis();
            // Only reads that returned data are timed for the next estimate.
            if (myReadResult > 0) {
                myCycleMilliseconds = myEndTime - myStartTime;
            }
        }

        if (_log.isInfoEnabled()) {
            _log.info(this.getClass().getName() + "." + fname + "()- while() - after");
        }

        // handle error
        if (myReadFailed) {
            _log.warn(this.getClass().getName() + "." + fname + "()- READ_FAILED");
            source.setStatus(UMSSource.ERROR_AUDIO);
        }
        else if (myWriteFailed) {
            _log.warn(this.getClass().getName() + "." + fname + "()- WRITE_FAILED");
            source.setStatus(UMSSource.ERROR_AUDIO);
        }
        else {
            // Only a clean end of stream outside TERMINATING marks the part DONE. A termination in
            // the middle of a part leaves it ACTIVE.
            if ((myReadResult < 0) && !checkState(TERMINATING)) {
                // source finished read all data
                _log.info(this.getClass().getName() + "." + fname + "()- END_OF_PART");
                source.setStatus(UMSSource.DONE);
                try {
                    // Flushes the part's cache stream before the next pass closes it.
                    oStream_.flush();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (_log.isDebugEnabled()) {
            _log.debug(this.getClass().getName() + "." + fname + "()"
                    + "- out - Source: " + (source == null ? "null" : "present")
                    + ", Copied: " + myCount);
        }
        return myCount;
    } // copyToStream()

} // class DownloadMPThread
