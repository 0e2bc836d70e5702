/*
 * Renders a list of SummaryItem objects as table rows, each showing a title, a status and a
 * collapsible details block. doStartTag looks up an ArrayList through name, property and scope,
 * writes the OnToggleDetails script once, and then calls printRow for each item. Each item's link
 * passes that item's details div to the script, which shows or hides it. The outer markup is bare
 * tr elements, so the surrounding table comes from the page.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.vmgui.framework.sa.SummaryItem;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class PrintSummaryItemsTag extends TagSupport
{
   private String scope, name, property;

   public int doStartTag() throws JspException
   {
      JspWriter out = pageContext.getOut();
      ArrayList itemsList = (ArrayList)RequestUtils.lookup(pageContext, name, property, scope);
      // When the list is missing, nothing is written, not even the script.
      if (itemsList == null)
         return SKIP_BODY;

      try
      {
         out.println("<script>");
         // Toggles between hidden and the element's default display.
         out.println("function OnToggleDetails(srcElement) {");
         out.println("if (srcElement.style.display == 'none') {");
         out.println("srcElement.style.display = '';");
         out.println("} else {");
         out.println("srcElement.style.display = 'none';");
         out.println("}");
         out.println("}");
         out.println("</script>");

         for (int i = 0; i < itemsList.size(); i++)
         {
            // Every element is cast to SummaryItem.
            SummaryItem item = (SummaryItem)itemsList.get(i);
            printRow(out, item);
         }
      }
      catch (IOException e)
      {
         // Only the message of the IOException is carried into the JspException.
         throw new JspException(e.getMessage());
      }

      return SKIP_BODY;
   }

   private void printRow(JspWriter out, SummaryItem item)
         throws IOException
   {
      out.println("<tr>");
         out.println("<td style='{ border: 1px solid #666666 }'>");
            out.println("<TABLE border='0' cellpadding='4' cellspacing='0' width='100%'>");
               out.println("<tr>");
                  // String.valueOf turns null into the text "null" before filter escapes the HTML.
                  out.println("<td class='ProfileTable' width='50%'><b>" + ResponseUtils.filter(String.valueOf(item.getTitle())) + "</b>:</td>");
                  out.println("<td class='ProfileTable'>" + ResponseUtils.filter(String.valueOf(item.getStatus())) + "</td>");
                  out.println("<td class='ProfileTable' width='25%'>");
                     if (item.isHasDetails())
                       out.println("<a href='javascript:OnToggleDetails(" + "divid" + item.getId() + ")' style='color: #0000FF;'>View/Hide details</a>");
                  out.println("</td>");
               out.println("</tr>");
               out.println("<tr>");
                  out.println("<td colspan='3'>");
                     out.println("<div id='" + "divid" + item.getId() + "'");
                     out.println(" style='display:none; margin-left:0.5em; padding:0.2em;");
                     out.println(" border-style:solid; border-width:1px; border-color:#666699;");
                     out.println(" font-size:smaller; overflow:auto;");
                     // With more than five details, the block gets a fixed 130px height and
                     // scrolls through overflow:auto.
                     if (item.getDetailsLength() > 5)
                       out.println(" height:130px;");
                     out.println("' >");

                        // Writes each detail entry HTML-escaped on its own line.
                        for (int i = 0; i < item.getDetails().size(); i++)
                        {
                           out.println(ResponseUtils.filter(String.valueOf(item.getDetails().get(i))));
                           out.println("<br>");
                        }

                     out.println("</div>");
                  out.println("</td>");
               out.println("</tr>");
            out.println("</table>");
         out.println("</td>");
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
}
