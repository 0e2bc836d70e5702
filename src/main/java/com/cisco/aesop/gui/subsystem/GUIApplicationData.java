package com.cisco.aesop.gui.subsystem;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * This is used to retain information about the GUI application.
 */
public final class GUIApplicationData
{

   /*
    * list of GUISubsystem (s)
    */
   private ArrayList subsystemList;


   /*
    * Hashmap of observables (String key, GUIObservable value)
    */
   private HashMap observables;

   /*
    * Hashmap of page constants (String key, Page value)
    */
   private HashMap pageConstants;

   /*
    * Product Branding Information.
    */
   private GUIProductBranding branding;

   /*
    * Session properties
    */
   private int maxSessions = -1;
   private String helpPagePath = "SAHelp/";


   public GUIApplicationData()
   {
      subsystemList = new ArrayList();
      observables = new HashMap();
      pageConstants = new HashMap();
      branding = new GUIProductBranding();
   }


   /**
    * Returns the live list, not a copy; subsystems are added by changing this list directly.
    */
   public ArrayList getSubsystemList()
   {
      return subsystemList;
   }


   /**
    * A second call with the same key replaces the earlier observable.
    */
   public void addObservable(String key, GUIObservable obj)
   {
      observables.put(key, obj);
   }


   public GUIObservable getObservable(String key)
   {
      return ((GUIObservable)observables.get(key));
   }


   /**
    * A missing key is logged to standard output and null is returned, so callers must check.
    */
   public Page getPageConstant(String key)
   {
     Page p = (Page) pageConstants.get(key);
     if (p == null) {
	System.out.println("PageConstant not found in GUIApplicationData");
     }
     return p;
   }

   public void addPageConstant(String key, Page con)
   {
      pageConstants.put(key, con);
   }

   /**
    * Entries in the map overwrite existing keys; a null map throws NullPointerException.
    */
   public void addPageConstants(HashMap map)
   {
      pageConstants.putAll(map);
   }

   public GUIProductBranding getBranding()
   {
      return this.branding;
   }


   /*
    * SUPPORT METHODS (labeled set/get but syntax is for session properties)
    */
   public void setMaxSessions(int max)
   {
      maxSessions = max;
   }

   public int getMaxSessions()
   {
      return maxSessions;
   }

   public String getHelpPagePath()
   {
      return helpPagePath;
   }

   public void setHelpPagePath(String path)
   {
      helpPagePath = path;
   }

}
