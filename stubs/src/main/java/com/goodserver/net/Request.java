// Stand-in for the IMAP server framework's received request; toString gives the command line.
package com.goodserver.net;

public interface Request {
}
