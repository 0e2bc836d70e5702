// Stands in for the UI tag library's wizard step: one item of the step list, marked by its state.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class WizardStepTag extends UITag
{
    private String state;
    private String caption;

    public void setState(String state) { this.state = state; }
    public void setCaption(String caption) { this.caption = caption; }

    public int doStartTag() throws JspException
    {
        print("<li class='" + state + "'>" + ("active".equals(state) ? "<b>" + caption + "</b>" : caption) + "</li>");
        return SKIP_BODY;
    }
}
