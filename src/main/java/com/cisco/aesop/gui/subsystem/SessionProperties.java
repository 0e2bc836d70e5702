package com.cisco.aesop.gui.subsystem;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;

public class SessionProperties
{
   public static final String KEY = "com.cisco.aesop.gui.subsystem.SessionProperties";

   /*
    * "Text Boxes" and "List Boxes" should be kept in the ActionForm
    * of DAOxxxEntry, DAOxxxOutline and the like.
    *   >>> NOT in this class.
    */
   private String username;                     // Current logged in username.
   private String password;                     // Current logged in password.
   private boolean isLoggedIn;                  // Current logged in user.

   private Menu   rootmenu;

   private CueAaaIntf cueAAA;

   /*
    * in general URL should redirect the user to the
    *  home page specified here since the Tomcat welcome page should not be used.
    */
   private boolean urlShowDrawers;
   private String  urlHomePage;

   {
      // The instance initializer runs before the constructor body, so every instance starts logged
      // out, with no menu and the default home page.
      isLoggedIn = false;
      rootmenu = null;
      urlShowDrawers = true;
      urlHomePage = "/Common/HomeBody.do";
   }

   public SessionProperties()
   {
      super();
   }


   /**
    * Username and password stay null until set.
    */
   public String getUsername()
   {
      return username;
   }
   public void setUsername(String username)
   {
      this.username = username;
   }


   public String getPassword()
   {
      return password;
   }
   public void setPassword(String password)
   {
      this.password = password;
   }


   public boolean getIsLoggedIn()
   {
      return isLoggedIn;
   }
   public void setIsLoggedIn(boolean value)
   {
      isLoggedIn = value;
   }


   /**
    * Null until setRootMenu is called.
    */
   public Menu getRootMenu()
   {
      return rootmenu;
   }
   public void setRootMenu(Menu value)
   {
      rootmenu = value;
   }


   public CueAaaIntf getCueAAAInterface()
   {
      return cueAAA;
   }

   public void setCueAAAInterface(CueAaaIntf aaaIntf)
   {
      cueAAA = aaaIntf;
   }


   public String getUrlHomePage()
   {
      return urlHomePage;
   }
   public void setUrlHomePage(String value)
   {
      urlHomePage = value;
   }


   public boolean getUrlShowDrawers()
   {
      return urlShowDrawers;
   }
   public void setUrlShowDrawers(boolean value)
   {
      urlShowDrawers = value;
   }


}
