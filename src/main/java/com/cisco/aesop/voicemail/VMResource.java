package com.cisco.aesop.voicemail;

/**
 * A shared phone or voice resource that callers wait on before placing an outcall.
 */

public abstract class VMResource {

    /**
     * Pass in a timeout value instead of waiting forever if you're worried 
     * about threads deadlocking.
     * @param milliseconds how much time allowed to wait for phone or voice resources.
     */
    public abstract boolean waitForResource (int milliseconds);
       
    /**    
     * Wait for phone or voice resources till ready to make a outcall.
     */
    public abstract void waitForResource ();

}
