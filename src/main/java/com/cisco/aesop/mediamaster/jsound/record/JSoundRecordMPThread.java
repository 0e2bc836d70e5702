/*
 * Records audio from an open Java Sound TargetDataLine into a CountingOutputStream on a worker
 * thread, while other threads drive it through record/play, pause and stop. The constructor stores
 * the line, output stream and duration, then init builds the time range model and, if the line is
 * already open, the AudioInputStream, the capture buffer and the frame domain. run waits for
 * PLAYING, then calls captureFromLine repeatedly until the state becomes TERMINATING.
 * captureFromLine copies chunks from the input stream to the output stream until it ends, fills up
 * or fails. getProgress turns the bytes written into frames and updates the data and time range
 * models, widening their domains when the count runs past them. State changes happen while holding
 * stateLock_ inside operationLock, and each control method notifies this object's monitor before
 * it returns.
 */
package com.cisco.aesop.mediamaster.jsound.record;

import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPMediaIFC;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.CountingOutputStream;
import com.cisco.aesop.mediamaster.streams.EOBByteArrayCacheIOException;
import com.cisco.aesop.mediamaster.streams.EOSByteArrayCacheIOException;
import com.cisco.aesop.mediamaster.utils.RangeModel;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.TargetDataLine;

/**
 * Worker that pairs one capture line with one output stream; the range models and state machine it
 * drives come from MPThread.
 */
public class JSoundRecordMPThread extends MPThread implements MPMediaIFC {
    public static final String DEFAULT_THREAD_NAME = "Record-JSound";

    /**
     * Per-instance lock object that keeps record/play, pause and stop from running at the same
     * time; each takes it before stateLock_, always in that order.
     */
    Integer operationLock = new Integer(2);
    /**
     * Set by stop and cleared by play, so a second stop with no play in between returns false.
     */
    boolean stopped_ = false;

    /**
     * A value of 0 or less means no limit: only a positive duration sets the time domain and a
     * frame limit. It is in the same units as the time range model, which getProgress fills from
     * getDurationMillis.
     */
    long duration_ = -1;
    /**
     * Frame limit of the data domain; stays -1 until initMediaLine computes it from the duration,
     * and getProgress may raise it later.
     */
    long maxFrame_ = -1;

    long count_ = 0;

    /**
     * Reused read buffer, sized by JavaSoundHelper from the line; every chunk is read into it and
     * written out from it.
     */
    byte[]                  audioData_ = null;
    TargetDataLine          mediaLine_;
    AudioInputStream        mediaIStream_;
    CountingOutputStream    mediaOStream_;

    /**
     * Frame position of the line at the first successful play; later plays leave it unchanged.
     */
    int firstProgressFrame_  = -1;
    int lastProgressFrame_   = -1;

    public JSoundRecordMPThread(MPController mp, CountingOutputStream mediaOutputStream,
        TargetDataLine mediaLine, long duration) {
        // The line and stream must be stored before init, because initMediaLine reads them.
        super(mp, DEFAULT_THREAD_NAME);

        mediaLine_ = mediaLine;
        mediaOStream_ = mediaOutputStream;

        duration_ = duration;

        init();
    }

    private void init() {
        // The time domain starts as 0..0 and widens only if a positive duration is given here, or
        // later in getProgress.
        timeRangeModel_ = new RangeModel(0L, 0L);

        if (duration_ > 0) {
            timeRangeModel_.setDomain(0L, duration_);
        }

        // The data model is the same object as the active model, so the domain set here also
        // bounds the value getProgress resets through activeRangeModel_.
        dataRangeModel_ = activeRangeModel_;

        initMediaLine();
    }

    /**
     * Prepares capture on an open line. It returns early and leaves mediaIStream_ null when the
     * line is missing or closed, which is why play calls it again once it has opened the line or
     * finds the stream still unset.
     */
    private void initMediaLine() {
        _log.info(getClass().getName()
            + "::initMediaLine() - in");

        if (mediaLine_ == null) {
            _log.error(getClass().getName()
                + "::initMediaLine() - out - Missing Media Line");
            return;
        }

        if (!mediaLine_.isOpen()) {
            _log.warn(getClass().getName()
                + "::initMediaLine() - out - Invalid Media Line state");
            return;
        }

        _log.log(getClass().getName()
                + "::initMediaLine() - Media Line format: "
                + mediaLine_.getFormat());

        mediaIStream_ = JavaSoundHelper.getRecordStream(mediaLine_);

        if (mediaIStream_ == null) {
            _log.error(getClass().getName()
                + "::initMediaLine() - out - Could not get Media Input Stream for Media Line");
            return;
        }

        _log.log(getClass().getName()
            + "::initMediaLine() - Media Stream format: "
            + mediaIStream_.getFormat());

        //set up the audio data buffer
        audioData_ = JavaSoundHelper.getCaptureDataBuffer(mediaLine_);

        // With a positive duration this gives the frame count that limits the data domain; when
        // the result is not positive the domain is left as it is.
        maxFrame_ = JavaSoundHelper.getDurationFrames(
            mediaIStream_.getFormat(), duration_);

        if (maxFrame_ > 0) {
            dataRangeModel_.setDomain(0, maxFrame_);

            _log.info(getClass().getName()
                + "::initMediaLine() - Data Range Domain: 0.." + maxFrame_);
        } else {
            _log.info(getClass().getName()
                + "::initMediaLine() - Data Range Domain not set");
        }

        _log.log(getClass().getName()
            + "::initMediaLine() - Audio Data length: "
            + audioData_.length);

        _log.info(getClass().getName()
            + "::initMediaLine() - out - success");

        return;
    }

    /**
     * The cache and URL methods are required by MPMediaIFC but do nothing here: audio always goes
     * to the stream passed to the constructor.
     */
    public boolean clearMediaDevice() {
        return true;
    }

    public ByteArrayCache getMediaCache() {
        return null;
    }

    public Object getMediaCacheFormat() {
        // Null until initMediaLine has built the input stream.
        if (mediaIStream_ != null) {
            return mediaIStream_.getFormat();
        }

        return null;
    }

    public URL getMediaURL() {
        return null;
    }

    public boolean setMediaCache(ByteArrayCache cache, Object format) {
        return true;
    }

    public boolean setMediaURL(URL url, long duration) {
        return true;
    }

    /**
     * Takes operationLock and delegates to play; the monitor can be re-entered, so play can take
     * the same lock again without blocking.
     */
    public synchronized boolean record() {
        synchronized (operationLock) {
            return play();
        }
    }

    /**
     * Starts or resumes capture. It returns false when there is no worker thread or line, when the
     * state is TERMINATING, or when it is not yet INITED. The finally block notifies on every
     * return path, including the early ones.
     */
    public synchronized boolean play() {
        try {
            if (workerThread_ == null) {
                return false;
            }

            synchronized (operationLock) {
                if (mediaLine_ == null) {
                    return false;
                }

                synchronized (stateLock_) {
                    if (this.checkState(TERMINATING)) {
                        return false;
                    }

                    if (!this.checkMinimumState(INITED)) {
                        return false;
                    }

                    if (!mediaLine_.isOpen()) {
                        _log.info(getClass().getName()
                            + "::play() - Opening media line");

                        try {
                            // A closed line is reopened with its own format and then set up again;
                            // any failure while opening ends the call with false.
                            mediaLine_.open(mediaLine_.getFormat());

                            _log.debug(getClass().getName()
                                + "::play() - Media Format: "
                                + mediaLine_.getFormat());

                            initMediaLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.notify();
                            return false;
                        }
                    } else {
                        _log.info(
                            getClass().getName()
                            + "::play() - MediaLine Already opened");

                        if (mediaIStream_ == null) {
                            _log.info(getClass().getName()
                                + "::play() - Setting up on opened line");

                            initMediaLine();
                        }

                        // An open line is stopped before the flush below, so the flush throws away
                        // data left over from before this start.
                        mediaLine_.stop();
                    }

                    // The state becomes PLAYING before the line starts, so the worker sees PLAYING
                    // once it is woken.
                    this.setState(PLAYING);

                    mediaLine_.flush();

                    // Only the first play records the start frame; after a pause or stop the
                    // original value is kept.
                    if (firstProgressFrame_ == -1) {
                        firstProgressFrame_ = mediaLine_.getFramePosition();
                    }

                    mediaLine_.start();

                    _log.log(getClass().getName()
                        + "::play() - Media Line format (start()): "
                        + mediaLine_.getFormat());

                    stopped_ = false;

                    return true;
                }
            }
        } finally {
            this.notify();
        }
    }

    /**
     * Works only from PLAYING. It stops the line and flushes data that was captured but not read;
     * on resume, captureFromLine also skips whatever the stream has buffered in the meantime.
     */
    public synchronized boolean pause() {
        if (workerThread_ == null) {
            this.notify();

            return false;
        }

        synchronized (operationLock) {
            if (mediaLine_ == null) {
                this.notify();

                return false;
            }

            synchronized (stateLock_) {
                if (!this.checkState(PLAYING)) {
                    this.notify();

                    return false;
                }

                this.setState(PAUSED);

                mediaLine_.stop();

                mediaLine_.flush();

                this.notify();

                return true;
            }
        }
    }

    /**
     * Stops capture and moves the stream back to its mark when marks are supported. rv records
     * whether the state was already TERMINATING on entry, and in that case the final notify is
     * skipped. It returns false when there is no worker or line, or when the state is already
     * STOPPED.
     */
    public synchronized boolean stop() {
        boolean rv;

        synchronized (stateLock_) {
            rv = this.checkState(TERMINATING);
        }

        try {
            if (workerThread_ == null) {
                return false;
            }

            synchronized (operationLock) {
                if (mediaLine_ == null) {
                    return false;
                }

                synchronized (stateLock_) {
                    if (
                        this.checkState(STOPPED)
                            || stopped_) {
                        return false;
                    }

                    this.setState(STOPPED);

                    mediaLine_.stop();

                    mediaLine_.flush();

                    if (mediaIStream_ != null) {
                        try {
                            if (mediaIStream_.markSupported()) {
                                // Goes back to the mark that run sets when capture starts, which
                                // covers up to 10 MB of read data.
                                mediaIStream_.reset();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    stopped_ = true;

                    return true;
                }
            }
        } finally {
            if (!rv) {
                this.notify();
            }
        }
    }

    /**
     * Closes the line, the input stream and the output stream, in that order, but only after the
     * superclass accepts the request. Any exception from those closes makes the result false and
     * stops the remaining closes.
     */
    protected synchronized boolean terminateRequestCore() {
        boolean rv = super.terminateRequestCore();

        if (!rv) {
            return rv;
        }

        try {
            if (mediaLine_ != null) {
                mediaLine_.close();
            }

            if (mediaIStream_ != null) {
                mediaIStream_.close();
            }

            if (mediaOStream_ != null) {
                mediaOStream_.close();
            }
        } catch (Exception e) {
            _log.error(getClass().getName()
                + "::terminateRequestCore() - Exception while closing: "
                + e.getMessage(), e);

            rv = false;
        }

        return rv;
    }

    /**
     * Returns the number of frames written so far, taken from the output stream's byte count. It
     * returns 0 and resets the active value to its minimum when capture has ended or the streams
     * are missing.
     */
    public synchronized long getProgress() {
        if(
            checkState(STOPPED)
            || checkState(TERMINATING)
            || checkState(END_OF_MEDIA)
            || (mediaOStream_ == null)
            || (mediaIStream_ == null)) {

            activeRangeModel_.setValue(activeRangeModel_.getMinimum());

            _log.info(getClass().getName()
                + "::getProgress() - out - Captured Ended");

            return 0;
        }

        AudioFormat             format = mediaIStream_.getFormat();
        long numFrames = JavaSoundHelper.convertBytesToFrames(
            format, mediaOStream_.size());

        // A byte count that converts to zero or fewer frames, such as an empty output, counts as
        // no progress.
        if (numFrames <= 0) {
            activeRangeModel_.setValue(activeRangeModel_.getMinimum());

            _log.info(getClass().getName()
                + "::getProgress() - out - No Captured Frames: "
                +  numFrames);

            return 0;
        }

        // Example without a duration: if the domain is 0..4000 and 5000 frames have been written,
        // the domain and maxFrame_ become 5000 and the time domain is widened to match. With a
        // duration, the domain grows only to the duration's frame count, and only when that is
        // larger than maxFrame_, so counts beyond the limit stay outside the domain.
        if (!dataRangeModel_.isInDomain(numFrames)) {
            if (duration_ > 0) {
                // widen the domain to the frames of the duration limit
                long calcNumFrames = JavaSoundHelper
                    .getDurationFrames(format, duration_);

                if (    (calcNumFrames > 0) &&
                        (calcNumFrames > maxFrame_)) {
                    maxFrame_ = calcNumFrames;

                    dataRangeModel_.setDomain(0, calcNumFrames);

                    if (_log.isInfoEnabled()) {
                        _log.info(getClass().getName()
                            + "::getProgress() - out - Updated Domain Frames from duration limit: "
                            + calcNumFrames);
                    }
                }
            } else {
                dataRangeModel_.setDomain(0, numFrames);

                maxFrame_ = numFrames;

                long timeLimit = JavaSoundHelper.getDurationMillis(
                    format, maxFrame_);

                if ((timeLimit > 0) ) {
                    timeRangeModel_.setDomain(0, timeLimit);
                }

                if (_log.isInfoEnabled()) {
                    _log.info(getClass().getName()
                        + "::getProgress() - out - Extended Domain - Frames: "
                        + numFrames
                        + ", Time: "
                        + timeLimit);
                }
            }
        }

        // Progress is passed on even when the count is outside the domain; updateRangeProgress
        // handles the time side.
        this.updateRangeProgress(numFrames);

        if (_log.isDebugEnabled()) {
            _log.debug(getClass().getName()
                + "::getProgress() - out - Progress Frame: "
                + numFrames);
        }

        return numFrames;
    }

    /**
     * Mirrors the frame progress into the time model as a millisecond value. Negative results are
     * clamped to 0, an unchanged value returns early, and a value outside the time domain resets
     * the model to its minimum. It returns true whenever the superclass accepts the frame.
     */
    protected synchronized boolean updateRangeProgress(long frame) {
        boolean rv = super.updateRangeProgress(frame);

        if (!rv) {
            return rv;
        }

        if (mediaIStream_ == null) {
            return rv;
        }

        long value = JavaSoundHelper.getDurationMillis(
            mediaIStream_.getFormat(), frame);

        if (value < 0) {
            value = 0;
        }

        if (value == timeRangeModel_.getValue()) {
             return true;
        }

        if (timeRangeModel_.isInDomain(value)) {
            timeRangeModel_.setValue(value);
        } else {
            timeRangeModel_.setValue(timeRangeModel_.getMinimum());

            _log.warn(getClass().getName()
                + "::updateRangeProgress() - Value not in time range domain - Reset to minimum,  Value: "
                + value);
        }

        return true;
    }

    public long getDuration() {
        return duration_;
    }

    /**
     * Worker body. It announces STARTED, waits for the first PLAYING, marks the stream, and then
     * runs capture sessions until TERMINATING before closing all three streams.
     */
    public void run() {
        synchronized(stateLock_) {
            this.setState(STARTED);
        }

        this.waitForState(PLAYING, 0);

        // If the wait ends without PLAYING, capture is abandoned. With no stream it returns at
        // once; otherwise the loop below does not run, because the state is already TERMINATING,
        // and it goes straight to closing.
        if (!this.checkState(PLAYING)) {
            _log.warn(getClass().getName()
                + "::run() - Record Aborted");

            this.setState(TERMINATING);

            if (mediaIStream_ == null) {
                return;
            }
        } else {
            if (mediaIStream_ == null) {
                _log.warn(getClass().getName()
                    + "::run() - Missing Media Input Stream - Aborting");

                this.setState(TERMINATING);

                return;
            }

            if (mediaIStream_.markSupported()) {
                // The mark lets stop reset the stream; the read limit allows 10 MB before the mark
                // is lost.
                mediaIStream_.mark(10*1024*1024);  // allow up to 10M
            }
        }

        // Each pass waits for PLAYING again, so a session that ended on end-of-buffer or a pause
        // picks up when play is next called.
        while (!this.checkState(TERMINATING)) {
            this.waitForState(PLAYING, 0);

            if (this.checkState(PLAYING)) {
                captureFromLine();
            }
        }

        mediaLine_.close();

        try {
            mediaIStream_.close();
        } catch (IOException e) {
            _log.error(getClass().getName()
                + "::run() - Exception while closing audio file input stream: "
                + e.getMessage(), e);
        }

        try {
            mediaOStream_.close();
        } catch (IOException e) {
            _log.error(getClass().getName()
                + "::run() - Exception while closing audio output stream: "
                + e.getMessage(), e);
        }

        // Set only on this path; the early returns above leave it unchanged.
        terminated_ = true;
    }

    /**
     * Runs one capture session and always returns 0. It copies chunks from the input stream to the
     * output stream until a read returns -1, a read or write fails, the output reports end of
     * buffer or end of stream, or the state becomes TERMINATING. The end-of-buffer, end-of-stream
     * and failure cases then set the next state and tell the controller.
     */
    private int captureFromLine() {
        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                + "::captureFromLine() - in");
        }

        if ((mediaOStream_ == null) || (mediaIStream_ == null)) {
            return 0;
        }

        int             numBytesRead = 0;
        boolean         bFailed = false;
        boolean         bEOF = false;
        boolean         bEOB = false;
        // Starts as true so that audio buffered before the first read is dropped, not recorded.
        boolean         bSkipRead = true;

        long            bytesWritten = 0;
        long            totalTime = 0l;
        long            loopTime = 0l;
        long            lastTime = System.currentTimeMillis();
        long            currentTime = lastTime;

        if (_log.isDebugEnabled()) {
            _log.debug(getClass().getName()
                + "::captureFromLine() - while()");
        }

        // Loop until the line is closed, ends, or fails
        while (
                (numBytesRead != -1)
                && (!bFailed)
                && (!bEOB)
                && (!bEOF)
                && (!this.checkState(TERMINATING))
                ) {
            // Leaving PLAYING at any point marks the next read as one that follows a gap, such as
            // a resume after pause.
            if (!this.checkState(PLAYING)) {
                bSkipRead = true;
            }

            this.waitForState(PLAYING, 0);

            // A wait that ends in some other state, such as TERMINATING, goes back to the loop
            // test and does not read.
            if (!this.checkState(PLAYING)) {
                continue;
            }

            if (_log.isInfoEnabled()) {
                // The timing values are only updated when info logging is on; they are used only
                // in the debug messages below.
                loopTime = (currentTime=System.currentTimeMillis()) - lastTime;

                totalTime += loopTime;

                lastTime = currentTime;
            }
            //
            // read the next chunk of data from the TargetDataLine.
            //
            try {
                int avail = mediaIStream_.available();

                // after resuming, drop the data buffered while not recording
                if (avail > 0) {
                    if (bSkipRead) {
                        // Drops the bytes that built up while not recording, so the saved audio
                        // picks up at the moment of resume.
                        mediaIStream_.skip(avail);

                        if (_log.isDebugEnabled()) {
                            _log.debug(getClass().getName()
                                + "::captureFromLine() - Skipping Available (B, A): "
                                + avail
                                + ", " + mediaIStream_.available()
                                + ", bytesWritten: " + bytesWritten
                                + ", loopTime: " + loopTime
                                + ", TotalTime: " + totalTime
                                + "");
                        }
                    } else {
                        if (_log.isDebugEnabled()) {
                            _log.log(getClass().getName()
                                + "::captureFromLine - Available (B, A): "
                                + avail
                                + ", " + mediaIStream_.available()
                                + ", bytesWritten: " + bytesWritten
                                + ", loopTime: " + loopTime
                                + ", TotalTime: " + totalTime
                                + "");
                        }
                    }
                }

                numBytesRead =
                    mediaIStream_.read(audioData_, 0, audioData_.length);

                // Cleared after any read attempt that did not throw, so later passes keep all
                // available data until the state leaves PLAYING again.
                bSkipRead = false;
            } catch (IOException e) {
                _log.error(getClass().getName()
                    + "::captureFromLine() - IO Exception while reading: "
                    + e.getMessage(), e);

                bFailed = true;
            }

            // save this chunk of data.
            try {
                if (numBytesRead > 0) {
                    mediaOStream_.write(audioData_, 0, numBytesRead);

                    // bytesWritten holds the running total of the output stream and is used only
                    // in the closing log message.
                    long written = mediaOStream_.size();

                    if (written > 0) {
                        bytesWritten = written;
                    }
                }
            } catch (EOBByteArrayCacheIOException eV ) {
                bEOB = true;
            } catch (EOSByteArrayCacheIOException eV ) {
                bEOF = true;
            } catch (IOException e) {
                _log.error(getClass().getName()
                    + "::captureFromLine() - IO Exception while writing: "
                    + e.getMessage(), e);

                bFailed = true;
            }
        }

        if (bEOF == true) {
            // reached maximum recording size limit
            _log.warn(getClass().getName()
                + "::captureFromLine() - END_OF_STREAM");

            // End of stream sets END_OF_MEDIA and asks the controller to stop, so getProgress
            // reports 0 from then on.
            this.setState(END_OF_MEDIA);

            if (mpController_ != null) {
                mpController_.stopMPEvent();
            }
        }

        if (bEOB == true) {
            // reached maximum recording size limit
            _log.warn(getClass().getName()
                + "::captureFromLine() - END_OF_BUFFER");

            // End of buffer also sets END_OF_MEDIA, but asks the controller only to pause.
            this.setState(END_OF_MEDIA);

            if (mpController_ != null) {
                mpController_.pauseMPEvent();
            }
        }

        // reading or writing failed; close the media
        if (bFailed == true) {
            _log.warn(getClass().getName()
                + "::captureFromLine() - READ-FAILED");

            // A read or write failure moves to TERMINATING, which ends run's loop and closes the
            // streams.
            this.setState(TERMINATING);

            if (mpController_ != null) {
                mpController_.stopMPEvent();
            }
        }

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                + "::captureFromLine() - out - Recorded Bytes - Captured: "
                + "-NA-"
                + ", Total recorded: "
                + bytesWritten
                + "");
        }

        return 0;
    }

}
