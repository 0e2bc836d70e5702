package com.cisco.aesop.gui.taglibs;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * TableColumn tag implementation. This tag allows you to define a column within
 * the table. It should be used only within the body of a valid TableTag.
 * 
 * Attributes supported by this tag are:
 * - property    java.lang.String The property of collection
 * - width       java.lang.String The column's width
 * - headerName  java.lang.String Name showed on header  
 * - headerKey   java.lang.String KeyName in ApplicationResource file 
 * - sort        boolean          Whether it is a sortable column
 * - tooltipName java.lang.String Tooltip showed on header th
 * - tooltipKey  java.lang.String Tooltip showed on header th
 * - align       java.lang.String Column Alignment
 * 
 * @see TableTag
 * 
 */
public class TableColumnTag extends BodyTagSupport 
{
    /**
     * Property within the State Object
     */
    protected String property;

    /**
     * Width of column
     */
    protected String width;

    /**
     * Header name
     */
    protected String headerName;

    /**
     * Header key
     */
    protected String headerKey;

    /**
     * Column is sortable
     */
    protected boolean sort = false;

    /**
     * Tooltip name
     */
    protected String tooltipName;

    /**
     * Tooltip key
     */
    protected String tooltipKey;

    /**
     * Column alignment
     */
    protected String align = "";
    
    /**
     * Parent TableTag object
     */
    protected TableTag parent;

    public TableColumnTag() {
        super();
    }

    /**
     * Runs twice per use. While the parent TableTag prints headers, it registers a Column. On each
     * row after that, doEndTag prints one cell. The tag must be nested inside a TableTag.
     */
    public int doStartTag() throws JspException {
        if ((headerName == null) && (headerKey == null)) {
            throw new JspException(
            "Both headerName and headerKey attributes can't be empty.");
        }

        parent = (TableTag) findAncestorWithClass(this, 
			com.cisco.aesop.gui.taglibs.TableTag.class);

        // This is the header pass. Only column metadata is recorded and the body is skipped. On
        // row passes the body is buffered, so doEndTag can wrap it in a td.
        if (parent.bPrintHeader == true) {
            Column col = new Column();
            col.setProperty(property);

            // A key wins over the literal name. The tooltip follows the same rule.
            if (headerKey != null) {
                col.setHeaderName(PropertyUtils.getKeyValue(pageContext, 
                    headerKey));
            }
            else {
                col.setHeaderName(headerName);
            }	

            if (tooltipKey != null) {
                col.setTooltipName(PropertyUtils.getKeyValue(pageContext, 
                    tooltipKey));
            }
            else 
            {
                col.setTooltipName(tooltipName);
            }

            col.setWidth(width);
            // Stays null when only headerName was given.
            col.setKey(headerKey);
            col.setSort(sort);
            parent.addColumn(col);
            return SKIP_BODY;
        }        
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Prints nothing during the header pass.
     */
    public int doEndTag() throws JspException 
    {
        // must print the data
        if (!parent.bPrintHeader) {
            try {
                BodyContent bc = getBodyContent();

                // With no body, the cell shows the property of the current row bean "tabledata",
                // HTML-filtered. A null or empty value prints &nbsp; so the cell is never empty.
                if (bc == null) {
                    if (width != null) {
                        pageContext.getOut().print(
                        	"<td align='" + alignValue() + "' width='" + width + "'>");
                    }
                    else {
                        pageContext.getOut().print("<td align='" + alignValue() + "'>");
                    }

                    Object obj = RequestUtils.lookup(pageContext, "tabledata",
							property, null);

                    if ((obj == null) || (obj.toString().length() == 0)) {
                        pageContext.getOut().print("&nbsp;");
                    }
                    else {
                        pageContext.getOut().print(
                            ResponseUtils.filter(obj.toString()));
                    }
                    pageContext.getOut().print("</td>");
                }
                else {
                    if (width != null) {
                        // The body was buffered, so the cell goes to the enclosing writer and not
                        // to the body content.
                        getPreviousOut().print("<td align='" + alignValue() + "' width='" + 
                            width + "'>");
                    }
                    else {
                        getPreviousOut().print("<td align='" + alignValue() + "'>");
                    }
                    getPreviousOut().print(bc.getString());
                    getPreviousOut().print("</td>");
                }
            }
            catch (IOException e) {
                throw new JspException(e); 
            }
        }
        return (EVAL_PAGE);
    }

    /**
     * @param property the property to set
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(String width) 
    {
        this.width = width;
    }

    /**
     * @param headerName the headerName to set
     */
    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    /**
     * @param headerKey the headerKey to set
     */
    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    /**
     * @param sort the sort to set
     */
    public void setSort(boolean sort) {
        this.sort = sort;
    }

    /**
     * @param tooltipName the tooltipName to set
     */
    public void setTooltipName(String tooltipName) {
        this.tooltipName = tooltipName;
    }

    /**
     * @param tooltipKey the tooltipKey to set
     */
    public void setTooltipKey(String tooltipKey) {
        this.tooltipKey = tooltipKey;
    }

    /**
     * @param align the align to set
     */
    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * @return the alignment for a cell, left when none was given
     */
    private String alignValue() {
        return ((align == null) || (align.length() == 0)) ? "left" : align;
    }
}
