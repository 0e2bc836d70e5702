/*
 * Exercises the native AGC and codec calls on one second of 8 kHz μ-law audio. tone builds a 440
 * Hz sine encoded with libagc.linear2ulaw, and rms decodes samples back to linear to measure their
 * level from a given index. One test round-trips the audio through ADPCM; the other checks the
 * gain cap and the low-level cutoff of applyAGC.
 */
package com.cisco.aesop.agc;

import static org.junit.Assert.*;

import org.junit.Test;

public class agcNativeTest {

    static byte[] tone(double amplitude) {
        byte[] u = new byte[8000];
        for (int i = 0; i < u.length; i++)
            u[i] = (byte) libagc.linear2ulaw((int) (amplitude * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        return u;
    }

    static double rms(byte[] u, int from) {
        double s = 0;
        for (int i = from; i < u.length; i++)
            s += Math.pow(libagc.ulaw2linear(u[i] & 0xff), 2);
        return Math.sqrt(s / (u.length - from));
    }

    /** u-law to ADPCM halves the bytes, back doubles them, and the tone comes back. */
    @Test
    public void g711RoundTripThroughAdpcm() {
        byte[] u = tone(8000), ad = new byte[4000], back = new byte[8000];
        byte[] enc = new byte[100], dec = new byte[100];
        agcNative.initConvert(enc);
        agcNative.initConvert(dec);
        // Encoder and decoder each get their own initialised state buffer, and the format pair is
        // swapped for the way back.
        agcNative.convert(enc, u, ad, 8000, 0, 1);
        agcNative.convert(dec, ad, back, 4000, 1, 0);
        double err = 0;
        // The first 100 samples are left out of both the error and the reference level, and the
        // remaining error must stay under a tenth of the tone's RMS.
        for (int i = 100; i < 8000; i++)
            err += Math.pow(libagc.ulaw2linear(back[i] & 0xff) - libagc.ulaw2linear(u[i] & 0xff), 2);
        assertTrue(Math.sqrt(err / 7900) < rms(u, 100) / 10);
    }

    /** A quiet tone is raised by at most hi dB; one below -lo dB is left alone. */
    @Test
    public void gainIsCappedAndSilenceLeft() {
        agcNative.setAGC(-30.0, 8000, 5.0, 45.0);
        byte[] quiet = tone(400), q = quiet.clone();
        agcNative.applyAGC(q);
        // A cap of 5 dB allows an amplitude ratio of at most 10^(5/20), about 1.78, and the quiet
        // tone must reach that ratio within 0.1.
        assertEquals(Math.pow(10, 5.0 / 20), rms(q, 0) / rms(quiet, 0), 0.1);
        byte[] silent = tone(10), s = silent.clone();
        agcNative.applyAGC(s);
        assertArrayEquals(silent, s);
    }
}
