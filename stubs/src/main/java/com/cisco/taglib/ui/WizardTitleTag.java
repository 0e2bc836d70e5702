// Stands in for the UI tag library's wizard title: a heading around its buffered body.
package com.cisco.taglib.ui;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class WizardTitleTag extends UITag
{
    public int doStartTag()
    {
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException
    {
        print("<h3>" + (bodyContent == null ? "" : bodyContent.getString()) + "</h3>\n");
        return EVAL_PAGE;
    }
}
