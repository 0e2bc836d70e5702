package com.cisco.aesop.gui.subsystem;

/*
 * This is the abstract base class to be extended by various subsystems in the GUI
 * application.  Each subsystem should be derived from this class.
 */
public abstract class GUISubsystem
{

   /**
    * this used to determine the relative placement of this subsystems menu
    * appearing on the menubar.  Higher values indicate closer to the right.
    */
   protected int menubarOrder = 10;

   /*
    * Webapp init.  This should perform the following:
    *  o Validate external subsystems APIs.
    *  o Initialize the monitoring streams.
    *  o Create the struts ActionMappings (and point them to the forwards).
    */
   public abstract void init(GUIApplicationData instance);

   /*
    * Webapp shutdown.
    */
   public abstract void destroy(GUIApplicationData instance);

   /*
    * Session pre-login.  Called once per session.  This used to create an ActionForm
    * representing the GUISessionData and its companion class DAOGUISessionData.
    * It is also used to set constants used by the login page,.
    */
   public void initializeSessionPreLogin(SessionProperties sessionproperties)
   {}

   /*
    * Session login.  Called once per session upon user login.  This should perform the following:
    *  o Add the MenuBar.Item at MenuOrder.
    */
   public void initializeMenubar(Menu menubar, SessionProperties sessionproperties)
   {}

   /*
    * This should be used to add itself as an observer of other subsystems.
    * NOTE: Must be done after init and before any sessions initialize.
    */
   public void initializeObservables(GUIApplicationData instance)
   {}

   /*
    * This should be used to add the subsystem's page constants.
    */
   public void initializePageConstants(GUIApplicationData instance)
   {}

   /**
    * Final so subclasses cannot override it; SubsystemComparator uses this value to order
    * subsystems.
    */
   public final int getMenubarOrder()
   {
       return menubarOrder;
   }

   /**
    * Accepts any int, including negatives; equal values compare as equal.
    */
   public final void setMenubarOrder(int menubarOrder)
   {
       this.menubarOrder = menubarOrder;
   }

}
