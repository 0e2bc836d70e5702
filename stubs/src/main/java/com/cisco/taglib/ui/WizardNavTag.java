// Stands in for the UI tag library's wizard navigation: Back, Next or Finish, and Cancel links.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class WizardNavTag extends UITag
{
    private String name;
    private String backvalue;
    private String nextvalue;
    private String finishvalue;
    private String cancelonclick;
    private String finishtext = "Finish";

    public void setName(String name) { this.name = name; }
    public void setBackvalue(String backvalue) { this.backvalue = backvalue; }
    public void setNextvalue(String nextvalue) { this.nextvalue = nextvalue; }
    public void setFinishvalue(String finishvalue) { this.finishvalue = finishvalue; }
    public void setCancelonclick(String cancelonclick) { this.cancelonclick = cancelonclick; }
    public void setFinishtext(String finishtext) { this.finishtext = finishtext; }

    public int doStartTag() throws JspException
    {
        print("<div class='wizardnav'>");
        if (backvalue != null) print(" [<a href=\"" + attr(backvalue) + "\">&lt; Back</a>]");
        if (nextvalue != null) print(" [<a href=\"" + attr(nextvalue) + "\">Next &gt;</a>]");
        if (finishvalue != null) print(" [<a href=\"" + attr(finishvalue) + "\">" + finishtext + "</a>]");
        if (cancelonclick != null) print(" [<a href=\"" + attr(cancelonclick) + "\">Cancel</a>]");
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        print("</div>\n");
        return EVAL_PAGE;
    }
}
