package com.cisco.aesop.cue_util;

/**
 * Thrown when an audio format other than G.711 u-law is asked for.
 */
public class WrongAudioFormatException extends Exception {
    public WrongAudioFormatException(String msg) {
        super(msg);
    }
}
