package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.MessageResources;

/**
 * This class allows plug in modules
 * to be notified for login processing
 */

public abstract class LoginObserver {

   /**
    * Observer will perform any required activity during
    * login attempt.
    */
   public String notifyLoginPerform(SessionProperties ssp, LoginForm form, ServletContext sc,
       HttpServletRequest request, HttpServletResponse response, MessageResources resources)
   {
      // The default does nothing and returns null, meaning no return URL. Subclasses override this
      // to act during a login attempt.
      return null;
   }
}
