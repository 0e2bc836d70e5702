// Stands in for the UI tag library's tab: a link to an inactive tab, or the active tab's title over its body.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class TabTag extends UITag
{
    private String title;
    private String active = "false";
    private String onclick;

    public void setTitle(String title) { this.title = title; }
    public void setActive(String active) { this.active = active; }
    public void setOnclick(String onclick) { this.onclick = onclick; }

    public int doStartTag() throws JspException
    {
        print("true".equals(active) ? " [<b>" + title + "</b>]<div class='tab'>" : " [<a href=\"" + attr(onclick) + "\">" + title + "</a>]");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        if ("true".equals(active)) {
            print("</div>");
        }
        return EVAL_PAGE;
    }
}
