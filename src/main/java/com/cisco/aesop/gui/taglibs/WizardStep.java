package com.cisco.aesop.gui.taglibs;

import java.util.ArrayList;

/**
 * Each WizardStep contains a name, jsp name string
 * and a list of sub-steps. If an entry has sub-steps, its
 * JSP name will be empty.
 */
public class WizardStep {

    /**
     * A step is either a leaf with a JSP name, or a parent with sub-steps and an empty JSP name.
     */
    private String name;
    private String jspName;
    private ArrayList<WizardStep> subSteps;

    /**
     * Constructor - attributes set and sub step list created
     * @param name step name
     * @param jspName step jsp
     */
    public WizardStep(String name, String jspName)
    {
        this.name = name;
        this.jspName = jspName;
        // A leaf gets its own empty list, so getSubSteps is not null after this constructor.
        subSteps = new ArrayList<WizardStep>();
    }

    /**
     * Overloaded Constructor with list of sub steps
     * @param name step name
     * @param subSteps list of sub steps
     */
    public WizardStep(String name, ArrayList<WizardStep> subSteps)
    {
        this.name = name;
        this.jspName = "";
        // The caller's list is stored as given, so later changes to it show here.
        this.subSteps = subSteps;
    }

    /**
     * getter for name
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * setter for name
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * getter for jspName
     * @return the jspName
     */
    public String getJspName()
    {
        return jspName;
    }

    /**
     * setter for jspName
     * @param jspName
     *            the jspName to set
     */
    public void setJspName(String jspName)
    {
        this.jspName = jspName;
    }

    /**
     * getter for subSteps
     * @return the subSteps
     */
    public ArrayList<WizardStep> getSubSteps()
    {
        return subSteps;
    }

    /**
     * setter for subSteps
     * @param subSteps
     *            the subSteps to set
     */
    public void setSubSteps(ArrayList subSteps)
    {
        // This is a raw list, so its elements are not checked as WizardStep. A wrong element fails
        // only when it is read as one.
        this.subSteps = subSteps;
    }
}
