/*
 * Converts a DialByExtensionStep to and from JSON. The step has no fields of its own, so its
 * object holds only the uniqueID and stepType keys that StepJSON writes.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.DialByExtensionStep;
import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class DialByExtensionStepJSON extends StepJSON {

	public DialByExtensionStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		return new DialByExtensionStep();
	}

	public void toJSONString(SimpleStep xfer, JSONWriter writer) throws JSONException {
		DialByExtensionStep dial = (DialByExtensionStep) xfer;
		writer.object();
		super.toJSONString(dial, writer);
		writer.endObject();
	}
}
