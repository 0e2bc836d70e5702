// Stands in for the workflow engine's script2 prompt step: plays a prompt, then goes to the next step.
package com.cisco.aesop.script2;

public class PromptStep extends SimpleStep {
    private String prompt, nextstep;

    public String getPrompt() { return prompt; }
    public void setPrompt(String s) { prompt = s; }
    public String getNextstep() { return nextstep; }
    public void setNextstep(String s) { nextstep = s; }
}
