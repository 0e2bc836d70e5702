/*
 * Converts an XferExtensionStep to and from JSON, storing its extension as a string under the
 * extension key next to the shared keys.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.SimpleStep;
import com.cisco.aesop.script2.XferExtensionStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class XferExtensionStepJSON extends StepJSON {

	public XferExtensionStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		XferExtensionStep xfer = new XferExtensionStep();
		// getString throws JSONException if extension is absent, and that stops the whole script
		// load.
		xfer.setExtension(json.getString("extension"));
		return xfer;
	}
	
    public void toJSONString(SimpleStep xfer, JSONWriter writer) throws JSONException {
    	XferExtensionStep step = (XferExtensionStep) xfer;
        writer.object();
        super.toJSONString(step, writer);
        // This writes the same key the loader reads, so the output can be loaded back here.
        writer.key("extension").value(step.getExtension());
        writer.endObject();
    }
}
