package com.cisco.aesop.mediamaster.mp.utility;

public class CapabilityHelper
{
    /** 
     * All functions Flag constant
     */
    public static final int     ALL_ON_INT_MASK         = 0xFFFFFFFF;

    /** 
     * Check that all bits in a given mask are set.
     * @param    flags capabilities capability flags.
     * @param    mask the mask required.
     * @return True of all bits in the mask are set otherwise false.
     */
    public static boolean checkExactMask ( int flags, int mask ) {

        // A mask of 0 always passes. Example: flags 1011 with mask 0011 gives true, and with mask
        // 0110 gives false.
        return ((flags & mask) == mask);
    }

    /** Sets the bits of the given mask onto the capability flags
     * @param flags the capability flags
     * @param mask the mask to set
     * @return the resultant capability flags.
    */
    public static int setExactMask( int flags, int mask ) {

        return flags | mask;
    }

    /** Unsets the bits of the given mask on the capability flags
     * @param flags the capability flags
     * @param mask the mask to unset
     * @return the resultant capability flags.
    */
    public static int unsetExactMask( int flags, int mask ) {

        // XOR with all ones flips the mask, so exactly the mask bits are cleared. Example: flags
        // 1011 without mask 0010 gives 1001.
        return ( flags & ( 0xFFFFFFFF ^ mask ) );
    }
}
