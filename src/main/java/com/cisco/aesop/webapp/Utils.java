package com.cisco.aesop.webapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * General utility class for web application operations
**/
public class Utils {

    /**
     * Set on the first readFile call and then reused. Resources resolve through the class loader
     * of com.cisco.aesop.configapi.Utils, not through this class.
     */
    private static ClassLoader loader = null;

    /** 
     *
     * Read contents of specified file and return as String (could be slow)
     *
     * @param file_name     Relative path of file from class location
     *
     * @return String       File contents
     *
     * @throws IOException  File could not be read
    **/
    public static String readFile(String file_name) throws IOException {
        if (loader == null) {
            // First time called, look up the loader
            try {
                loader = Class.forName("com.cisco.aesop.configapi.Utils").getClassLoader();
                if (loader == null) {
                    throw new IOException("Unable to find ClassLoader");
                }
            } catch(ClassNotFoundException e) {
                throw new IOException("Unable to find ClassLoader");
            }
        }
        InputStream in = loader.getResourceAsStream(file_name);
        if (in == null) {
            throw new IOException("Unable to find resource " + file_name);
        }
        InputStreamReader is = new InputStreamReader(in);

        StringBuffer sb = new StringBuffer();
        // Reads in 4096-char chunks until read returns -1. Bytes are decoded with the platform
        // default charset.
        char buffer[] = new char[4096];
        int len;
        try {
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                sb.append(buffer,0,len);
            }
        } finally {
            is.close();
        }
        return (sb.toString());
    }


} // End of Utils class
