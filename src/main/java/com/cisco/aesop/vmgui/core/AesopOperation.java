/*
 * Holds one operation's name and description, prints both with dump, and returns either one
 * through a property lookup by key.
 */
package com.cisco.aesop.vmgui.core;

/**
 * An operation a privilege may grant, as listed on the privilege pages.
 */
public class AesopOperation implements AesopSystemObject
{
    private String name;
    private String description;

    public AesopOperation(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void dump()
    {
        System.out.println("AesopOperation: " + name + " " + description);
    }

    public Object getProperty(String key)
    {
        // Keys match ignoring case, so "Name" and "NAME" both return the name, and any other key
        // returns null; a null key throws NullPointerException here.
        if (key.equalsIgnoreCase("name"))
        {
            return name;
        }
        else if (key.equalsIgnoreCase("description"))
        {
            return description;
        }
        return null;
    }
}
