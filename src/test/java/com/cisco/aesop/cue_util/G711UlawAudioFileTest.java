/*
 * Checks two G711UlawAudioFile readers against WAVE headers built in memory, covering format
 * acceptance and the reported size.
 */
package com.cisco.aesop.cue_util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class G711UlawAudioFileTest {

    /**
     * Builds a 46-byte little-endian RIFF header, mono, 8000 Hz and 8 bits, followed by dataBytes
     * zero samples; the RIFF size is the total minus 8, so 100 data bytes give 38 + 100 = 138.
     */
    static byte[] wav(int formatTag, int dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(46 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(38 + dataBytes).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(18).putShort((short) formatTag).putShort((short) 1)
            .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).putShort((short) 0);
        b.put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }

    @Test
    public void onlyMono8kHzUlawPasses() throws Exception {
        assertTrue(new G711UlawAudioFile(new ByteArrayInputStream(wav(7, 100))).validate());
        // Only the format tag differs from the accepted file, so this isolates the format check.
        assertFalse(new G711UlawAudioFile(new ByteArrayInputStream(wav(1, 100))).validate());
        // A short header with the wrong magic must give false rather than an exception.
        assertFalse(new G711UlawAudioFile(new ByteArrayInputStream("RIFX0000WAVE".getBytes())).validate());
    }

    @Test
    public void theStreamFormReportsTheWholeFileSize() throws Exception {
        com.cisco.aesop.util.audio.G711UlawAudioFile f =
            new com.cisco.aesop.util.audio.G711UlawAudioFile(new ByteArrayInputStream(wav(7, 100)));
        assertTrue(f.validate());
        // 146 is the whole file, the 46-byte header plus the 100 data bytes, not the data chunk
        // alone.
        assertEquals(146, f.getSize());
    }
}
