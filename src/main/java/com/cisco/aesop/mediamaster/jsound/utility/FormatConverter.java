/*
 * Static helpers that build javax.sound.sampled conversion streams for PCM audio: a change of
 * encoding to signed or unsigned PCM, sample rate, channel count or byte order. The rate, channel
 * and endian converters first pass the source format through fixAudioFormat so a non-positive
 * frame size is replaced by one computed from sample size and channels. Each then builds a target
 * AudioFormat that differs in one property and asks AudioSystem through
 * getConversionAudioInputStream. getPCMAudioInputStream and getConvertedAudioInputStream also pass
 * the converted stream through convertAudioEncoding, which reads it to the end into a
 * ByteArrayCache and returns a new stream over that cache. Failures are reported by logging and
 * returning null rather than by throwing.
 */
package com.cisco.aesop.mediamaster.jsound.utility;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Set of static calls to obtain AIS Converters as requested by various clients
 * <p>
 * This class is be used to obtain AIS Converters as requested by various clients.
 */
public final class FormatConverter
{
  public static final MMLog _log                  = MMLog.Factory.getInstance();
  public static final String CLASS_NAME           = FormatConverter.class.getName();
  /**
   * Number of bytes read per call in convertAudioEncoding; it sets only the chunk size, not a
   * limit on how much audio is copied.
   */
  public static final int    DEFAULT_BUFFER_SIZE  = 2048;

  /**
   * Converts to signed or unsigned PCM and returns a buffered copy: getPCMEncodingConverter
   * supplies a live conversion stream, then convertAudioEncoding drains it into a cache. Returns
   * null when ais is null or either step fails. The drain reads the source to its end, so callers
   * should use only the returned stream afterwards.
   */
  public static AudioInputStream
  getPCMAudioInputStream ( AudioInputStream ais
                         , boolean signed
                         )
  {
    if ( ais == null )
    {
      _log.warn(CLASS_NAME +
        "::getPCMAudioInputStream - out - Missing required AudioInputStream");
      return null;
    }

    // Get the original format
    final AudioFormat aisFormat = ais.getFormat();
    if (_log.isDebugEnabled())
      _log.debug(CLASS_NAME +
        "::getPCMAudioInputStream - in - AIS Format: " +
        aisFormat +
        ", Signed: " +
        signed);
    AudioFormat.Encoding targetEncoding = null;
    if ( signed )
      targetEncoding = AudioFormat.Encoding.PCM_SIGNED;
    else
      targetEncoding = AudioFormat.Encoding.PCM_UNSIGNED;
    if (_log.isInfoEnabled()) _log.info(
      CLASS_NAME +
      "::getPCMAudioInputStream - Target PCM: " +
      targetEncoding);

    // getFrameLength can be AudioSystem.NOT_SPECIFIED (-1) for streams of unknown length, so this
    // logged byte size may not be meaningful.
    if (_log.isInfoEnabled()) _log.info (
      "::getPCMAudioInputStream - Original Frame Lenght: " +
      ais.getFrameLength() +
      ", ByteSize: " +
      JavaSoundHelper.convertFramesToBytes(aisFormat, ais.getFrameLength()));
    AudioInputStream pcmConverter =
      getPCMEncodingConverter(ais, targetEncoding);
    if (pcmConverter != null)
    {
      if (_log.isInfoEnabled()) _log.info (
        CLASS_NAME +
        "::getPCMAudioInputStream - PCM Converter: " +
        pcmConverter.getFormat());
      // When the source already has the target encoding, pcmConverter is ais itself, so this still
      // produces a buffered copy rather than skipping the copy.
      AudioInputStream encoding = convertAudioEncoding(pcmConverter);
      if (encoding != null)
        _log.info (
          CLASS_NAME +
          "::getPCMAudioInputStream - Encoding Conversion: Encoded stream format: " +
          encoding.getFormat());
      if (encoding != null)
        return encoding;
    }

    // otherwise - error out
    _log.error(CLASS_NAME +
      "::getPCMAudioInputStream - out - Unsupported conversion - Source AudioFormat: " +
      aisFormat +
      ", Target Encoding: " +
      targetEncoding);
    return null;
  }

  /**
   * Returns aisFormat unchanged only when its encoding already equals the PCM target; every other
   * path, including A-law and mu-law sources, a null argument or a non-PCM target, ends in null.
   */
  public static AudioFormat
  getPCMAudioFormat (AudioFormat aisFormat
                   , AudioFormat.Encoding targetEncoding
                   )
  {
    if ( aisFormat == null )
      return null;

    if ( targetEncoding == null )
      return null;

    // Only the two PCM encodings are accepted as targets; for example, a ULAW target returns null
    // here.
    if ( ! targetEncoding.equals(AudioFormat.Encoding.PCM_SIGNED)
         &&
         ! targetEncoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)
         )
      return null;

    AudioFormat.Encoding sourceEncoding = aisFormat.getEncoding();

    // First case: the source is equal to the target encoding
    if ( sourceEncoding.equals(targetEncoding))
      return aisFormat;


    // case2, source is of type ALAW
    if ( sourceEncoding.equals(AudioFormat.Encoding.ALAW) )
    {
    }

    // case 3, source is of type ULAW
    else if ( sourceEncoding.equals(AudioFormat.Encoding.ULAW) )
    {
    }

    // Fail Case:
    return null;
  }

  /**
   * Returns ais unchanged when it is null or already at rate sr. Otherwise it builds a target that
   * keeps encoding, sample size, channels, frame size and byte order, and sets both sample and
   * frame rate to sr. Frame size stays the same because a rate change alters the number of frames,
   * not their byte width. The result is AudioSystem's conversion stream, or null.
   */
  public static AudioInputStream
  getPCMSampleRateConverter (AudioInputStream ais, float sr)
  {
    if ( ais == null )
      return ais;

    AudioFormat aisFormat = fixAudioFormat( ais.getFormat() );
    _log.log(CLASS_NAME +
      ".getPCMSampleRateConverter() - Original Format: " +
      ais.getFormat());
    _log.log( CLASS_NAME +
      ".getPCMSampleRateConverter() - Fixed    Format: " +
      aisFormat);

    // Only case for which no conversion necessary, not an error
    if ( aisFormat.getSampleRate() == sr )
      return ais;

    // A non-PCM source is only logged; the method carries on and leaves the outcome to
    // AudioSystem.
    if ( ! aisFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
         &&
         ! aisFormat.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)
         )
    {
      _log.warn(CLASS_NAME +
        ".getPCMSampleRateConverter() - OUT\u00ee\u0080\u0080- Invalid Source Encoding - Only works for PCM Encodings");
    }

    // Only target rates between 8KHz and 44.1KHz are accepted
    if ((sr < 8000.0F) || (sr > 44100.0F))
    {
      _log.warn(CLASS_NAME +
        ".getPCMSampleRateConverter() - OUT\u00ee\u0080\u0080- Invalid Target SampleRate - Only works for 8KHz -> 44100");
      // Bounds are inclusive, so 8000 and 44100 pass while, for example, 48000 or 6000 return null
      // before any conversion is tried.
      return null;
    }

    // The desired (converted) format
    float frameRate = sr;
    // frameRate equals sr because a PCM frame holds one sample per channel, so frames per second
    // match samples per second.
    AudioFormat targetFmt =
      new AudioFormat (
         aisFormat.getEncoding()
       , sr
       , aisFormat.getSampleSizeInBits()
       , aisFormat.getChannels()
       , aisFormat.getFrameSize()
       , frameRate
       , aisFormat.isBigEndian()
       );
    _log.log(CLASS_NAME +
      ".getPCMSampleRateConverter() - Target   Format: " +
      targetFmt);
      
    // try native sample clock first
    AudioInputStream frameRateConversion = getConversionAudioInputStream(ais, targetFmt);
    
    // if native 1-1 conversion fails; the custom 44.1KHz -> 8KHz converter is disabled
    if (frameRateConversion == null)
    {
      // Reached only when AudioSystem offers no stream; both branches only log, so the method
      // still returns null.
      if (sr == 8000.0F && aisFormat.getSampleRate() == 44100.0F)
      {
        _log.info(CLASS_NAME + ".getPCMSampleRateConverter() - Using Custom Rate Converter (disabled)");
      }
      else
        _log.info(CLASS_NAME + ".getPCMSampleRateConverter() - CAN'T-USE-CUSTOM - Bad Rates");
    }
    
    return frameRateConversion;
  }

  /**
   * Returns ais when it is null or already has the requested channel count, and returns null for
   * targets other than 1 or 2 channels. Sample rate, frame rate, sample size, encoding and byte
   * order carry over, and only channels and frame size change.
   */
  public static AudioInputStream
  getPCMChannelConverter (AudioInputStream ais, int channels)
  {
    if ( ais == null )
      return ais;

    AudioFormat aisFormat = fixAudioFormat( ais.getFormat() );
    _log.log(
                   CLASS_NAME +
                   ".getPCMChannelConverter() - Original Format: " +
                   ais.getFormat());
    _log.log(
                   CLASS_NAME +
                   ".getPCMChannelConverter() - Fixed    Format: " +
                   aisFormat);
    if (aisFormat.getChannels() == channels)
      return ais;

    if (channels <= 0 || channels > 2)
      return null;

    AudioInputStream channelConverter = null;

    // Frame size scales with the channel count; for example, a 4-byte 16-bit stereo frame
    // converted to mono gives 4*1/2 = 2 bytes.
    int frameSize = (aisFormat.getFrameSize()*channels) / aisFormat.getChannels();
    _log.log(
                   CLASS_NAME +
                   ".getPCMChannelConverter() - Target Channel: " +
                   channels +
                   ", fmt Channels: " +
                   aisFormat.getChannels() +
                   ", fmt framesize: " +
                   aisFormat.getFrameSize() +
                   ", Target FrameSize: " +
                   frameSize);

    // The desired (converted) format
    AudioFormat targetFmt =
      new AudioFormat (
         aisFormat.getEncoding()
       , aisFormat.getSampleRate()
       , aisFormat.getSampleSizeInBits()
       , channels
       , frameSize
       , aisFormat.getFrameRate()
       , aisFormat.isBigEndian()
       );
    _log.log(
                   CLASS_NAME +
                   ".getPCMChannelConverter() - Target   Format: " +
                   targetFmt);

      
    // Try the AudioSystem first; the custom converter only handles conversion to mono
    channelConverter = getConversionAudioInputStream(ais, targetFmt);
    if (channelConverter == null)
    {
      // The fallback is used only for a mono target and receives the same target format
      // AudioSystem could not serve; a stereo target with no AudioSystem converter returns null.
      if (channels == 1)
      {
        _log.info(CLASS_NAME + ".getPCMChannelConverter() - Using Custom Channel Converter");
        channelConverter = new ChannelConversionAudioInputStream(ais, targetFmt);
      }
      else
        _log.info(CLASS_NAME + ".getPCMChannelConverter() - CAN'T-USE-CUSTOM - Bad Channels");
    }
    
    return channelConverter;
  }

  /**
   * Flips only the byte order. The source is returned as-is when it already matches, and null is
   * returned for a null source or when AudioSystem has no matching converter.
   */
  public static AudioInputStream
  getPCMEndianConverter (AudioInputStream ais, boolean isBigEndian)
  {
    if ( ais == null )
      return null;

    AudioFormat aisFormat = fixAudioFormat( ais.getFormat() );
    _log.log(CLASS_NAME +
      ".getPCMEndianConverter() - Original Format: " +
      ais.getFormat());
    _log.log(CLASS_NAME +
      ".getPCMEndianConverter() - Fixed    Format: " +
      aisFormat);

    // Only case for which no conversion necessary, not an error
    if ( aisFormat.isBigEndian() == isBigEndian )
    {
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME +
        "::getPCMEndianConverter - out - Already of right Endian-ess");
      return ais;
    }

    // The desired (converted) format
    AudioFormat targetFmt =
      new AudioFormat (
         aisFormat.getEncoding()
       , aisFormat.getSampleRate()
       , aisFormat.getSampleSizeInBits()
       , aisFormat.getChannels()
       , aisFormat.getFrameSize()
       , aisFormat.getFrameRate()
       , isBigEndian
       );
    _log.log(CLASS_NAME +
      ".getPCMEndianConverter() - Target   Format: " +
      targetFmt);
    // getConversionAudioInputStream returns null rather than throwing when the byte-order change
    // is unsupported, so the null check below is the only failure signal.
    AudioInputStream endianConverter = getConversionAudioInputStream(ais, targetFmt);
    if (endianConverter == null)
    {
      _log.log(CLASS_NAME +
        ".getPCMEndianConverter() - No Endian conversion stream for: " +
        (isBigEndian ? "Big" : "Little") + " Endian");
    }
    return endianConverter;
  }

  /**
 * Obtains a converter from the stream's encoding to the target encoding,
 * directly or through the first available target format.
 */
public static AudioInputStream getPCMEncodingConverter(AudioInputStream audioInputStream, AudioFormat.Encoding targetEncoding)
{
	// The checks below return in a fixed order: null input, null target, same encoding, direct
	// encoding conversion, then conversion to the first listed target format.
	if (audioInputStream == null)
	{
		return null;
	}
	else if (targetEncoding == null)
	{
		// A null target means no encoding change is requested, so the input passes through
		// unchanged.
		return audioInputStream;
	}

	AudioFormat aisFormat = audioInputStream.getFormat();

	// check if already of right encoding
	if (aisFormat.getEncoding() == targetEncoding)
	{
		// The match above compares Encoding instances by identity, so an encoding that is equal by
		// name but a different instance goes on to the conversion checks.
		if (_log.isInfoEnabled())
		{
			_log.info(CLASS_NAME
					+ "::getPCMEncodingConverter - out - Already of right Encoding");
		}

		return audioInputStream;
	}

	AudioInputStream endianConverter = null;

	// do a direct encoding check
	if (AudioSystem.isConversionSupported(targetEncoding, aisFormat))
	{
		if (_log.isInfoEnabled())
		{
			_log.info(CLASS_NAME
					+ "::getPCMEncodingConverter - DIRECT - Encoding Conversion supported - Encoding: " + targetEncoding + ", Format: " + aisFormat);
		}

		endianConverter = AudioSystem.getAudioInputStream(targetEncoding, audioInputStream);
		return endianConverter;
	}
	else
	{
		// try in the format sets
		// try to find a Format conversion
		_log.warn(CLASS_NAME
				+ "::getPCMEncodingConverter - DIRECT - Encoding Conversion NOT supported - Encoding: "
				+ targetEncoding + ", Format: " + aisFormat);

		// Lists formats with the target encoding that AudioSystem can produce from aisFormat; only
		// formats[0] is tried, and later entries are not considered.
		AudioFormat[] formats = AudioSystem.getTargetFormats(targetEncoding,
				aisFormat);
		if ((formats != null) && (formats.length > 0))
		{
			if (_log.isInfoEnabled())
			{
				_log.info(CLASS_NAME
						+ "::getPCMEncodingConverter - FORMAT - Encoding Target Formats Exists - Encoding: " +
								targetEncoding + ", Format: " + aisFormat);
			}

			AudioFormat tfmt = formats[0];
			if (AudioSystem.isConversionSupported(tfmt, aisFormat))
			{
				if (_log.isInfoEnabled())
				{
					_log.info(CLASS_NAME
					+ "::getPCMEncodingConverter - FORMAT - Encoding Conversion supported - Encoding: " +
					targetEncoding + ", Format: " + aisFormat + ", To Target: " + tfmt);
				}

				endianConverter = AudioSystem.getAudioInputStream(tfmt, audioInputStream);
				return endianConverter;
			}
			else
			{
				_log.warn(CLASS_NAME
						+ "::getPCMEncodingConverter - FORMAT - Encoding Conversion NOT supported - Encoding: " +
						targetEncoding + ", Format: " + aisFormat + ", To Target: " + tfmt);
			}
		}
		else
		{
			_log.warn(CLASS_NAME
					+ "::getPCMEncodingConverter - FORMAT - Encoding Target Formats DO NOT Exists - Encoding: " +
					targetEncoding + ", Format: " + aisFormat);
		}
	}

	_log.error(CLASS_NAME
		+ "::getPCMEncodingConverter - out - Encoding Conversion NOT supported - Encoding: "
		+ targetEncoding + ", Format: " + aisFormat);

	// Reached when neither the direct encoding route nor the first target format is supported.
	return null;
}

  /**
   * Reads ais in DEFAULT_BUFFER_SIZE chunks until read returns a negative value and writes every
   * byte into a new ByteArrayCache. It then wraps the cache in an AudioInputStream whose format
   * comes from fixAudioFormat and whose frame length is computed from the cached byte count. The
   * whole stream is held in the cache. Any exception during the copy is logged and yields null.
   */
  public static AudioInputStream
  convertAudioEncoding (AudioInputStream ais)
  {
    if ( ais == null )
      return null;

    // A fresh cache is made on each call, so every returned stream has its own copy of the data.
    ByteArrayCache cache = new ByteArrayCache("encoding-cache", 0L, false);
    ByteArrayCacheOutputStream bcos = new ByteArrayCacheOutputStream(cache);

    int           bytesRead = 0;
    int           tBytes = 0;
    int           tBytesWritten = 0;
    int           bytesWrite = 0;
    byte[]        buf = new byte [ DEFAULT_BUFFER_SIZE ];

    try
    {
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - Audio Frames Sizes: " + ais.getFrameLength());
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - Audio Bytes Available: " + ais.available());

      // The loop ends only when read returns a negative value at end of stream; a read that
      // returns 0 bytes simply repeats.
      for (int i = 0; bytesRead >= 0; i++)
      {
        bytesRead = ais.read(buf, 0, buf.length);

        if (bytesRead > 0)
        {
          tBytes += bytesRead;
          bcos.write(buf, 0, bytesRead);
          bytesWrite = bytesRead;
          tBytesWritten += bytesWrite;

          if (i > 100)
            i = 0;
        }
      }

      // The cache is closed after the last write and before its size is read and before it is
      // wrapped for reading.
      cache.close();

      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - Audio File Load Sizes: " + tBytes + "/" + tBytesWritten + " (TRead / TWrite)");
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - Audio File Cache Size: " + cache.size());
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - Audio Stream Frames: " + ais.getFrameLength());
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - Audio Stream Available: " + ais.available());
      if (_log.isInfoEnabled()) _log.info(CLASS_NAME + "::convertAudioEncoding - out - Audio converted");

      // Fixup the format
      AudioFormat aisFormat = fixAudioFormat( ais.getFormat() );

      // The format passed on has been through fixAudioFormat, so it carries a positive frame size
      // even when the converter reported none.
      return (
        new AudioInputStream(
          new ByteArrayCacheInputStream(cache),
          aisFormat,
          JavaSoundHelper.convertBytesToFrames (
            aisFormat,
            cache.size())));
    }
    catch (Exception ioe)
    {
      // Catches any Exception, including an IOException from read, so a partial copy is dropped
      // and null is returned.
      _log.error(CLASS_NAME + "::convertAudioEncoding - Exception while copying data to new cache", ioe);

      return null;
    }
  }

  /**
   * Returns the same instance when the frame size is already positive; otherwise it returns a copy
   * whose frame size is derived from the sample size and channel count.
   */
  public static AudioFormat
  fixAudioFormat (AudioFormat aisFormat)
  {
    if ( aisFormat == null )
      return null;

    AudioFormat fixed = aisFormat;

    // Fixup to remove problems with frameSize less than 0
    if ( fixed.getFrameSize() <= 0 )
    {
      // Derive the frame size from the sample size (rounded up to whole bytes) and channel count
      int frameSize = -1;
      // The sample size is rounded up to whole bytes; for example, 12-bit stereo gives 12/8 = 1
      // with remainder 4, so 2 bytes per sample times 2 channels gives a frame size of 4.
      int remainder = ( fixed.getSampleSizeInBits() % 8 );
      frameSize = ( fixed.getSampleSizeInBits() / 8 ) + ( (remainder > 0) ? 1 : 0 );
      // A non-positive channel count is treated as 1 for this calculation only; the new format
      // keeps the original channel value.
      int channels = fixed.getChannels() > 0 ? fixed.getChannels() : 1;
      frameSize = frameSize * channels;

      // Every other field is copied unchanged, including a frame rate that may be unspecified.
      fixed = new AudioFormat (
        fixed.getEncoding(),
        fixed.getSampleRate(),
        fixed.getSampleSizeInBits(),
        fixed.getChannels(),
        frameSize,
        fixed.getFrameRate(),
        fixed.isBigEndian()
        );
    }

    return fixed;
  }

  /**
   * Returns null for a null stream and returns the stream unchanged for a null target. Otherwise
   * it returns AudioSystem's conversion stream, or null when the conversion is unsupported or
   * AudioSystem rejects it.
   */
  public static AudioInputStream
  getConversionAudioInputStream ( AudioInputStream ais
                                , AudioFormat targetFormat
                                )
  {
    // Basic checks
    if (ais == null)
      return null;

    if (targetFormat == null)
      return ais;

    AudioInputStream result = null;
    AudioFormat aisFormat = ais.getFormat();

    // Check if the AudioSystem can build a conversion
    if ( AudioSystem.isConversionSupported(targetFormat, aisFormat) )
    {
      try
      {
        result = AudioSystem.getAudioInputStream(targetFormat, ais);

        if (result == null)
          _log.warn(CLASS_NAME + ".getConversionAudioInputStream() - FAILED-TO-CONVERT - Failed to obtain a conversion AudioInputStream from the AudioSystem");
      }

      // Should NOT happen due to check
      catch (IllegalArgumentException iae)
      {
        // The exception is only logged; result stays null, so callers see the same null as for an
        // unsupported conversion.
        _log.error(CLASS_NAME + ".getConversionAudioInputStream() - FAILED-TO-CONVERT - Conversion not supported after conversion check succeeded (oh super): " + iae, iae);
      }
    }

    return result;
  }

  /**
   * Converts to targetFormat and then buffers the result with convertAudioEncoding. A null target
   * returns ais without buffering, while an unsupported conversion returns null.
   */
  public static AudioInputStream
  getConvertedAudioInputStream ( AudioInputStream ais
                               , AudioFormat targetFormat
                               )
  {
    if ( ais == null )
      return null;

    if (targetFormat == null)
      return ais;

    // convert
    AudioInputStream conversionStream = getConversionAudioInputStream(ais, targetFormat);

    // Convert to a frame aligned cache
    if (conversionStream != null)
      return convertAudioEncoding (conversionStream);
    else
      return null;
  }
};
