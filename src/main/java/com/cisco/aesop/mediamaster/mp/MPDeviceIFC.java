package com.cisco.aesop.mediamaster.mp;

/**
 * MediaMaster Player Component Interface Class
 *
 */
public interface MPDeviceIFC
  extends MPMediaIFC, MPCapabilityIFC
{

	// Device Capability Masks
	int CAPABILITY_PAUSE_MASK       = 0x0001;	// 1
	/**
	 * Each mask is a distinct single bit, so masks can be OR-ed together, e.g. PLAY | STOP = 0x22
	 * (34).
	 */
	int CAPABILITY_PLAY_MASK  	    = 0x0002;	// 2
	int CAPABILITY_POSITION_MASK    = 0x0004;   // 4
	int CAPABILITY_RECORD_MASK      = 0x0008;   // 8
	int CAPABILITY_SPEED_MASK       = 0x0010;   // 16
	int CAPABILITY_STOP_MASK        = 0x0020;   // 32
	int CAPABILITY_VOLUME_MASK      = 0x0040;   // 64
	int CAPABILITY_FWD_POS_MASK     = 0x0080;   // 128
	int CAPABILITY_BWD_POS_MASK     = 0x0100;   // 256
	int CAPABILITY_FWD_TRK_MASK     = 0x0200;   // 512
	int CAPABILITY_BWD_TRK_MASK     = 0x0400;   // 1024

	/**
	 * Monitor capability, held in the sign bit of the integer value
	 */
	int CAPABILITY_MONITOR_MASK     = 0x80000000;	// -2147483648
}
