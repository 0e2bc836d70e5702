/*
 * Resamples a PCM AudioInputStream between 48000, 44100 and 8000 Hz, exposing the target format
 * and a frame length scaled by targetFactor / sourceFactor. The constructor reduces the rate pair
 * to two integer factors through the LCM tables. Each read gathers whole output frames from
 * readOneSample. That method steps a phase counter through injectOneSample and either hands out a
 * copied source frame or one linearly interpolated between the previous and next source frames
 * with SampleConversion. The counters and the three frame buffers carry over from one read to the
 * next, and equal rates read straight from the source stream.
 */
package com.cisco.aesop.mediamaster.jsound.utility;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class SampleRateConversionAudioInputStream extends AudioInputStream
{
    // Constants
    public static final int LCM_INDEX_48000 = 0; // 48k
    public static final int LCM_INDEX_44100 = 1; // 44.1k
    public static final int LCM_INDEX_8000 = 2; // 8k

    // LCM Factors
    public static final int[] LCMS_48000 = { 1, 160, 6 }; // 48k
    /**
     * initFactorElements reads these rows crosswise. The source row indexed by the target's
     * LCM_INDEX gives sourceFactor, and the target row indexed by the source's index gives
     * targetFactor. For 44.1k to 48k that is 147 and 160, and 160/147 equals 48000/44100.
     */
    public static final int[] LCMS_44100 = { 147, 1, 441 }; // 44.1k
    public static final int[] LCMS_8000 = { 1, 80, 1 }; // 8k

    // Singleton Elements
    private static final String CLASS_NAME = SampleRateConversionAudioInputStream.class.getName();

    private static MMLog _log = MMLog.Factory.getInstance();

    // Instance Elements
    int sourceFactor, targetFactor;
    int oversampleDropLimit, oversampleInjetLimit;

    /**
     * oversampleInjetCount is the interpolation phase: 0 means currSample holds a copied source
     * frame, and 1 to targetFactor-1 means an interpolated one. oversampleDropCount counts inject
     * steps toward oversampleDropLimit within one readOneSample call.
     */
    int oversampleDropCount = 0, oversampleInjetCount = 0;

    byte[] prevSample, nextSample, currSample;

    /**
     * resetCur is set by a shift so that the next phase step zeroes currSample before it is
     * interpolated again. readNext means nextSample has been consumed and a new source frame is
     * due.
     */
    boolean resetCur = false;
    boolean readNext = true;
    int channels;
    int sampleSizeInBytes;
    boolean isSigned = false;
    boolean bigEndian = false;

    AudioInputStream sourceStream;

    // Construction and Initialization
    public SampleRateConversionAudioInputStream(AudioInputStream sourceStream, AudioFormat targetAudioFormat)
    {
        // The super constructor takes the source format and length, and the protected format,
        // frameSize and frameLength fields are then overwritten so callers see the target values.
        super(sourceStream, sourceStream.getFormat(), sourceStream.getFrameLength());
        format = targetAudioFormat;
        framePos = 0;
        frameSize = targetAudioFormat.getFrameSize();

        this.sourceStream = sourceStream;

        AudioFormat sourceFormat = sourceStream.getFormat();

        initFactorElements(sourceFormat, targetAudioFormat);

        // These buffers hold frames read from sourceStream, so they use the source frame size,
        // while frameSize is the target's.
        prevSample = new byte[this.sourceStream.getFormat().getFrameSize()];
        nextSample = new byte[this.sourceStream.getFormat().getFrameSize()];
        currSample = new byte[this.sourceStream.getFormat().getFrameSize()];

        // Recompute the length based on the new sample rate.
        if (sourceStream.getFrameLength() == AudioSystem.NOT_SPECIFIED)
            frameLength = AudioSystem.NOT_SPECIFIED;
        else
            frameLength = (sourceStream.getFrameLength() * targetFactor) / sourceFactor;

        // Integer division: 16 bits gives 2 and 8 bits gives 1, the only sizes SampleConversion
        // handles. For any other size it logs a warning, decodes 0 and writes nothing.
        sampleSizeInBytes = sourceFormat.getSampleSizeInBits() / 8;

        channels = sourceFormat.getChannels();

        // Any other encoding, PCM_UNSIGNED included, is decoded as unsigned.
        if (sourceFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED))
            isSigned = true;

        bigEndian = sourceFormat.isBigEndian();
    }

    private void initFactorElements(AudioFormat sourceAudioFormat, AudioFormat targetAudioFormat)
    {

        int[] sourceLCM = null;
        int sourceIndex = -1;
        int[] targetLCM = null;
        int targetIndex = -1;

        // Find applicable factors, if available
        float sampleRate = sourceAudioFormat.getSampleRate();
        if (sampleRate == 48000.0f)
        {
            sourceIndex = LCM_INDEX_48000;
            sourceLCM = LCMS_48000;

        }
        else if (sampleRate == 44100.0f)
        {
            sourceIndex = LCM_INDEX_44100;
            sourceLCM = LCMS_44100;

        }
        else if (sampleRate == 8000.0f)
        {
            sourceIndex = LCM_INDEX_8000;
            sourceLCM = LCMS_8000;

        }
        else
            throw new IllegalStateException("Unsupported Source Sample Rate: " + sampleRate);

        // Find applicable target factors, if available
        sampleRate = targetAudioFormat.getSampleRate();
        if (sampleRate == 48000.0f)
        {
            targetIndex = LCM_INDEX_48000;
            targetLCM = LCMS_48000;

        }
        else if (sampleRate == 44100.0f)
        {
            targetIndex = LCM_INDEX_44100;
            targetLCM = LCMS_44100;

        }
        else if (sampleRate == 8000.0f)
        {
            targetIndex = LCM_INDEX_8000;
            targetLCM = LCMS_8000;

        }
        else
            throw new IllegalStateException("Unsupported Target Sample Rate: " + sampleRate);

        // For 48k to 8k this gives 6 and 1, so six source frames go to each output frame. Equal
        // rates always give 1 and 1.
        sourceFactor = sourceLCM[targetIndex];
        targetFactor = targetLCM[sourceIndex];

        // Set start runtime counters
        oversampleInjetCount = targetFactor;
        // Starting both counters one past their limits makes the first readOneSample skip the
        // inject loop and interpolate at phase targetFactor. Delta then spans the whole step, so
        // the first output equals the first frame read into nextSample.
        oversampleDropCount = sourceFactor;

        oversampleDropLimit = sourceFactor - 1;
        oversampleInjetLimit = targetFactor - 1;
    }

    @Override
    public int read() throws IOException
    {
        if (frameSize != 1)
            throw new IOException("cannot read a single byte if frame size > 1");

        byte[] byteArray = new byte[1];

        if (read(byteArray, 0, 1) < 0)
            return -1;

        return byteArray[0] & 0xFF;
    }

    @Override
    public int read(byte[] arrayBuffer) throws IOException
    {
        return read(arrayBuffer, 0, arrayBuffer.length);
    }

    @Override
    public int read(byte[] arrayBuffer, int off, int len) throws IOException
    {
        if (arrayBuffer == null)
        {
            throw new IllegalArgumentException("Missing Buffer Array (null)");
        }

        if (arrayBuffer.length == 0)
        {
            throw new IllegalArgumentException("Invalid Buffer Array (length=0)");
        }

        if ((off < 0) || (off > arrayBuffer.length))
        {
            throw new IllegalArgumentException("Invalid Offset: " + off + ", Buffer length is: " + arrayBuffer.length);
        }

        // A non-positive len, or one longer than the whole buffer, reads nothing and returns 0
        // instead of throwing.
        if ((len <= 0) || (len > arrayBuffer.length))
        {
            return 0;
        }

        if (arrayBuffer.length < (off + len))
        {
            throw new IllegalArgumentException("Invalid Length and Offset combination: Length=" + len + ", Offset="
                    + off + "Total: " + (off + len) + ", Buffer length is: " + arrayBuffer.length);
        }

        // Only whole frames are read; a trailing partial frame of len is left unread.
        len -= len % frameSize;

        // Equal rates need no conversion; the source is read directly.
        if (sourceFactor == targetFactor)
            return sourceStream.read(arrayBuffer, off, len);

        int bytesRead = 0, bytesToRead = 0;
        int offsetSampleReadCount = 0;
        byte[] currSample = new byte[frameSize];

        offsetSampleReadCount = off;

        bytesRead = 1;
        // Each pass writes exactly one target frame, and len was trimmed to whole frames, so the
        // loop stops at len unless readOneSample reports end of stream.
        while (offsetSampleReadCount < arrayBuffer.length && bytesToRead < len && bytesRead > 0)
        {
            bytesRead = readOneSample(currSample);
            if (bytesRead > 0)
            {
                bytesToRead += bytesRead;
                System.arraycopy(currSample, 0, arrayBuffer, offsetSampleReadCount, bytesRead);
                offsetSampleReadCount += bytesRead;
            }
        }

        // End of stream is returned only when this call wrote nothing. A partial count goes back
        // first, and the following call reports the negative status.
        if (bytesToRead == 0 && bytesRead < 0)
        {
            bytesToRead = bytesRead;
        }

        return bytesToRead;
    }

    /**
     * Produces one output frame. The inject loop advances the phase until dropCount passes
     * oversampleDropLimit, which is sourceFactor steps when it starts at 0. If the phase then sits
     * at 0, currSample already holds a copied source frame; otherwise the next source frame is
     * fetched if needed and currSample is interpolated. For 8k to 48k each source frame yields six
     * outputs: one copy at phase 0 and interpolations at phases 1 to 5.
     */
    private int readOneSample(byte[] arrayBuffer) throws IOException
    {
        while (oversampleDropCount <= oversampleDropLimit)
        {
            int status = injectOneSample();
            if (status < 0)
                return status;

            oversampleDropCount++;
        }

        // Reset for next cycle
        oversampleDropCount = 0;
        if (0 != oversampleInjetCount)
        {
            if (readNext)
            {
                if (sourceStream.read(nextSample) > 0)
                {
                    readNext = false;
                }
            }

            interpolateCurrentSample();
            // rate is the count of phase steps left before the next shift. Both counters move by
            // rate, capped at oversampleDropLimit, so the next call's inject loop starts that much
            // further on. For 8k to 48k on the first call, rate = 5 - 6 = -1, leaving dropCount at
            // -1 and the phase at 5. The next call then takes two steps: a shift to phase 0, then
            // phase 1.
            int rate = oversampleInjetLimit - oversampleInjetCount;

            if (rate < oversampleDropLimit)
            {
                oversampleDropCount += rate;
                oversampleInjetCount += rate;
            }
            else
            {
                oversampleDropCount += oversampleDropLimit;
                oversampleInjetCount += oversampleDropLimit;
            }
        }

        System.arraycopy(currSample, 0, arrayBuffer, 0, currSample.length);

        return arrayBuffer.length;
    }

    /**
     * Advances the phase by one. Below the limit it only counts, first zeroing currSample after a
     * shift. At the limit it shifts: a pending nextSample becomes both prev and curr, or, with
     * none pending, a new source frame is read into curr and prev. The phase restarts at 0, and
     * nextSample is cleared and marked for refill.
     */
    private int injectOneSample() throws IOException
    {
        if (oversampleInjetCount < oversampleInjetLimit)
        {
            if (resetCur)
            {
                Arrays.fill(currSample, (byte) 0);
                resetCur = false;
            }

            oversampleInjetCount++;
        }
        else
        {

            if (readNext)
            {
                int status = sourceStream.read(currSample);
                // The source's end-of-stream status is passed straight up. The count is left
                // as it is, so each later read ends here too.
                if (status < 0)
                    return status;

                System.arraycopy(currSample, 0, prevSample, 0, currSample.length);
            }
            else
            {
                System.arraycopy(nextSample, 0, prevSample, 0, nextSample.length);
                System.arraycopy(nextSample, 0, currSample, 0, nextSample.length);
            }
            Arrays.fill(nextSample, (byte) 0);

            oversampleInjetCount = 0;
            resetCur = true;
            readNext = true;

        }

        return currSample.length;
    }

    /**
     * Linearly interpolates the current sample, per channel, between the
     * previous and the next sample.
     */
    private void interpolateCurrentSample()
    {

        for (int i = 0, byteOffset = 0; i < channels; ++i)
        {
            int a_int = SampleConversion.byteToInt(prevSample, byteOffset, sampleSizeInBytes, isSigned, bigEndian);
            int b_int = SampleConversion.byteToInt(nextSample, byteOffset, sampleSizeInBytes, isSigned, bigEndian);
            // Linear step from a toward b, e.g. a = 100, b = 400, count 1, target factor 4 gives
            // delta 75 and a sample of 175. Integer division truncates toward zero.
            int delta = ((b_int - a_int) * oversampleInjetCount) / targetFactor;

            SampleConversion.intToByte(currSample, byteOffset, sampleSizeInBytes, isSigned, bigEndian, a_int + delta);

            byteOffset += sampleSizeInBytes;
        }
    }
}
