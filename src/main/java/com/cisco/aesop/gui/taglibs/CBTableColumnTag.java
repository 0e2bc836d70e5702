/*
 * Renders a checkbox column inside an enclosing TableTag, in two passes selected by
 * parent.bPrintHeader. In the header pass, doStartTag registers a Column whose header holds a
 * select-all checkbox. It also records the values currently selected in the form bean property
 * named by selectionTypeProperty. In each row pass, doEndTag writes one checkbox that is checked
 * when the row's value is among those recorded values. checkedValues is filled only in the header
 * pass and read only in row passes, so the header pass must run first on the same instance.
 */
package com.cisco.aesop.gui.taglibs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class CBTableColumnTag extends TableColumnTag
{
   private String onClickSelector = "";
   private String onSelectAll = "";
   private String selectionTypeProperty;
   private HashSet checkedValues;

   public CBTableColumnTag()
   {
   }
   public int doStartTag() throws JspException
   {
      // At least one header attribute is required; when both are given, headerKey takes precedence
      // over headerName below.
      if(headerName == null && headerKey == null)
         throw new JspException("Both headerName and headerKey attributes can't be empty.");

      // The enclosing TableTag supplies the pass flag, the column list and the bean names that
      // both doStartTag and doEndTag use.
      parent = (TableTag)findAncestorWithClass(this, com.cisco.aesop.gui.taglibs.TableTag.class);
      if(parent.bPrintHeader)
      {
         // One-based index that makes the select-all checkbox name unique; with two columns
         // already added, the name becomes TableTag_checkAllColumn3.
         int columnNo = parent.column.size() + 1;
         Column column = new Column();
         // The column is not bound to a bean property, because doEndTag writes its cell content
         // itself.
         column.setProperty(null);

         // The select-all box passes itself and the row checkboxes, which are named
         // selectionTypeProperty in the first form, to TableTag_checkAll, and then runs the
         // onSelectAll script.
         String _headerName =
               "<input type='checkbox' name='TableTag_checkAllColumn" + columnNo + "' " +
               "onClick='javascript:TableTag_checkAll(" + "document.forms[0].TableTag_checkAllColumn" +
               columnNo + ", " + "document.forms[0]." + selectionTypeProperty + "); " + onSelectAll + "'>";


         if(headerKey != null)
            _headerName += PropertyUtils.getKeyValue(pageContext, headerKey);
         else
            _headerName += headerName;
         if(tooltipKey != null)
            column.setTooltipName(PropertyUtils.getKeyValue(pageContext, tooltipKey));
         else
            column.setTooltipName(tooltipName);
         column.setHeaderName(_headerName);
         column.setWidth(width);
         column.setKey(headerKey);
         column.setSort(sort);
         column.setCheckboxColumn(true);

         // Searches every scope for the selected values as a String array; a null result leaves
         // the set empty, so no row starts checked.
         String[] values = (String[])RequestUtils.lookup(pageContext, parent.name, selectionTypeProperty, null);

         checkedValues = new HashSet<String>();
         if(values != null)
            checkedValues.addAll(Arrays.asList(values));
         parent.addColumn(column);

      }
      return SKIP_BODY;
   }

   public int doEndTag() throws JspException
   {
      if(!parent.bPrintHeader)
      {
         JspWriter out = pageContext.getOut();
         String checkedString = "";
         // The row's value is the property of the current row bean, which is exposed under the
         // parent table's id.
         String rowData = (String)RequestUtils.lookup(pageContext, parent.getId(), property, null);

         if(checkedValues.contains(rowData))
            checkedString = "checked";
         try
         {
            out.print("<td align='left' width='" + width + "'>");
            // The row checkbox is named after selectionTypeProperty, so submitting the form sends
            // the checked values back under the same property that doStartTag reads.
            out.print("<input type='checkbox' name='" + selectionTypeProperty + "' value='");
            // Only the written value is HTML-escaped; the membership test above uses the raw
            // value.
            out.print(ResponseUtils.filter(rowData) + "' " + checkedString);
            out.print(" onclick='" + onClickSelector + "'>");

            out.println("&nbsp;</td>");
         }
         catch(IOException e)
         {
            throw new JspException(e);
         }
      }
      return EVAL_PAGE;
   }

   public void release()
   {
      // Restores attribute defaults before the instance is reused.
      selectionTypeProperty = null;
      onClickSelector = "";
      onSelectAll = "";
      super.release();
   }

   public String getOnClickSelector()
   {
      return onClickSelector;
   }

   public void setOnClickSelector(String onClickSelector)
   {
      this.onClickSelector = onClickSelector;
   }

   public String getOnSelectAll()
   {
      return onSelectAll;
   }

   public void setOnSelectAll(String onSelectAll)
   {
      this.onSelectAll = onSelectAll;
   }

   public void setSelectionTypeProperty(String selectionTypeProperty)
   {
      this.selectionTypeProperty = selectionTypeProperty;
   }
}
