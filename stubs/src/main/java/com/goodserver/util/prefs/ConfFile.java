// Stand-in for the IMAP server framework's configuration file (key=value lines, saved in place).
package com.goodserver.util.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

public class ConfFile {
    private File file;
    private Properties props = new Properties();

    public ConfFile(File file) throws IOException {
        this.file = file;
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    public void setProperty(String key, String value) {
        props.setProperty(key, value);
    }

    public void removeProperty(String key) {
        props.remove(key);
    }

    public void save() throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }

    /** The settings as the Preferences a service is initialised with. */
    public Preferences toPreferences() {
        Properties copy = new Properties();
        copy.putAll(props);
        return new ConfPreferences(null, "", copy);
    }
}
