/*
 * Paging variant of TableTag that takes the page number and page size from the request parameters
 * PagingTableTag_first and PagingTableTag_per. configureTablePageControls turns them into
 * currentPage, itemPerPage, totalPages, firstItem and lastItem. configureTableData,
 * configureTableFooter and configureTableExtraHTML read those stored values. The hidden fields and
 * the appPagingTableCallback script write the chosen page and size back into the first form and
 * submit it, and the next request reads them again.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.taglib.ui.TableContentTag;
import com.cisco.taglib.ui.TableDataTag;
import com.cisco.taglib.ui.TableFooterTag;
import com.cisco.taglib.ui.TablePageControlsTag;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class PagingTableTag extends TableTag
{
    /**
     * -1 means every row is shown on a single page.
     */
    private int itemPerPage;
    private int currentPage;
    private int totalPages;
    private boolean showPageSizeChooser;

    public PagingTableTag()
    {
        showPageSizeChooser = true;
    }

    protected void initialize()
    {
        super.initialize();
        currentPage = 1;
        itemPerPage = 10;
    }

    protected void configureTablePageControls(TablePageControlsTag tpctag)
    {
        ServletRequest request = pageContext.getRequest();

        // With the chooser on, the controls use the rows-per-page group; otherwise they show the
        // item count, or nothing when there are no results.
        tpctag.setGroup(showPageSizeChooser ? "rowsper" : noResults ? "" : "showingitems");

        // get the current page
        try
        {
           // A missing parameter (null) or a non-numeric one makes parseInt throw
           // NumberFormatException, and the catch below falls back to page 1.
           currentPage = Integer.parseInt(request.getParameter("PagingTableTag_first"));
        }
        catch (RuntimeException e)
        {
           currentPage = 1;
        }

        try
        {
            String s = request.getParameter("PagingTableTag_per");
            // An absent parameter gives 10 rows; zero or an unparsable value switches to show-all
            // (-1).
            itemPerPage = (s == null) ? 10 : Integer.parseInt(s);
            if (itemPerPage == 0)
                itemPerPage = -1;
        }
        catch (RuntimeException ex)
        {
            itemPerPage = -1;
        }

        // get the number of total pages
        int size = collection.size();
        // Ceiling division: 25 items at 10 per page gives 2 + 1 = 3 pages. With -1 the result is
        // negative, and the show-all branch overwrites it.
        totalPages = size / itemPerPage + (size % itemPerPage != 0 ? 1 : 0);

        // Pages are used only when the chooser is shown and the page size is real; with the
        // chooser hidden, the whole collection is always shown.
        if (showPageSizeChooser && itemPerPage != -1)
        {
           // The upper clamp runs before the lower one, so an empty collection (0 pages) ends on
           // page 1 rather than page 0.
           if (currentPage > totalPages)
           {
              currentPage = totalPages;
           }
           if (currentPage < 1)
           {
              currentPage = 1;
           }

           // Builds a one-based, inclusive range: page 3 at 10 per page over 25 items gives
           // firstItem 21, and lastItem 30 is capped to 25.
           firstItem = (currentPage-1) * itemPerPage + 1;
           lastItem = firstItem + itemPerPage - 1;
           if (lastItem > size)
              lastItem = size;

           tpctag.setRowsperpage(String.valueOf(itemPerPage));
        }
        else
        {
           // Show-all mode is a single page that spans every item.
           currentPage = 1;
           totalPages = 1;
           firstItem = 1;
           lastItem = size;
           itemPerPage = -1;

           tpctag.setRowsperpage("all");
        }
    }


    protected void configureTableContent(TableContentTag tctag)
    {
    }

    protected void configureTableData(TableDataTag tdtag)
    {
        // Converts the one-based firstItem into a start offset; display receives -1 in show-all
        // mode.
        tdtag.setFirst(""+(firstItem-1));
        tdtag.setDisplay(""+itemPerPage);
    }

   protected void configureTableFooter() throws JspException
   {
      JspWriter out = pageContext.getOut();

      if(showPageSizeChooser)
      {
         // The footer tag is driven by hand in the container's order: set the page context and
         // parent, call doStartTag, repeat the body while doAfterBody returns EVAL_BODY_AGAIN,
         // then call doEndTag and release.
         TableFooterTag footertag = new TableFooterTag();
         footertag.setPageContext(pageContext);
         footertag.setParent(tableTag);

         footertag.doStartTag();

         try
         {
         do
         {
            // Each body pass writes a row of paging controls for the range computed in
            // configureTablePageControls.
            out.write("<tr><td nowrap='yes' align='right' valign='top'>");
            TablePageControlsTag tpctag1 = new TablePageControlsTag();
            tpctag1.setPageContext(pageContext);
            tpctag1.setParent(footertag);
            tpctag1.setGroup("paging");
            tpctag1.setFirstitem(String.valueOf(firstItem));
            tpctag1.setLastitem(String.valueOf(lastItem));
            tpctag1.setTotalitems(String.valueOf(collection.size()));
            tpctag1.setRowsperpage(String.valueOf(itemPerPage));
            tpctag1.setTotalpages(String.valueOf(totalPages));
            tpctag1.setCurrentpage(String.valueOf(currentPage));
            tpctag1.doStartTag();
            tpctag1.doEndTag();
            tpctag1.release();
            out.println("</td></tr>");
         } while (footertag.doAfterBody()==TagSupport.EVAL_BODY_AGAIN);

         }
         catch (IOException e)
         {
            throw new JspException(e);
         }

         footertag.doEndTag();
         footertag.release();
      }
   }

   protected void configureTableExtraHTML(JspWriter out) throws IOException
   {
      // These field names must match the getParameter calls, because they carry the page state
      // into the next request.
      out.println("<input type='hidden' name='PagingTableTag_first' value='" + currentPage + "' />");
      out.println("<input type='hidden' name='PagingTableTag_per' value='" + itemPerPage + "' />");

      out.println("<script>");
      out.println("function appPagingTableCallback(id, first, per)");
      out.println("{");
      out.println("  if (first == null || first == \"\")");
      out.println("  {");
      out.println("     alert(\"Invalid page number\");");
      out.println("     return false;");
      out.println("  }");
      out.println("  if (isNaN(first))");
      out.println("  {");
      out.println("     alert(\"Invalid page number\"); ");
      out.println("     return false;");
      out.println("  }");
      // The script maps "all" to -1, the value the server side uses for show-all.
      out.println("  if (per == \"all\")");
      out.println("  {");
      out.println("     per = -1;");
      out.println("  }");
      out.println("  else if (isNaN(per))");
      out.println("  {");
      out.println("     alert(\"Invalid 'Rows Per Page'\");");
      out.println("     return false;");
      out.println("  }");
      out.println("  var ff = document.forms[0];");
      out.println("  ff.PagingTableTag_first.value = first");
      out.println("  ff.PagingTableTag_per.value = per;");
      out.println("  ff.submit();");
      out.println("}");
      out.println("</script>");
   }

   public boolean getShowPageSizeChooser()
   {
      return showPageSizeChooser;
   }

   public void setShowPageSizeChooser(boolean showPageSizeChooser)
   {
      this.showPageSizeChooser = showPageSizeChooser;
   }
}
