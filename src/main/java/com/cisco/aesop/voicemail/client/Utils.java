package com.cisco.aesop.voicemail.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This interface provides access to the miscellaneous client objects.
 *
 */
public class Utils
{
    private static ClassLoader lder = null;
    private static String digits = "0123456789";

    /** This function searches for any occurence of search in the string, and then
     * replaces ALL occurences with the replace keyword.
     *
     * @param String - str
     * @param String - search
     * @param String - replace
     * @return String
     */
    protected static String stringReplace(String str, String search, String replace)
    {
        String s = "";

        int idx = 0, len = 0, oidx = -1;

        len = search.length();

        while ((oidx = str.indexOf(search, idx)) != -1)
        {
            s += str.substring(idx, oidx) + replace;
            idx = oidx + len;
        }

        s += str.substring(idx);

        return s;
    }

    /**
     * Given the name would you say that it exactly looks like a number
     * e.g. 1234 does, but 1a34 does not
     *
     * @param String  - Name
     * @return boolean - true is name is a digit only string
     *                  - false otherwise
     */
    protected static boolean isDigits(String name)
    {
        boolean ret = true;

        if (name == null || name.length() == 0)
            return false;

        for (int i=0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if ( digits.indexOf(c) == -1) {
                ret = false;
                break;
            }
        }
        return ret;
    }


    /**
     * Read file contents. File is located in jar archive.
     *
     * @param file - file name
     * @returns String - the whole file contents
     */
    protected static String readFile(String file) throws IOException
    {
        if (lder == null) {
            try {
                lder = Class.forName("com.cisco.aesop.smtp.client.Utils").getClassLoader();
                if (lder == null) {
                    throw new IOException("Unable to find ClassLoader");
                }
            }
            catch (ClassNotFoundException ex) {
                throw new IOException("Unable to find ClassLoader");
            }
        }

        InputStream stream = lder.getResourceAsStream(file);
        if (stream == null) {
            throw new IOException("Unable to find resource " + file);
        }
        InputStreamReader in = new InputStreamReader(stream);

        StringBuffer buf = new StringBuffer();
        char[] inbuf = new char[4096];
        int bytes = -1;
        try {
            while ((bytes = in.read(inbuf, 0, inbuf.length)) != -1) {
                buf.append(inbuf, 0, bytes);
            }
        } finally {
            in.close();
        }

        return buf.toString();
    }
}
