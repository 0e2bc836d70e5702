// Stands in for the UI tag library's table row: a tr, with a selection checkbox when the table selects rows.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class TableRowTag extends UITag
{
    private String header = "false";
    private String selectionValue;
    private String selected = "false";

    public void setHeader(String header) { this.header = header; }
    public void setSelectionValue(String selectionValue) { this.selectionValue = selectionValue; }
    public void setSelected(String selected) { this.selected = selected; }

    public int doStartTag() throws JspException
    {
        print("<tr>");
        TableTag t = table();
        if (t != null && t.isMultiple()) {
            print("true".equals(header) ? "<th></th>" : "<td><input type='checkbox' name='" + attr(t.getRowSelectionName())
                  + "' value='" + attr(selectionValue) + "'" + ("true".equals(selected) ? " checked" : "") + "></td>");
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</tr>\n");
        return EVAL_PAGE;
    }
}
