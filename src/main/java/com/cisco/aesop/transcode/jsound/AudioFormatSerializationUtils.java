package com.cisco.aesop.transcode.jsound;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

/**
A utility class to provide methods for serializing and deserializing javax.sound.sampled.AudioFormat objects.
*/
public class AudioFormatSerializationUtils {

	public static final String WAVEFORMAT_OBJECTID_KEY = "wave-format-objectId";
	public static final String WAVEFORMAT_FORMATTAG_KEY = "wave-format-formatTag";
	public static final String WAVEFORMAT_FORMATNAME_KEY = "wave-format-formatName";
	public static final String WAVEFORMAT_CODECID_KEY = "wave-format-codecId";

	public static final String SERIALIZED_FIELD_SEPARATOR = ":";
	public static final String SERIALIZED_LIST_SEPARATOR = ";";
	/**
	 * Set once by the static probe below. When false, deserialize builds AudioFormatWrapper so
	 * that the result still offers properties().
	 */
	private static boolean audioFormatStyleIsJava5 = false;

	static {
		// determines if the platform has a java5 style audioformat with props
		try {
			Method objMethod;
			// Only whether properties() exists is tested. When it is absent, the exception leaves
			// the flag false.
			objMethod = AudioFormat.class.getDeclaredMethod("properties", null);
			if (objMethod != null) {
				audioFormatStyleIsJava5 = true;
			}
		}
		catch ( Exception ex) {
			// NoSuchMethodException is thrown here when AudioFormat has no properties()
			ex.printStackTrace();
		}
	}

	private AudioFormatSerializationUtils() {
		// not meant to be instantiated
	}

	// format: encoding:channels:sampleRate:sampleSizeInBits:bigEndian[:formatTag]
	public static String serialize( AudioFormat format) {
		String serial;

		// deserialize relies on this field order. For example, 16-bit stereo signed PCM at 8 kHz,
		// little endian, gives PCM_SIGNED:2:8000.0:16:false. An encoding name that contains ":"
		// would shift every later field.
		serial = new String( format.getEncoding() + SERIALIZED_FIELD_SEPARATOR + format.getChannels() + SERIALIZED_FIELD_SEPARATOR + format.getSampleRate() +
				SERIALIZED_FIELD_SEPARATOR + format.getSampleSizeInBits() + SERIALIZED_FIELD_SEPARATOR + format.isBigEndian());

		if ( format.properties() != null) {
			Map propertiesMap = format.properties();
			// Only the format tag is kept from the properties; other keys are not written.
			if (propertiesMap.get(WAVEFORMAT_FORMATTAG_KEY) != null) {
				serial = serial + SERIALIZED_FIELD_SEPARATOR + propertiesMap.get(WAVEFORMAT_FORMATTAG_KEY);
			}
		}

		return serial;
	}

	public static AudioFormat deserialize( String serial) {

		String[] stringComponents;
		String encodingName;
		int channels = 0;
		float sampleRate = 0.0f;
		int sampleSizeInBits = 0;
		boolean bigEndian = false;

		HashMap propertiesMap = null;
		AudioFormat.Encoding formatEncoding = null;
		int waveFormatTagForProperties = 0;
		int frameSize = 0;
		AudioFormat format = null;

		// Neither separator has a regex meaning, so split treats it literally. Trailing empty
		// fields are dropped.
		stringComponents = serial.split( SERIALIZED_FIELD_SEPARATOR);

		if ( stringComponents == null || stringComponents.length < 5) {
			// bad input, closed shop
			return null;
		}

		try {

			encodingName = stringComponents[0];
			channels = Integer.parseInt( stringComponents[1]);
			sampleRate = Float.parseFloat( stringComponents[2]);
			sampleSizeInBits = Integer.parseInt( stringComponents[3]);
			// parseBoolean never throws. Any text other than "true", ignoring case, gives little
			// endian.
			bigEndian = Boolean.parseBoolean(stringComponents[4]);

			// Only exactly six fields produce a properties map. With seven or more, the extras are
			// ignored and the format is built as if no tag were given. The map holds the tag,
			// which also chooses the encoding.
			if (stringComponents.length == 6) {
				propertiesMap  = new HashMap();
				try {
					// A tag that is not an integer leaves the encoding to be built from field 0
					// below.
					waveFormatTagForProperties = Integer.parseInt(stringComponents[5]);
					propertiesMap.put(WAVEFORMAT_FORMATTAG_KEY, Integer.valueOf(waveFormatTagForProperties));
					formatEncoding = getEncodingFromWaveFormatTag( stringComponents[0], waveFormatTagForProperties);
				} catch (Exception e) {
					// component 6 not an  integer primitive
				}
			}
		}
		catch ( Exception ex) {
			// we had a bad format in one of these field, error out
			return null;
		}

		if ( formatEncoding == null) {
			formatEncoding = new AudioFormat.Encoding( encodingName);
		}
		// Bytes per sample are truncated before multiplying: 16 bits and 2 channels give 4, while
		// 12 bits and 2 channels give 2.
		frameSize = (sampleSizeInBits/8) * channels; // sampleSize in bytes

		if ( propertiesMap != null) {
			if ( audioFormatStyleIsJava5) {
				try {

					Class jsoundFormatClass;
					Constructor jsoundFormatConstructor;
					Object[] args;
					Class[] parameterTypes;

					jsoundFormatClass = AudioFormat.class;

					parameterTypes = new Class[8];
					parameterTypes[0] = AudioFormat.Encoding.class;
					parameterTypes[1] = Float.TYPE;
					parameterTypes[2] = Integer.TYPE;
					parameterTypes[3] = Integer.TYPE;
					parameterTypes[4] = Integer.TYPE;
					parameterTypes[5] = Float.TYPE;
					parameterTypes[6] = Boolean.TYPE;
					parameterTypes[7] = Map.class;

					jsoundFormatConstructor = jsoundFormatClass.getConstructor( parameterTypes);

					// The string order differs from the constructor order: sample size comes from
					// field 3 and channels from field 1.
					args = new Object[8];
					args[0] = formatEncoding;
					args[1] = new Float( sampleRate);
					args[2] = new Integer( sampleSizeInBits);
					args[3] = new Integer( channels);
					args[4] = new Integer( frameSize);
					args[5] = args[1]; // framerate == samplerate
					args[6] = new Boolean( bigEndian);
					args[7] = propertiesMap;

					// creates an AudioFormat class of the java5 style
					// i.e. supports properties map structure
					format = (AudioFormat)jsoundFormatConstructor.newInstance( args);

					}
					catch(NoSuchMethodException nsme) {

						// Without the properties constructor, the wrapper carries the map instead.
						format = new AudioFormatWrapper(  formatEncoding, sampleRate, sampleSizeInBits,
								channels, frameSize, sampleRate, bigEndian, (Map)propertiesMap);

					}
					catch (Exception ex) {
						// Any other reflection failure makes deserialize return null.
						format = null;
					}
			}
			else {
				// these java4 JVMs dont' support AudioFormat props Maps
				// so we need to use an interface that does
				format = new AudioFormatWrapper(  formatEncoding, sampleRate, sampleSizeInBits,
							channels, frameSize, sampleRate, bigEndian, (Map)propertiesMap);
			}
		}
		else if ( audioFormatStyleIsJava5 == false) {
			// Platforms without properties() still get a wrapper with an empty map, so callers can
			// use properties() either way.
			format = new AudioFormatWrapper(  formatEncoding, sampleRate, sampleSizeInBits,
						channels, frameSize, sampleRate, bigEndian, null);
		}
		else {
			format = new AudioFormat( formatEncoding, sampleRate, sampleSizeInBits,
					channels, frameSize, sampleRate, bigEndian);
		}

		return format;
	}
	public static String getSerializedFormatList( AudioFormat[] formats) {

		String serial;
		int index;

		// A null or empty array yields null rather than an empty string.
		if (formats == null || formats.length == 0) {
			return null;
		}

		// we have some formats
		serial = "";
			// The loop stops before the last element so that no separator trails. With one format
			// it does not run, and index stays 0.
			for ( index = 0; index < formats.length - 1; index++) {
			serial = serial + serialize(formats[index]) + SERIALIZED_LIST_SEPARATOR;
		}

		// handle last index, don't add a field separator either
		serial = serial + serialize( formats[index]);

		return serial;
	}

	public static AudioFormat[] getDeserializedFormatArray( String serial) {

		AudioFormat[] formatArray;
		List<AudioFormat> list;
		AudioFormat format;
		String[] serialArray;

		if (serial == null || serial.length() == 0) {
			return null;
		}

		serialArray = serial.split( SERIALIZED_LIST_SEPARATOR);
		if ( serialArray == null || serialArray.length == 0) {
			return null;
		}

		list = new ArrayList<AudioFormat>();

		// Entries that fail to parse are dropped silently, so the array can hold fewer formats
		// than the string lists.
		for (String serialFormat: serialArray) {
			format = deserialize( serialFormat);
			if ( format != null) {
				list.add(format);
			}
		}

		// When no entry parses, the result is null, never an empty array.
		if (list != null && list.size() > 0) {
			formatArray = list.toArray( new AudioFormat[0]);
			list.clear();
			return formatArray;
		}
		else {
			return null;
		}
	}

	private static AudioFormat.Encoding getEncodingFromWaveFormatTag(String encoding, int tag) {
		 // Tags 1, 6 and 7 select the standard encodings. Any other tag keeps the name from field
		 // 0.
		 switch ( tag) {
			 case 1:
				 return AudioFormat.Encoding.PCM_SIGNED;
			 case 6:
				 return AudioFormat.Encoding.ALAW;
			 case 7:
				 return AudioFormat.Encoding.ULAW;

			 default:
				 return new AudioFormat.Encoding(encoding);
		 }

	}

}
