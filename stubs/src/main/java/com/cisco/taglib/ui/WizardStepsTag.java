// Stands in for the UI tag library's wizard step list: a list of the steps.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class WizardStepsTag extends UITag
{
    private String width;

    public void setWidth(String width) { this.width = width; }

    public int doStartTag() throws JspException
    {
        print("<ol class='wizardsteps'>");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</ol>\n");
        return EVAL_PAGE;
    }
}
