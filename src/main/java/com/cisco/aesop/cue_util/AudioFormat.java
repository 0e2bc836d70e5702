/*
 * Holds the fields of an audio format: tag, channels, sample rate, byte rate, block alignment,
 * bits per sample and extra-format size. One constructor fills a fixed preset for G711_ULAW, while
 * the no-argument one leaves fields zero for setters to fill. equals compares every field except
 * extraFormatSize.
 */
package com.cisco.aesop.cue_util;

public class AudioFormat {
    public static final int G711_ALAW =6;
    public static final int G711_ULAW = 7;
    short channels;
    short blockAlign;
    short bitsPerSample;
    short formatTag;

    int samplesPerSec;
    int avgBytesPerSec;

    short extraFormatSize;

    /**
     * Only G711_ULAW is accepted; any other value, G711_ALAW included, throws.
     */
    public AudioFormat(int type) throws WrongAudioFormatException {
        if(type == G711_ULAW) {
            formatTag = G711_ULAW;
            channels = 1;
            samplesPerSec = 8000;
            // 8000 samples/sec × 1 channel × 1 byte per sample gives 8000 bytes/sec.
            avgBytesPerSec = 8000;
            blockAlign = 1;
            bitsPerSample = 8;
            extraFormatSize =0;
        } else {
            throw new WrongAudioFormatException("No support for format " + type);
        }
    }
    public AudioFormat() {}

    public void setFormatTag(short inTag){formatTag=inTag;};
    public short getFormatTag(){return (formatTag);};

    public void setSamplesPerSec(int inTag){samplesPerSec=inTag;};
    public int getSamplesPerSec(){return (samplesPerSec);};

    public void setAvgBytesPerSec(int inTag){avgBytesPerSec=inTag;};
    public int getAvgBytesPerSec(){return (avgBytesPerSec);};

    public void setBlockAlign(short inTag) {blockAlign = inTag;};
    public short getBlockAlign(){return(blockAlign);};

    public void setChannels(short inTag){channels = inTag;};
    public short getChannels(){return(channels);};

    public void setBitsPerSample(short inTag){bitsPerSample=inTag;};
    public short getBitsPerSample(){return(bitsPerSample);};

    /**
     * This takes an AudioFormat parameter, so it is an overload of Object.equals; a null argument
     * throws NullPointerException.
     */
    public boolean equals(AudioFormat format){
        if(formatTag == format.formatTag
                && channels == format.channels
                && samplesPerSec == format.samplesPerSec
                && avgBytesPerSec == format.avgBytesPerSec
                && blockAlign == format.blockAlign
                && bitsPerSample == format.bitsPerSample) {
            return true;
        }
        return false;
    }

    /**
     * Unlike equals, this output includes extraFormatSize.
     */
    public String toString(){
        return
                "formatTag: "+formatTag +", channels: "+channels+
                        ", samples/sec: " + samplesPerSec+", bytes/sec: "+avgBytesPerSec+", block align: "+blockAlign
                        +", bits/sample: "+bitsPerSample+ ", extra format size: " + extraFormatSize;
    }
}
