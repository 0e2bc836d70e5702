package com.cisco.aesop.mediamaster.event;

import com.cisco.aesop.mediamaster.MMLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MediaMasterListenerList is a concrete implementation of the MediaMasterProducer interface.
 * This class is meant to be used directly instead of coded when a MediaMasterProducer instance
 * is needed.  This class simplifies management and maintenance of code for this producer.
 *
 * This instance is NOT thread safe, so the usage should not be dispersed across threads during execution.
 * If in need of handling multi-threads add thread safety by extending this class.
 * 
 */
public class MediaMasterListenerList implements MediaMasterProducer
{
   /** Local MMLog instance */
   public static final MMLog _log = MMLog.Factory.getInstance();
   
   /**
    * A single shared result for firing with no listeners. Being empty, callers cannot alter it.
    */
   public static final int[] ZERO_LENGTH_ARRAY = new int[0];
   
   /**
    * A raw list holding only MediaMasterListener instances added through addMediaMasterListener.
    */
   List mmListenerList_;    // Lower level list of the Listeners to fire events to
   
   
   /**
    * <code>MediaMasterListenerList</code> Constructor.
    *
    */
   public MediaMasterListenerList()
   {
      mmListenerList_ = new ArrayList();
   }
   
   /**
    * This acts as a convenience utility to allow easy viewing of the Listeners being maintained.
    * The iterator is over the live list, so it should not be used while the listeners are being changed.
    * @return Iterator over the established Listeners.
    */
   public Iterator getMediaMasterListenerIterator()
   {
      return mmListenerList_.iterator();
   }
   
   /** @see MediaMasterProducer */
   public boolean addMediaMasterListener( MediaMasterListener listener )
   {
      if ( listener == null )
      {
         _log.warn( getClass().getName() + "::addMediaMasterListener() - out" +
                     " - Missing Listener, cannot add to list" );
         
         return false;
      }
      
      // contains uses equals, so a listener equal to one already held is rejected and the method
      // returns false.
      if ( !mmListenerList_.contains( listener ) )
      {
         mmListenerList_.add( listener );
         
         if ( _log.isInfoEnabled() )
         {
            _log.info( getClass().getName() + "::addMediaMasterListener() - out" +
                        " - Listener added to list: " + listener.getClass().getName() );
         }
         
         return true;
      }
      
      _log.warn( getClass().getName() + "::addMediaMasterListener() - out" +
                  " - Listener already in list: " + listener.getClass().getName() );
      
      return false;
   }

   /** @see MediaMasterProducer */
   public boolean removeMediaMasterListener( MediaMasterListener listener )
   {
      if ( listener == null )
      {
         _log.warn( getClass().getName() + "::removeMediaMasterListener() - out" +
                     " - Missing Listener, cannot remove from list" );
         
         return false;
      }
      
      boolean removeSuccess = true;
      
      // The loop stops when remove reports that nothing was taken out, so it cannot spin forever.
      while ( mmListenerList_.contains( listener ) && removeSuccess )
      {
         // Each remove only takes out one occurrence, so repeat until none are left
         removeSuccess = mmListenerList_.remove( listener );
      }
      
      // Removing a listener that was never registered still returns true.
      if ( mmListenerList_.contains( listener ) && !removeSuccess )
      {
         _log.warn( getClass().getName() + "::removeMediaMasterListener() - out" +
                     " - Listener is still in list." );
         
         return false;
      }
      
      if ( _log.isInfoEnabled() )
      {
         _log.info( getClass().getName() + "::removeMediaMasterListener() - out" +
                     " - Listener removed from list." );
      }
      
      return true;
   }

   /** @see MediaMasterProducer */
   public int[] fireMediaMasterReportEvent( MediaMasterEvent event )
   {
      // A null event gives null rather than an empty array, so callers must handle both results.
      if ( event == null )
      {
         _log.warn( getClass().getName() + "::fireMediaMasterReportEvent() - out" +
                     " - Missing Event to fire." );
         
         return null;
      }
      
      if ( mmListenerList_.isEmpty() )
      {
         _log.warn( getClass().getName() + "::fireMediaMasterReportEvent() - out" +
                     " - Missing Listeners to fire Event to." );
         
         return ZERO_LENGTH_ARRAY;
      }
      
      int listenerCount = 0;  // Total Listener Counter
      int firedCount = 0;     // Actual Fired Events
      // Results follow list order: entry i is the return value of the i-th listener fired.
      int[] results = new int[ mmListenerList_.size() ];
      Iterator iter = mmListenerList_.iterator();
      
      while ( iter.hasNext() )
      {
         Object obj = iter.next();
         
         if ( obj instanceof MediaMasterListener )
         {
            MediaMasterListener listener = ( MediaMasterListener )obj;
            if ( listener != null )
            {
               listenerCount++;
               
               // If a listener throws, the exception reaches the caller and listeners after it are
               // not notified. Adding or removing listeners during this callback makes the
               // iterator throw ConcurrentModificationException on the next call.
               results[ firedCount ] = listener.mediaMasterReport( event );
               
               firedCount++;
            }
         }
      }
      
      // When nothing was fired, the shared empty array is returned instead of the zero-filled one.
      if ( firedCount == 0 )
      {
         // No Events were fired
         results = ZERO_LENGTH_ARRAY;
      }
      else if ( firedCount < firedCount )
      {
         // Resize the array down for just the fired events (only sized as the largest needed)
         int[] resized = new int[ firedCount ];
         
         for ( int x = 0; x < firedCount; x++ )
         {
            resized[ x ] = results[ x ];
         }
         results = resized;
      }
      
      if ( _log.isInfoEnabled() )
      {
         _log.info( getClass().getName() + "::fireMediaMasterReportEvent() - out" +
                     " - Fired Count: " + firedCount );
      }
      return results;
   }
}
