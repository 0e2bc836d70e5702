/*
 * Carries the settings that a column tag gives one table column. Of these, only the property, the
 * header name and the sort flag can be read back through getters here; the rest are set-only.
 */
package com.cisco.aesop.gui.taglibs;

/**
 * A column of a TableTag as registered by its column tags.
 */
public class Column
{
    private String property;
    private String headerName;
    private String tooltipName;
    /**
     * Kept as a string, not a number, so the width text is stored exactly as given.
     */
    private String width;
    private String key;
    /**
     * Defaults to false, so a column sorts only when this is set explicitly.
     */
    private boolean sort;
    private boolean checkboxColumn;

    public String getProperty()
    {
        return property;
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    public String getHeaderName()
    {
        return headerName;
    }

    public void setHeaderName(String headerName)
    {
        this.headerName = headerName;
    }

    public void setTooltipName(String tooltipName)
    {
        this.tooltipName = tooltipName;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public boolean isSort()
    {
        return sort;
    }

    public void setSort(boolean sort)
    {
        this.sort = sort;
    }

    public void setCheckboxColumn(boolean checkboxColumn)
    {
        this.checkboxColumn = checkboxColumn;
    }
}
