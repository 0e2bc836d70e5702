// Stands in for the UI tag library's breadcrumb: the message keys of the path to a page, top first.
package com.cisco.taglib.ui;

import java.util.ArrayList;

public class Breadcrumb
{
    private ArrayList keys = new ArrayList();

    public void setStatic(String key)
    {
        keys.clear();
        keys.add(key);
    }

    public void add(String key)
    {
        keys.add(key);
    }

    public ArrayList getKeys()
    {
        return keys;
    }
}
