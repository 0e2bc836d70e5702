package com.cisco.aesop.vmgui.common;

/**
 * This class is an interrupt class. After the given time it interrupts
 * the observed thread if that thread is still alive.
 */


public class ThreadInterrupt implements Runnable
{

   private Thread observingThread;
   private int time;
   
   public ThreadInterrupt(Thread httpThread, int time)
   {
   	 observingThread = httpThread;
   	 this.time = time; 
   }
  	 
   /**
    * Waits time milliseconds, then interrupts the target only if it is still alive; if this thread
    * is interrupted first, it quits quietly.
    */
   public void run()
   {    
     try 
     { 
      	Thread.sleep(time);
        if (observingThread.isAlive())
      		observingThread.interrupt();
      }
      catch(InterruptedException ex)
      {
      }
   }
}
