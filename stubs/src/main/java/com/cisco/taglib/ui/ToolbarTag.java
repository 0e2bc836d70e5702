// Stands in for the UI tag library's toolbar: a div holding its items.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class ToolbarTag extends UITag
{
    public int doStartTag() throws JspException
    {
        print("<div class='toolbar'>");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</div>\n");
        return EVAL_PAGE;
    }
}
