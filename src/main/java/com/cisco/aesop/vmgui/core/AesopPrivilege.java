/*
 * Value object for one privilege, holding a name, a description, a customizable flag and a list of
 * operations. getProperty exposes the first three by key, and dump prints nothing.
 */
package com.cisco.aesop.vmgui.core;

import java.util.ArrayList;

public class AesopPrivilege implements AesopSystemObject
{
    private String name;
    private String description;
    private boolean customizable;
    private ArrayList operations;

    public AesopPrivilege(String name, String description, boolean customizable)
    {
        this.name = name;
        this.description = description;
        this.customizable = customizable;
        // Operations start as an empty list; setOperations replaces it with the caller's list
        // itself.
        this.operations = new ArrayList();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean getCustomizable()
    {
        return customizable;
    }

    public void setCustomizable(boolean customizable)
    {
        this.customizable = customizable;
    }

    public void dump()
    {
    }

    public Object getProperty(String key)
    {
        if (key.equalsIgnoreCase("name"))
        {
            return name;
        }
        else if (key.equalsIgnoreCase("description"))
        {
            return description;
        }
        else if (key.equalsIgnoreCase("customizable"))
        {
            // Keys compare case-insensitively; the flag is boxed as a Boolean and unknown keys
            // give null.
            return new Boolean(customizable);
        }
        else
        {
            return null;
        }
    }

    public ArrayList getOperations()
    {
        return operations;
    }

    public void setOperations(ArrayList operations)
    {
        this.operations = operations;
    }
}
