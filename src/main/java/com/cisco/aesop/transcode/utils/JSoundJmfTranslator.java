/*
 * Converts a JMF audio format into a Java Sound AudioFormat. The JMF encoding name and signedness
 * choose the Java Sound encoding, the numeric fields are copied, and frame size and frame rate are
 * derived from them. Any encoding other than A-law, mu-law or linear yields null instead of a
 * format.
 */
package com.cisco.aesop.transcode.utils;

import javax.sound.sampled.AudioFormat;

import org.apache.log4j.Logger;

/**
 * This class takes a given JMF format and translates it to the correct JSound format.
 */
public class JSoundJmfTranslator {
	private static Logger _log = Logger.getLogger(JSoundJmfTranslator.class);

	public JSoundJmfTranslator() {
		super();
	}

	public static AudioFormat getJsAudioFormat(javax.media.format.AudioFormat jmfAudioFormat) {
		AudioFormat.Encoding jsEncoding = null;
		AudioFormat jsAudioFormat = null;
		float jsSampleRate;
		int jsSampleSizeInBits;
		int jsChannels;
		int jsFrameSize;
		float jsFrameRate;
		boolean jsBigEndian;

		jsEncoding = getJsAudioEncoding( jmfAudioFormat.getEncoding(), jmfAudioFormat.getSigned());
		if (jsEncoding == null) {
			return null;
		}

		jsSampleRate = (float)jmfAudioFormat.getSampleRate();
		jsSampleSizeInBits = jmfAudioFormat.getSampleSizeInBits();
		jsChannels = jmfAudioFormat.getChannels();
		// Bits times channels is divided by 8 last, e.g. 16 bits and 2 channels give 32/8 = 4
		// bytes, and 12-bit stereo gives 24/8 = 3 rather than 2.
		jsFrameSize = jsSampleSizeInBits*jsChannels/8;
		jsFrameRate = jsSampleRate;
		// Any endian value other than BIG_ENDIAN, including an unspecified one, becomes
		// little-endian.
		jsBigEndian = (jmfAudioFormat.getEndian() == javax.media.format.AudioFormat.BIG_ENDIAN);

		jsAudioFormat = new AudioFormat( jsEncoding, jsSampleRate, jsSampleSizeInBits, jsChannels, jsFrameSize, jsFrameRate, jsBigEndian);

		return jsAudioFormat;
	}

	public static AudioFormat.Encoding getJsAudioEncoding(String jmfEncoding, int signed) {
		if ( jmfEncoding == null) {
			return null;
		}

		if (javax.media.format.AudioFormat.ALAW.equals( jmfEncoding)) {
			return AudioFormat.Encoding.ALAW;
		}
		else if (javax.media.format.AudioFormat.ULAW.equals( jmfEncoding)) {
			return AudioFormat.Encoding.ULAW;
		}
		else if (javax.media.format.AudioFormat.LINEAR.equals( jmfEncoding)) {
			// Only an explicit UNSIGNED value gives unsigned PCM; signed or any other value maps
			// to PCM_SIGNED.
			if ( signed == javax.media.format.AudioFormat.UNSIGNED) {
				return AudioFormat.Encoding.PCM_UNSIGNED;
			}
			else {
				return AudioFormat.Encoding.PCM_SIGNED;
			}
		}
		else {
			// unknown encoding
			return null;
		}
	}

}
