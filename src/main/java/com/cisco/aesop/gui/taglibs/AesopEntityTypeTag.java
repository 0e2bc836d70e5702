/*
 * Writes a localized label naming the kind of entity found for the enclosing table. The table's id
 * is used as the name of a page attribute holding an AesopEntity, whose runtime type selects a
 * message key. The text comes from the Struts message resources for the current locale. If no
 * entity is found, nothing is printed, and the tag body is always skipped.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.RequestUtils;

public class AesopEntityTypeTag
   extends TagSupport
{
   private String name;
   private String property;

   public int doStartTag()
      throws JspException
   {
      JspWriter out = pageContext.getOut();
      // The enclosing TableTag's id names the attribute to look up; a null scope makes the Struts
      // lookup search every scope in turn.
      TableTag table = (TableTag)findAncestorWithClass(this, TableTag.class);
      String tableid = table.getId();
      AesopEntity obj = (AesopEntity)RequestUtils.lookup(pageContext, tableid, null);      

      // No entity under that name means no output at all.
      if (obj == null)
      {
         return SKIP_BODY;
      }
      try     
      {
         // Checks run top to bottom and the first matching type wins, so a subtype must be tested
         // before any supertype it extends.
         if (obj instanceof LocalUser) 
         {
            out.println(getKeyValue("LBL_USER"));
         }         
         else if (obj instanceof AesopGroup)
         {
            out.println(getKeyValue("LBL_GROUP"));
         }
         else if (obj instanceof RemoteUser) 
         {
            out.println(getKeyValue("profile.remote.users.label"));
         }
         else if (obj instanceof AesopBlindAddress)    
         {
            out.println(getKeyValue("profile.remote.addr.label"));
         }
         else if (obj instanceof AesopGDM)    
         {
            out.println(getKeyValue("user.gdmailbox"));
         }
         else if (obj instanceof AesopPublicList)
         {
            out.println(getKeyValue("dlist.pub.edit.title"));
         }
         else if (obj instanceof AesopPrivateList)
         {
            out.println(getKeyValue("dlist.pri.edit.title"));
         }
         else if (obj instanceof ExternalUser)       
         {
            out.println(getKeyValue("nonsubscriber.title"));
         }	
         else
         {
            // Fallback text is written as-is, not looked up.
            out.println("Unknown");
         }
      }
      catch (IOException ioe){}
      // Any body content between the tag's start and end is ignored.
      return SKIP_BODY;

   }

   /**
    * Resolves the key against the message resources stored under the Struts messages key, using
    * the locale saved under the Struts locale key.
    */
   private String getKeyValue(String key)
      throws JspException
   {
      return RequestUtils.message(pageContext, Globals.MESSAGES_KEY, 
                                  Globals.LOCALE_KEY, key);
   }

   /**
    * Getter for property name.
    * @return Value of property name.
    */
   public String getName()
   {
      return this.name;
   }

   /**
    * Setter for property name.
    * @param name New value of property name.
    */
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Getter for property property.
    * @return Value of property property.
    */
   public String getProperty()
   {
      return this.property;
   }

   /**
    * Setter for property property.
    * @param property New value of property property.
    */
   public void setProperty(String property)
   {
      this.property = property;
   }
}
