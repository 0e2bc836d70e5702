package com.cisco.aesop.mediamaster.ums;

import com.cisco.aesop.mediamaster.AppletParameters;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPManager;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.parameters.MediaParameters;
import com.cisco.aesop.mediamaster.parameters.UMSVParameters;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.ums.thread.DownloadMPThread;
import com.cisco.aesop.mediamaster.ums.thread.DownloadMonitorMPThread;
import com.cisco.aesop.mediamaster.ums.thread.UploadMPThread;
import com.cisco.aesop.mediamaster.ums.utils.UMSSourceUtils;
import com.cisco.aesop.transcode.jsound.AudioFormatSerializationUtils;

import javax.sound.sampled.AudioFormat;

/**
 * Drives transfer of audio parts from the source URL service and to the target URL service. It
 * also caches the server's codec formats and the part statistics.
 */
public class UMSController {

	public static final MMLog _log = MMLog.Factory.getInstance();
	private static final String CLASS_NAME = UMSController.class.getName();

	protected MPManager mpManager;				// Parent Handle
	protected MPController mpController;
	
	
	protected UMSVParameters statisParams;		// Statistics Service Parameters
	protected UMSVParameters codecsParams;		// Codecs Service Parameters
	
	// Parameters used do upload and download
	protected UMSVParameters sourceParams;		// Source URL Media Service Parameters
	protected UMSVParameters targetParams;		// Target URL Media Service Parameters

	
	/**
	 * Null until a download or initSources() binds it; downloadSources() and
	 * getSourcesTotalStats() then fall back to sourceParams.
	 */
	protected UMSVParameters activeSource;
	
	protected String sourcesType;
	protected UMSSource[]      sources;					// Sources to download for review
	protected UMSStreamStats totalStats;

	protected String targetsType;
	protected UMSSource[]      targets;					// Targets to upload after recording
	
	protected boolean newDataPresent;
	
	protected MPThread activeDownloadThread;
	protected MPThread activeDownloadMonitor;
	
	protected MPThread activeUploadThread;
	protected MPThread activeUploadMonitor;
	
	
	protected AudioFormat serverFormat;
	protected AudioFormat [] serverFormats;

	protected AudioFormat localFormats[];
	protected String localSerList;

	public UMSController() {
		this(null);
	}
	
	public UMSController( MPManager mppInstance ) {
		super();
		// Order matters. Fields are cleared first, then the manager handle is bound, and only then
		// does init() run, so a subclass's init() sees the manager.
		constructInit(); 	// Clear instance members
		constructInit(mppInstance);
		init();
	}


	public UMSController( MPManager mppInstance, boolean requireParameterInit ) {
		this(mppInstance);
		// Parameter init runs only when the manager and its MPController exist, because
		// initUMSVParameters() reads the applet through mpManager.
		if(mppInstance != null && mppInstance.getMPController() != null && requireParameterInit) {
			init(mppInstance.getApplet().getAppletParameters());
		}
	}
	
	/*
	 **********************************************************************************
	 * Instance management methods  
	 **********************************************************************************
	 */
	
	/**
	 * Initialize all instance objects for this class
	 *
	 */
	private void constructInit(){
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".constructInit() - in");
		mpController = null;
		mpManager = null;

		sourceParams = null;
		statisParams = null;
		codecsParams = null;
		targetParams = null;
		activeSource = null;
		
		sources = null;
		totalStats = null;

		activeDownloadThread = null;
		activeDownloadMonitor = null;

		activeUploadThread = null;
		activeUploadMonitor = null;

		newDataPresent = false;

		serverFormat = null;
		serverFormats = null;

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".constructInit() - out");
	}

	/**
	 * Initalize instance objects that require constructor given data
	 * 
	 * @param mppInstance
	 */
	private void constructInit(MPManager mppInstance){
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".constructInit() - in - MPManager: " 
							+ ((mppInstance == null) ? "null" : "present"));
		mpManager = mppInstance;
		if(mpManager != null)
			mpController = mpManager.getMPController();

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".constructInit() - out - MPManager: " 
							+ ((mppInstance == null) ? "null" : "present"));
	}
	/*
	 **********************************************************************************
	 * Instance management methods  
	 **********************************************************************************
	 */

	/**
	 * Initialize Media Master Services Controller object
	 * 
	 */
	protected void init() {
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".init() - in");

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".init() - out");
	}

	
	/**
	 * Initialize Media Master Services Controller object with given input parameters
	 *  
	 * @param appletParams - Input Parameters from Applet to communicate to URL Services
	 */
	public void init(AppletParameters appletParams)
	{
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".init() - in - AppletParameters: " 
							+ ((appletParams == null) ? "null" : "present"));

		// appletParams must be non-null; it is dereferenced here without a check.
		// initUMSVParameters() also requires mpManager to be set.
		MediaParameters sourceMP = appletParams.getSourceParameters();
		if(sourceMP != null) {
			sourceParams = new UMSVParameters();
			initUMSVParameters(sourceMP, sourceParams, "getAudio" );
			int maxSIds = sourceMP.getMaxSId();
			sourceParams.setPartCount(maxSIds);
		}

		MediaParameters targetMP = appletParams.getTargetParameters();
		if(targetMP != null) {
			targetParams = new UMSVParameters();
			initUMSVParameters(targetMP, targetParams, "putAudio" );
			codecsParams = new UMSVParameters();
			initUMSVParameters(targetMP, codecsParams, "getCodec" );
		}
		
		// If target URL service parameters resulted in no valid
		// Codecs Service parameters, then set them from source parameters
		if(codecsParams == null || codecsParams.getGetMethodUrlString() == null)
		{
			if(sourceMP != null) {
				if(codecsParams == null)
					codecsParams = new UMSVParameters();
				initUMSVParameters(sourceMP, codecsParams, "getCodec" );
			}
		}

		initCodecs(codecsParams);
		
		// initCodecs() must run before this line because it is what fills localSerList.
		// initSources() below clones sourceParams, so every part's request carries
		// "serializedFormats" only if it is added first.
		if ( sourceParams != null && localSerList != null){
		    sourceParams.addAndSet("serializedFormats", localSerList);
		}
		else {
		    _log.warn(CLASS_NAME + "init() - SourceParams is Null or localSerList is Null");
		}
		
		initSources(sourceParams, false);

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".init() - out - AppletParameters: " 
							+ ((appletParams == null) ? "null" : "present"));
	}
	
	
	

	/**
	 * Initialize UMSVParameters structure from provided MediaParameters and specific op-code
	 * 		
	 * @param sourceMP - MediaParameters containing values to initialize with
	 * @param targetUP - UMSVParameters to be initialized
	 * @param opCode - Specific media service op-code to use in this initialization
	 */
	protected void initUMSVParameters(MediaParameters sourceMP, UMSVParameters targetUP, String opCode)
	{
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".initUMSVParameters() - IN - "
								+ "Source: " + ((sourceMP == null) ? "-NA-" : "Present")
								+ ", Target: " + ((targetUP == null) ? "-NA-" : "Present")
								+ ", OpCode: " + ((opCode == null) ? "-NA-" : opCode));
		if(sourceMP == null || targetUP == null || opCode == null || opCode.length() == 0) {
			_log.warn(CLASS_NAME + ".initUMSVParameters() - OUT - Missing one or more required parameters");
			return;
		}

		targetUP.parseAndSetUrlAndParameters(sourceMP.getParamUrl());
		
		// Cookies
		String refreshedCookies = mpManager.getApplet().getCookiesString();
		// The applet's current cookies take precedence. An empty value or the "-NO-COOKIE-PARAM-"
		// marker falls back to the cookies already parsed from the parameter URL.
		if(refreshedCookies == null || refreshedCookies.length() <= 0 || refreshedCookies.equals("-NO-COOKIE-PARAM-")){
			refreshedCookies = targetUP.getServiceCookiesString();			
		}
		
		targetUP.setServiceCookiesString(refreshedCookies);
		// End of Cookies ---------------- 
		
		
		// Add 'messageId' parameter if missing
		String paramMessageId = targetUP.getValue("messageId");
		// An existing messageId from the URL is kept. An empty one is filled from the media
		// parameters' id.
		if(paramMessageId == null || paramMessageId.length() <= 0)
		{
			targetUP.addAndSet("messageId", sourceMP.getId());
		}
		
		// Add or replace 'opCode' parameter
		String paramOpcode = targetUP.getValue("opCode");
		// opCode, unlike messageId, is always forced to the requested value, so one URL can serve
		// getAudio, putAudio and getCodec.
		if(paramOpcode == null || paramOpcode.length() <= 0 || ! paramOpcode.equals(opCode)) {
			targetUP.addAndSet("opCode", opCode);
		}

		if (_log.isInfoEnabled()) 
			_log.info(CLASS_NAME + ".initUMSVParameters() - OUT - "
								+ "Source: " + ((sourceMP == null) ? "-NA-" : "Present")
								+ ", Target: " + ((targetUP == null) ? "-NA-" : targetUP.toString())
								+ ", OpCode: " + ((opCode == null) ? "-NA-" : opCode));
	}

	
	/**
	 * Parse codecs' GET response returned by given UMS Parameters
	 * 
	 * @param codecsUP
	 * 
	 */
	protected void initCodecs(UMSVParameters codecsUP) {
		
		long start = System.currentTimeMillis();
		long st = start;
		long gt = st;
		long rt = gt;
		
	    if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".initCodecs() - IN - UMSVParamters: " 
							+ ((codecsUP == null) ? "null" : "present"));
		
		// If no source Media Parameters, then nothing to do after clean up
		if (codecsUP == null ) {
			_log.warn(CLASS_NAME + ".initCodecs() - OUT - UMSVParamters is missing");
			return;
		}
		
		// If no URL service data in source Media Parameters, then nothing to do after clean up
		if (codecsUP.getGetMethodUrlString() == null ) {
			_log.warn(CLASS_NAME + ".initCodecs() - OUT - UMSVParamters is missing url info");
			//TODO: need to somehow handle the error where there's no url for codecs
			//check on the applet side
			
			return;
		}
		
		// if server format has already been set in a previous message
		if(this.serverFormat != null && this.serverFormats != null && this.serverFormats.length > 0) {
		    _log.info(CLASS_NAME + ".initCodecs() - OUT - Already inited, do not repeat");
			return;	
		}

		UMSStreamStats umsCodecs = UMSSourceUtils.getServerCodecInfo(codecsUP);

		if (umsCodecs == null) {
		    _log.info(CLASS_NAME + ".initCodecs() - out - Failed to get codec\u00c3\u009f info from server");
			return;
		}

		gt = System.currentTimeMillis();
		printTimeElapsed(st, gt,
				CLASS_NAME + ".initCodecs() - Time Elapsed - Get codecs info: ");
		st = gt;

		// get the active server format
		String sData = umsCodecs.getServerFormat();
		if (sData == null || sData.length() == 0){
			_log.log(CLASS_NAME + ".initCodecs() - No Active Server Format received");
		}
		else {
			this.serverFormat = AudioFormatSerializationUtils.deserialize(sData);
			if (this.serverFormat == null)
				_log.log(CLASS_NAME + ".initCodecs() - Deserialization Failed for Server Format: " + sData);
			else
				_log.log(CLASS_NAME + ".initCodecs() - Deserialized Server Format: " + this.serverFormat);
		}
			

		// get the list of supported encodings from the server
		sData = umsCodecs.getServerFormats();
		if (sData == null || sData.length() == 0){
			_log.log(CLASS_NAME + ".initCodecs() - No Supported Server Format List received");
		}
		else{
			this.serverFormats = AudioFormatSerializationUtils.getDeserializedFormatArray(sData);
			if (this.serverFormats == null || this.serverFormats.length == 0)
				_log.log(CLASS_NAME + ".initCodecs() - Deserialization Failed for Server Format list: " + sData);
			else
				_log.log(CLASS_NAME + ".initCodecs() - Deserialized Server Format list: " + this.serverFormats.length + " formats");
		}

		// get list of supported encodings (decoders) from the client
		// and return a common list
		this.localFormats = JavaSoundHelper.getPlayableFormats(this.serverFormats);
		// getPlayableFormats() may receive a null serverFormats list when the server sent none. A
		// null result falls back to the default playable formats, so localSerList is always built.
		if (this.localFormats == null){
			this.localFormats = JavaSoundHelper.getDefaultPlayableFormats();
		}
		this.localSerList = AudioFormatSerializationUtils.getSerializedFormatList(this.localFormats);

		rt = System.currentTimeMillis();
		printTimeElapsed(start, rt,
				CLASS_NAME + ".initCodecs() - OUT - Time Elapsed - Total: ");

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".initCodecs() - out - UMSVParamters: " 
							+ ((codecsUP == null) ? "null" : "present"));

	}
	
	
	
	/**
	 * Initialize UMSSource structure(s) from provided parameter set UMSVParameters
	 * and prepare the delimiting statics information
	 * 
	 * @param localSourceUP
	 */
	protected void initSources(UMSVParameters localSourceUP, boolean updateInformation)
	{
		long start = System.currentTimeMillis();
		long st = start;
		long gt = st;
		long rt = gt;

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".initSources() - in - UMSVParamters: " 
							+ ((localSourceUP == null) ? "null" : "present")
							+ ", AllowRefresh: " + updateInformation);
		
		// If no source Media Parameters, then nothing to do after clean up
		if (localSourceUP == null ) {
			if (_log.isInfoEnabled())
				_log.info(CLASS_NAME + ".initSources() - out - UMSVParamters is missing");
			
			return;
		}
		
		// activeSource and sourceParams are replaced even if the part count check below returns
		// early without building sources.
		activeSource = localSourceUP;

		// Build Sources UMS URL Service Parameters
		sourceParams = localSourceUP;
		// These are clones because the loop rewrites "streamId" on each pass. localSourceUP itself
		// is left unchanged apart from its part count.
		UMSVParameters localSourceUMSVP = (UMSVParameters) localSourceUP.clone();

		// Build Statistics UMS URL Service Parameters
		UMSVParameters localStatsUMSVP = (UMSVParameters) localSourceUP.clone();
		localStatsUMSVP.addAndSet("opCode", "getStats");
	
		
		// Get Sources' Part Count
		int partCount = localSourceUP.getPartCount();
		
		gt = System.currentTimeMillis();
		printTimeElapsed(st, gt,
				CLASS_NAME + ".initSources() - Time Elapsed - Get PartCount: ");
		st = gt;
		
		// An unknown part count is resolved only when updateInformation is true. In that case the
		// statistics of stream "0" are asked for the count, and the count is stored back so a
		// later call skips this query.
		if(partCount <= 0) {
			
			if(! updateInformation) {
				if (_log.isInfoEnabled())
				    _log.info(CLASS_NAME + ".initSources() - out - Part count is invalid: " + partCount);

				return;
			}
			
			localStatsUMSVP.addAndSet("streamId", "0");
			UMSStreamStats initialStats = UMSSourceUtils.getPartStatistics(localStatsUMSVP);
			
			if (initialStats == null ) 	{
				if (_log.isInfoEnabled())
				    _log.info(CLASS_NAME + ".initSources() - out - Part count is invalid: " + partCount);

				return;
			}
			
			gt = System.currentTimeMillis();
			printTimeElapsed(st, gt,
					CLASS_NAME + ".initSources() - Time Elapsed - Get stats when PartCount <= 0: ");
			st = gt;
			
			partCount = initialStats.getPartCount();
			
			if(partCount <= 0)	{
				_log.info(CLASS_NAME + ".initSources() - out - Stats Part count is invalid: " + partCount);

				return;
			}

			localSourceUP.setPartCount(partCount);
		}
		
		if (_log.isInfoEnabled())
		    _log.info(CLASS_NAME + ".initSources() - Part count: " + partCount);
		    
		// Parts are numbered from 0. For example, a part count of 3 builds parts with streamId
		// "0", "1" and "2".
		sources = new UMSSource[partCount];

		// Loop for all sources to add to the Source structure
		for(int sourcePart=0; sourcePart < partCount; sourcePart++) {	
			sources[sourcePart] = new UMSSource("ums", sourcePart);
			
			
			String sourcePartNum = Integer.toString(sourcePart);
			localSourceUMSVP.addAndSet("streamId", sourcePartNum);
			localStatsUMSVP.addAndSet("streamId", sourcePartNum);

			// create a new local instance of a source parameters structure 
			sources[sourcePart].init((UMSVParameters) localSourceUMSVP.clone(), (UMSVParameters) localStatsUMSVP.clone());
			
			gt = System.currentTimeMillis();
			
			printTimeElapsed(st, gt,
				CLASS_NAME + ".initSources() - Time Elapsed - Init source[" + sourcePart + "]: ");
			st = gt;
		}
		
		rt = System.currentTimeMillis();
		printTimeElapsed(start, rt,
				CLASS_NAME + ".initSources() - out - Time Elapsed - Total: ");
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".initSources() - out - UMSVParamters: " 
							+ ((localSourceUP == null) ? "null" : "present")
							+ ", AllowRefresh: " + updateInformation);

	}

	
	
	/*
	 **********************************************************************************
	 * Controller State Inquiry methods
	 **********************************************************************************
	 */

	/**
	 * Inquire about audio transfer data to server URL can be performed 
	 * in the state of this UMSComtrol object instance
	 * 
	 * @returns boolean true if audio transfer to server URL can be done with no errors
	 * 
	 */
	public synchronized boolean canRecord()
	{
		// Recording depends only on whether target parameters were built from the applet
		// parameters.
		if(targetParams != null)
			return true;
		else
			return false;
	}	
	
	
	/**
	 * Inquire about audio transfer data from server URL can be performed 
	 * in the state of this UMSComtrol object instance
	 * 
	 * @returns boolean true if audio transfer from server URL can be done with no errors
	 * 
	 */
	public synchronized boolean canReview()
	{
		// If valid source data, return true (no matter what the fetch data status is in the source object)	
		if(sources != null && sources[0].getSize() > 0) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".canReview() - return true for having a valid source");
			return true;
		}

		// If valid url source parameters present, return true
		if(sourceParams != null && sourceParams.getServiceUrlString() != null) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".canReview() - return true for having a valid source Param URL");
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Request download of audio sources from the server
	 * 
	 * @return boolean true if an active download was started/resumed, false if no active download could be started/resumed
	 */
	public synchronized boolean downloadSources()
	{
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".downloadSources() - in");

		// A download is reused rather than rebuilt while its thread is set. This includes a thread
		// whose earlier play() failed, because that thread is kept.
		if (activeDownloadThread != null) {
			if(activeDownloadMonitor != null)
				activeDownloadMonitor.play();
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".downloadSources() - out - Resuming");

			return activeDownloadThread.play();
		}
		
		if (activeSource == null)
			activeSource = sourceParams;  
		
		if (activeSource == null ) {
			_log.warn(CLASS_NAME + ".downloadSources() - out - No source URL service data");
			return false;
		}
		
		
		// Forces at least one part so that initSources(), which is called with updateInformation
		// false, does not return without building sources.
		if (activeSource.getPartCount() <= 0){
			activeSource.setPartCount(1);
		}
		
		if (sources == null) {
			initSources(activeSource, false);
		}
		
		if (sources == null){
			_log.warn(CLASS_NAME + ".downloadSources() - out - Source to download");
			return false;			
		}
		
		UMSStreamStats umsTotalStats = getSourcesTotalStats();
		
		if (umsTotalStats == null)
			_log.warn(CLASS_NAME + ".downloadSources() - Can't get a Total Statistics object");
		
		activeDownloadThread = new DownloadMPThread(
										mpController, 
										umsTotalStats, 
										sources);
		
		activeDownloadMonitor = new DownloadMonitorMPThread(
										mpController, 
										activeDownloadThread);
		
		// The monitor is started before the download thread, so it exists before any transfer
		// begins. It is only played once play() on the download succeeds.
		activeDownloadMonitor.start();

		activeDownloadThread.start();
		
		// Start the actual download by playing the thread
		if(activeDownloadThread.play()) {
			activeDownloadMonitor.play();
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".downloadSources() - out - Download started");
			return true;
		}
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".downloadSources() - out - Download aborted");
		
		return false;
	}
	
	

	/*
	 **********************************************************************************
	 * Accessors / Mutators 
	 **********************************************************************************
	 */

	public MPController getMPController() {
		return mpController;
	}
	
	public MPManager getMPManager() {
		return mpManager;
	}


	/**
	 * Set Handle for parent MPManager Object
	 * Allow parent to be set as needed by constructor
	 * 
	 * @param mppHandle
	 */
	public void setMPManager(MPManager mppHandle) {
		// A null handle is ignored, so the manager cannot be cleared here. A non-null one also
		// re-reads the MPController from it.
		if(mppHandle != null)
			constructInit(mppHandle);
	}


	/**
	 * 
	 * @return - UMSVParameters structure that is active (either source or 
	 *           target parameters, according to the state of this controller object
	 */
	public synchronized UMSVParameters getActiveURLService() {
		return activeSource;
	}

	/**
	 * 
	 * @return - UMSVParameters structure used for audio transfer from server URL
	 */
	public synchronized UMSVParameters getSourceURLService() {
		return sourceParams;
	}


	/**
	 * 
	 * @return - UMSVParameters structure used for audio transfer to server URL
	 */
	public synchronized UMSVParameters getTargetURLService() {
		return targetParams;
	}


	public UMSSource getSource(int  part) {
		if(sources == null 
				|| part < 0
				|| part >= sources.length)
			return null;
		else
			return sources[part];
	}
	
	
	public synchronized  UMSSource [] getSources() {
		return sources;
	}

	
	/**
	 * Get Total Statistics associated with these sources
	 * by merging statistics from all parts.
	 * 
	 * @return
	 */
	public synchronized UMSStreamStats getSourcesTotalStats() {
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".getSourcesTotalStats() - in");
		
		// totalStats is cached until releaseSources() clears it. false means an unknown part count
		// is not resolved through a statistics call.
		if(totalStats == null)
			totalStats = getSourcesTotalStats(false); //don't invlidate server outcall results
        else {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".getSourcesTotalStats() - Using current instance");
        }
		
		if (_log.isInfoEnabled()) 
			_log.info(CLASS_NAME + ".getSourcesTotalStats() - out - TotalStats: " 
					+ ((totalStats == null) ? "null" : "Present"));

		return totalStats;
	}


	/**
	 * Get Total Statistics associated with these sources
	 * by merging statistics from all parts.
	 * 
	 * @return
	 */
	public synchronized UMSStreamStats getSourcesTotalStats(boolean requireInvalidate) {
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".getSourcesTotalStats() - in - Force Init: " + requireInvalidate);
		
		// requireInvalidate only takes effect when there is no cached total. It is passed to
		// initSources() as its updateInformation flag and never discards an existing totalStats.
		if(totalStats == null) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".getSourcesTotalStats() - Merging total stats");

			if(sources == null) {

				if (activeSource == null)
					activeSource = sourceParams;   

				
				if (activeSource == null ) {
					_log.warn(CLASS_NAME + ".getSourcesTotalStats() - out - No source URL service data");
					return null;
				}
		
				if(sources == null) {
	
					long st_ms = System.currentTimeMillis();
					initSources(activeSource, requireInvalidate);
					long rt_ms = System.currentTimeMillis() - st_ms;
					if (_log.isDebugEnabled()) 
						_log.debug(CLASS_NAME + ".getSourcesTotalStats() - Init time: " + rt_ms + " ms");
				}
			}
			totalStats = computeTotalStats(sources);
        } else {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".getSourcesTotalStats() - Using current instance");
        }
		
		if (_log.isInfoEnabled()) 
			_log.info(CLASS_NAME + ".getSourcesTotalStats() - out - TotalStats: " 
					+ ((totalStats == null) ? "null" : "Present")
					+ ", Force Init: " + requireInvalidate);

		return totalStats;
	}

	private synchronized UMSStreamStats computeTotalStats(UMSSource [] sources)
	{
		UMSStreamStats localStats = null;
		if(sources == null) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".computeTotalStats() - No sources to merge - Missing");
			return localStats;
		}
		
		if(sources.length <= 0) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".computeTotalStats() - No sources to merge - Empty");
			return localStats;
		}

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".computeTotalStats() - Has UMSSource: " + sources.length);
		
		localStats = new UMSStreamStats();

		int localPartCount = sources.length;
		localStats.setDurationMillis("0");
		localStats.setSize("0");
		localStats.setPartCount(Integer.toString(localPartCount));

		for(int part=0; part < localPartCount; part++) {
			UMSSource localPart = sources[part];
			
			// A null part discards the whole merge and returns null instead of a partial total.
			if(localPart == null) {
				localStats = null;
				break;
			}
			
			
			// Encoding merge: the first part's value is taken, and any later case-insensitive
			// mismatch (including a null) gives "variable". That value then sticks, because no
			// real encoding equals it. Example: ulaw, ulaw, pcm gives "variable".
			if(localStats.getAudioEncoding() == null) {
				localStats.setAudioEncoding(localPart.getAudioEncoding());
			} else {
				if(! localStats.getAudioEncoding().equalsIgnoreCase(localPart.getAudioEncoding())) {
					localStats.setAudioEncoding("variable");
				} else {
					localStats.setAudioEncoding(localPart.getAudioEncoding());
				}
			}
			
			// A negative duration or size means unknown, and one unknown part makes the total -1
			// for good, since later parts are added only while the total is still >= 0. Example:
			// 1000 + 2500 gives 3500, but 1000, -1, 2500 gives -1.
			if(localPart.getDurationMillis() < 0) {
				localStats.setDurationMillis("-1");
			} else {
				if(localStats.getDurationMillis() >= 0)
					localStats.setDurationMillis(Long.toString(localStats.getDurationMillis() + localPart.getDurationMillis()));
			}

			if(localPart.getSize() < 0) {
				localStats.setSize("-1");
			} else {
				if(localStats.getSize() >= 0)
					localStats.setSize(Long.toString(localStats.getSize() + localPart.getSize()));
			}
		}
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".computeTotalStats() - Merged sources: " + sources.length);

		return localStats;
	}

	public synchronized  UMSSource getTarget(int  part) {
		if(targets == null 
				|| part < 0
				|| part >= targets.length)
			return null;
		else
			return targets[part];
	}

	
	public synchronized  UMSSource[] getTargets() {
		return targets;
	}

	
	/**
	 * Check if there is data waiting to be fetched or recoded
	 * 
	 * return - boolean true if there is data waiting to be fetched or recoded by this controller object
	 */
	public synchronized boolean hasNewData()
	{
		return newDataPresent;
	}
	

	/*
	 **********************************************************************************
	 * Download Thread State methods
	 **********************************************************************************
	 */
	private  synchronized boolean isActive(UMSSource [] sourcesOrTargets, MPThread activeTransferThread)
	{
		// if there is no data, then there is no active thread
		if(sourcesOrTargets == null || sourcesOrTargets.length <= 0)
			return false;
		
		// if there is no transfer thread, then no active transfer
		if(activeTransferThread == null)
			return false;
		
		return true;
	}

	private  synchronized boolean isComplete(UMSSource [] sourcesOrTargets, MPThread activeTransferThread, int requiredState)
	{
		// if there is no active transfer entity, then it is not active
		if(sourcesOrTargets == null)
			return false;

		// Once a transfer thread exists, only its state (at least 7) decides completion and
		// requiredState is ignored. The per-part statuses are consulted only when no thread is
		// set. An empty array counts as complete.
		if(activeTransferThread != null)
			return activeTransferThread.checkMinimumState(MPThread.TERMINATING);

		int localPieces = sourcesOrTargets.length;
		boolean isCompleted = true;
		
		// missing parts are skipped; any part below the required state means not completed
		for(int sourcePart=0; sourcePart < localPieces; sourcePart++) {

			if(sourcesOrTargets[sourcePart] != null && sourcesOrTargets[sourcePart].getStatus() < requiredState) {
				isCompleted = false;
				break;
			}            
		}
		
		return isCompleted;
	}

		
	public synchronized boolean isDownloadActive() {
		return isActive(sources, activeDownloadThread);
	}

	 
	/**
	 * Check if it can be fetched from url service
	 * return - boolean true if it can be fetched from url service
	 */
	 public synchronized boolean isDownloadNeeded()
	 {
		 // if there is no sources structure, we need to refetch
		if(sources == null)
			return true;

		int localPieces = sources.length;
		boolean isNeeded = false;
		
		// if any source is not downloaded yet, download needed
		for(int sourcePart=0; sourcePart < localPieces; sourcePart++) {

			// skip missing parts
			if(sources[sourcePart] == null)
				continue;
        
			int localStatus = sources[sourcePart].getStatus();
			// Parts in error (negative status) do not trigger a new download. Nor do parts at
			// status 3 or above, which counts as downloaded.
			if( localStatus < 0  ||  localStatus >= 3)
				continue;

			// if we get here, we found a data segment in source that is not valid
			isNeeded = true;
			break;
		}  
         
		return isNeeded;
	 }
	 
	 
	 
	public synchronized  boolean isDownloadComplete() {
		return isComplete(sources, activeDownloadThread, 3);
	}
	 
	 
	public synchronized  boolean isDownloadWithError() {
		// if there is no active transfer entity, then it is not in Error
		if(sources == null)
			return false;

		int localPieces = sources.length;
		boolean isError = false;
		
		// Stop at the first source in error
		for(int sourcePart=0; sourcePart < localPieces; sourcePart++) {

			if(sources[sourcePart] != null && sources[sourcePart].getStatus() < 0) {
				isError = true;
				break;
			}            
		}
		
		return isError;
	 }

	public synchronized  boolean isUploadActive() {
		return isActive(targets, activeUploadThread);
	}

	 
	public synchronized  boolean isUploadComplete() {
		return isComplete(targets, activeUploadThread, 4);
	}
	 
	 
	public synchronized boolean isUploadNeeded() {
		// if there is no targets structure, there is nothing to upload
		if(targets == null || targets.length <= 0)
			return false;

		int localPieces = targets.length;
		boolean isNeeded = false;
		
		// if any target is not uploaded yet, upload needed
		for(int targetPart=0; targetPart < localPieces; targetPart++) {

			// skip missing parts
			if(targets[targetPart] == null)
				continue;
        
			int localStatus = targets[targetPart].getStatus();
			// Status 4 or above counts as uploaded, and negative statuses are errors; neither asks
			// for an upload.
			if( localStatus < 0  ||  localStatus >= 4)
				continue;

			// if we get here, we found a data segment in target that is not uploaded
			isNeeded = true;
			break;
		}  
         
		return isNeeded;

	 }
	 
	 
	public synchronized boolean isUploadWithError() {
		// if there is no active transfer entity, then it is not in Error
		if(targets == null)
			return false;

		int localPieces = targets.length;
		boolean isError = false;
		
		for(int sourcePart=0; sourcePart < localPieces; sourcePart++) {

			// stop at the first target in error
			if(targets[sourcePart] != null && targets[sourcePart].getStatus() < 0) {
				isError = true;
				break;
			}            
		}
		
		return isError;
	 }
	

	/* ****************************************************************************
	 * 
	 * Clean up methods for controller Update / transfer methods
	 * 
	 ******************************************************************************/
	
	
	private boolean releaseDownloadThreads()
	{
		
		if(activeDownloadThread != null){
			activeDownloadThread.terminateRequest();
			// activeDownloadMonitor is assumed to be set whenever activeDownloadThread is, because
			// downloadSources() assigns both together.
			activeDownloadMonitor.terminateRequest();

			activeDownloadThread = null;
			activeDownloadMonitor = null;
			return true;
		}
		
		return true;
	}
   
	
	private int releaseSources()
	{
		if(sources == null) {
			return 0;
		}
		
		int released = releaseUMSSourceArray(sources);
		if(released == sources.length) {
			sources = null;
			// The cached total is dropped with the parts so that it never describes released
			// sources.
			totalStats = null;
		}

		return released;
	}

	
	private int releaseTargets()
	{
		if(targets == null) {
			return 0;
		}
		
		int released = releaseUMSSourceArray(targets);
		if(released == targets.length) {
			targets = null;
		}

		return released;
	}

	private int releaseUMSSourceArray(UMSSource [] localSources)
	{

		if(localSources == null)
			return 0;
		
		int pieces = localSources.length;
		
		for(int localSourcePart = 0; localSourcePart < pieces; localSourcePart++) {
			// Every element must be non-null here. The full length is always returned, so callers
			// treat the array as fully released.
			localSources[localSourcePart].release();
			localSources[localSourcePart] = null;
		}
		
		return pieces;
	}


	/* ****************************************************************************
	 * 
	 * Update / transfer methods scheduling
	 * 
	 ******************************************************************************/
	
	
	public synchronized boolean updateSourceFromCache(ByteArrayCache inCache)
	{
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateSourceFromCache() - in - ByteArrayCache: " 
							+ ((inCache == null) ? "null" : "present"));

		int cleanupIssues;

		// Clean up Download process
		if((cleanupIssues = checkAndReleaseSource()) > 0 ){
			_log.warn(
		    		CLASS_NAME + ".updateSourceFromCache() - CheckAndReleaseSource: " 
		    					+ cleanupIssues);
		}

		
		// target might have data available in server, so try updating from state of target
		// if this operation fail, it is not critical, the data will still be available in client
		updateSourceFromTarget();
		
		// Create source structure for data provided by cache
		UMSSource inSource = new UMSSource("Source-bac", 0);
		inSource.init(inCache, 1);
			
		sources = new UMSSource[1];
		sources[0] =  inSource;
		

		if (_log.isInfoEnabled()) 
			_log.info(CLASS_NAME + ".updateSourceFromCache() - out - ByteArrayCache: " 
							+ ((inCache == null) ? "null" : "present"));


		return true;
	}	
	

	public synchronized int updateSourceFromId(String messageId)
	{
		long start = System.currentTimeMillis();
		long st = start;
		long gt = st;
		long rt = gt;

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateSourceFromId() - in - MessageId: " + messageId);
		
		if(messageId == null || messageId.length() <= 0 ) {
			gt = System.currentTimeMillis();
			printTimeElapsed(st, gt,
					CLASS_NAME + ".updateSourceFromId() - out - Time Elapsed - Bad Id, Total: ");
			st = gt;
	
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".updateSourceFromId() - out - MessageId required - MessageId: " + messageId);
			return -1;
		}
	
		if(sourceParams == null) {
			_log.warn(CLASS_NAME + ".updateSourceFromId() - out - No source URL service data");
			return -1;
		}

		// check to see if there is not already data for this Id
		UMSVParameters newSourceParams = (UMSVParameters) sourceParams.clone();
		String uidParam = newSourceParams.getValue("messageId");
		// Returns 0 for the same id, and in that case nothing is released or reloaded. It returns
		// -1 for an empty id and 1 after a reload.
		if(uidParam != null && uidParam.equals(messageId)) {
			gt = System.currentTimeMillis();
			printTimeElapsed(st, gt,
					CLASS_NAME + ".updateSourceFromId() - out - Time Elapsed - Same Id, Total: ");
			st = gt;

			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".updateSourceFromId() - out - Same Id - MessageId: " + messageId);
			return 0;
		}
		
		// Build new Source Parameters from Source Parameters (forget about Target Parameters)
		newSourceParams.addAndSet("messageId", messageId);

		gt = System.currentTimeMillis();
		printTimeElapsed(st, gt, CLASS_NAME + ".updateSourceFromId() - Time Elapsed - Replace messageId: "); 
		st = gt;

		int cleanupIssues;

		// Clean up Download process
		if((cleanupIssues = checkAndReleaseSource()) > 0 ){
			_log.warn(
		    		CLASS_NAME + ".updateSourceFromId() - CheckAndReleaseSource: " 
		    					+ cleanupIssues);
		}

		gt = System.currentTimeMillis();
		printTimeElapsed(st, gt,
				CLASS_NAME + ".updateSourceFromId() - Time Elapsed - checkAndReleaseSource: ");
		st = gt;

		
		sourceParams = newSourceParams;
		// Clearing activeSource lets initSources() rebind it. Passing true allows the part count
		// to be learned from the server statistics.
		activeSource = null;
		initSources(sourceParams, true);

		gt = System.currentTimeMillis();
		printTimeElapsed(st, gt,
				CLASS_NAME + ".updateSourceFromId() - Time Elapsed - InitSources: ");
		st = gt;
		rt = gt;

		printTimeElapsed(start, rt,
				CLASS_NAME + ".updateSourceFromId() - out - Time Elapsed - Total: ");

		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateSourceFromId() - out - MessageId: " + messageId);

		return 1;
	}
	

	/**
	 * Set source data from state of existing target data, because the client just
	 * recorded this data and it might already be in server. Hence, provide a quick 
	 * updating of the source structure from the data already sent to server
	 * 
	 * It is not critical for theis methof to succeed, as data is still available
	 * in its original format in the targets structure
	 * 
	 * @return boolean true if could update flag is updated to reflect current data
	 */
	public synchronized boolean updateSourceFromTarget()
	{
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateSourceFromTarget() - in");

		int cleanupIssues;
		
		// Clean up Download and Upload processes
		if((cleanupIssues = checkAndReleaseSource()) > 0 ){
			_log.warn(
		    		CLASS_NAME + ".updateTargetFromCache() - CheckAndReleaseSource: " 
		    					);
		}

		if((cleanupIssues = checkAndReleaseTarget()) > 0 ){
			_log.warn(
		    		CLASS_NAME + ".updateTargetFromCache() - CheckAndReleaseTarget: " 
								);
		}

		if(targetParams == null) {
			_log.warn(CLASS_NAME + ".updateSourceFromTarget() - out - No target URL service data");
			return false;
		}

		// Build new Source Parameters from Target Parameters (except for the transfer mode)
		UMSVParameters newSourceParams = (UMSVParameters) targetParams.clone();
		newSourceParams.addAndSet("opCode", "getAudio");
		
		newDataPresent = true;
		sourceParams = newSourceParams;
		// A null activeSource makes the next download or statistics call pick up the new
		// sourceParams.
		activeSource = null;			

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateSourceFromTarget() - out");

		return true;
	}


	/**
	 * Set target data (and source data) from provided cache
	 * 
	 * @return boolean true if could update state of this controller object for a new target data
	 */
	public synchronized boolean updateTargetFromCache(ByteArrayCache inCache)
	{
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateTargetFromCache() - in - ByteArrayCache: " 
							+ ((inCache == null) ? "null" : "present"));

		int cleanupIssues;

		// Clean up Download process
		if((cleanupIssues = checkAndReleaseSource()) > 0 ){
			_log.warn(
		    		CLASS_NAME + ".updateTargetFromCache() - CheckAndReleaseSource: " 
		    					+ cleanupIssues);
		}

		// Clean up Upload process
		if((cleanupIssues = checkAndReleaseTarget()) > 0 ){
			_log.warn(
		    		CLASS_NAME + ".updateTargetFromCache() - CheckAndReleaseTarget: " 
		    					+ cleanupIssues);
		}

		// Source data is provided by the same cache
		updateSourceFromCache(inCache);
		
		
		UMSSource outTarget = new UMSSource("Target-bac", 0);
		outTarget.init(inCache, 1, true);
		outTarget.setAudioUrlString(targetParams.getGetMethodUrlString(true),
									targetParams.getCookiesSupportDisabled());

		targets = new UMSSource[1];
		targets[0] = outTarget;				
		newDataPresent = true;

		if (_log.isInfoEnabled()) 
			_log.info(CLASS_NAME + ".updateTargetFromCache() - out - ByteArrayCache: " 
							+ ((inCache == null) ? "null" : "present"));

			
		return true;
	}	


	/**
	 * Set target data so that it can be sent to server.
	 * Potential one-to-many mappings.
	 * 
	 * Potential sources:
	 *     - active temporary recording UMSCartridge
	 *     - unformatted *.pcm temporary recording source on client side
	 *     - ActiveFormat audio data temporary in UMSCartridge objects or ByteArrayCache
	 * 
	 * @return boolean true if could update targets structure from client data
	 */
	public synchronized boolean updateTargetFromSource()
	{
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateTargetFromSource() - in");
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".updateTargetFromSource() - out");
		return true;
	}
	
	

	/*
	 **********************************************************************************
	 * File transfer methods 
	 **********************************************************************************
	 */

	
	/**
	 * Upload targets to server
	 * 
	 * @return boolean true if it was able to upload the generated audio to the desired server URL service
	 */
	public synchronized boolean uploadTargets(String altServerUrl)
	{
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".uploadTargets(" + altServerUrl + ") - in");

		// While an upload thread is set, the alternate URL is ignored and the existing upload is
		// resumed.
		if(activeUploadThread != null) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".uploadTargets(altUrl) - There is an active Upload Thread, don't apply alternate URL");
			
			return uploadTargets();
		}

		if(targets == null)
			return uploadTargets();

		// Apply alternate URL
		int targetParts = targets.length;
		for(int targetPart=0; targetPart < targetParts; targetPart++) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".uploadTargets(altUrl) - Changing the URL String for source " + targetPart);
			// The alternate URL's own query parameters are added to the target's, as tgtUrl's are.
			targets[targetPart].getAudioParameters().parseAndSetUrlAndParameters(altServerUrl);
		}

		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".uploadTargets(altUrl) - Finished changing the URLs, proceed with upload");

		return uploadTargets();
	}

	
	/**
	 * Upload targets to server
	 * 
	 * @return boolean true if it was able to upload the generated audio to the desired server URL service
	 */
	public synchronized boolean uploadTargets()
	{
		
		if (_log.isDebugEnabled()) 
			_log.debug(CLASS_NAME + ".uploadTargets() - in");

		if(activeUploadThread != null) {
			if(activeUploadMonitor != null)
				activeUploadMonitor.play();
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".uploadTargets() - out - Resuming");

			return activeUploadThread.play();
		}
		
		
		if(targetParams == null) {
			if (_log.isDebugEnabled()) 
				_log.debug(CLASS_NAME + ".uploadTargets() - out - No target URL service data");

			return false;
		}

		if(targets == null  ||  targets.length <= 0) {
			_log.warn(CLASS_NAME + ".uploadTargets() - out - No Target to upload, part: " 
					+ ((targets == null) ? Integer.toString(-1) : Integer.toString(targets.length)));

			return false;
		}
		
		// Only the first part is checked and uploaded
		//
		// Prevent from continuation if already uploaded to server
		int targetStatus = targets[0].getStatus(); 
		if(targetStatus == UMSSource.PEERED) {
			_log.info(CLASS_NAME + ".uploadTargets() - out - Already on server");
			return true;
		}
		
		
		// Prevent from continuation if no data to upload
		ByteArrayCache localBAC = targets[0].getByteArrayCache();
		if(localBAC == null || localBAC.size() <= 0) {
			_log.warn(CLASS_NAME + ".uploadTargets() - out - No Data to upload, Size " 
					+ ((localBAC == null) ? Long.toString(-1) : Long.toString(localBAC.size())));
			return false;
		}
		
				
		UMSStreamStats localStats = computeTotalStats(targets);

				
		activeUploadThread = new UploadMPThread(
										mpController, 
										localStats, 
										targets);
		
		

		// Active upload monitor start
		if(activeUploadMonitor != null)
			activeUploadMonitor.start();

		
		// Start the active upload thread
		activeUploadThread.start();

		boolean isUploaded = false;
		// Play the active upload thread 
		if(activeUploadThread.play()) {
			
			// This call blocks while holding this object's lock (Thread.sleep does not release
			// it), so every other synchronized method of this controller waits until the upload
			// finishes or fails.
			waitOnUpload();

			if (activeUploadThread.checkState(MPThread.END_OF_MEDIA)) {
				if (_log.isDebugEnabled()) 
					_log.debug(CLASS_NAME + ".uploadTargets() - out - Upload Completed");
				isUploaded = true;
			} else {
				// A failed upload that left the first part at -2 is put back to the status it had
				// before the upload, for example 1. Negative statuses count as errors and are
				// skipped by isUploadNeeded(), so without this reset the part would read as failed
				// and never be retried.
				if (targets[0].getStatus() == UMSSource.ERROR_AUDIO) {
					targets[0].setStatus(targetStatus);
					_log.warn(CLASS_NAME +
							".uploadTargets() - Upload Failed - " +
							"Resetting Stream status to: " + targetStatus);
				}
				_log.warn(CLASS_NAME + ".uploadTargets() - out - Upload Failed");
			}
		}
		else {
			_log.warn(CLASS_NAME + ".uploadTargets() - out - Upload Could not start");
		}
		
		
		// Active upload monitor - stop
		if(activeUploadMonitor != null)	{
			// Both threads are terminated and cleared after every attempt, whether it succeeded or
			// failed, so the next call builds fresh ones.
			activeUploadMonitor.terminateRequest();
			activeUploadMonitor = null;
		}
		
		// Active upload thread - stop
		if(activeUploadThread != null) {
			
			activeUploadThread.terminateRequest();
			activeUploadThread = null;
		}
		
		if (_log.isDebugEnabled())
			_log.debug(CLASS_NAME + ".uploadTargets() - out - Success: " + isUploaded);
		return isUploaded;
	}


	/**
	 * Polls the upload thread every 300 ms until it reaches state 8 or 7, with no time limit.
	 * Interruptions are swallowed, so an upload that never reaches either state blocks the caller
	 * forever. It always returns true.
	 */
	private boolean waitOnUpload()
	{
		// Wait here until the upload thread reaches one of its final states
		while(! activeUploadThread.checkState(MPThread.END_OF_MEDIA) && ! activeUploadThread.checkState(MPThread.TERMINATING)) {
			try {
				Thread.sleep(300);
			} catch(Exception ignoreException) {};
		}

		return true;
	}
	

	/*
	 **********************************************************************************
	 * Private Management methods  
	 **********************************************************************************
	 */


	private int checkAndReleaseSource()
	{
		
		// Result: 1 if releasing the download threads fails, plus 2 if sources is still set
		// afterwards, giving a range of 0 to 3.
		int cleanupIssues = 0;
		
		// Clean up Download process
		if(activeDownloadThread != null && ! releaseDownloadThreads()) {
			
			cleanupIssues++;
		}

		// Clean up sources (download have left data to clean up)
		if(sources != null) {
			releaseSources();
			if(sources != null) {
				cleanupIssues += 2;
			}
		}
		
		return cleanupIssues;
	}
	

	private int checkAndReleaseTarget()
	{
		
		int cleanupIssues = 0;
		 
		// Clean up targets structure (upload have left data to clean up)
		if(targets != null) {
			releaseTargets();
			if(targets != null) {
				cleanupIssues += 2;
			}
		}
		
		return cleanupIssues;
	}
	

	
	
	/*
	 **********************************************************************************
	 * Utility methods  
	 **********************************************************************************
	 */
	
    public String toString() {

        StringBuffer buf = new StringBuffer();
        
        buf = toString (buf);

        return  buf.toString ();
    }
	
    
    /**
     * Append only general information
     * 
     * @param buf
     * @return
     */
    public StringBuffer toString(StringBuffer buf) {
        // A null buffer is replaced; otherwise the text is appended to the caller's buffer and the
        // same buffer is returned.
        if(buf == null)
        	buf = new StringBuffer();
        
        buf.append ("UMSController [");
        buf.append ("sourceParams="+ ((sourceParams == null) ? "UMSVParameters [null]": sourceParams.toString()));
        buf.append (", targetParams="+ ((targetParams == null) ? "UMSVParameters [null]": targetParams.toString()));
        buf.append (", statisParams="+ ((statisParams == null) ? "UMSVParameters [null]": statisParams.toString()));
        buf.append ("]");

    	return buf;
    }
    
    public AudioFormat getServerFormat() {
    	return this.serverFormat;
    }
    
    public AudioFormat[] getServerFormats() {
    	return this.serverFormats;
    }

    /**
     * Logs the difference in milliseconds. For example, st 1000 and gt 1250 log the text followed
     * by 250.
     */
    private void printTimeElapsed(long st, long gt, String text) {
	_log.log(text + (gt - st));
    }

 }
