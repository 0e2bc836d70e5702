// Stands in for the UI tag library's tab set: a div holding the tabs.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class TabsetTag extends UITag
{
    public int doStartTag() throws JspException
    {
        print("<div class='tabset' id='" + attr(getId()) + "'>");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</div>\n");
        return EVAL_PAGE;
    }
}
