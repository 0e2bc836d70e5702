package com.cisco.aesop.mediamaster.event;

import java.util.EventListener;

/**
 * MediaMasterListener interface is for any classes listening for non-event, but important information generated from
 * other areas of the Media Master.
 * 
 * Note: This will have issues in many application languages due to event queues across application threads.
 *          This structure assumes this event will be notified immediately after it is fired, but this may not happen.
 *          If using a different thread you must add thread safety to the listener implementation.
 * 
 * @see MediaMasterProducer
 * 
 */

public interface MediaMasterListener extends EventListener
{
   /**
    * Implementing Class method that is fired whenever "important" Media Master information is generated.
    * This could mean an issue with the Device or Player Layers or a failure during normal MediaList type usage.
    * 
    * Note: This can be reused across multiple implementations, but you should only have ONE instance of this listener
    *             for ALL producers and managers to avoid issues. E.g. - Chooser Listener for all Devices, in this case only use one of
    *             this type for that global handler.
    * @param event MediaMasterEvent that defines the basic event for something the caller might need to know about (but doesn't cause a direct event).
    * @return int like a normal Java method, result of work (defaults to 0 for success), the result of the work can only
    *           be for what the local process (listener), no global / cumulative results can be returned.
    */
   public int mediaMasterReport( MediaMasterEvent event );
}
