/*
 * Renders a table of user names with optional password and PIN columns. doStartTag reads two flag
 * attributes into showPassword and showPin. printHeader and the row loop both consult those flags,
 * so the header and every row have the same columns. The user list comes from the name, property
 * and scope lookup, and each element is cast to AVMUser.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.vmgui.core.AVMUser;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class PrintUserPasswordsTag extends TagSupport
{
   private String scope, name, property;
   private String passwordFlag, pinFlag;
   private boolean showPassword = false;
   private boolean showPin = false;

   public int doStartTag() throws JspException
   {
      JspWriter out = pageContext.getOut();
      // When the bean itself is absent in the scope, nothing is written.
      if(RequestUtils.lookup(pageContext, name, scope) == null)
         return SKIP_BODY;

      // Resetting the flags on each call keeps a value from an earlier use of the instance from
      // surviving when the flag attribute is missing.
      showPassword = false;
      showPin = false;
      try
      {
         // The flag is the scoped attribute named by passwordFlag, and any case of "true" enables
         // the column. If the attribute is missing, the null value throws, the exception is
         // ignored, and showPassword stays false.
         String value = (String)RequestUtils.lookup(pageContext, passwordFlag, null, scope);
         showPassword = value.equalsIgnoreCase("true");
      } catch(Exception e)
      { //data not there in the request. dont do anything
      }
      try
      {
         // pinFlag controls the PIN column by the same rule as the password flag.
         String value = (String)RequestUtils.lookup(pageContext, pinFlag, null, scope);
         showPin = value.equalsIgnoreCase("true");
      } catch(Exception e)
      { //data not there in the request. dont do anything
      }

      // Expects the bean property to be an ArrayList of users.
      ArrayList users = (ArrayList)RequestUtils.lookup(pageContext, name, property, scope);
      String rowClass = "";

      try
      {
         printHeader(out);

         for(int i = 0; i < users.size(); i++)
         {
            AVMUser user = (AVMUser)users.get(i);
            // Row index 0 gets the odd class, because it counts as row 1: 0 becomes Odd, 1 becomes
            // Even, and so on.
            rowClass = (i&1) == 0 ? "cuesTableRowOdd" : "cuesTableRowEven";
            out.println("<tr class='" + rowClass + "'>");
            // Each cell value is converted with String.valueOf and HTML-escaped.
            out.println("<td>" + ResponseUtils.filter(String.valueOf(user.getUsername())) + "</td>");
            if(showPassword)
               out.println("<td>" + ResponseUtils.filter(String.valueOf(user.getPassword())) + "</td>");
            if(showPin)
               out.println("<td>" + ResponseUtils.filter(String.valueOf(user.getPIN())) + "</td>");
            out.println("</tr>");
         }
         // Closes the table that printHeader left open.
         out.println("</table>");
      } catch(IOException e)
      {
         throw new JspException(e.getMessage());
      }
      return SKIP_BODY;
   }

   private void printHeader(JspWriter out)
         throws IOException, JspException
   {
      out.println("<table border='0' cellspacing='0' class='cuesTableTitleContainer'>");
      // The title table is self-contained; only the data table opened next stays open.
      out.println("<tr><td class='cuesTableTitle' width='100%'><nobr>"
            + PropertyUtils.getKeyValue(pageContext, "iw.status.autogentext")
            + "</nobr></td><td class='cuesTablePagingArea'>&nbsp;&nbsp;</td></tr></table>");
      out.println("<table border='0' cellspacing='0' cellpadding='0' class='cuesTableNonscrollable'>");
      out.println("<TR>");

      // user
      out.println("<th>" + PropertyUtils.getKeyValue(pageContext, "LBL_ALIAS") + "</th>");

      //password if required
      if(showPassword)
      {
         out.println("<th>" + PropertyUtils.getKeyValue(pageContext, "LBL_PROUSRPOPPASSWORD") + "</th>");
      }

      //pin if required
      if(showPin)
      {
         out.println("<th>" + PropertyUtils.getKeyValue(pageContext, "user.pin") + "</th>");
      }

      out.println("</tr>");
   }

   public String getScope()
   {
      return scope;
   }

   public void setScope(String s)
   {
      scope = s;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String s)
   {
      name = s;
   }

   public String getProperty()
   {
      return property;
   }

   public void setProperty(String s)
   {
      property = s;
   }

   public String getPasswordFlag()
   {
      return passwordFlag;
   }

   public void setPasswordFlag(String s)
   {
      passwordFlag = s;
   }

   public String getPinFlag()
   {
      return pinFlag;
   }

   public void setPinFlag(String s)
   {
      pinFlag = s;
   }
}
