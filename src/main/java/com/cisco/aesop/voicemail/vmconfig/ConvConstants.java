/*
 * Shared values for conversation settings. It defines 1 and 0 as enabled and disabled, two
 * addressing modes with addressing by name as the default, and the string names under which each
 * setting is identified.
 */
package com.cisco.aesop.voicemail.vmconfig;

/*
 * Constants for conversation settings 
 */
public interface ConvConstants {
    
    public static final int ENABLED = 1;
    public static final int DISABLED = 0;
    
    public static final int ADDR_MODE_NAME = 0;
    public static final int ADDR_MODE_EXTENSION = 1;
    
    public static final int ADDR_MODE_DEFAULT = ADDR_MODE_NAME; // default setting
    
    // setting names
    public static final String ADDRESSING_MODE = "Addressing Mode";
    public static final String MULTI_MSGS_DIFF_MBX = "Multiple Msgs Any Mbx";
    public static final String MULTI_MSGS_SAME_MBX = "Multiple Msgs Same Mbx";
    public static final String PLAY_GDM_SUMMARY = "Play GDM Summary";
    public static final String RECORDING_PROMPT = "Recording Prompt";
    public static final String MSG_PROPERTIES_BRIEF = "Play Brief Msg Properties";
    public static final String MSG_PROPERTIES_DOFW = "Play Day-of-Week Properties";

}
