// Stands in for the UI tag library's sortable column header: a link that calls the table's sort callback.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class SortableColumnTag extends UITag
{
    private String sorted = "";

    public void setSorted(String sorted) { this.sorted = sorted; }

    public int doStartTag() throws JspException
    {
        String table = table() == null ? "" : table().getId();
        print("<a href=\"javascript:TableTag_" + table + "_callbackSortTableColumn('" + getId() + "', '" + sorted + "', 0, null)\">");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</a>" + ("ascending".equals(sorted) ? " &#9650;" : "descending".equals(sorted) ? " &#9660;" : ""));
        return EVAL_PAGE;
    }
}
