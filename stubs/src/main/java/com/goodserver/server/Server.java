// Stand-in for the IMAP server framework's server: starts the services its configuration files name.
package com.goodserver.server;

import com.goodserver.util.prefs.ConfFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public class Server {
    private static List services = new ArrayList();

    /** Each file names its service class (service.class) and holds that service's settings. */
    public static synchronized void start(String[] confFiles) throws ConfigException, FileNotFoundException {
        for (int i = 0; i < confFiles.length; i++) {
            File file = new File(confFiles[i]);
            if (!file.isFile())
                throw new FileNotFoundException(confFiles[i]);
            try {
                Preferences config = new ConfFile(file).toPreferences();
                Service service = (Service) Class.forName(config.get("service.class", ""), true,
                        Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
                service.init(config);
                service.start();
                services.add(service);
            } catch (ConfigException e) {
                throw e;
            } catch (Exception e) {
                throw new ConfigException(confFiles[i] + ": " + e, e);
            }
        }
    }

    public static synchronized void stop() {
        for (int i = 0; i < services.size(); i++)
            ((Service) services.get(i)).stop();
        services.clear();
    }
}
