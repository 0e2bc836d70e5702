// Stand-in for the IMAP server framework's in-memory Preferences over a configuration file.
package com.goodserver.util.prefs;

import java.util.Properties;
import java.util.prefs.AbstractPreferences;

class ConfPreferences extends AbstractPreferences {
    private Properties props;

    ConfPreferences(AbstractPreferences parent, String name, Properties props) {
        super(parent, name);
        this.props = props;
    }

    protected void putSpi(String key, String value) {
        props.setProperty(key, value);
    }

    protected String getSpi(String key) {
        return props.getProperty(key);
    }

    protected void removeSpi(String key) {
        props.remove(key);
    }

    protected void removeNodeSpi() {
    }

    protected String[] keysSpi() {
        return props.stringPropertyNames().toArray(new String[0]);
    }

    protected String[] childrenNamesSpi() {
        return new String[0];
    }

    protected AbstractPreferences childSpi(String name) {
        return new ConfPreferences(this, name, new Properties());
    }

    protected void syncSpi() {
    }

    protected void flushSpi() {
    }
}
