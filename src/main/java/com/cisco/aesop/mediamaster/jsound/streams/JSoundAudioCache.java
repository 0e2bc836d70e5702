package com.cisco.aesop.mediamaster.jsound.streams;

import com.cisco.aesop.mediamaster.streams.AudioDataCache;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

/**
 * Class that extends the AudioDataCache to provide JavaSound 
 * AudioFile/File data caching operations.
 * All data read/written to this object should be according to the Audio File.
 */
public class JSoundAudioCache extends AudioDataCache {

	// The file format used to store this file
	protected AudioFileFormat fileFormat;

	// The audio format of the data inherent in the file
	protected AudioFormat format;

	/**
	 * Default Constructor for a JSoundAudioCache
	 * 
	 * @param cacheName
	 *            The name of the specific cache
	 */
	public JSoundAudioCache(String cacheName) {
		this(cacheName, 0, false);
	}

	/**
	 * Base Constructor for a JSoundAudioCache
	 * 
	 * @param cacheName
	 *            The name of the specific cache
	 * @param initialSize
	 *            The initial size the underlying cache byte array should be
	 *            created for
	 * @param ignoreTimestamp
	 *            flag indicating we should ignore the timestamp on 
	 *            add data
	 */
	public JSoundAudioCache(String cacheName, long initialSize,
			boolean ignoreTimestamp) {
		this(cacheName, initialSize, ignoreTimestamp, (AudioFormat) null);
	}

	/**
	 * Constructor for a JSoundAudioCache that takes the additional parameter of
	 * the audio format object
	 * 
	 * @param cacheName
	 *            The name of the specific cache
	 * @param initialSize
	 *            The initial size the underlying cache byte array should be
	 *            created for
	 * @param ignoreTimestamp
	 *            flag indicating we should ignore the timestamp on 
	 *            add data
	 * @param format
	 *            The format of the audio data according to JavaSound
	 */
	public JSoundAudioCache(String cacheName, long initialSize,
			boolean ignoreTimestamp, AudioFormat format) {
		// Sample properties start at zero and stay there until a non-null format is applied below.
		super(cacheName, initialSize, ignoreTimestamp, 0f, 0, 0);

		// Set the Audio Format
		setFormat(format);

		// Set the File Format
		this.fileFormat = null;
	}

	/**
	 * Constructor for a JSoundAudioCache that takes the additional parameter of
	 * the file format object
	 * 
	 * @param cacheName
	 *            The name of the specific cache
	 * @param initialSize
	 *            The initial size the underlying cache byte array should be
	 *            created for
	 * @param ignoreTimestamp
	 *            flag indicating we should ignore the timestamp on 
	 *            add data
	 * @param fileFormat
	 *            The JavaSound AudioFileFormat, which indicates a File/Stream
	 */
	public JSoundAudioCache(String cacheName, long initialSize,
			boolean ignoreTimestamp, AudioFileFormat fileFormat) {
		// The chained constructor clears fileFormat, so the file format must be stored after it
		// returns. Its inner AudioFormat has already set the sample properties by then.
		this(cacheName, initialSize, ignoreTimestamp,
				((fileFormat != null) ? fileFormat.getFormat() : null));

		// Set the File Format
		this.fileFormat = fileFormat;
	}

	// /////////////////////////////////////////////////
	// Query Methods
	// /////////////////////////////////////////////////
	/**
	 * @return the fileFormat
	 */
	public AudioFileFormat getFileFormat() {
		return fileFormat;
	}

	/**
	 * Gets the format of the audio data stored in this cache. If no audio
	 * format has been applied but a FileFormat has, then the format of the
	 * FileFormat is returned, else the last format applied to this cache
	 */
	public AudioFormat getFormat() {
		// The file format's inner format is used only when no audio format is set, for example
		// after setFormat(null) on a cache that still holds a file format.
		if ((this.format == null) && (this.fileFormat != null)) {
			return fileFormat.getFormat();
		}

		return format;
	}

	/**
	 * Method to determine if this particular audio cache is a file data cache.
	 * 
	 * @return true if this is a file data cache, false otherwise.
	 */
	public boolean isFileCache() {
		if (fileFormat != null) {
			return true;
		}
		return false;
	}

	// /////////////////////////////////////////////////
	// Update Methods
	// /////////////////////////////////////////////////
	/**
	 * @param fileFormat
	 *            the fileFormat to set
	 */
	public void setFileFormat(AudioFileFormat fileFormat) {

		// Save the file format
		this.fileFormat = fileFormat;

		// Store the file format in the required cache format
		if (fileFormat != null) {
			// A null file format leaves the current audio format and sample properties as they
			// were.
			setFormat(fileFormat.getFormat());
		}
	}

	/**
	 * Method to set the format associated with this cache.
	 * 
	 * @param format
	 *            the AudioFormat object to be set
	 */
	public void setFormat(AudioFormat format) {
		this.format = format;
		if (format != null) {
			// A null format clears the field but keeps the previous sample rate, size and channel
			// values.
			setSampleProperties(format.getSampleRate(), format
					.getSampleSizeInBits(), format.getChannels());
		}
	}

	// /////////////////////////////////////////////////
	// Cache Operation Methods
	// /////////////////////////////////////////////////
	/**
	 * Method to reset the cache to a zero read and write positions. Also resets
	 * the format properties of this cache.
	 */
	public synchronized void reset() {
		super.reset();
		// Both formats are cleared, so isFileCache() is false and getFormat() returns null until a
		// format is set again.
		this.format = null;
		fileFormat = null;
	}

	/**
	 * Method to update the duration of the audio data within this cache. The
	 * frame count is taken from the file format if present, else derived from
	 * the cached data size, and the duration is calculated from the frame rate.
	 */
	protected void updateDurationMillis() {

		// This stays 0 when neither a frame size nor a format is known, which gives a duration of
		// 0.
		long totalSamples = 0;

		// Determine if we have the file format object
		if ((fileFormat != null) && (fileFormat.getFrameLength() >= 0)) {
			// The frame count from the file header takes priority over the number of bytes cached
			// so far.
			totalSamples = fileFormat.getFrameLength();
		} else {
			// Without a known frame length from the file format, the last resort is the cached data
			// size, only if the audio data format was specified.
			long dataSize = size();
			// A frame size from the sample properties is preferred over the format's own frame
			// size.
			if (audioFrameSizeBytes > 0) {
				totalSamples = dataSize / audioFrameSizeBytes;
			} else if ((this.format != null) && (format.getFrameSize() > 0)) {
				totalSamples = dataSize / format.getFrameSize();
			}
		}

		// We now have all the data we need to calculate the duration
		if (audioFrameRate > 0) {
			// The float division keeps fractional seconds. For example, 12000 frames at 8000
			// frames/s gives 1.5 s, which is 1500 ms.
			audioDurationMillis = (long) ((((float) totalSamples / audioFrameRate) * 1000f));
		} else {
			audioDurationMillis = 0;
		}
	}

}
