// Stands in for the UI tag library's table content tag: the rows of a table.
package com.cisco.taglib.ui;

public class TableContentTag extends UITag
{
    private String scroll;

    public void setScroll(String scroll) { this.scroll = scroll; }

    public int doStartTag()
    {
        return EVAL_BODY_INCLUDE;
    }
}
