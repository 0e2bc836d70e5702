package com.cisco.aesop.imap4;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Provides static methods for common string and I/O functions.
 */
public class Utils {

    private static ClassLoader loader = null;
    private static final String digits = "0123456789";

    /**
     * Does a string replacement.
     *
     * @param s1 Initial string.
     * @param s2 String to be replaced in s1.
     * @param s3 The new string.
     * @return The replaced string.
     */
    public static String stringReplace(String s1, String s2, String s3) {

	int i1;
	String temp = "";
	int position = 0;
	int notFound = -1;
	int length = s2.length();
	// Matches are replaced left to right, and the search resumes after each match, so replaced
	// text is not rescanned: ("aaa","aa","a") gives "aa". s2 must be non-empty.
	while ((i1 = s1.indexOf(s2, position)) != notFound) {
	    temp += (s1.substring(position, i1) + s3);
	    position = i1 + length;
	}
	temp = temp + s1.substring(position);
	return temp;
    }

    /**
     * Determine if a string has all numbers.
     *
     * @param in The string to test.
     * @return True if all numbers, else false.
     */
    public static boolean isDigits(String in) {

	// An empty string returns true. Only ASCII 0-9 count, so signs and spaces return false.
	for ( int i = 0; i < in.length(); i++ )
	{
	   if ( digits.indexOf( in.charAt( i ) ) == -1 )
	   {
	      return ( false );
	   }
	}
	return true;
    }

    /**
     * Reads in a resource from the class path.
     *
     * @param file The resource's name.
     * @return The resource's contents.
     */
    public static String readFile(String file) throws IOException {

	final int nChars = 4096;
	// The loader is looked up once and kept for later calls.
	if (loader == null) {
	    try {
		loader = Class.forName("com.cisco.aesop.imap4.Utils").getClassLoader();
		if (loader == null)
		   throw new IOException("Unable to find ClassLoader");
	    }
	    catch (ClassNotFoundException e) {
		throw new IOException("Unable to find ClassLoader");
	    }
	}

	// Uses the platform default charset.
	InputStream in = loader.getResourceAsStream(file);
	if (in == null)
	   throw new IOException("Unable to find resource " + file);
	InputStreamReader reader = new InputStreamReader(in);
	StringBuffer rStr = new StringBuffer();
	char[] buffer = new char[nChars];
	int num_chars_read = 0;
	try {
	    while ((num_chars_read = reader.read(buffer, 0, nChars)) != -1)
		rStr.append(buffer, 0, num_chars_read);
	} finally {
	    reader.close();
	}
	return rStr.toString();
    }

}
