package com.cisco.aesop.gui.taglibs;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * TableEmptyContent tag implementation. This tag allows you to define the HTML
 * that should be used if the collection which Table tag references is empty.
 * This tag must occur within a TableTag.
 * 
 * @see TableTag
 * 
 */
public class TableEmptyContentTag extends TagSupport 
{
    public TableEmptyContentTag() {
        super();
    }

    /**
     * The body is shown only while headers are still pending and the collection is empty. For an
     * empty collection TableTag never leaves the header state. The tag must be nested inside a
     * TableTag.
     */
    public int doStartTag() throws JspException {
        TableTag pTable = (TableTag) findAncestorWithClass(this,
                com.cisco.aesop.gui.taglibs.TableTag.class);

        if ((pTable.getPrintHeaders() == true) && 
                (pTable.getCollection().size() == 0)) {
            return (EVAL_BODY_INCLUDE);
        }       
        return (SKIP_BODY);
    }
}
