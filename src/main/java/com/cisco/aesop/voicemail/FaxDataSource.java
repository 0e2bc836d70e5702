/*
 * Exposes one stored fax as a read-only JavaBeans Activation DataSource of type image/tiff,
 * identified by faxOID. Each getInputStream call opens a new VMLargeObjectInputStream on that id
 * and wraps it with base64 decoding. A faxOID of 0 means no message: reading fails and the name is
 * empty.
 */
package com.cisco.aesop.voicemail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.internet.MimeUtility;

public class FaxDataSource implements DataSource
{
    private String type = "image/tiff";
    private int faxOID = 0;

    public FaxDataSource(int faxOID) {
        this.faxOID = faxOID;
    }

    /**
     * Returns the fax content, base64-decoded from the stored large object.
     */
    public InputStream getInputStream() throws IOException {
        InputStream ins = null;
        try {
            // Zero is the default id; this failure is caught below like any open error.
            if (faxOID == 0)
                throw new Exception(getString()+"no message oid");
            ins = new VMLargeObjectInputStream(faxOID);
            // Closing the returned decoding stream is left to the caller.
            InputStream is = MimeUtility.decode(ins, "base64");
            return is;
        } catch (Exception e) {
            Debug.reportErr("faxstream", "datasource", 1, getString()+"Error initializing InputStream");
            Debug.reportErr("faxstream", "datasource", 1, e);
            // DataSource allows only IOException, so every failure, including the zero check, is
            // logged and converted here.
            throw new IOException(getString()+"Error initializing InputStream: "+e);
        }
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException(getString()+"cannot do this");
    }

    public String getContentType() {
        return type;
    }

    public String getName() {
        // For example, faxOID 1234 gives the name "1234".
        return (faxOID == 0 )?"":faxOID+"";
    }

    private static String getString()
    {
        return "FaxDataSource: ";
    }
}
