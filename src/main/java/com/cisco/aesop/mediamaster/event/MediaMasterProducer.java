package com.cisco.aesop.mediamaster.event;

/**
 * MediaMasterProducer is the interface that will fire <code>MediaMasterEvents</code> to Object that declare themselves as a
 * <code>MediaMasterListener</code>.
 *
 */
public interface MediaMasterProducer
{
   /**
    * Adds a MediaMasterListener to whoever implements this interface.
    *
    * @param listener the MediaMasterListener to add to the list of people to fire events to.
    * @return boolean true if listener was added, otherwise false.
    * @see MediaMasterListener
    */
   public boolean addMediaMasterListener( MediaMasterListener listener );

   /**
    * Removes an MediaMasterListener from whoever implements this interface.
    *
    * @param listener the MediaMasterListener to remove from the list of people to fire events to.
    * @return boolean true if listener was removed, otherwise false.
    * @see MediaMasterListener
    */
   public boolean removeMediaMasterListener( MediaMasterListener listener );
   
   /**
    * Fires a MediaMasterEvent to all MediaMasterListeners for whoever implements this interface.
    *
    * @param event MediaMasterEvent to fire.
    * @see MediaMasterEvent
    */
   public int[] fireMediaMasterReportEvent( MediaMasterEvent event );
}
