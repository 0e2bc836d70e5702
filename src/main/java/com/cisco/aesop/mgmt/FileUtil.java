package com.cisco.aesop.mgmt;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the node schemas the beans attach from the class path.
 */
public class FileUtil
{
    public static String readFile(String path) throws IOException
    {
        InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(path);
        if (in == null)
            throw new IOException("not found: " + path);
        try {
            return new String(in.readAllBytes(), "ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
