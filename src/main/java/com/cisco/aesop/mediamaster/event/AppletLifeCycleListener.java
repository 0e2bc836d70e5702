package com.cisco.aesop.mediamaster.event;

import java.util.EventListener;

/**
 * AppletLifeCycleListener interface is for any classes listening for lifecycle style events.
 * The classes using this interface do not need to be Applets.
 * This is very similar to the standard Applet methods (such as init() and start() and stop() and destroy()),
 * but uses a full event, instead of just a method call.
 *
 */

public interface AppletLifeCycleListener extends EventListener
{
   /**
    * Implementing Class method that is fired on Application/Applet lifecycle changes.
    *
    * @param event AppletLifeCycleEvent that defines when this event occurred.
    * @return int like a normal Applet method, result of work, see specific caller for details.
    */
   public int appletLifeCycleEvent( AppletLifeCycleEvent event );
}
