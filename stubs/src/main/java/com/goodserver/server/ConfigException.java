// Stand-in for the IMAP server framework's configuration error.
package com.goodserver.server;

public class ConfigException extends Exception {
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
