package com.cisco.aesop.voicemail;

/**
 * Object to manage voice resources.
 * This class hands out the shared phone outcall and voice port resources.
 */
public class VMResourceManager {

    /**
    * Constants to differentiate between phone outcall vs voice resource
    */
    public static final int  PHONE_OUTCALL = 1;
    public static final int  VOICE_PORT = 2;

    /**
    * Limit the number of outcall sessions the system will consider handling at one time.
    */ 
    public static final int MAX_NUM_OUTCALL_SESSIONS = 2;
    
    /**
    * Limit the number of times we will hold retry to acquire the phone outcall line 
    */ 
    public static final int MAX_PHONE_RETRY_COUNT = 25;


    /**
     * Each resource is a single shared instance, created on first request under lock.
     */
    private static VMResourceOutCall outcall = null;
    private static VMResourceVoicePort voiceport = null;
    private static Object lock = new Object(); //sync puropose


    /**
    * Returns the shared resource of the given type, creating it on first use
    * @param type of resource (PHONE OUTCALL or VOICE PORT)
    * @return the resource, or null for an unknown type
    */
    public static VMResource getResource(int type) throws VMException {
        if ( type == PHONE_OUTCALL) {
            Debug.log("VMResource::getResource",3,"VMResource::getResource phone outcall  ");
            // Creation is guarded so concurrent first calls cannot make two instances.
            synchronized(lock) {
                if (outcall == null)
                    outcall = new VMResourceOutCall();
            }
            return outcall;
        } else if ( type == VOICE_PORT) {
            Debug.log("VMResource::getResource",3,"VMResource::getResource voice port  ");
            synchronized(lock) {
                if (voiceport == null)
                    voiceport = new VMResourceVoicePort();
            }
            // Any type other than PHONE_OUTCALL or VOICE_PORT returns null rather than throwing.
            return voiceport;
        }  else
            return null;
    }
}
