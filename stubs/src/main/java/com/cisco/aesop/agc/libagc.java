// Stands in for the native AGC library libagc: G.711 u-law <-> G.726 32 kbit/s ADPCM conversion and gain control on u-law buffers.
package com.cisco.aesop.agc;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

class libagc {

    private static double gain, hi, lo;
    private static int size;

    /** Coder state of each state buffer the callers hand in. */
    private static final Map states = Collections.synchronizedMap(new WeakHashMap());

    static void initAGC() {
        setAGC(-30.0, 8000, 5.0, 45.0);
    }

    static synchronized void setAGC(double g, int s, double h, double l) {
        gain = g;
        size = s;
        hi = h;
        lo = l;
    }

    /**
     * For each block of size samples: when its RMS level (dB below full scale) is at least -lo, it
     * is scaled to the level gain, the gain applied being at most hi dB.
     */
    static void applyAGC(byte[] buf) {
        double g, h, l;
        int n;
        synchronized (libagc.class) {
            g = gain; h = hi; l = lo; n = size > 0 ? size : buf.length;
        }
        for (int off = 0; off < buf.length; off += n) {
            int end = Math.min(buf.length, off + n);
            double sum = 0;
            for (int i = off; i < end; i++) {
                double x = ulaw2linear(buf[i] & 0xff);
                sum += x * x;
            }
            double level = 10 * Math.log10(sum / (end - off) + 1e-9) - 20 * Math.log10(32768);
            if (level < -l)
                continue;
            double f = Math.pow(10, Math.min(g - level, h) / 20);
            for (int i = off; i < end; i++)
                buf[i] = (byte) linear2ulaw((int) Math.max(-32768, Math.min(32767, ulaw2linear(buf[i] & 0xff) * f)));
        }
    }

    /** The G.711 side is u-law, the format of the stored messages; ulaw true: the other side is 16-bit linear PCM. */
    static void initConvert(byte[] state, boolean ulaw) {
        coder c = new coder();
        c.linear = ulaw;
        states.put(state, c);
    }

    /**
     * pcm != 0: length u-law bytes in buf to length/2 bytes of ADPCM (first sample in the high
     * nibble); else length ADPCM bytes to 2*length u-law bytes. A linear state: pcm != 0, length
     * u-law bytes to 2*length bytes of little-endian PCM; else length PCM bytes to length/2 u-law.
     */
    static void convert(byte[] state, byte[] buf, byte[] pbuf, int length, int ulaw, int pcm) {
        coder c = (coder) states.get(state);
        if (c == null)
            states.put(state, c = new coder());
        synchronized (c) {
            if (c.linear) {
                for (int i = 0; i < length; i++)
                    if (pcm != 0) {
                        int s = ulaw2linear(buf[i] & 0xff);
                        pbuf[2 * i] = (byte) s;
                        pbuf[2 * i + 1] = (byte) (s >> 8);
                    } else if (i % 2 == 1)
                        pbuf[i / 2] = (byte) linear2ulaw((short) ((buf[i - 1] & 0xff) | buf[i] << 8));
            } else if (pcm != 0) {
                for (int i = 0; i + 1 < length; i += 2)
                    pbuf[i / 2] = (byte) (c.encode(buf[i] & 0xff) << 4 | c.encode(buf[i + 1] & 0xff));
            } else {
                for (int i = 0; i < length; i++) {
                    pbuf[2 * i] = (byte) c.decode((buf[i] >> 4) & 0xf);
                    pbuf[2 * i + 1] = (byte) c.decode(buf[i] & 0xf);
                }
            }
        }
    }

    static int ulaw2linear(int u) {
        u = ~u;
        int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }

    static int linear2ulaw(int pcm) {
        int mask = 0xff;
        if (pcm < 0) {
            pcm = 0x84 - pcm;
            mask = 0x7f;
        } else {
            pcm += 0x84;
        }
        int seg = quan(pcm >> 8, 8);
        if (seg >= 8)
            return 0x7f ^ mask;
        return ((seg << 4) | ((pcm >> (seg + 3)) & 0xf)) ^ mask;
    }

    /** Smallest i with val < 2^i, at most size. */
    static int quan(int val, int size) {
        int i = 0;
        while (i < size && val >= (1 << i))
            i++;
        return i;
    }

    /** The G.726 32 kbit/s coder state (ITU-T G.726 adaptive quantizer and predictor). */
    static class coder {
        static final int[] QTAB = { -124, 80, 178, 246, 300, 349, 400 };
        static final int[] DQLN = { -2048, 4, 135, 213, 273, 323, 373, 425, 425, 373, 323, 273, 213, 135, 4, -2048 };
        static final int[] WI = { -12, 18, 41, 64, 112, 198, 355, 1122, 1122, 355, 198, 112, 64, 41, 18, -12 };
        static final int[] FI = { 0, 0, 0, 0x200, 0x200, 0x200, 0x600, 0xE00, 0xE00, 0x600, 0x200, 0x200, 0x200, 0, 0, 0 };

        boolean linear;
        int yl = 34816, yu = 544, dms, dml, ap, td;
        int[] a = new int[2], b = new int[6], pk = new int[2], dq = { 32, 32, 32, 32, 32, 32 }, sr = { 32, 32 };
        int sez, se, y;

        static int fmult(int an, int srn) {
            int anmag = an > 0 ? an : (-an) & 0x1fff;
            int anexp = quan(anmag, 15) - 6;
            int anmant = anmag == 0 ? 32 : anexp >= 0 ? anmag >> anexp : anmag << -anexp;
            int wanexp = anexp + ((srn >> 6) & 0xf) - 13;
            int wanmant = (anmant * (srn & 077) + 0x30) >> 4;
            int r = wanexp >= 0 ? (wanmant << wanexp) & 0x7fff : wanmant >> -wanexp;
            return (an ^ srn) < 0 ? -r : r;
        }

        /** Prediction and step size for the next sample. */
        void predict() {
            int sezi = 0;
            for (int i = 0; i < 6; i++)
                sezi += fmult(b[i] >> 2, dq[i]);
            sez = (short) sezi >> 1;
            se = (short) (sezi + fmult(a[1] >> 2, sr[1]) + fmult(a[0] >> 2, sr[0])) >> 1;
            y = yu;
            if (ap < 256) {
                y = yl >> 6;
                int dif = yu - y, al = ap >> 2;
                if (dif > 0)
                    y += (dif * al) >> 6;
                else if (dif < 0)
                    y += (dif * al + 0x3f) >> 6;
            }
        }

        static int quantize(int d, int y) {
            int dqm = Math.abs(d);
            int exp = quan(dqm >> 1, 15);
            int mant = ((dqm << 7) >> exp) & 0x7f;
            int dln = (exp << 7) + mant - (y >> 2);
            int i = 0;
            while (i < 7 && dln >= QTAB[i])
                i++;
            return d < 0 ? 15 - i : i == 0 ? 15 : i;
        }

        /** Reconstructs the sample of code i and adapts; returns the 14-bit sample. */
        int step(int i) {
            int dql = DQLN[i] + (y >> 2), d;
            if (dql < 0) {
                d = (i & 8) != 0 ? -0x8000 : 0;
            } else {
                int dqt = 128 + (dql & 127);
                d = (dqt << 7) >> (14 - ((dql >> 7) & 15));
                if ((i & 8) != 0)
                    d -= 0x8000;
            }
            int s = d < 0 ? se - (d & 0x3fff) : se + d;
            update(y, WI[i] << 5, FI[i], d, s, s + sez - se);
            return s;
        }

        int encode(int u) {
            predict();
            int i = quantize((ulaw2linear(u) >> 2) - se, y);
            step(i);
            return i;
        }

        int decode(int i) {
            predict();
            return linear2ulaw(step(i) << 2);
        }

        void update(int y, int wi, int fi, int d, int s, int dqsez) {
            int pk0 = dqsez < 0 ? 1 : 0;
            int mag = d & 0x7fff;
            int ylint = yl >> 15, ylfrac = (yl >> 10) & 0x1f;
            int thr1 = (32 + ylfrac) << ylint;
            int thr2 = ylint > 9 ? 31 << 10 : thr1;
            int dqthr = (thr2 + (thr2 >> 1)) >> 1;
            int tr = td != 0 && mag > dqthr ? 1 : 0;
            yu = Math.max(544, Math.min(5120, y + ((wi - y) >> 5)));
            yl += yu + ((-yl) >> 6);
            int a2p = 0;
            if (tr == 1) {
                a[0] = a[1] = 0;
                for (int c = 0; c < 6; c++)
                    b[c] = 0;
            } else {
                int pks1 = pk0 ^ pk[0];
                a2p = a[1] - (a[1] >> 7);
                if (dqsez != 0) {
                    int fa1 = pks1 != 0 ? a[0] : -a[0];
                    if (fa1 < -8191)
                        a2p -= 0x100;
                    else if (fa1 > 8191)
                        a2p += 0xff;
                    else
                        a2p += fa1 >> 5;
                    if ((pk0 ^ pk[1]) != 0)
                        a2p = a2p <= -12160 ? -12288 : a2p >= 12416 ? 12288 : a2p - 0x80;
                    else
                        a2p = a2p <= -12416 ? -12288 : a2p >= 12160 ? 12288 : a2p + 0x80;
                }
                a[1] = a2p = (short) a2p;
                a[0] -= a[0] >> 8;
                if (dqsez != 0)
                    a[0] += pks1 == 0 ? 192 : -192;
                int a1ul = 15360 - a2p;
                a[0] = (short) Math.max(-a1ul, Math.min(a1ul, a[0]));
                for (int c = 0; c < 6; c++) {
                    b[c] -= b[c] >> 8;
                    if ((d & 0x7fff) != 0)
                        b[c] += (d ^ dq[c]) >= 0 ? 128 : -128;
                    b[c] = (short) b[c];
                }
            }
            for (int c = 5; c > 0; c--)
                dq[c] = dq[c - 1];
            if (mag == 0) {
                dq[0] = d >= 0 ? 0x20 : (short) 0xfc20;
            } else {
                int exp = quan(mag, 15);
                dq[0] = (short) ((exp << 6) + ((mag << 6) >> exp) - (d >= 0 ? 0 : 0x400));
            }
            sr[1] = sr[0];
            if (s == 0) {
                sr[0] = 0x20;
            } else if (s > -32768) {
                int m = Math.abs(s), exp = quan(m, 15);
                sr[0] = (short) ((exp << 6) + ((m << 6) >> exp) - (s > 0 ? 0 : 0x400));
            } else {
                sr[0] = (short) 0xfc20;
            }
            pk[1] = pk[0];
            pk[0] = pk0;
            td = tr == 0 && a2p < -11776 ? 1 : 0;
            dms += (fi - dms) >> 5;
            dml += ((fi << 2) - dml) >> 7;
            if (tr == 1)
                ap = 256;
            else if (y < 1536 || td == 1 || Math.abs((dms << 2) - dml) >= (dml >> 3))
                ap += (0x200 - ap) >> 4;
            else
                ap += (-ap) >> 4;
        }
    }
}
