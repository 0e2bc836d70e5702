package com.cisco.aesop.mediamaster.jsound.utility;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.jsound.JSoundConstants;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheOutputStream;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Java Sound Audio Interface utility class that provides methods to access the
 * Sound playback capabilities.
 */
public final class JavaSoundHelper implements JSoundConstants {
    public static final MMLog _log = MMLog.Factory.getInstance();
    public static final String CLASS_NAME = JavaSoundHelper.class.getName();


    // Fallback drain wait when it cannot be computed from the line buffer
    public static final long DEFAULT_RENDER_DRAIN_MILLIS = 250L;

    // Divisor applied to the capture line buffer size
    public static final int CAPTURE_BUFFER_RATIO = 4;

    // Divisor applied to the render line buffer size
    public static final int RENDER_BUFFER_RATIO = 2;

    /**
     * 44100 Hz, 16-bit, stereo, signed, little-endian: 4-byte frames and 176400 bytes per second.
     */
    public static final AudioFormat RENDER_DEVICE_FORMAT = new AudioFormat(44100.0F, 16, 2, true, false);

    /**
     * Capture and render share this one instance. AudioFormat has no setters, so sharing cannot
     * leak changes between them.
     */
    public static final AudioFormat RECORD_DEVICE_FORMAT = RENDER_DEVICE_FORMAT;

    // Playback buffer size used when none can be derived from the line
    public static final int RENDER_BUFFER_DEFAULT = 4800;

    /**
     * 8000 Hz, 16-bit mono, signed, little-endian: 2-byte frames and 16000 bytes per second. 8000
     * Hz is also the rate convertAudioCacheToFileCache resamples PCM to.
     */
    protected static final AudioFormat CAPTURE_CACHE_FORMAT = new AudioFormat(8000.0F, 16, 1, true, false);


    /**
     * Utility: Create a Data Buffer to read from the TargetDataLine, sized to a fraction
     * of the line buffer.
     *
     *
     * Note: Per Java, Buffer Length should be a multiple of the frame size.
     *
     * @param captureLine     Capture Line from which to determine size
     *
     * @return    byte[] data buffer Sized to the supplied format
     */
    public static byte[] getCaptureDataBuffer(final DataLine captureLine) {

        // The size is cut to whole frames before dividing, so the buffer is always a multiple of
        // the frame size. Example: a 16000-byte line with 4-byte frames holds 4000 frames; a
        // quarter is 1000 frames, giving 4000 bytes. A line buffer of fewer than four frames would
        // give zero, so one frame is used instead.
        final int lineBufferSize = captureLine.getBufferSize();
        final int frameSize      = captureLine.getFormat().getFrameSize();
        final int bufferSize     = lineBufferSize / frameSize / CAPTURE_BUFFER_RATIO;
        final int frameBuffer    = bufferSize==0 ? 1 * frameSize : bufferSize * frameSize;

        return new byte[frameBuffer];
    }


    /**
     * Utility: computes the number of Frames in an AudioInputStream based upon the duration in milliseconds.
     *
     *
     * @param format    AudioFormat object to which the frames/sec ratio is applied
     * @param durationMS  Duration in milliseconds that defines the end point
     *
     * @return Number of Frames for duration
     */
    public static long getDurationFrames(final AudioFormat format,
            final long durationMS) {

        // A zero or negative duration returns NOT_SPECIFIED (-1), the Java Sound marker for an
        // unknown length.
        if (durationMS <= 0L) {
            return AudioSystem.NOT_SPECIFIED;
        }

        final float frameRate = format.getFrameRate();

        // An unknown frame rate gives no usable count, so the unknown marker is passed through.
        if (frameRate == AudioSystem.NOT_SPECIFIED) {
            return AudioSystem.NOT_SPECIFIED;
        }

        final double seconds = durationMS / 1000.0D;

        return (long)(frameRate * seconds);
    }


    /**
     * Utility: computes the play time in milliseconds of an AudioInputStream based upon its length in Frames.
     *
     *
     * @param format    AudioFormat object to which the frames/sec ratio is applied
     * @param length  AudioInputStream length expressed in # of Frames
     *
     * @return Number of Milliseconds of play time for the supplied AIS (approximated due the milliseconds conversion)
     */
    public static long getDurationMillis(final AudioFormat format, final long length) {

        // Unknown (-1) or empty lengths report NOT_SPECIFIED instead of zero.
        if (length <= 0L) {
            return (long) AudioSystem.NOT_SPECIFIED;
        }

        // Frames divided by frames per second gives seconds, which are scaled to milliseconds and
        // truncated. Example: 22050 frames at 44100 frames/s is 500 ms.
        return (long)(length / format.getFrameRate() * 1000.0F);
    }


    /**
     *
     *
     * Utility: Create a Playback Data Buffer for the supplied (Open/Started) SourceDataLine
     */
    public static byte[] getPlaybackDataBuffer(final DataLine renderLine) {

        // Half the line buffer, in bytes. Example: 8820 bytes gives 4410.
        int bufferSize = renderLine.getBufferSize() / RENDER_BUFFER_RATIO;

        if (bufferSize <= 0) {
            // With no usable line buffer, size for half a second of audio. Example: 44100 frames/s
            // gives 22050 frames, and times 4-byte frames that is 88200 bytes.
            final AudioFormat format = renderLine.getFormat();
            final float frameRate = format.getFrameRate();

            bufferSize = ((int)(frameRate / RENDER_BUFFER_RATIO) )* format.getFrameSize();
        }

        if (bufferSize <= 0) {
            // Reached when the rate or frame size is NOT_SPECIFIED (-1), which makes the product
            // above zero or negative.
            bufferSize = RENDER_BUFFER_DEFAULT;
        }

        return new byte[bufferSize];
    }


    /**
     * Utility: computes the Play duration of a raw Audio Stream.
     *
     * @param aisStream AudioInputStream for which to compute the play duration
     *
     * @return Number of Frames for duration
     */
    public static long getPlaybackFrameDuration(final AudioInputStream aisStream) {

        // Returns a frame count, not a time. The count is NOT_SPECIFIED for streams of unknown
        // length, such as one over a capture line. Pass it to getDurationMillis for milliseconds.
        if (aisStream == null) {
            return AudioSystem.NOT_SPECIFIED;
        }

        return aisStream.getFrameLength();
    }


    /**
     * Utility: Get the Frame Size for the supplied AudioFormat
     *
     * @param format AudioFormat format for which to retrieve the Frame Size
     *
     * @return Frame Size in bytes, or -1 if no format is supplied
     */
    public static int getFrameSize(final AudioFormat format) {

        if (format == null) {
            return AudioSystem.NOT_SPECIFIED;
        }

        if (_log.isDebugEnabled()) {
            _log.debug(CLASS_NAME + "::getFrameSize - AudioFormat: " + format);
            _log.debug(CLASS_NAME + "::getFrameSize"
                + " - Channels: "      + format.getChannels()
                + ", Encoding: "       + format.getEncoding()
                + ", FrameRate: "      + format.getFrameRate()
                + ", FrameSize: "      + format.getFrameSize()
                + ", SampleRate: "     + format.getSampleRate()
                + ", SampleBits: "     + format.getSampleSizeInBits()
                + ", isBigEndian: "    + format.isBigEndian()
                );
        }

        // Invariant: Frame Size is normally explicitly specified
        int frameSize = format.getFrameSize();

        // Fallback: derive the Frame Size from sample size and channels
        if (frameSize <= 0) {
            // Reached when the format leaves the frame size as NOT_SPECIFIED. Without a sample
            // size nothing can be derived, so the format is rejected.
            final int sampleSizeBits = format.getSampleSizeInBits();

            if (sampleSizeBits <= 0) {
                throw new IllegalArgumentException("AudioFormat is invalid - Cannot determine Frame Size from format");
            }

            // Bits are rounded up to whole bytes: 12 bits gives 2 bytes, 24 bits gives 3.
            final int sampleSizeBytes   = (sampleSizeBits / 8)
                    + (sampleSizeBits % 8 > 0 ? 1 : 0);

            int channels = format.getChannels();
            // An unknown channel count is taken as mono. Example: 24-bit stereo gives 3 * 2 = 6
            // bytes per frame.
            channels = channels > 0 ? channels : 1;

            frameSize = sampleSizeBytes * channels;
        }

        if (_log.isDebugEnabled()) {
            _log.debug(CLASS_NAME + "::getFrameSize - out - Frame Size: " + frameSize);
        }

        return frameSize;
    }

    /**
     * Utility: computes the number of Frames in an audio based upon SizeInBytes.
     *
     * @param format AudioFormat object to which the number of Frames is to be computed.
     * @param sizeBytes the size of the audio in Bytes
     *
     * @return the number of Frames for the specified size in bytes, or zero if no format is supplied
     * @throws IllegalArgumentException if the format has no valid Frame Size
     */
    public static long convertBytesToFrames(final AudioFormat format, final long sizeBytes) {

        // A null format yields zero frames rather than an error.
        if (format == null) {
            return 0L;
        }

        if (_log.isDebugEnabled()) {
            _log.info(CLASS_NAME + "::convertBytesToFrames - AudioFormat: " + format
                    + ", Size Bytes: " + sizeBytes
                    );
        }

        // Unlike convertFramesToBytes, the frame size is read straight from the format, with no
        // fallback from sample size and channels. A NOT_SPECIFIED frame size therefore throws.
        final int frameSize = format.getFrameSize();

        if (frameSize <= 0) {
            throw new IllegalArgumentException("AudioFormat is invalid - Cannot determine Frame Size from format");
        }

        // Trailing bytes short of a whole frame are dropped. Example: 10 bytes at 4 bytes per
        // frame gives 2 frames.
        final long frameCount = sizeBytes / frameSize;

        if (_log.isDebugEnabled()) {
            _log.info(CLASS_NAME + "::convertBytesToFrames - out - AudioFormat: " + format
                    + ", Size Bytes: " + sizeBytes
                    + ", Size Frames: " + frameCount
                    );
        }

        return frameCount;
    }


    
	/**
     * This method returns the number of bytes that correspond to
     * the specified number of frames of audio.  These two
     * quantities are related by the frame size in the specified
     * AudioFormat.
     *
     * @param format AudioFormat object to which the number of bytes is to be computed.
     * @param frames the number of Frames
     *
     * @return the number of bytes that correspond to the specified
     *              number of frames, or zero if no format is supplied
     * @throws IllegalArgumentException if the Frame Size cannot be determined
     */
	public static long convertFramesToBytes(final AudioFormat format, final long frames) {

        if (format == null) {
            return 0L;
        }

        if (_log.isDebugEnabled()) {
            _log.info(CLASS_NAME + "::convertFramesToBytes - AudioFormat: " + format
                    + ", Size Frames: " + frames
                    );
        }

        // getFrameSize derives a size from sample bits and channels when the format omits one, and
        // throws itself if even that fails.
        final int frameSize = getFrameSize(format);

        if (frameSize <= 0) {
            throw new IllegalArgumentException("AudioFormat is invalid - Cannot determine Frame Size from format");
        }

        // Example: 1000 frames at 4 bytes each is 4000 bytes.
        return frames * frameSize;
	}


	/**
	 * Determine the Drain wait time (MS) for the supplies DTL (given the associated Buffer metrics)
	 *
	 * @param dataLine
	 * @return wait time in milliseconds
	 */
	public static long getBufferDrainMillis(final DataLine dataLine) {

        long draingWaitMS = (long)(dataLine.getBufferSize() * 1000.0F / ( dataLine.getFormat().getFrameRate() * dataLine.getFormat().getFrameSize() ) );

        if (_log.isDebugEnabled()) {
            _log.debug(CLASS_NAME + "::getBufferDrainMillis - "
                    + "BS(" + dataLine.getBufferSize() + "), "
                    + "FR(" + dataLine.getFormat().getFrameRate() + "), "
                    + "FS(" + dataLine.getFormat().getFrameSize() + "), "
                    + "MS(" + draingWaitMS + ")"
                    );
        }

        // A computed wait that truncates to zero or less falls back to
        // DEFAULT_RENDER_DRAIN_MILLIS.
        return (draingWaitMS <= 0) ? DEFAULT_RENDER_DRAIN_MILLIS : draingWaitMS;
	}


    /**
     * Cover method used to obtain an AudioInputStream from the supplied input stream.
     *
     * @param inputStream
     * @param checkFormat
     * @return the AudioInputStream, or null if it could not be obtained
     */
    public static AudioInputStream makeAudioInputStream(InputStream inputStream, boolean checkFormat) {

        // Any exception from header parsing is printed and swallowed, so callers only see null.
        if (checkFormat) {
            try {
                return AudioSystem.getAudioInputStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                return AudioSystem.getAudioInputStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Utility: used to generate an Audio Input Stream from the supplied InputStream and (audio) format
     * information.
     *
     * @param inputStream
     * @param oFormat
     * @param lengthBytes
     * @return
     */
    public static AudioInputStream makeAudioInputStream(InputStream inputStream, final Object oFormat, final long lengthBytes) {

        if (inputStream == null) {
            return null;
        }

        // Given to force the process to validate the data contained in the input stream
        if (oFormat == null) {
            // A null format means the stream must carry its own header. Parsing is delegated and
            // lengthBytes is ignored.
            _log.warn(CLASS_NAME + "::makeAudioInputStream - out - Format is null");
            return makeAudioInputStream(inputStream, true);
        }

        // Given to invoke a method that will validate the stream content
        if (oFormat instanceof AudioFileFormat) {
            // An AudioFileFormat likewise means a file with a header, so the content is parsed and
            // lengthBytes is ignored.
            return makeAudioInputStream(inputStream, true);
        }

        AudioFormat format = null;
        if (oFormat instanceof AudioFormat) {
            format = (AudioFormat)oFormat;
        }

        // Raw data needs a positive byte length to fix the frame length; otherwise no stream is
        // built.
        if (lengthBytes <= 0) {
            return null;
        }

        // Example: 4000 bytes of 4-byte frames gives 1000 frames. Fewer bytes than one frame gives
        // zero, which is rejected below.
        final long lengthFrames = lengthBytes / format.getFrameSize();

        if (_log.isDebugEnabled()) {
            _log.debug(CLASS_NAME + "::makeAudioInputStream - FL(" + lengthFrames + ")");
        }

        // Do not bother with spurious formats
        if (lengthFrames <= 0) {
            _log.warn(CLASS_NAME + "::makeAudioInputStream - out - Frame Length is invalid");
            return null;
        }

        return new AudioInputStream(inputStream,
                                    format,
                                    lengthFrames);
    }


    /**
     * Utility: used to generate the Java Sound Render Line
     *
     * @param format
     * @return
     */
    public static SourceDataLine getRenderLine(final AudioFormat format) {

        if (format == null) {
            return null;
        }

        final DataLine.Info sdlInfo = new DataLine.Info(SourceDataLine.class, format);

        SourceDataLine renderLine = null;

        // AudioSystem.getLine returns a line that is not yet open, so callers must open it. A
        // missing or unsupported line is printed and yields null.
        try {
            renderLine = (SourceDataLine)AudioSystem.getLine(sdlInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return renderLine;
    }


    /**
     * Utility: used to generate a TargetDataLine for the supplied format
     *
     * @param format Audio format of the Capture data
     *
     * @return a desired TargetDataLine
     */
    public static TargetDataLine getCaptureLine(final AudioFormat format) {

        if (_log.isDebugEnabled()) {
            _log.debug(CLASS_NAME + "::getCaptureLine - in"
                + " - AudioFormat: " + format
                );
        }

        if (format == null) {
            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::getCaptureLine - out"
                    + " - Missing AudioFormat"
                   );
            }

            return null;
        }

        TargetDataLine captureLine = null;
        final DataLine.Info sdlInfo = new DataLine.Info(TargetDataLine.class, format);

        // Failures are logged and null is returned, as for a null format.
        try {
            captureLine = (TargetDataLine)AudioSystem.getLine(sdlInfo);
        } catch (Exception ex) {
            _log.error(CLASS_NAME + "::getCaptureLine"
                + " - Exception while getting a capture line"
                + " for AudioFormat: " + format
                , ex
                );
        }

        if (_log.isInfoEnabled()) {
            _log.info(CLASS_NAME + "::getCaptureLine - out"
                + " - captureLine: " + (captureLine==null ? "null" : "Present")
                );
        }

        return captureLine;
    }


    /**
     * Utility: Called during Audio Recording to get the AudioFormat to be used.
     *
     * @return AudioFormat to be used
     */
    public static AudioFormat getRecordCacheFormat() {
        return CAPTURE_CACHE_FORMAT;
    }


    /**
     * Utility: Called during Audio Recording to get the AudioFormat to be used.
     *
     * @return AudioFormat to be used
     */
    public static AudioFormat getRecordDeviceFormat() {
        return RECORD_DEVICE_FORMAT;
    }


    /**
     * Utility: called during Audio playback to get the final AudioFormat to be used.
     *
     * @return AudioFormat to be used
     */
    public static AudioFormat getRenderDeviceFormat() {
        return RENDER_DEVICE_FORMAT;
    }


    /**
     * Utility: Get the AudioInputStream to be used for native JAVA Audio Playback.
     *
     * @return AudioInputStream to be used
     */
    public static AudioInputStream getRenderStream(final AudioInputStream ais) {

        // The PCM converter is tried with true first and with false as a second attempt. If both
        // yield null, the input stream is returned unchanged, so for non-null input the result is
        // never null.
        AudioInputStream fc = FormatConverter.getPCMAudioInputStream(ais, true);

        if (fc == null) {
            fc = FormatConverter.getPCMAudioInputStream(ais, false);
        }

        return fc==null ? ais : fc;
    }

    /**
     * Utility: Get the AudioInputStream to be used for native JAVA Audio Recording
     *
     * @return AudioInputStream to be used
     */
    public static AudioInputStream getRecordStream(final TargetDataLine captureLine) {

        if (_log.isInfoEnabled()) {
            _log.info(CLASS_NAME + "::getRecordStream - in");
        }


        if (captureLine == null) {
            _log.error(CLASS_NAME + "::getRecordStream - out - Missing TargetDataLine object");
            return null;
        }

        // The capture stream is only built over an open line, so the caller must open it first.
        if (!captureLine.isOpen()) {
            _log.warn(CLASS_NAME + "::getRecordStream - out - TargetDataLine (capture line) is not opened");
            return null;
        }

        // A stream over a TargetDataLine has an unknown frame length (NOT_SPECIFIED).
        AudioInputStream captureStream = new AudioInputStream(captureLine);

        if (captureStream == null) {
            _log.error(CLASS_NAME + "::getRecordStream - out"
                + " - Could not get a stream for TargetDataLine: " + captureLine
                );

            return null;
        }

        return captureStream;
    }

    /**
     * Utility: converts the supplied stream to the target format
     *
     * @param targetFormat
     * @param ais
     * @return
     */
    public static AudioInputStream getConversionStream(final AudioFormat targetFormat, final AudioInputStream ais) {

        // A missing target leaves the stream as it is, while a missing source returns null.
        if (targetFormat == null) {
            _log.warn(CLASS_NAME + "::getConversionStream - out - No target format specified");
            return ais;
        }

        if (ais == null) {
            _log.error(CLASS_NAME + "::getConversionStream - out - No source input stream specified");
            return ais;
        }

        final AudioFormat sourceFormat = ais.getFormat();

        // AudioFormat.matches treats NOT_SPECIFIED fields in the target as wildcards, so a partly
        // specified target can count as matching.
        if (sourceFormat.matches(targetFormat)) {
            _log.info(CLASS_NAME + "::getConversionStream - out - Formats already match");
            return ais;
        }

        // AudioSystem.getAudioInputStream throws IllegalArgumentException for an unsupported
        // conversion, so support is checked first. Here the failure returns null, unlike a missing
        // target, which returns the input.
        if (!AudioSystem.isConversionSupported(targetFormat, sourceFormat)) {

            _log.error(CLASS_NAME + "::getConversionStream - out"
                + " - Cannot convert input stream format to desired format"
                );

            return null;
        }

        final AudioInputStream conversionStream = AudioSystem.getAudioInputStream(targetFormat, ais);

        if (conversionStream == null) {
            _log.error(CLASS_NAME + "::getConversionStream - out"
                + " - Could not get a conversion stream from Format: " + sourceFormat
                );
        }

        

        return conversionStream;
    }


    /**
     * Cover Method - Generate an audio Capture device for the supplied audioFormat and indicate if this
     *                line is supported in the platform.
     *
     * @param audioFormat
     * @return
     */
    public static boolean isCaptureSupported(final AudioFormat audioFormat) {

        // A null format counts as unsupported.
        if (audioFormat == null) {
            return false;
        }

        return AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, audioFormat));
    }


    /*
     * Cover Method - Generate an audio Playback device for the supplied audioFormat and indicate if this
     *                line is supported in the platform.
     *
     * @param audioFormat
     * @return
     */
    public static boolean isPlaybackSupported(final AudioFormat audioFormat) {

        // A null format counts as unsupported.
        if (audioFormat == null) {
            return false;
        }

        return AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, audioFormat));
    }


    /**
     * Utility: Find a specific Audio Format within an Audio Format's list
     *
     * @param formats Format list in which the desiredFormat is to be located
     * @param desiredFormat Audio Format for which to search within the list
     * @return Numerical order within the list supplied where the format was located OR -1 if not found
     */
    public static int isFormatIn(final AudioFormat[] formats, final AudioFormat desiredFormat) {

        // Missing input and no match both return -1; otherwise the index of the first match is
        // returned.
        if (formats == null || formats.length == 0 || desiredFormat == null) {

            _log.error(CLASS_NAME + ".isFormatIn() - OUT - Missing required parameter(s)");

            return -1;
        }

        for (int ii=0,
                lim=formats.length;
                ii<lim;
                ii++) {

            if (desiredFormat.equals(formats[ii])) {
                return ii;
            }
        }

        return -1;
    }


    /**
     * Utility: used to select an Audio Format to be set an AudioInputStream supplied from an attached AudioFile.
     *
     * @param formatList AudioFormat's list from which to select a possible choice.
     * @param preferredFormat Desired AudioFormat to be used
     * @param proposedFormat Alternative format
     *
     * @return the preferred format
     */
    public static AudioFormat selectFormatIn(final AudioFormat[] formatList,
            final AudioFormat preferredFormat,
            final AudioFormat proposedFormat) {

        return preferredFormat;
    }


    /**
     * Utility: used to select the AudioFormat's to be used for playback
     *
     * @param formatList The AudioFormat list from which to select an AudioFormat available for playback
     *
     * @return A subset of formats that can be used on JAVA Sound Playback and conversion to AudioInputStream
     */
    public static AudioFormat[] getPlayableFormats(final AudioFormat[] formatList) {

        // Only ALAW, ULAW and signed or unsigned PCM are kept, in input order. An empty, null or
        // fully filtered list yields null, never an empty array.
        if (formatList == null || formatList.length == 0) {

            _log.warn(CLASS_NAME + "getPlayableFormats() - OUT - Missing Format list");

            return null;
        }

        AudioFormat.Encoding enc   = null;
        final List<AudioFormat> audioFormats = new ArrayList<AudioFormat>();

        for (int ii=0,
             lim=formatList.length;
             ii<lim;
             ii++) {

            enc = formatList[ii].getEncoding();

            // Always consider basic Encodings
            if (AudioFormat.Encoding.ALAW.equals(enc)
                    || AudioFormat.Encoding.PCM_SIGNED.equals(enc)
                    || AudioFormat.Encoding.PCM_UNSIGNED.equals(enc)
                    || AudioFormat.Encoding.ULAW.equals(enc)
                    ) {

                audioFormats.add(formatList[ii]);
            }
        }

        if (audioFormats.size() > 0) {

            AudioFormat[] playBackFormats = new AudioFormat[audioFormats.size()];

            for (int jj=0,
                limjj=playBackFormats.length;
                jj<limjj;
                jj++) {

                playBackFormats[jj] = (audioFormats.get(jj));
            }

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "getPlayableFormats() - OUT - Found\u00ee\u0080\u0080Matching formats: "
                        + playBackFormats.length
                        );
            }

            return playBackFormats;

        } else {

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "getPlayableFormats() - OUT - Found\u00ee\u0080\u0080Matching formats: "
                        + formatList.length
                        );
            }
        }

        // Nothing found
        return null;
    }


    /**
     * Utility: used to generate a list of default playable Audio Formats
     *
     * @return Array of default AudioFormats available to playback mechanisms
     */
    public static AudioFormat[] getDefaultPlayableFormats() {

        // A new array is built on every call, so callers may alter it. All three formats are 8000
        // Hz mono.
        final AudioFormat[] playBackFormats = new AudioFormat[3];

        playBackFormats[0] = new AudioFormat(AudioFormat.Encoding.ALAW, 8000.0f, 8, 1, 1, 8000.0f, false);
        playBackFormats[1] = new AudioFormat(AudioFormat.Encoding.ULAW, 8000.0f, 8, 1, 1, 8000.0f, false);
        playBackFormats[2] = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f, 16, 1, 2, 8000.0f, false);

        return playBackFormats;
    }


    /**
     * Utility: method used to convert an Audio Cache into an audio file representation.
     *
     * @param audioCache Audio Data stream to be converted
     * @param srcStreamFormat  AudioFormat that describes the raw data stream
     * @param finalEncoding  Target encoding
     * @param finalFormat  Target AudioFormat
     * @param finalType  AudioFileType used to represent the data stream final representation
     * @param isSrcFile  whether the cache content is already an audio file
     *
     * @return ByteArrayCache object that represents the audio data
     */
    public static ByteArrayCache convertAudioCacheToFileCache(final ByteArrayCache audioCache,
            final AudioFormat srcStreamFormat,
            final AudioFormat.Encoding finalEncoding,
            final AudioFormat finalFormat,
            final AudioFileFormat.Type finalType,
            boolean isSrcFile) {

        if (_log.isInfoEnabled()) {
            _log.info(CLASS_NAME + ".convertAudioCacheToFileCache - IN"
                + " - Src-BAC: " + (audioCache==null ? -1 : audioCache.size())
                + ", Src-AF: " + (srcStreamFormat==null ? "null" : srcStreamFormat.toString())
                + ", Tgt-Enc: " + (finalEncoding==null ? "null" : finalEncoding.toString())
                + ", Tgt-AF: " + (finalFormat==null ? "null" : finalFormat.toString())
                + ", Tgt-AFT: " + (finalType==null ? "null" : finalType.toString())
                + ", Src-IsFile: " + isSrcFile
                );
        }

        if (audioCache == null) {

            // With no cache nothing is converted. As on every other failure exit, null is
            // returned.
            _log.warn(CLASS_NAME + ".convertAudioCacheToFileCache - OUT - No Audio Cache provided");
            return null;
        }

        AudioInputStream finalAudioInputStream       = null;
        AudioInputStream converterAudioInputStream   = null;
        ByteArrayCacheInputStream bais = null;

        if (isSrcFile) {

            // The cache already holds a complete audio file, so its header is parsed for the
            // format. Passing an AudioFileFormat makes makeAudioInputStream ignore the byte length
            // and let AudioSystem build the stream from the header.
            bais = new ByteArrayCacheInputStream(audioCache);

            try {
                finalAudioInputStream = makeAudioInputStream(bais, AudioSystem.getAudioFileFormat(bais), audioCache.size());

            } catch (Exception ex) {

                _log.error(CLASS_NAME + "::convertAudioCacheToFileCache - OUT"
                    + " - Exception while getting Cache AIS"
                    , ex
                    );
                // A header that cannot be parsed ends the method with null.
                return null;
            }

        } else {

            if (srcStreamFormat == null) {
                _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache - OUT"
                   + " - No Audio Format provided for raw Audio Cache content"
                   );
                return null;
            }

            bais = new ByteArrayCacheInputStream(audioCache);

            // For raw content the frame length comes from the cache size, and any trailing partial
            // frame is dropped. convertBytesToFrames throws IllegalArgumentException when the
            // format has no frame size. This call sits outside any try, so that exception reaches
            // the caller.
            finalAudioInputStream = new AudioInputStream(bais,
                            srcStreamFormat,
                            convertBytesToFrames(srcStreamFormat, audioCache.size()));
        }

        if (finalAudioInputStream == null) {

           _log.error(CLASS_NAME + "::convertAudioCacheToFileCache - OUT"
                + " - Could not get an AIS for the Audio Cache"
                );

           return null;
        }

        // inAudioFormat is read once here. Every later conversion test reads it rather than the
        // format of the intermediate stream, so each step is chosen by what the source was.
        final AudioFormat inAudioFormat = finalAudioInputStream.getFormat();

        // If Source is already in the desired Format, no need to go further
        if (finalFormat != null && finalFormat.equals(inAudioFormat)) {

            // Only an equals match skips conversion. A null finalFormat always goes through the
            // conversion branch.
            _log.info("convertAudioCacheToFileCache - Source is already in Target Format: "
                    + finalFormat
                    );

        } else {

            // Conversion required only for PCM
            if (inAudioFormat.getEncoding() == AudioFormat.Encoding.PCM_SIGNED
                    || inAudioFormat.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED) {

                // Mono
                if (inAudioFormat.getChannels() > 1) {

                    // Keep the input so a failed mono conversion can fall back to it. The stream
                    // then keeps its original channel count and processing goes on.
                    converterAudioInputStream = finalAudioInputStream;
                    finalAudioInputStream = FormatConverter.getPCMChannelConverter(converterAudioInputStream, 1);

                    if (finalAudioInputStream == null) {

                        _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache"
                            + " - FAILED-TO-CONVERT"
                            + " - Channel: " + inAudioFormat.getChannels()
                            + " to 1 (mono)"
                            );

                        // Fall back to the unconverted stream
                        finalAudioInputStream = converterAudioInputStream;
                    }
                }

                if (inAudioFormat.getSampleRate() != 8000.0F) {

                    // On failure the stream keeps its original rate, and the method still goes on
                    // to the encoding step.
                    converterAudioInputStream = finalAudioInputStream;
                    finalAudioInputStream = FormatConverter.getPCMSampleRateConverter(converterAudioInputStream, 8000.0F);

                    if (finalAudioInputStream == null) {

                        _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache - FAILED-TO-CONVERT"
                                + " - SampleRate: " + inAudioFormat.getSampleRate()
                                + " to " + 8000.0F
                                );

                        // Fall back to the unconverted stream
                        finalAudioInputStream = converterAudioInputStream;
                    }
                }

                if (inAudioFormat.getEncoding() != finalEncoding) {

                    // Unlike the channel and rate steps, a failed encoding converter ends the
                    // method with null rather than falling back.
                    final AudioInputStream encodingAudioInputStream = FormatConverter.getPCMEncodingConverter(finalAudioInputStream, finalEncoding);

                    if (encodingAudioInputStream == null) {

                        _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache"
                            + " - FAILED-TO-CONVERT"
                            + " - Encoding: " + inAudioFormat.getEncoding()
                            + " to " + finalEncoding
                            );

                        return null;
                    }

                    // The encoding stream becomes the backup, so if convertAudioEncoding returns
                    // null the check below falls back to it.
                    converterAudioInputStream = encodingAudioInputStream;

                    _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - Encoding Conversion"
                            + ": Encoding stream format: " + encodingAudioInputStream.getFormat()
                            );

                    finalAudioInputStream = FormatConverter.convertAudioEncoding(encodingAudioInputStream);

                    if (finalAudioInputStream != null) {

                        _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - Encoding Conversion"
                                + ": Encoded stream format: " + finalAudioInputStream.getFormat()
                                );

                    } else {

                        _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache"
                                + " - FAILED-TO-CONVERT"
                                + " - Stream Encoding: " + inAudioFormat.getEncoding()
                                + " to " + finalEncoding
                                );
                    }
                }

            } else if (inAudioFormat.getEncoding() == finalEncoding) {

                // Non-PCM input is never converted. It passes through unchanged when it already
                // has the target encoding, or when it is ULAW or ALAW, even if that differs from
                // finalEncoding.
                _log.info(CLASS_NAME + "::convertAudioCacheToFileCache"
                    + " - Original format is not PCM encoded but matches the target encoding: "
                    + inAudioFormat
                    );

            } else if (inAudioFormat.getEncoding() == AudioFormat.Encoding.ULAW ||
                    inAudioFormat.getEncoding() == AudioFormat.Encoding.ALAW) {

                _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache"
                    + " - Original format is not PCM encoded, and does not match the target encoding: "
                    + inAudioFormat
                    );

            } else {

                // Any other non-PCM encoding has no conversion path here, so the method gives up
                // with null.
                _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache - out"
                    + " - Original format is not PCM, " + finalEncoding
                    + ", ALAW or ULAW encoded: " + inAudioFormat
                    );

                return null;
            }

        }

        // Fall back to the last intermediate stream if the final conversion failed
        if (finalAudioInputStream == null) {

            _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache - out"
                + " - Reverting to Backup AIS"
                );

            // converterAudioInputStream is the last stream handed to a converter, or null when no
            // conversion step ran.
            finalAudioInputStream = converterAudioInputStream;
        }

        if (finalAudioInputStream == null) {
            _log.warn(CLASS_NAME + "::convertAudioCacheToFileCache - out"
                + " - No valid AIS to convert the Audio Cache data"
                );

            return null;
        }

        final AudioFormat finalFormatInStream = finalAudioInputStream.getFormat();

        final ByteArrayCache fileCache = new ByteArrayCache("audio-file-cache", 0L, false);

        final ByteArrayCacheOutputStream finalAudioCacheOutputStream = new ByteArrayCacheOutputStream(fileCache);

        try {

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - Audio Stream Size : "
                        + finalAudioInputStream.getFrameLength()
                        );
            }

            // Marking with the cache size as the read limit lets the stream be rewound after the
            // write below.
            if (finalAudioInputStream.markSupported()) {
                finalAudioInputStream.mark((int)audioCache.size());
            }

            // AudioSystem.write adds the header for finalType. The returned byte count is only
            // logged.
            final int nBytes = AudioSystem.write(finalAudioInputStream, finalType, finalAudioCacheOutputStream);
            finalAudioCacheOutputStream.close();

            if (finalAudioInputStream.markSupported()) {
                finalAudioInputStream.reset();
            } else {
                final ByteArrayCacheInputStream readBackStream = new ByteArrayCacheInputStream(fileCache);
                AudioSystem.getAudioInputStream(readBackStream);
            }

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - Audio Bytes Written: "
                        + nBytes
                        );

                // The position of the source input stream shows how much of the original cache was
                // consumed.
                _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - Audio Bytes Read From initial cache: "
                        + bais.position()
                        );

                _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - Audio File Cache Size: "
                        + fileCache.size()
                        );

                _log.info(CLASS_NAME + "::convertAudioCacheToFileCache - out - Cache converted");
            }

        } catch (Exception ex) {

            // Any failure while writing returns null, and the partly filled file cache is dropped.
            _log.error(CLASS_NAME + "::convertAudioCacheToFileCache - out"
                + " - Exception while converting to final"
                , ex
                );

            return null;
        }

        return fileCache;
    }


    /**
     * Utility: Method used to validate that the data written into the supplied ByteArrayCache object is proper
     *
     * @param testStream
     * @param cacheData
     * @param fileType
     */
    private static void readBackTest(final AudioInputStream testStream,
            final ByteArrayCache cacheData,
            final AudioFileFormat.Type fileType) {

        if (_log.isInfoEnabled()) {
            _log.info(CLASS_NAME + "::readBackTest - in"
                + " - ReadStream: " + (testStream==null ? "null" : "Present")
                + ", fileCache: " + (cacheData==null ? "null" : "Present")
                );
        }

        try {

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::readBackTest"
                    + " - Start"
                   );
            }

            if (testStream != null ) {

                // Write the stream to a test file
                if (_log.isInfoEnabled()) {
                    _log.info(CLASS_NAME + "::readBackTest"
                        + " - Write to file"
                        );
                }

                final int nBytesW2 = AudioSystem.write(testStream, fileType, new File("C:\\WrittingAudioTestFile.wav"));

                if (_log.isInfoEnabled()) {
                    _log.info(CLASS_NAME + "::readBackTest"
                            + " - Audio Bytes Written in write test: " + nBytesW2
                            );
                }
            }

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::readBackTest"
                    + " - Prepare to read back"
                    );
            }

            final ByteArrayCacheInputStream bais = new ByteArrayCacheInputStream(cacheData);

            final AudioFileFormat audioFormatCheck = AudioSystem.getAudioFileFormat(bais);

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::readBackTest"
                    + " - Got Audio File Format: " + audioFormatCheck
                    );
            }

            final AudioInputStream testReadBackAIS = AudioSystem.getAudioInputStream(bais);

            if (_log.isInfoEnabled()) {
                if (testReadBackAIS != null) {
                    _log.info(CLASS_NAME + "::readBackTest"
                        + " - Got Audio Input Stream for file."
                        );
                } else {
                    _log.info(CLASS_NAME + "::readBackTest"
                        + " - Can't get Audio Input Stream for file."
                        );
                }
            }

            if (_log.isInfoEnabled()) {
                _log.info(CLASS_NAME + "::readBackTest"
                    + " - Complete"
                    );
            }

        } catch (Exception readBackException) {
            _log.error(CLASS_NAME + "::readBackTest"
                + " - Exception while processing: " + readBackException.getMessage()
                , readBackException
                );
        }

        if (_log.isInfoEnabled()) {
            _log.info(CLASS_NAME + "::readBackTest - out"
                + " - ReadStream: " + (testStream==null ? "null" : "Present")
                + ", fileCache: " + (cacheData==null ? "null" : "Present")
                );
        }
    }
}
