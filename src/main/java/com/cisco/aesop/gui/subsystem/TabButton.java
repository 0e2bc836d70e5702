package com.cisco.aesop.gui.subsystem;

/**
 * One tab of a TabListTag: the message key of its title and the page it links to.
 */
public class TabButton
{
    private String key;
    private String link;

    public TabButton(String key, String link)
    {
        this.key = key;
        this.link = link;
    }

    public String getKey()
    {
        return key;
    }

    public String getLink()
    {
        return link;
    }
}
