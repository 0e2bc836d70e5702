/*
 * Converts a DisconnectStep to and from JSON. It has no fields of its own, so the written object
 * holds just the uniqueID and stepType keys from StepJSON.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.DisconnectStep;
import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class DisconnectStepJSON extends StepJSON {

	public DisconnectStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		return new DisconnectStep();
	}
	
    public void toJSONString(SimpleStep disco, JSONWriter writer) throws JSONException {
    	DisconnectStep step = (DisconnectStep) disco;
        writer.object();
        // This call must come after object() opens the brace, because StepJSON writes keys only.
        super.toJSONString(step, writer);
        writer.endObject();
    }
}
