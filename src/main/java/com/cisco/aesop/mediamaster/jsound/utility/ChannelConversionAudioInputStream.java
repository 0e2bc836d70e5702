package com.cisco.aesop.mediamaster.jsound.utility;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * An AudioInputStream that averages all channels of each source frame into one sample of the same
 * width. It reports the target format passed to the constructor.
 */
public class ChannelConversionAudioInputStream extends AudioInputStream {
	
	/** Class name string used for logging */
	private static final String CLASS_NAME = ChannelConversionAudioInputStream.class
			.getName();

	/** Logger instance */
	private static MMLog _log = MMLog.Factory.getInstance();
	
	AudioInputStream sourceStream; 
	
	/**
	 * The original number of bytes in a frame (sample width *
	 * channelCount)
	 */
	int oldFrameSize;

	/**
	 * The original number of bytes in a sample (sample width)
	 */
	int oldSampleSizeInBytes;

	/**
	 * The original number of channels
	 */
	int oldChannels;

	/**
	 * The number of channels in the new format
	 */
	int newChannels;
	
	/**
	 * Is the source format signed or not
	 */
	boolean isSigned;

	/**
	 * Is the source format big endian or not?
	 */
	boolean bigEndian;
	
	public ChannelConversionAudioInputStream(AudioInputStream ais,
			AudioFormat format) {
		// The superclass is built from the source format. The format and frameSize fields are then
		// replaced with the target values.
		super(ais, ais.getFormat(), ais.getFrameLength());
		
		isSigned = false;
		bigEndian = false;
		
		this.format = format;
		this.framePos = 0;
		this.frameSize = format.getFrameSize();
		this.newChannels = format.getChannels();
		this.sourceStream = ais;
		
		this.oldFrameSize = ais.getFormat().getFrameSize();
		// Integer division, so samples are assumed to be byte-aligned. A 12-bit sample would be
		// treated as 1 byte.
		this.oldSampleSizeInBytes = ais.getFormat().getSampleSizeInBits() / 8;
		this.oldChannels = ais.getFormat().getChannels();
		
		// Only PCM_SIGNED is decoded as signed. Every other encoding is read as unsigned.
		if(ais.getFormat().getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
			isSigned = true;
		}
		
		bigEndian = ais.getFormat().isBigEndian();
	}

	public int read() throws IOException {
		final int ret;
		// Goes through the buffered read so that channel merging still applies. At end of stream
		// it returns -1.
		byte[] b = new byte[1];
		ret = this.read(b, 0, 1);
		if (ret < 0) {
			b[0] = -1;
		}

		return (ret < 0) ? -1 : (b[0] & 0xFF);
	}

	public int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	/**
	 * Reads source frames and writes one merged sample per frame into the
	 * buffer.
	 * 
	 * @param b
	 *            The destination buffer
	 * @param offset
	 *            The position in the buffer to start writing at
	 * @param length
	 *            The maximum number of bytes to write
	 * @return The number of bytes written, or the end of stream marker if
	 *         nothing was written
	 * @throws IOException
	 */
	public int read(final byte[] b, final int offset, final int length)
			throws IOException 
	{
		// A length outside 1..b.length returns 0 instead of throwing. Only a bad buffer, offset or
		// offset+length combination throws.
		if (b == null) {
			throw new IllegalArgumentException("Missing Buffer Array (null)");
		} else if (b.length == 0) {
			throw new IllegalArgumentException("Invalid Buffer Array (length=0)");
		} else if ((offset < 0) || (offset > b.length)) {
			throw new IllegalArgumentException(
					"Invalid Offset: " + offset + ", Buffer length is: " + b.length);
		} else if ((length <= 0) || (length > b.length)) {
			return 0;
		} else if (b.length < (offset+length)) {
			throw new IllegalArgumentException(
					"Invalid Length and Offset combination: Length=" + length + ", Offset=" + offset + "Total: " + (offset+length) + ", Buffer length is: " + b.length);
		}

		// The buffer holds exactly one source frame. AudioInputStream reads whole frames, so each
		// pass consumes at most one frame.
		byte[] tempB = new byte[oldFrameSize];
		
		int numRead = 0;
		int destIndex = offset;
		int lastRead = 1;
		// Read one source frame at a time and merge its channels into one sample
		while ((destIndex + oldSampleSizeInBytes <= b.length)
				&& (numRead + oldSampleSizeInBytes <= length) && (lastRead > 0)) {
			lastRead = sourceStream.read(tempB);
			if (lastRead > 0) {
				lastRead = mergeChannels(tempB, b, destIndex);
				numRead += lastRead;
				destIndex += lastRead;
			}
		}

		// End of stream is reported only when nothing was written. Partial data is returned first,
		// and -1 comes on the next call.
		if ((numRead == 0) && (lastRead < 0)) {
			numRead = lastRead;
		}
		
		return numRead;
	}

	/**
	 * This routine reads a frame from src, averages its channels and writes
	 * the resulting sample to dest at the offset.
	 * 
	 * @param src
	 *            The source frame
	 * @param dest
	 *            The destination buffer
	 * @param offset
	 *            The position in dest to write the sample at
	 * @return The number of bytes written
	 */
	private int mergeChannels(final byte[] src, final byte[] dest,
			final int offset) 
	{
		int sample = 0;
		int srcIndex = 0;
		
		// Samples are summed in an int and the average truncates toward zero. For example, 1000
		// and -3 give 997 / 2 = 498.
		for (int i = 0; i < this.oldChannels; i++) {
			sample += SampleConversion.byteToInt(src, srcIndex, this.oldSampleSizeInBytes, this.isSigned, this.bigEndian);
			srcIndex += this.oldSampleSizeInBytes;
		}

		sample /= this.oldChannels;

		SampleConversion.intToByte(dest, offset, this.oldSampleSizeInBytes, this.isSigned,
				this.bigEndian, sample);

		// The output sample has the source width, so each source frame adds this many bytes.
		return this.oldSampleSizeInBytes;
	}
	
}
