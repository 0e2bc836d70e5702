package com.cisco.aesop.mediamaster.capability;

/**
 * Capabilities is a simple direct support class to the <code>CapabilityIFC</code> interface.
 * This class provides the following functionality for this capability link:
 * <li>Can track what is supported by the implementing object.</li>
 * <li>Can track what is enabled for the implementing object.</li>
 * 
 * Note: This is a very basic implementation that does NOT ensure that what is enabled is also supported.
 */
public class Capabilities implements CapabilityIFC
{
   // Constant Data
   public static final int DEFAULT_ALL_OFF = 0; // No capabilities supported or enabled
   
   // Instance Data
   protected int capabilitySupport; // Mask the represents what is supported.
   protected int capabilityEnabled; // Mask the represents what is enabled.
   
   /**
    * Creates a basic Capabilities object with no support or enablement.
    * 
    */
   public Capabilities()
   {
      this( DEFAULT_ALL_OFF, DEFAULT_ALL_OFF );
   } 
   
   /**
    * Creates a basic Capabilities object with the suggested support and enablement settings.
    * These settings are just used as the initial values as there is no check of what is
    * supported or enabled during this process.
    *
    * @param capabilitySupport the capabilities supported.
    * @param capabilityEnabled the capabilities enabled.
    */
   public Capabilities( int capabilitySupport, int capabilityEnabled )
   {
      this.capabilitySupport = capabilitySupport;
      this.capabilityEnabled = capabilityEnabled;
   }
   
   /** @see CapabilityIFC#getEnabledCapabilities() */
   public int getEnabledCapabilities()
   {
      return capabilityEnabled;
   }
   
   /** @see CapabilityIFC#getSupportedCapabilities() */
   public int getSupportedCapabilities()
   {
      return capabilitySupport;
   }
   
   /** @see CapabilityIFC#setEnabledCapability(int) */
   public boolean setEnabledCapability( int capability )
   {
      // OR-ing adds the bits and keeps any already enabled. Support is not checked, so
      // isCapabilityEnabled may still report false for these bits.
      capabilityEnabled = CapabilityHelper.setExactMask( capabilityEnabled, capability );
      
      // True once every bit of the mask is set, so it is always true here. A zero mask also
      // matches.
      return CapabilityHelper.checkExactMask( capabilityEnabled, capability );
   }
   
   /** @see CapabilityIFC#setSupportedCapability(int) */
   public boolean setSupportedCapability( int capability )
   {
      capabilitySupport = CapabilityHelper.setExactMask( capabilitySupport, capability );
      
      return isCapabilitySupported( capability );
   }
   
   /** @see CapabilityIFC#isCapabilityEnabled(int) */
   public boolean isCapabilityEnabled( int capability )
   {
      // An enabled bit counts only if it is also supported. For example, with supported 0x1 and
      // enabled 0x3, isCapabilityEnabled(0x2) is false.
      if ( isCapabilitySupported( capability ) )
      {
         return CapabilityHelper.checkExactMask( capabilityEnabled, capability );
      }
      
      return false;
   }
   
   /** @see CapabilityIFC#isCapabilitySupported(int) */
   public boolean isCapabilitySupported( int capability )
   {
      return CapabilityHelper.checkExactMask( capabilitySupport, capability );
   }

   /** @see CapabilityIFC#unsetEnabledCapability(int) */
   public boolean unsetEnabledCapability( int capability )
   {
      // Clears only the mask bits and leaves support alone, so the capability can be enabled again
      // later.
      capabilityEnabled = CapabilityHelper.unsetExactMask( capabilityEnabled, capability );
      
      return !CapabilityHelper.checkExactMask( capabilityEnabled, capability );
   }

   /** @see CapabilityIFC#unsetSupportedCapability(int) */
   public boolean unsetSupportedCapability( int capability )
   {
      // The enabled mask is left as is. Those bits then read false through isCapabilityEnabled but
      // still appear in getEnabledCapabilities.
      capabilitySupport = CapabilityHelper.unsetExactMask( capabilitySupport, capability );
      
      return !isCapabilitySupported( capability );
   }
}
