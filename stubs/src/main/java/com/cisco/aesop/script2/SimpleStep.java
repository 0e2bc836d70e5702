// Stands in for the workflow engine's auto-attendant script step (script2): one step of a script tree the script editor builds.
package com.cisco.aesop.script2;

public abstract class SimpleStep implements java.io.Serializable {
    int uniqueID;
    private SimpleStep parent;

    public int getUniqueID() { return uniqueID; }


    public void setParent(SimpleStep parent) { this.parent = parent; }
}
