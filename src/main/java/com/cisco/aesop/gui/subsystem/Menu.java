/*
 * Keeps menu items in ascending sort-key order as they are inserted, finds items by key, and
 * creates nested submenus on demand.
 */
package com.cisco.aesop.gui.subsystem;

import java.util.ArrayList;

/*
 * A list of menu items kept ordered by sort key.
 */
public class Menu
{

   private ArrayList items;

   public Menu()
   {
      super();
      this.items = new ArrayList();
   }

   public Menu(ArrayList menuItems)
   {
      super();
      // Keeps the caller's list as the backing store, without re-sorting it.
      this.items = menuItems;
   }

   public void add(MenuItem item)
   {
      MenuItem menuItem = null;
      int i = 0;
      boolean inserted = false;

      // Steps past every item whose key is less than or equal to the new one, so equal keys stay
      // in insertion order; adding "b" to "a","c" stops at 1.
      while(i < items.size()
            && item.getSortKey().compareTo(((MenuItem)items.get(i)).getSortKey()) >= 0)
      {
         ++i;
      }

      items.add(i, item);
   }

   public MenuItem get(String key)
   {
      MenuItem menuItem = null;
      int i = 0;
      for(i=0; i < items.size(); ++i)
      {
         menuItem = (MenuItem)items.get(i);
         if(menuItem.getKey().equals(key))
         {
            return menuItem;
         }
      }
      return null; // item NOT found
   }

   public Menu lookupOrCreateMenu(String label, String key)
   {
      // Matches the label against item keys; if none match, a new item with an empty submenu is
      // inserted in sort order.
      MenuItem parent = get(label);
      if(parent == null)
      {
         parent = new MenuItem(label, key, new Menu(new ArrayList()));
         add(parent);
      }
      return parent.getSubMenu();
   }

   public int size()
   {
     return items.size();
   }

   public MenuItem get(int idx)
   {
      return (MenuItem)items.get(idx);
   }

}
