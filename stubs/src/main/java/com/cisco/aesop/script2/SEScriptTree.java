// Stands in for the workflow engine's auto-attendant script (script2): the steps and dial-by-extension settings the script editor saves.
package com.cisco.aesop.script2;

import java.util.ArrayList;

public class SEScriptTree implements java.io.Serializable {
    private String name;
    private ArrayList stepList = new ArrayList();
    private int numSteps, dbeExtensionLength;
    private boolean dbeAllow, dbeOverlapping, allowExternalTransfer;

    /** Appends a step; it and the steps of its menu branches get the next unique ids. */
    public void addStep(SimpleStep step) {
        stepList.add(step);
        number(step);
    }

    private void number(SimpleStep step) {
        step.uniqueID = numSteps++;
        if (step instanceof MenuStep) {
            SimpleStep[] b = ((MenuStep) step).getBranch();
            for (int i = 0; i < b.length; i++)
                if (b[i] != null)
                    number(b[i]);
        }
    }

    public ArrayList getStepList() { return stepList; }
    public int getNumSteps() { return numSteps; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean getDbeAllow() { return dbeAllow; }
    public void setDbeAllow(boolean b) { dbeAllow = b; }
    public boolean getDbeOverlapping() { return dbeOverlapping; }
    public void setDbeOverlapping(boolean b) { dbeOverlapping = b; }
    public int getDbeExtensionLength() { return dbeExtensionLength; }
    public void setDbeExtensionLength(int n) { dbeExtensionLength = n; }
    public boolean getAllowExternalTransfer() { return allowExternalTransfer; }
    public void setAllowExternalTransfer(boolean b) { allowExternalTransfer = b; }
}
