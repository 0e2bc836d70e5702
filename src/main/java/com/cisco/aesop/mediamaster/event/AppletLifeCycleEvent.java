package com.cisco.aesop.mediamaster.event;

import com.cisco.aesop.mediamaster.MMLog;

import java.util.EventObject;

/**
 * AppletLifeCycleEvent is a simple event used to mimic the Applet life-cycle events (init, start, stop, destroy).
 * This is meant to be used by any object with information on whether the Media Master is Initialized yet or not.
 * Typically this will be by an Applet to give it's life-cycle events to their Listeners, but could easily be
 * any GUI type, or other life-cycle type object.
 *
 */
public class AppletLifeCycleEvent extends EventObject
{
   /** Local MMLog instance */
   protected static final MMLog _log = MMLog.Factory.getInstance();
   
   /**
    * -1 lies outside the lifecycle range, so it cannot match a real event code.
    */
   public static final int NO_EVENT = -1;     // Used to ignore or not define.
   
   // Lifecycle events for a Java Application
   public static final int CREATE_EVENT  = 1000;  // Notification the the Application process has been created (usually means an associated UI is NOT yet available).
   /**
    * Each code is the previous one plus 1000, in lifecycle order: create 1000, init 2000, start
    * 3000, stop 4000, reset 5000, destroy 6000. Changing one value shifts every code after it.
    */
   public static final int INIT_EVENT    = CREATE_EVENT + 1000;  // Notification that the Application process has been fully initialized and associated UI created.
   public static final int START_EVENT   = INIT_EVENT + 1000;    // Notification that the Application is now ready for use.
   public static final int STOP_EVENT    = START_EVENT + 1000;   // Notification that the Application is going down soon.
   public static final int RESET_EVENT   = STOP_EVENT + 1000;    // Notification that the Application is going down soon, then restarting.
   public static final int DESTROY_EVENT = RESET_EVENT + 1000;   // Notification from the Applet Reference to the Applet that it should now shutdown.
   
   // Instance Data
   /** Defined type of event (for Listeners to easily recognize) */
   public int eventType_;
   /** Localization key of the associated display text to show the user */
   public String  eventL10NKey_;
   
   
   /**
    * Creates an AppletLifeCycleEvent of type NO_EVENT.
    * This type of event is meant to be informational in nature and may not mean anything to any specific Listeners.
    * But all Listeners will be told it has happened so they can see if it is something they need.
    *
    * @param source the object that produced the event.
    * @see #NO_EVENT
    */
   public AppletLifeCycleEvent( Object source )
   {
      // An event made from a source alone carries NO_EVENT and a null localization key.
      this( source, NO_EVENT );
   }
   
   /**
    * Creates an AppletLifeCycleEvent of the type specified.
    *
    * @param source the object that produced the event.
    * @param eventType the type of event to fire.
    * @see #NO_EVENT
    * @see #CREATE_EVENT
    * @see #INIT_EVENT
    * @see #START_EVENT
    * @see #STOP_EVENT
    * @see #RESET_EVENT
    * @see #DESTROY_EVENT
    */
   public AppletLifeCycleEvent( Object source, int eventType )
   {
      this( source, eventType, null );
   }
   
   /**
    * Creates an AppletLifeCycleEvent.
    *
    * @param source the object that produced the event.
    * @param eventType the type of event to fire.
    * @param eventL10NKey the localization key used as the String to describe the event to the user.
    * @see #NO_EVENT
    * @see #CREATE_EVENT
    * @see #INIT_EVENT
    * @see #START_EVENT
    * @see #STOP_EVENT
    * @see #RESET_EVENT
    * @see #DESTROY_EVENT
    */
   public AppletLifeCycleEvent( Object source, int eventType, String eventL10NKey )
   {
      // EventObject throws IllegalArgumentException on a null source, before any field is set.
      super( source );
      
      // The fields are public and not final, so listeners may read or overwrite them directly. The
      // getters return whatever is current.
      eventType_ = eventType;
      eventL10NKey_ = eventL10NKey;
      
      // The guard keeps the message concatenation from running when debug logging is off.
      if ( _log.isDebugEnabled() )
      {
         _log.debug( getClass().getName() + "::<Constructor>( Obj, " +
                        eventType + ", " + eventL10NKey + " ) - out" );
      }
   }
   
   /**
    * Gets the Type of event this instance represents.
    *
    * @return int representation of the event type.
    * @see #NO_EVENT
    * @see #CREATE_EVENT
    * @see #INIT_EVENT
    * @see #START_EVENT
    * @see #STOP_EVENT
    * @see #RESET_EVENT
    * @see #DESTROY_EVENT
    */
   public int getEventType()
   {
      return eventType_;
   }
   
   /**
    * Gets the localization key used to get the event show to users.
    *
    * @return String representation of the event to show to the user.
    */
   public String getEventLocalizationKey()
   {
      return eventL10NKey_;
   }
}
