/*
 * Checks that Encode hides a uid and password in a string and decodes them back, with a ':' in the
 * password kept intact, an empty string giving an empty uid, and "zz" raising
 * NumberFormatException.
 */
package com.cisco.aesop.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class EncodeTest {

    @Test
    public void hiddenCredentialsDecodeBackAndBadOnesAreRefused() {
        String hidden = new Encode("admin", "pa:ss").Encrypt();
        assertFalse(hidden.contains("admin"));
        Encode e = new Encode(hidden);
        assertEquals("admin", e.getUid());
        assertEquals("pa:ss", e.getPassword());
        assertEquals("", new Encode("").getUid());
        try {
            new Encode("zz");
            fail();
        } catch (NumberFormatException x) {
        }
    }
}
