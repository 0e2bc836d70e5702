package com.cisco.aesop.gui.subsystem;

/**
 * A menu entry whose page opens in a window of its own.
 */
public class MenuLinkItem extends MenuItem
{
    private String windowName = "_blank";
    private int width = 800;
    private int height = 600;
    private boolean scrollbar;

    public MenuLinkItem(String key, String sortKey, String url)
    {
        super(key, sortKey, url);
    }

    public void setWindowName(String windowName)
    {
        this.windowName = windowName;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setScrollbar(boolean scrollbar)
    {
        this.scrollbar = scrollbar;
    }

    /**
     * The window.open features for this entry, e.g. "width=700,height=700,scrollbars=yes".
     */
    public String getWindowFeatures()
    {
        return "width=" + width + ",height=" + height + ",scrollbars=" + (scrollbar ? "yes" : "no");
    }

    public String getWindowName()
    {
        return windowName;
    }
}
