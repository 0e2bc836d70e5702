/*
 * Declares paired get, set, test and unset operations on two integer capability bit masks, one for
 * supported and one for enabled capabilities; mutators and tests return booleans.
 */
package com.cisco.aesop.mediamaster.mp;

public interface MPCapabilityIFC
{
	// Capability Mask Configuration methods
	// =====================================
	public int  getEnabledCapabilities();
	public int  getSupportedCapabilities();

	public boolean  setEnabledCapability( int capability );
	public boolean  setSupportedCapability( int capability );

	public boolean  isCapabilityEnabled( int capabilityMask );
	public boolean  isCapabilitySupported( int capabilityMask );

	public boolean unsetEnabledCapability( int capability );
	public boolean unsetSupportedCapability( int capability );
}
