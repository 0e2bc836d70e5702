// Stands in for the UI tag library's table footer: the rows its body writes close the table.
package com.cisco.taglib.ui;

public class TableFooterTag extends UITag
{
    public int doStartTag()
    {
        return EVAL_BODY_INCLUDE;
    }
}
