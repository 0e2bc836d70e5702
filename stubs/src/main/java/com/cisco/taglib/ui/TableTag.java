// Stands in for the UI tag library's table tag: an HTML table with a title caption.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class TableTag extends UITag
{
    private String rowSelection = "none";
    private String rowSelectionName;
    private String title;

    public void setRowSelection(String rowSelection) { this.rowSelection = rowSelection; }
    public void setRowSelectionName(String rowSelectionName) { this.rowSelectionName = rowSelectionName; }
    public void setTitle(String title) { this.title = title; }

    boolean isMultiple()
    {
        return "multiple".equalsIgnoreCase(rowSelection);
    }

    String getRowSelectionName()
    {
        return rowSelectionName;
    }

    public int doStartTag() throws JspException
    {
        print("<table id='" + attr(getId()) + "' border='1' cellspacing='0' cellpadding='3'>\n<caption>" + title + "</caption>\n");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</table>\n");
        return EVAL_PAGE;
    }
}
