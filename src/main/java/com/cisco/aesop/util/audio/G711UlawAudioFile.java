package com.cisco.aesop.util.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks a G.711 u-law RIFF/WAVE stream and reports its total size in bytes, which is the RIFF
 * size field plus the 8 bytes of the RIFF header.
 */
public class G711UlawAudioFile extends com.cisco.aesop.cue_util.G711UlawAudioFile {

    private int size = -1;

    public G711UlawAudioFile(InputStream in) {
        super(in);
    }

    public int readInt() throws IOException {
        int v = super.readInt();
        if (size < 0)
            size = v + 8;
        return v;
    }

    public int getSize() {
        return size;
    }
}
