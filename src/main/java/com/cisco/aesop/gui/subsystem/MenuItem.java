/*
 * Holds one menubar entry, either a leaf with a page url or a branch with a submenu. Each
 * constructor sets one of these and leaves the other null, and the localized name is filled in
 * later through its setter.
 */
package com.cisco.aesop.gui.subsystem;

/**
 * One entry of the menubar: a message key, a sort key and either a page url or a submenu.
 */
public class MenuItem
{
    private String key;
    private String sortKey;
    private String url;
    private Menu subMenu;
    /**
     * Stays null until setLocalizedName is called.
     */
    private String localizedName;

    public MenuItem(String key, String sortKey, String url)
    {
        this.key = key;
        this.sortKey = sortKey;
        this.url = url;
    }

    public MenuItem(String key, String sortKey, Menu subMenu)
    {
        this.key = key;
        this.sortKey = sortKey;
        this.subMenu = subMenu;
    }

    public String getKey()
    {
        return key;
    }

    public String getSortKey()
    {
        return sortKey;
    }

    public String getUrl()
    {
        return url;
    }

    public Menu getSubMenu()
    {
        return subMenu;
    }

    public String getLocalizedName()
    {
        return localizedName;
    }

    public void setLocalizedName(String localizedName)
    {
        this.localizedName = localizedName;
    }
}
