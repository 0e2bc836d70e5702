/*
 * Writes a script that alerts the "feedback" request attribute after a 155 ms setTimeout delay.
 * doStartTag builds the script and passes the message through escapeJavaScript so it can sit
 * inside a single-quoted JavaScript literal.
 */
package com.cisco.aesop.gui.taglibs;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Shows the request attribute "feedback" as a browser alert once the page renders. Nothing is
 * written when the attribute is absent.
 */
public class FeedbackTag extends TagSupport
{
   public int doStartTag() throws JspException
   {
      String feedback = (String)pageContext.getRequest().getAttribute("feedback");
      JspWriter out = pageContext.getOut();

      if(feedback != null)
      {
         try
         {
            out.println("<script>");
            out.println("   setTimeout(function () { alert('" + escapeJavaScript(feedback) + "'); }, 155);");
            out.println("</script>");
         }
         catch (IOException e)
         {
            throw new JspException(e.getMessage());
         }
      }

      return SKIP_BODY;
   }

   private static String escapeJavaScript(String s)
   {
      StringBuilder sb = new StringBuilder(s.length() + 16);
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '<': sb.append("\\u003C"); break;
            case '>': sb.append("\\u003E"); break;
            case '&': sb.append("\\u0026"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
