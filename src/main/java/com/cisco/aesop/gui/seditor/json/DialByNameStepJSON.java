/*
 * Converts a DialByNameStep to and from JSON, storing its integer searchNameType next to the
 * shared uniqueID and stepType keys.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.DialByNameStep;
import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class DialByNameStepJSON extends StepJSON {

	public DialByNameStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		DialByNameStep dial = new DialByNameStep();
		// getInt throws JSONException when the key is absent, so a saved step must always carry
		// searchNameType.
		dial.setSearchNameType(json.getInt("searchNameType"));
		return dial;
	}

	public void toJSONString(SimpleStep xfer, JSONWriter writer) throws JSONException {
		DialByNameStep dial = (DialByNameStep) xfer;
		writer.object();
		super.toJSONString(dial, writer);
		writer.key("searchNameType").value(dial.getSearchNameType());
		writer.endObject();
	}
}
