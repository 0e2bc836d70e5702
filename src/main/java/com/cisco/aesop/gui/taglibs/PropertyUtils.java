/*
 * Static helpers for the tags: reading a named property from domain objects or from a scoped bean,
 * and resolving message keys through Struts message resources.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

public class PropertyUtils
{
   /**
    * Known types answer through their own getProperty(name). Any other object is read through a
    * getter built from the name, for example "status" becomes getStatus. Any failure is printed
    * and returns null.
    */
   public static Object getProperty(Object obj, String propName)
   {
      if (obj instanceof AesopSystemObject)
      {
         return ((AesopSystemObject)obj).getProperty(propName);
      }
      else if (obj instanceof AesopSite)
      {
         return ((AesopSite)obj).getProperty(propName);
      }
      else if (obj instanceof AesopEntity)
      {
         return ((AesopEntity)obj).getProperty(propName);
      }
      else
      {
         // use reflection as a last resort
         try
         {
            String methodName = "get"+
                  propName.substring(0, 1).toUpperCase() +
                  propName.substring(1);
            // getDeclaredMethod looks only at methods declared on the runtime class itself, not
            // inherited ones.
            Method method = obj.getClass().getDeclaredMethod(methodName);
            return method.invoke(obj);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      return null;
   }

   public static String getProperty(PageContext pageContext, String name, String prop)
         throws JspException
   {
      // A null scope makes RequestUtils search every scope; the value is converted with toString.
      Object result = RequestUtils.lookup(pageContext, name, prop, null);
      return result.toString();
   }

   public static String getKeyValue(PageContext pageContext, String key)
         throws JspException
   {
      // Resolves the key against the default Struts message resources and locale attribute keys.
      return RequestUtils.message(pageContext, "org.apache.struts.action.MESSAGE", "org.apache.struts.action.LOCALE", key);
   }

}
