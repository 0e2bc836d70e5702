// Stands in for the UI tag library's table data tag: walks the rows of a bean's list, publishing each as "tabledata".
package com.cisco.taglib.ui;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.struts.util.RequestUtils;

public class TableDataTag extends UITag
{
    private String beanid;
    private String propertyid;
    private String first = "0";
    private String display = "-1";
    private List rows;
    private int index;
    private int end;

    public void setBeanid(String beanid) { this.beanid = beanid; }
    public void setPropertyid(String propertyid) { this.propertyid = propertyid; }
    public void setFirst(String first) { this.first = first; }
    public void setDisplay(String display) { this.display = display; }

    public int doStartTag() throws JspException
    {
        rows = (List) RequestUtils.lookup(pageContext, beanid, propertyid, null);
        index = Integer.parseInt(first);
        int n = Integer.parseInt(display);
        end = (n < 0) ? rows.size() : Math.min(rows.size(), index + n);
        return next() ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    public int doAfterBody()
    {
        index++;
        return next() ? EVAL_BODY_AGAIN : SKIP_BODY;
    }

    private boolean next()
    {
        if (index < 0 || index >= end) {
            pageContext.removeAttribute("tabledata");
            return false;
        }
        pageContext.setAttribute("tabledata", rows.get(index));
        return true;
    }
}
