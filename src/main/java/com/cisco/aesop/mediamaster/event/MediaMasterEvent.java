package com.cisco.aesop.mediamaster.event;

import com.cisco.aesop.mediamaster.MMLog;

import java.util.EventObject;

/**
 * MediaMasterEvent is a simple event used to tell anyone listening for information from the MMAgent layer.
 * This will be used to pass along both general and specific messages from the managers to any caller that has
 * registered as a MediaMasterListener.  This will be used for all non-event, but potentially critical information
 * messages.
 * This structure works well with a Manager outside of the Application layer that needs to notify the user of
 * Device, Plug-In, or User actions producing events the Application Layer might need to know about.
 * 
 * Note: This event will be fired off to notify Application Layers of critical or important issues about the media
 *       events being managed, as such it should only be used for truly important information
 *       (result of an action, NOT the action itself).
 *       This also assumes that it is generated on the same thread as the action causing it, if using a
 *       different thread you must add thread safety to the listener implementation.
 * 
 */
public class MediaMasterEvent extends EventObject
{
   /** Local MMLog instance */
   protected static final MMLog _log = MMLog.Factory.getInstance();
   
   /**
    * -1 lies outside the failure range. No constructor sets eventCode_, so it holds 0 rather than
    * NO_CODE unless assigned.
    */
   public static final int NO_CODE = -1;    // Used for non-failure event to ignore or not define.
   
   // Generic Failure Codes
   public static final int NETWORK_FAILURE = 1000; // A Networking error has occurred of some type
   /**
    * Each failure code is the previous one plus 1000: network 1000, player 2000, device 3000,
    * media 4000. Changing one shifts every code after it.
    */
   public static final int PLAYER_FAILURE  = NETWORK_FAILURE + 1000; // A error has occurred processing at Player Layer
   public static final int DEVICE_FAILURE  = PLAYER_FAILURE + 1000;  // A error has occurred processing at Device Layer
   public static final int MEDIA_FAILURE   = DEVICE_FAILURE + 1000;  // A error has occurred processing at Media Layer
   
   
   // Instance Data
   /** Defined type of event (for Listeners to easily recognize), set to use CUSTOM by default (internal use by Description only) */
   public Type eventType_;
   /** Defined code ID of event (for Listeners to easily recognize), not set by any constructor */
   public int eventCode_;
   /** Defined String just like the Player getControlState, in this case its the i18n lookup for the display message */
   public String eventReportKey_;
   /** Defined parameter list for the eventReportKey_ so it can be properly displayed (defaults to zero length array) */
   public Object[] eventReportParameters_;
   
   
   /**
    * Creates a MediaMasterEvent with no information.
    * This will create a MediaMasterEvent of type <code>MediaMasterEvent.Type.CUSTOM</code> and no report key.
    * This type of event is meant to be informational in nature and may not mean anything to any specific Listeners.
    * But all Listeners will be told it has happened so they can see if it is something they need.
    *
    * @param source the object that produced the event.
    */
   public MediaMasterEvent( Object source )
   {
      // All constructors chain into the four-argument one, so the null defaults for parameters and
      // type are applied in one place.
      this( source, null );
   }
   
   /**
    * Creates a MediaMasterEvent with the passed message key.
    * This will create a MediaMasterEvent of type <code>MediaMasterEvent.Type.CUSTOM</code> and no-parameters (zero length array).
    * This type of event is meant to be informational in nature and may not mean anything to any specific Listeners.
    * But all Listeners will be told it has happened so they can see if it is something they need.
    *
    * @param source the object that produced the event.
    * @param eventReportKey if the event is informational only this string is used as the message key to show to the user.
    */
   public MediaMasterEvent( Object source, String eventReportKey )
   {
      this( source, eventReportKey, null );
   }
   
   /**
    * Creates a MediaMasterEvent with the passed message key and related parameters.
    * This will create a MediaMasterEvent of type <code>MediaMasterEvent.Type.CUSTOM</code>.
    * This type of event is meant to be informational in nature and may not mean anything to any specific Listeners.
    * But all Listeners will be told it has happened so they can see if it is something they need.
    *
    * @param source the object that produced the event.
    * @param eventReportKey if the event is informational only this string is used as the message key to show to the user.
    * @param eventReportParameters if the event is informational only these are the parameters to go with the report key to
    *           show to the user.
    */
   public MediaMasterEvent( Object source, String eventReportKey, Object[] eventReportParameters )
   {
      this( source, eventReportKey, eventReportParameters, null );
   }
   
   /**
    * Creates a MediaMasterEvent of the type specified, mostly used (externally) for reporting purposes.
    *
    * @param source the object that produced the event.
    * @param eventReportKey if the event is informational only this string is used as the message key to show to the user.
    * @param eventReportParameters if the event is informational only these are the parameters to go with the report key to
    *           show to the user.
    * @param eventType the type of event to fire, if null the default event type of <code>Type.CUSTOM</code> will be used.
    * @see Type
    */
   public MediaMasterEvent( Object source, String eventReportKey, Object[] eventReportParameters, Type eventType )
   {
      // EventObject throws IllegalArgumentException on a null source.
      super( source );
      
      eventReportKey_ = eventReportKey;
      
      // A null parameter list becomes an empty array, so listeners and the debug log below can
      // read its length without a null check. A non-null array is kept by reference, so later
      // changes by the caller show through the event.
      if ( eventReportParameters == null )
      {
         eventReportParameters_ = new Object[0];
      }
      else
      {
         eventReportParameters_ = eventReportParameters;
      }
      
      // A null type falls back to CUSTOM, so the type is non-null after construction.
      if ( eventType == null )
      {
         eventType_ = Type.CUSTOM;
      }
      else
      {
         eventType_ = eventType;
      }
      
      // The log reads the stored array, not the argument, because the argument may have been null.
      if ( _log.isDebugEnabled() )
      {
         _log.debug( getClass().getName() + "::<Constructor>( Obj, " +
                        eventReportKey + ", Obj[" + eventReportParameters_.length + "]" +
                        ", " + eventType_ + " ) - out" );
      }
   }
   
   /**
    * Gets the String ID of the message.
    * This ID is meant to be used for localization purposes by the application layer.
    * 
    * Note: This method does not give the ACTUAL i18n message to give to the user,
    *       this must be done by the Application Layer instead using the Localization helpers.
    * 
    * @return String ID of the message to be acted on.
    */
   public String getEventReportKey()
   {
      // Null when the event was created without a key.
      return eventReportKey_;
   }
   
   /**
    * Gets the parameters to go with the ID of the message.
    * This ID is meant to be used for localization purposes by the application layer.
    *
    * Note: This method does not give the ACTUAL i18n message to give to the user,
    *       this must be done by the Application Layer instead using the Localization helpers.
    * 
    * @return Object[] parameter list of the message to be acted on.
    */
   public Object[] getEventReportParameters()
   {
      // Returns the stored array itself, so a change made by one listener is seen by every
      // listener after it.
      return eventReportParameters_;
   }
   
   /**
    * Gets the <code>Type</code> of event this instance represents.
    *
    * @return Type representation of the event.
    */
   public Type getEventType()
   {
      return eventType_;
   }
   
   /**
    * Defines a Type of event or class to know how to handle the event.
    * This identifier is mostly used for examining the message to give to the next above layer (higher up then the Application layer).
    *
    */
   public static class Type
   {
      /**
       * Types are compared by name, so these shared constants work as a fixed set of kinds. The
       * protected constructor lets subclasses add more.
       */
      public static final Type ERROR_MSG   = new Type( "ERROR" );
      public static final Type FATAL_MSG   = new Type( "FATAL" );
      public static final Type INFOR_MSG   = new Type( "INFORMATION" );
      public static final Type QUERY_MSG   = new Type( "QUERY" );
      public static final Type WARNG_MSG   = new Type( "WARNING" );
      
      public static final Type CUSTOM   = new Type( "CUSTOM" );    // Used for custom identification (external use by Application Layer only)
      public static final Type SILENT   = new Type( "SILENT" );    // Used for non-message types internally (by Application Layer only)
      
      String nameOrId;
      
      /**
       * nameOrId must not be null, because equals and hashCode call methods on it.
       */
      protected Type( String nameOrId )
      {
         this.nameOrId = nameOrId;
      }

      /**
       * Equality depends on the name only, so a subclass instance named "ERROR" equals ERROR_MSG.
       * Compare with equals rather than ==.
       */
      public boolean equals( Object o )
      {
         if( o != null && o instanceof Type )
         {
            return nameOrId.equals( ( (Type) o).nameOrId );
         }
         
         return false;
      }

      /**
       * Hashes the same name used by equals, so equal Types land in the same hash bucket.
       */
      public int hashCode()
      {
         return nameOrId.hashCode();
      }
      
      /**
       * The debug log in the event constructor prints this name.
       */
      public String toString()
      {
         return nameOrId;
      }
   }
}
