// Stand-in for the IMAP server framework's service lifecycle.
package com.goodserver.server;

import java.io.IOException;
import java.util.prefs.Preferences;

public interface Service {
    void init(Preferences config) throws ConfigException;

    void start() throws IOException;

    void stop();
}
