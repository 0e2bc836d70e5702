// Stands in for the UMG gateway client's string helpers.
package com.cisco.umg.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {
    public static String encodeURLStr(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
