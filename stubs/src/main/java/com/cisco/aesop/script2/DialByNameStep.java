// Stands in for the workflow engine's script2 dial-by-name step.
package com.cisco.aesop.script2;

public class DialByNameStep extends SimpleStep {
    private int searchNameType;

    public int getSearchNameType() { return searchNameType; }
    public void setSearchNameType(int n) { searchNameType = n; }
}
