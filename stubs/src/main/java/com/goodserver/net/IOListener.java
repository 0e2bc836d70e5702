// Stand-in for the IMAP server framework's listener on the requests and responses of a connection.
package com.goodserver.net;

public interface IOListener {
    void requestReceived(Request request);

    void responseSent(Response response);
}
