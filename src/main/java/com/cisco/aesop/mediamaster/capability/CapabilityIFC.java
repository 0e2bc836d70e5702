package com.cisco.aesop.mediamaster.capability;

/**
 * CapabilityIFC gives the basic interface to having a list of capabilities for any object.
 * Capabilities are identified using a 32-bit mask (defined as int) to allow high level flexibility
 * in the use of this technique (versus an enum or list of strings).
 * This has a major caveat that you can only have 32 capabilities before redefining the mask type to be a long.
 *
 */
public interface CapabilityIFC
{
   /**
    * Get the capabilities currently enabled.
    *
    * @return int mask of all capabilities enabled for this link.
    *         Note: This list must be a sub-set of whatever is supported.
    */
   public int getEnabledCapabilities();
   
   /**
    * Get the capabilities currently supported.
    *
    * @return int mask of all capabilities supported for this link.
    */
   public int getSupportedCapabilities();
   
   /**
    * Set the capabilities to enabled by the passed mask.
    *
    * @param mask of capabilities to enable, must be subset of whatever is supported.
    *        Note: The caller should check if this has worked by viewing the results of isCapabilitySupported(mask) after calling this method.
    */
   public boolean setEnabledCapability( int mask );
   
   /**
    * Set the capabilities to supported by the passed mask.
    *
    * @param mask of the capabilities to add / set as supported.
    * @return true if the mask was successfully added.
    *         Note: Once set, these should never be changed, the client must trust this to be a static setup.
    */
   public boolean setSupportedCapability( int mask );
   
   /**
    * Check if the capability mask provided is enabled in this instance.
    * What is enabled may not be the same as what is supported.
    * 
    * @param mask of capabilities to check for enablement on, can be more than one capability.
    * @return true if all the capabilities are enabled, otherwise false.
    */
   public boolean isCapabilityEnabled( int mask );
   
   /**
    * Check if the capability mask provided is supported in this instance.
    *
    * @param mask of capabilities to check for support on, can be more than one capability.
    * @return true if all the capabilities are supported, otherwise false.
    */
   public boolean isCapabilitySupported( int mask );
   
   /**
    * Unset the capabilities enabled by the passed mask.
    *
    * @param mask of capabilities to unset support for, must be subset of whatever is enabled.
    * @return boolean true if the mask was unset successfully.
    */
   public boolean unsetEnabledCapability( int mask );
   
   /**
    * Unset the capabilities supported by the passed mask.
    *
    * @param mask of the capabilities to remove / unset as supported.
    * @return true if the mask was successfully removed.
    */
   public boolean unsetSupportedCapability( int mask );
}
