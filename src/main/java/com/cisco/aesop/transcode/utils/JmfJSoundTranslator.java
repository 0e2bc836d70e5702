/*
 * Converts a Java Sound AudioFormat into a JMF audio format that carries only the encoding, sample
 * rate, sample size and channel count. Frame size, frame rate, endianness and signedness are not
 * passed on. A-law and mu-law map directly, signed and unsigned PCM both map to JMF linear, and
 * any other encoding makes the result null.
 */
package com.cisco.aesop.transcode.utils;

import javax.media.Format;
import javax.sound.sampled.AudioFormat;

import org.apache.log4j.Logger;

/**
 * This class takes a given JSound format and translates it to the correct JMF format.
 */
public class JmfJSoundTranslator {
	private static Logger _log = Logger.getLogger(JmfJSoundTranslator.class);

	public JmfJSoundTranslator() {
		super();
	}

	public static Format getJmfAudioFormat(AudioFormat jsAudioFormat) {
		String jmfEncoding = null;
		double jmfSampleRate;
		int jmfSampleSizeInBits;
		int jmfChannels;

		jmfEncoding = getJmfAudioEncoding( jsAudioFormat.getEncoding());
		if (jmfEncoding == null) {
			return null;
		}

		jmfSampleRate = (double)jsAudioFormat.getSampleRate();
		jmfSampleSizeInBits = jsAudioFormat.getSampleSizeInBits();
		jmfChannels = jsAudioFormat.getChannels();


		return new javax.media.format.AudioFormat( jmfEncoding, jmfSampleRate, jmfSampleSizeInBits, jmfChannels);
	}

	public static String getJmfAudioEncoding(AudioFormat.Encoding jsEncoding) {
		if (jsEncoding == null) {
			return null;
		}

		if (AudioFormat.Encoding.ALAW.equals(jsEncoding)) {
			return javax.media.format.AudioFormat.ALAW;
		}
		else if (AudioFormat.Encoding.ULAW.equals(jsEncoding)) {
			return javax.media.format.AudioFormat.ULAW;
		}
		else if (AudioFormat.Encoding.PCM_SIGNED.equals(jsEncoding)) {
			// Signed and unsigned PCM both become LINEAR, so signedness is lost on this path.
			return javax.media.format.AudioFormat.LINEAR;
		}
		else if (AudioFormat.Encoding.PCM_UNSIGNED.equals(jsEncoding)) {
			return javax.media.format.AudioFormat.LINEAR;
		}
		else {
			return null;
		}
	}
}
