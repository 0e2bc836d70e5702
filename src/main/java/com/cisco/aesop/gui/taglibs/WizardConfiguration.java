package com.cisco.aesop.gui.taglibs;

import java.util.ArrayList;

/**
 * The steps of a wizard, where it stands ({top step, sub step}) and where its step pages live.
 */
public class WizardConfiguration
{
    private ArrayList steps = new ArrayList();
    private int[] progress = {0, 0};
    private String jspPathPrefix = "";
    private String jspPathSuffix = ".jsp";

    public ArrayList getSteps()
    {
        return steps;
    }

    public void setSteps(ArrayList steps)
    {
        this.steps = steps;
    }

    public int[] getProgress()
    {
        return progress;
    }

    public String getJspPathPrefix()
    {
        return jspPathPrefix;
    }

    public void setJspPathPrefix(String jspPathPrefix)
    {
        this.jspPathPrefix = jspPathPrefix;
    }

    public String getJspPathSuffix()
    {
        return jspPathSuffix;
    }
}
