/*
 * Holds the product's name, family, version and add-on package list as plain get/set properties,
 * grouped into one object.
 */
package com.cisco.aesop.gui.subsystem;

import java.util.ArrayList;

/*
 * This class contains branding information about the product.
 */
public class GUIProductBranding
{

   private String productName; // Full product name.
   private String productFamily;
   private String productVersion;
   private ArrayList productAddOnPackages;


   /**
    * Every field starts as an empty string or empty list, so getters return non-null values until
    * a setter stores null.
    */
   public GUIProductBranding()
   {
      this.productFamily = "";
      this.productName = "";
      this.productVersion = "";
      this.productAddOnPackages = new ArrayList();
   }

   public String getProductName()
   {
      return this.productName;
   }


   public void setProductName(String name)
   {
      this.productName = name;
   }


   /**
    * Returns the stored list itself, so changes the caller makes show up here.
    */
   public ArrayList getProductAddOnPackages()
   {
      return this.productAddOnPackages;
   }


   /**
    * Replaces the list reference; the caller's list is kept, not copied.
    */
   public void setProductAddOnPackages(ArrayList pkgs)
   {
      this.productAddOnPackages = pkgs;
   }

   public String getProductFamily()
   {
      return this.productFamily;
   }

   public void setProductFamily(String name)
   {
      this.productFamily = name;
   }

   public String getProductVersion()
   {
      return this.productVersion;
   }

   public void setProductVersion(String version)
   {
      this.productVersion = version;
   }


}
