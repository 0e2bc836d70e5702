/*
 * A menu item with an empty caption and no link.
 */
package com.cisco.aesop.gui.subsystem;

public class MenuSeparator extends MenuItem
{
    public MenuSeparator(String sortKey)
    {
        // The cast selects the String overload rather than the Menu one.
        super("", sortKey, (String)null);
    }
}
