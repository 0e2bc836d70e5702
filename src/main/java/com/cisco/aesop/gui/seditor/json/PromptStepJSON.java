/*
 * Converts a PromptStep to and from JSON, storing its prompt and nextstep strings next to the
 * shared uniqueID and stepType keys.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.PromptStep;
import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class PromptStepJSON extends StepJSON {

	public PromptStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		PromptStep prompt = new PromptStep();
		prompt.setPrompt(json.getString("prompt"));
		// Both keys are required, because getString throws JSONException if either one is absent.
		prompt.setNextstep(json.getString("nextstep"));
		return prompt;
	}
	
    public void toJSONString(SimpleStep prompt, JSONWriter writer) throws JSONException {
    	PromptStep step = (PromptStep) prompt;
        writer.object();
        super.toJSONString(step, writer);
        // These are the same two keys the loader above reads, so the written output can be loaded
        // back by this class.
        writer.key("prompt").value(step.getPrompt())
              .key("nextstep").value(step.getNextstep());
        writer.endObject();
    }
}
