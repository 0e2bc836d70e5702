package com.cisco.aesop.mediamaster.ums.thread;

import com.cisco.aesop.mediamaster.httpclient.utility.CookieUtilities;
import com.cisco.aesop.mediamaster.httpclient.utility.UploadByteArrayCache;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.parameters.URLServiceParameters;
import com.cisco.aesop.mediamaster.ums.UMSSource;
import com.cisco.aesop.mediamaster.ums.UMSStreamStats;

import java.net.URL;

import org.apache.commons.httpclient.HttpState;

/**
 * The MPThread class for uploading a media stream to the UMS system.
 *
 */
public class UploadMPThread extends MPThread {
    /** Default thread name. */
    public static final String DEFAULT_THREAD_NAME = "Upload-UMS-Stream";
    /** Coordinate upload operations serialization. */
    Integer operationLock = new Integer( 2 );
    /**
     * Flag indicating the thread has been stopped. Initialized
     * to False; it's cleared when a play operation is accepted.
     */
    boolean stopped_ = false;
    /**
     * Flag indicating that an error occurred while setting up
     * the upload URL stream.
     */
    boolean urlStreamError_ = false;
    /** The source stream uploader. */
    UploadByteArrayCache uploader_;
    /** The HttpState object to hold session cookies. */
    HttpState httpState_;
    /** The array containing the data source objects. */
    UMSSource[] sources_;
    /** The total upload stats descriptor. */
    UMSStreamStats totalStats_;
    /** Index for the current part to upload. */
    int uploadPartIndex_;
    /** Number of parts to process. */
    int toUploadPartCount_;
    /** Index for the last part successfully uploaded. */
    int lastPartIndex_;
    /** Number of bytes to upload. */
    long toUploadBytes_;
    /** Number of bytes already uploaded. */
    long uploadedBytes_;
    /** Total duration since upload started. */
    long duration_;
    /** Number of bytes at last report. */
    long lastByteCount_;
   /**
     * Constructs the upload thread for the given data sources.
     * The thread is named with the default thread name.
     *
     * @param mpController The object owning this thread.
     * @param totalStats Container for total stream statistics.
     * @param sources The array of data sources.
     */
    public UploadMPThread( MPController mpController, UMSStreamStats totalStats
        , UMSSource[] sources ) {
        super( mpController, DEFAULT_THREAD_NAME );
        // Store specified data
        sources_ = sources;
        totalStats_ = totalStats;
        // Initialize this instance
        init();
    }
    /**
     * Initializes this instance. Reset uploaded bytes count.
     */
    private void init() {
        // Validate data sources
        if( sources_ == null ) {
            if( _log.isDebugEnabled() ) {
                _log.info( getClass().getName() + ".init() - out - Missing source array" );
            }
            return;
        }
        if( sources_.length <= 0 ) {
            if( _log.isDebugEnabled() ) {
                _log.info( getClass().getName() + ".init() - out - Source array is empty" );
            }
            return;
        }
        // Validate total stats
        if( totalStats_ ==  null ) {
            if( _log.isDebugEnabled() ) {
                _log.info( getClass().getName() + ".init() - out - Total Statistics is missing" );
            }
            // Returning early from init leaves toUploadPartCount_ at 0 and dataRangeModel_ unset.
            // uploadParts then finds no part and reports completion with state 8 without sending
            // anything.
            return;
        }
        // Initialize Part (chunk) counts
        toUploadPartCount_ = sources_.length;
        uploadPartIndex_ = 0;
        // -1 means no part has been uploaded yet; getProgress returns it as is when the size is
        // unknown.
        lastPartIndex_ = -1;
        // Initialize size counts
        toUploadBytes_ = totalStats_.getSize();
        uploadedBytes_ = 0;
        lastByteCount_ = 0;
        // Initialize the loading progress model
        dataRangeModel_ = activeRangeModel_;
        // The domain must match what getProgress reports: 0 to 1500 for a 1500-byte total,
        // otherwise 0 to 2 part indexes for three parts.
        if( toUploadBytes_ > 0 ) {
            // Use byte count as range reference
            dataRangeModel_.setDomain( ( long )0, toUploadBytes_ );
        }
        else {
            // If byte count is zero, let's assume we can't get it.
            // Therefore, we'll use the part index as the progress reference
            dataRangeModel_.setDomain( ( long )0, ( long )( toUploadPartCount_ - 1 ) );
        }
        // Initialize duration
        duration_ = 0;
    }
    // MPControllable API
    /**
     * Requests starting the upload operation, serialized
     * on the operation lock.
     *
     * @see com.cisco.aesop.mediamaster.mp.MPThread#play()
     * @see com.cisco.aesop.mediamaster.mp.MPControllable#play()
     */
    public boolean upload () {
        boolean retVal = false;
        // Serialize with other upload operations
        synchronized( this ) {
            // play also takes this monitor, then operationLock. Java monitors are reentrant, so
            // holding it here is allowed.
            retVal = play();
        }
        return( retVal );
    }
    /**
     * Requests starting upload operation.
     * <p>
     * The operation is executed when the thread loop
     * hits the associated state, as long as the thread
     * is properly associated to a stream source.
     * </p>
     * <p>
     * Note that because this media player takes a data source
     * objects on its constructor, multiple play operation before
     * a stop returns incorrect results.
     *
     * @see com.cisco.aesop.mediamaster.mp.MPThread#play()
     * @see com.cisco.aesop.mediamaster.mp.MPControllable#play()
     */
    public synchronized boolean play () {
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".play() - in" );
        }
        // The notify in finally runs on every exit, including the early false returns. It needs
        // this object's monitor, which the synchronized method holds.
        try {
            // If association error abort early
            if( workerThread_ == null ) {
                _log.error( getClass().getName() + ".play() - out"
                    + " - Missing worker instance" );
                return( false );
            }
            synchronized( operationLock ) {
                if( sources_ == null || sources_.length <= 0 ) {
                    if( _log.isDebugEnabled() ) {
                        _log.debug( getClass().getName() + ".play() - out"
                            + " - Source array missing or empty" );
                    }
                    return( false );
                }
                // Validate state
                synchronized( stateLock_ ) {
                    // Can't start, if we're terminating
                    if( checkState( TERMINATING ) ) {
                        if( _log.isDebugEnabled() ) {
                            _log.debug( getClass().getName() + ".play() - out"
                                + " - Terminating" );
                        }
                        return( false );
                    }
                    // Must have a minimum state
                    if( !checkMinimumState( INITED ) ) {
                        if( _log.isDebugEnabled() ) {
                            _log.debug( getClass().getName() + ".play() - out"
                                + " - Not ready to run yet" );
                        }
                        return( false );
                    }
                    // stopped_ is cleared under stateLock_ together with the state change, so
                    // readers under that lock see both at once.
                    setState( PLAYING );
                    // Clear stopped flag
                    stopped_ = false;
                }
            }
        }
        finally {
            // Release waiting threads
            notify();
        }
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".play() - out" );
        }
        return( true );
    }
    /**
     * Requests pausing playing operation.
     *
     * @see com.cisco.aesop.mediamaster.mp.MPThread#pause()
     * @see com.cisco.aesop.mediamaster.mp.MPControllable#pause()
     */
    public synchronized boolean pause () {
        try {
            // If association error abort early
            if( workerThread_ != null ) {
                // TODO: add pause operation
                return( true );
            }
            else {
                // Report error, as there's nothing to pause
                return( false );
            }
        }
        finally {
            // Release waiting threads
            notify();
        }
    }
    /**
     * Requests a stop operation for the associated thread.
     * <p>
     * We make this call as synchronized so as to ensure visibility
     * of the other locked resources and that the stateLock_ is only
     * entered as atomic operation.
     * </p>
     *
     * @see com.cisco.aesop.mediamaster.mp.MPThread#stop()
     * @see com.cisco.aesop.mediamaster.mp.MPControllable#stop()
     */
    public synchronized boolean stop() {
        // stop sets no state itself. It only wakes a waiter and reports whether a worker exists.
        boolean wasTerm = false;
        // Synchronize to potential processing threads
        synchronized( stateLock_ ) {
            // Retrieve current terminating state
            wasTerm = checkState( TERMINATING );
        }
        try {
            // If association error abort early
            if( workerThread_ != null ) {
                return( true );
            }
            else {
                // Report error
                return( false );
            }
        }
        finally {
            // Only notify if we weren't already terminating, as otherwise
            // we could end up with the thread's spontaneous resume
            if( !wasTerm ) {
                // Release waiting threads
                notify();
            }
        }
    }
    // MPPositionControlable API
    /**
     * Returns the bytes of the media stream that have been uploaded
     * up to this point, or the last uploaded part index if the
     * total size is unknown.
     *
     * @see com.cisco.aesop.mediamaster.mp.MPThread#getProgress()
     * @see com.cisco.aesop.mediamaster.mp.MPPositionControlable#getProgress()
     */
    public synchronized long getProgress() {
        long retVal = 0;
        // This uses the same test as the domain set in init. A size above zero reports bytes;
        // otherwise it reports the last uploaded index, which is -1 before any part.
        if( totalStats_ != null && totalStats_.getSize() > 0 ) {
            retVal = uploadedBytes_;
        }
        else {
            retVal = lastPartIndex_;
        }
        return( retVal );
    }
    /**
     * Returns the elapsed upload time for this instance.
     *
     * @see com.cisco.aesop.mediamaster.mp.MPThread#getDuration()
     */
	public long getDuration() {
		return( duration_ );
	}
	// End MPPositionControlable API
	/**
	 * Overridden to handle upload state changes.
	 *
	 * @see com.cisco.aesop.mediamaster.mp.MPThread#setState(int)
	 */
	@Override
	public void setState( int state ) {
	    // Synchronize with state getter
	    synchronized( stateLock_ ) {
	        // Delegate to parent first...
	        super.setState( state );
	        // ... then our own processing
		    switch( state ) {
			    // Snapshot of uploadedBytes_ taken whenever state 3 is entered, still under
			    // stateLock_.
			    case 3:
			        // Remember the byte count at this state
									lastByteCount_ = uploadedBytes_;
									break;
                default:
                    // No-op
                    break;
                }
        }
	}
    // MPThread API
    /**
     * The MPThread's thread loop.
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        _log.info( getClass().getName() + "::run() - in" );
        // We can't do anything, if we don't have a source descriptor array
        if( sources_ == null ) {
            // With no sources the thread ends in state 7 without ever setting state 2.
            setState( TERMINATING );
            _log.warn( getClass().getName() + "::run() - out"
                + " - Missing Source descriptor array" );
            return;
        }
        // Let the outer-class's world know this thread started OK
        synchronized( stateLock_ ) {
            // Set state as ready to run
            setState( STARTED );
        }
        _log.info( getClass().getName() + "::run() - Will Loop"
            + " - State: " + getStateString() );
        // Set/Clear flags
        boolean MoreThings = true;
        // Loop for processing thread's commands
        while( !checkState( TERMINATING ) && !checkState( END_OF_MEDIA ) && MoreThings ) {
            _log.info( getClass().getName() + "::run() - Loop"
                + " - Wait For Playing At State: " + getStateString() );
            // -- Wait for play state to be set --
            waitForState( PLAYING, 0 );
            _log.info( getClass().getName() + "::run() - Loop"
                + " - Wait For Playing Got State: " + getStateString() );
            // -- Done waiting for play state to be set --
            // -- Start upload processing --
            if( !checkState( TERMINATING ) && !checkState( END_OF_MEDIA )
                && checkMinimumState( STOPPED ) )
            {
                // Returns false only after the last part is done; otherwise the loop goes back to
                // wait for state 5, unless state 7 or 8 ends it.
                MoreThings = uploadParts();
            }
            // -- Done Upload processing --
        }
        // Signal terminating thread
        terminated_ = true;
        // Report as terminating
        _log.info( getClass().getName() + "::run() - out"
            + " - State: " + getStateString() );
    }
    /**
     * Reads the audio data sources and sends the data
     * to the remote source location
     */
    private boolean uploadParts() {
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".uploadParts() - in"
                + " - PartIndex: " + uploadPartIndex_ + ", PartCount: " + toUploadPartCount_ );
        }
        // Process all the audio streams
        boolean MoreWork = true;
        // The loop also ends once state 7 is set, which is how a null entry, a failed setup or a
        // failed send stops the remaining parts.
        while( uploadPartIndex_ >= 0 && uploadPartIndex_ < toUploadPartCount_
            && !checkState( TERMINATING ) && MoreWork )
        {
            if( _log.isBLoopEnabled() ) {
                _log.info( getClass().getName() + ".uploadParts() - Looping"
                    + " with PartIndex: " + uploadPartIndex_ + ", PartCount: " + toUploadPartCount_ );
            }
            // -- Setup processing for next part --
            // Set up next audio part for processing
            UMSSource src = selectNextPart();
            // Only a null source with the index past the last part counts as done. Continuing lets
            // the loop condition end the loop.
            if( src == null && uploadPartIndex_ >= toUploadPartCount_ ) {
                // We're done
                if( _log.isInfoEnabled() ) {
                    _log.info( getClass().getName() + ".uploadParts()"
                        + " - Done all Parts" );
                }
                continue;
            }
            // We have data, set up the upload source and then use it
            setupUploader( src );
            // If we don't have the needed data source context then
            // something went wrong (validation or user error, etc.)
            if( uploader_ == null ) {
                // Reached for a null source entry or any setup failure, including a source whose
                // status is not 3.
                _log.warn( getClass().getName() + ".uploadParts()"
                    + " - Can't get next part to upload"
                    + ": Index=" + uploadPartIndex_
                    + ", Count=" + toUploadPartCount_ );
                setState( TERMINATING );
                // Continuing re-checks the loop condition, which now fails on state 7.
                continue;
            }
            // A false result ends this loop. If no state 7 was set and parts remain, uploadParts
            // returns true and run waits for the next play.
            MoreWork = uploadStream( src );
        }
        // Determine if we're done, out of parts, or aborted
        if( uploadPartIndex_ >= toUploadPartCount_ && !checkState( TERMINATING ) ) {
            // set complete state
            setState( END_OF_MEDIA );
            // Send end of recording
            if( mpController_ != null ) {
                // Called with null after the last part, as the end signal; skipped when there is
                // no controller.
                mpController_.uploadMPEvent(
                    null );
            }
            if( _log.isDebugEnabled() ) {
                _log.debug( getClass().getName() + ".uploadParts() - out"
                    + " - no more parts" );
            }
            // Returning false makes run leave its loop, together with state 8.
            return( false );
        }
        // No error, and not done, prepare for more work
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".uploadParts() - out"
                + " - more parts" );
        }
        // run goes back to waitForState( PLAYING, 0 ) and resumes later from the same part index.
        return( true );
    }
    /**
     * Sends the part prepared by setupUploader in one multipart POST and returns true only when
     * the send succeeded. A failed send sets the source to -2 and the thread to state 7. A missing
     * uploader, method or part source returns false without changing any state, which uploadParts
     * reads as not done.
     */
    private boolean uploadStream( UMSSource src ) {
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".uploadStream() - in"
                + " - Source: " + ( src == null ? "null" : "present" ) );
        }
        // Figure if we have anything to send.
        // -- Validate Source representation --
        if( uploader_ == null ) {
            _log.warn( getClass().getName() + ".uploadStream() - out"
                + " - Missing uploader stream(s)" );
            return( false );
        }
        // Validate httpPost availability
        if( uploader_.getMultipartPostMethod() == null ) {
            _log.warn( getClass().getName() + "::uploadStream()"
                + " - out - Missing Upload Method object" );
            return( false );
        }
        // Validate the Source object
        if( uploader_.getByteArrayCachePartSource() == null ) {
             _log.warn( getClass().getName() + "::run()"
                 + " - out - Missing Upload Data Source object" );
             return( false );
        }
        // -- Done Source validation --
        long toGoBytes = toUploadBytes_ - uploadedBytes_;
        boolean WrkFinished = false;
        boolean WrkErrors = false;
        // Each pass sets either WrkFinished or WrkErrors, so this loop sends at most once and a
        // failed send is not retried here.
        while( !checkState( TERMINATING ) && !checkState( END_OF_MEDIA )
            && !WrkErrors && !WrkFinished )
        {
            if( _log.isInfoEnabled() ) {
                _log.info( getClass().getName()
                    + "::uploadStream() - Sending data for part: " + uploadPartIndex_ );
            }
            // -- Send data --
            boolean sendOk = uploader_.sendMultipartPostRequest();
            // -- Done sending data --
            // -- Evaluate send results -
            if( sendOk ) {
                // Mark as uploaded
                src.setStatus( UMSSource.PEERED );
                // Flag data sent
                WrkFinished = true;
            }
            else {
                // Mark as failed
                src.setStatus( UMSSource.ERROR_AUDIO );
                WrkErrors = true;
            }
            // -- Done evaluating send results --
        }
        // -- Evaluate processing results --
        // Examine errors first
        if( WrkErrors ) {
            _log.warn( getClass().getName() + "::run() - Send data failed for part: "
                + uploadPartIndex_ );
            // State 7 makes both uploadParts and run leave their loops, so no later part is
            // attempted.
            setState( TERMINATING );
            return( false );
        }
        // If success, update our cumulative byte count
        // and prepare for the next part
        if( WrkFinished ) {
            _log.info( getClass().getName() + "::run() - Send data success for part: "
                + uploadPartIndex_ );
            // Progress in bytes is the sum of the cache sizes of the parts sent. With parts of
            // 1000 and 500 bytes and a total of 1500, progress reads 1000 after the first part and
            // 1500 after the second.
            uploadedBytes_ += src.getByteArrayCache().size();
            // The index is not advanced here. The next selectNextPart call sees status 4 on this
            // part and moves past it, so status 4 is what advances the upload.
            uploader_ = null;
            return( true );
        }
        // -- Done evaluating processing results --
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".uploadStream() - out"
                + " - Source: " + ( src == null ? "null" : "present" ) );
        }
        return( false );
    }
    /**
     * Selects the source for the next part to upload, skipping
     * the parts that were already uploaded.
     *
     * @return UMSSource The descriptor for the next part to process.
     */
    private UMSSource selectNextPart() {
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".setupNextPart() - in"
                + " - PartIndex: " + uploadPartIndex_ + ", PartCount: " + toUploadPartCount_ );
        }
        // Past the end this returns null and changes nothing.
        if( uploadPartIndex_ >= toUploadPartCount_ ) {
            // Nothing for us to do
            _log.warn( getClass().getName() + ".setupNextPart() - out"
                + " - All parts processed, no more parts" );
            return( null );
        }
        // Clear prior uploader, if any
        if( uploader_ != null ) {
            uploader_ = null;
        }
        // Look for first source that has not been uploaded yet.
        // Start with the current part index
        UMSSource src = null;
        // Parts already at status 4 are skipped, each one advancing uploadPartIndex_ and recording
        // its index in lastPartIndex_. For example, with parts 0 and 1 at status 4 and part 2 not,
        // this returns part 2 with lastPartIndex_ at 1.
        while( src == null && uploadPartIndex_ < toUploadPartCount_ ) {
            // Get src to upload
            src = sources_[uploadPartIndex_];
            if( src == null ) {
                _log.info( getClass().getName() + ".setupNextPart() - out"
                    + " - No source to process for index: " + uploadPartIndex_ );
                // A null entry returns null with the index unchanged. uploadParts treats that as a
                // setup failure, not as completion, and the run ends in state 7.
                return( null );
            }
            // See if ready for upload
            int srcStaus = src.getStatus();
            // If we're already uploaded, go to next source
            if( srcStaus == 4 ) {
                // Mark last index processed
                lastPartIndex_ = uploadPartIndex_;
                // Bump index and retry setting next source
                uploadPartIndex_++;
                _log.info( getClass().getName() + ".selectNextPart()"
                    + " - On to next source" + uploadPartIndex_ );
                src = null;
            }
        }
        // -- Get source we're to upload --
        if( src == null ) {
            _log.info( getClass().getName() + ".selecNextPart()"
                + " - out - No source to upload, last index: " + uploadPartIndex_ );
        }
        else {
            _log.info( getClass().getName() + ".selectNextPart()"
                + " - out - Source to upload index: " + uploadPartIndex_ );
        }
        return( src );
    }
    /**
     * Sets up the uploader for the specified source descriptor,
     * using the service URL and cookie settings of its parameters.
     *
     * @param src      The UMSSource object representing the media stream
     *                 section to upload.
     * @return true if the uploader was set up.
     */
    private boolean setupUploader( UMSSource src ) {
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".setupUploader() - in"
                + " - ParIndex: " + uploadPartIndex_ + ", PartCount: " + toUploadPartCount_
                + ", Source: " + ( src == null ? "null" : "present" ) );
        }
        if( src == null ) {
            _log.warn( getClass().getName() + ".setupUploader()"
                + " - out - Missing source to upload" );
            return( false );
        }
        // -- Clear prior source if not taken care of --
        if( uploader_ != null ) {
            // Any leftover uploader is dropped first, so every false return below that comes
            // before the uploader is built leaves uploader_ null, which uploadParts checks.
            uploader_ = null;
        }
        // See if we're ready for this source to upload
        // -- Evaluate source status --
        if( src.getStatus() == UMSSource.DONE ) {
            // -- Get the remote source location descriptor --
            URLServiceParameters serviceParams = src.getAudioParameters();
            // Only a source at status 3 gets an uploader, and building one moves it to status 2. A
            // source already at 2, or at any other status, is not rebuilt and this method returns
            // false.
            if( serviceParams == null ) {
                src.setStatus( UMSSource.ERROR_AUDIO );
                urlStreamError_ = true;
                _log.warn( getClass().getName() + ".setupUploader()"
                    + " - out - Missing remote source location url descriptor"
                    + " object for source: " + uploadPartIndex_ );
                return( false );
            }
            // -- Get the descriptor Url String --
            String serviceUrlString = serviceParams.getGetMethodUrlString( false );
            if( serviceUrlString == null || serviceUrlString.length() <= 0 ) {
                src.setStatus( UMSSource.ERROR_AUDIO );
                urlStreamError_ = true;
                _log.warn( getClass().getName() + ".setupUploader()"
                    + " - out - Missing remote source location url descriptor"
                    + " for source: " + uploadPartIndex_ );
                return( false );
            }
            // -- Build the service location URL --
            // Build upload URL from Service parameters
            URL host = null;
            // A malformed URL string returns false with urlStreamError_ set.
            try {
                 // Create remote host URL
                  host = new URL( serviceUrlString );
            }
            catch( Exception e ) {
                _log.warn( getClass().getName() + ".setupUploader()"
                    + " - out - Exception while building upload URL: " + uploadPartIndex_, e );
                urlStreamError_ = true;
                return( false );
            }
            // -- Prepare setting up for multipart post --
            if( src.getByteArrayCache() == null ) {
                // Only the source status records this failure; urlStreamError_ is not set.
                src.setStatus( UMSSource.ERROR_AUDIO );
                _log.warn( getClass().getName() + ".setupUploader()"
                    + " - out - Missing source cache object" );
                return( false );
            }
            // -- Setup multipart post; open the data source --
            try {
                // Create source object
                uploader_ = new UploadByteArrayCache(
                    "newMessageFile",
                    "SID-" + Integer.toString( uploadPartIndex_ ),
                    src.getByteArrayCache()
                );
                // Set destination host
                uploader_.setServerUrl( host );
                // Update source status
                src.setStatus( UMSSource.ACTIVE );
                // Cookies enabled?
                if( !serviceParams.getCookiesSupportDisabled() ) {
                    // Get cookie's setting string if we don't have a HttpState
                    String cookies = mpController_.getMPManager().getApplet().getCookiesString();
                    // The cookie string is read for every part, but only the first non-empty one
                    // builds httpState_. Later parts reuse that state, and its cookies are bound
                    // to the host of the part that created it.
                    if( cookies != null && cookies.length() > 0 ) {
                        // If we don't have a prior HttpState, create a new one
                        if( httpState_ == null ) {
                            httpState_ = CookieUtilities.createHttpStateWithCookies( cookies,
                                host.getHost() );
                        }
                    }
                }
                // Set HttpState
                if( httpState_ != null ) {
                    // A state built for an earlier part is still attached when cookies are
                    // disabled for a later part.
                    uploader_.setHttpState( httpState_ );
                    _log.info( getClass().getName() + ".setupUploader()"
                        + " - HttpState was set for host: " + host.getHost() );
                }
                // The part is named after its index, e.g. index 2 goes out as SID-2 under the
                // field newMessageFile.
                return( true );
            }
            catch( Exception e ) {
                // Set failure and evaluate
                urlStreamError_ = true;
                uploader_ = null;
                // Any exception from building the uploader or from the cookie lookup chain ends
                // here with urlStreamError_ set.
                _log.warn( getClass().getName() + ".setupUploader()"
                    + " - out - Exception while getting output stream for source: "
                    + uploadPartIndex_, e );
                return( false );
            }
        }
        else if( src.getStatus() != UMSSource.ACTIVE ) {
            // We didn't have a source to process yet or there was
            // an error. Return false to indicate this
            _log.warn( getClass().getName() + ".setupUploader()"
            + " - out - Source at index: " + uploadPartIndex_ + " invalid or error status: "
                + src.getStatus() );
        }
        else {
            // Unexpected state, log it
            _log.warn( getClass().getName() + ".setupUploader()"
                + " - out - Source at index: " + uploadPartIndex_ + " status: "
                + src.getStatus() + ", expected: " + 2 );
        }
        if( _log.isDebugEnabled() ) {
            _log.debug( getClass().getName() + ".setupUploader() - out"
                + " - PartIndex: " + uploadPartIndex_ + ", PartCount: " + toUploadPartCount_ );
        }
        // Reached for any status other than 3; uploader_ stays null.
        return( false );
    }
}
// End UploadMPThread class
