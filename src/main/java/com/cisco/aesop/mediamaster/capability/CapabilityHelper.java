package com.cisco.aesop.mediamaster.capability;

/**
 * CapabilityHelper is a static class to help with the processing of Capability masks.
 * This class helps with all bit wise operations needed for a using a integer as a full capability mask.
 *
 */
public class CapabilityHelper
{
   /** Integer mask for all set (acts as all on to check masks). */
   public static final int ALL_ON_INT_MASK = 0xffffffff;
   
   /**
    * Checks if an exact mask is on for the specific value examined.
    * This method will return true if that is an exact match for all bits in the mask.
    *
    * @param value the value to look for the mask on.
    * @param mask the mask to look for.
    * @return boolean true if the entire mask is exactly contained in value passed, else false.
    */
   public static boolean checkExactMask( int value, int mask )
   {
      // Every bit of the mask must be present, and a zero mask always matches. For example, value
      // 0x6 with mask 0x2 gives true, but with mask 0x3 gives false.
      return ( value & mask ) == mask;
   }
   
   /**
    * Sets an exact mask in the value passed.
    * This only sets whatever was passed in as the mask, no other unrelated bits changed.
    *
    * @param value the value to set mask in.
    * @param mask the mask to set in value.
    * @return int the value passed with the mask applied, other bits unchanged.
    */
   public static int setExactMask( int value, int mask )
   {
      return value | mask;
   }
   
   /**
    * Unsets an exact mask in the value passed.
    * This only unsets the bits passed in as the mask, no other unrelated bits changed.
    *
    * @param value the value to unset mask in.
    * @param mask the mask to unset in value.
    * @return int the value passed with the unset mask applied, other bits unchanged.
    */
   public static int unsetExactMask( int value, int mask )
   {
      // XOR with all ones is the bitwise NOT of the mask, so only the mask bits are cleared. For
      // example, value 0x7 with mask 0x2 gives 0x5.
      return value & ( ALL_ON_INT_MASK ^ mask );
   }
}
