/*
 * Base for objects that keep an ordered list of observers, which callers append to and read back
 * directly.
 */
package com.cisco.aesop.gui.subsystem;

import java.util.ArrayList;

public class GUIObservable
{

   protected ArrayList observers;

   protected GUIObservable()
   {
      observers = new ArrayList();
   }


   public void addObserver(Object obj)
   {
       observers.add(obj);
   }


   public ArrayList getObservers()
   {
      return observers;
   }

}
