// Stand-in for the IMAP server framework's IMAP4 service: listens on its endpoints, one handler per connection.
package com.goodserver.server.imap4;

import com.goodserver.server.ConfigException;
import com.goodserver.server.Service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Settings: handler.class (an Imap4ServerConnectionHandlerBase), endpoint.1.enable/port/pool.max
 * (plain, port 143), endpoint.ssl.enable/port/pool.max (TLS, port 993, keys from the javax.net.ssl
 * settings), timeout (idle seconds, 1800).
 */
public abstract class Imap4Service implements Service {
    private static Logger aLogger = Logger.getLogger(Imap4Service.class.getName());
    private Preferences config;
    private Class handlerClass;
    private List serverSockets = new ArrayList();
    private Set connections = Collections.synchronizedSet(new HashSet());

    public void init(Preferences config) throws ConfigException {
        this.config = config;
        try {
            handlerClass = Class.forName(config.get("handler.class", ""), true,
                    Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ConfigException("handler.class " + e.getMessage(), e);
        }
    }

    public void start() throws IOException {
        if (config.getBoolean("endpoint.1.enable", true))
            listen(new ServerSocket(config.getInt("endpoint.1.port", 143)),
                    config.getInt("endpoint.1.pool.max", getDefaultMaxSessions()));
        if (config.getBoolean("endpoint.ssl.enable", false))
            listen(SSLServerSocketFactory.getDefault().createServerSocket(config.getInt("endpoint.ssl.port", 993)),
                    config.getInt("endpoint.ssl.pool.max", getDefaultMaxSessions()));
    }

    private void listen(final ServerSocket ss, final int max) {
        serverSockets.add(ss);
        new Thread(getName() + ":" + ss.getLocalPort()) {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        if (connections.size() >= max) {
                            s.getOutputStream().write("* BYE Too many connections\r\n".getBytes());
                            s.close();
                            continue;
                        }
                        connections.add(s);
                        new Thread(Imap4Service.this.getName() + " " + s.getInetAddress().getHostAddress()) {
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        if (!ss.isClosed())
                            aLogger.log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        }.start();
    }

    private void serve(Socket s) {
        try {
            Imap4ServerConnectionHandlerBase handler =
                    (Imap4ServerConnectionHandlerBase) handlerClass.getDeclaredConstructor().newInstance();
            handler.init(this, config);
            s.setSoTimeout(config.getInt("timeout", 1800) * 1000);
            handler.serve(s);
        } catch (Exception e) {
            aLogger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            connections.remove(s);
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** Closes the endpoints and every open connection. */
    public void stop() {
        for (int i = 0; i < serverSockets.size(); i++) {
            try {
                ((ServerSocket) serverSockets.get(i)).close();
            } catch (IOException e) {
            }
        }
        serverSockets.clear();
        synchronized (connections) {
            for (Iterator it = connections.iterator(); it.hasNext();) {
                try {
                    ((Socket) it.next()).close();
                } catch (IOException e) {
                }
            }
        }
    }

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract int getDefaultMaxSessions();
}
