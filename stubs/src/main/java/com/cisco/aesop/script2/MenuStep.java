// Stands in for the workflow engine's script2 menu step: a prompt and one branch per key 0-9, * and #.
package com.cisco.aesop.script2;

public class MenuStep extends SimpleStep {
    private String menuPrompt;
    private final SimpleStep[] branch = new SimpleStep[12];

    public String getMenuPrompt() { return menuPrompt; }
    public void setMenuPrompt(String s) { menuPrompt = s; }
    public SimpleStep[] getBranch() { return branch; }
}
