// Stands in for the SNMP subagent library's file helper: reads a class path resource as text.
package com.cisco.aesop.mgmt.snmp;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static String readFile(ClassLoader loader, String path) throws IOException {
        InputStream in = loader.getResourceAsStream(path);
        if (in == null)
            throw new IOException("not found: " + path);
        try {
            return new String(in.readAllBytes(), "ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
