/*
 * Reports fixed class names for the user and group factories and one jar path from which both are
 * served.
 */
package com.cisco.aesop.usermanagement2.customize;

import com.cisco.aesop.usermanagement2.factory.FactoryClassNames;
import com.cisco.aesop.usermanagement2.factory.FndnDefaultFactories;

public class AppCustomFactories extends FndnDefaultFactories implements FactoryClassNames
{
   /**
    * This field is public static but not final, so reassigning it changes what both jar getters
    * return for every instance.
    */
   public static String jarFileName = "file:///usr/lib/java/um2cue.jar";

   public static final String UserFactoryName =
         "com.cisco.aesop.usermanagement2.cue.CUEUserFactory";
   public static final String GroupFactoryName =
         "com.cisco.aesop.usermanagement2.cue.CUEGroupFactory";

   public String getGroupFactoryClassName()
   {
     return GroupFactoryName;
   }

   public String getUserFactoryClassName()
   {
     return UserFactoryName;
   }

   /**
    * Returns the same path as the user-factory jar getter, so both factory classes are expected in
    * that one jar.
    */
   public String getGroupFactoryJarName()
   {
     return jarFileName;
   }

   public String getUserFactoryJarName()
   {
     return jarFileName;
   }

}
