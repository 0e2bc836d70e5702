// Stands in for the IVR library's outbound fax call; no fax gateway runs here, so each request is refused.
package com.cisco.cuce.ivrjsp.utils;

import com.cisco.cuce.ivrjsp.helpers.Attachment;

public class Fax {
    /** Returns whether the fax was queued; with no fax gateway reachable none is. */
    public static boolean sendFax(String taskId, String from, String faxNumber, String coverPageUrl,
                                  String coverText, Attachment attachment, boolean deleteAfter, String ndrUrl) {
        System.err.println("fax: no fax gateway; not sent to " + faxNumber + ": " + attachment.getUrl());
        return false;
    }
}
