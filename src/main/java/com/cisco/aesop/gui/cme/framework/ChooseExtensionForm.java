package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

/**
 * This class represents the state of the Choose Extension form.
 */
public class ChooseExtensionForm extends ObjectListForm
{
    private ArrayList allExtensions = new ArrayList();
    private String siteName = "";

    /**
     * Returns an ArrayList of AvailableExtension objects that represents
     * set of all extensions that could be chosen from.
     */
    public ArrayList getAllExtensions()
    {
        return allExtensions;
    }

    /**
     * Stores an ArrayList of AvailableExtension objects that
     * represents the set of extensions that could be chosen from.
     */
    public void setAllExtensions(ArrayList value)
    {
        // The list is stored as given, not copied. A null value makes getAllExtensionsLength throw
        // NullPointerException.
        allExtensions = value;
    }

    /**
     * Returns an integer representing the length of the allExtensions ArrayList.
     */
    public int getAllExtensionsLength()
    {
        // Assumes allExtensions is non-null. It starts as an empty list, so this returns 0 until
        // setAllExtensions is called.
        return allExtensions.size();
    }

    /**
     * Returns the name of the site for which this form represents
     */
    public String getSiteName()
    {
        return siteName;
    }

    /**
     * Sets the name of the site for which this form represents
     */
    public void setSiteName(String value)
    {
        siteName = value;
    }
} /* end of class ChooseExtensionForm */
