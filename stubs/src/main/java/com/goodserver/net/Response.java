// Stand-in for the IMAP server framework's sent response.
package com.goodserver.net;

public interface Response {
}
