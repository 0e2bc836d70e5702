// Stands in for the IVR library's fax attachment: the URL of the document to send.
package com.cisco.cuce.ivrjsp.helpers;

public class Attachment {
    private final String url;

    public Attachment(String url) { this.url = url; }

    public String getUrl() { return url; }
}
