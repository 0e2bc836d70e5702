// Stands in for the UI tag library's wizard content area: a div for the current step's page.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class WizardContentTag extends UITag
{
    public int doStartTag() throws JspException
    {
        print("<div class='wizardcontent'>");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</div>\n");
        return EVAL_PAGE;
    }
}
