package com.cisco.aesop.mediamaster.streams;

/**
 * Class <code>AudioDataCache</code> is a helper class on top of the @see ByteArrayCache.
 * Additional information includes a duration, frame rate and metrics.
 */
public class AudioDataCache extends ByteArrayCache {
    // instance variables
    protected int audioChannels;
    protected long audioDurationMillis;
    protected int audioFrameSizeBits;
    protected int audioFrameSizeBytes;
    protected float audioFrameRate;
    protected int audioSampleSizeBits;
    protected int audioSampleSizeBytes;
    protected float audioSampleRate;

    /**
     * Constructor <code>AudioDataCache</code>
     *
     * @see #AudioDataCache(cacheId, capacity, enforceCapacity, frameRate, frameSizeBytes, channels)
     */
    public AudioDataCache( String cacheId ) {
        this(cacheId, 0, false);
    }

    /**
     * Constructor <code>AudioDataCache</code>
     *
     * @see #AudioDataCache(cacheId, capacity, enforceCapacity, frameRate, frameSizeBytes, channels)
     */
    public AudioDataCache( String cacheId, long capacity, boolean enforceCapacity ) {
        // Frame rate and frame size start at 0, so the derived duration stays 0 until a format is
        // set.
        this(cacheId, capacity, enforceCapacity, 0F, 0, 0);
    }

    /**
     * Constructor <code>AudioDataCache</code> as a ByteArrayCache with audio data capabilities
     *
     * @param cacheId - an identifier for this cache
     * @param capacity - if greater than 0, constrain cache to this capacity; 0 means no capacity limit
     * @param enforceCapacity - if true, prevent writes if size > constraint; false means capacity is not enforced
     * @param frameRate - frame rate (Hz)
     * @param frameSizeBytes - frame size in bytes
     * @param channels - number of channels
     */
    public AudioDataCache( String cacheId, long capacity, boolean enforceCapacity, float frameRate, int frameSizeBytes, int channels ) {
        super(cacheId, capacity, enforceCapacity);

        // init audio info
        setFrameProperties(frameRate, frameSizeBytes, channels);
    }

    

    // PUBLIC INSTANCE METHODS

    /**
     * Returns the number of audio channels in the audio data.
     */
    public int getChannels() {
        return (audioChannels);
    }

    /**
     * Returns the duration of the audio data in milliseconds based on the cache size
     * and size of a single frame.
     *
     * @return duration of the audio data in milliseconds
     */
    public long getDurationMillis() {
        // be consistent
        updateDurationMillis();

        return (audioDurationMillis);
    }

    /**
     * Returns the number of bits in a frame of audio data.
     *
     * If there are multiple channels, this will be a value that includes all channels.
     */
    public int getFrameSizeBits() {
        return (audioFrameSizeBits);
    }

    /**
     * Returns the number of bytes in a frame of audio data.
     *
     * If there are multiple channels, this will be a value that includes all channels.
     */
    public int getFrameSizeBytes() {
        return (audioFrameSizeBytes);
    }

    /**
     * Returns the rate in Hertz of audio frame capture or playback.
     *
     * If there are multiple channels, this will be a value that includes all channels.
     */
    public float getFrameRate() {
        return (audioFrameRate);
    }

    /**
     * Returns the number of bits in a sample of audio data.
     *
     * If there are multiple channels, this will be a value for one channel so that multiplying
     * it by the number of channels yields the frame size.
     */
    public int getSampleSizeBits() {
        return (audioSampleSizeBits);
    }

    /**
     * Returns the number of bytes in a sample of audio data.
     *
     * If there are multiple channels, this will be a value for one channel so that multiplying
     * it by the number of channels yields the frame size.
     */
    public int getSampleSizeBytes() {
        return (audioSampleSizeBytes);
    }

    /**
     * Returns the rate in Hertz of sample capture or playback.
     */
    public float getSampleRate() {
        return (audioSampleRate);
    }

    /**
     * Sets the duration of the audio data in milliseconds.
     *
     * Negative values are set to 0; no other validation is applied, so if the duration set is
     * inconsistent with other settings, calling one of the setXXXProperties() methods may reset
     * the duration based on more reliable values.
     *
     * @param durationMillis - duration of the audio data in milliseconds
     */
    public void setDurationMillis( long durationMillis ) {
        if( durationMillis < 0 )
            durationMillis = 0;

        // getDurationMillis() recomputes from the cache size and frame format, so this value is
        // replaced on the next read.
        audioDurationMillis = durationMillis;
    }

    /**
     * Sets the audio properties base on the frame format.
     *
     * All format parameters are optional.
     * This method will reset the audio format.
     *
     * @param frameRate - frame of audio data capture or playback in Hertz; greater than 0 is supported
     * @param frameSizeBytes - number of bytes in a frame; greater than 0 supported
     * @param channels - number of audio channels; use 0 for no channels
     */
    public void setFrameProperties( float frameRate, int frameSizeBytes, int channels ) {
        // reset current format values
        resetAudioDataFormat();

        // check values and init defaults
        if( frameRate < 0 )
            frameRate = 0;
        if( frameSizeBytes < 0 )
            frameSizeBytes = 0;
        if( channels < 0 )
            channels = 0;

        // init framed based value
        audioFrameRate = frameRate;
        // Example: frameRate 8000, frameSizeBytes 4, channels 2 gives 32 frame bits and a 2-byte,
        // 16-bit sample at 8000 Hz.
        audioFrameSizeBytes = frameSizeBytes;
        audioChannels = channels;

        // init derived values
        audioFrameSizeBits = frameSizeBytes * 8;
        // -- assume sample equals frame when no channel information
        updateSampleFromFrame();

        // duration
        updateDurationMillis();
    }

    /**
     * Sets the audio properties base on the sample format.
     *
     * All format parameters are optional.
     * This method will reset the audio format.
     *
     * @param sampleRate - sample rate of audio data capture or playback in Hertz; greater than 0 is supported
     * @param sampleSizeBits - number of bits in a sample
     * @param channels - number of audio channels; use 0 for no channels
     */
    public void setSampleProperties( float sampleRate, int sampleSizeBits, int channels ) {
        // reset current format values
        resetAudioDataFormat();

        // check values and init defaults
        if( sampleRate < 0 )
            sampleRate = 0;
        if( sampleSizeBits < 0 )
            sampleSizeBits = 0;
        if( channels < 0 )
            channels = 0;

        // init sample based value
        audioSampleRate = sampleRate;
        // Sample bytes round the bits up: 12 bits gives 2 bytes and 16 bits gives 2 bytes. With 2
        // channels, 12 bits gives a 4-byte, 24-bit frame, so frame bits need not equal frame bytes
        // times 8.
        audioSampleSizeBits = sampleSizeBits;
        audioChannels = channels;

        // init derived values
        audioSampleSizeBytes = (sampleSizeBits / 8) + (((sampleSizeBits % 8) > 0) ? 1 : 0);
        // update frame from sample
        updateFrameFromSample();

        // duration
        updateDurationMillis();
    }

    /**
     * Updates sample values based on frame information.
     */
    protected void updateSampleFromFrame() {
        // copy
        audioSampleRate = audioFrameRate;

        // Integer division: a 4-byte frame over 3 channels gives a 1-byte sample. With 0 channels
        // the whole frame counts as one sample.
        if( audioChannels > 0 ) {
            audioSampleSizeBits = audioFrameSizeBits / audioChannels;
            audioSampleSizeBytes = audioFrameSizeBytes / audioChannels;
        } else {
            audioSampleSizeBits = audioFrameSizeBits;
            audioSampleSizeBytes = audioFrameSizeBytes;
        }
    }

    /**
     * Updates frame values based on sample information.
     */
    protected void updateFrameFromSample() {
        // copy
        audioFrameRate = audioSampleRate;

        // With 0 channels the frame is taken to be the same as one sample.
        if( audioChannels > 0 ) {
            audioFrameSizeBits = audioSampleSizeBits * audioChannels;
            audioFrameSizeBytes = audioSampleSizeBytes * audioChannels;
        } else {
            audioFrameSizeBits = audioSampleSizeBits;
            audioFrameSizeBytes = audioSampleSizeBytes;
        }
    }

    /**
     * Updates the derived duration.
     *
     * The duration is 0 if the audioFrameSizeBytes or audioFrameRate are 0.
     */
    protected void updateDurationMillis() {
        // Only whole frames count, and a partial trailing frame is ignored. Example: 16000 bytes
        // with 2-byte frames at 8000 Hz gives 8000 frames and 1000 ms.
        long samples = (audioFrameSizeBytes > 0) ? this.size() / audioFrameSizeBytes : 0;
        
        if( audioFrameRate > 0 )
            audioDurationMillis = (long)(((float)samples / audioFrameRate) * 1000F);
        else
            audioDurationMillis = 0;
    }


    // PUBLIC INSTANCE METHODS - ByteArrayCache Overrides

    /**
     * @see ByteArrayCache#reset()
     */
    public synchronized void reset() {
        resetAudioDataFormat();
        super.reset();
    }


    //
    // PUBLIC INSTANCE METHODS
    //

    /**
     * Clears all of the audio data cache format information (but not the channels, absolute size, position and closed status values)
     */
    public void resetAudioDataFormat() {
        // audioChannels is left unchanged, so a later set*Properties() call replaces it
        // explicitly.
        audioDurationMillis = 0;

        audioFrameSizeBits = 0;
        audioFrameSizeBytes = 0;
        audioFrameRate = 0;

        audioSampleSizeBits = 0;
        audioSampleSizeBytes = 0;
        audioSampleRate = 0;
    }
   
    
}
