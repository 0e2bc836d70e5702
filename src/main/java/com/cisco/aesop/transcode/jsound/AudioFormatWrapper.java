/*
 * Extends AudioFormat with its own properties map, so a format built without a map-taking
 * constructor still answers getProperty() and properties(). The constructor passes every audio
 * value to the superclass and keeps the given map.
 */
package com.cisco.aesop.transcode.jsound;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

/** This class gives us access to Java5-style getProperty() and properties() in a Java 4 context.
 */
public class AudioFormatWrapper extends AudioFormat {

	Map propsMap;

	public AudioFormatWrapper(Encoding encoding, float sampleRate,
			int sampleSizeInBits, int channels, int frameSize,
			float frameRate, boolean bigEndian, Map propsMap) {
		super(encoding, sampleRate, sampleSizeInBits, channels, frameSize,
				frameRate, bigEndian);
		this.propsMap = propsMap;

		if ( this.propsMap == null) {
			// A null map is replaced by an empty one, so properties() returns a map callers can
			// query without a null check.
			this.propsMap = new HashMap();
		}
	}

	@Override
	public Object getProperty( String key) {
		if (propsMap == null) {
			return null;
		}
		else {
			return propsMap.get(key);
		}
	}

	@Override
	public Map properties() {
		return propsMap;
	}
}
