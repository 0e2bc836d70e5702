/*
 * Converts a WelcomePromptStep to and from JSON. The step has a playAlternateGreeting flag plus
 * five prompt and schedule strings, all written after the shared uniqueID and stepType keys.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.SimpleStep;
import com.cisco.aesop.script2.WelcomePromptStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class WelcomePromptStepJSON extends StepJSON {

	public WelcomePromptStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		WelcomePromptStep welcome = new WelcomePromptStep();
		// Each getter throws JSONException when its key is absent, so all six keys must be
		// present. The parsed object is looked up by key, so their order in the text does not
		// matter.
		welcome.setPlayAlternateGreeting(json.getBoolean("playAlternateGreeting"));
		welcome.setWelcomePrompt(json.getString("welcomePrompt"));
		welcome.setHolidayClosedPrompt(json.getString("holidayClosedPrompt"));
		welcome.setBusinessSchedule(json.getString("businessSchedule"));
		welcome.setBusinessOpenPrompt(json.getString("businessOpenPrompt"));
		welcome.setBusinessClosedPrompt(json.getString("businessClosedPrompt"));
		return welcome;
	}
	
    public void toJSONString(SimpleStep welcome, JSONWriter writer) throws JSONException {
    	WelcomePromptStep step = (WelcomePromptStep) welcome;
        writer.object();
        super.toJSONString(step, writer);
        // These keys match the six keys read above one for one, in the same order, so output from
        // this method can be loaded back by the loader.
        writer.key("playAlternateGreeting").value(step.getPlayAlternateGreeting())
        	.key("welcomePrompt").value(step.getWelcomePrompt())
        	.key("holidayClosedPrompt").value(step.getHolidayClosedPrompt())
        	.key("businessSchedule").value(step.getBusinessSchedule())
        	.key("businessOpenPrompt").value(step.getBusinessOpenPrompt())
        	.key("businessClosedPrompt").value(step.getBusinessClosedPrompt());
        writer.endObject();
    }
}
