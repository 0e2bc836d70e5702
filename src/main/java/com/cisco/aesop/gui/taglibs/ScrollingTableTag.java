/*
 * TableTag variant with a scrolling content area and no paging. It has no footer and shows the
 * item count in the page-control slot. When a height is given, it also emits a script that
 * realigns the table.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.taglib.ui.TableContentTag;
import com.cisco.taglib.ui.TableDataTag;
import com.cisco.taglib.ui.TablePageControlsTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class ScrollingTableTag extends TableTag
{
    // provide the heightPixel if needed
    private String height = null;

    protected void configureTablePageControls(TablePageControlsTag tpctag)
    {
        // Shows the item count, or nothing when there are no results.
        tpctag.setGroup(noResults ? "" : "showingitems");
    }

    protected void configureTableContent(TableContentTag tctag)
    {
        // Turns on scrolling for the content area.
        tctag.setScroll("true");
    }

    protected void configureTableData(TableDataTag tdtag)
    {
    }

   protected void configureTableFooter() throws JspException
   {
      // will do nothing
   }

   protected void configureTableExtraHTML(JspWriter out) throws IOException
   {
      if (height != null)
      {
         // create javascript event handler so that it'll resize table appropriately
         out.println("<script>");
         out.println("function callbackContentAreaResized(h, w) {");
         // Inserts the tag id and the height into the script unquoted and unescaped, so height
         // must be a valid script expression.
         out.println("  cuesAlignTable('"+id+"', "+height+");");
         out.println("}");
         out.println("</script>");
      }
   }

    public void setHeight(String height)
    {
        this.height = height;
    }
}
