package com.cisco.aesop.voiceview.core;

/**
 * Utilty methods
 */
public class VVUtil {
	/**
	 * Convert a number of bytes to seconds at 8000 bytes per second,
	 * rounded to the nearest second.
	 * @param bytes vm_len of byte quantity
	 */
	public static long convertBytesToSeconds(long bytes) {
		// Adding 4000 (half of 8000) rounds to the nearest second, with halves rounding up. For
		// example, 12000 bytes gives 2 and 11999 gives 1.
		long seconds = (bytes + 4000) / 8000L;
		
		return seconds;
	}

	/**
	 * Convert a number of second to minute and second
	 * @return string array of ^0 = minute, ^1 = second
	 */
	public static String[] breakSeconds(long secs) {
		// For example, 125 gives {"2", "05"}.
		String[] retval = new String[2];
		
		retval[0] = "" + (secs / 60); // minute
		retval[1] = "" + (secs % 60); // second
		if ((secs % 60) < 10) {
			// pad a zero before single digit second
			retval[1] = "0" + retval[1];
		}
		return retval;
	}
	
	public static String organizeNameAndNumber(String name, String location, String extension, int maxLength) {
		
		if (name == null) name = "";
		if (location == null) location = "";
		if (extension == null) extension = "";
		
		String result = "";
		
		// combine name & location into the name block
		String nameBlock = "";
		if (name.length() > 0 && location.length() > 0) {
			nameBlock = location + ", " + name;
		} else if (location.length() > 0) {
			nameBlock = location;
		} else {
			nameBlock = name;
		}
		
		// get the length of phone number
		int phoneLength = extension.length();
		if (phoneLength > 0)
			phoneLength += 3;	// 3 are for (, ) and SPACE
		
		// if the first block and number block is beyond the maximum length,
		// try to reduce the name block
		if (nameBlock.length() + phoneLength > maxLength) {
			// Example with maxLength 26 and extension "1234": phoneLength is 7 and remainLength is
			// 19. The name block is cut to 16 chars plus "...", which makes the total exactly 26.
			int remainLength = maxLength - phoneLength;
			if (remainLength > 3) {
				nameBlock = nameBlock.substring(0, remainLength - 3) + "...";
			} else {
				// When 3 or fewer characters remain, the name is dropped and the result is "
				// (extension)" with a leading space.
				nameBlock = "";
			}
		}
		
		// concat name+location and extension
		result += nameBlock;
		if (extension.length() > 0) {
			result = result + " (" + extension + ")";
		}
	
		return result;
	}
	
	public static String organizeNameAndNumber(String name, String location, String exension) {
		final int maxLength = 26;
		
		return organizeNameAndNumber(name, location, exension, maxLength);
	}

	public static String stripNonNumerics(String in) {
		StringBuffer strip = new StringBuffer(in.length());
		for (int i = 0; i < in.length(); i++) {
			// Only ASCII 0-9 are kept. in must not be null.
			if ((in.charAt(i) >= '0') && (in.charAt(i) <= '9')) {
				strip.append(in.charAt(i));
			}
		}
		return strip.toString();
	}
    
    /*
     * Returns 1 for the listed phone models when a user agent is given, otherwise 0.
     */
    public static int getPhoneModelType(String mn, String ua) {
    	int modelType = 0;

        // mn is only read when ua is non-null, and must then be non-null.
        if (ua!=null) {
            if ( mn.startsWith("CP-797")  ||   //  CP-7970  or  CP-7971
                    mn.startsWith("CP-7962") ||
                    mn.startsWith("CP-7965") ||
                    mn.startsWith("CP-7942") ||
                    mn.startsWith("CP-7945") ||
                    mn.startsWith("CP-7921") ||
                    mn.startsWith("Cisco Communicator")) {
                modelType = 1;
            }
        }
        return modelType;
    }
}
