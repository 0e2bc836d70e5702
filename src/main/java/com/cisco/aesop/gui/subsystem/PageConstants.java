/*
 * Keeps one static map of String keys to Page values, shared by every caller in the class loader.
 */
package com.cisco.aesop.gui.subsystem;

import java.util.HashMap;

public class PageConstants
{

   /*
    * Contains mappings of String key to Page values
    */
   public static HashMap constants = new HashMap();

   public PageConstants()
   {
   }


   public static Page getPageConstants(String key)
   {
      // A missing key prints a message and returns null.
      Page obj = (Page) constants.get(key);
      if (obj == null) {
	System.out.println("PageConstants mapping not found.");
      }
      return obj;
   }

   public static void addPageConstants(HashMap map)
   {
       // A null map is ignored; existing keys are overwritten.
       if (map != null) {
        constants.putAll(map);
      }
   }

}
