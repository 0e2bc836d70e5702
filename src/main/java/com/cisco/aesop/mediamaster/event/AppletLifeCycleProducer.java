package com.cisco.aesop.mediamaster.event;

/**
 * AppletLifeCycleProducer is the interface that will fire lifecycle events to Object that declare themselves as a
 * AppletLifeCycleListener.
 *
 */
public interface AppletLifeCycleProducer
{
   /** Zero Length Array static definition for efficiency, this should be reused as much as possible instead of generating. */
   public static final int[] ZERO_LENGTH_ARRAY = new int[0];
   
   /**
    * Adds an AppletLifeCycleListener to whoever implements this interface.
    *
    * @param listener the AppletLifeCycleListener to add to the list of people to fire events to.
    * @return boolean true if listener was added, otherwise false.
    * @see AppletLifeCycleListener
    */
   public boolean addAppletLifeCycleListener( AppletLifeCycleListener listener );

   /**
    * Removes an AppletLifeCycleListener from whoever implements this interface.
    *
    * @param listener the AppletLifeCycleListener to remove from the list of people to fire events to.
    * @return boolean true if listener was removed, otherwise false.
    * @see AppletLifeCycleListener
    */
   public boolean removeAppletLifeCycleListener( AppletLifeCycleListener listener );
   
   /**
    * Fires a AppletLifeCycleEvent to all AppletLifeCycleListeners for whoever implements this interface.
    *
    * @param event AppletLifeCycleEvent to fire.
    * @see AppletLifeCycleEvent
    */
   public int[] fireAppletLifeCycleEvent( AppletLifeCycleEvent event );
}
