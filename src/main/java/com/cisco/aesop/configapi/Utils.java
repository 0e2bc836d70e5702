package com.cisco.aesop.configapi;

import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    /** class loader used to read resources */
    private static ClassLoader classLoader = null;

    /** Digits in a string */
    private static final String digits = "0123456789";

    //Replace a string with some other string
    public static String stringReplace(String text, String repl,
        String with) {
        String retVal = "";
        int begin = 0;
        int eol = -1;
        int bodyLen = repl.length();

        while ((eol = text.indexOf(repl, begin)) != -1) {
            retVal += text.substring(begin, eol) + with;
            begin = eol + bodyLen;
        }

        retVal += text.substring(begin);

        return (retVal);
    }

    /**
     * Checks whether given string is a decimal number or not
     *
     * @param str    string to be checked
     *
     * return true if string is a number, else false
     */
    public static boolean isDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Utils.digits.indexOf(str.charAt(i)) == -1) {
                return (false);
            }
        }

        return (true);
    }

    public static String readFile(String fName)
        throws java.io.IOException {
        int size = -1;
        StringBuffer res = new StringBuffer();
        char[] bytes = new char[4096];

        if (classLoader == null) {
            try {
                classLoader = Class.forName(
                        Utils.class.getName()).getClassLoader();

                if (classLoader == null) {
                    throw new IOException("Unable to find ClassLoader");
                }
            } catch(ClassNotFoundException e) {
                throw new IOException("Unable to find ClassLoader");
            }
        }

        java.io.InputStream input = classLoader.getResourceAsStream(fName);

        if (input == null) {
            throw new IOException("Unable to find resource " + fName);
        }

        InputStreamReader inputReader = new InputStreamReader(input);

        // Get file contents
        try {
            do {
                size = inputReader.read(bytes, 0, bytes.length);

                if (size == -1) {
                    break;
                }

                res.append(bytes, 0, size);
            } while (true);
        } finally {
            inputReader.close();
        }

        return (res.toString());
    }
}
