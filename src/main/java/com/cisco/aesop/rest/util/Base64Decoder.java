package com.cisco.aesop.rest.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the Base64 token of an HTTP Basic Authorization header.
 */
public class Base64Decoder {

    /**
     * @return the decoded text, or null when the token is not valid Base64
     */
    public static String decode(String encoded) {
        try {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
