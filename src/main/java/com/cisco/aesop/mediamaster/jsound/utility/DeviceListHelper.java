package com.cisco.aesop.mediamaster.jsound.utility;

import com.cisco.aesop.mediamaster.jsound.JSDevice;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

/**
 * All DeviceList type functionality.
 */
public class DeviceListHelper {

	/** The indent for the StringBuffer values */
	protected static final String INDENT = "\t";

	/**
	 * @param rb
	 *            The resource bundle to search for
	 * @return The array of render device definitions available in this OS
	 */
	public static JSDevice[] getRenderDevices(MediaMasterResourceBundle rb) {
		// A null bundle gives an empty array, never null.
		if (rb == null) {
			return new JSDevice[0];
		}

		if (!isRenderDeviceSupported()) {
			return new JSDevice[0];
		}

		// At most one entry is returned, keyed by this resource name.
		return new JSDevice[] { new JSDevice("gui.device.jsound.render", rb) };
	}

	/**
	 * @param rb
	 *            The resource bundle to search for
	 * @return The array of record/capture device definitions available in this
	 *         OS
	 */
	public static JSDevice[] getRecordDevices(MediaMasterResourceBundle rb) {
		if (rb == null) {
			return new JSDevice[0];
		}

		if (!isRecordDeviceSupported()) {
			return new JSDevice[0];
		}

		return new JSDevice[] { new JSDevice("gui.device.jsound.record", rb) };
	}

	/**
	 * @return True is platform is supported, false otherwise
	 */
	public static boolean isRenderDeviceSupported() {
		// Rendering is reported as supported on every platform.
		return true;
	}

	/**
	 * @return True is platform is supported, false otherwise
	 */
	public static boolean isRecordDeviceSupported() {
		boolean supported = true;

		// Capture through TargetDataLine is not supported on Mac OS X
		String os = getSystemString("os.name", null);
		// The default is null, so a missing or unreadable os.name leaves recording supported.
		if (os != null) {

			// Trimming and lower-casing let values such as "Mac OS X" match the prefix.
			os = os.trim().toLowerCase();
			if (os.startsWith("mac os x")) {
				supported = false;
			} else if (os.startsWith("linux")) {
				// Linux stays supported
			}
		}

		return supported;
	}

	/**
	 * Reads a system property, falling back to the default value if it is
	 * missing or cannot be read.
	 */
	private static String getSystemString(String key, String defVal) {
		String value = null;

		try {
			// Any exception from reading the property, such as a SecurityException, falls back to
			// the default value.
			value = System.getProperty(key);
			if (value == null) {
				value = defVal;
			}
		} catch (Exception exp) {
			value = defVal;
		}

		return value;
	}
	
	/**
	 * @param value
	 *            The string buffer to place the resources, if null a new one is
	 *            allocated.
	 * @param mixer
	 *            The mixer to get the values from
	 * @return A StringBuffer with all the new mixer data appended to it
	 */
	public static StringBuffer printLineFromMixer(StringBuffer value,
			Mixer mixer) {
		// When both are null, null is returned. A null mixer with a buffer gets a placeholder line
		// instead.
		if ((mixer == null) && (value == null)) {
			return value;
		} else if (value == null) {
			value = new StringBuffer();
		}

		if (mixer == null) {
			value.append("-[Mixer]: <null>\n");
			return value;
		}

		value.append("-[Mixer]: " + mixer.getMixerInfo() + "\n");
		Line.Info[] infoSource = mixer.getSourceLineInfo();
		// Section headings are printed only when lines exist. Only the capture section ends with a
		// separator line.
		if ((infoSource != null) && (infoSource.length > 0)) {
			value.append(INDENT + "|-+ PlayBack Lines -\n");

			for (int x = 0; x < infoSource.length; x++) {
				value.append(INDENT + "|\t|- " + infoSource[x] + "\n");
				printFormatFromLine(value, infoSource[x]);
			}
		}

		Line.Info[] infoTarget = mixer.getTargetLineInfo();
		if ((infoTarget != null) && (infoTarget.length > 0)) {
			value.append(INDENT + "|-+ Capture Lines -\n");

			for (int x = 0; x < infoTarget.length; x++) {
				value.append(INDENT + "|\t|- " + infoTarget[x] + "\n");
				printFormatFromLine(value, infoTarget[x]);
			}

			value.append(INDENT + "|\n");
		}

		return value;
	}

	/**
	 * @param value
	 *            The string buffer to place the resources, if null a new one is
	 *            allocated.
	 * @param info
	 *            The line to get the format info from
	 * @return A StringBuffer with all the new line data appended to it
	 */
	public static StringBuffer printFormatFromLine(StringBuffer value,
			Line.Info info) {
		// A null info returns the buffer as given, even if it is null. No buffer is allocated in
		// that case.
		if (info == null) {
			return value;
		} else if (value == null) {
			value = new StringBuffer();
		}

		// Only DataLine.Info lists audio formats. Other line types add nothing.
		if (!(info instanceof DataLine.Info)) {
			return value;
		} else {
			DataLine.Info dli = (DataLine.Info) info;
			AudioFormat[] dliArray = dli.getFormats();
			if ((dliArray != null) && (dliArray.length > 0)) {
				for (int index = 0; index < dliArray.length; index++) {
					value.append(INDENT + "|\t|\t|- " + dliArray[index] + "\n");
				}

				value.append(INDENT + "|\t|\n");
			}
		}

		return value;
	}

	/**
	 * @param value
	 *            The string buffer to place the resources, if null a new one is
	 *            allocated.
	 * @return A StringBuffer with the line data of all system mixers appended
	 *         to it
	 */
	public static StringBuffer printMixerFromSystem(StringBuffer value) {
		if (value == null) {
			value = new StringBuffer();
		}

		Mixer[] mixers = getAllMixers();
		// No trailing newline is added when the mixer list is null.
		if (mixers == null) {
			return value;
		}

		for (int loop = 0; loop < mixers.length; loop++) {
			// The buffer is never null here, so the same buffer comes back from each call.
			value = printLineFromMixer(value, mixers[loop]);
		}

		value.append("\n");
		return value;
	}

	/**
	 * @param value
	 * @return The StringBuffer with the data printed to it, if value is null,
	 *         then a string buffer is created
	 */
	public static StringBuffer printConversionTable(StringBuffer value) {
		// Each block lists the formats that AudioSystem can produce in the given encoding from the
		// given source format. Empty results print nothing.
		AudioFormat[] tempArray = null;

		if (value == null) {
			value = new StringBuffer();
		}

		// ---------------------------------
		// Dynamic conversions from a source
		// ---------------------------------
		// -==PCM_SIGNED==-
		tempArray = AudioSystem.getTargetFormats(AudioFormat.Encoding.PCM_SIGNED,
				JavaSoundHelper.RECORD_DEVICE_FORMAT);
		if ((tempArray != null) && (tempArray.length > 0)) {
			value.append("|-[Conversion: PCM_SIGNED] "
					+ JavaSoundHelper.RECORD_DEVICE_FORMAT + "\n");
			for (int targetIndex = 0; targetIndex < tempArray.length; targetIndex++) {
				value.append(INDENT + "|\t|- "
						+ tempArray[targetIndex] + "\n");
			}

			value.append(INDENT + "|\n");
		}

		tempArray = AudioSystem.getTargetFormats(AudioFormat.Encoding.PCM_SIGNED,
				JavaSoundHelper.CAPTURE_CACHE_FORMAT);
		if ((tempArray != null) && (tempArray.length > 0)) {
			value.append("|-[Conversion: PCM_SIGNED] "
					+ JavaSoundHelper.CAPTURE_CACHE_FORMAT + "\n");
			for (int targetIndex = 0; targetIndex < tempArray.length; targetIndex++) {

				value.append(INDENT + "|\t|- "
						+ tempArray[targetIndex] + "\n");
			}

			value.append(INDENT + "|\n");
		}

		// -==ALAW==-
		tempArray = AudioSystem.getTargetFormats(AudioFormat.Encoding.ALAW,
				JavaSoundHelper.RENDER_DEVICE_FORMAT);
		if ((tempArray != null) && (tempArray.length > 0)) {
			value.append("|-[Conversion: ALAW] "
					+ JavaSoundHelper.RENDER_DEVICE_FORMAT + "\n");
			for (int targetIndex = 0; targetIndex < tempArray.length; targetIndex++) {

				value.append(INDENT + "|\t|- "
						+ tempArray[targetIndex] + "\n");
			}

			value.append(INDENT + "|\n");
		}

		tempArray = AudioSystem.getTargetFormats(AudioFormat.Encoding.ALAW,
				JavaSoundHelper.CAPTURE_CACHE_FORMAT);
		if ((tempArray != null) && (tempArray.length > 0)) {
			value.append("|-[Conversion: ALAW] "
					+ JavaSoundHelper.CAPTURE_CACHE_FORMAT + "\n");
			for (int targetIndex = 0; targetIndex < tempArray.length; targetIndex++) {

				value.append(INDENT + "|\t|- "
						+ tempArray[targetIndex] + "\n");
			}

			value.append(INDENT + "|\n");
		}

		// -------------------------------------------
		// Support of Conversions from IO Devices Table
		// -------------------------------------------
		value.append("|-[Conversion:] Suport Table\n");

		// Test support of conversion from the render device format to the
		// capture cache format
		final boolean recordSupportULawInLin16 = AudioSystem
				.isConversionSupported(JavaSoundHelper.CAPTURE_CACHE_FORMAT,
						JavaSoundHelper.RENDER_DEVICE_FORMAT);
		// isConversionSupported takes the target first and the source second, so the render device
		// format is the source of this test.
		value.append(INDENT + "|-+ Source: "
				+ JavaSoundHelper.RENDER_DEVICE_FORMAT + "\n");
		value.append(INDENT + "|\t|- " + recordSupportULawInLin16 + " - "
				+ JavaSoundHelper.CAPTURE_CACHE_FORMAT + "\n");

		final boolean recordSupportLin16InULaw = AudioSystem
				.isConversionSupported(JavaSoundHelper.RENDER_DEVICE_FORMAT,
						JavaSoundHelper.CAPTURE_CACHE_FORMAT);
		value.append(INDENT + "|-+ Source: "
				+ JavaSoundHelper.CAPTURE_CACHE_FORMAT + "\n");
		value.append(INDENT + "|\t|- " + recordSupportLin16InULaw + " - "
				+ JavaSoundHelper.RENDER_DEVICE_FORMAT + "\n");

		// A-law at 8000 Hz, 8 bits, mono, 1-byte frames, 8000 frames/s, little-endian.
		final AudioFormat TFORMAT = new AudioFormat(
				AudioFormat.Encoding.ALAW, 8000f, 8, 1, 1, 8000f, false);

		final boolean recordSupportALawInULaw = AudioSystem
				.isConversionSupported(TFORMAT,
						JavaSoundHelper.RENDER_DEVICE_FORMAT);
		value.append(INDENT + "|-+ Source: "
				+ JavaSoundHelper.RENDER_DEVICE_FORMAT + "\n");
		value.append(INDENT + "|\t|- " + recordSupportALawInULaw + " - "
				+ TFORMAT + "\n");

		return value;
	}

	/**
	 * @return All the mixers available in the system
	 */
	public static Mixer[] getAllMixers() {
		// A null result is passed through to the caller, and printMixerFromSystem accepts it.
		final Mixer.Info[] ret = AudioSystem.getMixerInfo();
		if (ret == null) {
			return null;
		}
		final Mixer[] array = new Mixer[ret.length];
		for (int i = 0; i < array.length; i++) {
			// The array keeps the same order as the mixer info list.
			array[i] = AudioSystem.getMixer(ret[i]);
		}
		return array;
	}
	
}
