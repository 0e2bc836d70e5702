/*
 * Groups the audio format values used to discover and configure JSound devices. They cover channel
 * counts, low and high sample rates and bit depths, frame rates equal to those sample rates, and
 * frame sizes. The rest are byte-order and signedness flags and three quality levels.
 */
package com.cisco.aesop.mediamaster.jsound;

/**
 *  Constants specific to the JSound interface implementation for Media Master.
 *  These parameters are used to discover and configure JSound devices.
 */

public interface JSoundConstants {

//===========================================================================//
//
//
//  AUDIO FORMAT CONSTANTS
//
//
//===========================================================================//

    int     FORMAT_CHANNEL_MONO
                                            = 1;
    int     FORMAT_CHANNEL_STEREO
                                            = 2;

    float   FORMAT_SAMPLE_RATE_LOW
                                            = 8000.0f;
    float   FORMAT_SAMPLE_RATE_HIGH
                                            = 44100.0f;

    int     FORMAT_SAMPLE_BITS_LOW
                                            = 8;
    int     FORMAT_SAMPLE_BITS_HIGH
                                            = 16;


    /**
     * For uncompressed PCM one frame holds one sample per channel, so the frame rate equals the
     * sample rate.
     */
    float   FORMAT_FRAME_RATE_LOW
                                            = FORMAT_SAMPLE_RATE_LOW;
    float   FORMAT_FRAME_RATE_HIGH
                                            = FORMAT_SAMPLE_RATE_HIGH;

    /**
     * Frame size in bytes is channels times bytes per sample: mono is 1 at 8 bits and 2 at 16
     * bits, and stereo is 2 at 8 bits and 4 at 16 bits.
     */
    int     FORMAT_FRAME_SIZE_MONO_LOW
                                            = 1;
    int     FORMAT_FRAME_SIZE_MONO_HIGH
                                            = 2;
    int     FORMAT_FRAME_SIZE_STEREO_LOW
                                            = 2;
    int     FORMAT_FRAME_SIZE_STEREO_HIGH
                                            = 4;

    boolean FORMAT_ENDIAN_BIG
                                            = true;
    boolean FORMAT_ENDIAN_LITTLE
                                            = false;

    boolean FORMAT_SIGNED
                                            = true;
    boolean FORMAT_UNSIGNED
                                            = false;

    /**
     * The quality levels run from 0 to 2 in rising order.
     */
    int     QUALITY_LOW
                                            = 0;
    int     QUALITY_NORMAL
                                            = 1;
    int     QUALITY_HIGH
                                            = 2;

}
