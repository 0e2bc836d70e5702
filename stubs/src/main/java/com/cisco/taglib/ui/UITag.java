// Stands in for the UI tag library's common tag base: writes plain HTML to the page.
package com.cisco.taglib.ui;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

abstract class UITag extends BodyTagSupport
{
    void print(String s) throws JspException
    {
        try {
            pageContext.getOut().print(s);
        } catch (IOException e) {
            throw new JspException(e);
        }
    }

    static String attr(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    TableTag table()
    {
        return (TableTag) findAncestorWithClass(this, TableTag.class);
    }
}
