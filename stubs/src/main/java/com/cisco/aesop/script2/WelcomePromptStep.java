// Stands in for the workflow engine's script2 welcome step: the greeting and the business-hours and holiday prompts.
package com.cisco.aesop.script2;

public class WelcomePromptStep extends SimpleStep {
    private boolean playAlternateGreeting;
    private String welcomePrompt, holidayClosedPrompt, businessSchedule, businessOpenPrompt, businessClosedPrompt;

    public boolean getPlayAlternateGreeting() { return playAlternateGreeting; }
    public void setPlayAlternateGreeting(boolean b) { playAlternateGreeting = b; }
    public String getWelcomePrompt() { return welcomePrompt; }
    public void setWelcomePrompt(String s) { welcomePrompt = s; }
    public String getHolidayClosedPrompt() { return holidayClosedPrompt; }
    public void setHolidayClosedPrompt(String s) { holidayClosedPrompt = s; }
    public String getBusinessSchedule() { return businessSchedule; }
    public void setBusinessSchedule(String s) { businessSchedule = s; }
    public String getBusinessOpenPrompt() { return businessOpenPrompt; }
    public void setBusinessOpenPrompt(String s) { businessOpenPrompt = s; }
    public String getBusinessClosedPrompt() { return businessClosedPrompt; }
    public void setBusinessClosedPrompt(String s) { businessClosedPrompt = s; }
}
