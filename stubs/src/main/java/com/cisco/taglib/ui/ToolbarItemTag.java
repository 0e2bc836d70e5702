// Stands in for the UI tag library's toolbar item: a link with the item's caption and tooltip.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class ToolbarItemTag extends UITag
{
    private String image;
    private String onclick;
    private String caption;
    private String tooltip;

    public void setImage(String image) { this.image = image; }
    public void setOnclick(String onclick) { this.onclick = onclick; }
    public void setCaption(String caption) { this.caption = caption; }
    public void setTooltip(String tooltip) { this.tooltip = tooltip; }

    public int doStartTag() throws JspException
    {
        print(" [<a id='" + attr(getId()) + "' href=\"" + attr(onclick) + "\" title=\"" + attr(tooltip) + "\">" + caption + "</a>]");
        return SKIP_BODY;
    }
}
