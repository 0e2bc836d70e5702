/*
 * Sorts GUISubsystem objects by their menubar order, ascending or descending as chosen at
 * construction.
 */
package com.cisco.aesop.gui.subsystem;

import java.util.Comparator;

public class SubsystemComparator
implements Comparator
{
    public static final int FIELD_MENUBARORDER  = 0;

    private int field;
    private boolean ascending;

   public SubsystemComparator(int field, boolean ascending)
   {
      super();
      this.field = field;
      this.ascending = ascending;
   }

   /*
    * Orders subsystems by their menubar order.
    */
   public int compare(Object obj1, Object obj2)
   {
      int value = 0;
      // assume both objects are GUISubsystem instances
      GUISubsystem o1 = (GUISubsystem)obj1;
      GUISubsystem o2 = (GUISubsystem)obj2;

      // Orders 10 and 20 give -10, so the first subsystem sorts earlier.
      value = o1.getMenubarOrder() - o2.getMenubarOrder();

       // Negating the difference reverses the order when descending.
       return ascending ? value : -value;
   }
}
