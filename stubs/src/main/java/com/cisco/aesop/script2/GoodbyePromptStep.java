// Stands in for the workflow engine's script2 goodbye step.
package com.cisco.aesop.script2;

public class GoodbyePromptStep extends SimpleStep {
    private String goodbyePrompt;

    public String getGoodbyePrompt() { return goodbyePrompt; }
    public void setGoodbyePrompt(String s) { goodbyePrompt = s; }
}
