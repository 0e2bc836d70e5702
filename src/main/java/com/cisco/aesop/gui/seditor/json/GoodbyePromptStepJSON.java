/*
 * Converts a GoodbyePromptStep to and from JSON, storing its prompt as the string key
 * goodbyePrompt next to the shared keys.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.GoodbyePromptStep;
import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class GoodbyePromptStepJSON extends StepJSON {

	public GoodbyePromptStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		GoodbyePromptStep step = new GoodbyePromptStep();
		// A missing goodbyePrompt key makes getString throw JSONException, and the caller does not
		// catch it, so the whole script load stops.
		step.setGoodbyePrompt(json.getString("goodbyePrompt"));
		return step;
	}
	
    public void toJSONString(SimpleStep goodbye, JSONWriter writer) throws JSONException {
    	GoodbyePromptStep step = (GoodbyePromptStep) goodbye;
        writer.object();
        super.toJSONString(step, writer);
        writer.key("goodbyePrompt").value(step.getGoodbyePrompt());
        writer.endObject();
    }
}
