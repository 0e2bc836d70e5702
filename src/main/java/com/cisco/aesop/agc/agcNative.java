package com.cisco.aesop.agc;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class agcNative {

    /**
     * Creating this instance when the class initializes loads the native library and runs initAGC
     * once, before any static native method here can run.
     */
    private static final agcNative loadContect = new agcNative();

    private agcNative () {
	initAGC();
    }

    /*
     * This function is called once to initialize the AGC library. 
     */
    public static void initAGC() { libagc.initAGC(); }

    /* 
     * This function is called once (per channel) to set AGC parameters:
     *    gain - desired gain in dB to normalize to (normally -30.0)
     *    size - sample size (normally 8000)
     *    hi   - maximum gain to apply (normally 5.0)
     *    lo   - do not apply AGC if avg sig level lower than this (45.0)
     */
    public static void setAGC(double gain, int size, double hi, double lo) { libagc.setAGC(gain, size, hi, lo); }   

    /*
     * Apply AGC to buffer in place
     */
    public static void applyAGC(byte[] buf) { libagc.applyAGC(buf); }

    /*
     * This function is called once to initialize the conversion buffer 
     * "state" (g711 alaw or ulaw to/from pcm)
     */
    public static void initConvert(byte[] state, boolean ulaw) { libagc.initConvert(state, ulaw); }

    /*
     * Convert a buffer using the state buffer initialized above 
     */
    public static void convert(byte[] state, byte[] buf, 
				      byte[] pbuf, int length, 
				      int ulaw, int pcm) {
	libagc.convert(state, buf, pbuf, length, ulaw, pcm);
    }


    /*
     * Convenience method for initConvert 
     */
    public static void initConvert(byte[] buf) {
	initConvert(buf, false);
    }


    /**
     * Arguments: input file, output file, and a mode where "g711" picks the branch that doubles
     * the output length.
     */
    public static void main(String[] args) {
	byte[] cbuf = new byte[8000];
	byte[] state = new byte[100];
	byte[] pbuf = null;
	int ulaw, pcm;
	int length;

	try (FileInputStream wavef = new FileInputStream(args[0]);
	     FileOutputStream wavout = new FileOutputStream(args[1])) {
	    
	    // have .ulaw or .raw?
	    if (args[2].equalsIgnoreCase("g711")) {
		ulaw = 0;
		pcm = 1;
		// Each read fills at most 8000 bytes of cbuf, so doubling needs 16000 and halving needs
		// 4000.
		pbuf = new byte[16000];
	    }
	    else {
		ulaw = 1;
		pcm = 0;
		pbuf = new byte[4000];
	    }
	    
	    // The state is set up with ulaw true whatever mode was chosen.
	    initConvert(state, true);
	    int headlen=0;
	    while ((length = wavef.read(cbuf)) != -1) {
		convert(state, cbuf, pbuf, length, ulaw, pcm);
		// For example, an 8000-byte read writes 16000 bytes in g711 mode and 4000 otherwise.
		int olen = length;
		if (ulaw == 0) {
		    // converting to pcm -- must adjust return value
		    olen *= 2;
		}
		else {
		    // converting from pcm -- must adjust return value
		    olen /= 2;
		}
		
		wavout.write(pbuf, 0, olen);
	    }
	    wavef.close();
	    wavout.flush(); wavout.close();
	}
	catch (Exception e) {
	    System.out.println("Got exception: " + e.getMessage());
	}
    }
    
}
