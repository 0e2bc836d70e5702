package com.cisco.aesop.voicemail;

/**
 * Trace constants, implicitly static; T_INSERT and T_CASC_CONF share 1, and T_PEMAIL and
 * T_CASC_PROC share 2.
 */
public interface VMTraceConstants {
	public final int T_INSERT = 1;
	public final int T_PEMAIL = 2;
	public final int T_PPHONE = 3;

	public final int T_CASC_CONF = 1;
	public final int T_CASC_PROC = 2;
}
